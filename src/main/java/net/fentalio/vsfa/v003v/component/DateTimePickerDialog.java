package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;

/**
 * 日期时间选择对话框(文本值): a DateTimePicker whose value is a text in the given pattern (e.g. "yyyy-MM-dd").
 * Confirm reports the new text (onValueChanged) or that it is the same as before (onValueNoChanged).
 */
public class DateTimePickerDialog extends DateTimePicker {
    private final String mPattern;
    private final OnValueChangedListener<String> mOnValueChangedListener;
    private String mCurrentValue;

    /** Receives the picked date and time before the dialog object exists. */
    private static class Callback implements OnDateTimeChangedListener {
        private DateTimePickerDialog mOwner;

        @Override
        public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
            if (mOwner != null) mOwner.onPicked(year, month, dayOfMonth, hourOfDay, minute);
        }
    }

    public DateTimePickerDialog(Context context, String pattern, OnValueChangedListener<String> onValueChangedListener) {
        this(context, pattern, onValueChangedListener, new Callback());
    }

    private DateTimePickerDialog(Context context, String pattern, OnValueChangedListener<String> onValueChangedListener, Callback callback) {
        super(context, callback);
        callback.mOwner = this;
        mPattern = pattern;
        mOnValueChangedListener = onValueChangedListener;
    }

    /** The value the picker starts from; a text that does not fit the pattern leaves the current date. */
    public void setCurrentValue(String value) {
        mCurrentValue = value;
        if (TextUtils.isEmptyOrOnlyWhiteSpace(value)) return;
        try {
            setCalendar(DateTimeUtils.parseAsCalendar(mPattern, value));
        } catch (ParseException e) {
            setCalendar(InnerClock.getCurrentCalendar());
        }
    }

    public String getCurrentValue() {
        return mCurrentValue;
    }

    private void onPicked(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        Calendar calendar = InnerClock.getCurrentCalendar();
        calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
        String newValue = DateTimeUtils.getFormatedDateTime(mPattern, calendar);
        String oldValue = mCurrentValue;
        mCurrentValue = newValue;
        if (mOnValueChangedListener == null) return;
        if (TextUtils.equals(oldValue, newValue)) {
            mOnValueChangedListener.onValueNoChanged(newValue);
        } else {
            mOnValueChangedListener.onValueChanged(oldValue, newValue);
        }
    }

    /** Sets the cancel button's background and text colour (after show()). */
    public void setCancelBackground(int backgroundResId, int textColor) {
        Button button = getCancelButton();
        if (button == null) return;
        button.setBackgroundResource(backgroundResId);
        button.setTextColor(textColor);
    }

    /** Sets the confirm button's background and text colour (after show()). */
    public void setConfirmBackground(int backgroundResId, int textColor) {
        Button button = getConfirmButton();
        if (button == null) return;
        button.setBackgroundResource(backgroundResId);
        button.setTextColor(textColor);
    }
}
