/*
 * Makes an inflated layout read-only by walking its view tree and disabling input on each view it
 * reaches. invoke visits the direct children of a group and skips whitelisted ids. It recurses
 * into nested groups and, depending on a leaf's type, removes its hint, its right-side icon,
 * focus, enabled state or visibility. List-style views are not changed themselves. Their current
 * adapter is swapped for one of the nested wrapper adapters, which forwards to the original and
 * calls back into invoke, with the same whitelist and custom action, each time a row view is
 * produced or bound. Because of that callback, rows created later by scrolling or data changes are
 * locked too, but a list whose adapter is still null when invoke runs is left unwrapped.
 */
package net.fentalio.vsfa.v001v.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.HeterogeneousExpandableList;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;

/**
 * 遍历视图，并将其设为只读状态
 * */
public class TraversalViewAndSetToReadOnlyHelper {
    /**
     * Processes only the children of viewGroup, never viewGroup itself, so neither the root passed
     * in nor a row root handed over by an adapter callback is changed or passed to the custom
     * action. A null group returns at once, and a null or empty whitelist skips nothing. The
     * custom action, when not null, runs on each non-list view after that view's own subtree has
     * been processed.
     */
    public static void invoke(ViewGroup viewGroup, final List<Integer> ViewIdWhiteList, final Runnable1<View> customerViewActionRunable)
    {
        if (viewGroup == null)
            return;

        View view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            view = viewGroup.getChildAt(i);
            if (view == null) {
                continue;
            }
            // Matching is by view id, and a whitelisted child is skipped together with its whole
            // subtree, so everything inside it stays editable.
            if (ViewIdWhiteList!=null && ViewIdWhiteList.contains(view.getId())){
                continue;
            }
            // 1.判断是否列表类视图,是则将其Adapter包装为只读Adapter
            if (view instanceof ExpandableListView) {
                // ExpandableListView is tested before ListView because it is a ListView subclass;
                // with the order reversed, its adapter would be read through getAdapter and
                // wrapped as a plain ListAdapter.
                ExpandableListView lv = (ExpandableListView) view;
                ExpandableListAdapter oldAdapter = lv.getExpandableListAdapter();
                // The instanceof check stops a second invoke on the same tree from wrapping an
                // already wrapped adapter, which would run the row callback twice per row.
                if (oldAdapter != null && !(oldAdapter instanceof ReadonlyExpandableListAdapter)) {
                    // The callback recurses with the same whitelist and custom action, so rows
                    // follow the same rules as the static part of the layout.
                    lv.setAdapter(new ReadonlyExpandableListAdapter(oldAdapter, new Runnable1<ViewGroup>() {
                        @Override
                        public void run(ViewGroup viewGroup) {
                            invoke(viewGroup, ViewIdWhiteList, customerViewActionRunable);
                        }
                    }));
                }
            } else if (view instanceof ListView) {
                // Reached for plain ListViews and any ListView subclass other than
                // ExpandableListView; the list view itself keeps its clickability, and only the
                // views inside its rows are locked.
                ListView lv = (ListView) view;
                ListAdapter oldAdapter = lv.getAdapter();
                if (oldAdapter != null && !(oldAdapter instanceof ReadonlyListAdapter)) {
                    lv.setAdapter(new ReadonlyListAdapter(oldAdapter, new Runnable1<ViewGroup>() {
                        @Override
                        public void run(ViewGroup viewGroup) {
                            invoke(viewGroup, ViewIdWhiteList, customerViewActionRunable);
                        }
                    }));
                }
            }else if (view instanceof RecyclerView) {
                // Both custom RecyclerView subclasses are tested before the generic fallback, and
                // their adapters are read through getListAdapter rather than getAdapter.
                if (view instanceof NLevelRecyclerTreeView) {
                    NLevelRecyclerTreeView lv = (NLevelRecyclerTreeView) view;
                    ListAdapter oldAdapter = lv.getListAdapter();
                    if (oldAdapter != null && !(oldAdapter instanceof ReadonlyNLevelTreeNodeAdapter)) {
                        // The cast requires the tree view's list adapter to be a
                        // NLevelTreeNodeAdapter; any other ListAdapter makes it throw
                        // ClassCastException.
                        lv.setAdapter(new ReadonlyNLevelTreeNodeAdapter(view.getContext(), (NLevelRecyclerTreeView.NLevelTreeNodeAdapter) oldAdapter, new Runnable1<ViewGroup>() {
                            @Override
                            public void run(ViewGroup viewGroup) {
                                invoke(viewGroup, ViewIdWhiteList, customerViewActionRunable);
                            }
                        }));
                    }
                } else if (view instanceof RecyclerListView) {
                    RecyclerListView lv = (RecyclerListView) view;
                    ListAdapter oldAdapter = lv.getListAdapter();
                    // This branch reuses ReadonlyListAdapter, so the duplicate check looks for
                    // that wrapper type.
                    if (oldAdapter != null && !(oldAdapter instanceof ReadonlyListAdapter)) {
                        lv.setAdapter(new ReadonlyListAdapter(oldAdapter, new Runnable1<ViewGroup>() {
                            @Override
                            public void run(ViewGroup viewGroup) {
                                invoke(viewGroup, ViewIdWhiteList, customerViewActionRunable);
                            }
                        }));
                    }
                }else {
                    // Any other RecyclerView gets the generic wrapper, which hooks row binding
                    // rather than view creation.
                    RecyclerView recyclerView = (RecyclerView) view;
                    RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
                    if (oldAdapter != null && !(oldAdapter instanceof ReadonlyRecyclerViewAdapter)) {
                        recyclerView.setAdapter(new ReadonlyRecyclerViewAdapter(oldAdapter, new Runnable1<ViewGroup>() {
                            @Override
                            public void run(ViewGroup viewGroup) {
                                invoke(viewGroup, ViewIdWhiteList, customerViewActionRunable);
                            }
                        }));
                    }
                }
            } else {
                //for eliminate click event:
                view.setClickable(false);
                // hasOnClickListeners exists only from API 15, hence the version check; on older
                // devices the listener stays attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && view.hasOnClickListeners()){
                    view.setOnClickListener(null);
                }

                // Delete buttons with this id become INVISIBLE rather than GONE, so they keep
                // their space and the layout does not shift. The check runs before the group and
                // leaf split, so it also applies to a group carrying this id.
                if(view.getId() == R.id.imgDelete){//不显示删除按钮
                    view.setVisibility(View.INVISIBLE);
                }

                // 2.判断是否viewgroup,是则遍历组件
                if (view instanceof ViewGroup) {
                    // Recursion goes depth first, so for a nested group the custom action below
                    // runs only after all of its descendants are done.
                    invoke((ViewGroup) view, ViewIdWhiteList, customerViewActionRunable);
                } else {
                    // Every TextView subclass, including EditText, Button and CompoundButton,
                    // passes through here first, so those also lose their hint and right-side icon
                    // before the more specific steps below.
                    if(view instanceof TextView){
                        TextView textView = (TextView) view;
                        textView.setHint(null);
                        // getCompoundDrawables returns four entries ordered left, top, right,
                        // bottom, so index 2 is the right icon; the other three are put back
                        // unchanged.
                        Drawable drawables[] = textView.getCompoundDrawables();
                        if(drawables[2]!=null)
                            textView.setCompoundDrawables(drawables[0],drawables[1],null,drawables[3]);//3.隐藏右侧图标
                    }
                    // 3.判断是否EditText,是则将其设置为不可编辑不可聚焦状态
                    if (view instanceof EditText) {
                        // Focus flags are cleared in addition to disabling, and clearFocus drops
                        // any focus the field already holds from before this call.
                        view.setEnabled(false);
                        view.setFocusable(false);
                        view.setFocusableInTouchMode(false);
                        view.clearFocus();
                    }
                    // 3b.禁用按钮，并避免用户点击后选项发生改变
                    if (view instanceof CompoundButton) {//检查checkbox和radioButton
                        // CompoundButton is tested before Button because checkboxes, radio buttons
                        // and switches subclass Button. They stay visible so their state can still
                        // be read, but their change listener is removed so nothing reacts to the
                        // value.
                        view.setEnabled(false);
                        ((CompoundButton) view).setOnCheckedChangeListener(null);
                    } else if (view instanceof Button) {
                        // Plain buttons are disabled and also hidden with INVISIBLE, so they keep
                        // their space in the layout.
                        view.setEnabled(false);
                        view.setOnClickListener(null);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                // The custom action runs last on each view, so it can extend or undo any of the
                // steps above for a specific view.
                if(customerViewActionRunable != null)
                {
                    customerViewActionRunable.run(view);
                }

            }
        }

    }
    /**
     * Forwards the tree adapter's data, expansion, filter and sort calls to the wrapped adapter.
     * Three rendering paths run the row callback on ViewGroup row roots: the three-argument
     * getView, getDropDownView and the three-argument convertView.
     */
    private static class ReadonlyNLevelTreeNodeAdapter extends NLevelRecyclerTreeView.NLevelTreeNodeAdapter{
        private final NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapter;
        private final Runnable1<ViewGroup> mViewGroupRunnable;

