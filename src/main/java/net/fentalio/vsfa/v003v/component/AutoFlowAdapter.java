/*
 * Abstract item source for a flow layout. Subclasses build each position's View, and the count is
 * 0 when the list is null.
 */
package net.fentalio.vsfa.v003v.component;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AutoFlowAdapter<T> {
    private List<T> mList;

    public AutoFlowAdapter(List<T> dataList) {
        mList = dataList;
    }

    /**
     * Copies the array into a new ArrayList, whereas the List constructor keeps the caller's list
     * itself.
     */
    public AutoFlowAdapter(T[] dataAry) {
        mList = new ArrayList<T>(Arrays.asList(dataAry));
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public abstract View getView(int position);
}
