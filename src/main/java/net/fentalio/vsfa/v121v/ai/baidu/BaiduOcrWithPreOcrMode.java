/*
 * Runs OCR for a visit's photos on a fixed-size thread pool. It can either submit one photo early
 * without waiting, or gather every photo's result while a progress dialog is shown.
 * startRequestResult filters the photos, cancels any unfinished earlier request and starts a
 * RequestResultAsyncTask. That task runs one callable per photo under a configurable timeout and
 * merges their results by OCR type. It optionally merges the stitched-photo JSON, saves to the
 * database and hands the total to the listener. The visit state and thread pool are created once
 * per instance and shared by every submission and request it makes.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fentalio.ai.baidu.BaiduCameraStartHelper;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.AI_OCR_StateManager;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.entity.AI_OCR_DAO;

import org.json.JSONObject;

/**
 * 百度AI-OCR识别 带有 预先识别 功能
 * 1、实现了预先识别。
 * 2、实现了多线程识别多张图片。
 * */
public class BaiduOcrWithPreOcrMode {
    private final static String TAG = BaiduOcrWithPreOcrMode.class.getSimpleName();
    private final Context mContext;
    private final int mType;
    private final String mVisitId;
    /**
     * Per-visit OCR state created in the constructor; pre-OCR callables and every request task are
     * handed this same object.
     */
    private final AI_OCR_StateManager.VisitState mState;
    private final ExecutorService mThreadPool;
    /**
     * Only the most recent request task is kept, so startRequestResult can cancel it when a new
     * request arrives.
     */
    private RequestResultAsyncTask mLastRequestResultAsyncTask;
    private final String mFKID;
    private final String mFKTableKey;

    public BaiduOcrWithPreOcrMode(Context context, int type, String visitId, String fKID, String fKTableKey) {
        mContext = context;
        mState = AI_OCR_StateManager.newVisitStateInstance(context, visitId, type);
        mType = type;
        mVisitId = visitId;
        mFKID = fKID;
        mFKTableKey = fKTableKey;
        // This pool is shared by pre-OCR submissions and result requests, so both compete for the
        // same configured number of threads. Idle threads end after 60 s, so the pool of an instance
        // left behind with its screen keeps no thread alive.
        int threadCount = AI_OCR_Manager.getAiOcrThreadPoolCount();
        // Core and maximum sizes are equal and the queue is unbounded, so submissions beyond
        // threadCount wait in the queue instead of being rejected or growing the pool.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadCount, threadCount, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        threadPool.allowCoreThreadTimeOut(true);
        mThreadPool = threadPool;
    }

    /**
     * “预先识别一张照片”的入方
     * 【立即】提交【一个】异步任务。（在启动RequestResultAsyncTask前功能）
     *
     * @param photoPanelEntity 要识别的照片信息实体
     */
    public void startPreOcrInBackground(PhotoPanelEntity photoPanelEntity) {
        // region 这步不等待
        mThreadPool.submit(new BaiduOcrWithPreOcrModeRequestResultCallable(photoPanelEntity, mState, mType));
        // endregion
    }

    /**
     * “请求所有预先识别的结果”的入方
     * 取消上一次未完成的请求，然后启动AsyncTask在后台等待所有照片的识别结果，期间显示进度弹窗。
     *
     * @param photoPanelEntityList 要识别的照片信息实体列表
     */
    public void startRequestResult(List<PhotoPanelEntity> photoPanelEntityList, OnAiOcrSuccessListener listener) {
        // Only a null return is treated as nothing to recognise; any non-null list goes on to a
        // task.
        List<PhotoPanelEntity> validPhotoPanelEntityList = PhotoPanelEntity.getCleanPhotoPanelEntityList(photoPanelEntityList);
        if (validPhotoPanelEntityList == null) {
            ToastEx.showLong("没有照片可以识别");
            // With no photos, the visit is dropped from the index state and the listener gets an
            // empty AI_OCR_Result at once, with no dialog and no background task.
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(this.mVisitId, mType);
            listener.onAiOcrSuccess(new AI_OCR_Result());
            return;
        }

        // cancel(true) interrupts the running doInBackground. onCancelled still calls
        // onPostExecute, so the old dialog is dismissed, but the old listener does not fire.
        if (this.mLastRequestResultAsyncTask != null && mLastRequestResultAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLastRequestResultAsyncTask.cancel(true);
        }
        // The new task gets this instance's state and pool, so its callables queue behind any
        // pre-OCR callables still waiting in the same pool.
        this.mLastRequestResultAsyncTask = new RequestResultAsyncTask(this.mContext, this.mState, this.mType, this.mThreadPool, this.mVisitId, this.mFKID, this.mFKTableKey, listener);
        // The array's order fixes index i in doInBackground, which maps each Future back to its
        // photo.
        this.mLastRequestResultAsyncTask.execute(validPhotoPanelEntityList.toArray(new PhotoPanelEntity[0]));
    }


