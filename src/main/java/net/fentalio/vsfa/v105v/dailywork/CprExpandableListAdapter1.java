/*
 * Adapter for the daily-work KPI screen in which each group stands for an object and expands to
 * the full KPI list as its children. KPI values are cached under the MS69_TID of the group's
 * object when it collapses and restored when it expands. mLastExpandedGroupPosition, with -1
 * meaning none, selects the key for saving state, photo results and visibility changes.
 */
package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkSimpleObjectEntity;

public class CprExpandableListAdapter1 extends CprExpandableListAdapterBase {
    public CprExpandableListAdapter1(Context context, ExpandableListView expandableListView, DailyWorkObjectGroupAndKpiGroupEntity kpiGroupEntity, List<DailyWorkSimpleObjectEntity> objectEntityArrayList, Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> objectAndObjectMap, List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler pHandler) {
        super(context, expandableListView, kpiGroupEntity, objectEntityArrayList, objectAndObjectMap, kpiList, savedInstanceState, pHandler);

        // Only an already-expanded group has state to reload. -1 means none is open.
        if(mLastExpandedGroupPosition != -1){
            restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position is ignored, so every group shows the same KPI items and only the
        // restored values differ.
        return mKpiList.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mKpiList == null ? 0 : mKpiList.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child position indexes the shared KPI row adapter.
        return mKpiListViewAdapter.getView(childPosition, convertView, parent);
    }

    private final String getKpiStateKey(int groupPosition){
        // Position -1 yields a null key rather than an index error.
        return (mObjectEntityList == null || mObjectEntityList.size() == 0 || groupPosition == -1) ? null : (mObjectEntityList.get(groupPosition)).MS69_TID;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // The closing group's values are cached before the base class handles the collapse.
        cacheKpiState(getKpiStateKey(groupPosition));
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The base class handles the expansion first, and then the new group's values are restored
        // into the KPI list.
        super.onGroupExpanded(groupPosition);
        restoreKpiState(getKpiStateKey(groupPosition));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(mLastExpandedGroupPosition != -1){
            cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhotoSuccessed(String kpiItemTID, List<PhotoPanelEntity> newTakedPhotos) {
        // Unlike the other callers, this one has no -1 guard; getKpiStateKey turns -1 into a null
        // key.
        restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));

        for (KpiItemEntity kpi : mKpiList) {
            if (kpiItemTID.equals(kpi.getItemID())) {
                kpi.setHadTakedPhotos(newTakedPhotos);
                break;
            }
        }
        cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));

        refresh();
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Restoring only when a group is open. The list is redrawn in either case.
            if(mLastExpandedGroupPosition != -1) {
                //恢复状态
                restoreKpiState(getKpiStateKey(mLastExpandedGroupPosition));
            }
            refresh();
        }else{
            // When hidden, only the open group's values are cached.
            if(mLastExpandedGroupPosition != -1) {
                cacheKpiState(getKpiStateKey(mLastExpandedGroupPosition));
            }
        }
    }

}
