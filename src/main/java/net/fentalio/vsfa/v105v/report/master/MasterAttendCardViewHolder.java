/*
 * Shows a manager's attendance card with the counts of normal, late and absent people, the total
 * headcount, and today's and this month's attendance rates as text and progress bars.
 * initChildView looks up the views and attaches the click on the detail row. loadData fetches the
 * Report.Manager.Attendance interface in the background, keeps its Data payload in
 * mVisitInfoEntity and then calls refreshViewData, which formats that payload into the views. A
 * tap on the detail row opens the attendance web page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.ColorfulProgressBar;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class MasterAttendCardViewHolder extends  BaseReportCardViewHolder implements View.OnClickListener {
    private TextView tvNormalCount;
    private TextView tvAbsenteCount;
    private TextView tvLateCount;
    private TextView tvTotalPerson;

    private TextView txvMasterAttenToday;
    private ColorfulProgressBar cpbMasterAttenToday;
    private TextView txvMasterAttenMonth;
    private ColorfulProgressBar cpbMasterAttenMonth;

    /**
     * Latest attendance payload. It stays null until the first valid response arrives, and
     * refreshViewData reads it without a check, so refreshViewData must run only after loadData
     * has stored a response.
     */
    private VisitInfoEntity mVisitInfoEntity;

    public MasterAttendCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    /**
     * Delegates to the base class. The background-level test in initChildView reads the card
     * background through this method.
     */
    @Override
    public ViewGroup getContentView() {
        return super.getContentView();
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.master_attendance_view;
    }

    @Override
    public void initChildView() {
        // Only this row gets the listener, and onClick still checks its id before opening the
        // details.
        findViewById(R.id.ll_master_atten_detail).setOnClickListener(this);
        tvNormalCount = (TextView) findViewById(R.id.tvNormalCount);
        tvLateCount = (TextView) findViewById(R.id.tvLateCount);
        tvAbsenteCount = (TextView) findViewById(R.id.tvAbsenteCount);
        tvTotalPerson = (TextView) findViewById(R.id.tvTotalPerson);

        txvMasterAttenToday = (TextView) findViewById(R.id.txv_master_atten_today);
        cpbMasterAttenToday = (ColorfulProgressBar) findViewById(R.id.cpb_master_atten_today);
        txvMasterAttenMonth = (TextView) findViewById(R.id.txv_master_atten_month);
        cpbMasterAttenMonth = (ColorfulProgressBar) findViewById(R.id.cpb_master_atten_month);

        // progress bar background alternates with the card background level
        if (Utils.obj2int(getContentView().getBackground().getLevel(),0)%2==0) {
            // Example: a background level of 0 or 2 gives both bars this first color, while a
            // level of 1 or 3 falls to the else branch.
            cpbMasterAttenToday.setProgressBarBgColor(0xFF6EC64F);
            cpbMasterAttenMonth.setProgressBarBgColor(0xFF6EC64F);
        }else{
            cpbMasterAttenToday.setProgressBarBgColor(0xFF64AEDF);
            cpbMasterAttenMonth.setProgressBarBgColor(0xFF64AEDF);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_master_atten_detail) {
            toJumpDetails();
        }
    }

    @Override
    public void loadData() {
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), "Report.Manager.Attendance",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                        // An invalid response returns here, so mVisitInfoEntity and every view
                        // keep their previous values.
                        if (!checkGetInterfaceResultIsValid("Report.Manager.Attendance", response)) return;
                        mVisitInfoEntity = response.Data;
                        refreshViewData();
                    }}, AsyncResponseDetail.class)
                .setIsShowDialog(false)
                .execute();
    }

    @Override
    public void refreshViewData() {
        // Each count string goes through NumberUtils.getInt for display, and all four are
        // formatted before any view is written.
        String normalCount = NumberUtils.getInt(mVisitInfoEntity.NormalCount);
        String lateCount = NumberUtils.getInt(mVisitInfoEntity.LateCount);
        String absentCount = NumberUtils.getInt(mVisitInfoEntity.AbsenteCount);
        String totalPerson = NumberUtils.getInt(mVisitInfoEntity.TotalPerson);

        tvNormalCount.setText(normalCount);
        tvLateCount.setText(lateCount);
        tvAbsenteCount.setText(absentCount);
        tvTotalPerson.setText(totalPerson);

        // The rates arrive as strings and are parsed with 0 passed as the fallback. They are
        // multiplied by 100 both for the label and for the bar, so a fraction is expected: "0.85"
        // becomes 85 in the label and progress 85.
        float today = Utils.obj2float(mVisitInfoEntity.TodayAttendanceRate, 0);
        float month= Utils.obj2float(mVisitInfoEntity.MonthAttendanceRate, 0);
        txvMasterAttenToday.setText("今日考勤率 "+ NumberUtils.getPrice(today*100)+"%");
        txvMasterAttenMonth.setText("本月考勤率 "+ NumberUtils.getPrice(month*100)+"%");

        // The 0 to 100 scale matches the percentage built from the rate. A month rate of "0.6"
        // sets progress 60 of 100.
        cpbMasterAttenToday.setMax(100);
        cpbMasterAttenToday.setBackProgressColor(true);
        cpbMasterAttenToday.setProgress(100*today);

        cpbMasterAttenMonth.setMax(100);
        cpbMasterAttenMonth.setBackProgressColor(true);
        cpbMasterAttenMonth.setProgress(100*month);
    }

    @Override
    public void toJumpDetails() {
        String uri="/H5/Module/Reports/Attendance/view.attendance.html";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "考勤信息");
        mContext.startActivity(intent);
    }

    /**
     * Attendance payload with every field held as a string. This card reads all of them except
     * TodayCount.
     */
    public static class VisitInfoEntity {
        public String NormalCount;
        public String LateCount;
        public String AbsenteCount;
        public String TodayCount;
        public String TotalPerson;

        public String TodayAttendanceRate;//今日考勤率
        public String MonthAttendanceRate;//本月考勤率
    }

    /**
     * Binds the response wrapper to VisitInfoEntity, so response.Data in loadData has that type.
     */
    public static class AsyncResponseDetail extends AsyncBaseEntity<VisitInfoEntity> {
    }
}
