/*
 * Downloads a vehicle's delivery data from the server and replaces the local copy with it. Calling
 * show() checks that the network is up, that no customer visit is in progress and that no task is
 * still waiting to upload. If all pass, it starts an async call to "VehicleCall.VSFAData.Download"
 * and does not call super.show(). This class receives the async result itself, parses the JSON
 * string fields into in-memory entity lists, and writes them in one database transaction. Feedback
 * comes from toasts, the async progress dialog and an error alert, and the listener hears success
 * or failure.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.TS106_VehicleOutPartnerDetailEntity;
import net.fentalio.vsfa.v104v.work.LastVisitState;
import net.fentalio.vsfa.v104v.work.entity.MS31_SaleNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryCustomerEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryLoadVehicleDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryLoadVehiclesEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliverySaleNoteDetailEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryVehicleEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.DeliveryVehicleStockEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.MS93_DeliveryOrderStatusEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.RS09_Customer_CustomerGroupEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.RS49_DeliveryTask_DeliveryOrderEntity;
import net.fentalio.vsfa.v110v.vehicle.delivery.entity.TS34_DeliveryOrderDetailEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the async completion listener itself, so the reply from the request built in
 * invokeAsync returns to onAsyncGetInterfaceCompleted on this instance.
 */
public class DownDeliveryDialog extends BaseDialog implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<DownDeliveryDialog.AsyncDeliveryResponse> {

    /**
     * Assigned only in invokeAsync. The completion handler and parsingData read its progress
     * dialog, request URL and request content, so they depend on invokeAsync having run first.
     */
    private AsyncGetInterface<AsyncDeliveryResponse> mSyncInterface;
    /**
     * May be null; every notification checks it before calling.
     */
    private final OnDownloadListener mOnDownloadListener;

    public DownDeliveryDialog(Context context, OnDownloadListener onDownloadListener) {
        super(context);
        mOnDownloadListener = onDownloadListener;
        // Back press and outside touches cannot close the dialog while a download is running.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Creates a new async request on each call, passing this dialog as the callback and
     * AsyncDeliveryResponse as the type the reply is mapped into.
     */
    private void invokeAsync() {
        mSyncInterface = new AsyncGetInterface<AsyncDeliveryResponse>(getContext(),
                "VehicleCall.VSFAData.Download",
                DownDeliveryDialog.this,
                AsyncDeliveryResponse.class);
        // The progress dialog is left open so that onAsyncGetInterfaceCompleted can close it after
        // parsing and saving finish.
        mSyncInterface.setIsNeedSelfDismiss(false);
        mSyncInterface.execute();
    }

    /**
     * The checks run in a fixed order and stop at the first that fails. For example, with no
     * network the user sees only the no-network toast, even if a visit is also in progress.
     */
    private boolean isCanDownload() {
        if (!NetUtils.checkNetworkIsAvailable(VSfaApplication.getInstance().getApplicationContext())) {
            ToastEx.makeTextAndShowLong(R.string.sync_no_net_unupload);
            return false;
        }

        if (VSfaConfig.isHadVisitingCustomer()) {
            ToastEx.makeTextAndShowLong(R.string.info_DistributionInStoresCantDownload);
            return false;
        }

        // Uses a short toast, while the two checks above use long ones.
        if (VSfaConfig.hasUnUploadedTask()) {
            ToastEx.makeTextAndShowShort(R.string.info_UnableDownloadContainingNotUploadedSuccessfully);
            return false;
        }
        return true;
    }

    @Override
    public void onAsyncGetInterfaceCompleted(AsyncDeliveryResponse response) {
        ProgressDialog progressDialog = mSyncInterface.getProgressDialog();
        // A null response means no reply came back. The request URL and content are logged before
        // the listener is told of the failure.
        if (response == null) // 没有得到通信接口返回
        {
            LogEx.i("DownDelivery", "请求地址:", mSyncInterface.getRequestUrl());
            LogEx.i("DownDelivery", "请求内容:", mSyncInterface.getRequestContext());
            LogEx.w("DownDelivery", "响应状态:", "网络异常");

            if (mOnDownloadListener != null)
                mOnDownloadListener.onDownloadFaild();

            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Returns early so the error-branch handling below cannot run on a null response.
            dismiss();
            return;
        }

        // parsingData runs synchronously here, before the dismissal at the end, so the progress
        // dialog stays up through parsing and the database write.
        if (!response.isResultHadError()) {
            parsingData(response);
        } else {
            LogEx.i("DownDelivery", "请求地址:", mSyncInterface.getRequestUrl());
            LogEx.i("DownDelivery", "请求内容:", mSyncInterface.getRequestContext());
            LogEx.i("DownDelivery", "响应内容:", response.Message);
            LogEx.w("DownDelivery", "响应状态:", "下载失败");

            if (mOnDownloadListener != null)
                mOnDownloadListener.onDownloadFaild();

            // Shows the server's Message text in a modal alert that only its confirm button
            // closes.
            new AlertDialog.Builder(getContext())
                    .setMessage(response.Message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    }).create()
                    .show();
        }

        // Reached after both the parse branch and the server-error branch, so the progress dialog
        // closes in either case.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismiss();
    }

