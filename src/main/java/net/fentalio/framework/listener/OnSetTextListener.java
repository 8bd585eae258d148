package net.fentalio.framework.listener;

/**
 * Lets the app rewrite a text before it is shown.
 */
public interface OnSetTextListener {
    CharSequence WhenOnSetText(CharSequence text);
}
