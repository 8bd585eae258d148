/*
 * Wraps one customer row for the work-template screens as a key/value entity. Most getters read a
 * named column through BaseEntity's getValue or getValueNoNull, and setters write the column back.
 * Static converters copy the value map, current location and distance between this type,
 * CustomerEntity and TodayVisitItemEntity. Display names and dealer lists are looked up in the
 * local database on first use and kept in fields. Distance and direction are derived from the
 * device location and the row's LAT/LNG, and stay cached until setCurrentLocation resets them. The
 * nested DAO runs named SQL resources that return lists of these rows.
 */
package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v103v.todayvisit.TodayVisitItemEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;

/**
 * Column values live in the BaseEntity value map. The plain instance fields declared below hold
 * only runtime data and lookup caches, kept apart from that map.
 */
public class WorkCustomerEntity extends BaseEntity {
    /**
     * Visit status codes. getVisitStatusCode parses the VisitStatus column for comparison with
     * these, with -1 as the fallback passed to Utils.obj2int.
     */
    public static final int VISIT_STATU_CODE_01_拜访中 = 1;
    public static final int VISIT_STATU_CODE_02_未拜访 = 2;
    public static final int VISIT_STATU_CODE_03_已拜访 = 3;
    public static final int VISIT_STATU_CODE_04_待配送 = 4;

//region 静态函数==============================================================================================================================
private static SoftReference<DAO> mDAOSoftReference;
/**
 * Lazily builds the shared DAO on the application instance and keeps it behind a SoftReference.
 * The collector may drop it under memory pressure, and the next call then builds a new one.
 */
public static DAO DAO() {
    if (mDAOSoftReference == null || mDAOSoftReference.get() == null) {
        mDAOSoftReference = new SoftReference<>(new DAO(VSfaApplication.getInstance()));
    }
    return mDAOSoftReference.get();
}

/**
 * Converts element by element and keeps list order. The result is presized to the input, an empty
 * input gives an empty list, and the input list itself must not be null.
 */
public static List<CustomerEntity> change2CustomerEntityList(List<WorkCustomerEntity> workCustomerEntityList) {
    List<CustomerEntity> customerEntityList = new ArrayList<>(workCustomerEntityList.size());
    for(WorkCustomerEntity e : workCustomerEntityList)
    {
        customerEntityList.add(e.changeWorkCustomer2CustomerEntity());
    }
    return customerEntityList;
}

public static WorkCustomerEntity changeCustomer2WorkCustomerEntity(CustomerEntity customer) {
    WorkCustomerEntity workCustomerEntity = new WorkCustomerEntity();
    // Location must be set before distance, because setCurrentLocation resets the cached distance
    // to -1 and the direction to null. Swapping these two lines would lose the copied distance.
    workCustomerEntity.setCurrentLocation(customer.getCurrentLocation());
    workCustomerEntity.setCurrentDistance(customer.getDistance());
    workCustomerEntity.setValues(customer.getValues());
    // CustomerID is written after the value map is copied, so the source's TID wins over any
    // CustomerID column the map carried.
    workCustomerEntity.setCustomerID(customer.getTID());
    return workCustomerEntity;
}

/**
 * 注意:CustomerChannelName没有转换
 */
public static WorkCustomerEntity changeCustomer2WorkCustomerEntity(TodayVisitItemEntity customer) {
    WorkCustomerEntity workCustomerEntity = new WorkCustomerEntity();
    // Same order as the CustomerEntity overload: location first, then distance, so the reset
    // inside setCurrentLocation does not wipe the copied distance.
    workCustomerEntity.setCurrentLocation(customer.getCurrentUserLocatoin());
    workCustomerEntity.setCurrentDistance(customer.getDistance());
    workCustomerEntity.setValues(customer.getValues());

    // After the whole value map is copied, these fields are written again through the
    // TodayVisitItemEntity getters. Their results therefore replace whatever the map held under
    // the same keys.
    workCustomerEntity.setCustomerID(customer.getCustomerID());
    workCustomerEntity.setCustomerName(customer.getCustomerName());
    workCustomerEntity.setCustomerNumber(customer.getCustomerNumber());
    workCustomerEntity.setLAT(customer.getLAT());
    workCustomerEntity.setLNG(customer.getLNG());
    workCustomerEntity.setAddress(customer.getAddress());

    workCustomerEntity.setPaymentType(customer.getPaymentType());
    workCustomerEntity.setContactor(customer.getContactor());
    workCustomerEntity.setProductCustomerGroupID(customer.getProductCustomerGroupID());

    return workCustomerEntity;
}

//endregion

//region 成员函数==============================================================================================================================

public CustomerEntity changeWorkCustomer2CustomerEntity() {
    // Reverse of changeCustomer2WorkCustomerEntity: getCustomerID, which may fall back to TID,
    // becomes the customer's TID. Calling getDistance here may compute and cache the distance on
    // this entity before it is copied.
    CustomerEntity customer = new CustomerEntity();
    customer.setCurrentLocation(getCurrentUserLocatoin());
    customer.setCurrentDistance(getDistance());
    customer.setValues(getValues());
    customer.setTID(getCustomerID());
    return customer;
}

//region 系统字段=============================================================================
public String getTID() {return getValueNoNull("TID");}
public void setTID(String value) {setValue("TID", value);}

/**
 * Coordinates are kept as strings. getDistance and getDirection treat a blank LAT or LNG as having
 * no position.
 */
public String getLAT() {return getValueNoNull("LAT");}
public void setLAT(String value) {setValue("LAT", value);}
public String getLNG() {return getValueNoNull("LNG");}
public void setLNG(String value) {setValue("LNG", value);}

public String getRemark() {return getValueNoNull("Remark");}
public void setRemark(String value) {setValue("Remark", value);}

public String getMaxScore() {return getValueNoNull("MaxScore");}
public void setMaxScore(String value) {setValue("MaxScore", value);}
public String getTargetScore() {return getValueNoNull("TargetScore");}
public void setTargetScore(String value) {setValue("TargetScore", value);}

public String getIsDelete() { return getValue("IsDelete"); }
public void setIsDelete(String value) { setValue("IsDelete", value); }

public String getIsEnabled() { return getValue("IsEnabled"); }
public void setIsEnabled(String value) { setValue("IsEnabled", value); }

/**
 * Reads IsOutLine first and, when that is blank, isOutLine, which is the key setIsOutLine writes.
 * The value goes to Utils.obj2int with default 1, so "0" gives false and "1" gives true, and the
 * default applies to anything obj2int cannot parse.
 */
public boolean isOutLine() {
    String isOutLine = getValue("IsOutLine");
    if(TextUtils.isEmptyOrOnlyWhiteSpace(isOutLine)){
        isOutLine = getValue("isOutLine");
    }
    return Utils.obj2int(isOutLine,1) == 1;
}
public void setIsOutLine(String value) {
    setValue("isOutLine", value);
}

public String getStatusKey() { return getValue("StatusKey"); }
public void setStatusKey(String value) { setValue("StatusKey", value); }
//endregion 系统字段=============================================================================

//region 基础字段=============================================================================
public String getCustomerNumber() {
    return getValueNoNull("CustomerNumber");
}
public void setCustomerNumber(String value) {
    setValue("CustomerNumber", value);
}
/**
 * Falls back to the TID column when CustomerID is blank. The database lookups below all key on
 * this value, so it decides which stored customer row they match.
 */
public String getCustomerID() {
    String customerID = getValueNoNull("CustomerID");
    if(TextUtils.isEmptyOrOnlyWhiteSpace(customerID)){
        customerID = getValueNoNull("TID");
    }
    return customerID;
}
public void setCustomerID(String value) {
    setValue("CustomerID", value);
}
public String getCustomerName() {
    return getValueNoNull("CustomerName");
}
public void setCustomerName(String value) {
    setValue("CustomerName", value);
}
public String getCustomerTypeKey() {
    return getValue("CustomerTypeKey");
}
public void setCustomerTypeKey(String value) {
    setValue("CustomerTypeKey", value);
}
public String getCustormerCategoryKey() {
    return getValue("CustormerCategoryKey");
}
public void setCustormerCategoryKey(String value) {
    setValue("CustormerCategoryKey", value);
}
/**
 * When the row has no level key, the customer is fetched by TID through
 * CustomerDao.getLocalOrRemoteCustomerEntityByTid. The key found is returned but not written back,
 * so every call with a blank key repeats the fetch. Null comes back when no entity is found.
 */
public String getCustomerLevelKey() {
    String ret = getValue("CustomerLevelKey");
    if(TextUtils.isEmptyOrOnlyWhiteSpace(ret)){
        CustomerEntity entity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getTID());
        if(entity != null){
            ret = entity.getValue("CustomerLevelKey");
        }
    }
    return ret;
}
public void setCustomerLevelKey(String value) {
    setValue("CustomerLevelKey", value);
}
public String getContactor() { return getValueNoNull("Contactor"); }
public void setContactor(String value) { setValue("Contactor", value); }
public String getContactorPhone() { return getValueNoNull("ContactorPhone"); }
public void setContactorPhone(String value) { setValue("ContactorPhone", value); }
public String getContactorTel() { return getValue("ContactorTel"); }
public void setContactorTel(String value) { setValue("ContactorTel", value); }
/**
 * Prefers ContactorPhone and reads ContactorTel only when the phone is blank.
 */
