package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 客户的拜访日期（MS218_CustomerVisitDateTime）：最近一次和上一次拜访的日期，用来算多少天未拜访
 */
public class MS218_CustomerVisitDateTimeEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS218_CustomerVisitDateTime";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getVisitDate() {
        return getValue("VisitDate");
    }

    public void setVisitDate(String value) {
        setValue("VisitDate", value);
    }

    public String getLastVisitDate() {
        return getValue("LastVisitDate");
    }

    public void setLastVisitDate(String value) {
        setValue("LastVisitDate", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public static class DAO extends BaseEntityDao<MS218_CustomerVisitDateTimeEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS218_CustomerVisitDateTimeEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS218_CustomerVisitDateTimeEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }

        /**
         * 拜访后记下今天为最近拜访日期；原来的最近拜访日期若不是今天，移作上一次拜访日期
         */
        public static void saveVisitDateAndLastVisitDate(Context context, String customerID) {
            String now = VSfaInnerClock.getCurrentDateTime4DB();
            String today = VSfaInnerClock.getCurrentDateTime(VSfaInnerClock.PATTERN_YMD3);
            DAO dao = new DAO(context);
            List<MS218_CustomerVisitDateTimeEntity> list = dao.getListByArgs(R.string.sql_get_ms218_by_customer, customerID);
            MS218_CustomerVisitDateTimeEntity entity;
            if (list == null || list.isEmpty()) {
                entity = new MS218_CustomerVisitDateTimeEntity();
                entity.setTID(customerID);
                entity.setCustomerID(customerID);
                entity.setIsDelete("0");
            } else {
                entity = list.get(0);
                String visitDate = TextUtils.valueOfNoNull(entity.getVisitDate());
                if (!visitDate.startsWith(today)) {
                    entity.setLastVisitDate(visitDate);
                }
            }
            entity.setVisitDate(now);
            dao.save(entity);
        }

        /**
         * 距最近一次拜访的天数；没有拜访记录时为 -1
         */
        public static int getUnVisitCount(String customerID) {
            Object value = DBHelper.getScalarByArgs(R.string.sql_get_ms218_unvisit_day_count,
                    TextUtils.valueOfNoNull(customerID), VSfaInnerClock.getCurrentDateTime(VSfaInnerClock.PATTERN_YMD3));
            return Utils.obj2int(value, -1);
        }
    }
}
