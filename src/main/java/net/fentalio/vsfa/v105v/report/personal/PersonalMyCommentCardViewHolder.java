/*
 * Simple report card that takes its title from a string resource. On details, it opens the visit
 * comment page in WebActivity under that same title, with the page path passed through
 * getJointUrl.
 */
package net.fentalio.vsfa.v105v.report.personal;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v105v.report.SimpleCardViewHolder;

public class PersonalMyCommentCardViewHolder extends SimpleCardViewHolder {
    public PersonalMyCommentCardViewHolder(Context context, ViewGroup parentContainer) {
        super(context, parentContainer);
    }

    @Override
    public String getCardTitle() {
        return mContext.getString(R.string.text_my_comment);
    }

    /**
     * The title resource is looked up again here so that the web page header matches the card
     * title.
     */
    @Override
    public void toJumpDetails() {
        String url = getJointUrl(mContext, "/H5/Module/Brand/view.visit.comment.ng.html");
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", mContext.getString(R.string.text_my_comment));
        mContext.startActivity(intent);
    }
}
