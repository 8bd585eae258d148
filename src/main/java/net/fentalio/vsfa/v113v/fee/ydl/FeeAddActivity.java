/*
 * Lets the user choose the fee items offered to one customer, collects any missing execution dates
 * and saves one fee agreement with one detail row per chosen item, queueing both for upload. start
 * loads the items once and shows a multi-choice dialog. The selection goes into
 * mSelectedFeeItemList and calls onSaveClick, which checks the items in order. A missing date
 * opens a picker, and the picker's callback edits the list and calls onSaveClick again. Only when
 * every item passes does a confirmation dialog lead to onSave, which builds the rows, stores them
 * locally, registers them under one task ID and starts the upload service.
 */
package net.fentalio.vsfa.v113v.fee.ydl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.sylatia.datasync2.SyncTaskManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaI18N;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;

/**
 * Not an Android Activity: a plain helper bound to a starter, whose context is used for every
 * dialog, DAO and service call below.
 */
public class FeeAddActivity {
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_ID = "CustomerId";
    public static final String INTENT_EXTRA_KEY_STR_CUSTOMER_NAME = "CustomerName";
    private static final String TAG = FeeAddActivity.class.getSimpleName();
    private final Context mContext;
    private final AvoidOnActivityResultStarter mStarter;
    private final String mCustomerID;
    private final String mCustomerName;

    /**
     * Shared by the chooser, the checks, the date picker callback and onSave. It is final, so
     * every callback sees the same list. Entries edited through the picker replace the original
     * items here.
     */
    protected final List<MS175_FeeItemEntity> mSelectedFeeItemList = new ArrayList<MS175_FeeItemEntity>();
    /**
     * Null until the first getFeeItemList call, then holds the loaded list, even when that list is
     * empty.
     */
    protected List<MS175_FeeItemEntity> mFeeItemEntityList;

    public FeeAddActivity(AvoidOnActivityResultStarter starter, String customerId, String customerName) {
        mContext = starter.getContext();
        mStarter = starter;
        mCustomerID = customerId;
        mCustomerName = customerName;
    }

    public static void startAddActivity(AvoidOnActivityResultStarter starter, String customerId, String customerName) {
        new FeeAddActivity(starter, customerId, customerName).start();
    }

    protected String getCustomerId() {
        return mCustomerID;
    }

