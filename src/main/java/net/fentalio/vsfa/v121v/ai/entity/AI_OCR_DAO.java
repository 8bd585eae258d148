/*
 * Persists AI image-recognition results into local business tables and queues each saved row for
 * sync upload, so that later upload services send them. Each public save2db4… entry point runs
 * inside one DBHelper.runInTransaction call: it derives one base id from the task id and type,
 * writes a MS315 main row, then TS135 detail rows, and, depending on the mode, MS290, TS124 and
 * MS291 rows. Every saved row is paired with a t_sync_task_record_detail entry whose id ends in
 * "_AI_OCR_TYPE_<type>". The query and cleanup methods use that suffix to find, count or delete
 * one task's cached rows per type. Photos for type 2 are also queued in t_sync_image_upload.
 */
package net.fentalio.vsfa.v121v.ai.entity;

import android.content.Context;

import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfoDetail;
import com.sylatia.datasync2.entity.UploadImageInfo;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;

public class AI_OCR_DAO {
    /**
     * Spacing between the per-type id index blocks: type 2 starts its derived indexes at 200 and
     * type 3 at 300, so one type can use 100 indexes before reaching the next type's start.
     */
    private static final int TYPE_DIFF = 100;

    /*==============↓ 操作数据库 ↓===============*/
    /**
     * 是否有自动验核的缓存信息在数据表中
     *
     * @param taskId 任务ID
     * @param type   类型
     * @return true : 无自动验核缓存信息, false : 有自动验核缓存信息
     */
    public static boolean isHadNoAutoScoreCachedInfoInDB(String taskId, int type) {
        // Only counts upload entries for the five AI tables listed in getCachedInfoCount; a count
        // of zero or an unreadable result both give true.
        return getCachedInfoCount(taskId, type) <= 0;
    }

    /**
     * 删除该任务该类型的待上传记录及待上传图片记录
     */
    public static void clearCachedInfoInDB(String taskId, int type) {
        // The count is taken first so that nothing is deleted, and nothing is logged, when the
        // task has no queued rows for this type; in that case the image-upload rows below are also
        // left untouched.
        int cachedInfoCount = getCachedInfoCount(taskId, type);
        if (cachedInfoCount <= 0) {
            return;
        }
        // Matches upload entries by the id suffix written in
        // saveUploadRecord_SyncTaskManager_createUploadData, e.g. type 2 matches an id like
        // "<uuid>_AI_OCR_TYPE_2". Only the queue entries are removed here; the business rows they
        // point to stay in their own tables.
        String sql = "" +
                "delete\n" +
                "from t_sync_task_record_detail\n" +
                "where f_task_id = ?1\n" +
                "  and f_id like '%_AI_OCR_TYPE_" + type + "'\n" +
                "  and f_table_name in ('MS315_WorkAIResult',\n" +
                "'TS135_WorkAIResultDetail',\n" +
                "'MS291_AIOCRResult',\n" +
                "'MS290_AIOCRSend',\n" +
                "'TS124_AIOCRResultCPR');";
        // The logged number is the count taken before the delete, not a count returned by the
        // delete.
        DBHelper.execSQLByArgs(sql, new Object[]{taskId});
        LogEx.d("AI_OCR_DAO.clearCachedInfoInDB", "删除的行=", cachedInfoCount, "visitRecordId=", taskId, "type=", type);
        // Uses the same values saveUploadImageRecord puts into the photo id (the type as a string)
        // and task id (taskId + "_IMAGE"), so it removes exactly the image entries queued for this
        // task and type.
        DBHelper.execSQLByArgs("" +
                "\n" +
                "delete\n" +
                "from t_sync_image_upload\n" +
                "where f_photo_id = ?1\n" +
                "  AND f_task_id = ?2;", new Object[]{type, taskId + "_IMAGE"});
    }

    /**
     * 获取缓存信息在数据中的行数
     */
    private static int getCachedInfoCount(String taskId, int type) {
        // Same filter as the delete in clearCachedInfoInDB; the second argument of obj2int is the
        // fallback used when the query result can't be read as a number.
        return Utils.obj2int(DBHelper.getStringByArgs("" +
                        "select count(0)\n" +
                        "from t_sync_task_record_detail\n" +
                        "where f_task_id = ?1\n" +
                        "  and f_id like '%_AI_OCR_TYPE_" + type + "'\n" +
                        "  and f_table_name in ('MS315_WorkAIResult',\n" +
                        "'TS135_WorkAIResultDetail',\n" +
                        "'MS291_AIOCRResult',\n" +
                        "'MS290_AIOCRSend',\n" +
                        "'TS124_AIOCRResultCPR');"

                , new String[]{taskId}), 0);
    }

    /**
     * Adds a queue entry only when none exists yet for this task, type, table and row id, so
     * saving the same row twice leaves a single upload entry.
     */
    private static void saveUploadRecord(final String taskId, int type, final String tableName, final String tableId) {
        if (getUploadRecordCount(taskId, type, tableName, tableId) == 0) {
            saveUploadRecord_SyncTaskManager_createUploadData(taskId, type, tableName, tableId);
        }
    }

