package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.AttributeSet;

import net.fentalio.framework.widget.EditTextEx;

/**
 * 数字输入框: the framework's EditTextEx (decimal places, special-symbol filter, clearable text
 * watchers), used by the count and price inputs of this app.
 */
public class EditTextEx2 extends EditTextEx {
    public EditTextEx2(Context context) {
        super(context);
    }

    public EditTextEx2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextEx2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextEx2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
