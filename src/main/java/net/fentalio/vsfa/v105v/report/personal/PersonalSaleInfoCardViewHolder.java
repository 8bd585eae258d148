/*
 * Report card that shows the user's sales rank, today's sales, month sales and deal ratio, with a
 * button that opens a detail web page. loadData fetches the figures from a server interface
 * without a progress dialog and stores the response data. It then calls refreshViewData, which
 * writes them into the text views bound by initChildView. refreshViewData reads mResponseParams,
 * so it needs a successful loadData first.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v105v.report.BaseReportCardViewHolder;

public class PersonalSaleInfoCardViewHolder extends BaseReportCardViewHolder {
    private TextView tvRank;
    private TextView tvTodaySale;
    private TextView tvMonthSale;
    private TextView tvSaleDealRatio;

    /**
     * Set only by a valid loadData response and read by refreshViewData.
     */
    private InterfaceResponse.ResponseParams mResponseParams;

    public PersonalSaleInfoCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void initChildView() {
        findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toJumpDetails();
            }
        });
        // Picks the background drawable level from the parity of the parent's child count, so
        // cards alternate; for example, 3 children give level 1.
        findViewById(R.id.layoutSaleDealRatio).getBackground().setLevel(getParentContainer().getChildCount() % 2);
        tvRank = (TextView) findViewById(R.id.tvRank);
        tvTodaySale = (TextView) findViewById(R.id.tvTodaySale);
        tvMonthSale = (TextView) findViewById(R.id.tvMonthSale);
        tvSaleDealRatio = (TextView) findViewById(R.id.tvSaleDealRatio);
    }

    @Override
    public void loadData() {
        new AsyncGetInterface<InterfaceResponse>(mContext, "ReportForMN.Person.PersonalSale", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InterfaceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(InterfaceResponse response) throws Exception {
                // An invalid result returns before storing anything, leaving the previous figures
                // on screen.
                if (!checkGetInterfaceResultIsValid("ReportForMN.Person.PersonalSale", response))
                    return;
                mResponseParams = response.Data;
                refreshViewData();
            }
        }, InterfaceResponse.class).setIsShowDialog(false).execute();
    }

    @Override
    public void refreshViewData() {
        tvRank.setText(NumberUtils.getInt(mResponseParams.Ranking));
        tvTodaySale.setText(NumberUtils.getPrice(mResponseParams.TodaySales));
        tvMonthSale.setText(NumberUtils.getPrice(mResponseParams.MonthSales));
        String rate = mResponseParams.Rate;
        // A blank rate is shown as "0%"; any other value is shown exactly as the server sent it.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(rate)) {
            rate = "0%";
        }
        tvSaleDealRatio.setText(rate);
    }

    @Override
    public void toJumpDetails() {
        // getJointUrl builds the detail page address from this path and the context.
        String url = getJointUrl(mContext, "/H5/Module/PageForMN/Person/SalesInfoForPersonal/SalesInfoForPersonal.aspx");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "销售信息");
        mContext.startActivity(intent);
    }

    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_personal_sales_info;
    }

    /**
     * Fields are read by name from the response Data, so renaming one stops it being filled.
     */
    private static class InterfaceResponse extends AsyncBaseEntity<InterfaceResponse.ResponseParams> {
        static class ResponseParams {
            String Ranking;
            String TodaySales;
            String MonthSales;
            String Rate;
        }
    }
}
