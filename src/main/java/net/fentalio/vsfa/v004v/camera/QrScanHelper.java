package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zbar.lib.CaptureActivity;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;

/**
 * 扫码: starts the camera barcode/QR scanner and reads the code from its result.
 */
public class QrScanHelper {
    private QrScanHelper() {
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CaptureActivity.class), requestCode);
    }

    public static void startForResult(AvoidOnActivityResultStarter starter, AvoidOnActivityResultListener listener) {
        starter.startActivityForResult(new Intent(starter.getContext(), CaptureActivity.class), listener);
    }

    /**
     * The scanned code, or null when the scan was cancelled or returned nothing.
     */
    public static String onResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return null;
        return data.getStringExtra(CaptureActivity.RESULT_KEY);
    }

    public static String onResult(int requestCode, int resultCode, Intent data) {
        return onResult(resultCode, data);
    }
}
