package com.lansatec.lenzenginelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拼接缩略示意:count个格子按rows行从上到下、逐列排列,最后一格(将要拍的)高亮。
 * isLeftToRight为true时从左往右排,否则从右往左
 */
public class StitchThumbnailView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mRows = 1;
    private boolean mIsLeftToRight = true;

    public StitchThumbnailView(Context context) {
        super(context);
    }

    public StitchThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataShow(int count, int rows, boolean isLeftToRight) {
        mCount = count;
        mRows = Math.max(1, rows);
        mIsLeftToRight = isLeftToRight;
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        int columns = (mCount + mRows - 1) / mRows;
        float cell = Math.min(getWidth() / (float) columns, getHeight() / (float) mRows);
        for (int i = 0; i < mCount; i++) {
            int column = i / mRows;
            int row = i % mRows;
            float left = mIsLeftToRight ? column * cell : getWidth() - (column + 1) * cell;
            mPaint.setStyle(i == mCount - 1 ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(i == mCount - 1 ? Color.parseColor("#FF9800") : Color.WHITE);
            canvas.drawRect(left + 2, row * cell + 2, left + cell - 2, (row + 1) * cell - 2, mPaint);
        }
    }
}
