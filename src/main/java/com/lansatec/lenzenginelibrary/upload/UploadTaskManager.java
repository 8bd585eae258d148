package com.lansatec.lenzenginelibrary.upload;

import com.lansatec.lenzenginelibrary.constants.UploadConstants;
import com.lansatec.lenzenginelibrary.exception.LenzException;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.lansatec.lenzenginelibrary.net.LenzHttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传任务:同一时间只有一个,在后台线程上传,结果经StitchSubmitManager回调
 */
public class UploadTaskManager {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean mUploading;

    private UploadTaskManager() {
    }

    private static class Holder {
        private static final UploadTaskManager INSTANCE = new UploadTaskManager();
    }

    public static UploadTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isUploading() {
        return mUploading;
    }

    /**
     * 开始上传;已有任务在上传时以错误码0失败。done在上传结束(成功或失败)后运行
     */
    public synchronized void upload(final String uploadId, final List<String> localPaths, final String taskInfo,
                                    final String savePath, final Runnable done) {
        if (mUploading) {
            StitchSubmitManager.getInstance().notifyUploadFailure(uploadId,
                    new LenzException(UploadConstants.ZERO_VALUE, "There are uploading tasks in progress"));
            if (done != null) done.run();
            return;
        }
        mUploading = true;
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<File> files = new ArrayList<>();
                    if (localPaths != null) {
                        for (String path : localPaths) {
                            File file = new File(path);
                            if (!file.isFile()) {
                                throw new LenzException(UploadConstants.MINUS_SEVEN, UploadConstants.MSG_IMGS_EMPTY + ": " + path);
                            }
                            files.add(file);
                        }
                    }
                    if (files.isEmpty()) {
                        throw new LenzException(UploadConstants.MINUS_SEVEN, UploadConstants.MSG_IMGS_EMPTY);
                    }
                    LenzHttpManager.getInstance().saveAnswers(uploadId, taskInfo, savePath, files);
                    StitchSubmitManager.getInstance().notifyUploadSuccess(uploadId);
                } catch (LenzException e) {
                    StitchSubmitManager.getInstance().notifyUploadFailure(uploadId, e);
                } finally {
                    mUploading = false;
                    if (done != null) done.run();
                }
            }
        });
    }
}
