/*
 * Lists a month's income day by day. The caller's ID serves the model as month name and, once
 * stripped to digits, as MonthCode for the request. onModelReady fills a header of four monthly
 * totals and a list of per-day totals, coloring each amount by whether it formats as zero. Tapping
 * a day opens MoneyReportDayDetailActivity for that row's DayDate. initDefaultView must create the
 * adapter before onModelReady feeds it.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;

public class MoneyReportDayListActivity extends VSfaBaseActivity3<MoneyReportDayListModel> {
    private BaseAdapterEx3<MoneyReportDayListModel.DayRecords> mAdapter;

    /**
     * The id becomes the screen title and the source of MonthCode, so it must contain the month's
     * digits.
     */
    public static void startActivity(BaseActivity context,String id) {
        Intent intent = new Intent(context, MoneyReportDayListActivity.class);
        intent.putExtra(MoneyReportDayListModel.EXTRA_KEY_STR_ID, id);
        context.startActivity(intent);
    }

    /**
     * Compares displayed text with getPrice(0), so it has to run after the amount's setText. Zero
     * gets the secondary color, and any other value gets red.
     */
    private void changeColorWhenZero(TextView textView) {
        if (NumberFormatUtils.getPrice(0).equalsIgnoreCase(textView.getText().toString())) {
            textView.setTextColor(ResourceUtils.getColor(R.color.secondary_text));
        } else {
            textView.setTextColor(ResourceUtils.getColor(R.color.text_color_red));
        }
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The adapter starts empty (null items) until onModelReady sets the day records.
        getListView(android.R.id.list).setAdapter(mAdapter =
                new BaseAdapterEx3<MoneyReportDayListModel.DayRecords>(mContext, R.layout.activity_money_report_day_list_item, null) {
                    @Override
                    public void convertView(ViewHolder viewHolder, MoneyReportDayListModel.DayRecords viewModel) {
                        // Each day row formats its four amounts first, then colors them, because
                        // the color check reads the text just set.
                        viewHolder.getTextView(android.R.id.title).setText(viewModel.DayStr);
                        viewHolder.getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(viewModel.Total));
                        viewHolder.getTextView(R.id.txvJiFenAmount).setText(NumberFormatUtils.getPrice(viewModel.JiFeng));
                        viewHolder.getTextView(R.id.txvCashAmount).setText(NumberFormatUtils.getPrice(viewModel.YiFa));
                        viewHolder.getTextView(R.id.txvFenChengAmount).setText(NumberFormatUtils.getPrice(viewModel.WeiFa));
                        changeColorWhenZero(viewHolder.getTextView(R.id.txvTotalAmount));
                        changeColorWhenZero(viewHolder.getTextView(R.id.txvJiFenAmount));
                        changeColorWhenZero(viewHolder.getTextView(R.id.txvCashAmount));
                        changeColorWhenZero(viewHolder.getTextView(R.id.txvFenChengAmount));
                    }
                });

        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MoneyReportDayListModel.DayRecords>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, MoneyReportDayListModel.DayRecords item) {
                // DayDate is passed on unchanged. The detail model throws unless it parses as
                // yyyy-MM-dd.
                MoneyReportDayDetailActivity.startActivity(mContext, item.DayDate);
            }
        });
    }

    @Override
    public void onModelReady() {
        // The title is the raw ID string that was passed in.
        getTextView(R.id.txvTitle).setText(getDataModel().getMonthName());
        // The header reads the month-level fields of the response, while rows use the per-day
        // fields.
        getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(getDataModel().getApiResponseData().MonthTotal));
        getTextView(R.id.txvJiFenAmount).setText(NumberFormatUtils.getPrice(getDataModel().getApiResponseData().JiFeng));
        getTextView(R.id.txvCashAmount).setText(NumberFormatUtils.getPrice(getDataModel().getApiResponseData().YiFa));
        getTextView(R.id.txvFenChengAmount).setText(NumberFormatUtils.getPrice(getDataModel().getApiResponseData().WeiFa));
        changeColorWhenZero(getTextView(R.id.txvTotalAmount));
        changeColorWhenZero(getTextView(R.id.txvJiFenAmount));
        changeColorWhenZero(getTextView(R.id.txvCashAmount));
        changeColorWhenZero(getTextView(R.id.txvFenChengAmount));

        // getApiResponseDayRecords returns null when no day records were decoded, and that null
        // goes to the adapter as is.
        mAdapter.setOriginalItems(getDataModel().getApiResponseDayRecords());
        mAdapter.refresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_money_report_day_list;
    }
}
