/*
 * Lets the user walk a downloaded organization tree and then visit one of the customers stored for
 * a leaf organization. A row of crumb views, with separator icons between them, records the path
 * from the root, and the shared mClickLeaf marks the leaf whose customers are shown. The
 * organization list and the customer list take turns being visible. Customer rows are read from a
 * per-organization database file, merged with visited and visiting state, and sorted by distance
 * once a location fix arrives. initView must run before any crumb is built or any list is toggled,
 * because it assigns linearContain, both list views and the two hidden buttons.
 */
package net.fentalio.vsfa.v031v.worktemplate.type04;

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
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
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
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepState;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchDialogV2;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSearchOptionsV2;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapActivity;
import net.fentalio.vsfa.v102v.customer.map.CustomerMapCallBack;
import net.fentalio.vsfa.v104v.work.type04.OrganizatioinDownDBOpenHelper;

public class WorkType04OffLineFragment extends VSfaBaseFragment implements AdapterView.OnItemClickListener, TextWatcher, LocationReceivedListener {
    /**
     * Request code for the download screen; onActivityResult only reacts to results that carry it.
     */
    private static final int START_INTENT_OF_REQUEST_CODE = 100;
    private LayoutInflater mInflater;
    private ListView listview_organzation, listview_customer;
    private LinearLayout linearContain;
    private EditText edtSearch;
    private BaiduLocation mBaiduLocation;
    private LocationEx mLocation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScrollView mEmptyScrollView;
    /**
     * Leaf organization whose customers are loaded; onResume reloads them from it, and a customer
     * click records its ID as the organization being visited.
     */
    private ITreeNode mClickLeaf;
    protected MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Stays null when the JSON argument does not parse, and getLastWorkStepState then returns
     * null.
     */
    private  String mMS137_WorkTemplateEntity_TID;
    private InnerAdapter mInnerAdapter;

    /**
     * Created lazily by getWorkByAdapter, so code should read it through that method rather than
     * through this field.
     */
    private CustomerListNearbyAdapter mWorkByAdapter;

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The argument key must match the one the caller put in the bundle; the same bundle is
        // later passed on to the download and work-step screens.
        String JSON = getArguments().getString("当前工作模版Entity对应的JSON");
        mMS137_WorkTemplateEntity = JsonUtils.fromJson(JSON, MS137_WorkTemplateEntity.class);
        if (mMS137_WorkTemplateEntity != null) {
            mMS137_WorkTemplateEntity_TID = mMS137_WorkTemplateEntity.getTID();
        }

