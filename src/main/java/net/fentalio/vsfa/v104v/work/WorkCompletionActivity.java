/*
 * Shows the visit-completion screen. start passes an optional score and print template as extras.
 * onCreate shows the score panel only when rating is enabled and a score extra is present, and the
 * print button only when a template extra is present. Printing parses the template JSON back, adds
 * a print record and hands the template to PrintHelper; any exception shows an error box and is
 * logged with the JSON.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v007v.print.MakeCollectionsPrintTemplate;
import net.fentalio.vsfa.v007v.print.VSfaPrintRecord;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;

/**
 * 拜访完成界面
 * <ol>
 *     <li>开启评分时显示拜访评分</li>
 *     <li>有打印模版时显示打印按钮</li>
 * </ol>
 */
public class WorkCompletionActivity extends VSfaBaseActivity {
    private static final String TAG = "WorkCompletionActivity";
    /**
     * Extra keys; start and onCreate must use the same constants.
     */
    private static final String EXTRA_KEY_STR_VISIT_SCORE = "拜访评分值";
    private static final String EXTRA_KEY_STR_PRINT_TEMPLATE_JSON = "拜访单据打印模版JSON串";

    public static void start(String visitScore, MakeCollectionsPrintTemplate visitScorePrintConfigEntity){
        Intent intent = new Intent(VSfaApplication.getInstance(),WorkCompletionActivity.class);
        // The activity is started from the application context, not from an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A blank score is not put in the intent, so getStringExtra returns null and the score
        // panel stays hidden.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(visitScore))
            intent.putExtra(EXTRA_KEY_STR_VISIT_SCORE,visitScore);
        if(visitScorePrintConfigEntity != null)
            intent.putExtra(EXTRA_KEY_STR_PRINT_TEMPLATE_JSON,JsonUtils.toJson(visitScorePrintConfigEntity));
        VSfaApplication.getInstance().startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_completion);
        getTextView(net.fentalio.vsfa.R.id.txvTitle).setText("拜访完成");
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed();}
        });
        getView(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed();}
        });

        String visitScore = getIntent().getStringExtra(EXTRA_KEY_STR_VISIT_SCORE);
        // Both the rating switch and a score are needed; a score of "5" is shown as "+5".
        if (CM01_LesseeCM.isOpenPingFen() && visitScore != null) {
            getView(R.id.layout_visit_score).setVisibility(View.VISIBLE);
            getTextView(R.id.txvScore).setText(String.format("+%s",visitScore));
        } else {
            getView(R.id.layout_visit_score).setVisibility(View.GONE);
        }
        // Only the extra's presence is checked here; the JSON is parsed when the button is
        // clicked.
        if (getIntent().hasExtra(EXTRA_KEY_STR_PRINT_TEMPLATE_JSON)) {
            getView(R.id.btnPrint).setVisibility(View.VISIBLE);
            getView(R.id.btnPrint).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { onPrintClick();}
            });
        } else {
            getView(R.id.btnPrint).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }
    private void onPrintClick() {
        startPrint();
    }

    private void startPrint() {
        final String json = getIntent().getStringExtra(EXTRA_KEY_STR_PRINT_TEMPLATE_JSON);
        try {
            MakeCollectionsPrintTemplate printTemplate = JsonUtils.fromJson(json, MakeCollectionsPrintTemplate.class);
            // The record is added before printing, so it exists even if PrintHelper.Print then
            // throws.
            VSfaPrintRecord.addMakeCollectionsPrintRecord(printTemplate);
            PrintHelper.Print(mContext,printTemplate);
        } catch (Exception e) {
            MessageUtils.showErrorMessageBox(mContext, "打印出现未知异常", "可到“更多 - 设置 - 手机异常诊断 - 上传诊断日志”供技术人员排查问题.\n\n"+e.getMessage(), false);
            LogEx.e(TAG, "startPrint", "json", json, e);
        }
    }
}
