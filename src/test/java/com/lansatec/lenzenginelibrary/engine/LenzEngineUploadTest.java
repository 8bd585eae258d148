package com.lansatec.lenzenginelibrary.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lansatec.lenzenginelibrary.AnswerManager;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.exception.LenzException;
import com.lansatec.lenzenginelibrary.listener.LenzUploadListener;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.lansatec.lenzenginelibrary.net.LenzHttp;
import com.lansatec.lenzenginelibrary.upload.LenzTaskService;
import com.lansatec.lenzenginelibrary.util.StitchPathUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LenzEngineUploadTest {

    private HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String mAnswer = "{\"code\":0,\"msg\":\"\",\"data\":{}}";
    private final String[] mResult = new String[1];

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/saveAnswers", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            mRequests.add(exchange.getRequestURI().getPath() + "\n" + body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = mAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        LenzHttp.getInstance().setBaseUrl("http://127.0.0.1:" + mServer.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        LenzHttp.getInstance().setBaseUrl(null);
        mServer.stop(0);
    }

    private LenzUploadListener recordingListener() {
        return new LenzUploadListener() {
            @Override
            public void onSuccess(String uploadId) {
                mResult[0] = "ok " + uploadId;
            }

            @Override
            public void onFailure(String uploadId, LenzException e) {
                mResult[0] = "failed " + e.getCode() + " " + e.getMessage();
            }
        };
    }

    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 500 && mResult[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no upload result", mResult[0]);
    }

    private static File writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file;
    }

    @Test
    public void uploadsTheSavedStitchAnswerWithItsImagesThroughTheTaskService() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Application app = RuntimeEnvironment.getApplication();
        LenzEngine.getInstance().initialize("C1");
        // the answer the stitch screen saved for the business ids V1 and S1
        StitchImgBean.ImagesBean image = new StitchImgBean.ImagesBean();
        image.setImage("a.jpg");
        image.setRow(1);
        image.setColumn(1);
        StitchImgBean row = new StitchImgBean();
        row.setImages(new ArrayList<>(Collections.singletonList(image)));
        SaveQuestionAnswer answer = new SaveQuestionAnswer();
        answer.setStitchImage(new ArrayList<>(Collections.singletonList(row)));
        AnswerManager.getInstance().saveAnswer(app, "V1_lenz_S1", answer);
        writeImage(new File(StitchPathUtil.getStitchImageDir(app, "V1_lenz_S1"), "a.jpg"));
        LenzTaskInfoBean task = new LenzTaskInfoBean();
        task.setTaskId("T1");
        task.setQuestionId("Q1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).clearStartedServices();

        LenzEngine.getInstance().uploadImgs(activity, task, Arrays.asList("V1", "S1"), new ArrayList<String>(), recordingListener());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LenzTaskService.class.getName(), started.getComponent().getClassName());
        String uploadId = started.getStringExtra("lenz_intent_upload_id");
        Robolectric.buildService(LenzTaskService.class, started).create().startCommand(0, 1);
        waitForResult();

        assertEquals("ok " + uploadId, mResult[0]);
        assertEquals(1, mRequests.size());
        String request = mRequests.get(0);
        assertTrue(request.contains("\"companyId\":\"C1\""));
        assertTrue(request.contains("\"responseId\":\"V1_lenz_S1\""));
        assertTrue(request.contains("/T1/" + uploadId + "/Q1"));
        assertTrue(request.contains("filename=\"a.jpg\""));
    }

    @Test
    public void aServerErrorReachesTheUploadListenerWithItsCode() throws Exception {
        mAnswer = "{\"code\":5,\"msg\":\"任务不存在\"}";
        File image = writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "u9.jpg"));
        StitchSubmitManager.getInstance().registerUploadListener("U9", recordingListener());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LenzTaskService.class);
        intent.putExtra("lenz_intent_upload_id", "U9");
        intent.putStringArrayListExtra("lenz_intent_upload_localpaths", new ArrayList<>(Collections.singletonList(image.getAbsolutePath())));
        intent.putExtra("lenz_intent_upload_taskinfo", "{}");
        intent.putExtra("lenz_intent_upload_savepath", "2026/T/U9/Q");

        Robolectric.buildService(LenzTaskService.class, intent).create().startCommand(0, 1);
        waitForResult();

        assertEquals("failed 5 任务不存在", mResult[0]);
    }
}
