package net.fentalio.vsfa.v105v.dailywork;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkObjectGroupAndKpiGroupEntity;
import net.fentalio.vsfa.v105v.dailywork.entity.DailyWorkSimpleObjectEntity;

/**
 * 日常工作采集的对象/指标列表的基类（同拜访模板 CPR 采集列表，对象为日常工作对象）
 */
public abstract class CprExpandableListAdapterBase  implements ExpandableListAdapter {
    protected final Context mContext;
    protected final ExpandableListView mParentView;
    protected final DailyWorkObjectGroupAndKpiGroupEntity mCprGroupEntity;
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    protected List<DailyWorkSimpleObjectEntity> mObjectEntityList;
    protected Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> mObjectAndObjectMap;
    protected List<KpiItemEntity> mKpiList;
    protected int mLastExpandedGroupPosition = -1;
    protected KpiListViewAdapter mKpiListViewAdapter;
    protected final Handler mHandler;
    /**Bundle<DailyWorkSimpleObjectEntity对象, Bundle<KPI对象ItemID，hadInputVlaue@List[所有输入值和选中值]|hadTakedPhotos@List[所有拍照]>>*/
    protected final Bundle mKpiItemValueWithObjectMap = new Bundle();
    /**判断子分组项是否有输入值 key = DailyWorkSimpleObjectEntity.MS69_TID;
     * 拍照/单品/选中/输入 其中一个值时这里就为true否则就是false
     * */
    public Map<String, Boolean> hadInputVlaue = new HashMap<>();
    protected final LayoutInflater mLayoutInflater;

    public abstract void onUserVisibleHintChanged(boolean isVisibleToUser) ;

    public abstract void onTakePhotoSuccessed(String PhotoEntityMapKey, List<PhotoPanelEntity> takePhoetoList);
    /**
     * An empty snapshot is not stored; it removes any bundle cached earlier under the same ID.
     */
    protected void cacheKpiState(String DailyWorkSimpleObjectEntityId){
        if(DailyWorkSimpleObjectEntityId == null) return;
        Bundle bundle = getKpiState();
        if(bundle != null && bundle.size() > 0){
            mKpiItemValueWithObjectMap.putBundle(DailyWorkSimpleObjectEntityId, bundle);
        }else{
            mKpiItemValueWithObjectMap.remove(DailyWorkSimpleObjectEntityId);
        }
    }
    /**
     * When nothing was cached for this ID, getBundle returns null and setKpiState clears all KPIs.
     */
    protected void restoreKpiState(String DailyWorkSimpleObjectEntityId){
        if(DailyWorkSimpleObjectEntityId == null) return;
        Bundle bundle = mKpiItemValueWithObjectMap.getBundle(DailyWorkSimpleObjectEntityId);
        setKpiState(bundle);
    }
    public Bundle getKpiItemValueWithObjectMap()
    {
        return mKpiItemValueWithObjectMap;
    }
    /**
     * Snapshots the current KPI entries into one Bundle keyed by item ID: values under the ID,
     * score under ID+"Score", photos under ID+"PHOTO". An item with no values and no photos adds
     * no keys. For example, item "K1" with two values and no photos gives only "K1" and "K1Score".
     * An empty result therefore means nothing was entered.
     */
    private final Bundle getKpiState(){
        Bundle result = new Bundle();
        for(KpiItemEntity kpiItemEntity:mKpiList){
            if(kpiItemEntity.getHadInputOrChoiceValues().size() > 0)
            {
                //KPI已经输入或者选中的值
                result.putStringArrayList(kpiItemEntity.getItemID(), (ArrayList<String>)kpiItemEntity.getHadInputOrChoiceValues());
                result.putDouble(kpiItemEntity.getItemID()+"Score", kpiItemEntity.getItemSelfScore());
            }
            if(kpiItemEntity.getHadTakedPhotos().size() > 0){
                //KPI已经已经拍照的对象
                result.putParcelableArrayList(kpiItemEntity.getItemID()+"PHOTO",(ArrayList<PhotoPanelEntity>)kpiItemEntity.getHadTakedPhotos());
            }
        }
        return result;
    }
    /**
     * A null or empty bundle resets every KPI's values and photos to null, so an object with
     * nothing cached starts blank instead of showing the previous object's entries. The "Score"
     * key is not read back here.
     */
    private final void setKpiState(Bundle kpiStateBundle){
        for(KpiItemEntity kpiItemEntity:mKpiList){
            if(kpiStateBundle == null || kpiStateBundle.size() == 0){
                kpiItemEntity.setHadInputOrChoiceValues(null);
                kpiItemEntity.setHadTakedPhotos(null);
            }else {
                String itemID = kpiItemEntity.getItemID();
                kpiItemEntity.setHadInputOrChoiceValues(kpiStateBundle.getStringArrayList(itemID));
                kpiItemEntity.setHadTakedPhotos(kpiStateBundle.<PhotoPanelEntity>getParcelableArrayList(itemID + "PHOTO"));
            }
        }
    }

