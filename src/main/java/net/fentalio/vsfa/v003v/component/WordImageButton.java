package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that writes its contentDescription over it, for the buttons whose images are plain
 * placeholders or missing: white with a dark rim over an image or a solid colour (readable over a white
 * placeholder too), else black. It is at least as wide and high as its word within its padding.
 */
public class WordImageButton extends ImageButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context) {
        this(context, null);
    }

    public WordImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public WordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WordImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // focusable only where the layout says so, as the ImageView it often stands in for: ImageButton makes itself
        // focusable, and a focusable view in a list's row keeps the row's own tap from the list
        setFocusable(attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "focusable", false));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getContentDescription() == null) return;
        int width = (int) Math.ceil(mPaint.measureText(getContentDescription().toString())) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getMeasuredHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null) return;
        String word = getContentDescription().toString();
        float x = getWidth() / 2f, y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
        if (getDrawable() != null || getBackground() instanceof ColorDrawable) {
            mPaint.setStyle(Paint.Style.STROKE);   // the rim: the white word stays readable over a white image
            mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(word, x, y, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
        } else {
            mPaint.setColor(Color.BLACK);
        }
        canvas.drawText(word, x, y, mPaint);
    }
}
