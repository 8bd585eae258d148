/*
 * Builds the short text lines shown under each customer in a customer list, one line per
 * configured entry. The entries are parsed from JSON and kept in a static list. The JSON comes
 * from the lessee setting "C360" when that is present and parses, and otherwise from a built-in
 * default. Each entry pairs a display format with a field name or key and a data source type, and
 * renders a label and a value looked up for one customer. getDisplayStringFromLocal reads values
 * from local tables and memoizes each result by customer and entry index.
 * getDisplayStringFromRemote sets a shared static customer entity for the length of one call, so
 * lookups read from that entity and nothing is memoized.
 */
package net.fentalio.vsfa.v102v.customer.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS95_CustomerBlock;
import net.fentalio.vsfa.v002v.entity.SCM03_SystemKey;
import net.fentalio.vsfa.v020v.sync.WhenFullInitSyncThenAutoClearCache;
import net.fentalio.vsfa.v102v.customer.CustomerDetailAdapter;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * All state is static, so every caller shares one entry list, one memo map and one current-entity
 * slot.
 */
public class CustomerListItemDisplayConfig {

    /**
     * Dropping the entry list makes the next getConfigList re-read the setting. The per-entry
     * label and attribute caches go away with the dropped InnerConfig objects.
     */
    public static void clearCache() {
        CustomerListItemDisplayConfig.mConfigList = null;
        mCurrentWebDownloadedCustomerEntity = null;
        mCache.clear();
    }

    /**
     * One display entry, filled by Gson from JSON whose property names match these field names
     * exactly. DataSourceType 0 reads a customer column described in CM11_BasiceDataConfig, and 1
     * computes a value chosen by a fixed key such as MC, Owner or LastVisitTime.
     */
    static final class InnerConfig {
        private static final int DATA_SOURCE_TYPE_1_DIY = 1;
        private static final int DATA_SOURCE_TYPE_0_MS07 = 0;
        /**
         * Template text; the {LableText} and {Value} placeholders are matched in any letter case.
         */
        private String DisplayFormat;
        private String FieldNameOrKey;
        private int DataSourceType;

        /**
         * Stays null until first use. After loading it is kept even when empty, so a field with no
         * config row is never re-queried.
         */
        private Map<String,String> mCacheAttrTypeAndCtlTypeKeyMap;
        /**
         * Null means not yet queried. An empty string is a cached result and is not looked up
         * again.
         */
        private String mCacheLableText;
        /**
         * A format with no placeholder gets the value appended, so "No:" with value "7" gives
         * "No:7". A format with only the label placeholder also gets the value appended at the
         * end. The placeholder positions come from a lowercased copy and are used to cut the
         * matching original-case text out of the format.
         */
        public String getDisplayString(String cusotmerId) {
            // The value is read before the label because the MS07 path may rename FieldNameOrKey
            // for the phone alias, and the label query must use the final name.
            String value = getDataValue(cusotmerId);
            // A blank or whitespace-only format returns the raw value.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(DisplayFormat)){
                return value;
            }
            String tempDisplayFormat = DisplayFormat.toLowerCase();
            final String keyForLableText     = "{labletext}";
            final String keyForValue         = "{value}";
            int indexForLableText = tempDisplayFormat.indexOf(keyForLableText);
            int indexForValue     = tempDisplayFormat.indexOf(keyForValue);
            if(indexForLableText == -1 && indexForValue == -1){
                return DisplayFormat + value;
            }
            String result = DisplayFormat;
            if(indexForLableText != -1){
                // String.replace swaps every occurrence of the cut placeholder text, not only the
                // first.
                result = result.replace(
                        result.substring(indexForLableText,(indexForLableText + keyForLableText.length())),
                        getLableText());
            }
            if(indexForValue != -1){
                // The text is cut from DisplayFormat because indexForValue counts positions in the
                // unreplaced format, and result may have shifted after the label was put in.
                result = result.replace(
                        DisplayFormat.substring(indexForValue,(indexForValue + keyForValue.length())),
                        value);
            }else{
                result = result + value;
            }
            return result;
        }

