/*
 * Renders one line of coin detail per record: time, type, signed coin amount, balance afterwards
 * and remark. The amount text is shown as received, while its parsed value picks the colour, the
 * income/expense label and the dot drawable. A right-arrow indicator is visible only for records
 * flagged as having further detail.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v109v.jmlb.entity.BillingDetailsResponse;

public class DetailsAdapter extends BaseAdapterEx3<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean> {


    public DetailsAdapter(Context context, List<BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean> list) {
        super(context, R.layout.jmlcoin_detail_listview_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, BillingDetailsResponse.BillingDetailsDate.DetailRecordsBean item) {
        // INVISIBLE keeps the indicator's space when HasDetail is anything but 1.
        viewHolder.getView(R.id.ic_right_indicator).setVisibility(item.getHasDetail() == 1 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.getTextView(R.id.jmlcoin_detail_exchangehour).setText(item.getRecordTime());
        viewHolder.getTextView(R.id.jmlcoin_detail_category).setText(item.getTypeName());
        // The raw coin string is displayed unchanged; only the colour and label below use the
        // parsed number.
        viewHolder.getTextView(R.id.jmlcoin_detail_count).setText(TextUtils.valueOfNoNull(item.getCoin()));
        //金币流水可能是 2,000 这类带千位分隔符的数字，先去掉逗号再转换成double
        double amont = item.getCoin() == null ? 0 : Utils.obj2double(item.getCoin().replaceAll(",","").trim(),0);
        // Only strictly positive amounts count as income. "-1,500" parses to -1500 and "0" to 0;
        // both are shown green and labelled 支出, with the green dot.
        viewHolder.getTextView(R.id.jmlcoin_detail_count).setTextColor(amont > 0 ? Color.RED : Color.GREEN);
        viewHolder.getTextView(R.id.txvCoinType).setText(amont > 0 ? "收入" : "支出");
        viewHolder.getImageView(R.id.jmlcoin_detail_indicator).setImageResource(amont > 0 ? R.drawable.circle_red_click_bg : R.drawable.circle_green_click_bg);
        // The balance after this record is shown as the string it arrives in, without number
        // formatting.
        viewHolder.getTextView(R.id.jmlcoin_detail_account_balance).setText(item.getAfterCoin());
        viewHolder.getTextView(R.id.jmlcoin_detail_declare).setText(item.getRemark());
    }

}
