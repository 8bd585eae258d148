/*
 * Fragment for a work step where the user builds one of two product lists with prices and counts.
 * A radio group switches between list mode 1 and list mode 2. Each row key is a SKU id followed by
 * a two-character stock status, and rows are added by search, by the product picker or by barcode
 * scan. Each count change made through the scan path, the stock-info counter or the return adapter
 * is first passed to StockOperationPresentation_MPU.changeUseCount and kept only if that call
 * succeeds; mode 1 passes its counts negated. The save-data object is fetched lazily from the
 * state manager, changed by the fragment and its adapters, and written back in onSave. A debounced
 * refresh re-sorts the current adapter and recomputes the totals bar.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.SortTypeHelper;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v003v.component.PriceEditView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

/**
 @see StockOperationPresentation_MPU
 */
public class ExchangeProductWithPriceFragment_MPU extends WorkBaseScanFragment3<ExchangeProductWithPriceModel, ExchangeProductManager_MPU> implements ExchangeProductTwoModeFragment.IClearCache {
    private SearchResultAdapter_MPU mSearchResultAdapter;
    private View rlSearchResult;
    private EditText edSearch;
    private RecyclerListView mListView;
    private SelectStockSatusDialog_MPU mSelectStockSatusDialog;
    private ExchangeProductWithPriceNeedSaveData_MPU mNeedSaveData;
    private Adapter4Recycle mAdapter4Recycle;
    private Adapter4Return mAdapter4Return;
    private DebounceHelper mRefreshDebounceHelper;
    /**
     * Remembers the last scanned SKU id (key) and the stock status chosen for it (value), so that
     * scanning the same SKU again reuses the status without asking; it is cleared whenever the
     * list mode changes.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap=new KeyValueEntity();

    /**
     * The dialog is created lazily on first show, so it may still be null here.
     */
    private void StockSatusSelectDialog_Dismiss() {
        if(mSelectStockSatusDialog!=null)
        {
            mSelectStockSatusDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused; its confirmed selection goes to selectedList_Update,
     * which makes the current list match the returned ids. In mode 2 it is limited to items that
     * have stock.
     */
    private void StockSatusSelectDialog_Show(ProductSKUEntity skuWithMoq) {
        if(mSelectStockSatusDialog == null)
        {
            mSelectStockSatusDialog = new SelectStockSatusDialog_MPU(getActivity(), this::selectedList_Update,false);
        }
        mSelectStockSatusDialog.setNeedShowOnlyHadStock(requireNeedSaveData().mCurrentListMode==2);
        mSelectStockSatusDialog.show(skuWithMoq, requireNeedSaveData().getCurrentList());
    }

    /**
     * Resets both the state manager and the save data; the adapter is refreshed only once the data
     * model exists, because building an adapter calls requireDataModel.
     */
    @Override
    public void clearCache()
    {
        getStateManager().clear();
        requireNeedSaveData().clear();
        if(getDataModel() != null) {
            getCurrentListAdapter().refresh();
        }
    }



    /**
     * Builds one adapter per mode, lazily and only once; each is bound to the list object that the
     * save data held for that mode when the adapter was created.
     */
    private BaseAdapterEx<?> getCurrentListAdapter()
    {
        if(requireNeedSaveData().mCurrentListMode == 1){
            if(mAdapter4Recycle == null)
            {
                mAdapter4Recycle = new Adapter4Recycle(this,requireNeedSaveData().mSelecedRecycleIdStatusList);
            }
            return mAdapter4Recycle;
        }
        else{
            if(mAdapter4Return == null)
            {
                mAdapter4Return = new Adapter4Return(this,requireNeedSaveData().mSelecedReturnIdStatusList);
            }
            return mAdapter4Return;
        }
    }

    @Override
    public void initDefaultView() {
            // The saved mode is checked before the listener is attached, so restoring the
            // selection does not run the mode-switch logic.
            getRadioGroup(R.id.radioGroup).check(requireNeedSaveData().mCurrentListMode==1?R.id.btn1:R.id.btn2);
            getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener((group, checkedId) -> {
                // Clearing the last-scan memory makes the next scan in the new mode ask for a
                // status again.
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValues().clear();
                requireNeedSaveData().mCurrentListMode = (checkedId == R.id.btn1)?1:2;
                mSearchResultAdapter.setNeedShowOnlyHadStock(requireNeedSaveData().mCurrentListMode==2);
                mListView.setAdapter(getCurrentListAdapter());
                refreshTotalInfo();
            });
        // The search bar must be set up before the totals bar, because refreshTotalInfo and the
        // listeners rely on edSearch and rlSearchResult through resetInputArea.
        initDefaultView_SearchBar();
        getTextView(R.id.btnSort).setText(SortTypeHelper.getSortTypeName(VSfaConfig.getSortTypeKey4ExchangeProduct()));
        getView(R.id.btnSort).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onSortClick();
            }
        });
        initDefaultView_List();
        initDefaultView_TotalInfo();
    }

    private void initDefaultView_List() {
        mListView = (RecyclerListView) getView(android.R.id.list);
        mListView.setEmptyView(getView(R.id.ll_vehicle_empty));
    }

    /**
     * The scan button clears the input area and then starts the QR scanner. A null result becomes
     * a no-null value through valueOfNoNull, and onBarCodeScanned returns early when that value is
     * blank.
     */
    private void initDefaultView_SearchBar() {
        ScanHelper.initScanButton(requireContext(),
                (ImageView)getView(R.id.btnScanCode),
                this,
                (v)->{
            resetInputArea();
            QrScanHelper.startForResult(mFragment, (resultCode, data)-> {
                final String barcode = QrScanHelper.onResult(0, resultCode, data);
                this.onBarCodeScanned(TextUtils.valueOfNoNull(barcode));
            });
        });
        edSearch = (EditText) getView(R.id.edSearch);
        edSearch.addTextChangedListener(mSearchTextWatcher);
        // Gaining focus re-filters the search results with the current mode's stock-only flag,
        // since the mode may have changed since the last search.
        edSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (mSearchResultAdapter != null) {
                    mSearchResultAdapter.setNeedShowOnlyHadStock(requireNeedSaveData().mCurrentListMode==2);
                    mSearchResultAdapter.refilter();
                }
            }
        });
        rlSearchResult = getView(R.id.rlSearchResult);
        ListView lv = (ListView) getView(R.id.lvSearchResult);
        lv.setEmptyView(getView(R.id.ll_vehicle_search_empty));
        mSearchResultAdapter = new SearchResultAdapter_MPU(requireContext(),new ArrayList<>());
        lv.setAdapter(mSearchResultAdapter);
        // Choosing a search result clears the input and opens the status dialog for that SKU.
        lv.setOnItemClickListener(new OnItemClickListenerEx<ProductSKUEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductSKUEntity item) {
                resetInputArea();
                StockSatusSelectDialog_Show(item);
            }
        });
        getView(R.id.btnAddProduct).setOnClickListener(v -> {
            resetInputArea();
            // Picker mode value: mode 1 always passes 4; mode 2 passes 18, or 4 when stock
            // simulation is enabled.
            int $mode = requireNeedSaveData().mCurrentListMode == 1?4:
                    (!CM01_LesseeCM.isEnableStockSimulate()?18:4);
            SelectProductActivity.start(mFragment,getCustomerID(), requireNeedSaveData().getCurrentList(), $mode, getProductCustomerGroupIdDownloaded(), (resultCode, data) ->
            {
                // A cancelled picker or missing result data leaves the list unchanged.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                List<String> result = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                selectedList_Update(result);
            });
        });
    }

    private void initDefaultView_TotalInfo()
    {
        // Price or count edits made in the save data call back here so the totals bar stays
        // current.
        requireNeedSaveData().setOnPriceOrCountChangedListener(this::refreshTotalInfo);
        OnNoRepeatClickListener.OnClickListener listener = new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        getView((R.id.linearLayoutTongJi)).setOnClickListener(listener);
    }

    /**
     * The text view's tag serves as the open or closed flag; the arrow icon flips with it, and the
     * detail view receives this method as its close callback so that closing it from there resets
     * the tag.
     */
    protected void initView_TongJiBar_toggleTotalCountDetail()
    {
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag()))
        {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            requireNeedSaveData().getTotalInfo().showTotalCountDetailView(requireActivity(), getView(R.id.bottomLine), getView((R.id.radioGroup)), this::initView_TongJiBar_toggleTotalCountDetail);
        }
        else
        {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            requireNeedSaveData().getTotalInfo().hideTotalCountDetailView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first back press only clears the search text and hides the results and returns false; it
     * returns true only when there is no search text and the results are already hidden.
     */
    @Override
    public boolean onBack() {
        if(!TextUtils.isNotEmptyAndNotOnlyWhiteSpace(edSearch)
                && rlSearchResult.getVisibility() == View.GONE)
        {
            return true;
        }
        else
        {
            resetInputArea();
            return false;
        }
    }

    @Override
    public void onBarCodeScanned(final String barcode) {
        // Any open input or status dialog is closed before the scan is handled.
        resetInputArea();
        StockSatusSelectDialog_Dismiss();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(barcode)) {
            return;
        }
        // In mode 1 a barcode can match any SKU in the model. In mode 2 the resolver returns null
        // unless the SKU has stock in status "01" or "03", so SKUs without that stock are not
        // offered.
        if(requireNeedSaveData().mCurrentListMode == 1){
            ScanHelper.onBarCodeScannedAndChooseOnlyOne(requireContext(),
                    barcode,
                    "没有对应的产品信息",
                    (id,item)->requireDataModel().getProductSkuAndProductEntityMap().get(id),
                    ProductSKUEntity::getSKUName,
                    this::onBarCodeScannedAndSelectStockStatus);
        }
        else
        {
            ScanHelper.onBarCodeScannedAndChooseOnlyOne(requireContext(),
                    barcode,
                    "库存不足!",
                    (id,item)-> (StockOperationPresentation_MPU.getInstance().isHadStock(id,"01") || StockOperationPresentation_MPU.getInstance().isHadStock(id,"03"))?requireDataModel().getProductSkuAndProductEntityMap().get(id):null,
                    ProductSKUEntity::getSKUName,
                    this::onBarCodeScannedAndSelectStockStatus);
        }
    }

    /**
     * The scan result's key is the package unit id and its value is the SKU id; the unit is looked
     * up among that SKU's units.
     */
    protected void onBarCodeScannedAndSelectStockStatus(KeyValueEntity barCode2SkyId, ProductSKUEntity ProductSKU)
    {
        final String productSkuId = barCode2SkyId.getValue();
        final String packageUnitId = barCode2SkyId.getKey();
        final ProductUnitEntity packageUnit = new ProductUnitEntity.Dao().getUnitIdAndUnitMap(productSkuId).get(packageUnitId);
        if(packageUnit == null)
        {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(),"没有找到该条码包装信息");
            return;
        }
        if(requireNeedSaveData().mCurrentListMode == 1)
        {

            // The same SKU as the previous scan reuses the remembered status instead of showing
            // the dialog.
            if(mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(productSkuId))
            {
                onBarCodeScanned_CountIt(productSkuId,ProductSKU,packageUnit,mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());
            }
            else {
                // Mode 1 offers all four statuses. Cancelling (a null item) leaves both the memory
                // and the counts unchanged.
                MessageUtils.showSelectDialog(requireContext(),
                        "选择本次扫描该产品的状态",
                        Arrays.asList(new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01")),
                                new KeyValueEntity("02", StockStatusEnum.getStockStatusDisplayName("02")),
                                new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03")),
                                new KeyValueEntity("04", StockStatusEnum.getStockStatusDisplayName("04"))),
                        selectedItem -> {
                            if (selectedItem == null) return;
                            mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(productSkuId);
                            mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(selectedItem.getKey());
                            onBarCodeScanned_CountIt(productSkuId, ProductSKU, packageUnit, selectedItem.getKey());
                        });
            }
        }
        else
        {
            // Mode 2 only allows status "01" or "03". It asks the user only when both have stock,
            // uses the single status that has stock otherwise, and does nothing when neither has
            // stock.
            boolean hasZP = StockOperationPresentation_MPU.getInstance().isHadStock(productSkuId,"01");
            boolean hasFB = StockOperationPresentation_MPU.getInstance().isHadStock(productSkuId,"03");
            if(hasZP && hasFB)
            {
                if (mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(productSkuId)) {
                    onBarCodeScanned_CountIt(productSkuId, ProductSKU, packageUnit, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());
                } else {
                    MessageUtils.showSelectDialog(requireContext(),
                            "请选择产品的库存状态",
                            Arrays.asList(new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01")),
                                    new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03"))),
                            selectedItem -> {
                                if (selectedItem == null) return;
                                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(productSkuId);
                                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(selectedItem.getKey());
                                onBarCodeScanned_CountIt(productSkuId, ProductSKU, packageUnit, selectedItem.getKey());
                            });
                }
            }
            else if(hasZP)
            {
                onBarCodeScanned_CountIt(productSkuId,ProductSKU,packageUnit,"01");
            }
            else if(hasFB)
            {
                onBarCodeScanned_CountIt(productSkuId,ProductSKU,packageUnit,"03");
            }
        }
    }

    /**
     * Adds one of the scanned package unit. For example, with the key "SKU901" plus status "03"
     * and 2 already stored, mode 2 calls changeUseCount(sku, "03", unit, 2, 3) and mode 1 calls it
     * with -2 and -3; on success 3 is stored.
     */
    protected void onBarCodeScanned_CountIt(final String productSkuId,ProductSKUEntity ProductSKU,ProductUnitEntity packageUnit,String stockStatus)
    {
        final String productIdAndStatus = productSkuId + stockStatus;
        // A key not yet in the list counts as zero, so its first scan produces a count of 1 and
        // adds the row.
        final int oldCount = requireNeedSaveData().getCurrentList().contains(productIdAndStatus)
                ? requireNeedSaveData().getProductCount(productIdAndStatus, packageUnit.getProductID())
                : 0;
        final int newCount = oldCount+1;
        int $oldCount,$newCount;
        if(requireNeedSaveData().mCurrentListMode==1)
        {
            $oldCount = oldCount * -1;
            $newCount = newCount * -1;
        }
        else
        {
            $oldCount = oldCount;
            $newCount = newCount;
        }
        if(StockOperationPresentation_MPU.getInstance().changeUseCount(productSkuId, stockStatus, packageUnit.getProductID(),$oldCount, $newCount))
        {
            requireNeedSaveData().setProductCount(productIdAndStatus, packageUnit.getProductID(), newCount);
            if(oldCount == 0)
            {
                // Only a row that is new to the list is inserted; further scans only raise its
                // count.
                selectedList_Add(productIdAndStatus);
            }
            refreshList();
            // One-shot observer: the debounced refresh notifies the adapter later, so the scroll
            // to the scanned row waits for that change and then unregisters itself.
            getCurrentListAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    getCurrentListAdapter().unregisterDataSetObserver(this);
                    if(getCurrentListAdapter().getItems() != null)
                    {
                        int index =  getCurrentListAdapter().getItems().indexOf(productIdAndStatus);
                        mListView.smoothScrollToPosition(index);
                    }
                }

                @Override
                public void onInvalidated() {
                    super.onChanged();
                }
            });
            if(newCount > 0)
            {
                ToastEx.show(String.format("“%1$s”\n数量+1%2$s | 共%3$d%2$s", ProductSKU.getSKUName(), packageUnit.getUnit(), newCount));
            }
        }
        else
        {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "库存不足!");
        }
    }

    @Override
    public void onModelReady() {
        // Search uses every SKU in the model. The list adapter is attached only now, because
        // adapter construction needs the data model.
        mSearchResultAdapter.setOriginalItems(new ArrayList<>(requireDataModel().getProductSkuAndProductEntityMap().values()));
        mListView.setAdapter(getCurrentListAdapter());
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        refreshList();
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        // In "DIFF" exchange mode, leaving the page tells the collections manager that this step's
        // data may have changed.
        if("DIFF".equals(getStateManager().getExchangeMode())) {
            getStateManager(MakeCollectionsManager.class).whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
        }
    }

    @Override
    public void onSave() {
            // Save data, customer and visit ids are written back to the state manager; until then
            // a freshly created save-data object exists only in this fragment.
            getStateManager().setNeedSaveDataWithPrice(requireNeedSaveData());
            getStateManager().setCustomerId(getCustomerID());
            getStateManager().setVisitId(getVisitRecordID());
    }

    private final TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx(){
        @Override
        public void afterTextChangedEx(Editable s) {
            onSearch(s.toString());
        }
    };

    /**
     * Blank text resets the input area. Otherwise the text is written back with the watcher
     * removed so that setText does not call onSearch again, the caret is moved to the end, and the
     * results are filtered on the trimmed text.
     */
    protected void onSearch(String searchContent)
    {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(searchContent))
        {
            resetInputArea();
        }
        else
        {
            rlSearchResult.setVisibility(View.VISIBLE);
            edSearch.removeTextChangedListener(mSearchTextWatcher);
            edSearch.setText(searchContent);
            edSearch.setSelection(edSearch.getText().toString().length());
            edSearch.addTextChangedListener(mSearchTextWatcher);
            mSearchResultAdapter.setNeedShowOnlyHadStock(requireNeedSaveData().mCurrentListMode==2);
            mSearchResultAdapter.filter(searchContent.trim());
        }
    }

    private void onSortClick()
    {
        resetInputArea();
        // The current sort type is matched against the options by key only, through the comparator
        // passed below.
        final List<KeyValueEntity> list = Arrays.asList(SortTypeHelper.SORT_BY_NAME,SortTypeHelper.SORT_BY_STOCK_STATUS,SortTypeHelper.SORT_BY_PRODUCT_BELONG);
        KeyValueEntity currentValue = new KeyValueEntity(VSfaConfig.getSortTypeKey4ExchangeProduct(),null);

            MessageUtils.showSingleChoiceListDialog(requireContext(),
                    "", list
                    , currentValue
                    , (item1, item2)->item1.getKey().equals(item2.getKey())//match the current sort type by key only

                    , item -> {
                        if (item == null) return;
                        getTextView(R.id.btnSort).setText(item.getValue());
                        // The chosen key is persisted in config and read by the adapter's
                        // comparator, so refresh re-sorts with the new order.
                        VSfaConfig.setSortTypeKey4ExchangeProduct(item.getKey());
                        getCurrentListAdapter().refresh();
            });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.exchange_product_with_price_fragment;
    }

    /**
     * The helper is built once with a delay of 200 and invoked on every call. Its action clears
     * input, refreshes the adapter only once the model exists, and recomputes totals.
     */
    private void refreshList()
    {
        if(mRefreshDebounceHelper == null)
        {
            mRefreshDebounceHelper = new DebounceHelper(200, ()->{
                resetInputArea();
                if(getDataModel() != null) {
                    getCurrentListAdapter().refresh();
                }
                refreshTotalInfo();
            });
        }
        mRefreshDebounceHelper.invoke();
    }

    private void refreshTotalInfo()
    {
        requireNeedSaveData().refreshTotalInfo();
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(requireNeedSaveData().getTotalAmount()));
        getTextView(R.id.txvTotalCount).setText(requireNeedSaveData().getTotalCount());
        // The difference uses the primary colour only when it is above zero; a difference of zero
        // or below is shown in red.
        getTextView(R.id.txvDiff).setTextColor(ResourceUtils.getColor(requireNeedSaveData().getTotalDiffAmount().compareTo(BigDecimal.ZERO) > 0 ? R.color.primary_text : R.color.text_color_red));
        getTextView(R.id.txvDiff).setText(NumberUtils.getPrice(requireNeedSaveData().getTotalDiffAmount()));
    }

    /**
     * Resolution order: the cached field, then the state manager's copy, then a new empty object.
     * The result is cached so the fragment and its adapters share one instance.
     */
    private ExchangeProductWithPriceNeedSaveData_MPU requireNeedSaveData()
    {
        if(mNeedSaveData == null)
        {
            mNeedSaveData = getStateManager().getNeedSaveDataWithPrice();
        }
        if(mNeedSaveData == null)
        {
            mNeedSaveData = new ExchangeProductWithPriceNeedSaveData_MPU();
        }
        return mNeedSaveData;
    }


    protected final void resetInputArea()
    {
        hideSoftKeyboard();
        // The watcher is detached while the text is cleared, so clearing does not trigger
        // onSearch.
        edSearch.removeTextChangedListener(mSearchTextWatcher);
        edSearch.setText(null);
        edSearch.clearFocus();
        edSearch.addTextChangedListener(mSearchTextWatcher);
        rlSearchResult.setVisibility(View.GONE);
    }

    private void selectedList_Add(String id)
    {
        // The new key goes to the front. The sort in refresh is stable, so it stays first only
        // among rows that compare equal, for example under an unknown sort type.
        requireNeedSaveData().getCurrentList().add(0,id);
        refreshList();
    }

    /**
     * Splits the key into product and status. For example, "P00703" gives status "03" and product
     * "P007". For each unit with a non-zero count, the used count is returned to zero (negated in
     * mode 1) and the stored count cleared; then the key is removed from the list.
     */
    private void selectedList_Delete(String productIdAndStatus)
    {
        final String stockStatus = productIdAndStatus.substring(productIdAndStatus.length() - 2);
        final String productId = productIdAndStatus.substring(0, productIdAndStatus.length() - 2);
        List<ProductUnitEntity> list = new ProductUnitEntity.Dao().getUnitList(productId);
        for (ProductUnitEntity entity : list)
        {
            int count = requireNeedSaveData().getProductCount(productIdAndStatus, entity.getProductID());
            if(count == 0)
            {
                continue;
            }
            if(requireNeedSaveData().mCurrentListMode == 1)
            {
                count = count*-1;
            }
            StockOperationPresentation_MPU.getInstance().changeUseCount(productId, stockStatus, entity.getProductID(),count, 0);
            requireNeedSaveData().setProductCount(productIdAndStatus, entity.getProductID(),0);
        }
        requireNeedSaveData().getCurrentList().remove(productIdAndStatus);
        refreshList();
    }

    /**
     * Makes the current list match the result; a null result counts as empty and removes every
     * row.
     */
    private void selectedList_Update(List<String> result)
    {
        if(result == null)
        {
            result = new ArrayList<>();
        }
        // Removals are collected first because selectedList_Delete removes from the list being
        // iterated, which would fail if done inside the loop.
        List<String> mNeedRemoveItems = new ArrayList<>();
        for (String one : requireNeedSaveData().getCurrentList()) {
            if (!result.contains(one)) {
                mNeedRemoveItems.add(one);
            }
        }
        for (String one : mNeedRemoveItems) {
            selectedList_Delete(one);
        }

        // Missing ids are added in result order, each at the front, so later results end up
        // earlier in the list before sorting.
        for (String one : result) {
            if (!requireNeedSaveData().getCurrentList().contains(one)) {
                selectedList_Add(one);
            }
        }
        refreshList();
    }

    /**
     * Adapter for list mode 2; it differs from the mode-1 adapter in the price label and in
     * passing counts to changeUseCount without negating them.
     */
    static class Adapter4Return extends Adapter4Recycle
    {

        public Adapter4Return(ExchangeProductWithPriceFragment_MPU fragment, List<String> initList) {
            super(fragment, initList);
        }

        @Override
        protected void convertView_ProductItem_Unit(final String productIdAndStatus, View view, final ProductUnit unit) {
            super.convertView_ProductItem_Unit(productIdAndStatus,view,unit);
            ((TextView)view.findViewById(R.id.txvLabel1)).setText("换出价:");
        }

        /**
         * The current stored count is used as the old value, so the call reserves the difference
         * up to newCount. On failure the counter is reset to its previous value without firing the
         * listener again.
         */
        @Override
        protected void setProductCount(CounterView counterView, String stockStatusAndStockId, ProductUnit unit, int oldCount, int newCount) {
            final String stockStatus = stockStatusAndStockId.substring(stockStatusAndStockId.length() - 2);
            final String productId = stockStatusAndStockId.substring(0, stockStatusAndStockId.length() - 2);
            int count = getProductCount(stockStatusAndStockId, unit);
            if(StockOperationPresentation_MPU.getInstance().changeUseCount(productId, stockStatus, unit.getProductID(),count, newCount))
            {
                mNeedSaveData.setProductCount(stockStatusAndStockId, unit.getProductID(),newCount);
                refresh();
            }
            else
            {
                ToastEx.show("库存数量不足!");
                counterView.setCountNoNotify(oldCount);
            }
        }
    }

    /**
     * Adapter for list mode 1 and base for mode 2. Each row is one key (SKU id plus status) and
     * shows up to three unit sections, each with price and count.
     */
    static class Adapter4Recycle extends BaseAdapterEx3<String>
    {
        protected final ExchangeProductWithPriceModel mDataModel;
        protected final ExchangeProductWithPriceFragment_MPU mFragment;
        protected final ExchangeProductWithPriceNeedSaveData_MPU mNeedSaveData;
        /**
         * Key plus unit id of the counter that last had focus while typing, used to give focus
         * back after a refresh rebinds the rows.
         */
        protected String mLastFocusViewUId;
        /**
         * Order of status keys loaded once from the database and reused by the stock-status sort.
         */
        protected List<String> mStatusKeyList;

        public Adapter4Recycle(ExchangeProductWithPriceFragment_MPU fragment, List<String> initList) {
            super(fragment.requireContext(), R.layout.exchange_product_with_price_fragment_product_item, initList);
            mFragment = fragment;
            mDataModel = fragment.requireDataModel();
            mNeedSaveData = fragment.requireNeedSaveData();
        }

        @Override
        public void convertView(ViewHolder holder, final String productIdAndStatus) {
            final String stockStatus = productIdAndStatus.substring(productIdAndStatus.length() - 2);
            final String productId = productIdAndStatus.substring(0, productIdAndStatus.length() - 2);
            ProductSKUEntity product = mDataModel.getProductSkuAndProductEntityMap().get(productId);
            // The status label's background drawable level is chosen per status code; any other
            // code hides the label.
            holder.getTextView(R.id.txvStatus).setText(StockStatusEnum.getStockStatusDisplayName(stockStatus));
            switch (TextUtils.valueOfNoNull(stockStatus)) {
                case "01":
                    holder.getTextView(R.id.txvStatus).getBackground().setLevel(1);
                    break;
                case "02":
                    holder.getTextView(R.id.txvStatus).getBackground().setLevel(2);
                    break;
                case "03":
                    holder.getTextView(R.id.txvStatus).getBackground().setLevel(3);
                    break;
                case "04":
                    holder.getTextView(R.id.txvStatus).getBackground().setLevel(4);
                    break;
                default:
                    holder.getTextView(R.id.txvStatus).setVisibility(View.GONE);
                    break;
            }
            // Falls back to the raw id when the SKU is not in the model.
            holder.getTextView(R.id.txvName).setText(product == null ? productId : product.getSKUName());
            // The delete listener is attached once per view, on the first bind, when the tag is
            // null. The tag is then set to the current key on every bind, and the listener reads
            // the tag at click time, so a recycled view deletes the row it currently shows.
            if (holder.getView(R.id.imgDelete).getTag() == null) {
                holder.getView(R.id.imgDelete).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                    @Override
                    public void onClickEx(View v) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.label_warning_infomation)
                                .setMessage(R.string.label_info_DeleteEnsure)
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_ok, (dialog1, which) ->
                                        mFragment.selectedList_Delete(String.valueOf(v.getTag()))
                                ).show();
                    }
                });
            }
            holder.getView(R.id.imgDelete).setTag(productIdAndStatus);
            // There are three fixed unit slots. Slots beyond the product's unit count are hidden,
            // and units past the third are not shown.
            View[] unitViews = new View[]{holder.getView(R.id.layoutProductUnit0), holder.getView(R.id.layoutProductUnit1), holder.getView(R.id.layoutProductUnit2)};
            List<ProductUnit> units = mDataModel.getUnits(productId);
            for (int i = 0; i < unitViews.length; i++) {
                View vRoot = unitViews[i];
                if (units.size() <= i) {
                    vRoot.setVisibility(View.GONE);
                } else {
                    vRoot.setVisibility(View.VISIBLE);
                    convertView_ProductItem_Unit(productIdAndStatus, vRoot, units.get(i));
                }
            }
        }

        protected void convertView_ProductItem_Unit(final String productIdAndStatus, View view, final ProductUnit unit) {
            ((TextView) view.findViewById(R.id.txvUnit)).setText(TextUtils.valueOfNoNull(unit.getProductUnit()));
            ((TextView) view.findViewById(R.id.txvLabel1)).setText("调回价:");
            // The price listener is set before setPriceTextNoNotify, which fills the field without
            // calling it. Reading the price may store a default price first.
            PriceEditView PriceEditView = (PriceEditView) view.findViewById(R.id.edtPrice);
            PriceEditView.setEnablePriceLimit(unit.isEnablePriceLimits());
            PriceEditView.setMaxPrice(Utils.obj2double(unit.getMaxPrice(),0.0));
            PriceEditView.setMinPrice(Utils.obj2double(unit.getMinPrice(),0.0));
            PriceEditView.setProductName(unit.getProductName());
            PriceEditView.setOnPriceChangeListener(newValue -> setProductPrice(productIdAndStatus, unit, NumberUtils.getPrice(newValue)));
            PriceEditView.setEnabled(true);
            PriceEditView.setPriceTextNoNotify(NumberUtils.getPrice(getProductPrice(productIdAndStatus, unit)));
            // With stock simulation the counter is count-only and has no stock check; otherwise
            // stock is shown and each change goes through changeUseCount.
            if(CM01_LesseeCM.isEnableStockSimulate())
            {
                convertView_ProductItem_Unit_OnlyCount(productIdAndStatus, unit, view);
            }
            else {
                convertView_ProductItem_Unit_StockInfoAndCount(productIdAndStatus, unit, view);
            }
        }

        /**
         * Stock fields are hidden, and count changes go to the four-argument setProductCount,
         * which stores the value directly.
         */
        protected void convertView_ProductItem_Unit_OnlyCount(final String productIdAndStatus, final ProductUnit unit, View view)
        {
            view.findViewById(R.id.spacer).setVisibility(View.GONE);
            view.findViewById(R.id.txvLabel2).setVisibility(View.GONE);
            view.findViewById(R.id.txvStockCount).setVisibility(View.GONE);

            CounterView counterView = (CounterView) view.findViewById(R.id.edtCount);
            counterView.setEnableMaxValue(false);
            counterView.setCountNoNotify(getProductCount(productIdAndStatus, unit));
            counterView.setOnCountChangeListener((oldCount, newCount) ->setProductCount(productIdAndStatus, unit, oldCount, newCount));
        }

        protected void convertView_ProductItem_Unit_StockInfoAndCount(final String productIdAndStatus, final ProductUnit unit, View view)
        {
            final String stockStatus = productIdAndStatus.substring(productIdAndStatus.length() - 2);
            final String productId = productIdAndStatus.substring(0, productIdAndStatus.length() - 2);
            // Shows the current stock for this product, status and unit next to the counter.
            int stockCount = StockOperationPresentation_MPU.getInstance().getCount(productId, stockStatus, unit.getProductID());
            ((TextView) view.findViewById(R.id.txvStockCount)).setText(NumberUtils.getInt(stockCount));
            final CounterView counterView = (CounterView) view.findViewById(R.id.edtCount);

            counterView.setEnableMaxValue(false);
            counterView.setEnableZero2Empty(true);
            counterView.setCountNoNotify(getProductCount(productIdAndStatus, unit));
            counterView.setOnCountChangeListener((oldCount, newCount) -> {
                // Remembers the focused counter so that focus can be restored after refresh
                // rebuilds the row; losing focus clears the memory and hides the keyboard.
                if(counterView.hasFocusEx())
                {
                    mLastFocusViewUId = productIdAndStatus+unit.getProductID();
                }
                else
                {
                    mLastFocusViewUId = null;
                    SoftKeyboardUtils.hide(mContext, counterView);
                }
                setProductCount(counterView,productIdAndStatus,unit,oldCount,newCount);
            });
            // Focus goes back only to the counter whose key and unit id match the remembered one.
            if(mLastFocusViewUId != null && (productIdAndStatus+unit.getProductID()).equals(mLastFocusViewUId))
            {
                counterView.requestFocusEx();
            }
        }

        protected int getProductCount(String productIdAndStatus, ProductUnit unit) {
            return mNeedSaveData.getProductCount(productIdAndStatus, unit.getProductID());
        }

        /**
         * When no price is stored yet, the unit's default price is written into the save data and
         * returned, so the first render seeds the prices.
         */
        protected String getProductPrice(String productIdAndStatus, ProductUnit unit) {
            String price = mNeedSaveData.getProductPrice(productIdAndStatus, unit.getProductID());
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(price)) {
                return NumberUtils.getPrice(price);
            } else {
                setProductPrice(productIdAndStatus, unit, unit.getProductPrice());
                return NumberUtils.getPrice(unit.getProductPrice());
            }
        }

        @Override
        public void refresh() {
            // The original list is sorted in place before the base refresh, so the saved list
            // order follows the chosen sort type.
            if (getOriginaItems() != null) {
                sort(getOriginaItems());
            }
            super.refresh();
        }

        /**
         * Mode-1 counts go to changeUseCount negated. For example, stored 2 with new 5 calls it
         * with -2 and -5. On success the value is stored and the rows rebound; on failure a toast
         * is shown and the counter goes back to oldCount without notifying.
         */
        protected void setProductCount(CounterView counterView, String stockStatusAndStockId, ProductUnit unit,int oldCount , int newCount) {
            final String stockStatus = stockStatusAndStockId.substring(stockStatusAndStockId.length() - 2);
            final String productId = stockStatusAndStockId.substring(0, stockStatusAndStockId.length() - 2);
            int oldCount_FormReturnToRecycle = getProductCount(stockStatusAndStockId, unit);
            if(StockOperationPresentation_MPU.getInstance().changeUseCount(productId, stockStatus, unit.getProductID(),
                    oldCount_FormReturnToRecycle*(-1),
                    newCount*(-1))){
                mNeedSaveData.setProductCount(stockStatusAndStockId, unit.getProductID(),newCount);
                refresh();
            }
            else
            {
                ToastEx.show("库存数量不足!");
                counterView.setCountNoNotify(oldCount);
            }
        }

        /**
         * Count-only path: stores the value with no stock check.
         */
        protected void setProductCount(final String productIdAndStatus, final ProductUnit unit, int oldCount, int newCount) {
            mNeedSaveData.setProductCount(productIdAndStatus, unit.getProductID(),newCount);
        }

        protected void setProductPrice(final String productIdAndStatus, final ProductUnit unit, String price) {
            mNeedSaveData.setProductPrice(productIdAndStatus, unit.getProductID(),price);
        }

        /**
         * Sorts keys by the configured sort type. "Name" compares SKU names ignoring case,
         * "ProductBelongKey" compares belong names and then SKU names, and "StockStatus" compares
         * database order and then SKU names. Any other key leaves the order unchanged.
         */
        protected void sort(List<String> mCurrentList) {

            Collections.sort(mCurrentList, (o1, o2) -> {
                final String stockStatus1 = o1.substring(o1.length() - 2);
                final String productId1 = o1.substring(0, o1.length() - 2);
                final String stockStatus2 = o2.substring(o2.length() - 2);
                final String productId2 = o2.substring(0, o2.length() - 2);
                ProductSKUEntity product1 = mDataModel.getProductSkuAndProductEntityMap().get(productId1);
                ProductSKUEntity product2 = mDataModel.getProductSkuAndProductEntityMap().get(productId2);
                // Rows whose SKU is not in the model compare as equal, and so do two rows for the
                // same SKU with the same status.
                if (product1 == null || product2 == null || (product1 == product2 && stockStatus1.equals(stockStatus2))) {
                    return 0;
                }
                switch (VSfaConfig.getSortTypeKey4ExchangeProduct()) {
                    case "Name": {
                        return String.CASE_INSENSITIVE_ORDER.compare(product1.getSKUName(), product2.getSKUName());
                    }
                    case "ProductBelongKey": {
                        final int result = String.CASE_INSENSITIVE_ORDER.compare(product1.getProductBelongName(), product2.getProductBelongName());
                        if (result == 0) {
                            return String.CASE_INSENSITIVE_ORDER.compare(product1.getSKUName(), product2.getSKUName());
                        }
                        return result;
                    }
                    case "StockStatus": {
                        if (mStatusKeyList == null) {
                            mStatusKeyList = new ArrayList<>(DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_stock_statu_keys)).keySet());
                        }
                        // A status missing from the database list has index -1 and sorts before
                        // all listed statuses.
                        final int result = Integer.compare(mStatusKeyList.indexOf(stockStatus1), mStatusKeyList.indexOf(stockStatus2));
                        if (result == 0) {
                            return String.CASE_INSENSITIVE_ORDER.compare(product1.getSKUName(), product2.getSKUName());
                        }
                        return result;
                    }
                    default:
                        return 0;
                }
            });
        }
    }
}
