/*
 * Shows a swipeable full-screen viewer for local image files and can let the user delete them,
 * reporting the deleted paths back to the caller. The static helpers turn each caller item into a
 * path through OnImagePathGetListener and keep only paths that exist as files, either directly or
 * through VSfaConfig.getImageSDFile. They put the absolute paths and the caller's untouched
 * strings into the intent as two parallel lists. The activity builds one ImageView per path, pages
 * them with MyViewAdapter and tracks the shown page in mCurrentSelectedPosition. Each deletion
 * adds the original string to mDeletedList, which is returned as RESULT_OK data for
 * OnDeletedListener.
 */
package net.fentalio.vsfa.v001v.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.PinchImageView;

public class ShowBigPicActivity extends VSfaBaseActivity implements ViewPager.OnPageChangeListener {
    private static final String EXTRA_KEY_LST_PIC_PATH_LIST = "picUrlList";
    private static final String EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST = "picUrlOriginalList";
    private static final String EXTRA_KEY_LST_PIC_PATH_DELETED_LIST = "picUrlDeletedList";
    private static final String EXTRA_KEY_INT_POSITION = "picPosition";
    private static final String EXTRA_KEY_BOL_IS_CAN_DELETE = "isCanDelete";

    /**
     * Parallel to mOriginalPhotoList and mViews: index i in each refers to the same picture, and a
     * deletion removes that index from all three.
     */
    private List<String> mPhotoList;//可显示的图片绝对路径
    private List<String> mOriginalPhotoList;//原始传过来的图片路径
    private TextView mTextView;
    /**
     * One view per entry of getPhotoList(), in the same order; MyViewAdapter reads its count and
     * pages from here.
     */
    private List<View> mViews;

    /**
     * Holds the original strings of every picture deleted on this screen, and the whole list is
     * sent each time the result is set.
     */
    private final ArrayList<String> mDeletedList = new ArrayList<String>();
    /**
     * Index into the parallel lists; onPageSelected and the delete handler keep it up to date.
     */
    private int mCurrentSelectedPosition = 0;

    public interface OnImagePathGetListener<T> {
        public String getImagePath(T item);
    }

