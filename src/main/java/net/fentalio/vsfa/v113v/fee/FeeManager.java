/*
 * Refreshes a customer's fee agreement data and keeps the block list that comes with it. The local
 * path starts a background sync task and reports its end back through a Handler. The online path
 * calls a download interface and writes each returned JSON array into its table through the
 * matching DAO. Both paths turn the given SwipeRefreshLayout spinner on first, turn it off when a
 * result arrives, and run onSuccess only after a successful outcome. The raw CusBlock JSON from
 * the online response is kept in CustomerBlockInfoTempState, and CustomerBlockInfo objects are
 * parsed back out of it.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.SyncTaskProcessModes;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v113v.fee.jmlmp.MS311_FeePlayApplyEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS140_FeeBlockEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS132_FeePlayApplyFeeIDEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.TS133_FeePlayApplyPicEntity;
import net.fentalio.vsfa.v104v.work.entity.TS74_FeeExChangeRecordEntity;

public class FeeManager {

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the Handler below
     * binds to the calling thread's looper; sync progress is funneled through it so the spinner
     * and toasts are touched only on that thread.
     */
    public static void refreshFeeAgreementInfoLocal(Context context, final SwipeRefreshLayout mSwipeRefreshLayout, final Runnable onSuccess) {
        try {
            mSwipeRefreshLayout.setRefreshing(true);
            // Message code 102 is the only one handled, and its obj carries the final task status
            // as text.
            final Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 102) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Only status "2" counts as success; "3" shows the failure toast and skips
                        // onSuccess.
                        boolean isSuccess = "2".equals(TextUtils.valueOfNoNull(msg.obj));
                        if (!isSuccess) {
                            ToastEx.makeTextAndShowLong("更新失败");
                        } else {
                            onSuccess.run();
                            ToastEx.makeTextAndShowLong("更新完毕");
                        }
                    }
                    return false;
                }
            });

            // A new random UUID is used as the task id on every call.
            SyncTaskManager.createDownloadDataTask(context, RandomUtils.getRrandomUUID(), "CustomerVisit", SyncTaskProcessModes.ASync, new IProgressListener() {
                @Override
                public void notifyProcess(String message, int process, int max) {
                    // This overload delegates with null task info, which the four-argument version
                    // ignores, so plain progress updates never end the refresh.
                    notifyProcess(message, process, max, null);
                }

                @Override
                public void notifyProcess(String message, int process, int max, SyncTaskInfo info) {
                    if (info == null) return;
                    // Status "1" is ignored and only "2" or "3" posts the final message; any other
                    // status sends nothing, so the spinner stays on until one of those arrives.
                    if ("1".equals(info.getStatus())) {
                        return;
                    } else if ("2".equals(info.getStatus()) || "3".equals(info.getStatus())) {
                        android.os.Message msg = mHandler.obtainMessage();
                        msg.what = 102;
                        msg.obj = info.getStatus();
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if creating the task throws; the spinner is reset here because no
            // status message will arrive.
            mSwipeRefreshLayout.setRefreshing(false);
            ToastEx.makeTextAndShowLong("更新失败!");
        }
    }

    /**
     * Downloads every fee agreement table for one customer and stores it locally; the request
     * carries the customer id plus fixed version and dealer-name parameters, and no dialog is
     * shown, so the spinner is the only progress indicator.
     */
    public static void refreshFeeAgreementInfoOnline(final Context mContext, final SwipeRefreshLayout mSwipeRefreshLayout, final String customerId, final Runnable onSuccess) {
        mSwipeRefreshLayout.setRefreshing(true);
        new AsyncGetInterface<>(mContext, "JML.FeeAgreement.Download", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<SearchFeeAgreementChild>() {
            @Override
            public void onAsyncGetInterfaceCompleted(SearchFeeAgreementChild result) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A null result returns silently, with the spinner already off and onSuccess not
                // run.
                if (result == null) return;
                if (result.isResultHadError()) {
                    MessageUtils.showOkMessageBox(mContext, "信息", result.Message);
                } else {
                    try {
                        // An absent MS174 payload, or the literal text "null", means nothing is
                        // saved: the method returns without writing any table or calling
                        // onSuccess.
                        if (result.Data.MS174 == null || "null".equals(result.Data.MS174)) {
                            return;
                        }
                        // onSuccess runs only after every table save has completed.
                        parseJsonObject(result);
                        onSuccess.run();
                        ToastEx.makeTextAndShowLong("更新完毕");
                        return;
                    } catch (Exception e) {
                        LogEx.e("搜索费用接口异常", e);
                        ToastEx.makeTextAndShowLong("数据解析出错:" + e.getMessage());
                    }
                }
            }

            // Each Data field is JSON array text that is turned into a list of the matching entity
            // class and handed to that table's DAO, one table after another in the order below;
            // CusBlock is not parsed here but stored as raw JSON.
            private void parseJsonObject(SearchFeeAgreementChild result) throws Exception {
                new MS174_FeeAgreementEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.MS174, MS174_FeeAgreementEntity.class));
                new TS68_FeeAgreementDtlEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.TS68, TS68_FeeAgreementDtlEntity.class));
                new TS69_FeePaymentDtlEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.TS69, TS69_FeePaymentDtlEntity.class));
                new TS70_FeeExChangeDtlEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.TS70, TS70_FeeExChangeDtlEntity.class));
                new TS71_FeeAgreementPicEntity.Dao(mContext).save(JsonUtils.fromJSONArray(result.Data.TS71, TS71_FeeAgreementPicEntity.class));
                new TS74_FeeExChangeRecordEntity.Dao(mContext).save(JsonUtils.fromJSONArray(result.Data.TS74, TS74_FeeExChangeRecordEntity.class));
                new MS311_FeePlayApplyEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.MS311, MS311_FeePlayApplyEntity.class));
                new TS132_FeePlayApplyFeeIDEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.TS132, TS132_FeePlayApplyFeeIDEntity.class));
                new TS133_FeePlayApplyPicEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.TS133, TS133_FeePlayApplyPicEntity.class));
                new RS140_FeeBlockEntity.DAO(mContext).save(JsonUtils.fromJSONArray(result.Data.RS140, RS140_FeeBlockEntity.class));
                new FeeManager.CustomerBlockInfoTempState().save(result.Data.CusBlock);
            }
        }, SearchFeeAgreementChild.class)
                .setIsShowDialog(false)
                .addRequestParams("CustomerID", customerId)
                .addRequestParams("APIVersion", 20201125)
                .addRequestParams("IsNeedDealerName", 1)
                .execute();
    }

    /**
     * Response wrapper whose Data is SearchFeeAgreementPale; its error flag and Message drive the
     * error branch in the callback.
     */
    private static class SearchFeeAgreementChild extends AsyncBaseEntity<SearchFeeAgreementPale> {
    }

    /**
     * Download payload: each field holds one table's rows as JSON array text, and CusBlock holds
     * the customer block list as JSON.
     */
    private static class SearchFeeAgreementPale {
        String MS174;
        String TS68;
        String TS69;
        String TS70;
        String TS71;
        String TS74;

        String MS311;
        String TS132;
        String TS133;
        String RS140;

        String CusBlock;
    }

    /**
     * Persists the customer block list as one JSON string under the key "JSON" in a state store
     * named CustomerBlockInfoTempState; readers parse it afresh on every call.
     */
    public static class CustomerBlockInfoTempState extends BaseState {
        public CustomerBlockInfoTempState() {
            super("CustomerBlockInfoTempState");
        }

        /**
         * Linear scan over a freshly parsed list that returns the first entry whose null-safe
         * block id equals blockId, or null when none matches; a null blockId never matches.
         */
        public CustomerBlockInfo getCustomerBlockInfoByBlockId(String blockId) {
            for (CustomerBlockInfo customerBlockInfo : getCustomerBlockInfoList()) {
                if (customerBlockInfo.getBlockID().equals(blockId)) {
                    return customerBlockInfo;
                }
            }
            return null;
        }

        public List<CustomerBlockInfo> getCustomerBlockInfoList() {
            // Parses the stored JSON into a new list on each call and passes an empty list as the
            // fallback value.
            return JsonUtils.fromJson(getString("JSON", null), new TypeToken<ArrayList<CustomerBlockInfo>>() {
            }.getType(), new ArrayList<CustomerBlockInfo>());
        }

        public void save(String json) {
            // Blank or whitespace-only input removes the stored value instead of saving it, so
            // later reads get the empty fallback; commit then persists either change.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(json)) {
                remove("JSON");
            } else {
                putString("JSON", json);
            }
            commit();
        }
    }

    /**
     * One block entry, parsed from the CusBlock JSON or built from key-value pairs; most getters
     * turn null into a string, and the fee item, tag and PinXiang lookups are derived from the
     * stored id fields.
     */
    public static class CustomerBlockInfo {
        public String BlockID;
        public String BlockName;
        private String DealerID;
        public String DealerName;
        private String FeeItemIDs;
        private String FeeTagKeys;
        /**
         * Cache for getFeeTagKeyValueEntityList, built on the first call and reused afterwards.
         */
        private List<KeyValueEntity> mFeeTagKeyValueEntityList;
        public String PersonName;

        private String PinXiangID;

        public CustomerBlockInfo() {
        }

        /**
         * blockEntity must be non-null. Without a dealer, the entry still gets an empty dealer id
         * and a fallback dealer name, and a warning is logged with the block id and name.
         */
        public CustomerBlockInfo(KeyValueEntity blockEntity, KeyValueEntity dealerEntity) {
            this.BlockID = blockEntity.getKey();
            this.BlockName = blockEntity.getValue();
            if (dealerEntity == null) {
                this.DealerID = "";
                this.DealerName = "其它";
                LogEx.w(CustomerBlockInfo.class.getSimpleName(), "找不到该片区对应的经销商信息", "BlockID=", this.BlockID, "BlockName=", this.BlockName);
            } else {
                this.DealerID = dealerEntity.getKey();
                this.DealerName = dealerEntity.getValue();
            }
        }

        public String getBlockID() {
            return TextUtils.valueOfNoNull(BlockID);
        }

        public void setBlockID(String blockID) {
            BlockID = blockID;
        }

        public String getBlockName() {
            return TextUtils.valueOfNoNull(BlockName);
        }

        public void setBlockName(String blockName) {
            BlockName = TextUtils.valueOfNoNull(blockName);
        }

        /**
         * Unlike the other getters, this returns the raw value, which can be null.
         */
        public String getDealerID() {
            return DealerID;
        }

        public void setDealerID(String dealerID) {
            DealerID = dealerID;
        }

        public String getDealerName() {
            return TextUtils.valueOfNoNull(DealerName);
        }

        public void setDealerName(String dealerName) {
            DealerName = TextUtils.valueOfNoNull(dealerName);
        }

        /**
         * Splits the comma-separated ids, so "A,B" gives [A, B]. Blank input gives a new mutable
         * empty list, while a split result is a fixed-size list backed by the array, so adding or
         * removing throws.
         */
        public List<String> getFeeItemIdList() {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(FeeItemIDs)) {
                return new ArrayList<>();
            }
            return Arrays.asList(TextUtils.fastSplit(',', FeeItemIDs));
        }

        /**
         * Loads every MS175 fee item and keeps those whose TID is in the id list. The result
         * follows the DAO's order, not the id order, and the table is read again on every call.
         */
        public List<MS175_FeeItemEntity> getFeeItemList() {
            List<String> feeItemIdList = getFeeItemIdList();
            if (feeItemIdList.isEmpty()) {
                return new ArrayList<>();
            }
            List<MS175_FeeItemEntity> feeItemEntityList = new ArrayList<>();
            List<MS175_FeeItemEntity> allList = new MS175_FeeItemEntity.DAO(VSfaApplication.getInstance()).getList();
            for (MS175_FeeItemEntity feeItemEntity : allList) {
                if (feeItemIdList.contains(feeItemEntity.getTID())) {
                    feeItemEntityList.add(feeItemEntity);
                }
            }
            return feeItemEntityList;
        }

        /**
         * Same splitting rules as getFeeItemIdList, applied to the tag keys.
         */
        public List<String> getFeeTagKeyList() {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(FeeTagKeys)) {
                return new ArrayList<>();
            }
            return Arrays.asList(TextUtils.fastSplit(',', FeeTagKeys));
        }

        /**
         * Computed once per instance by matching the tag keys against the key-value entries of set
         * C267, keeping that set's order; later calls return the same cached list object.
         */
        public List<KeyValueEntity> getFeeTagKeyValueEntityList() {
            if (mFeeTagKeyValueEntityList == null) {
                mFeeTagKeyValueEntityList = new ArrayList<>();
                List<String> feeTagKeyList = getFeeTagKeyList();
                if (!feeTagKeyList.isEmpty()) {
                    List<KeyValueEntity> allFeeTagKeyList = SCM04_LesseeKey.getKeyValueEntityList("C267");
                    for (KeyValueEntity keyValueEntity : allFeeTagKeyList) {
                        if (feeTagKeyList.contains(keyValueEntity.getKey())) {
                            mFeeTagKeyValueEntityList.add(keyValueEntity);
                        }
                    }
                }
            }
            return mFeeTagKeyValueEntityList;
        }

        public String getPersonName() {
            return TextUtils.valueOfNoNull(PersonName);
        }

        public void setPersonName(String personName) {
            PersonName = TextUtils.valueOfNoNull(personName);
        }

        /**
         * A non-blank stored value wins. Otherwise each call looks the id up from the first
         * non-deleted MS320_Block row whose TID is this block id, and valueOfNoNull turns a
         * missing row into a non-null string.
         */
        public String getPinXiangID() {
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(PinXiangID)) {
                return PinXiangID;
            } else {
                return TextUtils.valueOfNoNull(
                        DBHelper.getStringByArgs("select PinXiangID\n" +
                                "from MS320_Block\n" +
                                "where IsDelete = 0\n" +
                                "  AND TID = ?1\n" +
                                "LIMIT 1;", new String[]{getBlockID()}));
            }
        }
    }
}
