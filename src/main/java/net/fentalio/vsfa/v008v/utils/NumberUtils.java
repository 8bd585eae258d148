package net.fentalio.vsfa.v008v.utils;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;

/**
 * The app's number formatting: the same rules as framework NumberFormatUtils.
 */
public final class NumberUtils
{
    public static String getInt(Object value)
    {
        return NumberFormatUtils.getInt(value);
    }

    /**
     * A boxed count (for example a map value) stays a number; null counts as 0.
     */
    public static int getInt(Integer value)
    {
        return Utils.obj2int(value, 0);
    }

    public static String getPrice(Object value)
    {
        return NumberFormatUtils.getPrice(value);
    }

    public static String getRoundPoint(Object value, int point)
    {
        return NumberFormatUtils.getRoundPoint(value, point);
    }
}
