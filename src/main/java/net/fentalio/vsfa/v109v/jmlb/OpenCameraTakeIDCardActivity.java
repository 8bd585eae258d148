/*
 * Runs the Open Camera activity with an ID-card layout. takePhotoWithOpenCamera puts the sample
 * side, the photo limit and the save path into the Intent and starts it for a result. The subclass
 * forces its own layout and, in back-side mode, swaps in the back-side sample image.
 */
package net.fentalio.vsfa.v109v.jmlb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.sourceforge.opencamera.MainActivity;

public class OpenCameraTakeIDCardActivity extends MainActivity {


    /**
     * Throws instead of launching when BuiltInCameraStartHelper reports that Open Camera cannot be
     * used. savePhotoDestFilePath must not be null, since its absolute path is read.
     */
    public static void takePhotoWithOpenCamera(Activity srcActivity, boolean isFanMian, File savePhotoDestFilePath, int requestCode,int maxPhotoCount){
        if(!BuiltInCameraStartHelper.isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }
        Intent intent = new Intent(srcActivity, OpenCameraTakeIDCardActivity.class);
        intent.putExtra("是否显示身份证反面示例图",isFanMian);
        intent.putExtra("不支持外界随便调用,只能从Helper类启动",1);
        intent.putExtra("最大可拍照张数",maxPhotoCount);
        intent.putExtra("文件保存路径",savePhotoDestFilePath.getAbsolutePath());
        srcActivity.startActivityForResult(intent,requestCode);
    }

    //如果显示身份证反面就更改图片
    public static final String EXTRA_KEY_BOL_IS_FAN_MIAN_MODE = "是否显示身份证反面示例图";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on sampleImage being present in the replacement layout set below.
        if(getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_FAN_MIAN_MODE,false)){
            ((ImageView)findViewById(R.id.sampleImage)).setImageResource(R.drawable.shenfenzheng_fm);
        }
    }
    /**
     * Ignores the given layout_id and always inflates the ID-card layout, so every layout set
     * through this method is replaced.
     */
    @Override
    public void setContentView(int layout_id) {
        //用自己的布局来替换掉OpenCamera的布局
        super.setContentView(R.layout.activity_camera_idcard);
    }
}
