/*
 * Runs a screen for creating or editing a vehicle loading bill. The screen collects product detail
 * rows, lets the user search or scan products from online warehouse stock, can pick a free
 * vehicle, and submits the rows whose loaded count is nonzero. onCreate first runs initData to
 * take rows from the intent and initView to build the bars and listeners. It then fetches
 * warehouse stock; the stock callback fills the stock map and search list, refreshes views and
 * totals, and only then requests free vehicles. mDetailList is shared by the add, search, total
 * and save paths, and stock entries are looked up by product ID joined with stock status.
 * Subclasses supply the title, save API name and parameters, warehouse picking and the feature
 * switches.
 */
package net.fentalio.vsfa.v110v.vehicle.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillOfLoadRequestParams;
import net.fentalio.vsfa.v002v.entity.VehicleProductDetailEntity;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.TreeNodeEntity;
import net.fentalio.vsfa.v003v.component.TreePopupWindow2;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetWarehouseStock;
import net.fentalio.vsfa.v110v.vehicle.adapter.SellSearchResultAdapter;
import net.fentalio.vsfa.v111v.ordertask.OrderTaskAddOrReviewActivity;
import net.fentalio.vsfa.v111v.ordertask.entity.VehicleEntity;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LoadingBaseAddOrEditActivity extends VSfaBaseActivity {
    /**
     * Intent extra key under which the caller passes the detail rows as a JSON array; read by
     * initData_getCurrentObjectProductCount.
     */
    public static final String EXTRA_BUNDLE_OF_BILLS_DETAIL_KEY = "接受外界传递的装车单明细 列表的key";
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapter;
    protected NLevelRecyclerTreeView mListView;
    protected SellSearchResultAdapter mSearchResultAdapter;
    /**
     * SKU-level product list built from online stock by convertProductUnit; feeds the search
     * adapter and the product selection screen, and is replaced wholesale on each stock response.
     */
    protected final ArrayList<ProductEntity> mSkuProductEntityListOnline = new ArrayList<>();
    /**
     * Detail rows in display order. New rows are inserted at index 0, so the latest addition comes
     * first. A row may carry a big-pack child row, which is summed and saved as its own entry.
     */
    protected final List<VehicleProductDetailEntity> mDetailList = new ArrayList<>();
    /**
     * Online stock keyed by product ID concatenated with stock status; for example, ID "P1" with
     * status "1" gives key "P11". Prices and selected-product lookups read from here.
     */
    protected final Map<String, ProductEntity> mPidStatusAndEntityMapOnline = new HashMap<>();
    /**
     * Filled only by requestFreeVehicleList; until that response arrives, tapping the vehicle
     * picker just shows the no-free-vehicle toast.
     */
    private final List<VehicleEntity> mFreeVehicleList = new ArrayList<>();
    protected VehicleEntity mSelectedVehicle;
    /**
     * Stays null unless the bill passed in the intent is present and supplies it.
     */
    protected String mWarehouseID = null;
    /**
     * Created and registered once in initView_TongJiBar, then unregistered and cleared in
     * onDestroy.
     */
    protected BroadcastReceiver mBroadcastReceiverFactloadCountChanged = null;

    /**
     * Turns each picked product into a detail row with loaded count "0" and the product's stock
     * count. When the product has a big-pack product, a child row is attached. A row is skipped
     * when an existing row has the same ID+status key, so adding a product twice leaves a single
     * row. Callers refresh mAdapter afterwards.
     */
    protected void addProductList(List<ProductEntity> productList) {
        for (ProductEntity product : productList) {
            VehicleProductDetailEntity pd = new VehicleProductDetailEntity();
            pd.setResource(false);
            pd.setProductID(product.getTID());
            pd.setProductName(product.getProductName());
            pd.setStockSatus(product.getStockSatus());
            pd.setProductStockCount(NumberUtils.getInt(product.getCount()));
            pd.setSKU(product.getTID());
            pd.setSpec(product.getSpec());
            pd.setFactLoadCount("0");
            pd.setProductUnit(product.getProductUnit());
            if (product.getBigPackProductEntity() != null) {
                ProductEntity bigPackProductEntity = product.getBigPackProductEntity();
                VehicleProductDetailEntity detailEntity = new VehicleProductDetailEntity();
                detailEntity.setResource(false);
                detailEntity.setProductID(bigPackProductEntity.getTID());
                detailEntity.setProductName(bigPackProductEntity.getProductName());
                // The child keeps the parent's stock status, SKU and spec but takes its own ID,
                // name, count and unit, so the big pack is priced and saved under its own product
                // ID.
                detailEntity.setStockSatus(product.getStockSatus());
                detailEntity.setProductStockCount(NumberUtils.getInt(bigPackProductEntity.getCount()));
                detailEntity.setSKU(product.getTID());
                detailEntity.setSpec(product.getSpec());
                detailEntity.setFactLoadCount("0");
                detailEntity.setProductUnit(bigPackProductEntity.getProductUnit());
                pd.setBigPackEntity(detailEntity);
            }
            // Every existing row is compared, so the result depends only on whether any row
            // matches, not on its position.
            boolean isCan2Add = true;
            for (VehicleProductDetailEntity detail : mDetailList) {
                if (TextUtils.valueOfNoNull(detail.getProductID() + detail.getStockSatus()).equals(pd.getProductID() + pd.getStockSatus())) {
                    isCan2Add = false;
                }
            }
            if (isCan2Add) {
                mDetailList.add(0, pd);
            }
        }
    }

    /**
     * Maps each detail row back to its online ProductEntity through the ID+status key, keeping
     * mDetailList order. A key absent from the map contributes a null element, so the list size
     * always equals mDetailList's size. Used to mark products that are already chosen in search
     * and selection.
     */
    protected ArrayList<ProductEntity> getSelectedProductEntityList() {
        ArrayList<ProductEntity> productEntityList = new ArrayList<>();
        for (VehicleProductDetailEntity entity : mDetailList) {
            productEntityList.add(mPidStatusAndEntityMapOnline.get(entity.getProductID() + entity.getStockSatus()));
        }
        return productEntityList;
    }

    /**
     * 获取（上一界面传递的）装车单
     */
    protected VehicleLoadingBillEntity getVehicleLoadingBillEntity() {
        // The bill arrives as JSON under its own literal extra key and is parsed again on every
        // call; callers treat a null result as no bill.
        String json = getIntent().getStringExtra("接受外界传递的装车单key");
        return JsonUtils.fromJson(json, VehicleLoadingBillEntity.class);
    }

    protected void getWarehouseStockOnline() {
        VehicleLoadingBillEntity vehicleLoadingBillEntity = getVehicleLoadingBillEntity();
        if (vehicleLoadingBillEntity != null) {
            mWarehouseID = vehicleLoadingBillEntity.getWarehouseID();
        }
        // mWarehouseID is passed as it stands, which may be null when no bill was supplied.
        InterfaceGetWarehouseStock.getInstance().requestOnlineOnlyGetJson(mActivity, mWarehouseID, new InterfaceGetWarehouseStock.OnGetValidDataListener() {
            @Override
            public void onGetValidData(String responseData, JSONArray stockArray) throws JSONException {
                // The map and list are cleared before refilling, so each response replaces earlier
                // stock rather than merging with it.
                mPidStatusAndEntityMapOnline.clear();
                mPidStatusAndEntityMapOnline.putAll(InterfaceGetWarehouseStock.parseStockJson(stockArray));
                mSkuProductEntityListOnline.clear();
                mSkuProductEntityListOnline.addAll(InterfaceGetWarehouseStock.convertProductUnit(mContext, mPidStatusAndEntityMapOnline));

                mSearchResultAdapter.setOriginalItems(mSkuProductEntityListOnline);
                mSearchResultAdapter.refresh();

                if (mAdapter != null) {
                    mAdapter.refresh();
                }
                // Totals depend on prices in the stock map. Before stock arrives the map holds
                // nothing, so every row adds zero; recomputing here shows real amounts.
                refreshTotalAmount();

                // The vehicle request is chained after the stock response, so free vehicles are
                // not fetched when the stock request never reports valid data.
                requestFreeVehicleList();//加载完仓库ID后， 掉用本接口
            }
        });
    }

    //    实现初始化数据
    protected void initData() {
        // A null or empty result leaves mDetailList unchanged. This runs before initView, so the
        // rows exist before any view is built.
        List<VehicleProductDetailEntity> productDetailEntities = initData_getCurrentObjectProductCount();
        if (productDetailEntities != null && productDetailEntities.size() > 0) {
            mDetailList.addAll(productDetailEntities);
        }
    }

    /**
     * 获取（上一界面传递的）装车单明细列表
     */
    protected List<VehicleProductDetailEntity> initData_getCurrentObjectProductCount() {
        String json = getIntent().getStringExtra(EXTRA_BUNDLE_OF_BILLS_DETAIL_KEY);
        // A TypeToken is needed because the target is a generic list, whose element type a plain
        // Class cannot carry.
        return JsonUtils.fromJson(json, new TypeToken<ArrayList<VehicleProductDetailEntity>>() {
        }.getType());
    }

    protected abstract boolean isEnableAutoFillCountAsStockCount();

    //    初始化View
    protected void initView() {
        // Each initView_ step looks up views in this layout, so setContentView must come first.
        // initView_SearchBar creates mSearchResultAdapter, which the stock callback uses.
        // initView_ListView assigns mListView, which onBarCodeScanned and resetInputArea use.
        setContentView(R.layout.vehicle_loading);
        initView_TitleBar();
        initView_WareHouseBar();
        initView_PickVehicle();
        initView_SearchBar();
        initView_SortBar();
        initView_ListView();
        initView_TongJiBar();
    }

    protected void initView_ListView() {
        mListView = (NLevelRecyclerTreeView) findViewById(android.R.id.list);
        //设置Item为空时的view
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView ntree, NLevelRecyclerTreeView.NLevelTreeNode node) {
                return true;
            }
        });
    }

    protected abstract boolean isEnablePickVehicleWhenApplyLoading();

    protected void initView_PickVehicle() {
        // With the switch off, the picker row is hidden with no listener. requestFreeVehicleList
        // also returns early, and onSave does not demand a vehicle.
        if (!isEnablePickVehicleWhenApplyLoading()) {
            getView(R.id.llPickVehicle).setVisibility(View.GONE);
            return;
        }
        getView(R.id.llPickVehicle).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFreeVehicleList.isEmpty()) {
                    ToastEx.showLong(R.string.label_text_NoFreeVehicelInfo);
                    return;
                }
                // Vehicles are matched by vehicle ID, so the current selection is marked even when
                // the list holds a different object for the same vehicle.
                MessageUtils.showSingleChoiceListDialog(mContext, getString(R.string.label_select_vehicle)
                        , mFreeVehicleList, mSelectedVehicle, new MessageUtils.OnItemEqualsListener<VehicleEntity>() {
                            @Override
                            public boolean equals(VehicleEntity itemLeft, VehicleEntity itemRight) {
                                return itemLeft.getVehicleID().equals(itemRight.getVehicleID());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<VehicleEntity>() {
                            @Override
                            public void OnSingleItemsSelected(VehicleEntity originItem) {
                                mSelectedVehicle = originItem;
                                // A null selection clears the displayed vehicle number instead of
                                // failing.
                                getTextView(R.id.edtPickVehicle).setText(mSelectedVehicle == null ? null : mSelectedVehicle.getVehicleNumber());
                            }
                        });
            }
        }));
    }

    protected void initView_SearchBar() {
        // Started here and stopped in onDestroy; onPause and onResumeNow only switch scanning off
        // and on in between.
        ScanHelper.startScanService(this);

//        设置扫描按钮
        getView(R.id.btnScanCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick();
            }
        });

