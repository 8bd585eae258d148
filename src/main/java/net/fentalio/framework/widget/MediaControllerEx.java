/*
 * A MediaController that can be kept from showing at all, can add a full-screen toggle to its top
 * right corner, and below API 18 repositions its popup by reflection. The toggle is only created
 * when setOnFullScreenClickListener was called before setAnchorView. show returns early while
 * hide-always is set. Otherwise it lets MediaController show itself, and on older platforms it
 * then stretches the popup to the anchor's width and aligns its bottom with the anchor's bottom.
 */
package net.fentalio.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.lang.reflect.Field;

import net.fentalio.framework.R;

public class MediaControllerEx extends MediaController {
    /**
     * While true, show does nothing, so the controller never appears.
     */
    private boolean mIsHideAlways = false;
    /**
     * Read when setAnchorView runs and again on each toggle click.
     */
    private OnClickListener mOnFullScreenClickListener;

    public MediaControllerEx(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaControllerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControllerEx(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View anchorView) {
        super.setAnchorView(anchorView);
        if (mOnFullScreenClickListener != null) {
            // Each call made while a listener is set adds another toggle view. MediaController is
            // a FrameLayout, so the toggle is placed by gravity in the top right, above the
            // children already added.
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            frameParams.gravity = Gravity.RIGHT | Gravity.TOP;
            // getContext must be an Activity, or this cast throws.
            int rotation =
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                            .getRotation();//右横屏1 or 左横屏3
            //让v实例作为全屏状态切换按钮的view直接作为对自定义控制器的补充view
            CheckedTextView v = new CheckedTextView(getContext());
            //设定补充view背景为动态图标资源
            v.setBackgroundResource(R.drawable.ic_isfullscreen_selector);
            // The toggle starts checked when the display is rotated a quarter turn either way.
            v.setChecked((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    CheckedTextView ctv = (CheckedTextView) v1;
                    ctv.setChecked(!ctv.isChecked());//设置按钮为相反的另一状态
                    // The state has already flipped when the listener runs, so it sees the new
                    // state on the view it receives.
                    mOnFullScreenClickListener.onClick(v1);
                }
            });
            //将v根据给定对应的布局参数加入到当前帧布局控制器中
            addView(v, frameParams);
        }
    }

    public void setHideAlways(boolean isHideAlways) {
        mIsHideAlways = isHideAlways;
    }

    public void setOnFullScreenClickListener(OnClickListener l) {
        mOnFullScreenClickListener = l;
    }

    @Override
    public void show(int timeout) {
        if (mIsHideAlways){
            return;
        }

        super.show(timeout);
        // Below API 18 the popup is placed again using MediaController's private fields. A missing
        // field, or a null anchor when show runs before setAnchorView, ends in the catch, and the
        // popup stays where super.show put it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                Field mAnchorField = MediaController.class.getDeclaredField("mAnchor");
                mAnchorField.setAccessible(true);

                View mAnchorView = (View) mAnchorField.get(this);

                Field mDecorField = MediaController.class.getDeclaredField("mDecor");
                mDecorField.setAccessible(true);
                View mDecorView = (View)mDecorField.get(this);

                Field mDecorLayoutParamsField = MediaController.class.getDeclaredField("mDecorLayoutParams");
                mDecorLayoutParamsField.setAccessible(true);
                WindowManager.LayoutParams mDecorLayoutParams = (WindowManager.LayoutParams) mDecorLayoutParamsField.get(this);

                Field mWindowManagerField = MediaController.class.getDeclaredField("mWindowManager");
                mWindowManagerField.setAccessible(true);
                WindowManager mWindowManager = (WindowManager) mWindowManagerField.get(this);

                int[] anchorPos = new int[2];
                mAnchorView.getLocationOnScreen(anchorPos);

                // The popup is measured at most as large as the anchor, so its measured height
                // fits within it.
                mDecorView.measure(
                        View.MeasureSpec.makeMeasureSpec(
                                mAnchorView.getWidth(),
                                View.MeasureSpec.AT_MOST
                        ),
                        View.MeasureSpec.makeMeasureSpec(
                                mAnchorView.getHeight(),
                                View.MeasureSpec.AT_MOST
                        )
                );

                mDecorView.setPadding(0,0,0,0);
                // we need to know the size of the controller so we can properly position it
                // within its space
                mDecorLayoutParams.verticalMargin = 0f;
                mDecorLayoutParams.horizontalMargin = 0f;
                mDecorLayoutParams .width = mAnchorView.getWidth();
                mDecorLayoutParams .gravity = Gravity.TOP | Gravity.LEFT;
                mDecorLayoutParams .x = anchorPos[0];
                // Aligns the popup's bottom with the anchor's bottom. An anchor at screen y 200
                // with height 600 and a popup measuring 96 gives y 704.
                mDecorLayoutParams .y = anchorPos[1] + mAnchorView.getHeight() - mDecorView.getMeasuredHeight();

                // Applies the new position and width to the popup window that super.show put on
                // screen.
                mWindowManager.updateViewLayout(mDecorView, mDecorLayoutParams );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
