/*
 * Binds product search results to rows of a sell-search list and filters them by a typed keyword.
 * Each row shows the product name and a stock-status label whose background level and text follow
 * the status code. Filtering keeps products whose name, barcode or product number contains the
 * keyword, or whose name matches it through HanziToPinyinUtils. It then drops any product whose
 * TID and stock status already appear together in the warehouse list given through
 * setWareHouseProductEntityList.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

public class SellSearchResultAdapter extends BaseAdapterEx3<ProductEntity>
{
    public SellSearchResultAdapter(Context context, List<ProductEntity> dataList)
    {
        super(context, R.layout.order_vehicle_sell_search_item, dataList);
    }

    @Override
    public void convertView(ViewHolder holder, ProductEntity newEntity)
    {
        holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(newEntity.getProductName()));

        TextView tvStockType = holder.getTextView(R.id.tvUseType);
        // Rows are reused, so the label is made visible again on each bind; the default branch
        // hides it for any code other than "01" to "04".
        tvStockType.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(newEntity.getStockSatus()))
        {
            case "01":
                // The level picks the state the background drawable shows, so levels 1 to 4 follow
                // codes "01" to "04".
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
     * Products already held in the warehouse list; while it is null the filter excludes nothing.
     */
    private List<ProductEntity> mWareHouseProductEntityList;

    public List<ProductEntity> getWareHouseProductEntityList() {
        return mWareHouseProductEntityList;
    }

    public void setWareHouseProductEntityList(List<ProductEntity> wareHouseProductEntityList) {
        this.mWareHouseProductEntityList = wareHouseProductEntityList;
    }

    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> sourceList, CharSequence sv, Object... args)
    {
        List<ProductEntity> result = new LinkedList<ProductEntity>();
        // sv must not be null, since toString is called on it; an empty or all-whitespace keyword
        // lets every product through to the duplicate check.
        String keywords = sv.toString();
        boolean isEmptyKeyWords = TextUtils.isEmptyOrOnlyWhiteSpace(keywords);
        for (ProductEntity entity : sourceList) {
            ProductEntity bigPackProductEntity = entity.getBigPackProductEntity();
            // Each searched text is the product's value followed by its big-pack value, so a match
            // may span both: names "ab" and "cd" give "abcd", which contains "bc". contains is
            // case-sensitive.
            if(
               isEmptyKeyWords
               || (
                TextUtils.valueOfNoNull(entity.getProductName())
                        + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductName())
            ).contains(keywords)
               || (
                TextUtils.valueOfNoNull(entity.getBarCode())
                + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getBarCode())
               ).contains(keywords)
               || (
                TextUtils.valueOfNoNull(entity.getProductNumber())
                + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductNumber())
               ).contains(keywords)
               ||
               HanziToPinyinUtils.matchKeyWord2PinYin(
                       TextUtils.valueOfNoNull(entity.getProductName())
                        +TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductName())
                       ,keywords , 7)
            )
            {
                boolean isEntityIDExist = false;
                //判断wareProductEntityList中是否存在productID的产品，有就不添加
                if (mWareHouseProductEntityList != null)
                {
                    for (ProductEntity wareHouseProductEntity : mWareHouseProductEntityList)
                    {
                        // Identity is TID and stock status joined as strings, so the same product
                        // with another status counts as a different entry; e.g. TID "P1" with
                        // status "01" gives "P101".
                        if ((entity.getTID()+entity.getStockSatus()).equals(wareHouseProductEntity.getTID()+wareHouseProductEntity.getStockSatus()))
                        {
                            isEntityIDExist = true;
                            break;
                        }
                    }
                }
                if (!isEntityIDExist)
                {
                    result.add(entity);
                }
            }
        }
        return result;
    }
}
