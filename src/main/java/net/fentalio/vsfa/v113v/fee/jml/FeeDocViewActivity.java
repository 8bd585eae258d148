/*
 * Shows the stored electronic agreement image for one fee agreement and lets the user share it.
 * The static launcher reads the agreement's FeeStatus first, and it opens the screen only for
 * statuses 04, 05, 07 and 08. For other statuses it shows a toast. On create, the picture path is
 * looked up once into mPhotoUrl, which both the share button and showImage read. showImage runs
 * once the image view has a size, and again on each broadcast from the image download service. If
 * the file is missing locally, it shows a placeholder and requests a download, so the later
 * broadcast redraws it.
 */
package net.fentalio.vsfa.v113v.fee.jml;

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
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class FeeDocViewActivity extends VSfaBaseActivity{
    private static final String TAG = "FeeDocViewActivity";
    /**
     * Intent extra key for the MS174 agreement TID; startActivity writes it and initData reads it
     * back.
     */
    private static final String EXTRA_KEY_STR_MS174_TID = "ms174Tid";
    /**
     * Relative picture path from TS71, resolved to a local file through VSfaConfig.getImageSDFile;
     * it is left empty or null when no undeleted picture row exists.
     */
    private String mPhotoUrl;

    public static void startActivity(Context context,String ms174Tid) {
        String feeStatus = DBHelper.getStringByArgs(
                "select FeeStatus from MS174_FeeAgreement where TID=?1;",
                new String[]{ms174Tid});
        // Statuses 01, 02, 03 and 06 only produce a toast saying there is no electronic agreement;
        // any value outside the eight listed codes is logged and shown in a toast with its raw
        // value.
        switch (TextUtils.valueOfNoNull(feeStatus)){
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
                Intent intent = new Intent(context,FeeDocViewActivity.class);
                intent.putExtra(EXTRA_KEY_STR_MS174_TID,ms174Tid);
                context.startActivity(intent);
                break;
            default:
                LogEx.w(TAG,"未知的费用协议状态值=",feeStatus,"ms174Tid=",ms174Tid);
                ToastEx.showLong("未知的费用协议状态值:"+feeStatus);
                break;
        }
    }

    /**
     * Must run before showImage or a share click, since both read mPhotoUrl; with several
     * undeleted picture rows, limit 1 keeps one and no ordering decides which.
     */
    private void initData(){
        mPhotoUrl = DBHelper.getStringByArgs("" +
                "select PhotoURL\n" +
                "from TS71_FeeAgreementPic TS71\n" +
                "where TS71.IsDelete = 0\n" +
                "  and TS71.FeeAgreementID = ?1\n" +
                "limit 1;\n" +
                "\n", new String[]{BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MS174_TID)});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and listeners are set up, so mPhotoUrl is filled by the time the
        // size callback or a click can fire.
        initData();
        setContentView(R.layout.activity_fee_doc);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("电子协议");
        getButton(R.id.btnRight).setText("分享");
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = VSfaConfig.getImageSDFile(mPhotoUrl);
                    if (!file.exists()) {
                        ToastEx.show("电子协议不存在");
                        return;
                    }
                    // UriUtils builds the Uri handed to other apps, and grantPermission is applied
                    // to the send intent before it is started.
                    Uri uri = UriUtils.fromFile(mContext, file);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setDataAndType(uri, "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    UriUtils.grantPermission(mContext, shareIntent, uri);
                    startActivity(shareIntent);
                } catch (Throwable ex) {
                    ToastEx.showLong("分享失败:"+ex.getLocalizedMessage());
                    LogEx.w(TAG,"分享出现未知异常",ex);
                }
            }
        });
        // Redraws after the download service broadcasts, which covers the case where showImage
        // found no local file and asked for it.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showImage();
            }
        });
        // Defers the first draw until runOnSizeReady reports that the image view has been
        // measured.
        ViewUtils.runOnSizeReady(getImageView(R.id.imageView), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                showImage();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the base class tears down.
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    private void showImage() {
        ImageView mImageView = getImageView(R.id.imageView);
        String photoUrl = mPhotoUrl;
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(photoUrl)) {
            File imageFile = VSfaConfig.getImageSDFile(photoUrl);
            if (imageFile.exists()) {
                // Stays -1 when the bitmap bounds can't be read, and then the view height is not
                // changed.
                int finalHeight = -1;
                BitmapFactory.Options bitmapFactoryOptions = ImageUtils.getBitmapFactoryOptions(imageFile);
                if (bitmapFactoryOptions != null && bitmapFactoryOptions.outWidth > 0) {
                    // scale the image height so that it fills the screen width
                    finalHeight = BigDecimal.valueOf(ScreenUtils.getWidthPixels()).divide(BigDecimal.valueOf(bitmapFactoryOptions.outWidth), 10, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(bitmapFactoryOptions.outHeight)).intValue();
                    // Example: screen width 1080 and an image of 2160x3000 give 1080/2160 = 0.5,
                    // times 3000 = 1500; intValue drops any fraction left after the ten-decimal
                    // division.
                    ViewUtils.setHeight(mImageView,finalHeight);
                }
                // The decode size bound is the larger of the computed height and the screen width,
                // so with finalHeight -1, or a 1080x500 image giving 500, the bound is 1080.
                if (!ImageUtils.setImageViewBitmap(mImageView,
                        imageFile.getAbsolutePath(),
                        Math.max(finalHeight, ScreenUtils.getWidthPixels()))) {
                    mImageView.setImageResource(R.drawable.pic_error);
                }
            } else {
                // Placeholder shown while the download runs; the receiver from onCreate then calls
                // showImage again.
                mImageView.setImageResource(R.drawable.ic_default_photo_selector);
                SyncServiceDwonCustomerImage.startDownloadImage(VSfaApplication.getInstance(), photoUrl);
            }
        } else {
            // No picture path is recorded, so only the placeholder is shown and nothing is
            // downloaded.
            mImageView.setImageResource(R.drawable.ic_default_photo_selector);
        }
    }
}
