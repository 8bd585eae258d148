/*
 * Shows one order's header and product lines fetched from the server by order ID, and lets the
 * user approve, reject or edit the order from a title-bar menu. onCreate runs initData() to read
 * the ID and build the list adapter over the shared LinkedHashMap, then initView() binds the views
 * and starts the detail request. The request's callback fills the map and header fields, then
 * populates the views. Editing turns the map back into a save-data object passed as JSON to the
 * add/modify screen, and approval posts a pass/fail flag. A successful approval or edit sets
 * RESULT_OK and closes this screen.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderDetail_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.Order_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.adapter.OrderListDetailAdapter_MPU;

public class VehicleOrderDetailActivity_MPU extends VSfaBaseActivity implements View.OnClickListener {

    /**
     * mOrderID comes from the "orderId" extra and is sent with both server calls; mCustomerName is
     * copied from the detail response and forwarded to the edit screen.
     */
    private String mOrderID,mCustomerName;
    private LinearLayout llMoreInfo;
    private TextView txvCustomerName,txvOrderNumber,txvOrderDatetime,txvOrderRemark,txvOrderAcount,txvAddress,txvPhoneNumber,txvPerson,txvExpand;
    private OrderListDetailAdapter_MPU mOrderListDetailAdapter;
    private ExpandableListView expandLvDetail;
    private AlertDialog netErrorDialog;
    /**
     * Header values copied from the detail response by initData(Order_MPU); getEditData sends them
     * to the edit screen, and the remark is also shortened for display.
     */
    private String mOrderRemark,
            mOrderType,
            mExpectedDeliveryDate,mCustomerID;
    private ImageView imEexpandInfo;
    private ButtonEx btnRight;

    /**
     * Each detail row is a group key and its use types are the children. The LinkedHashMap keeps
     * server order, so the group indexes expanded in initView follow the same order as the edit
     * payload. This instance is handed to the adapter in initData() while still empty and is
     * filled later, so it is only filled and never reassigned.
     */
    private final Map<OrderDetail_MPU,List<OrderDetail_MPU.UseType>> mOrderDetailsEntityListMap = new LinkedHashMap<>();

    /**
     * Loads the order by mOrderID. A null response shows the no-network toast and closes the
     * screen, a server error shows its message and closes, and missing data or an empty detail
     * list shows a toast and closes. Only a non-empty order reaches the view code.
     */
    private void executeOrderDetail(){
        new AsyncGetInterface<>(VehicleOrderDetailActivity_MPU.this, "CXOrderManage.Order.GetOrderDetail_MPU",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseOrderDetailEntity>(){
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseOrderDetailEntity info) {
                        if (info == null){
                            ToastEx.makeTextAndShowLong(getString(R.string.label_info_NotNetWarningMsg));
                            finish();
                            return;
                        }
                        if (info.isResultHadError()){
                            ToastEx.makeTextAndShowLong(info.Message);
                            finish();
                            return;
                        }
                        // Data is checked for null first, so getOrderDetailsEntity is only called
                        // on a present order.
                        if (info.Data == null || info.Data.getOrderDetailsEntity().isEmpty()){
                            ToastEx.makeTextAndShowShort(getString(R.string.label_NotGetOrderDetailInfol));
                            finish();
                        } else {
                            // State must be filled before the views, because initView(Order_MPU)
                            // reads mOrderRemark and the map size.
                            initData(info.Data);
                            initView(info.Data);
                        }
                    }
                }, AsyncResponseOrderDetailEntity.class)
                .addRequestParams("OrderID",mOrderID)
                .execute();
    }

    /**
     * Sends the approval decision: true for pass and false for reject. A null response opens the
     * retry dialog, whose retry reopens the choice dialog instead of resending this flag. A server
     * error only shows its message, and success sets RESULT_OK and closes the screen.
     */
    private void executeReviewed(boolean isThrough){
        new AsyncGetInterface<>(this, "CXOrderManage.Order.ApprovalOrder",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResultResponse>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(ResultResponse info) {
                        if (info == null){
                            showNetErrorDialog();
                            return;
                        }
                        if (info.isResultHadError()){
                            ToastEx.makeTextAndShowLong(info.Message);
                        } else {
                            if (!info.isResultHadError()){
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                },ResultResponse.class)
                .addRequestParams("OrderID",mOrderID)
                .addRequestParams("IsThrough",isThrough)
                .execute();
    }

    /**
     * Builds the payload for the edit screen from the stored header fields and a product list
     * rebuilt from the map.
     */
    private VehicleOrderBaseNeedSaveData_MPU getEditData(String mCustomerID) {
        VehicleOrderBaseNeedSaveData_MPU editData = new VehicleOrderBaseNeedSaveData_MPU();
        editData.Remark = mOrderRemark;
        editData.OrderType = mOrderType;
        editData.ExpectedDeliveryDate = mExpectedDeliveryDate;
        editData.OrderDetailList = getEditData_getDetailList(mCustomerID);
        return editData;
    }

    /**
     * Loads the customer's SKUs into a map keyed by SKU code. Each detail row then becomes a
     * product entity built from its matching SKU and the row's stock status, with its use types
     * attached as sub-items. The list keeps the map's iteration order.
     */
    private ArrayList<OrderDetailProductEntity_MPU> getEditData_getDetailList(String mCustomerID) {
        Map<String, ProductSKUEntity> allSkuMap = new ProductSKUEntity.Dao(mContext).getAllSkuAndEntityMap(mCustomerID, null);
        final ArrayList<OrderDetailProductEntity_MPU> list = new ArrayList<>();
        for (Map.Entry<OrderDetail_MPU,List<OrderDetail_MPU.UseType>> entry:mOrderDetailsEntityListMap.entrySet()) {
            OrderDetail_MPU detail = entry.getKey();
            OrderDetailProductEntity_MPU sku = OrderDetailProductEntity_MPU.newInstance(
                    allSkuMap.get(detail.getSKU()),detail.getStockStatus(),mCustomerID,null);
            sku.setSubItems(getEditData_getNewUseTypeList(entry.getValue(),sku));
            list.add(sku);
        }
        return list;
    }

    /**
     * For each use type, indexes the saved units by product ID, creates a fresh use-type entry for
     * the SKU, and copies count and formatted price into the units whose product ID matches. Units
     * with no match are left as newInstance built them. If two saved units share a product ID, the
     * later one wins because HashMap.put overwrites.
     */
    private List<OrderUseTypeDetailProduct_MPU> getEditData_getNewUseTypeList(List<OrderDetail_MPU.UseType> useTypes, OrderDetailProductEntity_MPU sku) {
        List<OrderUseTypeDetailProduct_MPU> useTypeDetailProductList = new ArrayList<>();
        for (OrderDetail_MPU.UseType useType:useTypes) {
            Map<String, OrderDetail_MPU.Unit> unitMap = new HashMap<>();
            for (OrderDetail_MPU.Unit u : useType.getUnits()) {
                unitMap.put(u.getProductID(),u);
            }
            OrderUseTypeDetailProduct_MPU utp = OrderUseTypeDetailProduct_MPU.newInstance(useType.getUseTypeKey(),sku,null);
            utp.setRemark(useType.getRemark());
            List<ProductUnit> units = utp.getUnits();
            for (ProductUnit pu : units) {
                OrderDetail_MPU.Unit u = unitMap.get(pu.getProductID());
                if(u==null) continue;
                pu.setProductCount(u.getCount());
                pu.setProductPrice(NumberUtils.getPrice(u.getPrice()));
            }
            useTypeDetailProductList.add(utp);
        }
        return useTypeDetailProductList;
    }

    /**
     * 初始化数据
     */
    private void initData(Order_MPU result) {
        // Copies header values through TextUtils.valueOfNoNull before they are used; getEditData
        // and the remark display read these fields.
        mCustomerID = TextUtils.valueOfNoNull(result.getCustomerID());
        mCustomerName = TextUtils.valueOfNoNull(result.getCustomerName());
        mOrderRemark = TextUtils.valueOfNoNull(result.getRemark());
        mOrderType = TextUtils.valueOfNoNull(result.getOrderType());
        mExpectedDeliveryDate = TextUtils.valueOfNoNull(result.getREQDeliverDate());

        // Adds one group per detail row, keyed by the row object itself. The map is never cleared,
        // so this relies on being called once per screen.
        for (OrderDetail_MPU entity:result.getOrderDetailsEntity()) {
            mOrderDetailsEntityListMap.put(entity,entity.getUseTypes());
        }
    }

    /**
     * Runs from onCreate before initView(): reads the order ID from the "orderId" extra and
     * creates the adapter over the still-empty map, so initView can attach it to the list.
     */
    public void initData(){
        Intent intent = getIntent();
        mOrderID=TextUtils.valueOfNoNull(intent.getStringExtra("orderId"));
        mOrderListDetailAdapter = new OrderListDetailAdapter_MPU(this,mOrderDetailsEntityListMap);
    }

    private void initView(Order_MPU info) {
        txvCustomerName.setText(TextUtils.valueOfNoNull(info.getCustomerName()));
        txvOrderNumber.setText(TextUtils.valueOfNoNull(info.getOrderNumber()));
        txvOrderDatetime.setText(TextUtils.valueOfNoNull(info.getOrderDate()));
        // A remark under 16 characters is shown whole. A longer one shows its first 14 characters
        // plus "...", so a 20-character remark becomes 17 characters. The collapse branch in
        // onClick applies the same rule.
        txvOrderRemark.setText((mOrderRemark.length()<16)?mOrderRemark:mOrderRemark.substring(0,14)+"...");
        // A blank total leaves the amount empty; otherwise it is formatted with
        // NumberUtils.getPrice.
        txvOrderAcount.setText(TextUtils.isEmptyOrOnlyWhiteSpace(info.getTotalSum())?null:NumberUtils.getPrice(info.getTotalSum()));
        txvAddress.setText(TextUtils.valueOfNoNull(info.getCustomerAddress()));
        txvPhoneNumber.setText(TextUtils.valueOfNoNull(info.getContactsPhone()));
        txvPerson.setText(TextUtils.valueOfNoNull(info.getPersonName()));

        // After the adapter refreshes, every group index from 0 to size-1 is expanded. Group
        // clicks are consumed in initView, so the groups stay open.
        mOrderListDetailAdapter.refresh();
        for (int i = 0; i < mOrderDetailsEntityListMap.size(); i++) {
            expandLvDetail.expandGroup(i);
        }

        getCheckBox(R.id.ckbShiFen).setVisibility(CM01_LesseeCM.isNeedShowShiFen() ? View.VISIBLE : View.GONE);
        // The check box is ticked only when the order type equals "02"; its visibility depends on
        // the lessee setting.
        getCheckBox(R.id.ckbShiFen).setChecked("02".equals(info.getOrderType()));
        getTextView(R.id.tvPlanDateTime).setVisibility(CM01_LesseeCM.isNeedShowExpectedDeliveryDate()? View.VISIBLE : View.GONE);
        // The requested delivery date is reformatted to yyyy-MM-dd and shown with the "期望" label.
        getTextView(R.id.tvPlanDateTime).setText(String.format("期望:%s",
                VSfaInnerClock.getNewPatternFromDBDateTime(info.getREQDeliverDate(), "yyyy-MM-dd")));
    }

    /**
     * 初始化布局
     */
    private void initView () {
        // Binds the title buttons, header views and detail list, then starts the detail request at
        // the end. The adapter must already exist, which is why onCreate calls initData() first.
        findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (ButtonEx) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        // The right button appears only when the "orderStatusKey" extra is "07" and the user has
        // approval or edit permission, or is the account passed as "orderAccountID". Otherwise the
        // button is hidden.
        boolean isCanShowRightButton=false;
        if("07".equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderStatusKey")))){
            if(isHaveShenHePrivileges() || isHaveEditPrivileges() || VSfaApplication.getInstance().getLoginEntity().getAccountID().equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderAccountID")))){
                isCanShowRightButton=true;
            }
        }
        if(isCanShowRightButton){
            btnRight.setText(R.string.label_text_More);
            btnRight.setTag(false);
        }else{
            btnRight.setVisibility(View.GONE);
        }

        ((TextViewEx)findViewById(R.id.txvTitle)).setText(R.string.label_text_OrderDetail);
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
        // The image's tag holds the expanded state; it starts false with the extra info hidden.
        imEexpandInfo.setTag(false);
        llMoreInfo = (LinearLayout) findViewById(R.id.ll_more_info);
        llMoreInfo.setVisibility(View.GONE);
        expandLvDetail = (ExpandableListView)findViewById(R.id.rv_detail_list);
        expandLvDetail.setGroupIndicator(null);
        expandLvDetail.setAdapter(mOrderListDetailAdapter);
        expandLvDetail.setDivider(new ColorDrawable(Color.BLUE));
        expandLvDetail.setChildDivider(new ColorDrawable(Color.WHITE));
        // Returning true consumes group clicks, so the user cannot collapse the expanded groups.
        expandLvDetail.setOnGroupClickListener (new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        executeOrderDetail();
    }

    /**
     * Both permission checks test the same menu code "SDD01", for different operations.
     */
    private boolean isHaveEditPrivileges() {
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
                // The popup is rebuilt on each click. Edit is added for the order's own account or
                // a user with edit permission, and Audit for approval permission, both only when
                // the status extra is "07".
                TitleMenuPopup titleMenuPopup = new TitleMenuPopup(this);
                if("07".equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderStatusKey")))){

                    if(VSfaApplication.getInstance().getLoginEntity().getAccountID().equals(TextUtils.valueOfNoNull(getIntent().getStringExtra("orderAccountID"))) || isHaveEditPrivileges()){
                        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_edit,R.drawable.ic_edit));
                    }
                    if(isHaveShenHePrivileges()){
                        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_audit,R.drawable.ic_shenhe));
                    }
                }
                titleMenuPopup.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(MenuActionItem item, int positon) {
                        // Items are matched by their displayed title, with two spellings accepted
                        // for each action.
                        switch (TextUtils.valueOfNoNull(item.mTitle)){
                            case "审核":
                            case "Verifikasi":
                                // Approval needs at least one product line; an empty map only
                                // shows a toast.
                                if(mOrderDetailsEntityListMap.isEmpty()){
                                    ToastEx.show(getString(R.string.label_OrderInfoIsEmptyCantShenHe));
                                } else {
                                    showApprovalOrderDialog();
                                }
                                break;
                            case "编辑":
                            case "Edit":
                                if(mOrderDetailsEntityListMap.isEmpty()){
                                    ToastEx.show(getString(R.string.label_OrderEmptyInfo));
                                } else {
                                    // Passes the customer, order ID and the JSON edit payload. If
                                    // the edit screen returns RESULT_OK, this screen also returns
                                    // RESULT_OK and closes.
                                    Intent intent = new Intent(mContext,VehicleOrderAddOrModifyActivity_MPU.class);
                                    intent.putExtra("CustomerID",mCustomerID);
                                    intent.putExtra("CustomerName",mCustomerName);
                                    intent.putExtra("OrderIDInfo", mOrderID);
                                    intent.putExtra("SavedDataJson", JsonUtils.toJson(getEditData(mCustomerID)));
                                    startActivityForResult(intent, new AvoidOnActivityResultListener() {
                                        @Override
                                        public void onActivityResult(int resultCode, Intent data) {
                                            if(resultCode == RESULT_OK){
                                                setResult(RESULT_OK);finish();
                                            }
                                        }
                                    });
                                }
                                break;
                            case "打印":
                            case "Print":
                                ToastEx.show(R.string.label_text_NetFunctionComing);
                                break;
                        }
                    }
                });
                // The popup opens only if at least one action was added; otherwise a no-choices
                // toast is shown.
                if(titleMenuPopup.getActionCount()>0) {
                    titleMenuPopup.show(btnRight);
                }else{
                    ToastEx.show(getString(R.string.label_text_NoMoreChoice));
                }
                break;
            case R.id.txvExpand:
            case R.id.im_expand:
                // The text label and the icon share this toggle. When expanded, it collapses: the
                // remark is truncated by the 16/14 rule, the extra info is hidden, and the icon,
                // tag and label switch back. Otherwise it shows the full remark and the extra
                // info.
                if ((boolean)imEexpandInfo.getTag()){
                    if(mOrderRemark.length()<16){
                        txvOrderRemark.setText(mOrderRemark);
                    }else{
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
        // setContentView must come before initView's findViewById calls, and initData before
        // initView, because initView sets the adapter on the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        initData();
        initView();
    }

    /**
     * Reject sends false, Pass sends true, and the neutral button only closes the dialog.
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
                .create()
                .show();
    }
    /**
     * Built once and reused, and not cancelable. The retry button reopens the approval dialog, so
     * the user picks pass or reject again.
     */
    private void showNetErrorDialog() {
        if (netErrorDialog == null) {
            netErrorDialog = new AlertDialog.Builder(mContext).setCancelable(false)
                    .setMessage(R.string.info_net_error_infomation)
                    .setPositiveButton(R.string.label_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showApprovalOrderDialog();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel,null)
                    .create();
        }
        netErrorDialog.show();
    }
    /**
     * Response type for GetOrderDetail_MPU; its Data is the Order_MPU used by initData and
     * initView.
     */
    private static class AsyncResponseOrderDetailEntity extends AsyncBaseEntity<Order_MPU> {}
    public static class ResultResponseParams { }
    /**
     * Response type for ApprovalOrder; its payload is empty, so only the error flag and message
     * are read.
     */
    public static class ResultResponse extends AsyncBaseEntity<ResultResponseParams> { }
}
