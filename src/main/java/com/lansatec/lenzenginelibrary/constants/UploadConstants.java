/*
 * Fixed strings and numbers for the upload flow: error messages, separators, thresholds, a sample
 * size and a timeout.
 */
package com.lansatec.lenzenginelibrary.constants;

public interface UploadConstants {
    //保存前判断
    String EMPTY_STRING = "";
    String ONE_STRING = "1";
    /**
     * Joins business ids into one key; for example, ["A","B"] becomes "A_lenz_B".
     */
    String LENZ_JOIN_SEPARATOR = "_lenz_";
    String MSG_UPLOAD_MISSING = "upload msg missing";
    String MSG_IMGS_EMPTY = "upload imgs empty";
    String MSG_TASK_INFO_EMPTY = "upload task info empty";
    String MSG_PATH_EMPTY = "upload path empty";
    String CLOUD_CLIENT_ERROR = "cloudClientError";
    String CLOUD_SERVICE_ERROR = "cloudServiceError";
    String UNDERSCORE_SEPARATOR = "_";
    String AMPERSAND = "&";
    String MSG_CLOUD_EXCEPTION_EMPTY = "cloud exception msg is empty";
    boolean FLAG_M = false;
    double RATIO_FOUR = 4.0d;//垂直拼接后高宽比的阈值
    boolean FLAG_O = false;
    double THRESHOLD_RATIO = 0.45d;//垂直拼接后高宽比的阈值
    int SAMPLE_SIZE = 2;//图片采样率
    boolean FLAG_R = false;
    boolean FLAG_S = false;
    String DEFAULT_LOCATION = "39.92935 116.47057";
    /**
     * 10 * 1000 = 10000 milliseconds.
     */
    int DEFAULT_TIMEOUT_MS = 10 * 1000;//上传超时
    int ZERO_VALUE = 0;
    int ZERO_VALUE_2 = 0;
    /**
     * Evaluates to -(8) + 1 = -7.
     */
    int MINUS_SEVEN = -(1 << 3) + 1;
}
