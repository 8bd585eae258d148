/*
 * Shows the details of one vehicle sales order and lets the user edit or approve it. onCreate
 * reads the order ID from the intent, builds the list adapter over a shared map, wires the views
 * and requests the order detail from the server. The response callback stores the order, groups
 * its lines by SKU and stock status (merging the big- and small-unit lines of each use type),
 * fills the header and expands every group. The title-bar menu offers edit, which converts the
 * groups into product entities for the add/modify screen, and approval, which sends pass or
 * reject. Success on either path returns RESULT_OK to the caller and closes this screen.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.EOperationPermissions;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderDetailsEntity;
import net.fentalio.vsfa.v002v.entity.OrderListDetailEntity;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.adapter.OrderListDetailAdapter;

/**
 * Header views, the expandable line list and the grouped order data are filled by the detail
 * callback. Menu and expand clicks read that loaded state.
 */
public class VehicleOrderDetailActivity extends VSfaBaseActivity implements View.OnClickListener {

    private ImageView imEexpandInfo;
    private TextView txvExpand;
    private LinearLayout llMoreInfo;
    private TextView txvCustomerName;
    private TextView txvOrderNumber;
    private TextView txvOrderDatetime;
    private TextView txvOrderRemark;
    private TextView txvOrderAcount;
    private TextView txvAddress;
    private TextView txvPhoneNumber;
    private TextView txvPerson;
    private ExpandableListView expandLvDetail;
    private ButtonEx btnRight;
    /**
     * Read from the "orderId" intent extra and never null. It is sent with both the detail request
     * and the approval request, and passed to the edit screen.
     */
    private String mOrderID;
    /**
     * Null until the detail loads. Both the header and the expand toggle truncate it under the
     * same rule.
     */
    private String mOrderRemark;

    private String mCustomerID;
    private String mCustomerName;
    private OrderListDetailEntity mOrderListDetailEntity;

    /**
     * Keys are the first entry of each SKU and stock-status group, and values are all entries of
     * that group. The map is final because the adapter holds this exact instance, so
     * initData(data) must clear and refill it rather than replace it.
     */
    private final Map<OrderDetailsEntity, List<OrderDetailsEntity>> mOrderDetailsEntityListMap = new LinkedHashMap<>();//订单明细

    /**
     * Starts as an empty list, so Edit and Audit report an empty order until the detail has
     * loaded.
     */
    private List<OrderDetailsEntity> mOrderDetailsEntities=new LinkedList<>();
    private OrderListDetailAdapter mOrderListDetailAdapter;

