package net.fentalio.vsfa.v009v.float_helper;

/**
 * Speech for Microsoft (Azure) TTS; the text is an SSML document.
 */
public class TtsConfig4Microsoft extends TtsConfig {
    public TtsConfig4Microsoft(String ssml) {
        super(ssml);
    }

    public String getSsml() {
        return getText();
    }
}
