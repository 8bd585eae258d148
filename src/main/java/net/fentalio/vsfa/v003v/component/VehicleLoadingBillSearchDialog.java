package net.fentalio.vsfa.v003v.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.vsfa.R;

/**
 * 装卸车单据筛选: pick a person and a vehicle number (or "全部") among those of the bills of the list; OK
 * filters the list's adapter by them. The choices come from the adapter's getExtraData()
 * ({person names, vehicle numbers}).
 */
public class VehicleLoadingBillSearchDialog extends Dialog {
    private final BaseAdapterEx<?> mAdapter;
    private Spinner mSpnPerson;
    private Spinner mSpnVehicle;

    public VehicleLoadingBillSearchDialog(Context context, BaseAdapterEx<?> adapter) {
        super(context);
        mAdapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("筛选");
        Context context = getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView txvPerson = new TextView(context);
        txvPerson.setText("人员");
        layout.addView(txvPerson);
        mSpnPerson = new Spinner(context);
        layout.addView(mSpnPerson);
        TextView txvVehicle = new TextView(context);
        txvVehicle.setText("车牌号");
        layout.addView(txvVehicle);
        mSpnVehicle = new Spinner(context);
        layout.addView(mSpnVehicle);
        Button btnOk = new Button(context);
        btnOk.setText("确定");
        btnOk.setOnClickListener(v -> {
            mAdapter.filter(String.valueOf(mSpnPerson.getSelectedItem()), String.valueOf(mSpnVehicle.getSelectedItem()));
            dismiss();
        });
        layout.addView(btnOk);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshData();
    }

    /** Reloads the choices from the bills now in the list. */
    @SuppressWarnings("unchecked")
    public void refreshData() {
        if (mSpnPerson == null) return;
        List<String> persons = new ArrayList<>();
        List<String> vehicles = new ArrayList<>();
        String all = getContext().getString(R.string.label_text_All);
        persons.add(all);
        vehicles.add(all);
        Object extra = mAdapter.getExtraData();
        if (extra instanceof Object[] && ((Object[]) extra).length >= 2) {
            persons.addAll((List<String>) ((Object[]) extra)[0]);
            vehicles.addAll((List<String>) ((Object[]) extra)[1]);
        }
        mSpnPerson.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, persons));
        mSpnVehicle.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, vehicles));
    }
}
