package net.fentalio.vsfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识: a UUID made once from the device's ANDROID_ID (or at random when there is none) and kept
 * in the app's preferences, so it stays the same across starts.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static volatile UUID sUuid;

    public DeviceUuidFactory(Context context) {
        if (sUuid != null) return;
        synchronized (DeviceUuidFactory.class) {
            if (sUuid != null) return;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                sUuid = UUID.fromString(id);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // 9774d56d682e549c is the ANDROID_ID that many devices share, so it identifies nothing.
            if (androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)) {
                sUuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                sUuid = UUID.randomUUID();
            }
            prefs.edit().putString(PREFS_DEVICE_ID, sUuid.toString()).apply();
        }
    }

    public UUID getDeviceUuid() {
        return sUuid;
    }
}
