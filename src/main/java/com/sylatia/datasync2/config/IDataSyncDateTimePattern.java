/*
 * Shared date-time pattern strings, whose sample outputs appear in the comments above each
 * constant. The class has no methods and is used only for its constants. SyncTaskInfo parses its
 * stored create and last-update times with PATTERN_YMDHMS before reformatting them for display.
 */
package com.sylatia.datasync2.config;

public class IDataSyncDateTimePattern {
    /**
     * 2016-05-11 23:52:01
     */
    public final static String PATTERN_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    /**
     * 2016-05-11 23:52:01 554
     */
    public final static String PATTERN_DB = "yyyy-MM-dd HH:mm:ss SSS";
    /**
     * 2016年05月11日 23:52
     */
    public final static String PATTERN_YMDHM = "yyyy年MM月dd日 HH:mm";
    /**
     * 2016年05月11日
     */
    public final static String PATTERN_YMD = "yyyy年MM月dd日";
    /**
     * 2016-5-1
     */
    public final static String PATTERN_YMD2 = "yyyy-M-d";
    /**
     * 2016-05-01
     */
    public final static String PATTERN_YMD3 = "yyyy-MM-dd";
    /**
     * 20160511235201
     */
    public final static String PATTERN_YMDHMSS = "yyyyMMddHHmmss";
    /**
     * 23:52
     */
    public final static String PATTERN_HM = "HH:mm";
}
