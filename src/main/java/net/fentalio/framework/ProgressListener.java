package net.fentalio.framework;

/**
 * Progress of a long job (an HTTP download or upload...).
 */
public interface ProgressListener {
    void onProgressUpdate(int progress, int total, CharSequence text, Object... args);
}
