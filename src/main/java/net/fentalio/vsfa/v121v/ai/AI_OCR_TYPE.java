/*
 * Source-retained int constants that mark the ocrType values used in cache names.
 */
package net.fentalio.vsfa.v121v.ai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AI_OCR_TYPE
{
    int TYPE_1_VISIT = 1;
    int TYPE_2_ORDER = 2;
    int TYPE_6_CPR = 6;
}
