package com.lansatec.lenzenginelibrary.util;

import com.lansatec.lenzenginelibrary.constants.StitchConstants;

/**
 * 拼接图片的名称转换:去掉扩展名后加上"_stitch"和.jpg
 */
public class ImageNameUtil {

    public static String convertName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        return base + StitchConstants.UNDERSCORE + "stitch" + StitchConstants.JPG_EXTENSION;
    }
}
