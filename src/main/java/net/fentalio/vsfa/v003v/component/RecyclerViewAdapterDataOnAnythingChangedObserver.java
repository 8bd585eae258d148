package net.fentalio.vsfa.v003v.component;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onAnythingChanged for every kind of change of a RecyclerView adapter's data.
 */
public abstract class RecyclerViewAdapterDataOnAnythingChangedObserver extends RecyclerView.AdapterDataObserver {
    public abstract void onAnythingChanged();

    @Override
    public void onChanged() {
        onAnythingChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onAnythingChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onAnythingChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onAnythingChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onAnythingChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onAnythingChanged();
    }
}
