/*
 * Edits an existing fee agreement by reusing the add-screen flow and loading its data from DAOs
 * instead of starting blank. Every lookup is keyed by the agreement tid taken from the launching
 * intent's extra. Saving deletes the stored agreement before the parent save runs. The
 * customer-boss signature is shown from a local file, or is downloaded first when the file is
 * missing. A broadcast receiver registered in restoreView redraws the signature when a download
 * finishes, and onDestroy unregisters it.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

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
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

public class FeeEditActivity extends FeeAddActivity {
    public static final String INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID = "MS_FEE_ID";
    private MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;

    @Override
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        // Caches the loaded agreement, so later calls return the same instance; a null result is
        // not cached, so the DAO lookup repeats on the next call.
        if (mMS174_FeeAgreementEntity != null) { return mMS174_FeeAgreementEntity; }
        mMS174_FeeAgreementEntity = (new MS174_FeeAgreementEntity.DAO(this)).getItem(getMS174_FeeAgreementTid());
        return mMS174_FeeAgreementEntity;
    }

    protected String getMS174_FeeAgreementTid()
    {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_MS_174_FEE_AGREEMENT_TID);
    }

    @Override
    protected List<MS184_AssetEntity> getMS184_AssetEntityList() {
        return (new MS184_AssetEntity.DAO(this)).getItems(getMS174_FeeAgreementTid(), true);
    }

    @Override
    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        return (new TS68_FeeAgreementDtlEntity.DAO(this)).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
        return (new TS70_FeeExChangeDtlEntity.DAO(this)).getItems(getMS174_FeeAgreementTid());
    }

    @Override
    protected boolean isHadTheSameItemInValidDate(String feeCategoryName, String feeItemCode, String feeType, String beginDate, String endDate) {
        // The edited agreement's tid is passed to the DAO check along with the category, item,
        // type and date range.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJMLYP(feeCategoryName, feeItemCode, feeType, beginDate, endDate, getMS174_FeeAgreementTid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreView();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the parent teardown, pairing the registration made in restoreView.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    protected void onSave() {
        // Removes the stored agreement loaded for this tid before the parent save runs.
        MS174_FeeAgreementEntity.DAO.delete(mContext,getMS174_FeeAgreementEntity());
        super.onSave();
    }

    @Override
    protected void restoreView() {
        super.restoreView();
        // For a customer named "A", the title reads "编辑费用(A)".
        getTextView(R.id.txvTitle).setText(String.format("编辑费用(%s)", getCustomerName()));
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                showSignatureImage();
            }
        });
    }

    @Override
    protected void showSignatureImage() {
        ImageView imgSignature = getImageView(R.id.imgSignature);
        String signatureImage = getMS174_FeeAgreementEntity().getCusBossSignature();
        // Records the stored path even when it is blank, so the field always mirrors the
        // agreement's signature.
        mHandwritingImagePath = signatureImage;
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(signatureImage)) {
            if (VSfaConfig.getImageSDFile(signatureImage).exists()) {
                // A file that exists but fails to decode shows the error drawable.
                if (!ImageUtils.setImageViewBitmap(imgSignature, VSfaConfig.getImageSDFile(signatureImage).getAbsolutePath())) {
                    imgSignature.setImageResource(R.drawable.pic_error);
                }
            } else {
                // Shows a placeholder and starts the download; when it completes, the receiver
                // calls this method again and the file is then found.
                imgSignature.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), signatureImage);
            }
        }
        else {
            // A blank or whitespace-only path gets the placeholder and no download.
            imgSignature.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }
}
