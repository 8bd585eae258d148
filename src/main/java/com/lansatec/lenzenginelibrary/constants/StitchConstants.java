package com.lansatec.lenzenginelibrary.constants;

/**
 * The f-key strings are looked up by whatever consumes the parameters, so change them only in step
 * with that reader.
 */
public interface StitchConstants {
    /*底层拼接算法相关参数key*/
    String KEY_FIELD_F0 = "f0";//帧率
    String KEY_FIELD_F1 = "f1";//陀螺仪数据--缓冲区大小
    String KEY_FIELD_F2 = "f2";//预览画面距离屏幕上下边距
    String KEY_FIELD_F3 = "f3";//对准线距离两边边距
    String KEY_FIELD_F4 = "f4";//对准线纵坐标
    String KEY_FIELD_F5 = "f5";//对准像素个数
    String KEY_FIELD_F6 = "f6";//陀螺仪数据过滤个数
    String KEY_FIELD_F30 = "f30";//底层调试开关
    String KEY_FIELD_F31 = "f31";//垂直拼接矩阵cols
    String KEY_FIELD_F32 = "f32";//垂直拼接矩阵rows
    String KEY_FIELD_F33 = "f33";//网格拼接矩阵cols
    String KEY_FIELD_F34 = "f34";//网格拼接矩阵rows
    String KEY_FIELD_F35 = "f35";//垂直拼接重叠区高度占比
    String KEY_FIELD_F36 = "f36";//垂直拼接重叠区宽度占比
    String KEY_FIELD_F37 = "f37";//网格拼接第1行矩阵重叠区高度占比
    String KEY_FIELD_F38 = "f38";//网格拼接第2行矩阵重叠区高度占比
    String KEY_FIELD_F39 = "f39";//网格拼接第1列矩阵重叠区宽度占比
    String KEY_FIELD_F40 = "f40";//网格拼接第2列矩阵重叠区宽度占比
    String KEY_FIELD_F41 = "f41";//第3张下俯角
    String STITCH_DATA_FILE_NAME = "Stitch.dat";

    int DEFAULT_QUALITY_LIMIT = 100;//1 - 100

    /**
     * 常量
     */
    int NO_VALUE = -1;
    String PANORAMA_RID_KEY = "panoramaRid";

    /**
     * 文件名称
     */
    String STITCH_COMPRESS_DIR = "Stitch_compress";
    String STITCH_PANORAMA_DIR = "Stitch_panorama";

    /**
     * 拼接相关
     */
    int REQUEST_CODE_CAMERA = 10067;//相机请求码

    int STITCH_MODE_1 = 1;//方案1
    int STITCH_MODE_2 = 2;//方案2

    int CAMERA_DELAY_MS = 500;//防抖动(防误触)
    /**
     * 设备警告消息
     */
    String DEVICE_WARNING_MESSAGE = "该手机没有陀螺仪硬件设备";
    String PATH_SEPARATOR = "/";
    String TRANSFER_DIR = "Transfer";
    String JPG_EXTENSION = ".jpg";
    String UNDERSCORE = "_";
    /**
     * HH is SimpleDateFormat's 24-hour field, so 14:05:09 and 02:05:09 format as 140509 and 020509.
     */
    String TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss";

    /**
     * 操作指引key
     */
    String CAMERA_DOWN_GUIDE = "stitch_camera_down";
    String CAMERA_RIGHT_GUIDE = "stitch_camera_right";
    String CAMERA_LEFT_GUIDE = "stitch_camera_left";
    String CAMERA_FIRST_PHOTO_GUIDE = "stitch_camera_first_photo";

    /*拍摄方向*/
    int DIRECTION_CODE_1 = 1;//向右
    int DIRECTION_CODE_2 = 2;//向左
    int DIRECTION_CODE_3 = 3;//向下

    /*镜头方向*/
    int ORIENTATION_CODE_1 = 1;//竖屏
    int ORIENTATION_CODE_2 = 2;//横屏

    /*分步骤编码*/
    int STEP_CODE_2 = 2;//第二张
    /**
     * STEP_CODE_1 and STEP_CODE_ONE_B are both 1, so the stage must come from context, not from
     * the value.
     */
    int STEP_CODE_1 = 1;//第一张
    int STEP_CODE_ONE_B = 1;//第一张第二阶段

    /*拼接错误码*/
    int RESULT_CODE_300 = 300;
    int RESULT_CODE_301 = 301;
    int RESULT_CODE_101 = 101;
    int RESULT_CODE_102 = 102;
    int RESULT_CODE_103 = 103;
}
