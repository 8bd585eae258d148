/*
 * Lists the routes a user can pick for today's visits under a work template and hands the chosen
 * one to WorkBySelectRouteDetailActivity. onCreate reads the template from the intent and builds
 * the list in the callback of the Route module download: a route already chosen today goes
 * straight to CustomerListPlanRouteActivity, otherwise a consistency check may force a full sync
 * before showRouteList fills the list. Routes are sorted by days since last visit, and each row
 * shows that gap or how long ago the route was added. isRouteInfoLastSyncTimeout is shared with
 * the detail screen and closes the calling screen when route data is stale.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v040v.review.RouteEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 选择路线列表的模块功能界面
 */
public class WorkBySelectRouteListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String EXTRA_KEY_STR_WORKTEMPLATE_ID = "当前工作模板TID";
    public static final String EXTRA_KEY_STR_SELECTED_ROUTE_TYPE = "选择的当日需要拜访的路线种类";
    /**
     * Template TID parsed in onCreate; the download callback and item clicks rely on it being set.
     */
    private String workTemplateID = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this list, whether the detail screen finished after saving or after
        // its own stale-data check.
        if (resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }

    }

    /**
     * Day threshold kept as a string; it marks routes as overdue and stands in for routes with no
     * visit gap when sorting.
     */
    private String maxDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_list);
        ((TextView) this.findViewById(R.id.txvTitle)).setText("线路选择");
        this.findViewById(R.id.btnLeft).setOnClickListener(this);

        // Without a parsable template nothing below can work, so the screen shows a toast, logs
        // and closes.
        MS137_WorkTemplateEntity fromJson = JsonUtils.fromJson(this.getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (fromJson == null) {// 理论上不会出现
            ToastEx.showLong("出现未知异常,请重新打开当前页面.");
            LogEx.e(WorkBySelectRouteListActivity.class.getSimpleName(), "理论上应该不会出现MS137_WorkTemplateEntity == null");
            this.finish();
            return;
        }
        workTemplateID = fromJson.getTID();
        maxDate = CM01_LesseeCM.getMaxLimitedDate();
        getListView(R.id.listview).setOnItemClickListener(this);
        getListView(R.id.listview).setEmptyView(this.findViewById(android.R.id.empty));

        SyncTaskManager.startDownloadModuleData(mContext, "Route", new Runnable() {
            @Override
            public void run() {
                // A route already picked today for this template skips selection entirely.
                if(RouteSelectedManager.isHadSelectedRouteToday(workTemplateID))
                {
                    Intent intent = new Intent(mActivity, CustomerListPlanRouteActivity.class);
                    intent.putExtras(BundleHelper.getArgs(mActivity));
                    startActivity(intent);
                    WorkBySelectRouteListActivity.this.finish();
                }
                else
                {
                    // Counts non-deleted route customer rows whose customer has no enabled,
                    // non-deleted MS07 row or no non-deleted customer-user link; because those
                    // conditions sit in the LEFT JOIN ON clauses, such a row leaves C.TID or
                    // CU.TID null. One route row pointing at a disabled customer gives 1, which
                    // forces a full sync, and the list appears only if it succeeds, otherwise the
                    // screen closes.
                    int validCustomerCount = Utils.obj2int(DBHelper.getStringByArgs(
                            "SELECT COUNT(DISTINCT R.TID) FROM RS14_Route_Customer AS R \n" +
                                    "LEFT JOIN MS07_Customer AS C ON C.IsDelete=0 \n" +
                                    "AND C.IsEnabled=1 \n" +
                                    "AND C.TID = R.CustomerID \n" +
                                    "LEFT JOIN RS07_Customer_User AS CU ON CU.IsDelete = 0 \n" +
                                    "AND CU.CustomerID = R.CustomerID\n" +
                                    "WHERE R.IsDelete = 0 \n" +
                                    "AND (C.TID IS NULL OR CU.TID IS NULL)", new String[0]),0);
                    if (validCustomerCount>0)
                    {
                        LogEx.w(mActivity.getClass().getSimpleName(), "检测到 RS14_Route_Customer OR RS07_Customer_User 表的数据量和 MS07_Customer 数量不一致时,自动触发全部数据同步.");
                        SyncFullService.startFullSyncWithDialog(mActivity, new SyncFullService.OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(boolean success) {
                                if (success){showRouteList();}
                                else
                                {
                                    ToastEx.makeTextAndShowShort("额外数据同步失败,请稍后再试");
                                    mActivity.finish();
                                }
                            }
                        });
                    }
                    else
                    {
                        // 今天未选择过线路且数据一致,直接展示线路列表
                        showRouteList();
                    }
                }
            }
            // Fills each route's customer count from the route customer query and its day gap from
            // the visit date query, using an empty gap when that query returns nothing.
            private void showRouteList()
            {
                List<RouteEntity> mList = new RouteEntity.RouteDao(mContext).getRouteList();
                for (RouteEntity routeEntity : mList) {
                    routeEntity
                            .setCustomerCount(new WorkCustomerEntity.DAO(mContext).getCustomerListDetailByRouteId(routeEntity.getTID()).size() + "");
                    RouteEntity routeEntity2 = new RouteEntity.RouteDao(mContext)
                            .get_route_visit_date_list(workTemplateID,routeEntity.getTID());
                    if (routeEntity2 == null)
                        routeEntity.setDayDiff("");
                    else
                        routeEntity.setDayDiff(routeEntity2.getDayDiff());
                }

                // Ascending by day gap as an integer, with an empty gap replaced by maxDate; with
                // maxDate 30 and gaps "5", "" and "40", the order is 5, then the empty one as 30,
                // then 40.
                Collections.sort(mList, new Comparator<RouteEntity>() {
                    @Override
                    public int compare(RouteEntity o1, RouteEntity o2) {
                        String o1_diff = o1.getDayDiff();
                        String o2_diff = o2.getDayDiff();
                        if (TextUtils.isEmpty(o1.getDayDiff())) {
                            o1_diff = maxDate;
                        }
                        if (TextUtils.isEmpty(o2.getDayDiff())) {
                            o2_diff = maxDate;
                        }
                        return Integer.compare(Utils.obj2int(o1_diff, 0), Utils.obj2int(o2_diff,0));
                    }
                });
                getListView(R.id.listview).setAdapter(new InnerAdapter(mContext, mList));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SyncFullService.startFullSyncWithDialogWhenOnDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // When stale, the check has already toasted, set RESULT_OK and finished this screen, so no
        // detail screen opens.
        if (isRouteInfoLastSyncTimeout(mActivity)){
            return;
        }

        Intent intent = new Intent(WorkBySelectRouteListActivity.this, WorkBySelectRouteDetailActivity.class);
        // Forwards this screen's own extras, such as the template JSON, before adding the chosen
        // route and template ID.
        if (this.getIntent().getExtras()!=null){
            intent.putExtras(this.getIntent().getExtras());
        }

        RouteEntity route = (RouteEntity) parent.getAdapter().getItem(position);
        intent.putExtra(WorkBySelectRouteDetailActivity.EXTRA_KEY_STR_SELECTED_ROUTE_ID, route.getTID());
        intent.putExtra(WorkBySelectRouteDetailActivity.EXTRA_KEY_STR_SELECTED_ROUTE_NAME, route.getRouteName());
        intent.putExtra(EXTRA_KEY_STR_SELECTED_ROUTE_TYPE, route.getRouteType());
        intent.putExtra(EXTRA_KEY_STR_WORKTEMPLATE_ID, workTemplateID);
        // Started for a result so a RESULT_OK from the detail screen closes this list.
        startActivityForResult(intent,1);
    }

    class InnerAdapter extends BaseAdapterEx3<RouteEntity> {

        public InnerAdapter(Context context, List<RouteEntity> originalList) {
            super(context, R.layout.work_by_select_route_list_item, originalList);
        }

        @Override
        public void convertView(ViewHolder vh, RouteEntity itemData) {
            vh.getTextView(R.id.txvRounteName).setText(itemData.getRouteName());
            vh.getTextView(R.id.txvCustomerCount).setText(String.format("(%s)", itemData.getCustomerCount()));
            // -1 is the fallback given to obj2int and sends rows without a visit gap to the
            // added-date branch; with maxDate 30, a gap of 45 shows the red over-30-days text and
            // a gap of 7 shows 7 days not visited.
            int diff = Utils.obj2int(itemData.getDayDiff(), -1);
            if (diff > -1) {
                if (diff >= Utils.obj2int(maxDate, 0)) {
                    vh.getTextView(R.id.txvVisitDate).setText(Html.fromHtml(String.format("<font color=\"red\">超过%s天未拜访<font>", maxDate)));
                } else {
                    vh.getTextView(R.id.txvVisitDate).setText(String.format("%s天未拜访", diff));
                }
            } else {
                // 没有拜访记录的线路,按线路生效日期计算新增天数
                int currentDiff = Utils.obj2int(DBHelper.getStringByArgs(
                        "SELECT\n" +
                                "\t(\n" +
                                "\t\tjulianday( strftime( '%Y-%m-%d', datetime( date( substr( ?2, 1, 10 )), 'localtime' ) ) ) - julianday(\n" +
                                "\t\t\tdatetime(\n" +
                                "\t\t\t\tdate(\n" +
                                "\t\t\t\tsubstr( M.ValidDate, 1, 10 )))) \n" +
                                "\t) AS DayDiff \n" +
                                "FROM\n" +
                                "\tMS20_Route AS M\n" +
                                "\tWHERE M.TID = ?1", new String[]{itemData.getTID(),VSfaInnerClock.getCurrentDateTime4DB()}), -1);
                if (currentDiff == -1) {
                    vh.getTextView(R.id.txvVisitDate).setText("");
                } else if (currentDiff == 0) {
                    vh.getTextView(R.id.txvVisitDate).setText("今天新增未拜访");
                } else {
                    if (currentDiff >= Utils.obj2int(maxDate, 0)) {
                        vh.getTextView(R.id.txvVisitDate).setText(Html.fromHtml(String.format("<font color=\"red\">超过%s天未拜访<font>", maxDate)));
                    } else {
                        vh.getTextView(R.id.txvVisitDate).setText(String.format("%s天前新增未拜访",currentDiff ));
                    }
                }
            }
        }
    }

    /**
     * Takes the latest sync record with status 2 that is either a Route module sync of type 2 or
     * any sync of type 4, and compares its time with now minus the SelectRouteTimeoutInMinutes
     * setting, falling back to 2. With 2 minutes, now at 10:05:00 and a last sync at 10:02:30, the
     * cutoff is 10:03:00 and the sync is earlier, so the caller gets a toast, RESULT_OK and
     * finish, and true is returned. A time that fails to parse is only printed and counts as not
     * timed out.
     */
    public static boolean isRouteInfoLastSyncTimeout(final BaseActivity activity) {
        // 线路信息下载时间超过设定分钟数(默认2分钟)时,退出当前功能并提示重新操作

        try {
            Calendar routeInfoLastSyncTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss",
                    DBHelper.getStringByArgs("SELECT f_last_update_time FROM t_sync_task_record\n" +
                            "WHERE f_status = 2\n" +
                            "AND ((f_module_code = 'Route' AND f_sync_type=2) OR (f_sync_type=4))\n" +
                            "ORDER BY f_last_update_time DESC\n" +
                            "LIMIT 1",new String[0]));
            Calendar timeoutAt = VSfaInnerClock.getCurrentCalendar();
            timeoutAt.add(Calendar.MINUTE,Utils.obj2int(CM01_LesseeCM.getValue("SelectRouteTimeoutInMinutes"),2) * -1);
            if (routeInfoLastSyncTime.before(timeoutAt))
            {
                ToastEx.makeTextAndShowShort("等待操作的时间过长,请重新操作");
                activity.setResult(RESULT_OK);
                activity.finish();
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
