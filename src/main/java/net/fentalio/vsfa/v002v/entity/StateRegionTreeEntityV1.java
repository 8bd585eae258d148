package net.fentalio.vsfa.v002v.entity;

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

/**
 * 行政区域(树): a state region with its parent and children, for the region pickers.
 */
public class StateRegionTreeEntityV1 extends BaseEntity implements ITreeNode {
    private List<StateRegionTreeEntityV1> mChilds;
    private int mLevel;
    private StateRegionTreeEntityV1 mParent;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ITreeNode> List<T> getChilds() {
        return (List<T>) mChilds;
    }

    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        if (mChilds == null) mChilds = new ArrayList<>();
        for (T child : childs) mChilds.add((StateRegionTreeEntityV1) child);
    }

    @Override
    public CharSequence getID() {
        return getValue("ID");
    }

    @Override
    public void setID(String id) {
        setValue("ID", id);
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
    public String getName() {
        return getValue("NAME");
    }

    @Override
    public void setName(String name) {
        setValue("NAME", name);
    }

    public String getParentID() {
        return getValue("ParentID");
    }

    public StateRegionTreeEntityV1 getParent() {
        return mParent;
    }

    public static class Dao extends BaseEntityDao<StateRegionTreeEntityV1> {
        public Dao(Context context) {
            super(context);
        }

        /** All regions as trees: the regions without a (known) parent are the roots, level 0. */
        public List<StateRegionTreeEntityV1> getListStateRegionEntity() {
            List<StateRegionTreeEntityV1> all = getList(R.string.sql_get_stateRegions);
            Map<String, StateRegionTreeEntityV1> map = new LinkedHashMap<>();
            for (StateRegionTreeEntityV1 entity : all) {
                map.put(TextUtils.valueOfNoNull(entity.getID()), entity);
            }
            List<StateRegionTreeEntityV1> roots = new ArrayList<>();
            for (StateRegionTreeEntityV1 entity : all) {
                StateRegionTreeEntityV1 parent = map.get(TextUtils.valueOfNoNull(entity.getParentID()));
                if (parent == null || parent == entity) {
                    roots.add(entity);
                } else {
                    entity.mParent = parent;
                    if (parent.mChilds == null) parent.mChilds = new ArrayList<>();
                    parent.mChilds.add(entity);
                }
            }
            for (StateRegionTreeEntityV1 root : roots) setLevels(root, 0);
            return roots;
        }

        private static void setLevels(StateRegionTreeEntityV1 node, int level) {
            node.mLevel = level;
            if (node.mChilds == null) return;
            for (StateRegionTreeEntityV1 child : node.mChilds) setLevels(child, level + 1);
        }
    }
}
