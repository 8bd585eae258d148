/*
 * An ExpandableListView whose listeners are all wrapped before they are registered. Plain click
 * listeners go through OnNoRepeatClickListener and item click listeners through
 * OnNoRepeatItemClickListener. Child and group click listeners get an anonymous wrapper that
 * forwards a click only if more than 1000 ms have passed since the last forwarded one. Each set
 * call builds a new wrapper whose lastClickTime starts at 0, so the first click after it is always
 * forwarded.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.listener.OnNoRepeatItemClickListener;

public class ExpandableListViewEx extends ExpandableListView {
    public ExpandableListViewEx(Context context) {
        super(context);
    }

    public ExpandableListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        // A null listener still installs a wrapper, which then only records the click time.
        super.setOnChildClickListener(new OnChildClickListener() {
            //单击后，禁止点击时间
            private long lastClickTime = 0;
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                synchronized (this) {
                    // Only forwarded clicks update lastClickTime, so dropped clicks do not extend
                    // the wait. Clicks at 5000, 5600 and 6200 ms forward the first and the third.
                    if((System.currentTimeMillis() - lastClickTime) > 1000) {
                        if(onChildClickListener != null) {
                            onChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                // false is returned whether the click was forwarded or dropped, whatever the inner
                // listener returned.
                return false;
            }
        });
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        if (l instanceof OnNoRepeatClickListener) {
            super.setOnClickListener(l);
        } else {
            super.setOnClickListener(new OnNoRepeatClickListener(l));
        }
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(new OnGroupClickListener() {
            //单击后，禁止点击时间
            private long lastClickTime = 0;
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                synchronized (this) {
                    if((System.currentTimeMillis() - lastClickTime) > 1000) {
                        // With no inner listener, handled stays false and the list handles the
                        // group click itself.
                        boolean handled = false;
                        if(onGroupClickListener != null) {
                            handled = onGroupClickListener.onGroupClick(parent, v, groupPosition, id);
                        }
                        lastClickTime = System.currentTimeMillis();
                        return handled;
                    }
                }
                // Returning true consumes a dropped click so the group is not expanded or collapsed.
                return true;
            }
        });
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener l) {
        if (l instanceof OnNoRepeatItemClickListener) {
            super.setOnItemClickListener(l);
        } else {
            super.setOnItemClickListener(new OnNoRepeatItemClickListener(l));
        }
    }
}
