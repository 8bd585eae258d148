/*
 * Runs pre-upload OCR for one visit and type. Each photo can be uploaded in the background as soon
 * as it is taken; startRequestResult later fetches the results for all photos in parallel and
 * merges them into one AI_OCR_Result. Both steps share the cached thread pool and the VisitState
 * created in the constructor, so uploads and result requests work on the same state.
 * RequestResultAsyncTask shows a blocking progress dialog, records the batch start and end times,
 * saves the merged result to the database and passes it to the listener on the main thread.
 * Starting a new request cancels the previous task if it has not finished.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

public class LanzOcrWithPreUploadMode {
    /**
     * Fallbacks used when the configured poll values are missing or not integers.
     */
    private static final int DEFAULT_POLL_INTERVAL = 1000;
    private static final int DEFAULT_POLL_TIMEOUT = 10000;
    private static final String TAG = LanzOcrWithPreUploadMode.class.getSimpleName();
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private final AI_OCR_StateManager.VisitState mState;
    private RequestResultAsyncTask mLastRequestResultAsyncTask;
    private final int mType;
    /**
     * Shared by every instance and loaded lazily. The value -1 means not yet loaded, so each
     * configured value is fetched once per process and then cached.
     */
    private static int mCurrentPollInterval = -1;
    private static int mCurrentPollTimeout = -1;
    private final Context mContext;
    private final String mVisitId;
    private final String mFKID;
    private final String mFKTableKey;

    public LanzOcrWithPreUploadMode(Context context, int type, String visitId, String FKID, String FKTableKey) {
        mContext = context;
        mState = AI_OCR_StateManager.newVisitStateInstance(context, visitId, type);
        mType = type;
        mVisitId = visitId;
        mFKID = FKID;
        mFKTableKey = FKTableKey;
    }

    /**
     * Synchronized and static, so concurrent first calls load the shared value only once.
     */
    public synchronized static int getCurrentPollInterval(){
        if(mCurrentPollInterval == -1){
            mCurrentPollInterval = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C457"), DEFAULT_POLL_INTERVAL);
        }
        return mCurrentPollInterval;
    }

    public synchronized static int getCurrentPollTimeout(){
        if(mCurrentPollTimeout == -1){
            mCurrentPollTimeout = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C458"), DEFAULT_POLL_TIMEOUT);
        }
        return mCurrentPollTimeout;
    }

    /**
     * Each call submits an independent upload task to the shared pool and returns without waiting
     * for it.
     */
    public void startPreUploadInBackground(PhotoPanelEntity photo){
        mThreadPool.submit(new LanzOcrWithPreUploadUploadRunnable(photo, mState, mType, mVisitId));
    }

    public void startRequestResult(List<PhotoPanelEntity> takedPhotoList, OnAiOcrSuccessListener onAiOcrSuccessListener) {
        // A null list means there are no photos to recognize. In that case the visit id is removed
        // from the index state and the listener still receives an empty result, so callers can
        // complete their flow.
        takedPhotoList = PhotoPanelEntity.getCleanPhotoPanelEntityList(takedPhotoList);
        if(null == takedPhotoList)
        {
            ToastEx.showLong("没有照片可以识别");
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(mVisitId, mType);
            onAiOcrSuccessListener.onAiOcrSuccess(new AI_OCR_Result());
            return;
        }
        // Only one request task is tracked per instance. An unfinished earlier task is cancelled
        // with interruption, so its result is never delivered.
        if(null != mLastRequestResultAsyncTask && mLastRequestResultAsyncTask.getStatus() != AsyncTask.Status.FINISHED){
            mLastRequestResultAsyncTask.cancel(true);
        }
        mLastRequestResultAsyncTask = new RequestResultAsyncTask(mContext, mState, mType, mThreadPool, mVisitId, mFKID, mFKTableKey, onAiOcrSuccessListener);
        mLastRequestResultAsyncTask.execute(takedPhotoList.toArray(new PhotoPanelEntity[0]));
    }

    /**
     * Holds the context weakly so a finished activity is not kept alive by a long request.
     * doInBackground returns null once the context is gone.
     */
    public static class RequestResultAsyncTask extends ParallelAsyncTask<PhotoPanelEntity, String, AI_OCR_Result> {
        private final WeakReference<Context> mContextRef;
        private final AI_OCR_StateManager.VisitState mState;
        private final ExecutorService mThreadPool;
        private final long mStartTime;
        private final OnAiOcrSuccessListener mListener;
        private final int mType;
        private final String mVisitId;
        private ProgressDialog mProgressDialog;
        private String FKID;
        private String FKTableKey;

        public RequestResultAsyncTask(Context context, AI_OCR_StateManager.VisitState state, int type, ExecutorService threadPool, String visitId, String FKID, String FKTableKey, OnAiOcrSuccessListener onAiOcrSuccessListener) {
            mContextRef = new WeakReference<>(context);
            mState = state;
            mType = type;
            mListener = onAiOcrSuccessListener;
            mThreadPool = threadPool;
            mVisitId = visitId;
            this.FKID = FKID;
            this.FKTableKey = FKTableKey;
            // The start time for the total-duration log is taken at construction, not when the
            // task executes.
            mStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void onPreExecute() {
            Context context = mContextRef.get();
            // Without a context no dialog is created, and mProgressDialog stays null.
            if (context == null) return;
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle("自动识别");
            mProgressDialog.setMessage("处理中……");
            // The user cannot dismiss the dialog; it closes only in onPostExecute.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            if(null == mProgressDialog) return;
            // Only single-message updates change the dialog text.
            if (values.length == 1) mProgressDialog.setMessage(values[0]);
        }

        /**
         * Wraps publishProgress so a message posted from the worker thread reaches
         * onProgressUpdate on the main thread.
         */
        protected final void updateProgressDialogMessage(String message) {
            super.publishProgress(message);
        }

        @Override
        protected AI_OCR_Result doInBackground(PhotoPanelEntity... photoList) {
            try {
                Context context = mContextRef.get();
                if (context == null) return null;
                List<PhotoPanelEntity> photos = Arrays.asList(photoList);
                // Registers the visit in the index state before any request; deleteVisitId in
                // startRequestResult is the counterpart.
                AI_OCR_StateManager.getIndexStateSingleInstance().addVisitId(mVisitId, mType);
                // One key for this set of photos. The batch's photos and its start and end times
                // are stored under it.
                String imageUUID4BatchMode = AI_OCR_StateManager.getImageUUID4BatchMode(photos, null);
                mState.setLastOcrPhotos(photos);
                mState.setPhotosByImageUUID(imageUUID4BatchMode, photos);
                // The start time is written only once per key, so a repeated request on the same
                // photos keeps the first start time.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getOcrStartTime(imageUUID4BatchMode))) mState.setOcrStartTime(imageUUID4BatchMode, VSfaInnerClock.getCurrentDateTime4DB());
                List<LanzOcrWithPreUploadRequestResultCallable> requestResultCallableList = new ArrayList<>(photos.size());
                for(PhotoPanelEntity photo:photos)
                {
                    requestResultCallableList.add(new LanzOcrWithPreUploadRequestResultCallable(photo, mState, mType, mVisitId));
                }
                // invokeAll blocks until every per-photo callable has finished, and returns the
                // futures in the same order as the photos.
                List<Future<AI_OCR_Result>> photoRequestResultFutureList = mThreadPool.invokeAll(requestResultCallableList);
                AI_OCR_Result totalAiResult = new AI_OCR_Result();
                StringBuilder responseIdList = new StringBuilder();
                for (Future<AI_OCR_Result> photoRequestResultFuture : photoRequestResultFutureList)
                {
                    // get rethrows a callable's failure as an ExecutionException, which the outer
                    // catch turns into a null result.
                    AI_OCR_Result aiResult = photoRequestResultFuture.get();
                    // A comma goes before each response id, and the leading one is removed after
                    // the loop; for example, ids a and b give ",a,b" and then "a,b".
                    responseIdList.append(',');
                    responseIdList.append(aiResult.getResponseId());
                    // Error maps are merged with putAll, so a later photo's entry replaces an
                    // earlier one under the same key.
                    totalAiResult.getErrors().putAll(aiResult.getErrors());
                    for (String key : aiResult.getMap().keySet()) {
                        // The type decides how values for the same key from several photos are
                        // combined. For any type other than 6 or 2, no keys are copied into the
                        // total.
                        switch (mType) {
                            case 6:
                                String tempItem = aiResult.getString(key);
                                String oldItem = totalAiResult.getString(key);
                                // For type 6, values are comma-separated id lists merged as a
                                // union in first-seen order; for example, "a,b" then "b,c" gives
                                // "a,b,c".
                                if(TextUtils.isEmptyOrOnlyWhiteSpace(oldItem))
                                {
                                    totalAiResult.putString(key, tempItem);
                                }else if(null != tempItem){
                                    List<String> oldProductArray = new ArrayList<String>(Arrays.asList(TextUtils.fastSplit(',' ,oldItem)));
                                    String[] newProductArray = TextUtils.fastSplit(',', tempItem);
                                    for (String ids:newProductArray) {
                                        if (!oldProductArray.contains(ids))
                                            oldProductArray.add(ids);
                                    }
                                    totalAiResult.putString(key,android.text.TextUtils.join(",",oldProductArray));
                                }
                            break;
                            case 2:
                                // For type 2, values are summed as integers, and missing or
                                // non-numeric values count as 0; for example, "3" and "2" give
                                // "5".
                                totalAiResult.putString(key, String.valueOf(Utils.obj2int(totalAiResult.getString(key), 0) + Utils.obj2int(aiResult.getString(key), 0)));
                            break;
                        }
                    }
                }
                if(responseIdList.length() > 0) responseIdList.deleteCharAt(0);
                totalAiResult.setResponseId(responseIdList.toString());
                LogEx.d(TAG, "总的网络请求耗时监测", "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime);
                if(totalAiResult.getErrors().size() > 0) LogEx.w(TAG, "总的识别结果", "错误详情=", totalAiResult.getErrorsLogInfo());
                // The first request to finish for this key stamps the end time and saves. Later
                // requests save again only when the DAO reports no cached auto-score info for this
                // visit and type.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(mState.getOcrEndTime(imageUUID4BatchMode))) {
                    mState.setOcrEndTime(imageUUID4BatchMode, VSfaInnerClock.getCurrentDateTime4DB());
                    AI_OCR_DAO.save2db4LanzPreUploadMode(context, mVisitId, mType, mState, photos, totalAiResult, FKID, FKTableKey);
                }
                else if(AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(mVisitId, mType)){
                    AI_OCR_DAO.save2db4LanzPreUploadMode(context, mVisitId, mType, mState, photos, totalAiResult, FKID, FKTableKey);
                }
                // Stored in the shared state so the latest merged result can be read through it.
                mState.setLastTotalAiOcrResult(totalAiResult);
                return totalAiResult;
            } catch (Exception ex) {
                LogEx.w(TAG, "RequestResultAsyncTask.Exception=", ex);
                // Any failure yields null. onPostExecute treats null as no result: the dialog
                // closes and the listener is not called.
                return null;
            }
        }

        /**
         * On cancel, the same path still dismisses the dialog. The listener runs only for a
         * non-null result, so it is not called on cancel.
         */
        @Override
        protected void onCancelled(AI_OCR_Result aiResult) {
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(final AI_OCR_Result aiResult) {
            try {
                // Listener exceptions are logged here so they cannot stop the dialog from being
                // dismissed in finally.
                if(null != mListener && null != aiResult) mListener.onAiOcrSuccess(aiResult);
            } catch (Exception e) {
                LogEx.e("AsyncGetInterface", e);
            } finally {
                try {
                    // mProgressDialog is null when onPreExecute had no context. The exception that
                    // follows is caught here, as is one from a window that is already gone.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
