/*
 * Card that shows a single title and, when its details button is pressed, opens WebActivity on an
 * H5 page whose relative path is given at construction. initChildView binds the title view and the
 * button. setCardTitle can then change the text, and toJumpDetails builds the intent from the
 * stored path and the current card title.
 */
package net.fentalio.vsfa.v105v.report;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v003v.component.WebActivity;

/**
 * 简单的H5卡片：显示标题，点击详情打开对应的H5页面
 */
public class SimpleCardViewHolder extends BaseReportCardViewHolder  {
    private String mCardTitle;
    /**
     * Relative H5 path. It stays null when the two-argument constructor is used.
     */
    private String mH5Url;
    private TextView tvCardTitle;
    public SimpleCardViewHolder(Context context, ViewGroup parentViewGroup) {
        super(context, parentViewGroup);
    }

    /**
     * @param h5Url H5页面的相对路径，如：/H5/Module/Reports/VisitReport/VisitReport.aspx
     */
    public SimpleCardViewHolder(Context context, ViewGroup parentViewGroup, String h5Url) {
        super(context, parentViewGroup);
        mH5Url = h5Url;
    }

    public String getCardTitle() {
        return mCardTitle;
    }

    public void setCardTitle(String title) {
        this.mCardTitle = title;
        // tvCardTitle is only assigned in initChildView, so initChildView must have run before
        // this is called.
        tvCardTitle.setText(title);
    }

    @Override
    public void initChildView() {
        tvCardTitle = (TextView) findViewById(R.id.tvCardTitle);
        // Reads through getCardTitle, so subclasses that override it show their own title here.
        tvCardTitle.setText(getCardTitle());
        findViewById(R.id.btnDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toJumpDetails();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void refreshViewData() {

    }

    @Override
    public void toJumpDetails() {
        Intent intent = new Intent(mContext, WebActivity.class);
        String url = getJointUrl(mContext,mH5Url);
        intent.putExtra("url", url);
        intent.putExtra("title", getCardTitle());
        mContext.startActivity(intent);
    }


    @Override
    public int getContentViewLayoutResId() {
        return R.layout.card_simple_view;
    }
}
