/*
 * Wraps one customer row in a key-value entity for the visit workflow and derives values the row
 * lacks: distance and direction from a user location supplied by the caller, and type, level and
 * channel names looked up by SQL on first use. These derived values are cached in fields, and
 * setCurrentLocation clears only the location caches, so it must be called before getDistance or
 * getDirection. Conversion helpers copy values to and from CustomerEntity, moving the id between
 * TID and CustomerID. The nested DAO runs route, plan and visit queries from string resources, and
 * many of them are bound to the inner clock's current time.
 */
package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.StateRegionTreeEntity;

/**
*Description:
* 客户档案实体类
*/
public class WorkCustomerEntity extends BaseEntity {
	
	//=========拜访状态=========
	public static final int VISIT_STATU_CODE_01_拜访中 = 1;
	/**
	 * Codes are compared with getVisitStatusCode. That method passes -1 as its fallback, which
	 * lies outside the range 1 to 3.
	 */
	public static final int VISIT_STATU_CODE_02_未拜访 = 2;
	public static final int VISIT_STATU_CODE_03_已拜访 = 3;

	/**
	 * Location that distance and direction are measured from. It stays null until
	 * setCurrentLocation is called, and while it is null both getters report their unknown values.
	 */
	private LocationEx currentUserLocatoin;
    /**
     * Cache for getDistance: null means not yet computed and -1 means unknown. A boxed Float is
     * used so that null can mark an empty cache.
     */
    private Float currentDistance = null;
	/**
	 * Cache for getDirection: null means not yet computed and an empty string means unknown.
	 */
	private String currentDirection = null;
	/**
	 * Lazy caches for the names looked up by SQL. A null query result leaves the field null, so
	 * the query runs again on the next call.
	 */
	private String mTypeName;
	private String mLevelName;
	private String mCustomerChannelName;
	/**
	 * LastVisitTime and F11 are held in plain fields instead of being stored through setValue, so
	 * the conversion helpers, which copy getValues, do not carry them.
	 */
	private String LastVisitTime;/*上次拜访时间*/
	private String F11;
	/**
	 * The soft reference lets the shared DAO be collected under memory pressure. DAO() builds a
	 * new one with the application context whenever the reference is missing or has been cleared.
	 */
	private static SoftReference<DAO> mDAOSoftReference;
	public static DAO DAO() {
		if(mDAOSoftReference == null || mDAOSoftReference.get() == null){
			mDAOSoftReference = new SoftReference<DAO>(new DAO(VSfaApplication.getInstance()));
		}
		return mDAOSoftReference.get();
	}
	/**
	 * Copies the customer's values and then sets CustomerID from its TID. This makes getCustomerID
	 * return the customer's TID even when the copied values carry no CustomerID.
	 */
	public static WorkCustomerEntity changeCustomer2WorkCustomerEntity(CustomerEntity customerEntity){
		WorkCustomerEntity workCustomerEntity = new WorkCustomerEntity();
		workCustomerEntity.setValues(customerEntity.getValues());
		workCustomerEntity.setCustomerID(customerEntity.getTID());
		return workCustomerEntity;
	}
	/**
	 * Reverses changeCustomer2WorkCustomerEntity. After the values are copied, TID is overwritten
	 * with getCustomerID, which is CustomerID when that is set and TID otherwise.
	 */
	public CustomerEntity changeWorkCustomer2CustomerEntity(){
		CustomerEntity customerEntity = new CustomerEntity();
		customerEntity.setValues(this.getValues());
		customerEntity.setTID(this.getCustomerID());
		return customerEntity;
	}
	public static List<CustomerEntity> change2CustomerEntityList(List<WorkCustomerEntity> list){
		// The list is presized to the input size, and each output entry matches the input entry at
		// the same position.
		List<CustomerEntity> list2 = new ArrayList<>(list.size());
		for(WorkCustomerEntity workCustomerEntity : list){
			list2.add(workCustomerEntity.changeWorkCustomer2CustomerEntity());
		}
		return list2;
	}

	public String getAccountName() {
		return getValue("AccountName");
	}

	public String getAddDate() {
		return getValue("AddDate");
	}

	public void setAddDate(String addDate) {
		setValue("AddDate", addDate);
	}

