/*
 * Dialog base class that caches view lookups by id, gives typed getters over that cache, and hides
 * the soft keyboard using the focused view or the decor view. Each layout-resource setContentView
 * also sizes the window to the screen width minus a margin on each side.
 */
package net.fentalio.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;

public class BaseDialog extends Dialog {

    /**
     * Maps view id to the view findViewById returned. A missing id is stored as null, which reads
     * back as null, so it is looked up again on each call.
     */
    private final SparseArray<View> views;
    protected final Context mContext;

    /**
     * Unlike the themed constructor, this one leaves cancel-on-touch-outside at the Dialog
     * default.
     */
    public BaseDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);
        views = new SparseArray<>();
        mContext = context;
    }
    public BaseDialog(Context context, int themeId){
        super(context, themeId);
        views = new SparseArray<>();
        mContext = context;
        setCanceledOnTouchOutside(true);
    }
    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        views = new SparseArray<>();
        mContext = context;
    }
    /**
     * These getters cast without a check, so an id whose view is of another type throws
     * ClassCastException at the caller.
     */
    protected final Button getButton(int id){
        return getView(id);
    }
    protected final CheckBox getCheckBox(int id){
        return getView(id);
    }
    protected final CheckedTextView getCheckedTextView(int id){
        return getView(id);
    }
    protected final EditText getEditText(int id){
        return getView(id);
    }
    protected final ImageButton getImageButton(int id){
        return getView(id);
    }
    protected final ImageView getImageView(int id){
        return getView(id);
    }
    protected final ListView getListView(int id){
        return getView(id);
    }
    protected final RadioButton getRadioButton(int id){
        return getView(id);
    }
    protected final Space getSpace(int id){
        return getView(id);
    }
    protected final Switch getSwitch(int id){
        return getView(id);
    }
    protected final TextView getTextView(int id){
        return getView(id);
    }
    protected final ToggleButton getToggleButton(int id){
        return getView(id);
    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
    protected void hideSoftKeyboard(View sourceView) {
        SoftKeyboardUtils.hide(this, sourceView);
    }

    /**
     * 隐藏软键盘(自动查找隐藏View，只需要执行一次即可)
     */
    protected void hideSoftKeyboard() {
            // The focused view is preferred; with no focus, the decor view is used so the keyboard
            // can still be hidden.
            if(getCurrentFocus() != null) {
                hideSoftKeyboard(getCurrentFocus());
            }else if(getWindow()!=null){
                hideSoftKeyboard(getWindow().getDecorView());
            }
    }
    protected void hideSoftKeyboardAndClearFocus() {
        if(getCurrentFocus() != null) {
            SoftKeyboardUtils.hideAndClearFocus(this,getCurrentFocus());
        }else if(getWindow()!=null){
            SoftKeyboardUtils.hideAndClearFocus(this,getWindow().getDecorView());
        }
    }
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The width is only set after the layout is inflated; the other setContentView overloads
        // do not resize the window.
        setDefaultMarginSpace();
    }

    protected void setDefaultMarginSpace() {
        float leftRightWidth = getContext().getResources().getDimension(R.dimen.base_dialog_margin_left_right);
        Window window = getWindow();
        // Width is the screen width minus twice the margin, and -2 is WRAP_CONTENT for the height.
        // For example, a 1080 px screen with a 48 px margin gives 1080 - 96 = 984 px.
        window.setLayout((int)(ScreenUtils.getWidthPixels() - leftRightWidth * 2.0F), -2);
    }
}
