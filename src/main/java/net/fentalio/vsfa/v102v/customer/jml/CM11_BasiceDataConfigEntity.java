/*
 * Holds one dynamically configured customer-attribute field: its settings are read from the
 * entity's stored values (FieldName, LableText, CtlTypeKey, DefValue and others), and it keeps the
 * user's current input for that field. setHadInputOrAddOrRemoveChoiceValue takes a saved value and
 * prefills the selection, text, photos and option lists. getHadInputValue turns that state back
 * into the string to store, and getInputValueForShow turns it into the text to display. Each of
 * these three first dispatches on CtlTypeKey, with numeric keys read through getCtlTypeKeyAsInt
 * and text keys matched against the CONTROL_TYPE constants. The nested DAO loads the field rows
 * through a SQL resource.
 */
package net.fentalio.vsfa.v102v.customer.jml;

import android.content.Context;
import android.view.View;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS20_Route_Entity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity2;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity3;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.TS25_CustomerPicEntity;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerAddOrEditMode;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v102v.customer.cpr.RadioButtonEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RadioButtonEx.CustomerCprCompoundButton so that radio widgets report a selection
 * through setCustomerChecked and check boxes report one through setCheckBoxCheck. Both write into
 * the same selection list that the getters read.
 */
public class CM11_BasiceDataConfigEntity extends BaseEntity implements RadioButtonEx.CustomerCprCompoundButton{

    /**
     * Text control keys compared against getCtlTypeKey(). Numeric keys such as 2, 8 or 11 never
     * match these and are handled by the switches on getCtlTypeKeyAsInt instead.
     */
    public final static String CONTROL_TYPE_01_ONE_LINE_TEXT ="oneLineText"; //单行文本框
    public final static String CONTROL_TYPE_02_MULTI_LINE_TEXT = "multiLineText";  //多行文本框
    public final static String CONTROL_TYPE_03_图片  =  "pic" ; //图片
    public final static String CONTROL_TYPE_04_坐标  =   "map" ;//坐标
    public final static String CONTROL_TYPE_05_组织架构 =    "ORG" ; //单选-组织架构树
    public final static String CONTROL_TYPE_06_行政区域 =   "XZQY" ; //单选-行政区域树
    public final static String CONTROL_TYPE_07_CUSTOMER_连锁 =    "CusLS" ; //单选-连锁
    public final static String CONTROL_TYPE_08_CUSTOMER_渠道 =   "CusQD" ; // 单选-渠道
    public final static String CONTROL_TYPE_09_CUSTOMER_等级 =   "CusDJ" ; //单选-等级
    public final static String CONTROL_TYPE_10_CUSTOMER_类型 =   "CusLX" ;//单选-类型
    public final static String CONTROL_TYPE_11_CUSTOMER_经销商   = "CusJXS"; // 单选-经销商
    /**
     * Multi-select variant: its selection is kept as a list and stored as comma-joined keys by
     * getHadInputValue.
     */
    public final static String CONTROL_TYPE_11_CUSTOMER_经销商_多选 = "MultiCusJXS";//多选经销商
    public final static String CONTROL_TYPE_12_CUSTOMER_线路_多选 = "CusRoute";//线路
    public final static String CONTROL_TYPE_12_CUSTOMER_线路_单选 = "CusRouteSingle";//单选线路


    /**
     * Keys expected inside the ContentControlSetting JSON and returned as entries of
     * getContentControl2json().
     */
    public final static String CONTENT_CONTROL_TYPE2_REGEX = "regex";//regex：校验规则的正则式
    public final static String CONTENT_CONTROL_TYPE3_MAXLENGTH= "maxLength";//maxLength：最大长度
    public final static String CONTENT_CONTROL_TYPE4_MAINENGTH = "minLength";//minLength：最小长度
    public final static String CONTENT_CONTROL_TYPE5_MAXVALUE = "maxValue";//maxValue：最大数值
    public final static String CONTENT_CONTROL_TYPE6_MINVALUE = "minValue";//minValue：最小数值

