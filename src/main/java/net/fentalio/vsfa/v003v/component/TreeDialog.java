package net.fentalio.vsfa.v003v.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.TextUtils;

/**
 * 树形选择对话框: shows the tree as an indented list. A node's arrow opens or closes its children.
 * In the default mode a tap on a node with children opens or closes it and a tap on a leaf picks it;
 * in ClickMode.Normal a tap on any node picks it.
 */
public class TreeDialog extends Dialog {
    public enum ClickMode {
        /** Only leaf nodes can be picked; tapping a node with children opens or closes it. */
        OnlyLeaf,
        /** Every node can be picked. */
        Normal
    }

    public interface OnTreeNodeClickListener {
        void onTreeNodeClick(TreeNode node);
    }

    private final CharSequence mTitle;
    private final OnTreeNodeClickListener mOnTreeNodeClickListener;
    private ClickMode mClickMode = ClickMode.OnlyLeaf;
    private TreeNode mSelectedNode;
    protected ListView mListView;
    protected InnerAdapter mInnerAdapter;

    public TreeDialog(Context context, CharSequence title, List<TreeNode> listData, OnTreeNodeClickListener onTreeNodeClickListener) {
        super(context);
        mTitle = title;
        mOnTreeNodeClickListener = onTreeNodeClickListener;
        mInnerAdapter = new InnerAdapter(listData);
    }

    public void setClickMode(ClickMode clickMode) {
        mClickMode = clickMode == null ? ClickMode.OnlyLeaf : clickMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(mTitle)) {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        } else {
            setTitle(mTitle);
        }
        mListView = new ListView(getContext());
        mListView.setAdapter(mInnerAdapter);
        mListView.setOnItemClickListener(new OnItemClickListenerEx<TreeNode>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, TreeNode item) {
                if (mClickMode == ClickMode.OnlyLeaf && item.hasChild()) {
                    item.setIsExpanded(!item.isExpanded());
                    mInnerAdapter.notifyDataSetChanged();
                    return;
                }
                mSelectedNode = item;
                dismiss();
                if (mOnTreeNodeClickListener != null) mOnTreeNodeClickListener.onTreeNodeClick(item);
            }
        });
        setContentView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the dialog with selectedNode (may be null) marked and its parents opened. */
    public void show(TreeNode selectedNode) {
        mSelectedNode = selectedNode;
        for (TreeNode parent = selectedNode == null ? null : selectedNode.getParent(); parent != null; parent = parent.getParent()) {
            parent.setIsExpanded(true);
        }
        mInnerAdapter.notifyDataSetChanged();
        show();
    }

    /** The rows: the root nodes and, below each opened node, its children. */
    protected class InnerAdapter extends BaseAdapter {
        private final List<TreeNode> mItems;
        private final List<TreeNode> mVisibleNodes = new ArrayList<>();

        InnerAdapter(List<TreeNode> items) {
            mItems = items == null ? new ArrayList<TreeNode>() : items;
            rebuild();
        }

        /** The root nodes. */
        public List<TreeNode> getItems() {
            return mItems;
        }

        private void rebuild() {
            mVisibleNodes.clear();
            for (TreeNode node : mItems) addVisible(node);
        }

        private void addVisible(TreeNode node) {
            mVisibleNodes.add(node);
            if (node.isExpanded()) {
                for (TreeNode child : node.getChilds()) addVisible(child);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            rebuild();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mVisibleNodes.size();
        }

        @Override
        public TreeNode getItem(int position) {
            return mVisibleNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TreeNode node = getItem(position);
            LinearLayout row;
            TextView txvArrow;
            TextView txvName;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                txvArrow = (TextView) row.getChildAt(0);
                txvName = (TextView) row.getChildAt(1);
            } else {
                Context context = parent.getContext();
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                txvArrow = new TextView(context);
                txvArrow.setPadding(pad, pad, pad / 2, pad);
                txvName = new TextView(context);
                txvName.setPadding(0, pad, pad, pad);
                txvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.addView(txvArrow);
                row.addView(txvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20 * node.getLevel(), parent.getResources().getDisplayMetrics());
            row.setPadding(indent, 0, 0, 0);
            txvArrow.setText(node.hasChild() ? (node.isExpanded() ? "▼" : "▶") : "  ");
            txvArrow.setOnClickListener(node.hasChild() ? v -> {
                node.setIsExpanded(!node.isExpanded());
                notifyDataSetChanged();
            } : null);
            txvArrow.setClickable(node.hasChild());
            txvName.setText(node.getName());
            row.setBackgroundColor(node == mSelectedNode ? 0xFFDCEBFB : Color.TRANSPARENT);
            return row;
        }
    }
}
