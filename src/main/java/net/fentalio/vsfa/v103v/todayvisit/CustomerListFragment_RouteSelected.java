/*
 * Keeps the route a salesperson picked for today and lists that route's customers, reusing the
 * planned-visit list screen. InnerState persists the picked route ID through BaseState; getState
 * hands out one cached instance held by a soft reference. When the view is created, the route ID
 * passed in the fragment arguments is saved if none is stored yet. getEntitys then loads the
 * customers for the stored ID.
 */
package net.fentalio.vsfa.v103v.todayvisit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.ref.SoftReference;
import java.util.List;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * 今日拜访
 *   已选择路线客户清单
 */
public class CustomerListFragment_RouteSelected extends CustomerListFragment_Planned implements AdapterView.OnItemClickListener {
    public final static String EXTRA_KEY_STR_SELECTED_ROUTE_ID = "选择的当日需要拜访的路线ID";
    public final static String EXTRA_KEY_STR_SELECTED_ROUTE_NAME = "选择的当日需要拜访的路线NAME";

    /**
     * Soft reference, so the cached state can be reclaimed under memory pressure; getState then
     * rebuilds it.
     */
    private static SoftReference<InnerState> mState;

    public static class InnerState extends BaseState {
        /**
         * Directory name shared by the constructor and clearAll, so clearAll wipes exactly the
         * directory this state writes to.
         */
        private static String dirName = "routeSelectedState";

        public InnerState(Context context) {
            super(context, dirName, "RouteSelected");
        }

        public static void clearAll(Context context) {
            clearStateDir(context, dirName);
        }

        private String getTodayDateString(String suffix) {
            return getString("TodayDateString" + suffix, "");
        }

        /**
         * Prefers the stored ID. If nothing is stored, it falls back to today's route-use record:
         * not deleted, with no work template, and whose VisitDate shares its first 10 characters
         * (the date) with the current clock time.
         */
        public String getTodaySelectedRouteId() {
            String result = getString("SelectedRouteIdToday", "");
            if (result.equals("")) {
                 result = DBHelper.getStringByArgs("SELECT RouteID FROM MS169_RouteUseRecord WHERE IsDelete=0 AND (WorkTemplateID isnull Or WorkTemplateID == '') " +
                         "AND date(substr(VisitDate, 1, 10)) = date(substr(?1, 1, 10))", new String[] {VSfaInnerClock.getCurrentDateTime4DB()});
            }
            return result;
        }
        public void setTodaySelectedRouteId(String strSelectedIdToday) {
            putString("SelectedRouteIdToday", strSelectedIdToday)
                    .commit();
        }

        /**
         * True when the date string stored for this login ID contains today's year-month-day, i.e.
         * a route was marked as chosen today for that login.
         */
        public boolean isHadSelectedRouteToday(String currentLoginAssID) {
            return getTodayDateString(currentLoginAssID).contains(VSfaInnerClock.getCurrentYMD());
        }
        private void setTodayDateString(String currentLoginAssID, String value) {
            putString("TodayDateString" + currentLoginAssID, value)
                    .commit();
        }
    }
    public static InnerState getState() {
        // A reference that was never set or has been cleared both fall through to building a new
        // InnerState on the application context.
        InnerState state = mState == null ? null : mState.get();
        if(state == null){
            state = new InnerState(VSfaApplication.getInstance());
            mState = new SoftReference<>(state);
        }
        return state;
    }

    @Override
    protected List<TodayVisitItemEntity> getEntitys() {
        //选中的路线ID
        String strSelectedIdToday = getState().getTodaySelectedRouteId();
        // Blank or whitespace-only IDs count as missing, and the list cannot be built without a
        // route.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(strSelectedIdToday)) {
            throw new RuntimeException("线路拜访时未确定当天的线路ID【理论不会出现】");
        }
        return new TodayVisitItemEntity.Dao(getActivity()).getTodayVisitCustomerListDetailByRouteId(strSelectedIdToday);
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is copied only when neither preferences nor today's record give an ID. This
        // happens before the parent builds its view, and if the argument is absent too, getEntitys
        // throws.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getState().getTodaySelectedRouteId())) {
            getState().setTodaySelectedRouteId(getArguments().getString(CustomerListFragment_RouteSelected.EXTRA_KEY_STR_SELECTED_ROUTE_ID));
        }
        return super.onCreateViewEx(inflater,container,savedInstanceState);
    }
}
