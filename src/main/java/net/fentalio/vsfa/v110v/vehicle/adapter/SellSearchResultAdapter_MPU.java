/*
 * Adapter for a sell-search list over SKU stock entries; each row shows the SKU name and a status
 * label chosen by the stock status code. Filtering asks ProductSKUEntity.Dao for the SKUs that
 * match the keyword. It keeps entries whose SKU is in that list or whose SKU name matches through
 * HanziToPinyinUtils. Any entry whose SKU plus stock status is in the list passed to
 * setSelectedProductSkuAndStatusList is skipped.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

public class SellSearchResultAdapter_MPU extends BaseAdapterEx3<ProductSKUStockEntity>
{
    public SellSearchResultAdapter_MPU(Context context, List<ProductSKUStockEntity> dataList)
    {
        super(context, R.layout.order_vehicle_sell_search_item, dataList);
    }

    @Override
    public void convertView(ViewHolder holder, ProductSKUStockEntity entity)
    {
        holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(entity.getSKUName()));

        TextView tvStockType = holder.getTextView(R.id.tvUseType);
        // Reset to visible because rows are reused; codes other than "01" to "04" hide the label
        // in the default branch.
        tvStockType.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(entity.getStockStatus()))
        {
            case "01":
                tvStockType.getBackground().setLevel(1);
                tvStockType.setText(R.string.text_normal);
                break;
            case "02":
                tvStockType.getBackground().setLevel(2);
                tvStockType.setText(R.string.text_damaged);
                break;
            case "03":
                tvStockType.getBackground().setLevel(3);
                tvStockType.setText(R.string.text_Advent);
                break;
            case "04":
                tvStockType.getBackground().setLevel(4);
                tvStockType.setText(R.string.text_overdue);
                break;
            default:
                tvStockType.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Keys are the SKU followed by the stock status, e.g. SKU "A1" with status "02" gives "A102";
     * the list starts empty, so nothing is skipped until the setter is called.
     */
    private List<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    @Override
    protected List<ProductSKUStockEntity> performFiltering(List<ProductSKUStockEntity> sourceList, CharSequence sv, Object... args)
    {
        List<ProductSKUStockEntity> result = new LinkedList<> ();
        String keywords = sv.toString();
        boolean isEmptyKeyWords = TextUtils.isEmptyOrOnlyWhiteSpace(keywords);

        List<String> matchedSkuList = null;
        // Queried once per filter pass, even when the keyword is empty.
        matchedSkuList = ProductSKUEntity.Dao.getMatchedSKUList(keywords);
        for (ProductSKUStockEntity entity : sourceList)
        {
            //如果已经被选择了则直接跳过
            if(mSelectedProductSkuAndStatusList.size() >0 && mSelectedProductSkuAndStatusList.contains(entity.getSKU() + entity.getStockStatus()))
            {
                continue;
            }

            if(isEmptyKeyWords || matchedSkuList.contains(entity.getSKU())
              || HanziToPinyinUtils.matchKeyWord2PinYin( TextUtils.valueOfNoNull(entity.getSKUName()) ,keywords , 7) )
            {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes apply on the next filter; it
     * must not be null, since the filter calls size on it.
     */
    public void setSelectedProductSkuAndStatusList(List<String> selectedProductSkuAndStatusList)
    {
        this.mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }
}
