/*
 * Prints a set of visit records one after another and shows each row's print status. The caller
 * passes the rows as JSON, and the data model owns the list, the per-row status and the choice of
 * the next row. Once the model is ready, the screen listens for local broadcasts sent when a print
 * dialog is shown and when it is dismissed, then starts on the first row. Each row moves through
 * requesting, printing and finished, driven by the WebApi4HongChong call and those broadcasts. A
 * finished row starts the next, and a toast reports the end once no row is left.
 */
package net.fentalio.vsfa.v110v.vehicle.hongchong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;

public class HongChongeBatchPrintActivity extends VSfaBaseActivity3<HongChongeBatchPrintModel> {

    private BroadcastReceiver mPrintDoingEventReceiver;
    private BroadcastReceiver mPrintFinishedEventReceiver;

    public static void startActivity(AvoidOnActivityResultStarter activity, List<HongChongEntity.HongChongInfoData> dataList) {
        // A null or empty selection opens nothing. Otherwise the rows travel as a JSON string in
        // the "ListJson" extra.
        if (dataList != null && !dataList.isEmpty()) {
            Intent intent = new Intent(activity.getContext(), HongChongeBatchPrintActivity.class);
            intent.putExtra("ListJson", JsonUtils.toJson(dataList));
            activity.startActivityForResult(intent, null);
        }
    }

    public BroadcastReceiver getPrintDoingEventReceiver() {
        // Receivers are created lazily and kept in fields, so registration in onModelReady and
        // unregistration in onDestroy use the same instance.
        if (mPrintDoingEventReceiver == null) {
            mPrintDoingEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onPrintDoing();
                }
            };
        }
        return mPrintDoingEventReceiver;
    }

    private BroadcastReceiver getPrintFinishedEventReceiver() {
        if (mPrintFinishedEventReceiver == null) {
            mPrintFinishedEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onPrintFinished();
                }
            };
        }
        return mPrintFinishedEventReceiver;
    }


    private BaseAdapterEx3<HongChongEntity.HongChongInfoData> mAdapter;

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        getTextView(R.id.txvTitle).setText("批量打印列表");

        getTextView(R.id.btnRight).setText("重试");
        getTextView(R.id.btnRight).setOnClickListener(v -> onRetryClick());

        // The adapter starts without items and is filled in onModelReady once the data model
        // exists.
        getListView(android.R.id.list).setAdapter(mAdapter = new BaseAdapterEx3<HongChongEntity.HongChongInfoData>(mContext, R.layout.batch_print_list_item, null) {
            private final CustomerListItemStatus mCustomerListItemStatus = new CustomerListItemStatus();

            @Override
            public void convertView(ViewHolder holder, HongChongEntity.HongChongInfoData item) {
                holder.getTextView(R.id.txvName).setText(item.CustomerInfoName);
                TextView txvStatus = holder.getTextView(R.id.txvStatus);
                // Status values are compared by reference against the model's constants. Waiting,
                // requesting or printing, finished, and abort each reuse a customer-list status
                // style. Any other value hides the status view. The label text is set last from
                // the model's status name.
                KeyValueEntity status = requireDataModel().getStatus(item.TID);
                if (status == HongChongeBatchPrintModel.PRINT_STATUS_WATTING) {
                    txvStatus.setVisibility(View.VISIBLE);
                    mCustomerListItemStatus.initView_Status(txvStatus, "visiting");
                } else if (status == HongChongeBatchPrintModel.PRINT_STATUS_REQUESTING || status == HongChongeBatchPrintModel.PRINT_STATUS_PRINTING) {
                    txvStatus.setVisibility(View.VISIBLE);
                    mCustomerListItemStatus.initView_Status(txvStatus, "hadDelivered");
                } else if (status == HongChongeBatchPrintModel.PRINT_STATUS_FINISHED) {
                    txvStatus.setVisibility(View.VISIBLE);
                    mCustomerListItemStatus.initView_Status(txvStatus, "hadVisit");
                } else if (status == HongChongeBatchPrintModel.PRINT_STATUS_ABORT) {
                    txvStatus.setVisibility(View.VISIBLE);
                    mCustomerListItemStatus.initView_Status(txvStatus, "needDelivered");
                } else {
                    txvStatus.setVisibility(View.GONE);
                }
                txvStatus.setText(requireDataModel().getStatusName(item.TID));
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastUtils.unregisterReceiver(getPrintDoingEventReceiver());
        LocalBroadcastUtils.unregisterReceiver(getPrintFinishedEventReceiver());
        super.onDestroy();
    }

    @Override
    public void onModelReady() {
        // The rows are shown before the listeners are registered and the first print starts, so
        // status refreshes always have rows to draw.
        mAdapter.setOriginalItems(requireDataModel().getList());
        mAdapter.refresh();
        LocalBroadcastUtils.registerReceiver(getPrintDoingEventReceiver(), new IntentFilter("ACTION_PRINT_DIALOG_SHOWING"));
        LocalBroadcastUtils.registerReceiver(getPrintFinishedEventReceiver(), new IntentFilter("ACTION_PRINT_DIALOG_DISMISS"));
        startPrint(requireDataModel().getNextPrintData());
    }

    private void onPrintDoing() {
        // A print dialog appearing moves the current row from requesting to printing.
        requireDataModel().setCurrentPrintStatus(HongChongeBatchPrintModel.PRINT_STATUS_PRINTING);
        mAdapter.refresh();
    }

    private void onPrintFinished() {
        // A print dialog closing marks the current row finished and moves straight on to the next
        // row from the model. This chaining is what keeps the batch going.
        requireDataModel().setCurrentPrintStatus(HongChongeBatchPrintModel.PRINT_STATUS_FINISHED);
        mAdapter.refresh();
        startPrint(requireDataModel().getNextPrintData());
    }

    @Override
    protected void onResumeNow() {
        // Statuses may change while another screen is in front, so the list is redrawn on resume.
        mAdapter.refresh();
    }

    private void onRetryClick() {
        // The title bar retry button and the retry answer in the error dialog both ask the model
        // for the next row to print.
        startPrint(requireDataModel().getNextPrintData());
    }

    private void startPrint(HongChongEntity.HongChongInfoData data) {
        // A null row means the model has nothing left to print.
        if (data == null) {
            ToastEx.makeTextAndShowLong("批量打印完毕");
            return;
        }
        requireDataModel().setCurrentPrintStatus(HongChongeBatchPrintModel.PRINT_STATUS_REQUESTING);
        mAdapter.refresh();
        // The row is marked requesting before the request is sent. The first callback asks whether
        // to retry: cancel marks the row aborted, and retry calls onRetryClick. The second
        // callback marks the row aborted and then opens printing with the result; later show and
        // dismiss broadcasts move the row on to printing and finished.
        WebApi4HongChong.execute(mContext, data.TID, () -> {
            MessageUtils.showQuestionMessageBox(mContext, R.string.info_api_error_need_retry_print, R.string.label_Cancel, (dialog, which) -> {
                requireDataModel().setCurrentPrintStatus(HongChongeBatchPrintModel.PRINT_STATUS_ABORT);
                mAdapter.refresh();
            }, R.string.label_again, (dialog, which) -> {
                onRetryClick();
            });
        }, result -> {
            requireDataModel().setCurrentPrintStatus(HongChongeBatchPrintModel.PRINT_STATUS_ABORT);
            HongChongDetailsActivity_MPU.startPrint(mActivity, data.CustomerInfoName, data.StartDateTime, result);
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.batch_print_list;
    }
}
