package com.lansatec.lenzenginelibrary.util;

/**
 * 拼接行的组id:行号加创建时间,同一界面内各行不重复
 */
public class StitchGroupUtil {

    public static String generateGroupId(int rowNum) {
        return "group_" + rowNum + "_" + System.currentTimeMillis();
    }
}
