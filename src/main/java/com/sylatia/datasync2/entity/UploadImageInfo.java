package com.sylatia.datasync2.entity;

import net.fentalio.framework.db.BaseEntity;

/**
 * An image upload record. UploadImageInfoDAO saves it to t_sync_image_upload under these column
 * keys.
 */
public class UploadImageInfo extends BaseEntity {

    /**
     * 获取模块的code
     *
     * @return 模块的code
     */
    public String getCode() {
        // The key is f_model_code, not the f_module_code used by SyncTaskInfo. Renaming either
        // changes which column is read.
        return this.getValue("f_model_code");
    }

    /**
     * 设置模块的code
     *
     * @param code 模块的code
     */
    public void setCode(String code) {
        this.setValue("f_model_code", code);
    }

    /**
     * 获取记录ID
     *
     * @return 记录ID
     */
    public String getID() {
        return this.getValue("f_id");
    }

    /**
     * setId and getID share the f_id key, even though their names differ in case.
     */
    public void setId(String tid) {
        this.setValue("f_id", tid);
    }

    /**
     * 获取是否已删除，对应数据库的字段是f_is_delete
     *
     * @return 是否已删除
     */
    public String getIsDelete() {
        return this.getValue("f_is_delete");
    }

    /**
     * 设置是否已删除
     *
     * @param is_delete 是否已删除
     */
    public void setIsDelete(String is_delete) {
        this.setValue("f_is_delete", is_delete);
    }

    /**
     * 获取图片ID
     *
     * @return 图片ID
     */
    public String getPhotoID() {
        return this.getValue("f_photo_id");
    }

    /**
     * 设置图片ID
     *
     * @param photo_id 图片ID
     */
    public void setPhotoID(String photo_id) {
        this.setValue("f_photo_id", photo_id);
    }

    /**
     * 获取图片URL
     *
     * @return 图片URL
     */
    public String getPhotoUrl() {
        // The URL is stored as given, with no checks on format or emptiness.
        return this.getValue("f_photo_url");
    }

    /**
     * 设置图片URL
     *
     * @param photo_url 图片URL
     */
    public void setPhotoUrl(String photo_url) {
        this.setValue("f_photo_url", photo_url);
    }

    /**
     * 获取单据的表名字
     */
    public String getTableName() {
        return this.getValue("f_table_name");
    }

    /**
     * 设置单据的表名字
     *
     * @param table_name 表名字
     */
    public void setTableName(String table_name) {
        this.setValue("f_table_name", table_name);
    }

    /**
     * 获取任务ID
     *
     * @return 任务ID
     */
    public String getTaskID() {
        return this.getValue("f_task_id");
    }

    /**
     * 设置任务ID
     *
     * @param task_id 任务ID
     */
    public void setTaskID(String task_id) {
        // This record's task ID lives under f_task_id; its own ID uses f_id.
        this.setValue("f_task_id", task_id);
    }

}
