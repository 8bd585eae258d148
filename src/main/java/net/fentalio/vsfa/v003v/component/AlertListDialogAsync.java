/*
 * Shows a list of entities as a single-choice or multi-choice picker, loaded from a data source
 * that the caller supplies. The public entry points go to a loader that asks the source's cache
 * first. It falls back to the server only when the cache gives null or an empty list, and then
 * builds the dialog with the loaded list. The current selection is a List kept in the ListView's
 * tag; row binding, item clicks, the select-all box and the OK button all read and change that one
 * list. A search box filters the adapter by display text, and pull-to-refresh or a refresh button
 * replace the adapter's items with a fresh server list.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.widget.WidgetUtils;
import net.fentalio.vsfa.R;

/**
 * 对话框的封装
 */
@SuppressWarnings("WeakerAccess")
public class AlertListDialogAsync {

    /**
     * 获取实体列表数据的接口
     * @param <T>   实体类型
     */
        public interface OnGetListItemListener<T> {
        /**
         * 从缓存加载一组T的实体列表，然后回调
         * @param onSuccess 加载成功时的回调
         * @param onFailed  加载失败时的回调
         */
        void requestDataFromCache(final Runnable1<List<T>> onSuccess, final Runnable onFailed);

        /**
         * 从服务器加载一组T的实体列表
         * @param onSuccess 加载成功时的回调
         * @param onFailed  加载失败时的回调
         */
        void requestDataFromServerAsync(final Runnable1<List<T>> onSuccess, final Runnable onFailed);
    }

