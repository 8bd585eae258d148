/*
 * Records a clock-in style work proof: the screen may first require face verification, and then
 * saves an MS135 record with its TS51 photos and queues both for upload. onCreate starts
 * startFaceVerify, whose listener stores the verification result and adds the watermarked face
 * photo at index 0 of the photo grid. saveData builds the record through saveData_getProofEntity,
 * which subclasses may override to change fields. It then saves the record and its pictures under
 * one sync batch and moves to the review screen. The face fields mFaceVerifyNeed, mFaceValidated,
 * mFaceValidatedScore and mFaceValidatedLiveness are shared between the verification callbacks,
 * the context menu and the saved entity.
 */
package net.fentalio.vsfa.v108v.proof;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.OpenCameraFaceVerifyActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.WatermarkUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v108v.proof.entity.CM14_ClockOutRuleEntity;
import net.fentalio.vsfa.v108v.proof.entity.CM27_ClockOutRangeEntity;
import net.fentalio.vsfa.v108v.proof.entity.MS135_ClockOutRecordEntity;
import net.fentalio.vsfa.v108v.proof.entity.TS51_ClockOutPicEntity;

public class WorkProofInActivity extends BaseWorkProofActivity {

    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the launching intent and is forwarded to the review screen in
        // saveData.
        title = getIntent().getStringExtra("TITLE");
        txvTitle.setText(title);

        startFaceVerify();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(!mFaceVerifyNeed){
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }
        // When face verification is active, position 0 holds the face photo that onSuccess
        // inserted, so it is offered only the view-large-picture item; other positions get the
        // base menu.
        selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (selectedMenuInfo.position == 0) {
            menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        } else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    protected void saveData() {
        // A record already stored under this tid means the random ID collided, so a new one is
        // drawn. This happens before saveData_getProofEntity and the photo loop, both of which
        // read tid.
        if (IsHaveDateBefore("MS135_ClockOutRecord", tid)) {
            LogEx.w(getClass().getSimpleName(), "能走到此那么代表今天没有进行签到，意味着出现了罕见的随机ID重复", tid);
            tid = RandomUtils.getRrandomUUID();
        }
        // One batch ID groups the record, its pictures and their image files, so the upload
        // services handle them together.
        final String batchID = RandomUtils.getRrandomUUID();
        final MS135_ClockOutRecordEntity entity = saveData_getProofEntity();
        new MS135_ClockOutRecordEntity.DAO(this)
                .saveProofIn(entity);
        SyncTaskManager.createUploadData(this, batchID, "MS135_ClockOutRecord", entity.getTID());

        // 保存图片
        List<TS51_ClockOutPicEntity> list = new ArrayList<>();
        if (gridViewlistPic != null && !gridViewlistPic.isEmpty()) {

            for (TS51_ClockOutPicEntity entityTS51 : gridViewlistPic) {
                // Entries without a photo URL are dropped. Each kept picture is linked to the
                // record through tid and gets a fresh TID of its own.
                if (!TextUtils.isEmpty(entityTS51.getPhotoURL())) {
                    entityTS51.setPhotoURL(entityTS51.getPhotoURL());
                    entityTS51.setClockOutID(tid);
                    entityTS51.setTID(RandomUtils.getRrandomUUID());
                    entityTS51.setIsDelete("0");
                    list.add(entityTS51);
                }
            }
            // The picture save and the image upload service run only when at least one photo was
            // kept; the data upload service below always starts.
            if (list.size() > 0) {
                new TS51_ClockOutPicEntity.ClockOutPicDao(this).save(list);
                SyncTaskManager.createUploadData(batchID, "TS51_ClockOutPic", "TID", list);
                SyncTaskManager.createUploadImage(batchID, "PhotocURL", list);
                SyncService.startUploadImageService(this, "Proof_photo", batchID);
            }
        }

        SyncService.startUploadDataService(this, "Proof", batchID);

        Intent intent1 = new Intent(this, WorkProofReViewActivity.class);
        intent1.putExtras(getIntent());
        intent1.putExtra("ProofTID", entity.getTID());
        intent1.putExtra("TITLE", title);
        startActivity(intent1);
        // Finishing after opening the review screen keeps Back from returning to this saved form.
        finish();
    }

