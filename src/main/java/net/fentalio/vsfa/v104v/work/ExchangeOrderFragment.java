/*
 * Builds and edits the exchange-product list of a vehicle order, where each added product gets one
 * sub-line of use type "08" priced at 0.00. initData loads pricing, the product catalogue and the
 * saved list from VehicleOrderManager; initView wires the search box, scan and add buttons and the
 * sort menu; onActivityCreated binds the list adapter. Products arrive from search clicks, the
 * picker activity or barcode scans, which fill the search box. Each path updates the shared list,
 * selection keys, sub-line map and stock-id set, then refreshes the adapter and total. onSave
 * writes the list back to the manager.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetMainWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.add.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.add.SelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.add.SelectStockSatusDialog;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager;

/**
 * The fragment is its own click, item-click and focus listener, and it is also the callback target
 * for the order list adapter and the stock-status dialog.
 */
public class ExchangeOrderFragment extends WorkBaseScanFragment<VehicleOrderManager> implements View.OnClickListener,
        OrderProductListAdapter.InnerOrderListListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, SelectStockSatusDialog.UseTypeChangeListener {
    private static final String TAG = "ExchangeOrderFragment";
    /**
     * Request code for the QR scanner, matched in onActivityResult; the product picker result uses
     * the literal 10000 instead.
     */
    public static final int INTENT_BAR_CODE_NUM = 20000;
    private EditText edSearch;
    private View rlSearchResult;
    private SearchResultAdapter mSearchResultAdapter;
    private OrderProductListAdapter mSaleOrderProductListAdapter;
    /**
     * Read once when the fragment is constructed; it switches selection between the stock-status
     * dialog or picker replace mode and a fixed status "01" with merge mode.
     */
    public final boolean isCanSellMultiStockStatus = CM01_LesseeCM.isCanSellMultiStockStatus();
    /**
     * The list shown by the order adapter; the adapter gets this same object, so changes here show
     * after refresh().
     */
    private final ArrayList<OrderDetailProductEntity> mOrderDetailProductEntityList = new ArrayList<>();
    private RecyclerListView lvOrderList;
    /**
     * Keyed by product id + stock status + use type key, e.g. "P1" + "01" + "08" gives "P101"
     * followed by "08"; shared with the adapter.
     */
    private Map<String, OrderUseTypeDetailProduct> allProductMap = new HashMap<>();
    private InterfaceGetMainWarehouseStock mMainWarehouseProductInterface;
    private Map<String, String> mUseTypeMap = new HashMap<>();//销售类型
    private TextView txvTotalAmount;// 总金额
    private String strTotalAmount = "";
    private LinearLayout llTitle;//产品标题行
    private TextView btnSort;
    /**
     * Remembered so that addSellProduct re-sorts new lines the same way the user last chose.
     */
    private int sortType = 0;//排序方式 （0:添加顺序排序，1:名称排序）
    private List<TreeNodeEntity> sortKeyValueEntityList = new ArrayList<>();
    private TreePopupWindow2<TreeNodeEntity> sortTreePopupWindow;
    /**
     * Product and big-product ids whose main-warehouse stock is requested; it only grows, so each
     * request covers every id added so far.
     */
    private Set<String> needLoadProductIds = new HashSet<>();
    /**
     * Catalogue by SKU, used to turn picker keys back into products and as the search adapter's
     * source.
     */
    private Map<String, ProductV1Entity>  mProductSkuAndProductEntityMap;
    /**
     * Keyed by product id followed by stock status.
     */
    private Map<String, CustomerGroupProductPriceEntity> mCustomerProductPricing;
    /**
     * Selection keys, each a product code followed by a two-character stock status; passed to the
     * picker, dialog and search adapter to mark what is already chosen.
     */
    private ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();

    public void addSellProduct(ProductV1Entity productV1Entity, String stockStatus) {
        // The unit and big-unit prices are looked up separately, each keyed by its own product id
        // plus the stock status.
        OrderDetailProductEntity orderDetailProductEntity = OrderDetailProductEntity.newEntity(productV1Entity,
                mCustomerProductPricing.get(productV1Entity.getProductID() + stockStatus),
                mCustomerProductPricing.get(productV1Entity.getBigProductID() + stockStatus), stockStatus);

        // Every line starts with a single exchange sub-line of use type "08".
        OrderUseTypeDetailProduct orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance("08",
                    C042.getUseTypeLongName("08"), orderDetailProductEntity);

        // Both unit prices are forced to 0.00, so in totalOrderAmount this sub-line adds 0 while
        // these prices stand.
        orderUseTypeDetailProduct.setProductPrice("0.00");
        orderUseTypeDetailProduct.setBigProductPrice("0.00");
        List<OrderUseTypeDetailProduct> subItemList = new ArrayList<>();
        subItemList.add(orderUseTypeDetailProduct);

        orderDetailProductEntity.setSubItems(subItemList);

        allProductMap.put(orderUseTypeDetailProduct.getProductID() + stockStatus + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
        // Inserted at the head first; the sort below then decides the final position.
        mOrderDetailProductEntityList.add(0, orderDetailProductEntity);
        if(sortType == 0){//0:添加顺序排序
            Collections.sort(mOrderDetailProductEntityList, new TimestampComparator());
            sortType = 0;
        }else if(sortType == 1){//1:名称排序
            Collections.sort(mOrderDetailProductEntityList, new NameComparator());
            sortType = 1;
        }
        // The position is looked up after sorting, so the list scrolls to where the new line
        // actually landed.
        int index = mOrderDetailProductEntityList.indexOf(orderDetailProductEntity);
        lvOrderList.smoothScrollToPosition(index);
    }

    //获得多状态的时候使用
    @Override
    public void changeSelectedProduct(ArrayList<String> selectedProductSkuList) {
        // Passes the key list straight to updateSelectedProduct, which replaces the current
        // selection with it.
        updateSelectedProduct(selectedProductSkuList);
    }

    @Override
    public void deleteProduct(OrderDetailProductEntity orderDetailProductEntity) {
        // A null entity is ignored and changes nothing.
        if (orderDetailProductEntity == null) {
            return;
        }
        // Both the selection key and the line are dropped, so the product can be picked again
        // later.
        mSelectedProductSkuAndStatusList.remove(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus());
        mOrderDetailProductEntityList.remove(orderDetailProductEntity);
        mSaleOrderProductListAdapter.refresh();
        totalOrderAmount();
    }

    private String getTomorroDate() {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        // Day of month plus one; with Calendar's default lenient mode a 32nd rolls into the first
        // of the next month before formatting.
        int nextDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) + 1;
        calendar.set(Calendar.DAY_OF_MONTH, nextDayOfMonth);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
    }

    public void initData() {
        // Must run before any product is added, since addSellProduct reads this map.
        mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(getContext()).getPricingByGropId(getCustomerID(), getProductPriceCustomerGroupdIdFinal());
        mMainWarehouseProductInterface = new InterfaceGetMainWarehouseStock(getContext(), new InterfaceGetMainWarehouseStock.LoadCallback() {
            @Override
            public void loaded(Map<String, String> productStockCountMap) {
                // Called when the stock request finishes; it clears the loading flag that
                // onItemClick and updateSelectedProduct set.
                mSaleOrderProductListAdapter.setLoadingMainStock(false);
                mSaleOrderProductListAdapter.refresh();
            }
        });
        // Only the exchange use type is offered to the adapter.
        mUseTypeMap.put("08", C042.getUseTypeLongName("08"));
        //排序
        sortKeyValueEntityList.clear();
        TreeNodeEntity nameSort = new TreeNodeEntity();
        nameSort.setNodeKey("02");
        nameSort.setNodeName("名称排序");
        sortKeyValueEntityList.add(nameSort);
        TreeNodeEntity timeAddSort = new TreeNodeEntity();
        timeAddSort.setNodeKey("01");
        timeAddSort.setNodeName("添加顺序排序");
        // "01" is inserted in front of "02", so the popup lists add-order sorting first.
        sortKeyValueEntityList.add(0,timeAddSort);
        sortTreePopupWindow = new TreePopupWindow2<>(getActivity(), sortKeyValueEntityList);

        //初始化换货列表
        List<OrderDetailProductEntity> mExchangeDetailList = new ArrayList<>();
        VehicleOrderManager vehicleOrderManager = getStateManager(VehicleOrderManager.class);
        List<OrderDetailProductEntity> exchangeDetailList = vehicleOrderManager.getExchangeDetailList();
        if(exchangeDetailList != null){
            // A missing saved list leaves the empty default, so the fragment starts with no lines.
            mExchangeDetailList = exchangeDetailList;
        }

        mOrderDetailProductEntityList.clear();
        mSelectedProductSkuAndStatusList.clear();
        // The list is filled from the saved one rather than reassigned, because the adapter will
        // hold this same list object.
        mOrderDetailProductEntityList.addAll(mExchangeDetailList);

        // Rebuilds the selection keys, stock ids and sub-line map from the restored lines so that
        // later adds, deletes and duplicate checks see them.
        for (OrderDetailProductEntity orderDetailProductEntity : mOrderDetailProductEntityList) {
            mSelectedProductSkuAndStatusList.add(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus());
            needLoadProductIds.add(orderDetailProductEntity.getProductID());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(orderDetailProductEntity.getBigProductID())) {
                needLoadProductIds.add(orderDetailProductEntity.getBigProductID());
            }
            List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = orderDetailProductEntity.getSubItems();
            if (orderUseTypeDetailProductList != null && orderUseTypeDetailProductList.size() > 0) {
                for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderUseTypeDetailProductList) {
                    allProductMap.put(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus() + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
                }
            }
        }
        // The stock request is only sent when at least one restored product needs it.
        if (!needLoadProductIds.isEmpty()) {
            mMainWarehouseProductInterface.execute(needLoadProductIds);
        }
        // Loaded last; initView reads this map to build the search adapter, so initData must run
        // first.
        mProductSkuAndProductEntityMap
                = new ProductV1Entity.Dao(getContext()).getAllSkuAndProductEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.vehicle_order_fragment, container, false);

        {
            root.findViewById(R.id.btnScanCode).setOnClickListener(this);
            root.findViewById(R.id.btnAddProduct).setOnClickListener(this);

            edSearch = root.findViewById(R.id.edSearch);
            edSearch.setOnFocusChangeListener(this);
            // Search results are filtered by mSearchTextWatcher as the text changes.
            edSearch.addTextChangedListener(mSearchTextWatcher);

            llTitle = root.findViewById(R.id.llTitle);
            btnSort = (TextView) root.findViewById(R.id.btnSort);
            btnSort.setOnClickListener(this);
            btnSort.setText("添加顺序排序");

            rlSearchResult = root.findViewById(R.id.rlSearchResult);
            ListView lvSearchResult = root.findViewById(R.id.lvSearchResult);
            lvSearchResult.setEmptyView(root.findViewById(R.id.ll_vehicle_search_empty));
            lvSearchResult.setOnItemClickListener(this);
            // The search adapter gets a new list holding every catalogue product; filter() later
            // narrows it.
            mSearchResultAdapter = new SearchResultAdapter(getActivity(), new ArrayList<>(mProductSkuAndProductEntityMap.values()));
            lvSearchResult.setAdapter(mSearchResultAdapter);

            lvOrderList = (RecyclerListView) root.findViewById(R.id.new_lv_order_list);
            lvOrderList.setEmptyView(root.findViewById(R.id.ll_vehicle_empty));
            txvTotalAmount = (TextView) root.findViewById(R.id.txvTotalAmount);

            // Scroll state changes hide the keyboard so it does not cover the list.
            lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {//滚动时隐藏输入法
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    hideSoftKeyboard();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
        return root;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered with a weak reference to the fragment. After the keyboard hides and 200 ms
        // pass, the total and list are refreshed, but only while the fragment still has a view.
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(),
                new WeakRunnable<ExchangeOrderFragment>(this) {
                    @Override
                    public void run(final ExchangeOrderFragment weakThis) {
                        if(weakThis.getView() != null) {
                            weakThis.getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    weakThis.totalOrderAmount();
                                    weakThis.mSaleOrderProductListAdapter.refresh();
                                }
                            }, 200);
                        }
                    }
                });
        // initData has to come first because initView uses the catalogue map it loads.
        initData();
        return initView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because it needs both the stock loader from initData and lvOrderList from
        // initView; it shares the stock count map that the loader fills.
        mSaleOrderProductListAdapter = new OrderProductListAdapter(allProductMap,
                getActivity(), mOrderDetailProductEntityList, mUseTypeMap, mMainWarehouseProductInterface.getProductStockCountMap());
        mSaleOrderProductListAdapter.setOnInnerOrderListListener(this);
        lvOrderList.setAdapter(mSaleOrderProductListAdapter);
        totalOrderAmount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled; cancelled or empty results change
        // nothing.
        if (resultCode == Activity.RESULT_OK){
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case INTENT_BAR_CODE_NUM:{
                    // A null scan result becomes non-null text and goes into the search box like
                    // typed text.
                    String barCodeResult = TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data));
                    onBarCodeScanned(barCodeResult);
                }
                break;
                case 10000: {
                    ArrayList<String> selectedProductList = data.getStringArrayListExtra("INTENT_KEY_SELCTED_PRODUCTS");
                    if(isCanSellMultiStockStatus){
                        // Multi-status mode treats the returned keys as the complete new
                        // selection; a null list is read as empty and removes every line.
                        updateSelectedProduct(selectedProductList);
                    }else{
                        if(selectedProductList != null && !selectedProductList.isEmpty()) {
                            // Single-status mode merges: current keys plus any new ones, so
                            // nothing is removed here, and a null or empty result changes nothing.
                            ArrayList<String> skuAndStockStatusList = new ArrayList<>(mSelectedProductSkuAndStatusList);
                            for (String s : selectedProductList) {
                                if(!mSelectedProductSkuAndStatusList.contains(s)) {
                                    skuAndStockStatusList.add(s);
                                }
                            }
                            updateSelectedProduct(skuAndStockStatusList);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Returns true only when the search box is empty and the results are hidden; otherwise it
        // clears and hides the search and returns false.
        if(edSearch.getText().toString().equals("") && rlSearchResult.getVisibility() == View.GONE){
            return true;
        }else {
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onBarCodeScanned(String barCodeResult) {
        edSearch.setText(barCodeResult);
        // The caret goes to the end of the scanned text.
        edSearch.setSelection(edSearch.getText().toString().length());
    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();

        switch (view.getId()) {
            case R.id.btnScanCode:
                QrScanHelper.startForResult(this, INTENT_BAR_CODE_NUM);
                break;
            case R.id.btnAddProduct:
                SelectProductActivity.start(this, getCustomerID(), mSelectedProductSkuAndStatusList, isCanSellMultiStockStatus, getProductCustomerGroupIdDownloaded());
                break;
            case R.id.btnSort:
                // The arrow points up while the sort popup is open and is switched back down on
                // dismiss or on a pick.
                Drawable drawableUp =getResources().getDrawable(R.drawable.ic_expand_up);
                drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                btnSort.setCompoundDrawables(null,null,drawableUp,null);

                // Both listeners are set again on every click, replacing the previous ones on the
                // shared popup.
                sortTreePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawableDown =getResources().getDrawable(R.drawable.ic_expand_down);
                        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                        btnSort.setCompoundDrawables(null,null,drawableDown,null);
                    }
                });

                sortTreePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
                    @Override
                    public void onTreeNodeClick(TreeNodeEntity item) {
                        // Key "01" sorts by timestamp (sortType 0) and "02" by name (sortType 1);
                        // any other key only refreshes the list without resorting.
                        switch (TextUtils.valueOfNoNull(item.getNodeKey())){
                            case "01":{//添加顺序排序
                                Collections.sort(mOrderDetailProductEntityList, new TimestampComparator());
                                sortType = 0;
                                btnSort.setText("添加顺序排序");
                                break;
                            }
                            case "02":{//名称排序
                                Collections.sort(mOrderDetailProductEntityList, new NameComparator());
                                sortType = 1;
                                btnSort.setText("名称排序");
                                break;
                            }
                        }
                        mSaleOrderProductListAdapter.refresh();

                        Drawable drawableDown =getResources().getDrawable(R.drawable.ic_expand_down);
                        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                        btnSort.setCompoundDrawables(null,null,drawableDown,null);
                    }
                });
                sortTreePopupWindow.showAsDropDown(llTitle);
                break;

        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus refreshes the search results; losing focus does nothing.
        if(hasFocus) {
            if (mSearchResultAdapter != null) {
                mSearchResultAdapter.refresh();
            }
        }
    }

    private TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable editable) {
            // Blank or whitespace-only text hides the result panel instead of filtering.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(editable.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            } else {
                rlSearchResult.setVisibility(View.VISIBLE);
                if(!isCanSellMultiStockStatus) {
                    // In single-status mode the adapter gets the current keys so it can mark
                    // products already added.
                    mSearchResultAdapter.setSelectedProductSkuAndStatusList(mSelectedProductSkuAndStatusList);
                }
                // Filtering uses the trimmed text, so leading or trailing spaces do not affect
                // matches.
                mSearchResultAdapter.filter(editable.toString().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        ProductV1Entity productV1Entity = mSearchResultAdapter.getItem(position);
        if(isCanSellMultiStockStatus) {
            // In multi-status mode the stock status is chosen in a dialog that receives the
            // current keys and this fragment as its listener.
            new SelectStockSatusDialog(getActivity(), productV1Entity, mSelectedProductSkuAndStatusList, this);
        }else {
            // Single-status mode always uses status "01"; e.g. SKU "A1" becomes key "A101", and a
            // key already present makes the click do nothing.
            String productStockStatus = productV1Entity.getSKU() + "01";
            if (mSelectedProductSkuAndStatusList.contains(productStockStatus)) {
                return;
            }
            mSelectedProductSkuAndStatusList.add(productStockStatus);
            needLoadProductIds.add(productV1Entity.getProductID());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(productV1Entity.getBigProductID())) {
                needLoadProductIds.add(productV1Entity.getBigProductID());
            }
            addSellProduct(productV1Entity, "01");
            // The stock request is sent before the adapter is marked as loading; the loader
            // callback clears the flag again.
            mMainWarehouseProductInterface.execute(needLoadProductIds);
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

    @Override
    public void onSave() {
        totalOrderAmount();
        VehicleOrderManager vehicleOrderManager = getStateManager(VehicleOrderManager.class);
        vehicleOrderManager.setExchangeDetailList(mOrderDetailProductEntityList);
    }

    @Override
    public void totalOrderAmount() {
        // Each sub-line that passes isHadValidPriceAndNotGiftType adds big count × big price plus
        // count × price, and a part is only counted when its count reads as an int above 0. For
        // example, big count 2 at 10.5 and count 3 at 1.2 add 21 + 3.6 = 24.6.
        double total = 0;
        for (OrderDetailProductEntity detail : mOrderDetailProductEntityList) {
            double proTotalPrice;
            double bigProTotalPrice;
            if (detail.getSubItems() != null && detail.getSubItems().size() > 0) {
                for (OrderUseTypeDetailProduct useTypeDetailProduct : detail.getSubItems()) {
                    if(useTypeDetailProduct.isHadValidPriceAndNotGiftType()) {
                        bigProTotalPrice = Utils.obj2int(useTypeDetailProduct.getBigProductCount(), 0) > 0
                                ? MathUtils.multiply(Utils.obj2double(useTypeDetailProduct.getBigProductCount(), 0), Utils.obj2double(useTypeDetailProduct.getBigProductPrice(), 0)) : 0d;
                        proTotalPrice = Utils.obj2int(useTypeDetailProduct.getProductCount(), 0) > 0
                                ? MathUtils.multiply(Utils.obj2double(useTypeDetailProduct.getProductCount(), 0), Utils.obj2double(useTypeDetailProduct.getProductPrice(), 0)) : 0d;
                        total = MathUtils.add(total, MathUtils.add(bigProTotalPrice, proTotalPrice));
                    }
                }
            }
        }
        // The formatted text is kept in strTotalAmount as well as shown.
        strTotalAmount = NumberUtils.getPrice(total);
        txvTotalAmount.setText(strTotalAmount);
    }

    public void updateSelectedProduct(ArrayList<String> skuAndStockStatusList) {
        // A null list counts as an empty selection, so every current line is removed.
        if (skuAndStockStatusList == null) {
            skuAndStockStatusList = new ArrayList<>();
        }
        // Lines to remove are collected first because deleteProduct removes from the list being
        // iterated.
        List<OrderDetailProductEntity> removeList = new ArrayList<>();
        for (OrderDetailProductEntity orderDetailProductEntity : mOrderDetailProductEntityList) {
            if (!skuAndStockStatusList.contains(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus())) {
                removeList.add(orderDetailProductEntity);
            }
        }
        for (OrderDetailProductEntity orderDetailProductEntity : removeList) {
            deleteProduct(orderDetailProductEntity);
        }
        for (String skuAndStockStatus : skuAndStockStatusList) {
            // Keys that are already selected are skipped, so existing lines keep their entered
            // values.
            if (mSelectedProductSkuAndStatusList.contains(skuAndStockStatus)) {
                continue;
            }
            mSelectedProductSkuAndStatusList.add(skuAndStockStatus);
            // The last two characters are the stock status and the rest is the SKU, e.g. "ABC1202"
            // gives SKU "ABC12" and status "02"; each key needs at least two characters and a SKU
            // present in the catalogue map.
            String sku = skuAndStockStatus.substring(0, skuAndStockStatus.length() - 2);
            String stockStatus = skuAndStockStatus.substring(skuAndStockStatus.length() - 2);
            ProductV1Entity productV1Entity = mProductSkuAndProductEntityMap.get(sku);
            needLoadProductIds.add(productV1Entity.getProductID());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(productV1Entity.getBigProductID())) {
                needLoadProductIds.add(productV1Entity.getBigProductID());
            }
            addSellProduct(productV1Entity, stockStatus);
        }
        // The stock request runs over the whole accumulated id set, and the adapter shows loading
        // until the loader callback clears it.
        mMainWarehouseProductInterface.execute(needLoadProductIds);
        mSaleOrderProductListAdapter.setLoadingMainStock(true);
        mSaleOrderProductListAdapter.refresh();

        // The search is reset as in onItemClick, and the total is recomputed after both removals
        // and additions.
        rlSearchResult.setVisibility(View.GONE);
        edSearch.setText(null);
        edSearch.clearFocus();
        totalOrderAmount();
    }

}
