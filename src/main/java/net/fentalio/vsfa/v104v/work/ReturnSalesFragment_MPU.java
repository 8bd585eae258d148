/*
 * Builds and edits a list of product rows, each identified by a SKU plus a two-character stock
 * status, and holds one sub-item per use type (keys "01" and "02"). Rows come from search results,
 * a product picker screen, or barcode scans, and leave through the row adapter's delete callback
 * or a narrowed selection. Three structures must stay in step: OrderDetailList holds the displayed
 * rows, mSelectedProductSkuAndStatusList holds their keys, and mPidStatusUseTypeAndDetailMap holds
 * their sub-items. After every change the total is recomputed from unit counts and prices. onSave
 * writes the rows and total to the state manager, and leaving the page flags the sell manager.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog_MPU;

/**
 * 退货销售界面
 */
public class ReturnSalesFragment_MPU extends WorkBaseScanFragment<ReturnSalesManager_MPU> implements InnerOrderListAdapter_MPU.InnerOrderListListener {
    private static final String TAG = "ReturnSalesFragment";
    /**
     * Maps each SKU to its product entity for the current customer, loaded once in initData.
     * Barcode lookup and updateSelectedProduct both use it to resolve a SKU.
     */
    private Map<String, ProductSKUEntity> mProductSkuAndProductEntityMap;
    private SearchResultAdapter_MPU mSearchResultAdapter;
    private InnerOrderListAdapter_MPU mAdapter;
    /**
     * Use-type key to label. deleteProduct clears sub-items only for the keys still present here,
     * and the row adapter receives this same map.
     */
    private final Map<String, String> mUseTypeMap = new HashMap<>();
    private List<KeyValueEntity> mUseTypeList;
    /**
     * Sub-items keyed by detail.getPidStatusUseTypeAsKey(useTypeKey). The map is shared with
     * mAdapter, so entries must be added and removed together with their rows in OrderDetailList.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap = new HashMap<>();
    private final List<TreeNodeEntity> mSortTypeList = new ArrayList<>();
    private RecyclerListView lvReturnSalesList;
    /**
     * Backing list of mAdapter. New rows go in at index 0 and the list is then re-sorted according
     * to mSortType.
     */
    private final List<OrderDetailProductEntity_MPU> OrderDetailList = new ArrayList<>();
    /**
     * Each entry is the SKU followed by a two-character stock status, for example "SKU123" + "02"
     * gives "SKU12302". updateSelectedProduct splits an entry back apart by taking its last two
     * characters.
     */
    private final ArrayList<String>/*SKU+子库存状态*/ mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * Remembers the last scanned SKU as the key and the stock status chosen for it as the value.
     * Repeat scans of the same SKU therefore skip the status prompt.
     */
    private final KeyValueEntity mOnBarCodeScannedLastSkuAndDefaultStockStatusMap = new KeyValueEntity();
    /**
     * 0 means timestamp (adding) order and 1 means name order. The default of 0 matches the button
     * text set in initView.
     */
    private int mSortType;
    /**
     * Use type given to every new row and used to choose which sub-item a scan increments. Code
     * paths treat null as "not chosen yet" and prompt the user before adding or counting.
     */
    private KeyValueEntity mDefaultUseType;

    /**
     * Requires mDefaultUseType to be non-null. Callers must add the row's key to
     * mSelectedProductSkuAndStatusList themselves, because this method only fills OrderDetailList
     * and the sub-item map.
     */
    private void addProduct(ProductSKUEntity productSkuEntity, String stockStatus) {
        OrderDetailProductEntity_MPU detailProductEntity = OrderDetailProductEntity_MPU.newInstance(productSkuEntity, stockStatus,getCustomerID(),getProductPriceCustomerGroupdIdFinal());

        OrderUseTypeDetailProduct_MPU useTypeDetail = OrderUseTypeDetailProduct_MPU.newInstance(mDefaultUseType.getKey(), mDefaultUseType.getValue(), detailProductEntity, getProductPriceCustomerGroupdIdFinal());
        List<OrderUseTypeDetailProduct_MPU> useTypeDetailProducts = new ArrayList<>();
        useTypeDetailProducts.add(useTypeDetail);
        detailProductEntity.setSubItems(useTypeDetailProducts);

        // Registers the only sub-item so the adapter can find it by product, status and use type.
        mPidStatusUseTypeAndDetailMap.put(detailProductEntity.getPidStatusUseTypeAsKey(useTypeDetail.getUseTypeKey()), useTypeDetail);
        OrderDetailList.add(0, detailProductEntity);
        switch (mSortType) {
            case 0:
                Collections.sort(OrderDetailList, new TimestampComparator());
                mSortType = 0;
                break;
            case 1:
                Collections.sort(OrderDetailList, new NameComparator());
                mSortType = 1;
                break;
        }
        // Scrolls to where the new row landed after sorting, not to index 0.
        lvReturnSalesList.smoothScrollToPosition(OrderDetailList.indexOf(detailProductEntity));
    }

