/*
 * Shows exchange lines in a RecyclerView as a flat list: each recycled product (RecycleItem) is
 * followed by the return products (ReturnItem) chosen for it. refresh() rebuilds that flat list
 * from the parent list. Each return row binds two CounterViews for big and small units. A count
 * change is written into the shared ExchangeProductNeedSaveData maps and reported as old and new
 * counts to the StockOperationPresentation singleton. The stock is then re-read to reset both
 * counters' limits, and every other row is redrawn so that parent totals, which are summed from
 * the children, stay current.
 */
package net.fentalio.vsfa.v104v.work;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

public class ExchangeProductAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Holds the same list object that getData() returns, so clearing and refilling it in refresh()
     * changes the adapter's data directly.
     */
    private final List<MultiItemEntity>mObjects;
    /**
     * Parent rows only: refresh() casts every element to RecycleItem and appends its children
     * after it.
     */
    private List<MultiItemEntity> mOriginalObjects;

    public ExchangeProductAdapter(List<MultiItemEntity> objects){
        // The data list starts empty here and stays empty until refresh() fills it through
        // mObjects.
        super(null);
        mOriginalObjects = objects;
        mObjects = getData();
        // These view-type constants are the values convert() switches on, so each row type gets
        // its own layout.
        addItemType(RecycleItem.EXCHANGETURN_RECYCLE_PRODUCT, R.layout.exchange_recycle_product_item);
        addItemType(ReturnItem.EXCHANGETURN_RETURN_PRODUCT, R.layout.exchange_return_product_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // 绑定数据
        switch (holder.getItemViewType()) {
            case RecycleItem.EXCHANGETURN_RECYCLE_PRODUCT:
                convertRecycleProduct(holder, (RecycleItem) item);
                break;
            case ReturnItem.EXCHANGETURN_RETURN_PRODUCT:
                convertReturnProduct(holder,(ReturnItem)item);
                break;
        }
    }

    private void convertRecycleProduct(BaseViewHolder holder, RecycleItem recycleItem) {
        // The divider line is hidden only on the first row, so the list doesn't start with a line.
        holder.setVisible(R.id.viewTopLine, holder.getAdapterPosition() != 0);

        // 设置状态
        TextView tvStockStatus = (TextView)holder.getView(R.id.tvStockStatus);
        // Visibility is restored first because holders are reused, and an earlier row with an
        // unknown status may have left the label hidden.
        tvStockStatus.setVisibility(View.VISIBLE);
        // Codes 01 to 04 each set a background level and a label, so the background drawable can
        // pick a look per status; any other code hides the label.
        switch (TextUtils.valueOfNoNull(recycleItem.StockStatus)){
            case "01"://正常
                tvStockStatus.getBackground().setLevel(1);
                tvStockStatus.setText("正常");
                break;
            case "02"://破损
                tvStockStatus.getBackground().setLevel(2);
                tvStockStatus.setText("破损");
                break;
            case "03"://临期
                tvStockStatus.getBackground().setLevel(3);
                tvStockStatus.setText("临期");
                break;
            case "04"://过期
                tvStockStatus.getBackground().setLevel(4);
                tvStockStatus.setText("过期");
                break;
            default:
                tvStockStatus.setVisibility(View.GONE);
                break;
        }

        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(recycleItem.Name));

        // The big-unit count and unit are shown only when the parent has a non-blank big product
        // id.
        boolean hasBigProduct = !TextUtils.isEmptyOrOnlyWhiteSpace(recycleItem.BigProductId);
        holder.setVisible(R.id.tvBigRecycleCount,hasBigProduct);
        holder.setVisible(R.id.tvBigUnit,hasBigProduct);

        // Parent totals are not stored; they are summed from the children's counts in the shared
        // maps, so children with big counts 2 and 3 show 5. A null child list counts as empty.
        List<ReturnItem> subItems = recycleItem.getSubItems();
        if(subItems == null) subItems = new ArrayList<>();
        int bigProductCount = 0;
        int smallProductCount = 0;
        for(ReturnItem returnItem:subItems){
            bigProductCount += returnItem.getBigCount();
            smallProductCount += returnItem.getSmallCount();
        }

        holder.setText(R.id.tvBigRecycleCount, NumberUtils.getInt(bigProductCount));
        holder.setText(R.id.tvBigUnit,TextUtils.valueOfNoNull(recycleItem.BigUnit));
        holder.setText(R.id.tvSmallRecycleCount, NumberUtils.getInt(smallProductCount));
        holder.setText(R.id.tvSmallUnit, TextUtils.valueOfNoNull(recycleItem.SmallUnit));
        // Only the toggle's checked state is set here; registering both views as child clicks
        // routes taps to the adapter's item-child click listener, and nothing in this method
        // changes isExchangeSelf.
        holder.setChecked(R.id.tbExchangeThis, recycleItem.isExchangeSelf);
        holder.addOnClickListener(R.id.tbExchangeThis);
        holder.addOnClickListener(R.id.ivDelete);
    }

    /**
     * Binds one return row: status label, stock labels and the two counters, whose limits come
     * from the current stock entry for this SKU and status.
     */
    private void convertReturnProduct(BaseViewHolder holder,ReturnItem returnItem) {
        // 绑定数据
        final ReturnItem currentItem = returnItem;

        StockProductEntity stockItem = StockOperationPresentation.getInstance()
                .getStockProduct(returnItem.SKU, returnItem.StockStatus);
        // Tagging the row view with its item lets code that only holds the view get back to the
        // item.
        holder.convertView.setTag(returnItem);

        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(returnItem.Name));

        ((TextView) holder.getView(R.id.tvStockStatus)).setVisibility(View.VISIBLE);

        switch (TextUtils.valueOfNoNull(returnItem.StockStatus)) {
            case "01":
                // 正常
                ((TextView) holder.getView(R.id.tvStockStatus)).getBackground().setLevel(1);
                ((TextView) holder.getView(R.id.tvStockStatus)).setText("正常");
                break;
            case "02":
                // 破损
                ((TextView) holder.getView(R.id.tvStockStatus)).getBackground().setLevel(2);
                ((TextView) holder.getView(R.id.tvStockStatus)).setText("破损");
                break;
            case "03":
                // 临期
                ((TextView) holder.getView(R.id.tvStockStatus)).getBackground().setLevel(3);
                ((TextView) holder.getView(R.id.tvStockStatus)).setText("临期");
                break;
            case "04":
                // 过期
                ((TextView) holder.getView(R.id.tvStockStatus)).getBackground().setLevel(4);
                ((TextView) holder.getView(R.id.tvStockStatus)).setText("过期");
                break;
            default:
                ((TextView) holder.getView(R.id.tvStockStatus)).setVisibility(View.GONE);
                break;
        }

        //设置是否显示大库存和大数量联动器
        holder.setVisible(R.id.llBigStock,
                !TextUtils.isEmptyOrOnlyWhiteSpace(stockItem.getBigProductID()));

        //设置大库存的库存数量
        holder.setText(R.id.tvBigStockCount, NumberUtils.getInt(stockItem.getBigProductCount()));

        //设置大单位的最大值
        holder.setText(R.id.tvBigUnit, TextUtils.valueOfNoNull(returnItem.BigUnit));
        ((CounterView) holder.getView(R.id.cvBigCount)).setMaxValue(Utils.obj2int(
                stockItem.getBigProductCount(), 0) + returnItem.getBigCount());

        //绑定大数量联动器的事件监听器
        ((CounterView) holder.getView(R.id.cvBigCount)).setOnCountChangeListener(null);
        ((CounterView) holder.getView(R.id.cvBigCount)).setCountNoNotify(returnItem.getBigCount());
        ((CounterView) holder.getView(R.id.cvBigCount)).setOnCountChangeListener(new CounterView.onCountChangeListener() {
            // The order of steps matters. The item stores the new big count first, so the maps are
            // current. Stock is then told the old and new big counts with the small count
            // unchanged. The re-read stock resets both counters' maxima, since the small limit
            // also depends on the big stock. Other rows are redrawn last.
            @Override
            public void onCountChanged(int lastCount, int currentCount) {
                //呼出大单位数量变化
                currentItem.setBigCount(Utils.obj2int(currentCount, 0));

                //将变化更新至库存操作框架
                StockOperationPresentation.getInstance()
                        .changeUseStockProductCount(true, currentItem.SKU, currentItem.StockStatus,
                                lastCount, currentItem.getSmallCount(),
                                currentCount, currentItem.getSmallCount());

                //获取当前库存状况
                final StockProductEntity stockItem = StockOperationPresentation.getInstance()
                        .getStockProduct(currentItem.SKU, currentItem.StockStatus);

                //根据当前库存状况更新数量联动器
                holder.setText(R.id.tvBigStockCount, NumberUtils.getInt(stockItem.getBigProductCount()));
                ((CounterView) holder.getView(R.id.cvBigCount)).setMaxValue(Utils.obj2int(
                        stockItem.getBigProductCount(), 0) + currentItem.getBigCount());
                ((CounterView) holder.getView(R.id.cvSmallCount)).setMaxValue(getMaxSmallCount(currentItem,stockItem));
                //更新其他项
                specialUpdate(holder.getAdapterPosition());
            }
        });

        //设置小单位的最大值
        holder.setText(R.id.tvSmallStockCount, NumberUtils.getInt(stockItem.getProductCount()));
        // Unlike the big counter, the small counter's limit also draws on big stock through
        // getMaxSmallCount.
        holder.setText(R.id.tvSmallUnit, TextUtils.valueOfNoNull(returnItem.SmallUnit));
        ((CounterView) holder.getView(R.id.cvSmallCount)).setMaxValue(getMaxSmallCount(returnItem, stockItem));

        //绑定小数量联动器的事件监听器
        ((CounterView) holder.getView(R.id.cvSmallCount)).setOnCountChangeListener(null);
        ((CounterView) holder.getView(R.id.cvSmallCount)).setCountNoNotify(returnItem.getSmallCount());
        ((CounterView) holder.getView(R.id.cvSmallCount)).setOnCountChangeListener(new CounterView.onCountChangeListener() {
            // Mirrors the big listener but reports a small-count change with the big count held
            // fixed. Both stock labels are refreshed here, since the re-read stock entry may
            // differ in either unit.
            @Override
            public void onCountChanged(int lastCount, int currentCount) {
                //呼出小单位数量变化
                currentItem.setSmallCount(Utils.obj2int(currentCount, 0));

                //将变化更新至库存操作框架
                StockOperationPresentation.getInstance()
                        .changeUseStockProductCount(true, currentItem.SKU, currentItem.StockStatus,
                                currentItem.getBigCount(), lastCount,
                                currentItem.getBigCount(), currentCount);

                //获取当前库存状况
                final StockProductEntity stockItem = StockOperationPresentation.getInstance()
                        .getStockProduct(currentItem.SKU, currentItem.StockStatus);

                //根据当前库存状况更新数量选择器
                holder.setText(R.id.tvBigStockCount, NumberUtils.getInt(stockItem.getBigProductCount()));
                holder.setText(R.id.tvSmallStockCount, NumberUtils.getInt(stockItem.getProductCount()));

                ((CounterView) holder.getView(R.id.cvBigCount)).setMaxValue(Utils.obj2int(
                        stockItem.getBigProductCount(), 0) + currentItem.getBigCount());
                ((CounterView) holder.getView(R.id.cvSmallCount)).setMaxValue(getMaxSmallCount(currentItem, stockItem));
                //更新其他项
                specialUpdate(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Worked example: scale factor 12, big stock 2, small stock 5 and 3 small units already chosen
     * gives 24 + 5 + 3 = 32. Any stock value that obj2int cannot convert counts as 0.
     */
    private int getMaxSmallCount(ReturnItem returnItem, StockProductEntity stockItem) {
        int maxSmallCount;

        //大单位库存转换成的小单位数量
        maxSmallCount = Utils.obj2int(stockItem.getScaleFactor(), 0) *
                Utils.obj2int(stockItem.getBigProductCount(), 0);

        //小单位库存 + 大单位转换成的小单位 + 回收物品已选小单位
        maxSmallCount += Utils.obj2int(stockItem.getProductCount(), 0) + 0 + returnItem.getSmallCount();

        return maxSmallCount;
    }

    /**
     * Each parent is added and then followed by its children, if it has any; a parent with no
     * children appears alone. Call this after changing parents or children, since convert() only
     * sees mObjects.
     */
    public void refresh(){
        mObjects.clear();
        for(MultiItemEntity item:mOriginalObjects){
            mObjects.add(item);
            List<ReturnItem> subItems = ((RecycleItem)item).getSubItems();
            if(subItems!=null&&subItems.size()>0){
                mObjects.addAll(subItems);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 局部更新
     * 更新除指定位置以外的数据
     *
     * @param positionStart Position of the item that has updated.
     */
    private void specialUpdate(int positionStart) {
        // -1 is RecyclerView's NO_POSITION, returned when the holder is no longer bound to a row,
        // so there is nothing to update.
        if (positionStart == -1) {
            return;
        }
        final int finalPositionStart = positionStart;
        // Posting to a Handler created on the calling thread runs the redraw after the current
        // counter callback returns, not in the middle of it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The edited row itself is skipped so its counters are not rebound while in use.
                // With 5 items and position 2, this refreshes rows 0 to 1 and then 3 to 4 (count 5
                // - 2 - 1 = 2).
                notifyItemRangeChanged(0, finalPositionStart);
                notifyItemRangeChanged(finalPositionStart + 1,
                        getItemCount() - finalPositionStart - 1);
            }
        });
    }

    /**
     * Parent row at expandable level 0 whose sub-items are the ReturnItems exchanged for it.
     */
    public static class RecycleItem extends AbstractExpandableItem<ReturnItem>
            implements MultiItemEntity {
        public static final int EXCHANGETURN_RECYCLE_PRODUCT = 1;
        public String SmallProductId;
        public String BigProductId;
        public String Name,BigUnit,SmallUnit;
        /**
         * 01-正常 02-破损 03-临期 04-过期
         */
        public String StockStatus;
        /**
         * Starts checked; convertRecycleProduct shows it on the tbExchangeThis toggle.
         */
        public boolean isExchangeSelf = true;

        /**
         * Joins the id and status the same way ReturnItem builds mMapKeyParent, so it matches the
         * keys of mSelecedIdStatusAndReturnIdStatusesMap.
         */
        public String getIdStatus(){
            return SmallProductId+StockStatus;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public int getItemType() {
            return EXCHANGETURN_RECYCLE_PRODUCT;
        }
    }

    /**
     * Keeps no counts in fields. They live in the shared save-data maps under a key that joins
     * parent and own id/status, so the same SKU and status under two parents keeps separate
     * counts, and a rebuilt item with the same keys sees the saved counts.
     */
    public static class ReturnItem implements MultiItemEntity{
        public static final int EXCHANGETURN_RETURN_PRODUCT = 2;
        public RecycleItem ParentRecycleItem;
        public String SKU,Name,BigUnit,SmallUnit;
        /**
         * 01-正常 02-破损 03-临期 04-过期
         */
        public String StockStatus;
        private final ExchangeProductNeedSaveData mNeedSaveData;
        private String mMapKeyParent,mMapKeyThis,mMapKeyCount;
        public ReturnItem(RecycleItem parent,StockProductEntity productStock,ProductV1Entity productV1,
                          ExchangeProductNeedSaveData needSaveData){
            ParentRecycleItem = parent;
            SKU = productStock.getSKU();
            StockStatus = productStock.getStockSatus();
            Name = productV1.getProductName();
            BigUnit = productV1.getBigProductUnit();
            SmallUnit = productV1.getProductUnit();
            // Keys are plain concatenations: parent ids P1 and 02 give P102, own ids S9 and 01
            // give S901, and the count key is P102S901.
            mMapKeyParent = ParentRecycleItem.SmallProductId+ParentRecycleItem.StockStatus;
            mMapKeyThis = SKU+StockStatus;
            mMapKeyCount = mMapKeyParent+mMapKeyThis;
            mNeedSaveData = needSaveData;
        }

        public int getBigCount(){
            // A key with no stored count reads as 0.
            Integer cacheCount = mNeedSaveData.mSelecedReturnIdStatusAndBigCountMap.get(mMapKeyCount);
            return cacheCount==null?0:cacheCount;
        }

        /**
         * 设置大单位数量，如果大小单位数量都为0，则会被视为无效物品
         * @param value
         */
        public void setBigCount(int value){
            mNeedSaveData.mSelecedReturnIdStatusAndBigCountMap.put(mMapKeyCount, value);
            // Every count write also updates the parent's list of selected return keys, so that
            // list follows the counts.
            refreshSelecedProductIdStockAndReturnProductIdStockListMap();
        }

        public int getSmallCount(){
            Integer cacheCount = mNeedSaveData.mSelecedReturnIdStatusAndSmallCountMap.get(mMapKeyCount);
            return cacheCount==null?0:cacheCount;
        }

        /**
         * 设置小单位数量，如果大小单位数量都为0，则会被视为无效物品
         * @param value
         */
        public void setSmallCount(int value){
            mNeedSaveData.mSelecedReturnIdStatusAndSmallCountMap.put(mMapKeyCount, value);
            refreshSelecedProductIdStockAndReturnProductIdStockListMap();
        }

        /**
         * Creates the parent's list on first use. The key is removed and then re-added only if
         * either count is above zero, so this method keeps it in the list at most once and drops
         * it when both counts reach zero.
         */
        private void refreshSelecedProductIdStockAndReturnProductIdStockListMap() {
            List<String> list = mNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.get(mMapKeyParent);
            if(list == null){
                list = new ArrayList<>();
                mNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.put(mMapKeyParent,list);
            }
            list.remove(mMapKeyThis);
            if(getBigCount()>0||getSmallCount()>0){
                list.add(mMapKeyThis);
            }
        }

        @Override
        public int getItemType() {
            return EXCHANGETURN_RETURN_PRODUCT;
        }
    }
}
