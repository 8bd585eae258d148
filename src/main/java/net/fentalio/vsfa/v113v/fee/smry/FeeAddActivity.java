/*
 * Lets the user create a fee agreement for one customer. The user enters a start and end month, a
 * display amount, an optional promoter count and fee, a set of fee items each with a count, and
 * photos up to a cap. Items picked in a multi-choice dialog go into mSelectedFeeItemList and are
 * drawn by a tree adapter whose rows write typed counts into mFeeItemIdAndCountValueMap, keyed by
 * item TID. The save button runs checkIsOk, asks for confirmation, then calls onSave. onSave
 * builds the agreement header, its detail, picture and promotion rows, saves each through its DAO
 * and queues each for upload under the agreement TID.
 */
package net.fentalio.vsfa.v113v.fee.smry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.dewinjm.monthyearpicker.MonthYearPickerDialog;
import com.github.dewinjm.monthyearpicker.MonthYearPickerDialogFragment;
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
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.HashMapObservable;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.EditTextEx2;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v004v.camera.PhotoPanelActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelAdapter;
import net.fentalio.vsfa.v004v.camera.PhotoPanelArgs;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v102v.customer.list.CustomerListSelectModeActivity;
import net.fentalio.vsfa.v113v.fee.FeeInitFactory;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS71_FeeAgreementPicEntity;

public class FeeAddActivity extends VSfaBaseActivity {
    /**
     * Display and parse pattern for both month fields; checkTheDateIsValid, getDBDate and
     * getDBDateForEndDate parse the field text back with it, and showDateTimePicker writes text in
     * the same shape, so all of these must change together.
     */
    public static final String PATTERN_MONTH_PICKER = "yyyy年MM月";

    /**
     * Grid adapter over mTakedPhotoList; the data-set observer registered in initView_PicList uses
     * it to show or hide the add button.
     */
    protected PhotoPanelAdapter mAdapterPicList;

    /**
     * Photos taken so far, in display order; shared by the grid adapter, the big-picture viewer,
     * and onSave_getTs71_List, which numbers saved pictures in this order.
     */
    protected final List<PhotoPanelEntity> mTakedPhotoList = new ArrayList<>();

    /**
     * Photo cap: the add button is hidden once the list reaches it, and the photo panel is told
     * how many slots remain.
     */
    protected int mImageMaxTakeCount = 20;


    /**
     * Filled lazily from the launching intent by getCustomerId and getCustomerName, and
     * overwritten when the user picks another customer.
     */
    private String mCustomerID;
    private String mCustomerName;
    protected NLevelRecyclerTreeView.NLevelTreeNodeAdapter mAdapterFeiYongXingShi;

    /**
     * Count text per fee item, keyed by the item's TID. Entries stay when an item is deselected or
     * deleted, so reselecting it shows its old count; validation and saving read entries only for
     * selected items.
     */
    protected final HashMapObservable<String, String> mFeeItemIdAndCountValueMap = new HashMapObservable<>();
    /**
     * Items currently chosen, in dialog order; this list is the backing data of the tree adapter,
     * so it must be changed in place and followed by refresh().
     */
    protected final List<NLevelRecyclerTreeView.NLevelTreeNode> mSelectedFeeItemList = new ArrayList<>();
    /**
     * Every fee item as a tree node, built once by getFeeItemList and reused for each dialog.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> mFeeItemEntityList;

    /**
     * Reads "CustomerId" from the intent on first use; if the extra is absent the field stays null
     * and the lookup repeats on the next call.
     */
    protected String getCustomerId() {
        if(mCustomerID == null)
        {
            mCustomerID = getIntent().getStringExtra("CustomerId");
        }
        return mCustomerID;
    }

