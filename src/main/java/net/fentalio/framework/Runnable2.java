/*
 * Callback with two typed arguments, passed to run in order.
 */
package net.fentalio.framework;

public interface Runnable2<ArgType1, ArgType2> {
    void run(ArgType1 arg1, ArgType2 arg2);
}
