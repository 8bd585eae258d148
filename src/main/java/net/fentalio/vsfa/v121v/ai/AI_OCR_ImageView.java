/*
 * Draws labelled boxes over a pinch-zoomable image. Each map entry is a label with its rectangles,
 * and every rectangle is moved through the current image matrix so the boxes follow zoom and pan.
 * Each label gets its own colour, which fills the box outline and the label's background, with the
 * text drawn in the reverse foreground colour. Rectangles also found in the same-item list are
 * crossed with an X. Rectangle coordinates are treated as dp unless the image came through
 * setImageBitmap, in which case they are used as pixels.
 */
package net.fentalio.vsfa.v121v.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v003v.component.PinchImageView;

public class AI_OCR_ImageView extends PinchImageView {
    /**
     * The tag under which drawing exceptions are logged.
     */
    private static final String TAG = "AI_OCR_ImageView";
    public AI_OCR_ImageView(final Context context) {
        this(context, null);
    }
    public AI_OCR_ImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AI_OCR_ImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AI_OCR_ImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Only setImageBitmap sets this flag, and no code here clears it. It decides how
     * ScreenUtils_dip2px converts every box coordinate.
     */
    private boolean mIsSetFromImageBitmap;
    //图片由Bitmap直接设置时，坐标已是像素值，无需换算
    private float ScreenUtils_dip2px(int dip){
        return mIsSetFromImageBitmap ? dip :ScreenUtils.dip2px(dip);
    }

    /**
     * Replacing the map or list does not invalidate the view, so the caller must request a redraw
     * to see the change.
     */
    private Map<String, List<Rect>> mBoxNameAndRectMap;
    public Map<String, List<Rect>> getBoxNameAndRectMap() {
        return mBoxNameAndRectMap;
    }
    public void setBoxNameAndRectMap(Map<String, List<Rect>> boxNameAndRectMap) {
        mBoxNameAndRectMap = boxNameAndRectMap;
    }

    /**
     * Matched with List.contains, which uses Rect.equals, so a rectangle counts as the same item
     * when its four coordinates are equal, even if it is a different object.
     */
    private List<Rect> mTheSameItemLocationRectList;
    public List<Rect> getTheSameItemLocationRectList() {
        return mTheSameItemLocationRectList;
    }
    public void setTheSameItemLocationRectList(List<Rect> theSameItemLocationRectList) {
        mTheSameItemLocationRectList = theSameItemLocationRectList;
    }

    private Paint mTextPaint;
    private Paint mTextBgPaint;
    private Paint mBoxPaint;
    /**
     * Paint sizes are fixed here at construction, from the preview config passed through
     * ScreenUtils_dip2px. The label background copies the box stroke width, so the box paint must
     * be set up first. In edit mode the paints stay null, which is why onDraw also returns early
     * there.
     */
    private void init() {
        if (isInEditMode()) return;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mTextPaint.setTextSize(ScreenUtils_dip2px(AI_OCR_Manager.getAiOcrResultPreviewImageConfig().getFontSize()));

        mTextBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBoxPaint = new Paint();
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(ScreenUtils_dip2px(AI_OCR_Manager.getAiOcrResultPreviewImageConfig().getStrokeWidth()));

        mTextBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextBgPaint.setStrokeWidth(mBoxPaint.getStrokeWidth());
    }

