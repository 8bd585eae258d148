/*
 * Drives a form that creates one fee agreement for the customer whose id and name arrive as intent
 * extras. Chosen fee items form the top level of a two-level tree, and their children are exchange
 * products or one empty placeholder. Counts, remarks, locations, cash amounts and product counts
 * live in maps keyed by item id or "itemId|productId", not in the recycled rows. Edits to the
 * amount map go through a registered observer to refreshTotalAmount, which rebuilds the payment
 * schedule, and date edits first pass through computeDuiXianCount to bound the selectable pay
 * count. Saving validates, asks for confirmation, writes the agreement with its item and product
 * rows, and queues them for upload.
 */
package net.fentalio.vsfa.v113v.fee.bx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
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
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.FeeInitFactory;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.jmlyp.HandwritingActivity;

/**
 * Every selection and edit is kept in the fields and maps below, so redrawing a row never loses
 * data; rows are rebuilt from those maps each time they are bound.
 */
public class FeeAddActivity extends VSfaBaseActivity {
    private static final String TAG = "FeeAddActivity";


    /**
     * Tree adapter over mSelectedFeeItemList; any code that changes the list or a node's children
     * must call refresh() on it before the change shows.
     */
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;
    /**
     * Cache filled on first use by getFeeItemList; it stays null until the fee item dialog is
     * first opened.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;
    /**
     * Highest pay count offered by onFeePayCountClick, recomputed by computeDuiXianCount from the
     * start and end dates; it is set to 0 when either date is empty or the end precedes the start,
     * which leaves the count dialog with no choices.
     */
    protected int mMaxExchangeCount;

    /**
     * Pay period; the constructor sets key "02" and only the deprecated onFeePayPeriodClick
     * changes it, yet checkIsOk still requires it non-null and onSave_getMS174_FeeAgreementEntity
     * stores its key.
     */
    @Deprecated
    protected KeyValueEntity mSelectedFeePayPeriod;//赠送期次
    /**
     * Pay type; key "02" makes isDuiXianCash true and shows per-item amount fields, key "01" shows
     * the exchange product list under each item. It starts as "01".
     */
    protected KeyValueEntity mSelectedFeePayType;//兑现方式
    /**
     * Selected number of payments; it stays null until picked, and computeDuiXianCount resets it
     * to null whenever its key exceeds mMaxExchangeCount, which empties the schedule.
     */
    protected KeyValueEntity mSelectedFeePayCount;//赠送次数
    /**
     * Level-0 tree nodes whose tags are MS175_FeeItemEntity; the same list backs the tree adapter,
     * validation, totals and saving.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>();
    /**
     * Schedule rows shown by mAdapterDuiXianPlan; when not empty, index 0 is always a header
     * entity whose Amount is null, followed by one row per payment.
     */
    protected final List<FeeAddActivity.DuiXianEntity> mDuiXianPlanList = new ArrayList<>();
    protected BaseAdapterEx3<FeeAddActivity.DuiXianEntity> mAdapterDuiXianPlan;
    /**
     * Absolute path of the signature image returned by HandwritingActivity; it remains null until
     * a signature is captured.
     */
    protected String mHandwritingImagePath;
    /**
     * Only this map has an observer registered (in initData), so only amount edits trigger an
     * automatic recount of the total and the schedule.
     */
    protected final HashMapObservable<String, String> mFeeItemIdAndAmountValueMap = new HashMapObservable<String, String>();//费用项目ID对应的兑现金额
    protected final HashMapObservable<String, String> mFeeItemIdAndCountValueMap = new HashMapObservable<String, String>();//费用项目ID对应的数量
    protected final HashMapObservable<String, KeyValueEntity> mFeeItemIdAndPositionInfoValueMap = new HashMapObservable<String, KeyValueEntity>();//费用项目ID对应的位置描述
    protected final HashMapObservable<String, String> mFeeItemIdAndRemarkValueMap = new HashMapObservable<String, String>();//费用项目ID对应的备注
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mMS177_FeeProductEntityList;
    /**
     * Keys come from getFeeItemIdWithPidKey, so the same product chosen under two fee items keeps
     * two separate counts.
     */
    protected final HashMapObservable<String, String> mFeeItemIdWithPidAndCountValueMap = new HashMapObservable<String, String>();//key为 费用项目ID|兑现物品ID，value为兑现物品的数量
    private final int mDuiXianProductCountDigits;

    /**
     * Defaults are set before onCreate so initView can show the pay type label; the count stays
     * null, so no schedule exists until a count is picked.
     */
    public FeeAddActivity() {
        mDuiXianProductCountDigits = 0;
        mSelectedFeePayPeriod = new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("02"));
        mSelectedFeePayType = new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("01"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the observer is registered before any field is bound, the views must
        // exist before refreshTotalAmount writes txvTotalAmount, and the final refreshTotalAmount
        // also rebuilds the schedule once every adapter is in place.
        initData();
        initView();
        refreshTotalAmount();
    }

    /**
     * Any change to the amount map, including clearing or invalidation, recomputes the total,
     * which in turn rebuilds the schedule.
     */
    private void initData() {
        //兑现金额变化时重新统计总金额
        mFeeItemIdAndAmountValueMap.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshTotalAmount();
            }