        /**
         * Only column-backed entries (type 0) have a label. DIY entries get an empty label, and
         * unknown types log a warning and also get an empty label.
         */
        private String getLableText() {
            switch (this.DataSourceType){
                case DATA_SOURCE_TYPE_0_MS07: break;
                case DATA_SOURCE_TYPE_1_DIY: return "";
                default:LogEx.w(TAG,"未知的DataSourceType",this.DataSourceType);return "";
            }

            String lableText = "";
            if(this.mCacheLableText != null){
                lableText = mCacheLableText;
            }else {
                String sql = "" +
                        "SELECT\n" +
                        "\tLableText\n" +
                        "FROM\n" +
                        "\tCM11_BasiceDataConfig\n" +
                        "WHERE\n" +
                        "\tIsDelete = 0\n" +
                        "AND IsValid = 1\n" +
                        "AND BaseTableKey = '01'\n" +
                        "AND FieldName = ?1";
                // A missing row turns into an empty string and is cached like any other result.
                mCacheLableText = lableText = TextUtils.valueOfNoNull(DBHelper.getStringByArgs(sql,new String[] { FieldNameOrKey }));
            }

            return lableText;
        }

        /**
         * Routes to the column lookup or the DIY lookup. An unknown type logs a warning and
         * renders an empty value.
         */
        private String getDataValue(String cusotmerId) {
            switch ( this.DataSourceType){
                case DATA_SOURCE_TYPE_0_MS07:   return getDataValue_Ms07(cusotmerId);
                case DATA_SOURCE_TYPE_1_DIY:    return getDataValue_Diy(cusotmerId);
                default:LogEx.w(TAG,"未知的DataSourceType", this.DataSourceType);return "";
            }
        }

        //region DATA_SOURCE_TYPE_1_DIY
        private String getDataValue_Diy(String cusotmerId){
            // The key is lowercased, so "MC", "Mc" and "mc" all select the same branch.
            switch (this.FieldNameOrKey.toLowerCase()){
                case "mc":          return getDataValue_Diy_管理分类(cusotmerId);
                case "owner":       return getDataValue_Diy_Owner(cusotmerId);
                case "lastvisittime": return getDataValue_Diy_LastVisitTime(cusotmerId);
                default:LogEx.w(TAG,"未知的自定义数据源KEY", this.FieldNameOrKey);return "";
            }
        }

        /**
         * A null or blank result from the SQL resource is replaced with a fixed fallback text.
         */
        private String getDataValue_Diy_管理分类(String cusotmerId) {
            String sql = DBHelper.getString(R.string.get_customer_management_categorie, new Object[] { cusotmerId});
            sql = TextUtils.valueOfNoNull(sql);
            if(TextUtils.isEmptyOrOnlyWhiteSpace(sql)){
                sql = "其它";
            }
            return sql;
        }

        /**
         * In local mode, any RS07_Customer_User row that links the last-logged-in account to the
         * customer shows that person's name, and otherwise a fixed text. In remote mode the
         * logged-in person's name wins if it is in PersonInCharge, otherwise the first name in the
         * array is shown. A null or empty array gives a different fixed text.
         */
        private String getDataValue_Diy_Owner(String cusotmerId) {
            if(mCurrentWebDownloadedCustomerEntity == null) {
                String lastLoginAccountId = VSfaConfig.getLastLoginEntity().getAccountID();
                String sql = "" +
                        "SELECT\n" +
                        "\tcount(*)\n" +
                        "FROM\n" +
                        "\tRS07_Customer_User AS R\n" +
                        "WHERE\n" +
                        "\tR.IsDelete = 0\n" +
                        "AND R.AccountID = ?1\n" +
                        "AND R.CustomerID = ?2;";
                int count = Utils.obj2int(DBHelper.getStringByArgs(sql, new String[] { lastLoginAccountId,cusotmerId }),0);
                return count > 0 ? VSfaConfig.getLastLoginEntity().getPersonName() : "未知";
            }else{
                if(mCurrentWebDownloadedCustomerEntity.PersonInCharge != null && mCurrentWebDownloadedCustomerEntity.PersonInCharge.length > 0){
                    if(Arrays.asList(mCurrentWebDownloadedCustomerEntity.PersonInCharge).contains(VSfaConfig.getLastLoginEntity().getPersonName())){
                        return VSfaConfig.getLastLoginEntity().getPersonName();
                    }else{
                        return mCurrentWebDownloadedCustomerEntity.PersonInCharge[0];
                    }
                }else{
                    return "无";
                }
            }
        }

