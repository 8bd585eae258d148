/*
 * Shows a tree picker of organizations, building the tree and a key-to-node map once per instance
 * from the lessee tree store. The node to preselect is the one for planOrgID. If that is missing,
 * it falls back to the organization of the last logged-in user.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity3;

//指定机构数据格式
public class TreeDialog4Organization {
    private List<TreeNode> mTreeNodeList;
    private Map<String, TreeNode> mTreeNodeMap;
    public void show(Context context, String planOrgID, TreeDialog.OnTreeNodeClickListener onItemClickListener){
        if (mTreeNodeList == null) {
            mTreeNodeMap = new HashMap<>();
            SCM05_LesseeTreeEntity3.Dao lesseeDao = new SCM05_LesseeTreeEntity3.Dao(VSfaApplication.getInstance());
            mTreeNodeList = lesseeDao.getListOrganizationEntity(mTreeNodeMap);

        }
        // An unknown or null planOrgID leads to the fallback below. If the login organization is
        // also absent, show receives null.
        TreeNode treeNodeEntity = mTreeNodeMap.get(planOrgID);
        if(treeNodeEntity == null){
            treeNodeEntity = mTreeNodeMap.get(VSfaConfig.getLastLoginEntity().getOrgID());
        }
        TreeDialog treeDialog = new TreeDialog(context, "请选择", this.mTreeNodeList, onItemClickListener);
        treeDialog.setClickMode(TreeDialog.ClickMode.Normal);
        treeDialog.show(treeNodeEntity);
    }
}
