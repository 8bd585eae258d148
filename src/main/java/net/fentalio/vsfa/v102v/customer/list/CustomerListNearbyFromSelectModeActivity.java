/*
 * Lets the user pick one customer from the nearby list and return it to the caller: a tapped row
 * is serialized to JSON into the result intent, and the nested listener parses it back and passes
 * it to onCustomerSelected. Both sides rely on the same extra key.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 选择模式显示的附近客户列表页面
 */
public class CustomerListNearbyFromSelectModeActivity extends CustomerListNearbyAbsActivity
{

    /**
     * The listener receives the result callback; the caller only implements onCustomerSelected.
     */
    public static void startActivityForResult( AvoidOnActivityResultStarter starter, OnActivityResultListener listener)
    {
        Intent intent = new Intent(starter.getContext(), CustomerListNearbyFromSelectModeActivity.class);
        starter.startActivityForResult(intent, listener);
    }
    private static final String EXTRA_KEY_STR_SELECT_CUSTOMER_JSON = "SelectedCustomerEntity";
    @Override
    public BaseAdapterEx3<?> getAdapter()
    {
        // Created on first call and reused over mAdapterList on later calls.
        if (mInnerAdapter == null)
        {
            mInnerAdapter = new CustomerListNearbyAdapter(this, mAdapterList);
        }
        return mInnerAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Asks the parent's adapter for the item at the clicked position, so the position is
        // resolved against whatever that adapter currently shows.
        CustomerEntity customer = (CustomerEntity) parent.getAdapter().getItem(position);
        String customerAsJson = JsonUtils.toJson(customer);
        LogEx.d(this.getClass().getSimpleName(), "onCustomerSelected", "json=", customerAsJson);
        // Reuses the launching intent as the result, so its original extras travel back along with
        // the customer JSON.
        Intent resultIntent = getIntent();
        resultIntent.putExtra(EXTRA_KEY_STR_SELECT_CUSTOMER_JSON, customerAsJson);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    @Override
    public String getTitleName()
    {
        return "附近门店信息";
    }

    public static abstract class OnActivityResultListener implements AvoidOnActivityResultListener
    {
        @Override
        public void onActivityResult(int resultCode, Intent intent)
        {
            // Cancel or back press returns without calling onCustomerSelected.
            if (resultCode != RESULT_OK) { return; }
            String customer;
            customer = intent.getStringExtra(EXTRA_KEY_STR_SELECT_CUSTOMER_JSON);
            CustomerEntity customerEntity = JsonUtils.fromJson(customer, CustomerEntity.class);
            // A failed parse is logged and dropped, so onCustomerSelected is not reached with a
            // null entity.
            if(customerEntity == null)
            {
                LogEx.e("CustomerListNearbyFromSelectModeActivity", "Entity从JSON序列化时失败", "json=", customer);
                return;
            }
            onCustomerSelected(customerEntity);
        }

        public abstract void onCustomerSelected(CustomerEntity customer);
    }
}
