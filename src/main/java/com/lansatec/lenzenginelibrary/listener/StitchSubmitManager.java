package com.lansatec.lenzenginelibrary.listener;

import android.os.Handler;
import android.os.Looper;

import com.lansatec.lenzenginelibrary.bean.LenzStitchInfoBean;
import com.lansatec.lenzenginelibrary.exception.LenzException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回调登记处:拍照、拼接按业务id登记,上传按上传id登记。拼接界面拍到的图片(原图路径和转换后的名称)
 * 按业务id记录,clear时一并清除
 */
public class StitchSubmitManager {

    private final Map<String, LenzCameraClickListener> mCameraListeners = new HashMap<>();
    private final Map<String, LenzStitchClickListener> mStitchListeners = new HashMap<>();
    private final Map<String, LenzUploadListener> mUploadListeners = new HashMap<>();
    private final Map<String, List<String[]>> mTasks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private StitchSubmitManager() {
    }

    private static class Holder {
        private static final StitchSubmitManager INSTANCE = new StitchSubmitManager();
    }

    public static StitchSubmitManager getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void registerCameraListener(String businessDataId, LenzCameraClickListener listener) {
        mCameraListeners.put(businessDataId, listener);
    }

    public synchronized LenzCameraClickListener getCameraListener(String businessDataId) {
        return mCameraListeners.get(businessDataId);
    }

    public synchronized void registerStitchListener(String businessDataId, LenzStitchClickListener listener) {
        mStitchListeners.put(businessDataId, listener);
    }

    public synchronized void registerUploadListener(String uploadId, LenzUploadListener listener) {
        mUploadListeners.put(uploadId, listener);
    }

    /**
     * 拼接拍照成功后记录:原图路径和转换后的名称
     */
    public synchronized void addTask(String businessDataId, String imagePath, String stitchName) {
        List<String[]> tasks = mTasks.get(businessDataId);
        if (tasks == null) {
            mTasks.put(businessDataId, tasks = new ArrayList<>());
        }
        tasks.add(new String[]{imagePath, stitchName});
    }

    public synchronized List<String[]> getTasks(String businessDataId) {
        List<String[]> tasks = mTasks.get(businessDataId);
        return tasks == null ? new ArrayList<String[]>() : new ArrayList<>(tasks);
    }

    public void submit(String businessDataId, List<String> stitchImagePaths, List<LenzStitchInfoBean> stitchInfoList, boolean isComplete) {
        LenzStitchClickListener listener;
        synchronized (this) {
            listener = mStitchListeners.get(businessDataId);
        }
        if (listener != null) {
            listener.notifyStitch(stitchImagePaths, stitchInfoList, isComplete);
        }
    }

    /**
     * 清除该业务id的拼接回调和拍照记录
     */
    public synchronized void clear(String businessDataId) {
        mCameraListeners.remove(businessDataId);
        mStitchListeners.remove(businessDataId);
        mTasks.remove(businessDataId);
    }

    public void notifyUploadSuccess(final String uploadId) {
        final LenzUploadListener listener;
        synchronized (this) {
            listener = mUploadListeners.remove(uploadId);
        }
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(uploadId);
                }
            });
        }
    }

    public void notifyUploadFailure(final String uploadId, final LenzException e) {
        final LenzUploadListener listener;
        synchronized (this) {
            listener = mUploadListeners.remove(uploadId);
        }
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(uploadId, e);
                }
            });
        }
    }
}
