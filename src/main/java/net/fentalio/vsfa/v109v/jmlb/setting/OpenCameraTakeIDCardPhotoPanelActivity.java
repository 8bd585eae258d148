/*
 * Photo panel that requires two fixed ID-card shots, front and back according to the code's own
 * comments, ahead of any other photos. The two shots are kept in separate fields and the other
 * photos in OtherPhotoList, which getPhotoList() returns, so the base panel's grid and counts see
 * only the other photos. Shots arrive through onActivityResultNow, which moves each new front or
 * back entry out of that list into its field. The confirm button writes front, back and others, in
 * that order, into the base list before closing, and onCreate splits a reopened list by the same
 * order.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

public class OpenCameraTakeIDCardPhotoPanelActivity extends PhotoPanelActivity {
    /**
     * These request codes tell onActivityResultNow and takePhoto which slot a shot belongs to.
     */
    final private static int REQUEST_CODE_OTHER_PHOTO = 7791;
    final private static int REQUEST_CODE_SFZ_FM = 7792;
    final private static int REQUEST_CODE_SFZ_ZM = 7793;
    private ImageView imgPhoto01;
    private ImageView imgPhoto02;

    /**
     * All three openPhotoPanel overloads put args under the same extra key. They differ only in
     * who receives the result: an Activity by request code, a BaseActivity through a listener, or
     * a Fragment by request code.
     */
    public static void openPhotoPanel(Activity activity, int requestCode, PhotoPanelArgs args) {
        Intent intent = new Intent();
        intent.setClass(activity, OpenCameraTakeIDCardPhotoPanelActivity.class);
        intent.putExtra("通过Intent传送参数的KEY", args);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void openPhotoPanel(BaseActivity activity, PhotoPanelArgs args, AvoidOnActivityResultListener listener) {
        Intent intent = new Intent();
        intent.setClass(activity, OpenCameraTakeIDCardPhotoPanelActivity.class);
        intent.putExtra("通过Intent传送参数的KEY", args);
        activity.startActivityForResult(intent, listener);
    }

    public static void openPhotoPanel(Fragment activity, int requestCode, PhotoPanelArgs args) {
        Intent intent = new Intent();
        intent.setClass(activity.getActivity(), OpenCameraTakeIDCardPhotoPanelActivity.class);
        intent.putExtra("通过Intent传送参数的KEY", args);
        activity.startActivityForResult(intent, requestCode);
    }

    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_ZM;
    private PhotoPanelEntity mLastPhotoPanelEntity_SFZ_FM;
    /**
     * This runs on every call, so MaxPhotoTakeCount is at least 2 and StartMode is 0 whatever the
     * caller passed. For example, a MaxPhotoTakeCount of 1 becomes 2, which leaves room for the
     * two ID shots and no other photos.
     */
    @Override
    protected PhotoPanelArgs getArgs(){
        if (super.getArgs().MaxPhotoTakeCount < 2) {
            super.getArgs().MaxPhotoTakeCount = 2;
        }
        super.getArgs().StartMode = 0;
        return super.getArgs();
    }

    @Override
    protected List<PhotoPanelEntity> getPhotoList() {
        return OtherPhotoList;
    }

    private List<PhotoPanelEntity> OtherPhotoList = new ArrayList<>();//排除正反面身份证图片后的其它图片
    //正反面身份证图片加其它图片的合集
    protected List<PhotoPanelEntity> getRealPhotoList(){
        // A new list is built on each call, with front first, then back, then the others. A
        // missing side is skipped, so the size ranges from the count of other photos up to that
        // count plus 2.
        List<PhotoPanelEntity> result = new ArrayList<>();
        if(mLastPhotoPanelEntity_SFZ_ZM !=null)
            result.add(mLastPhotoPanelEntity_SFZ_ZM);
        if(mLastPhotoPanelEntity_SFZ_FM !=null)
            result.add(mLastPhotoPanelEntity_SFZ_FM);
        result.addAll(OtherPhotoList);
        return result;
    }

    @Override
    protected boolean isUseOpenCamera(){
        return BuiltInCameraStartHelper.isCanUseOpenCamera();
    }

    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any successful result, for any request code, marks the panel as changed, which makes
        // onBackPressed ask before leaving.
        isHadChanged = true;
        switch (requestCode){
            case REQUEST_CODE_SFZ_ZM: {//身份证正面
                // Watermarking is turned off for the super call and restored afterwards, so ID
                // shots skip the automatic watermark while other photos keep the caller's setting.
                boolean isNeedAddWaterMark = getArgs().mIsNeedAddWaterMark;
                getArgs().mIsNeedAddWaterMark = false;//先关闭自动打水印
                super.onActivityResultNow(requestCode, resultCode, data);
                // The new entry is read as the last element of getPhotoList(), which is
                // OtherPhotoList, and then removed from it so the ID shot does not count against
                // the other-photo limit. A repeat shot replaces the earlier one in the field.
                mLastPhotoPanelEntity_SFZ_ZM = getPhotoList().get(getPhotoList().size() - 1);
                getPhotoList().remove(mLastPhotoPanelEntity_SFZ_ZM);//先保存，然后从getPhotoList中删除
                getArgs().mIsNeedAddWaterMark = isNeedAddWaterMark;
                if(mLastPhotoPanelEntity_SFZ_ZM!=null) {
                    if(!ImageUtils.setImageViewBitmap(imgPhoto01, mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath())){
                        LogEx.w(getClass().getSimpleName(), "身份证 正面 显示失败", mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath());
                    }
                }else{
                    imgPhoto01.setImageResource(R.drawable.shenfenzheng_zm_eg);
                }
                break;
            }
            case REQUEST_CODE_SFZ_FM: {//身份证反面
                boolean isNeedAddWaterMark = getArgs().mIsNeedAddWaterMark;
                getArgs().mIsNeedAddWaterMark = false;//先关闭自动打水印
                super.onActivityResultNow(requestCode, resultCode, data);
                mLastPhotoPanelEntity_SFZ_FM = getPhotoList().get(getPhotoList().size() - 1);
                getPhotoList().remove(mLastPhotoPanelEntity_SFZ_FM);//先保存，然后从getPhotoList中删除
                getArgs().mIsNeedAddWaterMark = isNeedAddWaterMark;
                if(mLastPhotoPanelEntity_SFZ_FM!=null) {
                    if(!ImageUtils.setImageViewBitmap(findViewById(R.id.imgPhoto02), mLastPhotoPanelEntity_SFZ_FM.getOriginalPath())){
                        LogEx.w(getClass().getSimpleName(), "身份证 反面 显示失败", mLastPhotoPanelEntity_SFZ_FM.getOriginalPath());
                    }
                }else{
                    imgPhoto02.setImageResource(R.drawable.shenfenzheng_fm_eg);
                }
                break;
            }
            case REQUEST_CODE_OTHER_PHOTO: {//其它照片
                // Other photos stay in OtherPhotoList, and the refresh afterwards hides the add
                // button once the limit is reached.
                super.onActivityResultNow(requestCode, resultCode, data);
                refreshAdapterIsNeedShowAddButton();
                break;
            }
        }


    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.photo_panel_idcard);
    }

    @Override
    public void onBackPressed() {
        // The panel closes without asking when it holds nothing or nothing has changed. Otherwise
        // a Yes/No dialog appears, and only Yes closes the panel.
        if (getRealPhotoList().isEmpty() || !isHadChanged) {
            super.onBackPressed();
        } else {
            MessageUtils.showQuestionMessageBox(this, R.string.info_ensure_exit, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // RESULT_FIRST_USER is neither RESULT_OK nor RESULT_CANCELED.
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            });
        }
    }

    /**
     * This flag starts false and is set to true by any accepted shot or deletion; nothing in this
     * class resets it.
     */
    private boolean isHadChanged = false;
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = super.onContextItemSelected(item);
        // Deletion goes through the base context menu. After a deletion the panel counts as
        // changed, and the add button may reappear once the count drops below the limit.
        if (item.getItemId() == R.string.label_Delete) {//用户选择了删除照片
            isHadChanged = true;
            refreshAdapterIsNeedShowAddButton();
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A reopened panel receives the earlier result. Index 0 is read as the front, index 1 as
        // the back and the rest as other photos, which matches the order the confirm button
        // writes.
        if(!super.getPhotoList().isEmpty()){
            mLastPhotoPanelEntity_SFZ_ZM = super.getPhotoList().get(0);
            mLastPhotoPanelEntity_SFZ_FM = super.getPhotoList().get(1);
            if(super.getPhotoList().size()>2){//...大于第2张
                OtherPhotoList.addAll(super.getPhotoList().subList(2,super.getPhotoList().size()));//排除前2张
            }
        }

        TextView btnRight = findViewById(R.id.btnRight);
        btnRight.setText(R.string.info_sure);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ID shots are required before confirming; other photos are optional.
                if(mLastPhotoPanelEntity_SFZ_ZM==null ||mLastPhotoPanelEntity_SFZ_FM==null){
                    ToastEx.makeTextAndShowShort("请拍摄身份证正面和反面照片");
                    return;
                }
                // The base list is replaced with front, back and others, and the base
                // onBackPressed is called directly, which skips this class's confirmation dialog.
                OpenCameraTakeIDCardPhotoPanelActivity.super.getPhotoList().clear();
                OpenCameraTakeIDCardPhotoPanelActivity.super.getPhotoList().addAll(getRealPhotoList());
                OpenCameraTakeIDCardPhotoPanelActivity.super.onBackPressed();
            }
        });

        imgPhoto01 = findViewById(R.id.imgPhoto01);
        if(mLastPhotoPanelEntity_SFZ_ZM!=null)
            ImageUtils.setImageViewBitmap(imgPhoto01, mLastPhotoPanelEntity_SFZ_ZM.getOriginalPath());
        // Each take button starts the matching camera request, and its result comes back to
        // onActivityResultNow under the same code.
        findViewById(R.id.btnTakePhoto1).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_CODE_SFZ_ZM);
            }
        }));

        imgPhoto02 = findViewById(R.id.imgPhoto02);
        if(mLastPhotoPanelEntity_SFZ_FM!=null)
            ImageUtils.setImageViewBitmap(findViewById(R.id.imgPhoto02), mLastPhotoPanelEntity_SFZ_FM.getOriginalPath());
        findViewById(R.id.btnTakePhoto2).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(REQUEST_CODE_SFZ_FM);
            }
        }));

        // These calls run after the lists are split, so the add button and the title count reflect
        // a reopened panel.
        refreshAdapterIsNeedShowAddButton();
        updateTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When position minus 1 equals the last index, position equals the number of other photos.
        // For example, with 3 other photos a tap on position 3 takes a new photo, while lower
        // positions go to the base handler.
        if ((position-1) == getPhotoList().size() - 1) {//点到最后一个+
            takePhoto(REQUEST_CODE_OTHER_PHOTO);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    private void refreshAdapterIsNeedShowAddButton() {
        // The limit for other photos is MaxPhotoTakeCount minus the two ID slots. With a
        // MaxPhotoTakeCount of 10, the add button hides once 8 other photos are held.
        if (getPhotoList().size() >= getArgs().MaxPhotoTakeCount-2) {//排除正反面身份证
            mAdapter.setIsNeedShowAddButton(false);
        } else {
            mAdapter.setIsNeedShowAddButton(true);
        }
        mAdapter.refresh();
    }

    public static void testCase1(BaseActivity activity) {
    }

    @Override
    protected void takePhoto(int requestCode) {
        // A request code of -1 is treated as no request and ignored.
        if (requestCode == -1) {
            return;
        }
        if (!Utils.checkIsHasSdcard()) {//实际情况是有可能的
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w(this.getClass().getSimpleName(), "takePhoto", "No SDcard", "Environment.getExternalStorageState()=", Environment.getExternalStorageState());
        } else {
            // ID shots are refused when OpenCamera cannot be used, which also keeps
            // takePhotoWithOpenCamera from throwing.
            if((requestCode == REQUEST_CODE_SFZ_ZM || requestCode == REQUEST_CODE_SFZ_FM) && !isUseOpenCamera()){
                ToastEx.show("当前设备不支持内置相机，无法拍摄身份证照片");
                return;
            }
            // The file gets a random name under PhotoSdCardDir, and its path is stored in
            // mLastTempImagePath before the camera starts.
            File camera_picture = new File(getArgs().PhotoSdCardDir, RandomUtils.getRandomId("ASIONYETANG") + ".jpg");
            mLastTempImagePath = camera_picture.getAbsolutePath();
            if(requestCode == REQUEST_CODE_SFZ_ZM){//正面
                ToastEx.show("请拍摄身份证正面照片");
                // Each side allows a single shot, and the back request sets the flag that shows
                // the back sample image.
                OpenCameraTakeIDCardActivity.takePhotoWithOpenCamera(this, false, camera_picture, REQUEST_CODE_SFZ_ZM, 1);
                return;
            }
            if(requestCode == REQUEST_CODE_SFZ_FM){//反面
                ToastEx.show("请拍摄身份证反面照片");
                OpenCameraTakeIDCardActivity.takePhotoWithOpenCamera(this, true, camera_picture, REQUEST_CODE_SFZ_FM, 1);
                return;
            }
            // Other photos may fill whatever room remains. For example, with a MaxPhotoTakeCount
            // of 10 and 3 other photos held, up to 10-2-3=5 more can be taken.
            BuiltInCameraStartHelper.takePhotoWithOpenCamera(this, camera_picture, REQUEST_CODE_OTHER_PHOTO, getArgs().MaxPhotoTakeCount-2-getPhotoList().size());
        }
    }

    /**
     * The title reads Name(count/max), where count includes the ID shots. For example, 2 ID shots
     * and 3 others with a max of 10 show (5/10).
     */
    @Override
    protected void updateTitle() {
        ((TextView) findViewById(R.id.txvTitle)).setText(String.format("%s(%d/%d)", TextUtils.valueOfNoNull(getArgs().Name), getRealPhotoList().size(), getArgs().MaxPhotoTakeCount));
    }
}