        /**
         * Always reads the local MS140_WorkRecord table, even during a remote call. The newest
         * EndDateTime comes from a descending sort with LIMIT 1.
         */
        private String getDataValue_Diy_LastVisitTime(String cusotmerId) {
            String sql = "" +
                    "SELECT\n" +
                    "\tEndDateTime \n" +
                    "FROM\n" +
                    "\tMS140_WorkRecord \n" +
                    "WHERE\n" +
                    "\tCustomerID = ?1 \n" +
                    "ORDER BY\n" +
                    "\tEndDateTime DESC \n" +
                    "\tLIMIT 1";
            String dbDateTime = DBHelper.getStringByArgs(sql, new String[] { cusotmerId });
            if(TextUtils.isEmptyOrOnlyWhiteSpace(dbDateTime)){
                return "无";
            }
            // The stored date-time is reformatted to month, day and hour:minute for the list.
            return VSfaInnerClock.getNewPatternFromDBDateTime(dbDateTime,"MM月dd日 HH:mm");
        }
        //endregion

        //region DATA_SOURCE_TYPE_0_MS07

        private String getDataValue_Ms07(String cusotmerId) {
            // Loaded once per entry. Loading may rewrite FieldNameOrKey, so it must happen before
            // any column read that uses that name.
            if( mCacheAttrTypeAndCtlTypeKeyMap == null){
                mCacheAttrTypeAndCtlTypeKeyMap = getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap();
            }
            // With no config row, every call logs this warning and renders an empty value.
            if(mCacheAttrTypeAndCtlTypeKeyMap.size() == 0){
                LogEx.w(TAG,"配置有误,在CM11_BasiceDataConfig表找不到对应的MS07表字段",this.FieldNameOrKey);
                return "";
            }
            // Only the first key and the first value of the map are used.
            String attrType = mCacheAttrTypeAndCtlTypeKeyMap.keySet().iterator().next();//must have one value
            String ctlTypeKey= mCacheAttrTypeAndCtlTypeKeyMap.values().iterator().next();//must have one value
            // AttrType 0 and 1 read the column directly. AttrType 2 resolves related data such as
            // tree paths, dealers, routes and lookups.
            switch (attrType){
                case "0":
                case "1":   return getDataValue_Ms07_0_1_Field(cusotmerId,ctlTypeKey);
                case "2":   return getDataValue_Ms07_2_RelateField(cusotmerId,ctlTypeKey);
                default:LogEx.w(TAG,"CM11_BasiceDataConfig的AttrType属性类型未知",attrType);return "";
            }
        }

        //region 字段分类为0 或 1

