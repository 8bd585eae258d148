/*
 * Shows the user's identity verification records in a list, lets the user add or delete records
 * and view or sign e-contracts, and keeps the list current. Every reload goes through
 * startRefresh, which picks a server request through IdentityVerificationListWebApi or a local DAO
 * read, based on the lessee's online flag. Both paths end in startRefresh(List), which wraps each
 * entity in IdCardInfo, refills mAdapter and stops the pull-to-refresh spinner. Deletion uses the
 * same flag to choose between a server call and a local delete with queued upload tasks, then
 * reloads. A broadcast receiver registered in onCreate and removed in onDestroy re-binds the rows
 * when a photo download completes.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v109v.jmlb.exchange.ConfirmPayPswOnlyActivity;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;

public class IdentityVerificationListActivity extends VSfaBaseActivity {

    /**
     * Created in onCreate and filled only through startRefresh(List); the refresh and broadcast
     * paths check it for null before using it.
     */
    protected BaseAdapterEx3<IdCardInfo> mAdapter;
    /**
     * The spinner is switched on only by a pull gesture and switched off by every refresh outcome:
     * no network, a failed online request, or startRefresh(List).
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_person_list);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("实名认证管理");
        // Adding a record first requires the pay-password confirmation screen to return RESULT_OK;
        // any other result, including backing out, leaves the user on the list.
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, ConfirmPayPswOnlyActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != RESULT_OK)
                            return;
                        startActivity(new Intent(mContext, IdentityVerificationAddActivity.class));
                    }
                });
            }
        });
        // The ListView shows this empty view whenever the adapter has no items, for example after
        // an online response with no Data.
        getListView(android.R.id.list).setEmptyView(getView(R.id.swlouyout_empty));
        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<IdCardInfo>(mContext, R.layout.auth_person_list_item, null) {
            @Override
            public void convertView(ViewHolder holder, IdCardInfo item) {
                // A blank photo name and the literal text null both count as no photo and get the
                // generic placeholder.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getPhoto()) || "null".contentEquals(item.getPhoto())) {
                    holder.getImageView(android.R.id.icon).setImageResource(R.drawable.ic_no_photo_customer_selector);
                } else {
                    // The photo name is a file name under the image directory. If the file is on
                    // disk it is loaded directly; otherwise a placeholder is shown and a download
                    // starts. The download's completion broadcast makes the receiver below re-bind
                    // the rows, so this branch then finds the file.
                    if (new File(VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getPhoto()).exists()) {
                        ImageUtils.setImageViewBitmap(holder.getImageView(android.R.id.icon), VSfaConfig.getImageSDFile("").getAbsolutePath() + "/" + item.getPhoto());
                    } else {
                        holder.getImageView(android.R.id.icon).setImageResource(R.drawable.shenfenzheng_zm);
                        SyncServiceDwonCustomerImage.startDownloadImage(mContext, String.valueOf(item.getPhoto()));
                    }
                }
                holder.getTextView(R.id.txvState).setText(item.getStateName());
                holder.getTextView(android.R.id.primary).setText(TextUtils.valueOfNoNull(item.getIdCardName()));
                // The ID number is masked by maskIt before display.
                holder.getTextView(android.R.id.summary).setText(maskIt(TextUtils.valueOfNoNull(item.getIdCardNumber())));
                // The contract link is hidden unless e-contracts are enabled for the lessee; when
                // shown, its text, colour and click action all follow isHadEContract.
                holder.getTextView(R.id.txvShow).setVisibility(CM01_LesseeCM.isEnableEContract() ? View.VISIBLE : View.GONE);
                holder.getTextView(R.id.txvShow).setText(item.isHadEContract() ? "查看电子合同" : "立即签订合同");
                holder.getTextView(R.id.txvShow).setTextColor(ResourceUtils.getColor(item.isHadEContract() ? R.color.clickable_text_view_text_color : R.color.text_color_red));
                holder.getTextView(R.id.txvShow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isHadEContract()) {
                            Intent mIntent = new Intent(mContext, WebActivity.class);
                            mIntent.putExtra("title", "电子合同");
                            // The record's TS115 id is the only concrete value appended; the
                            // dollar-delimited fields are passed to getWebServiceUrl as written.
                            mIntent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Contract/view.html?DomainID=$domain_id$&PersonID=$person_id$&AccountID=$account_id$&TS115=" + item.getTS115Id(), null));
                            mContext.startActivity(mIntent);
                        } else {
                            // With no contract yet, the server is asked for a new signing page
                            // instead.
                            startReSignEContract(item.getTS115Id());
                        }
                    }
                });
                //region 操作图标
                holder.getView(R.id.ivDelete).setVisibility(item.isCanDelete() ? View.VISIBLE : View.GONE);
                // The icon appears only when isCanDelete allows it, and deletion happens only
                // after the confirmation dialog's positive button.
                holder.getView(R.id.ivDelete).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext)
                                .setMessage(R.string.label_info_DeleteEnsure)
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The same lessee flag that picks the loading path in
                                        // startRefresh picks the delete path, so a record is
                                        // removed from the source the list was read from.
                                        if (CM01_LesseeCM.isCoinNeedOnline()) {
                                            delete_online();
                                        } else {
                                            delete_offline();
                                        }
                                    }

                                    // Asks the server to delete the record by its TS115 id. The
                                    // list is reloaded only on success; an error shows the
                                    // exception message and leaves the rows unchanged.
                                    private void delete_online() {
                                        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncEmptyEntity>()
                                                .setActionName("Contract.IdentityManage.IdentityDel")
                                                .addRequestParams("IdentityID", item.getTS115Id())
                                                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                                                    @Override
                                                    public void onRequestError(Exception ex) {
                                                        MessageUtils.showOkMessageBox(mContext, "", ex.getMessage());
                                                    }
                                                })
                                                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                                                    @Override
                                                    public void onRequestSuccess(AsyncEmptyEntity result) {
                                                        ToastEx.show("删除完毕");
                                                        startRefresh();
                                                    }
                                                }).requestAsyncWithDialog(mContext, AsyncEmptyEntity.class);
                                    }

                                    private void delete_offline() {
                                        // One task id groups the identity row and all of its
                                        // bank-card rows into a single upload batch, which is
                                        // started below with the same id.
                                        final String taskId = RandomUtils.getRrandomUUID();
                                        TS115_IdentityVerificationEntity.DAO.delete(item.getTS115Id());
                                        SyncTaskManager.createUploadData(taskId, "TS115_IdentityVerification", item.getTS115Id());

                                        // Bank cards linked to this identity are removed too, each
                                        // with its own upload record under the same task id; a
                                        // null or empty card list skips this step.
                                        TS116_IdentityBankCardEntity.DAO.getListByIdCardTid(mContext,
                                                item.getTS115Id(),
                                                new Runnable1<List<KeyValueEntity>>() {
                                                    @Override
                                                    public void run(List<KeyValueEntity> bankCardList) {
                                                        if (bankCardList != null && !bankCardList.isEmpty()) {
                                                            for (KeyValueEntity bankCard : bankCardList) {
                                                                TS116_IdentityBankCardEntity.DAO.delete(bankCard.getKey());
                                                                SyncTaskManager.createUploadData(taskId, "TS116_IdentityBankCard", bankCard.getKey());
                                                            }
                                                        }
                                                    }
                                                });
                                        // The upload service gets the IdCardInfo simple name and
                                        // the shared task id, and the list is then reloaded from
                                        // the local table.
                                        SyncService.startUploadDataService(mContext, IdCardInfo.class.getSimpleName(), taskId);
                                        ToastEx.show("删除完毕");
                                        startRefresh();
                                    }
                                }).create());
                    }
                }));
            }

            // Replaces each word character that has at least three word characters on both sides
            // with an asterisk, so a run keeps its first and last three: ABCDEFGH becomes
            // ABC**FGH, and six or fewer characters stay unchanged. Non-word characters such as
            // spaces or hyphens break the run.
            public String maskIt(String json) {
                String regex = "(?<=\\w{3})\\w(?=\\w{3})";
                String mask = "*";//掩码内容
                return json.replaceAll(regex, mask);
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no network only clears the spinner; no reload happens in either the
                // online or the offline mode.
                if (!NetUtils.checkNetworkIsAvailable(IdentityVerificationListActivity.this.mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                startRefresh();
            }
        });
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(getListView(android.R.id.list), mSwipeRefreshLayout);
        // Each broadcast from the image downloader re-binds the current rows, which lets
        // convertView pick up photo files that have just arrived.
        SyncServiceDwonCustomerImage.registerReceiver(IdentityVerificationListActivity.this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null)
                    mAdapter.refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed before the base class tears the activity
        // down.
        SyncServiceDwonCustomerImage.unregisterReceiver(IdentityVerificationListActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onResumeNow() {
        // Reloads the list each time this hook runs, with the same online/offline choice as a
        // pull-to-refresh.
        startRefresh();
    }

    private void startReSignEContract(String ts115Id) {
        // The network is checked up front, with a log entry and a toast, so no request is built
        // while offline.
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(getClass().getSimpleName(), "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<ApiResponse4ContractSign>()
                .setActionName("Contract.ContractManage.ContractReSign")
                .addRequestParams("IdentityID", ts115Id)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        MessageUtils.showOkMessageBox(mContext, "", ex.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<ApiResponse4ContractSign>() {
                    @Override
                    public void onRequestSuccess(ApiResponse4ContractSign result) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("url", result.Data.PageUrl);
                        intent.putExtra("title", "在线签约合同");
                        mContext.startActivity(intent);
                    }
                })
                .requestAsyncWithDialog(mContext, ApiResponse4ContractSign.class);
    }

    /**
     * Entry point for every reload: pull-to-refresh, the resume hook and both delete paths. The
     * lessee's online flag chooses the data source.
     */
    protected void startRefresh() {
        if (CM01_LesseeCM.isCoinNeedOnline()) {
            startRefresh_online();
        } else {
            startRefresh_offline();
        }
    }

    /**
     * Common end of both refresh paths. A null resultList becomes an empty list, so the empty view
     * shows instead of stale rows. The add button's enabled state is recomputed from the new row
     * count through isEnableAddIdCard.
     */
    private void startRefresh(List<TS115_IdentityVerificationEntity> resultList) {
        // Without an adapter there is nothing to fill, so only the spinner is cleared.
        if (null == mAdapter) {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        List<IdCardInfo> idCardList = new ArrayList<>();
        if (resultList != null) {
            for (TS115_IdentityVerificationEntity identityVerificationEntity : resultList) {
                idCardList.add(new IdCardInfo(identityVerificationEntity));
            }
        }
        mAdapter.setOriginalItems(idCardList);
        mAdapter.refresh();
        getTextView(R.id.btnRight).setEnabled(CM01_LesseeCM.isEnableAddIdCard(mAdapter.getCount()));
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    protected void startRefresh_offline() {
        // Reads all local TS115 rows directly on the calling thread and reuses the common path.
        List<TS115_IdentityVerificationEntity> resultList = new TS115_IdentityVerificationEntity.DAO(mContext).getList();
        startRefresh(resultList);
    }

    private void startRefresh_online() {
        // Before this success callback runs, getOnline also stores the raw Records JSON in the web
        // API's persisted cache and clears its valid-card list. Other users of that shared
        // instance therefore see the fresh data.
        IdentityVerificationListWebApi.getInstance().getOnline(mContext, new AsyncGetInterface4.OnRequestErrorListener() {
            @Override
            public void onRequestError(Exception ex) {
                // On failure the message is shown and the spinner cleared, while the adapter keeps
                // its previous rows.
                ToastEx.makeTextAndShowLong(ex.getMessage());
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }, new AsyncGetInterface4.OnRequestSuccessListener<IdentityVerificationListWebApi.ApiResponse>() {
            @Override
            public void onRequestSuccess(IdentityVerificationListWebApi.ApiResponse result) {
                ToastEx.show("更新完毕");
                // A response without Data is treated as an empty list.
                startRefresh(result.Data == null ? null : result.Data.getEntityList());
            }
        });
    }

    /**
     * Row model copied from one TS115 entity at construction; the adapter binds its rows from
     * these objects, not from the entities.
     */
    public static class IdCardInfo {
        private final String TS115Id;
        private final CharSequence IdCardName;
        private final CharSequence IdCardNumber;
        private final String StateKey;
        private final boolean isHadEContract;//是否存在电子合同
        private final CharSequence Photo;

        public CharSequence getIdCardName() {
            return IdCardName;
        }

        public CharSequence getIdCardNumber() {
            return IdCardNumber;
        }

        public CharSequence getPhoto() {
            return Photo;
        }

        /**
         * The e-contract flag is derived once, from the entity's ECAddress: any non-blank address
         * counts as an existing contract.
         */
        public IdCardInfo(TS115_IdentityVerificationEntity entity) {
            this.TS115Id = entity.getTID();
            this.IdCardName = entity.getIDCardName();
            this.IdCardNumber = entity.getIDCardNumber();
            this.StateKey = entity.getStatusKey();
            this.Photo = entity.getIDCardZM();
            this.isHadEContract = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getECAddress());
        }

        public String getStateKey() {
            return StateKey;
        }

        /**
         * Known codes get coloured HTML text for the row's state label. Any other value becomes
         * plain text with the raw key appended, so key 04 gives the unknown-state label followed
         * by 04.
         */
        public CharSequence getStateName() {
            switch (TextUtils.valueOfNoNull(StateKey)) {
                case "01":
                    return Html.fromHtml("<font color='red'>待审核</font>");
                case "02":
                    return Html.fromHtml("<font color='#45c01a'>审核通过</font>");
                case "03":
                    return Html.fromHtml("<font color='gray'>审核不通过</font>");
                default:
                    return "未知状态" + TextUtils.valueOfNoNull(StateKey);
            }
        }

        public String getTS115Id() {
            return TS115Id;
        }

        //01 待审核 02 审核通过 03 审核不通过
        public boolean isCanDelete() {
            // Any code other than these three cannot be deleted.
            switch (TextUtils.valueOfNoNull(StateKey)) {
                case "01"://待审核=可以删除
                    return true;
                case "02": //审核通过=根据参数判断是否需要控制
                    return CM01_LesseeCM.isEnableDeleteTs115WhenPass();
                case "03": //审核不通过=可以删除
                    return true;
                default:
                    return false;
            }
        }

        public boolean isHadEContract() {
            return isHadEContract;
        }
    }
}
