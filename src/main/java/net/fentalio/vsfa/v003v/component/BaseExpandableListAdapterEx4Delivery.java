package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseExpandableListAdapterEx;

/**
 * The expandable list adapter of the delivery and ticket lists: groups (e.g. orders) with their child rows.
 */
public abstract class BaseExpandableListAdapterEx4Delivery<G, C> extends BaseExpandableListAdapterEx<G, C> {
    public BaseExpandableListAdapterEx4Delivery(Context context, int groupLayoutResId, int childLayoutResId, Map<G, List<C>> items) {
        super(context, groupLayoutResId, childLayoutResId, items);
    }
}
