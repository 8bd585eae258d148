/*
 * Shows the signed-in account's organization tree as a drill-down list with a breadcrumb bar, and
 * lets a manager queue organizations for background download. mSelectedOrgNodeList is the
 * breadcrumb path: the list always shows the children of its last node, and taps on rows or
 * breadcrumbs change both together. mHadDownloadOrgIDList holds IDs already queued; it is loaded
 * from ManagerDownOrganizationEntity.Dao, grows on each download and shrinks when an org-deleted
 * broadcast arrives. Any org that is in that set, or has an ancestor in it, cannot be downloaded
 * again. A download saves records for the path and the target, then broadcasts the request and
 * starts ManagerDownOraganzationThreadService.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.LocalBroadcastUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity2;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;
import net.fentalio.vsfa.v031v.worktemplate.LocalBroadcast_WhenOnOrgHadDeleted;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

public class ManagerSelectOrganizationDownFragment extends VSfaBaseFragment{
    private LayoutInflater mInflater;
    /**
     * Shared by every breadcrumb view and separator; its vertical-centre gravity is set in
     * onCreateViewEx before any view is added.
     */
    private final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Index 0 is the root org and the last entry is the node whose children are listed; after
     * initView it is never empty, which refreshImageDownRootEnable and the download-root click
     * rely on.
     */
    private final List<ITreeNode> mSelectedOrgNodeList = new ArrayList<>();
    private LinearLayout mSelectedOrgNameListLayout;
    private ITreeNode mCurrentPersonRootOrgEntity = null;
    private ImageView imgDownloadRoot;
    private InnerAdapter mInnerAdapter;
    /**
     * Org IDs compared as strings, so tree IDs are converted with toString or String.valueOf
     * before lookups.
     */
    private Set<String> mHadDownloadOrgIDList = new HashSet<>();

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView;
        mLayoutParams.gravity= Gravity.CENTER_VERTICAL;
        // initData must come first because initView reads mCurrentPersonRootOrgEntity; when it
        // fails, the method returns null and no layout is inflated.
        if(!initData()){
            return null;
        }
        rootView = inflater.inflate(R.layout.manager_organization_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private boolean initData() {
        List<SCM05_LesseeTreeEntity2> rootNodes = new SCM05_LesseeTreeEntity2.DAO(getActivity()).getListOrganizationEntity();
        if(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JML||BuildConfig.IS_DEV_FOR_JMLJXS){
            MS137_WorkTemplateEntity zySfaTemplateEntity = JsonUtils.fromJson(getArguments().getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
            // True only when the server build flag, dual-server mode on the last login, and the
            // template's mode parsed from the argument JSON all hold; then the root comes from
            // getCurrentUserRootOrg, as in the non-matching builds.
            boolean isDevForFSBCalAndIsFSB = BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao&&VSfaConfig.getLastLoginEntity().isEnabledDualServerMode()&&zySfaTemplateEntity.IsCheXiaoMode();
            if(isDevForFSBCalAndIsFSB){
                mCurrentPersonRootOrgEntity = SCM05_LesseeTreeEntity2.DAO.getCurrentUserRootOrg(rootNodes);
            }else{
                // The setting defaults to true: the tree is first cut to the shallow levels and
                // the first non-null top-level entry becomes the root.
                if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("WorkType04OffLineShowTopRootOrg",true)){
                    initData_RemoveUnnecessaryOrg(rootNodes, 4);
                    //取第一个非空的根组织
                    for (SCM05_LesseeTreeEntity2 itemOrg : rootNodes) {
                        // Assigned before the null check, so if every entry is null, or the list
                        // is empty, the root stays null and the error at the check below is shown.
                        mCurrentPersonRootOrgEntity = itemOrg;
                        if(itemOrg != null){
                            break;
                        }
                    }
                }else{
                    mCurrentPersonRootOrgEntity = SCM05_LesseeTreeEntity2.DAO.getCurrentUserRootOrg(rootNodes);
                }
            }
        }else{
            mCurrentPersonRootOrgEntity = SCM05_LesseeTreeEntity2.DAO.getCurrentUserRootOrg(rootNodes);
        }
        if (mCurrentPersonRootOrgEntity == null) {
            MessageUtils.showErrorMessageBox(getActivity(),"数据异常", "无法获取当前帐号所在的组织架构", true);
            return false;
        }
        // Loaded before the listener is registered, so a deletion cannot be overwritten by this
        // initial load.
        mHadDownloadOrgIDList.addAll(ManagerDownOrganizationEntity.Dao.getHadDownloadOrgIdList());
        // The callback uses mInnerAdapter, which initView creates after this registration; the
        // listener is removed in onDestroy.
        LocalBroadcast_WhenOnOrgHadDeleted.register(this, new LocalBroadcast_WhenOnOrgHadDeleted.OnOrgHadDeletedListener() {
            @Override
            public void onOrgHadDeleted(String orgTID) {
                mHadDownloadOrgIDList.remove(orgTID);
                mInnerAdapter.refresh();
                refreshImageDownRootEnable();
            }
        });
        return true;
    }

    /**
     * 清空层级为 num-1 的组织的子组织，即只保留前 num-1 层
     */
    private void initData_RemoveUnnecessaryOrg(List<SCM05_LesseeTreeEntity2> rootNodes , int num){
        if((!BuildConfig.IS_DEV_FOR_JMLMP)&&(!BuildConfig.IS_DEV_FOR_JML)&&(!BuildConfig.IS_DEV_FOR_JMLJXS)) {
            return;
        }
        if(rootNodes == null||rootNodes.size()==0){
            return;
        }
        for (ITreeNode tcm05_lesseeTreeEntity2 : rootNodes) {
            if(tcm05_lesseeTreeEntity2.getLevel()==(num-1)){
                if(tcm05_lesseeTreeEntity2.getChilds() != null&&tcm05_lesseeTreeEntity2.getChilds().size()!=0){
                    tcm05_lesseeTreeEntity2.getChilds().clear();
                }
            }else{
                initData_RemoveUnnecessaryOrg(tcm05_lesseeTreeEntity2.getChilds(),num);
            }
        }
    }

    /**
     * The download-root button is hidden for the three build flags, but refreshImageDownRootEnable
     * can make it visible again when the path holds only a root that has no children.
     */
    private void initView(View rootView) {
        mSelectedOrgNameListLayout = rootView.findViewById(R.id.linearContain);
        imgDownloadRoot=rootView.findViewById(R.id.imgDownLoadRoot);
        if(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JML||BuildConfig.IS_DEV_FOR_JMLJXS){
            imgDownloadRoot.setVisibility(View.GONE);
        }
        imgDownloadRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last breadcrumb node is both the download target and, in
                // startDownLoadOrganization, its own parent, which triggers the descendant-cleanup
                // branch there.
                ITreeNode lastNode = mSelectedOrgNodeList.get(mSelectedOrgNodeList.size()-1);
                if(isTheNodeHadTooMuchChildLevel(lastNode.getID().toString())){
                    ToastEx.makeTextAndShowLong("只能下载叶子结点及叶子父节点的客户！");
                    return;
                }
                String orgId = lastNode.getID().toString();
                String orgName = lastNode.getName().toString();
                startDownLoadOrganization(orgId,orgName);
                // The target ID is now in the set, so this call disables the button.
                refreshImageDownRootEnable();
            }
        });
        EditText edtSearch = rootView.findViewById(R.id.edtSearch);
        edtSearch.setHint("请输入组织架构名称");
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // The trimmed text goes to performFiltering; an empty string restores the
                // unfiltered list.
                mInnerAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        rootView.findViewById(R.id.imgBtnOne).setVisibility(View.GONE);
        rootView.findViewById(R.id.imgBtnTwo).setVisibility(View.GONE);

        ListView listView = rootView.findViewById(R.id.listView);
        // The list starts on the root's children, matching the path that gets the root appended
        // below.
        listView.setAdapter(mInnerAdapter = new InnerAdapter(getContext(), mCurrentPersonRootOrgEntity.getChilds()));
        listView.setOnItemClickListener(new OnItemClickListenerEx<ITreeNode>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ITreeNode itemData) {
                // A childless org shows a toast and is not added to the path, so the path and the
                // list stay in step.
                if(!showChildNodeList(itemData)) {
                    return;
                }
                mSelectedOrgNodeList.add(itemData);
                refreshOrgNameNavigationBar();
            }
        });
        // The root is added only after the adapter exists, because refreshOrgNameNavigationBar
        // ends in refreshImageDownRootEnable, which reads the last path entry.
        mSelectedOrgNodeList.add(mCurrentPersonRootOrgEntity);
        refreshOrgNameNavigationBar();
    }

    /**
     * 该组织的子组织下是否还有子组织
     */
    private boolean isTheNodeHadTooMuchChildLevel(String nodeTID){
        // Counts non-deleted orgs whose parent is a non-deleted child of the given org, i.e.
        // grandchildren. Example: A has child B and B has child C, so the count is 1 and A is
        // rejected. It reads the database, not the in-memory tree that may have been cut.
        String SQL = "SELECT\n" +
                "\tcount(0)\n" +
                "FROM\n" +
                "\tms03_organization\n" +
                "WHERE\n" +
                "\tIsDelete = 0\n" +
                "AND ParentID IN (\n" +
                "\tSELECT\n" +
                "\t\tTID\n" +
                "\tFROM\n" +
                "\t\tms03_organization\n" +
                "\tWHERE\n" +
                "\t\tIsDelete = 0\n" +
                "\tAND ParentID = ?1\n" +
                ");";
        // The query's single value comes back as a string; 0 is passed as the fallback when
        // converting it.
        int nodeCount = Utils.obj2int(DBHelper.getStringByArgs(SQL, new String[]{nodeTID}),0);
        return nodeCount>0;
    }
