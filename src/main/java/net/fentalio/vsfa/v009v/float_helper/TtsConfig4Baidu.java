package net.fentalio.vsfa.v009v.float_helper;

/**
 * Speech text for Baidu TTS; the text may mark the tone of a word, e.g. "拜(bai1)".
 */
public class TtsConfig4Baidu extends TtsConfig {
    public TtsConfig4Baidu(String text) {
        super(text);
    }
}
