package net.fentalio.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import net.fentalio.framework.widget.EditTextEx;

import java.util.List;

/**
 * A BaseAdapterEx whose rows are filled through a ViewHolder.
 * <br>need override method: convertView(ViewHolder viewHolder, T item);
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseAdapterEx3<T> extends BaseAdapterEx<T> {
    public BaseAdapterEx3(Context context, int layoutId) {
        super(context, layoutId);
    }

    public BaseAdapterEx3(Context context, int resource, List<T> data) {
        super(context, resource, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, T item) {
        ViewHolder viewHolder = ViewHolder.get(convertView, parent);
        viewHolder.position = position;
        convertView(viewHolder, item);
        return viewHolder.getConvertView();
    }

    public abstract void convertView(ViewHolder viewHolder, T item);

    /**
     * The row view, with the child views it has looked up kept by id.
     */
    public static class ViewHolder {
        /** the row view */
        public final View convertView;
        private final View mConvertView;
        private final ViewGroup mParent;
        private final SparseArray<View> mViews = new SparseArray<>();
        /** the position of the row being filled */
        public int position;
        private Object mTag;

        public ViewHolder(View convertView) {
            this(convertView, null);
        }

        /**
         * @param parent the list the row belongs to (may be null)
         */
        public ViewHolder(View convertView, ViewGroup parent) {
            this.convertView = convertView;
            mConvertView = convertView;
            mParent = parent;
        }

        /**
         * @return the list the row belongs to (null when not known)
         */
        public ViewGroup getParent() {
            return mParent;
        }

        /**
         * @return the holder kept in the row view's tag (a new one on first use)
         */
        public static ViewHolder get(View convertView, ViewGroup parent) {
            Object tag = convertView.getTag();   // the row's tag, which the app's own row clicks read back
            if (tag instanceof ViewHolder) {
                return (ViewHolder) tag;
            }
            ViewHolder viewHolder = new ViewHolder(convertView, parent);
            convertView.setTag(viewHolder);
            return viewHolder;
        }

        public View getConvertView() {
            return mConvertView;
        }

        /**
         * @return the position of the row being filled
         */
        public int getPosition() {
            return position;
        }

        /**
         * The holder's own tag (the row's item or state, kept with the row).
         */
        @SuppressWarnings("unchecked")
        public <V> V getTag() {
            return (V) mTag;
        }

        public void setTag(Object tag) {
            mTag = tag;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }

        public TextView getTextView(int viewId) {
            return getView(viewId);
        }

        public ImageView getImageView(int viewId) {
            return getView(viewId);
        }

        public EditText getEditText(int viewId) {
            return getView(viewId);
        }

        public EditTextEx getEditTextEx(int viewId) {
            return getView(viewId);
        }

        public CheckBox getCheckBox(int viewId) {
            return getView(viewId);
        }

        public CheckedTextView getCheckedTextView(int viewId) {
            return getView(viewId);
        }

        public Button getButton(int viewId) {
            return getView(viewId);
        }

        public GridView getGridView(int viewId) {
            return getView(viewId);
        }

        public ListView getListView(int viewId) {
            return getView(viewId);
        }

        public MultiAutoCompleteTextView getMultiAutoCompleteTextView(int viewId) {
            return getView(viewId);
        }
    }
}
