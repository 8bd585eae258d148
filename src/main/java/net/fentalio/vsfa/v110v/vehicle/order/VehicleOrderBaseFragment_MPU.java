/*
 * Runs the product-list screen of a vehicle order step. It restores saved state from the state
 * manager and lets the user add products by text search, a picker activity, a camera scan or a
 * hardware scan. It keeps the order rows, their per-use-type details and a running total in step
 * with each other. mNeedSaveData.OrderDetailList is one list shared by this fragment and both list
 * adapters, so rows are added, removed and sorted in place. Selection changes go through
 * updateSelectedProduct, addProduct or deleteProduct, followed by a refresh and totalOrderAmount.
 * initData must run before the views are built, and onSave writes the state back under the work
 * step id.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import net.fentalio.framework.listener.OnNoRepeatClickListener;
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
import net.fentalio.vsfa.WebApi4DeliveryAccount;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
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
import net.fentalio.vsfa.v104v.work.OrderProductListAdapter_MPU;
import net.fentalio.vsfa.v104v.work.WorkBaseScanFragment;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetMainWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog_MPU;
import net.fentalio.vsfa.v123v.special_product.MS321_SpecialProductSellLimitRuleEntity;
import net.fentalio.vsfa.v123v.special_product.TS139_SpecialProductSoldDetailEntity;

/**
 * The list adapter calls back into this fragment through the listener registered in initData. The
 * type parameter lets getStateManager be cast to VehicleOrderBaseManager_MPU when state is loaded
 * and saved.
 */
public class VehicleOrderBaseFragment_MPU<T extends VehicleOrderBaseManager_MPU> extends WorkBaseScanFragment<T> implements OrderProductListAdapter_MPU.InnerOrderListListener
{
    private static final String TAG = "VehicleOrderBaseFragment";
    /**
     * Holds the SKU ids recorded by hardware scans. initData refills it from saved data and onSave
     * stores this same instance back, so scans survive a rebuild of the step.
     */
    protected final ScannedSkuHolder mScannedSkuHolder = new ScannedSkuHolder();
    private RecyclerListView lvOrderList;
    private BaseQuickAdapter<OrderDetailProductEntity_MPU, BaseViewHolder> mAdapter;
    private OrderProductListAdapter_MPU mSaleOrderProductListAdapter;
    private SearchResultAdapter_MPU mSearchResultAdapter;
    private EditText edtOrderMark;
    private CheckBox ckbShiFen;
    private DebounceHelper.TextWatcherEx mSearchTextWatcher;

    private InterfaceGetMainWarehouseStock mMainWarehouseProductInterface;
    /**
     * Maps each SKU to its product entity for this customer and the downloaded customer group. It
     * is loaded once in initData and used for every lookup by SKU, including those that rebuild
     * rows from "sku+status" keys.
     */
    private Map<String, ProductSKUEntity> mProductSkuAndProductEntityMap;
    /**
     * Maps use-type keys to their long names. deleteProduct also walks these keys to build every
     * per-use-type map key that a removed row could own.
     */
    private final Map<String, String> mUseTypeMap = new HashMap<>();
    /**
     * Indexes each per-use-type detail by the row's pid/status/use-type key. The same map instance
     * is passed to OrderProductListAdapter_MPU, so entries added or removed here are visible to
     * the adapter without any copying.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap = new HashMap<>();
    /**
     * Collects the product ids of every unit that has been added so far. Each call that loads
     * main-warehouse stock is passed the whole set. Ids are only ever added to it, never removed.
     */
    private final HashSet<String> mNeedLoadProductIds = new HashSet<>();
    private final List<TreeNodeEntity> mSortTypeList = new ArrayList<>();
    /**
     * Holds the selected "sku + two-character stock status" keys, one for each order row. Each add
     * or delete keeps it in step with OrderDetailList. The search adapter and the picker activity
     * receive this list so they can take the current selection into account.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * Read once when the fragment is constructed. It chooses between the stock-status dialogs and
     * the fixed status "01" on the search, picker and scan paths.
     */
    private final boolean isCanSellMultiStockStatus = CM01_LesseeCM.isCanSellMultiStockStatus();
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity(); //key:上次扫的SKUID, value: 上次选的库存状态

    /**
     * 0 sorts rows with TimestampComparator and 1 sorts them with NameComparator. addProduct
     * re-sorts with the current mode after each insert.
     */
    private int mSortType = 0; //添加顺序排序


    /**
     * This default instance is used only when the manager has no saved data for this step. The
     * adapters capture its OrderDetailList, so after initData it must not be replaced.
     */
    private VehicleOrderBaseNeedSaveData_MPU mNeedSaveData = new VehicleOrderBaseNeedSaveData_MPU();
    /**
     * Cache with three states for isJXS(): -1 means not yet looked up, 1 means true and 0 means
     * false.
     */
    private int isJXS = -1;

    @Override
    public boolean onBack()
    {
        // Returns true only when the search box is empty and the results panel is hidden.
        // Otherwise it clears the text, hides the panel and returns false.
        if(getEditText(R.id.edSearch).getText().toString().equals("") &&
                getView(R.id.rlSearchResult).getVisibility() == View.GONE)
        {
            return true;
        } else
        {
            getEditText(R.id.edSearch).setText("");
            getView(R.id.rlSearchResult).setVisibility(View.GONE);
            return false;
        }
    }

