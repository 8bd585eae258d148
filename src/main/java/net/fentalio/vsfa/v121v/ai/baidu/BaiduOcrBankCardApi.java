/*
 * Recognises a bank card number from a photo through the Baidu OCR bank-card REST endpoint. The
 * public ocrOnline checks the network, gets an access token through BaiduAccessTokenApi and passes
 * it to the private overload. That overload shows a blocking progress dialog and runs a
 * ParallelAsyncTask. Its background step reads the photo's original file, posts it as a Base64
 * form field and parses the JSON reply into either a card number or an error text kept in
 * mLastErrorMsg. onPostExecute then closes the dialog and either hands the number to the caller's
 * callback or shows that error in a message box.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.app.ProgressDialog;

import java.io.FileInputStream;
import java.net.URLEncoder;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

import org.json.JSONObject;

public class BaiduOcrBankCardApi {
    private static final String TAG=BaiduOcrBankCardApi.class.getSimpleName();
    /**
     * onSuccessRunnable receives the recognised card number. When no network is available this
     * only logs and toasts, and neither the callback nor an error box runs.
     */
    public static void ocrOnline(final BaseActivity mContext, final PhotoPanelEntity photo, final Runnable1<String> onSuccessRunnable) {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }

        // The token is looked up with the API key stored under this meta-data name. The OCR
        // request starts only inside this callback, so nothing more happens if the token step
        // never calls it.
        BaiduAccessTokenApi.getAccessTokenOnlineWithMetaKey(mContext, "com.baidu.ai.ocr.word.API_KEY", new Runnable1<String>() {
            @Override
            public void run(String mLastGetAccessToken) {
                ocrOnline(mContext, photo, onSuccessRunnable, mLastGetAccessToken);
            }
        });

    }

    /**
     * The network is checked again here because this overload runs from the token callback, just
     * before the dialog and the upload.
     */
    private static void ocrOnline(final BaseActivity mContext, final PhotoPanelEntity photo, final Runnable1<String> onSuccessRunnable, final String mLastGetAccessToken) {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }

        //下面弹出Loading框
        final ProgressDialog waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setTitle(null);
        waitingDialog.setMessage("在线识别中");
        // Not cancelable, so the dialog stays on screen until onPostExecute dismisses it.
        waitingDialog.setCancelable(false);
        waitingDialog.setOnCancelListener(null);
        waitingDialog.show();
        new ParallelAsyncTask<Void, Void, String>() {
            // Written in doInBackground and read in onPostExecute; it carries the reason for a
            // null result.
            private String mLastErrorMsg;

            @Override
            protected String doInBackground(Void[] params) {
                // Placeholder that stays in the log if building the URL fails.
                String url="unkown";
                //日志中不输出access_token
                String urlForLog = url;
                String jsonStr = null;
                String bankCardNumber=null;
                try {
                    url = String.format("https://aip.baidubce.com/rest/2.0/ocr/v1/bankcard?access_token=%s",
                                    mLastGetAccessToken);
                    // Masks the token so only the masked URL is logged, e.g.
                    // ...bankcard?access_token=abc becomes ...bankcard?access_token=***.
                    urlForLog = url.replace("access_token=" + mLastGetAccessToken, "access_token=***");
                    String base64PhotoImage = Base64Util.encode(StreamUtils.readAllBytes(new FileInputStream(photo.getOriginalPath())));
                    // Base64 text can contain +, / and =, which have meaning in a form-urlencoded
                    // body, so it is percent-encoded before sending.
                    String postData="image=" + URLEncoder.encode(base64PhotoImage, "UTF-8");
                    jsonStr = NetUtils.postWithString(url, postData,false,
                            new String[]{"Content-Type", "application/x-www-form-urlencoded"},
                            new String[]{"accept", "*/*"});

                    JSONObject jo = new JSONObject(jsonStr);
                    // Service errors are checked first, so a reply without a result object is
                    // reported with the service's own message rather than as a JSON exception.
                    if(BaiduApiErrors.isHadCommonError(jo)){
                        mLastErrorMsg = BaiduApiErrors.getCommonErrorInfo(jo);
                        LogEx.w(TAG, "失败", "mLastErrorMsg=",mLastErrorMsg,"URL=",urlForLog, "返回JSON=",jsonStr);
                        return null;
                    }

                    // getJSONObject and getString throw JSONException when the key is missing,
                    // which lands in the catch block below.
                    JSONObject result = jo.getJSONObject("result");
                    bankCardNumber = result.getString("bank_card_number");
                    // A blank number counts as a failure and returns null with a hint to type the
                    // number or retake the photo.
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(bankCardNumber)) {
                        mLastErrorMsg = "无法识别的银行卡,可手动输入卡号或者重新拍照识别";
                        LogEx.w(TAG, "失败", "mLastErrorMsg=",mLastErrorMsg,"URL=",urlForLog, "返回JSON=",jsonStr);
                        return null ;
                    }
                    ToastEx.show("银行卡识别成功:" + bankCardNumber);
                } catch (final Exception e) {
                    String errMsg = e.getMessage();
                    LogEx.w(TAG, "出现异常", "URL=",urlForLog, "返回JSON=",jsonStr,errMsg);
                    // A known network exception is reported through a long toast of its title and
                    // leaves mLastErrorMsg unchanged; only unknown exceptions get the diagnostic
                    // text.
                    if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                                @Override
                                public void onHandledKnownNetworkException(Exception e, CharSequence title, CharSequence msg) {
                                    LogEx.d(TAG, "出现已知异常", "title=", title, "msg=", msg);
                                    ToastEx.makeTextAndShowLong(title);
                                }
                            }, e)) {
                        mLastErrorMsg="出现未知异常\n" + errMsg;
                        mLastErrorMsg+="\n" + "解决方案：\n截图 并 发送诊断日志给技术人员。";
                    }
                    return null;
                }
                return bankCardNumber;
            }

            @Override
            protected void onPostExecute(String result) {
                // Any dismiss failure is swallowed so the result handling below still runs.
                try {
                    waitingDialog.dismiss();
                }catch (Exception ex){
                    //窗口已不存在时dismiss可能抛出异常，忽略
                }
                // null stands for every failure path above; the number reaches the caller only
                // when it is non-blank.
                if(result != null){
                    onSuccessRunnable.run(result);
                }else{
                    MessageUtils.showErrorMessageBox(mContext, "银行卡识别失败", mLastErrorMsg, false);
                }
            }
        }.execute();
    }
}
