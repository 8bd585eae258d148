/*
 * Shows the stored sign-in attendance records in a list, one row per record with its date, time
 * and status label, and opens a review screen for the tapped record. onCreate builds the title bar
 * through initTitle and fills the list adapter from getAttendanceList. Both are protected, so a
 * subclass can swap the title and the data source while reusing the rest. The adapter is kept in a
 * field and reloaded in onResumeNow, so a record added on another screen shows up when this one
 * returns to the front.
 */
package net.fentalio.vsfa.v101v.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v101v.attendance.entity.SignInEntity;

public class SignInListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned once in onCreate; onResumeNow dereferences it, so it relies on onCreate having run
     * first.
     */
    SignInListAdapter adapter;

    /**
     * Data source for the list, called at creation and again on every resume; a subclass overrides
     * it to list other records.
     */
    protected List<SignInEntity> getAttendanceList()
    {
        return new SignInEntity.Dao(this).getLastSignInDataList();
    }

    /**
     * The left button goes back and the right button opens the sign-in screen; this activity
     * handles both clicks in onClick.
     */
    protected void initTitle() {
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        ((Button) findViewById(R.id.btnRight)).setText(R.string.title_attendanceSignIn);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_signIndatalist);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.attendace_signin_list);
        this.initTitle();

        ListView lv = (ListView) this.findViewById(R.id.lv_attenceList);
        // The adapter is kept in the field so onResumeNow can replace its items without rebuilding
        // the list view.
        lv.setAdapter(adapter = new SignInListAdapter(this, R.layout.attendance_signin_list_item, getAttendanceList()));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's entity supplies the TID that the review screen loads. The flag false
        // asks that screen to hide its right button, because here a record is only viewed.
        SignInEntity signedIn = (SignInEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, SignInReViewActivity.class);
        intent.putExtra("TID", signedIn.getTID());
        intent.putExtra("isShowOrHideRightButton",false);
        startActivity(intent);
    }
    @Override
    protected void onResumeNow() {
        // Re-queries the records and refreshes, picking up changes made while another screen was
        // in front.
        adapter.setOriginalItems(getAttendanceList());
        adapter.refresh();
    }
    private class SignInListAdapter extends BaseAdapterEx<SignInEntity> {

        public SignInListAdapter(Context context, int resource, List<SignInEntity> items) {
            super(context, resource, items);
        }

        @Override
        protected List<SignInEntity> performFiltering(List<SignInEntity> originalDate, CharSequence constraint, Object... params) {
            return null;
        }

        @Override
        public View getView(int position, View convertViewCache, ViewGroup parent, SignInEntity itemData) {
            View view = convertViewCache;
            TextView tv_time = (TextView) view.findViewById(R.id.tv_attendance_time);
            TextView tv_state = (TextView) view.findViewById(R.id.tv_attendance_status);
            // Status codes 01 to 04 show late, leaving early, absent and abnormal in dark red; 05
            // shows normal in the secondary button text colour.
            if (itemData.getStatusKey().equals("01")) {
                tv_state.setText("迟到");
               tv_state.setTextColor(SignInListActivity.this.getResources().getColor(R.color.text_color_dark_red));
            }
            if (itemData.getStatusKey().equals("02")) {
                tv_state.setText("早退");
                tv_state.setTextColor(SignInListActivity.this.getResources().getColor(R.color.text_color_dark_red));
            }
            if (itemData.getStatusKey().equals("03")) {
                tv_state.setText("旷工");
                tv_state.setTextColor(SignInListActivity.this.getResources().getColor(R.color.text_color_dark_red));
            }
            if (itemData.getStatusKey().equals("04")) {
                tv_state.setText("异常");
                tv_state.setTextColor(SignInListActivity.this.getResources().getColor(R.color.text_color_dark_red));
            }
            if (itemData.getStatusKey().equals("05")) {
                tv_state.setText("正常");
                tv_state.setTextColor(SignInListActivity.this.getResources().getColor(R.color.primary_button_text_color_secondary));
            }
            Calendar calendar = null;
            try {
                // Stored times carry seconds and milliseconds. The row shows only the
                // year-month-day date with Chinese unit characters, then the hour and minute. If
                // parsing fails, the time text is cleared and the row still shows its status.
                calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", itemData.getAttendanceDateTime());
                tv_time.setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar) + " " + DateTimeUtils.getFormatedDateTime("HH:mm", calendar));
            } catch (ParseException e) {
                tv_time.setText(null);
                e.printStackTrace();
            }
            return view;
        }
    }
}
