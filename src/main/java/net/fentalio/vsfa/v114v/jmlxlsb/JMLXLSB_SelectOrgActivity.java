/*
 * Shows a searchable list of the leaf organizations under the logged-in user's organization and
 * returns the ID of the one tapped. initData loads the whole organization tree and searches it
 * depth-first for the node whose ID equals the login's org ID. It then flattens that node's
 * descendants into mOrgTreeNodeList, keeping only nodes without children. initView binds that same
 * list to a BaseAdapterEx3, filters it as the search box changes, and on a tap returns RESULT_OK
 * with the chosen ID under RESULT_EXTRA_KEY_STR_SELECTED_ORG_ID.
 */
package net.fentalio.vsfa.v114v.jmlxlsb;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity2;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity3;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

public class JMLXLSB_SelectOrgActivity extends VSfaBaseActivity2 {
    /**
     * Filled only by initData_flatTree with leaf nodes, and passed as the data list to the adapter
     * built in initView.
     */
    protected final List<TreeNode> mOrgTreeNodeList = new ArrayList<>();
    @Override
    protected void initData() {
        SCM05_LesseeTreeEntity3.Dao dao = new SCM05_LesseeTreeEntity3.Dao(VSfaApplication.getInstance());
        List<TreeNode> orgNodeList= dao.getListOrganizationEntity(null);
        // The org ID must be non-null, because the search calls equals on it for every node it
        // visits.
        String currentOrgID = VSfaConfig.getLastLoginEntity().getOrgID();
        initData_findCurrentOrgNode(orgNodeList, currentOrgID);
    }

    /**
     * @param nodeList 传入的所有机构
     * @param currentOrgID 查找的ID
     * @return 返回是否找到了当前机构所属节点，如果找到为true, 并且功能为在过程中会把找到的节点的所有子节点加入到集合中 {@link #mOrgTreeNodeList}
     */
    private boolean initData_findCurrentOrgNode(List<TreeNode> nodeList, String currentOrgID) {
        // Each node is checked before its children, so the first match in depth-first order wins.
        // For example, with A holding B, and B holding C and D, a current ID of B adds C and D.
        for (TreeNode node : nodeList) {
            if(currentOrgID.equals(node.getID())){
                // A matched node with no children adds nothing, so the list stays empty and the
                // empty view is shown.
                initData_flatTree(node.getChilds());
                return true;
            }else if(!node.getChilds().isEmpty()){//机构可以有层次
                // A true result from a deeper level stops the loop here, so siblings after the
                // match are never visited.
                if(initData_findCurrentOrgNode(node.getChilds(), currentOrgID)) return true;
            }
        }
        // If the org ID is never found, mOrgTreeNodeList stays empty.
        return false;
    }

    private void initData_flatTree(List<TreeNode> childs) {
        for (TreeNode node : childs) {
            // Middle levels are skipped. If B has children E (holding F and G) and H (a leaf), the
            // list becomes F, G, H in that order.
            if(node.getChilds().isEmpty()){//往下找到最后一级即可
                mOrgTreeNodeList.add(node);
            }else{
                initData_flatTree(node.getChilds());
            }
        }
    }

    /**
     * Key under which the caller reads the selected organization's ID from the result Intent.
     */
    public static final String RESULT_EXTRA_KEY_STR_SELECTED_ORG_ID = "SelectedOrgID";
    @Override
    protected void initView() {
        setContentView(R.layout.jml_xlsb_select_org);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMLXLSB_SelectOrgActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("选择经销商");

        getEditText(R.id.edSearch).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the adapter filter with the full current text.
                JMLXLSB_SelectOrgActivity.this.mAdapter.filter(s.toString());
            }
        });

        // The empty view shows whenever the adapter has no rows, whether none were loaded or the
        // filter matched none.
        getListView(android.R.id.list).setEmptyView(getView(android.R.id.empty));

        //适配器
        mAdapter = new BaseAdapterEx3<TreeNode>(this, R.layout.jml_xlsb_select_org_item, mOrgTreeNodeList) {
            @Override
            public void convertView(ViewHolder holder, TreeNode model) {
                holder.getTextView(R.id.txvName).setText(model.getName());
            }

            @Override
            public List<TreeNode> performFiltering(List<TreeNode> groups, CharSequence keyword, Object... params) {
                // A blank or whitespace-only keyword returns the unfiltered list unchanged.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(keyword)) {
                    return groups;
                }
                // Both the keyword and each name are lowercased, so the substring test ignores
                // case. For example, "AB" matches "xab".
                keyword = keyword.toString().toLowerCase();
                List<TreeNode> resultList = new ArrayList<>();
                for (TreeNode entity : groups) {
                    // A node is kept if its name contains the keyword, or if
                    // HanziToPinyinUtils.matchKeyWord2PinYin accepts it, given the name's full
                    // length as the third argument.
                    if (entity.getName().toLowerCase().contains(keyword) //使用整个单词进行查询，查询到原词即可接受
                            || HanziToPinyinUtils.matchKeyWord2PinYin(entity.getName(), keyword, entity.getName().length())
                            ) {
                        resultList.add(entity);
                    }
                }
                return resultList;
            }
        };

        getListView(android.R.id.list).setAdapter(mAdapter);
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<TreeNode>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, TreeNode model) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_EXTRA_KEY_STR_SELECTED_ORG_ID, model.getID());
                // RESULT_OK is set together with the ID before finish(), so the caller receives
                // both.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    protected BaseAdapterEx3<TreeNode> mAdapter;
}
