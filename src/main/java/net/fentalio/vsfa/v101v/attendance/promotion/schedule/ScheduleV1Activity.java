package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * The promoter's schedule of the first version (PBJH for brands other than SMRY): the plans from
 * today on (MS207, day, store and shift), as downloaded with the "Attendance" data.
 */
public class ScheduleV1Activity extends VSfaBaseActivity implements View.OnClickListener {
    private PlanAdapter mAdapter;

    private List<Map<String, String>> getPlanList() {
        return DBHelper.getRowListByArgs(DBHelper.getCursorByArgs(R.string.sql_get_promotion_plan_list_from_date,
                VSfaConfig.getLastLoginEntity().getPersonID(), VSfaInnerClock.getCurrentYMD3()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_v1);
        ((TextView) findViewById(R.id.txvTitle)).setText(MenuItem.getMenuNameFromArgs(this, R.string.title_work_schedule));
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRefresh).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter = new PlanAdapter(this, getPlanList()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRefresh:
                SyncTaskManager.startDownloadModuleData(mContext, "Attendance", new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setOriginalItems(getPlanList());
                        mAdapter.refresh();
                    }
                });
                break;
        }
    }

    static class PlanAdapter extends BaseAdapterEx2<Map<String, String>> {
        PlanAdapter(Context context, List<Map<String, String>> data) {
            super(context, R.layout.schedule_v1_item, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, Map<String, String> item) {
            ((TextView) convertView.findViewById(R.id.txvPlanDate)).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.get("PlanDate"), "yyyy-MM-dd"));
            ((TextView) convertView.findViewById(R.id.txvCustomerName)).setText(item.get("CustomerName"));
            ((TextView) convertView.findViewById(R.id.txvFlight)).setText(item.get("FlightDesc"));
            return convertView;
        }
    }
}
