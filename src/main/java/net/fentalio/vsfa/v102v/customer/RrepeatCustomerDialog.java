/*
 * Shows a dialog listing customers in a ListView, each row giving the name, contact and address. A
 * confirm button calls back to the caller, and a cancel button closes the dialog.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseDialog;
import net.fentalio.vsfa.R;

public class RrepeatCustomerDialog extends BaseDialog implements View.OnClickListener {

    private final List<CustomerEntity> listCustomer;
    /**
     * Called on confirm without a null check, so a listener must be supplied.
     */
    CustomerRepeatListener onListener;

    public RrepeatCustomerDialog(Context context, List<CustomerEntity> listCustomer,CustomerRepeatListener onListener) {
        super(context);
        this.listCustomer = listCustomer;
        this.onListener = onListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSure:
                // The dialog does not close itself here; closing it after confirmation is left to
                // the listener.
                onListener.onPositiveListener();
                break;
            case R.id.btnCancel:
                this.cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.customer_repeat_dialog_select);
        DisplayMetrics metrics = new DisplayMetrics();
        Window window = getWindow();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float unitSize = getContext().getResources().getDimension(R.dimen.base_unit_size);
        // Width is the screen width minus two base units and height is 80% of the screen height;
        // for example a 1080x1920 screen with a 16px unit gives 1048x1536.
        window.setLayout((int) (metrics.widthPixels - (unitSize * 2)), (int) (metrics.heightPixels * 0.8));

        ((ListView) findViewById(R.id.listView)).setAdapter(new CustomerRepeatAdapter(getContext(), listCustomer));
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSure).setOnClickListener(this);
    }


    public interface CustomerRepeatListener {
        void onPositiveListener();
    }

    public final class CustomerRepeatAdapter extends BaseAdapterEx3<CustomerEntity> {

        public CustomerRepeatAdapter(Context context, List<CustomerEntity> listSaleOrder) {
            super(context, R.layout.dailywork_customer_item, listSaleOrder);
        }

        @Override
        public void convertView(ViewHolder holder, final CustomerEntity item) {
            // INVISIBLE rather than GONE, so the distance view still takes its space in the shared
            // row layout while showing nothing.
            holder.getView(R.id.tv_distance).setVisibility(View.INVISIBLE);
            ((TextView) holder.getView(R.id.txvCustomerName)).setText(item.getCustomerName());
            ((TextView) holder.getView(R.id.txvCustomerHead)).setText(item.getContactor());
            ((TextView) holder.getView(R.id.tv_adress)).setText(item.getAddress());
        }
    }
}
