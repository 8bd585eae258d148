/*
 * Shows first-level CPR objects as expandable groups, and keeps a per-object snapshot of the KPI
 * input values, self-scores and photos held in one shared KPI list. cacheKpiState copies that
 * list's state into a Bundle keyed by object ID, and restoreKpiState copies it back, so one
 * KpiListViewAdapter and its items serve every object. onSaveInstanceState stores the snapshots
 * under the CPR group's TID, and the constructor reads them back. Only one group stays expanded:
 * expanding another collapses the previous one, then scrolls the new one to the top once scrolling
 * stops. Changes reach the list's registered observers through refresh.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiListViewAdapter;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * 商品陈列的子Object列表显示适配器
 */
public abstract class CprExpandableListAdapterBase  implements ExpandableListAdapter {
    protected final Context mContext;
    protected final ExpandableListView mParentView;
    protected final RS27_CPRObjectGroup_CPRGroupEntity mCprGroupEntity;
    /**
     * Holds the observers the list registers; refresh notifies them.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Group rows; a null list gives zero groups.
     */
    protected List<CprSimpleObjectEntity> mObject1List;
    /**
     * Second-level objects per first-level object; it can be replaced through
     * setObject1AndObject2ListMap.
     */
    protected Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> mObject1AndObject2ListMap;
    public List<KpiItemEntity> mKpiList;   // read by the visit template's CprFragment (v031v.worktemplate.step.cpr)
    /**
     * -1 means no group is tracked as expanded. onGroupExpanded, onGroupCollapsed and
     * setObject1List keep it current, and it survives instance-state saves.
     */
    protected int mLastExpandedGroupPosition = -1;
    /**
     * Built once over the same mKpiList reference, so it shows whatever values setKpiState or
     * onAiOcrFinalSuccess put into those items.
     */
    protected KpiListViewAdapter mKpiListViewAdapter;
    protected final Handler mHandler;
    /**Bundle<CprSimpleObjectEntity对象, Bundle<KPI对象ItemID，hadInputVlaue@List[所有输入值和选中值]|hadTakedPhotos@List[所有拍照]>>*/
    protected final Bundle mKpiItemValueWithObjectMap = new Bundle();
    /**判断子分组项是否有输入值 key = CprSimpleObjectEntity.MS51_TID;
     * 拍照/单品/选中/输入 其中一个值时这里就为true否则就是false
     * */
    public Map<String, Boolean> hadInputVlaue = new HashMap<>();
    protected final LayoutInflater mLayoutInflater;

    public abstract void onUserVisibleHintChanged(boolean isVisibleToUser) ;

