/*
 * Inventory report card built on SimpleCardViewHolder. Its title comes from the label_Inventory
 * string resource. toJumpDetails turns the relative inventory page path into a full address
 * through the inherited getJointUrl and opens it in WebActivity, titled with that same resource so
 * that the card and the page match.
 */
package net.fentalio.vsfa.v105v.report.master;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class MasterInventoryCardViewHolder extends SimpleCardViewHolder {
    public MasterInventoryCardViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public String getCardTitle() {
        return mContext.getString(R.string.label_Inventory);
    }

    @Override
    public void toJumpDetails() {
        String uri="/H5/Module/PageForMN/Inventory/Inventory.aspx";
        String url = getJointUrl(mContext,uri);
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", mContext.getString(R.string.label_Inventory));
        mContext.startActivity(intent);
    }
}
