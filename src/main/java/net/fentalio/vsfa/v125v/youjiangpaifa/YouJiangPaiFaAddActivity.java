/*
 * Runs a form for one customer and dealer that stays hidden until a server check passes. onCreate
 * opens a customer picker at once. A picked customer leads to dealer selection, and once both are
 * set an online check runs; its success reveals the detail layout and save button. Count rows come
 * from the data model in onModelReady, and each edit writes its count back to the model by key.
 * Saving copies dates, amount and both photo lists into the model, runs the model's check, asks
 * for confirmation and then saves online, closing with RESULT_OK.
 */
package net.fentalio.vsfa.v125v.youjiangpaifa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v001v.common.MenuItem;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v102v.customer.CustomerEntity;
import net.fentalio.vsfa.v102v.customer.list.CustomerListNearbyFromSelectModeActivity;

/**
 * Bound to a YouJiangPaiFaAddModel through its base class; every listener reads and writes
 * requireDataModel() directly, and view text and model state are kept in step by hand in each
 * callback.
 */
public class YouJiangPaiFaAddActivity extends VSfaBaseActivity3<YouJiangPaiFaAddModel> {

    /**
     * Created with no items in initDefaultView_Items and filled in onModelReady, so onModelReady
     * relies on initDefaultView having already run.
     */
    private BaseAdapterEx3<KeyValueEntity> mJGItemAdapter;

    /**
     * Finds a fragment by its container id and casts it; saving calls this with both photo grid
     * ids, so a missing or differently typed fragment fails during save.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment(int layoutResourceID){
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(layoutResourceID);
    }

    /**
     * Wires the static parts of the form; the dealer row is set up only after a customer is
     * picked, in initDefaultView_Dealer.
     */
    @Override
    public void initDefaultView() {
        initDefaultView_TitleBar();
        initDefaultView_Customer();
        initDefaultView_Date();
        initDefaultView_AddressInfo();
        initDefaultView_Items();
    }

