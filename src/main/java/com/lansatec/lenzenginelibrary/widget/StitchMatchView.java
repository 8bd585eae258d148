package com.lansatec.lenzenginelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 拼接对准引导框。算法结果为[对准状态, x偏移, y偏移]:状态0未检测到,1接近,2已对准。
 * 框按偏移移动,颜色表示状态
 */
public class StitchMatchView extends View {
    public static final int MATCH_NONE = 0;
    public static final int MATCH_NEAR = 1;
    public static final int MATCH_OK = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = MATCH_NONE;
    private int mOffsetX;
    private int mOffsetY;

    public StitchMatchView(Context context) {
        super(context);
    }

    public StitchMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更新并重绘,返回对准状态;result为空时为未检测到
     */
    public int updateMatchInfo(int[] result) {
        mState = result != null && result.length > 0 ? result[0] : MATCH_NONE;
        mOffsetX = result != null && result.length > 1 ? result[1] : 0;
        mOffsetY = result != null && result.length > 2 ? result[2] : 0;
        invalidate();
        return mState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(mState == MATCH_OK ? Color.GREEN : mState == MATCH_NEAR ? Color.YELLOW : Color.RED);
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        canvas.drawRect(w + mOffsetX, h + mOffsetY, 2 * w + mOffsetX, 2 * h + mOffsetY, mPaint);
    }
}
