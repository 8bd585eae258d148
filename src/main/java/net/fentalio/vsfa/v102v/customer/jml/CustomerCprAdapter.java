/*
 * Binds each dynamic customer attribute entity to a recycled row view and stores the user's input
 * back into that entity. The control type key decides which of the row's widgets is shown: an edit
 * text, an auto-complete dropdown, a group of radio buttons or check boxes, a location panel or a
 * photo strip. Numeric keys select text, number, decimal, date/time and choice controls, and other
 * keys are matched as strings for tree pickers, map, photos and list dropdowns. Each entity caches
 * its choice buttons, dropdown adapter and text watcher, so later binds reuse them. Editability
 * comes from the add/edit mode together with the entity's per-mode flags, and photo taps and
 * deletions are reported to the caller's handler.
 */
package net.fentalio.vsfa.v102v.customer.jml;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV1;
import net.fentalio.vsfa.v003v.component.BasePopupWindow4Tree;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v003v.component.TreePopupWindow;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.cpr.CustomerAddOrEditMode;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v102v.customer.cpr.CheckBoxEx;
import net.fentalio.vsfa.v102v.customer.cpr.RadioButtonEx;
import net.fentalio.vsfa.v104v.work.cpr.HorizonScrollView;

/**
 * Acts as the click listener for dropdown fields and as the checked-change listener for every
 * radio button and check box this adapter inflates.
 */
