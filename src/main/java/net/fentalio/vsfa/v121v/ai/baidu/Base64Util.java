package net.fentalio.vsfa.v121v.ai.baidu;

import android.util.Base64;

/**
 * Base64 of the photos sent to the recognition services (one line, no wrapping).
 */
public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
