/*
 * Provides the customers for the base list activity through getNewCustomerList, limited to one
 * route. The route ID is read from the launch arguments under INTENT_EXTRA_KEY_ROUTE_ID, and the
 * customer DAO is asked for that route's customers. The right-hand title button is hidden after
 * the base setup has run.
 */
package net.fentalio.vsfa.v040v.review;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListBaseActivity;

public class RouteSelectedModeCustomerListActivity extends CustomerListBaseActivity {
    public static final String INTENT_EXTRA_KEY_ROUTE_ID = "需要显示的客户列表对应的路线ID";

    @Override
    public List<CustomerEntity> getNewCustomerList() {
        // The ID is passed through TextUtils.valueOfNoNull before the query, so the DAO gets that
        // call's result rather than the raw extra.
        final String routeId = TextUtils.valueOfNoNull(BundleHelper.getArgs(this).getString(INTENT_EXTRA_KEY_ROUTE_ID));
        return new CustomerEntity.CustomerDao(mContext).getCustomerListByRouteId(routeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnRight).setVisibility(View.INVISIBLE);
    }
}
