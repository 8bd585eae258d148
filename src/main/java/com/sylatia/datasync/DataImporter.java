/*
 * Imports a binary sync stream into the local database inside one DBHelper.runInTransaction call.
 * The stream holds a two-byte marker and an int version, then a run of table blocks that ends with
 * an empty table name. Each block holds a name, a row count, a column count and the rows. Each row
 * is an insert-type byte followed by one type-tagged value per column. The column order and field
 * names come from local metadata rows for the current server type. Each finished table gets its
 * sync time stamped and reports progress, and a column count mismatch makes the import return
 * false.
 */
package com.sylatia.datasync;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.sylatia.datasync.util.ConvertType;
import com.sylatia.datasync2.IProgressListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

import org.json.JSONObject;

/**
 * 从数据流中导入数据
 */
public class DataImporter {
    /**
     * Signals that a table's downloaded column count differs from its local metadata; the outer
     * catch in readStream2DbNew turns it into a false return instead of an error.
     */
    static class TableFieldErrorException extends Exception {
    }
    public static String filepath;
    private static final String TAG = "DataSync" + "|DataImporter";
    /**
     * The constant positions line up with the wire codes 0 to 7, which getType and
     * getFieldTypeByte translate to and from.
     */
    enum FieldType {
        NULL, INT, STRING, DATETIME, UUID, BOOLEAN, DECIMAL, BYTE;

        /**
         * Unknown type names are logged and give 0, which getType maps back to NULL; for example,
         * "guid" gives 4, which is UUID.
         */
        public static int getFieldTypeByte(String type) {
            if ("int".equals(type)) {
                return 1;
            } else if ("string".equals(type)) {
                return 2;
            } else if ("datetime".equals(type)) {
                return 3;
            } else if ("guid".equals(type)) {
                return 4;
            } else if ("bool".equals(type)) {
                return 5;
            } else if ("decimal".equals(type)) {
                return 6;
            } else if ("byte".equals(type)) {
                return 7;
            } else {
                LogEx.e(TAG,"getFieldTypeByte", "意料外的 字符串type=", type);
                return 0;
            }
        }

