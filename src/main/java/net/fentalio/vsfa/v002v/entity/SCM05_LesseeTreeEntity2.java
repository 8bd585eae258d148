/*
 * Builds an organization tree of ITreeNodeEx nodes and narrows it to what the logged-in user may
 * see. getListOrganizationEntity loads every organization, groups non-root rows by ParentID and
 * links children recursively, counting levels from 0 at each root. getCurrentUserRootOrg walks
 * those roots and collects nodes whose IDs are in the user's visible organization list. It returns
 * the single match, a synthetic root named "所有" over several matches, or null. Parent, children
 * and level live in fields, not columns.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;

public class SCM05_LesseeTreeEntity2 extends BaseEntity implements ITreeNodeEx {

    public SCM05_LesseeTreeEntity2() {
    }

    /**
     * Replaces any earlier children with depart and sets each child's level and parent. It
     * recurses only into children that have a list in users under their ID. For example, root R
     * with depart [A, B] and users {A: [C]} puts A and B at level 1 and C at level 2.
     */
    public void addChilds(List<SCM05_LesseeTreeEntity2> depart, HashMap<String, List<SCM05_LesseeTreeEntity2>> users, int level) {
        mChilds = new ArrayList<>(depart.size());
        for(SCM05_LesseeTreeEntity2 currentDepart:depart) {
            currentDepart.setLevel(level);
            currentDepart.setParentNode(this);
            mChilds.add(currentDepart);
            if (!users.containsKey(currentDepart.getID())) continue;
            currentDepart.addChilds(users.get(currentDepart.getID()), users, level + 1);
        }
    }

    public List<ITreeNode> mChilds;//暂存子节点
    public int mLevel;//节点级别(0是根）
    private ITreeNodeEx mParent;//父节点
    @SuppressWarnings("unused")
    @Override
    public List<ITreeNode> getChilds() {
        return mChilds;
    }

    @SuppressWarnings("unused")
    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        if (mChilds == null) {
            mChilds = new ArrayList<>();
        }
        mChilds.addAll(childs);
    }

    @Override
    public CharSequence getID() {
        return getValue("TID");
    }

    @Override
    public void setID(String id) {
        setValue("TID",id);
    }



    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public CharSequence getName() {
        return getValue("Name");
    }

    @Override
    public void setName(String name) {
        setValue("Name", name);
    }



    public String getParentID() {
        return getValue("ParentID");
    }

    public String getTID() {
        return getValue("TID");
    }
    public void setTID(String tid) {
        setValue("TID",tid);
    }

    @Override
    public ITreeNodeEx getParentNode() {
        return mParent;
    }

    @Override
    public void setParentNode(ITreeNodeEx parent) {
        mParent = parent;
    }

    public static class DAO extends BaseEntityDao<SCM05_LesseeTreeEntity2> {
        /**
         * This ID belongs to the synthetic root, which has no database row.
         */
        public static final String FAKE_ROOT_ORG_TID = "FakeRootOrgId";
        public DAO(Context context) {
            super(context);
        }

        /**
         * Builds a level-0 node with no parent whose children are the selected nodes. The children
         * keep their own levels and parent links.
         */
        private static ITreeNode createFakeRootNode(List<ITreeNode> selectedNodeList){
            SCM05_LesseeTreeEntity2 rootOrg = new SCM05_LesseeTreeEntity2();
            rootOrg.setID(FAKE_ROOT_ORG_TID);
            rootOrg.setLevel(0);
            rootOrg.setName("所有");
            rootOrg.setParentNode(null);
            rootOrg.addChilds(selectedNodeList);
            return rootOrg;
        }

        public List<SCM05_LesseeTreeEntity2> getListOrganizationEntity() {
            List<SCM05_LesseeTreeEntity2> allList = getList(R.string.sql_get_organizations);

            List<SCM05_LesseeTreeEntity2> rootList = new ArrayList<>();
            HashMap<String, List<SCM05_LesseeTreeEntity2>> childs = new HashMap<>(allList.size());
            // A row with a blank ParentID is a root, and every other row goes into a list keyed by
            // its ParentID. Rows whose ParentID matches no TID reached from a root are never
            // attached, so they are left out of the result.
            for(SCM05_LesseeTreeEntity2 data:allList){
                if(TextUtils.isEmptyOrOnlyWhiteSpace(data.getParentID())){
                    rootList.add(data);
                }else {
                    List<SCM05_LesseeTreeEntity2> levelList = childs.get(data.getParentID());
                    if (levelList == null) {
                        levelList = new ArrayList<>();
                        childs.put(data.getParentID(),levelList);
                    }
                    levelList.add(data);
                }
            }
            for(SCM05_LesseeTreeEntity2 root: rootList){
                // Roots without children are skipped here, and their level stays at the field
                // default, which is also 0.
                if(!childs.containsKey(root.getTID()))continue;
                root.setLevel(0);
                // containsKey uses getTID and get uses getID, and both read the TID column.
                root.addChilds(childs.get(root.getID()), childs,1);
            }
            return rootList;
        }


        public List<SCM05_LesseeTreeEntity2> getListPerson(String orgId) {
            return getListByArgs(R.string.get_sql_organPerson2, orgId, VSfaConfig.getLastLoginEntity().getPersonID());
        }
        /**
         * Searches depth-first. If the node is authorized and not yet collected, it is added and
         * its children are not searched. Otherwise its authorized direct children are collected
         * first, then each child is searched in turn. The search stops once the collected count
         * equals the number of authorized IDs.
         */
        private static void findCurrentUserAllNodeList(List<String> authorizeOrgIdList, List<ITreeNode> resultNodeList,ITreeNode rootNode){
            if(authorizeOrgIdList.contains(String.valueOf(rootNode.getID())) && !resultNodeList.contains(rootNode)){
                resultNodeList.add(rootNode);
                return;
            }
            if(rootNode.getChilds() == null || rootNode.getChilds().size()==0) return ;

            for(ITreeNode childNode:rootNode.getChilds()){
                if(authorizeOrgIdList.contains(String.valueOf(childNode.getID()))){
                    if(!resultNodeList.contains(childNode))
                        resultNodeList.add(childNode);
                    continue;
                }
                // This exits early; for example, with authorized [O1, O2] and both found among the
                // first children, no deeper search runs.
                if(resultNodeList.size()==authorizeOrgIdList.size())return;
            }
            for(ITreeNode childNode:rootNode.getChilds()){
                findCurrentUserAllNodeList(authorizeOrgIdList,resultNodeList,childNode);
                if(resultNodeList.size()==authorizeOrgIdList.size())return;
            }
        }
        /**
         * A single match is returned as it sits in the full tree, with its own children and level.
         * getAllVisibleOrgIdList always adds the user's own organization, so the list to match is
         * never empty.
         */
        public static ITreeNode getCurrentUserRootOrg(List<SCM05_LesseeTreeEntity2> originalTreeNodeList){
            //如果只授权了一个根机构,则直接返回此节点
            //如果只有一个根结构 但没有授权 则同下面其它根结构一并当作多个来处理
            //如果授权了多个节点:1 这些多个授权在同一个树下,则可以获取到这些节点的合并树
            //如果授权了多个节点:2 这些多个授权可能不在同一个树下,则怎么合并?直接作为根节点下的多个子节点,父节点为叫所有
            List<String> authorizeOrgIdList = RS46_PersonOrg_AuthorizeEntity.DAO.getAllVisibleOrgIdList();
            List<ITreeNode> resultNodeList = new ArrayList<>();
            for (SCM05_LesseeTreeEntity2 currentRootNode : originalTreeNodeList) {
                findCurrentUserAllNodeList(authorizeOrgIdList, resultNodeList, currentRootNode);
                // Returns as soon as every visible ID has a matching node, so later roots are not
                // searched.
                if(!resultNodeList.isEmpty() && resultNodeList.size()==authorizeOrgIdList.size()){
                    //如果只有一个节点符合条件 则删除掉该根,并将本树作为单独树结构返回
                    //如果多个节点符合条件 则加上后面的所有节点作为多个树结构返回
                    ITreeNode result = resultNodeList.size() ==1?resultNodeList.get(0):createFakeRootNode(resultNodeList);
                    if(result != null) return result;
                }
            }
            //如果没有找到
            if (resultNodeList.isEmpty()) {
                return null;
            }
            if (resultNodeList.size() == 1) {
                return resultNodeList.get(0);
            }
            return createFakeRootNode(resultNodeList);
        }
    }
}
