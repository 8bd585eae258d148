/*
 * Base for callers that only act on a successful OCR result returned by an activity.
 */
package net.fentalio.vsfa.v121v.ai;

import android.app.Activity;
import android.content.Intent;

import net.fentalio.framework.AvoidOnActivityResultListener;

/**
 * 识别成功后的抽象化方法
 */
public abstract class OnAiOcrSuccessListener implements AvoidOnActivityResultListener
{
    public static final String EXTRA_KEY_PAR_AI_OCR_RESULT = "AI_OCR_RESULT";

    @Override
    public void onActivityResult(int resultCode, Intent data)
    {
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        }
        // With RESULT_OK, data must be non-null. A missing or null result extra is silently
        // ignored.
        AI_OCR_Result aiOcrResult = data.getParcelableExtra(EXTRA_KEY_PAR_AI_OCR_RESULT);
        if (aiOcrResult != null)
        {
            onAiOcrSuccess(aiOcrResult);
        }
    }

    /**
     * 识别成功
     */
    public abstract void onAiOcrSuccess(AI_OCR_Result aiOcrResult);
}
