package net.fentalio.vsfa.v114v.jmlxlsb.add;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderSelectProductActivity_JMLXLSB;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_CommonAdapter;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_SelectOrgActivity;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.TS87_SalePutProductEntity;

/**
 * Enters a sales report (销量申报) for one organization, or edits one (extra "主表ID"): the
 * products with their counts, and the other fees (MS284 types, cash or month). The draft stays
 * in JMLXLSB_StateManager until it is saved. Saving writes MS214_SalePut, TS87_SalePutProduct and
 * TS121_SalePutFeeDetail and uploads them. The single-store order screens build on it and save
 * an order instead (save()).
 */
public class JMLXLSB_AddOrEditActivity extends VSfaBaseActivity {
    public static final String EXTRA_KEY_STR_MS214_ID = "主表ID";
    protected static final int REQUEST_CODE_SELECT_ORG = 30000;
    protected JMLXLSB_CommonAdapter mAdapter;
    protected JMLXLSB_OtherFeeItemsAdapter mOtherFeeItemsAdapter;

    /** The product lines' adapter (the products and rates of the report). */
    protected JMLXLSB_CommonAdapter onCreate_newCommonAdapter() {
        return new JMLXLSB_CommonAdapter(this);
    }

    /** Whether a new report's draft is kept (JMLXLSB_StateManager) for the next visit. */
    protected boolean isKeepDraft() {
        return true;
    }

    /** The kind of report kept in MS214 PutType, by which each list shows its own: 01 销量上报. */
    protected String getPutType() {
        return "01";
    }

    protected String getEditMs214Id() {
        return getIntent().getStringExtra(EXTRA_KEY_STR_MS214_ID);
    }

