/*
 * Entity for a single sync task row, keeping its columns in BaseEntity's value map under
 * f_-prefixed keys that SyncTaskInfoDAO reads and writes as a whole. Task type and status are
 * stored as digit strings given by the constants, and getStatusInfo turns a status into a display
 * label. Status, last-update time, response code and response message each come in three forms:
 * overall, segment 1 and segment 2. Two accessors re-parse stored times with PATTERN_YMDHMS and
 * reformat them for display. The upload image list lives in a Java field of its own, not under a
 * column key.
 */
package com.sylatia.datasync2.entity;

import com.sylatia.datasync2.config.IDataSyncDateTimePattern;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;

/**
 * 数据同步记录
 */

public class SyncTaskInfo extends BaseEntity {
    /**
     * 同步任务类型
     */
    /**
     * 上传业务数据
     */
    public static final String TASK_TYPE_OF_UPLOAD_DATA = "1";
    /**
     * 下载业务数据
     */
    public static final String TASK_TYPE_OF_DOWNLOAD_DATA = "2";
    /**
     * 上传图片
     */
    public static final String TASK_TYPE_OF_UPLOAD_IMAGE = "3";

    /*
    * 上传图片渠道为OSS
    * */
    public static final String TYPE_UPLOAD_IMAGE_CHANNEL_OF_OSS = "1";//上传图片渠道为OSS

    /**
     * Sync type code "4", the value getSyncType's comment lists as full sync, next to types "1" to
     * "3".
     */
    public static final String TASK_TYPE_OF_ALL_SYNC = "4";

    /**
     * 同步状态
     */
    /**
     * 已加载
     **/
    public static final String TASK_STATUS_OF_UNDONE = "0";
    /**
     * 处理中
     */
    public static final String TASK_STATUS_OF_DOING = "1";
    /**
     * 处理成功
     */
    public static final String TASK_STATUS_OF_DONESUCCESSFUL = "2";
    /**
     * 处理失败
     */
    public static final String TASK_STATUS_OF_DONEFAIL = "3";
    /**
     * 未处理
     */
    public static final String TASK_STATUS_OF_UNKONE = "4";
    /**
     * 上传图片列表
     */
    private final List<UploadImageInfo> mListUploadImage = new ArrayList<>();

    /**
     * Maps a status string to a display label for the codes 0 to 3 only.
     */
    public static String getStatusInfo(String status) {
        // Text that cannot be read as a number becomes -1 and falls to the default label, and so
        // does TASK_STATUS_OF_UNKONE ("4"). For example, "2" gives "处理成功" and "x" gives "其他情况".
        switch (Utils.obj2int(status, -1)) {
            case 0:
                return "未开始";
            case 1:
                return "处理中";
            case 2:
                return "处理成功";
            case 3:
                return "处理失败";
            default:
                return "其他情况";
        }
    }

    /**
     * 获取任务创建时间
     * @return 创建时间
     */
    public String getCreateTime() {
        return this.getValue("f_create_time");
    }

    /**
     * 设置任务创建时间
     * @param createTime 创建时间
     */
    public void setCreateTime(String createTime) {
        this.setValue("f_create_time", createTime);
    }

    /**
     * 获取格式化的任务创建时间
     * @param format 格式
     * @return 格式化时间
     */
    public String getCreateTime(String format) {
        Date date;
        try {
            // Stored create times must match PATTERN_YMDHMS. For example, "2016-05-11 23:52:01"
            // formatted with PATTERN_YMDHM gives "2016年05月11日 23:52".
            date = DateTimeUtils.parse(IDataSyncDateTimePattern.PATTERN_YMDHMS, getCreateTime());
        } catch (ParseException e) {
            // A stored time that fails to parse gives an empty string here, whereas
            // getf_last_update_show_time returns "无" in the same case.
            return "";
        }
        return DateTimeUtils.getFormatedDateTime(format, date);
    }

    public String getModeCoe() {
        // The key is f_module_code, which differs from the f_model_code key that UploadImageInfo
        // uses for its code.
        return this.getValue("f_module_code");
    }

    public void setModeCoe(String code) {
        this.setValue("f_module_code", code);
    }

    public String getRequestContent() {
        return this.getValue("f_sync_request_content");
    }

    public void setRequestContent(String requestContent) {
        this.setValue("f_sync_request_content", requestContent);
    }

