/*
 * Shows one coin exchange application, read from the local database by the "ApplyID" intent extra:
 * serial number, address, remarks, phone number, a coloured status label, attached pictures in a
 * grid and the requested gifts in a list with their total price. While the status key is "01", the
 * right title button sends a cancel request to the JML.Coin.ExchangeCancel interface. The response
 * comes back in onAsyncGetInterfaceCompleted, which on success stores status "04" locally and
 * closes the screen. A local broadcast receiver, registered in onResumeNow and removed in onPause,
 * refreshes the gift list when a "down_image_cast" broadcast arrives.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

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
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NoScrollGridView;
import net.fentalio.framework.widget.NoScrollListView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeProductDetailAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.ResponseBaseEntity;
import net.fentalio.vsfa.v109v.jmlb.table.ApplyGiftEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;

public class ExchangeProductDetailActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener,
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseBaseEntity> {
    private static final String TAG = "ExchangeProductCancel";
    /**
     * Action of the local broadcast that SyncDownImageCast listens for while the screen is
     * resumed.
     */
    private static final String FILTERDOWNIMAGECAST = "down_image_cast";
    private ExchangeProductDetailAdapter listViewAdapter;
    private static final String ExchangeCancelUrl = "JML.Coin.ExchangeCancel";
    /**
     * Loaded in onCreate and used later by the cancel click, which sends its TID, and by the
     * response callback, which writes the new status into it.
     */
    private MS203_CoinApplyEntity entity;
    /**
     * The grid adapter is built on this same list, so a grid position is also an index into it
     * when onItemClick opens the viewer.
     */
    private List<String> pics;
    private SyncDownImageCast mSyncDownBroadCast;

    @Override
    public void onAsyncGetInterfaceCompleted(ResponseBaseEntity result) throws Exception {
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            LogEx.w(TAG, "取消兑换申请失败", "取消申请返回的响应体为空");
            return;
        }
        if (!result.isResultHadError()) {
            ToastEx.show("取消兑换申请成功");
            LogEx.w(TAG, "取消兑换申请成功");
            // "04" is the key that onCreate labels as cancelled, and saving it to the local table
            // makes the screen show that state when it is reopened.
            entity.setStatusKey("04");
            new MS203_CoinApplyEntity.MS203_Dao(this).saveStatusKey(entity);
            finish();
            return;
        }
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
        MessageUtils.showOkMessageBox(this, "信息", result.Message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_product);
        getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExchangeProductDetailActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_exchangeProduct_detail_title);

        String applyID = getIntent().getStringExtra("ApplyID");
        entity = new MS203_CoinApplyEntity.MS203_Dao(this).getMS203EntityByTID(applyID);
        getTextView(R.id.exchangeSerialNumber).setText(entity.getApplySerialNumber());
        getTextView(R.id.jmlcoin_exchangeProduct_detail_address).setText(entity.getAddress());
        getTextView(R.id.jmlcoin_exchangeCash_detail_exchangeDeclare).setText(entity.getApplyRemark());
        getTextView(R.id.jmlcoin_exchangeCash_detail_auditConclusion).setText(entity.getAuditRemark());

        // The cancel button is shown only for status "01", the key labelled as pending approval
        // below; for every other status it is hidden but still takes up its space.
        if (entity.getStatusKey().equalsIgnoreCase("01")) {
            getButton(R.id.btnRight).setVisibility(View.VISIBLE);
            getButton(R.id.btnRight).setText("取消申请");
            getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the application's TID as "ApplyID" without a progress dialog; the
                    // response goes to this activity's onAsyncGetInterfaceCompleted.
                    AsyncGetInterface<ResponseBaseEntity> exchangeProduct = new AsyncGetInterface<>(mContext, ExchangeCancelUrl, ExchangeProductDetailActivity.this, ResponseBaseEntity.class);
                    exchangeProduct.addRequestParams("ApplyID", entity.getTID());
                    exchangeProduct.setIsShowDialog(false);
                    exchangeProduct.execute();
                }
            });
        } else {
            getButton(R.id.btnRight).setVisibility(View.INVISIBLE);
        }
        TextViewEx state = ((TextViewEx) findViewById(R.id.jmlcoin_exchangeCash_detail_state));
        // Maps status keys to labels: "01" and "02" in red, "03" in green, "04" in the secondary
        // text colour. Any other key leaves the label text unchanged and only writes a debug log.
        if (entity.getStatusKey().trim().equalsIgnoreCase("01")) {
            state.setTextColor(Color.RED);
            state.setText("待审批");
        } else if (entity.getStatusKey().trim().equalsIgnoreCase("02")) {
            state.setTextColor(Color.RED);
            state.setText("审核不通过");
        } else if (entity.getStatusKey().trim().equalsIgnoreCase("03")) {
            state.setTextColor(Color.GREEN);
            state.setText("已审核通过");
        } else if (entity.getStatusKey().trim().equalsIgnoreCase("04")) {
            state.setTextColor(getResources().getColor(R.color.secondary_text));
            state.setText("已取消申请");
        } else {
            LogEx.d("审核状态错误");
        }
        //绑定电话
        getTextView(R.id.jmlcoin_exchangeCash_detail_telephone).setText(entity.getPhoneNumber());

        NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.gridView1);

        pics = new ArrayList<>();
        // The adapter is given the empty list first and the list is filled afterwards, so
        // refresh() is needed for the pictures to appear.
        ShowDetailImgsAdapter adapter = new ShowDetailImgsAdapter(this, pics);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        List<TS81_CoinApplyPicsEntity> list = new TS81_CoinApplyPicsEntity.DAO(this)
                .getPicListByApplyId(R.string.sql_get_apply_pics_by_applyid, applyID);
        // Adds one picture URL for each picture row stored for this application, keeping the
        // query's order.
        for (int i = 0; i < list.size(); i++) {
            pics.add(list.get(i).getApplyPicURL());
        }
        adapter.refresh();

        NoScrollListView listView = (NoScrollListView) this.findViewById(R.id.jmlcoin_exchangeProduct_listview);
        List<ApplyGiftEntity> data = new ArrayList<>();
        // Same pattern as the grid: the adapter holds data, which is filled after the adapter is
        // set, and refresh() then redraws the list.
        listViewAdapter = new ExchangeProductDetailAdapter(this, data);

        listView.setAdapter(listViewAdapter);
        List<ApplyGiftEntity> gifts = new ApplyGiftEntity.DAO(this)
                .getGiftsByApplyId(R.string.sql_get_apply_gifts_by_applyid, applyID);
        data.addAll(gifts);
        listViewAdapter.refresh();
        //计算礼品总价格
        BigDecimal sum = BigDecimal.ZERO;
        // Adds price times count for each gift, with 0.0 passed as the fallback value for both.
        // For example, a gift at 12.5 × 2 and one at 3 × 4 give 25 + 12 = 37.
        for (int i = 0; i < data.size(); i++) {
            sum = sum.add(Utils.obj2BigDecimal(data.get(i).getPrice(), 0.0)
                    .multiply(Utils.obj2BigDecimal(data.get(i).getGiftCount(), 0.0)));

        }
        getTextView(R.id.jmlcoin_exchangeProduct_detail_totalCoin).setText(NumberUtils.getPrice(sum));

        // Only created here; it receives broadcasts only while it is registered in onResumeNow.
        mSyncDownBroadCast = new SyncDownImageCast();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShowBigPicActivity.showImage(this, pics, position);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause(), so the receiver cannot refresh the list while the
        // screen is paused.
        LocalBroadcastUtils.unregisterReceiver(mSyncDownBroadCast);
        super.onPause();
    }

    @Override
    public void onResumeNow() {
        // Pairs with the unregister in onPause, so a new registration follows each pause.
        LocalBroadcastUtils.registerReceiver(mSyncDownBroadCast, new IntentFilter(FILTERDOWNIMAGECAST));
    }

    public class SyncDownImageCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws only the gift list; the picture grid is not refreshed here.
            listViewAdapter.refresh();
        }

    }
}
