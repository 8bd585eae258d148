/*
 * Screen where a user builds a multi-row stitched photo set for one question: each row is shot in
 * StitchCameraActivity, shown as a grid of thumbnails plus tappable placeholder cells that start
 * the next shot, then frozen when the user moves on. Three index-aligned structures hold the rows
 * (mStitchData, mRowStitchViews and the children of layoutStitchContainer), and mRowNum points at
 * the row being shot, so every insert, replace or delete must touch all three at the same index.
 * Progress is saved through AnswerManager with bare image names. Leaving the screen passes full
 * paths and per-row info to StitchSubmitManager.
 */
package com.lansatec.lenzenginelibrary.activity.stitch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.lenzenginelibrary.R;
import com.lansatec.lenzenginelibrary.activity.webview.WebLinkActivity;
import com.lansatec.lenzenginelibrary.util.ClickFilter;
import com.lansatec.lenzenginelibrary.util.DialogUtil;
import com.lansatec.lenzenginelibrary.util.StitchGroupUtil;
import com.lansatec.lenzenginelibrary.util.StitchPathUtil;
import com.lansatec.lenzenginelibrary.util.PreviewController;
import com.lansatec.lenzenginelibrary.util.PreferenceUtil;
import com.lansatec.lenzenginelibrary.util.ToastUtil;
import com.lansatec.lenzenginelibrary.base.activity.BaseActivity;
import com.lansatec.lenzenginelibrary.bean.LenzStitchInfoBean;
import com.lansatec.lenzenginelibrary.bean.LenzTaskInfoBean;
import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.bean.StitchImgBean;
import com.lansatec.lenzenginelibrary.ImageCacheManager;
import com.lansatec.lenzenginelibrary.AnswerManager;
import com.lansatec.lenzenginelibrary.listener.OnDialogClickListener;
import com.lansatec.lenzenginelibrary.listener.StitchItemClickListener;
import com.lansatec.lenzenginelibrary.listener.StitchSubmitManager;
import com.socks.library.KLog;
import com.trax.jcall.AlgorithmNativeCarrier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class QuestionStitchDetailActivity extends BaseActivity implements View.OnClickListener, StitchItemClickListener {

    /**
     * The view fields are assigned only in initBindView, so they stay null until initValues has
     * run it.
     */
    ImageView ivBack;

    LinearLayout layoutStitchContainer;

    ImageView ivDirection;

    TextView tvDirection;

    TextView tvDirectionCheck;

    ImageView ivFirstTakePicture;

    RelativeLayout layoutTakePhoto;

    ImageView ivNextRow;

    TextView tvComplete;

    /**
     * Set in initValues; getCameraStitchView returns null while it is unset, so no row view can be
     * built before then.
     */
    LayoutInflater mInflater;

    /**
     * The row currently being shot. jumpStitchCamera sends it to the camera screen, and the
     * direction toggle reads and changes it. It is replaced by the processed bean in
     * getCameraStitchView for cases 101 and 102, and by a fresh bean in resetStitchData.
     */
    private StitchImgBean mStitchBean;

    /**
     * Index of the row under construction, equal to the number of finished rows before it.
     * Finished rows sit below this index; once its first photo arrives, the in-progress row sits
     * at exactly this index in mStitchData, mRowStitchViews and layoutStitchContainer.
     * initSaveShow and createStitchRow increment it; deleting a finished row decrements it.
     */
    private int mRowNum = 0;

    /**
     * Row beans in display order. The in-progress row's image list includes placeholder entries;
     * frozen and restored rows hold only real photos.
     */
    private List<StitchImgBean> mStitchData;

    /**
     * Wrapper views returned by getCameraStitchView, index-aligned with mStitchData; row deletion
     * finds its row by identity against these entries.
     */
    private List<View> mRowStitchViews;

    /**
     * Image names of deleted rows. Their cache entries are removed only in backWithStitchData,
     * when the screen is left.
     */
    private ArrayList<String> mDeleteStitchData;

    /**
     * Keys the stored answer, the stitch directory passed to StitchPathUtil, the cache removals
     * and the submit call.
     */
    String mBusinessDataId;

    /**
     * Read from the stitch_direction_tips preference (default true) in initValues and rewritten
     * whenever the tip dialog is dismissed.
     */
    private boolean mStitchTips; // Whether to show the stitch direction tip.

    /**
     * Answer record loaded in initValues; saveAnswerForStitch overwrites its stitch images and
     * saves it back through AnswerManager.
     */
    private SaveQuestionAnswer mSaveQuestionAnswer;

    TextView mTvHelp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stitch_detail;
    }

    @Override
    protected void initInjector() {

    }

    /**
     * Looks up every view field; initValues calls it first, so all later setup works on bound
     * views.
     */
    private void initBindView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        layoutStitchContainer = (LinearLayout) findViewById(R.id.layout_stitch_container);
        ivDirection = (ImageView) findViewById(R.id.iv_direction);
        tvDirection = (TextView) findViewById(R.id.tv_direction);
        tvDirectionCheck = (TextView) findViewById(R.id.tv_direction_check);
        ivFirstTakePicture = (ImageView) findViewById(R.id.iv_first_takePicture);
        layoutTakePhoto = (RelativeLayout) findViewById(R.id.layout_take_photo);
        ivNextRow = (ImageView) findViewById(R.id.iv_next_row);
        tvComplete = (TextView) findViewById(R.id.stitch_complete);
        mTvHelp = (TextView) findViewById(R.id.tv_help);
    }

    @Override
    protected void initData() {

    }

    /**
     * Reads the tip preference, checks the launch extras, reloads any saved rows, then prepares a
     * fresh bean for the next row. If the business ID is empty or the task info is missing, a
     * toast is shown and the method returns early, skipping both saved-row loading and
     * resetStitchData.
     */
    @Override
    protected void initValues() {
        initBindView();
        mStitchData = new ArrayList<>();
        mRowStitchViews = new ArrayList<>();
        mDeleteStitchData = new ArrayList<>();

        mInflater = LayoutInflater.from(this);
        mStitchTips = PreferenceUtil.getBoolean(this, "stitch_direction_tips", true);

        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            // Get question info.
            mBusinessDataId = intent.getStringExtra("mBusinessDataId");
            LenzTaskInfoBean lenzTaskInfoBean = (LenzTaskInfoBean) intent.getSerializableExtra("INTENT_PIC_TASKINFO");
            if (TextUtils.isEmpty(mBusinessDataId)) {
                ToastUtil.show(this, "businessDataId could not be null");
                return;
            }
            if (null == lenzTaskInfoBean) {
                ToastUtil.show(this, "lenzTaskInfoBean could not be null");
                return;
            }

            // The question ID from the task info is written into the loaded answer, so every later
            // save carries it.
            mSaveQuestionAnswer = AnswerManager.getInstance().getAnswer(this, mBusinessDataId);
            mSaveQuestionAnswer.setqId(lenzTaskInfoBean.getQuestionId());
            List<StitchImgBean> saveStitch = mSaveQuestionAnswer.getStitchImage();
            if (null != saveStitch && !saveStitch.isEmpty()) {
                // Saved answers keep bare file names, because convertStitchData strips the
                // directory on save. Each name is therefore prefixed with this business ID's
                // stitch directory before display; for example a.jpg becomes that directory, a
                // separator and a.jpg.
                for (int i = 0; i < saveStitch.size(); i++) {
                    for (int j = 0; j < saveStitch.get(i).getImages().size(); j++) {
                        String orgImageName = saveStitch.get(i).getImages().get(j).getImage();
                        orgImageName=StitchPathUtil.getStitchDir(getApplicationContext(), mBusinessDataId) + File.separator + orgImageName;
                        saveStitch.get(i).getImages().get(j).setImage(orgImageName);
                    }
                }
                // Saved rows are rebuilt before resetStitchData runs, so the new bean's group ID
                // is derived from the already advanced mRowNum.
                initSaveShow(saveStitch);
            }
        }

        resetStitchData();
    }

    /**
     * Rebuilds each saved row as a finished, deletable row view (case 103) and appends it at
     * mRowNum, advancing mRowNum each time. After two saved rows mRowNum is 2, and the next row to
     * be shot is index 2. Null beans, null image lists and rows whose view cannot be built are
     * skipped without advancing.
     */
    private void initSaveShow(List<StitchImgBean> stitchData) {
        if (null != stitchData) {
            for (int i = 0; i < stitchData.size(); i++) {

                StitchImgBean stitchImgBean = stitchData.get(i);
                if (null == stitchImgBean || null == stitchImgBean.getImages()) {
                    continue;
                }

                // Saved rows are shown read-only.
                View showView = getCameraStitchView(stitchImgBean, 103);
                if (null != showView) {
                    mStitchData.add(mRowNum, stitchImgBean);
                    mRowStitchViews.add(mRowNum, showView);
                    layoutStitchContainer.addView(showView, mRowNum);
                    mRowNum++;
                }
            }

            refreshRowNumTextView();
        }
    }

    /**
     * Shows the left-to-right hint, which matches the orientation 1 that resetStitchData gives
     * every new bean.
     */
    @Override
    protected void initViews() {
        ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_left_to_right));
        tvDirection.setText(getString(R.string.string_direction_left_to_right));
    }

    /**
     * Uses the views bound in initValues, so it must run after it. The help text opens
     * WebLinkActivity with a title and link. The back icon goes through the same exit check as the
     * system back button.
     */
    @Override
    protected void bindListener() {
        ivFirstTakePicture.setOnClickListener(this);
        tvDirectionCheck.setOnClickListener(this);
        ivNextRow.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        mTvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebLinkActivity.class);
                intent.putExtra("INTENT_WEB_TITLE", getString(R.string.string_stitch_help));
                intent.putExtra("web_link", "http://help.example/h5/app/index.html");
                startActivity(intent);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSaveStitch(false);
            }
        });

        // Must come after the setOnClickListener calls above, because setting a click listener
        // makes a view clickable again and would otherwise undo the disabled Next state.
        checkCompleteStatus();

    }

    /**
     * Next always starts disabled. Complete is enabled only when saved rows exist: one restored
     * row enables it, while an empty screen leaves it disabled.
     */
    private void checkCompleteStatus() {
        boolean enableComplete = false;
        if (mStitchData != null && mStitchData.size() > 0) {
            enableComplete = true;
        }

        resetNextWithComplete(false, enableComplete);
    }


    @Override
    public void onClick(View v) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.iv_first_takePicture) {
                // A click that ClickFilter reports as fast for this view id within 3000 ms is
                // ignored. onItemClick checks the same id, so the two share one window.
                if (!ClickFilter.isFastClick(R.id.iv_first_takePicture, 3 * 1000)) {
                    jumpStitchCamera(true, "stitch_camera_first_photo");
                }
            } else if (id == R.id.tv_direction_check) {
                // Direction toggle: flips the pending bean's orientation between 1 and 2, swaps
                // the hint, and moves the first-photo button to the parent edge the row starts
                // from. Both alignment rules are removed first, so only one edge rule is ever set.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivFirstTakePicture.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Orientation 1: left to right, 2: right to left.
                if (mStitchBean.getOrientation() == 1) {
                    ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_right_to_left));
                    tvDirection.setText(getString(R.string.string_direction_right_to_left));
                    mStitchBean.setOrientation(2);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_left_to_right));
                    tvDirection.setText(getString(R.string.string_direction_left_to_right));
                    mStitchBean.setOrientation(1);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if (id == R.id.iv_next_row) {
                // Freezes the current row and starts a new one, then saves all rows so the frozen
                // row survives leaving the screen.
                createStitchRow();
                saveAnswerForStitch();
            } else if (id == R.id.stitch_complete) {
                checkAndSaveStitch(true);
            }
        }
    }

    /**
     * Converts all rows to their saved form, stores them in the answer record and saves it through
     * AnswerManager. Returns the converted list so backWithStitchData can reuse it without
     * converting again.
     */
    private List<StitchImgBean> saveAnswerForStitch() {
        List<StitchImgBean> answerStitch = convertStitchToAnswer();

        mSaveQuestionAnswer.setStitchImage(answerStitch);
        AnswerManager.getInstance().saveAnswer(getApplicationContext(), mBusinessDataId, mSaveQuestionAnswer);

        return answerStitch;
    }

    /**
     * Exit gate shared by back and Complete. With no rows the screen always leaves. Otherwise it
     * leaves only while tvComplete is clickable, a flag dealStitchDataForAdapter clears while a
     * column is half filled; if not clickable, a not-complete toast is shown instead. isComplete
     * is passed on to the submit call.
     */
    private void checkAndSaveStitch(boolean isComplete) {


        if (mStitchData == null || mStitchData.size() == 0) {
            backWithStitchData(isComplete);
            return;
        }
        if (tvComplete != null) {
            if (tvComplete.isClickable()) {
                backWithStitchData(isComplete);
            } else {
                ToastUtil.show(getApplicationContext(), getString(R.string.string_stitch_uncomplete));
            }
        }
    }


    /**
     * Saves the answer, drops cached images of deleted rows and the panorama image, builds a full
     * path for every saved image, and submits paths and row info for this business ID. It then
     * calls clear for the same ID and finishes. Saving must come first, because it produces the
     * bare-name list that the path loop and convertStitchToInfo read.
     */
    private void backWithStitchData(boolean isComplete) {

        List<StitchImgBean> answerStitch = saveAnswerForStitch();

        releaseDeleteRowsImg();
        releasePanoramaImg();

        List<String> stitchImagePath = new ArrayList<>();

        for (int i = 0; i < answerStitch.size(); i++) {
            for (int j = 0; j < answerStitch.get(i).getImages().size(); j++) {
                // Names are bare at this point, so each path is the stitch directory, a slash and
                // the name.
                String imagePath = StitchPathUtil.getStitchDir(getApplicationContext(), mBusinessDataId) +
                        "/" + answerStitch.get(i).getImages().get(j).getImage();
                stitchImagePath.add(imagePath);
            }
        }

        List<LenzStitchInfoBean> lenzStitchInfoBeanList = convertStitchToInfo(answerStitch);

        StitchSubmitManager.getInstance().submit(mBusinessDataId, stitchImagePath, lenzStitchInfoBeanList, isComplete);
        StitchSubmitManager.getInstance().clear(mBusinessDataId);

        finish();
    }

    /**
     * Removes from ImageCacheManager the image at the path StitchPathUtil builds for this ID under
     * the name panoramaRid, but only when that path is not empty.
     */
    private void releasePanoramaImg() {
        String panoramaImg = StitchPathUtil.getStitchImagePath(getApplicationContext(), mBusinessDataId, "panoramaRid");
        if (!TextUtils.isEmpty(panoramaImg)) {
            ImageCacheManager.getInstance(getApplicationContext()).removeImage(panoramaImg);
        }
    }

    /**
     * Removes from the cache each non-empty name collected by row deletion, passing false and the
     * business ID as the other arguments; empty names are skipped.
     */
    private void releaseDeleteRowsImg() {
        if (null != mDeleteStitchData) {
            for (int i = 0; i < mDeleteStitchData.size(); i++) {
                String tempImg = mDeleteStitchData.get(i);
                if (!TextUtils.isEmpty(tempImg)) {
                    ImageCacheManager.getInstance(getApplicationContext()).removeImage(tempImg, false, mBusinessDataId);
                }
            }
        }
    }

    /**
     * Called once a row is frozen, before the next row's first photo: resets native stitching
     * through AlgorithmNativeCarrier and enables PreviewController, whose enabled state onDelClick
     * checks before rolling back.
     */
    private void resetStitchPanorama() {
        AlgorithmNativeCarrier.resetStitch();
        PreviewController.getInstance().enable();

    }
    /**
     * Maps saved rows to LenzStitchInfoBean, one per non-null row with its orientation. Each
     * non-null image becomes an entry with column, row, bare name and full path. A null input
     * gives an empty list, and a row with a null image list gives an entry with no images.
     */
    private List<LenzStitchInfoBean> convertStitchToInfo(List<StitchImgBean> answerStitch) {

        List<LenzStitchInfoBean> lenzStitchInfoBeanList = new ArrayList<>();

        if(null != answerStitch){
            for (int i = 0; i < answerStitch.size(); i++) {
                StitchImgBean stitchImgBean = answerStitch.get(i);
                if(null == stitchImgBean){
                    continue;
                }

                LenzStitchInfoBean oneStitchInfo = new LenzStitchInfoBean();
                List<LenzStitchInfoBean.ImagesBean> imagesBeans = new ArrayList<>();
                int orientation = stitchImgBean.getOrientation();
                List<StitchImgBean.ImagesBean> imagesBeanList = stitchImgBean.getImages();
                if(null != imagesBeanList){
                    for(int j = 0; j < imagesBeanList.size(); j++){
                        StitchImgBean.ImagesBean tempImg = imagesBeanList.get(j);
                        if(null == tempImg){
                            continue;
                        }

                        int column = tempImg.getColumn();
                        int row = tempImg.getRow();
                        String imageName = tempImg.getImage();
                        LenzStitchInfoBean.ImagesBean sInfoImage = new LenzStitchInfoBean.ImagesBean();
                        sInfoImage.setColumn(column);
                        sInfoImage.setRow(row);
                        sInfoImage.setImageName(imageName);
                        sInfoImage.setImagePath(StitchPathUtil.getStitchDir(getApplicationContext(), mBusinessDataId)+"/"+imageName);

                        imagesBeans.add(sInfoImage);
                    }
                }
                oneStitchInfo.setOrientation(orientation);
                oneStitchInfo.setImages(imagesBeans);
                lenzStitchInfoBeanList.add(oneStitchInfo);
            }
        }

        return lenzStitchInfoBeanList;
    }
    
    /**
     * Builds the saved form of every row: placeholders removed and names cut to the part after the
     * last slash. In answer mode convertStitchData returns a new bean, so marking it unclickable
     * leaves the live rows in mStitchData untouched. Only a row whose image list is null comes
     * back as the original bean and is marked itself.
     */
    private List<StitchImgBean> convertStitchToAnswer() {

        List<StitchImgBean> answerStitch = new ArrayList<>();

        if (null != mStitchData) {
            for (int i = 0; i < mStitchData.size(); i++) {
                StitchImgBean stitchImgBean = mStitchData.get(i);
                if (null == stitchImgBean) {
                    continue;
                }
                stitchImgBean = convertStitchData(stitchImgBean, true);
                stitchImgBean.setCanClick(false);
                answerStitch.add(stitchImgBean);
            }
        }

        return answerStitch;
    }


    /**
     * Same exit check as the back icon. super is not called, so back closes the screen only
     * through the finish in backWithStitchData.
     */
    @Override
    public void onBackPressed() {
        checkAndSaveStitch(false);
    }

    /**
     * Ends the row being shot and readies the next one. The hint and first-photo button return to
     * left-to-right, the button is shown, Next is disabled and Complete enabled. If a view exists
     * at mRowNum, that row is frozen in place. Then mRowNum advances, a new bean gets the next
     * group ID, titles are refreshed and native stitching is reset.
     */
    private void createStitchRow() {
        ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_left_to_right));
        tvDirection.setText(getString(R.string.string_direction_left_to_right));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivFirstTakePicture.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        layoutTakePhoto.setVisibility(View.VISIBLE);

        resetNextWithComplete(false, true);

        // First make the current row unable to click.
        if (null != mRowStitchViews && mRowNum < mRowStitchViews.size()) {
            View currentView = mRowStitchViews.get(mRowNum);
            if (null != currentView) {
                StitchImgBean tempBean = mStitchData.get(mRowNum);
                List<StitchImgBean.ImagesBean> imagesBean = tempBean.getImages();
                if (null != imagesBean) {
                    List<StitchImgBean.ImagesBean> saveImages = new ArrayList<>();
                    int columns = 0;
                    // Placeholder entries are dropped, and the largest row value among real photos
                    // becomes the span count. For example, photos at rows 1 and 2 give 2 cells per
                    // column.
                    for (int i = 0; i < imagesBean.size(); i++) {
                        if (TextUtils.equals(imagesBean.get(i).getImage(), "stitch_camera_down")
                                || TextUtils.equals(imagesBean.get(i).getImage(), "stitch_camera_right")
                                || TextUtils.equals(imagesBean.get(i).getImage(), "stitch_camera_left")) {

                        } else {
                            saveImages.add(imagesBean.get(i));
                            if (columns < imagesBean.get(i).getRow()) {
                                columns = imagesBean.get(i).getRow();
                            }
                        }
                    }

                    // The stripped list replaces the bean's images, so mStitchData holds only real
                    // photos. canClick false stops onItemClick from opening the camera for this
                    // row.
                    tempBean.setImages(saveImages);
                    tempBean.setCanClick(false);

                    RecyclerView rvStitch = (RecyclerView) currentView.findViewById(R.id.rv_stitch);
                    if (null != rvStitch) {
                        // Orientation 1 lays columns out normally; any other value reverses the
                        // horizontal grid so columns run from the right.
                        if (1 == tempBean.getOrientation()) {
                            rvStitch.setLayoutManager(new GridLayoutManager(this, columns, GridLayoutManager.HORIZONTAL, false));
                        } else {
                            rvStitch.setLayoutManager(new GridLayoutManager(this, columns, GridLayoutManager.HORIZONTAL, true));
                        }

                        StitchItemAdapter tempAdapter = (StitchItemAdapter) rvStitch.getAdapter();
                        if (null != tempAdapter) {
                            tempAdapter.setData(tempBean, true, true);

                            // The direction header is hidden and a delete button is wired, with
                            // the wrapper view itself as the row to match. The finished-row
                            // background is applied, giving the same look case 103 gives to
                            // restored rows.
                            RelativeLayout layoutOrderTitel = (RelativeLayout) currentView.findViewById(R.id.layout_order_title);
                            layoutOrderTitel.setVisibility(View.GONE);

                            createDelView(currentView, currentView);

                            RelativeLayout layoutStitchItem = (RelativeLayout) currentView.findViewById(R.id.layout_stitch);
                            layoutStitchItem.setBackgroundColor(ContextCompat.getColor(this, R.color.color_stitch_list));
                        }
                    }
                }
            }
        }

        // Advances even when no row view existed at mRowNum, so the next bean's group ID and title
        // numbering move on either way.
        mRowNum++;


        resetStitchData();
        refreshRowNumTextView();

        resetStitchPanorama();
    }

    /**
     * Numbers row titles from 1 and hides the title of the row at mRowNum, the one still being
     * shot. With mRowNum 2 and three views, rows 1 and 2 show titles and the third is hidden;
     * right after createStitchRow every existing view shows its title.
     */
    private void refreshRowNumTextView() {
        if (null != mRowStitchViews) {
            for (int i = 0; i < mRowStitchViews.size(); i++) {
                View currentView = mRowStitchViews.get(i);
                if (null == currentView) {
                    continue;
                }

                TextView rowTitle = (TextView) currentView.findViewById(R.id.item_stitch_subitem_title_row);
                if (null == rowTitle) {
                    continue;
                }

                if (mRowNum == i) {
                    rowTitle.setVisibility(View.GONE);
                } else {
                    rowTitle.setVisibility(View.VISIBLE);
                }

                String row = (i + 1) + "";
                rowTitle.setText(getString(R.string.string_stitch_detail_row, row));
            }
        }
    }

    /**
     * Opens StitchCameraActivity with request code 4, which onActivityResult matches. It sends the
     * pending bean, whether this is the row's first shot, the direction string (a placeholder name
     * or stitch_camera_first_photo) and the bean's group ID. It also copies the tilt, blur,
     * compression and check settings from this screen's own launch intent, defaulting to 0 or
     * false. Nothing starts if getIntent returns null.
     */
    private void jumpStitchCamera(boolean isFirst, String direction) {
        Intent intent = new Intent(this, StitchCameraActivity.class);
        Bundle bundle = new Bundle();

        Intent questionData = getIntent();

        bundle.putSerializable("intent_stitch_data", mStitchBean);

        intent.putExtra("intent_stitch_first", isFirst);
        intent.putExtra("intent_stitch_direction", direction);
        intent.putExtra("intent_question_pos_stitch", 10067);
        intent.putExtra("intent_question_row_stitch", mStitchBean.getGroupId());
        if (null != questionData) {
            intent.putExtra("mBusinessDataId", mBusinessDataId);
            intent.putExtra("tiltValue", questionData.getDoubleExtra("tiltValue", 0));
            intent.putExtra("blurryValue", questionData.getDoubleExtra("blurryValue", 0));
            intent.putExtra("compressLevel", questionData.getIntExtra("compressLevel", 0));
            intent.putExtra("checkBlurry", questionData.getBooleanExtra("checkBlurry", false));
            intent.putExtra("checkTilt", questionData.getBooleanExtra("checkTilt", false));

            intent.putExtras(bundle);

            startActivityForResult(intent, 4);
        }
    }


    /**
     * Creates the bean for the next row: orientation 1 (left to right), clickable, and a group ID
     * that StitchGroupUtil derives from the current mRowNum. Callers run it after mRowNum has
     * settled for the new row.
     */
    private void resetStitchData() {
        mStitchBean = new StitchImgBean();
        mStitchBean.setOrientation(1);
        mStitchBean.setCanClick(true);
        mStitchBean.setGroupId(StitchGroupUtil.generateGroupId(mRowNum));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != data) {
            // 49: first photo of a row taken, 65: more photos added to the current row.
            if (resultCode == 49 && requestCode == 4) {
                // The returned bean becomes the in-progress row, inserted at mRowNum in all three
                // structures without advancing mRowNum, so it remains the row being shot.
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    StitchImgBean showData = (StitchImgBean) bundle.getSerializable("intent_stitch_data");
                    if (null != showData) {
                        View showView = getCameraStitchView(showData, 101);
                        if (null != showView) {
                            mStitchData.add(mRowNum, showData);
                            mRowStitchViews.add(mRowNum, showView);
                            layoutStitchContainer.addView(showView, mRowNum);
                        }
                    }
                }
            } else if (resultCode == 65 && requestCode == 4) {
                // Replaces the in-progress row at mRowNum in all three structures. A returned bean
                // with no image list leaves everything unchanged.
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    StitchImgBean showData = (StitchImgBean) bundle.getSerializable("intent_stitch_data");
                    if (null != showData) {
                        if (null != showData.getImages()) {
                            View showView = getCameraStitchView(showData, 102);
                            if (null != showView) {
                                mStitchData.remove(mRowNum);
                                mStitchData.add(mRowNum, showData);
                                mRowStitchViews.remove(mRowNum);
                                mRowStitchViews.add(mRowNum, showView);
                                layoutStitchContainer.removeViewAt(mRowNum);
                                layoutStitchContainer.addView(showView, mRowNum);
                            }
                        } else {
                            KLog.d("first empty return");
                        }
                    }
                }
            }

            // Titles are refreshed for any result that carries data, whatever its codes, so the
            // in-progress row's title stays hidden.
            refreshRowNumTextView();

        }
    }

    /**
     * Aligns the first-photo button and sets the given header's hint from the bean's orientation:
     * 1 means the left edge and left-to-right text, any other value the right edge and
     * right-to-left text. Both rules are cleared first, so the button never carries both.
     */
    private void setTakePictureOrientation(TextView tvDirection, ImageView ivDirection, StitchImgBean stitchImgBean) {
        RelativeLayout.LayoutParams firstTakePictureParams = (RelativeLayout.LayoutParams) ivFirstTakePicture.getLayoutParams();
        firstTakePictureParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        firstTakePictureParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (stitchImgBean.getOrientation() == 1) {
            firstTakePictureParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tvDirection.setText(getString(R.string.string_direction_left_to_right));
            ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_left_to_right));
        } else {
            firstTakePictureParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvDirection.setText(getString(R.string.string_direction_right_to_left));
            ivDirection.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_right_to_left));
        }
    }

    /**
     * Builds a row's display: a vertical LinearLayout wrapper holding a direction header plus the
     * row grid for 101 and 102, and only the grid for 103. Callers store the wrapper, not the
     * inner row view, and row deletion matches against it. Returns null when mInflater is unset or
     * operateType is not one of the three cases.
     */
    private View getCameraStitchView(StitchImgBean preBean, int operateType) {
        View questionOrder = null;
        View showView = null;

        LinearLayout topView = null;

        if (null != mInflater) {
            questionOrder = mInflater.inflate(R.layout.item_order_title, null);

            topView = new LinearLayout(this);
            topView.setOrientation(LinearLayout.VERTICAL);

            TextView tvDirection = (TextView) questionOrder.findViewById(R.id.tv_direction);
            ImageView ivDirection = (ImageView) questionOrder.findViewById(R.id.iv_direction);

            showView = mInflater.inflate(R.layout.item_stitch_subitem, null);

            switch (operateType) {
                case 101: // First photo of a new row.
                    // The first-photo button is hidden once the row has a photo; createStitchRow,
                    // and deleting the row's last photo, show it again.
                    if (null != layoutTakePhoto) {
                        layoutTakePhoto.setVisibility(View.GONE);
                    }

                    // Adds placeholders and sets span 2. This processed bean becomes mStitchBean,
                    // the bean the next camera launch sends.
                    StitchImgBean saveStitchBean = dealStitchDataForAdapter(preBean, 101);
                    mStitchBean = saveStitchBean;

                    LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    RecyclerView rvStitchRow = (RecyclerView) showView.findViewById(R.id.rv_stitch);
                    RelativeLayout layoutSubOrderRow = (RelativeLayout) showView.findViewById(R.id.layout_sub_stitch);

                    layoutSubOrderRow.setVisibility(View.VISIBLE);

                    // The span count is the bean's virtual rows. Right-to-left rows are reversed
                    // and pinned to the right edge, so the grid grows from that side.
                    if (1 == preBean.getOrientation()) {
                        rvStitchRow.setLayoutManager(new GridLayoutManager(this, saveStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, false));
                    } else {
                        rvStitchRow.setLayoutManager(new GridLayoutManager(this, saveStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, true));

                        RelativeLayout.LayoutParams rvStitchRowParams = (RelativeLayout.LayoutParams) rvStitchRow.getLayoutParams();
                        rvStitchRowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rvStitchRow.setLayoutParams(rvStitchRowParams);
                    }


                    StitchItemAdapter adapter = new StitchItemAdapter(this, saveStitchBean);
                    rvStitchRow.setAdapter(adapter);
                    // Scrolls to the last item, the newest placeholder, so the next tap target is
                    // in view.
                    rvStitchRow.scrollToPosition(adapter.getItemCount() - 1);
                    adapter.setOnItemClickListener(this);
                    adapter.setRecyclerView(rvStitchRow);

                    showView.setLayoutParams(paramsRow);

                    setTakePictureOrientation(tvDirection, ivDirection, saveStitchBean);

                    topView.addView(questionOrder);
                    topView.addView(showView);
                    return topView;
                case 102: // More photos added to the current row.
                    // Recomputes placeholders for the grown row; dealStitchDataForAdapter also
                    // sets the Next and Complete states for the new shape.
                    StitchImgBean saveSubStitchBean = dealStitchDataForAdapter(preBean, 102);

                    mStitchBean = saveSubStitchBean;

                    LinearLayout.LayoutParams paramsColumn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    RecyclerView rvStitchColumn = (RecyclerView) showView.findViewById(R.id.rv_stitch);
                    RelativeLayout layoutSubOrderColum = (RelativeLayout) showView.findViewById(R.id.layout_sub_stitch);

                    layoutSubOrderColum.setVisibility(View.VISIBLE);

                    if (1 == preBean.getOrientation()) {
                        rvStitchColumn.setLayoutManager(new GridLayoutManager(this, saveSubStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, false));
                    } else {
                        rvStitchColumn.setLayoutManager(new GridLayoutManager(this, saveSubStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, true));

                        RelativeLayout.LayoutParams rvStitchParams = (RelativeLayout.LayoutParams) rvStitchColumn.getLayoutParams();
                        rvStitchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rvStitchColumn.setLayoutParams(rvStitchParams);
                    }


                    StitchItemAdapter adapterSub = new StitchItemAdapter(this, saveSubStitchBean);
                    rvStitchColumn.setAdapter(adapterSub);

                    rvStitchColumn.scrollToPosition(adapterSub.getItemCount() - 1);
                    adapterSub.setOnItemClickListener(this);
                    adapterSub.setRecyclerView(rvStitchColumn);

                    showView.setLayoutParams(paramsColumn);

                    setTakePictureOrientation(tvDirection, ivDirection, saveSubStitchBean);

                    topView.addView(questionOrder);
                    topView.addView(showView);

                    return topView;
                case 103: // Finished row, shown with a delete button.
                    LinearLayout.LayoutParams paramsShow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    RecyclerView rvStitchShow = (RecyclerView) showView.findViewById(R.id.rv_stitch);
                    RelativeLayout layoutSubOrderShow = (RelativeLayout) showView.findViewById(R.id.layout_sub_stitch);

                    layoutSubOrderShow.setVisibility(View.VISIBLE);

                    RelativeLayout layoutStitchItem = (RelativeLayout) showView.findViewById(R.id.layout_stitch);
                    layoutStitchItem.setBackgroundColor(ContextCompat.getColor(this, R.color.color_stitch_list));

                    // Delete matches by the wrapper topView, which is the view initSaveShow stores
                    // in mRowStitchViews.
                    createDelView(topView, showView);

                    // Span count is the largest row value among the images, starting at 1 so an
                    // empty or all-null list still gives a valid span; images at rows 1, 2 and 1
                    // give 2.
                    int columns = 1;
                    for (int i = 0; i < preBean.getImages().size(); i++) {
                        StitchImgBean.ImagesBean tempImg = preBean.getImages().get(i);
                        if (null == tempImg) {
                            continue;
                        }

                        if (columns < tempImg.getRow()) {
                            columns = tempImg.getRow();
                        }
                    }

                    if (1 == preBean.getOrientation()) {
                        rvStitchShow.setLayoutManager(new GridLayoutManager(this, columns, GridLayoutManager.HORIZONTAL, false));
                    } else {
                        rvStitchShow.setLayoutManager(new GridLayoutManager(this, columns, GridLayoutManager.HORIZONTAL, true));

                        RelativeLayout.LayoutParams rvStitchParamsShow = (RelativeLayout.LayoutParams) rvStitchShow.getLayoutParams();
                        rvStitchParamsShow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rvStitchShow.setLayoutParams(rvStitchParamsShow);
                    }

                    // The restored bean is used directly. Rows saved by this screen carry canClick
                    // false, so taps on them open no camera.
                    StitchItemAdapter adapterShow = new StitchItemAdapter(this, preBean);
                    adapterShow.reset();
                    rvStitchShow.setAdapter(adapterShow);
                    rvStitchShow.scrollToPosition(adapterShow.getItemCount() - 1);
                    adapterShow.setOnItemClickListener(this);
                    adapterShow.setRecyclerView(rvStitchShow);

                    showView.setLayoutParams(paramsShow);

                    topView.addView(showView);
                    return topView;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Shows the row's delete button. After confirmation, the row whose wrapper matches topView is
     * removed from all three structures at the same index, its image names are queued for cache
     * release on exit, and mRowNum is lowered. Titles are then renumbered and the answer is saved.
     * Complete stays enabled only if rows remain and it was already clickable.
     */
    private void createDelView(final View topView, View currentView) {
        if (null != currentView && null != topView) {
            Button deleteView = (Button) currentView.findViewById(R.id.iv_delete);
            deleteView.setVisibility(View.VISIBLE);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showConfirmDialog(QuestionStitchDetailActivity.this, getString(R.string.string_delete_stitch_row), new OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            if (null != mRowStitchViews) {
                                for (int i = 0; i < mRowStitchViews.size(); i++) {
                                    View currentView = mRowStitchViews.get(i);
                                    if (currentView == topView) {
                                        StitchImgBean tempGroup = mStitchData.get(i);
                                        if (null != tempGroup) {
                                            List<StitchImgBean.ImagesBean> tempItem = tempGroup.getImages();
                                            if (null != tempItem) {
                                                for (int j = 0; j < tempItem.size(); j++) {
                                                    StitchImgBean.ImagesBean tempImageBean = tempItem.get(j);
                                                    if (null != tempImageBean && null != mDeleteStitchData) {
                                                        mDeleteStitchData.add(tempImageBean.getImage());
                                                    }
                                                }
                                            }
                                        }

                                        mRowStitchViews.remove(i);
                                        mStitchData.remove(i);
                                        layoutStitchContainer.removeViewAt(i);

                                        mRowNum--;
                                        resetComplete(mStitchData.size() > 0 && null != tvComplete && tvComplete.isClickable());
                                        break;
                                    }
                                }
                            }

                            refreshRowNumTextView();

                            saveAnswerForStitch();
                        }


                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Appends placeholder cells that show where the next shot can go, sets column and virtual rows
     * (the grid's span count), and sets Next and Complete. Returns null for a null bean, a null
     * image list or an unknown type. Case 101 keeps only the first image and adds a down cell and
     * a side cell (right for orientation 1, left otherwise) with span 2. Column 1 then shows the
     * photo above the down cell, and column 2 the side cell; Next and Complete are enabled.
     */
    private StitchImgBean dealStitchDataForAdapter(StitchImgBean preBean, int operateType) {
        if (null == preBean || null == preBean.getImages()) {
            return null;
        }

        if (operateType == 101) {
            StitchImgBean.ImagesBean stitchDown = new StitchImgBean.ImagesBean();
            stitchDown.setImage("stitch_camera_down");

            StitchImgBean.ImagesBean rightDirection = new StitchImgBean.ImagesBean();
            if (preBean.getOrientation() == 1) {
                rightDirection.setImage("stitch_camera_right");
            } else {
                rightDirection.setImage("stitch_camera_left");
            }

            List<StitchImgBean.ImagesBean> saveBeans = new ArrayList<>();
            saveBeans.add(preBean.getImages().get(0));
            saveBeans.add(stitchDown);
            saveBeans.add(rightDirection);

            preBean.setImages(saveBeans);
            preBean.setColumn(1);
            preBean.setVirtualRows(2);

            resetNextWithComplete(true, true);

            return preBean;
        } else if (operateType == 102) {
            // Case 102 scans every entry for the largest row and column values and keeps the last
            // entry. Worked cases, written as (row, column) with orientation 1: (1,1),(2,1) give
            // columns 1, so down and right are added with span 3; (1,1),(1,2) give rows 1, so only
            // right is added with span 1. (1,1),(2,1),(1,2),(2,2) end at the maximum corner, so
            // right is added with span 2. (1,1),(2,1),(1,2) end mid column, so only down is added,
            // and Next and Complete are disabled.
            StitchImgBean.ImagesBean lastImagesBean = null;
            List<StitchImgBean.ImagesBean> currentImagesBean = preBean.getImages();

            int columns = 0;
            int rows = 0;

            for (int i = 0; i < currentImagesBean.size(); i++) {
                StitchImgBean.ImagesBean tempImageBean = currentImagesBean.get(i);
                if (null == tempImageBean) {
                    continue;
                }
                if (rows < tempImageBean.getRow()) {
                    rows = tempImageBean.getRow();
                }
                if (columns < tempImageBean.getColumn()) {
                    columns = tempImageBean.getColumn();
                }

                if (i == currentImagesBean.size() - 1) {
                    lastImagesBean = tempImageBean;
                }
            }

            // A list of only null entries returns the bean unchanged, with no placeholders added
            // and no button change.
            if (null == lastImagesBean) {
                return preBean;
            }

            if (columns == 1) {
                resetNextWithComplete(true, true);
                StitchImgBean.ImagesBean stitchDownBean = new StitchImgBean.ImagesBean();
                stitchDownBean.setImage("stitch_camera_down");

                StitchImgBean.ImagesBean directionBean = new StitchImgBean.ImagesBean();
                if (preBean.getOrientation() == 1) {
                    directionBean.setImage("stitch_camera_right");
                } else {
                    directionBean.setImage("stitch_camera_left");
                }

                List<StitchImgBean.ImagesBean> columnBean = new ArrayList<>(currentImagesBean);
                columnBean.add(stitchDownBean);
                columnBean.add(directionBean);

                preBean.setImages(columnBean);
                preBean.setColumn(columns);
                preBean.setVirtualRows(rows + 1);
            } else if (rows == 1) {
                resetNextWithComplete(true, true);
                StitchImgBean.ImagesBean directionImageBean = new StitchImgBean.ImagesBean();
                if (preBean.getOrientation() == 1) {
                    directionImageBean.setImage("stitch_camera_right");
                } else {
                    directionImageBean.setImage("stitch_camera_left");
                }

                List<StitchImgBean.ImagesBean> columnBean = new ArrayList<>(currentImagesBean);
                columnBean.add(directionImageBean);

                preBean.setImages(columnBean);
                preBean.setColumn(columns);
                preBean.setVirtualRows(rows);
            } else if (lastImagesBean.getRow() == rows && lastImagesBean.getColumn() == columns) {
                resetNextWithComplete(true, true);

                StitchImgBean.ImagesBean directionImageBean = new StitchImgBean.ImagesBean();
                if (preBean.getOrientation() == 1) {
                    directionImageBean.setImage("stitch_camera_right");
                } else {
                    directionImageBean.setImage("stitch_camera_left");
                }

                List<StitchImgBean.ImagesBean> columnBean = new ArrayList<>(currentImagesBean);
                columnBean.add(directionImageBean);

                preBean.setImages(columnBean);
                preBean.setColumn(columns);
                preBean.setVirtualRows(rows);
            } else {
                resetNextWithComplete(false, false);

                StitchImgBean.ImagesBean stitchDown = new StitchImgBean.ImagesBean();
                stitchDown.setImage("stitch_camera_down");

                List<StitchImgBean.ImagesBean> columnBean = new ArrayList<>(currentImagesBean);
                columnBean.add(stitchDown);

                preBean.setImages(columnBean);
                preBean.setColumn(columns);
                preBean.setVirtualRows(rows);
            }

            return preBean;
        } else {
            return null;
        }
    }


    /**
     * Sets the Next and Complete drawables and clickability together. tvComplete's clickable flag
     * is the state checkAndSaveStitch tests before leaving, and a view that is not clickable does
     * not deliver touches to onClick.
     */
    private void resetNextWithComplete(boolean isNext, boolean isComplete) {
        if (null != ivNextRow && null != tvComplete) {
            if (isNext) {
                ivNextRow.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_camera_next_available));
            } else {
                ivNextRow.setBackground(ContextCompat.getDrawable(this, R.drawable.pic_camera_next));
            }

            if (isComplete) {
                tvComplete.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_stitch_finish_camera));
            } else {
                tvComplete.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_stitch_unfinish_camera));
            }

            ivNextRow.setClickable(isNext);
            tvComplete.setClickable(isComplete);
        }
    }

    /**
     * Same as the Complete half of resetNextWithComplete; Next keeps its current state.
     */
    private void resetComplete(boolean isComplete) {
        if (null != tvComplete) {
            if (isComplete) {
                tvComplete.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_stitch_finish_camera));
            } else {
                tvComplete.setBackground(ContextCompat.getDrawable(this, R.drawable.drawable_stitch_unfinish_camera));
            }

            tvComplete.setClickable(isComplete);
        }
    }

    /**
     * Handles taps on grid cells. Only a clickable bean's placeholder cells act: down or a side
     * cell opens the camera with that name as direction. Tapping a side cell on a three-entry row
     * whose only real photo is at row 1, column 1 (the shape case 101 builds) first shows the tip
     * dialog while tips are on; Continue in that dialog then opens the camera.
     */
    @Override
    public void onItemClick(int position, Object item, RecyclerView recyclerView) {
        if (ClickFilter.isFastClick(R.id.iv_first_takePicture, 3 * 1000)) {
            return;
        }

        StitchImgBean stitchImgBean = (StitchImgBean) item;
        if (null != stitchImgBean && stitchImgBean.isCanClick()) {
            if (null != stitchImgBean.getImages()) {
                if (stitchImgBean.getImages().size() > position) {

                    List<StitchImgBean.ImagesBean> imagesBeans = stitchImgBean.getImages();

                    StitchImgBean.ImagesBean imagesBean = stitchImgBean.getImages().get(position);
                    if (null == imagesBean) {
                        return;
                    }

                    String direction = imagesBean.getImage();
                    if (TextUtils.equals(direction, "stitch_camera_down") || TextUtils.equals(direction, "stitch_camera_right") || TextUtils.equals(direction, "stitch_camera_left")) {

                        boolean isNeedShowTipForStart = false;
                        if (TextUtils.equals(direction, "stitch_camera_right") || TextUtils.equals(direction, "stitch_camera_left")) {

                            if (mStitchTips && imagesBeans.size() == 3) {
                                int columns = 0;
                                int rows = 0;
                                // The loop keeps the largest row value in columns and the largest
                                // column value in rows, skipping nulls and placeholders; the tip
                                // needs both to be 1.
                                for (int i = 0; i < imagesBeans.size(); i++) {
                                    StitchImgBean.ImagesBean tempxBean = imagesBeans.get(i);
                                    if (tempxBean == null
                                            || TextUtils.equals(tempxBean.getImage(), "stitch_camera_down")
                                            || TextUtils.equals(tempxBean.getImage(), "stitch_camera_right")
                                            || TextUtils.equals(tempxBean.getImage(), "stitch_camera_left")) {
                                    } else {
                                        if (columns < tempxBean.getRow()) {
                                            columns = tempxBean.getRow();
                                        }
                                        if (rows < tempxBean.getColumn()) {
                                            rows = tempxBean.getColumn();
                                        }
                                    }
                                }
                                isNeedShowTipForStart = (columns == 1 && rows == 1);
                            }

                            if (mStitchTips && isNeedShowTipForStart) {
                                createHorCameraTip(direction);
                                return;
                            }
                        }

                        jumpStitchCamera(false, direction);
                    }
                }
            }
        }
    }

    /**
     * Shows the sideways-shot tip. Outside touches do not close it, but back does. The checkbox
     * only swaps its icon while the dialog is open. Whenever the dialog is dismissed, by either
     * button or by back, tips are turned off in memory and in the preference exactly when the box
     * is checked. Continue opens the camera with the tapped direction before dismissing.
     */
    private void createHorCameraTip(final String direction) {
        final Dialog dialog = new Dialog(QuestionStitchDetailActivity.this, R.style.dialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_horizontal_tip);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(0.6f);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        final CheckBox cbTips = (CheckBox) dialog.findViewById(R.id.cb_tips);
        TextView tvOKCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvContinue = (TextView) dialog.findViewById(R.id.tv_continue);

        cbTips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cbTips.setBackground(ContextCompat.getDrawable(QuestionStitchDetailActivity.this, R.drawable.pic_no_tip_icon));

                } else {
                    cbTips.setBackground(ContextCompat.getDrawable(QuestionStitchDetailActivity.this, R.drawable.pic_tip_icon));

                }
            }
        });

        tvOKCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpStitchCamera(false, direction);

                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mStitchTips = !cbTips.isChecked();
                PreferenceUtil.putBoolean(getApplicationContext(), "stitch_direction_tips", !cbTips.isChecked());
            }
        });

        dialog.show();
    }

    /**
     * Deletes one photo of a row after confirmation. While PreviewController is enabled, the
     * native stitcher is first rolled back using the real-photo count minus one; a nonzero result
     * shows a toast and keeps the photo. On success the entry is removed and its cached image
     * released. Then either the whole row is dropped or its placeholders are rebuilt.
     */
    @Override
    public void onDelClick(final int position, final Object item, final StitchItemAdapter adapter) {

        DialogUtil.showConfirmDialog(this, getString(R.string.string_delete_stitch_photo), new OnDialogClickListener() {
            @Override
            public void onConfirm() {
                StitchImgBean stitchImgBean = (StitchImgBean) item;
                if (null == stitchImgBean) {
                    return;
                }

                if (stitchImgBean != null && stitchImgBean.getImages() != null && stitchImgBean.getImages().size() > position) {
                    List<StitchImgBean.ImagesBean> imagesBeanList = stitchImgBean.getImages();
                    StitchImgBean.ImagesBean imagesBean = imagesBeanList.get(position);

                    // Counted before removal, so with three real photos rollBack receives 2.
                    int orgPosition = convertStitchShowToImage(imagesBeanList);
                    if (imagesBean != null) {

                        int algorithmResult = 0;
                        if (PreviewController.getInstance().isEnabled()) {
                            algorithmResult = AlgorithmNativeCarrier.rollBack(orgPosition - 1);
                        }
                        if (algorithmResult != 0) {
                            ToastUtil.show(getApplicationContext(), getString(R.string.string_roll_back_failed));
                        } else {
                            imagesBeanList.remove(imagesBean);
                            ImageCacheManager.getInstance(getApplicationContext()).removeImage(imagesBean.getImage(), false,mBusinessDataId);

                            boolean hasOnlyOnePhoto = false;
                            // hasOnlyOnePhoto ends true only when the two remaining entries are
                            // both placeholders, meaning no real photo is left; for example case
                            // 101's photo, down and side cells after the photo is deleted.
                            if (imagesBeanList.size() == 2) {
                                hasOnlyOnePhoto = true;
                                for (int i = 0; i < imagesBeanList.size(); i++) {
                                    if (TextUtils.equals(imagesBeanList.get(i).getImage(), "stitch_camera_left")
                                            || TextUtils.equals(imagesBeanList.get(i).getImage(), "stitch_camera_down")
                                            || TextUtils.equals(imagesBeanList.get(i).getImage(), "stitch_camera_right")) {
                                    } else {
                                        hasOnlyOnePhoto = false;
                                        break;
                                    }
                                }
                            }
                            if (hasOnlyOnePhoto) {
                                // The emptied bean is reused as the pending bean, so its
                                // orientation and group ID carry over to the next first photo. The
                                // row is then removed at mRowNum from all three structures.
                                mStitchBean = stitchImgBean;

                                mStitchBean.setImages(null);
                                layoutTakePhoto.setVisibility(View.VISIBLE);

                                mRowStitchViews.remove(mRowNum);
                                mStitchData.remove(mRowNum);
                                layoutStitchContainer.removeViewAt(mRowNum);
                                // Next is disabled; Complete stays enabled only while other rows
                                // remain.
                                resetNextWithComplete(false, mStitchData.size() > 0 ? true : false);
                            } else {
                                // Strips the old placeholders in place; case 102 then adds fresh
                                // ones and updates Next and Complete for the new shape.
                                StitchImgBean saveStitchShowBean = convertStitchData(stitchImgBean, false);
                                StitchImgBean saveStitchBean = dealStitchDataForAdapter(saveStitchShowBean, 102);

                                mStitchBean = saveStitchBean;

                                adapter.setData(mStitchBean, false, false);
                                // The in-progress row's view at mRowNum gets a new layout manager,
                                // because case 102 may have changed the span count.
                                View rowView = mRowStitchViews.get(mRowNum);
                                RecyclerView rvStitch = (RecyclerView) rowView.findViewById(R.id.rv_stitch);
                                if (1 == mStitchBean.getOrientation()) {
                                    rvStitch.setLayoutManager(new GridLayoutManager(QuestionStitchDetailActivity.this, mStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, false));
                                } else {
                                    rvStitch.setLayoutManager(new GridLayoutManager(QuestionStitchDetailActivity.this, mStitchBean.getVirtualRows(), GridLayoutManager.HORIZONTAL, true));

                                    RelativeLayout.LayoutParams rvStitchShowParams = (RelativeLayout.LayoutParams) rvStitch.getLayoutParams();
                                    rvStitchShowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    rvStitch.setLayoutParams(rvStitchShowParams);
                                }
                                rvStitch.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Counts real photos, skipping null entries and the three placeholder names; photo, photo,
     * down and right give 2.
     */
    private int convertStitchShowToImage(List<StitchImgBean.ImagesBean> stitchImgBean) {
        int orgTotal = 0;
        if (stitchImgBean != null) {
            for (int i = 0; i < stitchImgBean.size(); i++) {
                StitchImgBean.ImagesBean tempxBean = stitchImgBean.get(i);
                if (tempxBean == null
                        || TextUtils.equals(tempxBean.getImage(), "stitch_camera_down")
                        || TextUtils.equals(tempxBean.getImage(), "stitch_camera_left")
                        || TextUtils.equals(tempxBean.getImage(), "stitch_camera_right")) {
                    continue;
                }
                orgTotal++;
            }
        }

        return orgTotal;
    }


    /**
     * Removes placeholder entries. With isAnswer true it returns a new bean copying canClick,
     * column, group ID, orientation and virtual rows. Its images are new entries holding the name
     * after the last slash plus column, row and status, skipping empty names, so a path ending in
     * /x.jpg is saved as x.jpg. With isAnswer false it replaces the bean's list in place, keeping
     * the original entries. A null bean or image list is returned as is.
     */
    private StitchImgBean convertStitchData(StitchImgBean stitchImgBean, boolean isAnswer) {
        if (null != stitchImgBean) {
            List<StitchImgBean.ImagesBean> tempImage = stitchImgBean.getImages();
            if (null != tempImage) {
                List<StitchImgBean.ImagesBean> saveImages = new ArrayList<>();
                for (int i = 0; i < tempImage.size(); i++) {
                    StitchImgBean.ImagesBean tempImagesBean = tempImage.get(i);
                    if (null != tempImagesBean) {
                        if (TextUtils.equals(tempImagesBean.getImage(), "stitch_camera_down")
                                || TextUtils.equals(tempImagesBean.getImage(), "stitch_camera_left")
                                || TextUtils.equals(tempImagesBean.getImage(), "stitch_camera_right")) {

                        } else {
                            if (isAnswer) {
                                //Convert the image name.
                                StitchImgBean.ImagesBean imagesBean = new StitchImgBean.ImagesBean();
                                String tempImageName = tempImagesBean.getImage();
                                if (!TextUtils.isEmpty(tempImageName)) {
                                    if (tempImageName.contains("/")) {
                                        tempImageName = tempImageName.substring(tempImageName.lastIndexOf("/") + 1);
                                    }
                                    imagesBean.setImage(tempImageName);
                                    imagesBean.setColumn(tempImagesBean.getColumn());
                                    imagesBean.setRow(tempImagesBean.getRow());
                                    imagesBean.setStatus(tempImagesBean.getStatus());

                                    saveImages.add(imagesBean);
                                }
                            } else {
                                saveImages.add(tempImagesBean);
                            }
                        }

                    }
                }

                if (isAnswer) {
                    StitchImgBean answerStitchBean = new StitchImgBean();
                    answerStitchBean.setCanClick(stitchImgBean.isCanClick());
                    answerStitchBean.setColumn(stitchImgBean.getColumn());
                    answerStitchBean.setGroupId(stitchImgBean.getGroupId());
                    answerStitchBean.setOrientation(stitchImgBean.getOrientation());
                    answerStitchBean.setVirtualRows(stitchImgBean.getVirtualRows());
                    answerStitchBean.setImages(saveImages);
                    return answerStitchBean;
                } else {
                    stitchImgBean.setImages(saveImages);
                }
            }
        }

        return stitchImgBean;
    }

    /**
     * Runs on every resume. When OpenCVLoader.initDebug succeeds, the callback is invoked directly
     * with SUCCESS; otherwise asynchronous initialisation of version 3.0.0 is requested with the
     * same callback.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(
                    OpenCVLoader.OPENCV_VERSION_3_0_0, this, mBaseLoaderCallback);
        } else {
            mBaseLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }


    /**
     * On SUCCESS loads native-lib and panorama-lib; any other status goes to BaseLoaderCallback's
     * default handling.
     */
    public BaseLoaderCallback mBaseLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    System.loadLibrary("native-lib");
                    System.loadLibrary("panorama-lib");
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };
}
