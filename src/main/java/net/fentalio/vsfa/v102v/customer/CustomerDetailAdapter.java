package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeKey;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;

/**
 * 客户详情：按配置（CM11）逐行显示客户的字段；组织、行政区域、连锁、渠道显示树上的完整路径
 */
public class CustomerDetailAdapter extends CustomerDetailDownloadAdapter {
    private CustomerEntity mCustomerEntity;

    public CustomerDetailAdapter(Context context, List<CM11_BasiceDataConfigEntity> dataSource, CustomerEntity entity) {
        super(context, R.layout.customer_detail_item, dataSource, entity);
        mCustomerEntity = entity;
    }

    @Override
    public void setEntity(CustomerEntity entity) {
        mCustomerEntity = entity;
        super.setEntity(entity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, CM11_BasiceDataConfigEntity customerDetailEntity) {
        View view = super.getView(position, convertView, parent, customerDetailEntity);
        String ctlTypeKey = TextUtils.valueOfNoNull(customerDetailEntity.getCtlTypeKey());
        switch (ctlTypeKey) {
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_05_组织架构:
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_06_行政区域:
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_07_CUSTOMER_连锁:
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_08_CUSTOMER_渠道:
                ((TextView) view.findViewById(R.id.tv_content)).setText(
                        getFullTreeNodePathDisplayString(ctlTypeKey, customerDetailEntity.getFieldName(), mCustomerEntity));
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * 树形字段（组织 ORG、行政区域 XZQY、连锁 CusLS、渠道 CusQD）的值，显示为从根到该节点的完整路径
     */
    public static String getFullTreeNodePathDisplayString(String ctlTypeKey, String fieldName, CustomerEntity customer) {
        if (customer == null) return "";
        String key = customer.getValue(fieldName);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(key)) return "";
        switch (ctlTypeKey) {
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_05_组织架构:
                return TextUtils.valueOfNoNull(MS03_OrganizationEntity.DAO.getFullTreeNodePathDisplayString(key));
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_06_行政区域:
                return TextUtils.valueOfNoNull(StateRegionTreeEntityV2.getFullTreeNodePathDisplayString(key));
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_07_CUSTOMER_连锁:
                return TextUtils.valueOfNoNull(SCM05_LesseeTreeKey.getFullTreeNodePathDisplayString(SCM05_LesseeTreeKey.CODE_CATEGORY_LIANSUO, key));
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_08_CUSTOMER_渠道:
                return TextUtils.valueOfNoNull(SCM05_LesseeTreeKey.getFullTreeNodePathDisplayString(SCM05_LesseeTreeKey.CODE_CATEGORY_CHANNEL, key));
            default:
                return customer.getValueNoNull(fieldName);
        }
    }
}
