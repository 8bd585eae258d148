/*
 * Lists the user's bank cards, lets the user add a card after a pay-password check, and deletes a
 * card after the user confirms. Each time, CM01_LesseeCM.isCoinNeedOnline() decides whether reads
 * and deletes go to the server or to the local database. The online refresh goes through
 * BankCardManagerWebApi.getOnline. The offline refresh reads TS116_IdentityBankCardEntity rows,
 * and an offline delete queues an upload task for SyncService. Both paths turn their records into
 * BankCardInfo rows and pass them to startRefresh(List), which fills the shared mAdapter and stops
 * the pull-to-refresh spinner. The list is reloaded on every resume, after a pull and after each
 * successful delete.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayPswOnlyActivity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;

/**
 * 银行卡管理
 */
public class BankCardManagerActivity extends VSfaBaseActivity {
    /**
     * Backs the list view and is created in onCreate. Each refresh replaces its whole item list.
     * Its count is also the number checked before a card may be added.
     */
    private BaseAdapterEx3<BankCardInfo> mAdapter;
    /**
     * Stays null until onCreate reaches the findViewById call below, so the refresh paths check it
     * before stopping the spinner.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_bankcard_list);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//返回
            }
        });
        getTextView(R.id.txvTitle).setText("银行卡管理");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked against the rows the list currently shows. A list that has
                // not loaded yet counts as zero.
                if (!CM01_LesseeCM.isEnableAddBackCard(mAdapter.getCount())) { //数量判断
                    MessageUtils.showOkMessageBox(mContext, "无法添加", "银行卡数量超出限制");
                }else{
                    Intent intent = new Intent(mContext, ConfirmPayPswOnlyActivity.class);
                    // Adding a card takes two steps: ConfirmPayPswOnlyActivity must return
                    // RESULT_OK before BankCardAddActivity is opened. Cancelling, or any other
                    // result code, leaves the screen unchanged.
                    startActivityForResult(intent,new AvoidOnActivityResultListener(){
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if(resultCode!= Activity.RESULT_OK){
                                return;
                            }
                            // No result is awaited from the add screen; the reload in onResumeNow
                            // picks up the new card.
                            startActivity(new Intent(mContext, BankCardAddActivity.class));
                        }
                    });
                }
            }
        });

        getListView(android.R.id.list).setEmptyView(getView(android.R.id.empty));//记录为空时显示空界面
        // The adapter starts with no items and is filled by the first startRefresh call.
        getListView(android.R.id.list).setAdapter(
                (mAdapter = new BaseAdapterEx3<BankCardInfo>(mContext, R.layout.auth_bankcard_list_item, null) {

                    @Override
                    public void convertView(final ViewHolder holder, final BankCardInfo item) {
                        holder.getTextView(android.R.id.text1).setText(TextUtils.valueOfNoNull(item.getBankName()));
                        CharSequence bankNumber = TextUtils.valueOfNoNull(item.getBankNumber());
                        // Shows only the last four characters of the card number. For
                        // "6222001234567890" (16 characters) the range is 12..16, giving "7890". A
                        // three-character number like "123" gives start max(0, -1) = 0, so the
                        // whole value is shown.
                        holder.getTextView(android.R.id.text2).setText(bankNumber.subSequence(Math.max(0, bankNumber.length()-4), bankNumber.length()));
                        holder.getTextView(android.R.id.primary).setText(TextUtils.valueOfNoNull(item.getIdCardName()));
                        // item is final and captured, so the dialog and both delete paths act on
                        // the row this view was bound to, even if the view is later reused for
                        // another row.
                        holder.getView(R.id.ivDelete).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                        .setMessage(R.string.label_info_DeleteEnsure)
                                        .setNegativeButton(R.string.label_cancel, null)
                                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The online or offline mode is read when the user
                                                // confirms, not when the row was drawn.
                                                if(CM01_LesseeCM.isCoinNeedOnline()){
                                                    delete_online();
                                                }else{
                                                    delete_offline();
                                                }
                                            }

                                            // Removes the local row by its TS116ID first. It then
                                            // registers an upload task for table
                                            // TS116_IdentityBankCard with that ID and starts
                                            // SyncService with the same TaskID. Last, it reloads
                                            // the list from the local database, so the card
                                            // disappears at once whether or not the upload has
                                            // finished.
                                            private void delete_offline(){
                                                TS116_IdentityBankCardEntity.DAO.delete(item.getTS116ID());
                                                // A fresh random ID links the upload task created on
                                                // the next line to the service start that follows
                                                // it.
                                                String TaskID = RandomUtils.getRrandomUUID();
                                                SyncTaskManager.createUploadData(TaskID,"TS116_IdentityBankCard", item.getTS116ID());
                                                SyncService.startUploadDataService(mContext,"BankCardInfo",TaskID);
                                                ToastEx.show("删除完毕");
                                                BankCardManagerActivity.this.startRefresh();
                                            }

                                            // Sends BankCardDel with the card's TS116ID. On
                                            // failure, the exception message is shown in a box and
                                            // the list is left as it was. On success, the list is
                                            // reloaded from the server.
                                            private void delete_online(){
                                                new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncEmptyEntity>()
                                                        .setActionName("Person.BankCardManage.BankCardDel")
                                                        .addRequestParams("BankCardID",item.getTS116ID())
                                                        .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                                                            @Override
                                                            public void onRequestError(Exception exception) {
                                                                MessageUtils.showOkMessageBox(mContext, "", exception.getMessage());
                                                            }
                                                        })
                                                        .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                                                            @Override
                                                            public void onRequestSuccess(AsyncEmptyEntity response) {
                                                                ToastEx.show("删除完毕");
                                                                BankCardManagerActivity.this.startRefresh();
                                                            }
                                                        })
                                                        .requestAsyncWithDialog(mContext,AsyncEmptyEntity.class);
                                            }

                                        }).create();
                                MessageUtils.showDialogSafely(alertDialog);
                            }
                        }));
                    }
                }));
        // Wired after the adapter exists, because onRefresh calls startRefresh, which needs
        // mAdapter.
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, a pull only clears the spinner, so no reload happens in either
                // the online or the offline mode.
                if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                startRefresh();
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(getListView(android.R.id.list), mSwipeRefreshLayout);
    }

    /**
     * Reloads on every resume, which is how cards added on BankCardAddActivity show up when the
     * user comes back.
     */
    @Override
    protected void onResumeNow() {
        startRefresh();
    }

