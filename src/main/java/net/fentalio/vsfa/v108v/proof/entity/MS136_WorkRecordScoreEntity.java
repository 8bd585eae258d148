/*
 * Holds one row of MS136_WorkRecordScore, read and written by column name through the inherited
 * value store. A row carries morning and afternoon plan and actual addresses, work types, a
 * summary and audit content. WorkProofPlanDao loads plans by person and date, or the first row for
 * a date, and saves single rows or lists. Two plain Java fields, the region tree popup and
 * weekName, sit beside the column values and are never passed to setValue.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;

public class MS136_WorkRecordScoreEntity extends BaseEntity {
	public static final String TABLE_NAME = "MS136_WorkRecordScore";
	
	public String getAMActualAddress() {
		return getValueNoNull("AMActualAddress");
	}
	
	public void setAMActualAddress(String value) {
		setValue("AMActualAddress", value);
	}
	
	public String getAMPlanAddress() {
		return getValueNoNull("AMPlanAddress");
	}
	
	public void setAMPlanAddress(String value) {
		setValue("AMPlanAddress", value);
	}
	
	public String getAMPlanContent() {
		return getValueNoNull("AMPlanContent");
	}
	
	public void setAMPlanContent(String value) {
		setValue("AMPlanContent", value);
	}
	
	public String getAMWorkType() {
		return getValue("AMWorkType");
	}
	
	public void setAMWorkType(String value) {
		setValue("AMWorkType", value);
	}
	
	public String getAccountID() {
		return getValue("AccountID");
	}
	
	public void setAccountID(String value) {
		setValue("AccountID", value);
	}
	
	public String getAccuracy() {
		return getValue("Accuracy");
	}
	
	public void setAccuracy(String value) {
		setValue("Accuracy", value);
	}
	
	/**
	 * AuditContent has a getter but no setter in this class, so here it is only read from query
	 * results.
	 */
	public String getAuditContent() {
		return getValueNoNull("AuditContent");
	}
	
	public String getEffeciency() {
		return getValueNoNull("Effeciency");
	}
	
	public void setEffeciency(String value) {
		setValue("Effeciency", value);
	}
	
	//    省市区
	private TreePopupWindow<StateRegionTreeEntityV1> mStateRegionTreeEntityTreePopupWindow;

	/**
	 * Returns null until setStateRegionTreeEntityTreePopupWindow is called; the popup is held only
	 * on this object and is not a column value.
	 */
	public TreePopupWindow<StateRegionTreeEntityV1> getEntityTreePopupWindow() {
		return mStateRegionTreeEntityTreePopupWindow;
	}

	public String getIsDelete() {
		return getValue("IsDelete");
	}
	
	public void setIsDelete(String value) {
		setValue("IsDelete", value);
	}
	
	public String getLAT() {
        return getValue("LAT");
    }

    public void setLAT(String LAT) {
        setValue("LAT", LAT);
    }

	public String getLNG() {
		return getValue("LNG");
	}
	
	public void setLNG(String value) {
		setValue("LNG", value);
	}
	
	/**
	 * Location maps to the SummaryAddress column in both the getter and the setter, not to a
	 * column named Location.
	 */
	public String getLocation() {
		return getValue("SummaryAddress");
	}
	
	public void setLocation(String value) {
		setValue("SummaryAddress", value);
	}
	
	public String getPMActualAddress() {
		return getValueNoNull("PMActualAddress");
	}
	
	public void setPMActualAddress(String value) {
		setValue("PMActualAddress", value);
	}
	
	public String getPMPlanAddress() {
		return getValueNoNull("PMPlanAddress");
	}
	
	public void setPMPlanAddress(String value) {
		setValue("PMPlanAddress", value);
	}
	
	public String getPMPlanContent() {
		return getValueNoNull("PMPlanContent");
	}
	
	public void setPMPlanContent(String value) {
		setValue("PMPlanContent", value);
	}
	
	public String getPMWorkType() {
		return getValue("PMWorkType");
	}
	
	public void setPMWorkType(String value) {
		setValue("PMWorkType", value);
	}
	
	public String getPersonID() {
		return getValue("PersonID");
	}
	
	public void setPersonID(String value) {
		setValue("PersonID", value);
	}
	
	public String getPersonName() {
		return getValue("PersonName");
	}
	
	public void setPersonName(String value) {
		setValue("PersonName", value);
	}
	
	public String getPlanDate() {
		return getValue("PlanDate");
	}
	
	public void setPlanDate(String value) {
		setValue("PlanDate", value);
	}
	
	public String getSummaryContent() {
		return getValueNoNull("SummaryContent");
	}
	
	public void setSummaryContent(String value) {
		setValue("SummaryContent", value);
	}
	
	public String getSummaryCreateDateTime() {
		return getValue("SummaryCreateDateTime");
	}
	
	public void setSummaryCreateDateTime(String value) {
		setValue("SummaryCreateDateTime", value);
	}
	
	public String getTID() {
		return getValue("TID");
	}
	
	public void setTID(String value) {
		setValue("TID", value);
	}
	
	public String getWorkStatus() {//工作状态
		return getValue("WorkStatus");
	}
	
	public void setWorkStatus(String value) {
		setValue("WorkStatus", value);
	}
	
	public void setPlanCreateDateTime(String value) {
		setValue("PlanCreateDateTime", value);
	}
	
	public static class WorkProofPlanDao extends BaseEntityDao<MS136_WorkRecordScoreEntity> {
		public WorkProofPlanDao(Context context) {
			super(context);
		}
		
		/**
		 * Runs the R.string.get_sql_work_proof_plan query with personID and planDate, in that
		 * order.
		 */
		public List<MS136_WorkRecordScoreEntity> getPlanList(String personID,String planDate) {
			return getList(R.string.get_sql_work_proof_plan, personID, planDate);
		}
	
		/**
		 * Returns the first row the date query yields, or null when it yields none; any further
		 * rows are ignored.
		 */
		public MS136_WorkRecordScoreEntity getCurrentDayPlanAndAuditContent(String planDate) {
			List<MS136_WorkRecordScoreEntity> list = getListByArgs(R.string.get_sql_work_proof_currentday_info, planDate);
			if(list.size() > 0) {
				return list.get(0);
			}
			return null;
		}
		
		/**
		 * The two-argument call resolves to the inherited save that takes a table name, not to
		 * these one-argument overloads, so neither overload recurses. This version lets exceptions
		 * reach the caller.
		 */
		public void save(MS136_WorkRecordScoreEntity data) {
			this.save(TABLE_NAME, data);
		}
		
		/**
		 * Unlike the single-row save, failures are caught here. Any exception is logged as a
		 * warning and a short toast reports that saving the plan submission failed, and the caller
		 * is not told.
		 */
		public void save(List<MS136_WorkRecordScoreEntity> data) {
			try {
				this.save(TABLE_NAME, data);
			} catch (Exception e) {
				LogEx.w("保存计划提报失败", e);
				ToastEx.makeTextAndShowShort("保存计划提报失败");
			}
		}
	}

	public void setStateRegionTreeEntityTreePopupWindow(TreePopupWindow<StateRegionTreeEntityV1> treePopupWindow) {
		mStateRegionTreeEntityTreePopupWindow = treePopupWindow;
	}
	
	/**
	 * Set and read directly as a Java field, not through setValue like the column values above.
	 */
	public String weekName;
}
