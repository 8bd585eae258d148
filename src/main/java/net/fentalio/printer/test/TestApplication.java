package net.fentalio.printer.test;

import net.fentalio.framework.BaseApplication;

/**
 * Adds nothing to BaseApplication; it only gives the test package its own Application type.
 */
public class TestApplication extends BaseApplication {
}
