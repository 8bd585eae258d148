/*
 * Common-information tab of the special fee agreement. It shows the dealer name and an editable
 * shop phone number that updates the model only with valid numbers. It also shows a signature
 * image: tapping the signature area opens HandwritingActivity and stores the returned image path
 * in the model.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ImageView;

import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment3;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v113v.fee.jmlyp.HandwritingActivity;

public class FeeSpecialAddCommonFragment extends VSfaBaseFragment3<FeeSpecialAddModel> {
    @Override
    public int getLayoutResId() {
        return R.layout.work_fee_add_jml2_special_common;
    }

    @Override
    public void initDefaultView() {
        getView(R.id.layoutSignature).setOnClickListener((v) -> {
            startActivityForResult(new Intent(requireContext(), HandwritingActivity.class), (resultCode, data) -> {
                // A cancelled result or missing data leaves the model unchanged. If the extra is
                // absent, getStringExtra yields null and null is stored.
                if (resultCode != Activity.RESULT_OK || data == null) return;
                String imagePath = data.getStringExtra("HandwritingImageAbsolutePath");
                requireDataModel().mHandwritingImagePath = imagePath;
                ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), imagePath);
            });
        });
    }

    /**
     * Empty because the activity supplies the model through setDataModel before calling
     * onModelReady.
     */
    @Override
    protected void initModelAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onModelReady() {
        getTextView(R.id.txvBlock).setText(requireDataModel().mSelectedDealerName);
        getTextView(R.id.edtCustomerTel).setText(requireDataModel().getContactorPhoneOrTel());
        // The watcher is added after setText, so filling in the initial value does not trigger it.
        // An invalid number only shows a toast, and the model keeps its previous value.
        getTextView(R.id.edtCustomerTel).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (!CheckUtils.isPhoneNumber(s.toString())) {
                    ToastEx.showLong("无效的店主电话号码");
                    return;
                }
                requireDataModel().setContactorPhoneOrTel(String.valueOf(s));
            }
        });
        showSignatureImage();
    }

    /**
     * A blank path shows nothing. If the file exists locally it is loaded, with an error image
     * shown if loading fails. Otherwise a placeholder is shown and a download of the image starts.
     */
    protected void showSignatureImage() {
        ImageView imgSignature = getImageView(R.id.imgSignature);
        String signatureImagePath = requireDataModel().mHandwritingImagePath;
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(signatureImagePath)) {
            if (VSfaConfig.getImageSDFile(signatureImagePath).exists()) {
                if(!ImageUtils.setImageViewBitmap(imgSignature, VSfaConfig.getImageSDFile(signatureImagePath).getAbsolutePath()))
                {
                    imgSignature.setImageResource(R.drawable.pic_error);
                }
            } else {
                imgSignature.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), signatureImagePath);
            }
        }
    }
}