    private void initDefaultView_AddressInfo() {
        getView(R.id.txvCustomerAddress).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice list over the model's addresses, preselecting the current
                // one by key equality; the choice is stored in the model and echoed into the
                // clicked text view.
                MessageUtils.showSingleChoiceListDialog(getContext(),""
                        , requireDataModel().getCustomerAddressList()
                        , requireDataModel().getSelectedCustomerAddress()
                        , new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                        @Override
                        public CharSequence onItemDisplay(KeyValueEntity item) {
                            return item.getValue();
                        }
                    }
                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                return item1.getKey().equals(item2.getKey());
                            }
                    }
                        , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected( KeyValueEntity selectedItem) {
                                requireDataModel().setSelectedCustomerAddress(selectedItem);
                                // A null selection clears the text instead of dereferencing the
                                // item.
                                getTextView(R.id.txvCustomerAddress).setText(selectedItem == null ? null : selectedItem.getValue());
                            }
                        });
            }
        }));
    }

    private void initDefaultView_Customer() {
        getView(R.id.txvCustomerName).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectCustomerModeActivity();
            }
        }));
    }

    private void initDefaultView_Date() {
        // Uses the same yyyy-MM-dd pattern as the pickers, so this text can be passed back as the
        // picker's default value.
        getTextView(R.id.txvStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvStartDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDatePicker(v, TextUtils.valueOfNoNull(((TextView)v).getText()));
            }

            private void showDatePicker(final View v, String defaultValue) {
                new DateTimePicker2(mActivity, new DateTimePicker2.OnDateTimePickedListener() {
                        @Override
                        public void onDateTimePicked(Calendar calendar, String newValue) {
                            ((TextView) v).setText(newValue);
                            // Picking a start date resets the end date to its default relative to
                            // the new start, overwriting any end date chosen earlier; the helper
                            // changes the picker's calendar, but newValue has already been
                            // applied.
                            getTextView(R.id.txvEndDate).setText(initDefaultView_Date_getDefaultEndDateText(calendar));
                        }
                    }
                ).setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(defaultValue)
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });
        // The default end date is derived from the current calendar, matching the default start
        // date set above.
        getTextView(R.id.txvEndDate).setText(initDefaultView_Date_getDefaultEndDateText(VSfaInnerClock.getCurrentCalendar()));
        getTextView(R.id.txvEndDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The end date picker is seeded from its own text and updates only that view;
                // unlike the start picker, it leaves the other date untouched.
                new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String newValue) {
                        ((TextView) v).setText(newValue);
                    }
                }
                ).setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(((TextView) v).getText())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
            }
        });
    }

    // Default end date: one month after the given date, minus one day (modifies the passed calendar)
    private CharSequence initDefaultView_Date_getDefaultEndDateText(Calendar calendar) {
        // Adding the month first and then stepping back a day gives, for example, day 9 of the
        // next month for a start on day 10; a start on the 31st before a 30-day month clamps to
        // the 30th and then ends on the 29th.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
    }

    /**
     * Shows the dealer row and settles the dealer choice before the online check can run.
     */
    private void initDefaultView_Dealer() {
        getView(R.id.layoutSelectDealer).setVisibility(View.VISIBLE);
        // With exactly one dealer it is chosen automatically, the right indicator is removed
        // because there is nothing to pick, and the check starts immediately.
        if(requireDataModel().getDealerList().size() == 1){
            requireDataModel().setSelectedDealer(requireDataModel().getDealerList().get(0));
            getTextView(R.id.txvDealerName).setText(requireDataModel().getSelectedDealer().getValue());
            getTextView(R.id.txvDealerName).setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            startSelectCustomerModeActivity_checkOnline();
        }else{
            // With zero or several dealers, any earlier selection is cleared and the row becomes a
            // picker, so the check waits for an explicit choice.
            requireDataModel().setSelectedDealer(null);
            getTextView(R.id.txvDealerName).setText(null);
            getTextView(R.id.txvDealerName).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_right_indicator,0);
            getView(R.id.layoutSelectDealer).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtils.showSingleChoiceListDialog(getContext()
                        ,"选择经销商"
                        , requireDataModel().getDealerList().isEmpty() ? CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList() : requireDataModel().getDealerList()
                        , requireDataModel().getSelectedDealer()
                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                                @Override
                                public boolean equals(KeyValueEntity item1, KeyValueEntity item2) {
                                    return item1.getKey().equals(item2.getKey());
                                }
                            }
                        , new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                                @Override
                                public void OnSingleItemsSelected( KeyValueEntity selectedItem) {
                                    requireDataModel().setSelectedDealer(selectedItem);
                                    getTextView(R.id.txvDealerName).setText(selectedItem == null ? null : selectedItem.getValue());
                                    // Each choice reruns the check, which hides the detail and
                                    // save button first, so a dealer that fails the check leaves
                                    // nothing to save.
                                    startSelectCustomerModeActivity_checkOnline();
                                }
                            });
                }
            }));
        }
    }

    private void initDefaultView_Items() {
        // Row layout holds a name and a count field; items start null until onModelReady supplies
        // them.
        getListView(android.R.id.list).setAdapter(mJGItemAdapter = new BaseAdapterEx3<KeyValueEntity>(this, R.layout.youjiangpaifa_add_jg_item, null) {
            @Override
            public void convertView(ViewHolder viewHolder, final KeyValueEntity item) {
                viewHolder.getTextView(R.id.txvName).setText(item.getValue());
                ((EditTextEx) viewHolder.getView(R.id.edtCount)).clearAllTextChangedListener();
                viewHolder.getEditText(R.id.edtCount).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Stores the count after every edit, keyed by the row's item, with the
                        // value taken from Utils.obj2int on the current text.
                        requireDataModel().setJGCountWithKey(item.getKey(), Utils.obj2int(editable));
                    }
                });
            }
        });
    }

    private void initDefaultView_TitleBar() {
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }));
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this,R.string.label_youjiangpaifa));
        getTextView(R.id.btnRight).setText(R.string.label_save);
        // Save runs validation and confirmation through onSaveClick, and OnNoRepeatClickListener
        // wraps the handler.
        getView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // The left title button also lands here, so every back path asks first; No has no listener
        // and only dismisses the dialog.
        MessageUtils.showQuestionMessageBox(this
                ,R.string.info_ensure_exit
                ,R.string.label_No,null
                ,R.string.label_Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_FIRST_USER marks a confirmed back exit and differs from
                        // RESULT_CANCELED for an abandoned customer choice and from RESULT_OK for a
                        // save.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The picker opens right after creation, with the detail layout and save button hidden
        // until the online check succeeds.
        super.onCreate(savedInstanceState);
        startSelectCustomerModeActivity();
    }

    @Override
    public void onModelReady() {
        // Hands the model's count items to the adapter; refresh redraws the rows.
        mJGItemAdapter.setOriginalItems(requireDataModel().getJGCountItemList());
        mJGItemAdapter.refresh();
    }

    /**
     * Reached only from the confirmation dialog after validation passed.
     */
    private void onSave() {
        requireDataModel().saveOnline(mContext
                ,new Runnable() {
            @Override
            public void run() {
                ToastEx.show("保存成功");
                // RESULT_OK is reported only after the online save succeeds.
                setResult(RESULT_OK);
                finish();
            }
        }, new Runnable1<Exception>() {
            @Override
            public void run(Exception param) {
                // On failure the exception message is shown and this code does not finish the
                // activity, so the form is kept for another try.
                MessageUtils.showErrorMessageBox(mContext, "保存时出现未知异常",param.getMessage(), false);
            }
        });
    }

    /**
     * Returns true after showing the model's non-blank check message as a long toast; the views
     * are copied into the model first so the check sees the current input, and those values stay
     * in the model even when it fails.
     */
    private boolean onSaveAndCheckIsHadError() {
        onSaveAndSaveData2Model();
        String error = requireDataModel().check();
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(error)) {
            ToastEx.showLong(error);
            return true;
        }
        return false;
    }

    private void onSaveAndSaveData2Model() {
        requireDataModel().setStartDate(TextUtils.valueOfNoNull(getTextView(R.id.txvStartDate).getText()));
        requireDataModel().setEndDate(TextUtils.valueOfNoNull(getTextView(R.id.txvEndDate).getText()));
        // AreaAmount is a public field written directly rather than through a setter like the
        // other values.
        requireDataModel().AreaAmount = Utils.obj2int(getEditText(R.id.edtAmount));
        // The two fragment ids select which photo list each grid fills.
        requireDataModel().setTouFangPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto1).getTakedPhotoList());
        requireDataModel().setXuanChuanPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto2).getTakedPhotoList());
    }

    private void onSaveClick() {
        // Ignores taps while the activity is already closing.
        if(isFinishing()){ return; }
        if(onSaveAndCheckIsHadError()){
            return;
        }
        // Confirmation is asked only after validation succeeds; the negative button just
        // dismisses.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save)
                .setCancelable(true)
                .setMessage("确认保存？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSave();
                    }
                })
                .create().show();
    }

    private void startSelectCustomerModeActivity() {
        // Hiding the detail and save button here means a newly chosen customer always needs a
        // fresh online check before saving.
        getView(R.id.layoutDetail).setVisibility(View.GONE);
        getView(R.id.btnRight).setVisibility(View.GONE);
        CustomerListNearbyFromSelectModeActivity.startActivityForResult(mContext, new CustomerListNearbyFromSelectModeActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                super.onActivityResult(resultCode, data);
                // Any result other than RESULT_OK asks whether to leave: No reopens the picker by
                // calling this method again, and Yes closes with RESULT_CANCELED.
                if (resultCode != RESULT_OK) {
                    MessageUtils.showQuestionMessageBox(YouJiangPaiFaAddActivity.this.mContext
                            , R.string.label_chuangyiduitoutibao_exit_tip
                            , R.string.label_No, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSelectCustomerModeActivity();
                                }
                            }
                            , R.string.label_Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                }
            }

            @Override
            public void onCustomerSelected(CustomerEntity customer) {
                // Stores the customer before initDefaultView_Dealer runs, because the check it may
                // start reads the selected customer.
                requireDataModel().setSelectedCustomer(customer);
                getTextView(R.id.txvCustomerName).setText(customer.getCustomerName());
                initDefaultView_Dealer();
            }
        });
    }

    private void startSelectCustomerModeActivity_checkOnline() {
        getView(R.id.layoutDetail).setVisibility(View.GONE);
        getView(R.id.btnRight).setVisibility(View.GONE);
        // Without both customer and dealer the request is skipped and the form stays hidden.
        if(requireDataModel().getSelectedCustomer() == null || requireDataModel().getSelectedDealer() == null) { return;}
        // Sends the selected customer's TID and the dealer key to JML.SendReward.SendRewardCheck
        // and shows a progress dialog while waiting.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncBaseEntity>()
            .setActionName("JML.SendReward.SendRewardCheck")
            .addRequestParams("CustomerID",requireDataModel().getSelectedCustomer().getTID())
            .addRequestParams("DealerID",requireDataModel().getSelectedDealer().getKey())
            .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                @Override
                public void onRequestError(Exception ex) {
                    // Errors are shown as both a toast and a message box; the detail and save
                    // button stay hidden, so the form cannot be saved.
                    ToastEx.makeTextAndShowShort(ex.getMessage());
                    MessageUtils.showOkMessageBox(mContext, "", ex.getMessage());
                }
            })
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                @Override
                public void onRequestSuccess(AsyncBaseEntity result) {
                    // Only a successful check reveals the detail layout and the save button.
                    getView(R.id.layoutDetail).setVisibility(View.VISIBLE);
                    getView(R.id.btnRight).setVisibility(View.VISIBLE);
                }
            })
            .requestAsyncWithDialog(mContext, AsyncBaseEntity.class, "在线检查中");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.youjiangpaifa_add;
    }
}
