/*
 * Holds the configuration values of an MS175 fee item: a ratio, special months, a repeatable flag,
 * and a maximum end date stored as a yyyyMMdd integer.
 */
package net.fentalio.vsfa.v113v.fee;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ToastEx;

/**
 * MS175_FeeItem 的配置实体类
 */
public class MS175_FeeItemConfigEntity {
    private String Ratio;
    private List<Integer> SpecialMonthList;
    private int IsRepeatable;
    private int MaxEndDate_yyyyMMdd;

    @Deprecated
    public Calendar getMaxEndDate(){
        if(MaxEndDate_yyyyMMdd <= 0) return null;
        try {
            if(MaxEndDate_yyyyMMdd <= 20191231){
                LogEx.w("协议的签订结束时间配置有误", "MaxEndDate_yyyyMMdd <= 20191231", "MaxEndDate_yyyyMMdd=", MaxEndDate_yyyyMMdd);
                ToastEx.show("MaxEndDate_yyyyMMdd配置有误:" + MaxEndDate_yyyyMMdd);
                return null;
            }
            return DateTimeUtils.parseAsCalendar("yyyyMMdd", MaxEndDate_yyyyMMdd);
        } catch (ParseException e) {
            LogEx.w("协议的签订结束时间配置有误", "MaxEndDate_yyyyMMdd=", MaxEndDate_yyyyMMdd, e);
            ToastEx.show("MaxEndDate_yyyyMMdd配置有误:" + MaxEndDate_yyyyMMdd);
            return null;
        }
    }

    public String getRatio() {
        return Ratio;
    }

    public void setRatio(String ratio) {
        Ratio = ratio;
    }

    /**
     * Never returns null: a missing list is replaced by a new empty ArrayList stored in the field,
     * so later calls return that same list.
     */
    public List<Integer> getSpecialMonthList() {
        if(SpecialMonthList == null){
            SpecialMonthList = new ArrayList<>();
        }
        return SpecialMonthList;
    }

    public void setSpecialMonthList(List<Integer> specialMonthList) {
        SpecialMonthList = specialMonthList;
    }

    /**
     * Only the value 1 counts as repeatable.
     */
    public boolean isRepeatable() {
        return IsRepeatable == 1;
    }
}
