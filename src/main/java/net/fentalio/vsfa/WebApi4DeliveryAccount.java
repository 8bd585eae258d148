/*
 * Shows a single-choice dialog of delivery accounts, filling its list first from a locally stored
 * copy and then from a server request. The dialog's loader keeps an InnerState that reads and
 * writes the stored list. A successful server reply maps each DeliveryPerson to a KeyValueEntity
 * of account ID and name, saves that list, and hands it to the dialog. Entries are matched to
 * defValue by key, and the user's choice goes to the caller's listener.
 */
package net.fentalio.vsfa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v003v.component.AlertListDialogAsync;

public class WebApi4DeliveryAccount {

    public static void showSelectDialog(final Context mContext, KeyValueEntity defValue, final MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity> listener) {
        // The comparator passed after defValue matches entries by key alone, so defValue is found
        // in a freshly loaded list even when its display name differs.
        AlertListDialogAsync.showSingleChoiceListDialog(mContext, "",
                new AlertListDialogAsync.OnGetListItemListener<KeyValueEntity>() {
                    // Each dialog gets its own InnerState, but every instance uses the same state
                    // name, so the next dialog reads from cache the items that an earlier one
                    // saved.
                    final InnerState mState = new InnerState();

                    @Override
                    public void requestDataFromCache(Runnable1<List<KeyValueEntity>> setItemsRunnable, Runnable runnable) {
                        setItemsRunnable.run(mState.getItems());
                    }

                    @Override
                    public void requestDataFromServerAsync(final Runnable1<List<KeyValueEntity>> setItemsRunnable, final Runnable finalOnFailedRunnable) {
                        new AsyncGetInterface4.AsyncGetInterface4Api
                                .Builder<ApiResponse>()
                                .setActionName("DeliveryTask.DeliveryPerson.GetDeliveryPersonList")
                                .setOnError(e -> {
                                    MessageUtils.showOkMessageBox(mContext, "", e.getMessage());
                                    if (finalOnFailedRunnable != null) {
                                        finalOnFailedRunnable.run();
                                    }
                                })
                                .setOnSuccess(apiResponse -> {
                                    // With no Data in the reply, nothing is saved, no toast is
                                    // shown, and neither the list callback nor the failure
                                    // callback runs.
                                    if (apiResponse.Data == null) {
                                        return;
                                    }
                                    ToastEx.show(String.format("数据刷新到%d条", apiResponse.Data.getItems().size()));
                                    mState.setItems(apiResponse.Data.getItems());
                                    if (setItemsRunnable != null) {
                                        setItemsRunnable.run(apiResponse.Data.getItems());
                                    }
                                })
                                .requestAsyncWithDialog(mContext, ApiResponse.class);
                    }
                },
                defValue,
                (o1, o2) -> o1.getKey().equals(o2.getKey()),
                listener);
    }

    public static class ApiResponse extends AsyncBaseEntity<ApiResponseData> {
    }

    public static class ApiResponseData {
        public List<DeliveryPerson> PersonList;
        private List<KeyValueEntity> items;

        /**
         * Builds the key-value list once from PersonList and then returns the same list on every
         * call, with AccountID as key and PersonName as value. A null or empty PersonList yields
         * an empty list, and two persons give two entries in their original order.
         */
        public List<KeyValueEntity> getItems() {
            if (items == null) {
                items = new ArrayList<>();
                if (PersonList != null && PersonList.size() > 0) {
                    for (DeliveryPerson item : PersonList) {
                        items.add(new KeyValueEntity(item.AccountID, item.PersonName));
                    }
                }
            }
            return items;
        }
    }

    public static class DeliveryPerson {
        public String AccountID;
        public String PersonName;
    }

    /**
     * Stores the account list as JSON under the item key of the named state. getItems loads it
     * only while the in-memory field is null, and setItems updates memory and storage together.
     */
    static class InnerState extends BaseState {
        private static final String KEY_ITEMS = "Keys";

        List<KeyValueEntity> mItems;

        public InnerState() {
            super("DeliveryAccountList");
        }

        public List<KeyValueEntity> getItems() {
            if (mItems == null) {
                mItems = getEntityListFromJson(KEY_ITEMS, KeyValueEntity.class);
            }
            return mItems;
        }

        public void setItems(List<KeyValueEntity> items) {
            mItems = items;
            putEntityListAsJson(KEY_ITEMS, items).commit();
        }
    }
}
