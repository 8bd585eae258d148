package net.fentalio.vsfa.v101v.attendance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.vsfa.R;

/**
 * Screen for a business-trip request (MS18_OfficeRecord): the personal leave form with the trip's
 * types, title and table. Without a TID extra it creates a new request; with one it shows that
 * stored record read-only.
 */
public class ApplyForLeaveOnBusinessActivity extends ApplyForLeaveOnPersonalActivity {

    @Override
    protected boolean isOnBusiness() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_OfficialAbsence);
        getTextView(R.id.tvAttendanceType).setText(R.string.label_OfficeType);
    }

    /**
     * Puts a form into read-only mode: every input and clickable view under the group is
     * disabled, except the back button.
     */
    public static void traversalView(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getId() == R.id.btnLeft) {
                continue;
            }
            if (child instanceof ViewGroup) {
                traversalView((ViewGroup) child);
            }
            if (child instanceof EditText || child.isClickable()) {
                child.setEnabled(false);
                child.setClickable(false);
            }
        }
    }
}