    /**
     * On RESULT_OK it hands the deleted list, or an empty list if the extra is absent, to
     * onDeleted; any other result code is ignored, as when nothing was deleted and the screen was
     * closed.
     */
    public abstract static class OnDeletedListener implements AvoidOnActivityResultListener {
        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) return;
            ArrayList<String> lst = data.getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_DELETED_LIST);
            onDeleted(lst == null ? new ArrayList<String>() : lst);
        }

        /**
         * 删除完毕
         */
        protected abstract void onDeleted(List<String> lstDeletedPic);
    }

    /**
     * For plain path strings: each string is its own path, and no delete button is shown.
     */
    public static void showImage(Context context, final List<String> lstPicPath, int curPos) {
        showImage(context, lstPicPath, curPos, new OnImagePathGetListener<String>() {
            @Override
            public String getImagePath(String item) {
                return item;
            }
        });
    }

    public static <T> void showImage(Context context, final List<T> lstPicPath, int curPos, OnImagePathGetListener<T> onImagePathGetListener) {
        Intent intent = getIntent(context, lstPicPath, curPos, false, onImagePathGetListener);
        if(intent == null) return;
        context.startActivity(intent);
    }

    /**
     * Returns null after a toast when no item resolves to an existing file. curPos indexes the
     * caller's list, so fixedPos takes the size of the filtered list at the moment index curPos is
     * reached, which points at that item if kept or else at the next kept one. Example: items [a
     * missing, b, c] with curPos 2 gives fixedPos 1, which is c.
     */
    public static <T> Intent getIntent(Context context, final List<T> lstPicPath, int curPos, boolean isCanDelete, OnImagePathGetListener<T> onImagePathGetListener) {
        ArrayList<String> lstFilePathList = new ArrayList<String>();
        ArrayList<String> lstFilePathOriginalList = new ArrayList<String>();
        int index = 0;
        int fixedPos = curPos;
        for (T item : lstPicPath) {
            // Post-increment compares the current index and then advances it; the position is
            // recorded before the item is filtered.
            if (index++ == curPos) fixedPos = lstFilePathList.size();
            String path = onImagePathGetListener.getImagePath(item);
            if(TextUtils.isEmpty(path)) continue;
            // Backslashes are swapped only for the file lookup, and the untouched path is stored
            // as the original so the caller gets back the exact strings it passed.
            String fixedPath = path.replace("\\","/");
            File file = new File(TextUtils.valueOfNoNull(fixedPath));
            if (file.exists() && !file.isDirectory()) {
                lstFilePathList.add(file.getAbsolutePath());
                lstFilePathOriginalList.add(path);
            } else {
                //本地不存在时尝试从图片缓存目录中查找
                file = VSfaConfig.getImageSDFile(fixedPath);
                if (file.exists() && !file.isDirectory()) {
                    lstFilePathList.add(file.getAbsolutePath());
                    lstFilePathOriginalList.add(path);
                }
            }
        }
        if(lstFilePathList.isEmpty()) {
            ToastEx.show("没有可显示的图片");
            return null;
        }
        Intent intent = new Intent(context, ShowBigPicActivity.class);
        intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_LIST, lstFilePathList);
        intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST, lstFilePathOriginalList);
        // Clamps when no kept item sits at or after curPos. Example: [a, b, c missing] with curPos
        // 2 gives fixedPos 2 but only two kept paths, so min(2, 1) opens b.
        intent.putExtra(EXTRA_KEY_INT_POSITION, Math.min(fixedPos, lstFilePathList.size() - 1));
        intent.putExtra(EXTRA_KEY_BOL_IS_CAN_DELETE, isCanDelete);
        return intent;
    }

    /**
     * Single-picture shortcut opened at position 0.
     */
    public static void showImage(Context context, String strPicName) {
        showImage(context, Collections.singletonList(strPicName), 0);
    }

    public static void showImageWithResult(AvoidOnActivityResultStarter starter, List<String> lstPicPath, int curPos, boolean isCanDelete, OnDeletedListener onDeletedListener) {
        showImageWithResult(starter, lstPicPath, curPos, isCanDelete, new OnImagePathGetListener<String>() {
            @Override
            public String getImagePath(String item) {
                return item;
            }
        }, onDeletedListener);
    }

    /**
     * Like showImage, but started for a result through the starter so onDeletedListener receives
     * the deleted originals.
     */
    public static <T> void showImageWithResult(AvoidOnActivityResultStarter starter, List<T> lstPicPath, int curPos, boolean isCanDelete, OnImagePathGetListener<T> onImagePathGetListener, OnDeletedListener onDeletedListener) {
        Intent intent = getIntent(starter.getContext(),lstPicPath,curPos,isCanDelete,onImagePathGetListener);
        if(intent == null) return;
        starter.startActivityForResult(intent, onDeletedListener);
    }

    /**
     * 获取原始URL路径
     */
    private List<String> getOriginalPhotoList() {
        // Copied lazily from the intent once; later deletions change this copy, not the intent
        // extra.
        if (mOriginalPhotoList == null) {
            mOriginalPhotoList = new ArrayList<String>();
            ArrayList<String> lst = getIntent().getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST);
            if (lst != null) {
                mOriginalPhotoList.addAll(lst);
            }
        }
        return mOriginalPhotoList;
    }

    /**
     * 获取可显示的路径
     */
    private List<String> getPhotoList() {
        // Same lazy copy as getOriginalPhotoList, holding the absolute paths that are shown and
        // deleted.
        if (mPhotoList == null) {
            mPhotoList = new ArrayList<String>();
            ArrayList<String> lst = getIntent().getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_LIST);
            if (lst != null) {
                mPhotoList.addAll(lst);
            }
        }
        return mPhotoList;
    }

    /**
     * The server setting "isNeedUseDefaultImageView" equal to "1" selects a plain ImageView
     * instead of PinchImageView, and tapping any image closes the screen.
     */
    private void initData() {
        mViews = new ArrayList<View>();
        boolean isUseDefaultImageView = "1".equals(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("isNeedUseDefaultImageView"));
        for (int i = 0; i < getPhotoList().size(); i++) {
            ImageView iv;
            if (isUseDefaultImageView)
                iv = new ImageView(this);
            else
                iv = new PinchImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Each bitmap is set here for every picture up front, not when the pager instantiates
            // a page.
            ImageUtils.setImageViewBitmap(iv, getPhotoList().get(i));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mViews.add(iv);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_pic);
        // Must run before the adapter is set, because getCount and instantiateItem read mViews.
        initData();
        mCurrentSelectedPosition = getIntent().getIntExtra(EXTRA_KEY_INT_POSITION, 0);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyViewAdapter());
        viewPager.setCurrentItem(mCurrentSelectedPosition);
        viewPager.addOnPageChangeListener(this);
        mTextView = (TextView) findViewById(R.id.txv);
        // The counter is 1-based, for example position 0 of 3 shows "1/3", and it is hidden when
        // there is only one picture.
        mTextView.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentSelectedPosition + 1, mViews.size()));
        mTextView.setVisibility(mViews.size() > 1 ? View.VISIBLE : View.GONE);
        boolean isCanDelete = BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_IS_CAN_DELETE, false);
        View btnDel = findViewById(R.id.btnDelete);
        // Unless the delete flag is true the button is hidden and has no click listener.
        btnDel.setVisibility(!isCanDelete ? View.GONE : View.VISIBLE);
        btnDel.setOnClickListener(!isCanDelete ? null : new View.OnClickListener() {
            // Time of the last unconfirmed tap; starting at 0 means the first tap can never count
            // as confirmation.
            private long firstTime;

            @Override
            public void onClick(View v) {
                // Taps are refused while the activity is finishing, for example just after the
                // last picture was deleted.
                if(isFinishing()) {
                    LogEx.w(getClass().getSimpleName(), "删除照片", "检测到正在isFinishing=True", "用户手机卡顿了,导致无法立即结束当前页面", "mCurrentSelectedPosition=", mCurrentSelectedPosition);
                    ToastEx.show("手机正忙,请稍候");
                    return;
                }
                LogEx.w(getClass().getSimpleName(), "删除照片", "mCurrentSelectedPosition=", mCurrentSelectedPosition);

                long curTime = System.currentTimeMillis();
                // A second tap within 2000 ms confirms; resetting firstTime means a third tap
                // starts a new confirmation.
                if (curTime - firstTime < 2000) {
                    firstTime = 0L;
                    // An out-of-range index deletes nothing and jumps back to the first page.
                    if(mCurrentSelectedPosition < 0 || mCurrentSelectedPosition >= getPhotoList().size()) {
                        LogEx.w(getClass().getSimpleName(), "删除照片", "getPhotoList().size()=",getPhotoList().size(),"mCurrentSelectedPosition=", mCurrentSelectedPosition);
                        ToastEx.show("位置无效无需删除");
                        mCurrentSelectedPosition = 0;
                        viewPager.setCurrentItem(mCurrentSelectedPosition, true);
                        return;
                    }

                    LogEx.w(getClass().getSimpleName(), "删除完毕", getOriginalPhotoList().get(mCurrentSelectedPosition));
                    // The original string is recorded, the displayed file is removed from disk,
                    // and then the same index is removed from both lists so they stay aligned.
                    mDeletedList.add(getOriginalPhotoList().get(mCurrentSelectedPosition));
                    FileUtils.deleteQuietly(getPhotoList().get(mCurrentSelectedPosition));
                    getPhotoList().remove(mCurrentSelectedPosition);
                    getOriginalPhotoList().remove(mCurrentSelectedPosition);
                    ToastEx.show("删除完毕");
                    // The result is replaced after every deletion with the cumulative list, so the
                    // caller gets all deletions however the screen is closed.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_DELETED_LIST, mDeletedList);
                    setResult(RESULT_OK, intent);
                    if (getPhotoList().isEmpty()) {
                        finish();
                        return;
                    }
                    // The pager is detached while mViews shrinks and then given a fresh adapter,
                    // so it never pages against the old count.
                    viewPager.setAdapter(null);
                    mViews.remove(mCurrentSelectedPosition);
                    // Moves to the previous picture, clamped into range. Example: deleting index 0
                    // of 3 gives -1, then 0, which shows the former second image; deleting index 2
                    // of 3 gives 1.
                    mCurrentSelectedPosition--;
                    mCurrentSelectedPosition = Math.max(mCurrentSelectedPosition, 0);
                    mCurrentSelectedPosition = Math.min(mCurrentSelectedPosition, mViews.size() - 1);
                    viewPager.setAdapter(new MyViewAdapter());
                    viewPager.setCurrentItem(mCurrentSelectedPosition, true);
                    mTextView.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentSelectedPosition + 1, mViews.size()));
                } else {
                    firstTime = curTime;
                    ToastEx.show("再点一次确认删除" + (mCurrentSelectedPosition + 1));
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the delete target and the counter in step with swipes.
        mCurrentSelectedPosition = position;
        mTextView.setText(String.format(Locale.getDefault(), "%d/%d", mCurrentSelectedPosition + 1, mViews.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 适配器
     */
    private class MyViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来就是position
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by its index in mViews, the same object instantiateItem returned
            // for that position.
            container.removeView(mViews.get(position));
        }

        /**
         * 创建一个view
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are built once and reused, so one is added only when it has no parent; adding
            // a view that already has a parent throws IllegalStateException.
            View view = mViews.get(position);
            if (view.getParent() == null)
                container.addView(view);
            return view;
        }
    }

}
