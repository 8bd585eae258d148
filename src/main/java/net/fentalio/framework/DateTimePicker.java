/*
 * Shows a dialog with a date picker and a 24-hour time picker and reports the chosen values to an
 * OnDateTimeChangedListener when Confirm is tapped. mCalendar is the shared state: it starts from
 * InnerClock.getCurrentCalendar(), seeds both pickers in onCreate, is kept in step by the two
 * change listeners, and feeds the title. Setters called before onCreate find the picker fields
 * null, so they write straight into mCalendar and mPickerType, which onCreate then reads; after
 * onCreate they drive the pickers instead. On Confirm the callback reads the pickers themselves,
 * not mCalendar.
 */
package net.fentalio.framework;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
@Deprecated
public class DateTimePicker extends BaseDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, View.OnClickListener
{
    /**
     * May be null; tryNotifyDateTimeSet then skips the notification, but Confirm still dismisses
     * the dialog.
     */
    private final OnDateTimeChangedListener mCallback;
    /**
     * Null until setPickerType is called; with null, onCreate leaves both pickers visible and the
     * title uses the date format.
     */
    private PickerType mPickerType;
    /**
     * Mirror of the picker state used for the title and to seed the pickers; the month is 0-based
     * as in Calendar, so March is stored as 2.
     */
    private final Calendar mCalendar;
    private DatePicker mDatePicker;
    private TextView txvTitle;
    private TimePicker mTimePicker;
    private Button btnConfirm;
    private Button btnCancel;

    /**
     * 构造函数
     *
     * @param context  依赖对象
     * @param callBack 日期时间单位时的回调
     */
    public DateTimePicker(Context context, OnDateTimeChangedListener callBack)
    {
        super(context);
        mCallback = callBack;
        mCalendar = InnerClock.getCurrentCalendar();
    }

    /**
     * 获得“取消”按钮
     *
     * @return “取消”按钮
     */
    public Button getCancelButton()
    {
        return btnCancel;
    }

    /**
     * 获得“确认”按钮
     *
     * @return “确认”按钮
     */
    public Button getConfirmButton()
    {
        return btnConfirm;
    }

    /**
     * 获得日期选择器
     *
     * @return 日期选择器
     */
    public DatePicker getDatePicker()
    {
        return mDatePicker;
    }

    /**
     * 获得时间选择器
     *
     * @return 时间选择器
     */
    public TimePicker getTimePicker()
    {
        return mTimePicker;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btnConfirm)
        {
            tryNotifyDateTimeSet();
            dismiss();
        }
        else if (id == R.id.btnCancel)
        {
            // Cancel closes the dialog without calling the listener.
            cancel();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views exist only from here on; until then every view field is null, which setDate,
        // setTime, setPickerType and updateTitle check for.
        setContentView(R.layout.datetime_picker_dialog);

        txvTitle = findViewById(R.id.txvTitle);
        // The title reads mCalendar, so it already reflects any setDate or setTime made before the
        // dialog was created.
        updateTitle();

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);


        mDatePicker = findViewById(R.id.datePicker1);

