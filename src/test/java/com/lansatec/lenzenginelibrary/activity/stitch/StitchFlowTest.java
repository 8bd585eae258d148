package com.lansatec.lenzenginelibrary.activity.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.LinearLayout;

import com.lansatec.lenzenginelibrary.AnswerManager;
import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.bean.LenzStitchInfoBean;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.engine.LenzEngine;
import com.lansatec.lenzenginelibrary.listener.LenzStitchClickListener;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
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
        QuestionStitchDetailActivity detail = openDetail("B1", new LenzStitchClickListener() {
            @Override
            public void notifyStitch(List<String> paths, List<LenzStitchInfoBean> infos, boolean isComplete) {
                submitted[0] = paths;
                submitted[1] = infos;
                submitted[2] = isComplete;
            }
        });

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

    /** Task T1, question Q1: the engine opens the stitch detail of the business id as the app does. */
    private static QuestionStitchDetailActivity openDetail(String businessId, LenzStitchClickListener listener) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        LenzTaskInfoBean task = new LenzTaskInfoBean();
        task.setTaskId("T1");
        task.setQuestionId("Q1");
        LenzEngine.getInstance().openStitchDetail(launcher, task, Collections.singletonList(businessId), listener);
        return Robolectric.buildActivity(QuestionStitchDetailActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static StitchImgBean.ImagesBean photo(String name, int row, int column) {
        StitchImgBean.ImagesBean image = new StitchImgBean.ImagesBean();
        image.setImage(name);
        image.setRow(row);
        image.setColumn(column);
        return image;
    }

    private static Intent rowResult(StitchImgBean.ImagesBean... images) {
        StitchImgBean row = new StitchImgBean();
        row.setOrientation(1);
        row.setCanClick(true);
        row.setImages(new ArrayList<>(Arrays.asList(images)));
        return new Intent().putExtra("intent_stitch_data", row);
    }

    @Test
    public void deletingAFinishedRowKeepsCompleteRefusedWhileAColumnIsIncomplete() throws Exception {
        StitchImgBean saved = new StitchImgBean();
        saved.setOrientation(1);
        saved.setImages(new ArrayList<>(Collections.singletonList(photo("a.jpg", 1, 1))));
        SaveQuestionAnswer answer = new SaveQuestionAnswer();
        answer.setStitchImage(new ArrayList<>(Collections.singletonList(saved)));
        AnswerManager.getInstance().saveAnswer(RuntimeEnvironment.getApplication(), "B2", answer);
        final Object[] submitted = new Object[1];
        QuestionStitchDetailActivity detail = openDetail("B2", new LenzStitchClickListener() {
            @Override
            public void notifyStitch(List<String> paths, List<LenzStitchInfoBean> infos, boolean isComplete) {
                submitted[0] = isComplete;
            }
        });

        // the new row has photos at (1,1), (2,1) and (1,2): its second column lacks (2,2)
        detail.findViewById(R.id.iv_first_takePicture).performClick();
        Intent cameraIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(cameraIntent, 49, rowResult(photo("p1.jpg", 1, 1)));
        shadowOf(detail).receiveResult(cameraIntent, 65, rowResult(photo("p1.jpg", 1, 1), photo("p2.jpg", 2, 1), photo("p3.jpg", 1, 2)));
        LinearLayout rows = (LinearLayout) detail.findViewById(R.id.layout_stitch_container);
        assertEquals(2, rows.getChildCount());

        // the saved row is deleted, then Complete is still refused
        rows.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        detail.findViewById(R.id.stitch_complete).performClick();

        assertFalse(detail.isFinishing());
        assertEquals(null, submitted[0]);
    }
}
