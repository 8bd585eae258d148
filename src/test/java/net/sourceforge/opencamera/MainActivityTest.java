package net.sourceforge.opencamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File mPhotoFile;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        mPhotoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos/P1.jpg");
    }

    /** The extras that OpenCameraStartHelper.takePhotoWithOpenCamera puts on the intent. */
    private Intent helperIntent(int maxCount, int timeoutByMinutes) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxCount);
        intent.putExtra("文件保存路径", mPhotoFile.getAbsolutePath());
        intent.putExtra("是否默认启动前置摄像头", false);
        intent.putExtra("timeoutByMinutes", timeoutByMinutes);
        return intent;
    }

    @Test
    public void takesPhotosUpToMaxCountAndReturnsTheirPathsAndTimes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, helperIntent(2, 0)).setup().get();

        activity.findViewById(R.id.take_photo).performClick();
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.take_photo).performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> paths = shadow.getResultIntent().getStringArrayListExtra("批量拍照的照片路径列表");
        ArrayList<String> times = shadow.getResultIntent().getStringArrayListExtra("批量拍照的时间列表");
        assertEquals(2, paths.size());
        assertEquals(2, times.size());
        assertEquals(new File(mPhotoFile.getParentFile(), "P1_1.jpg").getAbsolutePath(), paths.get(0));
        assertTrue(new File(paths.get(0)).isFile());
        assertTrue(new File(paths.get(1)).isFile());
        Long.parseLong(times.get(1));
    }

    @Test
    public void closesAfterTheTimeoutWithoutAResultWhenNothingWasTaken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, helperIntent(3, 1)).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(!activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesToStartWithoutTheHelperFlag() {
        Intent intent = helperIntent(3, 0);
        intent.removeExtra("不支持外界随便调用,只能从Helper类启动");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();

        assertTrue(controller.get().isFinishing());
        assertNull(controller.get().preview);
    }
}
