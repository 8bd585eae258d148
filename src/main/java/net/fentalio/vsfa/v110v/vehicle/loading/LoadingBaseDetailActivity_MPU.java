/*
 * Shows one vehicle loading bill as an Android screen and lets the user cancel or print it;
 * subclasses fill in the per-status layout through differByBill. The bill arrives as a JSON string
 * in the launching intent and is parsed once and cached in mVehicleLoadBill. onCreate first builds
 * the data lists and adapters, then binds the views, then applies visibility rules in a fixed
 * order. invokeLoadVehicleDetailAsync fetches the detail rows from the server into
 * mListLoadVehicleBill, the batch map of the detail adapter and the mTotalInfo totals. Printing
 * and the totals bar both read from those same shared lists and from mTotalInfo.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import net.fentalio.vsfa.v007v.print.VSfaPrintRecord;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.C042;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.LoadDeliveryEntity;
import net.fentalio.vsfa.v002v.entity.LoadVehicleEntity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity_MPU;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper4Detail;
import net.fentalio.vsfa.v007v.print.ApplyForBillDetailPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.adapter.LoadDeliveryPersonAdapter;
import net.fentalio.vsfa.v110v.vehicle.adapter.LoadVehicleAdapter;
import net.fentalio.vsfa.v110v.vehicle.adapter.LoadingBillDetailAdapter_MPU;
import net.fentalio.vsfa.v110v.vehicle.adapter.SelectWareHouseAdapter;
import net.fentalio.vsfa.v110v.vehicle.loading.applybill.LoadingApplyBillAddOrEditBatchItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadingBaseDetailActivity_MPU extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra key whose value is the bill as a JSON string; getExtraVehicleBillEntity parses it with
     * VehicleLoadingBillEntity.ojson2Vehicle.
     */
    public static final String EXTRA_INTENT_ON_VHEICLE_LOADING_BILL_JSON = "接受外界传递的提货单json对象";
    /**
     * Extra key for the bill status; showBtnByStatuKey compares its value with "02" and "03".
     */
    public static final String EXTRA_INTENT_OF_BILL_STATU_KEY = "提货单状态key";
    /**
     * Extra key for the read-only flag; when it is absent, isOnlyShow treats the screen as
     * read-only.
     */
    public static final String EXTRA_INTENT_IS_ONLY_SHOW = "提货单是否只能查看";
    protected LinearLayout mLayoutShowApplyFor;//是否显示申请单信息
    /**
     * Index of detail rows keyed by product ID, stock status and use-type key joined into one
     * string. Two rows that yield the same key keep only the later row here, while
     * mListLoadVehicleBill still holds both.
     */
    protected final Map<String, VehicleProductDetailEntity_MPU> mPidStatusUseTypeKeyAndEntityMap = new HashMap<>();
    protected Button btnApplyCancel;
    protected Button btnRight;
    protected AutoCompleteTextView edtVehicleNumber;
    protected AutoCompleteTextView edtPickWareHouse;
    protected AutoCompleteTextView edtDelivery;
    protected LoadVehicleAdapter mVehicleAdapter;
    protected SelectWareHouseAdapter mWareHouseAdapter;
    protected LoadDeliveryPersonAdapter mDeliveryPersonAdapter;
    protected LoadingBillDetailAdapter_MPU mLoadingBillDetailAdapter;
    protected LoadVehicleEntity mSelectVehicle;
    protected WareHouseEntity mSelectWareHouse;
    protected LoadDeliveryEntity mSelectDeliveryPerson;
    protected NLevelRecyclerTreeView mListView;                                                 //提货明细列表
    protected final List<LoadVehicleEntity> mLoadVehicles = new ArrayList<>();//车辆信息
    protected final List<WareHouseEntity> mWareHouseEntities = new ArrayList<>();//提货仓库信息
    protected final List<LoadDeliveryEntity> mDeliveryPersons = new ArrayList<>();//移交人(送货)
    /**
     * The same list instance is handed to LoadingBillDetailAdapter_MPU, so rows added here appear
     * after the adapter refreshes. It is also saved to and restored from instance state as JSON.
     */
    protected final List<VehicleProductDetailEntity_MPU> mListLoadVehicleBill = new ArrayList<>();  //提货明细列表
    /**
     * Filled lazily by getExtraVehicleBillEntity, or restored from saved state in initData, which
     * stops the intent from being parsed again.
     */
    protected VehicleLoadingBillEntity mVehicleLoadBill;//提货单信息
    /**
     * Accumulates ordered and actual counts per product and unit for the totals bar, the totals
     * popup and the print menu.
     */
    protected final ProductTotalInfoHelper4Detail mTotalInfo = new ProductTotalInfoHelper4Detail();


    /**
     * Overridable hook for mapping one detail JSON object to a row; the default maps fields by
     * reflection through JsonUtils.
     */
    protected VehicleProductDetailEntity_MPU convertJson2VehicleProductDetailEntity(JSONObject productJsonObject) throws Exception {
        return JsonUtils.fromJSONObject(productJsonObject, VehicleProductDetailEntity_MPU.class);
    }

    protected boolean is_appply = false;


    /***
     * 获取通过intent传递的提货单对象
     *
     * @return 提货单对象
     */

    public final VehicleLoadingBillEntity getExtraVehicleBillEntity() {
        // Only a non-null parse result is cached. While no bill is available, each call checks the
        // intent again and returns null, both when there are no extras and when the JSON string is
        // empty.
        if (mVehicleLoadBill == null) {
            if (getIntent() == null || getIntent().getExtras() == null) {
                return null;
            }
            String vehicleBillJsonExtra = getIntent().getExtras().getString(EXTRA_INTENT_ON_VHEICLE_LOADING_BILL_JSON);
            if (TextUtils.isEmpty(vehicleBillJsonExtra)) return null;
            mVehicleLoadBill = VehicleLoadingBillEntity.ojson2Vehicle(vehicleBillJsonExtra);
        }
        return mVehicleLoadBill;
    }

    /**
     * 调用接口取消提货单
     */

    public void invokeApplyBillCancelAsync() {

        // Sends the plan ID to the cancel service. A null response is treated as a network
        // failure. On success the activity finishes with RESULT_OK so the caller can react.
        new AsyncGetInterface<AsyncResponseChild>(this, "VehicleCall.LoadVehiclePlan.Cancel", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseChild>() {

            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseChild response) {
                if (response == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                if (response.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                    return;
                }
                ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
                setResult(RESULT_OK);
                finish();
            }
        }, AsyncResponseChild.class).addRequestParams("LoadVehiclePlanID", getExtraVehicleBillEntity() != null ? getExtraVehicleBillEntity().getLoadVehiclePlanID() : null)
                .execute();
    }

    /**
     * Only the error flag and Message inherited from AsyncBaseEntity are read, so the payload type
     * has no fields.
     */
    private static class AsyncResponseChild extends AsyncBaseEntity<ResponseCancelBill> {
    }

    private static class ResponseCancelBill {
    }

    /**
     * 获取提货单的详细信息
     */

    public void invokeLoadVehicleDetailAsync() {
        // Without a bill there is no plan ID to request, so the call stops after a toast.
        if (getExtraVehicleBillEntity() == null) {
            ToastEx.makeTextAndShowShort(R.string.label_LostLoadVechileInfo);
            return;
        }
        new AsyncGetInterface<AsyncResponseChildDetail>(this, "VehicleCall.VSFAData.GetloadVehiclePlanDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseChildDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseChildDetail response) {
                if (response == null) {
                    ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                    return;
                }
                if (response.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                    return;
                }
                try {
                    // Any exception thrown in this block, including a missing JSON field in a
                    // batch entry, ends in the catch below. Rows already added stay in the list
                    // and the totals, but the adapter refresh is skipped.
                    if (TextUtils.isEmpty(response.Data.LoadVehiclePlanDetails)) {
                        ToastEx.makeTextAndShowLong(getString(R.string.label_NotGetDataMsg));
                        return;
                    }
                    JSONArray array = new JSONArray(response.Data.LoadVehiclePlanDetails);
                    if (array.length() == 0) {
                        ToastEx.makeTextAndShowLong(R.string.label_NotGetLoadBillDetail);
                        return;
                    }
                    // Rows are appended without clearing first, so a second successful call adds
                    // every row and count a second time.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject productJsonObject = array.getJSONObject(i);
                        VehicleProductDetailEntity_MPU detailEntity = convertJson2VehicleProductDetailEntity(productJsonObject);
                        detailEntity.setResource(true);
                        mListLoadVehicleBill.add(detailEntity);
                        mPidStatusUseTypeKeyAndEntityMap.put(detailEntity.getProductID() + detailEntity.getStockSatus() + detailEntity.getUseTypeKey(), detailEntity);
                        // Batch data is read only when the lessee option is on. Each batch entry
                        // becomes an item with a fresh random ID, grouped by product ID alone. For
                        // example, one product listed under two stock statuses with two batches
                        // each ends up with a single list of four items.
                        if (CM01_LesseeCM.isEnableLoadingApplyBillAddBatchInfo()) {
                            if (productJsonObject.has("ProductBatchCodes")) {
                                JSONArray productBatchCodes = productJsonObject.getJSONArray("ProductBatchCodes");
                                for (int iProductBatchCodes = 0; iProductBatchCodes < productBatchCodes.length(); iProductBatchCodes++) {
                                    JSONObject productBatchCodeJsonObject = productBatchCodes.getJSONObject(iProductBatchCodes);
                                    String BatchCode = productBatchCodeJsonObject.getString("BatchCode");
                                    String BatchImgPath = productBatchCodeJsonObject.getString("BatchImgPath");
                                    // getString and getInt throw JSONException when the field is
                                    // missing, which aborts the whole load through the catch
                                    // below.
                                    int BatchCount = productBatchCodeJsonObject.getInt("BatchCount");

                                    ArrayList<LoadingApplyBillAddOrEditBatchItem> batchItems = mLoadingBillDetailAdapter.mLargestProductIDAndBatchItemListMap.get(detailEntity.getProductID());
                                    if (batchItems == null) {
                                        mLoadingBillDetailAdapter.mLargestProductIDAndBatchItemListMap.put(detailEntity.getProductID(), batchItems = new ArrayList<>());
                                    }
                                    LoadingApplyBillAddOrEditBatchItem batchItem = new LoadingApplyBillAddOrEditBatchItem();
                                    batchItem.setID(RandomUtils.getRrandomUUID());
                                    batchItem.setBatchName(BatchCode);
                                    batchItem.setPhotoPath(BatchImgPath);
                                    batchItem.setBatchCount(BatchCount);

                                    batchItems.add(batchItem);
                                }
                            }
                        }
                        // Counts are converted with Utils.obj2int before being added, so the
                        // totals are integer quantities grouped by product ID and unit name.
                        mTotalInfo.addCountByProductIdAndUnitName(detailEntity.getProductID(), detailEntity.getProductUnit(), Utils.obj2int(detailEntity.getCount()), Utils.obj2int(detailEntity.getActualCount()));
                    }
                    mLoadingBillDetailAdapter.refresh(); //刷新商品列表
                    // The summary text is refreshed only once, after all rows are processed.
                    getTextView(R.id.txvTotalCount).setText(mTotalInfo.getTotalCountDisplayStringByUnitName());
                } catch (Exception ex) {
                    LogEx.i("获取提货单异常", ex);
                    ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                    return;
                }
            }
        }, AsyncResponseChildDetail.class)
                .addRequestParams("LoadVehiclePlanID", getExtraVehicleBillEntity().getLoadVehiclePlanID())
                .addRequestParams("IsNeedUseType", CM01_LesseeCM.is装车申请是否需要显示UseType() ? "1" : "0")
                .execute();
    }

    private static class AsyncResponseChildDetail extends AsyncBaseEntity<ResponseLoadBillDetail> {

    }

    private static class ResponseLoadBillDetail {
        public String LoadVehiclePlanDetails;//提货单详细信息，json格式
    }


    /**
     * 根据是否只能查看决定是否显示去提货按钮
     */
    public final void isOnlyShow() {
        // The default is true, so a launch without this extra hides the loading button.
        Boolean isOnlyShow = getIntent().getBooleanExtra(EXTRA_INTENT_IS_ONLY_SHOW, true);
        if (isOnlyShow) {
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解析移交人（送货人员）的json对象
     */
    protected void parseDeliveryJson(JSONArray jArray) throws JSONException {
        // Copies every field of each JSON object into ContentValues as strings, skipping empty
        // keys, before handing them to the entity. Entries are appended to the list that backs the
        // delivery-person adapter.
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = jArray.getJSONObject(i);
            LoadDeliveryEntity entity = new LoadDeliveryEntity();
            ContentValues values = new ContentValues();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = TextUtils.valueOfNoNull(keys.next());
                if (TextUtils.isEmpty(key)) continue;
                values.put(key, TextUtils.valueOfNoNull(object.get(key)));
            }
            entity.setValues(values, true);
            mDeliveryPersons.add(entity);
        }
    }

    /**
     * Must run before any view is bound, because the adapters created here wrap the lists restored
     * from the saved state.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mVehicleLoadBill = JsonUtils.fromJson(savedInstanceState.getString("mVehicleLoadBill"), VehicleLoadingBillEntity.class);
            ArrayList<VehicleProductDetailEntity_MPU> tempList = JsonUtils.fromJson(savedInstanceState.getString("mListLoadVehicleBill"), new TypeToken<ArrayList<VehicleProductDetailEntity_MPU>>() {
            }.getType());
            if (tempList != null && tempList.size() > 0) mListLoadVehicleBill.addAll(tempList);
        }

        // Warehouses come from the local database. The vehicle list is only handed to its adapter
        // here and is not filled in this method.
        mWareHouseEntities.addAll(new WareHouseEntity.WarehouseEntityDao(this)
                .getWareHouseNameWithoutVehicleList());
        mVehicleAdapter = new LoadVehicleAdapter(this, mLoadVehicles);
        mWareHouseAdapter = new SelectWareHouseAdapter(this, mWareHouseEntities);
        mDeliveryPersonAdapter = new LoadDeliveryPersonAdapter(this, mDeliveryPersons);
        mLoadingBillDetailAdapter = new LoadingBillDetailAdapter_MPU(this, mListLoadVehicleBill);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because the views wired below need the adapters that
        // initData creates.
        initData(savedInstanceState);
        setContentView(R.layout.vehicle_loading_detail);
        // 标题
        TextView txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_apply_for_of_lading_detail);
        // 导航按钮
        findViewById(R.id.btnLeft).setOnClickListener(this);
        // 去提货按钮
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_VehicleLoading);
        btnRight.setOnClickListener(this);
        //取消提货单按钮
        btnApplyCancel = (Button) findViewById(R.id.btnApplyCancel);
        btnApplyCancel.setOnClickListener(this);

        findViewById(R.id.btnPrint).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                mTotalInfo.showPrintMenu(mContext, LoadingBaseDetailActivity_MPU.this::startPrint);
            }
        });

        // 车牌号
        edtVehicleNumber = (AutoCompleteTextView) findViewById(R.id.edtVehicleNumber);
        edtVehicleNumber.setFocusable(false);//先设置为false，否则当activity执行完onCreate方法后，就会自动获取到焦点，弹出车辆信息框
        edtVehicleNumber.setFocusableInTouchMode(false);
        edtVehicleNumber.setOnClickListener(this);
        // With a threshold of 1, a single typed character is enough to filter the suggestions;
        // clicks open the full list through showDropDown in onClick.
        edtVehicleNumber.setThreshold(1);
        edtVehicleNumber.setAdapter(mVehicleAdapter);
        edtVehicleNumber.setOnItemClickListener(this);
        //提货仓库
        edtPickWareHouse = (AutoCompleteTextView) findViewById(R.id.edtPickWareHouse);
        edtPickWareHouse.setThreshold(1);
        //设置属性为false，解决当activity先执行完onCreate方法后，就会自动弹出提货仓库信息框
        edtPickWareHouse.setFocusable(false);
        edtPickWareHouse.setFocusableInTouchMode(false);
        edtPickWareHouse.setOnClickListener(this);
        edtPickWareHouse.setAdapter(mWareHouseAdapter);
        edtPickWareHouse.setOnItemClickListener(this);
        //移交人(送货人员)
        edtDelivery = (AutoCompleteTextView) findViewById(R.id.edtSendPerson);
        edtDelivery.setThreshold(1);
        edtDelivery.setFocusable(false);
        edtDelivery.setFocusableInTouchMode(false);
        edtDelivery.setOnClickListener(this);
        edtDelivery.setAdapter(mDeliveryPersonAdapter);
        edtDelivery.setOnItemClickListener(this);
        //提货明细列表
        mListView = (NLevelRecyclerTreeView) findViewById(R.id.listView);
        mListView.setAdapter(mLoadingBillDetailAdapter);
        mListView.setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView clickedView, NLevelRecyclerTreeView.NLevelTreeNode clickedNode) {
                return true;
            }
        });

        mLayoutShowApplyFor = (LinearLayout) findViewById(R.id.layoutShowApplyFor);
        mLayoutShowApplyFor.setVisibility(View.VISIBLE);

        // The fields are filled only as display text. mSelectVehicle, mSelectWareHouse and
        // mSelectDeliveryPerson stay null until the user picks from a drop-down.
        if (getExtraVehicleBillEntity() != null) {
            edtVehicleNumber.setText(getExtraVehicleBillEntity().getVehicleNumber());
            edtPickWareHouse.setText(getExtraVehicleBillEntity().getWarehouseName());
            edtDelivery.setText(getExtraVehicleBillEntity().getPersonName());
        }
        initView_TongJiBar();

        // Order matters: showBtnByStatuKey runs last, so statuses "02" and "03" hide btnRight even
        // when isOnlyShow or differByBill made it visible.
        isOnlyShow();

        differByBill();

        showBtnByStatuKey();
    }

    protected void initView_TongJiBar() {
        getView(R.id.bottomLine).setVisibility(View.VISIBLE);
        getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);
        OnNoRepeatClickListener.OnClickListener toggleTotalCountListener = new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                initView_TongJiBar_toggleTotalCountDetail();
            }
        };
        getView(R.id.txvCountLabel).setOnClickListener(toggleTotalCountListener);
        getView(R.id.txvTotalCount).setOnClickListener(toggleTotalCountListener);
    }

    protected void initView_TongJiBar_toggleTotalCountDetail() {
        // The tag on the totals view records whether the popup is open. Opening it sets the tag
        // and the down arrow. When the popup is dismissed, its listener calls this method again,
        // which takes the else branch, clears the tag and restores the up arrow.
        if (!"显示中".equals(getTextView(R.id.txvTotalCount).getTag())) {
            getTextView(R.id.txvTotalCount).setTag("显示中");
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_down, 0);
            mTotalInfo.showTotalCountDetailView(mActivity, getView(R.id.bottomLine), getView(R.id.topLine),
                    new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            initView_TongJiBar_toggleTotalCountDetail();
                        }
                    });
        } else {
            getTextView(R.id.txvTotalCount).setTag(null);
            getTextView(R.id.txvTotalCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_up, 0);
            mTotalInfo.hideTotalCountDetailView();
        }
    }

    /**
     * 不同提货单状态的页面显示
     */
    public abstract void differByBill();

    /**
     * 根据提货单状态判断是否显示按钮
     */
    public void showBtnByStatuKey() {
        // A missing extra becomes an empty string, which matches no case, so no visibility
        // changes. Status "02" hides both action buttons; "03" hides the loading button and the
        // apply-for section.
        String statuKey= TextUtils.valueOfNoNull(getIntent().getStringExtra(EXTRA_INTENT_OF_BILL_STATU_KEY));
        switch (statuKey) {
            case "02":
                btnRight.setVisibility(View.GONE);
                btnApplyCancel.setVisibility(View.GONE);
                break;
            case "03":
                btnRight.setVisibility(View.GONE);
                mLayoutShowApplyFor.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNow(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK closes this screen as well and passes RESULT_OK
        // back to its own caller.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtVehicleNumber://车牌号
                edtVehicleNumber.showDropDown();
                break;
            case R.id.edtPickWareHouse://提货仓库
                edtPickWareHouse.showDropDown();
                break;
            case R.id.edtSendPerson://送货人员（移交人）
                edtDelivery.showDropDown();
                break;
            case R.id.btnLeft://返回按钮
                onBackPressed();
                break;
            case R.id.btnApplyCancel://提货单取消
                // Cancellation needs confirmation: "no" only closes the dialog, and "yes" calls
                // the cancel service.
                MessageUtils.showQuestionMessageBox(this,
                        R.string.info_ensure_cancel,
                        R.string.answer_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击确认按钮调用接口取消提货单
                                invokeApplyBillCancelAsync();
                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The branch is chosen by an exact match on the adapter's class name, so an adapter
        // subclass would not match. Any adapter that is neither the delivery nor the vehicle
        // adapter is treated as the warehouse adapter and its item is cast to WareHouseEntity.
        if (parent.getAdapter().getClass().getName().equals(LoadDeliveryPersonAdapter.class.getName())) {
            //获取选中的送货人员（移交人）
            mSelectDeliveryPerson = (LoadDeliveryEntity) parent.getAdapter().getItem(position);
            // 设置文本并把光标移到末尾
            edtDelivery.setText(mSelectDeliveryPerson.getPersonName());
            edtDelivery.setSelection(edtDelivery.length());
            //隐藏下拉列表
            edtDelivery.dismissDropDown();
            //重新设置此控件可以获得焦点
            edtDelivery.setFocusable(true);
        } else if (parent.getAdapter().getClass().getName().equals(LoadVehicleAdapter.class.getName())) {
            //获取选中的车辆信息
            mSelectVehicle = (LoadVehicleEntity) parent.getAdapter().getItem(position);
            // 设置文本并把光标移到末尾
            edtVehicleNumber.setText(mSelectVehicle.getVehicleNumber());
            edtVehicleNumber.setSelection(edtVehicleNumber.length());
            //隐藏下拉列表
            edtVehicleNumber.dismissDropDown();
            //重新设置此控件可以获得焦点
            edtVehicleNumber.setFocusable(true);

        } else {
            //获取选中的提货仓库
            mSelectWareHouse = (WareHouseEntity) parent.getAdapter().getItem(position);
            // 设置文本并把光标移到末尾
            edtPickWareHouse.setText(mSelectWareHouse.getWarehouseName());
            edtPickWareHouse.setSelection(edtPickWareHouse.length());
            //隐藏下拉列表
            edtPickWareHouse.dismissDropDown();
            //重新设置此控件可以获得焦点
            edtPickWareHouse.setFocusable(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored as JSON strings and read back in initData on recreation. The
        // batch map and mTotalInfo are not saved here.
        outState.putString("mVehicleLoadBill", JsonUtils.toJson(mVehicleLoadBill));
        outState.putString("mListLoadVehicleBill", JsonUtils.toJson(mListLoadVehicleBill));
    }

    public final void startPrint(ProductTotalInfoHelper4Detail mHelper) {
        ApplyForBillDetailPrintTemplate template = new ApplyForBillDetailPrintTemplate(this);
        // Header fields fall back to empty strings when no bill is available. The operator name
        // and print time come from the last login and the app's internal clock.
        template.setInvoiceNumber(getExtraVehicleBillEntity() == null ? "" : getExtraVehicleBillEntity().getLoadVehiclePlanNumber());
        template.setWarehouseName(getExtraVehicleBillEntity() == null ? "" : getExtraVehicleBillEntity().getWarehouseName());
        template.setMakerPersonName(getExtraVehicleBillEntity() == null ? "" : getExtraVehicleBillEntity().getPersonName());
        template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        template.setOptDateTime(VSfaInnerClock.getCurrentDate());
        // A null helper prints one line per product from mListLoadVehicleBill. Otherwise only the
        // summary from the helper is printed. The print is recorded before it is sent to the
        // printer.
        if (mHelper == null) {
            startPrintWithDetail(template);
        } else {
            template.setTotalInfo(mHelper.getPrintInfo());
        }
        VSfaPrintRecord.addApplyForBillDetailPrintRecord(template);
        PrintHelper.Print(this, template);
    }

    private void startPrintWithDetail(ApplyForBillDetailPrintTemplate template) {
        List<ApplyForBillDetailPrintTemplate.Product> productList = new ArrayList<>(mListLoadVehicleBill.size());
        // The monetary and count totals are computed only in builds where
        // BuildConfig.IS_DEV_FOR_JMLJXS is set. In other builds they stay at zero and are never
        // passed to the template.
        BigDecimal OrderAmount = BigDecimal.ZERO, ActualAmount = BigDecimal.ZERO;
        int totalCount = 0, totalActualCount = 0;
        for (VehicleProductDetailEntity_MPU detailEntity : mListLoadVehicleBill) {
            ApplyForBillDetailPrintTemplate.Product product = new ApplyForBillDetailPrintTemplate.Product();
            product.Status = VSfaConfig.getStockSatusMap().get(detailEntity.getStockSatus());
            product.Name = detailEntity.getProductName();
            if (CM01_LesseeCM.is装车申请是否需要显示UseType()) {
                // With the use-type option on, the name gets a prefix in brackets, so a row whose
                // use type has the long name X and whose product is Y prints as "[X]Y".
                product.Name = String.format("[%s]%s", C042.getUseTypeLongName(detailEntity.getUseTypeKey()), product.Name);
            }
            product.ActualCount = NumberUtils.getInt(detailEntity.getActualCount());
            product.Count = NumberUtils.getInt(detailEntity.getCount());
            product.Unit = detailEntity.getProductUnit();

            if (BuildConfig.IS_DEV_FOR_JMLJXS) {
                int actualCount = Utils.obj2int(detailEntity.getActualCount(), 0);
                totalActualCount += actualCount;
                int count = Utils.obj2int(detailEntity.getCount(), 0);
                totalCount += count;

                // Only priced, non-gift rows add money, using the local standard price. For
                // example, a price of 2.50 with count 4 and actual count 3 adds 10.00 to
                // OrderAmount and 7.50 to ActualAmount.
                if (detailEntity.isHadValidPriceAndNotGiftType()) {
                    BigDecimal tempPrice = ProductEntity.ProductEntityDao.getStandardPrice(detailEntity.getProductID());
                    ActualAmount = ActualAmount.add(tempPrice.multiply(new BigDecimal(actualCount)));
                    OrderAmount = OrderAmount.add(tempPrice.multiply(new BigDecimal(count)));
                }
            }

            // Rows whose ordered and actual counts are both zero or negative are left off the
            // printout. The totals above have already included their counts.
            if (Utils.obj2int(product.Count, 0) <= 0 && Utils.obj2int(product.ActualCount, 0) <= 0) continue;

            productList.add(product);
        }

        if (BuildConfig.IS_DEV_FOR_JMLJXS) {
            // When nothing has actually been loaded yet, the ordered figures are printed. For
            // example, rows with counts 5 and 3 and actual counts 0 print a total of 8 and
            // OrderAmount. Otherwise the actual count and ActualAmount are used.
            if (totalActualCount == 0) {
                template.setProductTotalCount(totalCount);
                template.setProductTotalAmount(OrderAmount);
            } else {
                template.setProductTotalCount(totalActualCount);
                template.setProductTotalAmount(ActualAmount);
            }
        }

        template.setProductList(productList);
    }
}