public String getContactorPhoneOrTel(){
    String phoneNum = getContactorPhone();
    if(TextUtils.isEmptyOrOnlyWhiteSpace(phoneNum)){
        phoneNum = getContactorTel();
    }
    return phoneNum;
}
public String getContactorDuty() { return getValue("ContactorDuty"); }
public void setContactorDuty(String value) { setValue("ContactorDuty", value); }
public String getFax() { return getValueNoNull("Fax"); }
public void setFax(String value) { setValue("Fax", value); }
public String getAddress() { return getValueNoNull("Address"); }
public void setAddress(String value) { setValue("Address", value); }
public String getChainStore() { return getValue("ChainStore"); }
public void setChainStore(String value) { setValue("ChainStore", value); }
public String getChannel() { return getValue("Channel"); }
public void setChannel(String value) { setValue("Channel", value); }
/**
 * The getter and setter use the column VisitTypeCustomerGroupID, not a column named after the
 * method.
 */
public String getVisitCustomerGroupID() { return getValue("VisitTypeCustomerGroupID"); }
public void setVisitCustomerGroupID(String value) { setValue("VisitTypeCustomerGroupID", value); }
public String getPriceCustomerGroupID() { return getValue("PriceCustomerGroupID"); }
public void setPriceCustomerGroupID(String value) { setValue("PriceCustomerGroupID", value); }
public String getCPRCategoryCustomerGroupID() { return getValue("CPRCategoryCustomerGroupID"); }
public void setCPRCategoryCustomerGroupID(String value) { setValue("CPRCategoryCustomerGroupID", value); }
public String getProductCustomerGroupID() { return getValue("ProductCustomerGroupID"); }
public void setProductCustomerGroupID(String value) { setValue("ProductCustomerGroupID", value); }
public String getWorkCustomerGroupID() { return getValue("WorkCustomerGroupID"); }
public void setWorkCustomerGroupID(String value) { setValue("WorkCustomerGroupID", value); }
public String getPaymentType() { return getValue("PaymentType"); }
public void setPaymentType(String value) { setValue("PaymentType", value); }
public String getCustormerImage() { return getValue("CustormerImage"); }
public void setCustormerImage(String value) { setValue("CustormerImage", value); }