//        设置输入内容时的搜索结果
        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                onBarCodeScanned(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        //设置ListView
        ListViewEx LvProductList = (ListViewEx) this.findViewById(R.id.lvSearchResult);
        LvProductList.setEmptyView(this.findViewById(R.id.ll_vehicle_search_empty));
        // The adapter starts with no items; the stock callback supplies them through
        // setOriginalItems.
        mSearchResultAdapter = new SellSearchResultAdapter(this, null);
        LvProductList.setAdapter(mSearchResultAdapter);
        LvProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The search area is closed before the row is added, so the user returns to the
                // detail tree.
                resetInputArea();

                if (mSearchResultAdapter.getItem(position) != null) {
                    addProductList(Collections.singletonList(mSearchResultAdapter.getItem(position)));
                    if (mAdapter != null) {
                        mAdapter.refresh();
                    }
                }


            }
        });

        //设置添加产品
        findViewById(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the full online list and the current selections. The returned products go
                // through addProductList, so items already present are not added again.
                LoadingSelectProductActivity.startActivityForResult(mActivity, mSkuProductEntityListOnline, getSelectedProductEntityList(), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        // The callback returns early unless the value it receives equals
                        // RESULT_OK.
                        if (requestCode != RESULT_OK) return;
                        ArrayList<ProductEntity> productEntityList = data.getParcelableArrayListExtra("SelectedProductEntity");
                        if (productEntityList == null) return;
                        addProductList(productEntityList);
                        if (mAdapter != null) {
                            mAdapter.refresh();
                        }
                    }
                });
            }
        });
    }

    protected void initView_SortBar() {
        // Builds a two-entry sort menu on each tap, with key "01" inserted at index 0 so it is
        // listed first. The arrow icon points up while the popup is open and goes back down on
        // dismiss or pick.
        getTextView(R.id.btnSort).setText("添加顺序排序");
        getView(R.id.btnSort).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_up);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);

                List<TreeNodeEntity<String>> nodeList = new ArrayList<>();

                TreeNodeEntity<String> node = new TreeNodeEntity<>();
                node.setNodeKey("02");
                node.setNodeName("名称排序");
                nodeList.add(node);

                node = new TreeNodeEntity<>();
                node.setNodeKey("01");
                node.setNodeName("添加顺序排序");
                nodeList.add(0, node);

                TreePopupWindow2<TreeNodeEntity<String>> treePopupWindow = new TreePopupWindow2<>(mActivity, nodeList);
                treePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_down);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);
                    }
                });
                treePopupWindow.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<TreeNodeEntity>() {
                    @Override
                    public void onTreeNodeClick(TreeNodeEntity node) {
                        // valueOfNoNull keeps a null key from reaching the switch. Keys other than
                        // "01" and "02" change nothing, though the arrow is still reset.
                        switch (TextUtils.valueOfNoNull(node.getNodeKey())) {
                            case "01":
                                mAdapter.sortByTimestamp();
                                getTextView(R.id.btnSort).setText("添加顺序排序");
                                break;
                            case "02":
                                mAdapter.sortByName();
                                getTextView(R.id.btnSort).setText("名称排序");
                                break;
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_expand_down);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        getTextView(R.id.btnSort).setCompoundDrawables(null, null, drawable, null);
                    }
                });
                treePopupWindow.showAsDropDown(getTextView(R.id.btnSort));
            }
        });
    }

    protected void initView_TitleBar() {
        // The back button goes through onBackPressed, so it gets the same confirm-or-reset
        // behaviour as the system back key.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.txvTitle)).setText(initView_TitleBar_getTitle());

        TextView btn = (TextView) findViewById(R.id.btnRight);
        btn.setText(R.string.label_done);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    //设置统计bar，并在实装数量变化时刷新总金额
    protected void initView_TongJiBar() {
        // The statistics bar is shown or hidden by the static flag on CM01_LesseeCM; the receiver
        // below is registered either way.
        getView(R.id.linearLayoutTongJi).setVisibility(CM01_LesseeCM.is装车申请是否需要显示UseType() ? View.VISIBLE : View.GONE);

        // The null check keeps registration to one receiver even if this method runs again.
        if (mBroadcastReceiverFactloadCountChanged == null) {
            mBroadcastReceiverFactloadCountChanged = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshTotalAmount();
                }
            };
            // Any local broadcast with this action recomputes the total. The action is sent from
            // outside this class, presumably when a row's loaded count changes.
            LocalBroadcastUtils.registerReceiver(mBroadcastReceiverFactloadCountChanged, new IntentFilter("ACTION_FACTLOAD_COUNT_CHANGED"));
        }
    }

    protected abstract CharSequence initView_TitleBar_getTitle();

    protected void initView_WareHouseBar() {
        // The row is always visible, and each tap asks for confirmation before handing over to the
        // subclass's pickWareHouse.
        View view = getView(R.id.llPickWareHouse);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showQuestionMessageBox(mContext, R.string.info_warn_msg, R.string.answer_no,
                        null, R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pickWareHouse();
                            }
                        });
            }
        });

        // The shown name comes from the passed bill and falls back through valueOfNoNull when the
        // name is null.
        if (getVehicleLoadingBillEntity() != null) {
            getTextView(R.id.edtPickWareHouse).setText(TextUtils.valueOfNoNull(getVehicleLoadingBillEntity().getWarehouseName()));
        }
    }

    protected abstract void pickWareHouse();


    @Override
    public void onBackPressed() {
        // The screen is left only when the search box is empty and the results are hidden, and
        // only after confirmation. Otherwise the first back press just closes the search area.
        if (getEditText(R.id.edSearch).getText().toString().equals("") &&
                getView(R.id.rlSearchResult).getVisibility() == View.GONE) {

            MessageUtils.showQuestionMessageBox(
                    this,
                    R.string.info_IsSure2Cancel,
                    R.string.answer_no,
                    null,
                    R.string.answer_yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
        } else {
            resetInputArea();
        }
    }

    protected void onBarCodeScanned(String barCode) {//处理扫描或输入的条码
        // Blank input closes the search area instead of filtering.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(barCode)) {
            resetInputArea();
            return;
        }
        // Hides the tree, shows the results and writes the code into the box with the cursor at
        // its end. It then marks chosen products and filters by the trimmed code. For example, "
        // 6901 " puts the cursor at 7 and filters on "6901".
        mListView.setVisibility(View.GONE);
        getView(R.id.rlSearchResult).setVisibility(View.VISIBLE);
        getEditText(R.id.edSearch).setText(barCode);
        getEditText(R.id.edSearch).setSelection(barCode.length());
        mSearchResultAdapter.setWareHouseProductEntityList(getSelectedProductEntityList());
        mSearchResultAdapter.filter(barCode.trim());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData fills rows before initView builds the views, and getWarehouseStockOnline needs
        // the search adapter created by initView. The final refresh shows a total for the passed
        // rows before any prices arrive.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        getWarehouseStockOnline();
        refreshTotalAmount();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and nulled before super.onDestroy, so later broadcasts
        // cannot reach this finished screen.
        ScanHelper.stopScanService(this);
        if (mBroadcastReceiverFactloadCountChanged != null) {
            LocalBroadcastUtils.unregisterReceiver(mBroadcastReceiverFactloadCountChanged);
            mBroadcastReceiverFactloadCountChanged = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Scanning is off while paused, so hardware scans do not feed a hidden screen; onResumeNow
        // switches it back on.
        ScanHelper.disableScan(this);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        // The callback calls the activity handed to the listener's constructor rather than this
        // class's own method directly.
        ScanHelper.enableScan(this, new ScanHelper.OnBarCodeScannedWeakListener<LoadingBaseAddOrEditActivity>(this) {
            @Override
            public void onBarCodeScanned(LoadingBaseAddOrEditActivity activity, String barCode) {
                activity.onBarCodeScanned(barCode);
            }
        });
    }

    protected void onSave() {
        // A vehicle is required only when vehicle picking is enabled for the subclass.
        if (isEnablePickVehicleWhenApplyLoading() && mSelectedVehicle == null) {
            ToastEx.show(getString(R.string.label_text_NeedSelectedVehicle));
            return;
        }
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList = save_getNeedSaveList();
        if (needSaveList.isEmpty()) {
            ToastEx.makeTextAndShowShort("没有数据需要保存!");
            return;
        }
        // The submit runs through AsyncGetInterface with the subclass's API name and parameters. A
        // null response shows a network error, and an error result shows the server message and
        // keeps the screen open. On success it sets RESULT_OK and finishes.
        AsyncGetInterface<?> asyncGetInterface = new AsyncGetInterface<>(
                this,
                save_getRequestApiName(),
                save_getRequestParams(needSaveList),
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<LoadingBaseListActivity.AsyncResponseChild>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(LoadingBaseListActivity.AsyncResponseChild response) {
                        if (response == null)
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        else {
                            if (response.isResultHadError())
                                MessageUtils.showOkMessageBox(mContext, LoadingBaseAddOrEditActivity.this.getString(R.string.label_Erro_Msg), response.Message);
                            else {
                                ToastEx.makeTextAndShowLong(LoadingBaseAddOrEditActivity.this.getString(R.string.label_SubmitSucMsg));
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                },
                LoadingBaseListActivity.AsyncResponseChild.class);

        // setDialogMessage returns the same object, so the progress text is set before execute
        // starts the request.
        asyncGetInterface.setDialogMessage(getString(R.string.label_IsSubmitingDataMsg)).execute();
    }

    /**
     * 创建 保存的接口名称
     */
    protected abstract String save_getRequestApiName();

    /**
     * 创建 保存时的参数对象
     *
     * @param needSaveList 需要保存的明细
     */
    protected abstract AsyncGetInterface.RequestBaseParams save_getRequestParams(List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList);

    /**
     * 创建 保存时的参数对象（忽略factLoadCount为0时的详细）
     */
    protected List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> save_getNeedSaveList() {
        // For each row, the big-pack child is added before its parent. For example, a row with
        // count "3" whose big pack has "2" yields two entries, big pack first. The two tests
        // differ. The child's count must parse to an int above 0, with unparsable text counting as
        // 0. The parent's test is textual: any non-empty value other than exactly "0" is kept, so
        // "00" is kept.
        List<VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams> needSaveList = new ArrayList<>();
        for (VehicleProductDetailEntity detailEntity : mDetailList) {
            VehicleProductDetailEntity detailBigPackEntity = detailEntity.getBigPackEntity();
            if (detailBigPackEntity != null && (Utils.obj2int(detailBigPackEntity.getFactLoadCount(), 0) > 0)) {
                needSaveList.add(VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(detailBigPackEntity));
            }
            if (!TextUtils.isEmpty(detailEntity.getFactLoadCount()) && !"0".equals(detailEntity.getFactLoadCount())) {
                needSaveList.add(VehicleLoadingBillOfLoadRequestParams.LoadBillDetalParams.newInstance(detailEntity));
            }
        }
        return needSaveList;
    }

    protected void onSaveClick() {
        //网络连接检测
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return;
        }
        MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_save,
                R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        onSave();
                    }
                });
    }

    protected void onScanClick() {
        // A camera QR result joins the same onBarCodeScanned path as typed and hardware-scanned
        // codes; valueOfNoNull replaces a null result first.
        QrScanHelper.startForResult(this, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
                onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(0, requestCode, data)));
            }
        });
    }

    protected void refreshTotalAmount() {
        // Returns early when the layout has no total view, so callers such as the broadcast
        // receiver need not check.
        if (getTextView(R.id.txvTotalAmount) == null) return;
        BigDecimal amount = BigDecimal.ZERO;
        // Sums loaded count times NewPrice for each qualifying row and for its big-pack child,
        // each priced through its own ID+status key. Missing stock entries add nothing, and
        // unparsable values count as 0. For example, count "3" at "2.50" plus a big pack of "1" at
        // "30" gives 7.50 + 30 = 37.50.
        for (VehicleProductDetailEntity detailEntity : mDetailList) {
            // A row that fails this check is skipped together with its big-pack child.
            if (!detailEntity.isHadValidPriceAndNotGiftType()) continue;
            ProductEntity productEntity = mPidStatusAndEntityMapOnline.get(detailEntity.getProductID() + detailEntity.getStockSatus());
            if (productEntity != null) {
                amount = amount.add(Utils.obj2BigDecimal(detailEntity.getFactLoadCount(), 0.0).multiply(Utils.obj2BigDecimal(productEntity.getNewPrice(), 0.0)));
            }
            VehicleProductDetailEntity bigPackEntity = detailEntity.getBigPackEntity();
            if (bigPackEntity != null) {
                productEntity = mPidStatusAndEntityMapOnline.get(bigPackEntity.getProductID() + bigPackEntity.getStockSatus());
                if (productEntity != null) {
                    amount = amount.add(Utils.obj2BigDecimal(bigPackEntity.getFactLoadCount(), 0.0).multiply(Utils.obj2BigDecimal(productEntity.getNewPrice(), 0.0)));
                }
            }

        }
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(amount));
    }

    private void requestFreeVehicleList() {
        // Returns at once when picking is disabled, leaving mFreeVehicleList empty.
        if (!isEnablePickVehicleWhenApplyLoading()) {
            return;
        }
        new AsyncGetInterface<>(this, "DeliveryTask.Vehicle.GetFreeVehicleList", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle>() {
            @Override
            public void onAsyncGetInterfaceCompleted(OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle response) {

                // A null response means a network failure, and an error result shows the server
                // message. In both cases, and when the vehicle JSON is empty, the earlier vehicle
                // list is kept.
                if (response == null) {
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }

                if (response.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(response.Message);
                    return;
                }
                String vehicleListJson = response.Data.VehicleList;
                if (TextUtils.isEmpty(vehicleListJson)) {
                    ToastEx.makeTextAndShowLong(R.string.label_NotGetStockDataMsg);
                } else {
                    // Cleared before parsing, so JSON that parses to nothing leaves an empty list.
                    mFreeVehicleList.clear();
                    List<VehicleEntity> tmpList = JsonUtils.fromJson(vehicleListJson, new TypeToken<ArrayList<VehicleEntity>>() {
                    }.getType());
                    if (tmpList != null && !tmpList.isEmpty()) {
                        mFreeVehicleList.addAll(tmpList);
                    }
                    //用户体验 如果只有一辆车  自动选中
                    if (mFreeVehicleList.size() == 1) {
                        mSelectedVehicle = mFreeVehicleList.get(0);
                        getTextView(R.id.edtPickVehicle).setText(mSelectedVehicle.getVehicleNumber());
                    }
                }
            }
        }, OrderTaskAddOrReviewActivity.AsyncDeliveryFreeVehicle.class).execute();
    }

    /**
     * Shared by back handling, result clicks and blank input. It hides the keyboard, empties the
     * box, hides the results and shows the tree again. It is final, so those paths keep identical
     * behaviour in subclasses.
     */
    protected final void resetInputArea() {
        hideSoftKeyboard();
        getEditText(R.id.edSearch).setText("");
        getEditText(R.id.edSearch).clearFocus();
        getView(R.id.rlSearchResult).setVisibility(View.GONE);

        mListView.setVisibility(View.VISIBLE);
    }
}