        View rootView = inflater.inflate(R.layout.work_type_04_off_line_visit, container, false);
        mBaiduLocation = new BaiduLocation(getActivity());
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        // Starts the first location request; its fix arrives in onReceivedValidLocation, which
        // sorts any customers already loaded.
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
        ITreeNode rootNode = getPersonRootOrganEntity();
        // initView has to come before createChildView and changeListViewVisility, since both use
        // views that initView assigns.
        initView(rootView, rootNode);
        View icView = createChildView(rootNode);
        // mLayoutParams is one shared instance, so this gravity applies to every crumb and
        // separator added with it later.
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearContain.addView(icView, mLayoutParams);
        // A root with no children is itself the leaf, so its customers are shown right away
        // instead of an organization list.
        if (rootNode.getChilds() == null || rootNode.getChilds().isEmpty()) {
            changeCustomerAdapterList(rootNode.getID().toString());
            mClickLeaf = rootNode;
        } else {
            changeListViewVisility(View.VISIBLE, View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops location updates before the fragment goes, so no fix is delivered to a destroyed
        // fragment.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    /**
     * @param nodes 当前的要显示的子节点(组织）,如果有改变,就通知adatper
     */
    private void changeAdapterOriginData(List<ITreeNode> nodes) {
        // An empty list leaves the adapter's previous items in place.
        if (nodes.isEmpty()) {
            return;
        }
        mInnerAdapter.setOriginalItems(nodes);
        mInnerAdapter.refresh();
    }

    /**
     * Shared by every crumb and separator view added to linearContain.
     */
    final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

    /**
     * * 创建TitieBar
     */
    private View createChildView(ITreeNode parent) {
        // Builds one crumb; the node is stored as the view's tag so a click can find its position
        // in the row.
        View child = mInflater.inflate(R.layout.work_manager_down_oragranzation_title_item, null, false);
        TextView txvName = (TextView) child.findViewById(R.id.txvOrgName);
        txvName.setText(parent.getName());
        child.setTag(parent);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the early returns below, so even a click on the last crumb clears
                // the selected leaf.
                mClickLeaf = null;
                int index = -1;
                ITreeNode tag = (ITreeNode) v.getTag();
                // Separator icons have no tag and are skipped; crumbs are matched by node ID
                // because getPersonRootOrganEntity rebuilds the node objects on each call.
                for (int i = 0; i < linearContain.getChildCount(); i++) {
                    View at = linearContain.getChildAt(i);
                    ITreeNode treeNode = (ITreeNode) at.getTag();
                    if (treeNode != null && treeNode.getID().equals(tag.getID())) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }
                // Clicking the crumb that is already last changes nothing.
                if (index == linearContain.getChildCount() - 1) {
                    return;
                }
                // Drops every view after the clicked crumb. With a row of Root, icon, A, icon, B
                // (5 views), a click on A at index 2 removes 2 views and leaves Root, icon, A.
                linearContain.removeViews(index + 1, linearContain.getChildCount() - 1 - index);
                v.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);
                List<ITreeNode> childs = tag.getChilds();
                // Only reachable for a crumb that has no children but is not last; the row is
                // trimmed while the lists stay as they were.
                if (childs == null || childs.isEmpty()) {
                    ToastEx.makeTextAndShowShort("没有找到当前的组织下的子组织");
                    return;
                }
                //刷新组织
                changeAdapterOriginData(childs);
                changeListViewVisility(View.VISIBLE, View.GONE);
                mEmptyScrollView.setVisibility(View.GONE);
                changeTitleBarCount(0);
            }
        });
        return child;
    }

    /**
     * Separator between crumbs; it has no tag, so the crumb lookups skip it.
     */
    private View createICView() {
        return mInflater.inflate(R.layout.work_org_ic, null, false);
    }

    private void initView(View rootView, ITreeNode rootNode) {
        ImageButtonEx imgBtnDownLoad = (ImageButtonEx) rootView.findViewById(R.id.imgBtnOne);
        imgBtnDownLoad.setImageResource(R.drawable.ic_download_dark);
        imgBtnDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same arguments go to the download screen, and its result comes back through
                // onActivityResult with this request code.
                Intent intent = new Intent(getContext(), ManagerDownByOrganizationActivity.class);
                intent.putExtras(getArguments());
                startActivityForResult(intent, START_INTENT_OF_REQUEST_CODE);
            }
        });
        imgBtnTwo = (ImageButton) rootView.findViewById(R.id.imgBtnTwo);
        imgBtnTwo.setImageResource(R.drawable.ic_baidumap_dark);
        // The map and filter buttons start hidden; changeListViewVisility shows them only together
        // with the customer list.
        imgBtnTwo.setVisibility(View.GONE);
        imgBtnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Customer taps on the map go through the same check as a list tap, and the map
                // gets the adapter's current items whenever it asks for a refresh.
                CustomerMapActivity.start(getContext(), getWorkByAdapter().getItems(), new CustomerMapCallBack() {
                    @Override
                    public void onCustomerClick(CustomerEntity customer) {
                        onItemClickOfCustAdapter(customer);
                    }

                    @Override
                    public List<CustomerEntity> onCustomerListNeedRefresh() {
                        return getWorkByAdapter().getItems();
                    }
                });
            }
        });
        imgBtnThree = (ImageButton) rootView.findViewById(R.id.imgBtnThree);
        imgBtnThree.setImageResource(R.drawable.ic_filtrate_dark);
        imgBtnThree.setVisibility(View.GONE);
        imgBtnThree.setOnClickListener(new View.OnClickListener() {
            private CustomerListSearchDialogV2 mCustomerListSearchOptionDialog;

            @Override
            public void onClick(View v) {
                // The dialog is created on the first click and reused, so options chosen earlier
                // stay with it.
                if (mCustomerListSearchOptionDialog == null) {
                    mCustomerListSearchOptionDialog = new CustomerListSearchDialogV2(getContext(), new CustomerListSearchDialogV2.InterfaceForDialog() {
                        @Override
                        public void onSure(CustomerListSearchOptionsV2 options) {
                            if (getWorkByAdapter() != null) {
                                getWorkByAdapter().filter(options);
                            }

                        }
                    });
                }
                // The dialog receives the unfiltered items, so it can build its options from every
                // loaded customer and not just the filtered subset.
                mCustomerListSearchOptionDialog.show(getWorkByAdapter().getOriginaItems());
            }
        });



        linearContain = (LinearLayout) rootView.findViewById(R.id.linearContain);
        edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.addTextChangedListener(this);
        edtSearch.setHint("请输入组织架构名称");
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh only asks for a new location; the fix then re-sorts the
                    // customers and stops the spinner.
                    mBaiduLocation.beginGetLocation(VSfaConfig.getGPSConfig().getBasePrecision(), WorkType04OffLineFragment.this);
                }
            });
        }
        listview_organzation = (ListView) rootView.findViewById(R.id.listView);
        // A root with a null child list gets an empty list, so the adapter never receives null.
        mInnerAdapter = new InnerAdapter(getContext(), rootNode.getChilds() != null ? rootNode.getChilds() : new ArrayList<ITreeNode>());
        listview_organzation.setAdapter(mInnerAdapter);
        listview_organzation.setOnItemClickListener(this);
        listview_customer = (ListView) rootView.findViewById(R.id.listview_customer);
        listview_customer.setAdapter(getWorkByAdapter());
        // Both lists share this fragment as click listener; onItemClick tells them apart by
        // adapter type.
        listview_customer.setOnItemClickListener(this);
        WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listview_customer, mSwipeRefreshLayout);
        mEmptyScrollView = (ScrollView) rootView.findViewById(R.id.empty);

    }

