/*
 * Builds the product list of a vehicle-sales order step, where products come in by barcode scan,
 * by the search box, or from the product selection screen. Each order row is keyed by SKU or
 * product ID plus a two-character stock status ("01" or "03"). initData loads products, prices and
 * any saved step state before initView wires the views, and both use mNeedSaveData, whose
 * OrderDetailList backs both list adapters. mSelectedProductSkuAndStatusList mirrors the row keys;
 * updateSelectedProduct brings the rows in line with a new key list, and totalOrderAmount
 * recomputes the footer total after each change. onSave hands the state back to the step manager.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS182_ProductLastSalesPriceEntity;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.RS112_Warehouse_ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.OrderProductListAdapter;
import net.fentalio.vsfa.v104v.work.WorkBaseScanFragment;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetMainWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog;

public class VehicleOrderBaseFragment<T extends VehicleOrderBaseManager> extends WorkBaseScanFragment<T> implements OrderProductListAdapter.InnerOrderListListener {
    /**
     * Collects the SKUs of scans that arrive through onBarCodeScanned(String); it is restored from
     * saved data in initData and written back in onSave. Camera scans pass null instead, so they
     * are not recorded here.
     */
    protected final ScannedSkuHolder mScannedSkuHolder = new ScannedSkuHolder();
    private static final String TAG = "VehicleOrderBaseFragment";
    /**
     * Maps each use-type key enabled for orders to its long display name; filled in initData and
     * passed to OrderProductListAdapter.
     */
    private final Map<String, String> mUseTypeMap = new HashMap<>();
    private RecyclerListView lvOrderList;
    private BaseQuickAdapter<OrderDetailProductEntity, BaseViewHolder> mAdapter;
    private OrderProductListAdapter mSaleOrderProductListAdapter;
    /**
     * SKU to product lookup loaded once in initData; scans and the SKU part of selection keys are
     * resolved through it.
     */
    private Map<String, ProductV1Entity> mProductSkuAndProductEntityMap;
    /**
     * Prices keyed by product ID plus stock status (for example a product ID followed by "01");
     * addProduct reads it, and choosing a dealer replaces it with dealer-specific prices.
     */
    private Map<String, CustomerGroupProductPriceEntity> mCustomerProductPricing;
    private InterfaceGetMainWarehouseStock mMainWarehouseProductInterface;
    /**
     * Use-type rows keyed by product ID + stock status + use-type key, shared with
     * OrderProductListAdapter; addProduct and the restore in initData both put entries here.
     */
    private final Map<String, OrderUseTypeDetailProduct> mPidStatusUseTypeAndDetailMap = new HashMap<>();
    private SearchResultAdapter mSearchResultAdapter;
    private DebounceHelper.TextWatcherEx mSearchTextWatcher;
    /**
     * Product IDs, and big-unit product IDs, whose main warehouse stock is requested; this class
     * only adds to it, so each request covers every product added so far.
     */
    private final HashSet<String> mNeedLoadProductIds = new HashSet<>();
    /**
     * The two sort choices shown by onSortClick; node key "01" means add order and "02" means name
     * order.
     */
    private final List<TreeNodeEntity> mSortTypeList = new ArrayList<>();
    /**
     * Keys of the rows in the order, each a SKU followed by a two-character stock status;
     * updateSelectedProduct relies on the status being exactly the last two characters.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * Read once when the fragment is created; it decides whether the user picks a stock status or
     * "01" is always used.
     */
    private final boolean isCanSellMultiStockStatus = CM01_LesseeCM.isCanSellMultiStockStatus();
    /**
     * Remembers the SKU of the last scan and the stock status picked for it, so scanning the same
     * SKU again counts it without asking for the status again.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity();
    /**
     * The order remark field; it is inflated lazily by getOrderRemarkView and shown as the footer
     * of the order list.
     */
    private EditText edtOrderMark;
    private CheckBox ckbShiFen;
    /**
     * 0 sorts rows by timestamp (add order), 1 by name; addProduct re-sorts with it after every
     * insert.
     */
    private int mSortType = 0;
    /**
     * Replaced in initData by the state saved for this work step, if there is one.
     */
    private VehicleOrderBaseNeedSaveData mNeedSaveData = new VehicleOrderBaseNeedSaveData();
    /**
     * Returns true to let back proceed only when the search box is empty and its results are
     * hidden; otherwise clears the search, hides the results and consumes the back press.
     */
    @Override
    public boolean onBack() {
        if (getEditText(R.id.edSearch).getText().toString().equals("") && getView(R.id.rlSearchResult).getVisibility() == View.GONE) {
            return true;
        } else {
            getEditText(R.id.edSearch).setText("");
            getView(R.id.rlSearchResult).setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Scanner input goes through here with the fragment's own SKU holder, so these scans are
     * recorded for saving.
     */
    @Override
    public void onBarCodeScanned(String scannedText) {
        onBarCodeScanned(scannedText, mScannedSkuHolder);
    }

    /**
     * Clears the search area first, then refuses the scan with a spoken and vibrating tip when the
     * factory (factory mode for distributors) or the dealer (dealer mode) is required but not yet
     * chosen. ScanHelper gets the text, a lookup that may reject the SKU, the product name getter
     * for telling candidates apart, and the callback that goes on to the stock status.
     */
    public void onBarCodeScanned(String scannedText, ScannedSkuHolder scannedSkuHolder) {
        resetInputArea();
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS() && mNeedSaveData.SelectedFactory == null) {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "请选择一个工厂");
            return;
        } else if (CM01_LesseeCM.isNeedSelectDealer4Order() && mNeedSaveData.SelectedDealer == null) {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "请先选择一个经销商");
            return;
        }
        ScanHelper.onBarCodeScannedAndChooseOnlyOne(requireContext(),
                scannedText,
                "没有对应的产品信息!",
                (skuCode, ignored) -> onBarCodeScannedAndIsCanOrderIt(skuCode),
                ProductV1Entity::getProductName,
                (skuEntry, productEntity) -> onBarCodeScannedAndSelectStockStatus(skuEntry, productEntity, scannedSkuHolder));
    }

    /**
     * Returns null to reject a scanned SKU: in factory mode when the selected factory has no such
     * product, and in dealer mode when the chosen dealer does not sell it. Otherwise it returns
     * the product from the SKU map, which is also null for an unknown SKU.
     */
    private ProductV1Entity onBarCodeScannedAndIsCanOrderIt(String skuCode) {
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS() && mNeedSaveData.SelectedFactory != null) {
            boolean isTheFactoryHadTheProduct = RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mNeedSaveData.SelectedFactory.getKey(), skuCode);
            if (!isTheFactoryHadTheProduct) {
                LogEx.w(TAG, "当前工厂不生产该产品!", skuCode);
                ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "当前工厂不生产该产品!");
                return null;
            }
        }
        if (CM01_LesseeCM.isNeedSelectDealer4Order()
                && mNeedSaveData.SelectedDealer != null
                && !TextUtils.isEmptyOrOnlyWhiteSpace(mNeedSaveData.SelectedDealer.getKey())) {
            if (RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(getProductCustomerGroupdIdFinal(), mNeedSaveData.SelectedDealer.getKey(), skuCode)) {
                LogEx.w(TAG, "当前经销商不售卖该产品!", skuCode);
                ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "当前经销商不售卖该产品!");
                return null;
            }
        }
        return mProductSkuAndProductEntityMap.get(skuCode);
    }

    /**
     * The entry's key is the product ID and its value is the SKU. With several stock statuses
     * allowed, a repeat scan of the last SKU reuses its remembered status, and a new SKU opens a
     * dialog offering "01" and "03"; cancelling the dialog counts nothing. With one status
     * allowed, "01" is always used.
     */
    private void onBarCodeScannedAndSelectStockStatus(KeyValueEntity skuEntry, ProductV1Entity productEntity, ScannedSkuHolder scannedSkuHolder) {
        if (skuEntry == null) {
            return;
        }
        final String sku = skuEntry.getValue();
        final String productID = skuEntry.getKey();
        if (scannedSkuHolder != null) {
            scannedSkuHolder.add(sku);
        }
        if (isCanSellMultiStockStatus) {
            if (mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(sku)) {
                onBarCodeScanned_CountIt(sku, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue(), productID);
            } else {
                MessageUtils.showSelectDialog(requireContext(), "请选择产品的库存状态",
                        Arrays.asList(
                                new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01")),
                                new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03")))
                        , (selectKeyValueEntity) -> {
                            if (selectKeyValueEntity == null) {
                                return;
                            }
                            mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(sku);
                            mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(selectKeyValueEntity.getKey());
                            onBarCodeScanned_CountIt(sku, selectKeyValueEntity.getKey(), productID);
                        });
            }
        } else {
            onBarCodeScanned_CountIt(sku, "01", productID);
        }
    }

    /**
     * Builds the key from SKU and status (for example SKU "A100" and "03" give "A10003") and adds
     * it to the selection without clearing the input area, so no refresh happens there. It then
     * finds the row whose product ID + status equals that key and adds 1 to the big-unit count
     * when the scanned product is the big unit of a use-type row, or to the small-unit count when
     * it is the small unit; only the first matching use-type row is counted, and then the list and
     * total are refreshed.
     */
    protected void onBarCodeScanned_CountIt(String sku, String stockStatus, String productID) {
        final String skuAndStock = sku + stockStatus;
        if (!mSelectedProductSkuAndStatusList.contains(skuAndStock)) {
            ArrayList<String> newSkuAndStockList = new ArrayList<>(mSelectedProductSkuAndStatusList);
            newSkuAndStockList.add(skuAndStock);
            updateSelectedProduct(newSkuAndStockList, false);
        }
        for (OrderDetailProductEntity detail : mNeedSaveData.OrderDetailList) {
            if (skuAndStock.equals(detail.getProductID() + detail.getStockSatus())) {
                List<OrderUseTypeDetailProduct> subList = detail.getSubItems();
                if (subList != null && subList.size() > 0) {
                    for (OrderUseTypeDetailProduct useTypeDetail : subList) {
                        if (productID.equals(useTypeDetail.getBigProductID())) {
                            useTypeDetail.setBigProductCount(String.valueOf(Utils.obj2int(useTypeDetail.getBigProductCount()) + 1));
                            mSaleOrderProductListAdapter.refresh();
                            totalOrderAmount();
                            return;
                        } else if (productID.equals(useTypeDetail.getProductID())) {
                            useTypeDetail.setProductCount(String.valueOf(Utils.obj2int(useTypeDetail.getProductCount()) + 1));
                            mSaleOrderProductListAdapter.refresh();
                            totalOrderAmount();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * initData must run first, because initView hands the adapters it creates to the list view.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return initView(inflater, container);
    }

    /**
     * Loads the data both adapters need: products by SKU, prices by customer group, the main
     * warehouse stock loader and the use-type names.
     */
    protected void initData() {
        mProductSkuAndProductEntityMap = new ProductV1Entity.Dao(getContext()).getAllSkuAndProductEntityMap(getCustomerID(),
                getProductCustomerGroupIdDownloaded());
        mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(getContext()).getPricingByGropId(getCustomerID(), getProductPriceCustomerGroupdIdFinal());
        // When the main warehouse stock arrives, the list leaves its loading state and redraws
        // with the loaded counts.
        mMainWarehouseProductInterface = new InterfaceGetMainWarehouseStock(getContext(), new InterfaceGetMainWarehouseStock.LoadCallback() {
            @Override
            public void loaded(Map<String, String> productMainWarehouseStockMap) {
                mSaleOrderProductListAdapter.setLoadingMainStock(false);
                mSaleOrderProductListAdapter.refresh();
            }
        });
        for (String useTypeKey : CM01_LesseeCM.getUseTypeKeyList4Order()) {
            mUseTypeMap.put(useTypeKey, C042.getUseTypeLongName(useTypeKey));
        }
        // "02" is added first and "01" is then inserted at index 0, so the popup lists add order
        // before name order.
        mSortTypeList.clear();
        TreeNodeEntity name = new TreeNodeEntity<>();
        name.setNodeKey("02");
        name.setNodeName("名称排序");
        mSortTypeList.add(name);
        name = new TreeNodeEntity<>();
        name.setNodeKey("01");
        name.setNodeName("添加顺序排序");
        mSortTypeList.add(0, name);

        // On a saved state, rebuilds every in-memory index from the saved rows: selection keys,
        // product IDs for the stock request and the use-type map. Stock is requested only when
        // there are IDs and the tenant does not hide main warehouse info.
        VehicleOrderBaseNeedSaveData needSaveData = ((VehicleOrderBaseManager) getStateManager()).getNeedSaveData(getWorkStepId());
        if (needSaveData != null) {
            this.mNeedSaveData = needSaveData;
            mSelectedProductSkuAndStatusList.clear();
            mScannedSkuHolder.restoreAllFromOther(this.mNeedSaveData.ScannedSkuHolder);
            for (OrderDetailProductEntity item : mNeedSaveData.OrderDetailList) {
                mSelectedProductSkuAndStatusList.add(item.getProductID() + item.getStockSatus());
                mNeedLoadProductIds.add(item.getProductID());
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID())) {
                    mNeedLoadProductIds.add(item.getBigProductID());
                }
                List<OrderUseTypeDetailProduct> subList = item.getSubItems();
                if (subList != null && subList.size() > 0) {
                    for (OrderUseTypeDetailProduct subItem : subList) {
                        String key = item.getProductID() + item.getStockSatus() + subItem.getUseTypeKey();
                        mPidStatusUseTypeAndDetailMap.put(key, subItem);
                    }
                }
            }
            if (!mNeedLoadProductIds.isEmpty() && !CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo())
                mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
        }
        // The search adapter starts with every known product; filter narrows it later.
        mSearchResultAdapter = new SearchResultAdapter(requireContext(), new ArrayList<>(mProductSkuAndProductEntityMap.values()));
        // Both adapters share mNeedSaveData.OrderDetailList, so changes made through either one
        // show in the other.
        mSaleOrderProductListAdapter = new OrderProductListAdapter(mPidStatusUseTypeAndDetailMap, getActivity(), mNeedSaveData.OrderDetailList, mUseTypeMap, mMainWarehouseProductInterface.getProductStockCountMap());
        mSaleOrderProductListAdapter.setOnInnerOrderListListener(this);
        // The list actually displays this adapter; convert only hands each row view to
        // OrderProductListAdapter.getView, which does the drawing.
        mAdapter = new BaseQuickAdapter<OrderDetailProductEntity, BaseViewHolder>(R.layout.vehicle_order_fragment_list_item_new, mNeedSaveData.OrderDetailList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderDetailProductEntity item) {
                mSaleOrderProductListAdapter.getView(helper.getAdapterPosition(), helper.convertView, null, item);
            }
        };
    }

    /**
     * Inflates the layout and sets up search, sorting, the order list, order type and delivery
     * date, and the dealer picker, then shows the first total.
     */
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.vehicle_order_fragment, container, false);
        initView_SearchBar(rootView);
        getTextView(R.id.btnSort).setText("添加顺序排序");
        getTextView(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick();
            }
        });
        initView_ListView(rootView);
        initView_ShiFenAndExpectedDeliveryDate(rootView);
        initView_SelectDear();
        // WeakRunnable holds the fragment weakly. When the keyboard hides, a 200 ms delay gives
        // quantities typed into the list time to be stored before the total is recomputed and the
        // list redrawn.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<VehicleOrderBaseFragment>(this) {
            @Override
            public void run(final VehicleOrderBaseFragment weakThis) {
                if (weakThis.getView() != null) {
                    weakThis.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weakThis.totalOrderAmount();
                            if (weakThis.mSaleOrderProductListAdapter != null) {
                                weakThis.mSaleOrderProductListAdapter.refresh();
                            }
                        }
                    }, 200);
                }
            }
        });
        totalOrderAmount();
        return rootView;
    }

    /**
     * Scrolling hides the keyboard. The remark footer is kept in step with the rows through an
     * observer on OrderProductListAdapter.
     */
    private void initView_ListView(View rootView) {
        lvOrderList = rootView.findViewById(R.id.new_lv_order_list);
        lvOrderList.setEmptyView(rootView.findViewById(R.id.ll_vehicle_empty));
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        lvOrderList.setAdapter(mSaleOrderProductListAdapter);
        // Each refresh of the inner adapter reaches mAdapter here. When item count equals footer
        // count there are no data rows, so the remark footer is removed; when rows exist and no
        // footer is present, the remark footer is added.
        mSaleOrderProductListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mAdapter == null) return;
                if (mAdapter.getItemCount() == mAdapter.getFooterLayoutCount()) {
                    mAdapter.removeAllFooterView();
                } else if (mAdapter.getFooterLayoutCount() == 0) {
                    mAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
        lvOrderList.setAdapter(mAdapter);
        // The footer is added at start only for a restored non-empty order, because the observer
        // fires only on later refreshes.
        if (mNeedSaveData.OrderDetailList.size() > 0) {
            mAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
        }
        getOrderRemarkView().setText(TextUtils.valueOfNoNull(mNeedSaveData.Remark));
    }

    /**
     * Sets up the camera scan button, the debounced search box with its result list, and the
     * add-product button.
     */
    private void initView_SearchBar(View rootView) {
        ImageView btnScanCode = rootView.findViewById(R.id.btnScanCode);
        ScanHelper.initScanButton(requireContext(), btnScanCode, this, v -> {
            resetInputArea();
            // Camera scans go through the same scan path but with a null SKU holder, so they are
            // not collected into mScannedSkuHolder.
            startActivityForResult(new Intent(getContext(), CaptureActivity.class), new AvoidOnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        String result = TextUtils.valueOfNoNull(QrScanHelper.onResult(0, resultCode, data));
                        VehicleOrderBaseFragment.this.onBarCodeScanned(result, null);
                    }
                }
            });
        });
        // Gaining focus refreshes the result list so it reflects the current selection.
        getEditText(R.id.edSearch).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mSearchResultAdapter != null) {
                    mSearchResultAdapter.refresh();
                }
            }
        });

        // Kept in a field so resetInputArea can detach it while it clears the text.
        getEditText(R.id.edSearch).addTextChangedListener(mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                // Blank text hides the results. Otherwise the same factory and dealer rules as for
                // scanning apply, and the adapter gets the factory or the dealer and customer
                // group it filters by.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                    getView(R.id.rlSearchResult).setVisibility(View.GONE);
                } else {
                    if (BuildConfig.IS_DEV_FOR_JMLMF) {
                        if (isJXS()) {
                            if (mNeedSaveData.SelectedFactory == null) {
                                ToastEx.show("请选择一个工厂");
                                return;
                            }
                            mSearchResultAdapter.setIsJXS(true);
                            mSearchResultAdapter.setSelectedFactoryId(mNeedSaveData.SelectedFactory.getKey());
                        }
                    }
                    if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
                        if (mNeedSaveData.SelectedDealer == null) {
                            ToastEx.show("请先选择一个经销商");
                            return;
                        }
                        mSearchResultAdapter.setSelectedDealer(mNeedSaveData.SelectedDealer);
                        mSearchResultAdapter.setProductCustomerGroupdIdFinal(getProductCustomerGroupdIdFinal());
                    }
                    getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
                    // With one stock status only, the adapter gets the current selection keys,
                    // which each end in "01".
                    if (!isCanSellMultiStockStatus) {
                        mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
                    }
                    mSearchResultAdapter.filter(s.toString().trim());
                }
            }
        });
        ListView lvSearchResult = rootView.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(rootView.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setAdapter(mSearchResultAdapter);
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductV1Entity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductV1Entity item) {
                hideSoftKeyboard();
                // With several statuses the dialog edits the whole selection, and its returned
                // list replaces the current one, which can also remove rows. With one status the
                // product is added directly as SKU + "01" unless already present, its stock is
                // requested, and the search is closed.
                if (isCanSellMultiStockStatus) {
                    new SelectStockSatusDialog(getActivity(), item, mSelectedProductSkuAndStatusList, new SelectStockSatusDialog.UseTypeChangeListener() {
                        @Override
                        public void changeSelectedProduct(ArrayList<String> values) {
                            updateSelectedProduct(values);
                        }
                    });
                } else {
                    String valkey = item.getSKU() + "01";
                    if (mSelectedProductSkuAndStatusList.contains(valkey)) {
                        return;
                    }
                    mSelectedProductSkuAndStatusList.add(valkey);
                    addProduct(item, "01");
                    mNeedLoadProductIds.add(item.getProductID());
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getBigProductID())) {
                        mNeedLoadProductIds.add(item.getBigProductID());
                    }
                    if (!CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()) mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
                    mSaleOrderProductListAdapter.setLoadingMainStock(true);
                    mSaleOrderProductListAdapter.refresh();
                    totalOrderAmount();
                    getView(R.id.rlSearchResult).setVisibility(View.GONE);
                    getEditText(R.id.edSearch).setText(null);
                    getEditText(R.id.edSearch).clearFocus();
                }
            }
        });
        // Opens the product selection screen through onAddProductClick.
        View btnAddProduct = rootView.findViewById(R.id.btnAddProduct);
        btnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddProductClick();
            }
        });
    }

    /**
     * Shown only in dealer mode. The dealer cannot be changed while the order has rows, since the
     * rows were priced and filtered for the current dealer.
     */
    private void initView_SelectDear() {
        if (!CM01_LesseeCM.isNeedSelectDealer4Order()) {
            return;
        }
        getView(R.id.layoutSelectDealer).setVisibility(View.VISIBLE);
        TextView txvDealerName = (TextView) getView(R.id.txvDealerName);
        txvDealerName.setText(mNeedSaveData.SelectedDealer == null ? null : mNeedSaveData.SelectedDealer.getValue());
        txvDealerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) return;
                if (mNeedSaveData.OrderDetailList.size() > 0) {
                    MessageUtils.showOkMessageBox(getContext(), "不许更换选择的经销商", "因为产品清单不为空");
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(getContext(), "选择经销商", CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList(), mNeedSaveData.SelectedDealer, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                        return item1.getKey().equals(item2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                        // Choosing a dealer reloads prices for that dealer; clearing the choice to
                        // null keeps the prices already loaded.
                        mNeedSaveData.SelectedDealer = selectedItem;
                        txvDealerName.setText(mNeedSaveData.SelectedDealer == null ? null : mNeedSaveData.SelectedDealer.getValue());
                        if (mNeedSaveData.SelectedDealer != null) {
                            VehicleOrderBaseFragment.this.mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(getContext()).getPricingByGroupIdAndDealerId(getCustomerID(), getProductPriceCustomerGroupdIdFinal(), mNeedSaveData.SelectedDealer.getKey());
                        }
                    }
                });
            }
        });
    }

    /**
     * The order type checkbox is checked when the saved order type is "02", and getOrderType reads
     * it back at save.
     */
    private void initView_ShiFenAndExpectedDeliveryDate(View rootView) {
        (this.ckbShiFen = rootView.findViewById(R.id.ckbShiFen)).setVisibility(CM01_LesseeCM.isNeedShowShiFen() ? View.VISIBLE : View.GONE);
        this.ckbShiFen.setChecked("02".equals(mNeedSaveData.OrderType));
        final TextView tvPlanDateTime = (TextView) rootView.findViewById(R.id.tvPlanDateTime);
        tvPlanDateTime.setVisibility(CM01_LesseeCM.isNeedShowExpectedDeliveryDate() ? View.VISIBLE : View.GONE);
        tvPlanDateTime.setText(getExpectedDeliveryDate4Display());

        tvPlanDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects dates before today by comparing year, then day of year: with today as
                // day 100, day 99 of the same year is refused, but any day of a later year is
                // accepted. The accepted value is stored in the picker's full pattern and shown as
                // yyyy-MM-dd.
                new DateTimePicker2(getContext(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar pickedCalendar, String dateTimeStringDefaultPattern) {
                        Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
                        if (pickedCalendar.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR)
                                || (pickedCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                                && pickedCalendar.get(Calendar.DAY_OF_YEAR) < currentCalendar.get(Calendar.DAY_OF_YEAR))) {
                            ToastEx.makeTextAndShowLong("期望配送日期不能早于今天!");
                            return;
                        }
                        mNeedSaveData.ExpectedDeliveryDate = dateTimeStringDefaultPattern;
                        tvPlanDateTime.setText(getExpectedDeliveryDate4Display());
                    }
                }).setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS").setCalendarStringValue(getExpectedDeliveryDate()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
            }
        });

        // In factory mode for distributors the order type checkbox is hidden and a factory picker
        // is shown instead.
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS()) {
            this.ckbShiFen.setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutMfFactory).setVisibility(View.VISIBLE);
            final TextView txvMfFactory = (TextView) rootView.findViewById(R.id.txvMfFactory);
            txvMfFactory.setText(mNeedSaveData.SelectedFactory == null ? null : mNeedSaveData.SelectedFactory.getValue());
            txvMfFactory.setOnClickListener(new View.OnClickListener() {
                // Lists, with no duplicates, the enabled and not-deleted warehouses that have at
                // least one not-deleted warehouse-product row, as ID and name pairs.
                private List<KeyValueEntity> getFactoryList() {
                    return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("SELECT DISTINCT M.TID,M.WarehouseName FROM RS112_Warehouse_Product AS R INNER JOIN MS10_Warehouse AS M ON M.IsDelete=0 " +
                            "AND M.IsEnabled=1 AND R.IsDelete=0 AND R.WarehouseID=M.TID", new String[0]));
                }

                @Override
                public void onClick(View v) {
                    if (getContext() == null) return;
                    // The factory cannot be changed while the order has rows, since scans and
                    // searches were checked against the current factory.
                    if (mNeedSaveData.OrderDetailList.size() > 0) {
                        MessageUtils.showOkMessageBox(getContext(), "不许更换选择的工厂", "产品清单不为空");
                        return;
                    }
                    MessageUtils.showSingleChoiceListDialog(getContext(), "选择工厂", getFactoryList(), mNeedSaveData.SelectedFactory, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                        @Override
                        public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                            return item1.getKey().equals(item2.getKey());
                        }
                    }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                        @Override
                        public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                            mNeedSaveData.SelectedFactory = selectedItem;
                            txvMfFactory.setText(mNeedSaveData.SelectedFactory == null ? null : mNeedSaveData.SelectedFactory.getValue());
                        }
                    });
                }
            });
        }
    }

    /**
     * Cache for isJXS: -1 not yet checked, 1 true, 0 false.
     */
    private int isJXS = -1;

    /**
     * Looks the customer up only on the first call and reuses the cached answer afterwards.
     */
    private boolean isJXS() {
        if (isJXS == -1) {
            isJXS = CustomerEntity.CustomerDao.isJXS(getCustomerID()) ? 1 : 0;
        }
        return isJXS == 1;
    }

    /**
     * Launches the product selection screen for the current mode (factory, dealer or plain),
     * passing the current selection keys and the multi-status flag.
     */
    private void onAddProductClick() {
        final AvoidOnActivityResultListener onActivityResultCacher = new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                    // With several statuses the returned list is taken as the full new selection.
                    // With one status, only returned keys not yet selected are added to a copy of
                    // the current list, so nothing is removed, and a null or empty result changes
                    // nothing.
                    if (isCanSellMultiStockStatus) {
                        updateSelectedProduct(result);
                    } else {
                        if (result != null && !result.isEmpty()) {
                            ArrayList<String> tmpList = new ArrayList<>(mSelectedProductSkuAndStatusList);
                            for (String item : result) {
                                if (!mSelectedProductSkuAndStatusList.contains(item)) {
                                    tmpList.add(item);
                                }
                            }
                            updateSelectedProduct(tmpList);
                        }
                    }
                }
            }
        };
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS()) {
            if (mNeedSaveData.SelectedFactory == null) {
                ToastEx.show("请选择一个工厂");
                return;
            }
            SelectProductActivity.startWithFactoryId(this,
                    mNeedSaveData.SelectedFactory.getKey()
                    , getCustomerID()
                    , mSelectedProductSkuAndStatusList
                    , isCanSellMultiStockStatus
                    , getProductCustomerGroupIdDownloaded()
                    , onActivityResultCacher);
        } else if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
            if (mNeedSaveData.SelectedDealer == null) {
                ToastEx.show("请先选择一个经销商");
                return;
            }
            SelectProductActivity.startWithDealerId(this,
                    mNeedSaveData.SelectedDealer.getKey(),
                    getCustomerID()
                    , mSelectedProductSkuAndStatusList
                    , isCanSellMultiStockStatus
                    , getProductCustomerGroupIdDownloaded(),
                    getProductPriceCustomerGroupdIdFinal(), onActivityResultCacher);
        } else {
            SelectProductActivity.start(this,
                    getCustomerID()
                    , mSelectedProductSkuAndStatusList
                    , isCanSellMultiStockStatus
                    , getProductCustomerGroupIdDownloaded()
                    , onActivityResultCacher);
        }
    }

    /**
     * Creates a row for the product and stock status, with prices looked up by product ID + status
     * and by big product ID + status. Gift products get use type "02" and others "01".
     */
    private void addProduct(ProductV1Entity item, String stock) {
        OrderDetailProductEntity generalItem = OrderDetailProductEntity.newEntity(item, mCustomerProductPricing.get(item.getProductID() + stock), mCustomerProductPricing.get(item.getBigProductID() + stock), stock);
        OrderUseTypeDetailProduct subItem;
        if (item.isGiftProductType()) {
            //赠品
            subItem = OrderUseTypeDetailProduct.newInstance("02", C042.getUseTypeLongName("02"), generalItem);
        } else {
            subItem = OrderUseTypeDetailProduct.newInstance("01", C042.getUseTypeLongName("01"), generalItem);
        }
        // The group price is kept as the suggested price before being replaced by the final price
        // from MS182_ProductLastSalesPriceEntity, so both stay available on the row.
        subItem.setSuggestionPrice(subItem.getProductPrice());
        subItem.setBigSuggestionPrice(subItem.getBigProductPrice());
        subItem.setProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice4Small(getCustomerID(), generalItem));
        subItem.setBigProductPrice(MS182_ProductLastSalesPriceEntity.DAO.getFinalProductPrice4Big(getCustomerID(), generalItem));
        List<OrderUseTypeDetailProduct> subItemList = new ArrayList<>();
        subItemList.add(subItem);
        generalItem.setSubItems(subItemList);
        String useTypeStatusAndPID = subItem.getProductID() + stock + subItem.getUseTypeKey();
        mPidStatusUseTypeAndDetailMap.put(useTypeStatusAndPID, subItem);
        // The new row goes first and is then re-sorted by the current sort type, so its position
        // comes from the sort; the list then scrolls to wherever it landed. This needs
        // lvOrderList, so it only works after initView.
        mNeedSaveData.OrderDetailList.add(0, generalItem);
        switch (this.mSortType) {
            case 0:
                Collections.sort(mNeedSaveData.OrderDetailList, new TimestampComparator());
                mSortType = 0;
                break;
            case 1:
                Collections.sort(mNeedSaveData.OrderDetailList, new NameComparator());
                mSortType = 1;
                break;
        }
        int index = mNeedSaveData.OrderDetailList.indexOf(generalItem);
        lvOrderList.smoothScrollToPosition(index);
    }

    /**
     * Recomputes the total first so the saved TotalAmount is current, then stores the scanned
     * SKUs, the order type and the remark, and hands the state to the manager for this work step.
     */
    @Override
    public void onSave() {
        totalOrderAmount();
        mNeedSaveData.ScannedSkuHolder = mScannedSkuHolder;
        mNeedSaveData.OrderType = getOrderType();
        mNeedSaveData.Remark = getOrderRemark();
        ((VehicleOrderBaseManager) getStateManager()).setNeedSaveData(getWorkStepId(), mNeedSaveData);
    }

    /**
     * Shows the sort popup under the title bar, with an up arrow on the button while open and a
     * down arrow once dismissed or a choice is made.
     */
    private void onSortClick() {
        hideSoftKeyboard();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);
        TreePopupWindow2<TreeNodeEntity> popupWindow = new TreePopupWindow2(getActivity(), mSortTypeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);
            }
        });
        popupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
            @Override
            public void onTreeNodeClick(TreeNodeEntity node) {
                // Node key "01" sorts by timestamp and sets mSortType 0; "02" sorts by name and
                // sets 1. Later inserts through addProduct use the same order.
                switch (TextUtils.valueOfNoNull(node.getNodeKey())) {
                    case "01":
                        Collections.sort(mNeedSaveData.OrderDetailList, new TimestampComparator());
                        mSortType = 0;
                        getTextView(R.id.btnSort).setText("添加顺序排序");
                        break;
                    case "02":
                        Collections.sort(mNeedSaveData.OrderDetailList, new NameComparator());
                        mSortType = 1;
                        getTextView(R.id.btnSort).setText("名称排序");
                        break;
                    default:
                        break;
                }
                mSaleOrderProductListAdapter.refresh();
                Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);
            }
        });
        popupWindow.showAsDropDown(getView(R.id.llTitle));
    }

    /**
     * The search watcher is removed while the text is cleared, so clearing does not run the search
     * logic, such as the factory or dealer toasts, and then it is attached again.
     */
    protected final void resetInputArea() {
        hideSoftKeyboard();
        getEditText(R.id.edSearch).removeTextChangedListener(mSearchTextWatcher);
        getEditText(R.id.edSearch).setText(null);
        getEditText(R.id.edSearch).clearFocus();
        getEditText(R.id.edSearch).addTextChangedListener(mSearchTextWatcher);
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
    }

    /**
     * Removes the row and its selection key, then redraws and re-totals. The row's entries in
     * mPidStatusUseTypeAndDetailMap and mNeedLoadProductIds are left in place.
     */
    @Override
    public void deleteProduct(OrderDetailProductEntity item) {
        if (item == null) {
            return;
        }

        mSelectedProductSkuAndStatusList.remove(item.getProductID() + item.getStockSatus());
        mNeedSaveData.OrderDetailList.remove(item);
        mSaleOrderProductListAdapter.refresh();
        totalOrderAmount();
    }

    /**
     * Returns early when the fragment is detached or the total view is missing, since the keyboard
     * listener can call it late.
     */
    @Override
    public void totalOrderAmount() {
        if (!isAdded() || getTextView(R.id.txvTotalAmount) == null) {
            return;
        }
        Map<String, Integer> unitMap = new LinkedHashMap<>();
        double totalAmount = 0;
        // Only use-type rows with a valid price that are not gifts count. Each adds big count ×
        // big price + small count × small price, and counts of zero or less add nothing. Example:
        // 2 boxes at 30 and 5 bottles at 2 give 60 + 10 = 70, with box 2 and bottle 5 in the unit
        // map.
        for (OrderDetailProductEntity detail : mNeedSaveData.OrderDetailList) {
            if (detail.getSubItems() != null && !detail.getSubItems().isEmpty()) {
                for (OrderUseTypeDetailProduct useTypeDetail : detail.getSubItems()) {
                    if (!useTypeDetail.isHadValidPriceAndNotGiftType()) {
                        continue;
                    }
                    double bigUnitAmount;
                    double smallUnitAmount;
                    int bigProductCount = Utils.obj2int(useTypeDetail.getBigProductCount());
                    if (bigProductCount > 0) {
                        Integer unit = unitMap.get(useTypeDetail.getBigProductUnit());
                        if (null == unit) {
                            unit = 0;
                        }
                        unitMap.put(useTypeDetail.getBigProductUnit(), unit + bigProductCount);
                        bigUnitAmount = MathUtils.multiply(bigProductCount, Utils.obj2double(useTypeDetail.getBigProductPrice(), 0d));
                    } else {
                        bigUnitAmount = 0;
                    }
                    int productCount = Utils.obj2int(useTypeDetail.getProductCount());
                    if (productCount > 0) {
                        Integer unit = unitMap.get(useTypeDetail.getProductUnit());
                        if (null == unit) {
                            unit = 0;
                        }
                        unitMap.put(useTypeDetail.getProductUnit(), unit + productCount);
                        smallUnitAmount = MathUtils.multiply(productCount, Utils.obj2double(useTypeDetail.getProductPrice(), 0d));
                    } else {
                        smallUnitAmount = 0;
                    }
                    totalAmount = MathUtils.add(totalAmount, MathUtils.add(bigUnitAmount, smallUnitAmount));
                }
            }
        }
        // Both insertions go at index 0, so the text reads amount, then "元 ", then the per-unit
        // counts in the order the units first appeared.
        SpannableStringBuilder totalCountAndUnit = ProductUnit.getTotalUnitAndCountDisplayText(unitMap);
        mNeedSaveData.TotalAmount = NumberUtils.getPrice(totalAmount);
        totalCountAndUnit.insert(0, Html.fromHtml(String.format("<font color=\"#787878\">%s</font>", "元 ")));
        totalCountAndUnit.insert(0, Html.fromHtml(String.format("<font color=\"#323232\">%s</font>", mNeedSaveData.TotalAmount)));
        getTextView(R.id.txvTotalAmount).setText(totalCountAndUnit);
    }

    /**
     * The first call stores the default date in the saved state, so later reads and saves use the
     * same value.
     */
    public String getExpectedDeliveryDate() {
        if (mNeedSaveData.ExpectedDeliveryDate == null) {
            mNeedSaveData.ExpectedDeliveryDate = VehicleOrderBaseNeedSaveData.getDefaultExpectedDeliveryDate();
        }
        return mNeedSaveData.ExpectedDeliveryDate;
    }

    private CharSequence getExpectedDeliveryDate4Display() {
        return String.format("期望:%s", VSfaInnerClock.getNewPatternFromDBDateTime(getExpectedDeliveryDate(), "yyyy-MM-dd"));
    }

    /**
     * Returns the live row list that both adapters display, not a copy.
     */
    public ArrayList<OrderDetailProductEntity> getOrderDetailProductEntityList() {
        return mNeedSaveData.OrderDetailList;
    }

    /**
     * Used by the selection screens, which also clear the search area and redraw.
     */
    private void updateSelectedProduct(List<String> newValueList) {
        updateSelectedProduct(newValueList, true);
    }

    /**
     * Brings the rows in line with newValueList, where null means empty: rows whose product ID +
     * status is missing are deleted one by one through deleteProduct, and keys not yet selected
     * are added.
     */
    private void updateSelectedProduct(List<String> newValueList, boolean isNeedClearInputArea) {
        if (newValueList == null) {
            newValueList = new ArrayList<>();
        }
        List<OrderDetailProductEntity> deletedList = new ArrayList<>();
        for (OrderDetailProductEntity detail : mNeedSaveData.OrderDetailList) {
            if (!newValueList.contains(detail.getProductID() + detail.getStockSatus())) {
                deletedList.add(detail);
            }
        }
        for (OrderDetailProductEntity deletedDetail : deletedList) {
            deleteProduct(deletedDetail);
        }
        for (String productSkuAndStatus : newValueList) {
            if (!mSelectedProductSkuAndStatusList.contains(productSkuAndStatus)) {
                mSelectedProductSkuAndStatusList.add(productSkuAndStatus);
                // Splits off the last two characters as stock status: "A10001" gives SKU "A100"
                // and status "01". The SKU must be in the product map.
                String sku = productSkuAndStatus.substring(0, productSkuAndStatus.length() - 2);
                String stockStatus = productSkuAndStatus.substring(productSkuAndStatus.length() - 2);
                ProductV1Entity skuPidEntity = mProductSkuAndProductEntityMap.get(sku);
                mNeedLoadProductIds.add(skuPidEntity.getProductID());
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(skuPidEntity.getBigProductID())) {
                    mNeedLoadProductIds.add(skuPidEntity.getBigProductID());
                }
                addProduct(skuPidEntity, stockStatus);
            }
        }
        // Stock is requested for every ID gathered so far, and the list shows its loading state
        // until the callback in initData clears it.
        if (!CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()) mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
        mSaleOrderProductListAdapter.setLoadingMainStock(true);
        // The scan path passes false and does its own redraw and total after raising the count.
        if (isNeedClearInputArea) {
            resetInputArea();
            mSaleOrderProductListAdapter.refresh();
            totalOrderAmount();
        }
    }

    public String getOrderRemark() {
        return getOrderRemarkView().getText().toString().trim();
    }

    /**
     * Inflated once, with the list as parent for layout params only and not attached. The same
     * view is reused as the list footer and read by getOrderRemark.
     */
    public EditText getOrderRemarkView() {
        if (edtOrderMark == null) {
            View orderRemark = LayoutInflater.from(getContext()).inflate(R.layout.remark_view, lvOrderList, false);
            orderRemark.findViewById(R.id.topLine).setVisibility(View.GONE);
            edtOrderMark = orderRemark.findViewById(R.id.etOrderMark);
        }
        return edtOrderMark;
    }

    /**
     * "02" only when the checkbox exists and is checked, otherwise "01"; the checkbox is also read
     * this way in factory mode, where it is hidden.
     */
    public String getOrderType() {
        return ckbShiFen != null && ckbShiFen.isChecked() ? "02" : "01";
    }
}