    protected MS135_ClockOutRecordEntity saveData_getProofEntity() {
        final MS135_ClockOutRecordEntity entity = new MS135_ClockOutRecordEntity();
        entity.setClockOutDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setClockOutTime(VSfaInnerClock.getCurrentDateTime("HH:mm:ss"));
        // Coordinates, accuracy and address are stored only when a location has been received;
        // otherwise those fields are left unset.
        if (mCurrentLocation != null) {
            entity.setLAT(String.valueOf(mCurrentLocation.getLatitude()));
            entity.setLNG(String.valueOf(mCurrentLocation.getLongitude()));
            entity.setAccuracy(String.valueOf(mCurrentLocation.getAccuracy()));
            entity.setLocation(mCurrentLocation.getAddress());
        }
        entity.setWorkTypeKey(mSelectedType == null ? null : mSelectedType.getKey());
        entity.setRemark(edtMark.getText().toString().trim());
        entity.setTID(tid);
        entity.setPhoneModel(Utils.getPhoneModel());

        final String workMenu = getIntent().getStringExtra("举证菜单模板Entity对应的JSON");
        // The rule template travels as JSON in the intent; if it does not parse, the rule type,
        // validity and rule ID are not filled in.
        CM14_ClockOutRuleEntity ruleEntity = JsonUtils.fromJson(workMenu, CM14_ClockOutRuleEntity.class);
        if (ruleEntity != null) {
            entity.setRuleTypeKey(ruleEntity.getRuleTypeKey());
            entity.setIsValid(ruleEntity.getDefaultOfIsValid());
            entity.setClockOutRuleID(ruleEntity.getTID());
        }
        entity.setValue("IsDelete", "0");
        entity.setValue("PersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
        entity.setValue("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
        entity.setValue("AccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        //人脸识别结果
        entity.setFaceValidated(mFaceValidated==false?"0":"1");
        entity.setFaceValidatedScore(String.valueOf(mFaceValidatedScore));
        entity.setFaceLiveness(String.valueOf(mFaceValidatedLiveness));

        return entity;
    }

    private boolean mFaceVerifyNeed;
    private boolean mFaceValidated;
    private double mFaceValidatedScore;
    private int mFaceValidatedLiveness;

    /**
     * 人脸识别类型为1或2时启动人脸识别；类型为1时识别失败则关闭界面
     */
    private void startFaceVerify() {
        // Types 1 and 2 start verification, and any other value skips it. Type 1 is passed as true
        // to the camera screen, and failing it closes this screen.
        final int faceVerifyType = Utils.obj2int(getWorkProofMenuEntity().getIsEnabledFaceVerify());
        if (faceVerifyType == 1||faceVerifyType==2) {
            // Accounts that the range table does not require to verify return early, with
            // mFaceVerifyNeed left false.
            if(!CM27_ClockOutRangeEntity.DAO.isCurrentAccountNeedFaceVerify(getWorkProofMenuEntity().getTID())){
                return;
            }
            mFaceVerifyNeed = true;
            OpenCameraFaceVerifyActivity.start(this, faceVerifyType == 1,new OpenCameraFaceVerifyActivity.OnActivityResultListener() {
                // Set through setFaceVerifyType before the listener is handed to start(), because
                // an anonymous class has no constructor to receive it.
                private int mFaceVerifyType;
                @Override
                public void onFailed() {
                    if(mFaceVerifyType==1){
                        WorkProofInActivity.this.setResult(RESULT_CANCELED);
                        WorkProofInActivity.this.finish();
                    } else {
                        // Under type 2 a failure is tolerated: the proof goes on without the face
                        // requirement, and the context menu falls back to the base behaviour.
                        mFaceVerifyNeed = false;
                    }
                }

                @Override
                public void onIdCardAddedSuccess() {
                    // Once an ID card is registered, the whole check runs again from the start.
                    WorkProofInActivity.this.startFaceVerify();
                }

                @Override
                public void onSuccess(boolean validated, double similarity, int liveness, String imagePath) {
                    // The result is kept even when validated is false, so the saved entity records
                    // a failed match with its score.
                    mFaceValidated=validated;
                    mFaceValidatedScore = similarity;
                    mFaceValidatedLiveness = liveness;
                    // If watermarking fails, the helper has already restarted verification, so no
                    // photo is added here.
                    if (!startFaceVerify_onFaceVerifySuccess_addWaterMaker(imagePath)) {
                        return;
                    }
                    TS51_ClockOutPicEntity entity = new TS51_ClockOutPicEntity();
                    // Stored as a path relative to the image folder by removing that folder
                    // prefix.
                    entity.setPhotoURL(imagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));
                    entity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                    gridViewlistPic.add(0, entity);
                    gridViewAdapter.refresh();
                }

                public OpenCameraFaceVerifyActivity.OnActivityResultListener setFaceVerifyType(int faceVerifyType){
                    mFaceVerifyType=faceVerifyType;
                    return this;
                }
            }.setFaceVerifyType(faceVerifyType));
        }
    }

    /**
     * Stamps the current address (empty without a location) and the inner clock's time onto the
     * face photo and saves it. It returns false, after a toast and a fresh startFaceVerify, when
     * the saved path is blank or the file does not exist.
     */
    private boolean startFaceVerify_onFaceVerifySuccess_addWaterMaker(String oldImagePath) {
        //加入水印(地址和日期)
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.addWaterMark("05", mCurrentLocation != null ? mCurrentLocation.getAddress() : "");

        String newImagePath;
        Bitmap bmp = ImageUtils.getBitmap(oldImagePath);
        bmp = WatermarkUtils.addWatermarkWhenNeed(bmp, photoPanelArgs, VSfaInnerClock.getCurrentCalendar());
        newImagePath = ImageUtils.saveBitmapToSd(bmp, VSfaConfig.getImageQuantity(), oldImagePath);
        // The bitmap is recycled only after saveBitmapToSd has written it out.
        ImageUtils.recycleQuietly(bmp);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newImagePath) || !FileUtils.exists(newImagePath)) {
            LogEx.e(getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", "oldImagePath=", oldImagePath);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            startFaceVerify();
            return false;
        }
        return true;
    }
}
