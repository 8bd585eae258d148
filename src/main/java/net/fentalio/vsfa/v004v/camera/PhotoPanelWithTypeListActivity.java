/*
 * Runs a photo panel for several photo types in one built-in camera session. openPhotoPanel passes
 * a PhotoPanelArgsWithTypeList, which the activity reads lazily from its intent and caches.
 * takePhoto sends the camera the per-type photo counts, the type names and the selected index, all
 * in the same list order. The result goes to OnSaveAsyncTask, which walks the types by index. For
 * each type it makes that type the selection, so getArgs returns it, then saves each returned
 * photo with its timestamp. Finally it returns the same argument list to the caller under
 * EXTRA_KEY_ARGS_WITH_TYPE_LIST.
 */
package net.fentalio.vsfa.v004v.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;

public class PhotoPanelWithTypeListActivity extends PhotoPanelActivity {
    /**
     * The same key carries the arguments in and the updated arguments back out in the result
     * intent.
     */
    public static final String EXTRA_KEY_ARGS_WITH_TYPE_LIST = "EXTRA_KEY_ARGS_WITH_TYPE_LIST";
    /**
     * Filled on first use from the launch intent; the save task changes its selected type in
     * place.
     */
    protected PhotoPanelArgsWithTypeList mPhotoPanelArgs;

    public static PhotoPanelArgsWithTypeList getPhotoPanelArgsWithTypeList(Intent intentReturnedByActivityResult){
        return intentReturnedByActivityResult.getParcelableExtra(EXTRA_KEY_ARGS_WITH_TYPE_LIST);
    }

    /**
     * The selected type goes in under a separate literal key, after getSelectedType has forced its
     * StartMode to 1. The whole list goes in as well, and the caller gets the result in
     * onActivityResult with requestCode.
     */
    public static void openPhotoPanel(Fragment fromFragment, int requestCode, PhotoPanelArgsWithTypeList args){
        Intent it = new Intent();
        it.setClass(fromFragment.getContext(),PhotoPanelWithTypeListActivity.class);
        it.putExtra("通过Intent传送参数的KEY",args.getSelectedType());
        it.putExtra(EXTRA_KEY_ARGS_WITH_TYPE_LIST,args);
        fromFragment.startActivityForResult(it, requestCode);
    }

    /**
     * Throws when no type is selected; each call goes through getSelectedType, which also forces
     * StartMode to 1.
     */
    @Override
    protected PhotoPanelArgs getArgs() {
        if(getPhotoPanelArgsWithTypeList().getSelectedType() == null){
            throw new RuntimeException("理论上用户至少从一个拍照指标项才能触发此代码,所以不会为Null.");
        }
        return getPhotoPanelArgsWithTypeList().getSelectedType();
    }

    /**根据用户事先定义的拍照指标,当前拍了多少张照片的列表*/
    private List<Integer> getHadTakePhotoCountList() {
        // A null PhotoList counts as 0, and entry i belongs to type i, the same order used by
        // getTypeItemNameList and getSelectedTypeIndex.
        List<Integer> hadTakePhotoCountList = new ArrayList<>();
        for (PhotoPanelArgs arg : getPhotoPanelArgsWithTypeList().getTypeItemList()) {
            hadTakePhotoCountList.add(arg.PhotoList == null ? 0 : arg.PhotoList.size());
        }
        return hadTakePhotoCountList;
    }

    protected PhotoPanelArgsWithTypeList getPhotoPanelArgsWithTypeList() {
        if(mPhotoPanelArgs == null){
            mPhotoPanelArgs = getPhotoPanelArgsWithTypeList(getIntent());
        }
        return mPhotoPanelArgs;
    }

    /**
     * IDs are compared without case, so for types "A", "B", "C" and a selected "b" this returns 1.
     * With no match it falls back to 0.
     */
    private int getSelectedTypeIndex() {
        for (int i = 0; i < getPhotoPanelArgsWithTypeList().getTypeItemList().size(); i++) {
            if(getPhotoPanelArgsWithTypeList().getTypeItemList().get(i).ID.equalsIgnoreCase(getArgs().ID)){
                return i;
            }
        }
        return 0;
    }


