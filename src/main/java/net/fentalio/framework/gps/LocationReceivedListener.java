package net.fentalio.framework.gps;

/**
 * Told of each valid location that a locator (sender) gets.
 */
public interface LocationReceivedListener {
    void onReceivedValidLocation(Object sender, LocationEx location);
}
