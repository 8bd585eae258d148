/*
 * Supplies the year list of monthly payment bills. It loads the monthly entities for a year and
 * turns each into a row keyed by its month code, with a formatted name and amount. When a row is
 * chosen, it opens the detail screen with that key and amount. The list screen behaviour itself
 * comes from the base class.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.vsfa.v116v.month_report.BaseMonthReportListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyViewModel;

public class JMLXLSBSH_MonthReportListActivity extends BaseMonthReportListActivity
{

    @Override
    protected List<MS285_PaymentMonthlyEntity> getListEntityFromDBByYear(int year)
    {
        return new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext).getListForSHByYear(year);
    }

    @Override
    protected List<MS285_PaymentMonthlyViewModel> getListViewModelFromDB(int year)
    {
        List<MS285_PaymentMonthlyViewModel> list = new ArrayList<>();
        List<MS285_PaymentMonthlyEntity> listEntities = getListEntityFromDBByYear(year);
        for (MS285_PaymentMonthlyEntity entity:listEntities)
        {
            MS285_PaymentMonthlyViewModel model = new MS285_PaymentMonthlyViewModel();
            // The month code doubles as the row ID and is later handed to the detail screen as its
            // month code.
            model.setID(entity.getMonthCode());
            // Strips the year digits taken from mCurrentYear, not from the year parameter. With
            // mCurrentYear 2024, the code 202403 becomes 03.
            model.setName(String.format("%s月日薪应付账单", entity.getMonthCode().replace(String.valueOf(mCurrentYear), "")));
            model.setAmount(String.format("￥%s", NumberFormatUtils.getPrice(entity.getTotalCoin())));
            // Rows never ask for confirmation.
            model.setNeedConfirm(false);
            list.add(model);
        }
        return list;
    }

    @Override
    protected void startDetailActivity(MS285_PaymentMonthlyViewModel model)
    {
        // The amount goes through String.valueOf, so the detail header shows the same ￥ text built
        // above.
        JMLXLSBSH_MonthReportDetailActivity.startActivity(mContext, model.getID(), String.valueOf(model.getAmount()));
    }
}
