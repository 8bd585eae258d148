/*
 * Shows each object as a group whose children are the full KPI list, so every group repeats the
 * same KPI rows. KPI values are kept per object under its MS51_TID. Expanding a group points the
 * KPI view adapter at that object and restores its values. Collapsing caches them, records in
 * hadInputVlaue whether anything was entered, and refreshes. mLastExpandedGroupPosition, where -1
 * means no group, picks the key used when saving, after a photo, and on visibility changes.
 */
package net.fentalio.vsfa.v104v.work.cpr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.WorkManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

public class CprExpandableListAdapter1 extends CprExpandableListAdapterBase {

    public CprExpandableListAdapter1(Context context, ExpandableListView parent, RS27_CPRObjectGroup_CPRGroupEntity cprGroupEntity, List<CprSimpleObjectEntity> object1List, Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object2Map, List<KpiItemEntity>  kpiList, Bundle savedInstanceState, Handler handler) {
        super(context, parent, cprGroupEntity, object1List, object2Map, kpiList, savedInstanceState, handler);
        // Restores only when the base constructor left a group marked as expanded.
        if (mLastExpandedGroupPosition != -1) {
            restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored; the object shown depends on which state was restored last.
        return mKpiList.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mKpiList == null ? 0 : mKpiList.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The base runs first; then the parent group ID is set before the restore, so the rows
        // bind to this object.
        super.onGroupExpanded(groupPosition);
        mKpiListViewAdapter.setKpiViewParentGroupId(((CprSimpleObjectEntity)getGroup(groupPosition)).MS51_TID);
        restoreKpiState(getKpiStateKey(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mKpiListViewAdapter.getView(childPosition, convertView, parent);
    }

    private String getKpiStateKey(int groupPosition){
        // -1 is the value for no expanded group and yields a null key.
        if(mObject1List == null || mObject1List.size() == 0 || groupPosition == -1)
        {
            return null;
        }
        return mObject1List.get(groupPosition).MS51_TID;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Caching runs before the check below, which reads this group's bundle from
        // mKpiItemValueWithObjectMap.
        cacheKpiState(getKpiStateKey(groupPosition));
        hadInputVlaue.put(getKpiStateKey(groupPosition), onGroupCollapsed_isHadValue(groupPosition));
        super.onGroupCollapsed(groupPosition);
        refresh();
    }

    /**
     * True if any KPI has a value or a photo. Types 15–18 count as entered when the self score is
     * non-zero. Other types count when the first string value is non-empty. Type 19 counts as a
     * photo when the activity holds a door photo. This requires mContext to be a
     * WorkManagerActivity or a WorkStepManagerActivity.
     */
    private Boolean onGroupCollapsed_isHadValue(int groupPosition) {
        // No bundle for this object means nothing was cached, so the group counts as empty.
        final Bundle kpiKeyVlaue = mKpiItemValueWithObjectMap.getBundle(getKpiStateKey(groupPosition));
        if (kpiKeyVlaue == null)
            return false;
        boolean hadInputKpi = false;
        boolean hadPhoto = false;
        for (KpiItemEntity kpiItemEntity : mKpiList) {
            ArrayList<String> kpiVlaue = kpiKeyVlaue.getStringArrayList(kpiItemEntity.getItemID());
            // The self score is read from the entity, not from the cached bundle.
            double selfScore = kpiItemEntity.getItemSelfScore();
            // Photos are stored in the bundle under the item ID with "PHOTO" appended.
            List<PhotoPanelEntity> hadTakePhoto = kpiKeyVlaue.getParcelableArrayList(kpiItemEntity.getItemID()+"PHOTO");
            switch (kpiItemEntity.getControlType()) {
                // 打分类控件以自评分判断是否已填写
                case 15:
                case 16:
                case 17:
                case 18:
                    // Once true it stays true; KPI A of type 15 with score 3 followed by KPI B of
                    // type 16 with score 0 still gives true.
                    if (!hadInputKpi) {
                        if (Utils.obj2double(selfScore, 0) != 0)
                            hadInputKpi = true;
                        else
                            hadInputKpi = false;
                    }
                    break;
                default:
                    if (kpiVlaue != null && kpiVlaue.size() > 0 && !TextUtils.isEmpty(kpiVlaue.get(0))){
                        if (!hadInputKpi)
                            hadInputKpi = true;
                    }
                    break;
            }

            // Only the first photo's original path is checked.
            if (hadTakePhoto != null && hadTakePhoto.size() > 0 && !TextUtils.isEmpty(hadTakePhoto.get(0).getOriginalPath())) {
                if (!hadPhoto)
                    hadPhoto = true;
            }
            // For type 19 the door photo held by the activity counts, whatever the bundle holds.
            if (19 == kpiItemEntity.getControlType() && (mContext instanceof WorkStepManagerActivity ? ((WorkStepManagerActivity) mContext).getTakedDoorPhotoEntity() : ((WorkManagerActivity) mContext).getTakedDoorPhotoEntity()) != null){
                if (!hadPhoto)
                    hadPhoto = true;
            }
        }
        if (hadInputKpi || hadPhoto) {
            return true;
        } else
            return false;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Nothing is cached when no group is expanded.
        if (mLastExpandedGroupPosition != -1) {
            cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        }
        super.onSaveInstanceState(outState);
    }

    /*
     * 拍照回调后将照片设置到对应KPI指标
     */
    @Override public void onTakePhotoSuccessed(String kpiID, List<PhotoPanelEntity> photoSaveNameFullPath) {
        // The photo goes to the last expanded group's object; with -1 the key is null.
        restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        for (KpiItemEntity kpiItemEntity : mKpiList) {
            if (kpiID.equals(kpiItemEntity.getItemID())) {
                kpiItemEntity.setHadTakedPhotos(photoSaveNameFullPath);
                break;
            }
        }
        cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        refresh();
    }
    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // When the adapter becomes visible again, it reloads the expanded group's values
            // before redrawing; when it is hidden, it caches them.
            if (mLastExpandedGroupPosition != -1)
                restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));
            refresh();
        } else {
            if (mLastExpandedGroupPosition != -1) {
                cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));
            }
        }
    }
}
