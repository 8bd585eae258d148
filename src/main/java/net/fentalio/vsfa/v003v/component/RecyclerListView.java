package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 以ListView的方式使用的RecyclerView: takes a ListAdapter (or a RecyclerView adapter), an empty view,
 * an item-click listener, a ListView scroll listener and the ListView divider attributes.
 */
public class RecyclerListView extends RecyclerView {
    private ListAdapter mListAdapter;
    private View mEmptyView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    private final AdapterDataObserver mEmptyViewObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    /** Passes a ListAdapter's data changes on to the RecyclerView adapter that shows it. */
    private final DataSetObserver mListAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }
    };

    public RecyclerListView(Context context) {
        this(context, null);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
        ItemDecoration itemDecoration = getDefaultItemDecoration(context, attrs, defStyleAttr);
        if (itemDecoration != null) addItemDecoration(itemDecoration);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // RecyclerView's IDLE/DRAGGING/SETTLING have the values of ListView's IDLE/TOUCH_SCROLL/FLING.
                if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(null, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mOnScrollListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
                LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
                int first = lm.findFirstVisibleItemPosition();
                int last = lm.findLastVisibleItemPosition();
                int visible = first < 0 ? 0 : last - first + 1;
                Adapter adapter = getAdapter();
                mOnScrollListener.onScroll(null, Math.max(first, 0), visible, adapter == null ? 0 : adapter.getItemCount());
            }
        });
    }

    public ItemDecoration getDefaultItemDecoration(Context context, AttributeSet attrs, int defStyleAttr) {
        return new ListViewDivider(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mListAdapter != null) mListAdapter.unregisterDataSetObserver(mListAdapterObserver);
        mListAdapter = adapter;
        setAdapterInternal(adapter == null ? null : wrapListAdapterInternal(adapter));
        if (adapter != null) adapter.registerDataSetObserver(mListAdapterObserver);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mListAdapter != null) mListAdapter.unregisterDataSetObserver(mListAdapterObserver);
        mListAdapter = null;
        setAdapterInternal(adapter);
    }

    private void setAdapterInternal(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) old.unregisterAdapterDataObserver(mEmptyViewObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mEmptyViewObserver);
        updateEmptyView();
    }

    /** The RecyclerView adapter that shows the ListAdapter's views: each row holds the view that getView returns. */
    protected Adapter wrapListAdapterInternal(ListAdapter adapter) {
        return new ListAdapterWrapper(adapter);
    }

    /** Reports a tap on the row at position to the item-click listener. */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null || position == NO_POSITION) return false;
        mOnItemClickListener.onItemClick(null, view, position, id);
        return true;
    }

    public ListAdapter getListAdapter() {
        return mListAdapter;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    private void updateEmptyView() {
        if (mEmptyView == null) return;
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Shows a ListAdapter's views as RecyclerView rows: each row holds the view that getView returns. */
    private class ListAdapterWrapper extends Adapter<ViewHolder> {
        private final ListAdapter mAdapter;

        ListAdapterWrapper(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getItemCount() {
            return mAdapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(container) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            FrameLayout container = (FrameLayout) holder.itemView;
            View convertView = container.getChildCount() > 0 ? container.getChildAt(0) : null;
            View view = mAdapter.getView(position, convertView, container);
            if (view != convertView) {
                container.removeAllViews();
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
            }
            container.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != NO_POSITION && mAdapter.isEnabled(pos)) {
                    performItemClick(container.getChildAt(0), pos, mAdapter.getItemId(pos));
                }
            });
        }
    }

    /** The ListView divider (android:divider, android:dividerHeight) drawn below every row but the last. */
    public class ListViewDivider extends ItemDecoration {
        protected Drawable mDivider;
        protected int mDividerHeight;

        public ListViewDivider(Context context, AttributeSet attrs, int defStyleAttr) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.divider, android.R.attr.dividerHeight}, defStyleAttr, 0);
            try {
                mDivider = a.hasValue(0) ? a.getDrawable(0) : new ColorDrawable(0xFFDDDDDD);
                int intrinsic = mDivider == null ? 0 : Math.max(mDivider.getIntrinsicHeight(), 0);
                mDividerHeight = a.getDimensionPixelSize(1, mDivider == null ? 0 : (intrinsic > 0 ? intrinsic : 1));
            } finally {
                a.recycle();
            }
        }

        public Drawable getDivider() {
            return mDivider;
        }

        public int getDividerHeight() {
            return mDividerHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            if (mDividerHeight == 0 || position == state.getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, mDividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            if (mDividerHeight == 0 || mDivider == null) return;
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount() - 1;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(left, top, right, top + mDividerHeight);
                mDivider.draw(c);
            }
        }
    }
}
