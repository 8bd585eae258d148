/*
 * Parameters block of an OCR query reply: ids, per-image errors and raw result maps.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

import java.util.Map;

public class LanzOcrRequestResultParameters {
    public String Supplier_id;
    public String bid;
    public String bu_id;
    public LanzOcrRequestResultImageError[] image_err;
    public Map<?,?>[] Results;
}
