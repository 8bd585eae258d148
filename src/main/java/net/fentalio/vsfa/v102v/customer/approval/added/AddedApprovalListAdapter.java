package net.fentalio.vsfa.v102v.customer.approval.added;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.vsfa.R;

/**
 * 新增门店审批列表；批量审批时每行显示勾选框，勾选的按 TID 记下
 */
public class AddedApprovalListAdapter extends BaseAdapterEx<CustomerAddedApprovalEntity> {
    private Map<String, CustomerAddedApprovalEntity> mCheckedCustomerMap = new HashMap<>();
    private boolean mIsShowCheckBox;

    public AddedApprovalListAdapter(Context context, List<CustomerAddedApprovalEntity> list) {
        super(context, R.layout.customer_added_approval_list_item, list);
    }

    public Map<String, CustomerAddedApprovalEntity> getCheckedCustomerMap() {
        return mCheckedCustomerMap;
    }

    public void setCheckedCustomerMap(Map<String, CustomerAddedApprovalEntity> checkedCustomerMap) {
        mCheckedCustomerMap = checkedCustomerMap;
    }

    public boolean isShowCheckBox() {
        return mIsShowCheckBox;
    }

    public void setShowCheckBox(boolean isShowCheckBox) {
        mIsShowCheckBox = isShowCheckBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final CustomerAddedApprovalEntity item) {
        ((TextView) convertView.findViewById(R.id.txvCustomerName)).setText(item.getCustomerName());
        ((TextView) convertView.findViewById(R.id.txvChannelName)).setText(item.getChannelName());
        ((TextView) convertView.findViewById(R.id.txvApplyDate)).setText(item.getApplyDate());
        ((TextView) convertView.findViewById(R.id.txvStatus)).setText(item.getStatusName());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbCheck);
        // 只有待审批（01）的可以勾选
        boolean canCheck = mIsShowCheckBox && "01".equals(item.getStatusKey());
        checkBox.setVisibility(canCheck ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mCheckedCustomerMap.containsKey(item.getTID()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    mCheckedCustomerMap.put(item.getTID(), item);
                } else {
                    mCheckedCustomerMap.remove(item.getTID());
                }
            }
        });
        return convertView;
    }
}
