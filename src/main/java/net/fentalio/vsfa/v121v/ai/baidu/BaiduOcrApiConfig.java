package net.fentalio.vsfa.v121v.ai.baidu;

import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

/**
 * The tenant's Baidu recognition service per recognition type (2 = auto order, 6 = auto score):
 * API key, service URL and score threshold, all read from the lessee settings.
 */
public class BaiduOcrApiConfig {
    public static String getApiKey(int type) {
        return CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("BaiduAiApiKey" + type);
    }

    public static String getApiUrl(int type) {
        return CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("BaiduAiApiUrl" + type);
    }

    /**
     * @return the threshold, or "" when none is set (then none is sent)
     */
    public static String getApiThreshold(int type) {
        return CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("BaiduAiApiThreshold" + type, "");
    }
}
