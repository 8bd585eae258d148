/*
 * Shows the upload task list. Rows are loaded with a SQL resource query and copied column by
 * column into SyncTaskInfo objects. The activity's broadcast receiver writes per-task overrides
 * into this fragment: a status, image progress, an image total and a click-enable flag. getView
 * prefers the override status over the stored one when choosing the status text, the update time
 * and the execute button state. These overrides live in memory only and survive refresh(), which
 * reloads just the rows.
 */
package net.fentalio.vsfa.v020v.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class SyncTaskUploadFragment extends AbsSyncTaskFragment
{
	TaskAdapter adapter;
	List<SyncTaskInfo> listUploadData;
	Context mContext;
	private Map<String, String> modelName;
	/**
	 * Override status per task id, set from broadcasts; an empty or missing entry means the
	 * database status is shown.
	 */
	private final Map<String,String> mapTaskIDStatu = new HashMap<>();
	private final Map<String, Integer> mapProcess = new HashMap<>();		//单个任务查询图片的进度
	private final Map<String, Integer> mapTotalProcessSize = new HashMap<>(); //总的进度


	public void setImageTaskProcess(String strTaskId, int nProcess)
	{
		mapProcess.put(strTaskId, nProcess);
	}

	public void setImageTaskTotalProcess(String strTaskId, int nProcess)
	{
		mapTotalProcessSize.put(strTaskId, nProcess);
	}

	public void setTaskStatu(String strTaskId, String strTaskState)
	{
		mapTaskIDStatu.put(strTaskId, strTaskState);
	}

	/**
	 * Click gate per task id; getListTask resets it to true for every loaded task, so a refresh
	 * re-enables every row.
	 */
	protected Map<String, Boolean> taskClickEnable = new HashMap<>();


	@Override
	public List<SyncTaskInfo> getListTask()
	{
		List<SyncTaskInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try
		{
			cursor = DBHelper.getCursor(R.string.sql_get_upload_data);
			String[] colNames = DBHelper.getCorrectedShortColumnNames(cursor);
			SyncTaskInfo syncTaskInfo;
			while (cursor.moveToNext())
			{
				syncTaskInfo = new SyncTaskInfo();
				for (int i = 0; i < colNames.length; i++)
				{
					// Values are set by corrected column name, so the query's column aliases must
					// match the names SyncTaskInfo.setValue accepts.
					syncTaskInfo.setValue(colNames[i], cursor.getString(i));
				}
				list.add(syncTaskInfo);
				taskClickEnable.put(syncTaskInfo.getTaskId(),true);
			}
		} finally
		{
			DBHelper.closeSilently(cursor);
		}
		return list;
	}

	@Override
	public void initData()
	{
		// Each array entry has the form "name#code" and must contain '#'. The part after '#'
		// becomes the key and the part before it the display name, so "A#x" maps x to A.
		modelName = new HashMap<>();
		String[] sNames =  TextUtils.getStringArray(R.array.sync_model_name);
		for(String str : sNames)
		{
			String[] strs = str.split("#");
			modelName.put(strs[1],strs[0]);
		}
	}

	@Override
	public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.sync_task_list_fragment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.task_list);
		mContext = getActivity();
		// Order matters: modelName must be filled before the adapter draws rows, because getView
		// looks names up in it.
		initData();
		listUploadData = getListTask();
		adapter = new TaskAdapter(getActivity(), R.layout.sync_task_list_item_2, listUploadData);
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void refresh()
	{
		// Reloads rows from the database; the override maps are kept, so statuses received earlier
		// still win over the reloaded data.
		adapter.setOriginalItems(getListTask());
		adapter.refresh();
	}

	class TaskAdapter extends BaseAdapterEx2<SyncTaskInfo>
	{
		public TaskAdapter(Context context, int resource, List<SyncTaskInfo> objects)
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, final SyncTaskInfo item)
		{
			TextView txvSequence = (TextView) convertView.findViewById(R.id.txvSequence);
			txvSequence.setText(String.valueOf(position + 1));
			TextView txvModeCoe = (TextView) convertView.findViewById(R.id.txvModelName);
			txvModeCoe.setText(modelName.get(item.getModeCoe()));
			TextView createTime = (TextView) convertView.findViewById(R.id.txvCreateTime);
			createTime.setText(item.getCreateTime("MM-dd HH:mm:ss"));
			TextView txvLastUpdateTime = (TextView) convertView.findViewById(R.id.txvLastUpdateTime);
			// With an override present, the row shows the current clock time instead of the stored
			// last-update time, since the override is newer than the database.
			if (TextUtils.isEmpty(mapTaskIDStatu.get(item.getTaskId()))) {
				txvLastUpdateTime.setText(String.format("最后更新: %s", item.getf_last_update_show_time("MM-dd HH:mm:ss")));
			}
			else {
				txvLastUpdateTime.setText(String.format("最后更新: %s", VSfaInnerClock.getCurrentDateTime("MM-dd HH:mm:ss")));
			}
			TextView txvStatus = (TextView) convertView.findViewById(R.id.txvStatus);
			if(TextUtils.isEmpty(mapTaskIDStatu.get(item.getTaskId())))
			{
				txvStatus.setText(SyncTaskInfo.getStatusInfo(item.getStatus()));
			}
			else
			{
				txvStatus.setText(SyncTaskInfo.getStatusInfo(mapTaskIDStatu.get(item.getTaskId())));
			}

			//执行过程
			TextView txvProcess = (TextView) convertView.findViewById(R.id.txvProcess);

			Integer process = mapProcess.get(item.getTaskId());
			Integer totalProcess = mapTotalProcessSize.get(item.getTaskId());
			// Progress is shown only for sync type "3" with a non-zero total; for example,
			// progress 3 of total 10 displays "3/10".
			if( "3".equals(item.getSyncType())  && totalProcess != null && totalProcess != 0)
			{
				txvProcess.setVisibility(View.VISIBLE);
				txvProcess.setText(process + "/" + totalProcess);
			}
			else
			{
				txvProcess.setVisibility(View.GONE);
			}

			View btnExecute = convertView.findViewById(R.id.btnExecute);
			btnExecute.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The click starts the task only while its gate is true; the receiver sets it
					// false for status "1".
					if (taskClickEnable.get(item.getTaskId())) {
						SyncService.startSyncTask(TaskAdapter.this.mContext, item, true);
					}
				}
			});

			//让结束，未开始的能执行上传下载
			if ((!TextUtils.isEmpty(mapTaskIDStatu.get(item.getTaskId()))) && "3".equals(mapTaskIDStatu.get(item.getTaskId())))
			{
				btnExecute.setEnabled(true);
				btnExecute.setVisibility(View.VISIBLE);
				txvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
			}
			else if (("2".equals(item.getStatus()) ||
					"1".equals(item.getStatus())) || "1".equals(mapTaskIDStatu.get(item.getTaskId())) ||
					"2".equals(mapTaskIDStatu.get(item.getTaskId()))) {
				btnExecute.setEnabled(false);
				btnExecute.setVisibility(View.GONE);
				txvStatus.setTextColor(mContext.getResources().getColor(R.color.other_button_text_color_secondary));
			}
			else {
				btnExecute.setEnabled(true);
				btnExecute.setVisibility(View.VISIBLE);
				txvStatus.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
			}
			return convertView;
		}
	}
}
