/*
 * Lets the user edit a copy of the fee-audit list search options in a full-screen dialog and
 * returns that edited copy through OnEnsureSearchListener. The constructor clones the caller's
 * options, and onCreate calls initView, which fills every field from the clone and wires the
 * clicks. The quick-date radio buttons and the date pickers write the start and end text views.
 * The tree dialogs put a chosen node's name into a text view and its ID into that view's tag, and
 * the status grid keeps a single choice in mSelectedStatusKey. Save validates the dates, copies
 * the views back into the clone, notifies the listener if one is set and dismisses; cancel paths
 * and Reset write nothing to the clone.
 */
package net.fentalio.vsfa.v113v.fee.smry.audit01;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Calendar;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseFullScreenDialog;
import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeDialog4Channel;
import net.fentalio.vsfa.v003v.component.TreeDialog4Organization;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v113v.fee.FeeStatusSMRY;

/**
 * Until Save, the views hold the working values; the setters of mSearchOptions are called only in
 * onSaveClick, and because it is a clone, the caller's object is never modified here.
 */
public class FeeAudit01ListSearchDialog extends BaseFullScreenDialog {
    private RadioGroup rgDate;
    private FeeAudit01ListSearchOptions mSearchOptions;
    /**
     * Key of the status selected in the grid, or null when none is selected; it starts from the
     * options' status, is set by an item click, is cleared by Reset and is stored as the status on
     * Save.
     */
    private String mSelectedStatusKey;

    /**
     * Builds a new list on each call holding the nine keys "01" through "09" in grid order; the
     * values are empty because cell labels come from FeeStatusSMRY.getFeeStatusDisplayName, and
     * being protected, a subclass can override it to offer another set.
     */
    protected ArrayList<KeyValueEntity> getCouldSelectedStatusList() {
        ArrayList<KeyValueEntity> res = new ArrayList<KeyValueEntity>();
        res.add(new KeyValueEntity("01", ""));
        res.add(new KeyValueEntity("02", ""));
        res.add(new KeyValueEntity("03", ""));
        res.add(new KeyValueEntity("04", ""));
        res.add(new KeyValueEntity("05", ""));
        res.add(new KeyValueEntity("06", ""));
        res.add(new KeyValueEntity("07", ""));
        res.add(new KeyValueEntity("08", ""));
        res.add(new KeyValueEntity("09", ""));
        return res;
    }

    /**
     * Called on Save with the dialog's own clone after all fields have been written back, not with
     * the object passed to the constructor.
     */
    interface OnEnsureSearchListener
    {
        void onEnsureSearch(FeeAudit01ListSearchOptions searchOptions);
    }

