/*
 * Shows the bug text passed in the BUG_DETAIL intent extra in a horizontally scrolling edit box,
 * with a back button on the left and a feedback button on the right. Pressing feedback sends that
 * text through LogEx.e, which reports it to analytics and writes it to the log file, and then
 * closes the screen.
 */
package net.fentalio.framework.exception;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.R;

public class BugReportActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key under which the caller must put the detail text; without it the edit box
     * stays empty.
     */
    public static final String BUG_DETAIL = "BUG_DETAIL";

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            this.onBackPressed();
        } else if (id == R.id.btnRight) {
            // Reports the original intent extra, not the edit box contents, so text the user
            // changes on screen is not sent.
            LogEx.e("用户手动反馈BUG", getIntent().getStringExtra(BUG_DETAIL));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bug_report);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_BugReport);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((Button)findViewById(R.id.btnRight)).setText(R.string.label_feedback);
        ((Button)findViewById(R.id.btnRight)).setOnClickListener(this);
        EditText editText = (EditText) findViewById(R.id.editText1);
        // Keeps long lines, such as stack-trace lines, on one line instead of wrapping them.
        editText.setHorizontallyScrolling(true);
        editText.setText(getIntent().getStringExtra(BUG_DETAIL));
    }
}
