/*
 * Builds an editable tree of KPI items for one work step, lets the user search and filter it, and
 * turns what was entered into pending save data. Object rows of each group become first-level
 * nodes, with optional second-level children, and every leaf holds its own clone of a
 * KpiItemEntity that the list adapter edits in place. The tree is built once into rootList and
 * shared by reference with CprSetFragmentListAdapter, together with the list of AI-fill leaves.
 * Search, the filter controls and the MaLi top bar all read that same tree. On save, the adapter
 * first writes its edits back into the leaves, then errors are checked and stored per step key;
 * only when there are none are collect, review, score, photo and MaLi detail entities built and
 * handed to the state manager.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v001v.common.WorkBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.AutoFlowAdapter;
import net.fentalio.vsfa.v003v.component.AutoFlowLayout;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v031v.worktemplate.entity.TS136_CodeCountDetailEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprKpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;

/**
 * Per-step state (the tree, the adapter, search position, filter selection and the save caches)
 * lives in instance fields, while error lists and pending save data go to getStateManager() under
 * the key from getWorkStepUniqueID().
 */
public class CprSetFragment extends WorkBaseFragment<CprSetManager> {
    /**
     * These four keys are the values passed to mInnerAdapter.filter and the keys of the filter
     * option map; KEY_ALL also resets the filter button colour and empties the tag bar in
     * refreshFilterOption.
     */
    private static final String KEY_ALL = "ShowAll";
    private static final String KEY_HAD_VALUE = "ShowHadValueItemsOnly";
    private static final String KEY_CAN_EDIT = "ShowCanEditItemsOnly";
    private static final String KEY_CAN_NOT_EDIT = "ShowCanNotEditItemsOnly";

    /**
     * Copied as it stands into every CprNeedSaveData that onSave_CreateDBEntitys builds.
     */
    private String LastVisitRecordID;

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private MS139_WorkStepEntity mMS139_WorkStepEntity;

    /**
     * Built on first call and then reused, so AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem()
     * is read only once. The LinkedHashMap keeps insertion order, so the filter dialog lists "all"
     * and "had value" first, and adds the two edit options only when that flag was on at that
     * first call.
     */
    public LinkedHashMap<String, KeyValueEntity> getKeyAndFilterOptionMap() {
        if(mKeyAndFilterOptionMap == null){
            mKeyAndFilterOptionMap = new LinkedHashMap<>();
            mKeyAndFilterOptionMap.put(KEY_ALL,new KeyValueEntity(KEY_ALL, VSfaI18N.getResTextWithNoCache("AppStrCprFilterInputedLabel_ALL","显示全部")));
            mKeyAndFilterOptionMap.put(KEY_HAD_VALUE,new KeyValueEntity(KEY_HAD_VALUE, VSfaI18N.getResTextWithNoCache("AppStrCprFilterInputedLabel_HAD_VALUE","只显示 录入过的")));
            if(AI_OCR_Manager.isEnableAiOcrAndDisableAllMaLiItem()) {
                mKeyAndFilterOptionMap.put(KEY_CAN_EDIT,new KeyValueEntity(KEY_CAN_EDIT, VSfaI18N.getResTextWithNoCache("AppStrCprFilterInputedLabel_CAN_EDIT","只显示 可以录入的")));
                mKeyAndFilterOptionMap.put(KEY_CAN_NOT_EDIT,new KeyValueEntity(KEY_CAN_NOT_EDIT, VSfaI18N.getResTextWithNoCache("AppStrCprFilterInputedLabel_CAN_NOT_EDIT","只显示 不能录入的")));
            }
        }
        return mKeyAndFilterOptionMap;
    }

    /**
     * Filled on the first non-empty search by flattening rootList and not rebuilt afterwards; its
     * key order is the order Next and Previous walk through, and the search index refers to
     * positions in this order.
     */
    private LinkedHashMap<String/*MS140GUID*/,NLevelTreeView.NLevelTreeNode> mNodeGuidAndNodeMap;
    /**
     * -1 means no search has run yet; quicklyLocate then starts at index 0 (or at the last index
     * when searching upwards) instead of stepping from a previous match.
     */
    private int mLastMatchItemPosition = -1;

