/*
 * Uploads a task's images one at a time, through the OSS transferor when the task's channel is "1"
 * and the HTTP transferor otherwise. Each uploaded image is marked IsDelete "1" and saved straight
 * away, so a rerun skips it. Losing the network, or a known network exception, aborts the whole
 * run with an exception. Other per-image failures are collected, and the task ends as "3" if any
 * image failed, otherwise "2". Both transferors are created lazily and reused for the processor's
 * lifetime.
 */
package com.sylatia.datasync2;

import android.content.Context;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.entity.UploadImageInfo;
import com.sylatia.datasync2.network.HttpFileTransferor;
import com.sylatia.datasync2.network.oss.OSSHttpFileTransferor;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

public class UploadImageTaskProcessor implements ISyncTaskProcessor {
    private static final String TAG = "DataSync|" + UploadImageTaskProcessor.class.getSimpleName();

    private final Context mContext;
    private final DataSyncConfigInfo mUploadImageConfig;
    private final SyncTaskProcessThread.ShowImageProocessState pState;
    private HttpFileTransferor mHttpFileTransferor;
    private OSSHttpFileTransferor mOSSHttpFileTransferor;
    private IProgressListener mProcessListener;

    public UploadImageTaskProcessor(DataSyncConfigInfo httpConfig, Context context) {
        mUploadImageConfig = httpConfig;
        mContext = context;
        pState = new SyncTaskProcessThread.ShowImageProocessState(mContext);
    }

    @Override
    public void Process(SyncTaskInfo task) throws SyncTaskException, Exception {
        // A null task returns without any status change or notification.
        if (task == null) return;
        boolean isOSSRequest = "1".equals(task.getUploadImageChannel());
        task.setStatus("1");
        task.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        new SyncTaskInfoDAO().saveOrUpdate(task);
        if (mProcessListener != null)
            mProcessListener.notifyProcess("图片上传中", 0, 0, task);
        UploadImageInfoDAO uploadImageInfoDAO = new UploadImageInfoDAO(mContext);

        // Images skipped as already uploaded are counted as done, so progress includes work from
        // earlier runs.
        int doneCount = 0;
        List<String> uploadFailedImageUrl = new ArrayList<>();
        List<UploadImageInfo> uploadImageInfoList = task.getUploadImageList();
        for (UploadImageInfo uploadImageInfo : uploadImageInfoList) {

            if ("1".equals(uploadImageInfo.getIsDelete())) {
                ++doneCount;
                LogEx.i(TAG, String.format("图片[%1$s]已经被处理过.当前忽略对该图片的处理", uploadImageInfo.getPhotoUrl()));
                continue;
            }

            // Checked before each image that still needs uploading. When the network is down,
            // SyncTaskException 51 ends the run at once; images marked so far stay marked, and the
            // task stays saved as "1".
            if (!NetUtils.checkNetworkIsAvailable(mContext)) {
                throw new SyncTaskException(51, TextUtils.getString(R.string.error_upload_image_of_none_net));
            }

            String photoUrl = uploadImageInfo.getPhotoUrl();
            // An image with no path is not uploaded. It is recorded as "" in the failure list, so
            // it still counts toward the failure total and status "3".
            if (TextUtils.isEmpty(photoUrl)) {
                LogEx.e(TAG, String.format("上传图片任务[%1$s]没有查到对应上传图片表中图片路径记录(此理论不会出现)", task.getTaskId()));
                uploadFailedImageUrl.add("");
                continue;
            }
            try {
                LogEx.i(TAG, "图片上传服务方式", isOSSRequest ? "OSS上传" : "本地服务上传");
                if (isOSSRequest) {
                    getOSSHttpFileTransferor().Upload(mUploadImageConfig, photoUrl, photoUrl);
                } else {
                    getHttpFileTransferor().Upload(mUploadImageConfig, photoUrl, photoUrl);
                }
                LogEx.i(TAG, String.format("图片[%1$s]的文件上传成功.", uploadImageInfo.getPhotoUrl()));
                // The mark is saved right after each successful upload, so a later failure or
                // rerun does not upload this image again.
                uploadImageInfo.setIsDelete("1");
                uploadImageInfoDAO.saveOrUpdate(uploadImageInfo);
                LogEx.i(TAG, String.format("图片[%1$s]记录的状态被置为成功.", uploadImageInfo.getPhotoUrl()));
                ++doneCount;

                // Sent only when the "IsShow" preference is true. Example: 5 images with 2 already
                // done give 3 of 5 after the first new upload.
                if (pState.getIsShow() && mProcessListener != null){
                    mProcessListener.notifyProcess("图片上传中", doneCount, uploadImageInfoList.size(), task);
                }
            } catch (Exception e) {
                LogEx.i(TAG, "图片上传处理失败,错误信息=", e.getMessage());

                // A SyncTaskException from a transferor shows a toast: the code's mapped text, or
                // the getMessageInfo text for the code when the mapping is empty. The image then
                // counts as failed and the loop goes on.
                if (e instanceof SyncTaskException) {
                    SyncTaskException taskException = (SyncTaskException) e;
                    String errorInfo = SyncTaskException.getSyncExceptionCodeMessage(taskException.getCode());
                    if (TextUtils.isEmpty(errorInfo)) {
                        ToastEx.makeTextAndShowShort(SyncTaskException.getMessageInfo(String.valueOf(taskException.getCode())));
                    } else {
                        ToastEx.makeTextAndShowShort(errorInfo);
                    }
                } else if (NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception ex, CharSequence errorInfo, CharSequence messageAppend) {
                        // 此处不提示错误
                    }
                }, LogHelper.getCauseException(e))) {
                    throw e;
                }
                uploadFailedImageUrl.add(photoUrl);
            }
        }

        // Example message: with 5 images listed and 2 failures, it reads "应上传5张,失败的有2张". The count
        // includes images with an empty path.
        if (uploadFailedImageUrl.size() > 0) {
            LogEx.w(TAG, String.format("应上传%d张,失败的有%s张", uploadImageInfoList.size(), uploadFailedImageUrl.size()));
            ToastEx.makeTextAndShowShort(String.format("应上传%d张,失败的有%s张", uploadImageInfoList.size(), uploadFailedImageUrl.size()));
        }
        task.setStatus(uploadFailedImageUrl.size() > 0 ? "3" : "2");
        task.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        new SyncTaskInfoDAO().saveOrUpdate(task);
    }

    /**
     * The transferor gets the listener that is set when it is first created. A later
     * setProgressNotifier does not change the listener of an existing transferor.
     */
    private HttpFileTransferor getHttpFileTransferor() {
        if (mHttpFileTransferor == null) {
            mHttpFileTransferor = new HttpFileTransferor();
            mHttpFileTransferor.setProgressListener(getProgressNotifier());
        }
        return mHttpFileTransferor;
    }

    /**
     * Unlike the HTTP transferor, the OSS transferor is given the context and no progress
     * listener.
     */
    private OSSHttpFileTransferor getOSSHttpFileTransferor() {
        if (mOSSHttpFileTransferor == null) {
            mOSSHttpFileTransferor = new OSSHttpFileTransferor(mContext);
        }
        return mOSSHttpFileTransferor;
    }

    @Override
    public IProgressListener getProgressNotifier() {
        return mProcessListener;
    }

    @Override
    public void setProgressNotifier(IProgressListener listener) {
        mProcessListener = listener;
    }
}
