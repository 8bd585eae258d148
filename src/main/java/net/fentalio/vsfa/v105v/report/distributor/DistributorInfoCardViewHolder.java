/*
 * Delivery card with four ColorfulProgressBar views: today's and this month's delivery counts,
 * plus today's and this month's delivery rates with matching text. initChildView binds the views,
 * wires the detail row and picks the bars' background color. loadData then requests
 * "Report.Manager.Delivery" without a dialog and fills the bars in its completion callback, so
 * initChildView must have run before the response arrives. Tapping the detail row opens the
 * delivery report H5 page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.distributor;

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

/**
 * Acts as its own click listener; onClick decides by view id.
 */
public class DistributorInfoCardViewHolder extends BaseReportCardViewHolder implements View.OnClickListener{

    private TextView txvDistributorDeliveryTitle;
    private LinearLayout llDistributorDeliveryDetail;
    private ImageButton ibnDistributorDeliveryDetail;
    private TextView txvDistributorDeliveryDetail;
    //     今日配送       本月配送
    private ColorfulProgressBar cpbDistributorDeliveryToday;
    private ColorfulProgressBar cpbDistributorDeliveryMonth;
    //今日配送率：文本及进度条
    private TextView txvDistributorVisitToday;
    private ColorfulProgressBar cpbDistributorVisitToday;
    //本月配送率：文本及进度条
    private TextView txvDistributorVisitMonth;
    private ColorfulProgressBar cpbDistributorVisitMonth;


    public  DistributorInfoCardViewHolder(Context context, ViewGroup parentViewGroup) {
        super(context, parentViewGroup);
    }

    @Override
    public ViewGroup getContentView(){
        return super.getContentView();
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.distributor_delivery_view;
    }

    @Override
    public void initChildView() {
        txvDistributorDeliveryTitle = (TextView) findViewById(R.id.txv_distributor_delivery_title);
        txvDistributorDeliveryTitle.setText("配送信息");

        llDistributorDeliveryDetail = (LinearLayout) findViewById(R.id.ll_distributor_delivery_detail);
        ibnDistributorDeliveryDetail = (ImageButton) findViewById(R.id.ibn_distributor_delivery_detail);
        txvDistributorDeliveryDetail = (TextView) findViewById(R.id.txv_distributor_delivery_detail);

        //     today       month
        cpbDistributorDeliveryToday = (ColorfulProgressBar) findViewById(R.id.cpb_distributor_delivery_today);
        cpbDistributorDeliveryMonth = (ColorfulProgressBar) findViewById(R.id.cpb_distributor_delivery_month);
        //今日配送率：文本及进度条
        txvDistributorVisitToday = (TextView) findViewById(R.id.txv_distributor_visit_today);
        cpbDistributorVisitToday = (ColorfulProgressBar)findViewById(R.id.cpb_distributor_visit_today);
        //本月配送率：文本及进度条
        txvDistributorVisitMonth = (TextView) findViewById(R.id.txv_distributor_visit_month);
        cpbDistributorVisitMonth = (ColorfulProgressBar) findViewById(R.id.cpb_distributor_visit_month);
        llDistributorDeliveryDetail.setOnClickListener(this);

        // The parity of the content view background's drawable level picks the bar background for
        // all four bars. An even level such as 0 gives primary_button_bg_color, and an odd level
        // such as 1 gives other_button_bg_color_disabled. getBackground() must be non-null here.
        if(Utils.obj2int(getContentView().getBackground().getLevel(),0)%2 == 0){
            cpbDistributorDeliveryToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbDistributorDeliveryMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbDistributorVisitToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbDistributorVisitMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
        }else{
            cpbDistributorDeliveryToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbDistributorDeliveryMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbDistributorVisitToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbDistributorVisitMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
        }

    }

    @Override
    public void refreshViewData() {

    }

