/*
 * Shows a tree of nodes of any depth as a flat list in which tapping a node expands or collapses
 * its children. NLevelTreeNode holds the tree, keeping ordered children, an id-keyed child map, a
 * parent and a level. NLevelTreeNodeAdapter flattens the roots into visible rows, inserting or
 * removing descendants in place on expand and collapse, and rebuilding from the nodes' expanded
 * flags on refresh or sort. The view wraps that adapter into RecyclerView rows keyed by layout
 * resource id, routes row clicks to the toggle, leaves out dividers above nested rows, and saves
 * and restores expanded nodes by their dotted id paths.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Space;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.NameComparator;
import net.fentalio.vsfa.v002v.entity.TimestampComparator;

/**
 * Only an NLevelTreeNodeAdapter can be attached; the generic setAdapter overloads and
 * setOnItemClickListener throw, and row clicks go through performItemClick.
 */
public class NLevelRecyclerTreeView extends RecyclerListView {
    private OnTreeNodeClickListener mOnTreeNodeClickListener;
    /**
     * When true, onMeasure lets the view grow to the height of its rows instead of the height the
     * parent offers.
     */
    private boolean mNoScrollable = false;

    public boolean isNoScrollable() {
        return mNoScrollable;
    }

    public void setNoScrollable(boolean noScrollable) {
        this.mNoScrollable = noScrollable;
    }

    public NLevelRecyclerTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NLevelRecyclerTreeView(Context context) {
        this(context, null);
    }

