/*
 * Runs a test screen for photo recognition. The user picks a recognition type with radio buttons
 * and takes photos in the embedded PhotoTakerGridViewFragment, then confirms in a dialog, and the
 * photos are sent through BaiduOcrWithPreOcrMode. The success callback refills mResultList with
 * per-photo error rows and key/value result rows, and then refreshes the adapter. mSelectType is
 * shared by three steps: the radio group writes it, the request uses it, and row rendering reads
 * it. mLastResponseId, set by the callback, lets button2 open the result view for the latest
 * response. Calls run in this order: onSaveClick, then checkIsHadError, then the confirm dialog,
 * then onSave, then onAiOcrSuccess.
 */
package net.fentalio.vsfa.v121v.ai.baidu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;

public class BaiduOcrWithPreOcrModeTestActivity extends VSfaBaseActivity {
    private static final String TAG = BaiduOcrWithPreOcrModeTestActivity.class.getSimpleName();
    /**
     * Created in initView_ResultList. The success callback checks it for null before refreshing.
     */
    private BaseAdapterEx3<KeyValueEntity> mResultAdapter;
    /**
     * Backs the result list. It is cleared and rebuilt on every successful response: rows with a
     * blank key are error messages, and all other rows are key/value recognition results.
     */
    private final List<KeyValueEntity> mResultList = new ArrayList<>();
    /**
     * Holds the response id of the last result received. It stays null until the first callback
     * and is passed as is to showRecognitionResultView4Lanz.
     */
    private String mLastResponseId;
    /**
     * Holds the recognition type, which is passed to the request and read again each time a row is
     * drawn. Rendering handles only 6 and 2, and 6 is the default, so btn1 starts checked.
     */
    private int mSelectType = 6;
    //region 初始化
    private void initData() {
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof PhotoTakerGridViewFragment){
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }
    private void initView() {
        setContentView(R.layout.activity_ai_ocr_test);
        initView_TitleBar();
        // The listener is registered before the initial setChecked below, so checking btn1 also
        // fires it and replaces mSelectType with btn1's tag converted by Utils.obj2int.
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the button that is now checked supplies its tag.
                if(getRadioButton(checkedId).isChecked()){
                    mSelectType = Utils.obj2int(getRadioButton(checkedId).getTag());
                }
            }
        });
        // Any value other than 6 or 2 leaves no radio button checked.
        switch (mSelectType){
            case 6:
                getRadioButton(R.id.btn1).setChecked(true);
                break;
            case 2:
                getRadioButton(R.id.btn0).setChecked(true);
                break;
        }
        getView(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        getView(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AI_OCR_Manager.showRecognitionResultView4Lanz(mContext,mLastResponseId);
            }
        });
        initView_ResultList();
    }
    private void initView_ResultList() {
        getListView(android.R.id.list).setAdapter(mResultAdapter = new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.item_view_only_text, mResultList) {
            // Created once per adapter and reused for product lookups when the type is 2.
            ProductUnitEntity.Dao mDAO = new ProductUnitEntity.Dao();
            @Override
            public void convertView(ViewHolder holder, KeyValueEntity itemData) {
                // Rows with a blank key carry an error message from the callback, which is shown
                // as plain text without HTML parsing.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(itemData.getKey())) {
                    ((TextView) holder.convertView).setText(itemData.getValue());
                } else {
                    String text = null;
                    // The type is read at draw time, so changing the radio selection reformats
                    // rows that are already shown. For a type other than 6 or 2, text stays null
                    // and the row is cleared.
                    switch (mSelectType){
                        case 6:
                            // The row number is 1-based: holder.position 0 shows 1. The key and
                            // value fill the name and detail lines.
                            text = String.format("识别序号：<font color='#787878'>%s</font><br/><br/>指标名称：<font color='#323232'>%s</font><br/><br/>识别详情：%s",
                                    holder.position + 1,
                                    itemData.getKey(),
                                    itemData.getValue());
                            break;
                        case 2:
                            // The key is treated as a product number. If no product is found, the
                            // name becomes a red not-found note and the unit is left empty.
                            ProductUnitEntity productEntity = mDAO.getProductEntityByProductNumber(itemData.getKey());
                            text = String.format("识别序号：<font color='#787878'>%s</font><br/><br/>产品编号：<font color='#323232'>%s</font><br/><br/>产品名称：%s<br/><br/>识别数量：<font color='#787878'><b>%s</b></font> %s",
                                    holder.position + 1,
                                    itemData.getKey(),
                                    productEntity == null ? "<font color='red'>(找不到对应的产品名称)</font>" : String.format("<font color='#323232'><b>%s</b></font>", productEntity.getProductName()),
                                    NumberUtils.getInt(itemData.getValue()),
                                    productEntity == null ? "" : productEntity.getUnit());
                            break;
                    }
                    ((TextView) holder.convertView).setText(null == text?null:Html.fromHtml(text));
                }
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
        getTextView(R.id.txvTitle).setText("AI OCR TEST");
    }
    //endregion
    private boolean checkIsHadError() {
        try{
            if(getPhotoTakerGridViewFragment().getTakedPhotoList().isEmpty()){
                ToastEx.showLong("照片不能为空！");
                return true;
            }
            return false;
        }catch (Exception ex){
            LogEx.e(TAG, "checkIsHadError", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return true;
        }
    }

    /**
     * Builds the request from the current mSelectType and fixed literal arguments. The result
     * arrives asynchronously through the listener.
     */
    private void onSave() {
        new BaiduOcrWithPreOcrMode(mContext,mSelectType,"","fkid","fkTableKey")
                        .startRequestResult(getPhotoTakerGridViewFragment().getTakedPhotoList(), new OnAiOcrSuccessListener() {
                            @Override
                            public void onAiOcrSuccess(AI_OCR_Result ocrResult) {
                                // The response can arrive after the screen starts finishing, or
                                // before the adapter exists. In either case it is dropped.
                                if(isFinishing() || mResultAdapter == null){
                                    return;
                                }
                                mLastResponseId = ocrResult.getResponseId();
                                mResultList.clear();

                                // Each photo with errors gets them joined by newlines, and a
                                // blank-key row is added whose number is the photo's 1-based index
                                // in the list. If the joined text is longer than 5 characters, the
                                // label on the photo is then replaced by a short pointer to the
                                // list.
                                if(ocrResult.isHadError()){
                                    for(PhotoPanelEntity photoPanelEntity:getPhotoTakerGridViewFragment().getTakedPhotoList()){
                                        List<String> errors = ocrResult.getErrors(photoPanelEntity.getOriginalPath());
                                        if(errors.isEmpty()){
                                            continue;
                                        }
                                        photoPanelEntity.setErrorInfo(android.text.TextUtils.join("\n",errors.toArray(new String[]{})));
                                        mResultList.add(new KeyValueEntity(null,String.format("第%d张识别有误:%s",getPhotoTakerGridViewFragment().getTakedPhotoList().indexOf(photoPanelEntity) + 1,photoPanelEntity.getErrorInfo().toString())));
                                        if(photoPanelEntity.getErrorInfo().length() > 5){
                                            photoPanelEntity.setErrorInfo("错误详情看列表");
                                        }
                                    }
                                    // Redraws the grid so that the error labels changed above
                                    // become visible.
                                    getPhotoTakerGridViewFragment().refreshPhotoList();
                                }
                                // Result rows are appended after any error rows, in the order
                                // ocrResult.keySet returns them.
                                for (String key : ocrResult.keySet()) {
                                    mResultList.add(new KeyValueEntity(key, ocrResult.getString(key)));
                                }
                                mResultAdapter.refresh();
                            }
                        });
    }

    /**
     * Looks the fragment up by id on every call, with no cached reference.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment(){
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    /**
     * The finishing check and the validation run before the confirm dialog. onSave runs only after
     * the positive answer, and the negative answer just closes the dialog.
     */
    private void onSaveClick() {
        if(isFinishing())
            return;
        if(checkIsHadError())
            return;
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认开始识别？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                }).create().show();
    }

}