    /**
     * Common end point of both load paths: it swaps in the new rows, redraws the list and always
     * stops the spinner, even when the list is empty.
     */
    private void startRefresh(List<BankCardInfo> lst) {
        mAdapter.setOriginalItems(lst);
        mAdapter.refresh();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns early while the adapter has not been created yet, so a call before onCreate has set
     * it does nothing.
     */
    private void startRefresh() {
        if (mAdapter == null) return;
        if(CM01_LesseeCM.isCoinNeedOnline()){
            startRefresh_online();
        }else{
            startRefresh_offline();
        }
    }

    /**
     * Runs synchronously on the calling thread. It maps each local row's TID, bank name, card
     * number and the IDCardName column into a BankCardInfo.
     */
    private void startRefresh_offline(){
        List<BankCardInfo> lst = new ArrayList<>();
        List<TS116_IdentityBankCardEntity> bankCardList =
                new TS116_IdentityBankCardEntity.DAO(mContext).getList();
        for (TS116_IdentityBankCardEntity o : bankCardList) {
            lst.add(new BankCardInfo(o.getTID(), o.getBankName(),
                    o.getBankCardNO(), o.getValue("IDCardName")));
        }
        startRefresh(lst);
    }

    /**
     * Always goes to the server, never to the cached copy that getCacheOrOnline uses. Because
     * getOnline rewrites that cache, this refresh also updates what other callers of
     * BankCardManagerWebApi read from it.
     */
    private void startRefresh_online() {
        BankCardManagerWebApi.getInstance().getOnline(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
            @Override
            public void onRequestError(Exception exception) {//这里必需调用，因为刷新是由下拉开启的，所以必需要有终止下拉的方法
                    ToastEx.makeTextAndShowLong(exception.getMessage());
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new AsyncGetInterface4.OnRequestSuccessListener<BankCardManagerWebApi.ApiResponse>() {
            @Override
            public void onRequestSuccess(BankCardManagerWebApi.ApiResponse response) {
                ToastEx.show("更新完毕");
                List<BankCardInfo> lst = new ArrayList<>();
                // A reply without Data becomes an empty list, which clears the rows on screen
                // rather than keeping the old ones.
                if (response.Data != null) {
                    for (BankCardManagerWebApi.BankCard o : response.Data.getBankCardList()) {
                        BankCardInfo info = new BankCardInfo();
                        info.TS116ID = o.BankCardID;
                        info.BankName = o.BankName;
                        info.BankNumber = o.BankCardNO;
                        info.IdCardName = o.IDCardName;
                        lst.add(info);
                    }
                }
                startRefresh(lst);
            }
        });
    }


    /**
     * Display row shared by both load paths. TS116ID is the key passed to both the online and the
     * offline delete. The other fields are only shown.
     */
    public static class BankCardInfo {
        private String TS116ID; //银行卡记录的ID
        private CharSequence BankName;
        private CharSequence BankNumber;
        private CharSequence IdCardName;

        public BankCardInfo() {
        }

        /**
         * Used by the offline path. The online path fills the private fields directly, which the
         * enclosing activity is allowed to do.
         */
        public BankCardInfo(String TS116ID, CharSequence bankName, CharSequence bankNumber, CharSequence idCardName) {
            this.TS116ID = TS116ID;
            this.BankName = bankName;
            this.BankNumber = bankNumber;
            this.IdCardName = idCardName;
        }

        public CharSequence getBankName() {
            return BankName;
        }

        public void setBankName(CharSequence bankName) {
            this.BankName = bankName;
        }

        public CharSequence getBankNumber() {
            return BankNumber;
        }

        public void setBankNumber(CharSequence bankNumber) {
            this.BankNumber = bankNumber;
        }

        public CharSequence getIdCardName() {
            return IdCardName;
        }

        public void setIdCardName(CharSequence idCardName) {
            this.IdCardName = idCardName;
        }

        public String getTS116ID() {
            return TS116ID;
        }

    }
}
