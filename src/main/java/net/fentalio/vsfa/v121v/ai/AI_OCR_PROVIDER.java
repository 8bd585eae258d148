/*
 * Source-retained int constants naming the two providers getAiOcrProvider returns.
 */
package net.fentalio.vsfa.v121v.ai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AI_OCR_PROVIDER {
    int TYPE_1_BAIDU = 1;

    int TYPE_2_LANZ = 2;

}
