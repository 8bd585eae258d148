/*
 * Adds a tap-to-clear icon to an auto-complete text field. The icon sits in the right compound
 * drawable slot. A focus listener and a text watcher show it while there is text and hide it when
 * focus is lost, and onTouchEvent empties the text when a finger lifts inside that slot. Hiding
 * the icon removes the drawable, which also shrinks the touch band to nothing, so no separate
 * visibility flag is kept.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import net.fentalio.vsfa.R;

public class AutocomplateCleanableEditText extends AutoCompleteTextView {
    /**
     * Holds the icon across hide and show, because hiding replaces the right drawable with null.
     */
    private Drawable mRightDrawable;
    private boolean isHasFocus;

    public AutocomplateCleanableEditText(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutocomplateCleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutocomplateCleanableEditText(Context context) {
        super(context);
        init();
    }

    /**
     * Skips setup in the layout editor preview. A right drawable given in XML is reused; otherwise
     * the default icon gets explicit bounds, which setCompoundDrawables needs, unlike the
     * WithIntrinsicBounds variant. The icon starts hidden. A later outside call to
     * setOnFocusChangeListener replaces the listener set here and stops the focus handling.
     */
    private void init() {
        if(isInEditMode())
            return;
        mRightDrawable = getCompoundDrawables()[2];
        if (mRightDrawable == null) {
            mRightDrawable = getResources().getDrawable(
                    R.drawable.edit_text_clean_all);
            mRightDrawable.setBounds(0, 0, mRightDrawable.getIntrinsicWidth(),
                    mRightDrawable.getIntrinsicHeight());
        }
        setOnFocusChangeListener(new FocusChangeListenerImpl());
        addTextChangedListener(new TextWatcherImpl());
        setClearDrawableVisible(false);
    }

    private class FocusChangeListenerImpl implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            isHasFocus = hasFocus;
            if (isHasFocus) {
                boolean isVisible = getText().toString().length() >= 1;
                setClearDrawableVisible(isVisible);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    private class TextWatcherImpl implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Shows the icon whenever text is non-empty and does not check focus, so text set in code
         * on an unfocused field also shows it until focus is next lost.
         */
        @Override
        public void afterTextChanged(Editable s) {
            boolean isVisible = getText().toString().length() >= 1;
            setClearDrawableVisible(isVisible);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable fills the band between width minus total right padding and width
        // minus plain right padding. Example: width 400, padding 10, and icon plus drawable
        // padding 50 give a total of 60, so x in (340, 390) clears the text. With the icon hidden
        // the two paddings are equal and the band is empty. The event still reaches super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
                    && (event.getX() < (getWidth() - getPaddingRight()));
            if (isInnerWidth) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps only the right slot and keeps the other three compound drawables.
     */
    protected void setClearDrawableVisible(boolean isVisible) {
        Drawable rightDrawable;
        if (isVisible) {
            rightDrawable = mRightDrawable;
        } else {
            rightDrawable = null;
        }
        Drawable[] mdrawables = getCompoundDrawables();
        setCompoundDrawables(mdrawables[0], mdrawables[1], rightDrawable,
                mdrawables[3]);
    }
}
