/*
 * Takes a six-digit payment password from an on-screen keypad, checks it with the server, and on
 * success saves a coin exchange application. onCreate reads the application header, its picture
 * list and, when the "TAG" extra is 2, its detail list from JSON intent extras. onClick moves a
 * digit counter and setTextContent writes each digit into its box; the sixth digit sends the check
 * request. onAsyncGetInterfaceCompleted branches on the result code, and on success onSave stamps
 * the returned serial number and saves online or offline, then queues the picture upload and
 * returns to ExchangeListActivity.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v109v.jmlb.entity.ConfirmPayResponse;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;
import net.fentalio.vsfa.v109v.jmlb.table.MS277_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS82_CoinApplyDetailEntity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivity;

// 确认支付密码界面
public class ConfirmPayActivityNew extends VSfaBaseActivity implements View.OnClickListener,
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ConfirmPayResponse>{
    /**
     * Number of digits typed so far; it selects the box the next digit goes into. Digit presses
     * after the sixth still raise it past 6 without writing anything, and the back key then sets
     * it to 5.
     */
    private  int tag = 0;
    /**
     * The six box values joined in order, sent as the "Password" request parameter.
     */
    private String password;
    /**
     * Action name passed to AsyncGetInterface for the password check.
     */
    private static final String url = "JML.Coin.VerifyPassword";
    private TextViewEx jmlcoin_confirm_pay1;
    private TextViewEx jmlcoin_confirm_pay2;
    private TextViewEx jmlcoin_confirm_pay3;
    private TextViewEx jmlcoin_confirm_pay4;
    private TextViewEx jmlcoin_confirm_pay5;
    private TextViewEx jmlcoin_confirm_pay6;
    private MS277_CoinApplyEntity mMS277_coinApplyEntity;
    private List<TS81_CoinApplyPicsEntity> mTS81_coinApplyPicsEntities;
    private List<TS82_CoinApplyDetailEntity> mTS82_coinApplyDetailEntities;
    /**
     * Read from the "TAG" extra; only the value 2 makes the detail list get read from the intent
     * and saved on the offline path.
     */
    private int FragmentTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        FragmentTag = getIntent().getIntExtra("TAG",0);
        mMS277_coinApplyEntity = JsonUtils.fromJson(getIntent().getStringExtra("ms203_coinApplyEntity"), MS277_CoinApplyEntity.class);
        mTS81_coinApplyPicsEntities = JsonUtils.fromJson(getIntent().getStringExtra("ts81list"), new TypeToken<List<TS81_CoinApplyPicsEntity>>() {
        }.getType());
        // Starts as an empty list so the online save still has a "TS82s" value when TAG is not 2.
        mTS82_coinApplyDetailEntities = new ArrayList<>();
        if (FragmentTag == 2) {
            mTS82_coinApplyDetailEntities = JsonUtils.fromJson(getIntent().getStringExtra("ts82list"),
                    new TypeToken<List<TS82_CoinApplyDetailEntity>>(){}.getType());
        }
        getImageButton(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_confirmPay_title);
        // Shows the "ExchangeCoin" extra formatted by getPrice, or 0 when the extra is absent.
        this.getTextView(R.id.jmlcoin_confirm_pay).setText(NumberFormatUtils.getPrice(getIntent().getDoubleExtra("ExchangeCoin", 0)));
        jmlcoin_confirm_pay1 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay1);
        jmlcoin_confirm_pay2 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay2);
        jmlcoin_confirm_pay3 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay3);
        jmlcoin_confirm_pay4 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay4);
        jmlcoin_confirm_pay5 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay5);
        jmlcoin_confirm_pay6 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay6);

        this.getButton(R.id.jmlcoin_confirm_num1).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num2).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num3).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num4).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num5).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num6).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num7).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num8).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num9).setOnClickListener(this);
        this.getButton(R.id.jmlcoin_confirm_num0).setOnClickListener(this);
        this.getImageView(R.id.jmlcoin_confirm_num_back).setOnClickListener(this);
        // The statement link is underlined and gets a click handler, but INVISIBLE below hides it
        // while keeping its layout space, and a hidden view gets no clicks.
        this.getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setAntiAlias(true);
        this.getTextView(R.id.jmlcoin_confirmPay_statement).setOnClickListener(this);
        this.getTextView(R.id.jmlcoin_confirmPay_statement).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                return;
            // Each digit case raises the counter first and then writes into the box with that
            // number; for example, with three digits shown, tag goes from 3 to 4 and the digit
            // lands in box 4.
            case R.id.jmlcoin_confirm_num1:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"1");
                }
                break;
            case R.id.jmlcoin_confirm_num2:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"2");
                }
                break;
            case R.id.jmlcoin_confirm_num3:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"3");
                }
                break;
            case R.id.jmlcoin_confirm_num4:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"4");
                }
                break;
            case R.id.jmlcoin_confirm_num5:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"5");
                }
                break;
            case R.id.jmlcoin_confirm_num6:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"6");
                }
                break;
            case R.id.jmlcoin_confirm_num7:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"7");
                }
                break;
            case R.id.jmlcoin_confirm_num8:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"8");
                }
                break;
            case R.id.jmlcoin_confirm_num9:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"9");
                }
                break;
            case R.id.jmlcoin_confirm_num0:
                tag += 1;
                if (tag <= 6) {
                    setTextContent(tag,"0");
                }
                break;
            // When tag is 6 or more, box 6 is cleared and tag is set to 5. Otherwise the box at
            // the current position is cleared and tag drops by one; at tag 0, setTextContent(0,
            // "") matches no box and tag stays 0.
            case R.id.jmlcoin_confirm_num_back:
                if (tag >= 6) {
                    jmlcoin_confirm_pay6.setText("");
                    tag = 5;
                } else {
                    setTextContent(tag,"");
                    if (tag >=1) {
                        tag--;
                    }
                }
                break;
            case R.id.jmlcoin_confirmPay_statement:
                // Opens the disclaimer page in WebActivity with request code 5000.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Pay/DisclaimerPage.html", ""));
                startActivityForResult(intent, 5000);
                break;
        }
    }

    /**
     * Positions 1 to 6 map to the six boxes, and any other value is ignored. Only position 6 sends
     * the request, and the back key only calls this while tag is below 6, so clearing a box never
     * sends it.
     */
    private void setTextContent(int textView, String content) {
        switch (textView) {
            case 1:
                jmlcoin_confirm_pay1.setText(content);
                break;
            case 2:
                jmlcoin_confirm_pay2.setText(content);
                break;
            case 3:
                jmlcoin_confirm_pay3.setText(content);
                break;
            case 4:
                jmlcoin_confirm_pay4.setText(content);
                break;
            case 5:
                jmlcoin_confirm_pay5.setText(content);
                break;
            case 6:
                jmlcoin_confirm_pay6.setText(content);
                password = getTextContent();
                // With no network the request is skipped, but all six boxes stay filled. The user
                // must press back and type the last digit again, which brings tag back to 6 and
                // sends the request again.
                if (!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.show(R.string.info_NoNetAvailable);
                    return;
                }
                new AsyncGetInterface<>(this,
                        url,
                        this,
                        ConfirmPayResponse.class)
                        .addRequestParams("Password", password)
                        .setDialogMessage("验证中...")
                        .execute();
                break;
        }
    }

    /**
     * Joins the trimmed box texts from box 1 to box 6. Empty boxes add nothing, so the result can
     * be shorter than six characters.
     */
    private String getTextContent() {
        return jmlcoin_confirm_pay1.getText().toString().trim()
                + jmlcoin_confirm_pay2.getText().toString().trim()
                + jmlcoin_confirm_pay3.getText().toString().trim()
                + jmlcoin_confirm_pay4.getText().toString().trim()
                + jmlcoin_confirm_pay5.getText().toString().trim()
                + jmlcoin_confirm_pay6.getText().toString().trim();
    }

    @Override
    public void onAsyncGetInterfaceCompleted(ConfirmPayResponse result) throws Exception {
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        if (!result.isResultHadError()) {
            ToastEx.show("申请兑换成功");
            // The serial number from the response is passed into onSave, which copies it onto the
            // application header.
            onSave(result.Data.getSerialNumber());
        } else if (result.ResultCode == 403) {
            MessageUtils.showOkMessageBox(this, "信息", "密码错误，请重新输入");
            clearTextViews();
        }
        else if (result.ResultCode == 405) {
            clearTextViews();
            // For code 405 the user can open ChangePayPasswordActivity with request code 8000 or
            // cancel. The boxes are already cleared either way.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("信息");
            builder.setMessage("输入的密码为初始密码，请修改支付密码后再试");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ConfirmPayActivityNew.this, ChangePayPasswordActivity.class);

                    startActivityForResult(intent, 8000);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else if (result.ResultCode == 500) {
            ToastEx.show("处理失败");
            clearTextViews();
        } else {
            MessageUtils.showOkMessageBox(this, "信息", result.Message);
        }
    }

    /**
     * Setting tag back to 0 makes the next digit go into box 1.
     */
    private void clearTextViews() {
        jmlcoin_confirm_pay1.setText("");
        jmlcoin_confirm_pay2.setText("");
        jmlcoin_confirm_pay3.setText("");
        jmlcoin_confirm_pay4.setText("");
        jmlcoin_confirm_pay5.setText("");
        jmlcoin_confirm_pay6.setText("");
        tag = 0;
    }

    @Override
    public void onBackPressed() {
        // setResult must come before finish so the calling screen receives RESULT_OK with this
        // intent.
        Intent intent = new Intent();
        intent.setClass(this, ApplyforExchangeActivity.class);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    /**
     * The serial number is set before either path runs, so both the local save and the server save
     * carry it. CM01_LesseeCM.isCoinNeedOnline decides which path is used.
     */
    private void onSave(String serialNumber) {
        mMS277_coinApplyEntity.setApplySerialNumber(serialNumber);
        if (CM01_LesseeCM.isCoinNeedOnline()) {
            onSave_online();
        } else {
            onSave_offline();
        }
    }
    private void onSave_offline() {
        // One batch id groups the header, picture and detail upload tasks, and SyncService then
        // starts uploading that batch. Each table is saved locally before its upload task is
        // created.
        String uploadBatchId = RandomUtils.getRrandomUUID();

        new MS277_CoinApplyEntity.DAO(this).save(mMS277_coinApplyEntity);
        SyncTaskManager.createUploadData(uploadBatchId, "MS277_CoinApply", mMS277_coinApplyEntity.getTID());

        new TS81_CoinApplyPicsEntity.DAO(this).save(mTS81_coinApplyPicsEntities);
        SyncTaskManager.createUploadData(uploadBatchId, "TS81_CoinApplyPics", "TID", mTS81_coinApplyPicsEntities);

        // Detail rows are saved and queued only when the screen was opened with TAG 2.
        if (FragmentTag == 2 ) {
            new TS82_CoinApplyDetailEntity.DAO(this).save(mTS82_coinApplyDetailEntities);
            SyncTaskManager.createUploadData(this, uploadBatchId, "TS82_CoinApplyDetail", "TID", mTS82_coinApplyDetailEntities);
        }

        SyncService.startUploadDataService(this, "CoinApply", uploadBatchId);

        // The offline path moves on at once after starting the services, without waiting for the
        // upload to finish.
        onSave_uploadImage();
        onSave_success();
    }

    private void onSave_online() {
        try {
            // Sends the header and both lists in one CoinApplySave request. On error a message box
            // is shown and the screen stays open. Only on success are the pictures queued and the
            // screen left.
            new AsyncGetInterface4.AsyncGetInterface4Api
                    .Builder<>()
                    .setActionName("JML.CoinV2.CoinApplySave")
                    .addRequestParams("MS277", mMS277_coinApplyEntity)
                    .addRequestParams("TS81s", mTS81_coinApplyPicsEntities)
                    .addRequestParams("TS82s", mTS82_coinApplyDetailEntities)
                    .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                        @Override
                        public void onRequestError(Exception e) {
                            MessageUtils.showErrorMessageBox(mContext, "保存失败", e.getMessage(), false);
                        }
                    })
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                        @Override
                        public void onRequestSuccess(AsyncEmptyEntity entity) {
                            onSave_uploadImage();
                            onSave_success();
                        }
                    })
                    .requestAsyncWithDialog(mContext, AsyncEmptyEntity.class);

        } catch (Exception ex) {
            LogEx.e(this.getClass().getSimpleName(), "save2server", ex);
            MessageUtils.showErrorMessageBox(mContext, "保存执行失败", ex.getMessage(), false);
        }
    }

    private void onSave_success() {
        Intent intent = new Intent(this, ExchangeListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ExchangeListActivity to the front and removes
        // the activities above it in the task, and this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * 保存成功后，生成图片上传任务
     */
    private void onSave_uploadImage() {
        // The "photo" suffix keeps the picture batch id separate from the data batch id.
        // "ApplyPicURL" names the field of the picture entities that is used for the upload.
        String uploadBatchId = RandomUtils.getRrandomUUID() + "photo";
        SyncTaskManager.createUploadImage(uploadBatchId, "ApplyPicURL", mTS81_coinApplyPicsEntities);
        SyncService.startUploadImageService(ConfirmPayActivityNew.this, "CoinApplyPhoto", uploadBatchId);
    }
}
