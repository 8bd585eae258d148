/*
 * Lets a field user create a fee agreement for one customer. The form collects one fee item with
 * its count, location and remark, a start and end date, a monthly plan of products to redeem, a
 * dealer, a phone number, a handwritten signature and photos. The selected lists and ID-keyed maps
 * in the fields are shared state: adapters render from them, watchers and counters write into
 * them, the refresh methods total them, and the onSave_get builders turn them into MS174, TS68,
 * TS69, TS70 and TS71 rows. onCreate runs initData, initView and preCheck in that order. On a
 * restart the same builders write a JSON snapshot that restoreView reads back.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.jmlyp.HandwritingActivity;

public class FeeAddActivity extends VSfaBaseActivity
{
    private static final String TAG = "FeeAddActivity";
    /**
     * Decimal places for redemption product counts; 0 makes every count shown or saved a whole
     * number, e.g. "3.9" is cut to "3" by NumberFormatUtils_getRoundPoint.
     */
    public static final int DUI_XIAN_PRODUCT_COUNT_DIGITS = 0;

    /**
     * Adapter of the monthly redemption plan; its rows come from mDuiXianPlanList and each row
     * holds one counter per product in mSelectedDuiXianProductList.
     */
    protected BaseAdapterEx3<DuiXianEntity> mAdapterDuiXianPlan;
    /**
     * Cached fee item nodes for this customer, built once by getFeeItemList.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;
    /**
     * Cached nodes of the enabled redemption products, built once by getDuiXianProductItemList,
     * which also fills mMS177_FeeProductIdAndNodeMap.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    /**
     * Adapter over mSelectedDuiXianProductList that shows each chosen product with its summed
     * count from mSelectedDuiXianProductAndTotalCountMap.
     */
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode> mAdapterDuiXianProduct;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;
    /**
     * Holds at most one node: onFeeItemSelected clears it before adding, and the row's delete
     * button clears it.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<>();
    /**
     * Products chosen for redemption; both the plan rows and the totals iterate this list, so
     * counts still stored for a product outside it are ignored.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();
    //key1:date(2018-06)  key2:productId,value3:count
    protected final Map<String, Map<String, String>> mSelectedDuiXianMonthAndCountValueMap = new HashMapObservable<>();
    //key1:productId value2:totalCount
    protected final Map<String, BigDecimal> mSelectedDuiXianProductAndTotalCountMap = new HashMap<>();
    /**
     * One entry per plan month, rebuilt by computeDuiXianList or restoreView_DuiXianProduct; each
     * entry's Date is the first-level key into mSelectedDuiXianMonthAndCountValueMap.
     */
    protected final List<DuiXianEntity> mDuiXianPlanList = new ArrayList<>();
    /**
     * Snapshot store, created by onSaveInstanceState or onRestoreInstanceState; until then it is
     * null and the getMS174/TS68/TS69/TS70 getters below return null.
     */
    protected InnerState mInnerState;
    /**
     * Fee item TID to the count text as typed; onFeeItemSelected seeds it with "1", and a TS68 row
     * is only built when the value is above zero.
     */
    protected final HashMapObservable<String,String> mFeeItemIdAndCountValueMap = new HashMapObservable<>();
    /**
     * Fee item TID to the chosen location entry; the TS68 row stores only its key.
     */
    protected final HashMapObservable<String,KeyValueEntity> mFeeItemIdAndPositionInfoValueMap = new HashMapObservable<>();
    /**
     * Fee item TID to remark text, written by the remark field's watcher.
     */
    protected final HashMapObservable<String,String> mFeeItemIdAndRemarkValueMap = new HashMapObservable<>();
    /**
     * Chosen entry from the C267 key list; checkIsOk requires it and the header saves its key.
     */
    protected KeyValueEntity mSelectedFeeFlag;
    /**
     * Signature image path: absolute when returned by HandwritingActivity, but the relative value
     * from MS174 after showSignatureImage restores it; onSave_getMS174 strips the image folder
     * prefix, which leaves a relative value as it is.
     */
    protected String mHandwritingImagePath;

    /**
     * Product TID to its tree node, filled only by getDuiXianProductItemList;
     * restoreView_DuiXianProduct resolves saved TS70 rows through it, so that list must be built
     * first, as initView does.
     */
    protected final Map<String, NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductIdAndNodeMap = new HashMap<>();
	/**
	 * Loaded lazily by getCustomerEntity; a null result is not cached, so the lookup runs again on
	 * the next call.
	 */
	private CustomerEntity mCustomerEntity;
    /**
     * Null means not computed yet; an empty string means no number was found and is returned
     * without another lookup.
     */
    protected String mContactorPhoneOrTel = null;
    protected KeyValueEntity mSelectedDealer;
    /**
     * Layout width of txvAmount, captured on the first refreshDuiXianTotalCount so it can be put
     * back after a single-product layout has stretched the view.
     */
    protected Integer mOriginaWidth4txvAmount;
    /**
     * Number of plan months; computeDuiXianCount derives it from the dates (0 for blank, reversed
     * or unparsable dates) and restoreView_DuiXianProduct sets it to the restored month count.
     */
    protected int mMaxExchangeCount;
    /**
     * Fee item TID to entity, built in initData and used to find the node for a restored TS68 row.
     */
    protected Map<String, MS175_FeeItemEntity> mMS175_TidAndEntityMap;

    /**
     * Keeps a text view right-aligned while it is blank or fits on one line, and left-aligned once
     * it wraps. The check runs after every edit and once on the first global layout, because the
     * line count is only known after layout; the layout listener removes itself so it fires that
     * one time.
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
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    textView.setGravity(Gravity.RIGHT);
                }else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    textView.setGravity(Gravity.RIGHT);
                }else {
                    textView.setGravity(Gravity.LEFT);
                }

            }
        });
    }
    /**
     * Builds the fee item lookup map, then the whole form with its listeners, then checks the
     * customer record.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        preCheck();
    }

    /**
     * Checks the customer record in order: it must exist, its F19 value must be non-blank and the
     * contact name must have at least two characters. The first failure shows its error box and
     * stops the remaining checks; nothing is returned to the caller.
     */
    protected void preCheck(){
        //==========BEGIN 检验是否有权新增艰苦缔结协议 BEGIN==========
        CustomerEntity customerEntity = getCustomerEntity();
        if(customerEntity == null){
            MessageUtils.showErrorMessageBox(mContext,"无法新增","获取不到门店信息.\nID="+getCustomerId(),true);
            return;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(customerEntity.getValue("F19"))){
            MessageUtils.showErrorMessageBox(mContext,"无法新增","请到“我的门店”中维护“证件号”信息",true);
            return;
        }
        if(TextUtils.valueOfNoNull(customerEntity.getContactor()).length()<2){
            MessageUtils.showErrorMessageBox(mContext,"无法新增","请到“我的门店”中完善“客户联系人”信息",true);
            return;
        }
        //==========END 检验是否有权新增艰苦缔结协议 END==========
    }

    /**
     * Loaded through the DAO by the CustomerId extra; preCheck and the phone fallback both use it.
     */
    protected CustomerEntity getCustomerEntity() {
        if(mCustomerEntity == null){
            mCustomerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
        }
        return mCustomerEntity;
    }

    /**
     * Intent extras are read on every call; the keys match the ones put by startActivityForResult
     * below.
     */
    protected String getCustomerId() {
        return getIntent().getStringExtra("CustomerId");
    }

    protected String getCustomerName() {
        return getIntent().getStringExtra("CustomerName");
    }

    protected String getCustomerNumber() {
        return getIntent().getStringExtra("CustomerNumber");
    }

    /**
     * 优先取启动参数中的电话,其次取门店信息中的联系电话,结果会缓存
     */
    protected String getContactorPhoneOrTel() {
        // A blank CustomerPhone extra falls through to the customer's number; a missing customer
        // or a blank number ends in an empty result, which is cached like any other.
        if (mContactorPhoneOrTel != null) {
            return mContactorPhoneOrTel;
        }
        mContactorPhoneOrTel = getIntent().getStringExtra("CustomerPhone");
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel)) {
            return mContactorPhoneOrTel;
        }
        final CustomerEntity customerEntity = getCustomerEntity();
        if (customerEntity == null) {
            mContactorPhoneOrTel = "";
            return "";
        }
        mContactorPhoneOrTel = customerEntity.getContactorPhoneOrTel();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel)) {
            return mContactorPhoneOrTel;
        }
        mContactorPhoneOrTel = "";
        return "";
    }

    private CharSequence getFeeNumber() {
        return VSfaConfig.getSerialNumber();
    }

    /**
     * Indexes the fee items by TID; restoreView_FeeItem_getFeeItemEntity reads this map, so it has
     * to exist before any restore.
     */
    protected void initData(){
        mMS175_TidAndEntityMap = new HashMap<>(getFeeItemList().size());
        for (NLevelRecyclerTreeView.NLevelTreeNode treeNode : getFeeItemList()) {
            MS175_FeeItemEntity ms175 = treeNode.getTag();
            mMS175_TidAndEntityMap.put(ms175.getTID(), ms175);
        }
    }

    /**
     * The layout is set first because every later step looks up views in it. The fee number comes
     * from VSfaConfig and is disabled so it cannot be edited. initView_DateInput already builds
     * the plan list before the plan adapter exists, which refreshDuiXianPlan allows by checking
     * the adapter for null.
     */
    private void initView() {
        setContentView(R.layout.work_fee_add_jxpj);
        initView_TitleBar();
        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        getTextView(R.id.edtFeeNumber).setEnabled(false);
        initView_DateInput();
        getTextView(R.id.txvFeeFlag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView_onFeeFlagClick();
            }
        });
        initView_Dealer();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianProduct();
        initView_ListView_DuiXianPlan();
        initView_Signature();
    }

    /**
     * Each plan row shows its index and month and, below them, one CounterView per selected
     * product.
     */
    protected void initView_ListView_DuiXianPlan() {
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(findViewById(R.id.empty));
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<DuiXianEntity>(mContext, R.layout.work_fee_add_jxpj_duixian_listitem, mDuiXianPlanList) {
            @Override
            public void convertView(ViewHolder vh, final DuiXianEntity item) {
                vh.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                vh.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));

                final ViewGroup layoutProduct = vh.getView(R.id.layoutProduct);
                // Child views are reused across bindings: all are hidden first, then one per
                // selected product is shown or inflated, so extra children left from an earlier,
                // larger selection stay hidden.
                for (int i = 0; i < layoutProduct.getChildCount(); i++) {
                    layoutProduct.getChildAt(i).setVisibility(View.GONE);
                }
                for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                    final MS177_FeeProductEntity ms177 = mSelectedDuiXianProductList.get(i).getTag();
                    View view = layoutProduct.getChildAt(i);
                    if(view == null){
                        view = mInflater.inflate(R.layout.work_fee_add_jxpj_duixian_listitem_child,layoutProduct,false);
                        layoutProduct.addView(view);
                    }
                    view.setVisibility(View.VISIBLE);
                    TextView txv = (TextView) view.findViewById(R.id.txvProductName);
                    txv.setText(ms177.getProductName());
                    // The product name only tells counters apart, so it is hidden when exactly one
                    // product is selected.
                    txv.setVisibility(mSelectedDuiXianProductList.size() == 1 ? View.GONE : View.VISIBLE);
                    CounterView edtCount = (CounterView) view.findViewById(R.id.edtCount);
                    // The listener is removed and the count set without notifying, so filling a
                    // reused counter does not write its value into the previously bound month and
                    // product.
                    edtCount.setOnCountChangeListener(null);
                    edtCount.setEnableZero2Empty(true);
                    edtCount.setCountNoNotify(getDuiXianProductCount(item,ms177));
                    // A user change stores the count under this row's month and product, then
                    // re-totals; e.g. changing 2018-07 from 2 to 5 raises that product's total by
                    // 3.
                    edtCount.setOnCountChangeListener(new CounterView.onCountChangeListener() {
                        @Override
                        public void onCountChanged(int oldCount, int newCount) {
                            setDuiXianProductCount(item,ms177,newCount);
                            refreshDuiXianTotalCount();
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a single choice over all dealers, matching the current choice by key; a null selection
     * clears both the label and mSelectedDealer.
     */
    protected void initView_Dealer() {
        getTextView(R.id.txvDealerName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(mContext,"", CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList(), mSelectedDealer, new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity data) {
                        return data.getValue();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity data1, KeyValueEntity data2) {
                        return android.text.TextUtils.equals(data1.getKey(),data2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                        mSelectedDealer = selectedItem;
                        getTextView(R.id.txvDealerName).setText(mSelectedDealer == null ? null : mSelectedDealer.getValue());
                    }
                });
            }
        });
    }

    /**
     * Defaults the start to today and the end to one month later minus one day, e.g. start
     * 2018-06-15 gives end 2018-07-14, then builds the plan for that range. Both date fields share
     * one picker listener.
     */
    private void initView_DateInput() {
        final View.OnClickListener on_txvDate_Click_ShowDatePicker = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDateTimePicker(v);
            }
        };
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setOnClickListener(on_txvDate_Click_ShowDatePicker);
        Calendar nextMonth = VSfaInnerClock.getCurrentCalendar();
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.add(Calendar.DATE, -1);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", nextMonth));
        getTextView(R.id.txvFeeEndDate).setOnClickListener(on_txvDate_Click_ShowDatePicker);
        computeDuiXianCount();
    }

    /**
     * Derives the plan month count from the two date fields and rebuilds the plan through the
     * finally block on every exit, early returns included. A blank or unparsable date, or an end
     * before the start, leaves the count at 0, so the plan becomes empty.
     */
    protected void computeDuiXianCount(){
        mMaxExchangeCount = 0;
        Calendar todayOrStartDate = VSfaInnerClock.getCurrentCalendar();
        try {
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate)) || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate))){
                return;
            }
            todayOrStartDate.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeStartDate)));
            Calendar endDateCalendar = VSfaInnerClock.getCurrentCalendar();
            endDateCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeEndDate)));

            // An end before the start also clears the end field, so the user has to pick it again.
            if (endDateCalendar.before(todayOrStartDate)) {
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                getTextView(R.id.txvFeeEndDate).setText(null);
                return;
            }
            // Counts calendar months touched, both ends included: 2018-06-10 to 2018-09-10 gives
            // 0*12 + (8-5) + 1 = 4. A start on day 25 or later drops its own month, so 2018-06-26
            // to 2018-09-10 gives 3.
            int monthCount = (endDateCalendar.get(Calendar.YEAR) - todayOrStartDate.get(Calendar.YEAR)) * 12 + (endDateCalendar.get(Calendar.MONTH) - todayOrStartDate.get(Calendar.MONTH)) + 1;

            //开始日期在25号及以后的,当月不计入兑现计划
            mMaxExchangeCount = todayOrStartDate.get(Calendar.DATE) >= 25 ? monthCount - 1 : monthCount;
        } catch (Exception e) {
            LogEx.e(TAG, e);
            return;
        }finally {
            // Runs on every path out of the try, including the caught exception, with the start
            // calendar still set to today if parsing failed.
            computeDuiXianList(todayOrStartDate);
        }
    }
    /**
     * Creates entries 1..mMaxExchangeCount with their months, then re-totals and refreshes. The
     * month-to-count map is left intact, so counts typed for months still in range survive a date
     * change.
     */
    protected void computeDuiXianList(Calendar todayOrStartDate){
        mDuiXianPlanList.clear();
        for (int i = 1; i <= mMaxExchangeCount; i++) {
            DuiXianEntity item = new DuiXianEntity();
            item.Index = i;
            item.Date = computeDuiXianList_getDuiXianDateByIndex(i, todayOrStartDate);
            mDuiXianPlanList.add(item);
        }
        refreshDuiXianPlan();
    }

    /**
     * Month of a plan entry as yyyy-MM: counted from the start month when the start day is before
     * 25, otherwise from the next month. Start 2018-06-10 gives 2018-06, 2018-07 for index 1, 2;
     * start 2018-06-26 gives 2018-07, 2018-08. The start calendar is cloned so it is not moved;
     * any failure yields an empty string.
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int index, Calendar todayOrStartDate) {
        try {
            Calendar calendar = (Calendar) todayOrStartDate.clone();
            if(todayOrStartDate.get(Calendar.DATE) >= 25){
                calendar.add(Calendar.MONTH,index);
            }else{
                calendar.add(Calendar.MONTH,index - 1);
            }
            return DateTimeUtils.getFormatedDateTime("yyyy-MM",calendar);
        } catch (Exception e) {
            LogEx.e(TAG, e);
            return "";
        }
    }

    /**
     * Runs after onCreate has built the form, so restoreView only fills existing views. A new
     * InnerState under the same class-name key reads what the last onSaveInstanceState committed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mInnerState = new InnerState(mContext);
        if(getMS174_FeeAgreementEntity() != null){
            restoreView();
        }
    }
    /**
     * Builds the same rows onSave would, with fresh TIDs, and stores them as JSON through
     * InnerState; a failure is logged and shown as a toast, and commit is then not reached.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mInnerState == null) {
                mInnerState = new InnerState(mContext);
            }

            MS174_FeeAgreementEntity ms174 = onSave_getMS174_FeeAgreementEntity();
            mInnerState.setMS174_FeeAgreementEntity(ms174);
            // TS68 is stored as a one-element list to match the list form restoreView_FeeItem
            // iterates, or as an empty list while there is no row (no item or no positive count).
            TS68_FeeAgreementDtlEntity ts68 = onSave_getTS68_FeeAgreementDtlEntityList(ms174);
            mInnerState.setTS68_FeeAgreementDtlEntityList(ts68 == null ? new ArrayList<TS68_FeeAgreementDtlEntity>() : Collections.singletonList(ts68));
            mInnerState.setTS70_FeeExChangeDtlEntityList(onSave_getTS70_FeeExChangeDtlEntityList(ms174));
            // The payment row is stored even with no dealer chosen; restoreView_Dealer skips a row
            // without a dealer ID.
            mInnerState.setTS69_FeePaymentDtlEntity(onSave_getTS69_feePaymentDtlEntity(ms174));
            // commit runs only after all four values are set.
            mInnerState.commit();
        } catch (Exception e) {
            LogEx.e(TAG, "onSaveInstanceState", e);
            ToastEx.makeTextAndShowLong("临时保存时出现未知异常" + e.getMessage());
            return;
        }
    }

    /**
     * These getters return null until mInnerState exists, that is, before the first save or
     * restore.
     */
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
        if (mInnerState == null) {
            return null;
        }
        return mInnerState.getMS174_FeeAgreementEntity();
    }

    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
        if (mInnerState == null) {
            return null;
        }
        return mInnerState.getTS68_FeeAgreementDtlEntityList();
    }

    protected TS69_FeePaymentDtlEntity getTS69_FeePaymentDtlEntity() {
        if (mInnerState == null) {
            return null;
        }
        return mInnerState.getTS69_FeePaymentDtlEntity();
    }

    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
        if (mInnerState == null) {
            return null;
        }
        return mInnerState.getTS70_FeeExChangeDtlEntityList();
    }

    /**
     * Reads the count for one plan month and product; a missing month map or a missing or blank
     * value gives 0, and obj2int falls back to 0 for text it cannot read.
     */
    protected int getDuiXianProductCount(DuiXianEntity date,MS177_FeeProductEntity ms177){
        Map<String, String> stringStringMap = mSelectedDuiXianMonthAndCountValueMap.get(date.Date);
        if(stringStringMap == null || stringStringMap.isEmpty()){
            return 0;
        }
        String value = stringStringMap.get(ms177.getTID());
        if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
            return 0;
        }
        return Utils.obj2int(value,0);
    }
    /**
     * Creates the month's inner map on first write; the count is stored as text, and 0 is stored
     * as "0" rather than removed.
     */
    protected void setDuiXianProductCount(DuiXianEntity date,MS177_FeeProductEntity ms177,int count){
        Map<String, String> stringStringMap = mSelectedDuiXianMonthAndCountValueMap.get(date.Date);
        if(stringStringMap == null){
            stringStringMap = new HashMap<>();
            mSelectedDuiXianMonthAndCountValueMap.put(date.Date,stringStringMap);
        }
        stringStringMap.put(ms177.getTID(),String.valueOf(count));
    }

    /**
     * Reparses the yyyy-MM-dd text of a date field and writes it in the yyyy-MM-dd HH:mm:ss SSS
     * pattern used by the saved rows and the DAO checks; text that does not parse throws
     * ParseException.
     */
    protected String getDBDate(final int resId) throws ParseException {
        return DateTimeUtils.getFormatedDateTime(
                "yyyy-MM-dd HH:mm:ss SSS",
                DateTimeUtils.parse("yyyy-MM-dd",getTextView(resId).getText()));
    }

    /**
     * Opens a date picker seeded with the field's current text; a pick writes the new text and
     * recomputes the plan, so any date change reshapes the plan months.
     */
    private void showDateTimePicker(final View v) {
        new DateTimePicker2(FeeAddActivity.this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar calendar, String stringValue) {
                ((TextView) v).setText(stringValue);
                computeDuiXianCount();
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(((TextView) v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
    }

    /**
     * The title is a single-line marquee with unlimited repeats and is made focusable, since a
     * marquee only runs on a focused or selected view. The left button goes through onBackPressed,
     * the first right button saves, and the second is hidden.
     */
    private void initView_TitleBar() {
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)", getCustomerName()));
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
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
                onSaveClick();
            }
        });
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
    }

    /**
     * With exactly one enabled product it is selected at once and its picker made invisible, so it
     * cannot be deselected. The picker replaces the whole selection with the dialog's result,
     * matching items by node ID, then refreshes both lists.
     */
    private void initView_ListView_DuiXianProduct() {
        if(getDuiXianProductItemList().size() == 1){
            getView(R.id.txvSelectDuiXianProduct).setVisibility(View.INVISIBLE);
            mSelectedDuiXianProductList.add(getDuiXianProductItemList().get(0));
        }

        getView(R.id.txvSelectDuiXianProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showMultiChoiceListDialog(mContext, "添加兑现物品", getDuiXianProductItemList(), mSelectedDuiXianProductList, new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode data) {
                        return data.getName();
                    }
                }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode data1, NLevelRecyclerTreeView.NLevelTreeNode data2) {
                        return (android.text.TextUtils.equals(data1.getID(), data2.getID()));
                    }
                }, new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> selectedItems) {
                        mSelectedDuiXianProductList.clear();
                        if (selectedItems != null) {
                            mSelectedDuiXianProductList.addAll(selectedItems);
                        }
                        mAdapterDuiXianProduct.refresh();
                        refreshDuiXianPlan();
                    }
                });
            }
        });
        // The adapter shares mSelectedDuiXianProductList itself, so changes to that list show
        // after refresh.
        final RecyclerListView lsv = (RecyclerListView) getView(R.id.lsvDuiXian);
        lsv.setEmptyView(getView(R.id.ll_empty));
        lsv.setAdapter(mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(mContext, R.layout.work_fee_add_jxpj_duixian_product_listitem, mSelectedDuiXianProductList) {
            @Override
            public void convertView(ViewHolder vh, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS177_FeeProductEntity item = node.getTag();
                vh.getTextView(R.id.txvName).setText(item.getProductName());
                vh.getTextView(R.id.txvCount).setText(getPayTotalCount(item));
                vh.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(item.getProductName())
                                .setCancelable(true)
                                .setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing a product leaves its monthly counts in
                                        // mSelectedDuiXianMonthAndCountValueMap; they are skipped
                                        // while it is not selected and show again if it is chosen
                                        // again.
                                        mSelectedDuiXianProductList.remove(node);
                                        refresh();
                                        refreshDuiXianPlan();
                                    }
                                })
                                .create().show();
                    }
                });
                vh.getTextView(R.id.txvPrice).setText(NumberFormatUtils.getPrice(item.getPrice()));
            }
        });


    }

    /**
     * Shows the total from the last refreshDuiXianTotalCount, 0 when the product has none, cut to
     * whole units.
     */
    private CharSequence getPayTotalCount(MS177_FeeProductEntity entity) {
        BigDecimal totalCount = mSelectedDuiXianProductAndTotalCountMap.get(entity.getTID());
        return NumberFormatUtils_getRoundPoint(totalCount == null ? BigDecimal.ZERO : totalCount,DUI_XIAN_PRODUCT_COUNT_DIGITS);
    }

    /**
     * Totals first so the plan rows and the product totals show the same numbers; the null check
     * covers calls made during initView before the plan adapter exists.
     */
    private void refreshDuiXianPlan() {
        refreshDuiXianTotalCount();
        if (mAdapterDuiXianPlan != null) {
            mAdapterDuiXianPlan.refresh();
        }
    }
    /**
     * Recomputes per-product and overall totals from the month map, counting only months in
     * mDuiXianPlanList and products currently selected. Example: 2018-06 with A=2, B=1 and 2018-07
     * with A=3 give A=5, B=1 and an overall 6.
     */
    protected void refreshDuiXianTotalCount() {
        getView(R.id.txvProductName).setVisibility(mSelectedDuiXianProductList.size() == 1 ? View.GONE : View.VISIBLE);

        // The layout width is taken once, before the first replacement, so it can be restored when
        // more than one product is selected.
        if(mOriginaWidth4txvAmount == null){
            mOriginaWidth4txvAmount = getView(R.id.txvAmount).getLayoutParams().width;
        }
        getView(R.id.txvAmount).setLayoutParams(mSelectedDuiXianProductList.size() == 1 ?
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(mOriginaWidth4txvAmount,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Cleared on every pass so products dropped from the selection lose their totals.
        mSelectedDuiXianProductAndTotalCountMap.clear();
        BigDecimal totalCount = BigDecimal.ZERO;
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
            Map<String, String> stringStringMap = mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date);
            if(stringStringMap == null || stringStringMap.isEmpty()){
                continue;
            }
            //汇总该条计划所有选择的兑现产品的计划兑现数量
            for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                final MS177_FeeProductEntity item = mSelectedDuiXianProductList.get(i).getTag();
                final String tid = item.getTID();
                final String value = stringStringMap.get(item.getTID());
                if(TextUtils.isEmptyOrOnlyWhiteSpace(value)){
                    continue;
                }
                // Text that cannot be read counts as 0.
                final BigDecimal itemCount = Utils.obj2BigDecimal(value, 0D);
                totalCount = totalCount.add(itemCount);
                BigDecimal tidTotalCount = mSelectedDuiXianProductAndTotalCountMap.get(tid);
                if (tidTotalCount == null){
                    tidTotalCount = BigDecimal.ZERO;
                }
                mSelectedDuiXianProductAndTotalCountMap.put(tid,tidTotalCount.add(itemCount));
            }

        }

        getTextView(R.id.txvProductCount).setText(NumberFormatUtils_getRoundPoint(totalCount,DUI_XIAN_PRODUCT_COUNT_DIGITS));
        if (mAdapterDuiXianProduct != null) {
            mAdapterDuiXianProduct.refresh();
        }

    }


    /**
     * 保留newScale位小数,多余的小数直接舍去(不四舍五入)
     * @param str 输入数值
     * @param newScale 保留的小数点位数,如果传0,则取整值
     */
    protected String NumberFormatUtils_getRoundPoint(String str, int newScale) {
        // Unreadable text is treated as 0, e.g. "abc" with scale 0 gives "0" and "2.75" with scale
        // 1 gives "2.7".
        return NumberFormatUtils_getRoundPoint(Utils.obj2BigDecimal(str,0D),newScale);
    }

    /**
     * 保留newScale位小数,多余的小数直接舍去(不四舍五入)
     *
     * @param decimal 存在BigDecimal类型数据时可以用此方法
     * @param newScale 保留的小数点位数,如果传0,则取整值
     */
    protected String NumberFormatUtils_getRoundPoint(BigDecimal decimal, int newScale) {
        // ROUND_DOWN cuts toward zero, so 3.79 with scale 1 gives 3.7 and -1.5 with scale 0 gives
        // -1; toPlainString avoids exponent notation.
        return Utils.obj2BigDecimal(decimal, 0d).setScale(newScale, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * The fee item section: a tap on the select label opens onFeeSelectItemClick, the tree view
     * lists only the selected item without scrolling of its own, and node clicks return true
     * without doing anything else.
     */
    private void initView_ListView_FeiYongXingShi() {
        getTextView(R.id.txvFeeSelectItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeeSelectItemClick();
            }
        });
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setVisibility(View.VISIBLE);
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setNoScrollable(true);
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setAdapter(mAdapterFeiYongXingShi = initView_ListView_FeiYongXingShi_getAdapter());
        ((NLevelRecyclerTreeView) getView(android.R.id.list)).setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView parent, NLevelRecyclerTreeView.NLevelTreeNode node) {
                return true;
            }
        });
    }

    /**
     * Only level-0 nodes are expected: any other level makes the layout lookup throw, and
     * convertView throws when its third argument is not the layout id returned here.
     */
    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter() {
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(this,mSelectedFeeItemList) {
            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode data) {
                switch (data.getLevel()) {
                    case 0:
                        return R.layout.work_fee_add_jxpj_listitem;

                    default:
                        throw new RuntimeException();
                }
            }

            @Override
            public void convertView(ViewHolder vh, NLevelRecyclerTreeView.NLevelTreeNode data, final int level) {
                if (level != R.layout.work_fee_add_jxpj_listitem) {
                    throw new RuntimeException();
                }
                convertView_MS175_FeeItemEntity(vh, data);
            }

            // Binds one fee item row: name, selected-item text, location, unit, count with the
            // item's decimal places, and remark. The cash and product areas of the row layout are
            // always hidden here.
            public void convertView_MS175_FeeItemEntity(ViewHolder vh, final NLevelRecyclerTreeView.NLevelTreeNode data) {
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) data.getTag();
                vh.getTextView(R.id.txvName).setText(item.getFeeItemName());
                vh.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(item.getFeeItemName())
                                .setCancelable(true)
                                .setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears every per-item map at once, since only one fee
                                        // item is ever selected.
                                        mSelectedFeeItemList.clear();
                                        mFeeItemIdAndCountValueMap.clear();
                                        mFeeItemIdAndRemarkValueMap.clear();
                                        mFeeItemIdAndPositionInfoValueMap.clear();
                                        mAdapterFeiYongXingShi.refresh();
                                    }
                                })
                                .create().show();
                    }
                });

                vh.getTextView(R.id.txvRemark).setText(item.getDisplayInfo4Selected());
                vh.getTextView(R.id.txvFeeItemLocationDesc).setText(mFeeItemIdAndPositionInfoValueMap.get(item.getTID()) == null ? null : mFeeItemIdAndPositionInfoValueMap.get(item.getTID()).getValue());
                vh.getView(R.id.layout_fee_item_location_desc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        convertView_MS175_FeeItemEntity_OnLocationDescClick(vh, item);
                    }
                });

                vh.getTextView(R.id.txvUnit).setText(String.format("(%s)", item.getUnit()));
                // Decimal places come from the fee item: 0 gives an integer keyboard and hint,
                // anything else a decimal keyboard.
                final int digits = item.getDigitsAsNumber();
                ((EditTextEx) vh.getView(R.id.edtCount)).setDecimalPlaces(digits);
                if (digits == 0) {
                    ((EditTextEx) vh.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx) vh.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    ((EditTextEx) vh.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx) vh.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // Before binding, a stored count is cut to the item's decimal places, e.g. "2.5"
                // for a 0-digit item becomes "2"; a blank count stays blank.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID()))){
                    mFeeItemIdAndCountValueMap.put(item.getTID(),
                            NumberFormatUtils_getRoundPoint(
                                    mFeeItemIdAndCountValueMap.get(item.getTID()),
                                    digits));
                }
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndCountValueMap, ((EditText) vh.getView(R.id.edtCount)));
                vh.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx edtCount = (EditTextEx) vh.getView(R.id.edtCount);
                        // Minus steps down by one but never below zero: a count of 0.5 would
                        // become -0.5, so the field is left unchanged.
                        BigDecimal count = Utils.obj2BigDecimal(edtCount, 0D);
                        count = count.subtract(BigDecimal.ONE);
                        if (count.doubleValue() >= 0) {
                            edtCount.setText(NumberFormatUtils_getRoundPoint(count,digits));
                        }
                    }
                });

                // Plus has no upper bound; the result is cut to the item's decimal places before
                // it is shown.
                vh.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx edtCount = (EditTextEx) vh.getView(R.id.edtCount);
                        BigDecimal count = Utils.obj2BigDecimal(edtCount, 0D);
                        count = count.add(BigDecimal.ONE);
                        edtCount.setText(NumberFormatUtils_getRoundPoint(count,digits));
                    }
                });

                // The tag is set by initEditTextChangedListener_KeyWithMS175_FeeItemId just below,
                // so the alignment watcher is attached only on the first binding of a reused view.
                if(vh.getEditText(R.id.edtFeeItemRemark).getTag() == null){
                    initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(vh.getEditText(R.id.edtFeeItemRemark));
                }
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndRemarkValueMap, vh.getEditText(R.id.edtFeeItemRemark));
                vh.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                vh.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
            }

            // Keeps, in the item's configured order, only non-blank keys found in the C254 key
            // values; an empty key list, an item without location config and no match at all each
            // show their own error box. Picking null removes the entry and clears the text.
            private void convertView_MS175_FeeItemEntity_OnLocationDescClick(ViewHolder vh, final MS175_FeeItemEntity item) {
                //费用项目位置描述列表
                final Map<String, String> placeInfoMap = SCM04_LesseeKey.getKeyValues("C254");

                if (placeInfoMap.size() == 0) {
                    MessageUtils.showErrorMessageBox(mContext, "SCM04.C254配置为空", "没有获取到有效的“位置描述列表”", false);
                    return;
                }

                final List<String> placeInfoList = item.getPlaceInfoConfig();

                if (placeInfoList.isEmpty()) {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "没有配置对应的“位置描述列表”", false);
                    return;
                }

                final List<KeyValueEntity> displayList = new ArrayList<>();
                for (String key : placeInfoList) {
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(key) && placeInfoMap.containsKey(key))
                        displayList.add(new KeyValueEntity(key, placeInfoMap.get(key)));
                }

                if(displayList.isEmpty()){
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "对应的“位置描述列表”，虽有配置，但是最终没有匹配到有效的“列表”", false);
                    return;
                }

                final KeyValueEntity selectedEntity = mFeeItemIdAndPositionInfoValueMap.get(item.getTID());
                MessageUtils.showSingleChoiceListDialog(mContext, "选择位置描述", displayList, selectedEntity, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity data1, KeyValueEntity data2) {
                        return data1.getKey().equals(data2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                        if(selectedItem == null) {
                            mFeeItemIdAndPositionInfoValueMap.remove(item.getTID());
                            vh.getTextView(R.id.txvFeeItemLocationDesc).setText(null);
                        }else {
                            mFeeItemIdAndPositionInfoValueMap.put(item.getTID(), selectedItem);
                            vh.getTextView(R.id.txvFeeItemLocationDesc).setText(selectedItem.getValue());
                        }
                    }
                });
            }


            /**
             * 要添加编辑框实时变更监听(抽象为InnerTextWatcher_KeyWithMS175_FeeItemId方便恢复时不用重复这个方法)
             */
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity ms175_feeItemEntity,Map<String,String> mHashMapObservableKeyWithMS175_FeeItemId, EditText editText) {
                // One watcher per EditText, kept in its tag. It is removed before setText so
                // filling the field with the stored value neither writes back into a map nor
                // refreshes the plan; it is then rebound to the new item and map and added again.
                InnerTextWatcher_KeyWithMS175_FeeItemId textWatcher = (InnerTextWatcher_KeyWithMS175_FeeItemId)editText.getTag();
                if(textWatcher == null){
                    editText.setTag(textWatcher = new InnerTextWatcher_KeyWithMS175_FeeItemId());
                }else{
                    editText.removeTextChangedListener(textWatcher);
                }
                textWatcher.setMS175_FeeItemEntity(ms175_feeItemEntity);
                textWatcher.setIdAndValueMap(mHashMapObservableKeyWithMS175_FeeItemId);
                editText.setText(mHashMapObservableKeyWithMS175_FeeItemId.get(ms175_feeItemEntity.getTID()));
                editText.addTextChangedListener(textWatcher);
            }

            /**
             * 把输入内容按MS175_FeeItemEntity的TID写入对应的Map,方便复用时替换绑定的对象
             */
            class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher{

                /**
                 * Swappable targets, so a reused view writes to the item it currently shows.
                 */
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String,String> mIdAndValueMap;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the text under the item's TID and refreshes the redemption
                    // plan.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(),s.toString());
                    refreshDuiXianPlan();
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity ms175_feeItemEntity) {
                    this.mMS175_FeeItemEntity = ms175_feeItemEntity;
                }

                public void setIdAndValueMap(Map<String,String> mIdAndValueMap) {
                    this.mIdAndValueMap = mIdAndValueMap;
                }
            }
        };
    }
    /**
     * The phone field starts from getContactorPhoneOrTel and shows a warning on an invalid number
     * without blocking input; checkIsOk enforces it on save. The signature area opens
     * HandwritingActivity and, on RESULT_OK with data, keeps and shows the returned absolute path.
     */
    private void initView_Signature() {
        getTextView(R.id.edtCustomerTel).setText(getContactorPhoneOrTel());
        getTextView(R.id.edtCustomerTel).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable editable) {
                if (!CheckUtils.isPhoneNumber(editable.toString())) {
                    ToastEx.showLong("无效的店主电话号码");
                }
            }
        });
        getView(R.id.layoutSignature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FeeAddActivity.this.mContext, HandwritingActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == RESULT_OK && data != null) {
                            String absolutePath = data.getStringExtra("HandwritingImageAbsolutePath");
                            mHandwritingImagePath = absolutePath;
                            ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), absolutePath);
                        }
                    }
                });
            }
        });
    }
    //==========Logic==========
    private void onSaveClick() {
        // Ignores taps while finishing and validates before the confirmation, so onSave only runs
        // on data that passed checkIsOk.
        if (isFinishing()) return;
        if (!checkIsOk()) return;

        MessageUtils.showDialogSafely(
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.info_ensure_save)
                        .setCancelable(true)
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes, (dialog, which) -> onSave())
                        .create()
        );
    }
    /**
     * Saves the header, then each child row carrying the header's TID, queueing an upload for
     * each, then starts the data upload and, only with a signature or photos, the image upload.
     * TS68 is skipped without a positive count, TS70 without selected products, TS69 without a
     * dealer. On success it returns RESULT_OK, finishes and opens FeeViewActivity for the new TID;
     * any exception shows an error box and keeps the form open.
     */
    protected void onSave() {
        try {
            final MS174_FeeAgreementEntity ms174 = onSave_getMS174_FeeAgreementEntity();
            new MS174_FeeAgreementEntity.DAO(this).save(ms174);
            SyncTaskManager.createUploadData(ms174.getTID(), "MS174_FeeAgreement",ms174.getTID());
            SyncTaskManager.createUploadImage(ms174.getTID(), ms174.getCusBossSignature());
            TS68_FeeAgreementDtlEntity ts68 = onSave_getTS68_FeeAgreementDtlEntityList(ms174);
            if(ts68 != null) {
                new TS68_FeeAgreementDtlEntity.DAO(this).save(ts68);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS68_FeeAgreementDtl", ts68.getTID());
            }
            List<TS70_FeeExChangeDtlEntity> ts70 = onSave_getTS70_FeeExChangeDtlEntityList(ms174);
            if(ts70 != null) {
                new TS70_FeeExChangeDtlEntity.DAO(mContext).save(ts70);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS70_FeeExChangeDtl", "TID", ts70);
            }
            if(mSelectedDealer != null) {
                TS69_FeePaymentDtlEntity ts69 = onSave_getTS69_feePaymentDtlEntity(ms174);
                new TS69_FeePaymentDtlEntity.DAO(this).save(ts69);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS69_FeePaymentDtl", ts69.getTID());
            }
            List<TS71_FeeAgreementPicEntity> ts71List = onSave_getTs71_List(ms174);
            if(ts71List.size() > 0) {
                new TS71_FeeAgreementPicEntity.Dao(this).save(ts71List);
                SyncTaskManager.createUploadData(ms174.getTID(), "TS71_FeeAgreementPic", "TID", ts71List);
                SyncTaskManager.createUploadImage(ms174.getTID(), "PhotoURL", ts71List);
            }
            SyncService.startUploadDataService(mContext, "FeeAgreement",ms174.getTID());
            if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(ms174.getCusBossSignature()) || ts71List.size() > 0) {
                SyncService.startUploadImageService(mContext, "FeeAgreementPhoto",ms174.getTID());
            }
            ToastEx.showLong("保存完毕！");
            setResult(RESULT_OK);
            finish();
            FeeViewActivity.startActivity(getApplicationContext(), getCustomerId(),getCustomerName(),getCustomerNumber(),getContactorPhoneOrTel(),getAddress(),getDistance(),ms174.getTID());
        }catch (Exception ex){
            LogEx.e(TAG, "onSave", ex);
            MessageUtils.showErrorMessageBox(this,"保存时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n"+ex.getMessage(),false);
            return;
        }
    }

    /**
     * Builds the header from the last login, the form and the clock, with status "01"; each call
     * makes a new TID, so onSave and onSaveInstanceState produce different IDs.
     */
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        final MS174_FeeAgreementEntity entity = new MS174_FeeAgreementEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCustomerID(getCustomerId());
        entity.setFeeStatus("01");
        entity.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));
        entity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setStartDate(getDBDate(R.id.txvFeeStartDate));
        entity.setEndDate(getDBDate(R.id.txvFeeEndDate));
        entity.setFirstExChangeDate(null);
        entity.setFeeFlagKey(mSelectedFeeFlag != null ? mSelectedFeeFlag.getKey() : null);
        entity.setPayType(null);//支付方式
        entity.setCusBossPhone(TextUtils.valueOfNoNull(getTextView(R.id.edtCustomerTel).getText()));
        // The signature path is stored relative to the image folder, and onSave passes this stored
        // value to createUploadImage.
        entity.setCusBossSignature(mHandwritingImagePath == null ? null:
                mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));//签名图片
        entity.setFeeExChangeCount(null);//兑现物品数量
        entity.setPayPeriod(null);//支付周期
        entity.setAmount(null);//总金额
        entity.setSingleAmount(null);//单人金额
        entity.setActivityName(null);//活动名称
        entity.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        entity.setTargetSocre(null);//目标得分
        entity.setFeeLevelID(null);//费用档位ID
        entity.setFeePaymentConfigID(null);//费用支付方式配置ID
        entity.setFactEndDate(null);//实际结束时间
        entity.setFactTargetSocre(null);//实际达成分数
        return entity;
    }
    /**
     * Returns one detail row for the selected fee item, or null when none is selected or its count
     * is not above zero (e.g. "" or "0"). The amount is "0" and an unset location stores an empty
     * key.
     */
    private TS68_FeeAgreementDtlEntity onSave_getTS68_FeeAgreementDtlEntityList(MS174_FeeAgreementEntity ms174) throws Exception {
        final MS175_FeeItemEntity selectedFeeItem = getSelectedFeeItem();
        if(selectedFeeItem == null )
            return null;
        final String selectedFeeItemId = selectedFeeItem.getTID();
        if(Utils.obj2double(mFeeItemIdAndCountValueMap.get(selectedFeeItemId),0) <=0)
            return null;
        final TS68_FeeAgreementDtlEntity entity = new TS68_FeeAgreementDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(ms174.getTID());
        entity.setFeeItemID(selectedFeeItemId);
        entity.setCount(mFeeItemIdAndCountValueMap.get(selectedFeeItemId));
        entity.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(selectedFeeItemId) == null ? "" : mFeeItemIdAndPositionInfoValueMap.get(selectedFeeItemId).getKey());//位置描述
        entity.setRemark(mFeeItemIdAndRemarkValueMap.get(selectedFeeItemId));
        entity.setAmount("0");
        entity.setUnitScore(null);
        entity.setTargetSocre(null);
        entity.setIsUnqualified(null);
        entity.setSingleAmount(null);
        return entity;
    }

    /**
     * Always returns a row; its dealer ID is null without a chosen dealer, and onSave only calls
     * it when one is chosen.
     */
    private TS69_FeePaymentDtlEntity onSave_getTS69_feePaymentDtlEntity(MS174_FeeAgreementEntity ms174) {
        TS69_FeePaymentDtlEntity entity = new TS69_FeePaymentDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(ms174.getTID());
        entity.setDealerID(mSelectedDealer == null ? null : mSelectedDealer.getKey());
        entity.setDealerAmount(null);
        entity.setSelfAmount(null);
        entity.setSelfAmountAfter(null);
        entity.setFeePaymentConfigID(null);
        return entity;
    }

    /**
     * One row per plan month and selected product with a count above zero; e.g. price 12.5 and
     * count 4 give amount 50 formatted by getPrice, and month 2018-07 becomes MonthID 201807.
     * Returns null with no product selected, and an empty list when every count is zero.
     */
    private List<TS70_FeeExChangeDtlEntity> onSave_getTS70_FeeExChangeDtlEntityList(MS174_FeeAgreementEntity ms174) throws Exception {
        if(mSelectedDuiXianProductList.isEmpty()){
            return null;
        }
        List<TS70_FeeExChangeDtlEntity> items = new ArrayList<>();
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
            final Map<String, String> stringStringMap = mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date);
            if(stringStringMap == null || stringStringMap.isEmpty()){
                continue;
            }
            for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                final MS177_FeeProductEntity itemEntity = mSelectedDuiXianProductList.get(i).getTag();
                final String value = stringStringMap.get(itemEntity.getTID());
                final BigDecimal itemCount = Utils.obj2BigDecimal(value, 0D);
                if(itemCount.compareTo(BigDecimal.ZERO) <=0 )
                    continue;
                final TS70_FeeExChangeDtlEntity entity = new TS70_FeeExChangeDtlEntity();
                entity.setTID(RandomUtils.getRrandomUUID());
                entity.setIsDelete("0");
                entity.setFeeItemID(getSelectedFeeItem() == null ? null : getSelectedFeeItem().getTID());
                entity.setFeeAgreementID(ms174.getTID());
                entity.setFeeProductID(itemEntity.getTID());
                entity.setProductName(itemEntity.getProductName());
                entity.setPrice(NumberFormatUtils.getPrice(itemEntity.getPrice()));
                entity.setCount(NumberFormatUtils_getRoundPoint(itemCount,DUI_XIAN_PRODUCT_COUNT_DIGITS));
                entity.setStandardCount(null);
                entity.setAmount(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(entity.getPrice(), 0D).multiply(Utils.obj2BigDecimal(entity.getCount(), 0D))));
                entity.setMonthID(duiXianEntity.Date.replace("-",""));
                items.add(entity);
            }
        }
        return items;
    }
    /**
     * One picture row per taken photo, numbered 1, 2, ... in the fragment's list order.
     */
    private List<TS71_FeeAgreementPicEntity> onSave_getTs71_List(MS174_FeeAgreementEntity ms174) throws Exception {
        final List<TS71_FeeAgreementPicEntity> ts71List = new ArrayList<>();
        VSfaConfig.getImageSDFolderPath();
        int sequence = 1;
        for (PhotoPanelEntity panelEntity : getPhotoTakerGridViewFragment().getTakedPhotoList()) {
            TS71_FeeAgreementPicEntity ts71 = new TS71_FeeAgreementPicEntity();
            ts71.setTID(RandomUtils.getRrandomUUID());
            ts71.setFeeAgreementID(ms174.getTID());
            ts71.setIsDelete("0");
            ts71.setPhotoURL(panelEntity.getOriginalPath4save());
            ts71.setSequence(String.valueOf(sequence++));
            ts71List.add(ts71);
        }
        return ts71List;
    }

    /**
     * Preselects the current fee item, shows each item's select text and matches items by node ID.
     */
    private void onFeeSelectItemClick() {
        MessageUtils.showSingleChoiceListDialog(mContext, "选择费用形式", getFeeItemList(), mSelectedFeeItemList.isEmpty() ? null : mSelectedFeeItemList.get(0), new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
            @Override
            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode data) {
                return ((MS175_FeeItemEntity)data.getTag()).getDisplayInfo4Select();
            }
        }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
            @Override
            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode data1, NLevelRecyclerTreeView.NLevelTreeNode data2) {
                return (android.text.TextUtils.equals(data1.getID(), data2.getID()));
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
            @Override
            public void OnSingleItemsSelected(NLevelRecyclerTreeView.NLevelTreeNode selectedItem) {
                onFeeItemSelected(selectedItem);
            }
        });
    }
    /**
     * Replaces the selection: every per-item map is cleared, and the item is added only when valid
     * today, with count "1". A null or expired item leaves the section empty.
     */
    protected void onFeeItemSelected(NLevelRecyclerTreeView.NLevelTreeNode item){
        mSelectedFeeItemList.clear();
        mFeeItemIdAndCountValueMap.clear();
        mFeeItemIdAndRemarkValueMap.clear();
        mFeeItemIdAndPositionInfoValueMap.clear();
        if(item != null){
            final MS175_FeeItemEntity feeItem = item.getTag();
            if(feeItem.isValidToday(mContext)){//如果过期则不加入
                mSelectedFeeItemList.add(item);
                mFeeItemIdAndCountValueMap.put(feeItem.getTID(),"1");//默认为数量为1
            }
        }
        if(mAdapterFeiYongXingShi != null) {
            mAdapterFeiYongXingShi.refresh();
        }
    }

    /**
     * Choices come from the C267 key list, matched by key; a null choice clears the label to an
     * empty string.
     */
    private void initView_onFeeFlagClick() {
        MessageUtils.showSingleChoiceListDialog(mContext, "请选择", SCM04_LesseeKey.getKeyValueEntityList("C267"), mSelectedFeeFlag, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity data1, KeyValueEntity data2) {
                return data1.getKey().equals(data2.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                mSelectedFeeFlag = selectedItem;
                getTextView(R.id.txvFeeFlag).setText(mSelectedFeeFlag == null ? "":
                mSelectedFeeFlag.getValue());
            }
        });
    }

    /**
     * Back always asks for confirmation; the title bar's left button also comes through here.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(this,
                R.string.label_sure_back,
                R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeeAddActivity.this.finish();
                    }
                });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own message: photos,
     * number, fee flag, dealer, fee item, dates, redemption products, phone. checkFeeItemIsValid
     * has to run before checkInputDateIsInValid, which throws without a selected item. Any
     * exception becomes an error box and a failed check.
     */
    private boolean checkIsOk() {
        try {
            if (getPhotoTakerGridViewFragment().getTakedPhotoList().isEmpty()) {
                ToastEx.showLong("协议照片不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText())) {
                ToastEx.showLong("协议编号不能为空！");
                return false;
            }
            if (mSelectedFeeFlag == null) {
                ToastEx.show("推荐方式不能为空!");
                return false;
            }
            if (mSelectedDealer == null) {
                ToastEx.showLong("经销商不能为空！");
                return false;
            }

            if (!checkFeeItemIsValid()) {
                return false;
            }
            if(checkInputDateIsInValid()){
                return false;
            }

            if(!checkDuiXianProductCountIsValid()){
                return false;
            }
            if(!CheckUtils.isPhoneNumber(getTextView(R.id.edtCustomerTel).getText().toString())){
                ToastEx.showLong("无效的店主电话号码");
                return false;
            }

        } catch (Exception e) {
            LogEx.e(TAG, "checkIsOk", e);
            MessageUtils.showErrorMessageBox(this,"检测填写的数据有效性时出现未知异常","可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n"+e.getMessage(),false);
            return false;
        }
        return true;
    }

    /**
     * Requires at least one selected product and at least one plan month.
     */
    private boolean checkDuiXianProductCountIsValid() {
        if(mSelectedDuiXianProductList.isEmpty()){
            ToastEx.show("兑现产品不能为空");
            return false;
        }
        if(mDuiXianPlanList.isEmpty()){
            ToastEx.show("兑现计划的数量不能为0");
            return false;
        }
        return true;
    }

    /**
     * Returns true when the dates are invalid. Both dates must be present and parse, the start may
     * not precede the item's execution start day, the end may not pass its execution end day, and
     * the end must fit within the item's maximum month span.
     */
    private boolean checkInputDateIsInValid() {
        final MS175_FeeItemEntity selectedFeeItem = getSelectedFeeItem();
        if(selectedFeeItem == null){
            throw new RuntimeException("需要先检查费用形式是否有效再检查开始结束时间是否有效.");
        }

        if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText())){
            ToastEx.showLong("开始时间不能为空！");
            return true;
        }
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate).getText())){
            ToastEx.showLong("结束时间不能为空！");
            return true;
        }
        Calendar inputStartDateCalendar;
        try {
            inputStartDateCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", getTextView(R.id.txvFeeStartDate).getText());
        } catch (ParseException e) {
            LogEx.w(TAG, "开始时间格式有误,请重新选择", e);
            ToastEx.makeTextAndShowLong("开始时间格式有误,请重新选择!");
            return true;
        }

        Calendar inputEndDateCalendar;
        try {
            inputEndDateCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", getTextView(R.id.txvFeeEndDate).getText());
        } catch (ParseException e) {
            LogEx.w(TAG, "结束时间格式有误,请重新选择", e);
            ToastEx.makeTextAndShowLong("结束时间格式有误,请重新选择!");
            return true;
        }

        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(selectedFeeItem.getFeeExeStartDay())){
            Calendar feeStartDayCalendar;
            try {
                feeStartDayCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS",selectedFeeItem.getFeeExeStartDay());
            } catch (ParseException e) {
                LogEx.w(TAG, "“费用开始执行日期”格式有误", e);
                ToastEx.makeTextAndShowLong("“费用开始执行日期”格式有误!");
                return true;
            }
            if(inputStartDateCalendar.compareTo(feeStartDayCalendar) < 0){
                MessageUtils.showOkMessageBox(mContext
                        , "无效的开始日期"
                        , String.format("开始日期 必须晚于 %s 的费用开始执行日期:%s"
                                ,selectedFeeItem.getFeeItemName()
                                ,DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",feeStartDayCalendar)
                        )
                );
                return true;
            }
        }
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(selectedFeeItem.getFeeExeEndDay())){
            Calendar feeEndDayCalendar;
            try {
                feeEndDayCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", selectedFeeItem.getFeeExeEndDay());
            } catch (ParseException e) {
                LogEx.w(TAG, "“费用结束执行日期”格式有误", e);
                ToastEx.makeTextAndShowLong("费用结束执行日期”格式有误!");
                return true;
            }
            if(inputEndDateCalendar.compareTo(feeEndDayCalendar) > 0){
                MessageUtils.showOkMessageBox(mContext
                        , "无效的结束日期"
                        , String.format("结束日期 不能晚于 %s 的费用结束执行日期:%s"
                                ,selectedFeeItem.getFeeItemName()
                                ,DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",feeEndDayCalendar)
                        )
                );
                return true;
            }
        }

        // With a maximum of 3 and start 2018-06-10 the last allowed end is 2018-09-09, so
        // 2018-09-10 is rejected; a blank or zero maximum skips this check.
        if(Utils.obj2int(selectedFeeItem.getMaxIntervalMonth(),0) > 0){
            Calendar maxDateCalendar = (Calendar) inputStartDateCalendar.clone();
            maxDateCalendar.add(Calendar.MONTH,Utils.obj2int(selectedFeeItem.getMaxIntervalMonth(),0));
            maxDateCalendar.add(Calendar.DAY_OF_MONTH,-1);
            if(inputEndDateCalendar.compareTo(maxDateCalendar) > 0){
                MessageUtils.showOkMessageBox(mContext
                        , "无效的结束日期"
                        , String.format("%s 最多可执行%s个月，所以结束日期 不能晚于 最大可陈列日期:%s"
                                ,selectedFeeItem.getFeeItemName()
                                ,selectedFeeItem.getMaxIntervalMonth()
                                ,DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",maxDateCalendar)
                        )
                );
                return true;
            }
        }

        return false;
    }

    /**
     * For each selected item: no agreement for the same item overlapping the date range, a count
     * above 0, at least the minimum count, and a multiple of the factor, e.g. factor 2 accepts 6
     * and rejects 5 (remainder 1). An empty selection fails.
     */
    private boolean checkFeeItemIsValid() throws ParseException {
        boolean isSeleted = false;
        for (NLevelRecyclerTreeView.NLevelTreeNode itemTreeNode : mSelectedFeeItemList) {
            final MS175_FeeItemEntity item = itemTreeNode.getTag();
            // getDBDate can throw here; the exception reaches checkIsOk's catch.
            if(isHadTheSameItemInValidDate(getCustomerId()
                    ,getDBDate(R.id.txvFeeStartDate)
                    ,getDBDate(R.id.txvFeeEndDate)
                    ,item.getTID())){
                ToastEx.showLong(String.format("%s 在有效期内已经存在！",item.getFeeItemName()));
                return false;
            }
            isSeleted = true;
            final String itemID = item.getTID();
            final double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(itemID),0);
            if(count <= 0){
                ToastEx.showLong(String.format("%s 数量不能为空！",item.getFeeItemName()));
                return false;
            }
            final double minCount = Utils.obj2double(item.getMinCount(),0);
            if(minCount > 0){
                if(count < minCount){
                    ToastEx.showLong(String.format("%s 数量不能小于%s！",item.getFeeItemName(),item.getMinCount()));
                    return false;
                }
            }
            final BigDecimal factor = Utils.obj2BigDecimal(item.getFactor(),0D);
            if(factor.doubleValue() > 0){
                if(BigDecimal.valueOf(count).remainder(factor).compareTo(BigDecimal.ZERO) != 0){
                    ToastEx.showLong(String.format("%s 数量必须是%s的倍数关系！", item.getFeeItemName(), item.getFactor()));
                    return false;
                }
            }
        }
        if(!isSeleted){
            ToastEx.showLong("陈列项目不能为空！");
            return false;
        }
        return true;
    }

    /**
     * Delegates the overlap check to the DAO with a null fifth argument; subclasses can override
     * it.
     */
    protected boolean isHadTheSameItemInValidDate(String customerId ,String beginTime,String endTime,String feeItemId) {
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJXPJ( customerId
                ,beginTime,endTime,feeItemId,null);
    }

    /**
     * The only selected fee item, or null.
     */
    protected MS175_FeeItemEntity getSelectedFeeItem() {
        if(mSelectedFeeItemList.isEmpty()){
            return null;
        }
        return mSelectedFeeItemList.get(0).getTag();
    }

    /**
     * Each attached photo fragment gets watermark arguments built from the intent's customer name,
     * number, address and distance.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PhotoTakerGridViewFragment) {
            final PhotoPanelArgs photoPanelArgs = new PhotoPanelArgs();
            photoPanelArgs.addWaterMark("03", getCustomerName());
            photoPanelArgs.addWaterMark("04", getCustomerNumber());
            photoPanelArgs.addWaterMark("05", getAddress());
            photoPanelArgs.addWaterMark("DISTANCE", getDistance());
            ((PhotoTakerGridViewFragment) fragment).setWaterMarkArgs(photoPanelArgs);
        }
    }

    protected String getDistance() {
        return getIntent().getStringExtra("Distance");
    }

    protected String getAddress() {
        return getIntent().getStringExtra("Address");
    }

    /**
     * Looked up by the photo_taker container id; checkIsOk and onSave_getTs71_List both read
     * photos through it.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment() {
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    /**
     * Puts the extras read by the getters above and starts this screen for a result with request
     * code 0.
     */
    public static void startActivityForResult(BaseFragment context
            , String customerId
            , String customerName
            , String customerNumber
            , String customerPhoneOrTel
            , String address
            , String distance
    )
    {
        Intent intent = new Intent(context.getContext(), FeeAddActivity.class);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("CustomerName", customerName);
        intent.putExtra("CustomerNumber", customerNumber);
        intent.putExtra("CustomerPhone", customerPhoneOrTel);
        intent.putExtra("Address", address);
        intent.putExtra("Distance", distance);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Loads the customer's fee items once; a null or empty result becomes a cached empty list, so
     * the database is not queried again.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList() {
        if(mFeeItemEntityList != null){
            return mFeeItemEntityList;
        }
        final List<MS175_FeeItemEntity> localMS175List = new MS175_FeeItemEntity.DAO(this).getListByCustomerId(getCustomerId());
        if (localMS175List == null || localMS175List.size() <= 0) {
            mFeeItemEntityList = new ArrayList<>();
        } else {
            mFeeItemEntityList = new ArrayList<>(localMS175List.size());
            for(MS175_FeeItemEntity entity : localMS175List){
                mFeeItemEntityList.add(entity.getTreeNode());
            }
        }

        return mFeeItemEntityList;
    }

    /**
     * Date is the plan month as yyyy-MM and the key into the month-to-count map; Index is its
     * 1-based position.
     */
    class DuiXianEntity{
        String Date;
        int Index;
    }

    /**
     * Keeps the snapshot as JSON strings under fixed keys in a BaseState named after the context
     * class. Each getter parses its string on first use and caches the result; each setter updates
     * the cache and the string together.
     */
    static class InnerState extends BaseState {
        protected MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;
        private List<TS70_FeeExChangeDtlEntity> mTS70_FeeExChangeDtlEntityList;
        private List<TS68_FeeAgreementDtlEntity> mTS68_FeeAgreementDtlEntityList;
        private TS69_FeePaymentDtlEntity mTS69_FeePaymentDtlEntity;

        public InnerState(Context context) {
            super(context, context.getClass().getName());
        }
        /**
         * A new default entity is passed to fromJson as the fallback when nothing usable is
         * stored.
         */
        public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity() {
            if (mMS174_FeeAgreementEntity == null) {
                mMS174_FeeAgreementEntity = JsonUtils.fromJson(super.getString("mMS174_FeeAgreementEntity", null)
                        , new MS174_FeeAgreementEntity()
                );
            }
            return mMS174_FeeAgreementEntity;
        }
        public void setMS174_FeeAgreementEntity(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity) {
            this.mMS174_FeeAgreementEntity = mMS174_FeeAgreementEntity;
            super.putString("mMS174_FeeAgreementEntity", JsonUtils.toJson(mMS174_FeeAgreementEntity));
        }

        public List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList() {
            if (mTS68_FeeAgreementDtlEntityList == null) {
                mTS68_FeeAgreementDtlEntityList = JsonUtils.fromJson(super.getString("mTS68_FeeAgreementDtlEntityList", null)
                        , new TypeToken<ArrayList<TS68_FeeAgreementDtlEntity>>(){}.getType()
                        ,new ArrayList<TS68_FeeAgreementDtlEntity>()
                );
            }
            return mTS68_FeeAgreementDtlEntityList;
        }
        public void setTS68_FeeAgreementDtlEntityList(List<TS68_FeeAgreementDtlEntity> mTS68_FeeAgreementDtlEntityList) {
            this.mTS68_FeeAgreementDtlEntityList = mTS68_FeeAgreementDtlEntityList;
            super.putString("mTS68_FeeAgreementDtlEntityList", JsonUtils.toJson(mTS68_FeeAgreementDtlEntityList));
        }
        public TS69_FeePaymentDtlEntity getTS69_FeePaymentDtlEntity() {
            if (mTS69_FeePaymentDtlEntity == null) {
                mTS69_FeePaymentDtlEntity = JsonUtils.fromJson(super.getString("mTS69_FeePaymentDtlEntity", null)
                        ,new TS69_FeePaymentDtlEntity()
                );
            }
            return mTS69_FeePaymentDtlEntity;
        }
        public void setTS69_FeePaymentDtlEntity(TS69_FeePaymentDtlEntity mTS69_FeePaymentDtlEntity) {
            this.mTS69_FeePaymentDtlEntity = mTS69_FeePaymentDtlEntity;
            super.putString("mTS69_FeePaymentDtlEntity", JsonUtils.toJson(mTS69_FeePaymentDtlEntity));
        }

        public List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList() {
            if (mTS70_FeeExChangeDtlEntityList == null) {
                mTS70_FeeExChangeDtlEntityList = JsonUtils.fromJson(super.getString("mTS70_FeeExChangeDtlEntityList", null)
                        , new TypeToken<ArrayList<TS70_FeeExChangeDtlEntity>>(){}.getType()
                        ,new ArrayList<TS70_FeeExChangeDtlEntity>()
                );
            }
            return mTS70_FeeExChangeDtlEntityList;
        }
        public void setTS70_FeeExChangeDtlEntityList(List<TS70_FeeExChangeDtlEntity> mTS70_FeeExChangeDtlEntityList) {
            this.mTS70_FeeExChangeDtlEntityList = mTS70_FeeExChangeDtlEntityList;
            super.putString("mTS70_FeeExChangeDtlEntityList", JsonUtils.toJson(mTS70_FeeExChangeDtlEntityList));
        }
    }

    /**
     * Finds the node for a saved fee item TID; null when the customer's fee items no longer
     * include it, and restoreView_FeeItem then skips the row.
     */
    protected NLevelRecyclerTreeView.NLevelTreeNode restoreView_FeeItem_getFeeItemEntity(String tid){
        if(mMS175_TidAndEntityMap.containsKey(tid)){
            return mMS175_TidAndEntityMap.get(tid).getTreeNode();
        }else
            return null;
    }

    /**
     * Order matters: the dates go first, and their computeDuiXianCount rebuilds the plan; then the
     * fee item; the products come last and replace that plan with the saved months when any were
     * saved.
     */
    protected void restoreView() {
        getTextView(R.id.edtFeeNumber).setText(getMS174_FeeAgreementEntity().getFeeNumber());
        getTextView(R.id.edtRemark).setText(getMS174_FeeAgreementEntity().getRemark());
        restoreView_DateInput();
        if(TextUtils.isNotEmptyAndNotOnlyWhiteSpace(getMS174_FeeAgreementEntity().getFeeFlagKey())) {
            // The label comes from the current C267 values; a key that is no longer present gives
            // a null label.
            mSelectedFeeFlag = new KeyValueEntity(getMS174_FeeAgreementEntity().getFeeFlagKey(), SCM04_LesseeKey.getKeyValues("C267").get(getMS174_FeeAgreementEntity().getFeeFlagKey()));
            getTextView(R.id.txvFeeFlag).setText(mSelectedFeeFlag == null ? "":mSelectedFeeFlag.getValue());
        }
       restoreView_Dealer();

        restoreView_FeeItem();
        restoreView_DuiXianProduct();
        getTextView(R.id.edtCustomerTel).setText(getMS174_FeeAgreementEntity().getCusBossPhone());
        showSignatureImage();
    }

    /**
     * The snapshot holds the path relative to the image folder; it is resolved through VSfaConfig
     * for display and kept as is in mHandwritingImagePath.
     */
    protected void showSignatureImage() {
        final ImageView imgSignature = getImageView(R.id.imgSignature);
        final String cusBossSignature = getMS174_FeeAgreementEntity().getCusBossSignature();
        mHandwritingImagePath = cusBossSignature;
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(cusBossSignature)) {
            ImageUtils.setImageViewBitmap(imgSignature, VSfaConfig.getImageSDFile(cusBossSignature).getAbsolutePath());
        }
    }

    /**
     * Turns a yyyyMM month ID into yyyy-MM, e.g. 201807 into 2018-07, the inverse of the replace
     * in onSave_getTS70; blank gives an empty string.
     */
    private String restoreData_DuiXianProduct_getDateByMonthID(String ts70MonthID) {
        if(TextUtils.isEmptyOrOnlyWhiteSpace(ts70MonthID)){
            return "";
        }
        return ts70MonthID.substring(0,4) + "-" + ts70MonthID.substring(4,6);
    }

    /**
     * Rebuilds selection, counts and plan from the saved TS70 rows. The plan becomes the saved
     * months sorted ascending (yyyy-MM text sorts by date), so months whose counts were all zero
     * drop out: a plan of 06, 07, 08 with counts only in 06 and 08 restores as two entries. Rows
     * whose product is missing from mMS177_FeeProductIdAndNodeMap are skipped.
     */
    protected void restoreView_DuiXianProduct() {
        mSelectedDuiXianMonthAndCountValueMap.clear();
        final List<TS70_FeeExChangeDtlEntity> ts70List = getTS70_FeeExChangeDtlEntityList();
        // With no saved row (no monthly count yet) the product chosen in initView stays: a single
        // product is chosen there automatically and its picker is hidden.
        if(ts70List.isEmpty()){
            return;
        }
        mSelectedDuiXianProductList.clear();
        for (TS70_FeeExChangeDtlEntity ts70 : ts70List) {
            final NLevelRecyclerTreeView.NLevelTreeNode ms177TreeNode = mMS177_FeeProductIdAndNodeMap.get(ts70.getFeeProductID());
            if(ms177TreeNode == null)
                continue;
            if(!mSelectedDuiXianProductList.contains(ms177TreeNode)){
                mSelectedDuiXianProductList.add(ms177TreeNode);
            }
            final String month = restoreData_DuiXianProduct_getDateByMonthID(ts70.getMonthID());
            Map<String, String> stringStringMap = mSelectedDuiXianMonthAndCountValueMap.get(month);
            if(stringStringMap == null){
                stringStringMap = new HashMap<>();
                mSelectedDuiXianMonthAndCountValueMap.put(month,stringStringMap);
            }
            stringStringMap.put(ms177TreeNode.<MS177_FeeProductEntity>getTag().getTID(),ts70.getCount());
        }
        mDuiXianPlanList.clear();
        final List<String> monthList = new ArrayList<>(mSelectedDuiXianMonthAndCountValueMap.keySet());
        Collections.sort(monthList);

        for (int i = 0; i < monthList.size(); i++) {
            DuiXianEntity item = new DuiXianEntity();
            item.Index = i + 1;
            item.Date = monthList.get(i);
            mDuiXianPlanList.add(item);
        }
        // The restored month count replaces the one computeDuiXianCount derived from the dates.
        mMaxExchangeCount = mDuiXianPlanList.size();
        if (mAdapterDuiXianPlan != null) {
            mAdapterDuiXianPlan.refresh();
        }
        refreshDuiXianTotalCount();
        mAdapterDuiXianProduct.refresh();
    }

    private void restoreView_DateInput() {
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeEndDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(), "yyyy-MM-dd"));
        computeDuiXianCount();
    }
    /**
     * Rebuilds the dealer from the saved ID, taking its display name from the customer DAO.
     */
    protected void restoreView_Dealer() {
        final TS69_FeePaymentDtlEntity ts69 = getTS69_FeePaymentDtlEntity();
        // A row without a dealer ID (state saved before a dealer was chosen) leaves none chosen.
        if(ts69 == null || TextUtils.isEmptyOrOnlyWhiteSpace(ts69.getDealerID())){
            return;
        }
        mSelectedDealer = new KeyValueEntity(ts69.getDealerID(),CustomerEntity.CustomerDao.getCustomerDearName(ts69.getDealerID()));
        getTextView(R.id.txvDealerName).setText(mSelectedDealer.getValue());
    }
    /**
     * Each saved row goes through onFeeItemSelected, which resets the maps and seeds "1", and then
     * overwrites them with the saved count, location and remark. An item not valid today is not
     * selected again, though its values stay in the maps.
     */
    protected void restoreView_FeeItem() {
        for (TS68_FeeAgreementDtlEntity entity : getTS68_FeeAgreementDtlEntityList()) {
            final NLevelRecyclerTreeView.NLevelTreeNode feeItemNode = restoreView_FeeItem_getFeeItemEntity(entity.getFeeItemID());
            if(feeItemNode == null){
                continue;
            }
            onFeeItemSelected(feeItemNode);
            mFeeItemIdAndCountValueMap.put(entity.getFeeItemID(), entity.getCount());
            mFeeItemIdAndPositionInfoValueMap.put(entity.getFeeItemID(), new KeyValueEntity(entity.getPlaceInfo(), MS175_FeeItemEntity.getPositionDescDisplayNameByKey(entity.getPlaceInfo())));
            mFeeItemIdAndRemarkValueMap.put(entity.getFeeItemID(), entity.getRemark());
        }
        if(mAdapterFeiYongXingShi != null) {
            mAdapterFeiYongXingShi.refresh();
        }
    }
    /**
     * Enabled products from the DAO; protected so a subclass can supply another list.
     */
    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB() {
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getEnabledList();
    }
    /**
     * Builds the product nodes once and records each in mMS177_FeeProductIdAndNodeMap; a null or
     * empty result caches an empty list.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList() {
        if(mMS177_FeeProductEntityList != null)
            return mMS177_FeeProductEntityList;

        List<MS177_FeeProductEntity> ms177_feeProductEntityList = getDuiXianProductItemListFromDB();
        if (ms177_feeProductEntityList == null || ms177_feeProductEntityList.size() <= 0) {
            mMS177_FeeProductEntityList = new ArrayList<>(0);
        } else {
            mMS177_FeeProductEntityList = new ArrayList<>(ms177_feeProductEntityList.size());
            for (MS177_FeeProductEntity entity : ms177_feeProductEntityList) {
                final NLevelRecyclerTreeView.NLevelTreeNode treeNode = entity.newTreeNode();
                mMS177_FeeProductIdAndNodeMap.put(entity.getTID(),treeNode);
                mMS177_FeeProductEntityList.add(treeNode);
            }
        }

        return mMS177_FeeProductEntityList;
    }
}
