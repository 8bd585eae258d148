/*
 * A WordImageButton subclass whose click listener is always registered as an
 * OnNoRepeatClickListener. One already of that type is kept as given, and any other listener, null
 * included, is wrapped in a new one.
 */
package net.fentalio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.vsfa.v003v.component.WordImageButton;

public class ImageButtonEx extends WordImageButton {
	public ImageButtonEx(Context context) {
		super(context);
	}

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ImageButtonEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// The type check avoids wrapping an already wrapped listener again.
		if (l instanceof OnNoRepeatClickListener) {
			super.setOnClickListener(l);
		} else {
			super.setOnClickListener(new OnNoRepeatClickListener(l));
		}
	}

}
