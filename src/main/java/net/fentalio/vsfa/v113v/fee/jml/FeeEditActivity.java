/*
 * Reuses the fee-agreement entry screen from FeeAddActivity to edit an existing agreement,
 * identified by the TID in the launching intent. The overridden getters give the parent the stored
 * header, TS68 detail rows and TS70 exchange rows for that TID. The duplicate-item check also
 * passes the TID. After the parent's onCreate, restoreView sets a title with the customer name and
 * registers a download receiver that redraws the boss signature; onDestroy unregisters it. Saving
 * runs the parent save, then deletes the loaded agreement record through its DAO.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.List;

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;

public class FeeEditActivity extends FeeAddActivity {
    /**
     * Every lookup in this class reads the TID fresh from the intent under this key.
     */
    public static final String INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID = "MS_FEE_ID";
    private MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;

    @Override
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        // Caches the loaded header; a null result is not cached, so each call retries the query.
        if (mMS174_FeeAgreementEntity != null) {
            return mMS174_FeeAgreementEntity;
        }
        return this.mMS174_FeeAgreementEntity = new MS174_FeeAgreementEntity.DAO(this).getItem(getMS174_FeeAgreementTid());
    }

    protected String getMS174_FeeAgreementTid() {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID);
    }

    @Override
    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        // Queried anew on every call, unlike the cached header.
        return new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
        return new TS70_FeeExChangeDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected boolean isHadTheSameItemInValidDate(String currentSelectedFeeItemCode, String currentSelectedValidDateFrom, String currentSelectedValidDateTo, String currentSelectedFeeItemTid) {
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJML(currentSelectedFeeItemCode,currentSelectedValidDateFrom,currentSelectedValidDateTo,currentSelectedFeeItemTid,
                getMS174_FeeAgreementTid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate, so the title and the signature receiver are applied to
        // views that already exist.
        restoreView();
    }
    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onSave() {
        super.onSave();
        // Order matters: the parent save runs first, then the agreement entity loaded for this
        // edit is deleted.
        MS174_FeeAgreementEntity.DAO.delete(mContext,getMS174_FeeAgreementEntity());
    }

    @Override
    protected void restoreView() {
        super.restoreView();
        // The %s is filled with getCustomerName(), so the customer's name appears inside the
        // parentheses of the edit title.
        getTextView(R.id.txvTitle).setText(String.format("编辑费用(%s)",getCustomerName()));
        // Calls showSignatureImage again once a requested signature file finishes downloading.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showSignatureImage();
            }
        });
    }
    @Override
    protected void showSignatureImage() {
        ImageView mImageView = getImageView(R.id.imgSignature);
        // Also stores the signature path in the inherited mHandwritingImagePath, so the parent's
        // field holds the existing signature.
        String photoUrl = mHandwritingImagePath = getMS174_FeeAgreementEntity().getCusBossSignature();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(photoUrl)) {
            // A missing local file gets a placeholder and a download request; the receiver
            // registered in restoreView calls back here when the download broadcasts.
            if(VSfaConfig.getImageSDFile(photoUrl).exists()){
                if (!ImageUtils.setImageViewBitmap(mImageView, VSfaConfig.getImageSDFile(photoUrl).getAbsolutePath())) {
                    // Shown when the file exists but setImageViewBitmap reports it could not be
                    // loaded.
                    mImageView.setImageResource(R.drawable.pic_error);
                }
            }else{
                mImageView.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), photoUrl);
            }
        } else {
            mImageView.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }
}
