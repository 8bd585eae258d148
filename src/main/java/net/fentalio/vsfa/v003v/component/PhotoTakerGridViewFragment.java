/*
 * A fragment that shows photo entities in a grid. When editable, the user can take new photos
 * through the photo panel activity, and can view or delete existing photos from a menu. In
 * read-only mode, tapping only views a photo. mTakedPhotoList is the list given to the adapter,
 * and each change to it is followed by refreshPhotoList. A data-set observer then shows or hides
 * the add button against the configured maximum count. The adapter exists only once onCreateViewEx
 * has run initView_PicList; before that, refreshes do nothing and photo results are ignored. A
 * sync broadcast, registered on view creation and unregistered in onDestroy, also triggers a
 * refresh.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class PhotoTakerGridViewFragment extends VSfaBaseFragment {
    private static final String TAG = "PhotoTakerGridViewFragment";
    /**
     * Final, so setTakedPhotoList refills this same instance rather than swapping the reference
     * that was handed to the adapter.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();
    protected LinkedHashMap<String, Runnable1<PhotoPanelEntity>> mOnClickNewMenuList;

    /**
     * The first registration of a title wins and later duplicates are ignored. Entries keep
     * insertion order and show above the built-in entries. A custom entry titled like a built-in
     * one is replaced by the built-in action but keeps its position.
     */
    public void addNewOnClickMenu(String title, Runnable1<PhotoPanelEntity> onClick){
        if(mOnClickNewMenuList == null){mOnClickNewMenuList = new LinkedHashMap<>();}
        if(!mOnClickNewMenuList.containsKey(title)) {
            mOnClickNewMenuList.put(title, onClick);
        }
    }

    /**
     * Returns the live list, not a copy; edits made through it are not shown until
     * refreshPhotoList is called.
     */
    public List<PhotoPanelEntity> getTakedPhotoList() {
        return mTakedPhotoList;
    }
    /**
     * A null list simply leaves the grid empty.
     */
    public void setTakedPhotoList(List<PhotoPanelEntity> list){
        mTakedPhotoList.clear();
        if(list != null){ mTakedPhotoList.addAll(list);}
        refreshPhotoList();
    }

    public PhotoPanelArgs getWaterMarkArgs() {
        return mWaterMarkArgs;
    }

    public void setWaterMarkArgs(PhotoPanelArgs waterMarkArgs) {
        mWaterMarkArgs = waterMarkArgs;
    }
    protected PhotoPanelArgs mWaterMarkArgs;
    protected PhotoPanelAdapter mAdapterPicList;
    protected onPhotoChangedListener mOnPhotoTakedListener;
    protected Runnable1<PhotoPanelEntity> mOnPhotoItemClick;
    /**
     * The adapter's add-button flag starts as the inverse of read-only mode, and clicks branch on
     * the same mode.
     */
    protected void initView_PicList(){
        ((GridView)getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(getContext(), mTakedPhotoList, !isReadOnlyMode()));
        ((GridView)getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity item) {
                // Clicks that arrive after the fragment has lost its context are dropped.
                if(getContext() == null){return;}
                if (isReadOnlyMode()) {
                    // A custom item handler replaces the default viewer entirely.
                    if(mOnPhotoItemClick != null){ mOnPhotoItemClick.run(item); return;}
                    ShowBigPicActivity.showImage(getContext(), mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                        @Override
                        public String getImagePath(PhotoPanelEntity photoPanelEntity) {
                            return photoPanelEntity.getOriginalPath();
                        }
                    });
                } else {
                    // The placeholder never reaches the custom handler or the menu.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {//说明是最后一个：表示需要添加照片
                        initView_PicList_onTakePhotoClick();
                    } else {//否则表示查看
                        if(mOnPhotoItemClick != null){ mOnPhotoItemClick.run(item); return;}
                        // A fresh map is built on each click, so the built-in entries are never
                        // added to mOnClickNewMenuList itself.
                        final LinkedHashMap<String, Runnable1<PhotoPanelEntity>> finalMenuList = new LinkedHashMap<String, Runnable1<PhotoPanelEntity>>();
                        if(mOnClickNewMenuList != null){ finalMenuList.putAll(mOnClickNewMenuList); }
                        finalMenuList.put("查看大图", new Runnable1<PhotoPanelEntity>() {
                            @Override
                            public void run(PhotoPanelEntity photoPanelEntity) {
                                ShowBigPicActivity.showImage(getContext(), mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                    @Override
                                    public String getImagePath(PhotoPanelEntity photoPanelEntity) {
                                        return photoPanelEntity.getOriginalPath();
                                    }
                                });
                            }
                        });
                        finalMenuList.put("删除", new Runnable1<PhotoPanelEntity>() {
                            @Override
                            public void run(PhotoPanelEntity photoPanelEntity) {
                                // Removes the entity captured at click time (by equals), then
                                // refreshes and reports the whole remaining list.
                                mTakedPhotoList.remove(item);
                                refreshPhotoList();
                                if(mOnPhotoTakedListener != null){
                                    mOnPhotoTakedListener.onPhotoDeleted(mTakedPhotoList);
                                }
                            }
                        });
                        new AlertDialog.Builder(getContext())
                                .setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>(finalMenuList.keySet())), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which indexes the keys in the same order used to build
                                        // the dialog's list, so row 0 is the first custom entry,
                                        // or "查看大图" when there is none.
                                        finalMenuList.get(finalMenuList.keySet().toArray()[which]).run(item);
                                    }
                                })
                                .show();
                    }
                }
            }
        });
        // Recomputes add-button visibility after every data change. For example, with a maximum of
        // 9 and 9 photos the button is hidden; after one deletion it returns.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if(!isReadOnlyMode()) {
                    mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
                }
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }
    /**
     * Only the remaining slots are requested, e.g. a maximum of 9 with 3 taken gives
     * MaxPhotoTakeCount 6. Photos are saved in the parent directory of the configured image file
     * path.
     */
    protected void initView_PicList_onTakePhotoClick(){
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount()-mTakedPhotoList.size();
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        // Watermark settings are passed on only when args were set and their flag is true, in
        // which case the watermark info entries are copied over.
        photoPanelArgs.mIsNeedAddWaterMark = getWaterMarkArgs() != null && getWaterMarkArgs().mIsNeedAddWaterMark;
        if(photoPanelArgs.mIsNeedAddWaterMark){
            photoPanelArgs.getWaterMarkInfo().putAll(getWaterMarkArgs().getWaterMarkInfo());
        }
        PhotoPanelActivity.openPhotoPanel(mFragment, photoPanelArgs, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Ignored if the user cancelled, returned no data, or the grid was never
                // initialised. New photos are appended after existing ones and the full list is
                // reported.
                if (resultCode == Activity.RESULT_OK && data != null && mAdapterPicList != null) {
                    PhotoPanelArgs photoPanelArgsOfResult = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (photoPanelArgsOfResult.PhotoList != null && !photoPanelArgsOfResult.PhotoList.isEmpty()) {
                        mTakedPhotoList.addAll(photoPanelArgsOfResult.PhotoList);
                        refreshPhotoList();
                        if (mOnPhotoTakedListener != null) {
                            mOnPhotoTakedListener.onPhotoTaked(mTakedPhotoList);
                        }
                    }
                }
            }
        });
    }
    public static final String EXTRA_KEY_BOL_IS_ADD_WATER_MARK = "IsNeedAddWaterMark";
    protected Boolean mReadOnlyMode;
    public static final String EXTRA_KEY_BOL_READ_ONLY_MODE = "ReadOnlyMode";
    public boolean isReadOnlyMode() {
        // Read lazily from the fragment arguments (default false) and cached; setReadOnlyMode
        // overwrites the cached value.
        if(mReadOnlyMode == null){ mReadOnlyMode = BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_READ_ONLY_MODE, false);}
        return mReadOnlyMode;
    }

    /**
     * Also updates the add button directly, without waiting for a data change.
     */
    public void setReadOnlyMode(Boolean readOnlyMode) {
        mReadOnlyMode = readOnlyMode;
        if(mAdapterPicList != null){
            mAdapterPicList.setIsNeedShowAddButton(!readOnlyMode);
        }
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_taker_gridview, container, false);
        initView_PicList();
        // Each broadcast from the image sync service redraws the grid.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshPhotoList();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Opens the photo panel the same way the add placeholder does, for callers outside the grid.
     */
    public void performTakePhoto(){
        initView_PicList_onTakePhotoClick();
    }
    public void refreshPhotoList(){
        if(mAdapterPicList != null){
            mAdapterPicList.refresh();

        }
    }

    public void setOnPhotoItemClick(Runnable1<PhotoPanelEntity> onPhotoItemClick) {
        this.mOnPhotoItemClick = onPhotoItemClick;
    }

    public void setOnPhotoTakedListener(onPhotoChangedListener onPhotoTakedListener) {
        this.mOnPhotoTakedListener = onPhotoTakedListener;
    }

    /**
     * Both callbacks receive the full current list, not just the changed photos.
     */
    public interface onPhotoChangedListener{
        void onPhotoTaked(List<PhotoPanelEntity> list);
        void onPhotoDeleted(List<PhotoPanelEntity> list);
    }
}
