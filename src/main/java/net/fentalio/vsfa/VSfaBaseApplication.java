package net.fentalio.vsfa;

import net.fentalio.framework.BaseApplication;

/**
 * The app's Application base, between VSfaApplication and the framework's BaseApplication.
 */
public abstract class VSfaBaseApplication extends BaseApplication {
}
