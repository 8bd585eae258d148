/*
 * Screen that either builds a new delivery task from chosen orders, a vehicle and a warehouse, or
 * shows an existing task read-only, chosen by an Intent flag in initData. In add mode it loads
 * warehouses from the local database and asks the server for free vehicles and the
 * unassigned-order count. Orders picked in OrderTaskSelectOrderActivity go through addOrder, which
 * fetches their products. Choosing a vehicle fetches its stock into a map keyed by product ID plus
 * stock status, which convertProductStockCount uses to fill stock counts and units. Each response
 * ends in refreshStatistics, which redraws totals and load bars. Submitting sends the joined order
 * IDs, vehicle and warehouse to the server.
 */
package net.fentalio.vsfa.v111v.ordertask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskOrderEntity;
import net.fentalio.vsfa.v002v.entity.DeliveryTaskVerifyProductEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v003v.component.ColorfulProgressBar;
import net.fentalio.vsfa.v004v.camera.QrScanHelper;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v007v.print.DeliveryTaskDetailPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v110v.vehicle.InterfaceGetVehicleStock;
import net.fentalio.vsfa.v111v.ordertask.adapter.OrderTaskOrderAdapter;
import net.fentalio.vsfa.v111v.ordertask.adapter.OrderTaskProductAdapter;
import net.fentalio.vsfa.v111v.ordertask.entity.VehicleEntity;
import net.fentalio.vsfa.v111v.ordertask.entity.VehicleProductEntity;

import org.json.JSONArray;

/**
 * Registers itself with ScanHelper as the hardware barcode listener in onResumeNow, so scanned
 * codes reach onBarCodeScanned only while the screen is resumed.
 */
public class OrderTaskAddOrReviewActivity extends VSfaBaseActivity implements View.OnClickListener,ScanHelper.OnBarCodeScannedListener{

    /**
     * initData reads this with default false, so an Intent without the extra opens add mode even
     * though isReadOnlyMode starts as true.
     */
    public static final String EXTRA_KEY_BOL_IS_READ_ONLY_MODE = "EXTRA_KEY_BOL_IS_READ_ONLY_MODE";
    /**
     * Read only by requestTaskDetailData; a blank or missing value shows a toast and nothing is
     * loaded.
     */
    public static final String EXTRA_KEY_STR_DELIVERY_TASK_ID = "INTENT_DELIVERY_TASKID";
    private static final String TAG = "OrderTaskAddOrReviewActivity";
    //所有常量定义结束

    private final List<DeliveryTaskVerifyProductEntity> mSelectedOrderProductList = new ArrayList<>();//已选商品(已选订单、限量商品列表)
    /**
     * Declared as ArrayList because it is passed to putParcelableArrayListExtra when opening the
     * order selection screen; addOrder replaces its contents, deleteOrder removes single entries.
     */
    private final ArrayList<DeliveryTaskOrderEntity> mSelectedOrderList = new ArrayList<>();//所有已选订单
    /**
     * Filled once from the local database in add mode; with exactly one entry that entry is
     * preselected, and an empty list blocks the warehouse picker.
     */
    private final List<KeyValueEntity> mMainWareHouseList = new ArrayList<>();
    /**
     * Replaced by each successful free-vehicle response; while empty, tapping the vehicle row only
     * shows a toast.
     */
    private final List<VehicleEntity> mFreeVehicleList = new ArrayList<>();//空闲车辆列表
    /** 产品ID+库存状态 对应的车台库存Map */
    private final Map<String/*产品ID+库存状态*/, VehicleProductEntity> mPidStockStatusAndVehicleProductEntityMap = new HashMap<>();
    /** 所有的 Map<小包装产品ID,大小转化实体>，用于列表显示单位 */
    private final Map<String, RS06_ProductConvertEntity> mAallSmallProductConverts = new HashMap<>();
    /** 所有的 Map<大包装产品ID,大小转化实体>，用于列表显示单位 */
    private final Map<String, RS06_ProductConvertEntity> mAllBigProductConverts = new HashMap<>();

    /**
     * Total of orders still available, from the server count or from the selection screen's
     * TotalOrderCount; the label shows this minus the selected count.
     */
    private int mReadyOrderNums = 0;
    /**
     * Raw strings from the vehicle stock response; refreshStatistics parses them with default 0
     * and adds them to the orders' own volume and weight.
     */
    private String mVehicleExistingVolume, mVehicleExistingWeight;//初始车辆已存在车载重量、体积
    /**
     * Initial value is replaced in initData before any view work, so the true here never reaches
     * the UI.
     */
    private boolean isReadOnlyMode = true;

    private RadioButton rbtnCommodity,rbtnOrder;
    private ViewPager vpDeilveryTaskVerify;
    private ColorfulProgressBar pbVolume,pbWeight;

    private TextView txvTotalStockCount,txvTotalDeliveryCount;//合计库存数量、合计配送数量
    private OrderTaskOrderAdapter mOrderTaskOrderAdapter;
    private OrderTaskProductAdapter mOrderTaskProductAdapter;