        /**
         * super(context) builds the base adapter's own state, but the item, expansion and filter
         * calls below go to mAdapter, which owns the data the tree shows.
         */
        public ReadonlyNLevelTreeNodeAdapter(Context context, NLevelRecyclerTreeView.NLevelTreeNodeAdapter adapter, Runnable1<ViewGroup> viewGroupRunnable) {
            super(context);
            this.mAdapter = adapter;
            this.mViewGroupRunnable = viewGroupRunnable;
        }
        @Override
        public boolean areAllItemsEnabled() {
            return this.mAdapter.areAllItemsEnabled();
        }

        /**
         * Expansion and collapse act on the wrapped adapter's node state, so the tree still opens
         * and closes while its rows are read-only.
         */
        @Override
        public void collapseGroup(NLevelRecyclerTreeView.NLevelTreeNode item, boolean isExpanded, boolean animateChanges) {
            this.mAdapter.collapseGroup(item, isExpanded, animateChanges);
        }

        @Override
        public void collapseGroup(NLevelRecyclerTreeView.NLevelTreeNode item) {
            this.mAdapter.collapseGroup(item);
        }

        @Override
        public CharSequence convertResultToStringEx(NLevelRecyclerTreeView.NLevelTreeNode resultValue) {
            return this.mAdapter.convertResultToStringEx(resultValue);
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode item) {
            this.mAdapter.convertView(holder, item);
        }

