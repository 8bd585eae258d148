package net.fentalio.vsfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.baidu.ai.camera.AiCameraActivity;

import net.fentalio.ai.baidu.BaiduCameraStartHelper;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v030v.main.MainManagerActivity;
import net.fentalio.vsfa.v101v.attendance.SignInActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Photos: the photo panel takes a photo with the built-in camera for the attendance sign-in, which shows,
 * views and deletes it; the Baidu AI camera takes a photomosaic and the app merges its photos'
 * recognition results. The phone's camera gives a real JPEG (JpegCamera), as a device's would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VSfaApplication.class, shadows = PhotoAndCameraJobsTest.JpegCamera.class)
public class PhotoAndCameraJobsTest {
    /** The phone's camera: each picture is the JPEG that the test set. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] picture;
        @org.robolectric.annotation.RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(picture.clone(), camera);
        }
    }

    @Rule
    public final StartPath path = new StartPath(false);

    @Before
    public void setUp() throws Exception {
        backCamera(new Color(200, 40, 40));
    }

    /** The phone's back camera, whose shots are a 640×480 JPEG of that colour (JpegCamera). */
    static void backCamera(Color color) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        JpegCamera.picture = jpeg(640, 480, color);
    }

    @After
    public void tearDown() throws Exception {
        ShadowCamera.clearCameraInfo();
    }

    static byte[] jpeg(int width, int height, Color color) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void clickItem(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** Taps the first menu tile of this name on the main screen. */
    private void openTile(MainManagerActivity main, String name) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            GridView grid = f.getView() == null ? null : f.getView().findViewById(R.id.gridView1);
            if (grid == null || grid.getAdapter() == null) continue;
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                if (name.equals(((MenuItem) grid.getAdapter().getItem(i)).Name)) {
                    clickItem(grid, i);
                    return;
                }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void theSignInTakesAPhotoWithTheCameraAndViewsAndDeletesIt() {
        MainManagerActivity main = path.startAs("xs01");
        openTile(main, "考勤管理");
        Activity menu = path.open(path.nextActivity());
        clickItem(first(menu.getWindow().getDecorView(), GridView.class), 0);   // 考勤
        Activity list = path.open(path.nextActivity());
        list.findViewById(R.id.btnRight).performClick();   // 签到
        SignInActivity sign = (SignInActivity) path.open(path.nextActivity());
        GridView photos = first(sign.getWindow().getDecorView(), GridView.class);
        clickItem(photos, 0);   // the take-photo cell

        Intent panelRequest = shadowOf(sign).getNextStartedActivityForResult().intent;
        Activity panel = path.open(panelRequest);
        Intent cameraRequest = shadowOf(panel).getNextStartedActivityForResult().intent;
        Activity camera = path.open(cameraRequest);
        camera.findViewById(R.id.take_photo).performClick();
        StartPath.idle(Duration.ofSeconds(1));
        camera.findViewById(R.id.back).performClick();   // done after one of the two photos allowed
        StartPath.idle(Duration.ZERO);
        assertTrue(camera.isFinishing());
        path.returnResult(panel, cameraRequest, camera);
        path.waitUntil(panel::isFinishing);
        path.returnResult(sign, panelRequest, panel);

        assertEquals(2, photos.getAdapter().getCount());   // the photo and the take-photo cell
        String saved = ((net.fentalio.vsfa.v101v.attendance.entity.SignInPhotoEntity) photos.getAdapter().getItem(0)).getPhotocURL();
        File file = net.fentalio.vsfa.v001v.common.VSfaConfig.getImageSDFile(saved);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        assertTrue(file.getPath(), bounds.outWidth > 0);   // the panel saved the camera's picture

        // view: the system's image viewer; delete: the photo goes, the take-photo cell stays
        sign.onContextItemSelected(new RoboMenuItem(R.string.label_ViewBigPic) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        Intent view = shadowOf(path.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        sign.onContextItemSelected(new RoboMenuItem(R.string.label_delete) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(1, photos.getAdapter().getCount());
    }

    @Test
    public void theBaiduCameraTakesAPhotomosaicAndTheOverlappingRepeatsAreMergedAway() throws Exception {
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        File target = new File(panel.getCacheDir(), "P1.jpg");
        BaiduCameraStartHelper.setAiPhotomosaicModeThreshold(50);
        android.os.Bundle config = new android.os.Bundle();
        config.putLong("taskId", -1);

        BaiduCameraStartHelper.takePhoto(panel, target, 779, 2, true, config);

        Intent request = shadowOf(panel).getNextStartedActivityForResult().intent;
        AiCameraActivity camera = Robolectric.buildActivity(AiCameraActivity.class, request).setup().get();
        camera.findViewById(android.R.id.button1).performClick();
        camera.findViewById(android.R.id.button1).performClick();
        assertTrue(camera.isFinishing());
        Intent data = shadowOf(camera).getResultIntent();
        List<String> paths = BaiduCameraStartHelper.getTakedPhotoFilePathList(data);
        assertEquals(2, paths.size());
        assertEquals(2, BaiduCameraStartHelper.getTakedPhotoSystemClockElapsedRealtimeList(data).size());
        long taskId = data.getLongExtra("taskId", -1);

        // photo 2 starts 320 px right of photo 1 (50 % overlap of 640): its cola at 20 is photo 1's at 340
        Map<String, JSONObject> results = new HashMap<>();
        results.put("1", recognition(box("6901", "可乐", 340, 100), box("6902", "雪碧", 20, 100)));
        results.put("2", recognition(box("6901", "可乐", 20, 100), box("6903", "芬达", 300, 100)));
        JSONObject merged = new JSONObject(BaiduCameraStartHelper.getMergedOcrResultJson(taskId, results, new android.os.Bundle()));

        assertEquals("success", merged.getString("task_status"));
        JSONObject taskResult = merged.getJSONObject("task_result");
        assertEquals(3, taskResult.getJSONArray("bbox").length());   // 可乐 once, 雪碧, 芬达
        JSONArray visual = taskResult.getJSONObject("visual_bbox").getJSONArray("panorama_" + taskId);
        assertEquals(4, visual.length());
        assertEquals("true", visual.getJSONObject(2).getString("if_filter"));   // photo 2's 可乐
        assertEquals(340, visual.getJSONObject(2).getJSONObject("location").getInt("left"));
        assertEquals(620, visual.getJSONObject(3).getJSONObject("location").getInt("left"));
    }

    private static JSONObject box(String sku, String name, int left, int top) throws Exception {
        return new JSONObject().put("sku_code", sku).put("name", name).put("score", 0.9)
                .put("location", new JSONObject().put("left", left).put("top", top).put("width", 100).put("height", 200));
    }

    private static JSONObject recognition(JSONObject... boxes) throws Exception {
        JSONArray results = new JSONArray();
        for (JSONObject b : boxes) results.put(b);
        return new JSONObject().put("results", results);
    }
}
