/*
 * Runs a full-screen filter dialog for the purchase and stock-in bill list. It edits a private
 * clone of the caller's search options, so nothing changes for the caller until Save. The form is
 * filled from that clone in onCreate, and the user edits dates, text fields, two picker fields and
 * two radio groups. On Save, onSaveClick validates the dates, copies every field back into the
 * clone and hands it to the OnEnsureSearchListener. The picker fields load their choices lazily
 * through a single base-data request, and each later click reuses the cached lists.
 */
package net.fentalio.vsfa.v117v.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseFullScreenDialog;
import net.fentalio.framework.DateTimePicker;
import net.fentalio.framework.OnValueChangedListener;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.DateTimePickerDialog;
import net.fentalio.vsfa.v117v.stock.add.PurchaseAndStockInAddModel;

public class PurchaseAndStockInBillListSearchDialog extends BaseFullScreenDialog {
    /**
     * Caches of the picker choices. They stay empty until requestOnline succeeds, then are
     * appended to once. Each pick dialog shows these lists directly.
     */
    private final List<PurchaseAndStockInAddModel.Brand> mBrandList = new ArrayList<>();
    private final List<PurchaseAndStockInAddModel.Warehouse> mWarehouseList = new ArrayList<>();
    private PurchaseAndStockInBillListSearchOptions mSearchOptions;
    private OnEnsureSearchListener mOnEnsureSearchListener;
    private RadioGroup rgDate;
    private int quickSelectDateRange;
    private boolean isCustomDateRange;
    private RadioGroup mInTypeRadioGroup;
    private RadioGroup mStatusRadioGroup;
    /**
     * Set only by a successful base-data request and never reset. While false, each picker click
     * first fetches data, so a failed request leaves it false and the next click retries.
     */
    private boolean isHadRequestOnline = false;

