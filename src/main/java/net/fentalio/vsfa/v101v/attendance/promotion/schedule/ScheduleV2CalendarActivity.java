/*
 * Shows a month calendar of work-schedule entries: the grid raises month-change events, and each
 * month's entries are fetched through the model and drawn as coloured markers. On model ready and
 * on each month change, showCurrentYearMonth updates the header label and asks the model for that
 * month, unless the model has already loaded it. Marker colours come from mTextAndColorIndexMap.
 * That map lives as long as the activity, so the same marker text keeps the same colour across
 * cells and months.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v003v.component.CalendarGridView;
import net.fentalio.vsfa.v003v.component.ColorUtils;

/**
 * 计划2.0-查看日历
 *
 */
public class ScheduleV2CalendarActivity extends VSfaBaseActivity3<ScheduleV2CalendarModel> {

    /**
     * Palette of 11 colours, indexed by the order in which each distinct marker text first
     * appears.
     */
    private final List<String> mColorList = Arrays.asList("#9000F8", "#FF0033", "#FDEA00", "#D500F9", "#00EE04", "#989899", "#0365FF", "#009900", "#AE113D", "#00D8CC", "#FF2E12");
    /**
     * Marker text to palette index, filled on first sight of a text and never cleared.
     */
    private final HashMap<String, Integer> mTextAndColorIndexMap = new HashMap<>();
    /**
     * Next index to hand out; it keeps growing, and the modulo in getColorByGroupWithKey wraps it
     * onto the palette.
     */
    private int mGlobalindex = 0;

    /**
     * The first new text gets index 0, the second index 1, and so on. The 12th distinct text gets
     * index 11, and 11 % 11 = 0, so it shares the first text's colour.
     */
    private int getColorByGroupWithKey(String key){//同一文字使用同一颜色，按出现顺序依次取色
        Integer colorIndex = mTextAndColorIndexMap.get(key);
        if(colorIndex == null) {
            mTextAndColorIndexMap.put(key, colorIndex = mGlobalindex++);
        }
        return Color.parseColor(mColorList.get(colorIndex % mColorList.size()));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.schedule_v2_calendar;
    }

    @Override
    public void initDefaultView() {
        initViewTitleBar();
        initViewCalendar();
    }

    private CalendarGridView mCalendarGridView;

    private void initViewCalendar() {
        mCalendarGridView = findViewById(R.id.popupwindow_calendar);
        mCalendarGridView.setOnMarkerViewCreatedListener(new CalendarGridView.OnMarkerViewCreatedListener() {
            @Override
            public void onMarkerViewCreated(String dateWithSlash, View markerView) {
                // Casts assume the grid supplies its marker as a TextView inside a RelativeLayout;
                // anything else throws ClassCastException here.
                TextView textView = (TextView) markerView;
                textView.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                // Aligning to the parent's left, right and bottom together stretches the marker
                // into a full-width strip along the bottom of the day cell.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Colour is keyed on the marker's text, so cells showing identical info share a
                // colour.
                int color = getColorByGroupWithKey(textView.getText().toString());
                textView.setBackgroundColor(color);
                // The text colour is derived from the chosen background by ColorUtils rather than
                // fixed, because the background varies per text.
                textView.setTextColor(ColorUtils.getReverseForegroundColor(color));
            }
        });
        mCalendarGridView.setOnCalendarClickListener(new CalendarGridView.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int clickDay, int clickMonth, String dateWithSlash) {
            }
        });
        mCalendarGridView.setOnCalendarDateChangedListener(new CalendarGridView.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int mouth) {
                // The grid reports a new month here; the header and the data load both follow
                // through the same path used at start-up.
                showCurrentYearMonth(year, mouth);
            }
        });

        RelativeLayout rlayout_last_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_last_month);
        rlayout_last_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarGridView.lastMonth();
            }
        });

        RelativeLayout rlayout_next_month = (RelativeLayout) findViewById(R.id.popupwindow_calendar_next_month);
        rlayout_next_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarGridView.nextMonth();
            }
        });
    }

    private void initViewTitleBar() {
        getTextView(R.id.txvTitle).setText(R.string.title_work_schedule);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onModelReady() {
        // First load: reads the month the grid is already showing and requests its marks.
        showCurrentYearMonth(mCalendarGridView.getCalendarYear(), mCalendarGridView.getCalendarMonth());
    }

    private void showCurrentYearMonth(int year, int month) {
        getTextView(R.id.popupwindow_calendar_month).setText(getString(R.string.label_year_and_mouth, String.valueOf(year), String.valueOf(month)));
        ScheduleV2CalendarModel dataModel = getDataModel();
        // Months that already loaded successfully are skipped, so paging back does not re-request
        // or duplicate marks; a failed month is not recorded and is requested again on the next
        // visit.
        if(dataModel.isHadRequestSuccess(year, month)){
            return;
        }
        dataModel.requestAsync(mContext, year, month, new AsyncGetInterface4.OnRequestErrorListener() {
            @Override
            public void onRequestError(Exception e) {
                // Failures are shown in an OK dialog with an empty title and the exception
                // message.
                MessageUtils.showOkMessageBox(mContext, "", e.getMessage());
            }
        }, new AsyncGetInterface4.OnRequestSuccessListener<ScheduleV2CalendarModel.ApiResponse>() {
            @Override
            public void onRequestSuccess(ScheduleV2CalendarModel.ApiResponse apiResponse) {
                for(ScheduleV2CalendarModel.ResponseListItem item : apiResponse.getResponseListItemList()){
                    // Drops the " 00:00:00 000" time suffix so only the date part is passed as the
                    // mark's key; a date without that exact suffix passes through unchanged.
                    mCalendarGridView.addMark(item.date.replace(" 00:00:00 000", ""), item.info);
                }
            }
        });
    }
}
