/*
 * Launches an image-capture activity that writes its photo to a given file and reports back
 * through startActivityForResult with the caller's request code. The public entry first checks
 * external storage, then reuses a camera remembered in CameraState. If none is stored, or the
 * stored one can no longer be found, it lists the system apps handling ACTION_IMAGE_CAPTURE: it
 * starts the only one directly or asks the user to pick one. Choosing "总是" in the picker stores
 * the choice, while "仅此一次" only launches it. Problems along the way reach the user as toasts.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.R;
import net.fentalio.framework.exception.LogEx;

public class CameraUtils {
    public static boolean DEBUG = false;

    /**
     * One selectable camera activity, holding what the picker row shows and the component needed
     * to launch it.
     */
    private static class CameraEntity{
        public String appName;
        public String packageName;
        public String activityName;
        public Drawable appIcon;
    }

    /**
     * Persists the chosen camera as a package and activity name pair under the keys packageName
     * and activityName; a null activity name means no choice is stored.
     */
    public static class CameraState  extends BaseState
    {
        private static String dirName = "CameraState";
        public static void clearAll(Context context){
            clearStateDir(context,dirName);
        }
        public CameraState(){
            super(dirName,"CameraConfig");
        }

        public String getSelectedActivityName() {
            return this.mPreferences.getString("activityName",null);
        }

        public void setSelectedActivityName(String value) {
            this.mEditor.putString("activityName",value).commit();
        }

        public String getSelectedPackageName() {
            return this.mPreferences.getString("packageName",null);
        }

        public void setSelectedPackageName(String value) {
            this.mEditor.putString("packageName",value).commit();
        }
    }

    /**
     * Builds a single-choice list with nothing checked (-1), so both buttons start disabled and
     * only the first item click enables them. This ensures the button handlers always read a valid
     * checked position from the list.
     */
    private static void showSelectCameraDialog(final Activity activity, final List<CameraEntity> cameraEntityList, final File photoFile, final int requestCode)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择系统相机");
        builder.setSingleChoiceItems(new MyCamerAdapter(activity,cameraEntityList), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog  alertDialog =(AlertDialog) dialog;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }
        });
        // Stores the chosen component in CameraState before launching, so later calls to
        // startSystemDefaultImageCaptureAppForResult skip this dialog.
        builder.setPositiveButton("总是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ListView listView = ((AlertDialog)dialog).getListView();
                int selectedIndex = listView.getCheckedItemPosition();
                final CameraEntity selectedCameraEntity = cameraEntityList.get(selectedIndex);
                final CameraState db = new CameraState();
                db.setSelectedPackageName(selectedCameraEntity.packageName);
                db.setSelectedActivityName(selectedCameraEntity.activityName);
                start(activity,photoFile,requestCode,selectedCameraEntity.packageName,selectedCameraEntity.activityName);
            }
        });
        builder.setNegativeButton("仅此一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ListView listView = ((AlertDialog)dialog).getListView();
                int selectedIndex = listView.getCheckedItemPosition();
                final CameraEntity selectedCameraEntity = cameraEntityList.get(selectedIndex);
                start(activity,photoFile,requestCode,selectedCameraEntity.packageName,selectedCameraEntity.activityName);
            }
        });
        final AlertDialog  alertDialog = builder.create();
        alertDialog.show();
        // The dialog buttons only exist after show(), so they are disabled here rather than on the
        // builder.
        if(alertDialog.getListView().getCheckedItemPosition() == ListView.INVALID_POSITION){
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    /**
     * setComponent targets the exact component, so the intent bypasses any chooser. The camera app
     * is granted access to the output Uri before it starts, and the result arrives in the
     * activity's onActivityResult under requestCode.
     */
    private static void start(Activity activity,File photoFile,int requestCode, String pageName,String activityName){
        final Uri fileUri = UriUtils.fromFile(activity,photoFile);
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setComponent(new ComponentName(pageName, activityName));
        // 指定调用相机拍照后照片的存储路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        UriUtils.grantPermission(activity,intent,fileUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 调起系统相机
     * 不在使用AndroidManifest.xml中提供的拍照界面，转而使用系统中默认的拍照应用界面
     *
     * @param photoFile 拍摄的照片存储在此文件中
     */
    private static void startSystemDefaultImageCaptureApp(final Activity activity, final File photoFile, final int requestCode) {
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<CameraEntity> cameraEntityList=new ArrayList<CameraEntity>();
            final PackageManager packageManager= activity.getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities that accept an implicit
            // ACTION_IMAGE_CAPTURE intent.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
            if(resolveInfo == null || resolveInfo.isEmpty()){
                ToastEx.showLong(R.string.info_CanNotFoundCamera);
                return;
            }
            for (final ResolveInfo resolveEntity : resolveInfo) {
                // A handler whose application lacks FLAG_SYSTEM, such as a camera app the user
                // installed, is skipped. If every handler is skipped, the list ends up empty and
                // the user gets the no-camera toast below.
                if (0 == (resolveEntity.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) {
                    // 只保留系统自带的相机应用
                    continue;
                }
                final CameraEntity cameraEntity1 = new CameraEntity();
                cameraEntity1.appName=resolveEntity.activityInfo.loadLabel(packageManager).toString();
                cameraEntity1.packageName=resolveEntity.activityInfo.packageName;
                cameraEntity1.activityName=resolveEntity.activityInfo.name;
                cameraEntity1.appIcon=resolveEntity.loadIcon(packageManager);
                cameraEntityList.add(cameraEntity1);
            }
            final int countSystemApp = cameraEntityList.size();
            if(countSystemApp == 0){
                ToastEx.showLong(R.string.info_CanNotFoundCamera);
                return;
            }
            // With exactly one system camera there is nothing to choose, so it is launched without
            // a dialog and without storing a choice.
            if(countSystemApp==1){
                start(activity,photoFile,requestCode,cameraEntityList.get(0).packageName,cameraEntityList.get(0).activityName);
            }
            else{
                showSelectCameraDialog(activity,cameraEntityList,photoFile,requestCode);
            }
        } catch (final SecurityException e ) {
            ToastEx.showLong(R.string.info_NoCameraPermission);
        } catch (final ActivityNotFoundException e) {
            ToastEx.showLong(R.string.info_CanNotFoundCamera);
        } catch (final Exception e) {
            ToastEx.showLong(TextUtils.getString(R.string.info_UnknownCameraError)+e.getMessage());
        }
    }

    public static void startSystemDefaultImageCaptureAppForResult(final Activity activity, final File photoFile, final int requestCode)
    {
        // Without mounted external storage the method logs the storage state and returns before
        // any camera is started.
        if(!Utils.checkIsHasSdcard())
        {
            ToastEx.makeTextAndShowLong(R.string.info_sdcard_unmouonted);
            LogEx.w("CameraUtils","startSystemDefaultImageCaptureAppForResult","No SDcard","Environment.getExternalStorageState()=",Environment.getExternalStorageState());
            return;
        }
        CameraState db = new CameraState();
        // Only the activity name decides whether a choice is stored; both names are always written
        // and cleared together in this class.
        if(db.getSelectedActivityName()==null){
            startSystemDefaultImageCaptureApp(activity,photoFile,requestCode);
        }
        else{
            try {
                start(activity,photoFile,requestCode,db.getSelectedPackageName(),db.getSelectedActivityName());
            } catch (final ActivityNotFoundException e) {
                db.setSelectedPackageName(null);
                db.setSelectedActivityName(null);
                startSystemDefaultImageCaptureApp(activity,photoFile,requestCode);
            }
        }
    }


    /**
     * Adapter for the picker rows, each a CheckedTextView showing the app label with the app icon
     * on its left.
     */
    private static class MyCamerAdapter extends BaseAdapterEx3<CameraEntity>
    {
        public MyCamerAdapter(Context context, List<CameraEntity> list) {
            super(context, R.layout.camera_listview_item, list);
        }

        @Override
        public void convertView(ViewHolder holder, CameraEntity cameraEntity) {
            holder.getCheckedTextView(R.id.ctv_camera).setText(cameraEntity.appName);
            final Drawable drawableIcon = cameraEntity.appIcon;
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; with empty bounds the icon draws nothing.
            drawableIcon.setBounds(0,0, drawableIcon.getMinimumWidth(), drawableIcon.getMinimumHeight());
            holder.getCheckedTextView(R.id.ctv_camera).
                    setCompoundDrawables(drawableIcon, null, null, null);
        }
    }
}
