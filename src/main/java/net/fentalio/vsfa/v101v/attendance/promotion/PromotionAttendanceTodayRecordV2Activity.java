/*
 * Shows today's promotion attendance records with a live clock, plus a second list of per-customer
 * in/out time slots, and starts a sign-in flow. The clock handler re-posts message 0 to itself
 * every 250 ms. onPause removes that message and onResumeNow restarts it, so the clock only ticks
 * while the screen is resumed. onResumeNow also reloads today's records from the DAO into the
 * adapter. Tapping a record opens its review screen by TID, the right button opens the history
 * list, and the sign-in button opens a customer picker whose result is passed on to the attendance
 * screen.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;

public class PromotionAttendanceTodayRecordV2Activity extends VSfaBaseActivity {
    private PromotionAttendanceRecordAdapterV2 mAdapter;
    /**
     * Each message refreshes the time and date text and schedules the next message 250 ms later,
     * so the clock runs as a self-sustaining loop.
     */
    private final Handler mRefreshColckHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the activity is finishing no further message is posted, which ends the loop.
            if (isFinishing()) {
                return false;
            }
            getTextView(R.id.tvHourMins).setText(VSfaInnerClock.getCurrentDateTime("HH:mm:ss"));
            getTextView(R.id.tvYearMonths).setText(VSfaInnerClock.getCurrentYMD());
            // A 250 ms period keeps the seconds shown no more than about a quarter second behind
            // the inner clock.
            mRefreshColckHandler.sendEmptyMessageDelayed(0, 250);
            return false;
        }
    });

    /**
     * Called on every resume. Subclasses can override it to show a different list in the same
     * screen.
     */
    protected List<MS209_PromotionAttendanceEntity> getAttendanceList() {
        return new MS209_PromotionAttendanceEntity.Dao(this).getTodayRecord();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_attendance_today_record_v2);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_promotion_attendance));

        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.title_historical_record);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PromotionAttendanceTodayRecordV2Activity.this.mContext, PromotionAttendanceRecordListActivity.class);
                startActivity(intent);
            }
        });

        getListView(R.id.lv_attenceList).setEmptyView(findViewById(android.R.id.empty));
        // The adapter starts with no items and is filled only in onResumeNow.
        getListView(R.id.lv_attenceList).setAdapter(mAdapter = new PromotionAttendanceRecordAdapterV2(this, null));
        getListView(R.id.lv_attenceList).setOnItemClickListener(new OnItemClickListenerEx<MS209_PromotionAttendanceEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MS209_PromotionAttendanceEntity item) {
                Intent intent = new Intent(PromotionAttendanceTodayRecordV2Activity.this.mContext, PromotionAttendanceReviewActivity.class);
                // Only the record's TID is passed, so the review screen must look the record up
                // itself.
                intent.putExtra("INTENT_EXTRA_KEY_DETAIL_TID", item.getTID());
                startActivity(intent);
            }
        });

        getListView(R.id.listView).setAdapter(new BaseAdapterEx3<AConfigItem>(this, R.layout.promotion_attendance_config_list_item, AConfigItem.getAttendanceConfigList()) {
            @Override
            public void convertView(ViewHolder helper, AConfigItem item) {
                TextView txvCustomerName = helper.getTextView(R.id.txvCustomerName);
                txvCustomerName.setText(item.getCustomerName());
                // Each row has three fixed slots, and slot i shows getTimeConfig(i). For a
                // customer with configs at indexes 0 and 1 only, slots 1 and 2 are visible and
                // slot 3 is GONE.
                List<Integer> layoutIdList = Arrays.asList(R.id.layoutInfo1,R.id.layoutInfo2,R.id.layoutInfo3);
                int layoutCount = layoutIdList.size();
                for (int i = 0; i < layoutCount; i++) {
                    TimeConfig info = item.getTimeConfig(i);
                    View txvInfo1 = helper.getView(layoutIdList.get(i));
                    // Visibility is set in both branches so that every slot's state follows the
                    // current item alone.
                    if(info == null){
                        txvInfo1.setVisibility(View.GONE);
                    }else {
                        txvInfo1.setVisibility(View.VISIBLE);
                        convertView_initTimeInfo(txvInfo1,info);
                    }
                }
            }

            private void convertView_initTimeInfo(View timeConfigLayout, TimeConfig info) {
                TextView txvInfo1 = timeConfigLayout.findViewById(R.id.textView1);
                txvInfo1.setText(info.getInTime());
                TextView txvInfo2 = timeConfigLayout.findViewById(R.id.textView2);
                txvInfo2.setText(info.getOutTime());
            }
        });
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignClick();
            }
        });
    }


    private static class AConfigItem {
        public static List<AConfigItem> getAttendanceConfigList() {
            return null;
        }

        public CharSequence getCustomerName() {
            return null;
        }

        public TimeConfig getTimeConfig(int index) {
            return null;
        }
    }

    private static class TimeConfig {

        public CharSequence getInTime() {
            return null;
        }
        public CharSequence getOutTime() {
            return null;
        }
    }

    @Override
    public void onPause() {
        // The message is removed before the base pause runs, so no clock update is processed while
        // paused. The loop restarts in onResumeNow.
        mRefreshColckHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResumeNow() {
        // The clock restarts first, then the list is refilled and refreshed so records added
        // elsewhere appear on return.
        mRefreshColckHandler.sendEmptyMessageDelayed(0, 250);
        mAdapter.setOriginalItems(getAttendanceList());
        mAdapter.refresh();
    }

    /**
     * The picker reports back through a listener instead of the activity's own onActivityResult.
     */
    private void onSignClick() {
        AvoidOnActivityResultListener listener =  new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // If the picker is cancelled or returns any other result, nothing is opened.
                if (resultCode != Activity.RESULT_OK)
                    return;
                data.getStringExtra("CustomerId");
                Intent intent = new Intent(mContext, PromotionAttendanceActivity.class);
                // All extras from the picker's result are copied, so the attendance screen
                // receives the chosen customer's data unchanged.
                intent.putExtras(data);
                // A sign type of -1 is sent for sign-ins started from this screen.
                intent.putExtra("ACTION_ATTENDANCE_SIGN_TYPE", -1);
                startActivity(intent);
            }
        };
        // The lessee flag decides which picker opens. Both pickers are started the same way and
        // report to the same listener.
        if(CM01_LesseeCM.isEnableRS130()){
            CustomerListSelectMode4PromotionOnlyActivity.start(mContext,listener);
        }else{
            CustomerListSelectModeActivity.start(mContext,listener);
        }
    }
}
