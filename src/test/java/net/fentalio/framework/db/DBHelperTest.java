package net.fentalio.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import net.fentalio.framework.TestFrameworkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestFrameworkApplication.class)
public class DBHelperTest {
    @Before
    public void openFreshDatabase() throws Exception {
        resetDBHelper();
        DBHelper.init(RuntimeEnvironment.getApplication(), "VSFA", 1);
    }

    @After
    public void close() throws Exception {
        DBHelper.closeDatabase();
        resetDBHelper();
    }

    /** DBHelper initialises once per process; each test gets its own Application and database. */
    private static void resetDBHelper() throws Exception {
        for (String name : new String[]{"mContext", "sOpenHeler"}) {
            Field field = DBHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static ContentValues task(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("f_id", id);
        values.put("f_status", status);
        return values;
    }

    @Test
    public void createsTheSchemaFromTheAssetAndQueriesByArgs() {
        // onCreate ran assets/SQL/create_table.sql, so its tables exist.
        assertTrue(DBHelper.getColumnNameList("t_sync_task_record").contains("f_status"));
        DBHelper.execSQLByArgs("INSERT INTO t_sync_task_record (f_id, f_status) VALUES (?, ?)", "a'1", "1");
        assertEquals("1", DBHelper.getStringByArgs("SELECT f_status FROM t_sync_task_record WHERE f_id = ?", "a'1"));
        // A null argument is bound as "".
        DBHelper.execSQLByArgs("INSERT INTO t_sync_task_record (f_id, f_status) VALUES (?, ?)", "", "2");
        assertEquals("2", DBHelper.getStringByArgs("SELECT f_status FROM t_sync_task_record WHERE f_id = ?", (String) null));
    }

    @Test
    public void insertOrReplaceKeepsOneRowPerKey() {
        DBHelper.insertOrReplace("t_sync_task_record", task("t1", "0"));
        DBHelper.insertOrReplace("t_sync_task_record", task("t1", "2"));
        assertEquals(1, DBHelper.getIntByArgs("SELECT COUNT(0) FROM t_sync_task_record"));
        assertEquals("2", DBHelper.getStringByArgs("SELECT f_status FROM t_sync_task_record WHERE f_id = ?", "t1"));
    }

    @Test
    public void nestedTransactionsCommitOrRollBackAsOne() throws Exception {
        DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
            @Override
            public void runInTransaction() throws Exception {
                DBHelper.insertOrReplace("t_sync_task_record", task("outer", "0"));
                DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                    @Override
                    public void runInTransaction() {
                        DBHelper.insertOrReplace("t_sync_task_record", task("inner", "0"));
                    }
                });
            }
        });
        assertEquals(2, DBHelper.getIntByArgs("SELECT COUNT(0) FROM t_sync_task_record"));

        try {
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws Exception {
                    DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                        @Override
                        public void runInTransaction() {
                            DBHelper.insertOrReplace("t_sync_task_record", task("inner2", "0"));
                        }
                    });
                    throw new IllegalStateException("outer fails after the inner one committed");
                }
            });
            fail();
        } catch (IllegalStateException expected) {
        }
        // The inner transaction only joins the outer one, so its row goes too.
        assertEquals(0, DBHelper.getIntByArgs("SELECT COUNT(0) FROM t_sync_task_record WHERE f_id = ?", "inner2"));
        assertEquals(2, DBHelper.getIntByArgs("SELECT COUNT(0) FROM t_sync_task_record"));
    }
}
