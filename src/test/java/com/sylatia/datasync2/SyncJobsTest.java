package com.sylatia.datasync2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.network.oss.OSSServerRequestHeadParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import net.fentalio.framework.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StandInServer;

/** The sync jobs against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApplication.class)
public class SyncJobsTest {
    private static final IProgressListener NO_PROGRESS = new IProgressListener() {
        @Override
        public void notifyProcess(String message, int progress, int total) {
        }

        @Override
        public void notifyProcess(String message, int progress, int total, SyncTaskInfo syncTaskInfo) {
        }
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private String base;
    private DataSyncConfigInfo config;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = "http://127.0.0.1:" + StandInServer.start(0);
        config = configFor(base);
        SyncRequest request = new SyncRequest();
        request.setDomainID("d0000000-0000-4000-8000-000000000001");
        request.setAccountID("a0000000-0000-4000-8000-000000000001");
        request.setPersonID("p0000000-0000-4000-8000-000000000001");
        request.setToken("0000");
        request.setAppVersion("1");
        SyncTaskManager.init(context, request, config, base + "/API/Gateway.ashx");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private DataSyncConfigInfo configFor(String url) {
        DataSyncConfigInfo cfg = new DataSyncConfigInfo();
        cfg.setDataSyncUrl(url + "/API/Sync.ashx");
        cfg.setUploadImageUrl(url + "/API/FileUploadHandler.ashx");
        cfg.setLocaStorageEnvironmentPath(folder.getRoot().getPath() + "/");
        return cfg;
    }

    /** A GPS point saved locally and registered in a new upload task, as the modules do. */
    private String queueGpsUpload(String tid) {
        ContentValues row = new ContentValues();
        row.put("TID", tid);
        row.put("Longitude", "113.264385");
        row.put("Latitude", "23.129112");
        row.put("CollectTime", "2026-12-17 08:30:00");
        row.put("IsDelete", "0");
        DBHelper.insertOrReplace("MS41_GPSAutoCollect", row);
        String taskId = UUID.randomUUID().toString();
        SyncTaskManager.createUploadData(taskId, "MS41_GPSAutoCollect", tid);
        SyncTaskInfo task = SyncTaskManager.createNewTaskEntityInfo(taskId, "WorkRecord", "1",
                SyncRequest.copyNewRequest(new SyncState(context).getSyncRequest()));
        new SyncTaskInfoDAO().saveOrUpdate(task);
        return taskId;
    }

    private static String statusOf(String taskId) {
        return new SyncTaskInfoDAO().getByID(taskId).getStatus();
    }

    @Test
    public void fullSyncBringsBackTheUploadedRowWithTheSeededTables() throws Exception {
        String tid = UUID.randomUUID().toString();
        String taskId = queueGpsUpload(tid);
        new SyncTaskProcessThread(context, new SyncTaskHandler(), config, new SyncTaskInfoDAO().getByID(taskId), NO_PROGRESS).run();
        assertEquals("2", statusOf(taskId));
        DBHelper.execSQLByArgs("delete from MS41_GPSAutoCollect;");
        // A message read here: the full sync uploads its state after the download.
        ContentValues read = new ContentValues();
        read.put("TID", UUID.randomUUID().toString());
        read.put("MessageID", UUID.randomUUID().toString());
        read.put("IsRead", "1");
        read.put("ReadDateTime", "2020-01-05 08:00:00 000");
        read.put("IsUpload", "0");
        DBHelper.insertOrReplace("RS22_Message_Recipient", read);

        // The full sync over the module template the app ships (assets/DataSync).
        final SyncTaskInfo[] full = new SyncTaskInfo[1];
        new SyncFullWorkThread(context, new SyncTaskHandler(), new IProgressListener() {
            @Override
            public void notifyProcess(String message, int progress, int total) {
            }

            @Override
            public void notifyProcess(String message, int progress, int total, SyncTaskInfo syncTaskInfo) {
                full[0] = syncTaskInfo;
            }
        }, true).run();

        assertEquals("4", full[0].getSyncType());
        assertEquals("2", statusOf(full[0].getTaskId()));
        assertEquals("113.264385", DBHelper.getStringByArgs("select Longitude from MS41_GPSAutoCollect where TID = ?1;", tid));
        assertEquals("MAIN", DBHelper.getStringByArgs("select f_server_type from CM01_LesseeCM where Code = ?1;", "C341"));
        assertEquals("2", DBHelper.getStringByArgs("select \"Order\" from MS06_Product where ProductNumber = ?1;", "P002"));
        assertNotEquals("1900-01-01", DBHelper.getStringByArgs(
                "select f_last_sync_time from t_sync_table_time where f_table_name = ?1 and f_server_type = ?2;", "RS14_Route_Customer", "MAIN"));
        for (int i = 0; i < 100 && !"1".equals(DBHelper.getStringByArgs("select IsUpload from RS22_Message_Recipient where TID = ?1;", read.getAsString("TID"))); i++) {
            Thread.sleep(100);
        }
        assertEquals("1", DBHelper.getStringByArgs("select IsUpload from RS22_Message_Recipient where TID = ?1;", read.getAsString("TID")));
    }

    @Test
    public void moduleDownloadFillsOnlyThatModulesTables() throws Exception {
        SyncTaskInfo down = SyncTaskManager.createDownloadDataTask(context, UUID.randomUUID().toString(), "Route", SyncTaskProcessModes.None, null);
        new SyncTaskProcessThread(context, new SyncTaskHandler(), config, down, NO_PROGRESS).run();

        assertEquals("2", statusOf(down.getTaskId()));
        assertEquals("周一线路", DBHelper.getStringByArgs("select RouteName from MS20_Route where TID = ?1;", "90000000-0000-4000-8000-000000000001"));
        assertNull(DBHelper.getStringByArgs("select TID from MS07_Customer limit 1;"));
        assertEquals("1900-01-01", DBHelper.getStringByArgs(
                "select f_last_sync_time from t_sync_table_time where f_table_name = ?1 and f_server_type = ?2;", "MS07_Customer", "MAIN"));
    }

    @Test
    public void failedUploadKeepsItsStatusAndIsRetried() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String taskId = queueGpsUpload(UUID.randomUUID().toString());
        new SyncTaskProcessThread(context, new SyncTaskHandler(), configFor("http://127.0.0.1:" + closedPort),
                new SyncTaskInfoDAO().getByID(taskId), NO_PROGRESS).run();
        assertEquals("3", statusOf(taskId));

        new SyncFullWorkThread(context, new SyncTaskHandler(), NO_PROGRESS, false).run();
        assertEquals("2", statusOf(taskId));
    }

    @Test
    public void queuedImageUploadResumesAfterTheBytesTheServerHolds() throws Exception {
        String remote = "d0000000/2026/12/a0000000/17/" + UUID.randomUUID() + ".jpg";
        byte[] local = new byte[80000];
        new Random(7).nextBytes(local);
        File file = new File(folder.getRoot(), remote);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(local);
        }
        // An earlier, broken upload left the first block on the server (with other bytes).
        byte[] firstBlock = new byte[32768];
        post(base + "/API/FileUploadHandler.ashx?file=" + URLEncoder.encode(remote, "utf-8")
                + "&action=uploadfile&offset=0&datalength=" + firstBlock.length, firstBlock);

        String taskId = UUID.randomUUID().toString();
        SyncTaskManager.createUploadImage(taskId, remote);
        SyncTaskInfo task = SyncTaskManager.createNewTaskEntityInfo(taskId + SyncTaskManager.IMAGE_EXTEND, "WorkRecord_Image", "3", null);
        task.setUploadImageList(new UploadImageInfoDAO(context).getByTaskID(task.getTaskId()));
        new SyncTaskInfoDAO().saveOrUpdate(task);
        new SyncTaskProcessThread(context, new SyncTaskHandler(), config, task, NO_PROGRESS).run();

        assertEquals("2", statusOf(task.getTaskId()));
        byte[] expected = local.clone();
        Arrays.fill(expected, 0, firstBlock.length, (byte) 0);
        assertArrayEquals(expected, get(base + "/Photos/" + remote));
    }

    @Test
    public void ossImageTaskFetchesTheSignatureCredentialsFirst() throws Exception {
        String remote = "d0000000/2026/12/a0000000/17/" + UUID.randomUUID() + ".jpg";
        File file = new File(folder.getRoot(), remote);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        String taskId = UUID.randomUUID().toString();
        SyncTaskManager.createUploadImage(taskId, remote);
        SyncTaskInfo task = SyncTaskManager.createNewTaskEntityInfo(taskId + SyncTaskManager.IMAGE_EXTEND, "WorkRecord_Image", "3", null);
        task.setUploadImageChannel("1");
        new SyncTaskInfoDAO().saveOrUpdate(task);

        new SyncFullWorkThread(context, new SyncTaskHandler(), NO_PROGRESS, false).run();

        // The STS credentials come from Ali.OSS.Signature; the bucket host is the code's own OSS
        // domain, so with no bucket/endpoint setting (C339/C340) the upload fails before any request.
        assertEquals("STAND-IN", new OSSServerRequestHeadParams(context).getAccessKeyId());
        assertEquals("2099-12-31T00:00:00Z", new OSSServerRequestHeadParams(context).getLastTime());
        assertEquals("3", statusOf(task.getTaskId()));
    }

    private static void post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
