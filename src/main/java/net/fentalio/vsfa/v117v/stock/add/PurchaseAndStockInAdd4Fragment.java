package net.fentalio.vsfa.v117v.stock.add;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity_MPU_Base;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity_MPU_Normal;

/**
 * The products step of the stock-in bill: the products picked (SKU and stock status), each with
 * its counts per unit for use type 01. Every change of a count goes into the model, keyed SKU +
 * status + unit product ID.
 */
public class PurchaseAndStockInAdd4Fragment extends PurchaseAndStockInAddBaseFragment implements PurchaseAndStockInAdd4Adapter.InnerOrderListListener {
    private static final int REQUEST_CODE_SELECT_PRODUCT = 4001;
    private final List<OrderDetailProductEntity_MPU> mItemList = new ArrayList<>();
    private PurchaseAndStockInAdd4Adapter mAdapter;
    private Map<String, ProductSKUEntity> mSkuAndEntityMap;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_in_add4;
    }

    @Override
    public void initDefaultView() {
        mAdapter = new PurchaseAndStockInAdd4Adapter(getActivity(), mItemList);
        mAdapter.setOnInnerOrderListListener(this);
        ListView listView = (ListView) getView(android.R.id.list);
        listView.setEmptyView(getView(android.R.id.empty));
        listView.setAdapter(mAdapter);
        getView(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDataModel() == null) return;
                Intent intent = new Intent(getContext(), SelectProductActivity_MPU_Normal.class);
                intent.putStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST,
                        new ArrayList<>(getDataModel().getSelectedProductSkuAndStatusReadOnlyList()));
                startActivityForResult(intent, REQUEST_CODE_SELECT_PRODUCT);
            }
        });
    }

    /** Shows the products already in the model (an edited bill's), with their counts. */
    @Override
    public void onModelReady() {
        mAdapter.setDataModel(getDataModel());
        mItemList.clear();
        for (String skuAndStatus : getDataModel().getSelectedProductSkuAndStatusReadOnlyList()) {
            OrderDetailProductEntity_MPU item = newItem(skuAndStatus);
            if (item != null) mItemList.add(item);
        }
        mAdapter.refresh();
    }

    private OrderDetailProductEntity_MPU newItem(String skuAndStatus) {
        if (mSkuAndEntityMap == null) {
            mSkuAndEntityMap = new ProductSKUEntity.Dao().getAllSkuAndEntityMapWithNoLimit();
        }
        String sku = skuAndStatus.substring(0, skuAndStatus.length() - 2);
        ProductSKUEntity skuEntity = mSkuAndEntityMap.get(sku);
        if (skuEntity == null) return null;
        OrderDetailProductEntity_MPU item = OrderDetailProductEntity_MPU.newInstance(skuEntity, skuAndStatus.substring(sku.length()), null, null);
        OrderUseTypeDetailProduct_MPU useTypeItem = OrderUseTypeDetailProduct_MPU.newInstance("01", item, null);
        for (ProductUnit unit : useTypeItem.getUnits()) {
            unit.setProductCount(getDataModel().getSelectedProductCountBySKUStatusUPid(skuAndStatus + unit.getProductID()));
        }
        item.addSubItem(useTypeItem);
        return item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SELECT_PRODUCT || resultCode != Activity.RESULT_OK || data == null || getDataModel() == null) {
            return;
        }
        List<String> pickedList = data.getStringArrayListExtra(SelectProductActivity_MPU_Base.EXTRA_KEY_STRLST_SELECTED_PRODUCT_SKU_AND_STATUS_LIST);
        if (pickedList == null) return;
        for (String skuAndStatus : pickedList) {
            if (getDataModel().theSelectedProductSkuAndStatusListContains(skuAndStatus)) continue;
            OrderDetailProductEntity_MPU item = newItem(skuAndStatus);
            if (item == null) continue;
            getDataModel().addProductSkuAndStatusToSelectedList(skuAndStatus);
            mItemList.add(item);
        }
        mAdapter.refresh();
    }

    /** Drops the product and its counts. */
    @Override
    public void deleteProduct(OrderDetailProductEntity_MPU item) {
        String skuAndStatus = item.getSKUAndStatusAsKey();
        for (OrderUseTypeDetailProduct_MPU useTypeItem : item.getSubItems()) {
            for (ProductUnit unit : useTypeItem.getUnits()) {
                getDataModel().setSelectedProductCountBySKUStatusUPid(skuAndStatus + unit.getProductID(), 0);
            }
        }
        getDataModel().removeSelectedProductSkuAndStatusFromList(skuAndStatus);
        mItemList.remove(item);
        mAdapter.refresh();
    }

    /** Puts the counts entered (summed over the use types) into the model. */
    @Override
    public void refreshStatistics() {
        for (OrderDetailProductEntity_MPU item : mItemList) {
            String skuAndStatus = item.getSKUAndStatusAsKey();
            Map<String, Integer> unitIdAndCountMap = new java.util.HashMap<>();
            for (OrderUseTypeDetailProduct_MPU useTypeItem : item.getSubItems()) {
                for (ProductUnit unit : useTypeItem.getUnits()) {
                    Integer count = unitIdAndCountMap.get(unit.getProductID());
                    unitIdAndCountMap.put(unit.getProductID(), (count == null ? 0 : count) + unit.getProductCountAsInt());
                }
            }
            for (Map.Entry<String, Integer> entry : unitIdAndCountMap.entrySet()) {
                getDataModel().setSelectedProductCountBySKUStatusUPid(skuAndStatus + entry.getKey(), entry.getValue());
            }
        }
    }
}
