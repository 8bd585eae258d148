/*
 * Shows the recognition results for one visit's photos and returns them to the caller. A
 * photo-grid fragment supplies the photos; each change clears the old results and, unless results
 * are requested by hand, sends the photos to the configured provider and mode. The shared success
 * listener rebuilds a sorted list of name/value rows, two running totals and per-photo error text,
 * and keeps the last result for the reply. Without the PhotoPanelArgs extra the screen is
 * read-only and back just closes it. Otherwise back runs the error check and returns the result
 * and args with RESULT_OK.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.fentalio.ai.baidu.BaiduCameraStartHelper;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprWidgetType;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrWithPreOcrMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithBatchMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPhotomosaicMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPreUploadMode;

/**
 * Acts as the grid fragment's photo listener, so taking or deleting photos in edit mode leads back
 * to onPhotoTaked and a fresh recognition request.
 */
public class AI_OCR_ResultPreview4AutoScoreActivity extends VSfaBaseActivity implements PhotoTakerGridViewFragment.onPhotoChangedListener {
    private static final String TAG = AI_OCR_ResultPreview4AutoScoreActivity.class.getSimpleName();

    /**
     * Fixed OCR type handed, through getSelectOcrType, to every state lookup, fragment setting and
     * OCR helper in this screen.
     */
    private static final int mSelectOcrType = 6;
    private static final String EXTRA_KEY_STR_VISIT_ID = "VisitId";
    private static final String EXTRA_KEY_BOL_IS_TAKE_PHOTO_MODE = "isTakePhotoMode";//默认为false,仅仅查看结果图示和显示结果
    private static final String EXTRA_KEY_STR_SELECTED_PHOTO_ORIGINAL_PATH = "selectedPhotoOriginalPath";
    /**
     * Extra value key on each result row holding the raw comma-separated string, which the row
     * click splits into one entry per line.
     */
    private static final String KEY_STR_MALI_LIST_STR = "码力明细字符串";
    /**
     * Extra value key on result rows holding the sort order, compared as an integer when the list
     * is sorted.
     */
    private static final String KEY_INT_SEQUENCE = "排序用的字符串";

    /**
     * Created lazily by getVisitState and reused after that; use the getter, not the field.
     */
    private AI_OCR_StateManager.VisitState mState;
    /**
     * Backing list of mResultAdapter: key is the row title and the plain value is the HTML
     * summary; it is cleared and rebuilt on each successful result.
     */
    private final List<KeyValueEntity> mResultList = new ArrayList<>();
    private BaseAdapterEx3<KeyValueEntity> mResultAdapter;
    /**
     * Both totals are recomputed from zero in the success listener and shown by refreshTotalInfo;
     * the second total's view is hidden while it is zero.
     */
    private int mTotalMaLiCount;
    private int mTotalPaiMianCount;
    /**
     * Per-photo error text from the last result; checkIsHadError treats any non-empty content as
     * an error and shows a dialog instead of saving.
     */
    private final StringBuilder mLastErrorInfoText = new StringBuilder();
    /**
     * Created on first use by its getter so repeated requests go through the same instance.
     */
    private LanzOcrWithPreUploadMode mLanzOcrWithPreUploadMode;
    private BaiduOcrWithPreOcrMode mBaiduOcrWithPreOcrMode;
    /**
     * Last successful result, put into the reply by onSave; it is null after a photo change until
     * a new result arrives.
     */
    private AI_OCR_Result mLastAiOcrResult;

    /**
     * Opens the screen in edit mode: the args are stored under the key that isReadOnlyMode tests,
     * so the screen is editable even if args is null. Fragment starters are started through their
     * BaseFragment form and Activity starters directly, so the reply reaches onActivityResult with
     * requestCode. Any other starter throws.
     */
    public static void startWithEditMode(AvoidOnActivityResultStarter starter, String visitId, PhotoPanelArgs args,boolean isTakePhotoMode,String selectedPhotoOriginalPath, int requestCode) {
        Intent intent = new Intent(starter.getContext(), AI_OCR_ResultPreview4AutoScoreActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitId);
        intent.putExtra(EXTRA_KEY_BOL_IS_TAKE_PHOTO_MODE, isTakePhotoMode);
        intent.putExtra(EXTRA_KEY_STR_SELECTED_PHOTO_ORIGINAL_PATH, selectedPhotoOriginalPath);
        intent.putExtra("通过Intent传送参数的KEY", args);
        if(starter instanceof Fragment) {
            ((BaseFragment) starter).startActivityForResult(intent, requestCode);
        }else if(starter instanceof Activity) {
            ((Activity) starter).startActivityForResult(intent, requestCode);
        }else {
            throw new RuntimeException("starter 类型异常:现在既不是 Fragment 也不是 Activity");
        }
    }

