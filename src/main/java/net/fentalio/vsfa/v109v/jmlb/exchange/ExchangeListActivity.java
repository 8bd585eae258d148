/*
 * Shows the logged-in user's coin exchange applications in a pull-to-refresh list, and starts new
 * applications from the right title button. Each resume or pull calls refresh, which uses the
 * server action JML.CoinV2.CoinApplyList when CM01_LesseeCM.isCoinNeedOnline is true. Otherwise it
 * downloads the "JMLCoin" module and reads the MS203 table. Both paths replace the adapter's items
 * and stop the spinner. onExchangeClick first blocks on a pending application or a closed exchange
 * date, then routes by fetched balances to the old-account screen (ApplyforExchangeActivity) or
 * the new-account screen (ApplyforExchangeActivityNew). The new-account route checks for a frozen
 * account and may pick a "CoinType" from role menus. Application screens use request code 2000 and
 * detail screens use 2001.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ListViewEx;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v109v.jmlb.adapter.ExchangeAdapter;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceResponse;
import net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinExchangeBalanceModel;
import net.fentalio.vsfa.v109v.jmlb.table.MS146_CoinOwerBalanceEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.MS275_CoinAccountBalanceEntity;
import net.fentalio.vsfa.v109v.jmlb.v2.JMLCoinV2HomeActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivityNew;

public class ExchangeListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 兑换现金/物品
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exchange_list);

        // The left title button only delegates to onBackPressed, so back handling stays in one
        // place.
        this.getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.getTextView(R.id.txvTitle).setText(R.string.jmlcoin_exchange_list);
        this.getButton(R.id.btnRight).setText(R.string.jmlcoin_exchange_applyforExchange);
        // The right button is the only entry to the exchange flow; every application screen is
        // reached through onExchangeClick from here.
        this.getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExchangeClick();
            }
        });
        {//ListViewEx
            ListViewEx listView = findViewById(R.id.jmlcoin_exchange_listview);
            // The adapter starts with no items, so getOriginaItems can still be null until the
            // first refresh fills it.
            mExchangeAdapter = new ExchangeAdapter(this, null);
            listView.setAdapter(mExchangeAdapter);
            listView.setOnItemClickListener(this);
            // When the adapter is empty, the view with id swlouyout_empty is shown instead of
            // rows.
            listView.setEmptyView(findViewById(R.id.swlouyout_empty));
            mSwipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeRefreshLayout); //下拉刷新
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a network the spinner that the pull started is cleared at once and
                    // nothing is reloaded, even though the offline path could still read local
                    // rows.
                    if(!NetUtils.checkNetworkIsAvailable(mContext)){
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    mSwipeRefreshLayout.setRefreshing(true);
                    refresh();
                }
            });
            // Both the list and the refresh layout must already be found before this WidgetUtils
            // helper is given them.
            WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, mSwipeRefreshLayout);
        }
    }

    private void onExchangeClick(){
        // The gate runs before any network request, so a pending application or a closed date
        // never triggers a balance fetch.
        if(onExchangeClick_checkIsCanNotExchange()){return;}
        // With multiple coin types enabled, the whole decision moves to the 01/02 balance request
        // below and this legacy request is skipped.
        if(JMLCoinV2HomeActivity.isEnableJMLMPMutiCoinType()) {
            onExchangeClick_onEnableJMLMPMutiCoinType();
            return;
        }
        // Legacy path: the balance request's callback receives the fetched balances and picks the
        // target screen from the two available amounts.
        JMLCoinBalanceModel.getInstance().requestOnline(mContext, new Runnable1<JMLCoinBalanceResponse.JMLCoinBalanceDate>(){

            @Override
            public void run(final JMLCoinBalanceResponse.JMLCoinBalanceDate coinBalanceDate) {
                // The new account is tested first. Available new 0 and old 50 opens the old
                // screen. New 30 and old 0 opens the new screen. When both are non-zero, the user
                // chooses. When new is 0, the old screen opens even if old is also 0.
                if(coinBalanceDate.getAvailableBalanceNEW() == 0){
                    ExchangeListActivity.this.startExchangeActivity();
                }else if(coinBalanceDate.getAvailableBalanceOld() == 0){
                    ExchangeListActivity.this.startExchangeActivityNew();
                }else{
                    // The dialog offers two entries keyed "01" (old account) and "02" (new
                    // account). Each shows its total and available balance formatted by
                    // NumberFormatUtils.getPrice, and no entry is preselected (null).
                    MessageUtils.showSingleChoiceListDialog(mContext, "请选择要兑换的账户", Arrays.asList(
                                    new KeyValueEntity("01",
                                            String.format("旧账户\n总余额:%s\n" + "可兑换:%s",
                                                    NumberFormatUtils.getPrice(Double.valueOf(coinBalanceDate.getBalanceOld())),
                                                    NumberFormatUtils.getPrice(Double.valueOf(coinBalanceDate.getAvailableBalanceOld()))
                                            )
                                    ),
                                    new KeyValueEntity("02",
                                            String.format("新账户\n总余额:%s\n" + "可兑换:%s",
                                                    NumberFormatUtils.getPrice(Double.valueOf(coinBalanceDate.getBalanceNEW())),
                                                    NumberFormatUtils.getPrice(Double.valueOf(coinBalanceDate.getAvailableBalanceNEW()))
                                            )
                                    )
                            ), null,
                            new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                                @Override
                                public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                    // Entries are compared by key only, so two entries with the
                                    // same key count as the same choice whatever their text.
                                    return item1.getKey().equals(item2.getKey());
                                }
                            }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                                @Override
                                public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                    // A null selection does nothing. Key "01" opens the old screen
                                    // and any other key opens the new one.
                                    if(selectedItem == null){return;}
                                    if("01".equals(selectedItem.getKey())) {
                                        ExchangeListActivity.this.startExchangeActivity();
                                    }else{
                                        ExchangeListActivity.this.startExchangeActivityNew();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * 检查,是否已经不能再兑换
     * 目前包含两种检测:
     *  1 是否存在待处理申请
     *  2. 是否超出兑换限制范围
     * @return  true表示禁止兑换
     */
    private boolean onExchangeClick_checkIsCanNotExchange(){
        // Before the first refresh the original items may be null, and then the pending check is
        // skipped entirely.
        if(mExchangeAdapter.getOriginaItems() != null) {
            for(ExchangeListItem exchangeListItem: mExchangeAdapter.getOriginaItems()){
                // Status key "01" is the pending-review state (see the toast), and one such row is
                // enough to block.
                if("01".equals(exchangeListItem.getStatusKey())){
                    ToastEx.show("存在待审核的申请，不能再进行兑换操作");
                    return true;
                }
            }
        }
        // The date rule applies only when a valid exchange date is configured. A blank setting
        // lets every day through, while a set date outside today shows a toast plus a notice box
        // with the configured introduction.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getExchangeCashValidDate())
                && !CM01_LesseeCM.isTodayInExchangeCashValidDate()){
            ToastEx.showLong("今日不允许兑换!");
            MessageUtils.showOkMessageBox(mContext, "公告", CM01_LesseeCM.getExchangeCashValidDateIntroduction());
            return true;
        }

        return false;
    }

    private void onExchangeClick_onEnableJMLMPMutiCoinType() {
        // Fetches balances for types 01 and 02 in one request. The callback ignores its argument
        // and reads the figures back from the shared model instance.
        JMLCoinExchangeBalanceModel.getInstance().requestOnline(
                mContext,
                Arrays.asList(
                        "01",
                        "02"
                ),
                new Runnable1<JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList>() {
                    @Override
                    public void run(JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList coinBalanceDate) {
                        ExchangeListActivity.this.onExchangeClick_onEnableJMLMPMutiCoinType_onRequestSuccess();
                    }
                });
    }

    /**
     * Checks run in order: both totals zero, both available zero, available above total, then
     * single-account shortcuts, then the dialog. For example, total01 100 with available01 120
     * shows the error box and stops.
     */
    private void onExchangeClick_onEnableJMLMPMutiCoinType_onRequestSuccess(){
        double balance01 = JMLCoinExchangeBalanceModel.getInstance().getBalanceByType("01");
        double balance02 = JMLCoinExchangeBalanceModel.getInstance().getBalanceByType("02");
        if(balance01 == 0 && balance02 == 0){
            ToastEx.show("没有余额可兑换");
            return;
        }

        double availableBalance01 = JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceByType("01");
        double availableBalance02 = JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceByType("02");
        if(availableBalance01 == 0 && availableBalance02 == 0){
            ToastEx.show("没有可兑换的余额");
            return;
        }

        // A zero available amount never counts as an anomaly. Only a non-zero available amount
        // larger than its own total does, checked for each type separately.
        if((availableBalance01 != 0 && availableBalance01 > balance01)
            || (availableBalance02 != 0 && availableBalance02 > balance02)){
            MessageUtils.showErrorMessageBox(mContext, "系统暂时无法提现", "余额信息有异常(麻烦截图发客服)", false);
            return;
        }

        // Only the new account has an available amount, e.g. available01 0 and available02 50, so
        // the new screen opens with no dialog.
        if(availableBalance01 == 0){
            ExchangeListActivity.this.startExchangeActivityNew();
            return;
        }

        // Only the old account has an available amount, so the old screen opens, where
        // startExchangeActivity still checks for a frozen account.
        if(availableBalance02 == 0){
            ExchangeListActivity.this.startExchangeActivity();
            return;
        }

        // Same key scheme as the legacy dialog, but the text comes from the model's display
        // helpers rather than NumberFormatUtils.
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择要兑换的账户", Arrays.asList(
                        new KeyValueEntity("01",
                                String.format("旧账户\n总余额:%s\n" + "可兑换:%s",
                                        JMLCoinExchangeBalanceModel.getInstance().getBalanceDisplayTextByType("01"),
                                        JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceDisplayTextByType("01"))
                        ),
                        new KeyValueEntity("02",
                                String.format("新账户\n总余额:%s\n" + "可兑换:%s",
                                        JMLCoinExchangeBalanceModel.getInstance().getBalanceDisplayTextByType("02"),
                                        JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceDisplayTextByType("02"))
                        )
                ), null,
                new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                        return item1.getKey().equals(item2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                        if(selectedItem == null){return;}
                        if("01".equals(selectedItem.getKey())) {
                            ExchangeListActivity.this.startExchangeActivity();
                        }else{
                            ExchangeListActivity.this.startExchangeActivityNew();
                        }
                    }
                });
    }

    /**
     * The adapter keeps the original item list, which the pending-application check scans and both
     * refresh paths replace.
     */
    private ExchangeAdapter mExchangeAdapter;
    /**
     * The refresh callbacks null-check this field before stopping the spinner.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        ExchangeListItem item = mExchangeAdapter.getItem(position);
        // Apply type "01" opens the cash detail and "02" the product detail, compared
        // case-insensitively. An empty type is only logged, and no screen opens.
        if (item.getApplyType().equalsIgnoreCase("01")) {//兑换现金
            intent.setClass(ExchangeListActivity.this, ExchangeCashDetailActivity.class);
        }else if (item.getApplyType().equalsIgnoreCase("02")) {//兑换物品
            intent.setClass(ExchangeListActivity.this, ExchangeProductDetailActivity.class);
        }else if(item.getApplyType().equals("")){
            LogEx.e("该条记录有错误，申请类型只能为兑换现金和兑换物品不可能为空");
            return;
        }
        // The detail screen receives the application id under "ApplyID" and is started with
        // request code 2001.
        intent.putExtra("ApplyID", item.getApplyID());
        startActivityForResult(intent, 2001);
    }

    @Override
    protected void onResumeNow() {
        // Reloads through the same online/offline choice as a pull, so returning from an
        // application screen shows the updated list.
        refresh();
    }
    
    private void refresh(){
        // The same tenant setting also decides, in startExchangeActivityNew, whether the
        // frozen-account check runs locally or on the server.
        if(CM01_LesseeCM.isCoinNeedOnline()){
            refreshOnline();
        }else{
            refreshOffline();
        }
    }

    private void refreshFromDB() {
        // Builds one list item per MS203 row of the logged-in person, copying id, type, status and
        // remark. The apply date is reformatted to yyyy-MM-dd.
        List<ExchangeListItem> exchangeListItemList = new ArrayList<>();
        for (MS203_CoinApplyEntity coinApplyEntity : new MS203_CoinApplyEntity.MS203_Dao(mContext).getMS203EntityListByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID())) {
            ExchangeListItem exchangeListItem = new ExchangeListItem();
            exchangeListItem.setApplyID(coinApplyEntity.getTID());
            exchangeListItem.setApplyType(coinApplyEntity.getApplyType());
            exchangeListItem.setApplyDate(VSfaInnerClock.getNewPatternFromDBDateTime(coinApplyEntity.getApplyDate(), "yyyy-MM-dd"));
            exchangeListItem.setStatusKey(coinApplyEntity.getStatusKey());
            exchangeListItem.setApplyRemark(coinApplyEntity.getApplyRemark());
            exchangeListItemList.add(exchangeListItem);
        }
        // The list is replaced rather than merged, so rows missing from the table disappear from
        // the screen.
        mExchangeAdapter.setOriginalItems(exchangeListItemList);
        mExchangeAdapter.refresh();
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refreshOffline() {
        // Both the success and failure callbacks reload from the local table, so cached rows are
        // still shown after a failed download, and only the toast differs.
        SyncTaskManager.startDownloadModuleData(mContext, "JMLCoin", new Runnable() {
            @Override
            public void run() {
                ToastEx.show("更新完毕");
                refreshFromDB();
            }
        }, new Runnable() {
            @Override
            public void run() {
                ToastEx.show("更新订单失败");
                refreshFromDB();
            }
        });
    }

    private void refreshOnline() {
        // Online list request, run with a progress dialog. Its response is parsed into the
        // ApiResponse envelope declared at the end of this class.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>().setActionName("JML.CoinV2.CoinApplyList")
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception exception) {
                        // On error, the message is shown and the spinner stopped, and the current
                        // list is left as it was.
                        ToastEx.makeTextAndShowLong(exception.getMessage());
                        if(mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse>() {
                    @Override
                    public void onRequestSuccess(ApiResponse response) {
                        ToastEx.show("更新完毕");
                        // getCoinApplyList never returns null, so a response without a list clears
                        // the adapter instead of failing.
                        mExchangeAdapter.setOriginalItems(response.Data.getCoinApplyList());
                        mExchangeAdapter.refresh();
                        if(mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }).requestAsyncWithDialog(mContext, ApiResponse.class);
    }

    private void startExchangeActivity(){
        // The old-account freeze state comes from the local MS146 row of the logged-in person. A
        // missing row counts as not frozen.
        MS146_CoinOwerBalanceEntity ms146 = new MS146_CoinOwerBalanceEntity.DAO(mContext).getByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if (ms146 != null && ms146.getIsFrozen().equalsIgnoreCase("1")) {
            // A frozen account shows who froze it, when (formatted as year, month, day, hour and
            // minute) and why, and no screen opens.
            MessageUtils.showOkMessageBox(mContext, "您的积分账户已被冻结", String.format("不能进行兑换操作！\n\n冻结　人：%s\n冻结时间：%s\n冻结原因：%s\n", ms146.getFreezePersonName(), VSfaInnerClock.getNewPatternFromDBDateTime(ms146.getFreezeDateTime(), "yyyy年MM月dd日 HH:mm"), ms146.getFreezeRemark()));
        }else{
            startActivityForResult(new Intent(mContext, ApplyforExchangeActivity.class), 2000);
        }
    }

    private void startExchangeActivityNew(){
        // The launch step is deferred so that it runs only after the frozen-account check passes,
        // whether that check is local or on the server.
        Runnable nextStep = new Runnable() {
            @Override
            public void run() {
                // With multiple coin types the coin type must be chosen first. Otherwise the new
                // screen opens with no "CoinType" extra.
                if(JMLCoinV2HomeActivity.isEnableJMLMPMutiCoinType()){
                    startExchangeActivityNew_JMLMP_MutiCoinType();
                }else{
                    startActivityForResult(new Intent(mContext, ApplyforExchangeActivityNew.class), 2000);
                }
            }
        };
        if(CM01_LesseeCM.isCoinNeedOnline()){
            startExchangeActivityNew_CheckOnline(nextStep);
        }else{
            startExchangeActivityNew_CheckOffline(nextStep);
        }
    }

    private void startExchangeActivityNew_CheckOffline(Runnable nextStep){
        // Same freeze rule as startExchangeActivity, read from the MS275 table: IsFrozen equal to
        // "1" (ignoring case) blocks, and a missing row passes.
        MS275_CoinAccountBalanceEntity ms275 = new MS275_CoinAccountBalanceEntity.DAO(mContext).getByPersonID(VSfaApplication.getInstance().getLoginEntity().getPersonID());
        if (ms275 != null && ms275.getIsFrozen().equalsIgnoreCase("1")) {
            MessageUtils.showOkMessageBox(mContext, "您的积分账户已被冻结", String.format("不能进行兑换操作！\n\n冻结　人：%s\n冻结时间：%s\n冻结原因：%s\n", ms275.getFreezePersonName(), VSfaInnerClock.getNewPatternFromDBDateTime(ms275.getFreezeDateTime(), "yyyy年MM月dd日 HH:mm"), ms275.getFreezeRemark()));
        }else{
            nextStep.run();
        }
    }

    private void startExchangeActivityNew_CheckOnline(final Runnable nextStep){
        // The server decides whether the account may exchange. Any error's message is shown as the
        // reason, and only a successful reply runs nextStep.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>().setActionName("JML.CoinV2.CheckCoinAccount")
            .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                @Override
                public void onRequestError(Exception exception) {
                    MessageUtils.showOkMessageBox(mContext, "无法正常兑换", exception.getMessage());
                }
            }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                @Override
                public void onRequestSuccess(AsyncEmptyEntity response) {
                    nextStep.run();
                }
            }).requestAsyncWithDialog(mContext, AsyncEmptyEntity.class);
    }

    private void startExchangeActivityNew_JMLMP_MutiCoinType(){
        // A tenant setting for a single total account, or the EX_COIN_TOTAL menu, takes precedence
        // over the inner/outer menus and always means type "02".
        if(CM01_LesseeCM.isNeedExchangeNewCoinOnlyTotalOne()
         || MenuPermissionConfig.isCurrentRoleHaveMenu("EX_COIN_TOTAL")) { //只有一个兑换账户，兑换新积分
            JMLCoinExchangeBalanceModel.getInstance().requestOnline(
                    mContext,
                    Collections.singletonList("02"),
                    new Runnable1<JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList>() {
                        @Override
                        public void run(JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList coinBalanceDate) {
                            // The callback ignores the returned list and only passes "02" as the
                            // CoinType extra.
                            Intent intent = new Intent(ExchangeListActivity.this.mContext, ApplyforExchangeActivityNew.class);
                            intent.putExtra("CoinType", "02");
                            ExchangeListActivity.this.startActivityForResult(intent, 2000);
                        }
                    });
            return;
        }

        // The two menu permissions decide which of types 03 and 04 this role may draw from.
        final boolean haveOutterJiefang = MenuPermissionConfig.isCurrentRoleHaveMenu("JMLMP_EX_COIN_OUTTER");
        final boolean haveInnerJiefang = MenuPermissionConfig.isCurrentRoleHaveMenu("JMLMP_EX_COIN_INNER");
        // Having both permissions needs the balances of both types before choosing. Having neither
        // shows a message and stops.
        if(haveOutterJiefang && haveInnerJiefang) { //既有内部结算.又有外部结算权限,两种都查
            startExchangeActivityNew_JMLMP_MutiCoinType_TwoMode();
            return;
        }else if(!haveOutterJiefang
                && !haveInnerJiefang){
            LogEx.w(mContext.getClass().getSimpleName(), "未检测到当前角色有兑换权限");
            MessageUtils.showOkMessageBox(mContext, "", "未检测到当前角色有兑换权限");
            return;
        }

        // Exactly one permission holds here: inner gives "03" and outer gives "04".
        final String coinType = haveInnerJiefang?"03":"04";
        JMLCoinExchangeBalanceModel.getInstance().requestOnline(
                mContext,
                Collections.singletonList(coinType),
                new Runnable1<JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList>() {
                    @Override
                    public void run(JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList coinBalanceDate) {
                        Intent intent = new Intent(ExchangeListActivity.this.mContext, ApplyforExchangeActivityNew.class);
                        intent.putExtra("CoinType", coinType);
                        ExchangeListActivity.this.startActivityForResult(intent, 2000);
                    }
                });
    }

    private void startExchangeActivityNew_JMLMP_MutiCoinType_TwoMode() {//既有内部结算.又有外部结算权限,
        // Fetches 03 and 04 together, and the follow-up step reads them back from the shared
        // model.
        JMLCoinExchangeBalanceModel.getInstance().requestOnline(
                mContext,
                Arrays.asList(
                        "03",
                        "04"
                ),
                new Runnable1<JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList>() {
                    @Override
                    public void run(JMLCoinExchangeBalanceModel.JMLCoinExchangeBalanceList coinBalanceDate) {
                        ExchangeListActivity.this.startExchangeActivityNew_JMLMP_MutiCoinType_TwoMode_requestSuccess();
                    }
                });
    }

    private void startExchangeActivityNew_JMLMP_MutiCoinType_TwoMode_requestSuccess() {
        // Only available amounts are compared here, not totals, and zero or negative counts as
        // nothing to exchange.
        double balanceInner = JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceByType("03");
        double balanceOuter = JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceByType("04");
        // Both nothing: the anomaly is logged with both values and shown as a long toast, and no
        // screen opens.
        if(balanceInner <= 0 && balanceOuter <= 0){
            LogEx.w(mContext.getClass().getSimpleName(), "内部外部余额居然都为0,理论上新积分账户余额=内部+外部,不应该为0才对.", "balanceInner=", balanceInner, "balanceOuter=", balanceOuter);
            ToastEx.makeTextAndShowLong("接口返回数据异常,内部外部余额不应都为0!详见日志");
        }else if(balanceInner <= 0 || balanceOuter <= 0){
            Intent intent = new Intent(mContext, ApplyforExchangeActivityNew.class);
            // Exactly one positive amount picks that type. For example, inner 0 and outer 80 gives
            // "04", while inner 40 and outer 0 gives "03".
            intent.putExtra("CoinType", balanceOuter > 0 ? "04" : "03");
            startActivityForResult(intent, 2000);
        }else {
            // Both positive: the dialog lists the external account ("04") before the internal one
            // ("03"), and the chosen key is passed directly as CoinType.
            MessageUtils.showSingleChoiceListDialog(mContext, "请选择要兑换的账户", Arrays.asList(
                            new KeyValueEntity("04",
                                    String.format("外部账户\n总余额:%s\n" + "可兑换:%s",
                                            JMLCoinExchangeBalanceModel.getInstance().getBalanceDisplayTextByType("04"),
                                            JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceDisplayTextByType("04"))
                            ),
                            new KeyValueEntity("03",
                                    String.format("内部账户\n总余额:%s\n" + "可兑换:%s",
                                            JMLCoinExchangeBalanceModel.getInstance().getBalanceDisplayTextByType("03"),
                                            JMLCoinExchangeBalanceModel.getInstance().getAvailableBalanceDisplayTextByType("03"))
                            )
                    ), null,
                    new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                        @Override
                        public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                            return item1.getKey().equals(item2.getKey());
                        }
                    }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                        @Override
                        public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                            if(selectedItem == null){return;}
                            Intent intent = new Intent(ExchangeListActivity.this.mContext, ApplyforExchangeActivityNew.class);
                            intent.putExtra("CoinType", selectedItem.getKey());
                            ExchangeListActivity.this.startActivityForResult(intent, 2000);
                        }
                    });
        }
    }

    /**
     * Typed envelope for the JML.CoinV2.CoinApplyList reply. Its Data payload is ApiResponseData,
     * which refreshOnline reads through response.Data.
     */
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    @SuppressWarnings("unused")
    public static class ApiResponseData {
        List<ExchangeListItem> CoinApplyList;

        public List<ExchangeListItem> getCoinApplyList() {
            // The list is created on first read, so repeated calls return the same list instead of
            // null.
            if(CoinApplyList == null){CoinApplyList = new ArrayList<>();}
            return CoinApplyList;
        }
    }
}
