package com.lansatec.lenzenginelibrary.bean;

import java.io.Serializable;

/**
 * 任务信息:公司、任务、题目。随Intent(Serializable)传给拍照和拼接界面,上传时写入任务信息
 */
public class LenzTaskInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String companyId;
    private String taskId;
    private String taskName;
    private String questionId;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
