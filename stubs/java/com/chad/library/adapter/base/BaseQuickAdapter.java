// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter over a live data list that
// binds each row through convert(holder, item), with footers, an empty view and expandable items
// (expand/collapse insert and remove the child rows in the flat data list).
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int EMPTY_VIEW = 0x00000555;
    public static final int FOOTER_VIEW = 0x00000333;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    // ---- empty view and footers ----

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    private boolean isShowingEmptyView() {
        return mEmptyLayout != null && mData.isEmpty();
    }

    public int addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (footer.getParent() instanceof ViewGroup) ((ViewGroup) footer.getParent()).removeView(footer);
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
        return mFooterLayout.getChildCount() - 1;
    }

    public void removeAllFooterView() {
        if (mFooterLayout == null) return;
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public LinearLayout getFooterLayout() {
        return mFooterLayout;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return (isShowingEmptyView() ? 1 : mData.size()) + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowingEmptyView()) {
            return position == 0 ? EMPTY_VIEW : FOOTER_VIEW;
        }
        if (position >= mData.size()) return FOOTER_VIEW;
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) mContext = parent.getContext();
        if (mLayoutInflater == null) mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == EMPTY_VIEW) return createBaseViewHolder(frame(mEmptyLayout));
        if (viewType == FOOTER_VIEW) return createBaseViewHolder(frame(mFooterLayout));
        return onCreateDefViewHolder(parent, viewType);
    }

    /** Each holder of the one empty view or footer gets its own frame (a change animation keeps the old holder
     *  while it makes a new one); the view moves into the newest frame. */
    private static View frame(View view) {
        FrameLayout frame = new FrameLayout(view.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(view.getLayoutParams()));
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        frame.addView(view);
        return frame;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW || viewType == FOOTER_VIEW) return;
        convert(holder, getItem(position));
    }

    // ---- expandable items ----

    @SuppressWarnings("unchecked")
    private IExpandable<T> getExpandableItem(int position) {
        T item = getItem(position);
        return item instanceof IExpandable ? (IExpandable<T>) item : null;
    }

    /** Shows the child rows of the item at position (its children's rows too when all is true); returns the rows added. */
    private int expand(int position, boolean all, boolean animate, boolean shouldNotify) {
        IExpandable<T> expandable = getExpandableItem(position);
        if (expandable == null) return 0;
        List<T> subItems = expandable.getSubItems();
        boolean hasSubItems = subItems != null && !subItems.isEmpty();
        int added = 0;
        if (!expandable.isExpanded() || (hasSubItems && !anyShown(subItems))) {
            expandable.setExpanded(true);
            if (hasSubItems) {
                mData.addAll(position + 1, subItems);
                added = subItems.size();
            }
        }
        if (all && hasSubItems) {
            int index = position + 1;
            for (T sub : subItems) {
                if (index >= mData.size() || mData.get(index) != sub) break;
                added += expand(index, true, animate, false);
                index += 1 + countShownChildren(index);
            }
        }
        if (shouldNotify) notifyDataSetChanged();
        return added;
    }

    public int expand(int position, boolean animate, boolean shouldNotify) {
        return expand(position, false, animate, shouldNotify);
    }

    public int expand(int position, boolean animate) {
        return expand(position, animate, true);
    }

    public int expand(int position) {
        return expand(position, true, true);
    }

    public int expandAll(int position, boolean animate, boolean notify) {
        return expand(position, true, animate, notify);
    }

    public int expandAll(int position, boolean init) {
        return expandAll(position, true, !init);
    }

    /** The row of the item (the same object), or -1 when it shows nowhere. */
    private int positionOf(T item) {
        for (int i = 0; i < mData.size(); i++)
            if (mData.get(i) == item) return i;
        return -1;
    }

    private boolean anyShown(List<T> items) {
        for (T item : items)
            if (positionOf(item) >= 0) return true;
        return false;
    }

    /** The number of rows that follow position and belong to the item shown there (its shown descendants). */
    private int countShownChildren(int position) {
        IExpandable<T> expandable = getExpandableItem(position);
        if (expandable == null || !expandable.isExpanded() || expandable.getSubItems() == null) return 0;
        int count = 0;
        for (T sub : expandable.getSubItems()) {
            int index = position + 1 + count;
            if (index >= mData.size() || mData.get(index) != sub) break;
            count++;
            count += countShownChildren(index);
        }
        return count;
    }

    /** Removes the item's child rows (and theirs) wherever each shows; a child added since it was expanded shows nowhere yet. */
    public int collapse(int position, boolean animate, boolean notify) {
        IExpandable<T> expandable = getExpandableItem(position);
        if (expandable == null) return 0;
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        for (int i = subItems == null ? -1 : subItems.size() - 1; i >= 0; i--) {
            int at = positionOf(subItems.get(i));
            if (at < 0) continue;
            count += collapse(at, animate, false) + 1;
            mData.remove(at);
        }
        expandable.setExpanded(false);
        if (notify) notifyDataSetChanged();
        return count;
    }

    public int collapse(int position, boolean animate) {
        return collapse(position, animate, true);
    }

    public int collapse(int position) {
        return collapse(position, true, true);
    }

    /** The position of the expandable item that holds item among its children; a level-0 item gives its own position. */
    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        if (position == -1) return -1;
        if (item instanceof IExpandable && ((IExpandable<?>) item).getLevel() == 0) return position;
        for (int i = position - 1; i >= 0; i--) {
            IExpandable<T> candidate = getExpandableItem(i);
            if (candidate != null && candidate.getSubItems() != null && candidate.getSubItems().contains(item)) {
                return i;
            }
        }
        return -1;
    }
}
