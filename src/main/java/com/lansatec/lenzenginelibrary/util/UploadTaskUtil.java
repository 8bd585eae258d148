package com.lansatec.lenzenginelibrary.util;

import android.content.Context;

import com.lansatec.lenzenginelibrary.ApiEndpoints;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.constants.UploadConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * 上传任务的id和任务信息(JSON)
 */
public class UploadTaskUtil {

    public static String createUploadId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 任务信息:公司、任务、题目、答卷id(业务id)、上传id、SDK版本和拼接答案。出错时返回空串
     */
    public static String buildTaskInfo(Context context, LenzTaskInfoBean taskInfoBean, String businessDataId,
                                       String uploadId, SaveQuestionAnswer answer) {
        if (taskInfoBean == null || answer == null) {
            return UploadConstants.EMPTY_STRING;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("companyId", taskInfoBean.getCompanyId());
            info.put("taskId", taskInfoBean.getTaskId());
            info.put("taskName", taskInfoBean.getTaskName());
            info.put("questionId", taskInfoBean.getQuestionId());
            info.put("responseId", businessDataId);
            info.put("uploadId", uploadId);
            info.put("platform", "Android");
            info.put("sdkVersion", ApiEndpoints.VERSION_NAME);

            JSONObject answerJson = new JSONObject();
            answerJson.put("qId", answer.getqId());
            JSONArray stitchArray = new JSONArray();
            List<StitchImgBean> stitchImage = answer.getStitchImage();
            if (stitchImage != null) {
                for (StitchImgBean stitch : stitchImage) {
                    JSONObject stitchJson = new JSONObject();
                    stitchJson.put("groupId", stitch.getGroupId());
                    stitchJson.put("orientation", stitch.getOrientation());
                    JSONArray images = new JSONArray();
                    if (stitch.getImages() != null) {
                        for (StitchImgBean.ImagesBean image : stitch.getImages()) {
                            JSONObject imageJson = new JSONObject();
                            imageJson.put("image", image.getImage());
                            imageJson.put("row", image.getRow());
                            imageJson.put("column", image.getColumn());
                            imageJson.put("status", image.getStatus());
                            images.put(imageJson);
                        }
                    }
                    stitchJson.put("images", images);
                    stitchArray.put(stitchJson);
                }
            }
            answerJson.put("stitchImage", stitchArray);
            info.put("answer", answerJson);
            return info.toString();
        } catch (JSONException e) {
            return UploadConstants.EMPTY_STRING;
        }
    }
}
