/*
 * Models one customer row of MS07_Customer as a column-keyed record, with getters and setters that
 * read and write named columns through BaseEntity. Several values are derived on demand and cached
 * in plain fields: the distance and compass direction from a user location, looked-up type, level
 * and channel names, and the parsed dealer list. setCurrentLocation clears the distance and
 * direction caches, while the name and dealer caches stay for the life of the object. The nested
 * CustomerDao runs the customer queries, finds a customer by TID across several sources, and picks
 * product and price group ids for a customer.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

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
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeKey;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.type05.InterfaceDownCustomer4WorkType05;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemDisplayConfig;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

/**
 * Most properties live in the BaseEntity column map, so a setter changes what save() writes. The
 * fields below hold derived or caller-supplied values that are never saved through that map.
 */
public class CustomerEntity extends BaseEntity implements NameComparator.INameComparator{
	public final static String TABLE_NAME="MS07_Customer";
	/**
	 * The value -1.0 marks "not computed yet" and also "cannot be computed", so getDistance
	 * retries on every call while coordinates or the user location are missing.
	 */
	private double currentDistance = -1.0;
	/**
	 * Null means not computed yet; an empty string is cached when no direction can be found.
	 */
	private String currentDirection = null;
	private LocationEx currentUserLocatoin;
	private String mTypeName;
	private String mLevelName;
	private String mCustomerChannelName;
	private String F11;

	/**
	 * Built once by getDealerIdAndNameList and never rebuilt, even if the DealerList column
	 * changes later.
	 */
	private List<KeyValueEntity> mDealerIdAndNameList;
	/**
	 * Lower-cased copy of the keys in mDealerIdAndNameList, also built only once.
	 */
	private ArrayList<String> mDealerIdList;
	
	public String getAccuracy() {
		return super.getValue("Accuracy");
	}
	
	public void setAccuracy(String Accuracy) {
		super.setValue("Accuracy", Accuracy);
	}
	public String getAddAcountID() {
		return super.getValueNoNull("AddAcountID");
	}
	
	public void setAddAcountID(String AddAcountID) {
		super.setValue("AddAcountID", AddAcountID);
	}
	
	public String getAddDate() {
		return super.getValue("AddDate");
	}
	
	public void setAddDate(String AddDate) {
		super.setValue("AddDate", AddDate);
	}
	
	public String getAddPersonID() {
		return super.getValueNoNull("AddPersonID");
	}
	
	public void setAddPersonID(String AddPersonID) {
		super.setValue("AddPersonID", AddPersonID);
	}
	
	public String getAddPersonName() {
		return super.getValueNoNull("AddPersonName");
	}
	
	public void setAddPersonName(String AddPersonName) {
		super.setValue("AddPersonName", AddPersonName);
	}
	
	public String getAddress() {
		return super.getValueNoNull("Address");
	}
	
	public void setAddress(String Address) {
		super.setValue("Address", Address);
	}
	
	public String getBlockID() {
		return super.getValue("BlockID");
	}
	
	public void setBlockID(String BlockID) {
		super.setValue("BlockID", BlockID);
	}
	
	public String getCPRCategoryCustomerGroupID() {
		return super.getValue("CPRCategoryCustomerGroupID");
	}
	
	public void setCPRCategoryCustomerGroupID(String CPRCategoryCustomerGroupID) {
		super.setValue("CPRCategoryCustomerGroupID", CPRCategoryCustomerGroupID);
	}
	
	public String getChainStore() {
		return super.getValue("ChainStore");
	}
	
	public void setChainStore(String ChainStore) {
		super.setValue("ChainStore", ChainStore);
	}
	
	public String getChannel() {
		return super.getValue("Channel");
	}
	
	public void setChannel(String Channel) {
		super.setValue("Channel", Channel);
	}
	
	public String getContactor() {
		return super.getValueNoNull("Contactor");
	}
	
	public void setContactor(String Contactor) {
		super.setValue("Contactor", Contactor);
	}
	
	public String getContactorDuty() {
		return super.getValue("ContactorDuty");
	}
	
	public void setContactorDuty(String ContactorDuty) {
		super.setValue("ContactorDuty", ContactorDuty);
	}
	
	public String getContactorPhone() {
		return super.getValueNoNull("ContactorPhone");
	}
	
	public void setContactorPhone(String ContactorPhone) {
		super.setValue("ContactorPhone", ContactorPhone);
	}
	/**
	 * Prefers the phone column; the tel column is used only when the phone is empty or whitespace,
	 * so a phone of " " returns the tel value.
	 */
	public String getContactorPhoneOrTel(){
		String Phone = getContactorPhone();
		if(TextUtils.isEmptyOrOnlyWhiteSpace(Phone))
			return getContactorTel();
		else
			return Phone;
	}
	
	public String getContactorTel() {
		return super.getValue("ContactorTel");
	}
	
	public void setContactorTel(String ContactorTel) {
		super.setValue("ContactorTel", ContactorTel);
	}
	
