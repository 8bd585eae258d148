/*
 * Binds a list of reflected Method objects to list rows, showing each method's name in the row's
 * android.R.id.text1 text view.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;

class MethodAdapter extends BaseAdapterEx3<Method> {
    final WebViewTester tester;

    public MethodAdapter(WebViewTester tester,Context context, int resource, List<Method> objects) {
        super(context, resource, objects);
        this.tester = tester;
    }

    @Override
    public void convertView(BaseAdapterEx3.ViewHolder holder, final Method methodInfo) {
        // Only the bare method name is shown, so overloaded methods with the same name appear as
        // identical rows.
        holder.getTextView(android.R.id.text1).setText(methodInfo.getName());
    }
}
