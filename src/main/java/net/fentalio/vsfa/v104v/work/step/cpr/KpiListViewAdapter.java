/*
 * Builds and binds the rows of a KPI checklist. Each KpiItemEntity's control type picks the row's
 * input widget: text or number fields, date/time pickers, radio or check options, auto-complete
 * dropdowns, circle-number and grade button grids, web pages, or photo grids. Widgets write values
 * back into the entity. The entity's DataSetObserver then stores it in a map keyed by parent group
 * ID plus item ID and reports its grade to WorkStepManagerActivity. Grade and circle-number taps
 * first pass checkNodeCondition, which reads that map to enforce preconditions on other items'
 * scores. Photo capture and deletion are only signalled, as MSG_WHAT_* messages to the Handler
 * passed to the constructor.
 */
package net.fentalio.vsfa.v104v.work.step.cpr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.ScreenUtils;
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
import net.fentalio.vsfa.v020v.sync.SyncServiceDwonCustomerImage;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v104v.work.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.CircleNumberItem;
import net.fentalio.vsfa.v104v.work.step.cpr.entity.KpiItemEntity;

/**
 * Besides binding rows, the adapter is the listener for the camera button, for radio and check
 * option changes and for photo grid taps. Several paths cast mContext to WorkStepManagerActivity,
 * so those paths need rows hosted by that activity.
 */
