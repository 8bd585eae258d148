// Stand-in for the SmartSwipe library (not served): the base of the swipe behaviours a refresh holds.
package com.billy.android.swipe;

public class SwipeConsumer {
    @SuppressWarnings("unchecked")
    public <T extends SwipeConsumer> T as(Class<T> clazz) {
        return (T) this;
    }
}
