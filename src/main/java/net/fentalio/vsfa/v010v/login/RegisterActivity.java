/*
 * Registration screen with a title bar. The left button goes back. The right button, labelled
 * Register, shows the registration-success toast and closes the screen without reading any input.
 */
package net.fentalio.vsfa.v010v.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

public class RegisterActivity extends VSfaBaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        // These ids are looked up in R.layout.register, so setContentView must run before the
        // lookups.
        this.findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btnRight = (Button) this.findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_Register);
        btnRight.setOnClickListener(this);
        ((TextView) this.findViewById(R.id.txvTitle)).setText(R.string.label_user_register);
    }

    /**
     * Opened from the login screen, before any login: no login-session check here.
     */
    @Override
    protected void checkLoginSessionIsTimeOut() {
    }

    @Override
    public void onClick(View v) {
        // Only the two title-bar buttons are handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                ToastEx.show(R.string.info_register_success);
                onBackPressed();
                break;
        }
    }
}
