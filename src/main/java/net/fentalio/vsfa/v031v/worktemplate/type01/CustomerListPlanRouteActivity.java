/*
 * Shows the customers for the current plan or route visit of one work template and lets the user
 * start a visit from the list or from a map. getCustomerEntityList builds the rows from the
 * database in a fixed order (the customer being visited, then unvisited customers, then visited
 * ones with downloaded details patched in) and updates the count labels. reload runs from
 * onResumeNow and refills the shared mEntitys list under its lock. Each location fix is stamped
 * onto every row, and the rows are re-sorted with the visiting customer first, visited customers
 * last and the rest by distance. A tap passes through the vehicle-proof check, then the identity
 * check, and then startVisitNow, which opens WorkStepManagerActivity.
 */
package net.fentalio.vsfa.v031v.worktemplate.type01;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v009v.float_helper.FloatHelper;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.FinishDailyWorkModel;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v104v.work.RouteSelectedManager;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListLocalSearchActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromRouteVisitActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListWithStatusAdapter2;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapCallBack;
import net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity;
import net.fentalio.vsfa.v109v.jmlb.setting.IdentityVerificationListActivity;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;

/**
 * 显示当日拜访的客户列表
 */
public class CustomerListPlanRouteActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationReceivedListener {

    /**
     * Backing list of mInnerAdapter, refilled in place with clear/addAll so the adapter keeps the
     * same reference; reload and onReceivedValidLocation lock on it while changing or sorting it.
     */
    protected final ArrayList<WorkCustomerEntity> mEntitys = new ArrayList<>();
    /**
     * Last location received, or null before the first fix; reload hands it back to
     * onReceivedValidLocation so newly loaded rows get a distance.
     */
    private LocationEx mLocation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected CustomerListWithStatusAdapter2 mInnerAdapter;
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Cached route ID from getSelectRouteId: null means not yet resolved, and an empty string
     * means no route applies.
     */
    public String mSelectRouteId;
    /**
     * Customer IDs already visited, refreshed on each reload and used by startVisitNow for the
     * visit-only-once rule.
     */
    private List<String> mHadVisitedCustomerList = new ArrayList<>();
    private BaiduLocation mBaiduLocation;
    private boolean isUnFinishedUpdateCurrentLocation = false;//代表是否正在等待上次未完成的当前定位更新
    /**
     * Created in onCreate from the template TID; getCustomerEntityList and startVisitNow read it,
     * so it must exist before the first reload.
     */
    protected WorkStepState mLastVisitState;

    /**
     * The inner query unions the route of any visit plan dated today (only the first 10 characters
     * of each date are compared) with a row holding the selected route ID, and keeps one row; the
     * selected ID is the fallback when no plan matches.
     */
    private CharSequence getCurrentVisitRouteName() {
        String currentDateTime4DB = VSfaInnerClock.getCurrentDateTime4DB();
        CharSequence currentVisitRouteName = DBHelper.getStringByArgs(
                "SELECT RouteName FROM MS20_Route WHERE IsDelete=0 \n" +
                        "AND TID = (\n" +
                        "\tSELECT DISTINCT RouteID FROM MS19_VisitPlan WHERE IsDelete=0 AND date(substr(VisitDate, 1, 10)) = date(substr(?1, 1, 10)) \n" +
                        "\tunion all\n" +
                        "\tSELECT ?2 AS RouteID\n" +
                        "\tLIMIT 1\n" +
                        ") LIMIT 1", new String[]{currentDateTime4DB, getSelectRouteId()});
        return currentVisitRouteName;
    }

