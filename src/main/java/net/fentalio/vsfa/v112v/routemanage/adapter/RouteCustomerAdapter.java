package net.fentalio.vsfa.v112v.routemanage.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

/**
 * 路线上的客户(可拖动排序): 序号、名称、地址和移除按钮。移除后通知客户数已变。
 */
public class RouteCustomerAdapter extends BaseItemDraggableAdapter<RouteCustomerEntity.RouteCustomers, BaseViewHolder> {

    public interface DataChangeListener {
        void onCustomerCountChanged(List<RouteCustomerEntity.RouteCustomers> data);
    }

    private DataChangeListener mDataChangeListener;
    private boolean mIsEditable = true;

    public RouteCustomerAdapter(Context context, List<RouteCustomerEntity.RouteCustomers> data) {
        super(R.layout.route_customer_list_item, data);
        this.mContext = context;
    }

    public void setOnDataChangeListener(DataChangeListener listener) {
        this.mDataChangeListener = listener;
    }

    /**
     * @param isEditable false hides the remove button (read-only routes)
     */
    public void setEditable(boolean isEditable) {
        this.mIsEditable = isEditable;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final RouteCustomerEntity.RouteCustomers item) {
        helper.setText(R.id.txvIndex, TextUtils.valueOfNoNull(mData.indexOf(item) + 1));
        helper.setText(R.id.txvCustomerName, TextUtils.valueOfNoNull(item.getCustomerName()));
        helper.setText(R.id.txvAddress, TextUtils.valueOfNoNull(item.getAddress()));
        helper.setGone(R.id.btnDelete, mIsEditable);
        helper.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.remove(item);
                notifyDataSetChanged();
                if (mDataChangeListener != null) {
                    mDataChangeListener.onCustomerCountChanged(mData);
                }
            }
        });
    }
}