    /**
     * 用异步任务等待识别结果，以便在执行期间显示进度弹窗。
     */
    public static class RequestResultAsyncTask extends ParallelAsyncTask<PhotoPanelEntity, String, AI_OCR_Result> {
        /**
         * Held weakly so a pending task does not keep a closed screen's Context alive; once
         * cleared, onPreExecute shows no dialog and doInBackground returns null.
         */
        private final WeakReference<Context> mContextRef;
        private final int mType;
        private final ExecutorService mThreadPool;
        private final AI_OCR_StateManager.VisitState mState;
        /**
         * Stays null if the Context was gone in onPreExecute; onProgressUpdate checks for that.
         */
        private ProgressDialog mProgressDialog;
        private final OnAiOcrSuccessListener mListener;
        private final String mVisitId;
        private final String mFKID;
        private final String mFKTableKey;
        /**
         * Taken when the task is constructed, so the elapsed times logged in doInBackground
         * include any wait before it starts.
         */
        private final long mStartTime;
        private static final int DEFAULT_TIMEOUT = 10 * 1000;
        /**
         * -1 means the timeout has not been loaded yet; getCurrentTimeout fills it once and keeps
         * it for the task's life.
         */
        private int mCurrentTimeout = -1;

        public RequestResultAsyncTask(Context context, AI_OCR_StateManager.VisitState state, int type, ExecutorService threadpool, String visitId, String fKID, String fKTableKey, OnAiOcrSuccessListener listener) {
            mContextRef = new WeakReference<>(context);
            mState = state;
            mType = type;
            mListener = listener;
            mThreadPool = threadpool;
            mVisitId = visitId;
            mFKID = fKID;
            mFKTableKey = fKTableKey;
            mStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected AI_OCR_Result doInBackground(PhotoPanelEntity... params) {

            try {
                Context context = mContextRef.get();
                if (context == null) {
                    return null;
                }

                List<PhotoPanelEntity> photoPanelEntityList = Arrays.asList(params);
                // Registers the visit in the shared index state; startRequestResult removes it
                // again when there are no photos.
                AI_OCR_StateManager.getIndexStateSingleInstance().addVisitId(mVisitId, mType);
                // region 记录本次识别的照片及开始时间
                String imageUUID = AI_OCR_StateManager.getImageUUID4BatchMode(photoPanelEntityList, null);
                mState.setLastOcrPhotos(photoPanelEntityList);
                mState.setPhotosByImageUUID(imageUUID, photoPanelEntityList);
                // The start time is written only when none is recorded for this UUID, so a
                // repeated request keeps the first start time.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(mState.getOcrStartTime(imageUUID))) {
                    mState.setOcrStartTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                }

                //endregion

                //region 启动多线程开始请求服务器，并等待结果
                List<BaiduOcrWithPreOcrModeRequestResultCallable> futureTasks = new ArrayList<>(params.length);
                for (PhotoPanelEntity photoPanelEntity : photoPanelEntityList) {
                    futureTasks.add(new BaiduOcrWithPreOcrModeRequestResultCallable(photoPanelEntity, mState, mType));
                }
                Map<String, JSONObject> resultJsonObjectMap = new HashMap<>();
                List<Future<AI_OCR_Result>> tasks;
                AI_OCR_Result totalAiOcrResult = new AI_OCR_Result();
                StringBuilder responseIdSb = new StringBuilder();
                // invokeAll blocks until every callable finishes or the timeout passes, cancels
                // those still running, and returns Futures in futureTasks order; cancel(true) on
                // this task interrupts the wait and lands in the outer catch.
                tasks = mThreadPool.invokeAll(futureTasks, getCurrentTimeout(), TimeUnit.MILLISECONDS);
                for (int i = 0; i < tasks.size(); i++) {
                    Future<AI_OCR_Result> aiOcrResultFuture = tasks.get(i);
                    // A cancelled Future means that photo hit the timeout. It adds an error to the
                    // total and a timeout message on the photo's own UUID, and the loop goes on.
                    // For example, 15000 ms gives 识别超时(15秒), and integer division turns 1500 ms
                    // into 1秒.
                    if (aiOcrResultFuture.isCancelled()) {
                        PhotoPanelEntity photoPanelEntity = photoPanelEntityList.get(i);
                        totalAiOcrResult.addError(photoPanelEntity.getOriginalPath(), "识别超时");
                        mState.setPreResponseExceptionByImageUUID(AI_OCR_StateManager.getImageUUID(photoPanelEntity), String.format("识别超时(%d秒)", getCurrentTimeout() / 1000));
                        LogEx.w(TAG, "超时阀值已到!", "强制结束", "耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime, "mPhotoEntity=", photoPanelEntity.getOriginalFileNameWithoutExtension());
                        continue;
                    }
                    // If the callable threw, get rethrows it as ExecutionException. That reaches
                    // the outer catch, so the whole task returns null and the listener is not
                    // called.
                    AI_OCR_Result aiOcrResult = aiOcrResultFuture.get();
                    // Keys are 1-based positions in the original list, so a timed-out photo leaves
                    // a gap, e.g. keys 1 and 3 when the second photo timed out.
                    resultJsonObjectMap.put(String.valueOf(i + 1), aiOcrResult.getResponseJsonObject());
                    // Every id is prefixed with a comma and the leading one is removed after the
                    // loop, e.g. ids a and b give ,a,b and then a,b.
                    responseIdSb.append(',');
                    responseIdSb.append(aiOcrResult.getResponseId());
                    // Errors are merged by key, so a later photo's error under the same key
                    // replaces an earlier one.
                    totalAiOcrResult.getErrors().putAll(aiOcrResult.getErrors());
                    for (String key : aiOcrResult.getMap().keySet()) {
                        switch (mType) {
                            // Type 6 keeps the union of comma-separated values in first-seen
                            // order, e.g. merged x,y plus new y,z gives x,y,z. An empty merged
                            // value is simply replaced by the new one, and a null new value leaves
                            // it unchanged.
                            case 6:
                                String newValue = aiOcrResult.getString(key);
                                String mergedValue = totalAiOcrResult.getString(key);
                                if (TextUtils.isEmptyOrOnlyWhiteSpace(mergedValue)) {
                                    totalAiOcrResult.putString(key, newValue);
                                } else if (newValue != null) {
                                    List<String> tempList = new ArrayList<>(Arrays.asList(TextUtils.fastSplit(',', mergedValue)));
                                    for (String s : TextUtils.fastSplit(',', newValue)) {
                                        if (!tempList.contains(s)) {
                                            tempList.add(s);
                                        }
                                    }
                                    totalAiOcrResult.putString(key, android.text.TextUtils.join(",", tempList));
                                }
                                break;
                            // Type 2 sums values as integers with 0 as the fallback given to
                            // obj2int, e.g. 3 then 4 gives 7; keys of any other type are not
                            // copied into the total.
                            case 2:
                                totalAiOcrResult.putString(key, String.valueOf(Utils.obj2int(totalAiOcrResult.getString(key), 0) + Utils.obj2int(aiOcrResult.getString(key), 0)));
                                break;
                        }
                    }
                }
                if (responseIdSb.length() > 0) {
                    responseIdSb.deleteCharAt(0);
                }
                totalAiOcrResult.setResponseId(responseIdSb.toString());

                // region 本地去重
                if (VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()) {
                    try {
                        String mergedTotalAiOcrResultJsonString = BaiduCameraStartHelper.getMergedOcrResultJson(
                                mState.getBaiduCameraPhotomosaicTaskId(), resultJsonObjectMap,
                                AI_OCR_Manager.getBaiduOcrCameraConfig());
                        mState.setResultJson(imageUUID, mergedTotalAiOcrResultJsonString);

                        // These five cached maps are cleared on every merge, whether or not the
                        // merged JSON turns out empty, before the merged total is rebuilt from it.
                        mState.setPaiMianVerNAndFilePathMap(null);
                        mState.setPaiMianVerNAndBoxNameAndRectListMap(null);
                        mState.setPaiMianCprNameAndCountMapAndNoCommit(null);
                        mState.setTheSameItemLocationRectListAndNoCommit(null);
                        mState.setBoxNameAndRectMapOfMerged(null);
                        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mergedTotalAiOcrResultJsonString)) {
                            AI_OCR_Result map = BaiduOcrWithPreOcrModeRequestResultCallable.getMergedTotalResult(mState, mType, mergedTotalAiOcrResultJsonString);
                            totalAiOcrResult.setMergedTotalResult(map);
                        }
                    } catch (Exception e) {
                        // A merge failure is only logged; the total result without a merged part
                        // is still saved and returned.
                        LogEx.w(TAG, "本地去重复", e);
                    } finally {
                        // Commit runs in finally, so it happens even if the merge threw, after
                        // whichever setters had already run.
                        mState.commit();
                    }
                }
                // endregion

                //endregion

                LogEx.d(TAG, "总的网络请求耗时监测", "总耗时(毫秒)=", SystemClock.elapsedRealtime() - mStartTime);
                if (totalAiOcrResult.getErrors().size() > 0) {
                    LogEx.w(TAG, "总的识别结果", "错误详情=", totalAiOcrResult.getErrorsLogInfo());
                }

                // The first finished request for a UUID records the end time and saves. A later
                // one saves again only when isHadNoAutoScoreCachedInfoInDB reports true; otherwise
                // the database is left as it is.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(mState.getOcrEndTime(imageUUID))) {
                    mState.setOcrEndTime(imageUUID, VSfaInnerClock.getCurrentDateTime4DB());
                    AI_OCR_DAO.save2db4Baidu(context, mVisitId, mType, mState, photoPanelEntityList, totalAiOcrResult, mFKID, mFKTableKey);
                } else if (AI_OCR_DAO.isHadNoAutoScoreCachedInfoInDB(mVisitId, mType)) {
                    AI_OCR_DAO.save2db4Baidu(context, mVisitId, mType, mState, photoPanelEntityList, totalAiOcrResult, mFKID, mFKTableKey);
                }
                // The total is kept in mState as the last result and returned, which passes it to
                // onPostExecute.
                mState.setLastTotalAiOcrResult(totalAiOcrResult);
                return totalAiOcrResult;
            } catch (Exception e) {
                // Any exception, including the interrupt from cancel(true), ends here; null means
                // onPostExecute only dismisses the dialog.
                LogEx.w(TAG, "RequestResultAsyncTask.Exception=", e);
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            Context context = mContextRef.get();
            if (context == null) {
                return;
            }

            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle("自动识别");
            mProgressDialog.setMessage("处理中……");
            // With no back-key cancel and no cancel listener, the dialog closes only through
            // onPostExecute, reached on completion or cancellation.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
        }

