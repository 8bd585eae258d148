/*
 * Dialog that collects two more fields before a take-over request is sent: a value for customer
 * field F18 and, unless that value contains 直营, a dealer. The request object comes in already
 * built. Selections live in mSelectedF18 and mSelectedDealer, and each F18 choice switches the
 * dealer row between enabled-and-required and disabled. Confirm validates, adds F18 and DealerID
 * to the request, executes it and closes; cancel closes without sending.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.listener.OnNoRepeatClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.InterfaceDownCustomer;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;

class CustomerTakeOverOrShareSettingDialog extends BaseDialog {
    /**
     * Prepared by CustomerTakeOverOrShareModel with CustomerID and RouteID; this dialog only adds
     * parameters and executes it.
     */
    private final AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> mApi;
    /**
     * Both labels are read from configuration in initView and reused in the required-field toasts
     * and in the dealer row title.
     */
    private String mLabelF18;
    private String mLabelDealer;
    private KeyValueEntity mSelectedF18;
    private KeyValueEntity mSelectedDealer;

    public CustomerTakeOverOrShareSettingDialog(Context context, AsyncGetInterface<InterfaceDownCustomer.SearchResponseChild> api) {
        super(context);
        mApi = api;
    }

    /**
     * Must run after setContentView, since every lookup here targets views of the dialog layout.
     */
    private void initView() {
        getTextView(R.id.txvLabel1).setText(mLabelF18 = CM11_BasiceDataConfigEntity.DAO.getCustomerFieldLabelNameByFieldName("F18"));
        getTextView(R.id.txvInfo1).setText(null);
        getView(R.id.layoutInfo1).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                // Options come from the lessee code category configured for F18; the comparator
                // matches entries by key so the current choice shows as selected.
                MessageUtils.showSingleChoiceListDialog(CustomerTakeOverOrShareSettingDialog.this.mContext
                        , "请选择"
                        , SCM04_LesseeKey.getKeyValueEntityList(CM11_BasiceDataConfigEntity.DAO.getLesseeCodeCategoryByFieldName("F18"))
                        , mSelectedF18
                        , (KeyValueEntity left, KeyValueEntity right) -> left.getKey().equals(right.getKey())
                        , (selected) -> {
                            mSelectedF18 = selected;
                            CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo1).setText(mSelectedF18 == null ? null : mSelectedF18.getValue());
                            // Any F18 change clears the dealer choice, so a dealer picked under an
                            // earlier F18 value is never sent with a new one.
                            mSelectedDealer = null;
                            // A value containing 直营 disables the dealer row, sets hint 不可用 and
                            // removes the arrow; any other value prefixes the label with a red
                            // asterisk, re-enables the row and shows the right-indicator arrow.
                            // mLabelDealer is already set here because this callback can only fire
                            // after initView has finished.
                            if (mSelectedF18 != null && mSelectedF18.getValue().contains("直营")) {
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvLabel2).setText(mLabelDealer);
                                CustomerTakeOverOrShareSettingDialog.this.getView(R.id.layoutInfo2).setEnabled(false);
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setText(null);
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setHint("不可用");
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            } else {
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvLabel2).setText(Html.fromHtml("<font color=\"red\">*</font>" + mLabelDealer));
                                CustomerTakeOverOrShareSettingDialog.this.getView(R.id.layoutInfo2).setEnabled(true);
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setText(null);
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setHint("请选择");
                                CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                            }
                        });
            }
        });

        // Assigning mLabelDealer here also feeds the label rebuilds in the F18 callback above.
        getTextView(R.id.txvLabel2).setText(mLabelDealer = CM11_BasiceDataConfigEntity.DAO.getCustomerFieldLabelNameByFieldName("Dealer"));
        getView(R.id.layoutInfo2).setOnClickListener(new OnNoRepeatClickListener.OnClickListener() {
            @Override
            public void onClickEx(View v) {
                // Lists all dealers from CustomerEntity.CustomerDao, matched by key against the
                // current choice.
                MessageUtils.showSingleChoiceListDialog(CustomerTakeOverOrShareSettingDialog.this.mContext
                        , "请选择经销商"
                        , CustomerEntity.CustomerDao.getAllDealerKeyValueEntityList()
                        , mSelectedDealer
                        , (KeyValueEntity left, KeyValueEntity right) -> left.getKey().equals(right.getKey())
                        , (selected) -> {
                            mSelectedDealer = selected;
                            // A null selection clears the shown text.
                            CustomerTakeOverOrShareSettingDialog.this.getTextView(R.id.txvInfo2).setText(mSelectedDealer == null ? null : mSelectedDealer.getValue());
                        });
            }
        });

        getView(R.id.btnCancel).setOnClickListener(v -> dismiss());
        getView(R.id.btnSure).setOnClickListener(v -> onSaveClick());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_takeover_or_share_setting_dialog);
        initView();
    }

    /**
     * F18 is always required; a dealer is required only when the F18 value does not contain 直营,
     * matching the row state set in initView. Failed checks show a toast and leave the dialog
     * open; only a passing confirm executes the request and dismisses.
     */
    private void onSaveClick() {
        if (mSelectedF18 == null) {
            ToastEx.show("请选择" + mLabelF18);
            return;
        }
        mApi.addRequestParams("F18", mSelectedF18.getKey());

        if (!mSelectedF18.getValue().contains("直营")) {
            if (mSelectedDealer == null) {
                ToastEx.show("请选择" + mLabelDealer);
                return;
            }
            mApi.addRequestParams("DealerID", mSelectedDealer.getKey());
        }

        mApi.execute();
        dismiss();
    }
}
