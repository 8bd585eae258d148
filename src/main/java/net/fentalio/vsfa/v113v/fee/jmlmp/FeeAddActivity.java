/*
 * Lets a user fill in and save a new fee agreement for the customer passed in the intent. The user
 * picks a block (or gets the account's own block), a display tag, dates, fee items with counts,
 * exchange products with counts and one photo. Choosing a tag drives everything below it: it drops
 * the cached item and product lists and the current selections, which are then reloaded for that
 * tag through DAO lookups. Counts typed into list rows flow through TextWatchers into two
 * observable maps keyed by entity TID, and the observer on the product map keeps the total
 * current. The save button first runs checkIsHadError; only then does onSave write the agreement
 * header and its child rows locally and queue each one for upload under the header's TID.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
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
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.RecyclerListView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v113v.fee.FeeInitFactory;
import net.fentalio.vsfa.v113v.fee.FeeManager;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS69_FeePaymentDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

/** JMLMP专用定制费用申请
 */
public class FeeAddActivity extends VSfaBaseActivity {
    // 兑现产品数量保留的小数位数
    public static final int DUI_XIAN_PRODUCT_COUNT_DIGITS = 1;

    /**
     * Log tag passed to LogEx in the catch blocks of the validation and save methods.
     */
    private static final String TAG = "FeeAddActivity";
    // 此业务类型是否为04（检核）
    protected boolean isFromWorkTypeKey_04_检核;
    // 当前客户是否为当前用户自己负责的客户
    protected boolean isLocalCustomer;

    // 陈列标签，默认使用SCM04_LesseeKey/C267进行配置
    protected KeyValueEntity mSelectedFeeFlag;
    // 选中的片区（包含其绑定的经销商与品项，故可用于代表经销商及品项信息）
    protected FeeManager.CustomerBlockInfo mSelectedCustomerBlockInfo;
    // 拍照图片列表
    protected PhotoPanelAdapter mAdapterPicList;
    /**
     * Photos taken so far, and the backing list of mAdapterPicList. checkIsHadError refuses to
     * save while it is empty, and onSave_getTs71_List writes one TS71 row per entry.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<PhotoPanelEntity>();
    /**
     * Photo cap. With 1, the add cell is hidden as soon as one photo is in the list, and the
     * camera is asked for at most 1 minus the current count.
     */
    private final int mImageMaxTakeCount = 1;


