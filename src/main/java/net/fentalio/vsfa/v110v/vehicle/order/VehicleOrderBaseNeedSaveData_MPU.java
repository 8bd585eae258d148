/*
 * Holds the state carried between steps of a multi-unit order, and the save manager reads and
 * filters it. Unlike the single-unit version, it also holds the chosen delivery person, which
 * check requires when the lessee demands it and save writes to the order header.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import java.util.ArrayList;
import java.util.Calendar;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;

/**
 * 订单填报步骤之间需要暂存的数据，
 * 用于多计价单位的商品订单。
 */
public class VehicleOrderBaseNeedSaveData_MPU implements INeedSaveData {
    public String TotalAmount;//总价格
    /**
     * The save step trims this list in place, dropping units with no positive count and any use
     * types and products left empty.
     */
    public ArrayList<OrderDetailProductEntity_MPU> OrderDetailList = new ArrayList<OrderDetailProductEntity_MPU>();//商品表;
    public KeyValueEntity SelectedFactory;//客户下的工厂
    public KeyValueEntity SelectedDealer;//客户下的经销商
    /**
     * When null, check reports an error if the lessee requires a delivery person, and the header
     * gets no delivery account.
     */
    public KeyValueEntity SelectedDeliveryAccount;//选中的配送员
    public String Remark;
    public String OrderType;//订单类型
    /**
     * Set at construction from the clock and the lessee's offset days, and can be overwritten by a
     * step before saving.
     */
    public String ExpectedDeliveryDate = getDefaultExpectedDeliveryDate();//期望送货日期，默认为当前日期加上配置的偏移天数
    public ScannedSkuHolder ScannedSkuHolder;

    public static String getDefaultExpectedDeliveryDate(){
        // Same rule as the single-unit class: today plus the configured offset, with month and
        // year rollover handled by Calendar.add, formatted down to milliseconds.
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, CM01_LesseeCM.getExpectedDeliveryDateOffsetDays());
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
    }
}
