package net.fentalio.vsfa.v110v.vehicle.loading;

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

/**
 * 装车: 当前业务员的提货单(按状态), 点一行进入提货单详情去装车; 右上"直接装车"不凭提货单装车。
 */
public class LoadingListActivity extends LoadingBaseListActivity {

    @Override
    protected void initView_TitleBar() {
        super.initView_TitleBar();
        getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
        getTextView(R.id.btnRight).setText(R.string.label_text_NewCreate);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                Intent intent = new Intent(mContext, LoadingWithNoBillActivity.class);
                intent.putExtras(LoadingListActivity.this.getIntent());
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
        intent.putExtra(LoadingBaseDetailActivity.EXTRA_INTENT_IS_ONLY_SHOW, isOnlyShow());
        startActivityForResult(intent, 1);
    }

    /** Whether a bill opens only to view (not to load). */
    protected boolean isOnlyShow() {
        return false;
    }

    @Override
    protected JsonObject requestOnline_getArgs() {
        JsonObject args = new JsonObject();
        args.addProperty("Status", mSelectedBillStatus);
        args.addProperty("BelongAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        return args;
    }
}
