package net.fentalio.vsfa.v114v.jmlxlsb.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutStatus;

/**
 * The filter of the sales report lists: state keys and a date range (yyyy-MM-dd). The values
 * travel between the list and the filter screen as ContentValues.
 */
public class JMLXLSB_ListFilterOptions extends BaseEntity {

    /**
     * @return the state keys; empty for all states
     */
    public List<String> getStateKeys() {
        return JsonUtils.fromJson(getValue("StateKeys"), new TypeToken<ArrayList<String>>() {}.getType(), new ArrayList<String>());
    }

    public void setStateKeys(List<String> stateKeys) {
        setValue("StateKeys", JsonUtils.toJson(stateKeys));
    }

    public String getStartDateTime() {
        return getValueNoNull("StartDateTime");
    }

    public void setStartDateTime(String startDateTime) {
        setValue("StartDateTime", startDateTime);
    }

    public String getEndDateTime() {
        return getValueNoNull("EndDateTime");
    }

    public void setEndDateTime(String endDateTime) {
        setValue("EndDateTime", endDateTime);
    }

    /**
     * From today plus days (days < 0: back) to today, or from today to today plus days.
     */
    public void setDateRange(int days) {
        Calendar today = VSfaInnerClock.getCurrentCalendar();
        Calendar other = (Calendar) today.clone();
        other.add(Calendar.DATE, days);
        Calendar start = days < 0 ? other : today;
        Calendar end = days < 0 ? today : other;
        setStartDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", start));
        setEndDateTime(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", end));
    }

    /**
     * For example "2020-01-01 至 2020-01-07  状态：待审核,已通过".
     */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getStartDateTime()) || TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getEndDateTime())) {
            sb.append(getStartDateTime()).append(" 至 ").append(getEndDateTime());
        }
        List<String> stateNames = new ArrayList<>();
        for (String stateKey : getStateKeys()) {
            for (String key : stateKey.split("','")) {
                stateNames.add(MS214_SalePutStatus.getStatusDisplayName(key));
            }
        }
        sb.append(sb.length() > 0 ? "  " : "").append("状态：").append(stateNames.isEmpty() ? "全部" : android.text.TextUtils.join(",", stateNames));
        return sb.toString();
    }
}
