package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.util.List;

/**
 * The tree picker for ITreeNode2 nodes (nodes linked by key).
 */
public class TreePopupWindow2<T extends ITreeNode2> extends BasePopupWindow4Tree<T> {
    public TreePopupWindow2(Context context, List<T> treeNodes) {
        super(context, treeNodes, new OnGetNodeInfoListener<T>() {
            @Override
            public List<T> getNodeChilds(T node) {
                return node.getChilds();
            }

            @Override
            public CharSequence getNodeDisplayName(T node) {
                return node.getNodeName();
            }

            @Override
            public int getNodeLevel(T node) {
                return node.getNodeLevel();
            }
        });
    }
}
