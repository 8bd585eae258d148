/*
 * Renders one work-score line per visit: start time, customer number, own score, quality-check
 * score and coin score. The own-score text is underlined and clickable. When the item has a work
 * id, a click opens a web page with the score breakdown for that work id and the logged-in user's
 * domain. The page opens in WebActivity, started for a result through the hosting detail activity.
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
import net.fentalio.vsfa.v109v.jmlb.entity.RouteWorkAwardDetailResponse;
import net.fentalio.vsfa.v109v.jmlb.v1.JMLCoinDailyRecordDetailActivity;

public class JMLCoinDailyRecordDetailAdapter extends BaseAdapterEx3<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> {
    /**
     * Kept for building and starting the intent in click handlers; it is cast to
     * JMLCoinDailyRecordDetailActivity, so the adapter must be created with that activity.
     */
    private final Context mContext;

    public JMLCoinDailyRecordDetailAdapter(Context context, List<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean> beanList) {
        super(context, R.layout.jmlcoin_work_detail_listview_item, beanList);
        mContext = context;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate.WorkScoresBean item) {
        viewHolder.getTextView(R.id.jmlcoin_route_starttime).setText(item.getStartTime());
        viewHolder.getTextView(R.id.jmlcoin_route_customerID).setText(item.getCustomerNumber());
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing; the
        // next line turns it back on.
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).getPaint().setAntiAlias(true); // 抗锯齿
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).setText(item.getSelfScore());
        // The click handler is replaced on every bind so a recycled row always opens the page for
        // the item now shown.
        viewHolder.getTextView(R.id.jmlcoin_route_myscore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items without a work id ignore the click.
                if (item.getWorkID() != null) {
                    // The page URL gets the work id appended as TID and the login domain as
                    // DomainID, e.g. TID=42 gives a URL ending "&TID=42&DomainID=" followed by the
                    // domain id.
                    String url = ServerConfig.getWebServiceUrl("/Module/CusVisit/VisitExecute/PlatformScore/ScorePanelH5/ScorePanelH5.html", "") + "&TID=" + item.getWorkID();
                    String domainID = url + "&DomainID=" + VSfaApplication.getInstance().getLoginEntity().getDomainID();
                    // WebActivity reads the URL, the title and two boolean extras that turn full
                    // screen and landscape display off; it is started with request code 2000.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", domainID);
                    intent.putExtra("title","客户评分明细");
                    intent.putExtra("是否启用全屏",false);
                    intent.putExtra("是否使用横屏显示",false);
                    ((JMLCoinDailyRecordDetailActivity)mContext).startActivityForResult(intent,2000);
                }
            }
        });
        viewHolder.getTextView(R.id.jmlcoin_route_platformScore).setText(item.getQCScore());
        viewHolder.getTextView(R.id.jmlcoin_route_coinScore).setText(item.getCoinScore());
    }
}
