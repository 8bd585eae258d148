package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单项视图: a list row with an icon and a title.
 */
public class SingleView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTitleView;

    public SingleView(Context context) {
        this(context, null);
    }

    public SingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mImageView = new ImageView(context);
        mTitleView = new TextView(context);
        mTitleView.setPadding(pad, 0, 0, 0);
        mTitleView.setTextSize(16);
        addView(mImageView, new LayoutParams(pad * 2, pad * 2));
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setPic(int resId) {
        if (resId > 0) mImageView.setImageResource(resId);
    }
}