    /**
     * 获取同步状态
     * @return 同步状态
     *          0 -已加载
     *          1 -处理中
     *          2 -处理成功
     *          3 -处理失败
     */
    public String getStatus() {
        // Holds one of the TASK_STATUS_OF_* digit strings; getStatusInfo turns it into a label.
        return this.getValue("f_status");
    }

    /**
     * 设置同步状态
     * @param status 同步状态
     *               0 -初始
     *               1 -处理中
     *               2 -处理成功
     *               3 -处理失败
     */
    public void setStatus(String status) {
        this.setValue("f_status", status);
    }

    /**
     * 获取第一段业务数据同步状态
     * @return 同步状态
     */
    public String getStatus1() {
        // Status of the first segment, kept apart from the overall f_status, which this accessor
        // does not touch.
        return this.getValue("f_status1");
    }

    /**
     * 设置第一段业务数据同步状态
     * @param status1 同步状态
     */
    public void setStatus1(String status1) {
        this.setValue("f_status1", status1);
    }

    /**
     * 获取第二段业务数据同步状态
     * @return 同步状态
     */
    public String getStatus2() {
        return this.getValue("f_status2");
    }

    /**
     * 设置第二段业务数据同步状态
     * @param status2 同步状态
     */
    public void setStatus2(String status2) {
        this.setValue("f_status2", status2);
    }

    /**
     * 获取同步类型
     * @return 同步类型
     *          1- 上传
     *          2- 下载
     *          3- 图片同步
     *          4- 全部同步
     */
    public String getSyncType() {
        // Compare the result with the TASK_TYPE_OF_* constants, which are strings, using equals.
        return this.getValue("f_sync_type");
    }

    /**
     * 设置同步类型
     * @param syncType 同步类型
     */
    public void setSyncType(String syncType) {
        this.setValue("f_sync_type", syncType);
    }

    /**
     * 获取单据任务ID
     * @return 任务ID
     */
    public String getTaskId() {
        // This f_id value is the only field SyncTaskInfoDAO.delete uses to find the row.
        return this.getValue("f_id");
    }

    /**
     * 设置单据任务ID
     * @param taskId 任务ID
     */
    public void setTaskId(String taskId) {
        this.setValue("f_id", taskId);
    }

    /**
     * 获取上传图片渠道
     * @return 渠道
     */
    public String getUploadImageChannel() {
        // A value of TYPE_UPLOAD_IMAGE_CHANNEL_OF_OSS ("1") marks the OSS channel.
        return this.getValue("f_upload_image_channel");
    }

    /**
     * 设置上传图片渠道
     * @param uploadImageChannel 渠道
     */
    public void setUploadImageChannel(String uploadImageChannel) {
        this.setValue("f_upload_image_channel", uploadImageChannel);
    }

    /**
     * 获取上传图片列表
     * @return 图片列表
     */
    public List<UploadImageInfo> getUploadImageList() {
        // Returns the live internal list, not a copy, so changes made by the caller change this
        // entity.
        return mListUploadImage;
    }

    /**
     * 设置上传图片列表
     * @param uploadImageList 图片列表
     */
    public void setUploadImageList(List<UploadImageInfo> uploadImageList) {
        // The list is cleared before it is copied, so passing the list that getUploadImageList
        // returns leaves it empty. A null argument throws at addAll after the list has already
        // been cleared.
        mListUploadImage.clear();
        mListUploadImage.addAll(uploadImageList);
    }

    /**
     * 获取是否已删除
     * @return 是否已删除
     */
    public String getf_is_delete() {
        // Stored and returned as a string flag, with no conversion to boolean here.
        return this.getValue("f_is_delete");
    }

    /**
     * 设置是否已删除
     * @param is_delete 是否已删除
     */
    public void setf_is_delete(String is_delete) {
        this.setValue("f_is_delete", is_delete);
    }

