/*
 * An EditTextEx that shows a clear icon at its right end when the field is enabled and non-empty,
 * and empties the field when a tap ends on that icon. init runs from the EditTextEx constructors.
 * It picks the icon, then installs a focus listener and a text watcher. The focus listener, the
 * text watcher and setEnabled all call setClearDrawableVisible, which swaps only the right
 * compound drawable. The icon is hidden on focus loss.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.fentalio.framework.R;

public class CleanableEditText extends EditTextEx {
    /**
     * Icon used for clearing. It is set in init during the superclass constructor and has no field
     * initializer, so nothing runs afterwards that would reset it.
     */
    private Drawable mRightDrawable;

    public CleanableEditText(Context context) {
        super(context);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanableEditText(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init(){
        if(isInEditMode()){
            return;
        }
        // Index 2 of getCompoundDrawables is the right drawable, so a right drawable given in the
        // layout is reused as the icon.
        mRightDrawable = getCompoundDrawables()[2];
        if (mRightDrawable == null) {
            mRightDrawable = getResources().getDrawable(R.drawable.edit_text_clean_all);
            // setCompoundDrawables draws with the drawable's own bounds, so the fallback icon
            // needs bounds at its intrinsic size or it would not show.
            mRightDrawable.setBounds(
                    0,
                    0,
                    mRightDrawable.getIntrinsicWidth(),
                    mRightDrawable.getIntrinsicHeight());
        }
        // A view holds a single focus listener, so a later setOnFocusChangeListener from a caller
        // replaces this one and the icon no longer hides on focus loss.
        setOnFocusChangeListener(new FocusChangeListenerImpl());
        // Added through EditTextEx.addTextChangedListener, so clearAllTextChangedListener removes
        // this watcher too.
        addTextChangedListener(new TextWatcherImpl());
        setClearDrawableVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && isEnabled()) { //正常模式下,可以编辑才执行
            // The hit strip lies between the end of the text area and the right padding. With
            // width 400, getPaddingRight 10 and getTotalPaddingRight 60, a tap ending at x between
            // 340 and 390 clears the text. While the icon is hidden, both paddings are equal and
            // the strip is empty.
            boolean touchedCleaner = event.getX() > (getWidth()- getTotalPaddingRight())
                    && (event.getX() <  (getWidth() - getPaddingRight()));
            if (touchedCleaner) {
                setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor handling go on as usual.
        return super.onTouchEvent(event);
    }



    protected void setClearDrawableVisible(boolean visible) {
        // A disabled field never shows the icon, whatever visible says. The left, top and bottom
        // drawables are passed back unchanged.
        Drawable rightDrawable=visible&&isEnabled()?mRightDrawable:null;
        Drawable[] compoundDrawables=getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1], rightDrawable, compoundDrawables[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Visibility depends on isEnabled, so it is recomputed from the current text each time the
        // enabled state is set.
        setClearDrawableVisible(getText().toString().length() >= 1);
    }

    private class FocusChangeListenerImpl implements android.view.View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                setClearDrawableVisible(
                        getText().toString().length() >= 1);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    private class TextWatcherImpl implements android.text.TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean isEditTextNotEmpty =getText().toString().length() >= 1;
            setClearDrawableVisible(isEditTextNotEmpty);
        }
    }
}
