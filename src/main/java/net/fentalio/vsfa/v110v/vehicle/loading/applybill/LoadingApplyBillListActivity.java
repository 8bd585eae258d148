package net.fentalio.vsfa.v110v.vehicle.loading.applybill;

import android.content.Intent;
import android.view.View;

import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v110v.vehicle.loading.LoadingListActivity;
import net.fentalio.vsfa.v110v.vehicle.stock.SelectWareHouseActivity2;

/**
 * 补货单(装车申请)列表: 右上"新增"先选仓库再填补货单; 点一行查看补货单(待审核的可取消)。
 */
public class LoadingApplyBillListActivity extends LoadingListActivity {

    @Override
    protected void initView_TitleBar() {
        super.initView_TitleBar();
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
    protected boolean isOnlyShow() {
        return true;
    }
}
