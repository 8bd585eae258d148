package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * The row of a NestFullListView: its view and the child views found in it.
 */
public class NestFullViewHolder {
    private final Context mContext;
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public NestFullViewHolder(Context context, View convertView) {
        mContext = context;
        mConvertView = convertView;
    }

    public Context getContext() {
        return mContext;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