	public String getAddress() {
		return getValueNoNull("Address");
	}

	public void setAddress(String address) {
		setValue("Address", address);
	}

	public String getBlockID() {
		return getValue("BlockID");
	}

	public void setBlockID(String blockID) {
		setValue("BlockID", blockID);
	}

	public String getCPRCategoryCustomerGroupID() {
		return getValue("CPRCategoryCustomerGroupID");
	}

	public void setCPRCategoryCustomerGroupID(String cPRCategoryCustomerGroupID) {
		setValue("CPRCategoryCustomerGroupID", cPRCategoryCustomerGroupID);
	}

	public String getChainStore() {
		return getValue("ChainStore");
	}

	public void setChainStore(String chainStore) {
		setValue("ChainStore", chainStore);
	}

	public String getChannel() {
		return getValue("Channel");
	}

	public void setChannel(String channel) {
		setValue("Channel", channel);
	}

	public String getContactor() {
		return getValueNoNull("Contactor");
	}

	public void setContactor(String contactor) {
		setValue("Contactor", contactor);
	}

	public String getContactorDuty() {
		return getValue("ContactorDuty");
	}

	public void setContactorDuty(String contactorDuty) {
		setValue("ContactorDuty", contactorDuty);
	}

	public String getContactorPhone() {
		return getValueNoNull("ContactorPhone");
	}

	public void setContactorPhone(String contactorPhone) {
		setValue("ContactorPhone", contactorPhone);
	}
	public String getContactorPhoneOrTel() {
		String phone = getContactorPhone();
		// A mobile number that is empty or only whitespace falls back to ContactorTel. For
		// example, a phone of " " returns the tel value instead.
		return TextUtils.isEmptyOrOnlyWhiteSpace(phone)?getContactorTel():phone;
	}

	public String getContactorTel() {
		return getValueNoNull("ContactorTel");
	}

	public void setContactorTel(String contactorTel) {
		setValue("ContactorTel", contactorTel);
	}
	//获取客户渠道（相应value）
	public String getCustomerChannelName(){
		// Runs the channel lookup once. It joins the customer's Channel key to SCM05_LesseeTreeKey
		// rows in category C403 that are enabled, not deleted and in the configured language. ?1
		// binds the language code and ?2 the customer id. The result stays tied to the id used on
		// the first call, and later id changes do not refresh it.
		if(mCustomerChannelName == null){
			mCustomerChannelName = DBHelper.getStringByArgs(
					"SELECT\n" +
					"\tTYPE.Value \n" +
					"FROM\n" +
					"\tMS07_Customer AS C\n" +
					"\tINNER JOIN SCM05_LesseeTreeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
					"\tAND TYPE.IsEnabled = 1 \n" +
					"\tAND TYPE.[KEY] = C.Channel \n" +
					"\tAND TYPE.CodeCategory= 'C403' \n" +
					"\tAND TYPE.LanguageKey = ?1 \n" +
					"\tAND C.TID = ?2",
					new String[]{ VSfaConfig.getLanguageCode(), getCustomerID() });
		}
		return mCustomerChannelName;
		
	}

	public void setCustomerChannelName(String customerChannelName){
		// Writes the CustomerChannelName key, but getCustomerChannelName reads its own cached
		// query result and not this key.
		setValue("CustomerChannelName", customerChannelName);
	}

	public String getCustomerID() {
	    String cid = getValueNoNull("CustomerID");//针对某些从其它Entity生成的WorkCustomerEntity
        // A blank CustomerID falls back to TID. For example, CustomerID "" with TID "A1" returns
        // "A1".
        return TextUtils.isEmptyOrOnlyWhiteSpace(cid)?getValueNoNull("TID"):cid;
	}

	public void setCustomerID(String customerID) {
		setValue("CustomerID", customerID);
	}

	public String getCustomerLevelKey() {
		String level = getValue("CustomerLevelKey");
		if(TextUtils.isEmptyOrOnlyWhiteSpace(level)){//针对某些从其它Entity生成的WorkCustomerEntity
			// The fallback looks the customer up by getTID, not getCustomerID. When no customer is
			// found, the blank original value is returned.
			CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(this.getTID());
			if(customer != null){
				level = customer.getValue("CustomerLevelKey");
			}
		}
		return level;
	}
	public void setCustomerLevelKey(String customerLevelKey) {
		setValue("CustomerLevelKey", customerLevelKey);
	}

