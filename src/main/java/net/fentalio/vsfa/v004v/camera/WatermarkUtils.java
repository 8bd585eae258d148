/*
 * Draws text watermarks onto a bitmap as stacked rows, each row on its own rounded background box,
 * with one stack at the top left and one at the bottom right. The key list from
 * CM01_LesseeCM.getWatermarkValue() decides which rows appear and in what order. The two
 * getWatermarkValueList methods turn those keys into text, taking values from PhotoPanelArgs, the
 * last login entity or a Calendar. Colours, font size, margins, padding, corner radius and corner
 * mode are read from configuration on each call, and the constants below are the defaults.
 * addWatermarkWhenNeed draws the bottom-right stack first and then the top-left one, and only when
 * the args ask for watermarks.
 */
package net.fentalio.vsfa.v004v.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v003v.component.ColorUtils;

public class WatermarkUtils {
    /**
     * These keys are compared with entries of CM01_LesseeCM.getWatermarkValue() and are also
     * passed to PhotoPanelArgs.getWaterMark to fetch the text.
     */
    public static final String WATERMARK_KEY_CUSTOMER_NAME = "03";
    public static final String WATERMARK_KEY_CUSTOMER_CODE = "04";
    public static final String WATERMARK_KEY_ADDRESS = "05";
    public static final String WATERMARK_KEY_ORG = "06";
    /**
     * DISTANCE never appears in the configured key list. It is emitted only under the address key,
     * just before the address.
     */
    public static final String WATERMARK_KEY_DISTANCE = "DISTANCE";


    /**
     * Padding is the space between the text and the edge of its box. Margin is the space between a
     * box and the image edge, and also the vertical gap between stacked boxes.
     */
    protected final static int DEFAULT_PADDING_TOP_BOTTOM = 16;
    protected final static int DEFAULT_PADDING_LEFT_RIGHT = 16;

    protected final static int DEFAULT_MARGIN_TOP_BOTTOM = 4;
    protected final static int DEFAULT_MARGIN_LEFT_RIGHT = 4;

    private static final int DEFAULT_BG_CORNER_RADIUS = 8;

    public static Bitmap addWatermarkLeftTop(Bitmap src, PhotoPanelArgs photoPanelArgs) {
        return addWatermarkLeftTop(src,getWatermarkValueListLeftTop(photoPanelArgs));
    }

