package net.sourceforge.opencamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 相机预览:在容器中放一个SurfaceView,负责打开/切换/释放摄像头并拍照。
 * 预览上的触摸事件会转交给绑定的GestureDetector(如拍照类型选择器的滑动)
 */
public class Preview implements SurfaceHolder.Callback {

    private final SurfaceView mSurfaceView;
    private CameraController mCameraController;
    private GestureDetector mBindedGestureDetector;
    private boolean mIsFrontCamera;

    @SuppressLint("ClickableViewAccessibility")
    public Preview(Context context, ViewGroup parent, boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        parent.addView(mSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mBindedGestureDetector != null && mBindedGestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setBindedGestureDetector(GestureDetector gestureDetector) {
        mBindedGestureDetector = gestureDetector;
    }

    public View getView() {
        return mSurfaceView;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public boolean isCameraOpened() {
        return mCameraController != null;
    }

    public void onResume() {
        openCamera();
    }

    public void onPause() {
        closeCamera();
    }

    public void switchCamera() {
        if (CameraController.getNumberOfCameras() < 2) return;
        closeCamera();
        mIsFrontCamera = !mIsFrontCamera;
        openCamera();
    }

    /**
     * 返回false表示摄像头未打开,没有拍照
     */
    public boolean takePicture(CameraController.OnPictureTakenListener listener) {
        if (mCameraController == null) return false;
        mCameraController.takePicture(listener);
        return true;
    }

    private void openCamera() {
        if (mCameraController != null) return;
        int cameraId = CameraController.findCameraId(mIsFrontCamera);
        if (cameraId < 0) return;
        try {
            mCameraController = CameraController.open(cameraId);
        } catch (RuntimeException e) {
            mCameraController = null;
            return;
        }
        mCameraController.startPreview(mSurfaceView.getHolder());
    }

    private void closeCamera() {
        if (mCameraController != null) {
            mCameraController.release();
            mCameraController = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCameraController != null) mCameraController.startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