    /**
     * 根据实体数据显示一个单选或多选对话框列表
     * 单选时点击某项即回调onSingleItemsSelectedListener，多选时点击确定回调onMultiItemsSelectedListener
     * @param <T> 实体类型
     * @param context                   context
     * @param title                     dialog的标题
     * @param onGetListItemListener     当需要刷新时，通过onGetListItemListener获取最新数据
     * @param onItemDisplayListener              一个T实体如果需要显示成字符串，可以定制此方法
     * @param onItemEqualsListener               一个T实体是否相等的条件，如果相等则判为实体相同，用于判断已选择哪些列表
     * @param selectedItems             已经被选择的项目
     * @param onMultiItemsSelectedListener OnMultiItemsSelectedListener
     */
    private static <T> void showAsListDialog(final Context context,
                                            final CharSequence title,
                                            final OnGetListItemListener<T> onGetListItemListener,
                                            final List<T> items,
                                            final MessageUtils.OnItemDisplayListener<T> onItemDisplayListener,
                                            final MessageUtils.OnItemEqualsListener<T> onItemEqualsListener,
                                            final List<T> selectedItems,
                                            final MessageUtils.OnMultiItemsSelectedListener<T> onMultiItemsSelectedListener,
                                            final T previousSelectedItem,
                                            final MessageUtils.OnSingleItemsSelectedListener<T> onSingleItemsSelectedListener
                                            ) {
        // The mode is chosen only by whether a single-selection callback was given. From the
        // public entry points exactly one of the two selection callbacks is non-null: the
        // single-choice entry passes null for the multi callback, and the multi-choice entries
        // pass null for the single one.
        final boolean isSingleChoice = (onSingleItemsSelectedListener != null);
        // Any exception while building or showing the dialog is caught below, logged and shown in
        // a plain alert, so it never reaches the caller.
        try {
            // The layout must have the title, search, selectAll, list, button1 and button2 ids
            // used below. A missing one gives a null view, and the call on it lands in the outer
            // catch.
            View contentView = LayoutInflater.from(context).inflate(R.layout.alert_list_dialog_async, null, false);
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setView(contentView)
                    .create();
            TextView tvTitle = (TextView) contentView.findViewById(android.R.id.title);
            tvTitle.setText(title);
            final EditText etFilter = (EditText) contentView.findViewById(R.id.search);
            final CheckedTextView chkSelectAll = (CheckedTextView) contentView.findViewById(android.R.id.selectAll);
            final ListView listView = (ListView) contentView.findViewById(android.R.id.list);

            // The tag always gets a new mutable ArrayList, never the caller's list, so toggling
            // rows leaves selectedItems unchanged. In single mode it starts with at most the one
            // previously chosen item.
            if(isSingleChoice){
                if(previousSelectedItem == null) {
                    listView.setTag(new ArrayList<T>());
                }else{
                    ArrayList<T> previousSelectedItemList = new ArrayList<T>();
                    previousSelectedItemList.add(previousSelectedItem);
                    listView.setTag(previousSelectedItemList);
                }
            }else {
                if (selectedItems == null) {
                    listView.setTag(new ArrayList<T>());
                } else {
                    listView.setTag(new ArrayList<T>(selectedItems));
                }
            }

            final BaseAdapterEx3<T> adapter = new BaseAdapterEx3<T>(context,
                    isSingleChoice ? R.layout.alert_list_dialog_listview_item_single_choice : R.layout.alert_list_dialog_listview_item_multiple_choice,
                    items){
                @Override
                public void convertView(final ViewHolder holder, final T obj) {
                    holder.getCheckedTextView(android.R.id.text1).setText(getDisplayText(obj));
                    // The tag is read at bind time because the click handlers change that same
                    // list in place. Each rebind then shows the current ticks.
                    List<T> selectedItemList = (List<T>) listView.getTag();
                    holder.getCheckedTextView(android.R.id.text1).setChecked(isContains(selectedItemList, obj));
                }

                // Uses the custom display listener when one is given, otherwise
                // TextUtils.valueOfNoNull(obj). Filtering below matches against this same text, so
                // the search runs over what the rows show.
                private CharSequence getDisplayText(final T obj) {
                    if (onItemDisplayListener == null) {
                        return TextUtils.valueOfNoNull(obj);
                    } else {
                        return onItemDisplayListener.onItemDisplay(obj);
                    }
                }

                // A match is reference identity, or else the optional equality listener's equals.
                // With no listener, two separate but equal objects count as different, e.g. a
                // reloaded copy of a chosen entity shows unticked.
                private boolean isContains(final List<T> selectItemList, final T obj) {
                    for (T item : selectItemList) {
                        if (item == obj || ((onItemEqualsListener != null) && onItemEqualsListener.equals(item, obj)))
                            return true;
                    }
                    return false;
                }

                // A blank or whitespace-only keyword returns the original list itself, not a copy.
                // Otherwise it keeps items whose display text contains the keyword ignoring case,
                // e.g. keyword "ab" keeps "Cab" but drops "bca".
                @Override
                protected List<T> performFiltering(List<T> originalItems, CharSequence keyword, Object... args) {
                    final List<T> filteredItemList;
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(keyword)) {
                        filteredItemList = originalItems;
                    } else {
                        filteredItemList = new ArrayList<>();
                        for (T b : originalItems) {
                            if (TextUtils.containsIgnoreCase(TextUtils.valueOfNoNull(getDisplayText(b)), keyword.toString())) {
                                filteredItemList.add(b);
                            }
                        }
                    }
                    return filteredItemList;
                }
            };
            final ListView listViewRef = listView;
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListenerEx<T>() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id, final T obj) {
                    final boolean isChecked;
                    List<T> selectedItemList = (List<T>) listViewRef.getTag();
                    // Single mode: clicking the item already selected empties the selection, and
                    // clicking any other item replaces it. The list therefore never holds more
                    // than one entry.
                    if(isSingleChoice){
                        List<T> itemList = getContainsItemList(selectedItemList, obj);
                        if(itemList.isEmpty()){
                            selectedItemList.clear();
                            selectedItemList.add(obj);
                        }else{
                            selectedItemList.clear();
                        }
                    }else {
                        // Multi mode toggles. Every selected entry that matches obj is removed
                        // together, so matching duplicates go too; if nothing matches, obj is
                        // appended.
                        List<T> itemList = getContainsItemList(selectedItemList, obj);
                        if (itemList.isEmpty()) {
                            selectedItemList.add(obj);
                        } else {
                            selectedItemList.removeAll(itemList);
                        }

                        // The select-all tick is measured against the current list, which a
                        // refresh replaces.
                        isChecked = MessageUtils.isHadSelectAll(adapter.getOriginaItems(), selectedItemList, onItemEqualsListener);
                        chkSelectAll.setChecked(isChecked);
                    }
                    // Single mode closes on any click and reports the first entry, or null when
                    // the click just deselected. E.g. previous item A, click A again: the list is
                    // cleared, so the callback gets null.
                    if(isSingleChoice){
                        alertDialog.dismiss();

                        List<T> selectedItemList1 = (List<T>) listViewRef.getTag();
                        T selectedItem = selectedItemList1.size() == 0 ? null : selectedItemList1.get(0);
                        onSingleItemsSelectedListener.OnSingleItemsSelected(selectedItem);
                    }else {
                        // Multi mode stays open and calls refresh() on the list's adapter so the
                        // rows are drawn again against the updated tag list.
                        final BaseAdapterEx adapter = (BaseAdapterEx) parent.getAdapter();
                        adapter.refresh();
                    }
                }