    public abstract void onTakePhotoSuccessed(String PhotoEntityMapKey, List<PhotoPanelEntity> takePhoetoList);
    /**
     * An empty snapshot is not stored; it removes any bundle cached earlier under the same ID.
     */
    protected void cacheKpiState(String CprSimpleObjectEntityId){
        // With a null ID nothing is cached.
        if(CprSimpleObjectEntityId == null) return;
        Bundle bundle = getKpiState();
        if(bundle != null && bundle.size() > 0){
            // putBundle replaces any snapshot cached earlier for this ID.
            mKpiItemValueWithObjectMap.putBundle(CprSimpleObjectEntityId, bundle);
        }else{
            mKpiItemValueWithObjectMap.remove(CprSimpleObjectEntityId);
        }
    }
    protected void restoreKpiState(String CprSimpleObjectEntityId){
        if(CprSimpleObjectEntityId == null) return;
        // An ID with no snapshot yields null, which setKpiState treats as clearing every KPI item.
        Bundle bundle = mKpiItemValueWithObjectMap.getBundle(CprSimpleObjectEntityId);
        setKpiState(bundle);
    }
    public Bundle getKpiItemValueWithObjectMap()
    {
        // Returns the live Bundle field itself, so changes made by callers change the cached
        // snapshots.
        return mKpiItemValueWithObjectMap;
    }
    /**
     * Key scheme: itemID holds the value list, itemID+"Score" the self-score, and itemID+"PHOTO"
     * the photo list. For example, item "K1" with values ["3"], score 2.5 and one photo adds keys
     * K1, K1Score and K1PHOTO. Items with neither values nor photos add nothing, so an untouched
     * KPI list gives an empty Bundle.
     */
    private final Bundle getKpiState(){
        Bundle result = new Bundle();
        for(KpiItemEntity kpiItemEntity:mKpiList){
            if(kpiItemEntity.getHadInputOrChoiceValues().size() > 0)
            {
                //KPI已经输入或者选中的值
                result.putStringArrayList(kpiItemEntity.getItemID(), (ArrayList<String>)kpiItemEntity.getHadInputOrChoiceValues());
                // The score is only recorded alongside entered or chosen values.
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
     * A null or empty Bundle passes null for both the values and the photos of every item.
     * Otherwise each item takes its lists from its own keys, and a missing key passes null. The
     * "Score" key is not read back here.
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
            RS27_CPRObjectGroup_CPRGroupEntity cprGroupEntity,
            List<CprSimpleObjectEntity> object1List,
            Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap,
            List<KpiItemEntity> kpiList,
            Bundle savedInstanceState,
            Handler handler)
    {
        mContext = context;
        mParentView = parentView;
        mCprGroupEntity = cprGroupEntity;
        mObject1List = object1List;
        mObject1AndObject2ListMap = object1AndObject2ListMap;
        mKpiList = kpiList;
        mHandler = handler;
        mLayoutInflater = LayoutInflater.from(mContext);
        // The KPI adapter shares the mKpiList reference rather than a separate list.
        mKpiListViewAdapter = new KpiListViewAdapter(mContext, mKpiList, mHandler);
        if(savedInstanceState != null) {
            Bundle kpiItemValueWithObjectMapSaved = savedInstanceState.getBundle(mCprGroupEntity.getTID());
            if (kpiItemValueWithObjectMapSaved != null) {
                // Restores the snapshots saved by onSaveInstanceState under this group's TID.
                mKpiItemValueWithObjectMap.putAll(kpiItemValueWithObjectMapSaved);
            }
            // Defaults to -1, because onSaveInstanceState omits the key when no group is expanded.
            mLastExpandedGroupPosition = savedInstanceState.getInt("mLastExpandedGroupPosition", -1);
        }
    }
    /** 查询CPR分组图片,并缓存起来 **/
    private Map<String,String> mCprGroupIdMap;
    /**
     * Runs the query once per adapter and caches the result: a map from object ID to picture path,
     * as used by getGroupView. Later calls return the cached map unchanged.
     */
    public Map<String,String> getCprGroupPic(){
        if(mCprGroupIdMap == null){
            mCprGroupIdMap = DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_cpr_group_icon, new String[]{mCprGroupEntity.getCPRObjectGroupID()}));
        }
        return mCprGroupIdMap;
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

    /**
     * Fills the KPI items from an AI recognition: a value recognised under an item's name (several
     * values joined by ",") becomes that item's input; items without a value keep theirs.
     */
    public void onAiOcrFinalSuccess(AI_OCR_Result result) {
        // Only the live KPI items change; the cached snapshots in mKpiItemValueWithObjectMap stay
        // as they were.
        if (result == null) return;
        for (KpiItemEntity kpiItemEntity : mKpiList) {
            String value = result.getString(kpiItemEntity.getItemName());
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(value)) {
                // A value such as "A,B" becomes the list ["A","B"]. Blank values leave the item as
                // it is.
                kpiItemEntity.setHadInputOrChoiceValues(new ArrayList<>(java.util.Arrays.asList(TextUtils.fastSplit(',', value))));
            }
        }
        refresh();
    }

    public void refresh(){
        // Registered list observers redraw the rows from the current data.
        mDataSetObservable.notifyChanged();
    }
    public void setObject1AndObject2ListMap(Map<CprSimpleObjectEntity, ArrayList<CprSimpleObjectEntity>> object1AndObject2ListMap){
        // Observers are not notified; call refresh to redraw.
        mObject1AndObject2ListMap = object1AndObject2ListMap;
    }
    public void setObject1List(List<CprSimpleObjectEntity> object1List)
    {
        // Collapses the tracked group before swapping lists, so the old position does not stay
        // expanded against the new list. The tracker is reset only when collapseGroup reports that
        // the group was expanded.
        if(mLastExpandedGroupPosition != -1)
        {
            if(mParentView.collapseGroup(mLastExpandedGroupPosition))
            {
                mLastExpandedGroupPosition = -1;
            }
        }
        mObject1List = object1List;
    }

