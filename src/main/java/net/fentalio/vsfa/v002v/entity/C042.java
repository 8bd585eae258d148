/*
 * Maps the nine two-digit use-type keys "01" to "09" to a localized long name, a one-character
 * short name, pricing rules and a TextView style. All methods are static and keep no state, and
 * each compares the caller's raw key string with the constants through switch or equals.
 * setTextViewStyleByUseTypeKey reuses getUseTypeLongName for its text. Adding a key therefore
 * means a new constant, a case in each switch, and an entry in isHadValidPrice if the key is
 * priced.
 */
package net.fentalio.vsfa.v002v.entity;

import android.content.Context;
import android.widget.TextView;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

public class C042 {
    /**
     * Switch case labels need compile-time constants, so these keys must stay final String
     * literals.
     */
    public final static String USE_TYPE_KEY_01_Xiao                                = "01";
    public final static String USE_TYPE_KEY_02_Zeng                                = "02";
    public final static String USE_TYPE_KEY_03_Chen                                = "03";
    public final static String USE_TYPE_KEY_04_Fan                                 = "04";
    public final static String USE_TYPE_KEY_05_Dui                                 = "05";
    public final static String USE_TYPE_KEY_06_Ding                                 = "06";
    public final static String USE_TYPE_KEY_07_Huan                                 = "07";
    public final static String USE_TYPE_KEY_08_Tiao                                 = "08";
    public final static String USE_TYPE_KEY_09_TeJia                                = "09";

    /**
     * The switch runs on TextUtils.valueOfNoNull(UseTypeKey), but the default branch uses the
     * original argument. An unknown key such as "10" is returned unchanged, and a null argument
     * that reaches the default branch becomes the text "null" through string concatenation.
     */
    public static String getUseTypeLongName(String UseTypeKey){
        switch (TextUtils.valueOfNoNull(UseTypeKey)){
            case USE_TYPE_KEY_01_Xiao:        return TextUtils.getString(R.string.label_use_type_name_01_xiao);
            case USE_TYPE_KEY_02_Zeng:        return TextUtils.getString(R.string.label_use_type_name_02_zheng);
            case USE_TYPE_KEY_03_Chen:        return TextUtils.getString(R.string.label_use_type_name_03_chen);
            case USE_TYPE_KEY_04_Fan:         return TextUtils.getString(R.string.label_use_type_name_04_fan);
            case USE_TYPE_KEY_05_Dui:         return TextUtils.getString(R.string.label_use_type_name_05_dui);
            case USE_TYPE_KEY_06_Ding:        return TextUtils.getString(R.string.label_use_type_name_06_ding);
            case USE_TYPE_KEY_07_Huan:        return TextUtils.getString(R.string.label_use_type_name_07_huan);
            case USE_TYPE_KEY_08_Tiao:        return TextUtils.getString(R.string.label_use_type_name_08_tiao);
            case USE_TYPE_KEY_09_TeJia:       return TextUtils.getString(R.string.label_use_type_name_09_tejia);
            default:
                return ""+UseTypeKey;
        }
    }

    /**
     * Unlike getUseTypeLongName, this switch uses the argument directly, so the key must be
     * non-null: a switch on a null String throws NullPointerException. Unknown keys come back
     * unchanged, so "10" gives "10".
     */
    public static String getUseTypeShortName(String UseTypeKey){
        switch (UseTypeKey){
            case USE_TYPE_KEY_01_Xiao:        return "销";
            case USE_TYPE_KEY_02_Zeng:        return "赠";
            case USE_TYPE_KEY_03_Chen:        return "陈";
            case USE_TYPE_KEY_04_Fan:         return "返";
            case USE_TYPE_KEY_05_Dui:         return "兑";
            case USE_TYPE_KEY_06_Ding:        return "订";
            case USE_TYPE_KEY_07_Huan:        return "还";
            case USE_TYPE_KEY_08_Tiao:        return "调";
            case USE_TYPE_KEY_09_TeJia:       return "特";
            default:
                return ""+UseTypeKey;
        }
    }
    /**
     * 是否有效的填写了单价和销售额（仅 销、订、特价 三种使用类型）
     * @param useTypeKey
     * @see #getUseTypeLongName(String)
     * @return
     */
    public static boolean isHadValidPrice(String useTypeKey) {
        if (useTypeKey == null) {
            return false;
        }
        // Only keys 01, 06 and 09 count as priced; null and every other key, including 02, give
        // false.
        return USE_TYPE_KEY_01_Xiao.equals(useTypeKey)    //销
        || USE_TYPE_KEY_06_Ding.equals(useTypeKey)   //订
        || USE_TYPE_KEY_09_TeJia.equals(useTypeKey); //特价
    }

    /**
     * 是否有有效单价且赠送类型不是赠
     * @param useTypeKey
     * @param giftTypeKey
     * @return
     */
    public static boolean isHadValidPriceAndNotGiftType(String useTypeKey,String giftTypeKey) {
        // Both parts must hold: the gift key is not "02", and the use key passes isHadValidPrice.
        // Use "01" with gift "02" gives false, use "01" with gift "05" gives true, and use "03"
        // gives false for any gift key.
        return !TextUtils.valueOfNoNull(giftTypeKey).equals(USE_TYPE_KEY_02_Zeng)//没有可编辑的赠送
                && C042.isHadValidPrice(useTypeKey);
    }

    public static boolean isNotTeJia(String useTypeKey) {
        // True for null and for every key except "09", so an empty or unknown key counts as not
        // 09.
        return useTypeKey == null || !USE_TYPE_KEY_09_TeJia.equals(useTypeKey);
    }

    /**
     * Tags the view with the raw key, shows its long name, then sets a background drawable level
     * and a text color. The view must already have a background, because getBackground() is used
     * without a check. Styles are shared between keys: 01 and 06 get blue at level 1, 02 and 09
     * orange at level 2, 03 cyan at 3, 04 and 05 yellow at 4, 07 pink at 5, and 08 green at 6.
     */
    public static void setTextViewStyleByUseTypeKey(Context context, TextView textView, String useTypeKey) {
        textView.setTag(useTypeKey);
        textView.setText(C042.getUseTypeLongName(useTypeKey));
        switch (TextUtils.valueOfNoNull(useTypeKey)) {
            case USE_TYPE_KEY_01_Xiao: {
                textView.getBackground().setLevel(1);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_blue));
                break;
            }
            case USE_TYPE_KEY_02_Zeng: {
                textView.getBackground().setLevel(2);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_orange));
                break;
            }
            case USE_TYPE_KEY_03_Chen: {
                textView.getBackground().setLevel(3);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_cyan));
                break;
            }
            case USE_TYPE_KEY_04_Fan: {
                textView.getBackground().setLevel(4);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_yellow));
                break;
            }
            case USE_TYPE_KEY_05_Dui: {
                textView.getBackground().setLevel(4);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_yellow));
                break;
            }
            case USE_TYPE_KEY_06_Ding: {
                textView.getBackground().setLevel(1);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_blue));
                break;
            }
            case USE_TYPE_KEY_07_Huan: {
                textView.getBackground().setLevel(5);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_pink));
                break;
            }
            case USE_TYPE_KEY_08_Tiao: {
                textView.getBackground().setLevel(6);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_green));
                break;
            }
            case USE_TYPE_KEY_09_TeJia: {
                textView.getBackground().setLevel(2);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_orange));
                break;
            }
            // Any other key, including an empty one, falls back to the same blue level 1 style as
            // 01.
            default: {
                textView.getBackground().setLevel(1);
                textView.setTextColor(context.getResources().getColor(R.color.status_color_light_blue));
            }
        }
    }
}
