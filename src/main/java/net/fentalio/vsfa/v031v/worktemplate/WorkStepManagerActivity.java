/*
 * Runs one field visit from a work template. It picks the step group that applies to the customer,
 * turns the MS139 step rows into an ordered WorkStep list, and shows each step as a tab in a
 * RadioGroup mirrored by a ViewPager page. Before the pages appear it can require a GPS fix and a
 * GPS or door photo. Progress is kept in a WorkStepState keyed by the template TID, so a
 * temporarily saved or recreated visit resumes where it stopped. Saving runs optional reminder
 * dialogs and an end-of-visit GPS fix, then SaveAsyncTask checks every step, writes all records in
 * one database transaction, queues uploads and clears the temporary data. The calls run in a fixed
 * order: onCreate, initData, the config checks, onCreate_New or onCreate_Restore, GPS, photo, then
 * initContent, which builds the tabs and adapter.
 */
package net.fentalio.vsfa.v031v.worktemplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.gps.ValidLocationPicker;
import net.fentalio.framework.gps.ValidLocationReceivedListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v001v.common.WorkStep;
import net.fentalio.vsfa.v001v.common.WorkSuperBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS182_ProductLastSalesPriceEntity;
import net.fentalio.vsfa.v002v.entity.TS107_VisitPartnerDetailEntity;
import net.fentalio.vsfa.v003v.component.WebWorkStepFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v006v.scan.ScanHelper;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v030v.main.LimitVisitMaxCountUtils;
import net.fentalio.vsfa.v031v.worktemplate.entity.JML07_DutyCoinCutConfigEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS140_WorkRecordEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS142_WorkRecordScoreEntity;
import net.fentalio.vsfa.v104v.work.entity.MS262_CodeCountEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS350_WorkRecordSummaryEntity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.TS141_WorkRecordInfoEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprFragment;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprManager;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprSetFragment;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprSetManager;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.type07.MS255_RepairVisitEntity;
import net.fentalio.vsfa.v031v.worktemplate.type09.MS257_WorkTaskEntity;
import net.fentalio.vsfa.v031v.worktemplate.type09.TS103_WorkTaskExecEntity;
import net.fentalio.vsfa.v031v.worktemplate.type09.TS104_WorkTaskStatusDetailEntity;
import net.fentalio.vsfa.v102v.customer.CustomerDetailFragment;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerTodayAddedStateManager;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v102v.customer.comment.CustomerCommentManager;
import net.fentalio.vsfa.v102v.customer.upgrade_level.CustomerLevelUpgradeFragment;
import net.fentalio.vsfa.v102v.customer.upgrade_level.CustomerLevelUpgradeManager;
import net.fentalio.vsfa.v104v.work.BeginVisitFragment;
import net.fentalio.vsfa.v104v.work.ExchangeOrderFragment;
import net.fentalio.vsfa.v104v.work.ExchangeOrderFragment_MPU;
import net.fentalio.vsfa.v104v.work.ExchangeProductFragment;
import net.fentalio.vsfa.v104v.work.ExchangeProductManager;
import net.fentalio.vsfa.v104v.work.ExchangeProductManager_MPU;
import net.fentalio.vsfa.v104v.work.ExchangeProductTwoModeFragment;
import net.fentalio.vsfa.v104v.work.FinishVisitFragment;
import net.fentalio.vsfa.v104v.work.FinishVisitManager;
import net.fentalio.vsfa.v104v.work.LastVisitState;
import net.fentalio.vsfa.v104v.work.MakeCollectionsFragment;
import net.fentalio.vsfa.v104v.work.MakeCollectionsManager;
import net.fentalio.vsfa.v104v.work.ReserveFragment;
import net.fentalio.vsfa.v104v.work.ReserveFragment_MPU;
import net.fentalio.vsfa.v104v.work.ReserveManager;
import net.fentalio.vsfa.v104v.work.ReserveManager_MPU;
import net.fentalio.vsfa.v104v.work.ReturnSalesFragment;
import net.fentalio.vsfa.v104v.work.ReturnSalesFragment_MPU;
import net.fentalio.vsfa.v104v.work.ReturnSalesManager;
import net.fentalio.vsfa.v104v.work.ReturnSalesManager_MPU;
import net.fentalio.vsfa.v104v.work.SellFragment;
import net.fentalio.vsfa.v104v.work.SellFragment_MPU;
import net.fentalio.vsfa.v104v.work.SellManager;
import net.fentalio.vsfa.v104v.work.SellManager_MPU;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.entity.MS218_CustomerVisitDateTimeEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryFragment;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryFragment_MPU;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager;
import net.fentalio.vsfa.v110v.vehicle.delivery.DeliveryManager_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.IAddNewOrderStep;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment2;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment2_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderFragment_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager2;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager2_MPU;
import net.fentalio.vsfa.v110v.vehicle.order.VehicleOrderManager_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReportProductStockFragment;
import net.fentalio.vsfa.v110v.vehicle.stock.report.ReportProductStockManager;
import net.fentalio.vsfa.v113v.fee.FeeInitFactory;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_XLSB;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderManager_JML_XLSB;
import net.fentalio.vsfa.v116v.ticket.TicketFragment;
import net.fentalio.vsfa.v116v.ticket.TicketFragment_MPU;
import net.fentalio.vsfa.v116v.ticket.TicketFragment_MPU_EmptyFirst;
import net.fentalio.vsfa.v116v.ticket.TicketManager;
import net.fentalio.vsfa.v116v.ticket.TicketManager_MPU;
import net.fentalio.vsfa.v119v.competing.CompetingProductCollectFragment;
import net.fentalio.vsfa.v119v.competing.CompetingProductCollectManager;
import net.fentalio.vsfa.v120v.asset.AssetFragment;
import net.fentalio.vsfa.v104v.work.step.asset.AssetManager;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrRequestResultInBgManager;
import net.fentalio.vsfa.v126v.must_sell.CodeItemTipDialog;
import net.fentalio.vsfa.v126v.must_sell.MustSellDiffInfoDialog;
import net.fentalio.vsfa.v126v.must_sell.MustSellDiffInfoModel;

/**
 * Hosts every step fragment. Fragments reach shared visit data (customer, location, door photo,
 * visit note, state managers, scores) through the interfaces implemented here, and the activity
 * drives their selection callbacks and save calls.
 */
public class WorkStepManagerActivity extends VSfaBaseActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, BeginVisitFragment.IStartVisit, FinishVisitFragment.IFinishVisit, IAddNewOrderStep, IStateManagerMapper, ValidLocationReceivedListener
{
    /**
     * Extra key whose value is the JSON of the MS137 work template. start() only forwards it
     * inside the caller's extras bundle, and getMS137_WorkTemplateEntity parses it lazily.
     */
    public static final String EXTRA_KEY_STR_WORK_TEMPLATE_ENTITY_JSON = "当前工作模版Entity对应的JSON";
    /**
     * Extra key holding the WorkCustomerArgs JSON written by start(). When it is absent,
     * getCustomerEntity returns null and the visit runs without a customer.
     */
    public static final String EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON = "当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)";
    private static final String TAG = "WorkStepManagerActivity";
    /**
     * Request code for PhotoPanelActivity; onActivityResult routes only this code to
     * onActivityResult_TAKE_PICTURE.
     */
    private static final int TAKE_PICTURE = 779;
    /**
     * Translator preloaded with these step title keys. getWorkStep_Fixed also asks it for keys
     * outside this list, such as the delivery, exchange and award titles.
     */
    private final VSfaI18N i18N = new VSfaI18N(this,
            "AppStr_VisitStep_BeginVisit_01",
            "AppStr_VisitStep_CustomerInfo_02",
            "AppStr_VisitStep_Sell_04",
            "AppStr_VisitStep_ReturnSales_05",
            "AppStr_VisitStep_Order_06",
            "AppStr_VisitStep_MakeCollections_07",
            "AppStr_VisitStep_FinishVisit_08",
            "AppStr_VisitStep_Cost_12",
            "AppStr_VisitStep_Reserve_13",
            "AppStr_VisitStep_Order_JML_15"
    );
    /**
     * Maps a CPR group id to that group's display-formatted score string. reportScore replaces one
     * group's entry, refreshAmount sums all entries, and initData refills the map from mState
     * after a restore.
     */
    private final Map<String, String> mCprGroupAndItemScoreMap = new HashMap<>();
    /**
     * Holds one IStateManager per class, created on first request in getStateManager and reused
     * for the life of this activity.
     */
    private final Map<Class<? extends IStateManager>, IStateManager> mStateManagerClassTypeAndInstanceMap = new HashMap<>();
    //<editor-fold desc="成员变量">
    public static boolean sIsWorking = false;
    private ViewPager mViewPager;
    private RadioGroup mTabGroup;
    /**
     * Parsed lazily from the customer JSON extra; stays null when that extra is missing.
     */
    private WorkCustomerArgs mCustomerEntity;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private MS137_WorkTemplateEntity.GpsConfig mGpsConfig;
    private VisitPageAdapter mViewPageAdapter;
    /**
     * Created in initData from the template TID. Every visit of the same template therefore shares
     * and resumes the same stored state until cleanWorkTempSavedData clears it.
     */
    private WorkStepState mState;
    /**
     * Set from the first row of the RS65/MS138 lookup in initData. It stays null when that lookup
     * finds nothing, and checkDataConfigIsOk then turns this into a cancelled visit.
     */
    private String mId_MS138_WorkStepGroup;
    /**
     * Written together with mId_MS138_WorkStepGroup from the same row, and copied into the visit
     * record as its RS65 id.
     */
    private String mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup;
    /**
     * Ordered step list built once by getWorkStepConfigList. A step's index here is also its tab
     * index and pager position. addNewOrder inserts into this same list object, which the adapter
     * reads directly.
     */
    private List<WorkStep> mWorkStepConfigList;
    private List<MS139_WorkStepEntity> mMS139_WorkStepEntityList;
    private List<String> mRrequiredCprGroupIDList;
    /**
     * Created lazily by getMustSellDiffInfoModel, and only when there is a customer. Its diff data
     * is filled by onSave_ShowMustSellDiffInfo_setDiffInfo and written to the database during the
     * save transaction.
     */
    private MustSellDiffInfoModel mMustSellDiffInfoModel;
    /**
     * Set only when onSave_EnsureLastWorkStepHadSaved finds that the last step is a
     * FinishVisitFragment. onSave_ShowMustSellDiffInfo refuses to continue while it is null.
     */
    private FinishVisitFragment mFinishVisitFragment;
    //</editor-fold>

    private static void cleanWorkTempSavedData(WorkStepManagerActivity context, WorkStepState state, List<WorkStep> workStepList) {
        // Tears down all temporary visit data in this order: background OCR handling, every step,
        // the state, the template's state managers, the MPU stock cache, the per-visit customer
        // cache, the visit comment state, the visiting-customer record and stale OCR cache rows.
        // They share one try, so if one call throws the later ones are skipped and the exception
        // is only logged. This runs when a visit is cancelled and at the end of a successful save
        // transaction.
        try {
            LanzOcrRequestResultInBgManager.stop(context);
            Cleaner.cleanVisitTempSavedData(null);
            if (workStepList != null && workStepList.size() > 0) {
                for (WorkStep step : workStepList) {
                    step.clear();
                }
            }
            state.clear();
            WorkBaseStateManager.cleanWorkTempSavedData(context, context.getMS137_WorkTemplateEntity().getTID());
            StockOperationPresentation_MPU.getInstance().clear();
            MS170_CustomerDimEntity.SingleVisitCache.clear();
            CustomerCommentManager.clearVisitState(context.mState.getVisitRecordId());
            WorkStepVisitingCustomerState.setVisitingInfo(context.getMS137_WorkTemplateEntity().getTID(), null);
            AI_OCR_DAO.clearInvalidCachedInfoInDB();
        } catch (Exception ex) {
            LogEx.e("clean visit cache", ex);
        }
    }

    /*[步骤工具方法]*/
    public static WorkStep getWorkStepConfigById(List<WorkStep> workStepConfigList, String workStepId) {
        // Finds a step by a linear scan over its ID. Returns null for a blank ID and when no step
        // matches, for example after the backend changed the step list since a temporary save, so
        // callers must handle null.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(workStepId)) {
            LogEx.w(TAG, "workStepId传进来的参数居然为空?", "workStepId=", workStepId);
            return null;
        }
        for (WorkStep step : workStepConfigList) {
            if (step.ID.equals(workStepId)) {
                return step;
            }
        }
        LogEx.w(TAG, "理论上必须先有步骤,才会触发ID寻找,结果居然找不到!", "当后台修改拜访步骤数量后,临时保存再回来就可能出现此问题", "getWorkStepConfigById=", workStepId);
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list. Null is returned only when
     * the list holds a null element at that index.
     */
    public static String getWorkStepConfigIdByIndex(List<WorkStep> workStepConfigList, int index) {
        WorkStep workStepConfig = workStepConfigList.get(index);
        if (workStepConfig == null) {
            return null;
        }
        return workStepConfig.ID;
    }

    //region 静态方法-启动方法
    public static void start(Context context, Bundle extras, String workTemplateId, CustomerEntity customer) {
        // Converts the customer to a WorkCustomerEntity and delegates, so both overloads share the
        // single-screen guard and the argument copying.
        start(context, extras, workTemplateId, WorkCustomerEntity.changeCustomer2WorkCustomerEntity(customer));
    }

    /**
     * Copies the fields the visit needs from the customer into a WorkCustomerArgs and passes it as
     * JSON. The caller's extras must already contain the work template JSON under
     * EXTRA_KEY_STR_WORK_TEMPLATE_ENTITY_JSON; the same bundle is later copied into every step's
     * arguments.
     */
    public static void start(Context context, Bundle extras, String workTemplateId, WorkCustomerEntity customer) {
        // sIsWorking is set in onCreate and cleared in onDestroy. While it is true a second launch
        // through start() is dropped, so only one visit screen opens at a time this way.
        if (sIsWorking) {
            LogEx.w(TAG, "使用静态变量 sIsWorking 成功记录到:当前页面已经实例化的情况", "为了防止重复打开拜访页面,已经忽略此次打开动作");
            return;
        }
        // Recorded before the activity exists, even though the activity may still cancel itself;
        // cleanWorkTempSavedData resets it to null.
        WorkStepVisitingCustomerState.setVisitingInfo(workTemplateId, customer);
        WorkCustomerArgs workCustomer = new WorkCustomerArgs();
        workCustomer.CustomerID = customer.getCustomerID();
        workCustomer.CustomerName = customer.getCustomerName();
        workCustomer.CustomerPhoneOrTel = customer.getContactorPhoneOrTel();
        workCustomer.CustomerNumber = customer.getCustomerNumber();
        workCustomer.CustomerAddress = customer.getAddress();
        workCustomer.CustomerPaymentType = customer.getPaymentType();
        workCustomer.CustomerLevelKey = customer.getCustomerLevelKey();
        workCustomer.RoutePlanID = customer.getRoutePlanID();
        workCustomer.RouteID = customer.getRouteID();
        workCustomer.isOutLine = customer.isOutLine();
        workCustomer.LAT = customer.getLAT();
        workCustomer.LNG = customer.getLNG();
        workCustomer.CustomerGroupIdByDownload_02_Product = customer.getProductCustomerGroupID();
        workCustomer.CustomerGroupIdByDownload_03_Price = customer.getPriceCustomerGroupID();
        workCustomer.CustomerGroupIdByDownload_05_WorkStep = customer.getWorkCustomerGroupID();
        LogEx.d(TAG, "start", "workTemplateId=", workTemplateId, JsonUtils.toJson(workCustomer));
        Intent intent = new Intent(context, WorkStepManagerActivity.class);
        // Extras go in first, so the customer JSON put next wins if the caller's bundle already
        // uses the same key.
        intent.putExtras(extras);
        intent.putExtra(EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON, JsonUtils.toJson(workCustomer));
        context.startActivity(intent);
    }
    //endregion

