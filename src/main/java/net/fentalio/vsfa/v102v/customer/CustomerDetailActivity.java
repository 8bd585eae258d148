package net.fentalio.vsfa.v102v.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.MenuPermissionConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v040v.review.ShowDetailImgsAdapter;
import net.fentalio.vsfa.v102v.customer.close.CustomerCloseHelper;

/**
 * 自己名下客户的详情（本地数据）：按配置显示字段和门店照片，可编辑客户资料、申请闭店
 */
public class CustomerDetailActivity extends VSfaBaseActivity {
    private static final int REQUEST_CODE_EDIT = 1;

    private String mCustomerId;
    private CustomerEntity mCustomerEntity;
    private final List<CM11_BasiceDataConfigEntity> lvShowConfigList = new ArrayList<>();
    private final List<String> mGridViewlistPic = new ArrayList<>();
    private CustomerDetailAdapter mAdapter;
    private GridView mGridViewImages;
    private ShowDetailImgsAdapter mShowDetailImgsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomerId = getIntent().getStringExtra(CustomerDetailOpenHelper.INTENT_EXTRA_KEY_NAME_CUSTOMER_ID);
        mCustomerEntity = TextUtils.isEmpty(mCustomerId) ? null : new CustomerEntity.CustomerDao(this).getCustomerDetail(mCustomerId);
        if (mCustomerEntity == null) {
            ToastEx.makeTextAndShowShort("缺少相关数据无法执行");
            finish();
            return;
        }
        setContentView(R.layout.new_customer_detail);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_customer_detail);
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        findViewById(R.id.btnTakeOver).setVisibility(View.GONE);

        for (CM11_BasiceDataConfigEntity config : new CM11_BasiceDataConfigEntity.DAO(this).getBaseDataConfigByCustormerCategoryKey(mCustomerEntity.getCustormerCategoryKey())) {
            if ("CustormerImage".equals(config.getFieldName()) && "pic".equals(config.getCtlTypeKey())) {
                continue;
            }
            lvShowConfigList.add(config);
        }
        mAdapter = new CustomerDetailAdapter(this, lvShowConfigList, mCustomerEntity);
        ((ListView) findViewById(R.id.lv)).setAdapter(mAdapter);

        mGridViewImages = (GridView) findViewById(R.id.gridView1);
        mShowDetailImgsAdapter = new ShowDetailImgsAdapter(this, mGridViewlistPic);
        mGridViewImages.setAdapter(mShowDetailImgsAdapter);
        mGridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowBigPicActivity.showImage(mContext, mGridViewlistPic, position);
            }
        });
        SyncServiceDwonCustomerImage.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mShowDetailImgsAdapter.refresh();
            }
        });
        refreshGridView();

        View btnEditor = findViewById(R.id.btnEditor);
        btnEditor.setVisibility(MenuPermissionConfig.isCurrentRoleHadCustomerEditPermission() ? View.VISIBLE : View.GONE);
        btnEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDynamicAddActivityOpenHelper.startForResult(mActivity, REQUEST_CODE_EDIT, mCustomerId);
            }
        });

        View btn_close_customer = findViewById(R.id.btn_close_customer);
        btn_close_customer.setVisibility(CustomerCloseHelper.isCanDoIt(mCustomerId) ? View.VISIBLE : View.GONE);
        btn_close_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerCloseHelper.start(mActivity, mCustomerEntity.getTID(), mCustomerEntity.getCustomerName(), mCustomerEntity.getCustomerNumber());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            CustomerEntity customerEntity = new CustomerEntity.CustomerDao(this).getCustomerDetail(mCustomerId);
            if (customerEntity != null) {
                mCustomerEntity = customerEntity;
                mAdapter.setEntity(customerEntity);
                refreshGridView();
            }
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        SyncServiceDwonCustomerImage.unregisterReceiver(this);
        super.onDestroy();
    }

    private void refreshGridView() {
        mGridViewlistPic.clear();
        for (TS25_CustomerPicEntity pic : new TS25_CustomerPicEntity.CustomerPicEntityDao(this).getCustomerPhotosByID(mCustomerId)) {
            mGridViewlistPic.add(pic.getPhotoURL());
        }
        mGridViewImages.setVisibility(mGridViewlistPic.isEmpty() ? View.GONE : View.VISIBLE);
        mShowDetailImgsAdapter.setOriginalItems(mGridViewlistPic);
        mShowDetailImgsAdapter.refresh();
    }
}
