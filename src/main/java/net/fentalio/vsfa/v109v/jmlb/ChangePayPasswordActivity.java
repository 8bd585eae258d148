/*
 * Changes the pay password: the user enters the old password, a new one and a confirmation, and
 * changePassword checks them locally before sending OldPassword and Password to
 * JML.Coin.SetPassword. The activity is its own completion listener, so
 * onAsyncGetInterfaceCompleted turns the response into a toast or message box and closes the
 * screen on success or on code 500.
 */
package net.fentalio.vsfa.v109v.jmlb;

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
 * 支付密码 修改界面
 */
public class ChangePayPasswordActivity extends VSfaBaseActivity implements AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<ResponseBaseEntity> {
    private EditText jmlcoin_input_oldPassword;
    private EditText jmlcoin_input_newPassword;
    private EditText jmlcoin_input_confirmPassword;
    /**
     * Trimmed inputs from the latest submit, assigned even when a later check rejects the submit.
     */
    private String oldPassword;
    private String password;

    /**
     * Interface name passed to AsyncGetInterface.
     */
    private static final String url = "JML.Coin.SetPassword";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pay_password);
        jmlcoin_input_oldPassword = (EditText) findViewById(R.id.jmlcoin_input_oldPassword);
        jmlcoin_input_newPassword = (EditText) findViewById(R.id.jmlcoin_input_newPassword);
        jmlcoin_input_confirmPassword = (EditText) findViewById(R.id.jmlcoin_input_confirmPassword);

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
                changePassword();
            }
        });

        getTextView(R.id.txvTitle).setText(R.string.jmlcoin_changePayPassword_title);
    }

    private void changePassword() {
        // Inputs are trimmed, so surrounding spaces are dropped and all length checks count only
        // the inner characters.
        oldPassword = jmlcoin_input_oldPassword.getText().toString().trim();
        password = jmlcoin_input_newPassword.getText().toString().trim();
        String confirmPassword = jmlcoin_input_confirmPassword.getText().toString().trim();

        // The network check runs before any input check, so with no network nothing is validated.
        if (!NetUtils.checkNetworkIsAvailable(this)) {
            ToastEx.show(R.string.info_NoNetAvailable);
            return;
        }

        if (TextUtils.isEmptyOrOnlyWhiteSpace(oldPassword)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_Null);
            return;
        }
        // Six characters is the minimum, so "12345" is rejected and "123456" passes this check.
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
        // The comparison ignores case, so an old password "abc123" with a new one "ABC123" is
        // rejected.
        if (password.equalsIgnoreCase(oldPassword)) {
            ToastEx.show("新密码不能与原密码一样，请重新输入");
            return;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(confirmPassword)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_Null);
            return;
        }

        // The confirmation must match the new password exactly, including letter case.
        if (!password.equals(confirmPassword)) {
            ToastEx.show(R.string.jmlcoin_changePayPassword_notEquals);
            return;
        }


        // confirmPassword is sent as Password; the check above has already made it equal to
        // password.
        new AsyncGetInterface<ResponseBaseEntity>(this, url, this, ResponseBaseEntity.class)
                .addRequestParams("OldPassword", oldPassword)
                .addRequestParams("Password", confirmPassword)
                .setDialogMessage("验证中...")
                .execute();
    }

    @Override
    public void onAsyncGetInterfaceCompleted(ResponseBaseEntity result) throws Exception {
        // A null result means nothing usable came back, and the screen stays open so the user can
        // retry.
        if (result == null) {
            ToastEx.makeTextAndShowLong("网络异常没有获取到相关信息请稍后重试");
            return;
        }
        // Any result without an error counts as success, whatever its code.
        if (!result.isResultHadError()) {
            ToastEx.show("修改密码成功");
            ChangePayPasswordActivity.this.finish();
            return;
        }
        // Code 403 means the old password was wrong; the screen stays open so it can be
        // re-entered.
        if (result.ResultCode == 403) {
            MessageUtils.showOkMessageBox(this, "信息", "原密码错误");
            return;
        }
        if (result.ResultCode == 500) {
            ToastEx.show("处理失败");
            ChangePayPasswordActivity.this.finish();
            return;
        }
        // An error result with a code below 100 that is not handled above produces no message.
        if (result.ResultCode >= 100) {
            MessageUtils.showOkMessageBox(this, "信息", result.Message);
        }
    }
}
