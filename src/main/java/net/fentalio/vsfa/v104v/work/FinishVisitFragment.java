/*
 * Shows the end-of-visit page: the start time, a live end time and elapsed time, a visit note, the
 * customer's comment list with a per-visit check state, optional next-visit date, type and remark
 * pickers, and an optional embedded web page. A Handler ticks once a second while the page is
 * selected or resumed, and stops on unselect or pause. User choices collect in one
 * FinishVisitNeedSaveData instance, which the web page's script can also write to. onSave hands
 * that instance to the FinishVisitManager state manager, and the host activity must implement
 * IFinishVisit.
 */
package net.fentalio.vsfa.v104v.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.WebJavascriptBridge;
import net.fentalio.vsfa.v003v.component.WebLayout;
import net.fentalio.vsfa.v003v.component.WebLayoutConfig;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.entity.MS137_WorkTemplateEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.CprSetManager;
import net.fentalio.vsfa.v102v.customer.comment.CustomerCommentManager;
import net.fentalio.vsfa.v102v.customer.comment.MS258_CusCommentEntity;

public class FinishVisitFragment extends WorkBaseFragment<FinishVisitManager> implements Handler.Callback
{
    /**
     * Contract the host activity must meet: it supplies the visit start time as text in the
     * "yyyy-MM-dd HH:mm:ss SSS" form parsed below, and holds the visit note that onSave writes and
     * onCreateViewEx reads back.
     */
    public interface IFinishVisit{
        String getVisitStartTime();
        void setVisitNote(String value);
        String getVisitNote();
    }
    /**
     * Throws a RuntimeException when the fragment is not attached to an activity implementing
     * IFinishVisit, including when getActivity() is null, since instanceof is false for null.
     */
    private IFinishVisit getFinishVisiActivity() {
        if(!(getActivity() instanceof IFinishVisit))
        {
            //noinspection ConstantConditions
            throw new RuntimeException();
        }
        return (IFinishVisit)getActivity();
    }

    private MS137_WorkTemplateEntity mMS137_WorkTemplateEntity;
    /**
     * Parsed once from the JSON string in the fragment arguments and cached, so later calls return
     * the same object and never see later changes to the arguments.
     */
    public final MS137_WorkTemplateEntity getMS137_WorkTemplateEntity(){
        if(mMS137_WorkTemplateEntity == null) {
            mMS137_WorkTemplateEntity = JsonUtils.fromJson(BundleHelper.getArgs(this).getString("当前工作模版Entity对应的JSON"), MS137_WorkTemplateEntity.class);
        }
        return mMS137_WorkTemplateEntity;
    }

    private TextView txvWorkVisitEndTime;
    private TextView txvWorkVisitCostTime;
    private EditText edtVisitmark;
    /**
     * Filled lazily by getVisitStartTime and kept as the fixed start point for the elapsed-time
     * display.
     */
    private Calendar mVisitStartTime;
    private final Handler handler = new Handler(this);
    private SimpleDateFormat mSimpleDateFormatGMT;
    /**
     * Parses the host's start-time string once and caches it. If parsing fails, the current clock
     * time is used instead, so the elapsed time counts from the first call (near 00:00:00) rather
     * than from the real start.
     */
    private Calendar getVisitStartTime() {
        if(mVisitStartTime == null)
        {
            try {
                mVisitStartTime = DateTimeUtils.parseAsCalendar("yyyy-MM-dd HH:mm:ss SSS", getFinishVisiActivity().getVisitStartTime());
            } catch (ParseException e) {
                LogEx.e(this.getClass().getName(), e);
                // 获取时间出错，使用替代值
                mVisitStartTime = VSfaInnerClock.getCurrentCalendar();
            }
        }

        return mVisitStartTime;
    }

    /**
     * Clock tick: shows the current time as the end time and now minus start as the elapsed time,
     * then reposts itself one second later. A single post from onResume or onPageSelected
     * therefore keeps the display ticking until removeMessages(0) stops it. Every message is
     * treated as a tick, because msg.what is not checked.
     */
    @Override
    public boolean handleMessage(Message msg) {
        txvWorkVisitEndTime.setText(VSfaInnerClock.getCurrentDateTime(FinishVisitFragment.this.DATETIME_PATTERN));

        //这里想要算的是 “现在时间” - “工作开始时间”
        long durationInMS = VSfaInnerClock.getCurrentCalendar().getTimeInMillis() - getVisitStartTime().getTimeInMillis();

        // The formatter uses GMT so that new Date(durationInMS) prints the raw duration: 1,203,000
        // ms after the epoch is 00:20:03 in GMT, whereas a local zone would add its offset to the
        // hours. It is created on the first tick and reused afterwards.
        if (mSimpleDateFormatGMT == null) {
            mSimpleDateFormatGMT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            mSimpleDateFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        //要格式化成  00:20:03 这种格式
        txvWorkVisitCostTime.setText(mSimpleDateFormatGMT.format(new Date(durationInMS)));

        handler.sendEmptyMessageDelayed(0,1000);
        return true;
    }

    /**
     * Display pattern for the start and end times. As an instance field it is set before any
     * lifecycle callback uses it.
     */
    private final String DATETIME_PATTERN = "yyyy年MM月dd日 HH:mm:ss";

    /**
     * Builds the page from R.layout.work_finish_visit. The start time is set once here, while the
     * end and elapsed times are left for handleMessage, so their views are kept in fields. The
     * note box is refilled from the host activity each time the view is created.
     */
    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.work_finish_visit, container, false);
        TextView txv = (TextView) rootView.findViewById(R.id.txvWorkVisitStartTime);
        txv.setText(DateTimeUtils.getFormatedDateTime(DATETIME_PATTERN, getVisitStartTime()));


