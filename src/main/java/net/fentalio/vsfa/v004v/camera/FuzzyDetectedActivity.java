package net.fentalio.vsfa.v004v.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.vsfa.VSfaBaseActivity;

/**
 * 照片模糊提醒: shows a photo found blurred and asks whether to take it again. "重拍" deletes the photo and
 * returns RESULT_OK; "保留" returns RESULT_CANCELED. The result carries the photo's path.
 */
public class FuzzyDetectedActivity extends VSfaBaseActivity {
    private static final String EXTRA_KEY_STR_IMAGE_FILE_PATH = "ImageFilePath";

    public static void start(AvoidOnActivityResultStarter starter, String imageFilePath, AvoidOnActivityResultListener listener) {
        Intent intent = new Intent(starter.getContext(), FuzzyDetectedActivity.class);
        intent.putExtra(EXTRA_KEY_STR_IMAGE_FILE_PATH, imageFilePath);
        starter.startActivityForResult(intent, listener);
    }

    public static String getImageFilePath(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_KEY_STR_IMAGE_FILE_PATH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String imageFilePath = getImageFilePath(getIntent());
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        imageView.setImageBitmap(BitmapFactory.decodeFile(imageFilePath, options));
        setContentView(imageView);
        final Intent result = new Intent().putExtra(EXTRA_KEY_STR_IMAGE_FILE_PATH, imageFilePath);
        new AlertDialog.Builder(this)
                .setTitle("照片不够清晰")
                .setMessage("检测到照片可能模糊,是否重新拍摄?")
                .setCancelable(false)
                .setPositiveButton("重拍", (dialog, which) -> {
                    if (imageFilePath != null) new File(imageFilePath).delete();
                    setResult(RESULT_OK, result);
                    finish();
                })
                .setNegativeButton("保留", (dialog, which) -> {
                    setResult(RESULT_CANCELED, result);
                    finish();
                })
                .show();
    }
}