    /**
     * Counts queue entries that point at one specific business row (table name plus row TID)
     * within this task and type.
     */
    private static int getUploadRecordCount(final String taskId, int type, final String tableName, final String tableId) {
        return Utils.obj2int(DBHelper.getStringByArgs("" +
                        "select count(f_id)\n" +
                        "from t_sync_task_record_detail\n" +
                        "where f_task_id = ?1\n" +
                        "  and f_id like '%_AI_OCR_TYPE_" + type + "'\n" +
                        "  and f_table_name = ?2\n" +
                        "  and f_table_id = ?3;"
                , new String[]{taskId, tableName, tableId}), 0);
    }

    /**
     * Queues a photo for image upload; the image queue entry is tagged with table
     * TS135_WorkAIResultDetail and the type as photo id.
     */
    private static void saveUploadImageRecord(String taskId, final int type, final String photoUrl) {
        // Only type 2 queues photos; all other types save the detail rows without image-upload
        // entries.
        if (2 == type) {
            // The duplicate check looks only at the photo URL, across all tasks, so a path already
            // queued under any task is not queued again.
            if (getUploadImageRecordCount(photoUrl) == 0) {
                UploadImageInfo info = new UploadImageInfo();
                info.setId(RandomUtils.getRrandomUUID());
                info.setIsDelete("0");
                // The "_IMAGE" suffix keeps image entries apart from data entries of the same
                // task; clearCachedInfoInDB and clearLastSavedRecords delete by this same composed
                // id.
                info.setTaskID(taskId + "_IMAGE");

                info.setPhotoUrl(photoUrl);
                info.setPhotoID(String.valueOf(type));
                info.setTableName("TS135_WorkAIResultDetail");
                UploadImageInfoDAO.getInstance().saveOrUpdate(info);
            }
        }
    }

    /**
     * Counts image-upload rows whose photo URL equals the given path, regardless of task or type.
     */
    private static int getUploadImageRecordCount(final String photoUrl) {
        return Utils.obj2int(DBHelper.getStringByArgs("" +
                "\n" +
                "select count(0)\n" +
                "from t_sync_image_upload\n" +
                "where f_photo_url =?1;"
                , new String[]{photoUrl}), 0);
    }

    /**
     * 删除之前保存过的相应表的记录及其待上传记录
     */
    private static void clearLastSavedRecords(String taskId, int type, String tableName) {
        // Shared FROM/WHERE text reused for the count, for the business-table delete's subquery
        // and for the queue delete, so all three see the same set of entries for one task, type
        // and table.
        String fromClause = "" +
                "from t_sync_task_record_detail\n" +
                "where f_task_id = ?1\n" +
                "  and f_id like '%_AI_OCR_TYPE_" + type + "'\n" +
                "  and f_table_name = ?2";
        // Nothing in the business table or queue is touched unless at least one matching queue
        // entry exists.
        if (Utils.obj2int(DBHelper.getStringByArgs("" +
                "select count(f_id)\n" +
                fromClause, new String[]{taskId, tableName})) > 0) {
            // Business rows are deleted first because the subquery finds their TIDs through the
            // queue entries; deleting the queue entries first would leave the subquery empty and
            // the old business rows in place.
            DBHelper.execSQLByArgs(String.format("delete from %s where TID in (SELECT f_table_id %s);", tableName, fromClause), new Object[]{taskId, tableName});
            DBHelper.execSQLByArgs("delete\n" +
                    fromClause, new Object[]{taskId, tableName});
        }
        // Runs even when no queue entries were found, so stale image entries for this task, type
        // and table are always cleared.
        DBHelper.execSQLByArgs("" +
                "\n" +
                "delete\n" +
                "from t_sync_image_upload\n" +
                "where f_photo_id = ?1\n" +
                "  AND f_table_name = ?2\n" +
                "  AND f_task_id = ?3;", new Object[]{type, tableName, taskId + "_IMAGE"});
    }

    /**
     * Writes the queue entry unconditionally; callers that need deduplication check
     * getUploadRecordCount first.
     */
    private static void saveUploadRecord_SyncTaskManager_createUploadData(final String taskId, int type, final String tableName, final String tableId) {
        SyncTaskInfoDetail syncTaskInfoDetail = new SyncTaskInfoDetail();
        // The random part keeps each entry id unique, while the "_AI_OCR_TYPE_<type>" suffix is
        // what all the LIKE filters in this class match on.
        syncTaskInfoDetail.setTid(RandomUtils.getRrandomUUID() + "_AI_OCR_TYPE_" + type);
        syncTaskInfoDetail.setTable_name(tableName);
        syncTaskInfoDetail.setTask_id(taskId);
        syncTaskInfoDetail.setTable_id(tableId);
        SyncTaskInfoDetail.SyncTaskInfoDetailDao.getInstance().save(syncTaskInfoDetail);
    }

