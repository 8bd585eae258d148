/*
 * Screen for creating a new fee agreement for one customer. The user picks a block, which fixes
 * the dealer; one fee item from a tree, with a count; a date range; one exchange product; optional
 * asset codes; the owner's phone; and a handwritten signature. The date range sets a list of
 * monthly exchange rows. Each month's count is the entered count times the item's TS122 standard,
 * capped and scaled by the item's configuration, and stays editable up to its cap. Saving
 * validates first, then writes every row and queues it for upload under the agreement TID. The
 * same row builders feed InnerState, which restoreView replays in dependency order.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS320_BlockEntity;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS122_FeeItemAmountEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS124_Block_AccountEntity;
import net.fentalio.vsfa.v113v.fee.jmlmp.RS140_FeeBlockEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

/**
 * 费用：新增
 */
public class FeeAddActivity extends VSfaBaseActivity
{
    private static final String TAG = "FeeAddActivity";

    /**
     * Intent extra keys. startActivityForResult fills all four, and getCustomerId, getWorkTypeKey,
     * getCustomerName and getContactorPhoneOrTel read them back.
     */
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    public static final String INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY = "WorkTypeKey";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE = "CustomerPhone";
    /**
     * Set in initData: true only when the work type extra equals "04". Together with
     * isLocalCustomer it decides where getFeeItemList and restoreView_Block load their data.
     */
    protected boolean isFromWorkTypeKey_04_检核;
    /**
     * True when the customer belongs under the current user. Such customers take their block from
     * the current account in onCreate_checkIsCanAdd and cannot change it in the picker.
     */
    protected boolean isLocalCustomer;

    /**
     * Block chosen for the agreement, carrying the block, PinXiang and dealer IDs. It is null
     * until set, and the fee item list and most checks refuse to proceed while it is null. Picking
     * another block drops the cached fee item data.
     */
    protected FeeManager.CustomerBlockInfo mSelectedCustomerBlockInfo;
    /**
     * Holds at most one node, because onFeeItemSelected clears it before adding and
     * getSelectedFeeItem reads element 0.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<>();//费用形式
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();//费用产品
    /**
     * Monthly counts keyed by "yyyy-MM" month text, the same text as DuiXianEntity.Date. User
     * edits write here, and refreshDuiXianPlan overwrites all of it.
     */
    protected final HashMapObservable<String, String> mSelectedDuiXianMonthAndCountValueMap = new HashMapObservable<>();//兑现数量
    /**
     * Computed standard count per month, with the same keys. DuiXianEntity.getMaxCount derives
     * each row's cap from it.
     */
    protected final HashMapObservable<String, String> mSelectedDuiXianMonthAndStandardCountValueMap = new HashMapObservable<>();//标准兑现数量
    protected final List<DuiXianEntity> mDuiXianPlanList = new ArrayList<>();//兑现计划
    /**
     * Keyed by fee item TID. The values are the raw text of the count field, so readers parse them
     * with a fallback of 0.
     */
    protected final HashMapObservable<String, String> mFeeItemIdAndCountValueMap = new HashMapObservable<>();//费用场景的所填数量
    protected final HashMapObservable<String, KeyValueEntity> mFeeItemIdAndPositionInfoValueMap = new HashMapObservable<>();//费用场景的位置信息
    protected final HashMapObservable<String, String> mFeeItemIdAndRemarkValueMap = new HashMapObservable<>();//费用场景的备注

    /**
     * Snapshot store, written in onSaveInstanceState and read in onRestoreInstanceState; it is
     * null until one of them runs.
     */
    protected InnerState mInnerState;

    /**
     * Inflated lazily from its ViewStub by getAssetLayout. Null means the asset section was never
     * shown.
     */
    protected View mLayoutAsset;
    protected BaseAdapterEx3<String> mAssetCodeListAdapter;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode> mAdapterDuiXianProduct;
    protected BaseAdapterEx3<DuiXianEntity> mAdapterDuiXianPlan;

    /**
     * Decimal places used when showing and truncating monthly exchange counts.
     */
    protected final int mDuiXianProductCountDigits = 2;
    /**
     * Number of monthly plan rows. computeDuiXianCount derives it from the date range, and
     * restoreView_DuiXianProduct from the restored months.
     */
    protected int mMaxExchangeCount;
    /**
     * One flag shared by every asset code: the radio group writes it, and each saved MS184 row
     * copies it into F01.
     */
    protected boolean mIsTheNewAsset;
    /**
     * Path of the owner's signature image. Saving is refused in checkIsOk while it is blank.
     */
    protected String mHandwritingImagePath;
    /**
     * Entered asset codes, upper-cased and without duplicates. Insertion order is both the display
     * order and the save order.
     */
    protected final List<String> mAssetCodeList = new ArrayList<>();

    /**
     * Tree nodes of the enabled exchange products, built once by getDuiXianProductItemList.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    /**
     * The fee item tree for the current block, its node lookup by ID, and the ID-to-entity map
     * derived from that lookup. All three are reset when the user picks another block.
     */
    protected List<TreeNode> mFeeItemEntityList;
    protected final Map<String, TreeNode> mFeeItemIdAndTreeNodeMap = new HashMap<>();
    private Map<String, MS175_FeeItemEntity> mFeeItemIdAndEntityMap;
    /**
     * Null means the phone has not been looked up yet. Once set, even to the empty string,
     * getContactorPhoneOrTel returns it unchanged.
     */
    protected String mContactorPhoneOrTel = null;

    /**
     * Both fields are -1 when no fee item standard is loaded. refreshDuiXianPlan computes nothing
     * while the standard count is negative, and a max of 0 or less means no cap.
     */
    protected double mSelectedFeeItemStandardCount = -1;//所填写的费用项数量X对应的标准的兑现数量
    protected double mSelectedFeeItemStandardMaxCount = -1;//所填写的费用项数量X对应的标准的兑现上限

    /**
     * Keeps a text view right-aligned while it is empty or fits on one line, and left-aligns it
     * once the text wraps. The text watcher re-evaluates on every edit. The one-shot layout
     * listener handles the initial text, because the line count is only meaningful after the view
     * has been laid out.
     */
    public static void initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(final TextView textView)
    {
        textView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1)
                {
                    textView.setGravity(Gravity.RIGHT);
                }
                else
                {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout()
            {
                // Removes itself first, so later layout passes do not override the gravity that
                // the text watcher chooses.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1)
                {
                    textView.setGravity(Gravity.RIGHT);
                }
                else
                {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    /**
     * Launches this screen from a fragment with request code 0. The phone may be null or blank, in
     * which case getContactorPhoneOrTel falls back to the customer record.
     */
    public static void startActivityForResult(final BaseFragment from, final String workTypeKey, final String customerTID, final String customerName, final String customerPhone)
    {
        Intent intent = new Intent(from.getContext(), FeeAddActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY, workTypeKey);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID, customerTID);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME, customerName);
        intent.putExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE, customerPhone);
        from.startActivityForResult(intent, 0);
    }

    /**
     * Validates the selected fee items in a fixed order: no overlapping non-repeatable item for
     * this customer, PinXiang and date range; count above 0; count at least the minimum; count a
     * multiple of the factor; end date not after the item's maximum. The first failure shows a
     * toast and returns false. Then at least one item must be selected, and an asset item needs at
     * least one asset code. getDBDate may throw ParseException, which checkIsOk catches.
     */
    private boolean CheckFeeItemIsValid() throws ParseException
    {
        boolean isHadSelectFeeItem = false;
        boolean isSelectAsset = false;
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList)
        {
            isHadSelectFeeItem = true;
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();

            if (!item.getConfigObject().isRepeatable())
            {
                // The duplicate lookup runs only for non-repeatable items, so repeatable ones may
                // overlap existing agreements.
                if (isHadTheSameItemInValidDate(
                        getCustomerId(),
                        getDBDate(R.id.txvFeeStartDate),
                        getDBDate(R.id.txvFeeEndDate),
                        item.getTID(), mSelectedCustomerBlockInfo.getPinXiangID()))
                {
                    ToastEx.showLong(String.format("%s 在有效期内已经存在！", item.getFeeItemName()));
                    return false;
                }
            }
            String tid = item.getTID();
            // A missing or non-numeric count falls back to 0 and is reported as empty.
            double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(tid), 0);
            if (count <= 0)
            {
                ToastEx.showLong(String.format("%s 数量不能为空！", item.getFeeItemName()));
                return false;
            }
            double minCount = Utils.obj2double(item.getMinCount(), 0);//minCount
            // A minimum of 0 or less disables this check. With a minimum of 3, counts 1 and 2 are
            // rejected.
            if (minCount > 0 && count < minCount)
            {
                ToastEx.showLong(String.format("%s 数量不能小于%s！", item.getFeeItemName(), item.getMinCount()));
                return false;
            }

            BigDecimal factor = Utils.obj2BigDecimal(item.getFactor(), 0);
            // BigDecimal remainder avoids double rounding in the multiple test. Count 6 with
            // factor 2 passes; count 7 leaves remainder 1 and is rejected. A factor of 0 or less
            // disables the check.
            if (factor.doubleValue() > 0 && BigDecimal.valueOf(count).remainder(factor).compareTo(BigDecimal.ZERO) != 0)
            {
                ToastEx.showLong(String.format("%s 数量必须是%s的倍数关系！", item.getFeeItemName(), item.getFactor()));
                return false;
            }
            Calendar maxEndDate = item.getConfigObject().getMaxEndDate();
            // Only the end date is compared here, and a null maximum means no limit.
            if(maxEndDate != null && VSfaInnerClock.parseDBDateTimeAsCalendar(getDBDate(R.id.txvFeeEndDate)).after(maxEndDate))
            {
                ToastEx.show(String.format("结束日期不能超过%s", DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", maxEndDate)));
                return false;
            }

            // Overwritten on each pass, so the asset code requirement below follows the last item
            // in the selection.
            isSelectAsset = item.isAsset();
        }

        if (!isHadSelectFeeItem)
        {
            ToastEx.showLong("费用形式不能为空！");
            return false;
        }
        if (isSelectAsset)
        {
            if (mAssetCodeList.isEmpty())
            {
                ToastEx.showLong("资产编码不能为空！");
                return false;
            }
        }

        return true;
    }

    /**
     * Formats a number with exactly the given decimals, truncating toward zero instead of
     * rounding. For example, 2.678 with 2 gives "2.67", and -1.5 with 0 gives "-1". Input that
     * Utils.obj2BigDecimal cannot convert uses the fallback 0, giving "0.00" for two places.
     */
    protected String NumberFormatUtils_getRoundPoint(Object count, int points)
    {
        return Utils.obj2BigDecimal(count, 0).setScale(points, BigDecimal.ROUND_DOWN).toPlainString();
    }

