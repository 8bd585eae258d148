/*
 * Shows one month's payment detail. The header gets the month and an amount passed in by the
 * caller, and the list shows one row per person loaded for that month code.
 * getListViewModelByMonthCode reads the monthly entities, fetches each one's typed detail lines
 * and sums them into preformatted currency strings. onCreate then feeds these rows to an adapter,
 * and each row hosts a nested list of its detail lines. Callers should open the screen through
 * startActivity so both extras are set under the keys onCreate reads.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v116v.month_report.JMLXLSB_MonthReportDetailActivity.TypeDetailViewModel;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;

public class JMLXLSBSH_MonthReportDetailActivity extends VSfaBaseActivity
{
    /**
     * Extra keys shared by startActivity and onCreate; if one side is changed alone, onCreate
     * reads null.
     */
    private static final String EXTRA_KEY_STR_MONTH_CODE = "MonthCode";
    private static final String EXTRA_KEY_STR_AMOUNT = "Amount";

    /**
     * Starts the screen with two values. The month code is split by onCreate into four year digits
     * and then the month, and the amount text is shown unchanged in the header.
     */
    public static void startActivity(BaseActivity activity, String monthCode, String amount)
    {
        Intent intent = new Intent(activity, JMLXLSBSH_MonthReportDetailActivity.class);
        intent.putExtra(EXTRA_KEY_STR_MONTH_CODE, monthCode);
        intent.putExtra(EXTRA_KEY_STR_AMOUNT, amount);
        activity.startActivity(intent);
    }

    /**
     * Row model that holds already formatted display text, so the adapter only copies it into
     * views.
     */
    private class LisItemViewModel extends BaseEntity
    {
        private CharSequence mPersonName;
        private CharSequence mMonthlyAmount;
        private CharSequence mCashAmount;
        private CharSequence mTotalAmount;
        /**
         * Detail lines shown in the row's nested list and summed into the total and cash amounts.
         */
        private List<TypeDetailViewModel> mTypeDetails;

        public CharSequence getCashAmount() {
            return mCashAmount;
        }

        public void setCashAmount(CharSequence cashAmount) {
            mCashAmount = cashAmount;
        }

        public CharSequence getMonthlyAmount() {
            return mMonthlyAmount;
        }

        public void setMonthlyAmount(CharSequence monthlyAmount) {
            mMonthlyAmount = monthlyAmount;
        }

        public CharSequence getPersonName() {
            return mPersonName;
        }

        public void setPersonName(CharSequence PersonName) {
            mPersonName = PersonName;
        }

        public CharSequence getTotalAmount() {
            return mTotalAmount;
        }

        public void setTotalAmount(CharSequence TotalAmount) {
            mTotalAmount = TotalAmount;
        }

        public List<TypeDetailViewModel> getTypeDetails() {
            return mTypeDetails;
        }

        public void setTypeDetails(List<TypeDetailViewModel> typeDetails) {
            mTypeDetails = typeDetails;
        }
    }

    /**
     * Builds one row per entity returned for the month; an empty query result gives an empty list.
     * The displayed monthly amount comes from the entity's own total coin, while the total and
     * cash amounts are recomputed from the detail lines, so the two can differ.
     */
    private List<LisItemViewModel> getListViewModelByMonthCode(final String monthCode)
    {
        List<LisItemViewModel> list = new ArrayList<>();
        MS285_PaymentMonthlyEntity.DAO_XLSB dxl = new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext);
        List<MS285_PaymentMonthlyEntity> listEntities = dxl.getLisForSHByMonthCode(monthCode);
        for (MS285_PaymentMonthlyEntity entity:listEntities)
        {
            LisItemViewModel model = new LisItemViewModel();
            model.setPersonName(entity.getPersonName());
            // One extra detail query per entity, keyed by its TID.
            model.setTypeDetails(new TypeDetailViewModel.DAO(mContext).getListByMs285Id(entity.getTID()));
            model.setMonthlyAmount(String.format("￥%s", NumberFormatUtils.getPrice(entity.getTotalCoin())));

            BigDecimal total = BigDecimal.ZERO;
            BigDecimal cash = BigDecimal.ZERO;
            for (TypeDetailViewModel typemodel:model.getTypeDetails())
            {
                // Each line contributes amount times operation. A missing amount counts as 0 and a
                // missing operation as 1, so amount 50 with operation -1 adds -50, and amount 50
                // with no operation adds 50.
                BigDecimal itemCoin = Utils.obj2BigDecimal(typemodel.getAmount(), 0.0)
                        .multiply(Utils.obj2BigDecimal(typemodel.getOperation(), 1.0));
                total = total.add(itemCoin);
                // Cash lines are counted in both sums, so the cash amount is part of the total,
                // not added on top of it.
                if(typemodel.isCash())
                {
                    cash = cash.add(itemCoin);
                }
            }
            model.setTotalAmount(String.format("￥%s", NumberFormatUtils.getPrice(total)));
            model.setCashAmount(String.format("￥%s", NumberFormatUtils.getPrice(cash)));

            list.add(model);
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The month code must be present and at least four characters long for the substring calls
        // below.
        final String monthCode = BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_MONTH_CODE);
        this.setContentView(R.layout.jml_xlsbsh_month_report_detail);

        this.getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                JMLXLSBSH_MonthReportDetailActivity.this.onBackPressed();
            }
        });
        this.getTextView(R.id.txvTitle).setText("月度账单");
        // For the month code 202403 this shows 2024年03月 before the label.
        this.getTextView(R.id.txvDate).setText(String.format("%s年%s月 日薪应发总额",
                monthCode.substring(0, 4), monthCode.substring(4)));

        this.getTextView(R.id.txvAmount).setText(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_AMOUNT));

        // The rows are computed once, on the main thread, when the screen is created, and are not
        // refreshed later.
        this.getListView(android.R.id.list).setAdapter(new BaseAdapterEx3<LisItemViewModel>(mContext, R.layout.jml_xlsbsh_month_report_list_item,
                getListViewModelByMonthCode(monthCode))
        {
            @Override
            public void convertView(ViewHolder holder, LisItemViewModel item)
            {
                holder.getTextView(R.id.txvPerson).setText(item.getPersonName());
                holder.getTextView(R.id.txvAmount).setText(item.getMonthlyAmount());
                holder.getTextView(R.id.txvTotalAmount).setText(item.getTotalAmount());

                // A new inner adapter is set each time a row is bound, so the nested list reflects
                // the current item even when the row view is recycled.
                holder.getListView(R.id.listView).setAdapter(new BaseAdapterEx3<TypeDetailViewModel>(mContext,
                        R.layout.jml_xlsb_month_report_list_type_item, item.getTypeDetails())
                {
                    @Override
                    public void convertView(ViewHolder holder, TypeDetailViewModel item)
                    {
                        holder.getTextView(R.id.txvName).setText(item.getDisplayName());
                        // The marker appears on exactly the lines that were added into the cash
                        // amount.
                        holder.getView(R.id.txvState).setVisibility(item.isCash()?View.VISIBLE:View.GONE);
                        holder.getTextView(R.id.txvAmount).setText(item.getDisplayAmount());
                    }
                });

                holder.getTextView(R.id.txvCashAmount).setText(item.getCashAmount());
            }
        });
    }
}
