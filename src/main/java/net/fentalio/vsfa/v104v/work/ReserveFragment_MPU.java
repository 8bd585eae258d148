package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;

/**
 * 订货环节（多单位）：选商品，每个单位填数量和单价，暂存在 ReserveManager_MPU 中，保存时由它写订货单
 */
public class ReserveFragment_MPU extends WorkBaseFragment<ReserveManager_MPU> {
    private static final String STOCK_STATUS_NORMAL = "01";
    private Map<String/*SKU*/, ProductSKUEntity> mSkuAndEntityMap;
    private final List<OrderDetailProductEntity_MPU> mDetailList = new ArrayList<>();
    private BaseQuickAdapter<OrderDetailProductEntity_MPU, BaseViewHolder> mAdapter;
    private TextView txvTotalAmount;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSkuAndEntityMap = new ProductSKUEntity.Dao(getContext()).getAllSkuAndEntityMap(getProductCustomerGroupIdDownloaded(), getCustomerID());
        List<OrderDetailProductEntity_MPU> cached = getStateManager().getDetailList();
        if (cached != null) mDetailList.addAll(cached);
        View view = inflater.inflate(R.layout.reserve_fragment, container, false);
        txvTotalAmount = view.findViewById(R.id.txvTotalAmount);
        view.findViewById(R.id.btnAddProduct).setOnClickListener(v ->
                SelectProductActivity.start(mFragment, getCustomerID(), getSelectedIdStatusList(), 4, getProductCustomerGroupIdDownloaded()));
        mAdapter = new BaseQuickAdapter<OrderDetailProductEntity_MPU, BaseViewHolder>(R.layout.reserve_product_item, mDetailList) {
            @Override
            protected void convert(BaseViewHolder holder, OrderDetailProductEntity_MPU item) {
                convertItem(holder, item);
            }
        };
        mAdapter.setEmptyView(inflater.inflate(R.layout.empty_view_no_product, container, false));
        ((RecyclerView) view.findViewById(R.id.rvProduct)).setAdapter(mAdapter);
        refreshTotalAmount();
        return view;
    }

    private void convertItem(BaseViewHolder holder, final OrderDetailProductEntity_MPU detail) {
        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(detail.getSKUName()));
        holder.getView(R.id.ivDelete).setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_DeleteEnsure)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    mDetailList.remove(detail);
                    mAdapter.notifyDataSetChanged();
                    refreshTotalAmount();
                }).show());
        List<ProductUnit> units = getUseType(detail) == null ? new ArrayList<ProductUnit>() : getUseType(detail).getUnits();
        int[] unitViewIds = {R.id.layoutProductUnit0, R.id.layoutProductUnit1, R.id.layoutProductUnit2};
        for (int i = 0; i < unitViewIds.length; i++) {
            View layoutUnit = holder.getView(unitViewIds[i]);
            if (units.size() <= i) {
                layoutUnit.setVisibility(View.GONE);
                continue;
            }
            final ProductUnit unit = units.get(i);
            layoutUnit.setVisibility(View.VISIBLE);
            ((TextView) layoutUnit.findViewById(R.id.txvUnit)).setText(TextUtils.valueOfNoNull(unit.getProductUnit()));
            bindEditText((EditText) layoutUnit.findViewById(R.id.edtCount), NumberUtils.getInt(unit.getProductCount()), value -> unit.setProductCount(NumberUtils.getInt(value)));
            bindEditText((EditText) layoutUnit.findViewById(R.id.edtPrice), NumberUtils.getPrice(unit.getProductPrice()), value -> unit.setProductPrice(NumberUtils.getPrice(value)));
        }
    }

    private static OrderUseTypeDetailProduct_MPU getUseType(OrderDetailProductEntity_MPU detail) {
        List<OrderUseTypeDetailProduct_MPU> subItems = detail.getSubItems();
        return subItems == null || subItems.isEmpty() ? null : subItems.get(0);
    }

    private interface OnValueChanged {
        void onChanged(String value);
    }

    private void bindEditText(EditText editText, String value, final OnValueChanged onValueChanged) {
        // 复用的行先摘掉上一个监听，免得把这一行的值写进别的商品
        TextWatcher oldWatcher = (TextWatcher) editText.getTag();
        if (oldWatcher != null) editText.removeTextChangedListener(oldWatcher);
        editText.setText(value);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onValueChanged.onChanged(s.toString());
                refreshTotalAmount();
            }
        };
        editText.setTag(watcher);
        editText.addTextChangedListener(watcher);
    }

    private ArrayList<String> getSelectedIdStatusList() {
        ArrayList<String> list = new ArrayList<>();
        for (OrderDetailProductEntity_MPU detail : mDetailList) {
            list.add(detail.getSKU() + detail.getStockStatus());
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK && data != null) {
            onProductsSelected(data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS"));
        }
    }

    private void onProductsSelected(List<String> idStatusList) {
        if (idStatusList == null) idStatusList = new ArrayList<>();
        List<String> hadIdStatusList = getSelectedIdStatusList();
        for (int i = mDetailList.size() - 1; i >= 0; i--) {
            if (!idStatusList.contains(hadIdStatusList.get(i))) mDetailList.remove(i);
        }
        for (String idStatus : idStatusList) {
            if (hadIdStatusList.contains(idStatus)) continue;
            ProductSKUEntity sku = mSkuAndEntityMap.get(idStatus.substring(0, idStatus.length() - 2));
            if (sku == null) continue;
            OrderDetailProductEntity_MPU detail = OrderDetailProductEntity_MPU.newInstance(sku, STOCK_STATUS_NORMAL, getCustomerID(), getProductPriceCustomerGroupdIdFinal());
            // 赠品类商品用途为 02，其余为 01
            detail.addSubItem(OrderUseTypeDetailProduct_MPU.newInstance(detail.isGiftProductType() ? "02" : "01", detail, getProductPriceCustomerGroupdIdFinal()));
            mDetailList.add(detail);
        }
        mAdapter.notifyDataSetChanged();
        refreshTotalAmount();
    }

    private String getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (OrderDetailProductEntity_MPU detail : mDetailList) {
            OrderUseTypeDetailProduct_MPU useType = getUseType(detail);
            if (useType == null || !useType.isHadValidPriceAndNotGiftType()) continue;
            for (ProductUnit unit : useType.getUnits()) {
                total = total.add(Utils.obj2BigDecimal(unit.getProductCount(), 0.0).multiply(Utils.obj2BigDecimal(unit.getProductPrice(), 0.0)));
            }
        }
        return NumberUtils.getPrice(total);
    }

    private void refreshTotalAmount() {
        if (txvTotalAmount != null) txvTotalAmount.setText(getTotalAmount());
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        getStateManager(MakeCollectionsManager.class)
                .whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    @Override
    public void onSave() {
        getStateManager().setDetailList(mDetailList);
        getStateManager().setTotalAmount(getTotalAmount());
        getStateManager().setCustomerName(getCustomerName());
    }
}
