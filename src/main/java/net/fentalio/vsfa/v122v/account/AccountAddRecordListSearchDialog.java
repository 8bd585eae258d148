/*
 * A full-screen dialog that edits search filters for account-add records: a date range, a person
 * name and a status. The date range can be set through quick 3/7/30-day choices or through manual
 * date pickers, and any manual pick clears the quick choice. Views are populated from the options
 * clone in onCreate via initView, so rgDate and mStatusRadioGroup stay null until the dialog is
 * created. Edits live only in the views until Save. onSaveClick validates the dates, writes the
 * view values into the clone, passes it to the listener and dismisses. Cancel, the empty area and
 * an outside touch all cancel without writing anything.
 */
package net.fentalio.vsfa.v122v.account;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import java.util.Calendar;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseFullScreenDialog;
import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;

public class AccountAddRecordListSearchDialog extends BaseFullScreenDialog {

    /**
     * The quick date-range group; it is assigned in initView_StartAndEndDate.
     */
    private RadioGroup rgDate;
    /**
     * This listener is optional; when it is unset, Save just dismisses the dialog.
     */
    private AccountAddRecordListSearchDialog.OnEnsureSearchListener mOnEnsureSearchListener;

    public AccountAddRecordListSearchDialog.OnEnsureSearchListener getOnEnsureSearchListener() {
        return mOnEnsureSearchListener;
    }

    public AccountAddRecordListSearchDialog setOnEnsureSearchListener(AccountAddRecordListSearchDialog.OnEnsureSearchListener onEnsureSearchListener) {
        mOnEnsureSearchListener = onEnsureSearchListener;
        return this;
    }

    /**
     * The clone taken in the constructor; onSaveClick writes into this object and hands it to the
     * listener.
     */
    private AccountAddRecordListSearchOptions mSearchOptions;

