package com.lansatec.lenzenginelibrary.constants;

/**
 * Values repeat across groups (0, 1 and -1), so a code only has meaning next to the field it was
 * stored from.
 */
public interface StitchCodes {
    //拍照阶段
    int STATE_IDLE = 0;//空闲
    int STATE_ACTIVE = 1;//活动中
    int STATE_DONE = 3;//拼接完成

    /* 拼接步骤 */
    int MODE_DEFAULT = 0;//垂直拼接
    int MODE_ALT = 1;//网格拼接
    int MODE_THIRD = 2;//水平3张拼接

    /* 拼接等级 */
    int CODE_NONE = -1;//待定

    int LEVEL_ZERO = 0;//拍第1张
    int CODE_MINUS_ONE = -1;//拍第2张
    int CODE_MINUS_TWO = -2;//拍第3张

    /* LevelOne 拍摄子阶段 */
    int TYPE_ONE = 1;//聚焦
    int TYPE_TWO = 2;//向下

    /* 图片尺寸 */
    float SCREEN_WIDTH = 1080.0f;
    float SCREEN_HEIGHT = 1920.0f;

    /* 拼接结果 */
    String STITCH_ERROR_IMAGE_NAME = "Stitch_panorama_error.jpg";
}
