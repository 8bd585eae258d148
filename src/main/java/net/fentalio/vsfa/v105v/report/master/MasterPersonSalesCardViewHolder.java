/*
 * Sales amount analysis card built on SimpleCardViewHolder, which supplies a fixed title and the
 * detail action. toJumpDetails resolves the relative person-sales page path through the inherited
 * getJointUrl and opens it in WebActivity, passing getCardTitle as the page title.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class MasterPersonSalesCardViewHolder extends SimpleCardViewHolder{
    public MasterPersonSalesCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public void toJumpDetails() {
        String uri = "/H5/Module/PageForMN/SalesReport/Person/PersonSales.aspx";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getCardTitle());
        mContext.startActivity(intent);
    }

    @Override
    public String getCardTitle() {
        return "销售额分析";
    }
}