        /**
         * Only this convertView overload runs the callback; the two-argument overload above and
         * the four-argument getView forward without it. Only the children of holder.convertView
         * are changed, not the root itself.
         */
        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode item, int viewType) {
            this.mAdapter.convertView(holder, item, viewType);
            if (holder.convertView instanceof ViewGroup) {
                this.mViewGroupRunnable.run((ViewGroup) holder.convertView);
            }
        }

        @Override
        public void expandGroup(NLevelRecyclerTreeView.NLevelTreeNode item) {
            this.mAdapter.expandGroup(item);
        }

        @Override
        public void expandGroup(NLevelRecyclerTreeView.NLevelTreeNode item, boolean isExpand, boolean animateChanges) {
            this.mAdapter.expandGroup(item, isExpand, animateChanges);
        }

        @Override
        public void filter(Object... paramVarArgs) {
            this.mAdapter.filter(paramVarArgs);
        }

        @Override
        public void filter(CharSequence constraint, Filter.FilterListener listener) {
            this.mAdapter.filter(constraint, listener);
        }

        @Override
        public void filter(CharSequence constraint) {
            this.mAdapter.filter(constraint);
        }

        @Override
        public int getCount() {
            return this.mAdapter.getCount();
        }

        /**
         * Drop-down rows are locked the same way as ordinary rows.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = this.mAdapter.getDropDownView(position, convertView, parent);
            if (v instanceof ViewGroup) {
                this.mViewGroupRunnable.run((ViewGroup) v);
            }
            return v;
        }

        @Override
        public List<NLevelRecyclerTreeView.NLevelTreeNode> getExpandedNodeList() {
            return this.mAdapter.getExpandedNodeList();
        }

        @Override
        public Object getExtraData() {
            return this.mAdapter.getExtraData();
        }

        @Override
        public Filter getFilter() {
            return this.mAdapter.getFilter();
        }

        @Override
        public NLevelRecyclerTreeView.NLevelTreeNode getItem(int position) {
            return this.mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return this.mAdapter.getItemId(position);
        }
        @Override
        public int getItemViewType(int position) {
            return this.mAdapter.getItemViewType(position);
        }

        @Override
        public List<NLevelRecyclerTreeView.NLevelTreeNode> getItems() {
            return this.mAdapter.getItems();
        }
        @Override
        public void setItems(List<NLevelRecyclerTreeView.NLevelTreeNode> items) {
            this.mAdapter.setItems(items);
        }

        @Override
        public List<NLevelRecyclerTreeView.NLevelTreeNode> getOriginaItems() {
            return this.mAdapter.getOriginaItems();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, NLevelRecyclerTreeView.NLevelTreeNode nLevelTreeNode) {
            return this.mAdapter.getView(position, convertView, parent, nLevelTreeNode);
        }

        /**
         * Runs the callback on each returned row, including a recycled convertView, so a reused
         * row is processed again after the wrapped adapter has rebound it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = this.mAdapter.getView(position, convertView, parent);
            if (v instanceof ViewGroup) {
                this.mViewGroupRunnable.run((ViewGroup) v);
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return this.mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return this.mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return this.mAdapter.isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return this.mAdapter.isEnabled(position);
        }

        @Override
        public void onFilterComplete(int count) {
            this.mAdapter.onFilterComplete(count);
        }

        @Override
        protected List<NLevelRecyclerTreeView.NLevelTreeNode> performFiltering(List<NLevelRecyclerTreeView.NLevelTreeNode> originalList, CharSequence constraint, Object... prefixes) {
            return super.performFiltering(originalList, constraint, prefixes);
        }

        @Override
        public void refilter() {
            this.mAdapter.refilter();
        }

        @Override
        public void refresh() {
            this.mAdapter.refresh();
        }

        /**
         * Observers registered by the tree view go to the wrapped adapter, so its notify calls
         * reach the view directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void setFilterListener(Filter.FilterListener filterListener) {
            this.mAdapter.setFilterListener(filterListener);
        }

        @Override
        public void setOnTreeNodeCollapseListener(NLevelRecyclerTreeView.OnTreeNodeCollapseListener onTreeNodeCollapseListener) {
            this.mAdapter.setOnTreeNodeCollapseListener(onTreeNodeCollapseListener);
        }

        @Override
        public void setOnTreeNodeExpandListener(NLevelRecyclerTreeView.OnTreeNodeExpandListener onTreeNodeExpandListener) {
            this.mAdapter.setOnTreeNodeExpandListener(onTreeNodeExpandListener);
        }


        @Override
        protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode item) {
            return 0;
        }
        @Override
        public void setOriginalItems(List<NLevelRecyclerTreeView.NLevelTreeNode> originalItems) {
            this.mAdapter.setOriginalItems(originalItems);
        }

        @Override
        public void sortByName() {
            this.mAdapter.sortByName();
        }

        @Override
        public void sortByTimestamp() {
            this.mAdapter.sortByTimestamp();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.mAdapter.unregisterDataSetObserver(observer);
        }
    }
    /**
     * Forwards every call to the wrapped adapter, which creates and binds the holders. The wrapper
     * adds only a callback on the item view after each bind through the payload overload.
     */
    public static class ReadonlyRecyclerViewAdapter extends RecyclerView.Adapter{
        private final RecyclerView.Adapter mAdapter;
        private final Runnable1<ViewGroup> mViewGroupRunnable;

