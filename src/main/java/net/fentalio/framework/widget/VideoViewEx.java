/*
 * Wraps a VideoView in a FrameLayout with a centered play-button image and a waiting spinner
 * stacked above it, plus a MediaControllerEx bound to the video. The spinner shows until
 * setVideoPath is given a path whose file exists. Then the video is started, paused and sought to
 * 1 ms so its first frame shows under the play button, with the controller held hidden. Tapping
 * the play button calls start(), which shows a toast when the file is missing and otherwise plays.
 * The VideoView subclass and the completion listener keep the play button in step with pause,
 * start and end of playback.
 */
package net.fentalio.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ToastEx;

/**
 *  带播放按钮和等待进度条的视频控件，设置视频路径后会先显示视频的第一帧
 */
public class VideoViewEx extends FrameLayout{
    /**
     * Stays null in edit mode because init returns early there, so every public method checks it
     * first.
     */
    protected VideoView mVideoView;
    /**
     * Shown whenever playback is paused or finished, or a first frame is ready; hidden by the
     * subclass start().
     */
    protected ImageView mVideoPlayMaskView;
    /**
     * Visible from init until setVideoPath finds an existing file; drawn on top because it is
     * added last.
     */
    protected ProgressBar mVideoWaitingMaskView;
    protected MediaControllerEx mMediaController;
    /**
     * Checked with FileUtils.exists before any real playback, both in showFirstFrame and in
     * start().
     */
    protected String mLocalFilePath;

    public VideoViewEx(Context context) {
        super(context);
        init();
    }

    public VideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The video view must exist before initMediaController binds the controller to it, and the two
     * masks are added after it so they draw over the video.
     */
    private void init() {
        if(isInEditMode())return;
        initVideoView();
        initMediaController();
        initVideoPlayMaskView();
        initVideoWaitingMaskView();
        mVideoWaitingMaskView.setVisibility(VISIBLE);
        mVideoPlayMaskView.setVisibility(GONE);
    }
    private void initMediaController() {
        mMediaController = new MediaControllerEx(getContext());
        mMediaController.setMediaPlayer(mVideoView);
        // A rotation of 0 or 180 counts as portrait and requests landscape; any other rotation,
        // such as 90, requests portrait. The view's context must be an Activity or the cast throws
        // ClassCastException.
        mMediaController.setOnFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ((Activity)getContext());
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180){
                    //portrait
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        this.mVideoView.setMediaController(mMediaController);
    }
    private void initVideoPlayMaskView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.mVideoPlayMaskView = new ImageView(getContext());
        this.mVideoPlayMaskView.setLayoutParams(lp);
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        this.mVideoPlayMaskView.setPadding(24, 24, 24, 24);
        this.mVideoPlayMaskView.setImageResource(android.R.drawable.ic_media_play);
        this.mVideoPlayMaskView.setScaleType(ImageView.ScaleType.CENTER);
        this.mVideoPlayMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        addView(this.mVideoPlayMaskView);
    }
    private void initVideoView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Most overrides only delegate; pause and start also update the play button and the
        // controller's hide flag.
        this.mVideoView = new VideoView(getContext()){
                @Override
                public boolean canPause() {
                    return super.canPause();
                }

                @Override
                public boolean canSeekBackward() {
                    return super.canSeekBackward();
                }

                @Override
                public boolean canSeekForward() {
                    return super.canSeekForward();
                }

                @Override
                public int getAudioSessionId() {
                    return super.getAudioSessionId();
                }

                @Override
                public int getBufferPercentage() {
                    return super.getBufferPercentage();
                }

                @Override
                public int getCurrentPosition() {
                    return super.getCurrentPosition();
                }

                @Override
                public int getDuration() {
                    return super.getDuration();
                }

                @Override
                public boolean isPlaying() {
                    return super.isPlaying();
                }

                @Override
                public void pause() {
                    // This also runs for the pause inside showFirstFrame, which is what leaves the
                    // play button showing over the first frame.
                    mVideoPlayMaskView.setVisibility(VISIBLE);
                    super.pause();
                }

                @Override
                public void seekTo(int msec) {
                    super.seekTo(msec);
                }

                @Override
                public void start() {
                    mVideoPlayMaskView.setVisibility(GONE);
                    // Clears the always-hide flag that showFirstFrame sets, so the controller can
                    // appear once real playback begins.
                    mMediaController.setHideAlways(false);
                    super.start();
                }
            };
        this.mVideoView.setLayoutParams(lp);

        // The play button reappears at the end so the user can tap it to replay.
        this.mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoPlayMaskView.setVisibility(VISIBLE);
            }
        });
        addView(this.mVideoView);
    }
    private void initVideoWaitingMaskView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.mVideoWaitingMaskView = new ProgressBar(getContext());
        this.mVideoWaitingMaskView.setLayoutParams(lp);
        this.mVideoWaitingMaskView.setPadding(24, 24, 24, 24);
        addView(this.mVideoWaitingMaskView);
    }

    /**
     * Returns false in edit mode, when there is no inner video view.
     */
    public boolean isPlaying(){
        return mVideoView != null && mVideoView.isPlaying();
    }

    public void pause() {
        if(mVideoView != null) mVideoView.pause();
    }

    public void setVideoPath(String localFilePath) {
        // The path is stored before the null check, so start() sees the same path that was set.
        this.mLocalFilePath = localFilePath;
        if(mVideoView == null) return;
        mVideoView.setVideoPath(localFilePath);
        showFirstFrame();
    }

    /**
     * Trace for an existing file: spinner hidden, play button shown; start() hides the play button
     * and clears hide-always; pause() shows it again; seekTo(1) moves to the first frame; then
     * hide-always is set. For a missing file the spinner stays and the play button is hidden.
     */
    private void showFirstFrame() {
        if(mVideoView == null) return;
        if(!FileUtils.exists(mLocalFilePath)){
            mVideoWaitingMaskView.setVisibility(VISIBLE);
            mVideoPlayMaskView.setVisibility(GONE);
        }else{
            mVideoWaitingMaskView.setVisibility(GONE);
            mVideoPlayMaskView.setVisibility(VISIBLE);
            mVideoView.start();
            mVideoView.pause();
            mVideoView.seekTo(1);
            // This must come after the start() call above, because the overridden start() resets
            // the flag to false.
            mMediaController.setHideAlways(true);
        }
    }
    public void start() {
        if(mVideoView == null) return;
        // With no file at the stored path, playback is refused and only a toast is shown.
        if(!FileUtils.exists(mLocalFilePath)){
            ToastEx.show("没有需要播放的视频");
        }else {
            mVideoView.start();
        }
    }

    public void stopPlayback() {
        if(mVideoView != null) mVideoView.stopPlayback();
    }
}
