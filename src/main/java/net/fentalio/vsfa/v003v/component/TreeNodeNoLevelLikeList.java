package net.fentalio.vsfa.v003v.component;

import java.util.List;

/**
 * 无层级的树节点: a tree node without children, so a plain list can be shown in a tree picker.
 * Subclasses give the id and the name.
 */
public abstract class TreeNodeNoLevelLikeList implements ITreeNode {
    @Override
    public <T extends ITreeNode> List<T> getChilds() {
        return null;
    }

    @Override
    public <T extends ITreeNode> void addChilds(List<T> childs) {
        throw new UnsupportedOperationException("TreeNodeNoLevelLikeList has no children");
    }

    @Override
    public abstract CharSequence getID();

    @Override
    public void setID(String id) {
        throw new UnsupportedOperationException("TreeNodeNoLevelLikeList takes its id from the subclass");
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public abstract CharSequence getName();

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException("TreeNodeNoLevelLikeList takes its name from the subclass");
    }
}
