/*
 * Shows a report card of personal visit statistics: counts for today and this month, plus visit
 * and deal rates shown as percentages. initChildView binds the six value views and sets the cell
 * backgrounds, and the details button opens a web page. loadData fetches the
 * "Report.Personal.Visit" interface in the background without a progress dialog. Only a response
 * that passes validation is stored in mResponseParams, and only then does refreshViewData run, so
 * the text views are never filled from an absent response through this path.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class PersonalVistInfoCardViewHolder extends BaseReportCardViewHolder {
    /**
     * Shape of the interface response; every figure arrives as a string and is parsed only when
     * displayed.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams>{
       static class ResponseParams{
           String TodayVisits;
           String MonthVisits;
           String TodayVisitRate;
           String MonthVisitRate;
           String TodayDealRate;
           String MonthDealRate;
       }
    }
    /**
     * Stays null until loadData receives a valid response; refreshViewData dereferences it, so it
     * must not be called before that.
     */
    private InterfaceResponse.ResponseParams mResponseParams;
    private TextView tvTodayVisitCount;
    private TextView tvMonthVisitCount;
    private TextView tvTodayVisitRate;
    private TextView tvMonthVisitRate;
    private TextView tvTodayDealRate;
    private TextView tvMonthDealRate;

    public PersonalVistInfoCardViewHolder(Context context, ViewGroup parentCardContentContainerView) {
        super(context, parentCardContentContainerView);
    }

    @Override
    public void initChildView() {
        findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toJumpDetails();
            }
        });
        // Picks level 0 or 1 of each cell's background drawable by whether the parent container
        // currently holds an even or odd number of children; for example, 3 children gives level 1
        // and 4 gives level 0.
        findViewById(R.id.layoutTodayVisitCount).getBackground().setLevel(getParentContainer().getChildCount()%2);
        findViewById(R.id.layoutMonthVisitCount).getBackground().setLevel(getParentContainer().getChildCount()%2);
        findViewById(R.id.layoutTodayVisitRate).getBackground().setLevel(getParentContainer().getChildCount()%2);
        findViewById(R.id.layoutMonthVisitRate).getBackground().setLevel(getParentContainer().getChildCount()%2);
        findViewById(R.id.layoutTodayDealRate).getBackground().setLevel(getParentContainer().getChildCount()%2);
        findViewById(R.id.layoutMonthDealRate).getBackground().setLevel(getParentContainer().getChildCount()%2);
        tvTodayVisitCount = (TextView)findViewById(R.id.tvTodayVisitCount);
        tvMonthVisitCount = (TextView)findViewById(R.id.tvMonthVisitCount);
        tvTodayVisitRate = (TextView)findViewById(R.id.tvTodayVisitRate);
        tvMonthVisitRate = (TextView)findViewById(R.id.tvMonthVisitRate);
        tvTodayDealRate = (TextView)findViewById(R.id.tvTodayDealRate);
        tvMonthDealRate = (TextView)findViewById(R.id.tvMonthDealRate);
    }

    @Override
    public void loadData() {
        new AsyncGetInterface<InterfaceResponse>(mContext, "Report.Personal.Visit", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse ResponseObject) throws Exception {
                // An invalid result returns before assignment, so any previously shown figures
                // remain on screen.
                if(!checkGetInterfaceResultIsValid("Report.Personal.Visit", ResponseObject)) {
                    return;
                }
                mResponseParams = ResponseObject.Data;
                refreshViewData();
            }
        },InterfaceResponse.class)
                .setIsShowDialog(false).execute();
    }

    @Override
    public void refreshViewData() {
        // Visit counts are formatted as integers by NumberUtils.getInt rather than shown as the
        // raw strings.
        tvTodayVisitCount.setText(NumberUtils.getInt(mResponseParams.TodayVisits));
        tvMonthVisitCount.setText(NumberUtils.getInt(mResponseParams.MonthVisits));
        // Rates arrive as fractions and are scaled by 100 before formatting, with 0 passed as the
        // fallback for unparsable values; for example, "0.256" becomes 25.6, which getPrice
        // formats before "%" is appended.
        tvTodayVisitRate.setText(NumberUtils.getPrice(Utils.obj2double(mResponseParams.TodayVisitRate,0)*100)+"%");
        tvMonthVisitRate.setText(NumberUtils.getPrice(Utils.obj2double(mResponseParams.MonthVisitRate,0)*100)+"%");
        tvTodayDealRate.setText(NumberUtils.getPrice(Utils.obj2double(mResponseParams.TodayDealRate,0)*100)+"%");
        tvMonthDealRate.setText(NumberUtils.getPrice(Utils.obj2double(mResponseParams.MonthDealRate,0)*100)+"%");
    }

    @Override
    public void toJumpDetails() {
        // The relative H5 path is joined into a full URL, which WebActivity loads under the title
        // passed alongside it.
        String url = getJointUrl(mContext, "/H5/Module/Reports/Visit/VisitPeronal.aspx");
        Intent intent = new Intent(mContext,WebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","拜访信息");
        mContext.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_personal_vist_info;
    }
}
