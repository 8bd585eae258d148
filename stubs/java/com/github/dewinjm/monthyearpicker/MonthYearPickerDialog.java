// Stand-in for the month/year picker library (not served): the date-set listener (month is 0-based).
package com.github.dewinjm.monthyearpicker;

public class MonthYearPickerDialog {
    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }
}