    /**
     * Stays null until getKeyAndFilterOptionMap() is first called, either from the filter dialog
     * or from refreshFilterOption(String).
     */
    private LinkedHashMap<String/*KEY*/,KeyValueEntity/*Value*/> mKeyAndFilterOptionMap = null;
    /**
     * Parses the template JSON from the fragment arguments on first use and returns the cached
     * object after that; it needs getArguments() to be set, and its TID selects the KPI items in
     * initData.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if(mMS137_WorkTemplateEntity == null){
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    /**
     * Parsed once from its own argument key and cached, in the same way as the template entity;
     * its config drives which top bars and filter mode are shown.
     */
    private MS139_WorkStepEntity getMS139_WorkStepEntity() {
        if(mMS139_WorkStepEntity == null){
            mMS139_WorkStepEntity = JsonUtils.fromJson(getArguments().getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        }
        return mMS139_WorkStepEntity;
    }

    /**
     * This key is used for the DAO lookup of groups in initData and for every error list, AI error
     * list and pending-save entry kept in the state manager.
     */
    public String getWorkStepUniqueID(){
        return getMS139_WorkStepEntity().getWorkStepKey();
    }

    /**
     * Final and passed to the adapter by reference, so the nodes added in initData must exist
     * before onCreateView_InitListView creates the adapter. Because onCreateViewEx builds only
     * when it is empty, a recreated view reuses the same nodes and any values already held in
     * their KPI entities.
     */
    private final List<NLevelTreeView.NLevelTreeNode> rootList = new ArrayList<NLevelTreeView.NLevelTreeNode>();
    private NLevelTreeView mListView;
    private CprSetFragmentListAdapter mInnerAdapter;

    //region 数据缓存
    private List<MS141_WorkCPRCollectEntity> lstDatas;
    /**
     * These caches are replaced with new lists on each save that passes the checks, and are then
     * handed over inside CprNeedSaveData.
     */
    private List<TS52_WorkCPRCollectPhotoEntity> lstPhotos;
    private List<MS76_CPRCollectLastEntity> lstReviewDatas;
    private List<MS143_WorkCPRCollectScoreEntity> lstScoreDatas;
    //endregion

    private void initData() {
        // When the step is shown as a CPR set, a single group is parsed from an argument;
        // otherwise groups are loaded by step key. An empty DAO result returns with rootList still
        // empty, so the next onCreateViewEx tries again.
        List<RS27_CPRObjectGroup_CPRGroupEntity> fromJson;
        if(getMS139_WorkStepEntity().IsCprNeedShowAsCprSet()){
            fromJson = Collections.singletonList(JsonUtils.fromJson(BundleHelper.getArgs(this).getString("接收“管理者界面”传递过来的参数对象的JSON数据"), RS27_CPRObjectGroup_CPRGroupEntity.class));
        }else {
            RS27_CPRObjectGroup_CPRGroupEntity.DAO ORObjectDao2 = new RS27_CPRObjectGroup_CPRGroupEntity.DAO(getActivity());
            fromJson = ORObjectDao2.getByCprSetId(getWorkStepUniqueID());
            if(fromJson == null || fromJson.size() == 0) return;
        }

        // Each group's KPI items are fetched by template TID and CPRGroupID; a group without items
        // is logged and skipped, so it adds no nodes at all.
        CprKpiItemEntity.DAO itemDao = new CprKpiItemEntity.DAO(getActivity());
        CprObjectsEntity.DAO objectsDao = new CprObjectsEntity.DAO(getActivity());
        for (RS27_CPRObjectGroup_CPRGroupEntity rs27 : fromJson) {
            final List<KpiItemEntity> kpiList = itemDao.getEntityList(getMS137_WorkTemplateEntity().getTID(), rs27.getCPRGroupID());
            if(kpiList.isEmpty()){
                LogEx.w(getClass().getSimpleName() ,"initData", "kpiList.居然为空.无法获取 指标项 列表", "MS137WorkTemplate.ID=", getMS137_WorkTemplateEntity().getTID(),"rs27.CPRGroupID=",rs27.getCPRGroupID());
                continue;
            }

            // Created again for each group, this map merges object rows that share an Object1ID
            // into one first-level node. Example: rows (A,X), (A,Y), (B,blank) give node A with
            // children X and Y, and node B with no child.
            Map<String, NLevelTreeNodeEx> lv1Map = new HashMap<>();
            for (CprObjectsEntity objects : objectsDao.getCprObjectEntityList(rs27.getCPRObjectGroupID())) {
                // For type key "00" the KPI leaves go straight into rootList as top-level nodes
                // bound to this row, and the break stops reading this group's remaining rows;
                // first-level nodes already made for the group stay in the tree.
                if("00".equals(objects.getObject1TypeKey())){
                    rootList.addAll(initData_getKpiItemNode(kpiList, rs27, objects));
                    break;
                }
                NLevelTreeNodeEx lv1Node = lv1Map.get(objects.getObject1ID());
                if(lv1Node == null) {
                    lv1Node = new NLevelTreeNodeEx(objects.getObject1ID());
                    lv1Node.setRS27_CPRObjectGroup_CPRGroupEntity(rs27);
                    lv1Node.setObjectTypeKey(objects.getObject1TypeKey());
                    lv1Node.setCprObjectsEntity(objects);
                    lv1Node.setName(objects.getObject1Name());
                    rootList.add(lv1Node);
                    lv1Map.put(objects.getObject1ID(), lv1Node);
                }

                // A row with a blank Object2ID contributes only its first-level node; that node
                // gets KPI leaves in the pass after the loop if it ends with no second-level
                // child.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(objects.getObject2ID())){
                    continue;
                }

                // Each second-level node gets a full set of KPI leaves of its own, so the same
                // item appears once under every object.
                NLevelTreeView.NLevelTreeNode lv2Node = new NLevelTreeNodeEx(objects.getObject2ID())
                        .setRS27_CPRObjectGroup_CPRGroupEntity(rs27)
                        .setObjectTypeKey(objects.getObject2TypeKey())
                        .setCprObjectsEntity(objects)
                        .setName(objects.getObject2Name());
                lv2Node.addChilds(initData_getKpiItemNode(kpiList, rs27, objects));
                lv1Node.addChild(lv2Node);
            }
            //没有二级节点的一级节点，直接挂上指标项
            for (NLevelTreeNodeEx lv1Node : lv1Map.values()) {
                // Only first-level nodes still without children get leaves here, bound to the
                // CprObjectsEntity of the first row seen for that Object1ID. In the example above,
                // B gets the KPI leaves while A keeps only X and Y; the HashMap order does not
                // matter because the nodes were already added to rootList in row order.
                if(lv1Node.getChilds().size() > 0){
                    continue;
                }
                lv1Node.addChilds(initData_getKpiItemNode(kpiList, rs27, lv1Node.getCprObjectsEntity()));
            }
        }
    }
    /**
     * Makes one leaf per KPI item, each with a clone of the item, because kpiList is shared by
     * every object of the group and values must stay separate per object. Leaves are the nodes
     * whose KPI entity is non-null, which is how the save checks tell them apart from group nodes.
     */
    private List<NLevelTreeView.NLevelTreeNode> initData_getKpiItemNode(List<KpiItemEntity> kpiList, RS27_CPRObjectGroup_CPRGroupEntity rs27, CprObjectsEntity objects) {
        List<NLevelTreeView.NLevelTreeNode> childs = new ArrayList<>(kpiList.size());
        for (KpiItemEntity rs24 : kpiList) {
            NLevelTreeView.NLevelTreeNode node = new NLevelTreeNodeEx(rs24.getItemID())
                    .setRS27_CPRObjectGroup_CPRGroupEntity(rs27)
                    .setObjectTypeKey(null)
                    .setCprObjectsEntity(objects)
                    .setKpiEntity(rs24.clone())
                    .setName(rs24.getItemName());
            childs.add(node);
            // Leaves flagged for AI fill are also collected for the adapter and for
            // refreshMaLiInfo. A required item with control type 19 calls the host activity once
            // per matching leaf, and only when the host is a WorkStepManagerActivity.
            if(rs24.isTryFillByAI()){
                mAiAutoFillKpiItemNodeTotalList.add(node);
            }

            //必填的拍照指标项
            if(rs24.getControlType() == 19 &&  rs24.isRequired() && (getActivity() instanceof WorkStepManagerActivity)){
                 ((WorkStepManagerActivity)getActivity()).setTakedDoorPhotoByCprIsRequired();
            }
        }
        return childs;
    }

