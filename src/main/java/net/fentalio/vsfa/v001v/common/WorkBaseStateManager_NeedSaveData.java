/*
 * Adds one typed object to the state manager, stored as JSON under a fixed key, with an in-memory
 * copy so repeated reads do not deserialize again. The object's class comes by reflection from the
 * subclass's type argument. Setting null removes the stored entry.
 */
package net.fentalio.vsfa.v001v.common;

import net.fentalio.framework.utils.ReflectUtils;

public abstract class WorkBaseStateManager_NeedSaveData<TNeedSaveData extends INeedSaveData> extends WorkBaseStateManager {
    public WorkBaseStateManager_NeedSaveData(String workTemplate, String stateId) {
        super(workTemplate, stateId);
    }

    /**缓存的NeedSaveData，用于减少NeedSaveData序列化和反序列化的次数*/
    private TNeedSaveData mCachedNeedSaveData;
    @Override
    public boolean clear() {
        // Drops the cached copy before clearing storage, so the next get reads the store again.
        mCachedNeedSaveData = null;
        return super.clear();
    }

    private static final String SP_KEY_NEED_SAVE_DATA = "NeedSaveData";

    /**NeedSaveData的class TYPE*/
    private final Class<TNeedSaveData> tNeedSaveDataClass = ReflectUtils.getActualParameterizedType(this, INeedSaveData.class);

    /**NeedSaveData*/
    public TNeedSaveData getNeedSaveData(){
        if(mCachedNeedSaveData != null) {
            return mCachedNeedSaveData;
        }
        if(tNeedSaveDataClass == null){
            return null;
        }
        // A null result is not cached, so the next call reads the store again.
        mCachedNeedSaveData = getObjectFromJson(SP_KEY_NEED_SAVE_DATA, tNeedSaveDataClass);
        return mCachedNeedSaveData;
    }
    /**NeedSaveData*/
    public void setNeedSaveData(TNeedSaveData tNeedSaveData){
        if(tNeedSaveData == null) {
            mCachedNeedSaveData = null;
            remove(SP_KEY_NEED_SAVE_DATA).apply();
        }else {
            // The caller's object itself becomes the cache, so later changes to it are seen by
            // getters but are not stored until set is called again.
            mCachedNeedSaveData = tNeedSaveData;
            putObjectAsJson(SP_KEY_NEED_SAVE_DATA,tNeedSaveData).apply();
        }
    }

}
