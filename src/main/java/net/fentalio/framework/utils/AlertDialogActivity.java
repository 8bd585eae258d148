/*
 * Shows a single non-cancelable OK dialog hosted in its own activity, so it can be raised from any
 * Context. showOkMessageBox resolves title and message to strings and passes them as intent
 * extras. onCreate reads them back through BundleHelper and finishes the activity once OK is
 * pressed.
 */
package net.fentalio.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.fentalio.framework.BaseActivity;

public class AlertDialogActivity  extends BaseActivity {
    private static final String EXTRA_STR_TITLE = "TITLE";
    private static final String EXTRA_STR_MSG = "MSG";

    /**
     *
     * @param message title和message允许为null、String、int 三种类型
     */
    public static void showOkMessageBox(Context context,Object title, Object message){
        final Intent intent = new Intent(context, AlertDialogActivity.class);
        // Starting an activity from a non-Activity context, such as an Application or Service,
        // requires a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An Integer is treated as a string resource id, any other non-null value is turned into
        // text by TextUtils.valueOfNoNull, and null stays null.
        intent.putExtra(EXTRA_STR_TITLE,title == null?null:title instanceof Integer?context.getString((int) title):TextUtils.valueOfNoNull(title));
        intent.putExtra(EXTRA_STR_MSG,message == null?null:message instanceof Integer?context.getString((int) message):TextUtils.valueOfNoNull(message));
        context.startActivity(intent);
    }
    /**
     *
     * @param message title和message允许为null、String、int 三种类型
     */
    public static void showOkMessageBox(Fragment fragment,Object title, Object message){
        showOkMessageBox(fragment.getActivity(),title,message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String title = BundleHelper.getArgs(this).getString(EXTRA_STR_TITLE);
        final String msg = BundleHelper.getArgs(this).getString(EXTRA_STR_MSG);
        new AlertDialog.Builder(this)
                .setTitle(TextUtils.isEmptyOrOnlyWhiteSpace(msg)?null:title)
                .setMessage(TextUtils.isEmptyOrOnlyWhiteSpace(msg)?title:msg)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).create().show();
    }
}
