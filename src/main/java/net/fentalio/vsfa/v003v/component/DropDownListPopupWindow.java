package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;

/**
 * 下拉选择列表: drops a list of key/value items (their values shown) below a button; the item picked is
 * reported with the button.
 */
public class DropDownListPopupWindow {
    public interface DropDownListPopupWindowListener {
        void onDropDownItemSelected(View dropdownButton, KeyValueEntity clickedItem);

        /** The popup's width; by default at least the button's width. */
        default int getPopupWindowWidth(View anchorView) {
            return Math.max(anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /** The popup's x offset from the button's left edge; by default 0. */
        default int getPopupWindowHorizontalOffset(View anchorView) {
            return 0;
        }
    }

    private DropDownListPopupWindow() {
    }

    public static PopupWindow show(final View dropdownButton, final List<KeyValueEntity> items, final DropDownListPopupWindowListener listener) {
        Context context = dropdownButton.getContext();
        final List<KeyValueEntity> data = items == null ? new ArrayList<KeyValueEntity>() : items;
        List<String> names = new ArrayList<>();
        for (KeyValueEntity item : data) names.add(item.getValue());
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        int width = listener != null ? listener.getPopupWindowWidth(dropdownButton) : Math.max(dropdownButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        final PopupWindow popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            if (listener != null) listener.onDropDownItemSelected(dropdownButton, data.get(position));
        });
        popupWindow.showAsDropDown(dropdownButton, listener != null ? listener.getPopupWindowHorizontalOffset(dropdownButton) : 0, 0);
        return popupWindow;
    }
}
