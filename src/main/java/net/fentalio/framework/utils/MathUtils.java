package net.fentalio.framework.utils;

import java.math.BigDecimal;

/**
 * 精确计算加减乘除法的工具类
 */
public class MathUtils {

    public static final int DEFAULT_DIV_SCALE = 10;//默认精度为小数点10位

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form. For example, add(0.1, 0.2)
        // gives 0.3, not 0.30000000000000004. The result is a double again, so it is not always
        // exact.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static String add(String v1, String v2) {
        // A non-numeric string throws NumberFormatException, and null throws NullPointerException.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.add(b2).toString();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2) {
        return divide(v1, v2, DEFAULT_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2, int scale) {
        // HALF_EVEN rounds ties to the even digit. For example, divide(1, 8, 2) gives 0.125, which
        // rounds to 0.12.
        return divide(v1, v2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2, int scale, int roundingMode) {
        // Zero scale is allowed and gives a whole number. A zero divisor throws
        // ArithmeticException from BigDecimal.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, roundingMode).doubleValue();
    }

    public static String divide(String v1, String v2) {
        return divide(v1, v2, DEFAULT_DIV_SCALE);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按ROUND_HALF_EVEN舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static String divide(String v1, String v2, int scale) {
        return divide(v1, v2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static String divide(String v1, String v2,
                                int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.divide(b2, scale, roundingMode).toString();
    }

    /**
     * 最大公约数
     */
    public static int getGCD(int m, int n) {
        // Euclid's algorithm. Both arguments must be positive, because zero makes % throw.
        // Example: getGCD(12, 18) gives 18 % 12 = 6, then 12 % 6 = 0, so the result is 6.
        int max = m > n ? m : n;
        // This leaves m holding the smaller of the two, while max holds the larger.
        if (m >= n) {
            m = n;
        }
        int remainder = max % m;
        return remainder != 0 ? getGCD(m, remainder) : m;
    }
    /**
     * 最小公倍数
     */
    public static int getLCM(int m, int n) {
        // Example: getLCM(4, 6) = 24 / 2 = 12. The product is formed before dividing, so it wraps
        // once m*n exceeds Integer.MAX_VALUE, even when the LCM itself would fit.
        return m * n / (getGCD(m, n));
    }
    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static double multiply(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1 被乘数
     * @param v2 乘数
     * @return 两个参数的积
     */
    public static String multiply(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.multiply(b2).toString();
    }

    /**
     * 提供精确的小数位舍入处理（ROUND_HALF_EVEN）。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @return 舍入后的结果
     */
    public static double round(double v, int scale) {
        return round(v, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供精确的小数位舍入处理。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @param roundingMode   指定的舍入模式
     * @return 舍入后的结果
     */
    public static double round(double v, int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        // Example with HALF_EVEN: round(2.5, 0) gives 2.0 and round(3.5, 0) gives 4.0.
        return b.setScale(scale, roundingMode).doubleValue();
    }

    /**
     * 提供精确的小数位舍入处理（ROUND_HALF_EVEN）。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @return 舍入后的结果
     */
    public static String round(String v, int scale) {
        return round(v, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供精确的小数位舍入处理。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @param roundingMode 指定的舍入模式
     * @return 舍入后的结果
     */
    public static String round(String v, int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(v);
        return b.setScale(scale, roundingMode).toString();
    }

    /**
     * 提供精确的小数位舍入处理（ROUND_HALF_EVEN）。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @return 舍入后的结果
     */
    public static double roundAsDouble(Object v, int scale) {
        return roundAsDouble(v, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供精确的小数位舍入处理。
     *
     * @param v     需要舍入的数字
     * @param scale 小数点后保留几位
     * @param roundingMode 指定的舍入模式
     * @return 舍入后的结果
     */
    public static double roundAsDouble(Object v, int scale, int roundingMode) {
        // There is no scale check here. A negative scale rounds to tens and higher; for example,
        // 125 with scale -1 gives 120.0.
        BigDecimal b = new BigDecimal(TextUtils.valueOfNoNull(v));
        return b.setScale(scale, roundingMode).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static String subtract(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).toString();
    }
}