    public FeeAudit01ListSearchDialog(BaseActivity context, FeeAudit01ListSearchOptions searchOptions) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Edits and Reset therefore never reach the caller's options; a field-for-field clone is
        // enough since every field of the options is a String or an int.
        mSearchOptions = searchOptions.clone();
    }

    public OnEnsureSearchListener getOnEnsureSearchListener() {
        return mOnEnsureSearchListener;
    }



    /**
     * Returns this for chaining after construction; if no listener is set before Save, the
     * validated options are simply dropped when the dialog dismisses.
     */
    public FeeAudit01ListSearchDialog setOnEnsureSearchListener(OnEnsureSearchListener onEnsureSearchListener) {
        mOnEnsureSearchListener = onEnsureSearchListener;
        return this;
    }

    private OnEnsureSearchListener mOnEnsureSearchListener;

    private void initView(){
        setContentView(R.layout.work_fee_audit_list_search_dialog);
        // The empty view works as a tap-to-close area; cancel() leaves mSearchOptions as it was
        // cloned.
        getView(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        initView_StartAndEndDate();
        getTextView(R.id.edtCustomerName).setText(mSearchOptions.getCustomerName());
        getTextView(R.id.edtPersonName).setText(mSearchOptions.getPersonName());

        // The organization and channel views keep the selected ID in the view tag and the display
        // name in the text; the tree dialogs read the tag as the current selection, and
        // onSaveClick reads back both the tag and the text.
        getTextView(R.id.txvOrgName).setTag(mSearchOptions.getOrgID());
        getTextView(R.id.txvOrgName).setText(mSearchOptions.getOrgName());
        getTextView(R.id.txvOrgName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrgClick();
            }
        });
        getTextView(R.id.txvInfo).setTag(mSearchOptions.getChannelID());
        getTextView(R.id.txvInfo).setText(mSearchOptions.getChannelName());
        getTextView(R.id.txvInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelClick();
            }
        });

        initView_Status();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClick();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    /**
     * 日期查询
     */
    private void initView_StartAndEndDate() {
        rgDate = (RadioGroup) getView(R.id.rgDate);
        // Each quick-range button sets the end to today and the start to 3, 7 or 30 days earlier
        // through selectDateTime; other IDs, including the -1 that clearCheck reports, fall
        // through the switch and change nothing.
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_quick_select_date1:
                        selectDateTime(-3);
                        break;
                    case R.id.btn_quick_select_date2:
                        selectDateTime(-7);
                        break;
                    case R.id.btn_quick_select_date3:
                        selectDateTime(-30);
                        break;
                }
            }
        });
        getTextView(R.id.btn_start_time).setText(mSearchOptions.getBeginTime());
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // A manual pick unchecks the quick-range button so that it no longer
                        // claims a range the dates may not match; the resulting -1 callback is
                        // ignored by the switch above.
                        FeeAudit01ListSearchDialog.this.rgDate.clearCheck();
                        getTextView(R.id.btn_start_time).setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String value) {

                    }
                });
                // Opens the picker on the date currently shown, which is empty after Reset.
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
        getTextView(R.id.btn_end_time).setText(mSearchOptions.getEndTime());
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // Same pattern as the start picker: clear the quick-range choice, then
                        // show the picked end date.
                        FeeAudit01ListSearchDialog.this.rgDate.clearCheck();
                        getTextView(R.id.btn_end_time).setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String value) {

                    }
                });
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
    }

    private void initView_Status( ) {
        // Seeded before the adapter is set so that the first convertView pass already checks the
        // saved status.
        mSelectedStatusKey = mSearchOptions.getStatus();

        final ArrayList<KeyValueEntity> statusList = getCouldSelectedStatusList();
        GridView gridView = (GridView) getView(R.id.gridView);
        gridView.setAdapter(new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.work_fee_audit_list_search_dialog_status, statusList){
            @Override
            public void convertView(ViewHolder holder, KeyValueEntity item) {
                holder.getCheckedTextView(R.id.txvName).setText(FeeStatusSMRY.getFeeStatusDisplayName(item.getKey()));
                // The null check means nothing is checked after Reset; since the nine keys are
                // distinct, at most one cell is checked.
                holder.getCheckedTextView(R.id.txvName).setChecked(mSelectedStatusKey != null && item.getKey().equalsIgnoreCase(mSelectedStatusKey));
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, KeyValueEntity item) {
                // Storing the new key and refreshing the adapter redraws every cell, so the
                // previous cell unchecks; tapping the selected cell again keeps it selected, and
                // only Reset returns to null.
                mSelectedStatusKey = item.getKey();
                ((BaseAdapterEx)parent.getAdapter()).refresh();

            }

        });
    }

    private TreeDialog4Channel mTreeDialog4Channel;
    private void onChannelClick()
    {
        // Created on the first click and reused on later clicks.
        if(mTreeDialog4Channel==null){
            mTreeDialog4Channel = new TreeDialog4Channel();
        }
        // String.valueOf on a null tag yields the text "null", so after Reset or with no channel
        // ID the tree dialog receives "null" as the current ID.
        mTreeDialog4Channel.show(mContext, String.valueOf(getTextView(R.id.txvInfo).getTag()), new TreeDialog.OnTreeNodeClickListener() {
            @Override
            public void onTreeNodeClick(TreeNode node) {
                getTextView(R.id.txvInfo).setTag(node.getID());
                getTextView(R.id.txvInfo).setText(node.getName());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls setContentView itself, so it must run here, after super.onCreate, before
        // any view lookup.
        initView();
    }

    private TreeDialog4Organization mTreeDialog4Organization;
    private void onOrgClick()
    {
        if(mTreeDialog4Organization==null){
            mTreeDialog4Organization = new TreeDialog4Organization();
        }
        // Same null-tag behavior as the channel tree: a cleared tag is passed as the text "null".
        mTreeDialog4Organization.show(mContext, String.valueOf(getTextView(R.id.txvOrgName).getTag()), new TreeDialog.OnTreeNodeClickListener() {
            @Override
            public void onTreeNodeClick(TreeNode node) {
                getTextView(R.id.txvOrgName).setTag(node.getID());
                getTextView(R.id.txvOrgName).setText(node.getName());
            }
        });
    }

    /**
     * Clears only the views and the selected status; the dialog stays open and mSearchOptions
     * keeps its old values until Save, where empty dates then fail validation.
     */
    private void onResetClick() {
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");

        getEditText(R.id.edtCustomerName).setText(null);
        getEditText(R.id.edtPersonName).setText(null);

        getTextView(R.id.txvOrgName).setText(null);
        getTextView(R.id.txvOrgName).setTag(null);
        getTextView(R.id.txvInfo).setText(null);
        getTextView(R.id.txvInfo).setTag(null);

        // Null means no status is chosen; Save then stores a null status.
        mSelectedStatusKey = null;

        ((BaseAdapterEx)((GridView) getView(R.id.gridView)).getAdapter()).refresh();
    }
    private void onSaveClick() {

        // On invalid dates a toast has already been shown, the dialog stays open and nothing is
        // written.
        if (!verifyDateIsValid()) {
            return;
        }

        // Values are read from the views rather than from earlier state, so whatever the pickers,
        // tree dialogs or Reset left on screen is what gets saved.
        mSearchOptions.setBeginTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText()));
        mSearchOptions.setEndTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText()));
        mSearchOptions.setCustomerName(TextUtils.valueOfNoNull(getTextView(R.id.edtCustomerName).getText()));
        mSearchOptions.setPersonName(TextUtils.valueOfNoNull(getTextView(R.id.edtPersonName).getText()));
        mSearchOptions.setOrgID(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getTag()));
        mSearchOptions.setOrgName(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getText()));
        mSearchOptions.setChannelID(TextUtils.valueOfNoNull(getTextView(R.id.txvInfo).getTag()));
        mSearchOptions.setChannelName(TextUtils.valueOfNoNull(getTextView(R.id.txvInfo).getText()));
        // Stored as-is and may be null after Reset, unlike the fields above that pass through
        // valueOfNoNull.
        mSearchOptions.setStatus(mSelectedStatusKey);
        // The listener receives this same clone instance, and dismiss runs whether or not a
        // listener is set.
        if(getOnEnsureSearchListener() != null) {
            getOnEnsureSearchListener().onEnsureSearch(mSearchOptions);
        }
        dismiss();
    }

    /**
     * The end text is formatted before add() because add mutates the calendar; with offset -7 and
     * the clock on day of year 100, the end shows day 100 and the start day 93, and add rolls
     * across year boundaries.
     */
    private void selectDateTime(int offsetDays) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }

    /**
     * Checks run in order (start not blank, end not blank, each parses as yyyy-MM-dd, end not
     * before start, end not after the clock's current calendar), and the first failure shows its
     * toast and returns false.
     */
    private boolean verifyDateIsValid() {
        String beginTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String endTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        if (TextUtils.isEmptyOrOnlyWhiteSpace(beginTime)) {
            ToastEx.show("请选择开始日期");
            return false;
        } else if (TextUtils.isEmptyOrOnlyWhiteSpace(endTime)) {
            ToastEx.show("请选择结束日期");
            return false;
        } else {
            // Any exception from parsing or comparing is shown in a toast with its message and
            // logged, and the check fails.
            try {
                Calendar calendarBegin = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", beginTime);
                if (calendarBegin == null) {
                    ToastEx.show("开始日期格式有误!");
                    return false;
                } else {
                    Calendar calendarEnd = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endTime);
                    if (calendarEnd == null) {
                        ToastEx.show("结束日期格式有误!");
                        return false;
                    } else {
                        // Equal start and end dates pass, since neither before nor after holds for
                        // them.
                        if (calendarEnd.before(calendarBegin)) {
                            ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                            return false;
                        } else if (calendarEnd.after(VSfaInnerClock.getCurrentCalendar())) {
                            ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                            return false;
                        }
                    }
                }
            } catch (Exception ex) {
                ToastEx.show("日期检查失败:" + ex.getMessage());
                LogEx.e(this.getClass().getName(), ex);
                return false;
            }
        }
        return true;
    }
}
