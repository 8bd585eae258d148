/*
 * Captures a signature in a landscape-only screen. "清除" clears the HandwritingView. "确认" saves the
 * drawing to an image path from VSfaConfig. On success it returns that absolute path to the caller
 * with RESULT_OK and finishes. On failure it shows a toast and stays open for another try.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.app.Activity;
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
import net.fentalio.vsfa.v113v.fee.jmlyp.HandwritingView;

public class HandwritingActivity extends BaseActivity
{
    /**
     * Extra key under which the saved image's absolute path is returned to the caller.
     */
    public static final String EXTRA_KEY_STR_HANDWRITING_IMAGE_ABSOLUTE_PATH = "HandwritingImageAbsolutePath";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwriting);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v){ onBackPressed(); }});

        getTextView(R.id.txvTitle).setText("请签字确认");
        final HandwritingView handwritingView = (HandwritingView)findViewById(R.id.handwritingView);
        getButton(R.id.BtnRRight2).setText("清除");
        getButton(R.id.BtnRRight2).setTextColor(ResourceUtils.getColor(R.color.warning_button_text_color_selector_secondary));
        getButton(R.id.BtnRRight2).setBackgroundResource(R.drawable.warning_button_bg_selector_secondary);
        getButton(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v) { handwritingView.clear();}});

        getButton(R.id.BtnRRight1).setText("确认");
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                String savePhotoAbsolutePath = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getAbsolutePath();
                // Only a true result from save returns the path; otherwise the caller gets
                // nothing.
                if(handwritingView.save(savePhotoAbsolutePath,0,Color.BLACK,true,10)) {
                    // The launching intent is reused, so any extras the caller sent come back
                    // together with the path.
                    Intent intent = getIntent();
                    intent.putExtra(EXTRA_KEY_STR_HANDWRITING_IMAGE_ABSOLUTE_PATH, savePhotoAbsolutePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    ToastEx.showLong("保存签字图片失败");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Landscape is requested before super.onResume, and only when it is not already set, so it
        // is not requested again on every resume.
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }
}
