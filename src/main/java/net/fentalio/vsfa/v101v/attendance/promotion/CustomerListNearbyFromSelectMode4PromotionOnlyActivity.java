/*
 * Nearby-customer picker limited to promotion-only customers. It reuses the parent nearby
 * selection screen but swaps in its own adapter and its own download request, which sets
 * PromotionOnly to 1. Each row is first bound by CustomerListNearbyAdapter and then passed to
 * CustomerListItemActionOrInfoBar.hideAllView. The download callback switches between the list and
 * the empty view, replaces the adapter data, and then calls onReceivedValidLocationAndSort.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Intent;
import android.view.View;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemActionOrInfoBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromSelectModeActivity;

public class CustomerListNearbyFromSelectMode4PromotionOnlyActivity extends CustomerListNearbyFromSelectModeActivity{
    /**
     * Launches this screen for a result; the listener gets the customer chosen here.
     */
    public static void startActivityForResult(AvoidOnActivityResultStarter fromActivity, OnActivityResultListener onActivityResultListener) {
        fromActivity.startActivityForResult(new Intent(fromActivity.getContext(), CustomerListNearbyFromSelectMode4PromotionOnlyActivity.class), onActivityResultListener);
    }


    @Override
    public BaseAdapterEx3<?> getAdapter() {
        // The adapter is built once and cached in mInnerAdapter, so every later call returns the
        // same instance bound to mAdapterList.
        if(mInnerAdapter == null)
        {
            mInnerAdapter = new CustomerListNearbyAdapter(this, mAdapterList) {
                @Override
                public void convertView(BaseAdapterEx3.ViewHolder holder, CustomerEntity item) {
                    // The base binding runs first, so hideAllView acts on a row that has already
                    // been filled.
                    super.convertView(holder, item);
                    CustomerListItemActionOrInfoBar.hideAllView(holder);
                }
            };
        }
        return mInnerAdapter;
    }

    @Override
    protected void startDownloadAsync() {
        InterfaceDownCustomer.DownloadOptions options = new InterfaceDownCustomer.DownloadOptions();
        // From tags where the request comes from; the location, range, name, type and
        // work-template filters are copied from the parent's current state.
        options.From = "CustomerListNearby4PromotionOnly";
        options.Latitude = String.valueOf(mLanitude);
        options.Longitude = String.valueOf(mLongitude);
        options.DistanceRange = String.valueOf(getDefaultDistanceRange());
        options.CustomerName = mCustomerName;
        options.CustomerType = mCustomerType;
        options.WorkTemplateID = mMS137_WorkTemplateEntity_TID;
        // Asks the download for promotion-only customers.
        options.PromotionOnly = 1;
        // The third argument is true only when a work template is loaded and its IsCheXiaoMode()
        // returns true; a null template passes false.
        InterfaceDownCustomer.startDownloadAsync(this
                , options
                , mMS137_WorkTemplateEntity!=null&&mMS137_WorkTemplateEntity.IsCheXiaoMode()
                , new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> customerEntityList) {
                // A null result is handled like an empty one and shows the empty view;
                // mSwipeRefreshLayout is made visible only in that branch.
                if (customerEntityList != null && customerEntityList.size() != 0) {
                    mListView.setVisibility(View.VISIBLE);
                    getView(android.R.id.empty).setVisibility(View.GONE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    getView(android.R.id.empty).setVisibility(View.VISIBLE);
                }
                // The data is replaced even when the result is null or empty, and location sorting
                // runs only after the new data is in place.
                replaceAllAdapterList(customerEntityList);
                onReceivedValidLocationAndSort();
            }
        });
    }
}
