package net.fentalio.vsfa.v121v.ai.baidu;

import org.json.JSONObject;

/**
 * The common error answer of the Baidu recognition services: {"error_code": n, "error_msg": "..."}.
 */
public class BaiduApiErrors {
    public static boolean isHadCommonError(JSONObject jo) {
        return jo != null && jo.has("error_code");
    }

    public static String getCommonErrorInfo(JSONObject jo) {
        return String.format("错误码：%s\n错误信息：%s", jo.optString("error_code"), jo.optString("error_msg"));
    }

    /**
     * The errors that pass when sent again: service busy (2), request rate limit (18) and
     * internal error (282000).
     */
    public static boolean isNeedRetryUpload(JSONObject jo) {
        switch (jo.optInt("error_code")) {
            case 2:
            case 18:
            case 282000:
                return true;
            default:
                return false;
        }
    }
}
