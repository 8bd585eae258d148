/*
 * Holds one configurable field of a dynamic customer or product form: its control type, label,
 * default value, edit and add flags, and a JSON content-control setting. Each instance also keeps
 * what the user has entered or chosen, in two lists. Numeric control codes are checked first, and
 * named keys are checked when no code matches. setHadInputOrAddOrRemoveChoiceValue loads a saved
 * value and rebuilds the option list, getHadInputValue gives the value to store, and
 * getInputValueForShow gives the text to display. Each change of selection calls refreshState on
 * the parsed relative-field rule, so it can enable, require or clear other fields found by
 * FieldName. The nested DAO loads the configuration rows by config type.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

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
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.TS25_CustomerPicEntity;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerAddOrEditMode;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerCprTextWatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户基础资料配置
 */
public class CM11_BasiceDataConfigEntity extends BaseEntity {
    /**
     * Keys read from the map returned by getContentControl2json; each names one rule on the
     * field's input.
     */
    public static final String CONTENT_CONTROL_TYPE2_REGEX = "regex";
    public static final String CONTENT_CONTROL_TYPE3_MAXLENGTH = "maxLength";
    public static final String CONTENT_CONTROL_TYPE4_MAINENGTH = "minLength";

    /**
     * Raw typed values for text-like controls; every writer clears it first, so it holds at most
     * one entry, read at index 0.
     */
    private final ArrayList<String> mMultiChoiceValues = new ArrayList<>();
    /**
     * Chosen key/value pairs, shared by single and multi choice: a single choice is always stored
     * alone at index 0, so setting a single choice replaces any multi selection.
     */
    private final List<KeyValueEntity> mMultiChoiceKeyValueEntity = new ArrayList<>();

    //region 控件类型
    public static final String CONTROL_TYPE_01_ONE_LINE_TEXT = "oneLineText";
    /**
     * Named control-type keys compared with getCtlTypeKey in the default branches, once the
     * numeric code from getCtlTypeKeyAsInt matches no case.
     */
    public static final String CONTROL_TYPE_02_MULTI_LINE_TEXT = "multiLineText";
    public static final String CONTROL_TYPE_03_图片 = "pic";
    public static final String CONTROL_TYPE_04_坐标 = "map";
    public static final String CONTROL_TYPE_05_组织架构 = "ORG";
    public static final String CONTROL_TYPE_06_行政区域 = "XZQY";
    public static final String CONTROL_TYPE_07_CUSTOMER_连锁 = "CusLS";
    public static final String CONTROL_TYPE_08_CUSTOMER_渠道 = "CusQD";
    public static final String CONTROL_TYPE_09_CUSTOMER_等级 = "CusDJ";
    public static final String CONTROL_TYPE_10_CUSTOMER_类型 = "CusLX";
    /**
     * Dealer and route keys come in single and multi variants, and getCtlTypeKey may swap one for
     * the other through CM01_LesseeCM before any comparison.
     */
    public static final String CONTROL_TYPE_11_CUSTOMER_经销商_单选 = "CusJXS";
    public static final String CONTROL_TYPE_11_CUSTOMER_经销商_多选 = "MultiCusJXS";
    public static final String CONTROL_TYPE_12_CUSTOMER_线路_单选 = "CusRouteSingle";
    public static final String CONTROL_TYPE_12_CUSTOMER_线路_多选 = "CusRoute";
    public static final String CONTROL_TYPE_13_CUSTOMER_片区 = "CusBlockID";
    public static final String CONTROL_TYPE_14_结款类型 = "CusPaymentType";
    //endregion
    private ArrayList<View> mChoiceItemViewArray;
    /**
     * Cached code-category options from getChoiceArray, filled on first call and never reloaded
     * for this instance.
     */
    private Map<String, String> mMultChoiceStringMap;
    /**
     * Cached result of getContentControl2json; once built it is reused, so later changes to
     * ContentControlSetting are not seen.
     */
    private Map<String, String> mContentControlMap;
    /**
     * Lookup from node key to tree node, filled by the same DAO call that builds mTreeNodeList; it
     * is used to turn a saved ID back into a display path.
     */
    private Map<String, TreeNode> mTreeNodeMap;

    private List<TreeNode> mTreeNodeList;
    /**
     * Photos for picture controls, created lazily by getHadTakedPhotos.
     */
    private List<PhotoPanelEntity> PhotoList;
    /**
     * Options offered for choice controls; the loading branches replace its contents only when the
     * source has at least one entry.
     */
    private ArrayList<KeyValueEntity>mMultiCodecategoryList;

    private CustomerCprTextWatcher mTextWatcher;

    /**
     * Parsed relative-field rule, built once by getRelativeFieldConfig and never null after that
     * call.
     */
    private RelativeFieldConfig mRelativeFieldConfig;
    /**
     * Set by another field's relative rule; whether the form applies it is decided outside this
     * class.
     */
    private boolean mRelativeFieldRequiredFill;
    /**
     * Three states: null means no relative rule has touched this field yet, while true or false
     * come from the last rule applied.
     */
    private Boolean isRelativeFieldCanEdit = null;

    /** 主键 */
    public String getTID() {
        return getValueNoNull("TID");
    }

    /** 控件类型 */
    public String getCtlTypeKey() {
        // The raw key goes through CM01_LesseeCM only for the four dealer and route keys, so a
        // single-versus-multi variant can be forced there; every other key is returned unchanged.
        String ctlTypeKey = getValueNoNull("CtlTypeKey");
        switch (ctlTypeKey) {
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_多选:
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_单选:
                return CM01_LesseeCM.getCustomerCM11BasicDataConfigControlType11DealerForceTypeKey(ctlTypeKey);
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_多选:
            case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_单选:
                return CM01_LesseeCM.getCustomerCM11BasicDataConfigControlType12RouteForceTypeKey(ctlTypeKey);
            default:
                return ctlTypeKey;
        }
    }
    public int getCtlTypeKeyAsInt() {
        // Codes such as "1" parse to a number, and -1 is passed as the fallback; the switch
        // statements in this class treat -1 as no code and use the string key instead.
        String ctlTypeKey = getCtlTypeKey();
        return Utils.obj2int(ctlTypeKey,-1);
    }

