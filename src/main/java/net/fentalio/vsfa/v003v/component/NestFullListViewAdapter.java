package net.fentalio.vsfa.v003v.component;

import java.util.List;

/**
 * The adapter of a NestFullListView: one row (of the item layout) per data item, bound by onBind.
 */
public abstract class NestFullListViewAdapter<T> {
    private final int mItemLayoutId;
    private List<T> mDatas;

    public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
        mItemLayoutId = itemLayoutId;
        mDatas = datas;
    }

    public int getItemLayoutId() {
        return mItemLayoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    public void onBind(int position, NestFullViewHolder holder) {
        onBind(position, mDatas.get(position), holder);
    }

    public abstract void onBind(int position, T item, NestFullViewHolder holder);
}
