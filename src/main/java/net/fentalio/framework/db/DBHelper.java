/*
 * Gives the app static, one-shot SQLite access: init builds a single DBOpenHelper, and every other
 * static method runs SQL through its readable or writable database. Results come back as strings,
 * lists, maps or KeyValueEntity objects, and the cursor-consuming helpers close their cursor in
 * finally. Transactions can nest through a shared counter: only the outermost level really begins,
 * marks success on and ends the SQLite transaction. DBOpenHelper builds the schema from
 * assets/SQL/create_table.sql and upgrades one version at a time, driven by asset script files
 * whose names carry the version. init must run before any other call, because mContext and
 * sOpenHeler stay null until then.
 */
package net.fentalio.framework.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

/**
 * 说明：操作 数据库 的静态工具类<br/>
 */
public class DBHelper
{
    private final static String TAG = DBHelper.class.getSimpleName();
    /**
     * Set only by init and never cleared; it doubles as the "already initialized" flag and is used
     * to resolve string resource ids into SQL text.
     */
    private static Application mContext;
    /**
     * The one helper that every static method shares; until init runs it is null, so any method
     * other than closeDatabase fails with a NullPointerException.
     */
    private static DBOpenHelper sOpenHeler;
    /**
     * 嵌套事务的计数器，也可以作为是否启动事务的标记，<br/>
     * 大于0说明是在事务中<br/>
     * 且使用了对象锁统一同步了事务的开始和结束(即beginTransaction和endTransaction),所以不会有多线程问题，<br/>
     * 只需关注多次嵌套的问题<br/>
     */
    private static final AtomicInteger mTransactionCountAndLocker = new AtomicInteger();
    /**
     * Guards the body of init on top of the synchronized class-level lock of init itself.
     */
    private static final Object mLocker = new Object();

    /**
     * Increments the nesting counter, and only the 0→1 step opens a real SQLite transaction. For
     * example, runInTransaction whose task calls insertOrReplaceMultiRows raises the count to 1
     * and then 2, and the inner call touches nothing in the database.
     */
    private static void beginTransaction()
    {
        getCallerMethodInfo();
        // Locks the same object as endTransaction and setTransactionSuccessful, so the counter
        // change and the database call that depends on it happen as one step.
        synchronized (mTransactionCountAndLocker)
        {
            if (mTransactionCountAndLocker.incrementAndGet() == 1)
            {
                sOpenHeler.getWritableDatabase().beginTransaction();
            }
        }
    }

