/*
 * Lists return-goods applications and lets the user start a new one or open an existing one,
 * building on the shared unloading list screen. The right title button goes to warehouse
 * selection, row taps go to a detail screen, and the online query is narrowed by the selected bill
 * status and the logged-in account. Each path picks the multi-unit or single-unit next screen from
 * the same lessee setting.
 */
package net.fentalio.vsfa.v110v.vehicle.unloading.applybill;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.VehicleGiveBackEntity;
import net.fentalio.vsfa.v110v.vehicle.LoadingUnloadingVehicleManager;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;
import net.fentalio.vsfa.v110v.vehicle.unloading.UnloadingBaseListActivity;

/**
 * 申请还货
 */
public class UnloadingApplyBillListActivity extends UnloadingBaseListActivity {
    @Override
    protected void initView_TitleBar() {
        super.initView_TitleBar();
        // The base title bar is set up first, then the right button is shown and relabelled so it
        // can start a new return application.
        getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
        getTextView(R.id.btnRight).setText(R.string.label_text_Unload);
        getTextView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View view) {
                // A return can only be applied for while the vehicle is out, so otherwise an error
                // box is shown and no screen is opened.
                if (!LoadingUnloadingVehicleManager.isOutVehicle(mContext)) {
                    MessageUtils.showErrorMessageBox(mContext, null, getString(R.string.label_info_NoReturnToApply), false);
                    return;
                }
                Intent intent = new Intent(mContext, SelectWareHouseActivity2.class);
                // All extras this list was started with are copied over, so warehouse selection
                // gets the same context plus the target class and the return-application flag.
                intent.putExtras(UnloadingApplyBillListActivity.this.getIntent());
                // Warehouse selection is given the next screen's class name; only that class
                // differs between the two branches, and the return flag is set to true in both.
                if (CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
                    intent.putExtra("跳转到下一个类的key", UnloadingApplyBillAddOrEditActivity_MPU.class.getName());
                    intent.putExtra("是否申请还货操作key", true);
                }else{
                    intent.putExtra("跳转到下一个类的key", UnloadingApplyBillAddOrEditActivity.class.getName());
                    intent.putExtra("是否申请还货操作key", true);
                }
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's entity is serialised to JSON for the detail screen, together with the
        // current status filter, where a null status becomes a non-null string.
        VehicleGiveBackEntity detail = mInnerListAdapter.getItem(position);
        Intent intent=null;
        if (CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
            intent = new Intent(this, UnloadingApplyBillDetailActivity_MPU.class);
            intent.putExtra("还货单状态key", TextUtils.valueOfNoNull(mSelectedBillStatus));
            intent.putExtra("接受外界传递的卸货json对象", VehicleGiveBackEntity.jsonVehicle2Json(detail));
        } else {
            intent = new Intent(this, UnloadingApplyBillDetailActivity.class);
            intent.putExtra("还货单状态key", TextUtils.valueOfNoNull(mSelectedBillStatus));
            intent.putExtra("接受外界传递的卸货json对象", VehicleGiveBackEntity.jsonVehicle2Json(detail));
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected JsonObject requestOnline_getArgs() {
        JsonObject args = new JsonObject();
        // The status filter is sent as its string form, so a null status becomes the text "null"
        // rather than an empty value.
        args.addProperty("Status", String.valueOf(mSelectedBillStatus));
        args.addProperty("BelongAccountID", VSfaApplication.getInstance().getLoginEntity().getAccountID());
        return args;
    }
}
