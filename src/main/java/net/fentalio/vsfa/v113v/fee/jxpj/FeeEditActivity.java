/*
 * Reopens a saved fee agreement for editing by reusing the inherited add screen and feeding it
 * records loaded by the agreement id passed in the intent. The header, detail lines, payment,
 * exchange lines and photos are each read through DAOs keyed by that id. Only the header entity is
 * cached after its first load. Photos and the signature are shown from local image files, and any
 * missing file is queued for download. A broadcast receiver registered in restoreView redraws the
 * signature, onDestroy unregisters it, and saving deletes the stored agreement before the parent's
 * save runs.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

public class FeeEditActivity extends FeeAddActivity {
    private MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;
    /**
     * Puts the customer fields and the agreement id (under "MS_FEE_ID") into the intent, then
     * starts the editor with request code 0 so the caller gets a result back.
     */
    public static void startActivityForResult(BaseActivity activity, String customerId, String customerName,
                                              String customerNum, String customerPhone, String customerAddress,
                                              String customerDistance, String tid){
        Intent intent = new Intent(activity,FeeEditActivity.class);
        intent.putExtra("CustomerId",customerId);
        intent.putExtra("CustomerName",customerName);
        intent.putExtra("CustomerNumber",customerNum);
        intent.putExtra("CustomerPhone",customerPhone);
        intent.putExtra("Address",customerAddress);
        intent.putExtra("Distance",customerDistance);
        intent.putExtra("MS_FEE_ID",tid);
        activity.startActivityForResult(intent,0);
    }

    @Override
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity(){
        // The header is loaded once and then reused, so the signature path and the delete in
        // onSave use the object read at first access. A null result from the DAO is not cached,
        // and the lookup repeats on every call.
        if(mMS174_FeeAgreementEntity!=null){
            return mMS174_FeeAgreementEntity;
        }
        return mMS174_FeeAgreementEntity =  new MS174_FeeAgreementEntity.DAO(this).getItem(getMS174_FeeAgreementTid());
    }

    /**
     * Every query in this class is keyed by this extra, which is null unless the intent carried
     * "MS_FEE_ID".
     */
    protected String getMS174_FeeAgreementTid() {
        return getIntent().getStringExtra("MS_FEE_ID");
    }

    @Override
    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        return new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected TS69_FeePaymentDtlEntity getTS69_FeePaymentDtlEntity() {
        return new TS69_FeePaymentDtlEntity.DAO(this).getByMs174Id(getMS174_FeeAgreementTid());
    }

    @Override
    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
        return new TS70_FeeExChangeDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected boolean isHadTheSameItemInValidDate(String visitStartTime, String visitEndTime, String feeItemId, String mFeeType) {
        // Unlike a plain date, item and type check, this passes the current agreement id into the
        // duplicate test as well.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJXPJ(visitStartTime,visitEndTime,feeItemId,mFeeType,getMS174_FeeAgreementTid());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fills the photo grid with the stored pictures as the fragment attaches.
        if(fragment instanceof PhotoTakerGridViewFragment) {
            ((PhotoTakerGridViewFragment) fragment).setTakedPhotoList(restoreData_getTakedPhotoList());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreView();
    }

    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onSave() {
        // The stored agreement is deleted before the inherited save runs, so the deletion has
        // already happened even if that save throws.
        MS174_FeeAgreementEntity.DAO.delete(mContext,getMS174_FeeAgreementEntity());
        super.onSave();
    }

    protected List<PhotoPanelEntity> restoreData_getTakedPhotoList() {
        List<PhotoPanelEntity> result = new ArrayList<>();
        List<TS71_FeeAgreementPicEntity>  imagePathList = new TS71_FeeAgreementPicEntity.Dao(this).getItemsByMs174Tid(getMS174_FeeAgreementTid());
        for (TS71_FeeAgreementPicEntity entity : imagePathList) {
            // A path is added for each stored picture even when its file is absent, so the grid
            // lists all of them; a download starts only for missing files.
            File photoFile = VSfaConfig.getImageSDFile(entity.getPhotoURL());
            result.add(new PhotoPanelEntity(photoFile.getAbsolutePath()));
            if(!photoFile.exists()){
                SyncServiceDwonCustomerImage.startDownloadImage(mActivity,entity.getPhotoURL());
            }
        }
        return result;
    }
    @Override
    protected void restoreView() {
        super.restoreView();
        // The title text includes the customer name in parentheses.
        getTextView(R.id.txvTitle).setText(String.format("编辑费用(%s)", getCustomerName()));
        // The receiver redraws the signature on every broadcast it gets, not only those for the
        // signature file. It is unregistered in onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showSignatureImage();
            }
        });
    }

    @Override
    protected void showSignatureImage() {
        ImageView imgSignature = getImageView(R.id.imgSignature);
        // Writes the inherited mHandwritingImagePath, so parent code sees the saved signature
        // path. A blank path shows the default image. An existing file is decoded, with pic_error
        // shown if decoding fails. A missing file shows the placeholder and starts a download with
        // the application context.
        mHandwritingImagePath = getMS174_FeeAgreementEntity().getCusBossSignature();
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)) {
            if(VSfaConfig.getImageSDFile(mHandwritingImagePath).exists()) {
                if(!ImageUtils.setImageViewBitmap(imgSignature,VSfaConfig.getImageSDFile(mHandwritingImagePath).getAbsolutePath()))
                    imgSignature.setImageResource(R.drawable.pic_error);
            }else {
                imgSignature.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(),mHandwritingImagePath);
            }
        }else {
            imgSignature.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }
}
