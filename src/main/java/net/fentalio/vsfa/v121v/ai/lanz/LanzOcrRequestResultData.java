package net.fentalio.vsfa.v121v.ai.lanz;

/**
 * What the Lanz server gives back for accepted photos: the id under which the result is then
 * polled (it is also the body of the poll request).
 */
public class LanzOcrRequestResultData {
    public String responseId;

    public LanzOcrRequestResultData() {
    }

    public LanzOcrRequestResultData(String responseId) {
        this.responseId = responseId;
    }
}