    /**
     * Opens the screen read-only: no args extra is set and no result is expected. NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void startWithReadOnlyMode(Context context, String visitId,String selectedPhotoOriginalPath) {
        Intent intent = new Intent(context, AI_OCR_ResultPreview4AutoScoreActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID, visitId);
        intent.putExtra(EXTRA_KEY_STR_SELECTED_PHOTO_ORIGINAL_PATH, selectedPhotoOriginalPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * False when the flag is absent, which is always the case for read-only launches.
     */
    private boolean isTakePhotoMode(){
        return BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_IS_TAKE_PHOTO_MODE, false);
    }

    /**
     * Decided only by whether the key exists, not by its value.
     */
    private boolean isReadOnlyMode() {
        return !getIntent().hasExtra("通过Intent传送参数的KEY");
    }
    public String getVisitId() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_VISIT_ID);
    }

    private PhotoTakerGridViewFragment4Ai getPhotoTakerGridViewFragment4Ai() {
        return (PhotoTakerGridViewFragment4Ai) getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    private PhotoPanelArgs mPhotoPanelArgs;

    /**
     * Cached after the first read; when the Intent carries no args an empty PhotoPanelArgs is
     * built, so callers never get null.
     */
    protected PhotoPanelArgs getArgs() {
        if (mPhotoPanelArgs == null) {
            mPhotoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(getIntent());
        }
        if (mPhotoPanelArgs == null) {//如果编辑模式下来自Intent传递过来的PhotoPanelArgs为null从外部传递过来，这里动态构造一个
            mPhotoPanelArgs = new PhotoPanelArgs();
        }
        return mPhotoPanelArgs;
    }


    /**
     * On the first call with no list in the args, seeds it from the photos saved in the visit
     * state. The list is stored in the args, so later edits end up in the args that onSave
     * returns.
     */
    protected List<PhotoPanelEntity> getPhotoList() {
        if (getArgs().PhotoList == null) {
            getArgs().PhotoList = new ArrayList<>();
            List<PhotoPanelEntity> lastPhotoList = getVisitState().getLastOcrPhotos();
            if (lastPhotoList != null && lastPhotoList.size() > 0) {
                getArgs().PhotoList.addAll(lastPhotoList);
            }
        }
        return getArgs().PhotoList;
    }

    /**
     * In take-photo mode, a result with no Intent or no extras closes the screen through
     * onBackPressed, which in edit mode also returns the current result.
     */
    @Override
    protected void onActivityResultNow(int requestCode, int resultCode, Intent data) {
        if(isTakePhotoMode() &&(data == null || data.getExtras() == null || data.getExtras().size() <=0)){
            onBackPressed();
        }
    }

    /**
     * Built from the visit id and the fixed OCR type; the same instance is shared by photo
     * loading, deletion and result lookups.
     */
    private AI_OCR_StateManager.VisitState getVisitState() {
        if (mState == null) {
            mState = AI_OCR_StateManager.newVisitStateInstance(mContext, getVisitId(), getSelectOcrType());
        }
        return mState;
    }

    /**
     * initView runs first because the broadcast receiver and the success listener both need
     * mResultAdapter to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // Refreshes the result rows whenever this broadcast arrives; it is unregistered in
        // onDestroy.
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(mResultAdapter != null){
                    mResultAdapter.refresh();
                }
            }
        });

        // Runs after any restored results: take-photo mode opens the camera at once, otherwise the
        // photo named in the launch extras is opened in the preview.
        restoreView(() -> {
            if (isTakePhotoMode())
                getPhotoTakerGridViewFragment4Ai().performTakePhoto();
            else {
                showSelectedPhotoBigPreview();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
    }

    /**
     * With no photos, onSuccess runs at once. In manual-request mode the results are requested
     * again only when the visit state already holds a previous total result, using a new state
     * instance rather than the cached one. Otherwise the results are always requested again, and
     * onSuccess runs only from the success listener.
     */
    private void restoreView(Runnable onSuccess) {
        final List<PhotoPanelEntity> photoList = getPhotoTakerGridViewFragment4Ai().getTakedPhotoList();
        if(photoList.isEmpty()){
            onSuccess.run();
            return;
        }
        if (AI_OCR_Manager.isEnableRequestOCRResultByManual()) {
            AI_OCR_StateManager.VisitState visitState = AI_OCR_StateManager.newVisitStateInstance(this.getContext(), getVisitId(), getSelectOcrType());
            if (visitState.getLastTotalAiOcrResult().size() > 0) {
                requestResult(photoList, onSuccess);
            } else {
                onSuccess.run();
            }
        } else {
            requestResult(photoList, onSuccess);
        }
    }

    /**
     * Wires the photo fragment as it attaches: shared photo list, a provider-specific way to open
     * results and, in edit mode only, watermark args, OCR type, visit ids and this activity as
     * photo listener.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof PhotoTakerGridViewFragment4Ai) {
            PhotoTakerGridViewFragment4Ai photoFragment = (PhotoTakerGridViewFragment4Ai) fragment;
            photoFragment.setTakedPhotoList(getPhotoList());

            // Provider 1 opens the Baidu result view on photo tap; provider 2 adds a menu entry
            // that opens the Lanz result view; any other value adds neither.
            switch (AI_OCR_Manager.getAiOcrProvider()) {
                case 1:
                    photoFragment.setOnPhotoItemClick(new Runnable1<PhotoPanelEntity>() {
                        @Override
                        public void run(PhotoPanelEntity photoPanelEntity) {
                            onPhotoItemClick(photoPanelEntity);
                        }
                    });
                    break;

                case 2:
                    photoFragment.addNewOnClickMenu("查看结果图示", new Runnable1<PhotoPanelEntity>() {

                        @Override
                        public void run(PhotoPanelEntity photoPanelEntity) {
                            // Batch and photomosaic modes derive one image UUID from the whole
                            // photo list, so every photo shows the same response; pre-upload looks
                            // up the response for the tapped photo. Other modes do nothing.
                            switch (AI_OCR_Manager.getAiOcrMode()) {
                                case "MODE_PHOTOMOSAIC":
                                case "BATCH": {
                                    String imageUUID = AI_OCR_StateManager.getImageUUID4BatchMode(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList(), null);
                                    String responceId = getVisitState().getResponseIdByImageUUID(imageUUID);
                                    AI_OCR_Manager.showRecognitionResultView4Lanz(mContext, responceId);
                                }
                                break;
                                case "PRE_UPLOAD":
                                    String responceId = getVisitState().getResponseIdByPhotoPanelEntity(photoPanelEntity);
                                    AI_OCR_Manager.showRecognitionResultView4Lanz(mContext, responceId);
                                    break;
                            }
                        }
                    });
                    break;
            }

            // Only edit mode registers this activity as the photo listener, so only edit mode
            // triggers recognition from photo changes.
            if (isReadOnlyMode()) {
                photoFragment.setReadOnlyMode(true);
            } else {
                photoFragment.setReadOnlyMode(false);
                photoFragment.setWaterMarkArgs(getArgs());
                photoFragment.setEnableStartPreUploadAiOcrCamera(AI_OCR_Manager.isEnableStartPreUploadAiOcrCamera4AutoScore());
                photoFragment.setSelectOcrType(getSelectOcrType());
                photoFragment.setVisitId(getVisitId());
                photoFragment.setFKID(getFKID());
                photoFragment.setFKTableKey(getFKTableKey());
                photoFragment.setOnPhotoTakedListener(this);
            }
        }
    }

    /**
     * The adapter is created before refreshTotalInfo, which then shows both totals at zero.
     */
    private void initView() {
        setContentView(R.layout.activity_ai_ocr_result);
        initView_TitleBar();
        initView_ResultList();
        initView_DeleteButton();
        initView_BottomButton();
        refreshTotalInfo();
    }

    /**
     * In manual-request mode there is a tip, a plain back button and a recognise-then-back button;
     * otherwise a single OK button. Every button leaves through onBackPressed, so edit mode still
     * goes through the save path.
     */
    private void initView_BottomButton() {
        if (AI_OCR_Manager.isEnableRequestOCRResultByManual()) {
            getView(R.id.txvTips).setVisibility(View.VISIBLE);
            getTextView(R.id.btnBack).setVisibility(View.VISIBLE);
            getTextView(R.id.btnBack).setText("直接返回");
            getTextView(R.id.btnBack).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }));
            getTextView(R.id.btnSure).setVisibility(View.VISIBLE);
            getTextView(R.id.btnSure).setText("识别并返回");
            getTextView(R.id.btnSure).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing to recognise the screen closes at once instead of showing the
                    // confirm dialog.
                    if(getPhotoList().isEmpty()){
                        ToastEx.show("没有照片需要识别");
                        onBackPressed();
                        return;
                    }
                    // On confirm, recognition starts and onBackPressed is the success callback, so
                    // the screen closes only after a result arrives. The "continue" button has no
                    // listener and just dismisses the dialog.
                    MessageUtils.showQuestionMessageBox(mContext,
                            Html.fromHtml("<font color=\"red\">为了减少识别时间,请在店内所有照片拍摄完毕之后再点击AI识别。<br/>（识别过程中可以返回其它界面）<font>"),
                            "开始AI识别并返回",
                            (dlg, which) -> {
                                requestResult(getPhotoList(), () -> onBackPressed());
                            },
                            "继续拍照", null);
                }
            }));
        } else {
            getTextView(R.id.btnBack).setVisibility(View.VISIBLE);
            getTextView(R.id.btnBack).setText(android.R.string.ok);
            getTextView(R.id.btnBack).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }));
        }
    }

    /**
     * The delete-all button appears only when every listed condition holds: built-in camera usable
     * and enabled, provider 1, pre-upload camera off, and the Baidu camera usable with photomosaic
     * on. The dialog offers only removing all photos.
     */
    private void initView_DeleteButton() {
        if (BuiltInCameraStartHelper.isCanUseOpenCamera() && VSfaConfig.getTakePhotoIsUseBuiltInCamera() &&
                1 == AI_OCR_Manager.getAiOcrProvider() &&
                !AI_OCR_Manager.isEnableStartPreUploadAiOcrCamera4AutoScore() &&
                BaiduCameraStartHelper.isCanUse() && VSfaConfig.getTakePhotoIsUseBaiduCamera() && VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic()
        ) {
            getView(R.id.btnDelete).setVisibility(View.VISIBLE);
            getView(R.id.btnDelete).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
                @Override
                public void onClickEx(View v) {
                    MessageUtils.showQuestionMessageBox(mContext,
                            "为了拼接模式自动识别的准确率，\n不支持任意删除某张照片！\n\n1.只能 全部删除再重拍\n\n2.或者 拍摄模式的右上角撤销最后一张照片功能。",
                            "不删了",
                            null,
                            "全部删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogEx.w(TAG, "全部删除重拍!", "LastBaiduCameraPhotomosaicTaskId=", getVisitState().getBaiduCameraPhotomosaicTaskId());
                                    // An empty list makes onPhotoTaked clear the photos, cached
                                    // info and old result and drop the visit's index entry. The
                                    // task id, totals and fragment list are reset afterwards
                                    // because onPhotoTaked leaves them as they are.
                                    onPhotoTaked(new ArrayList<>());
                                    getVisitState().setBaiduCameraPhotomosaicTaskId(null);
                                    mResultList.clear();
                                    mTotalMaLiCount = 0;
                                    mTotalPaiMianCount = 0;
                                    mResultAdapter.refresh();
                                    refreshTotalInfo();
                                    getPhotoTakerGridViewFragment4Ai().setTakedPhotoList(getPhotoList());
                                    getPhotoTakerGridViewFragment4Ai().refreshPhotoList();
                                }
                            });
                }
            });
        }
    }

    /**
     * Rows show the key as title and the HTML value as summary. Tapping a row lists its raw string
     * one entry per line, for example "a,b" becomes "a\nb\n". Rows without a raw string, such as
     * those added from the visit state's count map, ignore taps.
     */
    private void initView_ResultList() {
        getListView(android.R.id.list).setEmptyView(getView(android.R.id.empty));
        getListView(android.R.id.list).setAdapter(mResultAdapter = new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.activity_ai_ocr_result_list_item, mResultList) {
            @Override
            public void convertView(ViewHolder holder, KeyValueEntity entity) {
                holder.getTextView(android.R.id.title).setText(entity.getKey());
                holder.getTextView(android.R.id.summary).setText(Html.fromHtml(entity.getValue()));
            }
        });
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<KeyValueEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, KeyValueEntity item) {
                String lv2Str = item.getValue(KEY_STR_MALI_LIST_STR);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(lv2Str)) {
                    return;
                }
                String[] lv1Strs = TextUtils.fastSplit(',', lv2Str);
                StringBuilder lv1CRStrs = new StringBuilder();
                for (String str : lv1Strs) {
                    lv1CRStrs.append(str);
                    lv1CRStrs.append('\n');
                }
                MessageUtils.showOkMessageBox(mContext, "结果详情", lv1CRStrs);
            }
        });
    }


    private void initView_TitleBar() {
        getTextView(R.id.txvTitle).setText("自动识别结果");
    }

    /**
     * Returns true when a dialog was shown or an exception occurred, so the caller must not save;
     * it returns false only when there is no error text. Error text containing "超时" gets three
     * buttons: continue calls onSave, the neutral one only dismisses, and retry resubmits the
     * fragment's photos. Other errors get continue and retry.
     */
    private boolean checkIsHadError() {
        try {
            if (mLastErrorInfoText.length() > 0) {
                if (mLastErrorInfoText.indexOf("超时") != -1) {
                    new AlertDialog.Builder(mContext).setCancelable(false)
                            .setTitle("识别超时")
                            .setMessage(mLastErrorInfoText.toString())
                            .setNegativeButton("继续返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSave();
                                }
                            })
                            .setNeutralButton("去删除", null)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry goes through onPhotoTaked, which clears the old result
                                    // and asks again only when results are not requested by hand.
                                    onPhotoTaked(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList());
                                }
                            })
                            .show();
                } else {
                    MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext).setCancelable(false)
                            .setTitle("自动识别失败")
                            .setMessage(mLastErrorInfoText.toString())
                            .setNegativeButton("继续返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSave();
                                }
                            })
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onPhotoTaked(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList());
                                }
                            })
                            .create());
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            LogEx.e(TAG, "checkIsHadError", e);
            // The exception path also returns true, so an unexpected failure blocks the save
            // rather than returning a partial result.
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(), false);
            return true;
        }
    }

    /**
     * Edit mode never closes directly: camera results, success callbacks and buttons all come
     * through here into onSaveClick.
     */
    @Override
    public void onBackPressed() {
        if (isReadOnlyMode()) {
            super.onBackPressed();
        } else {
            onSaveClick();
        }
    }

    /**
     * Always replies RESULT_OK, with the last result (possibly null) and the args that hold the
     * current photo list.
     */
    private void onSave() {
        Intent data = new Intent();
        data.putExtra("AI_OCR_RESULT",mLastAiOcrResult);
        data.putExtra("通过Intent传送参数的KEY", getArgs());
        setResult(Activity.RESULT_OK, data);

        finish();
    }
    /**
     * The isFinishing check stops a second reply when several paths call onBackPressed. With
     * either BuildConfig flag IS_DEV_FOR_JML or IS_DEV_FOR_JMLJXS set, the error check always
     * runs; otherwise take-photo mode skips it and saves at once.
     */
    private void onSaveClick() {
        if (isFinishing()) {
            return;
        }
        if(BuildConfig.IS_DEV_FOR_JML || BuildConfig.IS_DEV_FOR_JMLJXS){
            if (checkIsHadError()) {
                return;
            }
        }else {
            if (!isTakePhotoMode() && checkIsHadError()) {
                return;
            }
        }

        onSave();

    }

    /**
     * Old result, error text and cached auto-score info are cleared before the new photos are
     * stored in the args and visit state. An empty list drops the visit's index entry and sends no
     * request. The automatic request closes take-photo screens after success unless either dev
     * build flag is set. The totals stay until the next success rebuilds them.
     */
    @Override
    public void onPhotoTaked(List<PhotoPanelEntity> photoList) {
        mResultList.clear();
        mResultAdapter.refresh();
        mLastAiOcrResult = null;
        mLastErrorInfoText.delete(0, mLastErrorInfoText.length());

        getPhotoList().clear();
        getPhotoList().addAll(photoList);
        AI_OCR_Manager.clearAutoScoreCachedInfo(getVisitId());
        getVisitState().setLastOcrPhotos(photoList);

        if (photoList.isEmpty()) {
            ToastEx.showLong("没有照片可以识别");
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(getVisitId(), getSelectOcrType());
            return;
        }
        if (!AI_OCR_Manager.isEnableRequestOCRResultByManual()) {
            requestResult(photoList, () -> {
                if(!BuildConfig.IS_DEV_FOR_JML && !BuildConfig.IS_DEV_FOR_JMLJXS) {
                    if (isTakePhotoMode()) {
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * A deletion is handled like a fresh set of photos: results reset and, unless manual, a new
     * request.
     */
    @Override
    public void onPhotoDeleted(List<PhotoPanelEntity> photoList) {
        onPhotoTaked(photoList);
    }

    /**
     * Picks the request by provider and mode; pre-upload and provider 1 use the cached helper
     * instances, while batch and photomosaic are static calls given the visit details each time.
     * An unmatched provider or mode sends nothing, so onSuccess never runs.
     */
    private void requestResult(final List<PhotoPanelEntity> takedPhotoList, final Runnable onSuccess) {
        final OnAiOcrSuccessListener onAiOcrSuccessListener = requestResult_getOnAiOcrSuccessListener(takedPhotoList, onSuccess);

        switch (AI_OCR_Manager.getAiOcrProvider()) {
            case 2:
                switch (AI_OCR_Manager.getAiOcrMode()) {
                    case "PRE_UPLOAD":
                        getLanzOcrWithPreUploadModeInstance().startRequestResult(takedPhotoList, onAiOcrSuccessListener);
                        break;
                    case "BATCH":
                        LanzOcrWithBatchMode.startRequestResult(this, getVisitId(), getSelectOcrType(), getFKID(), getFKTableKey(), takedPhotoList, onAiOcrSuccessListener);
                        break;
                    case "MODE_PHOTOMOSAIC":
                        LanzOcrWithPhotomosaicMode.startRequestResult(this, getVisitId(), getSelectOcrType(), getFKID(), getFKTableKey(), takedPhotoList, onAiOcrSuccessListener);
                        break;
                }
                break;
            case 1:
                getBaiduOcrWithPreOcrModeInstance().startRequestResult(takedPhotoList, onAiOcrSuccessListener);
                break;
        }
    }

    /**
     * Builds the listener shared by every request path; it updates photos, rows and totals and
     * then runs onSuccess.
     */
    private OnAiOcrSuccessListener requestResult_getOnAiOcrSuccessListener(final List<PhotoPanelEntity> takedPhotoList, final Runnable onSuccess) {
        return new OnAiOcrSuccessListener() {
                    @Override
                    public void onAiOcrSuccess(AI_OCR_Result total) {
                        // Results that arrive after the screen starts finishing, or before the
                        // adapter exists, are dropped.
                        if (isFinishing()||mResultAdapter == null) {
                            return;
                        }

                        // Stored even when the result carries errors, so the continue button in
                        // the error dialog still returns it.
                        mLastAiOcrResult = total;

                        mLastErrorInfoText.delete(0, mLastErrorInfoText.length());
                        // Photo numbers in the error text are 1-based positions in the list
                        // passed to requestResult, for example "第1张照片:" for index 0. Each
                        // photo's own error info is reset to null when it has no errors, so an
                        // error-free result clears them all.
                        int count = takedPhotoList.size();
                        for (int i = 0; i < count; i++) {
                            PhotoPanelEntity photo = takedPhotoList.get(i);
                            List<String> errorList = total.getErrors(photo.getOriginalPath());
                            if (errorList.isEmpty()) {
                                photo.setErrorInfo(null);
                            } else {
                                photo.setErrorInfo(android.text.TextUtils.join("\n", errorList.toArray(new String[0])));
                                mLastErrorInfoText.append("第").append(i + 1).append("张照片:");
                                mLastErrorInfoText.append("\n　　").append(android.text.TextUtils.join("\n　　", errorList.toArray(new String[0]))).append("\n");
                            }
                        }
                        // Refreshes the grid so each photo shows the error info just set or
                        // cleared.
                        getPhotoTakerGridViewFragment4Ai().refreshPhotoList();
                        if (total.isHadError()) {
                            LogEx.w(TAG, "自动识别失败=", mLastErrorInfoText);
                        }
                        mResultList.clear();
                        mTotalMaLiCount = 0;
                        mTotalPaiMianCount = 0;
                        // Each name in the result becomes a row whose raw string is kept for the
                        // detail dialog. A name with no matching database item gets a marked
                        // title, a red raw value and no sort value.
                        for (String cprName : total.keySet()) {
                            String realValue = TextUtils.valueOfNoNull(total.getString(cprName));
                            KeyValueEntity item = new KeyValueEntity(cprName, null);
                            item.setValue(KEY_STR_MALI_LIST_STR, realValue);
                            mResultList.add(item);
                            KeyValueEntity cprType = getControlTypeKeyAndSort(cprName);
                            if (cprType == null) {
                                //没有在MS50_CPRItem表中定义的控件
                                item.setKey(item.getKey() + "[匹配失败]");
                                item.setValue(String.format("<font color='red'>%s</font>", realValue));
                            } else {
                                item.setValue(KEY_INT_SEQUENCE, cprType.getValue());
                                // The stored control type key is used as an ordinal into
                                // CprWidgetType. The two list types count comma-separated entries,
                                // so "x,y,z" adds 3 to mTotalMaLiCount and shows "3条码". Every
                                // other type shows the raw value in bold.
                                switch (CprWidgetType.values()[Utils.obj2int(cprType.getKey())]) {
                                    case CONTROL_TYPE_20_CIRCLE_SINGLE_CHOICE_LIST_MALI: {
                                        int CPRCount = TextUtils.fastSplit(',', realValue).length;
                                        mTotalMaLiCount += CPRCount;
                                        item.setValue(String.format("<font color='#323232'><b>%s</b></font>条码", CPRCount));
                                    }
                                    break;
                                    case CONTROL_TYPE_21_CIRCLE_MULTI_CHOICE_LIST_MALI: {
                                        int CPRCount = TextUtils.fastSplit(',', realValue).length;
                                        mTotalMaLiCount += CPRCount;
                                        item.setValue(String.format("<font color='#323232'><b>%s</b></font>条码", CPRCount));
                                    }
                                    break;
                                    default:
                                        item.setValue(String.format("<font color='#323232'><b>%s</b></font>", realValue));
                                        break;
                                }
                            }
                        }
                        // Adds rows from the visit state's count map, but only for names that are
                        // enabled, non-deleted items containing 排面. Each row's sort value is -999
                        // minus its count, so a count of 5 gives -1004 and 10 gives -1009, placing
                        // larger counts first.
                        Map<String, Integer> photoPaiMianMap = getVisitState().getPaiMianCprNameAndCountMap();
                        if (photoPaiMianMap != null && photoPaiMianMap.size() > 0) {
                            List<String> CPRNames = DBHelper.getStringList(DBHelper.getCursorByArgs("select distinct CPRItemName from MS50_CPRItem where IsDelete = 0 AND IsEnabled = 1 AND CPRItemName like '%排面%';"));
                            for (Map.Entry<String, Integer> item : photoPaiMianMap.entrySet()) {
                                String CPRName = item.getKey();
                                if (!CPRNames.contains(CPRName)) continue;
                                int CPRCount = Utils.obj2int(item.getValue());
                                mTotalPaiMianCount += CPRCount;
                                KeyValueEntity keyValueEntity = new KeyValueEntity(CPRName, null);
                                keyValueEntity.setValue(String.format("<font color='#323232'><b>%s</b></font>", CPRCount));
                                keyValueEntity.setValue(KEY_INT_SEQUENCE, String.valueOf(-999 - CPRCount));
                                mResultList.add(keyValueEntity);
                            }
                        }
                        // Ascending by the integer sort value, so the negative values of the
                        // count-map rows come before any row with a sort value of zero or more.
                        Collections.sort(mResultList, (entity1, entity2) ->
                                Integer.compare(Utils.obj2int(entity1.getValue(KEY_INT_SEQUENCE)),
                                        Utils.obj2int(entity2.getValue(KEY_INT_SEQUENCE))));
                        mResultAdapter.refresh();
                        refreshTotalInfo();
                        // Runs only after the rows and totals are on screen, so callbacks such as
                        // onBackPressed reply with the finished result.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                };
    }

    /**
     * Looks up an enabled, non-deleted item by exact name, joined to its non-deleted group rows.
     * It returns the control type key as the key and the group sequence as the value, or null when
     * nothing matches. When the item sits in several groups, limit 1 keeps only one row.
     */
    private KeyValueEntity getControlTypeKeyAndSort(String cprName) {
        String sql = "select distinct M.ControlTypeKey, RS24.Sequence\n" +
                "from RS24_CPRGroup_CPRItem AS RS24\n" +
                "         INNER JOIN MS50_CPRItem AS M\n" +
                "                    ON M.IsDelete = 0\n" +
                "                        AND M.IsEnabled = 1\n" +
                "                        AND M.CPRItemName = ?1\n" +
                "                        AND M.TID = RS24.CPRItemID\n" +
                "where RS24.IsDelete = 0\n" +
                "group by CAST(RS24.Sequence AS INTEGER)\n" +
                "limit 1;";
        return DBHelper.getKeyValueEntity(DBHelper.getCursorByArgs(sql, cprName));
    }


    /**
     * In edit mode, opens the editable Baidu view unless photomosaic is enabled and the visit has
     * a positive photomosaic task id; that case, like read-only mode, opens the read-only view.
     */
    private void onPhotoItemClick(PhotoPanelEntity photoPanelEntity) {
        List<PhotoPanelEntity> takedPhotoList = getPhotoTakerGridViewFragment4Ai().getTakedPhotoList();

        if (!isReadOnlyMode()) {
            if (VSfaConfig.getTakePhotoIsUseBaiduCameraPhotomosaic() && getVisitState().getBaiduCameraPhotomosaicTaskId() > 0) {
                //百度拼接式照片不支持编辑模式
            } else {
                AI_OCR_Manager.showRecognitionResultView4BaiduWithEditMode(mContext, getVisitId(), getSelectOcrType(), takedPhotoList, photoPanelEntity, new AI_OCR_ResultPreviewShowBigPicActivity.OnDeletedListener() {
                    @Override
                    protected void onDeleted(List<String> deletedPhotoOriginalPathList) {
                        // Keeps the fragment's photos whose original path was not deleted, feeds
                        // them through onPhotoDeleted to reset results, then hands the filtered
                        // list to the fragment.
                        List<PhotoPanelEntity> newList = new ArrayList<>();
                        for (PhotoPanelEntity photo : getPhotoTakerGridViewFragment4Ai().getTakedPhotoList()) {
                            if (deletedPhotoOriginalPathList.contains(photo.getOriginalPath())) {
                                continue;
                            }
                            newList.add(photo);
                        }
                        onPhotoDeleted(newList);
                        getPhotoTakerGridViewFragment4Ai().setTakedPhotoList(newList);
                    }
                });
                return;
            }
        }

        AI_OCR_Manager.showRecognitionResultView4BaiduWithReadOnlyMode(mContext, getVisitId(), getSelectOcrType(), takedPhotoList, photoPanelEntity);
    }

    /**
     * The first total is always shown; the second is shown only when above zero.
     */
    private void refreshTotalInfo() {
        getTextView(R.id.txvInfo1).setText(Html.fromHtml(String.format("条码:<font color='#323232'><b>%s</b></font>", mTotalMaLiCount)));
        int viewId = R.id.txvInfo3;
        getTextView(viewId).setVisibility(mTotalPaiMianCount > 0 ? View.VISIBLE : View.GONE);
        getTextView(viewId).setText(Html.fromHtml(String.format("排面:<font color='#323232'><b>%s</b></font>", mTotalPaiMianCount)));
    }

    /**
     * Does nothing without a selected path; otherwise opens the preview for each photo whose
     * original path matches exactly.
     */
    private void showSelectedPhotoBigPreview() {
        String photoOriginalPath = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_SELECTED_PHOTO_ORIGINAL_PATH);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(photoOriginalPath)){
            return;
        }
        for (PhotoPanelEntity photoPanelEntity : getPhotoTakerGridViewFragment4Ai().getTakedPhotoList()) {
            if(photoPanelEntity.getOriginalPath().equals(photoOriginalPath)){
                onPhotoItemClick(photoPanelEntity);
            }
        }
    }

    /**
     * Built once with the visit details at the time of the first call and reused for later
     * pre-upload requests.
     */
    public LanzOcrWithPreUploadMode getLanzOcrWithPreUploadModeInstance() {
        if (mLanzOcrWithPreUploadMode == null) {
            mLanzOcrWithPreUploadMode = new LanzOcrWithPreUploadMode(this, getSelectOcrType(), getVisitId(), getFKID(), getFKTableKey());
        }
        return mLanzOcrWithPreUploadMode;
    }

    /**
     * Built once like the pre-upload helper and reused for every provider 1 request.
     */
    public BaiduOcrWithPreOcrMode getBaiduOcrWithPreOcrModeInstance() {
        if (mBaiduOcrWithPreOcrMode == null) {
            mBaiduOcrWithPreOcrMode = new BaiduOcrWithPreOcrMode(this, getSelectOcrType(), getVisitId(), getFKID(), getFKTableKey());
        }
        return mBaiduOcrWithPreOcrMode;
    }

    public int getSelectOcrType() {
        return mSelectOcrType;
    }

    /**
     * The visit id doubles as the foreign key id given to the fragment and every OCR helper.
     */
    public String getFKID() {
        return getVisitId();
    }

    public String getFKTableKey() {
        return "MS140_WorkRecord";//后台区分AI识别来源的业务名称
    }

    private String getObjectPhotoUrl(String photoPath) {
        return null;
    }
}
