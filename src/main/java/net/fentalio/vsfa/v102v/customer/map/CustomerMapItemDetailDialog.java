package net.fentalio.vsfa.v102v.customer.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v102v.customer.CustomerDetailOpenHelper;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * 地图上点了某个客户后弹出的概要：名称、地址、电话、距离，可看详情或选中该客户
 */
public class CustomerMapItemDetailDialog extends Dialog implements View.OnClickListener {
    private final CustomerEntity mCustomerEntity;

    public CustomerMapItemDetailDialog(Context context, CustomerEntity customerEntity) {
        super(context);
        mCustomerEntity = customerEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_map_item_detail_dialog);
        ((TextView) findViewById(R.id.txvCustomerName)).setText(mCustomerEntity.getCustomerName());
        ((TextView) findViewById(R.id.txvAddress)).setText(TextUtils.valueOfNoNull(mCustomerEntity.getAddress()));
        ((TextView) findViewById(R.id.txvPhone)).setText(TextUtils.valueOfNoNull(mCustomerEntity.getContactorPhoneOrTel()));
        TextView txvDistance = (TextView) findViewById(R.id.txvDistance);
        double distance = mCustomerEntity.getDistance();
        if (distance < 0) {
            txvDistance.setText(R.string.label_todayvisit_unknown_distance);
        } else if (distance > 1000) {
            txvDistance.setText(MathUtils.round(distance / 1000.0, 2) + " " + getContext().getString(R.string.label_text_Km));
        } else {
            txvDistance.setText(((int) distance) + " " + getContext().getString(R.string.label_text_Meter));
        }
        findViewById(R.id.btnDetail).setOnClickListener(this);
        findViewById(R.id.btnSelect).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDetail) {
            CustomerDetailOpenHelper.start(getContext(), mCustomerEntity.getTID());
        } else if (id == R.id.btnSelect) {
            CustomerMapCallBack.invokeOnCustomerClickEvent(mCustomerEntity);
        }
        dismiss();
    }
}
