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

/**
 * 考勤签到: one sign-in (MS16_Attendance, type "0") a day, with location and photos as the
 * attendance config asks. Its status comes from the sign-in time of the config: "05" on time,
 * "01" late, "03" absent. Signing in is refused before the earliest and after the latest time.
 */
public class SignInActivity extends BaseSignActivity {
    private Calendar earliestSignInCalendar;
    private Calendar lateCalendar;
    private Calendar lateAbsenceCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txvTitle.setText(R.string.title_attendanceSignIn);
        btnRight.setText(R.string.label_SignIn);
    }

    private void initAttendenceConfig() throws ParseException {//计算考勤的各个时间点
        Calendar currenttime = VSfaInnerClock.getCurrentCalendar();
        Calendar signInCalendar = DateTimeUtils.parseAsCalendar("HH:mm", attendanceSetEntity.getSignInTime());
        signInCalendar.set(currenttime.get(Calendar.YEAR), currenttime.get(Calendar.MONTH), currenttime.get(Calendar.DAY_OF_MONTH));
        //最早可以签到时间:上班时间前的时间
        earliestSignInCalendar = (Calendar) signInCalendar.clone();
        earliestSignInCalendar.add(Calendar.MINUTE, -Utils.obj2int(attendanceSetEntity.getMaxStartSignInDifftime(), -1));
        //迟到的时间点:上班时间后的时间
        lateCalendar = (Calendar) signInCalendar.clone();
        lateCalendar.add(Calendar.MINUTE, Utils.obj2int(attendanceSetEntity.getLateDifftime(), -1));
        //旷工的时间点:上班时间后的时间
        lateAbsenceCalendar = (Calendar) signInCalendar.clone();
        lateAbsenceCalendar.add(Calendar.MINUTE, Utils.obj2int(attendanceSetEntity.getLateAbsenteeismDifftime(), -1));
    }

    private String getStatus() {
        Calendar currenttime = VSfaInnerClock.getCurrentCalendar();
        if (!currenttime.after(lateCalendar)) {
            return "05";
        } else if (!currenttime.after(lateAbsenceCalendar)) {
            return "01";
        } else {
            return "03";
        }
    }

    @Override
    protected void onButtonRightClick() {
        if (mPhotoList.size() > 0 && TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(mPhotoList.size() - 1).getPhotocURL())) {
            mPhotoList.remove(mPhotoList.size() - 1);
        }
        SignInEntity.Dao signInDao = new SignInEntity.Dao(this);
        List<SignInEntity> mSignIn = signInDao.getLastSignInDataList();
        if (mSignIn != null && !mSignIn.isEmpty() && isTodaySign(mSignIn.get(0))) {
            ToastEx.makeTextAndShowLong("今天已签到，无法重复签到！");
            return;
        }
        if (IsHaveDateBefore("MS16_Attendance", tid)) {
            tid = RandomUtils.getRrandomUUID();
        }
        try {
            initAttendenceConfig();
        } catch (ParseException e) {
            LogEx.e("SignInActivity", e);
            ToastEx.makeTextAndShowLong("考勤配置数据错误，请联系管理员");
            return;
        }
        Calendar mCalendarNow = VSfaInnerClock.getCurrentCalendar();
        if (mCalendarNow.before(earliestSignInCalendar)) {
            ToastEx.makeTextAndShowLong("还未到最早签到时间" + DateTimeUtils.getFormatedDateTime("HH:mm", earliestSignInCalendar));
            return;
        }
        if (!isMatchAttendanceType()) {
            changeAdapterData();
            return;
        }
        SignInEntity signInEntity = new SignInEntity();
        signInEntity.setTID(tid);
        signInEntity.setAttendanceDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        signInEntity.setAttendanceType("0");
        signInEntity.setStatusKey(getStatus());
        signInEntity.setLocation(adress);
        signInEntity.setLNG(String.valueOf(lonitude));
        signInEntity.setLAT(String.valueOf(latitude));
        signInEntity.setRemark(edtMark.getText().toString().trim());
        if (mPhotoList != null && !mPhotoList.isEmpty()) {
            SignInPhotoEntity.Dao photoDao = new SignInPhotoEntity.Dao(this);
            String imagePath = VSfaConfig.getImageSDFolderPath();
            for (SignInPhotoEntity mPhoto : mPhotoList) {
                mPhoto.setPhotocURL(mPhoto.getPhotocURL().replace(imagePath, ""));
                mPhoto.setFKID(tid);
                mPhoto.setFKTableKey("01");
                mPhoto.setPhotoType("SignIn");
                photoDao.saveSignInPhoto(mPhoto);
                SyncTaskManager.createUploadData(tid, "TS05_BLLPic", mPhoto.getTID());
                SyncTaskManager.createUploadImage(tid, mPhoto.getPhotocURL());
            }
        }
        signInDao.saveSignIn(signInEntity);
        SyncTaskManager.createUploadData(tid, "MS16_Attendance", signInEntity.getTID());
        SyncService.startUploadDataService(this, "Attendance_SignIn", tid);
        SyncService.startUploadImageService(this, "Attendance_SignIn_photo", tid);
        Intent intent = new Intent(this, SignInReViewActivity.class);
        intent.putExtra("TID", signInEntity.getTID());
        intent.putExtra("isShowOrHideRightButton", true);
        startActivity(intent);
        finish();
    }
}
