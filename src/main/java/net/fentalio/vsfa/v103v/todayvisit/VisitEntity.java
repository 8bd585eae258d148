package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v104v.work.entity.VisitLastEntity;

/**
 * A visit of MS23_Visit (old visit flow): written when the visit is finished, and listed with
 * its last state in the visit review.
 */
public class VisitEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS23_Visit";

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setAccountID(String value) {
        setValue("AccountID", value);
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public void setCustomerInfoName(String value) {
        setValue("CustomerInfoName", value);
    }

    public void setDeliveryTaskID(String value) {
        setValue("DeliveryTaskID", value);
    }

    public void setEndDateTime(String value) {
        setValue("EndDateTime", value);
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public void setIsOutLine(String value) {
        setValue("IsOutLine", value);
    }

    public void setJudge(String value) {
        setValue("Judge", value);
    }

    public void setLAT(String value) {
        setValue("LAT", value);
    }

    public void setLNG(String value) {
        setValue("LNG", value);
    }

    public void setLocation(String value) {
        setValue("Location", value);
    }

    public void setMS48ID(String value) {
        setValue("MS48ID", value);
    }

    public void setPersonID(String value) {
        setValue("PersonID", value);
    }

    public void setPersonName(String value) {
        setValue("PersonName", value);
    }

    public void setRemark(String value) {
        setValue("Remark", value);
    }

    public void setRouteID(String value) {
        setValue("RouteID", value);
    }

    public void setRoutePlanID(String value) {
        setValue("RoutePlanID", value);
    }

    public void setStartDateTime(String value) {
        setValue("StartDateTime", value);
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public void setVehicleID(String value) {
        setValue("VehicleID", value);
    }

    public void setVisitActivityID(String value) {
        setValue("VisitActivityID", value);
    }

    public void setVisitStatus(String value) {
        setValue("VisitStatus", value);
    }

    public void setVisitTypeID(String value) {
        setValue("VisitTypeID", value);
    }

    public static class VisitEntityDao extends BaseEntityDao<VisitEntity> {
        public VisitEntityDao(Context context) {
            super(context);
        }

        public void save(VisitEntity entity) {
            save(TABLE_NAME, entity);
        }
    }

    /** The visits for the review list, newest first. */
    public static class VisitLastEntityDao extends BaseEntityDao<VisitLastEntity> {
        public VisitLastEntityDao(Context context) {
            super(context);
        }

        public List<VisitLastEntity> getVisitList() {
            return getListByArgs(R.string.sql_get_review_visit_list);
        }
    }
}
