/*
 * Captures finger strokes, draws them on screen and saves them as a bitmap image. A touch gesture
 * builds the live stroke in mPath, and on lift a copy of it joins mPathList. onDraw paints the
 * finished strokes first and the live stroke on top. save renders only the finished strokes onto a
 * view-sized bitmap, optionally cropped to their combined bounds plus a margin, and writes it
 * through ImageUtils. clear empties both mPath and mPathList.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.FileUtils;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

public class HandwritingView extends View {
    private static final String TAG = "HandwritingView";
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sets anti-aliasing and bitmap filtering and clears no flags; it is applied to both the
     * screen canvas and the save canvas so both render alike.
     */
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    /**
     * Finished strokes. Each one is a separate copy of mPath, so resetting mPath on the next
     * gesture leaves them intact.
     */
    private final List<Path> mPathList = new ArrayList<>();

    public HandwritingView(Context context) {
        this(context, null);
    }

    public HandwritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandwritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HandwritingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * After this, isHadHandwriting returns false and save refuses until a new stroke is finished.
     */
    public void clear() {
        mPathList.clear();
        mPath.reset();
        invalidate();
    }

    private void init() {
        mPaint.setDither(true);//抗抖动
        mPaint.setAntiAlias(true);// 开启抗锯齿
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(10F);
        mPaint.setStyle(Paint.Style.STROKE);//该Path只有stroke属性
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Only finished strokes count, so a stroke still under the finger does not make the view
     * saveable.
     */
    public boolean isHadHandwriting() {
        if(mPathList.size() > 0) {
            for (Path path : mPathList) {
                if (!path.isEmpty()) return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        for(Path path : mPathList) {
            if(!path.isEmpty()) {
                canvas.drawPath(path, mPaint);
            }
        }
        // The live stroke is drawn last so it appears above the finished ones.
        if(!mPath.isEmpty()) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * The last accepted touch point, which becomes the control point of the next curve segment.
     */
    private float mLastTouchPointX;
    private float mLastTouchPointY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchPointX = eventX;
                mLastTouchPointY = eventY;
                mPath.reset();
                mPath.moveTo(eventX,eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves under 3 px on both axes are skipped, and the last point advances only when
                // a segment is added, so small moves add up. Example: with the last point at
                // (10,10), (11,12) is skipped, and (11,13) adds a segment because dy reaches 3.
                float dx = Math.abs(eventX - mLastTouchPointX);
                float dy = Math.abs(eventY - mLastTouchPointY);
                if (dx >= 3 || dy >= 3) {
                    // The previous point is the control point and the midpoint is the end point.
                    // Example: last point (0,0) and event (4,2) give quadTo(0,0,2,1), so the curve
                    // trails the finger by half a segment. That final half segment is never added
                    // on lift.
                    mPath.quadTo(mLastTouchPointX, mLastTouchPointY, (eventX + mLastTouchPointX) / 2, (eventY + mLastTouchPointY) / 2);
                    mLastTouchPointX = eventX;
                    mLastTouchPointY = eventY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A copy is needed because mPath is reset on the next line. Per Path.isEmpty, a
                // path holding only the moveTo counts as empty, so a tap with no accepted move
                // adds no stroke.
                if(!mPath.isEmpty()) mPathList.add(new Path(mPath));
                mPath.reset();
                break;
            default:
                break;
        }
        // Every event triggers a redraw, and returning true consumes the gesture so the MOVE and
        // UP events keep arriving.
        invalidate();
        return true;
    }

    /**
     * Saves uncropped black ink on a white background.
     */
    public boolean save(String saveToDir) {
        return save(saveToDir, Color.WHITE,Color.BLACK, false, 0);
    }

    /**
     * Returns true only when ImageUtils returns a non-blank path that exists on disk. Any
     * throwable is logged and gives false, for example Bitmap.createBitmap rejecting a zero width
     * or height before layout.
     */
    public boolean save(String saveToDir, int backgroundColor, int paintColor, boolean isCorp, int margin) {
        if(!isHadHandwriting())
        {
            ToastEx.makeTextAndShowLong("没有检测到签字信息可以保存");
            return false;
        }
        try {
            Bitmap tempBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // Copies mPaint so the ink colour change does not alter the on-screen drawing.
            Paint paint = new Paint(mPaint);
            paint.setColor(paintColor);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawColor(backgroundColor);
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            for (Path path : mPathList) {
                if (!path.isEmpty()) {
                    canvas.drawPath(path, paint);
                }
            }
            String savePath = null;
            if(!isCorp)
            {
                savePath = ImageUtils.saveBitmapToSd(tempBitmap,0,saveToDir);
            }else
            {
                // The bounds start inverted so the first non-empty path replaces every side. The
                // loop then widens the box to the union of all non-empty path bounds.
                RectF rectF = new RectF();
                rectF.left=Integer.MAX_VALUE;
                rectF.top=Integer.MAX_VALUE;
                rectF.right=-Integer.MAX_VALUE;
                rectF.bottom=-Integer.MAX_VALUE;
                for (Path path : mPathList) {
                    if(path.isEmpty())continue;

                    RectF pathRectF = new RectF();
                    // With exact set to false, the bounds cover the path's points, including curve
                    // control points, and do not include stroke width. The margin is what widens
                    // the box.
                    path.computeBounds(pathRectF,false);
                    if(pathRectF.left < rectF.left) rectF.left = pathRectF.left;
                    if(pathRectF.top < rectF.top) rectF.top = pathRectF.top;
                    if(pathRectF.right > rectF.right) rectF.right = pathRectF.right;
                    if(pathRectF.bottom > rectF.bottom) rectF.bottom = pathRectF.bottom;
                }
                // A zero or negative margin leaves the box as computed.
                if(margin>0)
                {
                    rectF.left-=margin;
                    rectF.top-=margin;
                    rectF.right+=margin;
                    rectF.bottom+=margin;
                }
                // Rounds the box outward to whole pixels, then clamps it to the view. Example:
                // left 12.4 and right 80.6 with margin 5 become 7.4 and 85.6, then 7 and 86,
                // giving a width of 79.
                rectF.left = (int)Math.floor(rectF.left);
                rectF.top = (int)Math.floor(rectF.top);
                rectF.right = (int)Math.ceil(rectF.right);
                rectF.bottom = (int)Math.ceil(rectF.bottom);
                if(rectF.left < 0) rectF.left=0;
                if(rectF.top < 0) rectF.top=0;
                if(rectF.right > getWidth()) rectF.right=getWidth();
                if(rectF.bottom > getHeight()) rectF.bottom=getHeight();
                Bitmap croppedBitmap = Bitmap.createBitmap(tempBitmap,
                        (int)rectF.left, (int)rectF.top,
                        (int)rectF.width(),(int)rectF.height());
                savePath = ImageUtils.saveBitmapToSd(croppedBitmap,0,saveToDir);
            }
            return !TextUtils.isEmptyOrOnlyWhiteSpace(savePath) && FileUtils.exists(savePath);
        }catch (Throwable ex)
        {
            LogEx.e(TAG,  "保存时出现未知异常", ex);
            return false;
        }
    }
}
