package com.sylatia.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylatia.datasync.util.ConvertType;
import com.sylatia.datasync2.SyncTestApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApplication.class)
public class DataImporterTest {

    /** A block whose column count differs from the local metadata fails the whole import. */
    @Test
    public void columnCountUnlikeTheMetadataImportsNothing() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ConvertType.writeHeader(out);
        ConvertType.writeTable(out, "MS41_GPSAutoCollect", new int[]{ConvertType.TYPE_GUID, ConvertType.TYPE_STRING},
                Collections.singletonList(new String[]{"gps-1", "113.264385"}));
        ConvertType.writeEnd(out);

        assertFalse(DataImporter.readStream2DbNew(new ByteArrayInputStream(out.toByteArray()), "2026-12-17 09:00:00 000", null, null, "MAIN"));
        assertNull(DBHelper.getStringByArgs("select TID from MS41_GPSAutoCollect where TID = ?1;", "gps-1"));
        assertEquals("1900-01-01", DBHelper.getStringByArgs(
                "select f_last_sync_time from t_sync_table_time where f_table_name = ?1 and f_server_type = ?2;", "MS41_GPSAutoCollect", "MAIN"));
    }

    /** A byte column is 0 to 255: 200 reads back as 200, both from the stream and in the imported row. */
    @Test
    public void byteColumnAbove127ReadsBackAsWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ConvertType.writeHeader(out);
        ConvertType.writeTable(out, "MS05_Menu", new int[]{ConvertType.TYPE_GUID, ConvertType.TYPE_STRING, ConvertType.TYPE_STRING,
                        ConvertType.TYPE_BYTE, ConvertType.TYPE_STRING, ConvertType.TYPE_STRING, ConvertType.TYPE_STRING, ConvertType.TYPE_STRING},
                Collections.singletonList(new String[]{"menu-1", "visit", "拜访", "200", null, "1", null, "0"}));
        ConvertType.writeEnd(out);

        Map<String, List<String[]>> tables = ConvertType.readTables(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("200", tables.get("MS05_Menu").get(0)[3]);
        assertTrue(DataImporter.readStream2DbNew(new ByteArrayInputStream(out.toByteArray()), "2026-12-17 09:00:00 000", null, null, "MAIN"));
        assertEquals("200", DBHelper.getStringByArgs("select Sequence from MS05_Menu where TID = ?1;", "menu-1"));
    }
}
