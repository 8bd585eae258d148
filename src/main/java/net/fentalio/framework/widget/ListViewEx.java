/*
 * A ListView whose item click listener is always registered as an OnNoRepeatItemClickListener. A
 * listener of that type is kept, and any other, null included, is wrapped in a new one.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import net.fentalio.framework.listener.OnNoRepeatItemClickListener;

public class ListViewEx extends ListView {
	public ListViewEx(Context context) {
		super(context);
	}

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		// The type check prevents a listener from being wrapped twice.
		if (l instanceof OnNoRepeatItemClickListener) {
			super.setOnItemClickListener(l);
		} else {
			super.setOnItemClickListener(new OnNoRepeatItemClickListener(l));
		}
	}
}
