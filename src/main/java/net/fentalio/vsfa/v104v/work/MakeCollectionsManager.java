/*
 * Keeps the in-progress state of a collection step in the preferences store of
 * WorkBaseStateManager, and on save turns that state into finance records. The screens write
 * amounts, cost entries, a write-off value, error messages and related-step markers through the
 * setters, and each setter commits at once. check() blocks the step while stored errors or
 * related-step markers exist. save() reads the stored values back, builds fee and trade-note
 * entities, writes them through their DAOs and queues each set with SyncTaskManager. It writes the
 * bill header only when the net paid amount is non-zero.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v007v.print.MakeCollectionsPrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.FinanceTableFactory;
import net.fentalio.vsfa.v104v.work.entity.MS223_FinanceFeeEntity;
import net.fentalio.vsfa.v104v.work.entity.MS38_CustomerTradeNoteEntity;
import net.fentalio.vsfa.v104v.work.entity.MS99_CustomerBillEntity;

public class MakeCollectionsManager extends WorkBaseStateManager {
    private static final String SP_KEY_CUSTOMER_BALANCE = "SP_KEY_CUSTOMER_BALANCE";
    private static final String SP_KEY_ERROR_LIST = "SP_KEY_ERROR_LIST";
    private static final String SP_KEY_CUSTOMER_ID = "SP_KEY_CUSTOMER_ID";
    private static final String SP_KEY_VISIT_ID = "SP_KEY_VISIT_ID";
    private static final String SP_KEY_COST_DATA = "SP_KEY_COST_DATA";
    private static final String SP_KEY_PRIVILEGE = "SP_KEY_PRIVILEGE";//核销
    private static final String SP_KEY_Bill_Number = "SP_KEY_Bill_Number";//单据的流水号
    /**
     * Public so other code can read or write the same flag. When the key is absent,
     * isCostOffsetReceivables reports true.
     */
    public static final String SP_KEY_COST_OFFSET_RECEIVABLES_KEY = "SP_KEY_COST_OFFSET_RECEIVABLES_KEY";//费用是否抵扣应收

    /**
     * The stored key is the literal text on the right, not a name with the SP_KEY_ prefix, so data
     * saved under it must keep this exact value.
     */
    private static final String SP_KEY_RELATEDWORKSTEPDATAMAYBECHANGEDLIST = "RelatedWorkStepDataMaybeChangedList";

    public MakeCollectionsManager(String custId) {
        super(custId, "MakeCollectionsData");
    }

    public MakeCollectionsManager() {
        super("MakeCollectionsData");
    }

    @Override
    public List<String> check(Context context, Bundle bundle) {
        // Stored errors take precedence and are returned as they are. The related-step markers are
        // consulted only when there are no errors, and null means the step passes.
        List<String> errorStrings = getErrorList();
        if (errorStrings != null && !errorStrings.isEmpty()) return errorStrings;
        List<String> relatedList = getRelatedWorkStepDataMaybeChangedList();
        if (relatedList != null && !relatedList.isEmpty()){
            // One fixed message is returned however many related steps are recorded. The markers
            // stay until setRelatedWorkStepDataMaybeChangedList clears them.
            return Collections.singletonList("相关单据可能已变更,需前往该界面再次确认");
        }
        return null;
    }

    public String getBillNumber() {
        String billNumber = getString(SP_KEY_Bill_Number, "");
        //生成单据的流水号
        if (TextUtils.isEmptyOrOnlyWhiteSpace(billNumber)) {
            billNumber = VSfaConfig.getSerialNumber();
            putString(SP_KEY_Bill_Number, billNumber).commit();
        }
        return billNumber;
    }

    public List<MakeCollectionsFragment.MoneyEntity> getCostList() {
        List<MakeCollectionsFragment.MoneyEntity> costList = new ArrayList<>();
        // When nothing is stored, the result is an empty list, so the cost loop in save() runs
        // zero times.
        String jsonString = mPreferences.getString(SP_KEY_COST_DATA, null);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(jsonString)) {
            Type type = new TypeToken<ArrayList<MakeCollectionsFragment.MoneyEntity>>() {
            }.getType();
            costList = JsonUtils.fromJson(jsonString, type);
        }
        return costList;
    }

    public void setCostList(List<MakeCollectionsFragment.MoneyEntity> costList) {
        // A null or empty list removes the key instead of storing an empty JSON array, and
        // getCostList then falls back to a new empty list.
        if (costList == null || costList.size() == 0) {
            remove(SP_KEY_COST_DATA).commit();
            return;
        }
        String jsonString = JsonUtils.toJson(costList);
        putString(SP_KEY_COST_DATA, jsonString).commit();
    }

    public String getCustomerQianKuan() {
        // Returns an empty string when no balance was stored.
        return getString(SP_KEY_CUSTOMER_BALANCE, "");
    }

    public void setCustomerQianKuan(String customerQianKuan) {
        // Blank input removes the key, so reads fall back to the empty default.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(customerQianKuan)) {
            remove(SP_KEY_CUSTOMER_BALANCE).commit();
            return;
        }
        putString(SP_KEY_CUSTOMER_BALANCE, customerQianKuan).commit();
    }

    public List<String> getErrorList() {
        List<String> errorList = new ArrayList<>();
        // Read with a null default so that a missing key yields the new empty list rather than a
        // parse of an empty string.
        String jsonString = getString(SP_KEY_ERROR_LIST, null);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(jsonString)) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            errorList = JsonUtils.fromJson(jsonString, type);
        }
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        // A null or empty list removes the key, which lets check() pass this test.
        if (errorList == null || errorList.size() == 0) {
            remove(SP_KEY_ERROR_LIST).commit();
        } else {
            String jsonString = JsonUtils.toJson(errorList);
            putString(SP_KEY_ERROR_LIST, jsonString).commit();
        }
    }

    public NeedSavedData getNeedSavedData() {
        // Stored as JSON under the literal key "NeedSavedData". save() handles a null result by
        // skipping all payment lines.
        return getObjectFromJson("NeedSavedData", NeedSavedData.class);
    }

    public void setNeedSavedData(NeedSavedData needSavedData) {
        putObjectAsJson("NeedSavedData", needSavedData).commit();
    }

    public String getPrivilege() {
        return getString(SP_KEY_PRIVILEGE, "");
    }

    public void setPrivilege(String privilege) {
        // Unlike the other setters, this stores blank values as they are. save() parses the value
        // with a fallback of 0, so blank means no write-off.
        putString(SP_KEY_PRIVILEGE, privilege).commit();
    }

    public List<String> getRelatedWorkStepDataMaybeChangedList() {
        List<String> relatedList = new ArrayList<>();
        String jsonString = getString(SP_KEY_RELATEDWORKSTEPDATAMAYBECHANGEDLIST, null);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(jsonString)) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            relatedList = JsonUtils.fromJson(jsonString, type);
        }
        return relatedList;
    }

    public void setRelatedWorkStepDataMaybeChangedList(List<String> relatedList) {
        if (relatedList == null || relatedList.size() == 0) {
            remove(SP_KEY_RELATEDWORKSTEPDATAMAYBECHANGEDLIST).commit();
        } else {
            String jsonString = JsonUtils.toJson(relatedList);
            putString(SP_KEY_RELATEDWORKSTEPDATAMAYBECHANGEDLIST, jsonString).commit();
        }
    }

    public String getUnChongDiAccountName() {
        return TextUtils.valueOfNoNull(getString("UnChongDiAccountName", ""));
    }

    public void setUnChongDiAccountName(String unChongDiAccountName) {
        if (TextUtils.isEmptyOrOnlyWhiteSpace(unChongDiAccountName)) {
            remove("UnChongDiAccountName").commit();
            return;
        }
        putString("UnChongDiAccountName", unChongDiAccountName).commit();
    }

    public boolean isCostOffsetReceivables() {
        // Cost offsetting defaults to on when the flag was never set.
        return getBoolean(SP_KEY_COST_OFFSET_RECEIVABLES_KEY, true);
    }

    public void setCostOffsetReceivables(boolean costOffsetReceivables) {
        putBoolean(SP_KEY_COST_OFFSET_RECEIVABLES_KEY, costOffsetReceivables).commit();
    }

    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        // The bill header is built first because every trade-note line takes it as its parent. It
        // carries the customer, visit, vehicle and shared bill number.
        MS99_CustomerBillEntity customerBillEntity = FinanceTableFactory.createCustomerBillEntity(getCustomerId(bundle), getVisitRecordID(bundle), VSfaConfig.getVehicleID(mContext), getBillNumber());
        List<MS38_CustomerTradeNoteEntity> jieSuanDetailItemList = new ArrayList<>();
        BigDecimal totalPaidMoney = new BigDecimal(0);
        NeedSavedData needSavedData = getNeedSavedData();
        if (needSavedData != null && needSavedData.JieSuanModelList != null && needSavedData.JieSuanModelList.size() > 0) {
            MS38_CustomerTradeNoteEntity item;
            double price;
            double abs;
            // A single counter numbers the receipt and payment lines together. For example,
            // account A receives 100 and pays 30, and account B receives 50: the lines get indexes
            // 0, 1 and 2, and the total is 100 - 30 + 50 = 120.
            int i = 0;
            for (JieSuanModel jieSuan : needSavedData.JieSuanModelList) {
                price = Utils.obj2double(jieSuan.ShouKuan, 0);
                // A zero or unparsable amount creates no line and adds nothing to the total.
                if (price != 0) {//收款金额
                    totalPaidMoney = totalPaidMoney.add(Utils.obj2BigDecimal(price, 0));
                    item = FinanceTableFactory.createCustomerTradePayEntity(customerBillEntity, price, jieSuan.Key, i++);
                    jieSuanDetailItemList.add(item);
                }

                price = Utils.obj2double(jieSuan.FuKuan, 0);
                if (price != 0) {//付款金额(负增收)
                    // Payments are stored as negative receipts. A FuKuan of "30" becomes a line of
                    // -30 and lowers the total by 30.
                    abs = price * -1;
                    totalPaidMoney = totalPaidMoney.add(Utils.obj2BigDecimal(abs, 0));
                    item = FinanceTableFactory.createCustomerTradePayEntity(customerBillEntity, abs, jieSuan.Key, i++);
                    jieSuanDetailItemList.add(item);
                }
            }
        }

        List<MS223_FinanceFeeEntity> financeFeeEntityList = new ArrayList<>();
        List<MakeCollectionsFragment.MoneyEntity> costList = getCostList();
        for (MakeCollectionsFragment.MoneyEntity costItem : costList) {
            // Each stored cost entry becomes one fee record carrying the stored offset flag, its
            // category, its owner key, its remark and the stored account name.
            MS223_FinanceFeeEntity financeFeeEntity = FinanceTableFactory.createFinanceFeeEntity(customerBillEntity.getCustomerID(), costItem.getCategoryKey(), costItem.getMoney(), getVisitRecordID(bundle), isCostOffsetReceivables());
            financeFeeEntity.setProductBelongKey(costItem.getBelongKey());
            financeFeeEntity.setRemark(costItem.getRemark());
            financeFeeEntity.setClearAccountID(getUnChongDiAccountName());
            financeFeeEntityList.add(financeFeeEntity);
        }
        double hexiao = Utils.obj2double(getPrivilege(), 0);//核销

        // A write-off of "20" becomes a fee of -20 under category "07". It is always flagged as
        // offsetting, whatever the stored flag says.
        if (hexiao != 0) {
            hexiao = hexiao * -1;
            financeFeeEntityList.add(FinanceTableFactory.createFinanceFeeEntity(customerBillEntity.getCustomerID(), "07", NumberUtils.getPrice(hexiao), getVisitRecordID(bundle), true));
        }

        // When there is nothing to write, the method reports success without any database write or
        // upload.
        if (financeFeeEntityList.isEmpty() && jieSuanDetailItemList.isEmpty()) return true;

        // Fees are saved and queued before the trade notes, and both calls run even when one of
        // the lists is empty.
        MS223_FinanceFeeEntity.DAO financeFeeDAO = new MS223_FinanceFeeEntity.DAO(context);
        financeFeeDAO.save(financeFeeEntityList);
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS223_FinanceFee", "TID", financeFeeEntityList);
        MS38_CustomerTradeNoteEntity.DAO customerTradePayDAO = new MS38_CustomerTradeNoteEntity.DAO(context);
        customerTradePayDAO.save(jieSuanDetailItemList);
        SyncTaskManager.createUploadData(getVisitRecordID(bundle), "MS38_CustomerTradeNote", "TID", jieSuanDetailItemList);

        // The header is written only for a non-zero net amount. Receiving 50 and paying 50 on the
        // same visit saves the trade notes but no MS99 header.
        if (totalPaidMoney.compareTo(BigDecimal.ZERO)!=0) {//当且仅当客户实际实收金额(已是负数情况)不为0时,才上传客户单据明细
            customerBillEntity.setPaidMoney(NumberUtils.getPrice(totalPaidMoney));
            MS99_CustomerBillEntity.DAO customerBillDAO = new MS99_CustomerBillEntity.DAO(context);
            customerBillDAO.save(customerBillEntity);
            SyncTaskManager.createUploadData(context, getVisitRecordID(bundle), "MS99_CustomerBill", customerBillEntity.getTID());
        }
        return true;
    }

    public void whenOnRelatedWorkStepDataMaybeChanged(String relatedWorkStep) {
        // Each step name is added at most once. Storing a non-empty list makes check() fail until
        // the list is cleared.
        List<String> relatedList = getRelatedWorkStepDataMaybeChangedList();
        if(relatedList == null){
            relatedList = new ArrayList<>();
            relatedList.add(relatedWorkStep);
        }else if(!relatedList.contains(relatedWorkStep)) {
            relatedList.add(relatedWorkStep);
        }
        setRelatedWorkStepDataMaybeChangedList(relatedList);
    }

    /**
     * Serialized as one JSON value through putObjectAsJson, so changes to these fields affect data
     * already stored under "NeedSavedData".
     */
    public static class NeedSavedData {
        public ArrayList<JieSuanModel> JieSuanModelList;
        public MakeCollectionsPrintTemplate PrintTemplate;
        public String UserInput收款金额;
        public BigDecimal m现金支付默认值;
    }

    /**
     * Amounts are kept as strings and parsed only in save(), where blank or zero values are
     * skipped.
     */
    public static class JieSuanModel {
        public String Key;
        public String ShouKuan;//收款
        public String FuKuan;//付款

        public static JieSuanModel newInstance(MakeCollectionsJieSuanViewModel jieSuanViewModel) {
            JieSuanModel item = new JieSuanModel();
            item.Key = jieSuanViewModel.get结算账户Key();
            item.ShouKuan = jieSuanViewModel.getShouKuan收款金额();
            item.FuKuan = jieSuanViewModel.getFuKuan付款金额();
            return item;
        }
    }

    /**
     * Payment method codes, kept as two-digit strings.
     */
    public static class PayType {
        public static final String PAY_CASH = "01";//现金
        public static final String PAY_BALANCE = "02";//余额
        public static final String PAY_TRANSFER = "03";//转账
        public static final String PAY_CUSTOMER_PROCEEDS = "06";

    }

    /**
     * Payment purpose codes, kept as two-digit strings.
     */
    public static class PaymentType {
        /**
         * 01 销售付款(应收)
         */
        public static final String PAYMENT_SALES = "01";
        /**
         * 02 销售退款(应收-销售退款)
         */
        public static final String PAYMENT_SALES_RETURN = "02";
        /**
         * 03 订单付款(应收-订货订单)
         */
        public static final String PAYMENT_ORDER = "03";
    }
}
