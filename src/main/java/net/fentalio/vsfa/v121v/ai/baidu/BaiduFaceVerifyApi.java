package net.fentalio.vsfa.v121v.ai.baidu;

import android.app.ProgressDialog;

import java.io.FileInputStream;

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
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks online (Baidu face match) that the face on the ID card's front is the face on the
 * handheld photo. Each failed check counts one retry.
 */
public class BaiduFaceVerifyApi {
    private static final String TAG = BaiduFaceVerifyApi.class.getSimpleName();
    /** The lowest match score that passes. */
    private static final double PASS_SCORE = 80;
    private final BaseActivity mContext;
    private int mReTryCount;

    public BaiduFaceVerifyApi(BaseActivity context) {
        mContext = context;
    }

    public int getReTryCount() {
        return mReTryCount;
    }

    /**
     * The service URL is the lessee setting BaiduFaceMatchApiUrl.
     */
    private static String getApiUrl() {
        return CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("BaiduFaceMatchApiUrl");
    }

    public void checkIsOkOnline(final PhotoPanelEntity idCardFront, final PhotoPanelEntity handheld, final Runnable onOk) {
        if (!NetUtils.checkNetworkIsAvailable(mContext)) {
            ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.info_NoConnect));
            return;
        }
        BaiduAccessTokenApi.getAccessTokenOnlineWithMetaKey(mContext, "com.baidu.ai.face.API_KEY", new Runnable1<String>() {
            @Override
            public void run(String token) {
                checkIsOkOnline(idCardFront, handheld, onOk, token);
            }
        });
    }

    private void checkIsOkOnline(final PhotoPanelEntity idCardFront, final PhotoPanelEntity handheld, final Runnable onOk, final String token) {
        final ProgressDialog waitingDialog = new ProgressDialog(mContext);
        waitingDialog.setMessage("在线认证中");
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        new ParallelAsyncTask<Void, Void, Boolean>() {
            private String mLastErrorMsg;

            @Override
            protected Boolean doInBackground(Void[] params) {
                try {
                    JSONArray images = new JSONArray();
                    images.put(getImage(idCardFront, "CERT"));
                    images.put(getImage(handheld, "LIVE"));
                    String jsonStr = NetUtils.postWithString(String.format("%s?access_token=%s", getApiUrl(), token), images.toString(), false,
                            new String[]{"Content-Type", "application/json"});
                    JSONObject jo = new JSONObject(jsonStr);
                    if (jo.optInt("error_code") != 0) {
                        mLastErrorMsg = String.format("错误码：%s\n错误信息：%s", jo.optString("error_code"), jo.optString("error_msg"));
                        LogEx.w(TAG, "失败", "返回JSON=", jsonStr);
                        return false;
                    }
                    double score = jo.getJSONObject("result").optDouble("score", 0);
                    if (score < PASS_SCORE) {
                        mLastErrorMsg = String.format("身份证与手持照片不是同一人(相似度%.0f)", score);
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    LogEx.e(TAG, e);
                    mLastErrorMsg = String.valueOf(e.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean isOk) {
                waitingDialog.dismiss();
                if (isOk) {
                    onOk.run();
                } else {
                    mReTryCount++;
                    MessageUtils.showErrorMessageBox(mContext, "认证失败", mLastErrorMsg, false);
                }
            }
        }.execute();
    }

    private static JSONObject getImage(PhotoPanelEntity photo, String faceType) throws Exception {
        JSONObject image = new JSONObject();
        try (FileInputStream inputStream = new FileInputStream(photo.getOriginalPath())) {
            image.put("image", Base64Util.encode(StreamUtils.readAllBytes(inputStream)));
        }
        image.put("image_type", "BASE64");
        image.put("face_type", faceType);
        return image;
    }
}