    /**
     * Binds the generic response wrapper to DownDeliveryResponseParams; Data, Message and
     * isResultHadError come from AsyncBaseEntity.
     */
    public static class AsyncDeliveryResponse extends AsyncBaseEntity<DownDeliveryResponseParams> {
    }

    /**
     * Each field holds raw JSON text, not parsed objects. Vehicle is read as a single JSON object,
     * DeliveryTaskID is stored as-is, VehicleOutPartners is passed unparsed to its DAO, and the
     * rest are read as JSON arrays.
     */
    public static class DownDeliveryResponseParams {
        public String DeliveryTaskID;
        public String LoadVehicles;
        public String LoadVehicleDetails;
        public String Vehicle;
        public String VehicleStocks;
        public String DeliveryOrdersStatus;
        public String DeliveryOrders;
        public String DeliveryOrderDetails;
        public String SaleNotes;
        public String SaleNoteDetails;
        public String Customers;
        public String DeliveryTaskDeliveryOrders;
        public String VehicleOutPartners;
        public String RsCustomerGroups;
    }

    /**
     * These buffers are filled by parsingData and written by saveAfterPare; nothing in this class
     * clears them.
     */
    private final List<DeliveryLoadVehiclesEntity> mResponseDeliveryLoadVehicle = new ArrayList<DeliveryLoadVehiclesEntity>();
    private final List<DeliveryLoadVehicleDetailEntity> mResponseDeliveryLoadVehicleDetails = new ArrayList<DeliveryLoadVehicleDetailEntity>();
    private final List<DeliveryCustomerEntity> mResponseCustomer = new ArrayList<DeliveryCustomerEntity>();
    private final List<MS31_SaleNoteEntity> mResponseSaleNote = new ArrayList<MS31_SaleNoteEntity>();
    private final List<DeliverySaleNoteDetailEntity> mResponseSaleNoteDetails = new ArrayList<DeliverySaleNoteDetailEntity>();
    private final List<MS93_DeliveryOrderStatusEntity> mResponseDeliveryOrderState = new ArrayList<MS93_DeliveryOrderStatusEntity>();
    private final List<MS92_DeliveryOrderEntity> mResponseDeliveryOrder = new ArrayList<MS92_DeliveryOrderEntity>();
    private final List<TS34_DeliveryOrderDetailEntity> mResponseDeliveryOrderDetails = new ArrayList<TS34_DeliveryOrderDetailEntity>();
    private final List<DeliveryVehicleStockEntity> mVehicleStockList = new ArrayList<DeliveryVehicleStockEntity>();
    private DeliveryVehicleEntity mVehicle;
    private final LastVisitState mLastVisitState = new LastVisitState();
    /**
     * Unlike the lists above, these two are not final, but nothing here reassigns them.
     */
    private List<RS09_Customer_CustomerGroupEntity> mCustomerGroup = new ArrayList<>();
    private List<RS49_DeliveryTask_DeliveryOrderEntity> mRS49List = new ArrayList<>();

    /**
     * Turns each non-empty JSON string into entities, saves them, and then reports the result. Any
     * exception stops the remaining steps and goes to one of the two catch blocks, which report
     * failure.
     */
    private void parsingData(AsyncDeliveryResponse response) {
        try {

            // 配送任务ID
            VSfaConfig.setDeliveryTaskID(response.Data.DeliveryTaskID);

            // 装车单
            if (!TextUtils.isEmpty(response.Data.LoadVehicles)) {
                // Malformed text makes the JSONArray constructor throw JSONException, which the
                // first catch reports along with the parser's message.
                JSONArray jsonArray = new JSONArray(response.Data.LoadVehicles);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseDeliveryLoadVehicle.add(JsonUtils.fromJSONObject(jsonObject, DeliveryLoadVehiclesEntity.class));
                }
            }

            // 装车明细
            if (!TextUtils.isEmpty(response.Data.LoadVehicleDetails)) {
                JSONArray jsonArray = new JSONArray(response.Data.LoadVehicleDetails);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseDeliveryLoadVehicleDetails.add(JsonUtils.fromJSONObject(jsonObject, DeliveryLoadVehicleDetailEntity.class));
                }
            }