    /**
     * Returns without doing anything before init, and only prints close failures. The helper and
     * mContext are not cleared, so a later init call still returns early.
     */
    public static void closeDatabase()
    {
        getCallerMethodInfo();
        if (sOpenHeler == null)
        {
            return;
        }
        try
        {
            sOpenHeler.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Accepts null and only prints close failures, so a finally block that calls it cannot replace
     * the exception already in flight.
     */
    public static void closeSilently(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            if (cursor != null)
            {
                cursor.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decrements the counter and ends the real transaction only when it drops to 0. SQLite then
     * commits if setTransactionSuccessful ran at count 1, and otherwise rolls back. The
     * inTransaction check skips endTransaction when this connection has no transaction open.
     */
    private static void endTransaction()
    {
        synchronized (mTransactionCountAndLocker)
        {
            if (mTransactionCountAndLocker.decrementAndGet() == 0)
            {
                if (sOpenHeler.getWritableDatabase().inTransaction())
                {
                    sOpenHeler.getWritableDatabase().endTransaction();
                }
            }
        }
        getCallerMethodInfo();
    }

    /**
     * 执行传进来的sql,返回受影响的行数<br/>
     *
     * @param args Sql语句的参数
     */
    public static int execSQL(int resId, Object... args)
    {
        // Resolves the resource id through the Application context, so it needs init to have run.
        return execSQL(mContext.getString(resId), args);
    }

    /**
     * 执行传进来的sql,返回受影响的行数<br/>
     *
     * @param args Sql语句的参数
     */
    public static int execSQL(String sql, Object... args)
    {
        getCallerMethodInfo();
        // With arguments, sql is a java.util.Formatter pattern and the values are put into the SQL
        // text itself. Without arguments, sql is run exactly as given.
        if (args.length > 0)
        {
            sOpenHeler.getWritableDatabase().execSQL(String.format(sql, args));//TODO:如果正常的SQL中带%的话,就有异常了
        } else
        {
            sOpenHeler.getWritableDatabase().execSQL(sql);
        }
        // Runs a separate "select changes();" query, which reports the rows changed by the most
        // recent INSERT, UPDATE or DELETE on this connection.
        return getCountChanges();
    }

    /**
     * 执行传进来的sql,返回受影响的行数<br/>
     *
     * @param args Sql语句的参数
     */
    public static int execSQLByArgs(int resId, Object... args)
    {
        return execSQLByArgs(mContext.getString(resId), args);
    }

    /**
     * 执行传进来的sql,返回受影响的行数<br/>
     *
     * @param args Sql语句的参数
     */
    public static int execSQLByArgs(String sql, Object... args)
    {
        getCallerMethodInfo();
        // Here the arguments are bound to ? placeholders by SQLiteDatabase.execSQL(String,
        // Object[]), so the SQL text itself is never formatted.
        if (args.length > 0)
        {
            sOpenHeler.getWritableDatabase().execSQL(sql, args);
        } else
        {
            sOpenHeler.getWritableDatabase().execSQL(sql);
        }
        return getCountChanges();
    }

    public static List<String> getColumnNameList(String tableName)
    {
        getCallerMethodInfo();
        Cursor cursor = null;
        try
        {
            cursor = getCursor("pragma table_info (%s)", tableName);
            List<String> resultList = new ArrayList<>();
            int columnIndex = -1;
            while (cursor.moveToNext())
            {
                // Looks up the index once, on the first row. If the cursor has no "name" column,
                // every row is skipped and the list stays empty.
                if (columnIndex == -1)
                {
                    columnIndex = cursor.getColumnIndex("name");
                }
                if (columnIndex != -1)
                {
                    resultList.add(cursor.getString(columnIndex));
                }
            }
            return resultList;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * 获取完整字段名的短名（d.male_toll->male_toll）<br/>
     * 如果短名和其他列名冲突，则保留原来的完整字段名<br/>
     */
    public static String[] getCorrectedShortColumnNames(Cursor cursor)
    {
        // Example: columns ["d.male_toll","id"] become ["male_toll","id"], while ["d.id","id"]
        // keep "d.id" because "id" already exists. Only the original names are checked, so "a.x"
        // and "b.x" both become "x"; in the row maps built from this array, the later column then
        // overwrites the earlier one.
        String[] fields = cursor.getColumnNames();
        if (fields != null && fields.length != 0)
        {
            List<String> fieldsList = null;
            boolean isNeedCorrect = false;
            boolean hasConflict = false;
            List<String> correctedColmnNameList = new ArrayList<>(fields.length);
            for (String curColumnName : fields)
            {
                // Splits at the first dot only, so "a.b.c" becomes "b.c".
                final int tablePrefixIndex = curColumnName.indexOf('.');
                if (tablePrefixIndex == -1)
                {
                    correctedColmnNameList.add(curColumnName);
                } else
                {
                    String columnName = curColumnName.substring(tablePrefixIndex + 1);
                    // A name that ends in a dot, such as "t.", would leave an empty key, so it
                    // fails here.
                    if (columnName.length() == 0)
                    {
                        throw new RuntimeException(curColumnName + "列名净化异常");
                    }
                    if (fieldsList == null)
                    {
                        // The list view is created lazily, only when the first prefixed name
                        // appears.
                        fieldsList = Arrays.asList(fields);
                    }
                    if (fieldsList.contains(columnName))
                    {
                        correctedColmnNameList.add(curColumnName);
                        hasConflict = true;
                        isNeedCorrect = true;
                    } else
                    {
                        correctedColmnNameList.add(columnName);
                        isNeedCorrect = true;
                    }
                }
            }
            // Logs the raw column names whenever at least one of them had a prefix, and flags
            // whether any prefix had to be kept.
            if (isNeedCorrect)
            {
                LogEx.e("getCorrectedShortColumnNames", "存在错误的[表别名.字段名]形式的列名",
                        hasConflict ? "净化后的列名!!!存在冲突!!!" : "列名已净化干净!", fields);
            }
            return correctedColmnNameList.toArray(new String[0]);
        }
        // A null or empty column array gives an empty array, never null.
        return new String[0];
    }

    /**
     * Converts the result of changes() with Utils.obj2int, passing -1 as its second argument. It
     * returns -2 when the query itself throws, so callers of execSQL and execSQLByArgs get a
     * negative count instead of an exception from this step.
     */
    public static int getCountChanges()
    {
        try
        {
            return Utils.obj2int(getStringByArgs("select changes();"), -1);
        } catch (Exception e)
        {
            LogEx.w(TAG, "getCountChanges 出现未知异常", e);
            return -2;
        }
    }

    /**
     * 获取 光标 Cursor（调用者用完后记得使用 closeSilently() 关闭此 Cursor）<br/>
     *
     * @param args Sql语句的参数
     */
    public static Cursor getCursor(int resId, Object... args)
    {
        return getCursor(mContext.getString(resId), args);
    }

    /**
     * 获取 光标 Cursor（调用者用完后记得使用 closeSilently() 关闭此 Cursor）<br/>
     *
     * @param args Sql语句的参数
     */
    public static Cursor getCursor(String sql, Object... args)
    {
        // The caller owns the returned cursor. Every cursor-taking helper in this class closes the
        // cursor it is given.
        getCallerMethodInfo();
        if (args.length > 0)
        {
            return sOpenHeler.getReadableDatabase().rawQuery(String.format(sql, args), null);//TODO:如果正常的SQL中带%的话,就有异常了
        } else
        {
            return sOpenHeler.getReadableDatabase().rawQuery(sql, null);
        }
    }

    /**
     * 获取 光标 Cursor（调用者用完后记得使用 closeSilently() 关闭此 Cursor）<br/>
     *
     * @param args Sql语句的参数
     */
    public static Cursor getCursorByArgs(int resId, String... args)
    {
        return getCursorByArgs(mContext.getString(resId), args);
    }

    /**
     * 获取 光标 Cursor（调用者用完后记得使用 closeSilently() 关闭此 Cursor）<br/>
     * 参数中的null会被替换为空字符串<br/>
     *
     * @param args Sql语句的参数
     */
    public static Cursor getCursorByArgs(String sql, String... args)
    {
        getCallerMethodInfo();
        // Each null argument is replaced with an empty string before binding.
        if (args != null && args.length > 0)
        {
            String[] strArgs = new String[args.length];
            for (int i = 0; i < args.length; ++i)
            {
                String curArg = args[i];
                if (curArg == null)
                {
                    strArgs[i] = "";
                } else
                {
                    strArgs[i] = curArg;
                }
            }
            return sOpenHeler.getReadableDatabase().rawQuery(sql, strArgs);
        }
        // A null or empty args array is handed to rawQuery unchanged, which means the query is run
        // without bind arguments.
        return sOpenHeler.getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * 获取 数据库Version
     */
    public static int getDatabaseVersion()
    {
        getCallerMethodInfo();
        // Returns the stored user_version. Like any getter on the helper, the first call may open
        // the database and run onCreate or onUpgrade.
        return sOpenHeler.getReadableDatabase().getVersion();
    }

    /**
     * 获取SQL查询的所有行<br/>
     * 返回：Map的key为每行第一列的值，value为该行的数据(key为净化后的列名)<br/>
     */
    public static Map<String, Map<String, String>> getIdAndRowMapByArgs(Cursor cursor)
    {
        // The key is the first column's string value. A repeated key replaces that row's data but
        // keeps the position of the first insertion. A null first column becomes a null key.
        Map<String, Map<String, String>> tableDataMap = new LinkedHashMap<>();//LinkedHashMap 表示按照插入顺序排序
        try
        {
            String[] columnNames = null;
            while (cursor.moveToNext())
            {
                if (columnNames == null)
                {
                    // Column names are computed only once a first row exists, so an empty cursor
                    // returns an empty map without inspecting columns.
                    columnNames = getCorrectedShortColumnNames(cursor);
                }
                // A HashMap per row, so column order inside a row is not kept; only the row order
                // is.
                Map<String, String> curData = new HashMap<>(columnNames.length);
                for (int i = 0; i < columnNames.length; i++)
                {
                    String key = columnNames[i];
                    curData.put(key, cursor.getString(i));
                }
                tableDataMap.put(cursor.getString(0), curData);
            }
            return tableDataMap;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * 获取【查询的第一行第一列】并【转换】成 数字<br/>
     */
    public static int getIntByArgs(String sql, String... args)
    {
        // Reads the first column of the first row as a string, binding args to placeholders, and
        // converts it with Utils.obj2int. When there are no rows, null is what gets converted.
        return Utils.obj2int(getStringByArgs(sql, args));
    }

    /**
     * 获取【查询的第一行第一列】并【转换】成 数字<br/>
     */
    public static int getIntByArgs(int resId, String... args)
    {
        return Utils.obj2int(getStringByArgs(resId, args));
    }

    /**
     * Needs at least two columns: column 0 is both the map key and the entity key, and column 1 is
     * the value. A repeated key keeps its first position but takes the later value.
     */
    public static Map<String, KeyValueEntity> getKeyAndKeyValueEntityMap(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            Map<String, KeyValueEntity> tableDataMap = new LinkedHashMap<>();//LinkedHashMap 表示按照插入顺序排序
            while (cursor.moveToNext())
            {
                String key = cursor.getString(0);
                tableDataMap.put(key, new KeyValueEntity(key, cursor.getString(1)));
            }
            return tableDataMap;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * Reads only the first row; if there are no rows it returns null. The cursor is closed either
     * way.
     */
    public static KeyValueEntity getKeyValueEntity(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            if (cursor.moveToNext())
            {
                return new KeyValueEntity(cursor.getString(0), cursor.getString(1));
            } else
            {
                return null;
            }
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * Builds one entity per row from columns 0 and 1 and keeps duplicates in cursor order.
     */
    public static List<KeyValueEntity> getKeyValueEntityList(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            List<KeyValueEntity> tableDataMapList = new ArrayList<>();
            while (cursor.moveToNext())
            {
                tableDataMapList.add(new KeyValueEntity(cursor.getString(0), cursor.getString(1)));
            }
            return tableDataMapList;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * 获取SQL查询的所有行<br/>
     * 返回：List中包含所有行，List中Map表示一行的数据(key为净化后的列名)<br/>
     */
    public static List<Map<String, String>> getRowListByArgs(Cursor cursor)
    {
        // Builds one map per row with shortened column names as keys; an empty cursor gives an
        // empty list.
        List<Map<String, String>> listData = new ArrayList<>();
        try
        {
            String[] columnNames = null;
            while (cursor.moveToNext())
            {
                if (columnNames == null)
                {
                    columnNames = getCorrectedShortColumnNames(cursor);
                }
                Map<String, String> curData = new HashMap<>(columnNames.length);
                for (int i = 0; i < columnNames.length; i++)
                {
                    String key = columnNames[i];
                    curData.put(key, cursor.getString(i));
                }
                listData.add(curData);
            }
            return listData;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * Returns a String despite the Object return type. It gives null both when there are no rows
     * and when the first cell is NULL, so callers cannot tell the two apart.
     */
    public static Object getScalar(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            if (cursor.moveToNext())
            {
                return cursor.getString(0);
            } else
            {
                return null;
            }
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * 获取【查询的第一行第一列】 的【Object】<br/>
     *
     * @param args Sql语句的参数
     */
    public static Object getScalar(int resId, Object... args)
    {
        // Uses getCursor, so args are formatted into the SQL text instead of being bound.
        return getScalar(getCursor(resId, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【Object】<br/>
     *
     * @param args Sql语句的参数
     */
    public static Object getScalar(String sql, Object... args)
    {
        return getScalar(getCursor(sql, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【Object】<br/>
     *
     * @param args Sql语句的参数
     */
    public static Object getScalarByArgs(int resId, String... args)
    {
        // Uses getCursorByArgs, so args are bound to placeholders, with nulls turned into empty
        // strings.
        return getScalar(getCursorByArgs(resId, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【Object】<br/>
     *
     * @param args Sql语句的参数
     */
    public static Object getScalarByArgs(String sql, String... args)
    {
        return getScalar(getCursorByArgs(sql, args));
    }

    /**
     * Same lookup as getScalar(Cursor), typed as String: it returns the first cell of the first
     * row, or null.
     */
    public static String getString(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            if (cursor.moveToNext())
            {
                return cursor.getString(0);
            } else
            {
                return null;
            }
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * 获取【查询的第一行第一列】 的【String】<br/>
     *
     * @param args Sql语句的参数
     */
    public static String getString(int resId, Object... args)
    {
        return getString(getCursor(resId, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【String】<br/>
     *
     * @param args Sql语句的参数
     */
    public static String getString(String sql, Object... args)
    {
        return getString(getCursor(sql, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【String】<br/>
     *
     * @param args Sql语句的参数
     */
    public static String getStringByArgs(int resId, String... args)
    {
        return getString(getCursorByArgs(resId, args));
    }

    /**
     * 获取【查询的第一行第一列】 的【String】<br/>
     *
     * @param args Sql语句的参数
     */
    public static String getStringByArgs(String sql, String... args)
    {
        return getString(getCursorByArgs(sql, args));
    }

    /**
     * Collects column 0 of every row in order; a NULL cell adds a null element.
     */
    public static List<String> getStringList(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            List<String> tableDataMapList = new ArrayList<>();
            while (cursor.moveToNext())
            {
                tableDataMapList.add(cursor.getString(0));
            }
            return tableDataMapList;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * Maps column 0 to column 1 in row order. A repeated key keeps its first position and takes
     * the last value.
     */
    public static Map<String, String> getStringMap(Cursor cursor)
    {
        getCallerMethodInfo();
        try
        {
            Map<String, String> tableDataMap = new LinkedHashMap<>();//LinkedHashMap 表示按照插入顺序排序
            while (cursor.moveToNext())
            {
                tableDataMap.put(cursor.getString(0), cursor.getString(1));
            }
            return tableDataMap;
        } finally
        {
            closeSilently(cursor);
        }
    }

    /**
     * Has an empty body, so the calls to it throughout the class do nothing.
     */
    private static void getCallerMethodInfo()
    {
    }

    /**
     * 初始化本类(静态类) <b>只能用Application初始化</b>,只有第一次调用生效
     */
    public static synchronized void init(Application appContext, String dbName, int dbVersion)
    {
        getCallerMethodInfo();
        synchronized (mLocker)
        {
            if (mContext != null)
            {
                return;
            }
            mContext = appContext;
            sOpenHeler = new DBOpenHelper(appContext, dbName, dbVersion);

            // These getString queries are the first database access, so they open the database and
            // run onCreate or onUpgrade synchronously inside init before anything is logged.
            LogEx.i(TAG, "SQLite引擎相关信息", "sqlite_version=", getString("select sqlite_version();"));
            LogEx.i(TAG, "SQLite引擎相关信息", "PRAGMA short_column_names=", getString("PRAGMA short_column_names;"));
            LogEx.i(TAG, "SQLite引擎相关信息", "PRAGMA full_column_names=", getString("PRAGMA full_column_names;"));
        }
    }

    /**
     * 对该表的插入方式。 如果主键出现“值、字段”的组合重复，则替换原来的数据<br/>
     */
    public static long insertOrReplace(String tableName, ContentValues values)
    {
        // With CONFLICT_REPLACE, rows that conflict on a unique or primary key are deleted before
        // the insert. SQLiteDatabase returns the new rowid, or -1 on failure.
        getCallerMethodInfo();
        return sOpenHeler.getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 此函数包含事务<br/>
     */
    public static void insertOrReplaceMultiRows(String tableName, ArrayList<ContentValues> valuesList)
    {
        // Null entries are skipped. A -1 rowid becomes an exception, which skips
        // setTransactionSuccessful, so the outermost end rolls back, and the exception is rethrown
        // wrapped in a RuntimeException. An empty list commits an empty transaction.
        getCallerMethodInfo();
        // Holds the counter's monitor for the whole loop, so no other thread can begin or end a
        // transaction through this class in the meantime; the nested begin and end calls re-enter
        // the same lock.
        synchronized (mTransactionCountAndLocker)
        {
            beginTransaction();
            try
            {
                for (ContentValues values : valuesList)
                {
                    if (values != null)
                    {
                        long rowID = insertOrReplace(tableName, values);
                        if (rowID == -1)
                        {
                            throw new Exception("出现插入冲突(Conflict)！返回值rowId为-1。");
                        }
                    }
                }
                // When nested inside runInTransaction, this call does nothing because the count is
                // 2; the commit is decided by the outer level.
                setTransactionSuccessful();
            } catch (Exception ex)
            {
                LogEx.e(TAG, tableName, ex);
                throw new RuntimeException(ex);
            } finally
            {
                endTransaction();
            }
        }
    }

    /**
     * 此函数包含事务<br/>
     */
    public static void insertOrReplaceMultiRows(String tableName, ContentValues... valuesList)
    {
        // Same steps as the list overload, for varargs; calling it with no arguments commits
        // nothing.
        getCallerMethodInfo();
        synchronized (mTransactionCountAndLocker)
        {
            beginTransaction();
            try
            {
                for (ContentValues values : valuesList)
                {
                    if (values != null)
                    {
                        long rowID = insertOrReplace(tableName, values);
                        if (rowID == -1)
                        {
                            throw new Exception("出现插入冲突(Conflict)！返回值rowId为-1。");
                        }
                    }
                }
                setTransactionSuccessful();
            } catch (Exception ex)
            {
                LogEx.e(TAG, tableName, ex);
                throw new RuntimeException(ex);
            } finally
            {
                endTransaction();
            }
        }
    }

    /**
     * 在事务中执行任务,任务正常结束时提交事务<br/>
     */
    @SafeVarargs
    public static <T_Params, T_Result> T_Result runInTransaction(TransactionRunnable<T_Params, T_Result> runTask, T_Params... params) throws Exception
    {
        // The task's result is returned only after success has been marked. Its exception
        // propagates unwrapped, and the finally step still ends the transaction, which rolls back
        // at the outermost level.
        synchronized (mTransactionCountAndLocker)
        {
            beginTransaction();
            try
            {
                T_Result result = runTask.runInTransaction(params);
                setTransactionSuccessful();
                return result;
            } finally
            {
                endTransaction();
            }
        }
    }

    /**
     * Marks success only at count 1, the outermost level. Example: outer count 1, inner count 2;
     * the inner success call does nothing, the inner end brings the count back to 1, and the outer
     * success call then marks the transaction.
     */
    private static void setTransactionSuccessful()
    {
        getCallerMethodInfo();
        synchronized (mTransactionCountAndLocker)
        {
            int curTransactionCount = mTransactionCountAndLocker.get();
            if (curTransactionCount == 1)
            {
                sOpenHeler.getWritableDatabase().setTransactionSuccessful();
            }
        }
    }

    /**
     * The params given to DBHelper.runInTransaction are passed through unchanged.
     */
    public interface TransactionRunnable<T_Params, T_Result>
    {
        T_Result runInTransaction(T_Params... params) throws Exception;
    }

    /**
     * Drops the params and calls the no-argument version, returning null, so
     * DBHelper.runInTransaction returns null.
     */
    public static abstract class TransactionVoidRunnable<T_Params> implements TransactionRunnable<T_Params, Void>
    {
        @Override
        public Void runInTransaction(T_Params... params) throws Exception
        {
            runInTransaction();
            return null;
        }

        public abstract void runInTransaction() throws Exception;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper
    {
        private static final String TAG = DBOpenHelper.class.getSimpleName();
        private final Context mContext;
        public boolean inTransaction_DEBUG_ONLY = false;
        /**
         * Filled in by onCreate with the split create script. The auto-upgrade reads it, so it
         * requires that onCreate has already run on this helper instance.
         */
        private String[] theNewCreateSQLs = null;

        //SQLiteOpenHelper.getWritableDatabase()自动调用到 onCreate/onUpgrade/onOpen
        public DBOpenHelper(Context context, String dbPath, int dbVersion)
        {
            // dbPath is passed as the database name, and no file is opened at this point.
            super(context, dbPath, null, dbVersion);
            mContext = context;
        }

        /**
         * 删除数据库中所有的表
         */
        private void dropDB(SQLiteDatabase db)
        {
            // Opens its own transaction, nested inside the one SQLiteOpenHelper wraps around
            // onUpgrade. It drops every table except sqlite_sequence, and getStringList closes the
            // query cursor.
            db.beginTransaction();
            try
            {
                List<String> tableNames = getStringList(db.rawQuery("SELECT NAME FROM sqlite_master WHERE type='table' AND name <> 'sqlite_sequence';", null));

                for (String curTableName : tableNames)
                {
                    // Table names are concatenated without quoting.
                    db.execSQL("DROP TABLE " + curTableName);
                }

                LogEx.w(TAG, "onUpgrade", "检测到某个高版本需要删除整个数据库drop db", "dropDB tableNames=", tableNames.size());
                db.setTransactionSuccessful();
            } catch (Exception ex)
            {
                LogEx.e(TAG, ex);
                throw new RuntimeException(ex);
            } finally
            {
                db.endTransaction();
            }
        }

        /**
         * <b>method:</b>在一个事务中 执行多个SQL(空白的SQL会被跳过)<br/>
         * <b>notes:</b>使用性能监控<br/>
         */
        private void execMultipleSQL(SQLiteDatabase db, String[] execSQLList)
        {
            // A null or empty array is a no-op. All statements run in one transaction, so a
            // failure rolls back the earlier statements of the same call.
            if (execSQLList == null || execSQLList.length == 0)
            {
                return;
            }
            long startTime = SystemClock.elapsedRealtime();

            db.beginTransaction();

            String curExecSQL = null;
            try
            {
                for (String aSql : execSQLList)
                {
                    curExecSQL = aSql;
                    int length = aSql.trim().length();
                    // Skips whitespace-only pieces, such as the text after the final ';' of a
                    // split script.
                    if (length > 0)
                    {
                        db.execSQL(aSql);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e)
            {
                // curExecSQL holds the statement that failed. The exception is rethrown after the
                // finally block has ended the transaction without success.
                LogEx.e(TAG, "execMultipleSQL execSQL Exception 出错SQL为", curExecSQL);
                throw e;
            } finally
            {
                db.endTransaction();
                // The elapsed time is logged even when a statement fails.
                long endTime = SystemClock.elapsedRealtime();
                LogEx.i(TAG, "execMultipleSQL", "sql.length=", execSQLList.length, "执行耗时=",
                        (endTime - startTime));
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            LogEx.i(TAG, "onCreate");
            try
            {
                //建表语句会被保存下来,自动升级时用来和旧的建表语句作比较
                theNewCreateSQLs = TextUtils.fastSplit(';', TextUtils.valueOfNoNull(ResourceUtils.readAssetFileAsString("SQL/create_table.sql", "UTF-8")));
                execMultipleSQL(db, theNewCreateSQLs);
            } catch (Exception ex)
            {
                ToastEx.showAndWaitLong("数据库创建时出现未知异常");
                // Rethrowing makes the database open fail after the message has been shown.
                throw ex;
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            LogEx.w(TAG, "onDowngrade", "oldVersion:", oldVersion, "newVersion:", newVersion);
            ToastEx.showAndWaitLong("检测高版本的数据，请安装正确的APP版本");
            // The default SQLiteOpenHelper.onDowngrade throws, so opening a file with a higher
            // version fails after the message.
            super.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            if (newVersion - oldVersion > 1)
            {
                LogEx.w(TAG, "onUpgrade START", "检测到跨版本升级数据库", "oldVersion", oldVersion, "newVersion", newVersion);
            } else
            {
                LogEx.d(TAG, "onUpgrade START", "oldVersion", oldVersion, "newVersion", newVersion);
            }

            List<String> fileNameList = onUpgrade_GetAllSqlFileNames();
            // With no scripts nothing runs, yet SQLiteOpenHelper still records newVersion once
            // this method returns normally.
            if (fileNameList.isEmpty())//assets/SQL 下没有任何SQL文件
            {
                return;
            }

            // A drop-db script anywhere in the range takes priority, and no normal per-version
            // step runs.
            if (onUpgrade_DropDB(db, oldVersion, newVersion, fileNameList))
            {
                return;
            }

            onUpgrade_Normal(db, oldVersion, newVersion, fileNameList);

            LogEx.w(TAG, "onUpgrade END", "oldVersion", oldVersion, "newVersion", newVersion);
        }

        private boolean onUpgrade_DropDB(SQLiteDatabase db, int oldVersion, int newVersion, List<String> fileNameList)
        {
            try
            {
                // Checks versions from oldVersion+1 upward, and the first match wins. Example: old
                // 3, new 6, with update_table_5_drop_db.sql present: version 4 does not match,
                // version 5 does, so all tables are dropped and recreated, and no script for
                // versions 4 to 6 runs.
                for (int curNewVersion = oldVersion + 1; curNewVersion <= newVersion; curNewVersion++)
                {
                    String newFileName = ("update_table_{db_version}_drop_db.sql").replace("{db_version}", String.valueOf(curNewVersion));

                    if (fileNameList.contains(newFileName))
                    {
                        LogEx.w(TAG, "onUpgrade", "检测到某个高版本需要删除整个数据库drop db", "newFileName =", newFileName);

                        try//备份数据库
                        {
                            // Copies the database file into the cache directory under a date-time
                            // name. A copy failure is only logged and does not stop the drop.
                            File restoreFile = new File(mContext.getCacheDir(), InnerClock.getCurrentDateTime() + ".db");
                            File currentFile = new File(db.getPath());
                            FileUtils.copyFile(currentFile, restoreFile);
                            LogEx.w(TAG, "onUpgrade", "检测到某个高版本需要删除整个数据库drop db", "copyFile exists=", restoreFile.exists());
                        } catch (Exception e)
                        {
                            LogEx.e(TAG, "onUpgrade", "检测到某个高版本需要删除整个数据库drop db", "copyFile Error", e);
                        }

                        dropDB(db);
                        onCreate(db);
                        return true;
                    }
                }
                return false;
            } catch (Exception ex)
            {
                ToastEx.showAndWaitLong("数据库强制升级时出现未知异常");
                throw new RuntimeException(ex);
            }
        }

        private List<String> onUpgrade_GetAllSqlFileNames()
        {
            try
            {
                List<String> fileNameList;
                // Lists asset file names under SQL. Arrays.asList returns a fixed-size view, which
                // callers only search with contains.
                String[] list = mContext.getAssets().list("SQL");
                if (list == null)
                {
                    fileNameList = new ArrayList<>();
                } else
                {
                    fileNameList = Arrays.asList(list);
                }
                return fileNameList;
            } catch (Exception ex)
            {
                ToastEx.showAndWaitLong("数据库升级时 getAssets().list(SQL) 出现未知异常");
                throw new RuntimeException(ex);
            }
        }

        /**
         * For each version it runs update_table_N_before_create.sql, then onCreate, then the
         * after-create script, then the per-table auto script. When any version in the range has
         * an auto_all file, the per-table scripts are skipped and the whole-database auto-upgrade
         * runs once at the end.
         */
        private void onUpgrade_Normal(SQLiteDatabase db, int oldVersion, int newVersion, List<String> fileNameList)
        {
            //普通升级模式
            try
            {
                boolean isNeedAutoUpgradeAllTables = onUpgrade_Normal_IsNeedAutoUpgradeAllTables(oldVersion, newVersion, fileNameList);
                String theSQL;
                String newFileName;
                String autoFileName;
                boolean isNeedOnCreate_LastVersion = true;
                for (int curNewVersion = oldVersion + 1; curNewVersion <= newVersion; curNewVersion++)
                {
                    newFileName = ("update_table_{db_version}_before_create.sql").replace("{db_version}", String.valueOf(curNewVersion));
                    autoFileName = ("update_table_{db_version}_after_create_auto.sql").replace("{db_version}", String.valueOf(curNewVersion));
                    boolean isNeedOnCreate = fileNameList.contains(newFileName);
                    theSQL = onUpgrade_Normal_getVersionUpgradeSQLFileName(fileNameList, curNewVersion);
                    isNeedOnCreate |= (theSQL != null);
                    // A per-table auto file counts as work for the version only when no auto_all
                    // file exists in the range.
                    isNeedOnCreate |= (!isNeedAutoUpgradeAllTables && fileNameList.contains(autoFileName));

                    //连续多个版本都没有任何升级脚本时,只执行第一个版本的onCreate
                    if (!isNeedOnCreate && !isNeedOnCreate_LastVersion)
                    {
                        LogEx.w(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "优化措施:当跨多个版本升级时,可能存在中间几个版本啥都没干,就纯onCreate的情况,则没有必要执行那么多次无用功");
                        // The flag is updated on the skip path as well, so every following empty
                        // version is skipped too.
                        isNeedOnCreate_LastVersion = isNeedOnCreate;
                        continue;
                    }
                    isNeedOnCreate_LastVersion = isNeedOnCreate;


                    newFileName = ("update_table_{db_version}_before_create.sql").replace("{db_version}", String.valueOf(curNewVersion));
                    if (fileNameList.contains(newFileName))
                    {
                        LogEx.d(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "BeforeCreate", newFileName);
                        theSQL = TextUtils.valueOfNoNull(ResourceUtils.readAssetFileAsString("SQL/" + newFileName, "UTF-8"));
                        execMultipleSQL(db, TextUtils.fastSplit(';', theSQL));
                    } else
                    {
                        LogEx.w(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "BeforeCreate", "检测到对应的{db_version}_before_create.sql文件不存在,已忽略.");
                    }
                    // onCreate runs between the two scripts, so before_create can change existing
                    // tables before the create script re-runs, and the after-create script can use
                    // tables that have just been created.
                    onCreate(db);
                    // update_table_N_after_create.sql takes priority over update_table_N.sql.
                    theSQL = onUpgrade_Normal_getVersionUpgradeSQLFileName(fileNameList, curNewVersion);
                    if (theSQL == null)
                    {
                        LogEx.w(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "AfterCreate", "检测到对应的 {db_version}.sql OR {db_version}_after_create.sql文件不存在,已忽略.");
                    } else
                    {
                        LogEx.d(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "AfterCreate", theSQL);
                        theSQL = TextUtils.valueOfNoNull(ResourceUtils.readAssetFileAsString("SQL/" + theSQL, "UTF-8"));
                        execMultipleSQL(db, TextUtils.fastSplit(';', theSQL));
                    }

                    if (!isNeedAutoUpgradeAllTables && fileNameList.contains(autoFileName))
                    {
                        LogEx.d(TAG, "onUpgrade", "newVersion=", String.valueOf(curNewVersion), "AfterCreate", "AutoMode", autoFileName);
                        theSQL = TextUtils.valueOfNoNull(ResourceUtils.readAssetFileAsString("SQL/" + autoFileName, "UTF-8"));
                        // The auto file holds ';'-separated table names, which are compared
                        // exactly against the names found inside [ ] in the create script.
                        onUpgrade_Normal_AutoUpgradePartOfTables(db, TextUtils.fastSplit(';', theSQL));
                    }
                }
                if (isNeedAutoUpgradeAllTables)
                {
                    //某个高版本配置了update_table_{db_version}_auto_all.sql,则基于新的建表语句自动升级全部表
                    LogEx.d(TAG, "onUpgrade", "AfterCreate", "AutoMode", "检测到需要执行:自动升级[全部表]功能", "自动放弃执行 自动升级[单表] 功能");
                    // Runs once, after every version step, against the create SQL stored by the
                    // last onCreate.
                    onUpgrade_Normal_AutoUpgradeAll(db);
                }
            } catch (Exception ex)
            {
                ToastEx.showAndWaitLong("数据库升级时出现未知异常");
                // Rethrowing out of onUpgrade leaves SQLiteOpenHelper's transaction unmarked, so
                // the changes roll back and the stored version is not raised.
                throw ex;
            }
        }

        /**
         * 基于create_table.sql中的建表语句自动升级表结构<br/>
         * 只支持新增字段:创建新表->复制旧数据->旧表改名为备份表->新表改名为原表名<br/>
         */
        private void onUpgrade_Normal_AutoUpgrade(SQLiteDatabase db, boolean isNeedAutoUpgradeAllTables, List<String> partOfUpgradeTableNameList)
        {
            // With the all-tables flag every table is handled; otherwise only tables named in the
            // list are, and a null or empty list stops here after a warning.
            if (isNeedAutoUpgradeAllTables)
            {
                LogEx.i(TAG, "onUpgrade_Normal_AutoUpgrade", "运行模式=自动升级[全部表]模式");
            } else if (partOfUpgradeTableNameList == null || partOfUpgradeTableNameList.isEmpty())
            {
                LogEx.w(TAG, "onUpgrade_Normal_AutoUpgrade", "运行模式=自动升级[强制指定的表]模式", "配置有误:没有检测到任何需要强制升级的表,放弃执行", "partOfUpgradeTableNameList=", partOfUpgradeTableNameList);
                return;
            } else
            {
                LogEx.i(TAG, "onUpgrade_Normal_AutoUpgrade", "运行模式=自动升级[强制指定的表]模式", "白名单表数量=", partOfUpgradeTableNameList.size());
            }

            long startTime = SystemClock.elapsedRealtime();
            // The stored create statements come from onCreate, so an empty array means onCreate
            // did not run on this instance.
            if (theNewCreateSQLs == null || theNewCreateSQLs.length == 0)
            {
                throw new RuntimeException("除非不用数据库,否则建表语句不应该为空");
            }

            int successCount = 0;
            int errorCount = 0;
            nextTable:
            for (String theNewCreateSQL : theNewCreateSQLs)
            {
                String tableName = onUpgrade_Normal_AutoUpgrade_getTableNameFromSQL(theNewCreateSQL);
                // Statements that yield no bracketed name, including blank pieces, are skipped.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(tableName))
                {
                    continue;
                }
                if (!(isNeedAutoUpgradeAllTables || partOfUpgradeTableNameList.contains(tableName)))
                {
                    continue;
                }
                String theOldCreateSQL = onUpgrade_Normal_AutoUpgrade_getTheOldCreateSQLByTableName(db, tableName);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(theOldCreateSQL))
                {
                    // A missing table throws, and this aborts the whole upgrade.
                    throw new RuntimeException("理论上经过了onCreate,不可能拿不到数据库sqlite_master里是[旧]的SQL建表语句.tableName=" + tableName);
                }

                // 新旧建表语句一样则不需要升级
                if (onUpgrade_Normal_AutoUpgrade_compareOldAndNewAndIsTheSame(theOldCreateSQL, theNewCreateSQL))
                {
                    continue;
                }
                List<String> theOldFields = onUpgrade_Normal_AutoUpgrade_getFields(theOldCreateSQL);
                if (theOldFields == null || theOldFields.isEmpty())
                {
                    LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields,不应该出现获取到字段数量为空的情况", "tableName=", tableName, "theOldSQL=", theOldCreateSQL, "theOldFields=", theOldFields);
                    continue;
                }
                List<String> theNewFields = onUpgrade_Normal_AutoUpgrade_getFields(theNewCreateSQL);
                if (theNewFields == null || theNewFields.isEmpty())
                {
                    LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields,不应该出现获取到字段数量为空的情况", "tableName=", tableName, "theNewSQL=", theNewCreateSQL, "theNewFields=", theNewFields);
                    continue;
                }

                // 字段数量一样时,只允许字段顺序不一样
                if (theOldFields.size() == theNewFields.size())
                {
                    if (!theOldFields.equals(theNewFields))
                    {
                        // Sorting changes these local lists only after the in-order comparison has
                        // failed.
                        Collections.sort(theOldFields);
                        Collections.sort(theNewFields);
                        if (!theOldFields.equals(theNewFields))
                        {
                            LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields,不支持修改旧有字段名的情况.", "tableName=", tableName, "theOldSQL=", theOldCreateSQL, "theOldFields=", theOldFields, "theNewSQL=", theNewCreateSQL, "theNewFields=", theNewFields);
                            continue;
                        }
                    }
                } else if (theOldFields.size() > theNewFields.size())
                {
                    LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields,不支持修改或删除旧有字段的情况.旧的字段数量必须小于新的字段数量",
                            "tableName=", tableName, "theOldSQL=", theOldCreateSQL, "theOldFields=", theOldFields, "theNewSQL=", theNewCreateSQL, "theNewFields=", theNewFields);
                    continue;
                } else
                {
                    // Every old column must appear in the new list. Example: old [id],[name] and
                    // new [id],[name],[age] give "[id],[name]", which is used in both INSERT
                    // column lists, so [age] takes its default.
                    StringBuilder theOldFieldsString = new StringBuilder();
                    for (String curOldField : theOldFields)
                    {
                        if (theNewFields.contains(curOldField))
                        {
                            theOldFieldsString.append(',').append(curOldField);
                        } else
                        {
                            LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields,不支持新字段列表缺少旧字段的情况.新字段列表必须是旧字段的超集",
                                    "tableName=", tableName, "theOldSQL=", theOldCreateSQL, "theOldFields=", theOldFields, "theNewSQL=", theNewCreateSQL, "theNewFields=", theNewFields);
                            // One missing old column skips the whole table, even after earlier
                            // columns matched.
                            continue nextTable;
                        }
                    }

                    // Removes the leading comma. The list holds at least one name, because the old
                    // fields are non-empty and all of them matched.
                    theOldFieldsString.deleteCharAt(0);
                    // 新表多了字段: 创建临时新表->复制旧数据->旧表改名为备份表->临时新表改名为原表名
                    String bakTableName = String.format("%s_BAK_%s", tableName, InnerClock.getCurrentDateTime());
                    String newTableName = String.format("%s_NEW_%s", tableName, InnerClock.getCurrentDateTime());
                    // Only the first literal "[table]" is replaced, so the new create statement
                    // must write the table name in square brackets.
                    String newCreateTableSQL = theNewCreateSQL.replaceFirst(Pattern.quote("[" + tableName + "]"), Matcher.quoteReplacement("[" + newTableName + "]"));
                    String insertSQL = String.format("INSERT INTO [%s](%s) SELECT %s FROM [%s]", newTableName, theOldFieldsString, theOldFieldsString, tableName);
                    String alterToBakSQL = String.format("ALTER TABLE [%s] RENAME TO [%s]", tableName, bakTableName);
                    String alterToOrigin = String.format("ALTER TABLE [%s] RENAME TO [%s]", newTableName, tableName);
                    // Runs the create, copy and two renames in one transaction. An SQL failure
                    // throws out of the whole upgrade.
                    execMultipleSQL(db, new String[]{newCreateTableSQL, insertSQL, alterToBakSQL, alterToOrigin});
                    theOldCreateSQL = onUpgrade_Normal_AutoUpgrade_getTheOldCreateSQLByTableName(db, newTableName);
                    // After a successful swap, no table should remain under the temporary name.
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(theOldCreateSQL))
                    {
                        LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade 升级临时表出现错误", "tableName=", tableName, "升级时的临时表是否还存在?理论上=null才正常.实际上=", theOldCreateSQL);
                        errorCount++;
                        continue;
                    }
                    // Compares the backup and new row counts as strings. A mismatch is counted as
                    // an error, but the swap is not undone.
                    String importCount = onUpgrade_Normal_AutoUpgrade_getStringBySQL(db, String.format("SELECT COUNT(0) FROM [%s]", bakTableName));
                    String theNewCount = onUpgrade_Normal_AutoUpgrade_getStringBySQL(db, String.format("SELECT COUNT(0) FROM [%s]", tableName));
                    if (TextUtils.valueOfNoNull(theNewCount).equals(importCount))
                    {
                        LogEx.w(TAG, "onUpgrade_Normal_AutoUpgrade 升级结果一览", "tableName=", tableName, "升级时的临时表是否还存在?理论上=null才正常.实际上=", theOldCreateSQL, "升级后的表数据量 必须== 备份旧的表数据量", "升级后的表数据量=", theNewCount, "备份旧的表数据量=", importCount);
                        successCount++;
                        continue;
                    }
                    LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade 升级后出现错误:原始数据数量不匹配", "tableName=", tableName, "升级时的临时表是否还存在?理论上=null才正常.实际上=", theOldCreateSQL, "升级后的表数据量 必须== 备份旧的表数据量", "升级后的表数据量=", theNewCount, "备份旧的表数据量=", importCount);
                    errorCount++;
                }
            }
            long endTime = SystemClock.elapsedRealtime();
            LogEx.w(TAG, "onUpgrade_Normal_AutoUpgrade", "总耗时=", (endTime - startTime),
                    "自动升级成功的表数量=", successCount, "自动升级失败的表数量=", errorCount);
        }

        private void onUpgrade_Normal_AutoUpgradeAll(SQLiteDatabase db)
        {
            onUpgrade_Normal_AutoUpgrade(db, true, null);
        }

        /**
         * A null or empty name array returns before the auto-upgrade is called.
         */
        private void onUpgrade_Normal_AutoUpgradePartOfTables(SQLiteDatabase db, String[] allTableNames)
        {
            if (allTableNames == null || allTableNames.length == 0)
            {
                LogEx.w(TAG, "onUpgrade_Normal_AutoUpgrade", "运行模式=自动升级[强制指定的表]模式", "配置有误:没有检测到任何需要强制升级的表,放弃执行", "tableNames=", allTableNames);
                return;
            }
            onUpgrade_Normal_AutoUpgrade(db, false, Arrays.asList(allTableNames));
        }

        /**
         * Example: "CREATE TABLE IF NOT EXISTS [t] (\n [id] INT\n);" and the stored "CREATE TABLE
         * [t] (\n [id] INT\n)" both reduce to "CREATETABLE[t]([id]INT)". The comparison stays
         * case-sensitive.
         */
        private boolean onUpgrade_Normal_AutoUpgrade_compareOldAndNewAndIsTheSame(String theOldSQL, String theNewSQL)
        {
            String theOldSQL_CLEAR = onUpgrade_Normal_AutoUpgrade_compareOldAndNewAndIsTheSame_clearSQL(theOldSQL);
            String theNewSQL_CLEAR = onUpgrade_Normal_AutoUpgrade_compareOldAndNewAndIsTheSame_clearSQL(theNewSQL);
            return theOldSQL_CLEAR.equals(theNewSQL_CLEAR);
        }

        private String onUpgrade_Normal_AutoUpgrade_compareOldAndNewAndIsTheSame_clearSQL(String sql)
        {
            // Only the exact upper-case "IF NOT EXISTS " followed by a space is removed.
            return sql
                    .replace("IF NOT EXISTS ", "")//sqlite_master里保存的建表语句不会带 IF NOT EXISTS
                    .replace("\r", "")
                    .replace("\n", "")
                    .replace("\t", "")
                    .replace(" ", "")
                    .replace(";", "");
        }

        private List<String> onUpgrade_Normal_AutoUpgrade_getFields(String createSQL)
        {
            // Splits the statement on every comma. Example: "CREATE TABLE [t] ([id] INTEGER
            // PRIMARY KEY, name TEXT, [age] INT)" gives [id], [name] and [age]. Because the CREATE
            // TABLE check comes first, the first column is kept even with an inline PRIMARY KEY,
            // while any later piece that contains PRIMARY KEY is dropped.
            String[] items = TextUtils.fastSplit(',', createSQL.replace("\r", "").replace("\n", "").replace("\t", ""));
            List<String> returnFields = new ArrayList<>();
            for (String item : items)
            {
                item = item.trim();
                String itemUpper = item.toUpperCase();
                // 情况1：含有CREATE TABLE的第一段,字段名在"("之后
                if (itemUpper.contains("CREATE TABLE"))
                {
                    // Without a '(', indexOf returns -1, so the whole piece is used.
                    String ctItem = item.substring(item.indexOf('(') + 1).trim();
                    int valEndIndex = ctItem.indexOf(' ');
                    if (valEndIndex > -1)
                    {
                        String field = ctItem.substring(0, valEndIndex);
                        // Unbracketed names are wrapped, so "id" becomes "[id]" and matches either
                        // way of quoting it.
                        if (field.contains("["))
                        {
                            returnFields.add(field);
                        } else
                        {
                            returnFields.add(String.format("[%s]", field));
                        }
                    } else
                    {
                        LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields", "提取字段名时出现了计划外的情况", "情况1.2: 表字段行", "item=", item, "ctItem=", ctItem, "sql=", createSQL);
                        // Returns null when the first column has no space after its name; the
                        // caller then logs it and skips the table.
                        return null;
                    }
                }
                // 情况2：PRIMARY KEY 约束不是字段
                else if (itemUpper.contains("PRIMARY KEY"))
                {
                    continue;
                }
                // 情况3：普通的表字段行
                else
                {
                    int valEndIndex = item.indexOf('[');
                    // 情况3.1：字段名用[]括起来
                    if (valEndIndex > -1)
                    {
                        returnFields.add(item.substring(valEndIndex, item.indexOf(']', valEndIndex) + 1));
                    }
                    // 情况3.2：表字段行: FM INT
                    else
                    {
                        valEndIndex = item.indexOf(' ');
                        if (valEndIndex > -1)
                        {
                            // A bare name such as "FM INT" becomes "[FM]".
                            returnFields.add(String.format("[%s]", item.substring(0, valEndIndex)));
                        } else
                        {
                            LogEx.e(TAG, "onUpgrade_Normal_AutoUpgrade_getFields", "提取字段名时出现了计划外的情况", "情况3: 表字段行", "item=", item, "sql=", createSQL);
                            // Returns null for a piece without brackets or spaces, and the caller
                            // skips the table.
                            return null;
                        }
                    }
                }
            }
            return returnFields;
        }

        private String onUpgrade_Normal_AutoUpgrade_getStringBySQL(SQLiteDatabase db, String sql)
        {
            Cursor cursor = null;
            try
            {
                // Returns the first column of the first row, or null, and always closes the
                // cursor.
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToNext())
                {
                    return cursor.getString(0);
                } else
                {
                    return null;
                }
            } finally
            {
                closeSilently(cursor);
            }
        }

        private String onUpgrade_Normal_AutoUpgrade_getTableNameFromSQL(String theNewCreateSQL)
        {
            try
            {
                // 表名为"("之前最后一个[]里的内容
                int bracketIndex = theNewCreateSQL.indexOf("(");
                // Example: "CREATE TABLE IF NOT EXISTS [user] ([id] INT)" gives "user". Without a
                // '(', lastIndexOf gets -1 and returns -1, so the result is null.
                int tableTokenIndex = theNewCreateSQL.lastIndexOf("[", bracketIndex);
                if (tableTokenIndex == -1)
                {
                    return null;
                }
                return theNewCreateSQL.substring(tableTokenIndex + 1, theNewCreateSQL.indexOf("]", tableTokenIndex));
            } catch (Throwable ex)
            {
                LogEx.w(TAG, "onUpgrade_Normal_AutoUpgrade_getTableNameFromSQL", theNewCreateSQL);
                // The statement is logged before the exception is rethrown, so the failing SQL is
                // recorded.
                throw ex;
            }
        }

        private String onUpgrade_Normal_AutoUpgrade_getTheOldCreateSQLByTableName(SQLiteDatabase db, String tableName)
        {
            Cursor cursor = null;
            try
            {
                // The table name is bound as parameter ?1. The method returns null when no table
                // has that name, which is also how the temporary table's removal is checked.
                cursor = db.rawQuery("select sql from sqlite_master where type == 'table' and name = ?1;", new String[]{tableName});
                if (cursor.moveToNext())
                {
                    return cursor.getString(0);
                } else
                {
                    return null;
                }

            } finally
            {
                closeSilently(cursor);
            }
        }

        private boolean onUpgrade_Normal_IsNeedAutoUpgradeAllTables(int oldVersion, int newVersion, List<String> fileNameList)
        {
            // Returns true as soon as any version in oldVersion+1..newVersion has an
            // update_table_N_auto_all.sql file.
            for (int curNewVersion = oldVersion + 1; curNewVersion <= newVersion; curNewVersion++)
            {
                String newFileName = ("update_table_{db_version}_auto_all.sql").replace("{db_version}", String.valueOf(curNewVersion));

                if (fileNameList.contains(newFileName))
                {
                    LogEx.w(TAG, "onUpgrade", "检测到某个高版本需要[自动升级]整个数据库", "newFileName=", newFileName);
                    return true;
                }
            }
            return false;
        }

        private String onUpgrade_Normal_getVersionUpgradeSQLFileName(List<String> fileNameList, int curNewVersion)
        {
            // Example for version 7: update_table_7_after_create.sql is used if it exists, then
            // update_table_7.sql, and otherwise null.
            String newFileName = ("update_table_{db_version}_after_create.sql").replace("{db_version}", String.valueOf(curNewVersion));
            if (!fileNameList.contains(newFileName))
            {
                newFileName = ("update_table_{db_version}.sql").replace("{db_version}", String.valueOf(curNewVersion));
                if (!fileNameList.contains(newFileName))
                {
                    return null;
                }
            }
            return newFileName;
        }
    }
}