	public String getCustomerName() {
		return getValueNoNull("CustomerName");
	}

	public void setCustomerName(String customerName) {
		setValue("CustomerName", customerName);
	}

	public String getCustomerNumber() {
		return getValueNoNull("CustomerNumber");
	}

	public void setCustomerNumber(String customerNumber) {
		setValue("CustomerNumber", customerNumber);
	}

	public String getCustomerTypeKey() {
		return getValue("CustomerTypeKey");
	}

	public void setCustomerTypeKey(String customerTypeKey) {
		setValue("CustomerTypeKey", customerTypeKey);
	}

	public String getCustormerCategoryKey() {
		return getValue("CustormerCategoryKey");
	}

	public void setCustormerCategoryKey(String custormerCategoryKey) {
		setValue("CustormerCategoryKey", custormerCategoryKey);
	}

	public String getCustormerImage() {
		return getValue("CustormerImage");
	}

	public void setCustormerImage(String custormerImage) {
		setValue("CustormerImage", custormerImage);
	}

	public String getDirection() {
		// The cached direction is returned when present. An empty string is returned when there is
		// no user location, LAT or LNG is blank, or newLocation yields null. That empty result is
		// cached too, so only setCurrentLocation can trigger a new computation.
		if(currentDirection != null)return currentDirection;
	    if ((currentUserLocatoin == null)||(TextUtils.isEmptyOrOnlyWhiteSpace(getLAT()))
				||(TextUtils.isEmptyOrOnlyWhiteSpace(getLNG())))
		{
			currentDirection = "";
			return "";
		}
		// newLocation takes longitude first, then latitude.
		LocationEx locationEx = LocationUtils.newLocation(getLNG(), getLAT());
		if(locationEx == null){currentDirection = ""; return "";};
		currentDirection = LocationUtils.getDirection(currentUserLocatoin, locationEx);
		return currentDirection;
	}
	
	public double getDistance() {
		// Uses the same caching as getDirection, with -1 as the unknown value. The distance from
		// distanceTo is stored as a Float and widened to double on return.
		if(currentDistance != null) return currentDistance;
	    if ((currentUserLocatoin == null)||(TextUtils.isEmptyOrOnlyWhiteSpace(getLAT()))
				||(TextUtils.isEmptyOrOnlyWhiteSpace(getLNG()))) {
			currentDistance = -1F;
			return currentDistance;
		}
		LocationEx locationEx = LocationUtils.newLocation(getLNG(), getLAT());
		if(locationEx == null){currentDistance = -1F; return currentDistance;};
		currentDistance = locationEx.distanceTo(currentUserLocatoin);
		return currentDistance;
	}

	public String getDistanceDisplayString() {
		// A value of -1 shows the unknown-distance label. Above 1000 the value is shown in whole
		// kilometres, truncated: 2750 gives "<direction> 2 公里", while exactly 1000 stays
		// "<direction> 1000 米". An empty direction leaves a leading space. The repeated
		// getDistance calls hit the cache.
		if(getDistance() == -1){
			return TextUtils.getString(R.string.label_todayvisit_unknown_distance);
		} else if(getDistance() > 1000){
			return String.format(Locale.getDefault(), "%s %d 公里", getDirection(), (int) (getDistance() / 1000));
		} else {
			return String.format(Locale.getDefault(), "%s %d 米", getDirection(), (int) getDistance());
		}
	}

	public String getF11() {
		return F11;
	}
	public void setF11(String f11) {
		F11 = f11;
	}
	public String getFax() {
		return getValueNoNull("Fax");
	}

	public void setFax(String fax) {
		setValue("Fax", fax);
	}
	
	public String getHadAsset() {
		// Reads the IsAsset key that setIsAssetCustomer writes. isAsset treats only the string "1"
		// as true.
		return getValueNoNull("IsAsset");
	}

	public String getIsAbleToTakeOver() {
		return getValue("IsAbleToTakeOver");
	}

	public String getIsCurrentOrg() {
		return getValue("IsCurrentOrg");
	}

	public String getIsDelete() {
		return getValue("IsDelete");
	}