        txvWorkVisitEndTime = (TextView) rootView.findViewById(R.id.txvWorkVisitEndTime);
        txvWorkVisitCostTime = (TextView) rootView.findViewById(R.id.txvWorkVisitCostTime);


        edtVisitmark = (EditText) rootView.findViewById(R.id.edtVisitmark);

        edtVisitmark.setText(getFinishVisiActivity().getVisitNote());
        initWebView();
        initCustomerCommentView(rootView);
        // The next-visit and remark pickers appear only when the lessee config asks for them;
        // FinishVisitManager writes its visit summary record under the same check.
        if(CM01_LesseeCM.isNeedShowNextVisitAndType()){
            initShowNextVisitAndType();
        }
        // In these two build variants the elapsed-time value, its label and the separator are
        // hidden, though handleMessage still updates the hidden text.
        if(BuildConfig.IS_DEV_FOR_JMLMP || BuildConfig.IS_DEV_FOR_JMLMP_JXS)
        {
            rootView.findViewById(R.id.line2).setVisibility(View.GONE);
            rootView.findViewById(R.id.txvSWorkVisitCostTime).setVisibility(View.GONE);
            txvWorkVisitCostTime.setVisibility(View.GONE);
        }
        return rootView;
    }
    /**
     * Lists the customer's comments with one checkbox each. The check state is kept per visit
     * record by CustomerCommentManager, not in the entities. With no comments the whole section is
     * hidden and no adapter is set.
     */
    private void initCustomerCommentView(View rootView){
        final List<MS258_CusCommentEntity> commntEntities = CustomerCommentManager.getCommentList(getCustomerID());
        if(commntEntities.isEmpty()){
            rootView.findViewById(R.id.layout_customer_comment).setVisibility(View.GONE);
            return;
        }
        rootView.findViewById(R.id.layout_customer_comment).setVisibility(View.VISIBLE);
        ListView lst = (ListView) rootView.findViewById(R.id.customer_comment_list);
        lst.setAdapter(new BaseAdapterEx3<MS258_CusCommentEntity>(
                getContext(),
                R.layout.customer_comment_list_item,
                commntEntities) {
            @Override
            public void convertView(final ViewHolder holder, final MS258_CusCommentEntity item) {
                holder.getCheckBox(R.id.txvInfo).setText(item.getCommentContent());
                // The old listener is removed before setChecked, because a recycled row still
                // carries the listener of the item it showed before and would otherwise write this
                // item's state onto that earlier item.
                holder.getCheckBox(R.id.txvInfo).setOnCheckedChangeListener(null);
                holder.getCheckBox(R.id.txvInfo).setChecked( CustomerCommentManager.getVisitState(getVisitRecordID()).isChecked(item));
                holder.getCheckBox(R.id.txvInfo).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CustomerCommentManager.getVisitState(getVisitRecordID()).setChecked(item, isChecked);
                        // A checked comment is styled with status code "03"; unchecking falls back
                        // to the comment's own status.
                        CustomerCommentManager.setTextViewStyle(holder.getTextView(R.id.txvStatus), (isChecked ? "03" : item.getStatus()));
                    }
                });
                // Sets the initial status style of the bound row with the same rule the listener
                // uses.
                CustomerCommentManager.setTextViewStyle(holder.getTextView(R.id.txvStatus), (holder.getCheckBox(R.id.txvInfo).isChecked() ? "03" : item.getStatus()));
            }
        });

    }
    /**
     * Shared state of this page: filled by the pickers, the note box and the web page's
     * saveCustomerGrade, and handed to the state manager by onSave. initShowNextVisitAndType may
     * replace it with the manager's saved copy.
     */
    private FinishVisitNeedSaveData mNeedSaveData = new FinishVisitNeedSaveData();
    /**
     * Returns null when the host is another activity, so callers must check.
     */
    private WorkStepManagerActivity getWorkStepManagerActivity() {
        if(getActivity() instanceof WorkStepManagerActivity){
            return (WorkStepManagerActivity)getActivity();
        }
        return null;
    }
    /**
     * Shows and wires the next-visit date, next-visit type and remark controls. An earlier
     * FinishVisitNeedSaveData held by the state manager replaces the field first, so earlier
     * choices reappear and later edits go into that same object.
     */
    private void initShowNextVisitAndType() {
        final FinishVisitNeedSaveData needSaveData;
        if ((needSaveData = getStateManager().getNeedSaveData()) != null) {
            mNeedSaveData = needSaveData;
        }
        getView(R.id.layout_next_visit).setVisibility(View.VISIBLE);
        getTextView(R.id.txvNextVisitDate).setText(mNeedSaveData.NextVisitDate);
        getTextView(R.id.txvNextVisitDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the text currently shown, and a pick stores the
                // yyyy-MM-dd string both in the save data and on screen.
                new DateTimePicker2(getContext(), new DateTimePicker2.OnDateTimePickedListener() {
                    @Override
                    public void onDateTimePicked(Calendar calendar, String formattedValue) {
                        FinishVisitFragment.this.mNeedSaveData.NextVisitDate = formattedValue;
                        getTextView(R.id.txvNextVisitDate).setText(formattedValue);
                    }
                }).setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(getTextView(R.id.txvNextVisitDate).getText()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
            }
        });
        getTextView(R.id.txvNextVisitType).setText(mNeedSaveData.SelectedNextVisitTypeValue);
        getTextView(R.id.txvNextVisitType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the dialog when the fragment is detached or the activity is closing.
                if(getActivity() == null || getActivity().isFinishing()) return;
                // Options come from lessee key list "C256". The current choice is passed as a
                // KeyValueEntity holding only the key, and the equals listener compares keys only,
                // so the saved key alone marks the preselected row. A null selection clears both
                // the key and the value.
                MessageUtils.showSingleChoiceListDialog(
                        getActivity(),
                        "请选择",
                        SCM04_LesseeKey.getKeyValueEntityList("C256"),
                        new KeyValueEntity(mNeedSaveData.SelectedNextVisitTypeKey, null),
                        new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                            @Override
                            public CharSequence onItemDisplay(KeyValueEntity item) {
                                return item.getValue();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item, KeyValueEntity other) {
                                return item.getKey().equals(other.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                mNeedSaveData.SelectedNextVisitTypeKey = selectedItem == null ? null : selectedItem.getKey();
                                mNeedSaveData.SelectedNextVisitTypeValue = selectedItem == null ? null : selectedItem.getValue();
                                getTextView(R.id.txvNextVisitType).setText(mNeedSaveData.SelectedNextVisitTypeValue);
                            }
                        });
            }
        });
        getView(R.id.layout_remark).setVisibility(View.VISIBLE);
        getTextView(R.id.txvRemark).setText(mNeedSaveData.SelectedRemarkValue);
        getTextView(R.id.txvRemark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() == null || getActivity().isFinishing()) return;
                // Same flow as the next-visit type, on key list "C257", storing the remark key and
                // its display value.
                MessageUtils.showSingleChoiceListDialog(
                        getActivity(),
                        "请选择",
                        SCM04_LesseeKey.getKeyValueEntityList("C257"),
                        new KeyValueEntity(mNeedSaveData.SelectedRemarkKey, null),
                        new MessageUtils.OnItemDisplayListener<KeyValueEntity>() {
                            @Override
                            public CharSequence onItemDisplay(KeyValueEntity item) {
                                return item.getValue();
                            }
                        },
                        new MessageUtils.OnItemEqualsListener<KeyValueEntity>() {
                            @Override
                            public boolean equals(KeyValueEntity item, KeyValueEntity other) {
                                return item.getKey().equals(other.getKey());
                            }
                        },
                        new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>() {
                            @Override
                            public void OnSingleItemsSelected(KeyValueEntity selectedItem) {
                                mNeedSaveData.SelectedRemarkKey = selectedItem == null ? null : selectedItem.getKey();
                                mNeedSaveData.SelectedRemarkValue = selectedItem == null ? null : selectedItem.getValue();
                                getTextView(R.id.txvRemark).setText(mNeedSaveData.SelectedRemarkValue);
                            }
                        });
            }
        });
    }

    protected WebLayout mWebLayout;
    /**
     * Decides whether the embedded web page is used. The build flags or either lessee setting open
     * the gate. Inside it, the page is shown when the host is a WorkStepManagerActivity with
     * isOpenPingFen() true and the template passes isHadMali, or when ForceShowFinishVisitWebView
     * is set, or when the template config forces it. Otherwise the method returns with mWebLayout
     * left null.
     */
    private void initWebView()
    {
        if(BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS || CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("EnableFinishVisitWebView") || CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ForceShowFinishVisitWebView")) {
            if (getActivity() instanceof WorkStepManagerActivity && ((WorkStepManagerActivity) getActivity()).isOpenPingFen() && MS137_WorkTemplateEntity.DAO.isHadMali(getMS137_WorkTemplateEntity().getTID())) {
                getView(R.id.viewStub).setVisibility(View.VISIBLE);
            }else if (CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("ForceShowFinishVisitWebView")){
                getView(R.id.viewStub).setVisibility(View.VISIBLE);
            }else if (getMS137_WorkTemplateEntity().getConfigObjectAsObject() != null
                    && getMS137_WorkTemplateEntity().getConfigObjectAsObject().isNeedForceShowFinishVisitWebView()){
                getView(R.id.viewStub).setVisibility(View.VISIBLE);
            }else{
                return;
            }
            // Reached only after viewStub was made visible. The bridge below exposes methods that
            // the page's script calls.
            mWebLayout = (WebLayout) getView(R.id.webLayout);
            new WebLayoutConfig(this, mWebLayout).setDefaultWebJavascriptBridge(new WebJavascriptBridge(this, mWebLayout) {
                //JS -> Java
                @JavascriptInterface
                public void responseMustSellDiffInfo(String mustSellProductName, String diffInfo1, String diffInfo2) {
                    // Passes the page's must-sell difference text to the host, which
                    // onPageSelected clears before each load. The call is ignored outside
                    // WorkStepManagerActivity.
                    if (getWorkStepManagerActivity() != null) {
                        getWorkStepManagerActivity().onSave_ShowMustSellDiffInfo_setDiffInfo(mustSellProductName, diffInfo1, diffInfo2);
                    }
                }
                //JS -> Java
                @JavascriptInterface
                public String getAllNeedSaveDataOfCpr() {
                    // Gives the page the whole CPR step state from CprSetManager as JSON.
                    return JsonUtils.toJson(getStateManager(CprSetManager.class).getAllNeedSaveData());
                }
                @JavascriptInterface
                public String getCustomerChannelKey() {
                    // Any link of this chain may be null, and the first null returns null to the
                    // script.
                    if(getWorkStepManagerActivity()==null) return null;
                    final WorkStepManagerActivity.WorkCustomerArgs customerEntity = getWorkStepManagerActivity().getCustomerEntity();
                    if(customerEntity == null) return null;
                    final KeyValueEntity keyValueEntity = customerEntity.getCustomerChannelKeyAndName();
                    if(keyValueEntity == null) return null;
                    return keyValueEntity.getKey();
                }
                @JavascriptInterface
                public void saveCustomerGrade(String customerGradeId) {
                    // Only stored here; FinishVisitManager.save writes it to MS140 when it is not
                    // blank.
                    mNeedSaveData.CustomerGradeID = customerGradeId;
                }
            }).init();
        }
    }
    /**
     * Forwards every result to the web layout when one was set up; without a web page only super
     * runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebLayout != null) {
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Runs each time the page comes into view. It starts the clock after 250 ms. When the web page
     * is shown, it clears old must-sell difference info, then loads the page URL for this customer
     * on the first show or reloads it on later shows.
     */
    @Override
    public void onPageSelected() {
        handler.sendEmptyMessageDelayed(0, 250);

        if(getView(R.id.viewStub).getVisibility() == View.VISIBLE) {
            if (getActivity() instanceof WorkStepManagerActivity) {
                ((WorkStepManagerActivity) getActivity()).onSave_ShowMustSellDiffInfo_clearDiffInfo();
            }
            if (mWebLayout.isHadLoadedDefaultUrl()) {
                mWebLayout.reload();
            } else {
                mWebLayout.loadUrl(ServerConfig.getWebServiceUrl("/H5/Module/FinishVisit/FinishVisit.dist/#/pages/index/index", getCustomerID()));
            }
        }
    }

    /**
     * Stops the clock: removeMessages(0) drops the pending tick, which ends the self-reposting
     * chain.
     */
    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        handler.removeMessages(0);
    }

    @Override
    public void onPause() {
        handler.removeMessages(0);
        super.onPause();
    }
    /**
     * Restarts the clock that onPause stopped.
     */
    @Override
    public void onResume() {
        handler.sendEmptyMessageDelayed(0, 250);
        super.onResume();

    }

    /**
     * Copies the typed note into the save data and back to the host activity, which is skipped
     * when the view was never created. It then registers the save data with the state manager,
     * whose save method reads it later.
     */
    @Override
    public void onSave() {
        if(edtVisitmark != null) {
            mNeedSaveData.VisitNote = edtVisitmark.getText().toString();
            getFinishVisiActivity().setVisitNote(edtVisitmark.getText().toString());
        }
        getStateManager().setNeedSaveData(mNeedSaveData);
    }
}