	public LocationEx getCurrentLocation(){
		return this.currentUserLocatoin;
	}
	
	/**
	 * Computes the distance lazily from the customer's LAT/LNG to the location set by
	 * setCurrentLocation, then caches it until that location changes or setCurrentDistance
	 * overrides it.
	 */
	public double getDistance(){
		if(currentDistance == -1.0){
			if(currentUserLocatoin == null
				|| TextUtils.isEmptyOrOnlyWhiteSpace(this.getLAT()) 
				|| TextUtils.isEmptyOrOnlyWhiteSpace(this.getLNG())
			){
				currentDistance = -1.0;
			}else{
				// LocationUtils.newLocation takes longitude first, then latitude; swapping them
				// would give a wrong point.
				LocationEx userLocation = LocationUtils.newLocation(this.getLNG(), this.getLAT());
				if(userLocation == null) {
					currentDistance = -1.0;
				}else {
					currentDistance = userLocation.distanceTo(currentUserLocatoin);
				}
			}
		}
		return currentDistance;
	}
	
	/**
	 * Cached like getDistance, except that the empty result is cached too. Once "" is stored,
	 * later LAT/LNG changes are not picked up until setCurrentLocation resets the cache.
	 */
	public String getDirection(){
		if(this.currentDirection != null){
			return this.currentDirection;
		}else if(currentUserLocatoin == null
			|| TextUtils.isEmptyOrOnlyWhiteSpace(this.getLAT()) 
			|| TextUtils.isEmptyOrOnlyWhiteSpace(this.getLNG())){
			return this.currentDirection = "";
		}else{
			LocationEx userLocation = LocationUtils.newLocation(this.getLNG(), this.getLAT());
			if(userLocation == null){
				return this.currentDirection = "";
			}else{
				// The bearing runs from the user's location to the customer, matching the order of
				// the arguments passed to LocationUtils.getDirection.
				return this.currentDirection = LocationUtils.getDirection(currentUserLocatoin, userLocation);
			}
		}
	}
	/**
	 * Lets a caller supply a distance computed elsewhere; passing -1.0 makes the next getDistance
	 * recompute it.
	 */
	public void setCurrentDistance(double currentDistance){
		this.currentDistance = currentDistance;
	}
	
	/**
	 * Both derived caches must be reset here. Otherwise distance and direction would still
	 * describe the previous location.
	 */
	public void setCurrentLocation(LocationEx location){
		this.currentUserLocatoin = location;
		this.currentDistance = -1.0;
		this.currentDirection = null;
	}
	
	public String getCustomerAddDate() {
		return super.getValueNoNull("CustomerAddDate");
	}
	
	public void setCustomerAddDate(String CustomerAddDate) {
		super.setValue("CustomerAddDate", CustomerAddDate);
	}
	/**
	 * Looks up the localized channel name from SCM05_LesseeTreeKey for the current language,
	 * joined on this customer's Channel column by TID. The result is cached in a field;
	 * setCustomerChannelName writes the column map and does not change this cache.
	 */
	public String getCustomerChannelName() {
		if(mCustomerChannelName == null){
			mCustomerChannelName = DBHelper.getStringByArgs("SELECT\n\tTYPE.Value \nFROM\n\tMS07_Customer AS C\n\tINNER JOIN SCM05_LesseeTreeKey AS TYPE ON TYPE.IsDelete = 0 \n\tAND TYPE.IsEnabled = 1 \n\tAND TYPE.[KEY] = C.Channel \n\tAND TYPE.CodeCategory= 'C403' \n\tAND TYPE.LanguageKey = ?1 \n\tAND C.TID = ?2"
				, new String[]{ VSfaConfig.getLanguageCode(), this.getTID() });
		}
		return mCustomerChannelName;
	}
	public void setCustomerChannelName(String CustomerChannelName) {
		super.setValue("CustomerChannelName", CustomerChannelName);
	}
	
	/**
	 * When the column is blank, reads CustomerLevelKey from the entity that
	 * getLocalOrRemoteCustomerEntityByTid finds. It reads that entity's raw column, not its
	 * getter, so the lookup cannot recurse. With an empty TID the lookup returns null and the
	 * blank value is returned.
	 */
	public String getCustomerLevelKey() {
		String CustomerLevelKey = super.getValue("CustomerLevelKey");
		if(TextUtils.isEmptyOrOnlyWhiteSpace(CustomerLevelKey)){
			CustomerEntity customerEntity = CustomerDao.getLocalOrRemoteCustomerEntityByTid(this.getTID());
			if(customerEntity != null){
				CustomerLevelKey = customerEntity.getValue("CustomerLevelKey");
			}
		}
		return CustomerLevelKey;
	}
	
	public void setCustomerLevelKey(String CustomerLevelKey) {
		super.setValue("CustomerLevelKey", CustomerLevelKey);
	}
	
	public String getCustomerName() {
		return super.getValueNoNull("CustomerName");
	}
	
