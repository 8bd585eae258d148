/*
 * Dialog that stretches its window to the full display width and clears its background once a
 * layout resource is set.
 */
package net.fentalio.framework;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

public class BaseFullScreenDialog extends BaseDialog {

    public BaseFullScreenDialog(Context context) {
        super(context);
    }

    public BaseFullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseFullScreenDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so the window already exists; the current attributes are
        // copied, only the width is changed, and they are written back, leaving the other
        // attributes as they were. Only the layout-id overload does this.
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = windowManager.getDefaultDisplay().getWidth();
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
