/*
 * Builds one pay check detail record by writing values under fixed keys, then stores it through
 * the Dao, which always saves it under the name MS74_PayCheckDetail. TID is the only value that
 * can also be read back, so callers fill a new instance with the setters and then hand it to
 * Dao.save.
 */
package net.fentalio.vsfa.v106v.pay.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class MS74_PayCheckDetail_Entity extends BaseEntity
{
	public MS74_PayCheckDetail_Entity(){
		
	}

	/**
	 * 回款唯一码
	 */
	public String getTID() {
		return getValue("TID");
	}
	public void setTID(String TID) {
		setValue("TID",TID);
	}
	//回款明细唯一id
	public void setPayDetailID(String payDetailID){
		setValue("PayDetailID",payDetailID);
	}
	/**
	 * 当前审核环节 枚举值（1，新建回款；2，销售员上传回款审核；3，技术员上传回款审核；4，财务对账；）
	 */
	public void setCurrentPayStatus(String currentPayStatus) {
		setValue("CurrentPayStatus", currentPayStatus);
	}
	/**
	 * 执行操作 审核状态（1，通过；0，不通过；2，关闭）
	 */
	public void setCheckAction(String checkAction) {
		setValue("CheckAction", checkAction);
	}
	/**
	 * 操作时间
	 */
	public void setCheckDateTime(String retrievalDateTime) {
		setValue("CheckDateTime", retrievalDateTime);
	}
	/**
	 * 是否删除 (1，删除;0，未删除)
	 */
	public void setIsDelete(String IsDelete) {
		setValue("IsDelete", IsDelete);
	}

	public void setAchievePayStatus(String AchievePayStatus){
		setValue("AchievePayStatus", AchievePayStatus);
	}

	public static class Dao extends BaseEntityDao<MS74_PayCheckDetail_Entity> {

		public Dao(Context context) {
			super(context);
		}
		/**
		 * Fixes the target name so callers pass only the entity, and delegates to the inherited
		 * two-argument save.
		 */
		public void save(MS74_PayCheckDetail_Entity entity) {
			save("MS74_PayCheckDetail" ,entity);
		}
	}
}
