/*
 * When a list item is clicked, runs that item's method by reflection on the tester's mActivity,
 * and reports any failure in a long toast instead of letting it propagate.
 */
package net.fentalio.vsfa.v003v.component;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.utils.ToastEx;

class MethodClickListener extends OnItemClickListenerEx<Method> {
    final WebViewTester tester;

    public MethodClickListener(WebViewTester tester) {
        this.tester = tester;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id, Method item) {
        try
        {
            // Invoked with no arguments, so only parameterless methods can succeed; any other
            // method throws, and the catch below handles it.
            item.invoke(tester.mActivity);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            ToastEx.showLong("方法反射调用执行失败:" + e.getMessage());
        }
    }
}