    /*********************************************
     * 通过将动态属性接口返回的ContentControlSetting转换成map
     * @return 一个Map<控制类型(如:regex),规则值>
     */
    public Map<String,String> getContentControl2json() {
        // The map is built on the first call and cached, so later changes to ContentControlSetting
        // are not picked up. If the JSON fails to parse, entries read before the failure stay in
        // the map and that map is cached as the result.
        if (mContentControlMap == null) {
            mContentControlMap = new HashMap<>();
            if (!TextUtils.isEmpty(getContentControlSetting())) {

                try {
                    JSONObject aJsonObject = new JSONObject(getContentControlSetting());
                    Iterator keys = aJsonObject.keys();

                    while (keys.hasNext()) {
                        String key = TextUtils.valueOfNoNull(keys.next());
                        // Keys that are empty or whose JSON value is null are skipped. For example
                        // {"maxLength":20,"regex":null} yields only maxLength.
                        if (TextUtils.isEmpty(key) || aJsonObject.isNull(key))
                            continue;
                        // Every rule value is stored as text, so numeric limits such as maxLength
                        // come back as strings that callers must convert.
                        String value = TextUtils.valueOfNoNull(aJsonObject.get(key));
                        mContentControlMap.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mContentControlMap;
    }

    private Map<String,String>   mContentControlMap;

    public String getFieldName() {
        return getValueNoNull("FieldName");
    }
    /**输入文本*/
    public String getLableText() {
        // Both the ASCII colon and the full-width colon are removed so the label can be shown
        // without a trailing separator; for example "名称：" becomes "名称".
        return getValueNoNull("LableText").replace(":","").replace("：","");
    }

    /**
     * Gives -1 when CtlTypeKey is not a number (for example "pic"). The numeric switches then take
     * their default path and the text keys decide the behaviour.
     */
    public int getCtlTypeKeyAsInt() {
        return Utils.obj2int(getCtlTypeKey(), -1);
    }
    public String getLesseeCodeCategory() {
        return getValue("LesseeCodeCategory");
    }

    public String getContentControlSetting() {
        return getValue("ContentControlSetting");
    }

    public String getCtlTypeKey() {
        // The two route keys are replaced by whatever CM01_LesseeCM returns for them, so every
        // branch below that tests the route constants sees that result. Every other key is
        // returned unchanged; a missing key becomes "" through getValueNoNull.
        String ctlTypeKey = getValueNoNull("CtlTypeKey");
        switch (ctlTypeKey){
            case CONTROL_TYPE_12_CUSTOMER_线路_多选:
            case CONTROL_TYPE_12_CUSTOMER_线路_单选:
                return CM01_LesseeCM.getCustomerCM11BasicDataConfigControlType12RouteForceTypeKey(ctlTypeKey);
        }
        return ctlTypeKey;
    }

    public boolean getIsCanBeAddApp() {
        // A missing or non-numeric IsCanBeAddApp falls back to 1, so the field counts as addable
        // unless the stored value is a different number.
        return Utils.obj2int(getValue("IsCanBeAddApp"),1) == 1;
    }

    public String getIsRequiredFill() {
        return getValue("IsRequiredFill");
    }

    public Map<String,String> getChoiceArray() {
        // Option map for the field's code category, loaded once and cached. An empty category
        // caches an empty map without running the query. Otherwise the query runs with the
        // category and the current language code.
        Map<String, String> stringMap = mMultChoiceStringMap;
        if (stringMap == null) {
            if(TextUtils.isEmpty(getLesseeCodeCategory())) return mMultChoiceStringMap = new HashMap<>();
            stringMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_customer_cpr_code_cate_gory_datas,
                    new Object[]{getLesseeCodeCategory(), VSfaConfig.getLanguageCode()}));
            mMultChoiceStringMap = stringMap;
        }
        return stringMap;
    }
    private ArrayList<View> mChoiceItemViewArray;
    private Map<String,String> mMultChoiceStringMap;
    public List<View> getChoiceItemViews() {
        return mChoiceItemViewArray;
    }
    public void addChoiceItemView(View view) {
        // The list's initial capacity is the number of options. The contains check keeps the same
        // view from being registered twice when the UI is rebuilt.
        if(mChoiceItemViewArray == null) mChoiceItemViewArray = new ArrayList<>(getChoiceArray().size());
        if(!mChoiceItemViewArray.contains(view)){
            mChoiceItemViewArray.add(view);
        }
    }
    private ArrayList<KeyValueEntity> mMultiCodecategoryList;
    /**
     * Returns a lazily created, reused list. setHadInputOrAddOrRemoveChoiceValue fills it with the
     * field's full option set, which may be code-category entries, dealers, routes, customer types
     * or customer levels depending on the control type.
     */
    public  List<KeyValueEntity> convertCategoryListString2KeyValue() {
        if(mMultiCodecategoryList == null) {
            mMultiCodecategoryList = new ArrayList<>();
        }
        return mMultiCodecategoryList;
    }



    /**
     * Radio-button callback: one tapped option replaces the whole selection.
     */
    @Override
    public void setCustomerChecked(KeyValueEntity entity) {
        setSingleChoiceKeyValueEntity(entity);
    }


    /**
     * Holds both kinds of selection: single-choice fields keep at most one entry at index 0, and
     * multi-choice fields keep every checked entry in the order it was added.
     */
    private final List<KeyValueEntity> mMultiChoiceKeyValueEntity = new ArrayList<>();
    public List<KeyValueEntity> getMultiChoiceKeyValueEntity() {
        return mMultiChoiceKeyValueEntity;
    }
    public void setSingleChoiceKeyValueEntity(KeyValueEntity keyValue){
        // Clearing first makes a single choice replace any earlier selection. A null argument
        // leaves the field with nothing selected.
        getMultiChoiceKeyValueEntity().clear();
        if(keyValue == null) return;
        getMultiChoiceKeyValueEntity().add(keyValue);
    }
    public void setSingleChoiceKeyValueEntity(String key, String value){
        setSingleChoiceKeyValueEntity(new KeyValueEntity(key, value));
    }
    /**获取单选的键*/
    public String getSingleChoiceKey(){
        KeyValueEntity keyValueEntity = getSingleChoiceKeyValueEntity();
        // Returns "" instead of null, so an unselected single-choice field is stored as an empty
        // string by getHadInputValue.
        if(keyValueEntity==null) return "";
        return keyValueEntity.getKey();
    }
    /**获取单选的值*/
    public String getSingleChoiceValue(){
        KeyValueEntity keyValueEntity = getSingleChoiceKeyValueEntity();
        if(keyValueEntity==null) return "";
        return keyValueEntity.getValue();
    }
    /**获取单选的对象*/
    public KeyValueEntity getSingleChoiceKeyValueEntity(){
        List<KeyValueEntity> list = getMultiChoiceKeyValueEntity();
        // The first element of the shared list is treated as the single choice, even when the list
        // holds several multi-choice entries.
        if(list !=null && !list.isEmpty()) return list.get(0);
        return null;
    }
    /**
     * The chosen entry with this key, or null when the key is not chosen; as in the common
     * CM11_BasiceDataConfigEntity.
     */
    public KeyValueEntity getMultiChoiceItemByKey(String key) {
        for (KeyValueEntity keyValueEntity : getMultiChoiceKeyValueEntity()) {
            // Linear scan by key that returns the first match. Selections are few, so the list is
            // searched each time rather than indexed.
            if (keyValueEntity.getKey().equals(key)) return keyValueEntity;
        }
        return null;
    }

    @Override
    public void setCheckBoxCheck(KeyValueEntity keyValue) {
        List<KeyValueEntity> checkList = getMultiChoiceKeyValueEntity();
        KeyValueEntity currentCheckItem = getMultiChoiceItemByKey(keyValue.getKey());
        if(currentCheckItem == null){
            checkList.add(keyValue);
        }else{
            checkList.remove(currentCheckItem);
        }

    }
    /**
     * Holds text-like input (plain text, coordinates and dates as entered). The getters read only
     * index 0.
     */
    private final ArrayList<String> mMultiChoiceValues = new ArrayList<>();
    public List<String> getHadInputOrChoiceValues(){
        return mMultiChoiceValues;
    }
    private List<PhotoPanelEntity> PhotoList;
    public List<PhotoPanelEntity> getHadTakedPhotos() {
        // Created on first use so callers can add photos without a null check.
        if(PhotoList==null) PhotoList = new ArrayList<>();
        return PhotoList;
    }
    public String getHadInputValue() {
        // Builds the string that is stored for the field. Text control keys are checked first; if
        // none matches, the numeric key decides.
        String ctlTypeKey = getCtlTypeKey();
        switch (ctlTypeKey){
            case CONTROL_TYPE_05_组织架构:
            case CONTROL_TYPE_06_行政区域:
            case CONTROL_TYPE_09_CUSTOMER_等级:
            case CONTROL_TYPE_07_CUSTOMER_连锁:
            case CONTROL_TYPE_10_CUSTOMER_类型:
            case CONTROL_TYPE_08_CUSTOMER_渠道:
            case CONTROL_TYPE_12_CUSTOMER_线路_单选:
            case CONTROL_TYPE_11_CUSTOMER_经销商:
                return getSingleChoiceKey();
            // Only the first photo's original path is stored; an empty photo list gives "".
            case "pic":
                if(getHadTakedPhotos().size() == 0) {
                    return "";
                }else{
                    return getHadTakedPhotos().get(0).getOriginalPath();
                }
            case CONTROL_TYPE_12_CUSTOMER_线路_多选:
            case CONTROL_TYPE_11_CUSTOMER_经销商_多选: {

                List<KeyValueEntity> checkList = getMultiChoiceKeyValueEntity();

                // Each key is followed by a comma and the last comma is then cut off, so keys r1
                // and r2 give "r1,r2". An empty selection leaves the buffer empty, and "" is
                // returned.
                StringBuilder buffer = new StringBuilder();
                for(KeyValueEntity item : checkList){
                    buffer.append(item.getKey());
                    buffer.append(",");
                }

                if(!TextUtils.isEmpty(buffer.toString())) {
                    int lastIndexOf = buffer.lastIndexOf(",");
                    return buffer.toString().substring(0,lastIndexOf);
                }else {
                    return "";
                }
            }
            default:

                // Numeric control types: 2 and 5 store the selected key; 8, 9 and 10 convert the
                // entered date or time to the full "yyyy-MM-dd HH:mm:ss SSS" form; 3 and 11 store
                // the comma-joined keys.
                switch (getCtlTypeKeyAsInt()){
                    case 2:
                    case 5: return getSingleChoiceKey();
                    case 8:
                        try {
                            if (getHadInputOrChoiceValues().size() > 0) {
                                // A value entered as "yyyy-MM-dd" is re-formatted into the full
                                // timestamp pattern, so the stored date always carries time and
                                // millisecond fields.
                                return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd", getHadInputOrChoiceValues().get(0)));
                            }
                        } catch (ParseException e) {
                            LogEx.w("CustomerCPREntity", e);
                        }
                        // After a failed parse or when nothing was entered, control reaches the
                        // end of the method and the raw first value, or "", is returned.
                        break;
                    // Case 10 has no break on purpose. If the value does not parse as "yyyy-MM-dd
                    // HH:mm", execution falls into case 9 and tries "HH:mm" before giving up.
                    case 10:

                        try {
                            if(getHadInputOrChoiceValues().size()>0)
                                return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd HH:mm", getHadInputOrChoiceValues().get(0)));
                        } catch (ParseException e) {
                            LogEx.w("CustomerCPREntity", e);
                        }
                        //未能返回时继续按时间格式尝试
                    case 9:
                        try {
                            if(getHadInputOrChoiceValues().size()>0)
                                return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("HH:mm", getHadInputOrChoiceValues().get(0)));
                        } catch (ParseException e) {
                            LogEx.w("CustomerCPREntity", e);
                        }
                        break;
                    case 3:
                    // Same comma-joining as the multi-select text keys above: keys a and b give
                    // "a,b".
                    case 11 : {

                        List<KeyValueEntity> checkList = getMultiChoiceKeyValueEntity();

                        StringBuilder buffer = new StringBuilder();
                        for(KeyValueEntity item : checkList){
                            buffer.append(item.getKey());
                            buffer.append(",");
                        }

                        if(!TextUtils.isEmpty(buffer.toString())) {
                            int lastIndexOf = buffer.lastIndexOf(",");
                            return buffer.toString().substring(0,lastIndexOf);
                        }else {
                            return "";
                        }
                    }
                }
                // Reached by numeric types 1, 4, 6, 7 and 12, by unknown keys (including -1), and
                // by date values that failed to parse. All of them store the first entered value
                // as typed.
                if(getHadInputOrChoiceValues().size() > 0){
                    return getHadInputOrChoiceValues().get(0);
                }else {
                    return "";
                }
        }
    }

    /**
     * Counterpart of getHadInputValue for display. Single-choice text keys show the option's name
     * instead of its key. Dates stored in the full timestamp form are shortened to the pattern the
     * user sees.
     */
    public String getInputValueForShow() {
        //以下数据类型的数据内部保存为key，显示为value
        switch (getCtlTypeKey()){
                case CONTROL_TYPE_05_组织架构:
                case CONTROL_TYPE_06_行政区域:
                case CONTROL_TYPE_07_CUSTOMER_连锁:
                case CONTROL_TYPE_08_CUSTOMER_渠道:
                case CONTROL_TYPE_09_CUSTOMER_等级:
                case CONTROL_TYPE_10_CUSTOMER_类型:
                case CONTROL_TYPE_12_CUSTOMER_线路_单选:
                case CONTROL_TYPE_11_CUSTOMER_经销商: return getSingleChoiceValue();
        }

        // Only the date and time types 8, 9 and 10 get special display formatting here. Every
        // other numeric type falls through to the first raw value below.
        switch (getCtlTypeKeyAsInt()){
            case 8:
                try {
                    if(getHadInputOrChoiceValues().size()>0)
                    return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", DateTimeUtils.parse("yyyy-MM-dd", getHadInputOrChoiceValues().get(0)));
                } catch (ParseException e) {
                    LogEx.w("CustomerCPREntity", e);
                }
                break;
            // A stored value in the form "yyyy-MM-dd HH:mm:ss SSS" is shown as just "HH:mm". If
            // parsing fails, the failure is logged and the raw stored text is shown instead.
            case 9:
                try {
                    if(getHadInputOrChoiceValues().size()>0)
                        return DateTimeUtils.getFormatedDateTime("HH:mm", DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", getHadInputOrChoiceValues().get(0)));
                } catch (ParseException e) {
                    LogEx.w("CustomerCPREntity", e);
                }
                break;
            // The full stored timestamp is shown down to the minute, without seconds or
            // milliseconds.
            case 10:
                try {
                    if(getHadInputOrChoiceValues().size()>0)
                        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm", DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss SSS", getHadInputOrChoiceValues().get(0)));
                } catch (ParseException e) {
                    LogEx.w("CustomerCPREntity", e);
                }
                break;
        }
        if(getHadInputOrChoiceValues().size() > 0){
            return getHadInputOrChoiceValues().get(0);
        }else {
            return "";
        }
    }

