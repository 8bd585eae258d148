/*
 * Simple card titled for guide sales. When asked for details, it opens the sales report page in
 * WebActivity and passes the full URL and the card title as extras.
 */
package net.fentalio.vsfa.v105v.report;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.v003v.component.WebActivity;

/**
 * 导购员销量卡片视图
 */
public class SaleReportCardViewHolder extends SimpleCardViewHolder {

    public SaleReportCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public void toJumpDetails() {
        String urlIntentUrl = getJointUrl(mContext, "/H5/Module/Reports/SaleReport/SaleReport.aspx");
        Intent toIntent = new Intent(mContext, WebActivity.class);
        toIntent.putExtra("url", urlIntentUrl);
        // The title extra reuses getCardTitle so the web screen's header matches the card.
        toIntent.putExtra("title", getCardTitle());
        mContext.startActivity(toIntent);
    }

    @Override
    public String getCardTitle() {
        return "导购员销量";
    }
}