    @Override
    public void loadData() {
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), "Report.Manager.Delivery", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseDetail response) throws Exception {
                // Leaves every view untouched when checkGetInterfaceResultIsValid rejects the
                // response for this interface name.
                if(!checkGetInterfaceResultIsValid("Report.Manager.Delivery",response)){
                    return;
                }
                //今日
                int TodayDelivery = Utils.obj2int(response.Data.TodayDeliveryNum,0);
                //本月
                int MonthDelivery = Utils.obj2int(response.Data.MonthDeliveryNum,0);
                //        今日配送率             本月配送率
                float TodayDeliveryRate = Utils.obj2float(response.Data.TodayDeliveryRate,0);
                float MonthDeliveryRate = Utils.obj2float(response.Data.MonthDeliveryRate,0);

                // The maximum equals the count itself, so any nonzero count draws a full bar. A
                // count of 0 uses a maximum of 1, so the bar shows 0 of 1 rather than having a
                // zero maximum.
                cpbDistributorDeliveryToday.setMax(TodayDelivery == 0 ? 1 : (double) TodayDelivery);
                cpbDistributorDeliveryToday.setCircleUnit("");
                cpbDistributorDeliveryToday.setBackProgressColor(true);
                cpbDistributorDeliveryToday.setProgress((float) TodayDelivery);
                cpbDistributorDeliveryToday.setDescribeText("今日配送");

                cpbDistributorDeliveryMonth.setMax(MonthDelivery == 0 ? 1 : (double)MonthDelivery);
                cpbDistributorDeliveryMonth.setCircleUnit("");
                cpbDistributorDeliveryMonth.setBackProgressColor(true);
                cpbDistributorDeliveryMonth.setProgress((float) MonthDelivery);
                cpbDistributorDeliveryMonth.setDescribeText("本月配送");
                //TXV 今日配送率
                txvDistributorVisitToday.setText("今日配送率 " + NumberUtils.getPrice(TodayDeliveryRate*100) + "%");
                cpbDistributorVisitToday.setBackProgressColor(true);
                // For the bar, the fraction is formatted with getPrice, parsed back to float, then
                // multiplied by 100 to fit the maximum of 100 set below.
                float ToDayRate = Utils.obj2float(NumberUtils.getPrice(TodayDeliveryRate),0);
                cpbDistributorVisitToday.setMax(100);
                cpbDistributorVisitToday.setProgress(ToDayRate*100);

                //本月
                txvDistributorVisitMonth.setText("本月配送率 " + NumberUtils.getPrice(MonthDeliveryRate * 100) + "%");
                cpbDistributorVisitMonth.setBackProgressColor(true);
                // Same steps as today's rate, but parsed as double. The float cast applies before
                // the multiplication by 100.
                double doubleMonth = Utils.obj2double(NumberUtils.getPrice(MonthDeliveryRate), 0);
                cpbDistributorVisitMonth.setMax(100);
                cpbDistributorVisitMonth.setProgress((float)doubleMonth*100);
            }
        }, AsyncResponseDetail.class).setIsShowDialog(false).execute();
    }

    @Override
    public void onClick(View v) {
        // Only the detail row registers this listener in initChildView, and the id check keeps any
        // other view from opening the page.
        if (v.getId() == R.id.ll_distributor_delivery_detail) {
            toJumpDetails();
        }
    }

    @Override
    public void toJumpDetails() {
        // The relative path is passed to getJointUrl with the context. The page title is the same
        // fixed text as the card header.
        String H5url = "/H5/Module/PageForMN/Delivery/DeliveryReport.aspx";
        String url = getJointUrl(mContext, H5url);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "配送信息");
        mContext.startActivity(intent);
    }

    /**
     * Response type whose Data field loadData reads as VisitInfoEntity.
     */
    public static class AsyncResponseDetail extends AsyncBaseEntity<VisitInfoEntity> {
    }

    /**
     * Fields hold strings from the response; loadData converts the delivery counts and rates to
     * numbers.
     */
    public static class VisitInfoEntity {
        public String TodayOrderNum;
        public String TodayDeliveryNum; //今日配送
        public String TodayDeliveryRate;//今日配送率
        public String MonthOrderNum;
        public String MonthDeliveryNum; //本月配送
        public String MonthDeliveryRate;//本月配送率
    }
}
