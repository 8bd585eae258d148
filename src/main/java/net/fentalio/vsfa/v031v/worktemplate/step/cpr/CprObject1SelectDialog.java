/*
 * Shows a modal list of CPR objects with check boxes and a name filter, and hands the chosen
 * objects to a listener. The dialog can't be cancelled by touching outside or pressing back; it
 * closes only through its Sure or Cancel button. mLastCheckedList is the selection the adapter's
 * check boxes read and write. setLastCheckedList can preset it, and Sure passes that same list to
 * the listener.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CprSimpleObjectEntity;

public class CprObject1SelectDialog extends BaseDialog implements View.OnClickListener,TextWatcher {
    private final List<CprSimpleObjectEntity> listData;
    private final OnReceiverCheckedObjectListener listener;
    /**
     * Shared by the dialog and its inner adapter; membership uses the list's contains, so matching
     * depends on the entity's equality.
     */
    private final List<CprSimpleObjectEntity> mLastCheckedList = new ArrayList<>();
    private EditText edtCprObjectName;
    private ListView listView;
    private InnerAdapter cprObject1Adapter;
    private Button btnSure;
    private Button btnClear;
    private Button btnCancel;

    public CprObject1SelectDialog(Context context, List<CprSimpleObjectEntity> listData,OnReceiverCheckedObjectListener listener) {
        super(context);
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
        this.listener = listener;
        this.listData = listData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_cpr_1_select_dialog);
        TextView txvTitle =  findViewById(R.id.txvTitle);
        txvTitle.setText("添加");

        edtCprObjectName=findViewById(R.id.edtCprObjectName);
        // The listener is attached before the adapter exists, which is why afterTextChanged checks
        // for a null adapter.
        edtCprObjectName.addTextChangedListener(this);
        listView=findViewById(R.id.listCprObjects);
        btnSure=findViewById(R.id.btnSure);
        btnClear=findViewById(R.id.btnClear);
        btnCancel=findViewById(R.id.btnCancel);

        btnSure.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The adapter is built with the application context and the caller's list, so filtering
        // works over that list.
        cprObject1Adapter = new InnerAdapter(VSfaApplication.getInstance(), R.layout.work_cpr_1_select_list_items, listData);
        listView.setAdapter(cprObject1Adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSure:
                // The listener receives the dialog's own selection list, not a copy.
                listener.onReceiveCheckedObject1List(mLastCheckedList);
                dismiss();
                break;
            case R.id.btnClear:
                // Only clears the selection and redraws the boxes; the dialog stays open and the
                // listener is not called.
                mLastCheckedList.clear();
                cprObject1Adapter.refresh();
                break;
            case R.id.btnCancel:
                // Closes without notifying the listener, so the caller's earlier selection stays
                // as it was.
                cancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //返回键不做处理，只能通过按钮关闭
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(cprObject1Adapter == null){
            return;
        }
        // Each edit refilters the list by the full current text.
        cprObject1Adapter.filter(s.toString());
    }

    public interface OnReceiverCheckedObjectListener{
        void onReceiveCheckedObject1List(List<CprSimpleObjectEntity> entities);
    }

    public class InnerAdapter extends BaseAdapterEx2<CprSimpleObjectEntity> implements CompoundButton.OnCheckedChangeListener {
        public InnerAdapter(Context context, int layoutId, List<CprSimpleObjectEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, CprSimpleObjectEntity data) {
            // The row layout's root view must be a CheckBox; its tag carries the entity so
            // onCheckedChanged can find it.
            CheckBox cb = (CheckBox)convertView;
            cb.setText(data.Name);
            cb.setTag(data);

            // Detaching the listener first stops a recycled box from firing onCheckedChanged while
            // its state is reset, which would add or remove the wrong item.
            cb.setOnCheckedChangeListener(null);
            if(mLastCheckedList !=null  && mLastCheckedList.contains(data)){
                cb.setChecked(true);
            }else{
                cb.setChecked(false);
            }
            cb.setOnCheckedChangeListener(this);
            return convertView;
        }

        @Override
        protected List<CprSimpleObjectEntity> performFiltering(List<CprSimpleObjectEntity> listData, CharSequence constraintString, Object... params) {
            // Empty text returns the full list. Otherwise the match is a case-sensitive substring
            // of Name, so "Cola" matches "Diet Cola" but not "cola".
            if(TextUtils.isEmpty(constraintString)){
                return listData;
            }
            List<CprSimpleObjectEntity> filteredList = new ArrayList<>();
            for(CprSimpleObjectEntity item:listData){
                if(item.Name.contains(constraintString)){
                    filteredList.add(item);
                }
            }
            return filteredList;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CprSimpleObjectEntity data =  (CprSimpleObjectEntity)buttonView.getTag();
            if(isChecked){
                // The contains checks keep the selection free of duplicates and stop removal of
                // items that were never in it.
                if(!mLastCheckedList.contains(data)){
                    mLastCheckedList.add(data);
                }
            }else{
                if(mLastCheckedList.contains(data)){
                    mLastCheckedList.remove(data);
                }
            }

        }
    }

    public void setLastCheckedList(List<CprSimpleObjectEntity> list){
        // Replaces the selection with the given items; the list must not be null.
        mLastCheckedList.clear();
        mLastCheckedList.addAll(list);
    }
}