        @Override
        protected void onCancelled(AI_OCR_Result result) {
            // Cancellation takes the same path as completion, so the dialog is always dismissed,
            // but without the result, so the listener is not called on cancel.
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(AI_OCR_Result param) {
            try {
                // A null result, from a cleared Context, an exception or a cancel, skips the
                // listener; the dismiss below runs anyway.
                if (mListener != null && param != null) {
                    mListener.onAiOcrSuccess(param);
                }
            } catch (Exception ex) {
                LogEx.e("AsyncGetInterface", ex);
            } finally {
                try {
                    // Guarded because the dialog may never have been created or its window may
                    // already be gone; such a failure is printed and ignored.
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String[] values) {
            if (mProgressDialog == null) {
                return;
            }

            // Only a single message per update is shown; other lengths are ignored.
            if (values.length == 1) {
                mProgressDialog.setMessage(values[0]);
            }
        }

        /**
         * Wraps publishProgress so callers pass one string, which onProgressUpdate puts in the
         * dialog.
         */
        protected final void updateProgressDialogMessage(String message) {
            super.publishProgress(message);
        }

        /**
         * Synchronized so the lazy load runs once across threads. The invokeAll wait and the
         * timeout message both read this same cached value.
         */
        public synchronized int getCurrentTimeout() {
            if (mCurrentTimeout == -1) {
                // The value is read from CM01_LesseeCM under key C458; if obj2int cannot use it,
                // DEFAULT_TIMEOUT of 10000 ms applies.
                mCurrentTimeout = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("C458"), DEFAULT_TIMEOUT);
                LogEx.i(TAG, "AI自动识别的超时阀值(毫秒)=", mCurrentTimeout);
            }
            return mCurrentTimeout;
        }

    }
}
