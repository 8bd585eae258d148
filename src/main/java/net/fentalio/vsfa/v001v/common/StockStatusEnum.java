/*
 * Maps the two-digit stock status codes to Chinese labels; getKeys returns a new array of the four
 * codes in order.
 */
package net.fentalio.vsfa.v001v.common;

public class StockStatusEnum {
    public static final String Key_01_正常 = "01";
    public static final String Key_02_破损 = "02";
    public static final String Key_03_临期 = "03";
    public static final String Key_04_过期 = "04";

    public static String getStockStatusDisplayName(String key) {
        // A null key throws NullPointerException; an unknown key gets the "未知" prefix, so "05"
        // gives "未知05".
        switch (key) {
            case StockStatusEnum.Key_01_正常:return "正常";
            case StockStatusEnum.Key_02_破损:return "破损";
            case StockStatusEnum.Key_03_临期:return "临期";
            case StockStatusEnum.Key_04_过期:return "过期";
            default: return "未知" + key;
        }
    }
    public static String[] getKeys() {
        return new String[]{Key_01_正常 , Key_02_破损 , Key_03_临期 , Key_04_过期};
    }
}
