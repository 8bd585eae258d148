package net.fentalio.framework;

import android.content.Context;
import android.widget.Filter;

import java.util.List;

/**
 * A better BaseAdapter(add filter) replacement with a typed filter argument,
 * <br>need override method: performFiltering(List<T> origData, FilterType constraint);
 * @see #performFiltering(List, Object)
 * @see #filter(Object)
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseAdapterEx4<T, FilterType> extends BaseAdapterEx3<T> {
    public BaseAdapterEx4(Context context, int layoutId) {
        super(context, layoutId);
    }

    public BaseAdapterEx4(Context context, int resource, List<T> data) {
        super(context, resource, data);
    }

    // The untyped entry points throw, so callers must go through filter(FilterType).
    @Deprecated
    @Override
    public void filter(CharSequence constraint) {
        throw new UnsupportedOperationException("Use filter(final FilterType filterType) instead!");
    }

    @Deprecated
    @Override
    public final void filter(Object... args) {
        throw new UnsupportedOperationException("Use filter(final FilterType filterType) instead!");
    }

    @Deprecated
    @Override
    public final void filter(CharSequence constraint, Filter.FilterListener listener) {
        throw new UnsupportedOperationException("Use filter(final FilterType filterType) instead!");
    }

    public void filter(final FilterType filterType) {
        // This resolves to the parent's filter(Object...), not the throwing override, so the value
        // arrives as args[0].
        super.filter(filterType);
    }

    @Deprecated
    @Override
    protected final List<T> performFiltering(List<T> data, CharSequence constraint, Object... args) {
        // A null or missing filter value shows the data unfiltered, so subclasses never receive
        // null.
        return args == null || args.length == 0 || args[0] == null ? data : performFiltering(data, (FilterType)args[0]);
    }

    /**
     * filter again with the last filter args,
     * <p>or refresh when there are none
     */
    @Override
    public void refilter(){
        if(mFilterConstraintArgs!=null && mFilterConstraintArgs.length>0){
            // Calls the parent directly to avoid the throwing filter(Object...) override above.
            super.filter(mFilterConstraintArgs);
        }else{
            refresh();
        }
    }

    /**
     * receive user's {@link #filter(Object)} operation to do filter
     *
     * @param origData the original data
     * @param constraint the filter value
     * @return filtered data(opt)
     */
    protected abstract List<T> performFiltering(List<T> origData, FilterType constraint);
}
