/*
 * Function of two arguments with a result, usable as a lambda target.
 */
package net.fentalio.framework;

@SuppressWarnings("UnusedReturnValue")
@FunctionalInterface
public interface Callable2<ArgType1, ArgType2, ReturnType> {
    ReturnType call(ArgType1 arg1, ArgType2 arg2);
}