    public CprExpandableListAdapterBase(
            Context context,
            ExpandableListView parentView,
            DailyWorkObjectGroupAndKpiGroupEntity cprGroupEntity,
            List<DailyWorkSimpleObjectEntity> object1List,
            Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> object1AndObject2ListMap,
            List<KpiItemEntity> kpiList,
            Bundle savedInstanceState,
            Handler handler)
    {
        mContext = context;
        mParentView = parentView;
        mCprGroupEntity = cprGroupEntity;
        mObjectEntityList = object1List;
        mObjectAndObjectMap = object1AndObject2ListMap;
        mKpiList = kpiList;
        mHandler = handler;
        mLayoutInflater = LayoutInflater.from(mContext);
        mKpiListViewAdapter = new KpiListViewAdapter(mContext, mKpiList, mHandler);
        // The saved map is keyed by this group's TID so several adapters can share one outState.
        // This key and the position key must match onSaveInstanceState.
        if(savedInstanceState != null) {
            Bundle kpiItemValueWithObjectMapSaved = savedInstanceState.getBundle(mCprGroupEntity.getRS33_TID());
            if (kpiItemValueWithObjectMapSaved != null) {
                mKpiItemValueWithObjectMap.putAll(kpiItemValueWithObjectMapSaved);
            }
            // -1 means no group is expanded. onSaveInstanceState writes the key only when a group
            // is expanded, so the default restores "none".
            mLastExpandedGroupPosition = savedInstanceState.getInt("mLastExpandedGroupPosition", -1);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getGroupCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void refresh(){
        mDataSetObservable.notifyChanged();
    }
    public void setObject1AndObject2ListMap(Map<DailyWorkSimpleObjectEntity, ArrayList<DailyWorkSimpleObjectEntity>> object1AndObject2ListMap){
        mObjectAndObjectMap = object1AndObject2ListMap;
    }
    public void setObject1List(List<DailyWorkSimpleObjectEntity> object1List)
    {
        // Collapses the expanded group before the list is replaced, so the stored position never
        // points into the new list. It is reset only when collapseGroup reports that the group was
        // expanded.
        if(mLastExpandedGroupPosition != -1)
        {
            if(mParentView.collapseGroup(mLastExpandedGroupPosition))
            {
                mLastExpandedGroupPosition = -1;
            }
        }
        mObjectEntityList = object1List;
    }

    @Override
    public int getGroupCount() {
        return mObjectEntityList == null ? 0 : mObjectEntityList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mObjectEntityList == null ? null : mObjectEntityList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.work_cpr_obj_expand_list_view_item, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView txvIco=convertView.findViewById(R.id.txvIco);
        TextView txvScore=convertView.findViewById(R.id.txvScore);
        showTitleScore(txvScore,groupPosition);
        DailyWorkSimpleObjectEntity group= (DailyWorkSimpleObjectEntity) this.getGroup(groupPosition);
        if( group != null) {
            Boolean had=hadInputVlaue.get(group.MS69_TID);
            // An expanded header hides both the input marker and the score. A collapsed header
            // shows the marker only when hadInputVlaue holds true for the group's MS51_TID; a
            // missing entry counts as false.
            if (isExpanded) {
                txvIco.setVisibility(View.GONE);
            }
            else{
                if(had !=null &&had){
                    txvIco.setVisibility(View.VISIBLE);
                }else
                txvIco.setVisibility(View.GONE);
            }
            if(isExpanded){
                txvScore.setVisibility(View.GONE);
            }else{
                txvScore.setVisibility(View.VISIBLE);
            }
        }
        else{
            txvIco.setVisibility(View.GONE);
            txvScore.setVisibility(View.GONE);
        }
        TextView groupTitle = (TextView) convertView.findViewById(R.id.group_title);
        String groupName = (isExpanded ? "[－] ":"[＋] ")+ mObjectEntityList.get(groupPosition).Name;
        groupTitle.setText(groupName);

// 如果指定了 type =05 显示 图片
        convertView.findViewById(R.id.group_title_ico).setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Keeps at most one group expanded. If collapseGroup calls back into onGroupCollapsed,
        // that resets the position to -1, so the new position must be assigned after the collapse.
        if(mLastExpandedGroupPosition != -1 && mLastExpandedGroupPosition!=groupPosition) {
            mParentView.collapseGroup(mLastExpandedGroupPosition);
            mLastExpandedGroupPosition = groupPosition;
        }else
        {
            mLastExpandedGroupPosition = groupPosition;
        }
        smoothScrollToPositionFromTopWithBugWorkAround(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        if(mLastExpandedGroupPosition == groupPosition)
        {
            mLastExpandedGroupPosition = -1;
        }
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * 在某些Android版本下，立即展开一个Group时，无法smoothScrollToPositionFromTop到正确的位置
     */
    public void smoothScrollToPositionFromTopWithBugWorkAround(int groupPosition)
    {
        // The scroll is deferred until the list next reports the idle state. The listener removes
        // itself first so it fires only once, and it replaces any other scroll listener set on
        // this view.
        mParentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mParentView.setOnScrollListener(null);
                    // smoothScrollToPositionFromTop exists from API 11; older versions jump with
                    // setSelection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mParentView.smoothScrollToPositionFromTop(groupPosition, 0);
                    }else {
                        mParentView.setSelection(groupPosition);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * @param direction 0:Next;1:Previous
     */
    public int quicklyLocate(String keyword, int currentPosition, int direction){
        if(TextUtils.isEmptyOrOnlyWhiteSpace(keyword)){
            return -2;
        }
        if(mObjectEntityList == null || mObjectEntityList.size() == 0){
            return -1;
        }
        // A negative position starts at 0 without stepping, so the first search includes item 0.
        // Any other direction value searches backward from the current item, including it.
        if(currentPosition < 0){
            currentPosition = 0;
        }else{
            if(direction == 0){
                currentPosition ++;
            }else if(direction == 1){
                currentPosition --;
            }
        }

        DailyWorkSimpleObjectEntity item;
        if(direction == 0){
            for( ;currentPosition<mObjectEntityList.size();currentPosition++) {
                item = mObjectEntityList.get(currentPosition);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Name) && item.Name.indexOf(keyword) != -1){
                    return currentPosition;
                }
            }
        }else{
            for( ;currentPosition>=0;currentPosition--) {
                item = mObjectEntityList.get(currentPosition);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Name) && item.Name.indexOf(keyword) != -1){
                    return currentPosition;
                }
            }
        }
        return -1;
    }
    public void onSaveInstanceState(Bundle outState)
    {
        if(mLastExpandedGroupPosition!=-1)
            outState.putInt("mLastExpandedGroupPosition", mLastExpandedGroupPosition);
        outState.putBundle(mCprGroupEntity.getRS33_TID(), mKpiItemValueWithObjectMap);
    }
    /**
     * Adds up ID+"Score" for every KPI in the cached bundle of this group's MS51_TID; keys that
     * are missing read as 0. For example, 2.5 and 3.0 show "5.5分".
     */
    private  void showTitleScore(TextView txvScore,int groupPosition){                          //显示子组分数
        Bundle allKpiItemBoundle = getKpiItemValueWithObjectMap();
        Bundle bundle = allKpiItemBoundle.getBundle(mObjectEntityList.get(groupPosition).MS69_TID);  //单品分数取值
        if(bundle != null){
            double totalScore=0;
            for(KpiItemEntity kpi:mKpiList){
                totalScore+=bundle.getDouble(kpi.getItemID()+"Score");
            }
            txvScore.setText(String.format("%s分",totalScore));
        }else{
            txvScore.setText("");
        }
    }
}