public class KpiListViewAdapter extends BaseAdapterEx2<KpiItemEntity> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
    /**
     * Sent by onClick when a row's camera button is tapped; msg.obj is the row's KpiItemEntity,
     * which getView stores as the button's tag.
     */
    public static final int MSG_WHAT_TAKE_PHOTO = 779;
    /**
     * Sent by onItemClick when an empty placeholder tile is tapped; msg.obj is the tapped grid
     * cell, whose tag CPRGridViewAdapter sets to the KpiItemEntity.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_2 = 780;//仅用于拍照项
    /**
     * Posted with no obj after creteDialogMenu removes a photo from a grid's list or clears the
     * door photo, so the handler can refresh what is shown.
     */
    public static final int MSG_WHAT_DELETE_INDEX_PHOTO = 781;//仅用于拍照项
    /**
     * Static, so every constructor overwrites it; getView reads widthPixels from it to size photo
     * tiles.
     */
    public static DisplayMetrics mDisplayMetrics;
    /**
     * Created lazily by getDialogBuilder and reused; creteDialogMenu resets its items and listener
     * before every show.
     */
    private AlertDialog.Builder dialogBuilder;
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * The menu's listener maps index 0 to viewing the image and index 1 to deleting it, so the
     * order of these labels must match.
     */
    private static final String[] builderContextItems = new String[]{"查看", "删除"};
    /**
     * Receives every photo-related message; it is never replaced after construction.
     */
    private final Handler mHandler;
    /**
     * Prefix for the keys of mCprInputScoreValueMap, set through setKpiViewParentGroupId and read
     * when an observer fires or a condition is checked.
     */
    private String parentGroupId;
    /**
     * Holds only entities whose observer has fired at least once; checkNodeCondition counts a
     * missing key as score 0.
     */
    private Map<String,KpiItemEntity> mCprInputScoreValueMap = new HashMap<>();
    /**
     * Built once, on the first required item seen, then appended to the title of every required
     * item.
     */
    private SpannableString mRequiredSpanString;

    public KpiListViewAdapter(Context context, List<KpiItemEntity> items, Handler handler)
    {
        super(context, R.layout.work_kpi_item, items);
        mHandler = handler;
        // Screen metrics are taken from the adapter's context and shared through the static field.
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    }

    /**
     * Resolves a configured address through ServerConfig, then fills template placeholders. For
     * example, "...?t=$MS137_ID$&c=$CustomerID$" with template TID "T1" and customer ID "C9"
     * becomes "...?t=T1&c=C9". Any exception is caught and null is returned, which callers pass on
     * unchanged.
     */
    public static String getWebServiceUrl(Context context, String url)
    {
        try
        {
            url = ServerConfig.getWebServiceUrl(context, url);
            if (url == null) return null;
            // Placeholders are filled only when the context is the work step activity; with any
            // other context the resolved address is returned as is, placeholders included.
            if (context instanceof WorkStepManagerActivity)
            {
                WorkStepManagerActivity workStepManagerActivity = (WorkStepManagerActivity) context;
                url = url.replace("$MS137_ID$", workStepManagerActivity.getMS137_WorkTemplateEntity().getTID());
                // With no customer entity, $CustomerID$ stays in the string while $MS137_ID$ is
                // still replaced.
                if (workStepManagerActivity.getCustomerEntity() != null)
                {
                    url = url.replace("$CustomerID$", workStepManagerActivity.getCustomerEntity().getCustomerID());
                }
            }
            LogEx.i("====getWebServiceUrl.URL====", url);
            return url;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Keeps one trailing empty PhotoPanelEntity as the "add" tile, and edits the passed list in
     * place. With a maximum of 5: an empty list gets one placeholder; 3 real photos become 4
     * entries; 5 real photos get none; a list already ending in an empty path is left alone.
     */
    private void changeAdapterData(List<PhotoPanelEntity> hadTakedPhotos) {
        if (hadTakedPhotos.size() == 0)
        {
            // An empty list gets a placeholder, so the grid still offers a tile to tap for taking
            // the first photo.
            hadTakedPhotos.add(hadTakedPhotos.size(), new PhotoPanelEntity());
        }
        else
        {
            // 列表中，如果没有加号占位图片，并且图片小于规定的数量的话//最后一个的路径为空，表示原来是加号占位图片，后续不需要再添加占位符了
            if(!TextUtils.isEmpty(hadTakedPhotos.get(hadTakedPhotos.size() - 1).getOriginalPath())
                    && hadTakedPhotos.size() < VSfaConfig.getImageMaxTakeCount())
            {
                // Reached only when the last entry has a real path and the count is below the
                // configured maximum, so repeated binds never stack placeholders.
                hadTakedPhotos.add(hadTakedPhotos.size(), new PhotoPanelEntity());
            }
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent,final KpiItemEntity item) {
        // A recycled row can still hold focus in a field bound to the previous item; clearing
        // focus keeps that state from carrying into this item's row.
        if(convertView!=null && convertView.hasFocus()){
            convertView.clearFocus();
        }
        convertView.setOnClickListener(null);
        // A new observer is attached on every bind. onChanged stores the item under parentGroupId
        // + itemID (group "G1", item "42" gives key "G142") and reports mGradeAmount under the
        // same key. onInvalidated takes the same path.
        item.setDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        mCprInputScoreValueMap.put(parentGroupId + item.getItemID(), item);
                        ((WorkStepManagerActivity)mContext).reportScore(parentGroupId + item.getItemID(), item.mGradeAmount);
                    }

                    @Override
                    public void onInvalidated() {
                        this.onChanged();
                    }
                });
        final TextView txvTitle = ((TextView) convertView.findViewById(R.id.txvTitle));
        // A recycled title may still carry drawables from an earlier binding, so they are cleared
        // before the text is set.
        txvTitle.setCompoundDrawables(null, null, null, null);
        txvTitle.setText(item.getItemName());
        // setText above replaces any earlier asterisk, so a recycled title never collects more
        // than one.
        if(item.isRequired()){
            if(mRequiredSpanString == null){
                mRequiredSpanString = new SpannableString("*");
                mRequiredSpanString.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txvTitle.append(mRequiredSpanString);
        }

            ImageButton imgBtn = (ImageButton) convertView.findViewById(R.id.btnTakePhoto);
            TextView txvPhotoCount = (TextView) convertView.findViewById(R.id.txvPhotoCount);
            final GridView gridView1 = (GridView) convertView.findViewById(R.id.gridView1);
            // 整个屏幕的宽度 - 两边的padding - gridView item之间的margin
            int mWidgetWidth = ((mDisplayMetrics.widthPixels - ScreenUtils.dip2px(9)*2 - ScreenUtils.dip2px(2)*3) / 3);
            // Column width is a third of the screen after 9dp padding on each side and three 2dp
            // gaps. For example, widthPixels 1080 with dip2px(9)=27 and dip2px(2)=6 gives
            // (1080-54-18)/3 = 336 px.
            gridView1.setColumnWidth(mWidgetWidth);
            LinearLayout linearLayout1 = (LinearLayout) convertView.findViewById(R.id.linear1);
            final EditTextEx editTextGrade = (EditTextEx) convertView.findViewById(R.id.editText2);
            final GridView gvCircleNumber = (GridView) convertView.findViewById(R.id.gridView2);
            // Clears any length limit left by a previous binding; the grade cases below set their
            // own limit.
            editTextGrade.setMaxLength(null);
            LinearLayout linearLayout2 = (LinearLayout) convertView.findViewById(R.id.linear2);
            Button btnGradeDelete = (Button) convertView.findViewById(R.id.btnClean);
            // 多选/单选情况下的码力显示//码力gradeView
            GridView gvGrade = (GridView) convertView.findViewById(R.id.gridView3);
            // 将当前的实体对象，设置到Button的tag中
            imgBtn.setTag(item);
            // Capture items get photo UI. Type 4 shows an inline photo grid; other capturing types
            // show a camera button with a count badge.
            if(item.isCapture()){
                if (item.getControlType() == 4) {
                    List<PhotoPanelEntity> hadTakedPhotos = item.getHadTakedPhotos();
                    // The placeholder is added to the item's own photo list, so the grid and the
                    // item see the same entries.
                    changeAdapterData(hadTakedPhotos);
                    // Clearing the adapter when the tag holds one makes getAdapter return null. A
                    // new CPRGridViewAdapter is then built for the current item's photo list
                    // instead of reusing one bound to the previous item.
                    if (((CPRGridViewAdapter) gridView1.getTag()) != null) {
                        gridView1.setAdapter(null);
                    }
                    CPRGridViewAdapter adapter = (CPRGridViewAdapter) gridView1.getAdapter();
                    if (adapter == null) {
                        adapter = new CPRGridViewAdapter(mContext, item, hadTakedPhotos, mWidgetWidth);
                        gridView1.setTag(adapter);
                    }
                    gridView1.setAdapter(adapter);
                    // Tile taps go to onItemClick, which tells existing photos apart from the
                    // placeholder by path.
                    gridView1.setOnItemClickListener(this);
                    gridView1.setVisibility(View.VISIBLE);
                    imgBtn.setVisibility(View.GONE);
                    txvPhotoCount.setVisibility(View.GONE);
                } else {
                    gridView1.setVisibility(View.GONE);
                    imgBtn.setVisibility(View.VISIBLE);
                    // onClick turns this tap into MSG_WHAT_TAKE_PHOTO, carrying the item set as
                    // the button tag above.
                    imgBtn.setOnClickListener(this);
                    imgBtn.setImageResource(R.drawable.ic_take_photo);
                    // 已经拍过照，显示照片数量
                    if (item.getHadTakedPhotos().size() > 0) {
                        // The badge shows how many photos the item already holds; an empty list
                        // hides it.
                        txvPhotoCount.setText(String.valueOf(item.getHadTakedPhotos().size()));
                        txvPhotoCount.setVisibility(View.VISIBLE);
                    } else {
                        txvPhotoCount.setVisibility(View.GONE);
                    }
                }
            }else{
                // Non-capture items hide all photo widgets; type 13 below can show the button
                // again for its own use.
                gridView1.setVisibility(View.GONE);
                imgBtn.setVisibility(View.GONE);
                txvPhotoCount.setVisibility(View.GONE);
            }


            // =================================================
            // 文本型 和 日期-时间-日期时间型控件
            final EditTextEx editTextFactory = (EditTextEx) convertView.findViewById(R.id.editText1);
            // The shared text field is reset here because recycling keeps limits and drawables
            // from the previous item's type.
            editTextFactory.setMaxLength(null);
            editTextFactory.setCompoundDrawables(null, null, null, null);
            final RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup1);
            final WebView webView = (WebView) convertView.findViewById(R.id.webView);
            // Option views from the previous binding are removed; only the choice cases add views
            // back.
            radioGroup.removeAllViews();
            MultiAutoCompleteTextView multiAutoCompleteTextView = (MultiAutoCompleteTextView) convertView.findViewById(R.id.multiAutoCompleteTextView1);

            //初始化控件显示状态
            int multiAutoCompleteTextViewVisiblity = View.GONE;//8
            // Each widget starts GONE and only its own case sets it VISIBLE. They are all applied
            // after the switch, so a recycled row hides every widget the previous type used.
            int editTextFactoryVisiblity = View.GONE;//8
            int radioGroupVisibility = View.GONE;//8
            int webViewVisiblity = View.GONE;//8
            int linearLayout1Visibilty = View.GONE;
            int linearLayout2Visibilty = View.GONE;
            switch (item.getControlType())
            {
                // -1 is the control type an item gets when its type string cannot be parsed as an
                // integer; the row then shows no input widget.
                case -1:
                    LogEx.e("GetKpiItemView", "ControlTypeString无法转换为Int类型", item.getControlTypeString());
                    break;
                // Multi-line text: up to 200 characters, typed with the keyboard, saved through
                // the item's KpiTextWatcher.
                case 12:// 多行文本
                    editTextFactoryVisiblity = View.VISIBLE;
                    editTextFactory.setMaxLength(200);
                    initEditText(editTextFactory, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.info_kpi_input_type_hint_text, item, true, null);
                    break;
                // Single-line text with the same 200-character limit.
                case 1:// 文本
                    editTextFactoryVisiblity = View.VISIBLE;
                    editTextFactory.setMaxLength(200);
                    initEditText(editTextFactory, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, item, true, null);
                    break;
                case 6:// 整数
                    editTextFactoryVisiblity = View.VISIBLE;
                    // Nine digits keep any entry below Integer.MAX_VALUE (999999999 < 2147483647).
                    editTextFactory.setMaxLength(9);
                    initEditText(editTextFactory, InputType.TYPE_CLASS_NUMBER, R.string.info_kpi_input_type_hint_number, item, true, null);
                    break;
                case 7:// 小数
                    editTextFactoryVisiblity = View.VISIBLE;
                    editTextFactory.setMaxLength(12);
                    // Decimal places allowed in the field come from the lessee configuration
                    // through CM01_LesseeCM.
                    editTextFactory.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                    initEditText(editTextFactory, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, item, true, null);
                    break;
                case 2:// 单选
                    radioGroupVisibility = View.VISIBLE;
                    // Clears the group's checked id so a check left from a previous binding is not
                    // kept.
                    radioGroup.clearCheck();
                    // 第一次加载
                    if (item.getChoiceItemViews() == null || item.getChoiceItemViews().size() == 0)
                    {
                        // First bind inflates one RadioButton per choice and caches it in the
                        // item, so later binds can reuse the same views.
                        for (String name : item.getChoiceArray()) {
                            RadioButton radioButton = ((RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, parent, false));
                            radioButton.setLayoutParams(getLayoutParams());
                            radioButton.setText(name);
                            // Using the text's hashCode as the id lets
                            // radioGroup.check(value.hashCode()) below select the button whose
                            // text equals the stored value. Two choices with equal text get the
                            // same id.
                            radioButton.setId(radioButton.getText().toString().hashCode());// Integer默认hashCode就是自己；String的hashCode通过算法返回hash；
                            radioButton.setTag(item);
                            radioButton.setChecked(item.getHadInputOrChoiceValues().contains(radioButton.getText().toString()));
                            radioButton.setOnCheckedChangeListener(this); // 将监听器放最后，避免相应Check发生
                            item.addChoiceItemView(radioButton);
                            radioGroup.addView(radioButton);
                        }
                    } else {
                        // 再次加载，已有父控件的选项需重新创建
                        for (View v : item.getChoiceItemViews()) {
                            // Later binds reuse the cached buttons and refresh their tag and
                            // checked state from the item.
                            RadioButton radioButton = ((RadioButton) v);
                            radioButton.setTag(item);
                            // The listener is removed before setChecked so restoring the saved
                            // state does not reach onCheckedChanged and write the value back into
                            // the item.
                            radioButton.setOnCheckedChangeListener(null);
                            radioButton.setChecked(item.getHadInputOrChoiceValues().contains(radioButton.getText().toString()));
                            radioButton.setOnCheckedChangeListener(this);
                            // A cached button that still has a parent cannot be added here,
                            // because a View may belong to one parent only. A copy is inflated
                            // instead, and that copy is not cached in the item.
                            if (v.getParent() == null) {
                                radioGroup.addView(v);
                                continue;
                            }
                            RadioButton newRadioButton = ((RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, parent, false));
                            newRadioButton.setLayoutParams(getLayoutParams());
                            newRadioButton.setText(radioButton.getText());
                            newRadioButton.setId(newRadioButton.getText().toString().hashCode());
                            newRadioButton.setTag(item);
                            newRadioButton.setChecked(item.getHadInputOrChoiceValues().contains(newRadioButton.getText().toString()));
                            newRadioButton.setOnCheckedChangeListener(this); // 将监听器放最后，避免相应Check发生
                            radioGroup.addView(newRadioButton);
                        }
                    }
                    // 加载的时候，显示已经选择过的数
                    if (item.getHadInputOrChoiceValues().size() > 0) {
                        // Selects the first stored value by its hashCode id; when no button has
                        // that id, nothing is checked.
                        radioGroup.check(item.getHadInputOrChoiceValues().get(0).hashCode());
                    }
                    break;
                // Check boxes are placed in the RadioGroup only as a container; RadioGroup keeps
                // single selection only among RadioButton children, so each box toggles on its
                // own.
                case 3:// 多选
                    radioGroupVisibility = View.VISIBLE;
                    // 第一次加载
                    if (item.getChoiceItemViews() == null || item.getChoiceItemViews().size() == 0)
                    {
                        for (String name : item.getChoiceArray()) {
                            CheckBox checkbox = ((CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, parent, false));
                            checkbox.setLayoutParams(getLayoutParams());
                            checkbox.setText(name);
                            checkbox.setTag(item);
                            checkbox.setChecked(item.getHadInputOrChoiceValues().contains(checkbox.getText().toString()));
                            checkbox.setOnCheckedChangeListener(this); // 将监听器放最后，避免相应Check发生
                            item.addChoiceItemView(checkbox);
                            radioGroup.addView(checkbox);
                        }
                    } else {
                        // 再次加载，已有父控件的选项需重新创建
                        for (View v : item.getChoiceItemViews()) {
                            CheckBox checkbox = ((CheckBox) v);
                            checkbox.setTag(item);
                            checkbox.setOnCheckedChangeListener(null);
                            // The listener is detached around setChecked so restoring saved state
                            // does not toggle the value stored in the item.
                            checkbox.setChecked(item.getHadInputOrChoiceValues().contains(checkbox.getText().toString()));
                            checkbox.setOnCheckedChangeListener(this);
                            if (v.getParent() == null) {
                                radioGroup.addView(v);
                                continue;
                            }
                            CheckBox newCheckbox = ((CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, parent, false));
                            newCheckbox.setLayoutParams(getLayoutParams());
                            newCheckbox.setText(checkbox.getText());
                            newCheckbox.setTag(item);
                            newCheckbox.setChecked(item.getHadInputOrChoiceValues().contains(newCheckbox.getText().toString()));
                            newCheckbox.setOnCheckedChangeListener(this); // 将监听器放最后，避免相应Check发生
                            radioGroup.addView(newCheckbox);
                        }
                    }
                    break;
                case 8:// 日期
                    // Date fields are not focusable, so a tap opens the picker and no keyboard.
                    // The picker starts from the stored value, and the picked text goes into the
                    // field, where the item's KpiTextWatcher sees it.
                    initEditText(editTextFactory, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, R.string.info_kpi_input_type_hint_date, item, false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    //调用日期选择器
                                    new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                                        @Override
                                        public void onDateTimePicked(Calendar calendar, String text) {
                                            ((EditText) v).setText(text);
                                        }
                                    }).setCalendarStringPattern("yyyy-MM-dd")
                                            .setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull())
                                            .setPickerType(DateTimePicker2.DateTimePickerType.Date)
                                            .show();
                                }
                            });
                    editTextFactoryVisiblity = View.VISIBLE;
                    break;
                case 9:// 时间
                    // Same flow as the date case, with a time picker and the "HH:mm" pattern.
                    initEditText(editTextFactory, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME, R.string.info_kpi_input_type_hint_time, item, false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    //调用时间选择器
                                    new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                                        @Override
                                        public void onDateTimePicked(Calendar calendar, String text) {
                                            ((EditText) v).setText(text);
                                        }
                                    })
                                            .setCalendarStringPattern("HH:mm")
                                            .setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull())
                                            .setPickerType(DateTimePicker2.DateTimePickerType.Time)
                                            .show();
                                }
                            });
                    editTextFactoryVisiblity = View.VISIBLE;
                    break;
                case 10:// 日期时间
                    // Same flow, using one picker for date and time with the "yyyy-MM-dd HH:mm"
                    // pattern.
                    initEditText(editTextFactory, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL, R.string.info_kpi_input_type_hint_datetime, item, false,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    //调用日期时间选择器
                                    new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                                        @Override
                                        public void onDateTimePicked(Calendar calendar, String text) {
                                            ((EditText) v).setText(text);
                                        }
                                    })
                                            .setCalendarStringPattern("yyyy-MM-dd HH:mm")
                                            .setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull())
                                            .setPickerType(DateTimePicker2.DateTimePickerType.DateTime)
                                            .show();
                                }
                            });
                    editTextFactoryVisiblity = View.VISIBLE;
                    break;
                // The dropdown adapter is created once per view and only rebound to the current
                // item on reuse; false selects single choice. onClick opens the dropdown on tap,
                // and picks are handled by the adapter.
                case 5:// 自动完成单选
                    multiAutoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);
                    if (multiAutoCompleteTextView.getAdapter() == null) {
                        KpiDropdownAdapter adapter = new KpiDropdownAdapter(mContext);
                        adapter.setCurrentViewAndEntity(multiAutoCompleteTextView, item, false);
                        multiAutoCompleteTextView.setAdapter(adapter);
                        multiAutoCompleteTextView.setOnClickListener(this);
                        multiAutoCompleteTextView.setOnItemClickListener(adapter);// 事件都在Adapter中封装
                        // CommaTokenizer splits the field's text at commas, so each entry is
                        // completed separately.
                        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {
                        KpiDropdownAdapter adapter = ((KpiDropdownAdapter) multiAutoCompleteTextView.getAdapter());
                        adapter.setCurrentViewAndEntity(multiAutoCompleteTextView, item, false);
                    }
                    multiAutoCompleteTextViewVisiblity = View.VISIBLE;
                    break;
                case 11:// 自动完成多选
                    multiAutoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_multi_choice);
                    if (multiAutoCompleteTextView.getAdapter() == null) {
                        KpiDropdownAdapter adapter = new KpiDropdownAdapter(mContext);
                        // true makes the same dropdown adapter work in multi-choice mode for this
                        // item.
                        adapter.setCurrentViewAndEntity(multiAutoCompleteTextView, item, true);
                        multiAutoCompleteTextView.setAdapter(adapter);
                        multiAutoCompleteTextView.setOnClickListener(this);
                        multiAutoCompleteTextView.setOnItemClickListener(adapter);// 事件都在Adapter中封装
                        multiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {
                        KpiDropdownAdapter adapter = ((KpiDropdownAdapter) multiAutoCompleteTextView.getAdapter());
                        adapter.setCurrentViewAndEntity(multiAutoCompleteTextView, item, true);
                    }
                    multiAutoCompleteTextViewVisiblity = View.VISIBLE;
                    break;
                // Circle-number entry: tapping a circle in gvCircleNumber changes the grade field
                // through CircleNumberAdapter.onClick. The field takes no keyboard focus, and
                // tapping it clears it.
                case 15:// 圆圈数量(整数)
                    // Clearing the adapter makes the null check below build a fresh
                    // CircleNumberAdapter from this item's circle choices.
                    if ((CircleNumberAdapter) gvCircleNumber.getTag() != null) {
                        gvCircleNumber.setAdapter(null);
                    }
                    CircleNumberAdapter cNAdapter = (CircleNumberAdapter) gvCircleNumber.getAdapter();
                    if (cNAdapter == null) {
                        cNAdapter = new CircleNumberAdapter(mContext, item.getChoiceArrayWhenTypeIsCircleNumber());
                        gvCircleNumber.setTag(cNAdapter);
                    }
                    gvCircleNumber.setAdapter(cNAdapter);
                    // Binds the grade field and item to the adapter and selects integer
                    // formatting; onClick reads all three.
                    cNAdapter.setWidget(editTextGrade, item, true);
                    editTextGrade.setMaxLength(9);
                    initEditText(editTextGrade, InputType.TYPE_CLASS_NUMBER, 0, item, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editTextGrade.setText("");
                        }
                    });
                    linearLayout1Visibilty = View.VISIBLE;
                    break;

                // Decimal circle-number entry: same as type 15, with a 12-character limit,
                // configured decimal places and price formatting.
                case 18:// 圆圈数量(小数)
                    if ((CircleNumberAdapter) gvCircleNumber.getTag() != null) {
                        gvCircleNumber.setAdapter(null);
                    }
                    CircleNumberAdapter adapter2 = (CircleNumberAdapter) gvCircleNumber.getAdapter();
                    if (adapter2 == null) {
                        adapter2 = new CircleNumberAdapter(mContext, item.getChoiceArrayWhenTypeIsCircleNumber());
                        gvCircleNumber.setTag(adapter2);
                    }
                    gvCircleNumber.setAdapter(adapter2);
                    adapter2.setWidget(editTextGrade, item, false);
                    editTextGrade.setMaxLength(12);
                    editTextGrade.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                    initEditText(editTextGrade, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 0, item, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editTextGrade.setText("");
                        }
                    });
                    linearLayout1Visibilty = View.VISIBLE;
                    break;
                // Single-choice grade grid. Type 20 also turns on highlighting of the highest
                // grade in the switch after the visibility block.
                case 16:// 码力单选
                case 20:
                    if ((CPRGradeGridViewAdapter) gvGrade.getTag() != null) {
                        gvGrade.setAdapter(null);
                    }
                    CPRGradeGridViewAdapter gAdapter = (CPRGradeGridViewAdapter) gvGrade.getAdapter();
                    if (gAdapter == null) {
                        gAdapter = new CPRGradeGridViewAdapter(mContext, item, item.getChoiceArray());
                        gAdapter.setIsSingle(true);
                        gvGrade.setTag(gAdapter);
                    }
                    // Copies the item's stored values into the grid's own selection list, which
                    // decides how each button is drawn.
                    gAdapter.setHadSelectList(item, true);
                    gvGrade.setAdapter(gAdapter);
                    btnGradeDelete.setTag(gAdapter);
                    btnGradeDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clear button hands the first stored value back to
                            // setHadInputOrAddOrRemoveChoiceValue, then clears the grid's own
                            // selection and redraws.
                            List<String> checkedList = item.getHadInputOrChoiceValues();
                            if (checkedList.size() > 0)
                            {
                                item.setHadInputOrAddOrRemoveChoiceValue(checkedList.get(0));
                                ((CPRGradeGridViewAdapter) v.getTag()).cleanSelect();
                            }
                        }
                    });
                    linearLayout2Visibilty = View.VISIBLE;
                    break;
                // Multi-choice grade grid. Type 21 also turns on highest-grade highlighting
                // further down.
                case 17:// 码力多选
                case 21:
                    if ((CPRGradeGridViewAdapter) gvGrade.getTag() != null) {
                        gvGrade.setAdapter(null);
                    }
                    CPRGradeGridViewAdapter adapter = (CPRGradeGridViewAdapter) gvGrade.getAdapter();
                    if (adapter == null) {
                        adapter = new CPRGradeGridViewAdapter(mContext, item, item.getChoiceArray());
                        adapter.setIsSingle(false);
                        gvGrade.setTag(adapter);
                    }
                    btnGradeDelete.setTag(adapter);
                    btnGradeDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loops over a copy, so removing values from the item cannot change
                            // the list being iterated.
                            List<String> checkedList = new ArrayList<>();
                            checkedList.addAll(item.getHadInputOrChoiceValues());
                            for (String value : checkedList) {
                                item.setHadInputOrAddOrRemoveChoiceValue(value);
                            }
                            (((CPRGradeGridViewAdapter) v.getTag())).cleanSelect();
                        }
                    });
                    adapter.setHadSelectList(item, false);
                    gvGrade.setAdapter(adapter);
                    linearLayout2Visibilty = View.VISIBLE;
                    break;
                // Popup web page: the button gets its own listener here, replacing the camera
                // action, and opens WebActivity.
                case 13:// 弹窗网页
                    imgBtn.setVisibility(View.VISIBLE);
                    imgBtn.setImageResource(R.drawable.ic_click_cloud);
                    imgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = item.getUrlFromItemData();
                            // A null address means the item's data could not be parsed; the raw
                            // item data is shown in a toast and nothing opens.
                            if (url ==null)
                            {
                                ToastEx.makeTextAndShowLong("无法正确解析待弹窗网页地址:\n"+item.getItemData());
                                return;
                            }
                            Intent intent = new Intent(mContext, WebActivity.class);
                            // The resolved address can be null when getWebServiceUrl catches an
                            // exception, and WebActivity then receives null.
                            intent.putExtra("url", getWebServiceUrl(mContext, url));
                            mContext.startActivity(intent);
                        }
                    });
                    break;
                // Embedded page: when the address cannot be parsed, the raw item data is shown
                // inside the WebView instead.
                case 14:// 内嵌网页
                    webViewVisiblity = View.VISIBLE;
                    String url = item.getUrlFromItemData();
                    if (url ==null)
                    {
                        webView.loadData("无法正确解析内嵌网页地址:"+item.getItemData(), "text/html; charset=UTF-8", null);
                        break;
                    }
                    webView.getSettings().setJavaScriptEnabled(true);//启用javascript
                    webView.loadUrl(getWebServiceUrl(mContext,url));
                    // With a WebViewClient set, the WebView itself handles link navigation.
                    webView.setWebViewClient(new WebViewClient());
                    break;
                case 4:// 拍照项已在上方处理
                    break;
                // Door photo: a one-tile list holds the activity's door photo URL, or an empty
                // placeholder if there is none. A tap reaches onItemClick, which passes type 19 on
                // as the door-photo case.
                case 19:// 门头照
                {
                    String photoUrl = null;
                    if (mContext instanceof WorkStepManagerActivity) {
                        TS05_BLLPicEntity takedDoorPhotoEntity = ((WorkStepManagerActivity) mContext).getTakedDoorPhotoEntity();
                        if (takedDoorPhotoEntity != null) {
                            photoUrl = takedDoorPhotoEntity.getPhotocURL();
                        }
                    }
                    List<PhotoPanelEntity> doorPhotos = new ArrayList<>();
                    PhotoPanelEntity doorPhoto = new PhotoPanelEntity();
                    if (!TextUtils.isEmpty(photoUrl)) {
                        doorPhoto.setOriginalPath(photoUrl);
                    }
                    doorPhotos.add(doorPhoto);
                    if ((CPRGridViewAdapter) gridView1.getTag() != null) {
                        gridView1.setAdapter(null);
                    }
                    CPRGridViewAdapter doorAdapter = (CPRGridViewAdapter) gridView1.getAdapter();
                    if (doorAdapter == null) {
                        doorAdapter = new CPRGridViewAdapter(mContext, item, doorPhotos, mWidgetWidth);
                        gridView1.setTag(doorAdapter);
                    }
                    gridView1.setAdapter(doorAdapter);
                    gridView1.setOnItemClickListener(this);
                    gridView1.setVisibility(View.VISIBLE);
                    imgBtn.setVisibility(View.GONE);
                    txvPhotoCount.setVisibility(View.GONE);
                    break;
                }
                // Unknown types are logged and leave every input widget hidden.
                default:
                    LogEx.e("GetKpiItemView", "不支持的指标项类型", item.getControlTypeString());
                    break;
            }
        // Visibilities are applied after the switch so every type resets the widgets it does not
        // use.
        multiAutoCompleteTextView.setVisibility(multiAutoCompleteTextViewVisiblity);
        editTextFactory.setVisibility(editTextFactoryVisiblity);
        radioGroup.setVisibility(radioGroupVisibility);
        webView.setVisibility(webViewVisiblity);
        linearLayout1.setVisibility(linearLayout1Visibilty);
        linearLayout2.setVisibility(linearLayout2Visibilty);

        // Runs after the switch because it reads the CPRGradeGridViewAdapter that cases 16, 17, 20
        // and 21 stored in gvGrade's tag.
        switch (item.getControlType()) {
            case 20:
            case 21:
                // Types 20 and 21 hide the clear button and turn on highest-grade highlighting in
                // the grid.
                btnGradeDelete.setVisibility(View.GONE);
                ((CPRGradeGridViewAdapter) gvGrade.getTag()).setIsNeedCheckMaLi(true);
                break;
            case 16:
            case 17:
                // Types 16 and 17 show the clear button and turn off highest-grade highlighting.
                btnGradeDelete.setVisibility(View.VISIBLE);
                ((CPRGradeGridViewAdapter) gvGrade.getTag()).setIsNeedCheckMaLi(false);
                break;
        }
        return convertView;
    }

    /**
     * 初始化EditText/日期等实现了EditText的控件
     * @param editText
     * @param inputType
     * @param hintResId
     * @param item
     * @param isKeybordInput
     * @param clickListener
     */
    private void initEditText(EditText editText, int inputType, int hintResId, KpiItemEntity item, boolean isKeybordInput, View.OnClickListener clickListener){
        // When isKeybordInput is false, the field cannot take focus, so a tap reaches
        // clickListener (a picker or a clear action) with no keyboard.
        editText.setFocusable(isKeybordInput);
        editText.setFocusableInTouchMode(isKeybordInput);
        editText.setOnClickListener(clickListener);
        editText.setInputType(inputType);
        // Single line unless the multi-line flag is set; case 12 passes that flag, so only it
        // wraps.
        editText.setSingleLine((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        // A hint id of 0 means no hint, and clears any hint left from a previous binding.
        if (hintResId != 0)
        {
            editText.setHint(hintResId);
        } else {
            editText.setHint(null);
        }
        // The tag holds the watcher of whichever item was bound before. It is removed before
        // setText so restoring this item's value does not write into that item.
        KpiTextWatcher editTextWatcherOld = ((KpiTextWatcher) editText.getTag());
        if(editTextWatcherOld!=null)
            editText.removeTextChangedListener(editTextWatcherOld);
        // Shows the first stored value, or an empty field when the item has none.
        editText.setText(item.getHadInputOrChoiceValues().size() > 0? item.getHadInputOrChoiceValues().get(0):null);
        editText.setSelection(editText.length());
        // One watcher per item, created on first use and reused afterwards; setCurrentEntity
        // points it at this item before it is attached.
        KpiTextWatcher editTextWatcher = item.getEditTextWatcher();
        if(editTextWatcher==null)
        {
            editTextWatcher = new KpiTextWatcher();
            item.setEditTextWatcher(editTextWatcher);
        }
        editTextWatcher.setCurrentEntity(item);
        editText.addTextChangedListener(editTextWatcher);
        // Stored in the tag so the next binding of this field can detach it.
        editText.setTag(editTextWatcher);
    }

    /**
     * 获取对话框构建器
     */
    private AlertDialog.Builder getDialogBuilder() {
        // The builder is created on first use and reused for every later photo menu.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(mContext);
        }
        return dialogBuilder;
    }

    /**
     * 选项控件共用的布局参数
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        // One shared instance for every option view: MATCH_PARENT width with a fixed 28dp height,
        // which replaces the WRAP_CONTENT given to the constructor.
        if (mLayoutParams == null) {
            mLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.height = ScreenUtils.dip2px(28);
        }
        return mLayoutParams;
    }

    /**
     * Check boxes report both checking and unchecking, so each toggle reaches the item. Radio
     * buttons report only checking; the uncheck that RadioGroup applies to the previous button is
     * ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView instanceof CheckBox)//多选：选中与取消都要同步到Entity中
        {
            ((KpiItemEntity) buttonView.getTag()).setHadInputOrAddOrRemoveChoiceValue(buttonView.getText().toString());
        }else{
            if(isChecked) {
                ((KpiItemEntity) buttonView.getTag()).setHadInputOrAddOrRemoveChoiceValue(buttonView.getText().toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view routed here only opens the dropdown when it is an auto-complete field;
        // other views are ignored.
        if (v.getId() != R.id.btnTakePhoto)
        {
            //弹出下拉列表
            if (v instanceof  MultiAutoCompleteTextView)
            {
                        ((MultiAutoCompleteTextView)v).showDropDown();
            }
            return;
        }else{
            // The camera button's tag is the row's KpiItemEntity, set in getView, and the handler
            // receives it as msg.obj.
            Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO);
            msg.obj = v.getTag();
            msg.sendToTarget();
        }
    }

    private void showErrorCondition(String message){
        // Shows a single-button message box with the title "提示".
        MessageUtils.showOkMessageBox(mContext,"提示",message);
    }

    /**
     * Tests the item's precondition against scores other rows have already reported. Returns true
     * when there is nothing to check. Otherwise returns the and/or result, and shows a message
     * listing the condition items when the result is false.
     */
    private boolean checkNodeCondition(KpiItemEntity currentEntity){
        KpiItemEntity.PreCondition condition = currentEntity.getPreCondition();
        final String type = condition.type;
        // An empty type, no items, or no conditions means no precondition applies, and the method
        // returns true.
        if(!TextUtils.isEmpty(type)
        && getOriginaItems()!=null && getOriginaItems().size()>0
                && condition.coditions!=null && condition.coditions.size()>0
        )
        {
            boolean result1 = true;
            // Lookup in both directions lets a condition name an item by ID or by display name;
            // when names repeat, the last item's ID wins.
            final Map<String,String> idNames = new HashMap<>();
            final Map<String,String> nameIds = new HashMap<>();
            for (KpiItemEntity item:getOriginaItems())
            {
                idNames.put(item.getItemID(),item.getItemName());
                nameIds.put(item.getItemName(),item.getItemID());
            }
            KpiItemEntity conditionItem;
            for (String itemId : condition.coditions)
            {
                // Each condition is matched as an ID first, then as a name. Unmatched entries are
                // skipped, so a list of only unknown entries leaves result1 true.
                if (idNames.containsKey(itemId))
                {
                    conditionItem = mCprInputScoreValueMap.get(parentGroupId+itemId);
                } else if (nameIds.containsKey(itemId))
                {
                    conditionItem = mCprInputScoreValueMap.get(parentGroupId+nameIds.get(itemId));
                }else{
                    continue;
                }

                // An item whose observer never fired has no map entry and counts as 0.
                double score = conditionItem == null?0:conditionItem.mGradeAmount;
                // "and" fails on the first score that is exactly 0. Scores 5 and 0 give false;
                // scores 5 and -1 give true, since only zero fails.
                if ("and".equals(type))
                {
                    if (score == 0)
                    {
                        result1 = false;
                        break;
                    }
                }else {
                    // Any type other than "and" passes on the first positive score. Scores 0 then
                    // 3 set false and then true, then stop; all scores at 0 end false.
                    if (score > 0)
                    {
                        result1 = true;
                        break;
                    }else{
                        result1 = false;
                    }
                }
            }
            if(!result1)
            {
                // The failure message lists the display name of each condition entry, one per
                // line.
                StringBuilder sb = new StringBuilder();
                for (String itemId : condition.coditions)
                {
                    String itemName;
                    itemName = idNames.get(itemId);

                    // An entry that is not an ID is printed as written when it is a known name;
                    // unknown entries are left out of the message.
                    if(TextUtils.isEmpty(itemName))
                    {
                        if(TextUtils.isEmpty(nameIds.get(itemId)))
                        {
                            continue;
                        }
                        itemName = itemId;
                    }
                    sb.append(itemName);
                    sb.append("\n");
                }
                // The suffix states the rule that failed: every listed item needs a score for
                // "and", at least one for the other type.
                showErrorCondition("and".equals(type)?
                        (sb.toString()+"\n其中每一项分值必须有分值") :
                        (sb.toString()+"\n其中至少有一项有分值")
                );
            }
            return result1;
        }
        return true;
    }

    /*================================================================================*/
    public class CircleNumberAdapter extends BaseAdapterEx3<CircleNumberItem> implements View.OnClickListener
    {
        /**
         * Field showing the running circle-number total, replaced by setWidget on every bind of
         * the row.
         */
        private EditText mGradeEditText;
        private KpiItemEntity mKpiItemEntity;
        /**
         * Chooses integer (getInt) or price (getPrice) formatting for the value written to the
         * item.
         */
        private boolean mIsInt = true;

        public CircleNumberAdapter(Context context, List<CircleNumberItem> items)
        {
            super(context, R.layout.item_view_only_textview, items);
        }

        /**
         * Must be called before any tap, because onClick reads all three fields.
         */
        private void setWidget(EditText editText, KpiItemEntity entity, boolean isInt) {
            this.mGradeEditText = editText;
            this.mKpiItemEntity = entity;
            this.mIsInt = isInt;
        }

        @Override
        public void convertView(BaseAdapterEx3.ViewHolder holder, CircleNumberItem item)
        {
            // Each circle is a Button tagged with its CircleNumberItem, so onClick can read its
            // Score and Symbol.
            Button button = holder.getButton(R.id.txvCircle);
            button.setOnClickListener(this);
            button.setText(item.Name);
            button.setTag(item);
        }

        @Override
        public void onClick(View v)
        {
            // A tap is ignored when the item's precondition fails; the message comes from
            // checkNodeCondition.
            if(!checkNodeCondition(mKpiItemEntity)){
                return;
            }
            CircleNumberItem circleNumberItem = (CircleNumberItem) v.getTag();
            // Score falls back to 0.00 when it cannot be converted.
            BigDecimal score = Utils.obj2BigDecimal(circleNumberItem.Score, 0.00);
            // 二元运算
            if(circleNumberItem.Symbol.equals("="))
            {
                // "=" sets the flag, and the clicked score alone becomes the value passed below,
                // replacing any sum.
                mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = true;
            }else if(mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol)
            {
                // The first non-"=" tap after "=" clears the flag and also passes the clicked
                // score alone, without adding it.
                mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = false;        //score不变.以上次的值为起点继续累积
            }else if(mKpiItemEntity.getHadInputOrChoiceValues().size()>0){
                //累加到已有分值上
                score = Utils.obj2BigDecimal(mKpiItemEntity.getHadInputOrChoiceValues().get(0), 0.00).add(score);
            }
            // Trace: stored "10" and a "+5" tap not following "=" give 10 + 5 = 15. With nothing
            // stored, 5 is passed as is.
            if(mIsInt)
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberFormatUtils.getInt(score));
            else
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberFormatUtils.getPrice(score));
            // Reads the first stored value back; a value of zero or less shows as "0.0", anything
            // else goes through getRoundPoint with 1 as its digits argument.
            if (Utils.obj2double(mKpiItemEntity.getHadInputOrChoiceValues().get(0), 0.0) <= 0) {
                mGradeEditText.setText("0.0");
            } else {
                mGradeEditText.setText(NumberFormatUtils.getRoundPoint(mKpiItemEntity.getHadInputOrChoiceValues().get(0),1));
            }
            // Redraws the circle buttons after the value changes.
            refresh();
        }
    }
    // /////////////CPRGridViewAdapter//////////////
    public static class CPRGridViewAdapter extends BaseAdapterEx2<PhotoPanelEntity>
    {
        private final Context mContext;
        private final KpiItemEntity mKpiItemEntity;
        /**
         * Static, so every new instance overwrites the width used by every CPRGridViewAdapter's
         * tiles.
         */
        public static int widgetWidth;

        public CPRGridViewAdapter(Context context,KpiItemEntity entity, List<PhotoPanelEntity> items, int $widgetWidth)
        {
            super(context, R.layout.item_view_only_image2, items);
            mContext=context;
            mKpiItemEntity = entity;
            widgetWidth = $widgetWidth;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, PhotoPanelEntity item) {
            // Each tile is a square widgetWidth pixels on a side.
            android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(widgetWidth, widgetWidth);
            convertView.setLayoutParams(lp);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // An empty path marks the placeholder, drawn as the "add image" icon.
            if(TextUtils.isEmpty(item.getOriginalPath()))
            {
                imageView.setImageResource(R.drawable.ic_add_image);
            }else{
                File fileImage = new File(item.getOriginalPath());
                if(fileImage.exists())
                {
                    // When the file exists but setImageViewBitmap reports failure, the default
                    // photo is shown.
                    if(!ImageUtils.setImageViewBitmap(imageView, fileImage.getAbsolutePath()))
                    {
                        imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    }
                }else {
                    // 本地不存在时显示默认图并下载
                    imageView.setImageResource(R.drawable.ic_default_photo_selector);
                    SyncServiceDwonCustomerImage.startDownloadImage(mContext, item.getOriginalPath());
                }
            }
            // The cell is tagged with the owning item so onItemClick can read its control type.
            convertView.setTag(mKpiItemEntity);
            return convertView;
        }

    }

    public class CPRGradeGridViewAdapter extends BaseAdapterEx2<String> implements View.OnClickListener
    {
        /**
         * When set, taps add the tapped value into this field; when null, onClick writes the
         * tapped value to the item.
         */
        private EditText mGradeEditText;
        /**
         * Values drawn as selected, kept apart from the item's stored values and refilled by
         * setHadSelectList.
         */
        private final List<String> mSelectList = new ArrayList<>();
        private boolean mIsSingleChoice = true;   //True为单选，，，false是多选
        /**
         * When true, a tap also toggles the local selection before the value is applied.
         */
        private boolean mkeepStatu = true;
        /**
         * When false, getView shows button text through getPrice and field totals are added as
         * doubles.
         */
        private boolean mIsInteger = true;
        /**
         * Turned on by getView only for types 20 and 21; enables highlighting of the highest
         * grade.
         */
        private boolean isNeedCheckMaLi = false;
        private KpiItemEntity mKpiItemEntity;

        public void cleanSelect()
        {
            mSelectList.clear();
            refresh();
        }

        public CPRGradeGridViewAdapter(Context context, KpiItemEntity entity, List<String> items)
        {
            super(context, R.layout.item_view_only_textview, items);
            mKpiItemEntity = entity;
        }

        @Override
        public View getView(int position, View convertView,  ViewGroup parent, String item)
        {
            // In decimal mode the label is reformatted with getPrice, and that text is what gets
            // compared, shown and stored as the tag.
            if (!mIsInteger)
            {
                item = NumberFormatUtils.getPrice(item);
            }
            final Button button = (Button) convertView.findViewById(R.id.txvCircle);
            button.setOnClickListener(this);
            // A selected button uses the pressed style. An unselected one uses the light-blue
            // style when it is the highest grade being checked, and the plain style otherwise.
            if (mIsSingleChoice) {
                if (mSelectList.indexOf(item) == -1) {
                    button.setTextColor(mContext.getResources().getColor(R.color.presstextcolor2));
                    if (isNeedCheckMaLiAndIsTheMaxMaLi(item)){
                        button.setBackgroundResource(R.drawable.circle_blue_bg_light_blue);
                    } else {
                        button.setBackgroundResource(R.drawable.circle_blue_bg);
                    }
                } else {
                    button.setTextColor(mContext.getResources().getColor(R.color.listnormal));
                    button.setBackgroundResource(R.drawable.circle_blue_click_bg);
                }
            } else {
                if (mSelectList.contains(item)) {
                    button.setTextColor(mContext.getResources().getColor(R.color.listnormal));
                    button.setBackgroundResource(R.drawable.circle_blue_click_bg);
                } else {
                    button.setTextColor(mContext.getResources().getColor(R.color.presstextcolor2));
                    if (isNeedCheckMaLiAndIsTheMaxMaLi(item)){
                        button.setBackgroundResource(R.drawable.circle_blue_bg_light_blue);
                    } else {
                        button.setBackgroundResource(R.drawable.circle_blue_bg);
                    }
                }
            }
            button.setText(item);
            button.setTag(item);
            return convertView;
        }

        /**
         * True only when highlighting is on, the grid has choices, and the context is the work
         * step activity; the per-visit cache then decides whether this grade is the highest.
         */
        private boolean isNeedCheckMaLiAndIsTheMaxMaLi(String checkMaLi) {
            if (!isNeedCheckMaLi) {
                return false;
            }
            if (getOriginaItems() != null && !getOriginaItems().isEmpty()) {
                if (mContext instanceof WorkStepManagerActivity) {
                    return MS170_CustomerDimEntity.SingleVisitCache.getInstance().IsTheMaxMaLi((WorkStepManagerActivity) mContext, checkMaLi);
                } else {
                    // Any other host is logged with its class and treated as not highest.
                    LogEx.e(KpiListViewAdapter.class.getSimpleName(), "检测CPR指标项最高码力将其设置为淡蓝色的功能,理论上只在拜访步骤里开启,但是现在监测到异常情况", mContext.getClass());
                    return false;
                }
            }
            return false;
        }

        public void setIsNeedCheckMaLi(boolean isNeedCheckMaLi) {
            this.isNeedCheckMaLi = isNeedCheckMaLi;
        }

        public void setIsSingle(boolean isSingleChoice)
        {
            mIsSingleChoice = isSingleChoice;
        }

        /**
         * Single choice: tapping the selected value clears it, and tapping another replaces it
         * ("A" then "B" gives [B]). Multi choice toggles membership ([A] and tapping "B" gives [A,
         * B]).
         */
        public void setSelectItemsIndex(String item)
        {
            if (mIsSingleChoice)
            {
                if (mSelectList.contains(item))
                {
                    mSelectList.clear();
                } else
                {
                    mSelectList.clear();
                    mSelectList.add(item);
                }
            } else
            {
                if (mSelectList.contains(item))
                {
                    mSelectList.remove(item);
                } else
                {
                    mSelectList.add(item);
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            // A tap is ignored when the item's precondition fails, leaving both selection and
            // value unchanged.
            if(!checkNodeCondition(mKpiItemEntity)){
                return;
            }
            String selectedItem = (String) v.getTag();
            if(mkeepStatu)
                setSelectItemsIndex(selectedItem);
            if (mGradeEditText != null)
            {
                v.setBackgroundResource(R.drawable.circle_text_view_bg_selector);
                if (mIsInteger)
                {
                    // Integer mode adds the tapped value to the field's number; "5" tapped on a
                    // field showing "7" gives "12", and unparsable text counts as 0.
                    int sub = Utils.obj2int(selectedItem, 0);
                    mGradeEditText.setText(String.valueOf(Utils.obj2int(mGradeEditText.getText(), 0) + sub));
                } else {
                    double sub = Utils.obj2double(selectedItem, 0.0);
                    double editTextScore = Utils.obj2double(mGradeEditText.getText(), 0.0);
                    double totalNum = editTextScore + sub;
                    mGradeEditText.setText(NumberFormatUtils.getPrice(totalNum));
                }
                // Moves the cursor to the end of the new total.
                mGradeEditText.setSelection(mGradeEditText.getText().length());
            } else {
                // Without a grade field, the tapped value is handed to the item and the grid
                // redrawn from the local selection.
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(selectedItem);
                refresh();
            }
        }

        /**
         * Rebinds the grid to the item and adds the item's stored values to the drawn selection
         * before redrawing.
         */
        public void setHadSelectList(KpiItemEntity item, boolean isSingleChoice)
        {
            mKpiItemEntity = item;
            mIsSingleChoice = isSingleChoice;
            mSelectList.addAll(mKpiItemEntity.getHadInputOrChoiceValues());
            refresh();
        }
    }
    /*================================================================================*/

    // ==============================================================================================

    public void setKpiViewParentGroupId(String groupId){
        // Prefix for map keys and reported score IDs. It must be set before any observer fires or
        // condition runs; a null prefix would make keys like "null42".
        this.parentGroupId = groupId;
    }
    /**
     * Tiles with a path open the view/delete menu. The empty placeholder instead sends
     * MSG_WHAT_TAKE_PHOTO_2 with the tapped cell.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String path = ((PhotoPanelEntity) parent.getAdapter().getItem(position)).getOriginalPath();
        if (!TextUtils.isEmpty(path))
        {
            // The cell's tag is the KpiItemEntity set by CPRGridViewAdapter.getView; type 19 marks
            // the door-photo grid.
            KpiItemEntity tag = (KpiItemEntity) view.getTag();
             creteDialogMenu(position,((CPRGridViewAdapter)parent.getAdapter()).getOriginaItems(), tag.getControlType() == 19);
        } else
        {
            Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_2);
            msg.obj = view;
            msg.sendToTarget();
        }
    }

    /**
     * Builds the view/delete menu for one tile. clickIndex indexes into items, the grid adapter's
     * list, which delete edits directly.
     */
    private void creteDialogMenu(final int clickIndex,final List<PhotoPanelEntity> items,final boolean isTakeDoorType)
    {
        AlertDialog.Builder builder = getDialogBuilder();
        builder.setItems(builderContextItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which)
                {
                    case 0:
                        // Opens the image viewer on the whole list, starting at the tapped tile,
                        // with each entry's original path as the image source.
                        ShowBigPicActivity.showImage(mContext,items,clickIndex,new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                            @Override
                            public String getImagePath(PhotoPanelEntity entity) {
                                return entity.getOriginalPath();
                            }
                        });
                        break;
                    case 1:
                        // Deleting the door photo clears it on the activity and asks the handler
                        // to refresh; the tile list is not edited.
                        if(isTakeDoorType)
                        {
                            ((WorkStepManagerActivity)mContext).setTakedDoorPhotoEntity(null);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                            return;
                        }else if(items.isEmpty()){
                            return;
                        }else{
                            // Removes the tapped photo from the grid's list, then signals the
                            // handler so the rows can be rebuilt.
                            items.remove(clickIndex);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                            return;
                        }
                }
                // Reached only after the view action; the delete branches return before this line.
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
}
