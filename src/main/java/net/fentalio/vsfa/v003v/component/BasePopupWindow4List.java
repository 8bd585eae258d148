/*
 * Shows a list of items in a BasePopupWindow drop-down. The items are kept in mItems and drawn by
 * an adapter, either one supplied with setListAdapter or a built-in one that shows each item as
 * text. The ListView and adapter are created on the first show. On every show, onResume hands the
 * current mItems to the adapter, so edits made between shows appear the next time. A click
 * dismisses the popup and then reports the item to whichever of the two click callbacks are set.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.vsfa.R;

public class BasePopupWindow4List<T> extends BasePopupWindow{
    protected BaseAdapterEx3<T> mInnerAdapter;
    protected ListView mListView;
    protected List<T> mItems;

    protected OnItemClickListenerEx<T> mOnItemClickListenerEx;
    protected Runnable1<T> mOnItemClickRunnable;

    public BasePopupWindow4List(Context context) {
        super(context);
    }

    public BasePopupWindow4List(Context context, List<T> dataSource){
        super(context);
        setListItems(dataSource);
    }

    @SafeVarargs
    public BasePopupWindow4List(Context context, T ...dataSource){
        super(context);
        setListItems(dataSource);
    }

    /**
     * Appends while keeping mItems an ArrayList. A null mItems is replaced by a copy, an ArrayList
     * is appended to in place, and any other list is copied first. Null or empty input leaves
     * mItems unchanged.
     */
    public BasePopupWindow4List<T> addListItems(List<T> dataSource) {
        if(dataSource != null && !dataSource.isEmpty()) {
            if (mItems == null) mItems = new ArrayList<>(dataSource);
            else if (mItems instanceof ArrayList) mItems.addAll(dataSource);
            else { mItems = new ArrayList<>(mItems); mItems.addAll(dataSource); }
        }
        return this;
    }

    @SafeVarargs
    final public BasePopupWindow4List<T> addListItems(T... values) {
        if (values != null && values.length != 0) {
            addListItems(Arrays.asList(values));
        }
        return this;
    }

    public void clearListItems(){
        if(mItems != null) mItems.clear();
    }

    public List<T> getListItems(){
        return mItems;
    }

    public BasePopupWindow4List<T> setListItems(List<T> dataSource){
        // An ArrayList is kept by reference, so the caller's list and this popup see each other's
        // changes, including clearListItems. Other lists are copied, and null clears the items.
        if(dataSource instanceof ArrayList) mItems = dataSource;
        else if (dataSource == null) mItems = null;
        else mItems = new ArrayList<>(dataSource);
        return this;
    }

    @SafeVarargs
    final public BasePopupWindow4List<T> setListItems(T ...dataSource){
        // Copies the values into a new ArrayList, so later writes to the array do not reach
        // mItems.
        mItems = new ArrayList<>(Arrays.asList(dataSource));
        return this;
    }

    /**
     * Used by onCreateView if set before the first show; if set later, onResume puts it on the
     * ListView at the next show.
     */
    public BasePopupWindow4List<T> setListAdapter(BaseAdapterEx3<T> adapter){
        mInnerAdapter = adapter;
        return  this;
    }

    public BasePopupWindow4List<T> setOnItemClickListener(OnItemClickListenerEx<T> onItemClickListenerEx){
        mOnItemClickListenerEx = onItemClickListenerEx;
        return this;
    }

    public BasePopupWindow4List<T> setOnItemClickListener(Runnable1<T> onItemClickRunnable){
        mOnItemClickRunnable = onItemClickRunnable;
        return this;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.popup_window_list, null);
        mListView = (ListView) contentView.findViewById(android.R.id.list);
        mListView.setEmptyView(contentView.findViewById(android.R.id.empty));

        // The built-in adapter takes the items as they are at this moment; onResume replaces them
        // with the current list on each show, including this first one.
        BaseAdapterEx3<T> inneradapter = mInnerAdapter == null ? new InnerAdapter(mContext, getListItems()) : mInnerAdapter;
        mInnerAdapter = inneradapter;
        mListView.setAdapter(inneradapter);
        mListView.setOnItemClickListener(new OnItemClickListenerEx<T>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, T item) {
                // Dismisses before calling back, and calls both callbacks, in this order, when
                // both are set.
                dismiss();
                if(mOnItemClickListenerEx != null) mOnItemClickListenerEx.onItemClick(adapterView, view, position, id ,item);
                if(mOnItemClickRunnable != null) mOnItemClickRunnable.run(item);
            }
        });

        return contentView;
    }

    @Override
    protected void onResume(PopupWindow popupWindow, View anchorView) {
        mInnerAdapter.setOriginalItems(getListItems());
        mListView.setAdapter(mInnerAdapter);
    }

    protected class InnerAdapter extends BaseAdapterEx3<T> {
        public InnerAdapter(Context context, List<T> dataSource) {
            super(context, R.layout.popup_window_list_item, dataSource);
        }

        @Override
        public void convertView(ViewHolder viewHolder, T item) {
            // CharSequence items are set as they are, keeping any styling spans; any other item
            // shows its toString.
            if(item instanceof CharSequence){
                viewHolder.getTextView(android.R.id.text1).setText((CharSequence)item);
            }else {
                viewHolder.getTextView(android.R.id.text1).setText(item.toString());
            }
        }
    }
}
