/*
 * Callback with one typed argument; InnerClock uses it to return network-time results.
 */
package net.fentalio.framework;

public interface Runnable1<ArgType1> {
    void run(ArgType1 arg);
}
