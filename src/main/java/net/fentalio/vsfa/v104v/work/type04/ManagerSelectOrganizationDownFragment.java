/*
 * Lets a manager browse the organization tree below their own organization and queue organizations
 * for background download. initData loads the tree, picks the starting node and loads the IDs
 * already downloaded; initView needs that node, because the list and the breadcrumb bar both start
 * from it. mSelectedOrgNodeList is the breadcrumb path, root first, and is shared by list clicks,
 * breadcrumb clicks and both download buttons. A download saves the path and the chosen node as
 * ManagerDownOrganizationEntity rows, marks the ID as downloaded, broadcasts the start and hands
 * the ID to ManagerDownOraganzationThreadService.
 */
package net.fentalio.vsfa.v104v.work.type04;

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
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;
import net.fentalio.vsfa.v102v.customer.OrganizationTreeEntity;

public class ManagerSelectOrganizationDownFragment extends VSfaBaseFragment {

    /**
     * Shared by every view in the breadcrumb bar; onCreateView sets its gravity to centre
     * vertically before any view uses it.
     */
    private final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LayoutInflater mInflater;
    private LinearLayout mSelectedOrgNameListLayout;
    private ImageView imgDownloadRoot;

    /**
     * Index 0 is the current user's root node and the last element is the node whose children the
     * list shows; breadcrumb clicks truncate it and list clicks append to it.
     */
    private final List<ITreeNode> mSelectedOrgNodeList = new ArrayList<>();
    private InnerAdapter mInnerAdapter;
    private ITreeNode mCurrentPersonRootOrgEntity = null;
    /**
     * IDs are held as strings, so every lookup converts getID() with toString() or String.valueOf.
     */
    private Set<String> mHadDownloadOrgIDList = new HashSet<>();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // When initData fails it has already shown an error box, so no layout is inflated and the
        // fragment gets no view.
        if(!initData())return null;
        View view = inflater.inflate(R.layout.manager_organization_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData, so the deletion listener lives only as long as
        // the fragment.
        LocalBroadcast_WhenOnOrgHadDeleted.unregister(this);
        super.onDestroy();
    }

    private boolean initData() {
        OrganizationTreeEntity.OrganizationEntityDao dao = new OrganizationTreeEntity.OrganizationEntityDao(getActivity());
        List<OrganizationTreeEntity> organizationEntityList = dao.getListOrganizationEntity();
        // Under this build flag the tree is trimmed so that nodes whose getLevel() is 3 lose their
        // children.
        if(BuildConfig.IS_DEV_FOR_JML) {
            initData_RemoveUnnecessaryOrg(organizationEntityList, 4);
        }

        // The first top-level entity that yields a node wins: under the flag that is simply the
        // first entity; otherwise it is the first tree containing the last login's OrgID.
        for (ITreeNode item : organizationEntityList) {
            if(BuildConfig.IS_DEV_FOR_JML){
                mCurrentPersonRootOrgEntity = item;
            }else {
                mCurrentPersonRootOrgEntity = findCurrentUserNode(item);
            }
            if (mCurrentPersonRootOrgEntity != null) {
                break;
            }
        }
        // Also reached when the DAO returns no entities, because the loop never assigns.
        if (mCurrentPersonRootOrgEntity == null) {
            MessageUtils.showErrorMessageBox(getActivity(), "数据异常", "无法获取当前帐号所在的组织架构", true);
            return false;
        }
        mHadDownloadOrgIDList.addAll(ManagerDownOrganizationEntity.Dao.getHadDownloadOrgIdList());
        // When an organization is reported deleted, its ID is dropped, so its row and the root
        // button become downloadable again.
        LocalBroadcast_WhenOnOrgHadDeleted.register(this, new LocalBroadcast_WhenOnOrgHadDeleted.OnOrgHadDeletedListener() {
            @Override
            public void onOrgHadDeleted(String orgID) {
                mHadDownloadOrgIDList.remove(orgID);
                mInnerAdapter.refresh();
                refreshImageDownRootEnable();
            }
        });
        return true;
    }

