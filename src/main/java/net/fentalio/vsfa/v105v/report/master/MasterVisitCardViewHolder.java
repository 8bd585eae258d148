/*
 * Manager visit card. initChildView binds the views and picks the progress-bar track colour from
 * the level of the card background. loadData fetches the Report.Manager.Visit action
 * asynchronously with no dialog. Its callback writes the visit counts and four rate bars straight
 * into the views and keeps none of the values in fields. A click on the detail row goes through
 * onClick to toJumpDetails, which opens the visit report page in WebActivity. AsyncResponseDetail
 * wraps VisitInfoEntity as the response type handed to AsyncGetInterface.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

//拜访信息
public class MasterVisitCardViewHolder extends BaseReportCardViewHolder implements View.OnClickListener {

    /**
     * Two visit-count labels plus four rate labels, each rate label paired with one of the
     * progress bars below.
     */
    private TextView
            txvMasterVisitTitle,
            txvMasterVisitSaleToday,
            txvMasterVisitSaleMonth,
            txvMasterVisitToday,
            txvMasterVisitMonth,
            txvVisitSucToday,
            txvVisitSucMonth;
    /**
     * Bars for today's and this month's visit rate and deal rate; loadData gives each a max of 100
     * and a percentage value.
     */
    private ColorfulProgressBar
            cpbMasterVisitToday,
            cpbMasterVisitMonth,
            cpbVisitSucToday,
            cpbVisitSucMonth;
    /**
     * Row whose click this holder handles in onClick.
     */
    private LinearLayout llMasterVisitDetail;

    public MasterVisitCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void initChildView() {
        txvMasterVisitTitle = (TextView) findViewById(R.id.txv_master_visit_title);
        txvMasterVisitTitle.setText(R.string.label_review_Visit);
        llMasterVisitDetail = (LinearLayout) findViewById(R.id.ll_master_visit_detail);
        txvMasterVisitSaleToday = (TextView) findViewById(R.id.txv_master_visit_sale_today);
        txvMasterVisitSaleMonth = (TextView) findViewById(R.id.txv_master_visit_sale_month);
        txvMasterVisitToday = (TextView) findViewById(R.id.txv_master_visit_today);
        cpbMasterVisitToday = (ColorfulProgressBar) findViewById(R.id.cpb_master_visit_today);
        txvMasterVisitMonth = (TextView) findViewById(R.id.txv_master_visit_month);
        cpbMasterVisitMonth = (ColorfulProgressBar) findViewById(R.id.cpb_master_visit_month);
        txvVisitSucToday = (TextView) findViewById(R.id.txv_visit_suc_today);
        cpbVisitSucToday = (ColorfulProgressBar) findViewById(R.id.cpb_visit_suc_today);
        txvVisitSucMonth = (TextView) findViewById(R.id.txv_visit_suc_month);
        cpbVisitSucMonth = (ColorfulProgressBar) findViewById(R.id.cpb_visit_suc_month);
        llMasterVisitDetail.setOnClickListener(this);

        // The parity of the background drawable's level chooses the track colour for all four
        // bars. An even level such as 0 or 2 uses the primary button colour, and an odd level such
        // as 1 uses the disabled-button colour. obj2int is given 0 as its fallback.
        int level = Utils.obj2int(getContentView().getBackground().getLevel(), 0);
        if (level % 2 == 0) {
            cpbMasterVisitToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbMasterVisitMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbVisitSucToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
            cpbVisitSucMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.primary_button_bg_color));
        } else {
            cpbMasterVisitToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbMasterVisitMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbVisitSucToday.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
            cpbVisitSucMonth.setProgressBarBgColor(mContext.getResources().getColor(R.color.other_button_bg_color_disabled));
        }
    }

    @Override
    public void loadData() {
        // The same action string is passed to checkGetInterfaceResultIsValid, so the request and
        // the check always use one name.
        final String MasterAction = "Report.Manager.Visit";
        // The request is built with the application instance rather than mContext. The parsed
        // AsyncResponseDetail goes to the listener, and setIsShowDialog(false) asks for no dialog
        // during the fetch.
        new AsyncGetInterface<AsyncResponseDetail>(VSfaApplication.getInstance(), MasterAction, new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseDetail>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncResponseDetail entity) throws Exception {
                // When the base-class check rejects the response, the method returns before
                // reading entity.Data, and the views keep their earlier text.
                if (!checkGetInterfaceResultIsValid(MasterAction, entity)) {
                    return;
                }
                // Counts are shown as text through valueOfNoNull. Rates are parsed with obj2float,
                // with 0F supplied as the default value.
                String MasterVisitSaleToday = TextUtils.valueOfNoNull(entity.Data.TodayVisits);
                float MasterVisitToday = Utils.obj2float(entity.Data.TodayVisitRate, 0F);
                float VisitSucToday = Utils.obj2float(entity.Data.TodayDealRate, 0F);
                String MasterVisitSaleMonth = TextUtils.valueOfNoNull(entity.Data.MonthVisits);
                float MasterVisitMonth = Utils.obj2float(entity.Data.MonthVisitRate, 0F);
                float VisitSucMonth = Utils.obj2float(entity.Data.MonthDealRate, 0F);

                txvMasterVisitSaleToday.setText("今日拜访  "+MasterVisitSaleToday+"次");
                txvMasterVisitSaleMonth.setText("本月拜访  "+MasterVisitSaleMonth+"次");

                // Rates are treated as fractions and scaled by 100. For example, a TodayVisitRate
                // of "0.456" becomes 45.6: getPrice formats it for the label before the percent
                // sign, and the bar shows it against a max of 100.
                txvMasterVisitToday.setText("今日拜访率 " + NumberUtils.getPrice(MasterVisitToday * 100F) + "%");
                cpbMasterVisitToday.setBackProgressColor(true);
                cpbMasterVisitToday.setMax(100);
                cpbMasterVisitToday.setProgress(MasterVisitToday *100F);

                txvMasterVisitMonth.setText("本月拜访率 " + NumberUtils.getPrice(MasterVisitMonth * 100F) + "%");
                cpbMasterVisitMonth.setBackProgressColor(true);
                cpbMasterVisitMonth.setMax(100);
                cpbMasterVisitMonth.setProgress(MasterVisitMonth*100F);

                txvVisitSucToday.setText("今日达成率 " + NumberUtils.getPrice(VisitSucToday * 100F) + "%");
                cpbVisitSucToday.setBackProgressColor(true);
                cpbVisitSucToday.setMax(100);
                cpbVisitSucToday.setProgress(VisitSucToday*100F);

                txvVisitSucMonth.setText("本月达成率 " + NumberUtils.getPrice(VisitSucMonth * 100F) + "%");
                cpbVisitSucMonth.setBackProgressColor(true);
                cpbVisitSucMonth.setMax(100);
                cpbVisitSucMonth.setProgress(VisitSucMonth*100F);
            }
        }, AsyncResponseDetail.class).setIsShowDialog(false).execute();


    }

    @Override
    public void refreshViewData() {

    }

    /**
     * Only the detail row is dispatched; a click from any other view id falls through the switch
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_master_visit_detail:
                toJumpDetails();
                break;

        }
    }

    /**
     * The page path goes through getJointUrl, and the resulting URL and a fixed title reach
     * WebActivity as the url and title extras.
     */
    @Override
    public void toJumpDetails() {
        String htmlUrl = getJointUrl(mContext, "/H5/Module/Reports/Visit/Visit.aspx");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", htmlUrl);
        intent.putExtra("title", "拜访信息");
        mContext.startActivity(intent);
    }

    /**
     * This layout must contain every id that initChildView looks up.
     */
    @Override
    public int getContentViewLayoutResId() {
        return R.layout.master_visit_view;
    }


    /**
     * Typed response wrapper whose class literal is passed to AsyncGetInterface in loadData; its
     * Data holds the VisitInfoEntity.
     */
    public static class AsyncResponseDetail extends AsyncBaseEntity<VisitInfoEntity> {
    }

    /**
     * loadData reads these fields by name: the two visit counts are shown as received, and the
     * four rates are parsed as fractions.
     */
    public static class VisitInfoEntity {
        /**
         * TodayVisitRate : 今日拜访率
         * TodayDealRate  : 今日达成率
         * MonthVisitRate : 本月拜访率
         * MonthDealRate  : 本月达成率
         */
        public String TodayVisits;
        public String TodayVisitRate;
        public String TodayDealRate;
        public String MonthVisits;
        public String MonthVisitRate;
        public String MonthDealRate;
    }
}
