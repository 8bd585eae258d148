/*
 * Image view that draws its content clipped to a rounded rectangle, whose radius comes from a
 * styled attribute or from setCornerRadius. The rounded path is built lazily in onDraw from the
 * current size. It is then used either to clip the canvas directly or, in quality mode, to mask a
 * cached off-screen rendering of the image with SRC_IN compositing. Size and radius changes
 * discard the cached path and bitmaps so the next draw rebuilds them, and any exception while
 * drawing switches the view permanently to plain drawing.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.R;

public class RoundImageView extends ImageView {

    @Retention(RetentionPolicy.SOURCE)
    public @interface RoundDrawMode {
        int QUALITY = 1;
        int COMPATIBILITY = 2;
    }

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private float mCornerRadius;
    private Path mCornerRadiusPath;
    /**
     * Read from the static default when each view is constructed, so changing the global default
     * affects only views created afterwards.
     */
    private int mRoundDrawMode = sGlobalDefaultRoundDrawMode;
    /**
     * Set the first time a draw throws and never reset, so from then on onDraw only calls the
     * ImageView implementation.
     */
    private boolean isHadException = false;

    /**
     * Caches reused across draws: the image rendered at view size, the filled rounded-rectangle
     * mask, and the drawable that the cached image was rendered from.
     */
    private Bitmap mBitmapOriginal;
    private Bitmap mBitmapFrame;
    private Drawable mLastDrawable;

    private static int sGlobalDefaultRoundDrawMode = RoundDrawMode.QUALITY;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public static int getGlobalDefaultRoundDrawMode() {
        return sGlobalDefaultRoundDrawMode;
    }

    public static void setGlobalDefaultRoundDrawMode(int globalDefaultRoundDrawMode) {
        sGlobalDefaultRoundDrawMode = globalDefaultRoundDrawMode;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    /**
     * Drops the path and mask so the next draw rebuilds them at the new radius. The cached image
     * does not depend on the radius and is kept.
     */
    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        mCornerRadiusPath = null;
        mBitmapFrame = null;
    }

    public int getRoundDrawMode() {
        return mRoundDrawMode;
    }

    public void setRoundDrawMode(@RoundDrawMode int roundDrawMode) {
        mRoundDrawMode = roundDrawMode;
    }

    /**
     * Reads index 0 of the RoundImageView styleable as a pixel size, defaulting to 0, which leaves
     * the view unrounded. A failure is only logged and the radius stays 0.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyleAttr, 0);
            mCornerRadius = ta.getDimensionPixelSize(0, 0);
            ta.recycle();
        } catch (Exception e) {
            LogEx.e("RoundImageView", e);
        }
    }
    /**
     * Fills the path solid into a view-sized bitmap. With SRC_IN, only this bitmap's alpha decides
     * which image pixels survive, so its colour never shows. This requires mCornerRadiusPath to be
     * non-null.
     */
    private Bitmap makeRoundRectFrame(int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF00FF00);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(mCornerRadiusPath, paint);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCornerRadiusPath = null;
        mBitmapOriginal = null;
        mBitmapFrame = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            if (isHadException) {
                super.onDraw(canvas);
                return;
            }
            // A path is built only when the radius is positive and both sides are larger than it.
            // With a radius of 20 px, a 100 x 100 view is rounded, while a 100 x 15 view gets no
            // path and is drawn plainly.
            if (mCornerRadiusPath == null && mCornerRadius > 0.0f
                    && getWidth() > mCornerRadius && getHeight() > mCornerRadius) {
                mCornerRadiusPath = new Path();
                mCornerRadiusPath.addRoundRect(//TODO:可以在SetCornerRadius方法中预先生成吗
                        new RectF(0.0f, 0.0f, getWidth(), getHeight()),
                        mCornerRadius, mCornerRadius, Path.Direction.CCW);
            }
            if (mCornerRadiusPath == null) {
                super.onDraw(canvas);
                return;
            }
            // Compatibility mode clips the canvas to the path and lets ImageView draw into it, and
            // it caches no bitmaps. A mode value other than the two constants draws nothing here.
            if (mRoundDrawMode == RoundDrawMode.COMPATIBILITY) {
                canvas.clipPath(mCornerRadiusPath);
                super.onDraw(canvas);
            } else if (mRoundDrawMode == RoundDrawMode.QUALITY) {
                //1.得到或缓存原图
                if (mBitmapOriginal == null || mLastDrawable != getDrawable()) {
                    // Re-renders the image off screen when nothing is cached or when the drawable
                    // object has changed, which is checked by reference.
                    mLastDrawable = getDrawable();
                    mBitmapOriginal = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasOfOriginal = new Canvas(mBitmapOriginal);
                    super.onDraw(canvasOfOriginal);
                }

                //2.得到或缓存“带圆角的空框”
                if (mBitmapFrame == null) {
                    mBitmapFrame = makeRoundRectFrame(getWidth(), getHeight());
                }
                // Uses a software layer below API 18 and a hardware layer with the bitmap paint
                // from that level on. This runs on every quality-mode draw.
                setLayerType(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? null : mBitmapPaint);
                // The mask is drawn first with no transfer mode, then the image is drawn with
                // SRC_IN so it appears only where the mask is opaque. The mode is cleared again so
                // the next draw starts with a plain mask.
                canvas.drawBitmap(mBitmapFrame, 0, 0, mBitmapPaint);
                mBitmapPaint.setXfermode(mPorterDuffXfermode);
                canvas.drawBitmap(mBitmapOriginal, 0, 0, mBitmapPaint);
                mBitmapPaint.setXfermode(null);
            }
        }catch (Exception ex){
            isHadException = true;
            LogEx.e("RoundImageView", ex);
        }

    }

}