    /**
     * 获取格式化的最后一次更新时间
     * @param format 格式
     * @return  最后一次更新时间
     */
    public String getf_last_update_show_time(String format) {
        // A null, empty or whitespace-only time, or one that fails to parse with PATTERN_YMDHMS,
        // shows as "无".
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getf_last_update_time())) {
            return "无";
        }
        Date date;
        try {
            date = DateTimeUtils.parse(IDataSyncDateTimePattern.PATTERN_YMDHMS, getf_last_update_time());
        } catch (ParseException e) {
            return "无";
        }
        // For example, "2016-05-11 23:52:01" formatted with PATTERN_HM gives "23:52".
        return DateTimeUtils.getFormatedDateTime(format, date);
    }

    /**
     * 获取最后一次更新时间
     * @return  最后一次更新时间
     */
    public String getf_last_update_time() {
        return this.getValue("f_last_update_time");
    }

    /**
     * 设置最后一次更新时间
     * @param last_update_time  最后一次更新时间
     */
    public void setf_last_update_time(String last_update_time) {
        this.setValue("f_last_update_time", last_update_time);
    }

    /**
     * 获取第一段业务数据同步的最后一次更新时间
     * @return  最后一次更新时间
     */
    public String getf_last_update_time1() {
        // Last-update time for segment 1 only; the overall f_last_update_time is kept separately.
        return this.getValue("f_last_update_time1");
    }

    /**
     * 设置第一段业务数据同步的最后一次更新时间
     * @param last_update_time  最后一次更新时间
     */
    public void setf_last_update_time1(String last_update_time) {
        this.setValue("f_last_update_time1", last_update_time);
    }

    /**
     * 获取第二段业务数据同步的最后一次更新时间
     * @return  最后一次更新时间
     */
    public String getf_last_update_time2() {
        return this.getValue("f_last_update_time2");
    }

    /**
     * 设置第二段业务数据同步的最后一次更新时间
     * @param last_update_time  最后一次更新时间
     */
    public void setf_last_update_time2(String last_update_time) {
        this.setValue("f_last_update_time2", last_update_time);
    }

    /**
     * 获取本次同步的服务器返回错误码
     * @return 服务器返回错误码
     */
    public String getf_response_code() {
        // The code is stored as text just as the server returned it, with separate keys for
        // segments 1 and 2 below.
        return this.getValue("f_response_code");
    }

    /**
     * 设置本次同步的服务器返回错误码
     * @param response_code 服务器返回错误码
     */
    public void setf_response_code(String response_code) {
        this.setValue("f_response_code", response_code);
    }

    /**
     * 获取本次同步的服务器返回错误码1
     * @return 服务器返回错误码
     */
    public String getf_response_code1() {
        return this.getValue("f_response_code1");
    }

    /**
     * 设置本次同步的服务器返回错误码1
     * @param response_code 服务器返回错误码1
     */
    public void setf_response_code1(String response_code) {
        this.setValue("f_response_code1", response_code);
    }

    /**
     * 获取本次同步的服务器返回错误码2
     * @return 服务器返回错误码
     */
    public String getf_response_code2() {
        return this.getValue("f_response_code2");
    }

    /**
     * 设置本次同步的服务器返回错误码2
     * @param response_code 服务器返回错误码2
     */
    public void setf_response_code2(String response_code) {
        this.setValue("f_response_code2", response_code);
    }

    /**
     * 获取本次同步的服务器返回错误信息
     * @return 服务器返回错误信息
     */
    public String getf_response_message() {
        return this.getValue("f_response_message");
    }

    /**
     * 设置本次同步的服务器返回错误信息
     * @param response_message 服务器返回错误信息
     */
    public void setf_response_message(String response_message) {
        this.setValue("f_response_message", response_message);
    }

    /**
     * 获取本次同步的服务器返回错误信息1
     * @return 服务器返回错误信息
     */
    public String getf_response_message1() {
        return this.getValue("f_response_message1");
    }

    /**
     * 设置本次同步的服务器返回错误信息1
     * @param response_message 服务器返回错误信息
     */
    public void setf_response_message1(String response_message) {
        this.setValue("f_response_message1", response_message);
    }

    /**
     * 获取本次同步的服务器返回错误信息2
     * @return 服务器返回错误信息
     */
    public String getf_response_message2() {
        return this.getValue("f_response_message2");
    }

    /**
     * 设置本次同步的服务器返回错误信息2
     * @param response_message 服务器返回错误信息
     */
    public void setf_response_message2(String response_message) {
        this.setValue("f_response_message2", response_message);
    }

    /**
     * 获取上传的图片数量统计字符串
     * @return 字符串
     */
    public String getf_upload_photoes() {
        // A free-form count string stored as it is given; nothing here computes it from the upload
        // image list.
        return this.getValue("f_upload_photoes");
    }

    /**
     * 设置上传的图片数量统计字符串
     * @param f_upload_photoes 上传的图片数量统计字符串
     */
    public void setf_upload_photoes(String f_upload_photoes) {
        this.setValue("f_upload_photoes", f_upload_photoes);
    }
}