    private List<String> getTypeItemNameList() {
        List<String> typeItemNameList = new ArrayList<>();
        for (PhotoPanelArgs arg : getPhotoPanelArgsWithTypeList().getTypeItemList()) {
            typeItemNameList.add(arg.Name);
        }
        return typeItemNameList;
    }

    @Override
    protected boolean isUseOpenCamera() {
        return BuiltInCameraStartHelper.isCanUseOpenCamera();
    }

    /**
     * Only an OK result with data is saved; anything else cancels and closes the panel.
     */
    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            new OnSaveAsyncTask(this).execute(data);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Without the built-in camera or an SD card, the panel reports a cancelled result and closes
     * before a file is created.
     */
    @Override
    protected void takePhoto(int openCameraRequestID) {
        if(!isUseOpenCamera()) {
            ToastEx.show("当前手机系统版本，不支持多类型拍照模式.");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        if (!Utils.checkIsHasSdcard()) {
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w(this.getClass().getSimpleName(),"takePhoto","No SDcard","Environment.getExternalStorageState()=",Environment.getExternalStorageState());
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The new file goes in the selected type's PhotoSdCardDir, and its path is recorded in
        // mLastTempImagePath before the camera starts.
        File photoFile = new File(getArgs().PhotoSdCardDir, RandomUtils.getRandomId("ASIONYETANG") + ".jpg");
        mLastTempImagePath = photoFile.getAbsolutePath();
        BuiltInCameraStartHelper.takePhotoWithTypeList(this, photoFile, 779, getArgs().MaxPhotoTakeCount, getHadTakePhotoCountList()
                , getArgs().DefaultStartFrontCamera, getSelectedTypeIndex(),getTypeItemNameList());
    }

    /**
     * Holds the activity weakly so a finished activity can be collected during the save. A null
     * result means nothing to save, false means failure, and true means the loop completed.
     */
    static class OnSaveAsyncTask extends AsyncTask<Intent,Void,Boolean> {
        private WeakReference<PhotoPanelWithTypeListActivity> mActivity;
        /**
         * Counts photos passed to onActivityResult_SaveIt, so onPostExecute can skip the success
         * toast when none were saved.
         */
        private int savedPhotoCount = 0;
        public OnSaveAsyncTask(PhotoPanelWithTypeListActivity activity){
            mActivity = new WeakReference<PhotoPanelWithTypeListActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(Intent... params) {
            PhotoPanelWithTypeListActivity activity = mActivity.get();
            if(activity == null){
                return null;
            }
            try {
                Intent data = params[0];
                if (data == null) {
                    return null;
                }
                // Both maps are keyed by type index, matching the order of getTypeItemList.
                SparseArray<ArrayList<String>> indexAndPhotoList = BuiltInCameraStartHelper.getIndexAndTakedPhotoFilePathListMap(data);
                if (indexAndPhotoList == null || indexAndPhotoList.size() == 0) {
                    return null;
                }
                SparseArray<ArrayList<String>> indexAndPhotoDateTimeInMillisecondsList = BuiltInCameraStartHelper.getIndexAndTakedPhotoDateTimeListMap(data);
                // Timestamps are required whenever photos exist, and both maps must have the same
                // number of keys, or the whole save fails.
                if (indexAndPhotoDateTimeInMillisecondsList == null || indexAndPhotoDateTimeInMillisecondsList.size() == 0) {
                    LogEx.e(this.getClass().getSimpleName(),"理论上indexAndPhotoList有值时 indexAndPhotoDateTimeInMillisecondsList 必须也得有值",
                            "indexAndPhotoList.Size=",indexAndPhotoList.size(),"indexAndPhotoDateTimeInMillisecondsList.Size=",indexAndPhotoDateTimeInMillisecondsList == null ? null: indexAndPhotoDateTimeInMillisecondsList.size());
                    return false;
                }
                if (indexAndPhotoList.size() != indexAndPhotoDateTimeInMillisecondsList.size()) {
                    LogEx.e(this.getClass().getSimpleName(),"理论上应该数量保持一致,这样索引才能正常定位!",
                            "indexAndPhotoList.size() != indexAndPhotoDateTimeInMillisecondsList.size()","indexAndPhotoList.Size=",indexAndPhotoList.size(),"indexAndPhotoDateTimeInMillisecondsList.Size=",indexAndPhotoDateTimeInMillisecondsList.size());
                    return false;
                }

                PhotoPanelArgsWithTypeList photoPanelArgsWithTypeList = activity.getPhotoPanelArgsWithTypeList();
                int typeItemListCount = photoPanelArgsWithTypeList.getTypeItemList().size();
                // Each type is made the selection before its photos are saved, so getArgs returns
                // that type while they are handled. After the loop the last type stays selected.
                for(int j = 0;j<typeItemListCount;j++) {
                    PhotoPanelArgs currentTypeItem = photoPanelArgsWithTypeList.getTypeItemList().get(j);
                    activity.getPhotoPanelArgsWithTypeList().setSelectedType(currentTypeItem);
                    // SparseArray.get gives null for an index with no photos, and that type is
                    // skipped.
                    ArrayList<String> photoList = indexAndPhotoList.get(j);
                    if (photoList == null || photoList.isEmpty()) {
                        //该类型没有拍照
                    } else {
                        ArrayList<String> photoDateTimeInMillisecondsList = indexAndPhotoDateTimeInMillisecondsList.get(j);
                        // A per-type count mismatch skips only that type; the other types are
                        // still saved.
                        if (photoDateTimeInMillisecondsList == null || photoDateTimeInMillisecondsList.isEmpty() || photoList.size() != photoDateTimeInMillisecondsList.size()) {
                            LogEx.w(this.getClass().getSimpleName(),
                                    "理论上应该数量保持一致,这样索引才能正常定位!",
                                    "photoList.size() != photoDateTimeInMillisecondsList.size()","j=",j,"photoList.Size=",photoList.size(),"photoDateTimeInMillisecondsList.Size=",photoDateTimeInMillisecondsList == null ? null : photoDateTimeInMillisecondsList.size());
                            continue;
                        }
                        // Photo k is paired with timestamp k. The saves run on the background
                        // thread.
                        for (int k = 0; k<photoList.size();k++){
                            savedPhotoCount++;
                            String photoFilePath = photoList.get(k);
                            String photoDateTimeInMilliseconds = photoDateTimeInMillisecondsList.get(k);
                            activity.onActivityResult_SaveIt(photoFilePath,photoDateTimeInMilliseconds);
                        }
                    }
                }
                return true;
            } catch (Throwable ex) {
                LogEx.e(this.getClass().getSimpleName(), "出现未知异常", ex);
                return false;
            }
        }

        /**
         * null shows no toast and false shows a failure toast. true shows success only when at
         * least one photo was saved.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean!=null){
                if(!aBoolean){
                    ToastEx.makeTextAndShowShort("保存失败");
                }else {
                    if (savedPhotoCount != 0) {
                        ToastEx.makeTextAndShowShort(R.string.info_TakePictureSuccess);
                    } else {//为0时不显示 成功信息
                    }
                }
            }
            PhotoPanelWithTypeListActivity activity = mActivity.get();
            if(activity != null) {
                Intent intent = activity.getIntent();
                // Whatever the save outcome, the launch intent is returned with RESULT_OK and this
                // activity's argument list, including selection changes made while saving.
                intent.putExtra(EXTRA_KEY_ARGS_WITH_TYPE_LIST,activity.getPhotoPanelArgsWithTypeList());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
