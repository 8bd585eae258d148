/*
 * Collects one new fee agreement for a single customer and saves it. The user picks fee items and
 * gives each a count, a location, tags and a remark. The user also picks a pay type ("01" for
 * goods, "02" for cash) and a date range, chosen either as months or as days. In goods mode the
 * user enters a count for each chosen product in each plan month. All inputs live in maps keyed by
 * fee item or product TID. refreshTotalAmount recomputes the total, the payout plan
 * (computeDuiXianList) and the cost-benefit ratio after edits. computeDuiXianCount derives the
 * number of payouts from the dates. onSaveClick runs checkIsOk, and onSave writes the MS174 header
 * with its TS68, TS69, TS70, TS71 and TS155 rows locally, queues them for upload and opens the
 * view screen.
 */
package net.fentalio.vsfa.v113v.fee.lh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.MenuConfig;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.ColorUtils;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.WebDialogActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS122_FeeItemAmountEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;
import net.fentalio.vsfa.v113v.fee.jmlyp.HandwritingActivity;

public class FeeAddActivity extends VSfaBaseActivity {
    private static final String TAG = "FeeAddActivity";
    /**
     * Scale used when product counts are formatted with ROUND_DOWN, so a stored count of 2.7 is
     * shown and saved as "2".
     */
    public static final int DUI_XIAN_PRODUCT_COUNT_DIGITS = 0;
    private final int mDuiXianProductCountDigits;
    /**
     * Format of each plan row's Date and of the month fields. Month keys in
     * mSelectedDuiXianMonthAndCountValueMap use it too, so a count stays tied to its month, not to
     * a row position.
     */
    protected static final String PATTERN_MONTH_PICKER = "yyyy-MM";

    protected CustomerEntity mCustomerEntity;

    /**
     * Loaded on first use by getFeeItemList from the customer's fee items. Each node's tag is an
     * MS175_FeeItemEntity.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;
    /**
     * The chosen fee items. This list backs mAdapterFeiYongXingShi, and validation, totals and
     * save all walk it in this order.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>();
    /**
     * Rows rebuilt by computeDuiXianList. In cash mode index 0 is a header row whose Amount stays
     * null, and onSave_Ts70_ListWhenDuiXianCash skips it.
     */
    protected List<DuiXianEntity> mDuiXianPlanList = new ArrayList<DuiXianEntity>();
    /**
     * Cash amount text per fee item TID. The observer registered in initData runs
     * refreshTotalAmount on this map's change notifications.
     */
    protected HashMapObservable<String, String> mFeeItemIdAndAmountValueMap = new HashMapObservable<>();
    /**
     * Count text per fee item TID, written by the row's text watcher. Entries stay after an item
     * is deselected, but readers only look up TIDs in mSelectedFeeItemList.
     */
    protected HashMapObservable<String, String> mFeeItemIdAndCountValueMap = new HashMapObservable<>();
    /**
     * Chosen location option per fee item TID. A missing entry fails checkFeeItemIsValid, and the
     * key is saved as TS68 PlaceInfo.
     */
    protected HashMapObservable<String, KeyValueEntity> mFeeItemIdAndPositionInfoValueMap = new HashMapObservable<>();
    /**
     * Chosen tags per fee item TID. An empty choice removes the entry, and each kept tag becomes
     * one TS155 row at save.
     */
    protected HashMapObservable<String, List<KeyValueEntity>> mFeeItemIdAndTagListMap = new HashMapObservable<>();
    /**
     * Remark text per fee item TID, copied into TS68 Remark.
     */
    protected HashMapObservable<String, String> mFeeItemIdAndRemarkValueMap = new HashMapObservable<>();
    /**
     * Cache for getDuiXianProductItemList. It holds all enabled products as tree nodes tagged with
     * MS177_FeeProductEntity.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    /**
     * The chosen products, in the order they are shown. This list backs mAdapterDuiXianProduct and
     * sets how many counters each plan row shows.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();
    /**
     * Goods-mode counts: plan month, then product TID, then count text. Filled by
     * setDuiXianProductCount. Months that later drop out of the plan keep their entries, but
     * totals read only current plan months.
     */
    protected Map<String/*Month*/, Map<String/*ProductTid*/, String/*Count*/>> mSelectedDuiXianMonthAndCountValueMap = new HashMap<>();
    /**
     * Per-product sum over the current plan months. refreshTotalAmount clears and rebuilds it, and
     * getPayTotalCount reads it.
     */
    protected Map<String/*ProductTid*/, BigDecimal/*Count*/> mSelectedDuiXianProductAndTotalCountMap = new HashMap<>();
    /**
     * Filled together with mMS177_FeeProductEntityList, so each product node can also be found by
     * its TID.
     */
    protected Map<String, NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductIdAndNodeMap = new HashMap<>();

    /**
     * The dealer the user picked, or the only dealer when there is just one. Checked by checkIsOk
     * when dealers are required, and it decides whether a TS69 row is written.
     */
    protected KeyValueEntity mSelectedDealer;
    /**
     * Cached by getDealerList once a customer entity exists.
     */
    protected List<KeyValueEntity> mDealerList;
    /**
     * Built once by getFeePayTypeList. Its first entry is the default pay type.
     */
    private List<KeyValueEntity> mFeePayTypeList;

    /**
     * Adapter of the fee item tree. It is refreshed after selection or pay type changes so the
     * cash fields are shown or hidden again.
     */
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;

    /**
     * Inclusive day count of the range, set by computeDuiXianCount. It is the divisor for
     * day-weighted splits and for the day-mode limit and ratio.
     */
    protected int mTotalDayCount;

    /**
     * Inclusive month span of the range, set by computeDuiXianCount. It is the highest payout
     * count offered and the month factor of the month-mode amount limit. It is 0 when the range is
     * empty or not allowed.
     */
    protected int mMaxExchangeCount;

    /**
     * Cost per unit of monthly sales. It is set to -1 when an input is missing, and saved rounded
     * to 4 places.
     */
    protected BigDecimal mCostBenefitRatio;
    protected BaseAdapterEx3<DuiXianEntity> mAdapterDuiXianPlan;
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode> mAdapterDuiXianProduct;
    /**
     * Absolute path of the signature image returned by HandwritingActivity. The image-folder
     * prefix is removed when saved.
     */
    protected String mHandwritingImagePath;
    /**
     * The layout width of txvAmount as first found. refreshTotalAmount restores it after it has
     * used MATCH_PARENT for a single product.
     */
    protected Integer mOriginaWidth4txvAmount;
    /**
     * Pay period, fixed at "02" by default. checkIsOk still requires it to be non-null, and its
     * key is saved as PayPeriod.
     */
    @Deprecated
    protected KeyValueEntity mSelectedFeePayPeriod = new KeyValueEntity("02",
            MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("02"));
    /**
     * Set in initData to the first configured pay type. onFeePayTypeClick never lets the user
     * clear it.
     */
    protected KeyValueEntity mSelectedFeePayType = null;
    /**
     * Number of payouts: the key is the count as text and the value is its label, for example "3"
     * and "3次". It is cleared when it would exceed mMaxExchangeCount.
     */
    protected KeyValueEntity mSelectedFeePayCount;

    /**
     * "0" means month pickers and equal monthly shares. Any other value means day pickers and
     * day-weighted shares. initData overwrites it from config, and rdbMonth toggles it.
     */
    protected String mMonthAmountAvgType = "0";
    /**
     * Cache for getContactorPhoneOrTel. Null means not resolved yet, and an empty string means
     * nothing was found.
     */
    protected String mContactorPhoneOrTel = null;

    /**
     * Fixes the product count scale to DUI_XIAN_PRODUCT_COUNT_DIGITS for this instance.
     */
    public FeeAddActivity() {
        this.mDuiXianProductCountDigits = DUI_XIAN_PRODUCT_COUNT_DIGITS;
    }

    /**
     * Builds a combined key such as "feeTID|productTID" from a fee item and a product.
     */
    public static String getFeeItemIdWithPidKey(MS175_FeeItemEntity mFeeItemEntity, MS177_FeeProductEntity mFeeProductEntity) {
        return mFeeItemEntity.getTID() + "|" + mFeeProductEntity.getTID();
    }

    /**
     * Right-aligns the text when it is empty or fits one line and left-aligns it once it wraps.
     * This runs after every edit and once after the first layout, because the line count is only
     * known after layout.
     */
    public static void initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(final TextView textView) {
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        // Before the first layout the line count is not final, so the same rule is applied again
        // once the view has been measured.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the layout listener runs only for the first layout pass.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1) {
                    textView.setGravity(Gravity.RIGHT);
                } else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * Opens this screen with request code 0. The extras set here are read back by getCustomerId,
     * getCustomerName, getCustomerNumber, getContactorPhoneOrTel, getAddress and getDistance.
     */
    public static void startActivityForResult(BaseFragment fragment, String customerTID, String customerName, String customerNumber, String customerPhone, String customerAddress, String distance) {
        Intent intent = new Intent(fragment.getContext(), FeeAddActivity.class);
        intent.putExtra("CustomerId", customerTID);
        intent.putExtra("CustomerName", customerName);
        intent.putExtra("CustomerNumber", customerNumber);
        intent.putExtra("CustomerPhone", customerPhone);
        intent.putExtra("Address", customerAddress);
        intent.putExtra("Distance", distance);
        fragment.startActivityForResult(intent, 0);
    }

    /**
     * Parses the text, with 0 for unparsable input, then truncates it like the BigDecimal
     * overload.
     */
    protected String NumberFormatUtils_getRoundPoint(String fieldValue, int digits) {
        return NumberFormatUtils_getRoundPoint(Utils.obj2BigDecimal(fieldValue, 0d), digits);
    }

