package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.CprExpandableListAdapterBase;

/**
 * Groups are objects, and children are the sub-objects listed in mObject1AndObject2ListMap. A single KPI
 * panel, mKpiLinearLayout, is moved under whichever child row was clicked last.
 */
public class CprExpandableListAdapter2 extends CprExpandableListAdapterBase implements android.view.View.OnClickListener {
    private LinearLayout mKpiLinearLayout;
    /**
     * Holds the MS51_TID of the child row that hosts the KPI panel; null means the panel is
     * attached to no row.
     */
    private String mLastClickMS51_TID = null;

    public CprExpandableListAdapter2(Context context, ExpandableListView expandableListView, RS27_CPRObjectGroup_CPRGroupEntity kpiGroupEntity, List<CprSimpleObjectEntity> objectEntityArrayList, Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> objectAndObjectMap, List<KpiItemEntity> kpiList, Bundle savedInstanceState, Handler pHandler) {
        super(context, expandableListView, kpiGroupEntity, objectEntityArrayList, objectAndObjectMap, kpiList, savedInstanceState, pHandler);

        if(savedInstanceState != null){
            // The key must stay identical to the one written in onSaveInstanceState.
            mLastClickMS51_TID = savedInstanceState.getString("mLastClickMS51_TID");
        }

        initKpiView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getDailyWorkSimpleObjectEntitys(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.dailywork_cpr_obj_kpi_item, parent, false);
        }
        CprSimpleObjectEntity dailyWorkSimpleObjectEntity = getDailyWorkSimpleObjectEntity(groupPosition, childPosition);
        // A view has only one parent, so the panel must be removed from its current row before it
        // is added to another; Android throws if a child that already has a parent is added again.
        LinearLayout kpiParent = mKpiLinearLayout == null ? null : (LinearLayout) mKpiLinearLayout.getParent();
        // The object whose panel is showing is matched by its MS51_TID, not by position, because
        // row views are recycled.
        if (mKpiLinearLayout != null && dailyWorkSimpleObjectEntity.MS51_TID.equals(mLastClickMS51_TID)) {
            //当前对象就是最后点击的对象，在此项下显示KPI
            restoreKpiState(mLastClickMS51_TID);
            refreshKpiView();
            if (kpiParent == null) {
                //未显示
                ((LinearLayout) view).addView(mKpiLinearLayout);
            } else if (kpiParent != view) {
                //其他项正在显示
                kpiParent.removeView(mKpiLinearLayout);
                mKpiLinearLayout.clearFocus();
                ((LinearLayout) view).addView(mKpiLinearLayout);
            }
        } else if (kpiParent == view) {
            //此项正在显示但已不是最后点击的对象，保存状态并移除
            cacheKpiState(mLastClickMS51_TID);
            kpiParent.removeView(mKpiLinearLayout);
            mKpiLinearLayout.clearFocus();
        }
        Button button = (Button) view.findViewById(android.R.id.title);
        button.setOnClickListener(this);
        // The tag carries the object's TID to onClick.
        button.setTag(dailyWorkSimpleObjectEntity.MS51_TID);
        button.setText(dailyWorkSimpleObjectEntity.Name);
        return view;
    }

    public CprSimpleObjectEntity getDailyWorkSimpleObjectEntity(int groupPosition, int childPosition) {
        return getDailyWorkSimpleObjectEntitys(groupPosition).get(childPosition);
    }

    public ArrayList<CprSimpleObjectEntity> getDailyWorkSimpleObjectEntitys(int groupPosition) {
        // Returns a new empty list for no group, no objects, no map, or an object with no entry in
        // the map, so callers never get null.
        if (groupPosition == -1
                || mObject1List == null || mObject1List.size() == 0 || mObject1AndObject2ListMap == null
                ) {
            return new ArrayList<>();
        }
        ArrayList<CprSimpleObjectEntity> dailyWorkSimpleObjectEntities =
                mObject1AndObject2ListMap.get(mObject1List.get(groupPosition));
        if (dailyWorkSimpleObjectEntities == null) {
            return new ArrayList<>();
        }
        return dailyWorkSimpleObjectEntities;
    }

    private void initKpiView() {
        if (null != mKpiLinearLayout)
            return;

        // When there are no KPIs the panel is never built and mKpiLinearLayout stays null.
        if (mKpiListViewAdapter.isEmpty()) {//如果没有要显示的KPI数据就不创建此View
            return;
        }

        // Inflated with no root; it gets a parent only when added to a row.
        mKpiLinearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.dailywork_cpr_obj_kpi_layout, null);
        final int Count = mKpiListViewAdapter.getCount();
        for (int i = 0; i < Count; i++) {
            // One child view per KPI position is created once. refreshKpiView later rebinds child
            // i to KPI i, so this order must be kept.
            View KpiItemView = mKpiListViewAdapter.getView(i, null, mKpiLinearLayout);
            KpiItemView.findViewById(R.id.items_separator_line).setVisibility(View.VISIBLE);
            mKpiLinearLayout.addView(KpiItemView);
        }
    }

    @Override
    public void onClick(View v) {//展开选中组的KPI
        // Clicks from views other than the title button, or with no KPI panel, are ignored.
        if (v.getId() == android.R.id.title && mKpiLinearLayout != null) {
            final String tid = (String) v.getTag();
            if(!mKpiLinearLayout.isShown()){
                mKpiLinearLayout.setVisibility(View.VISIBLE);
            }
            // There are three cases: no row open, the same row clicked again (collapse), or a
            // different row clicked (move the panel).
            if (mLastClickMS51_TID == null) {
                //没有展开任何组
                restoreKpiState(tid);
                refreshKpiView();
                ((LinearLayout) v.getParent()).addView(mKpiLinearLayout);
                // The new TID is recorded only after the panel has been attached.
                mLastClickMS51_TID = tid;
            } else if (mLastClickMS51_TID.equals(tid)) {
                //收起已展开组
                cacheKpiState(mLastClickMS51_TID);
                ((LinearLayout) mKpiLinearLayout.getParent()).removeView(mKpiLinearLayout);
                mKpiLinearLayout.clearFocus();
                mLastClickMS51_TID = null;
            } else {
                //与其他已展开组交换显示位置
                LinearLayout linearLayout = (LinearLayout) mKpiLinearLayout.getParent();
                // The parent can already be null when the previous host row was recycled; its
                // values were cached at that point, so nothing is cached here.
                if (linearLayout != null) {
                    cacheKpiState(mLastClickMS51_TID);
                    linearLayout.removeView(mKpiLinearLayout);
                    mKpiLinearLayout.clearFocus();
                }
                restoreKpiState(tid);
                refreshKpiView();
                ((LinearLayout) v.getParent()).addView(mKpiLinearLayout);
                mLastClickMS51_TID = tid;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(mLastClickMS51_TID != null){
            outState.putString("mLastClickMS51_TID", mLastClickMS51_TID);
            cacheKpiState(mLastClickMS51_TID);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTakePhotoSuccessed(String kpiItemTID, List<PhotoPanelEntity> newTakedPhotos) {
        // Restore, apply the photos, then cache again, so the change is kept under the current
        // object.
        restoreKpiState(mLastClickMS51_TID);

        for (KpiItemEntity kpi : mKpiList) {
            if (kpiItemTID.equals(kpi.getItemID())) {
                kpi.setHadTakedPhotos(newTakedPhotos);
                break;
            }
        }
        cacheKpiState(mLastClickMS51_TID);

        // Only the KPI panel is rebound; the list rows are not refreshed.
        refreshKpiView();
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if(mLastClickMS51_TID != null) {
                //恢复状态
                restoreKpiState(mLastClickMS51_TID);
            }
            refreshKpiView();
        }else{
            if(mLastClickMS51_TID != null) {
                cacheKpiState(mLastClickMS51_TID);
            }
        }
    }

    private void refreshKpiView() {
        // Does nothing when the panel was never built or there are no KPIs.
        if(null == mKpiLinearLayout || null == mKpiListViewAdapter || mKpiListViewAdapter.isEmpty())
            return;
        final int Count = mKpiListViewAdapter.getCount();
        for (int i = 0; i < Count; i++) {
            // The existing child i is passed as convertView, so the KPI adapter rebinds it in
            // place instead of adding new views.
            mKpiListViewAdapter.getView(i, mKpiLinearLayout.getChildAt(i), mKpiLinearLayout);
        }
    }

}