/**
 * Looks up the channel name for the current language in the C403 key tree, matching the stored
 * MS07_Customer row by getCustomerID. The result is held in mCustomerChannelName, so later changes
 * to the ID or language are not seen. A null result leaves the field null, and the query runs
 * again on the next call.
 */
public String getCustomerChannelName() {
    if (mCustomerChannelName == null) {
        mCustomerChannelName = DBHelper.getStringByArgs("SELECT\n" +
                "\tTYPE.Value \n" +
                "FROM\n" +
                "\tMS07_Customer AS C\n" +
                "\tINNER JOIN SCM05_LesseeTreeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
                "\tAND TYPE.IsEnabled = 1 \n" +
                "\tAND TYPE.[KEY] = C.Channel \n" +
                "\tAND TYPE.CodeCategory= 'C403' \n" +
                "\tAND TYPE.LanguageKey = ?1 \n" +
                "\tAND C.TID = ?2",
                new String[]{VSfaConfig.getLanguageCode(), getCustomerID()});
    }
    return mCustomerChannelName;
}
public void setCustomerChannelName(String value) {setValue("CustomerChannelName", value);}
    
public String getIsCurrentOrg(){return getValue("IsCurrentOrg");}   
public String getOrgName(){return getValueNoNull("OrgName");}
//endregion

