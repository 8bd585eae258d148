/*
 * Edits the filter for a list screen: a date range (three quick presets or custom start and end
 * dates), a multi-select set of status keys, and one person. The filter arrives as JSON in the
 * intent extra, and initData copies it into working fields that initView then reads. The text
 * views double as storage: the date buttons hold the date strings and txvPerson holds the person's
 * name as text and account id as tag. Saving validates the dates, writes everything back into
 * mFilterData and returns it as JSON with RESULT_OK.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs;

import android.app.Activity;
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
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutStatus;

public class JMLXLSBSH_ListFilterActivity extends VSfaBaseActivity2 {
    /**
     * Parsed from the incoming JSON and changed only in save; reset and the pickers work on fields
     * and views instead.
     */
    private JMLXLSBSH_ListFilterOptions mFilterData;
    /**
     * Working copy of the chosen status keys, where "00" marks that all keys are selected; it is
     * copied into mFilterData.StatusKey only on save.
     */
    private final List<String> mSelectedStatusKeys = new ArrayList<>();

    private RadioGroup rgDate;
    /**
     * View id of the checked quick-date radio button, or -1 when none is checked; it is saved so
     * the same button can be checked again next time.
     */
    private int quickSelectDateRange;
    /**
     * True once a date was picked by hand; together with quickSelectDateRange it decides how dates
     * are restored and whether they are validated.
     */
    private boolean isCustomDateRange;

    @Override
    protected void initData() {
        mFilterData = JsonUtils.fromJson(getIntent().getStringExtra("EXTRA_KEY_STR_OBJ_JSON"), JMLXLSBSH_ListFilterOptions.class);
        mSelectedStatusKeys.clear();
        // Requires StatusKey to be a non-null list after parsing, since isEmpty is called on it
        // directly.
        if (!mFilterData.StatusKey.isEmpty()) {
            mSelectedStatusKeys.addAll(mFilterData.StatusKey);
        }
        isCustomDateRange = mFilterData.isCustomDateRange;
        quickSelectDateRange = mFilterData.quickSelectDateRange;
    }

    @Override
    protected void initView() {
        initView_TitleBar();
        initView_StartAndEndDate();
        initView_Status();
        getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(mFilterData.PersonAccountName));
        // The tag keeps the account id that save and the person dialog read back; the text keeps
        // only the display name.
        getTextView(R.id.txvPerson).setTag(mFilterData.PersonAccountId);
        getTextView(R.id.txvPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showSelectPersonDialog is passed as the callback and reads
                // mFilterData.PersonList, the same object handed to getPersonList.
                JMLXLSBSH_ListFilterOptions.getPersonList(mContext, mFilterData, new Runnable() {
                    @Override
                    public void run() {
                        showSelectPersonDialog();
                    }
                });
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

    private void initView_StartAndEndDate() {
        rgDate = (RadioGroup) getView(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset clears the custom flag, remembers its button id and fills both dates
                // relative to today; with today as day D, the second preset gives end D and start
                // D minus 7.
                switch (checkedId) {
                    case R.id.btn_quick_select_date1:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date1;
                        selectDateTime(-3);
                        break;
                    case R.id.btn_quick_select_date2:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date2;
                        selectDateTime(-7);
                        break;
                    case R.id.btn_quick_select_date3:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date3;
                        selectDateTime(-30);
                        break;
                    // clearCheck and check(-1) deliver -1 here, so clearing the group never
                    // changes the date state.
                    default:
                        break;
                }
            }
        });

        // These intent values are only a first fill; the block at the end of this method
        // overwrites them with the saved custom dates or with a preset.
        getTextView(R.id.btn_start_time).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra("StartDateTime")));
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog datePicker = new DateTimePickerDialog(mContext,
                        "yyyy-MM-dd",
                        new OnValueChangedListener<String>() {
                            @Override
                            public void onValueChanged(String oldValue, String newValue) {
                                // The group is cleared before the flag is set because clearing
                                // fires the listener; the default branch leaves the flag alone, so
                                // the order is harmless.
                                rgDate.clearCheck();
                                isCustomDateRange = true;
                                getTextView(R.id.btn_start_time).setText(newValue);
                                // The result is ignored here; the call only shows a toast right
                                // away, and save checks again.
                                checkSelectedDateIsInValid();
                            }

                            @Override
                            public void onValueNoChanged(String oldValue) {
                            }
                        });
                // Opens the picker on the date currently shown, which may be empty.
                datePicker.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                datePicker.setPickerType(DateTimePicker.PickerType.Date);
                datePicker.show();
                datePicker.setCancelBackground(R.drawable.btn_stroke_red, getResources().getColor(R.color.text_color_light_red));
                datePicker.setConfirmBackground(R.drawable.bg_vehicle_loading_print, getResources().getColor(R.color.text_color_white));

            }
        });

        getTextView(R.id.btn_end_time).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra("EndDateTime")));
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog datePicker = new DateTimePickerDialog(mContext,
                        "yyyy-MM-dd",
                        new OnValueChangedListener<String>() {
                            @Override
                            public void onValueChanged(String oldValue, String newValue) {
                                rgDate.clearCheck();
                                isCustomDateRange = true;
                                getTextView(R.id.btn_end_time).setText(newValue);
                                checkSelectedDateIsInValid();
                            }

                            @Override
                            public void onValueNoChanged(String oldValue) {
                            }
                        });
                datePicker.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                datePicker.setPickerType(DateTimePicker.PickerType.Date);
                datePicker.show();
                datePicker.setCancelBackground(R.drawable.btn_stroke_red, getResources().getColor(R.color.text_color_light_red));
                datePicker.setConfirmBackground(R.drawable.bg_vehicle_loading_print, getResources().getColor(R.color.text_color_white));
            }
        });

        // 初始化之前传递进来的值
        if (mFilterData.isCustomDateRange) {
            getTextView(R.id.btn_start_time).setText(mFilterData.StartDateTime);
            getTextView(R.id.btn_end_time).setText(mFilterData.EndDateTime);
        } else {
            rgDate.check(mFilterData.quickSelectDateRange);
        }
    }

    private void initView_Status() {
        final ArrayList<KeyValueEntity> statusList = new ArrayList<>();
        // Five fixed status keys; the values are empty because names come from
        // MS214_SalePutStatus, and "00" acts as the select-all entry.
        statusList.add(new KeyValueEntity("00",""));
        statusList.add(new KeyValueEntity("01", ""));
        statusList.add(new KeyValueEntity("02",""));
        statusList.add(new KeyValueEntity("03", ""));
        statusList.add(new KeyValueEntity("04",""));

        final GridView gridView = (GridView) getView(R.id.gridView);
        gridView.setAdapter(new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.jml_xlsbsh_list_filter_status, statusList) {
            @Override
            public void convertView(ViewHolder vh, KeyValueEntity data) {
                vh.getTextView(R.id.txvName).setText(MS214_SalePutStatus.getStatusDisplayName(data.getKey()));
                if (mSelectedStatusKeys.contains(data.getKey())) {
                    // The background level switches the drawable's look: 1 for selected and 6 for
                    // unselected, paired with a matching text color.
                    vh.getTextView(R.id.txvName).getBackground().setLevel(1);
                    vh.getTextView(R.id.txvName).setTextColor(getResources().getColor(R.color.label_had_visited));
                } else {
                    vh.getTextView(R.id.txvName).getBackground().setLevel(6);
                    vh.getTextView(R.id.txvName).setTextColor(getResources().getColor(R.color.primary_text));
                }
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id, KeyValueEntity data) {
                // Tapping "00" toggles everything: if it is selected, all keys are cleared;
                // otherwise every key, "00" included, is added, with duplicates skipped.
                if("00".equals(data.getKey())){
                    if(mSelectedStatusKeys.contains("00")){
                        mSelectedStatusKeys.clear();
                    }
                    else{
                        for(KeyValueEntity vo : statusList){
                            if (!mSelectedStatusKeys.contains(vo.getKey())) mSelectedStatusKeys.add(vo.getKey());
                        }
                    }
                }
                else {
                    // Any other key drops the all marker first, then toggles itself; selecting the
                    // other four one by one does not add "00" back.
                    mSelectedStatusKeys.remove("00");
                    if (mSelectedStatusKeys.contains(data.getKey())) {
                        mSelectedStatusKeys.remove(data.getKey());
                    } else {
                        mSelectedStatusKeys.add(data.getKey());
                    }
                }
                ((BaseAdapterEx) parent.getAdapter()).refresh();
            }
        });
    }

    private void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller gets no filter back and its own copy
                // stays as it was.
                onBackPressed();
            }
        });
        ((TextViewEx) findViewById(R.id.txvTitle)).setText(R.string.label_text_Filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsbsh_list_filter);
    }

    /**
     * Clears only the screen and working fields; mFilterData keeps its old values until save
     * copies over them.
     */
    private void resetAll() {
        resetStartAndEndDate();
        resetStatus();
        getTextView(R.id.txvPerson).setText("");
        getTextView(R.id.txvPerson).setTag(null);
    }

    private void resetStartAndEndDate() {
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        rgDate.check(-1);
        // -1 with the custom flag false means no date filter, which checkSelectedDateIsInValid
        // accepts even with blank dates.
        quickSelectDateRange = -1;
        isCustomDateRange = false;
    }

    private void resetStatus() {
        mSelectedStatusKeys.clear();
        GridView gridView = (GridView) getView(R.id.gridView);
        ((BaseAdapterEx) gridView.getAdapter()).refresh();
    }

    private void save() {
        // The check returns true when the dates are invalid, so save stops and the screen stays
        // open after the toast.
        if (checkSelectedDateIsInValid()) return;

        // 保存日期。
        mFilterData.isCustomDateRange = isCustomDateRange;
        mFilterData.quickSelectDateRange = quickSelectDateRange;
        // The date strings are taken from the buttons, where the presets and pickers have written
        // them.
        mFilterData.StartDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        mFilterData.EndDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        mFilterData.StatusKey.clear();
        mFilterData.StatusKey.addAll(mSelectedStatusKeys);
        mFilterData.PersonAccountName = TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getText());
        mFilterData.PersonAccountId = TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag());
        Intent intent = new Intent();
        // Uses the same extra key as the input, so the caller can parse the result the way it
        // built the request.
        intent.putExtra("EXTRA_KEY_STR_OBJ_JSON", JsonUtils.toJson(mFilterData));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //region 检查时间是否合法
    private boolean checkSelectedDateIsInValid() {
        // With no preset and no custom date, there is no range to check and blank dates are valid.
        if (!isCustomDateRange && quickSelectDateRange == -1) {
            return false;
        }

        String startTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String endTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());

        // Once any range is chosen, both ends are required.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(startTime) || TextUtils.isEmptyOrOnlyWhiteSpace(endTime)) {
            ToastEx.makeTextAndShowLong(R.string.label_StartTimeOrEndTimeIsEmpty);
            return true;
        }

        try {
            Calendar startDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startTime);
            // A date that cannot be parsed counts as invalid, but no toast is shown for it.
            if (startDate == null) return true;
            Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endTime);
            if (endDate == null) return true;

            if (endDate.before(startDate)) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                return true;
            }
            // The parsed end date is midnight of that day, while the clock includes the current
            // time, so today passes and tomorrow fails; a preset's end of today therefore always
            // passes.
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
    //endregion

    private void selectDateTime(int beforeDateNum) {
        // The end date is formatted before the calendar is shifted, because add changes the same
        // instance; swapping the two steps would set both dates to the start day.
        Calendar cal = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal));
        cal.add(Calendar.DAY_OF_YEAR, beforeDateNum);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal));
    }

    private void showSelectPersonDialog() {
        // A null or empty person list shows a toast and opens no dialog.
        if (mFilterData.PersonList == null || mFilterData.PersonList.isEmpty()) {
            ToastEx.showLong("可选择的人员列表为空!");
            return;
        }
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择", mFilterData.PersonList
                , new KeyValueEntity(TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag()), ""), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity data) {
                        return data.getValue();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity data1, KeyValueEntity data2) {
                        // Keys go through valueOfNoNull first, so a null key on either side can
                        // still be compared.
                        return TextUtils.valueOfNoNull(data1.getKey()).equals(TextUtils.valueOfNoNull(data2.getKey()));
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                        // A null selection clears both name and id, which removes the person
                        // filter.
                        if (selectedItem == null) {
                            getTextView(R.id.txvPerson).setText(null);
                            getTextView(R.id.txvPerson).setTag(null);
                        } else {
                            getTextView(R.id.txvPerson).setText(selectedItem.getValue());
                            getTextView(R.id.txvPerson).setTag(selectedItem.getKey());
                        }
                    }
                });
    }
}
