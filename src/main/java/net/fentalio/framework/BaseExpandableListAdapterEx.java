package net.fentalio.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An expandable list over a map of groups (keys, in order) to their children.
 * <br>need override methods: getGroupView(..., G group) and getChildView(..., C child), which fill
 * the row views inflated from the group and child layouts.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseExpandableListAdapterEx<G, C> extends BaseExpandableListAdapter {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    private final int mGroupLayoutResId;
    private final int mChildLayoutResId;
    private Map<G, List<C>> mItems;
    private List<G> mGroups;

    public BaseExpandableListAdapterEx(Context context, int groupLayoutResId, int childLayoutResId) {
        this(context, groupLayoutResId, childLayoutResId, null);
    }

    public BaseExpandableListAdapterEx(Context context, int groupLayoutResId, int childLayoutResId, Map<G, List<C>> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGroupLayoutResId = groupLayoutResId;
        mChildLayoutResId = childLayoutResId;
        setItemsOnly(items);
    }

    private void setItemsOnly(Map<G, List<C>> items) {
        mItems = items == null ? new LinkedHashMap<G, List<C>>() : items;
        mGroups = new ArrayList<>(mItems.keySet());
    }

    public Map<G, List<C>> getOriginaItems() {
        return mItems;
    }

    public void setOriginalItems(Map<G, List<C>> items) {
        setItemsOnly(items);
        refresh();
    }

    public void refresh() {
        mGroups = new ArrayList<>(mItems.keySet());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<C> children = mItems.get(getGroup(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public List<C> getChildren(int groupPosition) {
        List<C> children = mItems.get(getGroup(groupPosition));
        return children == null ? Collections.<C>emptyList() : children;
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mGroupLayoutResId, parent, false);
        }
        getGroupView(groupPosition, isExpanded, convertView, parent, getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mChildLayoutResId, parent, false);
        }
        getChildView(groupPosition, childPosition, isLastChild, convertView, parent, getChild(groupPosition, childPosition));
        return convertView;
    }

    public abstract void getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, G group);

    public abstract void getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, C child);
}
