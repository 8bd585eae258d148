/*
 * Adds one child view per adapter item, all at once, keeping a list of view holders by index so
 * that they can be rebound instead of re-inflated. setAdapter clears the children and the cache
 * when the adapter changes. updateUI must be called after the adapter data changes: it trims
 * surplus children and holders, binds every item, and attaches holder views that are not yet
 * added.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 目前只支持添加全部数据，没有进行优化，数据过多会导致滑动很卡。
 */
public class NestFullListView extends LinearLayout {

    /**
     * All the adapter of list views.
     */
    public NestFullListViewAdapter mAdapter = null;

    /**
     * The inflater to inflate a view.
     */
    private LayoutInflater mInflater = null;

    /**
     * The cache of view holders.
     */
    private List<NestFullViewHolder> mVHCahces = null;

    public NestFullListView(Context context) {
        this(context, null);
    }

    public NestFullListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestFullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mVHCahces = new ArrayList<NestFullViewHolder>();
    }

    /**
     * Set an adapter to add views on the fly.
     * @param adapter an adapter.
     */
    public void setAdapter(NestFullListViewAdapter adapter) {
        // Setting the same adapter again keeps the existing views and cache, so updateUI only
        // rebinds them.
        if (mAdapter != adapter) {
            removeAllViews();
            mVHCahces.clear();
        }
        mAdapter = adapter;
        updateUI();
    }

    /**
     * Update all the view. Please call this method after data is updated in adapter.<p>
     */
    public void updateUI() {
        if (mAdapter == null) {
            removeAllViews();
            return;
        }
        // Null or empty data removes every child, but keeps the cached holders for later reuse.
        if(mAdapter.getDatas() == null || mAdapter.getDatas().isEmpty()) {
            removeAllViews();
            return;
        }
        // Shrinks to fit. For example, 5 children with 3 items removes children 3 and 4 and drops
        // cache entries until 3 remain.
        if(mAdapter.getDatas().size() < getChildCount()) {
            removeViews(mAdapter.getDatas().size(), getChildCount() - mAdapter.getDatas().size());
            while(mVHCahces.size() > mAdapter.getDatas().size()) {
                mVHCahces.remove(mVHCahces.size() - 1);
            }
        }
        for(int i = 0; i < mAdapter.getDatas().size(); i++) {
            NestFullViewHolder holder = null;
            // A cached holder at index i is reused. Otherwise a row is inflated with this view as
            // parent for layout params but not attached, then cached.
            if(mVHCahces.size() - 1 >= i) {
                holder = mVHCahces.get(i);
            } else {
                holder = new NestFullViewHolder(getContext(), mInflater.inflate(mAdapter.getItemLayoutId(), this, false));
                mVHCahces.add(holder);
            }
            mAdapter.onBind(i, holder);
            // Only views with no parent are added, so reused rows are not added twice.
            if(holder.getConvertView().getParent() == null) {
                addView(holder.getConvertView());
            }
        }
    }
}
