package net.fentalio.vsfa.v003v.component;

/**
 * 树节点(带父节点): an ITreeNode that knows its parent.
 */
public interface ITreeNodeEx extends ITreeNode {
    ITreeNodeEx getParentNode();

    void setParentNode(ITreeNodeEx parent);
}
