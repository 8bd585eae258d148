/*
 * Lists visit records and narrows them by customer name text, visit type and date range, and opens
 * a visit's detail screen when a row is tapped. Every filter control ends in startSearch, which
 * checks the range and then passes the name text, type ID, start date and end date to the
 * adapter's filter. The adapter's performFiltering keeps only the rows that match every criterion
 * given. The date range is held in two yyyy-MM-dd strings where null means no bound, and
 * setTimeRangeStart and setTimeRangeEnd keep those fields and the two buttons in step. Both
 * drop-down lists are built on first use and cached.
 */
package net.fentalio.vsfa.v040v.review;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v103v.todayvisit.VisitEntity;
import net.fentalio.vsfa.v104v.work.entity.VisitLastEntity;
import net.fentalio.vsfa.v103v.todayvisit.VisitTypeEntity;

public final class VisitListActivity extends VSfaBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private AutoCompleteTextView ed_shopname_searched;
    private InnerAdapter mAdapter;
    private ListView mListView;
    private Button tv_time_end;
    private Button tv_time_range;
    private Button tv_time_start;
    private TextView tv_type;
    /**
     * Cached time-range choices. Each key is a number of days back from today, and -1 means no
     * range.
     */
    private List<KeyValueEntity> mTimeRange;
    /**
     * Range bounds as yyyy-MM-dd strings, where null leaves that side open. Change them only
     * through setTimeRangeStart and setTimeRangeEnd so the buttons stay in step.
     */
    private String mSelectedTimeRangeStart;
    private String mSelectedTimeRangeEnd;
    /**
     * Visit type ID to filter on. Null, as in the first list entry, means every type.
     */
    private String mSelectedVisitTypeId;
    /**
     * Cached visit-type choices: a null-key entry for all types, followed by the DAO's types in
     * the order it returns them.
     */
    private List<KeyValueEntity> mVisitTypeEntityList;

    /**
     * This is the only TextWatcher method that acts: every edit to the name box re-runs the whole
     * search with the current type and range.
     */
    @Override
    public void afterTextChanged(Editable s) {
        startSearch();
    }

    /**
     * Built on first use and then reused, so onCreate and the drop-down share one list. Index 0 is
     * the no-range entry shown at start.
     */
    private List<KeyValueEntity> getTimeRange() {
        if (mTimeRange == null) {
            mTimeRange = new ArrayList<KeyValueEntity>();
            mTimeRange.add(new KeyValueEntity("-1", "全部时间"));
            mTimeRange.add(new KeyValueEntity("0", "仅今日"));
            mTimeRange.add(new KeyValueEntity("1", "一日内"));
            mTimeRange.add(new KeyValueEntity("2", "两日内"));
            mTimeRange.add(new KeyValueEntity("7", "一周内"));
            mTimeRange.add(new KeyValueEntity("30", "一月内"));
        }
        return mTimeRange;
    }

    private List<KeyValueEntity> getVisitTypeList() {
        if (mVisitTypeEntityList == null) {
            mVisitTypeEntityList = new ArrayList<KeyValueEntity>();
            // The null key leaves mSelectedVisitTypeId null, and performFiltering treats that as
            // no type filter.
            mVisitTypeEntityList.add(new KeyValueEntity(null, "全部拜访类型"));
            VisitTypeEntity.Dao dao = new VisitTypeEntity.Dao(this);
            for (VisitTypeEntity e : dao.getEntitys()) {
                mVisitTypeEntityList.add(new KeyValueEntity(e.getVisitTypeKey(),
                        e.getVisitTypeName()));
            }
        }
        return mVisitTypeEntityList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.tv_time_searched:
                DropDownListPopupWindow.show(tv_time_range, getTimeRange(),
                        new DropDownListPopupWindow.DropDownListPopupWindowListener() {

                            @Override
                            public void onDropDownItemSelected(View view,
                                                               KeyValueEntity itemValue) {
                                ((TextView) view).setText(itemValue.getValue());
                                // The key is read as an int with -1 as the fallback. For example,
                                // key 7 gives end = today and start = today minus 7 days, while
                                // key 0 makes start and end both today.
                                int selectedDay = Utils.obj2int(
                                        itemValue.getKey(), -1);
                                if (selectedDay != -1) {
                                    Calendar endCalendar = VSfaInnerClock
                                            .getCurrentCalendar();
                                    // The end date must be formatted before the calendar is moved
                                    // back, because add changes endCalendar in place and that same
                                    // object then gives the start date.
                                    setTimeRangeEnd(DateTimeUtils
                                            .getFormatedDateTime("yyyy-MM-dd",
                                                    endCalendar));
                                    endCalendar.add(Calendar.DATE,
                                            selectedDay * -1);
                                    setTimeRangeStart(DateTimeUtils
                                            .getFormatedDateTime("yyyy-MM-dd",
                                                    endCalendar));
                                } else {
                                    // Key -1 clears both bounds, which also puts back the
                                    // placeholder text on both buttons.
                                    setTimeRangeStart(null);
                                    setTimeRangeEnd(null);
                                }
                                startSearch();
                            }
                        });
                break;
            case R.id.tv_visittype_searched:
                DropDownListPopupWindow.show(tv_type, getVisitTypeList(),
                        new DropDownListPopupWindow.DropDownListPopupWindowListener() {

                            @Override
                            public void onDropDownItemSelected(View view,
                                                               KeyValueEntity itemValue) {

                                ((TextView) view).setText(itemValue.getValue());
                                // The key is null for the all-types entry, which turns the type
                                // filter off.
                                mSelectedVisitTypeId = itemValue.getKey();
                                startSearch();
                            }
                        });
                break;
            // Picking a custom start changes the range button's text to the custom label. If no
            // end is set yet, setTimeRangeStart copies the start into the end, which gives a
            // one-day range.
            case R.id.tv_time_start: {
                final DateTimePickerDialog dlg = new DateTimePickerDialog(this,
                        "yyyy-MM-dd",
                        new OnValueChangedListener<String>() {

                            @Override
                            public void onValueChanged(String oldValue,
                                                       String newValue) {
                                tv_time_range.setText("自定义时间");
                                setTimeRangeStart(newValue);
                                startSearch();
                            }

                            @Override
                            public void onValueNoChanged(String value) {
                            }
                        });
                // The dialog opens on the current start, which is null when no range is set.
                dlg.setCurrentValue(mSelectedTimeRangeStart);
                dlg.setPickerType(DateTimePicker.PickerType.Date);
                dlg.show();
                dlg.setCancelBackground(R.drawable.btn_stroke_red,
                        getResources().getColor(R.color.text_color_light_red));
                dlg.setConfirmBackground(R.drawable.bg_vehicle_loading_print,
                        getResources().getColor(R.color.text_color_white));
            }
            break;
            // Works like the start picker, but for the end bound.
            case R.id.tv_time_end: {
                final DateTimePickerDialog dlg = new DateTimePickerDialog(this,
                        "yyyy-MM-dd",
                        new OnValueChangedListener<String>() {

                            @Override
                            public void onValueChanged(String oldValue,
                                                       String newValue) {
                                tv_time_range.setText("自定义时间");
                                setTimeRangeEnd(newValue);
                                startSearch();
                            }

                            @Override
                            public void onValueNoChanged(String value) {
                            }
                        });
                dlg.setCurrentValue(mSelectedTimeRangeEnd);
                dlg.setPickerType(DateTimePicker.PickerType.Date);
                dlg.show();
                dlg.setCancelBackground(R.drawable.btn_stroke_red,
                        getResources().getColor(R.color.text_color_light_red));
                dlg.setConfirmBackground(R.drawable.bg_vehicle_loading_print,
                        getResources().getColor(R.color.text_color_white));
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_visit_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_string_visitlist);
        // The adapter holds every visit from the DAO, and all later narrowing happens through the
        // adapter's filter.
        mAdapter = new InnerAdapter(this, R.layout.review_visit_item,
                new VisitEntity.VisitLastEntityDao(this).getVisitList());
        // Each change shows a toast with the adapter's new row count. onInvalidated calls
        // onChanged, so both events show the same message.
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                ToastEx.show(String.format(
                        getString(R.string.label_Info_loaded_data), NumberUtils.getInt(mAdapter
                                .getCount())));
            }

            @Override
            public void onInvalidated() {
                this.onChanged();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_review_visit);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(VisitListActivity.this);
        ed_shopname_searched = (AutoCompleteTextView) findViewById(R.id.ed_shopname_searched);
        ed_shopname_searched.addTextChangedListener(this);
        tv_time_start = (Button) findViewById(R.id.tv_time_start);
        tv_time_start.setText(R.string.label_time_range_start);
        tv_time_start.setOnClickListener(this);
        tv_time_end = (Button) findViewById(R.id.tv_time_end);
        tv_time_end.setText(R.string.label_time_range_end);
        tv_time_end.setOnClickListener(this);
        tv_time_range = (Button) findViewById(R.id.tv_time_searched);
        // The starting labels come from entry 0 of each list, which matches the starting null
        // range and null type.
        tv_time_range.setText(getTimeRange().get(0).getValue());
        tv_time_range.setOnClickListener(this);
        tv_type = (TextView) findViewById(R.id.tv_visittype_searched);
        tv_type.setText(getVisitTypeList().get(0).getValue());
        tv_type.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        // The row's visitTID is sent under "visitTID", the same extra key that VisitDetailActivity
        // reads.
        VisitLastEntity entity = (VisitLastEntity) parent
                .getAdapter().getItem(position);
        Intent intent = new Intent(this, VisitDetailActivity.class);
        intent.putExtra("visitTID", entity.getVisitTID());
        this.startActivity(intent);
    }

    /**
     * Sets the end bound and its button, and a null value puts back the placeholder text. When a
     * non-null end arrives with no start, the start is set to the same date, so one picked date
     * means a single-day range. Clearing the end leaves the start as it is.
     */
    private void setTimeRangeEnd(String newValue) {
        mSelectedTimeRangeEnd = newValue;
        if (mSelectedTimeRangeEnd == null) {
            tv_time_end.setText(R.string.label_time_range_end);
        } else {
            tv_time_end.setText(mSelectedTimeRangeEnd);
            if (mSelectedTimeRangeStart == null) {
                mSelectedTimeRangeStart = mSelectedTimeRangeEnd;
                tv_time_start.setText(mSelectedTimeRangeEnd);
            }
        }
    }

    /**
     * Follows the same rule as setTimeRangeEnd with the roles swapped: a non-null start fills an
     * empty end.
     */
    private void setTimeRangeStart(String newValue) {
        mSelectedTimeRangeStart = newValue;
        if (mSelectedTimeRangeStart == null) {
            tv_time_start.setText(R.string.label_time_range_start);
        } else {
            tv_time_start.setText(mSelectedTimeRangeStart);
            if (mSelectedTimeRangeEnd == null) {
                mSelectedTimeRangeEnd = mSelectedTimeRangeStart;
                tv_time_end.setText(mSelectedTimeRangeStart);
            }
        }
    }

    /**
     * The order check runs only when both bounds are set. An end before the start shows a toast
     * and the filter is not run, so the last result stays on screen. A bound that fails to parse
     * is logged and also stops the search.
     */
    private void startSearch() {
        if(mSelectedTimeRangeStart != null && mSelectedTimeRangeEnd!= null){
            try {
                Calendar mStartTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeStart);
                Calendar mEndTime  = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeEnd);
                if (mEndTime != null && mStartTime != null && mEndTime.before(mStartTime)) {
                    ToastEx.makeTextAndShowLong(R.string.label_StartTimeAfterEndTime);
                    return;
                }
            } catch (ParseException e) {
                LogEx.e(getClass().getName(),e);
                return;
            }
        }
        // The argument order here is the order in which performFiltering reads its filters array:
        // name text, type ID, start, end.
        mAdapter.filter(ed_shopname_searched.getText().toString(),
                mSelectedVisitTypeId, mSelectedTimeRangeStart,
                mSelectedTimeRangeEnd);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private static final class InnerAdapter extends
            BaseAdapterEx3<VisitLastEntity> {
        public InnerAdapter(Context context, int textViewResourceId,
                            List<VisitLastEntity> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * The out-of-line marker appears only when isOutLine is "1". For any other value, null
         * included, GONE removes it from the row layout.
         */
        @Override
        public void convertView(ViewHolder holder, VisitLastEntity obj) {
            holder.getTextView(R.id.tv_visitshop_name).setText(
                    obj.getCustomerInfoName());
            holder.getTextView(R.id.tv_lastvisittime).setText(
                    obj.getFormatedStartDateTime("yyyy年MM月dd日 HH:mm"));
            holder.getTextView(R.id.tv_visittype).setText(
                    obj.getVisitTypeName());
            TextView visitIsOutOfLine = (TextView) holder
                    .getView(R.id.tv_visitIsoutLine);
            if ("1".equals(obj.getIsOutLine())) {
                visitIsOutOfLine.setVisibility(View.VISIBLE);
            } else {
                visitIsOutOfLine.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps an entity only if it passes every active test: the name contains the typed text,
         * the type ID equals the selected one, and the start time lies within the date range. With
         * no active test, the input list itself is returned.
         */
        @Override
        protected List<VisitLastEntity> performFiltering(
                List<VisitLastEntity> list, CharSequence key, Object... filters) {
            String customerNameKey = (String) filters[0];
            String typeKey = (String) filters[1];
            String timeStart = (String) filters[2];
            String timeEnd = (String) filters[3];
            // Text made only of whitespace counts as no name filter. Any other text is matched
            // exactly as typed, spaces included, and case-sensitively, because String.contains
            // compares characters exactly.
            boolean hasCustomerNameKey = !TextUtils
                    .isEmptyOrOnlyWhiteSpace(customerNameKey);
            boolean hasTypeKey = typeKey != null;
            boolean hasTimeStart = timeStart != null;
            boolean hasTimeEnd = timeEnd != null;
            if (!hasCustomerNameKey && !hasTypeKey && !hasTimeStart
                    && !hasTimeStart && !hasTimeEnd) {
                return list;
            }
            Calendar start = null;
            Calendar end = null;
            try {
                if (hasTimeStart) {
                    // The start bound is midnight of the chosen day, so visits on that day are
                    // kept because they are not before it.
                    start = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", timeStart);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The end bound is moved to midnight after the chosen day. With end day D, a visit at
            // 18:30 on D is not after D+1 at 00:00 and is kept; comparing against D at 00:00 would
            // drop it.
            try {
                if (hasTimeEnd) {
                    end = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", timeEnd);
                    // include the whole end day
                    end.add(Calendar.DATE, 1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            List<VisitLastEntity> result = new ArrayList<VisitLastEntity>();
            for (VisitLastEntity entity : list) {
                if (hasCustomerNameKey
                        && !entity.getCustomerInfoName()
                        .contains(customerNameKey)) {
                    continue;
                }

                if (hasTypeKey
                        && !entity.getVisitTypeID().equals(typeKey)) {
                    continue;
                }

                // Entity times are parsed down to milliseconds. An entity whose start time does
                // not parse is dropped whenever a time bound is active.
                try {
                    if (hasTimeStart) {
                        Calendar entityTime = DateTimeUtils
                                .parseAsCalendar(
                                        "yyyy-MM-dd HH:mm:ss SSS",
                                        entity.getStartDateTime());
                        if (entityTime.before(start)) {
                            continue;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    if (hasTimeEnd) {
                        // Both bounds are compared against the visit's start time; the end time
                        // plays no part.
                        Calendar entityTime = DateTimeUtils.parseAsCalendar(
                                "yyyy-MM-dd HH:mm:ss SSS",
                                entity.getStartDateTime());
                        if (entityTime.after(end)) {
                            continue;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }

                result.add(entity);
            }
            return result;
        }
    }
}
