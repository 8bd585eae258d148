/*
 * Binds product SKU rows for a searchable list and filters them by a typed keyword plus a
 * selection context held in fields. The setters store that context: stock-only mode, the JXS flag,
 * factory, dealer, customer group and the SKU/status keys already chosen. performFiltering reads
 * all of it on each pass. Rows that are ProductSKUStockEntity carry a stock status that drives a
 * coloured label in convertView and takes part in the exclusion and stock checks. Plain SKUs count
 * as status "01" for exclusion and as any of the four statuses for stock.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.RS112_Warehouse_ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class SearchResultAdapter_MPU extends BaseAdapterEx3<ProductSKUEntity> {
    /**
     * When true, filtering keeps only SKUs that StockOperationPresentation_MPU reports as having
     * stock.
     */
    private boolean isNeedShowOnlyHadStock;
    /**
     * Keys of rows already chosen, each the SKU followed by its status code; matching rows are
     * hidden from results. It starts empty so the size check in filtering works before the setter
     * is called.
     */
    private ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * Together with BuildConfig.IS_DEV_FOR_JMLMF, this turns on the factory restriction in
     * filtering.
     */
    private boolean isJXS = false;

    private String mSelectedFactoryId;
    private KeyValueEntity mSelectedDealer;
    /**
     * Customer group id passed to the per-dealer product check during filtering.
     */
    private String mProductCustomerGroupdIdFinal;
    public SearchResultAdapter_MPU(Context context, List<? extends ProductSKUEntity> itemList) {
        super(context, R.layout.order_vehicle_sell_search_item, (List<ProductSKUEntity>) itemList);
    }

    @Override
    public void convertView(ViewHolder holder, ProductSKUEntity sku) {
        holder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(sku.getSKUName()));
        TextView tvUseType = holder.getTextView(R.id.tvUseType);
        if(sku instanceof ProductSKUStockEntity) {
            // Visibility is set in every branch, so a reused row view does not keep GONE from an
            // earlier item.
            tvUseType.setVisibility(View.VISIBLE);
            // Each known status code picks both a background drawable level and a label string;
            // any other value hides the label.
            switch (TextUtils.valueOfNoNull(((ProductSKUStockEntity)sku).getStockStatus())){
                case "01":
                    tvUseType.getBackground().setLevel(1);
                    tvUseType.setText(R.string.text_normal);
                    break;
                case "02":
                    tvUseType.getBackground().setLevel(2);
                    tvUseType.setText(R.string.text_damaged);
                    break;
                case "03":
                    tvUseType.getBackground().setLevel(3);
                    tvUseType.setText(R.string.text_Advent);
                    break;
                case "04":
                    tvUseType.getBackground().setLevel(4);
                    tvUseType.setText(R.string.text_overdue);
                    break;
                default:
                    tvUseType.setVisibility(View.GONE);
            }
        }else {
            holder.getTextView(R.id.tvUseType).setVisibility(View.GONE);
        }
    }

    @Override
    protected List<ProductSKUEntity> performFiltering(List<ProductSKUEntity> originItemList, CharSequence filter, Object... methodCallFinalString_mFilterList) {
        // Without a factory in JXS mode, or without a non-blank dealer key when dealers are
        // required, the method returns null rather than any list.
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS && mSelectedFactoryId == null) {
            return null;
        }
        if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
            if (mSelectedDealer == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealer.getKey())) {
                return null;
            }
        }
        String filter_not_null = TextUtils.valueOfNoNull(filter);
        // An empty or whitespace-only keyword returns the original list untouched, so the
        // exclusions below apply only when a keyword is given.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(filter_not_null)) {
            return originItemList;//如果过滤字符串为空则显示全部数据
        }
        // The DAO's matching SKUs for the keyword are fetched once per pass and reused for every
        // row.
        List<String> skuList = ProductSKUEntity.Dao.getMatchedSKUList(filter_not_null);

        List<ProductSKUEntity> skuEntityList = new ArrayList<>();
        for (ProductSKUEntity sku : originItemList) {
            // The key is the SKU joined to the status, e.g. SKU "A100" with status "02" gives
            // "A10002"; non-stock rows are checked as "A10001".
            if (mSelectedProductSkuAndStatusList.size() > 0) {
                if (sku instanceof ProductSKUStockEntity) {
                    if (this.mSelectedProductSkuAndStatusList.contains(sku.getSKU() + ((ProductSKUStockEntity) sku).getStockStatus())) {
                        continue;
                    }
                } else {
                    if (this.mSelectedProductSkuAndStatusList.contains(sku.getSKU() + "01")) {
                        continue;
                    }
                }
            }
            // In JXS mode, rows whose SKU the selected factory does not carry are dropped.
            if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS) {
                if (mSelectedFactoryId == null ||
                        !RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mSelectedFactoryId, sku.getSKU())) {
                    continue;
                }
            }

            // Rows are dropped when the customer-group check reports that the dealer does not have
            // the SKU.
            if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
                if (mSelectedDealer == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealer.getKey()) ||
                        RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(
                                mProductCustomerGroupdIdFinal, mSelectedDealer.getKey(), sku.getSKU())) {
                    continue;
                }
            }

            if (isNeedShowOnlyHadStock) {
                // A stock row is checked for its own status only; a plain SKU passes if any of
                // statuses "01" to "04" has stock.
                boolean hadStock = sku instanceof ProductSKUStockEntity ?
                        StockOperationPresentation_MPU.getInstance().isHadStock(sku.getSKU(), ((ProductSKUStockEntity) sku).getStockStatus())
                        :
                        ((StockOperationPresentation_MPU.getInstance().isHadStock(sku.getSKU(), "01"))
                                || (StockOperationPresentation_MPU.getInstance().isHadStock(sku.getSKU(), "02"))
                                || (StockOperationPresentation_MPU.getInstance().isHadStock(sku.getSKU(), "03"))
                                || (StockOperationPresentation_MPU.getInstance().isHadStock(sku.getSKU(), "04")));
                if (!hadStock) {
                    continue;
                }
            }
            // A row is kept when the DAO list contains its SKU or when its name matches the
            // keyword through the pinyin matcher.
            if (skuList.contains(sku.getSKU())
                    || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(sku.getSKUName()), filter_not_null, 7))
            {
                skuEntityList.add(sku);
            }
        }
        return skuEntityList;

    }

    public void setNeedShowOnlyHadStock(boolean needShowOnlyHadStock) {
        isNeedShowOnlyHadStock = needShowOnlyHadStock;
    }

    public void setIsJXS(boolean isJXS) {
        this.isJXS = isJXS;
    }

    public void setSelectedFactoryId(String selectedFactoryId) {
        this.mSelectedFactoryId = selectedFactoryId;
    }


    public void setSelectedDealer(KeyValueEntity selectedDealer) {
        mSelectedDealer = selectedDealer;
    }

    public void setProductCustomerGroupdIdFinal(String productCustomerGroupdIdFinal) {
        mProductCustomerGroupdIdFinal = productCustomerGroupdIdFinal;
    }

    /**
     * This stores the caller's list reference, so later changes by the caller affect the next
     * filter pass; it must not be null, since filtering calls size() on it.
     */
    public void setSelectedProductSkuAndStatusList(ArrayList<String> selectedProductSkuAndStatusList) {
        mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }
}
