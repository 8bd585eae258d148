/*
 * Collects a six-digit payment password from an on-screen keypad and checks it with the server,
 * finishing with RESULT_OK when the server reports no error. onClick uses the counter tag to pass
 * each digit to setTextContent, which writes it into the box whose number equals tag. Filling box
 * 6 joins the six boxes through getTextContent and sends the result as the Password parameter to
 * JML.Coin.VerifyPassword. The reply arrives in onAsyncGetInterfaceCompleted, which reacts by
 * ResultCode; for wrong or failed attempts it empties the boxes through clearTextViews, so typing
 * starts again at box 1.
 */
package net.fentalio.vsfa.v109v.jmlb.exchange;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.TextViewEx;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v109v.jmlb.entity.ConfirmPayResponse;
import net.fentalio.vsfa.v109v.jmlb.setting.ChangePayPasswordActivity;

public class ConfirmPayPswOnlyActivity extends VSfaBaseActivity implements View.OnClickListener,
        AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ConfirmPayResponse> {
    private static final String url = "JML.Coin.VerifyPassword";//验证支付密码
    private TextViewEx jmlcoin_confirm_pay1, jmlcoin_confirm_pay2, jmlcoin_confirm_pay3, jmlcoin_confirm_pay4, jmlcoin_confirm_pay5, jmlcoin_confirm_pay6;
    /**
     * onClick increments before it checks the limit, so this count can rise above 6. Presses after
     * the sixth are ignored but still counted until a backspace sets it back to 5.
     */
    private int tag = 0;//textview有几个被赋值
    /**
     * Holds the joined box contents, set just before each verification request; for example, taps
     * 1,2,3,4,5,6 give "123456".
     */
    private String password;

    //清除textview里的文字，并将用语记数的tag归零
    private void clearTextViews() {
        jmlcoin_confirm_pay1.setText("");
        jmlcoin_confirm_pay2.setText("");
        jmlcoin_confirm_pay3.setText("");
        jmlcoin_confirm_pay4.setText("");
        jmlcoin_confirm_pay5.setText("");
        jmlcoin_confirm_pay6.setText("");
        tag = 0;
    }

    // 拼接6个textview里的数字
    private String getTextContent() {
        // Because each box is trimmed, a blank box adds nothing and the result is shorter than six
        // characters. It is called only from the box-6 branch of setTextContent.
        return jmlcoin_confirm_pay1.getText().toString().trim() + jmlcoin_confirm_pay2.getText().toString().trim()
                + jmlcoin_confirm_pay3.getText().toString().trim() + jmlcoin_confirm_pay4.getText().toString().trim()
                + jmlcoin_confirm_pay5.getText().toString().trim() + jmlcoin_confirm_pay6.getText().toString().trim();
    }
    @Override
    public void onAsyncGetInterfaceCompleted(ConfirmPayResponse result) throws Exception {
        // A null reply is reported as a network error. The boxes stay filled and tag stays at 6,
        // so new digits are ignored until backspace is used.
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
            return;
        }
        // With no error flag the password matched, so the caller receives RESULT_OK and this
        // screen closes.
        if (!result.isResultHadError()) {
            ToastEx.show("密码验证成功");
            setResult(RESULT_OK);
            finish();
            return;
        }
        // 403 is shown as a wrong password, and the boxes are cleared for a new attempt.
        if (result.ResultCode == 403) {
            MessageUtils.showOkMessageBox(mActivity, "信息", "密码错误，请重新输入");
            clearTextViews();
            return;
        }
        // 405 marks the entered password as the initial one. The boxes are cleared and a dialog
        // offers ChangePayPasswordActivity, started with request code 8000; cancel only closes the
        // dialog.
        if(result.ResultCode == 405){
            clearTextViews();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("信息");
            builder.setMessage("输入的密码为初始密码，请修改支付密码后再试");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //修改支付密码
                    Intent intent = new Intent(mActivity, ChangePayPasswordActivity.class);
                    startActivityForResult(intent, 8000);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }
        // 500 is reported as a processing failure, and the boxes are cleared.
        if (result.ResultCode == 500) {
            ToastEx.show("处理失败");
            clearTextViews();
            return;
        }
        // Any other error code shows the server's Message text and leaves the boxes and tag
        // unchanged.
        MessageUtils.showOkMessageBox(mActivity, "信息", result.Message);
    }
    @Override
    public void onClick(View v) {
        // Each digit key works the same way: increment tag, then write only while tag is 6 or
        // less, so the digit goes into the box numbered by the new count.
        switch (v.getId()) {
            // Opens the disclaimer page in WebActivity with request code 5000. onCreate makes this
            // link invisible, so it receives no taps unless its visibility changes.
            case R.id.jmlcoin_confirmPay_statement://密码声明
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", ServerConfig.getWebServiceUrl("/H5/Module/Pay/DisclaimerPage.html", ""));
                startActivityForResult(intent, 5000);//跳转到密码概述界面
                break;
            case R.id.jmlcoin_confirm_num0:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "0");
                }
                break;
            case R.id.jmlcoin_confirm_num1:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "1");
                }
                break;
            case R.id.jmlcoin_confirm_num2:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "2");
                }
                break;
            case R.id.jmlcoin_confirm_num3:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "3");
                }
                break;
            case R.id.jmlcoin_confirm_num4:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "4");
                }
                break;
            case R.id.jmlcoin_confirm_num5:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "5");
                }
                break;
            case R.id.jmlcoin_confirm_num6:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "6");
                }
                break;
            case R.id.jmlcoin_confirm_num7:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "7");
                }
                break;
            case R.id.jmlcoin_confirm_num8:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "8");
                }
                break;
            case R.id.jmlcoin_confirm_num9:
                tag++;
                if (tag <= 6) {
                    setTextContent(tag, "9");
                }
                break;
            // Backspace at tag 6 or more, which includes extra presses, clears box 6 and sets tag
            // to 5. Otherwise it clears the box numbered tag and steps back one, stopping at 0.
            // For example, after 1,2,3 tag is 3, so backspace clears box 3 and tag becomes 2; at
            // tag 0, setTextContent(0, "") matches no case.
            case R.id.jmlcoin_confirm_num_back:

                if (tag >= 6) {
                    jmlcoin_confirm_pay6.setText("");
                    tag = 5;
                } else {
                    setTextContent(tag, "");
                    if (tag >= 1)
                        tag--;
                }
                break;
            case R.id.btnLeft:
                onBackPressed();
                break;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        getImageButton(R.id.btnLeft).setOnClickListener(this);
        getTextView(R.id.txvTitle).setText("请输入支付密码");

        // Hides two views of activity_confirm_pay; INVISIBLE keeps the space they take in the
        // layout.
        getView(R.id.lbl_jmlcoin_confirm_pay).setVisibility(View.INVISIBLE);
        getView(R.id.jmlcoin_confirm_pay).setVisibility(View.INVISIBLE);
        jmlcoin_confirm_pay1 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay1);
        jmlcoin_confirm_pay2 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay2);
        jmlcoin_confirm_pay3 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay3);
        jmlcoin_confirm_pay4 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay4);
        jmlcoin_confirm_pay5 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay5);
        jmlcoin_confirm_pay6 = (TextViewEx) findViewById(R.id.jmlcoin_confirm_pay6);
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
        // The disclaimer text is underlined, antialiased and given this activity as its click
        // handler, then hidden.
        getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        getTextView(R.id.jmlcoin_confirmPay_statement).getPaint().setAntiAlias(true);
        getTextView(R.id.jmlcoin_confirmPay_statement).setOnClickListener(this);
        getTextView(R.id.jmlcoin_confirmPay_statement).setVisibility(View.INVISIBLE);//隐藏
    }
    // 输入密码对应填充对应的textview
    private void setTextContent(int textview_number, String number) {
        // Positions outside 1..6 match no case and change nothing, so backspace at tag 0 has no
        // effect.
        switch (textview_number) {
            case 1:
                jmlcoin_confirm_pay1.setText(number);
                break;
            case 2:
                jmlcoin_confirm_pay2.setText(number);
                break;
            case 3:
                jmlcoin_confirm_pay3.setText(number);
                break;
            case 4:
                jmlcoin_confirm_pay4.setText(number);
                break;
            case 5:
                jmlcoin_confirm_pay5.setText(number);
                break;
            // Filling the sixth box starts verification; the keypad handlers have no separate
            // submit case.
            case 6:
                jmlcoin_confirm_pay6.setText(number);
                // 调用接口
                password = getTextContent();
                // Without a network the request is skipped with a toast, and the six boxes keep
                // their digits.
                if (!NetUtils.checkNetworkIsAvailable(this)) {
                    ToastEx.show(R.string.info_NoNetAvailable);
                    return;
                }
                // This activity is the completion listener, so the reply goes to
                // onAsyncGetInterfaceCompleted, and the dialog message shows while the check runs.
                AsyncGetInterface<ConfirmPayResponse> asyncGetInterface =
                        new AsyncGetInterface<>(this, url, this, ConfirmPayResponse.class)//密码接口
                                .addRequestParams("Password", password)
                                .setDialogMessage("验证中...");
                asyncGetInterface.execute();
                break;
        }
    }


}
