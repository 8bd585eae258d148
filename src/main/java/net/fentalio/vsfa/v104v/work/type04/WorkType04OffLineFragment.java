/*
 * Lets the user browse an organization tree kept for offline work and pick a customer to visit
 * from a leaf organization, whose customers are read from a separate local SQLite file named by
 * that organization's ID. onCreateView reads the work template from the arguments, starts a
 * location request and builds the root title, then lists either the child organizations or the
 * customers. The row linearContain holds the current path as tagged title views separated by
 * icons, and mClickLeaf holds the organization whose customers are shown. Customer lists take
 * visit states from the workflow and are re-sorted by distance once a valid fix arrives, and the
 * search box filters whichever list is visible. Returns from the download screen and from a visit
 * come back through onActivityResult, which rebuilds the path or reloads the customers.
 */
package net.fentalio.vsfa.v104v.work.type04;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.AlertDialogActivity;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.ImageButtonEx;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.CustomerNearbyListAdapter;
import net.fentalio.vsfa.v104v.work.WorkStepState;
import net.fentalio.vsfa.v104v.work.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v104v.work.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v104v.work.entity.WorkCustomerEntity;

/**
 * 工作流程04的业务代表离线巡访的Fragment
 */
public class WorkType04OffLineFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener, TextWatcher, LocationReceivedListener {
    /**
     * Request code for the download-by-organization screen; onActivityResult treats result code 99
     * as "a node was picked" and RESULT_OK as "tree was reloaded".
     */
    private static final int START_INTENT_OF_REQUEST_CODE = 100;
    /**
     * Request code for the customer visit screen; on return the customers of mClickLeaf are
     * reloaded and the search text is cleared.
     */
    private static final int START_INTENT_OF_VISIT_CODE = 101;
    /**
     * Path row: title views tagged with their ITreeNode, separated by untagged icon views, root
     * first.
     */
    private LinearLayout linearContain;
    /**
     * Empty-state view; changeListViewVisility and changeCustomerAdapterList decide when it shows.
     */
    private ScrollView mEmptyScrollView;
    private ListView listview_organzation;
    private ListView listview_customer;
    private EditText edtSearch;
    private InnerAdapter mInnerAdapter;
    private BaiduLocation mBaiduLocation;
    /**
     * Last accepted fix, null until onReceivedValidLocation accepts one; attached to each customer
     * so distances can be computed for sorting.
     */
    private LocationEx mLocation;
    private LayoutInflater mInflater;
    /**
     * One params object is shared by every view added to the path row, so the gravity set in
     * onCreateView applies to all of them.
     */
    final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Organization whose customers are on screen; cleared while browsing child organizations, used
     * to reload after a visit and stored as the org ID of the visiting state.
     */
    private ITreeNode mClickLeaf;
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * When this is null or empty, getLastWorkStepState and getVisitingCustomerState return null
     * and no workflow state is read or written.
     */
    private String mMS137_WorkTemplateEntity_TID;
    /**
     * Created on first use; read it only through getWorkByAdapter.
     */
    private CustomerNearbyListAdapter mWorkByAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public WorkType04OffLineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        Bundle bundle = getArguments();
        // The template arrives as JSON in the arguments; if it does not parse, the TID stays null
        // and the workflow state lookups return null.
        String json = bundle.getString("当前工作模版Entity对应的JSON");
        mMS137_WorkTemplateEntity = JsonUtils.fromJson(json, MS137_WorkTemplateEntity.class);
        if(mMS137_WorkTemplateEntity!=null) {
            mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
        }
        View view = inflater.inflate(R.layout.work_type_04_off_line_visit, container, false);
        // The location request starts at once; the fix arrives later through
        // onReceivedValidLocation on this fragment.
        mBaiduLocation = new BaiduLocation(getActivity());
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(),this);
        // Root is the last downloaded organization node, or a single node built from the logged-in
        // organization when nothing has been downloaded.
        ITreeNode mOrgRoot = getPersonRootOrganEntity();
        initView(view, mOrgRoot);
        View inflatChildview = createChildView(mOrgRoot);
        // Gravity is set before the first addView; because the params object is shared, later path
        // views get it too.
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearContain.addView(inflatChildview, mLayoutParams);
        //顶级有子孩子就说明有子组织
        if ((List<ITreeNode>) mOrgRoot.getChilds() == null
                || mOrgRoot.getChilds().isEmpty()) {
            // A root with no child organizations goes straight to its customers;
            // changeCustomerAdapterList sets list visibility itself.
            changeCustomerAdapterList(mOrgRoot.getID().toString());
        } else {
            // Otherwise the organization list, already filled with the root's children in
            // initView, is shown and the customer list hidden.
            this.changeListViewVisility(View.VISIBLE, View.GONE);
        }
        return view;
    }

    /**
     * Builds one path title tagged with its node; tapping it cuts the path back to that title and
     * lists its children again.
     */
    private View createChildView(ITreeNode treeNode) {
        View mChildView = mInflater.inflate(R.layout.work_manager_down_oragranzation_title_item, null, false);
        ((TextView) mChildView.findViewById(R.id.txvOrgName)).setText(treeNode.getName());
        mChildView.setTag(treeNode);
        mChildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ITreeNode node = (ITreeNode) v.getTag();
                // The tapped title is found by node ID; separator icons have no tag, so the null
                // check skips them.
                int position = -1;
                //找到当前层级位置
                for (int i = 0, j = linearContain.getChildCount(); i < j; i++) {
                    ITreeNode temp = (ITreeNode) linearContain.getChildAt(i).getTag();
                    if (temp != null && temp.getID().equals(node.getID())) {
                        position = i;
                        break;
                    }
                }
                if (position == -1) return;
                //当前已经是最后一条记录
                if (position == linearContain.getChildCount() - 1) return;
                //需要调整节点，移动position位置到最后
                linearContain.removeViews(position + 1, linearContain.getChildCount() - 1 - position);
                // The shown leaf no longer lies on the path, so it is dropped before the child
                // list is shown.
                mClickLeaf = null;
                v.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);

                List<ITreeNode> childs = node.getChilds();
                // A node without children only shows a toast; the path stays cut back to it.
                if (childs != null && !childs.isEmpty()) {
                    //更新适配器
                    changeAdapterOriginData(childs);
                    changeListViewVisility(View.VISIBLE, View.GONE);
                    mEmptyScrollView.setVisibility(View.GONE);
                    changeTitleBarCount(0);
                } else {
                    ToastEx.makeTextAndShowShort("没有找到当前的组织下的子组织");
                }
            }
        });
        return mChildView;
    }

    /**
     * Separator between path titles; it carries no tag, which the title click handler relies on.
     */
    private View createICView() {
        return mInflater.inflate(R.layout.work_org_ic, null, false);
    }

    @Override
    public void onDestroy() {
        // Stops the location client so no callback reaches a destroyed fragment.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    /**
     * @return 已下载组织树的最后一个节点, 没有时返回当前登录人所属的组织
     */
    private ITreeNode getPersonRootOrganEntity() {
        // Picks the last entity the DAO returns; when the list is empty, a node is built from the
        // last login's org ID and a name looked up by SQL.
        ITreeNode mTreeNode = null;
        ManagerDownOrganizationEntity.Dao dao = new ManagerDownOrganizationEntity.Dao(getActivity());
        List<ManagerDownOrganizationEntity> downOrganizationEntityList = dao.getManagerHadDownOrganizationTree();

        if (downOrganizationEntityList.size() > 0) {
            mTreeNode = downOrganizationEntityList.get(downOrganizationEntityList.size() - 1);
        } else {
            String lastLoginPersonID = VSfaConfig.getLastLoginEntity().getOrgID();
            String lastPersonBelongsOrgName = DBHelper.getStringByArgs(
                    R.string.sql_get_person_belon_org_name_by_id, new String[]{lastLoginPersonID});
            mTreeNode = new ManagerDownOrganizationEntity();
            mTreeNode.setID(lastLoginPersonID);
            mTreeNode.setName(lastPersonBelongsOrgName);
        }
        return mTreeNode;
    }

    /**
     * @param sourceNode 目标节点
     * @return 从目标节点到根节点的节点列表
     */
    private List<ITreeNodeEx> findParentNode(ITreeNodeEx sourceNode) {
        // Walks getParentNode recursively, so the list starts at sourceNode and ends at the root;
        // C under B under A gives [C, B, A].
        List<ITreeNodeEx> list = new ArrayList<>();
        if (sourceNode.getParentNode() == null) {
            list.add(sourceNode);
            return list;
        }
        list.add(sourceNode);
        list.addAll(findParentNode(sourceNode.getParentNode()));
        return list;
    }

    /**
     * @param rootTreeNode 根节点
     * @param desTID       需要查询的节点的ID
     * @return 返回树的节点, 没有的话返回null
     */
    private ITreeNode findNodeFromRootTree(ITreeNode rootTreeNode, String desTID) {
        // Depth-first search; only nodes whose child list is null are compared with desTID, while
        // a node with a child list is searched through its children.
        List<ITreeNode> childs = rootTreeNode.getChilds();
        if (childs == null) {
            if (rootTreeNode.getID().equals(desTID)) {
                return rootTreeNode;
            } else {
                return null;
            }
        }
        ITreeNode resultTree = null;
        for (ITreeNode childTree : childs) {
            resultTree = findNodeFromRootTree(childTree, desTID);
            // The first match in child order is returned; a null result moves on to the next
            // child.
            if (resultTree != null && resultTree.getID().equals(desTID)) {
                return resultTree;
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取返回的组织ID
        if (requestCode == START_INTENT_OF_REQUEST_CODE) {
            // Result 99 carries the ID of the node chosen on the download screen.
            if (resultCode == 99) {
                String desORGID = data.getStringExtra("立即拜访选中节点的key");
                //根据当前ID查找数据
                if (mClickLeaf != null && mClickLeaf.getID().equals(desORGID)) {
                    return;
                } else mClickLeaf = null;
                // This local variable hides the field, which is set only at the end; the tree is
                // read again so it includes the newest download, and the ITreeNodeEx cast gives
                // access to parent nodes.
                ITreeNodeEx mClickLeaf = (ITreeNodeEx) findNodeFromRootTree((ITreeNodeEx) getPersonRootOrganEntity(), desORGID);
                if (mClickLeaf != null) {
                    //当前有值的时候
                    linearContain.removeAllViews();
                    // The path runs leaf to root, so the loop walks it backwards: [C, B, A]
                    // becomes A, icon, B, icon, C, with no icon after the last title because of
                    // the break at i == 0.
                    List<ITreeNodeEx> direction = findParentNode(mClickLeaf);
                    for (int i = direction.size() - 1; i >= 0; i--) {
                        ITreeNodeEx item = direction.get(i);
                        View pView = createChildView(item);
                        linearContain.addView(pView, mLayoutParams);
                        if (i == 0) break;
                        View pIcView = createICView();
                        linearContain.addView(pIcView, mLayoutParams);
                    }
                    //修改样式
                    changeTitle();
                    changeTitleBarCount(0);
                    changeCustomerAdapterList(desORGID);
                    // The field is set only when the node was found; otherwise the path and lists
                    // stay as they were.
                    this.mClickLeaf = direction.get(0);
                }
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                // After a download the tree is read again and the screen resets to its new root.
                ITreeNode mOrgRoot = getPersonRootOrganEntity();
                //顶级有子孩子就说明有子组织
                if ((List<ITreeNode>) mOrgRoot.getChilds() == null
                        || mOrgRoot.getChilds().size() == 0) {
                    // A root without children becomes the shown leaf and its customers are loaded,
                    // as in onCreateView.
                    linearContain.removeAllViews();
                    linearContain.addView(createChildView(mOrgRoot), mLayoutParams);
                    mClickLeaf = mOrgRoot;
                    changeCustomerAdapterList(mOrgRoot.getID().toString());
                    return;
                } else {
                    // A root with children resets the path to the root title and lists its
                    // children with no leaf selected.
                    linearContain.removeAllViews();
                    mClickLeaf = null;
                    View inflatChildview = createChildView(mOrgRoot);
                    mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                    linearContain.addView(inflatChildview, mLayoutParams);
                    mInnerAdapter.setOriginalItems((List<ITreeNode>) mOrgRoot.getChilds() == null ? new ArrayList<ITreeNode>() : mOrgRoot.getChilds());
                    mInnerAdapter.refresh();
                    changeListViewVisility(View.VISIBLE, View.GONE);
                    if ((List<ITreeNode>) mOrgRoot.getChilds() == null
                            || mOrgRoot.getChilds().size() == 0)
                        mEmptyScrollView.setVisibility(View.VISIBLE);
                    else mEmptyScrollView.setVisibility(View.GONE);
                    changeTitleBarCount(0);
                }
            } else {
                return;
            }
        } else if (requestCode == START_INTENT_OF_VISIT_CODE) {
            // Reloads the leaf's customers so the visit just finished shows its new status and
            // position.
            if (mClickLeaf != null) {
                changeCustomerAdapterList(mClickLeaf.getID().toString());
            }
            // Clearing the text also fires afterTextChanged with an empty filter.
            edtSearch.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化View
     */
    private void initView(View view, ITreeNode node) {
        ImageButtonEx mBtnOne = (ImageButtonEx) view.findViewById(R.id.imgBtnOne);
        mBtnOne.setVisibility(View.VISIBLE);
        mBtnOne.setImageResource(R.drawable.ic_download);
        // The download screen gets the same arguments this fragment received, and answers through
        // START_INTENT_OF_REQUEST_CODE.
        mBtnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ManagerDownByOrganizationActivity.class);
                intent.putExtras(getArguments());
                startActivityForResult(intent, START_INTENT_OF_REQUEST_CODE);
            }
        });
        View mBtnTwo = view.findViewById(R.id.imgBtnTwo);
        mBtnTwo.setVisibility(View.GONE);
        linearContain = (LinearLayout) view.findViewById(R.id.linearContain);

        //初始化搜索栏
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        edtSearch.setHint("请输入组织架构名称");

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Pulling to refresh only asks for a new fix; the spinner stops in onReceivedValidLocation
        // or after the sort completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(),WorkType04OffLineFragment.this);
                }
            });
        }
        listview_organzation = (ListView) view.findViewById(R.id.listview);
        //创建组织列表
        mInnerAdapter = new InnerAdapter(getContext(), (List<ITreeNode>) node.getChilds() != null ? node.getChilds() : new ArrayList<ITreeNode>());
        listview_organzation.setAdapter(mInnerAdapter);
        // Both lists share this listener; onItemClick tells them apart by adapter type.
        listview_organzation.setOnItemClickListener(this);

        //客户
        listview_customer = (ListView) view.findViewById(R.id.listview_customer);
        listview_customer.setAdapter(getWorkByAdapter());
        listview_customer.setOnItemClickListener(this);
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listview_customer,mSwipeRefreshLayout);

        // Must be set before changeListViewVisility is first called from onCreateView.
        mEmptyScrollView = (ScrollView)view.findViewById(R.id.empty);
    }
    /**
     * 更新AdapterList的状态
     */
    private void changeListViewVisility(int oranVisible, int custmerVisitble) {
        // With the customer list visible, the empty view follows the adapter's emptiness and
        // pull-to-refresh is on; otherwise both are off. Callers wanting the empty view with both
        // lists hidden set it after this call.
        listview_organzation.setVisibility(oranVisible);
        listview_customer.setVisibility(custmerVisitble);
        if(custmerVisitble == View.VISIBLE){
            mEmptyScrollView.setVisibility(getWorkByAdapter().isEmpty() ? View.VISIBLE : View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
        }else{
            mEmptyScrollView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * 更改adapter显示的数据源
     *
     */
    private void changeAdapterOriginData(List<ITreeNode> list) {
        // An empty list is ignored, so the previous items stay in the adapter.
        if (list.isEmpty()) return;
        mInnerAdapter.setOriginalItems(list);
        mInnerAdapter.refresh();
    }
    /**
     * 修改Title的样式
     */
    private void changeTitle() {
        // The last child gets the highlighted background and every other child, separator icons
        // included, the unchecked background.
        for (int i = 0; i < linearContain.getChildCount(); i++) {
            View mView = linearContain.getChildAt(i);
            if (i == linearContain.getChildCount() - 1) {
                mView.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);
            } else {
                mView.setBackgroundResource(R.drawable.work_radio_unchecked);
            }
        }
    }

    /**
     * 更改客户适配器
     *
     * @param oraganNodeKey 組織ID
     */
    private void changeCustomerAdapterList(String oraganNodeKey) {
        // The organization ID is used directly as the database file name, so each downloaded
        // organization has its own file.
        final String dbName = oraganNodeKey;
        //先找路径下是否有数据库 没有则显示提示没有树否则查询数据库
        VSfaApplication appl = VSfaApplication.getInstance();
        File dbFilePath = appl.getDatabasePath(dbName);
        // No file means nothing was downloaded for this organization: both lists hidden and the
        // empty view shown.
        if (!dbFilePath.exists()) {
            //都没有直接显示提示
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            return;
        }
        OrganizatioinDownDBOpenHelper dbHelper = new OrganizatioinDownDBOpenHelper(getContext(), dbName, "");
        // The table-existence query is filled with "Customers"; a null or non-numeric result
        // parses to 0 and counts as no table.
        String sql = getString(R.string.sql_exsit_table);
        sql = String.format(sql, "Customers");
        String count = dbHelper.getString(sql);
        if (Utils.obj2int(count, 0) == 0) {
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            // The helper is closed on each early return and before building entities, since only
            // the row list is needed after this.
            dbHelper.close();
            return;
        }
        //如果數據為空 直接顯示提示信息
        List<ContentValues> workbyEntity = dbHelper.getList("select * from Customers");
        if (workbyEntity.size() == 0) {
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            dbHelper.close();
            return;
        }
        dbHelper.close();
        mEmptyScrollView.setVisibility(View.GONE);
        //把这些数据存放在adapter的原始数据中
        ArrayList<CustomerEntity> list = new ArrayList<>(workbyEntity.size());
        HashMap<String,CustomerEntity> customerEntityEntityHashMap = new HashMap<>(workbyEntity.size()) ;
        for (ContentValues contentValues : workbyEntity) {
            CustomerEntity entity = new CustomerEntity();
            entity.setValues(contentValues);
            entity.setCurrentLocation(mLocation);
            entity.PersonInCharge = JsonUtils.fromJson(TextUtils.valueOfNoNull(contentValues.get("PersonInCharge")),String[].class);
            list.add(entity);
            customerEntityEntityHashMap.put(entity.getTID(),entity);
        }
        //拜訪狀態修改
        changeCustomerStatu(list, customerEntityEntityHashMap);
        //重新排序
        if (mLocation != null) {
            onReceivedValidLocationAndSort(list, getWorkByAdapter());
        }
        //更改客户Adapter的数据源
        getWorkByAdapter().setOriginalItems(list);
        getWorkByAdapter().refresh();
        changeListViewVisility(View.GONE, View.VISIBLE);
        // The count shown is the number of customers loaded for this organization.
        changeTitleBarCount(list.size());
    }

    /**
     * @param list       工作流程中所有数据库中的客户
     * @param customerEntityHashMap 按TID索引的客户
     */
    private void changeCustomerStatu(List<CustomerEntity> list, HashMap<String, CustomerEntity> customerEntityHashMap) {
        List<CustomerEntity> customerEntityList = new ArrayList<>();
        List<CustomerEntity> temp = new ArrayList<>();
        //将工作流程中拜访完成的客户取出
        CustomerEntity.CustomerDao workByDao = new CustomerEntity.CustomerDao(getContext());
        // Customers already visited under this work template, read from the local customer DAO.
        List<CustomerEntity> customers = workByDao.getVisitedCustomerList(mMS137_WorkTemplateEntity.getTID());

        if (customers.size() > 0) {
            CustomerEntity temp3;
            for (CustomerEntity customer : customers) {
                // Visited customers that are not in this organization's database are skipped.
                temp3 = customerEntityHashMap.get(customer.getTID());
                if(temp3 == null){
                    continue;
                }
                // Status 3 marks a finished visit; the comparator puts such customers last.
                temp3.setVisitStatusCodeString(String.valueOf(3));
                customerEntityList.add(temp3);
                if (!temp.contains(temp3))
                    temp.add(temp3);
            }
        }
        //拜訪完成的在list中移除
        if (temp.size() > 0) {
            // The same instances found through the map are removed and appended, so finished
            // visits move to the end in DAO order.
            list.removeAll(temp);
        }
        if (customerEntityList.size() > 0) {
            //拜訪完成的添加值列表中
            list.addAll(customerEntityList);
        }
        //工作步驟拜訪中狀態修改的列表並將狀態修改即重新定位
        CustomerEntity visitingCustomer = getLastCustomerVisit();
        if (visitingCustomer != null) {
            CustomerEntity temp2 = customerEntityHashMap.get(visitingCustomer.getTID());
            // If that customer belongs to this organization, its loaded entity is marked 1 and
            // moved to the top; otherwise the saved entity itself is inserted at the top.
            if(temp2!=null) {
                temp2.setVisitStatusCodeString(String.valueOf(1));
                list.remove(temp2);
                list.add(0, temp2);
            }else{
                visitingCustomer.setVisitStatusCodeString(String.valueOf(1));
                list.add(0, visitingCustomer);
            }
        }
    }

    /**
     * Organization list adapter: shows node names and filters them by name.
     */
    public class InnerAdapter extends BaseAdapterEx2<ITreeNode> {

        public InnerAdapter(Context context, List<ITreeNode> items) {
            super(context, R.layout.work_type_04_off_line_visit_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ITreeNode itemData) {
            // The item layout's root view must be a TextView for this cast.
            TextView mTextView = (TextView) convertView;
            mTextView.setText(itemData.getName());
            return convertView;
        }

        @Override
        protected List<ITreeNode> performFiltering(List<ITreeNode> originalItems, CharSequence constraint, Object... params) {
            // An empty constraint returns the original list; otherwise a case-sensitive substring
            // match on the name.
            if (TextUtils.isEmpty(constraint)) return originalItems;
            List<ITreeNode> mNewList = new ArrayList<>();
            for (ITreeNode treeNode : originalItems) {
                if (treeNode.getName().toString().contains(constraint)) {
                    mNewList.add(treeNode);
                }
            }
            return mNewList;
        }
    }

    private void onItemClickOfCustAdapter(AdapterView<?> parent, int position) {
        final CustomerEntity curCustomer = (CustomerEntity) parent.getAdapter().getItem(position);
        // A visit proceeds only when no workflow state or last visited ID exists, or when the
        // tapped customer is the one being visited; any other customer gets a message naming the
        // unfinished visit.
        final WorkStepState latestWorkStepState = getLastWorkStepState();
        if (latestWorkStepState == null
                || TextUtils.isEmpty(latestWorkStepState.getLastVisitCustomerID())
                || curCustomer.getTID().equals(latestWorkStepState.getLastVisitCustomerID())
                ) {
            //Nothing
        } else {
            AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, latestWorkStepState.getLastVisitCustomerName()));
            return;
        }
        Intent data = new Intent();
        data.putExtras(getArguments());
        // The next screen's class name comes from the arguments; a name that does not resolve
        // throws a RuntimeException.
        String className = data.getStringExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()");
        try {
            data.setClass(getContext(), Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // The chosen customer is passed as WorkCustomerEntity JSON, with its work customer group
        // ID as a separate extra.
        data.putExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)", JsonUtils.toJson(WorkCustomerEntity.changeCustomer2WorkCustomerEntity(curCustomer)));
        data.putExtra("通过搜索下载客户的中的工作客户组id", curCustomer.getWorkCustomerGroupID());
        // The visiting state records the customer JSON, and the org ID when a leaf is set, before
        // launch; getLastCustomerVisit reads it back to pin this customer at the top.
        WorkStepVisitingCustomerState visitingCustomerState = getVisitingCustomerState();
        if (visitingCustomerState != null) {
            visitingCustomerState.setCustomer(JsonUtils.toJson(curCustomer));
        }
        if(mClickLeaf!=null && visitingCustomerState != null)
            visitingCustomerState.setOrgId(mClickLeaf.getID().toString());
        startActivityForResult(data, START_INTENT_OF_VISIT_CODE);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Dispatches by adapter class, since the organization and customer lists share this
        // listener.
        if (parent.getAdapter() instanceof InnerAdapter) {
            onItemClickOfOrgAdapter(((InnerAdapter) parent.getAdapter()).getItem(position));
        } else if (parent.getAdapter() instanceof CustomerNearbyListAdapter) {
            onItemClickOfCustAdapter(parent, position);
        }
    }

    private void onItemClickOfOrgAdapter(ITreeNode node) {
        List<ITreeNode> childs = node.getChilds();
        // A node with children is appended to the path after an icon and its children replace the
        // organization list; no leaf is selected, so the count is reset to 0.
        if (childs != null && !childs.isEmpty()) {
            //有子孩子
            mClickLeaf = null;
            View inflatChildview = createChildView(node);
            View pIcView = createICView();
            linearContain.addView(pIcView, mLayoutParams);
            linearContain.addView(inflatChildview, mLayoutParams);
            changeTitle();
            changeAdapterOriginData(childs);
            changeTitleBarCount(0);
        } else {
            //判断是否有子客户
            changeCustomerAdapterList(node.getID().toString());
            mClickLeaf = node;
            View inflatChildview = createChildView(node);
            View pIcView = createICView();
            linearContain.addView(pIcView, mLayoutParams);
            linearContain.addView(inflatChildview, mLayoutParams);
            changeTitle();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters whichever list is visible with the trimmed text.
        String filterData = s.toString().trim();
        if (listview_organzation.getVisibility() == View.VISIBLE) {
            mInnerAdapter.filter(filterData);
        } else {
            // With no customers loaded, only the count is reset.
            if (getWorkByAdapter().getOriginaItems() == null
                    || getWorkByAdapter().getOriginaItems().isEmpty()) {
                changeTitleBarCount(0);
                return;
            }
            // Customer filtering runs synchronously over the original items; the filtered list
            // becomes the shown items and its size the count.
            List<CustomerEntity> list = getWorkByAdapter().performFiltering(getWorkByAdapter().getOriginaItems()
                    , filterData.toString());
            getWorkByAdapter().setItems(list);
            getWorkByAdapter().refresh();
            changeTitleBarCount(list != null ? list.size() : 0);
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx Location) {
        // A latitude or longitude of exactly zero is treated as no fix. After the first valid fix
        // the location client is closed, and a later fix needs the swipe refresh.
        if (Location != null && Location.getLatitude() != 0.00 && Location.getLongitude() != 0.00) {
            //定位成功
            mLocation = Location;
            BaiduLocation.closeSilently(mBaiduLocation);
            try {
                synchronized (WorkType04OffLineFragment.this) {
                    // With no customers loaded there is nothing to sort, so only the spinner is
                    // stopped.
                    if(getWorkByAdapter().getOriginaItems() == null ||getWorkByAdapter().getOriginaItems().isEmpty()){
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                  // Attaches the new fix to every loaded customer before the sort.
                  for(CustomerEntity customerEntity : getWorkByAdapter().getOriginaItems()){
                      customerEntity.setCurrentLocation(Location);
                  }
                    onReceivedValidLocationAndSort(getWorkByAdapter().getOriginaItems(), getWorkByAdapter());
                }
            }catch (Exception ex) {
                // Any failure is logged, so the fix is still kept in mLocation.
                LogEx.e("onReceivedValidLocation", ex);
            }
        } else {
            // A rejected fix only stops the spinner.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void onReceivedValidLocationAndSort(final List<CustomerEntity> entitys, final CustomerNearbyListAdapter mWorkByAdapter) {
        // The copy is sorted in the background; the original list is replaced only in
        // onPostExecute on the UI thread.
        final List<CustomerEntity> sorted = new ArrayList<>(entitys);
        new AsyncTask<Void, Void, List<CustomerEntity>>() {
            @Override
            protected List<CustomerEntity> doInBackground(Void... voids) {
                try {
                    // Sorting runs off the UI thread on a copy taken on the UI thread. Only
                    // onPostExecute touches the adapter's list and the refresh spinner.
                    synchronized (entitys) {
                        for (CustomerEntity entity : sorted) {
                            // Uses the mLocation field as it is when the task runs.
                            entity.setCurrentLocation(mLocation);
                        }
                        //根據和用戶位置重排序
                        Collections.sort(sorted, new Comparator<CustomerEntity>() {
                            @Override
                            public int compare(CustomerEntity lhs, CustomerEntity rhs) {
                                //当前工作步骤状态流程中的客户 不参与排序
                                if (lhs.getVisitStatusCode() == 1 && rhs.getVisitStatusCode() != 1) {
                                    return -1;
                                }
                                if (rhs.getVisitStatusCode() == 1 && lhs.getVisitStatusCode() != 1) {
                                    return 1;
                                }
                                //已拜访完成的客户排在最后
                                if (lhs.getVisitStatusCode() == 3 && rhs.getVisitStatusCode() != 3) {
                                    return 1;
                                }
                                if (rhs.getVisitStatusCode() == 3 && lhs.getVisitStatusCode() != 3) {
                                    return -1;
                                }
                                double distance1 = lhs.getDistance();
                                double distance2 = rhs.getDistance();
                                // Equal distances, including two unknown ones (-1), compare as 0
                                // before any replacement.
                                if (distance1 == distance2) return 0;
                                // An unknown distance (-1) becomes Double.MAX_VALUE, so distances
                                // 120, -1 and 45 sort as 45, 120, -1.
                                if (distance1 == -1) {
                                    distance1 = Double.MAX_VALUE;
                                }
                                if (distance2 == -1) {
                                    distance2 = Double.MAX_VALUE;
                                }
                                return distance1 > distance2 ? 1 : -1;
                            }
                        });
                        return sorted;
                    }
                } catch (Exception e) {
                    // On an exception the task returns null, and onPostExecute leaves the list
                    // order unchanged.
                    LogEx.e("DownloadCustomerActivity", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<CustomerEntity> result) {
                // The adapter is refreshed and the spinner stopped whether or not sorting
                // succeeded.
                if (result != null) {
                    entitys.clear();
                    entitys.addAll(result);
                }
                mWorkByAdapter.refresh();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute();

    }

    private CustomerNearbyListAdapter getWorkByAdapter() {
        // Created on first call, so every caller shares one adapter instance.
        if (mWorkByAdapter == null) {
            mWorkByAdapter = new CustomerNearbyListAdapter(getActivity(), new ArrayList<CustomerEntity>());
        }
        return mWorkByAdapter;
    }

    /**
     * 更改顶部的可点击的未完成的工作数
     */
    private void changeTitleBarCount(int notCompletedCount) {
        ((WorkType04MainVisitActivity)getActivity()).changeTitleBarCount(0, notCompletedCount);
    }

    private WorkStepState getLastWorkStepState(){
        // A new state object keyed by the template TID on each call; null when there is no TID.
        return TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)?null:new WorkStepState(mMS137_WorkTemplateEntity_TID);
    }

    private CustomerEntity getLastCustomerVisit() {
        if(mMS137_WorkTemplateEntity==null){
            return null;
        }

        WorkStepVisitingCustomerState workStepVisitingCustomerState = getVisitingCustomerState();

        if (workStepVisitingCustomerState == null) {
            return null;
        } else {
            // The saved customer JSON becomes an entity marked with status 1; null when there is
            // no template, no state or unparsable JSON.
            CustomerEntity customer = JsonUtils.fromJson(workStepVisitingCustomerState.getCustomer(), CustomerEntity.class);
            if (customer == null) {
                return null;
            }
            customer.setVisitStatusCodeString(String.valueOf(1));
            return customer;
        }
    }

    private WorkStepVisitingCustomerState getVisitingCustomerState() {
        // Same pattern as getLastWorkStepState: null without a TID, otherwise a new state keyed by
        // it.
        return TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)?null:new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_TID);
    }
}
