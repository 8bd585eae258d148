/*
 * Renders one exchange application per row: apply date, remark, and a review state whose text and
 * colour come from a two-digit status key. Keys 01 to 04 each map to one label and colour; any
 * other key is only logged.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListItem;

public class ExchangeAdapter extends BaseAdapterEx3<ExchangeListItem> {
    public ExchangeAdapter(Context context, List<ExchangeListItem> items) {
        super(context, R.layout.jmlcoin_exchange_listview_item,items);
    }

    @Override
    public void convertView(ViewHolder viewHolder, ExchangeListItem item) {
        viewHolder.getTextView(R.id.jmlcoin_exchange_list_date).setText(item.getApplyDate());
        // A null remark is written as an empty string so a recycled row does not keep the previous
        // item's remark.
        if (item.getApplyRemark() == null) {
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_declare).setText("");
        } else {
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_declare).setText(item.getApplyRemark());
        }
        // Keys are compared case-insensitively against the fixed codes 01 to 04, tested in order.
        if (item.getStatusKey().equalsIgnoreCase("01")) {//待审批
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setTextColor(Color.RED);
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setText("待审批");
        } else if (item.getStatusKey().equalsIgnoreCase("02")) {//审核不通过
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setTextColor(Color.RED);
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setText("审核不通过");
        } else if (item.getStatusKey().equalsIgnoreCase("03")) {//已审核
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setTextColor(Color.GREEN);
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setText("已审核通过");
        } else if (item.getStatusKey().equalsIgnoreCase("04")) {//已取消
            // The cancelled state uses the theme's secondary text colour resource instead of a
            // fixed red or green.
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setTextColor(mContext.getResources().getColor(R.color.secondary_text));
            viewHolder.getTextView(R.id.jmlcoin_exchange_list_state).setText("已取消申请");
        } else {
            // For an unknown key only a debug log is written; the state text and colour are left
            // as they were.
            LogEx.d("审核状态错误");
        }
    }
}
