/*
 * Coin-bill version of the yearly list. It reads bill rows for a year through DAO_JiFenCoin, turns
 * each into a list row and opens JMLB_MonthReportDetailActivity for a tapped row.
 */
package net.fentalio.vsfa.v116v.month_report;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;

/**
 * 简介: 积分币账单
 */
public class JMLB_MonthReportListActivity extends BaseMonthReportListActivity{

    @Override
    protected List<MS285_PaymentMonthlyEntity> getListEntityFromDBByYear(int year){
        return new MS285_PaymentMonthlyEntity.DAO_JiFenCoin(mContext).getListByYear(year);
    }

    @Override
    protected List<MS285_PaymentMonthlyViewModel> getListViewModelFromDB(int year) {
        List<MS285_PaymentMonthlyViewModel> resultList = new ArrayList<>();
        for (MS285_PaymentMonthlyEntity ms285Entity : getListEntityFromDBByYear(year)){
            MS285_PaymentMonthlyViewModel resultModel = new MS285_PaymentMonthlyViewModel();
            resultModel.setID(ms285Entity.getTID());
            // Strips the current year prefix from the month name: with mCurrentYear Y, "Y年3月"
            // becomes "3月 账单". It reads mCurrentYear, which the base class has already set to the
            // requested year.
            resultModel.setName(String.format("%s 账单", ms285Entity.getMonthName().replace(String.format("%d年",mCurrentYear),"")));
            resultModel.setAmount(String.format("￥%s", NumberFormatUtils.getPrice(ms285Entity.getTotalCoin())));
            // Only a ConfirmStatus of 1 marks the row as needing confirmation. Unparseable values
            // fall back to 0, which does not.
            resultModel.setNeedConfirm(Utils.obj2int(ms285Entity.getConfirmStatus(),0) == 1);
            resultList.add(resultModel);
        }
        return resultList;
    }

    /**
     * 进入指定明细页面
     */
    @Override
    protected void startDetailActivity(MS285_PaymentMonthlyViewModel detailedEntity){
        JMLB_MonthReportDetailActivity.startActivity(mContext, detailedEntity.getID());
    }
}
