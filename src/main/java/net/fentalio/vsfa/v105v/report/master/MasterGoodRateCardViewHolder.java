/*
 * Report card titled by the text_goodRate string resource, built on SimpleCardViewHolder, which
 * supplies only the title and the detail action. toJumpDetails resolves the relative shop-rate
 * page path into a full address through the inherited getJointUrl and opens it in WebActivity,
 * using that same resource as the page title.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class MasterGoodRateCardViewHolder extends SimpleCardViewHolder{
    public MasterGoodRateCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public String getCardTitle() {
        return mContext.getString(R.string.text_goodRate);
    }

    @Override
    public void toJumpDetails() {
        String uri="/H5/Module/PageForMN/ShopRate/ShopRate.aspx";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", mContext.getString(R.string.text_goodRate));
        mContext.startActivity(intent);
    }
}
