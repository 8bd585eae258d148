/*
 * Handles the arrival sign-in form on top of BaseSignActivity, which supplies tid, location,
 * coordinates, the remark field and the photo list. On the right button it first drops a trailing
 * blank photo entry. It then stops if the attendance type does not match or a MS45_VacationSign
 * record already exists for tid. Otherwise it saves the photos and an arrival record with type "1"
 * linked to the latest departure, queues their uploads, starts the upload services, and replaces
 * itself with the review screen.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

public class ArrivedSignInActivity extends BaseSignActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txvTitle.setText(R.string.title_arrivedSignIn);
        btnRight.setText(R.string.title_attendanceSignIn);
    }
    /**
     * Uses the first row of the getDepartTID query as the linked departure. With no row it returns
     * an empty string, which is then stored as SignInID.
     */
    private String getDepartTID(){
        List<ArrivedSignInOutEntity> list = new ArrivedSignInOutEntity.Dao(this).getDepartTID();
        if (list == null || list.isEmpty()) return "";
        return list.get(0).getTID();
    }

    @Override
    public void onButtonRightClick() {
        // A last entry whose URL is empty or whitespace-only is removed before any check, so it is
        // never saved.
        if(mPhotoList.size()>0 && TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(mPhotoList.size() - 1).getPhotocURL())){
            mPhotoList.remove(mPhotoList.size()-1);
        }
        // If either check fails, changeAdapterData runs and nothing is saved.
        if (!isMatchAttendanceType()){
            changeAdapterData();
            return;
        }
        if (IsHaveDateBefore("MS45_VacationSign",tid)){
            changeAdapterData();
            return;
        }
        ArrivedSignInOutEntity arrivedSignInOutEntity = new ArrivedSignInOutEntity();
        arrivedSignInOutEntity.setTID(tid);
        arrivedSignInOutEntity.setAttendanceType("1");
        arrivedSignInOutEntity.setAttendanceDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        arrivedSignInOutEntity.setLocation(adress);
        arrivedSignInOutEntity.setLNG(String.valueOf(lonitude));
        arrivedSignInOutEntity.setLAT(String.valueOf(latitude));
        arrivedSignInOutEntity.setAccuracy("");
        arrivedSignInOutEntity.setSignInID(getDepartTID());
        arrivedSignInOutEntity.setRemark(edtMark.getText().toString().trim());
        if (mPhotoList != null && !mPhotoList.isEmpty()){
            SignInPhotoEntity.Dao dao = new SignInPhotoEntity.Dao(this);
            String prefix = VSfaConfig.getImageSDFolderPath();
            for (SignInPhotoEntity entity : mPhotoList ) {
                // Stored paths are made relative by removing the image folder prefix. For example,
                // prefix /sdcard/img/ turns /sdcard/img/a.jpg into a.jpg. The upload tasks below
                // receive that relative path.
                entity.setPhotocURL(entity.getPhotocURL().replace(prefix,""));
                entity.setFKID(tid);
                entity.setFKTableKey("02");
                entity.setPhotoType("ArrivedSignIn");
                dao.saveSignInPhoto(entity);
                SyncTaskManager.createUploadData(tid, "TS05_BLLPic", entity.getTID());//上传图片记录
                SyncTaskManager.createUploadImage(tid, entity.getPhotocURL());//上传图片
            }
        }
        // Photos are saved and queued before the sign record. Every upload task is grouped under
        // tid, and the two services are started for that same tid.
        ArrivedSignInOutEntity.Dao dao = new ArrivedSignInOutEntity.Dao(this);
        dao.saveArrivedSign(arrivedSignInOutEntity);
        SyncTaskManager.createUploadData(tid, "MS45_VacationSign", arrivedSignInOutEntity.getTID());//上传签到记录
        SyncService.startUploadDataService(this, "Attendance_Vacation", tid);
        SyncService.startUploadImageService(this, "Attendance_Vacation_photo", tid);
        Intent intent = new Intent(ArrivedSignInActivity.this,ArrivedSignReviewActivity.class);
        intent.putExtra("TID",arrivedSignInOutEntity.getTID());
        startActivity(intent);
        // finish takes this form off the back stack, so Back from the review screen does not
        // return here.
        finish();
    }
}
