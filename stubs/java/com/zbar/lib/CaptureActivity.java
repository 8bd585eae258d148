// Stand-in for the ZBar camera scanner activity (in-house native module, not served): it opens no camera;
// it finishes at once with RESULT_OK and the code set by setNextScanResult (or the intent's "result"
// extra), else RESULT_CANCELED. The code travels in the extra RESULT_KEY.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    public static final String RESULT_KEY = "result";

    private static String sNextScanResult;

    public static void setNextScanResult(String code) {
        sNextScanResult = code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent() == null ? null : getIntent().getStringExtra(RESULT_KEY);
        if (code == null) {
            code = sNextScanResult;
            sNextScanResult = null;
        }
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_KEY, code));
        }
        finish();
    }
}
