package net.fentalio.framework.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Turns log arguments (texts, arrays, exceptions...) into one readable text.
 */
public class LogHelper {
    /**
     * The arguments joined by a space; arrays are spelled out and exceptions give their stack trace.
     */
    public static String getDebugString(Object... objs) {
        if (objs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objs.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(any2String(objs[i]));
        }
        return sb.toString();
    }

    /**
     * The innermost cause of an exception (the exception itself when it has none).
     */
    public static Throwable getCauseException(Throwable ex) {
        if (ex == null) {
            return null;
        }
        Throwable cause = ex;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static String any2String(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof Throwable) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ((Throwable) obj).printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }
        if (obj instanceof Object[]) {
            Object[] array = (Object[]) obj;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < array.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(any2String(array[i]));
            }
            return sb.append(']').toString();
        }
        if (obj instanceof int[]) return Arrays.toString((int[]) obj);
        if (obj instanceof long[]) return Arrays.toString((long[]) obj);
        if (obj instanceof double[]) return Arrays.toString((double[]) obj);
        if (obj instanceof float[]) return Arrays.toString((float[]) obj);
        if (obj instanceof boolean[]) return Arrays.toString((boolean[]) obj);
        if (obj instanceof char[]) return new String((char[]) obj);
        if (obj instanceof byte[]) return "byte[" + ((byte[]) obj).length + "]";
        if (obj instanceof Collection) return any2String(((Collection<?>) obj).toArray());
        if (obj instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(any2String(entry.getKey())).append('=').append(any2String(entry.getValue()));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(obj);
    }
}
