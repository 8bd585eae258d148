package net.fentalio.framework.utils;

import net.fentalio.framework.ProgressTickHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole streams.
 */
public class StreamUtils {
    private static final int BUFFER_SIZE = 8192;

    public static byte[] readAllBytes(InputStream is) throws IOException {
        return readAllBytes(is, true);
    }

    public static byte[] readAllBytes(InputStream is, boolean closeIt) throws IOException {
        return readAllBytes(is, closeIt, -1, null);
    }

    /**
     * @param sizeHint the expected length (-1 if unknown)
     */
    public static byte[] readAllBytes(InputStream is, boolean closeIt, int sizeHint, ProgressTickHandler progressTickHandler) throws IOException {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(sizeHint > 0 ? sizeHint : BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
                if (progressTickHandler != null) {
                    progressTickHandler.tick(len);
                }
            }
            return bos.toByteArray();
        } finally {
            if (closeIt) {
                closeQuietly(is);
            }
        }
    }

    public static String readAllBytesAsString(InputStream is, String charsetName) throws IOException {
        byte[] bytes = readAllBytes(is, true);
        return bytes == null ? null : new String(bytes, charsetName);
    }

    public static void closeQuietly(Closeable closeable) {
        QuietlyCloseUtils.close(closeable);
    }
}
