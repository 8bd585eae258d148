/*
 * Keeps the opened legacy Camera, the preview SurfaceHolder and a picture listener in one lazily
 * created shared manager. takePicture allows one capture at a time through the capturing flag.
 * When the JPEG arrives, it reattaches the stored surface, restarts the preview and hands the data
 * to the listener. release drops the shared instance, so the next getInstance builds a new, empty
 * manager.
 */
package com.lansatec.lenzenginelibrary.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lansatec.lenzenginelibrary.camera.callback.listener.PictureCallbackListener;
import com.lansatec.lenzenginelibrary.camera.preview.CameraPreviewHelper;

public class CameraManager {
    private static CameraManager instance;
    private Camera camera;
    private PictureCallbackListener pictureCallback;
    private SurfaceHolder surfaceHolder;
    private CameraPreviewHelper helper;
    private boolean capturing;

    public CameraManager() {
        camera = null;
        pictureCallback = null;
        surfaceHolder = null;
        helper = null;
        capturing = false;
    }

    public synchronized static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * Camera.open throws a RuntimeException when the camera cannot be opened, and the previous
     * field value then stays in place.
     */
    public Camera openCamera(int cameraId) {
        camera = Camera.open(cameraId);
        return camera;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Once instance is cleared, code still holding the old manager keeps a detached object while
     * getInstance returns a new one.
     */
    public void release() {
        instance = null;
        camera = null;
        pictureCallback = null;
        surfaceHolder = null;
        resetCapturing();
    }

    public void setPictureCallback(PictureCallbackListener pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    public void takePicture() {
        // Only one capture may be in flight. capturing is never cleared by the callback, only by
        // resetCapturing, release or a failed takePicture.
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        try {
            // The preview stops after a capture on this API, so the callback reattaches the
            // surface and restarts the preview before forwarding the data.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // With no listener set, the data is dropped and the preview is not restarted.
                    if (null != pictureCallback) {
                        // 重新预览
                        if (CameraManager.this.camera != null) {
                            if (null != surfaceHolder) {
                                try {
                                    CameraManager.this.camera.setPreviewDisplay(surfaceHolder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            CameraManager.this.camera.startPreview();
                        }
                        // The listener gets the Camera passed to this callback, while the restart
                        // above uses the manager's own field.
                        pictureCallback.onPictureTaken(data, camera);
                    }
                }
            });
        } catch (Exception e) {
            capturing = false;
            e.printStackTrace();
        }
    }

    /**
     * The helper is built with the first context passed in; later calls return that helper and
     * ignore their own context.
     */
    public CameraPreviewHelper getHelper(Context context) {
        if (helper == null)
            helper = new CameraPreviewHelper(context);
        return helper;
    }

    public void resetCapturing() {
        this.capturing = false;
    }
}
