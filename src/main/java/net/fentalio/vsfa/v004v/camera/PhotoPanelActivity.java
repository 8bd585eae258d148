/*
 * Hosts a photo-taking screen that launches a camera, post-processes each returned image and keeps
 * the results in the list inside the PhotoPanelArgs it was started with. Static openPhotoPanel
 * helpers put those args, and optionally an AI-mode flag, into the launch Intent; onCreate either
 * shows a grid of the photos so far (StartMode other than 1) or starts the camera at once
 * (StartMode 1). takePhoto and onActivityResultNow each pick a camera through the same config
 * checks, in the same order, so results are read with the helper matching the one that was
 * launched. onActivityResult_SaveIt resizes, rotates, watermarks and re-saves each image, and the
 * finished args travel back to the caller as the activity result.
 */
package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.fentalio.ai.baidu.BaiduCameraStartHelper;
import net.fentalio.ai.lenz.LenzCameraStartHelper;
import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CameraUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduAccessTokenApi;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrApiConfig;

public class PhotoPanelActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener,
                                                                    View.OnClickListener

{
    /**
     * Intent and saved-state key for the PhotoPanelArgs; the launchers, getPhotoPanelArgs,
     * onSaveInstanceState and the result intents must all use this same constant.
     */
    public static final String EXTRA_KEY_ARGS = "通过Intent传送参数的KEY";
    public static PhotoPanelArgs getPhotoPanelArgs(Intent intent){
        return  (PhotoPanelArgs) intent.getParcelableExtra(EXTRA_KEY_ARGS);
    }
    
    /**
     * Boolean extra set only by the openPhotoPanel4Ai variants; isAiMode reads it with a default
     * of false, so every other launcher gets the non-AI path.
     */
    public static final String EXTRA_KEY_BOL_IS_AI_MODE = "是否为CPR业务模块启动AI拍照SDK";
    
    /**
     * Each launcher shows a short toast naming the subject when args.Name is non-empty, then
     * starts this activity for a result; the overloads differ only in who starts it and how the
     * result is delivered.
     */
    public static void openPhotoPanel(Activity activity, int requestCode, PhotoPanelArgs args)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void openPhotoPanel(BaseActivity activity, PhotoPanelArgs args, AvoidOnActivityResultListener requestCode)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(activity, PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void openPhotoPanel(BaseFragment fragment, PhotoPanelArgs args, AvoidOnActivityResultListener requestCode)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    public static void openPhotoPanel(Fragment fragment, int requestCode, PhotoPanelArgs args)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Same as the Fragment launcher but marks the launch as AI mode, which lets takePhoto choose
     * the Lenz or Baidu camera when they are enabled.
     */
    public static void openPhotoPanel4Ai(Fragment fragment, int requestCode, PhotoPanelArgs args)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        intent.putExtra(EXTRA_KEY_BOL_IS_AI_MODE, true);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    public static void openPhotoPanel4Ai(AvoidOnActivityResultStarter starter, PhotoPanelArgs args, AvoidOnActivityResultListener listener)
    {
        if(!TextUtils.isEmpty(args.Name)) ToastEx.makeTextAndShowShort("拍摄"+args.Name + "中");
        Intent intent = new Intent();
        intent.setClass(starter.getContext(), PhotoPanelActivity.class);
        intent.putExtra(EXTRA_KEY_ARGS, args);
        intent.putExtra(EXTRA_KEY_BOL_IS_AI_MODE, true);
        starter.startActivityForResult(intent, listener);
    }
    
    private static final String TAG = "PhotoPanelActivity";
    /**
     * Absolute path of the file handed to the most recently launched camera; it is saved in
     * onSaveInstanceState because the system-camera path reads the photo back from it after the
     * activity may have been recreated.
     */
    protected String mLastTempImagePath;
    protected PhotoPanelArgs mPhotoPanelArgs;
    protected PhotoPanelAdapter mAdapter;
    /**
     * Lazily reads the args from the Intent; after a restore onCreate has already set the field
     * from the saved Bundle, so the saved copy wins over the original Intent extra.
     */
    protected PhotoPanelArgs getArgs(){
        if(mPhotoPanelArgs == null)
        {
            mPhotoPanelArgs = getPhotoPanelArgs(getIntent());
        }
        return mPhotoPanelArgs;
    }
    /**
     * Creates the list inside the args object itself, so every photo added or deleted here is
     * carried back to the caller when the args are returned.
     */
    protected List<PhotoPanelEntity> getPhotoList(){
        if(getArgs().PhotoList == null) getArgs().PhotoList = new ArrayList<>();
        return getArgs().PhotoList;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("mLastTempImagePath", mLastTempImagePath);
        outState.putParcelable(EXTRA_KEY_ARGS, getArgs());
        super.onSaveInstanceState(outState);
    }
    /**
     * The state is restored before getArgs is first called, so the StartMode check and the photo
     * list come from the saved copy on recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            mLastTempImagePath = savedInstanceState.getString("mLastTempImagePath");
            mPhotoPanelArgs = (PhotoPanelArgs) savedInstanceState.getParcelable(EXTRA_KEY_ARGS);
        }
        
        // StartMode 1 skips the layout entirely and relies on onActivityResultNow to finish. A
        // non-empty restored path means a camera is already out, so nothing new is launched; if
        // takePhoto returned without setting a path (limit reached or no SD card) the activity
        // closes immediately.
        if(getArgs().StartMode == 1){
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mLastTempImagePath)) {
                takePhoto(-1);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mLastTempImagePath)) finish();
            }
            return;
        }
        
        setContentView(R.layout.photo_panel);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_TakePhoto);
        btnRight.setOnClickListener(this);
        GridView gridView1 = (GridView) findViewById(R.id.gridView1);
        gridView1.setOnItemClickListener(this);
        // The adapter shares the list object from getPhotoList, so later changes only need
        // mAdapter.refresh to show.
        gridView1.setAdapter(mAdapter = new PhotoPanelAdapter(PhotoPanelActivity.this, getPhotoList()));
        registerForContextMenu(gridView1);
    
        updateTitle();
        // Opens the camera automatically only on a first empty start; a restored pending path
        // means a capture is already in progress.
        if(getPhotoList().size() == 0 && TextUtils.isEmptyOrOnlyWhiteSpace(mLastTempImagePath)) takePhoto(-1);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Menu item ids reuse the string resource ids, which onContextItemSelected switches on;
        // the order values place View before Delete.
        menu.add(0, R.string.label_ViewBigPic, 0, R.string.label_ViewBigPic);
        menu.add(0, R.string.label_Delete, 2, R.string.label_Delete);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // position is the grid index of the pressed photo and indexes getPhotoList directly
        // because the adapter shows that same list.
        int selectedIndex = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        if(selectedIndex == -1) return false;
        switch(item.getItemId())
        {
            case R.string.label_Delete:
                // Removes the entry from the list only; nothing in this method deletes the saved
                // image file.
                getPhotoList().remove(selectedIndex);
                mAdapter.refresh();
                updateTitle();
                break;
            case R.string.label_ViewBigPic:
                ShowBigPicActivity.showImage(PhotoPanelActivity.this, getPhotoList(), selectedIndex, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>()
                {
                    @Override
                    public String getImagePath(PhotoPanelEntity obj)
                    {
                        return obj.getOriginalPath();
                    }
                });
                break;
        }
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A plain tap opens the same context menu as a long press.
        openContextMenu(view);
    }
    @Override
    public void onBackPressed()
    {
        // Back always reports RESULT_OK with the current args, even when nothing changed, so the
        // caller always receives the up-to-date photo list.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_ARGS, getArgs());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                takePhoto(-1);
        }
    }
    /**
     * An index of -1 means a new photo and is the only case checked against MaxPhotoTakeCount;
     * every caller here passes -1.
     */
    protected void takePhoto(int photoIndex)
    {
        if (photoIndex == -1&&getPhotoList().size() >= getArgs().MaxPhotoTakeCount)
        {
            ToastEx.show(R.string.info_TakeTooManyPicture);
            return;
        }
        if (!Utils.checkIsHasSdcard())
        {
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w(this.getClass().getSimpleName(), "takePhoto", "No SDcard", "Environment.getExternalStorageState()=", Environment.getExternalStorageState());
            return;
        }
        // The camera writes to a fresh random file name in PhotoSdCardDir; onActivityResult_SaveIt
        // later saves the processed copy under a different random name.
        File newTempImageFile = new File(getArgs().PhotoSdCardDir, RandomUtils.getRandomId("ASIONYETANG")+".jpg");
        if(isUseOpenCamera()){
            mLastTempImagePath = newTempImageFile.getAbsolutePath();
            // Remaining quota handed to multi-shot cameras, e.g. MaxPhotoTakeCount 5 with 2 photos
            // already taken gives 3.
            int maxCount = getArgs().MaxPhotoTakeCount - getPhotoList().size();
            // Selection order is Lenz, then Baidu, then the built-in camera; onActivityResultNow
            // repeats these exact checks to choose how to read the results back.
            if(isAiMode()){
                if(isUseLenzCamera()){
                    LogEx.d(TAG,"takePhoto4Lenz", "maxCount=", maxCount);
                    takePhoto4Lenz(newTempImageFile, maxCount);
                }else if(isUseBaiduCamera()){
                    LogEx.d(TAG,"takePhoto4Baidu", "maxCount=", maxCount);
                    takePhoto4Baidu(newTempImageFile, maxCount);
                }else{
                    LogEx.d(TAG,"takePhoto4BuiltIn1", "maxCount=", maxCount);
                    takePhoto4BuiltIn(newTempImageFile, maxCount);
                }
                
            }else{
                LogEx.d(TAG,"takePhoto4BuiltIn2", "maxCount=", maxCount);
                takePhoto4BuiltIn(newTempImageFile, maxCount);
            }
        }else{
            // Fallback when the built-in camera is unavailable or disabled: the system capture app
            // writes a single photo to the temp file, whose path is recorded inside this log call.
            LogEx.d(TAG, "startSystemDefaultImageCaptureAppForResult", "requestCode=779", "mLastTempImagePath=", mLastTempImagePath=newTempImageFile.getAbsolutePath());
            // The same request code is passed to every camera launcher; onActivityResultNow does
            // not look at it.
            CameraUtils.startSystemDefaultImageCaptureAppForResult(PhotoPanelActivity.this, newTempImageFile, 779);
        }
    }
    /**
     * Each camera needs both its helper to report it usable and the matching VSfaConfig switch on.
     */
    protected boolean isUseBaiduCamera(){
        return BaiduCameraStartHelper.isCanUse()&&VSfaConfig.getTakePhotoIsUseBaiduCamera();
    }
    protected boolean isUseLenzCamera(){
        return LenzCameraStartHelper.isCanUse()&&VSfaConfig.getTakePhotoIsUseLenzCamera();
    }
    protected boolean isUseOpenCamera(){
        return BuiltInCameraStartHelper.isCanUseOpenCamera()&&VSfaConfig.getTakePhotoIsUseBuiltInCamera();
    }
    private void takePhoto4BuiltIn(File newTempImageFile, int maxCount){
        BuiltInCameraStartHelper.takePhotoWithOpenCamera(PhotoPanelActivity.this, newTempImageFile, 779,
                                                   maxCount,
                                                   getArgs().DefaultStartFrontCamera,
                                                   CM01_LesseeCM.getTakePhotoTimeoutByMinutes());
    }
    private void takePhoto4Baidu(final File newTempImageFile, final int maxCount){
        // The Baidu camera is started only inside the token callback, so it opens after the online
        // token request has delivered a token; taskId and taskWorkDirPath come from earlier
        // results stored in OtherArgs, with taskId defaulting to -1.
        BaiduAccessTokenApi.getAccessTokenOnlineWithApiKey(mContext, BaiduOcrApiConfig.getApiKey(6), token ->
        {
            Bundle aiOcrCameraConfig = AI_OCR_Manager.getBaiduOcrCameraConfig();
            aiOcrCameraConfig.putString("TOKEN", token);

            aiOcrCameraConfig.putLong("taskId", getArgs().getOtherArgs().getLong("taskId", -1));
            aiOcrCameraConfig.putString("taskWorkDirPath", getArgs().getOtherArgs().getString("taskWorkDirPath"));
            BaiduCameraStartHelper.setAiPhotomosaicModeThreshold(VSfaConfig.getAiPhotomosaicModeThreshold());
            BaiduCameraStartHelper.takePhoto(mContext, newTempImageFile, 779,
                                                   maxCount,
                                                   VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic(),
                                                   aiOcrCameraConfig);
        });
    }
    private void takePhoto4Lenz(File newTempImageFile, int maxCount){
        LenzCameraStartHelper.setAiPhotomosaicModeThreshold(VSfaConfig.getAiPhotomosaicModeThreshold());
        // Blur and tilt thresholds come from server config, with 0.4 and 0 passed as the fallback
        // arguments to obj2double.
        LenzCameraStartHelper.takePhoto(PhotoPanelActivity.this, newTempImageFile, 779,
                                                 maxCount,
                                                 Utils.obj2double(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("LenzBlurryValue")
                                                         , 0.4),
                                                 Utils.obj2double(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("LenzTiltValue"), 0),
                                                 VSfaConfig.getTakePhotoIsUseLenzCameraPhotomosaic(),
                                                 null);
    }
    private boolean isAiMode()
    {
        return getIntent().getBooleanExtra(PhotoPanelActivity.EXTRA_KEY_BOL_IS_AI_MODE, false);
    }
    
    
    /**
     * StartMode 0 on cancel closes only when no photos exist yet, leaving an existing grid open;
     * StartMode 1 closes on any cancel; any other mode throws.
     */
    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data)
    {
        switch (getArgs().StartMode)
        {
        case 0:
            if(resultCode != RESULT_OK)
            {
                if(getPhotoList().size()==0) finish();
                return;
            }
            else
            {
                break;
            }
        case 1:
            if(resultCode != RESULT_OK)
            {
                finish();
                return;
            }
            else
            {
                break;
            }
        default:
            throw new RuntimeException();
        }
        
        List<String> takedPhotoFilePathList;
        List<String> takedPhotoDateTimeInMillisecondsList;
        // Re-evaluates the same config checks as takePhoto to decide which helper parses data, so
        // the result is read with the helper matching the camera that was launched.
        if (isUseOpenCamera())
        {
            if(isAiMode()){
                if(isUseLenzCamera()){
                    takedPhotoFilePathList = LenzCameraStartHelper.getTakedPhotoFilePathList(data);
                    takedPhotoDateTimeInMillisecondsList = BuiltInCameraStartHelper.convertElapsedRealtime2DateTimeInMillisecondsList(LenzCameraStartHelper.getTakedPhotoSystemClockElapsedRealtimeList(data));
                }else if(isUseBaiduCamera()){
                    takedPhotoFilePathList = BaiduCameraStartHelper.getTakedPhotoFilePathList(data);
                    takedPhotoDateTimeInMillisecondsList = BuiltInCameraStartHelper.convertElapsedRealtime2DateTimeInMillisecondsList(BaiduCameraStartHelper.getTakedPhotoSystemClockElapsedRealtimeList(data));
                    // With photomosaic on, the task id and work directory returned by the Baidu
                    // camera are stored in OtherArgs so the next takePhoto4Baidu call passes them
                    // back.
                    if(VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()){
                        getArgs().getOtherArgs().putLong("taskId", data.getLongExtra("taskId", -1));
                        getArgs().getOtherArgs().putString("taskWorkDirPath", data.getStringExtra("taskWorkDirPath"));
                    }
                }else{
                    takedPhotoFilePathList = BuiltInCameraStartHelper.getTakedPhotoFilePathList(data);
                    takedPhotoDateTimeInMillisecondsList = BuiltInCameraStartHelper.getTakedPhotoDateTimeInMillisecondsList(data);
                }
            }else{
                takedPhotoFilePathList = BuiltInCameraStartHelper.getTakedPhotoFilePathList(data);
                takedPhotoDateTimeInMillisecondsList = BuiltInCameraStartHelper.getTakedPhotoDateTimeInMillisecondsList(data);
            }
        }
        else
        {
            // The system capture app returns no list, so the pre-recorded temp path is used with
            // the current time as its capture time.
            takedPhotoFilePathList = Collections.singletonList(mLastTempImagePath);
            takedPhotoDateTimeInMillisecondsList =  Collections.singletonList(Long.toString(InnerClock.getCurrentTimeMillis()));
        }
        if(takedPhotoFilePathList != null && takedPhotoFilePathList.size()>0)
        {
            int count = takedPhotoFilePathList.size();
            for(int i=0; i<count; i++)
            {
                // Paths and times are paired by index, so the time list must have at least as many
                // entries as the path list.
                onActivityResult_SaveIt(takedPhotoFilePathList.get(i), takedPhotoDateTimeInMillisecondsList.get(i));
            }
            ToastEx.makeTextAndShowShort(R.string.info_TakePictureSuccess);
        }
    
        // Grid mode stays open and redraws; StartMode 1 returns the args at once, so it delivers
        // at most one batch of photos.
        switch (getArgs().StartMode)
        {
        case 0:
            updateTitle();
            mAdapter.refresh();
            break;
        case 1:
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_ARGS, getArgs());
            setResult(RESULT_OK, intent);
            finish();
            break;
        default:
            throw new RuntimeException();
        }
    }
    /**
     * Each failure step below shows a toast and returns before the entity is added, leaving the
     * camera's original file on disk.
     */
    protected void onActivityResult_SaveIt(String oldImagePath, String captureTime)
    {
        // Loads the image scaled to MaxPhotoSize; a null bitmap means it could not be read.
        Bitmap resultImage = ImageUtils.getResizedImage(oldImagePath, getArgs().MaxPhotoSize);
        if(resultImage == null)
        {
            LogEx.e(this.getClass().getSimpleName(), "拍照处理失败", oldImagePath);
            ToastEx.makeTextAndShowLong("拍照处理失败!");
            return;
        }
        
        //读取照片旋转角度
        int degree = ImageUtils.readPictureDegree(oldImagePath);
        //旋转照片
        resultImage = ImageUtils.rotaingImageView(degree, resultImage);
        if(resultImage == null)
        {
            LogEx.e("自动旋转照片失败", oldImagePath);
            ToastEx.makeTextAndShowLong("自动旋转照片失败!");
            return;
        }
        
        // captureTime is a millisecond string; obj2long is given 0 as its fallback for unparsable
        // text. The same calendar drives both the watermark and the stored photo date.
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.setTimeInMillis(Utils.obj2long(captureTime, 0));
        resultImage = WatermarkUtils.addWatermarkWhenNeed(resultImage, getArgs(), calendar);
        
        // The processed copy gets its own random name, so the camera's file and the saved file
        // never share a path.
        String newImagePath = new File(getArgs().PhotoSdCardDir, RandomUtils.getRandomId("ASIONYETANG")+".jpg").getAbsolutePath();
        String savedImagePath = ImageUtils.saveBitmapToSd(resultImage, getArgs().PhotoQuantity, newImagePath);
        // The bitmap is no longer needed once written, so it is released before the result is
        // checked.
        ImageUtils.recycleQuietly(resultImage);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(savedImagePath))
        {
            
            LogEx.e(this.getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！"
                    , "oldImagePath=", oldImagePath
                    ,"newImagePath=", newImagePath);
            ToastEx.makeTextAndShowLong("保存照片失败!");
            return;
        }
        
        PhotoPanelEntity entity = new PhotoPanelEntity();
        // Photo date keeps milliseconds, e.g. "2020-01-02 03:04:05 678" for that instant.
        entity.setPhotoDate(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar));
        // The entity records newImagePath, the path requested for saving, rather than the value
        // saveBitmapToSd returned.
        entity.setOriginalPath(newImagePath);
        entity.setGpsInfo(getArgs().GPS);
        
        getPhotoList().add(entity);
    
        // With the Baidu photomosaic path the camera's original files are kept; in every other
        // case the original is deleted once the processed copy exists.
        boolean isUseAiPhotomosaic = isUseOpenCamera()&&isAiMode()&&isUseBaiduCamera()&& VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic();
        if(!isUseAiPhotomosaic
           && !FileUtils.deleteQuietly(oldImagePath))
        {
            LogEx.w(this.getClass().getName(), "原始照片删除失败！", "oldImagePath=", oldImagePath);
        }
    }
    /**
     * Shows progress as name with taken and allowed counts, e.g. "Shelf(2/5)"; a null Name is
     * replaced through valueOfNoNull.
     */
    protected void updateTitle()
    {
        ((TextView)findViewById(R.id.txvTitle)).setText(String.format("%s(%d/%d)", TextUtils.valueOfNoNull(getArgs().Name), getPhotoList().size(), getArgs().MaxPhotoTakeCount));
    }
}
