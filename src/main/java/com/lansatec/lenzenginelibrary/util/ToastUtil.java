/*
 * Shows text through one reused Toast that a delayed cancel cuts off, and shows image-only toasts
 * built fresh on each call.
 */
package com.lansatec.lenzenginelibrary.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    /**
     * Null or empty messages are ignored.
     */
    public static void show(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showText(context, msg, 1500);
        }
    }

    /**
     * A new call removes the pending cancel, swaps the text and reschedules the cancel, so rapid
     * messages replace one another and the cancel fires 1500 ms after the latest call.
     */
    private static void showText(Context context, String msg, int length) {
        handler.removeCallbacks(dismissRunnable);
        if (toast != null) {
            toast.setText(msg);
        } else {
            // Uses the application context, so the static toast does not hold the caller's
            // Activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        }
        handler.postDelayed(dismissRunnable, length);
        toast.show();
    }

    public static void showImage(Context context, int imageId) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageId);
        toast.setView(imageView);
        toast.show();
    }
}