    /**
     * Prefills the field from oldValue, the value saved for the customer, and loads the option
     * lists the picker shows. mode matters only for customer type and level, where add mode can
     * preselect DefValue. Numeric control types are handled first; the default branch dispatches
     * on the text key.
     */
    public void setHadInputOrAddOrRemoveChoiceValue(String oldValue,CustomerAddOrEditMode mode) {

        switch (getCtlTypeKeyAsInt()) {



            case 2:
            case 5: {

                // The saved key is kept even when SCM04_LesseeKey has no name for it; the entry's
                // value is then whatever the map lookup returns. An empty oldValue leaves any
                // existing selection untouched.
                if(!TextUtils.isEmpty(oldValue)) {
                    Map<String, String> keyValueMapLesseeCategory = SCM04_LesseeKey.getKeyValues(getLesseeCodeCategory());
                    String singleChoiceValue = keyValueMapLesseeCategory.get(oldValue);
                    setSingleChoiceKeyValueEntity(oldValue, singleChoiceValue);
                }


                List<KeyValueEntity> multiArrayList = convertCategoryListString2KeyValue();
                Map<String, String> choiceArray = getChoiceArray();
                // The option list is cleared only when the new option map is non-empty, so a query
                // that returns nothing keeps the previous options. The same guard is used for
                // every option list below.
                if(choiceArray.size() >0) multiArrayList.clear();
                for (String item : choiceArray.keySet()) {
                     multiArrayList.add(new KeyValueEntity(item, choiceArray.get(item)));

                }

                break;
            }

            case 3:

            case 11 : {

                    // This map is loaded even when oldValue is empty, because it also supplies the
                    // option list filled below.
                    Map<String, String> checkValueMap = SCM04_LesseeKey.getKeyValues(getLesseeCodeCategory());
                if(!TextUtils.isEmpty(oldValue)) {

                    // The saved value is a comma-joined key list. Keys not found in the category
                    // map are dropped, so "a,b,x" with only a and b known checks [a, b]. The order
                    // of the saved keys is kept.
                    String[] checkValues = oldValue.split(",");
                    if (checkValues.length > 0) {
                        List<KeyValueEntity> checkList = getMultiChoiceKeyValueEntity();
                        checkList.clear();
                        for (String item : checkValues) {
                            if (checkValueMap.containsKey(item)) {
                                checkList.add(new KeyValueEntity(item, checkValueMap.get(item)));
                            }
                        }
                    }
                }
                List<KeyValueEntity> multiArrayList = convertCategoryListString2KeyValue();//TODO: 待更改
                if(checkValueMap.size() >0) multiArrayList.clear();
                for (String item : checkValueMap.keySet()) {

                    multiArrayList.add(new KeyValueEntity(item, checkValueMap.get(item)));

                }


                break;
            }
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12: {


                // Text-like numeric types keep the saved value as the only entry. An empty or
                // whitespace-only oldValue leaves the list empty, so both getters return "".
                mMultiChoiceValues.clear();
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(oldValue)) {
                    mMultiChoiceValues.add(oldValue);
                }

                break;
            }
            default: {//                        按控件类型字符串处理

                // DefValue is read once here but used only by the customer type and customer level
                // branches in add mode.
                String defValue =getDefValue();



                switch (TextUtils.valueOfNoNull(getCtlTypeKey())) {
                    case CONTROL_TYPE_01_ONE_LINE_TEXT:
                    case CONTROL_TYPE_02_MULTI_LINE_TEXT:
                    case CONTROL_TYPE_04_坐标: {
                        mMultiChoiceValues.clear();
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(oldValue)) {
                            mMultiChoiceValues.add(oldValue);
                        }

                        break;
                    }
                    case CONTROL_TYPE_03_图片: {//图片：List<TS25_CustomerPicEntity>
                        //FieldName:CustormerImage
                        if (getFieldName().equals("CustormerImage")){
                            //TS25_CustomerPicEntity
                            if (TextUtils.isEmpty(oldValue)) {
                                // An empty ID returns at once, leaving any photos already in the
                                // list in place.
                                return;
                            }
                            List<TS25_CustomerPicEntity> customerPicEntityList = new TS25_CustomerPicEntity.CustomerPicEntityDao(VSfaApplication.getInstance()).getCustomerPhotosByID(oldValue);

                            List<PhotoPanelEntity> hadTakedPhotos = getHadTakedPhotos();
                            List<PhotoPanelEntity> photoPanelEntityList = new ArrayList<>();

                            for (TS25_CustomerPicEntity item : customerPicEntityList){
                                // Pictures without a URL are skipped. The existing photos are
                                // replaced only if at least one usable picture was found.
                                if (TextUtils.isEmpty(item.getPhotoURL())) continue;
                                PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                                photoPanelEntity.setOriginalPath(item.getPhotoURL());
                                photoPanelEntityList.add(photoPanelEntity);
                            }


                            if(photoPanelEntityList.size() >0) hadTakedPhotos.clear();
                            hadTakedPhotos.addAll(photoPanelEntityList);
                        } else {
                            List<PhotoPanelEntity> hadTakedPhotos = getHadTakedPhotos();
                            if (!TextUtils.isEmpty(oldValue)) {
                                if(hadTakedPhotos.size()>0) hadTakedPhotos.clear();
                                PhotoPanelEntity photoEntity = new PhotoPanelEntity();
                                // The stored value is only a file name, so the full path is built
                                // by prefixing the image folder. The field then holds exactly this
                                // one photo. An empty oldValue clears the photos instead.
                                photoEntity.setOriginalPath(VSfaConfig.getImageSDFolderPath() + oldValue);
                                hadTakedPhotos.add(photoEntity);
                            } else {
                                hadTakedPhotos.clear();
                            }
                        }
                        break;
                    }
                    case CONTROL_TYPE_05_组织架构: {//单选-组织架构树


                        //设置已选择的
                        if (!TextUtils.isEmpty(oldValue)) {

                            // The name is looked up by the saved organization ID and only the
                            // first entry of the result is used. If no row is found, the selection
                            // is cleared; if oldValue is empty, the earlier selection is kept.
                            Map<String, String> organizationNames = DBHelper.getStringMap(
                                    DBHelper.getCursor(R.string.sql_get_orgname_by_id, new Object[]{oldValue}));
                            if (organizationNames.keySet().isEmpty()) {
                                setSingleChoiceKeyValueEntity(null);
                            } else {
                                for (String item : organizationNames.keySet()) {
                                    setSingleChoiceKeyValueEntity(item, organizationNames.get(item));
                                    break;
                                }
                            }
                        }
                        // The full organization list is copied into the lazily created list
                        // returned by getListOrganizationTree, which the picker reads.
                        List<SCM05_LesseeTreeEntity2> organizationTree = new SCM05_LesseeTreeEntity2.DAO(VSfaApplication.getInstance()).getListOrganizationEntity();
                        List<SCM05_LesseeTreeEntity2> listOrganization = getListOrganizationTree();  //TODO:内部更改，控制器内部接收

                        if(organizationTree.size()>0) listOrganization.clear();
                        listOrganization.addAll(organizationTree);
                        break;
                    }
                    case CONTROL_TYPE_06_行政区域:{//单选-行政区域树
                        //设置已选择的

                        if (!TextUtils.isEmpty(oldValue)) {

                            // The region name is looked up for the saved key, and the key is kept
                            // alongside that name.
                            setSingleChoiceKeyValueEntity(oldValue, StateRegionTreeEntityV2.Dao.getStateRegionName(oldValue));
                        }

                        List<StateRegionTreeEntityV1> stateRegionTreeList = new StateRegionTreeEntityV1.Dao(VSfaApplication.getInstance()).getListStateRegionEntity();
                        List<StateRegionTreeEntityV1> listStateRegion =  getListStateRegionTree();

                        if(stateRegionTreeList.size() > 0) listStateRegion.clear();
                        listStateRegion.addAll(stateRegionTreeList);
                        break;
                    }
                    case CONTROL_TYPE_11_CUSTOMER_经销商_多选:
                    case CONTROL_TYPE_11_CUSTOMER_经销商:{//单选-经销商
                        // All dealers are loaded once and used both to resolve the saved IDs and
                        // to build the option list.
                        Map<String, String>delerDatas = CustomerEntity.CustomerDao.getAllDealerAsMap();
                        if (!TextUtils.isEmpty(oldValue)){//这个是经销商的ID
                            String[] checkValues = oldValue.split(",");
                            // Single-dealer handling applies to the single-dealer key and also
                            // whenever any of the three build flags is set. The first saved ID
                            // found in the dealer map becomes the only selection: "d9,d2" with
                            // only d2 known selects d2. If no ID is found, the earlier selection
                            // stays.
                            if(CONTROL_TYPE_11_CUSTOMER_经销商.equals(getCtlTypeKey()) || BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS || BuildConfig.IS_DEV_FOR_JML){
                                for(String dealerIDItem : checkValues){
                                    if (delerDatas.containsKey(dealerIDItem)) {
                                        setSingleChoiceKeyValueEntity(dealerIDItem, delerDatas.get(dealerIDItem));

                                        break;
                                    }
                                }
                            }else {


                                // Multi-dealer handling replaces the checked list with every saved
                                // ID that exists in the dealer map, in saved order.
                                if (checkValues.length > 0) {
                                    List<KeyValueEntity> checkList = getMultiChoiceKeyValueEntity();
                                    checkList.clear();

                                    for (String item : checkValues) {
                                        if (delerDatas.containsKey(item)) {
                                            checkList.add(new KeyValueEntity(item, delerDatas.get(item)));
                                        }
                                    }

                                }
                            }
                        }

                        List<KeyValueEntity> dealerDatasList = convertCategoryListString2KeyValue();  //TODO: 待修改
                        if(delerDatas.size() > 0) dealerDatasList.clear();
                        for(String  dealerKey : delerDatas.keySet()){

                            dealerDatasList.add(new KeyValueEntity(dealerKey,delerDatas.get(dealerKey)));
                        }

                        break;
                    }
                    case CONTROL_TYPE_12_CUSTOMER_线路_多选:
                    case CONTROL_TYPE_12_CUSTOMER_线路_单选:{//线路
                        if (!TextUtils.isEmpty(oldValue)) {
                            // The whole oldValue is passed to the route-name query, and for both
                            // route keys only the first entry of the result becomes the selection.
                            // An empty result clears the selection.
                            Map<String, String> checkedRoutesMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_routeName_by_id, new Object[]{oldValue}));
                            if(checkedRoutesMap.keySet().isEmpty()){
                                setSingleChoiceKeyValueEntity(null);
                            }else{
                                for (String item : checkedRoutesMap.keySet()) {
                                    setSingleChoiceKeyValueEntity(item, checkedRoutesMap.get(item));
                                    break;
                                }
                            }
                        }

                        List<KeyValueEntity> allRoutesMap = convertCategoryListString2KeyValue();//TODO: 待修改

                        // Route options use each route's TID as the key and its RouteName as the
                        // displayed value.
                        List<MS20_Route_Entity> routeList = new MS20_Route_Entity.Dao(VSfaApplication.getInstance()).getRouteList();
                        if(routeList.size() > 0) allRoutesMap.clear();
                        for(MS20_Route_Entity item : routeList){

                            allRoutesMap.add(new KeyValueEntity(item.getTID(),item.getRouteName()));
                        }
                        break;
                    }
                    case CONTROL_TYPE_10_CUSTOMER_类型:{
                        List<KeyValueEntity> customerTypeAsKeyValueList = convertCategoryListString2KeyValue();//TODO: 待修改
                        Map<String, String> customerTypeAsMap = CustomerEntity.CustomerDao.getCustomerType();
                        if(customerTypeAsMap.size()>0) customerTypeAsKeyValueList.clear();
                        for(String customerTypeKey : customerTypeAsMap.keySet()){
                            customerTypeAsKeyValueList.add(new KeyValueEntity(customerTypeKey,customerTypeAsMap.get(customerTypeKey)));


                            // In add mode with a non-blank DefValue, every type whose name
                            // contains DefValue is selected. Each match replaces the previous one,
                            // so if both "A1" and "BA" contain "A", the one that comes later in
                            // the map's iteration order stays selected.
                            if(mode == CustomerAddOrEditMode.AddMode) {
                                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(defValue)) {  //如果是添加页面，高亮Sd的默认值 这个地方代码要再捋一遍
                                    String valueOfNoNull = TextUtils.valueOfNoNull(customerTypeAsMap.get(customerTypeKey));
                                    boolean contains = valueOfNoNull.contains(defValue);
                                    if (contains) {
                                        setSingleChoiceKeyValueEntity(customerTypeKey, customerTypeAsMap.get(customerTypeKey));
                                    }
                                }
                            }
                        }
                        // The saved value is applied after the default, so it overrides any
                        // DefValue match. The name is null when the key is not among the loaded
                        // types.
                        if(!TextUtils.isEmpty(oldValue)){

                            setSingleChoiceKeyValueEntity(oldValue, customerTypeAsMap.get(oldValue));

                        }
                        break;
                    }
                    case CONTROL_TYPE_09_CUSTOMER_等级:{

                        List<KeyValueEntity> customerLevelsAsKeyValueList = convertCategoryListString2KeyValue();//TODO: 待修改
                        Map<String, String> customerLevelsAsMap = CustomerEntity.CustomerDao.getCustomerLevels();


                        // The options are rebuilt, and in add mode the DefValue default is chosen,
                        // by the same rules as for customer type just above.
                        if(customerLevelsAsMap.size()>0) customerLevelsAsKeyValueList.clear();

                        for (String customerLevelKey:customerLevelsAsMap.keySet()){
                            customerLevelsAsKeyValueList.add(new KeyValueEntity(customerLevelKey,customerLevelsAsMap.get(customerLevelKey)));


                            if(mode == CustomerAddOrEditMode.AddMode) { //如果是添加页面才赋SD的默认值;

                                if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(defValue)) {

                                    String valueOfNoNull = TextUtils.valueOfNoNull(customerLevelsAsMap.get(customerLevelKey));
                                    boolean contains = valueOfNoNull.contains(defValue);
                                    if (contains) {

                                        setSingleChoiceKeyValueEntity(customerLevelKey, customerLevelsAsMap.get(customerLevelKey));
                                    }
                                }
                            }
                        }

                        // The saved level wins over the add-mode default because it is applied
                        // last.
                        if(!TextUtils.isEmpty(oldValue)){


                            setSingleChoiceKeyValueEntity(oldValue, customerLevelsAsMap.get(oldValue));
                        }


                        break;
                    }
                    case CONTROL_TYPE_08_CUSTOMER_渠道:{
                        //已经设置好的
                        if(!TextUtils.isEmpty(oldValue)){

                            // The channel name is resolved by key, and the channel list from
                            // ProductPinLeiOrFenLeiEntity is copied into getListChannel() for the
                            // picker.
                            setSingleChoiceKeyValueEntity(oldValue,CustomerEntity.CustomerDao.getChannelNameByKey(oldValue));
                        }
                        ProductPinLeiOrFenLeiEntity.Dao oldValueDao = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());
                        List<ProductPinLeiOrFenLeiEntity> oldchannelList = oldValueDao.getChannelList();
                        List<ProductPinLeiOrFenLeiEntity> channelList = getListChannel(); //TODO: //内部实现，外部不用实现了

                        if(oldchannelList.size() >0) channelList.clear();
                        channelList.addAll(oldchannelList);
                        break;
                    }
                    case CONTROL_TYPE_07_CUSTOMER_连锁:{

                        if(!TextUtils.isEmpty(oldValue)){ //已经保存的

                            // Same pattern as channel: the saved chain-store key gets its name,
                            // then the full chain-store list is loaded.
                            setSingleChoiceKeyValueEntity(oldValue,CustomerEntity.CustomerDao.getChainStoreNameByKey(oldValue));
                        }

                        ProductPinLeiOrFenLeiEntity.Dao oldValueDao = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());

                        List<ProductPinLeiOrFenLeiEntity> chainStoreList = oldValueDao.getChainStoreList();
                        List<ProductPinLeiOrFenLeiEntity> listChainStore = getListChainStore();

                        if(chainStoreList.size()>0) listChainStore.clear();
                        listChainStore.addAll(chainStoreList);

                        break;
                    }

                    default:
                        // An unrecognised text key is only logged; no selection or option list
                        // changes.
                        LogEx.w("CustomerCPREntity", "setHadInputOrAddOrRemoveChoiceValue", "未知客户动态属性", getCtlTypeKey());
                        break;
                }

                break;
            }
        }
    }

    /**
     * These lazily created lists are filled in place by setHadInputOrAddOrRemoveChoiceValue.
     * Callers holding a reference therefore see every refill, because the list instance is never
     * replaced.
     */
    private List<ProductPinLeiOrFenLeiEntity> mListChainStoreList;
    public List<ProductPinLeiOrFenLeiEntity> getListChainStore() {
        if(mListChainStoreList == null)
            mListChainStoreList = new ArrayList<>();
        return mListChainStoreList;
    }

    private List<ProductPinLeiOrFenLeiEntity> mListChannelList;
    public List<ProductPinLeiOrFenLeiEntity> getListChannel() {
        if(mListChannelList == null)
            mListChannelList = new ArrayList<>();
        return mListChannelList;
    }
    private List<StateRegionTreeEntityV1> mListStateRegion;
    public List<StateRegionTreeEntityV1> getListStateRegionTree() {
        if(mListStateRegion == null)
            mListStateRegion = new ArrayList<>();
        return mListStateRegion;
    }
    private List<SCM05_LesseeTreeEntity2> mListOrganization;
    public List<SCM05_LesseeTreeEntity2> getListOrganizationTree() {
        if(mListOrganization == null)
            mListOrganization = new ArrayList<>();
        return mListOrganization;
    }



    public String getDefValue() {
        return getValue("DefValue");
    }
    public String getTID() {
        return getValue("TID");
    }


    private CustomerCprDropdownAdapter mCprDropdownAdapter;
    public CustomerCprDropdownAdapter getCprDropdownAdapter(){
        return mCprDropdownAdapter;
    }

    public boolean getIsCanBeEditedApp() {
        // Only the exact string "1" allows editing, so a missing value means read-only. Compare
        // getIsCanBeAddApp, where a missing value means allowed.
        return "1".equals(getValue("IsCanBeEditedApp"));
    }

    public CustomerCprTextWatcher getEditTextWatcher() {
        return mTextWatcher;
    }
    /**
     * Stores the watcher for the field's text input so it can be fetched later through
     * getEditTextWatcher.
     */
    public void setEditTextWatcher(CustomerCprTextWatcher mEditTextWatcher) {
        mTextWatcher = mEditTextWatcher;
    }
    private CustomerCprTextWatcher mTextWatcher;


    /*****************************组织树*****************************/
    private Map<String, TreeNode> mTreeNodeMap;
    /**
     * The first call creates the node map and the list together. Only the organization key loads
     * nodes, and the DAO fills mTreeNodeMap as it builds them. Every other key gets an empty list
     * and an empty map. Both results are cached from then on.
     */
    private List<TreeNode> mTreeNodeList;
    public List<TreeNode> getTreeNodeList() {
        if(mTreeNodeList == null) {
            mTreeNodeMap = new HashMap<>();
            switch (TextUtils.valueOfNoNull(getCtlTypeKey())) {
                case CONTROL_TYPE_05_组织架构:
                    mTreeNodeList = new SCM05_LesseeTreeEntity3.Dao(VSfaApplication.getInstance()).getListOrganizationEntity(mTreeNodeMap);
                    break;
                default:
                    mTreeNodeList = new ArrayList<TreeNode>(0);
                    break;
            }
        }
        return mTreeNodeList;
    }
    public Map<String, TreeNode> getTreeNodeMap() {
        // The map is created only inside getTreeNodeList, so that method is called first to make
        // sure the map exists before it is returned.
        if(mTreeNodeMap == null) getTreeNodeList();
        return mTreeNodeMap;
    }

    /**
     * Loads the field configuration rows through the framework's BaseEntityDao.
     */
    public static class CustomerCPREntityDao extends BaseEntityDao<CM11_BasiceDataConfigEntity>{
        public CustomerCPREntityDao(Context context) {
            super(context);
        }
        public List<CM11_BasiceDataConfigEntity> getCustomerDynamics(String lesseeCM03) {
            // Returns one entity per configured field for the given lessee argument, using the
            // customer-dynamic-items SQL resource.
            return getListByArgs(R.string.sql_get_customer_dynamic_items,new String[]{lesseeCM03});
        }

    }
}
