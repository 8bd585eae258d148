/*
 * Camera screen built on OpenCamera's MainActivity for photographing an ID card.
 * takePhotoWithOpenCamera checks support, packs the side flag, photo limit and save path into the
 * Intent, and starts the screen for a result. onCreate swaps the sample image to the back-side
 * picture when the flag is set, and every layout request inflates activity_camera_idcard.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.sourceforge.opencamera.MainActivity;

public class OpenCameraTakeIDCardActivity extends MainActivity {
    public static final String EXTRA_KEY_BOL_IS_FAN_MIAN_MODE = "是否显示身份证反面示例图";

    /**
     * @param isFanMianMode true表示显示反面示例图, false表示显示正面示例图
     */
    public static void takePhotoWithOpenCamera(Activity activity, boolean isFanMianMode, File saveFile, int requestCode, int maxPhotoTakeCount) {
        // It throws rather than returning a failure, so callers should check
        // BuiltInCameraStartHelper.isCanUseOpenCamera first, as the photo panel does for ID shots.
        if(!BuiltInCameraStartHelper.isCanUseOpenCamera()) {
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }
        Intent intent = new Intent(activity, OpenCameraTakeIDCardActivity.class);
        intent.putExtra(EXTRA_KEY_BOL_IS_FAN_MIAN_MODE, isFanMianMode);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动", 1);
        intent.putExtra("最大可拍照张数", maxPhotoTakeCount);
        intent.putExtra("文件保存路径", saveFile.getAbsolutePath());
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The flag defaults to false, so without the extra the layout's default sample image stays
        // in place.
        if(getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_FAN_MIAN_MODE,false)){
            ImageView sampleImageView = findViewById(R.id.sampleImage);
            sampleImageView.setImageResource(R.drawable.shenfenzheng_fm);
        }
    }

    /**
     * Whatever layout id is passed, activity_camera_idcard is inflated instead, and the
     * sampleImage lookup in onCreate depends on that layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_camera_idcard);
    }
}
