package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏菜单: a drop-down list of actions (icon and title) below a title-bar button.
 */
public class TitleMenuPopup extends PopupWindow {
    public interface OnItemOnClickListener {
        void onItemClick(MenuActionItem item, int position);
    }

    private final Context mContext;
    private final List<MenuActionItem> mActionItems = new ArrayList<>();
    private final LinearLayout mListLayout;
    private OnItemOnClickListener mItemOnClickListener;

    public TitleMenuPopup(Context context) {
        super(context);
        mContext = context;
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        mListLayout.setBackgroundColor(0xEE333333);
        setContentView(mListLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(MenuActionItem action) {
        if (action == null) return;
        final int position = mActionItems.size();
        mActionItems.add(action);
        TextView item = new TextView(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad * 2, pad);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.WHITE);
        item.setText(action.mTitle);
        if (action.mDrawable != null) {
            item.setCompoundDrawablePadding(pad / 2);
            item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        }
        item.setOnClickListener(v -> {
            dismiss();
            if (mItemOnClickListener != null) mItemOnClickListener.onItemClick(action, position);
        });
        mListLayout.addView(item);
    }

    public void cleanAction() {
        mActionItems.clear();
        mListLayout.removeAllViews();
    }

    public MenuActionItem getAction(int position) {
        return position < 0 || position >= mActionItems.size() ? null : mActionItems.get(position);
    }

    public int getActionCount() {
        return mActionItems.size();
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    /** Drops down below anchor, aligned with its right edge. */
    public void show(View anchor) {
        showAsDropDown(anchor, 0, 0, Gravity.END);
    }
}
