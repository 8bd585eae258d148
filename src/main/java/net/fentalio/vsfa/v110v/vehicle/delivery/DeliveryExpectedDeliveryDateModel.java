/*
 * Holds the expected next-delivery date of a delivery order, and both picks and stores it, but
 * only when the lessee setting enables it and the order's status key is "01".
 * showDateTimePickerWhenNeedNextDelivery fills the field through a date picker.
 * saveWhenNeedNextDelivery later writes whatever the field then holds into REQDeliverDate and
 * queues the row for upload, so the picker has to run first.
 */
package net.fentalio.vsfa.v110v.vehicle.delivery;

import android.content.Context;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.Calendar;

import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;

public class DeliveryExpectedDeliveryDateModel {
    /**
     * Text in the "yyyy-MM-dd HH:mm:ss SSS" pattern. It stays null until the picker method sets a
     * default or a chosen value.
     */
    private String ExpectedDeliveryDate;

    public static void saveWhenNeedNextDelivery(MS92_DeliveryOrderEntity ms_92_deliveryOrderEntity, String mUserID) {
        // These are the same two checks the picker makes, so a date is written only for orders
        // that could have been offered the picker.
        if (!CM01_LesseeCM.isNeedShowExpectedDeliveryDate()) {
            return;
        }
        if (!ms_92_deliveryOrderEntity.getOrderStatusKey().equals("01")) {
            return;
        }
        String TID = ms_92_deliveryOrderEntity.getTID();
        // ?1 binds the TID, the first array element, and ?2 binds the date, so reordering the
        // array swaps the two.
        DBHelper.execSQLByArgs("UPDATE MS92_DeliveryOrder SET REQDeliverDate=?2 WHERE TID=?1;",
                new Object[]{TID, ms_92_deliveryOrderEntity.ExpectedDeliveryDateModel.ExpectedDeliveryDate});
        SyncTaskManager.createUploadData(mUserID, "MS92_DeliveryOrder", TID);
    }

    public static void showDateTimePickerWhenNeedNextDelivery(final Context mContext, final MS92_DeliveryOrderEntity orderEntity) {
        if (!CM01_LesseeCM.isNeedShowExpectedDeliveryDate()) {
            return;
        }
        if (!orderEntity.getOrderStatusKey().equals("01")) {
            return;
        }
        // A default is set only while the field is empty. With an offset of 2 days it becomes the
        // current clock time two days ahead, and later calls reopen the picker at the last stored
        // value.
        if(orderEntity.ExpectedDeliveryDateModel.ExpectedDeliveryDate == null){
            Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
            currentCalendar.add(Calendar.DATE,CM01_LesseeCM.getExpectedDeliveryDateOffsetDays());
            orderEntity.ExpectedDeliveryDateModel.ExpectedDeliveryDate = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", currentCalendar);
        }
        ToastEx.show("请选择下次配送日期");
        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar calendar, String value) {
                Calendar today = VSfaInnerClock.getCurrentCalendar();
                // Compares the year and then the day of year only, so any time today passes and
                // only earlier calendar days are rejected.
                if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                        || (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR))) {
                    ToastEx.makeTextAndShowShort("期望配送日期不能早于今天!");
                    // The picker reopens at the previous stored value, because the rejected one is
                    // never written.
                    DeliveryExpectedDeliveryDateModel.showDateTimePickerWhenNeedNextDelivery(mContext, orderEntity);
                    return;
                }
                ToastEx.show(String.format("已选择 %s 配送", DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar)));
                orderEntity.ExpectedDeliveryDateModel.ExpectedDeliveryDate = value;
            }
        }).setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS")
                .setCalendarStringValue(orderEntity.ExpectedDeliveryDateModel.ExpectedDeliveryDate)
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }
}
