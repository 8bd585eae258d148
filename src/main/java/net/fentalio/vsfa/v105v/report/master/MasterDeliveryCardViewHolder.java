/*
 * Shows a manager's delivery card with today's and this month's delivery order counts as text and
 * the month delivery rate as a progress bar. initChildView sets the title, looks up the views and
 * attaches the click on the detail row. loadData fetches Report.Manager.Delivery and writes the
 * result into the views straight from its callback without storing it, so refreshViewData holds no
 * code. A tap on the detail row opens the delivery report page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class MasterDeliveryCardViewHolder extends  BaseReportCardViewHolder implements View.OnClickListener {
    private TextView txvMasterDeliveryTitle;
    private LinearLayout llMasterDeliveryDetail;
    private ImageButton ibnMasterDeliveryDetail;
    private TextView txvMasterDeliveryDetail;
    private TextView txvMasterDeliveryToday;
    private TextView txvMasterDeliveryMonth;
    /**
     * loadData fills this bar from MonthDeliveryRate.
     */
    private ColorfulProgressBar cpbMasterDeliveryToday;

    public MasterDeliveryCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public ViewGroup getContentView() {
        return super.getContentView();
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.master_delivery_view;
    }

    @Override
    public void initChildView() {
        txvMasterDeliveryTitle = (TextView) findViewById(R.id.txv_master_delivery_title);
        txvMasterDeliveryTitle.setText("配送信息");
        llMasterDeliveryDetail = (LinearLayout) findViewById(R.id.ll_master_delivery_detail);
        ibnMasterDeliveryDetail = (ImageButton) findViewById(R.id.ibn_master_delivery_detail);
        txvMasterDeliveryDetail = (TextView) findViewById(R.id.txv_master_delivery_detail);

        txvMasterDeliveryToday = (TextView) findViewById(R.id.txv_master_delivery_today);
        txvMasterDeliveryMonth = (TextView) findViewById(R.id.txv_master_delivery_month);
        cpbMasterDeliveryToday = (ColorfulProgressBar) findViewById(R.id.cpb_master_delivery_today);


        // Only this row carries the listener, and onClick checks its id before calling
        // toJumpDetails.
        llMasterDeliveryDetail.setOnClickListener(this);

        // progress bar background alternates with the card background level
        if (Utils.obj2int(getContentView().getBackground().getLevel(),0)%2==0) {
            // An even background level such as 0 or 2 selects this color, and an odd level selects
            // the other.
            cpbMasterDeliveryToday.setProgressBarBgColor(0xFF6EC64F);
        }else{
            cpbMasterDeliveryToday.setProgressBarBgColor(0xFF64AEDF);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_master_delivery_detail) {
            toJumpDetails();
        }
    }

    @Override
    public void loadData() {
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), "Report.Manager.Delivery",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                        // An invalid response returns before any view is touched, so the card
                        // keeps whatever it last showed.
                        if (!checkGetInterfaceResultIsValid("Report.Manager.Delivery", response)) return;
                        // This card reads only TodayDeliveryNum, MonthDeliveryNum and
                        // MonthDeliveryRate from the payload. The order counts and
                        // TodayDeliveryRate are not used here.
                        String today = NumberUtils.getInt(response.Data.TodayDeliveryNum);//今日配送订单数
                        String month = NumberUtils.getInt(response.Data.MonthDeliveryNum);//本月配送订单数
                        float r = Utils.obj2float(response.Data.MonthDeliveryRate,0);//本月配送率

                        // The count text is followed by the unit 次.
                        txvMasterDeliveryToday.setText("今日配送订单数  "+today+"次");
                        txvMasterDeliveryMonth.setText("本月配送订单数  "+month+"次");
                        cpbMasterDeliveryToday.setMax(100);
                        cpbMasterDeliveryToday.setBackProgressColor(true);
                        // The rate is scaled by 100 onto the fixed 0 to 100 bar, so a fraction is
                        // expected: "0.75" gives progress 75, and 0 is passed as the fallback when
                        // the rate is parsed.
                        cpbMasterDeliveryToday.setProgress(100*r);
                    }
                }, AsyncResponseDetail.class)
                .setIsShowDialog(false)
                .execute();
    }

    @Override
    public void refreshViewData() {

    }

    @Override
    public void toJumpDetails() {
        String uri="/H5/Module/PageForMN/Delivery/DeliveryReport.aspx";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "配送信息");
        mContext.startActivity(intent);
    }

    public static class AsyncResponseDetail extends AsyncBaseEntity<VisitInfoEntity> {
    }

    /**
     * Delivery payload with every field held as a string. The counts pass through
     * NumberUtils.getInt and the rate through Utils.obj2float.
     */
    public static class VisitInfoEntity {

        public String TodayOrderNum;//今日订单数
        public String TodayDeliveryNum;//今日配送订单数
        public String TodayDeliveryRate;
        public String MonthOrderNum;
        public String MonthDeliveryNum;
        public String MonthDeliveryRate;
    }
}
