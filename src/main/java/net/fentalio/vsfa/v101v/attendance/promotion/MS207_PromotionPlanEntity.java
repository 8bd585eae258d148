package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;

/**
 * A promoter's plan for a day (MS207_PromotionPlan): the store and the shift (MS208 flight).
 */
public class MS207_PromotionPlanEntity extends BaseEntity {

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public String getPromotionFlightID() {
        return getValue("PromotionFlightID");
    }

    public static class DAO extends BaseEntityDao<MS207_PromotionPlanEntity> {
        public DAO(Context context) {
            super(context);
        }

        /** The plan of the day whose shift has not ended at the time ("HH:mm"), earliest shift first. */
        public MS207_PromotionPlanEntity getSpecifiedSignInTimePlan(String planDate, String hm) {
            return getItemByArgs(R.string.sql_get_promotion_plan_for_sign_in, planDate, hm);
        }

        /** The plan of the day whose shift has begun by the time ("HH:mm"), latest shift first. */
        public MS207_PromotionPlanEntity getSpecifiedSignOutTimePlan(String planDate, String hm) {
            return getItemByArgs(R.string.sql_get_promotion_plan_for_sign_out, planDate, hm);
        }
    }
}
