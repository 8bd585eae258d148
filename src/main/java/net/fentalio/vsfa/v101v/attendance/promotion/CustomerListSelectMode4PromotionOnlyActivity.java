/*
 * Customer picker for promotion-only attendance, titled as choosing the terminal to clock in at.
 * Its list comes from CustomerDao.getList4PromotionOnly, and each row is bound by
 * CustomerListAdapter and then passed to hideAllView. In onCreate, the right-hand button opens the
 * promotion-only nearby screen; the button is hidden when the DisableNearby4PromotionOnly setting
 * is true. A customer picked on that screen is written into this activity's intent as id, name and
 * JSON, returned with RESULT_OK, and this screen finishes as well.
 */
package net.fentalio.vsfa.v101v.attendance.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListAdapter;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemActionOrInfoBar;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromSelectModeActivity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;

public class CustomerListSelectMode4PromotionOnlyActivity extends CustomerListSelectModeActivity {
    /**
     * The listener receives whatever this activity later passes to setResult.
     */
    public static void start(AvoidOnActivityResultStarter fromActivity, AvoidOnActivityResultListener listener) {
        fromActivity.startActivityForResult(new Intent(fromActivity.getContext(), CustomerListSelectMode4PromotionOnlyActivity.class), listener);
    }

    @Override
    public List<CustomerEntity> getNewCustomerList() {
        // A new DAO is created on each call, so the promotion-only list is re-read every time this
        // method runs.
        CustomerEntity.CustomerDao customerDao = new CustomerEntity.CustomerDao(mContext);
        return customerDao.getList4PromotionOnly();
    }

    @Override
    protected CustomerListAdapter newInstanceAdapter() {
        return new CustomerListAdapter(mContext){
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder holder, CustomerEntity item) {
                super.convertView(holder, item);
                CustomerListItemActionOrInfoBar.hideAllView(holder);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is read once, at creation, so a later change only takes effect when the
        // activity is created again.
        getTextView(R.id.btnRight).setVisibility(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("DisableNearby4PromotionOnly") ? View.GONE : View.VISIBLE );
        getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerListNearbyFromSelectMode4PromotionOnlyActivity.startActivityForResult(mContext, new CustomerListNearbyFromSelectModeActivity.OnActivityResultListener(){
                    @Override
                    public void onCustomerSelected(CustomerEntity customerEntity) {
                        // The intent that started this activity is reused as the result, so any
                        // extras it already carried are returned along with the three added here.
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("CustomerId", customerEntity.getTID());
                        returnIntent.putExtra("CustomerName", customerEntity.getCustomerName());
                        // The whole entity is serialized to JSON, so callers can rebuild it
                        // without another lookup.
                        returnIntent.putExtra("SelectedCustomerEntityJSON", JsonUtils.toJson(customerEntity));
                        setResult(RESULT_OK, returnIntent); //RESULT_OK是返回成功处理结果，其它为失败
                        // Finishing here means the nearby screen's selection becomes this picker's
                        // result directly.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected CharSequence getDisplayTitle() {
        return "选择打卡的终端";
    }
}
