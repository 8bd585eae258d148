/*
 * Lets the user view an existing image, take a photo, or pick one from the gallery, and passes a
 * taken or picked image through a square crop before handing the cropped file to a callback. The
 * host activity must forward its results to onActivityResult here. The pick and take-photo results
 * each start gotoCropImage, and the crop result is then turned into a file. Between those two
 * steps, the crop target path is kept as an extra on the host activity's own intent. This is how
 * the crop result can find it, since the crop app writes to a URI and returns no data.
 */
package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.UriUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class PickOrTakePhotoHelper {
    private final static int REQUEST_CODE_PICK_FROM_GALLERY = 102;
    private final static int REQUEST_CODE_CUT_IMAGE = 101;
    private final static int REQUEST_CODE_TAKE_PHOTO = 103;
    private static final String TAG = "PickOrTakePhotoHelper";

    /**
     * Builds a crop intent for the image at path, asking for a 1:1 aspect and 640x640 JPEG output
     * written to file. It grants URI permissions on both the input and output URIs so the crop app
     * can read one and write the other. The result comes back with REQUEST_CODE_CUT_IMAGE.
     * Failures are shown as toasts, not thrown: a SecurityException, no app for the crop action,
     * or any other exception, which is also logged.
     */
    public static void gotoCropImage(final Activity mActivity,String path,File file) {
        try {
            Uri data = UriUtils.fromFile(mActivity,path);
            Intent intent = new Intent("com.android.camera.action.CROP", null);
            intent.setDataAndType(data, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("noFaceDetection", true);

            Uri uri = UriUtils.fromFile(mActivity, file);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // With return-data false the cropped image is not carried in the result intent, so it
            // must be read from the output URI.
            intent.putExtra("return-data", false);
            intent.putExtra("output", uri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            UriUtils.grantPermission(mActivity, intent, data);
            UriUtils.grantPermission(mActivity, intent, uri);

            mActivity.startActivityForResult(intent, REQUEST_CODE_CUT_IMAGE);
        }catch (SecurityException ex){
            ToastEx.showLong(R.string.info_NoCameraPermission);
        }catch (ActivityNotFoundException ex){
            ToastEx.makeTextAndShowLong(R.string.info_CanNotFoundCropPicApp);
        }catch (Exception ex){
            LogEx.e("裁剪照片出现未知异常",ex);
            ToastEx.makeTextAndShowLong("裁剪照片出现未知异常:"+ex.getMessage());
        }
    }


    /**
     * Any result other than RESULT_OK, such as a cancelled pick, photo or crop, is ignored and
     * onGetImageFile is not called. Request codes not handled here fall through the switch with no
     * effect, so this can be called for every result the activity receives. A null onGetImageFile
     * throws IllegalArgumentException, but only for the crop result.
     */
    public static void onActivityResult(final Activity mActivity, int requestCode, int resultCode, Intent data, Runnable1<File> onGetImageFile) {
        if (resultCode != Activity.RESULT_OK) { return; }

        switch (requestCode) {
            case REQUEST_CODE_CUT_IMAGE:{
                if(null == onGetImageFile)
                    throw new IllegalArgumentException("onGetImageFile == null");
                // Reads the path that the pick or take-photo branch stored before starting the
                // crop.
                String imagePath = mActivity.getIntent().getStringExtra("PickOrTakePhotoHelper.FinalFile");
                File file;
                // If the extra is missing or blank, the content URI from the crop result is copied
                // into a new default file, and that file is used instead.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(imagePath)){
                    LogEx.w(TAG,mActivity.getClass().getSimpleName(),"get Path From Activity.Intent failed");
                    final File defaultFile = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());
                    file = defaultFile;
                    UriUtils.copyProviderFile2NewPath(mActivity, data.getData(), defaultFile);
                } else {
                    file = new File(imagePath);
                }
                // If the file is still absent, the user gets a toast, a warning is logged, and the
                // callback is skipped.
                if(!file.exists()) {
                    ToastEx.show("找不到指定文件");
                    LogEx.w(TAG,mActivity.getClass().getSimpleName(),"找不到指定文件file=",file);
                    return;
                }
                onGetImageFile.run(file);
                return;
            }
            case REQUEST_CODE_PICK_FROM_GALLERY:{
                final File defaultFile = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());
                // The crop target must be stored before the crop is launched, because the
                // REQUEST_CODE_CUT_IMAGE branch reads it back from this intent.
                mActivity.getIntent().putExtra("PickOrTakePhotoHelper.FinalFile",defaultFile.getAbsolutePath());
                // The gallery result is a content URI, so it is resolved to an original file path
                // because gotoCropImage takes a path.
                gotoCropImage(mActivity,UriUtils.getProviderOriginalFilePath(mActivity, data.getData()),defaultFile);
                return;
            }
            case REQUEST_CODE_TAKE_PHOTO:{
                // A null or empty photo list ends the flow without cropping. Otherwise only the
                // first photo is cropped, which matches the one-photo limit set in takePhoto.
                PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if(photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
                    return;
                }
                final File defaultFile = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath());
                mActivity.getIntent().putExtra("PickOrTakePhotoHelper.FinalFile",defaultFile.getAbsolutePath());
                gotoCropImage(mActivity,photoPanelArgs.PhotoList.get(0).getOriginalPath(),defaultFile);
                return;
            }
        }
    }

    public static void showPickOrTakePhotoOptions(final Activity mActivity){
        showPickOrTakePhotoOptions(mActivity, null);
    }

    /**
     * View is offered only when imagePathGetFromWebService points to an existing regular file. It
     * is tried first as given, with backslashes turned into slashes, and then through
     * VSfaConfig.getImageSDFile. Take and Pick are always offered. finalPicFile is final so the
     * anonymous listener can capture it.
     */
    public static void showPickOrTakePhotoOptions(final Activity mActivity,final String imagePathGetFromWebService){
        final File finalPicFile;
        List<KeyValueEntity> list = new ArrayList<>();
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(imagePathGetFromWebService)){
            final String imagePath = imagePathGetFromWebService.replace("\\","/");
            File localFile = new File(TextUtils.valueOfNoNull(imagePath));
            if(localFile.exists() && !localFile.isDirectory()) {
                finalPicFile = localFile;
                list.add(new KeyValueEntity("VIEW", "查看"));
            } else{
                localFile = VSfaConfig.getImageSDFile(imagePath);
                if(localFile.exists() && !localFile.isDirectory()) {
                    finalPicFile = localFile;
                    list.add(new KeyValueEntity("VIEW", "查看"));
                }else{
                    finalPicFile = null;
                }
            }
        }else{
            finalPicFile = null;
        }
        list.add(new KeyValueEntity("TAKE", "拍照"));
        list.add(new KeyValueEntity("PICK", "从相册取"));
        MessageUtils.showSingleChoiceListDialog(mActivity, "请选择方式", list, null, new MessageUtils.OnItemEqualsListener<KeyValueEntity>(){
            @Override
            public boolean equals(KeyValueEntity obj1, KeyValueEntity obj2) {
                return obj1.getKey().equals(obj2.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                if(selectedItem == null) {
                    return;
                }
                // Switching on a null String throws, so the key goes through valueOfNoNull first.
                switch (TextUtils.valueOfNoNull(selectedItem.getKey())){
                    case "PICK":
                        pickPhoto(mActivity);
                        break;
                    case "TAKE":
                        takePhoto(mActivity);
                        break;
                    case "VIEW":
                        ShowBigPicActivity.showImage(mActivity, finalPicFile == null ? null : finalPicFile.getAbsolutePath());
                        break;
                }
            }
        });
    }

    public static void pickPhoto(Activity mActivity) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");//相片类型
            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FROM_GALLERY);
        }catch (ActivityNotFoundException ex){
            ToastEx.showLong(R.string.info_CanNotFoundGallery);
        }
    }

    /**
     * Opens the in-app photo panel for at most one photo. MaxPhotoSize and PhotoQuantity come from
     * VSfaConfig, and photos are saved in the parent directory of the default user photo file. The
     * result returns as REQUEST_CODE_TAKE_PHOTO.
     */
    public static void takePhoto(Activity mActivity){
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = 1;
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        PhotoPanelActivity.openPhotoPanel(mActivity, REQUEST_CODE_TAKE_PHOTO, photoPanelArgs);
    }
}
