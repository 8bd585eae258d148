package net.fentalio.framework;

import android.app.Application;

/**
 * The root of the app's Application chain (BaseApplication extends it).
 */
public abstract class SuperBaseApplication extends Application {
}
