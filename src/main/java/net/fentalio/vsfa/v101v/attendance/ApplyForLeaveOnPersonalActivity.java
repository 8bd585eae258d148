/*
 * Shows a form for applying for personal leave that either creates a new record or shows an
 * existing one read-only, chosen in onCreate by whether the intent carries a TID extra. In new
 * mode, onCreateForNew loads the selectable types, prefills the start time and attaches the click
 * handlers. onClick then opens the type dialog, the date pickers and the location picker, and
 * their results land in fields and text views. checkIsHadError reads all of that back into an
 * MS17_VacationRecordEntity, and onSaveClick confirms, saves it and queues it for upload.
 * isOnBusiness switches the type list, DAO, table name and messages throughout.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v003v.component.LocationPickerActivity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.Scm03_Entity;

public class ApplyForLeaveOnPersonalActivity extends VSfaBaseActivity implements View.OnClickListener, ApplyForLeaveTypeSelectDialog.AbsenceChangeListener {
    /**
     * The dev-LH build uses a date-only pattern and other builds use date plus minutes. This one
     * pattern prefills the start, configures both pickers, parses the fields in checkIsHadError
     * and reformats stored times in view mode, so they must stay in step.
     */
    final private static String getStartAndEndDateSelectPattern(){
        return BuildConfig.IS_DEV_FOR_LH? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
    }

    /**
     * Adds the zone and DST offsets to the UTC millis before truncating to whole days, giving a
     * local calendar day number. For example, 23:00 on one day and 01:00 the next get indexes one
     * apart, though only two hours separate them.
     */
    private static long localDayIndex(Calendar c){
        return TimeUnit.MILLISECONDS.toDays(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET));
    }

    public static final String EXTRA_KEY_STR_ID = "TID";
    public static final String EXTRA_KEY_STR_VACATION_TYPE_NAME = "VacationType";
    /**
     * Generated once per activity instance and never changed. It is the entity's id, the key
     * checked before saving, and the key for the upload task and service, so repeated validations
     * all describe one record.
     */
    final private String TID = RandomUtils.getRrandomUUID();
    /**
     * Filled only by onActivityResult from the location picker. Until then the coordinates stay
     * 0.0 and mPrecision stays null, and checkIsHadError stores them as strings either way.
     */
    private double mLatitude;
    private double mLonitude;
    private String mPrecision;
    /**
     * Set only by absenceChange. While it is null or empty, checkIsHadError rejects the form
     * before looking at any date.
     */
    private String mSelectedTypeKey;
    /**
     * Fallback icons for type keys that initData has no fixed icon for. They are handed out in
     * turn by sCurrentIconIndex.
     */
    private static int[] mIconResIds = new int[]{
            R.drawable.ic_goout,//外出请假
            R.drawable.ic_meeting,//会议请假
            R.drawable.ic_learn,//学习请假
            R.drawable.ic_sickleave,//病假
            R.drawable.ic_marrayholiday,//婚假
            R.drawable.ic_visitfamily,//探亲假
            R.drawable.ic_yearholiday//年假
    };
    private LinkedList<ApplyForLeaveCouldSelectTypeItem> mCouldSelectTypeItemList ;
    /**
     * Starts at 4, so the first unmatched key gets the fifth icon, the next two get the sixth and
     * seventh, and then the index wraps to 0.
     */
    private int sCurrentIconIndex = 4;
    /** The business-trip screen (ApplyForLeaveOnBusinessActivity) is this form on MS18_OfficeRecord. */
    protected boolean isOnBusiness() {
        return false;
    }

    @Override
    public void absenceChange(ApplyForLeaveCouldSelectTypeItem selectedTypeItem)
    {
        // Only the key is kept for saving; the name is only shown in tvabsence.
        mSelectedTypeKey = selectedTypeItem.Key;
        getTextView(R.id.tvabsence).setText(selectedTypeItem.Name);
    }

    //校验界面输入，无误时返回待保存的实体，否则返回null
    private MS17_VacationRecordEntity checkIsHadError()
    {
        // The TID, an empty approval remark, status "0" and the apply time are set before any
        // validation. Each call builds a fresh entity, but always under this screen's TID.
        MS17_VacationRecordEntity entity = new MS17_VacationRecordEntity();
        entity.setTID(TID);
        entity.setApprovalRemark("");
        entity.setApprovalStatus("0");
        entity.setApplyDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        if(TextUtils.isEmpty(mSelectedTypeKey)){
            // The toast text depends on isOnBusiness; every failed check returns null and leaves
            // the form unchanged.
            ToastEx.makeTextAndShowLong(isOnBusiness() ? R.string.info_youhaveNotWriteOfficeType : R.string.info_youhaveNotWriteAbsenceType);
            return null;
        }
        entity.setVacationTypeKey(mSelectedTypeKey);
        try {
            String startDate = getTextView(R.id.tv_startdate).getText().toString().trim();
            if(TextUtils.isEmptyOrOnlyWhiteSpace(startDate))
            {
                ToastEx.show(R.string.info_start_time_can_not_null);
                return  null;
            }else{
                String endData = getTextView(R.id.tv_endDate).getText().toString().trim();
                if(TextUtils.isEmptyOrOnlyWhiteSpace(endData))
                {
                    ToastEx.show(R.string.info_end_time_can_not_null);
                    return null;
                }else{
                    Calendar startDateTime = DateTimeUtils.parseAsCalendar(getStartAndEndDateSelectPattern(), startDate);
                    Calendar endDateTime = DateTimeUtils.parseAsCalendar(getStartAndEndDateSelectPattern(), endData);
                    // An end equal to the start passes, and only a strictly earlier end is
                    // rejected. The span check then compares local calendar days, not elapsed
                    // time. With a limit of 3, a start on day d and an end on day d+4 is rejected,
                    // while d+3 passes whatever the clock times are.
                    if(endDateTime.before(startDateTime)){
                        ToastEx.makeTextAndShowLong("结束时间不能小于开始时间");
                        return null;
                    }
                    else if(localDayIndex(endDateTime) -
                            localDayIndex(startDateTime)>CM01_LesseeCM.getMaxApplyLeaveDays())//按日历日计算相差天数
                    {
                        ToastEx.makeTextAndShowLong(String.format(isOnBusiness() ? "最多允许出差%d天" : "最多允许请假%d天",CM01_LesseeCM.getMaxApplyLeaveDays()));
                        return null;
                    }else{
                        // Stored times carry seconds and milliseconds, unlike the on-screen
                        // pattern.
                        entity.setStartDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",startDateTime));
                    }
                    // In date-only mode the end parses as 00:00 of the chosen day. Adding one day
                    // and subtracting one second turns it into 23:59:59.000 of that same day, so a
                    // one-day leave covers the whole day.
                    if(BuildConfig.IS_DEV_FOR_LH){//如果是按天请假，则把结束时间修为23:59:59
                        endDateTime.add(Calendar.DATE,1);
                        endDateTime.add(Calendar.SECOND,-1);
                    }
                    entity.setEndDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",endDateTime));
                }
            }
        } catch (ParseException e) {
            //这里不应该出错
            LogEx.e(mContext.getClass().getSimpleName(), "时间转换出错了", e);
        }

        entity.setLNG(String.valueOf(mLonitude));
        entity.setLAT(String.valueOf(mLatitude));
        entity.setAccuracy(mPrecision);
        // The location view still shows its tap-to-locate prompt until a place is picked, and that
        // prompt text is saved as an empty location.
        String locationStr = getTextView(R.id.txvShowLocation).getText().toString().trim();
        if(locationStr.contains("点击开始定位"))
        {
            locationStr = "";
        }
        entity.setLocation(locationStr);
        // The remark is mandatory and checked last, after the dates and location have already been
        // copied into the entity.
        String mark = getEditText(R.id.edtMark).getText().toString().trim();
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mark))
        {
            ToastEx.show(R.string.info_mark_canot_null);
            return null;
        }
        entity.setRemark(mark);
        return entity;
    }

    public void initData()   {
        mCouldSelectTypeItemList = new LinkedList<>();
        // The list source depends on isOnBusiness. A null or empty list leaves the type dialog
        // with no items, so no type can be selected and saving is blocked.
        List<Scm03_Entity> list  = isOnBusiness() ? new Scm03_Entity.Dao(this).getOfficeName() : new Scm03_Entity.Dao(this).getVacationName();
        if(list != null&& !list.isEmpty()){
            for (int i = 0; i<list.size();i++) {
                String acationKey=list.get(i).getKey();
                // Entries without a key are skipped, since the key is what gets saved.
                if(acationKey == null){
                    continue;
                }
                ApplyForLeaveCouldSelectTypeItem item = new ApplyForLeaveCouldSelectTypeItem();
                // Keys "01", "02", "04" and "05" get fixed icons, and every other key takes the
                // next fallback icon. Each item carries the key saved with the record and the
                // value shown as its name.
                if (acationKey.equals("01")) {
                    item.Key = acationKey;
                    item.ImageResId = R.drawable.ic_sickleave;
                    item.Name = list.get(i).getValue();
                    mCouldSelectTypeItemList.add(item);
                } else if(acationKey.equals("02")){
                    item.Key = acationKey;
                    item.ImageResId = R.drawable.ic_visitfamily;
                    item.Name = list.get(i).getValue();
                    mCouldSelectTypeItemList.add(item);
                }else if(acationKey.equals("04")){
                    item.Key = acationKey;
                    item.ImageResId = R.drawable.ic_marrayholiday;
                    item.Name = list.get(i).getValue();
                    mCouldSelectTypeItemList.add(item);
                }else if(acationKey.equals("05")){
                    item.Key = acationKey;
                    item.ImageResId = R.drawable.ic_yearholiday;
                    item.Name = list.get(i).getValue();
                    mCouldSelectTypeItemList.add(item);
                }else {
                    item.Key = acationKey;
                    item.ImageResId = mIconResIds[sCurrentIconIndex++];
                    item.Name = list.get(i).getValue();
                    mCouldSelectTypeItemList.add(item);
                    // Wraps after the last fallback icon, so any number of unmatched keys can be
                    // handled.
                    if (sCurrentIconIndex>=mIconResIds.length) {
                        sCurrentIconIndex = 0;
                    }

                }

            }
        }
    }

    public void initView() {
        // Sets only the layout and the shared header, whose back button works in both modes. The
        // form's own listeners are attached by onCreateForNew, so in view mode the fields do not
        // respond to clicks.
        setContentView(R.layout.personalabsence);
        getView(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_personalabsence);
        getTextView(R.id.tvAttendanceType).setText(R.string.label_LeaveType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the location picker started from onClick. A result for it without intent
        // data leaves the previous location untouched.
        if (100 == requestCode && data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // The picker returns longitude under "lon" and latitude under "lan". The address goes into
        // txvShowLocation, where checkIsHadError reads it back.
        mLonitude = bundle.getDouble("lon");
        mLatitude = bundle.getDouble("lan");
        mPrecision =bundle.getString("定位精度");
        TextView textView = getTextView(R.id.txvShowLocation);
        textView.setText(bundle.getString("address"));
    }

    @Override
    public void onBackPressed() {
        // A screen opened on an existing record has nothing to lose and goes straight back. A new
        // form asks for confirmation first and finishes only on yes.
        if(getIntent().hasExtra(EXTRA_KEY_STR_ID)) {
            super.onBackPressed();
        }else{
            MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                onSaveClick();
                break;
            case R.id.llabsence:
                // The dialog reports the choice through absenceChange.
                new ApplyForLeaveTypeSelectDialog(this, mCouldSelectTypeItemList).setAbsenceChangeListener(this);
                break;
            case R.id.tv_startdate:
                DateTimePickerDialog mStartdateTimePickerDialog = new DateTimePickerDialog(this, getStartAndEndDateSelectPattern(), new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        getTextView(R.id.tv_startdate).setText(newValue);
                        // Validates at once so the user sees a toast for a bad range right after
                        // picking. The returned entity is discarded, and any other unmet rule,
                        // such as a missing type or remark, also toasts here.
                        checkIsHadError();//这里进行时间检测
                    }

                    @Override
                    public void onValueNoChanged(String value) {

                    }
                });
                // The picker opens at the value already shown, with the picker type matching the
                // pattern, so what it returns parses in checkIsHadError.
                mStartdateTimePickerDialog.setCurrentValue(getTextView(R.id.tv_startdate).getText().toString());
                if(BuildConfig.IS_DEV_FOR_LH){
                    mStartdateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                }else{
                    mStartdateTimePickerDialog.setPickerType(DateTimePicker.PickerType.DateTime);
                }

                mStartdateTimePickerDialog.show();
                mStartdateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, getResources().getColor(R.color.text_color_light_red));
                mStartdateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, getResources().getColor(R.color.text_color_white));
                break;
            case R.id.tv_endDate:
                // Same flow as the start picker, writing into tv_endDate and validating again.
                DateTimePickerDialog mEnddateTimePickerDialog = new DateTimePickerDialog(this, getStartAndEndDateSelectPattern(), new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        getTextView(R.id.tv_endDate).setText(newValue);
                        checkIsHadError();//这里进行时间检测
                    }

                    @Override
                    public void onValueNoChanged(String value) {

                    }
                });
                mEnddateTimePickerDialog.setCurrentValue(getTextView(R.id.tv_endDate).getText().toString());
                if(BuildConfig.IS_DEV_FOR_LH){
                    mEnddateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                }else{
                    mEnddateTimePickerDialog.setPickerType(DateTimePicker.PickerType.DateTime);
                }

                mEnddateTimePickerDialog.show();
                mEnddateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, getResources().getColor(R.color.text_color_light_red));
                mEnddateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, getResources().getColor(R.color.text_color_white));
                break;
            case R.id.txvShowLocation:
                Intent intent = new Intent(this, LocationPickerActivity.class);
                // The extra selects how the picker displays the location, and its result comes
                // back through onActivityResult under request 100.
                intent.putExtra("定位显示位置的类型", "考勤定位显示");
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle or an empty TID means a new application; otherwise the record
        // with that TID is shown.
        String entityTid = (bundle!=null?bundle.getString(EXTRA_KEY_STR_ID):null);
        if(TextUtils.isEmpty(entityTid))
        {
            onCreateForNew();
        }else{
            onCreateForView(entityTid);
        }
    }

    private void onCreateForNew(){
        initData();
        getTextView(R.id.btnRight).setText(R.string.label_save);
        getTextView(R.id.btnRight).setOnClickListener(this);
        getView(R.id.llabsence).setOnClickListener(this);
        // The start is prefilled with the current time in the active pattern. The end is left
        // blank, so it must be picked before saving.
        getTextView(R.id.tv_startdate).setText(VSfaInnerClock.getCurrentDateTime(getStartAndEndDateSelectPattern()));
        getTextView(R.id.tv_startdate).setOnClickListener(this);
        getTextView(R.id.tv_endDate).setOnClickListener(this);
        getView(R.id.txvShowLocation).setOnClickListener(this);
    }

    protected void onCreateForView(String entityTid){
        // The record is loaded from the table chosen by isOnBusiness. When nothing matches, the
        // method returns early and the form stays as laid out, with its fields inert.
        MS17_VacationRecordEntity entity = isOnBusiness() ? new MS18_OfficeRecordEntity.DAO(this).getOfficeAbsenceByTID(entityTid) : new MS17_VacationRecordEntity.DAO(this).getPersonAbsenceByTID(entityTid);
        if(entity == null) return;

        getTextView(R.id.btnRight).setVisibility(View.GONE);
        getView(R.id.llabsence).setClickable(false);

        // The type name comes from the launching intent, not from the stored record.
        getTextView(R.id.tvabsence).setText(TextUtils.valueOfNoNull(getIntent().getStringExtra(EXTRA_KEY_STR_VACATION_TYPE_NAME)));

        // Stored times are reformatted into the screen pattern. If that throws, the raw stored
        // strings are shown instead, so the fields are filled and disabled on either path.
        try {
            getTextView(R.id.tv_startdate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(entity.getStartDateTime(), getStartAndEndDateSelectPattern()));
            getTextView(R.id.tv_startdate).setEnabled(false);
            getTextView(R.id.tv_endDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(entity.getEndDateTime(), getStartAndEndDateSelectPattern()));
            getTextView(R.id.tv_endDate).setEnabled(false);
        } catch (Exception ex) {
            LogEx.e(mContext.getClass().getSimpleName(), ex);
            getTextView(R.id.tv_startdate).setText(entity.getStartDateTime());
            getTextView(R.id.tv_startdate).setEnabled(false);
            getTextView(R.id.tv_endDate).setText(entity.getEndDateTime());
            getTextView(R.id.tv_endDate).setEnabled(false);
        }

        getEditText(R.id.edtMark).setText(entity.getRemark());
        getEditText(R.id.edtMark).setEnabled(false);

        getView(R.id.layoutApprovalInfo).setVisibility(View.VISIBLE);
        // "0" shows as pending with placeholder texts, and "1" and "2" show approved or rejected
        // with the approver's name and the approval time cut to minutes. Any other code is shown
        // as an unknown-status message with the raw stored time.
        switch (entity.getApprovalStatus()){
            case "0":
                getTextView(R.id.txvApprovalStatus).setText("待审核");
                getTextView(R.id.txvApprovalInfo).setText("无");
                getTextView(R.id.txvApprovalRemark).setText("无");
                break;
            case "1":
                getTextView(R.id.txvApprovalStatus).setText("审核通过");
                getTextView(R.id.txvApprovalInfo).setText(String.format("%s  -  %s", entity.getApprovalPersonName(), VSfaInnerClock.getNewPatternFromDBDateTime(entity.getApprovalDateTime(), "yyyy-MM-dd HH:mm")));
                getTextView(R.id.txvApprovalRemark).setText(entity.getApprovalRemark());
                break;
            case "2":
                getTextView(R.id.txvApprovalStatus).setText("审核不通过");
                getTextView(R.id.txvApprovalInfo).setText(String.format("%s  -  %s", entity.getApprovalPersonName(), VSfaInnerClock.getNewPatternFromDBDateTime(entity.getApprovalDateTime(), "yyyy-MM-dd HH:mm")));
                getTextView(R.id.txvApprovalRemark).setText(entity.getApprovalRemark());
                break;
            default:
                getTextView(R.id.txvApprovalStatus).setText(String.format("未知状态码:%s", entity.getApprovalStatus()));
                getTextView(R.id.txvApprovalInfo).setText(String.format("%s  -  %s", entity.getApprovalPersonName(), entity.getApprovalDateTime()));
                getTextView(R.id.txvApprovalRemark).setText(entity.getApprovalRemark());
                break;
        }

        ApplyForLeaveOnBusinessActivity.traversalView((ViewGroup) getWindow().getDecorView());
    }

    public void onSaveClick() {
        // Ignores clicks once the activity is closing.
        if (isFinishing()) return;
        // Asks SignInActivity.IsHaveDateBefore about this screen's table and TID, and stops
        // without validating when it returns true.
        if(new SignInActivity().IsHaveDateBefore(isOnBusiness() ? "MS18_OfficeRecord" : "MS17_VacationRecord", TID)){
            return;
        }
        // Any failed check has already shown its toast, so the method just returns.
        final MS17_VacationRecordEntity entity = checkIsHadError();
        if(entity == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.info_ensure_save)
                .setCancelable(true)
                .setNegativeButton(R.string.label_No, null)
                .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DAO is chosen by isOnBusiness. After saving, an upload task is
                        // created for the matching table and this TID, and the upload service is
                        // started under the matching key. RESULT_OK then tells the caller a record
                        // was added before the screen closes.
                        if (isOnBusiness()) new MS18_OfficeRecordEntity.DAO(getApplicationContext()).save(entity);
                        else new MS17_VacationRecordEntity.DAO(getApplicationContext()).save(entity);
                        SyncTaskManager.createUploadData(TID, isOnBusiness() ? "MS18_OfficeRecord" : "MS17_VacationRecord", entity.getTID());
                        SyncService.startUploadDataService(mContext, isOnBusiness() ? "Attendance" : "Attendance_PersonAbsence", TID);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

}
