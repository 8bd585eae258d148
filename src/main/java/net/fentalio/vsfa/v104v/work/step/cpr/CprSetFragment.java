/*
 * Builds a collapsible tree of CPR collection items for one work step, then turns what the user
 * entered into database entities on save. On first view creation it reads the RS27 group rows for
 * the step key. For each group it builds Object1 root nodes, optional Object2 children and KPI
 * leaf nodes, all into rootList. The tree is handed to CprSetFragmentListAdapter, which also
 * receives activity results and saved state, and is refreshed when the customer-image sync
 * broadcast arrives. onSave, also run when the page is unselected, checks required KPI leaves and
 * records the failing names with the manager; only when none fail does it build MS141, MS76,
 * MS143, TS52 and MS262 entities and pass them to the manager.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;
import net.fentalio.vsfa.v104v.work.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.MS139_WorkStepEntity;
import net.fentalio.vsfa.v104v.work.entity.MS262_CodeCountEntity;
import net.fentalio.vsfa.v104v.work.entity.RS27_CPRObjectGroup_CPRGroupEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.CprKpiItemEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS143_WorkCPRCollectScoreEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.MS76_CPRCollectLastEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;

public class CprSetFragment extends WorkBaseFragment {
    /**
     * Roots of the displayed tree. initData fills it once; onCreateView only calls initData while
     * it is empty, so nodes and their entered values survive view recreation. The save walk reads
     * it again.
     */
    private final List<NLevelTreeView.NLevelTreeNode> rootList = new ArrayList<>();
    /**
     * These lists are replaced by onSave_CreateDBEntitys on each save that passes the required
     * check, filled by the recursive walk, then handed to the manager.
     */
    private List<TS52_WorkCPRCollectPhotoEntity> lstPhotos;
    private List<MS141_WorkCPRCollectEntity> lstDatas;
    private List<MS76_CPRCollectLastEntity> lstReviewDatas;
    private List<MS143_WorkCPRCollectScoreEntity> lstScoreDatas;
    /**
     * Stays null unless a saved leaf has control type 20 or 21, in which case the MS262 entity
     * passed to setMaLi is null.
     */
    private List<String> lstMaLiItemList;
    private CprSetFragmentListAdapter mInnerAdapter;
    /**
     * Image directory prefix with a trailing slash; it is stripped from each photo's original
     * path, so TS52 rows store paths relative to this directory.
     */
    private final String mSdCardImagePath = VSfaConfig.getImageSDFile("").getAbsolutePath() + "/";
    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    private CprSetManager mManager;

    /**
     * Parses the template JSON from the fragment arguments on the first call and caches it; later
     * calls return the cached object.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity() {
        if (mMS137_WorkTemplateEntity == null)
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("\u5f53\u524d\u5de5\u4f5c\u6a21\u7248Entity\u5bf9\u5e94\u7684JSON"), MS137_WorkTemplateEntity.class);
        return mMS137_WorkTemplateEntity;
    }

    private MS139_WorkStepEntity mMS139_WorkStepEntity;

    /**
     * Parses the step JSON from the arguments lazily and caches it, like the template getter.
     */
    private MS139_WorkStepEntity getMS139_WorkStepEntity() {
        if (mMS139_WorkStepEntity == null)
            mMS139_WorkStepEntity = JsonUtils.fromJson(getArguments().getString("MS139_WorkStepEntity JSON Entity"), MS139_WorkStepEntity.class);
        return mMS139_WorkStepEntity;
    }

    /**
     * Created lazily and keyed by the template TID, so the arguments must already hold the
     * template JSON.
     */
    public CprSetManager getManager() {
        if (mManager == null)
            mManager = new CprSetManager(getMS137_WorkTemplateEntity().getTID());
        return mManager;
    }

    /**
     * This step key selects the RS27 rows and is the key for every manager call made on save.
     */
    public String getWorkStepUniqueID() {
        return getMS139_WorkStepEntity().getWorkStepKey();
    }

    /**
     * Adds nothing when there are no RS27 rows; rootList then stays empty, and initData runs again
     * on the next view creation.
     */
    private void initData() {
        List<RS27_CPRObjectGroup_CPRGroupEntity> lstRS27 = new RS27_CPRObjectGroup_CPRGroupEntity.DAO(getActivity()).getByCprSetId(getWorkStepUniqueID());
        if (lstRS27 == null || lstRS27.size() == 0) return;
        CprKpiItemEntity.DAO itemDAO = new CprKpiItemEntity.DAO(getActivity());
        CprObjectsEntity.DAO cprObjectDAO = new CprObjectsEntity.DAO(getActivity());

        for (RS27_CPRObjectGroup_CPRGroupEntity rs27 : lstRS27) {
            // KPI items are loaded once per group and shared by every object node in it; each leaf
            // gets its own clone in initData_getKpiItemNode.
            List<KpiItemEntity> lstKpiItems = itemDAO.getEntityList(getMS137_WorkTemplateEntity().getTID(), rs27.getCPRGroupID());
            // A new cache per group, so the same Object1 ID in two groups yields two separate root
            // nodes.
            Map<String, NLevelTreeNodeEx> obj1Cache = new HashMap<>(); //缓存1对象,key为ID
            List<CprObjectsEntity> lstCprObjects = cprObjectDAO.getCprObjectEntityList(rs27.getCPRObjectGroupID());
            for (CprObjectsEntity objects : lstCprObjects) {
                NLevelTreeNodeEx obj1Node;
                // The break ends this group's object loop at the first "00" row, so later rows in
                // the group add no nodes; rows before it have already added theirs.
                if ("00".equals(objects.getObject1TypeKey())) {//object1类型为“00”时，KPI指标直接挂到根层级上
                	rootList.addAll(initData_getKpiItemNode(lstKpiItems,rs27,objects));
                    break;
                }
                // Rows sharing an Object1 ID reuse one root node; for example, rows (A, X) and (A,
                // Y) give root A with children X and Y.
                obj1Node = obj1Cache.get(objects.getObject1ID());
                if (obj1Node == null) {
                    obj1Node = new NLevelTreeNodeEx(objects.getObject1ID());
                    // The node keeps the row it was created from; the final loop uses this row
                    // when it attaches KPI leaves.
                    obj1Node.setRS27_CPRObjectGroup_CPRGroupEntity(rs27).setObjectTypeKey(objects.getObject1TypeKey()).setCprObjectsEntity(objects).setName(objects.getObject1Name());
                    rootList.add(obj1Node);
                    obj1Cache.put(objects.getObject1ID(), obj1Node);
                }
                // Each row with a non-blank Object2 ID adds a child carrying its own full set of
                // KPI leaves.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(objects.getObject2ID())) {
                	obj1Node.addChild(new NLevelTreeNodeEx(objects.getObject2ID())
	                	.setRS27_CPRObjectGroup_CPRGroupEntity(rs27).setObjectTypeKey(objects.getObject2TypeKey())
	                	.setCprObjectsEntity(objects)
	                    .setName(objects.getObject2Name())
	                    .addChilds(initData_getKpiItemNode(lstKpiItems,rs27,objects)));
                }
            }

            //没有子结点的Object1直接挂上KPI指标节点
            for (NLevelTreeNodeEx obj1 : obj1Cache.values()) {
                // Uses the row cached when the Object1 node was created, so all its leaves point
                // to that row's RS26 and object IDs.
                if(obj1.getChilds().size() <= 0){
                    obj1.addChilds(initData_getKpiItemNode(lstKpiItems,rs27,obj1.getCprObjectsEntity()));
                }
            }
        }
    }

    /**
     * One leaf per KPI item, in list order. A null object type key marks a KPI leaf, and cloning
     * keeps each leaf's entered values apart even though the items are shared across object nodes.
     */
    private List<NLevelTreeView.NLevelTreeNode> initData_getKpiItemNode(List<KpiItemEntity> lstKpiItems, RS27_CPRObjectGroup_CPRGroupEntity rs27, CprObjectsEntity objects) {
        List<NLevelTreeView.NLevelTreeNode> lst = new ArrayList<>(lstKpiItems.size());
        for (KpiItemEntity kpiItem : lstKpiItems) {//取出此对象指标下的所有指标
            NLevelTreeNodeEx kipNode = new NLevelTreeNodeEx(kpiItem.getItemID());
            lst.add(kipNode.setRS27_CPRObjectGroup_CPRGroupEntity(rs27).setObjectTypeKey(null).setCprObjectsEntity(objects).setKpiEntity(kpiItem.clone()).setName(kpiItem.getItemName()));
        }
        return lst;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the adapter; dropped when no view, and so no adapter, exists yet.
        if (mInnerAdapter != null) mInnerAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootList.isEmpty()) initData();
        View root = inflater.inflate(R.layout.work_cpr_set, container, false);
        onCreateView_InitListView(root);
        // Registered on each onCreateView and unregistered only in onDestroy; on a sync broadcast
        // the adapter re-reads its rows.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mInnerAdapter != null) mInnerAdapter.refresh();
            }
        });
        return root;
    }

    private void onCreateView_InitListView(View root) {
        NLevelTreeView mListview = (NLevelTreeView) root.findViewById(android.R.id.list);
        // The adapter wraps the same rootList instance that initData filled and that the save walk
        // reads.
        mInnerAdapter = new CprSetFragmentListAdapter(this, rootList);
        mListview.setAdapter(mInnerAdapter);
        mListview.setOnTreeNodeCollapseListener(new NLevelTreeView.OnTreeNodeCollapseListener() {
            @Override
            public void onTreeNodeAfterCollapse(NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> nodes, NLevelTreeView.NLevelTreeNode parent) {
                CprSetFragment.this.hideSoftKeyboard();
            }

            @Override
            public void onTreeNodeBeforeCollapse(NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> nodes, NLevelTreeView.NLevelTreeNode parent) {
            }
        });
        mListview.setOnTreeNodeExpandListener(new NLevelTreeView.OnTreeNodeExpandListener() {
            @Override
            public void onTreeNodeAfterExpand(final NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> nodes, final NLevelTreeView.NLevelTreeNode parent) {
                CprSetFragment.this.hideSoftKeyboard();
                //展开后，将展开的列表尽可能的滚动到最上方
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // smoothScrollToPositionFromTop needs API 11 (HONEYCOMB); older devices
                        // only get the plain smooth scroll, which does not align the parent to the
                        // top.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            //滚动到到全局的指定项的位置，使用setSelection会立即滚动到指定位置，用smoothScrollToPositionFromTop则会有一个滚动动画
                            //go to the global position at the top of View. smoothScrollToPositionFromTop have a scroll animation
                            view.smoothScrollToPositionFromTop(((CprSetFragmentListAdapter) view.getAdapter()).getItems().indexOf(parent), 0);
                        } else {
                            //不要setSelection，会立即滚动太突兀了。
                            view.smoothScrollToPosition(((CprSetFragmentListAdapter) view.getAdapter()).getItems().indexOf(parent));
                        }
                    }
                }, 0);
            }

            @Override
            public void onTreeNodeBeforeExpand(NLevelTreeView view, List<NLevelTreeView.NLevelTreeNode> nodes, NLevelTreeView.NLevelTreeNode parent) {
                // Collapses every node in the list whose level is at least the parent's level,
                // walking from the last node back to the first.
                for (int i = nodes.size() - 1; i >= 0; i--){//避免同时展开多个子项，在尝试展开新项前先将所有子项目折叠掉
                    NLevelTreeView.NLevelTreeNode node = nodes.get(i);
                    if (parent.getLevel() <= node.getLevel()) view.collapseGroup(node);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in onCreateView cannot
        // call the adapter after destruction.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onPageUnSelected() {
        // Leaving the page saves, so the error list and the manager data follow the user's latest
        // edits.
        onSave();
    }

    @Override
    public void onSave() {
        // No adapter means no view was ever built, so there is nothing to check or save.
        if (mInnerAdapter == null) return;
        // Called before the required check and the entity build, which both read the KPI entities
        // held by the tree nodes.
        mInnerAdapter.onSave();
        List<String> lstErrorTextTitle = onSave_CheckIsOk(mInnerAdapter.getOriginaItems());
        // Passed even when empty, so the manager also receives a clean result for this step.
        getManager().setErrorList(getWorkStepUniqueID(), lstErrorTextTitle);
        // With any error, no entities are rebuilt and the data the manager holds from an earlier
        // save stays as it was.
        if (lstErrorTextTitle.size() == 0) {
            onSave_CreateDBEntitys();
        }
        // The activity is told this fragment's position, which is read from the arguments, after
        // every save attempt.
        int index = getArguments().getInt("\u6bcf\u4e00\u4e2afragmnt\u5f53\u524d\u4f4d\u7f6e");
        ((WorkStepManagerActivity) getActivity()).changeNotice(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mInnerAdapter != null) mInnerAdapter.onSaveInstanceState(outState);
    }

    /**
     * 检查必填项
     *
     * @param rootList 要检查的节点
     * @return 有必填项未填写的节点名称，为空表示可以保存
     */
    private List<String> onSave_CheckIsOk(List<NLevelTreeView.NLevelTreeNode> rootList) {
    	// A parent is listed by name when any descendant fails, and a leaf when its KPI is
    	// required and has no value. Example: root A, child X, required empty leaf K: the call on
    	// X's children returns [K], so X is listed, so A is listed; the caller gets [A].
    	List<String> lstErrorNames = new ArrayList<>();
        for (NLevelTreeView.NLevelTreeNode node : rootList) {
            if (node.getChilds().size() > 0) {
                if (onSave_CheckIsOk(node.getChilds()).size() > 0) {
                	lstErrorNames.add(String.valueOf(node.getName()));
                }
            } else {
                // The cast assumes every node is an NLevelTreeNodeEx; leaves without a KPI entity
                // never fail.
                KpiItemEntity kpi = ((NLevelTreeNodeEx) node).getKpiEntity();
                if (kpi != null && kpi.isRequiredAndNoValue()) {
                	lstErrorNames.add(String.valueOf(node.getName()));
                }
            }
        }
        return lstErrorNames;
    }

    //构造要保存到数据库的实体，并交给管理器保存
    private void onSave_CreateDBEntitys() {
        // Each save starts from fresh lists. lstMaLiItemList is reset to null, so an MS262 entity
        // is built only when a code leaf has a value.
        lstDatas = new ArrayList<>();
        lstPhotos = new ArrayList<>();
        lstScoreDatas = new ArrayList<>();
        lstReviewDatas = new ArrayList<>();
        lstMaLiItemList = null;
        // Walks the rootList field, while the check above used the adapter's getOriginaItems.
        onSave_CreateDBEntitys_Doit(rootList);
        getManager().setDataList(getWorkStepUniqueID(),lstDatas);
        getManager().setMaLi(getWorkStepUniqueID(),onSave_CreateDBEntitys_getMali(lstMaLiItemList));
        getManager().setScoreDataList(getWorkStepUniqueID(),lstScoreDatas);
        getManager().setPhotoDataList(getWorkStepUniqueID(),lstPhotos);
        getManager().setReviewDataList(getWorkStepUniqueID(),lstReviewDatas, LastVisitRecordID);
    }

    private String LastVisitRecordID;

    /**
     * Depth-first walk; only leaves produce rows, and nodes with children just recurse.
     */
    private void onSave_CreateDBEntitys_Doit(List<NLevelTreeView.NLevelTreeNode> rootList) {
        for (NLevelTreeView.NLevelTreeNode node : rootList) {
            if (node.getChilds().size() > 0) {
            	onSave_CreateDBEntitys_Doit(node.getChilds());
                continue;
            }

            NLevelTreeNodeEx nodeEx = (NLevelTreeNodeEx)node;

            KpiItemEntity kpi = nodeEx.getKpiEntity();
            CprObjectsEntity objects = nodeEx.getCprObjectsEntity();

            // Leaves with neither values nor photos produce no rows at all, not even a score row.
            if (kpi == null || (kpi.getHadInputOrChoiceValues().size() <= 0 && kpi.getHadTakedPhotos().size() <= 0)) {
                continue;
            }
            //保存数据
            MS141_WorkCPRCollectEntity item = onSave_GetMS141_WorkCPRCollectEntity(nodeEx, objects, kpi);
            lstDatas.add(item);
            //保存上次访销数据
            if(kpi.isReview()){
                // Built from the MS141 item, so the review row carries the same IDs, names and
                // joined value.
                lstReviewDatas.add(onSave_GetMS76_CPRCollectLastEntity(item));
            }
            //保存自评分
            lstScoreDatas.add(onSave_GetMS143_WorkCPRCollectScoreEntity(kpi.getItemSelfScore(), item.getTID()));
            //保存多张照片
            lstPhotos.addAll(onSave_GetTS52_WorkCPRCollectPhotoEntity(kpi, item.getTID()));
            // The item value is already comma-joined; non-blank values are collected and later
            // split again to count the codes.
            if (kpi.getControlType() == 20 || kpi.getControlType() == 21) {//每个KPI值中都是使用“,”分割
                if (lstMaLiItemList == null) lstMaLiItemList = new ArrayList<>();
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(item.getItemValue()))
                    lstMaLiItemList.add(item.getItemValue());
            }
        }
    }

    /**
     * Example: ["a,b", "c"] gives temp [a, b, c], CodeInfo "a,b,c" and CodeCount "3". Null input
     * returns null.
     */
    private MS262_CodeCountEntity onSave_CreateDBEntitys_getMali(List<String> lstMaliInfo) {
        if (lstMaliInfo == null) return null;
        List<String> temp = new ArrayList<>();
        for (String mali : lstMaliInfo) {
            // String.split drops trailing empty strings, so "a," contributes only "a"; an empty
            // piece in the middle, as in "a,,b", is kept and counted.
            temp.addAll(Arrays.asList(mali.split(",")));
        }
        MS262_CodeCountEntity obj = new MS262_CodeCountEntity();
        obj.setTID(RandomUtils.getRrandomUUID());
        obj.setIsDelete("0");
        obj.setCustomerID(getCustomerID());
        obj.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        obj.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        obj.setWorkRecordID(getVisitRecordID());
        obj.setCodeInfo(android.text.TextUtils.join(",", temp));
        obj.setCodeCount(String.valueOf(temp.size()));
        obj.setExpandCodeCount(null);
        return obj;
    }

    /**
     * Values are comma-joined, so ["1", "2"] becomes "1,2".
     */
    public MS141_WorkCPRCollectEntity onSave_GetMS141_WorkCPRCollectEntity(NLevelTreeNodeEx nodeEx, CprObjectsEntity objects, KpiItemEntity kpi) {
        MS141_WorkCPRCollectEntity obj = new MS141_WorkCPRCollectEntity();
        obj.setIsDelete("0");
        obj.setTID(RandomUtils.getRrandomUUID());
        obj.setWorkRecordID(getVisitRecordID());

        // The three relation IDs come from the group row, the object row and the KPI item.
        obj.setRS27ID(nodeEx.getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        obj.setRS26ID(objects.getRS26_TID());
        obj.setRS24ID(kpi.getRS24_TID());

        obj.setCPRItemName(kpi.getItemName());
        obj.setItemValue(android.text.TextUtils.join(",", kpi.getHadInputOrChoiceValues()));
        // Joining a list whose only element is null yields "null". The case-insensitive check maps
        // that to null, and it also clears a literal value of "null" in any case.
        if ("null".equalsIgnoreCase(obj.getItemValue())) obj.setItemValue(null);

        obj.setObject1ID(objects.getObject1ID());
        obj.setObject1Name(objects.getObject1Name());
        obj.setObject1Type(objects.getObject1TypeKey());
        obj.setObject2ID(objects.getObject2ID());
        obj.setObject2Name(objects.getObject2Name());
        obj.setObject2Type(objects.getObject2TypeKey());
        return obj;
    }

    /**
     * The double score is stored as the text returned by NumberFormatUtils.getPrice.
     */
    private MS143_WorkCPRCollectScoreEntity onSave_GetMS143_WorkCPRCollectScoreEntity(double score, String workDataID) {
        MS143_WorkCPRCollectScoreEntity obj = new MS143_WorkCPRCollectScoreEntity();
        obj.setTID(RandomUtils.getRrandomUUID());
        obj.setWorkCPRCollectID(workDataID);
        obj.setSelfScore(NumberFormatUtils.getPrice(score));
        obj.setIsDelete("0");
        return obj;
    }

    /**
     * Copies the MS141 fields and adds the customer, the login person and account, and the collect
     * date, which is taken at save time.
     */
    public MS76_CPRCollectLastEntity onSave_GetMS76_CPRCollectLastEntity(MS141_WorkCPRCollectEntity entity) {
        MS76_CPRCollectLastEntity obj = new MS76_CPRCollectLastEntity();
        obj.setIsDelete("0");
        obj.setTID(RandomUtils.getRrandomUUID());
        obj.setCustomerID(getCustomerID());
        obj.setVisitRecordID(entity.getWorkRecordID());
        obj.setCollectDate(VSfaInnerClock.getCurrentDateTime4DB());
        obj.setCollectPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        obj.setCollectAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        obj.setRS27ID(entity.getRS27ID());
        obj.setRS26ID(entity.getRS26ID());
        obj.setRS24ID(entity.getRS24ID());
        obj.setCPRItemName(entity.getCPRItemName());
        obj.setItemValue(entity.getItemValue());
        obj.setObject1ID(entity.getObject1ID());
        obj.setObject1Name(entity.getObject1Name());
        obj.setObject1Type(entity.getObject1Type());
        obj.setObject2ID(entity.getObject2ID());
        obj.setObject2Name(entity.getObject2Name());
        obj.setObject2Type(entity.getObject2Type());
        return obj;
    }

    //获取指定KPI项的多张已采集的照片的实体
    private List<TS52_WorkCPRCollectPhotoEntity> onSave_GetTS52_WorkCPRCollectPhotoEntity(KpiItemEntity kpi, String workDataID) {
        // Sequence counts only the photos that are kept: photos p1 (with a path), p2 (no path) and
        // p3 (with a path) get sequences 1 and 2.
        List<TS52_WorkCPRCollectPhotoEntity> res = new ArrayList<>(kpi.getHadTakedPhotos().size());
        if (kpi.getHadTakedPhotos().size() == 0) return res;
        int index = 1;
        for (PhotoPanelEntity photo : kpi.getHadTakedPhotos()) {
            if (TextUtils.isEmpty(photo.getOriginalPath())) continue;//没有原图地址的跳过
            TS52_WorkCPRCollectPhotoEntity obj = new TS52_WorkCPRCollectPhotoEntity();
            obj.setTID(RandomUtils.getRrandomUUID());
            obj.setWorkCPRCollectID(workDataID);
            obj.setPhotoDateTime(photo.getPhotoDate());
            // replace removes the prefix anywhere in the path, not only at its start.
            obj.setCPRItemImageUrl(photo.getOriginalPath().replace(mSdCardImagePath, ""));
            obj.setPhotoTypeKey(kpi.getPhotoTypeKey());
            obj.setSequence(NumberFormatUtils.getInt(index));
            obj.setIsDelete("0");
            res.add(obj);
            index++;
        }
        return res;
    }
}