/**
 * The first argument sets the organization list; the second sets the customer list together with
 * the map and filter buttons.
 */
private void changeListViewVisility(int visibility, int customerVisibility) {
        listview_organzation.setVisibility(visibility);
        listview_customer.setVisibility(customerVisibility);
        imgBtnThree.setVisibility(customerVisibility);
        imgBtnTwo.setVisibility(customerVisibility);
        // The empty view and pull-to-refresh are active only while customers are shown, and the
        // empty view only when the adapter has no rows.
        if (customerVisibility == View.VISIBLE) {
            mEmptyScrollView.setVisibility(!getWorkByAdapter().isEmpty() ? View.GONE : View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mEmptyScrollView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_INTENT_OF_REQUEST_CODE) {
            // Result 99 carries the key of a node the download screen picked for an immediate
            // visit.
            if (resultCode == 99) {
                String key = data.getStringExtra("立即拜访选中节点的key");
                // When that node's customers are already shown, the bar and list are left
                // unchanged.
                if (mClickLeaf != null && mClickLeaf.getID().equals(key)) {
                    return;
                }
                mClickLeaf = null;
                // The tree is re-read from the database, and the cast needs ITreeNodeEx for the
                // parent links that findParentNode follows.
                ITreeNodeEx root = (ITreeNodeEx) getPersonRootOrganEntity();
                ITreeNodeEx nodeEx = (ITreeNodeEx) findNodeFromRootTree(root, key);
                if (nodeEx != null) {
                    linearContain.removeAllViews();
                    // The list holds the found node first and the root last, so the loop below
                    // walks it backwards to build the row from the root down.
                    List<ITreeNodeEx> nodes = findParentNode(nodeEx);
                    // For nodes [C, B, Root] the row becomes Root, icon, B, icon, C; the break
                    // skips the separator after the last crumb.
                    for (int i = nodes.size() - 1; i >= 0; i--) {
                        View child = createChildView(nodes.get(i));
                        linearContain.addView(child, mLayoutParams);
                        if (i == 0) {
                            break;
                        }
                        View ic = createICView();
                        linearContain.addView(ic, mLayoutParams);

                    }
                    changeTitle();
                    changeTitleBarCount(0);
                    changeCustomerAdapterList(key);
                    // Index 0 is the found node itself, which is now the leaf whose customers are
                    // listed.
                    mClickLeaf = (ITreeNode) nodes.get(0);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                ITreeNode root = getPersonRootOrganEntity();
                // Whether or not the root has children, the bar goes back to the root crumb alone.
                linearContain.removeAllViews();
                View orgTitle = createChildView(root);
                mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                linearContain.addView(orgTitle, mLayoutParams);
                // After a download the root is treated as in onCreateViewEx: a childless root
                // lists its own customers, otherwise its children are shown.
                if (root.getChilds() == null || root.getChilds().size() == 0) {
                    changeCustomerAdapterList(root.getID().toString());
                    mClickLeaf = root;
                } else {
                    changeAdapterOriginData(root.getChilds() == null ? new ArrayList<ITreeNode>() : root.getChilds());
                    changeListViewVisility(View.VISIBLE, View.GONE);
                    if (root.getChilds() == null || root.getChilds().size() == 0) {
                        mEmptyScrollView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyScrollView.setVisibility(View.GONE);
                    }
                    changeTitleBarCount(0);
                }
            }
        }
    }

    /**
     * Highlights the last view in the row and gives every other child, separator icons included,
     * the unchecked background.
     */
    private void changeTitle() {
        for (int i = 0; i < linearContain.getChildCount(); i++) {
            View child = linearContain.getChildAt(i);
            if (i == linearContain.getChildCount() - 1) {
                child.setBackgroundResource(R.drawable.title_txv_white_solid_with_bottom_line_green);
            } else {
                child.setBackgroundResource(R.drawable.work_radio_unchecked);
            }
        }
    }

    /**
     * Recursively collects the node and then its ancestors until a node has no parent; for C under
     * B under Root it returns [C, B, Root].
     */
    private List<ITreeNodeEx> findParentNode(ITreeNodeEx nodeEx) {
        List<ITreeNodeEx> result = new ArrayList<>();
        if (nodeEx.getParentNode() == null) {
            result.add(nodeEx);
        } else {
            result.add(nodeEx);
            result.addAll(findParentNode(nodeEx.getParentNode()));
        }
        return result;
    }

    /**
     * Depth-first search that returns the first matching node in child order, or null when none
     * matches.
     */
    private ITreeNode findNodeFromRootTree(ITreeNode nodeEx, String id) {
        List<ITreeNode> managerDownOrganizationEntities = nodeEx.getChilds();
        ITreeNode parent = null;
        // Only a node whose child list is null is compared with the ID; a node with a non-null
        // child list, even an empty one, only has its children searched.
        if (managerDownOrganizationEntities == null) {
            if (nodeEx.getID().equals(id)) {
                return nodeEx;
            } else {
                return null;
            }
        } else {
            for (ITreeNode entity : managerDownOrganizationEntities) {
                parent = findNodeFromRootTree(entity, id);
                if (parent != null && parent.getID().equals(id)) {
                    return parent;
                }
            }
        }

        return null;

    }

    /**
     * @return 获取系统组织架构的顶级根节点
     */
    private ITreeNode getPersonRootOrganEntity() {
        // Reads the downloaded tree from the database on every call, so each call returns new node
        // objects.
        List<ManagerDownOrganizationEntity> managerDownOrganizationEntities = new ManagerDownOrganizationEntity.Dao(getActivity()).getManagerHadDownOrganizationTree();
        ITreeNode rootNode = null;
        // With a downloaded tree, the last entry in the list is taken as the root.
        if (managerDownOrganizationEntities.size() > 0) {//如果已经下载了
            rootNode = managerDownOrganizationEntities.get(managerDownOrganizationEntities.size() - 1);
        } else {
            // Without a download, the root is a single childless node for the logged-in user's
            // organization, so its customers are requested directly.
            String orgId = VSfaConfig.getLastLoginEntity().getOrgID();
            String organa = MS03_OrganizationEntity.getSelectedOrgName(orgId);
            ManagerDownOrganizationEntity entity = new ManagerDownOrganizationEntity();
            entity.setID(orgId);
            entity.setName(organa);
            rootNode = entity;
        }
        return rootNode;
    }

    private ImageButton imgBtnThree;

    private ImageButton imgBtnTwo;


    /**
     * Lists child organizations by name and filters them from the search box.
     */
    public class InnerAdapter extends BaseAdapterEx2<ITreeNode> {

        public InnerAdapter(Context context, List<ITreeNode> data) {
            super(context, R.layout.work_type_04_off_line_visit_item, data);
        }

        @Override
        protected List<ITreeNode> performFiltering(List<ITreeNode> originaltems, CharSequence prefix, Object... params) {
            // An empty prefix returns the original list itself, which brings back every
            // organization.
            if (TextUtils.isEmpty(prefix)) {
                return originaltems;
            }
            List<ITreeNode> result = new ArrayList<>();
            for (ITreeNode down : originaltems) {
                // Uses a plain, case-sensitive substring match on the name.
                if (down.getName().toString().contains(prefix)) {
                    result.add(down);
                }
            }
            return result;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent, ITreeNode item) {
            // convertView is cast straight to TextView, so the row view handed in must be a
            // TextView.
            TextView view = (TextView) convertView;
            view.setText(item.getName());
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter type decides whether the tap drills into an organization or opens a
        // customer.
        if (parent.getAdapter() instanceof InnerAdapter) {
            InnerAdapter innerAdapter = (InnerAdapter) parent.getAdapter();
            ITreeNode clickLeaf = innerAdapter.getItem(position);
            onItemClickOfOrgAdapter(clickLeaf);
        } else if (parent.getAdapter() instanceof CustomerListNearbyAdapter) {
            CustomerEntity CustomerEntity = (net.fentalio.vsfa.v102v.customer.CustomerEntity) parent.getAdapter().getItem(position);
            onItemClickOfCustAdapter(CustomerEntity);
        }
    }

    private void onItemClickOfCustAdapter(CustomerEntity CustomerEntity) {
        WorkStepState lastStepState = getLastWorkStepState();
        // A different customer is refused while the last visit recorded for this template names
        // another customer; tapping that same customer again is allowed.
        if (lastStepState != null && !TextUtils.isEmpty(lastStepState.getLastVisitCustomerID()) && !CustomerEntity.getTID().equals(lastStepState.getLastVisitCustomerID())) {
            AlertDialogActivity.showOkMessageBox(getActivity(), R.string.info_ExistUnFinishedVisitTitle, getString(R.string.info_ExistUnFinishedWorkMsg, lastStepState.getLastVisitCustomerName()));
            return;
        }
        if (mClickLeaf != null) {
            // Records the selected leaf's organization ID in the visiting state of this template
            // before the work steps start.
            new WorkStepVisitingCustomerState(mMS137_WorkTemplateEntity_TID).setOrgId(mClickLeaf.getID().toString());
        }
        // The template TID and the fragment's own arguments go along with the customer to the
        // work-step screen.
        WorkStepManagerActivity.start(getContext(), getArguments(), mMS137_WorkTemplateEntity_TID, CustomerEntity);
    }

    private WorkStepState getLastWorkStepState() {
        WorkStepState workStepState = null;
        // Without a template TID there is no state to check, and null lets any customer through.
        if (!TextUtils.isEmpty(mMS137_WorkTemplateEntity_TID)) {
            workStepState = new WorkStepState(mMS137_WorkTemplateEntity_TID);
        }
        return workStepState;
    }

    private void onItemClickOfOrgAdapter(ITreeNode clickLeaf) {
        if (clickLeaf == null) {
            return;
        }
        List<ITreeNode> list = clickLeaf.getChilds();
        // A leaf appends its crumb and loads its customers; the organization list stays as it was,
        // hidden by changeCustomerAdapterList.
        if (list == null || list.isEmpty()) {//无子组织
            changeCustomerAdapterList(clickLeaf.getID().toString());
            mClickLeaf = clickLeaf;
            View icView = createChildView(clickLeaf);
            View ic = createICView();
            linearContain.addView(ic, mLayoutParams);
            linearContain.addView(icView, mLayoutParams);
            changeTitle();
            return;
        }
        // A branch clears the selected leaf, appends its crumb and replaces the organization list
        // with its children.
        mClickLeaf = null;
        View icView = createChildView(clickLeaf);
        View ic = createICView();
        linearContain.addView(ic, mLayoutParams);
        linearContain.addView(icView, mLayoutParams);
        changeTitle();
        changeAdapterOriginData(list);
        changeTitleBarCount(0);
    }

    private void changeCustomerAdapterList(String orgId) {
        // Each organization's customers live in a database file named by its ID; without that
        // file, both lists are hidden and the empty view is shown.
        boolean isExist = VSfaApplication.getInstance().getDatabasePath(orgId).exists();
        if (!isExist) {
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            return;
        }
        OrganizatioinDownDBOpenHelper openHelper = new OrganizatioinDownDBOpenHelper(getContext(), orgId, "");
        // Asks whether a Customers table exists; an unparsable answer counts as 0 and is treated
        // like a missing table.
        int count = Utils.obj2int(openHelper.getString(String.format(getString(R.string.sql_exsit_table), "Customers")), 0);
        if (count == 0) {
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            openHelper.close();
            return;
        }
        // Every return after the helper is opened closes it first, including the normal path
        // below.
        List<ContentValues> list = openHelper.getList("select * from Customers");
        if (list.size() == 0) {
            changeListViewVisility(View.GONE, View.GONE);
            mEmptyScrollView.setVisibility(View.VISIBLE);
            openHelper.close();
            return;
        }
        openHelper.close();
        mEmptyScrollView.setVisibility(View.GONE);


        // The map keyed by TID lets changeCustomerStatu find loaded rows by ID without scanning
        // the list.
        List<CustomerEntity> data = new ArrayList<>(list.size());
        HashMap<String, CustomerEntity> hashMap = new HashMap<>(list.size());
        for (ContentValues row : list) {
            CustomerEntity customerEntity = new CustomerEntity();
            customerEntity.setValues(row);
            customerEntity.setCurrentLocation(mLocation);
            // PersonInCharge is stored as a JSON array text; a null column becomes an empty string
            // before parsing into a String array.
            customerEntity.PersonInCharge = JsonUtils.fromJson(TextUtils.valueOfNoNull(row.get("PersonInCharge")), new String[0].getClass());
            data.add(customerEntity);
            hashMap.put(customerEntity.getTID(), customerEntity);

        }
        // Status merging reorders data before any sort runs: visited rows go to the end and the
        // visiting one goes to the front.
        changeCustomerStatu(data, hashMap);
        // Without a fix the rows keep the merged order; with one, the sort runs in the background,
        // writes its result back into data and refreshes the adapter after this method returns.
        if (mLocation != null) {
            onReceivedValidLocationAndSort(data, getWorkByAdapter());
        }
        getWorkByAdapter().setOriginalItems(data);
        getWorkByAdapter().refresh();
        changeListViewVisility(View.GONE, View.VISIBLE);
        // The count includes a visiting customer added from stored state even when it is not in
        // this organization's file.
        changeTitleBarCount(data.size());
    }

    /**
     * Moves visited customers of this template to the end of the list, and puts the customer being
     * visited at the front.
     */
    private void changeCustomerStatu(List<CustomerEntity> list, HashMap<String, CustomerEntity> hashMap) {
        List<CustomerEntity> content = new ArrayList<>();
        List<CustomerEntity> removeContent = new ArrayList<>();
        CustomerEntity.CustomerDao dao = new CustomerEntity.CustomerDao(getContext());
        // Visited rows come from a separate store and only supply scores and visit counts for
        // customers found in the map.
        List<CustomerEntity> data = dao.getVisitedCustomerList(mMS137_WorkTemplateEntity.getTID());
        if (data.size() > 0) {
            for (CustomerEntity customerEntity : data) {
                CustomerEntity customerEntity1 = hashMap.get(customerEntity.getTID());
                if (customerEntity1 == null) {
                    continue;
                }
                customerEntity1.setTenDayVisitCount(customerEntity.getTenDayVisitCount());
                customerEntity1.setTargetScore(customerEntity.getTargetScore());
                customerEntity1.setMaxScore(customerEntity.getMaxScore());
                // Status 3 is the value the comparator keeps last.
                customerEntity1.setVisitStatusCodeString(String.valueOf(3));
                content.add(customerEntity1);
                if (!removeContent.contains(customerEntity1)) {
                    removeContent.add(customerEntity1);
                }
            }
        }
        // Removing and then re-adding moves every visited row to the end, in the order the DAO
        // returned them.
        if (removeContent.size() > 0) {
            list.removeAll(removeContent);
        }
        if (content.size() > 0) {
            list.addAll(content);
        }
        // The customer being visited gets status 1, which the comparator keeps first.
        CustomerEntity customerEntity = WorkStepVisitingCustomerState.getVisitingCustomerEntityByMs137Id(mMS137_WorkTemplateEntity_TID);
        if (customerEntity != null) {
            CustomerEntity customerEntity1 = hashMap.get(customerEntity.getTID());
            // A row already loaded is moved to index 0; otherwise the stored entity is inserted
            // there, so it shows up even when the file lacks it.
            if (customerEntity1 != null) {
                customerEntity1.setVisitStatusCodeString(String.valueOf(1));
                list.remove(customerEntity1);
                list.add(0, customerEntity1);
            } else {
                customerEntity.setVisitStatusCodeString(String.valueOf(1));
                list.add(0, customerEntity);
            }
        }
    }

    @Override
    public void onReceivedValidLocation(Object sender, LocationEx location) {
        // A zero latitude or longitude is treated as no fix: the spinner stops and the current
        // order is kept.
        if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        mLocation = location;
        // One valid fix ends the request; pull-to-refresh starts a new one.
        BaiduLocation.closeSilently(mBaiduLocation);
        try {
            synchronized (this) {
                // With no customers loaded there is nothing to sort, so only the spinner is
                // stopped.
                if (getWorkByAdapter().getOriginaItems() == null || getWorkByAdapter().getOriginaItems().isEmpty()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Each entity gets the new location so its distance can be computed for the sort.
                for (net.fentalio.vsfa.v102v.customer.CustomerEntity CustomerEntity : getWorkByAdapter().getOriginaItems()) {
                    CustomerEntity.setCurrentLocation(location);
                }
                onReceivedValidLocationAndSort(getWorkByAdapter().getOriginaItems(), getWorkByAdapter());
            }
        } catch (Exception ex) {
            LogEx.e("onReceivedValidLocation", ex);
        }
    }

    /**
     * The caller's list is changed only in onPostExecute, on the UI thread, by replacing its
     * contents with the sorted copy.
     */
    private void onReceivedValidLocationAndSort(final List<CustomerEntity> entitys, final CustomerListNearbyAdapter innerAdapter) {
        final List<CustomerEntity> sorted = new ArrayList<>(entitys);
        new AsyncTask<Void, Void, List<CustomerEntity>>() {

            @Override
            protected List<CustomerEntity> doInBackground(Void... arg0) {
                try {
                    // Sorts a copy, taken on the UI thread, on a background thread. The adapter's own
                    // list is updated from it and refreshed afterwards, on the UI thread.
                    synchronized (entitys) {
                        for (net.fentalio.vsfa.v102v.customer.CustomerEntity CustomerEntity : sorted) {
                            CustomerEntity.setCurrentLocation(mLocation);
                        }
                        Collections.sort(sorted, new Comparator<net.fentalio.vsfa.v102v.customer.CustomerEntity>() {

                            // Example: statuses 1 and 0 compare as -1, so the visiting row goes
                            // first; distances 250.0 and -1 compare as -1, since -1 counts as
                            // Double.MAX_VALUE.
                            @Override
                            public int compare(net.fentalio.vsfa.v102v.customer.CustomerEntity lhs, net.fentalio.vsfa.v102v.customer.CustomerEntity rhs) {
                                // visiting first, visited last, the rest by distance (unknown distance last)
                                if (lhs.getVisitStatusCode() == 1) {
                                    return rhs.getVisitStatusCode() == 1 ? 0 : -1;
                                } else if (rhs.getVisitStatusCode() == 1) {
                                    return 1;
                                }

                                if (lhs.getVisitStatusCode() == 3) {
                                    return rhs.getVisitStatusCode() == 3 ? 0 : 1;
                                } else if (rhs.getVisitStatusCode() == 3) {
                                    return -1;
                                }

                                double distance0 = lhs.getDistance();
                                double distance1 = rhs.getDistance();
                                if (distance0 == distance1) {
                                    return 0;
                                } else if ((distance0 == -1 ? Double.MAX_VALUE : distance0) > (distance1 == -1 ? Double.MAX_VALUE : distance1)) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        return sorted;
                    }
                } catch (Exception e) {
                    LogEx.e("DownloadCustomerActivity", e);
                }
                // On an exception the result is null: the list stays in its old order, but the
                // adapter is still refreshed and the spinner stopped.
                return null;
            }

            @Override
            protected void onPostExecute(List<CustomerEntity> result) {
                if (result != null) {
                    // The list object is kept and only its contents replaced, so every holder of
                    // that list sees the new order.
                    entitys.clear();
                    entitys.addAll(result);
                }
                innerAdapter.refresh();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * The two callbacks before afterTextChanged are not needed; TextWatcher only requires them to
     * exist.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 如果当前的条目选中的是一个组织节点
     */
    @Override
    public void afterTextChanged(Editable s) {

        String key = s.toString().trim();
        // The visible list decides what the text filters; when both lists are hidden, it filters
        // the customer adapter.
        if (listview_organzation.getVisibility() == View.VISIBLE) {
            mInnerAdapter.filter(key);
        } else {
            getWorkByAdapter().filter(new CustomerListSearchOptionsV2(key));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the leaf's customers and visit state on every resume, including the first one
        // after onCreateViewEx and the one after onActivityResult.
        if (mClickLeaf != null) {
            changeCustomerAdapterList(mClickLeaf.getID().toString());
            // Clearing the box fires afterTextChanged with an empty key, which removes any filter
            // on the list now shown.
            edtSearch.setText("");
        }
    }

    private CustomerListNearbyAdapter getWorkByAdapter() {
        // Built on first use, so calls made during initView and later ones all share one adapter.
        if(mWorkByAdapter == null) {
            mWorkByAdapter = new CustomerListNearbyAdapter(getActivity(), new ArrayList<CustomerEntity>());
            // Each finished filter reports the number of matching customers to the title bar.
            mWorkByAdapter.setFilterListener(new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    changeTitleBarCount(count);
                }
            });
        }
        return mWorkByAdapter;
    }

    /**
     * The host activity must be a WorkType04MainVisitActivity, or the cast fails; the count goes
     * to its title slot 1.
     */
    private void changeTitleBarCount(int count) {
        ((WorkType04MainVisitActivity) getActivity()).changeTitleBarCount(1, count);
    }


}
