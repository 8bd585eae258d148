package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

/**
 * Rows of the promoter attendance records (MS209): sign type and time, store and shift.
 */
public class PromotionAttendanceRecordAdapter extends BaseAdapterEx3<MS209_PromotionAttendanceEntity> {

    public PromotionAttendanceRecordAdapter(Context context, List<MS209_PromotionAttendanceEntity> list) {
        super(context, R.layout.promotion_attendance_record_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, MS209_PromotionAttendanceEntity item) {
        viewHolder.getTextView(R.id.txvAttendanceType).setText(item.getAttendanceTypeValue());
        viewHolder.getTextView(R.id.txvSignTime).setText(VSfaInnerClock.getNewPatternFromDBDateTime(item.getSignTime(), "yyyy-MM-dd HH:mm"));
        viewHolder.getTextView(R.id.txvCustomerName).setText(item.getCustomerName());
        viewHolder.getTextView(R.id.txvFlight).setText(item.getFlightDesc());
    }
}
