/*
 * Lets the user set the nearby-customer search, a name filter and a radius in metres, both
 * pre-filled from the launching arguments, and returns them with RESULT_OK when Search is pressed.
 * The radius can be typed or picked from a drop-down built from the lessee's default radius list,
 * which is replaced by the current work template's SearchRadius list when the intent carries that
 * template as JSON. mSelectedDistance is written by both the drop-down and the Search button, but
 * the button's validation recomputes it from the field text, so what the field shows is what is
 * returned.
 */
package net.fentalio.vsfa.v102v.customer.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.DropDownListPopupWindow;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;

public class CustomerListNearbySearchSettingActivity extends VSfaBaseActivity
{
    /**
     * These keys serve both as the incoming arguments that pre-fill the form and as the outgoing
     * result extras.
     */
    public static final String EXTRA_KEY_STR_SELECTED_CUSTOMERNAME = "搜索的名称";
    public static final String EXTRA_KEY_INT_SELECTED_DISTANCE = "选择的半径";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.customer_download_setting);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.txvTitle)).setText("设置");
        findViewById(R.id.txvCustomerName).setVisibility(View.GONE);   // this screen reads its name from edtCustomerName
        final EditTextEx edtCustomerName = (EditTextEx)findViewById(R.id.edtCustomerName);
        edtCustomerName.setSpecialSymbolFilter(true);
        edtCustomerName.setText(BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_SELECTED_CUSTOMERNAME));
        Button btnOk = (Button) findViewById(R.id.btnRight);
        btnOk.setText("搜索");
        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each failed check shows its own toast and keeps the screen open.
                if(!checkIsOk()) {return;}
                // The result travels back in the launching intent, with the two keys overwritten.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_KEY_INT_SELECTED_DISTANCE, mSelectedDistance);
                intent.putExtra(EXTRA_KEY_STR_SELECTED_CUSTOMERNAME, edtCustomerName.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }

            private boolean checkIsOk()
            {
                // At least one criterion is required; whitespace-only text counts as empty.
                if(TextUtils.isEmptyOrOnlyWhiteSpace(spnLocationRadio.getText()) &&
                        TextUtils.isEmptyOrOnlyWhiteSpace(edtCustomerName.getText()))
                {
                    ToastEx.makeTextAndShowShort("客户名称或者搜索半径必须使用一个");
                    return false;
                }
                // Value returned when the radius field is blank: 0 when the lessee allows
                // name-only search without a distance limit, otherwise the default search radius.
                mSelectedDistance = CM01_LesseeCM.isEnableSearchCustomerNameOnlyAndDisableDistanceLimit() ? 0: CM01_LesseeCM.getDefaultSearchRadius();
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(spnLocationRadio.getText()))
                {
                    // A result below 0, such as the -1 passed as the default, is rejected as
                    // invalid, and 0 to 9 is rejected as under the 10 m minimum; for example "25"
                    // is accepted and returned, while "5" shows the minimum toast and returns
                    // false.
                    int selectedLocationRadio = Utils.obj2int(spnLocationRadio.getText(), -1);
                    if (selectedLocationRadio < 0)
                    {
                        ToastEx.show("无效的搜索半径!请重新输入");
                        return false;
                    }
                    else if (selectedLocationRadio < 10)
                    {
                        ToastEx.show("最小搜索半径为10米!请重新输入");
                        return false;
                    }
                    else
                    {
                        mSelectedDistance = selectedLocationRadio;
                    }
                }
                return true;
            }
        });

        // Looked up after the click listeners are attached; they only read it when clicked, after
        // onCreate has finished.
        spnLocationRadio = (EditText)findViewById(R.id.spnLocationRadio);
        spnLocationRadio.addTextChangedListener(new DebounceHelper.TextWatcherEx()
        {
            @Override
            public void afterTextChangedEx(Editable s)
            {
                // Only warns while typing; values under 10 are actually blocked in checkIsOk.
                int selectedLocationRadio = Utils.obj2int(s, -1);
                if(selectedLocationRadio >= 0 && selectedLocationRadio < 10)
                {
                    ToastEx.show("最小有效范围为10米");
                }
            }
        });

        // Pre-fills the radius from the arguments, falling back to the lessee's default radius
        // when the key is absent.
        spnLocationRadio.setText(TextUtils.valueOfNoNull(Integer.valueOf(BundleHelper.getArgs(this).getInt(EXTRA_KEY_INT_SELECTED_DISTANCE, CM01_LesseeCM.getDefaultSearchRadius()))));
        findViewById(R.id.txvLocationRadio).setOnClickListener(new View.OnClickListener()
        {
            // Built on the first open of the drop-down and kept for later opens.
            private List<KeyValueEntity> mSearchRadiusList;
            private List<KeyValueEntity> getSearchRadiusList()
            {
                if(mSearchRadiusList == null)
                {
                    mSearchRadiusList = new ArrayList<>();
                    // Default entries use the radius text as both key and value.
                    List<Integer> defaultSearchRadiusList = CM01_LesseeCM.getDefaultSearchRadiusList();
                    for (int radius:defaultSearchRadiusList)
                    {
                        mSearchRadiusList.add(new KeyValueEntity(TextUtils.valueOfNoNull(Integer.valueOf(radius)), TextUtils.valueOfNoNull(Integer.valueOf(radius))));
                    }

                    MS137_WorkTemplateEntity workTemplate = null;
                    Bundle extras = getIntent().getExtras();
                    // The template arrives as JSON under a fixed extra key; when there are no
                    // extras or fromJson yields null, the defaults stay in place.
                    if(extras != null) {workTemplate = JsonUtils.fromJson(extras.getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);}
                    if(workTemplate != null)
                    {
                        try
                        {
                            MS137_WorkTemplateEntity.ConfigObject configObject = workTemplate.getConfigObjectAsObject();
                            if(configObject != null && configObject.SearchRadius != null && configObject.SearchRadius.size()> 0)
                            {
                                // A non-empty template list replaces the defaults entirely rather
                                // than adding to them.
                                mSearchRadiusList.clear();
                                for (int i = 0; i < configObject.SearchRadius.size(); i++)
                                {
                                    // Keys are list indexes; only the value text is used when an
                                    // item is chosen.
                                    mSearchRadiusList.add(new KeyValueEntity("" + i, configObject.SearchRadius.get(i)));
                                }
                            }
                        } catch (Exception e)
                        {
                            // After the toast and warning, the list keeps whatever entries it
                            // holds at that point.
                            ToastEx.makeTextAndShowLong("无法解析工作模版的搜索半径配置!");
                            LogEx.w("无法解析工作模版的搜索半径配置", e);
                        }
                    }
                }
                return mSearchRadiusList;
            }

            @Override
            public void onClick(View v)
            {
                DropDownListPopupWindow.show(spnLocationRadio, getSearchRadiusList(), new DropDownListPopupWindow.DropDownListPopupWindowListener()
                {
                    @Override
                    public void onDropDownItemSelected(View view, KeyValueEntity item)
                    {
                        EditTextEx spinner = (EditTextEx) view;
                        // The chosen value text is parsed as the distance and copied into the
                        // field, which checkIsOk reads again on Search.
                        mSelectedDistance = Integer.parseInt(item.getValue());
                        spinner.setText(item.getValue());
                    }
                });
            }
        });
    }

    /**
     * Radius in metres returned to the caller, set by checkIsOk and by the drop-down.
     */
    private int mSelectedDistance;
    private EditText spnLocationRadio;
}
