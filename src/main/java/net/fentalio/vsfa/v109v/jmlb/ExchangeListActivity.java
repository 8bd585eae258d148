/*
 * Lists the logged-in person's coin exchange applications from the local MS203 table, and
 * re-downloads the "JMLCoin" data each time the screen resumes. onResumeNow clears the backing
 * list and calls updateNewOrderInfo, which shows a blocking progress dialog and starts an
 * asynchronous download task with this activity as its listener. notifyProcess turns an end status
 * into a message for mHandler, and handleMessage then dismisses the dialog, reloads the rows and
 * rebuilds the adapter. The right button checks for pending orders and the allowed date, queries
 * the balance online, then starts the old or new account flow unless that account is frozen.
 * Tapping a row opens the cash or goods detail screen for that application.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceResponse;
import net.fentalio.vsfa.v109v.jmlb.table.MS146_CoinOwerBalanceEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeListItem;
import net.fentalio.vsfa.v109v.jmlb.table.MS275_CoinAccountBalanceEntity;
import net.fentalio.vsfa.v109v.jmlb.exchange.ExchangeCashDetailActivity;

public class ExchangeListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener,IProgressListener,Handler.Callback {
	/**
	 * Message code that notifyProcess sends and handleMessage reacts to, meaning the sync task has
	 * ended.
	 */
	private static final int WHAT_MSG_END = 102;
	/**
	 * Rows for the list, emptied in onResumeNow and refilled in handleMessage; onItemClick reads
	 * it by the tapped position.
	 */
	private List<MS203_CoinApplyEntity> mMS203_coinApplyEntityList;
	private ExchangeAdapter mExchangeAdapter;
	/**
	 * Created in onCreate with this activity as its callback, so messages posted from
	 * notifyProcess are handled on the looper of the thread that ran onCreate.
	 */
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == WHAT_MSG_END) {
			// msg.obj holds the task status, "2" or "3"; anything but "2" is only logged as a
			// failure, and the rows are reloaded from the local table either way.
			if(!"2".equals(TextUtils.valueOfNoNull(msg.obj))){
				System.out.println("更新订单失败");
			}else {		
				System.out.println("更新完毕");
			}
			mProgressDialog.dismiss();
			MS203_CoinApplyEntity.MS203_Dao dao = new MS203_CoinApplyEntity.MS203_Dao(this);
		    List<MS203_CoinApplyEntity> list = dao.getMS203EntityListByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
		    // Appends to the list, so correct results depend on onResumeNow having cleared it
		    // before the sync started; otherwise each earlier row would appear twice.
		    mMS203_coinApplyEntityList.addAll(list);
		    mExchangeAdapter.setOriginalItems(ExchangeListItem.fromMS203(mMS203_coinApplyEntityList));
		    mExchangeAdapter.refresh();
		}
		// Returning false lets the Handler go on to its own handleMessage.
		return false;
	}

	@Override
	public void notifyProcess(String downloadTaskID, int finishedDataLenOfKB, int totalDataLenOfKB) {
		// The short form has no task info, so the four-argument version returns without posting
		// anything.
		notifyProcess(downloadTaskID, finishedDataLenOfKB, totalDataLenOfKB, (SyncTaskInfo) null);
	}

	@Override
	public void notifyProcess(String downloadTaskID, int finishedDataLenOfKB,
			int totalDataLenOfKB, SyncTaskInfo taskInfo) {
		// A null taskInfo ends the call early; of the remaining statuses, only "2" and "3" post
		// WHAT_MSG_END, and "1" or any other value is ignored.
		Object[] exDatas = taskInfo == null ? new Object[0] : new Object[]{taskInfo};
		if(exDatas.length <= 0)
			return;
		SyncTaskInfo syncTaskInfo = (SyncTaskInfo)exDatas[0];
		if("1".equals(syncTaskInfo.getStatus())){
        }
        else if("2".equals(syncTaskInfo.getStatus())||
        		"3".equals(syncTaskInfo.getStatus())){
			Message msg = mHandler.obtainMessage();
			msg.what = WHAT_MSG_END;
			msg.obj  = syncTaskInfo.getStatus();
			mHandler.sendMessage(msg);
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_exchange_list);	
		mHandler = new Handler(this);
		
		getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}});
		getTextView(R.id.txvTitle).setText(R.string.jmlcoin_exchange_list);
		getButton(R.id.btnRight).setText(R.string.jmlcoin_exchange_applyforExchange);
		getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MS203_CoinApplyEntity.MS203_Dao dao = new MS203_CoinApplyEntity.MS203_Dao(ExchangeListActivity.this);
				
				// The two queries differ only in the "01" or "02" argument, the same apply-type
				// values onItemClick uses for cash and goods orders.
				List<MS203_CoinApplyEntity> applyExchangeListNew = dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args, VSfaApplication.getInstance().getLoginEntity().getPersonID(),"01","01");
				List<MS203_CoinApplyEntity> applyGiftListNew = dao.getMS203EntityListByArgs(R.string.sql_get_apply_history_list_by_args, VSfaApplication.getInstance().getLoginEntity().getPersonID(),"02", "01");
				
				// The exchange is blocked only when both lists are non-empty; a pending order of
				// just one type lets the flow continue.
				if(applyExchangeListNew !=null && applyExchangeListNew.size()>0 && applyGiftListNew != null && applyGiftListNew.size()>0){
					ToastEx.show("同时存在待审核的兑现金订单和兑物品订单，不能再进行兑换操作！");
					return;
				}
				
				// The date rule applies only when a valid-date setting exists; a blank setting
				// skips this check and the notice.
				if((!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getExchangeCashValidDate())) && (!CM01_LesseeCM.isTodayInExchangeCashValidDate()))
				{
					ToastEx.showLong("今日不允许兑换!");
					MessageUtils.showOkMessageBox(mContext, "公告", CM01_LesseeCM.getExchangeCashValidDateIntroduction());
					return;
				}				
				
				JMLCoinBalanceModel model = JMLCoinBalanceModel.getInstance();
				// The callback picks the account: zero new available balance goes to the old flow
				// even if the old balance is also zero, zero old available goes to the new flow,
				// and with both non-zero the user chooses. Example: old 50, new 0 opens
				// startExchangeActivity.
				model.requestOnline(mContext,new Runnable1<JMLCoinBalanceResponse.JMLCoinBalanceDate>(){
					@Override
					public void run(JMLCoinBalanceResponse.JMLCoinBalanceDate data) 
					{
						if(data.getAvailableBalanceNEW() == 0)//可兑换余额为0
						{
							startExchangeActivity();
						}
						else if(data.getAvailableBalanceOld() == 0)
						{
							startExchangeActivityNew();
						}
						else 
						{
							// The two choices carry keys "OLD" and "NEW" and are compared by key
							// alone; a null selection does nothing, and any key other than "OLD"
							// goes to the new account flow.
							MessageUtils.showSingleChoiceListDialog(mContext, "请选择要兑换的账户", Arrays.asList(
									new KeyValueEntity("OLD",String.format("旧账户\n总余额:%s\n可兑换:%s",NumberFormatUtils.getPrice(Double.valueOf(data.getBalanceOld())),NumberFormatUtils.getPrice(Double.valueOf(data.getAvailableBalanceOld())))),
									new KeyValueEntity("NEW",String.format("新账户\n总余额:%s\n可兑换:%s",NumberFormatUtils.getPrice(Double.valueOf(data.getBalanceNEW())),NumberFormatUtils.getPrice(Double.valueOf(data.getAvailableBalanceNEW()))))
									)
									,null
									,new MessageUtils.OnItemEqualsListener<KeyValueEntity>(){
										@Override
										public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
											return item1.getKey().equals(item2.getKey());
										}
									}, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>(){
										@Override
										public void OnSingleItemsSelected(
												KeyValueEntity selectedItem) {
											if(selectedItem == null)
												return;
											if("OLD".equals(selectedItem.getKey()))
											{
												startExchangeActivity();
											}
											else
											{
												startExchangeActivityNew();
											}
										}});
						}
					}
				});

			}
		});
		ListViewEx mListView = (ListViewEx) findViewById(R.id.jmlcoin_exchange_listview);
		
		mMS203_coinApplyEntityList = new ArrayList<MS203_CoinApplyEntity>();
		
		// The adapter starts with the empty list; its rows come from handleMessage after the sync
		// ends.
		mExchangeAdapter = new ExchangeAdapter(this, ExchangeListItem.fromMS203(mMS203_coinApplyEntityList));
		mListView.setAdapter(mExchangeAdapter);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(); 

		// Apply type "01" opens the cash detail and "02" opens the goods detail, compared without
		// case; an empty type is logged and no screen opens.
		if (mMS203_coinApplyEntityList.get(position).getApplyType().equalsIgnoreCase("01")){//进入兑换现金明细
			intent.setClass(this, ExchangeCashDetailActivity.class);
		}
		else if (mMS203_coinApplyEntityList.get(position).getApplyType().equalsIgnoreCase("02")){//兑换物品
			intent.setClass(this, ExchangeProductDetailActivity.class);
		}
		else if (mMS203_coinApplyEntityList.get(position).getApplyType().equals(""))
		{
			LogEx.e("该条记录有错误，申请类型只能为兑换现金和兑换物品不可能为空");
			return;
		};
		
		// The detail screen reads "ApplyID" to load this record from the local table.
		intent.putExtra("ApplyID", mMS203_coinApplyEntityList.get(position).getTID());
		startActivityForResult(intent, 2001);
		
		
	}
	@Override
	protected void onResumeNow() {
		super.onResumeNow();
		// Clearing before the sync keeps handleMessage's addAll from stacking a second copy of the
		// rows.
		mMS203_coinApplyEntityList.clear();
		updateNewOrderInfo();
	}
	/**
	 * Opens the old-account application screen unless the MS146 record for the person has IsFrozen
	 * "1", in which case a box shows who froze it, when and why; a missing record counts as not
	 * frozen.
	 */
	private void startExchangeActivity() {
		MS146_CoinOwerBalanceEntity.DAO ms146Dao = new MS146_CoinOwerBalanceEntity.DAO(mContext);
		MS146_CoinOwerBalanceEntity entity = ms146Dao.getByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
		if(entity != null && entity.getIsFrozen().equalsIgnoreCase("1"))
			MessageUtils.showOkMessageBox(this, "您的积分账户已被冻结", String.format(
					"不能进行兑换操作！\n\n冻结　人：%s\n冻结时间：%s\n冻结原因：%s\n"
					,entity.getFreezePersonName(),VSfaInnerClock.getNewPatternFromDBDateTime(entity.getFreezeDateTime(),"yyyy年MM月dd日 HH:mm"),entity.getFreezeRemark()));
		else
			startActivityForResult(new Intent(mContext, ApplyforExchangeActivity.class), 2000);
		
	}
	/**
	 * Same check as startExchangeActivity, but reads the MS275 record and opens the new-account
	 * application screen.
	 */
	private void startExchangeActivityNew() {
		MS275_CoinAccountBalanceEntity.DAO ms275Dao = new MS275_CoinAccountBalanceEntity.DAO(mContext);
		MS275_CoinAccountBalanceEntity entity = ms275Dao.getByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
		if(entity != null && entity.getIsFrozen().equalsIgnoreCase("1"))
			MessageUtils.showOkMessageBox(this, "您的积分账户已被冻结", String.format(
					"不能进行兑换操作！\n\n冻结　人：%s\n冻结时间：%s\n冻结原因：%s\n"
					,entity.getFreezePersonName(),VSfaInnerClock.getNewPatternFromDBDateTime(entity.getFreezeDateTime(),"yyyy年MM月dd日 HH:mm"),entity.getFreezeRemark()));
		else
			startActivityForResult(new Intent(mContext, ApplyforExchangeActivityNew.class), 2000);
		
	}	
	private void updateNewOrderInfo() {
		// A new non-cancelable dialog is shown on each resume unless a sync is still running. It
		// stays until handleMessage or the catch below dismisses it.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(null);		
		mProgressDialog.setMessage("更新信息中...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnCancelListener(null);
		mProgressDialog.show();
		try {
          // ASync mode lets the call return before any data arrives; the result comes back through
          // notifyProcess.
          SyncTaskManager.createDownloadDataTask(this,
          		RandomUtils.getRrandomUUID(), "JMLCoin", SyncTaskProcessModes.ASync, this);
        } catch (Exception e) {
      	// When the task cannot be created, the dialog is closed and the list stays empty until the
      	// next resume.
      	System.out.println("更新失败!");
      	mProgressDialog.dismiss();
        }	
	}

}
