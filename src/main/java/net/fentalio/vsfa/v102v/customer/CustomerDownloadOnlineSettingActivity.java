/*
 * Screen for searching customers on the server. A radio group switches between two modes: the
 * first enables the customer name and search radius, and the second enables the subordinate person
 * and the plan checkbox. The organization and state region pickers stay available in both modes.
 * onCreate binds the views, builds the picker trees from local DAOs and starts a location request
 * that fills the coordinates. The search button gathers the enabled inputs in downloadCustomer,
 * and the helper's listener stores the result in InterfaceDownCustomer, returns RESULT_OK and
 * finishes.
 */
package net.fentalio.vsfa.v102v.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.gps.BaiduLocation;
import net.fentalio.framework.gps.LocationEx;
import net.fentalio.framework.gps.LocationReceivedListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.GPSConfigEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity3;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;

/**
 * 在线搜索客户
 */
public class CustomerDownloadOnlineSettingActivity extends VSfaBaseActivity implements View.OnClickListener, LocationReceivedListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * These TextViews act as pickers. Their text shows the selection, and their enabled state
     * decides whether downloadCustomer sends the value.
     */
    private TextView spnLocationRadio, spnOrganization, spnStateRegion, spnBelonPerson;
    private EditTextEx2 edtCustomerName;
    private TextView txvCurrentLoaction;
    private LinearLayout firstGroupLay, secondGroupLay;
    private RadioButton second_rb;
    /**
     * Current radius entry, passed back to the choice dialog so it can mark the checked item.
     */
    private KeyValueEntity selectRadius;
    /**
     * The three ids below are set by the tree dialogs and stay null until a node is picked.
     */
    private String mSelectOrganizationId;
    private String mSelectStateRegionId;
    private String mSelectOrganizationPersonId;
    private List<TreeNode> mListStateRegion;
    private List<TreeNode> mListOrganization;
    /**
     * Each dialog is built on its first tap and then reused.
     */
    private TreeDialog mOrganizationTree;
    private TreeDialog mStateRegionTree;
    private TreeDialog mOrganizationPersonTree;
    /**
     * Radius choices, filled once by getlistRadio.
     */
    private final LinkedList<KeyValueEntity> mLists = new LinkedList<>();
    private BaiduLocation mBaiduLocation;
    /**
     * Coordinates stay 0 until a location arrives, and mSelectDistance stays 0 until a radius is
     * picked.
     */
    private double mLongitude;
    private double mLanitude;
    private int mSelectDistance;
    private CheckBox chkSaveVisit;
    /**
     * Holds at most one root: the login user's organization node with persons attached, added only
     * if it ends up with children.
     */
    private List<TreeNode> mListPersonOrganization = new ArrayList<>();

    /**
     * Works depth-first. Each child organization is processed first, and children left with no
     * children at all are pruned. Then this node's own persons from getListPerson are appended as
     * leaves one level deeper, tagged with their KeyValueEntity. Example: under A, child B has no
     * persons or sub-organizations and child C has one person; B is removed, C keeps its person,
     * then A's persons are added. Persons are appended after pruning, so they are never removed
     * here.
     */
    private void addPerson(TreeNode currentPersonRootOrganizationTreeNode) {
        List<TreeNode> nullList;
        if (currentPersonRootOrganizationTreeNode.getChilds().size() > 0) {
            nullList = new ArrayList<>();
            for (TreeNode temp : currentPersonRootOrganizationTreeNode.getChilds()) {
                addPerson(temp);
                if (temp.getChilds().size() == 0) nullList.add(temp);
            }
            // Removal happens in a second loop because removing from a standard list while a
            // for-each iterates it throws ConcurrentModificationException.
            for (TreeNode temp : nullList) {
                currentPersonRootOrganizationTreeNode.getChilds().remove(temp);
            }
        }
        nullList = new ArrayList<>();
        List<KeyValueEntity> keyValueEntities = new SCM05_LesseeTreeEntity3.Dao(this).getListPerson(currentPersonRootOrganizationTreeNode.getID());
        for (KeyValueEntity tempKeyValueEntity : keyValueEntities) {
            TreeNode tempTreeNode = new TreeNode();
            tempTreeNode.setID(tempKeyValueEntity.getKey());
            tempTreeNode.setName(tempKeyValueEntity.getValue());
            tempTreeNode.setLevel(currentPersonRootOrganizationTreeNode.getLevel() + 1);
            tempTreeNode.setTag(tempKeyValueEntity);
            nullList.add(tempTreeNode);
        }
        currentPersonRootOrganizationTreeNode.addChilds(nullList);
    }

    /**
     * Disabled controls contribute empty or zero values. Example: in the second mode with a person
     * picked, the request sends CustomerName "", Latitude 0, Longitude 0, DistanceRange 0, and
     * IsOnlyPlan from the checkbox. The organization and state ids are sent in both modes, null if
     * never picked.
     */
    public void downloadCustomer() {
        CustomerDownloadOnlineHelper.DownloadParameter downloadParameter = new CustomerDownloadOnlineHelper.DownloadParameter();
        downloadParameter.CustomerName = edtCustomerName.isEnabled() ? edtCustomerName.getText().toString() : "";
        downloadParameter.OrgID = mSelectOrganizationId;
        downloadParameter.StateID = mSelectStateRegionId;
        downloadParameter.Latitude = spnLocationRadio.isEnabled() ? mLanitude : 0;
        downloadParameter.Longitude = spnLocationRadio.isEnabled() ? mLongitude : 0;
        downloadParameter.DistanceRange = spnLocationRadio.isEnabled() ? mSelectDistance : 0;
        downloadParameter.PersonID = spnBelonPerson.isEnabled() ? mSelectOrganizationPersonId : "";
        downloadParameter.IsOnlyPlan = chkSaveVisit.isEnabled() && chkSaveVisit.isChecked();
        downloadParameter.UrlNewActionName = "BaseData.Customer.SearchNew";
        CustomerDownloadOnlineHelper customerDownloadHelper = new CustomerDownloadOnlineHelper(this,
                new CustomerDownloadOnlineHelper.OnCustomerDownloadFinishedListener() {
                    @Override
                    public void onCustomerDownloadFinished(List<CustomerEntity> listCustomer) {
                        // Also runs on failure with a null list, which is stored as is, shown as 0
                        // customers, and still closes the screen with RESULT_OK.
                        InterfaceDownCustomer.getInstance().setDownloadedCustomers(listCustomer);
                        ToastEx.makeTextAndShowLong("搜索完毕，下载终端" + (listCustomer == null ? 0 : listCustomer.size()) + "家");
                        // Returns this screen's launching intent as result data, so its extras go
                        // back to the caller.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
        customerDownloadHelper.dowload(downloadParameter);
    }

    /**
     * Pre-order search for the first node whose ID equals the login organization id. Returns null
     * when no node matches.
     */
    private TreeNode getCurrentPersonRootOrganizationTreeNode(List<TreeNode> nodesTreeNode) {
        for (TreeNode temp : nodesTreeNode) {
            if (temp.getID().equals(VSfaConfig.getLastLoginEntity().getOrgID())) return temp;
            if (temp.getChilds().size() > 0) {
                TreeNode treeNode = getCurrentPersonRootOrganizationTreeNode(temp.getChilds());
                if (treeNode != null) return treeNode;
            }
        }
        return null;
    }

    /**
     * Keys 1 to 5 label the choices. The value text is what becomes mSelectDistance when an item
     * is picked.
     */
    private LinkedList<KeyValueEntity> getlistRadio() {
        if (mLists.isEmpty()) {
            mLists.add(new KeyValueEntity("1", "100"));
            mLists.add(new KeyValueEntity("2", "300"));
            mLists.add(new KeyValueEntity("3", "500"));
            mLists.add(new KeyValueEntity("4", "1000"));
            mLists.add(new KeyValueEntity("5", "2000"));
        }
        return mLists;
    }

    private void initData() {
        // mListOrganization backs the organization picker unchanged. The person tree is built from
        // a separately fetched list, because addPerson prunes and extends the nodes it is given in
        // place.
        mListOrganization = new SCM05_LesseeTreeEntity3.Dao(this).getListOrganizationEntity(null);
        mListStateRegion = new StateRegionTreeEntityV2.Dao(this).getListStateRegionEntity(null);
        List<TreeNode> mTreeNodeList = new SCM05_LesseeTreeEntity3.Dao(this).getListOrganizationEntity(null);
        TreeNode treeNode = getCurrentPersonRootOrganizationTreeNode(mTreeNodeList);
        if (treeNode != null) {
            addPerson(treeNode);
            if (treeNode.getChilds().size() != 0) {
                // The parent is cleared so the node acts as the root of the person dialog. If no
                // persons were found anywhere below it, mListPersonOrganization stays empty.
                treeNode.setParent(null);
                mListPersonOrganization.add(treeNode);
            }
        }
    }

    private void initWight() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.txvTitle)).setText("终端搜索");
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText("搜索");
        btnRight.setOnClickListener(this);
        edtCustomerName = (EditTextEx2) findViewById(R.id.edtCustomerName);
        edtCustomerName.setSpecialSymbolFilter(true);
        spnOrganization = (TextView) findViewById(R.id.spnOrganization);
        spnStateRegion = (TextView) findViewById(R.id.spnStateRegion);
        spnLocationRadio = (TextView) findViewById(R.id.spnLocationRadio);
        spnBelonPerson = (TextView) findViewById(R.id.spnBelonPerson);
        txvCurrentLoaction = (TextView) findViewById(R.id.txvCurrentLoaction);
        txvCurrentLoaction.setText("当前坐标:");
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.groupLay);
        second_rb = (RadioButton) radioGroup.findViewById(R.id.secondRb);
        radioGroup.setOnCheckedChangeListener(this);
        chkSaveVisit = (CheckBox) findViewById(R.id.chkSaveVisit);
        firstGroupLay = (LinearLayout) findViewById(R.id.firstGroupLay);
        secondGroupLay = (LinearLayout) findViewById(R.id.secondGroupLay);
        spnOrganization.setOnClickListener(this);
        spnStateRegion.setOnClickListener(this);
        spnLocationRadio.setOnClickListener(this);
        spnBelonPerson.setOnClickListener(this);
        // Starts in the first mode: name and radius enabled, person and checkbox disabled.
        setFirstLayoutWightEnable(true);
        setSeconedWightEnable(false);
    }

    /**
     * Each case enables one group, disables the other and swaps the highlight backgrounds.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.firstRb:
                setFirstLayoutWightEnable(true);
                firstGroupLay.setBackgroundResource(R.drawable.work_radio_checked);
                // Padding is set again after the background change, since a new background
                // drawable can replace the view's padding.
                firstGroupLay.setPadding(3, 3, 3, 3);
                secondGroupLay.setBackgroundResource(R.drawable.work_radio_unchecked);
                setSeconedWightEnable(false);
                break;
            case R.id.secondRb:
                setSeconedWightEnable(true);
                firstGroupLay.setBackgroundResource(R.drawable.work_radio_unchecked);
                secondGroupLay.setBackgroundResource(R.drawable.work_radio_checked);
                secondGroupLay.setPadding(3, 3, 3, 3);
                setFirstLayoutWightEnable(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // In the second mode a search is refused until a subordinate is shown in the
                // person picker. The first mode needs no input at all.
                if (second_rb.isChecked() && TextUtils.isEmptyOrOnlyWhiteSpace(spnBelonPerson)) {
                    ToastEx.makeTextAndShowLong("必须选择下属员工");
                } else {
                    downloadCustomer();
                }
                break;
            case R.id.spnOrganization:
                if (mOrganizationTree == null) {
                    // On a pick, the listener shows the node name and stores its id. The view's
                    // tag becomes the list from TreeNode.getAllId when the node carries a tag, and
                    // null otherwise.
                    mOrganizationTree = new TreeDialog(this, "", mListOrganization, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode treeNode) {
                            TextView txvRight = spnOrganization;
                            txvRight.setText(treeNode.getName());
                            mSelectOrganizationId = treeNode.getID();
                            if (treeNode.getTag() == null) {
                                txvRight.setTag(null);
                            } else {
                                List<String> userIds = TreeNode.getAllId(treeNode);
                                txvRight.setTag(userIds);
                            }
                        }
                    });
                }
                mOrganizationTree.show();
                break;
            case R.id.spnStateRegion:
                if (mStateRegionTree == null) {
                    // State regions use TreeDialog4StateRegion from StateRegionTreeEntityV2, with
                    // the same selection handling as the organization picker.
                    mStateRegionTree = new StateRegionTreeEntityV2.TreeDialog4StateRegion(CustomerDownloadOnlineSettingActivity.this, "", mListStateRegion, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode treeNode) {
                            TextView txvRight = spnStateRegion;
                            txvRight.setText(treeNode.getName());
                            //设置id值
                            mSelectStateRegionId = treeNode.getID();
                            if (treeNode.getTag() == null) {
                                txvRight.setTag(null);
                            } else {
                                List<String> userIds = TreeNode.getAllId(treeNode);
                                txvRight.setTag(userIds);
                            }
                        }
                    });
                }
                mStateRegionTree.show();
                break;
            case R.id.spnBelonPerson:
                if (mOrganizationPersonTree == null) {
                    mOrganizationPersonTree = new TreeDialog(this, "", mListPersonOrganization, new TreeDialog.OnTreeNodeClickListener() {
                        @Override
                        public void onTreeNodeClick(TreeNode treeNode) {
                            TextView txvRight = spnBelonPerson;
                            txvRight.setText(treeNode.getName());
                            // Any node is accepted here, so picking an organization node stores
                            // that organization's id as the person id.
                            mSelectOrganizationPersonId = treeNode.getID();
                            if (treeNode.getTag() == null) {
                                txvRight.setTag(null);
                            } else {
                                List<String> userIds = TreeNode.getAllId(treeNode);
                                txvRight.setTag(userIds);
                            }
                        }
                    });
                }
                mOrganizationPersonTree.show();
                break;
            case R.id.spnLocationRadio:
                KeyValueEntity keyValueEntity = selectRadius;
                // The current selectRadius is passed in so the dialog can pre-check it. Items
                // match only when both key and value text are equal.
                MessageUtils.showSingleChoiceListDialog(mContext,
                        getString(R.string.text_label_SearcRadius),
                        getlistRadio(), keyValueEntity,
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {

                            @Override
                            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                return TextUtils.valueOfNoNull(item1.getKey()).equals(TextUtils.valueOfNoNull(item2.getKey()))
                                        && TextUtils.valueOfNoNull(item1.getValue()).equals(TextUtils.valueOfNoNull(item2.getValue()));
                            }
                        }
                        , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {

                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectData) {
                                // A null selection clears selectRadius but leaves the previous
                                // mSelectDistance and label. Otherwise the value is parsed with 0
                                // as fallback, so picking "500" sets the distance and label to
                                // 500.
                                selectRadius = selectData;
                                if (selectRadius == null) return;
                                mSelectDistance = Utils.obj2int(selectRadius.getValue(), 0);
                                spnLocationRadio.setText(String.valueOf(mSelectDistance));
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_customer);
        // Views are bound before the location request starts, because its callback writes to
        // txvCurrentLoaction.
        initWight();
        initData();
        mBaiduLocation = new BaiduLocation(this);
        mBaiduLocation.setEnableErrorToast(VSfaConfig.getIsGpsDetail());
        // Location is requested with GPS disabled, at the precision given by
        // GPSConfigEntity.getBasePrecision.
        mBaiduLocation.setEnableGps(false);
        mBaiduLocation.beginGetLocation(new GPSConfigEntity().getBasePrecision(), this);
    }

    @Override
    protected void onDestroy() {
        // Releases the location client when the screen is destroyed.
        BaiduLocation.closeSilently(mBaiduLocation);
        super.onDestroy();
    }

    @Override
    public void onReceivedValidLocation(Object bigThen9SdkLocation, LocationEx location) {
        // Without a location the coordinates keep their earlier values, which are 0 if none ever
        // arrived. The label lists longitude first, then latitude.
        if (location == null) {
            txvCurrentLoaction.setText("无法获取到当前坐标");
            txvCurrentLoaction.setClickable(false);
        } else {
            txvCurrentLoaction.setText(String.format("当前坐标:%s,%s", location.getLongitude(), location.getLatitude()));
            mLongitude = location.getLongitude();
            mLanitude = location.getLatitude();
        }
    }

    /**
     * The enabled states set here and in setSeconedWightEnable are what downloadCustomer reads to
     * decide which values to send.
     */
    public void setFirstLayoutWightEnable(boolean enable) {
        edtCustomerName.setEnabled(enable);
        spnLocationRadio.setEnabled(enable);
    }

    public void setSeconedWightEnable(boolean enable) {
        spnBelonPerson.setEnabled(enable);
        chkSaveVisit.setEnabled(enable);
    }
}
