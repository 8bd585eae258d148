package net.fentalio.vsfa.v008v.utils;

import net.fentalio.framework.utils.NumberFormatUtils;

/**
 * The app's number formatting: the same rules as framework NumberFormatUtils.
 */
public final class NumberUtils
{
    public static String getInt(Object value)
    {
        return NumberFormatUtils.getInt(value);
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
