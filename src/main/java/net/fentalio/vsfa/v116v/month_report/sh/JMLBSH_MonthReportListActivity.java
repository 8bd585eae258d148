/*
 * Supplies the shared month-report list screen with one year's data. Entities come from
 * DAO_JiFenCoin.getListForSHByYear, and getListViewModelFromDB turns each one into a row. The
 * row's ID is the month code, its title is the month without the year, its amount is the formatted
 * TotalCoin with a yuan sign, and its confirm flag comes from a per-month check. Tapping a row
 * passes that ID to the detail screen as its month code.
 */
package net.fentalio.vsfa.v116v.month_report.sh;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.vsfa.v116v.month_report.BaseMonthReportListActivity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyEntity;
import net.fentalio.vsfa.v116v.month_report.MS285_PaymentMonthlyViewModel;

public class JMLBSH_MonthReportListActivity extends BaseMonthReportListActivity {
    @Override
    protected List<MS285_PaymentMonthlyEntity> getListEntityFromDBByYear(int currentYear) {
        return new MS285_PaymentMonthlyEntity.DAO_JiFenCoin(
                mContext).getListForSHByYear(currentYear);
    }

    @Override
    protected List<MS285_PaymentMonthlyViewModel> getListViewModelFromDB(int currentYear) {
        final List<MS285_PaymentMonthlyViewModel> result = new ArrayList<>();
        final List<MS285_PaymentMonthlyEntity> listEntity = getListEntityFromDBByYear(currentYear);
        for (MS285_PaymentMonthlyEntity entity : listEntity) {
            final MS285_PaymentMonthlyViewModel item = new MS285_PaymentMonthlyViewModel();
            item.setID(entity.getMonthCode());
            // replace removes every occurrence of the current year's digits, so a code written as
            // year followed by month keeps only the month part in the title.
            final String monthCodeTxt = entity.getMonthCode().replace(String.valueOf(mCurrentYear), "");//月份中不显示当前年份
            item.setName(String.format("%s月日薪应付账单",monthCodeTxt));
            item.setAmount(String.format("￥%s", NumberFormatUtils.getPrice(entity.getTotalCoin())));
            // One static check runs per month, so building the list costs an extra lookup for each
            // row.
            item.setNeedConfirm(MS285_PaymentMonthlyEntity.DAO_JiFenCoin.isHadUnConfirmItemForSH(entity.getMonthCode()));
            result.add(item);
        }
        return result;
    }

    @Override
    protected void startDetailActivity(MS285_PaymentMonthlyViewModel item) {
        JMLBSH_MonthReportDetailActivity.startActivity(mContext ,item.getID());
    }
}