        /**
         * Any code outside 0 to 7 is logged and treated as NULL, so no value bytes are read for
         * that column.
         */
        public static FieldType getType(int type) {
            switch (type) {
                case 0:
                    return NULL;
                case 1:
                    return INT;
                case 2:
                    return STRING;
                case 3:
                    return DATETIME;
                case 4:
                    return UUID;
                case 5:
                    return BOOLEAN;
                case 6:
                    return DECIMAL;
                case 7:
                    return BYTE;
                default:
                    LogEx.e(TAG,"getType", "意料外的 数字type=", type);
                    return NULL;
            }
        }
    }
    /**
     * Expects in to be positioned at the start of the stream. Returns true once the empty-name
     * terminator is read and false on a column count mismatch; any other failure is thrown.
     */
    public static boolean readStream2DbNew(final InputStream in,
                                           final String strServerTime,
                                           final Handler handler,
                                           final IProgressListener iProgressListener,
                                           final String currentServerType) throws Exception {

        //获取数据的相关参数并解析
        LogEx.d(TAG,"下载到的数据解析之前的大小=", Formatter.formatFileSize(BaseApplication.getInstance(), in.available()));
        // The first two bytes must be 0x0F then 0x13, otherwise the method throws before touching
        // the database.
        byte[] tempHeaderBytes=new byte[2];
        in.read(tempHeaderBytes);
        if (!Arrays.equals(tempHeaderBytes,new byte[]{0x0F,0x13})) {
            final String errDateInvalidMsg = "数据头错误:暗号不匹配";
            throw new Exception(errDateInvalidMsg);
        }
        // The version is only logged; it does not change how the rest of the stream is parsed.
        int dataVerison = ConvertType.readInt(in);
        LogEx.d(TAG,"返回数据的表结构版本=",dataVerison);
        try {
            return DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Boolean>() {

            @Override
            public Boolean runInTransaction(Void... args) throws Exception {
                List<Integer> orderList = new ArrayList<>();
                SparseArray<JSONObject> metaDatasDic = new SparseArray<>();
                Cursor cursor = null;
                // Serves only as the total for progress reports, with 60 passed to obj2int as its
                // fallback.
                int totalTableCount = Utils.obj2int(DBHelper.getScalar(R.string.sql_get_count_down_tables), 60);
                int proceessedTableCount = 0;
                while (true) {

                    String strTableName = ConvertType.readString(in);//表名
                    // An empty name ends the stream, so the terminator carries no row or column
                    // counts after it.
                    if (strTableName.length() == 0 && "".equals(strTableName))//只有在strTableName.length()>0时,才会使用到rowCount或colCount.
                        break;
                    try {
                        // Column 2 of each metadata row is a JSON object with "order" and "field";
                        // the cursor's row order decides the order in which column values are read
                        // from the stream.
                        cursor = DBHelper.getCursorByArgs(R.string.get_meta_data_count_by_table_name, currentServerType, strTableName);
                        if (cursor.getCount() == 0)
                            throw new Exception(strTableName + "获取该业务表对应的数据同步元数据字段的数量居然为0!");
                        // Both collections are reused across tables, so they are reset before this
                        // table's metadata fills them.
                        orderList.clear();
                        metaDatasDic.clear();
                        while (cursor.moveToNext()) {
                            JSONObject jsonObj = new JSONObject(cursor.getString(2));
                            orderList.add(jsonObj.getInt("order"));
                            metaDatasDic.put(jsonObj.getInt("order"), jsonObj);
                        }
                    } finally {
                        // The cursor is closed even when the count check or JSON parsing throws.
                        DBHelper.closeSilently(cursor);
                    }
                    //getInt : rowCount totalPageRowCount
                    int totalPageRowCount = ConvertType.readInt(in);
                    int colCount = ConvertType.readInt(in);
                    // Checked before any row is read, so a mismatched table never consumes row
                    // bytes.
                    if (colCount != orderList.size()) {
                        LogEx.e(TAG,"下载导入数据结构重要问题,前后端匹配列数不一致!", "tableName:" + strTableName, "-下载表结构的列数" + colCount,"-本地表结构列数" + orderList.size());
                        ToastEx.makeTextAndShowLong("tableName:" + strTableName + "-下载表结构的列数" + colCount + "-本地表结构列数" + orderList.size());
                        throw new TableFieldErrorException();
                    }
                    if (0 < totalPageRowCount)
                        LogEx.d(TAG,"下载到的数据行数量=", PrintUtils.padLeft(String.valueOf(totalPageRowCount), 5), "表名=", strTableName);
                    // The count is raised before the rows are imported, so the progress report
                    // after this table includes it.
                    proceessedTableCount++;
                    try {
                        ContentValues contentValues = new ContentValues();
                        for (int relIndex = 0; relIndex < totalPageRowCount; relIndex++) {
                            // One ContentValues is reused for every row, and clearing it keeps
                            // fields from the previous row from leaking into this one.
                            contentValues.clear();
                            // The insert-type byte comes before the column values and is passed on
                            // to save2DB.
                            byte insertType = ConvertType.readByte(in);
                            // Each column consumes a one-byte type tag and then a payload whose
                            // size depends on that tag.
                            for (Integer order : orderList) {
                                String fieldName = metaDatasDic.get(order).getString("field");
                                FieldType fieldType = FieldType.getType(ConvertType.readByte(in));
                                switch (fieldType) {
                                    case INT:
                                        contentValues.put(fieldName, ConvertType.readInt(in));
                                        break;
                                    case STRING:
                                        contentValues.put(fieldName, ConvertType.readString(in));
                                        break;
                                    case DATETIME:
                                        // Datetimes are stored as formatted text including
                                        // milliseconds, not as a numeric value.
                                        contentValues.put(fieldName, DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", ConvertType.readDate(in)));
                                        break;
                                    case UUID:
                                        contentValues.put(fieldName, ConvertType.readString(in));
                                        break;
                                    case BOOLEAN:
                                        // Booleans are stored as the strings "true" or "false".
                                        contentValues.put(fieldName, String.valueOf(ConvertType.readBoolean(in)));
                                        break;
                                    case DECIMAL:
                                        // Decimals arrive as strings and are stored unchanged.
                                        contentValues.put(fieldName, ConvertType.readString(in));//读取一个decimal
                                        break;
                                    case BYTE:
                                        // The mask makes the byte unsigned, so a wire byte of -1
                                        // (0xFF) is stored as 255.
                                        contentValues.put(fieldName, ConvertType.readByte(in) & 0xFF);
                                        break;
                                    // A NULL tag has no payload, and its field is simply left out
                                    // of the row.
                                    case NULL://不需要赋值
                                        break;
                                }
                            }
                            // An all-NULL row is reported and skipped; its bytes were still read,
                            // so the next row stays aligned.
                            if (contentValues.size() == 0) {
                                LogEx.e(TAG,"数据异常:一行都是NULL空!",
                                        "当前表=", strTableName,
                                        "当前行索引=", relIndex,
                                        "后台下发模版SQL语句有问题,必须Inner JOIN 而不是 Left Join");
                                ToastEx.makeTextAndShowShort(strTableName + "出现一行都是空的异常数据!");
                            } else {
                                //表结构中含有f_server_type字段时才写入当前服务器类型
                                if (DBHelper.getStringByArgs("select name\n" +
                                        "from sqlite_master\n" +
                                        "where type = 'table'\n" +
                                        "  and name = ?1\n" +
                                        "  and sql like '%f_server_type%';", strTableName) != null) {
                                    // The schema lookup above runs once for every row that is not
                                    // empty, and the server type is added only when the table's
                                    // CREATE statement mentions f_server_type.
                                    contentValues.put("f_server_type", currentServerType);
                                }
                                // The table name from the stream is used directly as the target
                                // table.
                                save2DB(insertType, strTableName, contentValues);
                            }
                        }


                    } catch (Exception ex) {
                        //当前表反序列化失败时终止整个导入,不更新其同步时间
                        LogEx.e(TAG,"当前表" + strTableName + "反序列化数据异常", ex);
                        ToastEx.makeTextAndShowLong(strTableName + "反序列化数据异常");
                        // Ends the import here, because the stream position is no longer at a
                        // table boundary.
                        throw ex;
                    }

                    // Reached only after every row of the table is read, so a table that fails
                    // keeps its old sync time.
                    updateSyncTableTime(currentServerType, strTableName, strServerTime);
                    if (null != handler) {
                        // One message with what=1 is sent for each completed table.
                        handler.sendEmptyMessage(1);
                    }
                    if (null != iProgressListener)
                        iProgressListener.notifyProcess("初始化配置中", proceessedTableCount, totalTableCount);
                }
                // Reached only through the empty-name terminator.
                return true;//读完了
            }
            }, new Void[0]);
        }catch (TableFieldErrorException e){
            // Only a column count mismatch is turned into false; every other exception leaves the
            // method.
            return false;
        }
    }

    /**
     * Insert types 0 to 3 all do insertOrReplace; any other value saves nothing for that row.
     */
    public static void save2DB(byte insertType, String strTableName, ContentValues contentValues) {
        switch (insertType) {
            case 0:
                DBHelper.insertOrReplace(strTableName, contentValues);
                break;
            case 1:
                DBHelper.insertOrReplace(strTableName, contentValues);
                break;
            case 2:
                DBHelper.insertOrReplace(strTableName, contentValues);
                break;
            case 3:
                DBHelper.insertOrReplace(strTableName, contentValues);
                break;
        }
    }

    public static void updateSyncTableTime(String f_server_type, String strTableName, String strServerTime){
        // The arguments go in the order server time, table name, server type, which must match the
        // placeholders in the update_sync_table_time SQL.
        DBHelper.execSQLByArgs(R.string.update_sync_table_time, strServerTime, strTableName, f_server_type);
    }

}