        public ReadonlyRecyclerViewAdapter(RecyclerView.Adapter adapter,Runnable1<ViewGroup> viewGroupRunnable) {
            this.mAdapter = adapter;
            // Stable-id mode is copied at construction, before a RecyclerView registers any
            // observer; RecyclerView.Adapter rejects a change to it while observers exist. Calling
            // super leaves the wrapped adapter untouched here.
            super.setHasStableIds(adapter.hasStableIds());
            this.mViewGroupRunnable = viewGroupRunnable;
        }

        @Override
        public int getItemCount() {
            return this.mAdapter.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return this.mAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return this.mAdapter.getItemViewType(position);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            this.mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * RecyclerView binds through this payload overload, so the callback runs after every bind,
         * full or partial; the two-argument overload below forwards without the callback.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            this.mAdapter.onBindViewHolder(holder, position, payloads);
            // The callback runs after binding, so the listeners, hints and enabled states set by
            // the wrapped adapter are the ones that get cleared.
            if (holder.itemView instanceof ViewGroup) {
                this.mViewGroupRunnable.run((ViewGroup) holder.itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.mAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holders come from the wrapped adapter, so they have the concrete type its bind
            // methods expect.
            return this.mAdapter.onCreateViewHolder(parent,viewType);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            this.mAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return this.mAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            this.mAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            this.mAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            this.mAdapter.onViewRecycled(holder);
        }

        /**
         * Observers go to the wrapped adapter instead of this one, so notify calls made on the
         * original adapter still update the RecyclerView even though the wrapper is the one
         * attached.
         */
        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            this.mAdapter.registerAdapterDataObserver(observer);
        }
        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // Both adapters are updated so the wrapped adapter and the wrapper report the same
            // stable-id mode.
            this.mAdapter.setHasStableIds(hasStableIds);
            super.setHasStableIds(hasStableIds);
        }
        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            this.mAdapter.unregisterAdapterDataObserver(observer);
        }
    }
    /**
     * Implements ListAdapter directly and forwards everything, including observer registration, so
     * notifyDataSetChanged on the original adapter still refreshes the list.
     */
    public static class ReadonlyListAdapter implements ListAdapter {
        private final ListAdapter mAdapter;
        private final Runnable1<ViewGroup> mViewGroupRunnable;

        public ReadonlyListAdapter(ListAdapter mAdapter, Runnable1<ViewGroup> viewRunnable) {
            this.mAdapter = mAdapter;
            mViewGroupRunnable = viewRunnable;
        }
        @Override
        public boolean areAllItemsEnabled() {
            return this.mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return this.mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            this.mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.mAdapter.unregisterDataSetObserver(observer);
        }

        /**
         * getAutofillOptions is a default method of Adapter; forwarding it keeps the wrapped
         * adapter's autofill options visible to the framework.
         */
        @Override
        public CharSequence[] getAutofillOptions() {
            return this.mAdapter.getAutofillOptions();
        }
        @Override
        public int getCount() {
            return this.mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return this.mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return this.mAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return this.mAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Runs the callback on every call, recycled rows included, so a row rebound with new
            // data and listeners is locked again; a row that is not a ViewGroup is returned
            // untouched.
            View v = this.mAdapter.getView(position, convertView, parent);
            if (v instanceof ViewGroup) {
                this.mViewGroupRunnable.run((ViewGroup) v);
            }
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return this.mAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return this.mAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return this.mAdapter.isEmpty();
        }

    }

    /**
     * Extends BaseExpandableListAdapter, so methods not overridden here fall back to its defaults,
     * while data, ids and views come from the wrapped adapter. Both group rows and child rows pass
     * through the callback.
     */
    public static class ReadonlyExpandableListAdapter extends BaseExpandableListAdapter {
        private final ExpandableListAdapter mAdapter;
        private final Runnable1<ViewGroup> mViewGroupRunnable;

        public ReadonlyExpandableListAdapter(ExpandableListAdapter mAdapter, Runnable1<ViewGroup> viewRunnable) {
            this.mAdapter = mAdapter;
            mViewGroupRunnable = viewRunnable;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mAdapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mAdapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean lastChild, View convertView, ViewGroup parent) {
            // Child rows are locked the same way as group rows, and childView may be a recycled
            // convertView that is processed again on each call.
            View childView = mAdapter.getChildView(groupPosition, childPosition, lastChild, convertView, parent);
            if (childView instanceof ViewGroup) {
                mViewGroupRunnable.run((ViewGroup) childView);
            }
            return childView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mAdapter.getChildrenCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mAdapter.getGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mAdapter.getGroupCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mAdapter.getGroupId(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Group header rows are locked after the wrapped adapter has built them for the given
            // expanded state.
            View groupView = mAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
            if (groupView instanceof ViewGroup) {
                mViewGroupRunnable.run((ViewGroup) groupView);
            }
            return groupView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return mAdapter.isChildSelectable(groupPosition, childPosition);
        }

        @Override
        public int getGroupTypeCount() {
            // Type counts and types are forwarded only when the wrapped adapter implements
            // HeterogeneousExpandableList. Otherwise the base defaults of one type, numbered 0,
            // apply, which keeps row recycling consistent with a single layout per level.
            if (mAdapter instanceof HeterogeneousExpandableList) {
                return ((HeterogeneousExpandableList) mAdapter).getGroupTypeCount();
            }
            return super.getGroupTypeCount();
        }

        @Override
        public int getGroupType(int groupPosition) {
            if (mAdapter instanceof HeterogeneousExpandableList) {
                return ((HeterogeneousExpandableList) mAdapter).getGroupType(groupPosition);
            }
            return super.getGroupType(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            if (mAdapter instanceof HeterogeneousExpandableList) {
                return ((HeterogeneousExpandableList) mAdapter).getChildTypeCount();
            }
            return super.getChildTypeCount();
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            if (mAdapter instanceof HeterogeneousExpandableList) {
                return ((HeterogeneousExpandableList) mAdapter).getChildType(groupPosition, childPosition);
            }
            return super.getChildType(groupPosition, childPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Forwarding observers lets notifyDataSetChanged on the wrapped adapter refresh the
            // list, while the wrapper's own observable stays empty.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
