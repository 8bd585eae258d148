package net.fentalio.vsfa.v112v.routemanage;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.List;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v112v.routemanage.entity.RouteCustomerEntity;

/**
 * 已审核(状态 02 通过 / 03 不通过)的路线: 只读查看路线上的客户(列表和地图)。
 */
public class RouteReview4Status0203Activity extends BaseRouteDetailActivity {
    private String mCycleID;

    @Override
    protected void initData() {
        super.initData();
        if (getIntent() != null) {
            mCycleID = getIntent().getStringExtra(RouteApplyActivity.EXTRA_KEY_STR_CYCLE_ID);
        }
    }

    @Override
    protected void initView_RouteNameAndActionBar() {
        super.initView_RouteNameAndActionBar();
        edtRouteName.setEnabled(false);
        btnAddCustomer.setVisibility(View.GONE);
    }

    @Override
    protected View initView_ViewPager_getPageList_getCustomerListView() {
        View view = super.initView_ViewPager_getPageList_getCustomerListView();
        mAdapter.setEditable(false);
        return view;
    }

    @Override
    protected void initView_ViewPager_getPageList_getCustomerListView_EnableDrag(RecyclerView recyclerView) {
        // 只读: 不能拖动排序
    }

    @Override
    protected void initView_TitleBar_initButtonRight(Button btnRight) {
        btnRight.setVisibility(View.GONE);
    }

    @Override
    protected CharSequence initView_TitleBar_getTitle() {
        return getString(R.string.label_text_RouteDetail);
    }

    @Override
    protected void onSaveClick() {
    }

    @Override
    protected void requestCustomerListOnline() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("CycleID", mCycleID);
        jsonObject.addProperty("RouteID", mRouteID);
        jsonObject.addProperty("RouteChangeID", mRouteChangeID);

        new AsyncGetInterface<AsyncResponseRouteCustomer>(this, "Route.Route.GetCustomerList", jsonObject,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncResponseRouteCustomer>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(AsyncResponseRouteCustomer response) {
                        if (null == response) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        } else if (response.isResultHadError()) {
                            ToastEx.makeTextAndShowLong(response.Message);
                        } else {
                            mCustomerListUsed.clear();
                            List<RouteCustomerEntity.RouteCustomers> customerUseTemp = response.Data.getUseCustomers();
                            if (null != customerUseTemp) {
                                mCustomerListUsed.addAll(customerUseTemp);
                            }
                            txvCustomerUsedCount.setText(TextUtils.valueOfNoNull(mCustomerListUsed.size()));
                            mAdapter.notifyDataSetChanged();
                            mWebLayout.reload();
                        }
                    }
                }, AsyncResponseRouteCustomer.class).execute();
    }
}
