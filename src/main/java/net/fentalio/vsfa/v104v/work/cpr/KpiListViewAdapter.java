/*
 * Binds each KPI item entity to a recycled row view, choosing which input widget to show from the
 * entity's numeric control type, and writes user input back into that entity through text
 * watchers, check listeners, choice dialogs and quick-input grids. Taking, viewing and deleting
 * photos is not done here: the adapter posts messages with its public codes to the Handler given
 * at construction. On every bind the entity gets an observer that records it in a map keyed by
 * parent group id plus item id and reports its score to the hosting WorkManagerActivity.
 * checkNodeCondition reads that map to allow or block quick input based on other items' scores.
 * The context must be a WorkManagerActivity, and setKpiViewParentGroupId should be called before
 * rows bind, because the group id prefixes every map key.
 */
package net.fentalio.vsfa.v104v.work.cpr;

import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiDropdownAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.KpiTextWatcher;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CircleNumberItem;
import net.fentalio.vsfa.v104v.work.WorkManagerActivity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;

/**
 * Acts as the click listener for the take-photo button and dropdown fields, the check listener for
 * choice buttons, and the item listener for photo grids, so each handler tells its source apart by
 * view id, view class or the tagged entity.
 */
public class KpiListViewAdapter extends BaseAdapterEx2<KpiItemEntity> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Posted with msg.obj set to the row's KpiItemEntity, which the take-photo button carries as
     * its tag.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON = 779;
    /**
     * Posted with msg.obj set to the tapped grid cell view when that cell is an empty placeholder
     * slot.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW = 780;
    /**
     * Posted with no obj after a photo was removed from a list or the door photo was cleared, so
     * the receiver can rebind.
     */
    public static final int MSG_WHAT_DELETE_INDEX_PHOTO = 781;


    /**
     * Receives every photo message. No photo work is done in this class.
     */
    private final Handler mHandler;
    /**
     * Prefix for score map keys and reports. If it is never set, Java string concatenation makes
     * every key begin with the text "null".
     */
    private String parentGroupId;
    /**
     * Red asterisk built once, on the first required item, and then appended to every required
     * title.
     */
    private SpannableString mRequiredSpanString;
    /**
     * Holds the entities whose observer has fired, keyed by parentGroupId + itemID.
     * checkNodeCondition treats any key missing here as a score of 0.
     */
    private Map<String, KpiItemEntity> mCprInputScoreValueMap = new HashMap<String, KpiItemEntity>();
    /**
     * A single MATCH_PARENT by WRAP_CONTENT params object shared by every inflated radio button
     * and checkbox.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * When false, as initialised, list types 5 and 11 open a choice dialog instead of attaching a
     * KpiDropdownAdapter.
     */
    private boolean isEnableDropdownMode = false;

    /**
     * Passes the row layout and the item list to the base adapter. The handler is kept for photo
     * messages.
     */
    public KpiListViewAdapter(Context context, List<KpiItemEntity> list, Handler handler) {
        super(context, R.layout.work_kpi_item, list);
        mHandler = handler;
    }

    /**
     * Casts the context to WorkManagerActivity and asks ServerConfig for a URL for the current
     * customer. It then appends the visit type key as MS22_ID, joined with "&". Any exception,
     * such as a context of another type or a missing customer or visit type, is logged and null is
     * returned. Callers pass that null straight on to an Intent extra or to loadUrl.
     */
    public static String getWebServiceUrl(Context context, String originUrl) {
        try {
            WorkManagerActivity activity = ((WorkManagerActivity) context);
            String url = ServerConfig.getWebServiceUrl(originUrl, activity.getCustomerEntity().getCustomerID());
            String msId = activity.getVisitTypeEntity().getVisitTypeKey();
            url += "&MS22_ID=" + msId;
            return url;
        } catch (Exception ex){
            LogEx.i("kpi.getWebServiceUrl", originUrl, ex);
            return null;
        }
    }

    /**
     * Base adapter hook that rebinds one row for the given entity. Every widget is reset or hidden
     * here, because the row may last have shown an item of a different control type.
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent, final KpiItemEntity kpiItemEntity) {
        // Drops focus left over from the previous binding, so a focused field does not stay
        // focused while it now shows another item's value.
        if (itemView != null && itemView.hasFocus()) {
            itemView.clearFocus();
        }
        // Only type 13 sets a row click listener, so it is cleared on every bind. Otherwise a
        // recycled row would keep opening the previous item's web page.
        itemView.setOnClickListener(null);
        // Replaced on each bind so that it refers to this entity. A change or an invalidation
        // stores the entity for precondition checks and reports its self score under the same key.
        kpiItemEntity.setDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mCprInputScoreValueMap.put(parentGroupId + kpiItemEntity.getItemID(), kpiItemEntity);
                ((WorkManagerActivity) mContext).reportScore(parentGroupId + kpiItemEntity.getItemID(), kpiItemEntity.getItemSelfScore());//汇报分数到上级
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });

        // Compound drawables are cleared because type 13 adds a right indicator, and a recycled
        // row would keep it.
        final TextView txvTitle = (TextView) itemView.findViewById(R.id.txvTitle);
        txvTitle.setCompoundDrawables(null, null, null, null);
        txvTitle.setText(kpiItemEntity.getItemName());
        // Required items get the red asterisk appended after the plain name.
        if (kpiItemEntity.isRequired()) {
            if (mRequiredSpanString == null) {
                mRequiredSpanString = new SpannableString("*");
                mRequiredSpanString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txvTitle.append(mRequiredSpanString);
        }
        ImageButton btnTakePhoto = (ImageButton) itemView.findViewById(R.id.btnTakePhoto);
        final TextView txvPhotoCount = (TextView) itemView.findViewById(R.id.txvPhotoCount);
        GridView gridView = (GridView) itemView.findViewById(R.id.cpr_item_photo_grid_view);

        LinearLayout layoutQuickInputLayout = (LinearLayout) itemView.findViewById(R.id.cpr_item_quick_input_layout);

        // 快速录入控件
        Button btnClean = (Button) itemView.findViewById(R.id.btnClean);
        GridView gridViewQuickInput = (GridView) itemView.findViewById(R.id.cpr_item_quick_input_grid_view);

        // The tag lets onClick put this entity into the take-photo message.
        btnTakePhoto.setTag(kpiItemEntity);
        // Capture items of type 4 show an inline photo grid. Other capture items show a camera
        // button with a count badge. Non-capture items hide all three.
        if(kpiItemEntity.isCapture()){
            if(kpiItemEntity.getControlType() == 4) {
                List<PhotoPanelEntity> list = kpiItemEntity.getHadTakedPhotos();
                // May append an empty placeholder to the entity's own photo list. The grid cell
                // for that placeholder becomes the "add photo" slot.
                changeAdapterData(list);
                GridViewPhotosAdapter adapter;
                // A tag means an adapter was attached on an earlier bind. It is detached so
                // getAdapter returns null and a new adapter is built for this entity and list. In
                // practice every bind after the first builds a fresh adapter.
                if ((GridViewPhotosAdapter) gridView.getTag() != null) {
                    gridView.setAdapter(null);
                }
                adapter = (GridViewPhotosAdapter) gridView.getAdapter();
                if (adapter == null) {
                    adapter = new GridViewPhotosAdapter(mContext, kpiItemEntity, list);
                    gridView.setTag(adapter);
                }
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
                gridView.setVisibility(View.VISIBLE);
                btnTakePhoto.setVisibility(View.GONE);
                txvPhotoCount.setVisibility(View.GONE);
            }else{
                gridView.setVisibility(View.GONE);
                btnTakePhoto.setVisibility(View.VISIBLE);
                btnTakePhoto.setOnClickListener(KpiListViewAdapter.this);
                btnTakePhoto.setImageResource(R.drawable.ic_take_photo);
                // The badge shows the number of photos already taken, and is hidden when there are
                // none.
                if (kpiItemEntity.getHadTakedPhotos().size() > 0) {
                    txvPhotoCount.setText(String.valueOf(kpiItemEntity.getHadTakedPhotos().size()));
                    txvPhotoCount.setVisibility(View.VISIBLE);
                } else {
                    txvPhotoCount.setVisibility(View.GONE);
                }
            }
        }else{
            gridView.setVisibility(View.GONE);
            btnTakePhoto.setVisibility(View.GONE);
            txvPhotoCount.setVisibility(View.GONE);
        }

        // Clears the length limit and any date-picker indicator from the last binding. Each text
        // case below sets its own limit again.
        EditTextEx editText1 = (EditTextEx) itemView.findViewById(R.id.editText1);
        editText1.setMaxLength(null);
        editText1.setCompoundDrawables(null, null, null, null);
        RadioGroup radioGroupChoices = (RadioGroup) itemView.findViewById(R.id.radioGroup1);
        WebView webView = (WebView) itemView.findViewById(R.id.webView);
        // One group hosts both radio buttons (type 2) and checkboxes (type 3). It is emptied
        // before children are added for the current item.
        radioGroupChoices.removeAllViews();
        MultiAutoCompleteTextView mactxMultiChoice = (MultiAutoCompleteTextView) itemView.findViewById(R.id.multiAutoCompleteTextView1);

        // Every input starts hidden. The matching case turns on its own controls, and all flags
        // are applied together after the switch.
        int visibleEditText = View.GONE;
        int visibleRadioGroup = View.GONE;
        int visibleWebView = View.GONE;
        int visibleQuickInputButton = View.GONE;
        int visibleMultiText = View.GONE;

        switch (kpiItemEntity.getControlType()) {
            case 2://单选
                // Clears any check carried over from the previous item before the group is
                // refilled.
                radioGroupChoices.clearCheck();
                // First bind for this entity: one radio per choice is inflated and cached on the
                // entity. The id is the hash code of the choice text, so the check(...) call below
                // can select a stored value by its text.
                if (kpiItemEntity.getChoiceItemViews() == null || kpiItemEntity.getChoiceItemViews().size() == 0) {
                    for (String choice : kpiItemEntity.getChoiceArray()) {
                        RadioButton itemView2 = (RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, parent, false);
                        itemView2.setLayoutParams(getLayoutParams());
                        itemView2.setText(choice);
                        itemView2.setId(itemView2.getText().toString().hashCode());
                        itemView2.setTag(kpiItemEntity);
                        // The checked state is set before the listener is attached, so restoring
                        // the saved selection does not write a value back.
                        itemView2.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView2.getText().toString()));
                        itemView2.setOnCheckedChangeListener(this);
                        kpiItemEntity.addChoiceItemView(itemView2);
                        radioGroupChoices.addView(itemView2);
                    }
                } else {
                    // Reuses the cached buttons. The listener is detached while the checked state
                    // is restored, so restoring does not count as a user choice.
                    for (View view : kpiItemEntity.getChoiceItemViews()) {
                        RadioButton itemView2 = (RadioButton) view;
                        itemView2.setTag(kpiItemEntity);
                        itemView2.setOnCheckedChangeListener(null);
                        itemView2.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView2.getText().toString()));
                        itemView2.setOnCheckedChangeListener(this);
                        // A view can have only one parent. A cached button still attached to
                        // another row is replaced by an uncached copy with the same text, id and
                        // state.
                        if (view.getParent() != null) {
                            RadioButton itemView3 = (RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, parent, false);
                            itemView3.setLayoutParams(getLayoutParams());
                            itemView3.setText(itemView2.getText());
                            itemView3.setId(itemView3.getText().toString().hashCode());
                            itemView3.setTag(kpiItemEntity);
                            itemView3.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView3.getText().toString()));
                            itemView3.setOnCheckedChangeListener(this);
                            radioGroupChoices.addView(itemView3);
                        } else {
                            radioGroupChoices.addView(view);
                        }
                    }
                }
                // Selects the first stored value by looking up the id derived from its text hash.
                if (kpiItemEntity.getHadInputOrChoiceValues().size() > 0) {
                    radioGroupChoices.check(kpiItemEntity.getHadInputOrChoiceValues().get(0).hashCode());
                }
                visibleRadioGroup = View.VISIBLE;
                break;
            case 3://多选
                // Same build-or-reuse scheme as type 2, but with checkboxes. Several can be
                // checked, so there is no check(...) call afterwards.
                if (kpiItemEntity.getChoiceItemViews() == null || kpiItemEntity.getChoiceItemViews().size() == 0) {
                    for (String choice : kpiItemEntity.getChoiceArray()) {
                        CheckBox itemView2 = (CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, parent, false);
                        itemView2.setLayoutParams(getLayoutParams());
                        itemView2.setText(choice);
                        itemView2.setTag(kpiItemEntity);
                        itemView2.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView2.getText().toString()));
                        itemView2.setOnCheckedChangeListener(this);
                        kpiItemEntity.addChoiceItemView(itemView2);
                        radioGroupChoices.addView(itemView2);
                    }
                }else {
                    for (View view : kpiItemEntity.getChoiceItemViews()) {
                        CheckBox itemView2 = (CheckBox) view;
                        itemView2.setTag(kpiItemEntity);
                        itemView2.setOnCheckedChangeListener(null);
                        itemView2.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView2.getText().toString()));
                        itemView2.setOnCheckedChangeListener(this);
                        if(view.getParent() != null){
                            CheckBox itemView3 = (CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, parent, false);
                            itemView3.setLayoutParams(getLayoutParams());
                            itemView3.setText(itemView2.getText());
                            itemView3.setTag(kpiItemEntity);
                            itemView3.setChecked(kpiItemEntity.getHadInputOrChoiceValues().contains(itemView3.getText().toString()));
                            itemView3.setOnCheckedChangeListener(this);
                            radioGroupChoices.addView(itemView3);
                        }else{
                            radioGroupChoices.addView(view);
                        }
                    }
                }
                visibleRadioGroup = View.VISIBLE;
                break;
            // Decimal input, limited to 12 characters, with the number of decimal places taken
            // from CM01_LesseeCM.
            case 7://小数
                editText1.setMaxLength(12);
                editText1.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                initEditText(editText1, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, kpiItemEntity, true, null);
                visibleEditText = View.VISIBLE;
                break;
            // Integer input, limited to 9 characters. The largest such value, 999999999, is below
            // the int maximum of 2147483647.
            case 6://整数
                editText1.setMaxLength(9);
                initEditText(editText1, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL, R.string.info_kpi_input_type_hint_number, kpiItemEntity, true, null);
                visibleEditText = View.VISIBLE;
                break;
            // The field is not focusable, so no keyboard appears. A tap opens a date picker seeded
            // with the stored value. The picked text is written into the field, which fires the
            // KpiTextWatcher attached in initEditText.
            case 8://日期
                initEditText(editText1, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, R.string.info_kpi_input_type_hint_date, kpiItemEntity, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String dateTimeString) {
                                ((EditText) v).setText(dateTimeString);
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd")
                        .setCalendarStringValue(kpiItemEntity.getHadInputOrFirstChoiceValuesOrNull())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                        .show();
                    }
                });
                // Marks the field as tappable, like the other picker types.
                editText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                visibleEditText = View.VISIBLE;
                break;
            // Same as the date case, but for an "HH:mm" time picker.
            case 9://时间
                initEditText(editText1, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME, R.string.info_kpi_input_type_hint_time, kpiItemEntity, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String dateTimeString) {
                                ((EditText) v).setText(dateTimeString);
                            }
                        }).setCalendarStringPattern("HH:mm")
                        .setCalendarStringValue(kpiItemEntity.getHadInputOrFirstChoiceValuesOrNull())
                        .setPickerType(DateTimePicker2.DateTimePickerType.Time)
                        .show();
                    }
                });
                editText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                visibleEditText = View.VISIBLE;
                break;
            // Same as the date case, but for a combined "yyyy-MM-dd HH:mm" picker.
            case 10://日期时间
                initEditText(editText1, InputType.TYPE_CLASS_DATETIME| InputType.TYPE_NUMBER_VARIATION_NORMAL, R.string.info_kpi_input_type_hint_datetime, kpiItemEntity, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String dateTimeString) {
                                ((EditText) v).setText(dateTimeString);
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd HH:mm")
                        .setCalendarStringValue(kpiItemEntity.getHadInputOrFirstChoiceValuesOrNull())
                        .setPickerType(DateTimePicker2.DateTimePickerType.DateTime)
                        .show();
                    }
                });
                editText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                visibleEditText = View.VISIBLE;
                break;
            // Single-line text, capped at 200 characters.
            case 1://文本
                editText1.setMaxLength(200);
                initEditText(editText1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL, R.string.info_kpi_input_type_hint_text, kpiItemEntity, true, null);
                visibleEditText = View.VISIBLE;
                break;
            // Because of the multi-line flag, initEditText does not force a single line.
            case 12://多行文本
                editText1.setMaxLength(200);
                initEditText(editText1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.info_kpi_input_type_hint_text, kpiItemEntity, true, null);
                visibleEditText = View.VISIBLE;
                break;
            // The whole row becomes a link. A tap parses a URL from the item data. If that fails,
            // a toast shows the raw item data. Otherwise WebActivity is opened with the service
            // URL built by getWebServiceUrl.
            case 13://点击弹出网页
                btnTakePhoto.setVisibility(View.GONE);
                txvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String innerUrl = kpiItemEntity.getUrlFromItemData();
                        if (innerUrl == null) {
                            ToastEx.makeTextAndShowLong("无法正确解析待弹窗网页地址:\n" + kpiItemEntity.getItemData());
                        } else {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("url", getWebServiceUrl(mContext, innerUrl));
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            // Embeds the page in the row. If the URL cannot be parsed, an inline HTML message with
            // the raw item data is loaded instead. Otherwise JavaScript is enabled and a plain
            // WebViewClient is set, so navigation stays inside this view.
            case 14://内嵌网页
                String innerUrl = kpiItemEntity.getUrlFromItemData();
                if (innerUrl == null) {
                    webView.loadData("无法正确解析内嵌网页地址:" + kpiItemEntity.getItemData(), "text/html; charset=UTF-8", null);
                } else {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(getWebServiceUrl(mContext, innerUrl));
                    webView.setWebViewClient(new WebViewClient());
                }
                visibleWebView = View.VISIBLE;
                break;
            // Single-choice list. In dropdown mode the field gets a KpiDropdownAdapter. Otherwise
            // it shows the first stored value and opens a single-choice dialog when tapped.
            case 5://单选列表
                mactxMultiChoice.setHint(R.string.info_kpi_input_type_hint_single_choice);
                if(isEnableDropdownMode) {
                    mactxMultiChoice.setBackgroundResource(R.drawable.spinner_dropdown_selector);
                    mactxMultiChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The adapter and listeners are attached once per field view. On later binds
                    // the existing adapter is only pointed at the new entity.
                    if (mactxMultiChoice.getAdapter() == null) {
                        KpiDropdownAdapter dropdownAdapter = new KpiDropdownAdapter(mContext);
                        dropdownAdapter.setCurrentViewAndEntity(mactxMultiChoice, kpiItemEntity, false);
                        mactxMultiChoice.setAdapter(dropdownAdapter);
                        mactxMultiChoice.setOnClickListener(this);
                        mactxMultiChoice.setOnItemClickListener(dropdownAdapter);
                        mactxMultiChoice.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {//代表已经关联过了数据源和控件
                        KpiDropdownAdapter dropdownAdapter = (KpiDropdownAdapter) mactxMultiChoice.getAdapter();
                        dropdownAdapter.setCurrentViewAndEntity(mactxMultiChoice, kpiItemEntity, false);
                    }
                }else {
                    mactxMultiChoice.setBackgroundResource(0);
                    mactxMultiChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                    mactxMultiChoice.setText((kpiItemEntity.getHadInputOrChoiceValues().size() > 0) ? kpiItemEntity.getHadInputOrChoiceValues().get(0) : null);
                    mactxMultiChoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String initSelectedItem = kpiItemEntity.getHadInputOrChoiceValues().size() > 0 ? kpiItemEntity.getHadInputOrChoiceValues().get(0) : null;
                            MessageUtils.showSingleChoiceListDialog(mContext, kpiItemEntity.getItemName(), kpiItemEntity.getChoiceArray(), initSelectedItem, new MessageUtils.OnItemEqualsListener<String>() {
                                @Override
                                public boolean equals(String a, String b) {
                                    return a.equals(b);
                                }
                            }, new MessageUtils.OnSingleItemsSelectedListener<String>() {
                                @Override
                                public void OnSingleItemsSelected(String selectedItem) {
                                    // A blank or whitespace-only pick clears the stored value. Any
                                    // other pick is stored as a one-element mutable list.
                                    if (TextUtils.isEmptyOrOnlyWhiteSpace(selectedItem)) {
                                        kpiItemEntity.setHadInputOrChoiceValues(null);
                                        mactxMultiChoice.setText(null);
                                    } else {
                                        kpiItemEntity.setHadInputOrChoiceValues(new ArrayList<String>(Collections.singletonList(selectedItem)));
                                        mactxMultiChoice.setText(selectedItem);
                                    }
                                }
                            });
                        }
                    });
                }
                visibleMultiText = View.VISIBLE;
                break;
            // Multi-choice list. It works like type 5, except the dialog returns a list that
            // replaces the stored values and is shown joined by a comma and two spaces.
            case 11://多选列表
                mactxMultiChoice.setHint(R.string.info_kpi_input_type_hint_multi_choice);
                if(isEnableDropdownMode) {
                    mactxMultiChoice.setBackgroundResource(R.drawable.spinner_dropdown_selector);
                    mactxMultiChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (mactxMultiChoice.getAdapter() == null) {
                        KpiDropdownAdapter dropdownAdapter = new KpiDropdownAdapter(mContext);
                        dropdownAdapter.setCurrentViewAndEntity(mactxMultiChoice, kpiItemEntity, true);
                        mactxMultiChoice.setAdapter(dropdownAdapter);
                        mactxMultiChoice.setOnClickListener(this);
                        mactxMultiChoice.setOnItemClickListener(dropdownAdapter);
                        mactxMultiChoice.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {//代表已经关联过了数据源和控件
                        KpiDropdownAdapter dropdownAdapter = (KpiDropdownAdapter) mactxMultiChoice.getAdapter();
                        dropdownAdapter.setCurrentViewAndEntity(mactxMultiChoice, kpiItemEntity, true);
                    }
                }else {
                    mactxMultiChoice.setBackgroundResource(0);
                    mactxMultiChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                    mactxMultiChoice.setText(android.text.TextUtils.join(",  ", kpiItemEntity.getHadInputOrChoiceValues()));
                    mactxMultiChoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MessageUtils.showMultiChoiceListDialog(mContext, kpiItemEntity.getItemName(), kpiItemEntity.getChoiceArray(), kpiItemEntity.getHadInputOrChoiceValues(), new MessageUtils.OnItemEqualsListener<String>() {
                                @Override
                                public boolean equals(String a, String b) {
                                    return a.equals(b);
                                }
                            }, new MessageUtils.OnMultiItemsSelectedListener<String>() {
                                @Override
                                public void OnMultiItemsSelected(List<String> selectedItems) {
                                    kpiItemEntity.setHadInputOrChoiceValues(selectedItems);
                                    mactxMultiChoice.setText(android.text.TextUtils.join(",  ", selectedItems));
                                }
                            });
                        }
                    });
                }
                visibleMultiText = View.VISIBLE;
                break;
            // Shows the photo grid with a single-entry list. onItemClick treats type 19 cells that
            // have a path as the door photo, which is cleared on the activity instead of being
            // removed from the list.
            case 19://照片列表
                List<PhotoPanelEntity> list = new ArrayList<PhotoPanelEntity>();
                PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                String imageKeys = null;
                if(!TextUtils.isEmpty(imageKeys)){
                    photoPanelEntity.setOriginalPath(imageKeys);
                }
                list.add(photoPanelEntity);
                GridViewPhotosAdapter adapter;
                if ((GridViewPhotosAdapter) gridView.getTag() != null) {
                    gridView.setAdapter(null);
                }
                adapter = (GridViewPhotosAdapter) gridView.getAdapter();
                if (adapter == null) {
                    adapter = new GridViewPhotosAdapter(mContext, kpiItemEntity, list);
                    gridView.setTag(adapter);
                }
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(this);
                gridView.setVisibility(View.VISIBLE);
                btnTakePhoto.setVisibility(View.GONE);
                txvPhotoCount.setVisibility(View.GONE);
                break;

            // Quick integer entry: a 9-character field plus a grid of number buttons that set or
            // add to the value.
            case 15://快速录入整数
                editText1.setMaxLength(9);
                getView_InitQuickInputButton(kpiItemEntity, true, editText1, btnClean, gridViewQuickInput);

                visibleEditText = View.VISIBLE;
                visibleQuickInputButton = View.VISIBLE;
                break;

            // Quick decimal entry, with the same 12-character and decimal-place limits as type 7.
            case 18://快速录入小数
                editText1.setMaxLength(12);
                editText1.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                getView_InitQuickInputButton(kpiItemEntity, false, editText1, btnClean, gridViewQuickInput);

                visibleEditText = View.VISIBLE;
                visibleQuickInputButton = View.VISIBLE;
                break;
            // Quick single and multi choice share one builder. They differ only in the cell
            // layout, single or multiple checkable.
            case 16://快速单选
                getView_InitQuickInputList(kpiItemEntity, R.layout.cpr_item_circle_single_choice, btnClean, gridViewQuickInput);

                visibleQuickInputButton = View.VISIBLE;
                break;
            case 17://快速多选
                getView_InitQuickInputList(kpiItemEntity, R.layout.cpr_item_circle_multi_choice, btnClean, gridViewQuickInput);

                visibleQuickInputButton = View.VISIBLE;
                break;
            // The photo grid for type 4 was already set up in the capture branch above.
            case 4:
                break;
            // -1 is the control type given when the type string could not be parsed as an int, so
            // the raw string is logged.
            case -1:
                LogEx.e("GetKpiItemView", "ControlTypeString无法转换为Int类型", kpiItemEntity.getControlTypeString());
                break;
            default:
                LogEx.e("GetKpiItemView", "不支持的指标项类型", kpiItemEntity.getControlTypeString());
                break;
        }

        // Applies the visibility flags. The photo grid and button were set earlier and are not
        // touched here.
        mactxMultiChoice.setVisibility(visibleMultiText);
        layoutQuickInputLayout.setVisibility(visibleQuickInputButton);
        radioGroupChoices.setVisibility(visibleRadioGroup);
        editText1.setVisibility(visibleEditText);
        webView.setVisibility(visibleWebView);
        return itemView;
    }

    /**
     * Attaches a numeric field and a grid of CircleNumberItem buttons. A "=" button sets the value
     * to its score and raises the entity's equal flag. The next non-"=" button also sets the value
     * directly and lowers the flag. After that, each button adds its score to the current first
     * value. For example, if the value is 5, a score of -3 gives 2, and then a score of -10 gives
     * -8, which is clamped to 0.
     */
    private void getView_InitQuickInputButton(final KpiItemEntity mKpiItemEntity, final boolean isInt, final EditText mEditText, Button button, final GridView quickInputGridView) {
        int inputType = (isInt ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        int inputHint = (isInt ? R.string.info_kpi_input_type_hint_quick_input_number : R.string.info_kpi_input_type_hint_quick_input_decimal);
        initEditText(mEditText, inputType, inputHint, mKpiItemEntity, true, null);

        final BaseAdapterEx3<CircleNumberItem> gridViewAdapter = new BaseAdapterEx3<CircleNumberItem>(mContext, R.layout.cpr_item_circle_button, mKpiItemEntity.getChoiceArrayWhenTypeIsCircleNumber()) {
            @Override
            public void convertView(ViewHolder holder, CircleNumberItem entity) {
                holder.getTextView(R.id.txvCircle).setText(entity.Name);
            }
        };
        quickInputGridView.setAdapter(gridViewAdapter);
        quickInputGridView.setOnItemClickListener(new OnItemClickListenerEx<CircleNumberItem>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, CircleNumberItem entity) {
                // Does nothing until the entity's precondition items have scores.
                // checkNodeCondition shows the reason when it fails.
                if (!checkNodeCondition(mKpiItemEntity)) {
                    return;
                }

                BigDecimal addScore = Utils.obj2BigDecimal(entity.Score, 0.0);
                if (entity.Symbol.equals("=")) {
                    mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = true;
                } else if (mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol) {
                    mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = false;
                } else {
                    if (mKpiItemEntity.getHadInputOrChoiceValues().size() > 0) {
                        addScore = Utils.obj2BigDecimal(mKpiItemEntity.getHadInputOrChoiceValues().get(0), 0.0).add(addScore);
                    }
                }
                // A zero or negative result is stored as exactly 0.
                if (addScore.doubleValue() <= 0) {
                    addScore = BigDecimal.ZERO;
                }
                if (isInt) {
                    mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getInt(addScore));
                } else {
                    mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getPrice(addScore));
                }
                // Shows the stored first value, formatted by NumberUtils, in the field. The grid
                // is then refreshed.
                mEditText.setText(mKpiItemEntity.getHadInputOrChoiceValues().get(0));
                ((BaseAdapterEx) parent.getAdapter()).refresh();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field only. The text watcher attached by initEditText sees the
                // change.
                mEditText.setText(null);
            }
        });
    }

    /**
     * Fills a grid with the entity's choices, checking each cell whose text is among the stored
     * values. A tap passes the choice to setHadInputOrAddOrRemoveChoiceValue, if preconditions
     * pass, and refreshes the grid so the checks are redrawn from the stored values.
     */
    private void getView_InitQuickInputList(final KpiItemEntity mKpiItemEntity, int itemLayoutId, Button button, final GridView quickInputGridView) {
        final BaseAdapterEx3<String> gridViewAdapter = new BaseAdapterEx3<String>(mContext, itemLayoutId, mKpiItemEntity.getChoiceArray()) {
            @Override
            public void convertView(ViewHolder holder, String choiceString) {
                holder.getCheckedTextView(R.id.txvCircle).setText(choiceString);
                holder.getCheckedTextView(R.id.txvCircle).setChecked(mKpiItemEntity.getHadInputOrChoiceValues().contains(choiceString));
            }
        };
        quickInputGridView.setAdapter(gridViewAdapter);
        quickInputGridView.setOnItemClickListener(new OnItemClickListenerEx<String>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, String choiceString) {
                if (!checkNodeCondition(mKpiItemEntity)) {
                    return;
                }
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(choiceString);
                ((BaseAdapterEx) parent.getAdapter()).refresh();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored values are copied first, so the loop does not walk the list that each
                // call may change. Each value is then passed back once.
                if (mKpiItemEntity.getHadInputOrChoiceValues().size() > 0) {
                    List<String> removeList = new ArrayList<String>();
                    removeList.addAll(mKpiItemEntity.getHadInputOrChoiceValues());

                    for (String removeKey : removeList) {
                        mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(removeKey);
                    }
                    ((BaseAdapterEx) quickInputGridView.getAdapter()).refresh();
                }
            }
        });
    }

    /**
     * 检查该录入项的前置条件
     * @param kpiItemEntity
     * @return 是否检测通过
     */
    private boolean checkNodeCondition(KpiItemEntity kpiItemEntity) {
        // A precondition has a type ("and", anything else is treated as "or") and a list of item
        // ids. An empty type or a null id list always passes. Ids that are not in this adapter are
        // skipped. Items that never reported a score count as 0.
        net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity.PreCondition preCondition = kpiItemEntity.getPreCondition();
        String condition = preCondition.type;
        List<String> nodeIdList = preCondition.coditions;
        if(TextUtils.isEmpty(condition)
                || nodeIdList == null){
            return true;
        }


        boolean result = true;
        Map<String, String> nodeNameMap = new HashMap<String, String>();

        // Maps the ids of all items in this adapter to their names. The map is used both to skip
        // unknown ids and to build the message.
        for(KpiItemEntity entity: getOriginaItems()){
            nodeNameMap.put(entity.getItemID(), entity.getItemName());
        }

        for(String nodeId : nodeIdList){
            if(!nodeNameMap.containsKey(nodeId)){
                continue;
            }
            String inputKey = parentGroupId + nodeId;
            double inputScore = 0d;
            KpiItemEntity entity = mCprInputScoreValueMap.get(inputKey);
            if(entity != null){
                inputScore = entity.getItemSelfScore();
            }

            // "and": any listed item with a score of exactly 0 fails at once. Negative scores do
            // not fail here.
            if("and".equals(condition)){
                if(inputScore == 0){
                    result = false;
                    break;
                }
            }else{//“or”
                // "or": the first score above 0 passes. For example, scores [0, 3] set false, then
                // true, then break. If no id is found at all, the result stays true.
                if(inputScore > 0){
                    result = true;
                    break;
                }else{
                    result = false;
                }
            }
        }

        // On failure, lists the names of the known precondition items, adds a hint for the mode,
        // and shows the text in an OK box.
        if(!result) {
            StringBuilder sb = new StringBuilder();
            for (String nodeId : nodeIdList) {
                String nodeName = nodeNameMap.get(nodeId);
                if (!TextUtils.isEmpty(nodeName)) {
                    sb.append(nodeName).append("\n");
                }
            }

            if ("and".equals(condition)) {
                sb.append("\n其中每一项分值必须有分值");
            } else {
                sb.append("\n其中至少有一项有分值");
            }
            showErrorCondition(sb.toString());
        }
        return result;
    }

    /**
     * Shows a message box with a fixed title and the given text.
     */
    private void showErrorCondition(String msg){
        MessageUtils.showOkMessageBox(mContext, "提示", msg);
    }

    /**
     * A builder created once and reused for every photo menu. setItems replaces the previous
     * listener each time.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Index 0 previews the photo, and index 1 deletes it, matching the cases in the menu handler.
     */
    private static final String[] builderContextItems = {"查看", "删除"};

    /**
     * Shows a two-item menu for a photo cell. Preview opens ShowBigPicActivity at the tapped
     * index, using each entry's original path. Delete of a door photo clears it on the activity.
     * Otherwise the entry is removed from the adapter's own list. Either way the handler is told
     * to rebind. setItems dialogs close when an item is picked, so the early returns still close
     * the menu.
     */
    private void creteDialogMenu(final int clickIndex, final List<PhotoPanelEntity> items,final boolean isTakeDoorType) {
        AlertDialog.Builder builder = getDialogBuilder();
        builder.setItems(builderContextItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://preview
                        ShowBigPicActivity.showImage(mContext, items, clickIndex, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                            @Override
                            public String getImagePath(PhotoPanelEntity item) {
                                return item.getOriginalPath();
                            }
                        });
                        break;
                    case 1://remove
                        if(isTakeDoorType){
                            ((WorkManagerActivity)mContext).setTakedDoorPhotoEntity(null);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                            return;
                        }else {
                            if (items.isEmpty()) {
                                return;
                            }
                            items.remove(clickIndex);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Lazily creates the shared builder from the adapter's context.
     */
    private AlertDialog.Builder getDialogBuilder() {
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(mContext);
        }
        return dialogBuilder;
    }

    /**
     * Lazily creates the shared params object. Every caller gets the same instance.
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        if (mLayoutParams == null) {
            mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return mLayoutParams;
    }

    /**
     * Configures the field for one entity. When focusability is false, the field cannot be typed
     * into, and picker types use the click listener instead. The previous watcher, remembered in
     * the tag, is removed before the stored value is written. Otherwise filling the field would
     * write into the entity that was bound before. Each entity keeps one watcher, which is pointed
     * at the entity and then attached. The cursor is placed at the end.
     */
    private void initEditText(EditText editText, int inputType, int hint, KpiItemEntity kpiItemEntity, boolean editEnable, View.OnClickListener clickListener) {
        editText.setFocusable(editEnable);
        editText.setFocusableInTouchMode(editEnable);
        editText.setOnClickListener(clickListener);
        editText.setInputType(inputType);
        // Single-line unless the input type has the multi-line flag, so only type 12 wraps.
        editText.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        if (hint != 0) {
            editText.setHint(hint);
        }else{
            editText.setHint(null);
        }
        KpiTextWatcher oldWatcher = (KpiTextWatcher) editText.getTag();
        if (oldWatcher != null) {
            editText.removeTextChangedListener(oldWatcher);
        }
        editText.setText(kpiItemEntity.getHadInputOrChoiceValues().size() > 0 ?
                kpiItemEntity.getHadInputOrChoiceValues().get(0) : null);
        editText.setSelection(editText.length());
        KpiTextWatcher kpiTextWatcher = kpiItemEntity.getEditTextWatcher();
        if (kpiTextWatcher == null) {
            kpiTextWatcher = new KpiTextWatcher();
            kpiItemEntity.setEditTextWatcher(kpiTextWatcher);
        }

        kpiTextWatcher.setCurrentEntity(kpiItemEntity);

        editText.addTextChangedListener(kpiTextWatcher);
        editText.setTag(kpiTextWatcher);
    }

    /**
     * A checkbox passes its text on both check and uncheck. A radio passes it only when checked,
     * because the group also unchecks the previous button and that event is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            ((KpiItemEntity) buttonView.getTag()).setHadInputOrAddOrRemoveChoiceValue(buttonView.getText().toString());
        } else {
            if (isChecked) {
                ((KpiItemEntity) buttonView.getTag()).setHadInputOrAddOrRemoveChoiceValue(buttonView.getText().toString());
            }
        }
    }

    /**
     * The take-photo button sends its tagged entity to the handler. A dropdown-mode list field
     * opens its suggestions on tap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTakePhoto) {
            Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON);
            msg.obj = v.getTag();
            msg.sendToTarget();
        }else if(v instanceof MultiAutoCompleteTextView){
            ((MultiAutoCompleteTextView)v).showDropDown();
        }
    }

    /**
     * In a photo grid, a cell whose entry has a path opens the view/delete menu. The entity comes
     * from the tag set by GridViewPhotosAdapter, and type 19 means door-photo handling. An empty
     * placeholder cell asks the handler to take a photo.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        PhotoPanelEntity item = (PhotoPanelEntity) parent.getAdapter().getItem(position);
        if(!TextUtils.isEmpty(item.getOriginalPath())){
            KpiItemEntity entity = (KpiItemEntity) view.getTag();
            final boolean isTakeDoorType = entity.getControlType() == 19;
            creteDialogMenu(position, ((GridViewPhotosAdapter) parent.getAdapter()).getOriginaItems(), isTakeDoorType);
        }else{
            Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW);
            msg.obj = view;
            msg.sendToTarget();
        }
    }


    /**
     * Adds an empty "add" slot when the list is empty, or when the last entry has a path and the
     * list is below the configured maximum. With a limit of 3: [a] becomes [a, empty]; [a, b,
     * empty] stays as it is because the last entry is empty; [a, b, c] stays as it is because 3 is
     * not below 3.
     */
    private void changeAdapterData(List<PhotoPanelEntity> list) {
        if (list.size() == 0
                || (!TextUtils.isEmpty(list.get(list.size() - 1).getOriginalPath())
                && list.size() < VSfaConfig.getImageMaxTakeCount())) {
            list.add(list.size(), new PhotoPanelEntity());
        }
    }

    /**
     * Sets the prefix used for score keys and reports. It should be set before rows bind.
     */
    public void setKpiViewParentGroupId(String groupID) {
        this.parentGroupId = groupID;
    }

    /**
     * Renders the photo cells of one KPI item. An empty path shows the add icon. A file on disk is
     * decoded into the cell. A missing file shows the default icon and starts a download through
     * SyncServiceDwonCustomerImage.
     */
    public static class GridViewPhotosAdapter extends BaseAdapterEx2<PhotoPanelEntity> {
        private final Context mContext;
        private final KpiItemEntity mKpiItemEntity;

        public GridViewPhotosAdapter(Context context, KpiItemEntity kpiItemEntity, List<PhotoPanelEntity> list) {
            super(context, R.layout.item_view_only_image2, list);
            mContext = context;
            mKpiItemEntity = kpiItemEntity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, PhotoPanelEntity groupItem) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

            if (TextUtils.isEmpty(groupItem.getOriginalPath())) {
                imageView.setImageResource(R.drawable.ic_add_image);
            } else {
                File file = new File(groupItem.getOriginalPath());
                if (file.exists()) {
                    // The default icon is shown when the bitmap cannot be set from an existing
                    // file.
                    if (!ImageUtils.setImageViewBitmap(imageView, file.getAbsolutePath())) {
                        imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, groupItem.getOriginalPath());
                }
            }
            // Tags every cell with the owning entity, so onItemClick can read its control type.
            convertView.setTag(mKpiItemEntity);
            return convertView;
        }
    }
}
