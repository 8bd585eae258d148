/*
 * Shows one customer's delivery orders as an expandable list and keeps each delivered count in
 * step with the vehicle stock held by StockOperationPresentation. initData loads the orders into
 * mMs92AndDetailListMap, where each order maps to product rows and each row holds one sub-item per
 * use type; the state manager's saved copy replaces them when it has one. Count changes go through
 * the stock presentation: restoreDeliveryStockCount hands counts back and zeros them, and
 * onOnlyDeliveryAll reserves the planned counts. totalOrderAmount then recomputes per-order and
 * overall money and refreshes the adapter. onSave hands the map and total to the state manager, so
 * restoreState can rebuild them when the view is created again.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.DeliverySingleBackRemarkDialog;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.MakeCollectionsManager;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v104v.work.entity.ProductDeliveryDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

public class DeliveryFragment extends WorkBaseFragment<DeliveryManager> implements ExpandableListView.OnChildClickListener, DeliverySingleBackRemarkDialog.IRemarkCallback, DeliveryOrderAdapter.IDeliveryClickListener {
    /**
     * Created in onCreateViewEx and null before that, which is why onPageSelected and
     * totalOrderAmount check it.
     */
    private DeliveryOrderAdapter mAdapter;
    private TextView txvTotalAmount;//应收金额合计;
    /**
     * Sub-item lookup keyed by TID + product ID + stock status + use type key. A single instance
     * serves every order, and the TID prefix keeps entries of different orders apart.
     */
    private final Map<String, OrderUseTypeDetailProduct> mKeyIdAndUseTypeMap = new LinkedHashMap<>();
    /**
     * Every value is the same mKeyIdAndUseTypeMap instance, handed to the adapter alongside the
     * detail map.
     */
    private final Map<MS92_DeliveryOrderEntity, Map<String, OrderUseTypeDetailProduct>> mMs92AndKeyIdUseTypeMap = new LinkedHashMap<>();//按分类物流
    /**
     * Insertion order follows the order list from the DAO, or the saved map after restoreState.
     * onSave hands this map to the state manager.
     */
    private final Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> mMs92AndDetailListMap = new LinkedHashMap<>();//MS92_DeliveryOrderEntity作为key,订单明细产品实体作为Value


    @Override
    public void onPageSelected() {
        // Guards against calls made before onCreateViewEx has built the adapter.
        if (null != mAdapter) {
            mAdapter.refresh();
        }
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        // As the page is left, tells the collections step, identified by this step's title, that
        // delivery data may have changed.
        getStateManager(MakeCollectionsManager.class).whenOnRelatedWorkStepDataMaybeChanged(getWorkStepTitle());
    }

    @Override
    public void onSave() {
        // The total is recomputed first because the saved total is parsed back from
        // txvTotalAmount's text. This also requires the view to exist, since txvTotalAmount is
        // dereferenced here.
        totalOrderAmount();
        getStateManager().setOrderAndOrderDetailMapNew(mMs92AndDetailListMap);
        getStateManager().setDliveryTotalAmount(NumberUtils.getPrice(txvTotalAmount.getText().toString()));
        getStateManager().setCustomerID(getCustomerID());
        getStateManager().setCustomerName(getCustomerName());
        getStateManager().setVisitID(getVisitRecordID());

        // Saves the vehicle stock side at the same time as the delivery counts it was adjusted
        // for.
        StockOperationPresentation.getInstance().temporarySave();
    }

    /**
     * Returns every sub-item count of the given order to stock and zeros it, then recomputes
     * totals. The order must be a key of mMs92AndDetailListMap, or the loop fails on the null
     * list.
     */
    @Override
    public void changeDeliveryStatus(final MS92_DeliveryOrderEntity orderEntity) {
        for (OrderDetailProductEntity orderDetailProductEntity : mMs92AndDetailListMap.get(orderEntity)) {
            if (orderDetailProductEntity.getSubItems() != null && !orderDetailProductEntity.getSubItems().isEmpty()) {
                for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderDetailProductEntity.getSubItems()) {
                    restoreDeliveryStockCount(orderUseTypeDetailProduct);
                }
            }
        }

        totalOrderAmount();
        mAdapter.refresh();
    }

    /**
     * Starts a product row from its first detail. The detail becomes the row's only sub-item and
     * is registered in mKeyIdAndUseTypeMap under its full key; initData adds any later use types
     * of the same product to this row.
     */
    private OrderDetailProductEntity createNewOrderProductEntity(ProductDeliveryDetailEntity deliveryDetailEntity, String deliveryTID) {
        OrderUseTypeDetailProduct orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance(deliveryDetailEntity.getUseTypeKey(), C042.getUseTypeLongName(deliveryDetailEntity.getUseTypeKey()), deliveryDetailEntity);
        mKeyIdAndUseTypeMap.put(deliveryTID + orderUseTypeDetailProduct.getProductID() + orderUseTypeDetailProduct.getStockSatus() + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
        List<OrderUseTypeDetailProduct> orderUseTypeDetailProductList = new ArrayList<>();
        orderUseTypeDetailProductList.add(orderUseTypeDetailProduct);

        OrderDetailProductEntity orderProductEntity = OrderDetailProductEntity.newEntity(deliveryDetailEntity);
        orderProductEntity.setSubItems(orderUseTypeDetailProductList);
        return orderProductEntity;
    }

    @Override
    public void deleteProduct(OrderDetailProductEntity orderProduct) {
        if (null == orderProduct.getSubItems() || orderProduct.getSubItems().isEmpty())
            return;

        for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderProduct.getSubItems()) {
            restoreDeliveryStockCount(orderUseTypeDetailProduct);
        }

        mAdapter.refresh();
    }

    /**
     * Builds one list of product rows for each of the customer's delivery orders, grouping the
     * details and filling prices from vehicle stock.
     */
    private void initData() {
        ProductDeliveryDetailEntity.DAO productDeliveryDetailDAO = new ProductDeliveryDetailEntity.DAO(getActivity());
        List<MS92_DeliveryOrderEntity> deliveryOrderList = new MS92_DeliveryOrderEntity.DAO(getActivity()).getDeliveryOrdersForCustomer(getCustomerID());

        for (MS92_DeliveryOrderEntity deliveryOrderEntity : deliveryOrderList) {
            // Stamps the current visit on each order before its details are read.
            deliveryOrderEntity.setVisitID(getVisitRecordID());

            List<ProductDeliveryDetailEntity> productDeliveryDetailList = productDeliveryDetailDAO.getDeliveryOrderDetails(deliveryOrderEntity.getTID());
            Map<String, OrderDetailProductEntity> orderProductMap = new LinkedHashMap<>();

            for (ProductDeliveryDetailEntity productDeliveryDetailEntity : productDeliveryDetailList) {
                // The group key leaves out the use type, so details that differ only by use type
                // share a row. For example, product P in stock status S with use types A and B
                // gives one row whose two sub-items are keyed by TID+P+S+A and TID+P+S+B.
                String productID = deliveryOrderEntity.getTID() + productDeliveryDetailEntity.getProductID() + productDeliveryDetailEntity.getStockStatus();
                OrderDetailProductEntity orderProductEntity = orderProductMap.get(productID);

                //按分类物流. 为产品加一层
                if (null != orderProductEntity) {
                    OrderUseTypeDetailProduct orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance(productDeliveryDetailEntity.getUseTypeKey(), C042.getUseTypeLongName(productDeliveryDetailEntity.getUseTypeKey()), productDeliveryDetailEntity);
                    // A later sub-item that has a valid price and is not a gift overwrites the
                    // row's big and small standard prices, so the last such sub-item wins.
                    if (orderUseTypeDetailProduct.isHadValidPriceAndNotGiftType()) {
                        orderProductEntity.setBigStandardPrice(NumberUtils.getPrice(orderUseTypeDetailProduct.getBigProductPrice()));
                        orderProductEntity.setStandardPrice(NumberUtils.getPrice(orderUseTypeDetailProduct.getProductPrice()));
                    }
                    mKeyIdAndUseTypeMap.put(deliveryOrderEntity.getTID() + orderUseTypeDetailProduct.getProductID() + orderUseTypeDetailProduct.getStockSatus() + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
                    orderProductEntity.addSubItem(orderUseTypeDetailProduct);
                    continue;
                }

                // The price filling below runs only for the first detail of each group, because
                // repeats take the branch above. This branch handles a detail where only the
                // big-unit plan count is non-zero. Cost prices come from the stock product when it
                // is found. With a positive scale factor, the small-unit price becomes the stock
                // standard price, or "0.00" when there is no stock product or the use type and
                // product type fail the price check.
                if (Utils.obj2int(productDeliveryDetailEntity.getBigPlanDeliveryCount(), 0) != 0 && Utils.obj2int(productDeliveryDetailEntity.getPlanDeliveryCount(), 0) == 0) {
                    int scaleFactor = Utils.obj2int(productDeliveryDetailEntity.getScaleFactor(), 0);
                    StockProductEntity stockProduct = StockOperationPresentation.getInstance().getStockProduct(productDeliveryDetailEntity.getProductID(), productDeliveryDetailEntity.getStockStatus());
                    if (null != stockProduct) {
                        productDeliveryDetailEntity.setCostPrice(stockProduct.getCostPrice());
                        productDeliveryDetailEntity.setBigCostPrice(stockProduct.getBigCostPrice());
                    }
                    if (scaleFactor > 0) {
                        if (stockProduct == null || !C042.isHadValidPriceAndNotGiftType(productDeliveryDetailEntity.getUseTypeKey(), productDeliveryDetailEntity.getProductTypeKey())) {
                            productDeliveryDetailEntity.setProductPrice("0.00");
                        } else {
                            productDeliveryDetailEntity.setProductPrice(NumberUtils.getPrice(stockProduct.getStandardPrice()));
                        }
                    }
                }
                // The mirror case, where only the small-unit plan count is non-zero, fills the
                // big-unit price instead. That price is also "0.00" when the stock product has a
                // blank big product ID. When both counts are zero, or both are non-zero, neither
                // branch runs.
                if (Utils.obj2int(productDeliveryDetailEntity.getBigPlanDeliveryCount(), 0) == 0 && Utils.obj2int(productDeliveryDetailEntity.getPlanDeliveryCount(), 0) != 0) {
                    int scaleFactor = Utils.obj2int(productDeliveryDetailEntity.getScaleFactor(), 0);
                    StockProductEntity stockProduct = StockOperationPresentation.getInstance().getStockProduct(productDeliveryDetailEntity.getProductID(), productDeliveryDetailEntity.getStockStatus());
                    if (null != stockProduct) {
                        productDeliveryDetailEntity.setCostPrice(stockProduct.getCostPrice());
                        productDeliveryDetailEntity.setBigCostPrice(stockProduct.getBigCostPrice());
                    }
                    if (scaleFactor > 0) {
                        if (stockProduct == null || TextUtils.isEmptyOrOnlyWhiteSpace(stockProduct.getBigProductID()) || !C042.isHadValidPriceAndNotGiftType(productDeliveryDetailEntity.getUseTypeKey(), productDeliveryDetailEntity.getProductTypeKey())) {
                            productDeliveryDetailEntity.setBigProductPrice("0.00");
                        } else {
                            productDeliveryDetailEntity.setBigProductPrice(NumberUtils.getPrice(stockProduct.getBigStandardPrice()));
                        }
                    }

                }

                orderProductEntity = createNewOrderProductEntity(productDeliveryDetailEntity, deliveryOrderEntity.getTID());
                orderProductMap.put(productID, orderProductEntity);
            }

            mMs92AndKeyIdUseTypeMap.put(deliveryOrderEntity, mKeyIdAndUseTypeMap);
            // Copies the grouped rows into a list that keeps the order in which their first
            // details appeared.
            mMs92AndDetailListMap.put(deliveryOrderEntity, new ArrayList<>(orderProductMap.values()));
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before restoreState, which replaces the loaded orders with the saved
        // ones when the state manager holds any.
        initData();
        restoreState();
        View view = inflater.inflate(R.layout.work_delivery, container, false);
        // Built only after the maps are filled; the fragment serves as its delivery click
        // listener.
        mAdapter = new DeliveryOrderAdapter(getActivity(), mMs92AndDetailListMap, this, mMs92AndKeyIdUseTypeMap);
        final ExpandableListView lvDeliveryList = (ExpandableListView) view.findViewById(R.id.lvDeliveryList);
        lvDeliveryList.setEmptyView(view.findViewById(R.id.ll_vehicle_empty));
        lvDeliveryList.setAdapter(mAdapter);
        lvDeliveryList.setOnChildClickListener(this);
        lvDeliveryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard.
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if (mMs92AndDetailListMap.size() == 1) {//如果只有一个配送单就展开
            lvDeliveryList.expandGroup(0);
        }

        txvTotalAmount = ((TextView) view.findViewById(R.id.txvTotalAmount));
        // Called only now that both txvTotalAmount and mAdapter are set; earlier calls return
        // without doing anything.
        totalOrderAmount();

        View layout_yingshou = view.findViewById(R.id.layout_yingshou);
        View layout_search = view.findViewById(R.id.layout_search);

        View btnSearch = view.findViewById(R.id.btnSearch);
        // Toggles the search bar and the amount bar in opposite directions over 250 ms. When
        // search was hidden, it slides in from the right while the amount bar slides out to the
        // left and hides; the next click reverses both.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    TranslateAnimation left2CurrentAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    left2CurrentAnimation.setDuration(250);
                    TranslateAnimation current2RightAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    current2RightAnimation.setDuration(250);
                    layout_search.setAnimation(layout_search.getVisibility() == View.GONE ? left2CurrentAnimation : current2RightAnimation);
                    layout_search.setVisibility(layout_search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                {
                    TranslateAnimation right2CurrentAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    right2CurrentAnimation.setDuration(250);
                    TranslateAnimation current2LeftAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    current2LeftAnimation.setDuration(250);
                    // Reads layout_search after its visibility was switched above, so the amount
                    // bar takes the opposite state.
                    layout_yingshou.setAnimation(layout_search.getVisibility() == View.GONE ? right2CurrentAnimation : current2LeftAnimation);
                    layout_yingshou.setVisibility(layout_search.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                }
            }
        });
        final EditText edtSearchText = (EditText) view.findViewById(R.id.edtSearchText);
        final View btnNextItem = view.findViewById(R.id.btnNextItem);
        btnNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next and previous both search the typed text, passing 0 and 1 respectively as
                // the last argument.
                mAdapter.quicklyLocate(lvDeliveryList, edtSearchText.getText().toString(), 0);

            }
        });
        final View btnPreItem = view.findViewById(R.id.btnPreItem);
        btnPreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.quicklyLocate(lvDeliveryList, edtSearchText.getText().toString(), 1);

            }
        });

        return view;
    }


    /**
     * Hands a sub-item's big and small counts back to vehicle stock and sets both to zero,
     * returning the stock product from InventoryDataRecovery, which may be null. Blank or
     * unparseable counts count as 0. A sub-item with 2 big and 5 small gives back 2 and 5, then
     * shows 0 and 0.
     */
    private StockProductEntity restoreDeliveryStockCount(OrderUseTypeDetailProduct orderUseTypeDetailProduct) {
        String bigProductCount = orderUseTypeDetailProduct.getBigProductCount();
        int bigDeliveryCount;
        bigDeliveryCount = Utils.obj2int(bigProductCount, 0);
        int deliveryCount = Utils.obj2int(orderUseTypeDetailProduct.getProductCount(), 0);


        StockProductEntity stockProductEntity = StockOperationPresentation.getInstance().InventoryDataRecovery(false, orderUseTypeDetailProduct.getProductID(), orderUseTypeDetailProduct.getStockSatus(), bigDeliveryCount, deliveryCount);

        orderUseTypeDetailProduct.setBigProductCount(NumberUtils.getInt(Integer.valueOf(0)));
        orderUseTypeDetailProduct.setProductCount(NumberUtils.getInt(Integer.valueOf(0)));

        return stockProductEntity;
    }


    private void restoreState() {
        Map<MS92_DeliveryOrderEntity, List<OrderDetailProductEntity>> orderAndOrderDetailMapNew = getStateManager().getOrderAndOrderDetailMapNew();
        // A non-empty saved map replaces what initData loaded; an empty one keeps the freshly
        // loaded data.
        if (!orderAndOrderDetailMapNew.isEmpty()) {
            mMs92AndDetailListMap.clear();
            mMs92AndDetailListMap.putAll(orderAndOrderDetailMapNew);
        }

        for (MS92_DeliveryOrderEntity ms92
                : mMs92AndDetailListMap.keySet()) {
            for (OrderDetailProductEntity orderProduct : mMs92AndDetailListMap.get(ms92)) {


                if (null == orderProduct.getSubItems() || orderProduct.getSubItems().isEmpty())
                    continue;

                for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderProduct.getSubItems()) {
                    // Re-registers the restored sub-item objects, overwriting any entry with the
                    // same key that initData created. The key map then points at the objects that
                    // hold the saved counts.
                    mKeyIdAndUseTypeMap.put(ms92.getTID() + orderUseTypeDetailProduct.getProductID() + orderUseTypeDetailProduct.getStockSatus() + orderUseTypeDetailProduct.getUseTypeKey(), orderUseTypeDetailProduct);
                }

            }

            mMs92AndKeyIdUseTypeMap.put(ms92, mKeyIdAndUseTypeMap);

        }

    }

    @Override
    public void totalOrderAmount() {
        // Does nothing until the fragment is attached and both the view and the adapter exist.
        if (!isAdded() || txvTotalAmount == null || mAdapter == null)
            return;

        double bigTotalAmount = 0;
        double totalAmount = 0;

        // 逐个配送单计算金额, 同时累计总金额
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {

            // Per-order sums, reset for each group.
            double bigGroupTotalAmount = 0;
            double groupTotalAmount = 0;

            List<OrderDetailProductEntity> orderProductEntities = mMs92AndDetailListMap.get(mAdapter.getGroup(i));
            if (orderProductEntities != null && !orderProductEntities.isEmpty()) {
                for (OrderDetailProductEntity orderProductEntity : orderProductEntities) {
                    if (orderProductEntity.getSubItems() == null || orderProductEntity.getSubItems().isEmpty())
                        continue;

                    for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderProductEntity.getSubItems()) {

                        // Gift or unpriced use types add nothing. Counts are checked as integers
                        // and multiplied as doubles. For example, 2 big at 30.00 plus 3 small at
                        // 2.50 gives 60.00 + 7.50 = 67.50 for the order.
                        if (orderUseTypeDetailProduct.isHadValidPriceAndNotGiftType()) {
                            if (Utils.obj2int(orderUseTypeDetailProduct.getBigProductCount(), 0) > 0) {
                                bigGroupTotalAmount += MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getBigProductCount(), 0d), Utils.obj2double(orderUseTypeDetailProduct.getBigProductPrice(), 0d));
                                bigTotalAmount += MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getBigProductCount(), 0d), Utils.obj2double(orderUseTypeDetailProduct.getBigProductPrice(), 0d));
                            }
                            if (Utils.obj2int(orderUseTypeDetailProduct.getProductCount(), 0) > 0) {
                                groupTotalAmount += MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getProductCount(), 0d), Utils.obj2double(orderUseTypeDetailProduct.getProductPrice(), 0d));
                                totalAmount += MathUtils.multiply(Utils.obj2double(orderUseTypeDetailProduct.getProductCount(), 0d), Utils.obj2double(orderUseTypeDetailProduct.getProductPrice(), 0d));
                            }
                        }
                    }
                }
            }
            // Stores the order's own amount on the order entity, which is also the group object
            // the adapter returns.
            mAdapter.getGroup(i).setDeliveryMoney(NumberUtils.getPrice(bigGroupTotalAmount + groupTotalAmount));
        }

        // The displayed grand total adds the big-unit and small-unit sums over all groups.
        txvTotalAmount.setText(NumberUtils.getPrice(Double.valueOf(MathUtils.add(bigTotalAmount, totalAmount))));
        mAdapter.refresh();

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns false, so the child click is not consumed here.
        return false;
    }

    /**
     * Toggles an order's single-back state. If the order is already single-back, both branches set
     * status "03", clear the remark and failure type, and refresh without touching stock.
     */
    @Override
    public void onSingleBack(final MS92_DeliveryOrderEntity orderEntity) {
        if (CM01_LesseeCM.isNeedAuditDeliveryError()) {
            if (!orderEntity.isSingleBack()) {
                // With delivery error auditing on, marking an order single-back goes through a
                // remark dialog that uses the C226 key list and this fragment as its callback.
                new DeliverySingleBackRemarkDialog(getActivity(), orderEntity, SCM04_LesseeKey.getKeyValueEntityList("C226"), DeliveryFragment.this).show();
            } else {
                orderEntity.setOrderStatusKey("03");
                orderEntity.setSingleBackRemark(null);
                orderEntity.setFailedTypeKey(null);
                mAdapter.refresh();
            }
        } else {
            if (!orderEntity.isSingleBack()) {
                // Without auditing, the user chooses between void ("06") and next delivery ("01").
                MessageUtils.showSingleChoiceListDialog(getContext(),
                        "请选择",
                        Arrays.asList(new KeyValueEntity("06", "作废"),
                                new KeyValueEntity("01", "下次配送")),
                        null,
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                return item1.getKey().equals(item2.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity select) {
                                // Closing the dialog without a choice changes nothing.
                                if (select == null)
                                    return;
                                // All of the order's stock is returned before the status changes.
                                // The date picker then appears only for "01" and only when the
                                // lessee setting enables it, and totals are recomputed without
                                // waiting for the date.
                                List<OrderDetailProductEntity> orderProducts = mMs92AndDetailListMap.get(orderEntity);
                                for (OrderDetailProductEntity orderProduct : orderProducts) {
                                    deleteProduct(orderProduct);
                                }
                                orderEntity.setOrderStatusKey(select.getKey());
                                orderEntity.setSingleBackRemark(null);
                                orderEntity.setFailedTypeKey(null);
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

    @Override
    public void onOnlyDeliveryAll(final MS92_DeliveryOrderEntity orderEntity) {
        if (orderEntity.isSingleBack()) {
            ToastEx.show(getString(R.string.info_RetiredSingleNotDistribution));
            return;
        }
        boolean isUnderstock = false;
        for (OrderDetailProductEntity orderProduct : mMs92AndDetailListMap.get(orderEntity)) {

            if (null == orderProduct.getSubItems() || orderProduct.getSubItems().isEmpty())
                continue;

            for (OrderUseTypeDetailProduct orderUseTypeDetailProduct : orderProduct.getSubItems()) {
                // The current counts go back to stock first, so the available counts read next
                // include them. Without this step, a second run would see less stock than it
                // actually has.
                StockProductEntity stockProduct = restoreDeliveryStockCount(orderUseTypeDetailProduct);

                // With no stock product, the sub-item is flagged as short and left at zero.
                if (null == stockProduct) {
                    isUnderstock =  true ;
                    continue;
                }

                int stockBigCount = Utils.obj2int(stockProduct.getBigProductCount(), 0);
                int stockCount = Utils.obj2int(stockProduct.getProductCount(), 0);

                int bigPlanCount = Utils.obj2int(orderUseTypeDetailProduct.getBigProductPlanCount(), 0);
                int planCount = Utils.obj2int(orderUseTypeDetailProduct.getProductPlanCount(), 0);

                // The small count is capped only when the big plan, after capping, equals the
                // stock big count. With stock 3 big and 4 small, a plan of 5/10 becomes 3/4, but a
                // plan of 2/10 keeps 10 small.
                if (bigPlanCount > stockBigCount) {
                    bigPlanCount = stockBigCount;
                    isUnderstock = true;
                }
                if (planCount > stockCount && bigPlanCount == stockBigCount) {
                    isUnderstock = true;
                    planCount = stockCount;
                }
                // Counts are written only when the reservation succeeds; otherwise the sub-item
                // stays at the zero set by the restore.
                if (StockOperationPresentation.getInstance().useStockProductCount(false, orderProduct.getProductID(), orderProduct.getStockSatus(), bigPlanCount, planCount)) {
                    orderUseTypeDetailProduct.setBigProductCount(NumberUtils.getInt(bigPlanCount));
                    orderUseTypeDetailProduct.setProductCount(NumberUtils.getInt(planCount));
                }
            }
        }
        // Shows a single notice for all shortages in the order.
        if (isUnderstock) {
            ToastEx.show(getString(R.string.info_understock));
        }

        totalOrderAmount();
        hideSoftKeyboard();
        mAdapter.refresh();


    }
}
