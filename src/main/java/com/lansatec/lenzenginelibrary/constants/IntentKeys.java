/*
 * Shared string keys for the Intent extras passed between the engine and its camera, stitch and
 * web screens, plus integer stitch-quality presets. Sender and reader must use the same constant,
 * because each value is matched literally.
 */
package com.lansatec.lenzenginelibrary.constants;

public interface IntentKeys {
    /* 拼接调用 */
    // 使用intent传递的数据
    String INTENT_QUESTION_POS_STITCH = "intent_question_pos_stitch";//传递题目位置
    String INTENT_QUESTION_ROW_STITCH = "intent_question_row_stitch";//传递题目
    String INFO_PROVIDE_TRAX = "info_provide_trax";//传递题目
    /**
     * LenzEngine.openCamera fills this key and the six below it from CameraSelectionConfig;
     * openStitchDetailCamera fills all of them except blackModel and timingModel.
     */
    String EXTRA_CHECK_TILT = "checkTilt";//水平角度检测开启标识
    String EXTRA_CHECK_BLURRY = "checkBlurry";//镜头模糊检测开启标识
    String EXTRA_TILT_VALUE = "tiltValue";//水平角度大小
    String EXTRA_BLURRY_VALUE = "blurryValue";//镜头模糊值
    String EXTRA_COMPRESS_LEVEL = "compressLevel";//压缩等级
    String EXTRA_BLACK_MODEL = "blackModel";//昏暗模式
    String EXTRA_TIMING_MODEL = "timingModel";//定时模式

    /* 拍图调用 */
    String INTENT_PIC_LIMIT_COUNT = "intent_pic_limit_count";//传递拍摄图片最少张数
    /**
     * This key and the photo-count key both receive -1 when the four-argument startCamera overload
     * is used.
     */
    String INTENT_PIC_TAKE_INDEX = "intent_pic_take_index";//传递拍摄图片位置
    String INTENT_PIC_STITCH_DATA = "intent_pic_stitch_data";//拼图数据Intent

    /* 打开H5 */
    String INTENT_WEB_TITLE_KEY = "INTENT_WEB_TITLE";//传递web网址
    String INTENT_STITCH_DATA = "intent_stitch_data";//拼图数据Intent 用于web返回值
    /**
     * Carries the business ids joined with "_lenz_"; the camera screen and the stitch screen both
     * receive it.
     */
    String EXTRA_BUSINESS_DATA_ID = "mBusinessDataId";//传递题目id
    String INTENT_PIC_TASKINFO_KEY = "INTENT_PIC_TASKINFO";//传递任务信息
    String EXTRA_WEB_LINK = "web_link";//传递web网址
    String EXTRA_WEB_TITLE = "WEB_TITLE";//传递web title
    String EXTRA_CAN_BACK = "CAN_BACK";//传递web 返回按钮是否可以点击
    String INTENT_SAVE_STITCH_DATA = "intent_save_stitch_data";//拼图数据Intent

    /*拼接画质档位: 纯数字代表具体数值*/
    int DEFAULT_SIZE_16 = 16;
    int DEFAULT_SIZE_4 = 4;
    int DEFAULT_SIZE_49 = 49;
    int DEFAULT_SIZE_65 = 65;
    int DEFAULT_SIZE_120 = 120;

    //水平第一张
    String INTENT_STITCH_FIRST = "intent_stitch_first";
    //水平第一张方向
    String INTENT_STITCH_DIRECTION = "intent_stitch_direction";
}
