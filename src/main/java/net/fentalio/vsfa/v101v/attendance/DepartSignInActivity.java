/*
 * Handles the store-arrival sign-in button. It drops the grid's add-photo placeholder, checks the
 * configured photo and location rule, and refuses a second save under the same tid. It then stores
 * each photo with the tid as foreign key, stores the sign record, queues both for upload, starts
 * the data and image upload services and opens DepartSignInReviewActivity with the TID.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity;

/***
 * 到店打卡
 */
public class DepartSignInActivity extends BaseSignActivity  {

    @Override
    public void onButtonRightClick() {

        // Removing the trailing URL-less placeholder lets the check and the save loop see only
        // real photos.
        if (mPhotoList.size() > 0 && TextUtils.isEmptyOrOnlyWhiteSpace(mPhotoList.get(mPhotoList.size() - 1).getPhotocURL())) {
            mPhotoList.remove(mPhotoList.size() - 1);
        }

        if (!isMatchAttendanceType()) {
            // Puts the placeholder back so the user can add photos and try again.
            changeAdapterData();
            return;
        } else {
            // If a row with this tid already exists in MS45_VacationSign, nothing is saved
            // again.
            if (IsHaveDateBefore("MS45_VacationSign", tid) ) {
                // Restores the placeholder here too; the screen stays open.
                changeAdapterData();
                return;
            }
            ArrivedSignInOutEntity arrivedSignInOutEntity = new ArrivedSignInOutEntity();
            arrivedSignInOutEntity.setTID(tid);
            arrivedSignInOutEntity.setAttendanceType("0");// 到店签到
            arrivedSignInOutEntity.setAttendanceDateTime(VSfaInnerClock.getCurrentDateTime4DB());
            arrivedSignInOutEntity.setLocation(adress);
            arrivedSignInOutEntity.setLNG(String.valueOf(lonitude));
            arrivedSignInOutEntity.setLAT(String.valueOf(latitude));
            arrivedSignInOutEntity.setAccuracy("");
            arrivedSignInOutEntity.setRemark(edtMark.getText().toString().trim());
            if (mPhotoList != null && !mPhotoList.isEmpty()) {
                SignInPhotoEntity.Dao dao = new SignInPhotoEntity.Dao(this);
                String rootPath = VSfaConfig.getImageSDFolderPath();
                for (SignInPhotoEntity entity : mPhotoList) {

                    // Stores the path without the image root folder prefix; the same relative path
                    // is queued for image upload below.
                    entity.setPhotocURL(entity.getPhotocURL().replace(rootPath, ""));
                    entity.setFKID(tid);
                    entity.setFKTableKey("02");
                    entity.setPhotoType("DepartSignIn");// 到店打卡
                    dao.saveSignInPhoto(entity);
                    // Each photo gets its own data upload task under the tid, plus an image upload
                    // task.
                    SyncTaskManager.createUploadData(tid, "TS05_BLLPic",
                    		entity.getTID());
                    SyncTaskManager.createUploadImage(tid,entity.getPhotocURL());
                }
            }
            new ArrivedSignInOutEntity.Dao(this).saveArrivedSign(arrivedSignInOutEntity);
            SyncTaskManager.createUploadData(tid,
    				"MS45_VacationSign",
    				arrivedSignInOutEntity.getTID());
            // Both services start for this tid only after every row has been saved and queued.
            SyncService.startUploadDataService(this, "Attendance_Vacation", tid);
            SyncService.startUploadImageService(this, "Attendance_Vacation_photo", tid);
            Intent intent = new Intent(this, DepartSignInReviewActivity.class);
            intent.putExtra("TID", arrivedSignInOutEntity.getTID());
            startActivity(intent);
            // Finishing removes this screen, so going back from the review does not return to a
            // sign-in that is already saved.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txvTitle.setText(R.string.title_departSignIn);
        btnRight.setText(R.string.label_SignIn);
    }
}
