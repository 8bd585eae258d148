/*
 * Holds a public stroke width and font size; the getters return 10 for a font size below 4 and 1
 * for a stroke width below 1.
 */
package net.fentalio.vsfa.v121v.ai;

public class AI_OCR_ResultPreviewImageConfig {
    private static final int DEFAULT_STROKE_WIDTH = 1;
    private static final int DEFAULT_FONT_SIZE = 10;
    public int StrokeWidth = DEFAULT_STROKE_WIDTH;
    public int FontSize = DEFAULT_FONT_SIZE;
    public int getFontSize(){
        return FontSize<4?DEFAULT_FONT_SIZE:FontSize;
    }

    public int getStrokeWidth(){
        return StrokeWidth<1?DEFAULT_STROKE_WIDTH:StrokeWidth;
    }
}
