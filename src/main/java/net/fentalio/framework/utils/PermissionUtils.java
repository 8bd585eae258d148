package net.fentalio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the manifest's runtime permissions that are not granted yet.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE_ALL_MANIFEST_PERMISSIONS = 0x7F01;
    private static String[] sManifestPermissions = new String[0];

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                sManifestPermissions = info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * @return true when a request was made
     */
    public static boolean requestAllManifestPermissionsIfNecessary(Activity activity) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : sManifestPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), REQUEST_CODE_ALL_MANIFEST_PERMISSIONS);
        return true;
    }
}
