/*
 * Shows an exchange list in a RecyclerView as a flat run of rows: each recycled product
 * (RecycleItem, a level-0 expandable entry) is followed by the returned products attached to it
 * (ReturnItem rows). Both item types read and write one shared ExchangeProductNeedSaveData_MPU
 * object through string keys built from SKU, stock status and product ID, so prices and counts
 * outlive row rebinding. refresh() rebuilds the rows from the source list. Editing a return count
 * first asks the StockOperationPresentation_MPU instance to accept the change, then stores the
 * count and rebinds every row so the parent summaries follow.
 */
package net.fentalio.vsfa.v104v.work;

import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class ExchangeProductAdapter_MPU extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>
{
    /**
     * The adapter's own backing list, so clearing and refilling it in refresh() changes what is
     * displayed.
     */
    private final List<MultiItemEntity> mObjects;
    /**
     * Source list of RecycleItem entries; refresh() casts each element to RecycleItem, so anything
     * else here fails there.
     */
    private final List<MultiItemEntity> mOriginalObjects;
    /**
     * Key (SKU + StockStatus + product ID) of the counter that last had focus, kept so the
     * matching counter can take focus again after notifyDataSetChanged() rebinds all rows.
     */
    private String mLastFocusViewUId;

    public ExchangeProductAdapter_MPU(List<MultiItemEntity> objects)
    {
        // Passing null lets the library create its own empty list, which getData() then exposes;
        // rows only appear after refresh().
        super(null);
        mObjects = this.getData();
        mOriginalObjects = objects;
        addItemType(RecycleItem.EXCHANGETURN_RECYCLE_PRODUCT, R.layout.exchange_recycle_product_item_mpu);
        addItemType(ReturnItem.EXCHANGETURN_RETURN_PRODUCT, R.layout.exchange_return_product_item_mpu);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item)
    {
        switch (helper.getItemViewType())
        {
            case RecycleItem.EXCHANGETURN_RECYCLE_PRODUCT:
                convertRecycleProduct(helper,(RecycleItem)item);
                break;
            case ReturnItem.EXCHANGETURN_RETURN_PRODUCT:
                convertReturnProduct(helper, (ReturnItem) item);
                break;
        }
    }

    private void convertRecycleProduct(BaseViewHolder helper, final RecycleItem item)
    {
        // The boolean is the visible flag, so the divider shows on every row except the first.
        helper.setGone(R.id.viewTopLine, helper.getAdapterPosition()!=0);

        TextView txtStockStatus = helper.getView(R.id.tvStockStatus);
        txtStockStatus.setVisibility(View.VISIBLE);
        // Codes 01 to 04 pick a background drawable level 1 to 4 and a label; any other value
        // hides the badge.
        switch (TextUtils.valueOfNoNull(item.StockStatus)){
            case "01":
                txtStockStatus.getBackground().setLevel(1);
                txtStockStatus.setText("正常");
                break;
            case "02":
                txtStockStatus.getBackground().setLevel(2);
                txtStockStatus.setText("破损");
                break;
            case "03":
                txtStockStatus.getBackground().setLevel(3);
                txtStockStatus.setText("临期");
                break;
            case "04":
                txtStockStatus.getBackground().setLevel(4);
                txtStockStatus.setText("过期");
                break;
            default:
                txtStockStatus.setVisibility(View.GONE);
                break;
        }

        helper.setText(R.id.tvProductName, TextUtils.valueOfNoNull(item.getName()));

        helper.setChecked(R.id.tbExchangeThis, item.isExchangeSelf);
        // Routes taps on the toggle and the delete icon to the adapter's item-child click callback
        // instead of handling them here.
        helper.addOnClickListener(R.id.tbExchangeThis);
        helper.addOnClickListener(R.id.ivDelete);

        CharSequence recycleSummary = convertRecycleProduct_getCount(item);
        helper.setText(R.id.txvCount, recycleSummary);

        // A lessee setting chooses between per-unit price editors (layoutProduct) and the plain
        // count summary (layoutInfo1); exactly one of the two is visible.
        boolean isNeedRecycleProductInfo = CM01_LesseeCM.isExchangeProductNeedChangePrice();
        helper.getView(R.id.layoutProduct).setVisibility(isNeedRecycleProductInfo ? View.VISIBLE : View.GONE);
        helper.getView(R.id.layoutInfo1).setVisibility(isNeedRecycleProductInfo ? View.GONE : View.VISIBLE);

        if(isNeedRecycleProductInfo) {
            convertRecycleProduct_ProductItem(helper, item);
        }
    }

    private void convertRecycleProduct_ProductItem(BaseViewHolder helper, final RecycleItem item)
    {
        // At most three unit slots exist, so a SKU with more units shows only its first three;
        // unused slots are hidden.
        View[]views = new View[]{helper.getView(R.id.layoutProductUnit0),helper.getView(R.id.layoutProductUnit1),helper.getView(R.id.layoutProductUnit2)};
        for(int i = 0;i<views.length;i++)
        {
            View view = views[i];
            if(item.getUnits().size()>i)
            {
                final ProductUnit unit = item.getUnits().get(i);
                convertRecycleProduct_ProductItem_Unit(item, view, unit);
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }
    private void convertRecycleProduct_ProductItem_Unit(final RecycleItem item, View view, final ProductUnit unit)
    {
        TextView txvUnit = view.findViewById(R.id.txvUnit);
        txvUnit.setText(String.format("%s:",TextUtils.valueOfNoNull(unit.getProductUnit())));

        final PriceEditView edtPrice = view.findViewById(R.id.edtPrice);
        edtPrice.setEnablePriceLimit(unit.isEnablePriceLimits());
        edtPrice.setMaxPrice(Utils.obj2double(unit.getMaxPrice(), 0));
        edtPrice.setMinPrice(Utils.obj2double(unit.getMinPrice(), 0));
        edtPrice.setProductName(unit.getProductName());
        // Edits go straight into the shared save data, keyed by this recycled item and unit, after
        // formatting by NumberUtils.getPrice.
        edtPrice.setOnPriceChangeListener(newPrice -> item.setProductPrice(unit,NumberUtils.getPrice(newPrice)));
        edtPrice.setEnabled(true);
        // Filled after the listener is attached but without notifying, so showing the stored price
        // does not write it back.
        edtPrice.setPriceTextNoNotify(item.getProductPrice(unit));

        TextView txvInfo3 = view.findViewById(R.id.txvInfo3);
        // Shows the total returned quantity across all child rows at this unit's package level.
        txvInfo3.setText(item.getTotalReturnCountByPackageLevel(unit.getPackageLevelAsInt()));
    }

    /**
     * Sums child counts per unit name, skipping zero or negative entries; LinkedHashMap keeps
     * first-seen order. Example: child A has 2 box, child B has 3 box and 5 bottle, giving {box=5,
     * bottle=5}. Units sharing a name merge.
     */
    private CharSequence convertRecycleProduct_getCount(RecycleItem item)
    {
        List<ReturnItem> list = item.getSubItems();
        if(list==null) { list = new ArrayList<>();}
        Map<String,Integer> unitAndCountMap = new LinkedHashMap<>();
        for(ReturnItem returnItem : list)
        {
            for(ProductUnit unit : returnItem.Units)
            {
                int countByUnit = returnItem.getProductCountByUnit(unit);
                if(countByUnit <=0) { continue; }
                Integer oldCountByUnit = unitAndCountMap.get(unit.getProductUnit());
                if(oldCountByUnit ==null) { oldCountByUnit = 0;}
                unitAndCountMap.put(unit.getProductUnit(),oldCountByUnit+countByUnit);
            }
        }
        return ProductUnit.getTotalUnitAndCountDisplayText(unitAndCountMap);
    }

    private void convertReturnProduct(BaseViewHolder helper, final ReturnItem item)
    {
        // Stores the item on the row view so code holding only the view can get back to its
        // ReturnItem.
        helper.convertView.setTag(item);
        helper.setText(R.id.tvProductName, TextUtils.valueOfNoNull(item.Name));
        ((TextView)helper.getView(R.id.tvStockStatus)).setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(item.StockStatus)){
            case "01":
                ((TextView)helper.getView(R.id.tvStockStatus)).getBackground().setLevel(1);
                ((TextView)helper.getView(R.id.tvStockStatus)).setText("正常");
                break;
            case "02":
                ((TextView)helper.getView(R.id.tvStockStatus)).getBackground().setLevel(2);
                ((TextView)helper.getView(R.id.tvStockStatus)).setText("破损");
                break;
            case "03":
                ((TextView)helper.getView(R.id.tvStockStatus)).getBackground().setLevel(3);
                ((TextView)helper.getView(R.id.tvStockStatus)).setText("临期");
                break;
            case "04":
                ((TextView)helper.getView(R.id.tvStockStatus)).getBackground().setLevel(4);
                ((TextView)helper.getView(R.id.tvStockStatus)).setText("过期");
                break;
            default:
                ((TextView)helper.getView(R.id.tvStockStatus)).setVisibility(View.GONE);
                break;
        }

        // Same three-slot layout as the recycled row, driven by the units loaded in the ReturnItem
        // constructor.
        View[]views = new View[]{helper.getView(R.id.layoutProductUnit0),helper.getView(R.id.layoutProductUnit1),helper.getView(R.id.layoutProductUnit2)};
        for(int i = 0;i<views.length;i++)
        {
            View view = views[i];
            if(item.Units.size()>i)
            {
                final ProductUnit unit = item.Units.get(i);
                convertReturnProduct_Unit(view, item, unit);
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void convertReturnProduct_Unit(View view, final ReturnItem item, final ProductUnit unit)
    {
        TextView txvStockCount = view.findViewById(R.id.txvStockCount);
        // Available stock for this SKU, stock status and unit's product ID, read from the shared
        // stock presentation instance.
        txvStockCount.setText(NumberUtils.getInt(StockOperationPresentation_MPU.getInstance().getCount(item.SKU,item.StockStatus,unit.getProductID())));

        TextView txvUnit = view.findViewById(R.id.txvUnit);
        txvUnit.setText(TextUtils.valueOfNoNull(unit.getProductUnit()));

        final CounterView edtCount = view.findViewById(R.id.edtCount);
        // Detaches whatever listener this recycled view carried from an earlier binding before the
        // count is reset, so the reset cannot reach another item.
        edtCount.setOnCountChangeListener(null);
        edtCount.setEnableMaxValue(false);
        edtCount.setEnableZero2Empty(true);
        // The stored count is set silently; setEnableZero2Empty(true) asks the counter to show 0
        // as empty.
        edtCount.setCountNoNotify(item.getProductCountByUnit(unit));
        edtCount.setOnCountChangeListener((oldCount, newCount) -> {
            // Keeps the focused counter's key so the rebind below can restore focus; an unfocused
            // change clears it and hides the keyboard.
            if(edtCount.hasFocusEx())
            {
                mLastFocusViewUId = item.SKU + item.StockStatus + unit.getProductID();
            }
            else
            {
                mLastFocusViewUId = null;
                SoftKeyboardUtils.hide(mContext, edtCount);
            }
            // The previous count comes from the save data rather than the view's oldCount, so the
            // stock change is measured against what was actually stored.
            int lastOldCount =item.getProductCountByUnit(unit);
            // The stock instance decides whether the delta fits; on refusal a toast is shown and
            // the counter goes back to oldCount without firing this listener again.
            if (!StockOperationPresentation_MPU.getInstance().changeUseCount(item.SKU, item.StockStatus, unit.getProductID(), lastOldCount, newCount))
            {
                ToastEx.show("库存数量不足!");
                ((CounterView) view.findViewById(R.id.edtCount)).setCountNoNotify(oldCount);
            }
            else
            {
                item.setProductCountByUnit(unit,newCount);
                // After storing the count, the parent's list of selected return keys is updated,
                // then every row rebinds so the parent's summary and totals reflect the change.
                item.refreshSelecedRecycleIdStockAndReturnIdStockListMap();
                notifyDataSetChanged();
            }
        });

        // Runs on each bind, so after notifyDataSetChanged() the counter whose key matches regains
        // focus.
        if(mLastFocusViewUId !=null && (item.SKU + item.StockStatus + unit.getProductID()).equals(mLastFocusViewUId))
        {
            edtCount.requestFocusEx();
        }
    }

    public void refresh()
    {
        // Rows are rebuilt as each recycled item directly followed by its sub-items; items with a
        // null or empty sub-list contribute one row.
        mObjects.clear();
        for(MultiItemEntity recycleItem : mOriginalObjects)
        {
            mObjects.add(recycleItem);
            List<ReturnItem> list = ((RecycleItem)recycleItem).getSubItems();
            if(list!=null && list.size()>0)
            {
                mObjects.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes every row except the one at index, posted to the current thread's Looper so it
     * runs after the current pass. Example: index 3 with 10 rows refreshes rows 0 to 2 and 4 to 9;
     * index -1 does nothing.
     */
    private void specialUpdate(final int index)
    {
        if (index == -1)
        {
            return;
        }

        //延迟更新
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyItemRangeChanged(0, index);
                notifyItemRangeChanged(index + 1, getItemCount() - index - 1);
            }
        });
    }

    /**
     * Parent row for one SKU and stock status; its expandable sub-items are the ReturnItem rows
     * shown beneath it.
     */
    public static class RecycleItem extends AbstractExpandableItem<ReturnItem> implements MultiItemEntity
    {
        public static final int EXCHANGETURN_RECYCLE_PRODUCT = 1;
        public String SKU,StockStatus;
        /**
         * Bound to the tbExchangeThis toggle and starts checked.
         */
        public boolean isExchangeSelf = true;
        private ProductSKUEntity mProductSKUEntity;
        private List<ProductUnit> Units;
        /**
         * Shared save data, also held by every child ReturnItem, where prices and counts are
         * stored.
         */
        private final ExchangeProductNeedSaveData_MPU mNeedSaveData;
        public RecycleItem(ExchangeProductNeedSaveData_MPU needSaveData)
        {
            mNeedSaveData = needSaveData;
        }

        @Override
        public int getItemType()
        {
            return EXCHANGETURN_RECYCLE_PRODUCT;
        }

        @Override
        public int getLevel()
        {
            // Level 0 marks this as the top-level entry for the expandable-item support.
            return 0;
        }

        public String getName()
        {
            // Requires setProductSKUEntity() to have been called, otherwise this dereferences
            // null.
            return mProductSKUEntity.getSKUName();
        }

        /**
         * A non-blank price saved for this item and unit wins; otherwise the unit's own price is
         * used. Both are formatted by NumberUtils.getPrice.
         */
        public String getProductPrice(ProductUnit unit)
        {
            String price = mNeedSaveData.getProductUnitPrice(getRecycleIdStatus(),unit);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(price))
            {
                return NumberUtils.getPrice(price);
            }
            return NumberUtils.getPrice(unit.getProductPrice());
        }

        public String getRecycleIdStatus()
        {
            // Plain concatenation, used as the map key for this recycled item in the save data.
            return SKU + StockStatus;
        }
        public CharSequence getTotalReturnCountByPackageLevel(int packageLevel)
        {
            List<ReturnItem> list = getSubItems();
            // No sub-items gives "0" without building the map.
            if(list==null||list.isEmpty()){ return "0";}
            SparseIntArray map = new SparseIntArray();
            for(ReturnItem returnItem : list)
            {
                for(ProductUnit unit : returnItem.Units)
                {
                    int countByUnit = returnItem.getProductCountByUnit(unit);
                    if(countByUnit <=0) { continue; }
                    // SparseIntArray.get returns 0 for a missing key, so the first count at a
                    // level starts from zero. Example: counts 2 and 3 at level 1 give "5" for
                    // level 1 and "0" for any other level.
                    map.put(unit.getPackageLevelAsInt(),map.get(unit.getPackageLevelAsInt())+countByUnit);
                }
            }
            return String.valueOf(map.get(packageLevel));
        }

        public List<ProductUnit> getUnits()
        {
            // Unit list is loaded once per instance from the SKU and cached.
            if(Units==null)
            {
                Units = ProductUnit.getUnitList(SKU);
            }
            return Units;
        }

        public void setProductPrice(ProductUnit unit,String productPrice)
        {
            mNeedSaveData.putProductPrice(getRecycleIdStatus(),unit,productPrice);
        }

        public void setProductSKUEntity(ProductSKUEntity productSKUEntity)
        {
            mProductSKUEntity = productSKUEntity;
        }
    }

    /**
     * Child row for one returned SKU and stock status, attached to a RecycleItem; its counts live
     * in the shared save data under keys fixed at construction.
     */
    public static class ReturnItem implements MultiItemEntity
    {
        public static final int EXCHANGETURN_RETURN_PRODUCT = 2;
        public final String SKU,StockStatus, Name;
        public final List<ProductUnit> Units;
        public final RecycleItem ParentRecycleItem;

        /**
         * Parent key is the parent's SKU + status, this key is this row's SKU + status, and the
         * count key joins both; a unit's product ID is appended to the count key per unit.
         */
        public final String mMapKeyParent_RecycleIdStatus,mMapKeyThis_ReturnIdStatus,mMapKeyCount_RecycleIdStatus_ReturnIdStatus;

        public final ExchangeProductNeedSaveData_MPU mNeedSaveData;
        public ReturnItem(RecycleItem recycleItem, String recycleSKU, String recycleStockStatus, ProductSKUEntity productSKUEntity, ExchangeProductNeedSaveData_MPU needSaveData)
        {
            ParentRecycleItem = recycleItem;
            SKU = recycleSKU;
            StockStatus = recycleStockStatus;
            Name = productSKUEntity.getSKUName();
            // Units are fetched once here by SKU, so later unit changes for the SKU are not picked
            // up by this instance.
            Units = ProductUnit.getUnitList(recycleSKU);
            mMapKeyParent_RecycleIdStatus = recycleItem.SKU + recycleItem.StockStatus;
            mMapKeyThis_ReturnIdStatus = recycleSKU + recycleStockStatus;
            mMapKeyCount_RecycleIdStatus_ReturnIdStatus = mMapKeyParent_RecycleIdStatus + mMapKeyThis_ReturnIdStatus;
            mNeedSaveData = needSaveData;
        }

        @Override
        public int getItemType()
        {
            return EXCHANGETURN_RETURN_PRODUCT;
        }

        public int getProductCountByUnit(ProductUnit unit)
        {
            // Looks up the per-unit count key in the shared map, passing 0 as the fallback for an
            // absent entry.
            return Utils.obj2int(mNeedSaveData.mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap.get(mMapKeyCount_RecycleIdStatus_ReturnIdStatus+unit.getProductID()),0);
        }

        /**
         * Keeps this row's key in the parent's selected list exactly when some unit count is above
         * zero: the first occurrence is removed, then one copy is re-added if needed; the list is
         * created on first use.
         */
        private void refreshSelecedRecycleIdStockAndReturnIdStockListMap()
        {
            List<String> selecedRecycleIdStockAndReturnIdStockList= mNeedSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.get(mMapKeyParent_RecycleIdStatus);
            if(selecedRecycleIdStockAndReturnIdStockList ==null)
            {
                mNeedSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.put(mMapKeyParent_RecycleIdStatus,selecedRecycleIdStockAndReturnIdStockList =new ArrayList<>());
            }
            selecedRecycleIdStockAndReturnIdStockList.remove(mMapKeyThis_ReturnIdStatus);
            for(ProductUnit unit : Units)
            {
                if(getProductCountByUnit(unit) > 0)
                {
                    selecedRecycleIdStockAndReturnIdStockList.add(mMapKeyThis_ReturnIdStatus);
                    break;
                }
            }
        }
        public void setProductCountByUnit(ProductUnit unit, int count)
        {
            // A count of 0 removes the entry rather than storing zero, so the map only holds
            // non-zero counts and reads fall back to 0.
            if(count==0)
            {
                mNeedSaveData.mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap.remove(mMapKeyCount_RecycleIdStatus_ReturnIdStatus+unit.getProductID());
            }
            else
            {
                mNeedSaveData.mSelecedRecycleIdStatusReturnIdStatusUnitPidAndCountMap.put(mMapKeyCount_RecycleIdStatus_ReturnIdStatus + unit.getProductID(),count);
            }
        }
    }
}
