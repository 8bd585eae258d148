/*
 * Lets the user change the pay password. changePassword checks the three fields locally and sends
 * the old and new passwords to the JML.Coin.SetPassword action, and the activity itself is the
 * completion listener that reads the reply. Checking stops at the first rule that fails and shows
 * a toast, so no request is sent unless every rule passes.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v109v.jmlb.entity.ResponseBaseEntity;

/**
 * 修改支付密码
 */
public class ChangePayPasswordActivity extends VSfaBaseActivity
        implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseBaseEntity> {
    /**
     * Action name passed to AsyncGetInterface as the request target.
     */
    private static final String url = "JML.Coin.SetPassword";//修改支付密码的接口

    private EditText jmlcoin_input_oldPassword;//输入原密码
    private EditText jmlcoin_input_newPassword;//输入新密码
    private EditText jmlcoin_input_confirmPassword;//确认新密码
    /**
     * Both fields hold the trimmed input and are overwritten on every call to changePassword.
     */
    private String password;
    private String oldPassword;

    /**
     * 网络接口调用之后回调
     */
    @Override
    public void onAsyncGetInterfaceCompleted(ResponseBaseEntity result) throws Exception {
        // A null result is treated as a network failure and keeps the screen open for another try.
        if (result == null) {
            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
        } else {
            if (result.isResultHadError()) {
                // Code 403 means the old password was wrong: a box is shown and the screen stays
                // open so the user can retry. Code 500 closes the screen. Any other error code
                // shows the server's Message.
                if (result.ResultCode == 403) {
                    MessageUtils.showOkMessageBox(this, "信息", "原密码错误");
                }else if (result.ResultCode == 500) {
                    ToastEx.show("处理失败");
                    finish();
                } else {
                    MessageUtils.showOkMessageBox(this, "信息", result.Message);
                }
            } else {
                ToastEx.show("修改密码成功");
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);
        jmlcoin_input_oldPassword = findViewById(R.id.jmlcoin_input_oldPassword);
        jmlcoin_input_newPassword = findViewById(R.id.jmlcoin_input_newPassword);
        jmlcoin_input_confirmPassword = findViewById(R.id.jmlcoin_input_confirmPassword);
        getImageButton(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getButton(R.id.btnRight).setText(R.string.jmlcoin_apply_exchange_confirm);
        getButton(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();//修改密码
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_changePayPassword_title);
    }


    /**
     * 修改密码
     */
    private void changePassword() {
        // All three fields are trimmed before any check, so leading and trailing spaces never
        // count. For example, " 12345 " becomes "12345", which has 5 characters and fails the
        // length check.
        oldPassword = jmlcoin_input_oldPassword.getText().toString().trim();
        password = jmlcoin_input_newPassword.getText().toString().trim();
        String confirmPassword = jmlcoin_input_confirmPassword.getText().toString().trim();
        // Network is checked before the fields, so with no network the user sees that message even
        // when every field is empty.
        if (!NetUtils.checkNetworkIsAvailable(this)) {
            ToastEx.show(R.string.info_NoNetAvailable);
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(oldPassword)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_Null);
            return;
        }
        // The minimum is six characters after trimming. "123456" passes and "12345" is rejected.
        if (oldPassword.length() < 6) {
            ToastEx.show("原密码少于6位，请重新输入");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(password)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_Null);
            return;
        }
        if (password.length() < 6) {
            ToastEx.show("新密码少于6位，请重新输入");
            return;
        }
        // This comparison ignores case, so "abc123" and "ABC123" count as equal here; the
        // confirmation check below is exact.
        if (password.equalsIgnoreCase(oldPassword)){
            ToastEx.show("新密码不能与原密码一样，请重新输入");
            return;
        }

        if (TextUtils.isEmptyOrOnlyWhiteSpace(confirmPassword)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_Null);
            return;
        }
        // Exact, case-sensitive comparison, unlike the check against the old password above.
        if (!password.equals(confirmPassword)) {//验证密码相等
            ToastEx.show(R.string.jmlcoin_changePayPassword_notEquals);
            return;
        }
                // The new password is sent from the confirmation field, which has already matched
                // the new password above exactly.
                new AsyncGetInterface<ResponseBaseEntity>
                        (this, url, this, ResponseBaseEntity.class)
                        .addRequestParams("OldPassword", oldPassword)//原密码
                        .addRequestParams("Password", confirmPassword)//确认新密码
                        .setDialogMessage("验证中...")
                        .execute();
    }
}
