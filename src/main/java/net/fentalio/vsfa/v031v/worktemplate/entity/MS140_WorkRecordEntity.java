/*
 * Wraps one row of MS140_WorkRecord, which holds start and end coordinates, accuracy, location
 * text and times, plus customer, person, route, vehicle and template references. Each value is a
 * column reached by name. Most getters use getValueNoNull, while IsOutLine, OrderDate,
 * OrderStatusValue and TotalSum use getValue, and the last three have no setter here. The DAO
 * reads a customer's most recent undeleted record and saves records under the table name.
 */
package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;

public class MS140_WorkRecordEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS140_WorkRecord";

    //region getter/setter
    public String getAccountID(){return getValueNoNull("AccountID");}
    public void setAccountID(String value){setValue("AccountID",value);}

    /**
     * Accuracy, LAT, LNG and Location describe the start of the work, and the End* columns below
     * hold the matching values for its end. All of them are kept as strings.
     */
    public String getAccuracy(){return getValueNoNull("Accuracy");}
    public void setAccuracy(String value){setValue("Accuracy",value);}

    public String getCustomerID(){return getValueNoNull("CustomerID");}
    public void setCustomerID(String value){setValue("CustomerID",value);}

    public String getCustomerName(){return getValueNoNull("CustomerName");}
    public void setCustomerName(String value){setValue("CustomerName",value);}

    public String getDeliveryTaskID(){return getValueNoNull("DeliveryTaskID");}
    public void setDeliveryTaskID(String value){setValue("DeliveryTaskID",value);}

    public String getEndAccuracy(){return getValueNoNull("EndAccuracy");}
    public void setEndAccuracy(String value){setValue("EndAccuracy",value);}

    public String getEndDateTime(){return getValueNoNull("EndDateTime");}
    public void setEndDateTime(String value){setValue("EndDateTime",value);}

    public String getEndLAT(){return getValueNoNull("EndLAT");}
    public void setEndLAT(String value){setValue("EndLAT",value);}

    public String getEndLNG(){return getValueNoNull("EndLNG");}
    public void setEndLNG(String value){setValue("EndLNG",value);}

    public String getEndLocation(){return getValueNoNull("EndLocation");}
    public void setEndLocation(String value){setValue("EndLocation",value);}

    public String getIsDelete(){return getValueNoNull("IsDelete");}
    public void setIsDelete(String value){setValue("IsDelete",value);}

    /**
     * Uses getValue rather than getValueNoNull, so callers get whatever BaseEntity returns for an
     * absent column instead of a guaranteed non-null string.
     */
    public String getIsOutLine(){return getValue("IsOutLine");}
    public void setIsOutLine(String value){setValue("IsOutLine",value);}

    public String getLAT(){return getValueNoNull("LAT");}
    public void setLAT(String value){setValue("LAT",value);}

    public String getLNG(){return getValueNoNull("LNG");}
    public void setLNG(String value){setValue("LNG",value);}

    public String getLocation(){return getValueNoNull("Location");}
    public void setLocation(String value){setValue("Location",value);}

    /**
     * OrderDate, OrderStatusValue and TotalSum have no setter in this class; their values come
     * only from the row as loaded.
     */
    public String getOrderDate(){return getValue("OrderDate");}

    public String getOrderStatusValue(){return getValue("OrderStatusValue");}

    public String getPersonID(){return getValueNoNull("PersonID");}
    public void setPersonID(String value){setValue("PersonID",value);}

    public String getPersonName(){return getValueNoNull("PersonName");}
    public void setPersonName(String value){setValue("PersonName",value);}

    public String getRemark(){return getValueNoNull("Remark");}
    public void setRemark(String value){setValue("Remark",value);}

    public String getRouteID(){return getValueNoNull("RouteID");}
    public void setRouteID(String value){setValue("RouteID",value);}

    public String getRoutePlanID(){return getValueNoNull("RoutePlanID");}
    public void setRoutePlanID(String value){setValue("RoutePlanID",value);}

    public String getStartDateTime(){return getValueNoNull("StartDateTime");}
    public void setStartDateTime(String value){setValue("StartDateTime",value);}

    public String getTID(){return getValueNoNull("TID");}
    public void setTID(String value){setValue("TID",value);}

    public String getTotalSum(){return getValue("TotalSum");}

    public String getVehicleID(){return getValueNoNull("VehicleID");}
    public void setVehicleID(String value){setValue("VehicleID",value);}

    public String getWorkDate(){return getValueNoNull("WorkDate");}
    public void setWorkDate(String value){setValue("WorkDate",value);}

    public String getWorkTemplateID(){return getValueNoNull("WorkTemplateID");}
    public void setWorkTemplateID(String value){setValue("WorkTemplateID",value);}

    /**
     * PhoneModel, RS65ID and WorkStepGroupID are write-only here, with no matching getters.
     */
    public void setPhoneModel(String phoneModel) {
        setValue("PhoneModel", phoneModel);
    }

    public void setRS65ID(String rs65ID) {
        setValue("RS65ID", rs65ID);
    }

    public void setWorkStepGroupID(String workStepGroupID) {
        setValue("WorkStepGroupID", workStepGroupID);
    }
    //endregion

    //region 相关DAO
    public static class DAO extends BaseEntityDao<MS140_WorkRecordEntity>
    {
        public DAO(Context context) {
            super(context);
        }
        //region get

        /**
         * 获取客户最近的工作日志
         * @param customerId 客户ID
         * @return 工作日志 MS140
         */
        public MS140_WorkRecordEntity getLastVisitInfo(String customerId) {
            // Sorting by EndDateTime as text only gives the latest record if the stored format
            // sorts in time order. In SQLite, rows with a null EndDateTime come last in descending
            // order, so they are picked only when no dated row exists.
            String sql = "select *\n" +
                    "from MS140_WorkRecord\n" +
                    "where IsDelete = 0\n" +
                    "  and CustomerID = ?1\n" +
                    "order by EndDateTime desc\n" +
                    "limit 1;";
            return super.getItemByArgs(sql, new String[]{customerId});
        }
        //endregion

        //region Insert/Update/Delete/Save

        /** 保存工作日志
         * @param MS140WorkRecord 要保存的工作日志
         */
        public void save(MS140_WorkRecordEntity MS140WorkRecord) {
            // Writes to the table named by TABLE_NAME, so the entity's column keys must match that
            // table.
            super.save(MS140_WorkRecordEntity.TABLE_NAME, MS140WorkRecord);
        }
        //endregion
    }
    //endregion

}
