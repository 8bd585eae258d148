/*
 * Holds the batch list and read-only flag for the batch screen, filled from the launch extras and
 * handed back through the same intent on save. Items are matched by an ID generated on creation,
 * which is how photo results find their row. Validation walks the list in order and reports only
 * the first bad field.
 */
package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

public class LoadingApplyBillAddOrEditBatchModel implements IBaseModel {

    public static final String EXTRA_KEY_STR_PRODUCT_ID = "ProductId";
    public static final String EXTRA_KEY_JSON_RESULT_LIST = "ResultList";
    public static final String EXTRA_KEY_BOL_READ_ONLY = "ReadOnlyMode";
    public static final String EXTRA_KEY_MAP_LARGEST_PRODUCT_IDAND_BATCH_ITEM_LIST_MAP = "LargestProductIDAndBatchItemListMap";

    /**
     * The activity and its adapter both read and change this same list, so edits made through rows
     * are saved without copying.
     */
    private final ArrayList<LoadingApplyBillAddOrEditBatchItem> mListItems = new ArrayList<>();

    public List<LoadingApplyBillAddOrEditBatchItem> getListItems() {
        return mListItems;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {//do nothing
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {//do nothing
    }

    private boolean isReadOnlyMode;
    public boolean isReadOnlyMode() {
        return isReadOnlyMode;
    }

    @Override
    public void initModelAsync(Bundle extras) throws Exception {
        // A missing flag defaults to false, so the screen opens editable.
        isReadOnlyMode = extras.getBoolean(EXTRA_KEY_BOL_READ_ONLY);
        ArrayList<LoadingApplyBillAddOrEditBatchItem> resultList
                = extras.getParcelableArrayList(EXTRA_KEY_JSON_RESULT_LIST);
        // A null or empty incoming list leaves the batch list empty.
        if (resultList != null && resultList.size() > 0) {
            mListItems.addAll(resultList);
        }
    }

    public void addNewItem() {
        LoadingApplyBillAddOrEditBatchItem newBatchItem = new LoadingApplyBillAddOrEditBatchItem();
        // A random UUID gives each new row a unique ID for setPhoto to match against.
        newBatchItem.setID(RandomUtils.getRrandomUUID());
        mListItems.add(newBatchItem);
    }

    public void removeListItem(LoadingApplyBillAddOrEditBatchItem batchItem) {
        mListItems.remove(batchItem);
    }

    public void setPhoto(String id, PhotoPanelEntity photoEntity) {
        // Every item with the given ID gets the photo's save path; an unknown ID changes nothing.
        for (LoadingApplyBillAddOrEditBatchItem item : mListItems) {
            if(item.getID().equals(id)){
                item.setPhotoPath(photoEntity.getOriginalPath4save());
            }
        }
    }

    public boolean checkIsHadError(){
        int itemsSize = mListItems.size();
        // Checks name, then count, then photo for each row and stops at the first failure, e.g. a
        // second row with count 0 and a valid name shows row number 2 and returns true; an empty
        // list passes.
        for (int i = 0; i < itemsSize; i++) {
            LoadingApplyBillAddOrEditBatchItem batchItem = mListItems.get(i);
            if(TextUtils.isEmptyOrOnlyWhiteSpace(batchItem.getBatchName())) {
                ToastEx.makeTextAndShowShort(String.format("序号%d的“批号”不能为空!", i+1));
                return true;
            }
            if(batchItem.getBatchCount() <= 0) {
                ToastEx.makeTextAndShowShort(String.format("序号%d的“数量”必须大于0!", i+1));
                return true;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(batchItem.getPhotoPath())) {
                ToastEx.makeTextAndShowShort(String.format("序号%d的“照片”不能为空!", i+1));
                return true;
            }
        }
        return false;
    }

    public void onSave(Activity activity, Runnable1<Intent> onSaveAfter) {
        Intent intent = activity.getIntent();
        // Reuses the launch intent so the product ID extra the caller sent comes back together
        // with the list.
        intent.putExtra(EXTRA_KEY_JSON_RESULT_LIST, mListItems);
        onSaveAfter.run(intent);
    }
}
