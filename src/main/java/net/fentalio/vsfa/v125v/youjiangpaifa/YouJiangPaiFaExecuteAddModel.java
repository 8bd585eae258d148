/*
 * Holds the inputs for one execution record and turns them into a server call. initModelAsync
 * reads the record id, the mode and a JSON detail from the launch extras. The activity then pushes
 * the amount and two photo lists in through setters, calls check, and after confirmation calls
 * saveOnline. The mode (1, 2 or 3) picks which input check requires and which server action and
 * parameter are sent. After the server accepts, every photo in both lists is queued for background
 * upload under one shared random key.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;

public class YouJiangPaiFaExecuteAddModel implements IBaseModel {
    /**
     * Extra keys read by initModelAsync. The list screen sets only the mode key itself and
     * forwards the others from its own launch extras.
     */
    public static final String EXTRA_KEY_STR_ID = "ID";
    public static final String EXTRA_KEY_INT_MODE = "Mode";
    public static final String EXTRA_KEY_STR_DETAIL_JSON = "DetailJson";

    private String mMS348Tid;
    private int mMode;
    /**
     * Parsed detail, used only to build the audit summary shown in mode 3.
     */
    private YouJiangPaiFaDetailModel.ApiResponseDataDetail mDetail;
    private int mSendAmount;
    private List<PhotoPanelEntity> mTiaoMaJinDianPhotoList;
    private List<PhotoPanelEntity> mPaiFaHuoDongPhotoList;

    /**
     * Returns an error message for the current mode, or null when the input is valid. For example,
     * mode 3 with amount 0 fails and amount 5 passes. Mode 1 looks only at the first photo list,
     * so the other inputs are ignored. A mode other than 1 to 3 always passes.
     */
    public String check() {
        switch (getMode()) {
            case 1:
                if (this.mTiaoMaJinDianPhotoList == null || this.mTiaoMaJinDianPhotoList.isEmpty()) {
                    return "请拍摄派发条码进店的照片";
                }
                break;
            case 2:
                if (this.mPaiFaHuoDongPhotoList == null || this.mPaiFaHuoDongPhotoList.isEmpty()) {
                    return "请拍摄派发活动的照片";
                }
                break;
            case 3:
                if (!(this.mSendAmount > 0)) {
                    return "实际派发率必须>0";
                }
                break;
        }
        return null;
    }

    /**
     * Builds name, date-time and qualified flag on one line separated by spaces, with the remark
     * on a second line. Each field goes through TextUtils.valueOfNoNull. With no detail parsed,
     * the result is an empty string.
     */
    public CharSequence getDisplayAuditResult() {
        if (mDetail == null) {
            return "";
        }
        return String.format(
                "%1$s %2$s %3$s\n%4$s",
                TextUtils.valueOfNoNull(mDetail.AuditPersonName),
                TextUtils.valueOfNoNull(mDetail.AuditDateTime),
                TextUtils.valueOfNoNull(mDetail.Qualified),
                TextUtils.valueOfNoNull(mDetail.Remark)
        );
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Expects a non-null bundle. A missing mode key gives 0 from getInt, which matches none of the
     * mode cases in check or saveOnline.
     */
    @Override
    public void initModelAsync(Bundle extraBundle) throws Exception {
        mMS348Tid = extraBundle.getString(EXTRA_KEY_STR_ID);
        mMode = extraBundle.getInt(EXTRA_KEY_INT_MODE);
        mDetail = JsonUtils.fromJson(extraBundle.getString(EXTRA_KEY_STR_DETAIL_JSON), new YouJiangPaiFaDetailModel.ApiResponseDataDetail());
    }

    /**
     * Every request carries the current clock time as ExecuteBatch plus the record id, and the
     * mode then adds one action name and one parameter. Any exception while building or starting
     * the request goes to onError just like a server error, so callers handle failures in one
     * place.
     */
    public void saveOnline(Context mContext, final Runnable onSuccess, final Runnable1<Exception> onError) {
        try {
            AsyncGetInterface4.AsyncGetInterface4Api.Builder builder = new AsyncGetInterface4.AsyncGetInterface4Api.Builder()
                    .setApiUrl(null)
                    .addRequestParams("ExecuteBatch", VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"))
                    .addRequestParams("TID", mMS348Tid);
            switch (getMode()) {
                case 3:
                    builder.setActionName("JML.SendReward.SendRewardExectFinish")
                            .addRequestParams("SendAmount", mSendAmount);
                    break;
                case 2:
                    builder.setActionName("JML.SendReward.SendRewardHuoDongPicture")
                            .addRequestParams("HuoDongPictureList", save_getPhotoPathList(mPaiFaHuoDongPhotoList));
                    break;
                case 1:
                    builder.setActionName("JML.SendReward.SendRewardTiaoMaPicture")
                            .addRequestParams("TiaoMaPictureList", save_getPhotoPathList(mTiaoMaJinDianPhotoList));
                    break;
            }

            builder.setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                @Override
                public void onRequestError(Exception ex) {
                    onError.run(ex);
                }
            }).setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                @Override
                public void onRequestSuccess(AsyncEmptyEntity data) {
                    // One random key groups every upload from this save, and the same key is
                    // handed to the upload service.
                    String PrimaryKey = RandomUtils.getRrandomUUID();
                    // Both lists are queued whatever the mode, because the activity fills both
                    // from the screen; a list left null or empty adds nothing.
                    if (null != mTiaoMaJinDianPhotoList && mTiaoMaJinDianPhotoList.size() > 0) {
                        for (PhotoPanelEntity mPhotoPanelEntity : mTiaoMaJinDianPhotoList) {
                            SyncTaskManager.createUploadImage(PrimaryKey, mPhotoPanelEntity.getOriginalPath4save());
                        }
                    }
                    if (null != mPaiFaHuoDongPhotoList && mPaiFaHuoDongPhotoList.size() > 0) {
                        for (PhotoPanelEntity mPhotoPanelEntity : mPaiFaHuoDongPhotoList) {
                            SyncTaskManager.createUploadImage(PrimaryKey, mPhotoPanelEntity.getOriginalPath4save());
                        }
                    }
                    SyncService.startUploadImageService(VSfaApplication.getInstance(), "FeeAgreementPhoto", PrimaryKey);
                    // onSuccess runs once the uploads are queued and the service is started, not
                    // after the uploads finish.
                    onSuccess.run();
                }
            }).requestAsyncWithDialog(mContext, AsyncEmptyEntity.class);
        } catch (Exception e) {
            onError.run(e);
        }
    }

    /**
     * Converts photos to a JSON array of their save paths, in list order. A null or empty list
     * yields null rather than an empty array.
     */
    private JsonArray save_getPhotoPathList(List<PhotoPanelEntity> mPhotoList) {
        if (mPhotoList == null || mPhotoList.isEmpty()) return null;
        JsonArray rv = new JsonArray(mPhotoList.size());
        for (PhotoPanelEntity mPhotoPanelEntity : mPhotoList) {
            rv.add(mPhotoPanelEntity.getOriginalPath4save());
        }
        return rv;
    }

    public void setPaiFaHuoDongPhotoList(List<PhotoPanelEntity> paiFaHuoDongPhotoList) {
        mPaiFaHuoDongPhotoList = paiFaHuoDongPhotoList;
    }

    public void setSendAmount(int sendAmount) {
        mSendAmount = sendAmount;
    }

    public void setTiaoMaJinDianPhotoList(List<PhotoPanelEntity> tiaoMaJinDianPhotoList) {
        mTiaoMaJinDianPhotoList = tiaoMaJinDianPhotoList;
    }
}