    /**
     * Builds the HTML for one row of the chooser: the bold item name, then one indented line for
     * each optional field that is not blank. The regex removes a trailing time part in the form "
     * HH:mm:ss SSS", so a value in the "yyyy-MM-dd HH:mm:ss SSS" pattern shows only its date. Each
     * date range is shown only when both of its ends are present.
     */
    private String getFeeItemDisplayInfo(MS175_FeeItemEntity entity) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(String.format("<font color=\"#323232\">%s</font>", entity.getFeeItemName()));
        sb.append("</b>");
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getMinCount())) {
            sb.append("<br/>");
            sb.append(String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "最小签约数量:"));
            sb.append(String.format("<font color=\"#323232\">%s</font>", NumberUtils.getInt(entity.getMinCount())));
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getFeeItemStartDay()) && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getFeeItemEndDay())) {
            sb.append("<br/>");
            sb.append(String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "可签约时间:"));
            sb.append(String.format("<font color=\"#323232\">%s至%s</font>", entity.getFeeItemStartDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", ""), entity.getFeeItemEndDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")));
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getFeeExeStartDay()) && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getFeeExeEndDay())) {
            sb.append("<br/>");
            sb.append(String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", "活动时间:"));
            sb.append(String.format("<font color=\"#323232\">%s至%s</font>", entity.getFeeExeStartDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", ""), entity.getFeeExeEndDay().replaceAll(" \\d\\d:\\d\\d:\\d\\d \\d\\d\\d", "")));
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getMaxIntervalMonth())) {
            sb.append("<br/>");
            // The label comes from VSfaI18N, with the given default text as fallback.
            sb.append(String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", VSfaI18N.getResTextWithNoCache("FeeItemMaxIntervalMonthLabel", "活动时长") + ":"));
            sb.append(String.format("<font color=\"#323232\">%s个月</font>", entity.getMaxIntervalMonth()));
        }
        if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(entity.getRemark())) {
            sb.append("<br/>");
            // The remark line has an empty label, so only the indentation comes before the remark
            // text.
            sb.append(String.format("&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"#787878\">%s</font>&nbsp;", ""));
            sb.append(String.format("<font color=\"#323232\">%s</font>", entity.getRemark()));
        }

        return sb.toString();
    }

    /**
     * Queries the DAO by customer only on the first call and reuses the result afterwards, so
     * start's emptiness check and the dialog use the same list.
     */
    protected List<MS175_FeeItemEntity> getFeeItemList() {
        if (mFeeItemEntityList == null) {
            mFeeItemEntityList = new MS175_FeeItemEntity.DAO(mContext).getListByCustomerId4YDL(getCustomerId());
        }
        return mFeeItemEntityList;
    }

    /**
     * All rows are registered under one task ID, so the upload service handles the agreement and
     * detail tables as one upload. Each table is saved locally before its upload data is created.
     * Any exception ends the method with an error box, and the starter is not notified.
     */
    private void onSave() {
        try {
            final String currentTaskID = RandomUtils.getRrandomUUID();
            final List<MS174_FeeAgreementEntity> ms174List = new ArrayList<MS174_FeeAgreementEntity>();
            final List<TS68_FeeAgreementDtlEntity> ts68List = new ArrayList<TS68_FeeAgreementDtlEntity>();
            onSave_getList(ms174List, ts68List);

            new MS174_FeeAgreementEntity.DAO(mContext).save(ms174List);
            SyncTaskManager.createUploadData(currentTaskID, "MS174_FeeAgreement", "TID", ms174List);

            new TS68_FeeAgreementDtlEntity.DAO(mContext).save(ts68List);
            SyncTaskManager.createUploadData(currentTaskID, "TS68_FeeAgreementDtl", "TID", ts68List);

            SyncService.startUploadDataService(mContext, "Fee", currentTaskID);
            ToastEx.showLong("保存完毕！");

            // Tells a fragment starter that the save succeeded (request code 0, RESULT_OK), so it
            // can react to the new data.
            if (mStarter instanceof BaseFragment) {
                ((BaseFragment) mStarter).onActivityResult(0, Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            LogEx.e(TAG, "onSave", e);
            MessageUtils.showErrorMessageBox(mContext, "保存时出现未知异常", "可到手机异常诊断界面上传诊断日志，方便技术人员排查具体问题\n" + e.getMessage(), false);
        }
    }

    /**
     * Runs the checks first. The confirmation dialog appears only when they pass, and only its
     * positive button runs onSave.
     */
    private void onSaveClick() {
        if (onSave_checkIsHadError())
            return;

        MessageUtils.showDialogSafely(new AlertDialog.Builder(mContext)
                .setTitle(R.string.info_ensure_save)
                .setCancelable(true)
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, (DialogInterface di, int i) -> onSave())
                .create());
    }

    /**
     * Returns true to stop the save. Items are checked in list order, and the first problem ends
     * the loop. Either it shows a message that the item is not yet valid, or a toast for an
     * unparsable start day, or it opens a picker for the first missing execution date. The picker
     * callback calls onSaveClick again, so each pass fills one date until every item has both
     * dates.
     */
    private boolean onSave_checkIsHadError() {
        for (MS175_FeeItemEntity item : mSelectedFeeItemList) {
            final Calendar currentCalendar, feeItemStartDayCalendar;
            try {
                currentCalendar = VSfaInnerClock.getCurrentCalendar();
                // A blank start day is replaced by the current calendar, so the comparison below
                // gives 0 and the item passes.
                feeItemStartDayCalendar = TextUtils.isEmptyOrOnlyWhiteSpace(item.getFeeItemStartDay()) ? currentCalendar
                        : DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", item.getFeeItemStartDay());
                // A negative result means the current time is earlier than the item's start day,
                // so signing is not allowed yet.
                if (currentCalendar.compareTo(feeItemStartDayCalendar) < 0) {
                    MessageUtils.showOkMessageBox(mContext, item.getFeeItemName() + "尚未生效",
                            String.format("自 %s 起方可签约", DateTimeUtils.getFormatedDateTime("yyyy-MM-dd", feeItemStartDayCalendar)));
                    return true;
                }
            } catch (ParseException e) {
                ToastEx.show(e.getMessage());
                return true;
            }

            // An item with both execution dates set needs no picker and moves on to the next one.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(item.getFeeExeStartDay()) && TextUtils.isNotEmptyAndNotOnlyWhiteSpace(item.getFeeExeEndDay())) {
                continue;
            }

            // When both dates are missing, the start date is asked for first and the end date on a
            // later pass.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getFeeExeStartDay())) {
                showDatePicker(item, "START");
            } else if (TextUtils.isEmptyOrOnlyWhiteSpace(item.getFeeExeEndDay())) {
                showDatePicker(item, "END");
            } else {
                throw new RuntimeException();
            }
            return true;
        }

        return false;
    }

    /**
     * Each selected item gets its own agreement header and one detail row. The detail is linked
     * through FeeAgreementID, which is set to the header's TID. The header's dates come from the
     * item's execution dates, and the detail's count comes from the item's minimum count, with an
     * amount of "0".
     */
    private void onSave_getList(final List<MS174_FeeAgreementEntity> ms174EntityList, final List<TS68_FeeAgreementDtlEntity> ts68EntityList) {
        for (MS175_FeeItemEntity item : mSelectedFeeItemList) {
            final MS174_FeeAgreementEntity ms174Entity = onSave_getMS174_FeeAgreementEntity();
            ms174EntityList.add(ms174Entity);

            ms174Entity.setStartDate(item.getFeeExeStartDay());
            ms174Entity.setEndDate(item.getFeeExeEndDay());

            final TS68_FeeAgreementDtlEntity ts68Entity = new TS68_FeeAgreementDtlEntity();
            ts68Entity.setTID(RandomUtils.getRrandomUUID());
            ts68Entity.setIsDelete("0");
            ts68Entity.setFeeAgreementID(ms174Entity.getTID());
            ts68Entity.setFeeItemID(item.getTID());
            ts68Entity.setCount(item.getMinCount());
            ts68Entity.setPlaceInfo(null);
            ts68Entity.setRemark(null);
            ts68Entity.setAmount("0");
            ts68Entity.setUnitScore(null);
            ts68Entity.setTargetSocre(null);
            ts68Entity.setIsUnqualified(null);
            ts68Entity.setSingleAmount(null);

            ts68EntityList.add(ts68Entity);
        }
    }

    /**
     * Creates a header with a new UUID. The logged-in account and person are used both as owner
     * and as maker, and the status is "03". The next serial number from VSfaConfig becomes the fee
     * number. The maker time and the sign time both come from VSfaInnerClock. All other optional
     * fields are set to null.
     */
    private MS174_FeeAgreementEntity onSave_getMS174_FeeAgreementEntity() {
        final MS174_FeeAgreementEntity ms174Entity = new MS174_FeeAgreementEntity();
        ms174Entity.setTID(RandomUtils.getRrandomUUID());
        ms174Entity.setIsDelete("0");
        ms174Entity.setAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174Entity.setPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174Entity.setMakerAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
        ms174Entity.setMakerPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
        ms174Entity.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        ms174Entity.setMakerDateTime(VSfaInnerClock.getCurrentDateTime4DB());
        ms174Entity.setCustomerID(getCustomerId());
        ms174Entity.setFeeStatus("03");
        ms174Entity.setFeeNumber(VSfaConfig.getSerialNumber());
        ms174Entity.setSingDate(VSfaInnerClock.getCurrentDateTime4DB());
        ms174Entity.setFirstExChangeDate(null);
        ms174Entity.setPayType(null);
        ms174Entity.setPayPeriod(null);
        ms174Entity.setFeeExChangeCount(null);
        ms174Entity.setCusBossSignature(null);
        ms174Entity.setAmount(null);
        ms174Entity.setSingleAmount(null);
        ms174Entity.setActivityName(null);
        ms174Entity.setRemark(null);
        ms174Entity.setTargetSocre(null);

        ms174Entity.setFeeLevelID(null);
        ms174Entity.setFeePaymentConfigID(null);
        ms174Entity.setFactEndDate(null);
        ms174Entity.setFactTargetSocre(null);
        return ms174Entity;
    }

    /**
     * First shows a prompt that cannot be dismissed by tapping outside. "取消" only closes it, which
     * leaves the item unchanged and the save stopped. "去选择" opens a date-only picker. The type
     * argument chooses the field: "END" sets the end date, and any other value sets the start
     * date.
     */
    private void showDatePicker(final MS175_FeeItemEntity item, final String type) {
        new AlertDialog.Builder(mContext).setTitle("请选择")
                .setMessage(String.format("“%s”的“%s”执行日期", item.getFeeItemName(), "END".equals(type) ? "结束" : "开始"))
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("去选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DateTimePicker2(
                                mContext,
                                new DateTimePicker2.OnDateTimePickedListener() {
                                    @Override
                                    public void onDateTimePicked(Calendar selectedTime, String selectedTimeStr) {
                                        // The picked string is written to a clone, and the clone
                                        // then takes the original's place in the selection.
                                        final MS175_FeeItemEntity newItem = item.clone();
                                        if ("END".equals(type)) {
                                            newItem.setFeeExeEndDay(selectedTimeStr);
                                        } else {
                                            newItem.setFeeExeStartDay(selectedTimeStr);
                                        }
                                        // remove uses the list's equals. The edited copy is added
                                        // at the end, so it is checked after the remaining items
                                        // on the next pass.
                                        mSelectedFeeItemList.remove(item);
                                        mSelectedFeeItemList.add(newItem);
                                        // Runs the checks again, which either asks for the next
                                        // missing date or goes on to the confirmation dialog.
                                        onSaveClick();
                                    }
                                })
                                .setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS")
                                .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                                .show();
                    }
                }).show();
    }

    /**
     * With no items for the customer, a toast is shown and no dialog opens. Otherwise the chooser
     * preselects the current selection, which is empty on the first call.
     */
    private void start() {
        if (getFeeItemList().isEmpty()) {
            ToastEx.show("没有可选择的协议项目");
            return;
        }
        MessageUtils.showMultiChoiceListDialog(mContext, "选择费用形式", getFeeItemList(), mSelectedFeeItemList, new MessageUtils.OnItemDisplayListener<MS175_FeeItemEntity>() {
                    @Override
                    public CharSequence onItemDisplay(MS175_FeeItemEntity itemEntity) {
                        return Html.fromHtml(getFeeItemDisplayInfo(itemEntity));
                    }
                }, new MessageUtils.OnItemEqualsListener<MS175_FeeItemEntity>() {
                    @Override
                    public boolean equals(MS175_FeeItemEntity displayItem, MS175_FeeItemEntity initialSelectedItem) {
                        // Preselected entries are matched to the displayed ones by TID, not by
                        // object identity.
                        return android.text.TextUtils.equals(displayItem.getTID(), initialSelectedItem.getTID());
                    }
                },
                new MessageUtils.OnMultiItemsSelectedListener<MS175_FeeItemEntity>() {

                    @Override
                    public void OnMultiItemsSelected(final List<MS175_FeeItemEntity> selectedItems) {
                        // The old selection is fully replaced. A null result counts as no
                        // selection, and with nothing selected no save is started.
                        mSelectedFeeItemList.clear();
                        if (selectedItems != null) {
                            mSelectedFeeItemList.addAll(selectedItems);
                        }
                        if (mSelectedFeeItemList.size() > 0) {
                            onSaveClick();
                        }
                    }
                });
    }
}
