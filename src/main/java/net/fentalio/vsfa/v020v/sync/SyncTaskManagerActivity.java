/*
 * Hosts the task-synchronisation screen: a two-page ViewPager (upload tasks at index 0, download
 * tasks at index 1) kept in step with a RadioGroup tab bar. While the screen is resumed, a local
 * broadcast receiver reads task updates, finds the two page fragments in the fragment manager,
 * writes the new status into the matching fragment and redraws its list. The right-hand button
 * asks for confirmation, then starts a full sync through SyncFullService. When that sync finishes,
 * a download task row is written for each downloadable module code and every page is refreshed.
 * Leaving the screen triggers another full sync from onDestroy.
 */
package net.fentalio.vsfa.v020v.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class SyncTaskManagerActivity extends VSfaBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener , RadioGroup.OnCheckedChangeListener
{

	/**
	 * Action name matched by the receiver's IntentFilter; senders must use this exact action for
	 * updates to reach the screen.
	 */
	public static final String IntentSyncFilter = "SyncUpload";
	/**
	 * Extra keys for per-task image progress and its total; both read as int and default to 0 when
	 * absent.
	 */
	public static final String IntentSyncImageProcess = "ImageProcess";
	public static final String IntentSyncTotalImageProcess = "TotalProcessSize";
	private ViewPager mViewPager;
	private RadioGroup mTabGroup;
	private ArrayList<Class<?>> mStepFragmentClasses;
	private SyncBroadCast mSyncBroadCast;

	/**
	 * Created lazily and reused; the list order fixes page indices, so upload must stay first to
	 * match btnPlanned and download second to match btnUnPlanned.
	 */
	private ArrayList<Class<?>> getStepFragmentClasses()
	{
		if (mStepFragmentClasses == null) {
			mStepFragmentClasses = new ArrayList<>(2);
			mStepFragmentClasses.add(SyncTaskUploadFragment.class);
			mStepFragmentClasses.add(SyncTaskDownFragment.class);
		}
		return mStepFragmentClasses;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
	{
		// btnPlanned selects page 0 and btnUnPlanned page 1; any other id leaves the pager where
		// it is.
		if(checkedId != R.id.btnPlanned)
		{
			if(checkedId == R.id.btnUnPlanned)
			{
				mViewPager.setCurrentItem(1, true);
			}
		}
		else
		{
			mViewPager.setCurrentItem(0, true);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnLeft:
				onBackPressed();
				break;
			case R.id.btnRight:
				// Only the "yes" answer starts the sync; "no" has no listener and just closes the
				// box.
				MessageUtils.showQuestionMessageBox(this, R.string.info_CanSpentime, R.string.answer_no, null,
						R.string.answer_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showProgrssDialog();
					}
				});
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_task_manager);
		getView(R.id.btnLeft).setOnClickListener(this);
		getTextView(R.id.txvTitle).setText(R.string.title_TaskSynchronization);
		getTextView(R.id.btnRight).setText(R.string.label_AllSynchronous);
		getTextView(R.id.btnRight).setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewPager1);
		mViewPager.setOnPageChangeListener(this);
		// A limit equal to the page count (2) keeps both fragments alive, so the receiver and the
		// post-sync refresh can find both in the fragment manager.
		mViewPager.setOffscreenPageLimit(getStepFragmentClasses().size());
		VisitPageAdapter pageAdapter = new VisitPageAdapter(this, getStepFragmentClasses());
		mViewPager.setAdapter(pageAdapter);

		mTabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mTabGroup.setOnCheckedChangeListener(this);

		// Only created here; registration happens in onResumeNow and is undone in onPause, so
		// broadcasts are handled only while the screen is in front.
		mSyncBroadCast = new SyncBroadCast();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		SyncFullService.startFullSyncWithDialogWhenOnDestroy();
	}
	
	@Override
	public void onPageScrolled(int i, float v, int i1)
	{
		
	}

	@Override
	public void onPageSelected(int position)
	{
		// The listener is detached before check() so the programmatic check does not call
		// onCheckedChanged, which would call setCurrentItem again and loop back into this method.
		mTabGroup.setOnCheckedChangeListener(null);

		switch (position)
		{
			case 0:
				mTabGroup.check(R.id.btnPlanned);
				break;
			case 1:
				mTabGroup.check(R.id.btnUnPlanned);
				break;
		}

		mTabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int i)
	{

	}



	@Override
	protected void onPause()
	{
		super.onPause();

		LocalBroadcastUtils.unregisterReceiver(mSyncBroadCast);
	}

	@Override
	protected void onResumeNow()
	{
		LocalBroadcastUtils.registerReceiver(mSyncBroadCast, new IntentFilter(IntentSyncFilter));
	}

	class VisitPageAdapter extends FragmentPagerAdapter
	{
		private final FragmentActivity mContext;
		private final List<Class<?>> mFragments;

		public VisitPageAdapter(FragmentActivity context, List<Class<?>> fragments)
		{
			// FragmentPagerAdapter calls getItem only when the manager has no fragment yet for a
			// position, so each page class is instantiated by name once per manager.
			super(context.getSupportFragmentManager());
			mContext = context;
			mFragments = fragments;
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return Fragment.instantiate(mContext, mFragments.get(position).getName());
		}
	}

	public class SyncBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The task comes in as JSON in a string extra and is parsed below into a SyncTaskInfo.
			String str = intent.getStringExtra("任务实体");
			int nImageProcess = intent.getIntExtra(SyncTaskManagerActivity.IntentSyncImageProcess, 0);
			int nTotalImageProcessSize = intent.getIntExtra(SyncTaskManagerActivity.IntentSyncTotalImageProcess, 0);
			SyncTaskUploadFragment upload = null;
			SyncTaskDownFragment down = null;
			// Scans all fragments and keeps the last instance of each page type.
			for (Fragment fragment : ((SyncTaskManagerActivity) mContext).getSupportFragmentManager().getFragments()) {
				if (fragment instanceof SyncTaskUploadFragment) {
					upload = (SyncTaskUploadFragment) fragment;
				}
				if (fragment instanceof SyncTaskDownFragment) {
					down = (SyncTaskDownFragment) fragment;
				}
			}
			SyncTaskInfo taskInfo = JsonUtils.fromJson(str, SyncTaskInfo.class);
			// Sync types "1" and "3" go to the upload page, keyed by task id. Every other type
			// goes to the download page, keyed by module code.
			if ("1".equals(taskInfo.getSyncType()) || "3".equals(taskInfo.getSyncType())) {
				// Status "1" disables the row's execute click; any other status, including empty,
				// enables it again.
				if (!TextUtils.isEmpty(taskInfo.getStatus()) && "1".equals(taskInfo.getStatus())) {
					upload.taskClickEnable.put(taskInfo.getTaskId(),false);
				}
				else {
					upload.taskClickEnable.put(taskInfo.getTaskId(),true);
				}
				upload.setTaskStatu(taskInfo.getTaskId(), taskInfo.getStatus());
				// Image progress is stored only for status "1"; other statuses keep whatever
				// progress was last stored.
				if ("1".equals(taskInfo.getStatus())) {
					upload.setImageTaskProcess(taskInfo.getTaskId(), nImageProcess);
					upload.setImageTaskTotalProcess(taskInfo.getTaskId(), nTotalImageProcessSize);
				}
				upload.adapter.refresh();
			}
			else {

				down.setTaskStatu(taskInfo.getModeCoe(), taskInfo.getStatus());
				down.adapter.refresh();
			}
			
		}

	}

	/**
	 * Without a network connection it only shows a toast and returns, so no sync starts.
	 */
	public void showProgrssDialog()
	{
		//只要有网就执行
		if(!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext()))
		{
			ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
			return;
		}

		SyncFullService.startFullSyncWithDialog(this, new SyncFullService.OnTaskFinishedListener()
		{
			@Override
			public void onTaskFinished(boolean isSuccess)
            {
				//把下载信息插入数据库
				SyncTaskInfoDAO synctaskdao = new SyncTaskInfoDAO();
				// For each downloadable module code, the existing download task row is updated, or
				// a new one is inserted. Success writes status "2" and failure status "3".
				for (String modelCoe : SyncTaskDownFragment.getCouldDownloadModelList()) {
					SyncTaskInfo syncInfo = synctaskdao.getDownTypeTaskEntity(modelCoe);
					if (syncInfo != null) {
						syncInfo.setf_last_update_time(VSfaInnerClock.getPATTERN_YMDHMS());
						if(isSuccess)
						{
							syncInfo.setStatus("2");
						}
						else
						{
							syncInfo.setStatus("3");
						}

						synctaskdao.saveOrUpdate(syncInfo);
					}
					else {
						// New rows get a random UUID as task id, sync type "2" (download), delete
						// flag "0", and the same clock time for creation and last update.
						SyncTaskInfo nodownloadtask = new SyncTaskInfo();
						nodownloadtask.setTaskId(RandomUtils.getRrandomUUID());
						if(isSuccess)
						{
							nodownloadtask.setStatus("2");
						}
						else
						{
							nodownloadtask.setStatus("3");
						}
						nodownloadtask.setSyncType("2");
						nodownloadtask.setCreateTime(VSfaInnerClock.getPATTERN_YMDHMS());
						nodownloadtask.setf_is_delete("0");
						nodownloadtask.setf_last_update_time(VSfaInnerClock.getPATTERN_YMDHMS());
						nodownloadtask.setModeCoe(modelCoe);
						synctaskdao.saveOrUpdate(nodownloadtask);

					}
				}

				// Every fragment in the manager is cast to AbsSyncTaskFragment, so the manager
				// must hold only such fragments here.
				for (Fragment fragment : ((SyncTaskManagerActivity) SyncTaskManagerActivity.this.mContext).getSupportFragmentManager().getFragments())
				{
					AbsSyncTaskFragment syncTaskFragment = (AbsSyncTaskFragment) fragment;
					syncTaskFragment.refresh();
				}

				SyncTaskManagerActivity.this.setResult(RESULT_CANCELED, null);
				ToastEx.makeTextAndShowLong("全部同步执行完毕!");
			}
		});
	}

	/**
	 * Empty override, so this screen runs no login-session timeout check of its own.
	 */
	@Override
	protected void checkLoginSessionIsTimeOut() {

	}
}
