package net.fentalio.vsfa.v121v.ai.lanz;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a Lanz submit request (batch and pre-upload modes): the visit, the recognition
 * type and the photos.
 */
public class LanzOcrRequestParams {
    public final String f1_bu_id;
    public final int f2_bu_id;
    /** The batch id; the server's answer carries it back (LanzOcrRequestResultParameters.bid). */
    public String bid;
    public final List<LanzOcrRequestImageData> image_urls = new ArrayList<>();

    public LanzOcrRequestParams(String f1_bu_id, int f2_bu_id) {
        this.f1_bu_id = f1_bu_id;
        this.f2_bu_id = f2_bu_id;
    }
}