    /**
     * These objects are reused on every draw so onDraw allocates no Rect, array or Path for each
     * frame.
     */
    private final Rect mLastTextBounds = new Rect();
    private final float[] imageMatrix9Values = new float[9];
    private final Path mTheSameItemPath = new Path();
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        if (getBoxNameAndRectMap() != null && !getBoxNameAndRectMap().isEmpty()){
            try {
                // Only scale (indices 0 and 4) and translation (2 and 5) are read, so any rotation
                // or skew in the matrix is not applied to the boxes.
                getImageMatrix().getValues(imageMatrix9Values);
                float offsetX = imageMatrix9Values[2];
                float offsetY = imageMatrix9Values[5];
                int index = 0;
                for (Map.Entry<String, List<Rect>> entry : getBoxNameAndRectMap().entrySet()) {
                    List<Rect> boxRectList = entry.getValue();
                    if (boxRectList == null || boxRectList.isEmpty()) continue;
                    String tagInfo = TextUtils.valueOfNoNull(entry.getKey());
                    // index advances only for entries that pass the empty check, so skipped labels
                    // do not use up a colour slot.
                    int color = ColorUtils.randomColor(getBoxNameAndRectMap().size() , index++);
                    for (Rect rect : boxRectList) {
                        if (rect == null) continue;
                        boolean isTheSameItem = getTheSameItemLocationRectList()!=null && getTheSameItemLocationRectList().contains(rect);
                        // For example, in pixel mode with scaleX 0.5 and offsetX 20, rect.left 100
                        // maps to 0.5 × 100 + 20 = 70 on screen.
                        float left = imageMatrix9Values[0] * ScreenUtils_dip2px(rect.left) + offsetX;
                        float top = imageMatrix9Values[4] * ScreenUtils_dip2px(rect.top) + offsetY;
                        float width = imageMatrix9Values[0] * ScreenUtils_dip2px(rect.right - rect.left);
                        float height = imageMatrix9Values[4] * ScreenUtils_dip2px(rect.bottom - rect.top);
                        mBoxPaint.setColor(color);
                        canvas.drawRect(left, top, left + width, top + height, mBoxPaint);
                        if (isTheSameItem) {
                            // Reset before reuse so earlier crosses are not drawn again. The two
                            // diagonals form an X across the box.
                            mTheSameItemPath.reset();
                            mTheSameItemPath.moveTo(left, top);
                            mTheSameItemPath.lineTo(left + width, top + height);
                            mTheSameItemPath.moveTo(left, top + height);
                            mTheSameItemPath.lineTo(left + width, top);
                            canvas.drawPath(mTheSameItemPath, mBoxPaint);
                        }
                        //tag info
                        float tagInfoWidth = mTextPaint.measureText(tagInfo);
                        mTextPaint.getTextBounds(tagInfo, 0, tagInfo.length(), mLastTextBounds);
                        float tagInfoPadding = mTextPaint.getFontSpacing() - mLastTextBounds.height();//行距与文字实际高度之差作为内边距
                        float tagBgLeft = left;
                        // By default the label sits directly above the box, and its background is
                        // one text height plus padding tall.
                        float tagBgTop = top - mLastTextBounds.height() - tagInfoPadding;
                        // The label moves only when both tests hold. For example, top = -5 with
                        // offsetY = 10 and a text height of 30 gives 10 - 30 < 0, so the label
                        // goes inside the box's top edge, and also to its left when it still fits
                        // within x ≥ 0.
                        if (tagBgTop < 0 && offsetY - mLastTextBounds.height() < 0){//如果顶部放不下，放到框内顶部
                            tagBgTop = top;
                            if (left - tagInfoWidth - tagInfoPadding >= 0){//左边放得下时，移到框的左边
                                tagBgLeft = left - tagInfoWidth - tagInfoPadding;
                            }
                        }

                        mTextBgPaint.setColor(color);
                        canvas.drawRect(tagBgLeft, tagBgTop, tagBgLeft + tagInfoWidth + tagInfoPadding, tagBgTop + mLastTextBounds.height() + tagInfoPadding, mTextBgPaint);
                        mTextPaint.setColor(ColorUtils.getReverseForegroundColor(color));
                        // The baseline is placed at the text-bounds height plus half the padding
                        // below the background top, and half the padding from its left, so the
                        // text sits centred in the filled rectangle.
                        canvas.drawText(tagInfo, tagBgLeft+tagInfoPadding/2, tagBgTop + mLastTextBounds.height()+tagInfoPadding/2, mTextPaint);
                    }
                }
            }catch (Exception ex){
                // A failure while drawing is logged and the rest of the overlay is skipped for
                // this frame, while the image drawn by super.onDraw stays.
                LogEx.e(TAG,ex);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The flag is set before delegating, so the redraw that follows reads box coordinates as
        // pixels. The paint sizes set in init are not recomputed.
        mIsSetFromImageBitmap = true;
        super.setImageBitmap(bm);
    }
}
