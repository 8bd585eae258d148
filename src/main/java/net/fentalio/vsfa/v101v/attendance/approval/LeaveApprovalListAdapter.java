package net.fentalio.vsfa.v101v.attendance.approval;

import android.content.Context;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.R;

/**
 * Rows of the leave approval lists: who, which leave type, from when to when, and the state.
 */
public class LeaveApprovalListAdapter extends BaseAdapterEx3<LeaveApprovalEntity> {

    public LeaveApprovalListAdapter(Context context, List<LeaveApprovalEntity> list) {
        super(context, R.layout.leave_approval_list_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, LeaveApprovalEntity item) {
        viewHolder.getTextView(R.id.txvPersonName).setText(item.getPersonName());
        viewHolder.getTextView(R.id.txvVacationType).setText(item.getVacationType());
        viewHolder.getTextView(R.id.txvDateRange).setText(String.format("%s ~ %s", item.getStartDateTime(), item.getEndDateTime()));
        String status;
        switch (item.getApprovalStatus()) {
            case "0":
                status = "待审核";
                break;
            case "1":
                status = "审核通过";
                break;
            case "2":
                status = "审核不通过";
                break;
            default:
                status = item.getApprovalStatus();
                break;
        }
        viewHolder.getTextView(R.id.txvStatus).setText(status);
    }
}
