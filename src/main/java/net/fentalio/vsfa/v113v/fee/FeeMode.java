/*
 * Fee mode codes, checked by lint on annotated String values and kept at source level only.
 * JMLYP_OLD is deprecated and left out of the allowed set, so annotated values should not use it.
 */
package net.fentalio.vsfa.v113v.fee;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({
        FeeMode.BX,
        FeeMode.YDL,
        FeeMode.LH,
        FeeMode.JXPJ,

        FeeMode.SMRY,
        FeeMode.JMLMP,
        FeeMode.JMLYP,
})
public @interface FeeMode {
    String JMLYP = "JMLYP";
    @Deprecated
    String JMLYP_OLD = "JMLYP_OLD";
    String JMLMP = "JMLMP";
    String BX = "BX";
    String YDL = "YDL";
    String LH = "LH";
    String JXPJ = "JXPJ";

    String SMRY = "SMRY";
}
