// Stand-in for the SmartSwipe library (not served): the sliding behaviour of a refresh; keeps its drawer flag.
package com.billy.android.swipe.consumer;

import com.billy.android.swipe.SwipeConsumer;

public class SlidingConsumer extends SwipeConsumer {
    private boolean drawerExpandable;

    public SlidingConsumer setDrawerExpandable(boolean expandable) {
        this.drawerExpandable = expandable;
        return this;
    }

    public boolean isDrawerExpandable() {
        return drawerExpandable;
    }
}
