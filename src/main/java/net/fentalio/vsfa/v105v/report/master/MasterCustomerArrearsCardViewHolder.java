/*
 * Store arrears report card built on SimpleCardViewHolder, which supplies only a fixed title and
 * the detail action. toJumpDetails turns the relative arrears page path into a full address
 * through the inherited getJointUrl and opens it in WebActivity.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class MasterCustomerArrearsCardViewHolder extends SimpleCardViewHolder{
    public MasterCustomerArrearsCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void toJumpDetails() {
        String uri = "/H5/Module/PageForMN/SalesReport/CustomerArrears/CustomerArrears.aspx";
        String url = getJointUrl(mContext, uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        // The page title reuses getCardTitle, so the card and the web page always show the same
        // text.
        intent.putExtra("title", getCardTitle());
        mContext.startActivity(intent);
    }

    @Override
    public String getCardTitle() {
        return "门店欠款分析";
    }
}
