/*
 * Lets the user build the exchange lines of a vehicle order and shows their running total.
 * Products can be picked from a search list, a barcode scan or a separate selection screen, and
 * each line is keyed by its SKU followed by a two-character stock status. initData loads the saved
 * lines from the shared VehicleOrderManager_MPU state, onCreateViewEx builds the view,
 * onActivityCreated attaches the list adapter, and onSave writes the lines back. When lines are
 * added, their unit product IDs are collected so InterfaceGetMainWarehouseStock can fetch
 * main-warehouse stock, and its callback clears the adapter's loading flag and redraws the list.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetMainWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager_MPU;

/**
 * A fragment that implements several listener interfaces itself, so clicks, search-result taps,
 * focus changes, adapter callbacks and the stock-status dialog result all arrive here and end up
 * in addSellProduct, deleteProduct or updateSelectedProduct.
 */
public class ExchangeOrderFragment_MPU extends WorkBaseScanFragment<VehicleOrderManager_MPU> implements View.OnClickListener, OrderProductListAdapter_MPU.InnerOrderListListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, SelectStockSatusDialog_MPU.OnProductStatusSelectedListener
{
    private static final String TAG = "ExchangeOrderFragment";
    /**
     * Request code passed to QrScanHelper.startForResult; onActivityResult uses it to tell scan
     * results apart from the product-selection result (10000).
     */
    public static final int INTENT_BAR_CODE_NUM = 20000;
    private RecyclerListView lvOrderList;
    private TextView txvTotalAmount;
    private TextView btnSort;
    private OrderProductListAdapter_MPU mSaleOrderProductListAdapter;
    /**
     * SKU-to-product map loaded once in initData for the current customer and group; it backs the
     * search list and the lookups in updateSelectedProduct.
     */
    private Map<String, ProductSKUEntity> mProductSkuAndProductEntityMap;
    private final ArrayList<OrderDetailProductEntity_MPU> mOrderDetailProductEntityList = new ArrayList<>();
    /**
     * Keyed by SKU + stock status + use-type key, e.g. "ABC123" + "01" + "08" gives "ABC1230108";
     * it is shared with the list adapter, which reads the per-use-type detail from it.
     */
    private final Map<String, OrderUseTypeDetailProduct_MPU> mPidStatusUseTypeAndDetailMap = new HashMap<>();
    private InterfaceGetMainWarehouseStock mMainWarehouseProductInterface;
    private EditText edSearch;
    private View rlSearchResult;
    private SearchResultAdapter_MPU mSearchResultAdapter;
    private TreePopupWindow2<TreeNodeEntity> sortTreePopupWindow;
    private LinearLayout llTitle;
    private final Map<String, String> mUseTypeMap = new HashMap<>();
    /**
     * Read once when the fragment is constructed; it decides whether a stock-status dialog is
     * shown and whether the selection screen's result replaces or extends the current selection.
     */
    public final boolean isCanSellMultiStockStatus = CM01_LesseeCM.isCanSellMultiStockStatus();
    private final List<TreeNodeEntity> mSortTypeList = new ArrayList<>();

