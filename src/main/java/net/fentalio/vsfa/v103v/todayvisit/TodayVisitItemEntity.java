/*
 * Wraps one customer row of today's visit list as a key/value record, read and written through the
 * BaseEntity getValue and setValue calls. From that record it derives the distance and compass
 * direction from the user, an HH:mm visit time, and the fee and out-of-line flags. Callers pass
 * the user's position to setCurrentLocation before calling getDistance or getDirection, and both
 * results stay cached in fields until the next setCurrentLocation. The nested Dao loads lists of
 * these records from SQL string resources, using the login account, current database time,
 * language code and delivery task as arguments. convert2CustomerEntity copies such lists into
 * CustomerEntity objects.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;

public class TodayVisitItemEntity extends BaseEntity
{
    /**
     * Held as a plain field that only getF11 and setF11 touch; getValue and setValue never read or
     * write it.
     */
    private String F11;
    /**
     * Stays null until setCurrentLocation is called; while null, getDistance gives -1 and
     * getDirection gives "".
     */
    private LocationEx currentUserLocatoin;
    private String currentDirection;
    /**
     * Filled on the first getDealerIdList call and reused for the rest of this object's life.
     */
    private List<String> mDealerIdList;

    /**
     * Copies each item's full value set into a new CustomerEntity and sets its TID to the
     * CustomerID; null or empty input returns an empty list rather than null.
     */
    public static List<CustomerEntity> convert2CustomerEntity(List<TodayVisitItemEntity> customers)
    {
        List<CustomerEntity> dstList = new ArrayList<>();
        if(customers == null || customers.isEmpty()) return dstList;
        for (TodayVisitItemEntity visitCustomer : customers)
        {
            CustomerEntity customer = new CustomerEntity();
            customer.setValues(visitCustomer.getValues());
            customer.setTID(visitCustomer.getCustomerID());
            dstList.add(customer);
        }
        return dstList;
    }
    public static TodayVisitItemEntity fromJson(String json)
    {
        return JsonUtils.fromJson(json, TodayVisitItemEntity.class);
    }

    public String getAddress()
    {
        return getValue("Address");
    }
    public void setAddress(String address)
    {
        setValue("Address",address);
    }

    public String getCPRCategoryCustomerGroupID()
    {
        return getValue("CPRCategoryCustomerGroupID");
    }
    public void setCPRCategoryCustomerGroupID(String value)
    {
        setValue("CPRCategoryCustomerGroupID", value);
    }

    public String getContactor()
    {
        return getValue("Contactor");
    }
    public void setContactor(String contactor)
    {
        setValue("Contactor", contactor);
    }

    public String getContactorPhone()
    {
        return getValueNoNull("ContactorPhone");
    }

    public String getContactorTel()
    {
        return getValue("ContactorTel");
    }
    public void setContactorTel(String contactorTel)
    {
        setValue("ContactorTel", contactorTel);
    }

    public LocationEx getCurrentUserLocatoin()
    {
        return currentUserLocatoin;
    }

    public String getCustomerChannelKey()
    {
        return getValue("CustomerChannelKey");
    }
    public String getCustomerChannelName()
    {
        return getValue("CustomerChannelName");
    }
    public void setCustomerChannelName(String value)
    {
        setValue("CustomerChannelName", value);
    }

    public String getCustomerID()
    {
        return getValueNoNull("CustomerID");
    }
    public void setCustomerID(String customerID)
    {
        setValue("CustomerID", customerID);
    }

    /**
     * A stored name that is null, empty or only whitespace (for example "  ") triggers a database
     * lookup of the name by CustomerID.
     */
    public String getCustomerName()
    {
        String customerInfoName = getValue("CustomerName");
        return TextUtils.isEmptyOrOnlyWhiteSpace(customerInfoName)?getVisitTableCustomerInfoNameWhenNoCustomer(getCustomerID()):customerInfoName;
    }
    public void setCustomerName(String value)
    {
        setValue("CustomerName", value);
    }

    public String getCustomerNumber()
    {
        return getValue("CustomerNumber");
    }
    public void setCustomerNumber(String value)
    {
        setValue("CustomerNumber", value);
    }

    public String getCustormerCategoryKey()
    {
        return getValue("CustormerCategoryKey");
    }
    public void setCustormerCategoryKey(String value)
    {
        setValue("CustormerCategoryKey", value);
    }

    public String getCustormerImage()
    {
        return getValue("CustormerImage");
    }
    public void setCustormerImage(String value)
    {
        setValue("CustormerImage", value);
    }

    /**
     * Runs the dealer query only on the first call; later calls return the same list even if
     * CustomerID has changed since.
     */
    public List<String> getDealerIdList() {
        if(mDealerIdList == null)
            mDealerIdList = DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_by_customer_id, getCustomerID()));
        return mDealerIdList;
    }

    /**
     * 当前位置相对客户的方向
     */
    public String getDirection()
    {
        // null means not yet computed. "" means it was computed but no direction is available.
        // Either way the result is kept until setCurrentLocation sets a new location.
        if(currentDirection != null)
        {
            return currentDirection;
        }
        // A missing user position, or blank customer LAT or LNG, counts as having no direction.
        if(currentUserLocatoin == null ||
                TextUtils.isEmptyOrOnlyWhiteSpace(getLAT()) || TextUtils.isEmptyOrOnlyWhiteSpace(getLNG()))
        {
            return currentDirection = "";
        }

        LocationEx customerLocatoin = LocationUtils.newLocation(getLNG(),getLAT());//注意是先经度再纬度的顺序
        // A null result from newLocation is handled the same way as missing coordinates.
        if(customerLocatoin == null)
        {
            return currentDirection = "";
        }
        return currentDirection = LocationUtils.getDirection(currentUserLocatoin,customerLocatoin);
    }

    /**
     * -1 marks a distance that has not been computed yet.
     */
    private double currentDistance = -1;
    public double getDistance()
    {
        if(currentDistance != -1)
        {
            return currentDistance;
        }
        // Unlike getDirection, these early returns do not store anything, so each call runs the
        // checks again until a distance is found.
        if(currentUserLocatoin == null ||
                TextUtils.isEmptyOrOnlyWhiteSpace(getLAT()) || TextUtils.isEmptyOrOnlyWhiteSpace(getLNG()))
        {
            return -1;
        }

        LocationEx customerLocatoin = LocationUtils.newLocation(getLNG(),getLAT());//注意是先经度再纬度的顺序
        if(customerLocatoin == null)
        {
            return -1;
        }
        // Stores the distanceTo result, so later calls skip the computation until
        // setCurrentLocation clears it.
        return currentDistance = currentUserLocatoin.distanceTo(customerLocatoin);
    }

    /**
     * Starts as true; only setLocalCustomer changes it.
     */
    private boolean isLocalCustomer = true;
    public boolean isLocalCustomer() {
        return isLocalCustomer;
    }
    public void setLocalCustomer(boolean localCustomer) {
        isLocalCustomer = localCustomer;
    }

    @Deprecated
    public boolean isTheOwnerRemoteMode(String customerId) {
        // Returns false for every customerId.
        return false;
    }

    public String getLAT()
    {
        return getValue("LAT");
    }

    public void setLAT(String value)
    {
        setValue("LAT", value);
    }

    public String getLNG()
    {
        return getValue("LNG");
    }

    public void setLNG(String value)
    {
        setValue("LNG", value);
    }

    public String getLastVisitTime()
    {
        // The last visit time is read from the StartDateTime value.
        return getValue("StartDateTime");
    }
    public void setLastVisitTime(String value)
    {
        setValue("StartDateTime", value);
    }
    /**
     * Takes two characters before the first ':' and two after it, so a value ending in "09:35:12"
     * gives "09:35"; returns null for a blank value.
     */
    public CharSequence getLastVisitTimeOnlyHHmm() {
        String dateTime = getLastVisitTime();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(dateTime)) {
            return null;
        }
        int indexStart = dateTime.indexOf(':');
        // Handles the edge cases: with no ':' the index is -1 and -3 fails the test; "9:35" has
        // ':' at index 1, so 1-2 < 0 and the result is null.
        if (indexStart - 2 >= 0 && indexStart + 3 <= dateTime.length()) {
            return dateTime.substring(indexStart - 2, indexStart + 3);
        }
        return null;
    }

    public void setEndDateTime(String value)
    {
        setValue("EndDateTime", value);
    }

    public void setisOutLine(String value)
    {
        setValue("isOutLine", value);
    }

    public String getLevelKey()
    {
        return getValue("CustomerLevelKey");
    }
    public String getLevelName()
    {
        return getValue("CustomerLevelName");
    }

    public void setCustomerLevelName(String value)
    {
        setValue("CustomerLevelName", value);
    }

    public String getPaymentType()
    {
        return getValue("PaymentType");
    }
    public void setPaymentType(String value)
    {
        setValue("PaymentType", value);
    }

    public String getProductCustomerGroupID()
    {
        return getValue("ProductCustomerGroupID");
    }
    public void setProductCustomerGroupID(String value)
    {
        setValue("ProductCustomerGroupID", value);
    }


    /**
     * @return 线路id
     */
    public String getRoutePlanID()
    {
        return getValue("RoutePlanID");
    }

    public String getTypeKey()
    {
        return getValue("CustomerTypeKey");
    }
    public String getTypeName()
    {
        return getValue("CustomerTypeName");
    }
    public void setCustomerTypeName(String value)
    {
        setValue("CustomerTypeName", value);
    }

    public String getVisitActivityID()
    {
        return getValue("VisitActivityID");
    }
    public void setVisitActivityID(String value)
    {
        setValue("VisitActivityID", value);
    }
    public int getVisitStatusCode()
    {
        // Passes -1 as the fallback to obj2int for a missing or non-numeric VisitStatus.
        return Utils.obj2int(getVisitStatusCodeString(), -1);
    }
    public String getVisitStatusCodeString()
    {
        return getValue("VisitStatus");
    }
    public void setVisitStatus(String value)
    {
        setValue("VisitStatus", value);
    }

    /**
     * Binds ?1 twice to the same customerId, once for the work-record table and once for the visit
     * table; the UNION combines both name columns, and valueOfNoNull wraps the result.
     */
    private String getVisitTableCustomerInfoNameWhenNoCustomer(final String customerId) {
        String sql = "SELECT CustomerName\n" +
                "FROM MS140_WorkRecord\n" +
                "WHERE CustomerID = ?1\n" +
                "union\n" +
                "SELECT CustomerInfoName\n" +
                "FROM MS23_Visit\n" +
                "WHERE CustomerID = ?1";
        return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(sql, new String[] { customerId }));
    }

    public String getVisitTypeCustomerGroupID()
    {
        return getValue("VisitTypeCustomerGroupID");
    }
    public void setVisitTypeCustomerGroupID(String value)
    {
        setValue("VisitTypeCustomerGroupID", value);
    }

    public boolean isFee() {
        // The fee-agreement DAO is queried only when IsFeeCustomer is not "1", because ||
        // short-circuits.
        return "1".equals(getValueNoNull("IsFeeCustomer"))
                || MS174_FeeAgreementEntity.DAO.isHadValidFee(getCustomerID());
    }

    /**
     * 获取是否是线外
     * @return 线外:true，线内:false
     */
    public boolean isOutLine() {
        // A missing or unparsable isOutLine falls back to 1, so such rows count as out-of-line;
        // only a value that converts to something other than 1 gives false.
        return Utils.obj2int(getValue("isOutLine"), 1) == 1;
    }

    public String toJson()
    {
        return JsonUtils.toJson(this);
    }

    /**
     * 设置当前用户位置
     * @param userLocation 当前用户位置
     */
    public void setCurrentLocation(LocationEx userLocation)
    {
        this.currentUserLocatoin = userLocation;
        // Clearing the cached distance and direction makes the next getDistance() and
        // getDirection() measure from the new location.
        this.currentDistance = -1;
        this.currentDirection = null;
    }

    public String getF11() {
        return F11;
    }
    public void setF11(String val) {
        this.F11 = val;
    }

    /**
     * Runs queries named by string resources, passing their arguments in the order the query's
     * placeholders expect.
     */
    public static class Dao extends BaseEntityDao<TodayVisitItemEntity>
    {
        public Dao(Context context)
        {
            super(context);
        }

        public List<TodayVisitItemEntity> getPlanedEntitys()
        {
            // Filters planned visits by the logged-in account, the current database time, the
            // configured language and the delivery task.
            return getListByArgs(R.string.sql_todayvisit_get_planned_visit_list,
                    VSfaApplication.getInstance().getLoginEntity().getAccountID(),
                    VSfaInnerClock.getCurrentDateTime4DB(),
                    VSfaConfig.getLanguageCode(),
                    VSfaConfig.getDeliveryTaskID());
        }

        public List<TodayVisitItemEntity> getTodayVisitCustomerListDetailByRouteId(String routeId) {
            // Restricts the routed list to the given routeId, for the current account and database
            // time.
            return getList(R.string.sql_todayvisit_get_routed_visit_list,
                    VSfaApplication.getInstance().getLoginEntity().getAccountID(),
                    VSfaInnerClock.getCurrentDateTime4DB(),
                    routeId);
        }

        /**
         * 非计划拜访
         */
        public List<TodayVisitItemEntity> getUnPlanedEntitys()
        {
            // Unlike the planned query, this one gets no account ID.
            return getListByArgs(R.string.sql_todayvisit_get_unplanned_visit_list,
                    VSfaInnerClock.getCurrentDateTime4DB(),
                    VSfaConfig.getLanguageCode(),
                    VSfaConfig.getDeliveryTaskID());
        }

        /**
         * 获取已下载客户的拜访记录
         */
        public List<TodayVisitItemEntity> getUnPlanedVisitEntitys() {
            // Passes only the current database time to the query.
            return getList(R.string.sql_get_down_customer_visits, VSfaInnerClock.getCurrentDateTime4DB());
        }
    }

}
