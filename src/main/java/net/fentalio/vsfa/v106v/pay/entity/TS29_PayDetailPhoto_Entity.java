/*
 * Describes one photo attached to a pay detail, keyed by TID and linked through PayDetailID,
 * FieldName and ItemID, with its URL and a delete flag. The Dao saves whole lists of these records
 * under the name TS29_PayDetailPhoto. It reads them back either for one pay detail or for one pay
 * detail and item.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

public class TS29_PayDetailPhoto_Entity extends BaseEntity
{
	public TS29_PayDetailPhoto_Entity(){
		
	}
	/**
	 * 唯一码
	 * @return
	 */
	public String getTID() {
		return getValue("TID");
	}
	public void setTID(String TID) {
		setValue("TID", TID);
	}
	/**
	 * 回款明细唯一码
	 */
	public void setPayDetailID(String PayDetailID) {
		setValue("PayDetailID", PayDetailID);
	}

	/**
	 * 字段名
	 * @return
	 */
	public String getFieldName() {
		return getValue("FieldName");
	}
	public void setFieldName(String fieldName) {
		setValue("FieldName",fieldName);
	}

	/**
	 * 图片URL
	 * @return
	 */
	public String getPayDetailPhotoUrl() {
		return getValue("PayDetailPhotoUrl");
	}
	public void setPayDetailPhotoUrl(String PayApplicationID) {
		setValue("PayDetailPhotoUrl", PayApplicationID);
	}

	/**
	 * 是否删除
	 * @return
	 */
	public String getIsDelete() {
		return getValue("IsDelete");
	}
	public void setIsDelete(String isDelete) {
		setValue("IsDelete", isDelete);
	}
	public String getItemID() {
		return getValue("ItemID");
	}
	public void setItemID(String itemID) {
		setValue("ItemID", itemID);
	}
	public static class Dao extends BaseEntityDao<TS29_PayDetailPhoto_Entity> {
		public Dao(Context context) {
			super(context);
		}

		/**
		 * Takes a whole list at once and passes any exception from the inherited save on to the
		 * caller.
		 */
		public void save(List<TS29_PayDetailPhoto_Entity> list) throws Exception {

			save("TS29_PayDetailPhoto", list);
		}
		/**
		 * 根据payDetailID获取图片列表
		 *
		 */
		public List<TS29_PayDetailPhoto_Entity> getPhotoListByPayDetailID(String payDetailID){
			return getList(R.string.getPhotoListByPayDetailID,payDetailID);
		}
		/**
		 * Returns the matching records rather than a number, filtered by both payDetailID and
		 * itemId; a count is the size of that list.
		 */
		public List<TS29_PayDetailPhoto_Entity> getPhotoNumber(String payDetailID,String itemId){
			return getList(R.string.getPhotoListByPayDetailIDAndItemID,payDetailID,itemId);
		}
	}
}
