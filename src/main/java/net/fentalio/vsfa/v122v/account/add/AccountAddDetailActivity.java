/*
 * Shows one account-add request in read-only form. The model loads the record named by the TID
 * extra, then onModelReady fills the fields and locks the editable ones. It also shows or hides
 * rows according to the lessee configuration and the request's status. Each photo comes from a
 * local path or a cached image file, and a missing image starts a download plus a receiver that
 * redraws the image when it arrives. Those receivers are keyed by each image view's hashCode, and
 * onDestroy unregisters the same three keys.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v122v.account.AccountAddRecordStatus;
import net.fentalio.vsfa.v122v.account.AccountAddRecordStatusName;

public class AccountAddDetailActivity extends VSfaBaseActivity3<AccountAddDetailModel> {
    /**
     * Intent extra key that the model reads to pick which record to load.
     */
    public static final String EXTRA_KEY_STR_TABLE_TID = "TID";

    /**
     * Finds and shows a photo in three steps: the path as a local file, then the image cache file
     * from VSfaConfig, then a download. A blank path leaves the view unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    private void ImageUtils_setImageView(final ImageView imageView, final String picPath){
        if(TextUtils.isEmptyOrOnlyWhiteSpace(picPath)){
            return;
        }
        // Backslash separators become forward slashes, so a path like a\b.jpg is looked up as
        // a/b.jpg in both file checks.
        String picUrl = picPath.replace("\\", "/");
        File file = new File(TextUtils.valueOfNoNull(picUrl));
        if(file.exists() && !file.isDirectory()){
            ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath());
            return;
        }
        File imageSDFile = VSfaConfig.getImageSDFile(picUrl);
        if (imageSDFile.exists() && !imageSDFile.isDirectory()) {
            ImageUtils.setImageViewBitmap(imageView, imageSDFile.getAbsolutePath());
        } else if(imageView.getTag() != null){
            LogEx.e(mContext.getClass().getSimpleName(), "ImageUtils_setImageView", "居然出现已经接到图片下载成功的通知后,再去找对应的图片,居然还是找不到的情况.", "picPath=", picPath);
        } else { //下载完成后再次调用本方法显示图片
            // The download uses the original picPath. The receiver marks the view and calls this
            // method again, which then either finds the file or reaches the logging branch.
            SyncServiceDwonCustomerImage.startDownloadImage(mContext, picPath);
            SyncServiceDwonCustomerImage.registerReceiver(imageView.hashCode(), new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    imageView.setTag("HadDownloaded");
                    ImageUtils_setImageView(imageView, picPath);
                }
            });
        }
    }

    @Override
    public void initDefaultView() {
        // The back button returns to the previous screen, and the right title button is hidden
        // because this screen offers no action.
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAddDetailActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_account_add_detail);
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_account_detail;
    }

    private void makeEditTextReadOnly(int edtId){
        ViewUtils.makeEditTextReadOnly(getView(edtId));
    }


    @Override
    protected void onDestroy() {
        // These must use the same hashCode keys as registerReceiver. Otherwise receivers for
        // pending downloads stay registered after the screen is gone.
        SyncServiceDwonCustomerImage.unregisterReceiver(getImageView(R.id.imgPhoto01).hashCode());
        SyncServiceDwonCustomerImage.unregisterReceiver(getImageView(R.id.imgPhoto02).hashCode());
        SyncServiceDwonCustomerImage.unregisterReceiver(getImageView(R.id.imgPhoto03).hashCode());
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        // Returns without drawing anything when no model is set.
        if(getDataModel() == null) return;
        final AccountAddDetailModel.AccountAddDetailData item = getDataModel().getAccountAddDetailData();

        // Each photo button opens its own photo URL full size in ShowBigPicActivity, and the image
        // view next to it shows the same path.
        ImageUtils_setImageView(getImageView(R.id.imgPhoto03), item.SCPhotoUrl);
        findViewById(R.id.btnTakePhoto3).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBigPicActivity.showImage(mContext, item.SCPhotoUrl);
            }
        }));
        ImageUtils_setImageView(getImageView(R.id.imgPhoto01), item.IDCardPhotoUrl);
        findViewById(R.id.btnTakePhoto1).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBigPicActivity.showImage(mContext, item.IDCardPhotoUrl);
            }
        }));

        // Each text field is filled first and then made read-only.
        getTextView(R.id.edtName).setText(item.NickName);
        makeEditTextReadOnly(R.id.edtName);
        getTextView(R.id.edtPersonName).setText(item.PersonName);
        makeEditTextReadOnly(R.id.edtPersonName);
        getTextView(R.id.edtIdCardNumber).setText(item.IDCard);
        makeEditTextReadOnly(R.id.edtIdCardNumber);
        getTextView(R.id.edtPhone).setText(item.Phone);
        makeEditTextReadOnly(R.id.edtPhone);

        // Clearing the hint and the compound drawables makes these selector rows look like plain
        // text, since nothing can be picked on this screen.
        getTextView(R.id.txvSelectOrg).setText(item.DealerName);
        getTextView(R.id.txvSelectOrg).setHint(null);
        getTextView(R.id.txvSelectOrg).setCompoundDrawables(null, null, null, null);
        getTextView(R.id.txvModelName).setText(item.RoleName);
        getTextView(R.id.txvModelName).setHint(null);
        getTextView(R.id.txvModelName).setCompoundDrawables(null, null, null, null);
        // The role row and its sibling view are shown only when the lessee configuration requires
        // a role for new accounts.
        ViewUtils.getSiblingView((View) getView(R.id.txvModelName).getParent(), 1).setVisibility(CM01_LesseeCM.isAccountAddNeedSelectRole()?View.VISIBLE:View.GONE);
        ((View) getView(R.id.txvModelName).getParent()).setVisibility(CM01_LesseeCM.isAccountAddNeedSelectRole()?View.VISIBLE:View.GONE);
        getTextView(R.id.txvName).setText(item.DutyName);
        getTextView(R.id.txvName).setHint(null);
        getTextView(R.id.txvName).setCompoundDrawables(null, null, null, null);
        // The belong-person row and the sibling before it are shown only when configured;
        // otherwise they keep the visibility set in the layout.
        if(CM01_LesseeCM.isAccountAddNeedSelectPersonBelong()) {
            ViewUtils.getSiblingView((View) getView(R.id.txvBelongPerson).getParent(), -1).setVisibility(View.VISIBLE);
            ((View) getView(R.id.txvBelongPerson).getParent()).setVisibility(View.VISIBLE);
            getTextView(R.id.txvBelongPerson).setText(item.BelongName);
            getTextView(R.id.txvBelongPerson).setHint(null);
            getTextView(R.id.txvBelongPerson).setCompoundDrawables(null, null, null, null);
        }
        getTextView(R.id.txvType).setText(item.RecruitTypeName);
        getTextView(R.id.txvType).setHint(null);
        getTextView(R.id.txvType).setCompoundDrawables(null, null, null, null);

        ImageUtils_setImageView(getImageView(R.id.imgPhoto02), item.BankCardPhotoUrl);
        findViewById(R.id.btnTakePhoto2).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBigPicActivity.showImage(mContext, item.BankCardPhotoUrl);
            }
        }));
        getTextView(R.id.edtBankCardNumber).setText(item.BankCardNO);
        makeEditTextReadOnly(R.id.edtBankCardNumber);

        // The apply remark goes through valueOfNoNull, unlike the fields above, which are set as
        // they come.
        getTextView(R.id.edtRemark).setText(TextUtils.valueOfNoNull(item.ApplyRemark));
        makeEditTextReadOnly(R.id.edtRemark);
        // The maker and approval blocks are made visible first, and the status switch below may
        // hide the approval block again, so this order matters.
        getView(R.id.line1).setVisibility(View.VISIBLE);
        getView(R.id.layoutInfo1).setVisibility(View.VISIBLE);
        getTextView(R.id.txvMakerPersonName).setText(TextUtils.valueOfNoNull(item.MakerPersonName));
        getTextView(R.id.txvMakerDateTime).setText(TextUtils.valueOfNoNull(item.MakerDateTime));

        getView(R.id.line2).setVisibility(View.VISIBLE);
        getView(R.id.layoutApprovalInfo).setVisibility(View.VISIBLE);
        getTextView(R.id.txvApprovalPersonName).setText(TextUtils.valueOfNoNull(item.ApprovalPersonName));
        getTextView(R.id.txvApprovalDateTime).setText(TextUtils.valueOfNoNull(item.ApprovalDateTime));

        TextView txvStatus = getTextView(R.id.txvStatus);
        // A missing or unknown status key falls through to the same styling as a rejected request.
        switch (TextUtils.valueOfNoNull(item.StatusKey)){
            case AccountAddRecordStatus.STATUS_01_NEW:
                new CustomerListItemStatus().initView_Status(txvStatus, "visiting");
                // A new request has not been reviewed yet, so the approval block is hidden.
                getView(R.id.line2).setVisibility(View.GONE);
                getView(R.id.layoutApprovalInfo).setVisibility(View.GONE);
                break;
            case AccountAddRecordStatus.STATUS_02_PASS1:
            case AccountAddRecordStatus.STATUS_03_PASS2:
                new CustomerListItemStatus().initView_Status(txvStatus, "needDelivered");
                break;
            case AccountAddRecordStatus.STATUS_04_NO_PASS:
            default:
                new CustomerListItemStatus().initView_Status(txvStatus, "hadVisit");
                // The reviewer's remark row appears only when the remark has visible text.
                if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(item.Remark)){
                    getView(R.id.layoutRemark).setVisibility(View.VISIBLE);
                    getTextView(R.id.txvApprovalRemark).setText(TextUtils.valueOfNoNull(item.Remark));
                }
                break;
        }
        // This runs after the switch, so any background set by initView_Status is removed. The
        // label then reads, for example, 新增 - 待审核 when StatusKey is 01 and OperationName keeps its
        // default.
        txvStatus.setBackgroundDrawable(null);
        txvStatus.setText(String.format("%s - %s", item.OperationName, AccountAddRecordStatusName.getByKey(item.StatusKey)));
    }

}
