/*
 * Wraps a full-width, focusable PopupWindow that is built on first use, takes its content from the
 * subclass's onCreateView, and is shown below an anchor view. Every show first runs
 * showAsDropDown_preInit. That method builds the window on the first call only, re-applies the
 * stored dismiss listener and calls the onResume hook; only then is the window sized and placed.
 * The height starts as the space available below the anchor and is measured again after a short
 * delay, and the window is updated if that space has changed. The two-view variant also trims the
 * height so the popup stops at a second, lower view.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.vsfa.R;

public abstract class BasePopupWindow {
    private static final boolean DEBUG = false;
    private static final String TAG = "BasePopupWindow";
    /**
     * Null until the first show; dismiss and isShowing allow for that, while the show methods
     * create it through showAsDropDown_preInit.
     */
    protected PopupWindow mPopupWindow;
    protected final Context mContext;
    protected View mRootView;
    protected View mPopupWindowAnchorView;
    protected PopupWindow.OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
    }

    public void dismiss() {
        if(mPopupWindow != null) mPopupWindow.dismiss();
    }

    public View getPopupWindowAnchorView() {
        return mPopupWindowAnchorView;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Stored as well as applied, so a listener set before the window exists is attached when the
     * window is first created, and it is attached again on every show.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener l){
        mOnDismissListener = l;
        if (mPopupWindow != null) {
            mPopupWindow.setOnDismissListener(l);
        }
    }

    public void showAsDropDown(final View anchor){
        showAsDropDown_preInit(anchor);

        mPopupWindow.setHeight(mPopupWindow.getMaxAvailableHeight(anchor));
        mPopupWindow.showAsDropDown(anchor);

        // After 500 ms the available height is measured again and the window is resized only if it
        // differs; the isShowing check skips a window dismissed in the meantime.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mPopupWindow.isShowing()) return;

                int curHeight = mPopupWindow.getMaxAvailableHeight(anchor);
                if(mPopupWindow.getHeight() != curHeight) {
                    mPopupWindow.update(mPopupWindow.getWidth(), curHeight);
                }
            }
        },500);
    }

    public void showAsDropDown(final View anchor, final View limitView){
        showAsDropDown_preInit(anchor);

        // A GONE limit view gives no usable position, so this falls back to the plain
        // single-anchor drop-down and logs a warning.
        if(limitView.getVisibility() == View.GONE){
            LogEx.w(this.getClass().getSimpleName(),"showAsDropDown.limitView 没有显示GONE 会导致计算有误,显示不正常");
            mPopupWindow.setHeight(mPopupWindow.getMaxAvailableHeight(anchor));
            mPopupWindow.showAsDropDown(anchor);
            return;
        }

        int[] anchorRawLocation = new int[2];
        anchor.getLocationInWindow(anchorRawLocation);
        int anchorRawY = anchorRawLocation[1];//anchor当前的Y

        int[] limitRawLocation = new int[2];
        limitView.getLocationInWindow(limitRawLocation);
        int limitRawY = limitRawLocation[1];//limitView当前的Y

        //计算PopupView可以用的高度
        final View maxHeightTopView = anchorRawY<limitRawY?anchor:limitView;
        // Whichever view is higher (limitView when the Y values are equal) is the top view; the
        // popup starts at that view's bottom edge and is cut at the lower view's top. Example:
        // anchor at Y=200 with height 100 and limitView at Y=1500 give top view = anchor,
        // currentAnchorTop = 300 and currentLimitTopY = 1500.
        final int currentAnchorTop = Math.min(anchorRawY, limitRawY) + maxHeightTopView.getHeight();
        final View currentAnchorView = anchorRawY<limitRawY?limitView:anchor;
        final int currentLimitTopY = Math.max(anchorRawY, limitRawY);
        int currentMaxHeight = mPopupWindow.getMaxAvailableHeight(maxHeightTopView);
        mPopupWindow.setHeight(currentMaxHeight);

        // PopupWindow左上角将会在当前屏幕左上角
        // showAsDropDown()是相对anchor为0,下面showAtLocation是在屏幕的左上角
        mPopupWindow.showAtLocation(maxHeightTopView, Gravity.NO_GRAVITY, 0, currentAnchorTop);

        Rect rect = new Rect();
        currentAnchorView.getWindowVisibleDisplayFrame(rect);// 计算出currentAnchorView可见的矩形,rect.top为可见矩形顶部

        int currentLimitViewModifyHeight = 0;
        // The cut is how much of the height reaches past the lower view. Below the anchor on a
        // 1920-pixel screen with the lower view at Y=1500, the cut is 1920-1500=420, and the
        // height shrinks by 420. A lower view whose Y is past the screen height leaves the cut at
        // 0 and the height unchanged.
        if (mPopupWindow.isAboveAnchor()){
            currentLimitViewModifyHeight = currentLimitTopY + currentAnchorView.getHeight() - rect.top;
        }else{
            if(currentLimitTopY <= ScreenUtils.getHeightPixels()){
                currentLimitViewModifyHeight = ScreenUtils.getHeightPixels() - currentLimitTopY;
            }
        }
        if(currentLimitViewModifyHeight != 0 ){
            int newHeight = mPopupWindow.getHeight();
            newHeight -= currentLimitViewModifyHeight;
            if(mPopupWindow.getHeight() != newHeight){
                mPopupWindow.update(mPopupWindow.getWidth(), newHeight);
            }
        }
        // Kept for the delayed pass, which measures the space below the top view again, subtracts
        // the same cut, and applies the position (0, currentAnchorTop) together with the new size.
        final int limitHeight = currentLimitViewModifyHeight;
        // 延迟后再次测量并修正高度
        maxHeightTopView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!mPopupWindow.isShowing()) return;
                // Measured against the upper view again, then reduced by the same cut.
                int curHeight = mPopupWindow.getMaxAvailableHeight(maxHeightTopView) - limitHeight;
                if(mPopupWindow.getHeight() != curHeight){
                    mPopupWindow.update(0, currentAnchorTop, mPopupWindow.getWidth(), curHeight);
                }
            }
        }, 250);
    }

    private void showAsDropDown_preInit(View anchor) {
        mPopupWindowAnchorView = anchor;
        // The content view and window are built once and reused by later shows, so the settings
        // below, including the MATCH_PARENT width and the background, are applied only here.
        if(mPopupWindow == null){
            // 加载布局文件
            mRootView = this.onCreateView(LayoutInflater.from(mContext));

            // 生成一个popupWindow
            mPopupWindow = new PopupWindow(mRootView);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(false);
            // 设置窗口宽度
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置背景
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.color.windows_bg_color,null));
            }else {
                mPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.color.windows_bg_color));
            }
        }

        // Runs on every show, so a subclass can refresh its content in onResume before sizing; the
        // second argument passed is mRootView, not the anchor.
        mPopupWindow.setOnDismissListener(mOnDismissListener);
        this.onResume(mPopupWindow, mRootView);
    }

    /**
     * Called only on the first show to build the popup's content; the returned view becomes
     * mRootView.
     */
    protected abstract View onCreateView(LayoutInflater inflater);

    protected void onResume(PopupWindow popupWindow, View anchorView){}
}
