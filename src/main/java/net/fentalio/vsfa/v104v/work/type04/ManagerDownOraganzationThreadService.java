/*
 * Downloads one organization's customer data into a local SQLite database file named after the
 * organization id, running at most two downloads at once and queueing the rest. onStartCommand
 * either starts a DownLoadOraganzationThread or queues the id. Each thread posts a request to the
 * server, rebuilds the local database from the JSON reply, writes a status ("1" running, "2"
 * success, "3" failure) through DBHelper and reports progress through notifyProcess, which
 * rebroadcasts it locally. On states "2" and "3", notifyProcess posts a message to the handler,
 * whose handleMessage drops the finished thread and starts queued ids. Static helpers delete an
 * organization's database file and its status rows.
 */
package net.fentalio.vsfa.v104v.work.type04;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.sylatia.datasync2.IProgressListener;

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
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理下载客户信息的线程
 */
public class ManagerDownOraganzationThreadService  extends BaseService implements IProgressListener,Handler.Callback{
    /**
     * Running downloads keyed by organization id. Its size caps concurrency at two, and entries
     * are removed only in handleMessage after a thread reports a final state.
     */
    private Map<String,DownLoadOraganzationThread> mThreadCotain = new HashMap<>();

    private Handler mHanlder;

    /**
     * Ids requested while two downloads were running. They are removed only when handleMessage
     * starts them.
     */
    private List<String> waitDownOrg = new ArrayList<>();

    /**
     * Ids whose download reported a final state. handleMessage skips waiting ids listed here, and
     * onStartCommand removes an id from it when that id is queued again.
     */
    private List<String> hadComplate = new ArrayList<>();

    private static final String INTENT_EXTRRA_OF_ORG_ID = "下载组织下的客户信息key";

    /**发出去的广播内容*/
    public static final String INTENT_EXTRA_BROAD_OF_ORG_KEY = "接受到下载的组织IDkey";
    public static final String INTENT_EXTRA_BROAD_OF_ORG_NAME = "接受到下载的组织名称key";
    public static final String INTENT_EXTRA_BROAD_OF_PARENT_ORG_KEY = "接受到下载的组织ID的父key";
    public static final String INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY = "当前下载组织的状态key";

    public static final String PROGRESS_BROAD_OF_CAST_OF_TITLE = "进度dilog标题";
    public static final String PROGRESS_BROAD_OF_CURRENT = "进度dilog进度值";
    public static final String PROGRESS_BROAD_OF_MAX_PROGRESS = "进度dilog进度最大值";

    /**
     * Action of every local broadcast sent here, both the queued notice and the progress updates.
     */
    public static final String BROADCAST_INTENT_FILTER = "manager_down_organization_filter";

    /**
     * Entry point for callers. The service reads the id back from INTENT_EXTRRA_OF_ORG_ID in
     * onStartCommand.
     */
    public static void startDownloadOraganization(Context context,String id){
        Intent intent = new Intent(context,ManagerDownOraganzationThreadService.class);
        intent.putExtra(INTENT_EXTRRA_OF_ORG_ID,id);
        context.startService(intent);
    }

