/*
 * Keeps the daily-work screen's saved state in preferences handled by BaseState: the last selected
 * page, the MS55 work category in progress with its name, the selected customer, and per-step
 * shown counters. Each setter writes and commits at once. MenuListActivity treats a non-empty
 * stored category ID as work still unfinished.
 */
package net.fentalio.vsfa.v105v.dailywork;

import net.fentalio.framework.BaseState;
import net.fentalio.framework.utils.TextUtils;

public class LastDailyWorkState extends BaseState {
    public LastDailyWorkState() {
        super("LastDailyWork");
    }

    public int getLastPageSelectedIndex() {
        // Returns -1 when no page index has been saved yet.
        return mPreferences.getInt("LastPageSelectedIndex",-1);
    }

    public void setLastPageSelectedIndex(int tabIndex) {
        mEditor.putInt("LastPageSelectedIndex", tabIndex).commit();
    }

    public String getMS55WorkCategoryID() {
        return getString("MS55WorkCategoryID", null);
    }

    public void setMS55WorkCategoryID(String tabIndex) {
        putString("MS55WorkCategoryID", tabIndex).commit();
    }

    public String getMS55WorkCategoryName() {
        return getString("MS55WorkCategoryName", null);
    }

    public void setMS55WorkCategoryName(String tabIndex) {
        putString("MS55WorkCategoryName", tabIndex).commit();
    }

    public int getStepHadShowed(String stepKey) {
        // A null stepKey becomes a non-null key through valueOfNoNull, and a step never stored
        // reads as -1.
        return mPreferences.getInt(TextUtils.valueOfNoNull(stepKey) , -1);
    }

    public String getWorkSelectCustomerId(){
        // Reads with an empty default and passes the result through valueOfNoNull, so callers get
        // a non-null string that TextUtils.isEmpty can test.
        return TextUtils.valueOfNoNull(getString("DailyWorkSelectCustomerId",""));
    }

    public void setWorkSelectCustomerId(String customerId){
        putString("DailyWorkSelectCustomerId",customerId).commit();
    }

    public String getWorkSelectCustomerName() {
        return getString("DailyWorkSelectCustomerName", null);
    }

    public void setWorkSelectCustomerName(String customerName) {
        putString("DailyWorkSelectCustomerName", customerName).commit();
    }
    public void putStepHadShowed(String stepKey, int value) {
        mEditor.putInt(TextUtils.valueOfNoNull(stepKey), value).commit();
    }

}