    /**
     * Must run before initView and onActivityCreated, because both use the SKU map and the
     * warehouse-stock helper created here. It restores the saved lines and rebuilds the
     * selected-key list and the use-type map from them, so the three structures start out
     * consistent.
     */
    public void initData(){
        mProductSkuAndProductEntityMap = new ProductSKUEntity.Dao(getContext()).getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        // The callback uses mSaleOrderProductListAdapter, which only exists after
        // onActivityCreated; the initial execute below therefore relies on the load finishing
        // after that point.
        mMainWarehouseProductInterface = new InterfaceGetMainWarehouseStock(getContext(), new InterfaceGetMainWarehouseStock.LoadCallback() {
            @Override
            public void loaded(Map<String, String> productSkuAndCountMap)
            {
                mSaleOrderProductListAdapter.setLoadingMainStock(false);
                mSaleOrderProductListAdapter.refresh();
            }
        });
        // Only use type "08" is registered, matching the single use-type detail that
        // addSellProduct creates for each new line.
        mUseTypeMap.put("08", C042.getUseTypeLongName("08"));
        mSortTypeList.clear();
        TreeNodeEntity sortName = new TreeNodeEntity<>();
        sortName.setNodeKey("02");
        sortName.setNodeName("名称排序");
        mSortTypeList.add(sortName);
        TreeNodeEntity sortAdded = new TreeNodeEntity<>();
        sortAdded.setNodeKey("01");
        sortAdded.setNodeName("添加顺序排序");
        // Inserted at index 0 after "02" was added, so the popup lists key "01" first and "02"
        // second; "01" maps to mSortType 0 and "02" to 1.
        mSortTypeList.add(0, sortAdded);
        sortTreePopupWindow = new TreePopupWindow2<>(getActivity(), mSortTypeList);
        final List<OrderDetailProductEntity_MPU> orderList = getStateManager(VehicleOrderManager_MPU.class).getExchangeDetailList();
        mOrderDetailProductEntityList.clear();
        // Both lists are cleared before refilling so that a repeated initData does not leave
        // duplicate keys.
        mSelectedProductSkuAndStatusList.clear();
        mOrderDetailProductEntityList.addAll(orderList);
        for(OrderDetailProductEntity_MPU order : mOrderDetailProductEntityList){
            // Selection keys are plain concatenations, so a SKU "ABC123" with status "01" is
            // stored as "ABC12301"; updateSelectedProduct relies on the status being the last two
            // characters.
            mSelectedProductSkuAndStatusList.add(order.getSKU() + order.getStockStatus());
            if(order.getSubItems() == null || order.getSubItems().size() <= 0){
                continue;
            }
            for(OrderUseTypeDetailProduct_MPU useTypeDetail : order.getSubItems()){
                if(useTypeDetail.getUnits().size()>0){
                    for(ProductUnit unit : useTypeDetail.getUnits()){
                        mNeedLoadProductIds.add(unit.getProductID());
                    }
                }
                mPidStatusUseTypeAndDetailMap.put(order.getSKU() + order.getStockStatus()  + useTypeDetail.getUseTypeKey(),useTypeDetail);
            }
        }
        // Skips the stock request when no restored line has units.
        if(!mNeedLoadProductIds.isEmpty()) {
            mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
        }
    }

