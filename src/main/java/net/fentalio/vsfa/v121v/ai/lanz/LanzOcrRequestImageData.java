package net.fentalio.vsfa.v121v.ai.lanz;

/**
 * One photo of a Lanz submit request: its id and its Base64 content.
 */
public class LanzOcrRequestImageData {
    public String id;
    public String base64code;

    public LanzOcrRequestImageData() {
    }

    /**
     * The id is the path's hash code, which the server sends back in image_err.
     */
    public LanzOcrRequestImageData(String absolutePath, String base64code) {
        this.id = String.valueOf(absolutePath.hashCode());
        this.base64code = base64code;
    }
}
