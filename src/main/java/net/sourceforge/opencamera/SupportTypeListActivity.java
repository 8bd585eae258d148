/*
 * A camera screen, built on MainActivity, that sorts shots into several types chosen on a scroll
 * picker. Two SparseArrays keyed by picker position hold each type's photo paths and
 * elapsed-realtime stamps. Selecting a type points the inherited current-list fields at that
 * type's lists, so later saves append to it. The type list, the counts already taken and the
 * starting index are read lazily from the launch Intent. On finish, both maps are written as JSON
 * into that Intent, which is returned with RESULT_OK.
 */
package net.sourceforge.opencamera;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import cn.forward.androids.views.ScrollPickerView;
import cn.forward.androids.views.StringScrollPicker;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;

/**
 * 支持多类型每类型若干次批量拍摄的活动
 */
public class SupportTypeListActivity extends MainActivity {

    public static final String EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_FILE_PATH_LIST_JSON = "有索引对应的批量拍照的照片路径列表JSON";
    public static final String EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST_JSON = "有索引对应的批量拍照的时间列表JSON";
    public static final String EXTRA_KEY_STR_LST_TYPE_LIST = "拍照类型列表";
    public static final String EXTRA_KEY_INT_DEFAULT_SELECTED_TYPE_ITEM_INDEX_AT_LIST = "默认选中的拍照类型在列表的索引";
    public static final String EXTRA_KEY_INT_LST_HAD_TAKE_PHOTO_COUNT = "不同的类型已经拍照的张数";

    private SparseArray<ArrayList<String>> mIndexAndTakedPhotoFilePathListMap = new SparseArray<ArrayList<String>>();
    private SparseArray<ArrayList<String>> mIndexAndTakedPhotoSystemClockElapsedRealtimeListMap = new SparseArray<ArrayList<String>>();
    private ArrayList<String> mTypeList;
    private List<Integer> mHadTakeCountList;
    /**
     * -1 means no type has been chosen yet; getSelectedTypeIndex replaces it with the default from
     * the launch arguments.
     */
    private int mSelectedTypeIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringScrollPicker typePicker = (StringScrollPicker) this.findViewById(R.id.type_picker);
        typePicker.setData(getTypeList());
        typePicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // Ignores -1 and positions past the end of the list, so the stored index always
                // points at a real type.
                if (position != -1 && position < getTypeList().size()) {
                    mSelectedTypeIndex = position;
                    // Reuses the list already stored for this key, so switching from type 0 to
                    // type 2 and back keeps type 0's earlier shots.
                    mTakedPhotoFilePathList = mIndexAndTakedPhotoFilePathListMap.get(position);
                    if (mTakedPhotoFilePathList == null) {
                        // The same object goes into the map and the inherited field, so adding to
                        // the field updates the map entry that finish serializes.
                        mIndexAndTakedPhotoFilePathListMap.put(position, mTakedPhotoFilePathList = new ArrayList<String>());
                    }
                    mTakedPhotoSystemClockElapsedRealtimeList = mIndexAndTakedPhotoSystemClockElapsedRealtimeListMap.get(position);
                    if (mTakedPhotoSystemClockElapsedRealtimeList == null) {
                        mIndexAndTakedPhotoSystemClockElapsedRealtimeListMap.put(position, mTakedPhotoSystemClockElapsedRealtimeList = new ArrayList<String>());
                    }
                    refreshPhotoCountTextView();
                }
            }
        });
        // Moves the picker to the launch default, or 0 when none was given.
        typePicker.setSelectedPosition(getSelectedTypeIndex());

        preview.setBindedGestureDetector(typePicker.getFlingOnGestureDetector());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any layout ID passed in is replaced, so callers always get the layout that contains
        // type_picker.
        super.setContentView(R.layout.activity_main_with_type_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Reuses the launch Intent, so the result also carries every original extra. An untouched
        // type has no entry in either map.
        getIntent().putExtra(EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_FILE_PATH_LIST_JSON, JsonUtils.toJson(mIndexAndTakedPhotoFilePathListMap));
        getIntent().putExtra(EXTRA_KEY_STR_INDEX_AND_TAKED_PHOTO_SYSTEM_CLOCK_ELAPSED_REALTIME_LIST_JSON, JsonUtils.toJson(mIndexAndTakedPhotoSystemClockElapsedRealtimeListMap));
        // The result is set before super.finish, while it can still reach the caller.
        this.setResult(RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * Cached after the first read; a missing extra becomes an empty list.
     */
    private List<Integer> getHadTakeCountList(){
        if(mHadTakeCountList!=null){
            return mHadTakeCountList;
        }
        mHadTakeCountList = this.getIntent().getIntegerArrayListExtra(EXTRA_KEY_INT_LST_HAD_TAKE_PHOTO_COUNT);
        if(mHadTakeCountList == null)
        {
            mHadTakeCountList = new ArrayList<Integer>();
        }
        return mHadTakeCountList;
    }

    @Override
    public void onImageSaveCompleted(String path) {
        // With exactly one type, the superclass handles the save; otherwise the path and time go
        // into the lists the picker listener bound to the selected type.
        if (getTypeList().size() == 1) {
            super.onImageSaveCompleted(path);//只有1个拍照类型时按普通方式处理
        } else {
            mTakedPhotoFilePathList.add(path);
            // Stored as a decimal string of milliseconds since boot, to match the string lists
            // returned to the caller.
            mTakedPhotoSystemClockElapsedRealtimeList.add(Long.toString(SystemClock.elapsedRealtime()));
            refreshPhotoCountTextView();
        }
    }

    public int getSelectedTypeIndex() {
        if (mSelectedTypeIndex == -1) {
            mSelectedTypeIndex = BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_DEFAULT_SELECTED_TYPE_ITEM_INDEX_AT_LIST, 0);
        }
        return mSelectedTypeIndex;
    }

    /**
     * A missing extra yields an empty list, whose size of 0 sends saves down the per-type branch.
     */
    private List<? extends CharSequence> getTypeList() {
        if (mTypeList != null) return mTypeList;
        mTypeList = this.getIntent().getStringArrayListExtra(EXTRA_KEY_STR_LST_TYPE_LIST);
        if (mTypeList == null) {
            mTypeList = new ArrayList<String>();
        }
        return mTypeList;
    }

    @Override
    public int getPhotoCountHadTaked() {
        // Adds the count already taken for this type before launch. If the list is shorter than
        // the index, such as an empty list when the extra was absent, none counts as taken.
        List<Integer> hadTakeCountList = getHadTakeCountList();
        int index = getSelectedTypeIndex();
        // Example: counts [3, 1] with index 1 add 1; with index 2 the index is out of range, so
        // they add 0.
        int hadTaked = index < hadTakeCountList.size() ? hadTakeCountList.get(index) : 0;
        return super.getPhotoCountHadTaked() + hadTaked;
    }
}
