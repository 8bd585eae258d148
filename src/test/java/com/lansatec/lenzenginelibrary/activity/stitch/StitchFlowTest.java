package com.lansatec.lenzenginelibrary.activity.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.LinearLayout;

import com.lansatec.lenzenginelibrary.AnswerManager;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.bean.LenzStitchInfoBean;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.engine.LenzEngine;
import com.lansatec.lenzenginelibrary.listener.LenzStitchClickListener;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StitchFlowTest {

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void shootsTheFirstPhotoOfARowAndSubmitsTheStitchOnComplete() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        final Object[] submitted = new Object[3];
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        LenzTaskInfoBean task = new LenzTaskInfoBean();
        task.setTaskId("T1");
        task.setQuestionId("Q1");

        LenzEngine.getInstance().openStitchDetail(launcher, task, Collections.singletonList("B1"), new LenzStitchClickListener() {
            @Override
            public void notifyStitch(List<String> paths, List<LenzStitchInfoBean> infos, boolean isComplete) {
                submitted[0] = paths;
                submitted[1] = infos;
                submitted[2] = isComplete;
            }
        });
        Intent detailIntent = shadowOf(launcher).getNextStartedActivity();
        QuestionStitchDetailActivity detail = Robolectric.buildActivity(QuestionStitchDetailActivity.class, detailIntent).setup().get();

        // the shutter of the detail screen opens the stitch camera for the first photo
        detail.findViewById(R.id.iv_first_takePicture).performClick();
        ShadowActivity.IntentForResult cameraRequest = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(4, cameraRequest.requestCode);
        StitchCameraActivity camera = Robolectric.buildActivity(StitchCameraActivity.class, cameraRequest.intent).setup().get();
        camera.surfaceCreated(((android.view.SurfaceView) camera.findViewById(R.id.sv_camera)).getHolder());
        camera.findViewById(R.id.camera_photo).performClick();
        for (int i = 0; i < 500 && !camera.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(camera.isFinishing());
        assertEquals(49, shadowOf(camera).getResultCode());

        // the photo comes back as the first row, and Complete hands it to the caller
        shadowOf(detail).receiveResult(cameraRequest.intent, 49, shadowOf(camera).getResultIntent());
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_stitch_container)).getChildCount());
        detail.findViewById(R.id.stitch_complete).performClick();

        assertTrue(detail.isFinishing());
        assertEquals(Boolean.TRUE, submitted[2]);
        @SuppressWarnings("unchecked")
        List<String> paths = (List<String>) submitted[0];
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).isFile());
        SaveQuestionAnswer saved = AnswerManager.getInstance().getSaveQuestionAnswer(RuntimeEnvironment.getApplication(), "B1");
        assertNotNull(saved);
        assertEquals("Q1", saved.getqId());
        assertEquals(new File(paths.get(0)).getName(), saved.getStitchImage().get(0).getImages().get(0).getImage());
    }
}
