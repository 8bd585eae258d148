package net.fentalio.framework.printer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import net.fentalio.framework.R;

/**
 * 在后台线程里打印模板; 从Activity启动时,用进度框显示publishProgress报告的步骤
 */
public abstract class BasePrintAsyncTask extends AsyncTask<BaseTemplate, String, Void> {
    protected final Context mContext;
    protected final String mPrinterAddress;
    private ProgressDialog mProgressDialog;

    public BasePrintAsyncTask(Context context, String printerAddress) {
        mContext = context;
        mPrinterAddress = printerAddress;
    }

    @Override
    protected void onPreExecute() {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(mContext.getString(R.string.label_info_isConnectPrinter));
            mProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (mProgressDialog != null && values != null && values.length > 0) {
            mProgressDialog.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        dismissProgressDialog();
    }

    @Override
    protected void onCancelled() {
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