	public void setIsDelete(String isDelete) {
		setValue("IsDelete", isDelete);
	}

	public String getIsEnabled() {
		return getValue("IsEnabled");
	}

	public void setIsEnabled(String isEnabled) {
		setValue("IsEnabled", isEnabled);
	}

	public String getLAT() {
		return getValueNoNull("LAT");
	}

	public void setLAT(String lAT) {
		setValue("LAT", lAT);
	}

	public String getLNG() {
		return getValueNoNull("LNG");
	}

	public void setLNG(String lNG) {
		setValue("LNG", lNG);
	}

	public String getLastVisitTime() {
		return LastVisitTime;
	}

	public void setLastVisitTime(String lastVisitTime) {
		LastVisitTime = lastVisitTime;
	}

	public String getLevelName(){
		// Works like getCustomerChannelName, but joins CustomerLevelKey to SCM04_LesseeKey with no
		// category filter. It binds the language code as ?1 and the customer id as ?2.
		if(mLevelName == null){
			mLevelName = DBHelper.getStringByArgs(
					"SELECT\n" +
					"\tTYPE.Value \n" +
					"FROM\n" +
					"\tMS07_Customer AS C\n" +
					"\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
					"\tAND TYPE.IsEnabled = 1 \n" +
					"\tAND TYPE.[KEY] = C.CustomerLevelKey \n" +
					"\tAND TYPE.LanguageKey = ?1 \n" +
					"\tAND C.TID = ?2",
					new String[]{ VSfaConfig.getLanguageCode(), getCustomerID() });
		}
		return mLevelName;
	}
	public String getMaxScore() {
		return getValueNoNull("MaxScore");
	}

	public void setMaxScore(String maxScore) {
		setValue("MaxScore", maxScore);
	}

	public String getNotVisitDayCount() {
		return getValue("NotVisitDayCount");
	}

	public String getOrgName() {
		return getValueNoNull("OrgName");
	}

	public String getPaymentType() {
		return getValue("PaymentType");
	}

	public void setPaymentType(String paymentType) {
		setValue("PaymentType", paymentType);
	}

	public String getPriceCustomerGroupID() {
		return getValue("PriceCustomerGroupID");
	}

	public void setPriceCustomerGroupID(String priceCustomerGroupID) {
		setValue("PriceCustomerGroupID", priceCustomerGroupID);
	}

	public String getProductCustomerGroupID() {
		return getValue("ProductCustomerGroupID");
	}

	public void setProductCustomerGroupID(String productCustomerGroupID) {
		setValue("ProductCustomerGroupID", productCustomerGroupID);
	}

	public String getRemark() {
		return getValueNoNull("Remark");
	}

	public void setRemark(String remark) {
		setValue("Remark", remark);
	}

	public String getRouteID() {
		return getValue("RouteID");
	}

	public void setRouteID(String routeID) {
		setValue("RouteID", routeID);
	}

	public String getRoutePlanID() {
		return getValue("RoutePlanID");
	}

	public void setRoutePlanID(String routePlanID) {
		setValue("RoutePlanID", routePlanID);
	}

	public String getStateRegionID() {
		return getValue("StateRegionID");
	}

	public void setStateRegionID(String stateRegionID) {
		setValue("StateRegionID", stateRegionID);
	}

    public String getStateRegionName() {
        // Returns null when there is no region id. Otherwise the name is looked up through
        // StateRegionTreeEntity.Dao on every call, with no caching.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getStateRegionID()))return null;
        return StateRegionTreeEntity.Dao.getStateRegionName(getStateRegionID());
    }

    public String getStatusKey() {
		return getValue("StatusKey");
	}

	public void setStatusKey(String statusKey) {
		setValue("StatusKey", statusKey);
	}

	public String getTID() {
		return getValueNoNull("TID");
	}

	public void setTID(String tid) {
		setValue("TID", tid);
	}

	public String getTargetScore() {
		return getValueNoNull("TargetScore");
	}

	public void setTargetScore(String targetScore) {
		setValue("TargetScore", targetScore);
	}

	public String getTenDayVisitCount() {
		return getValue("TenDayVisitCount");
	}