    public AccountAddRecordListSearchDialog(BaseActivity context, AccountAddRecordListSearchOptions searchOptions) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // searchOptions must be non-null, since clone is called on it directly.
        mSearchOptions = searchOptions.clone();
    }


    public AccountAddRecordListSearchOptions getSearchOptions() {
        return mSearchOptions;
    }

    /**
     * The status group; onSaveClick reads the checked button's tag from it.
     */
    private RadioGroup mStatusRadioGroup;

    private void initView() {
        setContentView(R.layout.activity_account_add_list_search_dialog);

        // Clicking the empty area behaves like Cancel, so edits are discarded.
        getView(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        initView_StartAndEndDate();

        getTextView(R.id.edtPersonName).setText(getSearchOptions().getPersonName());

        // Stored codes "01" to "04" check btn1 to btn4. Any other value, after valueOfNoNull,
        // checks btn0.
        switch (TextUtils.valueOfNoNull(getSearchOptions().getStatus())) {
            case "01":
                getRadioButton(R.id.btn1).setChecked(true);
                break;
            case "02":
                getRadioButton(R.id.btn2).setChecked(true);
                break;
            case "03":
                getRadioButton(R.id.btn3).setChecked(true);
                break;
            case "04":
                getRadioButton(R.id.btn4).setChecked(true);
                break;
            default:
                getRadioButton(R.id.btn0).setChecked(true);//请选择
        }


        // The tags are the status codes that onSaveClick writes back. btn0 gets no tag here.
        getRadioButton(R.id.btn1).setTag("01");
        getRadioButton(R.id.btn2).setTag("02");
        getRadioButton(R.id.btn3).setTag("03");
        getRadioButton(R.id.btn4).setTag("04");

        // Labels come from AccountAddRecordStatusName keyed by each tag, so the text shown and the
        // code saved come from the same key.
        getRadioButton(R.id.btn1).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn1).getTag())));
        getRadioButton(R.id.btn2).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn2).getTag())));
        getRadioButton(R.id.btn3).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn3).getTag())));
        getRadioButton(R.id.btn4).setText(AccountAddRecordStatusName.getByKey(String.valueOf(getRadioButton(R.id.btn4).getTag())));
        mStatusRadioGroup = ((RadioGroup) getView(R.id.radioGroup));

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

    private void initView_StartAndEndDate() {

        // 以快速选择的方式选择日期
        rgDate = (RadioGroup) getView(R.id.rgDate);


        // clearCheck also fires this listener with -1, which falls to the empty default. That lets
        // manual picks and reset clear the quick choice without overwriting the dates.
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
                }
            }
        });
        getTextView(R.id.btn_start_time).setText(getSearchOptions().getBeginTime());
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual pick first clears the quick choice, then sets the text, then validates.
                // An invalid date only shows a toast and stays in the field, and Save checks it
                // again.
                final DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        rgDate.clearCheck(); //手动选择日期时清除快速选择
                        getTextView(R.id.btn_start_time).setText(newValue);
                        verifyDateIsValid();
                    }

                    @Override
                    public void onValueNoChanged(String oldValue) {

                    }
                });
                // The picker opens at the field's current text, so the last chosen date is the
                // starting point.
                dialog.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                dialog.setPickerType(DateTimePicker.PickerType.Date);
                dialog.show();
                dialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });

        getTextView(R.id.btn_end_time).setText(getSearchOptions().getEndTime());
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the start picker, applied to the end date field.
                final DateTimePickerDialog dialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        rgDate.clearCheck(); //手动选择日期时清除快速选择
                        getTextView(R.id.btn_end_time).setText(newValue);
                        verifyDateIsValid();
                    }

                    @Override
                    public void onValueNoChanged(String oldValue) {

                    }
                });
                dialog.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                dialog.setPickerType(DateTimePicker.PickerType.Date);
                dialog.show();
                dialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Reset empties both dates and the name. For status it selects btn1, not btn0, which initView
     * uses when no status is stored.
     */
    private void onResetClick() {
        rgDate.clearCheck(); //当重置时需要清空日期
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        getEditText(R.id.edtPersonName).setText(null);
        mStatusRadioGroup.clearCheck();
        mStatusRadioGroup.check(R.id.btn1);
    }

    private void onSaveClick() {

        // Invalid dates keep the dialog open and leave the options unchanged.
        if (!verifyDateIsValid()) return;

        getSearchOptions().setBeginTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText()));
        getSearchOptions().setEndTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText()));
        getSearchOptions().setPersonName(TextUtils.valueOfNoNull(getTextView(R.id.edtPersonName).getText()));

        // With no button checked, getCheckedRadioButtonId returns -1 and the status becomes null;
        // otherwise the checked button's tag is stored.
        getSearchOptions().setStatus(mStatusRadioGroup.getCheckedRadioButtonId() != -1 ? TextUtils.valueOfNoNull(getView(mStatusRadioGroup.getCheckedRadioButtonId()).getTag()) : null);

        if (getOnEnsureSearchListener() != null) {
            getOnEnsureSearchListener().onEnsureSearch(getSearchOptions());
        }
        // The dialog is dismissed whether or not a listener is set.
        dismiss();
    }

    /**
     * 根据快速选择的日期的相隔天数来修改时间框时间
     *
     * @param dateOffset 相对今天的天数偏移
     */
    private void selectDateTime(int dateOffset) {
        // For example, an offset of -7 sets the end to today and the start to seven days earlier.
        // Calendar.add carries across month and year boundaries.
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        calendar.add(Calendar.DAY_OF_YEAR,dateOffset);

        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }

    /**
     * Accepts an empty range or a complete, parsable range that ends on or after its start and not
     * after the current time. Each rejection shows a toast and returns false, so onSaveClick
     * aborts.
     */
    private boolean verifyDateIsValid() {

        String dateHtvStart = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String dateHtvEnd = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        // Both fields blank means no date filter, which is valid.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(dateHtvStart) && TextUtils.isEmptyOrOnlyWhiteSpace(dateHtvEnd)) return true;

        if (TextUtils.isEmptyOrOnlyWhiteSpace(dateHtvStart)) {
            ToastEx.show("请选择开始日期");
            return false;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(dateHtvEnd)) {
            ToastEx.show("请选择结束日期");
            return false;
        }
        try {
            Calendar calendarBegin = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", dateHtvStart);
            if (calendarBegin == null) {
                ToastEx.show("开始日期格式有误!");
                return false;
            }

            Calendar calendarEnd = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", dateHtvEnd);
            if (calendarEnd == null) {
                ToastEx.show("结束日期格式有误!");
                return false;
            }

            // before is strict, so equal start and end dates pass.
            if (calendarEnd.before(calendarBegin)) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                return false;
            }

            // The end date is compared against VSfaInnerClock's current calendar, not the device
            // clock.
            if (calendarEnd.after(VSfaInnerClock.getCurrentCalendar())) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                return false;
            }
        } catch (Exception ex) {
            ToastEx.show("日期检查失败:" + ex.getMessage());
            LogEx.e(this.getClass().getName(), ex);
            return false;
        }

        return true;
    }

    /**
     * Called once per successful Save with the edited options object.
     */
    public interface OnEnsureSearchListener {
        public void onEnsureSearch(AccountAddRecordListSearchOptions searchOptions);
    }
}
