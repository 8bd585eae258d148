/*
 * Base class for tip speech settings, holding one text fixed at construction.
 */
package net.fentalio.vsfa.v009v.float_helper;

public abstract class TtsConfig {
    private final String mText;

    public TtsConfig(String text){
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
