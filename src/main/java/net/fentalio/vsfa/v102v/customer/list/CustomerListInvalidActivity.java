/*
 * Invalid-customer variant of the list. It loads rows from the data store's invalid-customer query
 * and binds them with a layout that adds a remark line. On first start it runs the
 * download-then-reload path instead of the local-only load.
 */
package net.fentalio.vsfa.v102v.customer.list;

import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.MS295_AddCustomerAuditEntity;

/**
 * 客户列表页面（失效客户）
 */
@Deprecated
public class CustomerListInvalidActivity extends CustomerListBaseActivity {
    @Override
    protected CharSequence getDisplayTitle() {
        return MenuItem.getMenuNameFromArgs(this, R.string.title_invalid_customer_list);
    }

    @Override
    public List<CustomerEntity> getNewCustomerList()
    {
        return new CustomerEntity.CustomerDao(mContext).getInvalidCustomerList();
    }


    @Override
    protected CustomerListAdapter newInstanceAdapter() {
        return new CustomerListAdapterEx(mContext);
    }

    private static class CustomerListAdapterEx extends CustomerListAdapter{

        public CustomerListAdapterEx(BaseActivity context) {
            super(context);
            // Set after super so the invalid-row layout replaces the one passed by
            // CustomerListAdapter's constructor.
            mItemLayoutResId = R.layout.customer_item_invalid;
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder view, CustomerEntity data)
        {
            super.convertView(view, data);

            // The remark is looked up in the audit records by customer id, once for each bound
            // row.
            view.getTextView(R.id.txvRemark).setText(getRemarkInfoByCustomerId(data.getTID()));
        }

        private CharSequence getRemarkInfoByCustomerId(String ID) {
            return MS295_AddCustomerAuditEntity.DAO.getRemarkByCustomerId(ID);
        }
    }

    @Override
    protected void onCreateFirstStart() {
        // Downloads customer data first; isHadRefresh stays false until the download callback
        // reloads the list.
        startRefresh();
    }

}
