package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 使用类型选择: drops down below the anchor at once with one check box per use type (tagged with its
 * key); ticking or unticking one reports it to the listener.
 */
public class VehicleOrderUseTypePopupWindow extends PopupWindow {
    public interface UseTypeChangeListener {
        void useTypeChange(CompoundButton button, boolean isChecked);
    }

    private UseTypeChangeListener mUseTypeChangeListener;

    public VehicleOrderUseTypePopupWindow(View anchor, Activity activity, List<UseTypeEntity> useTypeList) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        if (useTypeList != null) {
            for (UseTypeEntity entity : useTypeList) {
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(entity.getUseType());
                checkBox.setTag(entity.getUseTypeKey());
                checkBox.setChecked(entity.isChecked());
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (mUseTypeChangeListener != null) mUseTypeChangeListener.useTypeChange(buttonView, isChecked);
                });
                layout.addView(checkBox);
            }
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAsDropDown(anchor);
    }

    public void setUseTypeChangeListener(UseTypeChangeListener listener) {
        mUseTypeChangeListener = listener;
    }

    public void close() {
        if (isShowing()) dismiss();
    }
}
