/*
 * Runs the customer list as a picker. Tapping a row, or choosing a store on the nearby-stores
 * screen, writes the customer's ID and name into the launching intent, sets RESULT_OK and
 * finishes. Only the nearby path also attaches the whole customer as JSON, which
 * getCustomerEntityFromIntentData reads back. For a row tap that helper therefore returns null.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListSelectModeActivity extends CustomerListActivity{
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";

    /**
     * Only the nearby-stores path fills this extra; a row tap sets only the ID and name extras.
     */
    public static final String INTENT_EXTRA_KEY_STR_SELECT_CUSTOMER_JSON = "SelectedCustomerEntityJSON";

    /**
     * Returns null when the JSON extra is absent or blank, or when parsing fails; the failure is
     * logged with the raw JSON.
     */
    public static CustomerEntity getCustomerEntityFromIntentData(Intent data) {
        String json = data.getStringExtra(INTENT_EXTRA_KEY_STR_SELECT_CUSTOMER_JSON);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(json))
        {
            return null;
        }
        CustomerEntity customerEntity = JsonUtils.fromJson(json, CustomerEntity.class);
        if(customerEntity == null)
        {
            LogEx.e("CustomerListSelectModeActivity", "Entity从JSON序列化时失败", "json=",json);
            return null;
        }
        return customerEntity;
    }

    /**
     * Launches with a fresh intent that has no extras; the listener receives the result set by one
     * of the two selection paths.
     */
    public static void start(AvoidOnActivityResultStarter parent, AvoidOnActivityResultListener onActivityResultListener) {
        parent.startActivityForResult(new Intent(parent.getContext(),CustomerListSelectModeActivity.class),
                onActivityResultListener);
    }

    @Override
    protected void initView_ListView() {
        // The parent sets up the list first; the click listener set next replaces any the parent
        // installed, because an AdapterView keeps only one.
        super.initView_ListView();
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<CustomerEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CustomerEntity item) {
                // Reuses the launching intent as the result, so any extras the caller put in it
                // are returned as well.
                Intent data = getIntent();
                data.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID, item.getTID());
                data.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME, item.getCustomerName());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the right header button into a "nearby stores" entry that opens the nearby picker
        // for a result.
        getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
        getTextView(R.id.btnRight).setText("附近门店");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerListNearbyFromSelectModeActivity.startActivityForResult(mContext,
                        new CustomerListNearbyFromSelectModeActivity.OnActivityResultListener() {
                            @Override
                            public void onCustomerSelected(CustomerEntity selectedCustomer) {
                                Intent data = getIntent();
                                data.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID, selectedCustomer.getTID());
                                data.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME, selectedCustomer.getCustomerName());
                                // Adds the full entity as JSON so the caller can rebuild it with
                                // getCustomerEntityFromIntentData without another lookup.
                                data.putExtra(INTENT_EXTRA_KEY_STR_SELECT_CUSTOMER_JSON, JsonUtils.toJson(selectedCustomer));
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
            }
        });
    }

}
