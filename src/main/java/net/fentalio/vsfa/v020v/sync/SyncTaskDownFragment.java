/*
 * Lists one download row per module code that has a sync SQL template, and lets the user start
 * that module's download. Stored download tasks fill the rows for their module codes; other codes
 * get a placeholder with no task id. Clicking execute on a placeholder creates a new download
 * task; a row with an existing task id is restarted. setTaskStatu overrides the status shown for a
 * module code and makes that row show the current clock time as its last update.
 */
package net.fentalio.vsfa.v020v.sync;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class SyncTaskDownFragment extends AbsSyncTaskFragment {
    private final SyncTaskInfoDAO tempTaskDao = new SyncTaskInfoDAO();
    private Map<String, String> modelName;
    /**
     * Per-module-code status overrides. A non-empty value replaces the stored status in the row
     * and switches its last-update text to the current time.
     */
    private final Map<String, String> mapTaskModelStatu = new HashMap<>();
    /**
     * Each module code that has a template appears once, in sorted order.
     */
    public static List<String> getCouldDownloadModelList(){
        String getCouldDownloadModelSql = "" +
                "select distinct f_module_code\n" +
                "from t_sync_object_sql_template\n" +
                "order by f_module_code";
        return DBHelper.getStringList(DBHelper.getCursorByArgs(getCouldDownloadModelSql, new String[0]));
    }

    @Override
    public List<SyncTaskInfo> getListTask() {

        List<SyncTaskInfo> list = new ArrayList<>();
        Map<String, SyncTaskInfo> tops = new HashMap<>();
        // Keyed by module code; if two tasks share a code, the later one replaces the earlier one.
        for (SyncTaskInfo info : tempTaskDao.getTaskList(R.string.sql_get_down_type_task_info)) {//获取可执行的下载任务
            tops.put(info.getModeCoe(), info);
        }
        {//所有可下载的模块事务列表
            // The template list decides which rows appear and in what order; a stored task whose
            // code has no template is not shown.
            for (String modelCode : getCouldDownloadModelList()) {
                SyncTaskInfo task = tops.get(modelCode);
                if (task != null) {
                    list.add(task);
                } else {
                    // A placeholder with no task id; the click handler treats a missing id as a
                    // request to create a new task.
                    task = new SyncTaskInfo();
                    task.setf_is_delete("0");
                    task.setStatus("0");
                    task.setSyncType("2");
                    task.setModeCoe(modelCode);
                    list.add(task);
                }
            }
        }
        return list;
    }

    @Override
    public void initData() {
        modelName = new HashMap<>();
        String[] strings = TextUtils.getStringArray(R.array.sync_model_name);
        for (String string : strings) {
            // Each entry has the form "name#code", e.g. "Orders#OR" maps "OR" to "Orders"; every
            // entry must contain a '#'.
            String[] split = string.split("#");
            modelName.put(split[1], split[0]);
        }
    }

    public TaskAdapter adapter;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter is built, because getView looks up row names in modelName.
        initData();
        adapter = new TaskAdapter(getActivity(), R.layout.sync_task_list_item_2, getListTask());
        View view = inflater.inflate(R.layout.sync_task_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.task_list);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void refresh() {
        // Uses the adapter built in onCreateViewEx, so it can only run after the view has been
        // created.
        adapter.setOriginalItems(getListTask());
        adapter.refresh();
    }

    class TaskAdapter extends BaseAdapterEx2<SyncTaskInfo> {
        public TaskAdapter(Context context, int resource, List<SyncTaskInfo> dataList) {
            super(context, resource, dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final SyncTaskInfo item) {
            TextView sequence_tv = (TextView) convertView.findViewById(R.id.txvSequence);
            // Sequence numbers are 1-based.
            sequence_tv.setText(String.valueOf(position + 1));

            TextView modelName_tv = (TextView) convertView.findViewById(R.id.txvModelName);
            // A module code missing from the name array shows no name.
            modelName_tv.setText(modelName.get(item.getModeCoe()));

            TextView creatime_tv = (TextView) convertView.findViewById(R.id.txvCreateTime);
            creatime_tv.setVisibility(View.GONE);

            TextView lastUpdate_tv = (TextView) convertView.findViewById(R.id.txvLastUpdateTime);
            // An override for this module code shows the current clock time instead of the task's
            // own update time.
            if (TextUtils.isEmpty(mapTaskModelStatu.get(item.getModeCoe()))) {
                lastUpdate_tv.setText(String.format("最后更新: %s", item.getf_last_update_show_time("MM-dd HH:mm:ss")));

            } else {
                lastUpdate_tv.setText(String.format("最后更新: %s", VSfaInnerClock.getCurrentDateTime("MM-dd HH:mm:ss")));
            }


            TextView status_tv = (TextView) convertView.findViewById(R.id.txvStatus);
            if (TextUtils.isEmpty(mapTaskModelStatu.get(item.getModeCoe()))) {
                status_tv.setText(SyncTaskInfo.getStatusInfo(item.getStatus()));
            } else {
                status_tv.setText(SyncTaskInfo.getStatusInfo(mapTaskModelStatu.get(item.getModeCoe())));
            }
            convertView.findViewById(R.id.btnExecute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network, a toast is shown and nothing is started.
                    if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                        ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
                        return;
                    }
                    if (TextUtils.isEmpty(item.getTaskId())) {//这时需要新建一个下载事物
                        try {
                            // The new task gets a fresh random id and the row's module code, and
                            // is started right away.
                            SyncTaskInfo taskInfo = SyncTaskManager.createDownloadDataTask(
                                    mContext,
                                    RandomUtils.getRrandomUUID(),
                                    item.getModeCoe(),
                                    SyncTaskProcessModes.None, null
                            );
                            //业务员下载可下载的数据
                            SyncService.startSyncTask(mContext, taskInfo, false);
                        } catch (Exception ex) {
                            // A failure to create or start the task is only logged.
                            LogEx.e("", ex);
                        }
                    } else {
                        SyncService.startSyncTask(mContext, item, false);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * The override applies the next time the row is drawn.
     */
    public void setTaskStatu(String modelCode, String statu) {
        mapTaskModelStatu.put(modelCode, statu);
    }
}