    /**
     * The clone decouples the dialog from the caller's options. Cancelling or dismissing without
     * Save leaves the caller's object exactly as it was.
     */
    public PurchaseAndStockInBillListSearchDialog(BaseActivity context, PurchaseAndStockInBillListSearchOptions searchOptions) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mSearchOptions = searchOptions.clone();
    }

    public OnEnsureSearchListener getOnEnsureSearchListener() {
        return mOnEnsureSearchListener;
    }

    public PurchaseAndStockInBillListSearchDialog setOnEnsureSearchListener(OnEnsureSearchListener onEnsureSearchListener) {
        this.mOnEnsureSearchListener = onEnsureSearchListener;
        return this;
    }

    public PurchaseAndStockInBillListSearchOptions getSearchOptions() {
        return mSearchOptions;
    }

    /**
     * Builds the form from the cloned options. Each picker TextView keeps the selected id in its
     * tag and the display name in its text, and onSaveClick reads both back.
     */
    private void initView() {
        setContentView(R.layout.activity_purchase_stock_list_search_dialog);
        // The view with the platform's empty id closes the dialog without saving when clicked, the
        // same as the Cancel button.
        getView(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        initView_StartAndEndDate();
        getTextView(R.id.edtBillNumber).setText(getSearchOptions().getNumber());
        getTextView(R.id.edtPersonName).setText(getSearchOptions().getPersonName());
        // The tag, not the visible text, carries the identifier that onSaveClick stores with
        // setSupper. The text only carries the display name.
        getTextView(R.id.txvOrgName).setTag(getSearchOptions().getSupper());
        getTextView(R.id.txvOrgName).setText(getSearchOptions().getSupperName());
        getTextView(R.id.txvOrgName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSupperClick();
            }
        });
        getTextView(R.id.txvWarehouseName).setTag(getSearchOptions().getWarehouse());
        getTextView(R.id.txvWarehouseName).setText(getSearchOptions().getWarehouseName());
        getTextView(R.id.txvWarehouseName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWarehouseNameClick();
            }
        });
        // Codes "01" and "02" pre-check the first and second type buttons. Any other value,
        // including null, leaves the type group unchecked, which onSaveClick turns into a null
        // type.
        switch (TextUtils.valueOfNoNull(getSearchOptions().getInType())) {
                case "01" :
                    getRadioButton(R.id.firstRb).setChecked(true);
                    break;

                case "02" :
                    getRadioButton(R.id.secondRb).setChecked(true);
                    break;

                default :
                    break;
            }
        mInTypeRadioGroup = getView(R.id.radioGroup1);

        // Status codes "4", "1" and "2" map to btn1, btn2 and btn3. Any other value, including
        // null, checks btn0, so the status group always starts with one button checked.
        switch (TextUtils.valueOfNoNull(getSearchOptions().getStatus())) {
            case "4" :
                getRadioButton(R.id.btn1).setChecked(true);
                break;

                case "1" :
                    getRadioButton(R.id.btn2).setChecked(true);
                    break;

                case "2" :
                    getRadioButton(R.id.btn3).setChecked(true);
                    break;

                default :
                    getRadioButton(R.id.btn0).setChecked(true);
                    break;
             }
        mStatusRadioGroup = getView(R.id.radioGroup);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResetClick();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
    }

    /**
     * Wires the quick-range buttons and both date pickers. Both paths write the same two
     * TextViews, and onSaveClick and verifyDateIsValid read their text back.
     */
    private void initView_StartAndEndDate() {
        rgDate = getView(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each quick button rewrites both dates, ending today and starting 3, 7 or 30 days
                // back. When clearCheck fires this listener with no checked id, the default branch
                // runs, so the typed dates are not overwritten.
                switch (checkedId) {
                    case R.id.btn_quick_select_date1:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date1;
                        selectDateTime(-3);
                        break;
                    case R.id.btn_quick_select_date2:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date2;
                        selectDateTime(-7);
                        break;
                    case R.id.btn_quick_select_date3:
                        isCustomDateRange = false;
                        quickSelectDateRange = R.id.btn_quick_select_date3;
                        selectDateTime(-30);
                        break;
                    default:
                        break;
                }
            }
        });
        getTextView(R.id.btn_start_time).setText(getSearchOptions().getBeginTime());
        getTextView(R.id.btn_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        // A manual pick deselects any quick-range button, since the range is no
                        // longer one of the presets. The new value is validated at once, so a bad
                        // range shows a toast immediately, but the text is still kept.
                        rgDate.clearCheck();
                        isCustomDateRange = true;
                        getTextView(R.id.btn_start_time).setText(newValue);
                        verifyDateIsValid();
                    }

                    @Override
                    public void onValueNoChanged(String value) {
                    }
                });
                // The picker opens on the date already shown, so an empty field opens on whatever
                // the picker uses for an empty value.
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_start_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });

        getTextView(R.id.btn_end_time).setText(getSearchOptions().getEndTime());
        getTextView(R.id.btn_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(mContext, "yyyy-MM-dd", new OnValueChangedListener<String>() {
                    @Override
                    public void onValueChanged(String oldValue, String newValue) {
                        rgDate.clearCheck();
                        isCustomDateRange = true;
                        getTextView(R.id.btn_end_time).setText(newValue);
                        verifyDateIsValid();
                    }

                    @Override
                    public void onValueNoChanged(String value) {
                    }
                });
                dateTimePickerDialog.setCurrentValue(getTextView(R.id.btn_end_time).getText().toString());
                dateTimePickerDialog.setPickerType(DateTimePicker.PickerType.Date);
                dateTimePickerDialog.show();
                dateTimePickerDialog.setCancelBackground(R.drawable.btn_stroke_red, ResourceUtils.getColor(R.color.text_color_light_red));
                dateTimePickerDialog.setConfirmBackground(R.drawable.bg_vehicle_loading_print, ResourceUtils.getColor(R.color.text_color_white));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Clears every filter, but the status group does not end empty. clearCheck is followed by
     * checking btn1, so a reset search still sends a status.
     */
    private void onResetClick() {
        rgDate.clearCheck();
        getTextView(R.id.btn_start_time).setText("");
        getTextView(R.id.btn_end_time).setText("");
        getEditText(R.id.edtBillNumber).setText(null);
        getEditText(R.id.edtPersonName).setText(null);
        getTextView(R.id.txvOrgName).setText(null);
        getTextView(R.id.txvOrgName).setTag(null);
        getTextView(R.id.txvWarehouseName).setText(null);
        getTextView(R.id.txvWarehouseName).setTag(null);
        mInTypeRadioGroup.clearCheck();
        mStatusRadioGroup.clearCheck();
        mStatusRadioGroup.check(R.id.btn1);
    }

    /**
     * Returns early without closing if the date range fails validation, so the user can correct
     * it. Otherwise it writes every field into the clone, notifies the listener and dismisses.
     */
    private void onSaveClick() {
        if (!verifyDateIsValid()) {
            return;
        }
        getSearchOptions().setBeginTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText()));
        getSearchOptions().setEndTime(TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText()));
        getSearchOptions().setNumber(TextUtils.valueOfNoNull(getTextView(R.id.edtBillNumber).getText()));
        getSearchOptions().setPersonName(TextUtils.valueOfNoNull(getTextView(R.id.edtPersonName).getText()));
        getSearchOptions().setSupper(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getTag()));
        getSearchOptions().setSupperName(TextUtils.valueOfNoNull(getTextView(R.id.txvOrgName).getText()));
        getSearchOptions().setWarehouse(TextUtils.valueOfNoNull(getTextView(R.id.txvWarehouseName).getTag()));
        getSearchOptions().setWarehouseName(TextUtils.valueOfNoNull(getTextView(R.id.txvWarehouseName).getText()));
        // A RadioGroup reports -1 when nothing is checked, and that case stores null. Otherwise
        // the stored code is the tag of the checked button's view, not its label.
        getSearchOptions().setInType(mInTypeRadioGroup.getCheckedRadioButtonId() == -1 ? null
                : TextUtils.valueOfNoNull(getView(mInTypeRadioGroup.getCheckedRadioButtonId()).getTag()));
        getSearchOptions().setStatus(mStatusRadioGroup.getCheckedRadioButtonId() == -1 ? null
                : TextUtils.valueOfNoNull(getView(mStatusRadioGroup.getCheckedRadioButtonId()).getTag()));
        // The listener gets the dialog's own options object. Without a listener, Save just closes
        // the dialog and the edits are discarded.
        if (getOnEnsureSearchListener() != null) {
            getOnEnsureSearchListener().onEnsureSearch(getSearchOptions());
        }
        dismiss();
    }

    /**
     * Two-step flow. The first click, before data is loaded, starts the request and passes a
     * callback that calls this method again. The repeat call then takes the else branch and shows
     * the list.
     */
    private void onSupperClick() {
        if(!isHadRequestOnline)
        {
            requestOnline(new Runnable() {
                @Override
                public void run() {
                    onSupperClick();
                }
            });
        }else {
            // The current choice is built from the stored id in the view's tag, so the list can
            // pre-select it using the TID comparison below.
            MessageUtils.showSingleChoiceListDialog(getContext(), "请选择", mBrandList, new PurchaseAndStockInAddModel.Brand(getTextView(R.id.txvOrgName).getTag()), new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Brand>() {
                @Override
                public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Brand value) {
                    return value.getSupplierName();
                }
            }, new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Brand>() {
                @Override
                public boolean equals(PurchaseAndStockInAddModel.Brand leftValue, PurchaseAndStockInAddModel.Brand rightValue) {
                    // Items match on TID, ignoring case, not on object identity.
                    return leftValue.getTID().equalsIgnoreCase(rightValue.getTID());
                }
            }, new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Brand>() {
                @Override
                public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Brand newValue) {
                    getTextView(R.id.txvOrgName).setText(newValue == null ? null : newValue.getSupplierName());
                    getTextView(R.id.txvOrgName).setTag(newValue != null ? newValue.getTID() : null);
                }
            });
        }
    }
    /**
     * Same lazy-load-then-retry flow as onSupperClick, applied to the warehouse list and its
     * TextView.
     */
    private void onWarehouseNameClick() {
        if(!isHadRequestOnline)
        {
            requestOnline(new Runnable() {
                @Override
                public void run() {
                    onWarehouseNameClick();
                }
            });
        }else {
            MessageUtils.showSingleChoiceListDialog(getContext(), "请选择", mWarehouseList, new PurchaseAndStockInAddModel.Warehouse(getTextView(R.id.txvWarehouseName).getTag()), new MessageUtils.OnItemDisplayListener<PurchaseAndStockInAddModel.Warehouse>() {
                @Override
                public CharSequence onItemDisplay(PurchaseAndStockInAddModel.Warehouse value) {
                    return value.getWarehouseName();
                }
            }, new MessageUtils.OnItemEqualsListener<PurchaseAndStockInAddModel.Warehouse>() {
                @Override
                public boolean equals(PurchaseAndStockInAddModel.Warehouse leftValue, PurchaseAndStockInAddModel.Warehouse rightValue) {
                    return leftValue.getTID().equalsIgnoreCase(rightValue.getTID());
                }
            }, new MessageUtils.OnSingleItemsSelectedListener<PurchaseAndStockInAddModel.Warehouse>() {
                @Override
                public void OnSingleItemsSelected(PurchaseAndStockInAddModel.Warehouse newValue) {
                    getTextView(R.id.txvWarehouseName).setText(newValue == null ? null : newValue.getWarehouseName());
                    getTextView(R.id.txvWarehouseName).setTag(newValue != null ? newValue.getTID() : null);
                }
            });
        }
    }
    /**
     * Loads both picker lists in one call. On error, only a message box is shown: the flag and
     * lists stay unchanged and the runnable is not run, so the pending picker never opens.
     */
    private void requestOnline(final Runnable runnable) {
    new AsyncGetInterface4.AsyncGetInterface4Api.Builder<PurchaseAndStockInAddModel.ApiResponse>()
            .setActionName("Purchase.PurchaseNote.GetBaseData")
            .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                @Override
                public void onRequestError(Exception error) {
                    MessageUtils.showErrorMessageBox(getContext(), "", error.getMessage(), false);
                }
            })
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<PurchaseAndStockInAddModel.ApiResponse>() {
                @Override
                public void onRequestSuccess(PurchaseAndStockInAddModel.ApiResponse body) {
                    // The flag is set before the lists are checked, so an empty or null list still
                    // counts as loaded. The picker then shows with no items instead of requesting
                    // again.
                    isHadRequestOnline = true;

                    if(body.Data.BrandList != null && body.Data.BrandList.size() > 0)
                    {
                        mBrandList.addAll(body.Data.BrandList);
                    }

                    if(body.Data.WarehouseList != null && body.Data.WarehouseList.size() > 0)
                    {
                        mWarehouseList.addAll(body.Data.WarehouseList);
                    }

                    // Resumes the click that triggered the request. With the flag now true, it
                    // goes straight to the choice dialog.
                    runnable.run();
                }
            }).requestAsyncWithDialog(getContext(), PurchaseAndStockInAddModel.ApiResponse.class);
    }

    /**
     * Sets end to today, then shifts the same Calendar by the given days to get the start. For
     * example, -7 gives a start date seven days before the end. Calendar.add handles month and
     * year rollover.
     */
    private void selectDateTime(int negativeOrPositive) {
        Calendar calendar = VSfaInnerClock.getCurrentCalendar();
        getTextView(R.id.btn_end_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
        calendar.add(Calendar.DAY_OF_YEAR, negativeOrPositive);
        getTextView(R.id.btn_start_time).setText(DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar));
    }

    /**
     * Rules, checked in order: both dates blank passes, meaning no date filter. Only one blank
     * fails. An unparseable date fails. End before start fails. End after the current clock time
     * fails. Each failure shows a toast and returns false.
     */
    private boolean verifyDateIsValid() {
        String strStartDate = TextUtils.valueOfNoNull(getTextView(R.id.btn_start_time).getText());
        String strEndDate = TextUtils.valueOfNoNull(getTextView(R.id.btn_end_time).getText());
        // Blank both-ways is the only passing case that skips parsing, so a reset form can be
        // saved.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strStartDate) && TextUtils.isEmptyOrOnlyWhiteSpace(strEndDate)) {
            return true;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strStartDate)) {
            ToastEx.show("请选择开始日期");
            return false;
        }
        if (TextUtils.isEmptyOrOnlyWhiteSpace(strEndDate)) {
            ToastEx.show("请选择结束日期");
            return false;
        }
        // Any exception thrown while parsing or comparing is caught and logged. It is then
        // reported as a failed check, not allowed to crash the dialog.
        try {
            Calendar startTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", strStartDate);
            if (startTimeCalendar == null) {
                ToastEx.show("开始日期格式有误!");
                return false;
            }
            Calendar endTimeCalendar = DateTimeUtils.parseAsCalendar("yyyy-MM-dd", strEndDate);
            if (endTimeCalendar == null) {
                ToastEx.show("结束日期格式有误!");
                return false;
            }
            if (endTimeCalendar.before(startTimeCalendar)) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeBeforeStartTime);
                return false;
            }
            // The comparison is against the app's own clock (VSfaInnerClock), not a local
            // constant, so the limit moves with that clock.
            if (endTimeCalendar.after(VSfaInnerClock.getCurrentCalendar())) {
                ToastEx.makeTextAndShowLong(R.string.label_endTimeAfterToday);
                return false;
            }
            return true;
        } catch (Exception ex) {
            ToastEx.show("日期检查失败:" + ex.getMessage());
            LogEx.e(getClass().getName(), ex);
            return false;
        }
    }

     /**
      * Callback for a confirmed search. It is fired once per successful Save, just before the
      * dialog dismisses.
      */
     interface OnEnsureSearchListener {
         void onEnsureSearch(PurchaseAndStockInBillListSearchOptions options);
     }
}
