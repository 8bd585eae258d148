/*
 * Callback contract for receiving an activity result together with its request code.
 */
package net.fentalio.framework;

import android.content.Intent;

public interface AvoidOnActivityResultListener {
    void onActivityResult(int requestCode, Intent data);
}