                // Collects every selected entry matching obj by identity or by the equality
                // listener. An empty result means obj is not selected yet.
                private List<T> getContainsItemList(List<T> selectedItemList, T obj) {
                    List<T> itemList = new ArrayList<>();
                    for (T item : selectedItemList) {
                        if (item == obj || ((onItemEqualsListener != null) && onItemEqualsListener.equals(item, obj)))
                            itemList.add(item);
                    }
                    return itemList;
                }
            });
            // Each change to the search text filters the adapter by the box's text;
            // performFiltering above decides which items match.
            etFilter.addTextChangedListener(new DebounceHelper.TextWatcherEx() {
                @Override
                public void afterTextChangedEx(final Editable s) {
                    final BaseAdapterEx adapter = (BaseAdapterEx) listViewRef.getAdapter();
                    adapter.filter(TextUtils.valueOfNoNull(s));
                }
            });
            // Select-all exists only in multi mode. Its first tick compares the loaded items with
            // the caller's original selection, not with the tag copy.
            chkSelectAll.setVisibility(isSingleChoice? View.GONE : View.VISIBLE);
            chkSelectAll.setChecked(!isSingleChoice && MessageUtils.isHadSelectAll(items, selectedItems, onItemEqualsListener));
            // A CheckedTextView does not toggle itself on click, so the handler flips the check
            // first and then rebuilds the selection from the new state.
            chkSelectAll.setOnClickListener(v -> {
                chkSelectAll.setChecked(!chkSelectAll.isChecked());
                boolean isChecked = chkSelectAll.isChecked();
                final List<T> selectedItemList = (List<T>) listViewRef.getTag();
                if (isChecked) {
                    selectedItemList.clear();
                    // Select-all copies in all of the current list, including any refresh,
                    // whatever the filter currently shows.
                    selectedItemList.addAll(adapter.getOriginaItems());
                } else {
                    selectedItemList.clear();
                }
                final BaseAdapterEx listAdapter = (BaseAdapterEx) listViewRef.getAdapter();
                listAdapter.refresh();
            });
            // button1 closes the dialog in both modes without calling either selection callback.
            contentView.findViewById(android.R.id.button1).setOnClickListener(v -> {
                alertDialog.cancel();
                alertDialog.dismiss();
            });
            // In single mode a row click is the only way to choose, so button2 is hidden. In multi
            // mode button2 passes the tag list itself, with its current contents, to the callback.
            if(isSingleChoice){
                contentView.findViewById(android.R.id.button2).setVisibility(View.GONE);
            }else {
                contentView.findViewById(android.R.id.button2).setOnClickListener(v -> {
                    alertDialog.dismiss();
                    List<T> selectedItemList = (List<T>) listViewRef.getTag();
                    onMultiItemsSelectedListener.OnMultiItemsSelected(selectedItemList);
                });
            }

            // Pull-to-refresh is wired only when the layout contains it. With no network the
            // handler just stops the spinner and keeps the current list.
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
            if(swipeRefreshLayout != null) {
                swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
                swipeRefreshLayout.setOnRefreshListener(() -> {
                    if (!NetUtils.checkNetworkIsAvailable(context)) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    swipeRefreshLayout.setRefreshing(true);
                    // On success the new list replaces the adapter's originals and refilter()
                    // follows. The tag selection is kept, so ticks stay only on entries that match
                    // by identity or the equality listener. On failure the handler only stops the
                    // spinner.
                    onGetListItemListener.requestDataFromServerAsync(list -> {
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setOriginalItems(list);
                                adapter.refilter();
                            },
                            () -> swipeRefreshLayout.setRefreshing(false));
                });
                WidgetUtils.fixScrollIssueWhenListViewInSwipeRefreshLayout(listView, swipeRefreshLayout);
            }
            {
                // The optional refresh button runs the same server reload. It drives the spinner
                // only when the swipe layout exists, so it also works in layouts without one.
                final View btnRefreshView = contentView.findViewById(R.id.btnRefresh);
                if (btnRefreshView != null) {
                    btnRefreshView.setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                        @Override
                        public void onClickEx(final View v) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            onGetListItemListener.requestDataFromServerAsync(list -> {
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                        adapter.setOriginalItems(list);
                                        adapter.refilter();
                                    },
                                    () -> {
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                    });
                        }
                    });
                }
            }

            // After show(), the backgrounds of the custom-view frame and its parent are made
            // transparent. A failure there is only printed, and the dialog stays open.
            alertDialog.show();
            try{
                alertDialog.findViewById(android.R.id.custom).setBackgroundResource(android.R.color.transparent);
                ((View)alertDialog.findViewById(android.R.id.custom).getParent())
                        .setBackgroundResource(android.R.color.transparent);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }catch (Exception ex){
            // Fallback path: the exception is logged and its text is shown in a simple alert. If
            // even that alert fails, the stack trace is printed and nothing is shown.
            LogEx.w("显示多选列表对话框异常", ex);
            try{
                new AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
                        .setMessage(LogHelper.any2String(ex))
                        .setNegativeButton(android.R.string.ok, null)
                        .show();
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }
    }

    /**
     * 根据onGetListItemListener中给定的实体数据显示一个对话框列表
     * 先从缓存加载，缓存无数据时再从服务器加载
     * @param <T> 实体类型
     * @param context                   context
     * @param title                     dialog的标题
     * @param onGetListItemListener     当需要刷新时，通过onGetListItemListener获取最新数据
     * @param onItemDisplayListener              一个T实体如果需要显示成字符串，可以定制此方法
     * @param onItemEqualsListener      一个T实体是否相等的条件，如果相等则判为实体相同，用于判断已选择哪些列表
     * @param selectedItems             已经被选择的项目
     * @param onMultiItemsSelectedListener OnMultiItemsSelectedListener
     */
    private static <T> void showAsListDialog(final Context context,
                                            final CharSequence title,
                                            final OnGetListItemListener<T> onGetListItemListener,
                                            final MessageUtils.OnItemDisplayListener<T> onItemDisplayListener,
                                            final MessageUtils.OnItemEqualsListener<T> onItemEqualsListener,
                                            final List<T> selectedItems,
                                            final MessageUtils.OnMultiItemsSelectedListener<T> onMultiItemsSelectedListener,
                                             final T previousSelectedItem,
                                             final MessageUtils.OnSingleItemsSelectedListener<T> onSingleItemsSelectedListener
    ){
        // Cache first. A null or empty cache result starts a server load, and the dialog opens
        // with whatever list that load returns; a non-empty cache opens it at once. null is passed
        // for each onFailed, so nothing here reacts to a failed load.
        onGetListItemListener.requestDataFromCache(list -> {
                    if(list == null || list.isEmpty()) {
                        onGetListItemListener.requestDataFromServerAsync(list1 ->
                                        showAsListDialog(context, title,
                                                onGetListItemListener,
                                                list1,
                                                onItemDisplayListener,
                                                onItemEqualsListener,
                                                selectedItems,
                                                onMultiItemsSelectedListener,
                                                previousSelectedItem,
                                                onSingleItemsSelectedListener),
                                  null);
                    }else {
                        showAsListDialog(context, title,
                                        onGetListItemListener,
                                        list,
                                        onItemDisplayListener,
                                        onItemEqualsListener,
                                        selectedItems,
                                        onMultiItemsSelectedListener,
                                        previousSelectedItem,
                                        onSingleItemsSelectedListener);
                    }
                },
                null);
    }

    /**
     * 根据onGetListItemListener中给定的实体数据显示一个多选对话框列表
     * 当点击确定时回调onOkCallback，传入被选中的项目
     * @param context                   context
     * @param title                     dialog的标题
     * @param onGetListItemListener     当需要刷新时，通过onGetListItemListener获取最新数据
     * @param onItemEqualsListener      一个T实体是否相等的条件，如果相等则判为实体相同，用于判断已选择哪些列表
     * @param selectedItems             已经被选择的项目
     * @param onOkCallback 选择完毕后的回调
     */
    public static <T> void showMultiChoiceListDialog(final Context context,
                                                     final CharSequence title,
                                                     final OnGetListItemListener<T> onGetListItemListener,
                                                     final List<T> selectedItems,
                                                     final MessageUtils.OnItemEqualsListener<T> onItemEqualsListener,
                                                     final MessageUtils.OnMultiItemsSelectedListener<T> onOkCallback){
        // Multi-choice without a display listener, so rows show TextUtils.valueOfNoNull of each
        // entity. Null previous item and single callback select multi mode.
        showAsListDialog(context, title,
                onGetListItemListener,
                null,
                onItemEqualsListener,
                selectedItems,
                onOkCallback,
                null,
                null);
    }

    /**
     * 根据onGetListItemListener中给定的实体数据显示一个多选对话框列表
     * 当点击确定时回调onOkCallback，传入被选中的项目
     * @param context                   context
     * @param title                     dialog的标题
     * @param onGetListItemListener     当需要刷新时，通过onGetListItemListener获取最新数据
     * @param onItemDisplayListener              一个T实体如果需要显示成字符串，可以定制此方法
     * @param onItemEqualsListener      一个T实体是否相等的条件，如果相等则判为实体相同，用于判断已选择哪些列表
     * @param selectedItems             已经被选择的项目
     * @param onOkCallback 选择完毕后的回调
     */
    public static <T> void showMultiChoiceListDialog(final Context context,
                                                    final CharSequence title,
                                                    final OnGetListItemListener<T> onGetListItemListener,
                                                    final List<T> selectedItems,
                                                     final MessageUtils.OnItemDisplayListener<T> onItemDisplayListener,
                                                     final MessageUtils.OnItemEqualsListener<T> onItemEqualsListener,
                                                    final MessageUtils.OnMultiItemsSelectedListener<T> onOkCallback){
        // Same as the overload above, but rows show the caller's display text, which the search
        // filter also matches against.
        showAsListDialog(context, title,
                onGetListItemListener,
                onItemDisplayListener,
                onItemEqualsListener,
                selectedItems,
                onOkCallback,
                null,
                null);
    }

    /**
     * 根据onGetListItemListener中给定的实体数据显示一个单选对话框列表
     * @param <T> 实体类型
     * @param context    context
     * @param title 列表的标题
     * @param onGetListItemListener 当需要刷新时，通过onGetListItemListener获取最新数据
     * @param onItemEqualsListener  一个T实体是否相等的条件，如果相等则判为实体相同，用于判断已选择哪些列表
     * @param previousSelectedItem  之前已选择的
     * @param onOkCallback 即点即选后的回调
     */
    public static <T> void showSingleChoiceListDialog(final Context context,
                                                      final CharSequence title,
                                                      final OnGetListItemListener<T> onGetListItemListener,
                                                      final T previousSelectedItem,
                                                      final MessageUtils.OnItemEqualsListener<T> onItemEqualsListener,
                                                      final MessageUtils.OnSingleItemsSelectedListener<T> onOkCallback) {
        // Passing the callback in the single-choice slot selects single mode. selectedItems and
        // the multi callback are null, and no display listener is given.
        showAsListDialog(context, title,
                onGetListItemListener,
                null,
                onItemEqualsListener,
                null,
                null,
                previousSelectedItem,
                onOkCallback);
    }
}
