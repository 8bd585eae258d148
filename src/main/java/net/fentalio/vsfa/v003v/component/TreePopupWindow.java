/*
 * A dropdown tree popup for ITreeNode items. It adapts each node's children, name and level to the
 * accessor interface of the base class. By default it spans the parent's full width; a
 * caller-supplied width is stored and applied each time the popup resumes.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.List;

public class TreePopupWindow<T extends ITreeNode> extends BasePopupWindow4Tree<T> {
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    @SafeVarargs
    public TreePopupWindow(Context context, T... treeNodes) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        this(context, Arrays.asList(treeNodes));
    }

    public TreePopupWindow(Context context, List<T> treeNodes) {
        // The base class reads nodes only through this listener, so any ITreeNode works without
        // knowing T.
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

    /**
     * A tree popup as wide as width (e.g. the dialog it drops from). Its height stays the space
     * below the anchor, which showAsDropDown measures.
     */
    public TreePopupWindow(Context context, List<T> treeNodes, int width, int height) {
        this(context, treeNodes);
        // The width is set after the delegated constructor runs, and it takes effect only at the
        // next onResume.
        mWidth = width;
    }

    @Override
    protected void onResume(PopupWindow popupWindow, View rootView) {
        super.onResume(popupWindow, rootView);
        // This runs after the base resume logic, so it sets the width the popup uses each time it
        // is shown.
        popupWindow.setWidth(mWidth);
    }
}
