/*
 * Adapter for the nearby-customer rows, built on CustomerListWithStatusAdapter. On construction it
 * queries the ids of customers with work at the current clock time and hands them to the base
 * class. Each row is filled by the base class first. This class then adds a second status label
 * and four text fields taken from CustomerListItemDisplayConfig slots 0 to 3.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListNearbyAdapter extends CustomerListWithStatusAdapter {

    public CustomerListNearbyAdapter(Context context, List<CustomerEntity> customerEntityList) {
        // The query runs once, when the adapter is created. The id list is a snapshot from that
        // moment and is not re-read on refresh.
        super(context, customerEntityList, DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.sql_get_work_customerIds, new String[]{VSfaInnerClock.getCurrentDateTime4DB()}))
                , null);
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, CustomerEntity customerEntity) {
        super.convertView(holder, customerEntity);
        convertView_initStatus2(customerEntity, holder.getTextView(R.id.txvStatus2));

        holder.getTextView(R.id.txvNumber).setText(CustomerListItemDisplayConfig.getDisplayStringFromRemote(0, customerEntity));
        holder.getTextView(R.id.txvOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromRemote(1, customerEntity));
        holder.getTextView(R.id.txvShopOwner).setText(CustomerListItemDisplayConfig.getDisplayStringFromRemote(2, customerEntity));
        holder.getTextView(R.id.txvPhone).setText(CustomerListItemDisplayConfig.getDisplayStringFromRemote(3, customerEntity));
    }

    /**
     * Sets the second status label. It stays hidden for the user's own customers and for customers
     * without the take-over flag "1". Otherwise the lessee's take-over/share setting picks the
     * text: settings 1 and 2 each show their own text, and any other value keeps it hidden.
     */
    protected void convertView_initStatus2(CustomerEntity customerEntity, TextView txvStatus2){
        // Hidden first on every bind because row views are reused; without this, a recycled row
        // could keep an earlier customer's label.
        txvStatus2.setVisibility(View.GONE);
        if("1".equals(customerEntity.getIsMyCustomer())){
            return;
        }
        if ("1".equals(customerEntity.getIsAbleToTakeOver())) {
            switch (CM01_LesseeCM.getTakeOverOrShareCustomerType()) {
                case 1:
                    txvStatus2.setText("可共享");
                    txvStatus2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    txvStatus2.setText("可抢");
                    txvStatus2.setVisibility(View.VISIBLE);
                    break;
                default:
                    txvStatus2.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