	public void setCustomerName(String CustomerName) {
		super.setValue("CustomerName", CustomerName);
	}
	
	public String getCustomerNumber() {
		return super.getValueNoNull("CustomerNumber");
	}
	
	public void setCustomerNumber(String CustomerNumber) {
		super.setValue("CustomerNumber", CustomerNumber);
	}
	
	public String getCustomerTypeKey() {
		return super.getValue("CustomerTypeKey");
	}
	
	public void setCustomerTypeKey(String CustomerTypeKey) {
		super.setValue("CustomerTypeKey", CustomerTypeKey);
	}
	
	public String getCustormerCategoryKey() {
		return super.getValue("CustormerCategoryKey");
	}
	
	public void setCustormerCategoryKey(String CustormerCategoryKey) {
		super.setValue("CustormerCategoryKey", CustormerCategoryKey);
	}
	
	public String getCustormerImage() {
		return super.getValue("CustormerImage");
	}
	
	public void setCustormerImage(String CustormerImage) {
		super.setValue("CustormerImage", CustormerImage);
	}

	/**
	 * Parses the DealerList column, for example "a1@North,b2@South" gives two key/value pairs (a1,
	 * North) and (b2, South). Items that do not split into exactly two parts are logged and
	 * skipped, including names that contain '@'. Only when nothing was parsed does it fall back to
	 * the dealer query by this customer's TID.
	 */
	public List<KeyValueEntity> getDealerIdAndNameList(){
		if(mDealerIdAndNameList == null){
			mDealerIdAndNameList = new ArrayList<>();
			String value = this.getValueNoNull("DealerList");//格式为 TID1@经销商名称,TID2@经销商名称
			String[] dealerArray = TextUtils.fastSplit(',', value);
			for (String item : dealerArray){
				String[] pair = TextUtils.fastSplit('@',item);
				if(pair != null && pair.length == 2){
					mDealerIdAndNameList.add(new KeyValueEntity(pair[0],pair[1]));
				}else{
					LogEx.w(this.getClass().getSimpleName(), "getDealerIdAndNameList", "TID@CustomerName格式不正确=", item, pair);
				}
			}
			// The SQL fallback replaces the empty list object, so the cached list is whatever
			// DBHelper returns for that query.
			if(mDealerIdAndNameList.isEmpty()){
				mDealerIdAndNameList = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(R.string.sql_get_dealer_id_and_name_by_customer_id, new String[] {this.getTID()}));
			}
		}
		return mDealerIdAndNameList;
	}
	/**
	 * Calling this also builds the dealer pair list if it is not built yet. Keys are lower-cased
	 * so callers can match ids without regard to case.
	 */
	public List<String> getDealerIdLowerCaseList(){
		if(mDealerIdList == null){
			mDealerIdList = new ArrayList<>();
			for (KeyValueEntity item : this.getDealerIdAndNameList()){
				mDealerIdList.add(item.getKey().toLowerCase());
			}
		}
		return mDealerIdList;
	}
	
	public String getF11() {
		return F11;
	}
	
	public void setF11(String F11) {
		this.F11 = F11;
	}
	
	public String getFax() {
		return super.getValueNoNull("Fax");
	}
	
	public void setFax(String Fax) {
		super.setValue("Fax", Fax);
	}
	
	public String getIsAbleToTakeOver() {
		return super.getValue("IsAbleToTakeOver");
	}
	
	public String getIsCurrentOrg() {
		return super.getValue("IsCurrentOrg");
	}
	
	public String getIsDelete() {
		return super.getValue("IsDelete");
	}
	
	public void setIsDelete(String IsDelete) {
		super.setValue("IsDelete", IsDelete);
	}
	
	public String getIsEnabled() {
		return super.getValue("IsEnabled");
	}
	
	public void setIsEnabled(String IsEnabled) {
		super.setValue("IsEnabled", IsEnabled);
	}
	
	public String getIsMyCustomer() {
		return super.getValue("IsMyCustomer");
	}
	
	public String getLAT() {
		return super.getValueNoNull("LAT");
	}
	
	public void setLAT(String LAT) {
		super.setValue("LAT", LAT);
	}
	
	public String getLNG() {
		return super.getValueNoNull("LNG");
	}
	
	public void setLNG(String LNG) {
		super.setValue("LNG", LNG);
	}

    private String LastVisitTime;

	public String getLastVisitTime() {
		return LastVisitTime;
	}

	public void setLastVisitTime(String lastVisitTime) {
		LastVisitTime = lastVisitTime;
	}

	public String getLevelName() {
		if(mLevelName == null){
			mLevelName = DBHelper.getStringByArgs("SELECT\n\tTYPE.Value \nFROM\n\tMS07_Customer AS C\n\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n\tAND TYPE.IsEnabled = 1 \n\tAND (TYPE.ShowType IS NULL OR TYPE.ShowType = 1)\n\tAND TYPE.[KEY] = C.CustomerLevelKey \n\tAND TYPE.LanguageKey = ?1 \n\tAND C.TID = ?2"
				, new String[]{ VSfaConfig.getLanguageCode(), this.getTID() });
		}
		return mLevelName;
	}
	
	/**
	 * A non-blank column value wins. Otherwise the value comes from the MS170 customer dimension
	 * row with the same TID, and "" is returned when no such row exists.
	 */
	public String getMaxCodeCount() {
		String value = super.getValue("MaxCodeCount");
		if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
			MS170_CustomerDimEntity entity = new MS170_CustomerDimEntity.DAO().getItem(this.getTID());
			return entity == null ? "" : entity.getMaxCodeCount();
		}else{
			return value;
		}
	}
	
	/**
	 * Same fallback as getMaxCodeCount: a blank MaxScore column is filled from the MS170 row, and
	 * "" is returned when there is none.
	 */
	public String getMaxScore() {
		String value = super.getValueNoNull("MaxScore");
		if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
			MS170_CustomerDimEntity entity = new MS170_CustomerDimEntity.DAO().getItem(this.getTID());
			return entity == null ? "" : entity.getMaxScore();
		}else{
			return value;
		}
	}
	
	public void setMaxScore(String MaxScore) {
		super.setValue("MaxScore", MaxScore);
	}

	private String mName4Comparator;
	/**
	 * Returns the customer name until setName4Comparator stores a sort key; setting null switches
	 * back to the name.
	 */
	@Override
	public String getName4Comparator(){
		if(this.mName4Comparator == null){
			return TextUtils.valueOfNoNull(this.getCustomerName());
		}
		return this.mName4Comparator;
	}
	@Override
	public void setName4Comparator(String pinYin){
		this.mName4Comparator = pinYin;
	}
	
	/**
	 * A stored NotVisitDayCount is returned as is. Otherwise the count is whole days since
	 * AddDate, rounded down by integer division: a difference of 36 hours is 129600000 ms, which
	 * gives 1. The result is null when AddDate is blank or cannot be parsed.
	 */
	public String getNotVisitDayCount() {
		String value =  super.getValue("NotVisitDayCount");
		if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value)){
			return value;
		}
		try {
			if(TextUtils.isEmptyOrOnlyWhiteSpace(this.getAddDate())){
				return null;
			}
			Calendar lastTime = VSfaInnerClock.parseDBDateTimeAsCalendar(this.getAddDate());
			// A future AddDate gives a negative difference, and the division truncates toward
			// zero.
			long days = (VSfaInnerClock.getCurrentCalendar().getTimeInMillis() - lastTime.getTimeInMillis()) / 1000 / 60 / 60 / 24;
			return String.valueOf((int)(days));
		}
		catch (ParseException e) {
			LogEx.w("MS07_Customer","getNotVisitDayCount",
				this.getCustomerName(),
				"NotVisitDayCount=",value,"getAddDate=",this.getAddDate());
			return null;
		}
	}
	
	public String getOrgID() {
		return super.getValueNoNull("OrgID");
	}
	
	public String getOrgName() {
		return super.getValueNoNull("OrgName");
	}
	
	public String getPaymentType() {
		return super.getValue("PaymentType");
	}
	
	public void setPaymentType(String PaymentType) {
		super.setValue("PaymentType", PaymentType);
	}
	
	public String getPriceCustomerGroupID() {
		return super.getValue("PriceCustomerGroupID");
	}
	
	public void setPriceCustomerGroupID(String PriceCustomerGroupID) {
		super.setValue("PriceCustomerGroupID", PriceCustomerGroupID);
	}
	
	public String getProductCustomerGroupID() {
		return super.getValue("ProductCustomerGroupID");
	}
	
	public void setProductCustomerGroupID(String ProductCustomerGroupID) {
		super.setValue("ProductCustomerGroupID", ProductCustomerGroupID);
	}
	
	public String getRemark() {
		return super.getValueNoNull("Remark");
	}
	
	public void setRemark(String Remark) {
		super.setValue("Remark", Remark);
	}
	
	public String getRouteID() {
		return super.getValue("RouteID");
	}
	
	public void setRouteID(String RouteID) {
		super.setValue("RouteID", RouteID);
	}
	
	public String getRoutePlanID() {
		return super.getValue("RoutePlanID");
	}
	
	public void setRoutePlanID(String RoutePlanID) {
		super.setValue("RoutePlanID", RoutePlanID);
	}
	
	public String getStateRegionID(){
		return super.getValue("StateRegionID");
	}
	public void setStateRegionID(String StateRegionID){
		super.setValue("StateRegionID", StateRegionID);
	}
	
	/**
	 * Returns null for a blank region id without querying; otherwise the name comes from the
	 * state-region tree lookup.
	 */
	public String getStateRegionName() {
		if(TextUtils.isEmptyOrOnlyWhiteSpace(getStateRegionID()))
		  return null;
		return StateRegionTreeEntityV2.Dao.getStateRegionName(getStateRegionID());
	}
	
	public String getStatusKey() {
		return super.getValue("StatusKey");
	}
	
	public void setStatusKey(String StatusKey) {
		super.setValue("StatusKey", StatusKey);
	}
	
	public String getTID() {
		return super.getValueNoNull("TID");
	}
	
	public void setTID(String TID) {
		super.setValue("TID", TID);
	}
	
	public String getTargetScore() {
		return super.getValueNoNull("TargetScore");
	}
	
	public void setTargetScore(String TargetScore) {
		super.setValue("TargetScore", TargetScore);
	}
	
	public String getTenDayVisitCount() {
		return super.getValue("TenDayVisitCount");
	}
	
	public void setTenDayVisitCount(String TenDayVisitCount) {
		super.setValue("TenDayVisitCount", TenDayVisitCount);
	}
	
	public String getTypeName() {
		if(mTypeName == null){
			mTypeName = DBHelper.getStringByArgs("SELECT\n\tTYPE.Value \nFROM\n\tMS07_Customer AS C\n\tINNER JOIN SCM04_LesseeKey AS TYPE ON TYPE.IsDelete = 0 \n\tAND TYPE.IsEnabled = 1 \n\tAND (TYPE.ShowType IS NULL OR TYPE.ShowType = 1)\n\tAND TYPE.[KEY] = C.CustomerTypeKey \n\tAND TYPE.LanguageKey = ?1 \n\tAND C.TID = ?2"
				, new String[]{ VSfaConfig.getLanguageCode(), this.getTID() });
		}
		return mTypeName;
	}
	
	public String getVisitCustomerGroupID() {
		return super.getValue("VisitTypeCustomerGroupID");
	}
	
	public void setVisitCustomerGroupID(String VisitCustomerGroupID) {
		super.setValue("VisitTypeCustomerGroupID", VisitCustomerGroupID);
	}
	
	/**
	 * Returns -1 when VisitStatus is absent or not an integer, so callers can tell an unknown
	 * status from a real code.
	 */
	public int getVisitStatusCode() {
		return Utils.obj2int(this.getVisitStatusCodeString(),-1);
	}
	public String getVisitStatusCodeString() {
		return super.getValue("VisitStatus");
	}
	public void setVisitStatusCodeString(String VisitStatus){
		super.setValue("VisitStatus", VisitStatus);
	}

	public String getWorkCustomerGroupID() {
		return super.getValue("WorkCustomerGroupID");
	}
	
	public void setWorkCustomerGroupID(String WorkCustomerGroupID) {
		super.setValue("WorkCustomerGroupID", WorkCustomerGroupID);
	}
	
	/** IsAsset 列的原值（"1" 为有资产） */
	public String getHadAsset(){
		return this.getValueNoNull("IsAsset");
	}

	/**
	 * The column flag "1" short-circuits; otherwise the asset DAO is asked whether this TID has
	 * assets, which can cost a query per call.
	 */
	public boolean isAsset(){
		return "1".equals(this.getValueNoNull("IsAsset")) || MS184_AssetEntity.DAO.isHadAsset(this.getTID());
	}
	
	/**
	 * The IsFeeCustomer flag "1" short-circuits; otherwise the fee agreement DAO is asked whether
	 * this TID has a valid agreement.
	 */
	public boolean isFee(){
		return "1".equals(this.getValueNoNull("IsFeeCustomer")) || MS174_FeeAgreementEntity.DAO.isHadValidFee(this.getTID());
	}

	/**
	 * Compares column F15, lower-cased, against a fixed identifier, so the stored value's letter
	 * case does not matter.
	 */
	public boolean isJMLYPShuiZhiFa(){
		return "57d86507-0bee-46f1-9c11-288f7664c5e2".equals(this.getValueNoNull("F15").toLowerCase());
	}
	/**
	 * Reads IsOutLine and, if that is blank, isOutLine, the key that setIsOutLine writes. A
	 * missing or non-numeric value defaults to 1, so the result is true unless the value parses to
	 * another number.
	 */
	public boolean isOutLine(){
		String value = this.getValue("IsOutLine");
		if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
			value = this.getValue("isOutLine");
		}
		return Utils.obj2int(value, 1) == 1;
	}
	public void setIsUpload(String IsUpload) {
		super.setValue("IsUpload", IsUpload);
	}
	public void setIsOutLine(String isOutLine) {
		super.setValue("isOutLine", isOutLine);
	}
	/**
	 * This and setCustomerTypeName only write columns; getLevelName and getTypeName query the
	 * database and do not read them.
	 */
	public void setCustomerLevelName(String CustomerLevelName) {
		super.setValue("CustomerLevelName", CustomerLevelName);
	}
	public void setCustomerTypeName(String CustomerTypeName) {
		super.setValue("CustomerTypeName", CustomerTypeName);
	}

    /**
     * Tags of the work steps this customer is assigned to; read by isTheOwnerRemoteMode.
     */
    public String[] PersonInCharge;

    /**
     * With a non-empty PersonInCharge array, the result is whether the tag appears in it, with
     * exact string equality. With a null or empty array, only the tag "无" returns true.
     */
    public boolean isTheOwnerRemoteMode(String workStepTag){
        if(PersonInCharge != null && PersonInCharge.length > 0) {
            return Arrays.asList(PersonInCharge).contains(workStepTag);
        }if("无".equals(workStepTag)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Data access for MS07_Customer. The instance queries return CustomerEntity lists from SQL
     * string resources, and the static helpers run single-value lookups that need no DAO instance.
     */
    public static class CustomerDao extends BaseEntityDao<CustomerEntity>{
		
		public CustomerDao(Context context) {
			super(context);
		}
		
		public List<CustomerEntity> getList(){
			return getList(false);
		}
		
		/**
		 * true maps to the argument "01" and false to "02", which the customer list query uses as
		 * its filter.
		 */
		public List<CustomerEntity> getList(boolean isDealer){
			return getCurrentAccountCustomerList(isDealer ?"01":"02");
		}
		
		public List<CustomerEntity> getCurrentAccountCustomerList(String isDealer){
			return super.getListByArgs(R.string.sql_get_all_customer, new String[]{isDealer});
		}
		
		public List<CustomerEntity> getList4PromotionOnly(){
			return super.getListByArgs(R.string.sql_get_all_customer4promotion_only,  new String[]{"02"});
		}
		
		/**
		 * 获取数据
		 * @return key 为客户TID
		 */
		public Map<String, CustomerEntity> getMap(){
			return super.getMap("TID", R.string.sql_get_all_customer,  new Object[]{""});
		}
		
		public Map<String, CustomerEntity> getMap4PromotionOnly(){
			return super.getMap("TID", R.string.sql_get_all_customer4promotion_only,  new Object[]{""});
		}
		
		public List<CustomerEntity> getCustomerList(String routeID){
			return this.getList(R.string.sql_get_route_customer,
				new Object[]{VSfaConfig.getLastLoginEntity().getAccountID(),routeID,VSfaConfig.getLanguageCode()});
		}
		
		/**
		 * The belong-list query is first filled with the current time and language by
		 * TextUtils.getString, then wrapped as subquery C and joined to RS14 route links. Only ?1
		 * stays as a bind parameter, bound to the route id with null turned into text by
		 * valueOfNoNull.
		 */
		public List<CustomerEntity> getCustomerListByRouteId(String routeID){

			StringBuilder sb = new StringBuilder()
					.append("SELECT C.* FROM ( %s ) AS C ")
					.append("INNER JOIN RS14_Route_Customer AS RS14 ON RS14.IsDelete = 0 ")
					.append("AND RS14.CustomerID = C.TID ")
					.append("AND RS14.RouteID = ?1");
			return this.getListByArgs(String.format(sb.toString(), TextUtils.getString(R.string.sql_get_customer_list_for_belong,VSfaInnerClock.getCurrentDateTime4DB(),VSfaConfig.getLanguageCode())),
					new String[]{TextUtils.valueOfNoNull(routeID)});
		}
		/**
		 * Uses the first row of the detail query. When the query finds nothing, the customer is
		 * taken from InterfaceDownCustomer, which may also return null.
		 */
		public CustomerEntity getCustomerDetail(String customerID){
			List<CustomerEntity> list = super.getList(R.string.sql_get_customer_detail_v200930, new Object[]{customerID});
			if(list.size() == 0){
				return InterfaceDownCustomer.getFromDownCustomerEntity(customerID);
			}else{
				return list.get(0);
			}
		}

        /**
         * Unlike getCustomerDetail, returns null when the editor query finds nothing, with no
         * fallback.
         */
        public CustomerEntity getEditorCustomerDetail(String customerID){
            List<CustomerEntity> list = super.getList(R.string.sql_get_editor_customer_detail, new Object[]{customerID});
            if(list.size() == 0){
                return null;
            }else{
                return list.get(0);
            }
        }
		
		/**
		 * 不可用的客户列表
		 * @return List<CustomerEntity>
		 */
	    public List<CustomerEntity> getInvalidCustomerList(){
	    	return super.getListByArgs(R.string.sql_get_invalid_customer_list, new String[0]);
		}

		/**
		 * 已拜访客户列表
		 * （在当前模板下）
		 * @return List<CustomerEntity>
		 */
		public List<CustomerEntity> getVisitedCustomerList(String templateID){
			// The current time is bound first and the template id second, matching the parameter
			// order of the query resource.
			return super.getListByArgs(R.string.sql_get_visited_customer_by_templateID,
					new String[]{VSfaInnerClock.getCurrentDateTime4DB(),templateID});
		}
		
		/**
		 * 正在拜访的客户
		 * 
		 * @return List<CustomerEntity>
		 */
		public List<CustomerEntity> getWatchingCustomerList(){
			return super.getListByArgs(R.string.sql_get_watching_customer_list, new String[]{VSfaConfig.getLanguageCode()});
		}
		
		public List<CustomerEntity>  getDifferentTypeCustomers(String templateId){
			return super.getList(R.string.sql_getDifferentTypeCustomers,new Object[]{VSfaInnerClock.getCurrentDateTime4DB(),VSfaConfig.getLanguageCode(),templateId});
		}

        /**
         * The list display config cache is cleared before saving, so customer list displays are
         * rebuilt from the new data. The cache is cleared even if the save then throws.
         */
        public String save(List<CustomerEntity> list) throws Exception {
            CustomerListItemDisplayConfig.clearCache();
            return super.save(TABLE_NAME, list);
        }

        public String save(CustomerEntity entity) {
            CustomerListItemDisplayConfig.clearCache();
            return super.save(TABLE_NAME, entity);
        }


        public static String getCustomerDearName(String customerId){
			return DBHelper.getStringByArgs(R.string.sql_get_customer_dear_name, new String[]{customerId});
		}
		public static String getImageByCustomerID(String customerId){
			return (String)DBHelper.getScalar(R.string.sql_get_customer_pics_by_customer_id, new Object[]{customerId});
		}
		
		public static Map<String, String> getCustomerLevels(){
			return SCM04_LesseeKey.getKeyValues("C206");
		}
		public static List<String> getCustomerDealerNameList(String customerID){
			return DBHelper.getStringList(DBHelper.getCursor(R.string.sql_get_dealer_name_by_customer_id, new Object[]{customerID}));
		}
		public static Map<String, String> getCustomerType(){
			return SCM04_LesseeKey.getKeyValues("C205");
		}
		
		public static Map<String, String> getAllDealerAsMap(){
			return DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_all_dealer_customer_category, new Object[0]));
		}
		public static List<KeyValueEntity> getAllDealerKeyValueEntityList(){
			return DBHelper.getKeyValueEntityList(DBHelper.getCursor(R.string.sql_get_all_dealer_customer_category, new Object[0]));
		}
		
		public static Map<String, String> getChainStore(){
			return SCM05_LesseeTreeKey.getKeyValues("C404");
		}
		
		public static String getChainStoreNameByKey(String key){
			return SCM05_LesseeTreeKey.getValueByKey("C404", key);
		}
		
		public static Map<String, String> getChannel(){
			return SCM05_LesseeTreeKey.getKeyValues("C403");
		}

		/**
		 * Takes the Channel key from the resolved entity, or reads the column directly when no
		 * entity is found. That miss has already been logged as a warning with a stack trace. A
		 * null key is turned into text before the SCM05 lookup under category C403 for the current
		 * language.
		 */
		public static KeyValueEntity getChannelKeyAndNameByCustomerId(String customerId){
			CustomerEntity customerEntity = getLocalOrRemoteCustomerEntityByTid(customerId);
			String channelKey = customerEntity == null
				? DBHelper.getStringByArgs("select Channel from MS07_Customer where TID = ?1", new String[]{customerId})
				: customerEntity.getChannel();
			return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs(R.string.sql_get_key_value_scm05_v210429,
				new String[]{VSfaConfig.getLanguageCode(), "C403", TextUtils.valueOfNoNull(channelKey)}));
		}
		
		public static String getChannelNameByKey(String key){
			return SCM05_LesseeTreeKey.getValueByKey("C403", key);
		}

		/**
		 * @param dealerID 当前经销商Id
		 * @param customerTID 当前客户Id
		 * @return RSDealer id
		 */
		public static String getRSDealerCustomerID(String dealerID, String customerTID) {
			// A null scalar result from the query is returned as text through valueOfNoNull.
			return TextUtils.valueOfNoNull(DBHelper.getScalar(R.string.sql_get_rs_dealer_customer_tid, new Object[]{dealerID, customerTID}));
		}

		/**
		 * Reads the category key of the stored row. A customer missing from MS07_Customer goes
		 * through the same key check with whatever the lookup returns.
		 */
		public static boolean isJXS(String customerTID){
			String custormerCategoryKey = DBHelper.getStringByArgs("SELECT CustormerCategoryKey FROM MS07_Customer WHERE TID = ?1", new String[]{customerTID});
			return isJXSByCustormerCategoryKey(custormerCategoryKey);
		}
		/**
		 * True only for the keys "01", "03" and "04"; null and any other value give false.
		 */
		public static boolean isJXSByCustormerCategoryKey(String custormerCategoryKey){
			return "01".equals(custormerCategoryKey) || "03".equals(custormerCategoryKey) || "04".equals(custormerCategoryKey);
		}

        public static String getLocalOrRemoteCustomerAddressByTid(String customerId){
			CustomerEntity customerEntity = getLocalOrRemoteCustomerEntityByTid(customerId);
			return customerEntity == null ? null : customerEntity.getAddress();
		}

		/**
		 * Tries sources in a fixed order and returns the first non-null hit: the local detail
		 * query (with its own fallback), the downloaded-customer cache, the work-type-05 download
		 * cache, then the customer being visited. A blank id returns null without any lookup. A
		 * full miss logs a warning and stack trace and returns null.
		 */
		public static CustomerEntity getLocalOrRemoteCustomerEntityByTid(String customerId){
			if(TextUtils.isEmptyOrOnlyWhiteSpace(customerId)){
				return null;
			}
			CustomerEntity customerEntity = new CustomerDao(VSfaApplication.getInstance()).getCustomerDetail(customerId);
			if(customerEntity != null)return customerEntity;
			customerEntity = InterfaceDownCustomer.getFromDownCustomerEntity(customerId);
			if(customerEntity != null)return customerEntity;
			customerEntity = InterfaceDownCustomer4WorkType05.getFromDownCustomerEntity(customerId);
			if(customerEntity != null)return customerEntity;
			customerEntity = WorkStepVisitingCustomerState.getVisitingCustomerEntityById(customerId);
			if(customerEntity != null)return customerEntity;
			LogEx.w("意外外情况","getLocalOrRemoteCustomerEntityByTid",
				"按照设计会调用此函数的理应都是先从客户相关入口再进来的,那么不应该出现找不到对应的Entity的情况",
				"CustomerId=",customerId);
			LogEx.printStackTrace();
			return null;
		}
		/**
		 * True when at least one live RS07 row links this customer to the logged-in account. A
		 * blank TID returns false without a query.
		 */
		public static boolean isBelowCurrentUser(String customerTid){
			if(TextUtils.isEmptyOrOnlyWhiteSpace(customerTid)){
				return false;
			}
			String customerUserCount = DBHelper.getStringByArgs("select count(0)\nfrom RS07_Customer_User\nwhere IsDelete = 0\n  and CustomerID = ?1\n  and AccountID = ?2;"
				, new String[]{customerTid, VSfaConfig.getLastLoginEntity().getAccountID()}
			);
			return Utils.obj2int(customerUserCount) > 0;
		}
		/**
		 * An explicit group id wins. Otherwise the group comes from the customer's RS09 membership
		 * in a live MS08 group of type '02'. Without a customer id the result is "".
		 */
		public static String getProductCustomerGroupdIdFinal(String customerId, String useProductCustomerGroupID){
			if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(useProductCustomerGroupID)){
				return useProductCustomerGroupID;
			}
			//在 RS09中有客户的产品价格组成员记录
			if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(customerId)){
				StringBuilder sb = new StringBuilder()
					.append("SELECT MS08.TID\n")
					.append("FROM MS08_CustomerGroup_MAIN_VIEW AS MS08\n")
					.append("         INNER JOIN RS09_Customer_CustomerGroup_MAIN_VIEW AS RS09\n")
					.append("                    ON RS09.IsDelete = 0\n")
					.append("                        AND RS09.CustomerID = ?1\n")
					.append("                        AND RS09.CustomerGroupID = MS08.TID\n")
					.append("where MS08.IsDelete = 0\n")
					.append("  AND MS08.GroupTypeKey = '02'");

				return DBHelper.getStringByArgs(sb.toString(), new String[]{customerId});
			}
			return "";
		}
		/**
		 * An explicit group id wins. Otherwise at most one distinct type '03' group is chosen from
		 * the customer's RS09 memberships, where the membership and the group share the server
		 * type from getSecondThenMainServerType. That server type is bound to ?1 and the customer
		 * to ?2, in that array order.
		 */
		public static String getProductPriceCustomerGroupdIdFinal(String customerId, String useCustomerGroupID){
			if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(useCustomerGroupID)){
				return useCustomerGroupID;
			}
			//在 RS09中有客户的产品价格组成员记录
			if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(customerId)){
				StringBuilder sb = new StringBuilder()
					.append("\n")
					.append("SELECT distinct MS08.TID\n")
					.append("FROM MS08_CustomerGroup AS MS08\n")
					.append("         INNER JOIN RS09_Customer_CustomerGroup AS RS09\n")
					.append("                    ON RS09.IsDelete = 0\n")
					.append("                        AND RS09.CustomerGroupID = MS08.TID\n")
					.append("                        AND RS09.f_server_type = MS08.f_server_type\n")
					.append("                        AND RS09.CustomerID = ?2\n")
					.append("where MS08.IsDelete = 0\n")
					.append("  AND MS08.GroupTypeKey = '03'\n")//03:产品价格组
					.append("  AND MS08.f_server_type = ?1\n")
					.append("limit 1;");

				// With no matching row, the result is whatever DBHelper.getStringByArgs returns
				// for an empty query. A blank customer id gives "".
				return DBHelper.getStringByArgs(sb.toString(), new String[]{VSfaConfig.getSecondThenMainServerType(), customerId});
			}
			return "";
		}
	}


}
