/*
 * Edits the list of products a customer returns during a work step, keeps that list in step with
 * several lookup maps, and hands it to a state manager on save. Rows come from three places: the
 * saved list that initData loads, the product-pick activity through onActivityResult, and the
 * search list through the stock-status dialog. They are removed through deleteProduct.
 * mTempVehicleOrderEntityMap, keyed by product ID plus stock status, is the main record: most
 * edits change it and then rebuild mReturnSalesEntityList, allProductMap and mSearchResultMap from
 * it. The list and allProductMap are the same instances the list adapter holds, so they are
 * changed in place and then refreshed. The amount total is recomputed after each change.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.WeakRunnable;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.SoftKeyboardUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.ReturnSalesStockSatusDialog;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.adapter.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleReturnSelectProductActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

public class ReturnSalesFragment extends WorkBaseScanFragment<ReturnSalesManager> implements View.OnClickListener, InnerOrderListAdapter.InnerOrderListListener, AdapterView.OnItemClickListener, ReturnSalesStockSatusDialog.OnProductStatusSelectedListener {


    private ImageView btnScanCode;
    private ListView lvSearchResult;
    private EditText edSearch;
    private Button btnAddProduct;
    private View rlSearchResult;
    private RecyclerListView mReturnSalesList;
    private InnerOrderListAdapter mReturnSalesListAdapter;
    private TextView txvTotalAmount;
    //搜索框更新事件
    private TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable s) {
            // Blank or whitespace-only text hides the result panel. Any other text shows the panel
            // and filters the search adapter by the trimmed text. This is also the path a scanned
            // code takes, because onBarCodeScanned only sets the search box text.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            } else {
                rlSearchResult.setVisibility(View.VISIBLE);
                mSearchResultAdapter.filter(s.toString().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private static final String TAG = "ReturnSalesFragment";
    public static final int INTENT_ADDPRODUCT = 10000;
    /**
     * The main record of return rows, keyed by product ID concatenated with stock status, so one
     * product can appear once per status. A LinkedHashMap keeps insertion order, which the rebuild
     * loops copy into the list before sorting.
     */
    private final Map<String, OrderDetailProductEntity> mTempVehicleOrderEntityMap = new LinkedHashMap<>();
    /**
     * Holds each row's sub items, keyed by product ID + stock status + use-type key. The adapter
     * receives this same map instance, so it is cleared and refilled rather than replaced.
     */
    private Map<String, OrderUseTypeDetailProduct> allProductMap = new HashMap<String, OrderUseTypeDetailProduct>();
    /**
     * The row list shown by the adapter. It is the same object the adapter holds, so every change
     * uses clear, add or sort on it and never reassigns it.
     */
    private ArrayList<OrderDetailProductEntity> mReturnSalesEntityList = new ArrayList<>();
    /**
     * 0 sorts by TimestampComparator and 1 by NameComparator. The sort popup sets it, and
     * sortBySortType reapplies it after each rebuild.
     */
    private int sortType = 0;
    private List<TreeNodeEntity> sortKeyValueEntityList = new ArrayList<TreeNodeEntity>();
    private TextView btnSort;
    private TreePopupWindow2<TreeNodeEntity> sortTreePopupWindow;
    /**
     * Maps use-type keys to labels. deleteProduct uses its keys to find allProductMap entries, and
     * the adapter receives it as well.
     */
    private Map<String, String> ReturnSalesType = new HashMap<>();
    private LinearLayout llTitle;
    private String strTotalAmount = "";
    /**
     * The saleable stock products for the current customer, loaded in initData. It backs the
     * search adapter.
     */
    private List<OrderProductEntity> mOrderProductEntityLists = new ArrayList<>();
    private SearchResultAdapter mSearchResultAdapter;


    /**
     * 添加选择的产品
     */
    public void addOrderDetailProductEntityList(ArrayList<OrderProductEntity> productEntityList) {

        // Products still missing from the map get a new row with one sub item of use type "01".
        // Any row whose key is absent from the returned selection is dropped, because the pick
        // activity returns the whole selection and not only additions. Example: the rows are A+01
        // and B+01, and the selection returns B+01 and C+02. C+02 is added, A+01 is removed, and
        // the rebuilt list holds B+01 and C+02.
        try {
            Map<String, OrderProductEntity> tmpOrderProductEntityMap = new HashMap<>();
            for (OrderProductEntity orderProductEntity : productEntityList) {
                tmpOrderProductEntityMap.put(orderProductEntity.getProductID() + orderProductEntity.getStockSatus(), orderProductEntity);
                if (!mTempVehicleOrderEntityMap.containsKey(orderProductEntity.getProductID() + orderProductEntity.getStockSatus())) {
                    OrderDetailProductEntity addItem = OrderDetailProductEntity.newEntity(orderProductEntity, orderProductEntity.getStockSatus());
                    List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = new ArrayList<OrderUseTypeDetailProduct>();
                    OrderUseTypeDetailProduct addVisitDetailProduct = OrderUseTypeDetailProduct.newInstance("01", "折现", orderProductEntity);
                    orderUseTypeDetailProductList.add(addVisitDetailProduct);
                    addItem.setSubItems(orderUseTypeDetailProductList);
                    mTempVehicleOrderEntityMap.put(orderProductEntity.getProductID() + orderProductEntity.getStockSatus(), addItem);

                    // The new row is placed first, sorted at once, and scrolled to. The scroll
                    // target is index + 1, which relies on the RecyclerListView's own position
                    // handling.
                    mReturnSalesEntityList.add(0, addItem);

                    sortBySortType();
                    mReturnSalesListAdapter.refresh();
                    int index = mReturnSalesEntityList.indexOf(addItem);
                    mReturnSalesList.smoothScrollToPosition(index + 1);
                }
            }
            // This loop only removes keys from the map, not from the list it walks, so the
            // iteration is not disturbed. The list is refilled from the map just below.
            for (OrderDetailProductEntity orderDetailProductEntity : mReturnSalesEntityList) {
                if (!tmpOrderProductEntityMap
                        .containsKey(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus())) {
                    mTempVehicleOrderEntityMap.remove(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus());
                }
            }

            // Rebuilds the list and both lookup maps from the map. The list is then sorted by
            // the order chosen by sortType.
            mReturnSalesEntityList.clear();
            allProductMap.clear();
            mSearchResultMap.clear();
            for (String key : mTempVehicleOrderEntityMap.keySet()) {
                OrderDetailProductEntity orderDetailProductEntity = mTempVehicleOrderEntityMap.get(key);
                mReturnSalesEntityList.add(orderDetailProductEntity);
                List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = mTempVehicleOrderEntityMap.get(key).getSubItems();
                if (orderUseTypeDetailProductList != null) {
                    if (orderUseTypeDetailProductList.size() > 0) {
                        for (OrderUseTypeDetailProduct item : orderUseTypeDetailProductList) {
                            allProductMap.put(key + item.getUseTypeKey(), item);
                        }
                    }
                }
                // Records that this product already has a row in this stock status. The search
                // dialog receives the inner map to see which statuses are taken.
                if (mSearchResultMap.containsKey(orderDetailProductEntity.getProductID())) {
                    mSearchResultMap
                            .get(orderDetailProductEntity.getProductID())
                            .put(orderDetailProductEntity.getStockSatus(), true);
                } else {
                    Map<String, Boolean> map = new HashMap<>();
                    map.put(orderDetailProductEntity.getStockSatus(), true);
                    mSearchResultMap.put(orderDetailProductEntity.getProductID(), map);
                }
            }
            sortBySortType();
            mReturnSalesListAdapter.refresh();
            // Recomputed after the rebuild, because added or dropped rows change the total.
            totalOrderAmount();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogEx.i(TAG, ex);
        }

    }

    /**
     * Reorders the shared list in place by the current sortType. Any other value leaves the order
     * as it is.
     */
    private void sortBySortType() {
        switch (this.sortType) {
            case 0:
                Collections.sort(mReturnSalesEntityList, new TimestampComparator());
                break;
            case 1:
                Collections.sort(mReturnSalesEntityList, new NameComparator());
                break;
        }
    }

    /**
     * Removes one row from every structure separately instead of rebuilding them. Only sub items
     * whose use type is a key of ReturnSalesType are removed from allProductMap. The search flag
     * is removed for this status only, so the product's other statuses stay marked.
     */
    @Override
    public void deleteProduct(OrderDetailProductEntity orderDetailProductEntity) {
        mReturnSalesEntityList.remove(orderDetailProductEntity);

        for (String key : ReturnSalesType.keySet()) {
            if (allProductMap.containsKey(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus() + key)) {
                allProductMap.remove(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus() + key);
            }
        }
        mReturnSalesListAdapter.refresh();
        mTempVehicleOrderEntityMap.remove(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus());

        if (mSearchResultMap.containsKey(orderDetailProductEntity.getProductID())) {
            mSearchResultMap
                    .get(orderDetailProductEntity.getProductID())
                    .remove(orderDetailProductEntity.getStockSatus());
        }
        totalOrderAmount();
    }

    /**
     * Must run before the views and adapters are built, because it fills ReturnSalesType, the sort
     * popup data, the saved rows and the search product list.
     */
    public void initData() {

        ReturnSalesType.put("01", "折现");
        ReturnSalesType.put("02", "折货");
        // On builds where this flag is set, only use type "01" is offered.
        if (BuildConfig.IS_DEV_FOR_WeiLongCx) {
            ReturnSalesType.remove("02");
        }
        sortKeyValueEntityList.clear();
        TreeNodeEntity<String> sortNo = new TreeNodeEntity<>();
        sortNo.setNodeKey("02");
        sortNo.setNodeName("名称排序");
        sortKeyValueEntityList.add(sortNo);
        TreeNodeEntity<String> sortTime = new TreeNodeEntity<>();
        sortTime.setNodeKey("01");
        sortTime.setNodeName("添加顺序排序");
        // The "01" node is inserted at index 0, so add order appears first in the popup even
        // though it is built second.
        sortKeyValueEntityList.add(0, sortTime);
        sortTreePopupWindow = new TreePopupWindow2<>(getActivity(), sortKeyValueEntityList);

        // A null saved list is replaced with an empty one, so the loop below always runs safely.
        // Each saved row is then indexed into the search flags, allProductMap and the main map, in
        // the same key formats the other methods use.
        List<OrderDetailProductEntity> list = getStateManager().getNewSmallList();
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        mReturnSalesEntityList.clear();
        mReturnSalesEntityList.addAll(list);
        for (OrderDetailProductEntity orderDetailProductEntity : mReturnSalesEntityList) {
            if (mSearchResultMap.containsKey(orderDetailProductEntity.getProductID())) {
                mSearchResultMap
                        .get(orderDetailProductEntity.getProductID())
                        .put(orderDetailProductEntity.getStockSatus(), true);
            } else {
                Map<String, Boolean> map = new HashMap<>();
                map.put(orderDetailProductEntity.getStockSatus(), true);
                mSearchResultMap.put(orderDetailProductEntity.getProductID(), map);
            }

            List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = orderDetailProductEntity.getSubItems();
            if (orderUseTypeDetailProductList != null) {
                if (orderUseTypeDetailProductList.size() > 0) {
                    for (OrderUseTypeDetailProduct item : orderUseTypeDetailProductList) {
                        allProductMap.put(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus() + item.getUseTypeKey(), item);
                    }
                }
            }
            mTempVehicleOrderEntityMap.put(orderDetailProductEntity.getProductID() + orderDetailProductEntity.getStockSatus(), orderDetailProductEntity);
        }

        // Products are loaded for the current customer and downloaded product-customer group. Each
        // is converted to an OrderProductEntity for the search adapter.
        StockProductEntity.Dao dao = new StockProductEntity.Dao(getActivity());
        List<StockProductEntity> sotckProductList = dao.getAllSaleProductList(getCustomerID(), getProductCustomerGroupIdDownloaded());
        mOrderProductEntityLists.clear();
        for (StockProductEntity product : sotckProductList) {
            OrderProductEntity op = OrderProductEntity.newEntity(product);
            mOrderProductEntityLists.add(op);
        }
    }

    /**
     * The adapter is bound to the shared list and maps built in initData. It is attached to the
     * list view found in onCreateViewEx, so it depends on that method having run first. Price
     * checking is turned off for return rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mReturnSalesListAdapter = new InnerOrderListAdapter(allProductMap, this.getActivity(), mReturnSalesEntityList, ReturnSalesType, false);
        mReturnSalesListAdapter.setOnInnerOrderListListener(this);
        mReturnSalesListAdapter.setNeedCheckPrice(false);
        mReturnSalesList.setAdapter(mReturnSalesListAdapter);
        totalOrderAmount();
    }

    /**
     * Only OK results with data are handled. The pick activity returns its whole selection under
     * "ProductData". A scan result is turned into a string that is never null and fed to
     * onBarCodeScanned.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == INTENT_ADDPRODUCT) {
                ArrayList<OrderProductEntity> productList = data.getParcelableArrayListExtra("ProductData");
                if (productList != null) {
                    addOrderDetailProductEntityList(productList);
                }
            } else if (requestCode == INTENT_BAR_CODE_NUM) {
                onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(requestCode, resultCode, data)));
            }
        }
    }

    /**
     * A WeakRunnable holds the fragment, so the keyboard listener does not reference the fragment
     * directly. After the keyboard hides, the total and the list are refreshed 200 ms later, and
     * only while the fragment still has a view. This picks up quantities typed into rows.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SoftKeyboardUtils.addOnKeyboardHideListener(getActivity(), new WeakRunnable<ReturnSalesFragment>(this) {
            @Override
            public void run(final ReturnSalesFragment weakThis) {
                if (weakThis.getView() != null)
                    weakThis.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //汇总金额
                            weakThis.totalOrderAmount();
                            weakThis.mReturnSalesListAdapter.refresh();
                        }
                    }, 200);
            }
        });
        // Called before the views are built, so mOrderProductEntityLists is already filled when
        // the SearchResultAdapter is created below.
        initData();
        View view = inflater.inflate(R.layout.vehicle_order_fragment, container, false);

        btnScanCode = (ImageView) view.findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(this);
        btnAddProduct = (Button) view.findViewById(R.id.btnAddProduct);
        btnAddProduct.setOnClickListener(this);
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(mSearchTextWatcher);
        llTitle = (LinearLayout) view.findViewById(R.id.llTitle);
        btnSort = (TextView) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(this);
        btnSort.setText("添加顺序排序");

        rlSearchResult = view.findViewById(R.id.rlSearchResult);
        lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
        lvSearchResult.setEmptyView(view.findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setOnItemClickListener(this);
        mSearchResultAdapter = new SearchResultAdapter(getActivity(), mOrderProductEntityLists);
        lvSearchResult.setAdapter(mSearchResultAdapter);

        mReturnSalesList = (RecyclerListView) view.findViewById(R.id.new_lv_order_list);
        mReturnSalesList.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        txvTotalAmount = ((TextView) view.findViewById(R.id.txvTotalAmount));
        // Any change in scroll state hides the soft keyboard.
        mReturnSalesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The checkbox shows the manager's re-sales flag and writes each toggle straight back to
        // it.
        CheckBox ckbReturn2Sales = (CheckBox) view.findViewById(R.id.ckbReturn2Sales);
        ckbReturn2Sales.setVisibility(View.VISIBLE);
        ckbReturn2Sales.setChecked(getStateManager().isEnableReSales());
        ckbReturn2Sales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getStateManager().setEnableReSales(isChecked);
            }
        });

        return view;
    }

    /**
     * Hides the keyboard before any action. Add-product passes the customer, the product group and
     * the current rows as pre-selected items, so the pick activity can return the full new
     * selection.
     */
    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnScanCode:
                QrScanHelper.startForResult(this, INTENT_BAR_CODE_NUM);
                break;
            case R.id.btnAddProduct:
                Intent intent = new Intent(getContext(), VehicleReturnSelectProductActivity.class);
                intent.putExtra("CustomerID", getCustomerID());
                intent.putExtra("产品客户组id", getProductCustomerGroupIdDownloaded());
                intent.putParcelableArrayListExtra("ProductData", toSelectProduct());
                startActivityForResult(intent, INTENT_ADDPRODUCT);
                break;
            // The arrow points up while the popup is open and down when it is dismissed or an
            // option is picked. The listeners are set again on each click.
            case R.id.btnSort:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_expand_up);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                btnSort.setCompoundDrawables(null, null, drawable2, null);
                sortTreePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_expand_down);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        btnSort.setCompoundDrawables(null, null, drawable2, null);
                    }
                });
                sortTreePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
                    @Override
                    public void onTreeNodeClick(TreeNodeEntity data) {
                        // A null key becomes a string, which matches neither case, so the list is
                        // only refreshed. "01" maps to sortType 0 and "02" maps to sortType 1, the
                        // same as in sortBySortType.
                        switch (TextUtils.valueOfNoNull(data.getNodeKey())) {
                            case "01":
                                Collections.sort(mReturnSalesEntityList, new TimestampComparator());
                                sortType = 0;
                                btnSort.setText("添加顺序排序");
                                break;
                            case "02":
                                Collections.sort(mReturnSalesEntityList, new NameComparator());
                                sortType = 1;
                                btnSort.setText("名称排序");
                                break;
                        }
                        mReturnSalesListAdapter.refresh();
                        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_expand_down);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                                drawable2.getMinimumHeight());
                        btnSort.setCompoundDrawables(null, null, drawable2, null);
                    }
                });
                sortTreePopupWindow.showAsDropDown(llTitle);
                break;
        }
    }

    /**
     * When leaving the page, this step checks for rows, either here or saved in the manager, and
     * for existing sales data. If both are present, it adds a notice to the sales step's error
     * list, adding it at most once. The collections step is then told that this step's data may
     * have changed.
     */
    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        SellManager sellManager = getStateManager(SellManager.class);
        if ((!mReturnSalesEntityList.isEmpty() || getStateManager().getNewSmallList() != null) && !sellManager.getAlsoDataAndDetail().isEmpty()) {//退货信息可能有变动且销售单已有数据时,提示前往销售单确认
            List<String> errorList = sellManager.getErrorList();
            if (errorList == null) {
                errorList = new ArrayList<>();
                errorList.add("退货信息已修改，请前往销售单界面确认");
            } else if(!errorList.contains("退货信息已修改，请前往销售单界面确认")){
                errorList.add("退货信息已修改，请前往销售单界面确认");
            }
            sellManager.setErrorList(errorList);
        }
        getStateManager(MakeCollectionsManager.class).whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    /**
     * Sets the scanned text and places the cursor at the end. The text watcher then opens and
     * filters the search results.
     */
    @Override
    public void onBarCodeScanned(String qrCodeText) {
        edSearch.setText(qrCodeText);
        edSearch.setSelection(edSearch.getText().toString().length());
    }

    /**
     * Converts every current row, with its stock status, into a selected OrderProductEntity. An
     * empty list gives an empty result, never null.
     */
    public ArrayList<OrderProductEntity> toSelectProduct() {
        ArrayList<OrderProductEntity> selectedProduct = new ArrayList<>();

        if (!mReturnSalesEntityList.isEmpty()) {
            for (OrderDetailProductEntity productEntity : mReturnSalesEntityList) {
                OrderProductEntity orderProductEntity = OrderProductEntity.newEntity(productEntity);
                orderProductEntity.setSelected(true);
                orderProductEntity.setStockSatus(productEntity.getStockSatus());
                selectedProduct.add(orderProductEntity);
            }
        }
        return selectedProduct;
    }

    /**
     * Opens the status dialog for the tapped search product together with its taken-status map.
     * The map lookup is null when the product has no rows yet. This fragment is registered to
     * receive the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        OrderProductEntity orderProductEntity = mSearchResultAdapter.getItem(position);
        ReturnSalesStockSatusDialog tableSelectDialog = new ReturnSalesStockSatusDialog(this.getActivity(),
                mSearchResultAdapter.getItem(position), mSearchResultMap.get(orderProductEntity.getProductID())
        );
        tableSelectDialog.setUseTypeChangeListener(this);
    }

    /**
     * Maps product ID to the stock statuses that already have a row, each set to true. It is
     * rebuilt together with the main map.
     */
    private Map<String, Map<String, Boolean>> mSearchResultMap = new HashMap<>();

    /**
     * The dialog's result replaces every row of this product. Keys for statuses "01" to "04" are
     * removed, and then each returned entity is stored under its own status. Example: product P
     * had P01 and P03, and the dialog returns P03 and P04. Afterward only P03 and P04 remain. The
     * search is then cleared and hidden.
     */
    @Override
    public void onProductStatusSelected(OrderProductEntity product, ArrayList<OrderDetailProductEntity> entitys, ArrayList<OrderProductEntity> list) {
        try {
            mTempVehicleOrderEntityMap.remove(product.getProductID() + "01");
            mTempVehicleOrderEntityMap.remove(product.getProductID() + "02");
            mTempVehicleOrderEntityMap.remove(product.getProductID() + "03");
            mTempVehicleOrderEntityMap.remove(product.getProductID() + "04");
            for (OrderDetailProductEntity entity : entitys) {
                mTempVehicleOrderEntityMap.put(entity.getProductID() + entity.getStockSatus(), entity);
            }
            mReturnSalesEntityList.clear();
            allProductMap.clear();
            mSearchResultMap.clear();
            for (String key : mTempVehicleOrderEntityMap.keySet()) {
                OrderDetailProductEntity orderDetailProductEntity = mTempVehicleOrderEntityMap.get(key);
                // Inserting at index 0 puts the list in reverse map insertion order. It is sorted
                // by sortType after the loop.
                mReturnSalesEntityList.add(0, orderDetailProductEntity);
                List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = mTempVehicleOrderEntityMap.get(key).getSubItems();
                if (orderUseTypeDetailProductList != null) {
                    if (orderUseTypeDetailProductList.size() > 0) {
                        for (OrderUseTypeDetailProduct item : orderUseTypeDetailProductList) {
                            allProductMap.put(key + item.getUseTypeKey(), item);
                        }
                    }
                }
                if (mSearchResultMap.containsKey(orderDetailProductEntity.getProductID())) {
                    mSearchResultMap
                            .get(orderDetailProductEntity.getProductID())
                            .put(orderDetailProductEntity.getStockSatus(), true);
                } else {
                    Map<String, Boolean> map = new HashMap<>();
                    map.put(orderDetailProductEntity.getStockSatus(), true);
                    mSearchResultMap.put(orderDetailProductEntity.getProductID(), map);
                }
            }
            sortBySortType();
            mReturnSalesListAdapter.refresh();
            totalOrderAmount();
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogEx.i(TAG, ex);
        }
    }

    /**
     * Returns true only when the search box is empty and the results are hidden. Otherwise it
     * clears the search, hides the results and returns false.
     */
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

    public static final int INTENT_BAR_CODE_NUM = 20000;

    /**
     * Only sub items of use type "01" count. Each adds bigCount × bigPrice plus count × price
     * through MathUtils, and a part is skipped unless its count converts to a positive int.
     * Example: big count 2 at 30 and count 5 at 1.5 give 60 + 7.5 = 67.5. The formatted total goes
     * to both the text and the tag, and onSave reads the tag.
     */
    @Override
    public void totalOrderAmount() {
        double totalAmount = 0;
        for (OrderDetailProductEntity orderDetailProductEntity : mReturnSalesEntityList) {
            if (orderDetailProductEntity.getSubItems() == null || orderDetailProductEntity.getSubItems().isEmpty()) {
                continue;
            }
            for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderDetailProductEntity.getSubItems()) {
                if ("01".equals(orderUseTypeDetailProduct.getUseTypeKey())) {
                    double bigProductSum = Utils.obj2int(orderUseTypeDetailProduct.getBigProductCount(), 0)
                            > 0
                            ? MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getBigProductCount(), 0.0d), Utils.obj2double(orderUseTypeDetailProduct.getBigProductPrice(), 0.0d))
                            : 0;
                    double productSum = Utils.obj2int(orderUseTypeDetailProduct.getProductCount(), 0)
                            > 0
                            ? MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getProductCount(), 0.0d), Utils.obj2double(orderUseTypeDetailProduct.getProductPrice(), 0.0d))
                            : 0;
                    totalAmount = MathUtils.add(totalAmount, MathUtils.add(bigProductSum, productSum));
                }
            }
        }
        strTotalAmount = NumberUtils.getPrice(totalAmount);
        txvTotalAmount.setText(strTotalAmount);
        txvTotalAmount.setTag(strTotalAmount);
    }

    /**
     * The total is recomputed first so that the tag read below is current. One timestamp method
     * fills the return, approval and maker times, and the approval and maker fields copy the
     * account and person already set. The manager receives the new ID, customer and total. Then
     * the shared list is sorted by name in place and handed over with the entity.
     */
    @Override
    public void onSave() {
        //汇总金额
        totalOrderAmount();
        MS32_SalesReturnEntity salesReturnEntity = new MS32_SalesReturnEntity();
        salesReturnEntity.setIsDelete("0");
        salesReturnEntity.setTID(RandomUtils.getRrandomUUID());
        salesReturnEntity.setSalesReturnNO(VSfaConfig.getSerialNumber());
        salesReturnEntity.setReturnDate(VSfaInnerClock.getCurrentDateTime4DB());
        salesReturnEntity.setReturnDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        salesReturnEntity.setAccountID(getAccountID());
        salesReturnEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        salesReturnEntity.setCustomerID(getCustomerID());
        salesReturnEntity.setCustomerName(getCustomerName());
        salesReturnEntity.setSalesAccountID(salesReturnEntity.getAccountID());
        salesReturnEntity.setSalesPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        salesReturnEntity.setStatus(CM01_LesseeCM.getDefaultStatus4Ms32());
        salesReturnEntity.setApprovalAccountID(salesReturnEntity.getAccountID());
        salesReturnEntity.setApprovalPersonID(salesReturnEntity.getPersonID());
        salesReturnEntity.setApprovalPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        salesReturnEntity.setApprovalDateTime(salesReturnEntity.getReturnDateTime());
        salesReturnEntity.setMakerAccountID(salesReturnEntity.getAccountID());
        salesReturnEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        salesReturnEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        salesReturnEntity.setVisitID(getVisitRecordID());
        salesReturnEntity.setDeliveryTaskID(VSfaConfig.getDeliveryTaskID());
        salesReturnEntity.setVechileID(VSfaConfig.getVehicleID(getActivity()));
        salesReturnEntity.setNumberTypeKey("01");
        salesReturnEntity.setRemark("");
        salesReturnEntity.setTotalSum(NumberUtils.getPrice(txvTotalAmount.getTag().toString()));
        getStateManager().setID(salesReturnEntity.getTID());
        getStateManager().setCustomerID(this.getCustomerID());
        String clearTotalAmount = NumberUtils.getPrice(txvTotalAmount.getText().toString());
        getStateManager().setTotalAmount(clearTotalAmount);
        Collections.sort(mReturnSalesEntityList, new NameComparator());
        getStateManager().setNewDataAndList(salesReturnEntity, mReturnSalesEntityList);
    }

}
