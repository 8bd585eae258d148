package net.fentalio.framework.printer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PrintUtilsTest {
    @Test
    public void chineseCountsTwoColumnsWhenPadding() {
        assertEquals(6, PrintUtils.getPrintCount("可乐ab"));
        assertEquals("  数量", PrintUtils.padLeft("数量", 6));
        assertEquals("品项  ", PrintUtils.padRight("品项", 6));
        assertEquals("客户名称：" + spaces(34) + "张三", PrintUtils.padLeftAndRight("客户名称：", "张三", 48));
        // no room left: the two parts keep one space between them
        assertEquals("活动名称：" + " " + "很长的活动名称", PrintUtils.padLeftAndRight("活动名称：", "很长的活动名称", 16));
    }

    @Test
    public void centreTextIsCentredOnTheLine() {
        String line = PrintUtils.padLeftCenterRight("期数", "兑现日期", "金额", 32);
        assertEquals(32, PrintUtils.getPrintCount(line));
        assertEquals(12, PrintUtils.getPrintCount(line.substring(0, line.indexOf("兑现日期"))));
        assertEquals("期数" + spaces(8) + "兑现日期" + spaces(8) + "金额", line);
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }
}
