/*
 * Function of one argument with a result, usable as a lambda target.
 */
package net.fentalio.framework;

@SuppressWarnings("UnusedReturnValue")
@FunctionalInterface
public interface Callable1<ArgType, ReturnType> {
    ReturnType call(ArgType arg1);
}
