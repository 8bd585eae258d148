/*
 * Lists the identity-verification records stored locally, each with name, ID number, coloured
 * status and a front-side photo. The list is reloaded from the database on every resume. Photos
 * that are not yet on the SD card show a placeholder and start a download, and a receiver
 * refreshes the list when downloads report back. Adding a record first requires confirming the
 * payment password and then opens the add screen.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayPswOnlyActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationAddActivity;

public class IdentityVerificationActivity extends VSfaBaseActivity {
    private BaseAdapterEx3<IdCardInfo> mAdapter;
    /**
     * Builds a new list on each call, with one IdCardInfo per stored record in DAO order.
     */
    private List<IdCardInfo> getList() {
        final List<IdCardInfo> outList = new ArrayList<IdCardInfo>();
        for(TS115_IdentityVerificationEntity entity : new TS115_IdentityVerificationEntity.DAO(mContext).getList()){
            outList.add(new IdCardInfo(entity.getIDCardName(), entity.getIDCardNumber(), entity.getStatusKey(),entity.getIDCardZM()));
        }
        return outList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.auth_person_list);
        this.getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityVerificationActivity.this.onBackPressed();
            }
        });
        this.getTextView(R.id.txvTitle).setText("实名认证管理");
        this.getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen's result arrives through the callback. Only RESULT_OK opens
                // the add screen, and cancelling does nothing.
                startActivityForResult(new Intent(mContext,ConfirmPayPswOnlyActivity.class),new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            startActivity(new Intent(mContext, IdentityVerificationAddActivity.class));

                        }
                    }
                });
            }
        });
        // The empty view is shown while there are no records.
        this.getListView(android.R.id.list).setEmptyView(this.getView(android.R.id.empty));

        // The adapter starts with no items and is filled by refresh() from onResumeNow.
        this.getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<IdCardInfo>(mContext, R.layout.auth_person_list_item, null) {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void convertView(ViewHolder helper, IdCardInfo entity) {
                // A blank photo value or the literal text "null" gets the no-photo image, and no
                // download starts.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(entity.getPhoto()) || "null".contentEquals(entity.getPhoto())) {
                    helper.getImageView(android.R.id.icon).setImageResource(R.drawable.ic_no_photo_customer_selector);
                } else {
                    // The photo is looked up as the image SD folder plus "/" plus the stored name.
                    // If it is missing, a placeholder is shown and a download starts, and the
                    // refresh after it completes redraws this row.
                    if(new File(VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+entity.getPhoto()).exists()) {
                        ImageUtils.setImageViewBitmap(helper.getImageView(android.R.id.icon), VSfaConfig.getImageSDFile("").getAbsolutePath()+"/"+entity.getPhoto());
                    }else{
                        helper.getImageView(android.R.id.icon).setImageResource(R.drawable.shenfenzheng_zm);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, String.valueOf(entity.getPhoto()));
                    }
                }
                helper.getTextView(R.id.txvState).setText(entity.getStateName());
                helper.getTextView(android.R.id.primary).setText(TextUtils.valueOfNoNull(entity.getIdCardName()));
                helper.getTextView(android.R.id.summary).setText(TextUtils.valueOfNoNull(entity.getIdCardNumber()));
            }
        });
        // The receiver is registered for the activity's whole lifetime and removed in onDestroy,
        // so downloads that finish while paused still refresh the adapter.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(IdentityVerificationActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onResumeNow() {
        super.onResumeNow();
        this.refresh();
    }

    private void refresh() {
        if (mAdapter == null) return;
        mAdapter.setOriginalItems(getList());
        mAdapter.refresh();
    }

    /**
     * Holds one display row. Values are kept as CharSequence, and the status is resolved to a
     * label only when the row is drawn.
     */
    private class IdCardInfo {
        private CharSequence IdCardName;
        private CharSequence IdCardNumber;
        private CharSequence Photo;

        public CharSequence getIdCardName() {
            return IdCardName;
        }

        public void setIdCardName(CharSequence idCardName) {
            IdCardName = idCardName;
        }

        public CharSequence getIdCardNumber() {
            return IdCardNumber;
        }

        public void setIdCardNumber(CharSequence idCardNumber) {
            IdCardNumber = idCardNumber;
        }

        public CharSequence getPhoto() {
            return Photo;
        }

        public IdCardInfo(String idCardName, String idCardNumber, String state,String photo){
            IdCardName=idCardName;
            IdCardNumber=idCardNumber;
            StateKey=state;
            Photo=photo;
        }
        private String StateKey;
        /**
         * Maps the status key to a coloured HTML label. Any other key, including a missing one,
         * shows "未知状态" followed by the key.
         */
        public CharSequence getStateName(){
            switch (TextUtils.valueOfNoNull(StateKey)){
                case "01"://待审核
                    return Html.fromHtml("<font color='red'>待审核</font>");
                case "02"://审核通过
                    return Html.fromHtml("<font color='#45c01a'>审核通过</font>");
                case "03"://审核不通过
                    return Html.fromHtml("<font color='gray'>审核不通过</font>");
                default:
                    return "未知状态"+TextUtils.valueOfNoNull(StateKey);
            }
        }
    }
}
