/*
 * Shows a full-screen, swipeable pager of splash media: for the current date-time it reads a list
 * of URLs from the database, starts a download for each, and builds one page per URL. InnerAdapter
 * picks a SplashView_BaseView for each local file by its extension and gives each page view an id
 * equal to its position. onPageSelected uses that id to tell the old and new pages about the
 * selection change and to move the dot indicator. A broadcast from the download service re-runs
 * onPageSelected for the current page, so files that finish downloading later can be shown. The
 * user leaves through the skip button, through a long left swipe on the last page (which saves a
 * preference), or through any drag when there is only one page.
 */
package net.fentalio.vsfa.v010v.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

public class SplashScreenActivity extends VSfaBaseActivity implements
        ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Intent extra. When true and the list is empty, a toast is shown before the activity
     * finishes; only forceStart sets it.
     */
    public static final String EXTRA_BOL_IS_NEED_SHOW_EMPTY_TIP = "IsNeedShowEmptyTip";
    private List<String> splashUrlList; // 图片或者视频的url
    private ImageView[] dotImageView; // 装小点的ImageView数组
    private ViewPager viewPager;
    private int mLastSelectedIndex = 0;

    /**
     * Opens the splash without checking the build flags or the saved state, and asks for the
     * empty-list toast.
     */
    public static void forceStart(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra(EXTRA_BOL_IS_NEED_SHOW_EMPTY_TIP, true);
        context.startActivity(intent);
    }

    /**
     * If any of the three build flags is set and the saved state is true, the listener is called
     * at once with 0 and null and no activity opens. Otherwise the activity starts for a result,
     * which is delivered to the same listener.
     */
    public static void start(BaseActivity currentActivity,
                             AvoidOnActivityResultListener onActivityResultListener) {
        if ((BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao
                || BuildConfig.IS_DEV_FOR_JMLJXS
                || BuildConfig.IS_DEV_FOR_JMLMF)
                && new SplashShowState().getIsNextShowSplash()) {
            onActivityResultListener.onActivityResult(0, null);
        } else {
            Intent intent = new Intent(currentActivity, SplashScreenActivity.class);
            currentActivity.startActivityForResult(intent, onActivityResultListener);
        }
    }

    /**
     * Preference-backed state. A long left swipe on the last page sets it to true, and start and
     * onCreate read it.
     */
    private SplashShowState mSplashShowState = new SplashShowState();
    private GestureDetector mGestureDetector;

    private void initData() {
        // The list may come back empty, and onCreate checks it before building any UI. Each
        // download finishes later and is reported through SyncDownImageCast.
        splashUrlList = DBHelper.getStringList(DBHelper.getCursorByArgs(R.string.get_roll_picture_imageurl,
                new String[]{VSfaInnerClock.getCurrentDateTime4DB()}));
        for (String imageUrl : splashUrlList) {
            SyncServiceDwonCustomerImage.startDownloadImage(SplashScreenActivity.this, imageUrl);
        }
    }


    /**
     * 初始化小圆点
     */
    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearView);
        // One dot per URL. Every dot shares one 5dp-square layoutParams with a 5dp left margin,
        // and dot 0 starts focused to match the pager's first item.
        dotImageView = new ImageView[splashUrlList.size()];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtils.dip2px(5), ScreenUtils.dip2px(5));
        layoutParams.setMargins(ScreenUtils.dip2px(5), 0, 0, 0);
        for (int i = 0; i < splashUrlList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            dotImageView[i] = imageView;
            if (i == 0) {
                dotImageView[i].setBackgroundResource(R.drawable.splash_dot_focused);
            } else {
                dotImageView[i].setBackgroundResource(R.drawable.splash_dot_normal);
            }

            linearLayout.addView(dotImageView[i]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // This check runs before setContentView, so an empty list finishes without inflating the
        // layout or registering the receiver.
        if (splashUrlList == null || splashUrlList.isEmpty()) {
            if (BundleHelper.getArgs(this).getBoolean(EXTRA_BOL_IS_NEED_SHOW_EMPTY_TIP, false)) {
                ToastEx.show("今日没有可回看的滑屏");
            }
            finish();
            return;
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both window settings come before setContentView, because requestWindowFeature has to run
        // before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        if (mSplashShowState.getIsNextShowSplash()) {
            // The skip button is shown only once the saved state is true; otherwise its visibility
            // comes from the layout.
            getTextView(R.id.btn_out).setVisibility(View.VISIBLE);
        }
        getTextView(R.id.btn_out).setText("跳过");
        getTextView(R.id.btn_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initDots();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new InnerAdapter(this, splashUrlList));
        viewPager.addOnPageChangeListener(this);
        // With a limit of 1, only the current page and its neighbours exist.
        // findViewById(position) can therefore return null for other pages, which is why
        // onPageSelected checks for null.
        viewPager.setOffscreenPageLimit(1);
        // Registered here and unregistered in onDestroy; the receiver refreshes the current page
        // after each download broadcast.
        SyncServiceDwonCustomerImage.registerReceiver(this, new SyncDownImageCast());
        mGestureDetector = new GestureDetector(this, new GestureListener());
    }

    /**
     * Back presses are ignored, so the screen closes only through skip, a swipe or finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Guards the early-finish path in onCreate, where the view pager and the list may not have
        // been set up.
        if (viewPager == null || splashUrlList == null || splashUrlList.size() == 0) {
            return;
        }
        // With a single page there is nothing to scroll to, so any drag state change closes the
        // screen.
        if (splashUrlList.size() == 1) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if(viewPager == null || splashUrlList == null || splashUrlList.size() == 0) {
            return;
        }
        if (position != mLastSelectedIndex) {
            // The previous page is found by the id set in instantiateItem. It may already be
            // off-screen and null.
            SplashView_BaseView viewBase = (SplashView_BaseView) viewPager.findViewById(mLastSelectedIndex);
            if (viewBase != null) viewBase.onPageUnSelected();
        }

        mLastSelectedIndex = position;
        SplashView_BaseView currentViewBase = (SplashView_BaseView) viewPager.findViewById(position);
        if (currentViewBase != null)
            currentViewBase.onPageSelected();
        // Net effect: the dot at position is focused and every other dot is normal.
        for (int i = 0; i < dotImageView.length; i++) {
            dotImageView[position].setBackgroundResource(R.drawable.splash_dot_focused);
            if (position != i) {
                dotImageView[i].setBackgroundResource(R.drawable.splash_dot_normal);
            }
        }
        // The gesture listener is attached only on the last page, so the exit swipe works only
        // there.
        if (position == splashUrlList.size() - 1) {
            viewPager.setOnTouchListener(this);
        } else {
            viewPager.setOnTouchListener(null);
        }
    }

    // 滑动效果
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only when onScroll has recognised the exit swipe; otherwise the ViewPager
        // handles the event as usual.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Only onScroll acts; every other callback returns false or does nothing.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            // Horizontal pixel distance from the press point. For example, a drag from x=400 to
            // x=250 gives -150, which is below -120, so the state is saved and the screen closes.
            // Rightward drags and shorter drags return false.
            float x = e2.getX() - e1.getX();
            if (x < -120) {
                mSplashShowState.setIsNextShowSplash(true);
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private class InnerAdapter extends PagerAdapter {
        private final Context mContext;
        private final List<String> splashPicList;

        public InnerAdapter(Context context, List<String> mylist) {
            this.mContext = context;
            this.splashPicList = mylist;
        }

        @Override
        public int getCount() {
            return splashPicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Maps the URL to its local download file, which may not exist yet.
            File imageFile = VSfaConfig.getImageSDFile(splashPicList.get(position));
            view = instantiateItemSplashView(imageFile).instantiateItem(container, position, imageFile);
            // The id equals the position so the activity can find this page with
            // findViewById(position).
            view.setId(position);
            container.addView(view);
            return view;
        }

        private SplashView_BaseView instantiateItemSplashView(File imageFile) {
            // Only the exact extension strings listed here, with their leading dot, get a media
            // view; anything else gets the error view.
            switch (FileUtils.getExtension(imageFile)) {
                case ".jpg":
                case ".png": {
                    return new SplashView_ImageView(mContext);
                }
                case ".gif": {
                    return new SplashView_GifImageView(mContext);
                }
                case ".mp4": {
                    return new SplashView_VideoView(mContext);
                }
                default:
                    return new SplashView_ErrorView(mContext);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Holds one boolean in a BaseState store that uses the same name for both constructor
     * arguments. Its default is false.
     */
    public static class SplashShowState extends BaseState {
        private static final String dirName = "SplashShowState";
        private static final String KEY_BOL_IS_NEXT_SHOW_SPLASH = "IsNextShowSplash";

        public SplashShowState() {
            super(dirName, dirName);
        }

        public static void clearAll(Context context) {
            BaseState.clearStateDir(context, dirName);
        }

        public Boolean getIsNextShowSplash() {
            return mPreferences.getBoolean(KEY_BOL_IS_NEXT_SHOW_SPLASH, false);
        }

        public void setIsNextShowSplash(boolean isNextShowSplash) {
            // commit writes synchronously, so the value is stored before finish runs in onScroll.
            mEditor.putBoolean(KEY_BOL_IS_NEXT_SHOW_SPLASH, isNextShowSplash).commit();
        }
    }

    public class SyncDownImageCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-selecting the current page lets its view retry loading a file that has just
            // downloaded.
            onPageSelected(viewPager.getCurrentItem());
        }
    }
}
