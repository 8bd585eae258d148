/*
 * Lists the sales routes a user can pick for the current work template, after first downloading
 * fresh route data. If a route was already chosen today, it forwards straight to the customer list
 * instead. If route-customer links point at customers that are missing or unlinked, it runs a full
 * sync before listing. Each route shows its customer count and how many days have passed without a
 * visit, and routes are sorted by that day count. Tapping a route rechecks how fresh the route
 * sync is, then opens the detail screen for a result. workTemplateID and maxDate are set in
 * onCreate and read later by the download callback, the comparator and the adapter.
 */
package net.fentalio.vsfa.v031v.worktemplate.type02;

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
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v020v.sync.SyncFullService;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type01.CustomerListPlanRouteActivity;
import net.fentalio.vsfa.v104v.work.RouteSelectedManager;

public class WorkBySelectRouteListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Extra keys under which the chosen template ID and the route type are passed to the detail
     * screen.
     */
    public final static String EXTRA_KEY_STR_WORKTEMPLATE_ID = "当前工作模板TID";
    public final static String EXTRA_KEY_STR_SELECTED_ROUTE_TYPE = "选择的当日需要拜访的路线种类";
    // 当前工作模板ID
    private String workTemplateID = null;
    /**
     * Day limit read once in onCreate and parsed with obj2int (default 0). It is the threshold for
     * the red "over N days" label and the sort key for routes with no day count.
     */
    private String maxDate;

    /**
     * Takes the newest successful (status 2) sync record that is either a Route module sync of
     * type 2 or any type 4 sync. It moves the clock back by SelectRouteTimeoutInMinutes (default
     * 2) and returns true if the record is older than that. For example, with the last sync at
     * 10:00, the time now 10:05 and a limit of 2, the cutoff is 10:03; 10:00 is before it, so the
     * call returns true.
     */
    public static boolean isRouteInfoLastSyncTimeout(BaseActivity activity) {
        Calendar dbLastSyncTime = null;
        try {
            dbLastSyncTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss",
                    DBHelper.getStringByArgs("SELECT f_last_update_time FROM t_sync_task_record\n" +
                            "WHERE f_status = 2\n" +
                            "AND ((f_module_code = 'Route' AND f_sync_type=2) OR (f_sync_type=4))\n" +
                            "ORDER BY f_last_update_time DESC\n" +
                            "LIMIT 1", new String[0]));
            Calendar nowTime = VSfaInnerClock.getCurrentCalendar();
            nowTime.add(Calendar.MINUTE, Utils.obj2int(CM01_LesseeCM.getValueOnlyFromMainServer("SelectRouteTimeoutInMinutes"),2) * -1);
            if(dbLastSyncTime.before(nowTime)){
                LogEx.w("WorkBySelectRouteListActivity", "等待操作的时间过长,请重新操作", dbLastSyncTime, nowTime);
                ToastEx.makeTextAndShowShort("等待操作的时间过长,请重新操作");
                // On timeout it sets RESULT_OK before finishing, so a caller that closes on
                // RESULT_OK, as onActivityResult here does, closes as well.
                activity.setResult(RESULT_OK);
                activity.finish();
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so any child that returns RESULT_OK, including one that
        // timed out, also closes this list.
        if(resultCode == RESULT_OK){
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.btnLeft) {
            onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_by_select_route_list);
        // When this check returns true, setup stops here: no title, listeners or route download
        // are set up.
        if (MenuPermissionConfig.isCheXiaoNotChuCheOrDataNotDownloaded(this)) return;
        ((TextView) this.findViewById(R.id.txvTitle)).setText("线路选择");
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        // The template comes as JSON in an intent extra. Without it, workTemplateID cannot be set,
        // so the screen closes.
        MS137_WorkTemplateEntity workTemplateEntity = JsonUtils.fromJson(this.getIntent().getStringExtra("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (workTemplateEntity == null) {
            ToastEx.showLong("出现未知异常,请重新打开当前页面.");
            LogEx.e("WorkBySelectRouteListActivity", "理论上应该不会出现MS137_WorkTemplateEntity == null");
            finish();
            return;
        } else {
            workTemplateID = workTemplateEntity.getTID();
        }
        maxDate = CM01_LesseeCM.getMaxLimitedDate();
        this.getListView(R.id.listView).setOnItemClickListener(this);
        this.getListView(R.id.listView).setEmptyView(this.findViewById(android.R.id.empty));
        // Everything that follows runs only in the callback, once the Route module download has
        // finished.
        SyncTaskManager.startDownloadModuleData(this.mContext, "Route", new Runnable() {
                    @Override
                    public void run() {
                        // Passes this screen's extras on unchanged and finishes, so going back
                        // does not return to route selection.
                        if(RouteSelectedManager.isHadSelectedRouteToday(workTemplateID)){
                            Intent intent = new Intent(mActivity, CustomerListPlanRouteActivity.class);
                            intent.putExtras(BundleHelper.getArgs(mActivity));
                            startActivity(intent);
                            finish();
                            return;
                        }
                        // Counts live route-customer rows whose customer is missing, deleted or
                        // disabled, or that have no customer-user link. Any count above zero
                        // starts a full sync, and the list is shown only if that sync succeeds.
                        if (Utils.obj2int(DBHelper.getStringByArgs("SELECT COUNT(DISTINCT R.TID) FROM RS14_Route_Customer AS R \n" +
                                "LEFT JOIN MS07_Customer AS C ON C.IsDelete=0 \n" +
                                "AND C.IsEnabled=1 \n" +
                                "AND C.TID = R.CustomerID \n" +
                                "LEFT JOIN RS07_Customer_User AS CU ON CU.IsDelete = 0 \n" +
                                "AND CU.CustomerID = R.CustomerID\n" +
                                "WHERE R.IsDelete = 0 \n" +
                                "AND (C.TID IS NULL OR CU.TID IS NULL)", new String[0]), 0) > 0) {
                            // 检测到 RS14_Route_Customer OR RS07_Customer_User 表的数据量和 MS07_Customer 数量不一致时, 自动触发全部数据同步
                            LogEx.w(mActivity.getClass().getSimpleName(), "检测到 RS14_Route_Customer OR RS07_Customer_User 表的数据量和 MS07_Customer 数量不一致时,自动触发全部数据同步.");
                            SyncFullService.startFullSyncWithDialog(mActivity, new SyncFullService.OnTaskFinishedListener() {
                                @Override
                                public void onTaskFinished(boolean success) {
                                    if(success) {
                                        showRouteList();
                                    }else {
                                        ToastEx.makeTextAndShowShort("额外数据同步失败,请稍后再试");
                                        mActivity.finish();
                                    }
                                }
                            });
                        }else{
                            showRouteList();
                        }
                    }

                    // Each route costs two more DAO queries: one for its customer list, which
                    // gives the count, and one for its last-visit day difference for this
                    // template. An empty string is stored when there is no visit data.
                    private void showRouteList() {
                        List<MS20_Route_Entity> routeEntityList = new MS20_Route_Entity.Dao(mContext).getRouteList();
                        for (MS20_Route_Entity mR : routeEntityList) {
                            List<WorkCustomerEntity> entityList = new WorkCustomerEntity.DAO(mContext).getCustomerListDetailByRouteId(mR.getTID());
                            mR.setCustomerCount(entityList.size() + "");
                            MS20_Route_Entity visitDateEntity = new MS20_Route_Entity.Dao(mContext).getRouteVisitDateList(workTemplateID, mR.getTID());
                            mR.setDayDiff(visitDateEntity == null ? "" : visitDateEntity.getDayDiff());
                        }
                        // Sorts by day count, smallest first. A route with no day count is ranked
                        // as maxDate days. For example, with maxDate "30", day counts "3", "" and
                        // "10" end up in the order 3, 10, then the empty one.
                        Collections.sort(routeEntityList, new Comparator<MS20_Route_Entity>() {
                            @Override
                            public int compare(MS20_Route_Entity routeA, MS20_Route_Entity routeB) {
                                String routeA_dayDiff = routeA.getDayDiff();
                                String routeB_dayDiff = routeB.getDayDiff();
                                String dayDiffA = TextUtils.isEmpty(routeA.getDayDiff()) ? maxDate : routeA_dayDiff;
                                String dayDiffB = TextUtils.isEmpty(routeB.getDayDiff()) ? maxDate : routeB_dayDiff;
                                return Integer.compare(Utils.obj2int(dayDiffA, 0), Utils.obj2int(dayDiffB, 0));
                            }
                        });
                        getListView(R.id.listView).setAdapter(new InnerAdapter(mContext, routeEntityList));
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on every destroy, including the early finish paths above.
        SyncFullService.startFullSyncWithDialogWhenOnDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checked before each tap. A stale route sync closes this screen instead of opening the
        // detail.
        if(isRouteInfoLastSyncTimeout(mActivity)){
            return;
        }
        Intent intent = new Intent(this, WorkBySelectRouteDetailActivity.class);
        // Copies this screen's own extras, such as the template JSON, so the detail screen gets
        // the same context plus the route fields below.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            intent.putExtras(args);
        }
        MS20_Route_Entity selectEntity = (MS20_Route_Entity) parent.getAdapter().getItem(position);
        LogEx.i(mActivity.getClass().getSimpleName(), "用户点击查看的线路=", selectEntity.getTID(), selectEntity.getRouteName());
        intent.putExtra("route_id", selectEntity.getTID());
        intent.putExtra("route_name", selectEntity.getRouteName());
        intent.putExtra(EXTRA_KEY_STR_SELECTED_ROUTE_TYPE, selectEntity.getRouteType());
        intent.putExtra(EXTRA_KEY_STR_WORKTEMPLATE_ID, workTemplateID);
        // The result comes back to onActivityResult, where RESULT_OK closes this list too.
        this.startActivityForResult(intent, 1);
    }

    class InnerAdapter extends BaseAdapterEx3<MS20_Route_Entity> {

        public InnerAdapter(Context mContext, List<MS20_Route_Entity> routeEntityList) {
            super(mContext, R.layout.work_by_select_route_list_item, routeEntityList);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, MS20_Route_Entity model) {
            holder.getTextView(R.id.txvRounteName).setText(model.getRouteName());
            holder.getTextView(R.id.txvCustomerCount).setText(String.format("(%s)", model.getCustomerCount()));
            // -1 stands for "no visit day count", which covers an empty value and anything obj2int
            // cannot parse.
            int dayDiff = Utils.obj2int(model.getDayDiff(), -1);
            if (dayDiff > -1) {
                // At or above the limit, the label shows maxDate in red rather than the real
                // count. For example, with maxDate 30, 45 days shows "over 30 days" and 5 days
                // shows "5 days".
                if (dayDiff >= Utils.obj2int(maxDate, 0)) {
                    holder.getTextView(R.id.txvVisitDate).setText(Html.fromHtml(String.format("<font color=\"red\">超过%s天未拜访</font>", maxDate)));
                } else {
                    holder.getTextView(R.id.txvVisitDate).setText(String.format("%s天未拜访", dayDiff));
                }
            } else {
                // 无拜访记录时,按路线生效日期(ValidDate)计算新增至今的天数
                int dayPastFromAdd = Utils.obj2int(DBHelper.getStringByArgs("SELECT\n" +
                        "\t(\n" +
                        "\t\tjulianday( strftime( '%Y-%m-%d', datetime( date( substr( ?2, 1, 10 )), 'localtime' ) ) ) - julianday(\n" +
                        "\t\t\tdatetime(\n" +
                        "\t\t\t\tdate(\n" +
                        "\t\t\t\tsubstr( M.ValidDate, 1, 10 )))) \n" +
                        "\t) AS DayDiff \n" +
                        "FROM\n" +
                        "\tMS20_Route AS M\n" +
                        "\tWHERE M.TID = ?1", new String[]{model.getTID(), VSfaInnerClock.getCurrentDateTime4DB()}), -1);
                // -1 comes from obj2int's default when no row or no usable number is returned, and
                // the label is then left blank.
                if (dayPastFromAdd == -1) {
                    holder.getTextView(R.id.txvVisitDate).setText("");
                } else if (dayPastFromAdd == 0) {
                    holder.getTextView(R.id.txvVisitDate).setText(("今天新增未拜访"));
                } else {
                    // The same red cutoff as for visited routes, so a route added long ago is
                    // labelled the same way as a long-unvisited one.
                    if (dayPastFromAdd >= Utils.obj2int(maxDate, 0)) {
                        holder.getTextView(R.id.txvVisitDate).setText(Html.fromHtml(String.format("<font color=\"red\">超过%s天未拜访</font>", maxDate)));
                    } else {
                        holder.getTextView(R.id.txvVisitDate).setText(String.format("%s天前新增未拜访", dayPastFromAdd));
                    }
                }
            }
        }
    }
}
