/*
 * Payment-management screen: it wires the back button and four rows, and each row starts another
 * screen (identity verification list, change pay password, bank card manager) or a WebActivity
 * that shows a server-hosted forgotten-password page. Each time onResumeNow runs, it asks the two
 * DAOs for the identity-card list and the bank-card flag and writes the answers into the two state
 * labels, so a change made in a child screen shows when the user returns.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;

/**
 * 支付管理页面
 */
public class JMLCoinSettingActivity extends VSfaBaseActivity {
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
                startActivity(new Intent(mContext, IdentityVerificationListActivity.class));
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
                // WebActivity takes the page title and address from the "title" and "url" extras.
                // The address is the ForgetPayPSW page path resolved through
                // ServerConfig.getWebServiceUrl with an empty second argument.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "忘记支付密码");
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Pay/ForgetPayPSW.html", ""));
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
     * This runs on every resume rather than once in onCreate, so both labels are fetched again
     * after the user comes back from verification or card binding.
     */
    @Override
    protected void onResumeNow() {
        //刷新身份验证的状态
        TS115_IdentityVerificationEntity.DAO.getIdCardList(mContext, new Runnable1<List<KeyValueEntity>>() {
            @Override
            public void run(List<KeyValueEntity> value) {
                // A null or empty list shows the red 未验证 text, and any returned entry clears the
                // label.
                getTextView(R.id.txvIdentityVerificationState).setText((value != null && !value.isEmpty()) ? "" : Html.fromHtml("<font color='red'>未验证</font>"));
            }
        });
        //刷新绑定银行卡的状态
        TS116_IdentityBankCardEntity.DAO.isHadBankCard(mContext, new Runnable1<Boolean>() {
            @Override
            public void run(Boolean value) {
                // There are three states: null shows 未知, true clears the label, and false shows
                // the red 未绑定 text.
                getTextView(R.id.txvBankCardState).setText((value == null) ? "未知" : (value ? "" : Html.fromHtml("<font color='red'>未绑定</font>")));
            }
        });
    }
}
