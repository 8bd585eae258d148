/*
 * Shows a visit's local photos full screen in a ViewPager, drawing each photo's recognized boxes,
 * looked up by image UUID in the AI_OCR_StateManager visit state. When the visit state holds
 * PaiMian data, a toggle button switches to that mode, where the page position picks a "ver_N"
 * image and box map instead. Callers go through startWithEditMode or startWithReadOnlyMode, which
 * call getIntent to drop items whose files cannot be found. In edit mode a double-tap delete
 * removes the current photo. It keeps the path, original-path and UUID lists and mViews aligned by
 * index, and returns the deleted original paths to OnDeletedListener.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import net.fentalio.vsfa.v001v.common.VSfaConfig;

/**
 * AI图片OCR图片预览大图
 */
public class AI_OCR_ResultPreviewShowBigPicActivity extends VSfaBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Extra keys shared by getIntent, initData, the lazy getters and the result intent built after
     * a delete.
     */
    private static final String EXTRA_KEY_LST_PIC_PATH_LIST = "picUrlList";
    private static final String EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST = "picUrlOriginalList";
    private static final String EXTRA_KEY_LST_PIC_UUID_LIST = "picUUIDList";
    private static final String EXTRA_KEY_INT_POSITION = "picPosition";
    private static final String EXTRA_KEY_BOL_IS_CAN_DELETE = "isCanDelete";
    private static final String EXTRA_KEY_LST_PIC_PATH_DELETED_LIST = "picUrlDeletedList";
    private static final String EXTRA_KEY_STR_VISIT_ID = "VisitId";
    private static final String EXTRA_KEY_INT_AI_OCR_TYPE = "AI_OCR_TYPE";

    /**
     * One AI_OCR_ImageView per photo; index i here matches index i of mPhotoList,
     * mOriginalPhotoList and mPhotoUUIDList, and a delete removes the same index from all four.
     */
    private List<View> mViews;
    /**
     * Caller-supplied paths, before slash normalization, of every photo deleted in this session;
     * the whole list is put in the result after each delete.
     */
    private final ArrayList<String> mDeletedList = new ArrayList<>();
    private List<String> mPhotoList;
    private List<String> mOriginalPhotoList;
    private List<String> mPhotoUUIDList;
    /**
     * Index of the shown page and of the parallel lists; refreshView and the delete handler both
     * read it.
     */
    private int mCurrentSelectedPosition = 0;
    private TextView mTextView;
    private TextView btnAI;

    /**
     * Keyed by "ver_N" or "ver_-N" strings, the same keys as mPaiMianVerNAndFilePathMap.
     */
    private Map<String, Map<String, List<Rect>>>  mPaiMianVerNAndBoxNameAndRectListMap;
    private Map<String, String>                   mPaiMianVerNAndFilePathMap;
    private List<Rect>                            mPaiMianTheSameItemLocationRectList;
    public static final String VIEW_MODE_SKU_LIST = "SkuList";
    public static final String VIEW_MODE_PAIMIAN = "PaiMian";
    private String mCurrentViewMode = VIEW_MODE_SKU_LIST;

    private Integer mSelectOcrType;
    private AI_OCR_StateManager.VisitState mState;
    /**
     * Set by initData, which must run before onCreate uses it to show or hide btnAI.
     */
    private boolean isCanShowPaiMian = false;
    private Map<String, List<Rect>> getBoxNameAndRectMap(String imageUUID) {
        return getVisitState().getBoxNameAndRectListMapByImageUUID(imageUUID);
    }
    /**
     * Tries "ver_<position>" first, then "ver_-<position>"; for position 2 that is "ver_2", then
     * "ver_-2". Returns null if neither key exists.
     */
    private Map<String, List<Rect>> getBoxNameAndRectMap4PaiMian(int position) {
        String sDisplayVerNumber = String.format("ver_%d", position);
        Map<String, List<Rect>> result = mPaiMianVerNAndBoxNameAndRectListMap.get(sDisplayVerNumber);
        if(result == null) {
            sDisplayVerNumber = String.format("ver_-%d", position);
            result = mPaiMianVerNAndBoxNameAndRectListMap.get(sDisplayVerNumber);
        }
        return result;
    }
    /**
     * Lazily copies the intent extra into a new list, so deletes change this copy and not the
     * extra; a missing extra yields an empty list.
     */
    private List<String> getOriginalPhotoList(){
        if(mOriginalPhotoList == null) {
            mOriginalPhotoList = new ArrayList<>();
            ArrayList<String> temp = getIntent().getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST);
            if (temp != null) {
                mOriginalPhotoList.addAll(temp);
            }
        }
        return mOriginalPhotoList;
    }
    private List<String> getPhotoList() {
        if(mPhotoList == null) {
            mPhotoList = new ArrayList<>();
            ArrayList<String> temp = getIntent().getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_LIST);
            if (temp != null) {
                mPhotoList.addAll(temp);
            }
        }
        return mPhotoList;
    }
    /**
     * Same two-key fallback as getBoxNameAndRectMap4PaiMian, but returns the image path, or null
     * when neither key exists.
     */
    private String getPhotoList4PaiMian(int position) {
        String sDisplayVerNumber = String.format("ver_%d", position);
        String result = mPaiMianVerNAndFilePathMap.get(sDisplayVerNumber);
        if(result == null) {
            sDisplayVerNumber = String.format("ver_-%d", position);
            result = mPaiMianVerNAndFilePathMap.get(sDisplayVerNumber);
        }
        return result;
    }
    private List<String> getPhotoUUIDList() {
        if(mPhotoUUIDList == null) {
            mPhotoUUIDList = new ArrayList<>();
            ArrayList<String> temp = getIntent().getStringArrayListExtra(EXTRA_KEY_LST_PIC_UUID_LIST);
            if (temp != null) {
                mPhotoUUIDList.addAll(temp);
            }
        }
        return mPhotoUUIDList;
    }

    /**
     * Cached after the first read; defaults to 2 when the extra is absent.
     */
    public int getSelectOcrType() {
        if (mSelectOcrType == null) {
            mSelectOcrType = BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_AI_OCR_TYPE, 2);
        }
        return mSelectOcrType;
    }

    public String getVisitId(){
        Bundle args = BundleHelper.getArgs(this);
        return args.getString(EXTRA_KEY_STR_VISIT_ID);
    }

    /**
     * Created once per activity from the visit id and OCR type found in the launch args.
     */
    private AI_OCR_StateManager.VisitState getVisitState() {
        if (mState == null) {
            mState = AI_OCR_StateManager.newVisitStateInstance(
                    mContext,
                    getVisitId(),
                    getSelectOcrType());
        }
        return mState;
    }

    /**
     * Returns null, after a toast, when no item resolves to an existing file. fixedPosition maps
     * the caller's index into the filtered list: with 4 items, currentPosition 2 and item 1
     * skipped, at index 2 photoPaths.size() is 1, so position 1 is sent.
     */
    public static <T> Intent getIntent(Context context, String visitId, int selectOcrType, List<T> photoList, int currentPosition, boolean canDelete, OnImagePathGetListener<T> onImagePathGetListener) {
        ArrayList<String> photoPaths = new ArrayList<>();
        ArrayList<String> originalPhotoPaths = new ArrayList<>();
        ArrayList<String> photoUUIDs = new ArrayList<>();

        int index = 0;
        int fixedPosition = currentPosition;
        for (T item : photoList) {
            // Recorded before the skip checks, so if the current item is itself dropped, the
            // position points at the next kept photo, or is clamped below.
            if (index++ == currentPosition) fixedPosition = photoPaths.size();
            String sLocalPath = onImagePathGetListener.getImagePath(item);
            if (TextUtils.isEmpty(sLocalPath)) {
                continue;
            }
            // If the normalized path is not an existing file, VSfaConfig.getImageSDFile gives a
            // second location to try; the item is skipped only when both fail.
            String sFixedPath = sLocalPath.replace("\\", "/");
            File file = new File(TextUtils.valueOfNoNull(sFixedPath));
            if (!file.exists() || file.isDirectory()) {
                file = VSfaConfig.getImageSDFile(sFixedPath);
                if (!file.exists() || file.isDirectory()) {
                    continue;
                }
            }
            // The three lists are appended together so they stay index-aligned; the original,
            // unnormalized path is what deletion later reports.
            photoPaths.add(file.getAbsolutePath());
            originalPhotoPaths.add(sLocalPath);
            photoUUIDs.add(onImagePathGetListener.getImageUUID(item));
        }
        if (photoPaths.isEmpty()) {
            ToastEx.show("\u6ca1\u6709\u53ef\u663e\u793a\u7684\u56fe\u7247");
            return null;
        }
        Intent intent = new Intent(context, AI_OCR_ResultPreviewShowBigPicActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitId);
        intent.putExtra(EXTRA_KEY_INT_AI_OCR_TYPE, selectOcrType);
        intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_LIST, photoPaths);
        intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_ORIGINAL_LIST, originalPhotoPaths);
        intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_UUID_LIST, photoUUIDs);
        // Clamped so a currentPosition past the kept photos lands on the last one.
        intent.putExtra(EXTRA_KEY_INT_POSITION, Math.min(fixedPosition, photoPaths.size() - 1));
        intent.putExtra(EXTRA_KEY_BOL_IS_CAN_DELETE, canDelete);
        return intent;
    }

    /**
     * Launches in delete-enabled mode; the result goes to onDeletedListener, and nothing is
     * started when getIntent returns null.
     */
    public static <T> void startWithEditMode(AvoidOnActivityResultStarter activityStarter, String visitId, int selectOcrType, List<T> photoList, int currentPosition, OnImagePathGetListener<T> onImagePathGetListener, OnDeletedListener onDeletedListener) {
        Intent intent = getIntent(activityStarter.getContext(), visitId, selectOcrType, photoList, currentPosition, true, onImagePathGetListener);
        if (intent == null) {
            return;
        }
        activityStarter.startActivityForResult(intent, onDeletedListener);
    }

    /**
     * Started straight from the context, so no result comes back and the delete button stays
     * hidden.
     */
    public static <T> void startWithReadOnlyMode(AvoidOnActivityResultStarter activityStarter, String visitId, int selectOcrType, List<T> photoList, int currentPosition, OnImagePathGetListener<T> onImagePathGetListener) {
        Intent intent = getIntent(activityStarter.getContext(), visitId, selectOcrType, photoList, currentPosition, false, onImagePathGetListener);
        if (intent == null) {
            return;
        }
        activityStarter.getContext().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_pic);
        // Must precede the adapter and counter setup, since it fills mViews and sets
        // isCanShowPaiMian.
        initData();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setAdapter(new MyViewAdapter());
        viewPager.addOnPageChangeListener(this);

        mTextView = (TextView) findViewById(R.id.txv);
        // The page counter is shown only when there is more than one photo.
        mTextView.setVisibility(mViews.size() > 1 ? View.VISIBLE : View.GONE);

        final boolean canDelete = BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_IS_CAN_DELETE, false);
        View deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(!canDelete ? null : new View.OnClickListener() {
            // Time of the last unconfirmed click, kept per listener instance; 0 means no click is
            // pending.
            private long firstTime = 0;
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    LogEx.w(getClass().getSimpleName(), "\u5220\u9664\u7167\u7247", "\u68c0\u6d4b\u5230\u6b63\u5728isFinishing=True", "\u7528\u6237\u624b\u673a\u5361\u987f\u4e86,\u5bfc\u81f4\u65e0\u6cd5\u7acb\u5373\u7ed3\u675f\u5f53\u524d\u9875\u9762", "mCurrentSelectedPosition=", mCurrentSelectedPosition);
                    ToastEx.show("\u624b\u673a\u6b63\u5fd9,\u8bf7\u7a0d\u5019");
                    return;
                }
                LogEx.w(getClass().getSimpleName(), "\u5220\u9664\u7167\u7247", "mCurrentSelectedPosition=", mCurrentSelectedPosition);
                long secondTime = System.currentTimeMillis();
                // 两次点击间隔小于2秒才确认删除
                if (secondTime - firstTime < 2000) {
                    // Resetting to 0 makes the next click start a new pair. Clicks at 0 ms and
                    // 1500 ms delete; clicks at 0 ms and 2500 ms only re-arm, with the second
                    // click as the new first.
                    firstTime = 0;
                } else {
                    firstTime = secondTime;
                    ToastEx.show("\u518d\u70b9\u4e00\u6b21\u786e\u8ba4\u5220\u9664" + (mCurrentSelectedPosition + 1));
                    return;
                }
                // Guards against a stale index; it falls back to page 0 instead of deleting.
                if (mCurrentSelectedPosition < 0 || mCurrentSelectedPosition >= getPhotoList().size()) {
                    LogEx.w(getClass().getSimpleName(), "\u5220\u9664\u7167\u7247", "getPhotoList().size()=", getPhotoList().size(), "mCurrentSelectedPosition=", mCurrentSelectedPosition);
                    ToastEx.show("\u4f4d\u7f6e\u65e0\u6548\u65e0\u9700\u5220\u9664");
                    mCurrentSelectedPosition = 0;
                    viewPager.setCurrentItem(0, true);
                    return;
                }
                LogEx.w(getClass().getSimpleName(), "\u5220\u9664\u5b8c\u6bd5", getOriginalPhotoList().get(mCurrentSelectedPosition));
                // Records the original path before deleting the resolved file on disk; the same
                // index is then removed from all three lists.
                mDeletedList.add(getOriginalPhotoList().get(mCurrentSelectedPosition));
                FileUtils.deleteQuietly(getPhotoList().get(mCurrentSelectedPosition));
                getPhotoList().remove(mCurrentSelectedPosition);
                getOriginalPhotoList().remove(mCurrentSelectedPosition);
                getPhotoUUIDList().remove(mCurrentSelectedPosition);
                ToastEx.show("\u5220\u9664\u5b8c\u6bd5");
                // The result is replaced after each delete with the cumulative list, so leaving
                // later still reports every deletion.
                Intent intent = new Intent();
                intent.putStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_DELETED_LIST, mDeletedList);
                AI_OCR_ResultPreviewShowBigPicActivity.this.setResult(Activity.RESULT_OK, intent);
                if (getPhotoList().isEmpty()) {
                    AI_OCR_ResultPreviewShowBigPicActivity.this.finish();
                } else {
                    // The adapter is detached before its view list shrinks, and a fresh adapter is
                    // attached afterwards, so the pager rebuilds from the new count.
                    viewPager.setAdapter(null);
                    mViews.remove(mCurrentSelectedPosition);
                    // Moves to the previous photo: deleting index 3 of 4 shows index 2; deleting
                    // index 0 gives -1, which is clamped to 0.
                    mCurrentSelectedPosition--;
                    mCurrentSelectedPosition = Math.max(mCurrentSelectedPosition,0);
                    int newPosition = Math.min(mCurrentSelectedPosition, mViews.size() - 1);

                    viewPager.setAdapter(new MyViewAdapter());

                    // ViewPager does not fire onPageSelected when the item is unchanged, so the
                    // callback is called directly to refresh the overlay and counter.
                    if (viewPager.getCurrentItem() == newPosition) {
                        AI_OCR_ResultPreviewShowBigPicActivity.this.onPageSelected(newPosition);
                    } else {
                        viewPager.setCurrentItem(newPosition, true);
                    }
                    mTextView.setText(String.format(Locale.getDefault(), "%d/%d", newPosition + 1, mViews.size()));
                }
            }
        });

        btnAI = (TextView) findViewById(R.id.btnAI);
        btnAI.setVisibility(isCanShowPaiMian ? View.VISIBLE : View.GONE);
        // Flips mCurrentViewMode, updates the button label and redraws only the current page.
        btnAI.setOnClickListener(!isCanShowPaiMian ? null : (v)->{
            if (VIEW_MODE_PAIMIAN.equals(mCurrentViewMode)) {
                btnAI.setText("\u6392\u9762");
                mCurrentViewMode = VIEW_MODE_SKU_LIST;
            }else {
                btnAI.setText("\u8be6\u7ec6");
                mCurrentViewMode = VIEW_MODE_PAIMIAN;
            }
            refreshView();
        });

        // Same rule as after a delete: when the pager already sits on the start position,
        // onPageSelected is invoked by hand so the first page gets loaded.
        final int currentItem = viewPager.getCurrentItem();
        if (currentItem == mCurrentSelectedPosition) {
            this.onPageSelected(mCurrentSelectedPosition);
        } else {
            viewPager.setCurrentItem(mCurrentSelectedPosition);
        }
    }

    private void initData() {
        Intent args = getIntent();

        // Already clamped to the filtered list by getIntent.
        mCurrentSelectedPosition = args.getIntExtra(EXTRA_KEY_INT_POSITION, 0);
        mViews = new ArrayList<>();

        mPaiMianVerNAndBoxNameAndRectListMap = getVisitState().getPaiMianVerNAndBoxNameAndRectListMap();
        // PaiMian mode is offered only when the visit state has a non-empty version map.
        isCanShowPaiMian = (mPaiMianVerNAndBoxNameAndRectListMap != null && mPaiMianVerNAndBoxNameAndRectListMap.size() > 0);
        mPaiMianVerNAndFilePathMap = getVisitState().getPaiMianVerNAndFilePathMap();
        mPaiMianTheSameItemLocationRectList = getVisitState().getTheSameItemLocationRectList();
        for (int i = 0; i < getPhotoList().size(); i++) {
            AI_OCR_ImageView view = new AI_OCR_ImageView(this);
            // -1 is MATCH_PARENT for both width and height.
            view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            // Tapping a photo closes the preview.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AI_OCR_ResultPreviewShowBigPicActivity.this.finish();
                }
            });
            mViews.add(view);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before refreshView, which reads this field to pick the view and data.
        mCurrentSelectedPosition = position;
        mTextView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mViews.size()));
        refreshView();
    }

    /**
     * Loads an image only into the selected page's view; other pages are filled when they become
     * selected.
     */
    private void refreshView() {
        AI_OCR_ImageView imageView = (AI_OCR_ImageView) mViews.get(mCurrentSelectedPosition);
        if (VIEW_MODE_PAIMIAN.equals(mCurrentViewMode)) {
            // In PaiMian mode the page position is used as a version number, not as an index into
            // the photo list, and the map or path may be null when no matching key exists.
            imageView.setTheSameItemLocationRectList(mPaiMianTheSameItemLocationRectList);
            imageView.setBoxNameAndRectMap(getBoxNameAndRectMap4PaiMian(mCurrentSelectedPosition));

            boolean isLoadSuccess = ImageUtils.setImageViewBitmap(imageView,getPhotoList4PaiMian(mCurrentSelectedPosition), Integer.MAX_VALUE);
            if(!isLoadSuccess){
                LogEx.w(getClass().getSimpleName(), "refreshView", "\u65e0\u6cd5\u6b63\u5e38\u663e\u793a\u7167\u7247", "\u6392\u9762", mCurrentSelectedPosition, getPhotoList4PaiMian(mCurrentSelectedPosition));
                // Any failed load shows the pic_error drawable instead of leaving the view blank.
                imageView.setImageResource(R.drawable.pic_error);
            }
        } else {
            // Clears the PaiMian same-item rectangles so they do not stay drawn after switching
            // back.
            imageView.setTheSameItemLocationRectList(null);
            imageView.setBoxNameAndRectMap(getBoxNameAndRectMap(getPhotoUUIDList().get(mCurrentSelectedPosition)));

            boolean isLoadSuccess = ImageUtils.setImageViewBitmap(imageView,getPhotoList().get(mCurrentSelectedPosition), Integer.MAX_VALUE);
            if(!isLoadSuccess){
                LogEx.w(getClass().getSimpleName(), "refreshView", "\u65e0\u6cd5\u6b63\u5e38\u663e\u793a\u7167\u7247", "\u660e\u7ec6", mCurrentSelectedPosition, getPhotoList().get(mCurrentSelectedPosition));
                imageView.setImageResource(R.drawable.pic_error);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Serves the prebuilt views in mViews; instantiateItem adds a view only when it has no parent,
     * so one that is still attached is not added twice.
     */
    private class MyViewAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            if (view.getParent() == null)
                container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }
    }

    /**
     * Ignores any result other than RESULT_OK and hands onDeleted an empty list when the extra is
     * missing.
     */
    public static abstract class OnDeletedListener implements AvoidOnActivityResultListener {
        @Override
        public void onActivityResult(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(EXTRA_KEY_LST_PIC_PATH_DELETED_LIST);
            onDeleted(stringArrayListExtra == null ? new ArrayList<String>() : stringArrayListExtra);
        }

        protected abstract void onDeleted(List<String> listDeletedPath);
    }

    /**
     * Lets callers pass any item type; getIntent uses both methods to get the file path and the
     * UUID that selects the box overlay.
     */
    public interface OnImagePathGetListener<T> {
        String getImagePath(T mode);
        String getImageUUID(T mode);
    }
}
