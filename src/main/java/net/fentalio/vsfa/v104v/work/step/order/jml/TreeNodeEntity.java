/*
 * Gives a database row the shape of a tree node. Key, name and parent key live in the inherited
 * value map, so they can come from query columns. The child list and level are plain fields that
 * callers set after loading.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import java.util.List;

import net.fentalio.framework.db.BaseEntity;

public class TreeNodeEntity<T extends ITreeNode> extends BaseEntity implements ITreeNode<T> {
    /**
     * Neither field is stored in the value map, so they are not row values and start as null and 0
     * until set.
     */
    private List<T> mChilds;
    private int mLevel;
    @Override
    public List<T> getChilds() {
        return mChilds;
    }

    @Override
    public void setChilds(List<T> childs) {
        mChilds = childs;
    }

    @Override
    public String getNodeKey() {
        return super.getValue("NodeKey");
    }

    @Override
    public void setNodeKey(String nodeKey) {
        super.setValue("NodeKey", nodeKey);
    }

    @Override
    public int getNodeLevel() {
        return mLevel;
    }

    @Override
    public void setNodeLevel(int level) {
        mLevel = level;
    }

    @Override
    public String getNodeName() {
        return super.getValue("NodeName");
    }

    @Override
    public void setNodeName(String nodeName) {
        super.setValue("NodeName", nodeName);
    }

    /**
     * Typed as CharSequence to match ITreeNode, although the value is written through a String
     * setter.
     */
    @Override
    public CharSequence getParentNodeKey() {
        return super.getValue("ParentNodeKey");
    }

    @Override
    public void setParentNodeKey(String parentNodeKey) {
        super.setValue("ParentNodeKey", parentNodeKey);
    }
}
