/*
 * Shows the collection items of a work step as an expandable tree and turns what the user entered
 * into stored records. A subclass supplies the tree nodes and the state manager; onCreateViewEx
 * loads the nodes into rootList, wires the collect/no-collect radio group and binds an adapter
 * over that same list. On save, which also runs when the page is left, the adapter flushes its
 * input first, then required items without values become an error list stored per work step. Only
 * when that list is empty are collect and photo records built from the tree and handed to the
 * manager.
 */
package net.fentalio.vsfa.v119v.competing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.widget.NLevelTreeView;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.NLevelTreeNodeEx;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprObjectsEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.MS141_WorkCPRCollectEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.TS52_WorkCPRCollectPhotoEntity;
import net.fentalio.vsfa.v104v.work.WorkBaseFragment;

public abstract class CprListSimpleFragment extends WorkBaseFragment
{
    protected NLevelTreeView mListView;
    protected final List<NLevelTreeView.NLevelTreeNode> rootList = new ArrayList<>();
    protected CprListSimpleAdapter mInnerAdapter;
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Parses the work template from the fragment arguments the first time and caches it, so later
     * calls return the same object without parsing again.
     */
    public MS137_WorkTemplateEntity getMS137_WorkTemplateEntity()
    {
        if(mMS137_WorkTemplateEntity == null)
        {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(getArguments().getString("\u5f53\u524d\u5de5\u4f5c\u6a21\u7248Entity\u5bf9\u5e94\u7684JSON"),MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    protected CprListSimpleManager mManager;
    /**
     * Created once through the subclass factory and then reused, so the radio group, the adapter
     * and the save path all read and write the same stored state.
     */
    public CprListSimpleManager getManager(){
        if(mManager == null)
        {
            mManager = newStateManagerInstance();
        }
        return mManager;
    }
    /**
     * Computed when the fragment instance is created; the trailing slash lets a file name be
     * appended directly.
     */
    protected final String mSdCardImagePath = VSfaConfig.getImageSDFile("").getAbsolutePath()+"/";

    protected abstract CprListSimpleManager newStateManagerInstance();

    /**
     * This key namespaces the error, data and photo lists in the manager, so each work step keeps
     * its own entries.
     */
    public String getWorkStepUniqueID()
    {
        return CprListSimpleManager.getWorkStepUniqueID(BundleHelper.getArgs(this));
    }

    protected void initData()
    {
        rootList.clear();
        rootList.addAll(getListViewItemList());
    }

    protected abstract List<NLevelTreeView.NLevelTreeNode> getListViewItemList();

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the list view is set up, because the adapter is built over rootList.
        // rootList is final and is cleared before the nodes are loaded, so each call rebuilds it.
        initData();
        View root = inflater.inflate(R.layout.work_cpr_simple, container, false);
        onCreateView_IsCollect(root);
        onCreateView_InitListView(root);

        // Refreshes the list when the customer image sync broadcasts, so newly downloaded images
        // appear; the receiver is removed in onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(mInnerAdapter!=null) {
                    mInnerAdapter.refresh();
                }
            }
        });

        return root;
    }

    protected RadioGroup mRadioGroupIsCollect;
    protected void onCreateView_IsCollect(View root)
    {
        mRadioGroupIsCollect = (RadioGroup) root.findViewById(R.id.radioGroupIsCollect);
        mRadioGroupIsCollect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any other checked id is ignored. Choosing not to collect also makes the
                // manager's check return null, so this step then reports no errors.
                switch (checkedId)
                {
                    case R.id.canCollect:
                        getManager().setIsCollect(true);
                        if(mListView!=null) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.unCanCollect:
                        getManager().setIsCollect(false);
                        if(mListView!=null) {
                            mListView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    protected void onCreateView_InitListView(View root)
    {
        mListView = (NLevelTreeView) root.findViewById(android.R.id.list);
        // The adapter works over the shared rootList; keeping it in mInnerAdapter lets save,
        // activity results and state saving reach it later.
        mListView.setAdapter(mInnerAdapter = new CprListSimpleAdapter(this,mListView,rootList,getWorkStepUniqueID(),getManager()));
        mListView.setOnTreeNodeCollapseListener(new NLevelTreeView.OnTreeNodeCollapseListener()
        {
            @Override
            public void onTreeNodeBeforeCollapse(NLevelTreeView treeView,List<NLevelTreeView.NLevelTreeNode> rootList, NLevelTreeView.NLevelTreeNode treeNode) {

            }

            @Override
            public void onTreeNodeAfterCollapse(NLevelTreeView treeView,List<NLevelTreeView.NLevelTreeNode> rootList, NLevelTreeView.NLevelTreeNode treeNode) {
                hideSoftKeyboard();
            }
        });
        mListView.setOnTreeNodeExpandListener(new NLevelTreeView.OnTreeNodeExpandListener()
        {
            @Override
            public void onTreeNodeBeforeExpand(final NLevelTreeView treeView,List<NLevelTreeView.NLevelTreeNode> rootList, final NLevelTreeView.NLevelTreeNode treeNode) {
                // Collapses every node at the same or a deeper level than the one being expanded,
                // including that node itself, so only one branch stays open per level. For
                // example, expanding a level-1 node first closes all open level-1 and level-2
                // nodes.
                for(int i = rootList.size()-1;i>=0;--i)
                {
                    NLevelTreeView.NLevelTreeNode item = rootList.get(i);
                    if(treeNode.getLevel()<=item.getLevel())
                    {
                        treeView.collapseGroup(item);
                    }
                }
            }

            @Override
            public void onTreeNodeAfterExpand(final NLevelTreeView treeView,List<NLevelTreeView.NLevelTreeNode> rootList, final NLevelTreeView.NLevelTreeNode treeNode) {
                hideSoftKeyboard();
                // Posting the scroll defers it until the expanded rows are in the adapter, then
                // brings the expanded node to the top by its index in the adapter's items.
                treeView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        treeView.smoothScrollToPositionFromTop(((NLevelTreeView.NLevelTreeNodeAdapter)treeView.getAdapter()).getItems().indexOf(treeNode), 0);
                    }
                },0);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results such as camera returns on to the adapter; the guard covers results that
        // arrive before the view was built.
        if(mInnerAdapter!=null) {
            mInnerAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPageUnSelected()
    {
        // Leaving the page saves, so errors and records stay current without an explicit save
        // action.
        onSave();
    }

    @Override
    public void onSave()
    {
        // Without an adapter the view was never created, so there is no input to save.
        if(mInnerAdapter==null) return;
        // Runs before the check so the adapter's pending input is already in the KPI entities
        // being validated.
        mInnerAdapter.onSave();
        //检查
        List<String> errorList = onSave_CheckIsOk(mInnerAdapter.getOriginaItems());
        // Stored even when empty, which clears earlier errors for this step.
        getManager().setErrorList(getWorkStepUniqueID(),errorList);
        if(errorList.size()==0)
        {
            onSave_CreateDBEntitys();
        }
        // Tells the host activity to update the notice for this step, using the step ID from the
        // arguments.
        if(getActivity() instanceof WorkStepManagerActivity)
        {
            ((WorkStepManagerActivity)getActivity()).changeNotice(BundleHelper.getArgs(this).getString("\u8bb0\u5f55\u5f53\u524dFragment\u6240\u5c5e\u7684WorkStep\u7684ID"));
        }
    }
    /**
     * Recurses through the tree: a node with a KPI item adds its name when it is required and has
     * no value, and a group node without one adds its own name once if anything below it failed.
     * For example, a group with two empty required items yields only the group's name, since the
     * inner list is used only for its size.
     */
    protected List<String> onSave_CheckIsOk(List<NLevelTreeView.NLevelTreeNode> treeNodeList)
    {
        List<String> errorList = new ArrayList<>();
        for(NLevelTreeView.NLevelTreeNode treeNode : treeNodeList)
        {
            KpiItemEntity kpiEntity = ((NLevelTreeNodeEx)treeNode).getKpiEntity();
            if(kpiEntity!=null) {
                if (kpiEntity.isRequiredAndNoValue()) {
                    errorList.add(String.valueOf(treeNode.getName()));
                }
            }else{
                if(onSave_CheckIsOk(treeNode.getChilds()).size()>0)
                {
                    errorList.add(String.valueOf(treeNode.getName()));
                }
            }
        }
        return errorList;
    }

    /**
     * Replaced with new lists on each successful save and then passed to the manager.
     */
    protected List<MS141_WorkCPRCollectEntity> lstDatas;
    protected List<TS52_WorkCPRCollectPhotoEntity> lstPhotos;
    protected void onSave_CreateDBEntitys()
    {
        lstDatas = new ArrayList<>();
        lstPhotos = new ArrayList<>();

        onSave_CreateDBEntitys_Doit(rootList);

        getManager().setDataList(getWorkStepUniqueID(),lstDatas);
        getManager().setPhotoDataList(getWorkStepUniqueID(),lstPhotos);
    }
    /**
     * Nodes without a KPI item are only descended into; a node with one yields a record only if it
     * has input or chosen values or photos, and its children are not visited.
     */
    protected void onSave_CreateDBEntitys_Doit(List<NLevelTreeView.NLevelTreeNode> treeNodeList)
    {
        for(NLevelTreeView.NLevelTreeNode treeNode :  treeNodeList)
        {
            NLevelTreeNodeEx treeNodeEx= (NLevelTreeNodeEx) treeNode;
            KpiItemEntity kpiEntity = treeNodeEx.getKpiEntity();
            if(kpiEntity == null)
            {
                onSave_CreateDBEntitys_Doit(treeNode.getChilds());
                continue;
            }
            //有录入值的填写到MS141_WorkCPRCollectEntity中中并保存
            CprObjectsEntity cprObjectsEntity = treeNodeEx.getCprObjectsEntity();
            if(kpiEntity.getHadInputOrChoiceValues().size()>0||kpiEntity.getHadTakedPhotos().size()>0)
            {
                MS141_WorkCPRCollectEntity collectEntity = onSave_GetMS141_WorkCPRCollectEntity(treeNodeEx,cprObjectsEntity,kpiEntity);
                lstDatas.add(collectEntity);
                // Photo records point to the collect record through its freshly generated TID.
                lstPhotos.addAll(onSave_GetTS52_WorkCPRCollectPhotoEntity(kpiEntity,collectEntity.getTID()));
            }
        }
    }

    /**
     * Builds one collect record with a new UUID, the visit record ID and the current time, and
     * copies in the IDs of the group, the objects and the item.
     */
    public MS141_WorkCPRCollectEntity onSave_GetMS141_WorkCPRCollectEntity(NLevelTreeNodeEx treeNodeEx, CprObjectsEntity cprObjectsEntity, KpiItemEntity kpiItemEntity)
    {
        MS141_WorkCPRCollectEntity collectEntity = new MS141_WorkCPRCollectEntity();
        collectEntity.setIsDelete("0");
        collectEntity.setTID(RandomUtils.getRrandomUUID());
        collectEntity.setWorkRecordID(getVisitRecordID());
        collectEntity.setWorkDate(VSfaInnerClock.getCurrentDateTime4DB());
        collectEntity.setRS27ID(treeNodeEx.getRS27_CPRObjectGroup_CPRGroupEntity().getTID());
        collectEntity.setRS26ID(cprObjectsEntity.getRS26_TID());
        collectEntity.setRS24ID(kpiItemEntity.getRS24_TID());
        collectEntity.setCPRItemID(kpiItemEntity.getItemID());
        collectEntity.setCPRItemName(kpiItemEntity.getItemName());
        // Values are joined with commas, so ["3","5"] becomes "3,5".
        collectEntity.setItemValue(TextUtils.join(",",kpiItemEntity.getHadInputOrChoiceValues()));
        // A joined text equal to "null" in any case is stored as a real null.
        if("null".equalsIgnoreCase(collectEntity.getItemValue())) {collectEntity.setItemValue(null);}
        collectEntity.setObject1ID(cprObjectsEntity.getObject1ID());
        collectEntity.setObject1Name(cprObjectsEntity.getObject1Name());
        collectEntity.setObject1Type(cprObjectsEntity.getObject1TypeKey());
        collectEntity.setObject2ID(cprObjectsEntity.getObject2ID());
        collectEntity.setObject2Name(cprObjectsEntity.getObject2Name());
        collectEntity.setObject2Type(cprObjectsEntity.getObject2TypeKey());
        return collectEntity;
    }

    /**
     * Makes one record per photo that has an original path, with GPS fields only when GPS info is
     * present.
     */
    protected List<TS52_WorkCPRCollectPhotoEntity> onSave_GetTS52_WorkCPRCollectPhotoEntity(KpiItemEntity kpiItemEntity, String workCPRCollectID)
    {
        List<TS52_WorkCPRCollectPhotoEntity> photoEntityList = new ArrayList<>(kpiItemEntity.getHadTakedPhotos().size());
        if(kpiItemEntity.getHadTakedPhotos().size()==0)
        {
            return photoEntityList;
        }
        // The sequence counts only kept photos, so photos [a, no path, b] get sequences 1 and 2.
        int photoSequence = 1;
        for(PhotoPanelEntity photoPanelEntity:kpiItemEntity.getHadTakedPhotos())
        {
            if(net.fentalio.framework.utils.TextUtils.isEmpty(photoPanelEntity.getOriginalPath())){continue;}
            TS52_WorkCPRCollectPhotoEntity photoEntity = new TS52_WorkCPRCollectPhotoEntity();
            photoEntity.setTID(RandomUtils.getRrandomUUID());
            photoEntity.setWorkCPRCollectID(workCPRCollectID);
            photoEntity.setPhotoDateTime(photoPanelEntity.getPhotoDate());
            photoEntity.setCPRItemImageUrl(photoPanelEntity.getOriginalPath4save());
            photoEntity.setPhotoTypeKey(kpiItemEntity.getPhotoTypeKey());
            photoEntity.setSequence(NumberFormatUtils.getInt(photoSequence));
            photoEntity.setIsDelete("0");
            photoEntity.setWorkRecordID(getVisitRecordID());
            if(photoPanelEntity.getGpsInfo()!=null) {
                photoEntity.setAccuracy(String.valueOf(photoPanelEntity.getGpsInfo().getAccuracy()));
                photoEntity.setLNG(String.valueOf(photoPanelEntity.getGpsInfo().getLongitude()));
                photoEntity.setLAT(String.valueOf(photoPanelEntity.getGpsInfo().getLatitude()));
                photoEntity.setLocation(photoPanelEntity.getGpsInfo().getAddress());
            }
            photoEntityList.add(photoEntity);
            ++photoSequence;
        }
        return photoEntityList;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreateViewEx, so no broadcast reaches a destroyed
        // fragment.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(mInnerAdapter!=null)
        {
            // Lets the adapter store its own state in the same bundle.
            mInnerAdapter.onSaveInstanceState(outState);
        }
    }
}
