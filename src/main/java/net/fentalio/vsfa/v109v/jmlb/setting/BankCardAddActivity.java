/*
 * Lets the user add a bank card for an identity chosen from the verified-identity list, then saves
 * it either through a server call or locally with a queued upload, depending on configuration.
 * Both the send-code button and the confirm button run the same check chain: local field checks,
 * an optional Luhn check, a local duplicate check, and then online checks. The chain reports
 * success only through a callback with the bank name. The verification code returned by the server
 * is kept in a field and compared with what the user types before any save. The identity list must
 * be loaded before the selected identity is read; if no identity comes back, the screen closes.
 */
package net.fentalio.vsfa.v109v.jmlb.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.sylatia.datasync2.SyncTaskManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.CheckUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncEmptyEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v020v.sync.SyncService;
import net.fentalio.vsfa.v109v.jmlb.TS115_IdentityVerificationEntity;
import net.fentalio.vsfa.v109v.jmlb.TS116_IdentityBankCardEntity;

public class BankCardAddActivity extends VSfaBaseActivity {
    /**
     * Identities that can hold the card, as key/value pairs. Key is the identity id and value is
     * the display name. It is only assigned a non-empty list; otherwise the activity finishes.
     */
    private List<KeyValueEntity> mIdCardList;
    /**
     * The identity the card is bound to. If the picker has not set it, it is filled lazily with
     * the first entry of the list.
     */
    private KeyValueEntity mCurrentSelectedIdCard;
    /**
     * The verification code the server returned for the last send request. It stays null until a
     * request succeeds, so confirming before then always fails the code comparison.
     */
    private String mRandomCode;
    /**
     * Bank name produced by the last successful validation, either typed by the user or looked up
     * online. onSave writes it into the entity.
     */
    private String mBankName;

