/*
 * Shows one goods exchange application, loaded from the local MS203 table by the "ApplyID" extra,
 * with its text fields, a status label, a photo grid from TS81 and a gift list whose price times
 * count is summed into a total. While the status is "01" the right button sends a cancel request.
 * A successful reply marks the record "04", saves it and closes the screen. A broadcast receiver
 * is registered in onResumeNow and removed in onPause, and while registered it redraws the gift
 * list.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NoScrollGridView;
import net.fentalio.framework.widget.NoScrollListView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeProductDetailAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.ResponseBaseEntity;
import net.fentalio.vsfa.v109v.jmlb.table.ApplyGiftEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;

public class ExchangeProductDetailActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseBaseEntity> {
	private MS203_CoinApplyEntity entity;
	private static final String TAG = "ExchangeProductCancel";
	/**
	 * Created at the end of onCreate, registered only while the activity is resumed.
	 */
	private SyncDownImageCast mSyncDownBroadCast;
	private static final String FILTERDOWNIMAGECAST = "down_image_cast";
	private ExchangeProductDetailAdapter listViewAdapter;
	private static final String ExchangeCancelUrl = "JML.Coin.ExchangeCancel";
	private List<String> pics;
	/**
	 * Each "down_image_cast" broadcast makes the gift list adapter redraw its rows.
	 */
	public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	listViewAdapter.refresh();
        }
    };
	/**
	 * A null response shows a network toast, and a response without an error saves status "04"
	 * locally and finishes. With an error, codes 200 and 401 toast and log their own cause, any
	 * other code of 100 or more shows the server Message in a dialog (500 gives a dialog), and
	 * codes below 100 do nothing.
	 */
	@Override
	public void onAsyncGetInterfaceCompleted(ResponseBaseEntity responseBaseEntity)throws Exception {
		if (responseBaseEntity == null) {
			ToastEx.show("网络异常没有获取到相关信息请稍后重试");
			LogEx.w(TAG, "取消兑换申请失败", "取消申请返回的响应体为空");
		} else {
           if (!responseBaseEntity.isResultHadError()) {
        	   ToastEx.show("取消兑换申请成功");
        	   LogEx.w(TAG, "取消兑换申请成功");
        	   // "04" is the value the status label in onCreate renders as cancelled.
        	   entity.setStatusKey("04");
        	   MS203_CoinApplyEntity.MS203_Dao dao = new MS203_CoinApplyEntity.MS203_Dao(ExchangeProductDetailActivity.this);
				dao.save(entity);
			   finish();
		   } else {
            if (responseBaseEntity.ResultCode == 200) {
            	ToastEx.show("取消兑换申请失败");
				LogEx.w(TAG, "取消兑换申请失败", "ApplyID参数为空");
			}
			else if (responseBaseEntity.ResultCode == 401) {
				ToastEx.show("取消兑换申请失败");
				LogEx.w(TAG, "取消兑换申请失败", "未找到对应的兑换申请");
			}
			else if (responseBaseEntity.ResultCode >= 100) {
				MessageUtils.showOkMessageBox(ExchangeProductDetailActivity.this,
						"信息", responseBaseEntity.Message);
			}
		}
      }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_product);
		getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getTextView(R.id.txvTitle).setText(R.string.jmlcoin_exchangeProduct_detail_title);
		
		String applyID = getIntent().getStringExtra("ApplyID");
		// Every field read below assumes a record with this TID exists locally.
		entity = new MS203_CoinApplyEntity.MS203_Dao(ExchangeProductDetailActivity.this).getMS203EntityByTID(applyID);
		getTextView(R.id.exchangeSerialNumber).setText(entity.getApplySerialNumber());
		getTextView(R.id.jmlcoin_exchangeProduct_detail_address).setText(entity.getAddress());
		getTextView(R.id.jmlcoin_exchangeCash_detail_exchangeDeclare).setText(entity.getApplyRemark());
		getTextView(R.id.jmlcoin_exchangeCash_detail_auditConclusion).setText(entity.getAuditRemark());
		//审批处理中才显示按钮
		if(entity.getStatusKey().equalsIgnoreCase("01"))
		{
			getButton(R.id.btnRight).setVisibility(View.VISIBLE);
			getButton(R.id.btnRight).setText("取消申请");
			getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No progress dialog is shown, and the reply arrives in
					// onAsyncGetInterfaceCompleted.
					new AsyncGetInterface<ResponseBaseEntity>(mContext, ExchangeCancelUrl, ExchangeProductDetailActivity.this, ResponseBaseEntity.class)
					.addRequestParams("ApplyID", entity.getTID()).setIsShowDialog(false).execute();
					
				}
			});
		}
		else
		{
			getButton(R.id.btnRight).setVisibility(View.INVISIBLE);
		}
		
		// 兑换状态显示
		TextViewEx mExchangeState = (TextViewEx) findViewById(R.id.jmlcoin_exchangeCash_detail_state);
		// Statuses are trimmed before comparison; any value other than "01" to "04" leaves the
		// label untouched and is only logged.
		if (entity.getStatusKey().trim().equalsIgnoreCase("01")) {
			mExchangeState.setTextColor(Color.RED);
			mExchangeState.setText("待审批");
		} else if (entity.getStatusKey().trim().equalsIgnoreCase("02")) {
			mExchangeState.setTextColor(Color.RED);
			mExchangeState.setText("审核不通过");
		} else if (entity.getStatusKey().trim().equalsIgnoreCase("03")) {
			mExchangeState.setTextColor(Color.GREEN);
			mExchangeState.setText("已审核通过");
		}else if(entity.getStatusKey().trim().equalsIgnoreCase("04")){
			mExchangeState.setTextColor(getResources().getColor(R.color.normaltextcolor2));
			mExchangeState.setText("已取消申请");
		}
		else {
			LogEx.d("审核状态错误");
		}

		getTextView(R.id.jmlcoin_exchangeCash_detail_telephone).setText(entity.getPhoneNumber());
		
		
		NoScrollGridView mGridView = (NoScrollGridView) findViewById(R.id.gridView1);
		// The same pics list is given to the grid adapter and to the full-screen viewer in
		// onItemClick; it is filled after the adapter is built, then refreshed.
		pics = new ArrayList<String>();
		final ShowDetailImgsAdapter adapter = new ShowDetailImgsAdapter(this, pics);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		
		final TS81_CoinApplyPicsEntity.DAO dao = new TS81_CoinApplyPicsEntity.DAO(this);
		List<TS81_CoinApplyPicsEntity> list = dao.getPicListByApplyId(R.string.sql_get_apply_pics_by_applyid, applyID);
		for(int i=0;i<list.size();i++){
			pics.add(list.get(i).getApplyPicURL());
		}
		adapter.refresh();
		
		NoScrollListView listView = (NoScrollListView)findViewById(R.id.jmlcoin_exchangeProduct_listview);
		// The adapter holds this list, so adding the gifts afterwards and calling refresh shows
		// them.
		List<ApplyGiftEntity> giftEntityList = new ArrayList<ApplyGiftEntity>();
		listViewAdapter = new ExchangeProductDetailAdapter(ExchangeProductDetailActivity.this, giftEntityList);
		listView.setAdapter(listViewAdapter);
		giftEntityList.addAll(new ApplyGiftEntity.DAO(ExchangeProductDetailActivity.this).getGiftsByApplyId(R.string.sql_get_apply_gifts_by_applyid, applyID));
		listViewAdapter.refresh();
		// The total sums price times count, with 0d passed to obj2BigDecimal as its fallback.
		// Example: gifts priced 10×3 and 5×2 give 40.
		BigDecimal total = BigDecimal.ZERO;
		for(int i=0;i<giftEntityList.size();i++){
			total = total.add(Utils.obj2BigDecimal(giftEntityList.get(i).getPrice(),0d).multiply(Utils.obj2BigDecimal(giftEntityList.get(i).getGiftCount(),0d)));
		}
		getTextView(R.id.jmlcoin_exchangeProduct_detail_totalCoin).setText(NumberFormatUtils.getPrice(total));
		mSyncDownBroadCast = new SyncDownImageCast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the viewer on all photo URLs, starting at the tapped one.
		ShowBigPicActivity.showImage(ExchangeProductDetailActivity.this, pics, position);
		
	}
	@Override
	public void onPause() {
		// Stops receiving broadcasts while the screen is not in front.
		LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
		super.onPause();
	}
	@Override
	public void onResumeNow() {
		LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(FILTERDOWNIMAGECAST));
		super.onResumeNow();
	}
}
