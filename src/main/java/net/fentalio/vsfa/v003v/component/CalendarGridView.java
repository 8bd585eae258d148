package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 月历: the days of one month in a 7-column grid (weeks from Sunday). A day can carry a mark (a small
 * text under the number, shown in its marker view) and a background. Dates are "yyyy-MM-dd"; months
 * are 1 to 12.
 */
public class CalendarGridView extends GridView {
    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    public interface OnMarkerViewCreatedListener {
        void onMarkerViewCreated(String date, View markerView);
    }

    private int mYear;
    private int mMonth;
    private final Map<String, String> mMarks = new HashMap<>();
    private final Map<String, Integer> mDayBgResIds = new HashMap<>();
    private OnCalendarClickListener mOnCalendarClickListener;
    private OnCalendarDateChangedListener mOnCalendarDateChangedListener;
    private OnMarkerViewCreatedListener mOnMarkerViewCreatedListener;
    private final DayAdapter mDayAdapter = new DayAdapter();

    public CalendarGridView(Context context) {
        this(context, null);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        Calendar today = VSfaInnerClock.getCurrentCalendar();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH) + 1;
        setAdapter(mDayAdapter);
        setOnItemClickListener((parent, view, position, id) -> {
            String date = mDayAdapter.getDate(position);
            if (date != null && mOnCalendarClickListener != null) {
                mOnCalendarClickListener.onCalendarClick(position / 7, position % 7, date);
            }
        });
    }

    public int getCalendarYear() {
        return mYear;
    }

    public int getCalendarMonth() {
        return mMonth;
    }

    public void showCalendar(int year, int month) {
        mYear = year;
        mMonth = month;
        refresh();
        if (mOnCalendarDateChangedListener != null) mOnCalendarDateChangedListener.onCalendarDateChanged(mYear, mMonth);
    }

    public void lastMonth() {
        if (mMonth == 1) showCalendar(mYear - 1, 12); else showCalendar(mYear, mMonth - 1);
    }

    public void nextMonth() {
        if (mMonth == 12) showCalendar(mYear + 1, 1); else showCalendar(mYear, mMonth + 1);
    }

    public void refresh() {
        mDayAdapter.notifyDataSetChanged();
    }

    public void addMark(String date, String text) {
        mMarks.put(date, text);
        refresh();
    }

    public void setCalendarDayBgColor(String date, int backgroundResId) {
        mDayBgResIds.put(date == null ? null : (date.length() > 10 ? date.substring(0, 10) : date), backgroundResId);
        refresh();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        mOnCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        mOnCalendarDateChangedListener = listener;
    }

    public void setOnMarkerViewCreatedListener(OnMarkerViewCreatedListener listener) {
        mOnMarkerViewCreatedListener = listener;
        refresh();
    }

    private class DayAdapter extends BaseAdapter {
        private int getFirstDayOffset() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mYear, mMonth - 1, 1);
            return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        private int getDaysOfMonth() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mYear, mMonth - 1, 1);
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        String getDate(int position) {
            int day = position - getFirstDayOffset() + 1;
            if (day < 1 || day > getDaysOfMonth()) return null;
            return String.format(Locale.ROOT, "%04d-%02d-%02d", mYear, mMonth, day);
        }

        @Override
        public int getCount() {
            int cells = getFirstDayOffset() + getDaysOfMonth();
            return (cells + 6) / 7 * 7;
        }

        @Override
        public Object getItem(int position) {
            return getDate(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return getDate(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // the marker's listeners pin it with RelativeLayout rules
            RelativeLayout cell = new RelativeLayout(context);
            cell.setGravity(Gravity.CENTER);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(0, pad, 0, pad);
            TextView txvDay = new TextView(context);
            txvDay.setGravity(Gravity.CENTER);
            TextView txvMark = new TextView(context);
            txvMark.setGravity(Gravity.CENTER);
            txvMark.setTextSize(10);
            txvMark.setTextColor(Color.RED);
            txvDay.setId(View.generateViewId());
            RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            markParams.addRule(RelativeLayout.BELOW, txvDay.getId());
            markParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cell.addView(txvDay);
            cell.addView(txvMark, markParams);
            String date = getDate(position);
            if (date == null) return cell;
            txvDay.setText(String.valueOf(Integer.parseInt(date.substring(8))));
            String mark = mMarks.get(date);
            txvMark.setText(mark == null ? "" : mark);
            Integer bg = mDayBgResIds.get(date);
            if (bg != null) cell.setBackgroundResource(bg);
            if (mOnMarkerViewCreatedListener != null) mOnMarkerViewCreatedListener.onMarkerViewCreated(date, txvMark);
            return cell;
        }
    }
}