//region 非基础字段=============================================================================
public String getF11(){ return F11; }
public void setF11(String F11){ this.F11 = F11; }
public String getHadAsset(){return getValueNoNull("IsAsset");}
public String getIsAbleToTakeOver(){return getValue("IsAbleToTakeOver");}
public String getIsMyCustomer(){return getValue("IsMyCustomer");}

    /**
     * The last visit time is read from the StartDateTime column.
     */
    public String getLastVisitTime(){return getValue("StartDateTime"); }

    /**
     * Cuts five characters around the first colon: the two before it, the colon, and the two
     * after. For "T09:35:10" the colon is at index 3, giving substring(1, 6) = "09:35". Null comes
     * back for a blank value, no colon (index -1), a colon at index 0 or 1, or fewer than two
     * characters after the colon, as in "09:3".
     */
    public CharSequence getLastVisitTimeOnlyHHmm() {
        String text = getLastVisitTime();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(text))
            return null;
        //取第一个冒号前后的 HH:mm
        int indexOfColon = text.indexOf(':');
        if ((indexOfColon - 2) < 0 || (indexOfColon + 3) > text.length())
            return null;
        else return text.substring(indexOfColon - 2, indexOfColon + 3);
    }
/**
 * Same lookup and caching as getCustomerChannelName, but against SCM04_LesseeKey and skipping keys
 * whose ShowType is set to anything but 1. The level key comes from the stored MS07_Customer row
 * matched by getCustomerID, not from this object's CustomerLevelKey value.
 */
public String getLevelName() {
    if (mLevelName == null) {
        mLevelName = DBHelper.getStringByArgs("SELECT\n" +
                "\tTYPE.Value \n" +
                "FROM\n" +
                "\tMS07_Customer AS C\n" +
                "\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
                "\tAND TYPE.IsEnabled = 1 \n" +
                "\tAND (TYPE.ShowType IS NULL OR TYPE.ShowType = 1)\n"+
                "\tAND TYPE.[KEY] = C.CustomerLevelKey \n" +
                "\tAND TYPE.LanguageKey = ?1 \n" +
                "\tAND C.TID = ?2",
                new String[]{VSfaConfig.getLanguageCode(), getCustomerID()});
    }
    return mLevelName;
}
public void setCustomerLevelName(String value) {
    setValue("CustomerLevelName", value);
}
    /**
     * Type-name counterpart of getLevelName. It joins on CustomerTypeKey with the same ShowType
     * and language filters and the same once-per-object caching.
     */
    public String getTypeName() {
        if (mTypeName == null) {
            mTypeName = DBHelper.getStringByArgs("SELECT\n" +
                    "\tTYPE.Value \n" +
                    "FROM\n" +
                    "\tMS07_Customer AS C\n" +
                    "\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
                    "\tAND TYPE.IsEnabled = 1 \n" +
                    "\tAND (TYPE.ShowType IS NULL OR TYPE.ShowType = 1)\n"+
                    "\tAND TYPE.[KEY] = C.CustomerTypeKey \n" +
                    "\tAND TYPE.LanguageKey = ?1 \n" +
                    "\tAND C.TID = ?2",
                    new String[]{VSfaConfig.getLanguageCode(), getCustomerID()});
        }
        return mTypeName;
    }

