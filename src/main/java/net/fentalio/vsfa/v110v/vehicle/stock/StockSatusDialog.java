/*
 * Shows a dialog of radio buttons, one per stock status in VSfaConfig's status map, with the entry
 * matching the status passed in already selected. Checking a different row stores its key and
 * value, reports them to the listener at once and dismisses the dialog. Confirm reports the
 * current key with its value looked up in the map, and Cancel closes without reporting.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class StockSatusDialog extends BaseDialog implements View.OnClickListener{
    private List<KeyValueEntity> mStockSatusList = new ArrayList<>();
    private ListView lv;
    /**
     * Stays -1 when the passed key matches no entry, which leaves every radio button unchecked.
     */
    private int mSelectedIndex = -1;
    /**
     * Captured when the dialog object is built and used only by Confirm to look up the value for
     * the selected key. A key missing from the map gives null.
     */
    private Map<String, String> mStockSatusMap = VSfaConfig.getStockSatusMap();
    private String mSelectedStatusKey;
    private String mSelectedStatusValue;
    private OnStatusChangeListener mOnStatusChangeListener;


    public StockSatusDialog(Context context, String status, OnStatusChangeListener listener)
    {
        super(context);
        mSelectedStatusKey = status;
        mOnStatusChangeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Map.Entry<String, String> entry : VSfaConfig.getStockSatusMap().entrySet()) {
            KeyValueEntity keyValue = new KeyValueEntity();
            keyValue.setKey(entry.getKey());
            keyValue.setValue(entry.getValue());
            mStockSatusList.add(keyValue);
        }

        //获取已选状态的索引
        for(int i=0;i<mStockSatusList.size();i++)
        {
            // Compares with equals on the list key, so a null passed status matches nothing. The
            // loop has no break, but map keys are unique, so at most one index matches.
            if(mStockSatusList.get(i).getKey().equals(mSelectedStatusKey))
                mSelectedIndex = i;
        }

        setContentView(R.layout.work_stock_satus_dialog);
        TextView txvTitle = (TextView)findViewById(R.id.txvTitle);
        txvTitle.setText("产品状态");
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        lv = (ListView)findViewById(R.id.lv);
        lv.setAdapter(new StatusAdapter(getContext(),mStockSatusList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                this.cancel();
                break;
            case R.id.btnConfirm:
               if(mOnStatusChangeListener!=null)
                   mOnStatusChangeListener.onStatusChange(mSelectedStatusKey,mStockSatusMap.get(mSelectedStatusKey));
                this.dismiss();
                break;
        }
    }

    class StatusAdapter extends BaseAdapterEx2<KeyValueEntity>{

        public StatusAdapter(Context context, List<KeyValueEntity> dataSource) {
            super(context, R.layout.stock_satus_item_radio, dataSource);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent, KeyValueEntity itemData) {
            // The cast requires each row view to be a RadioButton, which the item layout passed to
            // super has to supply.
            RadioButton radioButton = (RadioButton)convertView;
            radioButton.setText(itemData.getValue());
            radioButton.setTag(itemData.getKey());
            // The listener is set before setChecked runs, so checking the preselected row in code
            // fires it too, and the index guard stops that from reporting and dismissing. Setting
            // the listener again on every call also replaces one left on a reused row view.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked && mSelectedIndex!=position)
                    {
                        mSelectedIndex = position;
                        mSelectedStatusKey = mStockSatusList.get(mSelectedIndex).getKey();
                        mSelectedStatusValue = mStockSatusList.get(mSelectedIndex).getValue();
                        if(mOnStatusChangeListener!=null)
                            mOnStatusChangeListener.onStatusChange(mSelectedStatusKey,mSelectedStatusValue);
                        dismiss();
                    }

                }
            });
            //选中已选的状态
            if( mSelectedIndex==position)
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
            return convertView;
        }

    }

    /**
     * Called from both the radio-button pick and the Confirm button, each time with a status key
     * and its display value.
     */
    public interface OnStatusChangeListener
    {
       public void onStatusChange(String statusKey,String statusValue);
    }
}
