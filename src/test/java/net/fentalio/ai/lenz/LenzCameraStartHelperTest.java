package net.fentalio.ai.lenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.lansatec.lenzenginelibrary.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LenzCameraStartHelperTest {

    @Test
    public void theAiCameraReturnsThePhotosItTookUpToTheMaxCount() {
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "P2.jpg");

        LenzCameraStartHelper.takePhoto(panel, target, 779, 1, 0, 0, false, null);

        ShadowActivity.IntentForResult request = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(779, request.requestCode);
        ZZActivity camera = Robolectric.buildActivity(ZZActivity.class, request.intent).setup().get();
        camera.findViewById(R.id.camera_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        List<String> paths = LenzCameraStartHelper.getTakedPhotoFilePathList(shadowOf(camera).getResultIntent());
        List<String> times = LenzCameraStartHelper.getTakedPhotoSystemClockElapsedRealtimeList(shadowOf(camera).getResultIntent());
        assertEquals(1, paths.size());
        assertEquals(1, times.size());
        assertTrue(new File(paths.get(0)).isFile());
    }
}
