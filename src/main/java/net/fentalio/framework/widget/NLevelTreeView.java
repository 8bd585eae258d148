package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import net.fentalio.framework.BaseAdapterEx3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListView that shows a tree of nodes of any depth: a click on a node with children expands or
 * collapses it (the adapter keeps the shown rows).
 */
public class NLevelTreeView extends ListViewEx {
    private OnTreeNodeExpandListener mOnTreeNodeExpandListener;
    private OnTreeNodeCollapseListener mOnTreeNodeCollapseListener;

    public NLevelTreeView(Context context) {
        super(context);
    }

    public NLevelTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLevelTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof NLevelTreeNodeAdapter) {
            NLevelTreeNode node = ((NLevelTreeNodeAdapter) adapter).getItem(position);
            if (node != null && node.getChilds().size() > 0) {
                if (node.isExpanded()) {
                    collapseGroup(node);
                } else {
                    expandGroup(node);
                }
            }
        }
        return super.performItemClick(view, position, id);
    }

    public void expandGroup(NLevelTreeNode node) {
        if (getAdapter() instanceof NLevelTreeNodeAdapter) {
            ((NLevelTreeNodeAdapter) getAdapter()).expandGroup(node);
        }
    }

    public void collapseGroup(NLevelTreeNode node) {
        if (getAdapter() instanceof NLevelTreeNodeAdapter) {
            ((NLevelTreeNodeAdapter) getAdapter()).collapseGroup(node);
        }
    }

    public void setOnTreeNodeExpandListener(OnTreeNodeExpandListener listener) {
        mOnTreeNodeExpandListener = listener;
    }

    public void setOnTreeNodeCollapseListener(OnTreeNodeCollapseListener listener) {
        mOnTreeNodeCollapseListener = listener;
    }

    public interface OnTreeNodeExpandListener {
        void onTreeNodeBeforeExpand(NLevelTreeView treeView, List<NLevelTreeNode> expandedNodeList, NLevelTreeNode treeNode);

        void onTreeNodeAfterExpand(NLevelTreeView treeView, List<NLevelTreeNode> expandedNodeList, NLevelTreeNode treeNode);
    }

    public interface OnTreeNodeCollapseListener {
        void onTreeNodeBeforeCollapse(NLevelTreeView treeView, List<NLevelTreeNode> expandedNodeList, NLevelTreeNode treeNode);

        void onTreeNodeAfterCollapse(NLevelTreeView treeView, List<NLevelTreeNode> expandedNodeList, NLevelTreeNode treeNode);
    }

    public static class NLevelTreeNode {
        private final List<NLevelTreeNode> mChilds = new ArrayList<>();
        private final Map<String, NLevelTreeNode> mIdAndChildMap = new HashMap<>();
        private CharSequence mId;
        private int mLevel;
        private CharSequence mName;
        private NLevelTreeNode mParentNode;
        private boolean mIsExpanded;
        private Object mTag;

        public NLevelTreeNode() {
        }

        public NLevelTreeNode(CharSequence id) {
            this(id, id);
        }

        public NLevelTreeNode(CharSequence id, CharSequence name) {
            setID(id);
            setName(name);
        }

        /**
         * Puts every node of the trees (at any depth) into the map, by its node guid.
         */
        public static void flatTreeNodes(List<? extends NLevelTreeNode> nodes, Map<String, NLevelTreeNode> nodeGuidAndNodeMap) {
            if (nodes == null) return;
            for (NLevelTreeNode node : nodes) {
                nodeGuidAndNodeMap.put(node.getNodeGuid(), node);
                flatTreeNodes(node.getChilds(), nodeGuidAndNodeMap);
            }
        }

        /**
         * The ids from the root down, joined by splitBy.
         */
        public static String getNodeGuid(NLevelTreeNode node, String splitBy) {
            String me = node.getID() == null ? "" : node.getID().toString();
            if (node.getParentNode() == null) return me;
            return getNodeGuid(node.getParentNode(), splitBy) + splitBy + me;
        }

        public String getNodeGuid() {
            return getNodeGuid(this, ".");
        }

        public NLevelTreeNode addChild(NLevelTreeNode child) {
            if (!mChilds.contains(child)) {
                mChilds.add(child);
                mIdAndChildMap.put(String.valueOf(child.getID()), child);
                child.setParentNode(this);
            }
            return this;
        }

        public NLevelTreeNode addChilds(List<? extends NLevelTreeNode> childs) {
            for (NLevelTreeNode child : childs) {
                addChild(child);
            }
            return this;
        }

        public NLevelTreeNode removeChild(NLevelTreeNode child) {
            if (child != null && mChilds.remove(child)) {
                mIdAndChildMap.remove(String.valueOf(child.getID()));
            }
            return this;
        }

        public NLevelTreeNode clearChilds() {
            mChilds.clear();
            mIdAndChildMap.clear();
            return this;
        }

        public List<NLevelTreeNode> getChilds() {
            return mChilds;
        }

        public NLevelTreeNode getChild(CharSequence id) {
            return mIdAndChildMap.get(String.valueOf(id));
        }

        public boolean hasChild(CharSequence id) {
            return mIdAndChildMap.containsKey(String.valueOf(id));
        }

        public CharSequence getID() {
            return mId;
        }

        public NLevelTreeNode setID(CharSequence id) {
            mId = id;
            return this;
        }

        public CharSequence getName() {
            return mName;
        }

        public NLevelTreeNode setName(CharSequence name) {
            mName = name;
            return this;
        }

        public int getLevel() {
            return mLevel;
        }

        public NLevelTreeNode setLevel(int level) {
            mLevel = level;
            for (NLevelTreeNode child : mChilds) {
                child.setLevel(level + 1);
            }
            return this;
        }

        public NLevelTreeNode getParentNode() {
            return mParentNode;
        }

        public NLevelTreeNode setParentNode(NLevelTreeNode parent) {
            mParentNode = parent;
            if (parent != null) {
                parent.addChild(this);
                setLevel(parent.getLevel() + 1);
            }
            return this;
        }

        public boolean isExpanded() {
            return mIsExpanded;
        }

        public NLevelTreeNode setIsExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getTag() {
            return (T) mTag;
        }

        public NLevelTreeNode setTag(Object tag) {
            mTag = tag;
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(mName);
        }
    }

    /**
     * The rows of a tree: the root nodes and, below each expanded node, its children.
     */
    public static abstract class NLevelTreeNodeAdapter extends BaseAdapterEx3<NLevelTreeNode> {
        private final NLevelTreeView mTreeView;
        private final List<NLevelTreeNode> mExpandedNodeList = new ArrayList<>();

        public NLevelTreeNodeAdapter(Context context, NLevelTreeView treeView, int layoutId, List<NLevelTreeNode> rootList) {
            super(context, layoutId, rootList);
            mTreeView = treeView;
            rebuildCurrentItems();
        }

        public NLevelTreeView getTreeView() {
            return mTreeView;
        }

        public List<NLevelTreeNode> getExpandedNodeList() {
            return mExpandedNodeList;
        }

        private static void rebuildCurrentItems(List<NLevelTreeNode> expandedNodeList, List<NLevelTreeNode> currentItemList, List<NLevelTreeNode> nodes) {
            if (nodes == null) return;
            for (NLevelTreeNode node : nodes) {
                currentItemList.add(node);
                if (node.isExpanded()) {
                    expandedNodeList.add(node);
                    rebuildCurrentItems(expandedNodeList, currentItemList, node.getChilds());
                }
            }
        }

        private void rebuildCurrentItems() {
            mExpandedNodeList.clear();
            List<NLevelTreeNode> currentItemList = new ArrayList<>();
            rebuildCurrentItems(mExpandedNodeList, currentItemList, getOriginaItems());
            setItems(currentItemList);
        }

        public void expandGroup(NLevelTreeNode node) {
            if (node == null || mExpandedNodeList.contains(node)) return;
            OnTreeNodeExpandListener listener = mTreeView == null ? null : mTreeView.mOnTreeNodeExpandListener;
            if (listener != null) listener.onTreeNodeBeforeExpand(mTreeView, mExpandedNodeList, node);
            mExpandedNodeList.add(node);
            node.setIsExpanded(true);
            List<NLevelTreeNode> currentItemList = getItems();
            int index = currentItemList.indexOf(node);
            if (index >= 0) {
                for (NLevelTreeNode child : node.getChilds()) {
                    child.setIsExpanded(false);
                }
                currentItemList.addAll(index + 1, node.getChilds());
            }
            super.refresh();
            if (listener != null) listener.onTreeNodeAfterExpand(mTreeView, mExpandedNodeList, node);
        }

        public void collapseGroup(NLevelTreeNode node) {
            if (node == null) return;
            OnTreeNodeCollapseListener listener = mTreeView == null ? null : mTreeView.mOnTreeNodeCollapseListener;
            if (listener != null) listener.onTreeNodeBeforeCollapse(mTreeView, mExpandedNodeList, node);
            mExpandedNodeList.remove(node);
            node.setIsExpanded(false);
            List<NLevelTreeNode> currentItemList = getItems();
            int i = currentItemList.indexOf(node) + 1;
            while (i > 0 && i < currentItemList.size()) {
                NLevelTreeNode n = currentItemList.get(i);
                if (n.getLevel() <= node.getLevel()) break;
                currentItemList.remove(i);
                mExpandedNodeList.remove(n);
                n.setIsExpanded(false);
            }
            super.refresh();
            if (listener != null) listener.onTreeNodeAfterCollapse(mTreeView, mExpandedNodeList, node);
        }

        /**
         * Rebuilds the rows from the nodes' expanded flags, then shows them.
         */
        @Override
        public void refresh() {
            rebuildCurrentItems();
            super.refresh();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
