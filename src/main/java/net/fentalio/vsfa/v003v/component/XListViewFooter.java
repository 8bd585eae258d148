/*
 * Footer view for a list that loads more items: it inflates a layout holding a progress bar and a
 * hint text. Its owner can set the content's bottom margin, collapse or restore its height, and
 * switch what is shown. setState maps the four STATE_ constants to a hint text or the progress
 * bar. loading and normal are simpler toggles that use GONE instead of INVISIBLE. All methods
 * besides the constructors rely on initView having found the three child views.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fentalio.vsfa.R;

public class XListViewFooter extends LinearLayout
{

    /**
     * States read by setState; any value other than 1, 2 or 3 is shown like STATE_NORMAL.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    public final static int STATE_NO_MORE = 3;

    private Context mContext;

    private View mContentView;
    private View mProgressBar;
    private TextView mHintView;

    public XListViewFooter (Context context)
    {
        super(context);
        initView(context);
    }

    public XListViewFooter (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public int getBottomMargin()
    {
        //noinspection ConstantConditions
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // The cast requires the content view's params to be LinearLayout.LayoutParams, otherwise
        // it throws ClassCastException; setBottomMargin, hide and show share this requirement.
        return lp.bottomMargin;
    }

    public void setBottomMargin(int height)
    {
        // Negative values are ignored and zero is accepted, so this method never sets a negative
        // margin.
        if (height < 0) return;
        //noinspection ConstantConditions
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    /**
     * hide footer
     */
    public void hide()
    {
        //noinspection ConstantConditions
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Zero height collapses the content while the footer itself stays attached; show restores
        // WRAP_CONTENT.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    /**
     * show footer
     */
    public void show()
    {
        //noinspection ConstantConditions
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }

    private void initView(Context context)
    {
        mContext = context;
        //noinspection ConstantConditions
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        // The layout is inflated without a parent, so its params are set after addView to full
        // width and content height.
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void loading()
    {
        // These toggles use GONE, so the hidden view frees its space for the other one, unlike the
        // INVISIBLE used in setState.
        mHintView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void normal()
    {
        mHintView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }


    /**
     * set footer state
     */
    public void setState(int state)
    {
        // Both views are reset to INVISIBLE first, so each branch only turns on what it needs, and
        // the footer keeps its space whichever state is shown.
        mHintView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintView.setVisibility(View.INVISIBLE);
        // For example, STATE_LOADING shows only the progress bar, STATE_NO_MORE shows the no-more
        // hint, and 0 or any unknown value shows the normal hint.
        if (state == STATE_READY)
        {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_ready);
        } else if (state == STATE_LOADING)
        {
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_NO_MORE)
        {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_nomore);
        } else
        {
            mHintView.setVisibility(View.VISIBLE);
            mHintView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

}