    @Override
    public void deleteProduct(OrderDetailProductEntity_MPU detailProductEntity) {
        mSelectedProductSkuAndStatusList.remove(detailProductEntity.getSKUAndStatusAsKey());
        OrderDetailList.remove(detailProductEntity);
        // Sub-item keys are built per use type, so every known use type is tried.
        for (String useType : mUseTypeMap.keySet()) {
            mPidStatusUseTypeAndDetailMap.remove(detailProductEntity.getPidStatusUseTypeAsKey(useType));
        }
        mAdapter.refresh();
        totalOrderAmount();
    }

    /**
     * Must run before initView, because the adapters created here are attached to views there.
     * onCreateViewEx keeps that order.
     */
    protected void initData() {
        // 初始化产品数据源
        mProductSkuAndProductEntityMap = new ProductSKUEntity.Dao(getContext()).getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        mUseTypeMap.put("01", "折现");
        mUseTypeMap.put("02", "折货");
        mUseTypeList = Arrays.asList(new KeyValueEntity("01", "折现"), new KeyValueEntity("02", "折货"));
        // In money-only mode the default is forced to "01" and "02" is dropped from the map, so
        // the adapter only ever sees one use type.
        if(CM01_LesseeCM.isReturnSalesOnlyEnableMoneyMode()) {
            mDefaultUseType = mUseTypeList.get(0);
            mUseTypeMap.remove("02");
        }else{
            mDefaultUseType = CM01_LesseeCM.getReturnSalesDefaultMode(mUseTypeList);//折现或者是折货
        }

        // The name entry is added first, then the order entry is inserted at index 0, so the popup
        // lists "01" above "02".
        mSortTypeList.clear();
        TreeNodeEntity nameSort = new TreeNodeEntity();
        nameSort.setNodeKey("02");
        nameSort.setNodeName("名称排序");
        mSortTypeList.add(nameSort);
        TreeNodeEntity orderSort = new TreeNodeEntity();
        orderSort.setNodeKey("01");
        orderSort.setNodeName("添加顺序排序");
        mSortTypeList.add(0, orderSort);

        // Restoring saved rows rebuilds both the key list and the sub-item map. Without this, the
        // restored rows would be treated as unselected and their sub-items could not be found.
        List<OrderDetailProductEntity_MPU> savedOrderDetails = getStateManager().getDetailList();
        if (savedOrderDetails != null && !savedOrderDetails.isEmpty()) {
            for (OrderDetailProductEntity_MPU detail: savedOrderDetails) {
                mSelectedProductSkuAndStatusList.add(detail.getSKUAndStatusAsKey());
                OrderDetailList.add(detail);
                List<OrderUseTypeDetailProduct_MPU> useTypeDetails = detail.getSubItems();
                if (useTypeDetails != null && useTypeDetails.size() > 0) {
                    for (OrderUseTypeDetailProduct_MPU useTpeDetail : useTypeDetails) {
                        mPidStatusUseTypeAndDetailMap.put(detail.getPidStatusUseTypeAsKey(useTpeDetail.getUseTypeKey()), useTpeDetail);
                    }
                }
            }
        }
        // The search adapter starts with every SKU for the customer, and filtering narrows it
        // later.
        mSearchResultAdapter = new SearchResultAdapter_MPU(getActivity(), new ArrayList<>(mProductSkuAndProductEntityMap.values()));
        mAdapter = new InnerOrderListAdapter_MPU(mPidStatusUseTypeAndDetailMap,getActivity(),OrderDetailList,mUseTypeMap,false,getProductPriceCustomerGroupdIdFinal());
        mAdapter.setOnInnerOrderListListener(this);
        mAdapter.setNeedCheckPrice(false);//设置不检查价格
    }

    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.vehicle_order_fragment, container, false);
        initView_SearchBar(view);
        getTextView(R.id.btnSort).setText("添加顺序排序");
        getTextView(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSortClick();
            }
        });
        initView_ListView(view);
        // Holds the fragment through WeakRunnable. Once the keyboard hides, it waits 200 ms and
        // then recomputes the total and refreshes rows, so values typed into rows show up in the
        // amount. It skips the work when the view is gone.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<ReturnSalesFragment_MPU>(this) {
            @Override
            public void run(ReturnSalesFragment_MPU weakThis) {
                if (weakThis.getView() != null) {
                    weakThis.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weakThis.totalOrderAmount();
                            weakThis.mAdapter.refresh();
                        }
                    }, 200);
                }
            }
        });
        // Shows the total for any restored rows. totalOrderAmount returns early if the fragment is
        // not added or the total view is missing.
        totalOrderAmount();
        return view;
    }

    private void initView_ListView(View view) {
        lvReturnSalesList = (RecyclerListView) view.findViewById(R.id.new_lv_order_list);
        lvReturnSalesList.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        lvReturnSalesList.setAdapter(mAdapter);
        // Any change in scroll state hides the keyboard.
        lvReturnSalesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initView_SearchBar(View view) {
        // The click handler hides the keyboard before opening the camera scan.
        ScanHelper.initScanButton(getContext(),(ImageView) getView(R.id.btnScanCode),this,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                onScanClick();
            }
        });

        getEditText(R.id.edSearch).setOnFocusChangeListener(new View.OnFocusChangeListener() { // 获得焦点时刷新搜索结果
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mSearchResultAdapter != null) {
                    mSearchResultAdapter.refresh();
                }
            }
        });
        // Empty or whitespace-only text hides the results panel. Any other text shows the panel
        // and filters it with the trimmed text.
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                    getView(R.id.rlSearchResult).setVisibility(View.GONE);
                } else {
                    getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
                    mSearchResultAdapter.filter(s.toString().trim());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ListView lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(view.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setAdapter(mSearchResultAdapter);
        lvSearchResult.setOnItemClickListener(new OnItemClickListenerEx<ProductSKUEntity>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id, ProductSKUEntity selectedProductEntity) {
                hideSoftKeyboard();
                // Taps that yield no product entity are ignored.
                if(selectedProductEntity == null) {
                    return;
                }
                // The dialog gets the current key list. Its callback result goes to
                // updateSelectedProduct, which treats it as the whole selection and deletes rows
                // missing from it.
                new SelectStockSatusDialog_MPU(getActivity(),
                        selectedSkuAndStatusList -> updateSelectedProduct(selectedSkuAndStatusList),
                        false).show(selectedProductEntity,mSelectedProductSkuAndStatusList);
            }
        });

        view.findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddProductClick();
            }
        });
    }

    private void onAddProductClick() {
        //新增产品
        SelectProductActivity.start(this, getCustomerID(), mSelectedProductSkuAndStatusList, 4,getProductCustomerGroupIdDownloaded(), new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> selectSKUAndStatusList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                    updateSelectedProduct(selectSKUAndStatusList);
                }
            }
        });
    }

    @Override
    public boolean onBack() {
        if(getEditText(R.id.edSearch).getText().toString().equals("") && getView(R.id.rlSearchResult).getVisibility() == View.GONE){
            return true;
        }else{
            getEditText(R.id.edSearch).setText("");
            getView(R.id.rlSearchResult).setVisibility(View.GONE);
            return  false;
        }
    }

    @Override
    public void onBarCodeScanned(String barCodeString) {
        // Clears and hides the search area first, so a scan does not leave stale search results on
        // screen.
        resetInputArea();
        // The lookup lambda uses the string it receives as a key into the SKU map. ScanHelper is
        // given a name function for choosing between candidates and a continuation that receives
        // the unit-id/SKU pair and the product.
        ScanHelper.onBarCodeScannedAndChooseOnlyOne(getContext(),barCodeString,"没有对应的产品信息",
                (barCode, unitIdAndUnitList) -> mProductSkuAndProductEntityMap.get(barCode),
                ProductSKUEntity::getSKUName,
                this::onBarCodeScannedAndSelectStockStatusAndUseType);
    }

    /**
     * 根据条码对应的包装信息定位产品包装后继续处理
     */
    protected void onBarCodeScannedAndSelectStockStatusAndUseType(KeyValueEntity unitIdAndBarCodeUnit, ProductSKUEntity selectedProductEntity) {
        //定位当前条码对应的逻辑包装
        String sku = unitIdAndBarCodeUnit.getValue();
        // The key is the unit id and the value is the SKU. The unit entity is looked up in that
        // SKU's unit map, and a miss ends the scan with a tip instead of counting.
        String unitId = unitIdAndBarCodeUnit.getKey();
        ProductUnitEntity productUnitEntity = new ProductUnitEntity.Dao().getUnitIdAndUnitMap(sku).get(unitId);
        if(productUnitEntity == null) {
            //没有找到对应的包装
            ScanHelper.showAndVibrateAndSpeakTip(requireContext(), "没有找到该条码包装信息");
        }else{
            onBarCodeScannedAndSelectStockStatusAndUseType(sku, selectedProductEntity,productUnitEntity);
        }
    }

    /**
     * 先确定本次扫描的库存状态和默认退货类型，再累加扫描数量
     */
    protected void onBarCodeScannedAndSelectStockStatusAndUseType(String sku, ProductSKUEntity productSKUEntity, ProductUnitEntity productUnitEntity) {
        // The dialogs need a context, so a detached fragment drops the scan.
        if (getContext() == null) return;
        boolean isSKUSame = mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getKey().equals(sku);
        if (isSKUSame && mDefaultUseType != null) {
            onBarCodeScanned_CountIt(sku, productSKUEntity,productUnitEntity,mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.getValue());//此处已确定库存状态，可以显示提示信息
            return;
        }
        if(!isSKUSame) {
            MessageUtils.showSelectDialog(getContext(), "选择本次扫描该产品的状态", Arrays.asList(
                    new KeyValueEntity("01", StockStatusEnum.getStockStatusDisplayName("01")),
                    new KeyValueEntity("02", StockStatusEnum.getStockStatusDisplayName("02")),
                    new KeyValueEntity("03", StockStatusEnum.getStockStatusDisplayName("03")),
                    new KeyValueEntity("04", StockStatusEnum.getStockStatusDisplayName("04"))
            ), selectedItem -> {
                // Dismissing without a choice abandons this scan and leaves the remembered SKU
                // unchanged.
                if(selectedItem == null) return;
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setKey(sku);
                mOnBarCodeScannedLastSkuAndDefaultStockStatusMap.setValue(selectedItem.getKey());
                onBarCodeScannedAndSelectStockStatusAndUseType(sku, productSKUEntity,productUnitEntity);//递归重新处理
            });
            return;
        }
        if ( mDefaultUseType==null ){
            MessageUtils.showSelectDialog(getContext(), "请选择默认退货类型", (mUseTypeList), selectedItem -> {
                if(selectedItem == null) return;
                mDefaultUseType = selectedItem;
                onBarCodeScannedAndSelectStockStatusAndUseType(sku, productSKUEntity,productUnitEntity);//递归重新处理
            });
        }
    }

    /**
     * Creates the row on the first scan of this SKU and status, then adds one to the matching
     * unit. The toast appears only when a unit was found, but the total and list refresh either
     * way.
     */
    protected void onBarCodeScanned_CountIt(String sku, ProductSKUEntity productSKUEntity, ProductUnitEntity productUnitEntity,String stockStatus) {
        String sku_stockStatus = sku + stockStatus;
        //判断当前列表是否已有
        if (!mSelectedProductSkuAndStatusList.contains(sku_stockStatus)) {
            mSelectedProductSkuAndStatusList.add(sku_stockStatus);
            addProduct(productSKUEntity, stockStatus);
        }
        // 条码包装：数量从现在的状态+1
        int unitCount = onBarCodeScanned_addProductUnitCount(sku_stockStatus, productUnitEntity.getProductID());
        if(unitCount>0) {
            // Example: with name N, unit "box" and a new count of 4, the toast reads the quoted
            // name, then "数量+1box | 共4box".
            ToastEx.showLong(String.format("“%1$s”\n数量+1%2$s | 共%3$d%2$s", productSKUEntity.getSKUName(), productUnitEntity.getUnit(), unitCount));
        }
        totalOrderAmount();
        if(mAdapter!=null) {
            mAdapter.refresh();
        }
    }

    /**
     * Searches for the row with this key, then for its sub-item whose use type equals
     * mDefaultUseType, then for a unit with this productID. It increments only the first match and
     * returns the new count, or -1 when no such row, sub-item or unit exists. Callers reach it
     * only after mDefaultUseType is set.
     */
    private int onBarCodeScanned_addProductUnitCount(String sku_stockStatus, String productID){
        for (OrderDetailProductEntity_MPU orderDetailProductEntity: OrderDetailList) {
            if (orderDetailProductEntity.getSubItems() != null && !orderDetailProductEntity.getSubItems().isEmpty()) {
                if(!orderDetailProductEntity.getSKUAndStatusAsKey().equals(sku_stockStatus)) {
                    continue;
                }
                for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProductEntity : orderDetailProductEntity.getSubItems()) {
                    if (orderUseTypeDetailProductEntity.getUnits().isEmpty()) {
                        continue;
                    }
                    if(!mDefaultUseType.getKey().equals(orderUseTypeDetailProductEntity.getUseTypeKey())){
                        continue;
                    }
                    for (ProductUnit unit : orderUseTypeDetailProductEntity.getUnits()) {
                        if (!unit.getProductID().equals(productID)){
                            continue;
                        }
                        // Example: a stored count of 3 becomes 4, and 4 is returned.
                        int unitCount = unit.getProductCountAsInt()+1;
                        unit.setProductCount(unitCount);
                        return unitCount;
                    }
                    //没有扫到当前包装的商品
                }
            }
        }
        return -1;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return initView(inflater, container);
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        SellManager_MPU sellManager = getStateManager(SellManager_MPU.class);
        //当前退货销售已改变，但是销售初始计算时此数据有效，所以在退货变更后，加入异常原因。标记为退货变更，应该重新计算。
        if((!OrderDetailList.isEmpty()||getStateManager().getDetailList() != null) && !sellManager.getAlsoDataAndDetail().isEmpty()) {
            List<String> errorList = sellManager.getErrorList();
            if(errorList == null) {
                errorList = new ArrayList<>();
                errorList.add("退货信息已修改，请前往销售单界面确认");
            }else if(!errorList.contains("退货信息已修改，请前往销售单界面确认")) {
                errorList.add("退货信息已修改，请前往销售单界面确认");
            }
            sellManager.setErrorList(errorList);
        }
        //页面变更时，就直接去刷新数据
        MakeCollectionsManager makeCollectionsManager = getStateManager(MakeCollectionsManager.class);
        makeCollectionsManager.whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    @Override
    public void onSave() {
        // The total is recomputed and then read back from the formatted text, so the stored amount
        // is the displayed, rounded value.
        totalOrderAmount();
        getStateManager().setTotalAmount(NumberUtils.getPrice(getTextView(R.id.txvTotalAmount).getText().toString()));
        // Sorts the shared list in place, so both the saved list and the displayed rows end up in
        // name order.
        Collections.sort(OrderDetailList, new NameComparator());
        getStateManager().setDetailList(OrderDetailList);
    }

    /**
     * 扫码点击事件
     */
    private void onScanClick() {
        startActivityForResult(new Intent(getContext(), CaptureActivity.class), new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The scan result text goes through valueOfNoNull before it reaches
                    // onBarCodeScanned.
                    onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(0, resultCode, data)));//处理扫描结果
                }
            }
        });
    }

    /**
     * Shows an up arrow while the popup is open, and a down arrow on dismiss or selection. Bounds
     * are set because setCompoundDrawables draws only drawables that have bounds.
     */
    private void onSortClick() {
        hideSoftKeyboard();
        Drawable rightUp = getResources().getDrawable(R.drawable.ic_expand_up);
        rightUp.setBounds(0, 0, rightUp.getMinimumWidth(), rightUp.getMinimumHeight());
        getTextView(R.id.btnSort).setCompoundDrawables(null, null, rightUp, null);
        TreePopupWindow2 treePopupWindow = new TreePopupWindow2(getActivity(), mSortTypeList);
        treePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable rightDown = getResources().getDrawable(R.drawable.ic_expand_down);
                rightDown.setBounds(0, 0, rightDown.getMinimumWidth(), rightDown.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, rightDown, null);
            }
        });
        treePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
            @Override
            public void onTreeNodeClick(TreeNodeEntity item) {
                // "01" maps to mSortType 0 with timestamp order, and "02" maps to 1 with name
                // order. Any other key leaves the order unchanged but still refreshes.
                switch (TextUtils.valueOfNoNull(item.getNodeKey())) {
                    case "01":
                        Collections.sort(OrderDetailList, new TimestampComparator());
                        mSortType = 0;
                        getTextView(R.id.btnSort).setText("添加顺序排序");
                        break;
                    case "02":
                        Collections.sort(OrderDetailList, new NameComparator());
                        mSortType = 1;
                        getTextView(R.id.btnSort).setText("名称排序");
                        break;
                }
                mAdapter.refresh();
                Drawable rightDown = getResources().getDrawable(R.drawable.ic_expand_down);
                rightDown.setBounds(0, 0, rightDown.getMinimumWidth(), rightDown.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, rightDown, null);
            }
        });
        treePopupWindow.showAsDropDown(getView(R.id.llTitle));
    }

    private void resetInputArea(){
        hideSoftKeyboard();
        getEditText(R.id.edSearch).setText("");
        getEditText(R.id.edSearch).clearFocus();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
    }
    //计算总价
    @Override
    public void totalOrderAmount() {
        // Sums count × price over every unit of every sub-item that has a valid price and is not a
        // gift type. Counts of zero or less are skipped, and unparsable counts or prices fall back
        // to 0. Example: units of 2 × 3.5 and 1 × 10 give 17.
        if (!isAdded() || getTextView(R.id.txvTotalAmount) == null) return;
        double amountOfOrder = 0d;
        for (OrderDetailProductEntity_MPU orderDetailProductEntity: OrderDetailList) {
            if (orderDetailProductEntity.getSubItems() == null || orderDetailProductEntity.getSubItems().isEmpty()){
                continue;
            }
            for(OrderUseTypeDetailProduct_MPU orderUseTypeDetailProductEntity : orderDetailProductEntity.getSubItems()){
                if(!orderUseTypeDetailProductEntity.isHadValidPriceAndNotGiftType()){
                    continue;
                }
                if (orderUseTypeDetailProductEntity.getUnits().isEmpty()) {
                    continue;
                }

                for (ProductUnit unit : orderUseTypeDetailProductEntity.getUnits()) {
                    int productCount = Utils.obj2int(unit.getProductCount(), 0);
                    if (productCount <= 0) {
                        continue;
                    }
                    double productPrice = Utils.obj2double(unit.getProductPrice(), 0d);
                    amountOfOrder = MathUtils.add(amountOfOrder, MathUtils.multiply(productCount, productPrice));
                }
            }
        }
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(amountOfOrder));
        // The tag mirrors the displayed text, so other code can read the formatted total from the
        // view.
        getTextView(R.id.txvTotalAmount).setTag(getTextView(R.id.txvTotalAmount).getText());
    }

    /**
     * Makes the rows match the given list exactly: rows whose key is missing are deleted, and keys
     * without a row are added with the default use type.
     */
    private void updateSelectedProduct(List<String> selectSKUAndStatusList) {
        // 无选定项时清空页面
        if(selectSKUAndStatusList == null) {
            updateSelectedProduct(new ArrayList<String>());
            return;
        }
        // Adding rows needs a default use type. The user picks one and the call repeats with the
        // same list, while dismissing abandons the update.
        if (mDefaultUseType == null) {
            MessageUtils.showSelectDialog(getContext(), "请选择默认退货类型", mUseTypeList, selectedItem -> {
                if(selectedItem == null) return;
                mDefaultUseType = selectedItem;
                updateSelectedProduct(selectSKUAndStatusList);
            });
            return;
        }
        //移除未选中的产品
        List<OrderDetailProductEntity_MPU> removeAddProducts = new ArrayList<>();
        for (OrderDetailProductEntity_MPU detail: OrderDetailList) {
            // Builds the key the same way as mSelectedProductSkuAndStatusList, as SKU followed by
            // stock status.
            if (!selectSKUAndStatusList.contains(
                    detail.getSKU()
                    + detail.getStockStatus())) {
                removeAddProducts.add(detail);
            }
        }
        for (OrderDetailProductEntity_MPU detail: removeAddProducts) {
            deleteProduct(detail);
        }
        //尚未添加的产品进行添加
        for (String sku_stockStatus: selectSKUAndStatusList) {
            if (mSelectedProductSkuAndStatusList.contains(sku_stockStatus)) {
                continue;
            }
            mSelectedProductSkuAndStatusList.add(sku_stockStatus);
            // Example: "SKU12302" splits into SKU "SKU123" and stock status "02". This relies on
            // the status being exactly two characters.
            String skuid = sku_stockStatus.substring(0,sku_stockStatus.length()-2);
            String stockStatus = sku_stockStatus.substring(sku_stockStatus.length()-2);
            ProductSKUEntity productEntity = mProductSkuAndProductEntityMap.get(skuid);
            addProduct(productEntity,stockStatus);
        }
        // After the update the search is cleared and hidden and the total is recomputed.
        mAdapter.refresh();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);
        getEditText(R.id.edSearch).setText(null);
        getEditText(R.id.edSearch).clearFocus();
        totalOrderAmount();
    }
}
