/*
 * Opens a screen that only runs the base activity's creation and sets no layout of its own.
 */
package net.fentalio.vsfa.v040v.review;

import android.os.Bundle;

import net.fentalio.vsfa.VSfaBaseActivity;

public class ProceedsDetailActivity extends VSfaBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