    /**
     * Recursive pass: with retainMaxLevel 4, an item at level 3 has its child list cleared, and
     * items at any other level recurse into their children; null or empty lists end the recursion.
     */
    private void initData_RemoveUnnecessaryOrg(List<OrganizationTreeEntity> source, int retainMaxLevel) {
        if(!BuildConfig.IS_DEV_FOR_JML)return;
        if(source == null || source.size() == 0)return;
        List<OrganizationTreeEntity> list = source;
        for (OrganizationTreeEntity item:list){
            if(item.getLevel() == retainMaxLevel -1){//最多保留第4层
                if(item.getChilds() != null && item.getChilds().size() !=0){
                    item.getChilds().clear();
                }
            }else {
                initData_RemoveUnnecessaryOrg(item.getChilds(),retainMaxLevel);
            }
        }

    }

    /**
     * Depth-first, pre-order search for the node whose ID equals the last login's OrgID; it
     * returns the first match, or null.
     */
    private ITreeNode findCurrentUserNode(ITreeNode source){
        if(source.getID().equals(VSfaConfig.getLastLoginEntity().getOrgID())){
            return source;
        }

        if(source.getChilds() == null || source.getChilds().size() ==0)return null;
        for (ITreeNode item : source.getChilds()) {
            ITreeNode result = findCurrentUserNode(item);
            if(result != null){
                return result;
            }
        }
        return null;
    }