            // 车台信息
            if (!TextUtils.isEmpty(response.Data.Vehicle)) {
                // Parsed as one object rather than an array. When the string is empty, mVehicle
                // stays null and saveAfterPare writes no vehicle row.
                mVehicle = JsonUtils.fromJSONObject(new JSONObject(response.Data.Vehicle), DeliveryVehicleEntity.class);
            }

            // 车台库存
            if (!TextUtils.isEmpty(response.Data.VehicleStocks)) {
                JSONArray jsonArray = new JSONArray(response.Data.VehicleStocks);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mVehicleStockList.add(JsonUtils.fromJSONObject(jsonObject, DeliveryVehicleStockEntity.class));
                }
            }

            // 提货单状态信息
            if (!TextUtils.isEmpty(response.Data.DeliveryOrdersStatus)) {
                JSONArray jsonArray = new JSONArray(response.Data.DeliveryOrdersStatus);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseDeliveryOrderState.add(JsonUtils.fromJSONObject(jsonObject, MS93_DeliveryOrderStatusEntity.class));
                }
            }

            // 提货单
            if (!TextUtils.isEmpty(response.Data.DeliveryOrders)) {
                JSONArray jsonArray = new JSONArray(response.Data.DeliveryOrders);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseDeliveryOrder.add(JsonUtils.fromJSONObject(jsonObject, MS92_DeliveryOrderEntity.class));
                }
            }

            // 提货单明细
            if (!TextUtils.isEmpty(response.Data.DeliveryOrderDetails)) {
                JSONArray jsonArray = new JSONArray(response.Data.DeliveryOrderDetails);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseDeliveryOrderDetails.add(JsonUtils.fromJSONObject(jsonObject, TS34_DeliveryOrderDetailEntity.class));
                }
            }

            // 销售订单
            if (!TextUtils.isEmpty(response.Data.SaleNotes)) {
                JSONArray jsonArray = new JSONArray(response.Data.SaleNotes);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseSaleNote.add(JsonUtils.fromJSONObject(jsonObject, MS31_SaleNoteEntity.class));
                }
            }

            // 销售订单明细
            if (!TextUtils.isEmpty(response.Data.SaleNoteDetails)) {
                JSONArray jsonArray = new JSONArray(response.Data.SaleNoteDetails);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseSaleNoteDetails.add(JsonUtils.fromJSONObject(jsonObject, DeliverySaleNoteDetailEntity.class));
                }
            }

            // 客户
            if (!TextUtils.isEmpty(response.Data.Customers)) {
                JSONArray jsonArray = new JSONArray(response.Data.Customers);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mResponseCustomer.add(JsonUtils.fromJSONObject(jsonObject, DeliveryCustomerEntity.class));
                }
            }

            // 客户组表
            if (!TextUtils.isEmpty(response.Data.RsCustomerGroups)) {
                JSONArray jsonArray = new JSONArray(response.Data.RsCustomerGroups);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mCustomerGroup.add(JsonUtils.fromJSONObject(jsonObject, RS09_Customer_CustomerGroupEntity.class));
                }
            }

            //配送任务提货单关系表 RS49
            if (!TextUtils.isEmpty(response.Data.DeliveryTaskDeliveryOrders)) {
                JSONArray jsonArray = new JSONArray(response.Data.DeliveryTaskDeliveryOrders);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Built field by field instead of through JsonUtils so that IsDelete can be
                    // normalized. If any of the four keys is missing, org.json's get throws
                    // JSONException.
                    RS49_DeliveryTask_DeliveryOrderEntity rs49Row = new RS49_DeliveryTask_DeliveryOrderEntity();
                    jsonObject = jsonArray.getJSONObject(i);
                    rs49Row.setDeliveryOrderID(TextUtils.valueOfNoNull(jsonObject.get("DeliveryOrderID")));
                    rs49Row.setDeliveryTaskID(TextUtils.valueOfNoNull(jsonObject.get("DeliveryTaskID")));
                    // If the text form of IsDelete equals "true", the row stores "1"; any other
                    // value, such as "false" or "0", stores "0".
                    if("true".equals(TextUtils.valueOfNoNull(jsonObject.get("IsDelete")))){
                        rs49Row.setIsDelete("1");
                    }else {
                        rs49Row.setIsDelete("0");
                    }
                    rs49Row.setTID(TextUtils.valueOfNoNull(jsonObject.get("TID")));
                    mRS49List.add(rs49Row);
                }
            }

            //厂商
            new TS106_VehicleOutPartnerDetailEntity.DAO(getContext()).saveWhenDownloaded(response.Data.VehicleOutPartners);

            // Any exception from the database write propagates and is handled by the generic catch
            // below.
            saveAfterPare();

            if (mOnDownloadListener != null) mOnDownloadListener.onDownloadSuccess();

            // The download-success flag is set only after the save returns and the listener has
            // been told.
            VSfaConfig.setIsDownloadSuccess(1);
            ToastEx.makeTextAndShowShort(R.string.info_DownloadDistributionDataSuccessfully);
            LogEx.i("DownDelivery", "响应状态:", "下载并保存数据成功");

        } catch (JSONException e) {
            LogEx.i("DownDelivery", "请求地址:", mSyncInterface.getRequestUrl());
            LogEx.i("DownDelivery", "请求内容:", mSyncInterface.getRequestContext());
            LogEx.e("DownDelivery", "响应状态:", "获取提货单异常", e);

            if (mOnDownloadListener != null) mOnDownloadListener.onDownloadFaild();

            ToastEx.makeTextAndShowLong(getContext().getString(R.string.info_DataParsingError) + e.getMessage());
        } catch (Exception e) {
            LogEx.i("DownDelivery", "请求地址:", mSyncInterface.getRequestUrl());
            LogEx.i("DownDelivery", "请求内容:", mSyncInterface.getRequestContext());
            LogEx.e("DownDelivery", "响应状态:", "下载数据出现未知异常", e);

            if (mOnDownloadListener != null) mOnDownloadListener.onDownloadFaild();

            ToastEx.makeTextAndShowLong(R.string.info_DownloadAbnormalUnknownData);
        }
    }

    /**
     * Empties five tables, then saves every parsed list, all inside one DBHelper.runInTransaction
     * call. The order, order-detail, order-status, sale-note, customer and customer-group tables
     * are not cleared here; their rows only go through each DAO's save.
     */
    private void saveAfterPare() throws Exception {
        DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
            @Override
            public void runInTransaction() throws Exception {
                // 清空原装车信息
                DBHelper.execSQL("delete from  " + "MS13_LoadVehicle");
                DBHelper.execSQL("delete from  " + "TS03_LoadVehicleDetail");
                DBHelper.execSQL("delete from  " + "MS33_Stock");
                DBHelper.execSQL("delete from  " + "MS09_Vehicle");
                DBHelper.execSQL("delete from  " + "RS49_DeliveryTask_DeliveryOrder");

                // 保存下载的数据
                new DeliveryLoadVehiclesEntity.DeliveryLoadVehiclesEntityDao(getContext()).save(mResponseDeliveryLoadVehicle);
                new DeliveryLoadVehicleDetailEntity.DeliveryLoadVehicleDetailEntityDao(getContext()).save(mResponseDeliveryLoadVehicleDetails);
                new MS92_DeliveryOrderEntity.DAO(getContext()).save(mResponseDeliveryOrder);
                new TS34_DeliveryOrderDetailEntity.DAO(getContext()).save(mResponseDeliveryOrderDetails);
                new MS93_DeliveryOrderStatusEntity.Dao(getContext()).save(mResponseDeliveryOrderState);
                new MS31_SaleNoteEntity.DAO(getContext()).save(mResponseSaleNote);
                new DeliverySaleNoteDetailEntity.DeliverySaleNoteDetailEntityDao(getContext()).save(mResponseSaleNoteDetails);
                new DeliveryCustomerEntity.DeliveryCustomerEntityDao(getContext()).save(mResponseCustomer);
                new RS09_Customer_CustomerGroupEntity.DeliveryCustomerGroupEntityDao(getContext()).save(mCustomerGroup);
                new DeliveryVehicleStockEntity.DeliveryVehicleStockEntityDao(getContext()).save(mVehicleStockList);
                // MS09_Vehicle was already emptied above, so when no vehicle came back, that table
                // stays empty.
                if (mVehicle != null)
                    new DeliveryVehicleEntity.DeliveryVehicleEntityDao(getContext()).save(mVehicle);
                new RS49_DeliveryTask_DeliveryOrderEntity.DAO(getContext()).save(mRS49List);
            }
        });
    }

    @Override
    public void show() {
        if (isCanDownload()) {
            invokeAsync();
        } else {
            if (mOnDownloadListener != null) mOnDownloadListener.onDownloadFaild();
        }
    }

    /**
     * Callbacks for the result. Only one fires per outcome: onDownloadSuccess after data is saved,
     * or onDownloadFaild when a check, the request or the save fails.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloadFaild();
    }
}
