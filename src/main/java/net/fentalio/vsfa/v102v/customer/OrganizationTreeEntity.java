package net.fentalio.vsfa.v102v.customer;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.ITreeNode;
import net.fentalio.vsfa.v003v.component.ITreeNodeEx;

/**
 * 组织架构树（MS03_Organization）的一个节点：ID、名称、层级、上级与下级
 */
public class OrganizationTreeEntity extends BaseEntity implements ITreeNodeEx {
    private List<OrganizationTreeEntity> mChilds;
    private int mLevel;
    private ITreeNodeEx mParent;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITreeNode> List<T> getChilds() {
        return (List<T>) mChilds;
    }

    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        if (mChilds == null) mChilds = new ArrayList<>();
        for (T child : childs) mChilds.add((OrganizationTreeEntity) child);
    }

    @Override
    public CharSequence getID() {
        return getValue("TID");
    }

    @Override
    public void setID(String id) {
        setValue("TID", id);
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

    @Override
    public ITreeNodeEx getParentNode() {
        return mParent;
    }

    @Override
    public void setParentNode(ITreeNodeEx parent) {
        mParent = parent;
    }

    public static class OrganizationEntityDao extends BaseEntityDao<OrganizationTreeEntity> {
        public OrganizationEntityDao(Context context) {
            super(context);
        }

        /** 全部组织，按上下级连成树：找不到上级的为根，层级 0 */
        public List<OrganizationTreeEntity> getListOrganizationEntity() {
            List<OrganizationTreeEntity> all = getList(R.string.sql_get_organizations);
            Map<String, OrganizationTreeEntity> map = new LinkedHashMap<>();
            for (OrganizationTreeEntity entity : all) {
                map.put(TextUtils.valueOfNoNull(entity.getID()), entity);
            }
            List<OrganizationTreeEntity> roots = new ArrayList<>();
            for (OrganizationTreeEntity entity : all) {
                OrganizationTreeEntity parent = map.get(TextUtils.valueOfNoNull(entity.getParentID()));
                if (parent == null || parent == entity) {
                    roots.add(entity);
                } else {
                    entity.mParent = parent;
                    if (parent.mChilds == null) parent.mChilds = new ArrayList<>();
                    parent.mChilds.add(entity);
                }
            }
            for (OrganizationTreeEntity root : roots) setLevels(root, 0);
            return roots;
        }

        private static void setLevels(OrganizationTreeEntity node, int level) {
            node.mLevel = level;
            if (node.mChilds == null) return;
            for (OrganizationTreeEntity child : node.mChilds) setLevels(child, level + 1);
        }
    }
}
