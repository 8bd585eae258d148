package net.fentalio.vsfa.v010v.login;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;

/**
 * Page for a video: plays it (looping) while the page is shown and pauses it when the page is
 * left. A file not yet downloaded is looked for again on each selection.
 */
class SplashView_VideoView extends VideoView implements SplashView_BaseView {
    private File mFile;
    private boolean isHadSetPath = false;

    public SplashView_VideoView(Context context) {
        super(context);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, File imageFile) {
        mFile = imageFile;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        return this;
    }

    @Override
    public void onPageSelected() {
        if (!isHadSetPath && mFile.exists()) {
            isHadSetPath = true;
            setVideoPath(mFile.getAbsolutePath());
        }
        if (isHadSetPath) {
            start();
        }
    }

    @Override
    public void onPageUnSelected() {
        if (isPlaying()) {
            pause();
        }
    }
}
