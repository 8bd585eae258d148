/*
 * Callback with three typed arguments, passed to run in order.
 */
package net.fentalio.framework;

public interface Runnable3<ArgType1, ArgType2, ArgType3> {
    void run(ArgType1 arg1, ArgType2 arg2, ArgType3 arg3);
}