    /**
     * initData must come before initView because initView_List attaches the adapters that initData
     * creates; the mode branch runs last because it overrides labels and listeners set by
     * initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.order_task_verify_activity);
        initData();
        initView();
        if(isReadOnlyMode){
            initView_WhenOnReadOnlyMode();
        }else {
            initView_WhenOnAddMode();
        }
    }

    @Override
    protected void onDestroy() {
        // The scan service is started only by initView_WhenOnAddMode, so it is stopped only in
        // that mode.
        if(!isReadOnlyMode) {
            ScanHelper.stopScanService(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Scanning is turned off while paused and turned back on in onResumeNow with this activity
        // as listener, so codes never arrive while another screen is in front.
        ScanHelper.disableScan(this);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        ScanHelper.enableScan(this,this);
    }

    private void initData(){
        this.isReadOnlyMode = this.getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_READ_ONLY_MODE,false);

        mOrderTaskProductAdapter = new OrderTaskProductAdapter(this,mSelectedOrderProductList);
        // Anonymous subclass so each row's checkbox can be turned into a delete button that
        // reaches this activity's deleteOrder.
        mOrderTaskOrderAdapter = new OrderTaskOrderAdapter(this,mSelectedOrderList){
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder holder, final DeliveryTaskOrderEntity item) {
                super.convertView(holder, item);
                // The mode is read each time a row is bound, so rows drawn in read-only mode never
                // show the delete control.
                if(isReadOnlyMode){
                    holder.getCheckBox(R.id.cbSelect).setVisibility(View.GONE);
                }else {
                    holder.getCheckBox(R.id.cbSelect).setVisibility(View.VISIBLE);
                    // The checkbox is used only as a tappable delete icon; its checked state is
                    // never read.
                    holder.getCheckBox(R.id.cbSelect).setButtonDrawable(R.drawable. ic_vehicle_order_delete);
                    holder.getCheckBox(R.id.cbSelect).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion happens only after the user confirms; cancelling leaves the
                            // list untouched.
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.label_warning_infomation)
                                    .setMessage(R.string.label_info_DeleteEnsure)
                                    .setNegativeButton(R.string.label_cancel, null)
                                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteOrder(item);
                                }
                            }).show();
                        }
                    });
                }

            }
        };

        // Both conversion maps are loaded once per screen from the local database, one keyed by
        // small-pack product ID and one by big-pack product ID; convertProductStockCount tries the
        // small map first.
        mAallSmallProductConverts.putAll(new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithSmallPid());
        mAllBigProductConverts.putAll(new RS06_ProductConvertEntity.DAO(this).getAllProductConvertsWithBigPid());
    }

    private void initView() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.btnRight).setText(R.string.label_commit);
        getTextView(R.id.btnRight).setOnClickListener(this);
        // When the lessee setting auto-matches the warehouse, the warehouse row is hidden and
        // submitDeliveryTask sends an empty WarehouseID instead of requiring a pick.
        if(CM01_LesseeCM.isNeedOrderTaskCanAutoMatchWareHouse()) {
            getView(R.id.llPickWareHouse).setVisibility(View.GONE);
        }else {
            getView(R.id.llPickWareHouse).setOnClickListener(this);
        }
        getView(R.id.llPickVehicle).setOnClickListener(this);

        initView_SearchBar();

        initView_List();

        initView_BottomInfoBar();
    }

    private void initView_BottomInfoBar() {
        // 根据车辆总载重显示已完成的载重
        pbVolume = (ColorfulProgressBar) getView(R.id.pbVolume);
        // A max of 1 keeps the bars drawable before a vehicle is chosen; updateMaxVolumeAndWeight
        // later sets the vehicle's capacity, never below 1.
        pbVolume.setMax(1d);
        pbVolume.setProgress(0f);
        pbVolume.setPercenttext("m³");

        pbWeight = (ColorfulProgressBar) findViewById(R.id.pbWeight);
        pbWeight.setMax(1d);
        pbWeight.setProgress(0f);
        pbWeight.setPercenttext("Kg");

        // 按打印模板打印已选产品列表
        getView(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPrint();
            }
        });
    }

    /**
     * Builds the two pager pages and the radio tabs that mirror them: page 0 is the order list,
     * page 1 the product list.
     */
    private void initView_List() {
        rbtnCommodity = (RadioButton) findViewById(R.id.rbtnCommodity);
        rbtnCommodity.setOnClickListener(this);
        rbtnOrder = (RadioButton) findViewById(R.id.rbtnOrder);
        rbtnOrder.setOnClickListener(this);
        // Page 0 is the order list, so the order tab starts checked to match the pager's initial
        // page.
        rbtnOrder.setChecked(true);
        vpDeilveryTaskVerify = (ViewPager) findViewById(R.id.viewPager);

        vpDeilveryTaskVerify.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step when the user swipes instead of tapping a tab.
                switch (position) {
                    case 0:
                        rbtnOrder.setChecked(true);
                        rbtnCommodity.setChecked(false);
                        break;
                    case 1:
                        rbtnOrder.setChecked(false);
                        rbtnCommodity.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Despite its name, this page holds the product list with the product adapter and the
        // delivery total text, and becomes page 1.
        View viewOrder = getLayoutInflater().inflate(R.layout.delivery_task_add_viewpager_product, vpDeilveryTaskVerify, false);
        ListView lvCommodityOrderList = (ListView) viewOrder.findViewById(R.id.commodity_order_list);
        lvCommodityOrderList.setEmptyView(viewOrder.findViewById(R.id.ll_vehicle_empty));
        lvCommodityOrderList.setAdapter(mOrderTaskProductAdapter);
        txvTotalStockCount = (TextView) viewOrder.findViewById(R.id.txvTotalStockCount);
        // Only the delivery total is shown on this page; the stock total view stays hidden in both
        // modes.
        txvTotalStockCount.setVisibility(View.INVISIBLE);
        txvTotalDeliveryCount = (TextView) viewOrder.findViewById(R.id.txvTotalDeliveryCount);

        // Despite its name, this page holds the order list backed by mOrderTaskOrderAdapter, and
        // becomes page 0.
        View viewProdouct = getLayoutInflater().inflate(R.layout.delivery_task_verify_viewpage_item, vpDeilveryTaskVerify, false);
        ListView llvCommodityProductList = (ListView) viewProdouct.findViewById(R.id.commodity_order_list);

        llvCommodityProductList.setEmptyView(viewProdouct.findViewById(R.id.ll_vehicle_empty));
        llvCommodityProductList.setAdapter(mOrderTaskOrderAdapter);
        // The list order fixes page indices: the order page at 0 and the product page at 1, which
        // onPageSelected and the tab clicks rely on.
        DeilveryTaskVerifyFragmentAdapter vpAdapter = new DeilveryTaskVerifyFragmentAdapter(Arrays.asList(viewProdouct,viewOrder));
        vpDeilveryTaskVerify.setAdapter(vpAdapter);
    }

    private void initView_SearchBar() {
        getView(R.id.btnScanCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Camera scanning returns through the same onBarCodeScanned path as the hardware
                // scanner, so both end in the add-order button click.
                startActivityForResult( new Intent(mContext, CaptureActivity.class) ,new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            // valueOfNoNull turns a missing scan result into an empty string, so
                            // the search box is never set to null.
                            onBarCodeScanned(TextUtils.valueOfNoNull(QrScanHelper.onResult(0, resultCode, data)));
                        }
                    }
                });
            }
        });

        getEditText(R.id.edSearch).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable editable) {
                // In global search mode the button always reads as search, so only the other mode
                // swaps the label between add and search depending on whether text is present.
                if(!CM01_LesseeCM.isSearchOnGlobalWhenAddDeliveryTask()) {
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.edSearch).getText())) {
                        getTextView(R.id.btnAddProduct).setText("添加订单");
                    } else {
                        getTextView(R.id.btnAddProduct).setText("搜索订单");
                    }
                }
            }
        });

        getView(R.id.btnAddProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddProductClick();
            }
        });
        // Global search mode hides the unassigned-order count and makes the button a search;
        // otherwise the count is shown and the button starts as add.
        if(CM01_LesseeCM.isSearchOnGlobalWhenAddDeliveryTask()){
            getTextView(R.id.btnAddProduct).setText(R.string.label_text_Search);
            getView(R.id.txvReadyOrders).setVisibility(View.GONE);
        }else {
            getTextView(R.id.btnAddProduct).setText("添加订单");
            getView(R.id.txvReadyOrders).setVisibility(View.VISIBLE);
        }
    }

    private void initView_WhenOnAddMode() {
        // Started only here, matching the stop in onDestroy.
        ScanHelper.startScanService(this);//开启硬件扫描

        // For the role checked here, a vehicle status key of "02" shows an error and returns
        // before warehouses, vehicles or counts are loaded, so the form stays empty.
        if(MenuPermissionConfig.isCurrentRoleWasCheXiaoYuan()
                && "02".equals(new net.fentalio.vsfa.v002v.entity.VehicleEntity.VehicleDao(this).getVehicleStatusKey())){
            MessageUtils.showErrorMessageBox(this,null,getString(R.string.label_text_NotCreateTask),true);
            return;
        }

        getTextView(R.id.txvTitle).setText(R.string.label_text_NewTask);

        getTextView(R.id.btnRight).setVisibility(View.VISIBLE);

        //初始化仓库列表
        mMainWareHouseList.addAll( new KeyValueEntity.Dao(this).getEntitys(R.string.get_main_warwHouse_list_sql));
        // A single warehouse is picked automatically; with several, the user must pick one before
        // submitting unless the auto-match setting is on.
        if(mMainWareHouseList.size() == 1){
            mSelectedWareHouse = mMainWareHouseList.get(0);
            getTextView(R.id.edtPickWareHouse).setText(mSelectedWareHouse.getValue());
        }

        // Both requests run at once and finish in any order; each updates its own part of the
        // screen.
        requestFreeVehicleList();//请求空闲车辆ID
        requestUnassginOrderCount();//请求未添加订单数量
    }

    private void initView_WhenOnReadOnlyMode() {
        getTextView(R.id.txvTitle).setText(R.string.info_seeTast);
        getTextView(R.id.btnRight).setVisibility(View.GONE);
        findViewById(R.id.ll_addOrder).setVisibility(View.GONE);
        getTextView(R.id.edtPickWareHouse).setHint(null);// 查看模式不提示
        // Clearing the listeners keeps the warehouse and vehicle pickers closed in read-only mode,
        // overriding what initView set.
        getView(R.id.llPickWareHouse).setOnClickListener(null);// 查看模式不提示
        getView(R.id.llPickVehicle).setOnClickListener(null);// 查看模式不提示
        getView(R.id.imgWareIndicator).setVisibility(View.GONE);
        getView(R.id.imgVehicleIndicator).setVisibility(View.GONE);

        requestTaskDetailData();//网络加载详细信息列表数据
    }

    /**
     * 添加订单按钮点击事件(点击一次添加订单)
     */
    private void onAddProductClick() {
        hideSoftKeyboard();
        // In global search mode a code is required before opening selection; in the other mode a
        // blank search still opens the selection screen with an empty number.
        if(CM01_LesseeCM.isSearchOnGlobalWhenAddDeliveryTask()
                && TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.edSearch).getText())) {
            ToastEx.makeTextAndShowShort("请输入订单条码");
            return;
        }

        Intent intent = new Intent(mContext, OrderTaskSelectOrderActivity.class);
        intent.putExtra("selectedOrderNumber", getEditText(R.id.edSearch).getText().toString());
        // The current selection is passed so the selection screen can start from it; the returned
        // list then replaces the whole selection in addOrder.
        intent.putParcelableArrayListExtra("selectedOrderList", mSelectedOrderList);
        //打开OrderTaskSelectOrderActivity选订单界面，完成选择后根据关闭携带参数result处理
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == RESULT_OK && data != null) {
                    // The search text is cleared only after a confirmed selection, so a cancelled
                    // selection keeps what the user typed or scanned.
                    getEditText(R.id.edSearch).clearFocus();
                    getEditText(R.id.edSearch).setText(null);
                    // The count returned by the selection screen replaces the server count; a
                    // missing extra sets it to 0.
                    mReadyOrderNums = data.getIntExtra("TotalOrderCount", 0);//总订单数
                    updateUnassginOrderCount();
                    // 当点击确定按钮重新再填充
                    List<DeliveryTaskOrderEntity> orders = data.getParcelableArrayListExtra("selectedOrderList");
                    addOrder(orders);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Read-only mode has nothing to lose and closes at once; add mode asks first because
        // leaving drops the unsubmitted selection.
        if(isReadOnlyMode){
            this.finish();
        }else {
            new AlertDialog.Builder(OrderTaskAddOrReviewActivity.this)
                    .setTitle(R.string.label_warning_infomation)
                    .setMessage(R.string.info_exit_infomation)
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OrderTaskAddOrReviewActivity.this.finish();
                        }
                    }).show();
        }
    }

    @Override
    public void onBarCodeScanned(String barCode) {
        // Putting the code in the search box and clicking the add button routes a scan through
        // onAddProductClick, so the global-search check and selection screen apply to scans too.
        getEditText(R.id.edSearch).setText(barCode);
        // Moves the cursor to the end of the scanned text.
        getEditText(R.id.edSearch).setSelection(getEditText(R.id.edSearch).getText().toString().length());
        getView(R.id.btnAddProduct).performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight://提交参数至服务器
                submitDeliveryTask();
                break;
            case R.id.llPickVehicle:
                // The picker is not opened with no free vehicles; the list fills only after
                // requestFreeVehicleList succeeds.
                if (mFreeVehicleList.isEmpty()) {
                    ToastEx.showLong(R.string.label_text_NoFreeVehicelInfo);
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(mContext
                        , getString(R.string.label_select_vehicle)
                        , mFreeVehicleList, mSelectedVehicle
                        , new MessageUtils.OnItemEqualsListener<VehicleEntity>() {
                            @Override
                            public boolean equals(VehicleEntity item, VehicleEntity selectedItem) {
                                // Items match by vehicle ID, so the dialog marks the current
                                // vehicle even if it is a different object from the list entry.
                                return item.getVehicleID().equals(selectedItem.getVehicleID());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<VehicleEntity>() {
                            @Override
                            public void OnSingleItemsSelected(VehicleEntity selectedItem) {
                                // A non-null pick goes through selectedVehicle, which also fetches
                                // that vehicle's stock and resets the load bar maxima.
                                if(selectedItem != null){
                                    selectedVehicle(selectedItem);
                                }
                            }
                        });
                break;
            case R.id.llPickWareHouse:
                if (mMainWareHouseList.isEmpty()) {
                    ToastEx.showLong(R.string.label_text_NoWaraHouseInfo);
                    return;
                }
                MessageUtils.showSingleChoiceListDialog(mContext
                        , getString(R.string.label_select_warehouse)
                        , mMainWareHouseList
                        , mSelectedWareHouse
                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item, KeyValueEntity selectedItem) {
                                // Warehouses match by key, so the preselected single warehouse
                                // shows as checked in the dialog.
                                return item.getKey().equals(selectedItem.getKey());
                            }
                        }
                        , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                if(selectedItem != null){
                                    mSelectedWareHouse = selectedItem;
                                    getTextView(R.id.edtPickWareHouse).setText(mSelectedWareHouse.getValue());
                                }
                            }
                        });
                break;
            case R.id.rbtnCommodity:
                // Tab taps move the pager and set both buttons directly; onPageSelected then sets
                // the same state again.
                vpDeilveryTaskVerify.setCurrentItem(1);
                rbtnCommodity.setChecked(true);
                rbtnOrder.setChecked(false);
                break;
            case R.id.rbtnOrder:
                vpDeilveryTaskVerify.setCurrentItem(0);
                rbtnOrder.setChecked(true);
                rbtnCommodity.setChecked(false);
                break;
            default:
                break;
        }
    }

    private void startPrint() {
        // Printing needs at least one product row; the orders alone are not printed.
        if (mSelectedOrderProductList.isEmpty()) {
            ToastEx.show(this.getString(R.string.info_CommodityDataCantBeEmpty));
            return;
        }

        DeliveryTaskDetailPrintTemplate printTemplate = new DeliveryTaskDetailPrintTemplate(OrderTaskAddOrReviewActivity.this);
        printTemplate.setCustomerInventoryProductList(mSelectedOrderProductList);
        // Uses the amount string from the last refreshStatistics run, so it matches the total
        // shown on screen.
        printTemplate.setTotalMoney(mTotalAmount);
        printTemplate.setPrintTime(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        printTemplate.setOrderNum(NumberUtils.getInt(mSelectedOrderList.size()));
        // Prints an empty vehicle number when no vehicle has been chosen yet.
        printTemplate.setVehicleNumber(TextUtils.valueOfNoNull(mSelectedVehicle == null? "" : mSelectedVehicle.getVehicleNumber()));
        PrintHelper.Print(OrderTaskAddOrReviewActivity.this,printTemplate);
    }

    // 根据已选产品和已选订单,设置界面下方的合计金额、合计配送数量、载重等统计信息
    private String mTotalAmount="";// 已配产品列表的 总金额字符串
    /**
     * Recomputes every summary from the two selected lists plus the vehicle's existing load. Units
     * are summed across products: one product with 2 box and 3 bottle and another with 5 bottle
     * give box 2 and bottle 8, shown as "2box8bottle".
     */
    private void refreshStatistics() {
        // Insertion order keeps units in the order first seen, so the total text stays stable
        // between refreshes.
        Map<String,Integer> unitCountMap = new LinkedHashMap<>();
        double totalAmount = 0;// 合计金额
        for (DeliveryTaskVerifyProductEntity bean : mSelectedOrderProductList) {
            // Small and big amounts parse with default 0, so a blank or unparsable sum adds
            // nothing instead of failing.
            totalAmount += MathUtils.add(Utils.obj2double(bean.getSmallTotalSum(), 0), Utils.obj2double(bean.getBigTotalSum(), 0));
            // The big unit counts only when present; the small unit is always counted under
            // whatever key the product carries.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(bean.getBigUnit())){
                Integer count = unitCountMap.get(bean.getBigUnit());
                if(count == null){count = 0;}
                count += Utils.obj2int(bean.getBigCount(), 0);
                unitCountMap.put(bean.getBigUnit(), count);
            }

            {//小包装
                Integer count = unitCountMap.get(bean.getSmallUnit());
                if(count == null){count = 0;}
                count += Utils.obj2int(bean.getSmallCount(), 0);
                unitCountMap.put(bean.getSmallUnit(), count);
            }
        }
        // Stored as a formatted string because startPrint reuses it unchanged.
        mTotalAmount = NumberUtils.getPrice(totalAmount);
        getTextView(R.id.txvTotalAmount).setText(String.format("%s元",mTotalAmount));
        // 商品种类数量
        if(mSelectedOrderProductList.isEmpty()){
            rbtnCommodity.setText(R.string.label_DeliveryGoods);
        }else {
            rbtnCommodity.setText(String.format(getString(R.string.label_text_distriProducts2), mSelectedOrderProductList.size()));
        }
        // 合计配送产品数量
        txvTotalDeliveryCount.setText(refreshStatistics_getTotalProductUnitCountDisplayText(unitCountMap));

        // 计算合计的使用车辆的载重
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // Volume and weight come from the orders, not the products, so they reflect the selection
        // even while the product request is still running.
        double totalVolume = 0;
        double totalWeight = 0;
        for(DeliveryTaskOrderEntity bean : mSelectedOrderList){
            totalVolume += bean.getVolume();
            totalWeight += bean.getWeight();
            // Keying by customer ID drops repeats, so two orders from one customer count as one
            // customer.
            map.put(bean.getCustomerID(), bean);
        }
        // Bar value is the selected orders plus what the vehicle already carries: orders totalling
        // 1.5 with an existing 0.5 show 2.0 against the vehicle's max.
        pbVolume.setProgress((float) MathUtils.add(totalVolume,Utils.obj2double(mVehicleExistingVolume,0)));
        pbWeight.setProgress((float) MathUtils.add(totalWeight,Utils.obj2double(mVehicleExistingWeight,0)));
        String customerCount = NumberUtils.getInt(map.size());
        getTextView(R.id.txvCustomerCount).setText(String.format(getString(R.string.label_text_customerCount), customerCount));
        // Run here so the unassigned count follows every change to the selected orders.
        updateUnassginOrderCount();
        if(mSelectedOrderList.isEmpty()){
        rbtnOrder.setText(R.string.label_ShippingOrder);
        }else {
            rbtnOrder.setText(String.format(getString(R.string.label_text_distriOrders2), mSelectedOrderList.size()));
        }
    }

    /**
     * Joins count and unit for each unit with a count of at least 1; an empty map, or one where
     * every count is below 1, gives "0".
     */
    private CharSequence refreshStatistics_getTotalProductUnitCountDisplayText(Map<String, Integer> unitCountMap){
        if(unitCountMap == null || unitCountMap.size() == 0){return "0";}
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,Integer> item : unitCountMap.entrySet()){
            if(item.getValue() == null || item.getValue() < 1){continue;}
            sb.append(item.getValue()).append(item.getKey());
        }
        if(sb.length() == 0){
            return "0";
        }else {
            return sb;
        }
    }

    private void requestFreeVehicleList() {
        // On a null result the retry dialog runs this method again; cancelling it closes the
        // screen.
        new AsyncGetInterface<AsyncDeliveryFreeVehicle>(this
                ,"DeliveryTask.Vehicle.GetFreeVehicleList"
                ,new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncDeliveryFreeVehicle>() {
            @Override
            public void onAsyncGetInterfaceCompleted( AsyncDeliveryFreeVehicle result) {
                if(result == null){
                    showNetErrorDialog(new Runnable() {
                        @Override
                        public void run() {
                            requestFreeVehicleList();
                        }
                    });
                    return;
                }

                if(result.isResultHadError()){
                    ToastEx.makeTextAndShowLong(result.Message);
                    return;
                }
                // An empty list string stops here, so the previous list stays unchanged.
                String VehicleList = result.Data.VehicleList;
                if(TextUtils.isEmpty(VehicleList)) {
                    ToastEx.makeTextAndShowLong(R.string.label_NotGetStockDataMsg);
                    return;
                }
                // Cleared only after a non-empty payload, so a failed parse leaves the list empty
                // rather than stale.
                mFreeVehicleList.clear();
                List<VehicleEntity> list = JsonUtils.fromJson(VehicleList, new TypeToken<ArrayList<VehicleEntity>>(){}.getType());
                if(list != null && !list.isEmpty()){
                    mFreeVehicleList.addAll(list);
                }
                // With exactly one free vehicle it is chosen automatically, which also starts its
                // stock request.
                if(mFreeVehicleList.size() == 1){
                    OrderTaskAddOrReviewActivity.this.selectedVehicle(mFreeVehicleList.get(0));
                }
            }
        }, AsyncDeliveryFreeVehicle.class).execute();
    }

    /**
     * Response payload for the free-vehicle request; VehicleList carries a JSON array that is
     * parsed again into VehicleEntity items.
     */
    public static class DeliveryFreeVehicle {
        public String VehicleList;
    }

    /**
     * Typed wrapper passed to AsyncGetInterface as the result class; it supplies the Data, Message
     * and error flag read in the callback.
     */
    public static class AsyncDeliveryFreeVehicle extends AsyncBaseEntity<DeliveryFreeVehicle>{

    }

    /**
     * 添加订单请求网络数据
     */
    private void requestOrderProductData() {
        // Builds a comma list of the selected order IDs, such as IDs 11 and 12 giving "11,12"; the
        // trailing comma is removed only when something was appended.
        StringBuilder orderNum = new StringBuilder();
        if (!mSelectedOrderList.isEmpty()) {
            for (DeliveryTaskOrderEntity orderList : mSelectedOrderList) {
                orderNum.append(orderList.getDeliveryOrderID()).append(",");
            }
            orderNum.deleteCharAt(orderNum.length() - 1);
        }
        // With no selected orders nothing is sent and a toast explains why.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(orderNum.toString())) {
            ToastEx.show(this.getString(R.string.info_OrderNumberCantEmpty));
            return;
        }

        new AsyncGetInterface<AsyncDeliveryTaskDetailStock>(this
                , "DeliveryTask.Order.GetOrderDetail"
                , new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncDeliveryTaskDetailStock>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncDeliveryTaskDetailStock result) {
                if (result == null) {
                    showNetErrorDialog(new Runnable() {
                        @Override
                        public void run() {
                            requestOrderProductData();
                        }
                    });
                    return;
                }

                if (result.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(result.Message);
                    return;
                }

                try {
                    // The whole product list is replaced only when the payload is non-empty; an
                    // empty payload leaves it as addOrder or deleteOrder left it, already cleared.
                    if (TextUtils.isEmpty(result.Data.Products)) {
                        ToastEx.makeTextAndShowLong(getString(R.string.info_DidntGetRelevantDistributionTaskCommodityData));
                    } else {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.Products)){
                            mSelectedOrderProductList.clear();//解析Products
                        }

                        mSelectedOrderProductList.addAll(parseProductStockJson(result.Data.Products));
                        if (mSelectedOrderProductList.isEmpty()) {
                            ToastEx.makeTextAndShowShort(getString(R.string.info_NoCommodityDataDownloadedTask));
                            getView(R.id.btnPrint).setVisibility(View.GONE);
                        } else {
                            // Fills stock counts from whatever vehicle stock is loaded now; if the
                            // vehicle's stock arrives later, its callback runs the same conversion
                            // again.
                            convertProductStockCount();
                            mOrderTaskProductAdapter.refresh();
                            // The print button is shown only while there are products to print.
                            getView(R.id.btnPrint).setVisibility(View.VISIBLE);
                        }
                        refreshStatistics();
                    }



                } catch (Exception e) {
                    // Any failure while parsing or updating the lists ends in a JSON error toast
                    // instead of crashing the screen.
                    LogEx.e(TAG, e.getMessage());
                    ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                }
            }
        }, AsyncDeliveryTaskDetailStock.class).addRequestParams("OrderIds",orderNum.toString()).execute();
    }

    /**
     * 解析产品列表json
     * @param Products
     * @return
     */
    private ArrayList<DeliveryTaskVerifyProductEntity> parseProductStockJson(String Products){
        // The TypeToken keeps the generic element type so the array parses into
        // DeliveryTaskVerifyProductEntity items.
        ArrayList<DeliveryTaskVerifyProductEntity> list = JsonUtils.fromJson(Products, new TypeToken<ArrayList<DeliveryTaskVerifyProductEntity>>(){}.getType());
        return list;
    }

    /**
     * 执行数据获取请求详细库存数据 请求库存
     */
    private void requestTaskDetailData() {
        // The task ID comes only from the Intent; without it the read-only screen stays empty.
        String taskID = this.getIntent().getStringExtra(EXTRA_KEY_STR_DELIVERY_TASK_ID);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(taskID)) {
            ToastEx.show(this.getString(R.string.info_MissionNumberCantBeEmpty));
            return;
        }
        // Loads products, orders, vehicle and warehouse of an existing task in one response.
        new AsyncGetInterface<AsyncDeliveryTaskDetailStock>(this, "DeliveryTask.Task.GetTaskDetail", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncDeliveryTaskDetailStock>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncDeliveryTaskDetailStock result) {
                if (result == null) {
                    showNetErrorDialog(new Runnable() {
                        @Override
                        public void run() {
                            requestTaskDetailData();
                        }
                    });
                    return;
                }

                if (result.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(result.Message);
                    return;
                }

                try {
                    if (TextUtils.isEmpty(result.Data.Products)) {
                        ToastEx.makeTextAndShowShort(getString(R.string.info_GoodsNotDownloadedToRelevantDistributionTaskData));
                    } else {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.Products)){
                            mSelectedOrderProductList.clear();//解析Products
                        }

                        mSelectedOrderProductList.addAll(parseProductStockJson(result.Data.Products));
                        if (mSelectedOrderProductList.isEmpty()) {
                            ToastEx.makeTextAndShowShort(getString(R.string.info_GoodsNotDownloadedToRelevantDistributionTaskData));//没有下载相关的配送任务商品数据
                        } else {
                            convertProductStockCount();
                            mOrderTaskProductAdapter.refresh();
                        }
                    }

                    // Orders are handled apart from products, so a task can show orders even when
                    // no product data came back.
                    if (TextUtils.isEmpty(result.Data.Orders)) {
                        ToastEx.makeTextAndShowShort(getString(R.string.info_DidntGetToRelevantDistributionTaskOrderData));//没有下载相关的配送任务订单数据
                    } else {
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(result.Data.Orders)){
                            mSelectedOrderList.clear();
                        }
                        ArrayList<DeliveryTaskOrderEntity> list = JsonUtils.fromJson(result.Data.Orders, new TypeToken<ArrayList<DeliveryTaskOrderEntity>>(){}.getType());
                        if(list!=null) {
                            mSelectedOrderList.addAll(list);
                        }
                        if (mSelectedOrderList.isEmpty()) {
                            ToastEx.makeTextAndShowShort(getString(R.string.info_DidntGetToRelevantDistributionTaskOrderData));//没有下载相关的配送任务订单数据
                        } else {
                            mOrderTaskOrderAdapter.refresh();
                        }
                    }

                    // Going through selectedVehicle fetches the vehicle's stock and sets the bar
                    // maxima, as in add mode, from the task's saved capacity values.
                    selectedVehicle(new VehicleEntity(result.Data.VehicleID, result.Data.VehicleNumber, result.Data.Volume, result.Data.Weight));
                    getTextView(R.id.edtPickWareHouse).setText(TextUtils.valueOfNoNull(result.Data.WareHouseName));//选中之后修改仓库的名字和车牌

                    // Run after both lists are filled so totals cover products and orders
                    // together.
                    refreshStatistics();

                } catch (Exception e) {
                    LogEx.e(TAG, e.getMessage());
                    ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                }
            }
        }, AsyncDeliveryTaskDetailStock.class).addRequestParams("DeliveryTaskID", taskID).execute();
    }

    private void showNetErrorDialog(final Runnable runnable) {
        // Cannot be dismissed by tapping outside, so the user must either retry the request or
        // leave the screen.
        new AlertDialog.Builder(OrderTaskAddOrReviewActivity.this).setCancelable(false).setMessage(R.string.label_Net_error_info_message).setPositiveButton(R.string.label_again
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                }).setNegativeButton(R.string.label_cancel
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel returns result code 2 to the caller and closes the screen.
                        OrderTaskAddOrReviewActivity.this.setResult(2);
                        OrderTaskAddOrReviewActivity.this.finish();
                    }
                }).create().show();
    }

    //在OrderTaskAddOrReviewActivity提交车辆ID、订单json、库存行为对象DeliveryTaskDetailSubmitStock
    public static class DeliveryTaskDetailSubmitStock {

    }

    /**
     * Result wrapper for the create-task request; its payload has no fields because only success
     * or error is read.
     */
    public static class AsyncDeliveryTaskDetailSubmitStock extends AsyncBaseEntity<DeliveryTaskDetailSubmitStock>{

    }

    /**
     * 提交配送任务 OrderIds+WarehouseID+VehicleID+VehicleNumber
     */
    private void submitDeliveryTask() {
        // Checks run in order warehouse, vehicle, orders, and the first failure shows its toast
        // and stops the submit.
        if(!CM01_LesseeCM.isNeedOrderTaskCanAutoMatchWareHouse() && mSelectedWareHouse == null) {
            ToastEx.show(this.getString(R.string.label_text_NeedSelectedWarahouse));
            return;
        }
        if (mSelectedVehicle == null) {
            ToastEx.show(getString(R.string.label_text_NeedSelectedVehicle));
            return;
        }
        if(mSelectedOrderList.isEmpty()){
            ToastEx.show(getString(R.string.info_OrderListCannotBeEmpty));
            return;
        }

        // Joins the order IDs with commas, adding a separator before every ID after the first.
        StringBuilder sb = new StringBuilder();
        for (DeliveryTaskOrderEntity orderList : mSelectedOrderList) {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(sb.toString())) {
                sb.append(",");
            }

            sb.append(orderList.getDeliveryOrderID());
        }
        // On success the screen closes with RESULT_OK; a server error only shows its message and
        // keeps the form open for another try.
        new AsyncGetInterface<AsyncDeliveryTaskDetailSubmitStock>(this, "DeliveryTask.Task.NewCreateTask", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncDeliveryTaskDetailSubmitStock>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncDeliveryTaskDetailSubmitStock result) {
                // Any failure in the callback is logged and shown as a JSON error toast.
                try {
                    if (result == null) {
                        showNetErrorDialog(new Runnable() {
                            @Override
                            public void run() {
                                submitDeliveryTask();
                            }
                        });
                        return;
                    }

                    if (result.isResultHadError()) {
                        ToastEx.makeTextAndShowLong(result.Message);
                        return;
                    }

                    ToastEx.makeTextAndShowLong(getString(R.string.label_SubmitSucMsg));
                    OrderTaskAddOrReviewActivity.this.setResult(RESULT_OK);
                    OrderTaskAddOrReviewActivity.this.finish();
                } catch (Exception e) {
                    LogEx.e(TAG ,e.getMessage());
                    ToastEx.makeTextAndShowLong(getString(R.string.inf_error_json));
                }
            }
        }, AsyncDeliveryTaskDetailSubmitStock.class).addRequestParams("OrderIds", sb.toString())
                .addRequestParams("VehicleID",mSelectedVehicle.getVehicleID())
                .addRequestParams("VehicleNumber",mSelectedVehicle.getVehicleNumber())
                .addRequestParams("WarehouseID",CM01_LesseeCM.isNeedOrderTaskCanAutoMatchWareHouse()?"":mSelectedWareHouse.getKey()).execute();
    }

    /**
     * 删除订单返回要刷新数据
     *
     * @param item
     */
    private void deleteOrder(DeliveryTaskOrderEntity item) {
        // Removes by equals of the entity passed in from the row binding.
        mSelectedOrderList.remove(item);
        // Products are rebuilt from the remaining orders, so they are cleared first and fetched
        // again only if any order remains.
        mSelectedOrderProductList.clear();
        mOrderTaskOrderAdapter.refresh();
        mOrderTaskProductAdapter.refresh();
        refreshStatistics();//放在第一次添加,或全部删除了,或添加了订单,或删除了订单使用网络重新填充库存,商品库存列表被清空
        if(!mSelectedOrderList.isEmpty()) {
            // When the last order is removed no request is sent, and the product list stays empty.
            requestOrderProductData();// 执行根据订单获取详细库存数据
        }
    }

    /**
     * 添加订单返回要刷新数据
     *
     * @param selectOrderItems
     */
    private void addOrder(List<DeliveryTaskOrderEntity> selectOrderItems) {
        // Replaces the whole selection with what the selection screen returned, so orders left out
        // there are dropped here.
        mSelectedOrderList.clear();
        mSelectedOrderList.addAll(selectOrderItems);
        // The amount and unit totals computed here come from the product list after it is cleared.
        // The product request callback recomputes them.
        mSelectedOrderProductList.clear();
        refreshStatistics();//放在第一次添加,或全部删除了,或添加了订单,或删除了订单
        if(!mSelectedOrderList.isEmpty()) {
            // Sent before the adapters refresh; its callback refreshes the product list again once
            // data arrives.
            requestOrderProductData();// 执行根据订单获取详细库存数据
        }
        // Redraws both lists now: the new orders and the emptied product list.
        mOrderTaskOrderAdapter.refresh();
        mOrderTaskProductAdapter.refresh();
    }

    /**
     * Pager adapter over a fixed list of prebuilt views; each page is the same view instance every
     * time it is added.
     */
    public static class DeilveryTaskVerifyFragmentAdapter extends PagerAdapter {
        private final List<View> mViewList;

        DeilveryTaskVerifyFragmentAdapter(List<View> viewList) {
            this.mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view to the container and returns it as the page key that
            // isViewFromObject compares.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list and is added back when the page is
            // needed again.
            container.removeView(mViewList.get(position));
        }
    }

    /**
     * Payload shared by the task detail and order detail requests; the order detail path reads
     * only Products, while task detail also uses orders, vehicle and warehouse.
     */
    public static class DeliveryTaskDetailStock {

        public String VehicleID;
        public String VehicleNumber;
        public String Volume;
        public String Weight;
        public String Products;
        public String Orders;
        public String DeliveryPersonName;
        public String WareHouseID;
        public String WareHouseName;
    }

    /**
     * Result wrapper used as the response class for both detail requests.
     */
    public static class AsyncDeliveryTaskDetailStock extends AsyncBaseEntity<DeliveryTaskDetailStock>{

    }

    /**
     * 根据车台库存和大小包装转化关系，填充配送任务产品的大小包装库存数量及单位
     */
    private void convertProductStockCount() {
        DeliveryTaskVerifyProductEntity mDeliveryTaskVerifyProductEntity;
        VehicleProductEntity vehicleProductEntity;
        RS06_ProductConvertEntity infoEntity;
        // Processes every product row in place, so adapters must be refreshed afterwards to show
        // the new values.
        for (int i = 0; i < mSelectedOrderProductList.size(); i++) {
            mDeliveryTaskVerifyProductEntity = mSelectedOrderProductList.get(i);

            String productID = mDeliveryTaskVerifyProductEntity.getSKU();

            String StockST = mDeliveryTaskVerifyProductEntity.getStockSatus();

            // Same key form as built in requestVehicleStockProduct: SKU "P1" with status "S" gives
            // "P1S".
            vehicleProductEntity = mPidStockStatusAndVehicleProductEntityMap.get(productID + StockST);

            // Without a matching stock entry the small stock count keeps whatever value it already
            // had.
            if (vehicleProductEntity != null) {
                mDeliveryTaskVerifyProductEntity.setSmallStockCount(Utils.obj2int(vehicleProductEntity.getCount(),0));
            }
            // A product found in neither map has no pack conversion and loses its big-pack fields
            // below.
            infoEntity = mAallSmallProductConverts.get(productID);
            if (infoEntity == null) {
                infoEntity = mAllBigProductConverts.get(productID);
            }
            if (infoEntity == null) {
                // Clearing big count and unit makes refreshStatistics skip the big unit for this
                // product.
                mDeliveryTaskVerifyProductEntity.setBigStockCount(0);
                mDeliveryTaskVerifyProductEntity.setBigCount(null);
                mDeliveryTaskVerifyProductEntity.setBigUnit(null);
            } else {
                String bigPackProductID = infoEntity.getBigPackProductID();
                // Both unit names are read from the local database by pack product ID and
                // overwrite the units that came from the server.
                mDeliveryTaskVerifyProductEntity.setSmallUnit(DBHelper.getString(R.string.get_product_unit_id, new Object[]{infoEntity.getSamllPackProductID()}));
                mDeliveryTaskVerifyProductEntity.setBigUnit(DBHelper.getString(R.string.get_product_unit_id, new Object[]{bigPackProductID}));

                // The big-pack stock uses the big product ID with the same stock status as the
                // row, such as "P9S" for big pack "P9".
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(bigPackProductID)) {
                    vehicleProductEntity = mPidStockStatusAndVehicleProductEntityMap.get(bigPackProductID + StockST);
                    if (vehicleProductEntity != null) {
                        mDeliveryTaskVerifyProductEntity.setBigStockCount(Utils.obj2int(vehicleProductEntity.getCount(), 0));
                    }
                }
            }

        }
    }

    private VehicleEntity mSelectedVehicle;
    private KeyValueEntity mSelectedWareHouse;

    /**
     * 上层调用入口 选中车辆车辆：根据车辆ID请求车台产品库存
     * @param selectedVehicle
     */
    private void selectedVehicle(final VehicleEntity selectedVehicle){
        // Stored before the calls below because updateMaxVolumeAndWeight reads the field.
        this.mSelectedVehicle = selectedVehicle;
        getTextView(R.id.edtPickVehicle).setText(selectedVehicle.getVehicleNumber());
        // The stock response arrives later and refreshes conversions and totals in its callback.
        requestVehicleStockProduct(selectedVehicle.getVehicleID());
        updateMaxVolumeAndWeight();//选择车辆ID之后改变最大载重重量和体积
    }

    /**
     * 请求车台产品库存
     */
    private void requestVehicleStockProduct(String vehicleID) {
        // A null vehicle ID is sent as an empty string.
        InterfaceGetVehicleStock.getInstance().requestOnlineOnlyGetJson(mActivity,TextUtils.valueOfNoNull(vehicleID)
                ,true, new InterfaceGetVehicleStock.OnGetValidDataListener2() {
            @Override
            public void onGetValidData(String vehicleProductJson, JSONArray  driverJSONArray, String vehicleExistingVolume,String vehicleExistingWeight) {
                // Kept for refreshStatistics, which adds them to the orders' totals in the load
                // bars.
                mVehicleExistingVolume = vehicleExistingVolume;
                mVehicleExistingWeight = vehicleExistingWeight;
                List<VehicleProductEntity> list = JsonUtils.fromJson(vehicleProductJson, new TypeToken<ArrayList<VehicleProductEntity>>(){}.getType());
                // Cleared on every response, so stock from a previously chosen vehicle never mixes
                // with the new one.
                mPidStockStatusAndVehicleProductEntityMap.clear();
                if(list != null && !list.isEmpty()){
                    for (VehicleProductEntity entity : list) {
                        // This builds the same product ID plus stock status key that
                        // convertProductStockCount reads. Entries are added or overwritten one by
                        // one; when the parse yields nothing, the map stays empty.
                        mPidStockStatusAndVehicleProductEntityMap.put(entity.getProductID() + entity.getStockSatus(),entity);
                    }
                }
                // Runs after the map is rebuilt so each product row reads the new vehicle's stock.
                convertProductStockCount();//计算小包装、大包装赋值
                mOrderTaskProductAdapter.refresh();//手动刷新列表
                refreshStatistics();
            }
        });
    }

    /**
     * 选择车辆之后改变最大载重重量和体积
     */
    private void updateMaxVolumeAndWeight(){
        // Capacity is parsed with default 0 and floored at 1, so "0.6" or an unparsable value both
        // give a max of 1.
        double volume =Utils.obj2double(mSelectedVehicle.getVolume(),0);
        volume = volume>1?volume:1;
        pbVolume.setMax(volume);
        // postInvalidate asks the bar to redraw with the new max.
        pbVolume.postInvalidate();
        double weight =Utils.obj2double(mSelectedVehicle.getWeight(),0);
        weight = weight>1?weight:1;
        pbWeight.setMax(weight);
        pbWeight.postInvalidate();
    }

    /**
     * 更新未添加订单数量
     */
    private void updateUnassginOrderCount() {
        // Shows ready orders minus those already selected: 10 ready and 3 selected show 7.
        getTextView(R.id.txvReadyOrders).setText(NumberUtils.getInt(Integer.valueOf(mReadyOrderNums - mSelectedOrderList.size())));
    }

    /**
     * Payload of the unassigned-order count response; Count is a string parsed in the callback.
     */
    public static class OrderCount{
        public String Count;
    }

    public static class AsyncOrderCount extends AsyncBaseEntity<OrderCount>{
    }

    /**
     * 请求未添加订单数量
     */
    private void requestUnassginOrderCount() {
        // Uses the same retry dialog as the other requests; cancelling it closes the screen.
        new AsyncGetInterface<AsyncOrderCount>(mContext, "DeliveryTask.Order.GetUnAssginOrderCount", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncOrderCount>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncOrderCount result) {
                if (result == null) {
                    showNetErrorDialog(new Runnable() {
                        @Override
                        public void run() {
                            OrderTaskAddOrReviewActivity.this.requestUnassginOrderCount();
                        }
                    });
                    return;
                }

                if (result.isResultHadError()) {
                    ToastEx.makeTextAndShowLong(result.Message);
                    return;
                }
                // Stops with a toast when the payload's string form is empty, leaving the count
                // unchanged.
                if (TextUtils.isEmpty(result.Data.toString())) {
                    ToastEx.makeTextAndShowShort(R.string.info_no_vehicle_order_list);
                    return;
                }

                // A missing or unparsable count becomes 0, and the label is updated right away.
                mReadyOrderNums = Utils.obj2int(result.Data.Count,0);
                updateUnassginOrderCount();// 待添加订单:数量 未添加订单
            }
        }, AsyncOrderCount.class).execute();
    }
}
