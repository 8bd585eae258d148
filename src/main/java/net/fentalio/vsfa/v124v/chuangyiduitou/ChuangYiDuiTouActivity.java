/*
 * Runs a single-screen form that opens a nearby-customer picker as soon as it is created, checks
 * the chosen customer online, and only then fills in the customer name and the dealer choice. The
 * other fields are edited through dialogs and widgets: start and end dates, customer address and
 * level, DuiTou address and level, fee amount, remark and four photo grids. List choices are
 * written into the ChuangYiDuiTouModel as soon as they are picked. Typed text, dates and photos
 * are copied into the model only when save is pressed; the model then validates, a confirmation
 * dialog appears, and save2db either finishes with RESULT_OK or shows the error.
 */
package net.fentalio.vsfa.v124v.chuangyiduitou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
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
 * The generic argument makes getDataModel() return a ChuangYiDuiTouModel, the one piece of state
 * that every listener below reads and writes.
 */
public class ChuangYiDuiTouActivity extends VSfaBaseActivity3<ChuangYiDuiTouModel> {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_chuangyiduitou;
    }

    @Override
    public void onModelReady() {

    }

    @Override
    public void initDefaultView() {
        initDefaultView_TitleBar();
        initDefaultView_Customer();
        initDefaultView_Date();
        initDefaultView_CustomerInfo();
        initDefaultView_DuiTou();
        initDefaultView_Fee();
        initDefaultView_Remark();
    }

    /**
     * Looks up one of the photo grids embedded in the layout by its container id; the cast assumes
     * each of the four ids used at save time hosts a PhotoTakerGridViewFragment.
     */
    private PhotoTakerGridViewFragment getPhotoTakerGridViewFragment(int resId) {
        return (PhotoTakerGridViewFragment) getSupportFragmentManager().findFragmentById(resId);
    }

    private void initDefaultView_Customer() {
        // Tapping the customer name reopens the same picker and online-check flow used at startup,
        // so a successful pick replaces the customer and runs dealer setup again.
        getView(R.id.txvCustomerName).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSelectCustomerModeActivity();
            }
        }));
    }

    private void initDefaultView_Date() {
        // The start date defaults to today's date from VSfaInnerClock, in the same yyyy-MM-dd
        // pattern that the pickers parse.
        getTextView(R.id.txvStartDate).setText(VSfaInnerClock.getCurrentDateTime("yyyy-MM-dd"));
        getTextView(R.id.txvStartDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v, TextUtils.valueOfNoNull(((TextView) v).getText()));
            }

            private void showDatePicker(final View v, final String date) {
                DateTimePicker2 dateTimePicker = new DateTimePicker2(mActivity, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String dateTimeString) {
                        ((TextView)v).setText(dateTimeString);
                        // Picking a start date resets the end date to its derived default and
                        // discards any end date chosen earlier. The picker's calendar is changed
                        // only after dateTimeString has already been captured, so the start text
                        // is unaffected.
                        getTextView(R.id.txvEndDate).setText(initDefaultView_Date_getDefaultEndDateText(calendar));
                    }
                });
                // The current text is passed back as the initial value, so the picker opens on the
                // date already shown.
                dateTimePicker.setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(date).setPickerType(DateTimePicker2.DateTimePickerType.Date);
                dateTimePicker.show();
            }
        });
        // The default end date is derived from a fresh calendar for now, matching the start-date
        // default.
        getTextView(R.id.txvEndDate).setText(initDefaultView_Date_getDefaultEndDateText(VSfaInnerClock.getCurrentCalendar()));
        getTextView(R.id.txvEndDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the start picker, choosing an end date changes no other field.
                DateTimePicker2 dateTimePicker = new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String dateTimeString) {
                        ((TextView)v).setText(dateTimeString);
                    }
                });
                dateTimePicker.setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(((TextView)v).getText()).setPickerType(DateTimePicker2.DateTimePickerType.Date);
                dateTimePicker.show();
            }
        });
    }

    /**
     * Changes the Calendar it receives and formats it as yyyy-MM-dd, so callers must pass one they
     * no longer need. Calendar.add clamps the day to the target month's length. Day 15 gives day
     * 14 of the next month, while day 31 followed by a 30-day month becomes day 30 and then day
     * 29.
     */
    private CharSequence initDefaultView_Date_getDefaultEndDateText(Calendar calendar) {
        //一个月后的前一天
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        return DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", calendar);
    }

    private void initDefaultView_CustomerInfo() {
        // Items are shown by key and matched to the current selection by key, so entries that
        // share a key count as the same choice. The picked entity goes into the model and its key
        // into the field; a null pick stores null and empties the text.
        getView(R.id.txvCustomerAddress).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(getContext(), "", getDataModel().getCustomerAddressList(), getDataModel().getSelectedCustomerAddress(), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity item) {
                        return item.getKey();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                        return o1.getKey().equals(o2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item) {
                        getDataModel().setSelectedCustomerAddress(item);
                        getTextView(R.id.txvCustomerAddress).setText(item == null ? null : item.getKey());
                    }
                });
            }
        }));
        // Customer level uses the same key-displayed, key-compared dialog as the address, backed
        // by the level list and the level selection.
        getView(R.id.txvCustomerLevel).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(getContext(), "", getDataModel().getCustomerLevelList(), getDataModel().getSelectedCustomerLevel(), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity item) {
                        return item.getKey();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                        return o1.getKey().equals(o2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item) {
                        getDataModel().setSelectedCustomerLevel(item);
                        getTextView(R.id.txvCustomerLevel).setText(item == null ? null : item.getKey());
                    }
                });
            }
        }));
    }

    /**
     * Nothing is set up here: the amount is read from edtAmount and its photos from the fourth
     * grid only at save time.
     */
    private void initDefaultView_Fee() {

    }

    /**
     * Runs after each successful online check, so it can run several times for different
     * customers, and it shows the dealer row every time.
     */
    private void initDefaultView_Dealer() {
        getView(R.id.layoutSelectDealer).setVisibility(View.VISIBLE);
        // A single dealer is selected automatically and its value shown; in this branch the row
        // gets no click listener.
        if(getDataModel().getDealerList().size() == 1){
            getDataModel().setSelectedDealer(getDataModel().getDealerList().get(0));
            getTextView(R.id.txvDealerName).setText(getDataModel().getSelectedDealer().getValue());
            getTextView(R.id.txvDealerName).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            getTextView(R.id.txvDealerName).setText(null);   // another store's dealer is no longer selected
            // With zero or several dealers the row becomes tappable and the dealer is chosen by
            // hand.
            getView(R.id.layoutSelectDealer).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store's own dealers; a store without any lists every dealer from CustomerDao.
                    MessageUtils.showSingleChoiceListDialog(getContext(), "选择经销商", getDataModel().getDealerList().isEmpty() ? CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList() : getDataModel().getDealerList(), getDataModel().getSelectedDealer(),new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                        @Override
                        public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                            return o1.getKey().equals(o2.getKey());
                        }
                    }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                        @Override
                        public void OnSingleItemsSelected(KeyValueEntity item) {
                            getDataModel().setSelectedDealer(item);
                            // The field shows the dealer's value rather than its key, as the
                            // single-dealer branch does, even though selections are compared by
                            // key.
                            getTextView(R.id.txvDealerName).setText(item == null ? null : item.getValue());
                        }
                    });
                }
            }));
        }
    }

    /**
     * The remark is likewise read from edtRemark only when saving.
     */
    private void initDefaultView_Remark() {

    }

    private void initDefaultView_DuiTou() {
        // DuiTou address (txvInfo1) and DuiTou level (txvInfo2) follow the same single-choice
        // pattern as the customer fields, each with its own model list and selection.
        getView(R.id.txvInfo1).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(getContext(), "", getDataModel().getDuiTouAddressList(), getDataModel().getSelectedDuiTouAddress(), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity item) {
                        return item.getKey();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                        return o1.getKey().equals(o2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item) {
                        getDataModel().setSelectedDuiTouAddress(item);
                        getTextView(R.id.txvInfo1).setText(item == null ? null : item.getKey());
                    }
                });
            }
        }));
        getView(R.id.txvInfo2).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(getContext(), "", getDataModel().getDuiTouLevelList(), getDataModel().getSelectedDuiTouLevel(), new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                    @Override
                    public CharSequence onItemDisplay(KeyValueEntity item) {
                        return item.getKey();
                    }
                }, new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                    @Override
                    public boolean equals(KeyValueEntity o1, KeyValueEntity o2) {
                        return o1.getKey().equals(o2.getKey());
                    }
                }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                    @Override
                    public void OnSingleItemsSelected(KeyValueEntity item) {
                        getDataModel().setSelectedDuiTouLevel(item);
                        getTextView(R.id.txvInfo2).setText(item == null ? null : item.getKey());
                    }
                });
            }
        }));
    }

    private void initDefaultView_TitleBar() {
        // Back goes through onBackPressed, so any back handling in the activity hierarchy also
        // applies to this button.
        getView(R.id.btnLeft).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        getTextView(R.id.txvTitle).setText(MenuItem.getMenuNameFromArgs(this, R.string.label_chuangyiduitoutibao));
        // The right-hand title button is labelled save and is the only caller of onSaveClick.
        getTextView(R.id.btnRight).setText(R.string.label_save);
        getView(R.id.btnRight).setOnClickListener(new OnNoRepeatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The customer picker opens right after base creation. Without an accepted customer the
        // activity either reopens the picker or ends.
        super.onCreate(savedInstanceState);
        startSelectCustomerModeActivity();
    }

    /**
     * Runs only after validation and confirmation. On success the toast, RESULT_OK and finish
     * return control to the caller; on failure an error box shows the exception message and the
     * activity stays open for another attempt.
     */
    protected void onSave() {
        getDataModel().save2db(new Runnable() {
            @Override
            public void run() {
                ToastEx.show("保存成功");
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, new Runnable1<Exception>() {
            @Override
            public void run(Exception e) {
                MessageUtils.showErrorMessageBox(mContext, "保存时出现未知异常", e.getMessage(), false);
            }
        });
    }

    /**
     * Copies the form into the model first because check() validates the model, not the views. A
     * non-blank error string is shown as a long toast and reported as true; a null, empty or
     * whitespace-only result means the form is valid.
     */
    protected boolean onSaveAndCheckIsHadError(){
        onSaveAndsaveData2Model();
        String error = getDataModel().check();
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(error)) {
            ToastEx.showLong(error);
            return true;
        }
        return false;
    }

    private void onSaveAndsaveData2Model() {
        getDataModel().setStartDate(TextUtils.valueOfNoNull(getTextView(R.id.txvStartDate).getText()));
        getDataModel().setEndDate(TextUtils.valueOfNoNull(getTextView(R.id.txvEndDate).getText()));

        // The amount text is converted by Utils.obj2BigDecimal, and that result is what check()
        // later sees.
        getDataModel().setFeeAmount(Utils.obj2BigDecimal(getTextView(R.id.edtAmount).getText()));
        getDataModel().setRemark(TextUtils.valueOfNoNull(getTextView(R.id.edtRemark).getText()));

        // The photo grids map by position: grid 1 to customer environment, 2 to customer level, 3
        // to DuiTou and 4 to fee.
        getDataModel().setCustomerEnvironmentPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto1).getTakedPhotoList());
        getDataModel().setCustomerLevelPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto2).getTakedPhotoList());
        getDataModel().setDuiTouPhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto3).getTakedPhotoList());
        getDataModel().setFeePhotoList(getPhotoTakerGridViewFragment(R.id.btnTakePhoto4).getTakedPhotoList());
    }

    private void onSaveClick() {
        // Returns early if the activity is finishing, if no model exists yet, or if validation
        // fails. Validation has already written the form into the model, even if the user then
        // declines the confirmation.
        if (this.isFinishing() || getDataModel() == null || onSaveAndCheckIsHadError()) {
            return;
        }

        // Declining does nothing; accepting runs onSave.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.label_save).setCancelable(true)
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
        // The result listener handles both outcomes: a non-OK result asks whether to leave, and a
        // chosen customer goes to the online check rather than straight into the model.
        ChuangYiDuiTouSelectNearbyCustomerActivity.startActivityForResult(mContext, new CustomerListNearbyFromSelectModeActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                super.onActivityResult(resultCode, data);
                if (resultCode != Activity.RESULT_OK) {
                    // label_No restarts the picker, and label_Yes marks the activity cancelled and
                    // finishes it. This loop repeats until a customer passes the check or the user
                    // leaves.
                    MessageUtils.showQuestionMessageBox(mContext, R.string.label_chuangyiduitoutibao_exit_tip, R.string.label_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startSelectCustomerModeActivity();
                        }
                    }, R.string.label_Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ChuangYiDuiTouActivity.this.setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onCustomerSelected(final CustomerEntity customerEntity) {
                startSelectCustomerModeActivity_checkOnline(customerEntity);
            }
        });
    }

    private void startSelectCustomerModeActivity_checkOnline(final CustomerEntity customerEntity){
        // Calls action JML.FeeAgreement.IdeaFeeCheck with the customer's TID as CustomerID and
        // shows a progress dialog while the request runs.
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder()
                .setActionName("JML.FeeAgreement.IdeaFeeCheck")
                .addRequestParams("CustomerID", customerEntity.getTID())
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception apiException) {
                        // A failure shows the message both as a toast and in an OK box, and
                        // dismissing the box reopens the picker, so a rejected customer never
                        // reaches the model.
                        ToastEx.makeTextAndShowShort(apiException.getMessage());
                        MessageUtils.showOkMessageBox(mContext, "", apiException.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSelectCustomerModeActivity();
                            }
                        });
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>(){
                    @Override
                    public void onRequestSuccess(AsyncBaseEntity baseEntity){
                        // Only a successful check stores the customer and shows its name, then
                        // rebuilds the dealer row for it.
                        getDataModel().setSelectedCustomer(customerEntity);
                        getTextView(R.id.txvCustomerName).setText(customerEntity.getCustomerName());

                        initDefaultView_Dealer();
                    }
                })
                .requestAsyncWithDialog(mContext, AsyncBaseEntity.class, "在线检查中");
    }
}
