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
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.TS44_OrderGoodsDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;

/**
 * 订货环节（非多单位）：选商品，按小包装、大包装填数量和单价；小包装一行，大包装挂在它的 BigPackEntity 上，
 * 暂存在 ReserveManager 中，保存时由它写订货单
 */
public class ReserveFragment extends WorkBaseFragment<ReserveManager> {
    private static final String STOCK_STATUS_NORMAL = "01";
    private static final String USE_TYPE_KEY_SALE = "01";
    private Map<String/*ProductID*/, ProductV1Entity> mProductIdAndEntityMap;
    private List<TS44_OrderGoodsDetailEntity> mSmallList;
    private BaseQuickAdapter<TS44_OrderGoodsDetailEntity, BaseViewHolder> mAdapter;
    private TextView txvTotalAmount;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mProductIdAndEntityMap = new ProductV1Entity.Dao(getContext()).getAllSkuAndProductEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        mSmallList = getStateManager().getSmallList();
        View view = inflater.inflate(R.layout.reserve_fragment, container, false);
        txvTotalAmount = view.findViewById(R.id.txvTotalAmount);
        view.findViewById(R.id.btnAddProduct).setOnClickListener(v ->
                SelectProductActivity.start(mFragment, getCustomerID(), getSelectedIdStatusList(), 4, getProductCustomerGroupIdDownloaded()));
        mAdapter = new BaseQuickAdapter<TS44_OrderGoodsDetailEntity, BaseViewHolder>(R.layout.reserve_product_item, mSmallList) {
            @Override
            protected void convert(BaseViewHolder holder, TS44_OrderGoodsDetailEntity item) {
                convertItem(holder, item);
            }
        };
        mAdapter.setEmptyView(inflater.inflate(R.layout.empty_view_no_product, container, false));
        ((RecyclerView) view.findViewById(R.id.rvProduct)).setAdapter(mAdapter);
        refreshTotalAmount();
        return view;
    }

    private void convertItem(final BaseViewHolder holder, final TS44_OrderGoodsDetailEntity small) {
        holder.setText(R.id.tvProductName, TextUtils.valueOfNoNull(small.getProductName()));
        holder.getView(R.id.ivDelete).setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setTitle(R.string.label_warning_infomation)
                .setMessage(R.string.label_info_DeleteEnsure)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    mSmallList.remove(small);
                    mAdapter.notifyDataSetChanged();
                    refreshTotalAmount();
                }).show());
        convertUnit(holder.getView(R.id.layoutProductUnit0), small);
        convertUnit(holder.getView(R.id.layoutProductUnit1), small.getBigPackEntity());
        holder.getView(R.id.layoutProductUnit2).setVisibility(View.GONE);
    }

    private void convertUnit(View layoutUnit, final TS44_OrderGoodsDetailEntity entity) {
        if (entity == null) {
            layoutUnit.setVisibility(View.GONE);
            return;
        }
        layoutUnit.setVisibility(View.VISIBLE);
        ((TextView) layoutUnit.findViewById(R.id.txvUnit)).setText(TextUtils.valueOfNoNull(entity.getUnit()));
        bindEditText((EditText) layoutUnit.findViewById(R.id.edtCount), NumberUtils.getInt(entity.getCount()), value -> entity.setCount(NumberUtils.getInt(value)));
        bindEditText((EditText) layoutUnit.findViewById(R.id.edtPrice), NumberUtils.getPrice(entity.getPrice()), value -> entity.setPrice(NumberUtils.getPrice(value)));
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
        for (TS44_OrderGoodsDetailEntity small : mSmallList) {
            list.add(small.getProductID() + small.getStockSatus());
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
        for (int i = mSmallList.size() - 1; i >= 0; i--) {
            if (!idStatusList.contains(hadIdStatusList.get(i))) mSmallList.remove(i);
        }
        for (String idStatus : idStatusList) {
            if (hadIdStatusList.contains(idStatus)) continue;
            ProductV1Entity product = mProductIdAndEntityMap.get(idStatus.substring(0, idStatus.length() - 2));
            if (product != null) mSmallList.add(newSmallEntity(product));
        }
        mAdapter.notifyDataSetChanged();
        refreshTotalAmount();
    }

    private TS44_OrderGoodsDetailEntity newSmallEntity(ProductV1Entity product) {
        TS44_OrderGoodsDetailEntity small = new TS44_OrderGoodsDetailEntity();
        small.setUseTypeKey(USE_TYPE_KEY_SALE);
        small.setStockSatus(STOCK_STATUS_NORMAL);
        small.setProductID(product.getProductID());
        small.setProductName(product.getProductName());
        small.setUnit(product.getProductUnit());
        small.setSpec(product.getSpec());
        small.setBarCode(product.getBarCode());
        small.setCount("0");
        small.setPrice(NumberUtils.getPrice(product.getStandardPrice()));
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(product.getBigProductID())) {
            TS44_OrderGoodsDetailEntity big = new TS44_OrderGoodsDetailEntity();
            big.setUseTypeKey(USE_TYPE_KEY_SALE);
            big.setStockSatus(STOCK_STATUS_NORMAL);
            big.setProductID(product.getBigProductID());
            big.setProductName(product.getBigProductName());
            big.setUnit(product.getBigProductUnit());
            big.setSpec(product.getBigSpec());
            big.setBarCode(product.getBigBarCode());
            big.setCount("0");
            big.setPrice(NumberUtils.getPrice(product.getBigStandardPrice()));
            small.setBigPackEntity(big);
        }
        return small;
    }

    private String getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (TS44_OrderGoodsDetailEntity small : mSmallList) {
            total = total.add(getAmount(small)).add(getAmount(small.getBigPackEntity()));
        }
        return NumberUtils.getPrice(total);
    }

    private BigDecimal getAmount(TS44_OrderGoodsDetailEntity entity) {
        if (entity == null) return BigDecimal.ZERO;
        return Utils.obj2BigDecimal(entity.getCount(), 0.0).multiply(Utils.obj2BigDecimal(entity.getPrice(), 0.0));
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
        getStateManager().setSmallList(mSmallList);
        getStateManager().setTotalAmount(getTotalAmount());
        getStateManager().setCustomerName(getCustomerName());
    }
}
