/*
 * Models one message reply as a BaseEntity whose accessors read and write named columns through
 * getValue and setValue. The nested Dao lists the replies of a message through a query resource
 * keyed by message ID. savaInReply fills in the replier's person ID, account ID and name from the
 * login entity, then saves the row into TS15_MessageReply.
 */
package net.fentalio.vsfa.v100v.message;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;

public class MessageReplyEntity extends BaseEntity {
	public String getIsDelete(){
		return getValue("IsDelete");
	}

	public void setIsDelete(String value){
		setValue("IsDelete",value);
	}

	public String getMessageID(){
		return getValue("MessageID");
	}

	public void setMessageID(String value){
		setValue("MessageID",value);
	}

	public String getReplyAccountID(){
		return getValue("ReplyAccountID");
	}

	public void setReplyAccountID(String value){
		setValue("ReplyAccountID",value);
	}

	public String getReplyDateTime(){
		return getValue("ReplyDateTime");
	}

	public void setReplyDateTime(String value){
		setValue("ReplyDateTime",value);
	}

	public String getReplyPersonID(){
		return getValue("ReplyPersonID");
	}

	public void setReplyPersonID(String value){
		setValue("ReplyPersonID",value);
	}

	public String getReplyPersonName(){
		return getValue("ReplyPersonName");
	}

	public void setReplyPersonName(String value){
		setValue("ReplyPersonName",value);
	}

	public String getReplyText(){
		return getValue("ReplyText");
	}

	public void setReplyText(String value){
		setValue("ReplyText",value);
	}

	public String getReplyType(){
		return getValue("ReplyType");
	}

	public void setReplyType(String value){
		setValue("ReplyType",value);
	}

	public String getTID(){
		return getValue("TID");
	}

	public void setTID(String value){
		setValue("TID",value);
	}

	public static class Dao extends BaseEntityDao<MessageReplyEntity>{

		public Dao(Context context) {
			super(context);
		}

		/**
		 * The message ID is the only bind argument of the query resource.
		 */
		public List<MessageReplyEntity> getReplyList(String messageID) {
			return getList(R.string.getMessageReplyList, new Object[] { messageID });
		}

		/**
		 * Any replier fields already set on the entity are overwritten with the logged-in user's
		 * values, and the result of save is returned unchanged.
		 */
		public String savaInReply(MessageReplyEntity entity){
			entity.setValue("ReplyPersonID", VSfaApplication.getInstance().getLoginEntity().getPersonID());
			entity.setValue("ReplyAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
			entity.setValue("ReplyPersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName());
			return save("TS15_MessageReply",entity);
		}
	}
}
