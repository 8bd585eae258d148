package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;

/**
 *用于创建临时表使用
 */
public class OrganizatioinDownDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Schema version is fixed at 1 and onUpgrade does nothing, so the create SQL runs only when
     * the database file does not yet exist.
     */
    private static final String TAG = OrganizatioinDownDBOpenHelper.class.getSimpleName();
    private String dbName;
    private String mCreateSql;

    public OrganizatioinDownDBOpenHelper(Context context, String name,String sql) {
        super(context, name, null, 1);
        this.dbName = name;
        this.mCreateSql = sql;
    }
    public Cursor getCursor(String sql, Object... args) {
        SQLiteDatabase db = getReadableDatabase();
        // args are ignored and no selection args are passed, so sql must not contain ?
        // placeholders.
        return db.rawQuery(sql, null);
    }

    public List<ContentValues> getList(String sql){
        List<ContentValues> list = new ArrayList<>();
        Cursor cursor = getCursor(sql);
        try{
            // An empty result gives an empty list. Any exception is logged and whatever rows were
            // already read are returned.
            if (cursor.getCount() == 0)
                return list;
            String[] columnName = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ContentValues cv =new ContentValues();
                for (int i=0;i<columnName.length;i++){
                    // Every column is read as a string, whatever its stored type.
                    cv.put(columnName[i],cursor.getString(i));
                }
                list.add(cv);
            }
        }catch (Exception ex){
            LogEx.e(TAG, ex);
        }
        finally {
            DBHelper.closeSilently(cursor);
        }
        return list;
    }

    public String getString(String sql){
        return getString(getCursor(sql));
    }

    public String getString(Cursor cursor) {
        try {
            // Returns the first column of the first row, or null when there are no rows. The
            // cursor is closed either way.
            if (!cursor.moveToNext()) return null;
            return cursor.getString(0);
        }
        finally {
            DBHelper.closeSilently(cursor);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try
        {
           // Statements are split on every ';', so no single statement may contain a semicolon,
           // even inside a string literal.
           String[] sqlArr = mCreateSql.split(";");
            for(String sql:sqlArr){
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception ex){
            // The exception is swallowed. The transaction rolls back because it was never marked
            // successful, and opening the database still succeeds without the tables.
            LogEx.e(TAG, (String) null, ex);
        }finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
