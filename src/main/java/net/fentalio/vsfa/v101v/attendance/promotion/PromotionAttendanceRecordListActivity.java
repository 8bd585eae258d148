/*
 * Lists historical promotion attendance records, loaded once in onCreate through
 * MS209_PromotionAttendanceEntity.Dao.getHistoricalRecord. Tapping a row opens
 * PromotionAttendanceReviewActivity and passes the record's TID under that activity's extra key.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;

public class PromotionAttendanceRecordListActivity extends VSfaBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_attendance_record);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.title_historical_record);

        // The query runs on the UI thread during onCreate, and the list is not reloaded when the
        // user returns from the review screen.
        List<MS209_PromotionAttendanceEntity> items = (new MS209_PromotionAttendanceEntity.Dao(this)).getHistoricalRecord();
        PromotionAttendanceRecordAdapter adapter = new PromotionAttendanceRecordAdapter(this, items);
        ListView lv = (ListView) this.findViewById(R.id.lv_attenceList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Reads the row back from the adapter at the tapped position instead of holding the list,
        // so the tap always matches what is shown.
        MS209_PromotionAttendanceEntity item = (MS209_PromotionAttendanceEntity) adapterView.getAdapter().getItem(position);
        Intent intent = new Intent(PromotionAttendanceRecordListActivity.this, PromotionAttendanceReviewActivity.class);
        // The review activity looks the record up again by this TID, so only the ID crosses the
        // Intent.
        intent.putExtra(PromotionAttendanceReviewActivity.INTENT_EXTRA_KEY_DETAIL_TID, item.getTID());
        startActivity(intent);
    }
}