    private void initView(View view) {
        mSelectedOrgNameListLayout = (LinearLayout) view.findViewById(R.id.linearContain);
        imgDownloadRoot = (ImageView)view.findViewById(R.id.imgDownLoadRoot);
        if(BuildConfig.IS_DEV_FOR_JML){
            imgDownloadRoot.setVisibility(View.GONE);
        }else{
            // Acts on the last breadcrumb node, the organization whose children are currently
            // listed.
            imgDownloadRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ITreeNode orgEntity = mSelectedOrgNodeList.get(mSelectedOrgNodeList.size() - 1);
                    // Refuses any node that has grandchildren, so only leaves and parents of
                    // leaves can be downloaded from here.
                    if(isTheNodeHadTooMuchChildLevel(orgEntity.getID().toString())){
                        ToastEx.makeTextAndShowLong("只能下载叶子结点及叶子父节点的客户！");
                        return;
                    }

                    String orgID = orgEntity.getID().toString();
                    String orgName = orgEntity.getName().toString();
                    startDownLoadOrganization(orgID,orgName);
                    // startDownLoadOrganization has already added the ID to the downloaded set, so
                    // this switches the button to its disabled icon.
                    refreshImageDownRootEnable();
                }
            });
        }

        EditText txvSearchHint = (EditText) view.findViewById(R.id.edtSearch);
        txvSearchHint.setHint("请输入组织架构名称");
        txvSearchHint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchKeyWord = s.toString().trim();
                // Filters only the child list currently shown, not the whole tree.
                mInnerAdapter.filter(searchKeyWord);
            }
        });
        view.findViewById(R.id.imgBtnOne).setVisibility(View.GONE);
        view.findViewById(R.id.imgBtnTwo).setVisibility(View.GONE);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The list starts with the children of the user's root node; the root itself appears only
        // in the breadcrumb bar.
        listView.setAdapter(mInnerAdapter = new InnerAdapter(getContext(), mCurrentPersonRootOrgEntity.getChilds()));
        listView.setOnItemClickListener(new OnItemClickListenerEx<ITreeNode>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, ITreeNode currentItem) {
                // A click on a leaf shows a toast and leaves the path unchanged; only nodes with
                // children are pushed.
                if (!showChildNodeList(currentItem)) return;
                mSelectedOrgNodeList.add(currentItem);
                refreshOrgNameNavigationBar();
            }
        });

        // Added after the adapter exists, so the first breadcrumb refresh can show the root and
        // set the root button state.
        mSelectedOrgNodeList.add(mCurrentPersonRootOrgEntity);
        refreshOrgNameNavigationBar();
    }

    //检测一下选中节点是否只能以叶子的形式下载
    private boolean isTheNodeHadTooMuchChildLevel(String orgID){
        // Counts non-deleted organizations whose parent is a non-deleted child of orgID, i.e. its
        // grandchildren. For A→B→C the count is 1 for A and 0 for B.
        String countStr = DBHelper.getStringByArgs("SELECT\n" +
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
                ");",new String[]{orgID});
        if(Utils.obj2int(countStr,0)>0)return true;
        return false;
    }

    /**
     * 点击下一级时显示子节点
     */
    private boolean showChildNodeList(ITreeNode parentNodeEntity) {
        List<ITreeNode> childOrgEntityList = parentNodeEntity.getChilds();
        if (childOrgEntityList == null || childOrgEntityList.isEmpty()) {
            ToastEx.makeTextAndShowShort("当前组织已经为最下层，没有子组织");
            return false;
        }
        mInnerAdapter.setOriginalItems(childOrgEntityList);
        mInnerAdapter.refresh();
        return true;
    }

    /**
     * Rebuilt from scratch on every path change, with indicator views between the names and the
     * last name highlighted. A three-node path gives five views: name, icon, name, icon, name.
     */
    private void refreshOrgNameNavigationBar() {
        mSelectedOrgNameListLayout.removeAllViews();
        for (int i = 0; i < mSelectedOrgNodeList.size(); i++) {
            if (i != 0) {
                View indicatorView = mInflater.inflate(R.layout.work_org_ic, null, false);
                mSelectedOrgNameListLayout.addView(indicatorView, mLayoutParams);
            }
            View childView = createChildView(mSelectedOrgNodeList.get(i));
            mSelectedOrgNameListLayout.addView(childView, mLayoutParams);

            if (i == mSelectedOrgNodeList.size() - 1) {
                childView.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);
            }
        }

        refreshImageDownRootEnable();
    }

    private View createChildView(ITreeNode orgEntity) {
        View view = mInflater.inflate(R.layout.work_manager_down_oragranzation_title_item, null, false);
        TextView txvOrgName = (TextView) view.findViewById(R.id.txvOrgName);
        txvOrgName.setText(orgEntity.getName());
        // The tag is the node's position at build time; it stays valid because the bar is rebuilt
        // after every path change.
        view.setTag(mSelectedOrgNodeList.indexOf(orgEntity));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int addToIndex = (int) view.getTag();
                ITreeNode orgEntity = mSelectedOrgNodeList.get(addToIndex);
                showChildNodeList(orgEntity);
                // Drops every crumb after the clicked one; clicking the last crumb removes
                // nothing.
                mSelectedOrgNodeList.subList(addToIndex + 1, mSelectedOrgNodeList.size()).clear();

                refreshOrgNameNavigationBar();
            }
        });
        return view;
    }


    public class InnerAdapter extends BaseAdapterEx2<ITreeNode> {

        public InnerAdapter(Context context, List<ITreeNode> objects) {
            super(context, R.layout.manager_organization_item, objects);
        }

        @Override
        protected List<ITreeNode> performFiltering(List<ITreeNode> source, CharSequence constraint, Object... args) {
            // An empty constraint returns the source unchanged; matching is a case-sensitive
            // substring test on the name.
            if (source == null || source.isEmpty() || TextUtils.isEmpty(constraint)) return source;
            List<ITreeNode> result = new ArrayList<>();
            for (ITreeNode item : source) {
                if (item.getName().toString().contains(constraint)) result.add(item);
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final ITreeNode currentItem) {
            TextView txvOrgName = (TextView) convertView.findViewById(R.id.txvOrgName);
            txvOrgName.setText(currentItem.getName());
            ImageView imgDownLoad = ((ImageView) convertView.findViewById(R.id.imgDownLoad));
            // Nodes with children get a disabled arrow; opening them is left to the list's item
            // click.
            if (currentItem.getChilds() != null && !currentItem.getChilds().isEmpty()) {//显示"进入下一级"
                imgDownLoad.setImageResource(R.drawable.ic_right_indicator);
                imgDownLoad.setEnabled(false);
            } else {
                // A leaf is blocked if it, or any ancestor, is already in the downloaded set.
                if (mHadDownloadOrgIDList.contains(String.valueOf(currentItem.getID()))
                    || (isTheParentOrgIDHadDownload(currentItem))) {//显示不可下载的标识
                    imgDownLoad.setImageResource(R.drawable.ic_download_unable);
                    imgDownLoad.setEnabled(false);
                } else {//显示下载按钮
                    imgDownLoad.setImageResource(R.drawable.ic_download);
                    imgDownLoad.setEnabled(true);
                    // Rows are reused, so the node travels in the tag and the listener reads it at
                    // click time rather than capturing a stale row.
                    imgDownLoad.setTag(currentItem);
                    imgDownLoad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ITreeNode orgEntity = (ITreeNode)view.getTag();
                            String orgID = orgEntity.getID().toString();
                            String orgName = orgEntity.getName().toString();
                            startDownLoadOrganization(orgID, orgName);
                        }
                    });
                }
            }
            TextView txvDownLoadTime = ((TextView) convertView.findViewById(R.id.txvDownLoadTime));
            // The download-time field is hidden on every row.
            txvDownLoadTime.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Walks parent links up to the root and returns true at the first downloaded ancestor; the
     * cast requires every node to implement ITreeNodeEx.
     */
    private boolean isTheParentOrgIDHadDownload(ITreeNode orgEntity){
        if(orgEntity == null)return false;
        ITreeNodeEx parentEntity = ((ITreeNodeEx) orgEntity).getParentNode();
        if(parentEntity == null)return false;
        if(mHadDownloadOrgIDList.contains(String.valueOf(parentEntity.getID()))){
            return true;
        }
        return isTheParentOrgIDHadDownload(parentEntity);
    }

    /**
     * Pre-order collection of every descendant of item; item itself is not added.
     */
    private void getAllChildNode(List<ITreeNode> allChild, ITreeNode item) {
        if (item == null||item.getChilds()== null || item.getChilds().isEmpty()) return;
        for (ITreeNode treeNodeEntity : item.getChilds()) {
            allChild.add(treeNodeEntity);
            getAllChildNode(allChild, treeNodeEntity);
        }
    }

    public void refreshImageDownRootEnable(){
        List<ITreeNode> list = mSelectedOrgNodeList;
        // Reads the last crumb, so the path must be non-empty, which holds once initView has added
        // the root.
        ITreeNode orgEntity = list.get(list.size()-1);
        boolean isHadDownLoad =(mHadDownloadOrgIDList.contains(String.valueOf(orgEntity.getID()))
                || (isTheParentOrgIDHadDownload(orgEntity)));
        imgDownloadRoot.setEnabled(!isHadDownLoad);
        imgDownloadRoot.setImageResource(isHadDownLoad?R.drawable.ic_download_unable:R.drawable.ic_download);
    }

    //录数据库的时候,需要把中间组织层的也给录进去
    public void startDownLoadOrganization(String orgID, String orgName) {
        // Path nodes not yet downloaded become intermediate rows (IsLeafNode "0") whose ParentID
        // is the previous crumb; hasAddTid keeps a node that appears twice from being saved twice.
        ToastEx.showLong("开始后台下载中");
        List<ITreeNode> list = mSelectedOrgNodeList;
        List<ManagerDownOrganizationEntity> updateList = new ArrayList<>();
        List<String> hasAddTid = new ArrayList<>();

        for(int i = 0;i<list.size();i++){
            ITreeNode orgEntity = list.get(i);
            if(orgEntity != null){
                if(!mHadDownloadOrgIDList.contains(orgEntity.getID().toString())&&!hasAddTid.contains(orgEntity.getID().toString())){
                    ManagerDownOrganizationEntity downOrg = getBaseDownOrganizationEntity();
                    downOrg.setTID(orgEntity.getID().toString());
                    downOrg.setOrgName(orgEntity.getName().toString());
                    downOrg.setIsLeafNode("0");
                    if(i>0){
                        downOrg.setParentID(list.get(i-1).getID().toString());
                    }
                    updateList.add(downOrg);
                    hasAddTid.add(downOrg.getTID());
                }
            }
        }
        //最后一个是要点击下载的，另外造这个对象去录数据库
        ManagerDownOrganizationEntity downOrg = getBaseDownOrganizationEntity();
        downOrg.setTID(orgID);
        downOrg.setOrgName(orgName);
        downOrg.setIsLeafNode("1");
        downOrg.setStatus("0");
        // The target row's parent is the last crumb; for a row-button download that is the node
        // whose children are listed.
        ITreeNode selectedLastEntity = list.get(list.size()-1);
        downOrg.setParentID(selectedLastEntity.getID().toString());

        // The root button passes the last crumb itself, so TID equals ParentID. For a path [R, A],
        // A is saved as an intermediate row and every descendant of A is deleted instead of a leaf
        // row being added.
        if(downOrg.getTID().equals(downOrg.getParentID())){
            //ID和父ID相同时，删除选中组织下所有子组织的数据
            List<ITreeNode> childList = new ArrayList<>();
            getAllChildNode(childList,selectedLastEntity);
            for(ITreeNode item:childList){
                ITreeNodeEx itemParent = ((ITreeNodeEx) item).getParentNode();
                ManagerDownOraganzationThreadService.deleteOrg(item.getID().toString(),itemParent == null?null:itemParent.getID().toString());
            }
        }else{
            updateList.add(downOrg);
        }
        // Marked before the adapter refresh below, so the row shows the disabled icon at once.
        mHadDownloadOrgIDList.add(downOrg.getTID());
        new ManagerDownOrganizationEntity.Dao(getContext()).save(updateList);

        // The parent passed is the last crumb's ID, which equals orgID for root-button downloads.
        startDownloadOrganization(orgID, orgName, selectedLastEntity.getID().toString());

        mInnerAdapter.refresh();
    }

    private void startDownloadOrganization(String orgID, String orgName,String parentOrgId) {
        //发送广播
        Intent localIntentDown = new Intent("manager_down_organization_filter");
        localIntentDown.putExtra("接受到下载的组织IDkey", orgID);
        if(!TextUtils.isEmpty(parentOrgId)){
            localIntentDown.putExtra("接受到下载的组织ID的父key", parentOrgId);
        }
        localIntentDown.putExtra("当前下载组织的状态key", "0");
        localIntentDown.putExtra("接受到下载的组织名称key", orgName);
        LocalBroadcastUtils.sendBroadcast(localIntentDown);

        ManagerDownOraganzationThreadService.startDownloadOraganization(ManagerSelectOrganizationDownFragment.this.getActivity(), orgID);
    }

    //新增默认Entity
    private ManagerDownOrganizationEntity getBaseDownOrganizationEntity(){
        // Every new row starts with IsDelete "0" and today's date from VSfaInnerClock.
        ManagerDownOrganizationEntity downOrg = new ManagerDownOrganizationEntity();
        downOrg.setIsDelete("0");
        downOrg.setDownTime(VSfaInnerClock.getCurrentYMD3());
        return downOrg;
    }

}
