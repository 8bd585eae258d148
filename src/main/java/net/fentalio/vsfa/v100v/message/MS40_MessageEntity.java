package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;

/**
 * A row of MS40_Message (a notice sent to the user), as read by the message list and detail.
 */
public class MS40_MessageEntity extends BaseEntity {
    /** SCM03 code category that names the message types. */
    public static final String MESSAGE_TYPE_CODE_CATEGORY = "MessageType";

    public String getTID() {
        return getValue("TID");
    }

    public String getTitle() {
        return getValue("Title");
    }

    public String getStartDate() {
        return getValue("StartDate");
    }

    public String getEndDate() {
        return getValue("EndDate");
    }

    public String getSendPersonName() {
        return getValue("SendPersonName");
    }

    public String getContentText() {
        return getValue("ContentText");
    }

    public String getIsReply() {
        return getValue("IsReply");
    }

    public String getMessageTypeKey() {
        return getValue("MessageTypeKey");
    }

    public static class Dao extends BaseEntityDao<MS40_MessageEntity> {
        public Dao(Context context) {
            super(context);
        }

        /** Messages of one type that are in force at the given time, newest first. */
        public List<MS40_MessageEntity> getTitleList(String typeKey, String now) {
            return getListByArgs(R.string.sql_get_message_title_list_by_type, VSfaApplication.getInstance().getLoginEntity().getAccountID(), typeKey, now, now);
        }

        public List<MS40_MessageEntity> getMessageDetailByID(String TID) {
            return getListByArgs(R.string.sql_get_message_by_tid, TID);
        }

        public List<MS40_MessageEntity> getMessageDetail(String TID) {
            return getListByArgs(R.string.sql_get_message_by_tid, TID);
        }

        public static String getMessageTypeName(String typeKey) {
            String name = SCM03_SystemKey.getKeyValues(MESSAGE_TYPE_CODE_CATEGORY).get(typeKey);
            return TextUtils.isEmptyOrOnlyWhiteSpace(name) ? "消息" : name;
        }
    }
}