        // DatePicker takes the same 0-based month as Calendar, so no adjustment is needed; passing
        // this registers onDateChanged as the listener.
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                this);
        // The type is read only here at creation time; later changes go through setPickerType,
        // which toggles visibility itself.
        if (mPickerType == PickerType.Time) mDatePicker.setVisibility(View.GONE);
        // setCalendarViewShown exists from API 11, hence the version check; false hides the
        // calendar view part of the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mDatePicker.setCalendarViewShown(false);

        mTimePicker = findViewById(R.id.timePicker1);
        // 24-hour mode lets HOUR_OF_DAY (0 to 23) be set and read directly without an AM/PM split.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        mTimePicker.setOnTimeChangedListener(this);
        if (mPickerType == PickerType.Date) mTimePicker.setVisibility(View.GONE);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        if(mDatePicker!= null) {
            // mDatePicker is null only when this is reached from setDate before onCreate;
            // otherwise the picker is re-initialised with the reported date and keeps this as its
            // listener.
            mDatePicker.init(year, monthOfYear, dayOfMonth, this);
        }
        // Only the date fields change; hour and minute in mCalendar are kept.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateTitle();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTitle();
    }

    /**
     * 设置当前日期时间
     *
     * @param calendar 当前日期时间
     */
    public void setCalendar(Calendar calendar)
    {
        // Only year, month and day are taken; the given calendar's hour and minute are ignored, so
        // setTime is needed for those.
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置当前日期
     *
     * @param year       年
     * @param monthOfYear 月
     * @param dayOfMonth 日
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth)
    {
        // After onCreate, updateDate moves the picker and its listener (this) then updates
        // mCalendar and the title; before onCreate there is no picker, so mCalendar is written
        // directly through onDateChanged.
        if (mDatePicker != null)
        {
            mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
            return;
        }
        onDateChanged(mDatePicker, year, monthOfYear, dayOfMonth);
    }

    /**
     * 设置日期时间选择类型
     *
     * @param pickerType 日期时间选择类型
     */
    public void setPickerType(PickerType pickerType)
    {
        mPickerType = pickerType;
        // Before onCreate only the field is stored, and onCreate applies it.
        if (mDatePicker != null && mTimePicker != null)
        {
            // Switching on a null pickerType throws a NullPointerException, so null can only be
            // passed before onCreate.
            switch (mPickerType)
            {
                case DateTime:
                    if (mDatePicker.getVisibility() != View.VISIBLE)
                    {
                        mDatePicker.setVisibility(View.VISIBLE);
                    }
                    if (mTimePicker.getVisibility() != View.VISIBLE)
                    {
                        mTimePicker.setVisibility(View.VISIBLE);
                    }
                    break;
                case Date:
                    if (mDatePicker.getVisibility() != View.VISIBLE)
                    {
                        mDatePicker.setVisibility(View.VISIBLE);
                    }
                    mTimePicker.setVisibility(View.GONE);
                    break;
                case Time:
                    if (mTimePicker.getVisibility() != View.VISIBLE)
                    {
                        mTimePicker.setVisibility(View.VISIBLE);
                    }
                    mDatePicker.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 设置当前时间
     *
     * @param hourOfDay 小时
     * @param minute    分钟
     */
    public void setTime(int hourOfDay, int minute)
    {
        // Same split as setDate: after onCreate the picker's listener updates mCalendar, before it
        // mCalendar is written through onTimeChanged.
        if (mTimePicker != null)
        {
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minute);
            return;
        }
        onTimeChanged(mTimePicker, hourOfDay, minute);
    }

    private void tryNotifyDateTimeSet()
    {
        if (mCallback == null) return;
        // Focus is cleared first so that a number still being edited in a picker field is taken in
        // before the getters run.
        mDatePicker.clearFocus();
        mTimePicker.clearFocus();
        // With type Date the hidden time picker still supplies its hour and minute, and with type
        // Time the hidden date picker supplies the date.
        mCallback.onDateTimeChanged(mDatePicker, mTimePicker, mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
    }

    private void updateTitle()
    {
        if (txvTitle == null)
        {
            return;
        }
        String title;
        if (mPickerType == PickerType.Time)
        {
            // Fields are joined without padding, so 9 hours and 5 minutes show as 9:5.
            title = mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE);
        }
        else
        {
            // Shows date and weekday without the year, taken from mCalendar's millisecond time.
            title = DateUtils.formatDateTime(getContext(), mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        txvTitle.setText(title);
    }

    /**
     * 日期时间选择类型
     */
    public enum PickerType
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
    public interface OnDateTimeChangedListener
    {
        /**
         * 日期时间变化时的回调
         *
         * @param datePicker 日期选择器
         * @param timePicker 时间选择器
         * @param year       日期：年
         * @param month      日期：月（0~11）需要传给Calendar或DatePicker时也不要+1
         * @param dayOfMonth 日期：日
         * @param hourOfDay  时间：小时
         * @param minute     时间：分钟
         */
        void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hourOfDay, int minute);

    }

}
