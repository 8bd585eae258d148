package net.fentalio.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A better BaseAdapter: typed items, one row layout, and filtering that keeps the original items.
 * <br>need override method: getView(int position, View convertView, ViewGroup parent, T item);
 * filtering goes through performFiltering(List, CharSequence, Object...).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseAdapterEx<T> extends BaseAdapter implements Filterable {
    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /** the row layout; a subclass may set another one in its constructor */
    protected int mItemLayoutResId;
    private List<T> mOriginalItems;
    private List<T> mItems;
    /** the last filter() text */
    protected CharSequence mFilterConstraint;
    /** the last filter() arguments */
    protected Object[] mFilterConstraintArgs;
    private Filter mFilter;
    private Filter.FilterListener mFilterListener;
    private boolean mIsForceInvokePerformFiltering;

    public BaseAdapterEx(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseAdapterEx(Context context, int resource, List<T> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemLayoutResId = resource;
        mOriginalItems = data == null ? new ArrayList<T>() : data;
        mItems = mOriginalItems;
    }

    public Context getContext() {
        return mContext;
    }

    public int getLayoutResId() {
        return mItemLayoutResId;
    }

    /**
     * @return all items, before filtering
     */
    public List<T> getOriginaItems() {
        return mOriginalItems;
    }

    /**
     * Replaces the items; the caller shows them with refresh() or refilter() (subclasses call this
     * from refresh()).
     */
    public void setOriginalItems(List<T> items) {
        mOriginalItems = items == null ? new ArrayList<T>() : items;
        mItems = mOriginalItems;
    }

    /**
     * @return the items shown (after filtering)
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * Sets the items shown (the original items stay).
     */
    public void setItems(List<T> items) {
        mItems = items;
    }

    /**
     * Shows the items again (after they were changed in place).
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mItemLayoutResId, parent, false);
        }
        return getView(position, convertView, parent, getItem(position));
    }

    /**
     * @param convertView the row view (already inflated from the layout)
     */
    public abstract View getView(int position, View convertView, ViewGroup parent, T item);

    /**
     * Extra data that the adapter's users read (such as the choices of a filter).
     */
    public Object getExtraData() {
        return null;
    }

    /**
     * The text of an item (in an AutoCompleteTextView, the text put into the box).
     */
    public CharSequence convertResultToStringEx(T item) {
        return item == null ? "" : String.valueOf(item);
    }

    /**
     * Told each time a filtering has finished (after the filtered items are shown).
     */
    public void setFilterListener(Filter.FilterListener filterListener) {
        mFilterListener = filterListener;
    }

    public void filter(CharSequence constraint) {
        filter(constraint, mFilterListener);
    }

    public void filter(Object... args) {
        mFilterConstraintArgs = args;
        mFilterConstraint = java.util.Arrays.toString(args);   // a filtering by arguments has a text, so performFiltering runs with them
        getFilter().filter(mFilterConstraint, mFilterListener);
    }

    public void filter(CharSequence constraint, Filter.FilterListener listener) {
        mFilterConstraint = constraint;
        getFilter().filter(constraint, listener);
    }

    /**
     * @param isForce true to run performFiltering even when there is no filter text or argument
     * (for subclasses whose performFiltering also sorts or gates the items)
     */
    public void setIsForceInvokePerformFiltering(boolean isForce) {
        mIsForceInvokePerformFiltering = isForce;
    }

    /**
     * Forgets the last filter text and arguments and shows all items (the filter listener is told).
     */
    public void clearFilter() {
        mFilterConstraint = null;
        mFilterConstraintArgs = null;
        getFilter().filter(null, mFilterListener);
    }

    /**
     * Told each time a filtering has finished, after the filtered items are shown (before the
     * filter listener).
     * @param count the number of items shown
     */
    public void onFilterComplete(int count) {
    }

    /**
     * Filters again with the last filter text and arguments.
     */
    public void refilter() {
        if (mIsForceInvokePerformFiltering || mFilterConstraint != null || (mFilterConstraintArgs != null && mFilterConstraintArgs.length > 0)) {
            getFilter().filter(mFilterConstraint, mFilterListener);
        } else {
            mItems = mOriginalItems;
            refresh();
        }
    }

    /**
     * @return the items to show; by default those whose text contains the constraint (ignoring
     * case), or all of them for an empty constraint
     */
    protected List<T> performFiltering(List<T> origData, CharSequence constraint, Object... args) {
        if (constraint == null || constraint.toString().trim().length() == 0) {
            return origData;
        }
        String keyword = constraint.toString().trim().toLowerCase(Locale.ROOT);
        List<T> result = new ArrayList<>();
        for (T item : origData) {
            if (String.valueOf(convertResultToStringEx(item)).toLowerCase(Locale.ROOT).contains(keyword)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> origData = new ArrayList<>(mOriginalItems);
                    List<T> data = BaseAdapterEx.this.performFiltering(origData, constraint, mFilterConstraintArgs == null ? new Object[0] : mFilterConstraintArgs);
                    FilterResults results = new FilterResults();
                    results.values = data;
                    results.count = data == null ? 0 : data.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mItems = results.values == null ? new ArrayList<T>() : (List<T>) results.values;
                    refresh();
                    onFilterComplete(getCount());
                }

                @SuppressWarnings("unchecked")
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return convertResultToStringEx((T) resultValue);
                }
            };
        }
        return mFilter;
    }
}
