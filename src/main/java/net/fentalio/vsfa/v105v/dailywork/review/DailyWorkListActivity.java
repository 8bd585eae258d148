/*
 * Shows the locally stored daily work records in a list, narrows it by a text key and a date
 * range, and opens the detail screen for a tapped row. The date range can be set in two ways: a
 * preset drop-down that computes both ends from the inner clock, or start and end pickers that
 * each set one end. setTimeRangeStart and setTimeRangeEnd keep the two date fields and their
 * button captions in step. Every change to the text box or the dates ends in startSearch, which
 * checks the range and passes the key, start and end to the adapter's filter. Dates are passed
 * around as "yyyy-MM-dd" strings throughout.
 */
package net.fentalio.vsfa.v105v.dailywork.review;

import android.content.Context;
import android.content.Intent;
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
import java.util.Date;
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

public final class DailyWorkListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Adapter over the full record list loaded in onCreate; filtering narrows what it shows from
     * that list.
     */
    private InnerAdapter mAdapter;
    private Button tv_time_start;
    private Button tv_time_end;
    private ListView mListView;
    private AutoCompleteTextView ed_shopname_searched;
    private Button tv_time_range;
    /**
     * Built lazily by getTimeRange; each key is a day count, with -1 meaning no date limit, and
     * each value is the caption shown on the range button.
     */
    private List<KeyValueEntity> mTimeRange;
    /**
     * Start date as "yyyy-MM-dd", or null for no limit; after each handler completes, start and
     * end are either both null or both set, because each setter fills the other end when that end
     * is empty and the two are only cleared together.
     */
    private String mSelectedTimeRangeStart;
    private String mSelectedTimeRangeEnd;

    /**
     * Built on first use and kept, so the drop-down and the initial caption set in onCreate share
     * the same entries; entry 0 is the "all time" preset.
     */
    private final List<KeyValueEntity> getTimeRange() {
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

    /**
     * Renders category, customer and collect time per row, and filters rows by key and date range
     * for startSearch.
     */
    private static final class InnerAdapter extends BaseAdapterEx3<DailyWorkDetailEntity>{

        public InnerAdapter(Context context, int adapterItemLayoutResourceId, List<DailyWorkDetailEntity> list) {
            super(context, adapterItemLayoutResourceId, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, DailyWorkDetailEntity object) {
            viewHolder.getTextView(R.id.tv_routine_name).setText(object.getCategoryName());
            viewHolder.getTextView(R.id.txvCustomerName).setText(object.getCustomerName());
            viewHolder.getTextView(R.id.tv_routine_time).setText(object.getCollectTime());
        }

        @Override
        protected List<DailyWorkDetailEntity> performFiltering(List<DailyWorkDetailEntity> list, CharSequence constraint, Object... tag) {
            // The tag is read as key, start date and end date, the same order startSearch passes
            // to filter.
            String key = (String) tag[0];
            String fromTime = (String) tag[1];
            String toTime = (String) tag[2];

            boolean hasKey = !TextUtils.isEmptyOrOnlyWhiteSpace(key);
            // The date condition applies only when both ends are non-blank; a single date on its
            // own is ignored here.
            boolean hasTime = !TextUtils.isEmptyOrOnlyWhiteSpace(fromTime) && !TextUtils.isEmptyOrOnlyWhiteSpace(toTime) ;

            Date fromTimeDate = null;
            Date toTimeDate = null;
            // On a parse failure the stack trace is printed and the dates stay null; they are only
            // read below when hasTime is true.
            try {
                fromTimeDate = DateTimeUtils.parse("yyyy-MM-dd", fromTime);
                toTimeDate = DateTimeUtils.parse("yyyy-MM-dd", toTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            List<DailyWorkDetailEntity> result = new ArrayList<DailyWorkDetailEntity>();
            for (DailyWorkDetailEntity item : list){

                // The key is matched case-sensitively against the category name joined directly to
                // the customer name, so a match can span the two names. For example, category "AB"
                // with customer "CD" matches the key "BC".
                if(!hasKey || ( TextUtils.valueOfNoNull(item.getCategoryName()) + TextUtils.valueOfNoNull(item.getCustomerName())).contains(key)) {
                    if(hasTime){
                        Date collectTime = item.getCollectTimeDate();
                        // Both bounds are inclusive, because before and after are strict: an item
                        // whose collect time equals fromTimeDate or toTimeDate is kept.
                        if(collectTime.before(fromTimeDate) || collectTime.after(toTimeDate)){
                            continue;
                        }
                    }
                    result.add(item);
                }
            }
            return result;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_dailywork_list);

        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_review_dailywork);

        // The records are loaded once here and the list is not reloaded anywhere else in this
        // class.
        mAdapter = new InnerAdapter(this, R.layout.review_dailywork_list_item,  new DailyWorkDetailEntity.DailyWorkDetailEntityDao(this).getDailyWorkList());
        mListView = (ListView) findViewById(R.id.lv_review_dailywork);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        ed_shopname_searched = (AutoCompleteTextView) findViewById(R.id.ed_shopname_searched);
        ed_shopname_searched.addTextChangedListener(this);

        tv_time_start = (Button) findViewById(R.id.tv_time_start);
        tv_time_start.setText(R.string.label_time_range_start);
        tv_time_start.setOnClickListener(this);

        tv_time_end = (Button) findViewById(R.id.tv_time_end);
        tv_time_end.setText(R.string.label_time_range_end);
        tv_time_end.setOnClickListener(this);

        tv_time_range = (Button) findViewById(R.id.tv_time_searched);
        // Starts on the "all time" caption, which matches both dates being null.
        tv_time_range.setText(getTimeRange().get(0).getValue());
        tv_time_range.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                return;
            case R.id.tv_time_searched://一日.两日,一周等时间檫选按钮

                // The chosen preset's caption replaces the button text, then both dates are
                // recomputed and the search re-runs.
                DropDownListPopupWindow.show(tv_time_range, getTimeRange(), new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public void onDropDownItemSelected(View anchor, KeyValueEntity clickedItem)
                    {
                        ((TextView) anchor).setText(clickedItem.getValue());
                        // A key of -1 ("all time") clears both dates; any other key is a number of
                        // days back from today.
                        int filterDays = Utils.obj2int(clickedItem.getKey(), -1);

                        if(filterDays != -1) {
                            // One Calendar is mutated in place, so the end date is taken before
                            // the calendar is moved back. For example, key "7" on day D gives end
                            // D and start D minus 7 days, while key "0" makes both ends today.
                            Calendar calendar = VSfaInnerClock.getCurrentCalendar();
                            setTimeRangeEnd(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
                            calendar.add(Calendar.DATE, filterDays * -1);
                            setTimeRangeStart(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
                        }
                        else {
                            // Clearing both ends restores the placeholder labels and removes the
                            // date condition from the filter.
                            setTimeRangeStart(null);
                            setTimeRangeEnd(null);
                        }

                        startSearch();
                    }
                });
                break;
            case R.id.tv_time_start:
                DateTimePickerDialog dialogStart = new DateTimePickerDialog(DailyWorkListActivity.this,
                        "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueNoChanged(String currentValue) {
                    }

                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // A hand-picked date no longer matches a preset, so the range caption
                        // switches to the custom label.
                        tv_time_range.setText("自定义时间");
                        setTimeRangeStart(newValue);
                        startSearch();
                    }
                });
                // The picker opens on the current start date, so repeated edits begin from the
                // last choice.
                dialogStart.setCurrentValue(mSelectedTimeRangeStart);
                dialogStart.setPickerType(DateTimePicker.PickerType.Date);
                dialogStart.show();
                break;
            case R.id.tv_time_end:
                DateTimePickerDialog dialogEnd = new DateTimePickerDialog(DailyWorkListActivity.this,
                        "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueNoChanged(String currentValue) {
                    }

                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        tv_time_range.setText("自定义时间");
                        setTimeRangeEnd(newValue);
                        startSearch();
                    }
                });
                // The end picker opens on the current end date, mirroring the start picker.
                dialogEnd.setCurrentValue(mSelectedTimeRangeEnd);
                dialogEnd.setPickerType(DateTimePicker.PickerType.Date);
                dialogEnd.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the list's own adapter, so the record matches the row the user
        // tapped.
        DailyWorkDetailEntity item = (DailyWorkDetailEntity)parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, DailyWorkDetailActivity.class);
        intent.putExtra("DailyWorkID", item.getDailyWorkID());
        // The detail title is the category name plus the customer in parentheses. For example,
        // category "A" with customer "B" gives "A(B)"; an empty customer gives "A" alone.
        String customer = TextUtils.isEmpty(item.getCustomerName())?"": "(" + item.getCustomerName() + ")";
        intent.putExtra("txvTitle", item.getCategoryName()+customer);
        startActivity(intent);
    }

    /**
     * Null restores the placeholder label. A non-null end with no start also copies the same day
     * into start, making a one-day range so the filter gets both ends.
     */
    private void setTimeRangeEnd(String dateTime){
        mSelectedTimeRangeEnd = dateTime;
        if(dateTime == null){
            tv_time_end.setText(R.string.label_time_range_end);
        }else{
            tv_time_end.setText(dateTime);
            if(mSelectedTimeRangeStart == null){
                mSelectedTimeRangeStart = dateTime;
                tv_time_start.setText(dateTime);
            }
        }
    }

    /**
     * Mirrors setTimeRangeEnd: a start set while end is null also becomes the end, which gives a
     * one-day range.
     */
    private void setTimeRangeStart(String dateTime){
        mSelectedTimeRangeStart = dateTime;
        if(dateTime == null){
            tv_time_start.setText(R.string.label_time_range_start);
        }else{
            tv_time_start.setText(dateTime);
            if(mSelectedTimeRangeEnd == null){
                mSelectedTimeRangeEnd = dateTime;
                tv_time_end.setText(dateTime);
            }
        }
    }

    private void startSearch() {

        // Order is checked only when both ends are set. A start later than the end shows a toast
        // and leaves the list as it was; a parse failure is logged and also skips filtering.
        if(mSelectedTimeRangeStart!=null && mSelectedTimeRangeEnd != null)
        {
            try {
                Calendar fromDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeStart);
                Calendar toDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", mSelectedTimeRangeEnd);
                if(toDate != null && fromDate!=null && toDate.before(fromDate)){
                    ToastEx.makeTextAndShowLong("“开始时间”不能晚于“结束时间”");
                    return;
                }
            } catch (ParseException e) {
                LogEx.e(getClass().getName(), e);
                return;
            }
        }

        // The key is trimmed before use, so whitespace alone counts as no key in performFiltering.
        mAdapter.filter(ed_shopname_searched.getText().toString().trim(), mSelectedTimeRangeStart, mSelectedTimeRangeEnd);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        startSearch();
    }
}