        /**
         * 获取MS07表中字段的值
         * */
        private String getDataValue_Ms07_0_1_Field(String cusotmerId,String characterKey) {
            // Numeric control types are grouped: plain values, coded choices, three date and time
            // patterns, and unsupported types. Any other key, such as oneLineText, falls to the
            // default branch and is matched as text there.
            switch (Utils.obj2int(characterKey,-1)){
                case 1:
                case 6:
                case 7:
                case 12:
                case 15:
                // These types show the stored value unchanged.
                case 18: return getDataValue_Ms07_0_1_Field_getValue(cusotmerId);
                case 2:
                case 3:
                case 5:
                case 11:
                case 16:
                // These types store codes, which are turned into display text through
                // SCM04_LesseeKey.
                case 17: return getDataValue_Ms07_0_1_Field_Choice(getDataValue_Ms07_0_1_Field_getValue(cusotmerId));
                case 8: {
                    String dbDateTime = getDataValue_Ms07_0_1_Field_getValue(cusotmerId);
                    // The stored date-time is shown as date only, for example "2020-03-04".
                    return VSfaInnerClock.getNewPatternFromDBDateTime(dbDateTime,"yyyy-MM-dd");
                }
                case 9: {
                    String dbDateTime = getDataValue_Ms07_0_1_Field_getValue(cusotmerId);
                    return VSfaInnerClock.getNewPatternFromDBDateTime(dbDateTime,"HH:mm");
                }
                case 10:{
                    String dbDateTime = getDataValue_Ms07_0_1_Field_getValue(cusotmerId);
                    return VSfaInnerClock.getNewPatternFromDBDateTime(dbDateTime,"yyyy-MM-dd HH:mm");
                }
                case 4:
                case 13:
                case 14:
                case 19:
                    // These control types render as empty and log the field and key.
                    LogEx.w(TAG,"不支持此属性类型显示在客户列表项1.","FieldNameOrKey",this.FieldNameOrKey,"CtlTypeKey",characterKey);
                    return "";
                default:
                    // Non-numeric control keys. Only the plain text keys show a value, and every
                    // other key renders empty with a warning.
                    switch (characterKey){
                        case "ORG":
                        case "pic":
                        case "map":
                        case "CusRouteSingle":
                        case "CusRoute":
                        case "MultiCusJXS":
                        case "XZQY":
                        case "CusDJ":
                        case "CusLS":
                        case "CusLX":
                        case "CusQD":
                        case "CusJXS":
                            LogEx.w(TAG,"不支持此属性类型显示在客户列表项2.","FieldNameOrKey",this.FieldNameOrKey,"CtlTypeKey",characterKey);
                            return "";
                        case "oneLineText" :
                        case "multiLineText": return getDataValue_Ms07_0_1_Field_getValue(cusotmerId);
                        default:LogEx.w(TAG,"未知的控件类型.","FieldNameOrKey",this.FieldNameOrKey,"CtlTypeKey",characterKey);return "";
                    }
            }
        }

        /**单选,多选*/
        private String getDataValue_Ms07_0_1_Field_Choice(String values) {
            try {
                String[] valueArray = values.split(",");
                StringBuilder result = new StringBuilder();
                for (String key: valueArray){
                    result.append(",").append(TextUtils.valueOfNoNull(DBHelper.getStringByArgs(
                            "SELECT\n" +
                            "\tValue\n" +
                            "FROM\n" +
                            "\tSCM04_LesseeKey\n" +
                            "WHERE\n" +
                            "\tIsDelete = 0\n" +
                            "AND IsEnabled = 1\n" +
                            "AND LanguageKey = ?1\n" +
                            "AND KEY = ?2\n" +
                            "AND CodeCategory = (\n" +
                            "\tSELECT\n" +
                            "\t\tLesseeCodeCategory\n" +
                            "\tFROM\n" +
                            "\t\tCM11_BasiceDataConfig\n" +
                            "\tWHERE\n" +
                            "\t\tIsDelete = 0\n" +
                            "\tAND IsValid = 1\n" +
                            "\tAND BaseTableKey = '01'\n" +
                            "\tAND FieldName = ?3\n" +
                            ")"
                            ,new String[] { VSfaConfig.getLanguageCode(),key, this.FieldNameOrKey })));
                }
                // split always returns at least one element, so the builder holds at least one
                // comma for this delete to remove.
                return result.delete(0,1).toString();
            }catch (Exception ex){
                LogEx.w(TAG,"无法正确读取单选,多选对应的字段数据","FieldNameOrKey",this.FieldNameOrKey,"value",values,ex);
                return "";
            }
        }

