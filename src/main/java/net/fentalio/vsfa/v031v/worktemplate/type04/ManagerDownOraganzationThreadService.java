/*
 * Downloads each organization's customer and product-customer-group data from the server into a
 * SQLite file of its own, running at most two downloads at once and queueing the rest.
 * startDownloadOraganization starts the service, and onStartCommand either spawns a
 * DownLoadOraganzationThread or queues the org and broadcasts status "1". Each thread posts a
 * request, rebuilds the org's database in paramsResult and reports through notifyProcess, which
 * sends local broadcasts. On status "2" or "3", notifyProcess also posts a message to mHanlder.
 * The running map and the two lists are changed only in onStartCommand and handleMessage, both on
 * the service's main thread.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseService;
import net.fentalio.framework.ProgressListener;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v031v.worktemplate.LocalBroadcast_WhenOnOrgHadDeleted;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.fentalio.vsfa.v104v.work.type04.OrganizatioinDownDBOpenHelper;

public class ManagerDownOraganzationThreadService extends BaseService implements Handler.Callback {

    private static final String url_action;
    private static final String INTENT_EXTRRA_OF_ORG_ID = "下载组织下的客户信息key";
    public static final String INTENT_EXTRA_BROAD_OF_ORG_NAME = "接受到下载的组织名称key";//要下载组织的名称
    public static final String INTENT_EXTRA_BROAD_OF_ORG_KEY = "接受到下载的组织IDkey";//要下载组织的ID
    public static final String INTENT_EXTRA_BROAD_OF_PARENT_ORG_KEY = "接受到下载的组织ID的父key";
    public static final String INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY = "当前下载组织的状态key";
    public static final String BROADCAST_INTENT_FILTER = "manager_down_organization_filter";
    public static final String PROGRESS_BROAD_OF_MAX_PROGRESS = "进度dilog进度最大值";
    public static final String PROGRESS_BROAD_OF_CURRENT = "进度dilog进度值";
    public static final String PROGRESS_BROAD_OF_CAST_OF_TITLE = "进度dilog标题";
    private static final String TAG;

    static {
        // The action name is chosen by the build flag, reused below as the log tag, and formatted
        // into baseHeadType by run().
        url_action = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao
                ? "BaseData.Customer.JMLOfflineSearch"
                : "BaseData.Customer.CusOfflineSearch";
        TAG = url_action;
    }

    private Handler mHanlder;//主线程接收消息执行消息队列弹出的消息

    /**
     * Running downloads keyed by org ID; onStartCommand and handleMessage add entries only while
     * there are fewer than two.
     */
    private Map<String, DownLoadOraganzationThread> mThreadCotain = new HashMap<>();//正在下载的组织线程
    /**
     * Queue of waiting org IDs in arrival order; onStartCommand adds an ID only if it is not
     * already queued.
     */
    private List<String> waitDownOrg = new ArrayList<>();//等待下载的组织
    /**
     * Entries leave waitDownOrg once they are started. An org is taken off this list when it is
     * queued again, so a new request is not skipped.
     */
    private List<String> hadComplate = new ArrayList<>();

    public ManagerDownOraganzationThreadService() {

    }

    /**
     * Removes the org's database file together with its SQLite "-journal" companion; when the main
     * file is absent nothing is deleted.
     */
    private static void deleteDBFile(String fileName) {
        File dbFlie = VSfaApplication.getInstance().getDatabasePath(fileName);
        if (dbFlie.exists()) {
            FileUtils.deleteQuietly(dbFlie.getAbsolutePath() + "-journal");
            FileUtils.deleteQuietly(dbFlie);
        }
    }

    /**
     * Deletes the org's own database file and downOrganization row. When currentOrgId is given, it
     * also deletes the rows of the ancestor IDs collected by getParentIdByChildId, but not their
     * files. Listeners are then told through LocalBroadcast_WhenOnOrgHadDeleted.
     */
    public static void deleteOrg(String mOrgId, String currentOrgId) {
        deleteDBFile(mOrgId);
        List<String> bothIds = new ArrayList<>();
        bothIds.add(mOrgId);
        if (!TextUtils.isEmpty(currentOrgId)) {
            bothIds.addAll(getParentIdByChildId(mOrgId, currentOrgId));
        }
        for (String delOrgId : bothIds) {
            DBHelper.execSQLByArgs(R.string.sql_delete_downOrganization_by_tid, new Object[]{delOrgId});
        }
        LocalBroadcast_WhenOnOrgHadDeleted.sendBroadcast(mOrgId);
    }

    /**
     * 逐级向上收集需要一并删除的上级组织ID
     */
    private static List<String> getParentIdByChildId(String childOrgId, String parentOrgId) {
        ManagerDownOrganizationEntity.Dao dao = new ManagerDownOrganizationEntity.Dao(VSfaApplication.getInstance());
        List<ManagerDownOrganizationEntity> children = dao.getDownOrganizationByParentId(childOrgId, parentOrgId);
        // If the DAO returns any rows for this child/parent pair, the parent is kept and the walk
        // stops here.
        if (children != null && children.size() > 0) {
            return new ArrayList<>();
        }
        // Otherwise parentOrgId is collected and the walk moves up one level. For rows C→P and P→G
        // with no rows from the first query, the call for (C, P) collects P, then the call for (P,
        // G) collects G if G's row has a non-empty ParentID. The walk ends at a row whose ParentID
        // is empty or equals its TID.
        ManagerDownOrganizationEntity parentOrg = dao.getDownOrganizationByOrgId(parentOrgId);
        if (parentOrg != null && !TextUtils.isEmpty(parentOrg.getParentID())) {
            List<String> parentIds = new ArrayList<>();
            parentIds.add(parentOrgId);
            if (!parentOrg.getTID().equals(parentOrg.getParentID())) {
                parentIds.addAll(getParentIdByChildId(parentOrg.getTID(), parentOrg.getParentID()));
            }
            return parentIds;
        }
        return new ArrayList<>();
    }

    public static void startDownloadOraganization(Context context, String orgId) {
        // The org ID reaches onStartCommand as an intent extra.
        Intent intent = new Intent(context, ManagerDownOraganzationThreadService.class);
        intent.putExtra(INTENT_EXTRRA_OF_ORG_ID, orgId);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler binds to the looper of the thread running onStartCommand, so handleMessage
        // later runs on that same thread.
        if (mHanlder == null) {
            mHanlder = new Handler(this);
        }
        if (intent != null) {
            String orgId = intent.getStringExtra(INTENT_EXTRRA_OF_ORG_ID);
            // With a free slot, a thread is started unless this org is already downloading, in
            // which case the request is dropped without a broadcast.
            if (mThreadCotain.size() < 2) {
                if (!mThreadCotain.containsKey(orgId)) {
                    DownLoadOraganzationThread thread = new DownLoadOraganzationThread(this, orgId);
                    mThreadCotain.put(orgId, thread);
                    thread.start();
                }
            } else {
                // With both slots busy, the org is queued once and a status "1" broadcast reports
                // it as waiting. It is also removed from hadComplate so that handleMessage does
                // not skip it.
                if (!waitDownOrg.contains(orgId)) {
                    Intent waitDownOrgIntent = new Intent(BROADCAST_INTENT_FILTER);
                    waitDownOrgIntent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY, orgId);
                    waitDownOrgIntent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY, "1");
                    LocalBroadcastUtils.sendBroadcast(waitDownOrgIntent);
                    hadComplate.remove(orgId);
                    waitDownOrg.add(orgId);
                }
            }
        }
        // START_NOT_STICKY means Android does not recreate the service after its process is
        // killed, so the in-memory queue is lost then.
        return START_NOT_STICKY;
    }

    /**
     * run() writes "1" when a download starts, then "2" when paramsResult succeeds or "3"
     * otherwise.
     */
    private void updateDownOrganzationStatus(String mOrgId, String status) {
        DBHelper.execSQLByArgs(R.string.sql_update_downOrganization_status_by_id, new Object[]{status, mOrgId});
    }

    /**
     * Runs once for each download that ends with status "2" or "3". It frees that org's slot,
     * marks the org complete, then walks the queue in order and fills free slots up to two. New
     * threads are started only after removeAll, and isAlive keeps a thread from being started
     * twice. Returning false lets Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String orgId = msg.getData().getString(INTENT_EXTRA_BROAD_OF_ORG_KEY);
        mThreadCotain.remove(orgId);
        hadComplate.add(orgId);
        List<String> needDelOrg = new ArrayList<>();
        for (String key : waitDownOrg) {
            if (hadComplate.contains(key))
                continue;
            if (!mThreadCotain.containsKey(key) && mThreadCotain.size() < 2) {
                mThreadCotain.put(key, new DownLoadOraganzationThread(this, key));
                needDelOrg.add(key);
            }
        }
        waitDownOrg.removeAll(needDelOrg);
        for (String key : needDelOrg) {
            Thread tempThread = mThreadCotain.get(key);
            if (tempThread != null && !tempThread.isAlive())
                tempThread.start();
        }
        return false;
    }

    /**
     * Called from worker threads to broadcast title, progress out of maxProgress, org ID and
     * status to BROADCAST_INTENT_FILTER listeners. For the final statuses "2" and "3", it also
     * posts the org ID to mHanlder, which onStartCommand creates before any thread exists, so the
     * slot is released on the handler's thread.
     */
    public void notifyProcess(String title, int progress, int maxProgress, String orgId, String statue) {
        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra(PROGRESS_BROAD_OF_CAST_OF_TITLE, title);
        intent.putExtra(PROGRESS_BROAD_OF_CURRENT, progress);
        intent.putExtra(PROGRESS_BROAD_OF_MAX_PROGRESS, maxProgress);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY, orgId);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY, statue);
        LocalBroadcastUtils.sendBroadcast(intent);
        if ("3".equals(statue) || "2".equals(statue)) {
            Bundle msgData = new Bundle();
            msgData.putString(INTENT_EXTRA_BROAD_OF_ORG_KEY, orgId);
            Message msg = new Message();
            msg.setData(msgData);
            mHanlder.sendMessage(msg);
        }
    }

    /**
     * Downloads one org on its own thread. It reports progress and status only through the
     * enclosing service's notifyProcess and updateDownOrganzationStatus, and does not touch the
     * service's maps.
     */
    public class DownLoadOraganzationThread extends Thread implements ProgressListener {

        private ManagerDownOraganzationThreadService mIProgressListener;
        /**
         * Query string appended to the login's API URL; %s becomes url_action.
         */
        private static final String baseHeadType = "?type=Product&action=%s";
        public static final String customer_table_name = "Customers";//下载的客户信息的表名
        public static final String product_customer_group_table_name = "ProductCustomerGroup";//下载的产品分组的表名
        private String mOrgId;

        public DownLoadOraganzationThread(ManagerDownOraganzationThreadService iProgressListener, String orgId) {
            this.mIProgressListener = iProgressListener;
            mOrgId = orgId;
        }

        /**
         * 调用搜索批量客户的接口，上传表头和参数的封装
         *
         * @return 参数手动封装
         */
        private ReqLoadParams getAsyncParams() {
            ReqLoadParams reqLoadEntity = new ReqLoadParams();
            reqLoadEntity.DomainID = VSfaApplication.getInstance().getLoginEntity().getDomainID();
            reqLoadEntity.AccountID = VSfaApplication.getInstance().getLoginEntity().getAccountID();
            reqLoadEntity.PersonID = VSfaApplication.getInstance().getLoginEntity().getPersonID();
            // Only OrgID is sent as Parameters; Token and Locale are left unset.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("OrgID", mOrgId);
            reqLoadEntity.Parameters = jsonObject;
            return reqLoadEntity;
        }

        private String getCreateTableSql(String customer_table_name, Iterator<String> param) {
            // Adds one TEXT column for each non-empty key and makes TID the primary key. For
            // example, keys TID and Name on Customers give "CREATE TABLE IF NOT EXISTS Customers
            // (TID TEXT,Name TEXT,PRIMARY KEY ([TID]))". SQLite accepts the PRIMARY KEY clause
            // only if TID is among the keys.
            String sql = "CREATE TABLE IF NOT EXISTS " + customer_table_name + " (";
            StringBuilder stringBuilder = new StringBuilder(sql);
            while (param.hasNext()) {
                String key = TextUtils.valueOfNoNull(param.next());
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                stringBuilder.append(key).append(" TEXT,");
            }
            stringBuilder.append("PRIMARY KEY ([TID]))");
            return stringBuilder.toString();
        }

        @Override
        public void onProgressUpdate(int dayNum, int currNum, CharSequence startLabel, Object... args) {
            // Integer division turns currNum/dayNum into a 0–100 percentage, so 3 of 12 gives 25;
            // dayNum must not be zero.
            mIProgressListener.notifyProcess("下载中", (100 * currNum) / dayNum, 100, mOrgId, "1");
        }

        /**
         * 返回的数据中，如果又错误或者没有数据就前端给出提示，如果有数据就将数据存入本地数据库。
         *
         * @param mResponseChild 返回的实体类
         */
        private boolean paramsResult(SearchCustomerResponseChild mResponseChild) {
            if (mResponseChild == null) {
                ToastEx.makeTextAndShowShort(/*网络访问出错*/R.string.label_Net_error_info_message);
                return false;
            } else if (mResponseChild.isResultHadError()) {
                ToastEx.makeTextAndShowLong(mResponseChild.Message);
                LogEx.w("下载组织下客户异常", mResponseChild.Message);
                return false;
            }

            SQLiteDatabase db = null;
            try {
                // A missing Customers field, or the literal text "null", is reported as no data
                // and returns false.
                if (mResponseChild.Data.Customers == null || "null".equals(mResponseChild.Data.Customers)) {//没有数据
                    ToastEx.makeTextAndShowLong("没有获取到客户相关实际数据!");
                    return false;
                }

                JSONArray customers = new JSONArray(mResponseChild.Data.Customers);
                // An empty array counts as success but leaves any earlier database file for this
                // org in place.
                if (customers.length() == 0) {
                    return true;
                }
                // Each table's columns come from the keys of its array's first element only.
                String mCreateSql = paramsCreateTableSQL(customer_table_name, customers);
                String pcgsql = "";
                JSONArray pcgs = mResponseChild.Data.ProductCustomerGroup == null
                        ? new JSONArray() : new JSONArray(mResponseChild.Data.ProductCustomerGroup);
                if (pcgs.length() != 0) {
                    pcgsql = paramsCreateTableSQL(product_customer_group_table_name, pcgs);
                }
                // The old file is removed first, so the helper builds a fresh database from the
                // two statements joined by ";". Without product groups, the second statement is
                // empty.
                deleteDBFile(mOrgId);
                db = new OrganizatioinDownDBOpenHelper(VSfaApplication.getInstance(), mOrgId,
                        mCreateSql + ";" + pcgsql)
                        .getReadableDatabase();

                for (int index = 0; index < customers.length(); index++) {
                    ContentValues cusValues = parseCustomerJSON(customers.getJSONObject(index));
                    // CONFLICT_REPLACE lets a later row with the same TID overwrite an earlier
                    // one.
                    db.insertWithOnConflict(customer_table_name, null, cusValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
                for (int index = 0; index < pcgs.length(); index++) {
                    ContentValues cusValues = parseCustomerGroupJSON(pcgs.getJSONObject(index));
                    db.insertWithOnConflict(product_customer_group_table_name, null, cusValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
                return true;
            } catch (Exception ex) {
                LogEx.e("下载离线客户客户异常", ex);
                ToastEx.makeTextAndShowLong("数据解析出错:" + ex.getMessage());
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            return false;
        }

        /**
         * Copies every field as text, dropping values whose text is empty or the word "null".
         */
        private ContentValues parseCustomerGroupJSON(JSONObject customerInfo) throws JSONException {
            ContentValues result = new ContentValues();
            customerInfo.length();
            Iterator<String> customersInfoKeys = customerInfo.keys();
            while (customersInfoKeys.hasNext()) {
                String customerDBKey = TextUtils.valueOfNoNull(customersInfoKeys.next());
                String customerDBValue = TextUtils.valueOfNoNull(customerInfo.get(customerDBKey));
                if ("null".equals(customerDBValue) || TextUtils.isEmpty(customerDBValue))
                    continue;
                result.put(customerDBKey, customerDBValue);
            }
            return result;
        }


        /**
         * Works like parseCustomerGroupJSON, but first drops the audit and RVersion fields,
         * matched case-insensitively. It stores IsDelete as "0" and IsEnabled as "1" whatever the
         * server sent, and these two names match case-sensitively.
         */
        public ContentValues parseCustomerJSON(JSONObject customerInfo) throws JSONException {
            ContentValues result = new ContentValues();
            customerInfo.length();
            Iterator<String> customersInfoKeys = customerInfo.keys();
            while (customersInfoKeys.hasNext()) {
                String customerDBKey = TextUtils.valueOfNoNull(customersInfoKeys.next());
                if (TextUtils.isEmpty(customerDBKey)
                        || "DomainID".equalsIgnoreCase(customerDBKey)
                        || "LastUpdatePersonID".equalsIgnoreCase(customerDBKey)
                        || "LastUpdateAccountID".equalsIgnoreCase(customerDBKey)
                        || "LastUpdateDateTime".equalsIgnoreCase(customerDBKey)
                        || "CreatePersonID".equalsIgnoreCase(customerDBKey)
                        || "CreateAccountID".equalsIgnoreCase(customerDBKey)
                        || "CreateDateTime".equalsIgnoreCase(customerDBKey)
                        || "RVersion".equalsIgnoreCase(customerDBKey)
                        ) {
                    continue;
                }
                if ("IsDelete".equals(customerDBKey)) {
                    result.put(customerDBKey, "0");
                } else if ("IsEnabled".equals(customerDBKey)) {
                    result.put(customerDBKey, "1");
                } else {
                    String customerDBValue = TextUtils.valueOfNoNull(customerInfo.get(customerDBKey));
                    if ("null".equals(customerDBValue) || TextUtils.isEmpty(customerDBValue))
                        continue;
                    result.put(customerDBKey, customerDBValue);
                }
            }
            return result;
        }

        /**
         * 将接口返回的json格式的表头要封装成创建表的语句，返回SQL语句，供后面创建数据表使用
         *
         * @param tableName     表名
         * @param customersInfo 接口返回的表的最小单位的json数据，获取到json数据中得key，作为创建表的表头
         * @return 数据表执行的语句
         */
        private String paramsCreateTableSQL(String tableName, JSONArray customersInfo) throws Exception {

            // getJSONObject(0) throws on an empty array; paramsResult calls this only after
            // checking the array's length.
            JSONObject customerInfo = customersInfo.getJSONObject(0);
            return getCreateTableSql(tableName, customerInfo.keys());

        }

        @Override
        public void run() {
            // Status "1" is broadcast and stored at the start, and "2" or "3" follows at the end,
            // broadcast before it is stored. Any Exception ends as "3", so the thread still
            // reaches notifyProcess and releases its slot.
            try {
                String baseUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl();
                mIProgressListener.notifyProcess("下载中", 0, 100, mOrgId, "1");
                ManagerDownOraganzationThreadService.this.updateDownOrganzationStatus(mOrgId, "1");
                String url = baseUrl + String.format(baseHeadType, url_action);
                SearchCustomerResponseChild mResponseChild = NetUtils.postWithObjByJson(url,
                        getAsyncParams(),
                        SearchCustomerResponseChild.class, false);
                boolean result = paramsResult(mResponseChild);
                // On failure, the URL, a rebuilt request and the response are logged for
                // diagnosis.
                if (!result) {
                    LogEx.w(TAG, "下载组织下的客户失败", url, JsonUtils.toJson(getAsyncParams()),
                            JsonUtils.toJson(mResponseChild));
                }
                mIProgressListener.notifyProcess("下载结束", 100, 100, mOrgId, result ? "2" : "3");
                ManagerDownOraganzationThreadService.this.updateDownOrganzationStatus(mOrgId, result ? "2" : "3");
            } catch (Exception ex) {
                mIProgressListener.notifyProcess("下载结束", 100, 100, mOrgId, "3");
                LogEx.w("下载服务出错", ex);
                ManagerDownOraganzationThreadService.this.updateDownOrganzationStatus(mOrgId, "3");
            }
            // The thread was built without a Runnable target, so Thread.run() does nothing here.
            super.run();
        }
    }

    /**
     * Response payload; both tables arrive as JSON-array text that paramsResult parses.
     */
    public static class DownLoadResultcCustomerParams {
        String Customers;
        String ProductCustomerGroup;
    }

    /**
     * Request body; getAsyncParams fills DomainID, AccountID and PersonID from the login entity.
     */
    public static class ReqLoadParams {
        public String Token;
        public String AccountID;
        public String DomainID;
        public String Locale;
        public String PersonID;
        public JsonObject Parameters;
    }

    /**
     * Type handed to NetUtils for decoding; paramsResult reads its Data, Message and
     * isResultHadError.
     */
    public class SearchCustomerResponseChild extends AsyncBaseEntity<DownLoadResultcCustomerParams> {
    }
}
