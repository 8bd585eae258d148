/*
 * Holds the single-unit order entry state carried between steps: the product list, total, factory,
 * dealer, remark, type, expected delivery date and scanned SKUs. Only the delivery date has a
 * computed default, set when the object is built.
 */
package net.fentalio.vsfa.v110v.vehicle.order;

import java.util.ArrayList;
import java.util.Calendar;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity;
import net.fentalio.vsfa.v006v.scan.ScannedSkuHolder;

/**
 * 订单填报步骤之间需要暂存的数据。
 */
public class VehicleOrderBaseNeedSaveData implements INeedSaveData {
    public String TotalAmount;//总价格
    public ArrayList<OrderDetailProductEntity> OrderDetailList = new ArrayList<OrderDetailProductEntity>();//商品表;
    public KeyValueEntity SelectedFactory;//客户下的工厂
    public KeyValueEntity SelectedDealer;//客户下的经销商
    public String Remark;
    public String OrderType;//订单类型
    /**
     * Evaluated once at construction, so the default reflects the clock when the object was
     * created, not when the order is saved.
     */
    public String ExpectedDeliveryDate= getDefaultExpectedDeliveryDate();//期望送货日期，默认为当前日期加上配置的偏移天数
    public ScannedSkuHolder ScannedSkuHolder;

    /**
     * Adds the lessee's offset days to the current date; Calendar.add carries past month end, so
     * an offset of 2 on the 30th of a 31-day month gives the 1st of next month.
     */
    public static String getDefaultExpectedDeliveryDate(){
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, CM01_LesseeCM.getExpectedDeliveryDateOffsetDays());
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
    }
}
