/*
 * Audits one MS214 record. A pass is confirmed in one dialog; a no-pass first asks for a reason in
 * a second dialog. Either path then makes one server request, and only a successful response
 * updates the local record and runs the caller's callback. A pass sends an empty remark, and a
 * no-pass sends the typed reason. The draft reason and the list of submitted reasons are kept in a
 * persisted BaseState store named "JMLXLSBSH", so an unfinished reason is there next time and past
 * reasons can be picked from a spinner.
 */
package net.fentalio.vsfa.v114v.jmlxlsb.sh4jmljxs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v114v.jmlxlsb.MS214_SalePutEntity;

public class JMLXLSBSH_WebApi {

    /**
     * Store holding the remark draft and history; each setter commits at once, so the draft is
     * written on every keystroke.
     */
    private static class InnerCache extends BaseState {

        public InnerCache() {
            super("JMLXLSBSH");
        }

        public String getLastInputText() {
            return getString("LastInputText", "");
        }

        public void setLastInputText(String inputTextString) {
            putString("LastInputText", inputTextString).commit();
        }

        /**
         * Callers treat a null result as an empty history.
         */
        public List<String> getLastInputTextHistoryList() {
            return getStringList("LastInputTextHistoryList");
        }

        public void setLastInputTextHistoryList(List<String> inputTextHistoryList) {
            putStringList("LastInputTextHistoryList", inputTextHistoryList).commit();
        }
    }

    /**
     * Both dialogs can be cancelled. Cancelling or choosing "再等等" sends no request and never runs
     * onSuccess. The confirm action sits on the negative button.
     */
    public static void invokeApiJinMaiLangSalePutAudit(final Context mContext,
                                                       final String ms214SalePutId,
                                                       boolean hadPass,
                                                       final Runnable onSuccess) {

        if(hadPass) {
            new AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setTitle("通过审核")
                    .setMessage("确认通过当前上报销量的审核?")
                    .setNegativeButton("确认通过", (dialog, which) -> invokeApiJinMaiLangSalePutAuditRequestOnline(mContext, ms214SalePutId, true, "", onSuccess))
                    .setPositiveButton("再等等", null)
                    .show();
        }else {
            // No-pass collects a remark first; only that dialog's "完成" sends the request, passing
            // the typed text through the Runnable1.
            new AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setTitle("不通过此审核")
                    .setMessage("确认当前上报的销量审核不通过?")
                    .setNegativeButton("确认不通过", (dialog, which) -> invokeApiJinMaiLangSalePutAuditWhenOnNoPass(mContext, new Runnable1<String>() {
                        @Override public void run(String remark) {
                            invokeApiJinMaiLangSalePutAuditRequestOnline(mContext, ms214SalePutId, false, remark, onSuccess);
                        }
                    }))
                    .setPositiveButton("再等等", null)
                    .show();
        }
    }

