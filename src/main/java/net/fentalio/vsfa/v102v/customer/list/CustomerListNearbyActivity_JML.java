package net.fentalio.vsfa.v102v.customer.list;

import android.view.View;
import android.widget.AdapterView;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 附近客户（客户列表的“新增”入口）：点一行看客户详情，“+”新增客户
 */
public class CustomerListNearbyActivity_JML extends CustomerListNearbyAbsActivity {

    @Override
    public BaseAdapterEx3<?> getAdapter() {
        if (mInnerAdapter == null) {
            mInnerAdapter = new CustomerListNearbyAdapter(this, mAdapterList);
        }
        return mInnerAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerEntity entity = (CustomerEntity) parent.getAdapter().getItem(position);
        CustomerDetailOpenHelper.start(mContext, entity.getTID());
    }

    @Override
    public String getTitleName() {
        return "附近客户";
    }
}
