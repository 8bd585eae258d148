package net.fentalio.vsfa.v105v.dailywork;

import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager_NeedSaveData;

/**
 * 日常工作各采集页的状态管理基类：暂存数据放在日常工作自己的目录下，保存或放弃后整体清掉
 */
public abstract class DailyWorkBaseStateManager<TNeedSaveData extends INeedSaveData> extends WorkBaseStateManager_NeedSaveData<TNeedSaveData> {
    private static final String dirName = "dailywork_temp_saved_data";

    public DailyWorkBaseStateManager(String fileName) {
        super(dirName, fileName);
    }

    public static void cleanDailyWorkTempSavedData() {
        WorkBaseStateManager_NeedSaveData.cleanWorkTempSavedData(VSfaApplication.getInstance(), dirName);
    }
}
