/*
 * Speaks Chinese text through one shared Android TextToSpeech engine that is created on first use
 * and starts up asynchronously. speak stores the message in sLastNeedSpeakWords and tries to say
 * it at once. If the engine is not ready, the startup callback speaks it later, so only the latest
 * message requested before readiness is heard. isOk has three states: null while starting or after
 * shutdown, true when Locale.CHINA is usable, and false when startup or the language check fails.
 * shutdown releases the engine and resets isOk, so the next speak builds a new engine.
 */
package net.fentalio.vsfa.v009v.float_helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;

public class TTSHelper {
    final private static String TAG = "TTSHelper";

    private static TextToSpeech mTextToSpeech = null;
    private static String sLastNeedSpeakWords = null;
    private static Boolean isOk = null;

    /**
     * Does nothing while an engine exists. The application context ties the engine to the app
     * rather than to the caller's Activity.
     */
    private static void initTTS(Context context) {
        if (null != mTextToSpeech) return;
        mTextToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                int result = mTextToSpeech.setLanguage(Locale.CHINA);
                // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE are accepted; any other result,
                // such as missing voice data, marks the engine unsupported.
                if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE && result != TextToSpeech.LANG_AVAILABLE) {
                    isOk = false;
                    LogEx.w(TAG, "TextToSpeech.不支持中文", result);
                } else {
                    isOk = true;
                    trySpeakLastNeedSpeakWords();
                }
            } else {
                isOk = false;
                LogEx.w(TAG, "TextToSpeech.Init.ERROR", status);
            }
        });
    }

    public static boolean isNoSupport() {
        // While startup is still pending (isOk is null), the engine is not reported as
        // unsupported.
        return null != isOk && !isOk;
    }

    public static boolean isSpeaking() {
        return null != mTextToSpeech && !isNoSupport() && mTextToSpeech.isSpeaking();
    }

    public static void shutdown() {
        if (null != mTextToSpeech) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
            isOk = null;
        }
    }

    public static void speak(Context context, int strId) {
        speak(context, context.getString(strId));
    }

    public static void speak(Context context, String msg) {
        initTTS(context);
        sLastNeedSpeakWords = msg;
        trySpeakLastNeedSpeakWords();
    }

    private static void trySpeakLastNeedSpeakWords() {
        if (null != isOk && isOk) {
            // Blank or null text is not spoken.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(sLastNeedSpeakWords))
                return;
            // Stopping the current utterance means the QUEUE_ADD below starts the new message
            // straight away instead of after the old one.
            if (mTextToSpeech.isSpeaking()) {
                mTextToSpeech.stop();
            }
            mTextToSpeech.speak(sLastNeedSpeakWords, TextToSpeech.QUEUE_ADD, null);
            // Cleared so that the stored message is spoken only once.
            sLastNeedSpeakWords = null;
        }
    }
}
