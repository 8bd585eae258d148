/*
 * Keeps the state of a collection work step for one visit record in a store named by
 * CPR_DATA_NAME: the collect flag, error lists, collect and photo records, and the per-item input
 * values and photos the adapter uses. Step entries use the step key plus a suffix such as ".Data"
 * or ".ErrorList", so several steps share one store without clashing.
 */
package net.fentalio.vsfa.v119v.competing;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

public abstract class CprListSimpleManager extends WorkBaseStateManager implements CprListSimpleAdapter.IStateManager
{
    public CprListSimpleManager(String visitRecordID)
    {
        super(visitRecordID, CPR_DATA_NAME);
    }

    public static String getWorkStepUniqueID(Bundle args)
    {
        // The step entity is read from the arguments and only its key is returned, the same key
        // the fragment uses when storing.
        MS139_WorkStepEntity workStepEntity = JsonUtils.fromJson(args.getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        return workStepEntity.getWorkStepKey();
    }

    @Override
    public List<String> check(Context context, Bundle args)
    {
        // When collection is off, null means no errors are reported, whatever error list is
        // stored.
        if(!getIsCollect()) return null;
        String workStepUniqueID = getWorkStepUniqueID(args);
        return getErrorList(workStepUniqueID);
    }

    public List<MS141_WorkCPRCollectEntity> getDataList(String workStepUniqueID)
    {
        return getEntityListFromJson(workStepUniqueID + ".Data",MS141_WorkCPRCollectEntity.class);
    }

    public void setDataList(String workStepUniqueID,List<MS141_WorkCPRCollectEntity> dataList)
    {
        // Committed right away, unlike the per-item puts below, which wait for commit or
        // commitNow.
        putEntityListAsJson(workStepUniqueID + ".Data",dataList).commit();
    }

    public List<TS52_WorkCPRCollectPhotoEntity> getPhotoDataList(String workStepUniqueID)
    {
        return getEntityListFromJson(workStepUniqueID + ".PhotoData",TS52_WorkCPRCollectPhotoEntity.class);
    }

    public void setPhotoDataList(String workStepUniqueID,List<TS52_WorkCPRCollectPhotoEntity> photoDataList)
    {
        putEntityListAsJson(workStepUniqueID + ".PhotoData",photoDataList).commit();
    }
    @Override
    public void commitNow() {
        commit();
    }

    //region 是否有在收集KPI信息
    public boolean getIsCollect()
    {
        // Defaults to false until a choice is stored from the radio group.
        return getBoolean("IsCollect",false);
    }

    public void setIsCollect(boolean value)
    {
        putBoolean("IsCollect",value);
    }
    //endregion 是否有在收集KPI信息
    //region 错误列表相关
    public List<String> getErrorList(String workStepUniqueID)
    {
        return getStringList(workStepUniqueID+".ErrorList");
    }

    public void setErrorList(String workStepUniqueID,List<String> errorList)
    {
        putStringList(workStepUniqueID+".ErrorList",errorList).commit();
    }
    //endregion 错误列表相关
    //region 实现IStateManager的接口
    @Override
    public List<PhotoPanelEntity> getHadTakedPhotos(String kpiItemUniqueId)
    {
        // Item keys are used as given, without the step prefix.
        return getEntityListFromJson(kpiItemUniqueId, PhotoPanelEntity.class);
    }

    @Override
    public List<String> getHadInputDataStringList(String kpiItemUniqueId)
    {
        return getStringList(kpiItemUniqueId);
    }

    @Override
    public void putHadInputDataStringList(String kpiItemUniqueId, List<String> newHadInputValue)
    {
        putStringList(kpiItemUniqueId, newHadInputValue);
    }

    //endregion 实现IStateManager的接口
    //region 照片
    @Override
    public void putHadTakedPhotos(String kpiItemUniqueId, List<PhotoPanelEntity> hadTakedPhotos)
    {
        putEntityListAsJson(kpiItemUniqueId, hadTakedPhotos);
    }

    public static final String CPR_DATA_NAME = "CprListSimpleData";
    //endregion 照片
}
