package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.ExchangeProductAdapter.RecycleItem;
import net.fentalio.vsfa.v104v.work.ExchangeProductAdapter.ReturnItem;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * 产品互换环节（非多单位）：选回收的产品（产品ID+库存状态），给出同产品或同系列（BelongKey）车存中的产品，
 * 填写换出的大、小包装数量；保存由 ExchangeProductManager 完成
 */
public class ExchangeProductFragment extends WorkBaseScanFragment<ExchangeProductManager> {
    final static public int INTENT_BAR_CODE_NUM = 20000;
    private ExchangeProductAdapter mAdapter;
    private ExchangeProductNeedSaveData mNeedSaveData = new ExchangeProductNeedSaveData();
    private SelectStockSatusDialog mSelectStockSatusDialog;
    private final Map<String/*BelongKey*/, List<String>/*SKUList*/> mProductBelongKeyAndProductIdsMap = new HashMap<>();
    private final List<MultiItemEntity> mSelecedRecycleItemList = new ArrayList<>();
    private Map<String/*SKU*/, ProductV1Entity> mProductSkuAndProductEntityMap;
    private SearchResultAdapter mSearchResultAdapter;
    private View rlSearchResult;
    private EditText edSearch;
    private Handler mRefreshHandler;

    private final TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChangedEx(Editable editable) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(editable.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            } else {
                rlSearchResult.setVisibility(View.VISIBLE);
                mSearchResultAdapter.filter(editable.toString().trim());
            }
        }
    };

    private void StockSatusSelectDialog_Show(final ProductV1Entity data) {
        if (mSelectStockSatusDialog == null) {
            mSelectStockSatusDialog = new SelectStockSatusDialog(getActivity(), this::selectedList_Update);
        }
        mSelectStockSatusDialog.show(data, mNeedSaveData.mSelecedIdStatusList);
    }

    public void initData() {
        mProductSkuAndProductEntityMap = new ProductV1Entity.Dao(getContext()).getAllSkuAndProductEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        for (ProductV1Entity product : mProductSkuAndProductEntityMap.values()) {
            List<String> list = mProductBelongKeyAndProductIdsMap.get(product.getProductBelongKey());
            if (list == null) {
                list = new ArrayList<>();
                mProductBelongKeyAndProductIdsMap.put(product.getProductBelongKey(), list);
            }
            if (!list.contains(product.getSKU())) {
                list.add(product.getSKU());
            }
        }
        ExchangeProductNeedSaveData cacheData = this.getStateManager().getNeedSaveData();
        if (cacheData != null) {
            mNeedSaveData = cacheData;
            for (String idStatus : mNeedSaveData.mSelecedIdStatusList) {
                mSelecedRecycleItemList.add(selectedList_Add_newRecycleItem(idStatus));
                selectedList_ExchangeSelfOrOther(idStatus);
            }
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.exchange_fragment, container, false);
        view.findViewById(R.id.btnScanCode).setOnClickListener(v -> {
            hideSoftKeyboard();
            QrScanHelper.startForResult(mFragment, INTENT_BAR_CODE_NUM);
        });
        view.findViewById(R.id.btnAddProduct).setOnClickListener(v -> {
            hideSoftKeyboard();
            SelectProductActivity.start(mFragment, getCustomerID(), mNeedSaveData.mSelecedIdStatusList, 4, getProductCustomerGroupIdDownloaded());
        });
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(mSearchTextWatcher);
        view.findViewById(R.id.btnSort).setVisibility(View.GONE);
        rlSearchResult = view.findViewById(R.id.rlSearchResult);
        ListView lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(view.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setAdapter(mSearchResultAdapter = new SearchResultAdapter(requireContext(), new ArrayList<>(mProductSkuAndProductEntityMap.values())));
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductV1Entity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductV1Entity dataEntity) {
                hideSoftKeyboard();
                StockSatusSelectDialog_Show(dataEntity);
            }
        });
        RecyclerView rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        rvProduct.setAdapter(mAdapter = new ExchangeProductAdapter(this.mSelecedRecycleItemList));
        rvProduct.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String idStatus = ((RecycleItem) mAdapter.getItem(position)).getIdStatus();
                if (view.getId() == R.id.tbExchangeThis) {
                    int position2 = mNeedSaveData.mSelecedIdStatusList.indexOf(idStatus);
                    Boolean isExchangeSelf = mNeedSaveData.mSelecedIdStatusAndIsExchangeSelfMap.get(idStatus);
                    isExchangeSelf = isExchangeSelf != null && !isExchangeSelf;
                    selectedList_Delete(idStatus);
                    selectedList_Add(idStatus, isExchangeSelf);
                    // 放回原来的位置
                    mNeedSaveData.mSelecedIdStatusList.remove(0);
                    mNeedSaveData.mSelecedIdStatusList.add(position2, idStatus);
                    MultiItemEntity removedItem = mSelecedRecycleItemList.remove(0);
                    mSelecedRecycleItemList.add(position2, removedItem);
                    refreshList();
                } else if (view.getId() == R.id.ivDelete) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok, (dialog, which) -> selectedList_Delete(idStatus))
                            .show();
                }
            }
        });
        mAdapter.setEmptyView(inflater.inflate(R.layout.empty_view_no_product, container, false));
        mAdapter.refresh();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 10000:
                    selectedList_Update(data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS"));
                    break;
                case INTENT_BAR_CODE_NUM:
                    onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data)));
                    break;
            }
        }
    }

    @Override
    public boolean onBack() {
        if (edSearch.getText().toString().equals("") && rlSearchResult.getVisibility() == View.GONE) {
            return true;
        } else {
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onBarCodeScanned(String codeScan) {
        if (mSelectStockSatusDialog != null) {
            mSelectStockSatusDialog.dismiss();
        }
        edSearch.removeTextChangedListener(mSearchTextWatcher);
        edSearch.setText(codeScan);
        edSearch.setSelection(edSearch.getText().toString().length());
        edSearch.addTextChangedListener(mSearchTextWatcher);
        mSearchResultAdapter.filter(codeScan, resultCount -> {
            if (resultCount == 0) {
                ToastEx.showLong("找不到该产品");
            } else if (resultCount > 1) {
                ToastEx.showLong("无法准确定位该产品");
            } else {
                ProductV1Entity productInfo = mSearchResultAdapter.getItems().get(0);
                String idStatus = productInfo.getProductID() + "03";
                if (mNeedSaveData.mSelecedIdStatusList.contains(idStatus)) {
                    StockSatusSelectDialog_Show(productInfo);
                } else {
                    selectedList_Add(idStatus, true);
                    ToastEx.showLong(String.format(Locale.getDefault(), "添加“%s”成功.", productInfo.getProductName()));
                }
            }
        });
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return initView(inflater, container);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        refreshList();
    }

    @Override
    public void onSave() {
        this.getStateManager().setNeedSaveData(mNeedSaveData);
        this.getStateManager().setCustomerId(getCustomerID());
        this.getStateManager().setVisitId(getVisitRecordID());
    }

    private void refreshList() {
        if (mRefreshHandler == null) {
            mRefreshHandler = new Handler(msg -> {
                mAdapter.refresh();
                rlSearchResult.setVisibility(View.GONE);
                edSearch.setText(null);
                edSearch.clearFocus();
                return false;
            });
        }
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void selectedList_Add(String idStatus, boolean isSelf) {
        mNeedSaveData.mSelecedIdStatusList.add(0, idStatus);
        mSelecedRecycleItemList.add(0, selectedList_Add_newRecycleItem(idStatus));
        mNeedSaveData.mSelecedIdStatusAndIsExchangeSelfMap.put(idStatus, isSelf);
        selectedList_ExchangeSelfOrOther(idStatus);
        refreshList();
    }

    private RecycleItem selectedList_Add_newRecycleItem(String idStatus) {
        RecycleItem item = new RecycleItem();
        item.StockStatus = idStatus.substring(idStatus.length() - 2);
        item.SmallProductId = idStatus.substring(0, idStatus.length() - 2);
        ProductV1Entity product = mProductSkuAndProductEntityMap.get(item.SmallProductId);
        if (product != null) {
            item.BigProductId = product.getBigProductID();
            item.Name = product.getProductName();
            item.BigUnit = product.getBigProductUnit();
            item.SmallUnit = product.getProductUnit();
        }
        return item;
    }

    private void selectedList_Delete(String idStatus) {
        int position = mNeedSaveData.mSelecedIdStatusList.indexOf(idStatus);
        RecycleItem item = (RecycleItem) mSelecedRecycleItemList.get(position);
        List<ReturnItem> data = item.getSubItems();
        // 退回已占用的车存
        if (data != null) {
            for (ReturnItem entity : data) {
                StockOperationPresentation.getInstance().InventoryDataRecovery(false, entity.SKU, entity.StockStatus, entity.getBigCount(), entity.getSmallCount());
                entity.setBigCount(0);
                entity.setSmallCount(0);
            }
        }
        mSelecedRecycleItemList.remove(position);
        mNeedSaveData.mSelecedIdStatusList.remove(idStatus);
        mNeedSaveData.mSelecedIdStatusAndIsExchangeSelfMap.remove(idStatus);
        mNeedSaveData.mSelecedIdStatusAndReturnIdStatusesMap.remove(idStatus);
        refreshList();
    }

    private void selectedList_ExchangeSelfOrOther(String idStatus) {
        String productId = idStatus.substring(0, idStatus.length() - 2);
        RecycleItem recycleItem = (RecycleItem) mSelecedRecycleItemList.get(mNeedSaveData.mSelecedIdStatusList.indexOf(idStatus));
        Boolean isExchangeSelf = mNeedSaveData.mSelecedIdStatusAndIsExchangeSelfMap.get(idStatus);
        recycleItem.isExchangeSelf = isExchangeSelf != null && isExchangeSelf;
        if (recycleItem.getSubItems() != null) {
            recycleItem.getSubItems().clear();
        }
        ProductV1Entity product = mProductSkuAndProductEntityMap.get(productId);
        if (product == null) {
            return;
        }
        List<String> productIds = new ArrayList<>();
        if (recycleItem.isExchangeSelf) {
            productIds.add(productId);
        } else {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(product.getProductBelongKey())) {
                ToastEx.showLong(product.getProductName() + ":没有配置所属系列(BelongKey)");
                return;
            }
            List<String> list = mProductBelongKeyAndProductIdsMap.get(product.getProductBelongKey());
            if (list != null) productIds.addAll(list);
        }
        // 只给出车存中有库存的正常、临期产品
        for (String id : productIds) {
            ProductV1Entity returnProduct = mProductSkuAndProductEntityMap.get(id);
            if (returnProduct == null) continue;
            for (String stockStatus : new String[]{"01", "03"}) {
                StockProductEntity stock = StockOperationPresentation.getInstance().getStockProduct(id, stockStatus);
                if (stock != null) {
                    recycleItem.addSubItem(new ReturnItem(recycleItem, stock, returnProduct, mNeedSaveData));
                }
            }
        }
    }

    private void selectedList_Update(List<String> selectedKeyList) {
        if (selectedKeyList == null) {
            selectedKeyList = new ArrayList<>();
        }
        List<String> deletedKeyList = new ArrayList<>();
        for (String idStatus : mNeedSaveData.mSelecedIdStatusList) {
            if (!selectedKeyList.contains(idStatus)) {
                deletedKeyList.add(idStatus);
            }
        }
        for (String idStatus : deletedKeyList) {
            selectedList_Delete(idStatus);
        }
        for (String idStatus : selectedKeyList) {
            if (!mNeedSaveData.mSelecedIdStatusList.contains(idStatus)) {
                selectedList_Add(idStatus, true);
            }
        }
        refreshList();
    }
}
