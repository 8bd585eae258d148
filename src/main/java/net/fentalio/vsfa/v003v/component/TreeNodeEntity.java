/*
 * A plain generic tree node that holds a key, a parent key, a display name, a level and a child
 * list of any type T. The fields are only stored and returned. Nothing links the parent key to
 * real nodes or computes the level, so callers must set them consistently.
 */
package net.fentalio.vsfa.v003v.component;

import java.util.List;

public final class TreeNodeEntity<T> implements ITreeNode2<T> {
    private List<T> mChilds;
    private String mNodeKey;
    private String mParentNodeKey;
    private int mLevel;
    private CharSequence mNodeName;

    public TreeNodeEntity() {
    }

    /**
     * The child list stays null and the level stays 0 until the setters are called.
     */
    public TreeNodeEntity(String nodeKey, CharSequence nodeName) {
        this.setNodeKey(nodeKey);
        this.setNodeName(nodeName);
    }

    @Override
    public List<T> getChilds() {
        // The list reference itself is returned, so changes to it change the node.
        return mChilds;
    }

    @Override
    public void setChilds(List<T> value) {
        this.mChilds = value;
    }

    @Override
    public String getNodeKey() {
        return mNodeKey;
    }

    @Override
    public void setNodeKey(String value) {
        this.mNodeKey = value;
    }

    @Override
    public int getNodeLevel() {
        return mLevel;
    }

    @Override
    public void setNodeLevel(int value) {
        mLevel = value;
    }

    @Override
    public CharSequence getNodeName() {
        return mNodeName;
    }

    @Override
    public void setNodeName(CharSequence value) {
        this.mNodeName = value;
    }

    @Override
    public String getParentNodeKey() {
        return mParentNodeKey;
    }

    @Override
    public void setParentNodeKey(String value) {
        mParentNodeKey = value;
    }
}
