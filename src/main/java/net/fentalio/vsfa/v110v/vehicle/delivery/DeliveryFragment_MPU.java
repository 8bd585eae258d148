/*
 * Builds the delivery step of a customer visit. Delivery orders for the customer and their detail
 * rows are read from the database and grouped into an expandable list: one group per order, with
 * product children that hold use-type entries whose units carry plan counts, prices and delivered
 * counts. Adapter callbacks let the user deliver a whole order, capped by stock counts from
 * StockOperationPresentation_MPU, mark an order as single-back or undo that, change its delivery
 * status, or drop a product, and these paths recompute the per-order and overall amounts. Saved
 * step-manager state is read back when the view is built and written back on save.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.DeliverySingleBackRemarkDialog;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.MakeCollectionsManager;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v104v.work.entity.ProductDeliveryDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;

public class DeliveryFragment_MPU extends WorkBaseFragment<DeliveryManager_MPU>
        implements ExpandableListView.OnChildClickListener,
        DeliverySingleBackRemarkDialog.IRemarkCallback,
        DeliveryOrderAdapter_MPU.IDeliveryClickListener{
    /**
     * Built in onCreateViewEx from mMs92AndDetailListMap and mMs92AndKeyIdUseTypeMap and null
     * until then, which is why onPageSelected and totalOrderAmount check it.
     */
    private            DeliveryOrderAdapter_MPU                   mAdapter;

    /**
     * Shows the overall amount; onSave parses this text back into the saved total, so
     * totalOrderAmount must refresh it first.
     */
    private TextView                                         txvTotalAmount;
    /**
     * Use-type entries of all orders, keyed by order TID + SKU + stock status + use-type key
     * joined without separators. The TID prefix keeps entries of different orders apart, and
     * lookups here stop a repeated detail row from creating a second entry.
     */
    private final Map<String,OrderUseTypeDetailProduct_MPU> mKeyIdAndUseTypeMap=new LinkedHashMap<>();

    /**
     * Maps each order to its use-type map; initData and restoreState store the fragment-wide
     * mKeyIdAndUseTypeMap for every order, so each value is the same map holding the keys of all
     * orders.
     */
    private final Map<MS92_DeliveryOrderEntity, Map<String,OrderUseTypeDetailProduct_MPU>  > mMs92AndKeyIdUseTypeMap =new LinkedHashMap<>();
    /** 配送单与产品列表的集合 */
    private final Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> mMs92AndDetailListMap = new LinkedHashMap<>();

    /**
     * SKU to product entity for the current customer, loaded in initData; detail rows whose SKU is
     * missing here are skipped.
     */
    private Map<String, ProductSKUEntity> mProductSkuAndProductEntityMap;

    /**
     * 退单按钮监听
     */
    @Override
    public void onSingleBack(final MS92_DeliveryOrderEntity orderEntity) {

        // Branches on the lessee setting: with auditing, marking an order opens
        // DeliverySingleBackRemarkDialog with the C226 key list and this fragment as callback;
        // without it, a two-choice list is shown. In both branches an order already marked
        // single-back is reset to status key 03 with remark and failed type cleared, which undoes
        // the mark.
        if (CM01_LesseeCM.isNeedAuditDeliveryError()){
            if (!orderEntity.isSingleBack()) {
                new DeliverySingleBackRemarkDialog(getActivity(), orderEntity, SCM04_LesseeKey.getKeyValueEntityList("C226"), this).show();
            } else {
                orderEntity.setOrderStatusKey("03");
                orderEntity.setSingleBackRemark(null);
                orderEntity.setFailedTypeKey(null);
                mAdapter.refresh();
            }
        }else{
            if (!orderEntity.isSingleBack()) {
                // Options keyed 06 and 01; the listener below treats two items as equal when their
                // keys match.
                List<KeyValueEntity> kvs = Arrays.asList(new KeyValueEntity("06", "\u4f5c\u5e9f"),
                        new KeyValueEntity("01", "\u4e0b\u6b21\u914d\u9001"));
                MessageUtils.showSingleChoiceListDialog(getContext(), "\u8bf7\u9009\u62e9",
                        kvs
                        , null, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                return item1.getKey().equals(item2.getKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                // A null selection leaves the order untouched.
                                if (selectedItem == null) return;

                                // Every product of the order goes through deleteProduct so its
                                // stock counts are restored before the status changes; the lookup
                                // assumes orderEntity is a key of mMs92AndDetailListMap.
                                for (OrderDetailProductEntity_MPU product : mMs92AndDetailListMap.get(orderEntity)) {
                                    deleteProduct(product);
                                }
                                orderEntity.setOrderStatusKey(selectedItem.getKey());
                                orderEntity.setSingleBackRemark(null);
                                orderEntity.setFailedTypeKey(null);
                                // May open a date/time picker depending on the chosen status;
                                // totals are recomputed after it because the products' counts were
                                // restored.
                                DeliveryExpectedDeliveryDateModel.showDateTimePickerWhenNeedNextDelivery(getContext(), orderEntity);
                                totalOrderAmount();
                                mAdapter.refresh();
                            }
                        });
            } else {
                orderEntity.setOrderStatusKey("03");
                orderEntity.setSingleBackRemark(null);
                orderEntity.setFailedTypeKey(null);
                mAdapter.refresh();
            }
        }
    }

    /**
     * 初始化
     */
    private void initData() {
        // Loaded first because every detail row below resolves its product through this map.
        mProductSkuAndProductEntityMap = new ProductSKUEntity.Dao(getContext()).getAllSkuAndEntityMap(getCustomerID(), getProductCustomerGroupIdDownloaded());
        ProductDeliveryDetailEntity.DAO dao = new ProductDeliveryDetailEntity.DAO(getActivity());
        List<MS92_DeliveryOrderEntity> ms92List=new  MS92_DeliveryOrderEntity.DAO(getActivity()).getDeliveryOrdersForCustomer(getCustomerID());
        for (MS92_DeliveryOrderEntity ms92 : ms92List) {
            // Every order is tagged with the current visit record ID.
            ms92.setVisitID(getVisitRecordID());
            Map<String,OrderDetailProductEntity_MPU> mSkuAndDetailMapNow=new LinkedHashMap<>(); //某配送单key 和 其中明细（一SKU，多product）
            for (final ProductDeliveryDetailEntity ts34 : dao.getDeliveryOrderDetails_MPU(ms92.getTID())) {
                // The SKU is looked up per row by product ID, so rows for different product IDs of
                // one SKU fold into one product child.
                String sku = DBHelper.getStringByArgs(R.string.sql_get_sku_by_product_id, new String[]{ts34.getProductID()});
                ProductSKUEntity product = mProductSkuAndProductEntityMap.get(sku);
                // Rows with a blank SKU, or an SKU absent from the customer's product map, are
                // logged and dropped, so the order can show fewer products than it has detail
                // rows.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(sku) || product == null) {
                    LogEx.w(getClass().getSimpleName(), "\u5f53\u4e0b\u5355\u65f6\u6709\u6b64\u4ea7\u54c1,\u4f46\u662f\u914d\u9001\u65f6\u5374\u627e\u4e0d\u5230\u65f6", "ts34.getProductID", ts34.getProductID(), "ts34sku=", sku);
                    continue;
                }
                // Product key is TID + SKU + stock status; e.g. TID A1, SKU S9 and status 1 give
                // A1S91, so the same SKU in another stock status becomes a separate product child.
                String mSKUAndDetailMapKeyId = ms92.getTID() + sku+ ts34.getStockStatus();
                OrderDetailProductEntity_MPU orderDetailProductEntity_mpu = mSkuAndDetailMapNow.get(mSKUAndDetailMapKeyId);
                if (orderDetailProductEntity_mpu == null) {
                    orderDetailProductEntity_mpu =
                            OrderDetailProductEntity_MPU.newInstance(product,
                            ts34.getStockStatus(),
                            ms92.getCustomerID(), getProductPriceCustomerGroupdIdFinal());
                    mSkuAndDetailMapNow.put(mSKUAndDetailMapKeyId, orderDetailProductEntity_mpu);
                }
                // Adds the use-type key to the product key, e.g. A1S91 + 02 gives A1S9102. The
                // first row for a key creates the entry, takes that row's remark and attaches it
                // to its product child; later rows only fill in units.
                String mKeyIdAndUseTypeMapKeyId =ms92.getTID() + sku+ ts34.getStockStatus()+ ts34.getUseTypeKey();
                OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct = mKeyIdAndUseTypeMap.get(mKeyIdAndUseTypeMapKeyId);
                if (orderUseTypeDetailProduct == null){
                    orderUseTypeDetailProduct=OrderUseTypeDetailProduct_MPU.newInstance(ts34.getUseTypeKey(),orderDetailProductEntity_mpu,getProductPriceCustomerGroupdIdFinal());
                    orderUseTypeDetailProduct.setRemark(ts34.getRemark());
                    mKeyIdAndUseTypeMap.put(mKeyIdAndUseTypeMapKeyId,orderUseTypeDetailProduct);
                    orderDetailProductEntity_mpu.addSubItem(orderUseTypeDetailProduct);
                }
                // Only the unit whose product ID matches the row, ignoring case, takes its planned
                // count and formatted price; other units keep their values.
                for (ProductUnit unit : orderUseTypeDetailProduct.getUnits()) {
                    if (!unit.getProductID().equalsIgnoreCase(ts34.getProductID())) continue;
                    unit.setProductPlanCount(ts34.getPlanDeliveryCount());
                    unit.setProductPrice(NumberUtils.getPrice(ts34.getProductPrice()));
                }
            }
            // Stored once all rows of this order are read; the product list is copied from the
            // per-order map in insertion order.
            mMs92AndKeyIdUseTypeMap.put(ms92,mKeyIdAndUseTypeMap);
            mMs92AndDetailListMap.put(ms92, new ArrayList<>(mSkuAndDetailMapNow.values()));
        }
    }
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before restoreState, which may replace the loaded orders with saved
        // ones and re-keys their use-type entries; both run before the adapter is built from the
        // maps.
        initData();
        restoreState();
        View view = inflater.inflate(R.layout.work_delivery, container, false);
        mAdapter = new DeliveryOrderAdapter_MPU(getActivity(), mMs92AndDetailListMap, this,mMs92AndKeyIdUseTypeMap);

        final ExpandableListView lv = (ExpandableListView) view.findViewById(R.id.lvDeliveryList);
        lv.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        lv.setAdapter(mAdapter);
        lv.setOnChildClickListener(this);
        // 滑动列表时隐藏输入法
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including settling to idle, hides the keyboard.
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        // A lone order is expanded at once; with more, all groups start collapsed.
        if (mMs92AndDetailListMap.size() == 1) {
            lv.expandGroup(0);
        }

        txvTotalAmount = (TextView) view.findViewById(R.id.txvTotalAmount);
        // Called only once txvTotalAmount and mAdapter exist, since totalOrderAmount returns early
        // without them.
        totalOrderAmount();


        final View layout_yingshou = view.findViewById(R.id.layout_yingshou);
        final View layout_search = view.findViewById(R.id.layout_search);
        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search bar slides in from the right when hidden and out to the right when
                // shown; RELATIVE_TO_SELF 1 is one full view width.
                TranslateAnimation left2CurrentAnimation =
                        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                left2CurrentAnimation.setDuration(250);
                TranslateAnimation current2RightAnimation =
                        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                current2RightAnimation.setDuration(250);
                layout_search.setAnimation(layout_search.getVisibility() == View.GONE ? left2CurrentAnimation : current2RightAnimation);
                layout_search.setVisibility(layout_search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                TranslateAnimation right2CurrentAnimation =
                        new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                right2CurrentAnimation.setDuration(250);
                TranslateAnimation current2LeftAnimation =
                        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -1,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0);
                current2LeftAnimation.setDuration(250);
                // This reads layout_search after it was toggled, so layout_yingshou takes the
                // opposite state: on a first tap search becomes visible while layout_yingshou
                // slides out to the left and is hidden; a second tap reverses both.
                layout_yingshou.setAnimation(layout_search.getVisibility() != View.GONE ? current2LeftAnimation : right2CurrentAnimation);
                layout_yingshou.setVisibility(layout_search.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);


            }
        });

        final EditText edtSearchText = (EditText) view.findViewById(R.id.edtSearchText);
        view.findViewById(R.id.btnNextItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next passes direction 0 and previous passes 1 to quicklyLocate, together with
                // the current search text.
                mAdapter.quicklyLocate(lv, edtSearchText.getText().toString(), 0);
            }
        });
        view.findViewById(R.id.btnPreItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.quicklyLocate(lv, edtSearchText.getText().toString(), 1);
            }
        });

        return view;
    }

    /**
     * 单单配送按钮监听
     */
    @Override
    public void onOnlyDeliveryAll(MS92_DeliveryOrderEntity orderEntity) {
        //已退废的单据不允许配送，给出提示
        if(orderEntity.isSingleBack()) {
            ToastEx.show(getString(R.string.info_RetiredSingleNotDistribution));
            return;
        }

        // Set when any unit's planned count exceeds available stock, so one toast covers the whole
        // order.
        boolean isShowUnderStockWarning = false;
        for (OrderDetailProductEntity_MPU product : mMs92AndDetailListMap.get(orderEntity)) {
            if (product.getSubItems() == null||product.getSubItems().isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct:product.getSubItems()) {
                // restoreStockCount runs on each use-type entry before its units read stock and
                // record new usage; this order of calls must be kept.
                orderUseTypeDetailProduct.restoreStockCount();
                for (ProductUnit unit : orderUseTypeDetailProduct.getUnits()) {
                    int stockCount = StockOperationPresentation_MPU.getInstance().getCount(orderUseTypeDetailProduct, unit);
                    final int planCount = Utils.obj2int(unit.getProductPlanCount(), 0);
                    // Delivered count is the smaller of plan and stock: plan 10 with stock 6
                    // delivers 6 and flags the warning, plan 4 with stock 6 delivers 4. A missing
                    // or unparsable plan count counts as 0.
                    if (planCount > stockCount) {
                        unit.setProductCount(NumberUtils.getInt(stockCount));
                        isShowUnderStockWarning = true;
                    } else {
                        unit.setProductCount(NumberUtils.getInt(planCount));
                    }
                    // The delivered count is recorded with addUseCount against this SKU, stock
                    // status and product ID.
                    StockOperationPresentation_MPU.getInstance().addUseCount(orderUseTypeDetailProduct.getSKU(), orderUseTypeDetailProduct.getStockStatus(), unit.getProductID(), unit.getProductCount());
                }
            }
        }

        if (isShowUnderStockWarning) {
            ToastEx.show(getString(R.string.info_understock));
        }

        // Amounts are recomputed before the refresh so the group amounts shown are current.
        totalOrderAmount();
        hideSoftKeyboard();
        mAdapter.refresh();
    }

    @Override
    public void changeDeliveryStatus(MS92_DeliveryOrderEntity orderEntity) {
        //更换配送状态时，把商品的数量和库存一定还原
        for (OrderDetailProductEntity_MPU product : mMs92AndDetailListMap.get(orderEntity)) {
            if (product.getSubItems() == null||product.getSubItems().isEmpty()) continue;
            for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct:product.getSubItems()) {
                orderUseTypeDetailProduct.restoreStockCount();
            }
        }
        // Only stock is restored here; totals are then recomputed from whatever counts the units
        // still hold.
        totalOrderAmount();
        mAdapter.refresh();
    }

    @Override
    public void deleteProduct( OrderDetailProductEntity_MPU product) {
        // Products without use-type entries return without a list refresh. Totals are not
        // recomputed here, so callers such as onSingleBack call totalOrderAmount themselves.
        if (product.getSubItems() == null||product.getSubItems().isEmpty()) return;
        for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct:product.getSubItems()) {
            orderUseTypeDetailProduct.restoreStockCount();
        }
        mAdapter.refresh();
    }

    @Override
    public void onPageSelected() {
        // The page can be selected before onCreateViewEx has built the adapter.
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * 通知【交款】步骤：配送相关数据可能已变更
     */
    @Override
    public void onPageUnSelected() {
        // Base handling runs before the collections step is told, with this step's title.
        super.onPageUnSelected();
        getStateManager(MakeCollectionsManager.class).whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    @Override
    public void onSave() {
        // Recomputed first so the total text parsed below matches the current counts; if
        // totalOrderAmount returns early, the last shown text is saved.
        totalOrderAmount();
        getStateManager().setOrderAndOrderDetailMapNew(mMs92AndDetailListMap);

        getStateManager().setDliveryTotalAmount(NumberUtils.getPrice(txvTotalAmount.getText().toString()));
        getStateManager().setCustomerID(getCustomerID());
        getStateManager().setCustomerName(getCustomerName());
        getStateManager().setVisitID(getVisitRecordID());
    }

    private void restoreState() {
        // A non-empty saved map replaces the orders loaded by initData; an empty one keeps them.
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity_MPU>> orderAndOrderDetailMapNew = getStateManager().getOrderAndOrderDetailMapNew();
        if (!orderAndOrderDetailMapNew.isEmpty()) {
            mMs92AndDetailListMap.clear();
            mMs92AndDetailListMap.putAll(orderAndOrderDetailMapNew);
        }

        // Use-type entries of the kept orders are re-registered under the same TID + SKU + stock
        // status + use-type key as in initData, overwriting entries built for the same keys.
        for (MS92_DeliveryOrderEntity ms92:mMs92AndDetailListMap.keySet()){
            for(OrderDetailProductEntity_MPU orderDetailProduct:mMs92AndDetailListMap.get(ms92)){
                if (orderDetailProduct.getSubItems() == null||orderDetailProduct.getSubItems().isEmpty()) continue;
                for (OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct:orderDetailProduct.getSubItems()) {
                    mKeyIdAndUseTypeMap.put(ms92.getTID()+orderUseTypeDetailProduct.getSKU()+orderUseTypeDetailProduct.getStockStatus()+orderUseTypeDetailProduct.getUseTypeKey(),orderUseTypeDetailProduct);
                }
            }
            mMs92AndKeyIdUseTypeMap.put(ms92,mKeyIdAndUseTypeMap);
        }
    }

    @Override
    public void totalOrderAmount() {
        // Returns when the fragment is detached or before the view and adapter exist, leaving all
        // amounts unchanged.
        if (!isAdded() || txvTotalAmount == null || mAdapter == null) return;

        double orderAmount;
        double totalAmount = 0;
        // Walks the adapter's groups and looks each up in mMs92AndDetailListMap; an order with no
        // or an empty product list gets amount 0.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            MS92_DeliveryOrderEntity orderEntity = mAdapter.getGroup(i);
            List<OrderDetailProductEntity_MPU> productList = mMs92AndDetailListMap.get(orderEntity);
            if (productList == null || productList.isEmpty()) {
                orderAmount = 0;
            } else {
                orderAmount = 0;
                for (OrderDetailProductEntity_MPU detail : productList) {
                    if(detail.getSubItems()==null||detail.getSubItems().isEmpty())continue;
                    for(OrderUseTypeDetailProduct_MPU orderUseTypeDetailProduct:detail.getSubItems()){
                        if (!orderUseTypeDetailProduct.isHadValidPriceAndNotGiftType()) continue;//只计算有有效价格且非赠品的类型
                        for (ProductUnit unit : orderUseTypeDetailProduct.getUnits()) {
                            // The count is parsed as an int only to skip zero, negative or
                            // unparsable counts; the amount uses the double value, e.g. 3 units at
                            // 2.50 add 7.50 to both the order and the overall total.
                            int count = Utils.obj2int(unit.getProductCount(), 0);
                            if (count <= 0) continue;
                            orderAmount += MathUtils.multiply(Utils.obj2double(unit.getProductCount(), 0.0), Utils.obj2double(unit.getProductPrice(), 0.0));
                            totalAmount += MathUtils.multiply(Utils.obj2double(unit.getProductCount(), 0.0), Utils.obj2double(unit.getProductPrice(), 0.0));
                        }
                    }
                }
            }
            // Each order's own amount is written back to the order entity as a formatted price.
            mAdapter.getGroup(i).setDeliveryMoney(NumberUtils.getPrice(orderAmount));
        }
        String totalDisplay = NumberUtils.getPrice(totalAmount);
        txvTotalAmount.setText(totalDisplay);
        // The formatted total is also kept as the view's tag.
        txvTotalAmount.setTag(totalDisplay);
        mAdapter.refresh();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }
}
