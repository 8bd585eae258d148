package net.fentalio.vsfa.v031v.worktemplate.type05;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;

/**
 * Work template 05, the accompanied visit: the manager picks the subordinate to go with, the
 * subordinate's customers (optionally only today's planned ones) are downloaded from the server,
 * and tapping a customer starts the visit.
 */
public class WorkWithPersonActivity extends VSfaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MS137_WorkTemplateEntity mWorkTemplateEntity;
    private InnerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_with_person);
        mWorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        if (mWorkTemplateEntity == null) {
            ToastEx.showLong("出现未知异常,请重新打开当前页面.");
            finish();
            return;
        }
        getTextView(R.id.txvTitle).setText(mWorkTemplateEntity.getWorkTemplateName());
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.txvPersonName).setOnClickListener(this);
        getButton(R.id.btnRight).setText(R.string.label_text_DownLoad);
        findViewById(R.id.btnRight).setOnClickListener(this);
        InterfaceDownCustomer4WorkType05 state = InterfaceDownCustomer4WorkType05.getInstance();
        ((CheckBox) findViewById(R.id.chkIsOnlyPlan)).setChecked(state.getIsOnlyPlan());
        getTextView(R.id.txvPersonName).setText(state.getSelectPersonName());
        getListView(R.id.listView).setOnItemClickListener(this);
        getListView(R.id.listView).setAdapter(mAdapter = new InnerAdapter(this, state.getDownloadedCustomers()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.txvPersonName:
                selectPerson();
                break;
            case R.id.btnRight:
                download();
                break;
        }
    }

    private void selectPerson() {
        final Map<String, String> persons = DBHelper.getStringMap(DBHelper.getCursorByArgs(R.string.sql_get_subordinate_person_id_and_name,
                VSfaConfig.getLastLoginEntity().getPersonID()));
        if (persons.isEmpty()) {
            ToastEx.makeTextAndShowShort("没有可随访的下属人员");
            return;
        }
        final String[] ids = persons.keySet().toArray(new String[0]);
        final String[] names = persons.values().toArray(new String[0]);
        new android.app.AlertDialog.Builder(this)
                .setTitle("选择随访人员")
                .setItems(names, (dialog, which) -> {
                    InterfaceDownCustomer4WorkType05 state = InterfaceDownCustomer4WorkType05.getInstance();
                    state.setSelectPersonId(ids[which]);
                    state.setSelectPersonName(names[which]);
                    getTextView(R.id.txvPersonName).setText(names[which]);
                })
                .show();
    }

    private void download() {
        InterfaceDownCustomer4WorkType05 state = InterfaceDownCustomer4WorkType05.getInstance();
        if (TextUtils.isEmpty(state.getSelectPersonId())) {
            MessageUtils.showOkMessageBox(this, "随访", "请先选择随访人员");
            return;
        }
        state.setIsOnlyPlan(((CheckBox) findViewById(R.id.chkIsOnlyPlan)).isChecked());
        state.startDownloadAsync(this, mWorkTemplateEntity.getTID(), null, new Runnable1<List<CustomerEntity>>() {
            @Override
            public void run(List<CustomerEntity> customers) {
                mAdapter.setOriginalItems(customers);
                mAdapter.refresh();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomerEntity customer = (CustomerEntity) parent.getAdapter().getItem(position);
        WorkStepManagerActivity.start(this, BundleHelper.getArgs(this), mWorkTemplateEntity.getTID(), customer);
    }

    static class InnerAdapter extends BaseAdapterEx3<CustomerEntity> {
        InnerAdapter(Context context, List<CustomerEntity> list) {
            super(context, R.layout.work_with_person_item, list);
        }

        @Override
        public void convertView(ViewHolder viewHolder, CustomerEntity item) {
            viewHolder.getTextView(R.id.txvCustomerName).setText(item.getCustomerName());
            viewHolder.getTextView(R.id.txvAddress).setText(item.getAddress());
        }
    }
}