	public void setTenDayVisitCount(String tenDayVisitCount) {
		setValue("TenDayVisitCount", tenDayVisitCount);
	}
	public String getTypeName(){
		// Works like getLevelName, but matches CustomerTypeKey against SCM04_LesseeKey. It also
		// caches only a non-null result.
		if(mTypeName == null){
			mTypeName = DBHelper.getStringByArgs(
					"SELECT\n" +
					"\tTYPE.Value \n" +
					"FROM\n" +
					"\tMS07_Customer AS C\n" +
					"\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n" +
					"\tAND TYPE.IsEnabled = 1 \n" +
					"\tAND TYPE.[KEY] = C.CustomerTypeKey \n" +
					"\tAND TYPE.LanguageKey = ?1 \n" +
					"\tAND C.TID = ?2",
					new String[]{ VSfaConfig.getLanguageCode(), getCustomerID() });
		}
		return mTypeName;
	}
	
	public String getVisitCustomerGroupID() {
		// The getter and setter use the VisitTypeCustomerGroupID key, not VisitCustomerGroupID.
		return getValue("VisitTypeCustomerGroupID");
	}

	public void setVisitCustomerGroupID(String visitCustomerGroupID) {
		setValue("VisitTypeCustomerGroupID", visitCustomerGroupID);
	}
	
	public int getVisitStatusCode() {
		// Turns the VisitStatus string into an int for comparison with the VISIT_STATU_CODE
		// constants, passing -1 as the fallback.
		return Utils.obj2int(getVisitStatusCodeString(),-1);
	}

	public String getVisitStatusCodeString(){
		return getValue("VisitStatus");
	}
	public void setVisitStatusCodeString(String visitStatus){
		setValue("VisitStatus", visitStatus);
	}

	public String getWorkCustomerGroupID() {
		return getValue("WorkCustomerGroupID");
	}

	public void setWorkCustomerGroupID(String workCustomerGroupID) {
		setValue("WorkCustomerGroupID", workCustomerGroupID);
	}
	//是否为固定资产责任
	public boolean isAsset() {
		 return "1".equals(getHadAsset());
	}
	//是否有有效的费用协议
	public boolean isFee() {
		// Checks MS174_FeeAgreementEntity with getCustomerID on every call, and nothing is cached.
		return MS174_FeeAgreementEntity.isHadValidFee(getCustomerID());
	}

	public boolean isOutLine() {
		// Reads IsOutLine first and falls back to the lowercase isOutLine key that setIsOutLine
		// writes. 1 is passed as obj2int's fallback, and the method returns true only when the
		// result equals 1.
		String outLine = getValue("IsOutLine");
		return Utils.obj2int(TextUtils.isEmptyOrOnlyWhiteSpace(outLine)?getValue("isOutLine"):outLine,1) == 1;
	}

	public void setCurrentLocation(LocationEx currentLocation) {
		// Clearing both caches is what makes the next getDistance or getDirection use the new
		// location. Without this call, a value computed earlier, such as -1 from before any
		// location existed, would be kept.
		this.currentUserLocatoin = currentLocation;
		currentDistance = null;
		currentDirection = null;
	}
	public void setCustomerLevelName(String levelName){
		// These setters write the CustomerLevelName and CustomerTypeName keys, which getLevelName
		// and getTypeName do not read.
		setValue("CustomerLevelName",levelName);
	}
	public void setCustomerTypeName(String typeName){
		setValue("CustomerTypeName",typeName);
	}

	public void setIsAssetCustomer(String isAssetCustomer) {
		setValue("IsAsset", isAssetCustomer);
	}

	public void setIsOutLine(String isOutLine) {
		setValue("isOutLine", isOutLine);
	}
    public void setVisitStatus(String visitStatus) {
        // Writes the same VisitStatus key as setVisitStatusCodeString.
        setValue("VisitStatus", visitStatus);
    }

    /**
     * The SQL for each query lives in a string resource. The String array supplies its positional
     * arguments, so the order of the array must match the order of the placeholders.
     */
    public static class DAO extends BaseEntityDao<WorkCustomerEntity>
    {
        public DAO(Context context)
        {
            super(context);
        }
        /*所有负责客户*/
        public List<WorkCustomerEntity> getCurrentAccountCustomerList(String accountID)
        {   	
            return super.getListByArgs(R.string.sql_get_all_customer, new String[]{accountID});
        }
    	
