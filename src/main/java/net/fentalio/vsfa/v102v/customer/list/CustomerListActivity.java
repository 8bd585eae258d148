/*
 * Main customer list screen. It fills the shared list from the customers returned by the local
 * data store's full list query. It also adds a header button that opens the nearby-customer screen
 * for a result, and shows that button only to roles with customer-add permission.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

public class CustomerListActivity extends CustomerListBaseActivity {


    @Override
    public List<CustomerEntity> getNewCustomerList()
    {
        // Supplies the rows when the refresh task calls back through the listener interface that
        // the base activity hands it.
        return new CustomerEntity.CustomerDao(mContext).getList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnAdd = ((Button)findViewById(R.id.btnRight));
        btnAdd.setText(R.string.label_add_new);
        // Uses GONE, not INVISIBLE, so the button takes no header space for roles without the
        // permission.
        btnAdd.setVisibility(MenuPermissionConfig.isCurrentRoleHadCustomerAddPermission() ? View.VISIBLE : View.GONE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentJump = new Intent(mContext, CustomerListNearbyActivity_JML.class);
                CustomerListActivity.this.startActivityForResult(intentJump, 0);
            }
        });
    }
}
