/*
 * Lets the user edit a vehicle-order filter that arrives as JSON in the launching intent, and
 * returns the edited filter as JSON in the activity result. onCreate deserializes the filter and
 * then builds four groups of controls from it. These are a date range (chosen through three quick
 * radio options or two date pickers), multi-select order-source chips, multi-select order-status
 * buttons, and customer and person fields. Selection state lives in the activity's fields and in
 * view tags until save() checks the dates, writes everything back into the same filter object and
 * finishes. Throughout, a drawable level of 1 marks a chip as selected and level 6 marks it as
 * unselected.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.TextViewEx;

public class VehicleOrderFilterActivity extends VSfaBaseActivity {

    private boolean isCustomDateRange;//是否为自定义起始时间
    /**
     * Holds the resource id of the checked quick-range radio button, not a day count;
     * initView_StartAndEndDate passes it straight back to rgDate.check when restoring. It keeps
     * its last value when a custom date is picked, because the pickers only flip
     * isCustomDateRange.
     */
    private int quickSelectDateRange;//快捷选择日期范围
    private RadioGroup rgDate;
    /**
     * 存放已选择的订单状态
     */
    private final Map<String,String> mSelectedOrderStatusMaps = new HashMap<>();
    /**
     * 存放选择的订单来源
     */
    private final List<String> mSelectedOrderSourceKeyList = new ArrayList<>();

    /**
     * Filled once in initView_OrderSource with the five source chips; each chip is identified by
     * its view tag when refreshOrderSourceView repaints it.
     */
    private final List<TextView> mOrderSourceViewList= new ArrayList<>();
    /**
     * Deserialized in initData; save overwrites its fields in place and serializes this same
     * object back, so fields this screen never assigns keep the values they arrived with.
     */
    private VehicleOrderFilter mFilterData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.vehicle_order_filter_activity);
        // initData must run first because every initView_ step reads mFilterData.
        initData();
        initView();
    }

    private void initData() {
        // The same extra key is used by save for the result, so caller and screen exchange one
        // serialized VehicleOrderFilter.
        String json = getIntent().getStringExtra("EXTRA_KEY_STR_OBJ_JSON");
        mFilterData = JsonUtils.fromJson(json, VehicleOrderFilter.class);

        // Working copies of the date-mode state; the radio listener and the date pickers change
        // these, and save copies them back.
        isCustomDateRange = mFilterData.isCustomDateRange;
        quickSelectDateRange = mFilterData.quickSelectDateRange;
    }

    private void initView() {
        // Order matters here: the order-status buttons are looked up inside initView_OrderStatus,
        // so resetAll and the status helpers can only work after it has run.
        initView_TitleBar();
        initView_StartAndEndDate();
        initView_OrderSource();
        initView_OrderStatus();

        getEditText(R.id.edtCustomerName).setText(TextUtils.valueOfNoNull(mFilterData.CustomerName));
        getTextView(R.id.txvPerson).setText(TextUtils.valueOfNoNull(mFilterData.PersonAccountName));
        // The tag carries the selected person's account id while the text carries the name; save
        // reads both back, and showSelectPersonDialog uses the tag to preselect.
        getTextView(R.id.txvPerson).setTag(mFilterData.PersonAccountId);

        getTextView(R.id.txvPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PersonList is static on VehicleOrderFilter, so a loaded list is shared across
                // openings of this screen; this handler fetches it only while it is null and opens
                // the dialog from the fetch's callback.
                if(VehicleOrderFilter.PersonList==null){
                    VehicleOrderFilter.getPersonListOnline(mContext, mFilterData, new Runnable() {
                        @Override
                        public void run() {
                            showSelectPersonDialog();
                        }
                    });
                }else {
                    showSelectPersonDialog();
                }
            }
        });

        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAll();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void initView_OrderSource() {
        // Includes the "All" chip; each chip starts unselected at level 6 and is added to
        // mOrderSourceViewList so refreshOrderSourceView can repaint it by its tag.
        for (Integer rId : Arrays.asList(R.id.btnOrderSourceAll, R.id.btnOrderSource01, R.id.btnOrderSource02
                , R.id.btnOrderSource03, R.id.btnOrderSource04)) {
            TextView btnOrderSource = (TextView) findViewById(rId);
            btnOrderSource.getBackground().setLevel(6);
            btnOrderSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.btnOrderSourceAll: {
                            // "All" replaces the selection with the single empty key, which
                            // getSelectedOrderSource later skips, so "all sources" saves as an
                            // empty string.
                            resetOrderSource();
                            break;
                        }
                        default: {
                            // Picking a specific source first drops the empty "all" key and then
                            // toggles this chip's tag in the list. For example, with ["01"]
                            // selected, tapping a chip tagged "03" gives ["01","03"]. Deselecting
                            // every chip leaves an empty list, which also saves as an empty
                            // string.
                            mSelectedOrderSourceKeyList.remove("");
                            String key = TextUtils.valueOfNoNull(view.getTag());
                            if (mSelectedOrderSourceKeyList.contains(key)) {
                                mSelectedOrderSourceKeyList.remove(key);
                            } else {
                                mSelectedOrderSourceKeyList.add(key);
                            }
                            refreshOrderSourceView();
                            break;
                        }
                    }
                }
            });
            mOrderSourceViewList.add(btnOrderSource);
        }

        // Restores the saved comma-separated keys, and an empty or whitespace-only value falls
        // back to the "all" state. This must follow the loop above, since refreshOrderSourceView
        // only repaints views already in mOrderSourceViewList.
        String orderSourceKey = TextUtils.valueOfNoNull(mFilterData.OrderSourceKey);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(orderSourceKey)) {
            resetOrderSource();
        } else {
            mSelectedOrderSourceKeyList.clear();
            // String.split drops trailing empty pieces, so "01,03," restores as ["01","03"].
            List<String> keyList = Arrays.asList(orderSourceKey.split(","));
            mSelectedOrderSourceKeyList.addAll(keyList);
            refreshOrderSourceView();
        }
    }

    private void initView_OrderStatus() {
        // One listener serves all eight status buttons. "All" resets the map to the empty key
        // alone. Each other button toggles its status code: a selected one is removed and
        // repainted at level 6, and an unselected one un-highlights the "All" button and is added
        // through setOrderStatus.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_all: {
                        resetOrderStatus();
                        break;
                    }
                    case R.id.btn_daizhipai: {
                        if(mSelectedOrderStatusMaps.get("01")!=null){
                            mSelectedOrderStatusMaps.remove("01");
                            btn_daizhipai.getBackground().setLevel(6);
                            btn_daizhipai.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            // clearBtnAllStatus only repaints btn_all, so the empty key stays in
                            // the map; getSelectedOrderStatus skips it, so a map holding "" and
                            // "01" saves as "01".
                            clearBtnAllStatus();
                            setOrderStatus("01");
                        }
                        break;
                    }
                    case R.id.btn_daipeisong: {
                        if(mSelectedOrderStatusMaps.get("03")!=null){
                            mSelectedOrderStatusMaps.remove("03");
                            btn_daipeisong.getBackground().setLevel(6);
                            btn_daipeisong.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("03");
                        }
                        break;
                    }
                    case R.id.btn_yipeisong: {
                        if(mSelectedOrderStatusMaps.get("04")!=null){
                            mSelectedOrderStatusMaps.remove("04");
                            btn_yipeisong.getBackground().setLevel(6);
                            btn_yipeisong.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("04");
                        }
                        break;
                    }
                    case R.id.btn_yizuofei: {
                        if(mSelectedOrderStatusMaps.get("06")!=null){
                            mSelectedOrderStatusMaps.remove("06");
                            btn_yizuofei.getBackground().setLevel(6);
                            btn_yizuofei.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("06");
                        }
                        break;
                    }
                    case R.id.btn_tuidanshenhe:{
                        if(mSelectedOrderStatusMaps.get("05")!=null){
                            mSelectedOrderStatusMaps.remove("05");
                            btn_tuidanshenhe.getBackground().setLevel(6);
                            btn_tuidanshenhe.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("05");
                        }
                        break;
                    }
                    case R.id.btn_daizhipaips:{
                        if(mSelectedOrderStatusMaps.get("02")!=null){
                            mSelectedOrderStatusMaps.remove("02");
                            btn_daizhipaips.getBackground().setLevel(6);
                            btn_daizhipaips.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("02");
                        }
                        break;
                    }
                    case R.id.btn_daishenhe:{
                        if(mSelectedOrderStatusMaps.get("07")!=null){
                            mSelectedOrderStatusMaps.remove("07");
                            btn_daishenhe.getBackground().setLevel(6);
                            btn_daishenhe.setTextColor(getResources().getColor(R.color.text_color_dark_black));
                        }else{
                            clearBtnAllStatus();
                            setOrderStatus("07");
                        }
                        break;
                    }
                }
            }
        };

        // Every button is looked up, wired and painted unselected before restoring, so
        // setOrderStatus below only has to highlight the saved ones.
        btn_all = (Button) findViewById(R.id.btn_all);
        btn_all.setOnClickListener(onClickListener);
        btn_all.getBackground().setLevel(6);
        btn_daishenhe = (Button) findViewById(R.id.btn_daishenhe);
        btn_daishenhe.setOnClickListener(onClickListener);
        btn_daishenhe.getBackground().setLevel(6);
        btn_daizhipai = (Button) findViewById(R.id.btn_daizhipai);
        btn_daizhipai.setOnClickListener(onClickListener);
        btn_daizhipai.getBackground().setLevel(6);
        btn_yipeisong = (Button) findViewById(R.id.btn_yipeisong);
        btn_yipeisong.setOnClickListener(onClickListener);
        btn_yipeisong.getBackground().setLevel(6);
        btn_daizhipaips = (Button) findViewById(R.id.btn_daizhipaips);
        btn_daizhipaips.setOnClickListener(onClickListener);
        btn_daizhipaips.getBackground().setLevel(6);
        btn_daipeisong = (Button) findViewById(R.id.btn_daipeisong);
        btn_daipeisong.setOnClickListener(onClickListener);
        btn_daipeisong.getBackground().setLevel(6);
        btn_yizuofei = (Button) findViewById(R.id.btn_yizuofei);
        btn_yizuofei.setOnClickListener(onClickListener);
        btn_yizuofei.getBackground().setLevel(6);
        btn_tuidanshenhe = (Button) findViewById(R.id.btn_tuidanshenhe);
        btn_tuidanshenhe.setOnClickListener(onClickListener);
        btn_tuidanshenhe.getBackground().setLevel(6);

        // Restores the saved codes. "01,05" highlights two buttons, while a single code or an
        // empty string goes straight to setOrderStatus, where "" selects "All". Codes that the
        // switch there does not list are ignored.
        String sKey=TextUtils.valueOfNoNull(mFilterData.OrderStatusKey);
        if(sKey.contains(",")){
            String vals[]=sKey.split(",");
            for(String v:vals){
                setOrderStatus(v);
            }
        }else {
            setOrderStatus(sKey);
        }
    }

    private Button btn_all,btn_daishenhe,btn_daizhipai,btn_yipeisong,btn_daizhipaips,btn_daipeisong,btn_yizuofei,btn_tuidanshenhe;

    /**
     * Repaints btn_all as unselected without touching mSelectedOrderStatusMaps.
     */
    private void clearBtnAllStatus() {
        btn_all.getBackground().setLevel(6);
        btn_all.setTextColor(getResources().getColor(R.color.text_color_dark_black));
    }

    private void initView_StartAndEndDate() {
        rgDate = (RadioGroup) getView(R.id.rgDate);
        // Each quick option stores its own radio id and fills both date fields relative to today,
        // going 3, 7 or 30 days back. Any other checkedId, such as the -1 that RadioGroup reports
        // on clearCheck, falls through the switch and leaves the state unchanged.
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btn_quick_select_date1: {
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date1;
                        selectDateTime(-3);
                        break;
                    }
                    case R.id.btn_quick_select_date2: {
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date2;
                        selectDateTime(-7);
                        break;
                    }
                    case R.id.btn_quick_select_date3: {
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date3;
                        selectDateTime(-30);
                        break;
                    }
                }
            }
        });

        // Seeded from separate intent extras first; the block at the end of this method then
        // overwrites both fields, either through the quick option or from mFilterData.
        getTextView(R.id.btn_start_time).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra("StartDateTime")));
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // Unchecking the quick option matches the radio group to a custom range
                        // and lets a later tap on that same option fire the listener again.
                        // quickSelectDateRange keeps its old id, and only isCustomDateRange
                        // records the change. verifyDateIsValid is called here only for its toast,
                        // and its result is ignored.
                        rgDate.clearCheck();
                        isCustomDateRange = true;
                        getTextView(R.id.btn_start_time).setText(newValue);
                        verifyDateIsValid();
                    }
                    @Override
                    public void onValueNoChanged(String oldValue) {
                    }
                });
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red,getResources().getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print,getResources().getColor(R.color.text_color_white));
            }
        });
        getTextView(R.id.btn_end_time).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra("EndDateTime")));
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // Handled like the start picker: the range becomes custom, the new end
                        // date is shown, and a toast appears if the range is now out of order.
                        rgDate.clearCheck();
                        isCustomDateRange = true;
                        getTextView(R.id.btn_end_time).setText(newValue);
                        verifyDateIsValid();
                    }
                    @Override
                    public void onValueNoChanged(String oldValue) {
                    }
                });
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red,getResources().getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print,getResources().getColor(R.color.text_color_white));
            }
        });

        // For a saved quick option, checking its radio id lets the listener recompute both dates
        // from today rather than reuse the saved ones; a saved custom range is shown exactly as
        // stored. This relies on quickSelectDateRange holding one of the three radio ids.
        if (!mFilterData.isCustomDateRange) {
            rgDate.check(mFilterData.quickSelectDateRange);
        } else {
            getTextView(R.id.btn_start_time).setText(mFilterData.StartDateTime);
            getTextView(R.id.btn_end_time).setText(mFilterData.EndDateTime);
        }
    }

    private void initView_TitleBar() {
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through this button does not call save, so mFilterData's edits are not
                // sent back.
                onBackPressed();
            }
        });
        ((TextViewEx) findViewById(R.id.txvTitle)).setText(R.string.label_text_Filter);
    }

    /**
     * Joins the selected source keys with commas and skips blank keys such as the "all" marker;
     * [""] gives "" and ["01","03"] gives "01,03". The trailing comma is trimmed only when
     * something was appended.
     */
    private String getSelectedOrderSource() {
        if (mSelectedOrderSourceKeyList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : mSelectedOrderSourceKeyList) {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(s)){
                continue;
            }
            sb.append(s);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Joins the status codes the same way, but over a HashMap key set, so the order of codes in
     * the result is not tied to the order in which they were picked.
     */
    private String getSelectedOrderStatus() {
        if (mSelectedOrderStatusMaps.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : mSelectedOrderStatusMaps.keySet()) {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(s)){
                continue;
            }
            sb.append(s);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Repaints every source chip from the list: a chip whose tag is in the list gets level 1 and
     * the visited color, and any other chip gets level 6 and dark text.
     */
    private void refreshOrderSourceView() {
        for (TextView tv : mOrderSourceViewList) {
            String sourceKey = TextUtils.valueOfNoNull(tv.getTag());
            if (mSelectedOrderSourceKeyList.contains(sourceKey)) {
                tv.getBackground().setLevel(1);
                tv.setTextColor(getResources().getColor(R.color.label_had_visited));
            } else {
                tv.getBackground().setLevel(6);
                tv.setTextColor(getResources().getColor(R.color.text_color_dark_black));
            }
        }
    }

    /**
     * Restores the defaults without leaving the screen: the 3-day quick range, all sources, all
     * statuses, and empty customer and person fields with no person id tag.
     */
    private void resetAll() {
        resetStartAndEndDate();
        resetOrderSource();
        resetOrderStatus();
        getEditText(R.id.edtCustomerName).setText("");
        getTextView(R.id.txvPerson).setText("");
        getTextView(R.id.txvPerson).setTag(null);
    }

    private void resetOrderSource() {
        // Leaves the single empty key, which the source click handler removes again as soon as a
        // specific chip is picked.
        mSelectedOrderSourceKeyList.clear();
        mSelectedOrderSourceKeyList.add("");
        refreshOrderSourceView();
    }

    private void resetOrderStatus() {
        // The map ends up holding only the empty key with its label; btn_all is highlighted and
        // the seven status buttons are repainted unselected.
        mSelectedOrderStatusMaps.clear();
        mSelectedOrderStatusMaps.put("","全部状态");
        btn_all.getBackground().setLevel(1);
        btn_all.setTextColor(getResources().getColor(R.color.label_had_visited));
        btn_daishenhe.getBackground().setLevel(6);
        btn_daishenhe.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_daizhipai.getBackground().setLevel(6);
        btn_daizhipai.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_yipeisong.getBackground().setLevel(6);
        btn_yipeisong.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_daizhipaips.getBackground().setLevel(6);
        btn_daizhipaips.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_daipeisong.getBackground().setLevel(6);
        btn_daipeisong.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_yizuofei.getBackground().setLevel(6);
        btn_yizuofei.setTextColor(getResources().getColor(R.color.text_color_dark_black));
        btn_tuidanshenhe.getBackground().setLevel(6);
        btn_tuidanshenhe.setTextColor(getResources().getColor(R.color.text_color_dark_black));
    }

    private void resetStartAndEndDate() {
        // clearCheck comes first because RadioGroup.check does nothing when the id is already
        // checked. Without it, a reset while the 3-day option was selected would not refire the
        // listener, and the date fields blanked below would stay empty.
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        rgDate.check(R.id.btn_quick_select_date1);
    }

    private void save(){
        // Invalid dates block saving; blank fields fail without any toast, so the tap then does
        // nothing visible.
        if (!verifyDateIsValid()) {
            return;
        }

        // Copies the working state back into mFilterData; the person id comes from the view tag
        // set in initView or by showSelectPersonDialog.
        mFilterData.isCustomDateRange = isCustomDateRange;
        mFilterData.quickSelectDateRange = quickSelectDateRange;
        mFilterData.StartDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        mFilterData.EndDateTime = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        mFilterData.OrderStatusKey = getSelectedOrderStatus();
        mFilterData.OrderSourceKey = getSelectedOrderSource();
        mFilterData.CustomerName = TextUtils.valueOfNoNull(getTextView(R.id.edtCustomerName).getText());
        mFilterData.PersonAccountName = TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getText());
        mFilterData.PersonAccountId = TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag());

        // The caller gets the whole filter back as JSON, under the same key it sent, with
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra("EXTRA_KEY_STR_OBJ_JSON", JsonUtils.toJson(mFilterData));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns true only when both fields parse as yyyy-MM-dd, the end is not before the start, and
     * the end is not after the current inner-clock time. Equal start and end dates pass. Only the
     * two ordering failures raise a toast; blank, unparseable or throwing input just returns
     * false, and exceptions are logged.
     */
    private boolean verifyDateIsValid() {
        String startText = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String endText = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        if(TextUtils.isEmptyOrOnlyWhiteSpace(startText) || TextUtils.isEmptyOrOnlyWhiteSpace(endText) ){
            return false;
        }
        try {
            Calendar startDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", startText);
            if(startDate == null) {
                return false;
            } else {
                Calendar endDate = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", endText);
                if(endDate == null){
                    return false;
                } else {
                    if(endDate.before(startDate)){
                        ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                        return false;
                    }else if(endDate.after(VSfaInnerClock.getCurrentCalendar())){
                        ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                        return false;
                    }
                }
            }
            return true;
        }catch (Exception ex){
            LogEx.e(getClass().getName(),ex);
            return false;
        }
    }

    /**
     * 选择日期
     * @param daysOffset 如果为负数表示往前回退的天数；开始时间则加上此偏移值，结束时间则是当前日期
    */
    private void selectDateTime(int daysOffset) {
        // The end field must be written before add, because add shifts this same Calendar in
        // place. With -7, the end shows today and the start shows the day seven days earlier,
        // across month or year boundaries as Calendar.add handles them.
        Calendar today = VSfaInnerClock.getCurrentCalendar();

        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", today));

        today.add(Calendar.DAY_OF_YEAR, daysOffset);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", today));
    }
    /**
     * Adds one status code with its label and highlights its button. It never un-highlights
     * anything, so callers clear other buttons themselves, and codes outside the listed cases
     * change nothing.
     */
    private void setOrderStatus(String key){
        switch (key) {
            case "03": {
                mSelectedOrderStatusMaps.put("03","待配送");
                btn_daipeisong.getBackground().setLevel(1);
                btn_daipeisong.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "02": {
                mSelectedOrderStatusMaps.put("02","待指派配送");
                btn_daizhipaips.getBackground().setLevel(1);
                btn_daizhipaips.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "01": {
                mSelectedOrderStatusMaps.put("01","待指派");
                btn_daizhipai.getBackground().setLevel(1);
                btn_daizhipai.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "04": {
                mSelectedOrderStatusMaps.put("04","已配送");
                btn_yipeisong.getBackground().setLevel(1);
                btn_yipeisong.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "07": {
                mSelectedOrderStatusMaps.put("07","待确认");
                btn_daishenhe.getBackground().setLevel(1);
                btn_daishenhe.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "06": {
                mSelectedOrderStatusMaps.put("06","已作废");
                btn_yizuofei.getBackground().setLevel(1);
                btn_yizuofei.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            case "05": {
                mSelectedOrderStatusMaps.put("05","退单待审核");
                btn_tuidanshenhe.getBackground().setLevel(1);
                btn_tuidanshenhe.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
            // The empty key is the one that selects the "All" button.
            case "": {
                mSelectedOrderStatusMaps.put("","全部状态");
                btn_all.getBackground().setLevel(1);
                btn_all.setTextColor(getResources().getColor(R.color.label_had_visited));
                break;
            }
        }
    }
    /**
     * Needs a non-empty static PersonList and otherwise toasts and returns. The current tag is
     * wrapped in an InnerAccount so the dialog can preselect the matching entry, which is matched
     * by TID with nulls read through valueOfNoNull.
     */
    private void showSelectPersonDialog(){
        if(VehicleOrderFilter.PersonList==null||VehicleOrderFilter.PersonList.isEmpty()){
            ToastEx.showLong("可选择的人员列表为空!");
            return;
        }
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择", VehicleOrderFilter.PersonList
                , new VehicleOrderFilter.InnerAccount(TextUtils.valueOfNoNull(getTextView(R.id.txvPerson).getTag())), new MessageUtils.OnItemDisplayListener<VehicleOrderFilter.InnerAccount>() {
                    @Override
                    public CharSequence onItemDisplay(VehicleOrderFilter.InnerAccount data) {
                        return data.PersonName;
                    }
                }, new MessageUtils.OnItemEqualsListener<VehicleOrderFilter.InnerAccount>() {
                    @Override
                    public boolean equals(VehicleOrderFilter.InnerAccount left, VehicleOrderFilter.InnerAccount right) {
                        return TextUtils.valueOfNoNull(left.TID).equals(TextUtils.valueOfNoNull(right.TID));
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<VehicleOrderFilter.InnerAccount>() {
                    @Override
                    public void OnSingleItemsSelected(VehicleOrderFilter.InnerAccount stringImteInfo) {
                        // A null selection clears both the shown name and the id tag, which are
                        // the two values save reads for the person.
                        if(stringImteInfo == null){
                            getTextView(R.id.txvPerson).setText(null);
                            getTextView(R.id.txvPerson).setTag(null);
                        }else{
                            getTextView(R.id.txvPerson).setText(stringImteInfo.PersonName);
                            getTextView(R.id.txvPerson).setTag(stringImteInfo.TID);
                        }
                    }
                });
    }
}