    /**
     * A blank real id returns at once, so rows keep their temporary FKID until a usable one
     * arrives.
     */
    public static void replaceTempFKIDByTrueID(String tempFKID, String trueID) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(trueID)) {
            return;
        }
        // Parameter order matters: ?1 is the temporary id being searched for and ?2 the
        // replacement, matching the argument array below.
        String sql = "\n" +
                "update MS315_WorkAIResult\n" +
                "set FKID = ?2\n" +
                "where FKID = ?1";
        // The update runs inside the log call, so it runs whenever this line is reached; its
        // return value is what gets logged.
        LogEx.d("AI_OCR_DAO", "replaceTempFKIDByTrueID", "tempFKID=", tempFKID, "trueID=", trueID, "修改行数=", DBHelper.execSQLByArgs(sql, new Object[]{tempFKID, trueID}));
    }

    /**
     * 清除没有对应上传任务的业务数据、待上传记录及待上传图片记录
     */
    public static void clearInvalidCachedInfoInDB() {
        // Any exception inside the transaction is caught and logged as a warning; the caller gets
        // no error signal.
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() {
                    String sql;

                    // A queue entry is treated as invalid when the left join finds no
                    // t_sync_task_record row for its task id; this collects the distinct business
                    // tables such entries point to.
                    List<String> tableNames = DBHelper.getStringList(DBHelper.getCursorByArgs("" +
                            "select distinct d.f_table_name\n" +
                            "from t_sync_task_record_detail d\n" +
                            "         left join t_sync_task_record r\n" +
                            "                   on r.f_id = d.f_task_id\n" +
                            "where r.f_id is null;"));
                    // For each affected table the invalid row count is logged first, then the rows
                    // are deleted; the logged value is computed before the delete runs.
                    for (String tableName : tableNames) {
                        sql = "" +
                                "select count(distinct d.f_table_id)\n" +
                                "    from t_sync_task_record_detail d\n" +
                                "             left join t_sync_task_record r\n" +
                                "                       on r.f_id = d.f_task_id\n" +
                                "    where r.f_id is null\n" +
                                "      and d.f_table_name = ?1";
                        String deletedRowCount = DBHelper.getStringByArgs(sql, new String[]{tableName});
                        LogEx.d("AI_OCR_DAO.clearInvalidCachedInfoInDB", "删除的无效的业务数据行=", deletedRowCount);
                        // The %1$s placeholders stand for the table name passed alongside, used
                        // both as the delete target and in the filter on f_table_name.
                        sql = "" +
                                "delete\n" +
                                "from %1$s\n" +
                                "where TID in (\n" +
                                "    select distinct d.f_table_id\n" +
                                "    from t_sync_task_record_detail d\n" +
                                "             left join t_sync_task_record r\n" +
                                "                       on r.f_id = d.f_task_id\n" +
                                "    where r.f_id is null\n" +
                                "      and d.f_table_name = '%1$s'\n" +
                                ");";
                        // Business rows must go before the queue entries below, because this
                        // subquery locates them through those entries.
                        DBHelper.execSQL(sql, tableName);
                    }

                    // Counted before the delete at the next step so the log shows how many queue
                    // entries are about to be removed.
                    sql = "" +
                            "select count(distinct d.f_id)\n" +
                            "from t_sync_task_record_detail d\n" +
                            "         left join t_sync_task_record r\n" +
                            "                   on r.f_id = d.f_task_id\n" +
                            "where r.f_id is null";
                    String deletedRowCount = DBHelper.getStringByArgs(sql);
                    LogEx.d("AI_OCR_DAO.clearInvalidCachedInfoInDB", "删除的无效的待上传任务表的数据行=", deletedRowCount);

                    // Removes every queue entry without a parent task record, across all tables,
                    // not only the AI ones.
                    sql = "" +
                            "delete\n" +
                            "from t_sync_task_record_detail\n" +
                            "where f_id in (\n" +
                            "    select distinct d.f_id\n" +
                            "    from t_sync_task_record_detail d\n" +
                            "             left join t_sync_task_record r\n" +
                            "                       on r.f_id = d.f_task_id\n" +
                            "    where r.f_id is null\n" +
                            ");";
                    DBHelper.execSQL(sql);

                    // Deletes image-upload rows whose f_task_id matches no id in
                    // t_sync_task_record.
                    sql = "" +
                            "delete\n" +
                            "from t_sync_image_upload\n" +
                            "where f_id in (\n" +
                            "    select distinct d.f_id\n" +
                            "    from t_sync_image_upload d\n" +
                            "             left join t_sync_task_record r\n" +
                            "                       on r.f_id = d.f_task_id\n" +
                            "    where r.f_id is null\n" +
                            ");";
                    DBHelper.execSQL(sql);
                }
            });
        } catch (Exception unknownEx) {
            // Failures are only logged; whether the partial work is kept depends on
            // DBHelper.runInTransaction.
            LogEx.w("AI_OCR_DAO.clearInvalidCachedInfoInDB", "出现未知异常=", unknownEx);
        }
    }

    /**
     * 保存AI识别结果主表记录, 并登记待上传记录
     *
     * @param taskId Task_ID
     * @param type   类型
     */
    private static void save2db_ms315(Context context, String taskId, int type, String fixedUUID, int photoCount, String ai_supplier, String screenPercent,
                                      String displayRemainPer, String useTime, String FKID, String FKTableKey) {
        //region 创建 "陈列分析"  实例
        MS315_WorkAIResultEntity workAIResultEntity = new MS315_WorkAIResultEntity();
        //endregion

        workAIResultEntity.setTID(fixedUUID);
        // The argument named screenPercent is stored as TotalResultStr, displayRemainPer as
        // StartTime and useTime as TotalMillisecond; callers rely on these positions.
        workAIResultEntity.setIsDelete("0");
        workAIResultEntity.setWorkRecordID(taskId);
        workAIResultEntity.setAISupplier(ai_supplier);
        workAIResultEntity.setIsUpdate(null);
        workAIResultEntity.setPhotoCount(String.valueOf(photoCount));
        workAIResultEntity.setTotalResultStr(screenPercent);
        workAIResultEntity.setStartTime(displayRemainPer);
        workAIResultEntity.setTotalMillisecond(useTime);
        workAIResultEntity.setFKID(FKID);
        workAIResultEntity.setFKTableKey(FKTableKey);

        // The row's TID is the caller's fixedUUID, so MS315, MS290 and MS291 rows of one save
        // share the same TID in their own tables.
        new MS315_WorkAIResultEntity.DAO(context).save(workAIResultEntity);
        saveUploadRecord(taskId, type, "MS315_WorkAIResult", workAIResultEntity.getTID());
    }

    /**
     * The detail row's TID is derived from fixedUUID plus index, so different indexes give
     * different detail rows under the same main row; its WorkAIResultID links back to the MS315
     * row.
     */
    private static void save2db_ts135(Context context, String taskId, int type, String fixedUUID, int index, String uploadTime, String SCMillisecond, String resultTime, String SBMillisecond, String photoUrl, String resultStr) {
        //region 创建 "陈列分析结果详细"  实例
        TS135_WorkAIResultDetailEntity workAIResultDetailEntity = new TS135_WorkAIResultDetailEntity();
        //endregion

        workAIResultDetailEntity.setTID(RandomUtils.getFixedUUID(fixedUUID, index));
        workAIResultDetailEntity.setIsDelete("0");
        workAIResultDetailEntity.setWorkAIResultID(fixedUUID);
        workAIResultDetailEntity.setPhotoURL(photoUrl);
        workAIResultDetailEntity.setResultStr(resultStr);
        workAIResultDetailEntity.setuploadTime(uploadTime);
        workAIResultDetailEntity.setSCMillisecond(SCMillisecond);
        workAIResultDetailEntity.setResultTime(resultTime);
        workAIResultDetailEntity.setSBMillisecond(SBMillisecond);
        // A negative recognition time is only logged; the row is still saved with that value.
        if (Utils.obj2int(workAIResultDetailEntity.getSBMillisecond(), 0) < 0) {
            LogEx.e("AI_OCR_DAO", "获取“AI识别结果”的耗时居然为负值!！", "CurrentDateTime=", VSfaInnerClock.getCurrentDate().getTime(), "ResultTime=", workAIResultDetailEntity.getResultTime());
        }
        // Total time is the sum of the two spans, each read back as an int with 0 as fallback,
        // e.g. SC "1500" and SB "300" give "1800"; a non-numeric span adds 0.
        workAIResultDetailEntity.setTotalMillisecond(String.valueOf(Utils.obj2int(workAIResultDetailEntity.getSCMillisecond(), 0) + Utils.obj2int(workAIResultDetailEntity.getSBMillisecond(), 0)));

        new TS135_WorkAIResultDetailEntity.DAO(context).save(workAIResultDetailEntity);
        // Same check-then-create as saveUploadRecord, so repeated saves of the same detail TID add
        // only one queue entry.
        if (getUploadRecordCount(taskId, type, "TS135_WorkAIResultDetail", workAIResultDetailEntity.getTID()) == 0) {
            saveUploadRecord_SyncTaskManager_createUploadData(taskId, type, "TS135_WorkAIResultDetail", workAIResultDetailEntity.getTID());

        }
        // Queues the photo itself after the data row; this only has an effect for type 2 with a
        // photo URL not yet queued.
        saveUploadImageRecord(taskId, type, photoUrl);
    }

    /**
     * Replaces any TS124 rows saved earlier for this task and type, then writes one row per result
     * key and returns a count used as the MS291 code count.
     */
    private static int save2db_ts124(Context context, String taskId, int type, String fixedUUID, AI_OCR_Result boxCountResult, String ai_supplier_lenz) {
        clearLastSavedRecords(taskId, type, "TS124_AIOCRResultCPR");
        int boxCountTotal = 0;
        // Indexes start at type * 100, e.g. type 6 gives 600, 601, … for successive keys, each
        // turned into a TID with the shared fixedUUID.
        int index = type * TYPE_DIFF;
        int index2;

        // Item names whose control type key is '20' or '21'; only values of these items contribute
        // to the returned total.
        String sqlGetNotCountCPRItemNameList = "" +
                "select distinct CPRItemName\n" +
                "from ms50_cpritem\n" +
                "where ControlTypeKey in ('20', '21')";
        List<String> CPRItemNameWithLenzNotCountList = DBHelper.getStringList(
                DBHelper.getCursorByArgs(
                        sqlGetNotCountCPRItemNameList));

        TS124_AIOCRResultCPREntity.DAO ts124DAO = new TS124_AIOCRResultCPREntity.DAO(context);
        // Key order decides which index, and so which TID, each item gets.
        for (String cprItemName : boxCountResult.keySet()) {
            //region 创建 陈列分析结果箱品关联 实例
            TS124_AIOCRResultCPREntity productRelativeEntity = new TS124_AIOCRResultCPREntity();
            // index2 holds the index for this key before index is advanced for the next one, so
            // the first key uses the start value.
            index2 = index;
            ++index;
            //endregion

            productRelativeEntity.setTID(RandomUtils.getFixedUUID(fixedUUID, index2));

            productRelativeEntity.setIsDelete("0");
            productRelativeEntity.setSupplierNumber(ai_supplier_lenz);
            productRelativeEntity.setWorkRecordID(taskId);
            productRelativeEntity.setAIOCRResultID(fixedUUID);
            productRelativeEntity.setCPRItemName(cprItemName);
            productRelativeEntity.setCPRItemValue(boxCountResult.getString(cprItemName));
            // The value is split on commas and each part counts once, e.g. "a,b,c" adds 3; items
            // outside the list add nothing.
            if (CPRItemNameWithLenzNotCountList.contains(cprItemName)) {
                boxCountTotal += TextUtils.fastSplit(',', productRelativeEntity.getCPRItemValue()).length;
            }

            ts124DAO.save(productRelativeEntity);
            // Queue entries are created without a duplicate check; earlier TS124 entries for this
            // task and type were removed by clearLastSavedRecords at the start.
            saveUploadRecord_SyncTaskManager_createUploadData(taskId, type, "TS124_AIOCRResultCPR", productRelativeEntity.getTID());
        }
        // Zero when no key belongs to the listed control types or the result has no keys.
        return boxCountTotal;
    }

    /**
     * Writes the main result row for the count result; its code count is the total returned by
     * save2db_ts124.
     */
    private static void save2db_ms291(Context context, String taskId, int type, String fixedUUID, int boxCountTotal, String ai_supplier_lenz, String returnDate, String recongnizeResultJsonStr) {
        //region 创建 ms291_aiocrresult 实例
        MS291_AIOCRResultEntity boxCountTMEntity = new MS291_AIOCRResultEntity();
        //endregion

        boxCountTMEntity.setTID(fixedUUID);

        boxCountTMEntity.setIsDelete("0");
        boxCountTMEntity.setWorkRecordID(taskId);
        boxCountTMEntity.setSupplierNumber(ai_supplier_lenz);
        boxCountTMEntity.setReturnDate(returnDate);
        // The same returnDate string fills both the date and the date-time columns.
        boxCountTMEntity.setReturnDateTime(returnDate);
        boxCountTMEntity.setResultJosn(recongnizeResultJsonStr);
        // Stored as the decimal text of the total, e.g. 3 becomes "3".
        boxCountTMEntity.setAICodeCount(String.valueOf(boxCountTotal));

        new MS291_AIOCRResultEntity.DAO(context).save(boxCountTMEntity);
        saveUploadRecord(taskId, type, "MS291_AIOCRResult", boxCountTMEntity.getTID());
    }

    /**
     * Writes one send record, always marked succeeded ("1"), then queues it; note fixedUUID comes
     * before taskId in this signature, unlike the other save2db_ helpers.
     */
    private static void save2db_ms290(Context context, String fixedUUID, String taskId, int type, String apiVersion, int photoCount, String ai_supplier_lenz, String uploadTime, String responseId, String resultJsonStr) {
        //region 创建 ms290_aiocrsend 实例
        MS290_AIOCRSendEntity entity = new MS290_AIOCRSendEntity();
        //endregion

        entity.setTID(fixedUUID);
        entity.setIsDelete("0");
        // Hard-coded to "1"; no caller passes a failure state.
        entity.setIsSucceed("1");
        entity.setAPIVersion(apiVersion);
        entity.setWorkRecordID(taskId);
        entity.setSupplierNumber(ai_supplier_lenz);
        entity.setPhotoCount(String.valueOf(photoCount));
        // The upload start time fills both send date columns.
        entity.setSendDate(uploadTime);
        entity.setSendDateTime(uploadTime);
        entity.setResponseId(responseId);
        entity.setRetrunJson(resultJsonStr);

        new MS290_AIOCRSendEntity.DAO(context).save(entity);
        saveUploadRecord(taskId, type, "MS290_AIOCRSend", entity.getTID());
    }

    /**
     * Batch mode: one set of timing and JSON values for all photos together, keyed by
     * allImageUUIDStr, gives one MS315, one TS135, one MS290, the TS124 rows and one MS291 row,
     * all in one transaction.
     */
    public static void save2db4LanzBatchMode(Context context, String taskId, int type, AI_OCR_StateManager.VisitState state, String allImageUUIDStr, int photoCount, AI_OCR_Result boxCountResult, String FKID, String FKTableKey) {
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws ParseException {
                    // All rows of this save hang off this one base id derived from the task id and
                    // type * 100, so saves for the same task and type pass the same inputs.
                    String fixedUUID = RandomUtils.getFixedUUID(taskId, type * TYPE_DIFF);

                    // The total time is the request-result end minus the upload start in
                    // milliseconds, e.g. 10:00:00 to 10:00:05 gives "5000"; a timestamp that can't
                    // be parsed throws and ends the transaction, which is caught below.
                    save2db_ms315(context,
                            taskId,
                            type,
                            fixedUUID,
                            photoCount,
                            "LENZ",
                            state.getResultJson(allImageUUIDStr),
                            state.getUploadStartTime(allImageUUIDStr),
                            String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(state.getRequestResultEndTime(allImageUUIDStr)).getTime()
                                    - VSfaInnerClock.parseDBDateTimeAsDate(state.getUploadStartTime(allImageUUIDStr)).getTime()),
                            FKID,
                            FKTableKey);
                    // Written after MS315 because its WorkAIResultID points at the same fixedUUID.
                    save2db_ts135_BatchMode(context, taskId, type, fixedUUID, state, allImageUUIDStr);
                    save2db_ms290(context,
                            fixedUUID,
                            taskId,
                            type,
                            state.getApiVersion(),
                            photoCount,
                            "2",
                            state.getUploadStartTime(allImageUUIDStr),
                            state.getResponseIdByImageUUID(allImageUUIDStr),
                            state.getUploadResultJson(allImageUUIDStr));
                    // TS124 must run before MS291 because its return value becomes the MS291 code
                    // count.
                    int countTotal = save2db_ts124(context,
                            taskId,
                            type,
                            fixedUUID,
                            boxCountResult,
                            "2");
                    // The request-result end time is used as the return date and the recognition
                    // JSON as the stored result.
                    save2db_ms291(context,
                            taskId,
                            type,
                            fixedUUID,
                            countTotal,
                            "2",
                            state.getRequestResultEndTime(allImageUUIDStr),
                            state.getResultJson(allImageUUIDStr));
                }
            });
        } catch (Exception unknownEx) {
            LogEx.w("AI_OCR_DAO.save2db4LanzBatchMode", "出现未知异常=", unknownEx);
        }
    }

    /**
     * Records only the upload side of a photomosaic request: MS315, one TS135 and one MS290 row;
     * no count result is written here, so no TS124 or MS291 rows are created.
     */
    public static void save2db4LanzPhotomosaicMode_UploadRecord(Context context, String taskId, int type, AI_OCR_StateManager.VisitState state, String allImageUUIDStr, int photoCount, String FKID, String FKTableKey) {
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws ParseException {
                    String fixedUUID = RandomUtils.getFixedUUID(taskId, type * TYPE_DIFF);

                    // Total time is "0" here since only the upload has happened; the upload span
                    // is kept on the TS135 row below.
                    save2db_ms315(context,
                            taskId,
                            type,
                            fixedUUID,
                            photoCount,
                            "LENZ",
                            state.getResultJson(allImageUUIDStr),
                            state.getUploadStartTime(allImageUUIDStr),
                            "0",
                            FKID,
                            FKTableKey);

                    // The upload span, end minus start, goes in as the SC time; the recognition
                    // span is "0", and the photo URL and result are empty strings.
                    save2db_ts135(context,
                            taskId,
                            type,
                            fixedUUID,
                            type * TYPE_DIFF,
                            state.getUploadStartTime(allImageUUIDStr),
                            String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(state.getUploadEndTime(allImageUUIDStr)).getTime()
                                    - VSfaInnerClock.parseDBDateTimeAsDate(state.getUploadStartTime(allImageUUIDStr)).getTime()),
                            state.getUploadEndTime(allImageUUIDStr),
                            "0",
                            "",
                            ""
                    );
                    // Unlike the other modes, this path stops after the send record.
                    save2db_ms290(context,
                            fixedUUID,
                            taskId,
                            type,
                            state.getApiVersion(),
                            photoCount,
                            "2",
                            state.getUploadStartTime(allImageUUIDStr),
                            state.getResponseIdByImageUUID(allImageUUIDStr),
                            state.getUploadResultJson(allImageUUIDStr));
                }
            });
        } catch (Exception unknownEx) {
            LogEx.w("AI_OCR_DAO.save2db4LanzPhotomosaicMode_UploadRecord", "出现未知异常=", unknownEx);
        }
    }

    /**
     * Pre-upload mode: photos were sent one by one, so per-photo TS135 and MS290 rows are written
     * from each photo's own timings, with one MS315 and one MS291 row for the whole set.
     */
    public static void save2db4LanzPreUploadMode(Context context, String taskId, int type, final AI_OCR_StateManager.VisitState state, List<PhotoPanelEntity> hadTakedPhotos, AI_OCR_Result boxCountResult, String FKID, String FKTableKey) {
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws ParseException {
                    String fixedUUID = RandomUtils.getFixedUUID(taskId, type * TYPE_DIFF);
                    final int photoCount = hadTakedPhotos.size();

                    // Combines the taken photos into the key under which the overall OCR start and
                    // end times are stored in the state.
                    String allImageUUIDStr = AI_OCR_StateManager.getImageUUID4BatchMode(hadTakedPhotos, null);
                    String startTime = state.getOcrStartTime(allImageUUIDStr);
                    String endTime = state.getOcrEndTime(allImageUUIDStr);
                    // The result string is null in this mode; the total time is the overall OCR
                    // end minus OCR start.
                    save2db_ms315(context,
                            taskId,
                            type,
                            fixedUUID,
                            photoCount,
                            "LENZ",
                            null,
                            startTime,
                            String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime).getTime()
                                    - VSfaInnerClock.parseDBDateTimeAsDate(startTime).getTime()),
                            FKID,
                            FKTableKey);
                    // Clears this task and type's earlier detail rows, then writes one detail row
                    // per photo.
                    save2db_ts135_PreMode4Lanz(context, taskId, type, fixedUUID, state, hadTakedPhotos);

                    // Clears earlier MS290 rows for this task and type, then writes one send
                    // record per photo.
                    save2db_ms290_PreMode(context, taskId, type, fixedUUID, state, hadTakedPhotos);

                    int countTotal = save2db_ts124(context,
                            taskId,
                            type,
                            fixedUUID,
                            boxCountResult,
                            "2");

                    // Uses the overall OCR end time as the return date and stores no result JSON.
                    save2db_ms291(context,
                            taskId,
                            type,
                            fixedUUID,
                            countTotal,
                            "2",
                            endTime,
                            null);
                }
            });
        } catch (Exception unknownEx) {
            LogEx.w("AI_OCR_DAO.save2db4LanzPreUploadMode", "出现未知异常=", unknownEx);
        }
    }

    /**
     * Baidu path: MS315 plus per-photo TS135 rows always, and TS124 with MS291 only for type 6; no
     * MS290 send records are written.
     */
    public static void save2db4Baidu(Context context, String taskId, int type, final AI_OCR_StateManager.VisitState state, List<PhotoPanelEntity> hadTakedPhotos, AI_OCR_Result boxCountResult, String FKID, String FKTableKey) {
        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws ParseException {
                    final int photoCount = hadTakedPhotos.size();
                    LogEx.i("AI_OCR_DAO.save2db4Baidu", "photoCount=", photoCount);

                    final String allImageUUIDStr = AI_OCR_StateManager.getImageUUID4BatchMode(hadTakedPhotos, null);
                    String startTime = state.getOcrStartTime(allImageUUIDStr);
                    String endTime = state.getOcrEndTime(allImageUUIDStr);
                    String fixedUUID = RandomUtils.getFixedUUID(taskId, type * TYPE_DIFF);

                    save2db_ms315(context,
                            taskId,
                            type,
                            fixedUUID,
                            photoCount,
                            "BAIDU",
                            state.getResultJson(allImageUUIDStr),
                            startTime,
                            String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime).getTime()
                                    - VSfaInnerClock.parseDBDateTimeAsDate(startTime).getTime()),
                            FKID,
                            FKTableKey);
                    save2db_ts135_PreMode4baidu(context, taskId, type, fixedUUID, state, hadTakedPhotos);
                    // For any type other than 6 the count result is ignored and no TS124 or MS291
                    // rows are saved.
                    if (6 == type) {
                        int countTotal = save2db_ts124(context,
                                taskId,
                                type,
                                fixedUUID,
                                boxCountResult,
                                "BAIDU");
                        save2db_ms291(context,
                                taskId,
                                type,
                                fixedUUID,
                                countTotal,
                                "BAIDU",
                                endTime,
                                null);
                    }
                    LogEx.i("AI_OCR_DAO.save2db4Baidu", "正常执行完毕", "totalImageListUUID=", allImageUUIDStr);
                }
            });
        } catch (Exception unknownEx) {
            LogEx.w("AI_OCR_DAO.save2db4Baidu", "出现未知异常=", unknownEx);
        }
    }

    /**
     * Each photo gets its own send record with a photo count of 1 and its own pre-upload start
     * time, response id and response body.
     */
    private static void save2db_ms290_PreMode(Context context, String taskId, int type, String fixedUUIDByType, AI_OCR_StateManager.VisitState state, List<PhotoPanelEntity> hadTakedPhotos) {
        clearLastSavedRecords(taskId, type, "MS290_AIOCRSend");

        // Index starts at type * 100 and advances once per photo, e.g. type 2 with three photos
        // uses 200, 201 and 202.
        int index = TYPE_DIFF * type;
        for (Iterator<PhotoPanelEntity> iterator = hadTakedPhotos.iterator(); iterator.hasNext(); ) {
            PhotoPanelEntity photo = iterator.next();
            String imageUUID = AI_OCR_StateManager.getImageUUID(photo);
            String fixedUUID = RandomUtils.getFixedUUID(fixedUUIDByType, index);
            // The per-photo id is derived from the type's base id, so each photo's record has a
            // distinct TID, and save2db_ms290 queues it once.
            save2db_ms290(
                    context,
                    fixedUUID,
                    taskId,
                    type,
                    state.getApiVersion(),
                    1,
                    "2",
                    state.getPreUploadStartTime(imageUUID),
                    state.getResponseIdByImageUUID(imageUUID),
                    state.getPreUploadResponseResultByImageUUID(imageUUID));
            ++index;
        }
    }

    /**
     * Writes one detail row per photo, choosing between full timings with the normal response and
     * partial timings with the exception text.
     */
    private static void save2db_ts135_PreMode4Lanz(Context context, String taskId, int type, String fixedUUIDByType, AI_OCR_StateManager.VisitState state, List<PhotoPanelEntity> hadTakedPhotos) throws ParseException {
        clearLastSavedRecords(taskId, type, "TS135_WorkAIResultDetail");

        int index = TYPE_DIFF * type;
        for (Iterator<PhotoPanelEntity> iterator = hadTakedPhotos.iterator(); iterator.hasNext(); ) {
            PhotoPanelEntity photo = iterator.next();
            String imageUUID = AI_OCR_StateManager.getImageUUID(photo);
            String startTime = state.getPreUploadStartTime(imageUUID);
            String endTime = state.getPreUploadEndTime(imageUUID);
            String startTime2 = state.getPreUploadRequestResultStartTime(imageUUID);
            String endTime2 = state.getPreUploadRequestResultEndTime(imageUUID);
            // If any of the four timestamps is blank the photo is treated as incomplete and the
            // exception text is stored instead of the result.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(startTime) || TextUtils.isEmptyOrOnlyWhiteSpace(endTime) || TextUtils.isEmptyOrOnlyWhiteSpace(startTime2) || TextUtils.isEmptyOrOnlyWhiteSpace(endTime2)) {
                // Each span is computed only when both of its ends are present, else "0"; e.g.
                // upload start and end set but result end missing gives a real upload span and SB
                // "0".
                String UploadTime = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(startTime) && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(endTime)
                        ?
                        String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime).getTime()
                                - VSfaInnerClock.parseDBDateTimeAsDate(startTime).getTime())
                        : "0";
                String SBMillisecond = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(startTime2) && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(endTime2)
                        ?
                        String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime2).getTime()
                                - VSfaInnerClock.parseDBDateTimeAsDate(startTime2).getTime())
                        : "0";
                // The post-increment passes the current index and advances it, so both branches
                // share one increasing sequence of detail ids.
                save2db_ts135(
                        context,
                        taskId,
                        type,
                        fixedUUIDByType,
                        index++,
                        startTime,
                        UploadTime,
                        startTime2,
                        SBMillisecond,
                        photo.getOriginalPath4save(),
                        state.getPreResponseExceptionByImageUUID(imageUUID)
                );
            } else {
                // All four timestamps are present, so both spans are computed and the normal
                // pre-upload response is stored.
                save2db_ts135(
                        context,
                        taskId,
                        type,
                        fixedUUIDByType,
                        index++,
                        startTime,
                        String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime).getTime()
                                - VSfaInnerClock.parseDBDateTimeAsDate(startTime).getTime()),
                        startTime2,
                        String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime2).getTime()
                                - VSfaInnerClock.parseDBDateTimeAsDate(startTime2).getTime()),
                        photo.getOriginalPath4save(),
                        state.getPreResponseResultByImageUUID(imageUUID)
                );
            }
        }
    }

    /**
     * Single detail row for the whole batch at index type * 100; SC is the upload span and SB the
     * request-result span, both in milliseconds, with empty photo URL and result.
     */
    private static void save2db_ts135_BatchMode(Context context, String taskId, int type, String fixedUUID, AI_OCR_StateManager.VisitState state, String allImageUUIDStr) throws ParseException {
        save2db_ts135(context,
                taskId,
                type,
                fixedUUID,
                type * TYPE_DIFF,
                state.getUploadStartTime(allImageUUIDStr),
                String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(state.getUploadEndTime(allImageUUIDStr)).getTime()
                        - VSfaInnerClock.parseDBDateTimeAsDate(state.getUploadStartTime(allImageUUIDStr)).getTime()),
                state.getRequestResultStartTime(allImageUUIDStr),
                String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(state.getRequestResultEndTime(allImageUUIDStr)).getTime()
                        - VSfaInnerClock.parseDBDateTimeAsDate(state.getRequestResultStartTime(allImageUUIDStr)).getTime()),
                "",
                ""
        );
    }

    /**
     * Baidu variant: one span from pre-upload start to request-result end per photo, written as
     * both SC and SB.
     */
    private static void save2db_ts135_PreMode4baidu(Context context, String taskId, int type, String fixedUUIDByType, AI_OCR_StateManager.VisitState state, List<PhotoPanelEntity> hadTakedPhotos) throws ParseException {
        clearLastSavedRecords(taskId, type, "TS135_WorkAIResultDetail");

        int index = TYPE_DIFF * type;
        for (Iterator<PhotoPanelEntity> iterator = hadTakedPhotos.iterator(); iterator.hasNext(); ) {
            PhotoPanelEntity photo = iterator.next();
            String imageUUID = AI_OCR_StateManager.getImageUUID(photo);
            String startTime = state.getPreUploadStartTime(imageUUID);
            // The end here is the request-result end, so the span covers upload and recognition
            // together.
            String endTime = state.getPreUploadRequestResultEndTime(imageUUID);
            // A blank start or end stores zero spans and the exception text for that photo.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(startTime) || TextUtils.isEmptyOrOnlyWhiteSpace(endTime)) {
                save2db_ts135(
                        context,
                        taskId,
                        type,
                        fixedUUIDByType,
                        index++,
                        startTime,
                        "0",
                        startTime,
                        "0",
                        photo.getOriginalPath4save(),
                        state.getPreResponseExceptionByImageUUID(imageUUID)
                );
            } else {
                // The same span fills both time columns, so TotalMillisecond becomes twice it,
                // e.g. a 2000 ms span gives a total of 4000.
                String timeSpan = String.valueOf(VSfaInnerClock.parseDBDateTimeAsDate(endTime).getTime()
                        - VSfaInnerClock.parseDBDateTimeAsDate(startTime).getTime());
                save2db_ts135(
                        context,
                        taskId,
                        type,
                        fixedUUIDByType,
                        index++,
                        startTime,
                        timeSpan,
                        startTime,
                        timeSpan,
                        photo.getOriginalPath4save(),
                        state.getPreResponseResultByImageUUID(imageUUID)
                );
            }
        }
    }

    /**
     * A blank task id returns without starting anything.
     */
    public static void startUploadByOneself(Context context, String taskId) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(taskId)) {
            return;
        }
        // The image upload service is started before the data upload service, both for this task
        // id and tagged "AiImage" and "AiData".
        SyncService.startUploadImageService(context, "AiImage", taskId);
        SyncService.startUploadDataService(context, "AiData", taskId);
    }
}
