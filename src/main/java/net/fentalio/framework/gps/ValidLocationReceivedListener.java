package net.fentalio.framework.gps;

/**
 * Told how a ValidLocationPicker ended: with a good enough location, or without one.
 */
public interface ValidLocationReceivedListener {
    void onLocateSuccess(LocationEx location);

    void onLocateFaild(LocationEx location);
}
