/*
 * Lists the logged-in person's statements of payment type 01 for one year and opens the detail
 * screen for a tapped item; the base class drives the list and calls these overrides.
 */
package net.fentalio.vsfa.v116v.month_report;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;

public class JMLXLSB_MonthReportListActivity extends BaseMonthReportListActivity {
    @Override
    protected void startDetailActivity(MS285_PaymentMonthlyViewModel item) {
        // The ID is the statement TID, set in getListViewModelFromDB.
        JMLXLSB_MonthReportDetailActivity.startActivity(mContext, item.getID());
    }

    @Override
    protected List<MS285_PaymentMonthlyEntity> getListEntityFromDBByYear(int year) {
        // DAO_XLSB keeps only undeleted type 01 rows of the signed-in person, newest MonthCode
        // first.
        return new MS285_PaymentMonthlyEntity.DAO_XLSB(mContext).getListByYear(year);
    }

    @Override
    protected List<MS285_PaymentMonthlyViewModel> getListViewModelFromDB(int year) {
        List<MS285_PaymentMonthlyViewModel> newItemList = new ArrayList<>();
        for (MS285_PaymentMonthlyEntity entity:getListEntityFromDBByYear(year)) {
            MS285_PaymentMonthlyViewModel ms285PaymentMonthlyViewModel = new MS285_PaymentMonthlyViewModel();
            ms285PaymentMonthlyViewModel.setID(entity.getTID());
            // The "年" prefix removed is built from mCurrentYear, not from the year argument, so it
            // is stripped only when the two match.
            ms285PaymentMonthlyViewModel.setName(String.format("%s 账单",entity.getMonthName().replace(String.format("%d年",mCurrentYear),"")));
            ms285PaymentMonthlyViewModel.setAmount(String.format("￥%s",NumberFormatUtils.getPrice(entity.getTotalCoin())));
            // Needs confirmation only when ConfirmStatus is 1; empty or non-numeric values read as
            // 0.
            ms285PaymentMonthlyViewModel.setNeedConfirm(Utils.obj2int(entity.getConfirmStatus(), 0) == 1);
            newItemList.add(ms285PaymentMonthlyViewModel);
        }
        return newItemList;
    }
}
