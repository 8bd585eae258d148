/*
 * Keeps an ordered list of picked products for an exchange, where each pick becomes a recycle row
 * whose child rows are candidate return items built from current stock. Picks come from the search
 * list, a barcode scan, a product picker activity or a stock-status dialog. Each pick is keyed by
 * an id-status string, the SKU followed by a two-character status. Those keys are kept in
 * mNeedSaveData, and mSelecedRecycleItemList mirrors them index for index and is what the
 * RecyclerView adapter shows. All add, delete and toggle paths go through the selectedList_
 * methods, which keep both lists and the maps in step and then schedule a debounced refresh; state
 * is restored in initData and written back in onSave.
 */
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
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v104v.work.ExchangeProductAdapter_MPU.RecycleItem;
import net.fentalio.vsfa.v104v.work.ExchangeProductAdapter_MPU.ReturnItem;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class ExchangeProductFragment_MPU extends WorkBaseScanFragment<ExchangeProductManager_MPU> implements ExchangeProductTwoModeFragment.IClearCache {
    private ExchangeProductAdapter_MPU mAdapter;
    /**
     * Holds the ordered id-status list and the per-key maps (exchange-self flag, return keys); it
     * is handed to the state manager on save and replaced wholesale by clearCache.
     */
    private ExchangeProductNeedSaveData_MPU mNeedSaveData = new ExchangeProductNeedSaveData_MPU();
    private SelectStockSatusDialog_MPU mSelectStockSatusDialog;
    /**
     * Groups SKUs by their belong key so the exchange-other mode can offer every SKU in the same
     * group; each list holds a SKU at most once.
     */
    private final Map<String/*BelongKey*/, List<String>/*SKUList*/> mProductBelongKeyAndProductIdsMap = new HashMap<>();
    /**
     * Parallel to mNeedSaveData.mSelecedRecycleIdStatusList: index i here is the row for key i
     * there. The adapter is built on this same list object, so it is only ever changed in place,
     * never reassigned.
     */
    private final List<MultiItemEntity> mSelecedRecycleItemList = new ArrayList<>();
    private Map<String/*SKU*/, ProductSKUEntity> mProductSkuAndProductEntityMap;
    private SearchResultAdapter_MPU mSearchResultAdapter;
    private View rlSearchResult;
    private EditText edSearch;
    private Handler mRefreshHandler;

    private final TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChangedEx(Editable editable) {

            // Blank or whitespace-only text hides the result panel instead of filtering; otherwise
            // the trimmed text is used as the filter.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(editable.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            } else {
                rlSearchResult.setVisibility(View.VISIBLE);
                mSearchResultAdapter.filter(editable.toString().trim());
            }
        }

    };

    private void StockSatusSelectDialog_Dismiss() {
        if (mSelectStockSatusDialog != null) {
            mSelectStockSatusDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused; its callback feeds the full resulting key list to
     * selectedList_Update, and the current keys are passed in so it can reflect existing picks.
     */
    private void StockSatusSelectDialog_Show(final ProductSKUEntity data) {
        if (mSelectStockSatusDialog == null) {
            mSelectStockSatusDialog = new SelectStockSatusDialog_MPU(getActivity(), this::selectedList_Update, false);
        }
        mSelectStockSatusDialog.show(data, mNeedSaveData.mSelecedRecycleIdStatusList);
    }

    @Override
    public void clearCache() {
        // The item list is cleared in place rather than replaced because the adapter holds this
        // exact list.
        getStateManager().clear();
        mSelecedRecycleItemList.clear();
        this.mNeedSaveData = new ExchangeProductNeedSaveData_MPU();
        refreshList();
    }

    /**
     * Must run before initView, which reads mProductSkuAndProductEntityMap to build the search
     * adapter.
     */
    public void initData() {
        List<String> list;
        ProductSKUEntity.Dao dao = new ProductSKUEntity.Dao(getContext());
                mProductSkuAndProductEntityMap = dao.getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        for (ProductSKUEntity productSKUEntity : mProductSkuAndProductEntityMap.values()) {
            list = mProductBelongKeyAndProductIdsMap
                    .get(productSKUEntity.getProductBelongKey());
            // A SKU seen for the first time under a belong key starts a new list; contains() stops
            // the same SKU being listed twice if this method runs again, since the map is never
            // cleared.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (!list.contains(productSKUEntity.getSKU())) {
                list.add(productSKUEntity.getSKU());
            }
            mProductBelongKeyAndProductIdsMap
                    .put(productSKUEntity.getProductBelongKey(), list);
        }
        // Restored keys are rebuilt in their saved order. Each row is appended before its child
        // rows are built, because selectedList_ExchangeSelfOrOther looks the row up by the key's
        // index.
        ExchangeProductNeedSaveData_MPU cacheData = this.getStateManager().getNeedSaveData();
        if (cacheData != null) {
            mNeedSaveData = cacheData;
            for (String idStatue : mNeedSaveData.mSelecedRecycleIdStatusList) {
                mSelecedRecycleItemList.add(selectedList_Add_newRecycleItem(idStatue));
                selectedList_ExchangeSelfOrOther(idStatue);
            }
        }
    }

    final static public int INTENT_BAR_CODE_NUM = 20000;
    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.exchange_fragment, container, false);
        view.findViewById(R.id.btnScanCode).setOnClickListener(v -> {
            hideSoftKeyboard();
            QrScanHelper.startForResult(mFragment, INTENT_BAR_CODE_NUM);
        });
        view.findViewById(R.id.btnAddProduct).setOnClickListener(view1 -> {
            hideSoftKeyboard();
            SelectProductActivity.start(mFragment, getCustomerID(), mNeedSaveData.mSelecedRecycleIdStatusList, 4, getProductCustomerGroupIdDownloaded());
        });
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(mSearchTextWatcher);
        view.findViewById(R.id.btnSort).setVisibility(View.GONE);
        rlSearchResult = view.findViewById(R.id.rlSearchResult);
        ListView lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(view.findViewById(R.id.ll_vehicle_search_empty));
        // The search adapter gets its own list built from the SKU map's values, so filtering it
        // does not touch the map.
        lvSearchResult.setAdapter(mSearchResultAdapter = new SearchResultAdapter_MPU(requireContext(), new ArrayList<>(mProductSkuAndProductEntityMap.values())));
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductSKUEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductSKUEntity dataEntity) {
                hideSoftKeyboard();
                StockSatusSelectDialog_Show(dataEntity);
            }
        });
        RecyclerView rvProduct = (RecyclerView) view.findViewById(R.id.rvProduct);
        rvProduct.setAdapter(mAdapter = new ExchangeProductAdapter_MPU(this.mSelecedRecycleItemList));
        rvProduct.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity multiItemEntity = mAdapter.getItem(position);
                @SuppressWarnings("ConstantConditions")
                String idStatus = ((ExchangeProductAdapter_MPU.RecycleItem) multiItemEntity).getRecycleIdStatus();
                if (view.getId() == R.id.tbExchangeThis) {

                    // Toggling rebuilds the row through delete and add, which moves it to the
                    // front; the old index is taken first so the key and the row can be moved back
                    // afterwards.
                    int position2 = mNeedSaveData.mSelecedRecycleIdStatusList.indexOf(idStatus);
                    Boolean isExchangeSelf = mNeedSaveData.mSelecedRecycleIdStatusAndIsExchangeSelfMap.get(idStatus);

                    // Flips the flag: true becomes false, false becomes true, and a missing entry
                    // becomes false.
                    isExchangeSelf = isExchangeSelf != null && !isExchangeSelf;

                    selectedList_Delete(idStatus);
                    selectedList_Add(idStatus, isExchangeSelf);

                    // Example with keys [A,B,C] and B toggled: position2 is 1, delete gives [A,C],
                    // add puts B first as [B,A,C], removing index 0 gives [A,C], and inserting at
                    // 1 restores [A,B,C]. The same move is applied to the row list so both stay
                    // parallel.
                    mNeedSaveData.mSelecedRecycleIdStatusList.remove(0);
                    mNeedSaveData.mSelecedRecycleIdStatusList.add(position2, idStatus);

                    {
                        MultiItemEntity removedItem = mSelecedRecycleItemList.get(0);
                        mSelecedRecycleItemList.remove(0);
                        mSelecedRecycleItemList.add(position2, removedItem);
                    }
                    refreshList();
                } else if (view.getId() == R.id.ivDelete) {
                    // Delete only happens after the user confirms in the alert; cancel leaves the
                    // row as it is.
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.label_warning_infomation)
                            .setMessage(R.string.label_info_DeleteEnsure)
                            .setNegativeButton(R.string.label_cancel, null)
                            .setPositiveButton(R.string.label_ok,
                                    (dialog, which) -> selectedList_Delete(idStatus))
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
                    // Results for request code 10000 carry the complete selected key list, which
                    // is reconciled against the current picks rather than appended.
                    selectedList_Update(data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS"));
                    break;
                case INTENT_BAR_CODE_NUM:
                    String code = QrScanHelper.onResult(requestCode, resultCode, data);
                    onBarCodeScanned(TextUtils.valueOfNoNull(code));
            }
        }
    }

    @Override
    public boolean onBack() {
        // Returns true only when the search box is empty and the result panel is hidden; otherwise
        // it clears the search, hides the panel and returns false.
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
        StockSatusSelectDialog_Dismiss();
        // The watcher is detached while the scanned code is written into the box, so the text
        // change does not start its own filter; filtering is done below with a callback that
        // counts the matches.
        edSearch.removeTextChangedListener(mSearchTextWatcher);
        edSearch.setText(codeScan);
        edSearch.setSelection(edSearch.getText().toString().length());
        edSearch.addTextChangedListener(mSearchTextWatcher);

        mSearchResultAdapter.filter(codeScan, resultCount -> {
            // Only an exact single match is acted on. Zero matches and several matches each show a
            // different toast and add nothing.
            if (resultCount == 0) {
                ToastEx.showLong("找不到该产品");
            } else if (resultCount > 1) {
                ToastEx.showLong("无法准确定位该产品");
            } else {
                ProductSKUEntity productInfo = mSearchResultAdapter.getItems().get(0);
                // A scanned product is always keyed with the "03" status. If that key is already
                // picked, the status dialog opens instead of adding it a second time.
                String idStatus = productInfo.getSKU() + "03";
                if (mNeedSaveData.mSelecedRecycleIdStatusList.contains(idStatus)) {
                    StockSatusSelectDialog_Show(productInfo);
                }else {
                    selectedList_Add(idStatus, true);
                    ToastEx.showLong(String.format(Locale.getDefault(), "添加“%s”成功.", productInfo.getSKUName()));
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
        // Saves the picks together with the customer and visit ids in the state manager; initData
        // reads the picks back through getNeedSaveData.
        this.getStateManager().setNeedSaveData(mNeedSaveData);
        this.getStateManager().setCustomerId(getCustomerID());
        this.getStateManager().setVisitId(getVisitRecordID());
    }

    /**
     * Debounces refreshes: each call cancels any pending message and posts a new one 100 ms later,
     * so several list changes in a row cause one adapter refresh. The Handler is built lazily with
     * the calling thread's looper.
     */
    private void refreshList() {
        if (mRefreshHandler == null) {
            mRefreshHandler = new Handler(msg -> {
                mAdapter.refresh();
                rlSearchResult.setVisibility(View.GONE);
                // After each refresh the search text is cleared, its focus is dropped and the
                // result panel is hidden, so a finished pick also ends the search.
                edSearch.setText(null);
                edSearch.clearFocus();
                return false;
            });
        }
        mRefreshHandler.removeMessages(0);
        mRefreshHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void selectedList_Add(String idStatus, boolean isSelf) {
        // New picks go to the front of both lists at the same index so they stay parallel. The
        // flag must be in the map before the child rows are built, because
        // selectedList_ExchangeSelfOrOther reads it from there.
        mNeedSaveData.mSelecedRecycleIdStatusList.add(0, idStatus);
        mSelecedRecycleItemList.add(0, selectedList_Add_newRecycleItem(idStatus));
        mNeedSaveData.mSelecedRecycleIdStatusAndIsExchangeSelfMap.put(idStatus, isSelf);
        selectedList_ExchangeSelfOrOther(idStatus);
        refreshList();
    }

    private RecycleItem selectedList_Add_newRecycleItem(String idStatus) {
        RecycleItem newRecycleItem = new RecycleItem(mNeedSaveData);
        newRecycleItem.isExchangeSelf = true;
        // Splits the key at its last two characters: "ABC12303" gives SKU "ABC123" and status
        // "03". The entity may be null when the SKU is not in the loaded map.
        newRecycleItem.StockStatus = idStatus.substring(idStatus.length() - 2);
        newRecycleItem.SKU = idStatus.substring(0, idStatus.length() - 2);
        newRecycleItem.setProductSKUEntity(mProductSkuAndProductEntityMap.get(newRecycleItem.SKU));
        return newRecycleItem;
    }

    private void selectedList_Delete(String idStatus) {
        // Precondition: the key must be present, since the row is taken by the key's index in the
        // parallel list.
        int position = mNeedSaveData.mSelecedRecycleIdStatusList.indexOf(idStatus);
        RecycleItem item = (RecycleItem) mSelecedRecycleItemList.get(position);
        List<ReturnItem> data = item.getSubItems();
        if(data!=null && data.size()>0) {
            // Before the row goes away, the count of each return item in each unit is given back
            // to the shared stock tracker and then set to zero, so other screens see that stock as
            // free again.
            for (ReturnItem entity : data) {
                for (ProductUnit unit : entity.Units) {
                    int count = entity.getProductCountByUnit(unit);
                    StockOperationPresentation_MPU.getInstance().subtractUseCount(entity.SKU, entity.StockStatus, unit.getProductID(), count);
                    entity.setProductCountByUnit(unit, 0);
                }
            }
        }
        mSelecedRecycleItemList.remove(position);
        mNeedSaveData.mSelecedRecycleIdStatusList.remove(idStatus);
        mNeedSaveData.mSelecedRecycleIdStatusAndIsExchangeSelfMap.remove(idStatus);
        mNeedSaveData.mSelecedRecycleIdStatusAndReturnIdStatusListMap.remove(idStatus);
        refreshList();
    }

    /**
     * Rebuilds the child rows of an existing row from scratch. A missing flag counts as false.
     * Rows whose SKU is not in the map are left with no children.
     */
    private void selectedList_ExchangeSelfOrOther(String idStatus) {
        String SKU = idStatus.substring(0, idStatus.length() - 2);
        int positionRecycle = mNeedSaveData.mSelecedRecycleIdStatusList.indexOf(idStatus);

        Boolean isExchangeSelf = mNeedSaveData.mSelecedRecycleIdStatusAndIsExchangeSelfMap.get(idStatus);
        RecycleItem recycleItem = (RecycleItem) mSelecedRecycleItemList.get(positionRecycle);
        recycleItem.isExchangeSelf = isExchangeSelf != null && isExchangeSelf;
        if (recycleItem.getSubItems() != null) {
            recycleItem.getSubItems().clear();
        }

        ProductSKUEntity productSKU = mProductSkuAndProductEntityMap.get(SKU);
        if (productSKU == null) {
            return;
        }
        // Exchange-self offers only the same SKU, adding a return item for status "01" and for
        // "03" wherever the tracker reports stock.
        if (recycleItem.isExchangeSelf) {
            if (StockOperationPresentation_MPU.getInstance().isHadStock(SKU, "01")) {
                recycleItem.addSubItem(new ReturnItem(recycleItem, SKU, "01", productSKU, mNeedSaveData));
            }
            if (StockOperationPresentation_MPU.getInstance().isHadStock(SKU, "03")) {
                recycleItem.addSubItem(new ReturnItem(recycleItem, SKU, "03", productSKU, mNeedSaveData));
            }
        } else {
            // Exchange-other needs a belong key. Without one, a toast is shown and the row keeps
            // no children.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(productSKU.getProductBelongKey())) {
                ToastEx.showLong(productSKU.getSKUName() + ":没有配置所属系列(BelongKey)");
                return;
            }
            List<String> SKUList = mProductBelongKeyAndProductIdsMap.get(productSKU.getProductBelongKey());
            if (SKUList != null && !SKUList.isEmpty()) {
                // Every SKU in the same group, the picked one included, is offered for each status
                // that has stock; SKUs missing from the entity map are skipped.
                for (String skuId : SKUList) {
                    productSKU = mProductSkuAndProductEntityMap.get(skuId);
                    if (productSKU == null) {
                        continue;
                    }
                    if (StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "01")) {
                        recycleItem.addSubItem(new ReturnItem(recycleItem, skuId, "01", productSKU, mNeedSaveData));
                    }
                    if (StockOperationPresentation_MPU.getInstance().isHadStock(skuId, "03")) {
                        recycleItem.addSubItem(new ReturnItem(recycleItem, skuId, "03", productSKU, mNeedSaveData));
                    }
                }
            }
        }
    }

    private void selectedList_Update(List<String> selectedKeyList) {
        // A null list counts as empty, which removes every current pick.
        if(selectedKeyList==null){
            selectedKeyList = new ArrayList<>();
        }
        // Keys to drop are collected first because selectedList_Delete removes from the list being
        // scanned, and removing while iterating it would fail.
        List<String> completeDeletedKeyList = new ArrayList<>();
        for (String idStatus : mNeedSaveData.mSelecedRecycleIdStatusList) {
            if (!selectedKeyList.contains(idStatus)) {
                completeDeletedKeyList.add(idStatus);
            }
        }
        for (String idStatus : completeDeletedKeyList) {
            selectedList_Delete(idStatus);
        }
        // Keys already picked keep their row and position. New keys are each inserted at the
        // front, so with new keys [X,Y] the list starts [Y,X,…].
        for (String idStatus : selectedKeyList) {
            if (!mNeedSaveData.mSelecedRecycleIdStatusList.contains(idStatus)) {
                selectedList_Add(idStatus, true);
            }
        }
        refreshList();
    }

}
