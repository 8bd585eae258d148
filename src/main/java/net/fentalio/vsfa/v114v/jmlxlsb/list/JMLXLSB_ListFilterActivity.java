package net.fentalio.vsfa.v114v.jmlxlsb.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutStatus;

/**
 * The filter of the sales report list: a date range (quick ranges or picked dates) and states.
 * It takes the options as ContentValues in "EXTRA_KEY_STR_OBJ_JSON" and gives them back the same
 * way.
 */
public class JMLXLSB_ListFilterActivity extends VSfaBaseActivity2 {
    private JMLXLSB_ListFilterOptions mFilterOptions;
    private final List<String> mSelectedStatusKeys = new ArrayList<>();
    private RadioGroup rgDate;

    protected JMLXLSB_ListFilterOptions getFilterOptions() {
        if (mFilterOptions == null) {
            mFilterOptions = new JMLXLSB_ListFilterOptions();
        }
        return mFilterOptions;
    }

    /**
     * The states offered; the keys joined by "','" count as one choice.
     */
    protected ArrayList<KeyValueEntity> getCouldSelectedStatusList() {
        ArrayList<KeyValueEntity> res = new ArrayList<>();
        res.add(new KeyValueEntity("01", MS214_SalePutStatus.getStatusDisplayName("01")));
        res.add(new KeyValueEntity("02", MS214_SalePutStatus.getStatusDisplayName("02")));
        res.add(new KeyValueEntity("03", MS214_SalePutStatus.getStatusDisplayName("03")));
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_list_filter);
    }

    @Override
    protected void initData() {
        ContentValues values = getIntent().getParcelableExtra("EXTRA_KEY_STR_OBJ_JSON");
        if (values != null) {
            getFilterOptions().setValues(new ContentValues(values));
        }
        mSelectedStatusKeys.clear();
        mSelectedStatusKeys.addAll(getFilterOptions().getStateKeys());
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_text_Filter);

        rgDate = (RadioGroup) getView(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_quick_select_date1:
                        selectDateTime(-3);
                        break;
                    case R.id.btn_quick_select_date2:
                        selectDateTime(-7);
                        break;
                    case R.id.btn_quick_select_date3:
                        selectDateTime(-30);
                        break;
                    default:
                        break;
                }
            }
        });
        getTextView(R.id.btn_start_time).setText(getFilterOptions().getStartDateTime());
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(R.id.btn_start_time);
            }
        });
        getTextView(R.id.btn_end_time).setText(getFilterOptions().getEndDateTime());
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(R.id.btn_end_time);
            }
        });

        final ArrayList<KeyValueEntity> statusList = getCouldSelectedStatusList();
        GridView gridView = (GridView) getView(R.id.gridView);
        gridView.setVisibility(statusList.isEmpty() ? View.GONE : View.VISIBLE);
        gridView.setAdapter(new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.jml_xlsbsh_list_filter_status, statusList) {
            @Override
            public void convertView(ViewHolder vh, KeyValueEntity data) {
                vh.getTextView(R.id.txvName).setText(data.getValue());
                vh.getTextView(R.id.txvName).setSelected(mSelectedStatusKeys.contains(data.getKey()));
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id, KeyValueEntity data) {
                if (mSelectedStatusKeys.contains(data.getKey())) {
                    mSelectedStatusKeys.remove(data.getKey());
                } else {
                    mSelectedStatusKeys.add(data.getKey());
                }
                ((BaseAdapterEx) parent.getAdapter()).refresh();
            }
        });

        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAll();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showDatePicker(final int textViewId) {
        DateTimePickerDialog datePicker = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
            @Override
            public void onValueChanged(String oldValue, String newValue) {
                rgDate.clearCheck();
                getTextView(textViewId).setText(newValue);
            }

            @Override
            public void onValueNoChanged(String oldValue) {
            }
        });
        datePicker.setCurrentValue(getTextView(textViewId).getText().toString());
        datePicker.setPickerType(DateTimePicker.PickerType.Date);
        datePicker.show();
    }

    private void selectDateTime(int beforeDateNum) {
        Calendar cal = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal));
        cal.add(Calendar.DAY_OF_YEAR, beforeDateNum);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal));
    }

    protected void resetAll() {
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        mSelectedStatusKeys.clear();
        ((BaseAdapterEx) ((GridView) getView(R.id.gridView)).getAdapter()).refresh();
    }

    /**
     * Copies the screen into the options; subclasses add their own fields.
     */
    protected void onSaveData() {
        getFilterOptions().setStartDateTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText()));
        getFilterOptions().setEndDateTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText()));
        // With no state offered, the list's own state keys stay.
        if (!getCouldSelectedStatusList().isEmpty()) {
            getFilterOptions().setStateKeys(new ArrayList<>(mSelectedStatusKeys));
        }
    }

    private void save() {
        String startDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String endDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        if (checkSelectedDateIsInValid(startDateTime, endDateTime)) return;
        onSaveData();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", getFilterOptions().getValues());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * @return true (with a toast) when a date is missing, the end is before the start or after
     * today
     */
    protected boolean checkSelectedDateIsInValid(String startDateTime, String endDateTime) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(startDateTime) || TextUtils.isEmptyOrOnlyWhiteSpace(endDateTime)) {
            ToastEx.makeTextAndShowLong(R.string.label_StartTimeOrEndTimeIsEmpty);
            return true;
        }
        try {
            Calendar startDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startDateTime);
            Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endDateTime);
            if (endDate.before(startDate)) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                return true;
            }
            if (endDate.after(VSfaInnerClock.getCurrentCalendar())) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                return true;
            }
        } catch (Exception e) {
            LogEx.e(this.getClass().getName(), e);
            return true;
        }
        return false;
    }
}
