/*
 * Runs the new-order screen for one customer, built on the shared add-or-edit base activity.
 * start() reopens this screen directly when the state manager already holds a selected customer.
 * Otherwise it clears the cached state and routes through customer selection, which then opens
 * this class. onCreate picks the customer JSON from the state manager, or from the intent when the
 * stored JSON is empty, before the base setup runs. save() turns the adapter's selected counts
 * into one order header and its detail rows. It stores them locally, queues both for upload under
 * one shared key, and starts the upload service.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.dandian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v031v.worktemplate.entity.WorkCustomerEntity;
import net.fentalio.vsfa.v031v.worktemplate.type03.WorkBySelectCustomerActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_XLSB;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;

public final class OrderAddActivity_JML_XLSB extends JMLXLSB_AddOrEditActivity {
    /**
     * Set in onCreate before super.onCreate; getCustomerEntity parses it and caches the result in
     * mCustomerEntity.
     */
    private String mCustomerEntityJson;
    private WorkCustomerEntity mCustomerEntity;

    public static void start(Context contextActivity) {
        // A customer kept by the state manager means an unfinished session, so the screen reopens
        // on it and skips selection.
        if (JMLXLSB_StateManager.isHadSelectedCustomer()) {
            ToastEx.showLong("已恢复临时保存信息");
            Intent intent = new Intent(contextActivity, OrderAddActivity_JML_XLSB.class);
            contextActivity.startActivity(intent);
        } else {
            // Clears any earlier session's temporary data before a fresh customer is chosen, so it
            // cannot be restored by mistake.
            JMLXLSB_StateManager.cleanCache();
            Intent intent = new Intent(contextActivity, WorkBySelectCustomerActivity.class);
            // These extras tell the selection screen which activity to open after a customer is
            // picked and that it should finish itself.
            intent.putExtra("选择一个客户之后需要跳转到下一个Activity的Class.getName()", OrderAddActivity_JML_XLSB.class.getName());
            intent.putExtra("选择好客户后是否自动Finish掉界面.", true);
            contextActivity.startActivity(intent);
        }
    }

    @Override
    protected boolean isInEditMode() {
        return false;
    }

    /**
     * Parses the JSON only once per instance, so every later call returns the same object; it
     * needs mCustomerEntityJson, which is only set in onCreate.
     */
    private WorkCustomerEntity getCustomerEntity() {
        if (mCustomerEntity == null) {
            mCustomerEntity = JsonUtils.fromJson(getCustomerEntityJson(), WorkCustomerEntity.class);
        }
        return mCustomerEntity;
    }

    private String getCustomerEntityJson() {
        return mCustomerEntityJson;
    }

    private String getCustomerID() {
        return getCustomerEntity().getCustomerID();
    }

    private String getCustomerName() {
        return getCustomerEntity().getCustomerName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JMLXLSB_StateManager stateManager = new JMLXLSB_StateManager();
        // Stored state wins over the intent. Saving the intent's JSON back makes a later start()
        // find the customer and reopen this screen.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(stateManager.getSelectedCustomerEntityJson())) {
            this.mCustomerEntityJson = getIntent().getStringExtra("当前选择客户Entity对应的JSON(通常用于保存在线选择客户保存)");
            stateManager.setSelectedCustomerEntityJson(mCustomerEntityJson);
        } else {
            this.mCustomerEntityJson = stateManager.getSelectedCustomerEntityJson();
        }
        // The customer JSON is set before the base setup, so any customer lookup made during that
        // setup already has data.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate_OnOrgIdSelected() {
        super.onCreate_OnOrgIdSelected();
        // The title is the work label followed by the customer name in parentheses, for example
        // "Label(Customer A)".
        getTextView(R.id.txvTitle).setText(String.format("%s(%s)" , getString(R.string.label_work_jml_xlsb) , getCustomerName() ));
    }

    @Override
    protected void save() {
        try{
            String orgId = mAdapter.getSelectedOrgId();
            // The header total is read from the text currently shown in the total-amount view.
            MS30_Order orderEntity = OrderFragment_JML_XLSB.onSave_getOrderEntity(null, this.getCustomerID(), this.getCustomerName(), orgId, VSfaConfig.getSerialNumber(),
                    getTextView(R.id.txvTotalAmount).getText().toString(), 1);

            // Sized to the selected SKU count, but one SKU can add two rows (its own and its
            // big-unit product), so the list may grow.
            List<TS08_OrderDetailEntity> orderDetailEntityList = new ArrayList<TS08_OrderDetailEntity>(mAdapter.mSelectedSKUList.size());
            for (String sku :mAdapter.mSelectedSKUList) {
                // A SKU gets a detail row only when a count was recorded for it; the price comes
                // from the adapter, with 0 when it cannot be converted.
                if(mAdapter.mSelectedProductIdAndCountMap.containsKey(sku)){
                    ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(sku);
                    TS08_OrderDetailEntity detailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity, mAdapter.mSelectedProductIdAndCountMap.get(sku)
                            , Utils.obj2double(mAdapter.getCurrentPrice(productEntity),0));
                    // Rows the builder returns as null are skipped. Each kept row is linked to the
                    // header through the order TID.
                    if(detailEntity!=null){
                        detailEntity.setOrderID(orderEntity.getTID());
                        orderDetailEntityList.add(detailEntity);
                    }
                }
                // Each SKU's big-unit product is added when it has its own count. Example: SKU A
                // with counts for A and for its big product B gives two rows.
                String bigProductId = mAdapter.getBigProductIdBySKU(sku);
                if(bigProductId!=null && mAdapter.mSelectedProductIdAndCountMap.containsKey(bigProductId)){
                    ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(bigProductId);
                    TS08_OrderDetailEntity detailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity, mAdapter.mSelectedProductIdAndCountMap.get(bigProductId)
                            , Utils.obj2double(mAdapter.getCurrentPrice(productEntity),0));
                    if(detailEntity!=null){
                        detailEntity.setOrderID(orderEntity.getTID());
                        orderDetailEntityList.add(detailEntity);
                    }
                }
            }

            // One random key groups the header and detail uploads, and the sync service is started
            // with that same key.
            String allKey = RandomUtils.getRrandomUUID();
            new MS30_Order.OrderDao(this.getApplicationContext()).saveOrder(Collections.singletonList(orderEntity));
            SyncTaskManager.createUploadData(this.getApplicationContext(), allKey, "MS30_Order",orderEntity.getTID());
            new TS08_OrderDetailEntity.OrderDetailEntityDao(this.getApplicationContext()).save(orderDetailEntityList);
            SyncTaskManager.createUploadData(this.getApplicationContext(), allKey, "TS08_OrderDetail", "TID", orderDetailEntityList);
            SyncService.startUploadDataService(this.getApplicationContext(), "OrderAdd", allKey);

            // Clears the adapter cache only after every write has succeeded; an exception skips
            // this, so the entered data stays for another try.
            mAdapter.mCache.clear();

            ToastEx.makeTextAndShowLong("保存成功!");
            setResult(RESULT_OK);
            finish();
        }catch (Exception ex){
            LogEx.e("JMLXLSB_AddOrEditActivity", "onSave", ex);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(),false);
        }
    }
}