    /** 内容控制设置(JSON格式) */
    public String getContentControlSetting() {
        return getValueNoNull("ContentControlSetting");
    }
    /**
     * Further content-control keys, for bounds on numeric input.
     */
    public static final String CONTENT_CONTROL_TYPE5_MAXVALUE="maxValue";
    public static final String CONTENT_CONTROL_TYPE6_MINVALUE="minValue";
    /**
     * 获取内容控制参数列表
     */
    public Map<String, String >getContentControl2json()
    {
        // The map is built only on the first call; on a parse error the empty or partly filled map
        // is still cached and returned.
        if(mContentControlMap==null) {
            mContentControlMap = new HashMap<>();
            String contentControlSetting = getContentControlSetting();
            if (!TextUtils.isEmpty(contentControlSetting)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(contentControlSetting);

                    // Every top-level key becomes one map entry; keys that are empty, and entries
                    // whose JSON value is null, are skipped.
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = TextUtils.valueOfNoNull(it.next());
                        if (TextUtils.isEmpty(key) || jsonObject.isNull(key)) continue;
                        // Non-string values are stored as their text form, so a nested object such
                        // as RelativeFieldConfig comes out as JSON text that
                        // getRelativeFieldConfig parses again.
                        String value = TextUtils.valueOfNoNull(jsonObject.get(key));
                        mContentControlMap.put(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return mContentControlMap;
    }

    /** 默认值 */
    public String getDefValue() {
        return getValueNoNull("DefValue");
    }

    /** 编码分类 */
    public String getLesseeCodeCategory() {
        return getValueNoNull("LesseeCodeCategory");
    }

    /** 字段名称 */
    public String getFieldName() {
        return getValueNoNull("FieldName");
    }

    /** 标签说明(手机上显示的内容)
     * 隐藏英文字符“:”
     * 隐藏中文字符“：” */
    public String getLableText() {
        // Both the ASCII colon and the full-width colon are removed anywhere in the label, not
        // only at the end; for example "Name:" becomes "Name".
        String text=getValueNoNull("LableText");
        text=text.replace(":","");
        text=text.replace("：","");
        return text;
    }

    /** 是否可用于新增客户(0:否;1:是;) */
    public boolean getIsCanBeAddApp() {
        // A missing value falls back to 1, so a field with no flag can be used when adding; only a
        // value that converts to some other number disables it.
        int isCanBeAddApp = Utils.obj2int(getValue("IsCanBeAddApp"), 1); // 无值时默认可用于新增
        return isCanBeAddApp==1;
    }

    /** 是否可用于编辑客户(0:否;1:是;) */
    public boolean getIsCanBeEditedApp() {
        // Unlike the add flag, only the exact string "1" allows editing; a missing value means not
        // editable.
        return "1".equals(getValue("IsCanBeEditedApp"));
    }

    public String getIsRequiredFill() {
        return getValueNoNull("IsRequiredFill");
    }

    /**
     * Lazily creates the option list and returns that same list; callers clear and fill it, and it
     * is not built from any string here.
     */
    public List<KeyValueEntity> convertCategoryListString2KeyValue() {
        if (mMultiCodecategoryList == null) {
            mMultiCodecategoryList = new ArrayList<>();
        }
        return mMultiCodecategoryList;
    }

    /**
     * Base of the relative-field rules; this base class does nothing on refresh and is the
     * fallback when no rule is configured or parsing fails.
     */
    public static class RelativeFieldConfig
    {
        /**
         * Runtime wiring rather than rule data: set by initEnvironment and left out of
         * serialization by the transient modifier.
         */
        protected transient CM11_BasiceDataConfigEntity mCM11Entity;
        protected transient Map<String,CM11_BasiceDataConfigEntity> mFieldNameAndCM11Map;
        protected transient OnRelativeFieldValueChangedListener mOnRelativeFieldValueChangedListener;

        /**
         * Must be called on the instance returned by getRelativeFieldConfig before any refresh has
         * an effect; the map is used to find target fields by FieldName.
         */
        public void initEnvironment(CM11_BasiceDataConfigEntity cm11_BasiceDataConfigEntity,Map<String,CM11_BasiceDataConfigEntity> fieldNameAndCM11Map,
                             OnRelativeFieldValueChangedListener onRelativeFieldValueChangedListener){
            this.mCM11Entity = cm11_BasiceDataConfigEntity;
            this.mFieldNameAndCM11Map = fieldNameAndCM11Map;
            this.mOnRelativeFieldValueChangedListener = onRelativeFieldValueChangedListener;
        }

        /**
         * No-op here; subclasses override it, and it is called after every change to the owner's
         * input or choice.
         */
        public void refreshState(){}
    }

    /**
     * 当文本框为空或者有输入值时，转向不同的配置
     */
    public static class RelativeFieldConfig4Text extends RelativeFieldConfig
    {
        /**
         * Actions taken when the owner's value is blank or whitespace only, and when it has
         * content; either list may be null, in which case nothing happens.
         */
        public List<RelativeFieldActionConfig> whenEmtpy;
        public List<RelativeFieldActionConfig> whenNotEmtpy;

        @Override
        public void refreshState() {
            // Without the environment from initEnvironment the refresh is skipped without error.
            if(mCM11Entity==null || mFieldNameAndCM11Map ==null || mOnRelativeFieldValueChangedListener==null) return;
            // The owner's stored value decides: blank or whitespace-only text selects whenEmtpy,
            // anything else selects whenNotEmtpy.
            List<RelativeFieldActionConfig> relativeFieldActionConfigList = TextUtils.isEmptyOrOnlyWhiteSpace(mCM11Entity.getHadInputValue())?
                    whenEmtpy : whenNotEmtpy;
            if(relativeFieldActionConfigList==null || relativeFieldActionConfigList.isEmpty()) return;
            for (RelativeFieldActionConfig relativeFieldActionConfig : relativeFieldActionConfigList) {
                // A target FieldName that is not in the map is skipped.
                CM11_BasiceDataConfigEntity cm11_BasiceDataConfigEntity = mFieldNameAndCM11Map.get(relativeFieldActionConfig.fieldName);
                if(cm11_BasiceDataConfigEntity==null) continue;
                // Both flags are set on every listed target; unlike the ITEM rule, disabled
                // targets keep their input here.
                cm11_BasiceDataConfigEntity.setRelativeFieldCanEdit(relativeFieldActionConfig.isEnabled());
                cm11_BasiceDataConfigEntity.setRelativeFieldRequiredFill(relativeFieldActionConfig.IsRequired());

                // The listener is called once per target that was found, so the UI can redraw that
                // field.
                mOnRelativeFieldValueChangedListener.OnRelativeFieldValueChanged(cm11_BasiceDataConfigEntity);
            }
        }
    }

    /**
     * 当选择列表时，转向不同的配置
     */
    public static class RelativeFieldConfig4Item extends RelativeFieldConfig
    {
        /**
         * Ordered cases; the first whose value equals the owner's stored value wins, and
         * whenDefault applies when none match.
         */
        public List<RelativeFieldItemConfig> when;
        public List<RelativeFieldActionConfig> whenDefault;

        @Override
        public void refreshState() {
            if(mCM11Entity==null || mFieldNameAndCM11Map ==null || mOnRelativeFieldValueChangedListener==null) return;

            List<RelativeFieldActionConfig> relativeFieldActionConfigList = null;
            if(when!=null && when.size() > 0) {
                for (RelativeFieldItemConfig relativeFieldItemConfig : when) {
                    // Compared with getHadInputValue, so for choice fields the configured value
                    // must equal the stored key (or the comma-joined keys for multi choice), not
                    // the label; two nulls also count as equal.
                    if(android.text.TextUtils.equals(mCM11Entity.getHadInputValue(),relativeFieldItemConfig.value)) {
                        relativeFieldActionConfigList = relativeFieldItemConfig.then;
                        break;
                    }
                }
            }
            // Also reached when a matched case has a null then list, since the default takes over
            // in that case.
            if(relativeFieldActionConfigList==null) relativeFieldActionConfigList=whenDefault;

            if(relativeFieldActionConfigList==null || relativeFieldActionConfigList.isEmpty()) return;
            for (RelativeFieldActionConfig relativeFieldActionConfig : relativeFieldActionConfigList) {
                CM11_BasiceDataConfigEntity cm11_BasiceDataConfigEntity = mFieldNameAndCM11Map.get(relativeFieldActionConfig.fieldName);
                if(cm11_BasiceDataConfigEntity==null) continue;
                cm11_BasiceDataConfigEntity.setRelativeFieldCanEdit(relativeFieldActionConfig.isEnabled());
                cm11_BasiceDataConfigEntity.setRelativeFieldRequiredFill(relativeFieldActionConfig.IsRequired());
                // A disabled target has its photos, text and choices emptied; the target's own
                // relative rule is not refreshed by this clear.
                if(relativeFieldActionConfig.isDisabled())
                {
                    cm11_BasiceDataConfigEntity.clearInputValue();
                }
                mOnRelativeFieldValueChangedListener.OnRelativeFieldValueChanged(cm11_BasiceDataConfigEntity);
            }
        }
    }


    /**
     * One case of an ITEM rule: the value to match and the actions to run.
     */
    public static class RelativeFieldItemConfig
    {
        public String value;
        public List<RelativeFieldActionConfig> then;
    }

    /**
     * One action on one target field, named by FieldName; action holds the literal text that the
     * checks below compare against.
     */
    public static class RelativeFieldActionConfig
    {
        public String fieldName;
        String action;
        /**
         * Only the exact literal marks the target as required; any other action, or none, leaves
         * it optional.
         */
        public boolean IsRequired(){return "必填".equals(action);}
        public boolean isDisabled(){return "不可用".equals(action);}
        /**
         * Any action other than the disable literal, including null, counts as enabled.
         */
        public boolean isEnabled(){return !isDisabled();}
    }

    /**
     * Called once for each target field whose flags a rule has just changed.
     */
    public interface OnRelativeFieldValueChangedListener
    {
        void OnRelativeFieldValueChanged(CM11_BasiceDataConfigEntity cm11_BasiceDataConfigEntity);
    }

    /**
     * Expects the RelativeFieldConfig entry of the content-control JSON to be an object with
     * "type" and "config", for example
     * {"type":"ITEM","config":{"when":[...],"whenDefault":[...]}}; the config object is mapped
     * onto a new instance of the matching subclass.
     */
    public RelativeFieldConfig getRelativeFieldConfig() {
        if(mRelativeFieldConfig ==null) {
            //contentControlSetting
            String relativeFieldConfigJson = getContentControl2json().get("RelativeFieldConfig");
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(relativeFieldConfigJson)) {
                try {
                    JSONObject relativeFieldConfigObj = new JSONObject(relativeFieldConfigJson);
                    // ITEM and TEXT are the only accepted types; any other type is logged and no
                    // rule is created.
                    switch(TextUtils.valueOfNoNull(relativeFieldConfigObj.optString("type"))){
                        case "ITEM":
                            mRelativeFieldConfig = JsonUtils.fromJson(TextUtils.valueOfNoNull(relativeFieldConfigObj.optJSONObject("config")),
                                    new RelativeFieldConfig4Item());
                            break;
                        case "TEXT":
                            mRelativeFieldConfig = JsonUtils.fromJson(TextUtils.valueOfNoNull(relativeFieldConfigObj.optJSONObject("config")),
                                    new RelativeFieldConfig4Text());
                            break;
                        default:
                            LogEx.w("CM11.RelativeFieldConfig","未知的类型",relativeFieldConfigObj.optString("type"),relativeFieldConfigJson);
                            break;
                    }
                } catch (Exception e) {
                    // Any parse or mapping error is logged with the raw JSON, and the code goes on
                    // to the fallback.
                    LogEx.w("CM11.RelativeFieldConfig",relativeFieldConfigJson, e);
                }
            }
        }
        // The fallback is cached too, so a broken or missing rule is not parsed again and callers
        // never see null.
        if(mRelativeFieldConfig ==null) mRelativeFieldConfig = new RelativeFieldConfig();//避免NullPonit
        return mRelativeFieldConfig;
    }

    public boolean isRelativeFieldRequiredFill() {
        return mRelativeFieldRequiredFill;
    }

    public void setRelativeFieldRequiredFill(boolean relativeFieldRequiredFill) {
        mRelativeFieldRequiredFill = relativeFieldRequiredFill;
    }

    /**
     * Returns the Boolean object, so callers must handle null before unboxing.
     */
    public Boolean isRelativeFieldCanEdit() {
        return isRelativeFieldCanEdit;
    }

    public void setRelativeFieldCanEdit(Boolean relativeFieldCanEdit) {
        isRelativeFieldCanEdit = relativeFieldCanEdit;
    }

    /**
     * Returns the live list, not a copy; the text and date branches write through this accessor.
     */
    public List<String> getHadInputOrChoiceValues() {
        return mMultiChoiceValues;
    }

    /** 获取该值，用来保存到数据库 */
    public String getHadInputValue() {
        // Gives the string stored in the database. Raw-value codes return their first typed value,
        // single-choice codes return the chosen key, and multi-choice codes return the keys joined
        // by commas, for example keys a and b give "a,b".
        switch (getCtlTypeKeyAsInt()){
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                // An empty list yields "" instead of an index error.
                return (getHadInputOrChoiceValues().size() > 0) ? getHadInputOrChoiceValues().get(0) : "";
            case 2:
            case 5:
                return this.getSingleChoiceKey();
            case 3:
            case 11:
                return this.getMultiChoiceKeyValueEntity4SaveString();
            default:
                // Reached for -1, which includes every named key, and for numeric codes not listed
                // above.
                String ctlTypeKey = TextUtils.valueOfNoNull(getCtlTypeKey());
                switch (ctlTypeKey) {
                    case CONTROL_TYPE_01_ONE_LINE_TEXT:
                    case CONTROL_TYPE_04_坐标:
                    case CONTROL_TYPE_02_MULTI_LINE_TEXT:
                        return (getHadInputOrChoiceValues().size() > 0) ? getHadInputOrChoiceValues().get(0) : "";
                    case CONTROL_TYPE_03_图片:
                        // A picture field stores only the path of its first photo; further photos
                        // are not part of the saved value.
                        return (getHadTakedPhotos().size() == 0) ? "" : getHadTakedPhotos().get(0).getOriginalPath();
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_13_CUSTOMER_片区:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_14_结款类型:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_09_CUSTOMER_等级:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_10_CUSTOMER_类型:
                    case CONTROL_TYPE_05_组织架构:
                    case CONTROL_TYPE_08_CUSTOMER_渠道:
                    case CONTROL_TYPE_07_CUSTOMER_连锁:
                    case CONTROL_TYPE_06_行政区域: //保存时是行政区域的ID
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_单选:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_单选:
                        // Tree and lookup choices store the key, such as an organization or region
                        // ID, not the label.
                        return this.getSingleChoiceKey();
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_多选:
                    case CONTROL_TYPE_12_CUSTOMER_线路_多选:
                        return this.getMultiChoiceKeyValueEntity4SaveString();
                    default:
                        // An unknown type is logged and falls through to the final empty string.
                        LogEx.w("CustomerCPREntity", "getHadInputValue","未知客户动态属性", getCtlTypeKey(),"getControlType", getCtlTypeKeyAsInt());
                }
        }
        return "";
    }

    /** 获取该值，用来显示 */
    public String getInputValueForShow() {
        // Mirrors getHadInputValue but returns labels instead of keys, and codes 8, 9 and 10
        // reformat the stored database date-time into date only, time only, or date and time.
        switch (getCtlTypeKeyAsInt()){
            case 1:
            case 4:
            case 6:
            case 7:
            case 12:
                return (getHadInputOrChoiceValues().size() > 0) ? getHadInputOrChoiceValues().get(0) : "";
            case 2:
            case 5:
                return  this.getSingleChoiceValue();
            case 3:
            case 11:
                return  this.getMultiChoiceKeyValueEntity4DisplayString();
            case 8:
                // An empty list gives "" before the formatter runs, so it is only called with an
                // actual stored value.
                return (getHadInputOrChoiceValues().isEmpty()) ? "" :VSfaInnerClock.getNewPatternFromDBDateTime(getHadInputOrChoiceValues().get(0), "yyyy-MM-dd");
            case 9:
                return (getHadInputOrChoiceValues().isEmpty()) ? "" :VSfaInnerClock.getNewPatternFromDBDateTime(getHadInputOrChoiceValues().get(0), "HH:mm");
            case 10:
                return (getHadInputOrChoiceValues().isEmpty()) ? "" :VSfaInnerClock.getNewPatternFromDBDateTime(getHadInputOrChoiceValues().get(0), "yyyy-MM-dd HH:mm");
            default:
                String ctlTypeKey = TextUtils.valueOfNoNull(getCtlTypeKey());
                switch (ctlTypeKey) {
                    case CONTROL_TYPE_01_ONE_LINE_TEXT:
                    case CONTROL_TYPE_04_坐标:
                    case CONTROL_TYPE_02_MULTI_LINE_TEXT:
                        return (getHadInputOrChoiceValues().size() > 0) ? getHadInputOrChoiceValues().get(0) : "";
                    case CONTROL_TYPE_03_图片:
                        return (getHadTakedPhotos().size() == 0) ? "" : getHadTakedPhotos().get(0).getOriginalPath();
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_13_CUSTOMER_片区:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_14_结款类型:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_09_CUSTOMER_等级:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_10_CUSTOMER_类型:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_单选:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_单选:
                        return this.getSingleChoiceValue();
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_多选:
                    case CONTROL_TYPE_12_CUSTOMER_线路_多选:
                        return this.getMultiChoiceKeyValueEntity4DisplayString();
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_05_组织架构://保存时是组织架构的ID
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_06_行政区域: //保存时是行政区域的ID
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_07_CUSTOMER_连锁: //连锁
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_08_CUSTOMER_渠道: //渠道
                        // Tree types show the full path of the chosen node: a blank key, or a key
                        // missing from the tree map, gives "".
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(getSingleChoiceKey())) return "";

                        // getTreeNodeMap loads the whole tree for this control type on first use,
                        // so the first display call may query the database.
                        TreeNode treeNode = getTreeNodeMap().get(getSingleChoiceKey());
                        if(treeNode==null) return "";


                        return  TreeNode.getFullTreeNodePathDisplayString(treeNode);
                    default:
                        LogEx.w("CustomerCPREntity", "getHadInputValue","未知客户动态属性", getCtlTypeKey(),"getControlType", getCtlTypeKeyAsInt());
                }
        }
        return "";
    }

    /** 输入值清空 */
    private void clearInputValue() {
        // Empties all three stores at once; it does not call refreshState, so rules that depend on
        // this field are not re-run by this call alone.
        if(PhotoList !=null) PhotoList.clear();
        mMultiChoiceValues.clear();
        mMultiChoiceKeyValueEntity.clear();
    }

    /**
     * 将输入值或选择值设置到当前实体中
     */
    public void setHadInputOrAddOrRemoveChoiceValue(String hadInputValues, CustomerAddOrEditMode addOrEditMode) {
        // Loads a saved value into the entity and rebuilds the option list. Called with the stored
        // string when a form opens, and with a new value after input; addOrEditMode only affects
        // the named single-choice lookups, where it allows a default selection when adding.
        switch (getCtlTypeKeyAsInt()) {
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                // The value is replaced, not appended: blank or whitespace-only input leaves the
                // list empty.
                getHadInputOrChoiceValues().clear();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(hadInputValues)) break;
                getHadInputOrChoiceValues().add(hadInputValues);
                break;
            case 2:
            case 5: {
                // Empty input keeps the current choice; otherwise the label is looked up in the
                // code category through SCM04_LesseeKey and may be null for an unknown key.
                if (!TextUtils.isEmpty(hadInputValues)) {
                    this.setSingleChoiceKeyValueEntity(hadInputValues, SCM04_LesseeKey.getKeyValues(getLesseeCodeCategory()).get(hadInputValues));
                }
                List<KeyValueEntity> choiceResultList = convertCategoryListString2KeyValue();
                Map<String, String> choiceArray = getChoiceArray();
                // Options come from the cached getChoiceArray, and the old options are cleared
                // only when the new set has at least one entry.
                if (choiceArray.size() > 0) {
                    choiceResultList.clear();
                }
                for (String key : choiceArray.keySet()) {
                    choiceResultList.add(new KeyValueEntity(key, choiceArray.get(key)));
                }
                break;
            }
            case 3:
            case 11: {
                // The comma-separated keys are kept only if the code category knows them; for
                // example "a,b,z" with a and b known gives two choices, and if no key is known the
                // choice list ends up empty.
                Map<String, String> keyValues = SCM04_LesseeKey.getKeyValues(getLesseeCodeCategory());
                if (!TextUtils.isEmpty(hadInputValues)) {
                    String[] saveKeys = hadInputValues.split(",");
                    if (saveKeys.length > 0) {
                        List<KeyValueEntity> choiceList = getMultiChoiceKeyValueEntity();
                        choiceList.clear();
                        for (String saveKey : saveKeys) {
                            if (keyValues.containsKey(saveKey))
                                choiceList.add(new KeyValueEntity(saveKey, keyValues.get(saveKey)));
                        }
                    }
                }
                // The options are rebuilt from the same category map that was used to check the
                // saved keys.
                List<KeyValueEntity> multiResultList = convertCategoryListString2KeyValue();
                if (keyValues.size() > 0) {
                    multiResultList.clear();
                }
                for (String key : keyValues.keySet()) {
                    multiResultList.add(new KeyValueEntity(key, keyValues.get(key)));
                }
                break;
            }
            default:
                // Read before dispatch for the block, payment, level and type branches, where in
                // add mode an option whose label contains this text is selected in advance.
                String defValue = getDefValue();
                String ctlTypeKey = TextUtils.valueOfNoNull(getCtlTypeKey());
                switch (ctlTypeKey) {
                    case CONTROL_TYPE_01_ONE_LINE_TEXT:
                    case CONTROL_TYPE_02_MULTI_LINE_TEXT:
                    case CONTROL_TYPE_04_坐标://地址 自动定位
                        getHadInputOrChoiceValues().clear();
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(hadInputValues)) {
                            getHadInputOrChoiceValues().add(hadInputValues);
                        }
                        break;
                    case CONTROL_TYPE_03_图片: {
                        /** 客户图片从客户图片表中读取 */
                        if(this.getFieldName().equals("CustormerImage")){
                            if (TextUtils.isEmpty(hadInputValues)) break;
                            TS25_CustomerPicEntity.CustomerPicEntityDao picEntityDao = new TS25_CustomerPicEntity.CustomerPicEntityDao(VSfaApplication.getInstance());
                            List<TS25_CustomerPicEntity> result = picEntityDao.getCustomerPhotosByID(hadInputValues);
                            List<PhotoPanelEntity> uiPhotos = getHadTakedPhotos();
                            List<PhotoPanelEntity> resultPhotos = new ArrayList<>();
                            for (TS25_CustomerPicEntity picEntity: result){
                                // Rows without a photo URL are skipped, so only usable paths reach
                                // the panel.
                                if (TextUtils.isEmpty(picEntity.getPhotoURL()))continue;
                                PhotoPanelEntity photoEntity = new PhotoPanelEntity();
                                photoEntity.setOriginalPath(picEntity.getPhotoURL());
                                resultPhotos.add(photoEntity);
                            }
                            // Existing photos are replaced only when at least one stored photo was
                            // found; otherwise what is already shown is kept.
                            if (resultPhotos.size()>0)  //如果有照片了，那就把原来的照片删除
                                uiPhotos.clear();
                            uiPhotos.addAll(resultPhotos);
                            break;
                        }
                        List<PhotoPanelEntity> uiPhotos = getHadTakedPhotos();
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            if (uiPhotos.size() > 0) //如果有照片了，那就把原来的照片删除
                                uiPhotos.clear();
                            PhotoPanelEntity photoEntity = new PhotoPanelEntity();
                            // Other picture fields store a file name, made into a full path under
                            // the image folder; empty input clears the photos.
                            photoEntity.setOriginalPath(VSfaConfig.getImageSDFolderPath() + hadInputValues);
                            uiPhotos.add(photoEntity);
                        } else {
                            uiPhotos.clear();
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_13_CUSTOMER_片区: {
                        List<KeyValueEntity> pqResultList =  convertCategoryListString2KeyValue();
                        // The options map block keys to block entities; a null entity gives an
                        // empty label.
                        Map<String, MS95_CustomerBlock> pq = new MS95_CustomerBlock.Dao(VSfaApplication.getInstance()).getCustomerBlockOptions();
                        if (pq.size()>0){
                            pqResultList.clear();
                        }
                        for(String key: pq.keySet()){
                            MS95_CustomerBlock pqTemp = pq.get(key);
                            pqResultList.add(new KeyValueEntity(key, pqTemp==null?"":pqTemp.getBlockName()));
                            // In add mode with a non-empty default, every block whose name
                            // contains it is selected in turn, so the last match in iteration
                            // order wins.
                            if (addOrEditMode == CustomerAddOrEditMode.AddMode && !TextUtils.isEmpty(defValue) &&  (pqTemp==null?"":pqTemp.getBlockName()).contains(defValue)){
                                this.setSingleChoiceKeyValueEntity(key, (pqTemp==null?"":pqTemp.getBlockName()));
                            }
                        }
                        // A saved key is applied after the default scan, so it overrides any
                        // default selection.
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            MS95_CustomerBlock pqTemp = pq.get(hadInputValues);
                            this.setSingleChoiceKeyValueEntity(hadInputValues, pqTemp==null?"":pqTemp.getBlockName());
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_14_结款类型: {
                        List<KeyValueEntity> jsResultList =  convertCategoryListString2KeyValue();
                        // The payment-type options come from system keys in category "C102", read
                        // through SCM03_SystemKey.
                        Map<String, String> js = SCM03_SystemKey.getKeyValues("C102");
                        if (js.size()>0){
                            jsResultList.clear();
                        }
                        for(String key: js.keySet()){
                            jsResultList.add(new KeyValueEntity(key, js.get(key)));
                            // Same default rule as the block branch, but a whitespace-only default
                            // is ignored here.
                            if (addOrEditMode == CustomerAddOrEditMode.AddMode && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(defValue) &&  TextUtils.valueOfNoNull(js.get(key)).contains(defValue)){
                                this.setSingleChoiceKeyValueEntity(key, js.get(key));
                            }
                        }
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            this.setSingleChoiceKeyValueEntity(hadInputValues, js.get(hadInputValues));
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_05_组织架构://保存时是组织架构的ID
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            // The organization ID is resolved to a name by a query; no row clears
                            // the selection, and otherwise only the first key the iterator yields
                            // becomes the choice.
                            Map<String, String> orgResult = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_orgname_by_id, new Object[]{hadInputValues}));
                            if (orgResult.keySet().isEmpty()) {
                                this.setSingleChoiceKeyValueEntity(null);
                            } else {
                                Iterator<String> orgIterator = orgResult.keySet().iterator();
                                if (orgIterator.hasNext()) {
                                    String orgKey = orgIterator.next();
                                    this.setSingleChoiceKeyValueEntity(orgKey, orgResult.get(orgKey));
                                }
                            }
                        }
                        break;
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_06_行政区域: //保存时是行政区域的ID
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            // Region and chain-store choices keep the saved ID as key and a
                            // looked-up name as label; no option list is built, since those
                            // pickers work from the tree loaded in getTreeNodeList.
                            String stateRegionName = StateRegionTreeEntityV2.Dao.getStateRegionName(hadInputValues);
                            this.setSingleChoiceKeyValueEntity(hadInputValues, stateRegionName);
                        }
                        break;
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_09_CUSTOMER_等级: {
                        // Level and type follow the same pattern as payment type: rebuild options,
                        // pre-select a default when adding, then apply the saved key.
                        Map<String, String> dj = CustomerEntity.CustomerDao.getCustomerLevels();
                        List<KeyValueEntity> djResultList =  convertCategoryListString2KeyValue();
                        if (dj.size()>0){
                            djResultList.clear();
                        }
                        for(String key: dj.keySet()){
                            djResultList.add(new KeyValueEntity(key, dj.get(key)));
                            if (addOrEditMode == CustomerAddOrEditMode.AddMode && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(defValue) &&  TextUtils.valueOfNoNull(dj.get(key)).contains(defValue)){
                                this.setSingleChoiceKeyValueEntity(key, dj.get(key));
                            }
                        }
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            this.setSingleChoiceKeyValueEntity(hadInputValues, dj.get(hadInputValues));
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_07_CUSTOMER_连锁: //连锁
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            String csTitle = CustomerEntity.CustomerDao.getChainStoreNameByKey(hadInputValues);
                            this.setSingleChoiceKeyValueEntity(hadInputValues, csTitle);
                        }
                        break;
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_10_CUSTOMER_类型: {
                        Map<String, String> lx = CustomerEntity.CustomerDao.getCustomerType();
                        List<KeyValueEntity> lxResultList =  convertCategoryListString2KeyValue();
                        if (lx.size()>0){
                            lxResultList.clear();
                        }
                        for(String key: lx.keySet()){
                            lxResultList.add(new KeyValueEntity(key, lx.get(key)));
                            if (addOrEditMode == CustomerAddOrEditMode.AddMode && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(defValue) &&  TextUtils.valueOfNoNull(lx.get(key)).contains(defValue)){
                                this.setSingleChoiceKeyValueEntity(key, lx.get(key));
                            }
                        }
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            this.setSingleChoiceKeyValueEntity(hadInputValues, lx.get(hadInputValues));
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_08_CUSTOMER_渠道: //渠道
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            String channelStr = CustomerEntity.CustomerDao.getChannelNameByKey(hadInputValues);
                            this.setSingleChoiceKeyValueEntity(hadInputValues, channelStr);
                        }
                        break;
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_多选:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_12_CUSTOMER_线路_单选: {
                        // Both route variants rebuild options from the full route list, keyed by
                        // route TID with the route name as label.
                        List<MS20_Route_Entity> routeList = new MS20_Route_Entity.Dao(VSfaApplication.getInstance()).getRouteList();
                        if (routeList.size() > 0) {
                            convertCategoryListString2KeyValue().clear();
                        }
                        for (MS20_Route_Entity entity : routeList) {
                            convertCategoryListString2KeyValue().add(new KeyValueEntity(entity.getTID(), entity.getRouteName()));
                        }
                        /** 线路保存的是ID，需要转化成对应的名称 **/
                        Map<String, String> lineResult = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_routeName_by_id, new Object[]{hadInputValues}));

