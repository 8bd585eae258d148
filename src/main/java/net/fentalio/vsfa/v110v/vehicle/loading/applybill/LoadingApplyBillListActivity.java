package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleLoadingBillEntity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseDetailActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingBaseListActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingDetailActivity;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingDetailActivity_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;

/**
 * 补货单(装车申请)列表: 右上"新增"先选仓库再填补货单; 点一行查看补货单(待审核的可取消)。
 */
public class LoadingApplyBillListActivity extends LoadingBaseListActivity {

    @Override
    protected void initView_TitleBar() {
        super.initView_TitleBar();
        getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
        getTextView(R.id.btnRight).setText(R.string.label_add_bill);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
                intent.putExtras(LoadingApplyBillListActivity.this.getIntent());
                intent.putExtra("跳转到下一个类的key", CM01_LesseeCM.isEnableMultiProductUnitsMode()
                        ? LoadingApplyBillAddOrEditActivity_MPU.class.getName()
                        : LoadingApplyBillAddOrEditActivity.class.getName());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VehicleLoadingBillEntity bill = mInnerListAdapter.getItem(position);
        Intent intent = new Intent(this, CM01_LesseeCM.isEnableMultiProductUnitsMode() ? LoadingDetailActivity_MPU.class : LoadingDetailActivity.class);
        intent.putExtra(LoadingBaseDetailActivity.EXTRA_INTENT_ON_VHEICLE_LOADING_BILL_JSON, JsonUtils.toJson(bill));
        intent.putExtra(LoadingBaseDetailActivity.EXTRA_INTENT_OF_BILL_STATU_KEY, mSelectedBillStatus);
        intent.putExtra(LoadingBaseDetailActivity.EXTRA_INTENT_IS_ONLY_SHOW, true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected JsonObject requestOnline_getArgs() {
        JsonObject args = new JsonObject();
        args.addProperty("Status", mSelectedBillStatus);
        args.addProperty("BelongAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        return args;
    }
}
