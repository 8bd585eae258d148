/*
 * Application subclass for the main process that keeps a static handle to itself and prepares
 * configuration, printing, push and the local database at launch. It then runs one-off data
 * repairs chosen by the last-run version number. onCreateNowOnlyInAppMainProcess sets the order:
 * configuration, an optional server reset, DBHelper.init, the version repairs, then a rebuild of
 * sync metadata when the version, sync schema or metadata tables call for it, and finally toast
 * filtering and background sync services. The repair methods use SQLite only through DBHelper and
 * are called only after DBHelper.init. outPutPhoneInfo is a separate diagnostic helper that logs
 * account, server, memory, storage and device details.
 */
package net.fentalio.vsfa;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import androidx.multidex.MultiDex;

import com.sylatia.datasync.DataSyncTableMetaDataManager;
import com.sylatia.datasync.DualServerManager;
import com.sylatia.datasync2.SyncTaskManager;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;

import java.io.File;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnSetTextListener;
import net.fentalio.framework.utils.MemoryUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.Cleaner;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18NTextFilter;
import net.fentalio.vsfa.v010v.login.FileObserverService;
import net.fentalio.vsfa.v003v.component.SmartSwipeRefreshHelper;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v007v.print.VSfaPrintRecord;
import net.fentalio.vsfa.v008v.utils.AntiFraudHelper;
import net.fentalio.vsfa.v010v.login.LoginEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v020v.sync.TimeSyncUploadService;
import net.sourceforge.opencamera.PreferenceKeys;

public class VSfaApplication extends VSfaBaseApplication {
    /**
     * Set in the constructor rather than in onCreate, so getInstance returns null only before the
     * system has constructed the application object.
     */
    private static VSfaApplication mSfaApplication;

    public VSfaApplication() {
        mSfaApplication = this;
    }

    public static VSfaApplication getInstance() {
        return mSfaApplication;
    }

    /**
     * Logs each detail on its own line under the given tag. An Exception from any lookup stops the
     * remaining lines and is logged instead of thrown.
     */
    public static void outPutPhoneInfo(String tag, Context context) {
        try {
            LogEx.i(tag, "账号=", VSfaConfig.getLastUserName());
            LogEx.i(tag, "最后登录时间=", VSfaConfig.getLastFullInitSyncDate());
            LogEx.i(tag, "IP=", VSfaConfig.getServerConfig().getDefaultServerHostIP());
            LogEx.i(tag, "端口号=", VSfaConfig.getServerConfig().getServerHostPort());
            LogEx.i(tag, "公司名=", VSfaConfig.getServerConfig().getCompanyCode());
            ActivityManager.MemoryInfo memoryInfo = MemoryUtils.displayBriefMemory();
            LogEx.i(tag, "系统剩余内存=", Formatter.formatFileSize(context, memoryInfo.availMem));// 将获取的内存大小规格化
            LogEx.i(tag, "系统是否处于低内存运行：", memoryInfo.lowMemory);
            LogEx.i(tag, "应用已用内存=", MemoryUtils.getAppUseMemory());
            LogEx.i(tag, "应用剩余内存=", Formatter.formatFileSize(context, Runtime.getRuntime().freeMemory()));// 将获取的内存大小规格化
            LogEx.i(tag, "SD卡余量=", Utils.getFreeSpaceOnSd(context));
            LogEx.i(tag, "ExternalCacheDir=", context.getExternalCacheDir());
            LogEx.i(tag, "ProcSelfMaps=", AntiFraudHelper.getProcSelfMaps());
            LogEx.i(tag, "SystemBuildPropInfo=", AntiFraudHelper.getSystemBuildPropInfo());
            LogEx.i(tag, "本机安装APP=", VSfaPushManager.getAppList());
            LogEx.outPutPhoneInfo(tag, context);
        } catch (Exception ex) {
            LogEx.e(tag, ex);
        }
    }

