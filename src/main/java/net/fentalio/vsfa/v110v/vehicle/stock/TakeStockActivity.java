/*
 * Runs a vehicle warehouse stock-take screen: the user builds a list of product rows, enters
 * counted quantities against system stock, and submits them as one stock-check request. Searchable
 * products are loaded from a local table, and the warehouse's online stock is fetched and kept in
 * a map keyed by product ID plus stock status. Rows can come from the launching intent, the
 * product-selector activity, the search-and-status dialog, or the one-key fill. mCurrentUnloadList
 * holds the rows in display order and allProductMap indexes the same rows by that key; every add
 * and delete path updates both, and the list adapter is given both.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v002v.entity.VehicleInventoryRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v002v.entity.WareHouseEntity;
import net.fentalio.vsfa.v003v.component.ReturnSalesStockSatusDialog;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.LoadingUnloadingVehicleManager;
import net.fentalio.vsfa.v110v.vehicle.adapter.SearchResultAdapter;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleReturnSelectProductActivity;

import org.json.JSONArray;
import org.json.JSONException;

    /**
     * The activity is its own listener for button clicks, search-result item clicks, search-box
     * focus changes, stock-status dialog picks and row deletions from the list adapter, so most
     * user actions end up in the handlers below.
     */
    public class TakeStockActivity extends VSfaBaseActivity implements View.OnClickListener, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<TakeStockActivity.AsyncResponseChild>, AdapterView.OnItemClickListener, View.OnFocusChangeListener, ReturnSalesStockSatusDialog.OnProductStatusSelectedListener, TakeStockListAdapter.OnProductDeleteListener {
    private TextViewEx txvTitle;
    private LinearLayout llPickWareHouse;
    private TextViewEx txvWarehouseName;
    private TextViewEx edtPickWareHouse;
    private ImageView btnScanCode;
    private ButtonEx btnAddProduct;
    private ButtonEx btnOneProduct;
    private ImageButtonEx btnLeft;
    private ButtonEx btnRight;
    private LinearLayout productList;
    private ListView lvUnloadList;
    private TakeStockListAdapter mUnloadBillListAdapter;
    private AsyncGetInterface<AsyncResponseChild> mSaveAsync;
    /**
     * Holds the order-detail entries picked in the status dialog, keyed by product ID plus stock
     * status, in insertion order; onProductStatusSelected rebuilds mSearchResultMap from it after
     * each pick.
     */
    private final Map<String, OrderDetailProductEntity> mTempVehicleOrderEntityMap = new LinkedHashMap<>();

    private LoadingUnloadingVehicleManager mLoadingUnloadingVehicleManager = new LoadingUnloadingVehicleManager();
    /**
     * Rebuilt from the online stock response on each fetch; new rows look up their system stock
     * count here, and a missing key makes that count "0".
     */
    private Map<String, ProductEntity> mPidStatusAndEntityMapOnline = new LinkedHashMap<>();//key:PID+STATUS
    /**
     * Product list derived from the online map by convertProductUnit; the one-key stock-take walks
     * this list rather than the map.
     */
    private List<ProductEntity> mSkuProductEntityListOnline = new ArrayList<>();
    public static final String EXTRA_BUNDLE_OF_BILLS_DETAIL_KEY = "接受外界传递的还货单明细 列表的key";
    /**
     * Request code for the product selector; onActivityResult acts only on results that carry it.
     */
    public static final int INTENT_ADDPRODUCT=10000;
    /**
     * Rows shown and submitted; the adapter gets this same list instance, so changes here show
     * after mUnloadBillListAdapter.refresh().
     */
    private List<VehicleProductDetailEntity> mCurrentUnloadList = new ArrayList<>();
    private LinearLayout llVehicleSearchEmpty;
    /**
     * Debounced watcher: blank or whitespace-only text hides the result panel, any other text
     * shows it and filters the search adapter with the trimmed text.
     */
    private TextWatcher mSearchTextWatcher = new DebounceHelper.TextWatcherEx() {
        @Override
        public void afterTextChangedEx(Editable editable) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(editable.toString())) {
                rlSearchResult.setVisibility(View.GONE);
            } else {
                rlSearchResult.setVisibility(View.VISIBLE);
                mSellSearchResultAdapter.filter(editable.toString().trim());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Empty payload type; callers read only the error flag, result code and message that the base
     * response entity carries.
     */
    public static class ResponseVehicleStock {
    }

    public static class AsyncResponseChild extends AsyncBaseEntity<ResponseVehicleStock> {
    }
    private View rlSearchResult;
    private ListViewEx lvSearchResult;
    private List<OrderProductEntity> mSearchList = new ArrayList<>();
    private SearchResultAdapter mSellSearchResultAdapter;
    private EditText edSearch;
    private WareHouseEntity mExtraWareHouseEntity;
    private VehicleGiveBackEntity mExtraBundleBill;
    /**
     * Index of mCurrentUnloadList by product ID plus stock status, used to skip duplicate adds,
     * find rows for the one-key fill and reset or remove rows on delete.
     */
    private Map<String, VehicleProductDetailEntity> allProductMap = new HashMap<>();
    private AsyncGetInterface<AsyncResponseChild> mAsync;

    /**
     * Converts each selected product to a row and skips any whose key is already in allProductMap,
     * so re-adding the same product and status changes nothing. New rows take their stock count,
     * and their big-pack entity's count, from the online map, defaulting to "0" when the key is
     * absent, for example if the online fetch has not yet filled the map.
     */
    private void addUnloadDetailProductEntityList(ArrayList<OrderProductEntity> selectedProducts) {
        for (OrderProductEntity orderProductEntity : selectedProducts) {
            VehicleProductDetailEntity entity = LoadingUnloadingVehicleManager.convertToVehicleEntity(orderProductEntity);
             //新增车销项，已存在 并 不加入
            if (allProductMap.get(entity.getProductID() + entity.getStockSatus()) == null) {
                ProductEntity productEntity = mPidStatusAndEntityMapOnline.get(entity.getProductID() + entity.getStockSatus());
                if (productEntity != null) {
                    //把订货量赋给库存量
                    entity.setProductStockCount(productEntity.getCount());
                } else {
                    entity.setProductStockCount("0");
                }
                VehicleProductDetailEntity bigPackEntity = entity.getBigPackEntity();
                if (bigPackEntity != null) {
                    ProductEntity productEntity1 = mPidStatusAndEntityMapOnline.get(bigPackEntity.getProductID() + bigPackEntity.getStockSatus());
                    if (productEntity1 != null) {
                        //把订货量赋给库存量
                        bigPackEntity.setProductStockCount(productEntity1.getCount());
                    } else {
                        bigPackEntity.setProductStockCount("0");
                    }
                }
                allProductMap.put(entity.getProductID() + entity.getStockSatus(), entity);
                // Index 0 puts newly added rows at the top of the list, while the one-key fill
                // appends at the end.
                mCurrentUnloadList.add(0, entity);
            }
        }
        mUnloadBillListAdapter.refresh();
    }

    /**
     * Called after a successful submit through the activity-level listener; returning RESULT_OK
     * lets the caller see that a stock check was saved.
     */
    public void afterInterface() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Checks the network first because the submit is online-only; with no connection it shows a
     * toast and never opens the confirm dialog. Choosing yes runs executeVehicleStock, choosing no
     * just dismisses.
     */
    public void confimInfo() {
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_save, R.string.answer_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.answer_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                executeVehicleStock();
            }
        });
    }

    /**
     * 执行车销盘点接口
     */
    public void executeVehicleStock() {
        // An empty detail list means no rows at all, so nothing is sent. The array is built again
        // below for the request body.
        if (getInventoryDetailArrays().isEmpty()) {
            ToastEx.makeTextAndShowLong(getString(R.string.label_TakeStockEmptyMsg));
            return;
        }
        // The request names the warehouse this screen was opened for, by name and TID, and carries
        // one detail entry per row and per big-pack entity.
        VehicleInventoryRequestParams.InventoryParams parameters = new VehicleInventoryRequestParams.InventoryParams();
        parameters.WarehouseName = mExtraWareHouseEntity.getWarehouseName();
        parameters.WarehouseID = mExtraWareHouseEntity.getTID();
        parameters.StockCheckDetail = getInventoryDetailArrays();

        VehicleInventoryRequestParams requestParams = new VehicleInventoryRequestParams();
        requestParams.Parameters = parameters;

        (mSaveAsync = new AsyncGetInterface<AsyncResponseChild>(this, "VehicleCall.StockCheck.Confirm", requestParams, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseChild>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseChild asyncResponseChild) {
                // A null response is treated as a network failure: a short toast is shown and the
                // screen stays open so the user can retry.
                if (asyncResponseChild == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }
                // On success the screen closes with RESULT_OK; on a server error the message is
                // shown in a dialog and the request details are logged.
                if (!asyncResponseChild.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    MessageUtils.showErrorMessageBox(TakeStockActivity.this, null, asyncResponseChild.Message, false);
                    LogEx.i("请求地址:", mSaveAsync.getRequestUrl());
                    LogEx.i("请求内容:", mSaveAsync.getRequestContext());
                    LogEx.i("TakeStockActivity", "提交盘点信息失败", asyncResponseChild.ResultCode, asyncResponseChild.Message);
                }
            }
        }, AsyncResponseChild.class)).setDialogMessage(getString(R.string.label_IsSubmitingDataMsg));
        mSaveAsync.execute();
    }

    /**
     * Fetches the warehouse's current stock online and rebuilds both online collections. If the
     * SKU list comes back empty it shows a toast and returns before touching any rows. Otherwise
     * it updates the rows already in the list, such as those passed in through the intent, with
     * stock counts, and may trigger the one-key action.
     */
    public void executeVehicleStockProduct() {
        InterfaceGetWarehouseStock.getInstance().requestOnlineOnlyGetJson(mActivity, mExtraWareHouseEntity.getTID(), new InterfaceGetWarehouseStock.OnGetValidDataListener() {
            @Override
            public void onGetValidData(String jsonStr, JSONArray validDetailSaleDetailArray) throws JSONException {
                mPidStatusAndEntityMapOnline.clear();
                mPidStatusAndEntityMapOnline.putAll(InterfaceGetWarehouseStock.parseStockJson(validDetailSaleDetailArray));
                mSkuProductEntityListOnline.clear();
                mSkuProductEntityListOnline.addAll(InterfaceGetWarehouseStock.convertProductUnit(mContext, mPidStatusAndEntityMapOnline));
                if (mSkuProductEntityListOnline.isEmpty()) {
                    ToastEx.makeTextAndShowShort(R.string.label_StockCountEmpty);
                    return;
                }

                // Only rows whose key exists online are updated; the others keep their current
                // values.
                if (mCurrentUnloadList != null && (!mCurrentUnloadList.isEmpty())) {
                    for (VehicleProductDetailEntity detailEntity : mCurrentUnloadList) {
                        ProductEntity productEntity = mPidStatusAndEntityMapOnline.get(detailEntity.getProductID() + detailEntity.getStockSatus());
                        if (productEntity == null) {
                            continue;
                        }
                        ProductEntity productEntity1 = productEntity.getBigPackProductEntity();
                        if (productEntity1 != null) {
                            // A big-pack entity is created only when the online product has one
                            // and the row does not; its counted quantity starts at "0".
                            if (detailEntity.getBigPackEntity() == null) {
                                VehicleProductDetailEntity entity = new VehicleProductDetailEntity();
                                entity.setProductID(productEntity1.getTID());
                                entity.setProductName(productEntity1.getProductName());
                                entity.setProductStockCount(productEntity1.getCount());
                                entity.setProductUnit(productEntity1.getProductUnit());
                                entity.setStockSatus(productEntity1.getStockSatus());
                                entity.setSpec(productEntity1.getSpec());
                                entity.setFactLoadCount("0");
                                detailEntity.setBigPackEntity(entity);
                            }
                        }
                        detailEntity.setProductStockCount(productEntity.getCount());
                        // The counted quantity is set from the row's own count value, converted
                        // through NumberUtils.getInt.
                        detailEntity.setFactLoadCount(NumberUtils.getInt(detailEntity.getCount()));
                        if (detailEntity.getBigPackEntity() != null) {
                            // If the online product has no big pack but the row does, the row's
                            // big-pack stock is set to "0".
                            detailEntity.getBigPackEntity().setProductStockCount(productEntity1 != null ? productEntity1.getCount() : "0");
                            detailEntity.getBigPackEntity().setFactLoadCount(NumberUtils.getInt(detailEntity.getBigPackEntity().getCount()));
                        }
                        // Re-putting the row under its key keeps allProductMap pointing to the
                        // same object as the list.
                        allProductMap.put(detailEntity.getProductID() + detailEntity.getStockSatus(), detailEntity);
                    }
                }
                mUnloadBillListAdapter.refresh();
                // performClick goes through onClick, so the user still sees the one-key confirm
                // dialog; nothing is filled in without a yes.
                if (CM01_LesseeCM.isEnableOneKeyTakeStock()) {
                    btnOneProduct.performClick();
                }
            }
        });

    }

    /**
     * 获取当前外界传递进来的，卸货明细
     *
     * @return 明细列表，没有时为null
     */
    private List<VehicleProductDetailEntity> getCurrentObjectProductCount() {
        // Reads the row list passed by the caller as JSON under the bills-detail extra; a missing
        // or empty string gives null.
        String jsonStr = getIntent().getStringExtra(EXTRA_BUNDLE_OF_BILLS_DETAIL_KEY);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        ArrayList<VehicleProductDetailEntity> mOldData = JsonUtils.fromJson(jsonStr, new TypeToken<ArrayList<VehicleProductDetailEntity>>() {
        }.getType());
        // An empty parsed list is also returned as null, so callers treat "no extra" and "empty
        // extra" alike.
        return (mOldData == null || mOldData.size() == 0) ? null : mOldData;
    }

    /**
     * 获取请求体中，StockDetail 对象
     *
     * @return InventoryDetailParams 列表
     */
    private List<VehicleInventoryRequestParams.InventoryDetailParams> getInventoryDetailArrays() {
        // Produces one detail entry per row plus one more for each big-pack entity; for example, 3
        // rows with one big pack give 4 entries. Batch is always empty, and both counts are turned
        // to ints through NumberUtils.getInt.
        List<VehicleInventoryRequestParams.InventoryDetailParams> array = new ArrayList<>();
        for (VehicleProductDetailEntity item : mCurrentUnloadList) {
            VehicleInventoryRequestParams.InventoryDetailParams param = new VehicleInventoryRequestParams.InventoryDetailParams();
            param.Batch = "";
            param.StockCount = NumberUtils.getInt(item.getProductStockCount());
            param.CollectCount = NumberUtils.getInt(item.getFactLoadCount());
            param.ProductID = item.getProductID();
            param.StockSatus = item.getStockSatus();
            array.add(param);
            VehicleProductDetailEntity bigPackEntity = item.getBigPackEntity();
            if (bigPackEntity != null) {
                VehicleInventoryRequestParams.InventoryDetailParams bigPackParam = new VehicleInventoryRequestParams.InventoryDetailParams();
                bigPackParam.Batch = "";
                bigPackParam.StockCount = NumberUtils.getInt(bigPackEntity.getProductStockCount());
                bigPackParam.CollectCount = NumberUtils.getInt(bigPackEntity.getFactLoadCount());
                bigPackParam.ProductID = bigPackEntity.getProductID();
                bigPackParam.StockSatus = bigPackEntity.getStockSatus();
                array.add(bigPackParam);
            }
        }
        return array;
    }

    /**
     * Fills the search source from the local sale-product table; it relies on initView having
     * created mSellSearchResultAdapter first.
     */
    private void initData() {
        StockProductEntity.Dao dao = new StockProductEntity.Dao(this);
        List<StockProductEntity> saleProductList = dao.getAllSaleProductList();
        for (StockProductEntity stockProductEntity : saleProductList) {
            mSearchList.add(OrderProductEntity.newEntity(stockProductEntity));
        }
        mSellSearchResultAdapter.setOriginalItems(mSearchList);
        mSellSearchResultAdapter.refresh();
    }

    /**
     * Binds the views and sets the title and button texts. It creates the search adapter but not
     * the row adapter, which onCreate creates later.
     */
    public void initView() {
        rlSearchResult = findViewById(R.id.rlSearchResult);
        lvSearchResult = (ListViewEx) findViewById(R.id.lvSearchResult);
        llVehicleSearchEmpty = (LinearLayout) findViewById(R.id.ll_vehicle_search_empty);
        edSearch = (EditText) findViewById(R.id.edSearch);
        edSearch.setOnFocusChangeListener(this);//失去焦点的时候会影响到产品列表刷新的问题。
        edSearch.addTextChangedListener(mSearchTextWatcher);
        lvSearchResult.setEmptyView(findViewById(R.id.ll_vehicle_search_empty));
        lvSearchResult.setOnItemClickListener(this);
        mSellSearchResultAdapter = new SearchResultAdapter(this, mSearchList);
        lvSearchResult.setAdapter(mSellSearchResultAdapter);

        txvTitle = (TextViewEx) findViewById(R.id.txvTitle);
        btnLeft = (ImageButtonEx) findViewById(R.id.btnLeft);
        btnRight = (ButtonEx) findViewById(R.id.btnRight);
        txvTitle.setText(R.string.label_text_TakeStock);
        btnRight.setText(R.string.label_done);

        llPickWareHouse = (LinearLayout) findViewById(R.id.llPickWareHouse);
        txvWarehouseName = (TextViewEx) findViewById(R.id.txvWarehouseName);
        txvWarehouseName.setText(R.string.label_text_TakeStockWarahouse);
        edtPickWareHouse = (TextViewEx) findViewById(R.id.edtPickWareHouse);
        btnScanCode = (ImageView) findViewById(R.id.btnScanCode);
        btnAddProduct = (ButtonEx) findViewById(R.id.btnAddProduct);
        btnOneProduct = (ButtonEx) findViewById(R.id.btnOneKey);
        btnOneProduct.setText(R.string.label_OneKeyTakeStock);
        // The action bar holding the one-key button is hidden by default and shown again below
        // only when the one-key stock-take setting is enabled.
        findViewById(R.id.layoutAction).setVisibility(View.GONE);
        // The row list view is looked up by the platform list ID, and onCreate pairs it with the
        // platform empty ID as its empty view.
        lvUnloadList = (ListViewEx) findViewById(android.R.id.list);

        btnScanCode.setOnClickListener(this);
        btnAddProduct.setOnClickListener(this);
        btnOneProduct.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        llPickWareHouse.setOnClickListener(this);

        // 启用一键盘点时显示操作栏
        if (CM01_LesseeCM.isEnableOneKeyTakeStock()) {
            getView(R.id.layoutAction).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only an OK result with data for INTENT_ADDPRODUCT is handled. The selector was given every
     * current row preselected (see toSelectProduct), so the returned list replaces the whole list
     * and map, and each row is rebuilt with fresh stock lookups.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((resultCode==Activity.RESULT_OK)&&data!=null) {
            if (requestCode == INTENT_ADDPRODUCT) {
                ArrayList parcelableArrayListExtra = data.getParcelableArrayListExtra("ProductData");
                if (parcelableArrayListExtra != null) {
                    allProductMap.clear();
                    mCurrentUnloadList.clear();
                    addUnloadDetailProductEntityList(parcelableArrayListExtra);
                    mUnloadBillListAdapter.refresh();
                }
            }
        }
    }

    @Override
    public void onAsyncGetInterfaceCompleted(AsyncResponseChild result) throws Exception {
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }

        if (result.isResultHadError()) {
            MessageUtils.showOkMessageBox(this, getString(R.string.label_Erro_Msg), result.Message);
            return;
        }

        ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
        afterInterface();
    }

    /**
     * Back works in two stages: with an empty, hidden search it asks before closing; otherwise it
     * only clears the search text, hides the results and drops focus.
     */
    @Override
    public void onBackPressed() {
        if (edSearch.getText().toString().equals("") && rlSearchResult.getVisibility() == View.GONE) {
            MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2Cancel, R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            edSearch.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any button action, including the ones that open
        // dialogs.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft://取消
                onBackPressed();
                break;
            case R.id.btnRight://确定
                confimInfo();
                break;
            case R.id.llPickWareHouse://选择仓库
                // Changing the warehouse first asks for confirmation, then opens the warehouse
                // picker with this screen's extras plus this class name. Whatever result comes
                // back is passed on unchanged to this screen's caller, and this screen finishes.
                MessageUtils.showQuestionMessageBox(this, R.string.info_warn_msg, R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
                        intent.putExtras(getIntent());// 把当前页的Bundle数据透传回去
                        intent.putExtra("跳转到下一个类的key", TakeStockActivity.class.getName());
                        startActivityForResult(intent, new AvoidOnActivityResultListener() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                setResult(resultCode);
                                finish();
                            }
                        });
                    }
                });
                break;
            case R.id.btnAddProduct://添加
                // Adding needs the target-warehouse info from the intent; without it a toast is
                // shown. Both Add and Scan open the same selector with the current rows
                // preselected.
                if (mExtraBundleBill == null) {
                    ToastEx.show(R.string.label_RequesetDataEmptyMsg);
                }else {
                    Intent intent = new Intent(this, VehicleReturnSelectProductActivity.class);
                    intent.putExtra("ProductData", toSelectProduct(mCurrentUnloadList));
                    startActivityForResult(intent, INTENT_ADDPRODUCT);
                }
                break;
            case R.id.btnScanCode://扫码
                if (mExtraBundleBill == null) {
                    ToastEx.show(R.string.label_RequesetDataEmptyMsg);
                }else {
                    Intent intent = new Intent(this, VehicleReturnSelectProductActivity.class);
                    intent.putExtra("ProductData", toSelectProduct(mCurrentUnloadList));
                    startActivityForResult(intent, INTENT_ADDPRODUCT);
                }
                break;
            case R.id.btnOneKey://一键盘点
                // After a yes, each online SKU either updates its existing row, setting both stock
                // and counted quantity to the online count (the big pack too when both sides have
                // one), or becomes a new row appended at the end. For example, an online count of
                // "12" gives stock 12 and counted 12, so no difference is submitted for that row.
                MessageUtils.showQuestionMessageBox(this, R.string.info_OneKeyTakeStock, R.string.answer_no, null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSkuProductEntityListOnline != null && (!mSkuProductEntityListOnline.isEmpty())) {
                            for (ProductEntity productEntity : mSkuProductEntityListOnline) {
                                VehicleProductDetailEntity detailEntity = allProductMap.get(productEntity.getTID() + productEntity.getStockSatus());
                                if (detailEntity != null) {
                                    detailEntity.setProductStockCount(productEntity.getCount());
                                    detailEntity.setFactLoadCount(productEntity.getCount());
                                    ProductEntity productEntity1 = productEntity.getBigPackProductEntity();
                                    VehicleProductDetailEntity detailEntity1 = detailEntity.getBigPackEntity();
                                    if (productEntity1 != null && detailEntity1 != null) {
                                        detailEntity1.setFactLoadCount(productEntity1.getCount());
                                        detailEntity1.setProductStockCount(productEntity1.getCount());
                                    }
                                } else {
                                    detailEntity = LoadingUnloadingVehicleManager.convertToVehicleEntity2(productEntity);
                                    allProductMap.put(detailEntity.getProductID() + detailEntity.getStockSatus(), detailEntity);
                                    mCurrentUnloadList.add(detailEntity);
                                }
                            }
                        }
                        mUnloadBillListAdapter.refresh();
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The warehouse is parsed from the extras before super.onCreate, because the stock fetch
        // and the submit both read its TID; the launching intent must carry extras.
        mExtraWareHouseEntity = JsonUtils.fromJson(getIntent().getExtras().getString("接受传入的仓库对象key"), WareHouseEntity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_unloading);
        initView();
        initData();

        // The target-warehouse info is optional; when it is missing mExtraBundleBill stays null
        // and Add and Scan only show a toast.
        String whRelatedInfo = getIntent().getStringExtra("目标仓库相关信息");
        if (!TextUtils.isEmpty(whRelatedInfo)) {
            mExtraBundleBill = JsonUtils.fromJson(whRelatedInfo, VehicleGiveBackEntity.class);
            edtPickWareHouse.setText(mExtraBundleBill.getWarehouseName());
        }

        //获取当前产品明细数据
        executeVehicleStockProduct();
        // Rows from the intent are marked as resource rows, so deleting one later resets its
        // counted quantity instead of removing it.
        List<VehicleProductDetailEntity> returnTaskEntity = getCurrentObjectProductCount();
        if (returnTaskEntity != null && (!returnTaskEntity.isEmpty())) {
            mCurrentUnloadList.addAll(returnTaskEntity);
            for (VehicleProductDetailEntity item : returnTaskEntity) {
                item.setResource(true);
                allProductMap.put(item.getProductID() + item.getStockSatus(), item);
            }
        }
        // The row adapter is created after the stock fetch is started and shares the same list and
        // map, so a later refresh shows whatever the fetch and the user have changed.
        lvUnloadList.setEmptyView(findViewById(android.R.id.empty));
        mUnloadBillListAdapter = new TakeStockListAdapter(this, mCurrentUnloadList, allProductMap);
        mUnloadBillListAdapter.setOnProductDeleteListener(this);
        lvUnloadList.setAdapter(mUnloadBillListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mSellSearchResultAdapter != null) {
                mSellSearchResultAdapter.refresh();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideSoftKeyboard();
        OrderProductEntity productEntity = mSellSearchResultAdapter.getItem(position);
        Map<String, Boolean> selectMap = new HashMap<>();
        if(mCurrentUnloadList!=null&&(!mCurrentUnloadList.isEmpty())){
            for (VehicleProductDetailEntity item :mCurrentUnloadList){
                if(productEntity.getProductID().equals(item.getProductID())){
                    selectMap.put(item.getStockSatus(),true);
                }
            }
        }
        new ReturnSalesStockSatusDialog(TakeStockActivity.this, mSellSearchResultAdapter.getItem(position),selectMap).setUseTypeChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        String whRelatedInfo = intent.getStringExtra("目标仓库相关信息");
        if(!TextUtils.isEmpty(whRelatedInfo)){
            mExtraBundleBill = JsonUtils.fromJson(whRelatedInfo, VehicleGiveBackEntity.class);
            edtPickWareHouse.setText(mExtraBundleBill.getWarehouseName());
        }
    }

    @Override
    public void onProductDelete(VehicleProductDetailEntity entity) {
        if (entity.isResource()) {
            allProductMap.get(entity.getProductID() + entity.getStockSatus()).setFactLoadCount("0");
            if (allProductMap.get(entity.getProductID() + entity.getStockSatus()).getBigPackEntity() != null) {
                allProductMap.get(entity.getProductID() + entity.getStockSatus()).getBigPackEntity().setFactLoadCount("0");
            }
        } else {
            mCurrentUnloadList.remove(entity);
            allProductMap.remove(entity.getProductID() + entity.getStockSatus());
        }
        mUnloadBillListAdapter.refresh();
    }

    @Override
    public void onProductStatusSelected(OrderProductEntity productEntity, ArrayList<OrderDetailProductEntity> productList, ArrayList<OrderProductEntity> productEntities) {
        try {
            VehicleProductDetailEntity currentDelVpDetailEntity = null;
            Map<String/*productID+satus*/, VehicleProductDetailEntity> delLists = new HashMap<>();
            if (mCurrentUnloadList != null && (!mCurrentUnloadList.isEmpty())) {
                for (VehicleProductDetailEntity item : mCurrentUnloadList) {
                    if (productEntity.getProductID().equals(item.getProductID())) {
                        delLists.put(productEntity.getProductID() + item.getStockSatus(), item);
                        currentDelVpDetailEntity = item;
                    }
                }
            }
            //清空某产品
            mTempVehicleOrderEntityMap.remove(productEntity.getProductID() + "01");
            // The four fixed suffixes match the product-ID-plus-status key format, so all earlier
            // picks for this product are removed before the new ones are put.
            mTempVehicleOrderEntityMap.remove(productEntity.getProductID() + "02");
            mTempVehicleOrderEntityMap.remove(productEntity.getProductID() + "03");
            mTempVehicleOrderEntityMap.remove(productEntity.getProductID() + "04");
            for (OrderDetailProductEntity item : productList) {
                mTempVehicleOrderEntityMap.put(item.getProductID() + item.getStockSatus(), item);
                delLists.remove(item.getProductID() + item.getStockSatus());
            }
            // 把已经添加订单的状态同步到产品列表界面
            mSearchResultMap.clear();
            for (String key : this.mTempVehicleOrderEntityMap.keySet()) {
                OrderDetailProductEntity daseProductEntity = this.mTempVehicleOrderEntityMap.get(key);
                if (mSearchResultMap.containsKey(daseProductEntity.getProductID())) {
                    //该状态点亮
                    mSearchResultMap.get(daseProductEntity.getProductID()).put(daseProductEntity.getStockSatus(), true);
                } else {
                    //新增
                    Map<String, Boolean> statusMap = new HashMap<String, Boolean>();
                    statusMap.put(daseProductEntity.getStockSatus(), true);
                    mSearchResultMap.put(daseProductEntity.getProductID(), statusMap);
                }
            }
            if (productList != null && (!productList.isEmpty())) {
                addUnloadDetailProductEntityList(productEntities);
            } else {
                if (currentDelVpDetailEntity != null) {
                    onProductDelete(currentDelVpDetailEntity);
                }
            }
            for (VehicleProductDetailEntity item : delLists.values()) {
                onProductDelete(item);
            }
            // Clearing the text, hiding the results and dropping focus returns the screen to the
            // row list after a pick.
            edSearch.setText("");
            rlSearchResult.setVisibility(View.GONE);
            edSearch.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Product ID to a map of stock statuses set to true; cleared and refilled on each
     * status-dialog pick.
     */
    private Map<String, Map<String, Boolean>> mSearchResultMap = new HashMap<>();

    //产品转OrderProductEntity
    public ArrayList<OrderProductEntity> toSelectProduct(List<VehicleProductDetailEntity> vehicleProductDetailEntities) {
        ArrayList<OrderProductEntity> orderProducts = new ArrayList<>();
        if (!vehicleProductDetailEntities.isEmpty()){
            for (VehicleProductDetailEntity v :vehicleProductDetailEntities){
                OrderProductEntity orderProductEntity = OrderProductEntity.newEntity(v);
                orderProductEntity.setSelected(true);
                orderProducts.add(orderProductEntity);
            }
        }
        return orderProducts;
    }
}
