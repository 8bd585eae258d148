/*
 * Fixed-title card labelled 拜访列表 that opens the visit report H5 page in WebActivity.
 */
package net.fentalio.vsfa.v105v.report;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.v003v.component.WebActivity;

/**
 * 拜访列表，明细参见 /H5/Module/Reports/VisitReport/VisitReport.aspx
 */
public class VisitReportCardViewHolder extends SimpleCardViewHolder{
    public VisitReportCardViewHolder(Context context, ViewGroup parentViewGroup) {
        super(context, parentViewGroup);
    }

    @Override
    public String getCardTitle() {
        return  "拜访列表";
    }


    @Override
    public void toJumpDetails() {
        // The path is a local constant because the two-argument constructor leaves the inherited
        // mH5Url unset.
        String mH5Url = "/H5/Module/Reports/VisitReport/VisitReport.aspx";
        String url = getJointUrl(mContext,mH5Url);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getCardTitle());
        mContext.startActivity(intent);
    }
}