public void setCustomerTypeName(String value) {
    setValue("CustomerTypeName", value);
}
public String getBlockID(){return getValue("BlockID");}
public void setBlockID(String value) {
    setValue("BlockID", value);
}
public String getAddDate(){return getValue("AddDate");}
public void setAddDate(String value) {
    setValue("AddDate", value);
}
public String getStateRegionID(){return getValue("StateRegionID");}
public void setStateRegionID(String value) {
    setValue("StateRegionID", value);
}
/**
 * Returns null without a lookup when StateRegionID is blank. Otherwise the name comes from the
 * StateRegionTreeEntityV2 Dao on every call, with no caching.
 */
public String getStateRegionName(){
    if (TextUtils.isEmptyOrOnlyWhiteSpace(getStateRegionID()))
        return null;
    return StateRegionTreeEntityV2.Dao.getStateRegionName(getStateRegionID());
}
    public String getRoutePlanID(){return getValue("RoutePlanID");}
    public void setRoutePlanID(String value){setValue("RoutePlanID", value);}
    public String getRouteID(){return getValue("RouteID");}
    public void setRouteID(String value) {setValue("RouteID", value);}
public String getNotVisitDayCount(){return getValue("NotVisitDayCount");}
public String getTenDayVisitCount() { return getValue("TenDayVisitCount"); }
public void setTenDayVisitCount(String value) { setValue("TenDayVisitCount", value); }
/**
 * 当前访销状态
 */
public String getVisitStatusCodeString(){return getValue("VisitStatus");}
    
/**
 * 当前访销状态
 */
public int getVisitStatusCode() {
        // Compare the result with the VISIT_STATU_CODE constants. -1 is the fallback for values
        // obj2int cannot parse, such as a blank status.
        return Utils.obj2int(getVisitStatusCodeString(), -1);
    }

    	public void setVisitStatusCodeString(String value){setValue("VisitStatus", value);}

/**
 * Only the exact string "1" in the IsAsset column counts as true.
 */
public boolean isAsset() { return "1".equals(getHadAsset()); }
public boolean isFee(){
    // The short-circuit || means the fee-agreement lookup in MS174_FeeAgreementEntity runs only
    // when the IsFeeCustomer column is not "1".
    return "1".equals(getValueNoNull("IsFeeCustomer")) || MS174_FeeAgreementEntity.DAO.isHadValidFee(getCustomerID());
    }
/**
 * F15 is lowercased before the comparison, so the stored value matches regardless of its letter
 * case.
 */
public boolean isJMLYPShuiZhiFa(){return "57d86507-0bee-46f1-9c11-288f7664c5e2".equals(getValueNoNull("F15").toLowerCase());}//客户类型----水指法

//endregion

//region 临时字段(运行时数据)
public LocationEx getCurrentUserLocatoin() {
    return currentUserLocatoin;
}
private LocationEx currentUserLocatoin;
/**
 * The distance and the cached direction are both reset here, so they are computed again for the
 * new location.
 */
public void setCurrentLocation(LocationEx value) {
    currentUserLocatoin = value;
    // -1 is the marker getDistance treats as not yet computed.
    currentDistance = -1;
    currentDirection = null;
}
/**
 * -1 means unknown or not computed. getDistance also returns -1 when no distance can be derived.
 */
