/*
 * Shows the payment settings screen: a back button and two entries that open the pay-password
 * change screen and the receipt QR code screen. Both are started for a result with request code 1,
 * though no result handling appears here.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;

public class Setting4PayActivity extends VSfaBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting4pay);

        // The title-bar button goes through onBackPressed, the same path as the system back key.
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTextView(R.id.txvTitle).setText(R.string.label_pay_setting);

        getView(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,ChangePayPasswordActivity.class),1);
            }
        });

        getView(R.id.btnReceiptQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,Setting4ReceiptQrCodeActivity.class),1);
            }
        });

    }
}
