/*
 * Captures a signature drawn on a handwriting view with the screen forced to landscape. "Clear"
 * wipes the drawing. "Confirm" saves it as an image to a new file under the user's photo directory
 * and returns the file's absolute path as a result extra. If the save fails, a toast is shown and
 * the screen stays open. Setting the orientation in onResume keeps the screen landscape each time
 * it comes to the foreground.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class HandwritingActivity extends BaseActivity {
    /**
     * Result extra key holding the absolute path of the saved signature image.
     */
    public static final String EXTRA_KEY_STR_HANDWRITING_IMAGE_ABSOLUTE_PATH = "HandwritingImageAbsolutePath";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwriting);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("请签字确认");
        final HandwritingView handwritingView = (HandwritingView) findViewById(R.id.handwritingView);
        getButton(R.id.BtnRRight2).setText("清除");
        getButton(R.id.BtnRRight2).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_selector_secondary));
        getButton(R.id.BtnRRight2).setBackgroundResource(R.drawable.warning_button_bg_selector_secondary);
        getButton(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handwritingView.clear();
            }
        });
        getButton(R.id.BtnRRight1).setText("确认");
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new image file path under the user's photo save directory is obtained on each
                // confirm.
                String handwritingImageAbsolutePath = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getAbsolutePath();
                // save returns false on failure, which leaves the screen open with a toast.
                if (handwritingView.save(handwritingImageAbsolutePath, Color.TRANSPARENT, Color.BLACK, true, 10)) {
                    // Reuses the launching intent as the result, so the caller's own extras come
                    // back along with the image path.
                    Intent intentResult = HandwritingActivity.this.getIntent();
                    intentResult.putExtra(EXTRA_KEY_STR_HANDWRITING_IMAGE_ABSOLUTE_PATH, handwritingImageAbsolutePath);
                    setResult(RESULT_OK, intentResult);
                    finish();
                } else {
                    ToastEx.showLong("保存签字图片失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Only requests landscape when it is not already set, since a change of requested
        // orientation can make Android recreate the activity.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