        /**
         * During a remote call the value comes from the downloaded entity and no SQL runs. Any
         * exception logs a warning and yields an empty string.
         */
        private String getDataValue_Ms07_0_1_Field_getValue(String cusotmerId) {
            try {
                if(mCurrentWebDownloadedCustomerEntity != null){
                    return mCurrentWebDownloadedCustomerEntity.getValueNoNull(FieldNameOrKey);
                }
                // A column name cannot be bound as a ? parameter, so it is formatted into the SQL
                // text while the customer id stays bound.
                String sql = String.format("" +
                        "SELECT\n" +
                        "\t%s\n" +
                        "FROM\n" +
                        "\tMS07_Customer\n" +
                        "WHERE\n" +
                        "\tTID = ?1",this.FieldNameOrKey);
                return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(sql, new String[] { cusotmerId}));
            }catch (Exception ex){
                LogEx.w(TAG,"无法正确从MS07表读取对应的字段数据","FieldNameOrKey",this.FieldNameOrKey,ex);
                return "";
            }
        }
        //endregion

        //region 字段分类为2
        private String getDataValue_Ms07_2_RelateField(String customerId, String ctlTypeKey) {
            // Uses the downloaded entity when one is set. Otherwise the entity is fetched by TID
            // through CustomerDao.
            CustomerEntity customerEntity = mCurrentWebDownloadedCustomerEntity != null ? mCurrentWebDownloadedCustomerEntity : CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(customerId);
            String result = "";
            switch (ctlTypeKey){
                case "ORG":
                case "XZQY":
                case "CusLS":
                case "CusQD":
                    // Org, region and similar keys are shown as the full path of the customer's
                    // node in the option tree.
                    result = String.valueOf(CustomerDetailAdapter.getFullTreeNodePathDisplayString(ctlTypeKey, this.FieldNameOrKey,customerEntity));break;
                case "CusDJ":
                    // Customer level and customer type are looked up in CustomerDao maps by the
                    // key stored on the entity.
                    result = CustomerEntity.CustomerDao.getCustomerLevels().get(customerEntity.getCustomerLevelKey());break;
                case "CusLX":
                    result = CustomerEntity.CustomerDao.getCustomerType().get(customerEntity.getCustomerTypeKey());break;
                case "CusJXS":
                // Dealer names for the customer are joined with commas.
                case "MultiCusJXS": result = android.text.TextUtils.join(",", CustomerEntity.CustomerDao.getCustomerDealerNameList(customerEntity.getTID()));break;
                case "CusRouteSingle":
                case "CusRoute":
                    // Route names are joined with commas, and blank names are skipped. The leading
                    // comma is removed only when something was appended.
                    Map<String,String> routeNames = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_routeName_by_id, new Object[]{customerEntity.getTID()}));
                    StringBuilder builder = new StringBuilder();
                    for(Map.Entry<String,String> entry :routeNames.entrySet()){
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(entry.getValue())){continue;}
                        builder.append(",").append(entry.getValue());
                    }
                    if(builder.length() > 0)
                    {
                        builder.deleteCharAt(0);
                    }
                    result = builder.toString();
                    break;
                case "CusBlockID":
                    // The block name comes from the block options map. If the entity's block id is
                    // not in the map, an empty string is shown.
                    MS95_CustomerBlock customerBlock = new MS95_CustomerBlock.Dao(VSfaApplication.getInstance()).getCustomerBlockOptions().get(customerEntity.getBlockID());
                    result = TextUtils.valueOfNoNull(customerBlock != null ? customerBlock.getBlockName() : "");
                    break;
                // Payment type text is looked up in system key group "C102".
                case "CusPaymentType": result = TextUtils.valueOfNoNull(SCM03_SystemKey.getKeyValues("C102").get(customerEntity.getPaymentType()));break;
                // Text, picture and map keys under AttrType 2 fall through to the unsupported
                // branch, together with any unknown key.
                case "oneLineText":
                case "multiLineText":
                case "pic":
                case "map":
                default: {
                    LogEx.w(TAG,"不支持此属性类型显示在客户列表项.","FieldNameOrKey",this.FieldNameOrKey,"CtlTypeKey",ctlTypeKey);
                    return "";
                }
            }
            return result;
        }
        //endregion

        private Map<String, String> getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap(String fieldName) {
            String sql = "SELECT\n" +
                    "\tAttrType,\n" +
                    "\tCtlTypeKey\n" +
                    "FROM\n" +
                    "\tCM11_BasiceDataConfig\n" +
                    "WHERE\n" +
                    "\tIsDelete = 0\n" +
                    "AND IsValid = 1\n" +
                    "AND BaseTableKey = '01'\n" +
                    "AND FieldName = ?1";
            return DBHelper.getStringMap(DBHelper.getCursorByArgs(sql,new String[] { fieldName}));
        }

        /**
         * If no row exists for ContactorPhone, ContactorTel is tried, and the reverse. When the
         * alias is found, FieldNameOrKey is rewritten. For example, the default entry
         * ContactorPhone then reads the ContactorTel column and label for as long as this entry
         * lives.
         */
        private Map<String, String> getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap() {
            Map<String, String> attrTypeAndCtlTypeKeyMap = getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap(FieldNameOrKey);
            if(attrTypeAndCtlTypeKeyMap.size() > 0){
                return attrTypeAndCtlTypeKeyMap;
            }

            if(FieldNameOrKey.equalsIgnoreCase("ContactorPhone")){
                attrTypeAndCtlTypeKeyMap = getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap("ContactorTel");
                if(attrTypeAndCtlTypeKeyMap.size() > 0){
                    FieldNameOrKey = "ContactorTel";
                }
                return attrTypeAndCtlTypeKeyMap;
            }else if(FieldNameOrKey.equalsIgnoreCase("ContactorTel")){
                attrTypeAndCtlTypeKeyMap = getDataValue_Ms07_AttrTypeAndCtlTypeKeyMap("ContactorPhone");
                if(attrTypeAndCtlTypeKeyMap.size() > 0){
                    FieldNameOrKey = "ContactorPhone";
                }
                return attrTypeAndCtlTypeKeyMap;
            }else{
                return attrTypeAndCtlTypeKeyMap;
            }
        }


        //endregion
    }

    /**
     * Also used as the registration key in WhenFullInitSyncThenAutoClearCache.
     */
    private static final String TAG = "CustomerListItemDisplayConfig";
    /**
     * Memoized local results, keyed by customer id joined with the entry index. Customer "C1" at
     * index 2 is stored under "C12".
     */
    private static final HashMap<String,String> mCache = new HashMap<>();
    /**
     * Used only when the C360 setting is blank or fails to parse.
     */
    private static String DEFAULT_CONFIG_JSON_STRING;
    static { if(BuildConfig.IS_DEV_FOR_BX){
        // Formats without a placeholder get the value appended. "{Value}" alone shows only the
        // value, with no label.
        DEFAULT_CONFIG_JSON_STRING = "[\n" +
                " {\n" +
                " \"DisplayFormat\": \"管理分类:\",\n" +
                " \"FieldNameOrKey\": \"MC\",\n" +
                " \"DataSourceType\": 1\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"归属:{Value}\",\n" +
                " \"FieldNameOrKey\": \"Owner\",\n" +
                " \"DataSourceType\": 1\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"店主:\",\n" +
                " \"FieldNameOrKey\": \"Contactor\",\n" +
                " \"DataSourceType\": 0\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"{Value}\",\n" +
                " \"FieldNameOrKey\": \"ContactorPhone\",\n" +
                " \"DataSourceType\": 0\n" +
                " }\n" +
                "]";
    }else {
        DEFAULT_CONFIG_JSON_STRING = "[\n" +
                " {\n" +
                " \"DisplayFormat\": \"编号:\",\n" +
                " \"FieldNameOrKey\": \"CustomerNumber\",\n" +
                " \"DataSourceType\": 0\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"归属:{Value}\",\n" +
                " \"FieldNameOrKey\": \"Owner\",\n" +
                " \"DataSourceType\": 1\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"店主:\",\n" +
                " \"FieldNameOrKey\": \"Contactor\",\n" +
                " \"DataSourceType\": 0\n" +
                " },\n" +
                " {\n" +
                " \"DisplayFormat\": \"{Value}\",\n" +
                " \"FieldNameOrKey\": \"ContactorPhone\",\n" +
                " \"DataSourceType\": 0\n" +
                " }\n" +
                "]";
    }; };
    /**
     * Null until first loaded, and again after clearCache.
     */
    private static List<InnerConfig> mConfigList = null;
    /**
     * Set only during getDisplayStringFromRemote. While it is non-null, value lookups read from it
     * and results are not memoized.
     */
    private static CustomerEntity mCurrentWebDownloadedCustomerEntity;

    /**
     * Returns the cached entry list, or loads it from the setting or from the default.
     */
    private static List<InnerConfig> getConfigList(){
        // The first time the key is missing it is registered and all caches are cleared. The
        // current entity is saved and restored around clearCache, because clearCache nulls it and
        // a remote call in progress still needs it.
        if(!WhenFullInitSyncThenAutoClearCache.containsKey(TAG)){
            WhenFullInitSyncThenAutoClearCache.put(TAG,true);
            CustomerEntity currentEntity = mCurrentWebDownloadedCustomerEntity;
            clearCache();
            mCurrentWebDownloadedCustomerEntity = currentEntity;
        }
        if(mConfigList != null){
            return mConfigList;
        }
        // "C360" is the setting key passed to CM01_LesseeCM, not SQL text.
        String sql = "C360";
        String configJson   = CM01_LesseeCM.getValueOnlyFromMainServer(sql);
        try{
            // A blank setting, or one that throws while parsing, falls through to the built-in
            // default. A parse exception is logged with the raw JSON.
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(configJson)){
                return mConfigList = JsonUtils.<List<InnerConfig>>fromJson(configJson, new TypeToken<ArrayList<InnerConfig>>() {}.getType());
            }
        }catch (Exception ex){
            LogEx.w(TAG,"getConfigList", configJson, ex);
        }
        // The default list is also cached, so the setting is not read again until the caches are
        // cleared.
        return mConfigList = JsonUtils.<List<InnerConfig>>fromJson(DEFAULT_CONFIG_JSON_STRING, new TypeToken<ArrayList<InnerConfig>>() {}.getType());
    }

    /**
     * An index outside the entry list yields an empty string.
     */
    private static String getDisplayString(int index,String customerID){
        if(index < 0 || index >= getConfigList().size()){return "";}
        // Cached results are used only in local mode.
        if(mCurrentWebDownloadedCustomerEntity == null && mCache.containsKey(customerID + index)){
            return mCache.get(customerID + index);
        }
        String displayString = getConfigList().get(index).getDisplayString(customerID);
        // Remote results are not stored, so they cannot later be served for a local request for
        // the same customer.
        if(mCurrentWebDownloadedCustomerEntity == null) {
            mCache.put(customerID + index, displayString);
        }
        return displayString;
    }

    public static String getDisplayStringFromLocal(int index,String customerID) {
        // Clearing the entity makes every lookup read local tables and lets results be memoized.
        mCurrentWebDownloadedCustomerEntity  = null;
        return getDisplayString(index,customerID);
    }

    /**
     * The entity is set for this call only. The finally block resets it even if rendering throws,
     * so later local calls never read from it.
     */
    public static String getDisplayStringFromRemote(int index,CustomerEntity customerEntity) {
        mCurrentWebDownloadedCustomerEntity = customerEntity;
        try {
            return getDisplayString(index, customerEntity.getTID());
        }finally {
            mCurrentWebDownloadedCustomerEntity = null;
        }

    }
}