    private static final String url_action = "BaseData.Customer.JMLOfflineSearch";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Handler binds to the looper of the thread calling onStartCommand, which is the main
        // thread, so handleMessage and its changes to the lists run there.
        if(mHanlder == null){
            mHanlder = new Handler(this);
        }
        if(intent != null){
            String id = intent.getStringExtra(INTENT_EXTRRA_OF_ORG_ID);
            // Example: with A and B running, a request for C skips this branch, queues C and
            // broadcasts state "1" for it with no progress extras. With fewer than two running, a
            // request for an id that is already running is ignored.
            if(mThreadCotain.size() < 2) {
                if (!mThreadCotain.containsKey(id)) {
                    DownLoadOraganzationThread thread = new DownLoadOraganzationThread(this,id);
                    mThreadCotain.put(id, thread);
                    thread.start();
                }
            }else{
                if(!waitDownOrg.contains(id)) {
                    Intent it = new Intent(BROADCAST_INTENT_FILTER);
                    it.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY, id);
                    it.putExtra(INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY, "1");
                    LocalBroadcastUtils.sendBroadcast(it);
                    hadComplate.remove(id);
                    waitDownOrg.add(id);
                }
            }
        }
        // The system will not restart the service with a null intent after killing it, and the
        // null check above covers a null intent anyway.
        return START_NOT_STICKY;
    }

    @Override
    public void notifyProcess(String title, int currentProgress, int maxProgress, Object... arg) {
        String orgId = null;
        String state = null;
        if(arg != null){
            orgId = (String)arg[0];
        }
        if(arg != null){
            state = (String)arg[1];
        }

        Intent intent = new Intent(BROADCAST_INTENT_FILTER);
        intent.putExtra(PROGRESS_BROAD_OF_CAST_OF_TITLE,title);
        intent.putExtra(PROGRESS_BROAD_OF_CURRENT,currentProgress);
        intent.putExtra(PROGRESS_BROAD_OF_MAX_PROGRESS,maxProgress);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_KEY,orgId);
        intent.putExtra(INTENT_EXTRA_BROAD_OF_ORG_STATUE_KEY,state);
        LocalBroadcastUtils.sendBroadcast(intent);

        // Only the final states free a download slot. The message carries just the organization
        // id, so the bookkeeping in handleMessage runs on the handler's thread rather than on the
        // worker.
        if("3".equals(state) || "2".equals(state)) {
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_EXTRA_BROAD_OF_ORG_KEY,orgId);
            Message msg = new Message();
            msg.setData(bundle);
            mHanlder.sendMessage(msg);
        }
    }

    /**
     * The SQL resource takes the state first and the id second.
     */
    private void updateDownOrganzationStatus(String tID,String state){
        DBHelper.execSQLByArgs(R.string.sql_update_downOrganization_status_by_id,new Object[]{state,tID});
    }

    /**
     * Gson target for the reply's Data. Both fields hold JSON array text that paramsResult parses
     * again with org.json.
     */
    public class DownLoadResultcCustomerParams{
        String Customers;
        String ProductCustomerGroup;
    }

    public class SearchCustomerResponseChild extends AsyncBaseEntity<DownLoadResultcCustomerParams>{

    }

    /**
     * Worker that performs one organization's download. Its listener is the service, which
     * receives progress and the final state.
     */
    public class DownLoadOraganzationThread extends Thread implements ProgressListener{
        private String mOrgId;
        private IProgressListener mIProgressListener;

        public DownLoadOraganzationThread(IProgressListener listener,String id){
            mIProgressListener = listener;
            mOrgId = id;
        }

        /**
         * Every non-empty key becomes a quoted TEXT column, with TID as primary key. Example: keys
         * TID and Name give CREATE TABLE IF NOT EXISTS Customers ("TID" TEXT,"Name" TEXT,PRIMARY
         * KEY ([TID])). Because the primary key names TID, the record must carry a TID key.
         */
        private String getCreateTableSql(String tableName,Iterator<String> keys){
            StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            stringBuilder.append(tableName);
            stringBuilder.append(" (");
            while (keys.hasNext()){
                String df = keys.next();
                if(TextUtils.valueOfNoNull(df).isEmpty())
                    continue;
                stringBuilder.append(quoteIdentifier(df));
                stringBuilder.append(" TEXT,");
            }
            stringBuilder.append("PRIMARY KEY ([TID]))");
            return stringBuilder.toString();
        }

        private String quoteIdentifier(String name){
            // Doubling embedded quotes keeps any key a single identifier: a"b becomes "a""b".
            return "\"" + name.replace("\"", "\"\"") + "\"";
        }

        /**
         * Inserts must use the same quoted names as the CREATE statement, so keys that clash with
         * SQL words still map to their columns.
         */
        private ContentValues quoteColumnNames(ContentValues values){
            ContentValues quoted = new ContentValues();
            for (String key : values.keySet()) {
                quoted.put(quoteIdentifier(key), values.getAsString(key));
            }
            return quoted;
        }

        /**
         * Formatted with url_action, this becomes
         * "?type=Product&action=BaseData.Customer.JMLOfflineSearch", appended to the login's API
         * url.
         */
        private static final String baseHeadType = "?type=Product&action=%s";

        /**
         * Login ids fill the request, and Parameters becomes {"OrgID": id}. Locale and Token stay
         * null.
         */
        private ReqLoadParams getAsyncParams() {
            ReqLoadParams rtv = new ReqLoadParams();
            rtv.DomainID = VSfaApplication.getInstance().getLoginEntity().getDomainID();
            rtv.AccountID = VSfaApplication.getInstance().getLoginEntity().getAccountID();
            rtv.PersonID = VSfaApplication.getInstance().getLoginEntity().getPersonID();
            JsonObject object = new JsonObject();
            object.addProperty("OrgID",mOrgId);
            rtv.Parameters = object;
            return rtv;
        }

        @Override
        public void onProgressUpdate(int maxProgress, int progress, CharSequence strMsg, Object... userState) {
            // The product is taken before dividing, so integer math keeps the percent: maxProgress
            // 200 and progress 50 give 25. maxProgress must be positive.
            mIProgressListener.notifyProcess("下载中",progress * 100  /maxProgress,100,mOrgId,"1");
        }

        /**
         * Columns come only from the first element's keys, so later elements must use only those
         * keys for their inserts to find columns.
         */
        private String paramsCreateTableSQL(String tableName,JSONArray array) throws Exception{
            return getCreateTableSql(tableName,array.getJSONObject(0).keys());
        }

        public static final String customer_table_name = "Customers";
        public static final String product_customer_group_table_name = "ProductCustomerGroup";


        /**
         * Returns true when the reply was stored, or when Customers is an empty array, in which
         * case the existing file is left untouched. It returns false, after a toast, for a missing
         * reply, a server error, null Customers, or any parse or database exception.
         */
        private boolean paramsResult(SearchCustomerResponseChild startResponseChild){
            if(startResponseChild == null){
                ToastEx.makeTextAndShowLong("网络异常没有获取到相关信息请稍后重试");
                return false;
            }else if(startResponseChild.isResultHadError()){
                ToastEx.makeTextAndShowLong(startResponseChild.Message);
                LogEx.w("下载组织下客户异常",startResponseChild.Message);
                return false;
            }
            SQLiteDatabase db = null;

            try {
                if(startResponseChild.Data.Customers == null ||"null".equals(startResponseChild.Data.Customers)) {
                    ToastEx.makeTextAndShowLong("没有获取到客户相关实际数据!");
                    return false;
                }
                JSONArray customerss = new JSONArray(startResponseChild.Data.Customers);
                if(customerss.length() == 0)
                    return true;

                String customer_sql = paramsCreateTableSQL(customer_table_name,customerss);
                // A null ProductCustomerGroup is treated as an empty array, and no group table is
                // created then.
                JSONArray productCustomerGroups = startResponseChild.Data.ProductCustomerGroup == null
                        ? new JSONArray() : new JSONArray(startResponseChild.Data.ProductCustomerGroup);
                String product_sql = "";
                if(productCustomerGroups.length() != 0){
                    product_sql = paramsCreateTableSQL(product_customer_group_table_name,productCustomerGroups);
                }

                // The old file is removed before opening, because IF NOT EXISTS would otherwise
                // keep the previous schema and rows.
                ManagerDownOraganzationThreadService.deleteDBFile(mOrgId);
                // Both CREATE statements are handed to the open helper joined by a semicolon. When
                // there are no groups, the second statement is empty.
                db = new OrganizatioinDownDBOpenHelper(VSfaApplication.getInstance(),mOrgId,customer_sql + ";" + product_sql).getReadableDatabase();

                for(int index=0;index < customerss.length();++index){
                    ContentValues values = parseCustomerJSON(customerss.getJSONObject(index));
                    // CONFLICT_REPLACE means a later record with the same TID overwrites the
                    // earlier row.
                    db.insertWithOnConflict(customer_table_name, null, quoteColumnNames(values), SQLiteDatabase.CONFLICT_REPLACE);
                }

                for(int index=0;index < productCustomerGroups.length();++index){
                    ContentValues values = parseCustomerGroupJSON(productCustomerGroups.getJSONObject(index));
                    db.insertWithOnConflict(product_customer_group_table_name, null, quoteColumnNames(values), SQLiteDatabase.CONFLICT_REPLACE);
                }

                return true;
            } catch (Exception e) {
                LogEx.e("下载离线客户客户异常", e);
                ToastEx.makeTextAndShowLong("数据解析出错:" + e.getMessage());
            }finally {
                // Closes the database on both the success and the exception path.
                if(db != null && db.isOpen())
                    db.close();
            }
            // Reached only after an exception was caught.
            return false;
        }

        /**
         * Keeps every key, but drops values that are empty or the literal text "null", leaving
         * those columns NULL.
         */
        private ContentValues parseCustomerGroupJSON(JSONObject customersItem) throws JSONException{
            ContentValues values = new ContentValues();
            int length = customersItem.length();
            Iterator<String> itor = customersItem.keys();
            while (itor.hasNext()) {
                String key = TextUtils.valueOfNoNull(itor.next());
                String item = TextUtils.valueOfNoNull(customersItem.get(key));
                if ("null".equals(item) || TextUtils.isEmpty(item))
                    continue;
                values.put(key, item);
            }
            return values;
        }

        @SuppressWarnings("unused")
        public ContentValues parseCustomerJSON(JSONObject customersItem) throws JSONException {
            ContentValues values = new ContentValues();
            int length = customersItem.length();
            Iterator<String> itor = customersItem.keys();
            while (itor.hasNext()) {
                String key = TextUtils.valueOfNoNull(itor.next());
                if (TextUtils.isEmpty(key) || "DomainID".equalsIgnoreCase(key)
                        || "LastUpdatePersonID".equalsIgnoreCase(key)
                        || "LastUpdateAccountID".equalsIgnoreCase(key)
                        || "LastUpdateDateTime".equalsIgnoreCase(key)
                        || "CreatePersonID".equalsIgnoreCase(key)
                        || "CreateAccountID".equalsIgnoreCase(key)
                        || "CreateDateTime".equalsIgnoreCase(key)
                        || "RVersion".equalsIgnoreCase(key))
                    continue;
                if ("IsDelete".equals(key)) {
                    values.put(key, "0");
                    continue;
                } else if ("IsEnabled".equals(key)) {
                    values.put(key, "1");
                    continue;
                }
                String item = TextUtils.valueOfNoNull(customersItem.get(key));
                if ("null".equals(item) || TextUtils.isEmpty(item))
                    continue;

                values.put(key, item);
            }
            return values;
        }

        @Override
        public void run(){
            try{
                String baseUrl = VSfaApplication.getInstance().getLoginEntity().getApiUrl();
                mIProgressListener.notifyProcess("下载中",0,100,mOrgId,"1");
                /**更新下载状态为开始*/
                updateDownOrganzationStatus(mOrgId,"1");
                String url = baseUrl + String.format(baseHeadType,url_action);
                String json = JsonUtils.toJson(getAsyncParams());
                byte[] rtv = NetUtils.post(url, json.getBytes("UTF-8"), false);

                // The reply bytes are decoded as UTF-8, matching the encoding of the request body.
                String jsonRequest = new String(rtv,"UTF-8");
                SearchCustomerResponseChild response = JsonUtils.fromJson(jsonRequest,SearchCustomerResponseChild.class);
                boolean isSuccessful = paramsResult(response);

                // On failure the url, request and reply are logged for diagnosis.
                if(!isSuccessful){
                    LogEx.d("网络请求异常监测", "请求地址=", url);
                    LogEx.d("网络请求异常监测", "请求内容=", json);
                    LogEx.d("网络请求异常监测", "请求结果=", jsonRequest);
                }

                mIProgressListener.notifyProcess("下载结束",100,100,mOrgId,isSuccessful?"2":"3");

                /**更新下载状态为完成*/
                updateDownOrganzationStatus(mOrgId,isSuccessful?"2":"3");
            }catch (Exception e){
                mIProgressListener.notifyProcess("下载结束",100,100,mOrgId,"3");
                LogEx.w("下载服务出错",e);
                /**更新下载状态为完成*/
                updateDownOrganzationStatus(mOrgId,"3");
            }
            super.run();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        String temp = msg.getData().getString(INTENT_EXTRA_BROAD_OF_ORG_KEY);
        mThreadCotain.remove(temp);

        hadComplate.add(temp);

        List<String> canExecutr = new ArrayList<>();
        for(String str:waitDownOrg){
            if(!hadComplate.contains(str)) {
                if (!mThreadCotain.containsKey(str) && mThreadCotain.size() < 2) {
                    DownLoadOraganzationThread thread = new DownLoadOraganzationThread(this,str);
                    mThreadCotain.put(str, thread);
                    canExecutr.add(str);
                }
            }
        }
        // Threads are registered inside the loop and started only after the queue is updated.
        // Returning false lets the message fall through to default handling.
        waitDownOrg.removeAll(canExecutr);
        for(String temps:canExecutr){
            DownLoadOraganzationThread thread = mThreadCotain.get(temps);
            if(!thread.isAlive()){
                thread.start();
            }
        }
        return false;
    }

    /**
     * Deletes the "-journal" companion file before the main file. Returns true when no file
     * exists.
     */
    private static boolean deleteDBFile(String path){
        File file = VSfaApplication.getInstance().getDatabasePath(path);
        if(file.exists()) {
            FileUtils.deleteQuietly(VSfaApplication.getInstance().getDatabasePath(path).getAbsolutePath()+"-journal");
            return FileUtils.deleteQuietly(file);
        }
        return true;
    }

    /**
     * Deletes the database file and the status row of orgId. When a second id is given, it also
     * deletes the rows returned by getParentIdByChildId, then broadcasts the deletion.
     */
    public static void deleteOrg(String orgId,String orgID) {
        deleteDBFile(orgId);
        List<String> temp = new ArrayList<>();
        temp.add(orgId);
        if(!TextUtils.isEmpty(orgID))
            temp.addAll(getParentIdByChildId(orgId,orgID));
        for(String str :temp)
            DBHelper.execSQLByArgs(R.string.sql_delete_downOrganization_by_tid,new Object[]{str});
        LocalBroadcast_WhenOnOrgHadDeleted.sendBroadcast(orgId);
    }

    /**
     * Walks upward from tID. It returns empty as soon as the dao finds rows for the pair.
     * Otherwise it includes tID when that record has a parent, and recurses to the parent unless
     * the record is its own parent. Example: for orgId C and tID B, with B whose parent is A, the
     * result is B plus whatever the call for (B, A) returns.
     */
    private static List<String>getParentIdByChildId(String orgId,String tID){
        ManagerDownOrganizationEntity.Dao dao = new ManagerDownOrganizationEntity.Dao(VSfaApplication.getInstance());
        List<ManagerDownOrganizationEntity> temp = dao.getDownOrganizationByParentId(orgId,tID);
        if(temp != null && temp.size() > 0)
            return new ArrayList<>();
        ManagerDownOrganizationEntity item = dao.getDownOrganizationByOrgId(tID);
        if(item != null && !TextUtils.isEmpty(item.getParentID())){
            List<String> temp1 = new ArrayList<>();
            temp1.add(tID);
            if(!item.getTID().equals(item.getParentID())){
                temp1.addAll(getParentIdByChildId(item.getTID(),item.getParentID()));
            }
            return temp1;
        }
        return new ArrayList<>();
    }

    /**
     * Serialized by JsonUtils as the request body, and field names become JSON keys.
     */
    public static class ReqLoadParams {
        public String AccountID;
        public String DomainID;
        public String Locale;
        public JsonObject Parameters;
        public String PersonID;
        public String Token;
    }

}
