/*
 * Shows the logged-in person's current-month summary as four formatted amounts and a list of rows,
 * both taken from the data model. It also routes taps onward. initDefaultView wires the adapter,
 * the row listener and three buttons. onModelReady then fills the amounts and the list. Tapping
 * row 0 opens the day detail for the day before the app clock's date. Any other row opens the
 * per-day list for that row's ID.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Calendar;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.list2.JMLXLSB_ListActivity;

public class MoneyReportActivity extends VSfaBaseActivity3<MoneyReportModel> {

    /**
     * Created in initDefaultView and only filled in onModelReady, so that order is needed or
     * onModelReady has no adapter to feed.
     */
    private BaseAdapterEx3<MoneyReportModel.ListItemViewModel> mAdapter;

    /**
     * Works on the text already shown, so it must run after setText. A value that formats the same
     * as getPrice(0) gets the secondary color, and anything else, negatives included, turns red.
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
        // The adapter starts with no items (null). Rows appear only after onModelReady supplies
        // the list and calls refresh.
        getListView(android.R.id.list).setAdapter(mAdapter =
                new BaseAdapterEx3<MoneyReportModel.ListItemViewModel>(mContext, R.layout.activity_money_report_item, null) {
                    @Override
                    public void convertView(ViewHolder viewHolder, MoneyReportModel.ListItemViewModel viewModel) {

                        // Binds a single row: icon resource, title, summary and an
                        // already-formatted amount string taken as is.
                        viewHolder.getImageView(android.R.id.icon).setImageResource(viewModel.Icon);
                        viewHolder.getTextView(android.R.id.title).setText(viewModel.Title);
                        viewHolder.getTextView(android.R.id.summary).setText(viewModel.Summary);
                        viewHolder.getTextView(R.id.txvPrice).setText(viewModel.Amount);
                    }
                });
        getListView(android.R.id.list).setOnItemClickListener(new OnItemClickListenerEx<MoneyReportModel.ListItemViewModel>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MoneyReportModel.ListItemViewModel listItemViewModel) {
                // The first row always means the previous day, whatever it holds. Calendar.add
                // rolls across month and year, so a clock date on the 1st gives the last day of
                // the prior month in the yyyy-MM-dd form the detail model requires.
                if (position == 0) {
                    Calendar cal = VSfaInnerClock.getCurrentCalendar();
                    cal.add(Calendar.DATE, -1);
                    String date = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", cal);
                    MoneyReportDayDetailActivity.startActivity(mContext, date);
                } else {
                    // The ID goes to the day list, whose model uses it as the title and strips
                    // every non-digit from it to build MonthCode. It must therefore contain the
                    // month's digits.
                    MoneyReportDayListActivity.startActivity(mContext, listItemViewModel.ID);
                }
            }
        });

        getButton(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons use request code 0, so their results cannot be told apart by
                // code here.
                startActivityForResult(new Intent(getApplicationContext(), JMLXLSB_AddOrEditActivity.class), 0);
            }
        });

        getButton(R.id.btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), JMLXLSB_ListActivity.class), 0);
            }
        });

        getButton(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getApplicationContext(), MoneyReportOtherIncomeActivity.class), 0);
            }
        });
    }

    @Override
    public void onModelReady() {
        // The four amounts come from the model's current-month info and are formatted before the
        // zero checks below compare against them.
        getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(getDataModel().getCurrentMonthInfo().MonthTotal));
        getTextView(R.id.txvJiFenAmount).setText(NumberFormatUtils.getPrice(getDataModel().getCurrentMonthInfo().JiFeng));
        getTextView(R.id.txvCashAmount).setText(NumberFormatUtils.getPrice(getDataModel().getCurrentMonthInfo().YiFa));
        getTextView(R.id.txvFenChengAmount).setText(NumberFormatUtils.getPrice(getDataModel().getCurrentMonthInfo().WeiFa));
        // Coloring follows the setText calls above because changeColorWhenZero reads the displayed
        // text.
        changeColorWhenZero(getTextView(R.id.txvTotalAmount));
        changeColorWhenZero(getTextView(R.id.txvJiFenAmount));
        changeColorWhenZero(getTextView(R.id.txvCashAmount));
        changeColorWhenZero(getTextView(R.id.txvFenChengAmount));

        // Replaces the adapter's items with the model's list, then refreshes so the ListView
        // redraws.
        mAdapter.setOriginalItems(getDataModel().getListItemViewModelList());
        mAdapter.refresh();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_money_report;
    }
}