    protected boolean isInEditMode() {
        return TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getEditMs214Id());
    }

    /** The organization of the report being edited. */
    protected String getEditOrgId() {
        return MS214_SalePutEntity.DAO.getOrgIdByMs214Id(getEditMs214Id());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jml_xlsb_add);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.BtnRRight1).setText(R.string.label_save);
        getTextView(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> errorList = mAdapter.checkIsOk4Save();
                if (!errorList.isEmpty()) {
                    MessageUtils.showOkMessageBox(mContext, "无法保存", android.text.TextUtils.join("\n", errorList));
                    return;
                }
                save();
            }
        });

        mAdapter = onCreate_newCommonAdapter();
        mAdapter.setOnTotalAmountChangedListener(new Runnable1<String>() {
            @Override
            public void run(String totalAmount) {
                getTextView(R.id.txvFenChengAmount).setText(totalAmount);
                getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(mAdapter.getTotalSaleAmount()));
            }
        });
        if (isInEditMode()) {
            mAdapter.setSelectedOrgId(getEditOrgId());
        } else if (JMLXLSB_CommonAdapter.isOrgManager() && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(VSfaConfig.getUserSelectedOrgIdAtJMLXLSB())) {
            mAdapter.setSelectedOrgId(VSfaConfig.getUserSelectedOrgIdAtJMLXLSB());
        }
        // Only a manager of several organizations picks one, and only while no product is listed.
        getView(R.id.txvSelectOrg).setVisibility(JMLXLSB_CommonAdapter.isOrgManager() && !isInEditMode() ? View.VISIBLE : View.GONE);
        getView(R.id.txvSelectOrg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.mSelectedSKUList.size() > 0) {
                    MessageUtils.showOkMessageBox(mContext, "不能选择经销商", "因为产品清单不为空.");
                    return;
                }
                startActivityForResult(new Intent(mContext, JMLXLSB_SelectOrgActivity.class), REQUEST_CODE_SELECT_ORG);
            }
        });
        getView(R.id.btn_add_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderSelectProductActivity_JMLXLSB.class);
                intent.putStringArrayListExtra(OrderSelectProductActivity_JMLXLSB.EXTRA_KEY_SELECTED_PRODUCT_IDS, mAdapter.mSelectedSKUList);
                intent.putStringArrayListExtra(OrderSelectProductActivity_JMLXLSB.EXTRA_KEY_ALLOWED_PRODUCT_IDS, new ArrayList<>(mAdapter.mProductIdAndEntityMap.keySet()));
                startActivityForResult(intent, JMLXLSB_CommonAdapter.REQUEST_CODE_SELECT_PRODUCT);
            }
        });
        getEditText(R.id.edSearch).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAdapter.filter(s.toString());
            }
        });
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setAdapter(mAdapter);

        mOtherFeeItemsAdapter = new JMLXLSB_OtherFeeItemsAdapter(this);
        ListView lsvOtherFee = (ListView) findViewById(R.id.lsvOtherFee);
        lsvOtherFee.setAdapter(mOtherFeeItemsAdapter);
        lsvOtherFee.setOnItemClickListener(new OnItemClickListenerEx<JMLXLSB_OtherFeeItem>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, final JMLXLSB_OtherFeeItem item) {
                new JMLXLSB_AddOrEditOtherFeeItemDialog(mContext, mOtherFeeItemsAdapter.mSelectedFeeItemList, new JMLXLSB_AddOrEditOtherFeeItemDialog.OnOtherFeeItemChangedListener() {
                    @Override
                    public void onOtherFeeItemSelected(JMLXLSB_OtherFeeItem newItem) {
                        mOtherFeeItemsAdapter.replace(item, newItem);
                    }

                    @Override
                    public void onOtherFeeItemDeleted() {
                        mOtherFeeItemsAdapter.delete(item);
                    }
                }).show(item);
            }
        });
        getView(R.id.btnAddOtherFee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new JMLXLSB_AddOrEditOtherFeeItemDialog(mContext, mOtherFeeItemsAdapter.mSelectedFeeItemList, new JMLXLSB_AddOrEditOtherFeeItemDialog.OnOtherFeeItemChangedListener() {
                    @Override
                    public void onOtherFeeItemSelected(JMLXLSB_OtherFeeItem newItem) {
                        mOtherFeeItemsAdapter.add(newItem);
                    }

                    @Override
                    public void onOtherFeeItemDeleted() {
                    }
                }).show();
            }
        });

        initData();
        if (isInEditMode()) {
            mOtherFeeItemsAdapter.restoreWhenInEditMode(getEditMs214Id());
        } else if (isKeepDraft()) {
            mAdapter.restoreFromCache();
            mOtherFeeItemsAdapter.restoreFromCache();
        }
        mOtherFeeItemsAdapter.refresh();
        mAdapter.refreshTotalAmount();
        mAdapter.refresh();
        onCreate_OnOrgIdSelected();
    }

    /**
     * Loads the products; in edit mode, the lines of the report being edited.
     */
    protected void initData() {
        mAdapter.initData();
        if (!isInEditMode()) {
            return;
        }
        for (TS87_SalePutProductEntity entity : new TS87_SalePutProductEntity.DAO(mContext).getListById(getEditMs214Id())) {
            ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(entity.getProductID());
            if (productEntity == null) continue;
            if (!mAdapter.mSelectedSKUList.contains(productEntity.getSKU())) {
                mAdapter.mSelectedSKUList.add(productEntity.getSKU());
            }
            mAdapter.mSelectedProductIdAndCountMap.put(entity.getProductID(), Utils.obj2int(entity.getCount(), 0));
            mAdapter.mSelectedProductIdAndPriceMap.put(entity.getProductID(), Utils.obj2BigDecimal(entity.getSalePrice(), 0.0));
        }
    }

    /** Shows the organization chosen (title and picker). */
    public void onCreate_OnOrgIdSelected() {
        getTextView(R.id.txvSelectOrg).setText(mAdapter.getSelectedOrgName());
        getTextView(R.id.txvTitle).setText(TextUtils.isEmptyOrOnlyWhiteSpace(mAdapter.getSelectedOrgName())
                ? getString(R.string.label_work_jml_xlsb)
                : String.format("%s(%s)", getString(R.string.label_work_jml_xlsb), mAdapter.getSelectedOrgName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JMLXLSB_CommonAdapter.REQUEST_CODE_SELECT_PRODUCT) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_SELECT_ORG && resultCode == Activity.RESULT_OK && data != null) {
            String selectedOrgId = data.getStringExtra(JMLXLSB_SelectOrgActivity.RESULT_EXTRA_KEY_STR_SELECTED_ORG_ID);
            mAdapter.setSelectedOrgId(selectedOrgId);
            VSfaConfig.setUserSelectedOrgIdAtJMLXLSB(selectedOrgId);
            initData();
            onCreate_OnOrgIdSelected();
        }
    }

    /** A new report's draft is kept for the next visit. */
    @Override
    public void onBackPressed() {
        if (!isInEditMode() && isKeepDraft()) {
            mAdapter.save2cache();
            mOtherFeeItemsAdapter.save2cache();
        }
        super.onBackPressed();
    }

    /**
     * Writes the report (MS214, status 01), its product lines (TS87, with each unit's commission)
     * and other fees (TS121) and uploads them; an edited report keeps its TID and number of lines
     * is written again.
     */
    protected void save() {
        try {
            String ms214Id = isInEditMode() ? getEditMs214Id() : RandomUtils.getRrandomUUID();
            BigDecimal sumCoin = BigDecimal.ZERO;
            List<TS87_SalePutProductEntity> productList = new ArrayList<>();
            for (String sku : mAdapter.mSelectedSKUList) {
                for (String productId : new String[]{sku, mAdapter.getBigProductIdBySKU(sku)}) {
                    Integer count = productId == null ? null : mAdapter.mSelectedProductIdAndCountMap.get(productId);
                    if (count == null || count <= 0) continue;
                    ProductEntity productEntity = mAdapter.mProductIdAndEntityMap.get(productId);
                    TS87_SalePutProductEntity line = new TS87_SalePutProductEntity();
                    line.setTID(RandomUtils.getRrandomUUID());
                    line.setSalePutID(ms214Id);
                    line.setProductID(productId);
                    line.setProductName(productEntity.getProductName());
                    line.setProductUnit(productEntity.getProductUnit());
                    line.setCount(NumberFormatUtils.getInt(count));
                    line.setSalePrice(mAdapter.getCurrentPrice(productEntity));
                    line.setCoin(NumberFormatUtils.getPrice(new BigDecimal(count).multiply(mAdapter.getRate(productId))));
                    line.setModuleNumber(productEntity.getProductNumber());
                    line.setPutType("01");
                    line.setUseTypeKey("01");
                    line.setIsDelete("0");
                    productList.add(line);
                }
                sumCoin = sumCoin.add(mAdapter.getFenChengAmount(sku));
            }
            List<ContentValues> feeList = new ArrayList<>();
            for (JMLXLSB_OtherFeeItem item : mOtherFeeItemsAdapter.mSelectedFeeItemList) {
                BigDecimal amount = Utils.obj2BigDecimal(item.Amount, 0.0);
                sumCoin = Utils.obj2int(item.Operation, 1) < 0 ? sumCoin.subtract(amount) : sumCoin.add(amount);
                ContentValues fee = new ContentValues();
                fee.put("TID", RandomUtils.getRrandomUUID());
                fee.put("MS214ID", ms214Id);
                fee.put("SalePutFeeTypeKey", item.Key);
                fee.put("IsCash", item.IsCash ? "1" : "0");
                fee.put("Coin", item.Amount);
                fee.put("IsDelete", "0");
                feeList.add(fee);
            }

            MS214_SalePutEntity ms214 = new MS214_SalePutEntity();
            ms214.setTID(ms214Id);
            ms214.setOrgID(mAdapter.getSelectedOrgId());
            ms214.setPutAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
            ms214.setPutPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
            ms214.setPutPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
            ms214.setPutDate(VSfaInnerClock.getCurrentDateTime4DB());
            ms214.setStatusKey("01");
            ms214.setValue("PutType", getPutType());
            ms214.setSumCoin(NumberFormatUtils.getPrice(sumCoin));
            ms214.setIsDelete("0");

            String taskId = RandomUtils.getRrandomUUID();
            if (isInEditMode()) {
                List<String> oldLineIds = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM TS87_SalePutProduct WHERE IsDelete = 0 AND SalePutID = ?1", ms214Id));
                DBHelper.execSQLByArgs("UPDATE TS87_SalePutProduct SET IsDelete = 1 WHERE SalePutID = ?1", ms214Id);
                SyncTaskManager.createUploadData(taskId, "TS87_SalePutProduct", oldLineIds);
                List<String> oldFeeIds = DBHelper.getStringList(DBHelper.getCursorByArgs("SELECT TID FROM TS121_SalePutFeeDetail WHERE IsDelete = 0 AND MS214ID = ?1", ms214Id));
                DBHelper.execSQLByArgs("UPDATE TS121_SalePutFeeDetail SET IsDelete = 1 WHERE MS214ID = ?1", ms214Id);
                SyncTaskManager.createUploadData(taskId, "TS121_SalePutFeeDetail", oldFeeIds);
            }
            new MS214_SalePutEntity.DAO(mContext).save(ms214);
            SyncTaskManager.createUploadData(mContext, taskId, MS214_SalePutEntity.TABLE_NAME, ms214Id);
            new TS87_SalePutProductEntity.DAO(mContext).save(productList);
            SyncTaskManager.createUploadData(taskId, "TS87_SalePutProduct", "TID", productList);
            List<String> feeIds = new ArrayList<>();
            for (ContentValues fee : feeList) {
                DBHelper.insertOrReplace("TS121_SalePutFeeDetail", fee);
                feeIds.add(fee.getAsString("TID"));
            }
            SyncTaskManager.createUploadData(taskId, "TS121_SalePutFeeDetail", feeIds);
            SyncService.startUploadDataService(mContext, "TiChengJi", taskId);

            if (isKeepDraft()) mAdapter.mCache.clear();
            ToastEx.makeTextAndShowLong("保存成功!");
            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception ex) {
            LogEx.e("JMLXLSB_AddOrEditActivity", "save", ex);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", String.valueOf(ex.getMessage()), false);
        }
    }
}
