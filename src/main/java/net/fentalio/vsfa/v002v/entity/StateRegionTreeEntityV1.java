package net.fentalio.vsfa.v002v.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.ITreeNode;

/**
 * 行政区域(树): a state region with its parent and children, for the region pickers. Children, level
 * and NAME as the code-table tree node; the ID is the column ID.
 */
public class StateRegionTreeEntityV1 extends ProductPinLeiOrFenLeiEntity {
    protected StateRegionTreeEntityV1 mParent;

    @Override
    public String getID() {
        return getValue("ID");
    }

    @Override
    public void setID(String id) {
        setValue("ID", id);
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
            return toTrees(getList(R.string.sql_get_stateRegions));
        }

        /** The rows linked by ParentID into trees: the rows without a (known) parent are the roots, level 0. */
        public static <E extends StateRegionTreeEntityV1> List<E> toTrees(List<E> all) {
            Map<String, E> map = new LinkedHashMap<>();
            for (E entity : all) {
                map.put(TextUtils.valueOfNoNull(entity.getID()), entity);
            }
            List<E> roots = new ArrayList<>();
            for (E entity : all) {
                E parent = map.get(TextUtils.valueOfNoNull(entity.getParentID()));
                if (parent == null || parent == entity) {
                    roots.add(entity);
                } else {
                    entity.mParent = parent;
                    parent.addChilds(Collections.singletonList(entity));
                }
            }
            for (E root : roots) setLevels(root, 0);
            return roots;
        }

        private static void setLevels(ITreeNode node, int level) {
            node.setLevel(level);
            List<ITreeNode> childs = node.getChilds();
            if (childs == null) return;
            for (ITreeNode child : childs) setLevels(child, level + 1);
        }
    }
}
