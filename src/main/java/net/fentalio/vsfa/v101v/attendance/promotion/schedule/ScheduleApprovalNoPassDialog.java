/*
 * Modal dialog for entering a reason when an approval is not passed. A spinner of preset reasons
 * fills a remark field, and save hands the remark text to an optional callback. Back and outside
 * touches cannot close it. The close and cancel buttons cancel without calling back, and save
 * calls back and then dismisses.
 */
package net.fentalio.vsfa.v101v.attendance.promotion.schedule;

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
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;

public class ScheduleApprovalNoPassDialog extends BaseDialog {
    public ScheduleApprovalNoPassDialog(Context activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_approval_nopass_dialog);
        getView(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Reasons come from SCM04_LesseeKey under the key given here, and ArrayAdapter shows each
        // entry through its toString().
        ArrayAdapter<KeyValueEntity> spnTypeAdapter = new ArrayAdapter<>(
                getContext(), R.layout.spinner_text_view_only,SCM04_LesseeKey.getKeyValueEntityList("C270"));
        spnTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spiReason = (Spinner)findViewById(R.id.spiReason);
        spiReason.setAdapter(spnTypeAdapter);
        // Picking a reason replaces the whole remark with that reason's value, discarding anything
        // typed. A Spinner normally reports its first selection once laid out, so the remark
        // usually starts with the first reason's value.
        spiReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValueEntity item = (KeyValueEntity)parent.getAdapter().getItem(position);
                if(item != null) {
                    getEditText(R.id.edtRemark).setText(item.getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getView(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        getView(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    private void onSaveClick() {
        // The remark is passed unchanged, even when empty, since nothing validates it. The dialog
        // closes whether or not a listener is set.
        if(mOnSaveListener != null) {
            mOnSaveListener.run(TextUtils.valueOfNoNull(getEditText(R.id.edtRemark).getText()));
        }
        dismiss();
    }

    /**
     * Optional callback that receives the remark; the setter returns this so calls can be chained.
     */
    private Runnable1<String> mOnSaveListener;
    public ScheduleApprovalNoPassDialog setOnSaveListener(Runnable1<String> onSaveListener) {
        mOnSaveListener = onSaveListener;
        return this;
    }
}
