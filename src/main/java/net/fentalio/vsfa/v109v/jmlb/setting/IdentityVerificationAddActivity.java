/*
 * Collects a real-name identity record: three ID card photos (front, back and a hand-held shot)
 * plus name, ID number, phone and address. Each photo button calls takePhoto with its own request
 * code. onActivityResult then runs every returned file through onActivityResult_SaveIt and keeps
 * the result in the matching field, which also drives the preview. Save stays disabled until the
 * agreement checkbox is ticked. onSaveClick validates the form, then either runs the online face
 * check or, after repeated failures, asks for confirmation. Both routes end in onSave, which sends
 * the record to the server or stores it locally for background sync.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduFaceVerifyApi;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;

public class IdentityVerificationAddActivity extends VSfaBaseActivity{
    /**
     * Request codes that tell the three photo kinds apart, both when launching the camera and when
     * its result returns: ZM is the card front, FM the back, SC the hand-held photo.
     */
    private static final int REQUEST_CODE_SFZ_ZM = 7793;// 拍照
    private static final int REQUEST_CODE_SFZ_FM = 7792;// 拍照
    private static final int REQUEST_CODE_SFZ_SC = 7791;// 拍照
    /**
     * Last saved photo for each kind, or null until a shot succeeds. checkIsInvalidInput requires
     * all three, and onSave_getTS115_identityVerificationEntity reads their paths on the
     * assumption that this check has passed.
     */
    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_ZM;
    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_FM;
    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_SC;

    /**
     * Created on first use by getBaiduFaceVerify; its retry count decides between the online check
     * and manual review.
     */
    private BaiduFaceVerifyApi mBaiduFaceVerify;
    private ImageView imgPhoto01;
    private ImageView imgPhoto02;
    private ImageView imgPhoto03;
    /**
     * Returns true at the first failing check after telling the user what is wrong, so only one
     * message shows per tap. The order is the three photos, name, ID number, phone, then address.
     */
    private boolean checkIsInvalidInput() {
        if(mLastPhotoPanelEntity_SFZ_ZM==null){
            ToastEx.show("请拍摄身份证正面");
            return true;
        }
        if(mLastPhotoPanelEntity_SFZ_FM==null){
            ToastEx.show("请拍摄身份证反面");
            return true;
        }
        if(mLastPhotoPanelEntity_SFZ_SC==null){
            ToastEx.show("请拍摄身份证手持照");
            return true;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(getTextView(R.id.edtName).getText()))){
            ToastEx.show("请输入姓名");
            return true;
        }
        // The ID number is upper-cased here and again when the record is built, so a lowercase
        // letter is validated and compared in the same form that gets stored.
        String idCardNumber = TextUtils.valueOfNoNull(getTextView(R.id.edtIdCardNumber).getText()).toUpperCase();
        if(TextUtils.isEmptyOrOnlyWhiteSpace(idCardNumber)){
            ToastEx.show("请输入身份证号");
            return true;
        }else if(!CheckUtils.isIDCardNumber(idCardNumber)){
            ToastEx.show("请输入正确的身份证号");
            return true;
        }else if(TS115_IdentityVerificationEntity.DAO.isHadTheSame(idCardNumber)){
            MessageUtils.showErrorMessageBox(mContext,"此身份证已经存在实名认证信息","请更换别的身份证进行认证.",false);
            return true;
        }
        String phoneNumber = TextUtils.valueOfNoNull(getTextView(R.id.edtPhone).getText());
        if(TextUtils.isEmptyOrOnlyWhiteSpace(phoneNumber)){
            ToastEx.show("请输入手机号");
            return true;
        }else if(!CheckUtils.isMobilePhoneNumber(phoneNumber)){
            ToastEx.show("请输入正确的手机号");
            return true;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(TextUtils.valueOfNoNull(getTextView(R.id.edtAddress).getText()))){
            ToastEx.show("请输入联系地址");
            return true;
        }
        return  false;
    }
    /**
     * Lazily creates one instance and reuses it, so its retry count builds up over every save
     * attempt while this activity lives.
     */
    public BaiduFaceVerifyApi getBaiduFaceVerify(){
        if(mBaiduFaceVerify ==null){
            mBaiduFaceVerify = new BaiduFaceVerifyApi(mContext);
        }
        return mBaiduFaceVerify;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera result returns here and leaves the earlier photo and
        // preview untouched.
        if (resultCode != RESULT_OK) return;
        List<String> fileNames = BuiltInCameraStartHelper.getTakedPhotoFilePathList(data);
        List<String> takeTimes = BuiltInCameraStartHelper.getTakedPhotoDateTimeInMillisecondsList(data);
        switch (requestCode) {
            case REQUEST_CODE_SFZ_SC:
                // Only the last file's result survives the loop. With two files where the first
                // saves and the second fails, the field ends as null and the example placeholder
                // is shown. With no files, the previous entity stays and is shown again.
                int count = fileNames.size();
                for (int i = 0; i < count; i++) {
                    mLastPhotoPanelEntity_SFZ_SC = onActivityResult_SaveIt(fileNames.get(i), takeTimes.get(i));
                }
                // Shows the saved photo; if the bitmap cannot be set, only a warning is logged and
                // the old image remains.
                if(mLastPhotoPanelEntity_SFZ_SC!=null){
                    if(!ImageUtils.setImageViewBitmap(imgPhoto03,mLastPhotoPanelEntity_SFZ_SC.getOriginalPath())){
                        LogEx.w(this.getClass().getSimpleName(),"身份证 手持照片 显示失败",mLastPhotoPanelEntity_SFZ_SC.getOriginalPath());
                    }
                }else{
                    imgPhoto03.setImageResource(R.drawable.shenfenzheng_sc_eg);
                }
                break;
            case REQUEST_CODE_SFZ_FM:
                count = fileNames.size();
                for (int i = 0; i < count; i++) {
                    mLastPhotoPanelEntity_SFZ_FM = onActivityResult_SaveIt(fileNames.get(i), takeTimes.get(i));
                }
                if(mLastPhotoPanelEntity_SFZ_FM !=null){
                    if(!ImageUtils.setImageViewBitmap(findViewById(R.id.imgPhoto02), mLastPhotoPanelEntity_SFZ_FM.getOriginalPath())){
                        LogEx.w(this.getClass().getSimpleName(),"身份证 反面 显示失败", mLastPhotoPanelEntity_SFZ_FM.getOriginalPath());
                    }
                }else{
                    imgPhoto02.setImageResource(R.drawable.shenfenzheng_fm_eg);
                }
                break;
            case REQUEST_CODE_SFZ_ZM:
                count = fileNames.size();
                for (int i = 0; i < count; i++) {
                    mLastPhotoPanelEntity_SFZ_ZM = onActivityResult_SaveIt(fileNames.get(i), takeTimes.get(i));
                }
                if(mLastPhotoPanelEntity_SFZ_ZM !=null){
                    if(!ImageUtils.setImageViewBitmap(imgPhoto01, mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath())){
                        LogEx.w(this.getClass().getSimpleName(),"身份证 正面 显示失败", mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath());
                    }
                }else{
                    imgPhoto01.setImageResource(R.drawable.shenfenzheng_zm_eg);
                }
                break;
        }
    }

    /**
     * Shrinks the photo to the configured maximum size and rotates it by the angle read from the
     * file. It then writes it back at the configured quality, passing the original path. Each
     * failing step logs, shows a toast and returns null, and the caller treats that as no photo.
     */
    protected PhotoPanelEntity onActivityResult_SaveIt(String fileName, String sPhotoDateTimeInMilliseconds) {
        Bitmap resizedImage = ImageUtils.getResizedImage(fileName, VSfaConfig.getImageMaxSize());
        if (resizedImage == null) {
            LogEx.e(getClass().getSimpleName(), "拍照处理失败", fileName);
            ToastEx.makeTextAndShowLong("拍照处理失败!");
            return null;
        }
        int degreen = ImageUtils.readPictureDegree(fileName);
        resizedImage = ImageUtils.rotaingImageView(degreen, resizedImage);
        if (resizedImage == null) {
            LogEx.e( "自动旋转照片失败", fileName);
            ToastEx.makeTextAndShowLong("自动旋转照片失败!");
            return null;
        }

        // The calendar only holds the timestamp: its time is replaced by the camera's millisecond
        // string, and a value that cannot be parsed falls back to 0.
        Calendar photoDateTime = InnerClock.getCurrentCalendar();
        photoDateTime.setTimeInMillis(Utils.obj2long(sPhotoDateTimeInMilliseconds, 0L));
        String newFileName = ImageUtils.saveBitmapToSd(resizedImage, VSfaConfig.getImageQuantity(), fileName);

        // The bitmap is recycled before the result is checked, so it is released on both the
        // success and the failure path.
        ImageUtils.recycleQuietly(resizedImage);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(newFileName)) {
            LogEx.e(getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", fileName);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            return null;
        }

        // newFileName is only tested for emptiness; the entity keeps the path that was passed in,
        // and its date is formatted with milliseconds, for example "2020-01-02 03:04:05 678".
        PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
        photoPanelEntity.setPhotoDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", photoDateTime));
        photoPanelEntity.setOriginalPath(fileName);
        return photoPanelEntity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_person_add);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.getTextView(R.id.txvTitle).setText("开始实名认证");
        // Save starts disabled; the agreement checkbox listener below is what enables it.
        this.getTextView(R.id.btnRight).setEnabled(false);
        this.getTextView(R.id.btnRight).setText("保存");
        this.getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });

        imgPhoto01 = ((ImageView) findViewById(R.id.imgPhoto01));
        // If a photo is already held when the layout is built, the preview shows it instead of the
        // example drawable.
        if(mLastPhotoPanelEntity_SFZ_ZM!=null){
            ImageUtils.setImageViewBitmap(imgPhoto01, mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath());
        }
        // Each take-photo button passes its own request code, which later picks the field and
        // preview in onActivityResult.
        this.findViewById(R.id.btnTakePhoto1).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_CODE_SFZ_ZM);
            }
        }));

        imgPhoto02 = ((ImageView) findViewById(R.id.imgPhoto02));
        if(mLastPhotoPanelEntity_SFZ_FM !=null){
            ImageUtils.setImageViewBitmap(findViewById(R.id.imgPhoto02), mLastPhotoPanelEntity_SFZ_FM.getOriginalPath());
        }
        this.findViewById(R.id.btnTakePhoto2).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_CODE_SFZ_FM);
            }
        }));

        imgPhoto03 = ((ImageView) findViewById(R.id.imgPhoto03));
        if(mLastPhotoPanelEntity_SFZ_SC!=null){
            ImageUtils.setImageViewBitmap(findViewById(R.id.imgPhoto03), mLastPhotoPanelEntity_SFZ_SC.getOriginalPath());
        }
        this.findViewById(R.id.btnTakePhoto3).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_CODE_SFZ_SC);
            }
        }));

        // The save button's enabled state follows this checkbox exactly.
        this.getCheckBox(R.id.ckbSure).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getTextView(R.id.btnRight).setEnabled(isChecked);
            }
        });
        // The user agreement is shown only when the main-server setting ShowUserAgreement is "1",
        // and tapping it opens the agreement page in WebActivity.
        if ("1".equals(CM01_LesseeCM.getValueOnlyFromMainServer("ShowUserAgreement"))) {
            getView(R.id.txvUserAgreement).setVisibility(View.VISIBLE);
            getView(R.id.txvUserAgreement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Pay/UserAgreement.html", ""));
                    startActivity(intent);
                }
            });
        } else {
            // When no agreement is required, the box is ticked in code, which fires the listener
            // set just above and enables save. It is then made INVISIBLE, so it keeps its space in
            // the layout. The listener must be registered first for this to work.
            getCheckBox(R.id.ckbSure).setChecked(true);
            getCheckBox(R.id.ckbSure).setVisibility(View.INVISIBLE);
            getView(R.id.txvUserAgreement).setVisibility(View.GONE);
        }
    }
    /**
     * The tenant setting isCoinNeedOnline picks the server submission or the
     * local-database-plus-sync path.
     */
    private void onSave(){
        if(CM01_LesseeCM.isCoinNeedOnline()){
            onSave_online();
        }else{
            onSave_offline_save2db();
        }
    }
    private void onSaveClick(){
        if(checkIsInvalidInput()) {
            return;
        }
        // More than three means four or more. At a count of 4 the user confirms a dialog and
        // onSave runs with no online check. At a count of 3 the front and hand-held photos go to
        // checkIsOkOnline, with onSave as its callback.
        if(getBaiduFaceVerify().getReTryCount()>3){//重试超过3次后就直接走人工审核流程
            MessageUtils.showDialogSafely(new AlertDialog.Builder(this.mContext)
                    .setCancelable(false)
                    .setMessage("检测到在线认证错误次数过多,自动进入人工审核流程.")
                    .setPositiveButton(R.string.label_Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {onSave();}
                    })
                    .create());
        }else{
            getBaiduFaceVerify().checkIsOkOnline(mLastPhotoPanelEntity_SFZ_ZM, mLastPhotoPanelEntity_SFZ_SC, new Runnable() {
                @Override
                public void run() {onSave();}
            });
        }
    }

    /**
     * Reads the form fields again instead of reusing the values checked in checkIsInvalidInput.
     * Each call creates a new random TID and takes the person from the last login. The status is
     * "01" when the retry count is above 3 and "02" otherwise.
     */
    private TS115_IdentityVerificationEntity onSave_getTS115_identityVerificationEntity(){
        String idCardName = TextUtils.valueOfNoNull(getTextView(R.id.edtName).getText());
        String idCardNumber = TextUtils.valueOfNoNull(getTextView(R.id.edtIdCardNumber).getText()).toUpperCase();
        String phoneNumber = TextUtils.valueOfNoNull(getTextView(R.id.edtPhone).getText());
        String address = TextUtils.valueOfNoNull(getTextView(R.id.edtAddress).getText());
        TS115_IdentityVerificationEntity entity = new TS115_IdentityVerificationEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setVerifiedDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setIDCardName(idCardName);
        entity.setIDCardNumber(idCardNumber);
        entity.setPhoneNumber(phoneNumber);
        entity.setAddress(address);
        entity.setIDCardZM(mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath4save());
        entity.setIDCardFM(mLastPhotoPanelEntity_SFZ_FM.getOriginalPath4save());
        entity.setIDCardSC(mLastPhotoPanelEntity_SFZ_SC.getOriginalPath4save());
        entity.setStatusKey(getBaiduFaceVerify().getReTryCount()>3?"01":"02");
        return entity;
    }
    /**
     * Writes the record to the local DAO first. One new uuid then groups the three image uploads
     * and the data upload task that points at the record's TID, and both upload services are
     * started before the screen closes with RESULT_OK.
     */
    private void onSave_offline_save2db(){
        TS115_IdentityVerificationEntity entity = onSave_getTS115_identityVerificationEntity();
        new TS115_IdentityVerificationEntity.DAO(mContext).save(entity);

        String uuid = RandomUtils.getRrandomUUID();
        onSave_uploadImages(entity,uuid);
        SyncTaskManager.createUploadData(uuid,"TS115_IdentityVerification",entity.getTID());
        SyncService.startUploadDataService(mContext,"IdCardInfo",uuid);

        ToastEx.show("保存成功");
        setResult(RESULT_OK);
        this.finish();
    }
    private void onSave_online(){
        // Stops before building the record or sending anything when no network is available.
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(this.getClass().getSimpleName(), "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }
        final TS115_IdentityVerificationEntity ts115 = onSave_getTS115_identityVerificationEntity();

        // The request parameters repeat the entity fields, and StatusKey is recomputed with the
        // same rule as the entity. The record is not written through the DAO on this path.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
                .setActionName("Contract.ContractManage.ContractSign")
                .addRequestParams("IDCardName",ts115.getIDCardName())
                .addRequestParams("IDCardNumber",ts115.getIDCardNumber())
                .addRequestParams("PhoneNumber",ts115.getPhoneNumber())
                .addRequestParams("Address",ts115.getAddress())
                .addRequestParams("IDCardZM",ts115.getIDCardZM())
                .addRequestParams("IDCardFM",ts115.getIDCardFM())
                .addRequestParams("IDCardSC",ts115.getIDCardSC())
                .addRequestParams("StatusKey",getBaiduFaceVerify().getReTryCount()>3?"01":"02")
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception e) {
                        MessageUtils.showOkMessageBox(mContext,"",e.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse4ContractSign>() {
                    @Override
                    public void onRequestSuccess(ApiResponse4ContractSign result) {
                        // Image uploads are queued only after the server accepts the request,
                        // under a fresh uuid that has no matching data-upload task.
                        onSave_uploadImages(ts115,RandomUtils.getRrandomUUID());
                        if(CM01_LesseeCM.isEnableEContract()){
                            onSave_online_openUrl(result.Data.PageUrl);
                        }else{
                            ToastEx.show("保存成功");
                            setResult(RESULT_OK);
                            IdentityVerificationAddActivity.this.finish();
                        }

                    }
                }).requestAsyncWithDialog(this.mContext,ApiResponse4ContractSign.class);
    }
    private void onSave_online_openUrl(String url){
        Intent intent = new Intent(mContext, WebActivity.class);
        if (!url.startsWith("http")) {
            url = ServerConfig.getWebServiceUrl(url, null);
        }
        intent.putExtra("url", url);
        intent.putExtra("title", "在线签约合同");
        // The contract page is started from mContext, and this activity then finishes with
        // RESULT_OK, so the caller sees success while the page is still open.
        mContext.startActivity(intent);
        ToastEx.show("保存成功");
        setResult(RESULT_OK);
        IdentityVerificationAddActivity.this.finish();
    }
    /**
     * Queues all three photo paths under the caller's uuid, then starts the image upload service
     * with the "IdCardPhotos" label.
     */
    private void onSave_uploadImages(TS115_IdentityVerificationEntity entity, String uuid){
        SyncTaskManager.createUploadImage(uuid, entity.getIDCardZM());
        SyncTaskManager.createUploadImage(uuid,entity.getIDCardFM());
        SyncTaskManager.createUploadImage(uuid, entity.getIDCardSC());
        SyncService.startUploadImageService(mContext,"IdCardPhotos",uuid);
    }

    /**
     * A code of -1 is ignored, and without mounted external storage the method only warns. The
     * front and back use the ID-card camera screen, with a flag that differs between them. Any
     * other code falls through to the built-in camera for the hand-held photo.
     */
    protected void takePhoto(int requestCode) {
        if(requestCode == -1) return;
        if(!Utils.checkIsHasSdcard()){
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w(this.getClass().getSimpleName(),"takePhoto","No SDcard","Environment.getExternalStorageState()=", Environment.getExternalStorageState());
            return;
        }
        File fileTarget = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());

        if(requestCode==REQUEST_CODE_SFZ_ZM){
            ToastEx.show("请拍摄身份证正面照片");
            OpenCameraTakeIDCardActivity.takePhotoWithOpenCamera(this,false, fileTarget, REQUEST_CODE_SFZ_ZM, 1);
        }else if(requestCode==REQUEST_CODE_SFZ_FM){
            ToastEx.show("请拍摄身份证反面照片");
            OpenCameraTakeIDCardActivity.takePhotoWithOpenCamera(this,true, fileTarget, REQUEST_CODE_SFZ_FM, 1);
        }else{
            ToastEx.show("请拍摄手持身份证照片");
            BuiltInCameraStartHelper.takePhotoWithOpenCamera(this, fileTarget, REQUEST_CODE_SFZ_SC, 1);
        }
    }
}
