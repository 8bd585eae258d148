/*
 * Adds the audit actions to the parent detail screen by relabelling its two right-hand buttons as
 * pass and reject. Each button opens a confirmation dialog. Reject then asks for a reason in a
 * second dialog, which keeps a per-keystroke draft and a history of past reasons in an InnerCache.
 * Both paths end in invokeWebApi, which posts the decision to JML.DayCoin.Audit and sets RESULT_OK
 * only when the call succeeds without an error.
 */
package net.fentalio.vsfa.v115v.jmlrxsb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseState;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

public class JMLRXSBSH_ListItemDetailActivity extends JMLRXSB_ListItemDetailActivity {
    /**
     * @param isPass 是否是通过，false为不通过
     */
    private void invokeWebApi(boolean isPass, String userInputNotPassRemark) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("SalePut", mMainEntity.getTID());
        // These are the same codes the list adapter shows as its 02 and 03 states.
        requestBody.addProperty("Status", isPass ? "02" : "03");
        // The pass path sends an empty remark.
        requestBody.addProperty("Remark", userInputNotPassRemark);
        AsyncGetInterface<InnerResponseEntity> asyncTask = new AsyncGetInterface<InnerResponseEntity>(this, "JML.DayCoin.Audit", requestBody,
                new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<InnerResponseEntity>() {
                    @Override
                    public void onAsyncGetInterfaceCompleted(InnerResponseEntity resultEntity) throws Exception {
                        if(resultEntity == null){
                            ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                            return;
                        }
                        if(resultEntity.ResultCode == 500) {
                            LogEx.w("JML.DayCoin.Audit", "ResultCode == 500", JsonUtils.toJson(resultEntity));
                            ToastEx.makeTextAndShowLong("服务器500错误!");
                            // The screen closes here without setResult, so the caller does not
                            // receive RESULT_OK.
                            JMLRXSBSH_ListItemDetailActivity.this.finish();
                            return;
                        }
                        if(resultEntity.isResultHadError()) {
                            MessageUtils.showOkMessageBox(mContext, "信息", resultEntity.Message);
                        }else{
                            ToastEx.makeTextAndShowLong("执行成功!");
                            // RESULT_OK tells the list screen that something changed.
                            JMLRXSBSH_ListItemDetailActivity.this.setResult(RESULT_OK);
                            JMLRXSBSH_ListItemDetailActivity.this.finish();
                        }
                    }
                }, InnerResponseEntity.class);
        asyncTask.setDialogMessage("执行中...");
        asyncTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button txvPassYes = (Button) findViewById(R.id.BtnRRight1);
        txvPassYes.setText("通过");
        txvPassYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirming action sits on the negative-button slot and the "wait" action on
                // the positive slot. The positive one passes a null listener, so it only dismisses
                // the dialog.
                new AlertDialog.Builder(mContext).setCancelable(true).setTitle("通过审核").setMessage("确认通过当前上报日薪的审核?")
                        .setNegativeButton("确认通过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                invokeWebApi(true, "");
                            }
                        })
                        .setPositiveButton("再等等", null).show();
            }
        });
        Button txvPassNo = (Button) findViewById(R.id.BtnRRight2);
        txvPassNo.setText("不通过");
        txvPassNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setCancelable(true).setTitle("不通过此审核").setMessage("确认当前上报的日薪审核不通过?")
                        .setNegativeButton("确认不通过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new InnerCache is made on each reject. Its state is read from
                                // storage, so a draft typed earlier and never submitted is
                                // restored into the input.
                                final InnerCache innerCache = new InnerCache();
                                View viewUserInputNotPassRemark = LayoutInflater.from(mContext).inflate(R.layout.jml_rxsb_sh_no_pass_remark, null);
                                final EditText edtInput = (EditText) viewUserInputNotPassRemark.findViewById(android.R.id.input);
                                edtInput.setText(innerCache.getLastInputText());
                                edtInput.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Every text change is committed at once, so the draft
                                        // survives if the dialog is left with "再等等".
                                        innerCache.setLastInputText(s.toString());
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                List<String> lastInputTextHistoryList = innerCache.getLastInputTextHistoryList();
                                // The history may be absent, so an empty list is used. The hint
                                // string is then inserted at index 0, which makes position 0 a
                                // placeholder rather than a real reason.
                                if(lastInputTextHistoryList == null)lastInputTextHistoryList = new ArrayList<>();
                                lastInputTextHistoryList.add(0, "点击可选择历史输入过的原因");
                                Spinner spnUserInputHistory = (Spinner) viewUserInputNotPassRemark.findViewById(R.id.spinner);
                                spnUserInputHistory.setAdapter(new BaseAdapterEx3<String>(mContext, android.R.layout.simple_spinner_dropdown_item, lastInputTextHistoryList) {
                                    @Override
                                    public void convertView(ViewHolder holder, String item) {
                                        holder.getTextView(android.R.id.text1).setText(item);
                                    }
                                });
                                // Preselecting position 0 without animation shows the hint. The
                                // listener below ignores position 0.
                                spnUserInputHistory.setSelection(0, false);
                                spnUserInputHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if(position > 0) {
                                            String text = (String) parent.getItemAtPosition(position);
                                            // A chosen history entry is appended to the current
                                            // text rather than replacing it. For example, typing
                                            // "a" and then picking "b" gives "ab".
                                            edtInput.getText().append(text);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // The dialog cannot be cancelled by back or outside touch, so it
                                // only closes through its two buttons.
                                new AlertDialog.Builder(mContext)
                                        .setCancelable(false).setTitle("请输入审核不通过的原因").setView(viewUserInputNotPassRemark)
                                        .setNegativeButton("完成", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The history is re-read from the cache, not taken
                                                // from the spinner's list that had the hint
                                                // inserted.
                                                List<String> lastInputTextHistoryList = innerCache.getLastInputTextHistoryList();
                                                if(lastInputTextHistoryList == null) lastInputTextHistoryList = new ArrayList<String>();
                                                // The submitted text is added at the end of the
                                                // history. Duplicates and empty text are kept as
                                                // entries.
                                                lastInputTextHistoryList.add(edtInput.getText().toString());
                                                innerCache.setLastInputTextHistoryList(lastInputTextHistoryList);
                                                // The draft is cleared before the call, so the next
                                                // reject starts empty whatever the server answers.
                                                innerCache.setLastInputText("");
                                                invokeWebApi(false, edtInput.getText().toString());
                                            }
                                        })
                                        .setPositiveButton("再等等", null).show();
                            }
                        })
                        .setPositiveButton("再等等", null).show();
            }
        });
    }

    /**
     * Keeps the reject-reason draft and history under fixed keys in a BaseState named JMLRXSBSH.
     * Each setter commits right after writing.
     */
    private class InnerCache extends BaseState{

        public InnerCache() {
            super("JMLRXSBSH");
        }

        public String getLastInputText() {
            return getString("LastInputText", "");
        }

        public void setLastInputText(String text) {
            putString("LastInputText", text).commit();
        }

        public List<String> getLastInputTextHistoryList() {
            return getStringList("LastInputTextHistoryList");
        }

        public void setLastInputTextHistoryList(List<String> texts) {
            putStringList("LastInputTextHistoryList", texts).commit();
        }
    }
}
