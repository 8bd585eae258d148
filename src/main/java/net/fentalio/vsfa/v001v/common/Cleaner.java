/*
 * Wipes locally kept app data at several scopes: one visit's temporary state, the state kept for
 * the current day, expired photos and message sync records, database rows or whole database files,
 * and the app's private and external directories. cleanWhenDailyFirstTimeLogin calls the visit and
 * daily-work cleanups and also clears several per-screen state stores. whenOnDailyFirstTimeOpen
 * runs that chain only on the first launch of the day and then closes out one stale sync task.
 * resetAllAndRestartWholeApp copies the server address, company code, last user name and debug
 * selection first, deletes files and preferences, writes those values back and restarts the app.
 * The database is always closed before its files are deleted.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.sylatia.datasync.DataSyncTableMetaDataManager;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.AppAnalyticsHelper;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.vsfa.DebugInfo;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v009v.float_helper.SpeechHelper;
import net.fentalio.vsfa.v010v.login.SplashScreenActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepLocalMS170_CustomerDimState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitedDownLoadCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.type05.InterfaceDownCustomer4WorkType05;
import net.fentalio.vsfa.v102v.customer.CustomerTodayAddedStateManager;
import net.fentalio.vsfa.v103v.todayvisit.CustomerListFragment_RouteSelected;
import net.fentalio.vsfa.v104v.work.LastVisitState;
import net.fentalio.vsfa.v105v.dailywork.DailyWorkBaseStateManager;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;
import net.fentalio.vsfa.v115v.jmlrxsb.JMLRXSB_StateManager;

public class Cleaner {
    public static void cleanDailyWorkTempSavedData(){
        DailyWorkBaseStateManager.cleanDailyWorkTempSavedData();
    }
    /**
     * A null or empty list skips only the per-step clear. Last-visit, stock-operation and
     * work-base state are cleared in every case, which lets cleanWhenDailyFirstTimeLogin pass
     * null.
     */
    public static void cleanVisitTempSavedData(List<WorkStep> workStepList){
        if(workStepList != null && workStepList.size() > 0){
            for(WorkStep WorkStep : workStepList){
                WorkStep.clear();
            }
        }
        new LastVisitState().clear();
        StockOperationPresentation.clear();
        net.fentalio.vsfa.v104v.work.WorkBaseStateManager.cleanVisitTempSavedData();
    }
    public static final void cleanOfflineLoginConfig(){

    }
    /**每天第一次运行时，即清空提前下载的客户信息*/
    public static void cleanWhenDailyFirstTimeLogin(Context context){
        LogEx.i(Cleaner.class.getSimpleName(), "cleanWhenDailyFirstTimeLogin");
        cleanVisitTempSavedData(null);
        // Clears the "workTemplate" state directory as a whole, in addition to the per-screen
        // stores cleared below.
        BaseState.clearStateDir(context, "workTemplate");
        CustomerListFragment_RouteSelected.InnerState.clearAll(context);
        SplashScreenActivity.SplashShowState.clearAll(context);
        WorkStepVisitedDownLoadCustomerState.clearDownCusotomerInfo();

        WorkStepLocalMS170_CustomerDimState.clearLocalData();
        new CustomerTodayAddedStateManager(context).clear();
        JMLXLSB_StateManager.cleanCache();
        JMLRXSB_StateManager.cleanCache();

        cleanDailyWorkTempSavedData();
        // Both downloaded-customer singletons are cleared, the general one and the work-type-05
        // one.
        InterfaceDownCustomer.getInstance().clear();
        InterfaceDownCustomer4WorkType05.getInstance().clear();
    }
    /**登录过期后把服务器时间清空*/
    public static void cleanWhenLoginSessionIsTimeOut(){
        LogEx.i(Cleaner.class.getSimpleName(), "cleanWhenLoginSessionIsTimeOut");
        InnerClock.reset();
        cleanOfflineLoginConfig();
    }
    /**
     * 删除所有私有数据库文件
     */
    public static final void deleteAllPrivateDataBaseFiles() {
        try {
            // Closes the shared connection first so no open handle is left on a file that is about
            // to be deleted.
            DBHelper.closeDatabase();
            Application application = VSfaApplication.getInstance();
            for (String dbFileName : application.databaseList()) {
                // Android's deleteDatabase also removes a database's journal file, so journal
                // names are skipped rather than deleted on their own.
                if(dbFileName.contains("-journal"))continue;;
                // Each file's result is logged as a warning with true or false. One failure does
                // not stop the loop, but an exception ends the remaining deletions.
                if (application.deleteDatabase(dbFileName)){
                    LogEx.w("deleteDataBase", dbFileName, true);
                }else {
                    LogEx.w("deleteDataBase", dbFileName, false);
                }
            }
        } catch (Exception e) {
            LogEx.e("deleteDataBase", e);
        }
    }

    /**
     * 删除已上传且过期的照片<br/>
     * 保留天数小于7天时不删除
     */
    public static void deleteExpiredAndUploadedImage() {
        try{
            // The same lessee setting also drives message-record expiry. A value below 7, for
            // example 3, returns at once and no photos are deleted.
            int expirationDays = CM01_LesseeCM.getImageExpirationTime();
            if(expirationDays < 7)return;
            LogEx.w("deleteExpiredAndUploadedImage", "图片保留天数=", expirationDays);
            // The query receives the current database time and the day count, and returns the
            // stored paths of photos that are both uploaded and expired.
            List<String> imagePathList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_expired_and_uploaded_image_list, VSfaInnerClock.getCurrentDateTime4DB(), expirationDays));
            if(imagePathList != null && imagePathList.size() > 0){
                LogEx.w("deleteExpiredAndUploadedImage", "删除过期照片:总共数量:" + imagePathList.size());
                int successCount = 0;
                int failedCount = 0;
                int notFoundCount = 0;
                for(String imagePath : imagePathList){
                    String filePath = null;
                    // The stored path is used as-is if it exists. Otherwise it is mapped through
                    // VSfaConfig.getImageSDFile, and that file is used only if it exists.
                    if(FileUtils.exists(imagePath)){
                        filePath = imagePath;
                    }else{
                        File imageSDFile = VSfaConfig.getImageSDFile(imagePath);
                        if(imageSDFile.exists()){
                            filePath = imageSDFile.getAbsolutePath();
                        }
                    }
                    // Every returned row gets one of three status messages (deleted, delete
                    // failed, file not found). The update is keyed by the stored imagePath, not
                    // the resolved filePath.
                    if(filePath != null){
                        if (FileUtils.deleteQuietly(filePath)){
                            ++successCount;
                            DBHelper.execSQLByArgs(R.string.sql_update_expired_and_uploaded_image, imagePath, "expired and delete");
                        }else{
                            ++failedCount;
                            DBHelper.execSQLByArgs(R.string.sql_update_expired_and_uploaded_image, imagePath, "expired and delete failed");
                        }
                    }else {
                        ++notFoundCount;
                        DBHelper.execSQLByArgs(R.string.sql_update_expired_and_uploaded_image, imagePath, "expired and delete file not found!");
                    }
                }
                // Each count is logged only when it is nonzero.
                if(successCount > 0){
                    LogEx.w("deleteExpiredAndUploadedImage", "删除过期照片:成功数量:" + successCount);
                }
                if(failedCount > 0){
                    LogEx.w("deleteExpiredAndUploadedImage", "删除过期照片:失败数量:" + failedCount);
                }
                if(notFoundCount > 0){
                    LogEx.w("deleteExpiredAndUploadedImage", "删除过期照片:找不到文件的数量:" + notFoundCount);
                }
            }
        }catch (Exception ex){
            LogEx.e("deleteExpiredAndUploadedImage", ex);
        }
    }

    /**
     * 删除下载的过期的消息记录<br/>
     * 保留天数小于7天时按7天保留
     */
    public static void deleteExpiredMessageDownloadRecords() {
        try{
            // Unlike the photo cleanup, a value below 7 is raised to 7 instead of skipping, so a
            // setting of 3 still deletes records older than 7 days.
            int expirationDays = CM01_LesseeCM.getImageExpirationTime();
            if(expirationDays < 7) {
                expirationDays = 7;
            }
            // substr keeps the first 10 characters (the yyyy-MM-dd part) of the current time. The
            // query deletes message download records (sync type 2, not soft-deleted) created on a
            // day before the current day minus N days. The %1$s and %2$s placeholders take the
            // time and N.
            String sql = "delete\n" +
                    "FROM t_sync_task_record\n" +
                    "WHERE f_is_delete = 0\n" +
                    "  AND f_module_code = 'Message'\n" +
                    "  AND f_sync_type = 2\n" +
                    "  AND date(f_create_time) < date(substr('%1$s', 1, 10), '-%2$s day');";
            // Logs whatever execSQL returns for this statement.
            LogEx.w("deleteExpiredMessageDownloadRecords", DBHelper.execSQL(sql, VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), expirationDays));
        }catch (Exception ex){
            LogEx.e("deleteExpiredMessageDownloadRecords", ex);
        }
    }

    /**
     * 删除应用私有目录下除lib和log目录外的所有文件, 以及sd卡上的应用目录
     */
    public static final void deletePackageFile(Context context) {
        // The cache directory's parent is the app's private data directory.
        File dir = context.getCacheDir().getParentFile();
        if (dir != null) {
            for (File file : dir.listFiles()) {
                // getDir prefixes the name it is given, so the names are compared with the
                // directory getDir returns. Calling getDir also creates that log directory if it
                // is missing.
                if ("lib".equals(file.getName()) ||
                        context.getDir("log", Context.MODE_PRIVATE).getName().equals(file.getName())) {
                    continue;
                }
                FileUtils.deleteQuietly(file);
            }
        }
        // 删除sd卡上的应用目录
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            FileUtils.deleteQuietly(externalCacheDir.getParentFile());
        }
    }

    public static final void deleteSdCardDataDir() {
        FileUtils.deleteQuietly(new File(Environment.getExternalStorageDirectory(), VSfaConfig.getSdCardTempDirName()));
    }

    public static void resetAllAndRestartWholeApp(Context context, String reason) {
        LogEx.w("MyMoreFragment", "清空所有数据", reason);
        // These settings are read before preferences are cleared, so the restarted app still
        // points at the same server, company and user name.
        String currentHostIP = VSfaConfig.getServerConfig().getServerHostIP();
        int currentHostPort = VSfaConfig.getServerConfig().getServerHostPort();
        String currentComanyCode = VSfaConfig.getServerConfig().getCompanyCode();
        String currentUserName = VSfaConfig.getLastUserName();
        DebugInfo currentDebugInfo = DebugInfo.getSelectedDebugInfo();
        // Speech, push and analytics are stopped before their files are deleted.
        SpeechHelper.shutdown();
        VSfaPushManager.close(context);
        AppAnalyticsHelper.onKillProcess(context);

        DBHelper.closeDatabase();

        deleteSdCardDataDir();

        deletePackageFile(context);

        VSfaConfig.clearSharedPreferences();

        VSfaConfig.getServerConfig().setServerHostIP(currentHostIP);
        VSfaConfig.getServerConfig().setCompanyCode(currentComanyCode);
        VSfaConfig.getServerConfig().setServerHostPort(currentHostPort);
        VSfaConfig.setLastUserName(currentUserName);
        // The last login entity is not restored; it is set to null.
        VSfaConfig.setLastLoginEntity(null);
        DebugInfo.setSelectedDebugInfo(currentDebugInfo);

        VSfaApplication.restartWholeApp(context);
    }

    /**
     * Inside one transaction, reads every table name from sqlite_master and runs a DELETE plus
     * VACUUM for each one. Rows are emptied but the table definitions stay.
     */
    public static final void cleanDataBase() throws Exception {
        DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable<Void>(){
            @Override
            public void runInTransaction() throws Exception {
                Iterator<String> iterator = DBHelper.getStringList(DBHelper.getCursor("SELECT NAME FROM sqlite_master WHERE type='table';")).iterator();
                while (iterator.hasNext()){
                    DBHelper.execSQL("DELETE FROM %1$s; VACUUM %1$s;", iterator.next());
                }
            }
        });
    }
    /**
     * Empties all tables, clears the daily and visit state, then rebuilds the sync-task table with
     * the flag set to true.
     */
    public static final void resetAndInitApp(Context context) throws Exception{
        cleanDataBase();
        cleanWhenDailyFirstTimeLogin(context);
        cleanDailyWorkTempSavedData();
        DataSyncTableMetaDataManager.initSyncTaskTable(VSfaApplication.getInstance(), true);
    }

    /**
     * 当天第一次打开程序时清空当天的临时数据并检查任务的有效性
     */
    public static void whenOnDailyFirstTimeOpen(Context context){
        // Returns unless VSfaConfig reports that this is the first time the app has been opened
        // today.
        if(!VSfaConfig.isTodayFirstTimeOpenApp()){
            return;
        }
        cleanWhenDailyFirstTimeLogin(context);
        checkAllTaskValidity();
    }

    /**
     * 检查当前用户的所有任务的有效性（每天第一次打开程序时执行）<br/>
     * 查到的第一个任务手动置为成功
     */
    public static void checkAllTaskValidity(){
        SyncTaskInfoDAO taskInfoDAO = new SyncTaskInfoDAO();
        // The query behind sql_check_data_all_sync_task decides which tasks come back.
        List<SyncTaskInfo> failedTasks = taskInfoDAO.getTaskList(R.string.sql_check_data_all_sync_task);
        if(failedTasks.isEmpty()) return;
        // Only the first returned task is changed, even when several come back. It is saved with
        // status "2" and a message saying it was set to success by hand because it expired
        // overnight.
        SyncTaskInfo task = failedTasks.get(0);
        task.setStatus("2");
        task.setf_last_update_time(VSfaInnerClock.getPATTERN_YMDHMS());
        task.setf_response_message("该任务手动置为成功，因为该任务已经隔天失去有效性。");
        taskInfoDAO.saveOrUpdate(task);
    }
}
