/*
 * Runs AI recognition on photos taken for a visit and shows the products it found, so the user can
 * confirm the result before it goes back to the caller. onAttachFragment restores the saved photos
 * into the photo fragment and registers this activity as its listener. onCreate builds the views
 * and starts a first recognition run. Every photo change clears the shared state (mResultList,
 * mLastAiOcrResult, mLastErrorInfoText) and calls requestResult, which sends the photos to the
 * provider and mode that AI_OCR_Manager reports. The success callback fills that state again, and
 * the save button returns mLastAiOcrResult only when checkIsHadError finds nothing to block it.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v004v.camera.BuiltInCameraStartHelper;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.SellFragment_MPU;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrWithPreOcrMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithBatchMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPhotomosaicMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPreUploadMode;

public class AI_OCR_ResultPreview4AutoOrderActivity extends VSfaBaseActivity implements PhotoTakerGridViewFragment.onPhotoChangedListener
{
    /**
     * Fixed OCR type 2, passed to each OCR mode, the visit state, the photo fragment and the index
     * state, so all of them key their data by the same type.
     */
    public int getSelectOcrType(){
        return 2;
    }

    private static final String TAG = AI_OCR_ResultPreview4AutoOrderActivity.class.getSimpleName();
    /**
     * Intent extra keys written by start and read back through BundleHelper.getArgs by getVisitId,
     * getFKID and getFKTableKey.
     */
    private static final String EXTRA_KEY_STR_VISIT_ID = "VisitId";
    private static final String EXTRA_KEY_STR_FKID = "FKID";
    private static final String EXTRA_KEY_STR_FKTableKey ="FKTableKey";
    /**
     * Created lazily by getVisitState; read it through that method, not this field.
     */
    private AI_OCR_StateManager.VisitState mState;
    /**
     * This field and the next are built on first use and then reused for every later request in
     * this activity.
     */
    private LanzOcrWithPreUploadMode mLanzOcrWithPreUploadMode;
    private BaiduOcrWithPreOcrMode mBaiduOcrWithPreOcrMode;
    /**
     * Null until a success callback arrives and reset by each onPhotoTaked, so a non-null value
     * always belongs to the current photo list; checkIsHadError blocks saving while it is null.
     */
    private AI_OCR_Result mLastAiOcrResult;
    private final List<AiProductInfo> mResultList = new ArrayList<>();
    private BaseAdapterEx3<AiProductInfo> mResultAdapter;
    /**
     * Non-empty only when the last result reported errors for some photo; checkIsHadError shows a
     * retry dialog if the text contains "超时" and a plain error box otherwise.
     */
    private final StringBuilder mLastErrorInfoText = new StringBuilder();
    /**
     * Used both for each row's belong name and for the per-belong totals, so the list and the
     * total line use the same names.
     */
    private final ProductPinLeiOrFenLeiEntity.Dao mPinLeiDAO = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());

    /**
     * Throws before any Intent is built when OpenCamera cannot be used, so callers must be ready
     * for a RuntimeException.
     */
    public static void start(AvoidOnActivityResultStarter avoidOnActivityResultStarter,String visitId,String fkid,String fkTableKey ,OnAiOcrSuccessListener onAiOcrSuccessListener){
        if(!BuiltInCameraStartHelper.isCanUseOpenCamera()){
            throw new RuntimeException("当前系统版本过低,不支持使用OpenCamera相机");
        }
        Intent intent = new Intent(avoidOnActivityResultStarter.getContext(), AI_OCR_ResultPreview4AutoOrderActivity.class);
        intent.putExtra(EXTRA_KEY_STR_VISIT_ID,visitId);
        intent.putExtra(EXTRA_KEY_STR_FKID,fkid);
        intent.putExtra(EXTRA_KEY_STR_FKTableKey,fkTableKey);
        avoidOnActivityResultStarter.startActivityForResult(intent, onAiOcrSuccessListener);
    }

    /**
     * Returns true when saving must be blocked, checking in order: no photos, no result yet, then
     * error text from the last result. Any exception also returns true, so a failed check never
     * lets the save go through.
     */
    private boolean checkIsHadError() {
        try{
            if(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList().isEmpty()){
                ToastEx.showLong("照片不能为空！");
                return true;
            }
            if(mLastAiOcrResult == null){
                ToastEx.showLong("请先开始识别！");
                return true;
            }
            if(mLastErrorInfoText.length()>0){
                if(mLastErrorInfoText.indexOf("超时") != -1){
                    new AlertDialog.Builder(mContext)
                            .setCancelable(false)
                            .setTitle("识别超时")
                            .setMessage(mLastErrorInfoText.toString())
                            .setNegativeButton("去删除", null)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry runs the whole recognition again on the current
                                    // photos, which also clears the old result and error text;
                                    // "去删除" only closes the dialog so the user can remove photos.
                                    onPhotoTaked(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList());
                                }
                            })
                            .show();
                }else {
                    MessageUtils.showErrorMessageBox(getContext(),"自动识别失败",mLastErrorInfoText.toString(),false);
                }
                return true;
            }else {
                return false;
            }
        }catch (Exception ex){
            LogEx.e(TAG,"checkIsHadError",ex);
            MessageUtils.showErrorMessageBox(this,"检测填写的数据有效性时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n"+ex.getMessage(),false);
            return true;
        }
    }


    public BaiduOcrWithPreOcrMode getBaiduOcrWithPreOcrModeInstance() {
        if(mBaiduOcrWithPreOcrMode == null){
            mBaiduOcrWithPreOcrMode = new BaiduOcrWithPreOcrMode(this,getSelectOcrType(),getVisitId(),getFKID(),getFKTableKey());
        }
        return mBaiduOcrWithPreOcrMode;
    }

    public String getFKID() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_FKID);
    }
    public String getFKTableKey() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_FKTableKey);
    }

    public LanzOcrWithPreUploadMode getLanzOcrWithPreUploadModeInstance() {
        if(mLanzOcrWithPreUploadMode == null){
            mLanzOcrWithPreUploadMode = new LanzOcrWithPreUploadMode(this,getSelectOcrType(),getVisitId(),getFKID(),getFKTableKey());
        }
        return mLanzOcrWithPreUploadMode;
    }

    private PhotoTakerGridViewFragment4Ai getPhotoTakerGridViewFragment4Ai(){
        return (PhotoTakerGridViewFragment4Ai)getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    public String getVisitId() {
        return BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_VISIT_ID);
    }

    /**
     * Built on first call from the visit id and the fixed OCR type; the fragment restore, the
     * result-view lookups and onPhotoDeleted all share this instance.
     */
    private AI_OCR_StateManager.VisitState getVisitState() {
        if(mState == null){
            mState = AI_OCR_StateManager.newVisitStateInstance(mContext,getVisitId(),getSelectOcrType());
        }
        return mState;
    }

    private void initView() {
        // Must run before any call to onPhotoTaked, because this layout holds the photo_taker
        // fragment and the list that mResultAdapter is bound to.
        setContentView(R.layout.activity_ai_ocr_result_for_order);
        initView_TitleBar();
        initView_ResultList();
        getView(R.id.txvTotalCount).setVisibility(View.VISIBLE);
        getView(R.id.btnSure).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        }));
    }

    private void initView_ResultList() {
        getListView(android.R.id.list).setEmptyView(getView(android.R.id.empty));
        // The adapter is stored in mResultAdapter in the same expression; onPhotoTaked and the
        // success callback call refresh on it, so this must run first.
        getListView(android.R.id.list).setAdapter(mResultAdapter = new BaseAdapterEx3<AiProductInfo>(mContext,R.layout.item_view_only_text,mResultList) {
            @Override
            public void convertView(ViewHolder vh, AiProductInfo aiProductInfo) {
                // A null entity means the product number had no match. The row then shows a red
                // notice after the number and leaves the name and unit blank. The position is
                // shown 1-based, so the first row reads "识别序号：1".
                boolean isProductNonExist = aiProductInfo.ProductEntity == null;
                ((TextView) vh.convertView).setText(Html.fromHtml(String.format("识别序号：<font color='#787878'>%s</font><br/><br/>产品编号：<font color='#323232'>%s</font>(%s)<br/><br/>产品名称：%s<br/><br/>识别数量：<font color='#787878'><b>%s</b></font> %s",
                        vh.position + 1,
                        aiProductInfo.ProductNumber,
                        isProductNonExist?"<font color='red'>找不到对应的产品信息</font>":String.format("<font color='#323232'>%s</font>", mPinLeiDAO.getBelongNameByBelongKey(aiProductInfo.ProductEntity.getProductBelongKey())),
                        isProductNonExist?"":String.format("<font color='#323232'><b>%s</b></font>", aiProductInfo.ProductEntity.getProductName()),
                        NumberUtils.getInt(aiProductInfo.Count),
                        isProductNonExist?"":aiProductInfo.ProductEntity.getUnit())));
            }
        });
    }

    private void initView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("自动识别结果");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Restores the photos saved in the visit state and passes the ids and OCR type the
        // fragment needs. Provider 1 opens the editable result view when a photo is tapped,
        // provider 2 adds a "查看结果图示" menu entry, and any other provider value adds neither. This
        // activity is set as the photo listener last, after the fragment is set up.
        if(fragment instanceof PhotoTakerGridViewFragment4Ai ){
            PhotoTakerGridViewFragment4Ai photoTakerGridViewFragment = ((PhotoTakerGridViewFragment4Ai) fragment);
            photoTakerGridViewFragment.setTakedPhotoList(restoreData_getTakedPhotoList());
            photoTakerGridViewFragment.setEnableStartPreUploadAiOcrCamera(AI_OCR_Manager.isEnableStartPreUploadAiOcrCamera4AutoOrder());
            photoTakerGridViewFragment.setSelectOcrType(getSelectOcrType());
            photoTakerGridViewFragment.setVisitId(getVisitId());
            photoTakerGridViewFragment.setFKID(getFKID());
            photoTakerGridViewFragment.setFKTableKey(getFKTableKey());
            switch(AI_OCR_Manager.getAiOcrProvider()){
                case 1: // Baidu
                    photoTakerGridViewFragment.setOnPhotoItemClick(new Runnable1<PhotoPanelEntity>() {
                        @Override
                        public void run(PhotoPanelEntity photoPanelEntity) {
                            onPhotoItemClick(photoPanelEntity);
                        }
                    });
                    break;
                case 2: // Lanz
                    photoTakerGridViewFragment.addNewOnClickMenu("查看结果图示", new Runnable1<PhotoPanelEntity>() {
                        @Override
                        public void run(PhotoPanelEntity photoPanelEntity) {
                            switch (AI_OCR_Manager.getAiOcrMode()){
                                case "MODE_PHOTOMOSAIC":
                                case "BATCH":
                                    // In these two modes the response id is looked up by an image
                                    // UUID derived from the whole taken list, so every photo shows
                                    // the same result view. PRE_UPLOAD looks it up per clicked
                                    // photo. Any other mode does nothing.
                                    String imageUUID = AI_OCR_StateManager.getImageUUID4BatchMode(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList(),null);
                                    AI_OCR_Manager.showRecognitionResultView4Lanz(mContext,getVisitState().getResponseIdByImageUUID(imageUUID));
                                    break;
                                case "PRE_UPLOAD":
                                    AI_OCR_Manager.showRecognitionResultView4Lanz(mContext,getVisitState().getResponseIdByPhotoPanelEntity(photoPanelEntity));
                                    break;

                            }
                        }
                    });
                    break;
            }
            photoTakerGridViewFragment.setOnPhotoTakedListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // First recognition run on the restored photos. With no photos it only shows a toast and
        // removes this visit from the index state.
        onPhotoTaked(getPhotoTakerGridViewFragment4Ai().getTakedPhotoList());
    }

    @Override
    public void onPhotoDeleted(List<PhotoPanelEntity> photoTakedList) {
        // An empty list clears the saved photos in the visit state, so reopening the screen does
        // not bring back deleted photos.
        if(photoTakedList.isEmpty()){
            getVisitState().setLastOcrPhotos(null);
        }
        onPhotoTaked(photoTakedList);
    }

    private void onPhotoItemClick(PhotoPanelEntity photoItem) {
        final List<PhotoPanelEntity> takedPhotoList = getPhotoTakerGridViewFragment4Ai().getTakedPhotoList();
        // The delete callback keeps only the photos whose original path was not deleted. It runs
        // onPhotoDeleted, which starts a new recognition, before giving the filtered list to the
        // fragment.
        AI_OCR_Manager.showRecognitionResultView4BaiduWithEditMode(mContext, getVisitId(), getSelectOcrType(),takedPhotoList,photoItem,new AI_OCR_ResultPreviewShowBigPicActivity.OnDeletedListener(){
            @Override
            protected void onDeleted(List<String> deletedPhotoPathList) {
                List<PhotoPanelEntity> newPhotoList = new ArrayList<>();
                for(PhotoPanelEntity photoInfoItem:getPhotoTakerGridViewFragment4Ai().getTakedPhotoList()){
                    if(deletedPhotoPathList.contains(photoInfoItem.getOriginalPath())){
                        continue;
                    }
                    newPhotoList.add(photoInfoItem);
                }
                onPhotoDeleted(newPhotoList);
                getPhotoTakerGridViewFragment4Ai().setTakedPhotoList(newPhotoList);
            }
        });
    }

    @Override
    public void onPhotoTaked(List<PhotoPanelEntity> photoTakedList) {
        // The old result, rows, error text and cached auto-order info are all cleared before any
        // new request, so a stale result cannot be saved while the new one is pending.
        mResultList.clear();
        mResultAdapter.refresh();
        mLastAiOcrResult = null;
        mLastErrorInfoText.delete(0,mLastErrorInfoText.length());
        AI_OCR_Manager.clearAutoOrderCachedInfo(getVisitId());
        // With no photos, no request is sent and mLastAiOcrResult stays null, so checkIsHadError
        // keeps blocking the save.
        if(photoTakedList.isEmpty()){
            ToastEx.showLong("没有照片可以识别");
            AI_OCR_StateManager.getIndexStateSingleInstance().deleteVisitId(getVisitId(),getSelectOcrType());
            return;
        }
        requestResult(photoTakedList);
    }

    private void onSave() {
        Intent data = new Intent();
        // Reached only from the confirm dialog after checkIsHadError returned false, so the result
        // here is non-null and has no error text.
        data.putExtra("AI_OCR_RESULT",mLastAiOcrResult);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSaveClick() {
        // Ignores clicks that arrive while the activity is already closing.
        if(isFinishing()){
            return;
        }
        if(!checkIsHadError()){
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.label_save)
                    .setCancelable(true)
                    .setMessage("确认使用当前识别结果？")
                    .setNegativeButton(R.string.answer_no,null)
                    .setPositiveButton(R.string.answer_yes,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSave();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Builds one success callback shared by all providers and modes, then sends the request to the
     * matching one. An unknown provider or mode sends nothing, which leaves the result null and
     * saving blocked.
     */
    private void requestResult(final List<PhotoPanelEntity> takedPhotoList){
        OnAiOcrSuccessListener aiOcrSuccessListener =  new OnAiOcrSuccessListener(){
            @Override
            public void onAiOcrSuccess(AI_OCR_Result aiOcrResult) {
                // Drops a callback that arrives while the activity is finishing, so a late
                // response does not touch views or state.
                if(isFinishing() || mResultAdapter == null){
                    return;
                }
                mLastAiOcrResult = aiOcrResult;
                mLastErrorInfoText.delete(0,mLastErrorInfoText.length());
                // Error text is built per photo with a 1-based number, one error per indented
                // line. For example, errors on the second photo start with "第2张照片:". The prefix is
                // inserted only after logging, so the log holds the bare list. Every photo's error
                // info is set from this result, so an error-free result clears them all.
                int photoCount = takedPhotoList.size();
                for(int i=0;i<photoCount;i++){
                    PhotoPanelEntity photoInfoItem = takedPhotoList.get(i);
                    List<String> errorList = aiOcrResult.getErrors(photoInfoItem.getOriginalPath());
                    if(errorList.isEmpty()){
                        photoInfoItem.setErrorInfo(null);
                    }else{
                        photoInfoItem.setErrorInfo(TextUtils.join("\n", errorList.toArray(new String[0])));
                        mLastErrorInfoText.append("第").append(i+1).append("张照片:");
                        mLastErrorInfoText.append("\n　　");
                        mLastErrorInfoText.append(TextUtils.join("\n　　", errorList.toArray(new String[0])));
                        mLastErrorInfoText.append("\n");
                    }
                }
                getPhotoTakerGridViewFragment4Ai().refreshPhotoList();
                // The header is added only to the text kept for the dialog; the warning log above
                // already holds the bare per-photo list.
                if(aiOcrResult.isHadError()){
                    LogEx.w(TAG,"自动识别失败=",mLastErrorInfoText);
                    mLastErrorInfoText.insert(0,"请删除以下照片后重新开始识别:\n\n");
                }
                mResultList.clear();
                ProductUnitEntity.Dao productDao = new ProductUnitEntity.Dao();
                // The LinkedHashMap keeps belong names in first-seen order. Counts are added per
                // name: if products A with "3" and B with "2" share a belong name X, the total
                // line shows X with 5.
                Map<String,Integer> summaryByBelongName = new LinkedHashMap<>();
                for(String key:aiOcrResult.keySet()){
                    AiProductInfo aiProductInfo = new AiProductInfo();
                    aiProductInfo.ProductNumber = key;
                    aiProductInfo.Count = aiOcrResult.getString(key);
                    // Looks each key up as a product number; a miss leaves ProductEntity null, and
                    // that row shows the not-found notice.
                    aiProductInfo.ProductEntity = productDao.getProductEntityByProductNumber(aiProductInfo.ProductNumber);
                    mResultList.add(aiProductInfo);
                    // Products with no entity pass a null belong key, so all of them are counted
                    // under whatever name the DAO returns for null.
                    String belongName = mPinLeiDAO.getBelongNameByBelongKey(aiProductInfo.ProductEntity == null?null:aiProductInfo.ProductEntity.getProductBelongKey());
                    Integer preTotalProductCount = summaryByBelongName.get(belongName);
                    if (preTotalProductCount == null) {
                        preTotalProductCount = 0;
                    }
                    summaryByBelongName.put(belongName, preTotalProductCount + Utils.obj2int(aiProductInfo.Count));
                }
                mResultAdapter.refresh();
                // Refreshes the list first, then writes the per-belong totals into the
                // always-visible total line set up in initView.
                getTextView(R.id.txvTotalCount).setText(SellFragment_MPU.getTotalInfoDisplayString(summaryByBelongName));
            }
        };
        switch(AI_OCR_Manager.getAiOcrProvider()){
            case 1: // Baidu
                getBaiduOcrWithPreOcrModeInstance().startRequestResult(takedPhotoList,aiOcrSuccessListener);
                break;
            case 2: // Lanz
                switch (AI_OCR_Manager.getAiOcrMode()){
                    case "MODE_PHOTOMOSAIC":
                        LanzOcrWithPhotomosaicMode.startRequestResult(this,getVisitId(), getSelectOcrType(),getFKID(), getFKTableKey(), takedPhotoList, aiOcrSuccessListener);
                        break;
                    case "BATCH":
                        LanzOcrWithBatchMode.startRequestResult(this,getVisitId(), getSelectOcrType(), getFKID(), getFKTableKey(),takedPhotoList, aiOcrSuccessListener);
                        break;
                    case "PRE_UPLOAD":
                        getLanzOcrWithPreUploadModeInstance().startRequestResult(takedPhotoList, aiOcrSuccessListener);
                        break;
                }
                break;
        }
    }

    /**
     * Reads the photos saved in the visit state, so onAttachFragment can restore the previous
     * session's photos into the fragment.
     */
    private List<PhotoPanelEntity> restoreData_getTakedPhotoList(){
        return getVisitState().getLastOcrPhotos();
    }

    /**
     * One result row: the recognized product number, its count as a string from the result, and
     * the matching product entity, or null if none was found.
     */
    static class AiProductInfo{
        ProductUnitEntity ProductEntity;
        String ProductNumber;
        String Count;
    }
}
