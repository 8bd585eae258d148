/*
 * Asks for a reason before a customer-addition approval is rejected. A spinner offers reasons from
 * the lessee key list "C282", and choosing one copies its value into the remark box, which the
 * user can still edit. Save requires a non-blank remark, passes it to the listener set by
 * setOnSaveListener and then dismisses the dialog. Close and Cancel end the dialog without calling
 * the listener.
 */
package net.fentalio.vsfa.v102v.customer.approval.added;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;

public class AddedApprovalNoPassDialog extends BaseDialog {
    /**
     * May be null; Save then only dismisses.
     */
    private Runnable1<String> mOnSaveListener;

    public AddedApprovalNoPassDialog(Context context) {
        super(context);
        // The back key and outside touches do not close the dialog; only its buttons do.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.customer_added_approval_nopass_dialog);

        this.getView(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddedApprovalNoPassDialog.this.cancel();
            }
        });

        ArrayAdapter<KeyValueEntity> spinnerAdapter = new ArrayAdapter<KeyValueEntity>(
                this.getContext(),
                R.layout.spinner_text_view_only,
                SCM04_LesseeKey.getKeyValueEntityList("C282")
                );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spiReason = (Spinner) this.findViewById(R.id.spiReason);
        spiReason.setAdapter(spinnerAdapter);
        // Each new selection, including the spinner's first one, overwrites whatever remark text
        // was typed.
        spiReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//选中原因时填入备注
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if(item != null){
                    AddedApprovalNoPassDialog.this.getEditText(R.id.edtRemark).setText(((KeyValueEntity)item).getValue());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.getView(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddedApprovalNoPassDialog.this.cancel();
            }
        });
        this.getView(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
    }

    private void onSaveClick(){
        // A blank or whitespace-only remark shows a toast and keeps the dialog open.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(this.getEditText(R.id.edtRemark).getText())){
            ToastEx.makeTextAndShowShort("请选择或输入不通过的原因");
            return ;
        }
        if(this.mOnSaveListener != null){
            // The listener receives the remark as a String.
            this.mOnSaveListener.run(TextUtils.valueOfNoNull(this.getEditText(R.id.edtRemark).getText()));
        }
        this.dismiss();
    }

    /**
     * Returns this so callers can chain show().
     */
    public AddedApprovalNoPassDialog setOnSaveListener(Runnable1<String> onSaveListener){this.mOnSaveListener = onSaveListener;return this;}
}
