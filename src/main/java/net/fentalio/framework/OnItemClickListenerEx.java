package net.fentalio.framework;

import android.view.View;
import android.widget.AdapterView;

/**
 * An OnItemClickListener that also gets the clicked item, taken from the adapter.
 */
public abstract class OnItemClickListenerEx<T> implements AdapterView.OnItemClickListener {
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(parent, view, position, id, (T) parent.getItemAtPosition(position));
    }

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id, T item);
}
