package net.fentalio.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

public class UtilsTest {
    @Test
    public void conversionsFallBackToTheDefaultOnlyForMissingOrUnreadableValues() {
        assertEquals(12, Utils.obj2int(" 12 ", -1));
        assertEquals(3, Utils.obj2int("3.0", -1));
        assertEquals(-1, Utils.obj2int("", -1));
        assertEquals(-1, Utils.obj2int("abc", -1));
        assertEquals(0, Utils.obj2int(null));
        assertEquals(7, Utils.obj2int(7.9d, 0));
        assertEquals(2.5d, Utils.obj2double("2.5", 0), 0);
        assertEquals(-1d, Utils.obj2double(null, -1), 0);
        assertEquals(1500000000000L, Utils.obj2long("1500000000000", 0L));
        assertEquals(new BigDecimal("10.05"), Utils.obj2BigDecimal("10.05", 0d));
        assertEquals(0, BigDecimal.ZERO.compareTo(Utils.obj2BigDecimal("x", 0)));
    }

    @Test
    public void textRules() {
        assertTrue(TextUtils.isEmptyOrOnlyWhiteSpace(" \t\n"));
        assertTrue(TextUtils.isEmptyOrOnlyWhiteSpace((String) null));
        assertFalse(TextUtils.isEmptyOrOnlyWhiteSpace(" a "));
        assertEquals("", TextUtils.valueOfNoNull(null));
        assertEquals("0", TextUtils.valueOfNoNull(0));
        assertArrayEquals(new String[]{"a", "", "b", ""}, TextUtils.fastSplit(',', "a,,b,"));
        assertTrue(TextUtils.containsIgnoreCase("Coca-Cola 可乐", "cola 可"));
        assertFalse(TextUtils.containsIgnoreCase(null, "a"));
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Utils.computeMd5("123456"));
    }
}