    //<editor-fold desc="增量拜访方法:增量添加订单方法">
    /*[实现接口方法]*/
    @Override
    public void addNewOrder() {
        // Inserts one more order step right after the last existing order step and shows it. The
        // loop keeps the last match of either order fragment class, so repeated calls append in
        // sequence. From [Begin, Order, Finish], the first call gives [Begin, Order, Order1,
        // Finish] and the second puts Order2 after Order1. The new step is built with the count
        // before the increment, so its ID suffix is one lower than its title number;
        // addNewOrder_restore relies on this numbering.
        int step_order_index_config = -1;
        int insertIndex_NewOrder = -1;
        int index = 0;
        for (WorkStep config : getWorkStepConfigList()) {
            if (config.ClassType.equals((CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment_MPU.class : VehicleOrderFragment.class)) ||
                    config.ClassType.equals((CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment2_MPU.class : VehicleOrderFragment2.class))) {
                step_order_index_config = index;
                insertIndex_NewOrder = index + 1;
            }
            index++;
        }
        // A new order is only offered when an order page exists, so reaching here means the config
        // and the caller disagree.
        if (step_order_index_config == -1) {
            throw new RuntimeException("理论上不会存在没有配置采集订单页面,却触发新增订单页面的操作");
        }
        /*[第一步]*/
        WorkStep newOrderConfig = addNewOrder_getWorkStep(mState.getNewOrderCount());
        getWorkStepConfigList().add(insertIndex_NewOrder, newOrderConfig);
        /*[第二步]*/
        mViewPager.setAdapter(mViewPageAdapter);   //更新ViewPager
        LayoutInflater mInflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so the layout params are supplied explicitly in addView
        // below.
        RadioButton rb = (RadioButton) mInflater.inflate(R.layout.work_manager_step_tab_item, null);
        rb.setText(newOrderConfig.getTitleDisplayString());
        rb.setTag(newOrderConfig);
        // The tab and the step must point at each other. onCheckedChanged maps tab to page through
        // the tag, and onPageSelected and restoreLastWorkStep reach the tab through TabButton.
        newOrderConfig.TabButton = rb;//关联起来!!!
        // Inserted at the same index as in the list, which keeps tab order equal to pager order.
        mTabGroup.addView(rb, insertIndex_NewOrder, lp);    //更新Tab
        /*[第三步]*/
        mTabGroup.check(rb.getId());   //跳转新订单页
        // Waits until the horizontal scroll view has a size, because restoreLastWorkStep scrolls
        // to the selected tab using its measured position.
        ViewUtils.runOnSizeReady(getView(R.id.horizontalScrollView), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                restoreLastWorkStep();
                return true;
            }
        });
        // Persisted in the state so addNewOrder_restore can rebuild the same number of added order
        // steps after recreation.
        mState.setNewOrderCount(mState.getNewOrderCount() + 1);
    }

    /**
     * Builds the step for the added order with index newAddOrderCount. For index 0 the title ends
     * in 1 and the ID is the fragment's simple name plus 0. IDs are therefore deterministic, and a
     * rebuilt step matches the ID stored in its fragment's arguments.
     */
    private WorkStep addNewOrder_getWorkStep(int newAddOrderCount) {
        WorkStep newOrderConfig = new WorkStep(this);
        newOrderConfig.Title = i18N.getValue("AppStr_VisitStep_Order_06", R.string.title_Order) + (newAddOrderCount + 1);   //真实数量需要+1
        newOrderConfig.ClassType = (CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment2_MPU.class : VehicleOrderFragment2.class);
        newOrderConfig.ID = newOrderConfig.ClassType.getSimpleName() + newAddOrderCount;
        newOrderConfig.StateManagerClassType = (CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager2_MPU.class : VehicleOrderManager2.class);
        // An added order has no MS139 row, so its arguments carry no step entity JSON.
        getWorkStepConfigList_InitWorkStepArgs(newOrderConfig, null);
        return newOrderConfig;
    }

    @Override
    public boolean addNewOrder_isEnabled() {
        return CM01_LesseeCM.isEnableMultiOrder();
    }

    /**
     * Rebuilds the added order steps at config_index, going from the highest index down so each
     * insert at the same position pushes the previous one right. With a stored count of 2, index 1
     * is inserted first and then index 0, giving [..., Order, Order1, Order2, ...].
     */
    private void addNewOrder_restore(int config_index) {
        // -1 means the template has no fixed order step "06", so no added orders are rebuilt.
        if (config_index == -1) {
            return;
        }
        //这里增加的量就是新增的订单WorkStep
        for (int i = mState.getNewOrderCount() - 1; i >= 0; i--) {
            WorkStep config = addNewOrder_getWorkStep(i);
            mWorkStepConfigList.add(config_index, config);
        }
    }
    //</editor-fold>

    private void cancelVisitAndFinish() {
        // Clears all temporary data before finishing, so a cancelled visit cannot be resumed
        // later; the caller then receives RESULT_CANCELED.
        cleanWorkTempSavedData(this, mState, mWorkStepConfigList);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    /**
     * 根据CPR步骤的检查结果刷新其Tab上的提示图标
     */
    public void changeNotice(String workStepId) {
        // Only CprFragment steps get the marker. A red dot is shown while the step's check()
        // returns warnings and removed when it returns none. Unknown IDs, steps without a tab, or
        // a finishing activity leave everything unchanged.
        WorkStep workStepConfig = getWorkStepConfigById(getWorkStepConfigList(), workStepId);
        if (workStepConfig != null && workStepConfig.ClassType != null
                && workStepConfig.ClassType.getName().equals(CprFragment.class.getName())
                && workStepConfig.TabButton != null && !isFinishing()) {
            RadioButton rb = workStepConfig.TabButton;
            List<String> step_warnings = workStepConfig.check();
            if (step_warnings != null && step_warnings.size() != 0) {
                rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_oval_read_bg), null);
            } else {
                rb.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Asks every attached fragment to persist its own state, then saves the MPU stock cache. Every
     * non-null fragment in the support fragment manager must be a WorkSuperBaseFragment, otherwise
     * the cast throws.
     */
    private void exitAfterSave() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    ((WorkSuperBaseFragment) fragment).onSave();
                }
            }
        }
        StockOperationPresentation_MPU.getInstance().save2cache();
    }

    //region 系统事件处理
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // A RadioGroup also reports the button that lost its check, so only the newly checked
        // button moves the pager.
        RadioButton checked = (RadioButton) radioGroup.findViewById(checkedId);
        if (!checked.isChecked()) {
            return;
        }
        LogEx.i("页面生命周期监测", TAG, "onCheckedChanged", "checked.btn.Text=", checked.getText());
        //显示Tab对应的View
        mViewPager.setCurrentItem(getWorkStepConfigList().indexOf(checked.getTag()), true);    //这里的true表示需要切换动画效果
    }

    @Override
    public void onClick(View view) {
        // btnLeft opens the quit dialog; btnRight starts the save chain. The button is re-enabled
        // as soon as onSaveClick returns, because the chain continues in dialogs and an AsyncTask;
        // repeated saves are blocked by isSaving in onSave instead.
        int id = view.getId();
        if (id == R.id.btnLeft) {
            showWarningQuitDialog();
        } else if (id == R.id.btnRight) {
            if (isFinishing()) {
                LogEx.w(TAG, "onClick", "btnRight", "Finishing");
                return;
            }
            LogEx.i(TAG, "onClick", "btnRight");
            getView(R.id.btnRight).setEnabled(false);
            onSaveClick();
            getView(R.id.btnRight).setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before anything else, so start() rejects a second launch while this one
        // is still initialising. initData must run before the checks because it resolves the step
        // group IDs they test. The visit-count limit and the config check both cancel through
        // cancelVisitAndFinish, which also clears stored temporary data.
        sIsWorking = true;
        super.onCreate(savedInstanceState);
        initData();   //根据工作模板重新配置必要的业务数据
        if (LimitVisitMaxCountUtils.isNeedLimitVisitMaxCount(mActivity, getMS137_WorkTemplateEntity())) {
            cancelVisitAndFinish();
            return;
        }
        if(!checkDataConfigIsOk()){
            cancelVisitAndFinish();
            return;
        }
        setContentView(R.layout.work_step_manager);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        if (getCustomerEntity() == null) {
            getTextView(R.id.txvTitle).setText(getMS137_WorkTemplateEntity().getWorkTemplateName());
        } else {
            getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getMS137_WorkTemplateEntity().getWorkTemplateName(), getCustomerName()));
        }
        // The save button stays disabled until the last page is selected in onPageSelected, or
        // until initContentNow finds only one step.
        getView(R.id.btnRight).setEnabled(false);
        getView(R.id.btnRight).setBackgroundResource(0);
        getView(R.id.txvRight).setVisibility(View.GONE);


        // getIsWorking is true when the stored state comes from an earlier run of this template,
        // because takePhoto and initContentNow set it.
        if (mState.getIsWorking()) {
            //拜访过程中页面被回收后重建
            onCreate_Restore(savedInstanceState);
        } else {
            //拜访刚开始
            onCreate_New();
        }
    }

    /**
     * Rejects the visit in four cases: the step group could not be resolved, it has no MS139 rows,
     * no row produced a visible tab, or GPS is enabled but a GPS config field still holds -1. The
     * order matters, because the first test guards the queries that getWorkStepConfigList runs.
     */
    private boolean checkDataConfigIsOk() {
        if (mId_MS138_WorkStepGroup == null || mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup == null || getMS139_WorkStepEntityList().size() == 0) {
            ToastEx.makeTextAndShowLong("工作模版里MS138或RS65为空没有获取到拜访步骤相关信息.");
            return false;
        }
        if (getWorkStepConfigList().size() == 0) {
            ToastEx.makeTextAndShowLong("工作模版没有配置可显示的拜访步骤(例如采集GPS等就是不可显示的)");
            return false;
        }
        if (isGpsEnabled() && (getGPSConfig() == null || getGPSConfig().getVisitNoGPSType() == -1 || getGPSConfig().getVisitPrecision() == -1 || getGPSConfig().getVisitGpsTimeout() == -1
                || getGPSConfig().getCustomerNoGPSKey() == -1 || getGPSConfig().getVisitValidDistance() == -1 || getGPSConfig().getVisitInValidDistanceType() == -1)) {
            ToastEx.makeTextAndShowLong("GPS配置有误，请联系客服");
            return false;
        }
        return true;
    }

    /*[内部方法]*/
    //region OnCreate
    private void onCreate_New() {
        // A fresh visit first clears whatever each step still has stored. It then either waits for
        // GPS or goes straight to the optional door photo and the content.
        for (WorkStep workStepConfig : getWorkStepConfigList()) {
            workStepConfig.clear();
        }
        if (isGpsEnabled()) {
            takeGps();
        } else {
            tryTakeDoorPhotoOrInitContent();
        }
    }

    /**
     * Resumes a visit whose stored state says it was already running.
     */
    private void onCreate_Restore(Bundle savedInstanceState) {
        LanzOcrRequestResultInBgManager.onWorkStepManagerActivityRestore(this);
        // A non-null bundle means the system recreated the activity. If a photo was being taken,
        // the result arrives in onActivityResult, which itself continues to initContent, so
        // building the pages here as well would run it twice.
        if (savedInstanceState != null) {
            IsTakingPhoto = savedInstanceState.getBoolean("IsTakingPhoto");
            //如果正在拍照，则不用初始化页面，接着等待拍照后，调用initContent
            if (!IsTakingPhoto) {
                initContent();
            }
        } else {
            //继续拍照GPS
            if (mState.getLastTakePhotoType() != null && mState.getLastTakePhotoType().equals("10") && mState.getTakedGpsPhotoEntity() == null) {
                // Without a bundle, the state survived from an earlier process. An unfinished GPS
                // photo (type "10" with no stored entity) is retaken first. Next comes a missing
                // door photo when the template has step "11"; otherwise the content is built.
                takeGpsPhoto();
            } else if (isTakeDoorPhotoEnabled() && getTakedDoorPhotoEntity() == null) {
                takeDoorPhoto();
            } else {
                initContent();
            }
        }
    }
    //endregion

    //region OnDestry
    @Override
    protected void onDestroy() {
        // Clearing the flag here lets start() open a visit again.
        sIsWorking = false;
        ScanHelper.stopScanService(this);
        super.onDestroy();
    }
    //endregion

    public void onGpsException(int GpsExceptionType) {
        // The type comes from the GPS config: VisitNoGPSType when no location was found,
        // VisitInValidDistanceType when the picker rejected it. checkDataConfigIsOk only rejects
        // -1, so any other value outside 1 to 3 reaches the default branch and throws.
        switch (GpsExceptionType) {
            case 1: //阻止销售（退出去）
                LogEx.w(TAG, getString(R.string.info_can_not_visit));
                ToastEx.makeTextAndShowShort(R.string.info_can_not_visit);
                cancelVisitAndFinish();
                return;
            case 2: //提醒继续拜访
                tryTakeDoorPhotoOrInitContent();
                return;
            case 3://启动相机
                LogEx.w(TAG, "需要辅助拍照");
                takeGpsPhoto();
                return;
            default:
                throw new RuntimeException("GPSConfig异常处理类型不是有效值" + GpsExceptionType);
        }
    }

    // region onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, and the current step gets the first chance to handle it. A
        // WebWorkStepFragment that handles it ends the event here. A WorkBaseFragment whose onBack
        // returns false vetoes leaving. Otherwise the quit dialog opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mViewPageAdapter != null && mState != null) {
                VSfaBaseFragment fragmentInstance = mViewPageAdapter.getFragmentInstance(mState.getLastPageSelectedWorkStepId());
                if (fragmentInstance != null) {
                    if (fragmentInstance instanceof WebWorkStepFragment) {
                        if (((WebWorkStepFragment)fragmentInstance).onBackPressed()) {
                            return true;
                        }
                    }
                    if (fragmentInstance instanceof WorkBaseFragment) {
                        if (!((WorkBaseFragment)fragmentInstance).onBack()) {
                            return true;
                        }
                    }
                }
            }
            showWarningQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // endregion

    //region(GPS定位处理方法)
    private void onLocateAndTryRefreshWorkStepAdress() {
        // Writes the new address and distance into each step's argument bundle, so fragments
        // created from these bundles afterwards show the located values.
        String address = getAddress();
        String distance = getDistance();
        for (WorkStep workStep : getWorkStepConfigList()) {
            workStep.Args.putString("拜访的客户地址", address);
            workStep.Args.putString("拜访时与客户的距离差", distance);
        }
    }
    @Override
    public void onLocateFaild(LocationEx location) {
        // The location is stored even on failure, so getAddress and getDistance use whatever the
        // picker returned. A null location means no fix and selects VisitNoGPSType. A non-null
        // location means the picker rejected the fix and selects VisitInValidDistanceType.
        mState.setLocatedLocation(location);
        onLocateAndTryRefreshWorkStepAdress();
        LogEx.w(TAG, "onLocateFaild", "GPSConfig=", JsonUtils.toJson(getGPSConfig()), "location=", JsonUtils.toJson(location));
        if (getGPSConfig() == null) {
            throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
        }
        if (location == null) {
            onGpsException(getGPSConfig().getVisitNoGPSType());
        } else {
            onGpsException(getGPSConfig().getVisitInValidDistanceType());
        }
    }
    @Override
    public void onLocateSuccess(LocationEx location) {
        LogEx.i(TAG, "onLocateSuccess", "location=", JsonUtils.toJson(location));
        mState.setLocatedLocation(location);
        onLocateAndTryRefreshWorkStepAdress();
        // A valid fix continues with the optional door photo and then the pages.
        tryTakeDoorPhotoOrInitContent();
    }
    //endregion

    /**
     * to keep up to date of Selected State of the Fragment
     * 为了保持Fragment和RadioGroupTab的状态同步
     */
    @Override
    public void onPageSelected(int newPageSelectedIndex) {
        // Keeps the radio tabs, the state and the fragments' selection callbacks in step with the
        // pager. The previous step gets performPageUnSelected only when the ID changed and a
        // previous ID was recorded. The new step gets performPageSelected, retried while its
        // fragment is not yet visible. The last page enables the save button and uses the smaller
        // score text.
        String nowWorkStepConfigId = getWorkStepConfigIdByIndex(getWorkStepConfigList(), newPageSelectedIndex);
        LogEx.d("页面生命周期监测", TAG, "onPageSelected", "i=", newPageSelectedIndex, "nowWorkStepConfigId=", nowWorkStepConfigId);
        // Also taken on the first selection, when no previous ID is recorded and the new one
        // differs only from null.
        if (nowWorkStepConfigId == null || nowWorkStepConfigId.equals(mState.getLastPageSelectedWorkStepId())) {
            //与上次选中的是同一个步骤,无需回调取消选中事件
        } else if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mState.getLastPageSelectedWorkStepId())) {
            //回调上一个页面被取消选中的生命周期事件
            VSfaBaseFragment lastFragmentInstance = mViewPageAdapter.getFragmentInstance(mState.getLastPageSelectedWorkStepId());
            if (lastFragmentInstance != null) {
                LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(lastFragmentInstance.hashCode()), "Last=", lastFragmentInstance.getClass().getSimpleName(), "performPageUnSelected");
                lastFragmentInstance.performPageUnSelected();
            }
        }
        VSfaBaseFragment currentFragmentInstance = mViewPageAdapter.getFragmentInstance(nowWorkStepConfigId);
        if (currentFragmentInstance != null) {
            //回调当前页面被选中的生命周期事件
            if (currentFragmentInstance.isVisible()) {
                //正常
                LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(currentFragmentInstance.hashCode()), "Now=", currentFragmentInstance.getClass().getSimpleName(), "performPageSelected", "isVisible=true");
                currentFragmentInstance.performPageSelected();
            } else {
                //异常:实例化了,却不可见
                LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(currentFragmentInstance.hashCode()), "fragmentNow=", currentFragmentInstance.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "当前界面居然还不可见?!");
                // Retries with growing delays while the fragment stays invisible. totalCount is
                // incremented before each repost, so checks happen after 100, 200, 300, 400, 500
                // and 600 ms (2.1 s in total). After the sixth invisible check only a warning is
                // logged and performPageSelected is not called.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    int totalCount = 1;
                    @Override
                    public void run() {
                        if (currentFragmentInstance.isVisible()) {
                            LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(currentFragmentInstance.hashCode()), "Now=", currentFragmentInstance.getClass().getSimpleName(), "performPageSelected", "isVisible=true", "经过等待终于等到界面可见了", "totalCount=", totalCount);
                            //可见了, 重试执行
                            currentFragmentInstance.performPageSelected();
                        } else if(totalCount++<=5){
                            //不可见, 继续重试
                            LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(currentFragmentInstance.hashCode()), "Now=", currentFragmentInstance.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "界面还是不可见,继续等待", "totalCount=", totalCount);
                            getWindow().getDecorView().postDelayed(this, 100 * totalCount);
                        } else {
                            LogEx.w("页面生命周期监测", TAG, "id=", Integer.toHexString(currentFragmentInstance.hashCode()), "Now=", currentFragmentInstance.getClass().getSimpleName(), "performPageSelected", "isVisible=false", "等了3次界面还是不可见!!!", "totalCount=", totalCount);
                        }
                    }
                }, 100);
            }
        }
        // Stored so restoreLastWorkStep, back handling and onResumeNow can find the current step,
        // including after recreation.
        mState.setLastPageSelectedWorkStepId(nowWorkStepConfigId);
        // The listener is detached while the tab is checked; otherwise onCheckedChanged would call
        // setCurrentItem again for the page already being shown.
        mTabGroup.setOnCheckedChangeListener(null);
        WorkStep workStepConfig = getWorkStepConfigList().get(newPageSelectedIndex);
        // Marks the step as shown (1). SaveAsyncTask reports a required step by title without
        // checking it while its mark is still 0.
        mState.putStepHadShowed(workStepConfig.ID, 1);
        RadioButton nowSelected = workStepConfig.TabButton;
        nowSelected.setChecked(true);
        smoothScrollTheButton(nowSelected);
        mTabGroup.setOnCheckedChangeListener(this);
        // Only the last page offers saving, so the user passes through the steps before the save
        // chain can start.
        if (newPageSelectedIndex == getWorkStepConfigList().size() - 1)//最后一个选中，显示“保存”按钮
        {
            getView(R.id.btnRight).setEnabled(true);
            getView(R.id.btnRight).setBackgroundResource(R.drawable.primary_button_bg_selector);
            getView(R.id.txvRight).setVisibility(View.VISIBLE);
            getTextView(R.id.txvScore).setTextSize(15);
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        } else {
            getView(R.id.btnRight).setEnabled(false);
            getView(R.id.btnRight).setBackgroundResource(0);
            getView(R.id.txvRight).setVisibility(View.GONE);
            getTextView(R.id.txvScore).setTextSize(20);
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        }
        hideSoftKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    protected void onResumeNow() {
        // When the background OCR manager reports on resume, a CprSetFragment currently on screen
        // gets performPageSelected again.
        if (LanzOcrRequestResultInBgManager.onWorkStepManagerActivityResume(this)) {
            //当前停留在CprSetFragment时,重新回调其选中事件
            VSfaBaseFragment fragmentInstance = mViewPageAdapter.getFragmentInstance(mState.getLastPageSelectedWorkStepId());
            if (fragmentInstance instanceof CprSetFragment) {
                LogEx.d("页面生命周期监测", TAG, "id=", Integer.toHexString(fragmentInstance.hashCode()), "Last=", fragmentInstance.getClass().getSimpleName(), "onResume+performPageSelected");
                fragmentInstance.performPageSelected();
            }
        }
    }

    /*Save处理方法*/
    //region(保存方法)
    private boolean isSaving = false;

    /**
     * Builds the visit and score records from the current state, then picks a path. It saves
     * directly when isOpenPingFen is false, goes through the score comparison when the self score
     * is non-zero, and asks for confirmation when it is zero.
     */
    private void onSave() {
        if (isSaving) {
            LogEx.e(TAG, "检测到isSaving=true");
            return;
        }
        MS140_WorkRecordEntity visitEntity = getVisitEntity();
        MS142_WorkRecordScoreEntity mMS142_workScoreEntity = getMS142_WorkRecordScoreEntity(visitEntity);
        if (!isOpenPingFen()) {
            saveAsync(visitEntity, mMS142_workScoreEntity);
            return;
        }
        // A score label of "0分" becomes "0" in getMS142_WorkRecordScoreEntity, and unparsable text
        // falls back to 0; both take the confirmation path.
        if (Utils.obj2double(mMS142_workScoreEntity.getSelfScore(), 0) != 0) {
            onSaveIfNeedShowCutRate(visitEntity, mMS142_workScoreEntity);
        } else {
            onSaveWhen0SelfScore(visitEntity, mMS142_workScoreEntity);
        }
    }

    /**
     * The last step is saved first, so its check during SaveAsyncTask sees the latest input and
     * mFinishVisitFragment is set. The build flags then choose at most one pre-save dialog, and
     * every path ends in onSave_EndLocation, passed in as the continuation.
     */
    private void onSaveClick() {
        onSave_EnsureLastWorkStepHadSaved();
        if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            if (isOpenPingFen()) {
                onSave_ShowMustSellDiffInfo(WorkStepManagerActivity.class, this::onSave_EndLocation);
            }else {
                onSave_EndLocation();
            }
        } else if (BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS) {
            if (isOpenPingFen() &&
                    CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableShowCodeItemTip", false)) {
                onSave_ShowCodeItemTip(WorkStepManagerActivity.class, this::onSave_EndLocation);
            } else {
                onSave_EndLocation();
            }
        } else {
            if (CM01_LesseeCM.isFinishVisitNeedShowVisitTimeReminder()) {
                onSave_ShowVisitTimeReminder(this::onSave_EndLocation);
            } else {
                onSave_EndLocation();
            }
        }
    }

    /**
     * For the JMLMP builds with work type key 01, 02 or 04, the current self score is compared
     * with the customer's stored maximum before saving; every other case saves at once. Example: a
     * current 80 against a maximum of 95 is a 15-point gap, and with cut rate "10" the message
     * states a 10% cut. "继续补码" only closes the dialog, while "仍然保存" saves.
     */
    private void onSaveIfNeedShowCutRate(MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity){
        if ((BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) && (getMS137_WorkTemplateEntity().getWorkTypeKey().equals("01") || getMS137_WorkTemplateEntity().getWorkTypeKey().equals("02") || getMS137_WorkTemplateEntity().getWorkTypeKey().equals("04")) ) {
            BigDecimal curScore = Utils.obj2BigDecimal(mMS142_workRecordScoreEntity.getSelfScore());
            BigDecimal maxScoreBefore = MS170_CustomerDimEntity.DAO.getMaxScore(getCustomerID());
            if (curScore.compareTo(maxScoreBefore) == 0) {
                MessageUtils.showOkMessageBox(mContext, "", "本次得分和历史最高一样！干得漂亮！继续保持!", (dialog1, i12) -> saveAsync(visitEntity, mMS142_workRecordScoreEntity));
            } else if (curScore.compareTo(maxScoreBefore) < 0) {
                String cutScore = MS142_WorkRecordScoreEntity.DAO.getDisplayScore(maxScoreBefore.subtract(curScore));
                String rate = JML07_DutyCoinCutConfigEntity.DAO.getCutRate();
                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(rate)) {
                    MessageUtils.showMessageBox(getContext(), 0, null, String.format("本次得分小于历史最高值%s分，得分奖励将扣减%s%%，请确认是否继续提交哦~", cutScore, NumberFormatUtils.getInt(rate)), "继续补码", null, "仍然保存", (dialog, which) -> saveAsync(visitEntity, mMS142_workRecordScoreEntity));
                } else {
                    MessageUtils.showMessageBox(getContext(), 0, null, String.format("本次得分小于历史最高值%s分，请确认是否继续提交哦~", cutScore), "继续补码", null, "仍然保存", (dialog, which) -> saveAsync(visitEntity, mMS142_workRecordScoreEntity));
                }
            } else {
                MessageUtils.showOkMessageBox(mContext, "", "本次得分超历史最高啦！干得好！再接再厉！", (dialog1, i12) -> saveAsync(visitEntity, mMS142_workRecordScoreEntity));
            }
        } else {
            saveAsync(visitEntity, mMS142_workRecordScoreEntity);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is persisted while finishing. Otherwise the photo flag is stored for
        // onCreate_Restore and every fragment is asked to save, so a recreated or killed activity
        // can resume from the stored state.
        if (isFinishing()) {
            super.onSaveInstanceState(outState);
            return;
        }
        outState.putBoolean("IsTakingPhoto", IsTakingPhoto);
        exitAfterSave();
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the confirm button continues; cancelling returns the user to the visit with nothing
     * saved.
     */
    private void onSaveWhen0SelfScore(MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity mMS142_workScoreEntity) {
        (new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前无评分,确定保存?")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The float helper is only shown for visits that have a customer.
                        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getCustomerID())) {
                            FloatHelper.autoShowWhenOnFinishVisitWithNoScore();
                        }
                        onSaveWhen0SelfScoreOnline(visitEntity, mMS142_workScoreEntity);
                    }
                })
                .setNegativeButton(getString(R.string.label_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()).show();
    }

    /**
     * For JML and JMLJXS builds where isOutLine() is false, the server action
     * "JML.Work.InvalidVisit" is called with the customer ID before saving. Success continues; on
     * error the user can still continue or cancel. Other builds and out-of-line customers continue
     * at once.
     */
    private void onSaveWhen0SelfScoreOnline(MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity mMS142_workScoreEntity) {
        if ((BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS) && !isOutLine()) {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncBaseEntity>()
                    .setActionName("JML.Work.InvalidVisit")
                    .addRequestParams("CustomerID", getCustomerID())
                    .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                        @Override
                        public void onRequestError(Exception ex) {
                            (new AlertDialog.Builder(mActivity)
                                    .setTitle("提示")
                                    .setMessage(ex.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("继续保存", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            onSaveIfNeedShowCutRate(visitEntity, mMS142_workScoreEntity);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.label_Cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .create()).show();
                        }
                    })
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                        @Override
                        public void onRequestSuccess(AsyncBaseEntity response) {
                            onSaveIfNeedShowCutRate(visitEntity, mMS142_workScoreEntity);
                        }
                    }).requestAsyncWithDialog(mContext, AsyncBaseEntity.class);
        } else {
            onSaveIfNeedShowCutRate(visitEntity, mMS142_workScoreEntity);
        }
    }

    /**
     * When end-of-visit GPS is enabled, onSave runs only after takeGps4End calls back; otherwise
     * it runs directly.
     */
    private void onSave_EndLocation() {
        if (getGPSConfig() == null) {
            throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
        }
        if (getGPSConfig().IsEndGpsEnabled()) {
            takeGps4End(new Runnable() {
                @Override
                public void run() {
                    onSave();
                }
            });
        } else {
            onSave();
        }
    }

    /**
     * Saves the fragment of the last step. Fragments are scanned from the most recently added and
     * must have exactly the step's class, so a subclass does not match. Several CprFragment steps
     * can share that class, so for them the CPR JSON argument must match too. If no attached
     * fragment matches, nothing is saved here. The list is not empty, because checkDataConfigIsOk
     * rejects an empty one.
     */
    private void onSave_EnsureLastWorkStepHadSaved() {
        WorkStep lastWorkStep = getWorkStepConfigList().get(getWorkStepConfigList().size() - 1);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && lastWorkStep.ClassType == fragment.getClass()) {
                if (fragment instanceof CprFragment) {
                    //同类型的CPR步骤可能有多个,需按参数找到最后一个步骤对应的实例
                    if (lastWorkStep.Args.getString("接收“管理者界面”传递过来的参数对象的JSON数据").equals(fragment.getArguments().getString("接收“管理者界面”传递过来的参数对象的JSON数据"))) {
                        ((WorkSuperBaseFragment) fragment).onSave();
                        return;
                    }
                } else if (fragment instanceof FinishVisitFragment) {
                    mFinishVisitFragment = (FinishVisitFragment) fragment;
                    mFinishVisitFragment.onSave();
                    return;
                } else {
                    ((WorkSuperBaseFragment) fragment).onSave();
                    return;
                }
            }
        }
    }

    /**
     * Without a customer the save continues directly. Any throwable while building or showing the
     * dialog is logged and the save continues, so this tip never blocks saving.
     */
    public void onSave_ShowCodeItemTip(Class<?> callerClass, Runnable onContinueSave) {
        try {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getCustomerID())) {
                onContinueSave.run();
                return;
            }
            new CodeItemTipDialog(this, onContinueSave).show();
        } catch (Throwable throwable) {
            LogEx.e(TAG, "onSave_ShowCodeItemTip", throwable);
            onContinueSave.run();
        }
    }

    /**
     * Shows how many MaLi items this visit added and which of the customer's previous items are
     * missing. It continues without a dialog in these cases: work type "04" when called from this
     * activity, no customer, no MS170 row, or no items collected while isHadMali is false for the
     * template. Any throwable also continues the save.
     */
    public void onSave_ShowMaLiDiffInfo(Class<?> callerClass, Runnable onContinueSave) {
        try {
            if (callerClass == WorkStepManagerActivity.class && getMS137_WorkTemplateEntity().getWorkTypeKey().equals("04")) {
                onContinueSave.run();
                return;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getCustomerID())) {
                onContinueSave.run();
                return;
            }
            MS170_CustomerDimEntity ms170 = new MS170_CustomerDimEntity.DAO().getItem(getCustomerID());
            if (ms170 == null) {
                LogEx.w(TAG, "onSave_ShowMaLiDiffInfo", "ms170 == null", "所以直接跳过显示本次扩展码力和码力差异列表");
                onContinueSave.run();
                return;
            }
            List<String> currentMaLiItemList = mState.getCurrentTotalMaLiItemList();
            if (currentMaLiItemList.isEmpty() &&
                    !MS137_WorkTemplateEntity.DAO.isHadMali(getMS137_WorkTemplateEntity().getTID())) {
                LogEx.w(TAG, "onSave_ShowMaLiDiffInfo", "currentMaLiItemList.isEmpty && 工作模版没有码力控件", "所以直接跳过显示本次扩展码力和码力差异列表");
                onContinueSave.run();
                return;
            }
            // The first line shows the current item total minus the stored maximum. For example,
            // 12 items with a maximum of "9" shows 3, and a missing maximum counts as 0 and shows
            // 12.
            StringBuilder html = new StringBuilder();
            //<editor-fold desc="处理本次新增拜访码力条数">
            html.append(i18N.getValue("FinishVisitShowNewAddMaLiTitle", "<b>本次拜访开拓码力值:</b>"))
                    .append(currentMaLiItemList.size() - Utils.obj2int(ms170.getMaxCodeCount(), 0))
                    .append("\n\n");
            //</editor-fold>
            //<editor-fold desc="处理与历史记录的码力差异">
            StringBuilder maLiDiff = new StringBuilder();
            // Previous items are stored comma-separated in prevCodeInfo; each one absent from the
            // current list is listed on its own line.
            for (String old : Arrays.asList((ms170.getPrevCodeInfo().split(",")))) {
                if (!currentMaLiItemList.contains(old)) {
                    maLiDiff.append(old).append('\n');
                }
            }
            if (maLiDiff.length() > 0) {
                html.append(i18N.getValue("FinishVisitShowMaLiDiffInfoTitle", "<b>相比(今天前20天)最高码力缺失以下条码:</b>")).append('\n').append(maLiDiff);
            }
            //</editor-fold>
            if (callerClass == CprSetFragment.class) {
                // Newlines become <br/> because Html.fromHtml ignores plain line breaks. From
                // CprSetFragment only an OK box is shown and the continuation is not run.
                // Elsewhere "仍然保存" continues the save and "继续补码" just closes the dialog.
                MessageUtils.showOkMessageBox(this, "", Html.fromHtml(html.toString().replaceAll("\n", "<br/>")));
            } else {
                new AlertDialog.Builder(this)
                        .setMessage(Html.fromHtml(html.toString().replaceAll("\n", "<br/>")))
                        .setCancelable(false)
                        .setPositiveButton(i18N.getValue("FinishVisitShowMaLiDiffDialogCancel", "继续补码"), null)
                        .setNegativeButton(i18N.getValue("FinishVisitShowMaLiDiffDialogSave", "仍然保存"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onContinueSave.run();
                            }
                        })
                        .create().show();
            }
        } catch (Throwable throwable) {
            LogEx.e(TAG, "onSave_ShowMaLiDiffInfo", throwable);
            onContinueSave.run();
        }
    }

    /**
     * Without a customer or model the save continues. Without mFinishVisitFragment an error is
     * shown and the save stops, because the diff is computed through that step. While the diff is
     * still being computed, the continuation is parked and a waiting dialog stays up until
     * onSave_ShowMustSellDiffInfo_setDiffInfo delivers the result. Otherwise
     * MustSellDiffInfoDialog receives the continuation directly.
     */
    public void onSave_ShowMustSellDiffInfo(Class<?> callerClass, Runnable onContinueSave) {
        try {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getCustomerID()) || getMustSellDiffInfoModel() == null) {
                onContinueSave.run();
                return;
            }
            if (mFinishVisitFragment == null) {
                MessageUtils.showErrorMessageBox(mContext, "无法显示必销条码差异信息", "无法找到“结束拜访”的拜访步骤，导致无法动态计算差异信息", false);
                return;
            }
            if (getMustSellDiffInfoModel().isComputingDiffInfo()) {
                //未开始统计或没有统计完成
                onSave_ShowMustSellDiffInfo_showComputingWaitingDialog(onContinueSave);
            } else {
                //统计完成:显示或自动跳过
                new MustSellDiffInfoDialog(this, getMustSellDiffInfoModel())
                        .setOnContinueSaveClick(onContinueSave)
                        .show();
            }
        } catch (Throwable throwable) {
            LogEx.e(TAG, "onSave_ShowMaLiDiffInfo", throwable);
            onContinueSave.run();
        }
    }

    /**
     * Marks the diff as being computed again and drops the old results, so a save started before
     * new results arrive waits for them.
     */
    public void onSave_ShowMustSellDiffInfo_clearDiffInfo() {
        if (getMustSellDiffInfoModel() == null) {
            return;
        }
        getMustSellDiffInfoModel().setComputingDiffInfo(true);
        getMustSellDiffInfoModel().setItemCodeAndTotalCountMap(null);
        getMustSellDiffInfoModel().setItemCodeAndTotalScoreMap(null);
        getMustSellDiffInfoModel().setDiffMaLiItemList(null);
    }

    /**
     * The waiting dialog is always dismissed, but the diff dialog is shown only when a save is
     * parked. The parked continuation is cleared after showing, so a later result does not reopen
     * the dialog. The dialog itself is created on the UI thread.
     */
    public void onSave_ShowMustSellDiffInfo_hideComputingWaitingDialog() {
        onSave_ShowMustSellDiffInfo_hideWaitingDialog();
        if (onContinueSaveRunnable == null) {
            return;
        }
        if (getMustSellDiffInfoModel() == null) {
            return;
        }
        LogEx.d(TAG, "MustSellDiffInfo", "hideComputingWaitingDialog");
        runOnUiThread(() -> {
            new MustSellDiffInfoDialog(mContext, getMustSellDiffInfoModel())
                    .setOnContinueSaveClick(onContinueSaveRunnable)
                    .show();
            onContinueSaveRunnable = null;
        });  //UI线程中显示
    }

    /**
     * Created on first use and reused by every later wait.
     */
    private ProgressDialog mWaitingDialog;

    protected void onSave_ShowMustSellDiffInfo_hideWaitingDialog() {
        if (mWaitingDialog != null) {
            try {
                if (mWaitingDialog.isShowing()) {
                    mWaitingDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Both maps arrive as JSON objects of string to string, and the missing-item list arrives as
     * HTML. Storing them marks computing as finished before any parked save is resumed.
     */
    public void onSave_ShowMustSellDiffInfo_setDiffInfo(String itemCodeAndTotalCountMapJson, String itemCodeAndTotalScoreMapJson, String html) {
        if (getMustSellDiffInfoModel() == null) {
            return;
        }
        getMustSellDiffInfoModel().setComputingDiffInfo(false);
        getMustSellDiffInfoModel().setItemCodeAndTotalCountMap(JsonUtils.fromJson(itemCodeAndTotalCountMapJson, new TypeToken<HashMap<String, String>>() { }.getType()));
        getMustSellDiffInfoModel().setItemCodeAndTotalScoreMap(JsonUtils.fromJson(itemCodeAndTotalScoreMapJson, new TypeToken<HashMap<String, String>>() { }.getType()));
        getMustSellDiffInfoModel().setDiffMaLiItemList(Html.fromHtml(html));
        this.onSave_ShowMustSellDiffInfo_hideComputingWaitingDialog();
    }

    /**
     * Continuation parked while the diff is computing; cleared when it is used or when the waiting
     * dialog is cancelled.
     */
    private Runnable onContinueSaveRunnable;

    private void onSave_ShowMustSellDiffInfo_showComputingWaitingDialog(Runnable onContinueSave) {
        LogEx.d(TAG, "MustSellDiffInfo", "showComputingWaitingDialog");
        this.onContinueSaveRunnable = onContinueSave;
        onSave_ShowMustSellDiffInfo_showWaitingDialog();
    }

    /**
     * Back cancels the dialog, but touching outside does not. Cancelling drops the parked save, so
     * a late result only updates the model.
     */
    protected void onSave_ShowMustSellDiffInfo_showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setTitle(null);
            mWaitingDialog.setCancelable(true);
            mWaitingDialog.setCanceledOnTouchOutside(false);
            mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onContinueSaveRunnable = null;
                    ToastEx.makeTextAndShowShort("已取消统计必销条码数据");
                }
            });
        }
        mWaitingDialog.setMessage("统计必销条码数据中……");
        mWaitingDialog.show();
    }

    /**
     * Compares the time since the visit started with the configured minimum in minutes. Example: a
     * 10-minute limit is 600000 ms, so after 7 minutes the check fails. With NoTimeNoSave an OK
     * box blocks saving; otherwise "结束拜访" continues and "继续拜访" stays on the visit. If parsing the
     * start time with this pattern, or any other step, throws, the save continues.
     */
    public void onSave_ShowVisitTimeReminder(Runnable onContinueSave) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getVisitStartTime());
            long current = VSfaInnerClock.getCurrentCalendar().getTimeInMillis() - calendar.getTimeInMillis();
            // The comparison is strict, so a visit exactly at the limit still gets the reminder.
            if (current > CM01_LesseeCM.isFinishVisitNeedShowVisitTimeReminder_getLimitMinutes() * 60L * 1000L) {
                onContinueSave.run();
            } else if (CM01_LesseeCM.isFinishVisitNeedShowVisitTimeReminder_NoTimeNoSave()) {
                MessageUtils.showOkMessageBox(mContext, "作业时长不达标", CM01_LesseeCM.isFinishVisitNeedShowVisitTimeReminder_getDisplayInfo());
            } else {
                MessageUtils.showQuestionMessageBox(mContext, CM01_LesseeCM.isFinishVisitNeedShowVisitTimeReminder_getDisplayInfo(),
                        "继续拜访", null, "结束拜访", (dialog, which) -> onContinueSave.run());
            }
        } catch (Throwable throwable) {
            LogEx.e(TAG, "onSave_ShowVisitTimeReminder", throwable);
            onContinueSave.run();
        }
    }

    /**
     * 用于异步保存
     */
    static class SaveAsyncTask extends AsyncTask<Void, Object, List<String>> implements DBHelper.TransactionRunnable<Void, List<String>> {
        /**
         * Codes sent as the first progress value; onProgressUpdate casts the second value
         * according to this code.
         */
        private static final int PROGRESS_TYPE_MSG = 0;
        private static final int PROGRESS_TYPE_TITLE = 1;
        private static final int PROGRESS_TYPE_PROGRESS_VALUE = 2;
        private static final int PROGRESS_TYPE_PROGRESS_INCREASE_VALUE = 3;
        private static final String TAG = SaveAsyncTask.class.getName();
        private final WorkStepManagerActivity mContext;
        private final List<WorkStep> mWorkStepConfigList;
        private final MS140_WorkRecordEntity mVisitEntity;
        private final MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity;
        private final WorkStepState mState;
        private ProgressDialog mProgressDialog;

        /**
         * Runs the whole save on a background thread with a progress dialog. It is a static class,
         * so the activity, the live step list and the state are passed in explicitly. A non-empty
         * warning list means the visit is not finished and is shown to the user. An empty list
         * finishes the activity with RESULT_OK.
         */
        public SaveAsyncTask(WorkStepManagerActivity context, List<WorkStep> workStepConfigList, MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity ms142_workScoreEntity, WorkStepState state) {
            mContext = context;
            mWorkStepConfigList = workStepConfigList;
            mVisitEntity = visitEntity;
            mMS142_workRecordScoreEntity = ms142_workScoreEntity;
            mState = state;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // An exception anywhere in the transaction becomes one generic warning. The user
            // therefore stays on the visit, the activity does not finish and the temporary data is
            // not cleared.
            List<String> warnings = new ArrayList<>();
            try {
                warnings.addAll(DBHelper.runInTransaction(this));
            } catch (Exception ex) {
                LogEx.e(TAG, "doInBackground", ex);
                warnings.add("保存出现未知异常，请返回时务必选择“临时保存”并上传诊断日志");
            }
            return warnings;
        }

        @Override
        protected void onPostExecute(List<String> end_warnings) {
            // On warnings isSaving is reset, so the user can save again after fixing the listed
            // steps.
            mProgressDialog.dismiss();
            if (end_warnings != null && end_warnings.size() > 0) {
                mContext.isSaving = false;
                StringBuilder tips = new StringBuilder();
                for (String str : end_warnings) {
                    tips.append(str).append("\n");
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle(R.string.title_work_unfinished);
                dialogBuilder.setMessage(tips);
                dialogBuilder.setNegativeButton(R.string.label_got_it, null);
                MessageUtils.showDialogSafely(dialogBuilder.create());
            } else {
                mContext.setResult(Activity.RESULT_OK, mContext.getIntent());
                mContext.finish();
                LogEx.d(TAG, "finish", "拜访保存完毕");
            }
        }

        @Override
        protected void onPreExecute() {
            //初始化数据
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle(mContext.getString(R.string.info_work_save_checking));
            mProgressDialog.setMessage("");
            mProgressDialog.setIndeterminate(false);
            // The dialog keeps ProgressBar's default maximum of 100, which the increments in
            // runInTransaction assume.
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // INCREASE adds to the current value, while an absolute VALUE only moves it forward.
            // With progress at 48, (VALUE, 40) leaves it at 48 and (VALUE, 100) sets 100.
            switch ((int) values[0]) {
                case PROGRESS_TYPE_PROGRESS_INCREASE_VALUE:
                    int progress = (Integer) values[1];
                    mProgressDialog.setProgress(mProgressDialog.getProgress() + progress);
                    break;
                case PROGRESS_TYPE_PROGRESS_VALUE:
                    int max = (Integer) values[1];
                    if (max > mProgressDialog.getProgress()) {
                        mProgressDialog.setProgress(max);
                    }
                    break;
                case PROGRESS_TYPE_TITLE:
                    mProgressDialog.setTitle(TextUtils.valueOfNoNull(values[1]));
                    break;
                case PROGRESS_TYPE_MSG:
                    mProgressDialog.setMessage(TextUtils.valueOfNoNull(values[1]));
                    break;
            }
        }

        @Override
        public List<String> runInTransaction(Void... arg0) throws Exception {
            //[1/6]检测数据
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_save_checking));
            // Runs in two phases. The check phase returns before writing anything when any warning
            // is found: a missing door photo, required steps never opened, or a step's own check
            // messages. Only with no warnings does the write phase run. It saves all steps, the
            // visit, the score, code counts, photos and type-specific records, then starts the
            // uploads and clears the temporary data.
            List<String> warnings = new ArrayList<>();
            // The door photo is needed when the template has step "11" or a CPR step called
            // setTakedDoorPhotoByCprIsRequired.
            if (mContext.isTakeDoorPhotoEnabled() || mContext.getTakedDoorPhotoByCprIsRequired()) {
                if (mContext.getTakedDoorPhotoEntity() == null) {
                    warnings.add("请拍摄门头照");
                }
            }
            for (WorkStep workStepConfig : mWorkStepConfigList) {
                // In this class a mark of 0 is written only for required CPR steps not yet shown.
                // Such a step is reported by title without running its check; steps with any other
                // mark are checked.
                if (mState.getStepHadShowed(workStepConfig.ID) == 0) {
                    if (!workStepConfig.Required) {
                        continue;
                    } else {
                        warnings.add(workStepConfig.getTitleDisplayString());
                        continue;
                    }
                }
                List<String> work_warnings = workStepConfig.check();
                if (work_warnings != null && work_warnings.size() != 0) {
                    warnings.add(workStepConfig.getTitleDisplayString());
                    for (String str : work_warnings) {
                        //缩进2个全角空格
                        warnings.add("　　" + str);
                    }
                    // Progress advances only for failing steps, by the integer quotient of 40:
                    // with 5 steps each failing step adds 8, and with 60 steps it adds 0.
                    publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 40 / mWorkStepConfigList.size());
                    publishProgress(PROGRESS_TYPE_MSG, workStepConfig.getTitleDisplayString());
                }
            }
            if (warnings.size() > 0) {
                return warnings;
            }
            // Background OCR handling is stopped only once the check phase has passed and writing
            // is about to start.
            LanzOcrRequestResultInBgManager.stopOnSaving(mContext);
            //[2~3/6]开始保存
            //保存每一个WorkStepConfig数据
            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 40);
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_saving));
            for (int i = 0; i < mWorkStepConfigList.size(); i++) {
                WorkStep workStepConfig = mWorkStepConfigList.get(i);
                workStepConfig.save();
                // After being set to 40, progress grows by 50 divided by the step count per saved
                // step. With 6 steps that is 8 each, reaching 88 before the final 100.
                publishProgress(PROGRESS_TYPE_PROGRESS_INCREASE_VALUE, 50 / mWorkStepConfigList.size());
                publishProgress(PROGRESS_TYPE_MSG, workStepConfig.getTitleDisplayString());
            }
            //处理补充数据的保存写入
            StockOperationPresentation_MPU.getInstance().save2DB();
            //保存MS140_WorkRecord的数据和上传数据
            new MS140_WorkRecordEntity.DAO(mContext).save(mVisitEntity);
            // Every upload entry is keyed by the visit TID, so the upload services started at the
            // end send the visit's records together.
            SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(), "MS140_WorkRecord", mVisitEntity.getTID());
            new TS107_VisitPartnerDetailEntity.DAO(mContext).saveWhenVisitFinished(mVisitEntity.getTID());
            //保存MS142_WorkRecordScore的数据和上传数据
            if (mMS142_workRecordScoreEntity != null) {
                new MS142_WorkRecordScoreEntity.DAO(mContext).save(mMS142_workRecordScoreEntity);
                SyncTaskManager.createUploadData(mContext, mVisitEntity.getTID(), "MS142_WorkRecordScore", mMS142_workRecordScoreEntity.getTID());
            }
            // The returned code count record is needed later for the summary tables.
            MS262_CodeCountEntity ms262 = new MS262_CodeCountEntity.DAO(mContext).saveAllAndUpload(mVisitEntity, mState.getCurrentTotalMaLiItemList());//存码

            //保存图片
            String photoPath = VSfaConfig.getImageSDFolderPath();
            TS05_BLLPicEntity.DAO picEntity = new TS05_BLLPicEntity.DAO(mContext);
            TS05_BLLPicEntity mTakedDoorPhotoEntity = mState.getTakedDoorPhotoEntity();
            if (mTakedDoorPhotoEntity != null) {
                mTakedDoorPhotoEntity.setFKTableKey("MS140_WorkRecord");
                mTakedDoorPhotoEntity.setFKID(mVisitEntity.getTID());
                mTakedDoorPhotoEntity.setPhotocURL(mTakedDoorPhotoEntity.getPhotocURL().replace(photoPath, ""));
                picEntity.save(mTakedDoorPhotoEntity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", mTakedDoorPhotoEntity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), "PhotocURL", mTakedDoorPhotoEntity);
            }
            TS05_BLLPicEntity mTakedGpsPhotoEntity = mState.getTakedGpsPhotoEntity();
            if (mTakedGpsPhotoEntity != null) {
                mTakedGpsPhotoEntity.setFKTableKey("MS140_WorkRecord");
                mTakedGpsPhotoEntity.setFKID(mVisitEntity.getTID());
                mTakedGpsPhotoEntity.setPhotocURL(mTakedGpsPhotoEntity.getPhotocURL().replace(photoPath, ""));
                picEntity.save(mTakedGpsPhotoEntity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS05_BLLPic", mTakedGpsPhotoEntity.getTID());
                SyncTaskManager.createUploadImage(mVisitEntity.getTID(), "PhotocURL", mTakedGpsPhotoEntity);
            }
            // For work type keys 01, 02, 06, 08 and 11 the customer's visit date and last visit
            // date are updated.
            if (mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("01")
                    || mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("02")
                    || mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("06")
                    || mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("08")
                    || mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("11"))
            {
                MS218_CustomerVisitDateTimeEntity.DAO.saveVisitDateAndLastVisitDate(mContext, mVisitEntity.getCustomerID());
            }

            //工作任务
            if (mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("09")) {
                // The work task ID is read from the intent arguments under "TID".
                String mMS257_workID = BundleHelper.getArgs(mContext).getString("TID");
                MS257_WorkTaskEntity.TaskStatus taskStatus = new MS257_WorkTaskEntity.DAO(mContext).getTaskStatus(mMS257_workID);
                TS104_WorkTaskStatusDetailEntity mTS104_taskStatusDetailEntity = new TS104_WorkTaskStatusDetailEntity();
                mTS104_taskStatusDetailEntity.setTID(mVisitEntity.getTID());
                mTS104_taskStatusDetailEntity.setIsDelete("0");
                mTS104_taskStatusDetailEntity.setWorkTaskID(mMS257_workID);
                mTS104_taskStatusDetailEntity.setOptAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
                mTS104_taskStatusDetailEntity.setOptPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                mTS104_taskStatusDetailEntity.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                // Only the first and the last execution add a status row. With TotalCount 3,
                // CurrentCount 0 writes "03" at the start time, CurrentCount 2 writes "04" at the
                // end time, and CurrentCount 1 writes none. With TotalCount 1 only the first
                // branch runs. The status row and the exec row both reuse the visit TID as their
                // own TID.
                if (taskStatus.CurrentCount == 0) {
                    //开始
                    mTS104_taskStatusDetailEntity.setOptDateTime(mVisitEntity.getStartDateTime());
                    mTS104_taskStatusDetailEntity.setTaskStatusKey("03");
                    new TS104_WorkTaskStatusDetailEntity.DAO(mContext).save(mTS104_taskStatusDetailEntity);
                    SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS104_WorkTaskStatusDetail", mTS104_taskStatusDetailEntity.getTID());
                } else if (taskStatus.CurrentCount == taskStatus.TotalCount - 1) {
                    //结束
                    mTS104_taskStatusDetailEntity.setOptDateTime(mVisitEntity.getEndDateTime());
                    mTS104_taskStatusDetailEntity.setTaskStatusKey("04");
                    new TS104_WorkTaskStatusDetailEntity.DAO(mContext).save(mTS104_taskStatusDetailEntity);
                    SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS104_WorkTaskStatusDetail", mTS104_taskStatusDetailEntity.getTID());
                }
                TS103_WorkTaskExecEntity mTS103_workTaskExecEntity = new TS103_WorkTaskExecEntity();
                mTS103_workTaskExecEntity.setTID(mVisitEntity.getTID());
                mTS103_workTaskExecEntity.setIsDelete("0");
                mTS103_workTaskExecEntity.setWorkTaskID(mMS257_workID);
                mTS103_workTaskExecEntity.setCustomerID(mContext.getCustomerID());
                mTS103_workTaskExecEntity.setCustomerName(mContext.getCustomerName());
                mTS103_workTaskExecEntity.setVisitID(mVisitEntity.getTID());
                mTS103_workTaskExecEntity.setStartDateTime(mVisitEntity.getStartDateTime());
                mTS103_workTaskExecEntity.setEndDateTime(mVisitEntity.getEndDateTime());
                mTS103_workTaskExecEntity.setExecDate(mVisitEntity.getEndDateTime());
                new TS103_WorkTaskExecEntity.DAO(mContext).save(mTS103_workTaskExecEntity);
                SyncTaskManager.createUploadData(mVisitEntity.getTID(), "TS103_WorkTaskExec", mTS103_workTaskExecEntity.getTID());
            }
            if (mContext.getMS137_WorkTemplateEntity().getWorkTypeKey().equals("07")) {//维修拜访
                MS255_RepairVisitEntity.DAO mMS255_repairVisitDao = new MS255_RepairVisitEntity.DAO();
                // Every repair visit of this customer that is not yet visited is marked complete
                // and linked to this visit record.
                List<MS255_RepairVisitEntity> list = mMS255_repairVisitDao.getUnVisitByCustomerID(mVisitEntity.getCustomerID());
                for (MS255_RepairVisitEntity mMS255_repairVisitEntity : list) {
                    mMS255_repairVisitEntity.setIsCompleteVisit("1");
                    mMS255_repairVisitEntity.setWorkRecordID(mVisitEntity.getTID());
                    mMS255_repairVisitDao.save(mMS255_repairVisitEntity);
                    SyncTaskManager.createUploadData(mVisitEntity.getTID(), "MS255_RepairVisit", mMS255_repairVisitEntity.getTID());
                }
            }

            // 保存评论
            CustomerCommentManager.getVisitState(mVisitEntity.getTID()).save2db();

            // 保存客户拜访统计(MS170)
            if (TextUtils.isEmpty((String) DBHelper.getScalarByArgs(R.string.sql_check_MS170_By_customerId, new String[]{this.mVisitEntity.getCustomerID()}))) {
                // When the lookup for this customer returns nothing, a new MS170 row is inserted
                // with a random TID; otherwise the sql_update_MS170_VisitCount statement runs for
                // the customer.
                String uuid = RandomUtils.getRrandomUUID();
                DBHelper.execSQLByArgs(R.string.sql_insert_MS170, new Object[]{ uuid, 0, this.mVisitEntity.getCustomerID(), VSfaInnerClock.getCurrentDateTime4DB(), 1});

                WorkStepLocalMS170_CustomerDimState localMS170_CustomerDimState = new WorkStepLocalMS170_CustomerDimState();
                localMS170_CustomerDimState.setLocalNewMS170TID(uuid);
            } else {
                DBHelper.execSQLByArgs(R.string.sql_update_MS170_VisitCount, new Object[]{this.mVisitEntity.getCustomerID()});
            }
            MS182_ProductLastSalesPriceEntity.DAO.updateTheCustomerLastSalesPrice(mVisitEntity.getTID());

            //保存必销条码差异信息
            if (mContext.mMustSellDiffInfoModel != null) {
                // Diff data is written only if the model was created, which requires a customer.
                mContext.mMustSellDiffInfoModel.save2db(mVisitEntity.getTID());
            }
            //保存汇总表
            if(mContext.isOpenPingFen()) {
                // Summary tables are written only when isOpenPingFen holds, using the score and
                // code count records built above.
                MS350_WorkRecordSummaryEntity.DAO.save2db(mVisitEntity, mMS142_workRecordScoreEntity, ms262);
                TS141_WorkRecordInfoEntity.DAO.save2db(mVisitEntity, mMS142_workRecordScoreEntity);
            }

            //[4/6]开始上传数据
            SyncService.startUploadImageService(mContext, "WorkRecord_Image", mVisitEntity.getTID());
            // Upload services start before the temporary data is cleared. The cleared state means
            // a later start of this template begins a new visit.
            SyncService.startUploadDataService(mContext, "WorkRecord", mVisitEntity.getTID());
            //[5/6]清空数据
            cleanWorkTempSavedData(mContext, mState, mWorkStepConfigList);
            //[6/6]全部完成
            publishProgress(PROGRESS_TYPE_PROGRESS_VALUE, 100);
            publishProgress(PROGRESS_TYPE_TITLE, TextUtils.getString(R.string.info_work_save_finished));
            return warnings;
        }

    }

    public void saveAsync(MS140_WorkRecordEntity visitEntity, MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity) {
        // isSaving is set before the task starts, so a second tap on save is ignored by onSave. It
        // is reset only in onPostExecute when warnings come back. The task receives the live step
        // list and state.
        isSaving = true;
        (new SaveAsyncTask(this, getWorkStepConfigList(), visitEntity, mMS142_workRecordScoreEntity, mState)).execute();
    }
    //endregion

    //region refreshAmount(UI方法)
    public void refreshAmount() {
        // Sums the stored display scores as BigDecimal, treating unparsable values as 0. For
        // example, {"g1":"12.5","g2":"7"} shows 19.5 followed by 分. This label is also the source
        // of the self score read back in getMS142_WorkRecordScoreEntity.
        BigDecimal totalScore = BigDecimal.ZERO;
        for (String key : mCprGroupAndItemScoreMap.keySet()) {
            totalScore = Utils.obj2BigDecimal(mCprGroupAndItemScoreMap.get(key), 0).add(totalScore);
        }
        getTextView(R.id.txvScore).setText(MS142_WorkRecordScoreEntity.DAO.getDisplayScore(totalScore));
        getTextView(R.id.txvScore).append("分");
    }

    /**
     * Stores the display-formatted score, replacing any earlier score of the same group, and
     * persists the whole map in the state so the total survives a restore.
     */
    public void reportScore(String groupId, double score, String from) {
        LogEx.d("reportScore", "from=", from, "score=", score, "groupId.hashcode=", groupId.hashCode(), "groupId=", groupId);
        mCprGroupAndItemScoreMap.put(groupId, MS142_WorkRecordScoreEntity.DAO.getDisplayScore(BigDecimal.valueOf(score)));
        mState.setCprGroupAndItemScoreMap(mCprGroupAndItemScoreMap);
        refreshAmount();
    }
    //endregion

    private void restoreLastWorkStep() {
        // Selects the step recorded as last selected, or the first step when that ID is missing or
        // no longer in the list. Checking its tab moves the pager through onCheckedChanged. The
        // pager does not report onPageSelected when it stays on page 0, so the first step's
        // fragment gets performPageSelected here.
        String lastPageSelectedWorkStepId = mState.getLastPageSelectedWorkStepId();
        WorkStep lastWorkStep = getWorkStepConfigById(getWorkStepConfigList(), lastPageSelectedWorkStepId);
        boolean isFirstWorkStep;
        if (lastWorkStep == null) {
            mState.setLastPageSelectedWorkStepId(null);
            lastWorkStep = getWorkStepConfigList().get(0);
            isFirstWorkStep = true;
        } else {
            isFirstWorkStep = lastWorkStep == getWorkStepConfigList().get(0);
        }
        lastWorkStep.TabButton.setChecked(true);
        mState.putStepHadShowed(lastWorkStep.ID, 1);
        smoothScrollTheButton(lastWorkStep.TabButton);
        //选中第1页时ViewPager不会回调onPageSelected,需要手动触发
        if (isFirstWorkStep) {
            VSfaBaseFragment fragmentInstance = mViewPageAdapter.getFragmentInstance(lastWorkStep.ID);
            if (fragmentInstance == null) {
                LogEx.e("restoreLastWorkStep", "lastPageSelectedIndex==0时理论上不会出现的情况：fragmentInstance==null", this);
            } else {
                fragmentInstance.performPageSelected();
            }
        }
    }

    /**
     * Stored per step, so each step can replace its own list; the save reads the combined list
     * from the state.
     */
    public void setCurrentMaLiItemList(String workStepId, List<String> maLiItemList) {
        mState.putCurrentWorkStepIdAndMaLiItemListMap(workStepId, maLiItemList);
    }

    @Override
    public final void setLocatedAddress(String address) {
        // Ignored until a location exists, since there is nothing to attach the address to.
        LocationEx locationEx = mState.getLocatedLocation();
        if (locationEx == null) {
            return;
        }
        locationEx.setAddress(address);
        mState.setLocatedLocation(locationEx);
    }

    /**
     * Lets a CPR step make the door photo mandatory for saving, as checked in SaveAsyncTask.
     */
    public void setTakedDoorPhotoByCprIsRequired() {
        mState.setTakedDoorPhotoByCprIsRequired();
    }

    /**
     * "Cancel visit" discards all temporary data. "Temporary save" persists every fragment, leaves
     * the state in place and returns RESULT_FIRST_USER, so the visit can be resumed.
     */
    private void showWarningQuitDialog() {
        MessageUtils.showMessageBox(this, -1, R.string.info_chose, R.string.info_message,
                R.string.info_CancelVisit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVisitAndFinish();
                    }
                },
                R.string.info_TempSave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitAfterSave();
                        setResult(RESULT_FIRST_USER, getIntent());
                        finish();
                    }
                });
    }

    /**
     * Shown when a required photo was not taken. "No" retakes the same photo type, because the
     * last photo type is left unchanged; "Yes" cancels the visit.
     */
    private void showWarningQuitOrReTakePhotoDialog() {
        MessageUtils.showQuestionMessageBox(this, R.string.info_IsSure2CancelVisit,
                R.string.label_No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        takePhoto();
                    }
                },
                R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelVisitAndFinish();
                    }
                });
    }

    /**
     * 将选中的Tab滚动到中间位置
     */
    private void smoothScrollTheButton(RadioButton rb) {
        ((HorizontalScrollView) getView(R.id.horizontalScrollView)).smoothScrollTo(
                rb.getLeft() - getView(R.id.horizontalScrollView).getWidth() / 2 + rb.getWidth() / 2, 0);
    }

    //region 拍照与GPS
    private boolean takeDoorPhoto() {
        // Returns true when the door photo flow started, so callers stop and let onActivityResult
        // continue. Type "11" tells the result handler which photo it received.
        if (isTakeDoorPhotoEnabled()) {
            ToastEx.makeTextAndShowShort(R.string.info_TakeDoorPictureing);
            mState.setLastTakePhotoType("11");
            takePhoto();
            return true;
        }
        return false;
    }

    /**
     * Uses a distance check only when both customer coordinates are positive; zero or negative
     * values count as missing. Without coordinates, CustomerNoGPSKey decides: 1 cancels, 2 and 3
     * check accuracy only, and any other value throws. Cancel is disabled, and the result arrives
     * in onLocateSuccess or onLocateFaild.
     */
    private void takeGps() {
        if (getGPSConfig() == null) {
            throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
        }
        double customerLat = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().LAT, 0);
        double customerLng = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().LNG, 0);
        if (!(customerLat <= 0) && !(customerLng <= 0)) {
            LogEx.i(TAG, "takeGps", "2.当客户坐标有值时，采取“精度”、“距离”定位");
            ValidLocationPicker picker = new ValidLocationPicker(this);
            picker.setLocationPickerListener(this);
            picker.setIsNeedAddress(true);
            picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
            picker.setIsForceNeedGps(false);
            picker.setIsEnableCancel(false);
            picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
            picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
            picker.setValidDistance(LocationUtils.newLocation(customerLng, customerLat), getGPSConfig().getVisitValidDistance());
            picker.show();
            return;
        }
        switch (getGPSConfig().getCustomerNoGPSKey()) {
            case 1: //客户没有坐标时不允许拜访
                LogEx.w(TAG, getString(R.string.info_can_not_visit_customer_no_gps));
                ToastEx.makeTextAndShowLong(R.string.info_can_not_visit_customer_no_gps);
                cancelVisitAndFinish();
                return;
            case 2:
            case 3:
                LogEx.i(TAG, "takeGps", "1.当客户坐标为空时，可以采取“精度”定位");
                ValidLocationPicker picker = new ValidLocationPicker(this);
                picker.setLocationPickerListener(this);
                picker.setIsNeedAddress(true);
                picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
                picker.setIsForceNeedGps(false);
                picker.setIsEnableCancel(false);
                picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
                picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
                picker.show();
                return;
            default:
                throw new RuntimeException("getCustomerNoGPSKey异常处理类型不是有效值" + getGPSConfig().getCustomerNoGPSKey());
        }
    }

    /**
     * Takes the end-of-visit fix into the end location, with cancel allowed. On failure the save
     * continues only when NoEndGPSType is 1; otherwise a toast appears and the save stops. The
     * distance check applies only when both customer coordinates are positive.
     */
    private void takeGps4End(Runnable onLocated) {
        if (getGPSConfig() == null) {
            throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
        }
        double customerLat = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().LAT, 0);
        double customerLng = getCustomerEntity() == null ? 0 : Utils.obj2double(getCustomerEntity().LNG, 0);
        ValidLocationPicker picker = new ValidLocationPicker(this);
        picker.setLocationPickerListener(new ValidLocationReceivedListener() {
            @Override
            public void onLocateFaild(LocationEx location) {
                mState.setEndLocatedLocation(location);
                if (getGPSConfig() == null) {
                    throw new NullPointerException("初始化时已经检测过Null情况.理论上后续调用不会出现Null情况.");
                }
                if (getGPSConfig().getNoEndGPSType() == 1) {
                    onLocated.run();
                } else {
                    ToastEx.makeTextAndShowShort("采集不到有效位置，不允许结束拜访");
                }
            }

            @Override
            public void onLocateSuccess(LocationEx location) {
                mState.setEndLocatedLocation(location);
                onLocated.run();
            }
        });
        picker.setIsNeedAddress(true);
        picker.setIsDetailMode(VSfaConfig.getIsGpsDetail());
        picker.setIsForceNeedGps(false);
        picker.setIsEnableCancel(true);
        picker.setTimeOutInSeconds(getGPSConfig().getVisitGpsTimeout());
        picker.setValidAccuracy(getGPSConfig().getVisitPrecision());
        if (customerLat > 0 && customerLng > 0) {
            picker.setValidDistance(LocationUtils.newLocation(customerLng, customerLat), getGPSConfig().getVisitValidDistance());
        }
        picker.show();
    }

    /**
     * Type "10" marks a GPS photo, so its result continues to the door photo instead of straight
     * to the content.
     */
    private void takeGpsPhoto() {
        ToastEx.makeTextAndShowShort(R.string.info_TakeGpsPictureing);
        mState.setLastTakePhotoType("10");
        takePhoto();
    }

    /**
     * Marks the visit as working before leaving the screen, so a killed process resumes through
     * onCreate_Restore. IsTakingPhoto is set so a recreation with a saved bundle waits for the
     * result. At most one photo is taken, and the front camera is preferred only for the door
     * photo when configured.
     */
    private void takePhoto() {
        mState.setIsWorking(true);
        IsTakingPhoto = true;
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        args.MaxPhotoTakeCount = 1;
        args.StartMode = 1;
        args.PhotoList = null;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        args.addWaterMark("03", getCustomerName());
        args.addWaterMark("04", getCustomerNumber());
        args.addWaterMark("05", getAddress());
        args.addWaterMark("DISTANCE", getDistance());
        args.DefaultStartFrontCamera = "11".equals(mState.getLastTakePhotoType()) && CM01_LesseeCM.isTakeDoorPhotoDefaultStartFrontCamera();
        PhotoPanelActivity.openPhotoPanel(this, TAKE_PICTURE, args);
    }

    /**
     * Continuation after a GPS fix or GPS photo: the door photo if the template needs one,
     * otherwise the pages.
     */
    private void tryTakeDoorPhotoOrInitContent() {
        if (takeDoorPhoto()) {
            return;
        }
        initContent();
    }
    //endregion

    //region 系统方法(getter)
    @Override
    public LocationEx getCurrentLocation() {
        return mState.getLocatedLocation();
    }
    /*[UI方法]*/
    public String getAddress() {
        // Falls back from the located address to the customer address prefixed with "[店]", and to
        // "" without a customer.
        LocationEx locationEx = mState.getLocatedLocation();
        if (locationEx != null) {
            return locationEx.getAddress();
        }

        if (getCustomerEntity() != null) {
            return "[店]" + getCustomerEntity().CustomerAddress;
        }
        return "";

    }

    /**
     * Parses once and caches the result. While the extra is missing, every call returns null.
     */
    public WorkCustomerArgs getCustomerEntity() {
        if (mCustomerEntity == null) {
            if (!getIntent().hasExtra(EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON)) {
                return null;
            }
            mCustomerEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_CUSTOMER_ENTITY_JSON), WorkCustomerArgs.class);
        }
        return mCustomerEntity;
    }

    public String getCustomerID() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().CustomerID;
    }

    public String getCustomerName() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().CustomerName;
    }

    public String getCustomerNumber() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().CustomerNumber;
    }

    /**
     * Distances above 1000 m are shown as whole kilometres, truncated: 2500 m gives "距离差 2 公里",
     * 1000 m gives "距离差 1000 米" and 850 m gives "距离差 850 米". Negative distances and
     * Integer.MAX_VALUE give "".
     */
    private String getDistance() {
        LocationEx locationEx = mState.getLocatedLocation();
        if (locationEx != null && getCustomerEntity() != null) {
            double distance = LocationUtils.getDistance(locationEx, getCustomerEntity().LAT, getCustomerEntity().LNG);
            if (distance >= 0 && distance != Integer.MAX_VALUE) {
                if (distance > 1000) {
                    return String.format(Locale.getDefault(), "距离差 %d 公里", (int) (distance / 1000));
                }
                return String.format(Locale.getDefault(), "距离差 %d 米", (int) distance);
            }
        }
        return "";
    }

    /**
     * Cached after the first non-null read. While the config object is null, every call tries
     * again and returns null.
     */
    private MS137_WorkTemplateEntity.GpsConfig getGPSConfig() {
        if (mGpsConfig == null && getMS137_WorkTemplateConfigObject() != null) {
            mGpsConfig = getMS137_WorkTemplateConfigObject().GPS;
        }
        return mGpsConfig;
    }

    private MS137_WorkTemplateEntity.ConfigObject getMS137_WorkTemplateConfigObject() {
        return getMS137_WorkTemplateEntity().getConfigObjectAsObject();
    }

    /**
     * Parsed once from the intent extra and reused for the life of the activity.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getIntent().getStringExtra(EXTRA_KEY_STR_WORK_TEMPLATE_ENTITY_JSON), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * Loaded on first call for the group ID set by initData, then cached.
     */
    private List<MS139_WorkStepEntity> getMS139_WorkStepEntityList() {
        if (mMS139_WorkStepEntityList != null) {
            return mMS139_WorkStepEntityList;
        }
        return mMS139_WorkStepEntityList = (new MS139_WorkStepEntity.DAO(this)).get(mId_MS138_WorkStepGroup);
    }

    /**
     * Builds a new score record on each call, using the visit TID as both its TID and work record
     * ID. The self score is the score label text with "分" removed, and the fact score starts equal
     * to it.
     */
    private MS142_WorkRecordScoreEntity getMS142_WorkRecordScoreEntity(MS140_WorkRecordEntity visitEntity) {
        MS142_WorkRecordScoreEntity mMS142_workRecordScoreEntity;
        mMS142_workRecordScoreEntity = new MS142_WorkRecordScoreEntity();
        mMS142_workRecordScoreEntity.setTID(visitEntity.getTID());
        mMS142_workRecordScoreEntity.setWorkRecordID(visitEntity.getTID());
        mMS142_workRecordScoreEntity.setIsValid("1");
        mMS142_workRecordScoreEntity.setStartDateTime(visitEntity.getStartDateTime());
        mMS142_workRecordScoreEntity.setEndDateTime(visitEntity.getEndDateTime());
        mMS142_workRecordScoreEntity.setSelfScore(getTextView(R.id.txvScore).getText().toString().replace("分", ""));
        mMS142_workRecordScoreEntity.setFactScore(mMS142_workRecordScoreEntity.getSelfScore());
        mMS142_workRecordScoreEntity.setIsQcCheck("0");
        mMS142_workRecordScoreEntity.setIsDelete("0");
        mMS142_workRecordScoreEntity.setScoreStatus("01");
        return mMS142_workRecordScoreEntity;
    }

    /**
     * Returns null when the visit has no customer; otherwise the model is created once with the
     * customer's channel.
     */
    public MustSellDiffInfoModel getMustSellDiffInfoModel() {
        if (getCustomerEntity() == null) {
            return null;
        }
        if (mMustSellDiffInfoModel == null) {
            mMustSellDiffInfoModel = new MustSellDiffInfoModel();
            mMustSellDiffInfoModel.setChannelKeyAndName(getCustomerEntity().getCustomerChannelKeyAndName());
        }
        return mMustSellDiffInfoModel;
    }

    private String getPlanRouteID() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().RoutePlanID;
    }

    private String getProductCustomerGroupIdDownloaded() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().CustomerGroupIdByDownload_02_Product;
    }

    private String getRouteID() {
        return getCustomerEntity() == null ? "" : getCustomerEntity().RouteID;
    }

    /**
     * Loaded once from the database and reused to decide which CPR steps are required.
     */
    private List<String> getRrequiredCprGroupIDList() {
        if (mRrequiredCprGroupIDList == null) {
            mRrequiredCprGroupIDList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_required_crp_groups_id));
        }
        return mRrequiredCprGroupIDList;
    }

    @Override
    public <T extends IStateManager> T getStateManager(Class<T> tClass) {
        // Creates each manager class once through a constructor taking a single String, passed the
        // template TID. Any failure during construction is logged and rethrown as
        // RuntimeException.
        IStateManager instance = mStateManagerClassTypeAndInstanceMap.get(tClass);
        if (instance == null) {
            try {
                instance = tClass.getDeclaredConstructor(String.class).newInstance(getMS137_WorkTemplateEntity().getTID());
                mStateManagerClassTypeAndInstanceMap.put(tClass, instance);
                LogEx.d(TAG, "getStateManager", "tClass=", tClass, "instance=", instance);
            } catch (Exception e) {
                LogEx.d(TAG, "getStateManager 实例化异常", "tClass=", tClass, "instance=", instance, e);
                throw new RuntimeException(e);
            }
        }
        return (T) instance;
    }

    public boolean getTakedDoorPhotoByCprIsRequired() {
        return mState.getTakedDoorPhotoByCprIsRequired();
    }

    @Override
    public final TS05_BLLPicEntity getTakedDoorPhotoEntity() {
        return mState.getTakedDoorPhotoEntity();
    }

    @Override
    public final void setTakedDoorPhotoEntity(TS05_BLLPicEntity takedDoorPhotoEntity) {
        mState.setTakedDoorPhotoEntity(takedDoorPhotoEntity);
    }

    /**
     * The record TID is the visit ID generated on first entry. Start and work date come from the
     * stored start time and the end is the current time, so each save attempt gets a fresh end
     * time.
     */
    private MS140_WorkRecordEntity getVisitEntity() {
        MS140_WorkRecordEntity visitEntity = new MS140_WorkRecordEntity();
        visitEntity.setTID(mState.getVisitRecordId());
        visitEntity.setIsDelete("0");
        visitEntity.setAccountID(VSfaApplication.getInstance().getLoginEntity().getAccountID());
        visitEntity.setPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        visitEntity.setPersonName(VSfaApplication.getInstance().getLoginEntity().getPersonName());
        visitEntity.setCustomerID(getCustomerID());
        visitEntity.setCustomerName(getCustomerName());
        visitEntity.setWorkDate(mState.getVisitStartTime());
        visitEntity.setStartDateTime(mState.getVisitStartTime());
        visitEntity.setEndDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        visitEntity.setRemark(mState.getVisitNote());
        visitEntity.setPhoneModel(Utils.getPhoneModel());
        visitEntity.setVehicleID(VSfaConfig.getVehicleID(this));
        visitEntity.setDeliveryTaskID(VSfaConfig.getDeliveryTaskID());
        visitEntity.setWorkStepGroupID(mId_MS138_WorkStepGroup);
        visitEntity.setWorkTemplateID(getMS137_WorkTemplateEntity().getTID());
        visitEntity.setRS65ID(mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup);
        visitEntity.setRouteID(getRouteID());
        visitEntity.setRoutePlanID(getPlanRouteID());
        getVisitEntity_SetIsOutLine(visitEntity);
        getVisitEntity_SetLocation(visitEntity);
        return visitEntity;
    }

    /**
     * Starts from IsOutLine "1" and returns early when the customer is in today's added list.
     * Otherwise, for work type "01" a matching visit plan, and for "02" a matching route, replaces
     * the record's plan or route ID and sets IsOutLine to "0".
     */
    private void getVisitEntity_SetIsOutLine(MS140_WorkRecordEntity visitEntity) {
        List<String> mCurrentVisitedAndNotReserveCustomerList = new CustomerTodayAddedStateManager(this).getCustomerIdList();
        if (mCurrentVisitedAndNotReserveCustomerList != null && mCurrentVisitedAndNotReserveCustomerList.contains(getCustomerID())) {
            visitEntity.setIsOutLine("1");
            return;
        } else {
            visitEntity.setIsOutLine("1");
        }

        if (getMS137_WorkTemplateEntity().getWorkTypeKey().equals("01")) {
            Object routePlanID = DBHelper.getScalar(R.string.sql_check_outLine_visit_plan_new, getCustomerID(), VSfaInnerClock.getCurrentDateTime4DB(), getMS137_WorkTemplateEntity().getTID());
            if (routePlanID != null) {
                visitEntity.setRoutePlanID((String) routePlanID);
                visitEntity.setIsOutLine("0");
            }
        } else if (getMS137_WorkTemplateEntity().getWorkTypeKey().equals("02")) {
            Object routeIDObj = DBHelper.getScalarByArgs(R.string.sql_check_outLine_route_plan, getCustomerID(), getMS137_WorkTemplateEntity().getTID(), VSfaInnerClock.getCurrentDateTime4DB());
            if (routeIDObj != null) {
                visitEntity.setRouteID((String) routeIDObj);
                visitEntity.setIsOutLine("0");
            }
        }
    }

    /**
     * Start and end positions are written only when both coordinates are positive, so a failed fix
     * leaves those fields empty.
     */
    private void getVisitEntity_SetLocation(MS140_WorkRecordEntity visitEntity) {
        LocationEx located = mState.getLocatedLocation();
        if (located != null && located.getLongitude() > 0 && located.getLatitude() > 0) {
            visitEntity.setAccuracy(String.valueOf(located.getAccuracy()));
            visitEntity.setLNG(String.valueOf(located.getLongitude()));
            visitEntity.setLAT(String.valueOf(located.getLatitude()));
            visitEntity.setLocation(located.getAddress());
        }
        LocationEx endLocated = mState.getEndLocatedLocation();
        if (endLocated != null && endLocated.getLongitude() > 0 && endLocated.getLatitude() > 0) {
            visitEntity.setEndAccuracy(String.valueOf(endLocated.getAccuracy()));
            visitEntity.setEndLNG(String.valueOf(endLocated.getLongitude()));
            visitEntity.setEndLAT(String.valueOf(endLocated.getLatitude()));
            visitEntity.setEndLocation(endLocated.getAddress());
        }
    }

    //System-getter
    @Override
    public final String getVisitNote() {
        return mState.getVisitNote();
    }

    @Override
    public final void setVisitNote(String visitNote) {
        mState.setVisitNote(visitNote);
    }

    public String getVisitRecordId() {
        return mState.getVisitRecordId();
    }

    @Override
    public String getVisitStartTime() {
        return mState.getVisitStartTime();
    }

    /**
     * Builds the list once from the MS139 rows and drops rows that produce no tab. Example: rows
     * [Begin 01, 03, Order 06, Finish 08] give tabs [Begin, Order, Finish]. The "03" row is
     * dropped, and at the Order row the list size is 1, so config_index_WS06_Order is 2. With two
     * stored added orders the result is [Begin, Order, Order1, Order2, Finish].
     */
    private List<WorkStep> getWorkStepConfigList() {
        if (mWorkStepConfigList != null) {
            return mWorkStepConfigList;
        }
        mWorkStepConfigList = new ArrayList<>(getMS139_WorkStepEntityList().size());
        mWorkStepKeyAndConfigMap = new HashMap<>(getMS139_WorkStepEntityList().size());
        WorkStep workStepConfig;
        int config_index_WS06_Order = -1;
        // The loop index counts MS139 rows, including steps that produce no tab, so
        // config_index_WS06_Order is taken from mWorkStepConfigList as the position right
        // after the order tab.
        for (int i = 0; i < getMS139_WorkStepEntityList().size(); i++) {
            final MS139_WorkStepEntity workStep = getMS139_WorkStepEntityList().get(i);
            // Every row is recorded, including rows that produce no tab, so isHadWorkStepKey also
            // sees keys such as "11".
            mWorkStepKeyAndConfigMap.put(workStep.getWorkStepKey(), workStep.getConfig());
            switch (workStep.getWorkStepTypeKey()) {
                case "01"://固化步骤
                    workStepConfig = getWorkStep_Fixed(workStep);
                    if ("06".equals(workStep.getWorkStepKey())) {
                        config_index_WS06_Order = mWorkStepConfigList.size() + 1;
                    }
                    break;
                case "02"://CPR
                    workStepConfig = getWorkStep_Cpr(workStep);
                    break;
                case "03"://CPR集合
                    workStepConfig = getWorkStep_CprSet(workStep);
                    break;
                case "04"://Web
                    workStepConfig = getWorkStep_Web(workStep);
                    break;
                default:
                    LogEx.e("未知的WorkStepTypeKey", workStep.getWorkStepTypeKey());
                    workStepConfig = null;
                    break;
            }
            if (workStepConfig != null) {
                getWorkStepConfigList_InitWorkStepArgs(workStepConfig, workStep);
                mWorkStepConfigList.add(workStepConfig);
            }
        }
        // Rebuilt added orders go right after the fixed order step, where addNewOrder originally
        // inserted them.
        addNewOrder_restore(config_index_WS06_Order);

        return mWorkStepConfigList;
    }

    /**
     * Intent extras are copied first, so the fixed keys written next override any extra with the
     * same name. VisitPageAdapter.getFragmentInstance matches fragments by the ID key. Callers
     * must set ID and title before calling, because both are copied here.
     */
    private void getWorkStepConfigList_InitWorkStepArgs(WorkStep workStepConfig, MS139_WorkStepEntity workStep) {
        workStepConfig.Args.putAll(getIntent().getExtras());
        workStepConfig.Args.putString("通过getArguments()传递过来的拜访记录（VisitRecord）对应KEY", mState.getVisitRecordId());
        workStepConfig.Args.putString("拜访的客户ID", getCustomerID());
        workStepConfig.Args.putString("拜访的客户名称", getCustomerName());
        workStepConfig.Args.putString("拜访的客户编码", getCustomerNumber());
        workStepConfig.Args.putString("拜访的客户地址", getAddress());
        workStepConfig.Args.putString("拜访时与客户的距离差", getDistance());
        workStepConfig.Args.putString("拜访的客户PhoneOrTel", getCustomerEntity() == null ? "" : getCustomerEntity().CustomerPhoneOrTel);
        workStepConfig.Args.putString("拜访的客户支付类型", getCustomerEntity() == null ? "" : getCustomerEntity().CustomerPaymentType);
        workStepConfig.Args.putString("拜访的客户CustomerLevelKey", getCustomerEntity() == null ? "" : getCustomerEntity().CustomerLevelKey);
        workStepConfig.Args.putString("产品客户组id", getProductCustomerGroupIdDownloaded());
        workStepConfig.Args.putString("产品价格客户组id", getCustomerEntity() != null ? getCustomerEntity().CustomerGroupIdByDownload_03_Price : "");
        if (workStep != null) {
            workStepConfig.Args.putString("MS139_WorkStepEntity JSON Entity", JsonUtils.toJson(workStep));
        }
        workStepConfig.Args.putString("记录当前Fragment所属的WorkStep的ID", workStepConfig.ID);
        workStepConfig.Args.putString("记录当前Fragment所属的WorkStep的Title显示名称", workStepConfig.getTitleDisplayString());
    }

    /**
     * A missing RS27 row drops the step. The step is required when its mode is MODE_02 or its
     * group is in the required list. The 0 mark is written only while the state returns -1 for the
     * ID, so a step already marked shown keeps 1 after a rebuild.
     */
    private WorkStep getWorkStep_Cpr(MS139_WorkStepEntity workStep) {
        RS27_CPRObjectGroup_CPRGroupEntity rs27 = (new RS27_CPRObjectGroup_CPRGroupEntity.DAO(this)).getByRs27Id(workStep.getWorkStepKey());
        if (rs27 == null) {
            LogEx.e("RS27_CPRObjectGroup_CPRGroupEntity为空", workStep);
            return null;
        }
        WorkStep wormStartup;
        wormStartup = new WorkStep(this);
        wormStartup.ID = workStep.getWorkStepKey();
        wormStartup.Title = rs27.getGroupName();
        wormStartup.TitleResId = R.string.title_Cpr;
        if (workStep.IsCprNeedShowAsCprSet()) {
            wormStartup.ClassType = CprSetFragment.class;
            wormStartup.StateManagerClassType = CprSetManager.class;
        } else {
            wormStartup.ClassType = CprFragment.class;
            wormStartup.StateManagerClassType = CprManager.class;
        }
        wormStartup.Args.putString("接收“管理者界面”传递过来的参数对象的JSON数据", JsonUtils.toJson(rs27));
        if (workStep.getConfig().getModeKey() == CprCollectMode.MODE_02_对象可选_必填 || getRrequiredCprGroupIDList().contains(rs27.getCPRGroupID())) {
            wormStartup.Required = true;
            if (mState.getStepHadShowed(wormStartup.ID) == -1) {
                mState.putStepHadShowed(wormStartup.ID, 0);
            }
        }
        return wormStartup;
    }

    /**
     * The title comes from the database and becomes "" when the query returns null; the ID is the
     * step key.
     */
    private WorkStep getWorkStep_CprSet(MS139_WorkStepEntity workStep) {
        WorkStep workStepConfig;
        workStepConfig = new WorkStep(this);
        workStepConfig.ID = workStep.getWorkStepKey();
        workStepConfig.Title = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(R.string.sql_get_cpr_set_name_by_id, workStep.getWorkStepKey()));
        workStepConfig.ClassType = CprSetFragment.class;
        workStepConfig.StateManagerClassType = CprSetManager.class;
        return workStepConfig;
    }

    /**
     * Maps a fixed step key to its fragment and manager classes; the ID is the MS139 row TID. Keys
     * 01, 02, 12 and 24 are dropped without a customer. Keys 03, 09, 10 and 11 never show a tab
     * but stay visible to isHadWorkStepKey. Unknown keys are logged and dropped. Where a
     * multi-unit variant exists, CM01_LesseeCM picks the class when the list is built.
     */
    private WorkStep getWorkStep_Fixed(MS139_WorkStepEntity workStep) {
        WorkStep workStepConfig;
        switch (workStep.getWorkStepKey()) {
            case "01":
                if (getCustomerEntity() == null) {
                    return null;
                }
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_BeginVisit_01");
                workStepConfig.TitleResId = R.string.title_BeginVisit;
                workStepConfig.ClassType = BeginVisitFragment.class;
                workStepConfig.ID = workStep.getTID();
                break;
            case "02":
                if (getCustomerEntity() == null) {
                    return null;
                }
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_CustomerInfo_02");
                workStepConfig.TitleResId = R.string.title_CustomerInfo;
                workStepConfig.ClassType = CustomerDetailFragment.class;
                workStepConfig.ID = workStep.getTID();
                break;
            case "03":
            case "09":
            case "10":
            case "11":
                //这些步骤不以Tab页显示
                return null;
            case "04":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Sell_04");
                workStepConfig.TitleResId = R.string.title_Sell;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? SellFragment_MPU.class : SellFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? SellManager_MPU.class : SellManager.class;
                break;
            case "05":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_ReturnSales_05");
                workStepConfig.TitleResId = R.string.title_ReturnSales;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReturnSalesFragment_MPU.class : ReturnSalesFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReturnSalesManager_MPU.class : ReturnSalesManager.class;
                break;
            case "06":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Order_06");
                workStepConfig.TitleResId = R.string.title_Order;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderFragment_MPU.class : VehicleOrderFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager_MPU.class : VehicleOrderManager.class;
                break;
            case "07":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_MakeCollections_07");
                workStepConfig.TitleResId = R.string.title_MakeCollections;
                workStepConfig.ClassType = MakeCollectionsFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = MakeCollectionsManager.class;
                break;
            case "08":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_FinishVisit_08");
                workStepConfig.TitleResId = R.string.title_FinishVisit;
                workStepConfig.ClassType = FinishVisitFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = FinishVisitManager.class;
                break;
            case "12":
                if (getCustomerEntity() == null) {
                    return null;
                }
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Cost_12");
                workStepConfig.TitleResId = R.string.title_FeeArgeeMent;
                // The fee step gets its classes from FeeInitFactory instead of setting them here.
                FeeInitFactory.initWorkStep(workStepConfig);
                workStepConfig.ID = workStep.getTID();
                break;
            case "13":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Reserve_13");
                workStepConfig.TitleResId = R.string.title_Reserve;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReserveFragment_MPU.class : ReserveFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ReserveManager_MPU.class : ReserveManager.class;
                break;
            case "14":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Award_14");
                workStepConfig.TitleResId = R.string.title_AwardCard;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? (CM01_LesseeCM.isEnableWorkStepAwardEmptyFirstMode() ? TicketFragment_MPU_EmptyFirst.class : TicketFragment_MPU.class) : TicketFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? TicketManager_MPU.class : TicketManager.class;
                break;
            case "17":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                // Only a resource title is set for this step; no translated title is looked up.
                workStepConfig.TitleResId = R.string.title_Asset;
                workStepConfig.ClassType = AssetFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = AssetManager.class;
                break;
            case "16":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Delivery_16");
                workStepConfig.TitleResId = R.string.title_delivery;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? DeliveryFragment_MPU.class : DeliveryFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? DeliveryManager_MPU.class : DeliveryManager.class;
                break;
            case "20":
                //换货订单
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Order_20");
                workStepConfig.TitleResId = R.string.title_Exchange_Order;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ExchangeOrderFragment_MPU.class : ExchangeOrderFragment.class;
                workStepConfig.ID = workStep.getTID();
                // Exchange orders reuse the order state manager classes.
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? VehicleOrderManager_MPU.class : VehicleOrderManager.class;
                break;

            // Keys 21 and 22 produce the same step.
            case "21":
            case "22":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Exchange_Product_22");
                workStepConfig.TitleResId = R.string.title_Exchange;
                workStepConfig.ClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ?ExchangeProductTwoModeFragment.class : ExchangeProductFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CM01_LesseeCM.isEnableMultiProductUnitsMode() ? ExchangeProductManager_MPU.class : ExchangeProductManager.class;
                break;
            case "23":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Report_Product_Stock_23");
                workStepConfig.TitleResId = R.string.label_CustomerStockReport;
                workStepConfig.ClassType = ReportProductStockFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = ReportProductStockManager.class;
                break;
            case "24":
                if (getCustomerEntity() == null) {
                    return null;
                }
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_Order_JML_21");
                workStepConfig.TitleResId = R.string.label_jml_dd_xlsb;
                workStepConfig.ClassType = OrderFragment_JML_XLSB.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = OrderManager_JML_XLSB.class;
                break;
            case "25":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title =i18N.getValue("AppStr_VisitStep_CustomerLevelUpgrade_25");
                workStepConfig.TitleResId = R.string.title_CustomerLevelUpgrade;
                workStepConfig.ClassType = CustomerLevelUpgradeFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CustomerLevelUpgradeManager.class;
                break;


            case "26":
                workStepConfig = new WorkStep(WorkStepManagerActivity.this);
                workStepConfig.Title = i18N.getValue("AppStr_VisitStep_CompetingProduct_26");
                workStepConfig.TitleResId = R.string.title_CompetingProduct;
                workStepConfig.ClassType = CompetingProductCollectFragment.class;
                workStepConfig.ID = workStep.getTID();
                workStepConfig.StateManagerClassType = CompetingProductCollectManager.class;
                break;
            default:
                LogEx.e("未知的固化拜访步骤WorkStepKey", workStep.getWorkStepKey());
                return null;
        }
        return workStepConfig;
    }

    /**
     * Looks up the SCM04 row for the step key in category C290 and the current language. The title
     * comes from the entity key, and the page URL is built from its value together with the
     * customer ID. Without a row the step is dropped. The ID is the step key, and no state manager
     * is used.
     */
    private WorkStep getWorkStep_Web(MS139_WorkStepEntity workStep) {
        KeyValueEntity keyValue = DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs("SELECT LK.Value  AS NAME\n" +
                "     , LK.Remark AS URL\n" +
                "FROM SCM04_LesseeKey AS LK\n" +
                "WHERE LK.IsDelete = 0\n" +
                "  AND LK.IsEnabled = 1\n" +
                "  AND LK.CodeCategory = 'C290'\n" +
                "  AND LK.LanguageKey = ?1\n" +
                "  AND LK.[Key] = ?2", VSfaConfig.getLanguageCode(), workStep.getWorkStepKey()));
        if (keyValue == null) {
            LogEx.w(TAG, "getWorkStep_Web", "无法从SCM04表取到[KEY]对应的数据", "未知的WorkStepKey=", workStep.getWorkStepTypeKey());
            return null;
        }
        WorkStep workStepConfig = new WorkStep(this);
        workStepConfig.ID = workStep.getWorkStepKey();
        workStepConfig.ClassType = WebWorkStepFragment.class;
        workStepConfig.StateManagerClassType = null;
        workStepConfig.Title = TextUtils.valueOfNoNull(keyValue.getKey());
        workStepConfig.Args.putString("url", ServerConfig.getWebServiceUrl(keyValue.getValue(), getCustomerID()));
        return workStepConfig;
    }

    //region(初始化界面方法相关)
    /**
     * 初始化页面组件及数据
     */
    private void initContent() {
        // Posting even with zero delay lets the waiting view draw before the page setup runs.
        showWaitingView("初始化界面中……");
        getWindow().getDecorView().postDelayed(this::initContentNow, 0);  //确保等待对话框先显示
    }

    /**
     * Builds the tabs and pager once per activity; a second call returns at the guard. It marks
     * the visit as working, starts the scan service and sets up the save button and score label.
     * It then creates a tab per step, attaches the adapter and selects either the first page or
     * the last recorded one.
     */
    private void initContentNow() {
        //本方法可能会被执行多次，所以添加了此判断
        if (mViewPager != null) {
            LogEx.e("initContent ●﹏●", "是谁！居然想重复调用我！赶紧好好检查代码去！", Thread.currentThread().getStackTrace());
            return;
        }
        mState.setIsWorking(true);    //开始作业
        ScanHelper.startScanService(this);
        // With only one step the first page is also the last, so saving is offered at once.
        getView(R.id.btnRight).setEnabled(getWorkStepConfigList().size() == 1); //只有1个步骤,也直接启用保存按钮即可
        getView(R.id.btnRight).setOnClickListener(this);
        getView(R.id.btnRight).setBackgroundResource(getWorkStepConfigList().size() == 1 ? R.drawable.primary_button_bg_selector : 0);
        getView(R.id.txvRight).setVisibility(getWorkStepConfigList().size() == 1 ? View.VISIBLE : View.GONE);
        getTextView(R.id.txvScore).setTextSize(getWorkStepConfigList().size() == 1 ? 16 : 20);
        getTextView(R.id.txvScore).setVisibility(View.VISIBLE);
        getTextView(R.id.txvScore).setText("0分");
        // When isOpenPingFen is false, the score label and its divider are hidden and the save
        // button shrinks to 30 dp.
        if (!isOpenPingFen()) {
            getTextView(R.id.txvScore).setVisibility(View.GONE);
            getView(R.id.btnRightDiliver).setVisibility(View.GONE);
            getView(R.id.btnRight).getLayoutParams().height = ScreenUtils.dip2px(30);
        }
        refreshAmount();
        if (getWorkStepConfigList().size() == 1) {
            getTextView(R.id.txvScore).setTextColor(getResources().getColor(R.color.other_button_text_color));
        }

        mViewPager = findViewById(R.id.viewPager1);
        mViewPager.addOnPageChangeListener(this);
        // Keeps up to four pages on each side of the current one alive, so their fragments stay
        // attached and getFragmentInstance can find them.
        mViewPager.setOffscreenPageLimit(4);
        mTabGroup = findViewById(R.id.radioGroup1);
        mTabGroup.setOnCheckedChangeListener(this);

        LayoutInflater mInflater = LayoutInflater.from(this);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        // Required steps get a red dot unless they were already shown and their check returns no
        // warnings.
        for (WorkStep workStepConfig : getWorkStepConfigList()) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.work_manager_step_tab_item, mTabGroup, false);
            rb.setText(workStepConfig.getTitleDisplayString());
            rb.setTag(workStepConfig);
            workStepConfig.TabButton = rb;
            if (workStepConfig.Required) {
                boolean needCheckStep = mState.getStepHadShowed(workStepConfig.ID) == 1;
                if (needCheckStep) {
                    List<String> step_warnings = workStepConfig.check();
                    boolean isOk = (step_warnings == null || step_warnings.size() == 0);
                    if (isOk) {
                        //已显示过且检查通过,取消提示icon
                        rb.setCompoundDrawables(null, null, null, null);
                    } else {
                        //检查未通过,继续显示提示icon
                        rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_oval_read_bg), null);
                    }
                } else {
                    //还没显示过的必填步骤,显示提示icon
                    rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_oval_read_bg), null);
                }
            }
            mTabGroup.addView(rb, lp);
        }

        // The adapter reads the same list object that addNewOrder later grows.
        mViewPageAdapter = new VisitPageAdapter(this, getWorkStepConfigList());
        mViewPager.setAdapter(mViewPageAdapter);

        // A blank last-selected ID means a fresh start: the comment reminder is shown and the
        // first page is selected. Otherwise the last recorded step is restored after layout.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mState.getLastPageSelectedWorkStepId())) {
            mState.setLastPageSelectedWorkStepId(null);

            CustomerCommentManager.showReminder(mContext, getCustomerID());
            // The pager does not report the initial page, so onPageSelected(0) is called manually
            // once the tab group has a size to scroll by.
            ViewUtils.runOnSizeReady(mTabGroup, () -> {
                // 回调onPageSelected即可显示第1个Tab
                onPageSelected(0);
                hideWaitingView();
                return true;
            });
        } else {
            // 回到最后拜访的Tab对应的拜访步骤
            getView(R.id.horizontalScrollView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                    // Removed on the first layout so the restore runs only once.
                    getView(R.id.horizontalScrollView).removeOnLayoutChangeListener(this);
                    restoreLastWorkStep();
                    hideWaitingView();
                }
            });
        }
        // Hides the waiting view after 6180 ms if neither callback above has done so.
        mTabGroup.postDelayed(() -> hideWaitingView(), 6180);
    }
    //endregion

    //region(初始化数据方法相关)
    private void initData() {
        // State is keyed by the template TID, so a temporarily saved visit of the same template is
        // picked up here.
        mState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());
        // A null start time means no stored visit for this template, so a new visit ID and start
        // time are created; a resumed visit keeps both.
        if (mState.getVisitStartTime() == null) {
            //首次进入拜访时
            mState.setVisitStartTime(VSfaInnerClock.getCurrentDateTime4DB());
            mState.setVisitRecordId(RandomUtils.getRrandomUUID());
            mState.setLastVisitCustomerID(getCustomerID());
            mState.setLastVisitCustomerName(getCustomerName());
            mState.setLastVisitCustomerIsOutLine(isOutLine());
            mState.setLastVisitRouteID(getRouteID());
            mState.setLastVisitPlanRouteID(getPlanRouteID());
            LastVisitState lastVisitState=new LastVisitState();
            lastVisitState.setLastVisitCustomerID(getCustomerID());
            lastVisitState.setLastVisitCustomerName(getCustomerName());
            lastVisitState.setLastVisitCustomerIsOutLine(isOutLine());
            lastVisitState.setLastVisitCustomerType("");
        }
        StockOperationPresentation_MPU.initSingleInstance(getMS137_WorkTemplateEntity().getTID());  //注意:在调用StockOperation_MPU.clear()方法后,需要重新初始化

        //尝试恢复mCprGroupAndItemScoreMap的分数
        Map<String, String> restoredGroupAndScoreMap = mState.getCprGroupAndItemScoreMap();
        if (restoredGroupAndScoreMap != null) {
            //<editor-fold desc="临时保存还原">
            LogEx.d("恢复后的 mCprGroupAndItemScoreMap.size()=", restoredGroupAndScoreMap.size());
            mCprGroupAndItemScoreMap.putAll(restoredGroupAndScoreMap);
            //</editor-fold>
        }

        //根据客户的工作客户组或客户ID获取RS65及MS138的ID
        String customerGroupIdByDown = getCustomerEntity() == null ? null : getCustomerEntity().CustomerGroupIdByDownload_05_WorkStep;
        List<KeyValueEntity> rs65_ms138 = null;
        // Looks up RS65/MS138 by the downloaded work customer group when there is one, otherwise
        // by customer ID.
        if (!TextUtils.isEmpty(customerGroupIdByDown)) {
            rs65_ms138 = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_rs65_and_ms138_id_by_group_id, getMS137_WorkTemplateEntity().getTID(), customerGroupIdByDown));
        } else {
            rs65_ms138 = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_rs65_and_ms138_id, getMS137_WorkTemplateEntity().getTID(), getCustomerID()));
        }
        // Without a match, the template's default group is used unless the setting "禁止自动匹配默认工作客户组"
        // is "1". Both early returns leave the group IDs null, which checkDataConfigIsOk then
        // rejects.
        if (rs65_ms138.size() == 0) {
            //找不到当前客户对应RS65,则自动匹配默认的工作客户组
            if("1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("禁止自动匹配默认工作客户组"))){
                LogEx.i(TAG, "自动匹配到默认工作客户组", "检测到CM01_LesseeCM里设置了:1=已禁止");
                return;
            }
            rs65_ms138 = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_rs65_and_ms138_id_by_default, getMS137_WorkTemplateEntity().getTID()));
            if (rs65_ms138.size() == 0) {
                ToastEx.makeTextAndShowLong("默认工作客户组居然也没有配置拜访步骤!");
                LogEx.w(TAG, "默认工作客户组居然也没有配置拜访步骤!", "MS137.ID=", getMS137_WorkTemplateEntity().getTID(), "WorkTemplateName=",getMS137_WorkTemplateEntity().getWorkTemplateName(),"CustomerId=",getCustomerID());
                return;
            }
            LogEx.d(TAG, "自动匹配到默认工作客户组", "MS137.ID=", getMS137_WorkTemplateEntity().getTID(), "WorkTemplateName=",getMS137_WorkTemplateEntity().getWorkTemplateName(),"CustomerId=",getCustomerID());
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerGroupIdByDown)){
                LogEx.d(TAG, "自动匹配到默认工作客户组", "下载的客户数据里有工作客户组ID,居然还找不到对应的拜访步骤,难道是[跨域或跨服务器]拿到的客户?", "customerGroupIdByDown=",customerGroupIdByDown);
            }
        }
        // Only the first matching row is used.
        mId_RS65_WorkTemplate_WorkStepGroup_CustomerGroup = rs65_ms138.get(0).getKey();
        mId_MS138_WorkStepGroup = rs65_ms138.get(0).getValue();
    }
    //endregion

    @Override
    public boolean isGpsEnabled() {
        return getGPSConfig() != null && getGPSConfig().IsEnabled();
    }

    @Override
    public boolean isHadMakeCollection() {
        return isHadWorkStepKey("07");
    }

    private HashMap<String, MS139_WorkStepEntity.WorkStepConfig> mWorkStepKeyAndConfigMap;

    /**
     * Builds the key map from all MS139 rows if getWorkStepConfigList has not already done so.
     * Keys therefore count even when their step shows no tab.
     */
    public boolean isHadWorkStepKey(String workStepKey) {
        if (mWorkStepKeyAndConfigMap == null) {
            mWorkStepKeyAndConfigMap = new HashMap<>(getMS139_WorkStepEntityList().size());
            for (MS139_WorkStepEntity workStepEntity : getMS139_WorkStepEntityList()) {
                mWorkStepKeyAndConfigMap.put(workStepEntity.getWorkStepKey(), workStepEntity.getConfig());
            }
        }
        return mWorkStepKeyAndConfigMap.containsKey(workStepKey);
    }

    /**
     * Requires all four conditions: the lessee setting, the template config, and at least one
     * enabled MS144 score row for the template. The count query runs on every call.
     */
    public boolean isOpenPingFen() {
        return
                CM01_LesseeCM.isOpenPingFen()
                        && getMS137_WorkTemplateConfigObject()!=null
                        && getMS137_WorkTemplateConfigObject().isOpenPingFen()
                        && Utils.obj2int(
                        DBHelper.getStringByArgs("SELECT\n" +
                                "\tCOUNT( 0 ) \n" +
                                "FROM\n" +
                                "\tMS144_CPRItemScore \n" +
                                "WHERE\n" +
                                "\tIsDelete = 0 \n" +
                                "\tAND IsEnabled = 1 \n" +
                                "\tAND WorkTemplateID = ?1", getMS137_WorkTemplateEntity().getTID())
                        , 0) > 0;
    }

    /**
     * A visit without a customer counts as out of line.
     */
    public boolean isOutLine() {
        return getCustomerEntity() == null || getCustomerEntity().isOutLine;
    }

    @Override
    public boolean isTakeDoorPhotoEnabled() {
        // Step "11" never shows a tab; its presence in the template alone turns on the door photo.
        return isHadWorkStepKey("11");
    }

    /**
     * True from takePhoto until the photo result arrives; saved in the instance state so a
     * recreation waits for the result instead of building the pages.
     */
    private boolean IsTakingPhoto = false;

    //endregion

    //region 继承实现与覆盖
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case TAKE_PICTURE:
                onActivityResult_TAKE_PICTURE(resultCode, intent);
                break;
        }
    }

    /**
     * A cancelled camera or an empty photo list offers a retake or cancel. Otherwise the first
     * photo becomes a new TS05 record with a random TID and its original path, which the save
     * transaction later makes relative.
     */
    protected void onActivityResult_TAKE_PICTURE(int resultCode, Intent data) {
        IsTakingPhoto = false;

        if (resultCode != RESULT_OK) {
            showWarningQuitOrReTakePhotoDialog();
            return;
        }
        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
        if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
            showWarningQuitOrReTakePhotoDialog();
            return;
        }

        TS05_BLLPicEntity entity = new TS05_BLLPicEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setPhotocURL(photoPanelArgs.PhotoList.get(0).getOriginalPath());
        entity.setPhotoDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        // The door photo ("11") always comes last, so its success builds the content; a GPS photo
        // ("10") may still be followed by the door photo. Any other stored type offers a retake or
        // cancel.
        switch (mState.getLastTakePhotoType()) {
            case "11":
                entity.setPhotoType("04");
                mState.setTakedDoorPhotoEntity(entity);
                ToastEx.show(R.string.info_TakeDoorPictureSuccess);
                initContent();
                break;
            case "10":
                entity.setPhotoType("03");
                mState.setTakedGpsPhotoEntity(entity);
                ToastEx.show(R.string.info_TakeGpsPictureSuccess);
                tryTakeDoorPhotoOrInitContent();
                break;
            default:
                LogEx.e(getClass().getName(), "onActivityResult 返回的拍照类型异常；mState：", mState.getLastTakePhotoType());
                showWarningQuitOrReTakePhotoDialog();
                break;
        }
    }
    //endregion

    //region 内部类
    public static class WorkCustomerArgs
    {
        //region  Attribute
        /**
         * 客户ID
         */
        public String CustomerID;
        /**
         * 客户名称
         */
        public String CustomerName;
        /**
         * 客户编码
         */
        public String CustomerNumber;
        /**
         * 客户支付类型
         */
        public String CustomerPaymentType;
        /**
         * 客户等级Key
         */
        public String CustomerLevelKey;
        /**
         * 	拜访计划ID
         */
        public String RoutePlanID;
        /**
         * 	线路ID
         */
        public String RouteID;
        /**
         * Coordinates are kept as strings and parsed with a default of 0; values of 0 or below are
         * treated as missing in takeGps and takeGps4End.
         */
        public String LAT;
        public String LNG;
        /**
         * 工作客户组ID
         */
        public String CustomerGroupIdByDownload_05_WorkStep;
        /**
         * 产品客户组ID
         */
        public String CustomerGroupIdByDownload_02_Product;
        /**
         * 产品价格客户组ID
         */
        public String CustomerGroupIdByDownload_03_Price;
        /**
         * 是否线外客户
         */
        public boolean isOutLine = true;
        /**
         * 电话
         */
        public String CustomerPhoneOrTel;
        /**
         * 地址
         */
        public String CustomerAddress;
        public KeyValueEntity CustomerChannelKeyAndName;
        //endregion

        public KeyValueEntity getCustomerChannelKeyAndName() {
            // Loaded on first call from the customer ID and cached in the field. A null lookup
            // result is retried on the next call.
            if(CustomerChannelKeyAndName==null){
                CustomerChannelKeyAndName = CustomerEntity.CustomerDao.getChannelKeyAndNameByCustomerId(CustomerID);
            }
            return CustomerChannelKeyAndName;
        }
    }

    /**
     * Serves one fragment per step from the activity's live step list, so getCount follows
     * insertions made by addNewOrder. The activity can obtain a step's fragment before the pager
     * asks for it; such fragments are held in a cache and handed to the pager once.
     */
    static final class VisitPageAdapter extends FragmentStatePagerAdapter
    {
        private final FragmentActivity mContext;
        private final List<WorkStep> mSteps;
        /**
         * Step ID mapped to a fragment created through getItemAndCache but not yet taken by the
         * pager.
         */
        private final Map<String, Fragment> mCache = new HashMap<>();

        public VisitPageAdapter(FragmentActivity context, List<WorkStep> workStepConfigList)
        {
            super(context.getSupportFragmentManager());
            mContext = context;
            mSteps = workStepConfigList;
        }

        @Override
        public int getCount()
        {
            return mSteps.size();
        }

        /**
         * Returns the attached fragment whose step ID argument matches. Otherwise it creates one
         * and keeps it in the cache for the pager. Returns null only when the ID is not in the
         * step list.
         */
        private VSfaBaseFragment getFragmentInstance(String WorkStepConfigId)
        {
            WorkStep workStepConfig = getWorkStepConfigById(mSteps, WorkStepConfigId);
            if(workStepConfig == null)
            {
                return null;
            }
            List<Fragment> instList = mContext.getSupportFragmentManager().getFragments();
            for(Fragment inst : instList)
            {
                if(inst == null || inst.getArguments() == null)
                {
                    continue;
                }
                if(WorkStepConfigId.equals(inst.getArguments().getString("记录当前Fragment所属的WorkStep的ID")))
                {
                    return (VSfaBaseFragment) inst;
                }
            }
            return (VSfaBaseFragment) getItemAndCache(WorkStepConfigId);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Resolves the position to a step ID, so the cached fragment for that step is reused
            // if one exists.
            String WorkStepConfigId = getWorkStepConfigIdByIndex(mSteps, position);
            return getItem(WorkStepConfigId);
        }

        /**
         * A cached fragment is removed when it is handed out, so the pager and the activity end up
         * with the same instance and the cache does not hold it afterwards. An unknown ID throws.
         */
        private Fragment getItem(String WorkStepConfigId)
        {
            Fragment fragment = mCache.get(WorkStepConfigId);
            if(fragment != null)
            {
                mCache.remove(WorkStepConfigId);
                return fragment;
            }
            WorkStep workStepConfig = getWorkStepConfigById(mSteps, WorkStepConfigId);
            if (workStepConfig == null) {
                throw new RuntimeException("理论上都到了绘制TAB页面的步骤了,不应该出现获取不到WorkStep配置的情况");
            }
            // The step's Args bundle becomes the fragment's arguments, which is how fragments read
            // the visit, customer and step ID keys.
            return Fragment.instantiate(mContext, workStepConfig.ClassType.getName(), workStepConfig.Args);
        }

        /**
         * Creates and stores a fragment only when none is cached, so repeated calls before the
         * pager takes it return the same instance.
         */
        public Fragment getItemAndCache(String WorkStepConfigId)
        {
            Fragment fragment = mCache.get(WorkStepConfigId);
            if(fragment == null)
            {
                mCache.put(WorkStepConfigId, fragment = getItem(WorkStepConfigId));
            }
            return fragment;
        }
    }
    //endregion
}