    protected String NumberFormatUtils_getRoundPoint(BigDecimal fieldValue, int digits) {
        BigDecimal num = Utils.obj2BigDecimal(fieldValue, 0d);
        // ROUND_DOWN cuts toward zero: 2.79 at 0 digits gives "2" and -2.7 gives "-2".
        // toPlainString avoids exponent notation.
        return num.setScale(digits, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * Applies only in goods mode ("01"); any other pay type passes. It passes as soon as one plan
     * month holds a positive count for a currently chosen product. Counts left for products that
     * were removed are not looked at.
     */
    private boolean checkDuiXianProductCountIsValid() {
        if (mSelectedFeePayType == null || !"01".equals(mSelectedFeePayType.getKey())) {
            return true;
        }
        if (mSelectedDuiXianProductList.isEmpty()) {
            ToastEx.show("兑现产品不能为空");
            return false;
        }
        if (mDuiXianPlanList.isEmpty()) {
            ToastEx.show("兑现计划的数量不能为0");
            return false;
        }
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
            // A plan month with no counts entered is skipped, not treated as an error.
            Map<String, String> productMap = mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date);
            if (productMap == null || productMap.isEmpty()) {
                continue;
            }
            for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                String count = productMap.get(((MS177_FeeProductEntity) mSelectedDuiXianProductList.get(i).getTag()).getTID());
                // Blank text or values of zero or less do not count as a valid quantity.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(count) && Utils.obj2BigDecimal(count, 0d).compareTo(BigDecimal.ZERO) > 0) {
                    return true;
                }
            }
        }
        // Reached when every month and chosen product has no positive count.
        ToastEx.show("合计兑现数量不能为0");
        return false;
    }

    /**
     * Checks each chosen fee item in list order and stops at the first failure, which shows its
     * own message. The checks run in this order: valid today, location set, count positive,
     * minimum count, multiple of factor, tags set and not already used in the range. In cash mode
     * it also checks that the amount is positive and within the TS122 limit. After the loop, goods
     * mode also rejects items with different payment ratios.
     */
    @SuppressWarnings("JavadocReference")
    private boolean checkFeeItemIsValid() throws ParseException {
        final boolean isDuiXianCash = isDuiXianCash();
        List<String> feeIdList = new ArrayList<>();
        boolean hadValidCountFee = false;
        for (NLevelRecyclerTreeView.NLevelTreeNode feeItemNode : mSelectedFeeItemList) {
            MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity) feeItemNode.getTag();

            // Items not valid today end validation with no message from this method.
            if (!feeItemEntity.isValidToday(this.mContext))
                return false;
            //whether has set the location description
            final KeyValueEntity locationInfo = mFeeItemIdAndPositionInfoValueMap.get(feeItemEntity.getTID());
            if (locationInfo == null) {
                ToastEx.showLong(String.format("%s 位置描述不能为空！", feeItemEntity.getFeeItemName()));
                return false;
            }

            feeIdList.add(feeItemEntity.getTID());
            // The count text is parsed as a double. Missing or unparsable text becomes 0 and is
            // reported as empty.
            final double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemEntity.getTID()), 0d);
            if (count <= 0) {
                ToastEx.showLong(String.format("%s 数量不能为空！", feeItemEntity.getFeeItemName()));
                return false;
            }
            // A minimum of 0 or less means no minimum. With a minimum of 5, a count of 3 is
            // rejected.
            double mMinCount = Utils.obj2double(feeItemEntity.getMinCount(), 0d);
            if (mMinCount > 0 && count < mMinCount) {
                ToastEx.showLong(String.format("%s 数量不能小于%s！", feeItemEntity.getFeeItemName(), feeItemEntity.getMinCount()));
                return false;
            }
            BigDecimal factor = Utils.obj2BigDecimal(feeItemEntity.getFactor(), 0d);
            if (factor.doubleValue() > 0) {
                // The remainder is computed in BigDecimal on the decimal form of the count. So a
                // count of 6 with factor 2 passes, 5 fails, and 1.5 with factor 0.5 passes.
                if ((BigDecimal.valueOf(count).remainder(factor)).compareTo(BigDecimal.ZERO) != 0) {
                    ToastEx.showLong(String.format("%s 数量必须是%s的倍数关系！", feeItemEntity.getFeeItemName(), feeItemEntity.getFactor()));
                    return false;
                }
            }

            List<KeyValueEntity> feeTagList = mFeeItemIdAndTagListMap.get(feeItemEntity.getTID());
            if (feeTagList != null && !feeTagList.isEmpty()) {
                for (KeyValueEntity feeTag : feeTagList) {
                    // Each chosen tag is checked on its own against agreements for the same
                    // customer, item and tag within the entered start and end dates.
                    boolean hadSameItem = isHadTheSameItemInValidDate(getCustomerId(), getFeeDateStart(), getFeeDateEnd(), feeItemEntity.getTID(), feeTag.getKey());
                    if (hadSameItem) {
                        MessageUtils.showOkMessageBox(mContext, feeItemEntity.getFeeItemName() + " - " + feeTag.getValue(), "在有效期内已经存在!");
                        return false;
                    }
                }
            } else {
                ToastEx.show("分类标签不能为空!");
                return false;
            }

            // Cash payout needs a positive amount for each item and an amount within the
            // TS122-based limit.
            if (isDuiXianCash) {
                if (Utils.obj2double(mFeeItemIdAndAmountValueMap.get(feeItemEntity.getTID()), 0d) <= 0) {
                    MessageUtils.showOkMessageBox(mContext, feeItemEntity.getFeeItemName(), "兑现现金必须>0");
                    return false;
                }

                if (!checkFeeItemIsValid_checkTheTs122(feeItemEntity)) {
                    return false;
                }
            }
            // Set only after the item passed every check.
            hadValidCountFee = true;
        }

        // Any failed item returns earlier, so this flag is false only when no fee item is chosen.
        if (!hadValidCountFee) {
            ToastEx.showLong("费用形式不能为空！");
            return false;
        }

        // Only in goods mode: items whose TS122 payment ratios differ cannot share one agreement.
        if (!isDuiXianCash && TS122_FeeItemAmountEntity.DAO.isHadDiffPaymentRatio(getCustomerId(), feeIdList)) {
            MessageUtils.showOkMessageBox(mContext, "检测到项目的分摊比例不一致", "兑现物品时,不同分摊比例的项目不能在同一个协议上签订，需要分开2个协议签订");
            return false;
        }
        return true;
    }

    /**
     * 兑现金额不能超过按TS122计算出的预计兑现金额及总最大金额
     */
    protected boolean checkFeeItemIsValid_checkTheTs122(MS175_FeeItemEntity feeItemEntity) {
        // Skipped unless the TS122 check is configured. The limit is count × monthly preset amount
        // × mMaxExchangeCount in month mode, or count × (monthly amount / 30) × mTotalDayCount in
        // day mode, capped by the maximum total. For example, count 2, preset 100 and 3 months
        // give 600, and a maximum total of 500 lowers the cap to 500, so 550 is rejected. In day
        // mode with 45 days the cap is 2 × 3.3333333333 × 45 = 299.9999999970, so 300 is rejected.
        if (!CM01_LesseeCM.isNeedCheckTs122FeeItemAmount()) {
            return true;
        }
        // An item without a TS122 record fails, with no message from this method.
        if (!feeItemEntity.isHadTs122(mContext, getCustomerId())) {
            return false;
        }
        BigDecimal feeItemPreAmount;
        // A preset amount of 0 or less means only the maximum total, if set, limits the amount.
        if (feeItemEntity.getFeeItemPreAmount(getCustomerId()) > 0) {
            BigDecimal count = Utils.obj2BigDecimal(mFeeItemIdAndCountValueMap.get(feeItemEntity.getTID()));
            BigDecimal monthAmount = Utils.obj2BigDecimal(feeItemEntity.getFeeItemPreAmount(getCustomerId()));
            if ("0".equals(mMonthAmountAvgType)) {
                //每月
                feeItemPreAmount = count
                        .multiply(Utils.obj2BigDecimal(monthAmount))
                        .multiply(BigDecimal.valueOf(mMaxExchangeCount));
            } else {
                //每日
                feeItemPreAmount = count
                        .multiply(Utils.obj2BigDecimal(monthAmount).divide(BigDecimal.valueOf(30), 10, BigDecimal.ROUND_HALF_EVEN))
                        .multiply(BigDecimal.valueOf(mTotalDayCount));
            }
        } else {
            // Double.MAX_VALUE works as "no limit" until the maximum-total cap below lowers it.
            feeItemPreAmount = BigDecimal.valueOf(Double.MAX_VALUE);//即总金额不限制
        }
        // A maximum total of 0 or less adds no cap.
        if (feeItemEntity.getFeeItemMaxTotalAmount(getCustomerId()) > 0) {
            feeItemPreAmount = feeItemPreAmount.min(Utils.obj2BigDecimal(feeItemEntity.getFeeItemMaxTotalAmount(getCustomerId())));
        }

        // The cap may be reached exactly; only amounts above it are rejected.
        if (Utils.obj2BigDecimal(mFeeItemIdAndAmountValueMap.get(feeItemEntity.getTID())).compareTo(feeItemPreAmount) > 0) {
            MessageUtils.showOkMessageBox(mContext, feeItemEntity.getFeeItemName(),
                    "无效的兑现金额:必须<=" + NumberFormatUtils.getPrice(feeItemPreAmount));

            return false;
        }
        return true;
    }

    /**
     * The return value is inverted: true means the dates are NOT acceptable, and a message has
     * already been shown. It parses both bounds, applies the start-month rule, then checks each
     * fee item's execution window and its MaxIntervalMonth length.
     */
    private boolean checkInputDateIsInValid() {
        Calendar startCalendar;
        try {
            startCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFeeDateStart());
        } catch (ParseException e) {
            LogEx.w(TAG, "开始时间格式有误,请重新选择", e);
            ToastEx.makeTextAndShowLong("开始时间格式有误,请重新选择!");
            return true;
        }
        Calendar endCalendar;
        try {
            endCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFeeDateEnd());
        } catch (ParseException e) {
            LogEx.w(TAG, "结束时间格式有误,请重新选择", e);
            ToastEx.makeTextAndShowLong("结束时间格式有误,请重新选择!");
            return true;
        }
        // Start months earlier than the current month are refused here, when config allows that
        // rule.
        if (checkInputDateIsInValid_TheStartDateIsInvalid(startCalendar)) return true;

        Calendar tempCalendar;
        for (NLevelRecyclerTreeView.NLevelTreeNode feeNode : mSelectedFeeItemList) {
            MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity) feeNode.getTag();
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(feeItemEntity.getFeeExeStartDay())) {
                try {
                    tempCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", feeItemEntity.getFeeExeStartDay());
                } catch (ParseException e) {
                    LogEx.w(TAG, "“费用开始执行日期”格式有误", e);
                    ToastEx.makeTextAndShowLong("“费用开始执行日期”格式有误!");
                    return true;
                }
                // The agreement may not start before an item's execution start.
                if (startCalendar.compareTo(tempCalendar) < 0) {
                    MessageUtils.showOkMessageBox(mContext, "无效的开始日期",
                            String.format("开始日期 必须晚于 %s 的费用开始执行日期:%s",
                            feeItemEntity.getFeeItemName(),
                            DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", tempCalendar)));
                    return true;
                }
            }
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(feeItemEntity.getFeeExeEndDay())) {
                try {
                    tempCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", feeItemEntity.getFeeExeEndDay());
                } catch (ParseException e) {
                    LogEx.w(TAG, "“费用结束执行日期”格式有误", e);
                    ToastEx.makeTextAndShowLong("费用结束执行日期”格式有误!");
                    return true;
                }
                // The agreement may not end after an item's execution end.
                if (endCalendar.compareTo(tempCalendar) > 0) {
                    MessageUtils.showOkMessageBox(mContext, "无效的结束日期",
                            String.format("结束日期 不能晚于 %s 的费用结束执行日期:%s",
                            feeItemEntity.getFeeItemName(),
                            DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", tempCalendar)));
                    return true;
                }
            }

            //MaxIntervalMonth 的约束：X个月时，结束时间=开始时间+X个月-1天
            if (Utils.obj2int(feeItemEntity.getMaxIntervalMonth(), 0) > 0) {
                // A clone is used so startCalendar stays unchanged for the next item. For example,
                // with 3 months and a start on the 15th, the last allowed end is the 14th three
                // months later.
                tempCalendar = ((Calendar) startCalendar.clone());
                tempCalendar.add(Calendar.MONTH, Utils.obj2int(feeItemEntity.getMaxIntervalMonth(), 0));
                tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                if (endCalendar.compareTo(tempCalendar) > 0) {
                    MessageUtils.showOkMessageBox(mContext, "无效的结束日期",
                            String.format("%s 最多可执行%s个月，所以结束日期 不能晚于 最大可陈列日期:%s",
                            feeItemEntity.getFeeItemName(),
                            feeItemEntity.getMaxIntervalMonth(),
                            DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", tempCalendar)));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true (not allowed) when the start lies in an earlier calendar month than the inner
     * clock's current month. The check is skipped when the "FeeAddLimitStartDate" setting is
     * false; the setting defaults to true. Months are compared as year × 12 + month, so a start
     * that maps to 24286 against a current value of 24287 is refused.
     */
    protected boolean checkInputDateIsInValid_TheStartDateIsInvalid(Calendar startCalendar) {
        if (CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("FeeAddLimitStartDate", true)) {
            if (startCalendar.get(Calendar.YEAR) * 12 + startCalendar.get(Calendar.MONTH)
                    < VSfaInnerClock.getCurrentCalendar().get(Calendar.YEAR) * 12 + VSfaInnerClock.getCurrentCalendar().get(Calendar.MONTH)) {
                ToastEx.showLong("开始时间不能小于当前月份");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every check in a fixed order and stops at the first failure with its message. Any
     * exception is logged and reported as false. Passing guarantees that pay type, pay period and
     * pay count are non-null, which onSave_getMS174_FeeAgreementEntity reads without null checks.
     */
    private boolean checkIsOk() {
        try {
            // At least one agreement photo is required.
            if ((getPhotoTakerGridViewFragment().getTakedPhotoList().isEmpty())) {
                ToastEx.showLong("协议照片不能为空！");
                return false;
            }

            if (CM01_LesseeCM.isNeedSelectDealer4Fee() && mSelectedDealer == null) {
                ToastEx.showLong("经销商不能为空！");
                return false;
            }

            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText())) {
                ToastEx.showLong("协议编号不能为空！");
                return false;
            }

            // The monthly sales text is parsed as a number, so blank or non-numeric text counts as
            // 0 and fails.
            if (Utils.obj2double(getTextView(R.id.edtSalesVolumeMonthly)) <= 0) {
                ToastEx.showLong("月均销量必须>0");
                return false;
            }

            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeSignDate).getText())) {
                ToastEx.showLong("签约时间不能为空！");
                return false;
            }
            // Null here means the date field for the current mode is blank.
            if (getFeeDateStart() == null) {
                ToastEx.showLong("开始时间不能为空！");
                return false;
            }
            if (getFeeDateEnd() == null) {
                ToastEx.showLong("结束时间不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeFirstPayDate).getText())) {
                ToastEx.showLong("首次兑现日期不能为空！");
                return false;
            }

            if (mSelectedFeePayType == null) {
                ToastEx.showLong("兑现方式不能为空！");
                return false;
            }

            if (mSelectedFeePayPeriod == null) {
                ToastEx.showLong("兑现期次不能为空！");
                return false;
            }

            // Fee item checks run before the date window check, so their messages come first.
            if (!checkFeeItemIsValid()) {
                return false;
            }

            // true means the dates are invalid.
            if (checkInputDateIsInValid()) {
                return false;
            }

            if (mSelectedFeePayCount == null) {
                ToastEx.showLong("兑现次数不能为空！");
                return false;
            }

            // Only has an effect in goods mode.
            if (!checkDuiXianProductCountIsValid()) {
                return false;
            }

            // A signature is required only when the handwriting option is configured.
            if (CM01_LesseeCM.isNeedShowHandwritingAtFee() && TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)) {
                ToastEx.showLong("请店主签字确认");
                return false;
            }
        } catch (Exception ex) {
            LogEx.e(TAG, "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常",
                    "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return false;
        }
        return true;
    }

    /**
     * Derives mTotalDayCount and mMaxExchangeCount from the chosen range and resets the payout
     * count to the full span. The finally block keeps the count label and plan consistent on every
     * path, including early returns and exceptions.
     */
    protected void computeDuiXianCount() {
        try {
            String mFeeStartDateText = getFeeDateStart();
            String mFeeEndDateText = getFeeDateEnd();
            // With either bound blank, both counts fall back to 0 and the finally block clears any
            // chosen payout count.
            if (mFeeStartDateText != null && mFeeEndDateText != null) {
                Calendar mFeeStartCalendar = VSfaInnerClock.parseDBDateTimeAsCalendar(mFeeStartDateText);
                Calendar mFeeEndCalendar = VSfaInnerClock.parseDBDateTimeAsCalendar(mFeeEndDateText);

                // An end before the start clears both end fields (month and day), so the user has
                // to pick the end again.
                if (mFeeEndCalendar.before(mFeeStartCalendar)) {
                    ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                    getTextView(R.id.txvFeeEndDate).setText(null);
                    getTextView(R.id.txvEndDateTime).setText(null);
                    mMaxExchangeCount = 0;
                } else {
                    // A start in a month that is not allowed forces 0 payouts. The finally block
                    // then clears any payout count, because every count is above 0.
                    if (checkInputDateIsInValid_TheStartDateIsInvalid(mFeeStartCalendar)) {
                        mMaxExchangeCount = 0;
                        return;
                    }

                    // Inclusive day count. For example, day-of-year 10 to day-of-year 40 in the
                    // same year gives 30 + 1 = 31. Each year of difference adds 365.
                    mTotalDayCount = mFeeEndCalendar.get(Calendar.DAY_OF_YEAR) - mFeeStartCalendar.get(Calendar.DAY_OF_YEAR);
                    mTotalDayCount += (mFeeEndCalendar.get(Calendar.YEAR) - mFeeStartCalendar.get(Calendar.YEAR)) * 365;
                    mTotalDayCount++;//首尾都可以算进去(开始是1号 结束是30号 则可以算成30天) 而不是按实际天数(29天)

                    // Inclusive month count. For example, the third to the fifth month of one year
                    // gives 2 + 1 = 3, and the eleventh month to the second month of the next year
                    // gives 1 − 10 + 12 + 1 = 4.
                    mMaxExchangeCount = mFeeEndCalendar.get(Calendar.MONTH) - mFeeStartCalendar.get(Calendar.MONTH)
                            + (mFeeEndCalendar.get(Calendar.YEAR) - mFeeStartCalendar.get(Calendar.YEAR)) * 12 + 1;//首尾都可以算进去(开始是2020-03 结束是2020-03 则可以算成1次) 而不是按实际月数(差0次)

                    // Any earlier choice is replaced by the full span after every date change.
                    mSelectedFeePayCount = new KeyValueEntity("" + mMaxExchangeCount, mMaxExchangeCount + "次");
                    computeDuiXianList();
                    refreshTotalAmount();
                }
            } else {
                mMaxExchangeCount = 0;
            }
        } catch (Exception e) {
            LogEx.e(TAG, e);
        } finally {
            // Runs after early returns and exceptions too. It drops a count larger than the new
            // maximum, updates its label and rebuilds the plan from what remains.
            if (mSelectedFeePayCount != null && Utils.obj2int(mSelectedFeePayCount.getKey(), 0) > mMaxExchangeCount) {
                mSelectedFeePayCount = null;
            }
            getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
            computeDuiXianList();
        }
    }

    /**
     * Rebuilds mDuiXianPlanList from the payout count and the total shown in txvTotalAmount. In
     * month mode the total is split into equal whole-number shares with the remainder on the last
     * row. In day mode each month gets a share by its days in range, and the last month gets
     * whatever is left. It clears the plan when there is no count, when the count is 0, or when
     * the month start field is blank.
     */
    protected void computeDuiXianList() {
        try {
            if (mSelectedFeePayCount == null || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText())) {
                mDuiXianPlanList.clear();
                return;
            }
            // The key of the payout count is the number of rows to build.
            BigDecimal dayOrMonthCount = Utils.obj2BigDecimal(mSelectedFeePayCount.getKey(), 0d);
            if (dayOrMonthCount.intValue() == 0) {
                mDuiXianPlanList.clear();
                return;
            }
            mDuiXianPlanList.clear();
            if (isDuiXianCash()) {
                mDuiXianPlanList.add(new DuiXianEntity());//添加列表头部
            }
            // The total is read back from the label, so refreshTotalAmount writes that label
            // before calling this method.
            BigDecimal totalAmount = Utils.obj2BigDecimal(getTextView(R.id.txvTotalAmount).getText(), 0d);
            if ("0".equals(mMonthAmountAvgType)) {
                // The average is truncated to a whole number. For example, 1000 over 3 gives 333,
                // and the last row makes up the difference.
                BigDecimal amountAverage = totalAmount.divide(dayOrMonthCount, 0, BigDecimal.ROUND_DOWN);

                for (int i = 1; i <= dayOrMonthCount.intValue(); i++) {
                    DuiXianEntity duiXianEntity = new DuiXianEntity();
                    duiXianEntity.Index = i;
                    duiXianEntity.Date = computeDuiXianList_getDuiXianDateByIndex(i);
                    duiXianEntity.Amount = computeDuiXianList_getAmountByIndex(totalAmount, amountAverage, dayOrMonthCount, i == dayOrMonthCount.intValue());
                    mDuiXianPlanList.add(duiXianEntity);
                }
            } else {
                // Day mode needs the exact start and end days to weight the first and last months.
                Calendar beginCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFeeDateStart());
                Calendar endCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFeeDateEnd());
                // Running sum of the amounts given so far. The last month receives total minus
                // this, so the rows add up exactly to the total.
                BigDecimal currentAmountMax = BigDecimal.ZERO;
                for (int i = 1; i <= dayOrMonthCount.intValue(); i++) {
                    // When the range has a single payout, that row receives the whole total and
                    // the loop ends.
                    boolean isFirstMonth = i == 1;
                    boolean isEndMonth = i == dayOrMonthCount.intValue();
                    DuiXianEntity duiXianEntity = new DuiXianEntity();

                    //既是首个又是尾个 则全部
                    if (isFirstMonth && isEndMonth) {
                        duiXianEntity.Index = i;
                        duiXianEntity.Date = computeDuiXianList_getDuiXianDateByIndex(i);
                        duiXianEntity.Amount = NumberUtils.getInt(totalAmount);
                        mDuiXianPlanList.add(duiXianEntity);
                        break;
                    }

                    // Number of days of this month that fall in the range.
                    int currentCount = computeDuiXianList_getCurrentMonthDayCount(beginCalendar, endCalendar, isFirstMonth, isEndMonth, i);
                    BigDecimal currentValue = computeDuiXianList_getAmountByIndexAndDay(totalAmount, currentAmountMax, currentCount, isEndMonth);
                    currentAmountMax = currentAmountMax.add(currentValue);
                    duiXianEntity.Index = i;
                    duiXianEntity.Date = computeDuiXianList_getDuiXianDateByIndex(i);
                    duiXianEntity.Amount = NumberUtils.getInt(currentValue);
                    mDuiXianPlanList.add(duiXianEntity);
                }
            }
        } catch (Exception e) {
            LogEx.e(TAG, e);
        } finally {
            // Refreshes the plan list even after an early return or an exception, so the screen
            // never shows stale rows.
            if (mAdapterDuiXianPlan != null) {
                mAdapterDuiXianPlan.refresh();
            }
        }
    }

    /**
     * Rows before the last receive the truncated average. The last row receives the average plus
     * what truncation left. For example, total 1000 over 3 rows gives average 333 and 333 × 3 =
     * 999, so the last row is 334. With total 900 the rows are 300, 300, 300.
     */
    private String computeDuiXianList_getAmountByIndex(BigDecimal totalAmount, BigDecimal amountAverage, BigDecimal dayOrMonthCount, boolean isLastMonth) {
        if (!isLastMonth) {
            return NumberUtils.getInt(amountAverage);
        }

        BigDecimal currentAmountMax = amountAverage.multiply(dayOrMonthCount);
        BigDecimal last = totalAmount.subtract(currentAmountMax);
        if (last.doubleValue() == 0) {
            return NumberUtils.getInt(amountAverage);
        }
        return NumberUtils.getInt(amountAverage.add(last));
    }

    /**
     * Rows before the last get total × days ÷ mTotalDayCount, cut to a whole number. The last row
     * gets the rest. For example, total 900 over 45 days with 16 days in the first month gives 900
     * × 16 / 45 = 320 for the first row and 900 − 320 = 580 for the last.
     */
    private BigDecimal computeDuiXianList_getAmountByIndexAndDay(BigDecimal totalAmount, BigDecimal currentAmountMax, int currentCount, boolean isLastMonth) {
        if (!isLastMonth) {
            return totalAmount.multiply(BigDecimal.valueOf(currentCount)).divide(BigDecimal.valueOf(mTotalDayCount), 0, BigDecimal.ROUND_DOWN);
        }
        return totalAmount.subtract(currentAmountMax);
    }

    /**
     * First month: days from the start day to month end, so a start on the 16th of a 31-day month
     * gives 16. Last month: days up to the end day. Middle months: the full length of that month.
     */
    private int computeDuiXianList_getCurrentMonthDayCount(Calendar beginCalendar, Calendar endCalendar, boolean isFirstMonth, boolean isEndMonth, int monthIndex) {
        int currentCount;
        if (isFirstMonth) {
            currentCount = beginCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) - beginCalendar.get(Calendar.DAY_OF_MONTH) + 1;
        } else if (isEndMonth) {
            currentCount = endCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // For middle months a calendar is moved to month (start month + index − 1). Calendar
            // is lenient, so a month number past 11 rolls into the next year; for example, a start
            // in the eleventh month with index 3 lands in the first month of the next year.
            Calendar mCurrentCalendar = Calendar.getInstance();
            // The day is set to 1 before moving, so a current day past the target month's length
            // cannot push it into the following month.
            mCurrentCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mCurrentCalendar.set(Calendar.YEAR, beginCalendar.get(Calendar.YEAR));
            mCurrentCalendar.set(Calendar.MONTH, beginCalendar.get(Calendar.MONTH) + monthIndex - 1);
            currentCount = mCurrentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return currentCount;
    }

    /**
     * Label for row i: the start month moved forward i − 1 months, as yyyy-MM, or an empty string
     * if parsing fails. The same text is the key for goods counts.
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int i) {
        try {
            Calendar calendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFeeDateStart());
            calendar.add(Calendar.MONTH, i - 1);

            return DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER, calendar);
        } catch (Exception e) {
            LogEx.e(TAG, e);
            return "";
        }
    }

    protected String getAddress() {
        return getIntent().getStringExtra("Address");
    }

    /**
     * Returns the first phone that is not blank, taken first from the launching Intent and then
     * from the customer entity, and caches it, including an empty string when none is found. Later
     * calls return the cached value without looking again.
     */
    protected String getContactorPhoneOrTel() {
        if (mContactorPhoneOrTel != null)
            return mContactorPhoneOrTel;
        String tel;
        tel = getIntent().getStringExtra("CustomerPhone");
        // The assignment stores the candidate even when it is blank; later steps overwrite it.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel = tel))
            return mContactorPhoneOrTel;
        CustomerEntity entity = getCustomerEntity();
        if (entity == null) {
            return mContactorPhoneOrTel = "";
        }
        tel = entity.getContactorPhoneOrTel();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mContactorPhoneOrTel = tel))
            return mContactorPhoneOrTel;
        return mContactorPhoneOrTel = "";
    }

    /**
     * Loaded on first use from local or remote data. A null result is not cached, so the next call
     * tries again.
     */
    protected CustomerEntity getCustomerEntity() {
        if (mCustomerEntity == null) {
            mCustomerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
        }
        return mCustomerEntity;
    }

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
     * Reads a yyyy-MM-dd label and returns it in the database pattern at midnight. Unparsable text
     * throws ParseException.
     */
    private String getDBDate(int fieldId) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd", getTextView(fieldId).getText()));
    }

    /**
     * Without a customer entity a new empty list is returned and nothing is cached, so a later
     * call can still load the real list.
     */
    protected List<KeyValueEntity> getDealerList() {
        if (mDealerList == null) {
            if (getCustomerEntity() == null) {
                return new ArrayList<KeyValueEntity>();
            }
            mDealerList = getCustomerEntity().getDealerIdAndNameList();
        }
        return mDealerList;
    }

    /**
     * Copies the begin time into a new calendar and adds one month, leaving the argument
     * unchanged. Calendar.add clamps the day, so a start on the 31st followed by a 30-day month
     * gives the 30th.
     */
    private Calendar getDefaultFirstPayDate(Calendar beginCalendar) {
        Calendar mCalendar = VSfaInnerClock.getCurrentCalendar();
        mCalendar.setTimeInMillis(beginCalendar.getTimeInMillis());
        mCalendar.add(Calendar.MONTH, 1);
        return mCalendar;
    }

    protected String getDistance() {
        return getIntent().getStringExtra("Distance");
    }

    /**
     * Count of one product in one plan month. A missing month, missing product or blank text gives
     * 0.
     */
    protected int getDuiXianProductCount(DuiXianEntity entity, MS177_FeeProductEntity productEntity) {
        Map<String, String> productMap = mSelectedDuiXianMonthAndCountValueMap.get(entity.Date);
        if (productMap == null || productMap.isEmpty()) {
            return 0;
        }
        String count = productMap.get(productEntity.getTID());
        if (TextUtils.isEmptyOrOnlyWhiteSpace(count)) {
            return 0;
        }
        return Utils.obj2int(count, 0);
    }

    /**
     * Loaded on first use. Each product node is also stored by TID in
     * mMS177_FeeProductIdAndNodeMap. An empty or null result is cached as an empty list.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList() {
        if (this.mMS177_FeeProductEntityList == null) {
            List<MS177_FeeProductEntity> entityList = getDuiXianProductItemListFromDB();
            if (entityList != null && !entityList.isEmpty()) {
                NLevelRecyclerTreeView.NLevelTreeNode node;
                this.mMS177_FeeProductEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>(entityList.size());
                for (MS177_FeeProductEntity entity : entityList) {
                    node = entity.newTreeNode();
                    this.mMS177_FeeProductIdAndNodeMap.put(entity.getTID(), node);
                    this.mMS177_FeeProductEntityList.add(node);
                }
            } else {
                this.mMS177_FeeProductEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>();
            }
        }

        return this.mMS177_FeeProductEntityList;
    }

    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB() {
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getEnabledList();
    }

    /**
     * In month mode, returns the last day of the chosen end month at midnight in the database
     * pattern; a leap-year February ends on the 29th. In day mode, returns the chosen end day.
     * Returns null when the field is blank; parse errors are only logged and also give null.
     */
    public String getFeeDateEnd() {
        try {
            if ("0".equals(mMonthAmountAvgType)) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate)))
                    return null;
                Calendar calendar = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER, getTextView(R.id.txvFeeEndDate).getText());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
            } else {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvEndDateTime)))
                    return null;
                return getDBDate(R.id.txvEndDateTime);
            }
        } catch (Exception ex) {
            LogEx.w(TAG, ex);
            return null;
        }
    }

    /**
     * Mirrors getFeeDateEnd, but month mode uses the first day of the month, and parse errors are
     * thrown to the caller instead of giving null.
     */
    public String getFeeDateStart() throws ParseException {
        if ("0".equals(mMonthAmountAvgType)) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate)))
                return null;
            Calendar calendar = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER, getTextView(R.id.txvFeeStartDate).getText());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", calendar);
        } else {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvStartDateTime)))
                return null;
            return getDBDate(R.id.txvStartDateTime);
        }
    }

    /**
     * Loaded on first use from the customer's fee items and cached. An empty or null result is
     * cached as an empty list, so the database is not queried again.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList() {
        if (mFeeItemEntityList == null) {
            // This local variable has the same name as the field, so the field is reached through
            // this below.
            List<MS175_FeeItemEntity> mFeeItemEntityList = new MS175_FeeItemEntity.DAO(this).getListByCustomerId(getCustomerId());
            if (mFeeItemEntityList != null && mFeeItemEntityList.size() > 0) {
                this.mFeeItemEntityList = new ArrayList<>(mFeeItemEntityList.size());
                for (MS175_FeeItemEntity entity : mFeeItemEntityList) {
                    this.mFeeItemEntityList.add(entity.getTreeNode());
                }
            } else {
                this.mFeeItemEntityList = new ArrayList<>();
            }
        }
        return mFeeItemEntityList;
    }

    /**
     * Chosen tags joined with commas using each entry's string form, or an empty string when there
     * are none.
     */
    private CharSequence getFeeItemSelectedTagListDisplayText(String feeId) {
        final List<KeyValueEntity> list = mFeeItemIdAndTagListMap.get(feeId);
        if (list == null || list.isEmpty()) {
            return "";
        } else {
            return android.text.TextUtils.join(",", list);
        }
    }

    /**
     * Agreement number from the configured serial generator. It is filled once in initView and
     * locked.
     */
    private CharSequence getFeeNumber() {
        return VSfaConfig.getSerialNumber();
    }


    /**
     * Builds the pay type choices once from config, in config order. Only "01" and "02" are kept,
     * and unknown codes are skipped. If nothing is kept, both types are offered, so the list is
     * never empty and get(0) in initData has a value.
     */
    private List<KeyValueEntity> getFeePayTypeList() {
        if (mFeePayTypeList == null) {
            mFeePayTypeList = new ArrayList<>();
            List<String> mFeePayTypeConfigList = CM01_LesseeCM.getFeePayTypeList();
            for (String payType : mFeePayTypeConfigList) {
                // Guards the string switch below, which throws on a null value.
                payType = TextUtils.valueOfNoNull(payType);
                switch (payType) {
                    case "01":
                        mFeePayTypeList.add(new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("01")));
                        break;
                    case "02":
                        mFeePayTypeList.add(new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("02")));
                        break;
                }
            }
            if (mFeePayTypeList.isEmpty()) {
                //兑现物品
                mFeePayTypeList.add(new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("01")));
                //兑现现金
                mFeePayTypeList.add(new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("02")));
            }
        }
        return mFeePayTypeList;
    }

    /**
     * Summed count of a product over current plan months, with 0 when none, truncated to the
     * product count scale.
     */
    private CharSequence getPayTotalCount(MS177_FeeProductEntity productEntity) {
        BigDecimal count = mSelectedDuiXianProductAndTotalCountMap.get(productEntity.getTID());
        if (count == null) {
            count = BigDecimal.ZERO;
        }
        return NumberFormatUtils_getRoundPoint(count, mDuiXianProductCountDigits);
    }

    /**
     * The photo grid is a fragment found in the layout by its id. Its taken photos feed both the
     * photo check and the TS71 rows.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment() {
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(R.id.photo_taker);
    }

    /**
     * Current SalesVolumeMonthly from the customer row. It gives the default monthly sales and is
     * compared against the entered value at save.
     */
    protected String getSalesVolumeMonthlyFromMs07() {
        return DBHelper.getStringByArgs("select SalesVolumeMonthly from MS07_Customer where TID=?1", new String[]{getCustomerId()});
    }

    /**
     * Must run before initView, which reads mSelectedFeePayType and mMonthAmountAvgType. The
     * observer makes edits of cash amounts update totals, the plan and the ratio.
     */
    private void initData() {
        this.mFeeItemIdAndAmountValueMap.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshTotalAmount();
            }

            @Override
            public void onInvalidated() {
                // Invalidation is handled the same way as a change.
                onChanged();
            }
        });
        // getFeePayTypeList is never empty, so index 0 exists.
        mSelectedFeePayType = getFeePayTypeList().get(0);
        // The config value decides whether the screen opens in month or day mode.
        mMonthAmountAvgType = CM01_LesseeCM.getFeeMonthAmountAvgType();
    }

    /**
     * Builds the screen in order. The date section calls computeDuiXianCount before the plan
     * adapter exists, so computeDuiXianList checks that adapter for null. The lists are created
     * after that.
     */
    private void initView() {
        setContentView(R.layout.work_fee_add_lh);

        initView_TitleBar();

        initView_Dealer();

        // The number is generated, not typed in, so the field is disabled.
        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        getTextView(R.id.edtFeeNumber).setEnabled(false);
        getTextView(R.id.txvFeePayType).setText(mSelectedFeePayType == null ? "" : mSelectedFeePayType.getValue());
        getTextView(R.id.txvFeePayType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeePayTypeClick();
            }
        });
        getTextView(R.id.txvFeePayCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeePayCountClick();
            }
        });

        initView_DateInput();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianProduct();
        initView_ListView_DuiXianPlan();
        initView_Signature();
        initView_CostBenefitRatio();

    }

    /**
     * Fills monthly sales from the customer row. Edits recompute the ratio through a debounced
     * watcher, and tapping the ratio area opens its help page.
     */
    protected void initView_CostBenefitRatio() {
        getEditText(R.id.edtSalesVolumeMonthly).setText(NumberFormatUtils.getPrice(initView_CostBenefitRatio_getDefaultSalesVolumeMonthly()));
        getEditText(R.id.edtSalesVolumeMonthly).addTextChangedListener(new DebounceHelper.TextWatcherEx() {
            @Override
            public void afterTextChangedEx(Editable s) {
                refreshCostBenefitRatio();
            }
        });
        getView(R.id.layoutCostBenefitRatio).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                WebDialogActivity.start(mContext, ServerConfig.getWebServiceUrl("/H5/Module/Fee/LH/CostBenefitRatioHelp.html", null));
            }
        });
    }

    protected String initView_CostBenefitRatio_getDefaultSalesVolumeMonthly() {
        return getSalesVolumeMonthlyFromMs07();
    }

    /**
     * Wires the month/day switch, the pickers and the default dates, then runs computeDuiXianCount
     * once. Defaults are: sign and start day today, start month current, end day one month later
     * less one day, and end month next month, which gives 2 payouts in month mode.
     */
    private void initView_DateInput() {
        // Switching modes changes mMonthAmountAvgType, shows only that mode's start and end
        // fields, and recomputes the counts.
        getRadioButton(R.id.rdbMonth).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMonthAmountAvgType = "0";
                } else {
                    mMonthAmountAvgType = "1";
                }
                getTextView(R.id.txvStartDateTime).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                getTextView(R.id.txvEndDateTime).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                getTextView(R.id.txvFeeStartDate).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                getTextView(R.id.txvFeeEndDate).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                computeDuiXianCount();
            }
        });
        // Shows the initial mode from config on the day button.
        getRadioButton(R.id.rdbDay).setChecked(!"0".equals(mMonthAmountAvgType));
        // The day mode option is visible only when config enables it.
        getRadioButton(R.id.rdbDay).setVisibility(CM01_LesseeCM.isEnableFeeMonthAmountAvgType1ByDays() ? View.VISIBLE : View.GONE);
        getView(R.id.btnOpen).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialogActivity.start(mContext, ServerConfig.getWebServiceUrl("/H5/Module/Fee/LH/MonthAmountAvgTypeHelp.html", null));
            }
        }));

        //----月份选择器---
        View.OnClickListener monthTimePickerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView_DateInput_showDatePicker(v);
            }
        };
        //----日期时间选择器---
        View.OnClickListener dateTimePickerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView_DateInput_showDateTimePicker(v);
            }
        };

        //----签约时间默认今天---
        getTextView(R.id.txvFeeSignDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        // The sign date uses the shared day picker, which also recomputes the counts.
        getTextView(R.id.txvFeeSignDate).setOnClickListener(dateTimePickerOnClickListener);
        //----开始时间默认今天---
        getTextView(R.id.txvStartDateTime).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        // Picking a start day in a month before the current one reopens the picker instead of
        // accepting it. Only an accepted day updates the field and recomputes the counts.
        getTextView(R.id.txvStartDateTime).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                final View view = v;
                new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar dateTime, String dateTimeInfo) {
                        if (checkInputDateIsInValid_TheStartDateIsInvalid(dateTime)) {
                            // Reopens the same picker so the user must choose again.
                            onClickEx(view);

                        } else {
                            ((TextView) view).setText(dateTimeInfo);

                            //----开始时间变动 重新计算一次兑现次数---
                            computeDuiXianCount();
                        }
                    }
                })
                        .setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(((TextView) v).getText())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime(PATTERN_MONTH_PICKER));
        getTextView(R.id.txvFeeStartDate).setOnClickListener(monthTimePickerOnClickListener);
        //----结束时间默认为今天+1个月-1天---
        Calendar mCalendar = VSfaInnerClock.getCurrentCalendar();
        mCalendar.add(Calendar.MONTH, 1);
        mCalendar.add(Calendar.DAY_OF_MONTH, -1);
        getTextView(R.id.txvEndDateTime).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", mCalendar));
        getTextView(R.id.txvEndDateTime).setOnClickListener(dateTimePickerOnClickListener);
        // Only year and month of this calendar are shown; it points to next month.
        mCalendar = VSfaInnerClock.getCurrentCalendar();
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.add(Calendar.MONTH, 1);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER, mCalendar));
        getTextView(R.id.txvFeeEndDate).setOnClickListener(monthTimePickerOnClickListener);

        // Computes counts and the plan from the defaults before the first pay date is filled.
        computeDuiXianCount();

        //----首次兑现日期默认为：今天+1个月---
        getTextView(R.id.txvFeeFirstPayDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd",
                getDefaultFirstPayDate(VSfaInnerClock.getCurrentCalendar())));
        // The first pay date has its own picker with a minimum date.
        getTextView(R.id.txvFeeFirstPayDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeeFirstPayDateClick();
            }
        });
    }

    /**
     * Opens a month-and-year dialog seeded from the field's yyyy-MM text, or from now when the
     * text is blank or cannot be parsed. monthOfYear is 0-based, so 2 is written as "-03".
     */
    private void initView_DateInput_showDatePicker(View v) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        TextView txv = (TextView) v;
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(txv)) {
            try {
                calendar = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER, txv.getText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(calendar.get(Calendar.MONTH),
                calendar.get(Calendar.YEAR));
        dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear) {
                ((TextView) v).setText(String.format("%s-%02d", year, monthOfYear + 1));

                //----开始时间和结束时间变动 重新计算一次兑现次数---
                computeDuiXianCount();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Day picker shared by the sign date and the end day. Any pick writes yyyy-MM-dd back and
     * recomputes the counts.
     */
    private void initView_DateInput_showDateTimePicker(View v) {
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar dateTime, String dateTimeInfo) {
                ((TextView) v).setText(dateTimeInfo);

                //----日期变动 重新计算一次兑现次数---
                computeDuiXianCount();
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(((TextView) v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }

    /**
     * Hidden when dealers are not required. With exactly one dealer it is chosen automatically and
     * no picker is attached; otherwise tapping opens a single-choice list.
     */
    private void initView_Dealer() {
        if (!CM01_LesseeCM.isNeedSelectDealer4Fee()) {
            getView(R.id.layoutSelectDealer).setVisibility(View.GONE);
            return;
        }
        getView(R.id.layoutSelectDealer).setVisibility(View.VISIBLE);
        if (getDealerList().size() == 1) {
            // getDealerList just filled mDealerList. A null customer returns size 0 and never
            // reaches this line.
            mSelectedDealer = mDealerList.get(0);
            getTextView(R.id.txvDealerName).setText(mSelectedDealer.getValue());
            return;
        }
        // The dialog may return null, which clears the choice, and checkIsOk then reports it.
        getView(R.id.layoutSelectDealer).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(getContext(), "选择经销商", getDealerList(), mSelectedDealer, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity lItem, KeyValueEntity rItem) {
                        return lItem.getKey().equals(rItem.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedDealer) {
                        mSelectedDealer = selectedDealer;
                        getTextView(R.id.txvDealerName).setText(selectedDealer == null ? null : selectedDealer.getValue());
                    }
                });
            }
        }));
    }

    /**
     * Starts with the cash layout; refreshFeePayType swaps in the goods layout when needed.
     */
    private void initView_ListView_DuiXianPlan() {
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(findViewById(R.id.empty));
        initView_ListView_DuiXianPlan_CashMode();
    }

    /**
     * Cash plan rows show index, month and amount. The header row, which has a null Amount, shows
     * the column titles instead.
     */
    private void initView_ListView_DuiXianPlan_CashMode() {

        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<DuiXianEntity>(
                mContext, R.layout.work_fee_add_duixian_listitem, mDuiXianPlanList) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, DuiXianEntity item) {
                if (item.Amount == null) {
                    viewHolder.getTextView(R.id.txvIndex).setText("兑现期数");
                    viewHolder.getTextView(R.id.txvDate).setText("预计兑现月份");
                    viewHolder.getTextView(R.id.txvAmount).setText("分摊金额");
                } else {
                    viewHolder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                    viewHolder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                    viewHolder.getTextView(R.id.txvAmount).setText(TextUtils.valueOfNoNull(item.Amount));
                }
            }
        });

    }

    /**
     * Goods plan rows show one counter per chosen product. Child views are reused by position,
     * created when missing and hidden when extra. Each counter reads and writes the count for this
     * row's month.
     */
    protected void initView_ListView_DuiXianPlan_ProductMode() {
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<DuiXianEntity>(
                mContext, R.layout.work_fee_add_lh_duixian_listitem, mDuiXianPlanList) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, final DuiXianEntity item) {
                viewHolder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                viewHolder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                ViewGroup productLayout = (ViewGroup) viewHolder.getView(R.id.layoutProduct);
                MS177_FeeProductEntity entity;
                for (int i = 0; i < productLayout.getChildCount(); i++) {
                    productLayout.getChildAt(i).setVisibility(View.GONE);
                }
                for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                    entity = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(i).getTag();
                    View mSelectedProductLayout = productLayout.getChildAt(i);
                    if (mSelectedProductLayout == null) {
                        mSelectedProductLayout = mInflater.inflate(R.layout.work_fee_add_lh_duixian_listitem_child, productLayout, false);
                        productLayout.addView(mSelectedProductLayout);
                    }
                    mSelectedProductLayout.setVisibility(View.VISIBLE);
                    TextView txvProductName = (TextView) mSelectedProductLayout.findViewById(R.id.txvProductName);
                    txvProductName.setText(entity.getProductName());
                    // With a single product the name is left out of the row.
                    txvProductName.setVisibility(mSelectedDuiXianProductList.size() == 1 ? View.GONE : View.VISIBLE);
                    CounterView edtCount = (CounterView) mSelectedProductLayout.findViewById(R.id.edtCount);
                    // The listener is removed before the stored count is set, so refilling a
                    // recycled row does not write its value back or re-trigger totals.
                    edtCount.setOnCountChangeListener(null);
                    edtCount.setEnableZero2Empty(true);
                    edtCount.setCountNoNotify(getDuiXianProductCount(item, entity));
                    final MS177_FeeProductEntity finalEntity = entity;
                    edtCount.setOnCountChangeListener(new CounterView.onCountChangeListener() {
                        @Override
                        public void onCountChanged(int oldCount, int newCount) {
                            // Stores the new count under this row's month, then recomputes totals,
                            // the plan and the ratio.
                            setDuiXianProductCount(item, finalEntity, newCount);
                            refreshTotalAmount();
                        }
                    });
                }
            }
        });
    }

    /**
     * With exactly one product it is preselected, and the button to choose products is hidden.
     */
    private void initView_ListView_DuiXianProduct() {
        if (getDuiXianProductItemList().size() == 1) {
            getView(R.id.txvSelectDuiXianProduct).setVisibility(View.INVISIBLE);
            mSelectedDuiXianProductList.add(getDuiXianProductItemList().get(0));
        }
        getView(R.id.txvSelectDuiXianProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showMultiChoiceListDialog(
                        mContext, "添加兑现物品",
                        getDuiXianProductItemList(), mSelectedDuiXianProductList,
                        new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                                return item.getName();
                            }
                        }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode lItem, NLevelRecyclerTreeView.NLevelTreeNode rItem) {
                                return android.text.TextUtils.equals(lItem.getID(), rItem.getID());
                            }
                        }, new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> selectedItems) {
                                // The dialog result replaces the whole selection. Counts of
                                // removed products stay in the month map but are no longer read.
                                mSelectedDuiXianProductList.clear();
                                if (selectedItems != null)
                                    mSelectedDuiXianProductList.addAll(selectedItems);
                                mAdapterDuiXianProduct.refresh();
                                refreshDuiXianPlan();
                            }
                        });
            }
        });
        RecyclerListView listView = (RecyclerListView) getView(R.id.lsvDuiXian);
        listView.setEmptyView(getView(R.id.ll_empty));
        // Each product row shows name, summed count and price, and has a delete button.
        mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(mContext, R.layout.work_fee_add_lh_duixian_product_listitem, mSelectedDuiXianProductList) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
                viewHolder.getTextView(R.id.txvName).setText(item.getProductName());
                viewHolder.getTextView(R.id.txvCount).setText(getPayTotalCount(item));
                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(FeeAddActivity.this.mActivity).setTitle(item.getProductName()).setCancelable(true)
                                .setMessage("确认删除？").setNegativeButton(R.string.answer_no, null).setPositiveButton(R.string.answer_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSelectedDuiXianProductList.remove(node);
                                        // This is the product adapter's own refresh, called from
                                        // inside the adapter.
                                        refresh();
                                        refreshDuiXianPlan();
                                    }
                                }).create().show();
                    }
                });
                viewHolder.getTextView(R.id.txvPrice).setText(NumberFormatUtils.getPrice(item.getPrice()));
            }
        };
        listView.setAdapter(mAdapterDuiXianProduct);
    }

    /**
     * The fee item list does not scroll itself, and empty shows the shared empty view.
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
            public boolean onTreeNodeClick(NLevelRecyclerTreeView treeView, NLevelRecyclerTreeView.NLevelTreeNode treeNode) {
                // Returns true for every node.
                return true;
            }
        });

    }

    /**
     * Adapter for chosen fee items, one level only. Rows are recycled, so every bind re-attaches
     * its text watchers to the current item and maps.
     */
    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter() {
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(this, mSelectedFeeItemList) {
            // Cash amounts are whole numbers.
            static final int DuiXianAmountDigits = 0;

            // Only in cash mode and when auto fill is configured, this writes the suggested amount
            // into the row's cash field. The suggestion is count × preset × mMaxExchangeCount, or
            // count × preset/30 × mTotalDayCount in day mode, capped by the maximum total. For
            // example, count 3, preset 50 and 2 months give 300. The field's watcher then stores
            // it in the amount map.
            protected void AutoFillDuiXianAmount(BaseAdapterEx3.ViewHolder finalViewHolder, MS175_FeeItemEntity item) {
                if (!FeeAddActivity.this.isDuiXianCash()) {
                    return;//非现金兑现不能进行分摊计算
                }

                if (!CM01_LesseeCM.isEnableAutoFillAmount4Fee()) {
                    return;//不允许自动计算分摊金额
                }

                // A preset of 0 or less leaves the amount to the user.
                double feeItemPreAmount = item.getFeeItemPreAmount(getCustomerId());
                if (feeItemPreAmount <= 0) {
                    return;//不限制
                }
                BigDecimal count = Utils.obj2BigDecimal(FeeAddActivity.this.mFeeItemIdAndCountValueMap.get(item.getTID()));
                BigDecimal feeItemPreAmountResult;
                if ("0".equals(FeeAddActivity.this.mMonthAmountAvgType)) {
                    feeItemPreAmountResult = count
                            .multiply(Utils.obj2BigDecimal(feeItemPreAmount))
                            .multiply(BigDecimal.valueOf(FeeAddActivity.this.mMaxExchangeCount));
                } else {
                    feeItemPreAmountResult = count
                            .multiply(Utils.obj2BigDecimal(feeItemPreAmount).divide(BigDecimal.valueOf(30), 10, BigDecimal.ROUND_HALF_EVEN))
                            .multiply(BigDecimal.valueOf(FeeAddActivity.this.mTotalDayCount));
                }

                // A positive maximum total lowers the suggestion.
                if (item.getFeeItemMaxTotalAmount(getCustomerId()) > 0) {
                    feeItemPreAmountResult = feeItemPreAmountResult.min(Utils.obj2BigDecimal(item.getFeeItemMaxTotalAmount(getCustomerId())));
                }
                ((TextView) finalViewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount)).setText(NumberUtils.getRoundPoint(feeItemPreAmountResult, DuiXianAmountDigits));
            }


            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode treeNode, int treeNodeLayoutId) {
                switch (treeNodeLayoutId) {
                    case R.layout.work_fee_add_listitem_lh:
                        convertView_MS175_FeeItemEntity(viewHolder, treeNode);
                        break;
                    // No other layout is produced by getItemViewLayoutResourceId.
                    default:
                        throw new RuntimeException();
                }
            }

            // Binds name, colour, delete, tags, location, unit, count with plus and minus, and
            // remark. In cash mode it also binds an amount field with plus and minus. Values come
            // from the id-keyed maps, so they survive row recycling.
            public void convertView_MS175_FeeItemEntity(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode treeNode) {
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) treeNode.getTag();
                viewHolder.getTextView(R.id.txvFeeObjectName).setText(item.getFeeItemShortName());
                // Colours are applied only when the colour is blank or starts with '#'. A blank
                // value uses the light green default, and the text colour contrasts with the
                // background. Other values leave the view as it is.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getShowColor()) || item.getShowColor().startsWith("#")) {
                    int color = ColorUtils.getTextColor(item.getShowColor(), Color.parseColor("#c7ede5"));
                    viewHolder.getTextView(R.id.txvFeeObjectName).setBackgroundDrawable(ColorUtils.generateRoundDrawable(color));
                    viewHolder.getTextView(R.id.txvFeeObjectName).setTextColor(ColorUtils.getReverseForegroundColor(color));
                }
                viewHolder.getTextView(R.id.txvName).setText(item.getFeeItemName());

                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(FeeAddActivity.this.mActivity).setTitle(item.getFeeItemName()).setCancelable(true)
                                .setMessage("确认删除？").setNegativeButton(R.string.answer_no, null).setPositiveButton(R.string.answer_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the selection changes. Values in the maps stay, so
                                        // re-adding the item restores them.
                                        mSelectedFeeItemList.remove(treeNode);
                                        mAdapterFeiYongXingShi.refresh();
                                        refreshTotalAmount();
                                    }
                                }).create().show();
                    }
                });
                viewHolder.getTextView(R.id.txvRemark).setText(item.getDisplayInfo4Selected());
                //----- TAG
                viewHolder.getTextView(R.id.txvTag).setText(getFeeItemSelectedTagListDisplayText(item.getTID()));
                // Opens the tag dialog for this item.
                viewHolder.getView(R.id.layout_fee_item_tag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        convertView_MS175_FeeItemEntity_OnTagClick(viewHolder, item);
                    }
                });
                //----- LOCATION
                viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText((mFeeItemIdAndPositionInfoValueMap.get(item.getTID()) != null) ? mFeeItemIdAndPositionInfoValueMap.get(item.getTID()).getValue() : null);
                // Opens the location dialog for this item.
                viewHolder.getView(R.id.layout_fee_item_location_desc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        convertView_MS175_FeeItemEntity_OnLocationDescClick(viewHolder, item);
                    }
                });
                //----- UNIT
                viewHolder.getTextView(R.id.txvUnit).setText(String.format("(%s)", item.getUnit()));
                //----- COUNT
                final int digits = item.getDigitsAsNumber();
                ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setDecimalPlaces(digits);
                // The item's digits decide whether the keyboard accepts decimals.
                if (digits == 0) {
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // The stored count is rounded to the item's digits before it is shown, so a change
                // of digits also changes the stored text.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(FeeAddActivity.this.mFeeItemIdAndCountValueMap.get(item.getTID()))) {
                    FeeAddActivity.this.mFeeItemIdAndCountValueMap.put(item.getTID(), NumberUtils.getRoundPoint(FeeAddActivity.this.mFeeItemIdAndCountValueMap.get(item.getTID()), digits));
                }
                // Each count change may refill the cash amount through AutoFillDuiXianAmount.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,
                        FeeAddActivity.this.mFeeItemIdAndCountValueMap,
                        ((EditText) viewHolder.getView(R.id.edtCount)),
                        new Runnable() {
                            @Override
                            public void run() {//edtCount数量输入框输入后自动计算兑现金额
                                AutoFillDuiXianAmount(viewHolder, item);
                            }
                        });
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditTextEx2 edtCount = ((EditTextEx2) viewHolder.getView(R.id.edtCount));
                        BigDecimal count = Utils.obj2BigDecimal(edtCount, 0d).subtract(BigDecimal.ONE);
                        // Minus never goes below 0; at 0.5 the result −0.5 is ignored.
                        if (count.doubleValue() >= 0)
                            edtCount.setText(NumberUtils.getRoundPoint(count, digits));
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditTextEx2 edtCount = ((EditTextEx2) viewHolder.getView(R.id.edtCount));
                        edtCount.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(edtCount, 0d).add(BigDecimal.ONE), digits));
                    }
                });
                //----- REMARK
                if (viewHolder.getEditText(R.id.edtFeeItemRemark).getTag() == null) {
                    initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(viewHolder.getEditText(R.id.edtFeeItemRemark));
                }
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,
                        FeeAddActivity.this.mFeeItemIdAndRemarkValueMap,
                        viewHolder.getEditText(R.id.edtFeeItemRemark));
                //----- 兑现金额
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                // Both payout sections start hidden. In this row only the cash section can become
                // visible again.
                viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
                // Outside cash mode the row has no amount field, and any stored amounts stay
                // unused.
                if (FeeAddActivity.this.mSelectedFeePayType == null
                        || !FeeAddActivity.this.isDuiXianCash()) {
                    return;
                }
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.VISIBLE);
                // The amount field writes into the observable amount map, which updates the
                // totals.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,
                        FeeAddActivity.this.mFeeItemIdAndAmountValueMap,
                        ((EditText) viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount)));
                viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditTextEx2 edtCount = ((EditTextEx2) viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount));
                        BigDecimal count = Utils.obj2BigDecimal(edtCount, 0d).subtract(BigDecimal.ONE);
                        if (count.doubleValue() >= 0)
                            edtCount.setText(NumberUtils.getRoundPoint(count, DuiXianAmountDigits));
                    }
                });
                viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditTextEx2 edtCount = ((EditTextEx2) viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount));
                        edtCount.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(edtCount, 0d).add(BigDecimal.ONE), DuiXianAmountDigits));
                    }
                });
            }

            /**
             * 点击“位置描述”时,选择合适的类型
             */
            private void convertView_MS175_FeeItemEntity_OnLocationDescClick(BaseAdapterEx3.ViewHolder viewHolder, final MS175_FeeItemEntity item) {
                // Offers only keys that are both in the C254 options and in the item's place
                // config, in the item's order. Blank or unknown keys are dropped. Each of the
                // three empty cases shows its own error and opens no dialog.
                Map<String, String> options = SCM04_LesseeKey.getKeyValues("C254");
                if (options.size() == 0) {
                    MessageUtils.showErrorMessageBox(mContext, "SCM04.C254配置为空", "没有获取到有效的“位置描述列表”", false);
                    return;
                }
                final List<String> feeItemPositionInfoList = item.getPlaceInfoConfig();
                if (feeItemPositionInfoList.isEmpty()) {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "没有配置对应的“位置描述列表”", false);
                    return;
                }
                List<KeyValueEntity> feeItemPositionInfoEntities = new ArrayList<>();
                for (String key : feeItemPositionInfoList) {
                    if (!TextUtils.isEmptyOrOnlyWhiteSpace(key) && options.containsKey(key)) {
                        feeItemPositionInfoEntities.add(new KeyValueEntity(key, options.get(key)));
                    }

                }
                if (feeItemPositionInfoEntities.isEmpty()) {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "对应的“位置描述列表”，虽有配置，但是最终没有匹配到有效的“列表”", false);
                    return;
                }
                final KeyValueEntity locationDesc = mFeeItemIdAndPositionInfoValueMap.get(item.getTID());
                MessageUtils.showSingleChoiceListDialog(mContext, "选择位置描述", feeItemPositionInfoEntities, locationDesc, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity lItem, KeyValueEntity rItem) {
                        return lItem.getKey().equals(rItem.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selected) {
                        // A null choice clears the location, which then fails validation.
                        if (selected == null) {
                            mFeeItemIdAndPositionInfoValueMap.remove(item.getTID());
                            viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(null);
                        } else {
                            mFeeItemIdAndPositionInfoValueMap.put(item.getTID(), selected);
                            viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(selected.getValue());
                        }
                    }
                });
            }

            // Tag options come from the tag table. An empty choice removes the entry, so
            // validation reports missing tags.
            private void convertView_MS175_FeeItemEntity_OnTagClick(final BaseAdapterEx3.ViewHolder viewHolder, final MS175_FeeItemEntity item) {
                final List<KeyValueEntity> tagList = TS155_FeeAgreementTagDetailEntity.DAO.getTagKeyAndNameList();
                if (tagList.isEmpty()) {
                    ToastEx.makeTextAndShowLong("SCM04.C267配置为空");
                    return;
                }
                MessageUtils.showMultiChoiceListDialog(mContext, "选择分类标签", tagList,
                        FeeAddActivity.this.mFeeItemIdAndTagListMap.get(item.getTID()),
                        (lItem, rItem) -> lItem.getKey().equals(rItem.getKey()),
                        selectedItemList -> {
                            if (selectedItemList != null && !selectedItemList.isEmpty()) {
                                FeeAddActivity.this.mFeeItemIdAndTagListMap.put(item.getTID(), selectedItemList);
                                viewHolder.getTextView(R.id.txvTag).setText(getFeeItemSelectedTagListDisplayText(item.getTID()));

                            } else {
                                FeeAddActivity.this.mFeeItemIdAndTagListMap.remove(item.getTID());
                                viewHolder.getTextView(R.id.txvTag).setText(null);

                            }

                        });
            }

            // Only level 0 nodes are supported; any other level throws.
            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
                final int level = node.getLevel();
                switch (level) {
                    case 0:
                        return R.layout.work_fee_add_listitem_lh;
                    default:
                        throw new RuntimeException();
                }
            }

            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity mMS175_FeeItemEntity, Map<String, String> idAndValueMap, EditText editText) {
                initEditTextChangedListener_KeyWithMS175_FeeItemId(mMS175_FeeItemEntity, idAndValueMap, editText, null);
            }

            // Keeps one watcher per EditText in its tag and reuses it. The watcher is detached
            // before the stored value is written into the field, so restoring text does not write
            // it back or run the callback. It is re-pointed at the current item and map and
            // attached again.
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity mMS175_FeeItemEntity, Map<String, String> idAndValueMap, EditText editText, final Runnable watcherListener) {
                InnerTextWatcher_KeyWithMS175_FeeItemId textWatcher = (InnerTextWatcher_KeyWithMS175_FeeItemId) editText.getTag();
                if (textWatcher == null) {
                    textWatcher = new InnerTextWatcher_KeyWithMS175_FeeItemId();
                    editText.setTag(textWatcher);
                } else {
                    editText.removeTextChangedListener(textWatcher);
                }
                textWatcher.setMS175_FeeItemEntity(mMS175_FeeItemEntity);
                textWatcher.setIdAndValueMap(idAndValueMap);
                textWatcher.setOnChanged(watcherListener);
                editText.setText(idAndValueMap.get(mMS175_FeeItemEntity.getTID()));
                editText.addTextChangedListener(textWatcher);
            }

            // Writes every edit as raw text into the map under the item's TID, then runs the
            // optional callback.
            class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher {
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String, String> mIdAndValueMap;
                private Runnable mOnChanged;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text is stored as an empty string, which readers treat as 0.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(), editable.toString());
                    if (mOnChanged != null)
                        mOnChanged.run();
                }

                public void setIdAndValueMap(Map<String, String> idAndValueMap) {
                    mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity mMS175_FeeItemEntity) {
                    this.mMS175_FeeItemEntity = mMS175_FeeItemEntity;
                }

                public void setOnChanged(Runnable onChanged) {
                    mOnChanged = onChanged;
                }
            }
        };
    }

    /**
     * Shown only when signatures are configured. A successful result stores the image path and
     * shows the image.
     */
    private void initView_Signature() {
        getView(R.id.layoutSignature).setVisibility(CM01_LesseeCM.isNeedShowHandwritingAtFee() ? View.VISIBLE : View.GONE);
        getView(R.id.layoutSignature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, HandwritingActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        if (requestCode == RESULT_OK && data != null) {
                            mHandwritingImagePath = data.getStringExtra("HandwritingImageAbsolutePath");
                            ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), mHandwritingImagePath);
                        }
                    }
                });
            }
        });
    }

    private void initView_TitleBar() {
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)", getCustomerName()));
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of −1 scrolls the long title without end. The title needs focus for the
        // marquee to run.
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        getTextView(R.id.txvTitle).setFocusable(true);
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);


        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first right button saves; the second is hidden.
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
     * Cash payout is pay type "02". A null type is not cash.
     */
    protected boolean isDuiXianCash() {
        return mSelectedFeePayType != null
                && android.text.TextUtils.equals(mSelectedFeePayType.getKey(), "02");
    }

    /**
     * Looks for an agreement with the same customer, item and tag within the given dates, passing
     * null for the last filter.
     */
    protected boolean isHadTheSameItemInValidDate(String customerId, String startDate, String endDate, String feeItemId, String tagKey) {
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForLH(customerId, startDate, endDate, feeItemId, tagKey, null);
    }

    /**
     * Leaving the screen asks for confirmation first, so input is not lost by one tap.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showQuestionMessageBox(
                this, R.string.label_sure_back,
                R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * The order matters: data before views, then refreshFeePayType swaps in the right plan layout
     * and recomputes, then totals, then preCheck may show a blocking error.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
        this.initView();
        this.refreshFeePayType();
        this.refreshTotalAmount();
        this.preCheck();
    }

    /**
     * The earliest allowed first pay date is the agreement start plus one month. An earlier pick
     * is replaced by that date with a toast, and the counts are recomputed either way.
     */
    private void onFeeFirstPayDateClick() {
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar dateTime, String dateTimeInfo) {
                try {
                    Calendar mFirstPayDefaultCalendar = getDefaultFirstPayDate(VSfaInnerClock.parseDBDateTimeAsCalendar(getFeeDateStart()));
                    if (mFirstPayDefaultCalendar.after(dateTime)) {
                        String firstPayDateInfo = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", mFirstPayDefaultCalendar);
                        ToastEx.makeTextAndShowLong("不能早于默认的首次兑现日期:" + firstPayDateInfo);
                        getTextView(R.id.txvFeeFirstPayDate).setText(firstPayDateInfo);
                    } else {
                        getTextView(R.id.txvFeeFirstPayDate).setText(dateTimeInfo);
                    }
                    computeDuiXianCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(getTextView(R.id.txvFeeFirstPayDate).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }

    /**
     * Offers 1 to mMaxExchangeCount payouts. With a maximum of 0 the list is empty.
     */
    private void onFeePayCountClick() {


        List<KeyValueEntity> list = new ArrayList<KeyValueEntity>();
        for (int i = 1; i <= mMaxExchangeCount; i++) {
            list.add(new KeyValueEntity("" + i, i + "次"));
        }
        MessageUtils.showSingleChoiceListDialog(mContext, "兑现次数", list, mSelectedFeePayCount, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity lItem, KeyValueEntity rItem) {
                return lItem.getKey().equals(rItem.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                // Changing the count rebuilds the plan, and the label follows.
                mSelectedFeePayCount = selectedItem;
                computeDuiXianList();
                getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
            }
        });

    }

    /**
     * Period "01" fixes one payout and locks the count field. Period "02" clears the count and
     * unlocks the field.
     */
    @Deprecated
    private void onFeePayPeriodClick() {
        List<KeyValueEntity> feePayPeriodList = new ArrayList<KeyValueEntity>();
        feePayPeriodList.add(new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("01")));
        feePayPeriodList.add(new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("02")));

        MessageUtils.showSingleChoiceListDialog(mContext, "兑现期次", feePayPeriodList, mSelectedFeePayPeriod, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity lItem, KeyValueEntity rItem) {
                return lItem.getKey().equals(rItem.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                mSelectedFeePayPeriod = selectedItem;
                getTextView(R.id.txvFeePayPeriod).setText(mSelectedFeePayPeriod == null ? "" : mSelectedFeePayPeriod.getValue());
                if (mSelectedFeePayPeriod == null)
                    return;
                switch (mSelectedFeePayPeriod.getKey()) {
                    case "01":
                        //固定兑现1次,不能选择兑现次数
                        mSelectedFeePayCount = new KeyValueEntity("1", "1次");
                        computeDuiXianList();
                        getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
                        getTextView(R.id.txvFeePayCount).setEnabled(false);
                        getTextView(R.id.txvFeePayCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                    case "02":
                        //可以选择兑现次数
                        mSelectedFeePayCount = null;
                        computeDuiXianList();
                        getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
                        getTextView(R.id.txvFeePayCount).setEnabled(true);
                        getTextView(R.id.txvFeePayCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                        break;
                }
            }
        });
    }

    /**
     * A null choice reopens the dialog, so a pay type always stays set.
     */
    private void onFeePayTypeClick() {
        MessageUtils.showSingleChoiceListDialog(mContext, "兑现方式", getFeePayTypeList(), mSelectedFeePayType, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity lItem, KeyValueEntity rItem) {
                return lItem.getKey().equals(rItem.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                if (selectedItem == null) {
                    //不允许为空
                    onFeePayTypeClick();
                    return;
                }
                mSelectedFeePayType = selectedItem;
                refreshFeePayType();
            }
        });

    }

    /**
     * Replaces the chosen fee items with the dialog result. Items not valid today or without TS122
     * for this customer are dropped silently.
     */
    private void onFeeSelectItemClick() {
        MessageUtils.showMultiChoiceListDialog(mContext, "选择费用形式",
                getFeeItemList(), FeeAddActivity.this.mSelectedFeeItemList,
                new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                        MS175_FeeItemEntity entity = (MS175_FeeItemEntity) item.getTag();
                        return entity.getFeeItemName();
                    }
                }, new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode lItem, NLevelRecyclerTreeView.NLevelTreeNode rItem) {
                        return android.text.TextUtils.equals(lItem.getID(), rItem.getID());
                    }
                }, new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> selectedItems) {
                        FeeAddActivity.this.mSelectedFeeItemList.clear();
                        FeeAddActivity.this.mSelectedFeeItemList.addAll(getValidItemList(selectedItems));
                        FeeAddActivity.this.mAdapterFeiYongXingShi.refresh();
                        FeeAddActivity.this.refreshTotalAmount();
                    }

                    /**
                     * 只保留今天有效且已维护TS122的费用项
                     */
                    private List<NLevelRecyclerTreeView.NLevelTreeNode> getValidItemList(List<NLevelRecyclerTreeView.NLevelTreeNode> selectedItems) {
                        if (selectedItems == null) {
                            return new ArrayList<>();
                        }

                        // An empty result is returned as is.
                        if (selectedItems.isEmpty()) {
                            return selectedItems;
                        }

                        List<NLevelRecyclerTreeView.NLevelTreeNode> mValidList = new ArrayList<>();
                        for (NLevelRecyclerTreeView.NLevelTreeNode node : selectedItems) {
                            MS175_FeeItemEntity entity = (MS175_FeeItemEntity) node.getTag();
                            if (entity.isValidToday(FeeAddActivity.this.mContext)) {
                                if (entity.isHadTs122(FeeAddActivity.this.mContext, getCustomerId()))
                                    mValidList.add(node);
                            }
                        }

                        return mValidList;
                    }
                });
    }

    /**
     * Builds the header first so its TID can link every child row. onSave_getTs68_Ts70_List must
     * run before the header is saved, because it sets the header's Amount. Rows are saved locally
     * and queued for upload, then the upload services start, the screen finishes with RESULT_OK
     * and the view screen opens. An exception shows an error box and the screen stays open.
     */
    protected void onSave() {
        try {
            MS174_FeeAgreementEntity mMS174_FeeAgreementEntity = onSave_getMS174_FeeAgreementEntity();

            // Queues the signature image for upload under the agreement TID.
            SyncTaskManager.createUploadImage(mMS174_FeeAgreementEntity.getTID(), mMS174_FeeAgreementEntity.getCusBossSignature());

            onSave_TS69(mMS174_FeeAgreementEntity);

            List<TS68_FeeAgreementDtlEntity> mTs68List = new ArrayList<TS68_FeeAgreementDtlEntity>();
            List<TS70_FeeExChangeDtlEntity> mTs70List = new ArrayList<TS70_FeeExChangeDtlEntity>();
            List<TS155_FeeAgreementTagDetailEntity> ts155List = new ArrayList<TS155_FeeAgreementTagDetailEntity>();
            // Fills the three lists and sets the header total.
            onSave_getTs68_Ts70_List(mMS174_FeeAgreementEntity, mTs68List, mTs70List, ts155List);
            new MS174_FeeAgreementEntity.DAO(this).save(mMS174_FeeAgreementEntity);
            SyncTaskManager.createUploadData(this, mMS174_FeeAgreementEntity.getTID(), "MS174_FeeAgreement", mMS174_FeeAgreementEntity.getTID());

            new TS68_FeeAgreementDtlEntity.DAO(this).save(mTs68List);
            SyncTaskManager.createUploadData(this, mMS174_FeeAgreementEntity.getTID(), "TS68_FeeAgreementDtl", "TID", mTs68List);

            new TS70_FeeExChangeDtlEntity.DAO(this).save(mTs70List);
            SyncTaskManager.createUploadData(this, mMS174_FeeAgreementEntity.getTID(), "TS70_FeeExChangeDtl", "TID", mTs70List);

            // Photo rows and their image uploads are queued only when there are photos.
            final List<TS71_FeeAgreementPicEntity> ts71List = onSave_getTs71_List(mMS174_FeeAgreementEntity);
            if (ts71List.size() > 0) {
                new TS71_FeeAgreementPicEntity.Dao(this).save(ts71List);
                SyncTaskManager.createUploadData(mMS174_FeeAgreementEntity.getTID(), "TS71_FeeAgreementPic", "TID", ts71List);
                SyncTaskManager.createUploadImage(mMS174_FeeAgreementEntity.getTID(), "PhotoURL", ts71List);
            }

            new TS155_FeeAgreementTagDetailEntity.DAO(this).save(ts155List);
            SyncTaskManager.createUploadData(this, mMS174_FeeAgreementEntity.getTID(), "TS155_FeeAgreementTagDetail", "TID", ts155List);
            // Updates the customer's monthly sales only when it differs.
            onSave_MS07(mMS174_FeeAgreementEntity);

            SyncService.startUploadDataService(mContext, "FeeAgreement", mMS174_FeeAgreementEntity.getTID());
            // The image service starts only when there is a signature or at least one photo.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(mMS174_FeeAgreementEntity.getCusBossSignature()) || ts71List.size() > 0) {
                SyncService.startUploadImageService(mContext, "FeeAgreementPhoto", mMS174_FeeAgreementEntity.getTID());
            }

            ToastEx.showLong("保存完毕！");

            setResult(RESULT_OK);
            finish();

            // Opens the saved agreement after this screen finishes, using the same customer
            // details.
            FeeViewActivity.startActivity(mContext, getCustomerId(), getCustomerName(), getCustomerNumber(),
                    getContactorPhoneOrTel(), getAddress(), getDistance(), mMS174_FeeAgreementEntity.getTID());

        } catch (Exception ex) {
            LogEx.e(TAG, "onSave", ex);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常",
                    "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
        }
    }

    private void onSaveClick() {
        // Ignores taps while the screen is closing.
        if (isFinishing()) return;
        // Asks for a final confirmation only after every check passes.
        if (checkIsOk()) {
            MessageUtils.showDialogSafely(new AlertDialog.Builder(mActivity).setTitle(R.string.info_ensure_save)
                    .setCancelable(true)
                    .setNegativeButton(R.string.answer_no, null)
                    .setPositiveButton(R.string.answer_yes, (dialog, which) -> onSave()).create());
        }
    }

    /**
     * Updates MS07 only for customers under the current user. The update is written only when the
     * number differs, so "100" and "100.00" count as equal and nothing is written.
     */
    private void onSave_MS07(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity) {
        if (CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerId())) {
            CharSequence newValue = getTextView(R.id.edtSalesVolumeMonthly).getText();

            if (Utils.obj2BigDecimal(getSalesVolumeMonthlyFromMs07()).compareTo(Utils.obj2BigDecimal(newValue)) != 0) {
                DBHelper.execSQLByArgs("UPDATE MS07_Customer SET SalesVolumeMonthly=?2 WHERE TID=?1", new Object[]{getCustomerId(), newValue});
                SyncTaskManager.createUploadData(this, mMS174_FeeAgreementEntity.getTID(), "MS07_Customer", getCustomerId());
            } else {
                LogEx.d(TAG, "不能修改MS07表里的SalesVolumeMonthly值,因为完全一样,无需修改", "newValue=", newValue, getCustomerId(), getCustomerName());
            }
        } else {
            LogEx.w(TAG, "在线下载的客户不能修改MS07,所以不能保存用户录入的月均销量", getCustomerId(), getCustomerName());
        }
    }

    /**
     * TS69_FeePaymentDtl 支付明细
     */
    private void onSave_TS69(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity) throws Exception {
        // Without a chosen dealer no TS69 payment row is written.
        if (mSelectedDealer == null) {
            return;
        }

        TS69_FeePaymentDtlEntity mTS69_FeePaymentDtlEntity = new TS69_FeePaymentDtlEntity();
        mTS69_FeePaymentDtlEntity.setTID(RandomUtils.getRrandomUUID());
        mTS69_FeePaymentDtlEntity.setIsDelete("0");
        mTS69_FeePaymentDtlEntity.setFeeAgreementID(mMS174_FeeAgreementEntity.getTID());
        mTS69_FeePaymentDtlEntity.setDealerID(mSelectedDealer == null ? null : mSelectedDealer.getKey());//TS69_FeePaymentDtl.DealerID
        mTS69_FeePaymentDtlEntity.setDealerAmount(null);//TS69_FeePaymentDtl.DealerAmount
        mTS69_FeePaymentDtlEntity.setSelfAmount(null);//TS69_FeePaymentDtl.SelfAmount
        mTS69_FeePaymentDtlEntity.setSelfAmountAfter(null);//TS69_FeePaymentDtl.SelfAmountAfter
        mTS69_FeePaymentDtlEntity.setFeePaymentConfigID(null);//TS69_FeePaymentDtl.FeePaymentConfigID
        //----- 保存在本地 ----
        new TS69_FeePaymentDtlEntity.DAO(this).save(mTS69_FeePaymentDtlEntity);
        SyncTaskManager.createUploadData(mMS174_FeeAgreementEntity.getTID(), "TS69_FeePaymentDtl", mTS69_FeePaymentDtlEntity.getTID());
    }

    /**
     * TS70_FeeExChangeDtl 费用兑现计划（兑现现金,跳过第一行列表头部）
     */
    private void onSave_Ts70_ListWhenDuiXianCash(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity, List<TS70_FeeExChangeDtlEntity> ts122List) {
        // Starts at index 1 to skip the header row that computeDuiXianList adds in cash mode.
        for (int i = 1; i < mDuiXianPlanList.size(); i++) {
            DuiXianEntity duiXianEntity = mDuiXianPlanList.get(i);
            TS70_FeeExChangeDtlEntity mTS70_FeeExChangeDtlEntity = new TS70_FeeExChangeDtlEntity();
            mTS70_FeeExChangeDtlEntity.setTID(RandomUtils.getRrandomUUID());
            mTS70_FeeExChangeDtlEntity.setIsDelete("0");
            mTS70_FeeExChangeDtlEntity.setFeeAgreementID(mMS174_FeeAgreementEntity.getTID());
            mTS70_FeeExChangeDtlEntity.setAmount(NumberFormatUtils.getPrice(duiXianEntity.Amount));
            // The month label becomes yyyyMM, or an empty string if it cannot be parsed.
            mTS70_FeeExChangeDtlEntity.setMonthID(onSave_Ts70_ListWhenDuiXianCash_getMonthId(duiXianEntity.Date));
            ts122List.add(mTS70_FeeExChangeDtlEntity);
        }
    }

    private String onSave_Ts70_ListWhenDuiXianCash_getMonthId(String date) {
        try {
            return DateTimeUtils.getFormatedDateTime("yyyyMM", DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER, date));
        } catch (Exception e) {
            LogEx.e(TAG, e);
            return "";
        }
    }

    /**
     * Writes one TS70 row for each plan month and chosen product with a positive count. Amount is
     * price × count, so 12.5 × 4 gives 50.
     */
    private void onSave_Ts70_ListWhenDuiXianProduct(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity, List<TS68_FeeAgreementDtlEntity> ts68List, List<TS70_FeeExChangeDtlEntity> ts122List) throws Exception {
        if (mSelectedDuiXianProductList.isEmpty()) {
            return;
        }
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
            Map<String, String> productMap = mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date);
            if (productMap == null || productMap.isEmpty()) {
                continue;
            }
            for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                MS177_FeeProductEntity mMS177_FeeProductEntity = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(i).getTag();
                BigDecimal count = Utils.obj2BigDecimal(productMap.get(mMS177_FeeProductEntity.getTID()), 0d);
                if (count.compareTo(BigDecimal.ZERO) > 0) {
                    TS70_FeeExChangeDtlEntity mTS70_FeeExChangeDtlEntity = new TS70_FeeExChangeDtlEntity();
                    mTS70_FeeExChangeDtlEntity.setTID(RandomUtils.getRrandomUUID());
                    mTS70_FeeExChangeDtlEntity.setIsDelete("0");
                    // The fee item id is recorded only when the agreement has exactly one TS68
                    // row.
                    mTS70_FeeExChangeDtlEntity.setFeeItemID(ts68List.size() == 1 ? ts68List.get(0).getFeeItemID() : null);//只有一个费用项时才记录FeeItemID
                    mTS70_FeeExChangeDtlEntity.setFeeAgreementID(mMS174_FeeAgreementEntity.getTID());
                    mTS70_FeeExChangeDtlEntity.setFeeProductID(mMS177_FeeProductEntity.getTID());//TS70_FeeExChangeDtl.FeeProductID
                    mTS70_FeeExChangeDtlEntity.setProductName(mMS177_FeeProductEntity.getProductName());//TS70_FeeExChangeDtl.ProductName
                    mTS70_FeeExChangeDtlEntity.setPrice(NumberFormatUtils.getPrice(mMS177_FeeProductEntity.getPrice()));
                    // The count is truncated to the product count scale before Amount is computed
                    // from it.
                    mTS70_FeeExChangeDtlEntity.setCount(NumberFormatUtils_getRoundPoint(count, mDuiXianProductCountDigits));
                    mTS70_FeeExChangeDtlEntity.setStandardCount(null);//TS70_FeeExChangeDtl.StandardCount
                    mTS70_FeeExChangeDtlEntity.setAmount(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(mTS70_FeeExChangeDtlEntity.getPrice(), 0d).multiply(Utils.obj2BigDecimal(mTS70_FeeExChangeDtlEntity.getCount(), 0d))));//TS70_FeeExChangeDtl.Amount
                    // yyyy-MM becomes yyyyMM by removing the dash.
                    mTS70_FeeExChangeDtlEntity.setMonthID(duiXianEntity.Date.replace("-", ""));
                    ts122List.add(mTS70_FeeExChangeDtlEntity);
                }
            }
        }
    }

    /**
     * Fills header fields from the login, the form and the selections. It reads pay type, period
     * and count without null checks, which checkIsOk guarantees. The total Amount is set later.
     */
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        MS174_FeeAgreementEntity mMS174_FeeAgreementEntity = new MS174_FeeAgreementEntity();
        //新增
        mMS174_FeeAgreementEntity.setTID(RandomUtils.getRrandomUUID());
        mMS174_FeeAgreementEntity.setIsDelete("0");
        mMS174_FeeAgreementEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        mMS174_FeeAgreementEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        mMS174_FeeAgreementEntity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        mMS174_FeeAgreementEntity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        mMS174_FeeAgreementEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        mMS174_FeeAgreementEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        mMS174_FeeAgreementEntity.setCustomerID(getCustomerId());
        mMS174_FeeAgreementEntity.setFeeStatus("01");
        mMS174_FeeAgreementEntity.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));      //协议编号 系统自动生成
        mMS174_FeeAgreementEntity.setSalesVolumeMonthly(TextUtils.valueOfNoNull(getTextView(R.id.edtSalesVolumeMonthly).getText()));      //SalesVolumeMonthly 界面读取
        mMS174_FeeAgreementEntity.setCostBenefitRatio(NumberUtils.getRoundPoint(mCostBenefitRatio, 4));      //CostBenefitRatio
        mMS174_FeeAgreementEntity.setSingDate(getDBDate(R.id.txvFeeSignDate)); // 签约时间
        mMS174_FeeAgreementEntity.setStartDate(getFeeDateStart());  //开始时间 yyyy-MM-dd HH:mm:ss SSS
        mMS174_FeeAgreementEntity.setEndDate(getFeeDateEnd());   //结束时间 yyyy-MM-dd HH:mm:ss SSS
        mMS174_FeeAgreementEntity.setFirstExChangeDate(getDBDate(R.id.txvFeeFirstPayDate));   //首次兑现日期
        mMS174_FeeAgreementEntity.setPayType(mSelectedFeePayType.getKey());   //费用兑现方式，01：兑现物品 02：兑现现金
        mMS174_FeeAgreementEntity.setPayPeriod(mSelectedFeePayPeriod.getKey());   //费用兑现期次
        mMS174_FeeAgreementEntity.setFeeExChangeCount(mSelectedFeePayCount.getKey());   // FeeExChangeCount
        // The signature is stored as a path relative to the image folder.
        mMS174_FeeAgreementEntity.setCusBossSignature(mHandwritingImagePath == null ? null : mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));    //CusBossSignature
        mMS174_FeeAgreementEntity.setSingleAmount(null);
        mMS174_FeeAgreementEntity.setActivityName(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeName).getText()));
        mMS174_FeeAgreementEntity.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        mMS174_FeeAgreementEntity.setMonthAmountAvgType(mMonthAmountAvgType);
        mMS174_FeeAgreementEntity.setTargetSocre(null);
        mMS174_FeeAgreementEntity.setFeeLevelID(null);
        mMS174_FeeAgreementEntity.setFeePaymentConfigID(null);
        mMS174_FeeAgreementEntity.setFactEndDate(null);
        mMS174_FeeAgreementEntity.setFactTargetSocre(null);
        return mMS174_FeeAgreementEntity;
    }

    /**
     * TS68_FeeAgreementDtl 费用申请单明细表
     * TS70_FeeExChangeDtl  费用兑现计划
     * TS155_FeeAgreementTagDetail 分类标签明细
     */
    private void onSave_getTs68_Ts70_List(MS174_FeeAgreementEntity mMS174_FeeAgreementEntity,
                                          List<TS68_FeeAgreementDtlEntity> ts68List,
                                          List<TS70_FeeExChangeDtlEntity> ts122List,
                                          List<TS155_FeeAgreementTagDetailEntity> ts155List) throws Exception {
        // Writes a TS68 row for each chosen item with a positive count, and in cash mode also a
        // positive amount. Each of the item's tags adds a TS155 row linked to that TS68 row. Then
        // the TS70 plan rows for the active pay type are written, and the header total is set.
        boolean isDuiXianCash = isDuiXianCash();
        for (NLevelRecyclerTreeView.NLevelTreeNode feeNode : mSelectedFeeItemList) {
            MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity) feeNode.getTag();
            String feeId = feeItemEntity.getTID();
            if ((Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeId), 0d) > 0)
                    &&
                    (!isDuiXianCash || Utils.obj2double(mFeeItemIdAndAmountValueMap.get(feeId), 0d) > 0)) {
                TS68_FeeAgreementDtlEntity mTS68_FeeAgreementDtlEntity = new TS68_FeeAgreementDtlEntity();
                mTS68_FeeAgreementDtlEntity.setTID(RandomUtils.getRrandomUUID());
                mTS68_FeeAgreementDtlEntity.setIsDelete("0");
                mTS68_FeeAgreementDtlEntity.setFeeAgreementID(mMS174_FeeAgreementEntity.getTID());
                mTS68_FeeAgreementDtlEntity.setFeeItemID(feeId);      //TS68_FeeAgreementDtl.FeeItemID
                mTS68_FeeAgreementDtlEntity.setCount(mFeeItemIdAndCountValueMap.get(feeId));       //TS68_FeeAgreementDtl.Count
                mTS68_FeeAgreementDtlEntity.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(feeId) != null ? mFeeItemIdAndPositionInfoValueMap.get(feeId).getKey() : "");//TS68_FeeAgreementDtl.PlaceInfo   位置描述
                mTS68_FeeAgreementDtlEntity.setRemark(mFeeItemIdAndRemarkValueMap.get(feeId));//   TS68_FeeAgreementDtl.Remark   费用记录项备注
                // In goods mode the item amount is "0", because value comes from products.
                mTS68_FeeAgreementDtlEntity.setAmount(isDuiXianCash ? mFeeItemIdAndAmountValueMap.get(feeId) : "0");//  TS68_FeeAgreementDtl.Amount 兑现现金时取界面输入的金额,否则为0
                mTS68_FeeAgreementDtlEntity.setUnitScore(null);//TS68_FeeAgreementDtl.UnitScore
                mTS68_FeeAgreementDtlEntity.setTargetSocre(null);//TS68_FeeAgreementDtl.TargetSocre
                mTS68_FeeAgreementDtlEntity.setIsUnqualified(null);//TS68_FeeAgreementDtl.IsUnqualified
                mTS68_FeeAgreementDtlEntity.setSingleAmount(null);
                ts68List.add(mTS68_FeeAgreementDtlEntity);
                List<KeyValueEntity> tagList = this.mFeeItemIdAndTagListMap.get(feeId);
                if (tagList != null && tagList.size() > 0) {
                    for (KeyValueEntity entity : tagList) {
                        final TS155_FeeAgreementTagDetailEntity ts155Entity = new TS155_FeeAgreementTagDetailEntity();
                        ts155Entity.setTID(RandomUtils.getRrandomUUID());
                        ts155Entity.setIsDelete("0");
                        ts155Entity.setFeeAgreementID(mMS174_FeeAgreementEntity.getTID());
                        ts155Entity.setFeeAgreementDtlID(mTS68_FeeAgreementDtlEntity.getTID());
                        ts155Entity.setFeeTagKey(entity.getKey());
                        ts155List.add(ts155Entity);
                    }
                }
            }
        }
        if (isDuiXianCash) {
            onSave_Ts70_ListWhenDuiXianCash(mMS174_FeeAgreementEntity, ts122List);
        } else {
            onSave_Ts70_ListWhenDuiXianProduct(mMS174_FeeAgreementEntity, ts68List, ts122List);
        }
        // The header total is taken from the label that refreshTotalAmount keeps up to date.
        mMS174_FeeAgreementEntity.setAmount(TextUtils.valueOfNoNull(getTextView(R.id.txvTotalAmount).getText()));
    }

    /**
     * TS71_FeeAgreementPic 协议照片子表
     */
    private List<TS71_FeeAgreementPicEntity> onSave_getTs71_List(MS174_FeeAgreementEntity mTS174_FeeAgreementEntity) throws Exception {
        // Sequence numbers start at 1 and follow the photo grid order.
        List<TS71_FeeAgreementPicEntity> picList = new ArrayList<TS71_FeeAgreementPicEntity>();
        int index = 1;
        for (PhotoPanelEntity photo : getPhotoTakerGridViewFragment().getTakedPhotoList()) {
            TS71_FeeAgreementPicEntity picEntity = new TS71_FeeAgreementPicEntity();
            picEntity.setTID(RandomUtils.getRrandomUUID());
            picEntity.setFeeAgreementID(mTS174_FeeAgreementEntity.getTID());
            picEntity.setIsDelete("0");
            picEntity.setPhotoURL(photo.getOriginalPath4save());
            picEntity.setSequence("" + (index++));
            picList.add(picEntity);
        }
        return picList;
    }


    /**
     * Runs only when dealers are required. It can block adding with an error box when the
     * customer's F11 value matches one of two fixed identifiers. One identifier is refused only
     * when the NoAddZhiYinFee setting allows it. The other is refused when the customer has no
     * dealers. Local customers are compared directly, others through the lessee key table.
     */
    protected void preCheck() {
        if (!CM01_LesseeCM.isNeedSelectDealer4Fee()) return;
        CustomerEntity customer = getCustomerEntity();
        if (customer == null) {
            MessageUtils.showErrorMessageBox(mContext, "无法新增", "获取不到客户信息.\nID=" + getCustomerId(), true);
            return;
        }
        boolean isShiFouZhiYing = false;
        boolean isXuJingXiao = false;
        // The setting defaults to true when it is not configured.
        boolean mIsEnableCheckZhiYingAtFee = CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoAddZhiYinFee", true);

        if (CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerId())) {
            if (mIsEnableCheckZhiYingAtFee) {
                isShiFouZhiYing = "54911c97-f2d3-49a7-b26e-d660b2c6c8c8".equals(customer.getValue("F11"));
            }
            // The flag named isXuJingXiao needs the first flag to be false, the second identifier
            // to match, and an empty dealer list.
            isXuJingXiao = !isShiFouZhiYing && "2bf63048-384d-4761-a6f5-0b32d69c006e".equals(customer.getValue("F11")) && getDealerList().isEmpty();
        } else {
            if (mIsEnableCheckZhiYingAtFee) {
                isShiFouZhiYing = SCM04_LesseeKey.getLesseeValueByCodeCategoryAndKey("ShiFouZhiYing", "54911c97-f2d3-49a7-b26e-d660b2c6c8c8").equals(customer.getValue("F11"));
            }
            isXuJingXiao = !isShiFouZhiYing && SCM04_LesseeKey.getLesseeValueByCodeCategoryAndKey("ShiFouZhiYing", "2bf63048-384d-4761-a6f5-0b32d69c006e").equals(customer.getValue("F11")) && getDealerList().isEmpty();
        }

        if (mIsEnableCheckZhiYingAtFee && isShiFouZhiYing) {
            MessageUtils.showErrorMessageBox(mContext, "无法新增", "应集团总公司要求暂不允许直营终端签署协议！", true);
        } else if (isXuJingXiao) {
            MessageUtils.showErrorMessageBox(mContext, "无法新增", String.format("请到“%s”中维护“经销商”完整性!", MenuConfig.Dao.getMenuNameByMenuUrl("MD01")), true);
        }
    }

    /**
     * Month mode: total ÷ (monthly sales × payout count). Day mode: total ÷ (monthly sales / 30 ×
     * days). Shown as a percent with two decimals. For example, total 600, sales 1000 and 3
     * payouts give 0.2, shown as "20.00%". With 45 days, 600 ÷ 1499.9999999985 gives "40.00%".
     */
    protected void refreshCostBenefitRatio() {
        BigDecimal payCount = mSelectedFeePayCount == null ? BigDecimal.ZERO : Utils.obj2BigDecimal(mSelectedFeePayCount.getKey(), 0d);
        BigDecimal totalAmount = Utils.obj2BigDecimal(getTextView(R.id.txvTotalAmount));
        BigDecimal monthSalesVolume = Utils.obj2BigDecimal(getTextView(R.id.edtSalesVolumeMonthly));

        // Any input of zero or less makes the ratio −1 and shows "-".
        if (payCount.doubleValue() <= 0 ||
                totalAmount.doubleValue() <= 0 ||
                monthSalesVolume.doubleValue() <= 0
        ) {
            mCostBenefitRatio = BigDecimal.valueOf(-1);
            getTextView(R.id.txvCostBenefitRatio).setText("-");
        } else {
            if ("0".equals(mMonthAmountAvgType)) {
                mCostBenefitRatio = totalAmount.divide(monthSalesVolume.multiply(payCount), 10, BigDecimal.ROUND_HALF_UP);
            } else {
                mCostBenefitRatio = totalAmount.divide(monthSalesVolume.divide(BigDecimal.valueOf(30), 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(mTotalDayCount)), 10, BigDecimal.ROUND_HALF_UP);
            }
            //百分比保留两位小数
            getTextView(R.id.txvCostBenefitRatio).setText(String.format("%s%%", NumberUtils.getRoundPoint(mCostBenefitRatio.multiply(BigDecimal.valueOf(100)), 2)));
        }
    }

    /**
     * Recomputes totals, which also rebuilds the plan, then redraws the plan list.
     */
    private void refreshDuiXianPlan() {
        refreshTotalAmount();
        if (mAdapterDuiXianPlan != null)
            mAdapterDuiXianPlan.refresh();
    }

    /**
     * Shows or hides the goods panels, installs the matching plan adapter, redraws the fee rows so
     * cash fields follow the type, and recomputes counts and the plan.
     */
    protected void refreshFeePayType() {
        getTextView(R.id.txvFeePayType).setText(mSelectedFeePayType == null ? "" : mSelectedFeePayType.getValue());
        if (isDuiXianCash()) {
            getTextView(R.id.txvLabel).setVisibility(View.GONE);
            getTextView(R.id.txvTotalCount).setVisibility(View.GONE);
            //----- 兑现物品 不显示 -----
            getView(R.id.layoutProduct).setVisibility(View.GONE);
            //----- 兑现计划 不显示 -----
            getView(R.id.layoutDuiXianPlan).setVisibility(View.GONE);

            initView_ListView_DuiXianPlan_CashMode();
        } else {
            getTextView(R.id.txvLabel).setVisibility(View.VISIBLE);
            getTextView(R.id.txvTotalCount).setVisibility(View.VISIBLE);
            //----- 兑现物品 显示 -----
            getView(R.id.layoutProduct).setVisibility(View.VISIBLE);
            //----- 兑现计划 显示 -----
            getView(R.id.layoutDuiXianPlan).setVisibility(View.VISIBLE);

            initView_ListView_DuiXianPlan_ProductMode();
        }
        mAdapterFeiYongXingShi.refresh();
        computeDuiXianCount();

    }

    /**
     * Recomputes the totals. For cash or an unset type, it sums each chosen item's amount. In
     * goods mode it sums price × count over current plan months and chosen products, and also
     * fills per-product totals and the total count. It then updates labels and the product list,
     * rebuilds the plan and recomputes the ratio.
     */
    protected void refreshTotalAmount() {
        getView(R.id.txvProductName).setVisibility(mSelectedDuiXianProductList.size() == 1 ? View.GONE : View.VISIBLE);
        // The original width is saved once, before it is first replaced.
        if (mOriginaWidth4txvAmount == null) {
            mOriginaWidth4txvAmount = getView(R.id.txvAmount).getLayoutParams().width;
        }
        // A single product uses a full-width amount column; otherwise the saved width is restored.
        getView(R.id.txvAmount).setLayoutParams(mSelectedDuiXianProductList.size() == 1 ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) :
                new LinearLayout.LayoutParams(mOriginaWidth4txvAmount, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The per-product totals are rebuilt from scratch on every pass.
        mSelectedDuiXianProductAndTotalCountMap.clear();
        BigDecimal totalCount = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Only pay type "01" takes the goods branch.
        if (mSelectedFeePayType == null || !"01".equals(mSelectedFeePayType.getKey())) {
            for (NLevelRecyclerTreeView.NLevelTreeNode feeNode : mSelectedFeeItemList) {
                MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity) feeNode.getTag();
                totalAmount = totalAmount.add(Utils.obj2BigDecimal(mFeeItemIdAndAmountValueMap.get(feeItemEntity.getTID()), 0d));
            }
        } else {
            // Only months still in the plan count, so entries left from a longer range are
            // ignored.
            for (DuiXianEntity duiXianEntity : mDuiXianPlanList) {
                Map<String, String> productMap = mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date);
                if (productMap == null || productMap.isEmpty()) {
                    continue;
                }
                for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                    MS177_FeeProductEntity productEntity = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(i).getTag();
                    String productId = productEntity.getTID();
                    String count = productMap.get(productEntity.getTID());
                    if (TextUtils.isEmptyOrOnlyWhiteSpace(count)) {
                        continue;
                    }
                    BigDecimal countBigDecimal = Utils.obj2BigDecimal(count, 0d);
                    totalCount = totalCount.add(countBigDecimal);
                    BigDecimal productTotalCount = mSelectedDuiXianProductAndTotalCountMap.get(productId);
                    if (productTotalCount == null) {
                        productTotalCount = BigDecimal.ZERO;
                    }
                    mSelectedDuiXianProductAndTotalCountMap.put(productId, productTotalCount.add(countBigDecimal));

                    totalAmount = totalAmount.add(Utils.obj2BigDecimal(productEntity.getPrice(), 0d).multiply(countBigDecimal));
                }
            }
        }
        // The total is shown as a whole number. computeDuiXianList and the save read it back from
        // this label.
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getInt(totalAmount));
        getTextView(R.id.txvTotalCount).setText(NumberFormatUtils_getRoundPoint(totalCount, mDuiXianProductCountDigits));
        if (mAdapterDuiXianProduct != null) {
            mAdapterDuiXianProduct.refresh();
        }
        // Must come after the label is set, because the plan is split from that label.
        computeDuiXianList();
        refreshCostBenefitRatio();
    }

    /**
     * Stores a counter value under its plan month and product, and creates the month's map when it
     * is first needed.
     */
    protected void setDuiXianProductCount(DuiXianEntity entity, MS177_FeeProductEntity productEntity, int newCount) {
        Map<String, String> productMap = mSelectedDuiXianMonthAndCountValueMap.get(entity.Date);
        if (productMap == null) {
            mSelectedDuiXianMonthAndCountValueMap.put(entity.Date, productMap = new HashMap<String, String>());
        }
        productMap.put(productEntity.getTID(), String.valueOf(newCount));
    }

    /**
     * One plan row. Date is the yyyy-MM month, Index counts from 1, and Amount is null only for
     * the cash header row.
     */
    class DuiXianEntity {
        String Date;
        int Index;
        String Amount;
    }
}