    /**
     * Compares each month's entered count against DuiXianEntity.getMaxCount and stops at the first
     * month above its cap, naming that month and the truncated cap. An empty plan passes.
     * refreshDuiXianPlan also calls this, only to show the toast.
     */
    private boolean checkDuiXianProductCountIsValid()
    {
        boolean result = true;
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList)
        {
            final double maxCount = duiXianEntity.getMaxCount().doubleValue();
            double totalCount = Utils.obj2double(mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date), 0);
            if(totalCount > maxCount)
            {
                result = false;
                ToastEx.show(duiXianEntity.Date + "兑现数量超过上限" + NumberFormatUtils_getRoundPoint(maxCount, mDuiXianProductCountDigits));
                break;
            }
        }
        return result;
    }

    /**
     * Runs every save-time check in order and stops at the first failure with a message. The order
     * is: fee number, block, dealer on the block, start and end date, fee items, monthly caps,
     * owner phone, signature. Any exception while checking is logged and shown in an error box,
     * and the save is refused.
     */
    private boolean checkIsOk()
    {
        try
        {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText()))
            {
                ToastEx.showLong("协议编号不能为空！");
                return false;
            }
            if (mSelectedCustomerBlockInfo == null)
            {
                ToastEx.makeTextAndShowShort("片区不能为空！");
                return false;
            }
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getDealerID()))
            {
                ToastEx.makeTextAndShowShort("选择的片区未绑定经销商！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText()))
            {
                ToastEx.showLong("开始时间不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate).getText()))
            {
                ToastEx.showLong("结束时间不能为空！");
                return false;
            }

            if (!CheckFeeItemIsValid())
            {
                return false;
            }

            if (!checkDuiXianProductCountIsValid())
            {
                return false;
            }

            // Checked again here because the phone field's own watcher only warns and never blocks
            // input.
            if (!CheckUtils.isPhoneNumber(getTextView(R.id.edtCustomerTel).getText().toString()))
            {
                ToastEx.showLong("无效的店主电话号码");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath))
            {
                ToastEx.showLong("请店主签字确认");
                return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            LogEx.e(TAG, "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this,
                    "检测填写的数据有效性时出现未知异常",
                    "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" +
                            ex.getMessage(),
                    false);
            return false;
        }
    }

    /**
     * 计算兑现产品数量
     */
    protected void computeDuiXianCount()
    {
        // Derives the number of monthly rows from the two date fields, and the finally block
        // always rebuilds the plan. Months count inclusively: a start on day 10 of month 3 with an
        // end in month 6 of the same year gives (6-3)+1 = 4. A start on day 25 or later drops one
        // month, giving 3. Resetting to 0 first means an empty field, an end before the start or a
        // parse failure leaves an empty plan.
        mMaxExchangeCount = 0;
        // Created before the try so the finally block always has a calendar to pass on. If parsing
        // fails, it still holds the current time.
        Calendar start = VSfaInnerClock.getCurrentCalendar();

        try
        {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate)) || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate)))
            {
                return;
            }
            start.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeStartDate)));
            Calendar end = VSfaInnerClock.getCurrentCalendar();
            end.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeEndDate)));
            // An end before the start clears the end field, so the user has to pick it again.
            if (end.before(start))
            {
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                this.getTextView(R.id.txvFeeEndDate).setText(null);
                return;
            }

            // Year difference times 12, plus month difference, plus 1. Days within the months only
            // matter for the day-25 rule on the next line.
            int mintime = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + (end.get(Calendar.MONTH) - start.get(Calendar.MONTH)) + 1;
            mMaxExchangeCount = start.get(Calendar.DAY_OF_MONTH) >= 25 ? mintime - 1 : mintime;

        }
        catch (Exception ex)
        {
            LogEx.e(TAG, ex);
        }
        finally
        {
            computeDuiXianList(start);
        }
    }

    /**
     * Creates one DuiXianEntity per month, numbered from 1, then recomputes the counts through
     * refreshDuiXianPlan. It must get the same start calendar that computeDuiXianCount used, so
     * the day-25 rule matches.
     */
    protected void computeDuiXianList(Calendar start)
    {
        mDuiXianPlanList.clear();
        for (int i = 1; i <= mMaxExchangeCount; i++)
        {
            DuiXianEntity item = new DuiXianEntity();
            item.Index = i;
            item.Date = computeDuiXianList_getDuiXianDateByIndex(i, start);

            mDuiXianPlanList.add(item);
        }
        refreshDuiXianPlan();
    }

    /**
     * Returns the "yyyy-MM" month for a 1-based row index. Index 1 is the start month itself, or
     * the following month when the start day is 25 or later, matching the row count rule. Cloning
     * keeps the shared start calendar unchanged across calls. If formatting fails, an empty string
     * is returned.
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int index, Calendar start)
    {
        try
        {
            Calendar itemCalendar = (Calendar) start.clone();
            if (start.get(Calendar.DATE) >= 25)
            {
                itemCalendar.add(Calendar.MONTH, index);
            }
            else
            {
                itemCalendar.add(Calendar.MONTH, index - 1);
            }
            return DateTimeUtils.getFormatedDateTime("yyyy-MM", itemCalendar);
        }
        catch (Exception e)
        {
            LogEx.e(TAG, e);
        }
        return "";
    }

    /**
     * A ViewStub can only be inflated once, so the inflated view is kept in mLayoutAsset and
     * reused afterwards.
     */
    private View getAssetLayout()
    {
        if (this.mLayoutAsset == null)
        {
            ViewStub viewStub = (ViewStub) getView(R.id.layoutAsset);
            this.mLayoutAsset = viewStub.inflate();
        }
        return this.mLayoutAsset;
    }

    /**
     * 获取联系人的电话或者手机
     * @return txt
     */
    private String getContactorPhoneOrTel()
    {
        // Resolves the phone once, in this order: the intent extra, then the customer record from
        // CustomerEntity.CustomerDao, then the empty string. Every outcome is cached in
        // mContactorPhoneOrTel.
        if (this.mContactorPhoneOrTel != null) return this.mContactorPhoneOrTel;
        this.mContactorPhoneOrTel = getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_PHONE);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(this.mContactorPhoneOrTel)) return this.mContactorPhoneOrTel;
        // Reached only when the intent carried no usable phone.
        CustomerEntity customerEntity = CustomerEntity.CustomerDao.getLocalOrRemoteCustomerEntityByTid(getCustomerId());
        if (customerEntity == null)
            return this.mContactorPhoneOrTel = "";
        this.mContactorPhoneOrTel = customerEntity.getContactorPhoneOrTel();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(this.mContactorPhoneOrTel)) return this.mContactorPhoneOrTel;
        return this.mContactorPhoneOrTel = "";
    }

    protected String getCustomerId()
    {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_ID);
    }

    protected String getCustomerName()
    {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_CUSTOMER_NAME);
    }

    /**
     * Converts the "yyyy-MM-dd" text of the given date view into the "yyyy-MM-dd HH:mm:ss SSS"
     * form used for stored dates and for VSfaInnerClock parsing. It throws ParseException when the
     * text cannot be parsed with that pattern.
     */
    protected String getDBDate(int txvFeeStartDateID) throws ParseException
    {
        String date = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd", getTextView(txvFeeStartDateID).getText()));
        return date;
    }

    /**
     * 获取兑现产品列表
     * @return list
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList()
    {
        // Built on first use from the enabled MS177 rows. A null or empty result caches an empty
        // list, so the product table is read once per screen instance.
        if(mMS177_FeeProductEntityList == null)
        {
            List<MS177_FeeProductEntity> feeProductEntities = getDuiXianProductItemListFromDB();
            if (feeProductEntities == null || feeProductEntities.isEmpty())
            {
                mMS177_FeeProductEntityList = new ArrayList<>();
            }
            else
            {
                mMS177_FeeProductEntityList = new ArrayList<>(feeProductEntities.size());
                for (MS177_FeeProductEntity entity : feeProductEntities)
                {
                    mMS177_FeeProductEntityList.add(entity.newTreeNode());
                }
            }
        }
        return mMS177_FeeProductEntityList;
    }

    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB()
    {
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getEnabledList();
    }

    /**
     * 费用id 及费用实体 对照表
     */
    protected Map<String, MS175_FeeItemEntity> getFeeItemIdAndEntityMap()
    {
        // Built from mFeeItemIdAndTreeNodeMap, which getFeeItemList fills as a side effect, so the
        // getFeeItemList call below must come before the loop. The result, even an empty map,
        // stays cached until the user picks a new block.
        if (mFeeItemIdAndEntityMap != null)
            return mFeeItemIdAndEntityMap;

        mFeeItemIdAndEntityMap = new HashMap<>();

        if (getFeeItemList().isEmpty())
            return mFeeItemIdAndEntityMap;
        // 遍历所有的id数据
        for (TreeNode node : mFeeItemIdAndTreeNodeMap.values())
        {
            MS175_FeeItemEntity nodeEntity = (MS175_FeeItemEntity) (node.getTag());
            mFeeItemIdAndEntityMap.put(nodeEntity.getTID(), nodeEntity);
        }

        return mFeeItemIdAndEntityMap;
    }

    protected List<TreeNode> getFeeItemList()
    {
        // Without a block there is no tree, and each call returns a fresh, uncached empty list.
        if (mSelectedCustomerBlockInfo == null)
            return new ArrayList<>();

        // Cached until initView_Block sets the field back to null after the user picks another
        // block.
        if (mFeeItemEntityList != null)
            return mFeeItemEntityList;

        mFeeItemEntityList = new ArrayList<>();

        List<MS175_FeeItemEntity> feeItemList = null;
        // For the "04" work type on a customer not under the current user, the fee items come with
        // the block info instead of the local database.
        if (isFromWorkTypeKey_04_检核 && !isLocalCustomer)//不是自己的门店，且是检核
        {
            if (mSelectedCustomerBlockInfo == null)
                return mFeeItemEntityList;
            feeItemList = mSelectedCustomerBlockInfo.getFeeItemList();
            if (feeItemList.isEmpty())
                return mFeeItemEntityList;
        }

        // In every other case the items are read by the block's PinXiang and dealer IDs.
        if (feeItemList == null)//自己的门店或其它类型的工作类型,都使用原来的方法从数据库里查结果
            feeItemList = new MS175_FeeItemEntity.DAO(this).getList4PinXiangIdAndDealerId(mSelectedCustomerBlockInfo.getPinXiangID(), mSelectedCustomerBlockInfo.getDealerID());
        if (feeItemList.isEmpty())
            return mFeeItemEntityList;

        //构造树状结构
        final Map<String, MS175_FeeItemEntity> parentIdMap = new HashMap<>();
        // Creates one synthetic parent per distinct non-blank group key, using the key as its TID
        // and the group name as its name. Items without a group key get no parent and become
        // roots. For example, items in groups "A" and "B" plus one ungrouped item add two parents.
        for (MS175_FeeItemEntity entity : feeItemList)
        {
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getFeeItemGroupKey()) &&
                    !parentIdMap.containsKey(entity.getFeeItemGroupKey()))
            {
                MS175_FeeItemEntity itemEntity = new MS175_FeeItemEntity();
                itemEntity.setFeeItemName(entity.getFeeItemGroupName());
                itemEntity.setTID(entity.getFeeItemGroupKey());
                parentIdMap.put(entity.getFeeItemGroupKey(), itemEntity);
            }
        }
        // Parents go first in the source list. buildTree links each item to the node whose ID
        // equals its group key.
        List<MS175_FeeItemEntity> sourceList = new ArrayList<>(parentIdMap.values());
        sourceList.addAll(feeItemList);

        // Cleared before buildTree refills it, so nodes from an earlier block do not remain.
        mFeeItemIdAndTreeNodeMap.clear();
        mFeeItemEntityList = TreeNode.buildTree(sourceList, mFeeItemIdAndTreeNodeMap,new TreeNode.OnTreeNodeFieldDataExtractListener<MS175_FeeItemEntity>()
        {
            @Override
            public String getID(final MS175_FeeItemEntity entity)
            {
                return entity.getTID();
            }

            @Override
            public String getName(final MS175_FeeItemEntity entity)
            {
                return entity.getFeeItemName();
            }

            @Override
            public String getParentId(MS175_FeeItemEntity entity)
            {
                return entity.getFeeItemGroupKey();
            }
        });
        return mFeeItemEntityList;
    }

    private CharSequence getFeeNumber()
    {
        return VSfaConfig.getSerialNumber();
    }

    /**
     * This getter and the three below return null until mInnerState exists, which happens only in
     * onSaveInstanceState or onRestoreInstanceState.
     */
    protected MS174_FeeAgreementEntity getMS174_FeeAgreementEntity()
    {
        return mInnerState == null ? null : mInnerState.getMS174_FeeAgreementEntity();
    }

    protected List<MS184_AssetEntity> getMS184_AssetEntityList()
    {
        return mInnerState == null ? null : mInnerState.getMS184_AssetEntityList();
    }

    protected MS175_FeeItemEntity getSelectedFeeItem()
    {
        // Only the first node is read, since the selection holds one item at most.
        return mSelectedFeeItemList.isEmpty() ? null : (MS175_FeeItemEntity) mSelectedFeeItemList.get(0).getTag();
    }

    protected List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList()
    {
        return mInnerState == null ? null : mInnerState.getTS68_FeeAgreementDtlEntityList();
    }

    protected List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList()
    {
        return mInnerState == null ? null : mInnerState.getTS70_FeeExChangeDtlEntityList();
    }

    protected String getWorkTypeKey()
    {
        return getIntent().getStringExtra(INTENT_EXTRA_KEY_STR_WORK_TYPE_KEY);
    }

    /**
     * Must run before initView and onCreate_checkIsCanAdd, which both read these two flags.
     */
    protected void initData()
    {
        isFromWorkTypeKey_04_检核 = "04".equals(getWorkTypeKey());// 当前工作类型
        isLocalCustomer = CustomerEntity.CustomerDao.isBelowCurrentUser(this.getCustomerId());// 判断是否属于直营门店
    }

    /**
     * Builds the screen. initView_DateInput runs before the plan adapter exists, so its list
     * refresh is skipped, and the adapter created later binds the already-filled mDuiXianPlanList.
     */
    private void initView()
    {
        setContentView(R.layout.work_fee_add_jml2);

        initView_TitleBar();

        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        initView_Block();
        initView_DateInput();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianProduct();
        initView_ListView_DuiXianPlan();
        initView_Signature();
    }

    private void initView_Block()
    {
        // Before onCreate_checkIsCanAdd runs the block is still null, so the field starts empty.
        // Later selections show the dealer name.
        getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getBlockName());
        getTextView(R.id.txvBlock).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Customers under the current user keep the account's own block set by
                // onCreate_checkIsCanAdd.
                if(isLocalCustomer)
                {
                    ToastEx.makeTextAndShowShort("自己负责门店无法修改所属经销商");
                    return;
                }
                List<FeeManager.CustomerBlockInfo> blockInfoList = initView_Block_getBlockListFromApi();
                MessageUtils.<FeeManager.CustomerBlockInfo>showSingleChoiceListDialog(mActivity, "请选择", blockInfoList, mSelectedCustomerBlockInfo,
                        new MessageUtils.OnItemDisplayListener<FeeManager.CustomerBlockInfo>()
                        {
                            @Override
                            public CharSequence onItemDisplay(FeeManager.CustomerBlockInfo entity)
                            {
                                return Html.fromHtml(String.format("<font color=\"#323232\">%1$s</font><br/><br/><font color=\"#787878\">负责人: %2$s</font><br/><br/><font color=\"#787878\">经销商: %3$s</font>",
                                                     entity.getBlockName(),  entity.getPersonName(), entity.getDealerName()));
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<FeeManager.CustomerBlockInfo>()
                        {
                            @Override
                            public boolean equals(FeeManager.CustomerBlockInfo entity1, FeeManager.CustomerBlockInfo entity2)
                            {
                                // Blocks are matched by block ID so the dialog can mark the
                                // current choice.
                                return entity1.getBlockID().equals(entity2.getBlockID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<FeeManager.CustomerBlockInfo>()
                        {
                            @Override
                            public void OnSingleItemsSelected( final FeeManager.CustomerBlockInfo entity)
                            {
                                // A null pick is ignored and a block without a dealer is refused,
                                // so any block stored here has a dealer.
                                if(entity == null)
                                    return;
                                if(TextUtils.isEmptyOrOnlyWhiteSpace(entity.getDealerID()))
                                {
                                    MessageUtils.showErrorMessageBox(mContext, "无法继续", "选择的片区未绑定经销商", true);
                                    return;
                                }
                                mSelectedCustomerBlockInfo = entity;
                                getTextView(R.id.txvBlock).setText(entity.getDealerName());
                                // Dropping all three caches makes the next getFeeItemList rebuild
                                // the tree for the new PinXiang and dealer.
                                mFeeItemEntityList = null;//所属的片区不相同，则需要重新刷新
                                mFeeItemIdAndEntityMap = null;
                                mFeeItemIdAndTreeNodeMap.clear();
                            }
                        });
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    protected List<FeeManager.CustomerBlockInfo> initView_Block_getBlockListFromApi()
    {
        // The same block list serves the picker and the start-up check in onCreate_checkIsCanAdd.
        return new FeeManager.CustomerBlockInfoTempState().getCustomerBlockInfoList();
    }

    private void initView_DateInput()
    {
        // One listener serves both date fields; showDateTimePicker edits whichever view was
        // tapped.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDateTimePicker(v);
            }
        };
        // The default start is today and the default end is one month later minus one day.
        // Calendar clamps the day when adding a month: a start on day 31 before a 30-day month
        // moves to day 30, so the end is day 29. A start on day 15 ends on day 14 of the next
        // month.
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setOnClickListener(listener);
        //默认结束日期是开始日期的加一个月减一天，考虑到28～31天的不同问题
        final Calendar calendarEndDate = VSfaInnerClock.getCurrentCalendar();
        calendarEndDate.add(Calendar.MONTH, 1);
        calendarEndDate.add(Calendar.DAY_OF_MONTH, -1);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendarEndDate));
        getTextView(R.id.txvFeeEndDate).setOnClickListener(listener);
        // Builds the first plan from these defaults.
        computeDuiXianCount();
    }

    /**
     * 初始化兑现计划列表
     */
    protected void initView_ListView_DuiXianPlan()
    {
        // Binds the monthly plan rows to mDuiXianPlanList. Rows are recycled, so each bind points
        // the row's watcher and max filter at the DuiXianEntity now shown.
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(findViewById(R.id.empty));

        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<DuiXianEntity>(mContext, R.layout.work_fee_add_jml2_duixian_listitem, mDuiXianPlanList)
        {
            @Override
            public void convertView(final BaseAdapterEx3.ViewHolder holder, final DuiXianEntity item)
            {
                holder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                // Must run before the buttons are wired: it loads the stored count into the field
                // while the field's watcher is detached.
                initEditTextChangedListener(mSelectedDuiXianMonthAndCountValueMap, item, holder.getEditTextEx(R.id.edtCount));
                holder.getEditText(R.id.edtCount).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EditTextEx editText = (EditTextEx) holder.getView(R.id.edtCount);
                        // Minus never goes below zero: "0.50" minus 1 is -0.50, so the text is
                        // left as it is.
                        BigDecimal value = Utils.obj2BigDecimal(editText, 0).subtract(BigDecimal.ONE);
                        if(value.doubleValue() >= 0)
                            editText.setText(NumberFormatUtils_getRoundPoint(value, mDuiXianProductCountDigits));
                    }
                });
                holder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EditTextEx  editText = (EditTextEx) holder.getView(R.id.edtCount);
                        // Plus adds 1 without checking the cap itself; limiting is left to the
                        // MaxCountFilter on the field.
                        BigDecimal  value = Utils.obj2BigDecimal(editText,0).add(BigDecimal.ONE);
                        editText.setText(NumberFormatUtils_getRoundPoint(value, mDuiXianProductCountDigits));
                    }
                });

                // Shows the row's cap from DuiXianEntity.getMaxCount, truncated to two places.
                holder.getTextView(R.id.txvMaxAmount).setText(NumberFormatUtils_getRoundPoint(item.getMaxCount(), mDuiXianProductCountDigits));

            }

            // One watcher instance lives in each count field's tag and is re-pointed at whichever
            // month the recycled row currently shows.
            class InnerTextWatcher implements TextWatcher
            {
                private Map<String, String> mIdAndValueMap;
                private DuiXianEntity mDuiXianEntity;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Stores the raw text under the row's month and refreshes the total. These
                    // manual values last only until refreshDuiXianPlan next recomputes all months.
                    mIdAndValueMap.put(mDuiXianEntity.Date, s.toString());
                    refreshDuiXianTotalCount();
                }

                public void setDuiXianEntity(final DuiXianEntity duiXianEntity)
                {
                    mDuiXianEntity = duiXianEntity;
                }

                public void setIdAndValueMap(final Map<String, String> idAndValueMap)
                {
                    mIdAndValueMap = idAndValueMap;
                }
            }
            // Detaching the old watcher before setText keeps the programmatic text from being
            // written under the previous row's month. The watcher is attached again only after the
            // field shows this row's value. A missing stored value shows as "0.00" through the 0
            // fallback.
            private void initEditTextChangedListener(final Map<String, String>idAndValueMap, DuiXianEntity entity, EditTextEx editText)
            {
                InnerTextWatcher innerTextWatcher= (InnerTextWatcher) editText.getTag();//每个产品都有一个独立的TextWatcher的对象，保存在Tag中
                if(innerTextWatcher == null)
                {
                    editText.setTag(innerTextWatcher = new InnerTextWatcher());
                }
                else
                {
                    editText.removeTextChangedListener(innerTextWatcher);//避免与另一个TextWatcher发生混淆
                }
                innerTextWatcher.setDuiXianEntity(entity);
                innerTextWatcher.setIdAndValueMap(idAndValueMap);
                setOnlyOneMaxCountFilterToIt(editText, entity);
                editText.setDecimalPlaces(2);
                editText.setText(NumberFormatUtils_getRoundPoint(idAndValueMap.get(entity.Date), mDuiXianProductCountDigits));
                editText.addTextChangedListener(innerTextWatcher);
            }

            // Ensures the field carries exactly one MaxCountFilter. An existing one is re-pointed
            // at this row and the filter array is left untouched. Otherwise the current filters
            // are copied and a new MaxCountFilter is appended after them.
            private void setOnlyOneMaxCountFilterToIt(EditText editText, DuiXianEntity entity)
            {
                final InputFilter[] mInputFilterMaxAmountArray = editText.getFilters();
                List<InputFilter> newInputFilterList = new ArrayList<>();
                if(mInputFilterMaxAmountArray != null && mInputFilterMaxAmountArray.length > 0)
                {
                    for(InputFilter inputFilter : mInputFilterMaxAmountArray)
                    {
                        if(inputFilter instanceof MaxCountFilter)
                        {
                            ((MaxCountFilter)inputFilter).setDuiXianEntity(entity);
                            return;
                        }
                        newInputFilterList.add(inputFilter);
                    }
                }
                newInputFilterList.add(new MaxCountFilter(entity));
                editText.setFilters(newInputFilterList.toArray(new InputFilter[0]));
            }

            // Rejects input that would push a row above its cap. It first builds the text the edit
            // would produce, by replacing dest between dstart and dend with source between start
            // and end. With a cap of 5.00, typing "2" after "4" gives 42, so it returns an empty
            // string and drops the keystroke. In an empty field it returns the cap text "5.00"
            // instead. Returning null accepts the edit unchanged.
            class MaxCountFilter implements InputFilter
            {
                private DuiXianEntity mDuiXianEntity;

                public MaxCountFilter(DuiXianEntity duiXianEntity)
                {
                    mDuiXianEntity = duiXianEntity;
                }

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    if(source == null)//Delete
                    {
                        return null;
                    }
                    // An empty source is a deletion, which can only lower the value, so it is
                    // accepted.
                    if(source.length() == 0)
                    {
                        return null;
                    }
                    double newCount = Utils.obj2double(new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString(), 0);
                    // A result of 0, including text that does not parse, is accepted without
                    // comparison.
                    if(newCount == 0)
                    {
                        return null;
                    }
                    // Read from the row at filter time, so the cap follows the current standard
                    // counts.
                    double mOldMaxCount = mDuiXianEntity.getMaxCount().doubleValue();

                    if (newCount > mOldMaxCount)
                    {
                        String strOldMaxCount = NumberFormatUtils_getRoundPoint(mOldMaxCount, mDuiXianProductCountDigits);
                        ToastEx.show("已经达到标准上限:" + strOldMaxCount);
                        return TextUtils.isEmptyOrOnlyWhiteSpace(dest) ? strOldMaxCount : "";
                    }

                    return null;
                }

                public void setDuiXianEntity(final DuiXianEntity duiXianEntity)
                {
                    mDuiXianEntity = duiXianEntity;
                }
            }
        });

    }

    private void initView_ListView_DuiXianProduct()
    {
        // Preselects the first enabled product. At most one product is selected: picking in the
        // dialog replaces the list, and deleting empties it.
        if(getDuiXianProductItemList().size() > 0)
        {
            this.mSelectedDuiXianProductList.add(getDuiXianProductItemList().get(0));
        }
        getView(R.id.txvSelectDuiXianProduct).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Lists all enabled products, marks the current one by ID, and on a pick replaces
                // the selection and redraws the list.
                MessageUtils.<NLevelRecyclerTreeView.NLevelTreeNode>showSingleChoiceListDialog(mContext, "添加兑现物品"                        , getDuiXianProductItemList()                        ,
                        mSelectedDuiXianProductList.isEmpty() ? null : mSelectedDuiXianProductList.get(0)
                        ,
                        new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>()
                        {
                            @Override
                            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode entity)
                            {
                                return entity.getName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>()
                        {
                            @Override
                            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode nLevelTreeNode, NLevelRecyclerTreeView.NLevelTreeNode nLevelTreeNode2)
                            {
                                return android.text.TextUtils.equals(nLevelTreeNode.getID(), nLevelTreeNode2.getID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>()
                        {
                            @Override
                            public void OnSingleItemsSelected( final NLevelRecyclerTreeView.NLevelTreeNode entity)
                            {
                                mSelectedDuiXianProductList.clear();
                                mSelectedDuiXianProductList.add(entity);
                                mAdapterDuiXianProduct.refresh();
                            }
                        }
                );
            }
        });


        RecyclerListView recyclerListView = (RecyclerListView) this.getView(R.id.lsvDuiXian);
        recyclerListView.setEmptyView(this.getView(R.id.ll_empty));

        recyclerListView.setAdapter(mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(mContext, R.layout.work_fee_add_jml2_duixian_product_listitem, this.mSelectedDuiXianProductList)
        {
            @Override
            public void convertView(final ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node)
            {
                final MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
                holder.getTextView(R.id.txvName).setText(item.getProductName());

                holder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mActivity).setTitle(item.getProductName()).setCancelable(true).setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // After removal the list can be empty, and onSave then
                                        // writes no monthly exchange rows.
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

    private void initView_ListView_FeiYongXingShi()
    {
        // Fee items are chosen through the txvFeeSelectItem dialog, not by tapping nodes in the
        // list below.
        getTextView(R.id.txvFeeSelectItem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onFeeSelectItemClick();
            }
        });

        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setVisibility(View.VISIBLE);
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setNoScrollable(true);
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setAdapter( mAdapterFeiYongXingShi  = initView_ListView_FeiYongXingShi_getAdapter() );
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener()
        {
            @Override
            public boolean onTreeNodeClick(final NLevelRecyclerTreeView recyclerView, final NLevelRecyclerTreeView.NLevelTreeNode node)
            {
                // Every node tap returns true and does nothing else; the rows carry their own
                // delete and edit controls.
                return true;
            }
        });
    }

    /**
     * Adapter for the selected fee item rows. Only level 0 nodes bound to
     * work_fee_add_jml2_listitem are supported; any other level or layout throws RuntimeException.
     */
    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter()
    {
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(this, mSelectedFeeItemList)
        {
            @Override
            public void convertView(final BaseAdapterEx3.ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node, final int layoutResourceId)
            {
                switch (layoutResourceId)
                {
                    case R.layout.work_fee_add_jml2_listitem:
                        convertView_MS175_FeeItemEntity(holder, node);
                        break;
                    default:
                        throw new RuntimeException();
                }
            }

            public void convertView_MS175_FeeItemEntity(final BaseAdapterEx3.ViewHolder holder, final NLevelRecyclerTreeView.NLevelTreeNode node)
            {
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
                holder.getTextView(R.id.txvName).setText(item.getFeeItemName());
                holder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mActivity).setTitle(item.getFeeItemName()).setCancelable(true).setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        // Deleting the fee item clears its count, remark and
                                        // position, then the monthly counts. refreshDuiXianPlan
                                        // then sees no selection and leaves every month empty.
                                        mSelectedFeeItemList.clear();
                                        mFeeItemIdAndCountValueMap.clear();
                                        mFeeItemIdAndRemarkValueMap.clear();
                                        mFeeItemIdAndPositionInfoValueMap.clear();
                                        mAdapterFeiYongXingShi.refresh();

                                        mSelectedDuiXianMonthAndCountValueMap.clear();
                                        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
                                        refreshDuiXianPlan();

                                        // Only hides an asset section that was already inflated;
                                        // calling getAssetLayout unguarded would inflate it just
                                        // to hide it.
                                        if(mLayoutAsset != null)
                                            getAssetLayout().setVisibility(View.GONE);
                                    }
                                }).create().show();
                    }
                });
                holder.getTextView(R.id.txvRemark).setText(String.format("%s　　%s", item.getFeeItemNumber(), item.getRemark()));

                //noinspection ConstantConditions
                ((RadioGroup) holder.getView(R.id.radioGroup)).setVisibility(item.isAsset() ? View.VISIBLE : View.GONE);
                ((RadioGroup) holder.getView(R.id.radioGroup)).check(mIsTheNewAsset ? R.id.btnYes : R.id.btnNo);
                ((RadioGroup) holder.getView(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        // One flag for all asset codes, taken from whichever button is checked.
                        mIsTheNewAsset = group.getCheckedRadioButtonId() == R.id.btnYes;
                    }
                });

                // Shows the display value of the chosen position, or nothing when none is chosen.
                holder.getTextView(R.id.txvFeeItemLocationDesc).setText(
                        mFeeItemIdAndPositionInfoValueMap.get(item.getTID()) != null
                                ? mFeeItemIdAndPositionInfoValueMap.get(item.getTID()).getValue()
                                : null);
                holder.getView(R.id.layout_fee_item_location_desc).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        convertView_MS175_FeeItemEntity_OnLocationDescClick(holder, item);
                    }
                });

                holder.getTextView(R.id.txvUnit).setText(String.format("(%s)", item.getUnit()));
                // The item's digit count sets the allowed decimal places, the hint and the
                // keyboard type; 0 means whole numbers only.
                final int digits = item.getDigitsAsNumber();
                ((EditTextEx) holder.getView(R.id.edtCount)).setDecimalPlaces(digits);
                if(digits == 0)
                {
                    ((EditTextEx) holder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx) holder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                {
                    ((EditTextEx) holder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx) holder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // Re-truncates an existing count to the item's digits before binding: "2.567"
                // becomes "2.56" with 2 digits and "2" with 0.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID())))
                {
                    mFeeItemIdAndCountValueMap.put(item.getTID(), NumberFormatUtils_getRoundPoint(mFeeItemIdAndCountValueMap.get(item.getTID()), digits));
                }
                // Must follow the re-truncation above, because this call copies the stored value
                // into the field.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item, mFeeItemIdAndCountValueMap,(EditText) holder.getView(R.id.edtCount));
                holder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EditTextEx editText = (EditTextEx) holder.getView(R.id.edtCount);
                        // Minus stops at zero: from "0" the result -1 is ignored.
                        BigDecimal value = Utils.obj2BigDecimal(editText, 0).subtract(BigDecimal.ONE);
                        if(value.doubleValue() >= 0)
                            editText.setText(NumberFormatUtils_getRoundPoint(value, digits));
                    }
                });
                holder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EditTextEx editText = (EditTextEx) holder.getView(R.id.edtCount);
                        BigDecimal value = Utils.obj2BigDecimal(editText,0).add(BigDecimal.ONE);
                        editText.setText(NumberFormatUtils_getRoundPoint(value, digits));
                    }
                });

                // The remark field's tag is set on its first bind, so the gravity watcher is attached once per view.
                if(holder.getEditText(R.id.edtFeeItemRemark).getTag() == null)
                    initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(holder.getEditText(R.id.edtFeeItemRemark));
                // The remark uses the same watcher class as the count, so typing a remark also
                // triggers refreshDuiXianPlan.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item, mFeeItemIdAndRemarkValueMap,holder.getEditText(R.id.edtFeeItemRemark));

                //不在填写兑现方案
                holder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                holder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
            }

            // Offers the position descriptions allowed for this item: its configured keys that
            // also exist in the C254 key-value list, in configured order, skipping blank keys. An
            // empty list at any stage ends in an error box. A pick is stored under the item TID as
            // a KeyValueEntity, and a null pick clears it.
            private void convertView_MS175_FeeItemEntity_OnLocationDescClick(final BaseAdapterEx3.ViewHolder holder, final MS175_FeeItemEntity item)
            {
                Map<String, String> allPositionInfoList = SCM04_LesseeKey.getKeyValues("C254");
                if(allPositionInfoList.size() == 0)
                {
                    MessageUtils.showErrorMessageBox(mContext, "SCM04.C254配置为空", "没有获取到有效的“位置描述列表”", false);
                    return;
                }
                List<String> configPositionInfoKeyList = item.getPlaceInfoConfig();
                if(configPositionInfoKeyList.isEmpty())
                {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "没有配置对应的“位置描述列表”", false);
                    return;
                }
                List<KeyValueEntity> selectableCollection = new ArrayList<>();
                for(String configPositionInfoKey : configPositionInfoKeyList)
                {
                    if(TextUtils.isEmptyOrOnlyWhiteSpace(configPositionInfoKey))
                    {
                        continue;
                    }
                    if(allPositionInfoList.containsKey(configPositionInfoKey))
                    {
                        selectableCollection.add(new KeyValueEntity(configPositionInfoKey, allPositionInfoList.get(configPositionInfoKey)));
                    }
                }
                if(selectableCollection.isEmpty())
                {
                    MessageUtils.showErrorMessageBox(mContext, item.getFeeItemName(), "对应的“位置描述列表”，虽有配置，但是最终没有匹配到有效的“列表”", false);
                    return;
                }

                KeyValueEntity oldPositionEntity = mFeeItemIdAndPositionInfoValueMap.get(item.getTID());

                MessageUtils.<KeyValueEntity>showSingleChoiceListDialog(mContext, "选择位置描述", selectableCollection, oldPositionEntity,
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>()
                        {
                            @Override
                            public boolean equals(KeyValueEntity lhs, KeyValueEntity rhs)
                            {
                                // Entries are matched by key, so the stored choice is preselected
                                // in the dialog.
                                return lhs.getKey().equals(rhs.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>()
                        {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedEntity)
                            {
                                if(selectedEntity == null)
                                {
                                    mFeeItemIdAndPositionInfoValueMap.remove(item.getTID());
                                    holder.getTextView(R.id.txvFeeItemLocationDesc).setText(null);
                                }
                                else
                                {
                                    mFeeItemIdAndPositionInfoValueMap.put(item.getTID(), selectedEntity);
                                    holder.getTextView(R.id.txvFeeItemLocationDesc).setText(selectedEntity.getValue());
                                }
                            }
                        }
                );
            }

            @Override
            protected int getItemViewLayoutResourceId(final NLevelRecyclerTreeView.NLevelTreeNode item)
            {
                // Every node in the selection is a level 0 fee item; any deeper node throws.
                if(item.getLevel() == 0)//第一级都是费用形式
                {
                    return R.layout.work_fee_add_jml2_listitem;
                }
                else
                {
                    throw new RuntimeException();
                }
            }

            // Writes the field text under the current fee item's TID in whichever map it was
            // given, count or remark, and rebuilds the monthly plan.
            class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher
            {
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String, String> mIdAndValueMap;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(), s.toString());
                    refreshDuiXianPlan();
                }

                public void setIdAndValueMap(final Map<String, String> idAndValueMap)
                {
                    mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(final MS175_FeeItemEntity MS175FeeItemEntity)
                {
                    mMS175_FeeItemEntity = MS175FeeItemEntity;
                }
            }

            // Uses the same recycle pattern as the plan rows. The watcher kept in the field's tag
            // is detached, re-targeted, and attached again only after setText, so restoring the
            // stored value does not write back into the map.
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity entity, Map<String, String> idAndValueMap, EditText editText)
            {
                InnerTextWatcher_KeyWithMS175_FeeItemId keyWithMS175_FeeItemId = (InnerTextWatcher_KeyWithMS175_FeeItemId) editText.getTag();//每个产品都有一个独立的TextWatcher的对象，保存在Tag中
                if(keyWithMS175_FeeItemId == null)
                {
                    editText.setTag(keyWithMS175_FeeItemId = new InnerTextWatcher_KeyWithMS175_FeeItemId());
                }
                else
                {
                    editText.removeTextChangedListener(keyWithMS175_FeeItemId);//避免与另一个TextWatcher发生混淆
                }
                keyWithMS175_FeeItemId.setMS175_FeeItemEntity(entity);
                keyWithMS175_FeeItemId.setIdAndValueMap(idAndValueMap);
                // A missing entry sets the field to empty text.
                editText.setText(idAndValueMap.get(entity.getTID()));
                editText.addTextChangedListener(keyWithMS175_FeeItemId);
            }
        };
    }

    private void initView_Signature()
    {
        // Prefills the owner phone, then warns on invalid numbers after a debounce. The signature
        // row opens HandwritingActivity.
        getTextView(R.id.edtCustomerTel).setText(getContactorPhoneOrTel());
        getTextView(R.id.edtCustomerTel).addTextChangedListener(new DebounceHelper.TextWatcherEx()
        {
            @Override
            public void afterTextChangedEx(Editable s)
            {
                // Only a warning; checkIsOk blocks saving on the same test.
                if(!CheckUtils.isPhoneNumber(s.toString()))
                {
                    ToastEx.showLong("无效的店主电话号码");
                }
            }
        });
        getView(R.id.layoutSignature).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(mContext, HandwritingActivity.class), new AvoidOnActivityResultListener()
                {
                    @Override
                    public void onActivityResult(int resultCode, Intent data)
                    {
                        // A cancelled or empty result keeps the previous signature.
                        if (resultCode == Activity.RESULT_OK && data != null)
                        {
                            String handwritingImagePath = data.getStringExtra("HandwritingImageAbsolutePath");
                            mHandwritingImagePath = handwritingImagePath;
                            ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature),handwritingImagePath);
                        }
                    }
                });
            }
        });
    }

    private void initView_TitleBar()
    {
        // Marquee scrolling needs a single line and a focusable view, hence the settings that
        // follow.
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)", getCustomerName()));
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        getTextView(R.id.txvTitle).setMarqueeRepeatLimit(-1);
        getTextView(R.id.txvTitle).setFocusable(true);
        getTextView(R.id.txvTitle).setFocusableInTouchMode(true);

        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        getButton(R.id.BtnRRight1).setText(R.string.label_save);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps are ignored while the screen is finishing. Validation runs before the
                // confirmation dialog, and onSave runs only after the user confirms.
                if (isFinishing())
                    return;
                if (!checkIsOk())
                    return;
                new AlertDialog.Builder(mActivity).setTitle(R.string.label_save).setCancelable(true).setMessage("确认保存？")
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                onSave();
                            }
                        }).create().show();
            }
        });
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
    }

    @SuppressWarnings("WeakerAccess")
    protected boolean isHadTheSameItemInValidDate(String customerId, String feeStartDate, String feeEndDate, String feetItemId, String pinxiangid)
    {
        // Asks MS175_FeeItemEntity.DAO whether the customer already has this fee item for the
        // PinXiang within the given dates, which are in stored form.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJMLYP(customerId, feeStartDate, feeEndDate, feetItemId, pinxiangid);
    }

    @Override
    public void onBackPressed()
    {
        // Back always asks for confirmation. Only the yes answer finishes the screen, and it sets
        // no result.
        MessageUtils.showQuestionMessageBox(FeeAddActivity.this
                , R.string.label_sure_back, R.string.answer_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, R.string.answer_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FeeAddActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initData runs first so the flags exist, then the views are built, then the start-up
        // check, which needs the views to show the block.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        onCreate_checkIsCanAdd();
    }

    protected void onCreate_checkIsCanAdd()
    {
        // For a customer under the current user, the block and its dealer come from the current
        // account. An error box is shown when either is missing or when that block offers no fee
        // items. For other customers this only checks that the block list is not empty; the user
        // picks the block later.
        if(isLocalCustomer)
        {
            KeyValueEntity currentAccountBlockIdAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
            if(currentAccountBlockIdAndName == null)
            {
                MessageUtils.showErrorMessageBox(this, "无法继续", "当前帐号没有所属片区", true);
                return;
            }
            KeyValueEntity currentAccountBlockDealerIDAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockDealerIDAndName();
            if(currentAccountBlockDealerIDAndName == null)
            {
                MessageUtils.showErrorMessageBox(this, "无法继续", "当前帐号的片区未绑定经销商", true);
                return;
            }
            mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfo(currentAccountBlockIdAndName, currentAccountBlockDealerIDAndName);
            // Shows the dealer name, as the block picker does.
            getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getDealerName());
            // This call also fills the fee item cache for the account's block.
            if (getFeeItemList().isEmpty())
            {
                LogEx.w(TAG, "无法继续", "片区品项未绑定陈列项目", "getFeeItemList Empty");
                MessageUtils.showErrorMessageBox(this, "无法继续", "片区品项未绑定陈列项目", true);
            }
        }
        else
        {
            List<FeeManager.CustomerBlockInfo> blockInfoList = initView_Block_getBlockListFromApi();
            if (blockInfoList.isEmpty())
            {
                LogEx.w(TAG, "无法继续", "因为没有可选择的片区列表", "getBlockListFromApi Empty");
                MessageUtils.showErrorMessageBox(this, "无法继续", "没有可选择的片区列表", true);
            }
        }
    }

    protected void onFeeItemSelected(final MS175_FeeItemEntity item)
    {
        // Resets every per-item value and the monthly counts before trying the new item, so a
        // rejected item leaves nothing selected. A null item only clears the selection.
        mSelectedFeeItemList.clear();
        mFeeItemIdAndCountValueMap.clear();
        mFeeItemIdAndRemarkValueMap.clear();
        mFeeItemIdAndPositionInfoValueMap.clear();

        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        mSelectedFeeItemStandardMaxCount = -1;
        mSelectedFeeItemStandardCount = -1;

        if (item != null)
        {
            onFeeItemSelected_checkIsHadTs122(item);
        }
        if(mAdapterFeiYongXingShi != null)
            mAdapterFeiYongXingShi.refresh();
        // Recomputes the months from the new count and standard. With nothing selected, every
        // month stays empty.
        refreshDuiXianPlan();
    }

    /**
     * Reads this item's standard for the customer from TS122: the first key is the monthly
     * standard per unit and the first value is the monthly cap. For example, {"2": "10"} means 2
     * per unit and at most 10 per month. The item is added with count "1" only when the standard
     * count is not negative.
     */
    protected void onFeeItemSelected_checkIsHadTs122(final MS175_FeeItemEntity item)
    {
        //有效数据
        Map<String, String> standardMap = TS122_FeeItemAmountEntity.DAO.get4jmlypOnly(item.getTID(), getCustomerId());
        // True when no standard exists. In that case only the toast is shown: the item is not
        // selected and the asset view is left as it was.
        boolean isNoStandard = standardMap == null || standardMap.isEmpty();
        if(isNoStandard)
        {
            ToastEx.showLong("无对应协议标准，无法选择");
        }
        else
        {
            // A key that does not parse gives -1 and is reported as invalid. The asset view is
            // still set up below.
            mSelectedFeeItemStandardCount = Utils.obj2double(standardMap.keySet().iterator().next(), -1);
            if(mSelectedFeeItemStandardCount < 0)
            {
                ToastEx.showLong("无效的每月标准兑现数量" + mSelectedFeeItemStandardCount);
            }
            else
            {
                // A cap that does not parse gives -1, which refreshDuiXianPlan and getMaxCount
                // treat as no cap.
                mSelectedFeeItemStandardMaxCount = Utils.obj2double(standardMap.values().iterator().next(), -1);
                mSelectedFeeItemList.add(item.getTreeNode());
                mFeeItemIdAndCountValueMap.put(item.getTID(), "1");
            }
            onFeeItemSelected_initAssetView(item);
        }
    }

    protected void onFeeItemSelected_initAssetView(final MS175_FeeItemEntity item)
    {
        // Shows the asset code editor for asset items and hides an inflated one otherwise. Each
        // call rebinds the list adapter and button listeners to this item, so the length rule
        // follows the current item. The code field's tag is null in add mode and holds the code
        // being edited in edit mode.
        if (!item.isAsset())
        {
            if (mLayoutAsset != null)
                getAssetLayout().setVisibility(View.GONE);
            return;
        }
        getAssetLayout().setVisibility(View.VISIBLE);

        final EditTextEx edtCode = (EditTextEx) getAssetLayout().findViewById(R.id.edtCode);
        // Limits typing to the item's asset number length.
        edtCode.setMaxLength(item.getAssetNumberLength());
        final TextView btnAdd = (TextView) getAssetLayout().findViewById(R.id.btnAdd);
        final TextView btnSure = (TextView) getAssetLayout().findViewById(R.id.btnSure);
        final View layoutInput = getAssetLayout().findViewById(R.id.layoutInput);
        final ListView listView = (ListView) getAssetLayout().findViewById(R.id.listView);
        listView.setAdapter(mAssetCodeListAdapter = new BaseAdapterEx3<String>(mContext, R.layout.work_fee_add_jml2_asset_item, mAssetCodeList)
        {
            @SuppressWarnings("NullableProblems")
            @Override
            public void convertView(final ViewHolder holder, final String item)
            {
                // Codes are unique, so indexOf gives this row's own 1-based number.
                holder.getTextView(R.id.txvLabel).setText(String.format("%s. %s", mAssetCodeList.indexOf(item) + 1, item));
                holder.getView(R.id.btnEditor).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Switches to edit mode by keeping the original code in the tag.
                        edtCode.setTag(item);
                        edtCode.setText(item);
                        edtCode.setSelection(item.length());
                        btnSure.setText(R.string.label_edit);
                        layoutInput.setVisibility(View.VISIBLE);
                    }
                });
                holder.getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mContext).setTitle(R.string.label_delete)
                                .setMessage(item)
                                .setNegativeButton(R.string.label_No, null)
                                .setPositiveButton(R.string.label_Yes, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        ToastEx.show(item + " 已删除!");
                                        mAssetCodeList.remove(item);
                                        mAssetCodeListAdapter.refresh();
                                    }
                                }).show();
                    }
                });
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                layoutInput.setVisibility(View.VISIBLE);
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Codes are compared and stored in upper case, so "ab12" and "AB12" count as the
                // same code.
                final String newAssetCode = edtCode.getText().toString().toUpperCase();
                final String itemSign = (String) edtCode.getTag();
                if (TextUtils.isEmptyOrOnlyWhiteSpace(newAssetCode))
                {
                    ToastEx.show("资产编码不能为空!");
                    return;
                }
                //四位或五位编码也允许
                if ((newAssetCode.length() != 4
                        && newAssetCode.length() != 5)
                        && newAssetCode.length() != item.getAssetNumberLength())
                {
                    // Reached only when the length is neither 4, 5 nor the item's configured
                    // length; with a configured length of 8, lengths 4, 5 and 8 pass.
                    ToastEx.showLong(String.format("资产编码的长度必须是%s位", item.getAssetNumberLength()));
                    return;
                }
                // Add mode appends the code unless it already exists.
                if (itemSign == null)//添加模式
                {
                    if (mAssetCodeList.contains(newAssetCode))
                    {
                        ToastEx.show("资产编码不能重复!");
                        return;
                    }
                    mAssetCodeList.add(newAssetCode);
                }
                else//编辑模式
                {
                    // Saving an edit without changes just closes the editor. Changing to a code
                    // another row already holds is refused.
                    if (mAssetCodeList.contains(newAssetCode))
                    {
                        if (newAssetCode.equals(itemSign))
                        {
                            resetCodeEditView();
                            return;
                        }
                        ToastEx.show("资产编码不能重复!");
                        return;
                    }
                    // Replaces the original in place so it keeps its number. If the original was
                    // deleted meanwhile, the new code is appended.
                    int index = mAssetCodeList.indexOf(itemSign);
                    if (index == -1)
                        mAssetCodeList.add(newAssetCode);
                    else
                    {
                        mAssetCodeList.remove(index);
                        mAssetCodeList.add(index, newAssetCode);
                    }
                }
                mAssetCodeListAdapter.refresh();
                resetCodeEditView();
            }

            // Returns to add mode: hides the input, restores the button label, and clears the text
            // and the tag.
            private void resetCodeEditView()
            {
                layoutInput.setVisibility(View.GONE);
                btnSure.setText(R.string.label_add_new);
                edtCode.setText(null);
                edtCode.setTag(null);
            }
        });
    }

    private void onFeeSelectItemClick()
    {
        // A block is required first, because the fee items depend on it. The tree dialog opens at
        // the selected item's node, looked up by ID, and a pick goes through onFeeItemSelected.
        if(mSelectedCustomerBlockInfo == null)
        {
            ToastEx.makeTextAndShowShort("请先选择所属经销商");
            return;
        }
        new TreeDialog(mContext, "请选择", getFeeItemList(), new TreeDialog.OnTreeNodeClickListener()
        {
            @Override
            public void onTreeNodeClick(final TreeNode treeNode)
            {
                onFeeItemSelected((MS175_FeeItemEntity) treeNode.getTag());
            }
        }).show(mSelectedFeeItemList.isEmpty() ? null : mFeeItemIdAndTreeNodeMap.get(TextUtils.valueOfNoNull(mSelectedFeeItemList.get(0).getID())));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Recreates the state store and replays the saved agreement when one is present;
        // onSaveInstanceState wrote that snapshot.
        super.onRestoreInstanceState(savedInstanceState);
        mInnerState = new InnerState(mContext);
        if (getMS174_FeeAgreementEntity() != null)
        {
            restoreView();
        }
    }

    protected void onSave()
    {
        // Builds the agreement, then writes TS69 and RS140 at once, followed by the asset,
        // exchange and detail rows, and the agreement itself last. Each row is saved through its
        // DAO and registered with SyncTaskManager under the agreement TID, then the signature
        // image. Next it starts both upload services, returns RESULT_OK, closes, and opens
        // FeeViewActivity for the new agreement. An exception is logged and shown; rows saved
        // before it stay saved.
        try
        {
            MS174_FeeAgreementEntity agreementEntity = onSave_getMS174_FeeAgreementEntity();
            onSave_TS69(agreementEntity);//费用比例行
            onSave_RS140_List(agreementEntity);//费用与 片区的 对应关系

            TS68_FeeAgreementDtlEntity ts68_feeAgreementDtlEntity = onSave_getTS68_FeeAgreementDtlEntityList(agreementEntity);
            List<TS70_FeeExChangeDtlEntity> changeDtlEntityList = onSave_getTS70_FeeExChangeDtlEntityList(agreementEntity);
            List<MS184_AssetEntity> mAssetEntityList = onSave_getMS184_AssetEntityList(agreementEntity);

            // The asset list is null when the selected item is not an asset item.
            new MS184_AssetEntity.DAO(mContext).save(mAssetEntityList);
            SyncTaskManager.createUploadData(agreementEntity.getTID(), "MS184_Asset", "TID", mAssetEntityList);
            if(changeDtlEntityList != null)
            {
                new TS70_FeeExChangeDtlEntity.DAO(mContext).save(changeDtlEntityList);
                SyncTaskManager.createUploadData(agreementEntity.getTID(), "TS70_FeeExChangeDtl", "TID", changeDtlEntityList);
            }
            if(ts68_feeAgreementDtlEntity != null)
            {
                new TS68_FeeAgreementDtlEntity.DAO(this).save(ts68_feeAgreementDtlEntity);
                SyncTaskManager.createUploadData(agreementEntity.getTID(), "TS68_FeeAgreementDtl", ts68_feeAgreementDtlEntity.getTID());
            }

            new MS174_FeeAgreementEntity.DAO(this).save(agreementEntity);
            SyncTaskManager.createUploadData(agreementEntity.getTID(), "MS174_FeeAgreement", agreementEntity.getTID());

            SyncTaskManager.createUploadImage(agreementEntity.getTID(), agreementEntity.getCusBossSignature());

            SyncService.startUploadDataService(mContext, "FeeAgreement", agreementEntity.getTID());
            SyncService.startUploadImageService(mContext, "FeeAgreementPhoto", agreementEntity.getTID());

            ToastEx.showLong("保存完毕！");
            setResult(RESULT_OK);
            finish();

            FeeViewActivity.startActivity(getApplicationContext(), getWorkTypeKey() , agreementEntity.getTID());
        }
        catch (Exception ex)
        {
            LogEx.e(TAG, "onSave", ex);
            MessageUtils.showErrorMessageBox(this,
                    "保存时出现未知异常",
                    "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" +
                            ex.getMessage(),
                    false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Serialises the form into InnerState with the same builders as onSave and commits it;
        // nothing is written to the database. Each call builds a new agreement TID. The TS68
        // builder may return null, which singletonList keeps, and restoreView_FeeItem skips null
        // entries.
        super.onSaveInstanceState(outState);
        try
        {
            // Created here when missing, so state can be saved without a prior restore.
            if(mInnerState == null)
                mInnerState = new InnerState(mContext);
            MS174_FeeAgreementEntity agreementEntity = onSave_getMS174_FeeAgreementEntity();
            mInnerState.setMS174_FeeAgreementEntity(agreementEntity);
            mInnerState.setTS68_FeeAgreementDtlEntityList(Collections.singletonList(onSave_getTS68_FeeAgreementDtlEntityList(agreementEntity)));
            mInnerState.setTS70_FeeExChangeDtlEntityList(onSave_getTS70_FeeExChangeDtlEntityList(agreementEntity));
            mInnerState.setMS184_AssetEntityList(onSave_getMS184_AssetEntityList(agreementEntity));
            mInnerState.commit();
        }
        catch (Exception ex)
        {
            LogEx.e(TAG, "onSaveInstanceState", ex);
            ToastEx.makeTextAndShowLong("临时保存时出现未知异常" + ex.getMessage());
        }
    }

    private void onSave_RS140_List(MS174_FeeAgreementEntity jml2_Fee)
    {
        // Links the agreement to its block and PinXiang, and the link row reuses the agreement TID
        // as its own. Without a block ID it only logs and writes nothing.
        if(mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getBlockID()))
        {
            LogEx.w(TAG, "onSave_RS140_List", "未保存此表数据因为mSelectedCustomerBlockInfo 为空");
            return;
        }
        RS140_FeeBlockEntity entity = new RS140_FeeBlockEntity();
        entity.setTID(jml2_Fee.getTID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(jml2_Fee.getTID());  //对应的费用协议ID
        entity.setBlockID(mSelectedCustomerBlockInfo.getBlockID());
        entity.setPinXiangID(mSelectedCustomerBlockInfo.getPinXiangID());

        new RS140_FeeBlockEntity.DAO(this).save(entity);
        SyncTaskManager.createUploadData(jml2_Fee.getTID(), "RS140_FeeBlock", entity.getTID());
    }

    private void onSave_TS69(MS174_FeeAgreementEntity jml2_Fee) throws Exception
    {
        // Writes one payment row naming the selected block's dealer, with the amount and config
        // fields left null. Without a dealer it only logs.
        if(mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getDealerID()))
        {
            LogEx.w(TAG, "onSave_TS69", "未保存此表数据因为mSelectedCustomerBlockInfo 为空", JsonUtils.toJson(mSelectedCustomerBlockInfo));
            return;
        }
        TS69_FeePaymentDtlEntity entity = new TS69_FeePaymentDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(jml2_Fee.getTID()); //费用协议ID
        entity.setDealerID(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getDealerID());             //经销商对象ID
        entity.setDealerAmount(null);     //经销商结算金额
        entity.setSelfAmount(null); // 自已承担金额
        entity.setSelfAmountAfter(null);      //折扣后金额
        entity.setFeePaymentConfigID(null); //费用结算配置ID

        new TS69_FeePaymentDtlEntity.DAO(this).save(entity);
        SyncTaskManager.createUploadData(jml2_Fee.getTID(), "TS69_FeePaymentDtl", entity.getTID());
    }

    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException
    {
        // Builds the agreement header with a new random TID. The logged-in account and person
        // become owner and maker, and the current time is both the maker and signing time. The
        // form supplies the number, dates, phone, remark and signature. Type and status are both
        // "01", and the unused amount and score fields stay null.
        MS174_FeeAgreementEntity entity = new MS174_FeeAgreementEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        entity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        entity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setCustomerID(getCustomerId());
        entity.setFeeType("01");// 01  新赠
        entity.setFeeStatus("01");// 新费用，手机上新增的，全部是 01
        entity.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));//协议编码，手机创建时产生.
        entity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        entity.setStartDate(getDBDate(R.id.txvFeeStartDate)); //开始日期
        entity.setEndDate(getDBDate(R.id.txvFeeEndDate)); //结束日期
        entity.setFirstExChangeDate(null); //第一次兑现时间
        entity.setCusBossPhone(TextUtils.valueOfNoNull(getTextView(R.id.edtCustomerTel).getText()));
        // Stores the signature path relative to the image folder; showSignatureImage resolves it
        // back with VSfaConfig.getImageSDFile.
        entity.setCusBossSignature(this.mHandwritingImagePath == null ? null : this.mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), "")); //客户签名图片路径
        entity.setAmount(null);
        entity.setSingleAmount(null); //每月标准兑现金额
        entity.setActivityName(null); //费用项目名称
        entity.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));       //所填的费用 的备注信息
        entity.setPayType(null); //支付 方式  .
        entity.setPayPeriod(null); //是否有支付期限。
        entity.setFeeExChangeCount(null); //兑现次数
        entity.setTargetSocre(null); //总积分 不使用
        entity.setFeeLevelID(null); //不使用
        entity.setFeePaymentConfigID(null); //不使用
        entity.setFactEndDate(null); //费用实际结束时间
        entity.setFactTargetSocre(null); //总积分 不使用

        return entity;
    }

    private List<MS184_AssetEntity> onSave_getMS184_AssetEntityList(MS174_FeeAgreementEntity jml2_Fee)
    {
        // Builds one asset row per entered code, or returns null when no asset item is selected;
        // an asset item with no codes gives an empty list. Every row uses the fee item's TID as
        // asset type, status "02", and the shared new-asset flag in F01.
        final MS175_FeeItemEntity selectedFeeItem = getSelectedFeeItem();
        if (selectedFeeItem == null || !selectedFeeItem.isAsset())
            return null;


        final List<MS184_AssetEntity> assetEntities = new ArrayList<>();
        for (String code : this.mAssetCodeList)
        {
            final MS184_AssetEntity entity = new MS184_AssetEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setIsEnabled("1");
            entity.setAssetNumber(code);
            entity.setAssetTypeID(selectedFeeItem.getTID());
            entity.setAssetName(selectedFeeItem.getFeeItemName());//资产类型名称
            entity.setStatusKey("02");//新增的都是待初始资产
            entity.setBrandTypeKey(null);//新增的都是空
            entity.setDealerID(null);//新增的都是空
            entity.setCustomerID(jml2_Fee.getCustomerID());
            entity.setFirstLaunchDate(null);//新增的都是空
            entity.setLaunchDate(null);//初始前都是空
            entity.setLaunchPersonID(null);//新增的都是空
            entity.setFeeAgreementID(jml2_Fee.getTID());//对应的费用协议ID
            entity.setF01(mIsTheNewAsset ? "1" : "0");//资产是否是新的

            assetEntities.add(entity);
        }
        return assetEntities;
    }

    private TS68_FeeAgreementDtlEntity onSave_getTS68_FeeAgreementDtlEntityList(MS174_FeeAgreementEntity jml2_Fee) throws Exception
    {
        // Builds the single detail row for the selected fee item, with its count, position key (or
        // an empty string) and remark. Returns null when no item is selected or its count is 0 or
        // less.
        final MS175_FeeItemEntity selectedFeeItem = getSelectedFeeItem();
        if(selectedFeeItem == null)
            return null;
        final String feeItemID = selectedFeeItem.getTID();
        final double feeItemCount = Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemID), 0);
        if(feeItemCount <= 0)
            return null;

        TS68_FeeAgreementDtlEntity entity = new TS68_FeeAgreementDtlEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setFeeAgreementID(jml2_Fee.getTID()); //对应的费用协议ID
        entity.setFeeItemID(feeItemID);
        entity.setCount(mFeeItemIdAndCountValueMap.get(feeItemID));
        entity.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(feeItemID) != null
                            ? mFeeItemIdAndPositionInfoValueMap.get(feeItemID).getKey()
                            : "");
        entity.setRemark(mFeeItemIdAndRemarkValueMap.get(feeItemID));
        entity.setAmount("0");        //费用项目合计金额。不使用
        entity.setUnitScore(null);//单价标准，不使用
        entity.setTargetSocre(null); //目标分值数 不使用
        entity.setIsUnqualified(null); //是否达标  不使用
        entity.setSingleAmount(null); //每月标准兑现金额 不使用

        return entity;
    }

    private List<TS70_FeeExChangeDtlEntity> onSave_getTS70_FeeExChangeDtlEntityList(MS174_FeeAgreementEntity jml2_Fee) throws Exception
    {
        // Builds one exchange row per plan month, all for the first selected product. The count is
        // the month's value truncated to two places, and the standard count is copied as stored.
        // MonthID drops the dash, so "yyyy-MM" becomes "yyyyMM". No selected product gives an
        // empty list.
        if(this.mSelectedDuiXianProductList.isEmpty())
            return new ArrayList<>();

        final MS177_FeeProductEntity productEntity = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(0).getTag();

        final List<TS70_FeeExChangeDtlEntity> exChangeDtlEntities = new ArrayList<>();
        for (DuiXianEntity duiXianEntity : mDuiXianPlanList)
        {
            TS70_FeeExChangeDtlEntity entity = new TS70_FeeExChangeDtlEntity();
            entity.setTID(RandomUtils.getRrandomUUID());
            entity.setIsDelete("0");
            entity.setFeeItemID(getSelectedFeeItem() == null ? null : getSelectedFeeItem().getTID());
            entity.setFeeAgreementID(jml2_Fee.getTID());     //费用协议主表的ID
            entity.setFeeProductID(productEntity.getTID());     //兑现产品的ID
            entity.setProductName(productEntity.getProductName());
            entity.setPrice(NumberFormatUtils.getPrice(productEntity.getPrice()));
            entity.setCount(NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date), 2));
            entity.setStandardCount(mSelectedDuiXianMonthAndStandardCountValueMap.get(duiXianEntity.Date));
            // Multiplies the formatted price and count strings, so the amount matches the values
            // stored in those two fields.
            entity.setAmount(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(entity.getPrice(), 0).multiply(Utils.obj2BigDecimal(entity.getCount(), 0))));
            entity.setMonthID(duiXianEntity.Date.replace("-", ""));

            exChangeDtlEntities.add(entity);
        }

        return exChangeDtlEntities;
    }

    /**
     * 刷新兑现方案的数量值，
     */
    private void refreshDuiXianPlan()
    {
        // Recomputes every month from scratch, replacing manual edits. With a selected item, a
        // count and a non-negative standard, each month gets count times standard. That result is
        // capped at the standard max when the max is above 0, and multiplied by the item's ratio
        // in its special months. Count 3 with standard 2 gives 6, a cap of 5 lowers it to 5, and
        // ratio 1.5 makes a special month 7.50.
        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        // The label lets the negative-standard case skip the computation while still refreshing
        // the total and the list below.
        FeeItem:
        if (!mFeeItemIdAndCountValueMap.isEmpty() && !mSelectedFeeItemList.isEmpty())
        {
            if(mSelectedFeeItemStandardCount < 0)
            {
                break FeeItem;
            }
            boolean isNeedUseRatio = false;
            BigDecimal ratio = BigDecimal.ZERO;
            final MS175_FeeItemEntity selectedFeeItem = getSelectedFeeItem();
            if(selectedFeeItem != null)
            {
                ratio = Utils.obj2BigDecimal(selectedFeeItem.getConfigObject().getRatio(), 0);
                // The ratio applies only when the item lists special months and the ratio is above
                // 0.
                isNeedUseRatio = selectedFeeItem.getConfigObject().getSpecialMonthList().size() > 0 && ratio.doubleValue() > 0;
            }


            //兑现数量是跟费用场景的数量项配合使用的，全部月份都是此数量，默认都是当前选中的费用场景的第一个
            BigDecimal newCount = Utils.obj2BigDecimal(mFeeItemIdAndCountValueMap.values().iterator().next(), 0)
                    .multiply(Utils.obj2BigDecimal(mSelectedFeeItemStandardCount, 0));
            // Only a positive standard max caps the count; -1 means no cap.
            if(mSelectedFeeItemStandardMaxCount > 0)
            {
                BigDecimal maxCount = Utils.obj2BigDecimal(mSelectedFeeItemStandardMaxCount, 0);
                if(newCount.doubleValue() > maxCount.doubleValue())
                {
                    newCount = maxCount;
                }
            }
            for (DuiXianEntity entity : mDuiXianPlanList)
            {
                String newCountNumberStr;
                // The month number comes from the last two characters of the "yyyy-MM" date, so a
                // date ending in "-07" gives 7, which is then looked up in the special month list.
                if(!isNeedUseRatio || !selectedFeeItem.getConfigObject().getSpecialMonthList().contains(Utils.obj2int(entity.Date.substring(entity.Date.length() - 2), -1)))
                {
                    newCountNumberStr = NumberFormatUtils_getRoundPoint(newCount, 2);
                }
                else
                {
                    BigDecimal specialCount = newCount.multiply(ratio);
                    newCountNumberStr = NumberFormatUtils_getRoundPoint(specialCount, 2);
                }
                mSelectedDuiXianMonthAndCountValueMap.put(entity.Date, newCountNumberStr);
                // Both maps get the same value, so each month's standard, and with it its cap,
                // equals the computed count.
                mSelectedDuiXianMonthAndStandardCountValueMap.put(entity.Date, newCountNumberStr);
            }
            // With a ratio above 1, a special month can exceed the cap from getMaxCount: 7.50
            // against a max of 5 shows the over-limit toast.
            checkDuiXianProductCountIsValid();
        }
        refreshDuiXianTotalCount();
        if(mAdapterDuiXianPlan != null)
        {
            mAdapterDuiXianPlan.refresh();
        }
    }

    protected void refreshDuiXianTotalCount()
    {
        // Sums every month's value, counting unparsable text as 0, and shows the total truncated
        // to two places.
        BigDecimal countTotal = BigDecimal.ZERO;
        for (Map.Entry<String, String> entry : mSelectedDuiXianMonthAndCountValueMap.entrySet())
        {
            countTotal = countTotal.add(Utils.obj2BigDecimal(entry.getValue(), 0));
        }
        getTextView(R.id.txvProductCount).setText(NumberFormatUtils_getRoundPoint(countTotal, mDuiXianProductCountDigits));
    }

    private String restoreData_DuiXianProduct_getDateByMonthID(String monthID)
    {
        // Turns a stored "yyyyMM" month ID back into the "yyyy-MM" key used by the plan maps; the
        // ID must have at least six characters.
        return monthID.substring(0, 4) + "-" + monthID.substring(4, 6); //yyyy-MM
    }

    protected void restoreView()
    {
        // Replays a saved snapshot in dependency order. The block comes before the fee item, since
        // getFeeItemList needs it. The dates come before the exchange product, because
        // computeDuiXianCount rebuilds the plan that restoreView_DuiXianProduct then replaces. The
        // fee item comes before the asset codes, which need the selected item.
        getTextView(R.id.edtFeeNumber).setText(getMS174_FeeAgreementEntity().getFeeNumber());
        getTextView(R.id.edtRemark).setText(getMS174_FeeAgreementEntity().getRemark());

        restoreView_Block();
        restoreView_DateInput();
        restoreView_FeeItem();
        restoreView_Asset();
        restoreView_DuiXianProduct();

        getTextView(R.id.edtCustomerTel).setText(getMS174_FeeAgreementEntity().getCusBossPhone());
        showSignatureImage();
    }

    protected void restoreView_Asset()
    {
        // Codes are restored only for an asset item, and mIsTheNewAsset ends up as the flag of the
        // last asset in the list.
        MS175_FeeItemEntity feeItemData = getSelectedFeeItem();
        if (feeItemData == null || !feeItemData.isAsset())
            return;
        List<MS184_AssetEntity> assets = getMS184_AssetEntityList();
        if(assets != null && !assets.isEmpty())
        {
            for(MS184_AssetEntity asset : assets)
            {
                this.mIsTheNewAsset= "1".equals(asset.getF01());
                this.mAssetCodeList.add(asset.getAssetNumber());
            }
            if(mAssetCodeListAdapter != null)
                mAssetCodeListAdapter.refresh();
        }
    }

    protected void restoreView_Block()
    {
        // Looks up the block saved for this agreement. If there is none, the current selection is
        // kept.
        KeyValueEntity blockIdAndNameByFeeId = RS140_FeeBlockEntity.DAO.getBlockIdAndNameByFeeId(getMS174_FeeAgreementEntity().getTID());
        if(blockIdAndNameByFeeId != null)
        {
            // Uses the same work-type rule as getFeeItemList to decide whether the block comes
            // from the temporary block list or from the block table together with its dealer.
            if(isFromWorkTypeKey_04_检核 && !isLocalCustomer)
            {
                mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfoTempState().getCustomerBlockInfoByBlockId(blockIdAndNameByFeeId.getKey());
            }
            else
            {
                mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfo(blockIdAndNameByFeeId,
                        MS320_BlockEntity.DAO.getDealerIdAndNameByBlockId(blockIdAndNameByFeeId.getKey()));
            }
        }

        getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getDealerName());
    }

    private void restoreView_DateInput()
    {
        // Stored dates are converted back to the "yyyy-MM-dd" display form, and
        // computeDuiXianCount then rebuilds the plan for them.
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(), "yyyy-MM-dd"));
        getTextView(R.id.txvFeeEndDate).setText(VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(), "yyyy-MM-dd"));
        computeDuiXianCount();
    }

    protected void restoreView_DuiXianProduct()
    {
        // Restores the product and monthly counts from the saved exchange rows, skipping products
        // no longer in the enabled list. The plan is then rebuilt from the saved months alone,
        // sorted and numbered from 1. With no saved rows, the product and counts are cleared and
        // the plan from restoreView_DateInput stays.
        mSelectedDuiXianProductList.clear();
        mSelectedDuiXianMonthAndCountValueMap.clear();
        mSelectedDuiXianMonthAndStandardCountValueMap.clear();
        final List<TS70_FeeExChangeDtlEntity> dtlEntityList = getTS70_FeeExChangeDtlEntityList();
        if(dtlEntityList.isEmpty())
        {
            return;
        }

        final Map<String, NLevelRecyclerTreeView.NLevelTreeNode> idAndDuiXianNodeMap = new HashMap<>();
        for (NLevelRecyclerTreeView.NLevelTreeNode node : getDuiXianProductItemList())
        {
            idAndDuiXianNodeMap.put(((MS177_FeeProductEntity)node.getTag()).getTID(), node);
        }

        for (TS70_FeeExChangeDtlEntity dtlEntity : dtlEntityList)
        {
            NLevelRecyclerTreeView.NLevelTreeNode duiXianProductNode = idAndDuiXianNodeMap.get(dtlEntity.getFeeProductID());
            if(duiXianProductNode == null)
                continue;

            // Several months share one product, so it is added only once.
            if(!mSelectedDuiXianProductList.contains(duiXianProductNode))
                mSelectedDuiXianProductList.add(duiXianProductNode);

            final MS177_FeeProductEntity productEntity = (MS177_FeeProductEntity) duiXianProductNode.getTag();

            mSelectedDuiXianMonthAndCountValueMap.put(restoreData_DuiXianProduct_getDateByMonthID(dtlEntity.getMonthID()),  dtlEntity.getCount());
            mSelectedDuiXianMonthAndStandardCountValueMap.put(restoreData_DuiXianProduct_getDateByMonthID(dtlEntity.getMonthID()),  dtlEntity.getStandardCount());

        }

        //初始化兑现数量，一般是被动调用
        {
            mDuiXianPlanList.clear();
            List<String> monthIDs = new ArrayList<>(mSelectedDuiXianMonthAndCountValueMap.keySet());
            // "yyyy-MM" text sorts in calendar order, so the string sort gives chronological rows.
            Collections.sort(monthIDs);
            for (int i = 0; i < monthIDs.size(); i++)
            {
                DuiXianEntity item = new DuiXianEntity();
                item.Index = i + 1;
                item.Date = monthIDs.get(i);
                mDuiXianPlanList.add(item);
            }
        }
        // The row count now follows the restored months rather than the date range.
        mMaxExchangeCount = mDuiXianPlanList.size();
        if(mAdapterDuiXianPlan !=null)
            mAdapterDuiXianPlan.refresh();
        refreshDuiXianTotalCount();
    }

    protected void restoreView_FeeItem()
    {
        // Reselects each saved fee item through onFeeItemSelected, then overwrites the defaults it
        // set with the saved count, position and remark. Null entries and items missing from the
        // current block's list are skipped.
        List<TS68_FeeAgreementDtlEntity> feeItemList = getTS68_FeeAgreementDtlEntityList();
        for (TS68_FeeAgreementDtlEntity item : feeItemList)
        {
            if (item == null)
                continue;
            MS175_FeeItemEntity feeItemData = restoreView_FeeItem_getFeeItemEntity(item.getFeeItemID());
            if (feeItemData == null )
                continue;

            onFeeItemSelected(feeItemData);
            // Must follow onFeeItemSelected, which clears these maps and puts a count of "1".
            this.mFeeItemIdAndCountValueMap.put(item.getFeeItemID(), item.getCount());
            // The display name is looked up from the stored position key.
            this.mFeeItemIdAndPositionInfoValueMap.put(item.getFeeItemID(),
                    new KeyValueEntity(item.getPlaceInfo(), MS175_FeeItemEntity.getPositionDescDisplayNameByKey(item.getPlaceInfo())));
            this.mFeeItemIdAndRemarkValueMap.put(item.getFeeItemID(), item.getRemark());
        }
        if(mAdapterFeiYongXingShi != null )
        {
            mAdapterFeiYongXingShi.refresh();
        }
    }

    protected MS175_FeeItemEntity restoreView_FeeItem_getFeeItemEntity(String feeItemID)
    {
        // Finds the fee item by TID in the current block's item map, and returns null when it is
        // not there.
        MS175_FeeItemEntity feeItemEntity = getFeeItemIdAndEntityMap().get(feeItemID);

        if (feeItemEntity == null)
            return null;

        return feeItemEntity;
    }

    private void showDateTimePicker(final View v)
    {
        // Opens a date picker on the tapped field, starting from the field's text. The picked text
        // is written first. When a fee item is selected and the date is after its maximum end
        // date, a toast shows and the picker reopens; otherwise the plan is recomputed. Both date
        // fields share this method, so the maximum applies to the start date as well.
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener()
        {
            @Override
            public void onDateTimePicked(Calendar calendar, String dateStr)
            {
                ((TextView) v).setText(dateStr);
                MS175_FeeItemEntity selectedFeeItem = FeeAddActivity.this.getSelectedFeeItem();
                if(selectedFeeItem != null)
                {
                    Calendar maxCalendar = selectedFeeItem.getConfigObject().getMaxEndDate();
                    if(maxCalendar != null && calendar.after(maxCalendar))
                    {
                        ToastEx.show(String.format("结束日期不能超过%s", DateTimeUtils.getFormatedDateTime("yyyy年MM月dd日", maxCalendar)));
                        showDateTimePicker(v);
                        return;
                    }
                }
                computeDuiXianCount();
            }
        }).setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(((TextView) v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
    }

    protected void showSignatureImage()
    {
        // Takes the relative signature path from the restored agreement and shows the image from
        // the image folder when the path is not blank.
        final ImageView imgSignature = getImageView(R.id.imgSignature);
        this.mHandwritingImagePath = getMS174_FeeAgreementEntity().getCusBossSignature();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(this.mHandwritingImagePath))
            ImageUtils.setImageViewBitmap(imgSignature, VSfaConfig.getImageSDFile(this.mHandwritingImagePath).getAbsolutePath());
    }

    /**
     * One row of the monthly plan. It is an inner class so getMaxCount can read the activity's
     * current standards.
     */
    class DuiXianEntity
    {
        /**
         * Index is the 1-based row number, and Date is the "yyyy-MM" month that also keys the
         * monthly count maps.
         */
        int Index;
        String Date;

        public BigDecimal getMaxCount()
        {
            // Cap for this month: its standard count, lowered to the standard max when that max is
            // above 0. Standard 6 with max 5 gives 5, standard 4 gives 4, and a missing standard
            // gives 0.
            BigDecimal tempStandardCount = Utils.obj2BigDecimal(mSelectedDuiXianMonthAndStandardCountValueMap.get(Date), 0);
            if(mSelectedFeeItemStandardMaxCount > 0 && tempStandardCount.doubleValue() > mSelectedFeeItemStandardMaxCount)
            {
                return BigDecimal.valueOf(mSelectedFeeItemStandardMaxCount);
            }
            return tempStandardCount;
        }
    }

    /**
     * Keeps the snapshot in BaseState, with each part stored as a JSON string. Getters deserialise
     * lazily on first use and cache the result. Setters update both the cache and the stored
     * string, and commit persists them.
     */
    static class InnerState extends BaseState
    {
        public InnerState(Context context)
        {
            // The store is named after the context's runtime class, so a subclass reads and writes
            // its own store.
            super(context, context.getClass().getName());
        }

        protected MS174_FeeAgreementEntity mMS174_FeeAgreementEntity;
        public MS174_FeeAgreementEntity getMS174_FeeAgreementEntity()
        {
            if(mMS174_FeeAgreementEntity == null)
            {
                // JsonUtils receives a new empty entity as the fallback value.
                mMS174_FeeAgreementEntity = JsonUtils.fromJson(super.getString("mMS174_FeeAgreementEntity", null), new MS174_FeeAgreementEntity());
            }
            return mMS174_FeeAgreementEntity;
        }

        public void setMS174_FeeAgreementEntity(final MS174_FeeAgreementEntity MS174FeeAgreementEntity)
        {
            mMS174_FeeAgreementEntity = MS174FeeAgreementEntity;
            super.putString("mMS174_FeeAgreementEntity", JsonUtils.toJson(MS174FeeAgreementEntity));
        }

        private List<TS68_FeeAgreementDtlEntity> mTS68_FeeAgreementDtlEntityList;
        public List<TS68_FeeAgreementDtlEntity> getTS68_FeeAgreementDtlEntityList()
        {
            if(mTS68_FeeAgreementDtlEntityList == null)
            {
                // Each list getter passes an empty list to JsonUtils as the fallback value.
                mTS68_FeeAgreementDtlEntityList = JsonUtils.fromJson(super.getString("mTS68_FeeAgreementDtlEntityList", null), new TypeToken<ArrayList<TS68_FeeAgreementDtlEntity>>() {}.getType(), new ArrayList<TS68_FeeAgreementDtlEntity>());
            }
            return mTS68_FeeAgreementDtlEntityList;
        }

        public void setTS68_FeeAgreementDtlEntityList(final List<TS68_FeeAgreementDtlEntity> TS68FeeAgreementDtlEntityList)
        {
            mTS68_FeeAgreementDtlEntityList = TS68FeeAgreementDtlEntityList;
            super.putString("mTS68_FeeAgreementDtlEntityList", JsonUtils.toJson(TS68FeeAgreementDtlEntityList));
        }

        private List<TS70_FeeExChangeDtlEntity> mTS70_FeeExChangeDtlEntityList;
        public List<TS70_FeeExChangeDtlEntity> getTS70_FeeExChangeDtlEntityList()
        {
            if(mTS70_FeeExChangeDtlEntityList == null)
            {
                mTS70_FeeExChangeDtlEntityList = JsonUtils.fromJson(super.getString("mTS70_FeeExChangeDtlEntityList", null), new TypeToken<ArrayList<TS70_FeeExChangeDtlEntity>>() {}.getType(), new ArrayList<TS70_FeeExChangeDtlEntity>());
            }
            return mTS70_FeeExChangeDtlEntityList;
        }

        public void setTS70_FeeExChangeDtlEntityList(final List<TS70_FeeExChangeDtlEntity> TS70FeeExChangeDtlEntityList)
        {
            mTS70_FeeExChangeDtlEntityList = TS70FeeExChangeDtlEntityList;
            super.putString("mTS70_FeeExChangeDtlEntityList", JsonUtils.toJson(TS70FeeExChangeDtlEntityList));
        }

        private List<MS184_AssetEntity> mMS184_AssetEntityList;
        public List<MS184_AssetEntity> getMS184_AssetEntityList()
        {
            if(mMS184_AssetEntityList == null)
            {
                mMS184_AssetEntityList = JsonUtils.fromJson(super.getString("mMS184_AssetEntityList", null), new TypeToken<ArrayList<MS184_AssetEntity>>() {}.getType(), new ArrayList<MS184_AssetEntity>());
            }
            return mMS184_AssetEntityList;
        }

        public void setMS184_AssetEntityList(final List<MS184_AssetEntity> MS184_AssetEntityList)
        {
            mMS184_AssetEntityList = MS184_AssetEntityList;
            super.putString("mMS184_AssetEntityList", JsonUtils.toJson(MS184_AssetEntityList));
        }
    }
}
