package com.lansatec.lenzenginelibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.listener.OnDialogClickListener;

/**
 * 确认对话框和拍摄帮助说明
 */
public class DialogUtil {

    public static void showConfirmDialog(Activity activity, String message, final OnDialogClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.lenz_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.lenz_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }

    public static void showTiltHelp(Activity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        showHelp(activity, R.string.lenz_help_tilt_title, R.string.lenz_help_tilt, cancelable, canceledOnTouchOutside);
    }

    public static void showBlurryHelp(Activity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        showHelp(activity, R.string.lenz_help_blurry_title, R.string.lenz_help_blurry, cancelable, canceledOnTouchOutside);
    }

    public static void showStitchHelp(Activity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        showHelp(activity, R.string.lenz_help_stitch_title, R.string.lenz_help_stitch, cancelable, canceledOnTouchOutside);
    }

    public static void showFirstCameraHelp(Activity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        showHelp(activity, R.string.lenz_help_first_camera_title, R.string.lenz_help_first_camera, cancelable, canceledOnTouchOutside);
    }

    public static void showGuideHelp(Activity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        showHelp(activity, R.string.lenz_help_guide_title, R.string.lenz_help_guide, cancelable, canceledOnTouchOutside);
    }

    private static void showHelp(Activity activity, int titleId, int messageId, boolean cancelable, boolean canceledOnTouchOutside) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.lenz_known, null)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