    public NLevelRecyclerTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public ItemDecoration getDefaultItemDecoration(Context context, AttributeSet attrs, int defStyleAttr) {
        // A gap goes under a row only when the row after it is not a nested node, and never under
        // the final row, so a parent and its expanded children read as one block.
        return new ListViewDivider(context, attrs, defStyleAttr) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (getDividerHeight() == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    // Adapter position of the row being measured; the node right after it decides
                    // whether a gap is reserved.
                    int viewAdapterPosition = ((LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
                    int nextPosition = viewAdapterPosition + 1;
                    if (nextPosition < NLevelRecyclerTreeView.this.getListAdapter().getCount()) {
                        NLevelTreeNode nextNode = (NLevelTreeNode) NLevelRecyclerTreeView.this.getListAdapter().getItem(nextPosition);
                        // A nested next row gets no gap; e.g. rows A(0), A1(1), B(0) give no gap
                        // below A and a divider-height gap below A1.
                        if (nextNode != null && nextNode.getLevel() > 0) {
                            outRect.set(0, 0, 0, 0);
                            return;
                        }
                    }
                    // state.getItemCount() - 1 is the last row, which never gets a bottom gap.
                    if (viewAdapterPosition == state.getItemCount()-1) {
                        outRect.set(0, 0, 0, 0);
                    }
                    else{
                        outRect.set(0, 0, 0, getDividerHeight());
                    }
                }
            }

            @Override
            public void onDraw(Canvas outRect, RecyclerView parent, State state) {
                // Nothing is drawn without a height or a drawable.
                if (getDividerHeight() == 0 || getDivider() == null) return;
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // One less than the attached child count, so the loop leaves out the last attached
                // child.
                final int childCount = parent.getChildCount()-1;
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int nextPosition = params.getViewAdapterPosition() + 1;
                    if (nextPosition < NLevelRecyclerTreeView.this.getListAdapter().getCount()) {
                        NLevelTreeNode nextNode = (NLevelTreeNode) NLevelRecyclerTreeView.this.getListAdapter().getItem(nextPosition);
                        // Same rule as getItemOffsets: no divider above a nested row.
                        if (nextNode != null && nextNode.getLevel() > 0) {
                            continue;
                        }
                    }

                    // The divider starts at the child's bottom plus its margin and follows
                    // translationY so it moves with animated rows.
                    final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                    final int bottom = top + mDividerHeight;
                    getDivider().setBounds(left, top, right, bottom);
                    getDivider().draw(outRect);
                }
            }
        };
    }

    /**
     * 不可滚动时让本View根据其子Items的尺寸进行缩放
     *
     * @param widthMeasureSpec  SPEC
     * @param heightMeasureSpec SPEC
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The layout editor gets the default measuring.
        if (isInEditMode()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 不可滚动时让本View根据其子Items的尺寸进行缩放
        if (isNoScrollable()) {
            // AT_MOST with Integer.MAX_VALUE >> 2 (536870911) lets the list grow to the total
            // height of its rows; the shift keeps the size within the 30 bits a MeasureSpec leaves
            // for size beside its two mode bits.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 恢复展开的节点和浏览到的位置
     *
     * @param state 状态
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        try {
            // A state of another type ends in the catch and is only logged.
            InnerSavedState ss = (InnerSavedState) state;
            // Expanded state can only be applied to nodes that exist, so an adapter with roots is
            // needed; otherwise only the super state and scroll position are restored.
            if (mNLevelTreeNodeAdapter != null && mNLevelTreeNodeAdapter.getOriginaItems() != null && mNLevelTreeNodeAdapter.getOriginaItems().size() > 0) {
                // Saved state holds node paths from getNodeGuid, not node objects, so nodes are
                // matched by their dotted id path.
                onRestoreInstanceState(mNLevelTreeNodeAdapter.getOriginaItems(), ss.mExpandedNodeGuidList);
            }
            super.onRestoreInstanceState(ss.getSuperState());
            if (ss.mFirstVisiblePosition != -1) {
                // The value is -1 when nothing was visible at save time (NO_POSITION from
                // findFirstVisibleItemPosition), and then no scroll happens.
                smoothScrollToPosition(ss.mFirstVisiblePosition);
            }
        } catch (Exception e) {
            LogEx.e("NLevelRecyclerTreeView", "onRestoreInstanceState", e);
        }
    }

    /**
     * Walks the tree depth-first, expanding each node whose path is listed with listeners and UI
     * refresh turned off, and returns true once the adapter's expanded list is as long as the
     * saved list so the rest of the tree is skipped. A parent is visited and expanded before its
     * children, so a child is already among the visible rows when its own expandGroup looks it up.
     */
    private boolean onRestoreInstanceState(List<NLevelTreeNode> parent, List<String> expandList) {
        for (NLevelTreeNode child : parent) {
            if (expandList.contains(child.getNodeGuid())) {
                // Nodes already expanded are skipped so their children are not inserted a second
                // time.
                if (!mNLevelTreeNodeAdapter.getExpandedNodeList().contains(child))
                    mNLevelTreeNodeAdapter.expandGroup(child, false, false);
                // Early exit: e.g. with two saved paths, the walk stops as soon as the expanded
                // list reaches two nodes.
                if (mNLevelTreeNodeAdapter.getExpandedNodeList().size() == expandList.size()) {
                    return true;
                }
            }
            // Recurses into every node that has children, expanded or not, since a listed path may
            // lie below any of them.
            if (child.getChilds().size() > 0) {
                if (onRestoreInstanceState(child.getChilds(), expandList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存展开的节点和浏览到的位置
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        InnerSavedState ss = new InnerSavedState(superState);
        // With no adapter nothing is stored and mFirstVisiblePosition keeps its default 0.
        if (mNLevelTreeNodeAdapter != null) {
            // Each expanded node is stored by its dotted path, e.g. child "B" of root "A" is saved
            // as "A.B".
            for (NLevelTreeNode node : mNLevelTreeNodeAdapter.getExpandedNodeList()) {
                ss.mExpandedNodeGuidList.add(node.getNodeGuid());
            }
            // This cast requires the layout manager to be a LinearLayoutManager or a subclass.
            if (getLayoutManager() != null) {
                ss.mFirstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            }
        }
        return ss;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Positions outside the row range, such as NO_POSITION (-1) from a holder being removed,
        // are ignored.
        if (position >= 0 && position < mNLevelTreeNodeAdapter.getCount()) {
            NLevelTreeNode treeNode = mNLevelTreeNodeAdapter.getItem(position);
            if (treeNode == null) return false;
            // A listener returning true takes over the click, and the node is neither expanded nor
            // collapsed.
            if (mOnTreeNodeClickListener != null && mOnTreeNodeClickListener.onTreeNodeClick(this, treeNode))
                return true;
            // Otherwise the click toggles the node: one in the expanded list collapses, any other
            // expands, with listeners called and rows refreshed.
            if (mNLevelTreeNodeAdapter.getExpandedNodeList().contains(treeNode)) {
                mNLevelTreeNodeAdapter.collapseGroup(treeNode);
            } else {
                mNLevelTreeNodeAdapter.expandGroup(treeNode);
            }
        }
        // Returns false even after toggling; only a consuming listener yields true.
        return false;
    }

    private NLevelTreeNodeAdapter mNLevelTreeNodeAdapter;

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A plain RecyclerView adapter carries no tree, so this overload is refused.
        throw new RuntimeException("For NLevelRecyclerTreeView, use setAdapter(NLevelTreeNodeAdapter) instead of setAdapter(Adapter)");
    }

    public void setAdapter(NLevelTreeNodeAdapter adapter) {
        // Set first so that the row adapter built in wrapListAdapterInternal, which reads rows
        // from this field rather than from its argument, sees it.
        mNLevelTreeNodeAdapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A ListAdapter is accepted only if it is a tree adapter, which is then routed through the
        // typed overload.
        if (adapter instanceof NLevelTreeNodeAdapter) {
            NLevelTreeNodeAdapter treeAdapter = (NLevelTreeNodeAdapter) adapter;
            setAdapter(treeAdapter);
        } else {
            throw new RuntimeException("For NLevelRecyclerTreeView, use setAdapter(NLevelTreeNodeAdapter) instead of setAdapter(ListAdapter)");
        }
    }

    @Override
    @Deprecated
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Clicks are delivered per node through setOnTreeNodeClickListener instead.
        throw new RuntimeException("For NLevelRecyclerTreeView, use setOnTreeNodeClickListener() instead of setOnItemClickListener()");
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        mOnTreeNodeClickListener = onTreeNodeClickListener;
    }

    @Override
    protected Adapter wrapListAdapterInternal(ListAdapter adapter) {
        return new Adapter() {
            // Holds the row view and the parent it was inflated for, which getView receives when
            // binding.
            class InnerViewHolder extends ViewHolder {
                public final ViewGroup mParentViewGroup;

                public InnerViewHolder(final ViewGroup parent, int viewType) {
                    // IGNORE_ITEM_VIEW_TYPE gets an empty Space so nodes without a layout still
                    // occupy a row position; any other type is inflated as a layout id.
                    super(viewType == ListAdapter.IGNORE_ITEM_VIEW_TYPE ?
                            new Space(getContext()) :
                            getLayoutInflater().inflate(viewType, parent, false));
                    this.mParentViewGroup = parent;
                    // Each row reports its click with its current adapter position, so the toggle
                    // acts on whichever node the row shows at tap time.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performItemClick(v, getAdapterPosition(), -1L);
                        }
                    });
                }
            }

            // Created lazily on the first inflate and reused afterwards.
            private LayoutInflater mInflater;
            @Override
            public int getItemCount() {
                return mNLevelTreeNodeAdapter.getCount();
            }

            @Override
            public int getItemViewType(int position) {
                return mNLevelTreeNodeAdapter.getItemViewType(position);
            }

            private LayoutInflater getLayoutInflater() {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(getContext());
                }
                return mInflater;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Space placeholders have nothing to bind.
                if (holder.getItemViewType() == ListAdapter.IGNORE_ITEM_VIEW_TYPE) return;
                // Passing the holder's view as convertView makes getView bind into it instead of
                // inflating a new one.
                mNLevelTreeNodeAdapter.getView(position, holder.itemView, ((InnerViewHolder) holder).mParentViewGroup);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new InnerViewHolder(parent, viewType);
            }
        };
    }

    // 定义展开/折叠树节点的监听接口
    public interface OnTreeNodeExpandListener {
        /**
         * Called around adding a node's children; the list passed is the adapter's live expanded
         * list, so the before call sees it as it was prior to this expand.
         */
        void onTreeNodeBeforeExpand(NLevelTreeNodeAdapter treeTreeNodeAdapter, List<NLevelTreeNode> expandTreeNodeList, NLevelTreeNode expandTreeNode);

        void onTreeNodeAfterExpand(NLevelTreeNodeAdapter nLevelTreeNodeAdapter, List<NLevelTreeNode> expandTreeNodeList, NLevelTreeNode expandTreeNode);
    }

    public interface OnTreeNodeCollapseListener {
        /**
         * Collapse counterpart; the after call sees the node and its hidden descendants already
         * removed from the expanded list.
         */
        void onTreeNodeBeforeCollapse(NLevelTreeNodeAdapter treeTreeNodeAdapter, List<NLevelTreeNode> expandTreeNodeList, NLevelTreeNode collapseTreeNode);

        void onTreeNodeAfterCollapse(NLevelTreeNodeAdapter treeTreeNodeAdapter, List<NLevelTreeNode> expandTreeNodeList, NLevelTreeNode collapseTreeNode);
    }

    public interface OnTreeNodeClickListener {
        /**
         * Return true to consume the click and stop the default expand/collapse toggle.
         */
        boolean onTreeNodeClick(NLevelRecyclerTreeView parent, NLevelTreeNode expandTreeNode);
    }

    /**
     * Children are kept both in order and in a map by id; setting a parent adds this node to the
     * parent's children and sets its level to one more than the parent's.
     */
    public static class NLevelTreeNode implements Cloneable
            , TimestampComparator.ITimestampComparator
            , NameComparator.INameComparator {
        private final List<NLevelTreeNode> mChilds = new ArrayList<>();
        /**
         * Keys are String.valueOf(id), so getChild(id), hasChild and removeChild(id) find a child
         * only when given a String equal to that text; a null id is stored under "null".
         */
        private final Map<CharSequence, NLevelTreeNode> mIdAndChildMap = new HashMap<>();
        private CharSequence mId;
        private int mLevel = 0;
        private CharSequence mName;
        private NLevelTreeNode mParentNode;
        private boolean mIsExpanded;
        /**
         * Cache for convert2TreeNode, built on the first call and returned unchanged afterwards.
         */
        private TreeNode mConvertedTreeNode;
        private Object mTag;
        /**
         * Created on the first putTag.
         */
        private SparseArray<Object> mTagList;
        /**
         * Creation time used for sorting: nanoseconds from elapsedRealtimeNanos on API 17 and
         * later, milliseconds before that.
         */
        private long mTimestamp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? SystemClock.elapsedRealtimeNanos() : SystemClock.elapsedRealtime();
        private String mName4Comparator;

        public NLevelTreeNode() {

        }

        public NLevelTreeNode(NLevelTreeNode parent, int level, CharSequence id, CharSequence name) {
            // setLevel runs after setParentNode, so the level argument overrides the
            // parent-derived one; e.g. a child of a level-0 parent built with level 3 ends at
            // level 3, with its children at 4.
            setID(id);
            setParentNode(parent);
            setLevel(level);

            setName(name);
        }

        public NLevelTreeNode(int level, CharSequence id, CharSequence name) {
            this(null, level, id, name);
        }

        public NLevelTreeNode(CharSequence id, CharSequence name) {
            this(null, 0, id, name);
        }

        public NLevelTreeNode(CharSequence id) {
            this(null, 0, id, id);
        }

        /**
         * Joins ids from the root down with splitBy, a null id counting as empty; e.g. root "A",
         * its child "B" and a child of B with a null id give "A.B." with ".". Recursion depth
         * equals the node's depth.
         */
        public static String getNodeGuid(NLevelTreeNode node, String splitBy) {
            String me = node.getID() == null ? "" : node.getID().toString();
            if (node.getParentNode() == null) return me;
            return getNodeGuid(node.getParentNode(), splitBy) + splitBy + me;
        }

        public NLevelTreeNode addChild(NLevelTreeNode child) {
            // Duplicates are ignored, and this check also ends the mutual call with setParentNode,
            // which calls back into addChild on this node.
            if (!mChilds.contains(child)) {
                mChilds.add(child);
                mIdAndChildMap.put(String.valueOf(child.getID()), child);
                // Makes this node the parent and moves the child's whole subtree to this level
                // plus one.
                child.setParentNode(this);
            }
            return this;
        }

        public NLevelTreeNode addChilds(List<NLevelTreeNode> childs) {
            for (NLevelTreeNode child : childs) {
                addChild(child);
            }
            return this;
        }

        public NLevelTreeNode clearChilds() {
            // Removed children keep their parent reference and level.
            mChilds.clear();
            mIdAndChildMap.clear();
            return this;
        }

        @Override
        public NLevelTreeNode clone() {
            try {
                return (NLevelTreeNode) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException();
            }
        }

        /**
         * Converted once and cached; the parent chain is converted recursively, and later changes
         * to id, name, level or parent are not reflected in a result already built.
         */
        public TreeNode convert2TreeNode() {
            if (mConvertedTreeNode != null) return mConvertedTreeNode;
            (mConvertedTreeNode = new TreeNode()).setID(TextUtils.valueOfNoNull(getID()));
            mConvertedTreeNode.setName(TextUtils.valueOfNoNull(getName()));
            mConvertedTreeNode.setLevel(getLevel());
            mConvertedTreeNode.setParent(getParentNode() == null ? null : getParentNode().convert2TreeNode());
            mConvertedTreeNode.setTag(getTag());
            return mConvertedTreeNode;
        }

        public NLevelTreeNode getChild(int position) {
            return mChilds.get(position);
        }

        public NLevelTreeNode getChild(CharSequence id) {
            // Looks up the id as given; see the key rule on the map.
            return mIdAndChildMap.get(id);
        }

        public List<NLevelTreeNode> getChilds() {
            return mChilds;
        }

        public CharSequence getID() {
            return mId;
        }

        public NLevelTreeNode setID(CharSequence id) {
            mId = id;
            return this;
        }

        public int getLevel() {
            return mLevel;
        }

        /**
         * Pushes level + 1 down through every descendant, recursively.
         */
        public NLevelTreeNode setLevel(int level) {
            mLevel = level;
            for (NLevelTreeNode c : mChilds) {
                c.setLevel(level + 1);
            }
            return this;
        }

        public CharSequence getName() {
            return mName;
        }

        public NLevelTreeNode setName(CharSequence name) {
            mName = name;
            return this;
        }

        /**
         * @return 用于排序的名称 如果未指定则返回Name
         */
        @Override
        public String getName4Comparator() {
            // Falls back to the name, as a non-null string, when no sort name has been set.
            return mName4Comparator == null ? TextUtils.valueOfNoNull(getName()) : mName4Comparator;
        }

        @Override
        public void setName4Comparator(String name) {
            mName4Comparator = name;
        }

        public String getNodeGuid() {
            return getNodeGuid(this, ".");
        }

        public NLevelTreeNode getParentNode() {
            return mParentNode;
        }

        public NLevelTreeNode setParentNode(NLevelTreeNode parent) {
            // The parent is stored first, then this node is registered in the parent's list
            // (nothing happens if already there) and its subtree is re-levelled.
            mParentNode = parent;
            if (parent != null) {
                parent.addChild(this);
                setLevel(parent.getLevel() + 1);
            }
            return this;
        }

        public <T> T getTag() {
            // Unchecked cast: a wrong type surfaces as ClassCastException where the caller assigns
            // the result.
            return mTag == null ? null : (T) mTag;
        }

        public NLevelTreeNode setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public <T> T getTag(int id) {
            // Null when no tag has been put; otherwise SparseArray.get gives null for an unknown
            // id.
            return mTagList == null ? null : (T) mTagList.get(id);
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public void setTimestamp(long timestamp) {
            mTimestamp = timestamp;
        }

        public boolean hasChild(CharSequence id) {
            // Same key rule as getChild(CharSequence).
            return mIdAndChildMap.containsKey(id);
        }

        public boolean isExpanded() {
            // Read by the adapter's rebuild to decide whether children are shown; expandGroup and
            // collapseGroup set it.
            return mIsExpanded;
        }

        public NLevelTreeNode setIsExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
            return this;
        }

        public NLevelTreeNode putTag(int id, Object tag) {
            if (mTagList == null) mTagList = new SparseArray<>();
            mTagList.put(id, tag);
            return this;
        }

        public NLevelTreeNode removeChild(NLevelTreeNode child) {
            if (child == null) return this;
            // Removes the child from both the list and the map; the removed child keeps its parent
            // reference and level.
            if (mChilds.contains(child)) {
                mChilds.remove(child);
                mIdAndChildMap.remove(String.valueOf(child.getID()));
            }
            return this;
        }

        public NLevelTreeNode removeChild(CharSequence id) {
            // An unknown id yields null, which the overload above ignores.
            removeChild(mIdAndChildMap.get(id));
            return this;
        }
    }

    /**
     * Lets each NLevelTreeNode2 supply its own layout and binding; other nodes get
     * IGNORE_ITEM_VIEW_TYPE and show as empty Space rows in the tree view.
     */
    public static class NLevelTreeNodeAdapter2 extends NLevelTreeNodeAdapter {
        public NLevelTreeNodeAdapter2(Context context) {
            super(context);
        }

        public NLevelTreeNodeAdapter2(Context context, List<NLevelTreeNode> itemList) {
            super(context, itemList);
        }

        @Override
        public void convertView(ViewHolder viewHolder, NLevelTreeNode treeNode, int itemViewType) {
            // Nodes that are not NLevelTreeNode2 are left unbound.
            if (treeNode instanceof NLevelTreeNode2)
                ((NLevelTreeNode2) treeNode).convertView(this, viewHolder, treeNode);
        }

        @Override
        protected int getItemViewLayoutResourceId(NLevelTreeNode treeNode) {
            if (treeNode instanceof NLevelTreeNode2) {
                return ((NLevelTreeNode2) treeNode).getViewLayoutResourceId();
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }
    }

    /**
     * Works on two lists: the original items, treated as root nodes, and the current items, the
     * flat list of visible rows. Expand and collapse edit the current list in place, while refresh
     * and sorting rebuild it from the roots and each node's expanded flag; mExpandedNodeList
     * tracks which nodes are open.
     */
    public static abstract class NLevelTreeNodeAdapter extends BaseAdapterEx3<NLevelTreeNode> {
        private final List<NLevelTreeNode> mExpandedNodeList = new ArrayList<>();
        private OnTreeNodeExpandListener mOnTreeNodeExpandListener;
        private OnTreeNodeCollapseListener mOnTreeNodeCollapseListener;

        public NLevelTreeNodeAdapter(Context context) {
            super(context, IGNORE_ITEM_VIEW_TYPE);
        }

        public NLevelTreeNodeAdapter(Context context, List<NLevelTreeNode> itemList) {
            super(context, IGNORE_ITEM_VIEW_TYPE, itemList);
            if (itemList != null && itemList.size() > 0) {
                // Builds the visible rows right away so nodes already flagged expanded show their
                // children.
                rebuildCurrentItems();
            }
        }

        /**
         * Pre-order walk that lists each node and descends only into expanded ones, collecting
         * them into expandedNodeList; e.g. roots A (expanded, children A1, A2) and B give rows A,
         * A1, A2, B.
         */
        private static void rebuildCurrentItems(List<NLevelTreeNode> expandedNodeList, List<NLevelTreeNode> currentItemList, List<NLevelTreeNode> treeNodeList) {
            if (treeNodeList == null || treeNodeList.size() <= 0) return;
            for (NLevelTreeNode treeNode : treeNodeList) {
                currentItemList.add(treeNode);
                if (treeNode.isExpanded()) {
                    expandedNodeList.add(treeNode);
                    rebuildCurrentItems(expandedNodeList, currentItemList, treeNode.getChilds());
                }
            }
        }

        public void collapseGroup(NLevelTreeNode treeNode) {
            // Default collapse: listeners are called and the list is refreshed.
            collapseGroup(treeNode, true, true);
        }

        public void collapseGroup(NLevelTreeNode node, boolean callListener, boolean refreshUI) {
            if (node == null) return;
            if (callListener && mOnTreeNodeCollapseListener != null)
                mOnTreeNodeCollapseListener.onTreeNodeBeforeCollapse(this, mExpandedNodeList, node);
            // The node and every deeper row after it leave the expanded list and lose their
            // expanded flag, so re-expanding shows only direct children.
            mExpandedNodeList.remove(node);
            node.setIsExpanded(false);
            List<NLevelTreeNode> currentItemList = getCurrentItems();
            // Following rows with a greater level are the node's visible descendants; removal
            // shifts the next row into index i, so i is not advanced. E.g. A(0), A1(1), A1a(2),
            // A2(1), B(0): collapsing A removes A1, A1a and A2 and stops at B.
            int i = currentItemList.indexOf(node) + 1;
            while (i < currentItemList.size()) {
                NLevelTreeNode n = currentItemList.get(i);
                if (n.getLevel() > node.getLevel()) {
                    currentItemList.remove(n);
                    mExpandedNodeList.remove(n);
                    n.setIsExpanded(false);
                } else break;
            }
            if (callListener && mOnTreeNodeCollapseListener != null)
                mOnTreeNodeCollapseListener.onTreeNodeAfterCollapse(this, mExpandedNodeList, node);
            // Passing false lets a caller make several changes and refresh once.
            if (refreshUI) refreshWithNoRebuildCurrentItems();
        }

        /**
         * itemViewType here is the layout resource id from getItemViewLayoutResourceId.
         */
        public abstract void convertView(ViewHolder viewHolder, NLevelTreeNode treeNode, int itemViewType);

        @Override
        public void convertView(ViewHolder viewHolder, NLevelTreeNode item) {
            int itemViewType = getItemViewLayoutResourceId(item);
            convertView(viewHolder, item, itemViewType);
        }

        public void expandGroup(NLevelTreeNode treeNode) {
            expandGroup(treeNode, true, true);
        }

        /**
         * Inserts only the direct children right after the node; a child collapsed earlier shows
         * collapsed because collapse cleared its flag. performItemClick calls this only for nodes
         * not in the expanded list.
         */
        public void expandGroup(NLevelTreeNode node, boolean callListener, boolean refreshUI) {
            if (node == null) return;
            if (callListener && mOnTreeNodeExpandListener != null)
                mOnTreeNodeExpandListener.onTreeNodeBeforeExpand(this, mExpandedNodeList, node);
            // The node is listed once even if expandGroup is called again.
            if (!mExpandedNodeList.contains(node)) mExpandedNodeList.add(node);
            node.setIsExpanded(true);
            List<NLevelTreeNode> currentItemList = getCurrentItems();
            // indexOf locates the node's own row; its children go immediately after it.
            currentItemList.addAll(currentItemList.indexOf(node) + 1, node.getChilds());
            if (callListener && mOnTreeNodeExpandListener != null)
                mOnTreeNodeExpandListener.onTreeNodeAfterExpand(this, mExpandedNodeList, node);
            if (refreshUI) refreshWithNoRebuildCurrentItems();
        }

        @Override
        public void filter(Object... conditions) {
            throw new RuntimeException("//TODO:暂不支持Tree搜索的功能，因为筛选完毕之后的Items会覆盖 带展开状态的当前mObjects 集合。");
        }

        private List<NLevelTreeNode> getCurrentItems() {
            // Ensures a separate, mutable visible list: created when missing, and copied when it
            // is the same list as the originals so that inserting or removing rows leaves the root
            // list unchanged.
            List<NLevelTreeNode> currentItemList = getItems();
            if (currentItemList == null) {
                currentItemList = new ArrayList<>();
                setItems(currentItemList);
            }
            if (getOriginaItems() != null) {
                if (getOriginaItems() == currentItemList) {
                    currentItemList = new ArrayList<>(getOriginaItems());
                    setItems(currentItemList);
                }
            }
            return currentItemList;
        }

        public List<NLevelTreeNode> getExpandedNodeList() {
            return mExpandedNodeList;
        }

        @Override
        public int getItemViewType(int position) {
            // Rows with no node fall back to IGNORE_ITEM_VIEW_TYPE; otherwise the type is the
            // node's layout resource id.
            NLevelTreeNode item = getItem(position);
            if (item == null) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return getItemViewLayoutResourceId(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NLevelTreeNode treeNode = getItem(position);
            if (treeNode == null) {
                throw new RuntimeException("理论上getView里getItem时不会出现Null的情况.");
            } else {
                if (convertView == null) {
                    // Inflates the node's layout only when there is no view to reuse; the row
                    // adapter above always passes one.
                    convertView = this.mInflater.inflate(getItemViewLayoutResourceId(treeNode), parent, false);
                }
                getView(position, convertView, parent, treeNode);
                return convertView;
            }
        }

        protected abstract int getItemViewLayoutResourceId(NLevelTreeNode treeNode);

        @Override
        protected List<NLevelTreeNode> performFiltering(List<NLevelTreeNode> allOriginaItems, CharSequence keyword, Object... conditions) {
            throw new RuntimeException("//TODO:暂不支持Tree搜索的功能，因为筛选完毕之后的Items会覆盖 带展开状态的当前mObjects 集合。");
        }

        private void rebuildCurrentItems() {
            // Clears the expanded list and the visible rows, then rebuilds both from the roots and
            // the nodes' expanded flags.
            mExpandedNodeList.clear();
            List<NLevelTreeNode> currentItemList = getCurrentItems();
            currentItemList.clear();
            rebuildCurrentItems(mExpandedNodeList, currentItemList, getOriginaItems());
        }

        @Override
        public void refresh() {
            // Full refresh: the flat list is rebuilt first so changes made directly to the tree
            // show up.
            rebuildCurrentItems();
            super.refresh();
        }

        private void refreshWithNoRebuildCurrentItems() {
            // Keeps the incrementally edited visible list as it is.
            super.refresh();
        }

        public void setOnTreeNodeCollapseListener(OnTreeNodeCollapseListener onTreeNodeCollapseListener) {
            this.mOnTreeNodeCollapseListener = onTreeNodeCollapseListener;
        }

        public void setOnTreeNodeExpandListener(OnTreeNodeExpandListener onTreeNodeExpandListener) {
            this.mOnTreeNodeExpandListener = onTreeNodeExpandListener;
        }

        /**
         * 按名称进行排序并刷新UI
         */
        public void sortByName() {
            if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                // Only the root list is sorted; children keep their order. The rows are rebuilt,
                // then the base refresh is called directly so they are not rebuilt a second time.
                Collections.sort(getOriginaItems(), new NameComparator());
                rebuildCurrentItems();
                super.refresh();
            }
        }

        /**
         * 按时间戳进行排序并刷新UI
         */
        public void sortByTimestamp() {
            if (getOriginaItems() != null && getOriginaItems().size() > 0) {
                Collections.sort(getOriginaItems(), new TimestampComparator());
                rebuildCurrentItems();
                super.refresh();
            }
        }
    }

    /**
     * Node that provides its own row layout and binding for NLevelTreeNodeAdapter2.
     */
    public static abstract class NLevelTreeNode2 extends NLevelTreeNode {
        public abstract void convertView(NLevelTreeNodeAdapter nLevelTreeNodeAdapter, BaseAdapterEx3.ViewHolder viewHolder, NLevelTreeNode itemTreeNode);

        public abstract int getViewLayoutResourceId();
    }

    /**
     * 保存展开的节点和浏览到的位置
     */
    static class InnerSavedState implements Parcelable {
        /**
         * Marker for a missing super state: the Parcel constructor stores it in place of null, and
         * the Parcelable constructor turns it back into null.
         */
        public static final InnerSavedState EMPTY_STATE = new InnerSavedState() {
        };
        public static final Creator<InnerSavedState> CREATOR = new Creator<InnerSavedState>() {
            @Override
            public InnerSavedState createFromParcel(Parcel in) {
                return new InnerSavedState(in);
            }

            @Override
            public InnerSavedState[] newArray(int size) {
                return new InnerSavedState[size];
            }
        };
        /**
         * Dotted paths from getNodeGuid of each node expanded at save time.
         */
        final List<String> mExpandedNodeGuidList = new ArrayList<>();
        /**
         * findFirstVisibleItemPosition at save time; stays 0 when nothing set it.
         */
        int mFirstVisiblePosition;
        /**
         * 父类保存的状态
         */
        Parcelable mSuperState;

        InnerSavedState() {
            mSuperState = null;
        }

        private InnerSavedState(Parcel in) {
            // The read order here must match writeToParcel: super state, path list, then position.
            Parcelable superState = in.readParcelable(RecyclerView.class.getClassLoader());
            this.mSuperState = superState != null ? superState : EMPTY_STATE;
            in.readStringList(this.mExpandedNodeGuidList);
            mFirstVisiblePosition = in.readInt();
        }

        InnerSavedState(Parcelable superState) {
            this.mSuperState = superState != EMPTY_STATE ? superState : null;
        }

        public Parcelable getSuperState() {
            return mSuperState;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(mSuperState, flags);
            out.writeStringList(mExpandedNodeGuidList);
            out.writeInt(mFirstVisiblePosition);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
