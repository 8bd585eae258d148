/*
 * Sends each speech request to one of two players chosen by a shared static mode. AudioFile plays
 * recorded files through AudioPlayHelper, TtsOffline reads the tip's display text through
 * TTSHelper, and TtsOnline falls through to the default branches, where nothing is spoken and
 * support is reported as missing. The mode starts as AudioFile. shutdown stops only the player of
 * the current mode, so call it before setSpeechMode if the old player must stop.
 */
package net.fentalio.vsfa.v009v.float_helper;

import android.content.Context;

public class SpeechHelper {
    private static SpeechMode sSpeechMode = SpeechMode.AudioFile;

    public static SpeechMode getSpeechMode() {
        return sSpeechMode;
    }

    public static void setSpeechMode(SpeechMode speechMode) {
        sSpeechMode = speechMode;
    }

    /**
     * AudioFile always counts as supported. TtsOffline counts as unsupported only once the engine
     * has reported a failed start or a missing language.
     */
    public static boolean isNoSupport() {
        switch (getSpeechMode()) {
            case AudioFile:
                return false;
            case TtsOffline:
                return TTSHelper.isNoSupport();
            default:
                return true;
        }
    }

    public static boolean isSpeaking() {
        switch (getSpeechMode()) {
            case AudioFile:
                return AudioPlayHelper.isPlaying();
            case TtsOffline:
                return TTSHelper.isSpeaking();
            default:
                return false;
        }
    }

    public static void shutdown() {
        switch (getSpeechMode()) {
            case AudioFile:
                AudioPlayHelper.shutdown();
                break;
            case TtsOffline:
                TTSHelper.shutdown();
                break;
            default:
                break;
        }
    }

    public static void speak(Context context, TipData tipData) {
        switch (getSpeechMode()) {
            case AudioFile:
                // Any current playback is stopped first, so a new tip replaces the one being
                // played. A tip without a TtsConfig4AudioFiles entry stays silent.
                AudioPlayHelper.shutdown();
                TtsConfig4AudioFiles speechText = tipData.getSpeechText(TtsConfig4AudioFiles.class);
                if (speechText != null) {
                    AudioPlayHelper.getInstance().speak(speechText.getFileNames());
                }
                break;
            case TtsOffline:
                TTSHelper.speak(context, String.valueOf(tipData.getDisplayText()));
                break;
            default:
                break;
        }
    }

    public enum SpeechMode {
        TtsOffline,
        TtsOnline,
        AudioFile
    }
}
