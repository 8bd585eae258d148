/*
 * Turns the taskInfoList array of a response object into LenzTaskInfoBean objects, in array order,
 * copying questionId, taskId and taskName from each element.
 */
package com.lansatec.lenzenginelibrary.bean.parser;

import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LenzTaskInfoJsonParser implements ResponseJsonParser<List<LenzTaskInfoBean>> {

    @Override
    public List<LenzTaskInfoBean> parseObject(JSONObject data) throws Exception {
        List<LenzTaskInfoBean> taskInfoBeans = new ArrayList<>();
        // A null object, or a missing or non-array taskInfoList, gives an empty list rather than
        // null.
        if (null == data) {
            return taskInfoBeans;
        }
        JSONArray taskInfoList = data.optJSONArray("taskInfoList");
        for (int i = 0; null != taskInfoList && i < taskInfoList.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole parse;
            // optString gives an empty string for an absent key.
            JSONObject infoObject = taskInfoList.getJSONObject(i);
            LenzTaskInfoBean infoBean = new LenzTaskInfoBean();
            infoBean.setQuestionId(infoObject.optString("questionId"));
            infoBean.setTaskId(infoObject.optString("taskId"));
            infoBean.setTaskName(infoObject.optString("taskName"));
            taskInfoBeans.add(infoBean);
        }
        return taskInfoBeans;
    }
}
