/*
 * A test screen that sends the photos from an embedded photo grid to the batch-mode OCR request
 * and lists what comes back. A radio group sets the recognition type for the request. The first
 * button first checks that at least one photo exists, then asks for confirmation, then calls
 * LanzOcrWithBatchMode.startRequestResult. The success callback clears and refills the shared
 * result list, marks failed photos in the grid and refreshes the adapter. The second button opens
 * the recognition result view for the last response id.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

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

public class LanzOcrWithBatchModeTestActivity extends VSfaBaseActivity {
    /**
     * Backing list for mResultAdapter. Rows with a blank key are error messages shown as plain
     * text. Rows with a key pair a product number with its recognized count.
     */
    private final List<KeyValueEntity> mResultList = new ArrayList<>();
    private static final String TAG = LanzOcrWithBatchModeTestActivity.class.getSimpleName();
    private BaseAdapterEx3<KeyValueEntity> mResultAdapter;
    /**
     * Recognition type sent with each request. It starts at 2, which is why btn0 is checked at
     * startup. After that it is overwritten from the checked radio button's tag.
     */
    private int mSelectType = 2;
    /**
     * Response id of the last successful callback. It is null until a request completes, and
     * button2 passes it to the result view.
     */
    private String mLastResponseId;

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
        getRadioGroup(R.id.radioGroup).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only a button that is checked supplies its tag, converted with Utils.obj2int, as
                // the new type.
                if (getRadioButton(id).isChecked())
                {
                    mSelectType = Utils.obj2int(getRadioButton(id).getTag());
                }
            }
        });
        // The listener is registered before this switch, so checking a button here also runs it
        // and sets mSelectType from that button's tag.
        switch (mSelectType)
        {
            case 0:
                break;
            case 1:
                break;
            case 2:
            getRadioButton(R.id.btn0).setChecked(true);
            break;
            case 3:
                break;
            case 4:
                break;
            case 6:
                getRadioButton(R.id.btn1).setChecked(true);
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
                AI_OCR_Manager.showRecognitionResultView4Lanz(mContext, mLastResponseId);
            }
        });
        initView_ResultList();
    }

    private void initView_ResultList() {
        // The adapter wraps mResultList itself, so onSave only has to change the list and call
        // refresh.
        getListView(android.R.id.list).setAdapter(mResultAdapter = new BaseAdapterEx3<KeyValueEntity>(mContext, R.layout.item_view_only_text, mResultList) {
            // One DAO per adapter, reused for every row's product lookup.
            ProductUnitEntity.Dao mDAO = new ProductUnitEntity.Dao();
            @Override
            public void convertView(ViewHolder viewHolder, KeyValueEntity model) {
                // Rows without a key are the error lines added by onSave and are shown as their
                // raw text.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(model.getKey())){
                    ((TextView)viewHolder.convertView).setText(model.getValue());
                    return;
                }
                // Looks up the product by the recognized key. When nothing matches, the row shows
                // a red not-found note and no unit. Example: key P1 with value "3" at position 0
                // shows sequence 1, number P1, the product name, and count 3 followed by the
                // product's unit.
                ProductUnitEntity productEntity = mDAO.getProductEntityByProductNumber(model.getKey());
                ((TextView)viewHolder.convertView).setText(Html.fromHtml(String.format("识别序号：<font color='#787878'>%s</font><br/><br/>产品编号：<font color='#323232'>%s</font><br/><br/>产品名称：%s<br/><br/>识别数量：<font color='#787878'><b>%s</b></font> %s",  viewHolder.position + 1, model.getKey(), productEntity == null? "<font color='red'>(找不到对应的产品名称)</font>":String.format("<font color='#323232'><b>%s</b></font>",productEntity.getProductName()), NumberUtils.getInt(model.getValue()), productEntity == null? "" : productEntity.getUnit())));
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

    private void initData() {
    }

    /**
     * Returns true when saving must stop. This happens when no photo has been taken (a toast is
     * shown) or when the check itself threw (the error is logged and shown in a message box).
     */
    private boolean checkIsHadError() {
        try {
            if (getPhotoTakerGridViewFragment().getTakedPhotoList().isEmpty())//必须拍照
            {
                ToastEx.showLong("照片不能为空！");
                return true;
            }
            return false;
        } catch (Exception ex) //检查填写的数据的有效性时出现未知异常
        {
            LogEx.e(TAG, "checkIsHadError", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return true;
        }
    }

    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment()
    {
        // Callers use the result directly, so the layout must contain a fragment with id
        // photo_taker.
        return (PhotoTakerGridViewFragment)getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    private void onSave() {
        // Passes the selected type and the grid's current photo list; the other string arguments
        // are left empty.
        LanzOcrWithBatchMode.startRequestResult(mContext, "", mSelectType, "", "", getPhotoTakerGridViewFragment().getTakedPhotoList(), new OnAiOcrSuccessListener() {
            @Override
            public void onAiOcrSuccess(AI_OCR_Result aiResult) {
                // The callback can arrive after the activity has started finishing, in which case
                // the result is dropped.
                if(isFinishing() || mResultAdapter == null) return;
                mLastResponseId = aiResult.getResponseId();
                mResultList.clear();
                // Error text from a previous run is cleared on every photo first, so the grid
                // shows only this result's errors.
                for(PhotoPanelEntity entity : getPhotoTakerGridViewFragment().getTakedPhotoList()){
                    entity.setErrorInfo(null);
                }
                if(aiResult.isHadError())
                {
                    for(PhotoPanelEntity entity : getPhotoTakerGridViewFragment().getTakedPhotoList()){
                        // Errors are matched to photos by original path, and a photo without
                        // errors adds no row.
                        List<String> errors = aiResult.getErrors(entity.getOriginalPath());
                        if(errors.isEmpty()) continue;

                        entity.setErrorInfo( android.text.TextUtils.join("\n", errors.toArray(new String[0])));
                        // The row number is the photo's 1-based position in the list; for example,
                        // the second photo gives 2.
                        mResultList.add(new KeyValueEntity(null, String.format("第%d张识别有误:%s",  getPhotoTakerGridViewFragment().getTakedPhotoList().indexOf(entity) + 1, entity.getErrorInfo().toString())));
                        // The full text goes into the list row. In the grid, any text longer than
                        // five characters is replaced by a short pointer to the list.
                        if(entity.getErrorInfo().length() > 5)
                            entity.setErrorInfo("错误详情看列表");
                    }
                }
                // Redraws the grid so the new or cleared error text appears.
                getPhotoTakerGridViewFragment().refreshPhotoList();

                // Recognized rows follow the error rows; each key is a product number and its
                // value the recognized count.
                for(String keyOfRecognizedResultTable : aiResult.keySet())
                {
                    mResultList.add(new KeyValueEntity(keyOfRecognizedResultTable, aiResult.getString(keyOfRecognizedResultTable)));
                }
                mResultAdapter.refresh();
            }
        });
    }

    private void onSaveClick() {
        // Clicks are ignored while the activity is closing.
        if (isFinishing()) return;
        //检查填写的数据的有效性
        if(checkIsHadError()) return;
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
                })
                .create().show();
    }
}
