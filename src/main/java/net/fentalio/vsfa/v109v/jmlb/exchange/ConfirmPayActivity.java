/*
 * A six-digit payment-password screen for a coin exchange application, which submits a prepared
 * exchange application once the server accepts the password. onCreate reads the pending
 * application record, its picture rows and, when the TAG extra is 2, its detail rows from JSON
 * intent extras, then wires ten digit buttons and a backspace key to onClick. Each digit press
 * advances the shared counter tag and fills the next of six boxes. Filling the sixth box joins the
 * boxes into a password and sends it for verification. The reply arrives in
 * onAsyncGetInterfaceCompleted: success stores and queues the records for upload and returns to
 * the exchange list, while error codes clear the boxes or offer a password change.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v109v.jmlb.entity.ConfirmPayResponse;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;
import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS81_CoinApplyPicsEntity;
import net.fentalio.vsfa.v109v.jmlb.table.TS82_CoinApplyDetailEntity;
import net.fentalio.vsfa.v109v.jmlb.ApplyforExchangeActivity;

/**
 * 描述：币的兑换 -- 申请兑换页面 -- 输入支付密码
 **/

public class ConfirmPayActivity extends VSfaBaseActivity implements View.OnClickListener, AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ConfirmPayResponse> {

    /**
     * Each box holds one entered digit, in order; getTextContent joins them into the password.
     */
    private TextViewEx jmlcoin_confirm_pay1;
    private TextViewEx jmlcoin_confirm_pay2;
    private TextViewEx jmlcoin_confirm_pay3;
    private TextViewEx jmlcoin_confirm_pay4;
    private TextViewEx jmlcoin_confirm_pay5;
    private TextViewEx jmlcoin_confirm_pay6;
    /**
     * Number of digits entered, 0 to 6 in normal use; digit presses after the sixth keep raising
     * it past 6 without touching any box, until backspace resets it to 5.
     */
    private int tag = 0;
    /**
     * Last six-digit string sent for verification.
     */
    private String password;
    /**
     * Remote method name passed to AsyncGetInterface for the password check.
     */
    private static final String url = "JML.Coin.VerifyPassword";
    /**
     * Read from the TAG extra, defaulting to 0; it decides both whether onCreate parses ts82list
     * and whether save writes those rows.
     */
    private int FragmentTag = 0;//为2时同时保存TS82明细
    /**
     * Parsed from the ms203_coinApplyEntity extra in onCreate; save stamps it with the server
     * serial number.
     */
    private MS203_CoinApplyEntity mMS203_coinApplyEntity;
    private List<TS81_CoinApplyPicsEntity> mTS81CoinApplyPicsEntities;
    /**
     * Starts empty and is filled only when FragmentTag is 2.
     */
    private List<TS82_CoinApplyDetailEntity> mTS82CoinApplyDetailEntities;

    /**
     * Empties all six boxes and sets tag back to 0, so the next digit lands in box 1.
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

    /**
     * Trimmed box texts joined in box order, e.g. boxes holding 1,2,3,4,5,6 give "123456"; called
     * once box 6 has been filled.
     */
    private String getTextContent() {

        return jmlcoin_confirm_pay1.getText().toString().trim() +
                jmlcoin_confirm_pay2.getText().toString().trim() +
                jmlcoin_confirm_pay3.getText().toString().trim() +
                jmlcoin_confirm_pay4.getText().toString().trim() +
                jmlcoin_confirm_pay5.getText().toString().trim() +
                jmlcoin_confirm_pay6.getText().toString().trim();
    }

