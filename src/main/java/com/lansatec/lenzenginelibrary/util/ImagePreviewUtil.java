package com.lansatec.lenzenginelibrary.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.List;

/**
 * 全屏查看图片(第一张),点击关闭
 */
public class ImagePreviewUtil {

    /**
     * @param maxSizeDp 预览图四周留出的边距(dp)的两倍,即图片区域比屏幕小的dp数
     */
    public static void openPreview(Activity activity, List<String> urls, int maxSizeDp) {
        if (activity == null || urls == null || urls.isEmpty() || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(activity);
        int padding = DensityUtils.dp2px(activity, maxSizeDp / 2f);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.loadImage(activity.getApplicationContext(), urls.get(0), imageView, true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
