/*
 * Shows the saved bank cards in a list, each row with bank name, the last four characters of the
 * card number and the holder's name, all read from local TS116 records. Whether any identity-card
 * entries exist decides two things: if there are none, the add button is disabled and the empty
 * message asks for real-name verification first. Adding a card first goes through a pay-password
 * confirmation screen and opens the add screen only on RESULT_OK. The list is rebuilt from the
 * local store on each onResumeNow call, so a card added on the add screen appears when this screen
 * resumes.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.BankCardAddActivity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayPswOnlyActivity;

public class BankCardManagerActivity extends VSfaBaseActivity {

    /**
     * Created in onCreate with no items; refresh fills it, and the null check there covers any
     * call made before onCreate has set it.
     */
    private BaseAdapterEx3<BankCardInfo> mAdapter;
    /**
     * Cache of identity-card entries, loaded on first use and kept for the life of this activity,
     * so it is not read again on resume.
     */
    private List<KeyValueEntity> mIdCardList;

    /**
     * Maps every stored bank-card entity to a BankCardInfo, taking the holder name from the
     * entity's IDCardName value; an empty store gives an empty list, and the empty view then
     * shows.
     */
    private List<BankCardInfo> getBankCardList() {
        List<BankCardInfo> bankCardInfoList = new ArrayList<>();
        List<TS116_IdentityBankCardEntity> list = new TS116_IdentityBankCardEntity.DAO(mContext).getList();
        for (TS116_IdentityBankCardEntity entity : list) {
            bankCardInfoList.add(new BankCardInfo(entity.getBankName(),entity.getBankCardNO(),entity.getValue("IDCardName")));
        }
        return bankCardInfoList;
    }

    private List<KeyValueEntity> getIdCardList(){
        if(mIdCardList==null) {
            mIdCardList = TS115_IdentityVerificationEntity.DAO.getIdCardList();
        }
        return mIdCardList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_bankcard_list);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("银行卡管理");
        // Evaluated once here; refresh does not recompute the enabled state, so it stays as it was
        // when the screen was created.
        getTextView(R.id.btnRight).setEnabled(getIdCardList().size()>0);
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay password must be confirmed first; any result other than RESULT_OK, such
                // as backing out, keeps the user here without opening the add screen.
                startActivityForResult(new Intent(mContext, ConfirmPayPswOnlyActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != RESULT_OK) return;
                        startActivity(new Intent(mContext, BankCardAddActivity.class));
                    }
                });
            }
        });

        // Uses the same identity-card check as the button, so the empty message and the disabled
        // button always agree.
        getTextView(R.id.txvEmpty).setText(getIdCardList().size()>0?"没有添加银行卡":"请先“实名认证”后再添加银行卡");

        // The list hides and this empty view shows whenever the adapter has no items.
        getListView(android.R.id.list).setEmptyView(getView(android.R.id.empty));
        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<BankCardInfo>(mContext, R.layout.auth_bankcard_list_item,null) {
            @Override
            public void convertView(ViewHolder viewHolder, BankCardInfo bankCardInfo) {
                viewHolder.getTextView(android.R.id.text1).setText(TextUtils.valueOfNoNull(bankCardInfo.getBankName()));
                CharSequence bankNumber = TextUtils.valueOfNoNull(bankCardInfo.getBankNumber());
                // Keeps only the last four characters, e.g. "6222001234" has length 10 and gives
                // subSequence(6, 10) = "1234"; a shorter value such as "12" gives max(0, -2) = 0
                // and is shown whole.
                viewHolder.getTextView(android.R.id.text2).setText(bankNumber.subSequence(Math.max(0,bankNumber.length()-4),bankNumber.length()));
                viewHolder.getTextView(android.R.id.primary).setText(TextUtils.valueOfNoNull(bankCardInfo.getIdCardName()));
            }
        });
    }

    @Override
    protected void onResumeNow() {
        super.onResumeNow();
        // Reloads from the local store on each resume so the list reflects cards added elsewhere.
        refresh();
    }

    private void refresh() {
        if (mAdapter == null) return;
        mAdapter.setOriginalItems(getBankCardList());
        mAdapter.refresh();
    }

    /**
     * Holder for one row's text; convertView passes each field through valueOfNoNull before
     * showing it.
     */
    public static class BankCardInfo {
        private CharSequence BankName;
        private CharSequence BankNumber;
        private CharSequence IdCardName;

        public BankCardInfo(CharSequence bankName, CharSequence bankNumber ,CharSequence idCardName) {
            BankName = bankName;
            BankNumber = bankNumber;
            IdCardName = idCardName;
        }

        public CharSequence getBankName() {
            return BankName;
        }

        public void setBankName(CharSequence bankName) {
            BankName = bankName;
        }

        public CharSequence getBankNumber() {
            return BankNumber;
        }

        public void setBankNumber(CharSequence bankNumber) {
            BankNumber = bankNumber;
        }

        public CharSequence getIdCardName() {
            return IdCardName;
        }

        public void setIdCardName(CharSequence idCardName) {
            IdCardName = idCardName;
        }
    }
}