@Override
public void onDestroy() {
    // Unregistered before super so the listener cannot fire on a destroyed fragment.
    LocalBroadcast_WhenOnOrgHadDeleted.unregister(this);
    super.onDestroy();
}

    /**
     * Only swaps the adapter's data; callers update mSelectedOrgNodeList and the breadcrumb bar
     * themselves.
     */
    private boolean showChildNodeList(ITreeNode itemData) {
        List<ITreeNode> childNodeList = itemData.getChilds();
        if(childNodeList==null||childNodeList.isEmpty()){
            ToastEx.makeTextAndShowShort("当前组织已经为最下层，没有子组织");
            return false;
        }
        mInnerAdapter.setOriginalItems(childNodeList);
        mInnerAdapter.refresh();
        return true;
    }

    /**
     * Checks strict ancestors only, walking up via getParentNode, so nodes must implement
     * ITreeNodeEx. Example: with B in the set, C whose parent is B returns true, while B itself
     * returns false here.
     */
    private boolean isTheParentOrgIDHadDownload(ITreeNode itemData){
        if(itemData==null){
            return false;
        }
        ITreeNodeEx parentNode = ((ITreeNodeEx) itemData).getParentNode();
        if(parentNode==null){
            return false;
        }
        if(mHadDownloadOrgIDList.contains(String.valueOf(parentNode.getID()))){
            return true;
        }
        return isTheParentOrgIDHadDownload(parentNode);
    }

    /**
     * Rebuilt from scratch on every path change: a separator icon goes between names and the last
     * name gets the highlighted background.
     */
    private void refreshOrgNameNavigationBar(){
        mSelectedOrgNameListLayout.removeAllViews();
        for (int i = 0; i < mSelectedOrgNodeList.size(); i++) {
            if (i != 0) {
                View ic = mInflater.inflate(R.layout.work_org_ic, null, false);
                mSelectedOrgNameListLayout.addView(ic, mLayoutParams);
            }
            View view = createChildView(mSelectedOrgNodeList.get(i));
            mSelectedOrgNameListLayout.addView(view, mLayoutParams);
            if(i==mSelectedOrgNodeList.size()-1) {
                view.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);
            }
        }
        refreshImageDownRootEnable();
    }

    private View createChildView(ITreeNode orgDB) {
        View view = mInflater.inflate(R.layout.work_manager_down_oragranzation_title_item, null, false);
        ((TextView) view.findViewById(R.id.txvOrgName)).setText(orgDB.getName());
        // The tag is the node's index in the path at build time; each path change rebuilds all
        // views, so the tags stay current.
        view.setTag(mSelectedOrgNodeList.indexOf(orgDB));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                ITreeNode orgListEntity = mSelectedOrgNodeList.get(index);
                showChildNodeList(orgListEntity);
                // Drops everything after the tapped crumb. Example: path [Root, A, B], tap A at
                // index 1, A's children are listed and the path becomes [Root, A].
                mSelectedOrgNodeList.subList(index + 1, mSelectedOrgNodeList.size()).clear();
                refreshOrgNameNavigationBar();
            }
        });
        return view;
    }

    public void refreshImageDownRootEnable(){
        ITreeNode currentSelectItem = mSelectedOrgNodeList.get(mSelectedOrgNodeList.size()-1);
        // Disabled for the literal fake root ID, an already queued org, or one under a queued
        // ancestor.
        boolean isNeedDisable = "FakeRootOrgId".equals(String.valueOf(currentSelectItem.getID()))||
                mHadDownloadOrgIDList.contains(String.valueOf(currentSelectItem.getID()))||
                        isTheParentOrgIDHadDownload(currentSelectItem);
        imgDownloadRoot.setEnabled(!isNeedDisable);
        imgDownloadRoot.setImageResource(isNeedDisable?0 : R.drawable.ic_download_dark);
        // This only ever shows the button, never hides it; the case is a lone root with no
        // children to drill into.
        if(mSelectedOrgNodeList.size() == 1&&(currentSelectItem.getChilds()==null||currentSelectItem.getChilds().isEmpty())) {
            imgDownloadRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each row's icon has three states: drill-down arrow for parents, download for leaves not yet
     * covered, and no icon, disabled, otherwise.
     */
    public class InnerAdapter extends BaseAdapterEx2<ITreeNode>{

        public InnerAdapter(Context context, List<ITreeNode> items) {
            super(context, R.layout.manager_organization_item, items);
        }

        @Override
        public View getView(final int position, View reuseView, ViewGroup parent, final ITreeNode itemData) {
            ((TextView)reuseView.findViewById(R.id.txvOrgName)).setText(itemData.getName());
            ImageView imgDownloadItem=reuseView.findViewById(R.id.imgDownLoad);
            // Parents get an arrow and cannot be downloaded from the row; the arrow opens them as
            // the row's tap does.
            if(itemData.getChilds() != null&&!itemData.getChilds().isEmpty()){
                imgDownloadItem.setImageResource(R.drawable.ic_right_indicator);
                imgDownloadItem.setContentDescription("下一级");
                imgDownloadItem.setEnabled(true);
                imgDownloadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ListView) parent).performItemClick(reuseView, position, getItemId(position));
                    }
                });
            }else if(!mHadDownloadOrgIDList.contains(String.valueOf(itemData.getID()))&&!isTheParentOrgIDHadDownload(itemData)){
                imgDownloadItem.setImageResource(R.drawable.ic_download_dark);
                imgDownloadItem.setContentDescription("下载");
                imgDownloadItem.setEnabled(true);
                // The node is stored on the icon so the click reads the node currently bound to
                // this reused view.
                imgDownloadItem.setTag(itemData);
                imgDownloadItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ITreeNode orgEntity = (ITreeNode) v.getTag();
                        String orgId = orgEntity.getID().toString();
                        String orgName = orgEntity.getName().toString();
                        startDownLoadOrganization(orgId,orgName);
                    }
                });
            }else{
                imgDownloadItem.setImageResource(0);
                imgDownloadItem.setContentDescription(null);
                imgDownloadItem.setEnabled(false);
            }
            // The download-time text is always hidden in this list.
            reuseView.findViewById(R.id.txvDownLoadTime).setVisibility(View.GONE);
            return reuseView;
        }

        @Override
        protected List<ITreeNode> performFiltering(List<ITreeNode> originalItems, CharSequence filterParam, Object... moreFilters) {
            // A null, empty or blank-free-empty filter returns the original list itself, not a
            // copy.
            if(originalItems==null||originalItems.isEmpty()||TextUtils.isEmpty(filterParam)){
                return originalItems;
            }
            List<ITreeNode> filterItems = new ArrayList<>();
            for(ITreeNode itemData : originalItems ){
                // Case-sensitive substring match on the org name; matching rows keep their
                // original order.
                if(itemData.getName().toString().contains(filterParam)){
                    filterItems.add(itemData);
                }
            }
            return filterItems;
        }
    }

    /**
     * Records, in order: each path node not yet queued and not already added in this call, flagged
     * non-leaf with the previous path node as parent; then the target, flagged leaf with status 0
     * and the last path node as parent. Example: path [Root, A] with nothing queued, downloading
     * leaf L under A saves Root with no parent, A with parent Root, and L with parent A.
     */
    public void startDownLoadOrganization(String orgId, String orgName){
        ToastEx.showLong("开始后台下载中");
        List<ManagerDownOrganizationEntity> managerDownOrganizationList = new ArrayList<>();
        List<String> addedOrgIds = new ArrayList<>();
        for (int i = 0; i < mSelectedOrgNodeList.size(); i++) {
            ITreeNode itemData = mSelectedOrgNodeList.get(i);
            if(itemData !=null && !mHadDownloadOrgIDList.contains(itemData.getID().toString())&&!addedOrgIds.contains(itemData.getID().toString())){
                ManagerDownOrganizationEntity managerDownOrg  = getBaseDownOrganizationEntity();
                managerDownOrg.setTID(itemData.getID().toString());
                managerDownOrg.setOrgName(itemData.getName().toString());
                managerDownOrg.setIsLeafNode("0");
                if(i>0){
                    managerDownOrg.setParentID(mSelectedOrgNodeList.get(i-1).getID().toString());
                }
                managerDownOrganizationList.add(managerDownOrg);
                addedOrgIds.add(managerDownOrg.getTID());
            }
        }
        ManagerDownOrganizationEntity currentOrg = getBaseDownOrganizationEntity();
        currentOrg.setTID(orgId);
        currentOrg.setOrgName(orgName);
        currentOrg.setIsLeafNode("1");
        currentOrg.setStatus("0");

        ITreeNode parentNode = mSelectedOrgNodeList.get(mSelectedOrgNodeList.size()-1);
        currentOrg.setParentID(parentNode.getID().toString());
        // Here the path loop has already produced any record for this org, so currentOrg is not
        // added; instead every descendant's download record is deleted through the service.
        if(currentOrg.getTID().equals(currentOrg.getParentID())){
            //下载的是当前导航栏最后一个组织本身：删除其所有下级组织的已下载记录
            List<ITreeNode> thisNodeAllChildNodeList = new ArrayList<>();
            getAllChildNode(thisNodeAllChildNodeList,parentNode);
            for(ITreeNode itemNodeData : thisNodeAllChildNodeList){
                ITreeNodeEx itemNodeParentData = ((ITreeNodeEx) itemNodeData).getParentNode();
                ManagerDownOraganzationThreadService.deleteOrg(itemNodeData.getID().toString(),itemNodeParentData==null?null:itemNodeParentData.getID().toString());
            }
        }else{
            managerDownOrganizationList.add(currentOrg);
        }

        // Only the target ID is added to the set; path nodes saved as non-leaf records are not.
        mHadDownloadOrgIDList.add(currentOrg.getTID());
        new ManagerDownOrganizationEntity.Dao(getContext()).save(managerDownOrganizationList);
        startDownloadOrganization(orgId,orgName,parentNode.getID().toString());
        mInnerAdapter.refresh();
    }

    /**
     * Depth-first, pre-order collection of all descendants, excluding thisNode; a null node or
     * null child list adds nothing.
     */
    private void getAllChildNode(List<ITreeNode> childNodeAllList,ITreeNode thisNode){
        if(thisNode==null){
            return;
        }
        List<ITreeNode> childNodeList = thisNode.getChilds();
        if(childNodeList==null||childNodeList.isEmpty()){
            return;
        }
        for(ITreeNode itemNodeData : childNodeList){
            childNodeAllList.add(itemNodeData);
            getAllChildNode(childNodeAllList,itemNodeData);
        }
    }

    /**
     * Each record starts not deleted and stamped with the inner clock's current date.
     */
    private ManagerDownOrganizationEntity getBaseDownOrganizationEntity(){
        ManagerDownOrganizationEntity orgDBModel = new ManagerDownOrganizationEntity();
        orgDBModel.setIsDelete("0");
        orgDBModel.setDownTime(VSfaInnerClock.getCurrentYMD3());
        return orgDBModel;
    }

    /**
     * The parent ID extra is added only when non-empty; the broadcast is sent before the service
     * is started for the same org.
     */
    private void startDownloadOrganization(String thisOrgID,String thisOrgName,String parentOrgId) {
        Intent intent = new Intent("manager_down_organization_filter");
        intent.putExtra("接受到下载的组织IDkey", thisOrgID);
        if (!TextUtils.isEmpty(parentOrgId)) {
            intent.putExtra("接受到下载的组织ID的父key", parentOrgId);
        }
        intent.putExtra("当前下载组织的状态key", "0");
        intent.putExtra("接受到下载的组织名称key", thisOrgName);
        LocalBroadcastUtils.sendBroadcast(intent);
        ManagerDownOraganzationThreadService.startDownloadOraganization(getActivity(),thisOrgID);
    }
}
