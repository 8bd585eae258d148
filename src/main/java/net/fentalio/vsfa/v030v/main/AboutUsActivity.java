/*
 * Shows the about screen: the app version, an optional company name in place of the app name, and
 * the company logo, which is loaded once the window is first shown. Tapping the QR code image
 * writes that image as a PNG into the device gallery and opens a share chooser for it. Failures
 * are reported in a toast and logged.
 */
package net.fentalio.vsfa.v030v.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class AboutUsActivity extends VSfaBaseActivity implements View.OnClickListener
{
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if(id == R.id.btnLeft){
			onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		TextView txvVersion = (TextView) findViewById(R.id.tv_vesion);
		txvVersion.setText(Utils.getVersionName(AboutUsActivity.this));

		findViewById(R.id.btnLeft).setOnClickListener(this);
		((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_about_us);

		// The layout's default app name stays unless the configured company name has
		// non-whitespace text.
		final TextView txvAppName = (TextView) findViewById(R.id.tv_appName);
		//系统关于栏取值不为空,则设置系统关于栏的值
		if(!TextUtils.isEmptyOrOnlyWhiteSpace(VSfaConfig.getCompanyName()))
			txvAppName.setText(VSfaConfig.getCompanyName());
		findViewById(R.id.imgQrCode).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
			@Override
			public void onClickEx(View v) {
				try {
					ByteArrayOutputStream newBao = new ByteArrayOutputStream();
					// Assumes the qrcode drawable is a BitmapDrawable; any other type throws a
					// ClassCastException, which the catch below turns into the failure toast.
					Drawable drawable = ResourceUtils.getDrawable(R.drawable.qrcode);
					((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, newBao);
					// The returned Uri is what the share intent streams to the chosen app.
					Uri uri = Utils.insertImageToDCIM(mContext, getString(R.string.app_name), "APP下载二维码", newBao.toByteArray());

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					getContext().startActivity(Intent.createChooser(shareIntent, "分享图片"));
					// The toast appears right after the chooser is launched, not after the user
					// picks a target.
					ToastEx.makeTextAndShowShort("请选择分享方式");
				}catch (Exception ex){
					ToastEx.makeTextAndShowShort("分享失败"+ex.getMessage());
					LogEx.w("关于分享", ex);
				}
			}
		});
	}

	@Override
	protected void onWindowFirstShowed() {
		super.onWindowFirstShowed();
		ImageView img =  findViewById(R.id.imgLogo);
		// Logo loading waits for the first window display instead of running in onCreate.
		ImageUtils.setImageViewBitmap(img, VSfaConfig.getServerConfig().getCompanyLogoPath());
	}
}