    /**
     * Runs the checks in order and stops at the first failure with a toast, without calling the
     * callback. Only when every local and online check passes is the callback given the bank name.
     * A null callback is tolerated, so the checks then run only for their messages. The online
     * steps are asynchronous, so the callback fires later on completion, not before this method
     * returns.
     */
    private void checkIsInvailInput(final Runnable1<String> runnable) {
        final String edtBankCardNumber = getTextView(R.id.edtBankCardNumber).getText().toString();
        final String edtPhone = getTextView(R.id.edtPhone).getText().toString();

        {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(edtBankCardNumber)) {
                ToastEx.show("银行卡号不能为空.");
                return;
            }
            // The Luhn check runs only when the "DisableLUHNCheck" setting is empty or whitespace;
            // any non-blank value there turns it off.
            if (TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getValueOnlyFromMainServer("DisableLUHNCheck"))
                    && !LuhnUtil.checkString(edtBankCardNumber)
            ) {
                ToastEx.show("无效的银行卡号,请仔细核对后输入.");
                return;
            }
            // Rejects a card number already stored locally before any network call is made.
            if (TS116_IdentityBankCardEntity.DAO.isHadTheSame(edtBankCardNumber)) {
                ToastEx.show("该卡号已经添加,请更换.");
                return;
            }
            // The bank-name field is required only in the configuration where the user types the
            // bank name; otherwise that row is hidden and the name comes from the online lookup.
            if (CM01_LesseeCM.isNeedUserInputBankName() && TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtBankCardName))) {
                ToastEx.show("开户行不能为空!");
                return;
            }
            if (TextUtils.isEmptyOrOnlyWhiteSpace(edtPhone)) {
                ToastEx.show("手机号不能为空.");
                return;
            }
            if (!CheckUtils.isMobilePhoneNumber(edtPhone)) {
                ToastEx.show("无效的手机号,请核对后输入.");
                return;
            }
        }

        // When the name is user-entered, only the server duplicate check runs and the typed name
        // is passed on. Otherwise the online card check runs first to obtain the bank name, and
        // the duplicate check follows it.
        if(CM01_LesseeCM.isNeedUserInputBankName()) {
            resquestIsSameCardOnline(edtBankCardNumber, new Runnable() {
                @Override
                public void run() {
                    if (runnable != null)
                        runnable.run(String.valueOf(getTextView(R.id.edtBankCardName).getText()));
                }
            });
        }
        else{
            // Nesting fixes the order: the card-info lookup must succeed and produce a name before
            // the server duplicate check is requested.
            resquestValidateBankCardNumberOnline(new Runnable1<String>() {
                @Override
                public void run(final String bankName) {
                    resquestIsSameCardOnline(edtBankCardNumber, new Runnable() {
                        @Override
                        public void run() {

                            if (runnable != null)
                                runnable.run(bankName);
                        }
                    });
                }
            });
        }


    }

    /**
     * Lazy default to the first identity. This needs mIdCardList to be loaded and non-empty, which
     * is true only after the list callback in onCreate stored a non-empty list.
     */
    public KeyValueEntity getCurrentSelectedIdCard() {
        if (mCurrentSelectedIdCard == null) {
            mCurrentSelectedIdCard = getIdCardList().get(0);
        }
        return mCurrentSelectedIdCard;
    }

    private List<KeyValueEntity> getIdCardList() {
        return mIdCardList;
    }

    /**
     * Wires the title bar, identity picker, bank-name row visibility, the two buttons and the
     * field watchers, then loads the identity list asynchronously.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_bankcard_add);
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardAddActivity.this.onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText("添加银行卡");
        getTextView(R.id.txvSelectPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker marks the current choice by comparing keys through the equals
                // listener, so two entries with the same id count as the same identity even if
                // their display names differ.
                MessageUtils.showSingleChoiceListDialog(mContext, "选择持卡人"
                        , getIdCardList()
                        , getCurrentSelectedIdCard()
                        , new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity itemA, KeyValueEntity itemB) {
                                return itemA.getKey().equals(itemB.getKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity item) {
                                mCurrentSelectedIdCard = item;
                                // The label is updated only for a non-null selection, but the
                                // field is overwritten even with null. A later
                                // getCurrentSelectedIdCard call would then fall back to the first
                                // identity.
                                if (mCurrentSelectedIdCard != null)
                                    getTextView(R.id.txvSelectPerson).setText(item.getValue());
                            }
                        });
            }
        });

        // The bank-name input's parent row and the view just before it (sibling offset -1) are
        // shown or hidden together. This keeps that neighbouring view consistent with the input
        // row.
        View parentView = (View)getTextView(R.id.edtBankCardName).getParent();
        parentView.setVisibility(CM01_LesseeCM.isNeedUserInputBankName() ? View.VISIBLE : View.GONE);
        View sibiingView = ViewUtils.getSiblingView(parentView, -1);
        if(sibiingView != null)sibiingView.setVisibility(parentView.getVisibility());


        // The button is disabled at once so repeated taps cannot start parallel requests. It is
        // re-enabled when a code arrives or when any watched field changes, but not when a check
        // fails.
        getView(R.id.btnSendVerifyCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView(R.id.btnSendVerifyCode).setEnabled(false);
                checkIsInvailInput(new Runnable1<String>() {
                    @Override
                    public void run(final String bankName) {
                        mBankName = bankName;
                        resquestVerifyCodeOnline(new Runnable1<String>() {
                            @Override
                            public void run(String code) {
                                mRandomCode = code;
                                getView(R.id.btnSendVerifyCode).setEnabled(true);
                                // Confirm is enabled only when a bank name exists. This matters
                                // when the online lookup was skipped by configuration and the name
                                // passed along is null.
                                if (!TextUtils.isEmptyOrOnlyWhiteSpace(mBankName))
                                    getView(R.id.btnSure).setEnabled(true);
                            }
                        });
                    }
                });

            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit re-enables the send button, which lets the user retry after a failed check.
            // Confirm is enabled only while the card number, the phone and, when required, the
            // bank name are all non-blank.
            @Override
            public void afterTextChanged(Editable s) {
                getView(R.id.btnSendVerifyCode).setEnabled(true);
                if (TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.edtBankCardNumber))
                        || (CM01_LesseeCM.isNeedUserInputBankName() && TextUtils.isEmptyOrOnlyWhiteSpace(getTextView(R.id.edtBankCardName)))
                        || TextUtils.isEmptyOrOnlyWhiteSpace(getEditText(R.id.edtPhone))
                        )
                    getView(R.id.btnSure).setEnabled(false);
                else
                    getView(R.id.btnSure).setEnabled(true);
            }
        };
        getEditText(R.id.edtBankCardNumber).addTextChangedListener(textWatcher);
        getEditText(R.id.edtBankCardName).addTextChangedListener(textWatcher);
        getEditText(R.id.edtPhone).addTextChangedListener(textWatcher);

        // First compares the typed code with the stored server code. It then repeats the full
        // check chain, including the online steps, because the fields may have changed after the
        // code was sent.
        getView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = TextUtils.valueOfNoNull(getTextView(R.id.edtVerifyCode).getText());
                // verifyCode is never null here, so a null mRandomCode (no code received yet)
                // simply fails the comparison.
                if (!verifyCode.equals(mRandomCode)) {
                    ToastEx.show("验证码有误,请重新输入");
                    return;
                }
                checkIsInvailInput(new Runnable1<String>() {
                    @Override
                    public void run(final String bankName) {
                        mBankName = bankName;
                        onSave();
                    }
                });
            }
        });


        //获取持卡人列表
        TS115_IdentityVerificationEntity.DAO.getIdCardList(mContext, new Runnable1<List<KeyValueEntity>>() {
            @Override
            public void run(List<KeyValueEntity> value) {
                // A null or empty list means no verified identity exists, so the screen cannot
                // work and is closed after a toast.
                if (value != null && value.size() > 0) {
                    mIdCardList = value;

                    getTextView(R.id.txvSelectPerson).setText(getCurrentSelectedIdCard().getValue());
                } else {
                    ToastEx.show("请先完成实名认证.");
                    finish();
                }
            }
        });

    }

    /**
     * Builds a new non-deleted card record with a fresh random id, bound to the selected
     * identity's key. The bank name comes from mBankName, so a check callback must have set it
     * first. The "isCoinNeedOnline" setting then picks the save path.
     */
    private void onSave() {
        String cardNumber = getTextView(R.id.edtBankCardNumber).getText().toString();
        String strPhone = getTextView(R.id.edtPhone).getText().toString();
        TS116_IdentityBankCardEntity entity = new TS116_IdentityBankCardEntity();
        entity.setTID(RandomUtils.getRrandomUUID());
        entity.setIsDelete("0");
        entity.setTS115ID(getCurrentSelectedIdCard().getKey());
        entity.setBankCardNO(cardNumber);
        entity.setBankName(mBankName);
        entity.setBindPhoneNO(strPhone);

        if(CM01_LesseeCM.isCoinNeedOnline())
            onSave_online(entity);
        else
            onSave_offline(entity);
    }

    /**
     * Shared end of both save paths: it reports RESULT_OK to the caller and closes the screen.
     */
    private void onSave_Success(){
        ToastEx.show("保存成功");
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Saves locally and queues the new row's id under a fresh sync id. It then asks the sync
     * service to upload that queue entry. Success is reported at once, without waiting for the
     * upload.
     */
    private void onSave_offline(TS116_IdentityBankCardEntity entity) {
        new TS116_IdentityBankCardEntity.DAO(mContext).save(entity);
        String syncID = RandomUtils.getRrandomUUID();
        SyncTaskManager.createUploadData(syncID, "TS116_IdentityBankCard", entity.getTID());
        SyncService.startUploadDataService(mContext, "BankCardInfo", syncID);
        onSave_Success();
    }

    /**
     * Sends the card fields to the server save action and reports success only from the success
     * callback. Request errors show an error box and keep the screen open. An exception while
     * building or starting the request is logged and shown the same way.
     */
    private void onSave_online(TS116_IdentityBankCardEntity entity){
        try {
            new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncEmptyEntity>()
                    .setActionName("Person.BankCardManage.BankCardSave")

                    .addRequestParams("TS115ID", entity.getTS115ID())
                    .addRequestParams("BankCardNO", entity.getBankCardNO())
                    .addRequestParams("BankName", entity.getBankName())
                    .addRequestParams("BindPhoneNO", entity.getBindPhoneNO())

                    .addRequestParams("BankCardZM", entity.getBankCardZM())
                    .addRequestParams("BankCardFM", entity.getBankCardFM())
                    .addRequestParams("BankCardSC", entity.getBankCardSC())

                    .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                        @Override
                        public void onRequestError(Exception ex) {
                            MessageUtils.showErrorMessageBox(mContext, "保存失败", ex.getMessage(), false);
                        }
                    })
                    .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncEmptyEntity>() {
                        @Override
                        public void onRequestSuccess(AsyncEmptyEntity response) {
                            onSave_Success();
                        }
                    })
                    .requestAsyncWithDialog(mContext, AsyncEmptyEntity.class);
        } catch (Exception e){
            LogEx.e(getClass().getSimpleName(), "save2server", e);
            MessageUtils.showErrorMessageBox(mContext, "保存执行失败", e.getMessage(), false);
        }
    }

    /**
     * Checks the typed code against the stored one, then runs the four-element match for the
     * selected identity (key as certificate id, value as name). Only if the match succeeds does it
     * save.
     */
    private void resquestBankInfoIsMatch() {
        String verifyCode = TextUtils.valueOfNoNull(getTextView(R.id.edtVerifyCode).getText());
        if (!verifyCode.equals(mRandomCode)) {
            ToastEx.show("验证码有误,请重新输入");
            return;
        }
        final String bankNumber = getTextView(R.id.edtBankCardNumber).getText().toString();
        final String phone = getTextView(R.id.edtPhone).getText().toString();
        resquestBankInfoIsMatch(getCurrentSelectedIdCard().getKey(), getCurrentSelectedIdCard().getValue(), bankNumber, phone, new Runnable() {
            @Override
            public void run() {
                onSave();
            }
        });

    }

    /**
     * Runs the holder/card/id/phone match in the background. The result is true only when the
     * response code, the body's ret_code and its code are all 0. Every other outcome, including a
     * parse or network failure, returns false after a toast and a log entry. onSuccessRunnable
     * runs on the UI thread only for true.
     */
    private void resquestBankInfoIsMatch(final String personId, String personName, final String bankCardNumber, final String phone, final Runnable onSuccessRunnable) {
        new ParallelAsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Endpoint host and path, plus the application code that is sent as "APPCODE
                // <code>" in the Authorization header.
                final String host = "https://ali-bankcard4.showapi.com";
                final String path = "/bank4";
                final String appcode = "YOUR_APPCODE";
                String url = null;
                String result = null;
                try {
                    Map<String, String> querys = new HashMap<>();
                    querys.put("acct_name", personName);
                    querys.put("acct_pan", bankCardNumber);
                    querys.put("cert_id", personId);
                    // The certificate type and the area flag are fixed values sent with every
                    // request.
                    querys.put("cert_type", "01");
                    querys.put("needBelongArea", "false");
                    querys.put("phone_num", phone);
                    url = buildUrl(host, path, querys);
                    String[][] keyValue = {{"Authorization", "APPCODE " + appcode}};
                    byte[] data = (NetUtils.get(url, keyValue));
                    result = new String(data, "UTF-8");
                    ReturnVerifyCodeInfo returnVerifyCodeInfo = JsonUtils.fromJson(result, ReturnVerifyCodeInfo.class);
                    // Two layers must both report 0 before the per-card code is read. A missing
                    // body or non-zero outer codes fall through to the log line and return false.
                    if (returnVerifyCodeInfo != null && returnVerifyCodeInfo.showapi_res_code == 0) {
                        if (returnVerifyCodeInfo.showapi_res_body != null
                                && returnVerifyCodeInfo.showapi_res_body.ret_code == 0) {
                            int code = returnVerifyCodeInfo.showapi_res_body.code;
                            String errorInfo;
                            // Code 0 is the only success. Each listed code maps to a user message,
                            // and an unlisted code leaves errorInfo null before the toast.
                            switch (code) {
                                case 0:
                                    return true;
                                case 4:
                                    errorInfo = "此卡被没收,请于发卡方联系";
                                    break;
                                case 5:
                                    errorInfo = "持卡人认证失败";
                                    break;
                                case 14:
                                    errorInfo = "无效卡号";
                                    break;
                                case 15:
                                    errorInfo = "此卡无对应发卡方";
                                    break;
                                case 82:
                                    errorInfo = "身份证号码有误";
                                    break;
                                case 83:
                                    errorInfo = "银行卡号码有误";
                                    break;
                                case 84:
                                    errorInfo = "手机号码不合法";
                                    break;

                                case 40:
                                    errorInfo = "发卡方不支持的交易";
                                    break;
                                case 54:
                                    errorInfo = "该卡已过期";
                                    break;
                                case 96:
                                    errorInfo = "交易失败请重试";
                                    break;

                                case 43:
                                    errorInfo = "此卡被没收";
                                    break;
                                case 57:
                                    errorInfo = "发卡方不允许此交易";
                                    break;
                                case 75:
                                    errorInfo = "密码错误次数超限";
                                    break;
                                case 41:
                                    errorInfo = "此卡已经挂失";
                                    break;
                                case 34:
                                    errorInfo = "作弊卡,吞卡";
                                    break;

                                case 21:
                                    errorInfo = "该卡未初始化或睡眠卡";
                                    break;
                                case 62:
                                    errorInfo = "受限制的卡";
                                    break;

                                case 86:
                                    errorInfo = "持卡人信息有误";
                                    break;
                                case 87:
                                    errorInfo = "未开通无卡支付";
                                    break;
                                default:
                                    errorInfo = null;
                                    break;
                            }
                            ToastEx.show(errorInfo);
                            LogEx.w(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡四要素验证失败", "errorInfo=", errorInfo);
                        }
                    }
                    // Reached for every non-success response that did not throw, so the full URL
                    // and raw JSON are logged for diagnosis.
                    LogEx.w(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡四要素验证失败", "URL=", url, "返回JSON=", result);
                } catch (final Exception ex) {
                    LogEx.w(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡四要素出现未知异常", "URL=", url, "返回JSON=", result, ex.getMessage());
                    // Known network exceptions get their own message through the handler. Only
                    // when the helper does not recognise the exception is the generic failure
                    // toast shown.
                    if (!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                        @Override
                        public void onHandledKnownNetworkException(Exception ex, CharSequence title, final CharSequence msg) {
                            LogEx.d(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡四要素出现未知异常", "title=", title, "msg=", msg);
                            ToastEx.show(msg);
                        }
                    }, ex)) {
                        ToastEx.show("银行卡四要素出现未知异常");
                    }
                }
                return false;
            }

            // Joins host, optional path and a query string. Entries are separated by "&" and each
            // value is URL-encoded as UTF-8. A key with a blank value is written as the bare key.
            // For example, host + "/bank4" with cert_type=01 gives ".../bank4?cert_type=01". Entry
            // order follows HashMap iteration, not insertion order.
            private String buildUrl(String apiUrl, String apiPath, Map<String, String> querys) throws UnsupportedEncodingException {
                StringBuilder sbUrl = new StringBuilder();
                sbUrl.append(apiUrl);
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(apiPath)) {
                    sbUrl.append(apiPath);
                }
                if (querys != null) {
                    StringBuilder sbQuery = new StringBuilder();
                    for (Map.Entry<String, String> query : querys.entrySet()) {
                        if (sbQuery.length() > 0) {
                            sbQuery.append("&");
                        }
                        // When the key is blank but the value is not, the raw, unencoded value is
                        // appended as a whole query segment.
                        if (TextUtils.isEmptyOrOnlyWhiteSpace(query.getKey()) && !TextUtils.isEmptyOrOnlyWhiteSpace(query.getValue())) {
                            sbQuery.append(query.getValue());
                        }
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(query.getKey())) {
                            sbQuery.append(query.getKey());
                            if (!TextUtils.isEmptyOrOnlyWhiteSpace((query.getValue()))) {
                                sbQuery.append("=").append(URLEncoder.encode(query.getValue(), "utf-8"));
                            }
                        }
                    }
                    // "?" is added only if at least one segment was written, so an empty or null
                    // map yields just host plus path.
                    if (sbQuery.length() > 0) {
                        sbUrl.append("?").append(sbQuery);
                    }
                }
                return sbUrl.toString();
            }

            @Override
            protected void onPostExecute(Boolean isSuccessResponse) {
                // A null result is treated as failure, just like false.
                if (isSuccessResponse != null && isSuccessResponse) {
                    onSuccessRunnable.run();
                }
            }
        }.execute();
    }



    /**
     * JSON body of the four-element match response. Only code and ret_code are read.
     */
    class ReturnVerifyCodeBody {
        int code;
        String msg;
        int ret_code;
        Object belong;
        String error;
    }

    /**
     * Outer JSON of the match response. showapi_res_code must be 0 before the body is examined.
     */
    class ReturnVerifyCodeInfo {
        public String showapi_res_error;
        public int showapi_res_code;
        public ReturnVerifyCodeBody showapi_res_body;
    }

    /**
     * Luhn checksum helpers. checkString accepts only 8 to 19 digits, and computeCheckDigit takes
     * 7 to 18 digits, so that the number with its check digit falls in the same range.
     */
    public static class LuhnUtil {
        /**
         * 验证Luhn算法.
         */
        public static boolean checkString(String card_num) {
            if (card_num == null) return false;
            // Rejects non-digits, spaces and lengths outside 8 to 19 before summing, so sum only
            // ever sees ASCII digits.
            if (!card_num.matches("^\\d{8,19}$")) return false;
            return sum(card_num) % 10 == 0;
        }

        /**
         * 根据Luhn算法计算校验位
         *
         * @return 校验位
         */
        public static int computeCheckDigit(String card_num) {
            if (card_num == null) throw new IllegalArgumentException();
            if (!card_num.matches("^\\d{7,18}$")) throw new IllegalArgumentException();
            // Appending "0" makes the new check position count as position 1 from the right, so
            // the payload digits are weighted as in the final number. For example, "7992739871" +
            // "0" sums to 67, and (10 - 7) % 10 gives 3. The outer % 10 turns a sum ending in 0
            // into check digit 0 rather than 10.
            return (10 - sum(card_num + "0") % 10) % 10;
        }

        /**
         * i counts positions from the right, starting at 1, while j - i walks the string from left
         * to right. Digits at even positions are doubled, and k / 10 + k % 10 adds the digits of
         * the product (8 doubled is 16, which counts as 7). For "79927398713", the undoubled
         * digits give 42 and the doubled ones 28, for 70, which passes.
         */
        private static int sum(String card_num) {
            char[] digits = card_num.toCharArray();
            int sum = 0;
            for (int i = digits.length, j = i; i >= 1; i--) {
                // Subtracting 48, the code of '0', turns a digit character into its value.
                int k = digits[j - i] - 48;
                if (i % 2 == 0) k *= 2;
                sum = sum + k / 10 + k % 10;
            }
            return sum;
        }
    }

    /**
     * Asks the server whether this card number may be added and runs onSuccessRunnable only from
     * the success callback. Errors show the server message in a box and end the chain.
     */
    private void resquestIsSameCardOnline(final String bankCardNumber, final Runnable onSuccessRunnable) {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<AsyncBaseEntity>()
                .setActionName("JML.CoinV2.BankCardNOVerification")
                .addRequestParams("BankCardNO", bankCardNumber)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception ex) {
                        MessageUtils.showOkMessageBox(mContext, "", ex.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                    @Override
                    public void onRequestSuccess(AsyncBaseEntity response) {
                        onSuccessRunnable.run();
                    }
                }).requestAsyncWithDialog(mContext, AsyncBaseEntity.class);
    }



    /**
     * Shows a non-cancellable progress dialog and validates the card number in the background. The
     * callback gets the looked-up bank name only on success. The dialog is dismissed on completion
     * whatever the outcome.
     */
    private void resquestValidateBankCardNumberOnline(final Runnable1<String> onSuccessRunnable) {
        final ProgressDialog waitingDialog = new ProgressDialog(this); //默认是ProgressDialog.STYLE_SPINNER，即圆形转动，不显示进度数字
        waitingDialog.setTitle(null);
        waitingDialog.setMessage("在线验证中");
        waitingDialog.setCancelable(false);   //是否允许点击外围取消，是否允许返回键取消
        waitingDialog.setOnCancelListener(null); //取消时.
        waitingDialog.show();

        final String bankCardNumber = getTextView(R.id.edtBankCardNumber).getText().toString();
        new ParallelAsyncTask<Void, Void, Boolean>() {
            // Shadows the activity field of the same name. The looked-up name reaches the activity
            // only through the callback argument.
            private String mBankName;

            @Override
            protected Boolean doInBackground(Void... params) {
                // Any non-blank value in "DisableAliValidateAndCacheCardInfoCheck" skips the
                // lookup and reports success. mBankName then stays null, so the callback receives
                // null.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getValueOnlyFromMainServer("DisableAliValidateAndCacheCardInfoCheck")))
                    return true;

                /********* 以下使用支付宝接口来验证卡是否存在 **********/
                return resquestAliValidateAndCacheCardInfo(bankCardNumber);
            }

            // Reports success only when the response parses and its validated flag is true. In
            // that case it maps the returned bank key to a display name. Every other outcome
            // toasts, logs the URL and raw JSON, and returns false.
            private boolean resquestAliValidateAndCacheCardInfo(final String bankCardNumber){
                // The card number is inserted into the query as-is by String.format, without URL
                // encoding.
                String urlPath = String.format("https://ccdcapi.alipay.com/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo=%s&cardBinCheck=true"
                        , bankCardNumber
                );
                String jsonData=null;
                try {
                    byte[] out = NetUtils.get(urlPath);
                    jsonData = new String(out, "UTF-8");
                    ReturnInfo returnInfo = JsonUtils.fromJson(jsonData, ReturnInfo.class);
                    if (returnInfo != null && returnInfo.validated) {
                        mBankName = getBankNameByKey(returnInfo.bank);
                        return true;
                    }
                    LogEx.w(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡在线校验失败", "URL=", urlPath, "返回JSON=", jsonData);
                    ToastEx.show("银行卡在线校验失败,请核对后输入");
                } catch (final Exception e) {
                    LogEx.w(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡在线校验出现未知异常", "URL=", urlPath, "返回JSON=", jsonData, e.getMessage());
                    // Same pattern as the match request: the helper shows messages for known
                    // network exceptions, and the generic toast is only the fallback.
                    if(!NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                        @Override
                        public void onHandledKnownNetworkException(Exception ex, CharSequence title, CharSequence msg) {
                            LogEx.d(mContext.getClass().getSimpleName(), "resquestAliValidateAndCacheCardInfo", "银行卡在线校验出现未知异常", "title=", title, "msg=", msg);
                            ToastEx.show(msg);
                        }
                    }, e)) {
                        ToastEx.show("银行卡在线校验出现未知异常");
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The dismiss call is wrapped in a try/catch that ignores any exception it throws.
                try{
                    waitingDialog.dismiss();
                }catch (Exception ex){
                    //ignore
                }
                if (success != null && success) {
                    onSuccessRunnable.run(mBankName);
                }
            }

            // JSON shape of the card-info response; only validated and bank are read.
            class ReturnInfo{
                public boolean validated;
                public String key;
                public String bank;
                public String cardType;
                public String stat;
                public Object messages;
            }

            // The lookup table is rebuilt on every call. A null key becomes an empty string before
            // lookup. An unknown key falls back to the key followed by "银行", so "XYZ" gives
            // "XYZ银行", and a null key gives just "银行".
            private String getBankNameByKey(String bankKey){
                Map<String, String> bankNameMap = new HashMap<>(200);
                bankNameMap.put("SRCB", "深圳农村商业银行");
                bankNameMap.put("BGB", "广西北部湾银行");
                bankNameMap.put("SHRCB", "上海农村商业银行");
                bankNameMap.put("BJBANK", "北京银行");
                bankNameMap.put("WHCCB", "威海市商业银行");
                bankNameMap.put("BOZK", "周口银行");
                bankNameMap.put("KORLABANK", "库尔勒市商业银行");
                bankNameMap.put("SPABANK", "平安银行");
                bankNameMap.put("SDEB", "顺德农商银行");
                bankNameMap.put("HURCB", "湖北省农村信用社");
                bankNameMap.put("WRCB", "无锡农村商业银行");
                bankNameMap.put("BOCY", "朝阳银行");
                bankNameMap.put("CZBANK", "浙商银行");
                bankNameMap.put("HDBANK", "邯郸银行");
                bankNameMap.put("BOC", "中国银行");
                bankNameMap.put("BOD", "东莞银行");
                bankNameMap.put("CCB", "中国建设银行");
                bankNameMap.put("ZYCBANK", "遵义市商业银行");
                bankNameMap.put("SXCB", "绍兴银行");
                bankNameMap.put("GZRCU", "贵州省农村信用社");
                bankNameMap.put("ZJKCCB", "张家口市商业银行");
                bankNameMap.put("BOJZ", "锦州银行");
                bankNameMap.put("BOP", "平顶山银行");
                bankNameMap.put("HKB", "汉口银行");
                bankNameMap.put("SPDB", "上海浦东发展银行");
                bankNameMap.put("NXRCU", "宁夏黄河农村商业银行");
                bankNameMap.put("NYNB", "广东南粤银行");
                bankNameMap.put("GRCB", "广州农商银行");
                bankNameMap.put("BOSZ", "苏州银行");
                bankNameMap.put("HZCB", "杭州银行");
                bankNameMap.put("HSBK", "衡水银行");
                bankNameMap.put("HBC", "湖北银行");
                bankNameMap.put("JXBANK", "嘉兴银行");
                bankNameMap.put("HRXJB", "华融湘江银行");
                bankNameMap.put("BODD", "丹东银行");
                bankNameMap.put("AYCB", "安阳银行");
                bankNameMap.put("EGBANK", "恒丰银行");
                bankNameMap.put("CDB", "国家开发银行");
                bankNameMap.put("TCRCB", "江苏太仓农村商业银行");
                bankNameMap.put("NJCB", "南京银行");
                bankNameMap.put("ZZBANK", "郑州银行");
                bankNameMap.put("DYCB", "德阳商业银行");
                bankNameMap.put("YBCCB", "宜宾市商业银行");
                bankNameMap.put("SCRCU", "四川省农村信用");
                bankNameMap.put("KLB", "昆仑银行");
                bankNameMap.put("LSBANK", "莱商银行");
                bankNameMap.put("YDRCB", "尧都农商行");
                bankNameMap.put("CCQTGB", "重庆三峡银行");
                bankNameMap.put("FDB", "富滇银行");
                bankNameMap.put("JSRCU", "江苏省农村信用联合社");
                bankNameMap.put("JNBANK", "济宁银行");
                bankNameMap.put("CMB", "招商银行");
                bankNameMap.put("JINCHB", "晋城银行JCBANK");
                bankNameMap.put("FXCB", "阜新银行");
                bankNameMap.put("WHRCB", "武汉农村商业银行");
                bankNameMap.put("HBYCBANK", "湖北银行宜昌分行");
                bankNameMap.put("TZCB", "台州银行");
                bankNameMap.put("TACCB", "泰安市商业银行");
                bankNameMap.put("XCYH", "许昌银行");
                bankNameMap.put("CEB", "中国光大银行");
                bankNameMap.put("NXBANK", "宁夏银行");
                bankNameMap.put("HSBANK", "徽商银行");
                bankNameMap.put("JJBANK", "九江银行");
                bankNameMap.put("NHQS", "农信银清算中心");
                bankNameMap.put("MTBANK", "浙江民泰商业银行");
                bankNameMap.put("LANGFB", "廊坊银行");
                bankNameMap.put("ASCB", "鞍山银行");
                bankNameMap.put("KSRB", "昆山农村商业银行");
                bankNameMap.put("YXCCB", "玉溪市商业银行");
                bankNameMap.put("DLB", "大连银行");
                bankNameMap.put("DRCBCL", "东莞农村商业银行");
                bankNameMap.put("GCB", "广州银行");
                bankNameMap.put("NBBANK", "宁波银行");
                bankNameMap.put("BOYK", "营口银行");
                bankNameMap.put("SXRCCU", "陕西信合");
                bankNameMap.put("GLBANK", "桂林银行");
                bankNameMap.put("BOQH", "青海银行");
                bankNameMap.put("CDRCB", "成都农商银行");
                bankNameMap.put("QDCCB", "青岛银行");
                bankNameMap.put("HKBEA", "东亚银行");
                bankNameMap.put("HBHSBANK", "湖北银行黄石分行");
                bankNameMap.put("WZCB", "温州银行");
                bankNameMap.put("TRCB", "天津农商银行");
                bankNameMap.put("QLBANK", "齐鲁银行");
                bankNameMap.put("GDRCC", "广东省农村信用社联合社");
                bankNameMap.put("ZJTLCB", "浙江泰隆商业银行");
                bankNameMap.put("GZB", "赣州银行");
                bankNameMap.put("GYCB", "贵阳市商业银行");
                bankNameMap.put("CQBANK", "重庆银行");
                bankNameMap.put("DAQINGB", "龙江银行");
                bankNameMap.put("CGNB", "南充市商业银行");
                bankNameMap.put("SCCB", "三门峡银行");
                bankNameMap.put("CSRCB", "常熟农村商业银行");
                bankNameMap.put("SHBANK", "上海银行");
                bankNameMap.put("JLBANK", "吉林银行");
                bankNameMap.put("CZRCB", "常州农村信用联社");
                bankNameMap.put("BANKWF", "潍坊银行");
                bankNameMap.put("ZRCBANK", "张家港农村商业银行");
                bankNameMap.put("FJHXBC", "福建海峡银行");
                bankNameMap.put("ZJNX", "浙江省农村信用社联合社");
                bankNameMap.put("LZYH", "兰州银行");
                bankNameMap.put("JSB", "晋商银行");
                bankNameMap.put("BOHAIB", "渤海银行");
                bankNameMap.put("CZCB", "浙江稠州商业银行");
                bankNameMap.put("YQCCB", "阳泉银行");
                bankNameMap.put("SJBANK", "盛京银行");
                bankNameMap.put("XABANK", "西安银行");
                bankNameMap.put("BSB", "包商银行");
                bankNameMap.put("JSBANK", "江苏银行");
                bankNameMap.put("FSCB", "抚顺银行");
                bankNameMap.put("HNRCU", "河南省农村信用");
                bankNameMap.put("COMM", "交通银行");
                bankNameMap.put("XTB", "邢台银行");
                bankNameMap.put("CITIC", "中信银行");
                bankNameMap.put("HXBANK", "华夏银行");
                bankNameMap.put("HNRCC", "湖南省农村信用社");
                bankNameMap.put("DYCCB", "东营市商业银行");
                bankNameMap.put("ORBANK", "鄂尔多斯银行");
                bankNameMap.put("BJRCB", "北京农村商业银行");
                bankNameMap.put("XYBANK", "信阳银行");
                bankNameMap.put("ZGCCB", "自贡市商业银行");
                bankNameMap.put("CDCB", "成都银行");
                bankNameMap.put("HANABANK", "韩亚银行");
                bankNameMap.put("CMBC", "中国民生银行");
                bankNameMap.put("LYBANK", "洛阳银行");
                bankNameMap.put("GDB", "广东发展银行");
                bankNameMap.put("ZBCB", "齐商银行");
                bankNameMap.put("CBKF", "开封市商业银行");
                bankNameMap.put("H3CB", "内蒙古银行");
                bankNameMap.put("CIB", "兴业银行");
                bankNameMap.put("CRCBANK", "重庆农村商业银行");
                bankNameMap.put("SZSBK", "石嘴山银行");
                bankNameMap.put("DZBANK", "德州银行");
                bankNameMap.put("SRBANK", "上饶银行");
                bankNameMap.put("LSCCB", "乐山市商业银行");
                bankNameMap.put("JXRCU", "江西省农村信用");
                bankNameMap.put("ICBC", "中国工商银行");
                bankNameMap.put("JZBANK", "晋中市商业银行");
                bankNameMap.put("HZCCB", "湖州市商业银行");
                bankNameMap.put("NHB", "南海农村信用联社");
                bankNameMap.put("XXBANK", "新乡银行");
                bankNameMap.put("JRCB", "江苏江阴农村商业银行");
                bankNameMap.put("YNRCC", "云南省农村信用社");
                bankNameMap.put("ABC", "中国农业银行");
                bankNameMap.put("GXRCU", "广西省农村信用");
                bankNameMap.put("PSBC", "中国邮政储蓄银行");
                bankNameMap.put("BZMD", "驻马店银行");
                bankNameMap.put("ARCU", "安徽省农村信用社");
                bankNameMap.put("GSRCU", "甘肃省农村信用");
                bankNameMap.put("LYCB", "辽阳市商业银行");
                bankNameMap.put("JLRCU", "吉林农信");
                bankNameMap.put("URMQCCB", "乌鲁木齐市商业银行");
                bankNameMap.put("XLBANK", "中山小榄村镇银行");
                bankNameMap.put("CSCB", "长沙银行");
                bankNameMap.put("JHBANK", "金华银行");
                bankNameMap.put("BHB", "河北银行");
                bankNameMap.put("NBYZ", "鄞州银行");
                bankNameMap.put("LSBC", "临商银行");
                bankNameMap.put("BOCD", "承德银行");
                bankNameMap.put("SDRCU", "山东农信");
                bankNameMap.put("NCB", "南昌银行");
                bankNameMap.put("TCCB", "天津银行");
                bankNameMap.put("WJRCB", "吴江农商银行");
                bankNameMap.put("CBBQS", "城市商业银行资金清算中心");
                bankNameMap.put("HBRCU", "河北省农村信用社");
                String bankName = bankNameMap.get(TextUtils.valueOfNoNull((bankKey)));
                return TextUtils.isEmptyOrOnlyWhiteSpace(bankName) ? TextUtils.valueOfNoNull((bankKey)) + "银行" : bankName;
            }
        }.execute();
    }


    /**
     * Requests a code for the phone currently in the field. A null response shows the
     * network-error toast, and a flagged error shows the server message. Only a clean response
     * passes the Code of its Data to the callback.
     */
    private void resquestVerifyCodeOnline(final Runnable1<String> onSuccessRunnable) {
        String phone = getTextView(R.id.edtPhone).getText().toString();
        new AsyncGetInterface<InnerResponseObj>(mContext, "BaseData.Pay.VerifyCode",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InnerResponseObj>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(InnerResponseObj response) {
                        if (response == null)
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                        else if (response.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, "信息", response.Message);
                        } else {
                            onSuccessRunnable.run(response.Data.Code);
                        }
                    }
                }, InnerResponseObj.class)
                .addRequestParams("phone", phone)
                .execute();
    }

    /**
     * Typed response for the code request; Code holds the value later compared with the user's
     * input.
     */
    public static class InnerResponseObj extends AsyncBaseEntity<InnerResponseObj> {
        public String Code;
    }
}