private double currentDistance = -1;
private String currentDirection = null;
public String getDirection() {
    // Any result, even "" for a missing location or coordinates, is cached and returned until
    // setCurrentLocation resets it.
    if (currentDirection != null) return currentDirection;
    if(currentUserLocatoin == null)
    {
        return currentDirection = "";
    }
    else if(TextUtils.isEmptyOrOnlyWhiteSpace(getLAT())
            || TextUtils.isEmptyOrOnlyWhiteSpace(getLNG())
            ) {
        return currentDirection = "";
    }
    else
    {
        // newLocation takes longitude first, then latitude. A null result is handled like missing
        // coordinates.
        LocationEx toLocation = LocationUtils.newLocation(getLNG(), getLAT());
        if(toLocation == null)
        {
            return currentDirection = "";
        }
        else
        {
            // The direction runs from the user's location toward the customer's coordinates.
            return currentDirection = LocationUtils.getDirection(currentUserLocatoin, toLocation);
        }
    }
}
/**
 * Unlike getDirection, failures are not cached. Each failing path stores -1, the not-computed
 * marker, so every call retries until both a location and coordinates exist. Any value other than
 * -1 set through setCurrentDistance is returned as is, without checking it against the
 * coordinates.
 */
public double getDistance() {
    if(currentDistance == -1){
        if(currentUserLocatoin == null)
        {
            return currentDistance = -1;
        }
        else if(TextUtils.isEmptyOrOnlyWhiteSpace(getLAT())
                || TextUtils.isEmptyOrOnlyWhiteSpace(getLNG())) {
            return currentDistance = -1;
        }
        else
        {
            LocationEx toLocation = LocationUtils.newLocation(getLNG(), getLAT());
            if(toLocation == null)
            {
                return currentDistance = -1;
            }
            // The result is stored so that later calls skip the computation until
            // setCurrentLocation or setCurrentDistance changes it.
            currentDistance = toLocation.distanceTo(currentUserLocatoin);
        }
    }
    return currentDistance;
}
/**
 * Passing -1 makes getDistance compute the distance again on the next call. The converters use
 * this setter to carry over a distance already computed on the source.
 */
public void setCurrentDistance(double value) {currentDistance = value;}
@Deprecated
public boolean isTheOwnerRemoteMode(String accountID) {
    return false;
}
//endregion 临时字段(运行时数据)

//endregion 成员函数=============================================================================
private ArrayList<String> mDealerIdList;
/**
 * Lazy caches filled by their getters on first use. None is cleared, so each keeps the values and
 * database state from its first call.
 */
private List<KeyValueEntity> mDealerIdAndNameList;
private String mCustomerChannelName;
private String mTypeName;
private String mLevelName;
/**
 * Held in this field rather than in the value map that the column getters read.
 */
private String F11;


/**
 * Parses DealerList as comma-separated id@name entries. For example, "a1@Shop A,b2@Shop B" gives
 * keys a1 and b2 with their names. An entry that does not split into exactly two parts on @ is
 * logged and skipped. If no entry survives, including when DealerList is empty, the list is loaded
 * from the database by TID instead. The result is cached, so later changes to DealerList are not
 * seen.
 */
public List<KeyValueEntity> getDealerIdAndNameList(){
    if(mDealerIdAndNameList == null){
        mDealerIdAndNameList = new ArrayList<>();
        String dealerList = getValueNoNull("DealerList");
        for(String dealer : TextUtils.fastSplit(',',dealerList)){
            String[] dealerArray = TextUtils.fastSplit('@',dealer);
            if(dealerArray == null || dealerArray.length != 2){
                LogEx.w(this.getClass().getSimpleName(),"getDealerIdAndNameList","TID@CustomerName格式不正确=",dealer,dealerArray);
                continue;
            }
            mDealerIdAndNameList.add(new KeyValueEntity(dealerArray[0],dealerArray[1]));
        }
        if(mDealerIdAndNameList.isEmpty()){//DealerList为空时从数据库查询
            mDealerIdAndNameList  = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_dealer_id_and_name_by_customer_id,new String[]{getTID()}));
        }
    }
    return mDealerIdAndNameList;
}

/**
 * Built from getDealerIdAndNameList, so the first call may trigger that parse or query. Keys are
 * lowercased so callers can compare dealer IDs regardless of case. The list is cached on its own,
 * apart from the id/name list.
 */
