/*
 * Shows one cash-exchange application, picked by the ApplyID intent extra, and lets the user
 * cancel it while it awaits approval. onCreate checks CM01_LesseeCM.isCoinNeedOnline(): when true
 * it requests JML.CoinV2.CoinApplyDetail from the server, otherwise it reads the MS203 record and
 * its TS81 picture rows from the local database. Both paths build a CoinApplyDetail and a list of
 * picture URLs and hand them to initView. initView fills the labels, colours the status, sets up
 * the picture grid and, for status "01", a cancel button whose reply returns to
 * onAsyncGetInterfaceCompleted. When the online flag is off, a successful cancel also saves status
 * "04" to the local record.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NoScrollGridView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.ResponseBaseEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;

public class ExchangeCashDetailActivity extends VSfaBaseActivity implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseBaseEntity> {
    private static final String TAG = "ExchangeCoinCancel";
    private static final String ExchangeCancelUrl = "JML.Coin.ExchangeCancel"; //取消兑换申请
    /**
     * Only requestDataFromDB assigns this record. onAsyncGetInterfaceCompleted writes to it only
     * under the same offline check, so the online path never reads it.
     */
    private MS203_CoinApplyEntity entity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_cash);

        getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_exchangeCash_detail_title); //兑现申请详情
        // The ApplyID from the caller is the only key; the online request and the database lookup
        // both take it unchanged.
        String applyID = getIntent().getStringExtra("ApplyID");
        // 判断是否需联网的标识
		if (CM01_LesseeCM.isCoinNeedOnline()) {
			requestDataOnline(applyID);
		} else {
			requestDataFromDB(applyID);
		}
    }

	// 获取本地数据
	private void requestDataFromDB(String applyID) {
		// Gathers each picture row's URL in query order, so the grid and the full-screen viewer
		// share one list.
		List<String> piclist = new ArrayList<>();
		List<TS81_CoinApplyPicsEntity> picEntities = new TS81_CoinApplyPicsEntity.DAO(
				ExchangeCashDetailActivity.this).getPicListByApplyId(
						R.string.sql_get_apply_pics_by_applyid, applyID);
		for (int i = 0; i < picEntities.size(); i++) {
			piclist.add(picEntities.get(i).getApplyPicURL());
		}
		// Looks up the application row by a TID equal to ApplyID; that TID then becomes the
		// ApplyID sent by a later cancel request.
		entity = new MS203_CoinApplyEntity.MS203_Dao(ExchangeCashDetailActivity.this).getMS203EntityByTID(applyID);
		CoinApplyDetail cad = new CoinApplyDetail();
		cad.setApplyID(entity.getTID());
		cad.setApplySerialNumber(entity.getApplySerialNumber());
		// Cash is stored as text produced by NumberUtils.getPrice; initView converts it back to a
		// number and formats it again.
		cad.setCash(NumberUtils.getPrice(entity.getCash()));
		cad.setBankCardNO(entity.getBankCardNO());
		cad.setPhoneNumber(entity.getPhoneNumber());
		cad.setApplyRemark(entity.getApplyRemark());
		cad.setApplyDate(entity.getApplyDate());
		cad.setStatusKey(entity.getStatusKey());
		cad.setAuditRemark(entity.getAuditRemark());
		initView(cad, piclist);
	}

	//http请求数据
    private void requestDataOnline(final String applyID){
        // Runs with a progress dialog. An exception shows an error box with its message, and a
        // reply without Data or Data.CoinApplyDetail only shows a toast, so the labels stay
        // unfilled.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<CoinApplyDetailRD>().
                setActionName("JML.CoinV2.CoinApplyDetail").
                addRequestParams("ApplyID", applyID).
                setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception e) {
                        MessageUtils.showErrorMessageBox(mContext,"", e.getMessage(),true);
                    }
                }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<CoinApplyDetailRD>() {
                    @Override
                    public void onRequestSuccess(CoinApplyDetailRD result) {
                        if(result.Data != null && result.Data.CoinApplyDetail != null){
                            // The server's Pictures list becomes the list for the grid and the
                            // full-screen viewer.
                            initView(result.Data.CoinApplyDetail,result.Data.CoinApplyDetail.Pictures);
                        }else{
                            ToastEx.makeTextAndShowLong("获取到的数据为空");
                        }
                    }
                }).requestAsyncWithDialog(mContext,CoinApplyDetailRD.class);
    }
    /**
     * Both load paths end here, so any new field shown on screen must be filled by both before
     * this call.
     */
    private void initView(final CoinApplyDetail result, final List<String> piclist) {
        getTextView(R.id.exchangeSerialNumber).setText(result.getApplySerialNumber()); // 兑现申请流水号
        // Converts Cash to a double through Utils.obj2double, with 0.0 passed as the default,
        // before NumberUtils.getPrice formats it.
        getTextView(R.id.jmlcoin_exchangeCash_detail_exchangeAmount).setText(NumberUtils.getPrice(Double.valueOf(Utils.obj2double(result.getCash(), 0.0)))); // 兑现金额
        getTextView(R.id.jmlcoin_exchangeCash_detail_BCnumber).setText(result.getBankCardNO()); // 银行卡号
        getTextView(R.id.jmlcoin_exchangeCash_detail_exchangeDeclare).setText(result.getApplyRemark()); // 兑现申明
        getTextView(R.id.jmlcoin_exchangeCash_detail_auditConclusion).setText(result.getAuditRemark());// 审核结论
        // Only status "01" gets the cancel button; any other status hides the button but keeps its
        // space.
        if (result.getStatusKey().equalsIgnoreCase("01")) {// 审批状态：待审批显示取消申请按钮未审批前才有取消申请
            getButton(R.id.btnRight).setVisibility(View.VISIBLE);
            getButton(R.id.btnRight).setText("取消申请");
            getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                // 设置取消申请按钮点击事件
                @Override
                public void onClick(View v) {
                    // Asks for confirmation before cancelling. "No" only closes the dialog; "yes"
                    // sends JML.Coin.ExchangeCancel for this ApplyID without a progress dialog,
                    // and the reply goes to onAsyncGetInterfaceCompleted.
                    MessageUtils.showDialogSafely(
                            new AlertDialog.Builder(ExchangeCashDetailActivity.this.mActivity)
                    .setCancelable(true)
                    .setMessage("确认删除？")
                    .setNegativeButton(R.string.answer_no,null)
                    .setPositiveButton(R.string.answer_yes,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncGetInterface<ResponseBaseEntity> asynGetInterface = new AsyncGetInterface<>(mContext, ExchangeCancelUrl,
                                    ExchangeCashDetailActivity.this, ResponseBaseEntity.class)
                                    .addRequestParams("ApplyID", result.getApplyID()).setIsShowDialog(false);
                            asynGetInterface.execute();
                        }
                    }).create());
                }
            });
        } else {
            getButton(R.id.btnRight).setVisibility(View.INVISIBLE);
        }
        // jmlcoin_exchangeCash_detail_state // 判断审核通过失败待审核
        TextViewEx jmlcoin_exchangeCash_detail_state1 = (TextViewEx) findViewById(R.id.jmlcoin_exchangeCash_detail_state);
        // Trims the status key and maps it: 01 is pending (red), 02 is rejected (red), 03 is
        // approved (green) and 04 is cancelled (secondary_text colour). Any other key is only
        // logged, and the label keeps its layout text.
        if (result.getStatusKey().trim().equalsIgnoreCase("01")) {// 待审核
            jmlcoin_exchangeCash_detail_state1.setTextColor(Color.RED);
            jmlcoin_exchangeCash_detail_state1.setText("待审批");
        } else if (result.getStatusKey().trim().equalsIgnoreCase("02")) {// 审核未通过
            jmlcoin_exchangeCash_detail_state1.setTextColor(Color.RED);// 红色
            jmlcoin_exchangeCash_detail_state1.setText("审核不通过");
        } else if (result.getStatusKey().trim().equalsIgnoreCase("03")) {// 审核通过
            jmlcoin_exchangeCash_detail_state1.setTextColor(Color.GREEN);// 绿色
            jmlcoin_exchangeCash_detail_state1.setText("审核通过");
        } else if (result.getStatusKey().trim().equalsIgnoreCase("04")) {// 已取消
            jmlcoin_exchangeCash_detail_state1.setTextColor(getResources().getColor(R.color.secondary_text));
            jmlcoin_exchangeCash_detail_state1.setText("已取消申请");
        } else {
            LogEx.d("审核状态错误");
        } // 手机号码
        getTextView(R.id.jmlcoin_exchangeCash_detail_telephone).setText(result.getPhoneNumber());
        // 图片处理
        final ShowDetailImgsAdapter mAdapter = new ShowDetailImgsAdapter(this,piclist);
        // Each broadcast from SyncServiceDwonCustomerImage refreshes the adapter, so the grid
        // redraws after that service reports.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            }
        });
        NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.gridView1);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same piclist that fills the adapter.
                ShowBigPicActivity.showImage(mContext, piclist, position);
            }
        });
    }

    @Override
    public void onAsyncGetInterfaceCompleted(ResponseBaseEntity result) throws Exception {
        // A null reply is shown as a network error and logged as an empty response.
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            LogEx.w(TAG, "取消兑换申请失败", "取消申请返回的响应体为空");
            return;
        }
        // With no error flag the cancel succeeded. When the online flag is off, the local row is
        // saved with status "04" through saveStatusKey, and then the screen closes.
        if (!result.isResultHadError()) {
            ToastEx.show("取消兑换申请成功");
            LogEx.w(TAG, "取消兑换申请成功");
            if (!CM01_LesseeCM.isCoinNeedOnline()) { // 当前是离线状态
				entity.setStatusKey("04"); // 更新为已取消状态
				new MS203_CoinApplyEntity.MS203_Dao(ExchangeCashDetailActivity.this).saveStatusKey(entity); //保存数据
			}
            finish();// 关闭该页面
            return;
        }
        // These codes arrive with the error flag set. 200 is logged as an empty ApplyID and 401 as
        // an application that could not be found; both only show a failure toast.
        if (result.ResultCode == 200) {
            ToastEx.show("取消兑换申请失败");
            LogEx.w(TAG, "取消兑换申请失败", "ApplyID参数为空");
            return;
        }
        if (result.ResultCode == 401) {
            ToastEx.show("取消兑换申请失败");
            LogEx.w(TAG, "取消兑换申请失败", "未找到对应的兑换申请");
            return;
        }
        // Any other error code shows the server's Message text and leaves the screen open.
        MessageUtils.showOkMessageBox(ExchangeCashDetailActivity.this, "信息", result.Message);
    }

    /**
     * Response type for the V2 detail request; the online path reads the record as
     * result.Data.CoinApplyDetail.
     */
    public static class CoinApplyDetailRD extends AsyncBaseEntity<CoinApplyDetailData> {
    }

    public static class CoinApplyDetailData {
        public CoinApplyDetail CoinApplyDetail;
    }

    /**
     * Screen model shared by both load paths: the online path takes it from the response, and
     * requestDataFromDB fills it through the setters. Every field, Cash included, is a string, and
     * the setters leave Pictures unset on the database path, which passes its own list.
     */
    public static class CoinApplyDetail {
        public String ApplyDate;
        public String ApplyID;
        public String ApplyRemark;
        public String ApplySerialNumber;
        public String AuditRemark;
        public String BankCardNO;
        public String Cash;
        public String PhoneNumber;
        public java.util.List<String> Pictures;
        public String StatusKey;

        public String getApplyDate() {
            return ApplyDate;
        }

        public void setApplyDate(String applyDate) {
            ApplyDate = applyDate;
        }

        public String getApplyID() {
            return ApplyID;
        }

        public void setApplyID(String applyID) {
            ApplyID = applyID;
        }

        public String getApplyRemark() {
            return ApplyRemark;
        }

        public void setApplyRemark(String applyRemark) {
            ApplyRemark = applyRemark;
        }

        public String getApplySerialNumber() {
            return ApplySerialNumber;
        }

        public void setApplySerialNumber(String applySerialNumber) {
            ApplySerialNumber = applySerialNumber;
        }

        public String getAuditRemark() {
            return AuditRemark;
        }

        public void setAuditRemark(String auditRemark) {
            AuditRemark = auditRemark;
        }

        public String getBankCardNO() {
            return BankCardNO;
        }

        public void setBankCardNO(String bankCardNO) {
            BankCardNO = bankCardNO;
        }

        public String getCash() {
            return Cash;
        }

        public void setCash(String cash) {
            Cash = cash;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            PhoneNumber = phoneNumber;
        }

        public java.util.List<String> getPictures() {
            return Pictures;
        }

        public void setPictures(java.util.List<String> pictures) {
            Pictures = pictures;
        }

        public String getStatusKey() {
            return StatusKey;
        }

        public void setStatusKey(String statusKey) {
            StatusKey = statusKey;
        }
    }
}