    /**
     * Receives the verification reply because this activity is passed as the listener when the
     * request is built.
     */
    @Override
    public void onAsyncGetInterfaceCompleted(ConfirmPayResponse paramForm) throws Exception {
        // A null reply is reported as a network error, and the boxes keep their digits.
        if (paramForm == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        if (!paramForm.isResultHadError()) {
            ToastEx.show("申请兑换成功");
            // The local save runs before navigating away, so the records are stored with the
            // serial number from the reply.
            save(paramForm.Data.getSerialNumber());

            Intent intent = new Intent(ConfirmPayActivity.this, ExchangeListActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing ExchangeListActivity in
            // the task and brings that list forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // 403 means a wrong password; the boxes are cleared for a new attempt.
            if (paramForm.ResultCode == 403) {
                MessageUtils.showOkMessageBox(ConfirmPayActivity.this, "信息", "密码错误，请重新输入");
                clearTextViews();
            } else if (paramForm.ResultCode == 405) {
                clearTextViews();
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmPayActivity.this);
                builder.setTitle("信息");
                builder.setMessage("输入的密码为初始密码，请修改支付密码后再试");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(ConfirmPayActivity.this, ChangePayPasswordActivity.class);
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
            } else if (paramForm.ResultCode == 500) {
                ToastEx.show("处理失败");
                clearTextViews();
            } else {
                // Any other code shows the server message and leaves the entered digits in place.
                MessageUtils.showOkMessageBox(ConfirmPayActivity.this, "信息", paramForm.Message);
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Hands RESULT_OK back to the caller with an intent naming the apply screen, then
        // finishes.
        Intent mIntent = new Intent();
        mIntent.setClass(ConfirmPayActivity.this, ApplyforExchangeActivity.class);
        setResult(Activity.RESULT_OK, mIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            // Each digit key raises tag first and writes only while tag is at most 6. E.g. with
            // five digits entered, pressing 7 makes tag 6, writes "7" into box 6 and starts
            // verification.
            case R.id.jmlcoin_confirm_num1: //1
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "1");
                }
                break;
            case R.id.jmlcoin_confirm_num2: //2
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "2");
                }
                break;
            case R.id.jmlcoin_confirm_num3: //3
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "3");
                }
                break;
            case R.id.jmlcoin_confirm_num4: //4
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "4");
                }
                break;
            case R.id.jmlcoin_confirm_num5: //5
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "5");
                }
                break;
            case R.id.jmlcoin_confirm_num6: //6
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "6");
                }
                break;
            case R.id.jmlcoin_confirm_num7: //7
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "7");
                }
                break;
            case R.id.jmlcoin_confirm_num8: //8
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "8");
                }
                break;
            case R.id.jmlcoin_confirm_num9: //9
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "9");
                }
                break;
            case R.id.jmlcoin_confirm_num0: //0
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "0");
                }
                break;
            // At tag 6 or more, box 6 is cleared and tag set to 5. Otherwise box number tag is
            // cleared and tag drops by one; e.g. tag 3 clears box 3 and leaves 2. At tag 0 nothing
            // changes.
            case R.id.jmlcoin_confirm_num_back: //退格
                if (tag >= 6) {
                    jmlcoin_confirm_pay6.setText("");
                    tag = 5;
                } else {
                    setTextContent(tag, "");
                    if (tag >= 1)
                        tag--;
                }
                break;
            // Opens the disclaimer page in WebActivity with request code 5000; the link is hidden
            // in onCreate.
            case R.id.jmlcoin_confirmPay_statement: {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Pay/DisclaimerPage.html", ""));
                startActivityForResult(intent, 5000);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 设置提交数据,通过判断来实现
     */
    private void setTextContent(int tag, String str) {
        // Writes str into box number tag; only case 6 also collects the password and sends it.
        // Values outside 1 to 6, including 0, are ignored.
        switch (tag) {
            case 1:
                jmlcoin_confirm_pay1.setText(str);
                break;
            case 2:
                jmlcoin_confirm_pay2.setText(str);
                break;
            case 3:
                jmlcoin_confirm_pay3.setText(str);
                break;
            case 4:
                jmlcoin_confirm_pay4.setText(str);
                break;
            case 5:
                jmlcoin_confirm_pay5.setText(str);
                break;
            case 6:
                jmlcoin_confirm_pay6.setText(str);
                password = getTextContent();
                // Without a network the sixth digit stays shown and tag stays 6. The user must
                // backspace (tag becomes 5) and enter the last digit again to resend.
                if (!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.show(R.string.info_NoNetAvailable);
                    return;
                }
                // Sends the password as the Password parameter with a progress dialog; the reply
                // goes to onAsyncGetInterfaceCompleted.
                new AsyncGetInterface<>(ConfirmPayActivity.this, url, this, ConfirmPayResponse.class)
                        .addRequestParams("Password", password)
                        .setDialogMessage("验证中...")
                        .execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);

        this.FragmentTag = getIntent().getIntExtra("TAG", 0);
        // Application header rebuilt from the JSON string passed by the calling screen.
        this.mMS203_coinApplyEntity = JsonUtils.fromJson(getIntent().getStringExtra("ms203_coinApplyEntity"), MS203_CoinApplyEntity.class);

        // A TypeToken keeps the generic element type that a plain class literal would lose, so the
        // list elements parse as TS81 entities.
        Type type1 = new TypeToken<List<TS81_CoinApplyPicsEntity>>() {
        }.getType();
        this.mTS81CoinApplyPicsEntities = JsonUtils.fromJson(getIntent().getStringExtra("ts81list"), type1);

        mTS82CoinApplyDetailEntities = new ArrayList<TS82_CoinApplyDetailEntity>();
        if (FragmentTag == 2) {
            Type type2 = new TypeToken<List<TS82_CoinApplyDetailEntity>>() {
            }.getType();
            this.mTS82CoinApplyDetailEntities = JsonUtils.fromJson(getIntent().getStringExtra("ts82list"), type2);
        }

        getImageButton(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_confirmPay_title);
        // Amount from the ExchangeCoin extra, 0 when absent, formatted by NumberUtils.getPrice.
        getTextView(R.id.jmlcoin_confirm_pay).setText(NumberUtils.getPrice(getIntent().getDoubleExtra("ExchangeCoin", 0)));

        jmlcoin_confirm_pay1 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay1);
        jmlcoin_confirm_pay2 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay2);
        jmlcoin_confirm_pay3 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay3);
        jmlcoin_confirm_pay4 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay4);
        jmlcoin_confirm_pay5 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay5);
        jmlcoin_confirm_pay6 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay6);

        // All digit keys and backspace share onClick, which tells them apart by view id.
        getButton(R.id.jmlcoin_confirm_num1).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num2).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num3).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num4).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num5).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num6).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num7).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num8).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num9).setOnClickListener(this);
        getButton(R.id.jmlcoin_confirm_num0).setOnClickListener(this);
        getImageView(R.id.jmlcoin_confirm_num_back).setOnClickListener(this);
        // The statement link is underlined and clickable but set INVISIBLE, so it cannot be tapped
        // until shown.
        getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setAntiAlias(true);
        getTextView(R.id.jmlcoin_confirmPay_statement).setOnClickListener(this);
        getTextView(R.id.jmlcoin_confirmPay_statement).setVisibility(View.INVISIBLE);
    }

    /**
     * Persists the application locally and queues it for sync. Rows are registered under one
     * random data key and pictures under that key plus "photo", then both upload services are
     * started with those keys.
     */
    private void save(String ApplySerialNumber) {
        mMS203_coinApplyEntity.setApplySerialNumber(ApplySerialNumber);
        String dataKey = RandomUtils.getRrandomUUID();
        String imageKey = dataKey + "photo";

        MS203_CoinApplyEntity.MS203_Dao ms203Dao = new MS203_CoinApplyEntity.MS203_Dao(this);
        ms203Dao.save(mMS203_coinApplyEntity);
        // The header record is registered for upload by its TID.
        SyncTaskManager.createUploadData(dataKey, "MS203_CoinApply", mMS203_coinApplyEntity.getTID());
        TS81_CoinApplyPicsEntity.DAO ts81Dao = new TS81_CoinApplyPicsEntity.DAO(this);
        ts81Dao.save(mTS81CoinApplyPicsEntities);
        // Picture rows are registered by their TID column, and their ApplyPicURL files are queued
        // under the image key.
        SyncTaskManager.createUploadData(dataKey, "TS81_CoinApplyPics", "TID", mTS81CoinApplyPicsEntities);
        SyncTaskManager.createUploadImage(imageKey, "ApplyPicURL", mTS81CoinApplyPicsEntities);

        // Detail rows are written only when FragmentTag is 2; this overload of createUploadData
        // also takes the context.
        if (FragmentTag == 2) {
            TS82_CoinApplyDetailEntity.DAO ts82Dao = new TS82_CoinApplyDetailEntity.DAO(this);
            ts82Dao.save(mTS82CoinApplyDetailEntities);
            SyncTaskManager.createUploadData(this, dataKey, "TS82_CoinApplyDetail", "TID", mTS82CoinApplyDetailEntities);
        }
        // Both services start after every task has been registered under its key.
        SyncService.startUploadImageService(this, "CoinApplyPhoto", imageKey);
        SyncService.startUploadDataService(this, "CoinApply", dataKey);
    }
}
