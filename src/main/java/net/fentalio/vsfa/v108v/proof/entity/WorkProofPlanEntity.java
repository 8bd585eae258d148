/*
 * Holds one dated work plan record as keyed values in BaseEntity, with morning and afternoon plan
 * content, address and work type, person and account IDs, location, summary, audit content and
 * status. It also has a nested DAO over table MS136_WorkRecordScore. Two plain Java fields,
 * weekName and a tree popup window, live only on the object and are not stored under any key. The
 * DAO fetches one day's record or a list bounded by two month values through SQL resources. It
 * saves one entity or a list; only the list form catches failures and shows a toast.
 */
package net.fentalio.vsfa.v108v.proof.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;
import net.fentalio.vsfa.v102v.customer.StateRegionTreeEntity;

public class WorkProofPlanEntity extends BaseEntity {
    /**
     * Plain public field that callers set and read directly; setValue never sees it.
     */
    public String weekName;

    /**
     * Reference to a state/region tree popup that is attached to this entity through the setter
     * below; the entity only holds it and never builds or shows it.
     */
    private TreePopupWindow<StateRegionTreeEntity> mStateRegionTreeEntityTreePopupWindow;

    public String getAMPlanAddress() {
        // The plan address and content getters, along with summary and audit content, use
        // getValueNoNull. Work types, IDs, dates and status use getValue.
        return getValueNoNull("AMPlanAddress");
    }
    public void setAMPlanAddress(String AMPlanAddress) {
        setValue("AMPlanAddress", AMPlanAddress);
    }

    public String getAMPlanContent() {
        return getValueNoNull("AMPlanContent");
    }
    public void setAMPlanContent(String AMPlanContent) {
        setValue("AMPlanContent", AMPlanContent);
    }

    public String getAMWorkType() {
        return getValue("AMWorkType");
    }
    public void setAMWorkType(String value) {
        setValue("AMWorkType", value);
    }

    public String getAccountID() {return getValue("AccountID");}
    public void setAccountID(String value) {setValue("AccountID", value);}

    public String getAccuracy() {return getValue("Accuracy");}
    public void setAccuracy(String Accuracy) {setValue("Accuracy", Accuracy);}

    /**
     * AuditContent has a getter but no setter in this class, so its value can only come from
     * loaded data.
     */
    public String getAuditContent() {return getValueNoNull("AuditContent");}

    public TreePopupWindow<StateRegionTreeEntity> getEntityTreePopupWindow() {
        return mStateRegionTreeEntityTreePopupWindow;
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    /**
     * Despite the parameter name, the value is stored under the IsDelete key.
     */
    public void setIsDelete(String isAllowChecked) {
        setValue("IsDelete", isAllowChecked);
    }

    public String getLAT() {return getValue("LAT");}
    public void setLAT(String value) {setValue("LAT", value);}

    public String getLNG() {return getValue("LNG");}
    public void setLNG(String value) {setValue("LNG", value);}

    /**
     * The location accessors use the SummaryAddress key, not a Location key. Anything that fills
     * or reads this field by key has to use SummaryAddress.
     */
    public String getLocation() {return getValue("SummaryAddress");}

    public void setLocation(String Location) {setValue("SummaryAddress", Location);}

    public String getPMPlanAddress() {
        return getValueNoNull("PMPlanAddress");
    }
    public void setPMPlanAddress(String PMPlanAddress) {
        setValue("PMPlanAddress", PMPlanAddress);
    }

    public String getPMPlanContent() {
        return getValueNoNull("PMPlanContent");
    }
    public void setPMPlanContent(String PMPlanContent) {
        setValue("PMPlanContent", PMPlanContent);
    }

    public String getPMWorkType() {
        return getValue("PMWorkType");
    }
    public void setPMWorkType(String PMWorkType) {
        setValue("PMWorkType", PMWorkType);
    }

    public String getPersonID() {return getValue("PersonID");}
    public void setPersonID(String value) {setValue("PersonID", value);}

    public String getPersonName() {return getValue("PersonName");}
    public void setPersonName(String value) {setValue("PersonName", value);}

    public String getPlanDate() {return getValue("PlanDate");}
    public void setPlanDate(String value) {setValue("PlanDate", value);}

    public String getSummaryContent() {
        return getValueNoNull("SummaryContent");
    }
    public void setSummaryContent(String SummaryContent) {setValue("SummaryContent", SummaryContent);}

    public String getSummaryCreateDateTime() {return getValue("SummaryCreateDateTime");}
    public void setSummaryCreateDateTime(String value) {setValue("SummaryCreateDateTime", value);}

    public String getTID() {return getValue("TID");}
    public void setTID(String value) {setValue("TID", value);}

    public String getWorkStatus() {return getValue("WorkStatus");}

    /**
     * PlanCreateDateTime has a setter but no getter here.
     */
    public void setPlanCreateDateTime(String PlanCreateDateTime) {setValue("PlanCreateDateTime", PlanCreateDateTime);}

    public void setWorkStatus(String WorkStatus){
        setValue("WorkStatus", WorkStatus);
    }

    public void setStateRegionTreeEntityTreePopupWindow(TreePopupWindow<StateRegionTreeEntity> treePopupWindow) {
        this.mStateRegionTreeEntityTreePopupWindow = treePopupWindow;
    }

    public static class WorkProofPlanDao extends BaseEntityDao<WorkProofPlanEntity> {
        public static final String table_name = "MS136_WorkRecordScore";

        public WorkProofPlanDao(Context context) {
            super(context);
        }

        /**
         * 获取当天的计划和审核内容
         */
        public WorkProofPlanEntity getCurrentDayPlanAndAuditContent(String currentDayTime) {
            // Returns the first row for the given day, or null when none match; any further rows
            // are dropped. size() is called without a null check, so this needs getListByArgs to
            // return a list.
            List<WorkProofPlanEntity> entities = getListByArgs(R.string.get_sql_work_proof_currentday_info, currentDayTime);
            if (entities.size() > 0) {
                return entities.get(0);
            } else {
                return null;
            }
        }

        /**
         * 获取计划列表
         */
        public List<WorkProofPlanEntity> getPlanList(String oldMonth, String currentMonth) {
            // Binds oldMonth and then currentMonth to the plan query in that order, and runs it
            // through getList rather than getListByArgs.
            return getList(R.string.get_sql_work_proof_plan, oldMonth, currentMonth);
        }

        /**
         * Overloads save by argument type. The single-entity form lets any exception reach the
         * caller, while the list form below catches it.
         */
        public void save(WorkProofPlanEntity item) {
            this.save(table_name, item);
        }

        public void save(List<WorkProofPlanEntity> items) {
            // An exception from the batch save is logged and shown as a short toast instead of
            // being thrown. The caller therefore gets no return value or exception telling it the
            // save failed.
            try {
                this.save(table_name, items);
            } catch (Exception ex) {
                LogEx.w("保存计划提报失败", ex);
                ToastEx.makeTextAndShowShort("保存计划提报失败");
            }

        }
    }
}
