/*
 * Lets the user set a search radius and a customer name, then returns both to the caller. Initial
 * values come from the launching arguments, with 200 as the default radius. mSelectedDistance is
 * kept in step by two sources: a text watcher that clamps typed values, and a drop-down whose
 * choices come from the work template in the intent or from three defaults. Search requires a name
 * or a non-zero radius, writes both extras onto the launching intent, sets RESULT_OK and finishes.
 */
package net.fentalio.vsfa.v102v.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

//附近客户列表设置页
public class CustomerNearbyListSettingActivity extends VSfaBaseActivity {
    /**
     * The same two keys are read from the launching arguments and written into the result intent.
     */
    public static final String EXTRA_KEY_INT_SELECTED_DISTANCE = "选择的半径";
    public static final String EXTRA_KEY_STR_SELECTED_CUSTOMERNAME = "搜索的名称";
    /**
     * Radius in metres, per the minimum-range message; it stays 0 until the watcher or the
     * drop-down sets it.
     */
    private int  mSelectedDistance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_download_setting);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.txvTitle)).setText("设置");
        findViewById(R.id.edtCustomerName).setVisibility(View.GONE);   // this screen reads its name from txvCustomerName
        final EditTextEx txvCustomerName = (EditTextEx) findViewById(R.id.txvCustomerName);
        txvCustomerName.setSpecialSymbolFilter(true);
        txvCustomerName.setText(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_SELECTED_CUSTOMERNAME));

        Button btnOK = (Button) findViewById(R.id.btnRight);
        btnOK.setText("搜索");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIsOk()) {
                    return;
                }

                // getIntent returns the intent that started this activity, so extras it already
                // carries go back to the caller along with the two added here.
                final Intent intent = getIntent();
                intent.putExtra(EXTRA_KEY_INT_SELECTED_DISTANCE, mSelectedDistance);
                intent.putExtra(EXTRA_KEY_STR_SELECTED_CUSTOMERNAME, txvCustomerName.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }

            private boolean checkIsOk() {
                // Rejected only when the radius is 0 and the name is empty; either one alone is
                // enough.
                if (mSelectedDistance == 0
                    && TextUtils.isEmpty(txvCustomerName.getText().toString())) {
                    ToastEx.makeTextAndShowShort("客户名称或者搜索半径必须使用一个");
                    return false;
                }
                return true;
            }
        });
        final EditText spnLocationRadio = (EditText) findViewById(R.id.spnLocationRadio);//范围选择器
        spnLocationRadio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}@Override

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}@Override


            public void afterTextChanged(Editable editable) {
                int intEdt;
                // A negative result, including the -1 default, is treated as over the maximum and
                // replaced by Integer.MAX_VALUE, and values below 10 are raised to 10. setText
                // fires this watcher again, but the new text lands in the last branch, so it
                // stops. For example, typing 5 shows the toast, the field becomes 10 and the
                // radius becomes 10.
                intEdt = Utils.obj2int(editable, -1);
                if (intEdt < 0) {
                    ToastEx.show("范围不能超过最大" + Integer.MAX_VALUE);
                    spnLocationRadio.setText(String.valueOf(Integer.MAX_VALUE));
                    // Keeps the cursor at the end of the replaced text.
                    spnLocationRadio.setSelection(spnLocationRadio.getText().length());
                    mSelectedDistance = Integer.MAX_VALUE;
                } else if (intEdt < 10) {
                    ToastEx.show("最小有效范围为10米");
                    spnLocationRadio.setText(String.valueOf(10));//最小范围
                    spnLocationRadio.setSelection(spnLocationRadio.getText().length());
                    mSelectedDistance = 10;
                } else {
                mSelectedDistance = intEdt;
                }
            }
        });
        // The watcher is attached first, so this initial value is clamped and copied into
        // mSelectedDistance just like typed input.
        spnLocationRadio.setText(TextUtils.valueOfNoNull(BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_SELECTED_DISTANCE, 200)));

        findViewById(R.id.txvLocationRadio).setOnClickListener(new View.OnClickListener() {
            // Built on the first click and reused for later clicks of this listener.
            private List<KeyValueEntity> mSearchRadiusList;

            private List<KeyValueEntity> getSearchRadiusList() {
                if (mSearchRadiusList == null) {
                    mSearchRadiusList = new ArrayList<>();
                    // Default choices keyed 1 to 3; they are dropped when the template supplies
                    // its own list.
                    mSearchRadiusList.add(new KeyValueEntity("1", "200"));
                    mSearchRadiusList.add(new KeyValueEntity("2", "500"));
                    mSearchRadiusList.add(new KeyValueEntity("3", "1000"));


                    MS137_WorkTemplateEntity workTemplate = null;
                    Bundle data = getIntent().getExtras();
                    if (data != null)
                    {
                        // The template JSON arrives under this extra key. When its SearchRadius
                        // list is non-empty, its values replace the defaults, keyed by index from
                        // 0.
                        String templateJson = data.getString("当前工作模版Entity对应的JSON");
                        workTemplate = JsonUtils.fromJson(templateJson,MS137_WorkTemplateEntity.class);
                    }
                    if(workTemplate != null)
                    {
                        try
                        {
                            MS137_WorkTemplateEntity.ConfigObject configObject = workTemplate.getConfigObjectAsObject();
                            if(configObject != null && configObject.SearchRadius!= null && configObject.SearchRadius.size()>0)
                            {
                                mSearchRadiusList.clear();
                                for(int i=0;i<configObject.SearchRadius.size();i++)
                                {
                                    mSearchRadiusList.add(new KeyValueEntity(""+i,configObject.SearchRadius.get(i)));
                                }
                            }
                        }catch (Exception ex)
                        {
                            ToastEx.makeTextAndShowLong("无法解析工作模版的搜索半径配置!");
                            LogEx.w("无法解析工作模版的搜索半径配置",ex);
                        }
                    }
                }
                return mSearchRadiusList;
            }@Override

            public void onClick(View view) {
                DropDownListPopupWindow.show(spnLocationRadio, getSearchRadiusList(), new DropDownListPopupWindow.DropDownListPopupWindowListener() {
                    @Override
                    public void onDropDownItemSelected(View view, KeyValueEntity keyValue) {
                        EditTextEx txtLocationRadioView = (EditTextEx) view;
                        // parseInt needs the chosen value to be a plain integer string such as
                        // "500".
                        mSelectedDistance = Integer.parseInt(keyValue.getValue());
                        txtLocationRadioView.setText(keyValue.getValue());
                    }
                });
            }
        });
    }

}
