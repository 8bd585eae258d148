package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.TS146_PersonFaceSampleEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * 人脸验证拍照: takes a photo with the front camera of the built-in camera. When the person has no face
 * sample yet (TS146_PersonFaceSample), the photo is saved and uploaded as the sample and the caller is told
 * (onIdCardAddedSuccess); otherwise the photo is returned for the record (onSuccess). No face-comparison
 * engine runs in this app, so the photo is reported as not validated (similarity 0, liveness 0).
 */
public class OpenCameraFaceVerifyActivity extends VSfaBaseActivity {
    private static final int REQUEST_CODE_TAKE_PHOTO = 2301;
    private static final String EXTRA_KEY_BOOL_IS_MUST = "IsMust";
    private static final String EXTRA_KEY_STR_IMAGE_PATH = "ImagePath";
    private static final String EXTRA_KEY_BOOL_SAMPLE_ADDED = "IsFaceSampleAdded";

    public static abstract class OnActivityResultListener {
        public abstract void onSuccess(boolean validated, double similarity, int liveness, String imagePath);

        public abstract void onFailed();

        public abstract void onIdCardAddedSuccess();
    }

    public static void start(AvoidOnActivityResultStarter starter, boolean isMust, final OnActivityResultListener listener) {
        Intent intent = new Intent(starter.getContext(), OpenCameraFaceVerifyActivity.class);
        intent.putExtra(EXTRA_KEY_BOOL_IS_MUST, isMust);
        starter.startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (listener == null) return;
                if (resultCode != Activity.RESULT_OK || data == null) {
                    listener.onFailed();
                } else if (data.getBooleanExtra(EXTRA_KEY_BOOL_SAMPLE_ADDED, false)) {
                    listener.onIdCardAddedSuccess();
                } else {
                    listener.onSuccess(false, 0, 0, data.getStringExtra(EXTRA_KEY_STR_IMAGE_PATH));
                }
            }
        });
    }

    private File mPhotoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        mPhotoFile = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());
        BuiltInCameraStartHelper.takePhotoWithOpenCamera(this, mPhotoFile, REQUEST_CODE_TAKE_PHOTO, 1, true, 0);
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNow(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE_PHOTO) return;
        List<String> photos = resultCode == RESULT_OK ? BuiltInCameraStartHelper.getTakedPhotoFilePathList(data) : null;
        if (photos == null || photos.isEmpty()) {
            ToastEx.show("未拍摄人脸照片");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String imagePath = photos.get(0);
        Intent result = new Intent().putExtra(EXTRA_KEY_STR_IMAGE_PATH, imagePath);
        if (!TS146_PersonFaceSampleEntity.DAO.isHadFaceInfo()) {
            saveFaceSample(imagePath);
            result.putExtra(EXTRA_KEY_BOOL_SAMPLE_ADDED, true);
            ToastEx.show("已登记人脸样本");
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void saveFaceSample(String imagePath) {
        TS146_PersonFaceSampleEntity entity = new TS146_PersonFaceSampleEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setFaceSampleURL(imagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));
        entity.setAddDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss", VSfaInnerClock.getCurrentCalendar()));
        entity.setIsDelete("0");
        new TS146_PersonFaceSampleEntity.DAO(this).save(entity);
        String taskId = entity.getTID();
        SyncTaskManager.createUploadImage(taskId, entity.getFaceSampleURL());
        SyncService.startUploadImageService(this, "PersonFaceSampleImage", taskId);
        SyncTaskManager.createUploadData(taskId, TS146_PersonFaceSampleEntity.TABLE_NAME, entity.getTID());
        SyncService.startUploadDataService(this, "PersonFaceSample", taskId);
    }
}
