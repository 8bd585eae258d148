/*
 * Home screen for a promotion worker's attendance on the current day. It lists today's records,
 * runs a live clock and offers sign-in, sign-out and history buttons. The list adapter starts
 * empty and is filled from getAttendanceList each time onResumeNow runs, so records added on the
 * sign screen appear on return. The clock is a self-rescheduling Handler message: onResumeNow
 * starts it, onPause removes it, and it stops rescheduling once the activity is finishing. Sign-in
 * and sign-out both open PromotionAttendanceActivity and differ only in the sign-type extra.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 工作名称：促销员考勤管理录入 <br/>
 */
public class PromotionAttendanceTodayRecordActivity extends VSfaBaseActivity {
    /**
     * Created in onCreate and needed by onResumeNow, which depends on onCreate having run first.
     */
    private PromotionAttendanceRecordAdapter mAdapter;

    /**
     * The only data source for the list; because it is protected, a subclass can override it to
     * list other records while reusing this screen.
     */
    protected List<MS209_PromotionAttendanceEntity> getAttendanceList(){
        return new MS209_PromotionAttendanceEntity.Dao(this).getTodayRecord();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_attendance_today_record);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_promotion_attendance));
        Button rightBtn = ((Button) findViewById(R.id.btnRight));
        rightBtn.setText(R.string.title_historical_record);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PromotionAttendanceRecordListActivity.class);
                startActivity(intent);
            }
        });
        // The empty view is shown while the adapter has no items, including before the first
        // resume fills it.
        getListView(R.id.lv_attenceList).setEmptyView(findViewById(android.R.id.empty));
        // Constructed with null items; rows come only from setOriginalItems in onResumeNow.
        getListView(R.id.lv_attenceList).setAdapter(mAdapter = new PromotionAttendanceRecordAdapter(this, null));
        // OnItemClickListenerEx hands over the tapped row already typed as
        // MS209_PromotionAttendanceEntity, so no cast is needed here.
        getListView(R.id.lv_attenceList).setOnItemClickListener(new OnItemClickListenerEx<MS209_PromotionAttendanceEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS209_PromotionAttendanceEntity itemData) {
                Intent intent = new Intent(mContext, PromotionAttendanceReviewActivity.class);
                intent.putExtra(PromotionAttendanceReviewActivity.INTENT_EXTRA_KEY_DETAIL_TID, itemData.getTID());
                startActivity(intent);
            }
        });
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PromotionAttendanceActivity.class);
                // 0 marks sign-in; the sign-out button sends 1 under the same key.
                intent.putExtra("ACTION_ATTENDANCE_SIGN_TYPE", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnSignOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PromotionAttendanceActivity.class);
                intent.putExtra("ACTION_ATTENDANCE_SIGN_TYPE", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPause() {
        // Removing pending messages stops the clock loop while paused; without this it would keep
        // rescheduling in the background.
        mRefreshColckHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        // The first tick comes 250 ms after resume, so the clock views keep their previous text
        // until then.
        mRefreshColckHandler.sendEmptyMessageDelayed(0, 250);
        // The list is reloaded on every resume, not only at creation.
        mAdapter.setOriginalItems(getAttendanceList());
        mAdapter.refresh();
    }

    // Refreshes the on-screen clock every 250 ms until the activity finishes
    private final Handler mRefreshColckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning without rescheduling ends the loop for good once the activity is
            // finishing.
            if (isFinishing()) {
                return false;
            }
            getTextView(R.id.tvHourMins).setText(VSfaInnerClock.getCurrentDateTime("HH:mm:ss"));
            getTextView(R.id.tvYearMonths).setText(VSfaInnerClock.getCurrentYMD());
            // Each tick schedules the next one, so there is only ever one pending message of type
            // 0 in the chain.
            mRefreshColckHandler.sendEmptyMessageDelayed(0, 250);
            return false;
        }
    });

}
