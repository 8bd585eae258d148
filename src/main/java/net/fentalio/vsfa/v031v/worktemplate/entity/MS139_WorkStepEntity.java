/*
 * Wraps one row of MS139_WorkStep and parses its Config JSON column into a WorkStepConfig, which
 * getConfig keeps in mWorkStepConfig after the first call. WorkStepConfig turns stored codes into
 * a CPR collect mode, a filter mode and on/off flags. IsCprNeedShowAsCprSet combines the step type
 * key with that parsed config. The DAO loads the steps of one work template through a query held
 * in a string resource.
 */
package net.fentalio.vsfa.v031v.worktemplate.entity;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprCollectMode;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;

public class MS139_WorkStepEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS139_WorkStep";
    /**
     * Null until the first getConfig call, then reused for the life of the entity.
     */
    private WorkStepConfig mWorkStepConfig = null;

    public static class WorkStepConfig {
        /**
         * The two values getFilterMode can return when FilterMode itself is blank.
         */
        public static final String FILTER_MODE_HAD_VALUE_ONLY = "HadValueOnly";
        public static final String FILTER_MODE_DROP_DOWN_MORE = "DropDownMore";

        /**
         * Int flags where only 1 means on; a flag left out of the JSON stays 0, which reads as
         * off.
         */
        public int isShowMaLiTopBar;//是否显示马栗，默认不显示
        public int IsShowQuickSearchBar; // 是否启用快速搜索框
        public String ModeKey;
        public String Back2CprNow;
        public String FilterMode;

        public boolean isShowMaLiTopBar() {
            return isShowMaLiTopBar == 1;
        }

        public CprCollectMode getModeKey() {
            CprCollectMode result;
            // valueOfNoNull keeps a null ModeKey out of the switch. "02" and "03" select their own
            // modes, and anything else, including "01" or no value, selects MODE_01.
            switch (TextUtils.valueOfNoNull(ModeKey)) {
                case "02":
                    result = CprCollectMode.MODE_02_对象可选_必填;
                    break;
                case "03":
                    result = CprCollectMode.MODE_03_对象可选;
                    break;
                default:
                    result = CprCollectMode.MODE_01_对象整体;
            }
            return result;
        }

        public boolean isShowQuickSearchBar() {
            return IsShowQuickSearchBar == 1;
        }

        public String getFilterMode() {
            // An explicit FilterMode always wins. Otherwise DropDownMore is used only when neither
            // JMLMP build flag is set and isEnableAiOcrAndDisableAllMaLiItem returns true; every
            // other case gives HadValueOnly.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(FilterMode)) {
                return FilterMode;
            } else if (!BuildConfig.IS_DEV_FOR_JMLMP
                    && !BuildConfig.IS_DEV_FOR_JMLMP_JXS
                    && AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem()) {
                return FILTER_MODE_DROP_DOWN_MORE;
            } else {
                return FILTER_MODE_HAD_VALUE_ONLY;
            }
        }
    }

    //region getter/setter
    public WorkStepConfig getConfig() {
        WorkStepConfig workStepConfig;
        if (mWorkStepConfig != null) {
            workStepConfig = mWorkStepConfig;
        } else {
            String strWorkStepConfig = getValueNoNull("Config");
            // A blank Config column gives a default WorkStepConfig, which is cached like a parsed
            // one.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(strWorkStepConfig)) {
                workStepConfig = mWorkStepConfig = new WorkStepConfig();
            } else {
                try {
                    workStepConfig = mWorkStepConfig = JsonUtils.fromJson(strWorkStepConfig, WorkStepConfig.class);
                } catch (Exception e) {
                    // The raw JSON is logged with the error, and the default is cached so the bad
                    // text is not parsed again on each call.
                    LogEx.e(TABLE_NAME, "getConfig", strWorkStepConfig, e);
                    workStepConfig = mWorkStepConfig = new WorkStepConfig();
                }
            }
        }
        return workStepConfig;
    }

    public String getTID() {
        return getValueNoNull("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getWorkStepKey() {
        return getValueNoNull("WorkStepKey");
    }

    public String getWorkStepTypeKey() {
        return getValueNoNull("WorkStepTypeKey");
    }

    /** 是否应当作为CprSet显示: CPR收集步骤、对象整体模式且未配置Back2CprNow*/
    public boolean IsCprNeedShowAsCprSet(){
        // Example: WorkStepTypeKey "02", no ModeKey and no Back2CprNow gives true. Any non-blank
        // Back2CprNow or ModeKey "02" gives false.
        return "02".equals(getWorkStepTypeKey())
                && getConfig().getModeKey() == CprCollectMode.MODE_01_对象整体
                && TextUtils.isEmptyOrOnlyWhiteSpace(getConfig().Back2CprNow);
    }

    //endregion

    //region 相关DAO
    public static class DAO extends BaseEntityDao<MS139_WorkStepEntity> {
        public DAO(Context context) {
            super(context);
        }

        /**
         * 获取工作步骤
         */
        public List<MS139_WorkStepEntity> get(String workTemplateID) {
            // The template ID is the query's only argument.
            return getListByArgs(R.string.sql_get_work_steps_v201026, new String[]{workTemplateID});
        }

    }
    //endregion
}
