/*
 * Holds an ImageView reference and two flags that other code reads and toggles; this class only
 * stores and returns them.
 */
package com.lansatec.lenzenginelibrary.util;

import android.widget.ImageView;

/**
 * Process-wide singleton that starts enabled, with no panorama check running. It keeps the view until
 * clearPreviewView or another setPreviewView call replaces it.
 */
public class PreviewController {

    /**
     * Held strongly by a process-wide object until it is cleared or replaced, so the view and
     * everything it references stay reachable that long.
     */
    private ImageView previewView;
    private boolean enabled = true;
    private boolean panoramaChecking;

    private PreviewController() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    public boolean isPanoramaChecking() {
        return panoramaChecking;
    }

    public void setPanoramaChecking(boolean panoramaChecking) {
        this.panoramaChecking = panoramaChecking;
    }

    public static PreviewController getInstance() {
        return PreviewInstanceHolder.INSTANCE;
    }

    public ImageView getPreviewView() {
        return previewView;
    }

    public void setPreviewView(ImageView view) {
        this.previewView = view;
    }

    public void clearPreviewView() {
        previewView = null;
    }

    /**
     * Created on the first getInstance call; class initialization makes that creation happen once,
     * even across threads.
     */
    private static class PreviewInstanceHolder {
        private static final PreviewController INSTANCE = new PreviewController();
    }
}
