/*
 * Adapter for the daily-work KPI screen in which the KPI items themselves are the list groups and
 * no group has children. Rows are drawn by the shared mKpiListViewAdapter. All KPI values are
 * cached and restored under a single key, the MS69_TID of the first object in the object list.
 * Visibility changes, saved state and photo results each bracket their work with restoreKpiState
 * and cacheKpiState on that key. quicklyLocate searches KPI names forward or backward for a
 * keyword.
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

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkSimpleObjectEntity;

public class CprExpandableListAdapter0 extends CprExpandableListAdapterBase {
    public CprExpandableListAdapter0(Context context, ExpandableListView expandableListView, DailyWorkObjectGroupAndKpiGroupEntity kpiGroupEntity, List<DailyWorkSimpleObjectEntity> objectEntityArrayList, Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> objectAndObjectMap, List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler pHandler) {
        super(context, expandableListView, kpiGroupEntity, objectEntityArrayList, objectAndObjectMap, kpiList, savedInstanceState, pHandler);

        // Position 0 is fixed so that every save or restore uses the first object's key.
        mLastExpandedGroupPosition = 0;//永远保持第一个展开
        if(savedInstanceState != null && objectEntityArrayList != null) {
            // State is restored only when the adapter is rebuilt from a saved bundle and objects
            // exist to supply the key.
            restoreKpiState(getKpiStateKey(0));
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public Object getGroup(int groupPosition) {
        return  mKpiList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // With no objects there is no state key, so the list shows no groups at all, even when
        // KPIs exist.
        return (mObjectEntityList == null || mObjectEntityList.size() == 0 || mKpiList == null) ? 0 : mKpiList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group position is used directly as the KPI item position in the shared row adapter.
        return mKpiListViewAdapter.getView(groupPosition, convertView, parent);
    }

    private final String getKpiStateKey(int groupPosition){
        // Callers here only pass 0. The result is null when the object list is null or empty.
        return (mObjectEntityList == null || mObjectEntityList.size() == 0) ? null : (mObjectEntityList.get(groupPosition)).MS69_TID;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cached before the base class handles the bundle, so the current KPI values are stored
        // under the key first.
        cacheKpiState(getKpiStateKey(0));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhotoSuccessed(String kpiItemTID, List<PhotoPanelEntity> newTakedPhotos) {
        // Restoring, updating and caching under the same key keeps the new photos attached to the
        // first object's KPI values.
        restoreKpiState(getKpiStateKey(0));

        for (KpiItemEntity kpi : mKpiList) {
            // Only the first KPI whose item ID equals kpiItemTID is updated. A null kpiItemTID
            // would throw here.
            if (kpiItemTID.equals(kpi.getItemID())) {
                kpi.setHadTakedPhotos(newTakedPhotos);
                break;
            }
        }
        cacheKpiState(getKpiStateKey(0));

        refresh();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            //恢复状态
            if (getKpiStateKey(0) == null) {
                // With no object key, each key already in mKpiItemValueWithObjectMap is restored
                // in turn.
                for (String key : mKpiItemValueWithObjectMap.keySet()) {
                    restoreKpiState(key);
                }
            } else
                restoreKpiState(getKpiStateKey(0));
            refresh();
        } else {
            // When hidden, the state is cached under the first object's key, which is null when
            // the object list is empty.
            cacheKpiState(getKpiStateKey(0));
        }
    }

    @Override
    public int quicklyLocate(String keyword, int lastPosition, int mode) {
        // -2 means a blank keyword; -1 means no match or no KPI list.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(keyword)) return -2;

        if (mKpiList != null)
            if (mKpiList.size() != 0) {
                // A negative lastPosition starts the search at 0 in either direction without
                // stepping. Any mode other than 0 or 1 keeps lastPosition and searches backward.
                if (lastPosition < 0) {
                    lastPosition = 0;
                } else if (mode == 0) {//0=从上一个位置往后找下一个
                    ++lastPosition;
                } else if (mode == 1) {//1=从上一个位置往前找上一个
                    --lastPosition;
                }

                if (mode == 0) {
                    // Example: names [A, B, AB], keyword "A", lastPosition 0, mode 0. The search
                    // starts at 1, skips B and returns 2 for AB. The match is a case-sensitive
                    // substring test.
                    for (int position = lastPosition; position < mKpiList.size(); position++) {
                        KpiItemEntity kpiItem = mKpiList.get(position);
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(kpiItem.getItemName())){
                            continue;
                        }
                        if (-1 != kpiItem.getItemName().indexOf(keyword))
                            return position;
                    }
                } else {//上一个
                    // Mode 1 walks down to index 0. Rows with blank names are skipped in both
                    // directions.
                    for (int position = lastPosition; position >= 0; position--) {
                        KpiItemEntity kpiItem = mKpiList.get(position);
                        if(TextUtils.isEmptyOrOnlyWhiteSpace(kpiItem.getItemName())){
                            continue;
                        }
                        if (-1 != kpiItem.getItemName().indexOf(keyword))
                            return position;
                    }
                }
            }
        return -1;
    }

    @Override
    public void setObject1List(List<DailyWorkSimpleObjectEntity> object1List) {
        // Only the reference is replaced; no refresh or state restore follows.
        mObjectEntityList = object1List;
    }

}
