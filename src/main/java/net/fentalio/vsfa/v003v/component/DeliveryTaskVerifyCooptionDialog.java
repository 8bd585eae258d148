/*
 * Builds and runs a side filter panel for a delivery task list, holding the filter state in
 * fields: employee id, a status code, start and end date strings, and a day-range code. The
 * constructor inflates the layout and wraps it in a Dialog. The status and day buttons change
 * those fields and swap the button highlights, while two date pickers edit the dates under an
 * order check. An employee popup fills in the id and name. Confirm passes every field to the
 * listener and then dismisses; reset restores the defaults, and setData loads an earlier selection
 * so the panel reopens as it was left.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.PersonEntity;

public class DeliveryTaskVerifyCooptionDialog implements View.OnClickListener, SelectEmployeesPopupWindow.OnSelectEmployeesCallBack {
    private OnDeliveryTaskVerifyCooptionListener mOnDeliveryTaskVerifyCooptionListener;
    private Dialog mDialog;
    private Activity context;
    private View view;
    private TextView tvName, tvStartTime, tvEndTime;
    private TextView txvStatusAll, txvStatusPsz, txvStatusPswc;//任务状态
    private TextView txvDateToday, txvDateThreeday, txvDateAnyday;//任务日期
    /**
     * Status code: "01" is set by the all-status button and is the default, "02" by the
     * in-delivery button, "03" by the delivery-done button.
     */
    private String CurrentDeliveryType = "01";//当前浮动块状态
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * Day-range code: 1 means today, 2 the three-day button, 3 any day (the default, with both
     * dates cleared).
     */
    private int CurrentDeliveryDay = 3;//当前日期
    /**
     * Code of the chosen employee, filled by getEmployees or setData; an empty string means no
     * employee is chosen.
     */
    private String id = "";
    private List<PersonEntity> mPersonNameLis;
    private SelectEmployeesPopupWindow mSelectEmployeesPopupWindow;
    private boolean isAdministrators;//管理员标识（true为管理员）

    public interface OnDeliveryTaskVerifyCooptionListener {
        /**
         * Receives the whole filter state on Confirm; personName is whatever the name label shows
         * at that moment.
         */
        void onSure(String id, String personName, String CurrentDeliveryType, String startDateTime, String endDateTime, int CurrentDeliveryDay);
    }


    public DeliveryTaskVerifyCooptionDialog(Activity context, boolean isAdministrators, List<PersonEntity> mPersonNameLis) {
        this.context = context;
        this.isAdministrators = isAdministrators;
        this.mPersonNameLis = mPersonNameLis;
        initView();
    }

    private void initView() {
        view = context.getLayoutInflater().inflate(R.layout.delivery_task_filter_list, null);
        tvName = (TextView) view.findViewById(R.id.txvPerson);
        if (!isAdministrators) {//不是管理员则显示当前人
            // A non-administrator always filters on their own name, and reset leaves that name in
            // place.
            tvName.setText(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        }
        tvName.setOnClickListener(this);
        // This must come after setOnClickListener, which makes a view clickable; calling it later
        // turns clicks off again for non-administrators.
        tvName.setClickable(isAdministrators);//管理员可点击
        view.findViewById(R.id.btnReset).setOnClickListener(this);//重置，
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);//确定
        txvStatusPsz = (TextView) view.findViewById(R.id.txvStatusPsz);//配送中
        txvStatusPsz.setOnClickListener(this);
        txvStatusPswc = (TextView) view.findViewById(R.id.txvStatusPswc);//配送完成
        txvStatusPswc.setOnClickListener(this);
        txvStatusAll = (TextView) view.findViewById(R.id.txvStatusAll);//全部
        txvStatusAll.setOnClickListener(this);//配送点击事件
        txvDateToday = (TextView) view.findViewById(R.id.txvDateToday);//时间今天
        txvDateToday.setOnClickListener(this);
        txvDateThreeday = (TextView) view.findViewById(R.id.txvDateThreeday);//三天
        txvDateThreeday.setOnClickListener(this);
        txvDateAnyday = (TextView) view.findViewById(R.id.txvDateAnyday);//全部
        txvDateAnyday.setOnClickListener(this);
        view.findViewById(R.id.txvExit).setOnClickListener(this);//退出
        //时间
        tvStartTime = (TextView) view.findViewById(R.id.txvStartDateTime);
        tvStartTime.setOnClickListener(this);//开始时间
        tvEndTime = (TextView) view.findViewById(R.id.txvEndDateTime);
        tvEndTime.setOnClickListener(this);//结束时间
        //初始化日期
        Calendar c = VSfaInnerClock.getCurrentCalendar();
        // Today's date is formatted before c.add, because add changes the same Calendar that is
        // then read for the start date.
        String TodayTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", c);
        c.add(Calendar.MONTH, -1);
        String startTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", c);
        // Only the labels get this one-month range; startDateTime and endDateTime stay empty until
        // a range button, a picker or setData sets them.
        tvStartTime.setText(startTime);
        tvEndTime.setText(TodayTime);
        //开放式框架
        mDialog = new Dialog(context, R.style.distribution_cooption_dialog_Style);
        // The panel is as wide as its content and fills the height.
        mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.delivery_pop_anim_style);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // The window is offset horizontally by the full display width, with y at 0, wrap-content
        // width and full height, so the panel sits at the side of the screen.
        // onWindowAttributesChanged then applies these attributes.
        params.x = context.getWindowManager().getDefaultDisplay().getWidth();
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(params);
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnDeliveryTaskVerifyCooptionListener(OnDeliveryTaskVerifyCooptionListener mOnDeliveryTaskVerifyCooptionListener) {
        this.mOnDeliveryTaskVerifyCooptionListener = mOnDeliveryTaskVerifyCooptionListener;
    }

    public void show() {
        // Shows an existing dialog only if it is hidden, so a second call while it is visible does
        // nothing; if no dialog exists yet, it is built first.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        } else if (null == mDialog) {
            initView();
            mDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReset://重置
                reset();
                break;
            case R.id.btnConfirm://确定
                if (mOnDeliveryTaskVerifyCooptionListener != null) {
                    // The dates passed here are the fields, not the label texts, so the one-month
                    // default shown at start is not sent unless it was picked.
                    mOnDeliveryTaskVerifyCooptionListener.onSure(id, tvName.getText().toString(), CurrentDeliveryType, startDateTime, endDateTime, CurrentDeliveryDay);
                }

                dismiss();
                break;
            case R.id.txvExit://退出
                dismiss();
                break;
            case R.id.txvStatusAll://全部
                // Each status button stores its code and moves the highlight drawable to itself,
                // turning the other two back to the default background.
                CurrentDeliveryType = "01";
                txvStatusAll.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvStatusPsz.setBackgroundResource(R.drawable.today_visit_states);
                txvStatusPswc.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case R.id.txvStatusPsz://配送中
                CurrentDeliveryType = "02";
                txvStatusPsz.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvStatusPswc.setBackgroundResource(R.drawable.today_visit_states);
                txvStatusAll.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case R.id.txvStatusPswc://配送完成
                CurrentDeliveryType = "03";
                txvStatusPswc.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvStatusPsz.setBackgroundResource(R.drawable.today_visit_states);
                txvStatusAll.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case R.id.txvDateAnyday://全部
                // Any-day clears both dates, in the fields and on the labels, so the listener gets
                // empty strings for an unbounded range.
                CurrentDeliveryDay = 3;
                txvDateAnyday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
                tvStartTime.setText("");
                tvEndTime.setText("");
                startDateTime = "";
                endDateTime = "";
                break;
            case R.id.txvDateThreeday://三天
                CurrentDeliveryDay = 2;
                // The three-day range starts three days before today and ends today; if today is
                // the 10th, the start becomes the 7th.
                selectDateTime(-3);
                txvDateThreeday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateAnyday.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case R.id.txvDateToday://今天
                CurrentDeliveryDay = 1;
                selectDateTime(0);
                txvDateToday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateAnyday.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case R.id.txvStartDateTime://开始时间
                // Opening either picker removes the highlight from all day-range buttons but
                // leaves CurrentDeliveryDay as it was.
                changeDefinedStatus();
                showStartDateTimeDialog();
                break;
            case R.id.txvEndDateTime://结束时间
                changeDefinedStatus();
                showEndDateTimeDialog();
                break;
            case R.id.txvPerson://业务名
                // A new popup is built on each tap, as wide as the panel; this class is its
                // callback, so getEmployees receives the pick.
                mSelectEmployeesPopupWindow = new SelectEmployeesPopupWindow(context, mPersonNameLis, this.view.getWidth());
                mSelectEmployeesPopupWindow.setSelectEmployeesCallBack(this);
                mSelectEmployeesPopupWindow.show();
                break;

        }
    }

    private void reset() {
        // Reset keeps the dialog open. It restores the same defaults the fields start with, except
        // that the date labels are cleared instead of showing the one-month range.
        if (isAdministrators) {//管理员重置姓名
            tvName.setText(null);
        }
        CurrentDeliveryType = "01";//配送状态
        startDateTime = "";//开始时间
        endDateTime = "";//结束时间
        id = "";//业务员ID
        txvStatusAll.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
        txvStatusPsz.setBackgroundResource(R.drawable.today_visit_states);
        txvStatusPswc.setBackgroundResource(R.drawable.today_visit_states);
        CurrentDeliveryDay = 3;//配送时间段
        txvDateAnyday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
        txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
        txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
        tvStartTime.setText("");//选择时间框
        tvEndTime.setText("");//选择时间框
    }


    //设置日期块颜色为默认
    private void changeDefinedStatus() {
        txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
        txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
        txvDateAnyday.setBackgroundResource(R.drawable.today_visit_states);
    }


    //获取当前选中的day
    private void selectDateTime(int day) {
        // End is always today; start is today moved by day days, taken before the move and after
        // it on the same Calendar. For example, 0 gives today to today.
        Calendar c = VSfaInnerClock.getCurrentCalendar();
        String DayEndTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", c);
        c.add(Calendar.DATE, day);
        String DayStartTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", c);
        tvStartTime.setText(DayStartTime);
        tvEndTime.setText(DayEndTime);
        startDateTime = DayStartTime;
        endDateTime = DayEndTime;
    }

    private boolean checkStartTime() {
        try {
            Calendar StartTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startDateTime);
            // An empty end date is treated as today, so a start later than today counts as
            // invalid.
            Calendar EndTime = DateTimeUtils.parseAsCalendar(
                    "yyyy-MM-dd", TextUtils.isEmpty(endDateTime) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : endDateTime);
            // Returns true when the range is invalid or a date fails to parse, after showing a
            // toast (invalid range) or logging (parse error). The caller then replaces the start
            // with today.
            if (EndTime != null && StartTime != null && EndTime.before(StartTime)) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            LogEx.e(this.getClass().getName(), e);
            return true;
        }
    }

    private boolean checkEndTime() {
        try {
            Calendar StartTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startDateTime);
            // Same test as checkStartTime, with an empty end read as today, but with the end-time
            // message. A true result makes the caller replace the end with today.
            Calendar EndTime = DateTimeUtils.parseAsCalendar(
                    "yyyy-MM-dd", TextUtils.isEmpty(endDateTime) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : endDateTime);

            if (EndTime != null && StartTime != null && EndTime.before(StartTime)) {
                ToastEx.makeTextAndShowLong(R.string.label_StartTimeAfterEndTime);
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            LogEx.e(this.getClass().getName(), e);
            return true;
        }
    }

    private void showStartDateTimeDialog() {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, "yyyy-MM-dd", new OnValueChangedListener<String>() {
            @Override
            public void onValueChanged(String oldValue, String value) {
                // The picked value is stored first so the check sees it. If the end is the 10th
                // and the 15th is picked, the check fails and start becomes today.
                startDateTime = value;
                if (checkStartTime()) {
                    startDateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar());
                }
                tvStartTime.setText(startDateTime);
            }

            @Override
            public void onValueNoChanged(String value) {

            }
        });


        // The picker opens on the current start, or on today when none is set.
        dateTimePickerDialog.setCurrentValue(TextUtils.isEmpty(startDateTime) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : startDateTime);
        dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
        dateTimePickerDialog.show();
        dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, context.getResources().getColor(R.color.text_color_light_red));
        dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, context.getResources().getColor(R.color.text_color_white));
    }

    private void showEndDateTimeDialog() {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(context, "yyyy-MM-dd", new OnValueChangedListener<String>() {
            @Override
            public void onValueChanged(String oldValue, String value) {
                // If the start is the 15th and the 10th is picked as end, the end is reset to
                // today.
                endDateTime = value;
                if (checkEndTime()) {
                    endDateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar());
                }
                tvEndTime.setText(endDateTime);
            }

            @Override
            public void onValueNoChanged(String value) {

            }
        });
        dateTimePickerDialog.setCurrentValue(TextUtils.isEmpty(endDateTime) ? DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", VSfaInnerClock.getCurrentCalendar()) : endDateTime);
        dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
        dateTimePickerDialog.show();
        dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, context.getResources().getColor(R.color.text_color_light_red));
        dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, context.getResources().getColor(R.color.text_color_white));
    }

    @Override
    public void getEmployees(String code, String name) {
        id = code;
        tvName.setText(name);

    }

    /*设置原来位置值*/
    public void setData(String id, String empName, String DeliveryType, String startDateTime, String endDateTime, int CurrentDeliveryDay) {
        this.id = id;//业务员ID
        // The name label changes only for administrators; a non-administrator keeps their own name
        // but still takes the given id.
        if (isAdministrators) {//管理员设置姓名
            tvName.setText(empName);
        }
        // An unknown status code is still stored below, but it leaves the status highlights as
        // they were.
        if ("01".equals(DeliveryType)) {
            txvStatusAll.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
            txvStatusPsz.setBackgroundResource(R.drawable.today_visit_states);
            txvStatusPswc.setBackgroundResource(R.drawable.today_visit_states);
        }
        if ("02".equals(DeliveryType)) {
            txvStatusPsz.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
            txvStatusPswc.setBackgroundResource(R.drawable.today_visit_states);
            txvStatusAll.setBackgroundResource(R.drawable.today_visit_states);
        }
        if ("03".equals(DeliveryType)) {
            txvStatusPswc.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
            txvStatusPsz.setBackgroundResource(R.drawable.today_visit_states);
            txvStatusAll.setBackgroundResource(R.drawable.today_visit_states);
        }
        this.CurrentDeliveryType = DeliveryType;
        // The dates are copied to both the fields and the labels, so what is shown matches what
        // Confirm sends.
        this.startDateTime = startDateTime;
        tvStartTime.setText(this.startDateTime);//设置显示开始时间
        this.endDateTime = endDateTime;
        tvEndTime.setText(endDateTime);       //设置结束时间
        this.CurrentDeliveryDay = CurrentDeliveryDay;
        // A day code other than 1, 2 or 3 is stored but changes no highlight.
        switch (CurrentDeliveryDay) {
            case 1:
                txvDateToday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateAnyday.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case 2:
                txvDateThreeday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateAnyday.setBackgroundResource(R.drawable.today_visit_states);
                break;
            case 3:
                txvDateAnyday.setBackgroundResource(R.drawable.bg_delivery_task_success_statu);
                txvDateToday.setBackgroundResource(R.drawable.today_visit_states);
                txvDateThreeday.setBackgroundResource(R.drawable.today_visit_states);
                break;
        }
    }
}
