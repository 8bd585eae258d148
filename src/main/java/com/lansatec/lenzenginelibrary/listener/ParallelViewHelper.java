package com.lansatec.lenzenginelibrary.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.activity.stitch.StitchCameraActivity;
import com.lansatec.lenzenginelibrary.widget.CircleImageView;

/**
 * 拼接拍照时的陀螺仪辅助:加速度计判断左右倾斜,陀螺仪判断抖动;中心图标随倾斜在偏移范围内移动。
 * 倾斜或抖动时显示提示并禁用拍照按钮。没有陀螺仪的手机交给界面按无陀螺仪处理
 */
public class ParallelViewHelper implements SensorEventListener {
    private static final double TILT_LIMIT_DEGREES = 10.0;
    private static final double SHAKE_LIMIT_RAD_PER_SECOND = 0.5;

    private final StitchCameraActivity mActivity;
    private final ImageView mGyroCenter;
    private final CircleImageView mCameraPhoto;
    private final int mOffsetRangeOfX;
    private final int mSensorDelay;
    private final SensorManager mSensorManager;
    private int mOffsetRangeOfY;
    private boolean mTiltEnable = true;
    private boolean mBlurryEnable = true;
    private boolean mIsTilt;
    private boolean mIsShake;

    /**
     * @param offsetRangeOfX 中心图标左右最大偏移(px)
     * @param sensorDelay    传感器采样频率(SensorManager.SENSOR_DELAY_*)
     */
    public ParallelViewHelper(StitchCameraActivity activity, ImageView gyroCenter, CircleImageView cameraPhoto,
                              int offsetRangeOfX, int sensorDelay) {
        mActivity = activity;
        mGyroCenter = gyroCenter;
        mCameraPhoto = cameraPhoto;
        mOffsetRangeOfX = offsetRangeOfX;
        mSensorDelay = sensorDelay;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @param onlyAccelerometer true时只检测倾斜,不注册陀螺仪
     */
    public void register(boolean onlyAccelerometer) {
        if (mSensorManager == null) {
            mActivity.resetGyroDevice();
            return;
        }
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, mSensorDelay);
        }
        if (!onlyAccelerometer) {
            Sensor gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (gyroscope != null) {
                mSensorManager.registerListener(this, gyroscope, mSensorDelay);
            } else {
                mActivity.resetGyroDevice();
            }
        }
    }

    public void unregister() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    public boolean isGyroNormal() {
        return !mIsTilt && !mIsShake;
    }

    public void setOffsetRangeOfY(int offsetRangeOfY) {
        mOffsetRangeOfY = offsetRangeOfY;
    }

    public void setTiltEnable(boolean tiltEnable) {
        mTiltEnable = tiltEnable;
        if (!tiltEnable) {
            mIsTilt = false;
        }
    }

    public void setBlurryEnable(boolean blurryEnable) {
        mBlurryEnable = blurryEnable;
        if (!blurryEnable) {
            mIsShake = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            double roll = Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
            double pitch = Math.toDegrees(Math.atan2(event.values[2], event.values[1]));
            moveCenter(roll, pitch);
            if (mTiltEnable) {
                boolean isTilt = Math.abs(roll) > TILT_LIMIT_DEGREES;
                if (isTilt != mIsTilt) {
                    mIsTilt = isTilt;
                    mActivity.showTiltTips(isTilt);
                    refreshCameraEnable();
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE && mBlurryEnable) {
            double speed = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);
            boolean isShake = speed > SHAKE_LIMIT_RAD_PER_SECOND;
            if (isShake != mIsShake) {
                mIsShake = isShake;
                mActivity.showBlurryTips(isShake);
                refreshCameraEnable();
            }
        }
    }

    private void moveCenter(double roll, double pitch) {
        if (mGyroCenter == null) {
            return;
        }
        float x = (float) Math.max(-mOffsetRangeOfX, Math.min(mOffsetRangeOfX, roll / 90.0 * mOffsetRangeOfX));
        float y = (float) Math.max(-mOffsetRangeOfY, Math.min(mOffsetRangeOfY, pitch / 90.0 * mOffsetRangeOfY));
        mGyroCenter.setTranslationX(x);
        mGyroCenter.setTranslationY(y);
    }

    /**
     * 陀螺仪正常且拼接检测允许时才能拍照
     */
    private void refreshCameraEnable() {
        if (mCameraPhoto == null) {
            return;
        }
        boolean enable = isGyroNormal() && mActivity.getCameraEnableWithStitch();
        mCameraPhoto.setImageResource(enable ? R.drawable.pic_camera_available : R.drawable.pic_camera_unavailable);
        mCameraPhoto.setEnabled(enable);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
