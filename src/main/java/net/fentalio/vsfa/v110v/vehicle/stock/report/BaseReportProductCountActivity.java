package net.fentalio.vsfa.v110v.vehicle.stock.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.IStateManager;
import net.fentalio.vsfa.v001v.common.IStateManagerMapper;

/**
 * 按客户录入商品数量并在线提交的基类(库存上报、收货确认): 先选客户(SelectReportCustomerListActivity),
 * 再用库存上报的商品录入页(ReportProductStockFragment)录入, 提交到子类给出的接口。
 */
public abstract class BaseReportProductCountActivity extends VSfaBaseActivity implements IStateManagerMapper {
    /** true 时只列出经销商客户 */
    public static final String EXTRA_KEY_BOL_IS_JXS_ONLY = SelectReportCustomerListActivity.EXTRA_KEY_BOL_IS_JXS_ONLY;

    private ReportProductStockManager mStateManager;
    private ReportProductStockFragment mFragment;
    private String mCustomerID;
    private String mCustomerName;

    protected abstract int getTitleName();

    protected abstract String getWebApiActionName();

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IStateManager> T getStateManager(Class<T> clazz) {
        return (T) getStateManager();
    }

    public ReportProductStockManager getStateManager() {
        if (mStateManager == null) mStateManager = new ReportProductStockManager(getClass().getSimpleName());
        return mStateManager;
    }

    @Override
    public void finish() {
        getStateManager().clear();
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_product_count_activity);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(getTitleName());
        getTextView(R.id.btnRight).setText(R.string.label_commit);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                onSaveClick();
            }
        });
        getStateManager().clear();
        pickCustomer();
    }

    private void pickCustomer() {
        Intent intent = new Intent(mContext, SelectReportCustomerListActivity.class);
        intent.putExtra(SelectReportCustomerListActivity.EXTRA_KEY_BOL_IS_JXS_ONLY, getIntent().getBooleanExtra(EXTRA_KEY_BOL_IS_JXS_ONLY, false));
        startActivityForResult(intent, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != RESULT_OK || data == null) {
                    finish();
                    return;
                }
                mCustomerID = data.getStringExtra(SelectReportCustomerListActivity.INTENT_EXTRA_KEY_NAME_CUSTOMER_ID);
                mCustomerName = data.getStringExtra(SelectReportCustomerListActivity.INTENT_EXTRA_KEY_NAME_CUSTOMER_NAME);
                getTextView(R.id.txvCustomerName).setText(mCustomerName);
                showFragment();
            }
        });
    }

    private void showFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("\u901a\u8fc7getArguments()\u4f20\u9012\u8fc7\u6765\u7684\u62dc\u8bbf\u8bb0\u5f55\uff08VisitRecord\uff09\u5bf9\u5e94KEY", "");
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237ID", mCustomerID);
        bundle.putString("\u62dc\u8bbf\u7684\u5ba2\u6237\u540d\u79f0", mCustomerName);
        bundle.putString("\u8bb0\u5f55\u5f53\u524dFragment\u6240\u5c5e\u7684WorkStep\u7684ID", "");
        mFragment = new ReportProductStockFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    private void onSaveClick() {
        if (mFragment == null) {
            return;
        }
        mFragment.onSave();
        List<String> errors = getStateManager().check(this, new Bundle());
        if (errors != null && !errors.isEmpty()) {
            MessageUtils.showOkMessageBox(mContext, getString(R.string.info_warn_msg), TextUtils.join("\n", errors));
            return;
        }
        ReportProductStockNeedSaveData data = getStateManager().getNeedSaveData();
        if (data == null || data.ReportStockProducts.isEmpty()) {
            ToastEx.show(R.string.label_order_empty_warning);
            return;
        }
        new AsyncGetInterface<>(mContext, getWebApiActionName(),
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncBaseEntity response) {
                        if (response == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, getString(R.string.label_Erro_Msg), response.Message);
                        } else {
                            ToastEx.show(R.string.label_Submitted_successfully);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, AsyncBaseEntity.class)
                .addRequestParams("CustomerID", mCustomerID)
                .addRequestParams("CustomerName", mCustomerName)
                .addRequestParams("PersonName", VSfaApplication.getInstance().getLoginEntity().getPersonName())
                .addRequestParams("Details", JsonUtils.toJson(data.ReportStockProducts))
                .execute();
    }
}
