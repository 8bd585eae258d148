/*
 * Builds and shows a one-off AlertDialog with a date picker and a 24-hour time picker, configured
 * through chained setters that return this. show() settles the starting value: if both a pattern
 * and a formatted string were set it parses the string, falling back to
 * InnerClock.getCurrentCalendar() on a ParseException, and otherwise uses mCalendar as already
 * set. The pickers are seeded from that value but have no change listeners; only Confirm copies
 * their values back into mCalendar and hands it to OnDateTimePickedListener, together with the
 * formatted string when a pattern is set.
 */
package net.fentalio.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.Calendar;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;

/**
 * 日期选择对话框
 */
public class DateTimePicker2
{
    private final Context mContext;
    private final OnDateTimePickedListener mCallback;
    /**
     * This same object is passed to the callback after Confirm writes the picked fields into it.
     */
    private Calendar mCalendar = null;
    private DateTimePickerType mPickerType;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * A null or blank pattern means the callback receives null as the formatted value and any
     * string set through setCalendarStringValue is not parsed.
     */
    private String mCalendarStringPattern;
    private CharSequence mCalendarStringValue;

    /**
     * 构造函数
     *
     * @param context  依赖对象
     * @param callBack 日期时间单位时的回调
     */
    public DateTimePicker2(Context context, OnDateTimePickedListener callBack)
    {
        mContext = context;
        mCallback = callBack;
        mCalendar = InnerClock.getCurrentCalendar();
    }

    protected Context getContext()
    {
        return mContext;
    }

    /**
     * 设置当前日期时间：日期和默认时间
     *
     * @param calendar 当前日期
     */
    public DateTimePicker2 setCalendar(Calendar calendar)
    {
        // The calendar is kept by reference, so confirming changes the caller's object in place
        // unless show() replaced it by parsing a string.
        mCalendar = calendar;
        return this;
    }

    /**
     * 设置字符串日期的格式
     *
     * @param pattern 日期时间的格式
     */
    public DateTimePicker2 setCalendarStringPattern(String pattern)
    {
        mCalendarStringPattern = pattern;
        return this;
    }

    /**
     * 设置当前日期时间
     *
     * @param formattedValue 使用setCalendarStringPattern传入格式化的日期字符串
     */
    public DateTimePicker2 setCalendarStringValue(CharSequence formattedValue)
    {
        mCalendarStringValue = formattedValue;
        return this;
    }

    /**
     * 设置日期时间选择类型
     *
     * @param pickerType 日期时间选择类型
     */
    public DateTimePicker2 setPickerType(DateTimePickerType pickerType)
    {
        mPickerType = pickerType;
        return this;
    }

    public void show()
    {
        // Both must be non-blank for parsing; otherwise the calendar from the constructor or
        // setCalendar is used.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mCalendarStringPattern) && !TextUtils.isEmptyOrOnlyWhiteSpace(mCalendarStringValue))
        {
            try
            {
                mCalendar = DateTimeUtils.parseAsCalendar(mCalendarStringPattern, mCalendarStringValue);
            } catch (ParseException e)
            {
                e.printStackTrace();
                // A parse failure drops any calendar given through setCalendar as well.
                mCalendar = InnerClock.getCurrentCalendar();
            }
        }

        // Each show() inflates new views, so mDatePicker and mTimePicker always refer to the
        // latest dialog.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.datetime_picker_dialog2, null);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        // Back, a tap outside and Cancel all close the dialog without calling the listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(dialogView);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.label_Confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton)
            {
                tryNotifyDateTimeSet();
                dialogInterface.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.label_Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton)
            {
                dialogInterface.cancel();
            }
        });

        mDatePicker = (DatePicker) dialogView.findViewById(R.id.datePicker1);
        mDatePicker.setVisibility(mPickerType == DateTimePickerType.Time ? View.GONE : View.VISIBLE);
        // No change listener is set: picker values are read only once, on Confirm.
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mDatePicker.setCalendarViewShown(false);

        mTimePicker = (TimePicker) dialogView.findViewById(R.id.timePicker1);
        mTimePicker.setVisibility(mPickerType == DateTimePickerType.Date ? View.GONE : View.VISIBLE);
        mTimePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23; older releases use the deprecated
        // setCurrentHour and setCurrentMinute, with the same 0 to 23 hour in 24-hour mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mTimePicker.setHour(mCalendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setMinute(mCalendar.get(Calendar.MINUTE));
        } else
        {
            mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        }

        dialog.show();
    }

    private void tryNotifyDateTimeSet()
    {
        mDatePicker.clearFocus();
        mTimePicker.clearFocus();

        // Only the visible parts overwrite mCalendar; with type Date the hour and minute keep
        // their starting values, so 14:30 from the parsed string stays 14:30. A null type matches
        // neither check, so both parts are written.
        if (mPickerType != DateTimePickerType.Time)
        {
            mCalendar.set(Calendar.YEAR, mDatePicker.getYear());
            mCalendar.set(Calendar.MONTH, mDatePicker.getMonth());
            mCalendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
        }
        if (mPickerType != DateTimePickerType.Date)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
                mCalendar.set(Calendar.MINUTE, mTimePicker.getMinute());
            } else
            {
                mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            }
        }

        if (TextUtils.isEmptyOrOnlyWhiteSpace(mCalendarStringPattern))
        {
            // mCallback is called without a null check, so a listener must be passed to the
            // constructor.
            mCallback.onDateTimePicked(mCalendar, null);
        } else
        {
            // Formatting uses the same pattern as parsing, so a value read from a string comes
            // back in that form.
            String formattedDateTime = DateTimeUtils.getFormatedDateTime(mCalendarStringPattern, mCalendar);
            mCallback.onDateTimePicked(mCalendar, formattedDateTime);
        }
    }

    /**
     * 日期时间选择类型
     */
    public enum DateTimePickerType
    {
        /**
         * 同时选择日期时间
         */
        DateTime, /**
         * 仅选择日期
         */
        Date, /**
         * 仅选择时间
         */
        Time
    }

    /**
     * 日期时间变化时的回调
     */
    public interface OnDateTimePickedListener
    {
        /**
         * 日期时间变化时的回调
         */
        void onDateTimePicked(Calendar calendar, String formattedValue);
    }
}
