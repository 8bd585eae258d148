package net.fentalio.vsfa.v121v.ai.lanz;

/**
 * The answer of a Lanz submit request (batch and pre-upload modes): accepted when statusCode is
 * "0" and errorMsg "success", with the responseId in data.
 */
public class LanzOcrSubmitResult {
    public String JSON;
    public String statusCode;
    public String errorMsg;
    public LanzOcrRequestResultData data;
}
