/*
 * Payment-management menu: each row opens a screen for identity verification, changing the pay
 * password, recovering it, or managing bank cards. The forgot-password page is shown in
 * WebActivity. On every resume, the identity and bank-card rows show a red warning label when no
 * ID record or bank card is stored locally, and blank text otherwise.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;

public class JMLCoinManagerActivity extends VSfaBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmlcoin_manager);

            getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            getTextView(R.id.txvTitle).setText("支付管理");
            getView(R.id.layoutIdentityVerification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, IdentityVerificationActivity.class));
                }
            });
            getView(R.id.layoutChangePayPSW).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, ChangePayPasswordActivity.class));
                }
            });
            getView(R.id.layoutForgetPayPSW).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", "忘记支付密码");
                    // ServerConfig turns the page path into a full address; title and url are the
                    // extras WebActivity receives.
                    intent.putExtra("url", ServerConfig.getWebServiceUrl(mContext, "/H5/Module/Pay/ForgetPayPSW.html"));
                    startActivity(intent);
                }
            });
            getView(R.id.layoutBankCard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, BankCardManagerActivity.class));
                }
            });
    }

        /**
         * Rechecking on resume lets the labels clear once the user finishes verification or card
         * binding in the screens opened from here.
         */
        @Override
        protected void onResumeNow() {
            super.onResumeNow();
            //识别记录为空就显示未验证
            getTextView(R.id.txvIdentityVerificationState).setText(TS115_IdentityVerificationEntity.DAO.getIdCardList().isEmpty() ? Html.fromHtml("<font color='red'>未验证</font>") : "");
            // The reverse of the identity check above: the warning shows only when isHadBankCard
            // returns false.
            getTextView(R.id.txvBankCardState).setText(TS116_IdentityBankCardEntity.DAO.isHadBankCard() ? "" : Html.fromHtml("<font color='red'>未绑定</font>"));
    }
}