    /**
     * Wires the scan, add and sort buttons, the search box with its text watcher, the
     * search-result list and the order list. The search adapter copies the SKU map's values, so
     * initData must have run first.
     */
    private View initView(LayoutInflater inflater, ViewGroup container){
        final View view = inflater.inflate(R.layout.vehicle_order_fragment, container, false);
        view.findViewById(R.id.btnScanCode).setOnClickListener(this);
        view.findViewById(R.id.btnAddProduct).setOnClickListener(this);
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        edSearch.setOnFocusChangeListener(this);
        edSearch.addTextChangedListener(mSearchTextWatcher);

        llTitle = (LinearLayout) view.findViewById(R.id.llTitle);

        btnSort = ((TextView)view.findViewById(R.id.btnSort));
        btnSort.setOnClickListener(this);
        btnSort.setText("添加顺序排序");
        rlSearchResult = view.findViewById(R.id.rlSearchResult);
        final ListView search_result_list = (ListView) view.findViewById(R.id.lvSearchResult);
        search_result_list.setEmptyView(view.findViewById(R.id.ll_vehicle_search_empty));
        search_result_list.setOnItemClickListener(this);
        mSearchResultAdapter = new SearchResultAdapter_MPU(getActivity(), new ArrayList<>(mProductSkuAndProductEntityMap.values()));
        search_result_list.setAdapter(mSearchResultAdapter);

        lvOrderList = (RecyclerListView) view.findViewById(R.id.new_lv_order_list);
        lvOrderList.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        txvTotalAmount = ((TextView) view.findViewById(R.id.txvTotalAmount));

        // Any scroll-state change hides the keyboard; the keyboard-hide listener registered in
        // onCreateViewEx then recomputes the total.
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        return view;
    }
    /**
     * Blank or whitespace-only text hides the result panel. Otherwise the panel is shown and the
     * adapter filters on the trimmed text.
     */
    private final TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx()
    {
        @Override
        public void afterTextChangedEx(Editable s)
        {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            }
            else
            {
                rlSearchResult.setVisibility(View.VISIBLE);
                // In single-status mode the adapter is handed the selected keys before filtering;
                // in multi-status mode this step is skipped.
                if(!isCanSellMultiStockStatus) {
                    mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
                }
                mSearchResultAdapter.filter(s.toString().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    };

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The listener holds the fragment through WeakRunnable and checks getView, so it does
        // nothing once the view is gone. The 200 ms delay lets the edited counts settle before the
        // total and list are redrawn.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<ExchangeOrderFragment_MPU>(this) {
            @Override
            public void run(final ExchangeOrderFragment_MPU weakThis) {
                if(weakThis.getView() != null){
                    weakThis.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weakThis.totalOrderAmount();
                            weakThis.mSaleOrderProductListAdapter.refresh();
                        }
                    }, 200);
                }
            }});
        // initData has to come before initView, which reads the SKU map.
        initData();
        return initView(inflater, container);
    }

    /**
     * Adapter callback and internal helper. It drops the line's selection key and the line itself,
     * then redraws the list and recomputes the total; a null entity is ignored.
     */
    @Override
    public void deleteProduct(OrderDetailProductEntity_MPU entity){
        if(entity == null){
            return;
        }
        mSelectedProductSkuAndStatusList.remove(entity.getSKU()+entity.getStockStatus());
        mOrderDetailProductEntityList.remove(entity);
        mSaleOrderProductListAdapter.refresh();
        totalOrderAmount();
    }

    /**
     * Builds one order line with a single use-type "08" detail, registers the detail in the shared
     * map and queues its unit product IDs for the next stock request. It does not add the
     * selection key, call execute or refresh the adapter; every caller does those itself.
     */
    public void addSellProduct(ProductSKUEntity productSKUEntity, String productStatusSelected){
        final OrderDetailProductEntity_MPU orderDetailProductEntity = OrderDetailProductEntity_MPU.newInstance(productSKUEntity,productStatusSelected, getCustomerID(), getProductPriceCustomerGroupdIdFinal());
        OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct = OrderUseTypeDetailProduct_MPU.newInstance("08",orderDetailProductEntity, getProductPriceCustomerGroupdIdFinal());
        if(orderUseTypeDetailProduct.getUnits().size()>0){
            for(ProductUnit unit : orderUseTypeDetailProduct.getUnits()){
                mNeedLoadProductIds.add(unit.getProductID());
            }
        }
        List<OrderUseTypeDetailProduct_MPU> orderUseTypeDetailProductList = new ArrayList<>();
        orderUseTypeDetailProductList.add(orderUseTypeDetailProduct);
        orderDetailProductEntity.setSubItems(orderUseTypeDetailProductList );
        mPidStatusUseTypeAndDetailMap.put(orderUseTypeDetailProduct.getSKU() + productStatusSelected + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
        // The new line is put at the head, then the list is re-sorted with the current sort mode,
        // so its final place depends on the comparator.
        mOrderDetailProductEntityList.add(0, orderDetailProductEntity);
        switch (mSortType){
            case 0:
                Collections.sort(mOrderDetailProductEntityList, new TimestampComparator());
                mSortType = 0;
                break;
            case 1:
                Collections.sort(mOrderDetailProductEntityList, new NameComparator());
                mSortType = 1;
                break;
        }
        // The position is looked up after sorting because the sort can move the new line away from
        // index 0.
        int position = mOrderDetailProductEntityList.indexOf(orderDetailProductEntity);
        lvOrderList.smoothScrollToPosition(position);
    }

    /**
     * 0 means timestamp (add) order and 1 means name order; set by the sort popup and reused by
     * addSellProduct.
     */
    private int mSortType = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives the same list and map instances that this fragment mutates, plus
        // the live stock-count map from the warehouse helper. Calling refresh is therefore enough
        // to show changes.
        mSaleOrderProductListAdapter = new OrderProductListAdapter_MPU(mPidStatusUseTypeAndDetailMap, getActivity(), mOrderDetailProductEntityList, mUseTypeMap, mMainWarehouseProductInterface.getProductStockCountMap(), getProductPriceCustomerGroupdIdFinal());
        mSaleOrderProductListAdapter.setOnInnerOrderListListener(this);
        lvOrderList.setAdapter(mSaleOrderProductListAdapter);
        totalOrderAmount();
    }

    /**
     * Cancelled results and results without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null)
        {
            return;
        }
        switch (requestCode){
            case 10000:
                ArrayList<String> selectedProductSkuList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                // In multi-status mode the returned keys are taken as the full selection, so lines
                // missing from the list are deleted; a null list becomes empty and removes every
                // line.
                if(isCanSellMultiStockStatus) {
                    updateSelectedProduct(selectedProductSkuList);
                }else{
                    if(selectedProductSkuList == null || selectedProductSkuList.isEmpty()){
                        return;
                    }else{
                        // In single-status mode the current keys are kept and the returned ones
                        // are appended without duplicates, so nothing is removed. For example,
                        // current ["A01"] and returned ["A01","B01"] give ["A01","B01"].
                        ArrayList<String> addList = new ArrayList<>(mSelectedProductSkuAndStatusList);
                        for(String sku : selectedProductSkuList){
                            if(!mSelectedProductSkuAndStatusList.contains(sku)){
                                addList.add(sku);
                            }
                        }
                        updateSelectedProduct(addList);
                    }
                }
                break;
            case INTENT_BAR_CODE_NUM:
                // A null scan result becomes a non-null string before it is put into the search
                // box.
                onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data)));
                break;
        }
    }

    /**
     * Recomputes the total first, then stores the line list in the shared state, where initData
     * reads it again later.
     */
    @Override
    public void onSave() {
        totalOrderAmount();
        getStateManager(VehicleOrderManager_MPU.class).setExchangeDetailList(mOrderDetailProductEntityList);
    }

    /**
     * Hides the keyboard before any action. Add opens the selection screen with the current keys,
     * which come back through onActivityResult with code 10000.
     */
    @Override
    public void onClick(View v)
    {
        hideSoftKeyboard();
        switch (v.getId()){
            case R.id.btnScanCode:
                QrScanHelper.startForResult(this, INTENT_BAR_CODE_NUM);
                break;
            case R.id.btnAddProduct:
                SelectProductActivity.start(this, getCustomerID(),mSelectedProductSkuAndStatusList, isCanSellMultiStockStatus,getProductCustomerGroupIdDownloaded());
                break;
            case R.id.btnSort:
                // setCompoundDrawables uses the drawable's bounds as set, so the bounds must be
                // assigned first. The arrow points up while the sort popup is open and is turned
                // down again on dismiss or selection.
                Drawable drawable= getResources().getDrawable(R.drawable.ic_expand_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                btnSort.setCompoundDrawables(null,null,drawable,null);
                sortTreePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable= getResources().getDrawable(R.drawable.ic_expand_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        btnSort.setCompoundDrawables(null,null,drawable,null);
                    }
                });
                sortTreePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
                    @Override
                    public void onTreeNodeClick(TreeNodeEntity node)
                    {
                        // Re-sorts in place, stores the mode for later additions and updates the
                        // button label; unknown keys leave the order unchanged but still refresh
                        // the list.
                        switch (TextUtils.valueOfNoNull(node.getNodeKey())) {
                            case "01":
                                Collections.sort(mOrderDetailProductEntityList, new TimestampComparator());
                                mSortType = 0;
                                btnSort.setText("添加顺序排序");
                                break;
                            case "02":
                                Collections.sort(mOrderDetailProductEntityList, new NameComparator());
                                mSortType = 1;
                                btnSort.setText("名称排序");
                                break;
                        }
                        mSaleOrderProductListAdapter.refresh();
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        btnSort.setCompoundDrawables(null, null, drawable, null);
                    }
                });
                sortTreePopupWindow.showAsDropDown(llTitle);
               break;
        }
    }

    /**
     * Returns true only when the search box is empty and the results are hidden; otherwise it
     * clears the search, hides the results and returns false.
     */
    @Override
    public boolean onBack(){
        if(edSearch.getText().toString().equals("") && rlSearchResult.getVisibility()==View.GONE){
            return true;
        }else{
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * The code is typed into the search box, so the text watcher runs the same filtering as manual
     * input. The cursor is then moved to the end.
     */
    @Override
    public void onBarCodeScanned(String barCode) {
        edSearch.setText(barCode);
        edSearch.setSelection(edSearch.getText().toString().length());
    }

    @Override
    public void onProductStatusSelected(List<String> skuAttrIdList) {
        updateSelectedProduct(skuAttrIdList);
    }

    /**
     * Makes the lines match the given keys: lines whose SKU + status is absent are deleted, and
     * new keys are added as lines. After that, stock is requested for all queued product IDs, the
     * search is cleared and the total recomputed.
     */
    public void updateSelectedProduct(List<String> skuAttrIdList) {
        if(skuAttrIdList == null){
            skuAttrIdList = new ArrayList<>();
        }
        // Deletions are gathered first because deleteProduct removes from
        // mOrderDetailProductEntityList, and removing inside the for-each over it would throw
        // ConcurrentModificationException.
        List<OrderDetailProductEntity_MPU> deletedItemList = new ArrayList<>();
        for(OrderDetailProductEntity_MPU entity : mOrderDetailProductEntityList){
            if(!skuAttrIdList.contains(entity.getSKU() + entity.getStockStatus())){
                deletedItemList.add(entity);
            }
        }
        for(OrderDetailProductEntity_MPU entity : deletedItemList){
            deleteProduct(entity);
        }
        // Keys already selected are skipped, so existing lines and their entered quantities are
        // kept.
        for(String sku : skuAttrIdList){
            if(!mSelectedProductSkuAndStatusList.contains(sku)) {
                mSelectedProductSkuAndStatusList.add(sku);
                // The last two characters are the stock status and the rest is the SKU: "ABC12301"
                // gives skuId "ABC123" and status "01".
                String skuId = sku.substring(0,sku.length() -2);
                String status = sku.substring(sku.length() - 2);
                ProductSKUEntity productSKUEntity = mProductSkuAndProductEntityMap.get(skuId);
                addSellProduct(productSKUEntity, status);
            }
        }
        // The loading flag shown by the adapter is cleared again by the stock callback set up in
        // initData.
        mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
        mSaleOrderProductListAdapter.setLoadingMainStock(true);
        mSaleOrderProductListAdapter.refresh();
        rlSearchResult.setVisibility(View.GONE);
        edSearch.setText(null);
        edSearch.clearFocus();
        totalOrderAmount();
    }

    /**
     * Handles a tap in the search-result list. A null item is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        hideSoftKeyboard();
        ProductSKUEntity productSKUEntity = mSearchResultAdapter.getItem(position);
        if(productSKUEntity == null){
            return;
        }
        // In multi-status mode the dialog lets the user pick statuses, and its answer comes back
        // through onProductStatusSelected.
        if(isCanSellMultiStockStatus){
            new SelectStockSatusDialog_MPU(requireContext(), this, false).show(productSKUEntity,mSelectedProductSkuAndStatusList);
        }else{

            // In single-status mode every line uses status "01". A product that is already
            // selected is ignored, so each SKU appears at most once.
            String skuAndStatus = productSKUEntity.getSKU() + "01";
            if(mSelectedProductSkuAndStatusList.contains(skuAndStatus )){
                return;
            }
            mSelectedProductSkuAndStatusList.add(skuAndStatus);
            addSellProduct(productSKUEntity, "01");
            mMainWarehouseProductInterface.execute(mNeedLoadProductIds);
            mSaleOrderProductListAdapter.setLoadingMainStock(true);
            mSaleOrderProductListAdapter.refresh();
            edSearch.setText(null);
            edSearch.clearFocus();
            totalOrderAmount();
            rlSearchResult.setVisibility(View.GONE);
            edSearch.setText(null);
            edSearch.clearFocus();
        }
    }




    /**
     * Gaining focus refreshes the search results; the null check covers focus arriving before
     * initView has created the adapter.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(hasFocus){
            if(mSearchResultAdapter != null) {
                mSearchResultAdapter.refresh();
            }
        }
    }

    /**
     * Sums count times unit price over every unit of each sub-item that passes
     * isHadValidPriceAndNotGiftType. Units with a zero, negative or non-numeric count are skipped.
     */
    @Override
    public void totalOrderAmount() {
        // Returns early when the fragment is detached or its view is not built yet, because both
        // cases leave no label to update.
        if (!isAdded())
        {
            return;
        }
        if (txvTotalAmount == null)
        {
            return;
        }
        double amount = 0;
        for (OrderDetailProductEntity_MPU orderDetailProductEntity : mOrderDetailProductEntityList)
        {

            if (orderDetailProductEntity.getSubItems() == null || orderDetailProductEntity.getSubItems().isEmpty()) {
                continue;
            }
            for (OrderUseTypeDetailProduct_MPU product : orderDetailProductEntity.getSubItems()) {
                if(!product.isHadValidPriceAndNotGiftType())
                {
                    continue;
                }
                List<ProductUnit> units = product.getUnits();
                if (units.isEmpty()) {
                    continue;
                }
                for (ProductUnit productUnit : units) {
                    // Utils.obj2int falls back to 0, so a count that cannot be parsed is skipped
                    // like an empty one.
                    int count = Utils.obj2int(productUnit.getProductCount(), 0);
                    if(count<=0)
                    {
                        continue;
                    }
                    // MathUtils is used for the arithmetic; for example, counts 3 at 2.5 and 2 at
                    // 4 give 7.5 + 8 = 15.5.
                    amount = MathUtils.add(amount, MathUtils.multiply(count, Utils.obj2double(productUnit.getProductPrice(), 0)));
                }
            }
        }
        // The formatted total is kept in strTotalAmount as well as shown in the label.
        strTotalAmount = NumberUtils.getPrice(amount);
        txvTotalAmount.setText(strTotalAmount);
    }
    /**
     * Holds one SKU + status key per line; it is kept in step with mOrderDetailProductEntityList
     * by the add and delete paths and is handed to the search adapter, the selection screen and
     * the status dialog.
     */
    private final ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    private String strTotalAmount = "";

    /**
     * A set, so a product ID shared by several lines is requested only once. IDs are added but
     * never removed here, so each stock request covers every product queued so far.
     */
    private final HashSet<String> mNeedLoadProductIds = new HashSet<>();
}
