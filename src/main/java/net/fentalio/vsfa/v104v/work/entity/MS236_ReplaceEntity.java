package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 换货单头（MS236_Replace），回收明细 TS91、换出明细 TS92 记在它下面
 */
public class MS236_ReplaceEntity extends VisitBillBaseEntity {
    public static final String TABLE_NAME = "MS236_Replace";

    public String getReplaceInTotalSum() {
        return getValue("ReplaceInTotalSum");
    }

    public void setReplaceInTotalSum(String value) {
        setValue("ReplaceInTotalSum", value);
    }

    public String getReplaceOutTotalSum() {
        return getValue("ReplaceOutTotalSum");
    }

    public void setReplaceOutTotalSum(String value) {
        setValue("ReplaceOutTotalSum", value);
    }

    public String getReplaceTotalDiff() {
        return getValue("ReplaceTotalDiff");
    }

    public void setReplaceTotalDiff(String value) {
        setValue("ReplaceTotalDiff", value);
    }

    /**
     * 一次拜访一张换货单，TID 就是拜访记录ID
     */
    public static MS236_ReplaceEntity createTableEntity(String customerID, String visitID) {
        MS236_ReplaceEntity entity = new MS236_ReplaceEntity();
        entity.setTID(visitID);
        entity.setIsDelete("0");
        entity.setCustomerID(customerID);
        entity.setVisitID(visitID);
        entity.setOptAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setOptPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setOptDate(VSfaInnerClock.getCurrentDateTime4DB());
        return entity;
    }

    public static class DAO extends BaseEntityDao<MS236_ReplaceEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS236_ReplaceEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS236_ReplaceEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