public List<String> getDealerIdLowerCaseList(){
    if(mDealerIdList == null){
        mDealerIdList = new ArrayList<>();
        for(KeyValueEntity entity:getDealerIdAndNameList()){
            mDealerIdList.add(entity.getKey().toLowerCase());
        }
    }
    return mDealerIdList;
}

//region DAO================
public static class DAO extends BaseEntityDao<WorkCustomerEntity> {
    public static int getPlannedCustomerListCount() {
        // The count query is bound to the current time from VSfaInnerClock, and its string result
        // is turned into an int with Utils.obj2int.
        return Utils.obj2int(DBHelper.getStringByArgs(R.string.sql_get_planned_customer_list_count, new String[]{VSfaInnerClock.getCurrentDateTime4DB()}));
    }

    public static int getCustomerListCountByRouteId(String routeID) {
        // The route ID is the only bound argument, and the string result is converted like the
        // planned count above.
        return Utils.obj2int(DBHelper.getStringByArgs(R.string.sql_get_customer_list_count_by_route_id, new String[]{routeID}));
    }

    public List<WorkCustomerEntity> getCustomerListByRouteIdUnVisit(String routeID,
                                                                    String orderFieldName,
                                                                    String isOnlyShowOutOfDateVisit,
                                                                    String keyword
                                                                    ) {
        // Arguments are passed positionally in this order: route, order field, current time,
        // out-of-date flag, keyword. The order field is bound as a value like the others.
        return super.getListByArgs(R.string.sql_get_customer_list_by_route_id_unvisit_200923,
                new String[]{routeID,
                        orderFieldName,
                        VSfaInnerClock.getCurrentDateTime4DB(),
                        isOnlyShowOutOfDateVisit,
                        keyword});
    }

        public List<WorkCustomerEntity> getCustomerList4BuFang(String departmentKey,String keyWords) {
            // The current time goes first, then the department key and keywords.
            return getListByArgs(R.string.sql_get_customer_list_4_bufang,
                    new String[]{VSfaInnerClock.getCurrentDateTime4DB(),departmentKey,keyWords});
        }
    public List<WorkCustomerEntity> getCurrentAccountCustomerList(String keyWord) {
        return super.getListByArgs(R.string.sql_get_all_customer, new String[]{keyWord});
    }

    /**
     * Takes a Context for BaseEntityDao. The static DAO() accessor passes the application
     * instance.
     */
    public DAO(Context context) {
        super(context);
    }


    public List<WorkCustomerEntity> getPlannedCustomerListUnVisit(String customerRegionID, String plannedDate, String visitingCustomerID) {
        // Binds region, current time, planned date and the customer now being visited, in that
        // order.
        return super.getListByArgs(R.string.sql_get_planned_customer_list_unvisit, new String[]{customerRegionID, VSfaInnerClock.getCurrentDateTime4DB(), plannedDate, visitingCustomerID});
    }

    public List<WorkCustomerEntity> getPlannedDeliveryCustomerListUnVisit(String customerRegionID, String plannedDate) {
        return super.getListByArgs(R.string.sql_get_planned_delivery_customer_list_unvisit, new String[]{plannedDate});
    }

    public WorkCustomerEntity getVisitingCustomer(String visitingCustomerID) {
        // Returns the first row of the visiting-customer query, or null when it returns none.
        List<WorkCustomerEntity> list = getListByArgs(R.string.sql_get_customer_visiting, new String[]{visitingCustomerID});
        if (list.size() <= 0) return null;
        else return list.get(0);
    }

    public List<WorkCustomerEntity> getVisitedCustomerList(String templateID) {
        // Binds the current time, then the template ID.
        return super.getListByArgs(R.string.sql_get_visited_customer_by_templateID, new String[]{VSfaInnerClock.getCurrentDateTime4DB(), templateID});
    }

    public List<WorkCustomerEntity> getCustomerListDetailByRouteId (String routeId) {
        // The route ID is the only bound argument.
        return getListByArgs(R.string.get_routeInfo_in_lineinfo_200923,new String[]{routeId});
    }
}
//endregion

}
