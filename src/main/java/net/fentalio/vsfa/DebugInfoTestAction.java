/*
 * A Runnable whose run only shows a toast and whose toString gives its list label.
 */
package net.fentalio.vsfa;

import net.fentalio.framework.utils.ToastEx;

class DebugInfoTestAction implements Runnable
{

    @Override
    public void run() {
        ToastEx.show("被电击了");
    }

    @Override
    public String toString() {
        return "测试占位符";
    }
}
