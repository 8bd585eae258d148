/*
 * Fetches the duties open to the current role from the server, shows them in a single-choice
 * dialog, and tells whether a chosen duty is required. Each successful fetch replaces one static
 * ApiResponseData, which every dialog and isRequiredItem share for the life of the process. The
 * dialog's cache step reads it and its server step refreshes it. Required duties are the rows the
 * server marks as selected, collected while getItems turns rows into KeyValueEntity objects.
 */
package net.fentalio.vsfa.v122v.account.add;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.AlertListDialogAsync;

public class WebApi4QueryDuty
{
    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData>
    {}

    public static class ApiResponseData
    {
        public List<Row> Rows;
        private List<KeyValueEntity> items;
        /**
         * Builds the list once and returns the same one afterwards. For rows (a, A, true) and (b,
         * B, false) it yields two entries and puts only the first into RequiredItems. Null or
         * empty Rows give an empty list.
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
                        if (row.selected)
                        {
                            RequiredItems.add(keyValueEntity);
                        }
                    }
                }
            }
            return items;
        }

        private final List<KeyValueEntity> RequiredItems = new ArrayList<>();
        /**
         * Stays empty until getItems has been called, because getItems is the only place that
         * fills it.
         */
        public List<KeyValueEntity> getRequiredItems()
        {
            return RequiredItems;
        }
    }

    public static class Row
    {
        public String value;
        public String text;
        public boolean selected;
    }

    private static ApiResponseData sCachedOnlineData = null;
    public static boolean isRequiredItem(KeyValueEntity item)
    {
        // When this lessee setting is off, every item counts as required; its fallback is the OR
        // of two BuildConfig flags. Otherwise an item is required only if it is in the cached
        // required list, which holds the same objects the dialog shows.
        if(!CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("WebApi4QueryDutyRequiredOnline", BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS)) {
            //默认全都是必填项
            return true;
        }
        // Before any successful fetch the cache is null, so this returns false for every item.
        return item != null && sCachedOnlineData != null && sCachedOnlineData.getRequiredItems().contains(item);
    }

    public static void showSelectDialog(final Context mContext, final KeyValueEntity selectedItem, final MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity> onSelected)
    {
        AlertListDialogAsync.showSingleChoiceListDialog(mContext, "",
                        new AlertListDialogAsync.OnGetListItemListener<KeyValueEntity>()
                        {
                            @Override public void requestDataFromCache(Runnable1<List<KeyValueEntity>> callback, Runnable onDone)
                            {
                                // Passes null before the first successful fetch.
                                callback.run(sCachedOnlineData == null ? null : sCachedOnlineData.getItems());
                            }

                            @Override public void requestDataFromServerAsync(Runnable1<List<KeyValueEntity>> callback, Runnable onDone)
                            {
                                new AsyncGetInterface4.AsyncGetInterface4Api.Builder<WebApi4QueryDuty.ApiResponse>()
                                        .setActionName("Account.Duty.QueryByCurrentRole")
                                        .setOnError(e ->
                                        {
                                            // On failure the server message is shown and onDone is
                                            // run, and the cache keeps its last value.
                                            MessageUtils.showOkMessageBox(mContext, "", e.getMessage());
                                            if (onDone != null)
                                                onDone.run();
                                        })
                                        .setOnSuccess(response ->
                                        {
                                            // The cache is assigned before the null check, so a
                                            // response without Data leaves it null and the
                                            // callback does not run.
                                            sCachedOnlineData = response.Data;
                                            if(response.Data == null)
                                                return;
                                            // Calling getItems here also fills RequiredItems
                                            // before the list reaches the dialog or
                                            // isRequiredItem.
                                            ToastEx.show(String.format("数据刷新到%d条", response.Data.getItems().size()));
                                            if (callback != null)
                                                callback.run(response.Data.getItems());
                                        })
                                        .requestAsyncWithDialog(mContext, WebApi4QueryDuty.ApiResponse.class);
                            }
                        }
                , selectedItem
                , (item1, item2) -> item1.getKey().equals(item2.getKey())
                , onSelected);
    }
}