    	//简单获取拜访计划，不筛选
    	public List<WorkCustomerEntity> getPlannedCustomerList(String routeID)
    	{
    		String currentTime = VSfaInnerClock.getCurrentDateTime4DB();
            // Binds, in order, the last logged-in account, the inner clock's current time and the
            // route id. The account comes from VSfaConfig, not from a parameter.
            return super.getListByArgs(R.string.sql_get_planned_customer_list, new String[]{VSfaConfig.getLastLoginEntity().getAccountID(),currentTime,routeID});
    	}
    	/**
    	 * 获取对应线路下的计划客户
    	 * @param accountID 用户账号
    	 * @param routID 线路id
    	 */
    	public List<WorkCustomerEntity> getPlannedCustomerListUnVisit(String accountID, String routID, String customerGroup)
    	{
    		String currentTime = VSfaInnerClock.getCurrentDateTime4DB();
            // Arguments are bound as account, current time, route and customer group.
            return super.getListByArgs(R.string.sql_get_planned_customer_list_unvisit, new String[]{accountID,currentTime,routID,customerGroup});
    	}
    	public List<WorkCustomerEntity> getVisitedCustomerList(String templateID)
    	{
    		String currentTime = VSfaInnerClock.getCurrentDateTime4DB();
            // Binds the current time first, then the template id. The outline variant below binds
            // in the same order.
            return super.getListByArgs(R.string.sql_get_visited_customer_by_templateID, new String[]{currentTime, templateID});
    	}
    	public List<WorkCustomerEntity> getVisitedCustomerOutLineList(String templateID)
    	{
    		String currentTime = VSfaInnerClock.getCurrentDateTime4DB();
            return super.getListByArgs(R.string.sql_get_visited_customer_outline, new String[]{currentTime, templateID});
    	}
    	/**
    	 * 根据线路ID、业务员获取列表
    	 * @param routeID 线路ID
    	 */
    	public List<WorkCustomerEntity> getCustomerListByRouteId(String routeID, String accountID)
        {
            // Binds the route id first, then the account id.
            return super.getListByArgs(R.string.sql_get_customer_list_by_route_id, new String[]{routeID,accountID});
        }
    	
        /**
         * 根据线路ID获取列表
         * @param routeID 线路ID
         */
        public List<WorkCustomerEntity> getCustomerListByRouteIdUnVisit(String routeID,String VP_AccountIDList,String userCode,String accountID)
        {
            String date = VSfaInnerClock.getCurrentDateTime4DB();
            String accountIDList = TextUtils.valueOfNoNull(VP_AccountIDList);
            // valueOfNoNull turns a null route id or account id list into a non-null string before
            // binding. userCode and accountID are passed as given, after the current time.
            return super.getListByArgs(R.string.sql_get_customer_list_by_route_id_unvisit, new String[]{TextUtils.valueOfNoNull(routeID),accountIDList,date,userCode,accountID});
        }
        /**
         * 根据线路ID获取列表
         * @param routeID 线路ID
         */
        public List<WorkCustomerEntity> getCustomerListDetailByRouteId(String routeID)
        {
            // Uses getList with an Object array instead of getListByArgs.
            return super.getList(R.string.get_routeInfo_in_lineinfo, new Object[]{routeID});
        }
        /**
         * 补访用到
         */
        public List<WorkCustomerEntity> getCustomerList4BuFang(String userCode,String keyword)
        {
            String date = VSfaInnerClock.getCurrentDateTime4DB();
            // Binds the current time, the user code and the keyword, in that order.
            return super.getListByArgs(R.string.sql_get_customer_list_4_bufang, new String[]{date,userCode,keyword});
        }

        /**
         * 获取当前正在拜访的客户
         * @param customerID customerID
         * @return WorkCustomerEntity
         */
		public WorkCustomerEntity getVisitingCustomer(String customerID)
		{
			List<WorkCustomerEntity> visitingCustomerList = super.getListByArgs(R.string.sql_get_customer_visiting, new String[]{customerID});
			// Returns the first matching row, or null when the customer has no visiting row.
			if(visitingCustomerList.size() > 0)
			{
				return visitingCustomerList.get(0);
			}
			return null;
		}
    }
}
