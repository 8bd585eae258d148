/*
 * Shows a modal dialog of store-closing reasons loaded from key-value settings, lets the user tick
 * one, and on save writes a close record for the customer and queues it for upload. Constructing
 * the object builds and shows the dialog at once. The list adapter and the click handler share
 * mSelectItem and map: ticking a box makes that reason the selection and unticks every other
 * entry, and save refuses to proceed until a selection exists.
 */
package net.fentalio.vsfa.v102v.customer.close;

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

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.ButtonEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v020v.sync.SyncService;

/**
 * 功能：闭店原因展示对话框
 */

public class CustomerCloseReasonDialog implements View.OnClickListener {
    private Activity mContext;
    private Dialog mCloseDialog;//对话框
    private List<KeyValueEntity> mExpenditureList = new ArrayList<>();//闭店原因列表
    private EditText edtCloseReason;
    /**
     * Currently ticked reason, or null; the checkbox listeners set and clear it, and save requires
     * it.
     */
    private KeyValueEntity mSelectItem;
    /**
     * Tick state for each reason, read by the adapter whenever rows are redrawn; setChecd compares
     * entries by reference.
     */
    private Map<KeyValueEntity, Boolean> map = new HashMap<>();
    private String mCustomerTID;

    /**
     * @param context  用于显示对话框的Activity
     */
    public CustomerCloseReasonDialog(Activity context, String customerTID) {
        mContext = context;
        // This must run before initPopuptWindow, which builds both the adapter and the tick map
        // from this list.
        mExpenditureList.addAll(getReasonList());//复制到自己的list防止改变原始list
        mSelectItem = null;
        mCustomerTID = customerTID;
        initPopuptWindow();

    }
    private static List<KeyValueEntity> getReasonList(){
        return SCM04_LesseeKey.getKeyValueEntityList("C224");
    }

    public void dismiss() {
        Dialog closeDialog = mCloseDialog;
        // Does nothing when the dialog was never built or is already hidden, so the close, cancel
        // and save paths can all call it.
        if (closeDialog == null || !closeDialog.isShowing())
            return;
        closeDialog.dismiss();
    }

    public void initPopuptWindow() {
        // 加载对话框的布局文件
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.close_reason_dialog, null, false);
        TextView txvTitle = (TextView) contentView.findViewById(R.id.txvTitle);
        txvTitle.setText(R.string.label_close_customer);
        ((ListView) contentView.findViewById(R.id.lvAddCost)).setAdapter(new AddCostAdapter(mContext, mExpenditureList));//设置列表数据
        // 设置所有监听

        contentView.findViewById(R.id.tvClose).setOnClickListener(this);

        for (int i = 0; i < mExpenditureList.size(); i++) {
            KeyValueEntity cost = mExpenditureList.get(i);
            String key = cost.getKey();
            //将所有的CheckBox的选中状态保存在MAP中，防止刷新ListView时遗漏数据
            map.put(cost, key.equals(mSelectItem!=null?TextUtils.valueOfNoNull(mSelectItem.getKey()):""));
        }
        edtCloseReason = (EditText) contentView.findViewById(R.id.edtRemark);
        edtCloseReason.setHint("请输入"+ "闭店原因");
        contentView.findViewById(R.id.btnSave).setOnClickListener(this);
        ButtonEx cancelButton = (ButtonEx) contentView.findViewById(R.id.btnCancle);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        mCloseDialog = new Dialog(mContext, R.style.return_sales_stocksatus_dialog_Style);
        mCloseDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside touches do not cancel the dialog; the close, cancel and save handlers dismiss
        // it.
        mCloseDialog.setCanceledOnTouchOutside(false);
        mCloseDialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvClose:
            case R.id.btnCancle:
                dismiss();
                break;
            case R.id.btnSave://提交闭店申请
                // Without a ticked reason a toast is shown and the dialog stays open.
                if (mSelectItem == null) {
                    ToastEx.makeTextAndShowLong(mContext.getString(R.string.info_NotChooseReason));
                    break;
                }
                // The free-text remark is optional, may be empty, and is stored as CheckRemark.
                String closeReason = edtCloseReason.getText().toString();
                BAIXIANG01_CustomerCloseEntity customerCloseEntity = new BAIXIANG01_CustomerCloseEntity();
                // One random UUID is used as the record's TID, as the key of the upload entry and
                // as the argument to the sync service, which ties the three together.
                String tid = RandomUtils.getRrandomUUID();
                customerCloseEntity.setValue("TID", tid);
                // New requests start as not deleted and not yet checked.
                customerCloseEntity.setValue("IsDelete", "0");
                customerCloseEntity.setValue("IsCheck", "0");
                customerCloseEntity.setValue("SubmitDate", VSfaInnerClock.getCurrentDateTime4DB());
                customerCloseEntity.setValue("SubmitAccountID", VSfaConfig.getLastLoginEntity().getAccountID());
                customerCloseEntity.setValue("SubmitPersonID", VSfaConfig.getLastLoginEntity().getPersonID());
                customerCloseEntity.setValue("CustomerID", mCustomerTID);
                customerCloseEntity.setValue("CloseKey", mSelectItem.getKey());
                customerCloseEntity.setValue("CheckRemark", closeReason);

                BAIXIANG01_CustomerCloseEntity.CustomerDao dao = new BAIXIANG01_CustomerCloseEntity.CustomerDao(mContext);
                // The row is stored locally first; the upload entry then names the table and this
                // TID, and the sync service is started for the CloseCustomer task.
                dao.save(customerCloseEntity);
                //上传
                SyncTaskManager.createUploadData(tid, "BAIXIANG01_CustomerClose", tid);
                SyncService.startUploadDataService(mContext, "CloseCustomer", tid);
                dismiss();
                break;
            default:
                break;
        }
    }

    // 闭店原因列表的 Adapter
    private class AddCostAdapter extends BaseAdapterEx3<KeyValueEntity> {
        public AddCostAdapter(Context context, List<KeyValueEntity> data) {
            super(context, R.layout.addcost_dialog_item, data);
        }

        @Override
        public void convertView(ViewHolder viewHolder, final KeyValueEntity item) {
            CheckBox rbCheckBox = viewHolder.getCheckBox(R.id.rd_cost);

            // 先取消监听，设置值之后再设置监听，意思是只允许操作或逻辑改变
            rbCheckBox.setOnCheckedChangeListener(null);
            // map.get returns a Boolean that is unboxed here, so every item shown must already
            // have an entry in map or this line throws.
            rbCheckBox.setChecked(map.get(item));
            rbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking makes this item the selection and unticks all others through
                    // setChecd, which gives single-choice behaviour.
                    if (isChecked) {
                        mSelectItem = item;
                        setChecd(item);
                    } else {
                            // Unticking clears the selection entirely, so save will demand a
                            // choice again.
                            map.put(item, false);
                        mSelectItem = null;
                    }
                }
            });
            rbCheckBox.setText(TextUtils.valueOfNoNull(TextUtils.valueOfNoNull(item.getValue())));
        }

        //遍历取消所有其他CheckBox
        private void setChecd(KeyValueEntity item) {
            for (KeyValueEntity bean : map.keySet()) {
                // Comparison is by reference, so only the instance bound to this row becomes true.
                if (item == bean) {
                    map.put(bean, true);
                } else {
                    map.put(bean, false);
                }
            }
            // Redraws the list so the other rows show their cleared boxes; convertView reapplies
            // map without firing the listeners.
            refresh();
        }

    }
}
