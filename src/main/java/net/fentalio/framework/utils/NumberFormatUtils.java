/*
 * Formats loosely typed values as strings: an integer, a two-decimal price, or a number rounded to
 * a given number of decimal places.
 */
package net.fentalio.framework.utils;

import java.math.BigDecimal;

public final class NumberFormatUtils
{
    public static final String getInt(Object value)
    {
        // A value that Utils.obj2int cannot convert yields "0".
        return String.valueOf(Utils.obj2int(value, 0));
    }

    public static final String getPrice(Object value)
    {
        // Uses banker's rounding, so if the converted value is exactly 2.345 the result is "2.34",
        // while 2.355 gives "2.36".
        return Utils.obj2BigDecimal(value, 0d).setScale(2,BigDecimal.ROUND_HALF_EVEN).toPlainString();
    }

    public static final String getRoundPoint(Object value, int point)
    {
        // Rounds half up, so 2.345 with point 2 gives "2.35"; toPlainString keeps the result out
        // of exponent notation.
        return Utils.obj2BigDecimal(value,0d).setScale(point,BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
