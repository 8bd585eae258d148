package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.vsfa.R;

/**
 * Page for a gif: plays the animation while the page is shown (still first frame on systems
 * without animated image decoding). A file not yet downloaded shows the default photo.
 */
class SplashView_GifImageView extends ImageView implements SplashView_BaseView {
    private File mFile;
    private boolean isHadShow = false;

    public SplashView_GifImageView(Context context) {
        super(context);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, File imageFile) {
        mFile = imageFile;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.BLACK);
        this.setScaleType(ScaleType.FIT_CENTER);
        if (!initView()) {
            this.setImageResource(R.drawable.ic_default_photo);
        }
        return this;
    }

    private boolean initView() {
        if (isHadShow || !mFile.exists()) {
            return isHadShow;
        }
        isHadShow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(mFile));
                setImageDrawable(drawable);
                return true;
            } catch (Exception e) {
                LogEx.w("SplashView_GifImageView", "decodeDrawable", e.getMessage());
            }
        }
        if (!ImageUtils.setImageViewBitmap(this, mFile.getAbsolutePath())) {
            setImageResource(R.drawable.pic_error);
        }
        return true;
    }

    @Override
    public void onPageSelected() {
        initView();
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void onPageUnSelected() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }
}
