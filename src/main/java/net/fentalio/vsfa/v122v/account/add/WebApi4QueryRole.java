/*
 * Fetches the roles the current role may assign for a given dealer and shows them in a
 * single-choice dialog. It keeps no cache of its own. The caller passes a list that the dialog
 * shows first, and each successful fetch clears and refills that list in place, so the caller's
 * reference sees the new roles. The dealer ID is captured when the dialog opens and sent as the
 * DealerID request parameter.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v003v.component.AlertListDialogAsync;

public class WebApi4QueryRole
{
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData>
    {}

    public static class ApiResponseData
    {
        public List<Row> Rows;
        private List<KeyValueEntity> items;
        /**
         * Turns Rows into key/value entities once, with value as key and text as value, and
         * returns the same list on later calls. Null or empty Rows give an empty list.
         */
        public List<KeyValueEntity> getItems()
        {
            if (items == null)
            {
                items = new ArrayList<>();
                if (Rows != null && Rows.size() > 0)
                {
                    for (Row row : Rows)
                    {
                        KeyValueEntity keyValueEntity = new KeyValueEntity(row.value, row.text);
                        items.add(keyValueEntity);
                    }
                }
            }
            return items;
        }
    }

    public static class Row
    {
        public String value;
        public String text;
        public boolean selected;
    }

    /**
     * cachedDataList must be non-null and mutable, because the success handler calls clear and
     * addAll on it.
     */
    public static void showSelectDialog(final Context mContext
            , String mSelectedDealerID
            , List<KeyValueEntity> cachedDataList
            , final KeyValueEntity selectedItem
            , final MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity> onSelected)
    {
        AlertListDialogAsync.showSingleChoiceListDialog(mContext, "",
                        new AlertListDialogAsync.OnGetListItemListener<KeyValueEntity>()
                        {
                            @Override public void requestDataFromCache(Runnable1<List<KeyValueEntity>> callback, Runnable onDone)
                            {
                                // Shows the caller's list as given, whether empty or not.
                                callback.run(cachedDataList);
                            }

                            @Override public void requestDataFromServerAsync(Runnable1<List<KeyValueEntity>> callback, Runnable onDone)
                            {
                                new AsyncGetInterface4.AsyncGetInterface4Api.Builder<WebApi4QueryRole.ApiResponse>()
                                        .setActionName("Account.Role.QueryByCurrentRole")
                                        .addRequestParams("DealerID", mSelectedDealerID)
                                        .setOnError(e ->
                                        {
                                            // On failure the server message is shown and onDone is
                                            // run, and the caller's list is left as it was.
                                            MessageUtils.showOkMessageBox(mContext, "", e.getMessage());
                                            if (onDone != null)
                                                onDone.run();
                                        })
                                        .setOnSuccess(response ->
                                        {
                                            // A response without Data leaves the caller's list
                                            // unchanged and skips the callback.
                                            if(response.Data == null)
                                                return;
                                            ToastEx.show(String.format("数据刷新到%d条", response.Data.getItems().size()));
                                            // The list is refilled in place rather than replaced,
                                            // so the caller's own reference sees the new roles.
                                            cachedDataList.clear();
                                            cachedDataList.addAll(response.Data.getItems());
                                            if (callback != null)
                                                callback.run(response.Data.getItems());
                                        })
                                        .requestAsyncWithDialog(mContext, WebApi4QueryRole.ApiResponse.class);
                            }
                        }
                , selectedItem
                , (item1, item2) -> item1.getKey().equals(item2.getKey())
                , onSelected);
    }
}