    @Override
    protected void attachBaseContextNow(Context base) {
        // MultiDex.install loads the secondary dex files in the base-context hook, so classes from
        // them are available before onCreate runs.
        MultiDex.install(this);
    }

    // region 版本升级代码
    //移除相机2的配置项
    private void fixVersion11274() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VSfaApplication.this);
        // commit writes synchronously, so the camera2 key is already gone when later code reads
        // the default preferences.
        sharedPreferences.edit().remove(PreferenceKeys.getUseCamera2PreferenceKey()).commit();
    }

    //把CustomerID为空的MS262_CodeCount记录对应的同步明细标记为ERROR
    private void fixVersion12668() {
        try {
            LogEx.w("fixVersion12668 START");

            String SQL_TEMPLATE = "select count(0)\n" +
                    "from MS262_CodeCount M\n" +
                    "         inner join t_sync_task_record_detail d\n" +
                    "                    ON d.f_table_name = 'MS262_CodeCount'\n" +
                    "                        AND d.f_table_id = M.TID\n" +
                    "where M.CustomerID is null\n" +
                    "   OR M.CustomerID = ''";

            // Counts sync-detail rows that point at MS262_CodeCount records whose CustomerID is
            // null or empty.
            int totalCount = Utils.obj2int(DBHelper.getStringByArgs(SQL_TEMPLATE));
            // Zero matches means there is nothing to mark, so the update and its log are skipped.
            if (totalCount <= 0) {
                LogEx.i("fixVersion12668", "待处理数量=0 无需处理");
                return;
            }
            LogEx.w("fixVersion12668", "待处理数量=", totalCount);


            // Prefixing f_task_id keeps each matching detail row but stops it from equalling its
            // task id; for example, task id abc becomes 'ERROR - abc'.
            SQL_TEMPLATE = "update t_sync_task_record_detail\n" +
                    "set f_task_id = 'ERROR - ' || f_task_id\n" +
                    "where f_id in (\n" +
                    "    select d.f_id\n" +
                    "    from MS262_CodeCount M\n" +
                    "             inner join t_sync_task_record_detail d\n" +
                    "                        ON d.f_table_name = 'MS262_CodeCount'\n" +
                    "                            AND d.f_table_id = M.TID\n" +
                    "    where M.CustomerID is null\n" +
                    "       OR M.CustomerID = ''\n" +
                    ");\n";

            int countChanged = DBHelper.execSQL(SQL_TEMPLATE);
            LogEx.w("fixVersion12668", "countChanged=", countChanged);
        } catch (Exception ex) {
            LogEx.e("fixVersion12668", ex);
        }
    }

    //重新上传未成功上传的TS71_FeeAgreementPic图片
    private void fixVersion13583() {
        try {
            // Selects photo paths of TS71_FeeAgreementPic rows that belong to Fee sync tasks and
            // whose PhotoURL is not among upload rows with f_is_delete = 1.
            String SQL = "\n" +
                    "select PhotoURL\n" +
                    "from TS71_FeeAgreementPic\n" +
                    "where TID in (\n" +
                    "    select f_table_id\n" +
                    "    from t_sync_task_record_detail\n" +
                    "    where f_task_id in (\n" +
                    "        select f_id\n" +
                    "        from t_sync_task_record\n" +
                    "        where f_module_code = 'Fee'\n" +
                    "    )\n" +
                    "      and f_table_name = 'TS71_FeeAgreementPic'\n" +
                    ")\n" +
                    "  and PhotoURL not in (\n" +
                    "    select f_photo_url\n" +
                    "    from t_sync_image_upload\n" +
                    "    where f_is_delete = 1)";
            List<String> photoUrlList = DBHelper.getStringList(DBHelper.getCursorByArgs(SQL));
            if (photoUrlList == null || photoUrlList.isEmpty()) {
                return;
            }
            LogEx.w("fixVersion13583 START", "检测到未成功上传的图片数量=", photoUrlList.size());
            // A single fresh task id groups every re-queued image, so one start of the upload
            // service covers all of them.
            String temp_FeeAgreementPhoto_task_id = RandomUtils.getRrandomUUID();
            int findFileCount = 0;
            for (String photoUrl : photoUrlList) {
                File photoFile = VSfaConfig.getImageSDFile(photoUrl);
                // Only photos whose file still exists are queued. For example, 5 URLs with 3 files
                // found queues 3 and later logs 2 as not found.
                if (photoFile.exists()) {
                    findFileCount++;
                    SyncTaskManager.createUploadImage(temp_FeeAgreementPhoto_task_id, photoUrl);
                }
            }
            // The service starts only when at least one file was queued. With none, it logs and
            // returns before the summary.
            if (findFileCount > 0) {
                SyncService.startUploadImageService(this, "FeeAgreementPhoto", temp_FeeAgreementPhoto_task_id);
            } else {
                LogEx.w("fixVersion13583", "ERROR", "遗漏上传的照片在本地居然[全部]找不到图片文件本体了!!");
                return;
            }
            int notFoundCount = photoUrlList.size() - findFileCount;

            if (notFoundCount > 0) {
                LogEx.w("fixVersion13583", "Not Bad", "重新尝试上传图片的数量=", findFileCount, "在本地找不到图片文件本体的数量=", notFoundCount);
            } else {
                LogEx.w("fixVersion13583", "Very Good!", "运气还不错!所有遗漏上传的图片,文件本体都还存在!");
            }
        } catch (Exception ex) {
            LogEx.e("fixVersion13583", ex);
        }
    }

    //为缺少同步任务记录的待上传图片补建同步任务记录
    private void fixVersion9611() {
        try {
            // Rebuilds missing t_sync_task_record rows for live image uploads. The LEFT JOIN
            // together with T.f_id ISNULL keeps only uploads that have no live task record,
            // DISTINCT drops identical result rows, and INSERT OR REPLACE overwrites a row that
            // has a conflicting key. The create and update times are both assembled as '20'
            // followed by six two-character slices taken from fixed positions of f_photo_url,
            // joined by '-', ' ' and ':'.
            String SQL = "INSERT\n" +
                    "OR REPLACE INTO t_sync_task_record (\n" +
                    "\t\"f_sync_type\",\n" +
                    "\t\"f_status\",\n" +
                    "\t\"f_is_delete\",\n" +
                    "\t\"f_module_code\",\n" +
                    "\t\"f_id\",\n" +
                    "\t\"f_create_time\",\n" +
                    "\t\"f_last_update_time\"\n" +
                    ") SELECT DISTINCT\n" +
                    "\t3,\n" +
                    "\t0,\n" +
                    "\t0,\n" +
                    "\tI.f_model_code,\n" +
                    "\tI.f_task_id,\n" +
                    "\t'20' || substr(f_photo_url, 77, 2) || '-' || substr(f_photo_url, 79, 2) || '-' || substr(f_photo_url, 81, 2) || ' ' || substr(f_photo_url, 83, 2) || ':' || substr(f_photo_url, 85, 2) || ':' || substr(f_photo_url, 87, 2),\n" +
                    "\t'20' || substr(f_photo_url, 77, 2) || '-' || substr(f_photo_url, 79, 2) || '-' || substr(f_photo_url, 81, 2) || ' ' || substr(f_photo_url, 83, 2) || ':' || substr(f_photo_url, 85, 2) || ':' || substr(f_photo_url, 87, 2)\n" +
                    "FROM\n" +
                    "\t\"t_sync_image_upload\" AS I\n" +
                    "LEFT JOIN t_sync_task_record AS T ON T.f_is_delete = 0\n" +
                    "AND T.f_id = I.f_task_id\n" +
                    "WHERE\n" +
                    "\tI.f_is_delete = 0\n" +
                    "AND T.f_id ISNULL\n" +
                    "ORDER BY\n" +
                    "\tI.f_photo_url;";
            LogEx.w("fixVersion9611 START");
            DBHelper.execSQL(SQL);
            LogEx.w("fixVersion9611 OK");
        } catch (Exception ex) {
            LogEx.e("fixVersion9611", ex);
        }
    }
    // endregion

    public LoginEntity getLoginEntity() {
        // Reads the last stored login from VSfaConfig on every call rather than caching it.
        return VSfaConfig.getLastLoginEntity();
    }

    //同步元数据相关的表中任一为空时需要重建
    private boolean isNeedFixDbUnknownRecreate() {
        // Any one of the three metadata tables counting 0 rows is enough to return true, with 0
        // also used as obj2int's fallback value.
        if (Utils.obj2int(DBHelper.getStringByArgs("SELECT COUNT(0) FROM t_table_metadata"), 0) == 0 ||
                Utils.obj2int(DBHelper.getStringByArgs("SELECT COUNT(0) FROM t_sync_table_time"), 0) == 0 ||
                Utils.obj2int(DBHelper.getStringByArgs("SELECT COUNT(0) FROM t_sync_object_sql_template"), 0) == 0
        ) {
            LogEx.e("VSfaApplication", "isNeedFixDbUnknownRecreate", "t_table_metadata Or t_sync_table_time Or t_sync_object_sql_template 出现数据为空。需要重建。");
            return true;
        }

        return false;
    }

    @Override
    public void onCreateNowOnlyInAppMainProcess(long applicationStartAt) {
        try {
            LogEx.i("VSfaApplication", "onCreate", "START", VSfaApplication.this);
            VSfaUncaughtExceptionHandler.init(VSfaApplication.this);
            VSfaConfig.init(VSfaApplication.this);
            VSfaPrintRecord.init(VSfaApplication.this);
            VSfaPushManager.init(VSfaApplication.this);

            //如果上次运行的版本不高于9165,重置服务器地址和端口
            int lastRunedVersion = VSfaConfig.getLastRunedVersion();
            // 0 is excluded here, so only a known earlier version resets the server. The launch
            // then goes on with DBHelper.init and every step below.
            if (lastRunedVersion > 0 && lastRunedVersion <= 9165) {
                // Example: a last-run version of 9000 resets host and port, initialises push again
                // and rebuilds its database. A version of 10000 reaches only the second branch,
                // and only in the IS_DEV_FOR_BX_SFA build.
                VSfaConfig.getServerConfig().resetServerHostIpAndPort();
                VSfaPushManager.init(VSfaApplication.this);
                VSfaPushManager.rebuildDatabase();
            } else if(BuildConfig.IS_DEV_FOR_BX_SFA) {
                // Reached only when the first branch did not apply, so this covers last-run
                // versions 9166 to 10840.
                if (lastRunedVersion > 0 && lastRunedVersion < 10841) {
                    VSfaConfig.getServerConfig().resetServerConfig();
                    VSfaPushManager.init(VSfaApplication.this);
                    VSfaPushManager.rebuildDatabase();
                }
            }

            // Every repair below queries through DBHelper, so they follow this call. The schema
            // version comes from the sql_db_version string resource, with 0 as the fallback.
            DBHelper.init(VSfaApplication.this, "VSFA", Utils.obj2int(getString(R.string.sql_db_version), 0));
            // Only the exact version 9611 gets the task-record rebuild. The three checks below
            // have no lower bound, so a last-run version of 0 runs them too. Example: a last run
            // of 12000 skips fixVersion9611 and fixVersion11274 but runs fixVersion12668 and
            // fixVersion13583.
            if (lastRunedVersion == 9611) {
                fixVersion9611();
            }
            if (lastRunedVersion <= 11274) {
                fixVersion11274();
            }
            if (lastRunedVersion <= 12668) {
                fixVersion12668();
            }
            if (lastRunedVersion <= 13583) {
                fixVersion13583();
            }
            //如果当前版本低于12165,启用本地图片文件迁移功能
            if (lastRunedVersion > 0 && lastRunedVersion < 12165) {
                // As with the server reset, 0 is excluded here, so only a known version below
                // 12165 starts the migration service.
                startService(new Intent(this, SDCardRootFolderMigrationHelper.class));
            }

            // Any of three triggers reinitialises the sync task table and clears the full-sync
            // date, the current role and the offline login config: first run of this version, a
            // changed sync schema version, or an empty metadata table.
            if (VSfaConfig.isFirstRunCurrentVersion()
                    || DualServerManager.isNotTheSameSyncSchemaVersion(this)
                    || isNeedFixDbUnknownRecreate()
            ) {
                LogEx.i("VSfaApplication", "onCreate", "isFirstRunCurrentVersion", "START");
                DataSyncTableMetaDataManager.initSyncTaskTable(VSfaApplication.this, false);
                VSfaConfig.setLastFullInitSyncDate(0);
                VSfaConfig.setCurrentRole(null);

                Cleaner.cleanOfflineLoginConfig();
                if (BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
                    //还原被用户关闭的内置相机相关配置
                    if (!VSfaConfig.getTakePhotoIsUseBuiltInCamera()) {
                        VSfaConfig.setTakePhotoIsUseBuiltInCamera(true);
                        LogEx.w("VSfaApplication", "检测到此用户关闭了APP内置相机!", "已经还原此项配置为启用的状态");
                    }
                    if (!VSfaConfig.getTakePhotoIsUseBaiduCamera()) {
                        VSfaConfig.setTakePhotoIsUseBaiduCamera(true);
                        LogEx.w("VSfaApplication", "检测到此用户关闭了APP内置相机[校验功能AI相机功能]!", "已经还原此项配置为启用的状态");
                    }
                    if (!VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()) {
                        VSfaConfig.setTakePhotoIsUseBaiduCameraPhotomosaic(true);
                        LogEx.w("VSfaApplication", "检测到此用户关闭了APP内置相机[拼接功能]!", "已经还原此项配置为启用的状态");
                    }
                }

                // The old-data job is flagged last, after the sync task table has been
                // reinitialised.
                SQLiteOldDataManager.setNeedToRun();
                LogEx.i("VSfaApplication", "onCreate", "isFirstRunCurrentVersion", "END");
            }

            //Toast的文字经过多语言文字过滤器处理
            ToastEx.init(this, new OnSetTextListener() {
                // One filter instance is created with the listener and reused for every toast.
                private final VSfaI18NTextFilter mFilter=new VSfaI18NTextFilter();
                @Override
                public CharSequence WhenOnSetText(CharSequence text) {
                    // Passes the whole text with start and end of 0 and a null destination, and
                    // uses the return value as the toast text.
                    return mFilter.filter(text,0,0,null,0,0);
                }
            });

            // A failure in task recovery or in either service start is logged and skips the rest
            // of this block only. SmartSwipeRefreshHelper and the final log still run.
            try {
                // 处理意外退出的同步任务
                SyncTaskInfoDAO.checkTaskDoingStatus();
                // 开启监控服务
                FileObserverService.start(this);
                // 开启定时上传
                TimeSyncUploadService.initTimeAlarmUpload(this);
            } catch (Exception e) {
                LogEx.e("startServiceError", e);
            }
            SmartSwipeRefreshHelper.init(this);
            // The duration is taken from elapsedRealtime, so applicationStartAt must come from the
            // same clock.
            LogEx.i("VSfaApplication", "onCreate", "END"
                    , "初始化耗时(ms):", (SystemClock.elapsedRealtime() - applicationStartAt)
                    , this, sTestValueStatic, mTestValueInstance);
        } catch (Throwable e) {
            LogEx.e(getClass().getSimpleName(), e);
        }
    }

    /**
     * sTestValueStatic changes only when the class is loaded again, and mTestValueInstance changes
     * with each new application object. Both are written into the END log line of onCreate.
     */
    private static final String sTestValueStatic = RandomUtils.getRrandomUUID();
    private final String mTestValueInstance = RandomUtils.getRrandomUUID();
}
