/*
 * Loads the money report for the logged-in person and turns it into display rows. One remote call
 * fetches this month's income summary. initModelAsync then appends rows in a fixed order:
 * yesterday's amount, this month's total, then one row for each key/value pair from the local
 * MS300 monthly totals. Callers read the result through getListItemViewModelList and
 * getCurrentMonthInfo once initModelAsync has returned.
 */
package net.fentalio.vsfa.v118v.money_report;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.vsfa.IBaseModel;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MoneyReportModel implements IBaseModel {
    /**
     * Rows are only ever appended. initModelAsync does not clear the list first.
     */
    private final List<ListItemViewModel> mListItemViewModelList = new ArrayList<ListItemViewModel>();
    private IncomeMonthData mCurrentMonthInfo;
    public MoneyReportModel() {
    }
    public List<ListItemViewModel> getListItemViewModelList(){
        return mListItemViewModelList;
    }

    public IncomeMonthData getCurrentMonthInfo(){
        return mCurrentMonthInfo;
    }

    @Override
    public void onRestoreInstanceStateAsync(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void initModelAsync(Bundle args) throws Exception {
        ApiResponse apiResponse = (ApiResponse) new AsyncGetInterface4.AsyncGetInterface4Api.Builder().setActionName("JML.SalePut.IncomeMonth")
                .addRequestParams("PersonID",VSfaConfig.getLastLoginEntity().getPersonID())
                .request(ApiResponse.class);
        // A null response ends loading here. mCurrentMonthInfo then stays null and the list stays
        // empty, so getCurrentMonthInfo can return null.
        if(apiResponse==null)return ;
        mCurrentMonthInfo = apiResponse.Data;
        {
            ListItemViewModel item = new ListItemViewModel();
            item.Icon = R.drawable.ic_yesterday;
            item.Title = "昨天";
            item.Summary = "";
            item.Amount = NumberFormatUtils.getPrice(apiResponse.Data.Yesterday);
            mListItemViewModelList.add(item);
        }
        {
            ListItemViewModel item = new ListItemViewModel();
            // The current-month row gets the formatted current year-month as its ID. Rows from the
            // DAO use their key as ID, while the yesterday row leaves ID null.
            item.ID = VSfaInnerClock.getCurrentDateTime("yyyy年MM月");
            item.Icon = R.drawable.ic_month;
            item.Title = "本月";
            item.Summary = "";
            item.Amount = NumberFormatUtils.getPrice(mCurrentMonthInfo.MonthTotal);
            mListItemViewModelList.add(item);
        }

        // Adds one row per DAO entry, in the order the DAO returns them, after the two summary
        // rows.
        for (KeyValueEntity keyValueEntity : MS300_PaymentMonthlyEntity.DAO.getTotalIncomeList()) {
            ListItemViewModel item = new ListItemViewModel();
            item.ID = keyValueEntity.getKey();
            item.Icon = R.drawable.ic_month;
            item.Title = keyValueEntity.getKey();
            item.Summary = "";
            item.Amount = NumberFormatUtils.getPrice(keyValueEntity.getValue());
            mListItemViewModelList.add(item);
        }
    }

    /**
     * A plain holder for one display row. Icon is a drawable resource id, and Amount holds the
     * text from NumberFormatUtils.getPrice.
     */
    public static class ListItemViewModel {
        public String ID;
        public int Icon;
        public CharSequence Title;
        public CharSequence Summary;
        public CharSequence Amount;
    }

    /**
     * Amounts arrive as strings. Only Yesterday and MonthTotal are read by this model.
     */
    public static class IncomeMonthData {
        public String Yesterday;
        public String MonthTotal;
        public String JiFeng;
        public String YiFa;
        public String WeiFa;
    }

    /**
     * Ties AsyncBaseEntity to IncomeMonthData, so request(ApiResponse.class) yields a typed Data
     * field.
     */
    public static class ApiResponse extends AsyncBaseEntity<IncomeMonthData> {
    }
}
