/*
 * Wraps one row of the MS137_WorkTemplate table as string getters and setters over named columns,
 * and turns its ConfigObject JSON column into a ConfigObject of visit, scoring and GPS options.
 * getConfigObjectAsObject parses that JSON on first use and keeps the result in mConfigObject,
 * which this class never clears, so IsCheXiaoMode and later callers reuse that first parse.
 * getCustormerCategoryKey maps the PopRange code to a customer category code. The nested DAO loads
 * the templates for the current role, loads one enabled, undeleted template by TID, and checks
 * whether a template has matching rows through a resource query.
 */
package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MS137_WorkTemplateEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS137_WorkTemplate";
    //region 字段常量
    public static final String PopRange_01_无 = "01";
    public static final String PopRange_02_客户 = "02";
    public static final String PopRange_03_经销商 = "03";
    public static final String PopRange_04_全部 = "04";

    /**
     * Two-digit string codes held in the WorkTypeKey column, compared as text rather than numbers.
     */
    public static final String WorkTypeKey_01_计划拜访 = "01";
    public static final String WorkTypeKey_02_路线拜访 = "02";
    public static final String WorkTypeKey_03_日常工作 = "03";
    public static final String WorkTypeKey_04_检核 = "04";
    public static final String WorkTypeKey_05_随访 = "05";
    public static final String WorkTypeKey_06_配送 = "06";
    public static final String WorkTypeKey_07_补访 = "07";
    public static final String WorkTypeKey_08_全部拜访 = "08";
    public static final String WorkTypeKey_09_任务拜访 = "09";
    public static final String WorkTypeKey_10_促销员拜访 = "10";
    public static final String WorkTypeKey_11_拜访经销商 = "11";

    //endregion

    public static class ConfigObject {
        public GpsConfig GPS;
        public String isOpenPingFen = "1";
        public List<String> HuChiIDList;
        public int isNeedVisitOnlyOnce = 1;//默认需要访问且只需要访问1次
        public int ForceShowFinishVisitWebView = 0;//默认不强制显示
        public String IsCheXiao;
        public String IsShowCurDateScore;//只显示当天的自评分: 1
        public String DisableOfflineListAndHideTabBar;//1:禁用离线列表并隐藏TabBar

        /** 当前是否为撤销模式*/
        public boolean IsCheXiao() {
            // Passes 0 as the fallback, so an absent or non-numeric IsCheXiao reads as off and
            // only a value of 1 turns it on.
            return Utils.obj2int(IsCheXiao, 0) == 1;
        }

        /** 只显示当天的自评分*/
        public boolean IsShowCurDateScore() {
            return Utils.obj2int(IsShowCurDateScore, 0) == 1;
        }

        /** 是否需要强制显示完成拜访的WebView*/
        public boolean isNeedForceShowFinishVisitWebView() {
            return Utils.obj2int(ForceShowFinishVisitWebView, 0) == 1;
        }

        /** 是否禁用离线列表并隐藏TabBar*/
        public boolean isDisableOfflineListAndHideTabBar() {
            // The fallback depends on the build: with IS_DEV_FOR_BX_TGB set, an unset value
            // disables the offline list, and in other builds it keeps it.
            return Utils.obj2int(DisableOfflineListAndHideTabBar,
                    BuildConfig.IS_DEV_FOR_BX_TGB ? 1 : 0) == 1;
        }

        /** 搜索半径列表*/
        public List<String> SearchRadius;
        /** 默认搜索半径*/
        public String DefaultSearchRadius;
        /** 是否需要访问且只需要访问1次*/
        public boolean isNeedVisitOnlyOnce(){return isNeedVisitOnlyOnce == 1;}

        /** 是否开启评分功能*/
        public boolean isOpenPingFen(){return Utils.obj2int(isOpenPingFen,1) == 1;}
    }

    /** Gps相关的配置*/
    public static class GpsConfig {
        /**
         * These three codes match the values documented for VisitNoGPSType, and NoEndGPSType
         * starts at TYPE_CAN_NOT_VISIT when the JSON gives no value.
         */
        public static final int TYPE_CAN_NOT_VISIT = 1;
        public static final int TYPE_CAN_VISIT = 2;
        public static final int TYPE_CAN_VISIT_BY_TAKEPHOTO = 3;
        /** 是否开启经纬度配置*/
        String IsEnabled;
        /** 拜访精度*/
        String VisitSec;
        /** 结束拜访是否开启经纬度配置*/
        String IsEndGpsEnabled;
        /** 结束拜访无经纬度时的处理方式*/
        int NoEndGPSType = TYPE_CAN_NOT_VISIT;
        /** 精度对应的秒数*/
        String VisitGpsSec;
        /** 无经纬度时的拜访处理方式,1:不允许拜访,2:允许拜访,3:允许拜访并拍照*/
        String VisitNoGPSType;
        /** 客户无经纬度时的配置键*/
        String CusNoGPSKey;
        /** 拜访超出有效距离的处理方式*/
        String VisitInValidDistanceType;
        /** 拜访有效距离*/
        String VisitValidDistance;


        /** 是否开启经纬度配置*/
        public boolean IsEnabled() {
            // The "1".equals test alone decides the result, so " 1", "01" or "true" all read as
            // disabled.
            return !TextUtils.isEmptyOrOnlyWhiteSpace(IsEnabled) && "1".equals(IsEnabled);
        }

        /** 结束拜访是否开启经纬度配置*/
        public boolean IsEndGpsEnabled() {
            return !TextUtils.isEmptyOrOnlyWhiteSpace(IsEndGpsEnabled) && "1".equals(IsEndGpsEnabled);
        }

        public int getCustomerNoGPSKey() {
            // Returns -1 when CusNoGPSKey is absent or not a number, the same marker the other
            // numeric getters here use.
            return Utils.obj2int(CusNoGPSKey, -1);
        }

        /** 结束拜访无经纬度时的处理方式*/
        public int getNoEndGPSType() {
            return NoEndGPSType;
        }

        /** 精度对应的秒数*/
        public int getVisitGpsTimeout() {
            // A result of -1 means no usable timeout was configured.
            return Utils.obj2int(VisitGpsSec, -1);
        }

        /** 拜访超出有效距离的处理方式*/
        public int getVisitInValidDistanceType() {
            return Utils.obj2int(VisitInValidDistanceType, -1);
        }

        /** 无经纬度时的拜访处理方式*/
        public int getVisitNoGPSType() {
            return Utils.obj2int(VisitNoGPSType, -1);
        }

        public float getVisitPrecision() {
            // Parsed as an int and then widened to float, so an unset value comes back as -1.0f.
            return Utils.obj2int(VisitSec, -1);
        }

        /** 拜访有效距离*/
        public float getVisitValidDistance() {
            return Utils.obj2int(VisitValidDistance, -1);
        }
    }

    /**
     * Lazily filled cache for getConfigObjectAsObject.
     */
    private ConfigObject mConfigObject;
    public boolean IsCheXiaoMode(){
        // Both calls return the same cached instance after the first parse, so the JSON is parsed
        // at most once here.
        return getConfigObjectAsObject()!=null && getConfigObjectAsObject().IsCheXiao();
    }
    public String getConfigObject(){
        return getValueNoNull("ConfigObject");
    }
    public ConfigObject getConfigObjectAsObject(){
        if(mConfigObject == null){
            try {
                // A blank or whitespace-only column gives a default ConfigObject instead of an
                // attempt to parse it.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(getConfigObject())){
                    mConfigObject = new ConfigObject();
                }else {
                    mConfigObject = JsonUtils.fromJson(getConfigObject(),ConfigObject.class);
                }
            } catch (Exception e) {
                // A parse error falls back to a default ConfigObject and is cached, so the bad
                // JSON is not parsed again. The toast naming the template appears only when the
                // exception message mentions MalformedJsonException.
                mConfigObject = new ConfigObject();
                LogEx.w("ConfigObjectAsObject", e);
                if(e.getMessage().contains("MalformedJsonException")){
                    ToastEx.show(String.format("%s的ConfigObject长度超标",getWorkTemplateName()));
                }
            }
        }
        return mConfigObject;
    }
    public String getCustormerCategoryKey() {
        // getPopRange goes through getValueNoNull, which keeps the switch below from receiving
        // null. Example: PopRange "03" gives "01", "02" gives "02", and "04" gives "".
        String PopRange = getPopRange();
        String CustomerCategoryKey;
        switch (PopRange) {
            case PopRange_03_经销商:
                CustomerCategoryKey = "01";
                break;
            case PopRange_02_客户:
                CustomerCategoryKey = "02";
                break;
            default:
                CustomerCategoryKey = "";
                break;
        }
        return CustomerCategoryKey;
    }
    //region getter/setter
    public String getIconURL(){return getValueNoNull("IconURL");}
    /**
     * Each getter and setter pair reads or writes one column by its exact name through
     * getValueNoNull and setValue.
     */
    public void setIconURL(String value){setValue("IconURL",value);}

    public String getIsDelete(){return getValueNoNull("IsDelete");}
    public void setIsDelete(String value){setValue("IsDelete",value);}

    public String getIsEnabled(){return getValueNoNull("IsEnabled");}
    public void setIsEnabled(String value){setValue("IsEnabled",value);}

    public String getPopRange(){ return getValueNoNull("PopRange");}
    public void setPopRange(String value){setValue("PopRange",value);}

    public String getRemark(){return getValueNoNull("Remark");}
    public void setRemark(String value){setValue("Remark",value);}

    public String getSequence(){return getValueNoNull("Sequence");}
    public void setSequence(String value){setValue("Sequence",value);}

    public String getTID(){return getValueNoNull("TID");}
    public void setTID(String value){setValue("TID",value);}

    public String getWorkEndDate(){return getValueNoNull("WorkEndDate");}
    public void setWorkEndDate(String value){setValue("WorkEndDate",value);}

    public String getWorkStartDate(){return getValueNoNull("WorkStartDate");}
    public void setWorkStartDate(String value){setValue("WorkStartDate",value);}

    public String getWorkTemplateName(){return getValueNoNull("WorkTemplateName");}
    public void setWorkTemplateName(String value){setValue("WorkTemplateName",value);}

    public String getWorkTypeKey(){return getValueNoNull("WorkTypeKey");}
    public void setWorkTypeKey(String value){setValue("WorkTypeKey",value);}
    //endregion

    //region 相关DAO
    public static class DAO extends BaseEntityDao<MS137_WorkTemplateEntity>
    {
        public DAO(Context context) {
            super(context);
        }

        /** 获取当前角色的所有工作列表*/
        public List<MS137_WorkTemplateEntity> getCurrentRoleWorkTemplateList() {
            // Binds two arguments to the resource query: the current role ID, turned into a
            // non-null string by valueOfNoNull, and the current date-time in database format.
            return getListByArgs(R.string.sql_get_current_role_work_template_list
                    ,new String[]{TextUtils.valueOfNoNull(VSfaConfig.getCurrentRoleID())
                    ,VSfaInnerClock.getCurrentDateTime4DB()}
            );
        }

        /**
         * 通过工作模板TID获取工作模板实体
         * @param ms137Id 工作模板ID
         * @return MS137
         */
        public MS137_WorkTemplateEntity getByMs137Id(String ms137Id){
            // ?1 is bound to ms137Id. A template that is deleted or disabled is not matched even
            // when its TID is right.
            String sql = "select *\n" +
                    "from MS137_WorkTemplate\n" +
                    "where IsDelete = 0\n" +
                    "  and IsEnabled = 1\n" +
                    "  and TID = ?1;";
            return super.getItemByArgs(sql, new String[]{ms137Id});
        }

        public static boolean isHadMali(String workTemplateID) {
            // Static, so it queries through DBHelper without a DAO instance. Any count above zero
            // means at least one row matches the template ID.
            int count = Utils.obj2int(DBHelper.getStringByArgs(R.string.sql_get_mali_count_by_ms137_id, new String[]{workTemplateID}));
            return count > 0;
        }
    }
    //endregion

}
