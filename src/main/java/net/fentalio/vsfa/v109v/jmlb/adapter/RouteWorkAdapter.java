/*
 * Fills one list row per work-score item with its start time, customer number, self score, QC
 * score and coin score. The self-score text is underlined. When the item has a work ID, tapping it
 * opens WebActivity on a score-detail web page for that ID and the login's domain. The activity is
 * launched through the hosting RouteWorkAwardDetailActivity with request code 2000, so that
 * activity's onActivityResult sees the return.
 */
package net.fentalio.vsfa.v109v.jmlb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v109v.jmlb.RouteWorkAwardDetailActivity;
import net.fentalio.vsfa.v109v.jmlb.entity.RouteWorkAwardDetailResponse;

public class RouteWorkAdapter extends BaseAdapterEx3<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> {
    private final Context mContext;
    public RouteWorkAdapter(Context context, List<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> objects) {
        super(context, R.layout.jmlcoin_work_detail_listview_item, objects);
        // Kept so the click handler can build the URL and start the activity from the hosting
        // screen.
        mContext=context;
    }
    @Override
    public void convertView(ViewHolder viewHolder, final RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean item) {
        viewHolder.getTextView(R.id.jmlcoin_route_starttime).setText(item.getStartTime());
        viewHolder.getTextView(R.id.jmlcoin_route_customerID).setText(item.getCustomerNumber());
        // setFlags replaces every paint flag with the underline flag alone, which also clears
        // anti-aliasing. That is why the next line turns anti-aliasing back on, and why the two
        // calls must stay in this order.
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).getPaint().setAntiAlias(true);//抗锯齿
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).setText(item.getSelfScore());
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Without a work ID the click does nothing.
                if (item.getWorkID() != null) {
                    // The TID, then the DomainID of the current login, are appended with '&' to
                    // the string getWebServiceUrl returns.
                    final String url = ServerConfig.getWebServiceUrl(mContext, "/Module/CusVisit/VisitExecute/PlatformScore/ScorePanelH5/ScorePanelH5.html") +
                            "&TID=" + item.getWorkID();
                    String urlWithDomain = url + "&DomainID=" + VSfaApplication.getInstance().getLoginEntity().getDomainID();
                    // The start call below casts mContext to RouteWorkAwardDetailActivity, so an
                    // adapter built with any other context throws ClassCastException on click.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", urlWithDomain);
                    intent.putExtra("title", "客户评分明细");
                    intent.putExtra("是否启用全屏", false);
                    intent.putExtra("是否使用横屏显示", false);
                    ((RouteWorkAwardDetailActivity) mContext).startActivityForResult(intent, 2000);

                }
            }
        });
        viewHolder.getTextView(R.id.jmlcoin_route_platformScore).setText(item.getQCScore());
        viewHolder.getTextView(R.id.jmlcoin_route_coinScore).setText(item.getCoinScore());
    }
}