    /**
     * Each failure path finishes the activity: a null response shows the no-network toast, a
     * server error shows its message, and missing or empty detail lines show the no-detail toast.
     * Because of this, initData(data) only ever sees a non-empty line list.
     */
    private void executeOrderDetail() {
        new AsyncGetInterface<AsyncResponseOrderDetailEntity>(this,
                "CXOrderManage.Order.GetOrderDetail",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrderDetailEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrderDetailEntity resultEntity) {
                        if (resultEntity == null) {
                            ToastEx.makeTextAndShowLong(getString(R.string.label_info_NotNetWarningMsg));
                            finish();
                            return;
                        }
                        if (resultEntity.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(resultEntity.Message);
                            finish();
                            return;
                        }

                        if (resultEntity.Data == null
                                || resultEntity.Data.getOrderDetailsEntity() == null
                                || resultEntity.Data.getOrderDetailsEntity().isEmpty()) {
                            ToastEx.makeTextAndShowShort(getString(R.string.label_NotGetOrderDetailInfol));
                            finish();
                            return;
                        }

                        // initData must run before initView, because initView reads mOrderRemark
                        // and the group count that initData sets.
                        initData(resultEntity.Data);
                        initView(resultEntity.Data);

                    }
                },
                AsyncResponseOrderDetailEntity.class)
                .addRequestParams("OrderID", mOrderID)
                .execute();

    }
    /**
     * isAgree is sent as "IsThrough": the dialog's pass button sends true and its reject button
     * sends false.
     */
    private void executeReviewed(boolean isAgree) {
        new AsyncGetInterface<net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity.ResultResponse>(this,
                "CXOrderManage.Order.ApprovalOrder",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity.ResultResponse>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity.ResultResponse resultEntity) throws Exception {
                        // A null result offers a retry dialog and keeps the screen open.
                        if (resultEntity == null) {
                            showNetErrorDialog();
                            return;
                        }
                        // A server error only shows its message, so the user stays on the screen
                        // and can try again.
                        if (resultEntity.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(resultEntity.Message);
                            return;
                        }
                        if (!resultEntity.isResultHadError()) {
                            // Success passes RESULT_OK to whoever started this screen before
                            // closing it.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                },
                net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity.ResultResponse.class)
                .addRequestParams("OrderID", mOrderID)
                .addRequestParams("IsThrough", isAgree)
                .execute();

    }

    /**
     * Called with a non-empty line list, so each group list holds at least one entry and get(0) is
     * always valid.
     */
    private void initData(OrderListDetailEntity data) {
        mOrderListDetailEntity=data;
        mOrderDetailsEntities = data.getOrderDetailsEntity();
        mCustomerID = TextUtils.valueOfNoNull(data.getCustomerID());
        mCustomerName = TextUtils.valueOfNoNull(data.getCustomerName());
        mOrderRemark = TextUtils.valueOfNoNull(data.getRemark());
        Map<String, List<OrderDetailsEntity>> stringOrderDetailsEntityMap = initData_conventer(mOrderDetailsEntities);
        // Clearing keeps the adapter's reference valid, and LinkedHashMap keeps the group order
        // produced by the converter.
        mOrderDetailsEntityListMap.clear();
        if(stringOrderDetailsEntityMap.size()>0) {
            for (String key : stringOrderDetailsEntityMap.keySet()) {
                List<OrderDetailsEntity> orderDetailsEntities = stringOrderDetailsEntityMap.get(key);
                mOrderDetailsEntityListMap.put(orderDetailsEntities.get(0), orderDetailsEntities);
            }
        }
    }

    /**
     * Must run before initView(): the adapter it creates is set on the list there, and mOrderID is
     * read by the detail request that initView starts.
     */
    public void initData() {
        mOrderID = TextUtils.valueOfNoNull(getIntent().getStringExtra("orderId"));
        mOrderListDetailAdapter = new OrderListDetailAdapter(this, mOrderDetailsEntityListMap);
    }

    /**
     * 按 SKU + 库存状态 分组, 同组内相同使用类型的大小单位明细合并为一条
     */
    private Map<String, List<OrderDetailsEntity>> initData_conventer(List<OrderDetailsEntity> orderDetailsEntities) {
        Map<String, List<OrderDetailsEntity>> skuStatusGroups = new LinkedHashMap<>();
        for (OrderDetailsEntity orderDetailsEntity : orderDetailsEntities) {
            // The key is the plain concatenation of SKU and stock status, so SKU "A" with status
            // "1" gives the key "A1".
            String skuStatusKey = orderDetailsEntity.getSKU() + orderDetailsEntity.getStockSatus();
            List<OrderDetailsEntity> orderDetailsEntitiesTemp = skuStatusGroups.get(skuStatusKey);

            boolean hadFound = false;
            if (orderDetailsEntitiesTemp == null) {
                orderDetailsEntitiesTemp = new LinkedList<>();
            } else {
                for (OrderDetailsEntity groupedEntity : orderDetailsEntitiesTemp) {
                    // Within a group, only one entry is kept per use type key. The loop stops at
                    // the first match.
                    if (groupedEntity.getUseTypeKey().equals(orderDetailsEntity.getUseTypeKey())) {
                        hadFound = true;
                        // A big-unit line whose small-unit entry already exists is attached to
                        // that entry as its big part.
                        if (orderDetailsEntity.isBig()) {
                            groupedEntity.setBigOrderDetailsEntity(orderDetailsEntity);
                        } else {
                            // A small-unit line that arrives after a placeholder fills the
                            // placeholder with its own fields, including price, count and sum. Use
                            // type, SKU and stock status are not copied because they already
                            // match.
                            groupedEntity.setIsBig(orderDetailsEntity.getIsBig());
                            groupedEntity.setProductID(orderDetailsEntity.getProductID());
                            groupedEntity.setProductName(orderDetailsEntity.getProductName());
                            groupedEntity.setProductUnit(orderDetailsEntity.getProductUnit());
                            groupedEntity.setProductTypeKey(orderDetailsEntity.getProductTypeKey());
                            groupedEntity.setSpec(orderDetailsEntity.getSpec());
                            groupedEntity.setRemark(orderDetailsEntity.getRemark());
                            groupedEntity.setBarCode(orderDetailsEntity.getBarCode());
                            groupedEntity.setBatch(orderDetailsEntity.getBatch());
                            groupedEntity.setPrice(orderDetailsEntity.getPrice());
                            groupedEntity.setCount(orderDetailsEntity.getCount());
                            groupedEntity.setSum(orderDetailsEntity.getSum());
                        }
                        break;
                    }
                }
            }

            // This is the first line for this use type in the group. The placeholder gets the product,
            // use-type and grouping fields, but no price, count or sum.
            if (!hadFound) {
                OrderDetailsEntity placeholder = new OrderDetailsEntity();
                placeholder.setProductID(orderDetailsEntity.getProductID());
                placeholder.setProductName(orderDetailsEntity.getProductName());
                placeholder.setProductUnit(orderDetailsEntity.getProductUnit());
                placeholder.setProductTypeKey(orderDetailsEntity.getProductTypeKey());
                placeholder.setSpec(orderDetailsEntity.getSpec());
                placeholder.setRemark(orderDetailsEntity.getRemark());
                placeholder.setBarCode(orderDetailsEntity.getBarCode());
                placeholder.setBatch(orderDetailsEntity.getBatch());

                placeholder.setUseType(orderDetailsEntity.getUseType());
                placeholder.setUseTypeKey(orderDetailsEntity.getUseTypeKey());

                placeholder.setStockSatus(orderDetailsEntity.getStockSatus());
                placeholder.setSKU(orderDetailsEntity.getSKU());

                // A big-unit line is never stored directly. The placeholder takes its place so
                // that a later small-unit line can fill it in. A small-unit line is stored as it
                // is, and placeholder is dropped.
                if (orderDetailsEntity.isBig()) {
                    placeholder.setBigOrderDetailsEntity(orderDetailsEntity);
                    orderDetailsEntity = placeholder;
                }

                // The position is fixed by the first line stored for a use type: priced non-gift
                // entries go to the front and all others to the end. A later line that merges into
                // this entry does not move it.
                if (orderDetailsEntity.isHadValidPriceAndNotGiftType()) {
                    orderDetailsEntitiesTemp.add(0, orderDetailsEntity);
                } else {
                    orderDetailsEntitiesTemp.add(orderDetailsEntity);
                }
                // Re-putting an existing key does not change its place in a LinkedHashMap, so
                // groups keep the order in which their SKU first appeared. Example: small retail
                // A1, big retail A1, then small gift A1 give one group holding the retail entry
                // with its big part, followed by the gift entry.
                skuStatusGroups.put(skuStatusKey, orderDetailsEntitiesTemp);
            }
        }
        return skuStatusGroups;
    }

    private void initView(OrderListDetailEntity data) {
        txvCustomerName.setText(TextUtils.valueOfNoNull(data.getCustomerName()));
        txvOrderNumber.setText(TextUtils.valueOfNoNull(data.getOrderNumber()));
        txvOrderDatetime.setText(TextUtils.valueOfNoNull(data.getOrderDate()));
        // Remarks shorter than 16 characters are shown in full. A 20-character remark shows its
        // first 14 characters plus "...".
        txvOrderRemark.setText(mOrderRemark.length() < 16 ? mOrderRemark : mOrderRemark.substring(0, 14)+"...");
        // A blank total leaves the field empty instead of formatting it as a price.
        txvOrderAcount.setText(TextUtils.isEmptyOrOnlyWhiteSpace(data.getTotalSum()) ? null : NumberUtils.getPrice(data.getTotalSum()));
        txvAddress.setText(TextUtils.valueOfNoNull(data.getCustomerAddress()));
        txvPhoneNumber.setText(TextUtils.valueOfNoNull(data.getContactsPhone()));
        txvPerson.setText(TextUtils.valueOfNoNull(data.getPersonName()));

        // The adapter shares the map refilled by initData(data), so refresh only has to redraw it.
        mOrderListDetailAdapter.refresh();
        // Every group starts expanded. Because the group click listener consumes clicks, groups
        // cannot be collapsed by tapping.
        for (int i = 0; i < mOrderDetailsEntityListMap.size(); i++) {
            expandLvDetail.expandGroup(i);
        }

        getCheckBox(R.id.ckbShiFen).setVisibility(CM01_LesseeCM.isNeedShowShiFen() ? View.VISIBLE : View.GONE);
        // The check box is ticked only when the order type equals "02".
        getCheckBox(R.id.ckbShiFen).setChecked("02".equals(data.getOrderType()));
        getTextView(R.id.tvPlanDateTime).setVisibility(CM01_LesseeCM.isNeedShowExpectedDeliveryDate() ? View.VISIBLE : View.GONE);
        // The requested delivery date is reformatted to the yyyy-MM-dd pattern after the literal
        // prefix.
        getTextView(R.id.tvPlanDateTime).setText(String.format("期望:%s", VSfaInnerClock.getNewPatternFromDBDateTime(data.getREQDeliverDate(), "yyyy-MM-dd")));

    }

    private void initView() {
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (ButtonEx) this.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        //订单状态为07, 且有审核或编辑权限或为本人的订单时才显示更多按钮
        if ("07".equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderStatusKey")))
                && (isHaveShenHePrivileges() || isHaveEditPrivileges() || VSfaApplication.getInstance().getLoginEntity().getAccountID().equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderAccountID"))))) {
            btnRight.setText(R.string.label_text_More);
            // The right button stays hidden unless the order's status key equals "07" and the user
            // has approval or edit permission or is the account that placed the order.
            btnRight.setTag(false);
        } else {
            btnRight.setVisibility(View.GONE);
        }


        TextViewEx txvTitle = (TextViewEx) this.findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_text_OrderDetail);


        txvCustomerName = (TextView) findViewById(R.id.customer_name);
        txvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        txvOrderDatetime = (TextView) findViewById(R.id.tv_order_datetime);
        txvOrderRemark = (TextView) findViewById(R.id.tv_order_remark);
        txvOrderAcount = (TextView) findViewById(R.id.tv_order_all_acount);
        txvAddress = (TextView) findViewById(R.id.tv_order_customer_address);
        txvPhoneNumber = (TextView) findViewById(R.id.tv_order_phone_number);
        txvPerson = (TextView) findViewById(R.id.tv_order_person);

        txvExpand = (TextView) findViewById(R.id.txvExpand);
        txvExpand.setOnClickListener(this);

        imEexpandInfo = (ImageView) findViewById(R.id.im_expand);
        imEexpandInfo.setOnClickListener(this);
        // The tag stores whether the extra info is expanded. onClick casts it to boolean, so it
        // must be set here before any click.
        imEexpandInfo.setTag(false);
        llMoreInfo = (LinearLayout) findViewById(R.id.ll_more_info);
        llMoreInfo.setVisibility(View.GONE);

        expandLvDetail = (ExpandableListView) this.findViewById(R.id.rv_detail_list);
        expandLvDetail.setGroupIndicator(null);//不显示默认的分组指示图标
        // The adapter already exists because onCreate calls initData() first. Data arrives later,
        // through refresh.
        expandLvDetail.setAdapter(mOrderListDetailAdapter);
        expandLvDetail.setDivider(new ColorDrawable(Color.BLUE));
        expandLvDetail.setChildDivider(new ColorDrawable(Color.WHITE));

        expandLvDetail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups stay expanded.
                return true;
            }
        });

        // Started last, so every view field is assigned before the callback's initView(data)
        // writes to them.
        executeOrderDetail();
    }

    private boolean isHaveEditPrivileges() {
        // Both privilege checks look up menu "SDD01" for the current role: one for Edit and one
        // for Approval.
        return MenuPermissionConfig.isCurrentRoleHaveMenuPermissions("SDD01", EOperationPermissions.Edit);
    }

    private boolean isHaveShenHePrivileges() {
        return MenuPermissionConfig.isCurrentRoleHaveMenuPermissions("SDD01", EOperationPermissions.Approval);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Actions are added one by one: Edit for the order's own account or edit
                // permission, and Audit for approval permission. Both require status key "07", so
                // an empty popup shows a toast instead.
                final TitleMenuPopup titleMenuPopup = new TitleMenuPopup(VehicleOrderDetailActivity.this);
                if ("07".equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderStatusKey")))) {
                    if (VSfaApplication.getInstance().getLoginEntity().getAccountID().equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderAccountID")))
                            || isHaveEditPrivileges()) {
                        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
                    }
                    if(isHaveShenHePrivileges()){
                        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_audit, R.drawable.ic_shenhe));
                    }
                }

                titleMenuPopup.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(MenuActionItem item, int positon) {
                        // The action is chosen by comparing the item's title with literal strings,
                        // so only titles that match one of these literals trigger an action.
                        String itemTitle = TextUtils.valueOfNoNull(item.mTitle);

                        switch (itemTitle) {
                            case "编辑":
                            case "Edit":
                                if(mOrderDetailsEntities.isEmpty()){
                                    ToastEx.show(getString(R.string.label_OrderEmptyInfo));
                                    return;
                                }
                                // The edit screen gets the customer, the order ID, the whole
                                // detail entity as JSON and the grouped lines converted into
                                // product entities.
                                Intent intent = new Intent(mContext, VehicleOrderAddOrModifyActivity.class);
                                intent.putExtra("CustomerID", mCustomerID);
                                intent.putExtra("CustomerName", mCustomerName);
                                intent.putExtra("OrderIDInfo", mOrderID);
                                intent.putExtra("OrderListDetailEntity", JsonUtils.toJson(mOrderListDetailEntity));
                                intent.putParcelableArrayListExtra("OrderDetailInfo", transformOrderDetailEntity(mOrderDetailsEntityListMap));
                                startActivityForResult(intent, new AvoidOnActivityResultListener() {

                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        // Only RESULT_OK from the edit screen closes this screen,
                                        // passing the same result on. Any other result leaves this
                                        // screen as it was.
                                        if (resultCode == RESULT_OK) {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                                break;
                            case "审核":
                            case "Verifikasi":
                                if(mOrderDetailsEntities.isEmpty()){
                                    ToastEx.show(getString(R.string.label_OrderInfoIsEmptyCantShenHe));
                                    return;
                                }
                                // The actual request is sent from the dialog's pass or reject
                                // button.
                                showApprovalOrderDialog();
                                break;
                            case "打印":
                            case "Print":
                                ToastEx.show(R.string.label_text_NetFunctionComing);
                                break;
                        }
                    }
                });
                if(titleMenuPopup.getActionCount() > 0) {
                    titleMenuPopup.show(btnRight);
                }else{
                    ToastEx.show(getString(R.string.label_text_NoMoreChoice));
                }
                break;

            case R.id.txvExpand:
            case R.id.im_expand:
                // If the info is currently expanded, it collapses: the remark is truncated with
                // the same 16/14 rule as initView, the extra info is hidden and the label is
                // switched. Otherwise the full remark and the extra info are shown.
                if ((boolean)imEexpandInfo.getTag()) {
                    if(mOrderRemark.length() < 16) {
                        txvOrderRemark.setText(mOrderRemark);
                    } else {
                        txvOrderRemark.setText(String.format("%s...",mOrderRemark.substring(0,14)));
                    }
                    llMoreInfo.setVisibility(View.GONE);
                    imEexpandInfo.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_list_group));
                    imEexpandInfo.setTag(false);
                    txvExpand.setText("展开");
                } else {
                    txvOrderRemark.setText(mOrderRemark);
                    llMoreInfo.setVisibility(View.VISIBLE);
                    imEexpandInfo.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_list_group2));
                    imEexpandInfo.setTag(true);
                    txvExpand.setText("收起");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        initData();
        initView();
    }

    /**
     * The negative button rejects and the positive button passes, both through executeReviewed.
     * The neutral button has no listener, so it only closes the dialog.
     */
    private void showApprovalOrderDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_OrderShenHeInfo)
                .setMessage(R.string.label_ShenHeInfoMsg)
                .setNegativeButton(R.string.label_text_NoPass, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeReviewed(false);
                    }
                })
                .setPositiveButton(R.string.label_text_Pass, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executeReviewed(true);
                    }
                })
                .setNeutralButton(R.string.label_cancel, null)
                .create().show();
    }
    /**
     * Created on first use and reused afterwards, so repeated failures show the same dialog.
     */
    private AlertDialog netErrorDialog;
    private void showNetErrorDialog() {
        if (netErrorDialog == null) {
            // The dialog cannot be cancelled, so the user must pick retry or cancel. Retry reopens
            // the approval dialog so the choice is made again, rather than resending the previous
            // one.
            netErrorDialog = new AlertDialog.Builder(mContext).setCancelable(false)
                    .setMessage(R.string.info_net_error_infomation)
                    .setPositiveButton(R.string.label_again,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showApprovalOrderDialog();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .create();
        }
        netErrorDialog.show();
    }

    /**
     * Each group key becomes one product entity: the small-unit product is looked up by the key's
     * SKU, and the big-unit product, if any, by the key's big line product ID. All entries of the
     * group become use-type sub-items built with both products.
     */
    private ArrayList<OrderDetailProductEntity> transformOrderDetailEntity(Map<OrderDetailsEntity, List<OrderDetailsEntity>> mAllForSubmitDataMap) {
        ArrayList<OrderDetailProductEntity> resultList = new ArrayList<>();
        final ProductEntity.ProductEntityDao productEntityDao = new ProductEntity.ProductEntityDao(this);
        // Timestamps count down in map order: with three groups they are 3, 2 and 1.
        int timestamp = mAllForSubmitDataMap.keySet().size();
        for (OrderDetailsEntity taskEntity : mAllForSubmitDataMap.keySet()) {
            final ProductEntity productEntitySmall = productEntityDao.getProductDetail(taskEntity.getSKU());

            OrderDetailProductEntity orderDetailProductEntity = OrderDetailProductEntity.newEntity(productEntitySmall);
            orderDetailProductEntity.setStockSatus(taskEntity.getStockSatus());

            ProductEntity productBigTEntity = null;
            OrderDetailsEntity onlyOneBigItem = taskEntity.getBigOrderDetailsEntity();
            // Only the key's big line decides the big product. productBigTEntity stays null when
            // the key has none.
            if (onlyOneBigItem != null) {
                productBigTEntity = productEntityDao.getProductDetail(onlyOneBigItem.getProductID());
                orderDetailProductEntity.setBigProductID(productBigTEntity.getTID());
                orderDetailProductEntity.setBigUnit(productBigTEntity.getProductUnit());
                orderDetailProductEntity.setBigProductName(productBigTEntity.getProductName());
                orderDetailProductEntity.setBigCostPrice(productBigTEntity.getCostPrice());
                orderDetailProductEntity.setBigMaxPrice(productBigTEntity.getMaxPrice());
                orderDetailProductEntity.setBigMinPrice(productBigTEntity.getMinPrce());
                orderDetailProductEntity.setBigStandardPrice(productBigTEntity.getStandardPrice());
            }

            List<OrderUseTypeDetailProduct> subOrderUseTypeDetailProductList = new ArrayList<>();
            double productSum = 0;
            for (OrderDetailsEntity subItemOrderDetailsEntity : mAllForSubmitDataMap.get(taskEntity)) {
                OrderUseTypeDetailProduct orderUseTypeDetailProduct = OrderUseTypeDetailProduct.newInstance(subItemOrderDetailsEntity.getUseTypeKey(),
                        subItemOrderDetailsEntity.getUseType(), subItemOrderDetailsEntity,
                        productEntitySmall, productBigTEntity);
                // Only priced non-gift sub-items add to the total, counting both the small sum and
                // the big sum. Example: small sum 10 and big sum 24 give 34, and an unpriced gift
                // adds nothing. These sub-items also move to the front of the list.
                if (orderUseTypeDetailProduct.isHadValidPriceAndNotGiftType()) {
                    productSum += subItemOrderDetailsEntity.getSum() + (subItemOrderDetailsEntity.getBigOrderDetailsEntity() == null ? 0 : subItemOrderDetailsEntity.getBigOrderDetailsEntity().getSum());
                    subOrderUseTypeDetailProductList.add(0, orderUseTypeDetailProduct);
                } else {
                    subOrderUseTypeDetailProductList.add(orderUseTypeDetailProduct);
                }
            }

            // The total is stored as the double's string form, for example "34.0".
            orderDetailProductEntity.setTotalAmount("" + productSum);
            orderDetailProductEntity.setSubItems(subOrderUseTypeDetailProductList);
            orderDetailProductEntity.setTimestamp(timestamp);
            resultList.add(orderDetailProductEntity);

            timestamp--;
        }
        return resultList;
    }

    /**
     * Passed as the class token to the detail request, so its Data is typed as
     * OrderListDetailEntity.
     */
    private static class AsyncResponseOrderDetailEntity extends AsyncBaseEntity<OrderListDetailEntity> {

    }

    /**
     * Empty payload type: the approval response is judged only by its error flag and message.
     */
    public static class ResultResponseParams {

    }

    /**
     * Response type passed as the class token to the approval request in executeReviewed.
     */
    public static class ResultResponse extends AsyncBaseEntity<net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderDetailActivity.ResultResponseParams> {

    }

}
