/*
 * Base state manager that keeps one typed object stored as JSON under a fixed key, plus an
 * in-memory copy. The subclass's type argument, resolved at construction, decides the type that
 * stored JSON is read back into.
 */
package net.fentalio.vsfa.v104v.work;

import net.fentalio.framework.utils.ReflectUtils;

/**
 * 涉及到一些需要保存的数据可以继承此类
 */

public abstract class WorkBaseStateManager_NeedSaveData<TNeedSaveData> extends WorkBaseStateManager {
    private static final String SP_KEY_NEED_SAVE_DATA = "NeedSaveData";
    //通过反射获取泛型参数的实际类型
    private final Class<TNeedSaveData> tNeedSaveDataClass;

    public WorkBaseStateManager_NeedSaveData(String customerPrefix, String customerId) {
        super(customerPrefix, customerId);
        // Resolved from the subclass's first type argument; getNeedSaveData returns null whenever
        // this stays null.
        tNeedSaveDataClass = ReflectUtils.getActualParameterizedType(this, 0);
    }

    private TNeedSaveData mCachedNeedSaveData;
    /**
     * Returns the cached object first. Only a non-null read is cached, so a missing value is read
     * again on the next call. Changes made to the returned object stay in memory until
     * setNeedSaveData stores them.
     */
    public TNeedSaveData getNeedSaveData(){
        if(mCachedNeedSaveData != null){
            return mCachedNeedSaveData;
        }
        if(tNeedSaveDataClass == null){
            return null;
        }
        mCachedNeedSaveData = getObjectFromJson(SP_KEY_NEED_SAVE_DATA, tNeedSaveDataClass);
        return mCachedNeedSaveData;
    }

    /**
     * Null clears both the cache and the stored key; any other value replaces the cache and is
     * written as JSON, then applied.
     */
    public void setNeedSaveData(TNeedSaveData needSaveData){
        if(needSaveData == null){
            mCachedNeedSaveData = null;
            remove(SP_KEY_NEED_SAVE_DATA).apply();
            return;
        }
        mCachedNeedSaveData = needSaveData;
        putObjectAsJson(SP_KEY_NEED_SAVE_DATA, needSaveData).apply();
    }

}
