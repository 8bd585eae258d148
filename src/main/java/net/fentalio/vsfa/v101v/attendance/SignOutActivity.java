/*
 * Sign-out screen built on the sign-in screen: it reuses that screen's layout, location and photo
 * state and replaces the right-button action with saving a sign-out record. On a click it refuses
 * a second sign-out for today and computes today's absence, early-leave and latest-sign-out
 * cutoffs from the attendance settings. It then grades the current time against those cutoffs and
 * links the record to today's sign-in, creating an abnormal sign-in when there is none. Photos and
 * the record are saved locally and queued for upload, and the upload services start before the
 * review screen opens and this one finishes.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.SignInEntity;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

public class SignOutActivity extends SignInActivity {
    /**
     * The three cutoffs stay null until initAttendenceConfig runs on a click; getStatus reads
     * them, so it must only be called after that.
     */
    private Calendar leaveAbsenceCalender;
    private Calendar leaveCalender;
    private Calendar MaxSignOutCalender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title and button text change; every other view comes from the sign-in screen.
        txvTitle.setText(R.string.title_attendanceSignOut);
        btnRight.setText(R.string.label_SignOut);
    }

    /**
     * Creates a sign-in of type 0 with status 04, stamped with the current time, so a sign-out
     * made without a sign-in today still has one to point to. It is saved and queued for upload
     * under its own TID, and that TID is returned for the sign-out to reference.
     */
    private String addExceptionSignInRecord()
    {
        SignInEntity exceptionSignIn = new SignInEntity();
        String exceptionSignInID = RandomUtils.getRrandomUUID();
        exceptionSignIn.setTID(exceptionSignInID);
        exceptionSignIn.setAttendanceDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        exceptionSignIn.setAttendanceType("0");
        exceptionSignIn.setStatusKey("04");//添加异常签到
        SignInEntity.Dao signInDao = new SignInEntity.Dao(this);
        signInDao.saveSignIn(exceptionSignIn);

        SyncTaskManager.createUploadData(exceptionSignIn.getTID(), "MS16_Attendance", exceptionSignIn.getTID());
        SyncService.startUploadDataService(this, "Attendance_SignIn", exceptionSignIn.getTID());
        return exceptionSignInID;
    }
    /**
     * Checks the cutoffs in order, earliest first, so the first one the current time precedes
     * decides the status. Example: a sign-out time of 18:00 with absence 60, early-leave 30 and
     * latest 120 minutes gives 17:00, 17:30 and 20:00; at 17:45 the result is 02, and at 18:10 it
     * is 05. The click handler already rejects times after the latest cutoff, so 04 is reached
     * only when the time equals that cutoff exactly.
     */
    private String getStatus(){
        Calendar currenttime = VSfaInnerClock.getCurrentCalendar();
        if (currenttime .before(leaveAbsenceCalender)){
            return "03";
        }else if (currenttime .before(leaveCalender)){
               return "02";
        }else if (currenttime .before(MaxSignOutCalender)){
          return "05";
        }else {
            return "04";
        }

    }
    private void initAttendenceConfig() throws ParseException {//计算考勤的各个时间点
        Calendar currenttime = VSfaInnerClock.getCurrentCalendar();
        Calendar signOutCalendar = DateTimeUtils.parseAsCalendar("HH:mm",attendanceSetEntity .getSignOutime());
        // The setting holds only hour and minute, so the date is moved to today while the hour and
        // minute stay, placing all three cutoffs on the current day.
        signOutCalendar.set(currenttime.get(Calendar.YEAR),currenttime.get(Calendar.MONTH),currenttime.get(Calendar.DAY_OF_MONTH));
        //旷工时间点:下班时间前的时间
        int absenteeismDifftime = Utils.obj2int(attendanceSetEntity .getLeaveAbsenteeismDifftime(),-1);
        // Each cutoff is a clone, so shifting one moves neither the base sign-out time nor the
        // other cutoffs.
        leaveAbsenceCalender = (Calendar) signOutCalendar.clone();
        leaveAbsenceCalender.add(Calendar.MINUTE, -absenteeismDifftime);
        //早退的时间点:下班时间前的时间
        int allowLeaveDifftime = Utils.obj2int(attendanceSetEntity .getLeaveDifftime(),-1);
        leaveCalender = (Calendar) signOutCalendar.clone();
        leaveCalender.add(Calendar.MINUTE, -allowLeaveDifftime);
        //最晚可以签退时间:下班时间后的时间
        int maxEndSignOutDifftime = Utils.obj2int(attendanceSetEntity .getMaxEndSignOutDifftime(),-1);
        MaxSignOutCalender = (Calendar)signOutCalendar.clone();
        // Unlike the two above, this offset is added, which places the cutoff after the sign-out
        // time.
        MaxSignOutCalender.add(Calendar.MINUTE, maxEndSignOutDifftime);

    }
    @Override
    protected void onButtonRightClick() {
        // A trailing photo entry whose URL is empty or only whitespace is dropped, so it is
        // neither saved nor uploaded.
        if (mPhotoList.size() > 0 && TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(mPhotoList.size() - 1).getPhotocURL())) {
            mPhotoList.remove(mPhotoList.size() - 1);
        }
        SignInEntity.Dao dao = new SignInEntity.Dao(this);
        List<SignInEntity> mSignOut = dao.getLastSignOutDataList();
        if (mSignOut != null && !mSignOut.isEmpty()) {
            SignInEntity signOut = mSignOut.get(0);
            // Only a sign-out dated today blocks a new one; an older latest sign-out lets a new
            // one through.
            if (isTodaySign(signOut)) {
                LogEx.e(this.getClass().getSimpleName(), "已有签退数据，无法重复签退！理论上不应该出现该状况");
                ToastEx.makeTextAndShowLong("已有签退数据，无法重复签退！");
                return;
            }
        }
        // The log text treats a hit here as a repeated random ID, so a fresh TID is drawn before
        // anything is saved.
        if (IsHaveDateBefore("MS16_Attendance", tid)) {
            LogEx.w(this.getClass().getSimpleName(), "能走到此那么代表今天没有进行签退，意味着出现了罕见的随机ID重复", tid);
            tid = RandomUtils.getRrandomUUID();
            }
        try {
            // Recomputed on every click so the cutoffs use today's date and the current settings.
            // A bad time format in the settings aborts with a message and saves nothing.
            initAttendenceConfig();
        } catch (ParseException e) {
            LogEx.e("SignInActivity",e);
            ToastEx.makeTextAndShowLong("考勤配置数据错误，请联系管理员");
            return;
        }
        Calendar mCalendarNow = VSfaInnerClock.getCurrentCalendar();
        //已过签退截止时间
        if (MaxSignOutCalender.before(mCalendarNow)) {
            ToastEx.makeTextAndShowLong("已经过了最迟签退时间"+DateTimeUtils.getFormatedDateTime("HH:mm",MaxSignOutCalender) );
            return;
        }
        // When the attendance type check fails, changeAdapterData is called and no record is
        // written.
        if(!isMatchAttendanceType()){
            changeAdapterData();
            return;
        }
        SignInEntity signOutEntity = new SignInEntity();
        signOutEntity.setTID(tid);
        signOutEntity.setAttendanceDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        signOutEntity.setAttendanceType("1");
        signOutEntity.setStatusKey(getStatus());
        signOutEntity.setLocation(adress);
        signOutEntity.setLNG(String.valueOf(lonitude));
        signOutEntity.setLAT(String.valueOf(latitude));
        signOutEntity.setRemark(edtMark.getText().toString().trim());
        SignInEntity.Dao signInDao = new SignInEntity.Dao(this);
        List<SignInEntity> mSignIn = signInDao.getLastSignInDataList();
        // With no sign-in at all, or a latest sign-in not from today, an abnormal sign-in is
        // created first, so the sign-out always carries a sign-in ID.
        if (mSignIn == null || mSignIn.isEmpty() || !isTodaySign(mSignIn.get(0))) {
            String id = addExceptionSignInRecord();
            signOutEntity.setSignInID(id);
        } else {
            signOutEntity.setSignInID(mSignIn.get(0).getTID());
        }

        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            SignInPhotoEntity.Dao photoDao = new SignInPhotoEntity.Dao(this);
            String imagePath = VSfaConfig.getImageSDFolderPath();
            for (SignInPhotoEntity mPhoto : mPhotoList) {
                // Removing the image folder prefix leaves a path relative to that folder before it
                // is stored. Each photo is tied to this sign-out's TID and queued for data and
                // image upload under that same TID.
                mPhoto.setPhotocURL(mPhoto.getPhotocURL().replace(imagePath, ""));
                mPhoto.setFKID(tid);
                mPhoto.setFKTableKey("01");
                mPhoto.setPhotoType("SignOut");
                photoDao.saveSignInPhoto(mPhoto);
                SyncTaskManager.createUploadData(tid, "TS05_BLLPic", mPhoto.getTID());
                SyncTaskManager.createUploadImage(tid, mPhoto.getPhotocURL());
            }
        }
        // The sign-out is saved after its photos and queued under the same TID, so one group
        // covers the record, its photos and the image files.
        signInDao.saveSignIn(signOutEntity);


        SyncTaskManager.createUploadData(tid, "MS16_Attendance", signOutEntity.getTID());
        SyncService.startUploadDataService(this, "Attendance_SignIn", tid);
        SyncService.startUploadImageService(this, "Attendance_SignIn_photo", tid);
        Intent intent = new Intent(this, SignOutReViewActivity.class);
        intent.putExtra("TID", signOutEntity.getTID());
        // true lets the review screen show its right button, unlike the list screens; finish
        // removes this screen so that back does not return to it.
        intent.putExtra("isShowOrHideRightButton",true);
        startActivity(intent);
        finish();
    }
}
