/*
 * Shows the KPI list flat: each KPI is one group row with no children, and each row comes from
 * mKpiListViewAdapter. KPI values are cached and restored by the base class under one key, the
 * MS51_TID of the first entry in mObject1List. The constructor restores under that key when there
 * is saved state. The values are cached before saving, restored and re-cached around a photo
 * result, and restored or cached as visibility changes. quicklyLocate finds a KPI row by part of
 * its name.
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
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

public class CprExpandableListAdapter0 extends CprExpandableListAdapterBase {

    public CprExpandableListAdapter0(Context context, ExpandableListView parent, RS27_CPRObjectGroup_CPRGroupEntity cprGroupEntity, List<CprSimpleObjectEntity> object1List, Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object2Map, List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler handler) {
        super(context, parent, cprGroupEntity, object1List, object2Map, kpiList, savedInstanceState, handler);
        // Set after the base constructor so that the first group counts as the expanded one.
        mLastExpandedGroupPosition = 0;
        // Restores only when the fragment is being recreated; getKpiStateKey returns null for an
        // empty list.
        if (savedInstanceState != null && object1List != null) {
            restoreKpiState(getKpiStateKey(0));
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mKpiList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // With no object entries there are no rows even if KPIs exist; for example, 5 KPIs and an
        // empty mObject1List give 0.
        return mObject1List == null || mObject1List.size() == 0 || mKpiList == null ? 0 : mKpiList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    /**
     * Does nothing and skips the base implementation; the rows have no children to expand.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    /**
     * Does nothing and skips the base implementation, so collapsing caches no state.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group position is used directly as the KPI index.
        return mKpiListViewAdapter.getView(groupPosition, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    private String getKpiStateKey(int groupPosition){
        // Every caller passes 0, so the key is always the first object's MS51_TID, or null when
        // the list is null or empty.
        return mObject1List==null || mObject1List.size() == 0 ? null : mObject1List.get(groupPosition).MS51_TID;
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        cacheKpiState(getKpiStateKey(0));
        super.onSaveInstanceState(outState);
    }
    @Override public void onTakePhotoSuccessed(String kpiID, List<PhotoPanelEntity> photoSaveName) {
        // Loads the cached values into mKpiList before the photo is set, then caches them again so
        // the photo is kept with them.
        restoreKpiState(getKpiStateKey(0));
        for (KpiItemEntity kpiItemEntity : mKpiList) {
            // Only the first KPI whose ID matches gets the photos.
            if (kpiID.equals(kpiItemEntity.getItemID())) {
                kpiItemEntity.setHadTakedPhotos(photoSaveName);
                break;
            }
        }
        cacheKpiState(getKpiStateKey(0));
        refresh();
    }
    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if(isVisibleToUser) {
            // Without an object key, each key in mKpiItemValueWithObjectMap is restored in turn,
            // in map order.
            if(this.getKpiStateKey(0) == null) {
                for (String key : mKpiItemValueWithObjectMap.keySet()){
                    restoreKpiState(key);
                }
            }else{
                restoreKpiState(getKpiStateKey(0));
            }
            refresh();
        }else{
            cacheKpiState(getKpiStateKey(0));
        }
    }

    /**
     * 按名称查找KPI指标的位置, 关键字为空时返回-2, 未找到时返回-1
     */
    @Override
    public int quicklyLocate(String kpiName, int lastHitPosition, int forwardSearchOrBackwardSearch) {
        // Returns -2 for a blank keyword and -1 for an empty list or no match.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(kpiName) ){
            return -2;
        }
        if(mKpiList == null || mKpiList.size() == 0)
        {
            return -1;
        }
        int startPosition = 0;
        // Direction 0 starts after the last hit, 1 starts before it, and any other value starts on
        // it; a negative last hit starts at 0.
        if(lastHitPosition < 0)
        {
            startPosition = 0;
        }else{
            if(forwardSearchOrBackwardSearch == 0)
            {
                startPosition = lastHitPosition+1;
            }else if(forwardSearchOrBackwardSearch == 1){
                startPosition = lastHitPosition-1;
            }else{
                startPosition = lastHitPosition;
            }
        }
        // With 5 KPIs and a last hit of 2: direction 0 scans 3..4, direction 1 scans 1..0, and
        // direction 2 scans 2..0 backward, because the else branch handles every value except 0.
        if(forwardSearchOrBackwardSearch == 0)
        {
            for (int i = startPosition; i < mKpiList.size(); i++) {
                KpiItemEntity kpiItemEntity = mKpiList.get(i);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(kpiItemEntity.getItemName()))
                {
                    // A case-sensitive substring match, so "ate" finds "Plates"; blank names are
                    // skipped.
                    if(kpiItemEntity.getItemName().indexOf(kpiName) != -1)
                        return i;
                }
            }
        }else{
            for (int i = startPosition; i >= 0; i--) {
                KpiItemEntity kpiItemEntity = mKpiList.get(i);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(kpiItemEntity.getItemName()))
                {
                    if(kpiItemEntity.getItemName().indexOf(kpiName) != -1)
                        return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setObject1List(List<CprSimpleObjectEntity> object1List) {
        // Replaces only the list; no state is restored and the view is not refreshed.
        mObject1List = object1List;
    }
}
