package net.fentalio.vsfa.v102v.customer.approval.close;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.vsfa.R;

/**
 * 闭店审批列表
 */
public class CloseApprovalListAdapter extends BaseAdapterEx<CustomerCloseApprovalEntity> {

    public CloseApprovalListAdapter(Context context, List<CustomerCloseApprovalEntity> list) {
        super(context, R.layout.customer_close_approval_list_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CustomerCloseApprovalEntity item) {
        ((TextView) convertView.findViewById(R.id.txvCustomerName)).setText(item.getCustomerName());
        ((TextView) convertView.findViewById(R.id.txvCloseName)).setText(item.getCloseName());
        ((TextView) convertView.findViewById(R.id.txvApplyDate)).setText(item.getApplyDate());
        ((TextView) convertView.findViewById(R.id.txvStatus)).setText(item.getStatusName());
        return convertView;
    }
}
