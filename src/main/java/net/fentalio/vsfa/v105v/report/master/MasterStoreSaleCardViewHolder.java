/*
 * Report card built on SimpleCardViewHolder that takes its title from a string resource and, when
 * asked for details, opens WebActivity on the store-sale page path passed through getJointUrl.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class MasterStoreSaleCardViewHolder extends SimpleCardViewHolder {

    public MasterStoreSaleCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public String getCardTitle() {
        return mContext.getString(R.string.text_store_Sale);
    }

    /**
     * The title extra reuses the card's title resource, so the web page header matches the card.
     */
    @Override
    public void toJumpDetails() {
        String url = getJointUrl(mContext, "/H5/Module/PageForMN/ProductDisplay/ProductDisplay.aspx");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", mContext.getString(R.string.text_store_Sale));
        mContext.startActivity(intent);
    }
}
