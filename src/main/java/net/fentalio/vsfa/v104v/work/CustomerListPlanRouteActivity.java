/*
 * Shows the day's customer list for one work template and starts a visit for the customer the user
 * picks. onCreate reads the template, creates the two step-state objects, wires the views and asks
 * for a location fix. onResumeNow calls reload, which rebuilds mEntitys under a lock from
 * getCustomerEntityList and reapplies the last fix. Each fix stamps the location on every entry
 * and sorts the list on a background task before the adapter re-filters. A tap goes through the
 * vehicle-proof gate in isNeedCheLiangProof, then through startVisitNow's unfinished-visit and
 * already-visited checks, and then opens the step manager.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MapUtils;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.QRCode;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v030v.main.FinishDailyWorkModel;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerItemInfoBarHelper;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapCallBack;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v108v.proof.WorkProofMenuActivity;

/**
 * Acts as its own click, list-item and location listener, so onCreate can pass this to the
 * buttons, the ListView and the location helper.
 */
public class CustomerListPlanRouteActivity extends VSfaBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LocationReceivedListener {
    /**
     * Extra key under which the chosen route id is passed to the nearby-customer screen from the
     * add button.
     */
    public static final String EXTRA_SELECT_ROUTE_ID = "线路拜访选择的线路";
    /**
     * Parses the template JSON from the launch arguments once and caches it. If the key is absent
     * the field stays null, the parse is tried again on the next call, and callers that
     * dereference the result directly would throw.
     */
    protected MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null) {
            Bundle bundle = BundleHelper.getArgs(this);
            if (bundle.containsKey("当前工作模版Entity对应的JSON"))
                mMS137_WorkTemplateEntity = JsonUtils.fromJson(bundle.getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * The inner union yields today's route id from MS19_VisitPlan when a plan row's date matches
     * today, and the selected route id (?2) as a second row. LIMIT 1 takes the first row of the
     * union. Dates are compared on their first 10 characters only, so the time part is ignored.
     * Example: no plan row for today and a selected id of R1 gives the name of route R1.
     */
    private CharSequence getCurrentVisitRouteName() {
        return DBHelper.getStringByArgs("SELECT RouteName FROM MS20_Route WHERE IsDelete=0 \n" +
                        "AND TID = (\n" +
                        "\tSELECT DISTINCT RouteID FROM MS19_VisitPlan WHERE IsDelete=0 AND date(substr(VisitDate, 1, 10)) = date(substr(?1, 1, 10)) \n" +
                        "\tunion all\n" +
                        "\tSELECT ?2 AS RouteID\n" +
                        "\tLIMIT 1\n" +
                        ") LIMIT 1",
                new String[]{VSfaInnerClock.getCurrentDateTime4DB(), getSelectRouteId()});
    }

    /**
     * Backing list of the adapter and also the lock object that reload, the location handler and
     * the background sort synchronize on.
     */
    protected final ArrayList<WorkCustomerEntity> mEntitys = new ArrayList<WorkCustomerEntity>();
    /**
     * Customer ids already visited today, refilled on every reload. startVisitNow checks it only
     * when no visit is unfinished.
     */
    private List<String> mHadVisitedCustomerList = new ArrayList<>();

    /**
     * Builds the list in display order: the customer being visited, then the unvisited customers
     * for the template's work type, then the visited ones. It also writes the three header
     * counters and may mark the route as finished, so it touches views and must run on the UI
     * thread.
     */
    public List<WorkCustomerEntity> getCustomerEntityList() {
        List<WorkCustomerEntity> result = new ArrayList<>();

        int planedUnVisitCount = 0;
        int inlineVisitedCount = 0;
        // valueOfNoNull keeps the saved id non-null. The same id is then handed to the
        // unvisited-customer queries below.
        String onlineCustomerID = TextUtils.valueOfNoNull(mLastVisitState.getLastVisitCustomerID());
        // A customer found by the saved id takes its off-route flag and its route and plan ids
        // from the saved step state, not from the database row.
        WorkCustomerEntity currentCustomerOut = WorkCustomerEntity.DAO().getVisitingCustomer(onlineCustomerID);
        if (currentCustomerOut != null) {
            currentCustomerOut.setIsOutLine(mLastVisitState.getLastVisitCustomerIsOutLine() ? "1" : "0");
            currentCustomerOut.setRouteID(mLastVisitState.getLastVisitRouteID());
            currentCustomerOut.setRoutePlanID(mLastVisitState.getLastVisitPlanRouteID());
            result.add(currentCustomerOut);
        } else {
            // Fallback when no visiting row is found: the cached customer JSON. It is kept in
            // visitingCustomer_online for startVisitNow to read later.
            visitingCustomer_online = mCustomerState.getCustomer();
            String customer_online = visitingCustomer_online;
            if (!TextUtils.isEmpty(customer_online)) {
                CustomerEntity lastCustomerEntity = JsonUtils.fromJson(customer_online, CustomerEntity.class);
                if (lastCustomerEntity != null) {//如果缓存了客户,说明访问的客户是未返回的 先填加到最上面

                    WorkCustomerEntity currentCustomer = WorkCustomerEntity.changeCustomer2WorkCustomerEntity(lastCustomerEntity);
                    // Status 1 makes the comparator put this entry first and makes the adapter
                    // show the unfinished label.
                    currentCustomer.setVisitStatus(String.valueOf(1));
                    currentCustomer.setCurrentLocation(mLocation);
                    currentCustomer.setIsAssetCustomer(lastCustomerEntity.getHadAsset());
                    result.add(currentCustomer);
                }
            }
        }


        // Only types "02" (by route, using the selected route id) and "01" (by plan) add unvisited
        // customers. Type "05" and unknown types only show a toast, so planedUnVisitCount stays 0.
        switch (getMS137_WorkTemplateEntity().getWorkTypeKey()) {//C071
            case "02"://WorkTypeKey_02_按线路
                List<WorkCustomerEntity> list = WorkCustomerEntity.DAO().getCustomerListByRouteIdUnVisit(
                        getmMS137_WorkTemplateEntityTID(), getSelectRouteId(), "", onlineCustomerID);
                planedUnVisitCount = list.size();
                result.addAll(list);
                break;
            case "01"://WorkTypeKey_01_按客户(按计划)
                List<WorkCustomerEntity> planedCustomerListUnVisit = WorkCustomerEntity.DAO().getPlannedCustomerListUnVisit(getMS137_WorkTemplateEntity().getTID(), "", onlineCustomerID);
                planedUnVisitCount = planedCustomerListUnVisit.size();
                result.addAll(planedCustomerListUnVisit);
                break;
            case "05"://WorkTypeKey_05_随访
                ToastEx.makeTextAndShowLong("WorkTypeKey_05_随访");
                break;
            default:
                ToastEx.makeTextAndShowLong("未知的工作种类WorkTypeKey系统字典C071：" + getMS137_WorkTemplateEntity().getWorkTypeKey());
        }
        WorkStepVisitedDownLoadCustomerState state = new WorkStepVisitedDownLoadCustomerState();
        List<WorkCustomerEntity> visitedList = WorkCustomerEntity.DAO().getVisitedCustomerList(getmMS137_WorkTemplateEntityTID());
        // Counts only the on-route visited customers for the plan figures. Each visited entry also
        // gets its contact and image fields overlaid from the downloaded-customer cache.
        for (WorkCustomerEntity downloadCustomer : visitedList) {
            if (!downloadCustomer.isOutLine()) {
                inlineVisitedCount++;
            }

            String customerJson = state.getHadVisitedDownCustomer(downloadCustomer.getCustomerID());
            // With no cached JSON the entry keeps the values it was loaded with.
            if (TextUtils.isEmpty(customerJson)) {//下载的客户缓存为空,不赋值
                continue;
            }
            CustomerEntity hadDownCustomerEntity = JsonUtils.fromJson(customerJson, CustomerEntity.class);
            if (hadDownCustomerEntity != null) {
                downloadCustomer.setAddress(hadDownCustomerEntity.getAddress());
                downloadCustomer.setContactor(hadDownCustomerEntity.getContactor());
                downloadCustomer.setContactorPhone(hadDownCustomerEntity.getContactorPhone());
                downloadCustomer.setCustormerImage(hadDownCustomerEntity.getCustormerImage());
                downloadCustomer.setCustomerNumber(hadDownCustomerEntity.getCustomerNumber());
            }
        }
        result.addAll(visitedList);//添加已经拜访的客户


        // The plan total is unvisited plus on-route visited. Example: 7 unvisited, 3 on-route
        // visited and 5 visited in all (2 off-route) show 10, 3 and 5.
        this.getTextView(R.id.txvInfo1).setText(String.format(Locale.getDefault(), "计划:%d", planedUnVisitCount + inlineVisitedCount));
        this.getTextView(R.id.txvInfo2).setText(String.format(Locale.getDefault(), "线内:%d", inlineVisitedCount));
        this.getTextView(R.id.txvInfo3).setText(String.format(Locale.getDefault(), "拜访:%d", visitedList.size()));

        // With a non-zero total, the test holds only when no planned customer is left unvisited.
        // Example: 0 unvisited and 4 on-route visited marks the route finished. The zero check
        // stops a day with no plan from being flagged.
        if (planedUnVisitCount + inlineVisitedCount != 0 && inlineVisitedCount >= planedUnVisitCount + inlineVisitedCount) {
            LogEx.i(this.getClass().getSimpleName(), "线路拜访计划达百需要提醒工作完成",
                    "planedUnVisitCount=", planedUnVisitCount, "inlineVisitCount=", inlineVisitedCount,
                    "visitedList.size()=", visitedList.size());
            FinishDailyWorkModel.setRouteVisitHadFinished();
        }
        return result;
    }

    protected InnerAdapter mInnerAdapter;

    /**
     * Null-safe TID accessor. Several other methods call getMS137_WorkTemplateEntity() directly
     * without this guard.
     */
    protected String getmMS137_WorkTemplateEntityTID() {
        return getMS137_WorkTemplateEntity() == null ? null : getMS137_WorkTemplateEntity().getTID();
    }

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Both state objects are keyed by the template TID and created in onCreate. Every list build
     * and visit check reads them.
     */
    protected WorkStepState mLastVisitState;
    private WorkStepVisitingCustomerState mCustomerState;
    /**
     * Cached route id. After the first getSelectRouteId call it is never null.
     */
    public String mSelectRouteId;


    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created in initBaiduLocation. It is closed after the first fix that is applied and again in
     * onDestroy.
     */
    private BaiduLocation mBaiduLocation;

    /**
     * Caches its first answer. Non-route work types and a missing selection both yield "" and are
     * not looked up again. Otherwise the value is the route chosen today for this template.
     */
    public String getSelectRouteId() {
        if (mSelectRouteId != null) {
            return mSelectRouteId;
        }
        if (!getMS137_WorkTemplateEntity().getWorkTypeKey().equalsIgnoreCase("02")) {
            mSelectRouteId = "";
            return mSelectRouteId;
        }

        mSelectRouteId = RouteSelectedManager.getTodaySelectedRouteId(getmMS137_WorkTemplateEntityTID());
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mSelectRouteId)) {
            LogEx.w("CustomerListFragment_RouteSelected", "线路拜访时未确定当天的线路ID【理论不会出现】");
            mSelectRouteId = "";
            return mSelectRouteId;
        }

        return mSelectRouteId;
    }

    private void initBaiduLocation() {
        mBaiduLocation = new BaiduLocation(this);
        // Location error toasts appear only when the detailed GPS setting is on.
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
    }

    /**
     * Runs runnable at once unless all of these hold: the work type is "02", the account has the
     * GZJZ02_CL menu, the hour falls in 10–12 or 15–17, and no type-'02' clock-out record exists
     * today between the window start and now. Otherwise it shows the reminder dialog.
     */
    public void isNeedCheLiangProof(final BaseActivity mActivity, final Runnable runnable) {
        if (!getMS137_WorkTemplateEntity().getWorkTypeKey().equalsIgnoreCase("02")) {
            runnable.run();
            return;
        }
        if (!MenuPermissionConfig.isAccountHaveMenu("GZJZ02_CL")) {
            runnable.run();
            return;
        }
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        int currHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int startTime;
        // HOUR_OF_DAY 12 is still inside the window, so it runs to 12:59. Example: 11:20 gives
        // startTime 10 and a search from 10:00:00 to 11:20:00. At 13:05 runnable runs directly.
        if (currHour >= 10 && currHour <= 12) {
            startTime = 10;
        } else if (currHour >= 15 && currHour <= 17) {
            startTime = 15;
        } else {
            runnable.run();
            return;
        }
        // The times are compared as zero-padded HH:mm:ss strings, so text order matches time
        // order. A non-numeric result falls back to 0 and is treated as no record.
        int count = Utils.obj2int(DBHelper.getStringByArgs("select count(TID)\n" +
                "from MS135_ClockOutRecord\n" +
                "where RuleTypeKey = '02'\n" +
                "  and date(substr(ClockOutDate, 1, 10)) = date(substr(?1, 1, 10))\n" +
                "  and ClockOutTime >= ?2\n" +
                "  and ClockOutTime <= ?3\n" +
                "order by ClockOutDate, ClockOutTime desc\n" +
                "limit 1;", new String[]{VSfaInnerClock.getCurrentDateTime4DB(),
                startTime + ":00:00",
                VSfaInnerClock.getCurrentDateTime("HH:mm:ss")}), 0);
        if (count > 0) {
            runnable.run();
            return;
        }

        // The dialog cannot be dismissed by back or outside taps. "继续拜访" continues the visit.
        // "立即举证" opens the proof menu with its auto-open flag and does not start the visit.
        new AlertDialog.Builder(mActivity)
                .setTitle("举证提醒")
                .setMessage("已到车辆举证时间,请进行车辆举证。\n" +
                        "点击取消,将暂不举证继续拜访.\n" +
                        "点击举证,将自动跳转到车辆举证页面."
                )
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
                }).show();
    }

    @Override
    public void onClick(View v) {
        // The add button forwards this screen's arguments plus the selected route id. The search
        // button forwards only the arguments.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.imgBtnAdd:
                Intent intent = new Intent(this, CustomerNearbyListFromRouteVisitActivity.class);
                intent.putExtras(BundleHelper.getArgs(this));
                intent.putExtra(EXTRA_SELECT_ROUTE_ID, getSelectRouteId());
                startActivity(intent);
                break;
            case R.id.imgBtnSearch:

                Intent intent2 = new Intent(this, CustomerLocalSearchActivity.class);
                intent2.putExtras(BundleHelper.getArgs(this));
                startActivity(intent2);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_plan_route);

        initBaiduLocation();
        mLastVisitState = new WorkStepState(getMS137_WorkTemplateEntity().getTID());
        mCustomerState = new WorkStepVisitingCustomerState(getMS137_WorkTemplateEntity().getTID());

        findViewById(R.id.btnLeft).setOnClickListener(this);
        CharSequence currentVisitRouteName = getCurrentVisitRouteName();
        // Falls back to the template name when today's route name is empty or blank.
        this.getTextView(R.id.txvTitle).setText(TextUtils.isEmptyOrOnlyWhiteSpace(currentVisitRouteName) ? getMS137_WorkTemplateEntity().getWorkTemplateName() : currentVisitRouteName);
        this.getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
        this.getTextView(R.id.txvTitle).setSingleLine(true);
        // A marquee scrolls only on a single-line view that can take focus. A repeat limit of -1
        // makes it scroll without end.
        this.getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        this.getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        this.getTextView(R.id.txvTitle).setFocusable(true);
        this.getTextView(R.id.txvTitle).setFocusableInTouchMode(true);

        getImageButton(R.id.imgBtnAdd).setOnClickListener(this);
        getImageButton(R.id.imgBtnAdd).setImageResource(R.drawable.ic_add_customer);
        getImageButton(R.id.imgBtnSearch).setOnClickListener(this);
        getImageButton(R.id.imgBtnSearch).setImageResource(R.drawable.ic_all_customer);
        getImageButton(R.id.imgBtnQr).setImageResource(R.drawable.ic_qrcode);
        getImageButton(R.id.imgBtnQr).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent qrIntent = new Intent(mContext, WebActivity.class);
                qrIntent.putExtra("url", QRCode.getURL4MyInfoFromVisit());
                qrIntent.putExtra("title", "");
                qrIntent.putExtra("是否启用全屏", false);
                qrIntent.putExtra("是否隐藏标题栏", false);
                qrIntent.putExtra("是否使用横屏显示", false);
                startActivity(qrIntent);
            }
        });

        getView(R.id.imgBtnMap).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The map receives the adapter's current items. A tapped customer is converted
                // back and goes through the same proof gate. A refresh request reloads first and
                // then returns the converted items, or null.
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

        ListView listView = (ListView) this.findViewById(R.id.listview);
        listView.setEmptyView(findViewById(android.R.id.empty));
        // The adapter wraps mEntitys itself, so changes made by reload and the sort appear once
        // refilter or refresh runs.
        listView.setAdapter(mInnerAdapter = new InnerAdapter(this, mEntitys));
        listView.setOnItemClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped and no location request is made.
                if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }

                mSwipeRefreshLayout.setRefreshing(true);
                // The fix arrives later through onReceivedValidLocation(Object, LocationEx), which
                // stops the spinner.
                mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), CustomerListPlanRouteActivity.this);
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, mSwipeRefreshLayout);

        // First location request. Until it answers, entries carry whatever location the previous
        // reload stamped on them.
        mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), this);

        // Reports RESULT_OK to the caller as soon as the screen is created.
        setResult(RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        startVisit((WorkCustomerEntity) parent.getAdapter().getItem(position));
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResumeNow, so the image receiver is active only while
        // the screen is resumed.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
    }

    /**
     * Returns false only when the adapter does not exist yet. It stamps the fix on every entry,
     * starts the background sort and refreshes the rows. A null location, as reload may pass
     * before the first fix, is stamped the same way. Exceptions are logged and it still returns
     * true.
     */
    public boolean onReceivedValidLocation(LocationEx location) {
        if (mInnerAdapter == null || mEntitys == null)
            return false;
        try {
            synchronized (mEntitys) {
                for (WorkCustomerEntity customer : mEntitys)
                    customer.setCurrentLocation(location);
                onReceivedValidLocationAndSort(mEntitys, mInnerAdapter);
                mInnerAdapter.refresh();
            }
        } catch (Exception ex) {
            LogEx.e("onReceivedValidLocation", ex);
        }
        return true;
    }

    /**
     * Set when a fix arrives before the adapter exists. While it is set, later fixes leave the
     * location helper open and the spinner running.
     */
    private boolean isUnFinishedUpdateCurrentLocation = false;
    /**
     * Last fix received. reload reapplies it, and getCustomerEntityList stamps it on the cached
     * visiting customer.
     */
    private LocationEx mLocation;
    /**
     * JSON of the cached visiting customer from the last list build. startVisitNow reads it to
     * pass the work customer group id.
     */
    private String visitingCustomer_online;

    @Override
    public void onReceivedValidLocation(Object sender, final LocationEx location) {

        if (VSfaConfig.getIsGpsDetail())
            ToastEx.show(R.string.info_refresh_current_location);
        if (!onReceivedValidLocation(location)) {
            isUnFinishedUpdateCurrentLocation = true;
        }
        if (!isUnFinishedUpdateCurrentLocation) {
            BaiduLocation.closeSilently(mBaiduLocation);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLocation = location;
    }

    /**
     * Sorts on a background thread, then refilters on the UI thread. Status 1 comes first and
     * status 3 last; the rest are ordered by distance with unknown (-1) treated as farthest.
     * Example: statuses 3, 2 at 50 m, 2 unknown and 1 sort to 1, 50 m, unknown, 3.
     */
    private void onReceivedValidLocationAndSort(final ArrayList<WorkCustomerEntity> entitys,
                                                final InnerAdapter innerAdapter) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    synchronized (entitys) {
                        mLastVisitState.getLastVisitCustomerID();
                        // Sorts mEntitys in place. Both callers pass that same list, so the lock
                        // on entitys guards it.
                        Collections.sort(mEntitys, new Comparator<WorkCustomerEntity>() {
                            @Override
                            public int compare(WorkCustomerEntity lhs, WorkCustomerEntity rhs) {
                                //将已签到客户条目排在第一位
                                if (lhs.getVisitStatusCode() == 1 && rhs.getVisitStatusCode() != 1)
                                    return -1;
                                if (rhs.getVisitStatusCode() == 1 && lhs.getVisitStatusCode() != 1)
                                    return 1;
                                //将已拜访客户条目排在最后
                                if (lhs.getVisitStatusCode() == 3 && rhs.getVisitStatusCode() != 3)
                                    return 1;
                                if (rhs.getVisitStatusCode() == 3 && lhs.getVisitStatusCode() != 3)
                                    return -1;

                                double distance1 = lhs.getDistance();
                                double distance2 = rhs.getDistance() ;
                                // Equal raw distances return 0 before the -1 mapping, so two
                                // unknown distances count as a tie.
                                if (distance1 == distance2) return 0;
                                if (distance1 == -1) distance1 = Double.MAX_VALUE;
                                if (distance2 == -1) distance2 = Double.MAX_VALUE;
                                return distance1 > distance2 ? 1 : -1;
                            }
                        });
                    }
                } catch (Exception ex) {
                    LogEx.e("DownloadCustomerActivity", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread and publishes the new order through the adapter's filter.
                innerAdapter.refilter();
            }
        }.execute();
    }

    @Override
    public void onResumeNow() {
        super.onResumeNow();
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mInnerAdapter != null)
                    mInnerAdapter.refresh();
            }
        });
        reload();
    }

    /**
     * Reloads the visited ids before the entries so startVisitNow never checks a newer list
     * against stale ids. The whole rebuild holds the mEntitys lock, so it cannot interleave with
     * the background sort.
     */
    private void reload() {
        synchronized (mEntitys) {
            mHadVisitedCustomerList.clear();
            mHadVisitedCustomerList.addAll(getHadVisitedCustomerIds());
            mEntitys.clear();
            mEntitys.addAll(getCustomerEntityList());
            // Reapplies the last fix so new entries get distances and sorted order. Before any fix
            // this passes null.
            this.onReceivedValidLocation(mLocation);
            mInnerAdapter.refilter();
        }
    }

    public List<String> getHadVisitedCustomerIds() {
        // Runs the query held in the sql_get_visited_customer string resource with "0", "1", the
        // template TID and the current date-time, and returns the first column as strings.
        Cursor cursor = DBHelper.getCursorByArgs(R.string.sql_get_visited_customer, new String[]{
                "0",
                "1",
                getMS137_WorkTemplateEntity().getTID(),
                VSfaInnerClock.getCurrentDateTime4DB()

        });
        return DBHelper.getStringList(cursor);
    }

    /**
     * Every visit start, whether from the list or the map, goes through the vehicle-proof gate
     * first.
     */
    private void startVisit(final WorkCustomerEntity entity) {
        isNeedCheLiangProof(this, new Runnable() {
            @Override
            public void run() {
                startVisitNow(entity);
            }
        });
    }

    /**
     * With an unfinished visit, only that same customer can be opened and any other customer gets
     * a message. With no unfinished visit, customers in mHadVisitedCustomerList are refused with a
     * toast.
     */
    private void startVisitNow(WorkCustomerEntity entity) {
        String oldCustomerId = mLastVisitState.getLastVisitCustomerID();
        if (!TextUtils.isEmpty(oldCustomerId)) {
            //存在未完成的工作
            if (!entity.getCustomerID().equals(oldCustomerId)) {//如果跳转到其他客户，暂不支持，弹出提示
                AlertDialogActivity.showOkMessageBox(this,
                        R.string.info_ExistUnFinishedVisitTitle,
                        getString(R.string.info_ExistUnFinishedWorkMsg, mLastVisitState.getLastVisitCustomerName()));
                return;
            }
        } else {
            if (mHadVisitedCustomerList.contains(entity.getCustomerID())) {
                Toast.makeText(this, "客户已拜访", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reuses this screen's own launch intent so the template arguments carry over, and only
        // retargets it to the step manager.
        Intent intent = getIntent();
        //直接跳转工作步骤管理页面
        intent.setClass(this, WorkStepManagerActivity.class);
        intent.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(entity));
        intent.putExtra("是否是计划外的拜访", entity.isOutLine());
        CustomerEntity customerEntity = JsonUtils.fromJson(visitingCustomer_online, CustomerEntity.class);
        // The group-id extra is removed first so a value left from an earlier launch is not
        // carried along. It is added back only when the cached visiting customer is the one being
        // opened.
        intent.removeExtra("通过搜索下载客户的中的工作客户组id");
        if (customerEntity != null && customerEntity.getTID().equals(entity.getCustomerID())) {
            intent.putExtra("通过搜索下载客户的中的工作客户组id", customerEntity.getWorkCustomerGroupID());
        }
        startActivity(intent);
    }

    /**
     * Row adapter for WorkCustomerEntity items. It also handles taps on each row's address area to
     * show that customer on a map.
     */
    public static class InnerAdapter extends BaseAdapterEx3<WorkCustomerEntity> implements View.OnClickListener {
        public InnerAdapter(Context context, List<WorkCustomerEntity> items) {
            super(context, R.layout.work_by_customer_list_item, items);
        }

        public InnerAdapter(Context context, int customItemLayoutId, List<WorkCustomerEntity> items) {
            super(context, customItemLayoutId, items);
        }

        @Override
        public void convertView(ViewHolder viewHolder, WorkCustomerEntity model) {
            // Three image cases: an empty value or the literal "null" shows the no-photo icon; an
            // existing file under the image folder is loaded; a missing file shows the default
            // icon and starts a download, whose broadcast later refreshes the rows.
            if ("null".equals(model.getCustormerImage()) || TextUtils.isEmpty(model.getCustormerImage())) {
                viewHolder.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_no_photo_customer_selector);
            } else {
                File mImage = new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + model.getCustormerImage());
                if (mImage.exists()) {
                    ImageUtils.setImageViewBitmap(viewHolder.getImageView(R.id.imgCustomerPhone), VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + model.getCustormerImage());
                } else {
                    viewHolder.getImageView(R.id.imgCustomerPhone).setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, model.getCustormerImage());
                }
            }

            TextView txvCustomerName = (TextView) viewHolder.getView(R.id.txvCustomerName);
            TextView txvNumber = (TextView) viewHolder.getView(R.id.txvNumber);
            TextView txvShopOwner = (TextView) viewHolder.getView(R.id.txvShopOwner);
            TextView txvOwner = (TextView) viewHolder.getView(R.id.txvOwner);
            TextView txvPhone = (TextView) viewHolder.getView(R.id.txvPhone);
            RelativeLayout layoutGPS = (RelativeLayout) viewHolder.getView(R.id.layout_gps);
            TextView tvGPSname = (TextView) viewHolder.getView(R.id.tv_GPSName);
            CustomerItemInfoBarHelper.initView(mContext, viewHolder.convertView, model.changeWorkCustomer2CustomerEntity());
            TextView tv_visitIsCost = (TextView) viewHolder.getView(R.id.tv_visitIsCost);
            if (model.isFee()){
                tv_visitIsCost.setVisibility(View.VISIBLE);
            }else{
                tv_visitIsCost.setVisibility(View.GONE);
            }
            TextView tv_visitIsAsset = (TextView) viewHolder.getView(R.id.tv_visitIsAsset);
            if (model.isAsset()){
                tv_visitIsAsset.setVisibility(View.VISIBLE);
            }else{
                tv_visitIsAsset.setVisibility(View.GONE);
            }
            {
                // -1 shows the unknown label, values above 1000 m show kilometres to 2 places, and
                // the rest show whole metres. Example: 2345.6 m truncates to 2345, which is above
                // 1000, so it shows as 2.35 公里. Exactly 1000 m shows as 1000 米.
                int totalMetre = (int) model.getDistance();
                if (model.getDistance() == -1) viewHolder.getTextView(R.id.tv_distance).setText(R.string.label_todayvisit_unknown_distance);
                else if (totalMetre > 1000)
                    viewHolder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %s 公里",
                            model.getDirection(), MathUtils.round(model.getDistance() / 1000, 2)));
                else
                    viewHolder.getTextView(R.id.tv_distance).setText(String.format(Locale.getDefault(), "%s %d 米",
                            model.getDirection(), totalMetre));
            }

            TextView tv_status = (TextView) viewHolder.getView(R.id.tv_status);
            // Code 3 shows the visited label with background level 1, code 1 shows the unfinished
            // label with level 4, and code 2 hides the label. Other codes leave the view as it is.
            switch (model.getVisitStatusCode()) {
                case 3:
                    tv_status.setText(R.string.label_had_visited);
                    tv_status.getBackground().setLevel(1);
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.label_had_visited));
                    tv_status.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_status.setText(R.string.label_unfinish_visited);
                    tv_status.getBackground().setLevel(4);
                    tv_status.setTextColor(mContext.getResources().getColor(R.color.label_unfinish_visited));
                    tv_status.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tv_status.setVisibility(View.INVISIBLE);
            }
            txvCustomerName.setText(model.getCustomerName());
            txvNumber.setText(String.format("编号：%s", model.getCustomerNumber()));

            txvShopOwner.setText(String.format("店主：%s", model.getContactor()));

            // The owner text is the logged-in person's name on every row, not a value from the
            // customer.
            txvOwner.setText(String.format("归属：%s", VSfaConfig.getLastLoginEntity().getPersonName()));
            txvPhone.setText(model.getContactorPhone());
            tvGPSname.setText(model.getAddress());
            // The tag carries the row's model so the shared onClick knows which customer was
            // tapped.
            layoutGPS.setOnClickListener(this);
            layoutGPS.setTag(model);
        }

        @Override
        public void onClick(View v) {
            WorkCustomerEntity model = (WorkCustomerEntity) v.getTag();
            switch (v.getId()) {
                case R.id.layout_gps:
                    // Coordinates that are missing, cannot be parsed (the default is 0) or are not
                    // positive produce a toast instead of a map.
                    if (Utils.obj2double(model.getLNG(), 0) <= 0 || Utils.obj2double(model.getLAT(), 0) <= 0) {
                        Toast.makeText(mContext, R.string.info_LongitudeOrLatitudeInvalid, Toast.LENGTH_LONG).show();
                    } else {
                        MapUtils.showOnePointOnMap(mContext, TextUtils.valueOfNoNull(model.getCustomerName()), TextUtils.valueOfNoNull(model.getLNG()), TextUtils.valueOfNoNull(model.getLAT()));
                    }
                    break;
            }
        }


        @Override
        protected List<WorkCustomerEntity> performFiltering(List<WorkCustomerEntity> original, CharSequence filterText, Object... otherParams) {
            StringBuilder sb = new StringBuilder();
            List<WorkCustomerEntity> newList = new ArrayList<>();
            for (WorkCustomerEntity customer : original) {
                sb.delete(0, sb.length());
                sb.append(customer.getCustomerName());
                sb.append(customer.getCustomerNumber());
                sb.append(customer.getContactor());
                sb.append(customer.getAddress());
                if (sb.toString().contains(filterText))
                    newList.add(customer);
            }
            return newList;
        }
    }



}
