package net.sourceforge.opencamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.SurfaceHolder;

/**
 * 相机的封装:打开指定朝向的摄像头,预览,拍照,释放
 */
@SuppressWarnings("deprecation")
public class CameraController {

    public interface OnPictureTakenListener {
        void onPictureTaken(byte[] jpeg);
    }

    private final int mCameraId;
    private Camera mCamera;
    private boolean mTakingPicture;

    private CameraController(int cameraId, Camera camera) {
        mCameraId = cameraId;
        mCamera = camera;
    }

    public static int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * 返回指定朝向的第一个摄像头id,没有该朝向时返回0(无摄像头时返回-1)
     */
    public static int findCameraId(boolean isFront) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) return -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int facing = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return 0;
    }

    public static CameraController open(int cameraId) {
        return new CameraController(cameraId, Camera.open(cameraId));
    }

    public int getCameraId() {
        return mCameraId;
    }

    public boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void startPreview(SurfaceHolder holder) {
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
    }

    public void takePicture(final OnPictureTakenListener listener) {
        if (mCamera == null || mTakingPicture) return;
        mTakingPicture = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // 拍照后预览会停止,重新开始预览以便连续拍摄
                camera.startPreview();
                mTakingPicture = false;
                listener.onPictureTaken(data);
            }
        });
    }

    public void release() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Camera2 API支持情况
     */
    public static class CameraControllerManager2 {

        /**
         * 所有摄像头的硬件级别都不是LEGACY时才认为支持Camera2;没有摄像头时不支持
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public static boolean isSupportsCamera2(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return false;
            }
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) return false;
            try {
                String[] ids = manager.getCameraIdList();
                if (ids.length == 0) return false;
                for (String id : ids) {
                    Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        return false;
                    }
                }
                return true;
            } catch (CameraAccessException | RuntimeException e) {
                return false;
            }
        }
    }
}
