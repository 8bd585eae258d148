/*
 * Reuses the customer list screen of CustomerListBaseActivity, listing the customers that
 * CustomerDao returns for the "time" extra. RouteActivity sets that extra from a tapped calendar
 * day.
 */
package net.fentalio.vsfa.v040v.review;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListBaseActivity;

public class RouteCustomerListActivity extends CustomerListBaseActivity {


    /**
     * 该列表项目只需要显示客户
     */
    @Override
    public List<CustomerEntity> getNewCustomerList() {
        CustomerEntity.CustomerDao customerDao=new CustomerEntity.CustomerDao(this);

        // The extra holds the day as yyyy-MM-dd HH:mm:ss SSS; getStringExtra gives null when it is
        // absent.
        return customerDao.getCustomerList(getIntent().getStringExtra("time"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnRight=(Button)findViewById(R.id.btnRight);
        btnRight.setText("地图模式");
        // The button is labelled but stays invisible, so it still takes up its space in the
        // layout.
        btnRight.setVisibility(View.INVISIBLE);
    }
}