    // 费用形式项目列表
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<>();
    /**
     * Cache of fee item nodes for the selected tag. Null means not loaded yet, so getFeeItemList
     * queries again. Every tag choice resets it to null.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter
            mAdapterFeiYongXingShi;

    // 费用形式项目的费项ID和数值的对应Map
    protected final HashMapObservable<String,String>
            mFeeItemIdAndCountValueMap = new HashMapObservable<>();

    // 兑现产品列表
    protected BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>
            mAdapterDuiXianProduct;
    /**
     * Cache of exchange product nodes for the selected tag. getDuiXianProductItemList fills it,
     * and every tag choice resets it to null so the next call reads the new tag.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode>
            mMS177_FeeProductEntityList;
    /**
     * Products currently shown in lsvDuiXian. It is the adapter's backing list, so any change must
     * be followed by mAdapterDuiXianProduct.refresh before it appears on screen.
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedDuiXianProductList = new ArrayList<>();
    // 兑现产品的TID和数量的对应Map
    protected final HashMapObservable<String,String>
            mSelectedDuiXianProductTidAndCountValueMap = new HashMapObservable<>();

    /**
     * The order matters here. initData sets isLocalCustomer and the map observer before initView
     * builds listeners that read them. refreshTotalAmount needs txvTotalAmount, so it runs after
     * the layout is set. The block check runs last, so the block name it writes is not overwritten
     * by the empty text set in initView_Block.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so fields such as mContext and mActivity that the later steps
        // pass to dialogs are prepared by VSfaBaseActivity before they are used.
        super.onCreate(savedInstanceState);
        initData();
        initView();
        refreshTotalAmount();
        onCreate_checkIsCanAdd();
    }

    /** 在打开新增界面时就检查是否可以继续并做一些初始化准备
     * 比如若没有片区列表，则禁止添加
     */
    protected void onCreate_checkIsCanAdd() {
        // For the user's own customers, the block is fixed to the account's block and that block's
        // dealer. If either is missing, an error box is shown and mSelectedCustomerBlockInfo stays
        // null, which later blocks both tag choice and saving.
        if(isLocalCustomer) {
            KeyValueEntity currentBlockIdAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockIdAndName();
            if(currentBlockIdAndName == null) {
                MessageUtils.showErrorMessageBox(
                        FeeAddActivity.this,
                        "无法继续", "当前帐号没有所属片区", true
                );
                return;
            }
            KeyValueEntity currentAccountBlockDealerIDAndName = RS124_Block_AccountEntity.DAO.getCurrentAccountBlockDealerIDAndName();
            if(currentAccountBlockDealerIDAndName == null) {
                MessageUtils.showErrorMessageBox(
                        FeeAddActivity.this,
                        "无法继续", "当前帐号的片区未绑定经销商", true
                );
                return;
            }
            // Built from the account's block and dealer pairs. From here on, the TS69 and RS140
            // rows on save read this object.
            mSelectedCustomerBlockInfo = new FeeManager.CustomerBlockInfo(
                    currentBlockIdAndName,
                    currentAccountBlockDealerIDAndName
            );
            getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getBlockName());
        } else if (initView_Block_getBlockListFromApi().isEmpty()) {
            MessageUtils.showErrorMessageBox(
                    FeeAddActivity.this,
                    "无法继续新增", "因为没有可选择的片区列表", true
            );
        }
    }

    /** 获取客户ID */
    protected String getCustomerId() {
        // Read from the intent extras on every call, so it returns null when the starting intent
        // did not carry the extra.
        return getIntent().getStringExtra("CustomerId");
    }
    /** 获取客户名字 */
    protected String getCustomerName() {
        return getIntent().getStringExtra("CustomerName");
    }
    /** 获取业务类型 */
    protected String getWorkTypeKey() {
        return getIntent().getStringExtra("WorkTypeKey");
    }

    /**
     * Must run before initView, because the block click listener and the flag list query both read
     * isLocalCustomer and isFromWorkTypeKey_04_检核.
     */
    private void initData() {
        // Every change the product count map reports recomputes the total. Typing a count, or
        // pressing plus or minus in a product row, therefore updates txvTotalAmount through this
        // observer.
        mSelectedDuiXianProductTidAndCountValueMap.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshTotalAmount();
            }

            @Override
            public void onInvalidated() {
                // Invalidation is handled exactly like a change, so the total is recomputed in
                // both cases.
                this.onChanged();
            }
        });

        // Calling equals on the literal avoids a NullPointerException when the intent has no
        // WorkTypeKey; the flag is then simply false.
        isFromWorkTypeKey_04_检核 = "04".equals(getWorkTypeKey());
        // Decides two things: whether the block is fixed to the account's own in
        // onCreate_checkIsCanAdd, and whether the tag list comes from the chosen block in
        // initView_onFeeFlagClick_getFeeFlagList.
        isLocalCustomer = CustomerEntity.CustomerDao.isBelowCurrentUser(getCustomerId());
    }

    /**
     * Every getTextView and getView call in the helpers below looks up views in this layout, so
     * setContentView has to come first.
     */
    private void initView() {
        setContentView(R.layout.work_fee_add_jmlmp);

        initView_TitleBar();
        initView_PicList();
        // The number comes from VSfaConfig.getSerialNumber, and the field is disabled on the next
        // step so it cannot be edited. checkIsHadError still rejects it if the number is empty.
        getTextView(R.id.edtFeeNumber).setText(getFeeNumber());
        getTextView(R.id.edtFeeNumber).setEnabled(false);
        initView_Block();
        getTextView(R.id.txvFeeFlag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView_onFeeFlagClick();
            }
        });
        initView_DateInput();
        initView_ListView_FeiYongXingShi();
        initView_ListView_DuiXianProduct();
    }

    /**
     * Runs during initView while mSelectedCustomerBlockInfo is still null, so the text is null at
     * first. onCreate_checkIsCanAdd or the chooser below fills it in later.
     */
    private void initView_Block() {
        getTextView(R.id.txvBlock).setText(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getDealerName());
        (getTextView(R.id.txvBlock)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local customer's block was fixed in onCreate_checkIsCanAdd, so the chooser is
                // refused instead of being opened.
                if(isLocalCustomer) {
                    ToastEx.makeTextAndShowShort("自己负责门店无法修改所属片区");
                    return;
                }
                // The block list is fetched again each time the dialog opens, and the current
                // selection is passed in so it shows as checked.
                MessageUtils.showSingleChoiceListDialog(
                        mActivity,
                        "请选择",
                        initView_Block_getBlockListFromApi(),
                        mSelectedCustomerBlockInfo,
                        new MessageUtils.OnItemDisplayListener<FeeManager.CustomerBlockInfo>() {
                            @Override
                            public CharSequence onItemDisplay(FeeManager.CustomerBlockInfo item) {
                                return Html.fromHtml(String.format(
                                        "<font color=\"#323232\">%1$s</font><br/>" +
                                                "<br/>" +
                                                "<font color=\"#787878\">负责人: %2$s</font><br/>" +
                                                "<br/>" +
                                                "<font color=\"#787878\">经销商: %3$s</font>",
                                        item.getBlockName(),
                                        item.getPersonName(),
                                        item.getDealerName()
                                ));
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<FeeManager.CustomerBlockInfo>() {
                            @Override
                            public boolean equals(FeeManager.CustomerBlockInfo left, FeeManager.CustomerBlockInfo right) {
                                // Items are matched against the current selection by block ID
                                // alone.
                                return left.getBlockID().equals(right.getBlockID());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<FeeManager.CustomerBlockInfo>() {
                            @Override
                            public void OnSingleItemsSelected(FeeManager.CustomerBlockInfo value) {
                                // A cancelled or empty choice keeps the current block.
                                if(value == null) {
                                    return;
                                }
                                // A block without a dealer is refused. The TS69 row on save needs
                                // the dealer ID, and checkIsHadError also rejects a blank dealer.
                                if(TextUtils.isEmptyOrOnlyWhiteSpace(value.getDealerID())) {
                                    MessageUtils.showErrorMessageBox(
                                            mContext,
                                            "无法继续", "选择的片区未绑定经销商", true
                                    );
                                    return;
                                }
                                // Only the block changes here; the chosen tag, item and product
                                // selections keep their values.
                                mSelectedCustomerBlockInfo = value;
                                getTextView(R.id.txvBlock).setText(value.getBlockName());
                            }
                        }
                );
            }
        });
    }

    /**
     * Each call goes through a new CustomerBlockInfoTempState. The result is used both for the
     * emptiness check on create and for the chooser list.
     */
    protected List<FeeManager.CustomerBlockInfo> initView_Block_getBlockListFromApi(){
        return new FeeManager.CustomerBlockInfoTempState().getCustomerBlockInfoList();
    }

    private void initView_DateInput() {
        // Shared by the sign date and end date fields. It is a plain date picker with no range
        // check; the end date is only compared with the start date in checkDateIsHadError.
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(v);
            }
        };
        // The sign date and start date both default to the current date taken from VSfaInnerClock,
        // in the same yyyy-MM-dd pattern that getDBDate parses.
        getTextView(R.id.txvFeeSignDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        (getTextView(R.id.txvFeeSignDate)).setOnClickListener(dateClickListener);
        getTextView(R.id.txvFeeStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        (getTextView(R.id.txvFeeStartDate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View startDateView) {
                // valueOfNoNull gives the picker a non-null starting value even when the field is
                // empty.
                showDatePicker(startDateView, TextUtils.valueOfNoNull(((TextView) startDateView).getText()));
            }

            private void showDatePicker(final View startDateView, String defaultValue) {
                new DateTimePicker2(mActivity, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String calendarString) {
                        // The allowed range comes from configuration. It falls back to -7 when the
                        // value is missing or cannot be read as an int.
                        int daysRange = Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("FeeStartDateDaysRange"), -7);
                        Calendar checkCalendar = VSfaInnerClock.getCurrentCalendar();
                        // With daysRange -7, the checkpoint is eight days before the current
                        // moment; with 0, it is one day before. A picked date that is before the
                        // checkpoint is rejected.
                        checkCalendar.add(Calendar.DAY_OF_MONTH, daysRange - 1);/*0:当前日期上一天;-30，表示开始日期可以比当前日期早30天(即减30天)*/
                        boolean hadError = calendar.before(checkCalendar);
                        // On rejection the picker reopens with the rejected value preloaded so the
                        // user can adjust it, and the start field keeps its old text.
                        if (hadError) {
                            ToastEx.makeTextAndShowLong("开始日期不能早于" + Math.abs(daysRange) + "天前!");
                            showDatePicker(startDateView,calendarString);
                            return;
                        }
                        ((TextView) startDateView).setText(calendarString);
                        (getTextView(R.id.txvFeeEndDate)).setText(getDefaultEndDateText(calendar));
                    }
                })
                        .setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(defaultValue)
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });
        (getTextView(R.id.txvFeeEndDate)).setText(getDefaultEndDateText(VSfaInnerClock.getCurrentCalendar()));
        (getTextView(R.id.txvFeeEndDate)).setOnClickListener(dateClickListener);
    }

    /**
     * Wires the exchange product section: the add button opens a multi-choice dialog for the
     * current tag, and the list shows one row with a count editor per selected product.
     */
    private void initView_ListView_DuiXianProduct() {
        getView(R.id.txvSelectDuiXianProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Products are looked up by tag key, so without a tag there is nothing to offer.
                if (mSelectedFeeFlag == null) {
                    ToastEx.show("请先选择一个标签");
                    return;
                }
                // The dialog is offered the cached product list for the current tag, with the
                // current selection passed in as pre-checked.
                MessageUtils.showMultiChoiceListDialog(
                        mContext,
                        "添加兑现物品",
                        getDuiXianProductItemList(mSelectedFeeFlag),
                        mSelectedDuiXianProductList,
                        new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                                return item.getName();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode left, NLevelRecyclerTreeView.NLevelTreeNode right) {
                                return android.text.TextUtils.equals(left.getID(), right.getID());
                            }
                        },
                        new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                            @Override
                            public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> values) {
                                // The whole selection is replaced by what was ticked, and ticking
                                // nothing empties it. Counts for unticked products stay in the
                                // map, but the total, validation and save all iterate only this
                                // list.
                                mSelectedDuiXianProductList.clear();
                                if (values != null && values.size() > 0) {
                                    mSelectedDuiXianProductList.addAll(values);
                                }
                                mAdapterDuiXianProduct.refresh();
                            }
                        }
                );
            }
        });
        // lsvDuiXian shows ll_empty while mSelectedDuiXianProductList has no entries.
        RecyclerListView listView = (RecyclerListView) getView(R.id.lsvDuiXian);
        listView.setEmptyView(getView(R.id.ll_empty) );
        listView.setAdapter(mAdapterDuiXianProduct = new BaseAdapterEx3<NLevelRecyclerTreeView.NLevelTreeNode>(
                mContext,
                R.layout.work_fee_add_duixian_product_listitem_jmlmp,
                mSelectedDuiXianProductList
        ) {
            @Override
            public void convertView(ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                // Every node here carries an MS177_FeeProductEntity as its tag, because the nodes
                // come only from getDuiXianProductItemList.
                final MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
                viewHolder.getTextView(R.id.txvName).setText(item.getProductName());
                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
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
                                        // Only the node is removed. Its count stays in
                                        // mSelectedDuiXianProductTidAndCountValueMap and shows
                                        // again if the product is ticked later.
                                        mSelectedDuiXianProductList.remove(node);
                                        refresh();
                                    }
                                })
                                .create().show();
                    }
                });
                // The price is formatted into the row, but this label and the price text are both
                // set INVISIBLE on the next two steps; the space they take stays reserved in the
                // row.
                viewHolder.getTextView(R.id.txvPrice).setText(NumberFormatUtils.getPrice(item.getPrice()));
                viewHolder.getTextView(R.id.txvLabel).setVisibility(View.INVISIBLE);
                viewHolder.getTextView(R.id.txvPrice).setVisibility(View.INVISIBLE);
                // Rebinds the row's count field to this product before the input type and buttons
                // are set. See the helper for why the old watcher is detached first.
                initEditTextChangedListener_KeyWithMS177_Id(
                        item,
                        mSelectedDuiXianProductTidAndCountValueMap,
                        viewHolder.getEditText(R.id.edtCount));
                // Allows digits with a decimal point; the value is kept to
                // DUI_XIAN_PRODUCT_COUNT_DIGITS places when it is stored in the map.
                viewHolder.getEditText(R.id.edtCount).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 editText = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        // Empty or non-numeric text counts as 0 through the obj2BigDecimal
                        // default.
                        BigDecimal curValue = Utils.obj2BigDecimal(editText, 0);
                        curValue = curValue.subtract(BigDecimal.ONE);
                        // Example: 3 becomes 2, while 0.5 minus 1 gives -0.5, so the text stays
                        // 0.5. This button never takes the count below zero.
                        if (curValue.doubleValue() >= 0) {
                            editText.setText(NumberUtils.getRoundPoint(curValue, DUI_XIAN_PRODUCT_COUNT_DIGITS));
                        }
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 editText = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        // Example: 2.5 becomes 3.5, rounded to one place. Setting the text fires
                        // the row's watcher, which stores the value in the map, and the map
                        // observer then refreshes the total.
                        editText.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(editText, 0).add(BigDecimal.ONE), DUI_XIAN_PRODUCT_COUNT_DIGITS));
                    }
                });
            }

            // List rows are reused for different products. The watcher lives in the EditText tag
            // and is detached before setText, so loading this product's stored count does not
            // write into the map under the previous product's TID. It is then pointed at the new
            // product and attached again.
            private void initEditTextChangedListener_KeyWithMS177_Id(MS177_FeeProductEntity item, HashMapObservable<String, String> headTidAndNumberMap, EditText edtCount) {
                InnerTextWatcher_KeyWithMS177_Id oldWatcher = (InnerTextWatcher_KeyWithMS177_Id) edtCount.getTag();
                if (oldWatcher == null) {
                    oldWatcher = new InnerTextWatcher_KeyWithMS177_Id();
                    edtCount.setTag(oldWatcher);
                } else {
                    edtCount.removeTextChangedListener(oldWatcher);
                }
                oldWatcher.setMS177_FeeProductEntity(item);
                oldWatcher.setIdAndValueMap(headTidAndNumberMap);
                // Shows the stored count for this product's TID, rounded to
                // DUI_XIAN_PRODUCT_COUNT_DIGITS, while no watcher is attached.
                edtCount.setText(NumberUtils.getRoundPoint(headTidAndNumberMap.get(item.getTID()), DUI_XIAN_PRODUCT_COUNT_DIGITS));
                edtCount.addTextChangedListener(oldWatcher);
            }

            @SuppressWarnings("unused")
            class InnerTextWatcher_KeyWithMS177_Id implements TextWatcher {
                private MS177_FeeProductEntity mMS177_FeeProductEntity;
                private Map<String, String> mIdAndValueMap;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Keyed by the product TID, so the value outlives the row being recycled. This
                    // map is what the total, checkDuiXianProductIsError and onSave_getTs70_List
                    // read.
                    mIdAndValueMap.put(mMS177_FeeProductEntity.getTID(), NumberUtils.getRoundPoint(s, DUI_XIAN_PRODUCT_COUNT_DIGITS));
                }

                public void setIdAndValueMap(Map<String, String> mIdAndValueMap) {
                    this.mIdAndValueMap = mIdAndValueMap;
                }

                public void setMS177_FeeProductEntity(MS177_FeeProductEntity mMS177_FeeProductEntity) {
                    this.mMS177_FeeProductEntity = mMS177_FeeProductEntity;
                }
            }
        });
    }

    /** 设置并初始化列表 */
    private void initView_ListView_FeiYongXingShi() {
        (getTextView(R.id.txvFeeSelectItem)).setOnClickListener(new View.OnClickListener() {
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
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter() {
        // The adapter shows mSelectedFeeItemList directly, so additions and removals need
        // mAdapterFeiYongXingShi.refresh to appear.
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(FeeAddActivity.this, mSelectedFeeItemList) {
            @SuppressWarnings("deprecation")
            @Override
            public void convertView(ViewHolder viewHolder, NLevelRecyclerTreeView.NLevelTreeNode node, final int layoutResId) {
                // Only the single level-0 layout is expected. Any other ID can only come from
                // getItemViewLayoutResourceId, which itself throws for other levels.
                switch (layoutResId) {
                    case R.layout.work_fee_add_listitem_jmlmp:
                        convertView_MS175_FeeItemEntity(viewHolder, node);
                        return;
                    default:
                        throw new RuntimeException();
                }
            }

            @SuppressWarnings("deprecation")
            public void convertView_MS175_FeeItemEntity(ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node) {
                // Every node in this list carries an MS175_FeeItemEntity as its tag, because the
                // nodes come from getFeeItemList.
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
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The count for this item stays in
                                        // mFeeItemIdAndCountValueMap and is shown again if the
                                        // item is re-selected. checkFeeItemIsError and
                                        // onSave_getTs68_List only walk the selected list.
                                        mSelectedFeeItemList.remove(node);
                                        mAdapterFeiYongXingShi.refresh();
                                        refreshTotalAmount();
                                    }
                                })
                                .create().show();
                    }
                });
                // Shows the item number and remark on one line, separated by two full-width
                // spaces.
                viewHolder.getTextView(R.id.txvRemark).setText(String.format("%s　　%s", item.getFeeItemNumber(), item.getRemark()));
                viewHolder.getTextView(R.id.txvUnit).setText(String.format("(%s)", item.getUnit()));
                // The item's digit count sets the decimal places, the hint and the input type.
                // With 0 digits, only whole numbers can be typed.
                final int digits = item.getDigitsAsNumber();
                ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setDecimalPlaces(digits);
                if (digits == 0) {
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx2) viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // A stored value is re-rounded to this item's digits and written back before the
                // field is filled, so a re-shown row displays and keeps the value in the item's
                // precision. Blank values are left as they are.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID())))
                    mFeeItemIdAndCountValueMap.put(item.getTID(), NumberUtils.getRoundPoint(mFeeItemIdAndCountValueMap.get(item.getTID()), digits));
                // The value rounded just above is what the helper writes into the field.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item, mFeeItemIdAndCountValueMap, (EditText) viewHolder.getView(R.id.edtCount));
                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 editText = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        BigDecimal curValue = Utils.obj2BigDecimal(editText, 0);
                        curValue = curValue.subtract(BigDecimal.ONE);
                        // Same floor at zero as the product rows, but rounded to this item's own
                        // digit count.
                        if (curValue.doubleValue() >= 0) {
                            editText.setText(NumberUtils.getRoundPoint(curValue, digits));
                        }
                    }
                });
                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 editText = (EditTextEx2) viewHolder.getView(R.id.edtCount);
                        // Example: with digits 0, a count of 4 becomes 5. The watcher then stores
                        // the new text under the item's TID.
                        editText.setText(NumberUtils.getRoundPoint(Utils.obj2BigDecimal(editText, 0).add(BigDecimal.ONE), digits));
                    }
                });

                // The row layout has cash and product exchange sections; this screen hides both
                // and keeps products in their own list.
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
            }

            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode node) {
                // Only top-level nodes are supported; any node at a deeper level throws.
                switch (node.getLevel()) {
                    case 0:
                        return R.layout.work_fee_add_listitem_jmlmp;
                    default:
                        throw new RuntimeException();
                }
            }

            // Uses the same watcher-in-tag scheme as the product rows. Unlike there, the stored
            // value is set as is, because convertView_MS175_FeeItemEntity already rounded it
            // before calling this.
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity item, Map<String, String> headTidAndNumberMap, EditText edtCount) {
                InnerTextWatcher_KeyWithMS175_FeeItemId oldWatcher = (InnerTextWatcher_KeyWithMS175_FeeItemId) edtCount.getTag();
                if (oldWatcher == null) {
                    oldWatcher = new InnerTextWatcher_KeyWithMS175_FeeItemId();
                    edtCount.setTag(oldWatcher);
                } else {
                    edtCount.removeTextChangedListener(oldWatcher);
                }
                oldWatcher.setMS175_FeeItemEntity(item);
                oldWatcher.setIdAndValueMap(headTidAndNumberMap);
                // Set while the watcher is detached, so filling the field does not write back into
                // the map.
                edtCount.setText(headTidAndNumberMap.get(item.getTID()));
                edtCount.addTextChangedListener(oldWatcher);
            }

            @SuppressWarnings("unused")
            class InnerTextWatcher_KeyWithMS175_FeeItemId implements TextWatcher {
                private MS175_FeeItemEntity mMS175_FeeItemEntity;
                private Map<String, String> mIdAndValueMap;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the raw text. Rounding to the item's digits happens only when the row
                    // is bound again.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(), s.toString());
                }

                public void setIdAndValueMap(Map<String, String> mIdAndValueMap) {
                    this.mIdAndValueMap = mIdAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity mMS175_FeeItemEntity) {
                    this.mMS175_FeeItemEntity = mMS175_FeeItemEntity;
                }
            }
        };
    }

    /** 设置并初始化图片列表 */
    private void initView_PicList() {
        ((GridView) getView(R.id.gridView1)).setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext, mTakedPhotoList, true));
        ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            // Handles both the add cell and the photo cells of the grid.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity item) {
                // An entry without an original path is the add cell, so clicking it opens the
                // camera instead of the menu.
                if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {
                    initView_PicList_onTakePhotoClick();
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图", "删除", "重拍")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The value of which follows the order of the three labels: view,
                                // delete, retake.
                                switch (which) {
                                    case 0:
                                        // Opens the whole photo list at the clicked position,
                                        // using each entry's original path as the image source.
                                        ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                            @Override
                                            public String getImagePath(PhotoPanelEntity photoPanelEntity) {
                                                return photoPanelEntity.getOriginalPath();
                                            }
                                        });
                                        break;
                                    case 1:
                                        mTakedPhotoList.remove(item);
                                        mAdapterPicList.refresh();
                                        break;
                                    case 2:
                                        // Retake removes the photo first, so the camera is asked
                                        // for a free slot: 1 minus 0 gives 1.
                                        mTakedPhotoList.remove(item);
                                        mAdapterPicList.refresh();
                                        initView_PicList_onTakePhotoClick();
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
        // Keeps the add cell in step with the list size after each refresh.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Example: with 0 photos, 0 < 1 shows the add cell; with 1 photo it is hidden.
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < mImageMaxTakeCount);
            }

            @Override
            public void onInvalidated() {
                this.onChanged();
            }
        });
    }

    /** 当图片列表中的拍照按钮点击时 */
    private void initView_PicList_onTakePhotoClick() {
        PhotoPanelArgs args = new PhotoPanelArgs();

        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        // Asks only for the slots that are left: with one allowed and none taken, this is 1.
        args.MaxPhotoTakeCount = mImageMaxTakeCount - mTakedPhotoList.size();
        args.StartMode = 1;
        args.PhotoList = null;
        // Photos go into the parent folder of the file that VSfaConfig gives for the user's photo
        // save path.
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        args.mIsNeedAddWaterMark = true;
        // Opens the photo panel with these settings; the result arrives in the listener below
        // rather than in this activity's own onActivityResult.
        PhotoPanelActivity.openPhotoPanel(mActivity, args, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled result, a missing intent or an empty photo list leaves the list
                // unchanged.
                if (resultCode == RESULT_OK && data != null && mAdapterPicList != null) {
                    PhotoPanelArgs pArgs = PhotoPanelActivity.getPhotoPanelArgs(data);
                    if (pArgs.PhotoList != null && !pArgs.PhotoList.isEmpty()) {
                        mTakedPhotoList.addAll(pArgs.PhotoList);
                        mAdapterPicList.refresh();
                    }
                }
            }
        });
    }

    /** 设置并初始化标题栏 */
    private void initView_TitleBar() {
        // Puts the customer name from the intent into the title.
        getTextView(R.id.txvTitle).setText(String.format("新增费用(%s)", getCustomerName()));
        // 可滚动文字
        (getTextView(R.id.txvTitle)).setPadding(ScreenUtils.dip2px(48), 0, ScreenUtils.dip2px(52), 0);
        (getTextView(R.id.txvTitle)).setSingleLine(true);
        (getTextView(R.id.txvTitle)).setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        (getTextView(R.id.txvTitle)).setMarqueeRepeatLimit(-1);
        (getTextView(R.id.txvTitle)).setFocusable(true);
        (getTextView(R.id.txvTitle)).setFocusableInTouchMode(true);
        // The title bar's back button goes through the same confirm dialog as the system back key.
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        (getButton(R.id.BtnRRight1)).setText(R.string.label_save);
        (getButton(R.id.BtnRRight1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first; only when it passes is the confirmation dialog shown.
                if (checkIsHadError()) {
                    return;
                }
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.label_save)
                        .setCancelable(true)
                        .setMessage("确认保存？")
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Saving happens only after the user confirms.
                                onSave();
                            }
                        })
                        .create().show();
            }
        });
        (getButton(R.id.BtnRRight2)).setVisibility(View.GONE);
    }

    /** 选择 费用标签 */
    private void initView_onFeeFlagClick() {
        // In the 04 case for other users' customers, the tag list comes from the chosen block, so
        // a tag can only be picked once a block is set.
        if(mSelectedCustomerBlockInfo == null) {
            ToastEx.makeTextAndShowShort("请先选择片区");
            return;
        }
        // The dialog is filled from initView_onFeeFlagClick_getFeeFlagList, with the current tag
        // passed in as pre-checked.
        MessageUtils.showSingleChoiceListDialog(
                mContext,
                "陈列标签",
                initView_onFeeFlagClick_getFeeFlagList(),
                mSelectedFeeFlag,
                new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity left, KeyValueEntity right) {
                        // Tags are matched against the current one by key alone.
                        return left.getKey().equals(right.getKey());
                    }
                },
                new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity value) {
                        // The value may be null, which the text update right after handles by
                        // showing an empty label.
                        mSelectedFeeFlag = value;
                        getTextView(R.id.txvFeeFlag).setText(mSelectedFeeFlag == null ? "" : mSelectedFeeFlag.getValue());
                        // The product cache and selection are dropped on every flag choice. The
                        // products are pre-selected only when the dates, flag and overlap checks
                        // pass, so the getDuiXianProductItemList calls below read the new flag.
                        mMS177_FeeProductEntityList = null;
                        mSelectedDuiXianProductList.clear();
                        if (checkFeeFlagIsValid()) {
                            // The first call here rebuilds the cache nulled above. The later
                            // calls return the same cached list.
                            if (getDuiXianProductItemList(mSelectedFeeFlag) != null && getDuiXianProductItemList(mSelectedFeeFlag).size() > 0) {
                                mSelectedDuiXianProductList.addAll(getDuiXianProductItemList(mSelectedFeeFlag));
                            }
                        }
                        // Guards against the adapter not yet having been created in
                        // initView_ListView_DuiXianProduct.
                        if (mAdapterDuiXianProduct != null) {
                            mAdapterDuiXianProduct.refresh();
                        }
                        // Fee items are tied to the tag too. Clearing the cache and the selection
                        // means the user picks items again through txvFeeSelectItem, and
                        // getFeeItemList requeries with the new tag.
                        mFeeItemEntityList = null;
                        mSelectedFeeItemList.clear();
                        mAdapterFeiYongXingShi.refresh();
                        // Recomputes the total for the new product selection, since clearing or
                        // refilling the list does not go through the count map observer.
                        refreshTotalAmount();
                    }
                }
        );
    }

    /** 获取 “选择费用标签”按钮点击后的可以费用标签列表 */
    private List<KeyValueEntity> initView_onFeeFlagClick_getFeeFlagList() {
        // 04检核且不是自己负责的门店时，使用所选片区的费用标签列表
        if(isFromWorkTypeKey_04_检核 && !isLocalCustomer) {
            if(mSelectedCustomerBlockInfo == null) { // 04检核时,无所属片区则不能添加
                return null;
            }
            // May be null or empty when the block carries no tags; the dialog then has nothing to
            // choose.
            return mSelectedCustomerBlockInfo.getFeeTagKeyValueEntityList();
        }
        // 联表读取片区品项(RS139_PinXiangFeeTag)中启用的费用标签
        List<KeyValueEntity> entityList = DBHelper.getKeyValueEntityList(DBHelper.getCursorByArgs(
                "SELECT DISTINCT LK.[Key],\n" +
                        "       LK.Value\n" +
                        "FROM SCM04_LesseeKey AS LK\n" +
                        "         inner join MS01_Account m\n" +
                        "                    on m.IsDelete = 0\n" +
                        "                        and m.IsEnabled = 1\n" +
                        "                        and m.TID = ?3\n" +
                        "         inner join rs124_block_account a\n" +
                        "                    ON a.IsDelete = 0\n" +
                        "                        and a.AccountID = m.TID\n" +
                        "         inner join ms320_block b\n" +
                        "                    on b.IsDelete = 0\n" +
                        "                        and b.TID = a.BlockID\n" +
                        "         inner join rs139_pinxiang_feetag c\n" +
                        "                    on c.IsDelete = 0\n" +
                        "                        and c.PinXiangID = b.PinXiangID\n" +
                        "                        AND c.FeeTagKey = LK.[Key]\n" +
                        "WHERE LK.CodeCategory = ?2\n" +
                        "  AND LK.IsEnabled = 1\n" +
                        "  AND (LK.ShowType IS NULL OR LK.ShowType = 1)\n" +
                        "  AND LK.IsDelete = 0\n" +
                        "  AND LK.LanguageKey = ?1\n" +
                        "ORDER BY CAST(LK.[Order] AS INTEGER) ASC;",
                new String[]{
                        VSfaConfig.getLanguageCode(),
                        "C267",
                        VSfaConfig.getLastLoginEntity().getAccountID()}));
        // 如果没有可供选择的费用标签，且未启用片区费用标签限制，则读取SCM04_LesseeKey中的费用标签
        if (entityList.isEmpty()) {
            // Only when this config value reads as 0 does the unrestricted C267 list replace the
            // empty result. Otherwise the empty list is returned and the dialog offers nothing.
            if (Utils.obj2int(CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("EnabledRs139PinXiangFeeTag")) == 0) {//0表示不做片区费用标签限制
                entityList = SCM04_LesseeKey.getKeyValueEntityList("C267");
            }
        }
        // Null is returned only from the 04 branch without a block. In this file the only caller
        // sits behind a block null check, so that branch is not reached from here.
        return entityList;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving. No only dismisses the dialog; Yes finishes the activity without
        // saving anything.
        MessageUtils.showQuestionMessageBox(this, R.string.label_sure_back, R.string.answer_no, new DialogInterface.OnClickListener() {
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

    /** 点击“费用形式”旁边的加号 */
    private void onFeeSelectItemClick() {
        // The date order and overlap checks run before items can be picked, and each failure shows
        // its own message.
        if (!checkFeeFlagIsValid()) return;
        if (mSelectedFeeFlag == null) return;
        // The dialog offers the cached item list for the current tag, with the current selection
        // pre-checked.
        MessageUtils.showMultiChoiceListDialog(
                mContext,
                "请选择陈列项目",
                getFeeItemList(mSelectedFeeFlag),
                mSelectedFeeItemList,
                new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                        MS175_FeeItemEntity feeItemEntity = ((MS175_FeeItemEntity) item.getTag());

                        // Shows the item name, then the item number and the remark, each on its
                        // own line and only when not blank.
                        StringBuilder extLine = new StringBuilder(feeItemEntity.getFeeItemName());
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(feeItemEntity.getFeeItemNumber())) {
                            extLine.append("\n").append(feeItemEntity.getFeeItemNumber());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(feeItemEntity.getRemark())) {
                            extLine.append("\n").append(feeItemEntity.getRemark());
                        }
                        return extLine.toString();
                    }
                },
                new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode left, NLevelRecyclerTreeView.NLevelTreeNode right) {
                        return android.text.TextUtils.equals(left.getID(), right.getID());
                    }
                },
                new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> values) {
                        // The selection is replaced by what was ticked. The total is recomputed
                        // afterwards, though it adds up exchange products only.
                        mSelectedFeeItemList.clear();
                        if (values != null && values.size() > 0) {
                            mSelectedFeeItemList.addAll(values);
                        }
                        mAdapterFeiYongXingShi.refresh();
                        refreshTotalAmount();
                    }
                }
        );
    }

    /** 获取兑现物品(MS177表的数据) **/
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getDuiXianProductItemList(KeyValueEntity selectFeeFlagItem) {
        // The parameter is used only when the cache is null. The cache must therefore be nulled
        // whenever the tag changes, which the tag selection listener does.
        if(mMS177_FeeProductEntityList == null) {
            List<MS177_FeeProductEntity> entityList = new MS177_FeeProductEntity.DAO(getApplicationContext()).getListByFeeTagKey(selectFeeFlagItem.getKey());
            // An empty list rather than null is cached, so later calls skip the query and callers
            // can safely check size.
            if (entityList == null || entityList.isEmpty()) {
                mMS177_FeeProductEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>();
            } else {
                mMS177_FeeProductEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>(entityList.size());
                for (MS177_FeeProductEntity entity : entityList) {
                    mMS177_FeeProductEntityList.add(entity.newTreeNode());
                }
            }
        }

        return mMS177_FeeProductEntityList;
    }

    /** 获取费用形式项目列表并返回，同时缓存可用项目，若已经获取过则直接返回 */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList(KeyValueEntity selectItem) {
        // Like the product cache, the parameter matters only on the first call after a reset.
        if (mFeeItemEntityList != null) {
            return mFeeItemEntityList;
        }
        List<MS175_FeeItemEntity> entityList = new MS175_FeeItemEntity.DAO(this).getListByFeeTagKey(selectItem.getKey());
        // No items for the tag still caches an empty list, so the dialog opens with nothing to
        // choose and the query is not repeated.
        if (entityList == null || entityList.size() <= 0) {
            mFeeItemEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>();
        } else {
            mFeeItemEntityList = new ArrayList<NLevelRecyclerTreeView.NLevelTreeNode>(entityList.size());
            for (MS175_FeeItemEntity entity : entityList) {
                mFeeItemEntityList.add(entity.getTreeNode());
            }
        }
        return mFeeItemEntityList;
    }

    /** 获取协议编号 */
    private CharSequence getFeeNumber() {
        // VSfaConfig supplies the serial number shown in the disabled fee number field and saved
        // as FeeNumber.
        return VSfaConfig.getSerialNumber();
    }

    /**
     * 检查陈列票是否有效
     *
     * @return 如果检查通过(即无错误), 返回true, 否则返回false
     */
    private boolean checkFeeFlagIsValid() {
        // Checks run in order: start date present, end date present, end not before start, tag
        // chosen, and no overlapping agreement. The first failure shows its message and returns
        // false. Note the polarity is the reverse of the other check methods.
        try {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(this.getTextView(R.id.txvFeeStartDate).getText())) {
                ToastEx.showLong("请先选择开始时间！");
                return false;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(this.getTextView(R.id.txvFeeEndDate).getText())) {
                ToastEx.showLong("请先选择结束时间！");
                return false;
            }
            // checkDateIsHadError has already shown its own toast, so no further message is needed
            // here.
            boolean hadError = checkDateIsHadError();
            if (hadError) {
                return false;
            }
            if (mSelectedFeeFlag == null) {
                ToastEx.show("请先选择一个标签");
                return false;
            }

            // Asks for fee items of agreements for this customer with the same tag whose dates
            // overlap the chosen range. Any ID returned means a conflict.
            List<String> feeItemIdList = getTheSameFeeFlagItemFeeIdListInValidDate();
            if (feeItemIdList.size() > 0) {
                Map<String, String> nameMap = MS175_FeeItemEntity.DAO.getSameFeeFlagKeyAndNameMapByFeeIdList(feeItemIdList);
                StringBuilder builder = new StringBuilder();
                // Adds one line per tag name returned for the conflicting IDs, followed by a
                // prompt to pick other dates.
                for (Map.Entry<String, String> entity : nameMap.entrySet()) {
                    builder.append("<font color=\"#787878\">重复的陈列标签:</font>");
                    builder.append("<font color=\"#323232\">");
                    builder.append(entity.getValue());
                    builder.append("</font><br/>");
                }
                builder.append("<br/>").append("<font color=\"#323232\">请重新选择日期</font>");
                MessageUtils.showOkMessageBox(mActivity, "有“生效期”重叠的费用协议", Html.fromHtml(builder.toString()));
                return false;
            }
        } catch (Exception ex) {
            // getDBDate can throw ParseException from the overlap query's date arguments. Any
            // exception makes the check fail rather than let the user continue.
            LogEx.e(TAG, "checkFeeFlagIsValid", ex);
            MessageUtils.showErrorMessageBox(this, "检查陈列标签时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return false;
        }
        return true;
    }

    /**
     * 检查兑现产品添加的数据是否为空
     *
     * @return 如果有错误, 返回true, 否则返回false
     */
    private boolean checkDuiXianProductIsError() {
        // Returns at the first selected product whose count is not above zero. A blank field
        // counts as 0, so an empty count is an error.
        for (final NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedDuiXianProductList) {
            MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
            double itemNumber = Utils.obj2double(mSelectedDuiXianProductTidAndCountValueMap.get(item.getTID()), 0D);
            if (itemNumber <= 0) {
                ToastEx.showLong(String.format("%s 数量必须大于0", item.getProductName()));
                return true;
            }
        }
        return false;
    }

    /**
     * 检查项目添加的数据是否为空
     *
     * @return 如果有错误, 返回true, 否则返回false
     */
    @SuppressWarnings("UnusedAssignment")
    private boolean checkFeeItemIsError() throws ParseException {
        // Starts false and becomes true after the first item that passes the count check.
        boolean hadItem = false;
        for (final NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
            String tid = item.getTID();
            // A blank or non-numeric count reads as 0 and fails the next test.
            double itemNumber = Utils.obj2double(mFeeItemIdAndCountValueMap.get(tid), 0D);
            if (itemNumber <= 0) {
                ToastEx.showLong(String.format("%s 数量不能为空！", item.getFeeItemName()));
                return true;
            }
            hadItem = true;
            // Example: minCount 5 with a count of 3 fails, and a count of 5 passes. A minCount
            // that is blank or 0 skips this check.
            double minCount = Utils.obj2double(item.getMinCount(), 0D);
            if (minCount > 0 && itemNumber < minCount) {
                ToastEx.showLong(String.format("%s 数量不能小于%s！", item.getFeeItemName(),item.getMinCount()));
                return true;
            }
        }
        // Because a non-positive count returns early, this is reached with hadItem still false
        // only when no item is selected at all.
        if (!hadItem) {
            ToastEx.showLong("费用形式不能为空！");
            return true;
        }
        return false;
    }

    /**
     * 获取与所选费用标签生效日期重叠的费用项ID列表
     * @throws ParseException 如果解释日期出错
     */
    protected List<String> getTheSameFeeFlagItemFeeIdListInValidDate() throws ParseException {
        // Dates are passed in the DB format from getDBDate. mSelectedFeeFlag must not be null
        // here; both callers reach this only after a tag is confirmed.
        return MS175_FeeItemEntity.DAO.getTheSameFeeFlagItemFeeIdListInValidDateForJMLMP(
                getCustomerId(),
                getDBDate(R.id.txvFeeStartDate),
                getDBDate(R.id.txvFeeEndDate),
                mSelectedFeeFlag.getKey()
        );
    }

    /**
     * 检查所有项目的数据是否有效，无效时弹出提示信息
     *
     * @return 如果有错误, 返回true, 否则返回false
     */
    private boolean checkIsHadError() {
        // Checks run from photos through product counts. The first failure shows its toast and
        // returns true, so only one message appears per save attempt.
        try {
            if (mTakedPhotoList.isEmpty()) {
                ToastEx.showLong("照片不能为空！");
                return true;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtFeeNumber).getText())) {
                ToastEx.showLong("协议编号不能为空！");
                return true;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeSignDate).getText())) {
                ToastEx.showLong("签约时间不能为空！");
                return true;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate).getText())) {
                ToastEx.showLong("开始时间不能为空！");
                return true;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate).getText())) {
                ToastEx.showLong("结束时间不能为空！");
                return true;
            }

            if(mSelectedCustomerBlockInfo == null) {
                ToastEx.makeTextAndShowShort("片区不能为空！");
                return true;
            }

            // Repeats the dealer check from the block chooser, because a fixed local block could
            // in principle lack a dealer as well.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getDealerID())) {
                ToastEx.makeTextAndShowShort("选择的片区未绑定经销商！");
                return true;
            }

            if (mSelectedFeeFlag == null) {
                ToastEx.showLong("陈列标签不能为空！");
                return true;
            }

            // checkFeeFlagIsValid returns true on success, hence the negation. It shows its own
            // message on failure.
            boolean hadError = !checkFeeFlagIsValid();
            if (hadError) {
                return true;
            }

            // Can throw ParseException, which the catch below turns into an error box that counts
            // as a failure.
            hadError = checkFeeItemIsError();
            if (hadError) {
                return true;
            }
            hadError = checkDuiXianProductIsError();
            if (hadError) {
                return true;
            }

        } catch (Exception ex) {
            // Any unexpected exception is logged, shown in an error box and treated as an error,
            // so the save dialog is not opened.
            LogEx.e(TAG, "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);

            return true;
        }
        return false;
    }

    /**
     * 检查时间段是否有效
     *
     * @return 如果有错误, 返回true, 否则返回false
     */
    private boolean checkDateIsHadError() {
        // Equal start and end dates pass, since only an end strictly before the start is an error.
        try {
            Calendar startCalendar = VSfaInnerClock.getCurrentCalendar();
            // getCurrentCalendar supplies the calendar instance and setTime overwrites its moment
            // with the parsed date.
            startCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeStartDate)));
            Calendar endCalendar = VSfaInnerClock.getCurrentCalendar();
            endCalendar.setTime(VSfaInnerClock.parseDBDateTimeAsDate(getDBDate(R.id.txvFeeEndDate)));
            if (endCalendar.before(startCalendar)) {
                ToastEx.makeTextAndShowLong("结束日期不能小于开始日期!");
                return true;
            }
            return false;
        } catch (ParseException ex) {
            // An unparseable date counts as an error, so checkFeeFlagIsValid and the save check
            // both stop.
            LogEx.w(this.getClass().getSimpleName(), "checkDateIsHadError日期检查出现未知异常", ex);
            ToastEx.makeTextAndShowLong("日期检查出现未知异常:" + ex.getMessage());
            return true;
        }

    }

    /**
     * 保存费用数据
     */
    protected void onSave() {
        // The header is built first so every child row can carry its TID. Child rows are saved
        // before the header itself. An exception at any step skips the remaining steps; the catch
        // logs it, shows a message, and the activity stays open.
        try {
            MS174_FeeAgreementEntity ms174_feeAgreementEntity = onSave_getMS174_FeeAgreementEntity();

            onSave_TS69(ms174_feeAgreementEntity);

            onSave_RS140_List(ms174_feeAgreementEntity);

            onSave_getTs68_List(ms174_feeAgreementEntity);

            onSave_getTs70_List(ms174_feeAgreementEntity);

            onSave_getTs71_List(ms174_feeAgreementEntity);

            // Saved after all child rows. Its upload entry uses the header TID both as the group
            // key and as the row ID.
            new MS174_FeeAgreementEntity.DAO(this).save(ms174_feeAgreementEntity);
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "MS174_FeeAgreement", ms174_feeAgreementEntity.getTID());
            // Starts the upload service for this agreement once all its rows are queued.
            SyncService.startUploadDataService(mContext, "Fee", ms174_feeAgreementEntity.getTID());

            ToastEx.showLong("保存完毕！");
            // RESULT_OK lets the caller know an agreement was saved. This screen then closes and
            // the view screen for the new agreement opens.
            setResult(RESULT_OK);

            finish();
            FeeInitFactory.startViewActivity(mContext, getWorkTypeKey(), ms174_feeAgreementEntity.getTID());
        } catch (Exception e) {
            LogEx.e(TAG, "onSave", e);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(), false);
        }
    }

    /** 为关联的RS140_FeeBlock表保存关联数据 */
    private void onSave_RS140_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) {
        // Without a block ID no RS140 row is written; a warning is logged and saving continues.
        if(mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getBlockID())) {
            LogEx.w(TAG, "onSave_RS140_List", "未保存此表数据因为selectedBlockId为空");
            return;
        }
        RS140_FeeBlockEntity rs140_feeBlockEntity = new RS140_FeeBlockEntity();
        // The row reuses the header TID, so there is one block row per agreement.
        rs140_feeBlockEntity.setTID(ms174_feeAgreementEntity.getTID());
        rs140_feeBlockEntity.setIsDelete("0");
        rs140_feeBlockEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
        rs140_feeBlockEntity.setBlockID(mSelectedCustomerBlockInfo.getBlockID());
        rs140_feeBlockEntity.setPinXiangID(mSelectedCustomerBlockInfo.getPinXiangID());
        new RS140_FeeBlockEntity.DAO(this).save(rs140_feeBlockEntity);
        SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "RS140_FeeBlock", rs140_feeBlockEntity.getTID());
    }

    /** 为关联的TS69_FeePaymentDtl表保存关联数据 */
    private void onSave_TS69(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        // Without a dealer no TS69 row is written; the block info is logged as JSON and saving
        // continues.
        if(mSelectedCustomerBlockInfo == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedCustomerBlockInfo.getDealerID())) {
            LogEx.w(TAG, "onSave_TS69", "未保存此表数据因为mSelectedCustomerBlockInfo 为空", JsonUtils.toJson(mSelectedCustomerBlockInfo));
            return;
        }
        TS69_FeePaymentDtlEntity ts69_feePaymentDtlEntity = new TS69_FeePaymentDtlEntity();
        ts69_feePaymentDtlEntity.setTID(RandomUtils.getRrandomUUID());
        ts69_feePaymentDtlEntity.setIsDelete("0");
        ts69_feePaymentDtlEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());

        // Only the dealer is recorded; the amount fields and payment config are left null.
        ts69_feePaymentDtlEntity.setDealerID(mSelectedCustomerBlockInfo == null ? null : mSelectedCustomerBlockInfo.getDealerID());
        ts69_feePaymentDtlEntity.setDealerAmount(null);
        ts69_feePaymentDtlEntity.setSelfAmount(null);
        ts69_feePaymentDtlEntity.setSelfAmountAfter(null);
        ts69_feePaymentDtlEntity.setFeePaymentConfigID(null);

        new TS69_FeePaymentDtlEntity.DAO(this).save(ts69_feePaymentDtlEntity);
        SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS69_FeePaymentDtl", ts69_feePaymentDtlEntity.getTID());
    }

    /** 获取协议单头信息 **/
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        // Header for the agreement. All child rows and upload entries refer to the random TID set
        // next.
        MS174_FeeAgreementEntity ms174_feeAgreementEntity = new MS174_FeeAgreementEntity();
        ms174_feeAgreementEntity.setTID(RandomUtils.getRrandomUUID());
        ms174_feeAgreementEntity.setIsDelete("0");
        // The account and person of the last login are recorded both as owner and as maker.
        ms174_feeAgreementEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174_feeAgreementEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());

        ms174_feeAgreementEntity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174_feeAgreementEntity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174_feeAgreementEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        ms174_feeAgreementEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms174_feeAgreementEntity.setCustomerID(getCustomerId());
        // Every new agreement is saved with status "01".
        ms174_feeAgreementEntity.setFeeStatus("01");

        ms174_feeAgreementEntity.setFeeNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeNumber).getText()));
        // All three dates go through getDBDate, so they are stored in the DB date-time format
        // rather than as shown on screen.
        ms174_feeAgreementEntity.setSingDate(getDBDate(R.id.txvFeeSignDate));
        ms174_feeAgreementEntity.setStartDate(getDBDate(R.id.txvFeeStartDate));
        ms174_feeAgreementEntity.setEndDate(getDBDate(R.id.txvFeeEndDate));
        // mSelectedFeeFlag is non-null here, because checkIsHadError rejects a missing tag before
        // onSave can run.
        ms174_feeAgreementEntity.setFeeFlagKey(mSelectedFeeFlag.getKey());
        ms174_feeAgreementEntity.setPayType(null);
        ms174_feeAgreementEntity.setAmount(null);
        ms174_feeAgreementEntity.setSingleAmount(null);
        ms174_feeAgreementEntity.setActivityName(TextUtils.valueOfNoNull(getTextView(R.id.edtFeeName).getText()));
        ms174_feeAgreementEntity.setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));
        ms174_feeAgreementEntity.setTargetSocre(null);
        ms174_feeAgreementEntity.setFeeLevelID(null);
        ms174_feeAgreementEntity.setFeePaymentConfigID(null);
        ms174_feeAgreementEntity.setFactEndDate(null);
        ms174_feeAgreementEntity.setFactTargetSocre(null);
        return ms174_feeAgreementEntity;
    }

    /** 获取关联的费用单行信息并保存 **/
    private void onSave_getTs68_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        // Writes one TS68 row per selected fee item that has a positive count.
        TS68_FeeAgreementDtlEntity.DAO dao_TS68 = new TS68_FeeAgreementDtlEntity.DAO(this);
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
            MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();
            String tid = item.getTID();
            double count = Utils.obj2double(mFeeItemIdAndCountValueMap.get(tid), 0D);
            if (count <= 0) {//数量未填写就是未选择
                continue;
            }
            TS68_FeeAgreementDtlEntity ts68_feeAgreementDtlEntity = new TS68_FeeAgreementDtlEntity();
            ts68_feeAgreementDtlEntity.setTID(RandomUtils.getRrandomUUID());
            ts68_feeAgreementDtlEntity.setIsDelete("0");
            ts68_feeAgreementDtlEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
            ts68_feeAgreementDtlEntity.setFeeItemID(tid);
            // The count is stored as the raw map text, not as the parsed double.
            ts68_feeAgreementDtlEntity.setCount(mFeeItemIdAndCountValueMap.get(tid));
            ts68_feeAgreementDtlEntity.setUnitScore(null);
            ts68_feeAgreementDtlEntity.setTargetSocre(null);
            ts68_feeAgreementDtlEntity.setIsUnqualified(null);
            ts68_feeAgreementDtlEntity.setSingleAmount(null);
            dao_TS68.save(ts68_feeAgreementDtlEntity);
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS68_FeeAgreementDtl", ts68_feeAgreementDtlEntity.getTID());
        }
    }

    /** 获取关联的兑现物品信息并保存 **/
    private void onSave_getTs70_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        // Writes one TS70 row per selected product that has a positive count.
        TS70_FeeExChangeDtlEntity.DAO dao_TS70 = new TS70_FeeExChangeDtlEntity.DAO(mContext);
        for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedDuiXianProductList) {
            MS177_FeeProductEntity item = (MS177_FeeProductEntity) node.getTag();
            String tid = item.getTID();
            String selectedItemValue = mSelectedDuiXianProductTidAndCountValueMap.get(tid);
            double count = Utils.obj2double(selectedItemValue, 0D);
            if (count <= 0) {//数量未填写
                continue;
            }
            TS70_FeeExChangeDtlEntity exChangeDtlEntity = new TS70_FeeExChangeDtlEntity();
            exChangeDtlEntity.setTID(RandomUtils.getRrandomUUID());
            exChangeDtlEntity.setIsDelete("0");
            exChangeDtlEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
            exChangeDtlEntity.setFeeItemID(null);
            exChangeDtlEntity.setFeeProductID(item.getTID());
            exChangeDtlEntity.setProductName(item.getProductName());
            // The stored price is the formatted text from getPrice, and that same text is parsed
            // again for the amount.
            exChangeDtlEntity.setPrice(NumberFormatUtils.getPrice(item.getPrice()));
            exChangeDtlEntity.setCount(selectedItemValue);
            // Example: a price of 12.5 and a count of 2 give 25, which is formatted through
            // getPrice before it is stored.
            BigDecimal totalAmount = Utils.obj2BigDecimal(exChangeDtlEntity.getPrice(),0)
                    .multiply(Utils.obj2BigDecimal(exChangeDtlEntity.getCount(),0));
            exChangeDtlEntity.setAmount(NumberFormatUtils.getPrice(totalAmount));
            exChangeDtlEntity.setMonthID(null);

            dao_TS70.save(exChangeDtlEntity);
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS70_FeeExChangeDtl", exChangeDtlEntity.getTID());
        }
    }

    /** 获取关联的图片信息并保存 **/
    private void onSave_getTs71_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        // Writes one TS71 row per photo, queuing both the image file and the row for upload.
        TS71_FeeAgreementPicEntity.Dao dao_TS71 = new TS71_FeeAgreementPicEntity.Dao(this);
        VSfaConfig.getImageSDFolderPath();
        // Sequence numbers start at 1 and rise per photo; with the one-photo cap, the only photo
        // gets "1".
        int i = 1;
        for (PhotoPanelEntity photoFileEntity : mTakedPhotoList) {
            TS71_FeeAgreementPicEntity ts71_feeAgreementPicEntity = new TS71_FeeAgreementPicEntity();
            ts71_feeAgreementPicEntity.setTID(RandomUtils.getRrandomUUID());
            ts71_feeAgreementPicEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
            ts71_feeAgreementPicEntity.setIsDelete("0");
            ts71_feeAgreementPicEntity.setPhotoURL(photoFileEntity.getOriginalPath4save());
            ts71_feeAgreementPicEntity.setSequence("" + i);

            dao_TS71.save(ts71_feeAgreementPicEntity);
            // The image file is queued separately from the data row, keyed by the same agreement
            // TID.
            SyncTaskManager.createUploadImage(ms174_feeAgreementEntity.getTID(), ts71_feeAgreementPicEntity.getPhotoURL());
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS71_FeeAgreementPic", ts71_feeAgreementPicEntity.getTID());
            i++;
        }
        // The image upload service is started only when at least one photo was saved.
        if (mTakedPhotoList.size() > 0) {
            SyncService.startUploadImageService(mContext, "FeeAgreementPhoto", ms174_feeAgreementEntity.getTID());
        }
    }

    /**
     * Parses the field's yyyy-MM-dd text and reformats it as yyyy-MM-dd HH:mm:ss SSS. Text that
     * does not parse throws ParseException to the caller's catch.
     */
    protected String getDBDate(int id) throws ParseException {
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS", DateTimeUtils.parse("yyyy-MM-dd", getTextView(id).getText()));
    }

    /** 默认结束日期为传入日期一个月后的前一天（会修改传入的calendar） */
    private CharSequence getDefaultEndDateText(Calendar calendar) {
        // Example: a start on the 15th moves to the 15th of the next month, then back one day to
        // the 14th. The caller's calendar is changed in place.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
    }

    /**
     * 显示日期选择框
     */
    private void showDateTimePicker(final View v) {
        // No validation happens here; the end date is compared with the start date only later, in
        // checkDateIsHadError.
        new DateTimePicker2(this, new DateTimePicker2.OnDateTimePickedListener() {

            @Override
            public void onDateTimePicked(Calendar calendar, String calendarStringValue) {
                ((TextView) v).setText(calendarStringValue);
            }
        })
                .setCalendarStringPattern("yyyy-MM-dd")
                .setCalendarStringValue(((TextView) v).getText())
                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                .show();
    }


    /**
     * Sums count times price over the selected exchange products only; fee items add nothing to
     * this total.
     */
    private void refreshTotalAmount() {
        BigDecimal totalPrice = BigDecimal.ZERO;
        for (NLevelRecyclerTreeView.NLevelTreeNode selectItem : mSelectedDuiXianProductList) {
            MS177_FeeProductEntity item = (MS177_FeeProductEntity) selectItem.getTag();
            // A blank or missing count, and likewise a missing price, reads as 0, so that product
            // adds nothing.
            BigDecimal itemNumber = Utils.obj2BigDecimal(mSelectedDuiXianProductTidAndCountValueMap.get(item.getTID()), 0);
            BigDecimal itemPrice = Utils.obj2BigDecimal(item.getPrice(), 0);
            totalPrice = totalPrice.add(itemNumber.multiply(itemPrice));
        }

        (getTextView(R.id.txvTotalAmount)).setText(NumberUtils.getPrice(totalPrice));
        // The total is written to txvTotalAmount, but this summary layout and the bottom line are
        // hidden every time the total is refreshed.
        getView(R.id.linearLayoutTongJi).setVisibility(View.GONE);
        getView(R.id.bottomLine).setVisibility(View.GONE);
    }
}
