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

/**
 * The store check-in records (到店打卡, MS45); the right button checks in at a store, a row opens
 * its review. ArrivedSignInListActivity shows the arrival records on the same screen.
 */
public class DepartSignInListActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected Button btnRight;
    private AttendanceListAdapter adapter;

    protected List<ArrivedSignInOutEntity> getAttendanceList() {
        return new ArrivedSignInOutEntity.Dao(this).getDepartList();
    }

    protected void setTitle() {
        TextView txvTitle = findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.title_departSignIn);
        btnRight.setText(R.string.label_SignIn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.attendace_signin_list);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        setTitle();
        ListView lv = (ListView) this.findViewById(R.id.lv_attenceList);
        lv.setAdapter(adapter = new AttendanceListAdapter(this, R.layout.attendance_signin_list_item, getAttendanceList()));
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void onResumeNow() {
        adapter.setOriginalItems(getAttendanceList());
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                startActivity(new Intent(this, DepartSignInActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrivedSignInOutEntity item = (ArrivedSignInOutEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, DepartSignInReviewActivity.class);
        intent.putExtra("TID", item.getTID());
        startActivity(intent);
    }

    private class AttendanceListAdapter extends BaseAdapterEx<ArrivedSignInOutEntity> {

        AttendanceListAdapter(Context context, int resource, List<ArrivedSignInOutEntity> items) {
            super(context, resource, items);
        }

        @Override
        protected List<ArrivedSignInOutEntity> performFiltering(List<ArrivedSignInOutEntity> originalDate, CharSequence constraint, Object... params) {
            return null;
        }

        @Override
        public View getView(int position, View convertViewCache, ViewGroup parent, ArrivedSignInOutEntity itemData) {
            TextView tv_time = (TextView) convertViewCache.findViewById(R.id.tv_attendance_time);
            TextView tv_state = (TextView) convertViewCache.findViewById(R.id.tv_attendance_status);
            tv_state.setText(itemData.getLocation());
            try {
                Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", itemData.getAttendanceDateTime());
                tv_time.setText(DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", calendar) + " " + DateTimeUtils.getFormatedDateTime("HH:mm", calendar));
            } catch (ParseException e) {
                tv_time.setText(null);
            }
            return convertViewCache;
        }
    }
}
