package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.content.Intent;

/**
 * H5页面对话框: a WebActivity shown as a dialog (its theme in the manifest), e.g. for help pages.
 */
public class WebDialogActivity extends WebActivity {
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebDialogActivity.class);
        intent.putExtra(EXTRA_KEY_STR_URL, url);
        context.startActivity(intent);
    }
}
