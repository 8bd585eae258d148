/*
 * Builds a footer for a route list by inflating a layout that holds a content area and three score
 * text views. The owning list can change the content's bottom margin, collapse the content to zero
 * height, or set the three score texts. Both constructors run initView, so every field is set
 * before any public method can use it.
 */
package net.fentalio.vsfa.v109v.jmlb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.TextViewEx;

public class RouteListViewFooter extends LinearLayout {
    private View mContentView;
    /*我的统计*/
    private TextViewEx jmlcoin_route_myTotalScore;

    private TextViewEx jmlcoin_route_totalPlatformScore;
    private TextViewEx jmlcoin_route_totalCoinScore;

    public RouteListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public RouteListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public int getBottomMargin() {
        // Reads the margin from the content view's current layout params, so it returns the last
        // value applied through setBottomMargin.
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 负数时忽略
     */
    public void setBottomMargin(int height) {
        if (height < 0) return;
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        // Setting the params again makes the view request a new layout pass, so the changed margin
        // takes effect.
        mContentView.setLayoutParams(lp);
    }

    /**
     * 将内容高度设为0
     */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        // Only the height is zeroed; the margin and the score texts keep their values, and nothing
        // in this class sets the height back.
        mContentView.setLayoutParams(lp);
    }

    private void initView(Context context) {
        // Inflated with no parent, so the XML root's own layout attributes are dropped; after the
        // view is added, width MATCH_PARENT and height WRAP_CONTENT are applied explicitly.
        LinearLayout mFooterView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.jmlcoin_work_detail_listview_lastitem, null);
        addView(mFooterView);
        mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The margin and height methods act on this inner content view, not on the footer itself.
        mContentView = mFooterView.findViewById(R.id.xlistview_footer_content);
        /* 我的统计 */
        jmlcoin_route_myTotalScore = (TextViewEx) mFooterView.findViewById(R.id.jmlcoin_route_myTotalScore);
        jmlcoin_route_totalPlatformScore = (TextViewEx)mFooterView.findViewById(R.id.jmlcoin_route_totalPlatformScore);
        jmlcoin_route_totalCoinScore = (TextViewEx)mFooterView.findViewById(R.id.jmlcoin_route_totalCoinScore);
    }

    /**
    * 我的统计
    */
    public void setMyTotalScore(String count){
        jmlcoin_route_myTotalScore.setText(count);
    }

    public void setTotalCoinScore(String count){
        jmlcoin_route_totalCoinScore.setText(count);
    }

    public void setTotalPlatformScore(String count){
        jmlcoin_route_totalPlatformScore.setText(count);
    }
}
