/*
 * Builds and shows Android AlertDialogs: a searchable single- or multi-choice list picker, plain
 * message boxes, OK boxes and yes/no question boxes. Every list variant funnels into
 * showAsListDialog, which keeps the current selection as a mutable list stored in the ListView's
 * tag; the adapter, the row click handler, the select-all box and the confirm button all read and
 * change that same list in place. Message boxes skip showing when the owning Activity is
 * finishing, checking once before building and once just before showing. They all show through
 * showDialogSafely, which swallows show failures and reports them through its return value.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;

public class MessageUtils
{
    private static final String TAG ="MessageUtils";

    /**
     * Single-choice mode is chosen only by a non-null singleListener; selectedItems and
     * multiListener are then ignored, and selectedItem is ignored in multi-choice mode. Returns
     * the shown dialog, or null if building it threw, in which case an error dialog with the
     * exception text is shown instead.
     */
    private static <T> AlertDialog showAsListDialog(final Context context,
                                                    CharSequence title,
                                                    final List<T> items,
                                                    final OnItemDisplayListener<T> onItemDisplayListener,
                                                    final OnItemEqualsListener<T> equalsListener,
                                                    final List<T> selectedItems,
                                                    final OnMultiItemsSelectedListener<T> multiListener,
                                                    final T selectedItem,
                                                    final OnSingleItemsSelectedListener<T> singleListener)
    {
        final boolean isSingleChoice  = singleListener != null;
        try
        {
            // The layout is inflated without a parent, so it supplies the title, search box,
            // select-all box, list and both buttons that are looked up below.
            final View view = LayoutInflater.from(context).inflate(R.layout.alert_list_dialog, null, false);
            final AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(true).setView(view).create();
            ((TextView)view.findViewById(android.R.id.title)).setText(title);
            final EditText search = view.findViewById(R.id.search);
            final CheckedTextView chkSelectAll = view.findViewById(android.R.id.selectAll);
            final ListView listView = view.findViewById(android.R.id.list);
            if(isSingleChoice)
            {
                // The single selected item is wrapped in a one-element list so that both modes
                // share the same tag shape and the same membership code.
                if(selectedItem==null)
                {
                    listView.setTag(new ArrayList<T>());
                }
                else{
                    ArrayList<T> selectedItemList = new ArrayList<T>();
                    selectedItemList.add(selectedItem);
                    listView.setTag(selectedItemList);
                }
            }
            else {
                if (selectedItems == null) {
                    listView.setTag(new ArrayList<T>());
                } else {
                    // The caller's selection is copied into a new list, so toggling rows never
                    // changes the list the caller passed in.
                    listView.setTag(new ArrayList<T>(selectedItems));
                }
            }
            final ListView listViewRef = listView;
            // The row layout differs by mode, but both rows are bound through the CheckedTextView
            // with id text1.
            listViewRef.setAdapter(new BaseAdapterEx3<T>(context, isSingleChoice?R.layout.alert_list_dialog_listview_item_single_choice:R.layout.alert_list_dialog_listview_item_multiple_choice, items)
            {
                @Override
                public void convertView(ViewHolder viewHolder, T item)
                {
                    viewHolder.getCheckedTextView(android.R.id.text1).setText(getDisplayText(item));
                    // The tag is read again on every bind because clicks and select-all change
                    // that list in place; the checkmark always mirrors its current contents.
                    List<T> selectedItems = (List<T>) listView.getTag();
                    viewHolder.getCheckedTextView(android.R.id.text1).setChecked(isContains(selectedItems, item));
                }

                // Without a display listener, the row text is the item turned into a string by
                // TextUtils.valueOfNoNull.
                private CharSequence getDisplayText(T item)
                {
                    return onItemDisplayListener == null ? TextUtils.valueOfNoNull(item) : onItemDisplayListener.onItemDisplay(item);
                }

                // An item counts as selected when it is the same instance or equalsListener says
                // so; with no listener, an equal but separate object is not matched.
                private boolean isContains(List<T> list, T item)
                {
                    for (T selectedItem : list)
                    {
                        if (selectedItem == item || (equalsListener != null && equalsListener.equals(selectedItem, item)))
                        {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                protected List<T> performFiltering(List<T> items_current, CharSequence constraint, Object... objects)
                {
                    // A blank or whitespace-only search shows the whole current list unfiltered.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(constraint))
                    {
                        return items_current;
                    }
                    else
                    {
                        List<T> filteredItemList = new ArrayList<>();
                        for (T item : items_current)
                        {
                            // Matching is a case-insensitive substring test against the same text
                            // the row shows, so typing "ab" keeps a row shown as "Tab key".
                            if (TextUtils.containsIgnoreCase(TextUtils.valueOfNoNull(getDisplayText(item)), constraint.toString()))
                            {
                                filteredItemList.add(item);
                            }
                        }
                        return filteredItemList;
                    }
                }
            });

            listViewRef.setOnItemClickListener(new OnItemClickListenerEx<T>()
            {
                // Collects every selected entry that matches the clicked item, so duplicates are
                // all removed together when the row is unchecked.
                private List<T> getContainsItemList(List<T> list, T item)
                {
                    List<T> containsItemList = new ArrayList<>();
                    for(T selectedItem : list)
                    {
                        if(selectedItem==item || (equalsListener!=null && equalsListener.equals(selectedItem, item)))
                        {
                            containsItemList.add(selectedItem);
                        }
                    }
                    return containsItemList;
                }

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, T listViewItemObjectData)
                {
                    final List<T> selectedItemList = (List<T>) listViewRef.getTag();
                    if(isSingleChoice)
                    {
                        // Clicking a row that is not selected replaces the selection with just
                        // that item; clicking the already selected row clears it, so the listener
                        // later receives null.
                        List<T> containsItemList = getContainsItemList(selectedItemList, listViewItemObjectData);
                        if(containsItemList.isEmpty())
                        {
                            selectedItemList.clear();
                            selectedItemList.add(listViewItemObjectData);
                        }
                        else
                        {
                            selectedItemList.clear();
                        }
                    }
                    else {
                        List<T> containsItemList = getContainsItemList(selectedItemList, listViewItemObjectData);
                        if (containsItemList.isEmpty()) {
                            selectedItemList.add(listViewItemObjectData);
                        } else {
                            // In multi-choice mode a second click on a selected row removes all of
                            // its matching entries, which toggles the row off.
                            selectedItemList.removeAll(containsItemList);
                        }
                        // The select-all box is recomputed after each toggle, so it turns on by
                        // itself once every item has been picked one by one.
                        chkSelectAll.setChecked(isHadSelectAll(items, selectedItemList, equalsListener));
                    }
                    if(isSingleChoice)
                    {
                        // The dialog closes before the callback, and the reported value is the
                        // first tag entry or null when the click cleared the selection.
                        alertDialog.dismiss();
                        final List<T> selectedSingleItemList = (List<T>) listViewRef.getTag();
                        singleListener.OnSingleItemsSelected(selectedSingleItemList.size() == 0?null:selectedSingleItemList.get(0));
                    }
                    else
                    {
                        ((BaseAdapterEx) adapterView.getAdapter()).refresh();
                    }
                }
            });

            // Each finished text change re-filters the adapter with the search text; a null
            // Editable becomes a string through valueOfNoNull.
            search.addTextChangedListener(new DebounceHelper.TextWatcherEx()
            {
                @Override
                public void afterTextChangedEx(Editable s)
                {
                    ((BaseAdapterEx) listViewRef.getAdapter()).filter(TextUtils.valueOfNoNull(s));
                }
            });

            // Select-all is hidden in single-choice mode, and its first state comes from comparing
            // the caller's selectedItems with all items.
            chkSelectAll.setVisibility(isSingleChoice?View.GONE:View.VISIBLE);
            chkSelectAll.setChecked(!isSingleChoice && MessageUtils.isHadSelectAll(items, selectedItems, equalsListener));
            chkSelectAll.setOnClickListener(v -> {
                // CheckedTextView does not toggle itself on click, so the state is flipped here
                // before it is read below.
                chkSelectAll.setChecked(!chkSelectAll.isChecked());
                final List<T> selectedItemList = (List<T>) listViewRef.getTag();
                if(chkSelectAll.isChecked())
                {
                    selectedItemList.clear();
                    // Select-all adds the full item list, not only the rows left visible by the
                    // current search.
                    selectedItemList.addAll(items);
                }
                else
                {
                    selectedItemList.clear();
                }
                ((BaseAdapterEx) listViewRef.getAdapter()).refresh();
            });

            // Button1 cancels and closes without calling either listener, so the caller hears
            // nothing on cancel.
            view.findViewById(android.R.id.button1).setOnClickListener((v) -> {
                alertDialog.cancel();
                alertDialog.dismiss();
            });
            if(isSingleChoice)
            {
                // In single-choice mode the row click itself commits the choice, so the confirm
                // button is hidden.
                view.findViewById(android.R.id.button2).setVisibility(View.GONE);
            }
            else {
                // Confirm hands the live tag list to multiListener after closing; a null
                // multiListener just closes the dialog.
                view.findViewById(android.R.id.button2).setOnClickListener((v) -> {
                    alertDialog.dismiss();
                    if (multiListener != null) {
                        multiListener.OnMultiItemsSelected((List<T>) listViewRef.getTag());
                    }
                });
            }
            // The dialog is shown before the custom container is looked up, so its frame views
            // exist; making them transparent lets the inflated layout's own background show, and a
            // failure there only prints a trace.
            alertDialog.show();
            try
            {
                alertDialog.findViewById(android.R.id.custom).setBackgroundResource(android.R.color.transparent);
                ((View) alertDialog.findViewById(android.R.id.custom).getParent()).setBackgroundResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return alertDialog;
        }catch (Exception e2)
        {
            // Any failure while building the list dialog is logged, reported to the user in a
            // plain alert, and turned into a null return.
            LogEx.w("显示多选列表对话框异常", e2);
            try
            {
                // The fallback alert is built with the same context, so it can fail for the same
                // reason; that failure is only printed.
                new AlertDialog.Builder(context)
                        .setTitle(android.R.string.dialog_alert_title)
                        .setMessage(LogHelper.any2String(e2))
                        .setNegativeButton(android.R.string.ok, null).show();
            }catch (Exception e3)
            {
                e3.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns true only when show() completed. A BadTokenException, thrown when the window token
     * no longer belongs to a running Activity, is logged at debug level; any other Throwable is
     * logged as a warning. Both cases return false.
     */
    public static boolean showDialogSafely(Dialog dialog)
    {
        try
        {
            dialog.show();
            return true;
        }
        catch(WindowManager.BadTokenException e)
        {
            //避免出现android.view.WindowManager$BadTokenException: Unable to add window -- token android.os.BinderProxy@a65b098 is not valid; is your activity running?
            LogEx.d(TAG, "showDialogSafely", "又捕获到已知问题,暂做忽略处理", e);
        }
        catch (Throwable e) {
            LogEx.w(TAG, "showDialogSafely", e);
        }
        return false;
    }

    /**
     * Shows a non-cancelable error box with the error icon. When finishOwner is true, the confirm
     * button finishes the owner, which is cast to Activity. Nothing is shown when the owner
     * Activity is already finishing.
     */
    public static void showErrorMessageBox(Context owner, String title, String message, final boolean finishOwner)
    {
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}
        // The click handler reaches the owner only through this weak reference, and finishing is
        // skipped if the owner has already been collected.
        final WeakReference<Context> ownerRef = new WeakReference<Context>(owner);
        AlertDialog alertDialog = new AlertDialog.Builder(owner)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setIcon(R.drawable.error)
                .setPositiveButton(owner.getString(R.string.label_Confirm), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.cancel();
                    if(finishOwner && ownerRef.get()!=null)
                    {
                        ((Activity)ownerRef.get()).finish();
                    }
                })
                .create();
        // The finishing check is repeated because the owner may have started finishing while the
        // dialog was being built.
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}
        showDialogSafely(alertDialog);
    }

    /**
     * Title, message and button texts accept several types. Integer is read as a string resource
     * id, and -1 leaves that part out. A CharSequence is used as is. Any other object is converted
     * to a string, and for title and message it is used only if it is not blank, so a Long 42
     * becomes the title "42". null clears the part explicitly.
     */
    public static void showMessageBox(Context owner,
                                      int iconResId,
                                      Object title,
                                      Object message,
                                      Object negativeButtonText,
                                      DialogInterface.OnClickListener negativeButtonOnClickListener,
                                      Object positiveButtonText,
                                      DialogInterface.OnClickListener positiveButtonOnClickListener)
    {
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){LogEx.w(TAG,"showMessageBox 无法正常显示,因为owner.isFinishing", message, owner); return;}
        AlertDialog.Builder dialog = new AlertDialog.Builder(owner);

        // An iconResId of -1 means no icon.
        if(iconResId!=-1){
            dialog.setIcon(iconResId);
        }
        if(title == null){
            dialog.setTitle(null);
        }else if(title instanceof Integer){
            if((Integer)title!=-1){
                dialog.setTitle((Integer)title);
            }
        }else if(title instanceof CharSequence){
            dialog.setTitle((CharSequence) title);
        }else{
            String str_title = TextUtils.valueOfNoNull(title);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(str_title)){
                dialog.setTitle(str_title);
            }
        }

        if(message == null){
            dialog.setMessage(null);
        }else if(message instanceof Integer){
            if((Integer)message!=-1){
                dialog.setMessage((Integer)message);
            }
        }else if(message instanceof CharSequence){
            dialog.setMessage((CharSequence) message);
        }else{
            String str_msg = TextUtils.valueOfNoNull(message);
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(str_msg)){
                dialog.setMessage(str_msg);
            }
        }

        if(negativeButtonText == null){
            dialog.setNegativeButton(null, null);
        }else if(negativeButtonText instanceof Integer){
            if((Integer)negativeButtonText!=-1){
                dialog.setNegativeButton((Integer)negativeButtonText, negativeButtonOnClickListener);
            }
        }else if(negativeButtonText instanceof CharSequence){
            dialog.setNegativeButton((CharSequence) negativeButtonText, negativeButtonOnClickListener);
        }else{
            String str_negative = TextUtils.valueOfNoNull(negativeButtonText);
            dialog.setNegativeButton(str_negative, negativeButtonOnClickListener);
        }

        if(positiveButtonText == null){
            dialog.setPositiveButton(null, null);
        }else if(positiveButtonText instanceof Integer){
            if((Integer)positiveButtonText!=-1){
                dialog.setPositiveButton((Integer)positiveButtonText, positiveButtonOnClickListener);
            }
        }else if(positiveButtonText instanceof CharSequence){
            dialog.setPositiveButton((CharSequence) positiveButtonText, positiveButtonOnClickListener);
        }else{
            String str_positive = TextUtils.valueOfNoNull(positiveButtonText);
            dialog.setPositiveButton(str_positive, positiveButtonOnClickListener);
        }
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){LogEx.w(TAG,"showMessageBox 无法正常显示,因为owner.isFinishing", message, owner); return;}
        showDialogSafely(dialog.create());
    }

    /**
     * Supplies value equality for list items; every selection test accepts a match from either
     * reference identity or this callback.
     */
    public interface OnItemEqualsListener<T>
    {
        boolean equals(T a, T b);
    }

    public interface OnMultiItemsSelectedListener<T>
    {
        void OnMultiItemsSelected(List<T> selectedItemList);
    }

    public interface OnSingleItemsSelectedListener<T> {
        void OnSingleItemsSelected(T selectedItem);
    }

    public interface OnItemDisplayListener<T>
    {
        CharSequence onItemDisplay(T item);
    }

    /**
     * Returns true only when both lists are non-null, have the same size, and every item is found
     * in the selection by identity or equalsListener. For example, items [a, b] with selection [b,
     * a] gives true, but a selection of [a, a] gives false because b is missing. Two empty lists
     * give true.
     */
    public static <T> boolean isHadSelectAll(List<T> itemList, List<T> selectedItemList, OnItemEqualsListener<T> equalsListener)
    {
        if(itemList != null && selectedItemList!= null && itemList.size() == selectedItemList.size())
        {
            for(T listViewItemObjectData : itemList)
            {
                boolean isContains = false;
                for(T item : selectedItemList)
                {
                    if(item==listViewItemObjectData || (equalsListener!=null && equalsListener.equals(item, listViewItemObjectData)))
                    {
                        isContains = true;
                        break;
                    }
                }
                if(!isContains)
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Multi-choice picker whose rows show each item through TextUtils.valueOfNoNull.
     */
    public static <T> AlertDialog showMultiChoiceListDialog(Context context,
                                                            CharSequence title,
                                                            List<T> items,
                                                            List<T> selectedItems,
                                                            OnItemEqualsListener<T> equalsListener,
                                                            OnMultiItemsSelectedListener<T> multiListener)
    {
        return showAsListDialog(context, title, items, null, equalsListener, selectedItems, multiListener, null, null);
    }

    public static <T> AlertDialog showMultiChoiceListDialog(Context context,
                                                            CharSequence title,
                                                            List<T> items,
                                                            List<T> selectedItems,
                                                            OnItemDisplayListener<T> onItemDisplayListener,
                                                            OnItemEqualsListener<T> equalsListener,
                                                            OnMultiItemsSelectedListener<T> multiListener)
    {
        return showAsListDialog(context, title, items, onItemDisplayListener, equalsListener, selectedItems, multiListener, null, null);
    }

    /**
     * Uses the fragment's Activity as the owner.
     */
    public static void showOkMessageBox(Fragment fragment, CharSequence title, CharSequence message)
    {
        showOkMessageBox(fragment.getActivity(), title, message);
    }
    public static void showOkMessageBox(Context owner, CharSequence title, CharSequence message)
    {
        showOkMessageBox(owner, title, message, null);
    }

    /**
     * When the message is blank, the title is shown as the message and no title is set, so
     * ("Saved", "") shows a box that reads only "Saved". The box cannot be dismissed without
     * pressing the confirm button.
     */
    public static void showOkMessageBox(Context owner, CharSequence title, CharSequence message, DialogInterface.OnClickListener onOKClickListener)
    {
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){LogEx.w(TAG,"showOkMessageBox无法正常显示,因为owner.isFinishing", title, message); return;}
        AlertDialog alertDialog = new AlertDialog.Builder(owner)
                    .setTitle(TextUtils.isEmptyOrOnlyWhiteSpace(message)?null:title)
                    .setMessage(TextUtils.isEmptyOrOnlyWhiteSpace(message)?title:message)
                    .setCancelable(false)
                    .setPositiveButton(owner.getString(R.string.label_Confirm), onOKClickListener)
                    .create();
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){LogEx.w(TAG, "showOkMessageBox无法正常显示,因为owner.isFinishing", title, message); return;}
        showDialogSafely(alertDialog);
    }

    public static void showOkMessageBox(Context owner, @StringRes int title, @StringRes int message)
    {
        // Both resource ids are resolved to strings first, so the blank-message rule of the
        // CharSequence overload applies to them too.
        showOkMessageBox(owner, owner.getString(title), owner.getString(message));
    }

    public static void showOkMessageBox(Fragment fragment, @StringRes int title, @StringRes int message)
    {
        showOkMessageBox(fragment.getContext(), fragment.getString(title), fragment.getString(message));
    }

    /**
     * Shows a non-cancelable box with no title, a no button on the left and a yes button on the
     * right, all given as string resources.
     */
    public static void showQuestionMessageBox(Context owner, @StringRes int message, @StringRes int title_no, DialogInterface.OnClickListener onNoClickListener, @StringRes int title_yes, DialogInterface.OnClickListener onYesClickListener)
    {
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}
        AlertDialog alertDialog = new AlertDialog.Builder(owner)
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(title_no, onNoClickListener)
                    .setPositiveButton(title_yes, onYesClickListener)
                    .create();
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}
        showDialogSafely(alertDialog);
    }

    /**
     * Same as the resource overload, but with texts given as CharSequence.
     */
    public static void showQuestionMessageBox(Context owner, CharSequence message, CharSequence title_no, DialogInterface.OnClickListener onNoClickListener, CharSequence title_yes, DialogInterface.OnClickListener onYesClickListener)
    {
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}

        AlertDialog alertDialog = new AlertDialog.Builder(owner)
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(title_no, onNoClickListener)
                    .setPositiveButton(title_yes, onYesClickListener)
                    .create();
        if(owner instanceof Activity && ((Activity)owner).isFinishing()){return;}
        showDialogSafely(alertDialog);
    }


    public static <T> AlertDialog showSingleChoiceListDialog(Context context,
                                                             CharSequence title,
                                                             List<T> items,
                                                             T selectedItem,
                                                             OnItemEqualsListener<T> equalsListener,
                                                             OnSingleItemsSelectedListener<T> singleListener)
    {
        return showAsListDialog(context, title, items, null, equalsListener, null, null, selectedItem, singleListener);
    }

    /**
     * Without a title, a preselected item or equalsListener, no row starts checked.
     */
    public static <T> AlertDialog showSingleChoiceListDialog(Context context,
                                                             List<T> items,
                                                             OnSingleItemsSelectedListener<T> singleListener)
    {
        return showAsListDialog(context, null, items, null, null, null, null, null, singleListener);
    }

    public static <T> AlertDialog showSingleChoiceListDialog(Context context,
                                CharSequence title,
                                List<T> items,
                                T selectedItem,
                                OnItemDisplayListener<T> onItemDisplayListener,
                                OnItemEqualsListener<T> equalsListener,
                                OnSingleItemsSelectedListener<T> singleListener)
    {
        return showAsListDialog(context, title, items, onItemDisplayListener, equalsListener, null, null, selectedItem, singleListener);
    }

    public static <T> AlertDialog showSelectDialog(Context context,
                                                   CharSequence title,
                                                   List<T> items,
                                                   OnSingleItemsSelectedListener<T> singleListener)
    {
        return showSelectDialog(context, title, items, null, singleListener);
    }

    /**
     * Shows a single-choice list without search and without select-all; the title is forced
     * visible. Returns null if the list dialog could not be built. The views are hidden only after
     * showAsListDialog has already shown the dialog.
     */
    public static <T> AlertDialog showSelectDialog(Context context,
                                                   CharSequence title,
                                                   List<T> items,
                                                   OnItemDisplayListener<T> onItemDisplayListener,
                                                   OnSingleItemsSelectedListener<T> singleListener)
    {
        AlertDialog alertDialog = showAsListDialog(context, title, items, onItemDisplayListener, null, null, null, null, singleListener);
        if(alertDialog==null){return null;}
        alertDialog.findViewById(android.R.id.title).setVisibility(View.VISIBLE);
        alertDialog.findViewById(R.id.search).setVisibility(View.GONE);
        alertDialog.findViewById(android.R.id.selectAll).setVisibility(View.GONE);
        return alertDialog;
    }
}
