/*
 * Entry screen for a new fee agreement for one customer. The user picks one fee item with a count,
 * location and remark, a date range, one exchange product with per-month counts, the owner's phone
 * and a handwritten signature. The date range gives the plan months. The item's count times its
 * customer standard, capped by a standard maximum and scaled in special months, fills each month's
 * count and its upper limit. Views, text watchers, validation and saving all read and write the
 * same keyed maps. Saving writes an agreement row, an optional detail row and one exchange row per
 * month, then queues them for upload, while a draft is kept in a per-screen state store for
 * restore.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v113v.fee.TS122_FeeItemAmountEntity;

/**
 * onCreate builds the fee-item lookup and then the views. When the screen is recreated, the
 * platform calls onRestoreInstanceState after onCreate, and that call refills the freshly built
 * views from the persisted draft.
 */
public class FeeAddActivity extends VSfaBaseActivity {
    private static final String TAG = "FeeAddActivity";
    /**
     * Extra keys used both by the launcher below and by getCustomerId, getCustomerName and
     * getContactorPhoneOrTel, so a caller that starts this screen by hand must use these same
     * keys.
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE = "CustomerPhone";

    /**
     * Starts the screen from a fragment with request code 0. The fragment gets RESULT_OK only when
     * onSave succeeds; leaving through the back confirmation sets no result.
     */
    public static void startActivityForResult(BaseFragment fromActivity, String customerId,String customerName,String customerPhone){
        Intent intent = new Intent(fromActivity.getContext(), FeeAddActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID, customerId);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME, customerName);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE, customerPhone);
        fromActivity.startActivityForResult(intent,0);
    }

    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;
    protected Map<String, MS175_FeeItemEntity> mMS175_TidAndEntityMap;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;
    /**
     * Holds at most one node: onFeeItemSelected clears it before adding. The rest of the code
     * reads only index 0.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<>();
    /**
     * Holds the chosen exchange product; both the picker dialog and the restore path keep it to at
     * most one entry, and saving uses index 0.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode> mAdapterDuiXianProduct;
    protected BaseAdapterEx3<FeeAddActivity.DuiXianEntity> mAdapterDuiXianPlan;
    /**
     * Month key ("yyyy-MM") to the count the user may edit. refreshDuiXianPlan rebuilds it from
     * the standard, the row watchers overwrite single months, and refreshDuiXianTotalCount sums
     * it.
     */
    protected final HashMapObservable<String/*yyyy-MM*/,String/*count*/> mSelectedDuiXianMonthAndCountValueMap = new HashMapObservable<>();
    /**
     * Month key to the computed standard count. It is filled alongside the editable map but never
     * changed by typing, so DuiXianEntity.getMaxCount can use it as the per-month ceiling.
     */
    protected final HashMapObservable<String/*yyyy-MM*/,String/*count*/> mSelectedDuiXianMonthAndStandardCountValueMap = new HashMapObservable<>();
    protected final List<FeeAddActivity.DuiXianEntity> mDuiXianPlanList = new ArrayList<>();
    /**
     * Fee item TID to the typed count. Because the selection is cleared on each new pick, in
     * practice it holds one entry, which refreshDuiXianPlan reads as the first value.
     */
    protected final HashMapObservable<String/*MS175_FeeItemEntity.TID*/,String/*count*/> mFeeItemIdAndCountValueMap = new HashMapObservable<>();
    /**
     * Fee item TID to the chosen location key and display name from the C254 key-value config; the
     * key is what saving writes to the detail row.
     */
    protected final HashMapObservable<String/*MS175_FeeItemEntity.TID*/, KeyValueEntity/*SCM04.C254*/> mFeeItemIdAndPositionInfoValueMap = new HashMapObservable<>();
    protected final HashMapObservable<String/*MS175_FeeItemEntity.TID*/,String/*Remark*/> mFeeItemIdAndRemarkValueMap = new HashMapObservable<>();
    protected final int mDuiXianProductCountDigits = 2;
    /**
     * Number of plan months derived from the date range, or the number of restored months. Zero
     * yields an empty plan list.
     */
    protected int mMaxExchangeCount;
    protected String mContactorPhoneOrTel = null;
    protected String mHandwritingImagePath;
    /**
     * -1 means no usable standard for the selected item. Both values are set only by
     * onFeeItemSelected from the item-and-customer standard lookup, and a standard of 0 or less
     * blocks selection.
     */
    protected double mSelectedFeeItemStandardCount = -1;
    protected double mSelectedFeeItemStandardMaxCount = -1;

    /**
     * Lazily created draft store. The getters below return null until it exists, so code that
     * reads the draft runs only after onSaveInstanceState or onRestoreInstanceState has created
     * it.
     */
    protected InnerState mInnerState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first: its TID lookup is what restoreView_FeeItem uses later, and
        // initView's list setup reads the same cached fee item list.
        initData();
        initView();
    }

    protected void initData() {
        // Builds the TID-to-entity lookup from the cached fee item nodes. With duplicate TIDs the
        // later entity wins, and an empty list leaves an empty map, so no restored detail row
        // matches.
        mMS175_TidAndEntityMap = new HashMap<>(getFeeItemList().size());
        for (NLevelRecyclerTreeView.NLevelTreeNode node : getFeeItemList()) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
            mMS175_TidAndEntityMap.put(item.getTID(), item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // The store is created on first save; a screen restored earlier already has one from
            // onRestoreInstanceState.
            if(mInnerState == null) {
                mInnerState = new InnerState(mContext);
            }
            // The draft is rebuilt from the current views and maps with the same builders onSave
            // uses. Each call therefore gets new random TIDs; only field values matter when
            // restoring.
            MS174_FeeAgreementEntity ms174 = onSave_getMS174_FeeAgreementEntity();
            mInnerState.setMS174_FeeAgreementEntity(ms174);
            TS68_FeeAgreementDtlEntity ts68 = onSave_getTS68_FeeAgreementDtlEntityList(ms174);
            // The detail builder returns null when there is no item or the count is 0 or less.
            // That case is stored as an empty list so the restore loop has nothing to apply.
            mInnerState.setTS68_FeeAgreementDtlEntityList(ts68 == null ? new ArrayList<TS68_FeeAgreementDtlEntity>() : Collections.singletonList(ts68));
            List<TS70_FeeExChangeDtlEntity> ts70 = onSave_getTS70_FeeExChangeDtlEntityList(ms174);
            mInnerState.setTS70_FeeExChangeDtlEntityList(ts70);

            // Setters only stage JSON strings; commit is the step that makes them available to the
            // next InnerState built for this screen. Any failure is logged and shown as a long
            // toast, and the platform's own state saving has already run.
            mInnerState.commit();
        } catch (Exception e) {
            LogEx.e(TAG,"onSaveInstanceState",e);
            ToastEx.makeTextAndShowLong("临时保存时出现未知异常" + e.getMessage());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A fresh store reads whatever was last committed under this screen's class name. Views
        // are refilled only when an agreement entity comes back from it.
        mInnerState = new InnerState(mContext);
        if(getMS174_FeeAgreementEntity() != null) {
            restoreView();
        }
    }

    protected void restoreView() {
        getTextView(R.id.edtFeeNumber).setText(getMS174_FeeAgreementEntity().getFeeNumber());
        getTextView(R.id.edtRemark).setText(getMS174_FeeAgreementEntity().getRemark());

        // Order matters. The dates rebuild the plan months first. The fee item step then
        // recomputes the month counts through onFeeItemSelected, which clears the month maps. The
        // exchange step must come last, or its saved month counts would be cleared.
        restoreView_DateInput();
        restoreView_FeeItem();
        restoreView_DuiXianProduct();

        getTextView(R.id.edtCustomerTel).setText(getMS174_FeeAgreementEntity().getCusBossPhone());
        showSignatureImage();
    }

    private void restoreView_DateInput() {
        getTextView(R.id.txvFeeStartDate).setText(
                VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeEndDate).setText(
                VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(), "yyyy-MM-dd"));
        // Recomputes the month count and plan list from the restored dates, which also recomputes
        // default month counts before the later restore steps overwrite them.
        computeDuiXianCount();
    }

    protected void restoreView_DuiXianProduct() {
        // The month maps are cleared even when nothing is restored, so counts computed by the
        // earlier steps are dropped in that case.
        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        List<TS70_FeeExChangeDtlEntity> ts70List = getTS70_FeeExChangeDtlEntityList();
        // With no saved exchange rows the plan counts stay cleared, while the plan months from the
        // dates and the product chosen in initView remain (a single one has its picker hidden).
        if(ts70List.isEmpty()) return;
        // The product selection is replaced only when saved exchange rows exist. Rows whose
        // product TID no longer matches a loaded product are skipped, and each matched product is
        // added once.
        mSelectedDuiXianProductList.clear();
        Map<String,NLevelRecyclerTreeView.NLevelTreeNode> msFeeProductEntityList = new HashMap<>();
        for (NLevelRecyclerTreeView.NLevelTreeNode product : getDuiXianProductItemList()) {
            msFeeProductEntityList.put(((MS177_FeeProductEntity)product.getTag()).getTID(), product);
        }
        for (TS70_FeeExChangeDtlEntity ts70 : ts70List) {
            NLevelRecyclerTreeView.NLevelTreeNode productItem = msFeeProductEntityList.get(ts70.getFeeProductID());
            if(productItem == null) continue;
            if(!mSelectedDuiXianProductList.contains(productItem)){
                mSelectedDuiXianProductList.add(productItem);
            }
            MS177_FeeProductEntity msFeeProductEntity = (MS177_FeeProductEntity) productItem.getTag();
            // Each saved row writes both maps under its month. With several rows for one month the
            // last one wins; all rows of one save share a single product.
            mSelectedDuiXianMonthAndCountValueMap.put(restoreData_DuiXianProduct_getDateByMonthID(ts70.getMonthID()), ts70.getCount());
            mSelectedDuiXianMonthAndStandardCountValueMap.put(restoreData_DuiXianProduct_getDateByMonthID(ts70.getMonthID()), ts70.getStandardCount());
        }
        mDuiXianPlanList.clear();
        // The plan is rebuilt from the saved months, not from the dates. "yyyy-MM" keys sort
        // chronologically as plain strings, so Index follows month order starting at 1.
        List<String> dateList = new ArrayList<>(mSelectedDuiXianMonthAndCountValueMap.keySet());
        Collections.sort(dateList);
        for (int i = 0; i < dateList.size(); i++) {
            FeeAddActivity.DuiXianEntity duiXianEntity = new FeeAddActivity.DuiXianEntity();
            duiXianEntity.Index = i + 1;
            duiXianEntity.Date = dateList.get(i);
            mDuiXianPlanList.add(duiXianEntity);
        }
        // Keeps the month count in line with the restored plan, overriding the value
        // computeDuiXianCount derived from the dates.
        mMaxExchangeCount = mDuiXianPlanList.size();
        if(mAdapterDuiXianPlan != null) {
            mAdapterDuiXianPlan.refresh();
        }
        refreshDuiXianTotalCount();
    }

    /**
     * Turns a "yyyyMM" month ID into the "yyyy-MM" key used by the month maps; it is the reverse
     * of the replace in the exchange builder. An ID shorter than six characters makes substring
     * throw.
     */
    private String restoreData_DuiXianProduct_getDateByMonthID(String monthID) {
        return monthID.substring(0,4) + "-" + monthID.substring(4,6);
    }
    /**
     * Looks up the tree node for a saved fee item TID; an unknown TID yields null, and the caller
     * skips that detail row.
     */
    protected NLevelRecyclerTreeView.NLevelTreeNode restoreView_FeeItem_getFeeItemEntity(String feeItemID){
        if(mMS175_TidAndEntityMap.containsKey(feeItemID)){
            return mMS175_TidAndEntityMap.get(feeItemID).getTreeNode();
        } else {
            return null;
        }
    }
    protected void restoreView_FeeItem() {
        for (TS68_FeeAgreementDtlEntity detail : getTS68_FeeAgreementDtlEntityList()) {
            NLevelRecyclerTreeView.NLevelTreeNode item = restoreView_FeeItem_getFeeItemEntity(detail.getFeeItemID());
            if(item == null) continue;
            // Selecting the item resets all item maps and sets the count to "1"; the saved count,
            // location and remark below then overwrite those defaults. Several detail rows would
            // leave only the last one selected.
            onFeeItemSelected(item);
            mFeeItemIdAndCountValueMap.put(detail.getFeeItemID(),detail.getCount());
            // The display name is looked up again from the saved key, so the row shows the current
            // config text for that location.
            mFeeItemIdAndPositionInfoValueMap.put(detail.getFeeItemID(),new KeyValueEntity(detail.getPlaceInfo(), MS175_FeeItemEntity.getPositionDescDisplayNameByKey(detail.getPlaceInfo())));
            mFeeItemIdAndRemarkValueMap.put(detail.getFeeItemID(),detail.getRemark());
        }
        if (mAdapterFeiYongXingShi != null) {
            mAdapterFeiYongXingShi.refresh();
        }
    }

    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        if(mInnerState == null) return null;
        return mInnerState.getMS174_FeeAgreementEntity();
    }

    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        if(mInnerState == null) return null;
        return mInnerState.getTS68_FeeAgreementDtlEntityList();
    }

    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
        if(mInnerState == null) return null;
        return mInnerState.getTS70_FeeExChangeDtlEntityList();
    }

    class InnerState extends BaseState {
        protected MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;
        /**
         * State is keyed by the runtime class name of the context, so each screen class keeps its
         * own draft slot.
         */
        public InnerState(Context context) {
            super(context, context.getClass().getName());
        }
        public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
            // Parsed once from JSON and then cached. The supplied empty entity is the fallback
            // handed to the parser when no JSON was stored.
            if(mMS174_FeeAgreementEntity == null){
                mMS174_FeeAgreementEntity = JsonUtils.fromJson(super.getString("mMS174_FeeAgreementEntity", null), new MS174_FeeAgreementEntity());
            }
            return mMS174_FeeAgreementEntity;
        }
        public void setMS174_FeeAgreementEntity(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity) {
            // Updates the cache and stages the JSON under the same key the getter reads; nothing
            // is persisted until commit.
            this.mMS174_FeeAgreementEntity = mMS174_FeeAgreementEntity;
            super.putString("mMS174_FeeAgreementEntity",JsonUtils.toJson(mMS174_FeeAgreementEntity));
        }

        private List<TS68_FeeAgreementDtlEntity> mTS68_FeeAgreementDtlEntityList;
        public List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
            if(mTS68_FeeAgreementDtlEntityList == null){
                // A TypeToken keeps the generic element type so Gson can build TS68 objects rather
                // than generic maps; an empty list is the fallback.
                mTS68_FeeAgreementDtlEntityList = JsonUtils.fromJson(super.getString("mTS68_FeeAgreementDtlEntityList", null), new TypeToken<ArrayList<TS68_FeeAgreementDtlEntity>>() {}.getType(), new ArrayList<TS68_FeeAgreementDtlEntity>());
            }
            return mTS68_FeeAgreementDtlEntityList;
        }

        public void setTS68_FeeAgreementDtlEntityList(List<TS68_FeeAgreementDtlEntity> TS68_FeeAgreementDtlEntityList) {
            this.mTS68_FeeAgreementDtlEntityList = TS68_FeeAgreementDtlEntityList;
            super.putString("mTS68_FeeAgreementDtlEntityList", JsonUtils.toJson(TS68_FeeAgreementDtlEntityList));
        }

        private List<TS70_FeeExChangeDtlEntity> mTS70_FeeExChangeDtlEntityList;
        public List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
            if(mTS70_FeeExChangeDtlEntityList == null){
                mTS70_FeeExChangeDtlEntityList = JsonUtils.fromJson(super.getString("mTS70_FeeExChangeDtlEntityList", null), new TypeToken<ArrayList<TS70_FeeExChangeDtlEntity>>() {}.getType(), new ArrayList<TS70_FeeExChangeDtlEntity>());
            }
            return mTS70_FeeExChangeDtlEntityList;
        }

        public void setTS70_FeeExChangeDtlEntityList(List<TS70_FeeExChangeDtlEntity> TS70_FeeExChangeDtlEntityList) {
            this.mTS70_FeeExChangeDtlEntityList = TS70_FeeExChangeDtlEntityList;
            super.putString("mTS70_FeeExChangeDtlEntityList", JsonUtils.toJson(TS70_FeeExChangeDtlEntityList));
        }
    }

    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        MS174_FeeAgreementEntity ms174 = new MS174_FeeAgreementEntity();
        // Each call gets a new UUID. The detail and exchange builders copy this TID as their
        // agreement ID, so all rows of one save link to it.
        ms174.setTID(RandomUtils.getRrandomUUID());
        ms174.setIsDelete("0");
        ms174.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        ms174.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms174.setCustomerID(getCustomerId());
        ms174.setFeeStatus("01");
        // Free text comes from the views with a non-null helper, so an empty field is saved as
        // text rather than as null.
        ms174.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));
        ms174.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        // Dates are converted from the shown "yyyy-MM-dd" text to the storage pattern. An empty or
        // malformed field throws ParseException, which the callers catch.
        ms174.setStartDate(getDBDate(R.id.txvFeeStartDate));
        ms174.setEndDate(getDBDate(R.id.txvFeeEndDate));
        ms174.setFirstExChangeDate(null);
        ms174.setCusBossPhone(TextUtils.valueOfNoNull(getTextView(R.id.edtCustomerTel).getText()));
        // The signature is stored relative to the image folder by stripping that folder's path.
        // showSignatureImage resolves it back to an absolute file through getImageSDFile.
        ms174.setCusBossSignature(mHandwritingImagePath == null ? null : mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));
        ms174.setAmount(null);
        ms174.setSingleAmount(null);
        ms174.setActivityName(null);
        ms174.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        ms174.setPayType(null);
        ms174.setPayPeriod(null);
        ms174.setFeeExChangeCount(null);
        ms174.setTargetSocre(null);
        ms174.setFeeLevelID(null);
        ms174.setFeePaymentConfigID(null);
        ms174.setFactEndDate(null);
        ms174.setFactTargetSocre(null);
        return ms174;
    }

    private TS68_FeeAgreementDtlEntity onSave_getTS68_FeeAgreementDtlEntityList(MS174_FeeAgreementEntity feeAgreement) throws Exception {
        // Only the first selected item is written, and a count that is missing, unparsable or 0 or
        // less produces no detail row at all.
        if(mSelectedFeeItemList.isEmpty()) return null;
        String feeItemID = ((MS175_FeeItemEntity) mSelectedFeeItemList.get(0).getTag()).getTID();
        double dtlCount = Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemID),0);
        if(dtlCount <= 0) return null;
        TS68_FeeAgreementDtlEntity TS68_FeeAgreementDtlEntity = new TS68_FeeAgreementDtlEntity();
        TS68_FeeAgreementDtlEntity.setTID(RandomUtils.getRrandomUUID());
        TS68_FeeAgreementDtlEntity.setIsDelete("0");
        TS68_FeeAgreementDtlEntity.setFeeAgreementID(feeAgreement.getTID());
        TS68_FeeAgreementDtlEntity.setFeeItemID(feeItemID);
        TS68_FeeAgreementDtlEntity.setCount(mFeeItemIdAndCountValueMap.get(feeItemID));
        // With no location chosen, the place info is an empty string rather than null.
        TS68_FeeAgreementDtlEntity.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(feeItemID) == null?"":mFeeItemIdAndPositionInfoValueMap.get(feeItemID).getKey());
        TS68_FeeAgreementDtlEntity.setRemark(mFeeItemIdAndRemarkValueMap.get(feeItemID));
        // The detail row's amount is fixed at "0". Money for this agreement is carried by the
        // per-month exchange rows.
        TS68_FeeAgreementDtlEntity.setAmount("0");
        TS68_FeeAgreementDtlEntity.setUnitScore(null);
        TS68_FeeAgreementDtlEntity.setTargetSocre(null);
        TS68_FeeAgreementDtlEntity.setIsUnqualified(null);
        TS68_FeeAgreementDtlEntity.setSingleAmount(null);
        return TS68_FeeAgreementDtlEntity;
    }

    private List<TS70_FeeExChangeDtlEntity> onSave_getTS70_FeeExChangeDtlEntityList(MS174_FeeAgreementEntity feeAgreement) throws Exception {
        // An empty list, not null, is returned when either selection is missing, so onSave always
        // reaches its save call for the exchange rows.
        if(mSelectedFeeItemList.isEmpty() || mSelectedDuiXianProductList.isEmpty()) return new ArrayList<>();
        MS177_FeeProductEntity msFeeProduct = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(0).getTag();
        List<TS70_FeeExChangeDtlEntity> TS70_FeeExChangeDtlEntityList = new ArrayList<>();
        // One exchange row per plan month, all for the single selected item and product, so the
        // row count equals mDuiXianPlanList.size().
        for (FeeAddActivity.DuiXianEntity month : mDuiXianPlanList) {
            TS70_FeeExChangeDtlEntity ts70 = new TS70_FeeExChangeDtlEntity();
            ts70.setTID(RandomUtils.getRrandomUUID());
            ts70.setIsDelete("0");
            ts70.setFeeItemID(((MS175_FeeItemEntity) mSelectedFeeItemList.get(0).getTag()).getTID());
            ts70.setFeeAgreementID(feeAgreement.getTID());
            ts70.setFeeProductID(msFeeProduct.getTID());
            ts70.setProductName(msFeeProduct.getProductName());
            ts70.setPrice(NumberFormatUtils.getPrice(msFeeProduct.getPrice()));
            // The typed count is cut to two decimals before saving. For example, "3.456" is stored
            // as "3.45" and an empty month is stored as "0.00".
            ts70.setCount(NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(month.Date), mDuiXianProductCountDigits));
            ts70.setStandardCount(mSelectedDuiXianMonthAndStandardCountValueMap.get(month.Date));
            // Amount is price times the saved count. For example, price 12.5 and count "3.00" give
            // 37.5 before the price formatter is applied.
            ts70.setAmount(NumberFormatUtils.getPrice(
                    Utils.obj2BigDecimal(ts70.getPrice(),0)
                            .multiply(Utils.obj2BigDecimal(ts70.getCount(),0))
            ));
            // Stored as "yyyyMM", which restoreData_DuiXianProduct_getDateByMonthID converts back.
            ts70.setMonthID(month.Date.replace("-",""));
            TS70_FeeExChangeDtlEntityList.add(ts70);
        }
        return TS70_FeeExChangeDtlEntityList;
    }


    /**
     * Builds all rows first, then saves exchange rows, the detail row and the agreement, queuing
     * each for upload under the agreement TID. It also queues the signature image, then starts the
     * data and image upload services for that TID.
     */
    protected void onSave() {
        try {
            MS174_FeeAgreementEntity ms174 = onSave_getMS174_FeeAgreementEntity();
            TS68_FeeAgreementDtlEntity ts68 = onSave_getTS68_FeeAgreementDtlEntityList(ms174);
            List<TS70_FeeExChangeDtlEntity> ts70 = onSave_getTS70_FeeExChangeDtlEntityList(ms174);
            if(ts70 != null) {
                TS70_FeeExChangeDtlEntity.DAO ts70Dao = new TS70_FeeExChangeDtlEntity.DAO(mContext);
                ts70Dao.save(ts70);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS70_FeeExChangeDtl", "TID",ts70);
            }
            if(ts68 != null){
                TS68_FeeAgreementDtlEntity.DAO ts68Dao = new TS68_FeeAgreementDtlEntity.DAO(this);
                ts68Dao.save(ts68);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS68_FeeAgreementDtl", ts68.getTID());
            }
            MS174_FeeAgreementEntity.DAO ms174Dao = new MS174_FeeAgreementEntity.DAO(this);
            ms174Dao.save(ms174);
            SyncTaskManager.createUploadData(ms174.getTID(), "MS174_FeeAgreement", ms174.getTID());
            SyncTaskManager.createUploadImage(ms174.getTID(), ms174.getCusBossSignature());

            SyncService.startUploadDataService(mContext, "FeeAgreement", ms174.getTID());
            SyncService.startUploadImageService(mContext, "FeeAgreementPhoto", ms174.getTID());

            ToastEx.showLong("保存完毕！");
            // The result is set before finish so the launching fragment sees RESULT_OK, then the
            // view screen is opened for the new agreement using the application context.
            setResult(Activity.RESULT_OK);
            finish();
            FeeViewActivity.startActivity(getApplicationContext(),ms174.getTID());
        } catch (Exception e) {
            // Any failure is logged and shown in an error box, and the screen stays open so the
            // user can try again.
            LogEx.e(TAG,"onSave",e);
            MessageUtils.showErrorMessageBox(this,"保存时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(),false);
        }
    }

    /**
     * Keeps a text field right-aligned while it is empty or fits on one line, and left-aligned
     * once it wraps, so multi-line remarks read from the left edge.
     */
    public static void initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(final TextView textView){
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1){
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        // Line count is not known until the view has been laid out, so the same rule is applied
        // once after the first layout for text set before then.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the alignment check after
                // layout runs only once per view.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1){
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
    }
    private void initView() {
        // The date step runs before the plan list adapter exists. That is why refreshDuiXianPlan
        // and the restore methods check mAdapterDuiXianPlan for null.
        setContentView(R.layout.work_fee_add_jml2);
        initView_TitleBar();
        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        initView_DateInput();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianProduct();
        initView_ListView_DuiXianPlan();
        initView_Signature();
    }

    private void initView_DateInput() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(v);
            }
        };
        // The default range runs from today to the day before the same day next month. A start on
        // day 10 of a month gives an end on day 9 of the next month, which computeDuiXianCount
        // turns into two plan months.
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setOnClickListener(onClickListener);
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        getTextView(R.id.txvFeeEndDate).setOnClickListener(onClickListener);
        // Builds the initial plan months from the default dates; with no item selected they get no
        // counts.
        computeDuiXianCount();
    }

    protected void initView_ListView_DuiXianPlan() {
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(findViewById(R.id.empty));
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<FeeAddActivity.DuiXianEntity>(
                mContext, R.layout.work_fee_add_jml2_duixian_listitem, mDuiXianPlanList) {
            @Override
            public void convertView(final ViewHolder viewHolder, FeeAddActivity.DuiXianEntity item) {
                viewHolder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(Integer.valueOf(item.Index)));
                viewHolder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                // Binds this row's count field to its month key in the editable month map. The
                // input type is set afterwards, so the field accepts digits with a decimal point.
                initEditTextChangedListener(mSelectedDuiXianMonthAndCountValueMap, item, viewHolder.getEditTextEx(R.id.edtCount));
                viewHolder.getEditText(R.id.edtCount).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus steps the current field value down by one but never below zero.
                        // For example, 0.50 minus 1 would give -0.50, so the field stays
                        // unchanged.
                        EditTextEx editText = (EditTextEx) viewHolder.getView(R.id.edtCount);
                        BigDecimal bigValue = Utils.obj2BigDecimal(editText,0);
                        bigValue = bigValue.subtract(BigDecimal.ONE);
                        if(bigValue.doubleValue() >= 0) {
                            editText.setText(NumberFormatUtils_getRoundPoint(bigValue, mDuiXianProductCountDigits));
                        }
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus has no bound here; the row's MaxCountFilter still checks the text
                        // that setText writes.
                        EditTextEx editText = (EditTextEx) viewHolder.getView(R.id.edtCount);
                        BigDecimal bigValue = Utils.obj2BigDecimal(editText,0);
                        bigValue = bigValue.add(BigDecimal.ONE);
                        editText.setText(NumberFormatUtils_getRoundPoint(bigValue, mDuiXianProductCountDigits));
                    }
                });
                // Shows the month's ceiling from DuiXianEntity.getMaxCount, which is the standard
                // month count capped by the standard maximum.
                viewHolder.getTextView(R.id.txvMaxAmount).setText(NumberFormatUtils_getRoundPoint(item.getMaxCount(), mDuiXianProductCountDigits));
            }

            // Recycled rows reuse one watcher stored in the field's tag. It is detached before the
            // new row's value is set, so that setText does not write the new value under the
            // previous row's month, and it is reattached at the end.
            private void initEditTextChangedListener(Map idAndValueMap, FeeAddActivity.DuiXianEntity key, EditTextEx editText) {
                InnerTextWatcher oldTag,newTag;
                if((oldTag = (InnerTextWatcher) editText.getTag()) == null) {
                    oldTag = newTag = new InnerTextWatcher();
                    editText.setTag(oldTag);
                } else {
                    editText.removeTextChangedListener(oldTag);
                    newTag = oldTag;
                }
                newTag.setDuiXianEntity(key);
                newTag.setIdAndValueMap(idAndValueMap);
                // The max filter is retargeted to this row before setText, so the value written
                // below is checked against this row's ceiling and not a previous row's.
                setOnlyOneMaxCountFilterToIt(editText, key);
                editText.setDecimalPlaces(mDuiXianProductCountDigits);
                // A month with no entry shows "0.00", since a missing value is rounded like zero.
                editText.setText(NumberFormatUtils_getRoundPoint(idAndValueMap.get(key.Date), mDuiXianProductCountDigits));
                editText.addTextChangedListener(newTag);
            }

            // Keeps exactly one MaxCountFilter per field and preserves any other filters already
            // on it.
            private void setOnlyOneMaxCountFilterToIt(EditText editText, FeeAddActivity.DuiXianEntity key) {
                InputFilter[] filters = editText.getFilters();
                List<InputFilter> newFilterList = new ArrayList<InputFilter>();
                if(filters != null && filters.length > 0){
                    for (InputFilter filter : filters) {
                        // When a filter from an earlier binding is found, it is pointed at the new
                        // month and the method returns. The existing array still holds it, so
                        // setFilters is not needed.
                        if(filter instanceof MaxCountFilter) {
                            ((MaxCountFilter) filter).setDuiXianEntity(key);
                            return;
                        } else {
                            newFilterList.add(filter);
                        }
                    }
                }
                newFilterList.add(new MaxCountFilter(key));
                editText.setFilters(newFilterList.toArray(new InputFilter[0]));
            }

            class MaxCountFilter implements InputFilter {
                private FeeAddActivity.DuiXianEntity mDuiXianEntity;
                public MaxCountFilter(FeeAddActivity.DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }
                public void setDuiXianEntity(FeeAddActivity.DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if(source == null) return null;
                    if(source.length() == 0) return null;
                    // The proposed text is the current text with the replaced range swapped for
                    // the new characters. Typing "2" after "4" makes "42".
                    double value = Utils.obj2double(new SpannableStringBuilder(dest).replace(dstart,dend,source,start,end).toString(), 0);
                    // Zero, including text that does not parse as a number, is always accepted, so
                    // partial input such as "0." can be typed.
                    if(value == 0) return null;
                    double maxValue = mDuiXianEntity.getMaxCount().doubleValue();
                    if(value > maxValue){
                        String maxValueString = NumberFormatUtils_getRoundPoint(maxValue, mDuiXianProductCountDigits);
                        ToastEx.show("已经达到标准上限:" + maxValueString);
                        // Over the limit, an empty field receives the ceiling itself and a
                        // non-empty field rejects the insertion. With a ceiling of 5.00, typing
                        // "9" into an empty field gives "5.00", while "4" then "2" keeps "4".
                        return TextUtils.isEmptyOrOnlyWhiteSpace(dest)? maxValueString : "";
                    } else {
                        return null;
                    }
                }
            }

            class InnerTextWatcher implements TextWatcher {
                private FeeAddActivity.DuiXianEntity mDuiXianEntity;
                private Map mIdAndValueMap;

                public void setIdAndValueMap(Map idAndValueMap) {
                    mIdAndValueMap = idAndValueMap;
                }

                public void setDuiXianEntity(FeeAddActivity.DuiXianEntity duiXianEntity) {
                    mDuiXianEntity = duiXianEntity;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the raw text for this row's month and recomputes the shown
                    // total. It does not rebuild the plan, so other months keep their values.
                    mIdAndValueMap.put(mDuiXianEntity.Date,s.toString());
                    refreshDuiXianTotalCount();
                }
            }
        });
    }

    private void initView_ListView_DuiXianProduct() {
        // A single product makes the picker pointless, so it is hidden, while INVISIBLE keeps its
        // layout space. The first loaded product is preselected whenever any exist.
        if(getDuiXianProductItemList().size() == 1) getView(R.id.txvSelectDuiXianProduct).setVisibility(View.INVISIBLE);
        if(getDuiXianProductItemList().size() > 0) mSelectedDuiXianProductList.add(getDuiXianProductItemList().get(0));
        getView(R.id.txvSelectDuiXianProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(mContext,
                        "添加兑现物品",
                        getDuiXianProductItemList(), mSelectedDuiXianProductList.isEmpty() ? null : mSelectedDuiXianProductList.get(0) ,
                        new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                                return item.getName();
                            }
                        }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode item1, NLevelRecyclerTreeView.NLevelTreeNode item2) {
                                return android.text.TextUtils.equals(item1.getID(), item2.getID());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public void OnSingleItemsSelected(NLevelRecyclerTreeView.NLevelTreeNode node) {
                                // The dialog replaces the selection, so at most one product is
                                // chosen at a time.
                                mSelectedDuiXianProductList.clear();
                                mSelectedDuiXianProductList.add(node);
                                mAdapterDuiXianProduct.refresh();
                            }
                        });
            }
        });
        RecyclerListView listView = (RecyclerListView) getView(R.id.lsvDuiXian);
        listView.setEmptyView(getView(R.id.ll_empty));
        // The adapter is backed directly by the selection list, so changes to that list appear
        // after refresh.
        listView.setAdapter(mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(mContext,R.layout.work_fee_add_jml2_duixian_product_listitem,mSelectedDuiXianProductList) {
            @Override
            public void convertView(ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
                holder.getTextView(R.id.txvName).setText(item.getProductName());
                holder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(FeeAddActivity.this.mActivity).setTitle( item.getProductName() ).setCancelable( true )
                                .setMessage( "确认删除？" )
                                .setNegativeButton( R.string.answer_no, null )
                                .setPositiveButton( R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing the only product leaves the list empty, and
                                        // checkIsOk then blocks saving until one is chosen again.
                                        mSelectedDuiXianProductList.remove(node);
                                        refresh();
                                    }
                                }).create().show();
                    }
                });
                holder.getTextView(R.id.txvPrice).setText(NumberFormatUtils.getPrice(item.getPrice()));
            }
        });
    }

    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList() {
        // Loaded from the DAO once and then cached for the life of the screen. A null or empty
        // result is cached as an empty list, and the DAO is not queried again.
        if(mMS177_FeeProductEntityList == null) {
            List<MS177_FeeProductEntity> entityList = new MS177_FeeProductEntity.DAO(getApplicationContext()).getList();
            if(entityList == null || entityList.isEmpty()) {
                mMS177_FeeProductEntityList = new ArrayList<>();
                return mMS177_FeeProductEntityList;
            } else {
                mMS177_FeeProductEntityList = new ArrayList<>(entityList.size());
            }
            for (MS177_FeeProductEntity ms177 : entityList) {
                mMS177_FeeProductEntityList.add(ms177.newTreeNode());
            }

        }
        return mMS177_FeeProductEntityList;
    }


    private void initView_ListView_FeiYongXingShi() {
        getTextView(R.id.txvFeeSelectItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeeSelectItemClick();
            }
        });
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setVisibility(View.VISIBLE);
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setAdapter(mAdapterFeiYongXingShi = initView_ListView_FeiYongXingShi_getAdapter());
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView view, NLevelRecyclerTreeView.NLevelTreeNode node) {
                // Returning true consumes row clicks, so tapping a selected item does nothing
                // beyond its own buttons and fields.
                return true;
            }
        });
    }

    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter() {
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(this, mSelectedFeeItemList) {
            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
                // Only top-level nodes are expected in the selection; any deeper level throws, and
                // so does the matching view type check in convertView.
                if (node.getLevel() == 0) {
                    return R.layout.work_fee_add_jml2_listitem;
                } else {
                    throw new RuntimeException();
                }
            }
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder holder, NLevelRecyclerTreeView.NLevelTreeNode node, int viewType) {
                if (viewType == R.layout.work_fee_add_jml2_listitem) {
                    convertView_MS175_FeeItemEntity(holder, node);
                } else {
                    throw new RuntimeException();
                }
            }
            public void convertView_MS175_FeeItemEntity(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
                viewHolder.getTextView(R.id.txvName).setText(item.getFeeItemName());
                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(FeeAddActivity.this.mActivity).setTitle( item.getFeeItemName() ).setCancelable( true )
                                .setMessage( "确认删除？" )
                                .setNegativeButton( R.string.answer_no, null )
                                .setPositiveButton( R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting the item clears the selection, all item maps
                                        // and both month maps. refreshDuiXianPlan then stops early
                                        // on the empty count map, leaving every month blank and
                                        // the total at 0.00.
                                        mSelectedFeeItemList.clear();
                                        mFeeItemIdAndCountValueMap.clear();
                                        mFeeItemIdAndRemarkValueMap.clear();
                                        mFeeItemIdAndPositionInfoValueMap.clear();
                                        mAdapterFeiYongXingShi.refresh();
                                        mSelectedDuiXianMonthAndCountValueMap.clear();
                                        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
                                        refreshDuiXianPlan();
                                    }
                                }).create().show();
                    }
                });
                // Two ideographic spaces separate the item number from its remark on one line.
                viewHolder.getTextView(R.id.txvRemark).setText(String.format("%s\u3000\u3000%s",item.getFeeItemNumber(),item.getRemark()));
                viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(mFeeItemIdAndPositionInfoValueMap.get(item.getTID()) == null?null:
                        mFeeItemIdAndPositionInfoValueMap.get(item.getTID()).getValue());
                viewHolder.getView(R.id.layout_fee_item_location_desc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        convertView_MS175_FeeItemEntity_OnLocationDescClick(viewHolder, item);
                    }
                });

                viewHolder.getTextView(R.id.txvUnit).setText(String.format("(%s)",item.getUnit()));
                // The item's digit count controls both the keyboard and the decimal places. With 0
                // digits, only whole numbers are offered.
                final int digits = item.getDigitsAsNumber();
                (((EditTextEx)viewHolder.getView(R.id.edtCount))).setDecimalPlaces(digits);
                if(digits == 0) {
                    ((EditTextEx)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    ((EditTextEx)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // A stored count is cut to the item's digits before binding, so with 0 digits a
                // stored "1.7" shows and stays "1".
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID()))) {
                    mFeeItemIdAndCountValueMap.put(item.getTID(), NumberFormatUtils_getRoundPoint(mFeeItemIdAndCountValueMap.get(item.getTID()),digits));
                }
                // The count field is keyed by this item's TID in the count map, so typing there
                // recomputes the whole plan through the watcher.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item, mFeeItemIdAndCountValueMap, (EditText)viewHolder.getView(R.id.edtCount));
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx editText = (EditTextEx) viewHolder.getView(R.id.edtCount);
                        BigDecimal bigValue = Utils.obj2BigDecimal(editText,0);
                        bigValue = bigValue.subtract(BigDecimal.ONE);
                        if(bigValue.doubleValue() >= 0) {
                            editText.setText(NumberFormatUtils_getRoundPoint(bigValue, digits));
                        }
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx editText = (EditTextEx) viewHolder.getView(R.id.edtCount);
                        BigDecimal bigValue = Utils.obj2BigDecimal(editText,0);
                        bigValue = bigValue.add(BigDecimal.ONE);
                        editText.setText(NumberFormatUtils_getRoundPoint(bigValue, digits));
                    }
                });
                // The remark field's tag is set by its first binding below, so the alignment
                // watcher is added only once per recycled field.
                if(viewHolder.getEditText(R.id.edtFeeItemRemark).getTag() == null) {
                    initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(viewHolder.getEditText(R.id.edtFeeItemRemark));
                }
                // The remark field shares the same watcher type but writes into the remark map,
                // and editing it also triggers a plan rebuild.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item, mFeeItemIdAndRemarkValueMap, viewHolder.getEditText(R.id.edtFeeItemRemark));
                // Both the cash and product exchange sections inside each item row are hidden. The
                // exchange product and plan use their own lists on the screen.
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
            }

            // Shows an error box and stops in three cases: the C254 config is empty, the item
            // lists no location keys, or none of its keys exist in the config.
            private void convertView_MS175_FeeItemEntity_OnLocationDescClick(final BaseAdapterEx3.ViewHolder viewHolder, final MS175_FeeItemEntity item) {
                Map<String, String> c254 = SCM04_LesseeKey.getKeyValues("C254");
                if(c254.size() == 0) {
                    MessageUtils.showErrorMessageBox(mContext, "SCM04.C254配置为空", "没有获取到有效的“位置描述列表”", false);
                    return;
                }
                List<String> c254_item = item.getPlaceInfoConfig();
                if(c254_item.isEmpty()) {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "没有配置对应的“位置描述列表”", false);
                    return;
                }
                List<KeyValueEntity> c254_list = new ArrayList<>();
                // The choices keep the item's configured order. Blank keys and keys missing from
                // the config are dropped.
                for (String key : c254_item) {
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(key)) continue;
                    if(c254.containsKey(key)){
                        c254_list.add(new KeyValueEntity(key, c254.get(key)));
                    }
                }
                if(c254_list.isEmpty()) {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "对应的“位置描述列表”，虽有配置，但是最终没有匹配到有效的“列表”", false);
                    return;
                }
                KeyValueEntity currentValue = mFeeItemIdAndPositionInfoValueMap.get(item.getTID());
                MessageUtils.showSingleChoiceListDialog(mContext,
                        "选择位置描述",
                        c254_list,
                        currentValue, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                return item1.getKey().equals(item2.getKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity key) {
                                // A null selection clears the location for this item; otherwise
                                // the key is stored for saving and its display name is shown.
                                if(key == null){
                                    mFeeItemIdAndPositionInfoValueMap.remove(item.getTID());
                                    viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(null);
                                } else {
                                    mFeeItemIdAndPositionInfoValueMap.put(item.getTID(), key);
                                    viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(key.getValue());
                                }
                            }
                        });
            }

            class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher {
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map mIdAndValueMap;

                public void setIdAndValueMap(Map idAndValueMap) {
                    mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity MS175_FeeItemEntity) {
                    mMS175_FeeItemEntity = MS175_FeeItemEntity;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit to a count or remark field stores the raw text and rebuilds the
                    // plan. The rebuild resets every month to its computed value, replacing counts
                    // typed into the plan rows.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(),s.toString());
                    refreshDuiXianPlan();
                }
            }
            // Same tag-and-reattach pattern as the plan rows. The old watcher is removed before
            // setText so the new row's value is not stored under the previous item's TID.
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity item, Map idAndValueMap, EditText editText) {
                InnerTextWatcher_KeyWithMS175_FeeItemId oldTag,newTag;
                if((oldTag = (InnerTextWatcher_KeyWithMS175_FeeItemId) editText.getTag()) == null) {
                    oldTag = newTag = new InnerTextWatcher_KeyWithMS175_FeeItemId();
                    editText.setTag(oldTag);
                } else {
                    editText.removeTextChangedListener(oldTag);
                    newTag = oldTag;
                }
                newTag.setMS175_FeeItemEntity(item);
                newTag.setIdAndValueMap(idAndValueMap);
                // The value is cast to CharSequence because both maps passed here hold strings
                // keyed by TID.
                editText.setText((CharSequence) idAndValueMap.get(item.getTID()));
                editText.addTextChangedListener(newTag);
            }
        };
    }

    /**
     * Rounds toward zero to a fixed scale and prints without exponent notation. For example, 2.789
     * with 2 places gives "2.78", 1.5 gives "1.50", and any value with 0 places loses its
     * fraction.
     */
    protected String NumberFormatUtils_getRoundPoint(Object value, int decimalPlaces) {
        return Utils.obj2BigDecimal(value,0).setScale(decimalPlaces, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**选择了新的费用项目,默认count=1*/
    protected void onFeeItemSelected(NLevelRecyclerTreeView.NLevelTreeNode selection) {
        // Every selection, including null or a rejected item, starts from a clean state with no
        // selected item, empty item maps and empty month maps.
        mSelectedFeeItemList.clear();
        mFeeItemIdAndCountValueMap.clear();
        mFeeItemIdAndRemarkValueMap.clear();
        mFeeItemIdAndPositionInfoValueMap.clear();
        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        mSelectedFeeItemStandardMaxCount = -1;
        mSelectedFeeItemStandardCount = -1;
        if(selection != null) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) selection.getTag();
            // The lookup is keyed by item and customer. Only its first entry is used: the key is
            // the standard count per unit and the value is the standard maximum.
            Map<String, String> standardCountAndMaxCountMap = TS122_FeeItemAmountEntity.DAO.get(item.getTID(), getCustomerId());
            boolean standardCountIsInvalid = (standardCountAndMaxCountMap == null || standardCountAndMaxCountMap.isEmpty());
            if(standardCountIsInvalid) {
                ToastEx.showLong("无对应协议标准，无法选择");
            } else {
                mSelectedFeeItemStandardCount = Utils.obj2double(standardCountAndMaxCountMap.keySet().iterator().next(),-1);
                // A missing map or a standard of 0 or less rejects the item with a toast and
                // leaves nothing selected.
                if(mSelectedFeeItemStandardCount <= 0){
                    ToastEx.showLong("无对应协议标准，无法选择");
                } else {
                    mSelectedFeeItemStandardMaxCount = Utils.obj2double(standardCountAndMaxCountMap.values().iterator().next(),-1);
                    mSelectedFeeItemList.add(selection);
                    // The count starts at "1", so the plan is filled at once. With a standard of
                    // 3, each normal month gets 3.00.
                    mFeeItemIdAndCountValueMap.put(item.getTID(), "1");
                }
            }
        }
        if (mAdapterFeiYongXingShi != null) {
            mAdapterFeiYongXingShi.refresh();
        }
        // Rebuilds the month counts from the new selection, or leaves them empty after a rejected
        // or cleared one.
        refreshDuiXianPlan();
    }

    private void onFeeSelectItemClick() {
        // The current selection is preselected by node ID. Picking an entry always goes through
        // onFeeItemSelected, which resets all item inputs.
        MessageUtils.showSingleChoiceListDialog(mContext,
                "选择费用形式",
                getFeeItemList(),
                mSelectedFeeItemList.isEmpty() ? null : mSelectedFeeItemList.get(0),
                new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode node) {
                        MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
                        // Each choice shows the name, then the number and remark on their own
                        // lines when they are not blank.
                        StringBuilder builder = new StringBuilder(item.getFeeItemName());
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getFeeItemNumber())) {
                            builder.append("\n").append(item.getFeeItemNumber());
                        }
                        if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getRemark())) {
                            builder.append("\n").append(item.getRemark());
                        }
                        return builder.toString();
                    }
                }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode item1, NLevelRecyclerTreeView.NLevelTreeNode item2) {
                        return android.text.TextUtils.equals(item1.getID(), item2.getID());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public void OnSingleItemsSelected(NLevelRecyclerTreeView.NLevelTreeNode node) {
                        onFeeItemSelected(node);
                    }
                });
    }

    /**
     * Loaded once and cached. An empty result is cached too, so later calls return the same empty
     * list without asking the DAO again.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList() {
        if(mFeeItemEntityList != null) return mFeeItemEntityList;
        List<MS175_FeeItemEntity> entityList = new MS175_FeeItemEntity.DAO(this).getList();
        if(entityList == null || entityList.size() <= 0) {
            mFeeItemEntityList = new ArrayList<>();
            return mFeeItemEntityList;
        } else {
            mFeeItemEntityList = new ArrayList<>(entityList.size());
        }
        for (MS175_FeeItemEntity item : entityList) {
            mFeeItemEntityList.add(item.getTreeNode());
        }
        return mFeeItemEntityList;
    }


    private void initView_Signature() {
        // Pre-filled from the intent or customer record. The debounced watcher only warns on an
        // invalid number; the save check is what blocks saving.
        getTextView(R.id.edtCustomerTel).setText(getContactorPhoneOrTel());
        getTextView(R.id.edtCustomerTel).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                if(!CheckUtils.isPhoneNumber(s.toString())) {
                    ToastEx.showLong("无效的店主电话号码");
                }
            }
        });
        getView(R.id.layoutSignature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the handwriting screen with a one-off result listener. Only RESULT_OK with
                // data updates the stored path and the preview, so a cancel keeps any earlier
                // signature.
                startActivityForResult(new Intent(mContext, HandwritingActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                String absolutePath = data.getStringExtra("HandwritingImageAbsolutePath");
                                mHandwritingImagePath = absolutePath;
                                ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), absolutePath);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Tries the intent extra, then the customer record, then falls back to "". Since the result is
     * cached and never null, the lookup runs once per screen.
     */
    private String getContactorPhoneOrTel() {
        if(mContactorPhoneOrTel != null) return mContactorPhoneOrTel;
        mContactorPhoneOrTel = getIntent().getStringExtra(FeeAddActivity.INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE);
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel)){
            return mContactorPhoneOrTel;
        }
        CustomerEntity customer = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
        if(customer == null){
            mContactorPhoneOrTel = "";
            return mContactorPhoneOrTel;
        }
        mContactorPhoneOrTel = customer.getContactorPhoneOrTel();
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel)){
            return mContactorPhoneOrTel;
        }
        mContactorPhoneOrTel = "";
        return mContactorPhoneOrTel;
    }

    protected String getCustomerId() {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID);
    }

    protected String getCustomerName(){
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME);
    }

    private void initView_TitleBar() {
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)",getCustomerName()));
        // A single-line, focusable title with unlimited marquee repeats lets a long customer name
        // scroll instead of being cut off. The padding keeps it clear of the side buttons.
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48),0,ScreenUtils.dip2px(52),0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        getTextView(R.id.txvTitle).setFocusable(true);
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getButton(R.id.BtnRRight1).setText(R.string.label_save);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the confirm dialog, so the dialog appears only for a
                // complete form.
                if(!checkIsOk()) return;
                new AlertDialog.Builder( mActivity ).setTitle( R.string.label_save)                .setCancelable(true)
                        .setMessage( "确认保存？" )
                        .setNegativeButton( R.string.answer_no, null )
                        .setPositiveButton( R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSave();
                            }
                        }).create().show();
            }
        });
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
    }

    /**
     * Checks run in form order and stop at the first failure with a toast. Any exception, such as
     * an unparsable date, is reported in an error box and treated as not valid.
     */
    private boolean checkIsOk() {
        try {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText())){
                ToastEx.showLong("协议编号不能为空！");
                return false;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText())){
                ToastEx.showLong("开始时间不能为空！");
                return false;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate).getText())){
                ToastEx.showLong("结束时间不能为空！");
                return false;
            }
            if (!CheckFeeItemIsValid()) return false;
            if(mSelectedDuiXianProductList.isEmpty()){
                ToastEx.showLong("兑现物品不能为空！");
                return false;
            }
            if (!checkDuiXianProductCountIsValid()) return false;
            if(!CheckUtils.isPhoneNumber(getTextView(R.id.edtCustomerTel).getText().toString())){
                ToastEx.showLong("无效的店主电话号码");
                return false;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)){
                ToastEx.showLong("请店主签字确认");
                return false;
            }
            return true;
        } catch (Exception e) {
            LogEx.e(TAG,"checkIsOk",e);
            MessageUtils.showErrorMessageBox(this,"检测填写的数据有效性时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(),false);
            return false;
        }
    }

    /**
     * Stops at the first month whose typed count is above its ceiling. A missing or unparsable
     * count is treated as 0 and passes.
     */
    private boolean checkDuiXianProductCountIsValid() {
        for (FeeAddActivity.DuiXianEntity month : mDuiXianPlanList) {
            double monthMaxValue = month.getMaxCount().doubleValue();
            double value = Utils.obj2double(mSelectedDuiXianMonthAndCountValueMap.get(month.Date),0);
            if(value > monthMaxValue) {
                ToastEx.show(month.Date + "兑现数量超过上限" + NumberFormatUtils_getRoundPoint(monthMaxValue,mDuiXianProductCountDigits));
                return false;
            }
        }
        return true;
    }

    /**
     * Each selected item must not already exist for this customer in the date range, must have a
     * count above 0, must meet its minimum, and must not end after its configured last date. No
     * selected item is also an error.
     */
    private boolean CheckFeeItemIsValid() throws ParseException {
        boolean hasItem = false;
        for (NLevelRecyclerTreeView.NLevelTreeNode item : mSelectedFeeItemList) {
            MS175_FeeItemEntity itemValue = (MS175_FeeItemEntity) item.getTag();
            if(isHadTheSameItemInValidDate(getCustomerId(),getDBDate(R.id.txvFeeStartDate),getDBDate(R.id.txvFeeEndDate),itemValue.getTID())){
                ToastEx.showLong(String.format("%s 在有效期内已经存在！",itemValue.getFeeItemName()));
                return false;
            }
            String tid = itemValue.getTID();
            double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(tid),0);
            if(count <= 0) {
                ToastEx.showLong(String.format("%s 数量不能为空！",itemValue.getFeeItemName()));
                return false;
            }
            // A minimum of 0 or less disables the check. With a minimum of 3, a count of 2 is
            // refused and 3 passes.
            double minCount = Utils.obj2double(itemValue.getMinCount(), 0);
            if(minCount > 0 && count < minCount) {
                ToastEx.showLong(String.format("%s 数量不能小于%s！",itemValue.getFeeItemName(),itemValue.getMinCount()));
                return false;
            }

            // The end date is compared with the item's configured latest end; an end later than
            // that limit is refused.
            Calendar maxEndDate = itemValue.getConfigObject().getMaxEndDate();
            if(maxEndDate != null) {
                Calendar endDate = VSfaInnerClock.parseDBDateTimeAsCalendar(getDBDate(R.id.txvFeeEndDate));
                if(endDate.after(maxEndDate)) {
                    ToastEx.show(String.format("结束日期不能超过%s", DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", maxEndDate)));
                    return false;
                }
            }

            hasItem = true;
        }
        if(!hasItem) {
            ToastEx.showLong("费用形式不能为空！");
            return false;
        }
        return true;
    }
    /**
     * Parses the view's "yyyy-MM-dd" text and reformats it into the storage pattern with time and
     * milliseconds. Empty or malformed text throws ParseException.
     */
    protected String getDBDate(int TxvDateId) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",
                DateTimeUtils.parse("yyyy-MM-dd",getTextView(TxvDateId).getText()));
    }

    protected boolean isHadTheSameItemInValidDate(String shopId, String beginDateTime, String endDateTime, String FeeItemId) {
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJML(shopId,beginDateTime,endDateTime,FeeItemId);
    }

    private CharSequence getFeeNumber() {
        return VSfaConfig.getSerialNumber();
    }

    /**
     * Recomputes every month's count and ceiling from the selected item, its count and its
     * standard. The do-while(false) lets each guard break out to the shared total and refresh
     * steps at the end.
     */
    private void refreshDuiXianPlan() {
        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        do {
            // With no count, no item or no valid standard, both month maps stay empty, so every
            // row shows 0.00 and the total is 0.00.
            if(mFeeItemIdAndCountValueMap.isEmpty()) break;
            if(mSelectedFeeItemList.isEmpty()) break;
            if(mSelectedFeeItemStandardCount <= 0) break;

            MS175_FeeItemEntity selectedFeeItem = (MS175_FeeItemEntity) mSelectedFeeItemList.get(0).getTag();
            BigDecimal specialMonthExtraRatio = Utils.obj2BigDecimal(selectedFeeItem.getConfigObject().getRatio(),0);
            boolean specialMonthIsValid = selectedFeeItem.getConfigObject().getSpecialMonthList().size() > 0 && specialMonthExtraRatio.doubleValue() > 0;
            // The base is typed count times standard count. For example, count 2 and standard 3
            // give 6. The first count value is used because the map holds only the selected item.
            BigDecimal applyFeeCount = Utils.obj2BigDecimal(mFeeItemIdAndCountValueMap.values().iterator().next(), 0).multiply(Utils.obj2BigDecimal(mSelectedFeeItemStandardCount, 0));
            BigDecimal normalMonthCount = applyFeeCount;
            // A positive standard maximum caps the normal month. With a maximum of 5, the 6 above
            // becomes 5.
            if(mSelectedFeeItemStandardMaxCount > 0){
                BigDecimal standardMaxCount = Utils.obj2BigDecimal(mSelectedFeeItemStandardMaxCount, 0);
                if(normalMonthCount.doubleValue() > standardMaxCount.doubleValue()) {
                    normalMonthCount = standardMaxCount;
                }
            }
            for (FeeAddActivity.DuiXianEntity month : mDuiXianPlanList) {
                BigDecimal monthValue;
                // The month number comes from the last two characters of the "yyyy-MM" key.
                // Special months are scaled only when the config has such months and a ratio above
                // 0; a ratio of 1.5 turns 5 into 7.50.
                if(specialMonthIsValid && selectedFeeItem.getConfigObject().getSpecialMonthList().contains(
                    Utils.obj2int(month.Date.substring(month.Date.length() - 2),-1))) {
                    monthValue = normalMonthCount.multiply(specialMonthExtraRatio);
                } else {
                    monthValue = normalMonthCount;
                }
                mSelectedDuiXianMonthAndCountValueMap.put(month.Date,NumberFormatUtils_getRoundPoint(monthValue,mDuiXianProductCountDigits));
                // Both maps get the same computed value, so each month's ceiling starts equal to
                // its count before any typing.
                mSelectedDuiXianMonthAndStandardCountValueMap.put(month.Date,NumberFormatUtils_getRoundPoint(monthValue,mDuiXianProductCountDigits));
            }
            // The result is ignored here; the call only shows the over-limit toast. With a special
            // month at 7.50 and a maximum of 5, getMaxCount returns 5, so that month's toast
            // appears right away.
            checkDuiXianProductCountIsValid();
        } while (false);
        refreshDuiXianTotalCount();
        if(mAdapterDuiXianPlan != null) {
            mAdapterDuiXianPlan.refresh();
        }
    }

    /**
     * Sums the editable month counts. For example, 5.00, 5.00 and 7.50 show as 17.50, and missing
     * or unparsable values count as 0.
     */
    protected void refreshDuiXianTotalCount() {
        BigDecimal totalCount = BigDecimal.ZERO;
        for (Map.Entry<String, String> monthAndValue : mSelectedDuiXianMonthAndCountValueMap.entrySet()) {
            totalCount = totalCount.add(Utils.obj2BigDecimal(monthAndValue.getValue(),0));
        }
        getTextView(R.id.txvProductCount).setText(NumberFormatUtils_getRoundPoint(totalCount, mDuiXianProductCountDigits));
    }

    /**
     * Counts calendar months from start to end inclusive. A start on day 25 or later skips the
     * start month. The finally block always rebuilds the plan list, even when an early return or
     * exception leaves the count at 0.
     */
    protected void computeDuiXianCount(){
        mMaxExchangeCount = 0;
        Calendar beginCalendar = VSfaInnerClock.getCurrentCalendar();
        try {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate)) ||
                    TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate))){
                return;
            }
            beginCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeStartDate)));
            Calendar currentCalendar = VSfaInnerClock.getCurrentCalendar();
            currentCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeEndDate)));
            // An end before the start clears the end field and leaves 0 months, so the plan list
            // is emptied.
            if(currentCalendar.before(beginCalendar)){
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                getTextView(R.id.txvFeeEndDate).setText(null);
                return;
            }
            // For example, a start on day 10 of month M and an end in month M+2 give 2 + 1 = 3. A
            // start on day 26 of month M gives 2, and with start and end in the same month it
            // gives 0.
            int monthCount = (currentCalendar.get(Calendar.YEAR) - beginCalendar.get(Calendar.YEAR)) * 12
                    + (currentCalendar.get(Calendar.MONTH)  - beginCalendar.get(Calendar.MONTH))
                    + 1;//最后月加一
            if(beginCalendar.get(Calendar.DAY_OF_MONTH) >= 25){
                monthCount -= 1;
            }
            mMaxExchangeCount = monthCount;
        } catch (Exception e) {
            LogEx.e(TAG,e);
        }finally {
            computeDuiXianList(beginCalendar);
        }
    }

    /**
     * Creates one row per month with indexes from 1, then refreshDuiXianPlan fills their counts
     * and refreshes the list.
     */
    protected void computeDuiXianList(Calendar beginCalendar) {
        mDuiXianPlanList.clear();
        for (int i = 1; i <= mMaxExchangeCount; i++) {
            FeeAddActivity.DuiXianEntity duiXianEntity = new FeeAddActivity.DuiXianEntity();
            duiXianEntity.Index = i;
            duiXianEntity.Date = computeDuiXianList_getDuiXianDateByIndex(i,beginCalendar);
            mDuiXianPlanList.add(duiXianEntity);
        }
        refreshDuiXianPlan();
    }

    /**
     * Maps a 1-based index to its plan month. Before day 25, index 1 is the start month itself;
     * from day 25 on, index 1 is the month after, which matches the month skipped in
     * computeDuiXianCount. A formatting failure gives "".
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int index, Calendar beginCalendar) {
        try {
            Calendar calendar = (Calendar) beginCalendar.clone();
            if(beginCalendar.get(Calendar.DAY_OF_MONTH) >= 25){
                calendar.add(Calendar.MONTH, +index);
            }else{
                calendar.add(Calendar.MONTH, -1 + index);
            }
            return DateTimeUtils.getFormatedDateTime("yyyy-MM",calendar);
        } catch (Exception e) {
            LogEx.e(TAG, e);
            return "";
        }
    }

    /**
     * One picker serves both date fields, and the picked date is written into the field that was
     * tapped.
     */
    private void showDateTimePicker(final View v) {
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar date, String dateString) {
                ((TextView)v).setText(dateString);
                // The item's latest end date is checked against whichever field was picked, start
                // or end.
                if(mSelectedFeeItemList.size() > 0) {
                    MS175_FeeItemEntity item = (MS175_FeeItemEntity) mSelectedFeeItemList.get(0).getTag();
                    Calendar maxEndDate = item.getConfigObject().getMaxEndDate();
                    if(maxEndDate != null){
                        if(date.after(maxEndDate)){
                            ToastEx.show(String.format("结束日期不能超过%s",DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日",maxEndDate)));
                            // An out-of-range date stays in the field and the picker reopens. The
                            // plan is recomputed only after a date within the limit is accepted.
                            showDateTimePicker(v);
                            return;
                        }
                    }
                }
                computeDuiXianCount();
            }
        }).setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(((TextView)v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }

    /**
     * Reads the saved signature path, restores it as the current path for saving, and shows the
     * image only when the path is not blank.
     */
    protected void showSignatureImage() {
        ImageView imageView = getImageView(R.id.imgSignature);
        String imageAbsPath = getMS174_FeeAgreementEntity().getCusBossSignature();
        mHandwritingImagePath = imageAbsPath;
        if(TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)) return;
        ImageUtils.setImageViewBitmap(imageView,VSfaConfig.getImageSDFile(imageAbsPath).getAbsolutePath());
    }

    /**
     * Any back action goes through a yes/no question. Only yes closes the screen, which discards
     * the draft without setting a result.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this,R.string.label_sure_back, R.string.answer_no,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, R.string.answer_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FeeAddActivity.this.finish();
            }
        });
    }

    /**
     * A plan row holds its 1-based position and "yyyy-MM" month. The fields are package-visible
     * and set directly by the plan builders and restore code.
     */
    class DuiXianEntity {
        int Index;
        String Date;
        /**
         * The month's ceiling is its standard count, capped by the standard maximum when one is
         * set. A standard of 7.50 with maximum 5 gives 5, with no maximum (-1) gives 7.50, and a
         * month missing from the map gives 0.
         */
        public BigDecimal getMaxCount(){
            BigDecimal maxCount = Utils.obj2BigDecimal(mSelectedDuiXianMonthAndStandardCountValueMap.get(Date), 0);
            if(mSelectedFeeItemStandardMaxCount <= 0) {
                return maxCount;
            } else if(maxCount.doubleValue() <= mSelectedFeeItemStandardMaxCount) {
                return maxCount;
            } else {
                return BigDecimal.valueOf(mSelectedFeeItemStandardMaxCount);
            }
        }
    }
}