    /**
     * Same lazy lookup as getCustomerId, for the "CustomerName" extra.
     */
    protected String getCustomerName() {
        if(mCustomerName == null)
        {
            mCustomerName = getIntent().getStringExtra("CustomerName");
        }
        return mCustomerName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Builds the screen in a fixed order. The layout is set first, then the title bar and photo
     * grid, then the customer, month, amount, fee item and person fields. Both money fields
     * recompute the total on each edit, and all three number fields are reformatted when they lose
     * focus.
     */
    protected void initView() {
        setContentView(R.layout.work_fee_add_smry);
        initView_TitleBar();
        initView_PicList();
        getTextView(R.id.txvCustomerName).setText(getCustomerName());
        getTextView(R.id.txvCustomerName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked customer replaces both cached fields and the label; a cancelled pick
                // keeps the current customer.
                CustomerListSelectModeActivity.start(mContext,new AvoidOnActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) return;
                        mCustomerID = data.getStringExtra("CustomerId");
                        mCustomerName = data.getStringExtra("CustomerName");
                        getTextView(R.id.txvCustomerName).setText(getCustomerName());
                    }
                });
            }
        });
        initView_DateInput();
        // Every change to the display amount recomputes txvTotalAmount, which later becomes the
        // agreement amount.
        getTextView(R.id.edtAmount).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                refreshTotalAmount();
            }
        });
        getTextView(R.id.edtAmount).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    // Normalizes the text through NumberUtils.getPrice on focus loss; this setText
                    // also fires the watcher above, so the total is recomputed from the normalized
                    // value.
                    getTextView(R.id.edtAmount).setText(NumberUtils.getPrice(getTextView(R.id.edtAmount)));
                }
            }
        });
        initView_ListView_FeiYongXingShi();

        getTextView(R.id.edtPersonCount).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    // Normalizes the person count to an integer on focus loss; the count has no
                    // watcher because it does not enter the total.
                    getTextView(R.id.edtPersonCount).setText(NumberUtils.getInt(getTextView(R.id.edtPersonCount)));
                }
            }
        });
        // The promoter fee is the second part of the total, so it refreshes the total the same way
        // as the display amount.
        getTextView(R.id.edtPersonAmount).addTextChangedListener(new DebounceHelper.TextWatcherEx(){
            @Override
            public void afterTextChangedEx(Editable s) {
                refreshTotalAmount();
            }
        });
        getTextView(R.id.edtPersonAmount).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    getTextView(R.id.edtPersonAmount).setText(NumberUtils.getPrice(getTextView(R.id.edtPersonAmount)));
                }
            }
        });
    }

    protected void initView_DateInput() {
        // Both month fields are disabled, so they keep the defaults set here.
        getTextView(R.id.txvFeeStartDate).setEnabled(false);
        getTextView(R.id.txvFeeStartDate).setText(DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER,initView_DateInput_getStartDefaultDate()));

        getTextView(R.id.txvFeeEndDate).setEnabled(false);
        getTextView(R.id.txvFeeEndDate).setText(DateTimeUtils.getFormatedDateTime(PATTERN_MONTH_PICKER,initView_DateInput_getEndDefaultDate()));
    }

    /**
     * Current inner-clock time shifted by addMonth months; Calendar.add carries into the year, so
     * adding 1 in month 12 yields month 1 of the next year.
     */
    protected Calendar initView_DateInput_getDefaultDate(int addMonth) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        calendar.add(Calendar.MONTH,addMonth);
        return calendar;
    }

    /**
     * Start and end both default to one month ahead, so they show the same month; that passes
     * checkTheDateIsValid, which rejects only an end month before the start month.
     */
    protected Calendar initView_DateInput_getStartDefaultDate(){
        return initView_DateInput_getDefaultDate(1);
    }

    protected Calendar initView_DateInput_getEndDefaultDate(){
        return initView_DateInput_getDefaultDate(1);
    }

    /**
     * Wires the fee item area: the label opens the multi-choice dialog, and the tree view lists
     * the selected items using the adapter stored in mAdapterFeiYongXingShi, with the empty view
     * shown when nothing is selected.
     */
    private void initView_ListView_FeiYongXingShi() {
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
            @Override
            public boolean onTreeNodeClick(NLevelRecyclerTreeView nLevelRecyclerTreeView, NLevelRecyclerTreeView.NLevelTreeNode nLevelTreeNode) {
                // Row clicks do nothing; all interaction goes through each row's delete button,
                // count field and plus and minus buttons.
                return true;
            }
        });
    }

    private NLevelRecyclerTreeView.NLevelTreeNodeAdapter initView_ListView_FeiYongXingShi_getAdapter() {
        // The adapter holds mSelectedFeeItemList itself, so changes to that list show up after
        // mAdapterFeiYongXingShi.refresh().
        return new NLevelRecyclerTreeView.NLevelTreeNodeAdapter(this, mSelectedFeeItemList) {
            @Override
            protected int getItemViewLayoutResourceId(NLevelRecyclerTreeView.NLevelTreeNode headerNode) {
                // Only level-0 nodes are expected, because the selection holds the flat nodes from
                // getTreeNode; the returned layout id also serves as the view type matched in
                // convertView, and any other level throws.
                if (headerNode.getLevel() == 0) return R.layout.work_fee_add_listitem;
                throw new RuntimeException();
            }

            @Override
            public void convertView(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node, int viewType)
            {
                switch (viewType) {//注意：当有多种View Type的Level时，要这样处理
                    case R.layout.work_fee_add_listitem:
                        convertView_MS175_FeeItemEntity(viewHolder, node);
                        break;
                    default:
                        throw new RuntimeException();
                }
            }

            public void convertView_MS175_FeeItemEntity(final BaseAdapterEx3.ViewHolder viewHolder, final NLevelRecyclerTreeView.NLevelTreeNode node)
            {
                // Each node's tag is the MS175_FeeItemEntity it was built from in getFeeItemList.
                final MS175_FeeItemEntity item = (MS175_FeeItemEntity) node.getTag();

                viewHolder.getTextView(R.id.txvName).setText(item.getFeeItemName());
                viewHolder.getView(R.id.imgDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete first asks for confirmation; on yes the node leaves the selection
                        // and the list redraws, but its count stays in the map.
                        new AlertDialog.Builder(mActivity).setTitle(item.getFeeItemName()).setCancelable(true)
                                .setMessage("确认删除？")
                                .setNegativeButton(R.string.answer_no, null)
                                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSelectedFeeItemList.remove(node);
                                        mAdapterFeiYongXingShi.refresh();
                                    }
                                }).create().show();
                    }
                });

                viewHolder.getTextView(R.id.txvRemark).setText(String.format("%s　　%s",item.getFeeItemNumber(),item.getRemark()));
                // Both location rows of the shared list item layout are hidden on this screen.
                viewHolder.getView(R.id.layout_fee_item_location_desc).setVisibility(View.GONE);
                viewHolder.getView(R.id.layout_fee_item_location_desc2).setVisibility(View.GONE);


                //计量单位
                viewHolder.getTextView(R.id.txvUnit).setText(String.format("(%s)",item.getUnit()));



                //计费项数量/小数位数
                final int digits = item.getDigitsAsNumber();
                ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setDecimalPlaces(digits);
                // Zero decimal places gives an integer keyboard and hint; any other value allows a
                // decimal point and sets decimalPlaces on EditTextEx2 to the same value.
                if(digits == 0)
                {
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_number);
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                {
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setHint(R.string.info_kpi_input_type_hint_decimal);
                    ((EditTextEx2)viewHolder.getView(R.id.edtCount)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }

                // Re-rounds a stored count to this item's decimal places before it is loaded into
                // the field, so a count kept from earlier shows with the item's precision; blank
                // entries are left alone.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mFeeItemIdAndCountValueMap.get(item.getTID())))
                {
                    mFeeItemIdAndCountValueMap.put(item.getTID(),NumberUtils.getRoundPoint(mFeeItemIdAndCountValueMap.get(item.getTID()),digits));
                }

                // Must come after the rounding above, because this call copies the map value into
                // the field.
                initEditTextChangedListener_KeyWithMS175_FeeItemId(item,mFeeItemIdAndCountValueMap,(EditText) viewHolder.getView(R.id.edtCount));

                viewHolder.getView(R.id.btnMinus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 countView = (EditTextEx2)viewHolder.getView(R.id.edtCount);

                        // Blank or unparsable text is read as 0.
                        BigDecimal oldValue = Utils.obj2BigDecimal(countView,0.0D);
                        BigDecimal newValue = oldValue.subtract(BigDecimal.ONE);
                        // The minus button stops at zero: from 0.5, subtracting 1 gives -0.5,
                        // which is rejected, so the field keeps 0.5.
                        if (newValue.doubleValue() >= 0) {
                            countView.setText(NumberUtils.getRoundPoint(newValue,digits));
                        }
                    }
                });

                viewHolder.getView(R.id.btnPlus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextEx2 countView = (EditTextEx2)viewHolder.getView(R.id.edtCount);

                        BigDecimal oldValue = Utils.obj2BigDecimal(countView,0.0D);
                        BigDecimal newValue = oldValue.add(BigDecimal.ONE);
                        // The plus button has no upper bound; the setText fires the row watcher,
                        // which stores the new count in the map.
                        countView.setText(NumberUtils.getRoundPoint(newValue,digits));
                    }
                });

                // The two redemption sections of the shared layout are hidden here.
                viewHolder.getView(R.id.layout_duixian_cash).setVisibility(View.GONE);
                viewHolder.getView(R.id.layout_duixian_product).setVisibility(View.GONE);
            }

            // Row views are recycled, so one watcher is kept in each EditText's tag. It is
            // detached before the text is replaced; otherwise loading this item's value would be
            // written into the previous item's map entry. It is then pointed at the new item and
            // reattached.
            private void initEditTextChangedListener_KeyWithMS175_FeeItemId(MS175_FeeItemEntity MS175_FeeItemEntity, Map<String, String> dataWithKeyIsMS175_FeeItemId, EditText editText) {
                InnerTextWatcher_KeyWithMS175_FeeItemId textWatcher = (InnerTextWatcher_KeyWithMS175_FeeItemId) editText.getTag();
                if (textWatcher == null) {
                    textWatcher = new InnerTextWatcher_KeyWithMS175_FeeItemId();
                    editText.setTag(textWatcher);
                }else {
                    editText.removeTextChangedListener(textWatcher);
                }

                textWatcher.setMS175_FeeItemEntity(MS175_FeeItemEntity);
                textWatcher.setIdAndValueMap(dataWithKeyIsMS175_FeeItemId);

                // The watcher is detached here, so this write does not touch the map; a missing
                // entry passes null, which TextView shows as empty text.
                editText.setText(dataWithKeyIsMS175_FeeItemId.get(MS175_FeeItemEntity.getTID()));
                editText.addTextChangedListener(textWatcher);
            }

            // One instance per count field, retargeted on each rebind; it stores the raw typed
            // text, not a rounded value, under the current item's TID.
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
                    // Fires on every edit, including the setText from the plus and minus buttons,
                    // so the map always holds the field's latest text.
                    mIdAndValueMap.put(mMS175_FeeItemEntity.getTID(), s.toString());
                }

                public void setIdAndValueMap(Map<String, String> idAndValueMap) {
                    this.mIdAndValueMap = idAndValueMap;
                }

                public void setMS175_FeeItemEntity(MS175_FeeItemEntity item){
                    this.mMS175_FeeItemEntity = item;
                }
            }
        };
    }

    /**
     * Binds the photo grid; the adapter is stored in mAdapterPicList before the click listener and
     * observer below use it.
     */
    private void initView_PicList() {
        ((GridView) getView(R.id.gridView1)).
                setAdapter(mAdapterPicList = new PhotoPanelAdapter(mContext,mTakedPhotoList, true));
        ((GridView) getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id, final PhotoPanelEntity item) {
                // A cell with an original path is a taken photo and opens a menu; any other cell,
                // such as the add cell, opens the camera directly.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(item.getOriginalPath())) {
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Arrays.asList("查看大图", "删除", "重拍")),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the index of the tapped option, in menu
                                            // order: view large, delete, retake.
                                            switch (which) {
                                                case 0:
                                                    // Opens the viewer over the whole list at the tapped
                                                    // position, reading each photo's original path.
                                                    ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                                                @Override
                                                                public String getImagePath(PhotoPanelEntity candidate) {
                                                                    return candidate.getOriginalPath();
                                                                }
                                                            }
                                                    );
                                                    break;
                                                case 1:
                                                    mTakedPhotoList.remove(item);
                                                    mAdapterPicList.refresh();
                                                    break;
                                                // Retake removes the photo first, so the panel is
                                                // offered the freed slot; the new photo is appended
                                                // at the end, so its position changes.
                                                case 2:
                                                    mTakedPhotoList.remove(item);
                                                    mAdapterPicList.refresh();
                                                    initView_PicList_onTakePhotoClick();
                                                    break;
                                            }
                                        }
                                    })
                            .show();
                }else
                {
                    initView_PicList_onTakePhotoClick();
                }
            }
        });


        // Keeps the add button in step with the list after each change notification: with a cap of
        // 20, the 20th photo hides it and deleting one shows it again.
        mAdapterPicList.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mAdapterPicList.setIsNeedShowAddButton(mTakedPhotoList.size() < mImageMaxTakeCount);
            }

            @Override
            public void onInvalidated() {
                // An invalidation is handled exactly like a change.
                onChanged();
            }
        });
    }

    /**
     * Opens the photo panel configured from VSfaConfig, and appends any photos it returns to the
     * grid list.
     */
    private void initView_PicList_onTakePhotoClick() {
        PhotoPanelArgs args = new PhotoPanelArgs();
        args.MaxPhotoSize = VSfaConfig.getImageMaxSize();
        args.PhotoQuantity = VSfaConfig.getImageQuantity();
        // Remaining slots: with a cap of 20 and 7 photos taken, the panel may take 13 more.
        args.MaxPhotoTakeCount = mImageMaxTakeCount - mTakedPhotoList.size();
        args.StartMode = 1;
        args.PhotoList = null;
        args.PhotoSdCardDir = VSfaConfig.getImageSDFile(VSfaConfig.getUserSavePhotoPath()).getParentFile().getAbsolutePath();
        args.mIsNeedAddWaterMark = false;
        PhotoPanelActivity.openPhotoPanel(mActivity, args, new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Ignores a cancelled panel, a missing result intent, and a grid adapter that was
                // never created.
                if (resultCode != Activity.RESULT_OK ||  data == null|| mAdapterPicList == null) return;
                PhotoPanelArgs args = PhotoPanelActivity.getPhotoPanelArgs(data);
                // Only a non-empty result changes the list and triggers a redraw.
                if(args.PhotoList!=null && !args.PhotoList.isEmpty()) {
                    mTakedPhotoList.addAll(args.PhotoList);
                    mAdapterPicList.refresh();
                }
            }
        });
    }

    private void initView_TitleBar() {
        getTextView(R.id.txvTitle).setText("新增费用");
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Save validates before asking for confirmation, so the dialog appears only for valid
        // input, and onSave runs only on yes.
        getButton(R.id.BtnRRight1).setText(R.string.label_save);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIsOk()) return;
                new AlertDialog.Builder(mActivity).setTitle(R.string.label_save).setCancelable(true)
                        .setMessage("确认保存？")
                        .setNegativeButton(R.string.answer_no, null)
                        .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSave();
                            }
                        }).create().show();
            }
        });
        // The second title button is not used on this screen.
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Back, whether from the device or the title's left button, asks before closing; closing
        // discards everything entered.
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


    private void onFeeSelectItemClick()
    {
        // Shows every fee item with the current selection pre-checked. Items are matched by node
        // ID through the equals listener rather than by object identity. The confirmed result
        // replaces the selection as a whole.
        MessageUtils.showMultiChoiceListDialog(mContext,"选择费用形式",getFeeItemList(),mSelectedFeeItemList
                , new MessageUtils.OnItemDisplayListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public CharSequence onItemDisplay(NLevelRecyclerTreeView.NLevelTreeNode item) {
                        MS175_FeeItemEntity tag = (MS175_FeeItemEntity) item.getTag();
                        // Label lines: the name, then the item number and the remark, each on its
                        // own line and only when not blank.
                        StringBuilder sB = new StringBuilder(tag.getFeeItemName());
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(tag.getFeeItemNumber())) {
                            sB.append("\n").append(tag.getFeeItemNumber());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(tag.getRemark())) {
                            sB.append("\n").append(tag.getRemark());
                        }
                        return sB.toString();
                    }
                },new MessageUtils.OnItemEqualsListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public boolean equals(NLevelRecyclerTreeView.NLevelTreeNode item1, NLevelRecyclerTreeView.NLevelTreeNode item2) {
                        return android.text.TextUtils.equals(item1.getID(),item2.getID());
                    }
                }
                , new MessageUtils.OnMultiItemsSelectedListener<NLevelRecyclerTreeView.NLevelTreeNode>() {
                    @Override
                    public void OnMultiItemsSelected(List<NLevelRecyclerTreeView.NLevelTreeNode> selections) {
                        // Clearing before adding makes the dialog result the whole new selection;
                        // a null or empty result leaves nothing selected.
                        mSelectedFeeItemList.clear();
                        if (selections != null && selections.size() > 0) {
                            mSelectedFeeItemList.addAll(selections);
                        }
                        mAdapterFeiYongXingShi.refresh();
                    }
                });
    }

    /**
     * Loads every fee item through the DAO on the first call and caches the nodes. A null or empty
     * result caches an empty list, so the DAO is not queried again during this activity's life.
     */
    protected List<NLevelRecyclerTreeView.NLevelTreeNode> getFeeItemList()
    {
        if(mFeeItemEntityList != null)
        {
            return mFeeItemEntityList;
        }
        List<MS175_FeeItemEntity> baseList = new MS175_FeeItemEntity.DAO(this).getList();
        if(baseList != null && baseList.size() > 0)
        {
            mFeeItemEntityList = new ArrayList<>(baseList.size());
            for (MS175_FeeItemEntity feeItemEntity : baseList) {
                mFeeItemEntityList.add(feeItemEntity.getTreeNode());
            }
        }else
        {
            mFeeItemEntityList = new ArrayList<>();
        }
        return mFeeItemEntityList;
    }

    /**
     * Checks run in a fixed order: months, display amount, fee items, then the person pair. The
     * first failure shows its own message and returns false. Any exception, including a
     * ParseException from the duplicate check, is logged, shown in a dialog and blocks the save.
     */
    private boolean checkIsOk() {
        try{
            if(!checkTheDateIsValid()){
                return false;
            }
            // Blank, unparsable or non-positive amounts are rejected; for example "0.00" reads as
            // 0 and fails.
            if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtAmount)) || Utils.obj2double(getTextView(R.id.edtAmount),0.0d) <= 0){
                ToastEx.show("陈列费用必须大于0");
                return false;
            }

            //计费项目
            if(!CheckFeeItemIsValid())
            {
                return false;
            }

            int personCount = Utils.obj2int(getTextView(R.id.edtPersonCount),0);
            double personAmount = Utils.obj2double(getTextView(R.id.edtPersonAmount),0.0d);
            // The person fields are all or nothing: both zero passes; a count of 3 with a fee of 0
            // fails the second check; a fee of 100 with a count of 0 fails the first.
            if(personCount>0 || personAmount > 0)
            {
                if(personCount<=0)
                {
                    MessageUtils.showOkMessageBox(mContext,"存在人员“费用”","则人员“数量”必须大于0");
                    return false;
                }
                if(personAmount<=0)
                {
                    MessageUtils.showOkMessageBox(mContext,"存在人员“数量”","则人员“费用”必须大于0");
                    return false;
                }
            }
        }catch (Exception ex){
            LogEx.e(mContext.getClass().getSimpleName(), "checkIsOk", ex);
            MessageUtils.showErrorMessageBox(this, "检测填写的数据有效性时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
            return false;
        }
        return true;
    }

    /**
     * 检查日期是否有效
     *
     * @return 如果有效则返回true
     */
    private boolean checkTheDateIsValid() {
        // Blank text is rejected before parsing, so the parse below only sees filled fields.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeStartDate))
                || TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.txvFeeEndDate))){
            ToastEx.makeTextAndShowLong("开始结束月份不能为空!");
            return false;
        }
        try {
            Calendar startDate = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER,getTextView(R.id.txvFeeStartDate).getText());
            Calendar endDate = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER,getTextView(R.id.txvFeeEndDate).getText());

            // Both values parse to the start of their month, so equal months pass and only an
            // earlier end month fails.
            if (endDate.before(startDate)) {
                ToastEx.makeTextAndShowLong("结束月份不能小于开始月份!");
                return false;
            }
            return true;
        }catch (Exception ex){
            // A parse failure is logged and shown as a toast, and the method falls through to
            // return false.
            LogEx.w(mContext.getClass().getSimpleName(),ex);
            ToastEx.show(ex.getMessage());
        }
        return false;
    }

    /**
     * Walks the selection in order and stops at the first item that already has an agreement in
     * the chosen months or has no positive count. hasOneValidCount becomes true only once an item
     * passes, so an empty selection fails with its own message.
     */
    private boolean CheckFeeItemIsValid() throws ParseException {
        boolean hasOneValidCount = false;
        for(NLevelRecyclerTreeView.NLevelTreeNode node:mSelectedFeeItemList)
        {
            MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity)node.getTag();

            if(isHadTheSameItemInValidDate(feeItemEntity)){
                ToastEx.showLong(String.format("%s 在有效期内已经存在！",feeItemEntity.getFeeItemName()));
                return  false;
            }
            final String feeItemId = feeItemEntity.getTID();
            // The count is read from the map text; a missing, blank or unparsable entry reads as 0
            // and fails.
            if(Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemId),0.0d) <= 0)
            {
                ToastEx.showLong(String.format("%s 数量不能为空！",feeItemEntity.getFeeItemName()));
                return  false;
            }
            hasOneValidCount = true;
        }
        if (!hasOneValidCount) {
            ToastEx.showLong("陈列项目不能为空！");
            return false;
        }
        return true;
    }

    /**
     * 指定客户、费用项在日期范围内是否已存在
     */
    protected boolean isHadTheSameItemInValidDate(MS175_FeeItemEntity item) throws ParseException {
        // Sends the start as the first instant of the start month and the end as the last
        // millisecond of the end month, both in the DB string format from getDBDate.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDate(getCustomerId(),item,getDBDate(R.id.txvFeeStartDate),getDBDate(R.id.txvFeeEndDate));
    }



    /**
     * Only the end field gets the end-of-month handling. Any other field is parsed to the first
     * instant of its month and formatted with milliseconds; for example, month 03 becomes the 1st
     * at 00:00:00 000.
     */
    protected String getDBDate(int textViewResId) throws ParseException {
        if (textViewResId == R.id.txvFeeEndDate) {
            return getDBDateForEndDate();
        } else {
            return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",DateTimeUtils.parse(PATTERN_MONTH_PICKER,getTextView(textViewResId).getText()));
        }
    }

    /**
     * Month 02 parses to the 1st of 02 at 00:00:00.000. Adding one month gives the 1st of 03, and
     * subtracting 1 ms gives 23:59:59 999 on the last day of 02. This covers 28, 29, 30 or 31 days
     * without knowing the length.
     */
    protected String getDBDateForEndDate() throws ParseException {
        Calendar endDate = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER,getTextView(R.id.txvFeeEndDate).getText());
        endDate.add(Calendar.MONTH,1);
        endDate.add(Calendar.MILLISECOND,-1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss SSS",endDate);
    }


    /**
     * Seeds a month-year picker from the field text, or from the inner clock when the text is
     * blank or fails to parse. The month is passed and received zero-based, like Calendar.MONTH,
     * so 1 is added for display: 2 shows as "03".
     */
    private void showDateTimePicker(final View view) {
        final TextView textView = (TextView) view;
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        if(!TextUtils.isEmptyOrOnlyWhiteSpace(textView)) {
            try {
                calendar = DateTimeUtils.parseAsCalendar(PATTERN_MONTH_PICKER,textView.getText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        MonthYearPickerDialogFragment dialogFragment = MonthYearPickerDialogFragment.getInstance(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

        dialogFragment.setOnDateSetListener(new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear) {
                // The format here matches PATTERN_MONTH_PICKER, so the text parses back in
                // checkTheDateIsValid and getDBDate.
                textView.setText(String.format("%s年%02d月", year, monthOfYear + 1));
            }
        });

        dialogFragment.show(getSupportFragmentManager(), null);
    }
    /**
     * Total is the display amount plus the promoter fee, with blanks read as 0; for example, 500
     * and 120 give 620, formatted by getPrice. The person count is not used.
     */
    private void refreshTotalAmount()
    {
        BigDecimal totalAmount = BigDecimal.ZERO;
        totalAmount = totalAmount.add(Utils.obj2BigDecimal(getTextView(R.id.edtAmount),0.0D));
        totalAmount = totalAmount.add(Utils.obj2BigDecimal(getTextView(R.id.edtPersonAmount),0.0D));
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(totalAmount));
    }
    /**
     * The header is built first so that its TID can link every child. Detail, picture and
     * promotion rows are saved and queued before the header. The image service is started inside
     * onSave_getTs71_List when there are photos, then the data upload service. Any exception shows
     * an error dialog and keeps the screen open; this method does not undo rows saved before the
     * failure.
     */
    protected void onSave() {
        try{
            final MS174_FeeAgreementEntity ms174_feeAgreementEntity = onSave_getMS174_FeeAgreementEntity();

            onSave_getTs68_List(ms174_feeAgreementEntity);
            onSave_getTs71_List(ms174_feeAgreementEntity);
            onSave_getTs110_List(ms174_feeAgreementEntity);
            new MS174_FeeAgreementEntity.DAO(this).save(ms174_feeAgreementEntity);
            // Every queued record uses the agreement TID as its first argument, which groups the
            // header with its children.
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "MS174_FeeAgreement", ms174_feeAgreementEntity.getTID());
            SyncService.startUploadDataService(mContext, "Fee", ms174_feeAgreementEntity.getTID());

            ToastEx.showLong("保存完毕！");
            // The result is set before finish, and the view activity for the new agreement is
            // opened after it through mContext.
            setResult(Activity.RESULT_OK);
            finish();
            FeeInitFactory.startViewActivity(mContext,null,ms174_feeAgreementEntity.getTID());
        }catch (Exception ex){
            LogEx.e(mContext.getClass().getSimpleName(), "onSave", ex);
            MessageUtils.showErrorMessageBox(this, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + ex.getMessage(), false);
        }
    }

    /**
     * The logged-in user fills both the owner and the maker fields. The agreement gets a fresh
     * UUID, and its maker and sign times come from the inner clock. The months come from
     * getDBDate, which can throw ParseException. Fields this screen does not collect are set to
     * null explicitly.
     */
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() throws ParseException {
        final MS174_FeeAgreementEntity ms174_feeAgreementEntity = new MS174_FeeAgreementEntity();
        ms174_feeAgreementEntity.setTID(RandomUtils.getRrandomUUID());
        ms174_feeAgreementEntity.setIsDelete("0");
        ms174_feeAgreementEntity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174_feeAgreementEntity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174_feeAgreementEntity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174_feeAgreementEntity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174_feeAgreementEntity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        ms174_feeAgreementEntity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms174_feeAgreementEntity.setCustomerID(getCustomerId());
        ms174_feeAgreementEntity.setFeeStatus("01");
        ms174_feeAgreementEntity.setFeeNumber(VSfaConfig.getSerialNumber());
        ms174_feeAgreementEntity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        ms174_feeAgreementEntity.setStartDate(getDBDate(R.id.txvFeeStartDate));
        ms174_feeAgreementEntity.setEndDate(getDBDate(R.id.txvFeeEndDate));
        ms174_feeAgreementEntity.setFirstExChangeDate(null);
        ms174_feeAgreementEntity.setPayType(null);
        ms174_feeAgreementEntity.setPayPeriod(null);
        ms174_feeAgreementEntity.setFeeExChangeCount(null);
        // The amount is the text last written by refreshTotalAmount, not a fresh sum; blank text
        // becomes an empty value through valueOfNoNull.
        ms174_feeAgreementEntity.setAmount(TextUtils.valueOfNoNull(getTextView(R.id.txvTotalAmount).getText()));
        ms174_feeAgreementEntity.setSingleAmount(null);
        ms174_feeAgreementEntity.setActivityName(null);
        ms174_feeAgreementEntity.setRemark(null);
        ms174_feeAgreementEntity.setTargetSocre(null);
        ms174_feeAgreementEntity.setFeeLevelID(null);
        ms174_feeAgreementEntity.setFeePaymentConfigID(null);
        ms174_feeAgreementEntity.setFactEndDate(null);
        ms174_feeAgreementEntity.setFactTargetSocre(null);
        return ms174_feeAgreementEntity;
    }

    /**
     * Saves exactly one promotion row per agreement, even when the person fields are empty. Each
     * value is normalized again through NumberUtils, and the row is queued for upload under the
     * agreement TID.
     */
    private void onSave_getTs110_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) {
        final TS110_FeeAgreementPromotionEntity promotionEntity = new TS110_FeeAgreementPromotionEntity();
        promotionEntity.setTID(RandomUtils.getRrandomUUID());
        promotionEntity.setIsDelete("0");
        promotionEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
        promotionEntity.setDisplayFee(NumberUtils.getPrice(getTextView(R.id.edtAmount)));
        promotionEntity.setPromoterCount(NumberUtils.getInt(getTextView(R.id.edtPersonCount)));
        promotionEntity.setPromoterFees(NumberUtils.getPrice(getTextView(R.id.edtPersonAmount)));
        promotionEntity.setPromoterName(getTextView(R.id.edtChuXiaoName).getText().toString());
        new TS110_FeeAgreementPromotionEntity.DAO(mContext).save(promotionEntity);
        SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS110_FeeAgreementPromotion", promotionEntity.getTID());
    }

    /**
     * Saves one picture row per photo, numbered 1 to n in list order. Each photo queues both an
     * image upload for its file and a data upload for its row.
     */
    private void onSave_getTs71_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        TS71_FeeAgreementPicEntity.Dao dao = new TS71_FeeAgreementPicEntity.Dao(this);
        VSfaConfig.getImageSDFolderPath();

        int index = 1;
        for( PhotoPanelEntity entity:mTakedPhotoList)
        {
            final TS71_FeeAgreementPicEntity ts71_feeAgreementPicEntity = new TS71_FeeAgreementPicEntity();
            ts71_feeAgreementPicEntity.setTID(RandomUtils.getRrandomUUID());
            ts71_feeAgreementPicEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
            ts71_feeAgreementPicEntity.setIsDelete("0");
            ts71_feeAgreementPicEntity.setPhotoURL(entity.getOriginalPath4save());
            // The sequence is stored as text: the third photo gets "3".
            ts71_feeAgreementPicEntity.setSequence("" + index);
            dao.save(ts71_feeAgreementPicEntity);
            //上传图片
            SyncTaskManager.createUploadImage(ms174_feeAgreementEntity.getTID(), ts71_feeAgreementPicEntity.getPhotoURL());
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(), "TS71_FeeAgreementPic", ts71_feeAgreementPicEntity.getTID());
            index += 1;
        }

        // The image upload service starts only when at least one photo was queued.
        if(mTakedPhotoList.size() > 0)
        {
            SyncService.startUploadImageService(mContext, "FeeAgreementPhoto",ms174_feeAgreementEntity.getTID());
        }
    }

    /**
     * Saves one detail row for each selected item that has a positive count. The count is stored
     * as the raw map text, as typed or as set by the plus and minus buttons, and is not rounded
     * here.
     */
    private void onSave_getTs68_List(MS174_FeeAgreementEntity ms174_feeAgreementEntity) throws Exception {
        TS68_FeeAgreementDtlEntity.DAO dtlDao = new TS68_FeeAgreementDtlEntity.DAO(this);
        //计费项
        for (final NLevelRecyclerTreeView.NLevelTreeNode selectItem : mSelectedFeeItemList) {
            MS175_FeeItemEntity tag = (MS175_FeeItemEntity) selectItem.getTag();
            final String feeItemId = tag.getTID();
            // Items with a zero, blank or unparsable count produce no detail row.
            if(Utils.obj2double(mFeeItemIdAndCountValueMap.get(feeItemId),0.0d) <= 0) continue;

            //保存协议明细
            final TS68_FeeAgreementDtlEntity ts68_feeAgreementDtlEntity = new TS68_FeeAgreementDtlEntity();
            ts68_feeAgreementDtlEntity.setTID(RandomUtils.getRrandomUUID());
            ts68_feeAgreementDtlEntity.setIsDelete("0");
            ts68_feeAgreementDtlEntity.setFeeAgreementID(ms174_feeAgreementEntity.getTID());
            ts68_feeAgreementDtlEntity.setFeeItemID(feeItemId);
            ts68_feeAgreementDtlEntity.setCount(mFeeItemIdAndCountValueMap.get(feeItemId));
            ts68_feeAgreementDtlEntity.setUnitScore(null);
            ts68_feeAgreementDtlEntity.setTargetSocre(null);
            ts68_feeAgreementDtlEntity.setIsUnqualified(null);
            ts68_feeAgreementDtlEntity.setSingleAmount(null);

            dtlDao.save(ts68_feeAgreementDtlEntity);
            // Each detail row is queued for upload under the agreement TID right after it is
            // saved.
            SyncTaskManager.createUploadData(ms174_feeAgreementEntity.getTID(),"TS68_FeeAgreementDtl",ts68_feeAgreementDtlEntity.getTID());
        }
    }
}
