/*
 * Plain screen with a back button and a fixed "customer arrears" title. Its
 * EXTRA_KEY_STR_CUSTOMER_ID constant is the key CollectArrearsFragment uses to read the customer
 * ID from its host activity's intent.
 */
package net.fentalio.vsfa.v110v.vehicle.collectarrear;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

public class CollectArrearsActivity extends VSfaBaseActivity{
    public static final String EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    /**
     * CollectArrearsFragment reads the customer ID with this key, whichever activity hosts it.
     */
    public static final String EXTRA_KEY_STR_CUSTOMER_ID = "CustomerID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_arrears_activty);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_CustomerArrears);

    }
}
