package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

/**
 * 盘点时的商品搜索结果(库存商品, 按库存状态分行): 按名称、条码、编号或拼音筛选。
 */
public class SearchResultAdapter extends BaseAdapterEx3<OrderProductEntity> {

    public SearchResultAdapter(Context context, List<OrderProductEntity> dataList) {
        super(context, R.layout.order_vehicle_sell_search_item, dataList);
    }

    @Override
    public void convertView(ViewHolder holder, OrderProductEntity entity) {
        holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(entity.getProductName()));
        TextView tvStockType = holder.getTextView(R.id.tvUseType);
        tvStockType.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(entity.getStockSatus())) {
            case "01":
                tvStockType.setText(R.string.text_normal);
                break;
            case "02":
                tvStockType.setText(R.string.text_damaged);
                break;
            case "03":
                tvStockType.setText(R.string.text_Advent);
                break;
            case "04":
                tvStockType.setText(R.string.text_overdue);
                break;
            default:
                tvStockType.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected List<OrderProductEntity> performFiltering(List<OrderProductEntity> sourceList, CharSequence sv, Object... args) {
        List<OrderProductEntity> result = new LinkedList<>();
        String keywords = TextUtils.valueOfNoNull(sv);
        boolean isEmptyKeyWords = TextUtils.isEmptyOrOnlyWhiteSpace(keywords);
        for (OrderProductEntity entity : sourceList) {
            if (isEmptyKeyWords
                    || TextUtils.valueOfNoNull(entity.getProductName()).contains(keywords)
                    || TextUtils.valueOfNoNull(entity.getBarCode()).contains(keywords)
                    || TextUtils.valueOfNoNull(entity.getProductNumber()).contains(keywords)
                    || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getProductName()), keywords, 7)) {
                result.add(entity);
            }
        }
        return result;
    }
}
