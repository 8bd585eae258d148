package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class TreePopupWindow<T extends ITreeNode> extends BasePopupWindow4Tree<T> {
    @SafeVarargs
    public TreePopupWindow(Context context, T... treeNodes) {
        // Arrays.asList wraps the array in a fixed-size list, so adding or removing roots later
        // throws.
        this(context, Arrays.asList(treeNodes));
    }

    public TreePopupWindow(Context context, List<T> treeNodes) {
        // Maps each ITreeNode's own children, name and level onto the base class callbacks.
        super(context, treeNodes, new OnGetNodeInfoListener<T>() {
            @Override
            public List<T> getNodeChilds(T node) {
                return node.getChilds();
            }

            @Override
            public CharSequence getNodeDisplayName(T node) {
                return node.getName();
            }

            @Override
            public int getNodeLevel(T node) {
                return node.getLevel();
            }
        });
    }
}