                        // Only with non-empty input is the choice list replaced, and rows whose
                        // name is blank are left out; the single-route variant also uses this
                        // list, where index 0 is its choice.
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            List<KeyValueEntity> choiceLineList = getMultiChoiceKeyValueEntity();
                            if (choiceLineList.size() > 0) {
                                /** 当前有已选的 线路，全部清空*/
                                choiceLineList.clear();
                            }
                            for (Map.Entry<String, String> entry : lineResult.entrySet()) {
                                if (TextUtils.isEmptyOrOnlyWhiteSpace(entry.getValue())) continue;
                                choiceLineList.add(new KeyValueEntity(entry.getKey(), entry.getValue()));
                            }
                        }
                        break;
                    }
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_多选:
                    case CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_单选: {
                        // Saved dealer IDs are split on commas. The single variant takes the first
                        // ID that exists in the dealer map, and the multi variant keeps every
                        // known ID, so "d1,x,d2" with x unknown gives d1 and d2.
                        Map<String, String> dealerNames = CustomerEntity.CustomerDao.getAllDealerAsMap();
                        if (!TextUtils.isEmpty(hadInputValues)) {
                            String[] saveDealerIDs = hadInputValues.split(",");
                            if (CM11_BasiceDataConfigEntity.CONTROL_TYPE_11_CUSTOMER_经销商_单选.equals(getCtlTypeKey())) {
                                for (String saveDealer : saveDealerIDs) {
                                    if (dealerNames.containsKey(saveDealer)) {
                                        this.setSingleChoiceKeyValueEntity(saveDealer, dealerNames.get(saveDealer));
                                        break;
                                    }
                                }
                            } else if (saveDealerIDs.length > 0) {
                                List<KeyValueEntity> dealerList = getMultiChoiceKeyValueEntity();
                                dealerList.clear();
                                for (String saveDealer : saveDealerIDs) {
                                    if (dealerNames.containsKey(saveDealer))
                                        dealerList.add(new KeyValueEntity(saveDealer, dealerNames.get(saveDealer)));
                                }
                            }
                        }
                        // The options always list every dealer from the same map used to check the
                        // saved IDs.
                        List<KeyValueEntity> jxsResultList =  convertCategoryListString2KeyValue();
                        if (dealerNames.size()>0){
                            jxsResultList.clear();
                        }
                        for(String key: dealerNames.keySet()){
                            jxsResultList.add(new KeyValueEntity(key, dealerNames.get(key)));
                        }
                        break;
                    }
                    default:
                        LogEx.w("CustomerCPREntity", "setHadInputOrAddOrRemoveChoiceValue","未知客户动态属性", getCtlTypeKey());
                        break;
                }
        }

        // Runs once more after any branch, so dependent fields follow the new value even for
        // branches that do not call a selection setter.
        getRelativeFieldConfig().refreshState();
    }

    // 单选
    public void setSingleChoiceKeyValueEntity(KeyValueEntity singleChoiceKeyValue) {
        // Replaces the shared choice list with one entry, or with nothing for null, and then
        // re-runs the relative rule.
        List<KeyValueEntity> myChoiceKeyArray = getMultiChoiceKeyValueEntity();
        myChoiceKeyArray.clear();
        if(singleChoiceKeyValue!=null) {
            myChoiceKeyArray.add(singleChoiceKeyValue);
        }
        getRelativeFieldConfig().refreshState();
    }

    public void setSingleChoiceKeyValueEntity(String key, String value) {
        // Wraps the pair in a new KeyValueEntity; the value may be null when a lookup found no
        // label.
        setSingleChoiceKeyValueEntity(new KeyValueEntity(key, value));
    }

    public KeyValueEntity getSingleChoiceKeyValueEntity(){
        List<KeyValueEntity> myChoiceKeyArray = getMultiChoiceKeyValueEntity();
        // Index 0 of the shared list is taken as the single choice; for a multi-choice field this
        // is simply the first selected item.
        if (myChoiceKeyArray == null||myChoiceKeyArray.isEmpty()) return null;
        return myChoiceKeyArray.get(0);
    }

    public String getSingleChoiceKey(){
        KeyValueEntity singleChoiceKeyValueEntity = getSingleChoiceKeyValueEntity();
        if(singleChoiceKeyValueEntity==null) return "";
        return singleChoiceKeyValueEntity.getKey();
    }
    public String getSingleChoiceValue(){
        KeyValueEntity singleChoiceKeyValueEntity = getSingleChoiceKeyValueEntity();
        if(singleChoiceKeyValueEntity==null) return "";
        return singleChoiceKeyValueEntity.getValue();
    }

    public List<KeyValueEntity> getMultiChoiceKeyValueEntity() {return mMultiChoiceKeyValueEntity;}
    /**
     * 获取展示值
     * */
    public String getMultiChoiceKeyValueEntity4DisplayString() {
        // An empty selection gives "" before any joining.
        if (getMultiChoiceKeyValueEntity().size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (KeyValueEntity entity:getMultiChoiceKeyValueEntity()){
            stringBuilder.append(entity.getValue());
            stringBuilder.append(",");
        }
        // The loop appends a comma after every label, and cutting at the last comma drops the
        // final one; labels "East" and "West" give "East,West".
        int length = stringBuilder.toString().lastIndexOf(",");
        return stringBuilder.toString().subSequence(0,length).toString();
    }

    /**
     * Same joining as the display string but with keys; this is the form that getHadInputValue
     * stores and that the multi-choice loading branches split again.
     */
    public String getMultiChoiceKeyValueEntity4SaveString() {
        if (getMultiChoiceKeyValueEntity().size() == 0) {
            return "";
        }
        StringBuilder stringBuilder2Save = new StringBuilder();
        for (KeyValueEntity entity:getMultiChoiceKeyValueEntity()){
            stringBuilder2Save.append(entity.getKey());
            stringBuilder2Save.append(",");
        }
        int length = stringBuilder2Save.toString().lastIndexOf(",");
        return stringBuilder2Save.toString().subSequence(0,length).toString();
    }

    public KeyValueEntity getMultiChoiceItemByKey(String key)
    {
        // Linear search by exact key; returns the first match or null.
        for (KeyValueEntity keyValueEntity : getMultiChoiceKeyValueEntity()) {
            if(keyValueEntity.getKey().equals(key)) return keyValueEntity;
        }
        return null;
    }

    public void addMultiChoiceItem(KeyValueEntity keyValue)
    {
        // Toggles: an absent key is added and a present one is removed, so tapping the same option
        // twice leaves it unselected, and the relative rule is then refreshed.
        KeyValueEntity exitItem = getMultiChoiceItemByKey(keyValue.getKey());
        if(exitItem==null){
            getMultiChoiceKeyValueEntity().add(keyValue);
        }else{
            getMultiChoiceKeyValueEntity().remove(exitItem);
        }
        getRelativeFieldConfig().refreshState();
    }

    /**
     * 获取编码分类对应的选项键值对列表
     */
    public Map<String, String> getChoiceArray() {
        // Loaded once per instance; an empty code category gives an empty map without a query.
        if(mMultChoiceStringMap==null) {
            String lesseeCodeCategory = getLesseeCodeCategory();
            if(TextUtils.isEmpty(lesseeCodeCategory)){
                mMultChoiceStringMap = new HashMap<>();
            }else {
                // The query is filtered by code category and the current language code, so the
                // labels follow the configured language.
                mMultChoiceStringMap = DBHelper.getStringMap(DBHelper.getCursor(R.string.sql_get_customer_cpr_code_cate_gory_datas,
                        new Object[]{lesseeCodeCategory, VSfaConfig.getLanguageCode()}));
            }
        }
        return mMultChoiceStringMap;
    }

    public void addChoiceItemView(View myItemView) {
        if (mChoiceItemViewArray == null) {
            // The initial capacity is taken from the option count, which may trigger the option
            // query on the first call.
            mChoiceItemViewArray = new ArrayList<>(getChoiceArray().size());
        }
        // The same view is never added twice.
        if (!mChoiceItemViewArray.contains(myItemView)) {
            mChoiceItemViewArray.add(myItemView);
        }
    }

    /**
     * May return null if addChoiceItemView has not run yet.
     */
    public List<View> getChoiceItemViews() {
        return mChoiceItemViewArray;
    }

    public List<PhotoPanelEntity> getHadTakedPhotos() {
        // Created on first access, so callers always get a list they can change.
        if (PhotoList == null) PhotoList = new ArrayList<PhotoPanelEntity>();
        return PhotoList;
    }

    public Map<String, TreeNode> getTreeNodeMap()
    {
        // The map is filled only as a side effect of building the tree list, so it is built here
        // when still null.
        if(mTreeNodeMap==null){
            getTreeNodeList();
        }
        return mTreeNodeMap;
    }
    public List<TreeNode> getTreeNodeList()
    {
        if(mTreeNodeList==null){

            // A new map is passed to the DAO, which fills it while returning the list; both caches
            // are set together.
            mTreeNodeMap = new HashMap<>();
            switch (TextUtils.valueOfNoNull(getCtlTypeKey())) {
                case CONTROL_TYPE_05_组织架构:
                    mTreeNodeList = new SCM05_LesseeTreeEntity3.Dao(VSfaApplication.getInstance()).getListOrganizationEntity(mTreeNodeMap);
                    break;
                case CONTROL_TYPE_06_行政区域:
                    mTreeNodeList = new StateRegionTreeEntityV2.Dao(VSfaApplication.getInstance()).getListStateRegionEntity(mTreeNodeMap);
                    break;
                case CONTROL_TYPE_08_CUSTOMER_渠道:
                    mTreeNodeList = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance()).getChannelList(mTreeNodeMap);
                    break;
                case CONTROL_TYPE_07_CUSTOMER_连锁:
                    mTreeNodeList = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance()).getChainStoreList(mTreeNodeMap);
                    break;
                // Control types without a tree get an empty list, and the map stays empty, so tree
                // lookups return null.
                default:
                    mTreeNodeList = new ArrayList<>(0);
            }
        }
        return mTreeNodeList;
    }

    public CustomerCprTextWatcher getEditTextWatcher() {
        return mTextWatcher;
    }

    public void setEditTextWatcher(CustomerCprTextWatcher mTextWatcher) {
        this.mTextWatcher = mTextWatcher;
    }

    /**
     * Loads configuration rows and customer field labels; every query goes through named SQL
     * resources.
     */
    public static class DAO extends BaseEntityDao<CM11_BasiceDataConfigEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * configType is the only query argument; the accessors below pass "02" for products, "01"
         * for customers, and "04" when the customer category is a dealer category.
         */
        private List<CM11_BasiceDataConfigEntity> getBaseDataConfig(String configType) {
            return super.getList(R.string.sql_get_data_config, new Object[]{configType});
        }

        public List<CM11_BasiceDataConfigEntity> getBaseDataConfig4Product() {
            return getBaseDataConfig("02");
        }
        public List<CM11_BasiceDataConfigEntity> getBaseDataConfig4Customer() {
            return getBaseDataConfig("01");
        }

        public List<CM11_BasiceDataConfigEntity> getBaseDataConfigByCustormerCategoryKey(String customerCategoryKey) {
            // The category key decides which configuration set is loaded, through
            // CustomerEntity.CustomerDao.
            return getBaseDataConfig(CustomerEntity.CustomerDao.isJXSByCustormerCategoryKey(customerCategoryKey) ? "04" : "01");
        }

        /** 获取客户的动态属性配置 */
        public List<CM11_BasiceDataConfigEntity> getCustomerDynamics(String customerID) {
            // Loads the configuration rows that go with the given customer ID, through the
            // dynamic-items SQL resource.
            return getListByArgs(R.string.sql_get_customer_dynamic_items, new String[]{customerID});
        }

        public static String getCustomerFieldLabelName4Channel()
        {
            return getCustomerFieldLabelNameByFieldName("Channel");
        }
        public static String getCustomerFieldLabelName4Level()
        {
            return getCustomerFieldLabelNameByFieldName("CustomerLevelKey");
        }
        public static String getCustomerFieldLabelName4Type()
        {
            return getCustomerFieldLabelNameByFieldName("CustomerTypeKey");
        }

        /**
         * Reads the configured label for a customer field; the three wrappers above only fix the
         * field name.
         */
        public static String getCustomerFieldLabelNameByFieldName(String fieldName)
        {
            return DBHelper.getStringByArgs(R.string.sql_get_customer_field_label_name_by_field_name, new String[]{fieldName});
        }

        public static String getLesseeCodeCategoryByFieldName(String fieldName)
        {
            return DBHelper.getStringByArgs(R.string.sql_get_customer_LesseeCodeCategory_by_field_name, new String[]{fieldName});
        }

        /**
         * Keeps the view's current text when the configured label is empty or whitespace only, so
         * a built-in caption remains as the fallback.
         */
        private static void setNewTextIfNeed(TextView textView,String newText)
        {
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(newText)){
                textView.setText(newText);
            }
        }

        /**
         * Each helper runs one label query and applies it to the given view, and does so on every
         * call.
         */
        public static void setNewTextIfNeed4Channel(TextView textView){
            setNewTextIfNeed(textView, getCustomerFieldLabelName4Channel());
        }
        public static void setNewTextIfNeed4Level(TextView textView){
            setNewTextIfNeed(textView, getCustomerFieldLabelName4Level());
        }
        public static void setNewTextIfNeed4Type(TextView textView){
            setNewTextIfNeed(textView,getCustomerFieldLabelName4Type());
        }
    }
}
