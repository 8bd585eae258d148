package net.fentalio.framework.utils;

import java.io.Closeable;

/**
 * Closes without throwing.
 */
public class QuietlyCloseUtils {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
