package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * An attachment of a message (MS42_MessageAppendix): name, size in bytes and the relative URL.
 */
public class MessageAppendixEntity extends BaseEntity {

    public String getAppendixName() {
        return getValue("AppendixName");
    }

    public String getAppendixSize() {
        return getValue("AppendixSize");
    }

    public String getAppendixUrl() {
        return getValue("AppendixUrl");
    }

    public static class Dao extends BaseEntityDao<MessageAppendixEntity> {
        public Dao(Context context) {
            super(context);
        }

        public List<MessageAppendixEntity> getReplyList(String messageID) {
            return getListByArgs(R.string.sql_get_message_appendix_list, messageID);
        }
    }
}