    /**
     * Sends Status "02" for pass or "03" for no-pass with the remark. The local record changes
     * only when the response is non-null, not a 500, and free of errors.
     */
    private static void invokeApiJinMaiLangSalePutAuditRequestOnline(final Context mContext,
                                                                     final String ms214SalePutId,
                                                                     boolean hadPass,
                                                                     String remark,
                                                                     final Runnable onSuccess) {
        new AsyncGetInterface<InnerResponseEntity>(mContext,
                BuildConfig.IS_DEV_FOR_Server_SFA_FangXiao ? "JML.SalePut.Audit" : "JinMaiLang.SalePut.Audit",
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InnerResponseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(InnerResponseEntity innerResponseEntity) throws Exception {
                        // A null response is reported as a network error, and nothing is saved.
                        if (innerResponseEntity == null) {
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            return;
                        }
                        // A 500 is logged with the whole response as JSON and reported. This check
                        // runs before isResultHadError.
                        if (innerResponseEntity.ResultCode == 500) {
                            LogEx.w("JML.SalePut.Audit", "ResultCode == 500", JsonUtils.toJson(innerResponseEntity));
                            ToastEx.makeTextAndShowLong("服务器500错误!");
                            return;
                        }
                        // Any other server error shows the server's Message. The record stays
                        // unchanged and onSuccess is not run.
                        if (innerResponseEntity.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, "信息", innerResponseEntity.Message);
                            return;
                        }

                        // Reloads the record by id, then stamps the same status that was sent, the
                        // current audit time, and the logged-in account, person id and name before
                        // saving.
                        MS214_SalePutEntity.DAO ms214SalePutDAO = new MS214_SalePutEntity.DAO(mContext);
                        MS214_SalePutEntity ms214SalePutEntity = ms214SalePutDAO.getItemById(ms214SalePutId);
                        ms214SalePutEntity.setStatusKey(hadPass ? "02" : "03");
                        ms214SalePutEntity.setAuditDate(VSfaInnerClock.getCurrentDateTime4DB());
                        ms214SalePutEntity.setAuditAccountID(VSfaConfig.getLastLoginEntity().getAccountID());
                        ms214SalePutEntity.setAuditPersonID(VSfaConfig.getLastLoginEntity().getPersonID());
                        ms214SalePutEntity.setAuditPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
                        ms214SalePutEntity.setAuditRemark(remark);
                        ms214SalePutDAO.save(ms214SalePutEntity);
                        ToastEx.makeTextAndShowLong("执行成功!");
                        // Runs after the save, so a caller that finishes here sees the updated
                        // record.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                }, InnerResponseEntity.class)
                .addRequestParams("SalePut", ms214SalePutId)
                .addRequestParams("Status", hadPass ? "02" : "03")
                .addRequestParams("Remark", remark)
                .setDialogMessage("执行中...")
                .execute();
    }

    /**
     * Builds the reason dialog; onCompleted receives the final text of the input field.
     */
    private static void invokeApiJinMaiLangSalePutAuditWhenOnNoPass(final Context context, final Runnable1<String> onCompleted) {

        final InnerCache cache = new InnerCache();

        View view = LayoutInflater.from(context).inflate(R.layout.jml_xlsbsh_no_pass_remark, null);

        final EditText editView = (EditText) view.findViewById(android.R.id.input);

        // Restores any unsent draft from the store.
        editView.setText(cache.getLastInputText());
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes the draft through on each change, so the text survives "再等等".
                cache.setLastInputText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        List<String> historyList = cache.getLastInputTextHistoryList();
        if (historyList == null) {
            historyList = new ArrayList<>();
        }

        // The prompt goes at position 0 of the displayed list only. On completion the history is
        // read again from the store instead of reusing this list.
        historyList.add(0, "点击可选择历史输入过的原因");
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        BaseAdapterEx3<String> spnAdapter = new BaseAdapterEx3<String>(context, android.R.layout.simple_spinner_dropdown_item, historyList) {

            @Override
            public void convertView(ViewHolder viewHolder, String item) {
                viewHolder.getTextView(android.R.id.text1).setText(item);
            }
        };
        spinner.setAdapter(spnAdapter);
        // Starts on the prompt entry; the position > 0 check below makes that entry add nothing.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    String text = (String) parent.getItemAtPosition(position);
                    // Appends rather than replaces. For example, text "A" followed by picking
                    // history entry "B" gives "AB", and picking twice adds the entry twice.
                    editView.getText().append(text);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Not cancelable, so it closes only through "完成" or "再等等"; the latter leaves the draft
        // stored.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("请输入审核不通过的原因")
                .setView(view)
                .setNegativeButton("完成", (dialog, which) -> {
                    List<String> storedHistoryList = cache.getLastInputTextHistoryList();
                    if (storedHistoryList == null) {
                        storedHistoryList = new ArrayList<>();
                    }
                    // Every submitted reason is added at the end, including empty and repeated
                    // ones.
                    storedHistoryList.add(editView.getText().toString());
                    cache.setLastInputTextHistoryList(storedHistoryList);
                    // Clears the draft so the next no-pass starts with an empty field.
                    cache.setLastInputText("");
                    if (onCompleted != null) {
                        onCompleted.run(editView.getText().toString());
                    }
                })
                .setPositiveButton("再等等", null)
                .show();
    }

    /**
     * Adds no members; ResultCode, Message and isResultHadError come from AsyncBaseEntity.
     */
    protected static class InnerResponseEntity extends AsyncBaseEntity<InnerResponseEntity> {
    }
}
