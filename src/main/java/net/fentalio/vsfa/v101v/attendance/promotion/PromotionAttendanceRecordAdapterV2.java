package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Context;

import java.util.List;

import net.fentalio.vsfa.R;

/**
 * Rows of today's promoter attendance (V2): as the record rows, plus whether the face check
 * passed.
 */
public class PromotionAttendanceRecordAdapterV2 extends PromotionAttendanceRecordAdapter {

    public PromotionAttendanceRecordAdapterV2(Context context, List<MS209_PromotionAttendanceEntity> list) {
        super(context, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, MS209_PromotionAttendanceEntity item) {
        super.convertView(viewHolder, item);
        String faceValidated = item.getFaceValidated();
        viewHolder.getTextView(R.id.txvFaceValidated).setText(
                "1".equals(faceValidated) ? "人脸验证通过" : "0".equals(faceValidated) ? "人脸验证未通过" : "");
    }
}
