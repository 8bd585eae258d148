/*
 * Custom View that draws one value against a maximum in one of three styles picked by orientation.
 * The styles are a horizontal bar with "progress/max" text, a ring arc with a percentage and a
 * description line, or a filled pie wedge over a darker disc. The constructor reads styled
 * attributes into fields, and onDraw recomputes the center and radius from the current size on
 * every pass before dispatching to a draw method. All draw methods share one Paint and reset its
 * color and style themselves. Of the setters, only setProgress requests a redraw; it also recolors
 * the progress by the progress/max ratio.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ColorfulProgressBar extends View {
    //进度条的显示样式
    private static final int STYLE_HORIZONTAL = 0;
    /**
     * orientation is compared with these three values; any other value falls through to the sector
     * style in onDraw.
     */
    private static final int STYLE_ROUND = 1;
    private static final int STYLE_SECTOR = 2;

    /**
     * Written by onDraw from half the view's width and height, then read by the draw methods, so
     * they are only valid during a draw pass.
     */
    private int centerX, centerY;
    /**
     * Replaced in onDraw by centerX - strokeWidth/2, so 30 only holds before the first draw. With
     * width 200 and stroke 20 the radius is 90, and the ring's outer edge lands exactly at the
     * view edge.
     */
    private int radius = 30;  // 半径
    /**
     * Suffix for the ring's center text; when blank, the ring shows progress as an integer instead
     * of a percentage.
     */
    private String circleUnit = "%";
    /**
     * Unit appended after both numbers in the horizontal style's text; it can be replaced by the
     * percentcharts_unit attribute.
     */
    private String percenttext = "m³";//进度条中间的文字
    private String describeText = "";
    private int strokeWidth = 20;   // 进度条的宽度
    private int percenttextsize = 18;//进度条中间文字的文字大小
    private int percenttextcolor = 0xff009acd;//进度条中间文字的颜色
    private int progressBarBgColor = 0xff64aedf;//进度条背景色
    /**
     * When true, setProgressColor forces the progress color to the background color and
     * setProgress skips its ratio-based coloring.
     */
    private boolean isBackProgressColor = false;
    private int progressColor = 0xff00c5cd;//进度条颜色
    private int sectorColor = 0xAAFFFFFF;//扇形区域颜色
    private int unSweepColor = 0xAA5E5E5E;//扇形区域未扫描区的颜色
    private int orientation = STYLE_HORIZONTAL;//显示的矩形样式
    private int rectRound =5;//矩形的圆角大小
    /**
     * When true, the horizontal background is drawn as a 1px outline and the fill is clamped at
     * max; otherwise the background is filled.
     */
    private boolean isHorizonStroke;//水平无圆角进度条边框绘制部分
    private boolean showPercentSign;
    /**
     * Divisor for every fraction; the ring style replaces 0 with 1 in this field itself.
     */
    private double max = 100;
    private float progress = 0;
    private Paint mPaint;

    public ColorfulProgressBar(Context context) {
        this(context, null);
    }

    public ColorfulProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers act as the defaults for absent attributes. Dimensions are truncated to
     * int pixels. The progress color falls back to progressBarBgColor, which has already been read
     * from its attribute at this point.
     */
    public ColorfulProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.cbprogressbar);
        percenttextcolor = ta.getColor(R.styleable.cbprogressbar_percenttextcolor,
                percenttextcolor);
        progressBarBgColor = ta.getColor(R.styleable.cbprogressbar_backcolor,
                progressBarBgColor);
        progressColor = ta.getColor(R.styleable.cbprogressbar_progresscolor,
                progressBarBgColor);
        sectorColor = ta.getColor(R.styleable.cbprogressbar_sectorColor,
                sectorColor);
        unSweepColor = ta.getColor(R.styleable.cbprogressbar_unSweepColor,
                unSweepColor);
        percenttextsize = (int) ta.getDimension(
                R.styleable.cbprogressbar_percenttextsize, percenttextsize);
        strokeWidth = (int) ta.getDimension(R.styleable.cbprogressbar_strokeWidth,
                strokeWidth);
        rectRound =(int) ta.getDimension(R.styleable.cbprogressbar_rectRound,
                rectRound);
        orientation = ta.getInteger(R.styleable.cbprogressbar_orientation, STYLE_HORIZONTAL);
        isHorizonStroke=ta.getBoolean(R.styleable.cbprogressbar_isHorizonStroke,
                false);
        showPercentSign = ta.getBoolean(R.styleable.cbprogressbar_showPercentSign,
                true);
        // getString returns null when the attribute is absent, and then the field defaults are
        // kept.
        String unitText = ta.getString(R.styleable.cbprogressbar_percentcharts_unit);
        if (unitText != null) {
            percenttext = unitText;
        }
        String desText = ta.getString(R.styleable.cbprogressbar_texttDes);
        if (desText != null) {
            describeText = desText;
        }
        // Must follow every read from the TypedArray, since it returns the array to the framework.
        ta.recycle();
        // Created once and shared by every draw method, so style, color and stroke width carry
        // over between them unless reset.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    private void drawHoriRectProgressBar(Canvas canvas, Paint mPaint) {
        mPaint.setAntiAlias(true); // 消除锯齿
        mPaint.setColor(progressBarBgColor);
        if(isHorizonStroke) {
            mPaint.setStyle(Paint.Style.STROKE); // 设置空心
            mPaint.setStrokeWidth(1);
        }else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        // Because the center is half the size, this rect spans the whole view: width 200 and
        // height 40 give (0, 0, 200, 40).
        RectF f1 = new RectF(centerX - (this.getWidth() / 2), centerY- (this.getHeight() / 2), centerX + (this.getWidth() / 2),
                centerY + (this.getHeight() / 2));
        canvas.drawRoundRect(f1,rectRound,rectRound, mPaint); // 矩形

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(progressColor);
        if(isHorizonStroke) {
            // Clamped so the fill never passes the outline. The filled branch below uses the raw
            // progress.
            double progress1 =progress;
            if(progress1 >max) {
                progress1=max;
            }
            // Right edge = progress/max of the width; the *100 and /100 cancel. With progress 30,
            // max 120 and width 200 the fill ends at x = 50.
            RectF f2 = new RectF(centerX - (this.getWidth() / 2),centerY- (this.getHeight() / 2), (float) ((progress1 * 100) / max) * this.getWidth( )/100,
                    centerY+getHeight()/2);
            canvas.drawRoundRect(f2,rectRound,rectRound, mPaint); // 矩形
        }else {
            RectF f2 = new RectF(centerX - (this.getWidth() / 2),centerY- (this.getHeight() / 2), (float)((progress * 100) / max) * this.getWidth( )/100,
                    centerY+getHeight()/2);
            canvas.drawRoundRect(f2,rectRound,rectRound, mPaint); // 矩形

        }
        //画进度百分比
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(this.percenttextcolor);
        mPaint.setTextSize(this.percenttextsize);
        // Progress and max, each followed by the unit and joined by a slash.
        String percenttextStr  = NumberUtils.getPrice(this.progress)+this.percenttext+"/"+NumberUtils.getPrice(this.max)+this.percenttext;
        Rect rect = new Rect();
        mPaint.getTextBounds(percenttextStr, 0, percenttextStr.length(), rect);
        float percenttextWidth = rect.width();
        int percent =  rect.height();
        // Clamping the measured width keeps the text's left x, centerX - width/2, from going below
        // 0.
        if(percenttextWidth >= this.getWidth()){
            percenttextWidth = this.getWidth();
        }
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Baseline that centers the font box vertically; top is negative. With height 40, top -14
        // and bottom 4, the baseline is (40 - 18)/2 + 14 = 25.
        float fontHeight = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
        canvas.drawText(percenttextStr, centerX-percenttextWidth/2, fontHeight, mPaint);
    }

    private void drawRoundProgressBar(Canvas canvas, Paint paint) {

        /**
         * 画最外层的大圆环
         */
        int centreX = this.centerX;
        int centreY = this.centerY;
        paint.setColor(progressBarBgColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 圆环的宽度
        canvas.drawCircle(centreX, centreY, radius, paint); // 画出圆环

        /**
         * 画进度百分比
         */

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Bounding box of the circle the arc follows, the same radius as the background ring.
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);  // 用于定义的圆弧的形状和大小的界限

        // 根据进度画圆弧
        if(this.max ==0){
            this.max =1;
        }

        // 圆弧的四个属性：添加进度，是否使用中间，画笔
        canvas.drawArc(oval, -90, 360 * progress / (float)this.max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.percenttextcolor);
        paint.setTextSize(this.percenttextsize);
        // With a unit, the text is progress*100/max passed to getPrice plus the unit, e.g. 12.5
        // from 25 of 200; with a blank unit it is the progress alone.
        String percenttextStr = TextUtils.isEmptyOrOnlyWhiteSpace(this.circleUnit) ?
                NumberUtils.getInt(this.progress) : NumberUtils.getPrice(progress * 100 / this.max) + this.circleUnit;
        Rect rect = new Rect();
        paint.getTextBounds(percenttextStr, 0, percenttextStr.length(), rect);
        float percenttextWidth = rect.width();
        float percenttextHeight = rect.height();
        if(percenttextWidth >= radius*2){
            percenttextWidth = radius*2;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Subtracting only a third of the (negative) top puts the baseline above true center,
        // leaving room for the description below. With height 200, top -14 and bottom 4 it is
        // about 95.7 instead of 105.
        float fontHeight = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top/3;
        canvas.drawText(percenttextStr, this.centerX -percenttextWidth/2, fontHeight, paint);

        String describe = this.getDescribeText();
        Rect rectDes = new Rect();
        paint.getTextBounds(describe, 0, describe.length(), rectDes);
        float textDesW = rectDes.width();
        if(textDesW >= radius*2){
            textDesW = radius*2;
        }
        // The description sits below the percentage line, offset by twice the percentage text's
        // bound height, and is drawn with the same paint and text size.
        float textDesHeight = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top/3+percenttextHeight*2;
        canvas.drawText(describe, this.centerX -textDesW/2, textDesHeight, paint);
    }

    /**
     * Draws three layers: a 2px outline in sectorColor, a disc 2px smaller in unSweepColor, then a
     * wedge from 12 o'clock whose useCenter true fills it to the center.
     */
    private void drawSectorProgressBar(Canvas canvas, Paint paint) {
        int centreX = this.centerX;
        int centreY = this.centerY;
        paint.setColor(sectorColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(centreX, centreY, radius, paint);

        paint.setColor(unSweepColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centreX, centreY, radius-2, paint);

        paint.setColor(sectorColor);
        RectF oval = new RectF(centreX - radius+2, centreY - radius+2, centreX + radius-2, centreY + radius-2);
        // 根据进度画圆弧
        canvas.drawArc(oval, -90, 360 * progress / (float) max, true, paint);
    }

    public String getCircleUnit() {
        return circleUnit;
    }

    public void setCircleUnit(String circleUnit) {
        this.circleUnit = circleUnit;
    }

    public String getDescribeText() {
        return describeText;
    }

    public void setDescribeText(String describeText) {
        this.describeText = describeText;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getPercenttext() {
        return percenttext;
    }

    public void setPercenttext(String percenttext) {
        this.percenttext = percenttext;
    }

    public int getPercenttextcolor() {
        return percenttextcolor;
    }

    public void setPercenttextcolor(int percenttextcolor) {
        this.percenttextcolor = percenttextcolor;
    }

    public int getPercenttextsize() {
        return percenttextsize;
    }

    public void setPercenttextsize(int percenttextsize) {
        this.percenttextsize = percenttextsize;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Chooses progressColor from the ratio: below 0.8 uses 0xff45c01a, from 0.8 up to 1.0 uses
     * 0xfff09c42, and 1.0 or more uses 0xffff5e5e. For example, 90 of 100 is 0.9 and gets
     * 0xfff09c42. This is skipped when max ≤ 0 or isBackProgressColor is set. postInvalidate can
     * be called off the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;

        if(max > 0 && !isBackProgressColor()) {
            if(progress / max < 0.8) {
                this.setProgressColor(0xff45c01a);
            } else if(progress/max >= 0.8 && progress / max <  1.0) {
                this.setProgressColor(0xfff09c42);
            }else if(progress/max>= 1.0) {
                this.setProgressColor(0xffff5e5e);}
        }
        postInvalidate();
    }

    public int getProgressBarBgColor() {
        return progressBarBgColor;
    }

    /**
     * Also overwrites progressColor, so a different progress color must be set after this call.
     */
    public void setProgressBarBgColor(int progressBarBgColor) {
        this.progressBarBgColor = progressBarBgColor;
        this.progressColor = progressBarBgColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * With isBackProgressColor on, the passed value is discarded in favor of the background color.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        if(isBackProgressColor()) {
            this.progressColor =progressBarBgColor;
        }
    }

    public int getRectRound() {
        return rectRound;
    }

    public void setRectRound(int rectRound) {
        this.rectRound = rectRound;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isBackProgressColor() {
        return isBackProgressColor;
    }

    /**
     * Does not touch the current progressColor; it takes effect on the next setProgress or
     * setProgressColor.
     */
    public void setBackProgressColor(boolean isBackProgressColor) {
        this.isBackProgressColor = isBackProgressColor;
    }


    public boolean isHorizonStroke() {
        return isHorizonStroke;
    }

    public void setHorizonStroke(boolean isHorizonStroke) {
        this.isHorizonStroke = isHorizonStroke;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 画最外层的大圆环
         */
        this.centerX = this.getWidth()/2;
        this.centerY = this.getHeight()/2;
        // The radius comes from the width only, so a ring in a view wider than it is tall can
        // extend past the top and bottom.
        this.radius = centerX - strokeWidth / 2;
        switch(orientation) {
            case STYLE_HORIZONTAL:
                drawHoriRectProgressBar(canvas,mPaint);
                break;
            case STYLE_ROUND:
                drawRoundProgressBar(canvas,mPaint);
                break;
            case STYLE_SECTOR:
            // Unknown orientation values share the sector branch.
            default:
                drawSectorProgressBar(canvas,mPaint);
                break;
        }

    }

}
