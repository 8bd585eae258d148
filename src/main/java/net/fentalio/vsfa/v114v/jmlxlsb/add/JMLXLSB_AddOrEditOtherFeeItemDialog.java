/*
 * Runs a dialog that adds or edits one fee item and reports the result to a listener. The
 * constructor offers only the fee types whose key is not already in the given selection. The user
 * picks a type from a single-choice list, enters an amount and chooses month or cash. The confirm
 * button checks these inputs, dismisses the dialog and passes a new item to the listener. The
 * delete button is shown only by show(item); after the user confirms, it dismisses the dialog and
 * reports the deletion.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.add;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;

/**
 * 新增或修改的其它费用
 * @see R.layout#jml_xlsb_add_other_fee_dialog
 */
public class JMLXLSB_AddOrEditOtherFeeItemDialog extends BaseDialog {
    public interface OnOtherFeeItemChangedListener{
        void onOtherFeeItemSelected(JMLXLSB_OtherFeeItem amountKey);
        void onOtherFeeItemDeleted();
    }
    private final OnOtherFeeItemChangedListener mListener;
    private final List<MS284_SalePutFeeTypeEntity> mTypeList = new ArrayList<>();
    /**
     * Keys already taken by selectedList are removed from the choices, so a type cannot be picked
     * twice; a null or empty selectedList leaves every type from the DAO available.
     */
    public JMLXLSB_AddOrEditOtherFeeItemDialog(Context context, List<JMLXLSB_OtherFeeItem> selectedList, OnOtherFeeItemChangedListener listener ) {
        super(context);
        mListener = listener;
        final List<String> strings = new ArrayList<>();
        if(selectedList != null && selectedList.size() > 0) {
            for (JMLXLSB_OtherFeeItem item : selectedList) {
                strings.add(item.Key);
            }
        }
        for (MS284_SalePutFeeTypeEntity entity : new MS284_SalePutFeeTypeEntity.DAO(getContext()).getList()) {
            // Matching is by key string, so a type is dropped even if its entity object differs
            // from the one the item was built from.
            if(!strings.contains(entity.getKey())){
                mTypeList.add(entity);
            }
        }

    }

    /**
     * Stays null until the user picks a type or show(item) rebuilds one from the edited item; the
     * confirm button refuses to proceed while it is null.
     */
    private MS284_SalePutFeeTypeEntity mSelectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_add_other_fee_dialog);
        getView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        getView(R.id.layoutType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(
                        getContext()
                        , "请选择", mTypeList,
                        mSelectedType,
                        new MessageUtils.OnItemDisplayListener<MS284_SalePutFeeTypeEntity>() {
                            @Override
                            public CharSequence onItemDisplay(MS284_SalePutFeeTypeEntity item) {
                                return item.getName();
                            }
                        }, new MessageUtils.OnItemEqualsListener<MS284_SalePutFeeTypeEntity>() {
                            @Override
                            public boolean equals(MS284_SalePutFeeTypeEntity itemLeft, MS284_SalePutFeeTypeEntity itemRight) {
                                return itemLeft.getKey().equals(itemRight.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<MS284_SalePutFeeTypeEntity>() {
                            @Override
                            public void OnSingleItemsSelected(MS284_SalePutFeeTypeEntity selectedItem) {
                                mSelectedType = selectedItem;
                                // A null selection clears the type label instead of throwing.
                                getTextView(R.id.txvType).setText(mSelectedType == null ?null: mSelectedType.getName());
                            }
                        }
                );
            }
        });

        getRadioButton(R.id.rdbCash).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The extra info view is visible only while the cash option is checked.
                getView(R.id.txvInfo).setVisibility(isChecked ? View.VISIBLE:View.GONE);
            }
        });

        getView(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showQuestionMessageBox(mContext, R.string.info_ensure_delete, R.string.label_No, null, R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JMLXLSB_AddOrEditOtherFeeItemDialog.this.dismiss();
                        try {
                            if(mListener != null){
                                mListener.onOtherFeeItemDeleted();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        getView(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (type, then amount, then payment mode) and the first failure
                // shows a toast and keeps the dialog open; for example, an amount of only spaces
                // stops at the second check.
                if (mSelectedType == null) {
                    ToastEx.show("请选择类型");
                    return;
                }
                final CharSequence amountText = getTextView(R.id.edtAmount).getText();
                if(TextUtils.isEmptyOrOnlyWhiteSpace(amountText)){
                    ToastEx.show("请输入金额");
                    return;
                }
                boolean isMonth = getRadioButton(R.id.rdbMonth).isChecked();
                boolean isCash = getRadioButton(R.id.rdbCash).isChecked();
                if(!isMonth && !isCash){
                    ToastEx.show("请选择月结还是现金");
                    return;
                }
                // The dialog is dismissed before the callback, and any Throwable from the listener
                // is only printed, so a failing callback still leaves the dialog closed.
                dismiss();
                try {
                    if(mListener != null){
                        mListener.onOtherFeeItemSelected(new JMLXLSB_OtherFeeItem(mSelectedType, NumberFormatUtils.getPrice(amountText), isCash));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show() {
        // Field setup follows super.show() because a Dialog runs onCreate, and so inflates its
        // views, on its first show.
        super.show();
        getView(android.R.id.button1).setVisibility(View.GONE);
        getTextView(android.R.id.title).setText("新增");
    }

    /**
     * item must not be null. Both radio buttons are set from IsCash, so exactly one is checked
     * when editing starts.
     */
    public void show(JMLXLSB_OtherFeeItem item) {
        super.show();
        mSelectedType = item.newMS284_SalePutFeeTypeEntity();
        getView(android.R.id.button1).setVisibility(View.VISIBLE);
        getTextView(android.R.id.title).setText("编辑");
        getTextView(R.id.txvType).setText(item.Name);
        getTextView(R.id.edtAmount).setText(item.Amount);
        getRadioButton(R.id.rdbCash).setChecked(item.IsCash);
        getRadioButton(R.id.rdbMonth).setChecked(!item.IsCash);
    }
}
