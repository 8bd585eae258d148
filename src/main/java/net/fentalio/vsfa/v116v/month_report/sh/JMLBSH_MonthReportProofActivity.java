/*
 * Lets the user submit payment proof for one MS285 monthly payment record. The screen shows that
 * record's person, month and amount, and collects photos and a remark. On confirmation it calls
 * the proof web API, then writes the proof and its pictures locally and queues them for upload.
 * Callers open it through startActivity with the record's TID and a redo flag, which are read back
 * from the launch arguments; the record itself is loaded lazily and cached. The camera panel and
 * the gallery both append to one shared list that backs the grid adapter, and the back, submit and
 * save paths all read that list and the remark field.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.UriUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyWebApi;

public class JMLBSH_MonthReportProofActivity extends VSfaBaseActivity {
    private static final String TAG = JMLBSH_MonthReportProofActivity.class.getSimpleName();
    private static final String EXTRA_KEY_STR_MS285_TID = "MS285_TID";
    private static final String EXTRA_KEY_BOL_IS_RE_DO = "IsReDo";
    /**
     * Grid adapter over mTakedPhotoList; each change to that list is followed by refresh() so the
     * grid matches it.
     */
    private PhotoPanelAdapter mAdapterPicList;
    /**
     * Photos chosen for this proof, in display order. The adapter is built around this exact
     * instance, so the final field is only mutated in place, and its order becomes the saved
     * Sequence values.
     */
    private final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    private MS285_PaymentMonthlyEntity mMS285_PaymentMonthlyEntity;

    /**
     * Loads the payment record by TID on the first call and caches it; if the lookup yields null
     * the field stays null, and the next call queries again.
     */
    protected MS285_PaymentMonthlyEntity getMs285Entity() {
        if (mMS285_PaymentMonthlyEntity == null) {
            mMS285_PaymentMonthlyEntity = new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext).getItemByTid(getMs285Tid());
        }
        return mMS285_PaymentMonthlyEntity;
    }

    /**
     * Reads the extra that startActivity writes under the same key.
     */
    protected String getMs285Tid() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MS285_TID);
    }

    /**
     * True when the screen is opened to redo proof, which makes onCreate show the audit remark
     * bar.
     */
    private boolean isReJuZhen() {
        return BundleHelper.getArgs(this).getBoolean(EXTRA_KEY_BOL_IS_RE_DO);
    }

    /**
     * Entry point for other screens; the TID and redo flag must be passed here because getMs285Tid
     * and isReJuZhen read them back from the launch arguments.
     */
    public static void startActivity(Context context, CharSequence ms285Tid, boolean isReDo) {
        Intent intent = new Intent(context, JMLBSH_MonthReportProofActivity.class);
        intent.putExtra(EXTRA_KEY_STR_MS285_TID, ms285Tid);
        intent.putExtra(EXTRA_KEY_BOL_IS_RE_DO, isReDo);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when the remark is blank or whitespace and no photo has been
        // added. Otherwise a Yes/No box appears: No does nothing, and Yes calls finish directly,
        // dropping the unsaved input.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark).getText())
                && mTakedPhotoList.size() <= 0) {
            super.onBackPressed();
        } else {
            MessageUtils.showQuestionMessageBox(mContext
                    , R.string.info_ensure_exit, R.string.label_No, null
                    , R.string.label_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jmlbsh_month_report_proof);
        // The left header button goes through onBackPressed so it gets the same unsaved-input
        // prompt as the back key.
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getTextView(R.id.txvTitle).setText("支付举证");
        getTextView(R.id.btnRight).setText("提交");
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: at least one photo, then a non-blank remark, then a
                // confirmation dialog. onSave only runs from that dialog's Yes button.
                if (mTakedPhotoList.isEmpty()) {
                    ToastEx.show("请拍摄举证照片");
                } else if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtRemark).getText())) {
                    ToastEx.show("请输入备注信息");
                } else {
                    MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_to_confirm_proof
                            , R.string.label_No, null
                            , R.string.label_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSave();
                                }
                            });
                }
            }
        });

        // These three calls rely on getMs285Entity returning the record for the passed TID; the
        // first call loads it and the other two reuse the cached copy.
        getTextView(R.id.txvPerson).setText(getMs285Entity().getPersonName());
        getTextView(R.id.txvDate).setText(getMs285Entity().getMonthName());
        getTextView(R.id.txvAmount).setText(NumberFormatUtils.getPrice(getMs285Entity().getTotalCoin()));
        // Redo mode shows the AuditRemark from the MS286 proof row for this record that is not
        // deleted and has StatusKey '03'; otherwise the bar is hidden.
        if (isReJuZhen()) {
            getView(R.id.layoutInfoBar).setVisibility(View.VISIBLE);
            getTextView(R.id.txvInfo).setText(DBHelper.getStringByArgs("" +
                    "select AuditRemark\n" +
                    "from MS286_PaymentMonthlyProof\n" +
                    "where MS285ID=?1\n" +
                    "and IsDelete=0\n" +
                    "and StatusKey='03';", new String[]{getMs285Tid()}));
        } else {
            getView(R.id.layoutInfoBar).setVisibility(View.GONE);
        }

        GridView gridView = ((GridView) findViewById(R.id.gridView1));
        // The adapter receives the shared list instance itself, and the assignment keeps it in
        // mAdapterPicList for the refresh calls elsewhere.
        gridView.setAdapter(mAdapterPicList = new PhotoPanelAdapter(this, mTakedPhotoList, true));
        gridView.setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final PhotoPanelEntity item) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {//Add
                    onTakePhotoClick();
                } else {
                    // For an existing photo, a two-entry menu opens. Index 0 opens the full-size
                    // viewer over the whole list, starting at the tapped position. Index 1 removes
                    // the entry and refreshes the grid.
                    new AlertDialog.Builder(mContext).setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图","删除")), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int recordPosition) {
                            switch (recordPosition) {
                                case 0:
                                    ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                        @Override
                                        public String getImagePath(PhotoPanelEntity kEditEntity) {
                                            return kEditEntity.getOriginalPath();
                                        }
                                    });
                                    break;
                                case 1:
                                    // List.remove(Object) removes the first element equal to the
                                    // tapped entry; the refresh afterwards updates both the grid
                                    // and the add tile.
                                    mTakedPhotoList.remove(item);
                                    mAdapterPicList.refresh();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();

                }
            }
        });
        // Whenever the adapter reports a change or invalidation, the add tile stays visible only
        // while fewer photos than the configured maximum are held. For example, with a maximum of
        // 9 the tile disappears once the ninth photo is added. onInvalidated reuses the same
        // logic.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < VSfaConfig.getImageMaxTakeCount());
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });
    }

    /**
     * The web call comes first, and the local save is the Runnable handed to invokeProof, so that
     * API decides when and whether it runs. ms285Tid is captured as a final local for the nested
     * callbacks.
     */
    private void onSave() {
        final String ms285Tid = getMs285Tid();
        MS285_PaymentMonthlyWebApi.JiFenCoin.invokeProof(mContext, getMs285Tid(), new Runnable() {
            @Override
            public void run() {
                try {
                    // The proof row and the picture rows are written inside one DBHelper
                    // transaction. If anything throws, control reaches the catch below and the
                    // screen stays open with its input.
                    DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Object, Object>() {
                        @Override
                        public Object runInTransaction(Object... args) {
                            // A new proof row gets a fresh UUID, IsDelete "0", StatusKey "01", the
                            // logged-in person and the current internal clock time; the audit
                            // fields are set to null explicitly.
                            MS286_PaymentMonthlyProofEntity entity = new MS286_PaymentMonthlyProofEntity();
                            entity.setTID(RandomUtils.getRrandomUUID());
                            entity.setIsDelete("0");
                            entity.setMS285ID(ms285Tid);
                            entity.setProofPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                            entity.setProofDateTime(VSfaInnerClock.getCurrentDateTime4DB());
                            entity.setProofRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
                            entity.setStatusKey("01");
                            entity.setAuditAccountID(null);
                            entity.setAuditPersonID(null);
                            entity.setAuditPersonName(null);
                            entity.setAuditDate(null);
                            entity.setAuditRemark(null);
                            new MS286_PaymentMonthlyProofEntity.DAO(mContext).save(entity);
                            // The proof row is queued for upload under its own TID, and the data
                            // upload service is started for it.
                            SyncTaskManager.createUploadData(entity.getTID(), "MS286_PaymentMonthlyProof", entity.getTID());
                            SyncService.startUploadDataService(mContext, "PaymentMonthlyProof", entity.getTID());

                            String prePath = VSfaConfig.getImageSDFile("").getAbsolutePath();
                            TS120_PaymentProofPicEntity.DAO picDao = new TS120_PaymentProofPicEntity.DAO(mContext);
                            // Each photo becomes one TS120 row linked to the proof by MS286ID,
                            // with Sequence taken from its list position; three photos get "0",
                            // "1" and "2". Every row is queued as data, and its image file is
                            // queued with the proof TID as the group key.
                            int photoIndex = 0;
                            for (PhotoPanelEntity photo : mTakedPhotoList) {
                                TS120_PaymentProofPicEntity picEntity = new TS120_PaymentProofPicEntity();
                                picEntity.setTID(RandomUtils.getRrandomUUID());
                                picEntity.setIsDelete("0");
                                picEntity.setMS286ID(entity.getTID());
                                picEntity.setPhotoURL(photo.getOriginalPath4save());
                                picEntity.setSequence(String.valueOf(photoIndex));
                                picDao.save(picEntity);
                                SyncTaskManager.createUploadData(entity.getTID(), "TS120_PaymentProofPic", picEntity.getTID());
                                SyncTaskManager.createUploadImage(entity.getTID(), picEntity.getPhotoURL());
                                photoIndex++;
                            }
                            // The image upload service starts only when at least one picture was
                            // queued.
                            if (mTakedPhotoList.size() > 0) {
                                SyncService.startUploadImageService(mContext, "PaymentMonthlyProofPhoto", entity.getTID());
                            }
                            return null;
                        }
                    });
                    // Reached only when the transaction returns without throwing. RESULT_OK tells
                    // a caller that used startActivityForResult that the proof was submitted.
                    ToastEx.show("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception ex) {
                    // The failure toast carries the exception message, and the log records the TID
                    // and the remark text.
                    ToastEx.show(String.format("保存申诉信息时出现未知异常:%s", ex.getMessage()));
                    LogEx.e(TAG, "ms285Tid=", ms285Tid, "edtRemark=", getTextView(R.id.edtRemark).getText(), ex);
                }
            }
        });
    }

    /**
     * Offers a choice between camera and gallery. A null selection is treated as the camera
     * choice, and unknown keys do nothing.
     */
    private void onTakePhotoClick() {
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择"
                , Arrays.asList(new KeyValueEntity("KEY_TAKE_PHOTO", "拍照")
                        , new KeyValueEntity("KEY_BY_FILE", "从相册选择")), null
                , new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity entity) {
                        return entity.getValue();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity a, KeyValueEntity b) {
                        // Entries count as equal when their keys match, whatever their display
                        // text.
                        return a.getKey().equals(b.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity singleItemData) {
                        String key = singleItemData == null ? "KEY_TAKE_PHOTO" : singleItemData.getKey();
                        switch (key) {
                            case "KEY_TAKE_PHOTO":
                                openImageOrFileChooser_TakePhoto();
                                break;
                            case "KEY_BY_FILE":
                                openImageOrFileChooser_ShowFileChooser();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Opens a system picker for openable images, wrapped in a chooser. If no app can handle it,
     * ActivityNotFoundException is caught and a long toast is shown instead.
     */
    private void openImageOrFileChooser_ShowFileChooser() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), new AvoidOnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Cancelled results and results without data are ignored, leaving the list
                    // untouched.
                    if (resultCode != RESULT_OK)
                        return;
                    if (data == null) {
                        return;
                    }
                    try {
                        // The content URI is mapped to a file path, and cookingImage then writes a
                        // resized copy. The list stores the copy's path, not the picked file; a
                        // blank path means processing failed, and nothing is added.
                        String filePath = UriUtils.getProviderOriginalFilePath(mContext, data.getData());
                        filePath = cookingImage(filePath);
                        if (TextUtils.isEmptyOrOnlyWhiteSpace(filePath)) return;
                        PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                        photoPanelEntity.setOriginalPath(filePath);
                        photoPanelEntity.setPhotoDate(VSfaInnerClock.getCurrentDateTime4DB());
                        mTakedPhotoList.add(photoPanelEntity);
                        mAdapterPicList.refresh();
                    } catch (Throwable ex) {
                        ToastEx.show("从相册选择照片出现未知异常:" + ex.getMessage());
                        LogEx.e(TAG, ex);
                    }
                }

                // Decodes the file scaled to the configured maximum size and saves it at the
                // configured quality into the user photo folder, returning the new path. If
                // decoding or saving fails, it shows a toast, logs an entry and returns null.
                private String cookingImage(String filePath) {
                    //处理拍照
                    Bitmap bitmap = ImageUtils.getResizedImage(filePath, VSfaConfig.getImageMaxSize());//限制图片大小

                    if (bitmap == null) {
                        LogEx.e(TAG, "拍照处理失败", filePath);
                        ToastEx.makeTextAndShowLong("拍照处理失败!");
                        return null;
                    }
                    String newFilePath = ImageUtils.saveBitmapToSd(bitmap, VSfaConfig.getImageQuantity(), VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getAbsolutePath());
                    // The bitmap is recycled right after saving, whether or not the save produced
                    // a path, so the decoded pixels are freed on both outcomes.
                    ImageUtils.recycleQuietly(bitmap);
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(newFilePath)) {
                        LogEx.e(getClass().getName(), "saveBitmapToSd失败！返回的新路径为空！", filePath);
                        ToastEx.makeTextAndShowLong("保存照片失败!");
                        return null;
                    }
                    return newFilePath;
                }
            });
        } catch (ActivityNotFoundException ex) {
            ToastEx.showLong(R.string.info_CanNotFoundGallery);
        }
    }

    /**
     * Opens the camera panel with the configured size and quality and a take limit reduced by the
     * photos already held. With a maximum of 9 and 3 photos held, at most 6 more can be taken.
     * Watermarking is off, and no existing photos are passed in.
     */
    private void openImageOrFileChooser_TakePhoto() {
        PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
        photoPanelArgs.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        photoPanelArgs.PhotoQuantity = VSfaConfig.getImageQuantity();
        photoPanelArgs.MaxPhotoTakeCount = VSfaConfig.getImageMaxTakeCount() - mTakedPhotoList.size();
        photoPanelArgs.StartMode = 1;
        photoPanelArgs.PhotoList = null;
        // Photos go into the parent directory of the user photo file path.
        photoPanelArgs.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        photoPanelArgs.mIsNeedAddWaterMark = false;
        PhotoPanelActivity.openPhotoPanel(mActivity, photoPanelArgs 
                ,new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != RESULT_OK)
                            return;
                        if (data == null) {
                            return;
                        }
                        // The panel returns its args in the result intent. A missing or empty
                        // PhotoList means nothing was taken; otherwise its photos are appended
                        // after the existing ones and the grid is refreshed.
                        PhotoPanelArgs photoPanelArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                        if (photoPanelArgs.PhotoList == null || photoPanelArgs.PhotoList.isEmpty()) {
                            return;
                        }
                        mTakedPhotoList.addAll(photoPanelArgs.PhotoList);
                        mAdapterPicList.refresh();
                    }
                });
    }
}
