package net.fentalio.vsfa.v110v.vehicle.order;

import java.util.HashMap;
import java.util.Map;

import net.fentalio.framework.utils.ReflectUtils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v104v.work.WorkBaseStateManager;

/**
 * 订单类工作步骤管理器的基类: 同一次拜访里可有多个订单步骤, 所以待保存数据和"已保存"标记都按工作步骤 ID 分开存放。
 */
public abstract class VehicleOrderBaseManager_MPU_Super<TNeedSaveData extends INeedSaveData> extends WorkBaseStateManager<TNeedSaveData> {
    private static final String SP_KEY_PREFIX_NEED_SAVE_DATA = "NeedSaveData_";
    private static final String SP_KEY_PREFIX_IS_HAD_SAVED = "IsHadSaved_";

    private final Class<TNeedSaveData> mNeedSaveDataClass = ReflectUtils.getActualParameterizedType(this, INeedSaveData.class);
    private final Map<String, TNeedSaveData> mCachedNeedSaveDataMap = new HashMap<>();

    public VehicleOrderBaseManager_MPU_Super(String idPrefix) {
        super(idPrefix);
    }

    public VehicleOrderBaseManager_MPU_Super(String idPrefix, String managerName) {
        super(idPrefix, managerName);
    }

    @Override
    public boolean clear() {
        mCachedNeedSaveDataMap.clear();
        return super.clear();
    }

    /**
     * @return the step's data, or null when none was stored
     */
    @SuppressWarnings("unchecked")
    public TNeedSaveData getNeedSaveData(String workStepId) {
        TNeedSaveData data = mCachedNeedSaveDataMap.get(workStepId);
        if (data != null || mNeedSaveDataClass == null) {
            return data;
        }
        data = getObjectFromJson(SP_KEY_PREFIX_NEED_SAVE_DATA + workStepId, mNeedSaveDataClass);
        if (data != null) {
            mCachedNeedSaveDataMap.put(workStepId, data);
        }
        return data;
    }

    /**
     * Stores the step's data; null removes it.
     */
    public void setNeedSaveData(String workStepId, TNeedSaveData needSaveData) {
        if (needSaveData == null) {
            mCachedNeedSaveDataMap.remove(workStepId);
            remove(SP_KEY_PREFIX_NEED_SAVE_DATA + workStepId).apply();
        } else {
            mCachedNeedSaveDataMap.put(workStepId, needSaveData);
            putObjectAsJson(SP_KEY_PREFIX_NEED_SAVE_DATA + workStepId, needSaveData).apply();
        }
    }

    protected boolean getIsHadSaved(String workStepId) {
        return getBoolean(SP_KEY_PREFIX_IS_HAD_SAVED + workStepId, false);
    }

    protected void setIsHadSaved(String workStepId) {
        putBoolean(SP_KEY_PREFIX_IS_HAD_SAVED + workStepId, true).commit();
    }
}
