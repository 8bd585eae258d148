/*
 * Personal info card filled from local data. loadData looks up the logged-in account through
 * AccountEntity.Dao and, when it is found, the linked person record, then calls refreshViewData.
 * refreshViewData shows the name and organisation path from the last login entity, plus a phone
 * number and head image. It also asks TS115_IdentityVerificationEntity.DAO for ID card records to
 * choose the status icon. Clicks lead to three targets: the card opens MyDetailInfoActivity, the
 * status icon opens the identity verification list, and the QR icon opens WebActivity.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v003v.component.CircleImageView;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.AccountEntity;
import net.fentalio.vsfa.v030v.main.MS02_PersonEntity;
import net.fentalio.vsfa.v030v.main.MyDetailInfoActivity;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationListActivity;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;

public class PersonalMyInfoCardViewHolder extends BaseReportCardViewHolder {
    private CircleImageView imgHead;
    private TextView txvInfo1, txvInfo2, txvInfo3;
    private ImageView imgStatus;
    /**
     * Account of the current login; when the lookup returns null, refreshViewData returns early.
     */
    private AccountEntity mAccountEntity;
    /**
     * Person record for the account, filled only when an account was found; the person's phone and
     * head image depend on it.
     */
    private MS02_PersonEntity mPersonEntity;

    public PersonalMyInfoCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void initChildView() {
        imgHead = (CircleImageView) findViewById(R.id.imgHead);
        txvInfo1 = ((TextView) findViewById(R.id.txvInfo1));
        txvInfo2 = ((TextView) findViewById(R.id.txvInfo2));
        txvInfo3 = ((TextView) findViewById(R.id.txvInfo3));
        imgStatus = ((ImageView) findViewById(R.id.imgStatus));
        imgStatus.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, IdentityVerificationListActivity.class));
            }
        }));
        // A click on the card itself opens the detail screen through toJumpDetails.
        getContentView().setOnClickListener(v -> toJumpDetails());

        // The QR page opens with an empty title and all three display flags passed as false.
        findViewById(R.id.imgQrCode).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", QRCode.getURL4MyInfo());
            intent.putExtra("title", "");
            intent.putExtra("是否启用全屏", false);
            intent.putExtra("是否隐藏标题栏", false);
            intent.putExtra("是否使用横屏显示", false);
            mContext.startActivity(intent);
        });
    }

    @Override
    public void loadData() {
        // Reads the local database inline, using the account ID of the application's current login
        // entity.
        mAccountEntity = new AccountEntity.Dao(mContext).getAccount(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        if (mAccountEntity != null) {
            mPersonEntity = new MS02_PersonEntity.Dao(mContext).getPersonEntity(mAccountEntity.getPersonID());
        } else {
            //理论上数据库里不会找不到的
            LogEx.w("PersonalMyInfoCardViewHolder", "accountEntity理论上数据库里不会找不到!", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        }
        // The refresh runs even when the account is missing; refreshViewData then stops at its
        // null check.
        refreshViewData();
    }

    @Override
    public void refreshViewData() {
        // Without an account nothing is written, so the views keep whatever they showed before.
        if (mAccountEntity == null) return;
        // The name and organisation come from VSfaConfig's last login entity, not from
        // mAccountEntity.
        txvInfo1.setText(VSfaConfig.getLastLoginEntity().getPersonName());

        txvInfo2.setVisibility(View.VISIBLE);
        txvInfo2.setText(MS03_OrganizationEntity.DAO.getFullTreeNodePathDisplayString(VSfaConfig.getLastLoginEntity().getOrgID()));

        // The account's work phone is shown first and is replaced by the person's phone when a
        // person record exists.
        txvInfo3.setText(String.format("电话: %s", mAccountEntity.getWorkPhone()));

        if (mPersonEntity != null) {
            txvInfo3.setText(String.format("电话: %s", mPersonEntity.getPhone()));
            SyncServiceDwonCustomerImage.setImage(mContext, imgHead, mPersonEntity.getHeadImage());
        }

        //身份证信息认证
        TS115_IdentityVerificationEntity.DAO.getIdCardList(mContext, new Runnable1<List<KeyValueEntity>>() {
            @Override
            public void run(List<KeyValueEntity> list) {
                // A null or empty list from the callback selects ic_idcard_no; a list with any
                // entry selects ic_idcard_had.
                imgStatus.setImageResource(list == null || list.isEmpty() ? R.drawable.ic_idcard_no : R.drawable.ic_idcard_had);
            }
        });
    }

    @Override
    public void toJumpDetails() {
        mContext.startActivity(new Intent(mContext, MyDetailInfoActivity.class));
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_personal_my_info;
    }
}
