/*
 * Static helpers for colors and drawables. They produce evenly spread hues through HSL conversion
 * and switch-style ColorStateLists whose translucent shades come from subtracting from a tint's
 * alpha byte. They also build small rounded rectangles sized in dp and parse hex strings with a
 * fallback. getReverseForegroundColor uses getGrayLevel to pick black or white text for a
 * background.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;

/**
 * 主要用于颜色工具类
 */
@SuppressWarnings("unused")
public class ColorUtils {

     /**
    * HSL转RGB
    */
    public static int HSLToRGBColor(float h,float s,float l){
        // Hue is in degrees [0, 360) and saturation and lightness are in [0, 1], the ranges
        // androidx HSLToColor expects; the result is opaque.
        return androidx.core.graphics.ColorUtils.HSLToColor(new float[]{h,s,l});
    }

    /**
     * 亮度越低,饱和度越饱和
     * @param totalHSLColorCount 需要生成几个色系的颜色
     * @param colorIndexOfAllHSLColor 生成的第几个颜色？
     * @return 指定亮度,指定饱和度,不同色系的颜色
     */
    public static int randomColor(int totalHSLColorCount, int colorIndexOfAllHSLColor){
        // Not random: index times 360/total gives the hue, at full saturation and lightness 0.618.
        // With total 6 and index 2 the hue is 120 degrees.
        return HSLToRGBColor(360f/totalHSLColorCount * colorIndexOfAllHSLColor,1f,0.618f);
    }

    private static final int CHECKED_ATTR = android.R.attr.state_checked;
    private static final int ENABLE_ATTR = android.R.attr.state_enabled;
    private static final int PRESSED_ATTR = android.R.attr.state_pressed;
    /**
     * States are matched top to bottom and the first match wins, so the two disabled rows must
     * come before the checked and pressed rows. For an opaque tint the subtraction only lowers the
     * alpha byte: 0xFF2196F3 - 0xE1000000 = 0x1E2196F3 when disabled and checked, and subtracting
     * 0xD0000000 leaves alpha 0x2F when checked. 0x10000000 and 0x20000000 are black at alpha 0x10
     * and 0x20.
     */
    public static ColorStateList generateBackColorWithTintColor(@ColorInt int tintColor) {
        int[][] stateSet = new int[][]{
                {-ENABLE_ATTR,  CHECKED_ATTR    },
                {-ENABLE_ATTR                   },
                { CHECKED_ATTR, PRESSED_ATTR    },
                {-CHECKED_ATTR, PRESSED_ATTR    },
                { CHECKED_ATTR                  },
                {-CHECKED_ATTR                  },
        };
        int frontColor1 = (tintColor - 0xE1000000);
        int frontColor2 = (0x10000000);

        int backColor1 = (tintColor - 0xD0000000);
        int backColor2 = (0x20000000);
        int[] color = new int[]{
                frontColor1,
                frontColor2,
                backColor1,
                backColor2,
                backColor1,
                backColor2,
        };

        ColorStateList colorList = new ColorStateList(stateSet, color);

        return colorList;
    }

    /**
     * Same first-match ordering as the back list. For an opaque tint, subtracting 0x99000000
     * leaves alpha 0x66 for both pressed rows and 0xAA000000 leaves alpha 0x55 for disabled and
     * checked. Checked alone uses the tint forced fully opaque by the OR.
     */
    public static ColorStateList generateThumbColorWithTintColor(@ColorInt int tintColor) {
        int[][] stateSet = new int[][]{
                {-ENABLE_ATTR,  CHECKED_ATTR    },
                {-ENABLE_ATTR                   },
                { PRESSED_ATTR, -CHECKED_ATTR   },
                { PRESSED_ATTR,  CHECKED_ATTR   },
                {  CHECKED_ATTR                 },
                { -CHECKED_ATTR                 },
        };

        int color4 = (tintColor - 0x99000000);
        int color3 = (tintColor - 0xAA000000);
        int colorOn = (tintColor - 0x99000000);

        int[] color = new int[]{
                color3,
                0xFFBABABA,
                colorOn,
                color4,
                tintColor|0xFF000000,
                0xFFEEEEEE,
        };

        return new ColorStateList(stateSet, color);
    }

     /**
    * 生成一个带圆角的矩形Drawable
    * @param color 矩形的颜色
    * @return 一个带圆角的矩形Drawable
    */
   public static Drawable generateRoundDrawable(@ColorInt int color){
      GradientDrawable rect = new GradientDrawable();
      rect.setColor(color);
      // The 2dp radius is converted to pixels so the rounding looks the same at every screen
      // density.
      rect.setCornerRadius(ScreenUtils.dip2px((float) 2));
      return rect;
   }

     /**
    * 生成一个带圆角的带边框的矩形Drawable
    * @param color 矩形的颜色
    * @return 一个带圆角的带边框的矩形Drawable
    */
   public static Drawable generateShape(@ColorInt int color){
      GradientDrawable rect = new GradientDrawable();
      // Only a 1dp stroke is set and no fill, so the inside stays transparent.
      rect.setStroke(ScreenUtils.dip2px((float) 1),color);
      rect.setCornerRadius(ScreenUtils.dip2px((float) 2));
      return rect;
   }

   public static double getGrayLevel(@ColorInt int color) {
      // Luma weights summing to 1, divided by 255, so black gives 0.0 and white gives 1.0.
      return (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
   }

   public static int getTextColor(@Nullable String colorHexValue,@ColorInt final int defaultValue) {
      try{
         // Null or blank input, any length other than 7 or 9 (#RRGGBB, #AARRGGBB; "#FFF" fails),
         // and any exception from parseColor all return defaultValue. Only the exception path is
         // logged.
         if (TextUtils.isEmptyOrOnlyWhiteSpace(colorHexValue)) {
            return defaultValue;
         } else if (colorHexValue.length() == 9 || colorHexValue.length() == 7) {
            return Color.parseColor(colorHexValue);
         } else {
            return defaultValue;
         }
      }catch (Exception ex){
         LogEx.w("addWatermark", ex);
         return defaultValue;
      }
   }

   /**
    * 根据背景色,获取能让文字清晰显示的颜色(黑色/白色)
    * @param backgroundColor 背景色
    */
   public static int getReverseForegroundColor(@ColorInt int backgroundColor) {
      // The test is strictly above 0.5: 0xFF808080 scores 128/255 ≈ 0.502 and gets black, while
      // 0xFF7F7F7F scores ≈ 0.498 and gets white.
      return getGrayLevel(backgroundColor) > 0.5f ? Color.BLACK : Color.WHITE;
   }
}
