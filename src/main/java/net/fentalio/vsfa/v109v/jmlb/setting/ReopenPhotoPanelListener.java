/*
 * Result listener: when a photo panel finishes with RESULT_OK, it opens the ID-card photo panel
 * again with the returned photos and fixed settings. Any other result only shows a toast.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;

class ReopenPhotoPanelListener implements AvoidOnActivityResultListener {
    final BaseActivity activity;

    ReopenPhotoPanelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PhotoPanelArgs photoPanelArgs2 = new PhotoPanelArgs();
            photoPanelArgs2.Name = "测试拍照再次打开的情况";
            photoPanelArgs2.MaxPhotoSize = 480;
            photoPanelArgs2.PhotoQuantity = 82;
            photoPanelArgs2.MaxPhotoTakeCount = 10;
            photoPanelArgs2.PhotoSdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Only the photo list is taken from the result, so the reopened panel splits it again,
            // with front and back at indexes 0 and 1.
            photoPanelArgs2.PhotoList = OpenCameraTakeIDCardPhotoPanelActivity.getPhotoPanelArgs(data).PhotoList;
            // The panel opens with request code 0 on the stored activity, and no listener is
            // attached to the reopened panel's result.
            OpenCameraTakeIDCardPhotoPanelActivity.openPhotoPanel(activity, 0, photoPanelArgs2);
        }else{
            ToastEx.show("resultCode!=RESULT_OK");
        }
    }
}
