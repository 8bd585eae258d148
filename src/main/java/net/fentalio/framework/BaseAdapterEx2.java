/*
 * Adapter whose performFiltering hands back the given original list itself, ignoring the
 * constraint and extra arguments, so no item is removed; both constructors pass straight to
 * BaseAdapterEx.
 */
package net.fentalio.framework;

import android.content.Context;

import java.util.List;

/**
 * A BaseAdapterEx whose filtering keeps the original data unchanged
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseAdapterEx2<T> extends BaseAdapterEx<T> {
    public BaseAdapterEx2(Context context, int layoutId) {
        super(context, layoutId);
    }

    public BaseAdapterEx2(Context context, int resource, List<T> data) {
        super(context, resource, data);
    }

    @Override
    protected List<T> performFiltering(List<T> origData, CharSequence constraint, Object... args) {
        return origData;
    }
}
