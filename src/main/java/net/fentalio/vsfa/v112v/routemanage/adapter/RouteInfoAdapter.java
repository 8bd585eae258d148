package net.fentalio.vsfa.v112v.routemanage.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteInfoEntity;

/**
 * 路线列表的行: 路线名称、客户数、状态, 审核列表中另显示申请人
 */
public class RouteInfoAdapter extends BaseAdapterEx3<RouteInfoEntity.Routes> {
    private boolean mIsShowPerson;

    public RouteInfoAdapter(Context context, List<RouteInfoEntity.Routes> list) {
        super(context, R.layout.route_info_list_item, list);
    }

    public void setShowPerson(boolean isShowPerson) {
        this.mIsShowPerson = isShowPerson;
    }

    @Override
    public void convertView(ViewHolder viewHolder, RouteInfoEntity.Routes item) {
        viewHolder.getTextView(R.id.txvRouteName).setText(TextUtils.valueOfNoNull(item.getRouteName()));
        viewHolder.getTextView(R.id.txvCustomerCount).setText(TextUtils.valueOfNoNull(item.getCustomerCount()));
        viewHolder.getTextView(R.id.txvApplyDateTime).setText(TextUtils.valueOfNoNull(item.getApplyDateTime()));
        viewHolder.getTextView(R.id.txvStatus).setText(TextUtils.valueOfNoNull(item.getStatusName()));
        if ("01".equals(item.getStatus())) {
            viewHolder.getTextView(R.id.txvStatus).setTextColor(mContext.getResources().getColor(R.color.route_status_pending));
        } else if ("02".equals(item.getStatus())) {
            viewHolder.getTextView(R.id.txvStatus).setTextColor(mContext.getResources().getColor(R.color.route_status_pass));
        } else {
            viewHolder.getTextView(R.id.txvStatus).setTextColor(mContext.getResources().getColor(R.color.route_status_nopass));
        }
        viewHolder.getView(R.id.llPerson).setVisibility(mIsShowPerson ? View.VISIBLE : View.GONE);
        viewHolder.getTextView(R.id.txvPersonName).setText(TextUtils.valueOfNoNull(item.getPersonName()));
    }
}