    /**
     * Initialised with the instance, so it already exists when initData, which runs earlier in the
     * file's call order, adds to it.
     */
    private final List<NLevelTreeView.NLevelTreeNode> mAiAutoFillKpiItemNodeTotalList = new ArrayList<>();

    /**
     * Results are forwarded only once the adapter exists; before the view is created only the base
     * class sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mInnerAdapter != null) {
            mInnerAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the tree only the first time, or again after an initData call that found no
        // groups.
        if (rootList.isEmpty()) {
            initData();
        }
        View viewCreated = inflater.inflate(R.layout.work_cpr_set, container, false);

        onCreateView_MaLiTopView(viewCreated);
        onCreateView_SearchView(viewCreated);
        onCreateView_InitListView(viewCreated);

        // The receiver is tied to this fragment and removed in onDestroy; the callback checks the
        // adapter again because it can run at any later time.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {// 客户图片同步后刷新列表
                if(mInnerAdapter != null){
                    mInnerAdapter.refilter();
                }
            }
        });

        return viewCreated;
    }

    private void onCreateView_InitListView(View viewCreated) {
        // mInnerAdapter stays null until this line runs, which is why other methods check it
        // before use.
        mListView = (NLevelTreeView)viewCreated.findViewById(android.R.id.list);
        mListView.setAdapter(mInnerAdapter = new CprSetFragmentListAdapter(this, mListView, rootList, mAiAutoFillKpiItemNodeTotalList));
        mListView.setOnTreeNodeCollapseListener(new NLevelTreeView.OnTreeNodeCollapseListener() {
            @Override
            public void onTreeNodeAfterCollapse(NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> treeNode, NLevelTreeView.NLevelTreeNode node) {
                // Hiding the keyboard on collapse keeps input from staying on a row that has just
                // been hidden.
                hideSoftKeyboard();
            }

            @Override
            public void onTreeNodeBeforeCollapse(NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> treeNode, NLevelTreeView.NLevelTreeNode node) {
            }
        });
        mListView.setOnTreeNodeExpandListener(new NLevelTreeView.OnTreeNodeExpandListener() {
            @Override
            public void onTreeNodeAfterExpand(final NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> treeNode, final NLevelTreeView.NLevelTreeNode node) {
                hideSoftKeyboard();
                // A zero delay posts the scroll to run after the current expand handling has
                // finished; from Honeycomb on, the expanded node is scrolled to the top of the
                // list, while older versions only scroll it into view.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            view.smoothScrollToPositionFromTop(((CprSetFragmentListAdapter) view.getAdapter()).getItems().indexOf(node), 0);
                        } else {
                            view.smoothScrollToPosition(((CprSetFragmentListAdapter) view.getAdapter()).getItems().indexOf(node));
                        }
                    }
                }, 0);
            }

            @Override
            public void onTreeNodeBeforeExpand(final NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> treeNode, final NLevelTreeView.NLevelTreeNode node) {
                //展开前先收起同级及更深层级的节点
                for (int i = treeNode.size() - 1; i >= 0; i--) {
                    // Walks the list from its end and collapses every node at the same or a deeper
                    // level than the one about to open, so only one branch stays open at each
                    // level.
                    NLevelTreeView.NLevelTreeNode nodeItem = treeNode.get(i);
                    if(node.getLevel() <= nodeItem.getLevel()) {
                        view.collapseGroup(nodeItem);
                    }
                }
            }
        });
    }

    /**
     * The customer's MaxCodeCount, converted with Utils.obj2int, is the baseline for the up or
     * down difference shown by refreshMaLiInfo.
     */
    private int mMaxMaLiCount;
    private TextView txvMaLiCurrent;
    private TextView txvMaLiDiff;

