package net.fentalio.framework.utils;

import net.fentalio.framework.ProgressTickHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip packing and unpacking.
 */
public class GZIP {
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        try {
            gos.write(data);
        } finally {
            gos.close();
        }
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        return decompress(new ByteArrayInputStream(data), null);
    }

    /**
     * @param progressTickHandler told of the packed bytes read (may be null)
     */
    public static byte[] decompress(final InputStream is, final ProgressTickHandler progressTickHandler) throws IOException {
        InputStream counted = progressTickHandler == null ? is : new InputStream() {
            @Override
            public int read() throws IOException {
                int b = is.read();
                if (b != -1) progressTickHandler.tick(1);
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = is.read(b, off, len);
                if (n > 0) progressTickHandler.tick(n);
                return n;
            }

            @Override
            public void close() throws IOException {
                is.close();
            }
        };
        return StreamUtils.readAllBytes(new GZIPInputStream(counted), true);
    }

    /**
     * @return true when the data starts with the gzip magic number
     */
    public static boolean isGZIP(byte[] data) {
        return data != null && data.length >= 2
                && (data[0] & 0xFF) == (GZIPInputStream.GZIP_MAGIC & 0xFF)
                && (data[1] & 0xFF) == ((GZIPInputStream.GZIP_MAGIC >> 8) & 0xFF);
    }
}
