/*
 * Modal dialog that lets the user pick one review result from a list of key/value options and
 * enter a remark. Each option is drawn as a CheckBox whose state comes from map. Checking one sets
 * mSelectItem and clears the others, and unchecking clears the selection. Save passes the selected
 * key and remark to the OnReviewListener and closes, but refuses with a toast when nothing is
 * selected. Cancel and the close text only close it. The view is built once in the constructor,
 * and show only displays it.
 */
package net.fentalio.vsfa.v112v.routemanage.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;

public class RouteReviewReasonDialog implements View.OnClickListener {
    private Dialog mCloseDialog;
    private EditText edtCloseReason;
    private List<KeyValueEntity> mExpenditureList = new ArrayList<>();
    /**
     * Checked state per option. initPopuptWindow gives every option an entry, which convertView
     * relies on when it unboxes map.get(item).
     */
    private Map<KeyValueEntity, Boolean> map = new HashMap<>();
    private Activity mContext;
    /**
     * The option currently chosen, or null. Its key is what Save reports.
     */
    private KeyValueEntity mSelectItem;
    private OnReviewListener mReviewListener;

    public RouteReviewReasonDialog(Activity mContext, List<KeyValueEntity> list) {
        this.mContext = mContext;
        mExpenditureList.addAll(list);

        initPopuptWindow();
    }

    public void dismiss() {
        if (mCloseDialog != null && mCloseDialog.isShowing()) {
            mCloseDialog.dismiss();
        }
    }

    public void initPopuptWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.close_reason_dialog, null, false);
        TextView tvTitle = contentView.findViewById(R.id.txvTitle);
        tvTitle.setText(R.string.text_label_lxsh);
        ListView lvAddCost = (ListView) contentView.findViewById(R.id.lvAddCost);
        AddCostAdapter adapter = new AddCostAdapter(mContext, mExpenditureList);
        lvAddCost.setAdapter(adapter);
        contentView.findViewById(R.id.tvClose).setOnClickListener(this);
        // Seeds map with one entry per option, checked only when the option's key equals the key
        // of mSelectItem.
        for (int i = 0; i < mExpenditureList.size(); i++) {
            KeyValueEntity item = mExpenditureList.get(i);
            String itemKey = item.getKey();
            String selectedKey = "";
            if (mSelectItem != null) {
                selectedKey = TextUtils.valueOfNoNull(mSelectItem.getKey());
            }
            map.put(item, itemKey.equals(selectedKey));
        }
        edtCloseReason = (EditText) contentView.findViewById(R.id.edtRemark);
        edtCloseReason.setHint(R.string.text_label_InputCheckRemark);
        contentView.findViewById(R.id.btnSave).setOnClickListener(this);
        ButtonEx btnCancle = (ButtonEx) contentView.findViewById(R.id.btnCancle);
        btnCancle.setVisibility(View.VISIBLE);
        btnCancle.setOnClickListener(this);

        mCloseDialog = new Dialog(mContext, R.style.return_sales_stocksatus_dialog_Style);
        mCloseDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps are ignored, so the buttons close it.
        mCloseDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancle:
            case R.id.tvClose:
                dismiss();
                break;
            case R.id.btnSave:
                // Without a selection the dialog stays open and the listener is not called.
                if (mSelectItem != null) {
                    String remark = edtCloseReason.getText().toString();
                    // The dialog closes after Save even when no listener is set.
                    if (mReviewListener != null) {
                        mReviewListener.onReviewComplete(mSelectItem.getKey(), remark);
                    }
                    dismiss();
                } else {
                    ToastEx.makeTextAndShowLong("请选择审核结果");
                    return;
                }
                break;
        }
    }

    public void setOnReviewListener(OnReviewListener reviewListener) {
        this.mReviewListener = reviewListener;
    }

    private class AddCostAdapter extends BaseAdapterEx3<KeyValueEntity> {

        public AddCostAdapter(Context ctx, List<KeyValueEntity> list) {
            super(ctx, R.layout.addcost_dialog_item, list);
        }

        @Override
        public void convertView(final ViewHolder vh, final KeyValueEntity item) {
            CheckBox rdCheckBox = vh.getCheckBox(R.id.rd_cost);
            // Clears the listener before setting the state so that a reused row's old listener
            // does not fire and change the selection.
            rdCheckBox.setOnCheckedChangeListener(null);
            rdCheckBox.setChecked(map.get(item));
            rdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectItem = item;
                        // setChecd sets this option true and all others false, comparing by
                        // identity, then redraws so the other boxes uncheck.
                        setChecd(item);
                    } else {
                        // Unchecking the chosen box leaves no selection, so Save will refuse until
                        // another option is checked.
                        map.put(item, false);
                        mSelectItem = null;
                    }
                }
            });
            rdCheckBox.setText(TextUtils.valueOfNoNull(TextUtils.valueOfNoNull(item.getValue())));
        }

        private void setChecd(KeyValueEntity selectedItem) {
            for (KeyValueEntity type : map.keySet()) {
                if (selectedItem == type) {
                    map.put(type, true);
                } else {
                    map.put(type, false);
                }
            }
            refresh();
        }
    }

    public void show() {
        mCloseDialog.show();
    }

    public interface OnReviewListener {
        public void onReviewComplete(String status, String remark);
    }
}
