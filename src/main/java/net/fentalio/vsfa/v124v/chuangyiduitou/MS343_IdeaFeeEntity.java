package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;

/**
 * One row of MS343_IdeaFee: a creative display-stack (创意堆头) fee report.
 */
public class MS343_IdeaFeeEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS343_IdeaFee";

    public void setTID(String value) { this.setValue("TID", value); }
    public void setAuditDateTime(String value) { this.setValue("AuditDateTime", value); }
    public void setAuditPersonID(String value) { this.setValue("AuditPersonID", value); }
    public void setAuditPersonName(String value) { this.setValue("AuditPersonName", value); }
    public void setAuditRemark(String value) { this.setValue("AuditRemark", value); }
    public void setCusGM(String value) { this.setValue("CusGM", value); }
    public void setCusGMScore(String value) { this.setValue("CusGMScore", value); }
    public void setCusWZ(String value) { this.setValue("CusWZ", value); }
    public void setCusWZScore(String value) { this.setValue("CusWZScore", value); }
    public void setCusXX(String value) { this.setValue("CusXX", value); }
    public void setCusXXScore(String value) { this.setValue("CusXXScore", value); }
    public void setCustomerID(String value) { this.setValue("CustomerID", value); }
    public void setDealerID(String value) { this.setValue("DealerID", value); }
    public void setEndDate(String value) { this.setValue("EndDate", value); }
    public void setFactEndDate(String value) { this.setValue("FactEndDate", value); }
    public void setFeeAmount(String value) { this.setValue("FeeAmount", value); }
    public void setFeeItemCY(String value) { this.setValue("FeeItemCY", value); }
    public void setFeeItemCYScore(String value) { this.setValue("FeeItemCYScore", value); }
    public void setFeeItemGM(String value) { this.setValue("FeeItemGM", value); }
    public void setFeeItemGMScore(String value) { this.setValue("FeeItemGMScore", value); }
    public void setFeeItemWZ(String value) { this.setValue("FeeItemWZ", value); }
    public void setFeeItemWZScore(String value) { this.setValue("FeeItemWZScore", value); }
    public void setFeeNumber(String value) { this.setValue("FeeNumber", value); }
    public void setFeeRemark(String value) { this.setValue("FeeRemark", value); }
    public void setFeeStatus(String value) { this.setValue("FeeStatus", value); }
    public void setIsDelete(String value) { this.setValue("IsDelete", value); }
    public void setMakerDateTime(String value) { this.setValue("MakerDateTime", value); }
    public void setMakerPersonID(String value) { this.setValue("MakerPersonID", value); }
    public void setMakerPersonName(String value) { this.setValue("MakerPersonName", value); }
    public void setSingDate(String value) { this.setValue("SingDate", value); }
    public void setStartDate(String value) { this.setValue("StartDate", value); }
    public void setTotalScore(String value) { this.setValue("TotalScore", value); }

    public static class DAO extends BaseEntityDao<MS343_IdeaFeeEntity> {
        public DAO(Context context) {
            super(context);
        }

        public void save(MS343_IdeaFeeEntity entity) {
            super.save(TABLE_NAME, entity);
        }

        public void save(List<MS343_IdeaFeeEntity> list) throws Exception {
            super.save(TABLE_NAME, list);
        }
    }
}
