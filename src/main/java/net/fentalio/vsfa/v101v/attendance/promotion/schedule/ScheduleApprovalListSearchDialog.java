/*
 * Full-screen filter dialog for the schedule approval list. It edits a private copy of the
 * caller's search options through date fields, a person name box, an organization picker and a
 * single-choice status grid. onCreate builds the views from that copy. Quick-range radio buttons
 * and date pickers write dates straight into the text views, the status choice lives in
 * mSelectedStatusKey, and the org ID lives in the org view's tag. Save validates the dates, copies
 * every field back into the options, hands them to the optional listener and dismisses. Cancel,
 * back or a touch outside close the dialog without calling the listener.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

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
import net.fentalio.vsfa.v003v.component.TreeDialog4Organization;
import net.fentalio.vsfa.v003v.component.TreeNode;

public class ScheduleApprovalListSearchDialog extends BaseFullScreenDialog {
    /**
     * Working copy made in the constructor and written only in onSaveClick, so the caller's own
     * instance never sees edits, even from a cancelled dialog.
     */
    private ScheduleApprovalSearchOptions mSearchOptions;
    /**
     * Created lazily on the first organization click and reused after that.
     */
    private TreeDialog4Organization mTreeDialog4Organization;
    /**
     * Key of the checked status cell. It is seeded from the options, replaced on each grid click,
     * set to null by reset, and saved as the status unchanged.
     */
    private String mSelectedStatusKey;

    /**
     * Only the keys matter here: each cell's label comes from ScheduleApprovalStatus for its key,
     * and the value is left empty. The first key equals the default status set by
     * ScheduleApprovalSearchOptions, so fresh options open with the first cell checked. Because
     * the method is protected, a subclass can offer a different list.
     */
    protected ArrayList<KeyValueEntity> getCouldSelectedStatusList(){
        ArrayList<KeyValueEntity> couldSelectedStatusList = new ArrayList<>();
        couldSelectedStatusList.add(new KeyValueEntity("0,3",""));
        couldSelectedStatusList.add(new KeyValueEntity("1",""));
        couldSelectedStatusList.add(new KeyValueEntity("2",""));
        return couldSelectedStatusList;
    }

    /**
     * Optional; when it is null, save just validates and closes.
     */
    private OnEnsureSearchListener mOnEnsureSearchListener;
    public OnEnsureSearchListener getOnEnsureSearchListener() {
        return mOnEnsureSearchListener;
    }
    public ScheduleApprovalListSearchDialog setOnEnsureSearchListener(OnEnsureSearchListener onEnsureSearchListener) {
        mOnEnsureSearchListener = onEnsureSearchListener;
        return this;
    }

    public ScheduleApprovalListSearchDialog(BaseActivity activity,ScheduleApprovalSearchOptions searchOptions) {
        super(activity);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Cloned so the dialog edits its own copy. The fields are Strings and ints, so a shallow
        // copy keeps the two instances apart.
        mSearchOptions = searchOptions.clone();
    }

    private void initView() {
        setContentView(R.layout.schedule_approval_list_search_dialog);
        // Taps on the layout's view with the android empty id close the dialog the same way as the
        // cancel button.
        getView(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        initView_StartAndEndDate();
        getTextView(R.id.edtPersonName).setText(mSearchOptions.getPersonName());

        // The tag carries the org ID and the text carries its name. The tree picker and reset
        // change both together, and save reads the ID back from the tag.
        getTextView(R.id.txvOrgName).setTag(mSearchOptions.getOrgID());
        getTextView(R.id.txvOrgName).setText(mSearchOptions.getOrgName());
        getTextView(R.id.txvOrgName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrgClick();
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


    private RadioGroup rgDate;
    private void initView_StartAndEndDate(){
        rgDate = (RadioGroup)getView(R.id.rgDate);
        // Each quick-range button overwrites both date fields. A clearCheck from a picker or from
        // reset calls this listener with -1, which falls to default, so the dates just entered are
        // kept.
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_quick_select_date1:
                        // Example: if today is day 100 of the year, end shows day 100 and start
                        // shows day 97.
                        selectDateTime(-3);
                        break;
                    case R.id.btn_quick_select_date2:
                        selectDateTime(-7);
                        break;
                    case R.id.btn_quick_select_date3:
                        selectDateTime(-30);
                        break;
                    default:break;
                }
            }
        });
        getTextView(R.id.btn_start_time).setText(mSearchOptions.getBeginTime());
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DateTimePickerDialog picker = new DateTimePickerDialog(mContext, "yyyy-MM-dd"
                        , new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // A manually chosen date no longer matches any quick range, so the radio
                        // selection is dropped without touching the dates.
                        rgDate.clearCheck();
                        getTextView(R.id.btn_start_time).setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String newValue) {

                    }
                });
                // The picker opens on the date currently shown, which is empty after reset.
                picker.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                picker.setPickerType(DateTimePicker.PickerType.Date);
                picker.show();
                picker.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                picker.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
        getTextView(R.id.btn_end_time).setText(mSearchOptions.getEndTime());
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DateTimePickerDialog picker = new DateTimePickerDialog(mContext, "yyyy-MM-dd"
                        , new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        rgDate.clearCheck();
                        getTextView(R.id.btn_end_time).setText(newValue);
                    }

                    @Override
                    public void onValueNoChanged(String newValue) {

                    }
                });
                // Same setup as the start picker, bound to the end field instead.
                picker.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                picker.setPickerType(DateTimePicker.PickerType.Date);
                picker.show();
                picker.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                picker.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
    }

    private void initView_Status(){
        mSelectedStatusKey = mSearchOptions.getStatus();
        ArrayList<KeyValueEntity> couldSelectedStatusList = getCouldSelectedStatusList();
        GridView gridView = (GridView)getView(R.id.gridView);
        // The adapter redraws every cell against mSelectedStatusKey, so refreshing it is how a new
        // choice becomes visible.
        gridView.setAdapter(new BaseAdapterEx3<KeyValueEntity>(mContext,
                R.layout.schedule_approval_list_search_dialog_status,
                couldSelectedStatusList) {

            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, KeyValueEntity itemData) {
                viewHolder.getCheckedTextView(R.id.txvName).setText(ScheduleApprovalStatus.getStatusDisplayName(itemData.getKey()));
                // A null key, as after reset, leaves every cell unchecked. Matching
                // ignores case but not order, so "3,0" would not match "0,3".
                if(mSelectedStatusKey != null) {
                    viewHolder.getCheckedTextView(R.id.txvName).setChecked(itemData.getKey().equalsIgnoreCase(mSelectedStatusKey));
                } else {
                    viewHolder.getCheckedTextView(R.id.txvName).setChecked(false);
                }
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, KeyValueEntity itemData) {
                // Single choice: tapping stores only this key and redraws, which unchecks the
                // others. Tapping the already checked cell keeps it selected; only reset clears
                // the choice.
                mSelectedStatusKey = itemData.getKey();
                ((BaseAdapterEx)parent.getAdapter()).refresh();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All click handlers below read views that exist only after this call.
        initView();
    }

    private void onOrgClick(){
        if(mTreeDialog4Organization==null){
            mTreeDialog4Organization  = new TreeDialog4Organization();
        }
        // Passes the stored ID as text to the tree dialog. A node click writes the node's ID into
        // the tag and its name into the text.
        mTreeDialog4Organization.show(mContext
                , String.valueOf(getTextView(R.id.txvOrgName).getTag())
                , new TreeDialog.OnTreeNodeClickListener() {
                    @Override
                    public void onTreeNodeClick(TreeNode treeNode) {
                        getTextView(R.id.txvOrgName).setTag(treeNode.getID());
                        getTextView(R.id.txvOrgName).setText(treeNode.getName());
                    }
                });
    }

    /**
     * Clears every field, including both dates. A save right after reset therefore stops at the
     * missing start date in verifyDateIsValid until dates are picked again. Nothing reaches the
     * options until save.
     */
    private void onResetClick(){
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        getEditText(R.id.edtPersonName).setText(null);
        getTextView(R.id.txvOrgName).setText(null);
        getTextView(R.id.txvOrgName).setTag(null);
        // With a null key every cell draws unchecked, and a later save stores a null status.
        mSelectedStatusKey = null;
        ((BaseAdapterEx)((GridView)getView(R.id.gridView)).getAdapter()).refresh();
    }

    private void onSaveClick(){
        // On failure the dialog stays open and the options are left untouched; the check has
        // already shown its toast.
        if(!verifyDateIsValid()) {
            return;
        }
        mSearchOptions.setBeginTime(net.fentalio.framework.utils.TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText()));
        mSearchOptions.setEndTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText()));
        mSearchOptions.setPersonName(TextUtils.valueOfNoNull(getTextView(R.id.edtPersonName).getText()));
        // The org ID comes from the view's tag, not from its text.
        mSearchOptions.setOrgID(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getTag()));
        mSearchOptions.setOrgName(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getText()));
        mSearchOptions.setStatus(mSelectedStatusKey);
        // The listener receives the dialog's copy. The dialog is closed with dismiss rather than
        // cancel, with or without a listener.
        if(getOnEnsureSearchListener()!=null){
            getOnEnsureSearchListener().onEnsureSearch(mSearchOptions);
        }
        dismiss();
    }

    /**
     * Sets end to today and start to today plus the offset. End is formatted first because add
     * changes the same Calendar in place; swapping the steps would put the start date into both
     * fields. Example: an offset of -30 on day 100 gives end day 100 and start day 70.
     */
    private void selectDateTime(int beginDateTimeOffsetDays) {
        Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", currentCalendar));
        currentCalendar.add(Calendar.DAY_OF_YEAR, beginDateTimeOffsetDays);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", currentCalendar));
    }

    /**
     * 验证查询日期是否合法
     *
     * @return 如果合法则返回true
     */
    private boolean verifyDateIsValid() {
        // Checks run in order and stop at the first failure, each with its own toast: blank start,
        // blank end, unparsable start, unparsable end, end before start, and end after the current
        // clock. Equal start and end dates pass, since before() is false for equal values.
        final String startTimeText = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        final String endTimeText = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        if(TextUtils.isEmptyOrOnlyWhiteSpace(startTimeText)){
            ToastEx.show("请选择开始日期");
            return false;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(endTimeText)){
            ToastEx.show("请选择结束日期");
            return false;
        }
        // Any exception from parsing or comparing is shown with its message, logged, and treated
        // as an invalid date.
        try {
            final Calendar beginDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startTimeText);
            if (beginDate == null) {
                ToastEx.show("开始日期格式有误!");
                return false;
            }else {
                final Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endTimeText);
                if (endDate == null) {
                    ToastEx.show("结束日期格式有误!");
                    return false;
                }else {
                    if(endDate.before(beginDate)){
                        ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                        return false;
                    }
                    // Compared with the app's inner clock, the same source the quick ranges use.
                    if(endDate.after(VSfaInnerClock.getCurrentCalendar())){
                        ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                        return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            ToastEx.show("日期检查失败:" + e.getMessage());
            LogEx.e(getClass().getName(), e);
            return false;
        }
    }

    /**
     * Package-private, so only code in this package can implement it; it is called once per
     * successful save.
     */
    interface OnEnsureSearchListener {
        void onEnsureSearch(ScheduleApprovalSearchOptions searchOptions);
    }
}
