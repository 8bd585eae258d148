/*
 * Pairs the text shown for a tip with any number of speech settings. getSpeechText returns the
 * first setting whose runtime class equals the requested class exactly, so subclasses never match.
 * It returns null when nothing matches or the class is null.
 */
package net.fentalio.vsfa.v009v.float_helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TipData {
    private final CharSequence Text;
    private final List<TtsConfig> TtsConfigs = new ArrayList<TtsConfig>();

    public TipData(String textToDisplay, TtsConfig... ttsConfigs) {
        Text = textToDisplay;
        if (ttsConfigs.length > 0)
            TtsConfigs.addAll(Arrays.asList(ttsConfigs));
    }

    public CharSequence getDisplayText(){
        // A null text becomes "", so String.valueOf in SpeechHelper yields "" and not "null".
        return Text==null?"":Text;
    }

    public <T extends TtsConfig> T getSpeechText(Class<? extends TtsConfig> clazz){
        if (TtsConfigs.isEmpty()||clazz==null)return null;
        for (TtsConfig ttsConfig : TtsConfigs) {
            if (ttsConfig.getClass() == clazz) {
                return (T) ttsConfig;
            }
        }
        return null;
    }
}
