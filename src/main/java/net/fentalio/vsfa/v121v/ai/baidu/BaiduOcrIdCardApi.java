/*
 * Reads the name and ID number from a photo of the front of an ID card through the Baidu OCR
 * idcard REST endpoint. The public ocrOnline checks the network, gets an access token via
 * BaiduAccessTokenApi and forwards it to the private overload. That overload shows a
 * non-cancelable progress dialog and starts a ParallelAsyncTask. The background step uploads the
 * photo as a Base64 form field, rejects service errors, any image_status other than normal, and a
 * blank ID number, and stores the reason in mLastErrorMsg. onPostExecute closes the dialog and
 * passes a KeyValueEntity to the callback or shows the stored error in a message box.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.app.ProgressDialog;

import java.io.FileInputStream;
import java.net.URLEncoder;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.StreamUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

import org.json.JSONObject;

public class BaiduOcrIdCardApi {
    private static final String TAG = BaiduOcrIdCardApi.class.getSimpleName();

    /**
     * onSuccessRunnable receives a KeyValueEntity holding the ID number and the name. Without a
     * network this only logs and toasts; no callback or error box follows.
     */
    public static void ocrOnline(final BaseActivity mContext, final PhotoPanelEntity photo, final Runnable1<KeyValueEntity> onSuccessRunnable) {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }

        // The OCR step runs only from this token callback, using the API key found under this
        // meta-data name.
        BaiduAccessTokenApi.getAccessTokenOnlineWithMetaKey(mContext, "com.baidu.ai.ocr.word.API_KEY", new Runnable1<String>() {
            @Override
            public void run(String mLastGetAccessToken) {
                ocrOnline(mContext, photo, onSuccessRunnable, mLastGetAccessToken);
            }
        });

    }

    /**
     * The network is rechecked because this runs from the token callback, right before the dialog
     * and the upload.
     */
    private static void ocrOnline(final BaseActivity mContext, final PhotoPanelEntity photo, final Runnable1<KeyValueEntity> onSuccessRunnable, final String mLastGetAccessToken) {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            LogEx.w(TAG, "检测到没有可用的网络连接 为了规避网络异常 主动停止");
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }

        //下面弹出Loading框
        final ProgressDialog waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setTitle(null);
        waitingDialog.setMessage("在线识别中");
        // With cancelling off, only onPostExecute removes the dialog.
        waitingDialog.setCancelable(false);
        waitingDialog.setOnCancelListener(null);
        waitingDialog.show();
        new ParallelAsyncTask<Void, Void, KeyValueEntity>() {
            // Set in doInBackground and read in onPostExecute to explain a null result.
            private String mLastErrorMsg;

            @Override
            protected KeyValueEntity doInBackground(Void[] params) {
                // Stays as the logged URL if an exception occurs before the URL is built.
                String url = "unkown";
                //日志中不输出access_token
                String urlForLog = url;
                String jsonStr = null;
                String name = null;
                String idCardNumber = null;
                try {
                    url = String.format("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard?access_token=%s",
                            mLastGetAccessToken);
                    // Only the masked form is logged, e.g. ...idcard?access_token=abc becomes
                    // ...idcard?access_token=***.
                    urlForLog = url.replace("access_token=" + mLastGetAccessToken, "access_token=***");
                    String base64PhotoImage = Base64Util.encode(StreamUtils.readAllBytes(new FileInputStream(photo.getOriginalPath())));
                    // id_card_side=front requests the portrait side. The Base64 image is
                    // percent-encoded because +, / and = would otherwise be misread in a
                    // form-urlencoded body.
                    String postData="id_card_side=front&image=" + URLEncoder.encode(base64PhotoImage, "UTF-8");
                    jsonStr = NetUtils.postWithString(url, postData,false,
                            new String[]{"Content-Type", "application/x-www-form-urlencoded"},
                            new String[]{"accept", "*/*"});

                    JSONObject jo = new JSONObject(jsonStr);
                    // Service-level errors are handled before any field is read, so their message
                    // is shown instead of a JSON exception.
                    if (BaiduApiErrors.isHadCommonError(jo)) {
                        mLastErrorMsg = BaiduApiErrors.getCommonErrorInfo(jo);
                        LogEx.w(TAG, "失败", "mLastErrorMsg=", mLastErrorMsg, "URL=", urlForLog, "返回JSON=", jsonStr);
                        return null;
                    }

                    // getString throws when image_status is absent, sending the reply to the catch
                    // block, so imageStatus is never null in the switch. Only "normal" continues.
                    String imageStatus = jo.getString("image_status");
                    if (!"normal".equals(imageStatus)) {
                        String errMsg;
                        // Maps each listed status to a readable explanation; any unlisted value
                        // falls to default.
                        switch (imageStatus) {
                            case "unknown":
                                errMsg = "image_status为未知状态";
                                break;
                            case "non_idcard":
                                errMsg = "上传的图片中不包含身份证";
                                break;
                            case "blurred":
                                errMsg = "身份证模糊";
                                break;
                            case "other_type_card":
                                errMsg = "其他类型证照";
                                break;
                            case "over_exposure":
                                errMsg = "身份证关键字段反光或过曝";
                                break;
                            case "over_dark":
                                errMsg = "身份证欠曝（亮度过低）";
                                break;
                            case "reversed_side":
                                errMsg = "身份证正反面颠倒";
                                break;
                            default:
                                errMsg = "image_status为未知状态值";
                                break;
                        }
                        // Example: status blurred gives "错误信息：blurred\n错误说明：身份证模糊".
                        mLastErrorMsg = String.format("错误信息：%s\n错误说明：%s", imageStatus, errMsg);
                        LogEx.w(TAG, "失败", "mLastErrorMsg=", mLastErrorMsg, "URL=", urlForLog, "返回JSON=", jsonStr);
                        return null;
                    }

                    JSONObject result = jo.getJSONObject("words_result");

                    // Each field must be an object with a words entry, or JSONException is thrown.
                    // Only the number is tested for blank, so an empty name still succeeds.
                    name = result.getJSONObject("姓名").getString("words");
                    idCardNumber = result.getJSONObject("公民身份号码").getString("words");
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(idCardNumber)) {
                        mLastErrorMsg = "无法识别的身份证,可手动输入卡号或者重新拍照识别";
                        LogEx.w(TAG, "失败", "mLastErrorMsg=", mLastErrorMsg, "URL=", urlForLog, "返回JSON=", jsonStr);
                        return null;
                    }
                    ToastEx.show("身份证识别成功:" + name);
                } catch (final Exception e) {
                    String errMsg = e.getMessage();
                    LogEx.w(TAG, "出现异常", "URL=", urlForLog, "返回JSON=", jsonStr, errMsg);
                    // A known network exception only toasts its title and leaves mLastErrorMsg as
                    // it was; unknown ones get the diagnostic text.
                    if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                        @Override
                        public void onHandledKnownNetworkException(Exception e, CharSequence title, CharSequence msg) {
                            LogEx.d(TAG, "出现已知异常", "title=", title, "msg=", msg);
                            ToastEx.makeTextAndShowLong(title);
                        }
                    }, e)) {
                        mLastErrorMsg = "出现未知异常\n" + errMsg;
                        mLastErrorMsg += "\n" + "解决方案：\n截图 并 发送诊断日志给技术人员。";
                    }
                    return null;
                }
                // Built with the ID number first and the name second.
                return new KeyValueEntity(idCardNumber, name);
            }

            @Override
            protected void onPostExecute(KeyValueEntity result) {
                try {
                    // A dismiss failure is ignored so the result is still delivered or reported.
                    waitingDialog.dismiss();
                } catch (Exception ex) {
                    //窗口已不存在时dismiss可能抛出异常，忽略
                }
                // null covers every failure path in doInBackground; otherwise the entity goes to
                // the caller.
                if (result != null) {
                    onSuccessRunnable.run(result);
                } else {
                    MessageUtils.showErrorMessageBox(mContext, "身份证识别失败", mLastErrorMsg, false);
                }
            }
        }.execute();
    }
}