    /**
     * Everything here, including the bar's own filter control on switch2 and btnFilter2, is set up
     * only when the config enables the MaLi bar. If the search bar is also enabled, its filter
     * setup runs later and its views replace btnFilter and the tag bar layout.
     */
    private void onCreateView_MaLiTopView(View rootView) {
        if(!getMS139_WorkStepEntity().getConfig().isShowMaLiTopBar()){
            return ;
        }
        rootView.findViewById(R.id.items_separator_line).setVisibility(View.VISIBLE);
        View layoutMaxLi = rootView.findViewById(R.id.layoutMaxLi);
        layoutMaxLi.setVisibility(View.VISIBLE);
        layoutMaxLi.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diff info is shown only when the host is a WorkStepManagerActivity and the
                // lessee setting is on; the Runnable passed along is empty, so nothing else
                // happens afterwards.
                if(getActivity() instanceof WorkStepManagerActivity && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableShowMaLiDiffInfoFromCprSet") ) {
                    ((WorkStepManagerActivity)getActivity()).onSave_ShowMaLiDiffInfo(CprSetFragment.class, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }));
        View btnAI = rootView.findViewById(R.id.btnAI);
        // The AI button is shown only when AI OCR auto score is enabled; its listener is attached
        // either way.
        btnAI.setVisibility(AI_OCR_Manager.isEnableAiOcr4AutoScore() ? View.VISIBLE : View.GONE);
        btnAI.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInnerAdapter != null) {
                    mInnerAdapter.onAiOcrButtonClick4ResultPreview();
                }
            }
        }));

        // The customer is looked up by getCustomerID(), and this value is read once, when the bar
        // is created.
        mMaxMaLiCount = Utils.obj2int(CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerID()).getMaxCodeCount());
        TextView txvMaxMaLi = (TextView)rootView.findViewById(R.id.txvMaxMaLi);
        txvMaLiCurrent = (TextView)rootView.findViewById(R.id.txvCurrent);
        txvMaLiDiff = (TextView)rootView.findViewById(R.id.txvDiff);
        txvMaxMaLi.setText(TextUtils.valueOfNoNull(mMaxMaLiCount));
        // Both counts start at zero with the diff hidden until refreshMaLiInfo recounts them.
        txvMaLiCurrent.setText("0");
        txvMaLiDiff.setText("0");
        txvMaLiDiff.setVisibility(View.INVISIBLE);
        onCreateView_SearchView_FilterMode(rootView, R.id.switch2, R.id.btnFilter2);
    }

    private Switch swtShowHadValueOnlyOrNot;
    /**
     * Shown only when the config enables quick search. Next and Previous keep
     * mLastMatchItemPosition so that they step on from the last match.
     */
    private void onCreateView_SearchView(View rootView) {
        if(!getMS139_WorkStepEntity().getConfig().isShowQuickSearchBar()){
            return ;
        }
        rootView.findViewById(R.id.searchLinearLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.items_separator_line).setVisibility(View.VISIBLE);
        final EditText edtSearchText = (EditText)rootView.findViewById(R.id.edtSearchText);
        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submitting from the keyboard resets the index, so new text is always searched
                // from the first node.
                mLastMatchItemPosition = -1;
                quicklyLocate(edtSearchText.getText().toString(), 0);
                return true;
            }
        });
        rootView.findViewById(R.id.btnNextItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quicklyLocate(edtSearchText.getText().toString(), 0);
            }
        });
        rootView.findViewById(R.id.btnPreItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quicklyLocate(edtSearchText.getText().toString(), 1);
            }
        });

        onCreateView_SearchView_FilterMode(rootView, R.id.switch1, R.id.btnFilter);
    }

    /**
     * "HadValueOnly" uses the switch; "DropDownMore" and any other value fall through to the
     * drop-down button.
     */
    private void onCreateView_SearchView_FilterMode(View rootView, int swtShowHadValueOnlyOrNotID, int btnFilterID) {
        switch (getMS139_WorkStepEntity().getConfig().getFilterMode()){
            case "HadValueOnly":
                onCreateView_SearchView_swtShowHadValueOnlyOrNot((Switch) rootView.findViewById(swtShowHadValueOnlyOrNotID));
                break;
            case "DropDownMore":
            default:
                onCreateView_SearchView_btnFilter(rootView, btnFilterID);
                break;
        }
    }

    private AutoFlowLayout mFilterOptionsTagsBarLayout;
    private TextView btnFilter;
    /**
     * Sets up the drop-down filter: the button opens a single-choice dialog over the current
     * option map and applies the choice through refreshFilterOption, which also updates the button
     * colour and the tag bar.
     */
    private void onCreateView_SearchView_btnFilter(View rootView, int btnFilterID) {
        mFilterOptionsTagsBarLayout = (AutoFlowLayout) rootView.findViewById(R.id.layout_tags);
        btnFilter = (TextView)rootView.findViewById(btnFilterID);
        btnFilter.setVisibility(View.VISIBLE);
        btnFilter.setText(VSfaI18N.getResTextWithNoCache("AppStrCprbtnFilterLabel", btnFilter.getText()));
        btnFilter.setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInnerAdapter == null) return;

               List<KeyValueEntity> filterList = new ArrayList<>(getKeyAndFilterOptionMap().values());
               MessageUtils.showSingleChoiceListDialog(getContext(),
                        "",
                        filterList,
                        null,
                        null,
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                // The dialog answers later, so the adapter is checked again, and a
                                // dismissal with no choice changes nothing.
                                if(mInnerAdapter == null) return;
                                if(selectedItem != null) {
                                    refreshFilterOption(selectedItem);
                                }
                            }
                        });
            }
        }));
    }

    /**
     * The switch moves only between KEY_HAD_VALUE and KEY_ALL and calls the adapter directly, so
     * it changes neither the tag bar nor any button colour.
     */
    private void onCreateView_SearchView_swtShowHadValueOnlyOrNot(Switch swtShowHadValueOnlyOrNot) {
        this.swtShowHadValueOnlyOrNot = swtShowHadValueOnlyOrNot;
        this.swtShowHadValueOnlyOrNot.setVisibility(View.VISIBLE);
        this.swtShowHadValueOnlyOrNot.setText(VSfaI18N.getResTextWithNoCache("AppStrCprFilterInputedLabel", this.swtShowHadValueOnlyOrNot.getText()));
        this.swtShowHadValueOnlyOrNot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mInnerAdapter == null) return;
                // The waiting view shown here is hidden again by the filter listener that
                // onPageSelected installs.
                showWaitingView("筛选中");
                mInnerAdapter.filter(null, isChecked ? KEY_HAD_VALUE : KEY_ALL);
            }
        });
    }

    /**
     * Undoes the receiver registration made in onCreateViewEx.
     */
    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Cleared on the first selection so that the initial filter and the listener setup run once
     * for each fragment instance.
     */
    private boolean isFirstTimePageSelected = true;
    @Override
    protected void onPageSelected() {
        super.onPageSelected();

        if(isFirstTimePageSelected) {
            isFirstTimePageSelected = false;
            // The first listener handles only the initial show-all run: it hides the waiting view
            // and then replaces itself with one that also shows a toast while the fragment is
            // resumed and visible. That toast reports "all shown" when the filtered count equals
            // the size of the adapter's original items, or when those items are null, and
            // "filtered" otherwise.
            mInnerAdapter.setFilterListener(count -> {
                hideWaitingView();
                mInnerAdapter.setFilterListener(filteredCount -> {
                    hideWaitingView();
                    if(isResumed() && isVisible()){
                        if((mInnerAdapter.getOriginaItems() == null)|| (filteredCount == mInnerAdapter.getOriginaItems().size())) {
                            ToastEx.makeTextAndShowShort("已显示全部");
                        }else{
                            ToastEx.makeTextAndShowShort("已筛选完毕");
                        }
                    }
                });
            });
            // This show-all run is what triggers the silent first listener above; it relies on the
            // adapter, so the view must have been created before the page is selected.
            showWaitingView("筛选中");
            mInnerAdapter.filter(null, CprSetFragment.KEY_ALL);
        }


        onPageSelected_WhenOnNeedCheckAiOcrResult();
    }

    /**
     * When the state manager holds AI errors for this step, the adapter fills in AI results
     * (passed null here), and the list is then cleared so this happens only once.
     */
    private void onPageSelected_WhenOnNeedCheckAiOcrResult() {
        List<String> syncErrorList = getStateManager().getErrorList4Ai(getWorkStepUniqueID());
        if (syncErrorList != null && !syncErrorList.isEmpty()) {
            mInnerAdapter.onAiOcrFinalSuccessThenFillTheResult(null);
            getStateManager().setErrorList4Ai(getWorkStepUniqueID(), null);
        }
    }

    /**
     * Leaving the page saves, so errors and pending data are updated on every page change.
     */
    @Override
    public void onPageUnSelected() {
        onSave();
    }

    /**
     * The adapter saves first, so the checks see its latest values. The error list is always
     * stored, replacing earlier errors even when empty. With errors, setNeedSaveData is not
     * called, so whatever was stored before stays. The host activity is then told about the step
     * ID taken from the arguments.
     */
    @Override
    public void onSave() {
        if(mInnerAdapter == null) return;
        mInnerAdapter.onSave();
        List<String> syncErrorList = onSave_CheckIsOk(mInnerAdapter.getOriginaItems());
        getStateManager().setErrorList(getWorkStepUniqueID(), syncErrorList);
        if(syncErrorList.size() == 0) {
            onSave_CreateDBEntitys();
        }
        ((WorkStepManagerActivity)getActivity()).changeNotice(getArguments().getString("记录当前Fragment所属的WorkStep的ID"));
    }

    /**
     * The adapter writes its own state into the same Bundle after the base class.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mInnerAdapter != null) {
            mInnerAdapter.onSaveInstanceState(outState);
        }
    }

    /**
     * Returns display names of nodes at the level it was called with. A group node (no KPI entity)
     * is reported once, by its own name, if anything below it fails, so for a tree G > L where L
     * is required and empty the result is ["G"], not ["L"]; top-level leaves from the "00" case
     * are reported by their own names.
     */
    private List<String> onSave_CheckIsOk(List<NLevelTreeView.NLevelTreeNode> finalCollectList) {
        List<String> syncErrorList = new ArrayList<>();
        for (NLevelTreeView.NLevelTreeNode node : finalCollectList) {

            final KpiItemEntity kpiItemEntity = ((NLevelTreeNodeEx) node).getKpiEntity();
            if (kpiItemEntity == null) {
                if(onSave_CheckIsOk(node.getChilds()).size() > 0){
                    syncErrorList.add(String.valueOf(node.getName()));
                }
                continue;
            }

            // A required item with no value is reported, and the AI check below is skipped for
            // that leaf.
            if(kpiItemEntity.isRequiredAndNoValue()){
                syncErrorList.add(String.valueOf(node.getName()));
                continue;
            }

            // With either build flag set, every leaf without a cached auto-score record for this
            // visit is reported; otherwise only leaves that already have photos are reported. In
            // both cases the check uses the visit record ID and the argument 6.
            if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS){
                //只要没有AI识别的缓存记录就提示
                if (AI_OCR_Manager.isHadNoAutoScoreCachedInfoInDB(kpiItemEntity, getVisitRecordID(), 6)) {
                    syncErrorList.add(String.format("%s 需要点击AI识别按钮", node.getName()));
                }
            }else {
                //已拍照但没有AI识别的缓存记录时提示
                if (AI_OCR_Manager.isHadNoAutoScoreCachedInfoInDB(kpiItemEntity, getVisitRecordID(), 6) && (kpiItemEntity.getHadTakedPhotos().size() > 0)) {
                    syncErrorList.add(String.format("%s 需要点击AI识别按钮", node.getName()));
                }
            }

        }
        return syncErrorList;
    }

    /**
     * Each save starts from new lists, and lstMaLiItemList goes back to null until a MaLi item is
     * found. The walk covers the whole of rootList, so items hidden by a filter are saved too.
     */
    private void onSave_CreateDBEntitys() {
        lstDatas = new ArrayList<>();
        lstPhotos = new ArrayList<>();
        lstScoreDatas = new ArrayList<>();

        lstReviewDatas = new ArrayList<>();
        mMaLiDetails = new ArrayList<>();
        lstMaLiItemList = null;

        onSave_CreateDBEntitys_Doit(rootList);

        final CprNeedSaveData lastNeedSaveCustomer = new CprNeedSaveData();
        lastNeedSaveCustomer.lstDatas = lstDatas;
        lastNeedSaveCustomer.lstReviewDatas = lstReviewDatas;
        lastNeedSaveCustomer.lstPhotos = lstPhotos;
        lastNeedSaveCustomer.lstScoreDatas = lstScoreDatas;
        lastNeedSaveCustomer.LastVisitRecordID = LastVisitRecordID;
        // The MaLi strings collected during the walk are sent to the activity here, while
        // mMaLiDetails, filled during the same walk, is attached to the save data.
        onSave_CreateDBEntitys_getMali(lstMaLiItemList);
        lastNeedSaveCustomer.MaLiDetails = mMaLiDetails;
        getStateManager().setNeedSaveData(getWorkStepUniqueID(), lastNeedSaveCustomer);
    }

    /**
     * Group nodes are recursed into; a leaf is saved only if it has an entered or chosen value or
     * at least one photo. Each saved leaf gives one collect row, one score row, a review row when
     * the item is marked for review, and one photo row per photo with a path, all linked through
     * the collect row's TID.
     */
    private void onSave_CreateDBEntitys_Doit(List<NLevelTreeView.NLevelTreeNode> finalCollectList) {
        NLevelTreeView.NLevelTreeNode node;
        NLevelTreeView.NLevelTreeNode parentNode;
        for (NLevelTreeView.NLevelTreeNode item : finalCollectList) {
            node = item;
            parentNode = item;
            final KpiItemEntity kpiItemEntity = ((NLevelTreeNodeEx) node).getKpiEntity();

            if (kpiItemEntity == null) {
                onSave_CreateDBEntitys_Doit(parentNode.getChilds());
                continue;
            }
            CprObjectsEntity objectsEntity = ((NLevelTreeNodeEx) node).getCprObjectsEntity();

            if (kpiItemEntity.getHadInputOrChoiceValues().size() > 0 || kpiItemEntity.getHadTakedPhotos().size() > 0) {
                MS141_WorkCPRCollectEntity lastNeedSaveCustomer = onSave_GetMS141_WorkCPRCollectEntity(((NLevelTreeNodeEx) node), objectsEntity, kpiItemEntity);
                lstDatas.add(lastNeedSaveCustomer);
                if (kpiItemEntity.isReview()) {
                    lstReviewDatas.add(onSave_GetMS76_CPRCollectLastEntity(lastNeedSaveCustomer));
                }
                lstScoreDatas.add(onSave_GetMS143_WorkCPRCollectScoreEntity(kpiItemEntity.getItemSelfScore(), lastNeedSaveCustomer.getTID()));
                lstPhotos.addAll(onSave_GetTS52_WorkCPRCollectPhotoEntity(kpiItemEntity, lastNeedSaveCustomer.getTID()));


                // Only control types 20 and 21 with a non-blank value count as MaLi items. The
                // value is split on commas into one TS136 detail per piece, for example "a,b"
                // gives two details with codes "a" and "b", both linked to the same collect TID
                // and item ID.
                if ((kpiItemEntity.getControlType() == 20
                                || kpiItemEntity.getControlType() == 21)
                        && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(lastNeedSaveCustomer.getItemValue())) {
                    if(lstMaLiItemList == null){
                        lstMaLiItemList = new ArrayList<>();
                    }
                    lstMaLiItemList.add(MaLiUtils.getMaLiString(kpiItemEntity.getItemName(), lastNeedSaveCustomer.getItemValue()));
                    String[] maliDetailList = TextUtils.fastSplit(',', lastNeedSaveCustomer.getItemValue());
                    for (String maliDetail : maliDetailList) {
                        final TS136_CodeCountDetailEntity detailEntity = new TS136_CodeCountDetailEntity();
                        detailEntity.setTID(RandomUtils.getRrandomUUID());
                        detailEntity.setIsDelete("0");
                        detailEntity.setWorkRecordID(getVisitRecordID());
                        detailEntity.setWorkCPRCollectID(lastNeedSaveCustomer.getTID());
                        detailEntity.setCodeValue(maliDetail);
                        detailEntity.setCPRItmeID(lastNeedSaveCustomer.getCPRItemID());
                        mMaLiDetails.add(detailEntity);
                    }
                }
            }
        }
    }

    private List<TS136_CodeCountDetailEntity> mMaLiDetails;
    private List<String> lstMaLiItemList;
    /**
     * Splits every collected string on commas and hands the flat list to the activity for this
     * step. When no MaLi item was found the list is null and the activity is not updated, unlike
     * refreshMaLiInfo, which then sends an empty list. Example: two strings of two comma-separated
     * parts each give four entries.
     */
    private void onSave_CreateDBEntitys_getMali(List<String> lstMaLiItemList) {
        if(lstMaLiItemList == null) return;
        List<String> newMaLis = new ArrayList<>();
        for (String rawMali : lstMaLiItemList) {
            newMaLis.addAll(Arrays.asList(rawMali.split(",")));
        }
        if (getActivity() != null && getActivity() instanceof WorkStepManagerActivity) {
            ((WorkStepManagerActivity) getActivity()).setCurrentMaLiItemList(getWorkStepId(), newMaLis);
        }
    }

    /**
     * Each call makes a new random TID, so every save creates new collect rows. Values are joined
     * with commas, and a join that gives exactly "null" in any letter case, such as a single null
     * entry, is stored as null instead. The object fields are copied from the row the leaf was
     * bound to.
     */
    public MS141_WorkCPRCollectEntity onSave_GetMS141_WorkCPRCollectEntity(NLevelTreeNodeEx parentNode, CprObjectsEntity objectsEntity, KpiItemEntity kpiEntity) {
        MS141_WorkCPRCollectEntity lastNeedSaveCustomer = new MS141_WorkCPRCollectEntity();
        lastNeedSaveCustomer.setIsDelete("0");
        lastNeedSaveCustomer.setTID(RandomUtils.getRrandomUUID());
        lastNeedSaveCustomer.setWorkRecordID(getVisitRecordID());
        lastNeedSaveCustomer.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        lastNeedSaveCustomer.setRS27ID(parentNode.getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        lastNeedSaveCustomer.setRS26ID(objectsEntity.getRS26_TID());
        lastNeedSaveCustomer.setRS24ID(kpiEntity.getRS24_TID());
        lastNeedSaveCustomer.setCPRItemID(kpiEntity.getItemID());
        lastNeedSaveCustomer.setCPRItemName(kpiEntity.getItemName());
        lastNeedSaveCustomer.setItemValue(android.text.TextUtils.join(",", kpiEntity.getHadInputOrChoiceValues()));
        if("null".equalsIgnoreCase(lastNeedSaveCustomer.getItemValue())){
            lastNeedSaveCustomer.setItemValue(null);
        }
        lastNeedSaveCustomer.setObject1ID(objectsEntity.getObject1ID());
        lastNeedSaveCustomer.setObject1Name(objectsEntity.getObject1Name());

        lastNeedSaveCustomer.setObject1Type(objectsEntity.getObject1TypeKey());
        lastNeedSaveCustomer.setObject2ID(objectsEntity.getObject2ID());
        lastNeedSaveCustomer.setObject2Name(objectsEntity.getObject2Name());

        lastNeedSaveCustomer.setObject2Type(objectsEntity.getObject2TypeKey());
        return lastNeedSaveCustomer;
    }

    /**
     * Links the score to its collect row by TID; the self score goes through NumberUtils.getPrice
     * before it is stored.
     */
    private MS143_WorkCPRCollectScoreEntity onSave_GetMS143_WorkCPRCollectScoreEntity(double itemSelfScore, String tid) {
        MS143_WorkCPRCollectScoreEntity scoreEntity = new MS143_WorkCPRCollectScoreEntity();
        scoreEntity.setTID(RandomUtils.getRrandomUUID());
        scoreEntity.setWorkCPRCollectID(tid);
        scoreEntity.setSelfScore(NumberUtils.getPrice(itemSelfScore));
        scoreEntity.setIsDelete("0");
        return scoreEntity;
    }

    /**
     * Copies the group, object, item and value fields from the collect row, and adds the customer,
     * the current time and the last login's person and account.
     */
    public MS76_CPRCollectLastEntity onSave_GetMS76_CPRCollectLastEntity(MS141_WorkCPRCollectEntity lastNeedSaveCustomer) {
        MS76_CPRCollectLastEntity lastEntity = new MS76_CPRCollectLastEntity();
        lastEntity.setIsDelete("0");
        lastEntity.setTID(RandomUtils.getRrandomUUID());
        lastEntity.setCustomerID(getCustomerID());
        lastEntity.setVisitRecordID(lastNeedSaveCustomer.getWorkRecordID());
        lastEntity.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        lastEntity.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        lastEntity.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());

        lastEntity.setRS27ID(lastNeedSaveCustomer.getRS27ID());
        lastEntity.setRS26ID(lastNeedSaveCustomer.getRS26ID());
        lastEntity.setRS24ID(lastNeedSaveCustomer.getRS24ID());
        lastEntity.setCPRItemName(lastNeedSaveCustomer.getCPRItemName());
        lastEntity.setItemValue(lastNeedSaveCustomer.getItemValue());

        lastEntity.setObject1ID(lastNeedSaveCustomer.getObject1ID());
        lastEntity.setObject1Name(lastNeedSaveCustomer.getObject1Name());

        lastEntity.setObject1Type(lastNeedSaveCustomer.getObject1Type());
        lastEntity.setObject2ID(lastNeedSaveCustomer.getObject2ID());
        lastEntity.setObject2Name(lastNeedSaveCustomer.getObject2Name());

        lastEntity.setObject2Type(lastNeedSaveCustomer.getObject2Type());
        return lastEntity;
    }

    /**
     * Photos without an original path are skipped before the index moves, so sequences run 1..n
     * over the kept photos; for example [p1, no path, p3] gives sequences 1 and 2. GPS fields are
     * filled only when GPS info exists.
     */
    private List<TS52_WorkCPRCollectPhotoEntity> onSave_GetTS52_WorkCPRCollectPhotoEntity(KpiItemEntity kpiItemEntity, String tID) {
        List<TS52_WorkCPRCollectPhotoEntity> photoList = new ArrayList<>(kpiItemEntity.getHadTakedPhotos().size());
        if (kpiItemEntity.getHadTakedPhotos().size() == 0) {
            return photoList;
        }
        int index = 0;
        for (PhotoPanelEntity photo : kpiItemEntity.getHadTakedPhotos()) {
            if(TextUtils.isEmpty(photo.getOriginalPath()))
                continue;

            index++;

            TS52_WorkCPRCollectPhotoEntity itemPhoto = new TS52_WorkCPRCollectPhotoEntity();
            itemPhoto.setTID(RandomUtils.getRrandomUUID());
            itemPhoto.setWorkCPRCollectID(tID);
            itemPhoto.setPhotoDateTime(photo.getPhotoDate());
            itemPhoto.setCPRItemImageUrl(photo.getOriginalPath4save());
            itemPhoto.setPhotoTypeKey(kpiItemEntity.getPhotoTypeKey());
            itemPhoto.setSequence(NumberUtils.getInt(index));
            itemPhoto.setIsDelete("0");
            itemPhoto.setWorkRecordID(getVisitRecordID());
            if (photo.getGpsInfo() != null) {
                itemPhoto.setAccuracy(String.valueOf(photo.getGpsInfo().getAccuracy()));
                itemPhoto.setLNG(String.valueOf(photo.getGpsInfo().getLongitude()));
                itemPhoto.setLAT(String.valueOf(photo.getGpsInfo().getLatitude()));
                itemPhoto.setLocation(photo.getGpsInfo().getAddress());
            }
            photoList.add(itemPhoto);
        }
        return photoList;
    }

    /**
     * Acts only when the switch-based filter mode is shown. setChecked fires the switch listener
     * if the state changes, and refreshFilterOption then applies KEY_HAD_VALUE as well and updates
     * the tag bar.
     */
    public void performListAdapterFilterHadValueOnly() {
        if(mInnerAdapter != null){
            if(swtShowHadValueOnlyOrNot != null && swtShowHadValueOnlyOrNot.getVisibility() == View.VISIBLE) {
                swtShowHadValueOnlyOrNot.setChecked(true);
                refreshFilterOption(KEY_HAD_VALUE);
            }
        }
    }

    /**
     * 按关键字快速定位指定项
     * @param searchFor 关键字
     * @param order 0=向下查找,1=向上查找
     */
    private void quicklyLocate(String searchFor, int order) {
        // The finally block hides the waiting view on every exit, including the early returns and
        // a caught exception.
        try {
            if (mInnerAdapter == null || mInnerAdapter.isEmpty()) {
                return;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(searchFor)) return;
            // Flattened once, in the order flatTreeNodes gives, and kept for all later searches.
            if(mNodeGuidAndNodeMap == null){
                mNodeGuidAndNodeMap = new LinkedHashMap<>();
                NLevelTreeView.NLevelTreeNode.flatTreeNodes(rootList, mNodeGuidAndNodeMap);
            }
            if(mNodeGuidAndNodeMap.isEmpty()) return;
            String[] nodeGuidList = mNodeGuidAndNodeMap.keySet().toArray(new String[0]);
            if(nodeGuidList.length == 0) return;

            // A first Next starts at 0 and a first Previous at the last node; later, Next moves on one and Previous moves back one.
            // Previous from index 0 gives -1, Next past the end leaves the loop empty, and both
            // end in the "not found" toast.
            if(mLastMatchItemPosition < 0){
                mLastMatchItemPosition = (order == 1) ? nodeGuidList.length - 1 : 0;
            } else  if(order == 0) {
                mLastMatchItemPosition++;
            } else  if(order == 1) {
                mLastMatchItemPosition--;
            }
            // Downward scans run to the end, and upward scans start no later than the last index.
            // Example with 5 nodes: after a match at index 4, Next moves to 5, the loop does not
            // run, and the "not found" toast follows. A miss leaves the index at the stepped
            // value, so repeated Next presses keep moving further on.
            if(order == 0){
                for(int i=mLastMatchItemPosition; i<nodeGuidList.length; i++){
                    if(quicklyLocate_isMatched(searchFor, i, nodeGuidList[i])){
                        return;
                    }
                }
            }else {
                for(int i=Math.min(mLastMatchItemPosition, nodeGuidList.length - 1); i>=0; i--){
                    if(quicklyLocate_isMatched(searchFor, i, nodeGuidList[i])){
                        return;
                    }
                }
            }

            ToastEx.show("无法找到能匹配“" + searchFor + "”的项");
        }catch (Exception e){
            LogEx.e("quicklyLocate", e);
        }finally {
            hideWaitingView();
        }

    }

    /**
     * Recurses to the root first, so ancestors are expanded top-down before their children, which
     * makes the node visible; the matched node itself is expanded too if it is closed.
     */
    private void quicklyLocate_expandGroup2node(NLevelTreeView.NLevelTreeNode node){
        if(node.getParentNode() != null){
            quicklyLocate_expandGroup2node(node.getParentNode());
        }
        if(!node.isExpanded()){
            mListView.expandGroup(node);
        }
    }
    /**
     * Gives the position in the adapter's current visible items, or -1 when the node is not among
     * them, for example when a filter hides it.
     */
    private int quicklyLocate_getListViewPositionByNode(NLevelTreeView.NLevelTreeNode node){
        return mInnerAdapter.getItems().indexOf(node);
    }
    /**
     * A node matches when its name contains the text (case-sensitive) or when HanziToPinyinUtils
     * matches the text against the name with argument 7. On a match the index is stored, the path
     * is opened and the list scrolls to the node.
     */
    protected boolean quicklyLocate_isMatched(String searchFor, int i, String nodeGuid){
        final NLevelTreeView.NLevelTreeNode node = mNodeGuidAndNodeMap.get(nodeGuid);
        if(node != null && !TextUtils.isEmptyOrOnlyWhiteSpace(node.getName())){
            if(node.getName().toString().contains(searchFor)
                    || HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(node.getName()), searchFor, 7)){
                //定位到目标项
                mLastMatchItemPosition = i;
                quicklyLocate_expandGroup2node(node);
                mListView.smoothScrollToPosition(quicklyLocate_getListViewPositionByNode(node));
                ToastEx.show(String.format("找到:%s", node.getName()));
                return true;
            }
        }
        return false;
    }

    /**
     * Keys for the two edit options exist in the map only when the AI flag was on when the map was
     * built.
     */
    private void refreshFilterOption(String key) {
        refreshFilterOption(getKeyAndFilterOptionMap().get(key));
    }

    /**
     * Applies the chosen option, colours the button with the primary text colour for KEY_ALL and
     * the warning colour otherwise, and keeps at most one option in the tag bar, none for KEY_ALL.
     */
    private void refreshFilterOption(KeyValueEntity selectedItem) {
        showWaitingView("筛选中");
        mInnerAdapter.filter(null, selectedItem.getKey());
        if(btnFilter != null){
            if(KEY_ALL.equals(selectedItem.getKey())){
                btnFilter.setTextColor(ResourceUtils.getColor(R.color.primary_text));
            }else {
                btnFilter.setTextColor(ResourceUtils.getColor(R.color.warning_button_bg_color_pressed));
            }
        }
        mSelectedFilterOptionList.clear();
        if(!KEY_ALL.equals(selectedItem.getKey())) {
            mSelectedFilterOptionList.add(selectedItem);
        }
        refreshFilterOptionsTagsBar();
    }

    private final List<KeyValueEntity> mSelectedFilterOptionList = new ArrayList<>();
    /**
     * Does nothing without the drop-down layout; otherwise the tag bar gets a new adapter on each
     * refresh, and tapping any tag goes back to KEY_ALL, which hides the bar again.
     */
    private void refreshFilterOptionsTagsBar(){
        if(mFilterOptionsTagsBarLayout == null) return;
        if(mSelectedFilterOptionList.isEmpty()) {
            mFilterOptionsTagsBarLayout.setVisibility(View.GONE);
        }else {
            mFilterOptionsTagsBarLayout.setVisibility(View.VISIBLE);
            AutoFlowAdapter<KeyValueEntity> adapter = new AutoFlowAdapter<KeyValueEntity>(mSelectedFilterOptionList) {

                @Override
                public View getView(int positon) {
                    View rowView = LayoutInflater.from(CprSetFragment.this.getContext()).inflate(R.layout.tags_list_item, mFilterOptionsTagsBarLayout, false);
                    ((TextView)rowView).setText(getItem(positon).getValue());
                    return rowView;
                }
            };
            mFilterOptionsTagsBarLayout.setAdapter(adapter);
            mFilterOptionsTagsBarLayout.setOnItemClickListener(new AutoFlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    refreshFilterOption(KEY_ALL);
                }
            });
        }
    }

    /**
     * Recounts MaLi pieces from the AI-fill leaves only, skipping leaves that are not MaLi items,
     * have no value, or join to blank or "null". Example with a maximum of 10: 12 pieces shows
     * "↑2" in the primary pressed colour, 7 shows "↓3" in the warning colour, and 10 hides the
     * diff. Exceptions are logged and not rethrown.
     */
    public void refreshMaLiInfo() {
        try {
            if (!getMS139_WorkStepEntity().getConfig().isShowMaLiTopBar()) {
                return;
            }

            if (txvMaLiCurrent == null || txvMaLiDiff == null) return;
            // The same field is used by the save path, so this recount replaces whatever the last
            // save collected.
            lstMaLiItemList = null;

            for(NLevelTreeView.NLevelTreeNode nodeEx : mAiAutoFillKpiItemNodeTotalList){
                final KpiItemEntity kpiItemEntity = ((NLevelTreeNodeEx) nodeEx).getKpiEntity();
                if (MaLiUtils.isNotMaLiKpiItem(kpiItemEntity)) continue;
                if (kpiItemEntity.getHadInputOrChoiceValues().isEmpty()) continue;
                String itemValue = android.text.TextUtils.join(",", kpiItemEntity.getHadInputOrChoiceValues());
                if ("null".equalsIgnoreCase(itemValue) || TextUtils.isEmptyOrOnlyWhiteSpace(itemValue))
                    continue;
                if(lstMaLiItemList == null){
                    lstMaLiItemList = new ArrayList<>();
                }
                lstMaLiItemList.add(MaLiUtils.getMaLiString(kpiItemEntity.getItemName(), itemValue));
            }
            List<String> newMaLis = new ArrayList<>();
            if(lstMaLiItemList!=null) {
                for (String rawMali : lstMaLiItemList) {
                    newMaLis.addAll(Arrays.asList(rawMali.split(",")));
                }
            }
            if (getActivity() != null && getActivity() instanceof WorkStepManagerActivity) {
                ((WorkStepManagerActivity) getActivity()).setCurrentMaLiItemList(getWorkStepId(), newMaLis);
            }
            // The current count is the number of pieces after splitting on commas, not the number
            // of items.
            txvMaLiCurrent.setText(TextUtils.valueOfNoNull(newMaLis.size()));

            int diffMaLiCount = newMaLis.size() - mMaxMaLiCount;
            if(diffMaLiCount == 0){
                txvMaLiDiff.setVisibility(View.INVISIBLE);
            }else {
                txvMaLiDiff.setVisibility(View.VISIBLE);
                txvMaLiDiff.setText(String.format("%s%d", diffMaLiCount > 0 ? "↑" : "↓", Math.abs(diffMaLiCount)));
                txvMaLiDiff.setTextColor(diffMaLiCount > 0 ? ResourceUtils.getColor(R.color.primary_button_bg_color_pressed) : ResourceUtils.getColor(R.color.warning_button_bg_color_pressed));
            }
        }catch (Exception e){
            LogEx.e(getClass().getSimpleName() , "refreshMaLiInfo出现未知异常", e);
        }
    }
}
