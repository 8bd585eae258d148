/*
 * Extends the photo grid fragment so that the take-photo button opens one of two AI camera flows
 * and merges what comes back into mTakedPhotoList. The flow is chosen on each click. The
 * pre-upload OCR camera is used when it is enabled, an OCR type and visit id are set, and the AI
 * OCR provider is 1; otherwise the photo panel opens for new shots. Both flows refresh the grid
 * and notify mOnPhotoTakedListener. Per-visit OCR state is built lazily from the visit id and OCR
 * type. A local broadcast receiver, registered in the photomosaic path, drops the last photo and
 * is unregistered in onDestroy.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;

public class PhotoTakerGridViewFragment4Ai extends PhotoTakerGridViewFragment {

    /**
     * Cached per-visit OCR state, built on first use by getAiOcrState and then reused.
     */
    private AI_OCR_StateManager.VisitState mAiOcrState;

    private AI_OCR_StateManager.VisitState getAiOcrState() {
        if(mAiOcrState == null){
            // Built from the visit id and OCR type current at the first call, so setting either
            // one later does not rebuild this state.
            mAiOcrState = AI_OCR_StateManager.newVisitStateInstance(requireContext(),this.getVisitId(),this.getSelectOcrType());
        }
        return mAiOcrState;
    }

    public PhotoTakerGridViewFragment4Ai() {
        super();
    }
    // <editor-fold desc="扩展PhotoTakerGridViewFragment基类的属性">
    private String mFKID;
    public String getFKID() {
        return mFKID;
    }
    public void setFKID(String fkid) {
        this.mFKID = fkid;
    }

    private String mFKTableKey;
    public String getFKTableKey() {
        return mFKTableKey;
    }
    public void setFKTableKey(String fkTableKey) {
        this.mFKTableKey = fkTableKey;
    }
    /**
     * Boxed so that null can mean no OCR type is chosen; the click handler and the photomosaic
     * path test this field directly, not the int getter.
     */
    private Integer mSelectOcrType;
    public int getSelectOcrType() {
        return mSelectOcrType;
    }
    public void setSelectOcrType(int selectOcrType) {
        this.mSelectOcrType = selectOcrType;
    }
    private String mVisitId;
    public String getVisitId() {
        return mVisitId;
    }
    public void setVisitId(String visitId) {
        this.mVisitId = visitId;
    }
    /**
     * Read on each click; when false, the photo panel flow is always used.
     */
    private boolean isEnableStartPreUploadAiOcrCamera;
    // </editor-fold desc="扩展PhotoTakerGridViewFragment基类的属性">

    @Override
    protected void initView_PicList() {
        super.initView_PicList();
    }

    @Override
    protected void initView_PicList_onTakePhotoClick() {
        // Any one of these conditions sends the click to the photo panel, for example a null visit
        // id or a provider other than 1.
        if(!isEnableStartPreUploadAiOcrCamera() || mSelectOcrType == null
                || mVisitId == null
                || 1 != AI_OCR_Manager.getAiOcrProvider()) {
            initView_PicList_onTakePhotoClick_startAiSDKCamera();
        }else{
            initView_PicList_onTakePhotoClick_startPreUploadCamera();
        }
    }

    private void initView_PicList_onTakePhotoClick_startAiSDKCamera() {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize4AI();
        args.PhotoQuantity = VSfaConfig.getImageQuantity4AI();
        //最多只能提交的照片数=界面上显示的照片数（mTakedPhotoList.Size()）+新拍的照片数（args.PhotoList.Size()）=Config.getImageMaxTakeCount()
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - mTakedPhotoList.size();
        args.StartMode = 1;
        // No existing list is passed, because new shots are appended to mTakedPhotoList when the
        // result comes back.
        args.PhotoList = null;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

        args.mIsNeedAddWaterMark = (this.getWaterMarkArgs() != null && this.getWaterMarkArgs().mIsNeedAddWaterMark);
        if (args.mIsNeedAddWaterMark) {
            args.getWaterMarkInfo().putAll(this.getWaterMarkArgs().getWaterMarkInfo());
        }

        if (VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()) {
            if (mSelectOcrType != null) {
                // Passes the saved photomosaic task id and work directory so the camera continues
                // the same task; the result writes them back into the state.
                args.getOtherArgs().putLong("taskId", this.getAiOcrState().getBaiduCameraPhotomosaicTaskId());
                args.getOtherArgs().putString("taskWorkDirPath", this.getAiOcrState().getBaiduCameraPhotomosaicTaskWorkDirPath());
            }
            // The receiver is created and registered only once, on the first click that reaches
            // here, and is reused on later clicks.
            if(mOnDeletePreTakedPhotoBroadcastReceiver == null) {
                mOnDeletePreTakedPhotoBroadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int size = mTakedPhotoList.size();
                        int lastIndex = size - 1;
                        // This guard only rejects an empty list: size 0 gives lastIndex -1, which
                        // is logged as a failed delete.
                        if (lastIndex >= 0 && lastIndex < size) {
                            LogEx.d("BaiDuAiOcr.DeletePreTakedPhoto", "size=", size, "lastIndex=", lastIndex, "删除成功", mTakedPhotoList.remove(lastIndex));
                        } else {
                            LogEx.d("BaiDuAiOcr.DeletePreTakedPhoto", "size=", size, "lastIndex=", lastIndex, "删除失败");
                        }
                        // Set so that onActivityResult refreshes the grid even when the panel
                        // returns no new photos.
                        isHadDeletePreTakedPhoto = true;
                    }
                };
                LocalBroadcastUtils.registerReceiver(mOnDeletePreTakedPhotoBroadcastReceiver, new IntentFilter("ACTION_ON_DELETE_PRE_TAKED_PHOTO"));
            }
        }
        PhotoPanelActivity.openPhotoPanel4Ai(this, args, new AvoidOnActivityResultListener() {
            private boolean isHadNewTakePhotos(int resultCode, final Intent data) {
                // Returns false on cancel, missing data, no adapter or an empty result, so none of
                // these changes the list.
                if (resultCode != Activity.RESULT_OK || data == null) return false;
                if (mAdapterPicList == null) return false;
                PhotoPanelArgs resultArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                if (resultArgs.PhotoList == null || resultArgs.PhotoList.isEmpty()) return false;

                if (VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic() && mSelectOcrType != null) {
                    getAiOcrState().setBaiduCameraPhotomosaicTaskId(resultArgs.getOtherArgs().getLong("taskId"));
                    getAiOcrState().setBaiduCameraPhotomosaicTaskWorkDirPath(resultArgs.getOtherArgs().getString("taskWorkDirPath"));
                }

                // Appends after the photos already shown, which is why the panel's limit was
                // reduced by the current count.
                mTakedPhotoList.addAll(resultArgs.PhotoList);
                return true;
            }
            @Override
            public void onActivityResult(int resultCode, final Intent data) {
                // isHadNewTakePhotos runs first, so new photos are merged even when the delete
                // flag alone would already trigger the refresh.
                if (isHadNewTakePhotos(resultCode, data) || isHadDeletePreTakedPhoto) {
                    refreshPhotoList();

                    if (mOnPhotoTakedListener != null) {
                        mOnPhotoTakedListener.onPhotoTaked(mTakedPhotoList);
                    }
                }
            }
        });
    }
    private boolean isHadDeletePreTakedPhoto;
    private BroadcastReceiver mOnDeletePreTakedPhotoBroadcastReceiver;

    private void initView_PicList_onTakePhotoClick_startPreUploadCamera() {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize4AI();
        args.PhotoQuantity = VSfaConfig.getImageQuantity4AI();
        // The full limit is used here, since the whole existing list goes to the camera and comes
        // back as one list.
        args.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount();
        args.StartMode = 1;
        args.PhotoList = mTakedPhotoList;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();

        args.mIsNeedAddWaterMark = (this.getWaterMarkArgs()!= null && this.getWaterMarkArgs().mIsNeedAddWaterMark);
        if (args.mIsNeedAddWaterMark){
            args.getWaterMarkInfo().putAll(this.getWaterMarkArgs().getWaterMarkInfo());
        }

        AI_OCR_CameraActivity.startForResult(mFragment, getSelectOcrType(), getVisitId(), args, getFKID(), getFKTableKey(), new OnAiOcrSuccessListener() {
            @Override
            public void onActivityResult(int resultCode, final Intent data) {
                if (resultCode != Activity.RESULT_OK) return;
                PhotoPanelArgs resultArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                // The returned list replaces the shown one entirely; an empty or null result
                // leaves the grid empty.
                mTakedPhotoList.clear();
                if (resultArgs.PhotoList != null && resultArgs.PhotoList.size() > 0) {
                    mTakedPhotoList.addAll(resultArgs.PhotoList);
                }

                refreshPhotoList();
                if (mOnPhotoTakedListener != null) {
                    mOnPhotoTakedListener.onPhotoTaked(mTakedPhotoList);
                }
                // Forwards to the base listener only after the local list and grid are updated.
                super.onActivityResult(resultCode, data);
            }
            @Override
            public void onAiOcrSuccess(AI_OCR_Result result) {

            }
        });
    }

    public boolean isEnableStartPreUploadAiOcrCamera() {
        return isEnableStartPreUploadAiOcrCamera;
    }

    public void setEnableStartPreUploadAiOcrCamera(boolean enableStartPreUploadAiOcrCamera) {
        isEnableStartPreUploadAiOcrCamera = enableStartPreUploadAiOcrCamera;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in the photomosaic path before the base class tears
        // down.
        LocalBroadcastUtils.unregisterReceiver(mOnDeletePreTakedPhotoBroadcastReceiver);
        super.onDestroy();
    }
}