    protected void initData()
    {
        // Must be loaded before the search adapter is built below, because that adapter is seeded
        // with every value in this map.
        mProductSkuAndProductEntityMap = new ProductSKUEntity.Dao(getContext()).getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        // The callback clears the adapter's loading flag and redraws the rows once main-warehouse
        // stock counts arrive. The adapter reads those counts from getProductStockCountMap().
        mMainWarehouseProductInterface = new InterfaceGetMainWarehouseStock(getContext(), new InterfaceGetMainWarehouseStock.LoadCallback()
        {
            @Override
            public void loaded(Map<String, String> productStockCountMap)
            {
                mSaleOrderProductListAdapter.setLoadingMainStock(false);
                mSaleOrderProductListAdapter.refresh();
            }
        });
        for (String key : CM01_LesseeCM.getUseTypeKeyList4Order())
        {
            mUseTypeMap.put(key, C042.getUseTypeLongName(key));
        }
        // "02" is added first and then "01" is inserted at index 0. The popup therefore lists the
        // add-order option ("01") first and the name option second.
        mSortTypeList.clear();
        TreeNodeEntity mSortType02 = new TreeNodeEntity();
        mSortType02.setNodeKey("02");
        mSortType02.setNodeName("名称排序");
        mSortTypeList.add(mSortType02);
        TreeNodeEntity mSortType01 = new TreeNodeEntity();
        mSortType01.setNodeKey("01");
        mSortType01.setNodeName("添加顺序排序");
        mSortTypeList.add(0,mSortType01);
        // Restores the rows of a step that was visited before. The selected keys, the use-type
        // index and the set of unit ids are rebuilt from the saved rows so that they match
        // OrderDetailList again.
        VehicleOrderBaseNeedSaveData_MPU tempNeedSaveData = ((VehicleOrderBaseManager_MPU) (getStateManager())).getNeedSaveData(getWorkStepId());
        if(tempNeedSaveData != null)
        {
            mNeedSaveData = tempNeedSaveData;
            mSelectedProductSkuAndStatusList.clear();
            mScannedSkuHolder.restoreAllFromOther(mNeedSaveData.ScannedSkuHolder);
            String pidStatusUseTypeKey;
            for(OrderDetailProductEntity_MPU orderDetailProduct : mNeedSaveData.OrderDetailList)
            {
                mSelectedProductSkuAndStatusList.add(orderDetailProduct.getSKUAndStatusAsKey());

                List<OrderUseTypeDetailProduct_MPU> useTypeDetailList = orderDetailProduct.getSubItems();
                if(useTypeDetailList != null && useTypeDetailList.size() > 0)
                {
                    for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct : useTypeDetailList)
                    {
                        if (orderUseTypeDetailProduct.getUnits().size() > 0)
                        {
                            for (ProductUnit productUnit : orderUseTypeDetailProduct.getUnits())
                            {
                                mNeedLoadProductIds.add(productUnit.getProductID());
                            }
                        }
                        // Every sub item is indexed, even one with no units. This keeps the key
                        // set in the same shape as the one addProduct builds.
                        pidStatusUseTypeKey = orderDetailProduct.getPidStatusUseTypeAsKey(orderUseTypeDetailProduct.getUseTypeKey());
                        mPidStatusUseTypeAndDetailMap.put(pidStatusUseTypeKey, orderUseTypeDetailProduct);
                    }
                }
            }
            // Stock is fetched only when there is at least one unit id and the lessee setting does
            // not hide main-warehouse information.
            if(!mNeedLoadProductIds.isEmpty() && !CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo())
            {
                mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
            }
        }
        // Both adapters are created after the restore so they wrap the restored list. The search
        // adapter gets its own copy of the product entities.
        mSearchResultAdapter = new SearchResultAdapter_MPU(getActivity(), new ArrayList<>(mProductSkuAndProductEntityMap.values()));
        (mSaleOrderProductListAdapter = new OrderProductListAdapter_MPU(mPidStatusUseTypeAndDetailMap,
                getActivity(), mNeedSaveData.OrderDetailList, mUseTypeMap,
                mMainWarehouseProductInterface.getProductStockCountMap(), getProductPriceCustomerGroupdIdFinal())).setOnInnerOrderListListener(this);
        // The BaseQuickAdapter only hosts the rows and the footer. Each row is drawn by delegating
        // to mSaleOrderProductListAdapter.getView at the holder's adapter position.
        mAdapter = new BaseQuickAdapter<OrderDetailProductEntity_MPU, BaseViewHolder>(
                R.layout.vehicle_order_fragment_list_item_new_mpu, mNeedSaveData.OrderDetailList){
            @Override
            protected void convert(BaseViewHolder helper, OrderDetailProductEntity_MPU item) {
                mSaleOrderProductListAdapter.getView(helper.getAdapterPosition(),helper.convertView,null,item);
            }
        };

    }

    protected View initView(LayoutInflater inflater, ViewGroup container)
    {
        View loRoot = inflater.inflate(R.layout.vehicle_order_fragment, container, false);

        // Relies on onCreateViewEx having called initData first. The search bar and list set up
        // here use adapters that initData creates.
        initView_SearchBar(loRoot);
        getTextView(R.id.btnSort).setText("添加顺序排序");
        getTextView(R.id.btnSort).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSortClick();
            }
        });
        initView_ListView(loRoot);
        initView_SelectDeliveryPersion(loRoot);
        initView_ShiFenAndExpectedDeliveryDate(loRoot);
        initView_SelectDear();

        // Recomputes the total and redraws the rows 200 ms after the soft keyboard hides, so
        // quantities typed into rows are counted. WeakRunnable holds the fragment weakly, and a
        // fragment without a view is skipped.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<VehicleOrderBaseFragment_MPU>(this)
        {
            @Override
            public void run(final VehicleOrderBaseFragment_MPU weakThis)
            {
                if (weakThis.getView() == null) return;
                weakThis.getView().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        weakThis.totalOrderAmount();
                        if (weakThis.mSaleOrderProductListAdapter != null)
                        {
                            weakThis.mSaleOrderProductListAdapter.refresh();
                        }
                    }
                }, 200);
            }
        });


        // totalOrderAmount returns at once if the fragment is not added or the total text view is
        // not found, so this call may do nothing.
        totalOrderAmount();
        return loRoot;
    }

    private void initView_ListView(View loRoot)
    {
        lvOrderList = loRoot.findViewById(R.id.new_lv_order_list);
        lvOrderList.setEmptyView(loRoot.findViewById(R.id.ll_vehicle_empty));
        // Hides the soft keyboard whenever the list's scroll state changes.
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i)
            {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2)
            {

            }
        });
        lvOrderList.setAdapter(mSaleOrderProductListAdapter);
        // Forwards each change reported by the row adapter to mAdapter and manages the remark
        // footer. When mAdapter holds nothing but footers, the footer is removed. When it holds
        // rows and has no footer, one remark footer is added. For example, after the last row is
        // deleted the count equals the footer count of 1, so the footer is dropped.
        mSaleOrderProductListAdapter.registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                if(mAdapter == null)return;
                if(mAdapter.getItemCount() == mAdapter.getFooterLayoutCount()){
                    mAdapter.removeAllFooterView();
                }else{
                    if(mAdapter.getFooterLayoutCount() == 0 ) {
                        mAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated()
            {
                onChanged();
            }
        });
        // mAdapter replaces mSaleOrderProductListAdapter as the list's adapter. The row adapter
        // keeps drawing rows only through the convert callback.
        lvOrderList.setAdapter(mAdapter);

        // The observer only acts on later changes, so a restored non-empty order needs its remark
        // footer added here.
        if(mNeedSaveData.OrderDetailList.size() > 0) {
            mAdapter.addFooterView(ViewUtils.getRootParentView(getOrderRemarkView()));
        }
        getOrderRemarkView().setText(TextUtils.valueOfNoNull(mNeedSaveData.Remark));
    }

    private void initView_SearchBar(View loRoot)
    {
        final ImageView btnScanCode = (ImageView) loRoot.findViewById(R.id.btnScanCode);
        // Launches the camera capture activity after clearing the search area. A successful result
        // is passed to onBarCodeScanned with a null holder, so camera scans are not recorded in
        // mScannedSkuHolder.
        ScanHelper.initScanButton(requireContext(), btnScanCode, this, v -> {
            resetInputArea();
            startActivityForResult(new Intent(getContext(), CaptureActivity.class), new AvoidOnActivityResultListener()
            {
                @Override public void onActivityResult(int resultCode, Intent data)
                {
                    if (resultCode == Activity.RESULT_OK && data != null)
                        onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(0, resultCode, data)), null);
                }
            });
        });
        // Refreshes the search adapter each time the search box gains focus.
        getEditText(R.id.edSearch).setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (mSearchResultAdapter != null)
                    {
                        mSearchResultAdapter.refresh();
                    }
                }
            }
        });
        // The watcher is debounced and is stored in a field so resetInputArea can detach it while
        // clearing the text. Blank text hides the results panel. Otherwise the text is filtered
        // after trimming.
        getEditText(R.id.edSearch).addTextChangedListener(mSearchTextWatcher = new DebounceHelper.TextWatcherEx()
        {
            @Override
            public void afterTextChangedEx(Editable s)
            {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString()))
                {
                    getView(R.id.rlSearchResult).setVisibility(View.GONE);
                } else
                {
                    // For this build flag and a customer for which isJXS() is true, a factory must
                    // be chosen before any search. When none is chosen the method returns with a
                    // toast, and the results panel is left as it was.
                    if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS())
                    {
                        if(mNeedSaveData.SelectedFactory == null) {
                            ToastEx.show("请选择一个工厂");
                            return;
                        }
                        mSearchResultAdapter.setIsJXS(true);
                        mSearchResultAdapter.setSelectedFactoryId(mNeedSaveData.SelectedFactory.getKey());
                    }
                    // When dealer selection is required, the search adapter is given the chosen
                    // dealer and the final product customer group before it filters. Without a
                    // dealer the search stops with a toast.
                    if(CM01_LesseeCM.isNeedSelectDealer4Order()){
                        if(mNeedSaveData.SelectedDealer == null) {
                            ToastEx.show("请先选择一个经销商");
                            return;
                        }
                        mSearchResultAdapter.setSelectedDealer(mNeedSaveData.SelectedDealer);
                        mSearchResultAdapter.setProductCustomerGroupdIdFinal(getProductCustomerGroupdIdFinal());
                    }
                    getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
                    // In single-status mode the adapter receives the live list of selected keys.
                    if (!isCanSellMultiStockStatus)
                    {
                        mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
                    }
                    mSearchResultAdapter.filter(s.toString().trim());
                }
            }
        });

        ListView lvSearchResult = (ListView) loRoot.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(loRoot.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setAdapter(mSearchResultAdapter);
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductSKUEntity>()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ProductSKUEntity itemData)
            {
                hideSoftKeyboard();
                // In multi-status mode the dialog starts from the current selected keys. Its
                // callback passes the full resulting key list to updateSelectedProduct, so keys
                // missing from that list are removed as well as new ones added.
                if(isCanSellMultiStockStatus)
                {
                    if(itemData != null)
                    {
                        new SelectStockSatusDialog_MPU(getActivity(), productSkuAndStatusList -> updateSelectedProduct(productSkuAndStatusList), true)
                                .show(itemData, mSelectedProductSkuAndStatusList);
                    }
                }else
                {
                    // In single-status mode every search pick uses status "01". Picking a product
                    // whose key is already selected does nothing.
                    String productSkuAndStatus = itemData.getSKU() + "01";
                    if (!mSelectedProductSkuAndStatusList.contains(productSkuAndStatus))
                    {
                        mSelectedProductSkuAndStatusList.add(productSkuAndStatus);
                        addProduct(itemData, "01");
                        if(!CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo())
                        {
                            mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
                        }
                        // The loading flag is set even when the stock fetch above is skipped
                        // because main-warehouse information is hidden.
                        mSaleOrderProductListAdapter.setLoadingMainStock(true);
                        mSaleOrderProductListAdapter.refresh();
                        totalOrderAmount();

                        getView(R.id.rlSearchResult).setVisibility(View.GONE);
                        getEditText(R.id.edSearch).setText(null);
                        getEditText(R.id.edSearch).clearFocus();
                        // Runs the special-product rules against the new row, which may open a
                        // dialog.
                        checkIsHadSpecialProductSellLimit();
                    }

                }
            }
        });
        loRoot.findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAddProductClick();
            }
        });
    }

    private void initView_SelectDear()
    {
        // The dealer selector exists only when the lessee setting requires a dealer for orders.
        if(!CM01_LesseeCM.isNeedSelectDealer4Order()) return;

        getView(R.id.layoutSelectDealer).setVisibility(View.VISIBLE);
        TextView txvDealerName = (TextView)getView(R.id.txvDealerName);
        txvDealerName.setText(mNeedSaveData.SelectedDealer == null ? null : mNeedSaveData.SelectedDealer.getValue());

        txvDealerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext() == null)return;
                // The dealer cannot be changed while rows exist, because addProduct builds rows
                // and their use-type details with the selected dealer's key.
                if(mNeedSaveData.OrderDetailList.size()>0){
                    MessageUtils.showOkMessageBox(getContext(), "不许更换选择的经销商", "因为产品清单不为空");
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(getContext(), "选择经销商"
                    , CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList(), mNeedSaveData.SelectedDealer
                    , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                        @Override
                        public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                            // Items are compared only by key, so the current dealer is pre-checked
                            // even when its display value differs.
                            return item1.getKey().equals(item2.getKey());
                        }
                    }
                    , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                mNeedSaveData.SelectedDealer = selectedItem;
                                txvDealerName.setText(selectedItem == null ? null : selectedItem.getValue());
                            }
                });
            }
        });
    }

    private void initView_SelectDeliveryPersion(View loRoot)
    {
        // The delivery-account row appears only under the lessee setting, and it starts with the
        // saved account's value.
        if (!CM01_LesseeCM.isOrderNeedSelectDeliveryPersion()) return;
        KeyValueEntity selectedDeliveryAccount = mNeedSaveData.SelectedDeliveryAccount;
        ((TextView) loRoot.findViewById(R.id.edtPickVehicle)).setText(selectedDeliveryAccount == null ? null : selectedDeliveryAccount.getValue());
        View llPickVehicle = loRoot.findViewById(R.id.llPickVehicle);
        llPickVehicle.setVisibility(View.VISIBLE);
        // OnNoRepeatClickListener guards against repeated taps. The selection is written into
        // mNeedSaveData and also shown in the text field.
        llPickVehicle.setOnClickListener(new OnNoRepeatClickListener.OnClickListener()
        {
            @Override
            public void onClickEx(View v)
            {
                if (getActivity() == null) return;
                WebApi4DeliveryAccount.showSelectDialog(getActivity(), mNeedSaveData.SelectedDeliveryAccount, keyValueEntity -> {
                    mNeedSaveData.SelectedDeliveryAccount = keyValueEntity;
                    ((TextView) loRoot.findViewById(R.id.edtPickVehicle)).setText(keyValueEntity == null ? null : keyValueEntity.getValue());
                });
            }
        });
    }

    private void initView_ShiFenAndExpectedDeliveryDate(View loRoot)
    {
        ckbShiFen = (CheckBox) loRoot.findViewById(R.id.ckbShiFen);
        // The checkbox is visible only under its lessee setting, and it starts checked when the
        // saved order type is "02". getOrderType later turns its state back into "02" or "01".
        ckbShiFen.setVisibility(CM01_LesseeCM.isNeedShowShiFen() ? View.VISIBLE : View.GONE);
        ckbShiFen.setChecked("02".equals(mNeedSaveData.OrderType));
        final TextView tvPlanDateTime = (TextView) loRoot.findViewById(R.id.tvPlanDateTime);
        tvPlanDateTime.setVisibility(CM01_LesseeCM.isNeedShowExpectedDeliveryDate() ? View.VISIBLE : View.GONE);
        tvPlanDateTime.setText(getExpectedDeliveryDate4Display());
        tvPlanDateTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new DateTimePicker2(
                    getContext(), new DateTimePicker2.OnDateTimePickedListener()
                {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String calendarStringValue)
                    {
                        // Only the calendar day is compared, so any time today passes. For
                        // example, with today as day 100 of the year, day 99 is rejected and day
                        // 100 is accepted. Any day in an earlier year is rejected.
                        Calendar today = VSfaInnerClock.getCurrentCalendar();
                        if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                                || (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                                && calendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)))
                        {
                            ToastEx.makeTextAndShowLong("期望配送日期不能早于今天!");
                            return;
                        }
                        // The stored value uses the picker's pattern "yyyy-MM-dd HH:mm:ss SSS".
                        // getExpectedDeliveryDate4Display reformats it to a date only.
                        mNeedSaveData.ExpectedDeliveryDate = calendarStringValue;
                        tvPlanDateTime.setText(getExpectedDeliveryDate4Display());
                    }
                }).
                    setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS").
                    setCalendarStringValue(getExpectedDeliveryDate()).
                    setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
            }
        });

        // In this build and for such a customer, the checkbox is hidden and a factory selector is
        // shown instead. Like the dealer, the factory is locked while the order has rows.
        if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS()){
            ckbShiFen.setVisibility(View.GONE);
            loRoot.findViewById(R.id.layoutMfFactory).setVisibility(View.VISIBLE);
            TextView txvMfFactory = (TextView)loRoot.findViewById(R.id.txvMfFactory);
            txvMfFactory.setText(mNeedSaveData.SelectedFactory == null ? null : mNeedSaveData.SelectedFactory.getValue());
            txvMfFactory.setOnClickListener(new View.OnClickListener()
            {
                private List<KeyValueEntity> getFactoryList(){
                    // Lists each enabled, undeleted warehouse that has at least one undeleted
                    // product row, as key/value pairs of the warehouse id and its name.
                    return DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs("SELECT DISTINCT M.TID,M.WarehouseName FROM RS112_Warehouse_Product AS R INNER JOIN MS10_Warehouse AS M ON M.IsDelete=0 AND M.IsEnabled=1 AND R.IsDelete=0 AND R.WarehouseID=M.TID", new String[0]));
                }

                @Override       public void onClick(View v)
                {
                    if(getContext() == null)return;
                    if(mNeedSaveData.OrderDetailList.size()>0){
                        MessageUtils.showOkMessageBox(getContext(), "不许更换选择的工厂", "产品清单不为空");
                        return;
                    }
                    MessageUtils.showSingleChoiceListDialog(getContext(), "选择工厂"
                            , getFactoryList(), mNeedSaveData.SelectedFactory
                            , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                                @Override
                                public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                    return item1.getKey().equals(item2.getKey());
                                }
                            }
                            , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                                @Override
                                public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                    mNeedSaveData.SelectedFactory = selectedItem;
                                    txvMfFactory.setText(selectedItem == null ? null : selectedItem.getValue());
                                }
                            });
                }
            });
        }
    }

    private void onAddProductClick()
    {
        // In multi-status mode the returned keys replace the selection, so keys missing from the
        // result are deleted. In single-status mode the result is merged into the current
        // selection, with existing keys first and new ones appended. For example, [A01] with
        // result [B01, A01] becomes [A01, B01]. An empty or null result changes nothing in
        // single-status mode.
        AvoidOnActivityResultListener listener = new AvoidOnActivityResultListener()
        {
            @Override public void onActivityResult(int resultCode, Intent data)
            {
                if(resultCode == Activity.RESULT_OK && data != null){
                    ArrayList<String> productSkuAndStatusList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                    if(isCanSellMultiStockStatus)
                    {
                        updateSelectedProduct(productSkuAndStatusList);
                    }
                    else if(productSkuAndStatusList != null && !productSkuAndStatusList.isEmpty())
                    {
                        ArrayList<String> newList = new ArrayList<>(mSelectedProductSkuAndStatusList);
                        for (String productSkuAndStatus : productSkuAndStatusList)
                        {
                            if (!mSelectedProductSkuAndStatusList.contains(productSkuAndStatus))
                            {
                                newList.add(productSkuAndStatus);
                            }
                        }
                        updateSelectedProduct(newList);
                    }
                }
            }
        };
        // The picker opens in one of three modes: by factory, by dealer or plain. Each mode
        // receives the current selected keys, and the first two first require their factory or
        // dealer to be chosen.
        if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS())
        {
            if(mNeedSaveData.SelectedFactory == null)
            {
                ToastEx.show("请选择一个工厂");
                return;
            }
            SelectProductActivity.startWithFactoryId(this, mNeedSaveData.SelectedFactory.getKey()
                    , getCustomerID(), mSelectedProductSkuAndStatusList, isCanSellMultiStockStatus, getProductCustomerGroupIdDownloaded(), listener);
        }
        else if(CM01_LesseeCM.isNeedSelectDealer4Order())
        {
            if(mNeedSaveData.SelectedDealer == null)
            {
                ToastEx.show("请先选择一个经销商");
                return;
            }
            SelectProductActivity.startWithDealerId(this, mNeedSaveData.SelectedDealer.getKey()
                    , getCustomerID(), mSelectedProductSkuAndStatusList, isCanSellMultiStockStatus, getProductCustomerGroupIdDownloaded(), getProductPriceCustomerGroupdIdFinal(), listener);
        }
        else
        {
            SelectProductActivity.start(this, getCustomerID(), mSelectedProductSkuAndStatusList, isCanSellMultiStockStatus, getProductCustomerGroupIdDownloaded(), listener);
        }
    }

    /**
     * The customer lookup runs at most once per fragment instance, and its result is cached in
     * isJXS.
     */
    private boolean isJXS(){
        if(isJXS == -1)
        {
            isJXS = CustomerEntity.CustomerDao.isJXS(getCustomerID())?1:0;
        }
        return isJXS==1;
    }

    private void onSortClick()
    {
        hideSoftKeyboard();
        // The sort button shows an up arrow while the popup is open. Both the dismiss listener and
        // a node click set it back to a down arrow.
        Drawable btnDrawableOFUp = getResources().getDrawable(R.drawable.ic_expand_up);
        btnDrawableOFUp.setBounds(0, 0, btnDrawableOFUp.getMinimumWidth(), btnDrawableOFUp.getMinimumHeight());
        getTextView(R.id.btnSort).setCompoundDrawables(null, null, btnDrawableOFUp, null);

        TreePopupWindow2<TreeNodeEntity> treePopupWindow2 = new TreePopupWindow2(getActivity(), mSortTypeList);
        treePopupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                Drawable btnDrawableOFDown = getResources().getDrawable(R.drawable.ic_expand_down);
                btnDrawableOFDown.setBounds(0, 0, btnDrawableOFDown.getMinimumWidth(), btnDrawableOFDown.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, btnDrawableOFDown, null);
            }
        });
        treePopupWindow2.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>()
        {
            @Override
            public void onTreeNodeClick(TreeNodeEntity itemData)
            {
                // A node key other than "01" or "02" leaves the order and the mode unchanged, but
                // the list is still refreshed.
                switch (TextUtils.valueOfNoNull(itemData.getNodeKey()))
                {
                    case "01":
                        // The sort runs in place on the shared list, so both adapters see the new
                        // order after refresh.
                        Collections.sort(mNeedSaveData.OrderDetailList, new TimestampComparator());
                        mSortType = 0;
                        getTextView(R.id.btnSort).setText("添加顺序排序");
                        break;
                    case "02":
                        Collections.sort(mNeedSaveData.OrderDetailList, new NameComparator());
                        mSortType = 1;
                        getTextView(R.id.btnSort).setText("名称排序");
                        break;
                }

                mSaleOrderProductListAdapter.refresh();

                Drawable btnDrawableOFDown = getResources().getDrawable(R.drawable.ic_expand_down);
                btnDrawableOFDown.setBounds(0, 0, btnDrawableOFDown.getMinimumWidth(), btnDrawableOFDown.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, btnDrawableOFDown, null);
            }

        });
        treePopupWindow2.showAsDropDown(getView(R.id.llTitle));
    }

    /**
     * Scans reported through the base fragment are recorded in mScannedSkuHolder, unlike camera
     * scans, which pass null.
     */
    @Override
    public void onBarCodeScanned(String msg)
    {
        onBarCodeScanned(msg, mScannedSkuHolder);
    }

    /**
     * Clears the search area first. It then rejects the scan when a required factory or dealer is
     * missing. ScanHelper resolves the code to a single product, using
     * onBarCodeScannedAndIsCanOrderIt to accept or reject each SKU and the SKU name for display.
     * The chosen stock-status entry and product are then passed on with the holder.
     */
    public void onBarCodeScanned(String msg, ScannedSkuHolder scannedSkuHolder)
    {
        resetInputArea();
        if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS() && mNeedSaveData.SelectedFactory == null)
        {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "请选择一个工厂");
            return;
        }
        if(CM01_LesseeCM.isNeedSelectDealer4Order() && mNeedSaveData.SelectedDealer == null)
        {
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "请先选择一个经销商");
            return;
        }
        ScanHelper.onBarCodeScannedAndChooseOnlyOne(requireContext(), msg, "没有对应的产品信息!",
                (msg2, msgType) -> onBarCodeScannedAndIsCanOrderIt(msg2), ProductSKUEntity::getSKUName,
                (stockStatusKv, productSKUEntity) -> onBarCodeScannedAndSelectStockStatus(stockStatusKv, productSKUEntity, scannedSkuHolder));
    }

    /**
     * Returns null to reject a SKU after showing, vibrating and speaking a tip. It rejects when
     * the selected factory does not make the product or the selected dealer's customer group does
     * not sell it. Otherwise it returns the entity from the SKU map, which is null for a SKU
     * missing from the map.
     */
    private ProductSKUEntity onBarCodeScannedAndIsCanOrderIt(String sku)
    {
        if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS()
                && mNeedSaveData.SelectedFactory != null && !RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mNeedSaveData.SelectedFactory.getKey(), sku))
        {
            LogEx.w(TAG, "当前工厂不生产该产品!", sku);
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "当前工厂不生产该产品!");
            return null;
        }
        if(CM01_LesseeCM.isNeedSelectDealer4Order() && mNeedSaveData.SelectedDealer != null && !TextUtils.isEmptyOrOnlyWhiteSpace(mNeedSaveData.SelectedDealer.getKey())
                && RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(getProductCustomerGroupdIdFinal(), mNeedSaveData.SelectedDealer.getKey(), sku))
        {
            LogEx.w(TAG, "当前经销商不售卖该产品!", sku);
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "当前经销商不售卖该产品!");
            return null;
        }else
        {
            return mProductSkuAndProductEntityMap.get(sku);
        }
    }

    /**
     * A null entry ends the scan. The entry's value is used as the SKU id and its key is passed on
     * as the unit product id that onBarCodeScanned_CountIt matches. The holder records the SKU id
     * when one is given.
     */
    private void onBarCodeScannedAndSelectStockStatus(KeyValueEntity stockStatusKey, ProductSKUEntity productSKUEntity, ScannedSkuHolder scannedSkuHolder)
    {

        if (stockStatusKey == null) return;
        String skuID = stockStatusKey.getValue();
        String stockStatus = stockStatusKey.getKey();
        if (scannedSkuHolder != null) scannedSkuHolder.add(skuID);
        //region IS CAN SELL MULTI STOCK STATUS
        if (isCanSellMultiStockStatus)
        {
            // mOnBarCodeScannedLastSkuAndDefaultStockStatusMap is filled only after the user picks
            // a status in the dialog. Scanning a different SKU opens the dialog again, offering
            // "01" and "03".
            if (mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(skuID))
            {
                //如果连续扫描同一款产品，则不显示库存选择框，直接增加到最后选择的库存状态中
                onBarCodeScanned_CountIt(skuID, mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue(), stockStatus);
            } else
            {
                MessageUtils.showSelectDialog(requireContext(), "请选择产品的库存状态", Arrays.asList(
                        new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01")),
                        new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03"))
                ), stockStatusKvEntity -> {
                    if (stockStatusKvEntity == null) return;
                    mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(skuID);
                    mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(stockStatusKvEntity.getKey());
                    onBarCodeScanned_CountIt(skuID, stockStatusKvEntity.getKey(), stockStatus);
                });
            }
        }
        //endregion
        else
        {
            // Without multi-status support every scan is counted under status "01".
            onBarCodeScanned_CountIt(skuID, "01", stockStatus);
        }

    }

    /**
     * Adds the row for skuID + stockStatus if it is missing, without resetting the view. It then
     * raises by one the count of the first unit whose product id equals unitSKUID. For example, a
     * count of 4 becomes 5, followed by a refresh and a new total. If no unit matches, no count
     * changes and no refresh or total happens here.
     */
    protected void onBarCodeScanned_CountIt(String skuID, String stockStatus, String unitSKUID)
    {
        String productSkuAndStatus = skuID + stockStatus;
        if (!mSelectedProductSkuAndStatusList.contains(productSkuAndStatus))
        {
            ArrayList<String> newList = new ArrayList<String>(mSelectedProductSkuAndStatusList);
            newList.add(productSkuAndStatus);
            // false skips resetInputArea, the refresh and the total, because the increment below
            // does its own refresh and total.
            updateSelectedProduct(newList, false);
        }
        for (OrderDetailProductEntity_MPU orderDetailProduct : mNeedSaveData.OrderDetailList)
        {
            if (!productSkuAndStatus.equals(orderDetailProduct.getSKUAndStatusAsKey())) continue;
            List<OrderUseTypeDetailProduct_MPU> useTypeDetailList = orderDetailProduct.getSubItems();
            if (useTypeDetailList == null || useTypeDetailList.size() <= 0) continue;
            for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct : useTypeDetailList)
            {
                if (orderUseTypeDetailProduct.getUnits().size() <= 0) continue;
                for (ProductUnit productUnit : orderUseTypeDetailProduct.getUnits())
                {
                    if (unitSKUID.equals(productUnit.getProductID()))
                    {
                        productUnit.setProductCount(productUnit.getProductCountAsInt() + 1);
                        mSaleOrderProductListAdapter.refresh();
                        totalOrderAmount();
                        return;
                    }
                }
            }

        }

    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initData must run before initView, because the list and search bar use the adapters it
        // creates.
        initData();
        return initView(inflater, container);
    }

    @Override
    public void onSave()
    {
        // Recomputes the total first so TotalAmount in the saved data matches the current rows.
        // The remaining fields are then copied in before the data is handed to the manager under
        // this step's id.
        totalOrderAmount();
        mNeedSaveData.ScannedSkuHolder = mScannedSkuHolder;
        mNeedSaveData.OrderType = getOrderType();
        mNeedSaveData.Remark = getOrderRemark();
        ((VehicleOrderBaseManager_MPU) getStateManager()).setNeedSaveData(getWorkStepId(), mNeedSaveData);
    }

    /**
     * Removes the row's selected key and the row, then the per-use-type entries for every known
     * use-type key, including keys the row never used. It then redraws the list and recomputes the
     * total.
     */
    @Override
    public void deleteProduct(OrderDetailProductEntity_MPU itemData)
    {
        if (itemData == null) return;

        mSelectedProductSkuAndStatusList.remove(itemData.getSKUAndStatusAsKey());
        mNeedSaveData.OrderDetailList.remove(itemData);
        for (String pidTempKey : mUseTypeMap.keySet())
        {
            // Building the key from each use-type key covers every per-use-type detail the row
            // could have added to the shared map.
            mPidStatusUseTypeAndDetailMap.remove(itemData.getPidStatusUseTypeAsKey(pidTempKey));
        }

        mSaleOrderProductListAdapter.refresh();
        totalOrderAmount();
    }

    /**
     * The first call stores the default date in the saved data, so this getter also fills in
     * mNeedSaveData.
     */
    public String getExpectedDeliveryDate()
    {
        if (mNeedSaveData.ExpectedDeliveryDate == null)
        {
            mNeedSaveData.ExpectedDeliveryDate = VehicleOrderBaseNeedSaveData_MPU.getDefaultExpectedDeliveryDate();
        }
        return mNeedSaveData.ExpectedDeliveryDate;
    }

    private CharSequence getExpectedDeliveryDate4Display()
    {
        return String.format("期望:%s", VSfaInnerClock.getNewPatternFromDBDateTime(getExpectedDeliveryDate(), "yyyy-MM-dd"));
    }

    public ArrayList<OrderDetailProductEntity_MPU> getOrderDetailProductEntityList()
    {
        return mNeedSaveData.OrderDetailList;
    }

    public String getOrderType()
    {
        // Returns "01" when the checkbox has not been created yet or is unchecked.
        return ckbShiFen != null && ckbShiFen.isChecked() ? "02" : "01";
    }

    public String getOrderRemark()
    {
        return getOrderRemarkView().getText().toString().trim();
    }

    /**
     * The remark editor is inflated only once, with the list as parent for layout params but not
     * attached to it. The footer code adds its root parent view to mAdapter.
     */
    public EditText getOrderRemarkView()
    {
        if (edtOrderMark == null)
        {
            View orderRemarkView= LayoutInflater.from(getContext()).inflate(R.layout.remark_view, lvOrderList, false);
            orderRemarkView.findViewById(R.id.topLine).setVisibility(View.GONE);
            edtOrderMark = (EditText) orderRemarkView.findViewById(R.id.etOrderMark);
        }
        return edtOrderMark;
    }

    private void addProduct(ProductSKUEntity productEntity, String stockStatus)
    {

        //添加产品到订单列表中，并设置默认的使用类型
        OrderDetailProductEntity_MPU orderDetailProduct;
        // With a required and chosen dealer, both the row and its first use-type detail are built
        // with the dealer key. Otherwise the plain constructors are used.
        if(CM01_LesseeCM.isNeedSelectDealer4Order() && mNeedSaveData.SelectedDealer != null)
        {
            orderDetailProduct = OrderDetailProductEntity_MPU.newInstanceByDealerId(productEntity, stockStatus, getCustomerID(), getProductPriceCustomerGroupdIdFinal(), mNeedSaveData.SelectedDealer.getKey());
        }
        else
        {
            orderDetailProduct = OrderDetailProductEntity_MPU.newInstance(productEntity, stockStatus, getCustomerID(), getProductPriceCustomerGroupdIdFinal());
        }
        // A new row gets a single use-type detail: "02" when the product is of gift type,
        // otherwise "01".
        String defaultUseType = orderDetailProduct.isGiftProductType() ? "02" : "01";
        OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct;
        if(CM01_LesseeCM.isNeedSelectDealer4Order() && mNeedSaveData.SelectedDealer != null)
        {
            orderUseTypeDetailProduct = OrderUseTypeDetailProduct_MPU.newInstanceByDealerId(defaultUseType, C042.getUseTypeLongName(defaultUseType), orderDetailProduct, getProductPriceCustomerGroupdIdFinal(), mNeedSaveData.SelectedDealer.getKey());
        }
        else
        {
            orderUseTypeDetailProduct = OrderUseTypeDetailProduct_MPU.newInstance(defaultUseType, orderDetailProduct, getProductPriceCustomerGroupdIdFinal());
        }
        // Records the new units' product ids so the next main-warehouse stock fetch includes them.
        if (orderUseTypeDetailProduct.getUnits().size() > 0)
        {
            for (ProductUnit productUnit : orderUseTypeDetailProduct.getUnits())
            {
                mNeedLoadProductIds.add(productUnit.getProductID());
            }
        }


        List<OrderUseTypeDetailProduct_MPU> subUseTypeList = new ArrayList<>();
        subUseTypeList.add(orderUseTypeDetailProduct);
        orderDetailProduct.setSubItems(subUseTypeList);
        String tempUseTypeKey = orderDetailProduct.getPidStatusUseTypeAsKey(orderUseTypeDetailProduct.getUseTypeKey());
        mPidStatusUseTypeAndDetailMap.put(tempUseTypeKey, orderUseTypeDetailProduct);

        // Inserting at the head and then re-sorting by the current mode keeps the list in the
        // mode's order. indexOf then finds where the row ended up, and the list scrolls to that
        // position.
        mNeedSaveData.OrderDetailList.add(0, orderDetailProduct); //添加产品到订单列表头部

        switch (mSortType)
        {
            case 0:
                Collections.sort(mNeedSaveData.OrderDetailList, new TimestampComparator()); //排序
                mSortType = 0;
                break;
            case 1:
                Collections.sort(mNeedSaveData.OrderDetailList, new NameComparator());
                mSortType = 1;
                break;
        }

        //自动定位到添加的产品项
        lvOrderList.smoothScrollToPosition(mNeedSaveData.OrderDetailList.indexOf(orderDetailProduct));
    }


    /**
     * The watcher is detached before the text is cleared so that clearing it does not start a
     * debounced search. It is attached again afterwards, and the results panel is hidden.
     */
    protected final void resetInputArea()
    {
        hideSoftKeyboard();
        getEditText(R.id.edSearch).removeTextChangedListener(mSearchTextWatcher);
        getEditText(R.id.edSearch).setText(null);
        getEditText(R.id.edSearch).clearFocus();
        getEditText(R.id.edSearch).addTextChangedListener(mSearchTextWatcher);
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
    }

    @Override
    public void totalOrderAmount()
    {
        // Sums count × price for each unit with a positive count under each sub item for which
        // isHadValidPriceAndNotGiftType() is true. It also totals the counts per unit name in
        // first-seen order. For example, 3 units at 2.5 plus 2 units at 10 give 27.5. Counts and
        // prices that cannot be parsed are read as 0.
        if (!isAdded() || getTextView(R.id.txvTotalAmount) == null) return;
        Map<String, Integer> totalCountMapBySingleAndBigUnit = new LinkedHashMap<>();
        double totalAmount = 0d;
        for (OrderDetailProductEntity_MPU entity : mNeedSaveData.OrderDetailList)
        {
            if (entity.getSubItems() == null || entity.getSubItems().isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU useTypeDetailProduct : entity.getSubItems())
            {
                if (!useTypeDetailProduct.isHadValidPriceAndNotGiftType())
                {
                    continue;
                }
                List<ProductUnit> unitList = useTypeDetailProduct.getUnits();
                if (unitList.isEmpty()) continue;
                for (ProductUnit unit : unitList)
                {
                    int count = Utils.obj2int(unit.getProductCount(), 0);
                    if (count <= 0) continue;
                    Integer totalCountForBigOrSingleUnit = totalCountMapBySingleAndBigUnit.get(unit.getProductUnit());
                    if (totalCountForBigOrSingleUnit == null) totalCountForBigOrSingleUnit = 0;
                    totalCountMapBySingleAndBigUnit.put(unit.getProductUnit(), totalCountForBigOrSingleUnit + count);
                    totalAmount = MathUtils.add(totalAmount, MathUtils.multiply(count, Utils.obj2double(unit.getProductPrice(), 0.0d)));
                }
            }
        }

        // Both inserts go at index 0, so the text reads as the amount, then "元 ", then the unit
        // and count text.
        SpannableStringBuilder builder = ProductUnit.getTotalUnitAndCountDisplayText(totalCountMapBySingleAndBigUnit);
        // The formatted amount is stored in the saved data as well as shown, so onSave and other
        // callers read the same value.
        mNeedSaveData.TotalAmount = NumberUtils.getPrice(totalAmount);
        builder.insert(0, Html.fromHtml(String.format("<font color=\"#787878\">%s</font>", "元 ")));
        builder.insert(0, Html.fromHtml(String.format("<font color=\"#323232\">%s</font>", mNeedSaveData.TotalAmount)));

        getTextView(R.id.txvTotalAmount).setText(builder);
    }


    private void updateSelectedProduct(List<String> productSkuAndStatusList)
    {
        updateSelectedProduct(productSkuAndStatusList, true);
    }

    /**
     * Treats the given key list as the complete new selection. Rows whose SKU + status is missing
     * from it are deleted, and keys not yet selected are added as new rows. A null list is treated
     * as empty, so every row is deleted. Rows are collected first and deleted afterwards, so
     * OrderDetailList is not changed while it is being iterated.
     */
    private void updateSelectedProduct(List<String> productSkuAndStatusList, boolean isNeedResetView)
    {
        if (productSkuAndStatusList == null)
        {
            productSkuAndStatusList = new ArrayList<>();
        }
        List<OrderDetailProductEntity_MPU> productsToDelete = new ArrayList<>();
        for (OrderDetailProductEntity_MPU orderProduct : mNeedSaveData.OrderDetailList)
        {
            if (!productSkuAndStatusList.contains(orderProduct.getSKU() + orderProduct.getStockStatus()))
            {
                productsToDelete.add(orderProduct);
            }
        }
        for(OrderDetailProductEntity_MPU item : productsToDelete)
        {
            deleteProduct(item);
        }

        for (String skuAndStatus : productSkuAndStatusList)
        {
            if (!mSelectedProductSkuAndStatusList.contains(skuAndStatus))
            {
                mSelectedProductSkuAndStatusList.add(skuAndStatus);
                // 因为productSkuAndStatus是id+status形式，所以substring做了一下切割
                String sku = skuAndStatus.substring(0, skuAndStatus.length() - 2);
                String status = skuAndStatus.substring(skuAndStatus.length() - 2);
                addProduct(mProductSkuAndProductEntityMap.get(sku), status);
            }
        }
        // Stock is requested for every unit id gathered so far, not only for the new rows.
        if(!CM01_LesseeCM.isOrderNeedHideMainWarehouseInfo()){
            mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
        }
        mSaleOrderProductListAdapter.setLoadingMainStock(true);
        checkIsHadSpecialProductSellLimit();
        // Scan counting passes false and does its own refresh and total after incrementing.
        if(isNeedResetView) {
            resetInputArea();
            mSaleOrderProductListAdapter.refresh();
            totalOrderAmount();
        }
    }


    /**
     * Groups the order's distinct SKUs by the special-sale rule that applies to them for this
     * customer. It then handles rules in the HashMap's iteration order and stops at the first rule
     * that opens a dialog. Each dialog's outcome calls this method again, so rules are handled one
     * at a time. A SKU present under two stock statuses counts once.
     */
    private void checkIsHadSpecialProductSellLimit()
    {
        if(!CM01_LesseeCM.isEnableSpecialProductSellLimit()) return;
        /**key为产品物料编码,value为ruleId*/
        Map<String, String> skuAndRuleIdMap = MS321_SpecialProductSellLimitRuleEntity.DAO.getSkuAndRuleIdMap(getCustomerID());
        if(skuAndRuleIdMap.isEmpty()) return;

        Map<String,List<String>> ruleIdAndMutilSKUMap = new HashMap<>();
        String ruleId;
        List<String> ruleSkus;

        for(OrderDetailProductEntity_MPU entity : mNeedSaveData.OrderDetailList)
        {
            ruleId = skuAndRuleIdMap.get(entity.getSKU());
            if(TextUtils.isEmptyOrOnlyWhiteSpace(ruleId)) continue;

            ruleSkus = ruleIdAndMutilSKUMap.get(ruleId);
            if(ruleSkus == null)
            {
                ruleSkus = new ArrayList<>();
                ruleIdAndMutilSKUMap.put(ruleId, ruleSkus);
            }

            if(!ruleSkus.contains(entity.getSKU())) ruleSkus.add(entity.getSKU());
        }
        if(ruleIdAndMutilSKUMap.isEmpty()) return;

        for(Map.Entry<String, List<String>> entryItem : ruleIdAndMutilSKUMap.entrySet())
        {
            ruleId = entryItem.getKey();
            ruleSkus = entryItem.getValue();

            // A rule with more than one SKU in the order always opens the choice dialog. A rule
            // with a single SKU opens a dialog only when the last sold product for that rule
            // differs from it.
            if(ruleSkus.size() > 1)
            {
                checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct(ruleId, ruleSkus);
                break;
            }
            else if(checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct(ruleId, ruleSkus.get(0)))
            {
                break;
            }
        }
    }

    /**
     * Shows the rule's name and message in a dialog that cannot be cancelled and has only the
     * "去选择" button. That button opens the list in which the user keeps one of the SKUs.
     */
    private void checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct(String ruleId, List<String> mutilSKU)
    {
        final MS321_SpecialProductSellLimitRuleEntity specialProductSellLimitRuleEntity = new MS321_SpecialProductSellLimitRuleEntity.DAO(getContext()).getByRuleId(ruleId);
        final String ruleIdFinal = ruleId;
        final List<String> skuList = mutilSKU;
        new AlertDialog.Builder(getContext())
                .setTitle(specialProductSellLimitRuleEntity.getName())
                .setMessage(checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct_getDisplayMsg(specialProductSellLimitRuleEntity, mutilSKU))
                .setCancelable(false)
                .setPositiveButton("去选择", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct_UserMode(ruleIdFinal, skuList);
                    }
                }).show();
    }

    /**
     * Lists the rule's SKUs and marks the product sold last time. Picking an item removes it from
     * skuList, which is the list passed in. Every row whose SKU is still in skuList is then
     * deleted, whatever its stock status. The list is redrawn, the total recomputed and the rules
     * checked again.
     */
    private void checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct_UserMode(final String ruleId, final List<String> skuList)
    {
        final TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo = new TS139_SpecialProductSoldDetailEntity.DAO(getContext()).getLastSoldDetailInfo(getCustomerID(), ruleId);
        final AlertDialog dialog = MessageUtils.showSingleChoiceListDialog(getContext()
            , null //不显示标题
            , skuList
            , null //默认未选中
            , new MessageUtils.OnItemDisplayListener<String>()
            {
                @Override
                public CharSequence onItemDisplay(String skuItem)
                {
                    ProductSKUEntity productSKUEntity = mProductSkuAndProductEntityMap.get(skuItem);
                    if(lastSoldDetailInfo != null && lastSoldDetailInfo.getProductID().equals(skuItem))
                    {
                        return Html.fromHtml(String.format("<font color=\"#787878\">%s</font><font color=\"#ff5e5e\">(上次)</font>", productSKUEntity.getSKUName()));
                    }
                    else
                    {
                        return Html.fromHtml(String.format("<font color=\"#787878\">%s</font>", productSKUEntity.getSKUName()));
                    }
                }
            }
            , new MessageUtils.OnItemEqualsListener<String>()
            {
                @Override
                public boolean equals(String item1, String item2)
                {
                    return item1.equals(item2);
                }
            }
            , new MessageUtils.OnSingleItemsSelectedListener<String>()
            {
                @Override
                public void OnSingleItemsSelected(String resultObj)
                {
                    skuList.remove(resultObj);
                    ArrayList<OrderDetailProductEntity_MPU> productsToDelete = new ArrayList<>();
                    for (OrderDetailProductEntity_MPU entryItem : mNeedSaveData.OrderDetailList)
                    {
                        if (skuList.contains(entryItem.getSKU()))
                        {
                            productsToDelete.add(entryItem);
                        }
                    }
                    for(OrderDetailProductEntity_MPU item : productsToDelete)
                    {
                        deleteProduct(item);
                    }
                    mSaleOrderProductListAdapter.refresh();
                    totalOrderAmount();
                    checkIsHadSpecialProductSellLimit();
                }
            });
        dialog.setCancelable(false);
        // android.R.id.button1 is the positive button. With it hidden, the choice can only be made
        // by tapping a list item.
        dialog.findViewById(android.R.id.button1).setVisibility(View.GONE);
        // If the dialog is cancelled, it is shown again with the same rule and list, so the rule
        // must be settled by a choice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct_UserMode(ruleId, skuList);
            }
        });
    }

    /**
     * Builds the HTML body: the rule remark in italics when it is present, a bold heading, and
     * then one numbered line per SKU starting at 1. The product sold last time is marked "(上次)".
     * For example, two SKUs give the lines "1." and "2.".
     */
    private CharSequence checkIsHadSpecialProductSellLimit_WhenSelectedMutilProduct_getDisplayMsg(MS321_SpecialProductSellLimitRuleEntity specialProductSellLimitRuleEntity, List<String> mutilSKU)
    {
        StringBuilder  sb= new StringBuilder();
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(specialProductSellLimitRuleEntity.getRemark()))
        {
            sb.append("<i>");
            sb.append(String.format("<font color=\"#787878\">%s</font>", specialProductSellLimitRuleEntity.getRemark()));
            sb.append("</i>");
            sb.append("<br/>");
            sb.append("<br/>");
        }
        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", "要求以下产品只能选择1个:"));
        sb.append("</b>");

        TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo = new TS139_SpecialProductSoldDetailEntity.DAO(getContext()).getLastSoldDetailInfo(getCustomerID(), specialProductSellLimitRuleEntity.getTID());
        ProductSKUEntity productSKUEntity;
        String sku;
        for(int i=0;i<mutilSKU.size();i++)
        {
            sku = mutilSKU.get(i);
            productSKUEntity = mProductSkuAndProductEntityMap.get(sku);
            sb.append("<br/>");
            if(lastSoldDetailInfo != null && lastSoldDetailInfo.getProductID().equals(sku))
            {
                sb.append(String.format("%d.&nbsp;&nbsp;<font color=\"#787878\">%s</font><font color=\"#ff5e5e\">(上次)</font>", i + 1, productSKUEntity.getSKUName()));
            }
            else
            {
                sb.append(String.format("%d.&nbsp;&nbsp;<font color=\"#787878\">%s</font>", i + 1, productSKUEntity.getSKUName()));
            }
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Returns true, and opens the switch dialog, only when a last-sold record exists for the rule
     * with a different product. With no record, or with the same product, it returns false so the
     * caller goes on to the next rule.
     */
    private boolean checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct(final String ruleId, final String sku)
    {
        TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo = new TS139_SpecialProductSoldDetailEntity.DAO(getContext()).getLastSoldDetailInfo(getCustomerID(), ruleId);
        if(lastSoldDetailInfo != null && !lastSoldDetailInfo.getProductID().equals(sku))
        {
            checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserMode(lastSoldDetailInfo, sku);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled. The negative button puts the last sold product back in the
     * order, and the positive button keeps the new one but asks for a reason.
     */
    private void checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserMode(final TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo, final String sku)
    {
        new AlertDialog.Builder(getContext())
                .setTitle("是否切换进店产品")
                .setMessage(checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserMode_getDisplayMsg(lastSoldDetailInfo, sku))
                .setCancelable(false)
                .setNegativeButton("卖上次进店的", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserNeedSellLast(sku, lastSoldDetailInfo);
                    }
                })
                .setPositiveButton("换刚选的进店", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserNeedChange(sku);
                    }
                }).show();

    }

    private CharSequence checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserMode_getDisplayMsg(TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo, String sku)
    {
        StringBuilder  sb= new StringBuilder();
        // The rule is looked up by the rule id stored in the last-sold record. Both product names
        // are then read from the SKU map.
        MS321_SpecialProductSellLimitRuleEntity specialProductSellLimitRuleEntity = new MS321_SpecialProductSellLimitRuleEntity.DAO(getContext()).getByRuleId(lastSoldDetailInfo.getRuleID());

        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", specialProductSellLimitRuleEntity.getName()));
        sb.append("<br/>");
        sb.append("</b>");

        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(specialProductSellLimitRuleEntity.getRemark()))
        {
            sb.append("<i>");
            sb.append(String.format("<font color=\"#787878\">%s</font>", specialProductSellLimitRuleEntity.getRemark()));
            sb.append("</i>");
            sb.append("<br/>");
            sb.append("<br/>");
        }
        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", "要求以下产品只能选择1个:"));
        sb.append("</b>");
        sb.append("<br/>");
        sb.append("<b>");
        sb.append(String.format("<font color=\"#ff5e5e\">%s</font>", "上次已进店产品:"));
        sb.append("</b>");
        sb.append(String.format("<font color=\"#787878\">%s</font>", mProductSkuAndProductEntityMap.get(lastSoldDetailInfo.getProductID()).getSKUName()));
        sb.append("<br/>");
        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", "刚刚选择的产品:"));
        sb.append("</b>");
        sb.append(String.format("<font color=\"#787878\">%s</font>", mProductSkuAndProductEntityMap.get(sku).getSKUName()));
        sb.append("<br/>");
        sb.append("<br/>");
        sb.append(String.format("<font color=\"#787878\">%s</font>", "是否切换“进店产品”为：刚刚选择的产品？"));
        return Html.fromHtml(sb.toString());
    }

    /**
     * Keeps the newly chosen product and requires a non-blank reason. The reason is written as the
     * remark of every use-type sub item on each row with this SKU. The dialog cannot be cancelled
     * and closes only after a valid save.
     */
    private void checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserNeedChange(final String sku)
    {
        final Dialog mCloseDialog = new Dialog(getContext(), R.style.return_sales_stocksatus_dialog_Style);
        // 引入布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.change_reason_dialog, null, false);

        TextView txvTitle = ((TextView) view.findViewById(R.id.txvTitle));
        txvTitle.setText("切换“进店品项”的原因");
        final EditText edtRemark = ((EditText) view.findViewById(R.id.edtRemark));
        edtRemark.setHint("请输入原因");
        view.findViewById(R.id.btnSave).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(edtRemark.getText())){
                    ToastEx.show("必须输入切换的原因");
                    return;
                }
                for(OrderDetailProductEntity_MPU entity : mNeedSaveData.OrderDetailList)
                {
                    if (sku.equals(entity.getSKU()))
                    {
                        List<OrderUseTypeDetailProduct_MPU> subItems = entity.getSubItems();
                        if (subItems != null)
                        {
                            if(subItems.size() > 0) {
                                for (OrderUseTypeDetailProduct_MPU subItem : subItems)
                                {
                                    subItem.setRemark(TextUtils.valueOfNoNull(edtRemark.getText()));
                                }
                            }
                        }
                    }
                }
                mCloseDialog.dismiss();
            }
        }));
        mCloseDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCloseDialog.setCancelable(false);
        mCloseDialog.setCanceledOnTouchOutside(false);
        mCloseDialog.show();
    }

    private void checkIsHadSpecialProductSellLimit_WhenSelectedOnlyOneProduct_UserNeedSellLast(final String sku, final TS139_SpecialProductSoldDetailEntity lastSoldDetailInfo)
    {
        String stockStatus = "01";
        List<OrderDetailProductEntity_MPU> productsToDelete = new ArrayList<>();
        for(OrderDetailProductEntity_MPU entity : mNeedSaveData.OrderDetailList)
        {
            // Every row whose SKU equals sku is removed. The stock status of the last such
            // row is kept for the re-added product, falling back to "01" when none matched.
            if (sku.equals(entity.getSKU()))
            {
                // For example, with last product "P9" and a removed row of status "03", the key to
                // add is "P903".
                stockStatus = entity.getStockStatus();
                productsToDelete.add(entity);
            }
        }
        // 遍历结束后再删除，避免遍历中修改列表
        for(OrderDetailProductEntity_MPU item : productsToDelete)
        {
            deleteProduct(item);
        }
        String productSkuAndStatus = lastSoldDetailInfo.getProductID() + stockStatus;
        // If that key is already selected, no row is added and only the removals take effect.
        if (!mSelectedProductSkuAndStatusList.contains(productSkuAndStatus))
        {
            mSelectedProductSkuAndStatusList.add(productSkuAndStatus);
            // 因为productSkuAndStatus是id+status形式，所以substring做了一下切割
            String lastSKU = productSkuAndStatus.substring(0, productSkuAndStatus.length() - 2);
            String status = productSkuAndStatus.substring(productSkuAndStatus.length()-2);
            addProduct(mProductSkuAndProductEntityMap.get(lastSKU), status);
        }
        // Redraws the list and recomputes the total after the swap. The rules are then checked
        // again, because another rule may still need a dialog.
        mSaleOrderProductListAdapter.refresh();
        totalOrderAmount();
        //这时候不能排除无线递归出现的可能，这是一种正常的表象，继续checkIsHadSpecialProductSellLimit进行操作
        checkIsHadSpecialProductSellLimit();
    }
}
