/*
 * Connects a web page's file-input requests to native pickers. onShowFileChooser, or one of the
 * openFileChooser overloads, stores the page's callback and calls openImageOrFileChooser. That
 * method uses the first accepted MIME type to choose between the photo panel and a system file
 * chooser, and launches either one for a result through the Activity or Fragment held in
 * mAvoidOnActivityResultStarter. onActivityResult turns the returned photo or content into one Uri
 * or null and passes it to onReceiveValue, which answers and clears the pending callbacks. Every
 * caught exception is also answered with null.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.UriUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;

public class WebChromeClient4FileChooser extends WebChromeClient
{
    protected static final String TAG = WebChromeClient4FileChooser.class.getSimpleName();
    /**
     * These request codes tell the two launches apart in onActivityResult; a result with any other
     * code is ignored there.
     */
    protected static final int REQUEST_CODE_ANY_FILE = 31151;
    protected static final int REQUEST_CODE_TAKE_PHOTO = 31152;
    /**
     * Both launches go through this object, but only after a runtime check that it is an Activity
     * or a Fragment. Any other type is only logged.
     */
    protected final AvoidOnActivityResultStarter mAvoidOnActivityResultStarter;
    /**
     * Holds the pending page callback: the array form is set by onShowFileChooser, and the
     * single-Uri form below by openFileChooser. onReceiveValue nulls both after one answer.
     */
    protected ValueCallback<Uri[]> mFileChooserValueCallback2;
    protected ValueCallback<Uri> mFileChooserValueCallback1;

    public WebChromeClient4FileChooser(AvoidOnActivityResultStarter avoidOnActivityResultStarter)
    {
        mAvoidOnActivityResultStarter = avoidOnActivityResultStarter;
    }

    /**
     * For a photo, only the first PhotoList entry is used, turned into a Uri from its original
     * path; a cancel or an empty list gives null. For any other file, data.getData() is passed on
     * as is, and it may itself be null.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_TAKE_PHOTO:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
                        onReceiveValue(null);
                    } else {
                        onReceiveValue(UriUtils.fromFile(mAvoidOnActivityResultStarter.getContext(), photoPanelArgs.PhotoList.get(0).getOriginalPath()));
                    }
                }else {
                    onReceiveValue(null);
                }
                break;
            }
            case REQUEST_CODE_ANY_FILE:
            {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onReceiveValue(data.getData());
                } else {
                    onReceiveValue(null);
                }
                break;
            }
        }
    }

    protected void onReceiveValue(Uri data)
    {
        if(mFileChooserValueCallback2 != null)
        {
            // A null result stays null rather than becoming an empty array, and a single Uri is
            // wrapped as a one-element array.
            mFileChooserValueCallback2.onReceiveValue(data == null?null:new Uri[]{data});
        }
        // Clearing after delivery means each callback is answered at most once, so a later result
        // finds nothing to call.
        mFileChooserValueCallback2 = null;
        if(mFileChooserValueCallback1 != null)
        {
            mFileChooserValueCallback1.onReceiveValue(data);
        }
        mFileChooserValueCallback1 = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // If an earlier request is still open, its callback is answered with null before the new
        // one replaces it.
        if (mFileChooserValueCallback2 != null)
        {
            mFileChooserValueCallback2.onReceiveValue(null);
            mFileChooserValueCallback2 = null;
        }
        mFileChooserValueCallback2 = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accept type decides the route. For example, {"image/png", "image/jpeg"}
        // takes the PNG branch, and a null or empty array gives null, which leads to the file
        // chooser.
        String acceptTypeFirst = (acceptTypes != null && acceptTypes.length > 0)?acceptTypes[0]:null;
        openImageOrFileChooser(acceptTypeFirst, fileChooserParams);
        // Returning true tells WebView that this client will answer filePathCallback.
        return true;
    }

    /**
     * 本函数覆盖了WebChromeClient的隐藏函数
     */
    @SuppressWarnings("UnusedDeclaration")
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture)
    {
        // This path has no FileChooserParams, so the file chooser falls back to a GET_CONTENT
        // intent built from acceptType.
        mFileChooserValueCallback1 = filePathCallback;
        openImageOrFileChooser(acceptType, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void openFileChooser(ValueCallback<Uri> filePathCallback)
    {
        openFileChooser(filePathCallback, "*/*");
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType)
    {
        openFileChooser(filePathCallback, acceptType, null);
    }

    protected void openImageOrFileChooser(String acceptType, FileChooserParams fileChooserParams)
    {
        try
        {
            // Types are compared in lower case. "image/png" opens the photo panel with the front
            // camera by default and "image/jpeg" with the rear one. Any other image type asks the
            // user to choose between camera and album, and a non-image or null type opens the file
            // chooser.
            if (acceptType != null && acceptType.toLowerCase().startsWith("image/"))
            {
                if(acceptType.toLowerCase().equals("image/png"))
                {
                    openImageOrFileChooser_TakePhoto(true);
                }
                else if(acceptType.toLowerCase().equals("image/jpeg"))
                {
                    openImageOrFileChooser_TakePhoto(false);
                }
                else
                {
                    MessageUtils.showSingleChoiceListDialog(mAvoidOnActivityResultStarter.getContext(),
                            "请选择",
                            Arrays.asList(new KeyValueEntity("KEY_TAKE_PHOTO", "拍照"),
                                    new KeyValueEntity("KEY_BY_FILE", "相册")),
                            null,
                            KeyValueEntity::getValue,
                            (entity, entity2) -> entity.getKey().equals(entity2.getKey()),
                            entity->
                            {
                                try
                                {
                                    // A null selection is treated the same as choosing to take a
                                    // photo.
                                    switch (entity==null?"KEY_TAKE_PHOTO":entity.getKey())
                                    {
                                        case "KEY_TAKE_PHOTO":{
                                            openImageOrFileChooser_TakePhoto(false);
                                            break;
                                        }
                                        case "KEY_BY_FILE":{
                                            openImageOrFileChooser_ShowFileChooser(acceptType, fileChooserParams);
                                            break;
                                        }
                                    }
                                } catch (ActivityNotFoundException e) {
                                    // This listener runs after openImageOrFileChooser has
                                    // returned, so it needs its own catch blocks; the outer ones
                                    // no longer cover it.
                                    onReceiveValue(null);
                                    ToastEx.makeTextAndShowShort("找不到可以选择文件的APP");
                                } catch (Throwable e) {
                                    onReceiveValue(null);
                                    LogEx.e(TAG, "H5想选择文件时发生了未知异常", e, "acceptType", acceptType, "fileChooserParams", fileChooserParams);
                                    ToastEx.makeTextAndShowShort("找不到可以选择文件的APP:" + e.getMessage());
                                }
                            })
                            .setOnCancelListener(dialog -> onReceiveValue(null));
                }
                // Returning here keeps the image branch from also opening the file chooser.
                return;
            }
            openImageOrFileChooser_ShowFileChooser(acceptType, fileChooserParams);
        }
        catch (ActivityNotFoundException e)
        {
            // ActivityNotFoundException is thrown by startActivityForResult when no installed app
            // can handle the intent.
            onReceiveValue(null);
            ToastEx.makeTextAndShowShort("找不到可以选择文件的APP");
        }
        catch (Throwable e)
        {
            onReceiveValue(null);
            LogEx.e(TAG, "H5想选择文件时发生了未知异常", e, "acceptType", acceptType, "fileChooserParams", fileChooserParams);
            ToastEx.makeTextAndShowShort("找不到可以选择文件的APP:" + e.getMessage());
        }
    }

    protected void openImageOrFileChooser_ShowFileChooser(String acceptType, FileChooserParams fileChooserParams)
    {
        if(mAvoidOnActivityResultStarter == null){
            LogEx.w(TAG, "openImageOrFileChooser_ShowFileChooser", "失败", "mActivityResultStarter==null");
            return;
        }
        // When FileChooserParams is present, its createIntent() supplies the intent. The legacy
        // openFileChooser path has no params and builds its own.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null)
        {
            if(mAvoidOnActivityResultStarter instanceof Activity)
            {
                ((Activity) mAvoidOnActivityResultStarter).startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_ANY_FILE);
            }
            else if(mAvoidOnActivityResultStarter instanceof Fragment)
            {
                ((Fragment)mAvoidOnActivityResultStarter).startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_ANY_FILE);
            }
            else
            {
                LogEx.w(TAG, "openImageOrFileChooser_ShowFileChooser", "失败", "mAvoidOnActivityResultStarter类型错误既不是Activity又不是Fragment", mAvoidOnActivityResultStarter.getClass());
            }
        }
        else
        {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream, and the
            // intent is wrapped in a system chooser.
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(acceptType);
            if(mAvoidOnActivityResultStarter instanceof Activity)
            {
                ((Activity) mAvoidOnActivityResultStarter).startActivityForResult(Intent.createChooser(i,"File Browser"), REQUEST_CODE_ANY_FILE);
            }
            else if(mAvoidOnActivityResultStarter instanceof Fragment)
            {
                ((Fragment)mAvoidOnActivityResultStarter).startActivityForResult(Intent.createChooser(i,"File Browser"), REQUEST_CODE_ANY_FILE);
            }
            else
            {
                LogEx.w(TAG, "openImageOrFileChooser_ShowFileChooser", "失败", "mAvoidOnActivityResultStarter类型错误既不是Activity又不是Fragment", mAvoidOnActivityResultStarter.getClass());
            }
        }
    }

    protected void openImageOrFileChooser_TakePhoto(boolean defaultStartFrontCamera)
    {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        // A limit of one photo matches onActivityResult, which reads only the first entry. A null
        // PhotoList starts the panel with no photos.
        args.MaxPhotoTakeCount = 1;
        args.StartMode = 1;
        args.DefaultStartFrontCamera = defaultStartFrontCamera;
        args.PhotoList = null;
        // Photos are saved in the parent directory of the file that getImageSDFile returns for the
        // user's photo path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        if(mAvoidOnActivityResultStarter instanceof Activity) {
            PhotoPanelActivity.openPhotoPanel(((Activity)mAvoidOnActivityResultStarter), REQUEST_CODE_TAKE_PHOTO, args);
        }else if(mAvoidOnActivityResultStarter instanceof Fragment) {
            PhotoPanelActivity.openPhotoPanel(((Fragment) mAvoidOnActivityResultStarter), REQUEST_CODE_TAKE_PHOTO, args);
        }else
        {
            LogEx.w(TAG, "openImageOrFileChooser_TakePhoto", "失败", "mAvoidOnActivityResultStarter类型错误既不是Activity又不是Fragment", mAvoidOnActivityResultStarter.getClass());
            }
    }
}