public class CustomerCprAdapter extends BaseAdapterEx2<CM11_BasiceDataConfigEntity> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Sent when the empty photo placeholder of an editable row is tapped; message.obj carries the
     * tapped ImageView, whose tag is the row's entity.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW = 780;
    /**
     * Sent with no payload after the tapped photo of an entity has been removed.
     */
    public static final int MSG_WHAT_DELETE_INDEX_PHOTO = 781;
    /**
     * Supplied by the caller and receives both photo message codes defined above.
     */
    private final Handler mHandler ;
    /**
     * Fixed at construction. Every editability check combines it with getIsCanBeEditedApp in
     * EditMode or getIsCanBeAddApp in AddMode.
     */
    private final CustomerAddOrEditMode mCurrentAddOrEditMode;
    /**
     * Static and overwritten by every construction; it is used only to size photo thumbnails as a
     * sixth of the screen width.
     */
    public static DisplayMetrics mDisplayMetrics;
    /**
     * Each is created lazily on first use, and the one object is then set on every view it is
     * given to.
     */
    private ViewGroup.LayoutParams mLayoutParams,mLinearLayoutParams;

    /**
     * Built on the first tap of an administrative-region row from that row's tree list, then
     * reused by every later region row in this adapter.
     */
    private TreePopupWindow<StateRegionTreeEntityV1> mStateRegionTree;


    /**
     * Built and reused in the same way as the region popup, but for rows with key CusLS.
     */
    private TreePopupWindow<ProductPinLeiOrFenLeiEntity> mChainStoreTree;
    /**
     * Built and reused in the same way as the region popup, but for rows with key CusQD.
     */
    private TreePopupWindow<ProductPinLeiOrFenLeiEntity> mChannelTree;
    /**
     * Loads the shared display metrics from the context's resources, so thumbnail sizing works as
     * soon as rows are bound.
     */
    public CustomerCprAdapter(Context context, List<CM11_BasiceDataConfigEntity> list, CustomerAddOrEditMode currentAddOrEditMode, Handler handler) {
        super(context, R.layout.customer_cpr_item_jml, list);
        this.mCurrentAddOrEditMode = currentAddOrEditMode;
        CustomerCprAdapter.mDisplayMetrics = context.getResources().getDisplayMetrics();
        mHandler = handler;
    }

    /**
     * A single builder is reused for every photo menu; each call replaces its items and click
     * handler before showing it.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Creates the builder on first call only, using the adapter's context.
     */
    private AlertDialog.Builder getDialogBuild(){
        if(dialogBuilder == null){
            dialogBuilder = new AlertDialog.Builder(mContext);
        }
        return dialogBuilder;
    }

    /**
     * Shows the view/delete menu for a tapped photo thumbnail. The thumbnail's tag is the row
     * entity and its id is the photo's index in getHadTakedPhotos, both set in
     * addLinearLayoutChildView and createImageView.
     */
    private void creteDialogMenu(View targetView) {
        AlertDialog.Builder dialogBuild = getDialogBuild();
        final CM11_BasiceDataConfigEntity entity = (CM11_BasiceDataConfigEntity) targetView.getTag();
        // Computed once before the menu opens, and blocks only the delete action. Example: in
        // EditMode with getIsCanBeEditedApp false, viewing still works but deleting shows a toast.
        boolean setReviewOnly = ((mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && !entity.getIsCanBeEditedApp())
                || (mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !entity.getIsCanBeAddApp()));
        // The index "which" matches builderContextItems: 0 is view and 1 is delete.
        dialogBuild.setItems(builderContextItems, (dialog, which) ->{
        switch (which) {
            case 0:
                // Opens the full-screen viewer on the whole photo list, starting at the tapped
                // index, and maps each photo to its original path.
                List<PhotoPanelEntity> listImages = entity.getHadTakedPhotos();
                if (listImages.size() > 0) {
                    ShowBigPicActivity.showImage(mContext, listImages,targetView.getId(),(PhotoPanelEntity t) ->{
                                return t.getOriginalPath();
                    });
                }
                break;
            case 1:
                // Read-only rows show a toast and return before the explicit dismiss below.
                if(setReviewOnly){
                    ToastEx.makeTextAndShowShort("不可编辑");
                    return;
                }
                // An empty list means there is nothing to delete, so it returns without messaging
                // the handler.
                List<PhotoPanelEntity> hadTakedPhotos = entity.getHadTakedPhotos();
                if(hadTakedPhotos.isEmpty()){
                    return;
                }else {
                    // Deleting removes only the tapped photo, whose id is its list index. The
                    // handler is then told with MSG_WHAT_DELETE_INDEX_PHOTO and no payload.
                    hadTakedPhotos.remove(targetView.getId());
                    mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                }
                break;
            }
            // Reached after a view or a successful delete.
            dialog.dismiss();
        });
        // The menu can be closed with back or an outside tap without choosing an item.
        dialogBuild.setCancelable(true);
        dialogBuild.show();
    }

    /**
     * Order matters: position 0 is view and position 1 is delete, as the switch in creteDialogMenu
     * expects.
     */
    private static final String[] builderContextItems = new String[]{"查看", "删除"};

    /**
     * Each widget's visibility starts as GONE and the label as VISIBLE. Only the branch for this
     * row's type raises its own widget, so a recycled row never keeps showing a widget from a
     * different type it held before.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent, CM11_BasiceDataConfigEntity itemData) {
        // Clears any click listener left on the row view from an earlier bind.
        v.setOnClickListener(null);
        TextView txvLabel = v.findViewById(R.id.txvLabel);
        // A required flag of "1" puts a red asterisk before the label. For example, a required
        // label "Name" shows as "*Name:" with only the asterisk in red.
        if("1".equals(itemData.getIsRequiredFill())){
            SpannableString spanString = new SpannableString("*");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txvLabel.setText(spanString);
            txvLabel.append(itemData.getLableText());
        }else{
            txvLabel.setText(itemData.getLableText());
        }
        // The colon is appended in both cases, after the label text.
        txvLabel.append(":");
        LinearLayout linearLayout = v.findViewById(R.id.linearLayThum);
        HorizonScrollView scrollView = v.findViewById(R.id.scrollView);
        EditTextEx editText = v.findViewById(R.id.edtType);
        MultiAutoCompleteTextView autoCompleteTextView= v.findViewById(R.id.multiAutoCompleteTextView1);
        RadioGroup radioGroup = v.findViewById(R.id.radioGroup1);
        LinearLayout location = v.findViewById(R.id.Layout_location);
        TextView edtLNGLAG = v.findViewById(R.id.edtLNGLAG);
        ImageView imagePoint = v.findViewById(R.id.imagePoint);

        // These defaults are applied to the widgets only after the switch, at the end of the
        // method.
        int edtVsb = View.GONE;
        int autoCompleteVsb = View.GONE;
        int radioVsbility = View.GONE;
        int locationVis = View.GONE;
        int   linearVis = View.GONE;
        int txvVsbility = View.VISIBLE;
        // Numeric type keys are handled directly. Any key that is not handled here falls to the
        // default branch, which switches on the key's string form.
        switch (itemData.getCtlTypeKeyAsInt()) {
            case 1://文本框
            case 12://多行文本框
            // Types 1, 12 and 6 all use the plain edit text and differ only in input type and
            // hint.
            case 6:
            {
                edtVsb = View.VISIBLE;
                // Type 6 gets the number class, 12 the text class with the multi-line flag, and 1
                // the text class.
                // initEditText derives single-line mode from the multi-line bit.
                int inputType = itemData.getCtlTypeKeyAsInt() != 6 ? itemData.getCtlTypeKeyAsInt() != 12 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_NUMBER;
                // Type 6 gets the number hint, while types 1 and 12 get the text hint.
                int hintId = itemData.getCtlTypeKeyAsInt() != 6 ? R.string.info_kpi_input_type_hint_text : R.string.info_kpi_input_type_hint_number;
                initEditText(editText, inputType, hintId, itemData, null);
            }break;

            case 8:
            case 9:
            case 10: {
                edtVsb = View.VISIBLE;
                // The chained ternary maps 8 to the date variation, 9 to the time variation and 10
                // to the normal date-time variation, all within the date-time class.
                int inputType = itemData.getCtlTypeKeyAsInt() != 8 ? itemData.getCtlTypeKeyAsInt() != 9 ? InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL : InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME : InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
                // Date and time rows open a picker on click instead of relying on typing. The
                // mapping of 8, 9 and 10 is repeated for the pattern and the picker type.
                initEditText(editText, inputType, R.string.info_kpi_input_type_hint_date, itemData,new View.OnClickListener(){
                    @Override
                    public void onClick(final View v) {
                        // The picker starts from the first stored value when there is one. The
                        // picked string is written with setText, which fires the text watchers on
                        // the view, including the one initEditText attaches.
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String value) {
                                ((EditText)v).setText(value);
                            }
                        }).setCalendarStringPattern(itemData.getCtlTypeKeyAsInt() == 8?"yyyy-MM-dd":itemData.getCtlTypeKeyAsInt() == 9?"HH:mm":"yyyy-MM-dd HH:mm")
                                .setCalendarStringValue(itemData.getHadInputOrChoiceValues().size()>0?itemData.getHadInputOrChoiceValues().get(0):null)
                                .setPickerType(itemData.getCtlTypeKeyAsInt() == 8? DateTimePicker2.DateTimePickerType.Date:(itemData.getCtlTypeKeyAsInt() == 9? DateTimePicker2.DateTimePickerType.Time : DateTimePicker2.DateTimePickerType.DateTime))
                                .show();
                    }
                });
            }
            break;
            // Type 5 is a single-choice dropdown, built with multi-choice set to false.
            case 5: {
                autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);
                // The tag holds the dropdown adapter from this view's previous bind, so the view
                // is detached from it before rebinding.
                CustomerCprDropdownAdapter autoCompleteTextViewTag = (CustomerCprDropdownAdapter) autoCompleteTextView.getTag();
                if (autoCompleteTextViewTag != null) {
                    autoCompleteTextView.setAdapter(null);
                }
                CustomerCprDropdownAdapter adapter;
                // With no adapter cached on the entity, a new one is bound to this entity and
                // view. The view also gets a click listener that opens the list, an item-click
                // handler and a comma tokenizer.
                if (itemData.getCprDropdownAdapter() == null) {
                    adapter = new CustomerCprDropdownAdapter(mContext);
                    adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), false);
                    autoCompleteTextView.setAdapter(adapter);
                    autoCompleteTextView.setOnClickListener(this);
                    autoCompleteTextView.setOnItemClickListener(adapter);
                    autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                } else {
                    // Otherwise the adapter now on the view is taken and rebound to this entity;
                    // the listeners and tokenizer set earlier stay in place.
                    adapter = (CustomerCprDropdownAdapter) autoCompleteTextView.getAdapter();
                    adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), false);
                }
                //Tag中存放当前的adapter
                autoCompleteTextView.setTag(autoCompleteTextView.getAdapter());
                // Shows the stored single-choice value as the field text.
                autoCompleteTextView.setText(itemData.getSingleChoiceValue());
                autoCompleteVsb = View.VISIBLE;
            }
            break;
            // Type 2 shows radio buttons, one per entry of getChoiceArray.
            case 2://单选
            {
                radioVsbility  = View.VISIBLE;
                // Clears the checked state before the group's children are replaced.
                radioGroup.clearCheck();
                // Drops the previous row's buttons from this recycled group before this row's
                // buttons are added.
                radioGroup.removeAllViews();
                // First bind: one button per choice key. Each button is tagged with its key/value
                // pair, checked when its key equals the stored single-choice key, enabled by the
                // mode flag, and cached on the entity for later binds.
                if(itemData.getChoiceItemViews() == null || itemData.getChoiceItemViews().size() == 0) {
                    for (String key : itemData.getChoiceArray().keySet()) {
                        RadioButtonEx radioView = (RadioButtonEx) mInflater.inflate(R.layout.customer_cpr_item_radio_jml, parent, false);
                        radioView.setRadioInterface(itemData);
                        radioView.setLayoutParams(getLayoutParams());
                        radioView.setText(itemData.getChoiceArray().get(key));
                        radioView.setTag(new KeyValueEntity(key, itemData.getChoiceArray().get(key)));
                        radioView.setChecked(key.equals(itemData.getSingleChoiceKey()));
                        radioView.setOnCheckedChangeListener(this);
                        radioView.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? itemData.getIsCanBeEditedApp() : itemData.getIsCanBeAddApp());
                        radioGroup.addView(radioView);
                        itemData.addChoiceItemView(radioView);
                    }
                }else{
                    // Later binds reuse the cached buttons. The listener is removed while the
                    // checked state is restored, so the restore does not run onCheckedChanged and
                    // rewrite the entity.
                    for(View childViewOrigin:itemData.getChoiceItemViews()){
                        RadioButtonEx childView = (RadioButtonEx) childViewOrigin;
                        KeyValueEntity keyValueEntity = (KeyValueEntity) childViewOrigin.getTag();
                        childView.setTag(keyValueEntity);
                        childView.setOnCheckedChangeListener(null);
                        childView.setChecked(keyValueEntity.getKey().equals(itemData.getSingleChoiceKey()));
                        childView.setOnCheckedChangeListener(this);
                        // Android does not allow a view that already has a parent to be added to
                        // another one. A cached button still attached elsewhere is therefore
                        // copied with the same text and tag, and the copy is not cached.
                        if(childViewOrigin.getParent() == null){
                            radioGroup.addView(childViewOrigin);
                        }else{
                            RadioButtonEx radioView = (RadioButtonEx) mInflater.inflate(R.layout.customer_cpr_item_radio_jml, parent, false);
                            radioView.setRadioInterface(itemData);
                            radioView.setLayoutParams(getLayoutParams());
                            radioView.setText(childView.getText());
                            radioView.setTag(keyValueEntity);
                            radioView.setChecked(keyValueEntity.getKey().equals(itemData.getSingleChoiceKey()));
                            radioView.setOnCheckedChangeListener(this);
                            radioView.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? itemData.getIsCanBeEditedApp() : itemData.getIsCanBeAddApp());
                            radioGroup.addView(radioView);
                        }
                    }
                }
            }
            break;
            // Type 3 shows check boxes in the same group container. A box is checked when
            // getMultiChoiceItemByKey finds its key.
            case 3://多选
                radioVsbility = View.VISIBLE;
                radioGroup.removeAllViews();
                // First bind: one check box per choice key. Each is tagged with its key/value
                // pair, enabled by the mode flag and cached on the entity.
                if (itemData.getChoiceItemViews() == null || itemData.getChoiceItemViews().size() == 0) {
                        for (String key : itemData.getChoiceArray().keySet()) {
                            CheckBoxEx checkBox = (CheckBoxEx) mInflater.inflate(R.layout.customer_cpr_item_check_jml, parent, false);
                            checkBox.setLayoutParams(getLayoutParams());
                            checkBox.setText(itemData.getChoiceArray().get(key));
                            checkBox.setTag(new KeyValueEntity(key, itemData.getChoiceArray().get(key)));
                            checkBox.setCheckBoxInterface(itemData);
                            checkBox.setChecked(itemData.getMultiChoiceItemByKey(key) != null);
                            checkBox.setOnCheckedChangeListener(this);
                            checkBox.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? itemData.getIsCanBeEditedApp() : itemData.getIsCanBeAddApp());
                            radioGroup.addView(checkBox);
                            itemData.addChoiceItemView(checkBox);
                        }
                }else{
                    // Reused check boxes get their checked state by matching their text against
                    // the stored values, while fresh copies below match by key.
                    for(View childViewOrigin:itemData.getChoiceItemViews()){
                        CheckBoxEx checkView = (CheckBoxEx) childViewOrigin;
                        checkView.setTag(childViewOrigin.getTag());
                        checkView.setOnCheckedChangeListener(null);
                        // The listener is removed while setting the state, so restoring does not
                        // report a change back to the entity.
                        checkView.setChecked(itemData.getHadInputOrChoiceValues().contains(checkView.getText().toString()));
                        checkView.setOnCheckedChangeListener(this);

                        if(childViewOrigin.getParent() == null){
                            radioGroup.addView(childViewOrigin);
                        }else{
                            CheckBoxEx checkBox = (CheckBoxEx) mInflater.inflate(R.layout.customer_cpr_item_check_jml, parent, false);
                            checkBox.setLayoutParams(getLayoutParams());
                            checkBox.setText(checkView.getText());
                            checkBox.setTag(childViewOrigin.getTag());
                            checkBox.setCheckBoxInterface(itemData);
                            // The copy is checked by looking up the key of the original box's tag
                            // in the entity's multi-choice items.
                            checkBox.setChecked(itemData.getMultiChoiceItemByKey(((KeyValueEntity) childViewOrigin.getTag()).getKey()) != null);
                            checkBox.setOnCheckedChangeListener(this);
                            checkBox.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? itemData.getIsCanBeEditedApp() : itemData.getIsCanBeAddApp());
                            radioGroup.addView(checkBox);
                        }
                    }
                }
            break;
            // Type 7 is a decimal field. Its input type carries the decimal flag, so initEditText
            // attaches the price-formatting focus listener.
            case 7:
                edtVsb = View.VISIBLE;
                initEditText(editText, InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, itemData, null);
                break;
            // Type 11 is a multi-choice dropdown, set up like type 5 but with the adapter in
            // multi-choice mode (true).
            case 11:
                autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_multi_choice);
                CustomerCprDropdownAdapter autoCompleteTxt2Tag = (CustomerCprDropdownAdapter) autoCompleteTextView.getTag();
                if (autoCompleteTxt2Tag != null) {
                    autoCompleteTextView.setAdapter(null);
                }
                CustomerCprDropdownAdapter adapter2;
                if (itemData.getCprDropdownAdapter() == null) {
                    adapter2 = new CustomerCprDropdownAdapter(mContext);
                    adapter2.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(),true);
                    autoCompleteTextView.setAdapter(adapter2);
                    autoCompleteTextView.setOnClickListener(this);
                    autoCompleteTextView.setOnItemClickListener(adapter2);
                    autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                } else {
                    adapter2 = (CustomerCprDropdownAdapter) autoCompleteTextView.getAdapter();
                    adapter2.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(),true);
                }
                autoCompleteTextView.setTag(autoCompleteTextView.getAdapter());
                // Joins the chosen values with commas and cuts at the last comma. For example,
                // values A and B build "A,B,", the last comma is at index 3, and the field shows
                // "A,B".
                StringBuilder builder = new StringBuilder();
                for(KeyValueEntity entity:itemData.getMultiChoiceKeyValueEntity()){
                    builder.append(entity.getValue()).append(",");
                }
                // With no chosen values the builder is empty, so setText is not called in this
                // branch.
                if(!TextUtils.isEmpty(builder.toString())){
                    int index = builder.toString().lastIndexOf(",");
                    autoCompleteTextView.setText(builder.toString().subSequence(0, index));
                }
                autoCompleteVsb = View.VISIBLE;
                break;
            default:
                // Non-numeric keys are matched by their string value.
                String key = TextUtils.valueOfNoNull(itemData.getCtlTypeKey());
                switch (key){
                    // Organisation picker: tapping it opens a tree dialog titled with the label,
                    // and the choice is stored on the entity.
                    case "ORG"://组织选择控件
                        autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);
                        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog preselects the node for the stored value, or the
                                // logged-in user's organisation id when the stored value has no
                                // node.
                                TreeNode selectedNode = itemData.getTreeNodeMap().get(itemData.getHadInputValue());
                                if (selectedNode == null) {
                                    selectedNode = itemData.getTreeNodeMap().get(VSfaConfig.getLastLoginEntity().getOrgID());
                                }
                                new TreeDialog(mContext, itemData.getLableText(), itemData.getTreeNodeList(),
                                        new TreeDialog.OnTreeNodeClickListener() {
                                            @Override
                                            public void onTreeNodeClick(TreeNode node) {
                                                // The picked node's id and name become the single
                                                // choice, and the field text is then refreshed from
                                                // the entity.
                                                itemData.setSingleChoiceKeyValueEntity(new KeyValueEntity(node.getID(), node.getName()));
                                                autoCompleteTextView.setText(itemData.getInputValueForShow());
                                            }
                                        }).show(selectedNode);
                            }
                        });
                        autoCompleteTextView.setText(itemData.getInputValueForShow());
                        autoCompleteVsb = View.VISIBLE;
                        break;
                    // Map row: the stored value holds coordinates separated by a comma. For
                    // example, "120.1,30.2" shows longitude 120.1 and latitude 30.2. With fewer
                    // than two parts the text is left as it was.
                    case "map"://地图类型
                        if(itemData.getHadInputOrChoiceValues().size()>0){
                            String [] s = itemData.getHadInputOrChoiceValues().get(0).split(",");
                            if(s.length > 1){
                                edtLNGLAG.setText(String.format("经度:%s\n纬度:%s",s[0],s[1]));
                            }
                        }
                        // Tapping the locate icon shows a locating hint and toast and asks the
                        // hosting activity to start locating, so the context must be
                        // CustomerDynamicAddActivity for this cast.
                        imagePoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                edtLNGLAG.setHint("定位中...");
                                ToastEx.show("定位中...");
                                ((CustomerDynamicAddActivity) mContext).beginLocation();
                            }
                        });
                        // On read-only rows the icon is INVISIBLE rather than GONE, so it keeps
                        // its space in the layout.
                        if ((mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && itemData.getIsCanBeEditedApp())
                                || (mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && itemData.getIsCanBeAddApp())) {
                            edtLNGLAG.setEnabled(true);
                            imagePoint.setEnabled(true);
                            imagePoint.setVisibility(View.VISIBLE);
                        } else {
                            edtLNGLAG.setEnabled(false);
                            imagePoint.setEnabled(false);
                            imagePoint.setVisibility(View.INVISIBLE);
                        }
                        locationVis = View.VISIBLE;
                        break;
                    case "pic"://图片类型
                        //判断如果是顾客图像,不显示
                        if(itemData.getFieldName().equals("CustormerImage")){
                            // The customer image field hides its label, and its photo strip stays
                            // hidden because linearVis is not raised.
                            txvVsbility = View.GONE;
                        }else{
                            // All other photo rows rebuild their thumbnail strip from the entity's
                            // photos.
                            addLinearLayoutChildView(linearLayout,itemData);
                            linearVis = View.VISIBLE;
                        }
                        break;
                    // Administrative-region picker, shown as a popup tree anchored under the
                    // tapped field.
                    case "XZQY"://行政区域
                        autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);

                        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The popup is built from the list of the row that opens it first
                                // and then set to leaf-node click mode.
                                if (mStateRegionTree == null) {
                                    mStateRegionTree = new TreePopupWindow<>(mContext, itemData.getListStateRegionTree());
                                    mStateRegionTree.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                                }
                                mStateRegionTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<StateRegionTreeEntityV1>() {

                                    @Override
                                    public void onTreeNodeClick(StateRegionTreeEntityV1 region) {
                                        // The region's TID becomes the key of the stored choice,
                                        // and its name becomes the value.
                                        String tid = region.getTID();
                                        // The popup is created once and shared by every row
                                        // of this type, and this listener is set again for the
                                        // row that opens it. The text is written to the current
                                        // anchor view, not to a view captured when the popup was
                                        // built.
                                        MultiAutoCompleteTextView view = (MultiAutoCompleteTextView) mStateRegionTree.getPopupWindowAnchorView();
                                        view.setText(region.getName());
                                        // Stores the choice in the entity that was captured when
                                        // this row's click listener was set.
                                        itemData.setSingleChoiceKeyValueEntity(new KeyValueEntity(tid, String.valueOf(region.getName())));
                                    }
                                });
                                // The tapped field becomes the popup's anchor, and the listener
                                // above reads that anchor back.
                                mStateRegionTree.showAsDropDown(view);
                            }
                        });
                        autoCompleteTextView.setText(itemData.getInputValueForShow());
                        autoCompleteVsb = View.VISIBLE;
                        break;
                    // Channel picker, following the same pattern as the region picker but with
                    // mChannelTree and the entity's channel list.
                    case "CusQD":
                        autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);

                        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mChannelTree == null) {
                                    mChannelTree = new TreePopupWindow<>(mContext, itemData.getListChannel());
                                    mChannelTree.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                                }
                                mChannelTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {

                                    @Override
                                    public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity entity) {
                                        // The node key and name are stored as the row's single
                                        // choice, and the name is shown in the anchor field.
                                        String key = entity.getKey();
                                        MultiAutoCompleteTextView view = (MultiAutoCompleteTextView) mChannelTree.getPopupWindowAnchorView();
                                        view.setText(entity.getName());
                                        itemData.setSingleChoiceKeyValueEntity(new KeyValueEntity(key, String.valueOf(entity.getName())));
                                    }
                                });
                                mChannelTree.showAsDropDown(view);
                            }
                        });
                        autoCompleteTextView.setText(itemData.getInputValueForShow());
                        autoCompleteVsb = View.VISIBLE;
                        break;
                    // Chain-store picker, following the same pattern as the channel picker but
                    // with mChainStoreTree and the entity's chain-store list.
                    case "CusLS":
                        autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);

                        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mChainStoreTree == null) {
                                    mChainStoreTree = new TreePopupWindow<>(mContext, itemData.getListChainStore());
                                    mChainStoreTree.setClickMode(BasePopupWindow4Tree.ClickMode.LeafNodeOnly);
                                }
                                mChainStoreTree.setOnTreeNodeClickListener(new BasePopupWindow4Tree.OnTreeNodeClickListener<ProductPinLeiOrFenLeiEntity>() {

                                    @Override
                                    public void onTreeNodeClick(ProductPinLeiOrFenLeiEntity entity) {
                                        String key = entity.getKey();
                                        MultiAutoCompleteTextView view = (MultiAutoCompleteTextView) mChainStoreTree.getPopupWindowAnchorView();
                                        view.setText(entity.getName());
                                        itemData.setSingleChoiceKeyValueEntity(new KeyValueEntity(key, String.valueOf(entity.getName())));
                                    }
                                });
                                mChainStoreTree.showAsDropDown(view);
                            }
                        });
                        autoCompleteTextView.setText(itemData.getInputValueForShow());
                        autoCompleteVsb = View.VISIBLE;
                        break;
                    // List-backed keys become a single-choice dropdown. MultiCusJXS and CusJXS are
                    // the exception: they become multi-choice unless one of the three build flags
                    // below is set.
                    case "CusDJ":
                    case "CusLX":
                    case "CusRoute":
                    case "CusRouteSingle":
                    case "MultiCusJXS":
                    case "CusJXS":
                        // Example: CusDJ always takes the single-choice branch. CusJXS takes it
                        // only when a flag is set and otherwise takes the multi-choice branch.
                        if((BuildConfig.IS_DEV_FOR_JMLMP||BuildConfig.IS_DEV_FOR_JMLMP_JXS||BuildConfig.IS_DEV_FOR_JML) || !(key.equals("MultiCusJXS") || key.equals("CusJXS"))){
                            autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);
                            //路线没有可选项时给出提示
                            if (key.equals("CusRoute") || key.equals("CusRouteSingle")) {
                                // A route row with options keeps the dropdown background; with
                                // none, the hint reports that there is no route and the background
                                // is removed.
                                if (itemData.convertCategoryListString2KeyValue().size() > 0) {
                                    autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_single_choice);
                                    autoCompleteTextView.setBackgroundResource(R.drawable.spinner_dropdown_selector);
                                } else {
                                    autoCompleteTextView.setHint("没有可选择的路线");
                                    autoCompleteTextView.setBackgroundDrawable(null);
                                }
                            }
                            // Detaches the adapter left on the recycled view from its previous
                            // bind.
                            CustomerCprDropdownAdapter tag = (CustomerCprDropdownAdapter) autoCompleteTextView.getTag();
                            if (tag != null) {
                                autoCompleteTextView.setAdapter(null);
                            }
                            // Unlike types 5 and 11, this branch reuses the adapter cached on the
                            // entity and rebinds it to this view.
                            CustomerCprDropdownAdapter adapter = itemData.getCprDropdownAdapter();
                            if (adapter == null) {
                                 adapter = new CustomerCprDropdownAdapter(mContext);
                                adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), false);
                                autoCompleteTextView.setAdapter(adapter);
                                autoCompleteTextView.setOnClickListener(this);
                                autoCompleteTextView.setOnItemClickListener(adapter);
                                autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                            } else {
                                adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), false);
                            }
                            autoCompleteTextView.setTag(autoCompleteTextView.getAdapter());
                            autoCompleteTextView.setText(itemData.getSingleChoiceValue());
                        } else{
                        // Multi-choice branch: the adapter is set up in multi-choice mode (true)
                        // and the field shows the chosen values joined by commas.
                        autoCompleteTextView.setHint(R.string.info_kpi_input_type_hint_multi_choice);
                            CustomerCprDropdownAdapter tag = (CustomerCprDropdownAdapter) autoCompleteTextView.getTag();
                            if (tag != null) {
                                autoCompleteTextView.setAdapter(null);
                            }
                            CustomerCprDropdownAdapter adapter = itemData.getCprDropdownAdapter();
                            if (adapter == null) {
                                adapter = new CustomerCprDropdownAdapter(mContext);
                                adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), true);
                                autoCompleteTextView.setAdapter(adapter);
                                autoCompleteTextView.setOnClickListener(this);
                                autoCompleteTextView.setOnItemClickListener(adapter);
                                autoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                            } else {
                                adapter.setCurrentEntityOrCurrentView(itemData, autoCompleteTextView, itemData.convertCategoryListString2KeyValue(), true);
                            }
                            autoCompleteTextView.setTag(autoCompleteTextView.getAdapter());
                            // Uses the same join-and-trim as type 11. An empty list explicitly
                            // clears the field, so a recycled view shows no stale text.
                            List<KeyValueEntity> list = itemData.getMultiChoiceKeyValueEntity();
                            StringBuilder multiStringBuilder = new StringBuilder();
                            for (KeyValueEntity entity : list) {
                                multiStringBuilder.append(entity.getValue()).append(",");
                            }
                            if (TextUtils.isEmpty(multiStringBuilder.toString())) {
                                autoCompleteTextView.setText("");
                            } else {
                                int index = multiStringBuilder.toString().lastIndexOf(",");
                                autoCompleteTextView.setText(multiStringBuilder.toString().subSequence(0, index));
                            }
                        }
                        autoCompleteVsb = View.VISIBLE;
                        break;
                    // String-keyed equivalent of numeric type 1.
                    case "oneLineText":
                         edtVsb = View.VISIBLE;
                        initEditText(editText, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, itemData, null);
                        break;
                    // String-keyed equivalent of numeric type 12. The multi-line flag makes
                    // initEditText allow several lines.
                    case "multiLineText":
                        edtVsb = View.VISIBLE;
                        initEditText(editText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.info_kpi_input_type_hint_text, itemData, null);
                        break;
                // Unknown keys are logged, and every input widget stays hidden, leaving only the
                // label.
                default:
                    LogEx.w("CustomerCprAdapter","未知客户动态属性",itemData.getCtlTypeKey());
                    break;
            }
        }
        // Applies the visibilities chosen above, so widgets from other types are hidden on this
        // recycled row.
        txvLabel.setVisibility(txvVsbility);
        editText.setVisibility(edtVsb);
        autoCompleteTextView.setVisibility(autoCompleteVsb);
        location.setVisibility(locationVis);
        scrollView.setVisibility(linearVis);
        radioGroup.setVisibility(radioVsbility);
        // Last editability pass for the two text widgets. It repeats the focusability initEditText
        // already set, and also enables or disables the widgets.
        if((mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && itemData.getIsCanBeEditedApp())
                || (mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && itemData.getIsCanBeAddApp())){
            autoCompleteTextView.setEnabled(true);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setEnabled(true);
        }else{
            // Read-only rows lose hints and the dropdown background, so they read as plain text.
            autoCompleteTextView.setHint("");
            autoCompleteTextView.setEnabled(false);
            autoCompleteTextView.setBackgroundDrawable(null);
            editText.setHint("");
            editText.setEnabled(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
        return v;
    }

    /**
     * Rebinds the shared edit text to an entity. The old watcher is removed before the text is
     * set, so that text is not reported to the watcher of the row this view showed before. This
     * entity's watcher is attached only after the text is set.
     */
    private void initEditText(EditText editText, int inputtype, int hint_id, CM11_BasiceDataConfigEntity dynamicEntity, View.OnClickListener listener) {
        CustomerCprTextWatcher tag = (CustomerCprTextWatcher) editText.getTag();
        if (tag != null) {
            editText.removeTextChangedListener(tag);
        }
        // Clears any focus the view had before it is rebound to this entity.
        if (editText.isFocusable()){
            editText.clearFocus();
        }
        // A null listener removes the date picker click handler from an earlier bind when the new
        // type is not a date type.
        editText.setOnClickListener(listener);
        editText.setInputType(inputtype);
        // Single-line unless the multi-line bit is set. For example, type 12 and multiLineText
        // allow several lines, while type 1 stays on one line.
        boolean isMultiLineText = (inputtype & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        editText.setSingleLine(!isMultiLineText);
        // Editable rows get focus and the type's hint; read-only rows get neither.
        if((mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && dynamicEntity.getIsCanBeEditedApp())
                ||(mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && dynamicEntity.getIsCanBeAddApp())){
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setHint(hint_id);
        }else{
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setHint("");
        }

        // In add mode, a non-empty default is shown when the entity has no value yet. Because no
        // watcher is attached at this point, showing it does not pass through the watcher.
        if(mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !TextUtils.isEmpty(dynamicEntity.getDefValue())
                && TextUtils.isEmpty(dynamicEntity.getInputValueForShow())) {//如果是新增并且有默认值就显示默认值
            editText.setText(dynamicEntity.getDefValue());
        }
        else{
            editText.setText(dynamicEntity.getInputValueForShow());
        }
        // Places the cursor after the text.
        editText.setSelection(editText.length());
        // One watcher per entity is created lazily and reused. It is rebound to the entity and
        // mode, attached, and stored in the view's tag so the next bind can remove it.
        CustomerCprTextWatcher watcher = dynamicEntity.getEditTextWatcher();
        if(watcher == null){
            watcher = new CustomerCprTextWatcher();
            dynamicEntity.setEditTextWatcher(watcher);
        }
        watcher.setCurrentEntity(dynamicEntity,mCurrentAddOrEditMode);
        editText.addTextChangedListener(watcher);
        editText.setTag(watcher);
        // The decimal flag is checked first because decimal fields also carry the number class. On
        // focus loss, non-blank text is reformatted with NumberUtils.getPrice and the cursor moved
        // to the end.
        if((inputtype & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0){
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        EditText editText = (EditText) v;
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(editText.getText())) {
                            editText.setText(NumberUtils.getPrice(editText.getText()));
                            editText.setSelection(editText.length());
                        }
                    }
                }
            });
        }else if((inputtype & InputType.TYPE_CLASS_NUMBER) != 0){
            // Number-class fields (type 6) are reformatted with NumberUtils.getInt on focus loss.
            // The number class bit does not overlap the text or date-time class values, so text
            // and date rows never match here.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        EditText editText = (EditText) v;
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(editText.getText())) {
                            editText.setText(NumberUtils.getInt(editText.getText()));
                            editText.setSelection(editText.length());
                        }
                    }
                }
            });
        }else{
            // Removes a formatting listener left by an earlier number binding of this view.
            editText.setOnFocusChangeListener(null);
        }
    }

    /**动态填充ScrollView拍照图*/
    private void addLinearLayoutChildView(LinearLayout  layout, CM11_BasiceDataConfigEntity dynamicEntity) {
        // Rebuilds the strip from scratch. Each photo gets a thumbnail whose id is its list index
        // (0, 1, 2 and so on), which the photo menu uses to find and remove it.
        layout.removeAllViews();
        List<PhotoPanelEntity> hadTakedPhotos = dynamicEntity.getHadTakedPhotos();
        for (int i = 0; i < hadTakedPhotos.size(); i++) {
            PhotoPanelEntity info = hadTakedPhotos.get(i);
            String path = info.getOriginalPath();
            ImageView imageView = createImageView(dynamicEntity);
            // A photo with an empty path keeps the add-image background set in createImageView.
            if (!TextUtils.isEmpty(path)) {
                ImageUtils.setImageViewBitmap(imageView, path);
            }
            imageView.setId(i);
            layout.addView(imageView);
            setImageViewClickListener(imageView);
        }
        // With no photos, a single placeholder is added. setId is never called on it, so it keeps
        // View.NO_ID (-1), which the click listener treats as a request to take a photo.
        if (hadTakedPhotos.size() == 0) {
            ImageView imageView = createImageView(dynamicEntity);
            layout.addView(imageView);
            setImageViewClickListener(imageView);
        }
    }

    /**
     * Builds a thumbnail tagged with the row entity and shown on the add-image background; a
     * bitmap, when set, is drawn over that background.
     */
    private ImageView createImageView(CM11_BasiceDataConfigEntity entity) {
        ImageView linearLayoutChild = new ImageView(mContext);
        // Gets the one shared params object. Example: a 1080-pixel-wide screen gives thumbnails
        // 180 pixels wide and 40 dp tall.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) getLinearLayoutParams();
        // Sets the same 24 dp left margin on the shared params each time.
        linearLayoutParams.setMargins(ScreenUtils.dip2px(24),0,0,0);
        linearLayoutChild.setTag(entity);
        linearLayoutChild.setLayoutParams(linearLayoutParams);
        linearLayoutChild.setBackgroundResource(R.drawable.ic_add_image);
        linearLayoutChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return linearLayoutChild;
    }

    /**
     * Full-width, wrap-height params, created once and set on every radio button and check box.
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        if(mLayoutParams == null){
             mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return mLayoutParams;
    }
    /**
     * Reads the static display metrics, so the constructor must have run before this is first
     * called.
     */
    private ViewGroup.LayoutParams getLinearLayoutParams() {
        if(mLinearLayoutParams == null){
            mLinearLayoutParams = new LinearLayout.LayoutParams((mDisplayMetrics.widthPixels /6),ScreenUtils.dip2px(40));
        }
        return mLinearLayoutParams;
    }

    /**
     * Check boxes report their key/value pair on every change, checked or not. Radio buttons
     * report only when they become checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView instanceof CheckBoxEx){
            ((CheckBoxEx) buttonView).setCheckBoxKeyValue((KeyValueEntity)buttonView.getTag());
        }else if(isChecked){
            RadioButtonEx radioButton = (RadioButtonEx) buttonView;
            KeyValueEntity key = (KeyValueEntity) buttonView.getTag();
            radioButton.setCustomerCprKeyValue(key);
            // The parent is the row's radio group, since onCheckedChanged is only set on buttons
            // added to such a group.
            RadioGroup parent = (RadioGroup) radioButton.getParent();
            for(int i=0;i<parent.getChildCount();i++){
               View view = parent.getChildAt(i);
               KeyValueEntity otherKey = (KeyValueEntity) view.getTag();
               // Siblings are unchecked by comparing tag keys, leaving only the button whose key
               // was just chosen checked.
               if(!key.getKey().equals(otherKey.getKey())){
                   ((RadioButtonEx) view).setChecked(false);
               }
            }
        }
    }

    /**
     * Handles taps on the dropdown fields this adapter wired: it opens the list, or shows a toast
     * when the adapter has no entries.
     */
    @Override
    public void onClick(View viewOrigin) {
        if(viewOrigin instanceof MultiAutoCompleteTextView){
            MultiAutoCompleteTextView view = (MultiAutoCompleteTextView) viewOrigin;
            if(view.getAdapter().isEmpty()){
                ToastEx.makeTextAndShowShort("没有数据");
            }else{
                view.showDropDown();
            }
        }
    }

    /**
     * Photo thumbnails and the empty placeholder share this listener and are told apart by view
     * id.
     */
    private void setImageViewClickListener(final ImageView view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View Cview) {
                // Any id other than -1 is a photo index from addLinearLayoutChildView, so the
                // view/delete menu opens.
                if(Cview.getId() != -1){
                    creteDialogMenu(Cview);
                }else{
                    // The placeholder's tag is the row entity, set in createImageView.
                    CM11_BasiceDataConfigEntity tag = (CM11_BasiceDataConfigEntity) view.getTag();
                    if((mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && !tag.getIsCanBeEditedApp())
                            || (mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !tag.getIsCanBeAddApp())){
                        ToastEx.makeTextAndShowShort("不可编辑");
                    }else{
                        // The handler receives the placeholder ImageView as obj, along with the
                        // entity in its tag.
                        Message message = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW);
                        message.obj = view;
                        message.sendToTarget();
                    }
                }
            }
        });
    }
}
