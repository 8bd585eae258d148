/*
 * Edits an existing JML/XLSB order through the shared add-or-edit screen. start passes the order
 * header in the intent, and the details are loaded from the database by the order's TID. initData
 * fills the adapter's selected SKUs and per-product counts from those details. save builds a new
 * header, keeping the old order number, and detail rows from the adapter's selection. In one
 * transaction it soft-deletes the old order, writes the new rows and queues all of them for upload
 * under one sync tag, then starts the upload service and finishes with RESULT_OK.
 */
package net.fentalio.vsfa.v107v.order;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sylatia.datasync2.SyncTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderFragment_JML_XLSB;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_StateManager;
import net.fentalio.vsfa.v114v.jmlxlsb.add.JMLXLSB_AddOrEditActivity;

public final class OrderModifyActivity_JML_XLSB extends JMLXLSB_AddOrEditActivity {

    /**
     * 用于Intent传递的订单头
     */
    @NonNull
    public static final String INTENT_EXTRA_KEY_ORDER_ENTITY = "用于Intent传递的订单头";

    /**
     * Both are filled on first use by their getters and should be read through them.
     */
    private MS30_Order mOrderEntity;
    private List<TS08_OrderDetailEntity> mOrderDetailEntityList;

    private MS30_Order getOrderEntity() {
        if (mOrderEntity == null) {
            mOrderEntity = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_ORDER_ENTITY);
        }
        return mOrderEntity;
    }

    /**
     * The organization being edited is the dealer of the original order.
     */
    @Override
    protected String getEditOrgId() {
        return getSelectedOrgId();
    }

    /**
     * Queried once per activity instance; later changes to the stored details are not seen.
     */
    private List<TS08_OrderDetailEntity> getOrderDetailEntityList() {
        if (mOrderDetailEntityList == null) {
            TS08_OrderDetailEntity.OrderDetailEntityDao detailDao = new TS08_OrderDetailEntity.OrderDetailEntityDao(this);
            mOrderDetailEntityList = detailDao.getListDetailByOrderID(getOrderEntity().getTID());
        }
        return mOrderDetailEntityList;
    }

    private String getSelectedOrgId() {
        return getOrderEntity().getDealerID();
    }

    /**
     * mAdapter.initData runs first so the product map is filled before the lookups. Every detail's
     * product ID must be present in mProductIdAndEntityMap. Each product's SKU is added to the
     * selected list at most once.
     */
    @Override
    protected void initData() {
        mAdapter.initData();
        List<TS08_OrderDetailEntity> orderDetailEntityList = getOrderDetailEntityList();
        for (TS08_OrderDetailEntity entity : orderDetailEntityList) {
            String productID = entity.getProductID();
            ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(productID);
            String sku = productEntity.getSKU().equals(productID) ? productID : productEntity.getSKU();
            if (!mAdapter.mSelectedSKUList.contains(sku)) {
                mAdapter.mSelectedSKUList.add(sku);
            }
            // Two details of one product (a sold and a gift row) add up.
            Integer earlierCount = mAdapter.mSelectedProductIdAndCountMap.get(productID);
            // The count goes through BigDecimal with 0.0 as default and is truncated by intValue,
            // so a stored "3.7" adds 3.
            mAdapter.mSelectedProductIdAndCountMap.put(productID, (earlierCount == null ? 0 : earlierCount) + Utils.obj2BigDecimal(entity.getCount(), 0.0).intValue());
        }
    }

    @Override
    protected boolean isInEditMode() {
        return true;
    }

    /**
     * The total passed to the header is the text currently shown in txvTotalAmount, and the new
     * header gets a fresh TID distinct from the old order's.
     */
    @Override
    protected void save() {
        try {
            String organizationID = mAdapter.getSelectedOrgId();
            MS30_Order entity = OrderFragment_JML_XLSB.onSave_getOrderEntity(
                    getOrderEntity().getVisitRecordID(),
                    getOrderEntity().getCustomerID(),
                    getOrderEntity().getCustomerName(),
                    organizationID,
                    VSfaConfig.getSerialNumber(),
                    getTextView(R.id.txvTotalAmount).getText().toString(),
                    1);

            entity.setOrderNumber(getOrderEntity().getOrderNumber());

            // For each SKU a row is made for the SKU itself if it has a count, and another for its
            // big product if that has a count. For example, SKU A with 4 and its big product B
            // with 1 give two rows, both pointing at the new order's TID. Null detail entities are
            // skipped.
            ArrayList<TS08_OrderDetailEntity> result = new ArrayList<>(mAdapter.mSelectedSKUList.size());
            for (String sku : mAdapter.mSelectedSKUList) {
                if (mAdapter.mSelectedProductIdAndCountMap.containsKey(sku)) {
                    ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(sku);
                    int count = mAdapter.mSelectedProductIdAndCountMap.get(sku).intValue();
                    double currentPrice = Utils.obj2double(mAdapter.getCurrentPrice(productEntity), 0.0);
                    final TS08_OrderDetailEntity detailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity, count, currentPrice);
                    if (detailEntity != null) {
                        detailEntity.setOrderID(entity.getTID());
                        result.add(detailEntity);
                    }
                }

                final String bigProductId = mAdapter.getBigProductIdBySKU(sku);
                if (bigProductId != null) {
                    if (mAdapter.mSelectedProductIdAndCountMap.containsKey(bigProductId)) {
                        ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(bigProductId);
                        int count = mAdapter.mSelectedProductIdAndCountMap.get(bigProductId).intValue();
                        double currentPrice = Utils.obj2double(mAdapter.getCurrentPrice(productEntity), 0.0);
                        final TS08_OrderDetailEntity detailEntity = OrderFragment_JML_XLSB.onSave_getOrderDetailEntity(productEntity, count, currentPrice);
                        if (detailEntity != null) {
                            detailEntity.setOrderID(entity.getTID());
                            result.add(detailEntity);
                        }
                    }
                }
            }
            String syncTag = RandomUtils.getRrandomUUID();//本次保存产生的多条数据共用的一个同步标识

            // The delete, the new order, its details and their upload records are written in one
            // transaction, so a failure leaves the original order as it was.
            DBHelper.runInTransaction(new DBHelper.TransactionVoidRunnable() {
                @Override
                public void runInTransaction() throws Exception {
                    // The old order is only flagged with IsDelete = 1, and that change is queued
                    // for upload like the new rows.
                    DBHelper.execSQLByArgs("UPDATE MS30_Order SET IsDelete = 1 WHERE TID = ?1", new Object[]{getOrderEntity().getTID()});
                    SyncTaskManager.createUploadData(getApplicationContext(), syncTag, "MS30_Order", getOrderEntity().getTID());

                    MS30_Order.OrderDao orderDao = new MS30_Order.OrderDao(getApplicationContext());
                    orderDao.saveOrder(Collections.singletonList(entity));
                    SyncTaskManager.createUploadData(getApplicationContext(), syncTag, "MS30_Order", entity.getTID());

                    TS08_OrderDetailEntity.OrderDetailEntityDao detailDao = new TS08_OrderDetailEntity.OrderDetailEntityDao(getApplicationContext());
                    detailDao.save(result);
                    SyncTaskManager.createUploadData(getApplicationContext(), syncTag, "TS08_OrderDetail", "TID", result);
                }
            });

            // Started only after the transaction has run; if anything throws, the catch shows an
            // error box and the activity stays open.
            SyncService.startUploadDataService(getApplicationContext(), "OrderEdit", syncTag);

            mAdapter.mCache.clear();
            ToastEx.makeTextAndShowLong("保存成功!");
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            LogEx.e("JMLXLSB_AddOrEditActivity", "onSave", ex);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
        }
    }

    @Override
    public void onCreate_OnOrgIdSelected() {
        super.onCreate_OnOrgIdSelected();
        getTextView(R.id.txvTitle).setText(String.format("%s(%s)", getString(R.string.label_work_jml_xlsb), getOrderEntity().getCustomerName()));
    }

    /**
     * Clears the JMLXLSB state cache before launching. FLAG_ACTIVITY_NEW_TASK lets a context that
     * is not an Activity start the screen.
     */
    public static void start(Context context, MS30_Order item) {
        JMLXLSB_StateManager.cleanCache();
        Intent intent = new Intent(context, OrderModifyActivity_JML_XLSB.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_EXTRA_KEY_ORDER_ENTITY, item);
        context.startActivity(intent);
    }
}
