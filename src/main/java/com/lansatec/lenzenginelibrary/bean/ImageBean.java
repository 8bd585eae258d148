package com.lansatec.lenzenginelibrary.bean;

import java.io.Serializable;

/**
 * 普通拍照答案中的一张图片(随SaveQuestionAnswer一起序列化保存)
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
