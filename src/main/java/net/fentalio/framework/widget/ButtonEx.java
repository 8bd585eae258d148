/*
 * A Button whose click listener is always registered as an OnNoRepeatClickListener. One that is
 * already of that type is kept as given, and any other listener, null included, is wrapped in a
 * new one.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import net.fentalio.framework.listener.OnNoRepeatClickListener;

public class ButtonEx extends Button {
	public ButtonEx(Context context) {
		super(context);
	}

	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ButtonEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The type check stops an already wrapped listener from being wrapped a second time.
		if(l instanceof OnNoRepeatClickListener) {
			super.setOnClickListener(l);
		} else {
			super.setOnClickListener(new OnNoRepeatClickListener(l));
		}
	}
}