    /**
     * Builds the list in three parts: the customer currently being visited, the unvisited
     * customers for the work type, and the visited customers. It also sets the three count labels
     * and may mark the route visit as finished, so calling it has UI and state side effects.
     */
    public List<WorkCustomerEntity> getCustomerEntityList() {
        List<WorkCustomerEntity> entities = new ArrayList<>();

        //先找到上次在拜访的客户
        String lastVisitCustomerID = TextUtils.valueOfNoNull(mLastVisitState.getLastVisitCustomerID());
        // The ID is made non-null first. When a visiting record is found, its out-of-line flag,
        // route and plan IDs are restored from the saved visit state.
        WorkCustomerEntity workCustomerEntity = WorkCustomerEntity.DAO().getVisitingCustomer(lastVisitCustomerID);
        if (workCustomerEntity != null) {
            //再次设置是否线内信息
            workCustomerEntity.setIsOutLine(mLastVisitState.getLastVisitCustomerIsOutLine() ? "1" : "0");
            workCustomerEntity.setRouteID(mLastVisitState.getLastVisitRouteID());
            workCustomerEntity.setRoutePlanID(mLastVisitState.getLastVisitPlanRouteID());
            entities.add(workCustomerEntity);
        }else {
            // Fallback lookup by template TID; the row gets the last known location, which may
            // still be null.
            workCustomerEntity = WorkStepVisitingCustomerState.getVisitingWorkCustomerEntityByMs137Id(getMS137_WorkTemplateEntity().getTID());
            if(workCustomerEntity!=null){
                workCustomerEntity.setCurrentLocation(mLocation);
                entities.add(workCustomerEntity);
            }
        }
        // Stays 0 for type "05" and for unknown types, which also keeps the completion check below
        // from firing.
        int workCustomerTotalCount = 0;
        switch (getMS137_WorkTemplateEntity().getWorkTypeKey()) {
            case "02":
                //线路拜访还要加上本次线路中其他未拜访客户
                entities.addAll(WorkCustomerEntity.DAO().getCustomerListByRouteIdUnVisit(getMS137_WorkTemplateEntityTID(), getSelectRouteId(), "", lastVisitCustomerID));
                // The plan label counts every customer on the selected route, visited or not.
                workCustomerTotalCount = WorkCustomerEntity.DAO.getCustomerListCountByRouteId(getSelectRouteId());
                break;
            case "01":
                //计划拜访要加上本次计划中其他未拜访客户
                entities.addAll(WorkCustomerEntity.DAO().getPlannedCustomerListUnVisit(getMS137_WorkTemplateEntity().getTID(), "", lastVisitCustomerID));
                workCustomerTotalCount = WorkCustomerEntity.DAO.getPlannedCustomerListCount();
                break;
            case "05":
                ToastEx.makeTextAndShowLong("WorkTypeKey_05_随访");
                break;
            default:
                ToastEx.makeTextAndShowLong("未知的工作种类WorkTypeKey系统字典C071：" + getMS137_WorkTemplateEntity().getWorkTypeKey());
                break;
        }
        //下载客户后添加的客户信息对已拜访客户不可见，必须手动添加
        WorkStepVisitedDownLoadCustomerState mWorkStepVisitedDownLoadCustomerState = new WorkStepVisitedDownLoadCustomerState();
        List<WorkCustomerEntity> visitedCustomerList = WorkCustomerEntity.DAO().getVisitedCustomerList(getMS137_WorkTemplateEntityTID());
        String storeDownCustomer;
        int visitCustomerCount = 0;
        for (WorkCustomerEntity customerEntity : visitedCustomerList) {
            // Only in-line visits count toward completion. For example, 5 visits with 2 out of
            // line show "线内:3" and "拜访:5".
            if (!customerEntity.isOutLine()) visitCustomerCount++;//计算线内拜访的总个数
            storeDownCustomer = mWorkStepVisitedDownLoadCustomerState.getHadVisitedDownCustomer(customerEntity.getCustomerID());
            if (TextUtils.isEmpty(storeDownCustomer)) continue;
            CustomerEntity downCustomer = JsonUtils.fromJson(storeDownCustomer, CustomerEntity.class);
            if (downCustomer == null) continue;
            customerEntity.setAddress(downCustomer.getAddress());
            customerEntity.setContactor(downCustomer.getContactor());
            customerEntity.setContactorTel(downCustomer.getContactorTel());
            customerEntity.setContactorPhone(downCustomer.getContactorPhone());
            customerEntity.setCustormerImage(downCustomer.getCustormerImage());
            customerEntity.setCustomerNumber(downCustomer.getCustomerNumber());
        }
        entities.addAll(visitedCustomerList);
        getTextView(R.id.txvInfo1).setText(String.format(Locale.getDefault(), "计划:%d", workCustomerTotalCount));
        getTextView(R.id.txvInfo2).setText(String.format(Locale.getDefault(), "线内:%d", visitCustomerCount));
        getTextView(R.id.txvInfo3).setText(String.format(Locale.getDefault(), "拜访:%d", visitedCustomerList.size()));
        //线内拜访数达到计划数后,标记线路拜访已完成并自动弹出结束当日工作的提示
        if (workCustomerTotalCount != 0 && visitCustomerCount >= workCustomerTotalCount) {
            LogEx.i(getClass().getSimpleName(), "线路拜访计划达百需要提醒工作完成", "计划=",workCustomerTotalCount,"线内=",visitCustomerCount,"拜访=",visitedCustomerList.size());
            FinishDailyWorkModel.setRouteVisitHadFinished();
            FloatHelper.autoShowWhenOnFinishVisitLastOne();
        }
        return entities;
    }

