/*
 * Shows a manager's sales card with today's, this month's and target sales amounts as 万元 text, and
 * the achievement rate as a progress bar. initChildView sets the title, looks up the views and
 * attaches the click on the detail row. loadData fetches ReportForMN.Person.ManagerSale and fills
 * the views straight from its callback, so refreshViewData holds no code. A tap on the detail row
 * opens the sales order page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.ColorfulProgressBar;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class MasterSaleCardViewHolder extends  BaseReportCardViewHolder implements View.OnClickListener {
    private TextView txvMasterSaleTitle;
    private LinearLayout llMasterSaleDetail;
    private ImageButton ibnMasterSaleDetail;
    private TextView txvMasterSaleDetail;
    private TextView txvMasterSaleToday;
    private TextView txvMasterSaleMonth;
    private ColorfulProgressBar cpbMasterSaleToday;
    private TextView tvTargetSale;

    public MasterSaleCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public ViewGroup getContentView() {
        return super.getContentView();
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.master_sale_view;
    }

    @Override
    public void initChildView() {
        txvMasterSaleTitle = (TextView) findViewById(R.id.txv_master_sale_title);
        txvMasterSaleTitle.setText("销售信息");
        llMasterSaleDetail = (LinearLayout) findViewById(R.id.ll_master_sale_detail);
        ibnMasterSaleDetail = (ImageButton) findViewById(R.id.ibn_master_sale_detail);
        txvMasterSaleDetail = (TextView) findViewById(R.id.txv_master_sale_detail);

        txvMasterSaleToday = (TextView) findViewById(R.id.txv_master_sale_today);
        txvMasterSaleMonth = (TextView) findViewById(R.id.txv_master_sale_month);
        tvTargetSale = (TextView) findViewById(R.id.tvTargetSale);
        cpbMasterSaleToday = (ColorfulProgressBar) findViewById(R.id.cpb_master_sale_today);


        // Only this row carries the listener, and onClick checks its id before opening the
        // details.
        llMasterSaleDetail.setOnClickListener(this);

        // progress bar background alternates with the card background level
        if (Utils.obj2int(getContentView().getBackground().getLevel(),0)%2==0) {
            // An even background level such as 0 or 2 selects this color, and an odd level selects
            // the other.
            cpbMasterSaleToday.setProgressBarBgColor(0xFF6EC64F);
        }else{
            cpbMasterSaleToday.setProgressBarBgColor(0xFF64AEDF);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_master_sale_detail) {
            toJumpDetails();
        }
    }

    @Override
    public void loadData() {
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), "ReportForMN.Person.ManagerSale",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                        // An invalid response returns before any view is touched, so the previous
                        // figures stay on screen.
                        if (!checkGetInterfaceResultIsValid("ReportForMN.Person.ManagerSale", response)) return;
                        // Each amount string is formatted by NumberUtils.getPrice and shown with
                        // the 万元 suffix, with no scaling done here.
                        String today = NumberUtils.getPrice(response.Data.TodaySales);//今日销额
                        String month = NumberUtils.getPrice(response.Data.MonthSales);// 本月销额
                        String target = NumberUtils.getPrice(response.Data.TargetSale);// 目标销额
                        // Unlike the delivery card, this rate is used as a percent value and goes
                        // to the bar unscaled. It comes from TextUtils.valueOfNoNull before the
                        // percent-sign check below reads it.
                        String rate = TextUtils.valueOfNoNull(response.Data.Rate);//达成率
                        float r = Utils.obj2float(rate,0);
                        // For "85%" the first parse result is replaced: this branch cuts the last
                        // character and parses "85" to 85. A plain "72.5" skips the branch and
                        // gives 72.5. The cut assumes the percent sign is the final character.
                        if(rate.contains("%")){
                            r = Utils.obj2float(rate.substring(0,rate.length()-1),0);
                        }

                        txvMasterSaleToday.setText("今日销额  "+today+"万元");
                        txvMasterSaleMonth.setText("本月销额  "+month+"万元");
                        tvTargetSale.setText("目标销额  "+target+"万元");
                        // The 0 to 100 scale matches the percent rate, so r = 85 fills 85 of 100.
                        cpbMasterSaleToday.setMax(100);
                        cpbMasterSaleToday.setBackProgressColor(true);
                        cpbMasterSaleToday.setProgress(r);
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
        String uri="/H5/Module/PageForMn/Order/SalesOrder/SalesOrder.aspx";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "销售信息");
        mContext.startActivity(intent);
    }

    /**
     * Private wrapper that gives response.Data the VisitInfoEntity type inside loadData.
     */
    private static class AsyncResponseDetail extends AsyncBaseEntity<VisitInfoEntity> {
    }

    /**
     * Package-private sales payload. loadData reads all four strings, passing the amounts through
     * getPrice and Rate through the percent parsing.
     */
    static class VisitInfoEntity {
        String TodaySales;
        String MonthSales;//本月销额
        String TargetSale;//目标销额
        String Rate;//达成率
    }
}
