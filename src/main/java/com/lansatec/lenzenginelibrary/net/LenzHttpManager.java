package com.lansatec.lenzenginelibrary.net;

import com.lansatec.lenzenginelibrary.ApiEndpoints;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.parser.LenzTaskInfoJsonParser;
import com.lansatec.lenzenginelibrary.bean.parser.ResponseJsonParser;
import com.lansatec.lenzenginelibrary.exception.LenzException;
import com.lansatec.lenzenginelibrary.listener.LenzCheckResponseIdExistCallback;
import com.lansatec.lenzenginelibrary.listener.LenzGetTaskListCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK的三个接口:任务列表、答卷id是否存在、保存答案(连同图片)
 */
public class LenzHttpManager {

    private LenzHttpManager() {
    }

    private static class Holder {
        private static final LenzHttpManager INSTANCE = new LenzHttpManager();
    }

    public static LenzHttpManager getInstance() {
        return Holder.INSTANCE;
    }

    public void getLenzTaskInfo(String companyId, final LenzGetTaskListCallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("companyId", companyId);
        } catch (JSONException ignored) {
        }
        LenzHttp.getInstance().post(ApiEndpoints.TASK_INFO_URL, body, new LenzTaskInfoJsonParser() {
        }, new LenzHttp.Callback<List<LenzTaskInfoBean>>() {
            @Override
            public void onSuccess(List<LenzTaskInfoBean> result) {
                if (callBack != null) callBack.onSuccess(result);
            }

            @Override
            public void onFailure(LenzException e) {
                if (callBack != null) callBack.onFailure(e);
            }
        });
    }

    public void requestCheckResponseExist(String companyId, String responseId, final LenzCheckResponseIdExistCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("companyId", companyId);
            body.put("responseId", responseId);
        } catch (JSONException ignored) {
        }
        LenzHttp.getInstance().post(ApiEndpoints.CHECK_RESPONSE_URL, body, new ResponseJsonParser<Boolean>() {
            @Override
            public Boolean parseObject(JSONObject data) {
                return data != null && data.optBoolean("exist", false);
            }
        }, new LenzHttp.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (callback != null) callback.onResult(result);
            }

            @Override
            public void onFailure(LenzException e) {
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /**
     * 同步上传:任务信息、保存路径和全部图片
     */
    public void saveAnswers(String uploadId, String taskInfo, String savePath, List<File> images) throws LenzException {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("uploadId", uploadId);
        fields.put("taskInfo", taskInfo);
        fields.put("savePath", savePath);
        LenzHttp.getInstance().postMultipartSync(ApiEndpoints.SAVE_ANSWERS_URL, fields, images);
    }
}
