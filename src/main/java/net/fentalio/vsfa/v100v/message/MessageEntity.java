/*
 * Models one message's details as string values keyed by column name, read and written through the
 * inherited getValue and setValue. Only TID, Title, IsDelete and Count have setters, so flag and
 * count changes go through those four. Flags such as IsReply and IsDelete, and the view Count, are
 * stored as strings, not booleans or numbers. The nested Dao runs resource-held queries that
 * return lists of these entities.
 */
package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 *  消息详情信息
*TID               guid
Title              标题
ContentText      公告内容
SendDateTime    发送日期
StartDate             生效日期
EndDate             失效日期
SendPersonName    发送人
IsReply           是否可回复
IsDelete          是否可删除
Count             公告查看次数
 */

public class MessageEntity extends BaseEntity {

    public String getTID() {
        return this.getValue("TID");
    }
    public void setTID(String TID) {
        this.setValue("TID", TID);
    }

    public String getTitle() {
        return this.getValue("Title");
    }
    public void setTitle(String Title) {
        this.setValue("Title", Title);
    }

    public String getContentText() {
        return this.getValue("ContentText");
    }
    public String getSendDateTime() {
        return this.getValue("SendDateTime");
    }
    public String getStartDate() {
        return this.getValue("StartDate");
    }
    public String getEndDate() {
        return this.getValue("EndDate");
    }

    public String getSendPersonName() {
        return this.getValue("SendPersonName");
    }

    public String getIsReply() {
        return this.getValue("IsReply");
    }
    public String getIsDelete() {
        return this.getValue("IsDelete");
    }
    public void setIsDelete(String IsDelete) {
        this.setValue("IsDelete", IsDelete);
    }
    public String getCount() {
        return this.getValue("Count");
    }
    public void setCount(String Count) {
        this.setValue("Count", Count);
    }


    /**
     * Every lookup returns a list, even when one row is expected, so callers must handle an empty
     * list.
     */
    public static class Dao extends BaseEntityDao<MessageEntity> {
        public Dao(Context context) {
            super(context);
        }

        /**
         * Passes the two flag strings straight through as query parameters in this order, IsReply
         * then IsDelete, so swapping the arguments would filter on the wrong columns.
         */
        public List<MessageEntity> getTitleList(String IsReply, String IsDelete) {
            return this.getList(R.string.getAllMessageTitleOfThatKind, IsReply, IsDelete);
        }

        /**
         * Queries by TID and returns every row that matches.
         */
        public List<MessageEntity> getMessageDetail(String TID) {
            return this.getList(R.string.getMessageDetail, TID);
        }
        /**
         * Uses a different stored query from getMessageDetail, though both take one identifier and
         * return a list.
         */
        public List<MessageEntity> getMessageDetailByID(String GUID) {
            return this.getList(R.string.getMessageDetailById, GUID);
        }
    }
}
