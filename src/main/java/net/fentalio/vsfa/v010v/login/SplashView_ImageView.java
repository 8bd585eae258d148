/*
 * Image page that fills the container on a black background and loads the local file at most once,
 * showing a default photo until the file exists.
 */
package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.vsfa.R;

class SplashView_ImageView extends ImageView implements SplashView_BaseView {
    /**
     * Set once a load has been attempted, so later selections do not decode the file again.
     */
    private boolean isHadShow = false;
    private File mFile;

    public SplashView_ImageView(Context context) {
        super(context);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, File imageFile) {
        mFile = imageFile;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.BLACK);
        this.setScaleType(ScaleType.FIT_CENTER);
        // A missing file leaves the default photo in place; onPageSelected retries after a
        // download broadcast.
        if (!initView()) {
            this.setImageResource(R.drawable.ic_default_photo);
        }
        return this;
    }

    private boolean initView() {
        if (!isHadShow && mFile.exists()) {
            isHadShow = true;
            // A failed decode still counts as shown, so the error image stays and is not retried.
            if (!ImageUtils.setImageViewBitmap(this, mFile.getAbsolutePath())) {
                setImageResource(R.drawable.pic_error);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageSelected() {
        initView();
    }

    @Override
    public void onPageUnSelected() {

    }
}