    /**
     * Only the address key adds rows here: the distance, then the address, each only when
     * non-blank. For example, keys [02, 05] with distance "120m" and address "X Rd" give ["120m",
     * "X Rd"]. Every other key is ignored in this list.
     */
    public static List<String> getWatermarkValueListLeftTop(PhotoPanelArgs photoPanelArgs) {
        final List<String> waterMarkList = new ArrayList<>();
        for(final String key : CM01_LesseeCM.getWatermarkValue()) {
            switch (key) {
                case WATERMARK_KEY_ADDRESS:{
                    String distance = photoPanelArgs.getWaterMark(WATERMARK_KEY_DISTANCE);
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(distance)) {
                        waterMarkList.add(distance);
                    }
                    String address = photoPanelArgs.getWaterMark(WATERMARK_KEY_ADDRESS);
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(address)) {
                        waterMarkList.add(address);
                    }
                    break;
                }
            }
        }
        return waterMarkList;
    }

    /**
     * Draws one box per non-blank entry, going down from the top margin. The list is reversed in
     * place first, so the caller's list is changed and its last entry is drawn at the top. An
     * immutable src is copied to a mutable bitmap and then recycled, so callers must use the
     * returned bitmap from then on.
     */
    public static Bitmap addWatermarkLeftTop(Bitmap src, List<String> waterMarkList) {
        if(waterMarkList == null || waterMarkList.isEmpty())
            return src;
        Collections.reverse(waterMarkList);
        if(!src.isMutable()) {
            Bitmap backgroundMutableBitmap = src.copy(src.getConfig(), true);
            src.recycle();
            src = backgroundMutableBitmap;
        }
        Canvas cv = new Canvas(src);
        final int textColor = getTextColor();
        final int bgColor = getBackgroundColor();

        // A value of -1 means no row has been placed yet. Blank entries skipped by continue do not
        // change it.
        float baseLine = -1;
        int prevBgHeight = 0;
        for(int i=0;i<waterMarkList.size();i++) {
            String text = waterMarkList.get(i);
            if(TextUtils.isEmptyOrOnlyWhiteSpace(text))
                continue;
            Rect bounds = new Rect();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(CM01_LesseeCM.getWatermarkTextFontSize());
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.getTextBounds(text, 0, text.length(), bounds);

            // The box is the measured text bounds plus padding on both sides. For example, text
            // 100x30 with padding 16 gives a 132x62 box.
            final int bgWidth = getPaddingLeftRight() * 2 + bounds.width();
            final int bgHeight = bounds.height() + getPaddingTopBottom() * 2;

            float baseStartX = getMarginLeftRight();
            if(baseLine == -1){
                baseLine = getMarginTopBottom();
            }else {
                // Each step uses the previous line's height. With defaults and a 30 px high text, the
                // box is 62 px: the first box is at y=4 and the next at 4+62+4=70.
                baseLine += prevBgHeight + getMarginTopBottom();
            }
            prevBgHeight = bgHeight;
            // Each box is drawn into its own ARGB bitmap so the rounded fill only affects that
            // box, and the bitmap is then drawn onto the photo at the row position.
            Bitmap bgBitmap = Bitmap.createBitmap(bgWidth,bgHeight, Bitmap.Config.ARGB_8888);
            Canvas bgCv = new Canvas(bgBitmap);
            drawRoundedCorner(bgCv,getRoundDrawMode(), bgWidth, bgHeight,getBgCornerRadius(), bgColor);
            paint.setColor(textColor);
            cv.drawBitmap(bgBitmap,baseStartX,baseLine,paint);
            // The text baseline is box top + text height + top padding - 2. For example, a box at
            // y=4 with 30 px text and padding 16 puts the baseline at 48.
            cv.drawText(text, baseStartX + getPaddingLeftRight(), baseLine + bounds.height() + getPaddingTopBottom() - 2, paint);
        }
        cv.save();
        cv.restore();
        return src;
    }

    public static Bitmap addWatermarkRightBottom(Bitmap src, PhotoPanelArgs photoPanelArgs, Calendar calendar) {
        return addWatermarkRightBottom(src,getWatermarkValueListRightBottom(photoPanelArgs, calendar));
    }

    /**
     * Turns keys into rows in key order. 02 adds the calendar time as yy-MM-dd HH:mm:ss. 01 adds
     * the login person's name. 04 and 03 add the customer code and name from args when non-blank.
     * 06 adds the login organisation's name. Rows for 02, 01 and 06 are added even when blank, and
     * drawing then skips the blank ones.
     */
    public static List<String> getWatermarkValueListRightBottom(PhotoPanelArgs photoPanelArgs, Calendar calendar) {
        final List<String> waterMarkList = new ArrayList<>();
        for(final String key : CM01_LesseeCM.getWatermarkValue()) {
            switch (key) {
                case "02":waterMarkList.add(DateTimeUtils.getFormatedDateTime("yy-MM-dd HH:mm:ss",calendar));break;
                case "01":waterMarkList.add(VSfaConfig.getLastLoginEntity().getPersonName());break;
                case WATERMARK_KEY_CUSTOMER_CODE:{
                    String customerCode = photoPanelArgs.getWaterMark(WATERMARK_KEY_CUSTOMER_CODE);
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerCode)) {
                        waterMarkList.add(customerCode);
                    }
                    break;
                }
                case WATERMARK_KEY_CUSTOMER_NAME:{
                    String customerName = photoPanelArgs.getWaterMark(WATERMARK_KEY_CUSTOMER_NAME);
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(customerName)) {
                        waterMarkList.add(customerName);
                    }
                    break;
                }
                case WATERMARK_KEY_ORG:waterMarkList.add(MS03_OrganizationEntity.getSelectedOrgName(VSfaConfig.getLastLoginEntity().getOrgID()));break;
            }
        }
        return waterMarkList;
    }

    /**
     * Works like addWatermarkLeftTop but stacks boxes upward from the bottom-right corner, each
     * aligned to the image width minus the margin. Because the list is reversed first, its last
     * entry lands at the bottom and its first entry at the top. So the original order reads
     * top-down, which is the opposite of the left-top stack.
     */
    public static Bitmap addWatermarkRightBottom(Bitmap src, List<String> waterMarkList) {
        if(waterMarkList == null || waterMarkList.isEmpty())
            return src;
        Collections.reverse(waterMarkList);
        // The size is read before a possible copy, which has the same dimensions.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        if(!src.isMutable()) {
            Bitmap backgroundMutableBitmap = src.copy(src.getConfig(), true);
            src.recycle();
            src = backgroundMutableBitmap;
        }
        Canvas cv = new Canvas(src);
        final int textColor = getTextColor();
        final int bgColor = getBackgroundColor();

        float baseStartY = -1;
        for(int i=0;i<waterMarkList.size();i++) {
            String text = waterMarkList.get(i);
            if(TextUtils.isEmptyOrOnlyWhiteSpace(text))
                continue;
            Rect bounds = new Rect();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |Paint.DEV_KERN_TEXT_FLAG);
            paint.setTextSize(CM01_LesseeCM.getWatermarkTextFontSize());
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.getTextBounds(text, 0, text.length(), bounds);

            final int bgWidth = getPaddingLeftRight() * 2 + bounds.width();
            final int bgHeight = bounds.height() + getPaddingTopBottom() * 2;

            float baseStartX = srcWidth - bgWidth - getMarginLeftRight();
            if(baseStartY == -1){
                // Each step moves up by the current row's height plus the margin. For example, on
                // a 1000 px tall image with 62 px boxes and margin 4, the first box top is at 934
                // and the next at 868.
                baseStartY = srcHeight - bgHeight- getMarginTopBottom();
            }else {
                baseStartY -= bgHeight + getMarginTopBottom();
            }
            Bitmap bgBitmap = Bitmap.createBitmap(bgWidth,bgHeight, Bitmap.Config.ARGB_8888);
            Canvas bgCv = new Canvas(bgBitmap);
            drawRoundedCorner(bgCv,getRoundDrawMode(), bgWidth, bgHeight, getBgCornerRadius(), bgColor);
            paint.setColor(textColor);
            cv.drawBitmap(bgBitmap,baseStartX,baseStartY,paint);
            cv.drawText(text, baseStartX + getPaddingLeftRight(), baseStartY + bounds.height() + getPaddingTopBottom() - 2, paint);
        }
        cv.save();
        cv.restore();
        return src;
    }

    /**
     * Background colour comes from main-server config and defaults to transparent. The text colour
     * below is read the same way and defaults to black.
     */
    protected static int getBackgroundColor() {
        return ColorUtils.getTextColor(CM01_LesseeCM.getValueOnlyFromMainServer("C322"),Color.TRANSPARENT);
    }

    /**
     * Builds an opaque mask in the shape of the rounded path. The paint colour does not matter,
     * because the SRC_IN fill afterwards uses only the mask's alpha.
     */
    private static Bitmap makeRoundRectFrame(Path path,int BmWidth, int BmHeight) {
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.GREEN);//这里的颜色随便选取，画时与DrawColor对应
        Bitmap maskBitmap = Bitmap.createBitmap(BmWidth, BmHeight,
                Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(maskBitmap);
        cv.drawPath(path, maskPaint);
        return maskBitmap;
    }

    /**
     * Static flag: once any rounded drawing throws, every later call in the process falls back to
     * a plain rectangular fill.
     */
    private static boolean isDrawRoundedCornerHadException = false;
    /**
     * Fills the canvas with color inside a rounded rectangle. PATH mode clips to the path and
     * fills. MAKE mode draws the mask and then fills with SRC_IN. Any other mode value draws
     * nothing, which leaves the box transparent.
     */
    public static void drawRoundedCorner(Canvas canvas, int roundDrawMode, int BmWidth, int BmHeight, int radius
            , int color) {
        try {
            if (isDrawRoundedCornerHadException) {
                canvas.drawColor(color);
                return;
            }
            Path path = new Path();
            RectF rectF = new RectF(0, 0, BmWidth, BmHeight);
            path.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
            if (WatermarkUtils.ROUND_DRAW_MODE_PATH == roundDrawMode) {
                canvas.clipPath(path);
                canvas.drawColor(color);
                return;
            }
            if (WatermarkUtils.ROUND_DRAW_MODE_MAKE == roundDrawMode) {
                canvas.drawBitmap(makeRoundRectFrame(path, BmWidth, BmHeight), 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
                // SRC_IN keeps the destination alpha, so the corners outside the mask stay
                // transparent while the inside takes the colour.
                canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
                return;
            }
        }catch (Exception ex){
            isDrawRoundedCornerHadException = true;
            LogEx.e("WatermarkUtils",ex);
        }
    }

    protected static int getTextColor() {
        return ColorUtils.getTextColor(CM01_LesseeCM.getValueOnlyFromMainServer("C321"),Color.BLACK);
    }

    /**
     * Each layout value uses the second server's setting first, then the main server's, and
     * finally the default constant.
     */
    public static int getMarginLeftRight() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.MarginLeftRight",DEFAULT_MARGIN_LEFT_RIGHT);
    }

    public static int getMarginTopBottom() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.MarginTopBottom",DEFAULT_MARGIN_TOP_BOTTOM);
    }

    public static int getPaddingLeftRight() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.PaddingLeftRight",DEFAULT_PADDING_LEFT_RIGHT);
    }

    public static int getPaddingTopBottom() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.PaddingTopBottom",DEFAULT_PADDING_TOP_BOTTOM);
    }

    /**
     * When nothing is configured, the mask-based MAKE mode is used.
     */
    private static int getRoundDrawMode() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.RoundDrawMode",ROUND_DRAW_MODE_MAKE);
    }

    public static int getBgCornerRadius() {
        return CM01_LesseeCM.getIntFromSecondServerFirstThenMainServer("PhotoWatermark.BgCornerRadius",DEFAULT_BG_CORNER_RADIUS);
    }

    public static final int ROUND_DRAW_MODE_PATH = 2;
    public static final int ROUND_DRAW_MODE_MAKE = 1;

    /**
     * When watermarks are needed, both steps may replace bmp with a mutable copy and recycle the
     * old bitmap, so the bitmap passed in should not be used after this call.
     */
    public static Bitmap addWatermarkWhenNeed(Bitmap bmp, PhotoPanelArgs args, Calendar calendar) {
        if(args.mIsNeedAddWaterMark) {
            bmp = addWatermarkRightBottom(bmp, args, calendar);
            bmp = addWatermarkLeftTop(bmp, args);
        }
        return bmp;
    }
}
