/*
 * Holds the criteria for filtering vehicle orders, plus helpers that build default criteria and
 * load the people that can be chosen. newInstance sets an empty status and a quick date range
 * whose end is today and whose start is three days earlier. getPersonListOnline fetches accounts
 * into the static PersonList and runs the given callback only after a successful load.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class VehicleOrderFilter {
    public String OrderStatusKey = "";
    public String OrderSourceKey = "";
    public String CustomerName = "";
    public String StartDateTime = "";
    public String EndDateTime = "";
    public String PersonAccountId = "";
    public String PersonAccountName = "";
    /**
     * Holds the view ID of the chosen quick date button. newInstance sets it to
     * btn_quick_select_date1, the same value as DEFAULT_DATE_RANGE.
     */
    public int quickSelectDateRange;
    public boolean isCustomDateRange = false;

    public static final String EXTRA_KEY_STR_OBJ_JSON = "EXTRA_KEY_STR_OBJ_JSON";
    public static final int DEFAULT_DATE_RANGE = R.id.btn_quick_select_date1;

    /**
     * Data is typed as AccountList itself, so the list is read as info.Data.AccountList.
     */
    public static class AccountList extends AsyncBaseEntity<AccountList> {
        public List<InnerAccount> AccountList;
    }

    public static class InnerAccount {
        public String TID;
        public String PersonName;

        public InnerAccount() {
        }

        public InnerAccount(String tid) {
            this.TID = tid;
        }
    }
    /**
     * Static and shared by every filter. It stays null until the first successful fetch and is
     * replaced on each later success.
     */
    public static List<InnerAccount> PersonList;

    /**
     * A null response shows a network error box, a server error shows its message, and null data
     * shows a toast. In these cases the runnable is not run, so callers must not rely on it to
     * learn about failures.
     */
    public static void getPersonListOnline(final Context mContext, VehicleOrderFilter OrderFilter, final Runnable runnable) {
        new AsyncGetInterface<>(mContext,
                "BaseData.Account.AccountList",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AccountList>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AccountList info) {
                        if (info == null) {
                            MessageUtils.showErrorMessageBox(mContext, null, mContext.getString(R.string.label_Net_error_info_message), false);
                        } else if (info.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, "信息", info.Message);
                        } else if (info.Data == null) {
                            ToastEx.makeTextAndShowLong("获取到的数据为空!");
                        } else {
                            PersonList = info.Data.AccountList;
                            runnable.run();
                        }
                    }
                },
                AccountList.class)
                .setIsShowDialog(true)
                .execute();
    }

    public static VehicleOrderFilter newInstance() {
        VehicleOrderFilter filter = new VehicleOrderFilter();
        filter.OrderStatusKey = "";
        filter.isCustomDateRange = false;
        filter.quickSelectDateRange = R.id.btn_quick_select_date1;
        // The same calendar is formatted as the end date, then moved back 3 days for the start. If
        // today is day N, the range is day N-3 through day N.
        Calendar cal = VSfaInnerClock.getCurrentCalendar();
        filter.EndDateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",cal);
        cal.add(Calendar.DAY_OF_YEAR,-3);
        filter.StartDateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",cal);
        return filter;
    }

}