    @Override
    public int getGroupCount() {
        return mObject1List == null ? 0 : mObject1List.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mObject1List == null ? null : mObject1List.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children and IDs are not supplied here. getChildrenCount and getChildView are left to
        // subclasses, and every group and child ID is 0, with hasStableIds false.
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
            // A newly inflated row gets AbsListView layout params; recycled rows are reused as
            // they are.
            convertView = mLayoutInflater.inflate(R.layout.work_cpr_obj_expand_list_view_item, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView txvIco=convertView.findViewById(R.id.txvIco);
        TextView txvScore=convertView.findViewById(R.id.txvScore);
        showTitleScore(txvScore,groupPosition);
        CprSimpleObjectEntity group= (CprSimpleObjectEntity) this.getGroup(groupPosition);
        // An expanded row hides both the score and the input marker. A collapsed row shows the
        // score, and shows the marker only when hadInputVlaue holds true for the object's
        // MS51_TID.
        if( group != null) {
            Boolean had=hadInputVlaue.get(group.MS51_TID);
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
        // The title is prefixed with [－] when expanded and [＋] when collapsed.
        String groupName = (isExpanded ? "[－] ":"[＋] ")+ mObject1List.get(groupPosition).Name;
        groupTitle.setText(groupName);

// 如果指定了 type =05 显示 图片
        CprSimpleObjectEntity typedGroup= (CprSimpleObjectEntity) this.getGroup(groupPosition);
        ImageView groupImageView = (ImageView) convertView.findViewById(R.id.group_title_ico);
        if("05".equals(typedGroup.Type)){
            groupImageView.setVisibility(View.VISIBLE);
            // The picture path is looked up by object ID. An existing file is loaded, showing the
            // error image if loading fails. A missing file shows the default image and starts a
            // download. A blank path shows the default image.
            String imagePicPath = getCprGroupPic().get(typedGroup.ID);
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(imagePicPath)){
                if(VSfaConfig.getImageSDFile(imagePicPath).exists()){
                    if (!ImageUtils.setImageViewBitmap(groupImageView, VSfaConfig.getImageSDFile(imagePicPath).getAbsolutePath())) {
                        groupImageView.setImageResource(R.drawable.pic_error);
                    }
                }else {
                    groupImageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, imagePicPath);
                }
            }else {
                groupImageView.setImageResource(R.drawable.ic_default_photo_selector);
            }
        }else{
            groupImageView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Keeps a single group open. With group 2 expanded, expanding group 5 collapses 2 and
        // tracks 5. Expanding the tracked group again just records it.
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
        // Only the tracked group clears the tracker; collapsing any other position leaves it as it
        // is.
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
        // Replaces any scroll listener already on the list. Nothing happens until a scroll reaches
        // the idle state; then the group is scrolled to the top, smoothly on Honeycomb and later,
        // or by setSelection otherwise.
        mParentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The listener removes itself first, so the repositioning runs only once per
                    // call.
                    mParentView.setOnScrollListener(null);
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
        // Returns -2 for a blank keyword, -1 when there are no groups or no match, and otherwise
        // the index of a case-sensitive substring match in a group name.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(keyword)){
            return -2;
        }
        if(mObject1List == null || mObject1List.size() == 0){
            return -1;
        }
        // A negative position starts the search at 0 and includes 0. Otherwise the search starts
        // one step away from the current position. A direction other than 0 or 1 keeps the
        // position and searches backward.
        if(currentPosition < 0){
            currentPosition = 0;
        }else{
            if(direction == 0){
                currentPosition ++;
            }else if(direction == 1){
                currentPosition --;
            }
        }

        CprSimpleObjectEntity item;
        if(direction == 0){
            // With names [Apple, Pear, Apple Pie], keyword "Apple", position 0 and direction 0,
            // the scan starts at 1 and returns 2. From 2 with direction 1, it starts at 1 and
            // returns 0.
            for( ;currentPosition<mObject1List.size();currentPosition++) {
                item = mObject1List.get(currentPosition);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Name) && item.Name.indexOf(keyword) != -1){
                    return currentPosition;
                }
            }
        }else{
            for( ;currentPosition>=0;currentPosition--) {
                item = mObject1List.get(currentPosition);
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.Name) && item.Name.indexOf(keyword) != -1){
                    return currentPosition;
                }
            }
        }
        return -1;
    }
    public void onSaveInstanceState(Bundle outState)
    {
        // The key is omitted for -1, which the constructor's -1 default restores.
        if(mLastExpandedGroupPosition!=-1)
            outState.putInt("mLastExpandedGroupPosition", mLastExpandedGroupPosition);
        // Each CPR group writes under its own TID, so several adapters can share one outState.
        outState.putBundle(mCprGroupEntity.getTID(), mKpiItemValueWithObjectMap);
    }
    /**
     * The group's shown score is the sum of the itemID+"Score" values in its cached snapshot,
     * taken over every KPI in mKpiList. Missing keys count as 0.0. Scores 2.0 and 3.5 show "5.5分".
     * With no snapshot the text is empty. Live, uncached input does not count.
     */
    private  void showTitleScore(TextView txvScore,int groupPosition){                          //显示子组分数
        Bundle allKpiItemBoundle = getKpiItemValueWithObjectMap();
        Bundle bundle = allKpiItemBoundle.getBundle(mObject1List.get(groupPosition).MS51_TID);  //单品分数取值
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