            @Override
            public void onInvalidated() {
                // Invalidation is handled like a change, so the total is recomputed either way.
                onChanged();
            }
        });
    }

    private void initView()
    {
        setContentView(R.layout.work_fee_add);
        initView_TitleBar();
        // The agreement number is prefilled from VSfaConfig.getSerialNumber() and stays editable;
        // checkIsOk only rejects it when blank.
        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        getTextView(R.id.txvFeePayType).setText(mSelectedFeePayType==null?"":mSelectedFeePayType.getValue());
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
        // The date inputs are set up before the schedule list, so the computeDuiXianCount call
        // inside them runs while mAdapterDuiXianPlan is still null; computeDuiXianList guards
        // against that.
        initView_DateInput();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianPlan();
        initView_Signature();
    }

    private void initView_TitleBar(){
        // The customer name from the intent is put into the title; a null extra is formatted as
        // the text "null".
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)",getCustomerName()));
        getTextView(R.id.txvTitle).setPadding(ScreenUtils.dip2px(48.0F),0,ScreenUtils.dip2px(52.0F),0);
        getTextView(R.id.txvTitle).setSingleLine(true);
        getTextView(R.id.txvTitle).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // Marquee scrolling needs single-line text and focus, set on the lines around this; a
        // repeat limit of -1 keeps the title scrolling without end.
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
                // Validation runs before the confirmation dialog, so onSave is only reached with a
                // complete form and the user's explicit Yes.
                if (!checkIsOk()) return;
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.label_save)
                        .setCancelable(true)
                        .setMessage("确认保存？")
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes,new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSave();
                            }
                        })
                        .create().show();
            }
        });

        // Only the first right-hand button, used for saving, stays on this screen.
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
    }

    private void initView_DateInput() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(v);
            }
        };
        // Sign and start dates default to today's date from VSfaInnerClock in "yyyy-MM-dd", the
        // same pattern getDBDate parses back.
        getTextView(R.id.txvFeeSignDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvFeeSignDate).setOnClickListener(onClickListener);

        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvFeeStartDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sign and end dates, a new start date also moves the first payment
                // date, because the earliest allowed first payment depends on it.
                new DateTimePicker2(mActivity, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String showText) {
                        ((TextView)v).setText(showText);
                        // Any earlier first payment choice is overwritten with start plus one
                        // month; computeDuiXianCount then rebuilds the schedule from that new
                        // date.
                        getTextView(R.id.txvFeeFirstPayDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", getDefaultFirstPayDate(calendar)));
                        computeDuiXianCount();
                    }
                })
                        .setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(((TextView)v).getText())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });
        //默认的结束日期为一个月后的前一天
        Calendar endCalendar = VSfaInnerClock.getCurrentCalendar();

        // Default end is one month later minus one day: from the 15th of a month this gives the
        // 14th of the next month, and computeDuiXianCount then yields a maximum of one payment.
        endCalendar.add(Calendar.MONTH,1);
        endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", endCalendar));


        getTextView(R.id.txvFeeEndDate).setOnClickListener(onClickListener);
        // The pay count is still null here, so this call only sets mMaxExchangeCount; the schedule
        // stays empty.
        computeDuiXianCount();
        //默认首次兑现日为开始日期后一个月
        getTextView(R.id.txvFeeFirstPayDate).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", getDefaultFirstPayDate(VSfaInnerClock.getCurrentCalendar())));
        getTextView(R.id.txvFeeFirstPayDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeeFirstPayDateClick();
            }
        });
    }

    /**
     * 获取默认的首次兑现时间，为某时间的后一个月
     */
    private Calendar getDefaultFirstPayDate(Calendar calendar) {
        // A fresh calendar receives the input's millis so the caller's Calendar is not changed;
        // adding a month clamps to the shorter month, so the 31st followed by a 30-day month gives
        // the 30th.
        Calendar defaultFirstPayCalendar = VSfaInnerClock.getCurrentCalendar();
        defaultFirstPayCalendar.setTimeInMillis(calendar.getTimeInMillis());
        defaultFirstPayCalendar.add(Calendar.MONTH,1);
        return defaultFirstPayCalendar;
    }

    private void initView_Signature() {
        // Whether a signature is shown comes from CM01_LesseeCM; the same flag later makes the
        // signature mandatory in checkIsOk.
        getView(R.id.layoutSignature).setVisibility(CM01_LesseeCM.isNeedShowHandwritingAtFee()?View.VISIBLE:View.GONE);
        getView(R.id.layoutSignature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, HandwritingActivity.class), new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, Intent data) {
                        // The path is stored and shown only when the callback's code equals
                        // RESULT_OK and an intent came back; otherwise an earlier signature is
                        // kept.
                        if (requestCode == RESULT_OK//保存
                                && data != null) {
                            String fileName = data.getStringExtra("HandwritingImageAbsolutePath");
                            mHandwritingImagePath = fileName;
                            ImageUtils.setImageViewBitmap(getImageView(R.id.imgSignature), fileName);
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the fee item tree: the picker opens from txvFeeSelectItem, and the tree is set to be
     * non-scrollable with an empty view.
     */
    private void initView_ListView_FeiYongXingShi() {//费用行使
        getTextView(R.id.txvFeeSelectItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeeSelectItemClick();
            }
        });
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setVisibility(View.VISIBLE);
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setNoScrollable(true);
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setEmptyView(findViewById(android.R.id.empty));
        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setAdapter(mAdapterFeiYongXingShi = initView_ListView_FeiYongXingShi_getAdapter());

        ((NLevelRecyclerTreeView)getView(android.R.id.list)).setOnTreeNodeClickListener(new NLevelRecyclerTreeView.OnTreeNodeClickListener() {
            // Every node click reports itself as handled, and no action is taken on it.
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView nLevelRecyclerTreeView, NLevelRecyclerTreeView.NLevelTreeNode node) {
                return true;
            }
        });
    }

    /**
     * The returned adapter picks a layout for each node by tree level and fills it in from the
     * shared maps.
     */
    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter(){
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(FeeAddActivity.this,mSelectedFeeItemList)
        {

            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode node, int itemViewLayoutResourceId) {
                // The layout id chosen by getItemViewLayoutResourceId picks the binder; the
                // placeholder layout needs no data, and any other id throws.
                switch (itemViewLayoutResourceId) {
                    case R.layout.work_fee_add_listitem:
                        convertView_MS175_FeeItemEntity(viewHolder, node);
                        break;
                    case R.layout.work_fee_add_duixian_product_listitem:
                        convertView_DuiXianProduct(viewHolder, node);
                        break;
                    case R.layout.work_fee_add_duixian_product_empty:
                        break;
                    default:
                        throw new RuntimeException();
                }
            }
            // Binds one fee item row. Every field first loads its value from a map keyed by the
            // item's TID and is then hooked so edits write back, which keeps recycled rows from
            // showing another item's values.
            private void convertView_MS175_FeeItemEntity(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
                viewHolder.getTextView(R.id.txvName).setText(item.getFeeItemName());

                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(item.getFeeItemName())
                                .setCancelable(true)
                                .setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes,new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the tree node is removed; map entries for this item
                                        // remain but drop out of the total, because
                                        // refreshTotalAmount sums only selected nodes.
                                        mSelectedFeeItemList.remove(node);
                                        mAdapterFeiYongXingShi.refresh();
                                        refreshTotalAmount();
                                    }
                                })
                                .create().show();
                    }
                });

                // The second line joins the item number and remark with two full-width spaces; a
                // null value is formatted as "null".
                viewHolder.getTextView(R.id.txvRemark).setText(String.format("%s　　%s", item.getFeeItemNumber(), item.getRemark()));
                ///--------------------------位置描述-----------------
                viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(mFeeItemIdAndPositionInfoValueMap.get(item.getTID())==null?null : mFeeItemIdAndPositionInfoValueMap.get(item.getTID()).getValue());
                // The location is chosen from a dialog, not typed; the choice is kept in
                // mFeeItemIdAndPositionInfoValueMap, and only its key is saved.
                viewHolder.getView(R.id.layout_fee_item_location_desc).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        convertView_MS175_FeeItemEntity_OnLocationDescClick(viewHolder, item);

                    }
                });

                // The unit is shown in parentheses after the count field.
                viewHolder.getTextView(R.id.txvUnit).setText(String.format("(%s)", item.getUnit()));
                ///----------数量--------------
                final int digits=item.getDigitsAsNumber();
                ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setDecimalPlaces(digits);
                // With 0 digits the count field takes whole numbers only; any other digit count
                // allows a decimal point, and EditTextEx2 gets the same digit count as its decimal
                // place limit.
                if (digits==0){
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }else {
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL| InputType.TYPE_CLASS_NUMBER);//带小数点的数字
                }
                // A stored count that is not blank is passed through NumberUtils.getRoundPoint
                // with this item's digits and written back before the field shows it, so the map
                // and the field match.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID()))){
                    mFeeItemIdAndCountValueMap.put(item.getTID(), NumberUtils.getRoundPoint(mFeeItemIdAndCountValueMap.get(item.getTID()), digits));
                }
                // The count field now shows and updates mFeeItemIdAndCountValueMap under this
                // item's TID.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndCountValueMap,(EditText)viewHolder.getView(R.id.edtCount));
                // The minus button subtracts one and ignores results below zero, so 0.5 stays 0.5
                // instead of turning into -0.5.
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 view = (EditTextEx2)viewHolder.getView(R.id.edtCount);
                        BigDecimal newValBigDecimal = Utils.obj2BigDecimal(view, 0.0).subtract(BigDecimal.ONE);
                        if(newValBigDecimal.doubleValue()>=0){
                            view.setText(NumberUtils.getRoundPoint(newValBigDecimal, digits));
                        }
                    }
                });
                // Plus adds one with no upper bound and keeps the item's digit count; writing the
                // field also fires its watcher, which updates the map.
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 view = (EditTextEx2)viewHolder.getView(R.id.edtCount);
                        view.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(view, 0.0).add(BigDecimal.ONE), digits));
                    }
                });

                ///-------------备注------------
                // The remark field's tag is set by its first binding below, so the alignment
                // watcher is added only once per recycled field.
                if (viewHolder.getEditText(R.id.edtFeeItemRemark).getTag() == null) {
                    FeeAddActivity.initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(viewHolder.getEditText(R.id.edtFeeItemRemark));
                }
                // The remark field is bound to mFeeItemIdAndRemarkValueMap in the same way as the
                // count.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndRemarkValueMap, viewHolder.getEditText(R.id.edtFeeItemRemark));

                //////----------兑现现金或兑现物品--------
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                // Both optional sections are hidden first, because a recycled row may still show
                // the section from its earlier pay type.
                viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
                if(mSelectedFeePayType!=null)
                {
                    // In cash mode the amount field inside layout_duixian_cash writes to the
                    // observed amount map, so each edit updates the total and the schedule.
                    if(isDuiXianCash()){
                        viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.VISIBLE);
                        initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndAmountValueMap,(EditText)viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount));
                        viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditTextEx2 view = (EditTextEx2)viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount);
                                BigDecimal newValBigDecimal = Utils.obj2BigDecimal(view, 0.0).subtract(BigDecimal.ONE);
                                if(newValBigDecimal.doubleValue()>=0){
                                    // The cash buttons use 0 digits, so amounts stepped by them
                                    // stay whole numbers.
                                    view.setText(NumberUtils.getRoundPoint(newValBigDecimal, 0));
                                }
                            }
                        });
                        viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditTextEx2 view = (EditTextEx2)viewHolder.getView(R.id.layout_duixian_cash).findViewById(R.id.edtCount);
                                view.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(view, 0.0).add(BigDecimal.ONE), 0));
                            }
                        });
                    }else{
                        // Product mode shows an add row; tapping it opens the product picker for
                        // this item's node.
                        if("01".equals(mSelectedFeePayType.getKey())){
                            viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.VISIBLE);
                            viewHolder.getView(R.id.layout_duixian_product).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    convertView_MS175_FeeItemEntity_onAddDuiXianProduct(node);
                                }
                            });
                        }
                    }
                }
            }

            // Options are the item's place config keys that are non-blank and also present in the
            // SCM04 C254 key-value table; if that table is empty, no dialog opens.
            private void convertView_MS175_FeeItemEntity_OnLocationDescClick(final BaseAdapterEx3.ViewHolder viewHolder, final MS175_FeeItemEntity item) {
                Map<String, String> keyValues = SCM04_LesseeKey.getKeyValues("C254");
                if(keyValues.size() == 0){
                    ToastEx.makeTextAndShowLong("SCM04.C254配置为空");
                    return;
                }

                // Keys in the item's place config that are missing from C254 are dropped without a
                // message, so the dialog can open with no choices.
                List<KeyValueEntity> dataList = new ArrayList<>();
                for(String key : item.getPlaceInfoConfig()){
                    if(!TextUtils.isEmptyOrOnlyWhiteSpace(key)){
                        if(keyValues.containsKey(key)){
                            dataList.add(new KeyValueEntity(key, keyValues.get(key)));
                        }
                    }
                }
                // The current choice is preselected and compared by key, not by object.
                KeyValueEntity defaultValue = mFeeItemIdAndPositionInfoValueMap.get(item.getTID());
                MessageUtils.showSingleChoiceListDialog(mContext, "选择位置描述", dataList,defaultValue , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                        return o1.getKey().equals(o2.getKey());
                    }
                },new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity selectedValue) {
                        // Clearing the selection removes the item's location; saving then writes
                        // an empty string for it.
                        if (selectedValue == null) {
                            mFeeItemIdAndPositionInfoValueMap.remove(item.getTID());
                            viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(null);
                        } else {
                            mFeeItemIdAndPositionInfoValueMap.put(item.getTID(), selectedValue);
                            viewHolder.getTextView(R.id.txvFeeItemLocationDesc).setText(selectedValue.getValue());
                        }
                    }
                });
            }

            // Replaces this item's children with the picked products; the cached product list is
            // shared by all items, which is why clones are added instead of the list's own nodes.
            private void convertView_MS175_FeeItemEntity_onAddDuiXianProduct(final NLevelRecyclerTreeView.NLevelTreeNode node) {
                List<NLevelRecyclerTreeView.NLevelTreeNode> selectedValue = node.getChilds();
                // A single child with a null ID is the placeholder, so the dialog opens with
                // nothing preselected.
                if(selectedValue.size() == 1 && selectedValue.get(0).getID() == null){
                    selectedValue = null;
                }
                MessageUtils.showMultiChoiceListDialog(mContext,
                        "添加兑现物品",
                        getDuiXianProductItemList(),
                        selectedValue,
                        new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                                return item.getName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode o1, NLevelRecyclerTreeView.NLevelTreeNode o2) {
                                return android.text.TextUtils.equals(o1.getID(), o2.getID());
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> items) {
                                // Old children are dropped before the new ones are added; counts
                                // already stored under their keys stay in the map and are reused
                                // if the same product is picked again.
                                node.getChilds().clear();
                                if (items != null && items.size() > 0) {
                                    for (NLevelRecyclerTreeView.NLevelTreeNode item : items) {
                                        node.addChild(item.clone());
                                    }
                                } else {
                                    // An empty pick leaves one placeholder child, so the node
                                    // still shows the empty product layout under it, and
                                    // validation reports that no product was picked.
                                    node.addChild(new NLevelRecyclerTreeView.NLevelTreeNode());
                                }
                                node.setIsExpanded(true);
                                mAdapterFeiYongXingShi.refresh();
                            }
                        });
            }

            // Binds one exchange product row under a fee item; its count is keyed by the parent
            // item and this product together.
            private void convertView_DuiXianProduct(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                final MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
                viewHolder.getTextView(R.id.name).setText(item.getProductName());
                viewHolder.getTextView(R.id.name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(item.getProductName())
                                .setCancelable(true)
                                .setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes,new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting the last product leaves the parent with no
                                        // children, which fails validation in product mode.
                                        node.getParentNode().getChilds().remove(node);
                                        mAdapterFeiYongXingShi.refresh();
                                    }
                                })
                                .create().show();
                    }
                });
                // The parent node's tag supplies the fee item half of the count key.
                MS175_FeeItemEntity feeItem = (MS175_FeeItemEntity) node.getParentNode().getTag();
                // Product counts are shown and stored through NumberUtils.getRoundPoint with 0
                // digits, and the buttons below also use 0 digits.
                initEditTextChangedListener_KeyWithMS177_Id(feeItem, item, mFeeItemIdWithPidAndCountValueMap,viewHolder.getEditText(R.id.edtCount));
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 view = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        BigDecimal newValBigDecimal = Utils.obj2BigDecimal(view, 0.0).subtract(BigDecimal.ONE);
                        if(newValBigDecimal.doubleValue()>=0){
                            view.setText(NumberUtils.getRoundPoint(newValBigDecimal, 0));
                        }
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 view = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        view.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(view, 0.0).add(BigDecimal.ONE), 0));
                    }
                });
            }

            // Level 0 is a fee item; at level 1 a null tag marks the placeholder and a tag marks a
            // product. No other level is expected, and any other level throws.
            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode item) {
                int level = item.getLevel();
                switch (level) {
                    case 0:
                        return R.layout.work_fee_add_listitem;
                    case 1:
                        if (item.getTag() == null) {
                            return R.layout.work_fee_add_duixian_product_empty;
                        } else {
                            return R.layout.work_fee_add_duixian_product_listitem;
                        }
                }
                throw new RuntimeException();
            }



            /**
             * EditText的TextWatcher，具体定义及用法参照{@link android.text.TextWatcher}
             */
            abstract class InnerTextWatcher implements TextWatcher {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            }

            // Watcher bound to one product row; its setters are called again each time the row is
            // rebound, so it always writes under the row's current item and product.
            class InnerTextWatcher_KeyWithMS177_Id extends InnerTextWatcher {
                private MS177_FeeProductEntity mMS177_FeeProductEntity;
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String,String> mIdAndValueMap;
                public void setIdAndValueMap(Map<String,String> idAndValueMap){
                    this.mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity mMS175_FeeItemEntity) {
                    this.mMS175_FeeItemEntity = mMS175_FeeItemEntity;
                }

                public void setMS177_FeeProductEntity(MS177_FeeProductEntity mMS177_FeeProductEntity) {
                    this.mMS177_FeeProductEntity = mMS177_FeeProductEntity;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change, including one set by the plus or minus buttons, is stored
                    // in full under "itemId|productId".
                    mIdAndValueMap.put(getFeeItemIdWithPidKey(mMS175_FeeItemEntity,mMS177_FeeProductEntity), s.toString());
                }
            }

            // Watcher bound to one fee item field; the target map is swappable, so the same class
            // serves the count, remark and amount fields.
            class InnerTextWatcher_KeyWithMS175_FeeItemId extends InnerTextWatcher {
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String,String> mIdAndValueMap;
                public void setIdAndValueMap(Map<String,String> idAndValueMap){
                    this.mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity mMS175_FeeItemEntity) {
                    this.mMS175_FeeItemEntity = mMS175_FeeItemEntity;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The raw text is stored, so an empty field stores an empty string, which the
                    // numeric checks later read as 0.0.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(),s.toString());
                }

            }


            /**
             * 以 费用项目ID|兑现物品ID 为 key 更新指定 map， 并将所对应的值显示给指定 EditText
             * @param map key 为 费用项目ID|兑现物品ID，value为对应的数量
             * @param editText
             */
            private void initEditTextChangedListener_KeyWithMS177_Id(MS175_FeeItemEntity feeItem, MS177_FeeProductEntity item, Map<String,String> map, EditText editText) {
                // The watcher is kept in the field's tag so a recycled field reuses one watcher
                // instead of piling up a new one on every bind.
                InnerTextWatcher_KeyWithMS177_Id watcher = (InnerTextWatcher_KeyWithMS177_Id) editText.getTag();
                if (watcher == null) {
                    watcher = new InnerTextWatcher_KeyWithMS177_Id();
                    editText.setTag(watcher);
                } else {
                    // It is detached before the text is set below, so loading the stored value
                    // does not write it straight back through the watcher.
                    editText.removeTextChangedListener(watcher);
                }
                watcher.setMS177_FeeProductEntity(item);
                watcher.setMS175_FeeItemEntity(feeItem);
                watcher.setIdAndValueMap(map);
                // The displayed value is read from the map with the key of the product now bound
                // to this row, then passed through NumberUtils.getRoundPoint with 0 digits.
                editText.setText(NumberUtils.getRoundPoint(map.get(getFeeItemIdWithPidKey(watcher.mMS175_FeeItemEntity, watcher.mMS177_FeeProductEntity)), 0));//设置显示的数量
                editText.addTextChangedListener(watcher);
            }


            /**
             * 以 费用项目ID 为 key 更新指定 map， 并将所对应的值显示给指定 EditText
             * @param map key 为费用项目ID，value为指定map中该ID对应的值
             * @param editText
             */
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity item, Map<String,String> map, EditText editText) {
                // Same reuse scheme as the product version: one watcher per field, kept in the tag
                // and rebound on each call.
                InnerTextWatcher_KeyWithMS175_FeeItemId watcher = (InnerTextWatcher_KeyWithMS175_FeeItemId) editText.getTag();
                if (watcher == null) {
                    watcher = new InnerTextWatcher_KeyWithMS175_FeeItemId();
                    editText.setTag(watcher);
                } else {
                    editText.removeTextChangedListener(watcher);
                }
                watcher.setMS175_FeeItemEntity(item);
                watcher.setIdAndValueMap(map);
                // The value is shown without rounding; the count field's rounding is done earlier
                // in convertView_MS175_FeeItemEntity.
                editText.setText(map.get(watcher.mMS175_FeeItemEntity.getTID()));//设置显示的值
                editText.addTextChangedListener(watcher);
            }

        };
    }

    /**
     * 用于显示兑现计划的ListView的初始化
     *      其中mAdapterDuiXianPlan被绑定到了mDuiXianPlanList
     *      当mDuiXianPlanList改变时需要调用mAdapterDuiXianPlan的   refresh() 方法
     */
    private void initView_ListView_DuiXianPlan() {
        // The plan list shows a header row built from the first entity, then one row per payment.
        getListView(R.id.lsvDuiXianPlanList).setVisibility(View.VISIBLE);
        getListView(R.id.lsvDuiXianPlanList).setEmptyView(findViewById(R.id.empty));
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<FeeAddActivity.DuiXianEntity>(mContext, R.layout.work_fee_add_duixian_listitem, mDuiXianPlanList) {
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder viewHolder, FeeAddActivity.DuiXianEntity item) {
                // A null Amount marks the header entity added first by computeDuiXianList, so that
                // row shows the column titles instead of data.
                if(item.Amount == null){
                    viewHolder.getTextView(R.id.txvIndex).setText("兑现期数");
                    viewHolder.getTextView(R.id.txvDate).setText("预计兑现日期");
                    viewHolder.getTextView(R.id.txvAmount).setText("分摊金额");
                    return;
                }
                viewHolder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(Integer.valueOf(item.Index)));
                viewHolder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                viewHolder.getTextView(R.id.txvAmount).setText(TextUtils.valueOfNoNull(item.Amount));
            }
        });
    }

    /**
     * 检测输入的各内容的有效性
     * @return 无误返回true,有误返回false
     */
    private boolean checkIsOk() {
        // Checks run in a fixed order and the first failure shows one toast and stops; the pay
        // type, period and count checks are what let onSave_getMS174_FeeAgreementEntity read their
        // keys without null checks.
        try {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText())) {
                ToastEx.showLong("协议编号不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeSignDate).getText())) {
                ToastEx.showLong("签约时间不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText())) {
                ToastEx.showLong("开始时间不能为空！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate).getText())) {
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
            if (mSelectedFeePayCount == null) {
                ToastEx.showLong("兑现次数不能为空！");
                return false;
            }
            // Item checks come after the header fields, and they need valid start and end dates
            // for the duplicate lookup.
            if (!CheckFeeItemIsValid()) return false;
            // A signature is required only when the CM01_LesseeCM flag also shows the signature
            // area.
            if(CM01_LesseeCM.isNeedShowHandwritingAtFee()&& TextUtils.isEmptyOrOnlyWhiteSpace(mHandwritingImagePath)){
                ToastEx.showLong("请店主签字确认");
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception, such as a ParseException from getDBDate in the item checks, is logged
            // and shown in an error box, and the form counts as invalid.
            LogEx.e(TAG, "checkIsOk", e);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(), false);
            return false;
        }
    }

    /**
     * 检测各费用形式是否可用
     * @return 1.无误返回true,有误返回false
     *         2.各种展示 toast 提示
     * @throws ParseException 日期转换异常
     */
    private boolean CheckFeeItemIsValid() throws ParseException {
        /*
        * 如果 费用形式 与 数量和金额 是联动关系，即费用形式被选择时，数量和金额框一起出现
        * 如果 兑现物品 被选择时，数量框出现在选择框下面
        * */
        boolean isHasItem = false;
        // The pay mode is read once, so every item is checked against the same mode.
        boolean isDuiXianCash = isDuiXianCash();
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
            // Each selected item is checked in list order; the first failing item ends the check
            // with its own message.
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
                ///根据有效期判断重复
                if (MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDate(getCustomerId(), item, getDBDate(R.id.txvFeeStartDate), getDBDate(R.id.txvFeeEndDate))) {
                    ToastEx.showLong(String.format("%s 在有效期内已经存在！", item.getFeeItemName()));
                    return false;
                }
                /*
                *数量一定要判断
                * */
                final String id = item.getTID();
                // A count that is missing, non-numeric or not above zero reads as 0.0 or less and
                // fails.
                final Double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(id), 0.0);
                if (count <= 0) {
                    ToastEx.showLong(String.format("%s 数量不能为空！", item.getFeeItemName()));
                    return false;
                }
                /*
                * 如果费用类型是现金，则根据 费用形式ID 去 mFeeItemIdAndAmountValueMap 找对应的金额
                * 如果费用类型是物品，则根据 费用形式ID 去 mFeeItemIdWithPidAndCountValueMap 找对应的数量
                * */
                if (isDuiXianCash) {
                    /// 判断金额
                    final Double amount = Utils.obj2double(mFeeItemIdAndAmountValueMap.get(id), 0.0);
                    // In cash mode each item needs an amount above zero; the product maps are
                    // ignored.
                    if (amount <= 0) {
                        ToastEx.showLong(String.format("%s 兑现现金不能为空！", item.getFeeItemName()));
                        return false;
                    }
                } else {
                    // In product mode an item needs children; a lone placeholder gets past this
                    // check but fails the isHasProduct test below.
                    if(node.getChilds().isEmpty()) {
                        ToastEx.showLong(String.format("%s 兑现物品不能为空！", item.getFeeItemName()));
                        return false;
                    }
                    ///只要存在兑现物品，就要判断所有已选的兑现物品的数量
                    boolean isHasProduct = false;
                    for (NLevelRecyclerTreeView.NLevelTreeNode childNode : node.getChilds()) {
                        // Placeholder children are skipped; every real product must have a count
                        // above zero, so one empty count rejects the whole item.
                        if(childNode.getTag() == null){
                            continue;
                        }
                        MS177_FeeProductEntity productItem = (MS177_FeeProductEntity) childNode.getTag();
                        final Double pairsCount = Utils.obj2double(mFeeItemIdWithPidAndCountValueMap.get(getFeeItemIdWithPidKey(item, productItem)), 0.0);
                        if (pairsCount <= 0) {
                            ToastEx.showLong(String.format("%s 兑现的“%s”数量不能为空！", item.getFeeItemName(),productItem.getProductName()));
                            return false;
                        }
                        isHasProduct = true;
                    }
                    if(!isHasProduct){
                        ToastEx.showLong(String.format("%s 兑现物品不能为空！", item.getFeeItemName()));
                        return false;
                    }
                }
                isHasItem = true;
        }

        // Only reached when no item was selected, since every other failure returns earlier.
        if (!isHasItem) {
            ToastEx.showLong("费用形式不能为空！");
            return false;
        }
        return true;
    }

    /**
     * 根据兑现开始和结束时间自动计算出可以选的最大兑现次数
     */
    protected void computeDuiXianCount() {
        // Both dates must be present; otherwise the maximum becomes 0, and the finally block still
        // drops a stored count above that maximum and rebuilds the schedule.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate)) || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate))) {
            mMaxExchangeCount = 0;
            return;
        }
        try {
            Calendar startCalendar = VSfaInnerClock.getCurrentCalendar();
            startCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeStartDate)));
            Calendar endCalendar = VSfaInnerClock.getCurrentCalendar();
            endCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeEndDate)));
            // An end date before the start is cleared from the field, which also empties the form
            // until a new end date is picked.
            if (endCalendar.before(startCalendar)) {
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                getTextView(R.id.txvFeeEndDate).setText(null);
                mMaxExchangeCount = 0;
                return;
            }
            ///mMaxExchangeCount ＝ (endYear - startYear) * 12 + (endMonth - startMonth) + 修正值
            ///    当开始日期为1号时：结束日期为当月最后一天则 +1，否则 +0
            ///    当开始日期不为1号时：结束日期不早于结束月中开始日期的前一天(或当月最大天数)则 +0，否则 -1
            int month = (endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH)) +
                    (endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12;
            // From the 1st, a full final month adds one: start on the 1st of month M and end on
            // the last day of M+2 gives 2+1=3, while ending on the 15th of M+2 gives 2.
            if (startCalendar.get(Calendar.DAY_OF_MONTH) == 1) {
                if (endCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    mMaxExchangeCount = month + 1;
                } else {
                    mMaxExchangeCount = month;
                }
            } else {
                // For other start days the end month is checked against a stub date: the day
                // before the start's day of month, or the end month's last day if that month is
                // shorter.
                int endMaxDay = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int DesStartDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                Calendar stubStartCalender = VSfaInnerClock.getCurrentCalendar();
                // Example: start on the 15th of M, end on the 14th of M+3; month is 3, the stub is
                // the 14th of M+3, the end is not before it, so the maximum is 3. Ending on the
                // 13th gives 2.
                if (endMaxDay >= DesStartDay) {  //天数
                    stubStartCalender.setTimeInMillis(endCalendar.getTimeInMillis());
                    stubStartCalender.set(Calendar.DAY_OF_MONTH, DesStartDay - 1);// 天数减1
                } else {
                    stubStartCalender.setTimeInMillis(endCalendar.getTimeInMillis());
                    stubStartCalender.set(Calendar.DAY_OF_MONTH, endMaxDay);// 设置成当月最大天数
                }
                // The stub copies the end's millis, so both share a time of day and only the day
                // of month decides the comparison.
                if (endCalendar.compareTo(stubStartCalender) >= 0) {//相差月数就不用再减1
                    mMaxExchangeCount = month;
                } else {
                    mMaxExchangeCount = month - 1;
                }
            }
        } catch (Exception e) {
            // On a failure the maximum keeps its earlier value, and the finally block still runs.
            LogEx.e(TAG, e);
        } finally {
            // A stored count above the new maximum is cleared along with its label, so the
            // schedule cannot list more payments than the dates allow.
            if (mSelectedFeePayCount != null
                    && Utils.obj2int(mSelectedFeePayCount.getKey(), 0) > mMaxExchangeCount) {
                mSelectedFeePayCount = null;
                getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
            }
            // The schedule is rebuilt on every path, including early returns and exceptions.
            computeDuiXianList();
        }
    }

    /**
     * 计算第 Index 期的兑现日期
     * 第1期为首次兑现日期，之后每期依次往后推一个月
     */
    private String computeDuiXianList_getDuiXianDateByIndex(int Index) {
        // An empty string is returned when the first payment date cannot be parsed.
        String DuiXianDateStr = "";
        // Period 1 uses the displayed first payment date as it stands, without parsing.
        if (Index == 1) {
            return getTextView(R.id.txvFeeFirstPayDate).getText().toString();
        }
        try {
            // Each later date is counted from the first payment date, not from the one before, so
            // month-end clamping does not build up: from the 31st, period 3 lands on the 31st
            // again when that month has 31 days.
            Calendar FirstPayDateCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getDBDate(R.id.txvFeeFirstPayDate));
            FirstPayDateCalendar.add(Calendar.MONTH, Index - 1);
            return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", FirstPayDateCalendar);
        } catch (Exception e) {
            LogEx.e(TAG,e);
        }
        return DuiXianDateStr;
    }

    /**
     * 计算每期的分摊金额：除最后一期外均为每期金额，最后一期再加上不能均分的差值
     */
    private String computeDuiXianList_getAmountByIndex(BigDecimal totalAmount,BigDecimal averageRoundedAmount, BigDecimal count,boolean lastPlay){
        // Every period except the last gets the floored average, passed through
        // NumberUtils.getInt.
        if(!lastPlay){
            return NumberUtils.getInt(averageRoundedAmount);
        }else{
            // The last period also gets the remainder: a total of 100 over 3 payments gives an
            // average of 33, a remainder of 100-99=1, so the rows read 33, 33 and 34.
            BigDecimal divide = totalAmount.subtract(averageRoundedAmount.multiply(count));
            if(divide.doubleValue() == 0){
                return NumberUtils.getInt(averageRoundedAmount);
            }else{
                return NumberUtils.getInt(averageRoundedAmount.add(divide));
            }
        }
    }

    /**
     * 计算赠送计划
     */
    protected void computeDuiXianList() {
        try {
            // With no pay count or no first payment date the plan is emptied; the finally block
            // still refreshes the list.
            if (mSelectedFeePayCount == null ||
                    TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeFirstPayDate).getText())) {
                mDuiXianPlanList.clear();
                return;
            }
            // The count key is the number as text; a key that reads as 0 also empties the plan.
            BigDecimal iCount = Utils.obj2BigDecimal(mSelectedFeePayCount.getKey(), 0.0);
            if (iCount.intValue() == 0) {
                mDuiXianPlanList.clear();
                return;
            }

            mDuiXianPlanList.clear();
            // The header entity goes first so the adapter shows the column titles in row 0.
            mDuiXianPlanList.add(new FeeAddActivity.DuiXianEntity());//Amount为空的表头行
            /*
            * 基本思路：
            *       1. 总金额/兑现次数，向下取整得到每期应得费用
            *       2. 每期应得费用乘兑现次数，得到的值不大于真实总金额
            *       3. 用真实总金额减去步骤2产生的值，得到差值
            *       4. 将差值加到最后一期的应得费用上
            * */
            BigDecimal totalAmount = Utils.obj2BigDecimal(getTextView(R.id.txvTotalAmount).getText(),0.0);
            // Dividing to scale 0 with RoundingMode.DOWN drops the fraction, so average × count
            // never exceeds the total.
            BigDecimal averageRoundedAmount = totalAmount.divide( iCount,0,RoundingMode.DOWN);
            // Periods are numbered from 1, and only the period equal to the count gets the
            // remainder.
            for (int n = 1; n <= iCount.intValue(); n++) {
                FeeAddActivity.DuiXianEntity entity = new FeeAddActivity.DuiXianEntity();
                entity.Index = n;
                entity.Date = computeDuiXianList_getDuiXianDateByIndex(n);
                entity.Amount = computeDuiXianList_getAmountByIndex(totalAmount,averageRoundedAmount,iCount,n == iCount.intValue());
                mDuiXianPlanList.add(entity);
            }
        } finally {
            // The adapter is null during the first call made from initView_DateInput, before the
            // plan list is built.
            if(mAdapterDuiXianPlan != null) {
                mAdapterDuiXianPlan.refresh();
            }
        }
    }



    /**
     * One schedule row: Index counts from 1, Date is text in "yyyy-MM-dd", and Amount is formatted
     * text; an entity with a null Amount is the header row.
     */
    class DuiXianEntity {
        int Index;
        String Date;
        String Amount;
    }

    /**
     * 弹出日期选择框，将选择的日期显示在控件上，并重新计算兑现次数
     */
    private void showDateTimePicker(View v) {
        // Used for the sign and end dates; the new text is shown before computeDuiXianCount reads
        // it back through getDBDate.
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar calendar, String showText) {
                ((TextView) v).setText(showText);
                computeDuiXianCount();
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(((TextView) v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }

    private void onFeeFirstPayDateClick() {
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {
            @Override
            public void onDateTimePicked(Calendar calendar, String showText) {
                try {
                    // The lower bound is one month after the current start date and is rebuilt
                    // from the start date each time.
                    Calendar FirstPayDateCalendar = getDefaultFirstPayDate(VSfaInnerClock.parseDBDateTimeAsCalendar(getDBDate(R.id.txvFeeStartDate)));
                    // A date earlier than the bound is replaced with the bound and a toast shows
                    // it; later dates are kept as picked.
                    if(FirstPayDateCalendar.after(calendar)){
                        String date = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", FirstPayDateCalendar);
                        ToastEx.makeTextAndShowLong("不能早于默认的首次兑现日期:"+date);
                        getTextView(R.id.txvFeeFirstPayDate).setText(date);
                    }else {
                        getTextView(R.id.txvFeeFirstPayDate).setText(showText);
                    }
                    // The first payment date sets every period's date, so the schedule is rebuilt
                    // after any choice.
                    computeDuiXianCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(getTextView(R.id.txvFeeFirstPayDate).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }

    private void onFeePayTypeClick() {
        List<KeyValueEntity> dataList = new ArrayList<>();
        // Only the two pay types "01" and "02" are offered; their display names come from
        // MS174_FeeAgreementEntity.
        dataList.add(new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("01")));
        dataList.add(new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayTypeDisplayName("02")));
        MessageUtils.showSingleChoiceListDialog(mContext, "兑现方式", dataList, mSelectedFeePayType, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                return o1.getKey().equals(o2.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedValue) {
                mSelectedFeePayType = selectedValue;
                getTextView(R.id.txvFeePayType).setText(mSelectedFeePayType == null ? "" : mSelectedFeePayType.getValue());
                // The bottom line and totals area are hidden first and shown again only in cash
                // mode.
                getView(R.id.bottomLine).setVisibility(View.GONE);
                getView(R.id.linearLayoutTongJi).setVisibility(View.GONE);
                if(isDuiXianCash()){
                    getView(R.id.bottomLine).setVisibility(View.VISIBLE);
                    getView(R.id.linearLayoutTongJi).setVisibility(View.VISIBLE);
                    // In cash mode the product children of every item are cleared and collapsed;
                    // the product counts stay in their map but are no longer read.
                    for (NLevelRecyclerTreeView.NLevelTreeNode node: mSelectedFeeItemList) {
                        node.setIsExpanded(false);
                        node.getChilds().clear();
                    }
                }else{
                    // In any other mode, including a cleared choice, each item without children
                    // gets a placeholder and is expanded; items that already have products keep
                    // them.
                    for (NLevelRecyclerTreeView.NLevelTreeNode node: mSelectedFeeItemList) {
                        if(node.getChilds().size() == 0) {
                            node.setIsExpanded(true);
                            node.addChild(new NLevelRecyclerTreeView.NLevelTreeNode());
                        }
                    }
                }
                mAdapterFeiYongXingShi.refresh();
            }
        });
    }

    protected boolean isDuiXianCash(){
        // Only key "02" counts as cash mode; a null pay type is not cash mode.
        return mSelectedFeePayType != null && android.text.TextUtils.equals(mSelectedFeePayType.getKey(), "02");
    }
    /**
     * Offers period "01" or "02"; it also sets or clears the pay count, then rebuilds the
     * schedule.
     */
    @Deprecated
    private void onFeePayPeriodClick() {
        List<KeyValueEntity> dataList = new ArrayList<>();
        ///兑现期次 01是一次兑现 02是多次兑现
        dataList.add(new KeyValueEntity("01", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("01")));
        dataList.add(new KeyValueEntity("02", MS174_FeeAgreementEntity.getFeePayPeriodDisplayName("02")));
        MessageUtils.showSingleChoiceListDialog(mContext, "兑现期次", dataList, mSelectedFeePayPeriod, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                return o1.getKey().equals(o2.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedValue) {
                mSelectedFeePayPeriod = selectedValue;
                getTextView(R.id.txvFeePayPeriod).setText(mSelectedFeePayPeriod==null?"":mSelectedFeePayPeriod.getValue());
                if (mSelectedFeePayPeriod != null) {
                    switch (mSelectedFeePayPeriod.getKey()) {
                        // Period "01" fixes the count at one payment, then disables the count
                        // field and hides its arrow.
                        case "01":
                            mSelectedFeePayCount = new KeyValueEntity("1", "1次");
                            computeDuiXianList();
                            getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
                            getTextView(R.id.txvFeePayCount).setEnabled(false);
                            getTextView(R.id.txvFeePayCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        // Period "02" clears the count and re-enables the field, so the user must
                        // pick a count again.
                        case "02":
                            mSelectedFeePayCount = null;
                            computeDuiXianList();
                            getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
                            getTextView(R.id.txvFeePayCount).setEnabled(true);
                            getTextView(R.id.txvFeePayCount).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                            break;
                    }
                }
            }
        });
    }

    private void onFeePayCountClick() {
        List<KeyValueEntity> dataList = new ArrayList<>();
        // Choices run from 1 to mMaxExchangeCount, with keys as plain numbers that
        // computeDuiXianList parses; a maximum of 0 opens the dialog with no choices.
        for (int i = 1; i <= mMaxExchangeCount; i++) {
            dataList.add(new KeyValueEntity("" + i, i + "次"));
        }
        MessageUtils.showSingleChoiceListDialog(mContext, "兑现次数", dataList, mSelectedFeePayCount, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
            @Override
            public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                return o1.getKey().equals(o2.getKey());
            }
        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
            @Override
            public void OnSingleItemsSelected(KeyValueEntity selectedValue) {
                // The schedule is rebuilt before the label changes, so both use the new count.
                mSelectedFeePayCount = selectedValue;
                computeDuiXianList();
                getTextView(R.id.txvFeePayCount).setText(mSelectedFeePayCount == null ? "" : mSelectedFeePayCount.getValue());
            }
        });
    }

    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList() {
        // Loaded once; the cached nodes serve as the picker's choices every time it opens.
        if (mFeeItemEntityList != null) return mFeeItemEntityList;
        List<MS175_FeeItemEntity> list = new MS175_FeeItemEntity.DAO(this).getList();
        if (list != null && list.size() > 0) {
            mFeeItemEntityList = new ArrayList<>(list.size());
            for (MS175_FeeItemEntity item : list) {
                mFeeItemEntityList.add(item.getTreeNode());
            }
        }else{
            // An empty result is cached as an empty list, so the DB is not queried again.
            mFeeItemEntityList = new ArrayList<>();
        }
        return mFeeItemEntityList;
    }

    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList()
    {
        // Cached like getFeeItemList; only the enabled products from
        // getDuiXianProductItemListFromDB are offered.
        if (mMS177_FeeProductEntityList != null) return mMS177_FeeProductEntityList;
        List<MS177_FeeProductEntity> list = getDuiXianProductItemListFromDB();
        if (list != null && list.size() > 0) {
            mMS177_FeeProductEntityList= new ArrayList<>(list.size());
            for (MS177_FeeProductEntity item : list) {
                mMS177_FeeProductEntityList.add(item.newTreeNode());
            }
        }else{
            mMS177_FeeProductEntityList= new ArrayList<>();
        }
        return mMS177_FeeProductEntityList;
    }

    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB()
    {
        // The application context is passed to the DAO here, not the activity.
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getEnabledList();
    }

    private void onFeeSelectItemClick() {
        // The current selection is preselected and matched by node ID; confirming replaces the
        // whole selection.
        MessageUtils.showMultiChoiceListDialog(mContext,
                "选择费用形式",
                getFeeItemList(),
                mSelectedFeeItemList,
                new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                        // Each choice shows the item name, plus number and remark lines when those
                        // are not blank.
                        MS175_FeeItemEntity entity = (MS175_FeeItemEntity) item.getTag();
                        StringBuilder result = new StringBuilder(entity.getFeeItemName());
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getFeeItemNumber())) {
                            result.append("\n");
                            result.append(entity.getFeeItemNumber());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(entity.getRemark())) {
                            result.append("\n");
                            result.append(entity.getRemark());
                        }
                        return result.toString();
                    }
                },
                new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode o1, NLevelRecyclerTreeView.NLevelTreeNode o2) {
                        return android.text.TextUtils.equals(o1.getID(), o2.getID());
                    }
                },
                new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> items) {
                        // The list is cleared and refilled, so unselected items are dropped while
                        // their map entries remain.
                        mSelectedFeeItemList.clear();
                        if (items != null && items.size() > 0) {
                            mSelectedFeeItemList.addAll(items);
                            /////---------------------兑现物品显示 及 自动展开
                            if(mSelectedFeePayType != null && "01".equals(mSelectedFeePayType.getKey())){
                                // In product mode each newly selected item is expanded and, when
                                // it has no children, given a placeholder so its add row appears.
                                for (NLevelRecyclerTreeView.NLevelTreeNode node : items) {
                                    node.setIsExpanded(true);
                                    if(node.getChilds().size() == 0) {
                                        node.addChild(new NLevelRecyclerTreeView.NLevelTreeNode());
                                    }
                                }
                            }
                        }
                        mAdapterFeiYongXingShi.refresh();
                        refreshTotalAmount();//内部已经包含对mAdapterDuiXianPlan的refresh操作
                    }
                });
    }

    private CharSequence getFeeNumber() {
        // The number comes from VSfaConfig.getSerialNumber() each time it is called.
        return VSfaConfig.getSerialNumber();
    }

    private String getDBDate(int id) throws ParseException {
        // Turns the shown "yyyy-MM-dd" text into the stored pattern "yyyy-MM-dd HH:mm:ss SSS";
        // text that fails to parse throws ParseException to the caller.
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd", getTextView(id).getText()));
    }

    protected String getCustomerId() {
        // Customer id and name are read from the launching intent each time; they are not cached.
        return getIntent().getStringExtra("CustomerId");
    }

    protected String getCustomerName() {
        return getIntent().getStringExtra("CustomerName");
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks first; only Yes finishes the activity, and the title bar's left
        // button uses the same path.
        MessageUtils.showQuestionMessageBox(FeeAddActivity.this, R.string.label_sure_back,
                R.string.answer_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    protected void onSave() {
        // Only called after checkIsOk and the confirmation dialog, so every required selection is
        // non-null here.
        try {
            /*
            * 1.将数据构建为MS174_FeeAgreementEntity类
            * 2.将 mSelectedFeeItemList 转换为 TS68_FeeAgreementDtlEntity类
            * 3.将 mFeeItemIdWithPidAndCountValueMap 转换为 TS70_FeeExChangeDtlEntity类
            * 4.保存3个数据
            * 5.生成同步任务
            * */

            MS174_FeeAgreementEntity mainTable = onSave_getMS174_FeeAgreementEntity();
            // Both lists are filled by onSave_getTs68_Ts70_List, with every row pointing at the
            // new agreement's TID.
            List<TS68_FeeAgreementDtlEntity> exchangeTable = new ArrayList<>();
            List<TS70_FeeExChangeDtlEntity> exchangeDetailTable = new ArrayList<>();
            onSave_getTs68_Ts70_List(mainTable, exchangeTable, exchangeDetailTable);

            // The agreement is saved and queued first; the detail rows are queued under the same
            // agreement TID, grouping them with it.
            new MS174_FeeAgreementEntity.DAO(this).save(mainTable);
            SyncTaskManager.createUploadData(this, mainTable.getTID(), "MS174_FeeAgreement", mainTable.getTID());

            new TS68_FeeAgreementDtlEntity.DAO(this).save(exchangeTable);
            SyncTaskManager.createUploadData(this, mainTable.getTID(), "TS68_FeeAgreementDtl", "TID", exchangeTable);

            new TS70_FeeExChangeDtlEntity.DAO(this).save(exchangeDetailTable);
            SyncTaskManager.createUploadData(this, mainTable.getTID(), "TS70_FeeExChangeDtl", "TID", exchangeDetailTable);

            // Upload starts once all three tables are saved and queued; any exception before this
            // shows an error box and keeps the form open.
            SyncService.startUploadDataService(mContext, "Fee", mainTable.getTID());
            ToastEx.showLong("保存完毕！");
            // RESULT_OK tells the caller an agreement was created, then the view screen is opened
            // for its TID.
            setResult(RESULT_OK);
            finish();
            FeeInitFactory.startViewActivity(mContext,null,mainTable.getTID());
        } catch (Exception e) {
            LogEx.e(TAG, "onSave", e);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(), false);
        }
    }

    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        // Builds the header row from the form: a new random TID, status "01", the current login as
        // owner and maker, and each date converted through getDBDate.
        MS174_FeeAgreementEntity mainTable = new MS174_FeeAgreementEntity();
        mainTable.setTID(RandomUtils.getRrandomUUID());
        mainTable.setIsDelete("0");
        mainTable.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        mainTable.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        mainTable.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        mainTable.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        mainTable.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        mainTable.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        mainTable.setCustomerID(getCustomerId());
        mainTable.setFeeStatus("01");
        mainTable.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));
        mainTable.setSingDate(getDBDate(R.id.txvFeeSignDate));
        mainTable.setStartDate(getDBDate(R.id.txvFeeStartDate));
        mainTable.setEndDate(getDBDate(R.id.txvFeeEndDate));
        mainTable.setFirstExChangeDate(getDBDate(R.id.txvFeeFirstPayDate));
        // These keys are read without null checks; checkIsOk guarantees all three selections
        // exist.
        mainTable.setPayType(mSelectedFeePayType.getKey());
        mainTable.setPayPeriod(mSelectedFeePayPeriod.getKey());
        mainTable.setFeeExChangeCount(mSelectedFeePayCount.getKey());
        // The signature path is stored with the image folder prefix removed, so only the path
        // below that folder is saved.
        mainTable.setCusBossSignature(mHandwritingImagePath == null ? null : mHandwritingImagePath.replace(VSfaConfig.getImageSDFolderPath(), ""));
        mainTable.setAmount(TextUtils.valueOfNoNull(getTextView(R.id.txvTotalAmount).getText()));

        mainTable.setSingleAmount(null);
        mainTable.setActivityName(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeName).getText()));
        mainTable.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        mainTable.setTargetSocre(null);
        mainTable.setFeeLevelID(null);
        mainTable.setFeePaymentConfigID(null);


        mainTable.setFactEndDate(null);
        mainTable.setFactTargetSocre(null);
        return mainTable;
    }

    private void onSave_getTs68_Ts70_List(MS174_FeeAgreementEntity mainTable, List<TS68_FeeAgreementDtlEntity> exchangeTable, List<TS70_FeeExChangeDtlEntity> exchangeDetailTable) {
        // The same filters as CheckFeeItemIsValid are applied, but items that fail are skipped
        // instead of rejected.
        boolean isDuiXianCash = isDuiXianCash();
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
            final String FeeItemId = item.getTID();
            final Double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(FeeItemId), 0.0);
            // Items with a count of zero or less produce no rows.
            if (count <= 0) {
                continue;
            }
            /*
             * 如果费用类型是现金，则根据 费用形式ID 去 mFeeItemIdAndAmountValueMap 找对应的金额
             * 如果费用类型是物品，则根据 费用形式ID 去 mFeeItemIdWithPidAndCountValueMap 找对应的数量
             * */
            if (isDuiXianCash) {
                /// 判断金额
                final Double amount = Utils.obj2double(mFeeItemIdAndAmountValueMap.get(FeeItemId), 0.0);
                if (amount <= 0) {
                    continue;
                }
            } else {
                // In product mode one row is written per product with a count above zero;
                // placeholders and empty counts are skipped.
                if (node.getChilds().isEmpty()) {
                    continue;
                }
                boolean isHasProduct = false;
                for (NLevelRecyclerTreeView.NLevelTreeNode childNode : node.getChilds()) {
                    if (childNode.getTag() == null) {
                        continue;
                    }
                    MS177_FeeProductEntity productItem = (MS177_FeeProductEntity) childNode.getTag();
                    String pairsCountKey = getFeeItemIdWithPidKey(item, productItem);
                    String pairCount = mFeeItemIdWithPidAndCountValueMap.get(pairsCountKey);
                    final Double pairsCount = Utils.obj2double(pairCount, 0.0);
                    if (pairsCount <= 0) {
                        continue;
                    }
                    // Product rows are added before the item row exists, and each points at the
                    // agreement and the fee item.
                    TS70_FeeExChangeDtlEntity dtlItem = new TS70_FeeExChangeDtlEntity();
                    dtlItem.setTID(RandomUtils.getRrandomUUID());
                    dtlItem.setIsDelete("0");
                    dtlItem.setFeeAgreementID(mainTable.getTID());
                    dtlItem.setFeeItemID(item.getTID());
                    dtlItem.setFeeProductID(productItem.getTID());
                    dtlItem.setProductName(productItem.getProductName());
                    dtlItem.setPrice(NumberFormatUtils.getPrice(productItem.getPrice()));
                    dtlItem.setCount(pairCount);
                    // The line amount is price times count: a price of 2.5 and a count of 4 give
                    // 10, passed through NumberFormatUtils.getPrice.
                    dtlItem.setAmount(NumberFormatUtils.getPrice(Utils.obj2BigDecimal(dtlItem.getPrice(), 0.0).multiply(Utils.obj2BigDecimal(dtlItem.getCount(), 0.0))));
                    dtlItem.setMonthID(null);
                    exchangeDetailTable.add(dtlItem);
                    isHasProduct = true;
                }
                // An item with no counted product gets no item row, though its product loop has
                // already run.
                if (!isHasProduct) {
                    continue;
                }
            }
            // One item row per surviving fee item, holding its count, location key, remark and
            // amount.
            TS68_FeeAgreementDtlEntity exchangeItem = new TS68_FeeAgreementDtlEntity();
            exchangeItem.setTID(RandomUtils.getRrandomUUID());
            exchangeItem.setIsDelete("0");
            exchangeItem.setFeeAgreementID(mainTable.getTID());
            exchangeItem.setFeeItemID(FeeItemId);
            exchangeItem.setCount(mFeeItemIdAndCountValueMap.get(FeeItemId));
            // Only the location key is saved, and an empty string when none was chosen.
            exchangeItem.setPlaceInfo(mFeeItemIdAndPositionInfoValueMap.get(FeeItemId)==null?"":mFeeItemIdAndPositionInfoValueMap.get(FeeItemId).getKey());
            exchangeItem.setRemark(mFeeItemIdAndRemarkValueMap.get(FeeItemId));
            // Product mode saves an item amount of "0"; the money sits in the product rows
            // instead.
            exchangeItem.setAmount(isDuiXianCash ? mFeeItemIdAndAmountValueMap.get(FeeItemId) : "0");
            exchangeItem.setUnitScore(null);
            exchangeItem.setTargetSocre(null);
            exchangeItem.setIsUnqualified(null);
            exchangeItem.setSingleAmount(null);
            exchangeTable.add(exchangeItem);
        }
    }



    /**
     * 自动统计赠送金额
     * 1.根据 mSelectedFeeItemList 获取所有兑制的 MS175_FeeItemEntity.TID
     * 2.根据1获取的 TID 访问 mFeeItemIdAndAmountValueMap 获取所有的 MS175_FeeItemEntity.TID 对应的 value ，并把他们累加得到赠送总金额
     */
    private void refreshTotalAmount() {
        // Only selected items are summed, so amounts kept for removed items do not count; a
        // missing amount adds 0.0.
        BigDecimal totalBigDecimal = BigDecimal.ZERO;
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
            totalBigDecimal = totalBigDecimal.add(Utils.obj2BigDecimal(mFeeItemIdAndAmountValueMap.get(item.getTID()), 0.0));
        }
        // The total shown here is what computeDuiXianList divides and what the agreement stores as
        // its amount.
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getInt(totalBigDecimal));
        // Every change to the total also rebuilds the schedule, since each period's share depends
        // on it.
        computeDuiXianList();
    }

    /**
     * Builds the "itemId|productId" key shared by the product count map, its watcher, validation
     * and saving; item A with product B gives "A|B".
     */
    public static String getFeeItemIdWithPidKey(MS175_FeeItemEntity item, MS177_FeeProductEntity productEntity){
        return item.getTID() + "|" + productEntity.getTID();
    }


    /**
     * 为指定 TextView 设置文本变化监听及首次布局监听：
     * 内容为空或只有一行时右对齐，否则左对齐
     */
    public static void initEditTextGravityRightOnEmptyOrLineCount1GravityLeft4Else(final TextView textView){
        // Single-line or empty text is right-aligned and multi-line text left-aligned; both
        // listeners apply that same rule.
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
                }else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
        // Line count is known only after layout, so the first layout applies the same alignment
        // rule.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it runs only on the first layout; later
                // changes go through the text watcher.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(TextUtils.isEmptyOrOnlyWhiteSpace(textView.getText()) || textView.getLineCount() == 1){
                    textView.setGravity(Gravity.RIGHT);
                }else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });

    }

}
