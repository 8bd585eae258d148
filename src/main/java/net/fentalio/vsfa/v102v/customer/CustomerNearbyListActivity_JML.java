/*
 * Concrete nearby-customer screen: it supplies the title, a CustomerNearbyListAdapter over the
 * shared list, and opens a customer's details when a row is tapped.
 */
package net.fentalio.vsfa.v102v.customer;

import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;

public class CustomerNearbyListActivity_JML extends CustomerNearbyListAbsActivity {
    @Override
    public String getTitleName() {
        return "附近客户";
    }

    @Override
    public BaseAdapterEx3 getAdapter(){
        // The adapter is built once, but the visit counts are reloaded from the database query on
        // each call, including each refresh after a sort.
        if (mInnerAdapter == null) {
            mInnerAdapter = new CustomerNearbyListAdapter(this, mAdapterList);
        }

        ((CustomerNearbyListAdapter)mInnerAdapter).putHadVisitCounts(DBHelper.getStringMap(
                DBHelper.getCursor(R.string.sql_get_customer_tswkvisitcount)));
        return mInnerAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row is taken from the adapter at the tapped position, and its TID opens the detail
        // screen.
        CustomerEntity entity = (CustomerEntity)adapterView.getAdapter().getItem(position);
        CustomerDetailOpenHelper.start(mContext,entity.getTID());
    }
}