    /**
     * Runs the stored query resource with the arguments "0", "1", the template TID and the current
     * time, and returns the matching customer IDs as strings.
     */
    public List<String> getHadVisitedCustomerIds() {
        return DBHelper.getStringList(DBHelper.getCursorByArgs(
                R.string.sql_get_visited_customer,
                new String[]{"0", "1",
                        getMS137_WorkTemplateEntity().getTID(),
                        VSfaInnerClock.getCurrentDateTime4DB()}));
    }

    /**
     * Parses the template lazily from the launch arguments and caches it. It stays null when the
     * key is absent, and most callers here dereference it directly, so the activity expects to be
     * started with that argument.
     */
    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            if (BundleHelper.getArgs(this).containsKey("当前工作模版Entity对应的JSON"))
                mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    protected String getMS137_WorkTemplateEntityTID() {
        return getMS137_WorkTemplateEntity() == null ? null : getMS137_WorkTemplateEntity().getTID();
    }

    /**
     * Only route visits ("02") consult RouteSelectedManager. A blank result is stored as "", so
     * later calls return it at once without asking again.
     */
    public String getSelectRouteId() {
        if (mSelectRouteId != null) return mSelectRouteId;

        if (getMS137_WorkTemplateEntity().getWorkTypeKey().equalsIgnoreCase("02")) {//是线路拜访工作模式
            mSelectRouteId = RouteSelectedManager.getTodaySelectedRouteId(getMS137_WorkTemplateEntityTID());
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mSelectRouteId)) {
                LogEx.w("CustomerListFragment_RouteSelected", "线路拜访时未确定当天的线路ID【理论不会出现】");
                mSelectRouteId = "";
            }
        } else {
            mSelectRouteId = "";
        }
        return mSelectRouteId;
    }

    private void initBaiduLocation() {
        mBaiduLocation = new BaiduLocation(this);
        // Location error toasts appear only when the GPS detail setting is on.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
    }

    /**
     * 判断是否满足车辆举证
     */
    public void isNeedCheLiangProof(BaseActivity mActivity,Runnable runnable){
        // The runnable runs at once unless all of these hold: a dev build flag is set, the work
        // type is "02", the role has the "GZJZ02_CL" menu, and the hour falls in a proof window.
        boolean is_dev = BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS;
        if(!is_dev){
            runnable.run();
            return;
        }
        if (!getMS137_WorkTemplateEntity().getWorkTypeKey().equalsIgnoreCase("02")) {//不是选线拜访
            runnable.run();
            return;
        }
        if(!MenuPermissionConfig.isCurrentRoleHaveMenu("GZJZ02_CL")){//当前角色没有车辆举证菜单
            runnable.run();
            return;
        }
        int mCurrentHourBySysTime = VSfaInnerClock.getCurrentCalendar().get(Calendar.HOUR_OF_DAY);
        // Hours 10 to 12 use a 10:00:00 start and hours 15 to 17 use a 15:00:00 start; other hours
        // skip the check. For example, at 16:30 today's type '02' records between 15:00:00 and
        // 16:30:00 are counted.
        int mIngoreChoose = 15;// 查询举证记录的起始时刻：10-12点为10点，15-17点为15点
        if(mCurrentHourBySysTime>= 10 && mCurrentHourBySysTime<=12){
            mIngoreChoose = 10;
        }else if(mCurrentHourBySysTime>=15 && mCurrentHourBySysTime<=17) {
            mIngoreChoose = 15;
        } else {
            runnable.run();
            return;
        }
        String currDate = VSfaInnerClock.getCurrentDateTime4DB();
        String sql = "select count(TID)\n" +
                "from MS135_ClockOutRecord\n" +
                "where RuleTypeKey = '02'\n" +
                "  and date(substr(ClockOutDate, 1, 10)) = date(substr(?1, 1, 10))\n" +
                "  and ClockOutTime >= ?2\n" +
                "  and ClockOutTime <= ?3\n" +
                "order by ClockOutDate, ClockOutTime desc\n" +
                "limit 1;";
        // A result that can't be read as a number counts as 0, which leads to the reminder dialog.
        int mCount = Utils.obj2int(DBHelper.getStringByArgs(sql, new String[]{currDate, mIngoreChoose+":00:00", VSfaInnerClock.getCurrentDateTime("HH:mm:ss")}),0);
        if(mCount > 0){//当前时段已进行车辆举证
            runnable.run();
            return;
        }

        // The dialog can't be dismissed by the back button. "继续拜访" continues the visit, while
        // "立即举证" opens the proof screen and does not run the runnable, so no visit starts.
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("举证提醒")
                .setMessage("已到车辆举证时间," +
                        "请进行车辆举证。\n点击取消," +
                        "将暂不举证继续拜访.\n点击举证," +
                        "将自动跳转到车辆举证页面.")
                .setCancelable(false)
                .setNegativeButton("继续拜访", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                })
                .setPositiveButton("立即举证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, WorkProofMenuActivity.class);
                        intent.putExtra("是否自动打开车辆举证模块", true);
                        mActivity.startActivity(intent);
                    }
                }).create();
        dialog.show();
    }

    /**
     * 检查员工是否已实名认证，未认证会弹提示框，有认证就静默
     */
    private void isNeedCheckIdentityVerification(final Runnable runnable) {
        // Lessees that don't require identity verification skip straight to the next step.
        if (!CM01_LesseeCM.isNeedCheckIdentityVerification())
        {
            runnable.run();
            return;
        }

        // The ID card list arrives through a callback; any non-empty list counts as verified and
        // lets the visit continue.
        TS115_IdentityVerificationEntity.DAO.getIdCardList(mContext, new Runnable1<List<KeyValueEntity>>() {
            @Override
            public void run(List<KeyValueEntity> list) {
                if (list != null && list.size() > 0) {
                    runnable.run();
                    return;
                }
                // "稍后再说" continues the visit, while "立即认证" only opens the verification list,
                // ending the chain without a visit.
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("未实名认证")
                        .setMessage(VSfaI18N.getResTextWithNoCache("NoIdentityVerificationTip","必须实名认证后才能正常申请兑换。"))
                        .setCancelable(false)
                        .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runnable.run();
                            }
                        })
                        .setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(mContext, IdentityVerificationListActivity.class));
                            }
                        }).create();
                MessageUtils.showDialogSafely(dialog);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both the add and search screens receive the current launch arguments so they work under
        // the same template.
        switch (view.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.imgBtnAdd:
                Intent intent = new Intent(this, CustomerListNearbyFromRouteVisitActivity.class);
                intent.putExtras(BundleHelper.getArgs(this));//加上当前工作信息
                startActivity(intent);
                break;
            //查看本地客户
            case R.id.imgBtnSearch:
                intent = new Intent(this, CustomerListLocalSearchActivity.class);
                intent.putExtras(BundleHelper.getArgs(this));//加上当前工作信息
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_plan_route);

        initBaiduLocation();

        // Must come before the first reload, because getCustomerEntityList and startVisitNow read
        // this state.
        mLastVisitState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());

        findViewById(R.id.btnLeft).setOnClickListener(this);
        // The title falls back to the template name when the route name is blank.
        CharSequence currentVisitRouteName = MS20_Route_Entity.Dao.getCurrentVisitRouteName(getSelectRouteId());
        getTextView(R.id.txvTitle).setText(!TextUtils.isEmptyOrOnlyWhiteSpace(currentVisitRouteName)
                ? currentVisitRouteName
                : getMS137_WorkTemplateEntity().getWorkTemplateName());
        // The marquee only scrolls with single-line text and a focused view, hence the calls that
        // follow.
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        getTextView(R.id.txvTitle).setFocusable(true);
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);

        getImageButton(R.id.imgBtnAdd).setOnClickListener(this);
        getImageButton(R.id.imgBtnAdd).setImageResource(R.drawable.ic_add_customer);
        //查看本地客户信息
        getImageButton(R.id.imgBtnSearch).setOnClickListener(this);
        getImageButton(R.id.imgBtnSearch).setImageResource(R.drawable.ic_all_customer);
        getImageButton(R.id.imgBtnQr).setImageResource(R.drawable.ic_qrcode_white);
        getImageButton(R.id.imgBtnQr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", QRCode.getURL4MyInfoFromVisit());
                intent.putExtra("title", "");
                intent.putExtra("是否启用全屏", false);
                intent.putExtra("是否隐藏标题栏", false);
                intent.putExtra("是否使用横屏显示", false);
                startActivity(intent);
            }
        });
        getImageButton(R.id.imgBtnMap).setImageResource(R.drawable.ic_map_mode);
        getImageButton(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map gets the adapter's current items. Tapping a customer there goes through
                // the same startVisit checks, and a map refresh reloads this list and converts it
                // back to CustomerEntity rows.
                CustomerMapActivity.start(mActivity, mInnerAdapter.getItems(), new CustomerMapCallBack() {

                    @Override
                    public void onCustomerClick(CustomerEntity customer) {
                        startVisit(WorkCustomerEntity.changeCustomer2WorkCustomerEntity(customer));
                    }

                    @Override
                    public List<CustomerEntity> onCustomerListNeedRefresh() {
                        reload();
                        return mInnerAdapter.getItems() == null ? null : WorkCustomerEntity.change2CustomerEntityList(mInnerAdapter.getItems());
                    }

                });
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The adapter reads mEntitys directly, so reload and sorting change what it shows.
        mInnerAdapter = new CustomerListWithStatusAdapter2(this, mEntitys);
        listView.setAdapter(mInnerAdapter);
        listView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // A pull asks for a new fix only when the network is available; otherwise the spinner
        // stops at once. With a fix, onReceivedValidLocation stops it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetUtils.checkNetworkIsAvailable(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), CustomerListPlanRouteActivity.this);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, mSwipeRefreshLayout);
        // The first location request is made at creation; its fix sorts the rows by distance.
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);

        // RESULT_OK is set as soon as the screen is created, whatever the user does next.
        setResult(Activity.RESULT_OK);

        MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the location client when the activity is destroyed.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemAtPosition = parent.getAdapter().getItem(position);
        WorkCustomerEntity workCustomerEntity = (WorkCustomerEntity) itemAtPosition;
        startVisit(workCustomerEntity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the receiver registered in onResumeNow.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
    }

    /**
     * Returns false only while the adapter does not exist yet. Otherwise it returns true, even
     * when an exception was logged. The location may be null when called from reload before the
     * first fix.
     */
    public boolean onReceivedValidLocation(LocationEx location) {
        if (mInnerAdapter == null) {
            return false;
        }
        try {
            synchronized (mEntitys) {
                for (WorkCustomerEntity customerEntity : mEntitys) {
                    customerEntity.setCurrentLocation(location);
                }
                onReceivedValidLocationAndSort();
                mInnerAdapter.refresh();
            }
        } catch (Exception ex) {
            LogEx.e("onReceivedValidLocation", ex);
        }
        return true;
    }

    @Override
    public void onReceivedValidLocation(Object context, LocationEx location) {
        if (VSfaConfig.getIsGpsDetail()) {
            ToastEx.show(R.string.info_refresh_current_location);
        }

        // A false result sets the pending flag, and from then on this method no longer closes the
        // location client or stops the spinner.
        if (!this.onReceivedValidLocation(location))
            isUnFinishedUpdateCurrentLocation = true;

        if (!isUnFinishedUpdateCurrentLocation) {
            BaiduLocation.closeSilently(mBaiduLocation);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Saved so the next reload can reapply it to freshly loaded rows.
        mLocation = location;
    }

    private void onReceivedValidLocationAndSort() {

        //拜访中(1)的排最前，已拜访(3)的排最后，其余按距离由小到大排序，距离为-1的排最后
        Collections.sort(mEntitys, (entity1, entity2) -> {
            int compare;
            if (entity1.getVisitStatusCode() == entity2.getVisitStatusCode()
                    && (entity1.getVisitStatusCode() == 1 || entity1.getVisitStatusCode() == 3))
                return 0;
            if (entity1.getVisitStatusCode() == 1)
                return -1;
            if (entity2.getVisitStatusCode() == 1)
                return 1;

            if (entity1.getVisitStatusCode() == 3)
                return 1;
            if (entity2.getVisitStatusCode() == 3)
                return -1;

            double distance1 = entity1.getDistance();
            double distance2 = entity2.getDistance();

            if (distance1 == distance2)
                return 0;
            compare = (((distance1 == -1) ? Double.MAX_VALUE : distance1) >
                    ((distance2 == -1) ? Double.MAX_VALUE : distance2)) ? 1 : -1;
            return compare;
        });
    }

    @Override
    public void onResumeNow() {
        // When a customer image download is broadcast, the list redraws so new images appear.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mInnerAdapter != null) {
                    mInnerAdapter.refresh();
                }
            }
        });

        // Reloads on every resume, so returning from a visit shows the updated statuses.
        reload();
    }

    /**
     * Visited IDs are refreshed before the rows, then the rows are re-located, sorted and
     * refiltered, all under the same lock as location updates.
     */
    private void reload() {
        synchronized (mEntitys) {
            mHadVisitedCustomerList.clear();
            mHadVisitedCustomerList.addAll(getHadVisitedCustomerIds());
            mEntitys.clear();
            mEntitys.addAll(getCustomerEntityList());
            this.onReceivedValidLocation(mLocation);//对新添加的客户进行距离计算及排序
            mInnerAdapter.refilter();
        }
    }

    private void startVisit(WorkCustomerEntity item) {
        // The checks run in order: vehicle proof, then identity verification, then the visit
        // itself. Choosing to go to proof or verification ends the chain.
        isNeedCheLiangProof(this, new Runnable() {
            @Override
            public void run() {
                isNeedCheckIdentityVerification(new Runnable() {
                    @Override
                    public void run() {
                        startVisitNow(item);
                    }
                });
            }
        });
    }

    private void startVisitNow(WorkCustomerEntity item) {
        // While a visit is unfinished, only that customer can be opened; any other shows a message
        // naming the unfinished customer.
        String lastVisitCustomerID = mLastVisitState.getLastVisitCustomerID();
        if (!TextUtils.isEmpty(lastVisitCustomerID)) {
            if (!item.getCustomerID().equals(lastVisitCustomerID)) {
                AlertDialogActivity.showOkMessageBox(this,
                        R.string.info_ExistUnFinishedVisitTitle,
                        getString(R.string.info_ExistUnFinishedWorkMsg, mLastVisitState.getLastVisitCustomerName()));
                return;
            }
        } else {
            // The visit-only-once rule is checked only when no visit is open, against the IDs
            // loaded by the last reload.
            if (getMS137_WorkTemplateEntity().getConfigObjectAsObject().isNeedVisitOnlyOnce()) {
                if (mHadVisitedCustomerList.contains(item.getCustomerID())) {
                    Toast.makeText(this, "客户已拜访", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Opens the work steps with the launch arguments, the template TID and the chosen
        // customer.
        WorkStepManagerActivity.start(this, BundleHelper.getArgs(this), getMS137_WorkTemplateEntityTID(), item);
    }
}
