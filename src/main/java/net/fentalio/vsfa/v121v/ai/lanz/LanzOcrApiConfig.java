/*
 * Chooses the LANZOCR submit URL, result-query URL and API version from the OCR mode that
 * AI_OCR_Manager reports at each call. Photomosaic mode gets its own base64 submit endpoint, its
 * own result endpoint and version "4", while every other mode shares one endpoint pair and sends
 * no version.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;

class LanzOcrApiConfig {
    /**
     * 获取 (LANZOCR用) 请求数据URL
     */
    public static String getRequestUrl4Submit(){
        // Any mode not listed, including an unknown string, falls out of the switch and gets the
        // same URL as BATCH and PRE_UPLOAD; a null mode would throw NullPointerException from the
        // String switch.
        switch (AI_OCR_Manager.getAiOcrMode()) {
            case "MODE_PHOTOMOSAIC": {
                return "http://ocr-a.example/business/api/vendor/client/imgRecog/base64submit";
            }
            case "BATCH":
            case "PRE_UPLOAD":{
                return "http://ocr-b.example/business/api/vendor/client/imgRecog/submit";
            }
        }
        return "http://ocr-b.example/business/api/vendor/client/imgRecog/submit";
    }

    /**
     * 获取 (LANZOCR用) 请求结果URL
     */
    public static String getRequestUrl4QueryResult(){
        switch (AI_OCR_Manager.getAiOcrMode()){
            case "MODE_PHOTOMOSAIC":{
                return "http://ocr-a.example/business/api/vendor/client/imgRecog/result";
            }
            case "BATCH":
            case "PRE_UPLOAD":{
                return "http://ocr-b.example/business/api/vendor/client/imgRecog/result";
            }
        }
        return "http://ocr-b.example/business/api/vendor/client/imgRecog/result";
    }

    /**
     * 获取 (LANZOCR用) 接口版本号。
     * @return 接口版本号。 不需要时返回null
     */
    public static String getRequestUrl4SubmitApiVersion(){
        switch (AI_OCR_Manager.getAiOcrMode()){
            case "MODE_PHOTOMOSAIC":{
                return "4";
            }
            // BATCH and PRE_UPLOAD fall out of the switch to the null return, exactly like
            // unlisted modes, so only photomosaic mode sends a version.
            case "BATCH":
            case "PRE_UPLOAD":
        }
        return null;
    }
}
