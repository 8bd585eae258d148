/*
 * A GridView whose item click listener is always registered as an OnNoRepeatItemClickListener. One
 * already of that type is kept, and any other listener, null included, is wrapped in a new one.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import net.fentalio.framework.listener.OnNoRepeatItemClickListener;

public class GridViewEx extends GridView {
	public GridViewEx(Context context) {
		super(context);
	}

	public GridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		// The type check keeps a listener from being wrapped a second time.
		if(l instanceof OnNoRepeatItemClickListener) {
			super.setOnItemClickListener(l);
		} else {
			super.setOnItemClickListener(new OnNoRepeatItemClickListener(l));
		}		
	}
}
