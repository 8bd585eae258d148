/*
 * Shows the text from the BUG_DETAIL intent extra in an editable box. The left button goes back,
 * the right one logs that extra as an error and closes, and tapping the title toggles line
 * wrapping.
 */
package net.fentalio.vsfa;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ToastEx;

public class BugReportActivity extends VSfaBaseActivity implements View.OnClickListener
{
    public static final String BUG_DETAIL = "BUG_DETAIL";
    private EditText editText;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                // Logs the extra as it was received, so edits made in the box are not included.
                LogEx.e("用户手动反馈BUG",getIntent().getStringExtra(BUG_DETAIL));
                finish();
                break;
            case R.id.txvTitle:
                // A null tag means wrapping is on. The first tap disables wrapping and sets the
                // tag, and the next tap restores both.
                if (editText.getTag() == null)
                {
                    editText.setHorizontallyScrolling(true);
                    editText.setTag(true);
                }
                else
                {
                    editText.setHorizontallyScrolling(false);
                    editText.setTag(null);
                }
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.bug_report);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_BugReport);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        Button btn = (Button) findViewById(R.id.btnRight);
        btn.setText(R.string.label_feedback);
        btn.setOnClickListener(this);
        editText = ((EditText)findViewById(R.id.editText1));
        // Starts wrapped with a null tag, which is the state onClick expects for its first toggle.
        editText.setHorizontallyScrolling(false);
        editText.setText(getIntent().getStringExtra(BUG_DETAIL));
        findViewById(R.id.txvTitle).setOnClickListener(this);
        ToastEx.show("点击标题切换“自动换行模式”");
    }
}
