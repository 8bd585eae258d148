/*
 * Opens and shows the stored picture of one fee agreement. A static entry point first reads the
 * agreement's FeeStatus and the lessee's fee mode, and only some pairs start the activity. In
 * onCreate the activity reads the picture path once into mPhotoUrl. showImage and the share button
 * both read that field, so it must be set first. When the file is not on local storage, a
 * placeholder is shown and a download is requested. The receiver registered in onCreate redraws
 * when the download service broadcasts, and it is unregistered in onDestroy.
 */
package net.fentalio.vsfa.v113v.fee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.Callable;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.UriUtils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class FeeDocViewActivity extends VSfaBaseActivity {

    private static final String TAG = "FeeDocViewActivity";
    private static final String EXTRA_KEY_STR_MS174_TID = "ms174Tid";

    /**
     * Called only after startActivity has accepted the status; the TID passed as an extra is read
     * back in initData.
     */
    private static void startActivityNow(Context context, String ms174Tid) {
            Intent newIntent = new Intent(context, FeeDocViewActivity.class);
            newIntent.putExtra(EXTRA_KEY_STR_MS174_TID, ms174Tid);
            context.startActivity(newIntent);
    }

    public static void startActivity(Context context, String ms174Tid) {
        // A missing agreement row gives no status. Each inner switch therefore goes through
        // TextUtils.valueOfNoNull, because switching on a null String throws NullPointerException.
        // A status that no case lists falls to default, which logs and toasts and opens nothing.
        String feeStatus = DBHelper.getStringByArgs("select FeeStatus from MS174_FeeAgreement where TID=?1;", new String[]{ms174Tid});
        // The same status means different things per fee mode. For example "02" opens the viewer
        // under "LH" but only gives the no-agreement toast under "BX". "JXPJ" and "YDL" share one
        // table, and so do the three JML modes. A fee mode not listed throws IllegalStateException
        // to the caller instead of showing a toast.
        switch (CM01_LesseeCM.getFeeMode()) {
            case "BX":
                switch (TextUtils.valueOfNoNull(feeStatus)) {
                    case "01":
                    case "02":
                    case "04":
                        ToastEx.showLong("没有对应的电子档协议");
                        break;
                    case "03":
                    case "05":
                    case "06":
                    case "07":
                    case "08":
                    case "09":
                        FeeDocViewActivity.startActivityNow(context, ms174Tid);
                        break;
                    default:
                        LogEx.w(TAG, "未知的费用协议状态值=", feeStatus, "ms174Tid=", ms174Tid);
                        ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                        break;
                }
                break;
            case "LH":
                switch (TextUtils.valueOfNoNull(feeStatus)) {
                    case "01":
                    case "04":
                    case "06":
                        ToastEx.showLong("没有对应的电子档协议");
                        break;
                    case "02":
                    case "03":
                    case "05":
                        FeeDocViewActivity.startActivityNow(context, ms174Tid);
                        break;
                    default:
                        LogEx.w(TAG, "未知的费用协议状态值=", feeStatus, "ms174Tid=", ms174Tid);
                        ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                        break;
                }
                break;
            case "JXPJ":
            case "YDL":
                switch (TextUtils.valueOfNoNull(feeStatus)) {
                    case "01":
                    case "02":
                    case "04":
                    case "06":
                        ToastEx.showLong("没有对应的电子档协议");
                        break;
                    case "03":
                    case "05":
                        FeeDocViewActivity.startActivityNow(context, ms174Tid);
                        break;
                    default:
                        LogEx.w(TAG, "未知的费用协议状态值=", feeStatus, "ms174Tid=", ms174Tid);
                        ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                        break;
                }
                break;
            case "JMLMP":
            case "JMLYP":
            case "JMLYP_OLD":
                switch (TextUtils.valueOfNoNull(feeStatus)) {
                    case "01":
                    case "02":
                    case "03":
                    case "06":
                        ToastEx.showLong("没有对应的电子档协议");
                        break;
                    case "04":
                    case "05":
                    case "07":
                    case "08":
                        FeeDocViewActivity.startActivityNow(context, ms174Tid);
                        break;
                    default:
                        LogEx.w(TAG, "未知的费用协议状态值=", feeStatus, "ms174Tid=", ms174Tid);
                        ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                        break;
                }
                break;
            case "SMRY":
                switch (TextUtils.valueOfNoNull(feeStatus)) {
                    case "01":
                    case "02":
                    case "04":
                        ToastEx.showLong("没有对应的电子档协议");
                        break;
                    case "03":
                    case "05":
                    case "06":
                    case "07":
                    case "08":
                    case "09":
                        FeeDocViewActivity.startActivityNow(context, ms174Tid);
                        break;
                    default:
                        LogEx.w(TAG, "未知的费用协议状态值=", feeStatus, "ms174Tid=", ms174Tid);
                        ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                        break;
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + CM01_LesseeCM.getFeeMode());
        }
    }

    /**
     * Relative picture path from TS71_FeeAgreementPic, or null when there is no non-deleted row;
     * written only by initData.
     */
    private String mPhotoUrl;

    private void initData() {
        final String sqlStr =  "select PhotoURL\n" +
                "from TS71_FeeAgreementPic TS71\n" +
                "where TS71.IsDelete = 0\n" +
                "  and TS71.FeeAgreementID = ?1\n" +
                "limit 1;\n\n";
        // The agreement TID comes from the launch extras; limit 1 keeps a single matching picture
        // row.
        mPhotoUrl = DBHelper.getStringByArgs(sqlStr,new String[]{BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MS174_TID)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs before the layout and listeners are set up, so mPhotoUrl is ready before showImage
        // or the share button can read it.
        initData();
        setContentView(R.layout.activity_fee_doc);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeeDocViewActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("电子协议");
        getButton(R.id.btnRight).setText("分享");
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Sharing uses only the locally stored file. If it has not been downloaded
                    // yet, the user gets a toast and nothing is sent.
                    final File imageFile = VSfaConfig.getImageSDFile(mPhotoUrl);
                    if(!imageFile.exists()){
                        ToastEx.show("电子协议不存在");
                        return;
                    }
                    Uri imageUri = UriUtils.fromFile(mContext,imageFile);
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Permission on the file Uri is granted to the intent before it is started, so
                    // the receiving app can open the stream.
                    UriUtils.grantPermission(mContext, intent, imageUri);
                    startActivity(intent);
                }catch (Throwable ex){
                    ToastEx.showLong("分享失败:"+ex.getLocalizedMessage());
                    LogEx.w(TAG, "分享出现未知异常", ex);
                }
            }
        });
        // Each broadcast from the image download service calls showImage again, which replaces the
        // placeholder once the file exists.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showImage();
            }
        });
        // The first draw waits until the image view has been measured.
        ViewUtils.runOnSizeReady(getImageView(R.id.imageView), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                showImage();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so the receiver never calls showImage on a
        // destroyed activity.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * Has three outcomes. A blank path shows the placeholder. A missing file shows the placeholder
     * and starts a download. An existing file is resized to screen width and decoded, and the
     * error drawable is shown if decoding fails.
     */
    private void showImage() {
        ImageView imageView = getImageView(R.id.imageView);
        String imagePath = mPhotoUrl;
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(imagePath) ) {
            File imageFile = VSfaConfig.getImageSDFile(imagePath);
            if(imageFile.exists()) {
                // Stays -1 when the file's bounds cannot be read; the view height is then left
                // unchanged.
                int finalImageViewHeight = -1;
                BitmapFactory.Options options = ImageUtils.getBitmapFactoryOptions(imageFile);
                if(options != null && options.outWidth > 0){
                    // Height equals screen width times image height divided by image width,
                    // rounded up. For a 1080-pixel screen and a 2000×3000 image: 1080×3000/2000 =
                    // 1620. With a 1001-pixel-high image, 540.54 becomes 541. The outWidth > 0
                    // check keeps the divisor non-zero.
                    finalImageViewHeight =  BigDecimal.valueOf(ScreenUtils.getWidthPixels())
                            .multiply(BigDecimal.valueOf(options.outHeight))
                            .divide(BigDecimal.valueOf(options.outWidth),  RoundingMode.UP)
                            .intValue();//按照屏幕宽度等比例计算高度
                    ViewUtils.setHeight(imageView, finalImageViewHeight);
                }
                // The size argument is the larger of the computed height and the screen width, so
                // a -1 height falls back to the screen width. A false return shows the error
                // drawable.
                if(!ImageUtils.setImageViewBitmap(imageView, imageFile.getAbsolutePath(),
                        Math.max(finalImageViewHeight, ScreenUtils.getWidthPixels()))){
                    imageView.setImageResource(R.drawable.pic_error);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_default_photo_selector);
                // The download is started with the application instance, and its completion
                // broadcast reaches the receiver registered in onCreate.
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), imagePath);
            }
        }else{
            imageView.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }

}
