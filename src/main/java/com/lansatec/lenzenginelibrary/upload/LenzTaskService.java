package com.lansatec.lenzenginelibrary.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lansatec.lenzenginelibrary.constants.UploadConstants;
import com.lansatec.lenzenginelibrary.exception.LenzException;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;

import java.util.ArrayList;

/**
 * 上传服务:从Intent读取上传id、本地图片路径、任务信息和保存路径,交给UploadTaskManager上传,
 * 上传结束后停止
 */
public class LenzTaskService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String uploadId = intent.getStringExtra("lenz_intent_upload_id");
        ArrayList<String> localPaths = intent.getStringArrayListExtra("lenz_intent_upload_localpaths");
        String taskInfo = intent.getStringExtra("lenz_intent_upload_taskinfo");
        String savePath = intent.getStringExtra("lenz_intent_upload_savepath");
        if (TextUtils.isEmpty(uploadId) || TextUtils.isEmpty(taskInfo) || TextUtils.isEmpty(savePath)) {
            if (!TextUtils.isEmpty(uploadId)) {
                StitchSubmitManager.getInstance().notifyUploadFailure(uploadId,
                        new LenzException(UploadConstants.MINUS_SEVEN, UploadConstants.MSG_UPLOAD_MISSING));
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        UploadTaskManager.getInstance().upload(uploadId, localPaths, taskInfo, savePath, new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
