/*
 * Renders one row per day of coin records, showing date, income, payout and total, each coloured
 * by value. The HasRecord flag decides whether the amounts are read at all and whether the row
 * shows its right-arrow indicator. A separate helper picks the total's colour from its sign.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinRecordResponse;

public class BillAdapter extends BaseAdapterEx3<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean> {
    /**
     * Colour resource ids, resolved to real colours through ContextCompat at bind time: gray for
     * zero, red for gains, green for spending.
     */
    private static int color_gray = R.color.text_color_drak_more_gray;
    private static int color_green = R.color.primary_button_text_color_secondary;
    private static int color_red = R.color.text_color_dark_red;

    public BillAdapter(Context context, List<JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean> records) {
        super(context, R.layout.jmlcoin_bill_listview_item, records);
    }

    @Override
    public void convertView(ViewHolder viewHolder, JMLCoinRecordResponse.JMLCoinRecordDate.RecordsBean recordsBean) {
        viewHolder.getTextView(R.id.jmlcoin_item_date).setText(TextUtils.valueOfNoNull(recordsBean.RecordDate));
        double income = 0;
        double payout = 0;
        double total = 0;
        // HasRecord 0 leaves all three amounts at 0. A value of 1 parses them, with 0 for anything
        // unparseable. Any other value is logged and also falls back to zeros.
        switch (recordsBean.HasRecord) {
            case 0:
                break;
            case 1:
                income = Utils.obj2double(recordsBean.Income, 0);
                payout = Utils.obj2double(recordsBean.Payout, 0);
                total = Utils.obj2double(recordsBean.Total, 0);
                break;
            default:
                LogEx.e("JML币后台返回的当天是否有流水记录标记getHasRecord错误:",recordsBean.HasRecord);
                break;
        }
        viewHolder.getTextView(R.id.jmlcoin_income).setText(NumberUtils.getPrice(income));
        // Income is red when non-zero and gray when zero; payout below uses green instead of red.
        viewHolder.getTextView(R.id.jmlcoin_income).setTextColor(ContextCompat.getColor(mContext,income == 0 ? color_gray:color_red));
        viewHolder.getTextView(R.id.jmlcoin_payout).setText(NumberUtils.getPrice(payout));
        viewHolder.getTextView(R.id.jmlcoin_payout).setTextColor(ContextCompat.getColor(mContext,payout == 0 ? color_gray:color_green));
        viewHolder.getTextView(R.id.jmlcoin_total).setText(NumberUtils.getPrice(total));
        viewHolder.getTextView(R.id.jmlcoin_total).setTextColor(ContextCompat.getColor(mContext,convertView_getCorlor_Total(total)));

        // INVISIBLE rather than GONE keeps the indicator's space, so row layout stays aligned
        // whether or not the day has records.
        viewHolder.getView(R.id.ic_right_indicator).setVisibility(recordsBean.HasRecord == 1 ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Colour by sign of the total: 0 gives gray, 3.2 gives red, -5 gives green.
     */
    private int convertView_getCorlor_Total(double total) {
        int colorTotalr;
        if (total == 0) {
            colorTotalr = color_gray;
        } else if (total > 0) {
            colorTotalr = color_red;
        } else {
            colorTotalr = color_green;
        }
        return colorTotalr;
    }
}
