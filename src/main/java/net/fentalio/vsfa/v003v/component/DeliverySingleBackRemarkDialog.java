/*
 * Shows a dialog where the user picks one reason from a list and types a remark for a delivery
 * order, then, on confirm, writes both back into that order and hands it to a callback. The
 * constructor chooses the starting selection, onCreate builds the views, and the inner adapter
 * draws one checkbox per reason. All of them share a single selection in mSelectItem, which
 * onClick reads when committing.
 */
package net.fentalio.vsfa.v003v.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v104v.work.entity.MS92_DeliveryOrderEntity;

public class DeliverySingleBackRemarkDialog extends BaseDialog implements View.OnClickListener
{
    private Context mContext;
    private MS92_DeliveryOrderEntity mOrderEntity;
    private EditText edtRemark;
    private List<KeyValueEntity> mReasonList = new ArrayList<KeyValueEntity>();
    /**
     * The single selected reason, shared by the constructor, every adapter row and onClick. Only
     * its key is compared, so it need not be an element of the list; null means nothing is
     * selected.
     */
    private KeyValueEntity mSelectItem;
    private IRemarkCallback mCallback;

    private DeliveryReasonAdapter adapter;
    public DeliverySingleBackRemarkDialog(Context context, MS92_DeliveryOrderEntity entity, List<KeyValueEntity> reasonList, IRemarkCallback callback)
    {
        super(context);
        mOrderEntity = entity;
        mCallback = callback;
        mReasonList = reasonList;
        mContext = context;
        String FailedTypeKey = entity.getFailedTypeKey();
        String FailedTypeRemark = entity.getSingleBackRemark();

        // An order that already has a failed type key keeps it as the selection, and the row with
        // that key shows as checked. Otherwise the first reason is preselected, and a null or
        // empty list leaves no selection.
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(FailedTypeKey)){
            KeyValueEntity item = new KeyValueEntity();
            item.setKey(FailedTypeKey);
            item.setValue(FailedTypeRemark);
            mSelectItem = item;
        } else {
            if(mReasonList != null && !mReasonList.isEmpty()){
                mSelectItem = mReasonList.get(0);
            }
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delivery_order_single_back);
        initView();
    }

    private void initView(){
        edtRemark = (EditText) findViewById(R.id.edtRemark);
        edtRemark.setText(TextUtils.valueOfNoNull(mOrderEntity.getSingleBackRemark()));
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
        ListView lvDelivery = (ListView) findViewById(R.id.lvDelivery);
        adapter = new DeliveryReasonAdapter(mContext, mReasonList);
        lvDelivery.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        // Every click ends in dismiss, but only Confirm writes to the order, so Cancel and the
        // close icon discard the edits.
        int id = view.getId();
        switch (id)
        {
            case R.id.btnConfirm:
                mOrderEntity.setOrderStatusKey("05");
                // With no selection the order keeps whatever failed type key it already had; the
                // status key and the remark are set in either case.
                if(mSelectItem != null){
                    mOrderEntity.setFailedTypeKey(mSelectItem.getKey());
                }
                mOrderEntity.setSingleBackRemark(TextUtils.valueOfNoNull(edtRemark.getText().toString().trim()));

                // The callback gets the same entity object, already changed in place.
                mCallback.changeDeliveryStatus(mOrderEntity);
                break;
        }
        dismiss();
    }

    private class DeliveryReasonAdapter extends BaseAdapterEx3<KeyValueEntity>{

        /**
         * 默认初始化
         * 会将对应list设置到Adapter中
         *
         * @param context      数据上下文Context
         * @param listRawData  原始数据
         */
        public DeliveryReasonAdapter(Context context,List<KeyValueEntity> listRawData){
            super(context,R.layout.addcost_dialog_item, listRawData);
        }

        @Override
        public void convertView(ViewHolder viewHolder, final KeyValueEntity item)
        {
            CheckBox checkBox = viewHolder.getCheckBox(R.id.rd_cost);
            // setChecked fires the listener, so the old one is removed first; otherwise a reused
            // row would run the previous item's listener and overwrite mSelectItem.
            checkBox.setOnCheckedChangeListener(null);
            if(mSelectItem == null){
                checkBox.setChecked(false);
            } else {
                // Only the row whose key equals the selected key is checked, which makes the list
                // act as single choice.
                if(item.getKey().equals(mSelectItem.getKey())){
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // Unchecking a row leaves mSelectItem unchanged; checking one moves the
                    // selection, and the adapter refresh that follows redraws the rows against it.
                    if(isChecked) {
                        mSelectItem = item;
                    }
                    adapter.refresh();
                }
            });
            checkBox.setText(TextUtils.valueOfNoNull(TextUtils.valueOfNoNull(item.getValue())));
        }
    }

    public interface IRemarkCallback{

        void changeDeliveryStatus(MS92_DeliveryOrderEntity orderEntity);
    }
}
