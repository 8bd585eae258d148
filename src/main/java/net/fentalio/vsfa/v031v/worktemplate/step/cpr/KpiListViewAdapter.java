/*
 * Binds each KPI row of a scoring list to the input widgets its control type selects: text,
 * number, date and time pickers, radio or check options, dropdown dialogs, photo grids, web pages,
 * circle-number buttons or quick-score buttons. getView reads the row's KpiItemEntity, sets six
 * visibility values and applies them together, and installs an observer that stores every changed
 * item under parentGroupId plus item id and, inside WorkStepManagerActivity, reports its score.
 * Taking and deleting photos is not done here; those requests go as messages to the Handler passed
 * in. AI OCR results come back through onAiOcrFinalSuccess, which rewrites values across the rows.
 * The two inner adapters run the circle-number and quick-score grids and check the same
 * precondition rules before any score click.
 */
package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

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
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.listener.OnNoRepeatItemClickListener;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ServerConfig;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.WebActivity;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v031v.worktemplate.WorkStepManagerActivity;
import net.fentalio.vsfa.v104v.work.entity.TS05_BLLPicEntity;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.CircleNumberItem;
import net.fentalio.vsfa.v031v.worktemplate.step.cpr.entity.KpiItemEntity;
import net.fentalio.vsfa.v102v.customer.MS170_CustomerDimEntity;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Manager;
import net.fentalio.vsfa.v121v.ai.AI_OCR_Result;
import net.fentalio.vsfa.v121v.ai.OnAiOcrSuccessListener;
import net.fentalio.vsfa.v121v.ai.baidu.BaiduOcrWithPreOcrMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithBatchMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPhotomosaicMode;
import net.fentalio.vsfa.v121v.ai.lanz.LanzOcrWithPreUploadMode;

/**
 * 指标项数据适配器
 */
public class KpiListViewAdapter extends BaseAdapterEx2<KpiItemEntity> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Built on first use in getView and then shared by every required row title, so the red star
     * span is allocated only once per adapter.
     */
    private SpannableString mRequiredSpanString;
    /**
     * Receives the take-photo and delete requests as MSG_WHAT_* messages; this adapter never
     * shoots or removes files itself, it only posts and lets the handler's owner act and refresh.
     */
    private final Handler mHandler;
    //以父分组Id+指标项Id为Key,缓存已评分的指标项
    private Map<String, KpiItemEntity> mCprInputScoreValueMap = new HashMap<>();
    /**
     * Menu labels for a taken photo; creteDialogMenu's switch depends on this order, with index 0
     * meaning view and index 1 meaning delete.
     */
    private static final String[] builderContextItems;
    /**
     * Chooses, for control types 5 and 11, between an inline filtering dropdown (true) and a plain
     * field that opens a choice dialog when tapped (false); it starts false, so the dialog path is
     * the one taken unless it is changed.
     */
    private boolean isEnableDropdownMode = false;
    /**
     * Created lazily by getDialogBuilder and kept, so one builder serves every photo menu; each
     * creteDialogMenu call replaces its items and listener before showing.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * A single instance, full width and wrap height, handed to every radio button and check box
     * this adapter inflates or clones.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Sent when the single-photo camera button is tapped; message.obj is the row's KpiItemEntity,
     * taken from the button tag set in getView.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON = 779;
    /**
     * Sent when a blank placeholder cell of a photo grid is tapped; message.obj is the tapped cell
     * view, not the entity.
     */
    public static final int MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW = 780;
    /**
     * Sent with no payload after a photo, or the door photo, has been removed, so the handler side
     * can redraw.
     */
    public static final int MSG_WHAT_DELETE_INDEX_PHOTO = 781;
    static {
        builderContextItems = new String[]{"查看", "删除"};
    }

    /**
     * Every row is inflated from work_kpi_item_sfa; the handler must not be null, since the photo
     * and delete paths post to it without any check.
     */
    public KpiListViewAdapter(Context context, List<KpiItemEntity> list, Handler handler) {
        super(context, R.layout.work_kpi_item_sfa, list);
        this.mHandler = handler;
    }

    /**
     * Changes the list in place. Example with an image max of 3: two shot photos, the last having
     * a path and 2 < 3, get a blank entry appended as the tap-to-shoot cell; three shot photos, or
     * a list already ending in a blank entry, are left alone; an empty list always gets one blank
     * entry.
     */
    private void changeAdapterData(KpiItemEntity kpiItemEntity, List<PhotoPanelEntity> list) {
        //列表为空,或最后一张已拍摄且未达到最大拍摄数量时,追加一个空的占位项用于继续拍照
        if (list.size() == 0 || (!TextUtils.isEmpty(list.get(list.size() - 1).getOriginalPath()) && list.size() < kpiItemEntity.getTakePhotoOnlyOptions().getImageMaxTakeCount()))
            list.add(list.size(), new PhotoPanelEntity());
    }

    /**
     * Returns whether the item's precondition allows a score click, and shows a dialog explaining
     * the rule when it does not; both inner adapters call it first in their click handlers.
     */
    private boolean checkNodeCondition(KpiItemEntity kpiItem) {
        KpiItemEntity.PreCondition preCondition = kpiItem.getPreCondition();
        // A type of "and" requires every listed item to have a score; any other non-empty type is
        // handled as "or", requiring at least one.
        String cnd = preCondition.type;
        // With no type, no items in this adapter or an empty condition list, the check passes at
        // once.
        if (!TextUtils.isEmpty(cnd) && getOriginaItems() != null && getOriginaItems().size() > 0 && preCondition.coditions != null && preCondition.coditions.size() > 0) {
            boolean result = true;
            // Two lookups over all items of this adapter, id to name and name to id, so a
            // condition entry may refer to an item either way; if names repeat, the later item
            // wins in the name map.
            Map<String, String> idmap = new HashMap<>();
            Map<String, String> nmap = new HashMap<>();
            for (KpiItemEntity k : getOriginaItems()) {
                idmap.put(k.getItemID(), k.getItemName());
                nmap.put(k.getItemName(), k.getItemID());
            }
            // Each entry becomes a parentGroupId+itemID key; entries matching neither an id nor a
            // name are skipped, so a list with no resolvable entries leaves result at true.
            for (String s : preCondition.coditions) {
                String id = null;
                if (idmap.containsKey(s)) {
                    id = parentGroupId + s;
                } else if (nmap.containsKey(s)) {
                    id = parentGroupId + nmap.get(s);
                } else {
                    continue;
                }
                // Scores come only from items whose observer has fired, so an item never changed
                // counts as 0. Example with entries A at 0 and B at 2: "or" sets false at A, then
                // true at B and stops; "and" stops at A with false.
                KpiItemEntity kpiItemEntity = mCprInputScoreValueMap.get(id);
                double score = kpiItemEntity != null ? kpiItemEntity.getItemSelfScore() : 0;
                if ("and".equals(cnd)) {
                    if (score == 0) {
                        result = false;
                        break;
                    }
                } else {
                    if (score > 0) {
                        result = true;
                        break;
                    } else {
                        // In "or" mode each unscored entry leaves result false until a later
                        // scored entry turns it true and ends the loop.
                        result = false;
                    }
                }
            }
            // On failure the resolvable entries are listed one per line by item name, followed by
            // the rule that was broken, and shown in an OK dialog.
            if (!result) {
                StringBuilder sb = new StringBuilder();
                for (String s : preCondition.coditions) {
                    String v = idmap.get(s);
                    if (!TextUtils.isEmpty(v)) {
                        // An id is replaced by its item name; a name already known to the name map
                        // is kept unchanged; anything else is left out of the message.
                        s = v;
                    } else if (TextUtils.isEmpty(nmap.get(s))) {
                        continue;
                    }
                    sb.append(s);
                    sb.append("\n");
                }
                showErrorCondition("and".equals(cnd) ? (sb.toString() + "\n其中每一项分值必须有分值") : (sb.toString() + "\n其中至少有一项有分值"));
            }
            return result;
        }
        return true;
    }

    /**
     * Shows the view/delete menu for a taken photo at clickIndex; items is the photo grid
     * adapter's own list and entity is the row's KpiItemEntity.
     */
    private void creteDialogMenu(final int clickIndex, final List<PhotoPanelEntity> items, final KpiItemEntity entity) {
        // Control type 19 is the door photo, which is held by WorkStepManagerActivity rather than
        // in items, so its deletion goes through the activity instead of the list.
        final boolean isTakeDoorType = (entity.getControlType() == 19);
        AlertDialog.Builder dialogBuilder = getDialogBuilder();
        dialogBuilder.setItems(builderContextItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 查看
                        // Opens the full-screen viewer over the whole list starting at the tapped
                        // index, reading each entry's original path as the image source.
                        ShowBigPicActivity.showImage(mContext
                                , items
                                , clickIndex
                                , new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                    @Override
                                    public String getImagePath(PhotoPanelEntity photoPanelEntity) {
                                        return photoPanelEntity.getOriginalPath();
                                    }
                                });
                        break;
                    case 1:// 删除
                        if (isTakeDoorType) {
                            ((WorkStepManagerActivity) mContext).setTakedDoorPhotoEntity(null);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                            return;
                        } else {
                            // Guards the removal against an empty list; clickIndex is the grid
                            // position, so it indexes this same list.
                            if (items.isEmpty())
                                return;
                            // Removing from the grid adapter's list changes what the grid shows
                            // once the handler redraws in response to the delete message.
                            items.remove(clickIndex);
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                            // Drops cached auto-score data for this item and visit, so recognition
                            // results tied to the removed photo are not reused.
                            if (mContext instanceof WorkStepManagerActivity)
                                AI_OCR_Manager.clearAutoScoreCachedInfo(entity, ((WorkStepManagerActivity) mContext).getVisitRecordId());
                            // In PRE_UPLOAD mode, with AI auto scoring on and AI enabled for this
                            // item, recognition is started again at once over the remaining
                            // photos.
                            if(mContext instanceof WorkStepManagerActivity
                                    && "PRE_UPLOAD".equals(AI_OCR_Manager.getAiOcrMode())
                                    && AI_OCR_Manager.isEnableAiOcr4AutoScore()
                                    && entity.getTakePhotoOnlyOptions().isEnableAI()){
                                    onAiOcrButtonClick(entity);
                            }
                        }
                        break;

                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(true);
        // Each show builds and displays a new dialog from the shared builder with the items and
        // listener just set.
        dialogBuilder.show();
    }

    /**
     * Lazily creates the builder on mContext and reuses it afterwards; callers must set their
     * items and listener before every show.
     */
    private AlertDialog.Builder getDialogBuilder() {
        if(dialogBuilder == null){
            dialogBuilder = new AlertDialog.Builder(mContext);
        }
        return dialogBuilder;
    }

    private ViewGroup.LayoutParams getLayoutParams() {
        if(mLayoutParams == null){
            mLayoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return mLayoutParams;
    }

    /**
     * Binds one KPI row: resets state left on a recycled row, shows the title, sets up the photo
     * controls, then builds the widget for the control type and applies visibility; clicks and
     * changes flow back through the observer, onClick, onItemClick, onCheckedChanged and the inner
     * adapters.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup, final KpiItemEntity item) {

        // A recycled row that still holds focus, typically on an EditText, loses it before
        // rebinding, so focus does not carry over to the next item shown in that row.
        if (view != null) {
            if(view.hasFocus()){
                view.clearFocus();
            }
        }

        //清除复用条目上残留的点击监听
        view.setOnClickListener(null);

        // Each bind replaces the item's observer; onInvalidated simply calls onChanged, so both
        // kinds of notification store and report the item the same way.
        item.setDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Keyed by parentGroupId plus item id, the same key checkNodeCondition builds; if
                // setKpiViewParentGroupId was never called the keys begin with "null" through
                // string concatenation.
                mCprInputScoreValueMap.put(parentGroupId + item.getItemID(), item);
                // the daily-work form (v105v) shows the same rows and keeps no visit score
                if (mContext instanceof WorkStepManagerActivity)
                    ((WorkStepManagerActivity) mContext).reportScore(parentGroupId + item.getItemID(), item.getItemSelfScore(), "kpiAdapter");
            }

            @Override
            public void onInvalidated() {
                onChanged();
            }
        });

        TextView titleTextView = ((TextView) view.findViewById(R.id.txvTitle));
        // Drawables are cleared because the title view may come from a recycled row.
        titleTextView.setCompoundDrawables(null, null, null, null);
        titleTextView.setText(item.getItemName());
        // Required items get the red star appended after their name.
        if (item.isRequired()) {
            if(mRequiredSpanString == null){
                mRequiredSpanString = new SpannableString("*");
                mRequiredSpanString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleTextView.append(mRequiredSpanString);
        }
        ImageButton photoImgBtn = (ImageButton) view.findViewById(R.id.btnTakePhoto);
        TextView photoTxv = (TextView) view.findViewById(R.id.txvPhotoCount);
        GridView mGridView = (GridView) view.findViewById(R.id.cpr_item_photo_grid_view);
        LinearLayout mLinear1 = (LinearLayout) view.findViewById(R.id.linear1);
        EditTextEx mEditTextDigit = (EditTextEx) view.findViewById(R.id.editText2);
        GridView mGridView2 = (GridView) view.findViewById(R.id.gridView2);
        // Max length is cleared on the shared digit field; the circle-number case sets it again
        // for its own input.
        mEditTextDigit.setMaxLength(null);


        //快速输入部分
        LinearLayout mQuickInputLayout = (LinearLayout) view.findViewById(R.id.cpr_item_quick_input_layout);
        Button mCleanBtn = (Button) view.findViewById(R.id.btnClean);
        GridView mQuickInputGrid = (GridView) view.findViewById(R.id.cpr_item_quick_input_grid_view);

        // The tag lets onClick put this item into the take-photo message.
        photoImgBtn.setTag(item);
        // isCapture selects the photo UI: control type 4 gets a grid of shots, any other capture
        // type gets a single camera button with a count badge; non-capture rows hide all three.
        if (item.isCapture()) {
            if (item.getControlType() == 4) {
                //当为多张拍照时，恢复已拍摄的相片
                List<PhotoPanelEntity> items = item.getHadTakedPhotos();
                // Makes sure a blank tap-to-shoot cell exists when there is room for more photos.
                changeAdapterData(item, items);

                // Clearing the adapter whenever one is tagged makes getAdapter return null below,
                // so a new grid adapter bound to this item's list is made on every bind and stored
                // in the tag.
                GridViewPhotosAdapter mGridViewPhotosAdapter = (GridViewPhotosAdapter) mGridView.getTag();
                if (mGridViewPhotosAdapter != null) {
                    mGridView.setAdapter(null);
                }
                mGridViewPhotosAdapter = (GridViewPhotosAdapter) mGridView.getAdapter();
                if (mGridViewPhotosAdapter == null) {
                    mGridViewPhotosAdapter = new GridViewPhotosAdapter(mContext, item, items);
                    mGridView.setTag(mGridViewPhotosAdapter);
                }
                mGridView.setAdapter(mGridViewPhotosAdapter);
                // Grid taps go to onItemClick, which opens the photo menu for a shot or asks the
                // handler to shoot for the blank cell.
                mGridView.setOnItemClickListener(this);
                mGridView.setVisibility(View.VISIBLE);
                photoImgBtn.setVisibility(View.GONE);
                photoTxv.setVisibility(View.GONE);

                // The camera button hidden just above is reused as an AI button that starts OCR on
                // this item's photos; it appears only inside WorkStepManagerActivity with AI auto
                // scoring on and AI enabled for the item.
                if(mContext instanceof WorkStepManagerActivity && AI_OCR_Manager.isEnableAiOcr4AutoScore() && item.getTakePhotoOnlyOptions().isEnableAI()){
                    photoImgBtn.setVisibility(View.VISIBLE);
                    photoImgBtn.setImageResource(R.drawable.ic_ai);
                    photoImgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAiOcrButtonClick(item);
                        }
                    });
                }
            } else {
                mGridView.setVisibility(View.GONE);
                photoImgBtn.setVisibility(View.VISIBLE);
                // onClick turns a tap into MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON carrying the
                // item tagged above.
                photoImgBtn.setOnClickListener(this);
                photoImgBtn.setImageResource(R.drawable.ic_take_photo);

                // The badge shows the number of shot photos, e.g. "2" for two; it is hidden at
                // zero.
                if (item.getHadTakedPhotos().size() > 0) {
                    photoTxv.setText(String.valueOf(item.getHadTakedPhotos().size()));
                    photoTxv.setVisibility(View.VISIBLE);
                } else {
                    photoTxv.setVisibility(View.GONE);
                }
            }
        } else {
            mGridView.setVisibility(View.GONE);
            photoImgBtn.setVisibility(View.GONE);
            photoTxv.setVisibility(View.GONE);
        }

        // The shared text field is reset on every bind, with no max length and no drawables,
        // before a case below applies its own settings.
        EditTextEx mExitText = (EditTextEx) view.findViewById(R.id.editText1);
        mExitText.setMaxLength(null);
        mExitText.setCompoundDrawables(null, null, null, null);

        RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        WebView mWebView = (WebView) view.findViewById(R.id.webView);
        // Option buttons left from the previous item are removed before this item's are added.
        mRadioGroup.removeAllViews();
        MultiAutoCompleteTextView mDropdown = (MultiAutoCompleteTextView) view.findViewById(R.id.multiAutoCompleteTextView1);

        // Every case assigns all six visibility values, which are applied together after the
        // switch, so at most one widget group is visible per row.
        int itemControlType = item.getControlType();
        int inputVisibility;
        int dropdownVisibility;
        int optionVisibility;
        int webViewVisibility;
        int numVisibility;
        int quickInputVisibility;
        switch (itemControlType) {
            case -1://控件类型无法转换为Int
                // -1 marks a control type string that could not be parsed as an int; it is logged
                // and every group stays hidden.
                LogEx.e("GetKpiItemView", "ControlTypeString无法转换为Int类型", item.getControlTypeString());
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                break;
            case 1:
                //fill text value
                mExitText.setMaxLength(200);
                initEditText(mExitText, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, item, true, null);

                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                break;
            case 6:
                // Integers, limited to 9 characters.
                mExitText.setMaxLength(9);
                initEditText(mExitText, InputType.TYPE_CLASS_NUMBER, R.string.info_kpi_input_type_hint_number, item, true, null);

                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                break;
            case 7:
                // Decimals, limited to 12 characters, with the number of decimal places taken from
                // the lessee setting.
                mExitText.setMaxLength(12);
                mExitText.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                initEditText(mExitText, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, item, true, null);

                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                break;
            case 2: {//单选时
                // Clears any checked state before the group is filled for this item.
                mRadioGroup.clearCheck();
                // Buttons are built from the choice array only once per item and cached on the
                // entity; later binds reuse the cached ones.
                if (item.getChoiceItemViews() == null || item.getChoiceItemViews().size() == 0) {
                    for (String itemText : item.getChoiceArray()) {
                        RadioButton radioButton = (RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, viewGroup, false);
                        radioButton.setLayoutParams(getLayoutParams());
                        radioButton.setText(itemText);
                        // The id is the text's hash so that check(value.hashCode()) below can
                        // select the stored value; e.g. the choice "A" gets "A".hashCode() as its
                        // id.
                        radioButton.setId(radioButton.getText().toString().hashCode());
                        radioButton.setTag(item);
                        // The checked state is set before the listener is attached, so restoring
                        // it does not reach onCheckedChanged.
                        radioButton.setChecked(item.getHadInputOrChoiceValues().contains(radioButton.getText().toString()));
                        radioButton.setOnCheckedChangeListener(this);

                        item.addChoiceItemView(radioButton);
                        mRadioGroup.addView(radioButton);
                    }
                } else {
                    for (View view1 : item.getChoiceItemViews()) {
                        RadioButton radioButton = (RadioButton) view1;
                        radioButton.setTag(item);
                        // The listener is removed while restoring the state, so the restore is not
                        // recorded as a user's toggle.
                        radioButton.setOnCheckedChangeListener(null);
                        radioButton.setChecked(item.getHadInputOrChoiceValues().contains(radioButton.getText().toString()));
                        radioButton.setOnCheckedChangeListener(this);
                        // A View can have only one parent, so a cached button still attached to
                        // another row's group is copied into a new button for this group instead
                        // of being moved.
                        if (view1.getParent() != null) {
                            RadioButton radioButton_clone = (RadioButton) mInflater.inflate(R.layout.work_kpi_item_radio, viewGroup, false);
                            radioButton_clone.setLayoutParams(getLayoutParams());
                            radioButton_clone.setText(radioButton.getText());
                            radioButton_clone.setId(radioButton_clone.getText().toString().hashCode());
                            radioButton_clone.setTag(item);
                            radioButton_clone.setChecked(item.getHadInputOrChoiceValues().contains(radioButton_clone.getText().toString()));
                            radioButton_clone.setOnCheckedChangeListener(this);
                            mRadioGroup.addView(radioButton_clone);
                        } else
                            mRadioGroup.addView(view1);
                    }
                }
                // Selects the first stored value through its hashed id, keeping the group's single
                // checked state in line with the item.
                if (item.getHadInputOrChoiceValues().size() > 0) {
                    mRadioGroup.check(item.getHadInputOrChoiceValues().get(0).hashCode());
                }

                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.VISIBLE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 3: {//多选时
                // Same caching and cloning as the radio case; check boxes get no ids because the
                // group's check call is not used for them.
                if (item.getChoiceItemViews() == null || item.getChoiceItemViews().size() == 0) {
                    for (String itemText : item.getChoiceArray()) {
                        CheckBox mCheckBox = (CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, viewGroup, false);
                        mCheckBox.setLayoutParams(getLayoutParams());
                        mCheckBox.setText(itemText);
                        mCheckBox.setTag(item);
                        mCheckBox.setChecked(item.getHadInputOrChoiceValues().contains(mCheckBox.getText().toString()));
                        mCheckBox.setOnCheckedChangeListener(this);

                        item.addChoiceItemView(mCheckBox);
                        mRadioGroup.addView(mCheckBox);
                    }
                } else {
                    for (View view1 : item.getChoiceItemViews()) {
                        CheckBox mCheckBox = (CheckBox) view1;
                        mCheckBox.setTag(item);
                        mCheckBox.setOnCheckedChangeListener(null);
                        mCheckBox.setChecked(item.getHadInputOrChoiceValues().contains(mCheckBox.getText().toString()));
                        mCheckBox.setOnCheckedChangeListener(this);
                        if (view1.getParent() != null) {
                            CheckBox mCheckBox_clone = (CheckBox) mInflater.inflate(R.layout.work_kpi_item_checkbox, viewGroup, false);
                            mCheckBox_clone.setLayoutParams(getLayoutParams());
                            mCheckBox_clone.setText(mCheckBox.getText());
                            mCheckBox_clone.setTag(item);
                            mCheckBox_clone.setChecked(item.getHadInputOrChoiceValues().contains(mCheckBox_clone.getText().toString()));
                            mCheckBox_clone.setOnCheckedChangeListener(this);
                            mRadioGroup.addView(mCheckBox_clone);
                        } else
                            mRadioGroup.addView(view1);

                    }
                }

                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.VISIBLE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 5:
                //fill list data
                mDropdown.setHint(R.string.info_kpi_input_type_hint_single_choice);

                // Dropdown mode uses a filtering field with its own adapter; the other mode shows
                // a plain field with an arrow that opens a choice dialog.
                if (isEnableDropdownMode) {
                    mDropdown.setBackgroundResource(R.drawable.spinner_dropdown_selector);
                    mDropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (mDropdown.getAdapter() == null) {
                        KpiDropdownAdapter adpter = new KpiDropdownAdapter(mContext);
                        // On a recycled row the existing adapter is repointed at this field and
                        // item instead of being replaced; false marks single choice.
                        adpter.setCurrentViewAndEntity(mDropdown, item, false);
                        mDropdown.setAdapter(adpter);
                        mDropdown.setOnClickListener(this);
                        // Picks from the list go through OnNoRepeatItemClickListener with the
                        // adapter, and CommaTokenizer splits the text into comma-separated tokens
                        // for completion.
                        mDropdown.setOnItemClickListener(new OnNoRepeatItemClickListener(0, adpter));
                        mDropdown.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {
                        ((KpiDropdownAdapter) mDropdown.getAdapter()).setCurrentViewAndEntity(mDropdown, item, false);
                    }
                } else {
                    // Dialog mode: no background, a right arrow, and the first stored value as
                    // text.
                    mDropdown.setBackgroundResource(0);
                    mDropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                    mDropdown.setText(item.getHadInputOrChoiceValues().size() > 0 ? item.getHadInputOrChoiceValues().get(0) : null);
                    mDropdown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The current value is passed in so the dialog can mark it.
                            String old_result = item.getHadInputOrChoiceValues().size() > 0 ? item.getHadInputOrChoiceValues().get(0) : null;
                            MessageUtils.showSingleChoiceListDialog(mContext,
                                    item.getItemName(),
                                    item.getChoiceArray(),
                                    old_result,
                                    new MessageUtils.OnItemEqualsListener<String>() {
                                        @Override
                                        public boolean equals(String o, String isRemoved) {
                                            return o.equals(isRemoved);
                                        }
                                    },
                                    new MessageUtils.OnSingleItemsSelectedListener<String>() {
                                        @Override
                                        public void OnSingleItemsSelected(String result) {
                                            // A blank or whitespace pick clears the item;
                                            // otherwise its values become a one-entry list holding
                                            // the pick.
                                            if (TextUtils.isEmptyOrOnlyWhiteSpace(result)) {
                                                item.setHadInputOrChoiceValues(null);
                                                mDropdown.setText(null);
                                            } else {
                                                item.setHadInputOrChoiceValues(new ArrayList<String>(Collections.singletonList(result)));
                                                mDropdown.setText(result);
                                            }
                                        }
                                    });
                        }
                    });
                }

                inputVisibility = View.GONE;
                dropdownVisibility = View.VISIBLE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                break;
            case 11: {//下拉多选时
                mDropdown.setHint(R.string.info_kpi_input_type_hint_multi_choice);

                if (isEnableDropdownMode) {
                    mDropdown.setBackgroundResource(R.drawable.spinner_dropdown_selector);
                    mDropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    if (mDropdown.getAdapter() == null) {
                        KpiDropdownAdapter adpter = new KpiDropdownAdapter(mContext);
                        adpter.setCurrentViewAndEntity(mDropdown, item, true);
                        mDropdown.setAdapter(adpter);
                        mDropdown.setOnClickListener(this);
                        mDropdown.setOnItemClickListener(new OnNoRepeatItemClickListener(0, adpter));
                        mDropdown.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    } else {
                        ((KpiDropdownAdapter) mDropdown.getAdapter()).setCurrentViewAndEntity(mDropdown, item, true);
                    }
                } else {
                    mDropdown.setBackgroundResource(0);
                    mDropdown.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
                    // Stored values are shown joined by a comma and two spaces, e.g. ["A", "B"]
                    // shows "A,  B".
                    mDropdown.setText(android.text.TextUtils.join(",  ", item.getHadInputOrChoiceValues()));
                    mDropdown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageUtils.showMultiChoiceListDialog(mContext,
                                    item.getItemName(),
                                    item.getChoiceArray(),
                                    item.getHadInputOrChoiceValues(),
                                    new MessageUtils.OnItemEqualsListener<String>() {
                                        @Override
                                        public boolean equals(String o, String isRemoved) {
                                            return o.equals(isRemoved);
                                        }
                                    },
                                    new MessageUtils.OnMultiItemsSelectedListener<String>() {
                                        @Override
                                        public void OnMultiItemsSelected(List<String> result) {
                                            // The dialog's result list replaces the item's values
                                            // outright.
                                            item.setHadInputOrChoiceValues(result);
                                            mDropdown.setText(android.text.TextUtils.join(",  ", result));
                                        }
                                    });
                        }
                    });
                }

                inputVisibility = View.GONE;
                dropdownVisibility = View.VISIBLE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 10: {
                // Picker fields are not focusable, so typing is off and a tap opens the picker;
                // the picked text is written into the field, where the watcher attached by
                // initEditText sees the change.
                initEditText(mExitText, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL, R.string.info_kpi_input_type_hint_datetime, item, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The picker starts from the stored value, read with the same "yyyy-MM-dd
                        // HH:mm" pattern it uses to write the result.
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String valueString) {
                                ((EditText)v).setText(valueString);
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd HH:mm").setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull()).setPickerType(DateTimePicker2.DateTimePickerType.DateTime).show();
                    }
                });
                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 8: {
                // Date only, with the "yyyy-MM-dd" pattern; otherwise the same as the date-time
                // case.
                initEditText(mExitText, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, R.string.info_kpi_input_type_hint_date, item, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String valueString) {
                                ((EditText)v).setText(valueString);
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd").setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
                    }
                });

                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 9: {
                // Time only, with the "HH:mm" pattern; otherwise the same as the date-time case.
                initEditText(mExitText, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME, R.string.info_kpi_input_type_hint_time, item, false, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener() {
                            @Override
                            public void onDateTimePicked(Calendar calendar, String valueString) {
                                ((EditText)v).setText(valueString);
                            }
                        }).setCalendarStringPattern("HH:mm").setCalendarStringValue(item.getHadInputOrFirstChoiceValuesOrNull()).setPickerType(DateTimePicker2.DateTimePickerType.Time).show();
                    }
                });
                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 12: {
                mExitText.setMaxLength(200);
                // The multi-line flag is passed, so initEditText turns single-line mode off
                // for this field.
                initEditText(mExitText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        , R.string.info_kpi_input_type_hint_text, item, true, null);
                inputVisibility = View.VISIBLE;
                dropdownVisibility = View.GONE;
                numVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
            }
            break;
            case 4: {//多张拍照,照片区域已在上方处理
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                numVisibility = View.GONE;
                break;
            }
            case 13: {//点击按钮弹出网页
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                numVisibility = View.GONE;
                webViewVisibility = View.GONE;

                // The camera button is reused as a cloud button that opens the item's URL in
                // WebActivity, resolved against the web service address by ServerConfig.
                photoImgBtn.setVisibility(View.VISIBLE);
                photoImgBtn.setImageResource(R.drawable.ic_click_cloud);
                photoImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String takedDoorPhotoUrl = item.getUrlFromItemData();
                        // When no URL can be parsed from the item data, only a long toast with the
                        // raw data is shown.
                        if (takedDoorPhotoUrl == null) {
                            ToastEx.makeTextAndShowLong("无法正确解析待弹窗网页地址:\n" + item.getItemData());
                        } else {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("url", ServerConfig.getWebServiceUrl(mContext, takedDoorPhotoUrl));
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            }
            case 19: {//门头照
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                numVisibility = View.GONE;
                webViewVisibility = View.GONE;

                // The door photo comes from WorkStepManagerActivity; in any other context, or with
                // no photo yet, the grid shows a single blank cell to tap.
                TS05_BLLPicEntity takedPhotoEntity = null;
                String takedPhotoUrl = null;
                if (mContext instanceof WorkStepManagerActivity) {
                    takedPhotoEntity = ((WorkStepManagerActivity) mContext).getTakedDoorPhotoEntity();
                    if (takedPhotoEntity != null) {
                        takedPhotoUrl = takedPhotoEntity.getPhotocURL();
                    }
                }

                // Always a one-entry list, so the grid holds at most one door photo.
                List<PhotoPanelEntity> items = new ArrayList<>();
                PhotoPanelEntity photoPanelEntity = new PhotoPanelEntity();
                if (!TextUtils.isEmpty(takedPhotoUrl))
                    photoPanelEntity.setOriginalPath(takedPhotoUrl);
                items.add(photoPanelEntity);

                GridViewPhotosAdapter mGridViewPhotosAdapter = (GridViewPhotosAdapter) mGridView.getTag();
                if (mGridViewPhotosAdapter != null) {
                    mGridView.setAdapter(null);
                }
                mGridViewPhotosAdapter = (GridViewPhotosAdapter) mGridView.getAdapter();
                if (mGridViewPhotosAdapter == null) {
                    mGridViewPhotosAdapter = new GridViewPhotosAdapter(mContext, item, items);
                    mGridView.setTag(mGridViewPhotosAdapter);
                }
                mGridView.setAdapter(mGridViewPhotosAdapter);
                mGridView.setOnItemClickListener(this);
                mGridView.setVisibility(View.VISIBLE);
                photoImgBtn.setVisibility(View.GONE);
                photoTxv.setVisibility(View.GONE);

                break;
            }
            case 14: {//内嵌网页
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                numVisibility = View.GONE;
                quickInputVisibility = View.GONE;

                // The web view is shown inside the row; when no URL can be parsed, the raw item
                // data is loaded as an HTML message instead.
                webViewVisibility = View.VISIBLE;
                String webPageUrl = item.getUrlFromItemData();
                if (webPageUrl == null) {
                    mWebView.loadData("无法正确解析内嵌网页地址:" + item.getItemData()
                            , "text/html; charset=UTF-8", null);
                } else {
                    WebSettings webSettings = mWebView.getSettings();
                    // JavaScript is enabled, and a plain WebViewClient is set so that page
                    // navigation stays inside this WebView rather than going to an outside
                    // browser.
                    webSettings.setJavaScriptEnabled(true);
                    mWebView.loadUrl(TextUtils.valueOfNoNull(ServerConfig.getWebServiceUrl(mContext, webPageUrl)));
                    mWebView.setWebViewClient(new WebViewClient());
                }


            }
            break;
            case 15:
            case 18: {//圆形数字:15为整数,18为小数
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                numVisibility = View.VISIBLE;
                // As with the photo grid, clearing the tagged adapter makes a new circle-number
                // adapter get built on every bind.
                if (mGridView2.getTag() != null) {
                    mGridView2.setAdapter(null);
                }
                CircleNumberAdapter mCircleNumberAdapter = (CircleNumberAdapter) mGridView2.getAdapter();
                if (mCircleNumberAdapter == null) {
                    mCircleNumberAdapter = new CircleNumberAdapter(mContext, item.getChoiceArrayWhenTypeIsCircleNumber());
                    mGridView2.setTag(mCircleNumberAdapter);
                }
                mGridView2.setAdapter(mCircleNumberAdapter);
                // Binds the adapter to the digit field and this item; true makes its clicks store
                // integers, false stores price-formatted decimals.
                mCircleNumberAdapter.setWidget(mEditTextDigit, item, itemControlType == 15);
                if (itemControlType == 15) {
                    mEditTextDigit.setMaxLength(9);
                    // The digit field is not focusable, so values arrive only through the circle
                    // buttons; tapping the field clears its text.
                    initEditText(mEditTextDigit, InputType.TYPE_CLASS_NUMBER
                            , 0, item, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEditTextDigit.setText("");
                                }
                            });
                } else {
                    // Decimal variant: up to 12 characters with the lessee's decimal places.
                    mEditTextDigit.setMaxLength(12);
                    mEditTextDigit.setDecimalPlaces(CM01_LesseeCM.getCprDoubleDigit());
                    initEditText(mEditTextDigit, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                            , 0, item, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEditTextDigit.setText("");
                                }
                            });
                }


            }
            break;
            case 16:
            case 20: {//快速评分-单选
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                numVisibility = View.GONE;
                quickInputVisibility = View.VISIBLE;
                // Clearing the tagged adapter forces a new quick-score adapter per bind, which
                // keeps its selection list from carrying over from another item.
                if (mQuickInputGrid.getTag() != null) {
                    mQuickInputGrid.setAdapter(null);
                }

                CPRGradeGridViewAdapter mCPRGradeAdapter = (CPRGradeGridViewAdapter) mQuickInputGrid.getAdapter();
                if (mCPRGradeAdapter == null) {
                    // The grade buttons are the item's choices; setHadSelectList below marks the
                    // stored values as selected.
                    mCPRGradeAdapter = new CPRGradeGridViewAdapter(mContext, item, item.getChoiceArray());
                    mCPRGradeAdapter.setIsSingle(true);
                    mQuickInputGrid.setTag(mCPRGradeAdapter);
                }

                mCPRGradeAdapter.setHadSelectList(item, true);

                mQuickInputGrid.setAdapter(mCPRGradeAdapter);
                mCleanBtn.setTag(mCPRGradeAdapter);
                mCleanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hadInputOrChoiceValues = item.getHadInputOrChoiceValues();
                        if(hadInputOrChoiceValues.size() > 0){
                            // In single mode at most one value is stored; passing it to the toggle
                            // setter removes it, and the grid selection is then cleared to match.
                            item.setHadInputOrAddOrRemoveChoiceValue(hadInputOrChoiceValues.get(0));
                            ((CPRGradeGridViewAdapter) v.getTag()).cleanSelect();
                        }
                    }
                });
            }
            break;
            case 17:
            case 21: {//快速评分-多选
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                numVisibility = View.GONE;
                quickInputVisibility = View.VISIBLE;

                if (mQuickInputGrid.getTag() != null) {
                    mQuickInputGrid.setAdapter(null);
                }

                CPRGradeGridViewAdapter mCPRGradeAdapter = (CPRGradeGridViewAdapter) mQuickInputGrid.getAdapter();
                if (mCPRGradeAdapter == null) {
                    mCPRGradeAdapter = new CPRGradeGridViewAdapter(mContext, item, item.getChoiceArray());
                    mCPRGradeAdapter.setIsSingle(false);
                    mQuickInputGrid.setTag(mCPRGradeAdapter);
                }

                mCleanBtn.setTag(mCPRGradeAdapter);
                mCleanBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //因为删除后数据会变,所以先复制一份
                        List<String> keyList = new ArrayList<>();
                        keyList.addAll(item.getHadInputOrChoiceValues());
                        // Each copied value is passed once to the toggle setter, which removes all
                        // of them from the item before the grid selection is cleared.
                        for(String k:keyList){
                            item.setHadInputOrAddOrRemoveChoiceValue(k);
                        }
                        ((CPRGradeGridViewAdapter) v.getTag()).cleanSelect();
                    }
                });

                mCPRGradeAdapter.setHadSelectList(item, false);
                mQuickInputGrid.setAdapter(mCPRGradeAdapter);
            }
            break;
            default:
                // Unsupported types are logged and every group stays hidden.
                LogEx.e("GetKpiItemView", "不支持的指标项类型", item.getControlTypeString());
                inputVisibility = View.GONE;
                dropdownVisibility = View.GONE;
                optionVisibility = View.GONE;
                webViewVisibility = View.GONE;
                quickInputVisibility = View.GONE;
                numVisibility = View.GONE;
                break;
        }

        // The visibility chosen in the switch is applied in one place for all six groups.
        mDropdown.setVisibility(dropdownVisibility);
        mExitText.setVisibility(inputVisibility);
        mRadioGroup.setVisibility(optionVisibility);
        mWebView.setVisibility(webViewVisibility);
        mLinear1.setVisibility(numVisibility);
        mQuickInputLayout.setVisibility(quickInputVisibility);
        itemControlType = item.getControlType();

        // 快速评分时,控制清空按钮的显示及是否检测最高码力
        switch (itemControlType) {
            case 16:
            case 17:
                // Types 16 and 17 show the clean button and the ImageView right after it, and turn
                // the MaLi check off.
                mCleanBtn.setVisibility(View.VISIBLE);
                View cleanBtnSibling = ViewUtils.getSiblingView(mCleanBtn, 1);
                if (cleanBtnSibling instanceof ImageView) {
                    cleanBtnSibling.setVisibility(View.VISIBLE);
                }
                ((CPRGradeGridViewAdapter) mQuickInputGrid.getTag()).setIsNeedCheckMaLi(false);

                break;
            case 20:
            case 21:
                // Types 20 and 21 hide both views and turn the MaLi check on, so the label that
                // check marks is drawn light blue.
                mCleanBtn.setVisibility(View.GONE);
                View cleanBtnSibling1 = ViewUtils.getSiblingView(mCleanBtn, 1);
                if (cleanBtnSibling1 instanceof ImageView) {
                    cleanBtnSibling1.setVisibility(View.GONE);
                }
                ((CPRGradeGridViewAdapter) mQuickInputGrid.getTag()).setIsNeedCheckMaLi(true);

                break;
            default:
                break;
        }


        return view;
    }

    /**
     * Prefix of every score key; set by setKpiViewParentGroupId and read in getView,
     * checkNodeCondition and onAiOcrFinalSuccess.
     */
    private String parentGroupId;


    /**
     * Prepares a shared EditText for one item: drops the old watcher, resets type, focus, hint and
     * text, restores the item's first value, then attaches the item's own watcher and records it
     * in the tag.
     */
    private void initEditText(EditText editText, int inputType, int hintInt, final KpiItemEntity item, boolean focusable, View.OnClickListener onClickListener) {
        KpiTextWatcher mWatcher = (KpiTextWatcher) editText.getTag();
        if (mWatcher != null) {
            // The previous watcher must come off first: the input type and single line below, like
            // setText, re-set the field's text, which it would write into whatever item the
            // recycled field was bound to before.
            editText.removeTextChangedListener(mWatcher);
        }
        // The previous item's text goes too, so the re-set below never runs it through this
        // item's length limit (a toast for a limit the user never typed against).
        editText.setText(null);
        // Picker and circle-number fields pass false so that a tap runs the click listener instead
        // of starting text entry.
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        editText.setOnClickListener(onClickListener);
        editText.setInputType(inputType);
        // Single-line unless the input type carries the multi-line flag, as control type 12 does.
        editText.setSingleLine((InputType.TYPE_TEXT_FLAG_MULTI_LINE & inputType) == 0);
        // A hint id of 0 clears any hint left by the previous item.
        if (hintInt != 0) {
            editText.setHint(hintInt);
        } else {
            editText.setHint(null);
        }

        // The first stored value is restored and the cursor placed at its end; this happens before
        // the watcher is attached, so it is not taken as an edit.
        editText.setText(item.getHadInputOrChoiceValues().size() > 0 ? item.getHadInputOrChoiceValues().get(0) : null);
        editText.setSelection(editText.length());

        // One watcher per item, cached on the entity, so the same watcher follows the item across
        // recycled rows.
        KpiTextWatcher editTextWatcher = item.getEditTextWatcher();
        if(editTextWatcher == null){
            editTextWatcher = new KpiTextWatcher();
            item.setEditTextWatcher(editTextWatcher);
        }
        editTextWatcher.setCurrentEntity(item);
        editText.addTextChangedListener(editTextWatcher);//将变化监听与一个Entity进行绑定
        // The tag records the attached watcher so the next bind can remove it first.
        editText.setTag(editTextWatcher);
    }


    /**
     * Starts AI recognition of the item's photos for the current visit through the configured
     * provider and mode; the result arrives in onAiOcrFinalSuccess for the same item.
     */
    public void onAiOcrButtonClick(final KpiItemEntity item) {
        // This cast is not checked; the callers shown here check for WorkStepManagerActivity
        // before calling.
        final String visitRecordId = ((WorkStepManagerActivity)mContext).getVisitRecordId();
        final List<PhotoPanelEntity> images = item.getHadTakedPhotos();

        final OnAiOcrSuccessListener listener = new OnAiOcrSuccessListener(){
            @Override
            public void onAiOcrSuccess(AI_OCR_Result lastResult) {
                KpiListViewAdapter.this.onAiOcrFinalSuccess(lastResult,item);
            }
        };
        // Provider 1 uses the Baidu pre-OCR mode; provider 2 chooses a Lanz mode by name; any
        // other provider or mode starts nothing.
        switch (AI_OCR_Manager.getAiOcrProvider()) {
            case 1:
                new BaiduOcrWithPreOcrMode(mContext, 6, visitRecordId,visitRecordId, "MS140_WorkRecord")
                        .startRequestResult(images,listener);
                break;
            case 2:
                switch (AI_OCR_Manager.getAiOcrMode()) {
                    case "BATCH":
                        LanzOcrWithBatchMode.startRequestResult(
                                mContext, visitRecordId
                                , 6, visitRecordId
                                , "MS140_WorkRecord", images,listener);
                        break;
                    case "MODE_PHOTOMOSAIC":
                        LanzOcrWithPhotomosaicMode.startRequestResult(
                                mContext, visitRecordId
                                , 6, visitRecordId
                                , "MS140_WorkRecord", images,listener);
                        break;
                    case "PRE_UPLOAD":
                        LanzOcrWithPreUploadMode mode = new LanzOcrWithPreUploadMode(mContext, 6, visitRecordId, visitRecordId, "MS140_WorkRecord");
                        mode.startRequestResult(images,listener);
                        break;
                }
                break;
        }

    }

    /**
     * Applies a recognition result: marks photos that failed, rewrites the values of the rows and
     * reports each score, then shows a count toast and redraws.
     */
    public void onAiOcrFinalSuccess(AI_OCR_Result lastResult, KpiItemEntity item){
        if(getOriginaItems() == null){
            //若当前界面已经被删除了
            return;
        }

        boolean isHadError = false;
        int barcodeCount = 0;
        // Errors are matched to photos by original path; each failing photo gets its messages
        // joined with new lines as its error info.
        if (lastResult.isHadError()) {
            for (PhotoPanelEntity p : item.getHadTakedPhotos()) {
                List<String> errors = lastResult.getErrors(p.getOriginalPath());
                if (!errors.isEmpty()) {
                    p.setErrorInfo(android.text.TextUtils.join("\n", errors.toArray(new String[0])));
                    isHadError = true;
                }
            }
        }

        // Every item of this adapter is refilled from the result, looked up by item name, except
        // those MaLiUtils.isNotMaLiKpiItem excludes; each one's score is then reported with source
        // "AI_OCR" through an unchecked activity cast.
        for (KpiItemEntity kpiItem : getOriginaItems()) {
            if (MaLiUtils.isNotMaLiKpiItem(kpiItem)) continue;
            String value = lastResult.getString(kpiItem.getItemName());
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(value)) {
                // A comma list becomes the values, e.g. "x,y,z" gives three values and adds 3 to
                // barcodeCount; a missing or blank value clears the item instead.
                ArrayList<String> barcodes = new ArrayList<>(Arrays.asList(TextUtils.fastSplit(',', value)));
                barcodeCount+=barcodes.size();
                kpiItem.setHadInputOrChoiceValues(barcodes);
            } else {
                kpiItem.setHadInputOrChoiceValues(null);
            }
            ((WorkStepManagerActivity) mContext).reportScore(parentGroupId + kpiItem.getItemID(), kpiItem.getItemSelfScore(), "AI_OCR");
        }

        // A non-empty result reports the count, which can be 0 when none of its keys match item
        // names.
        if (lastResult.size() > 0) {
            ToastEx.makeTextAndShowShort(String.format("AI识别到 %d 个条码", barcodeCount));
        } else {
            ToastEx.makeTextAndShowShort("AI没有识别到结果");
        }
        // Rows are redrawn with the new values before any error toast appears.
        refresh();
        if (isHadError) {
            ToastEx.makeTextAndShowShort("部分照片无法识别,请手动评分!");
        }
    }

    /**
     * Check boxes pass their text to the toggle setter on both check and uncheck; radio buttons
     * act only when checked, so switching selection records just the new button's text and the old
     * button's uncheck is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton instanceof CheckBox) {
            ((KpiItemEntity) compoundButton.getTag()).setHadInputOrAddOrRemoveChoiceValue(compoundButton.getText().toString());
        } else if (isChecked) {
            ((KpiItemEntity) compoundButton.getTag()).setHadInputOrAddOrRemoveChoiceValue(compoundButton.getText().toString());
        }
    }

    /**
     * The camera button posts a take-photo message; any other view routed here is a dropdown-mode
     * field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTakePhoto:
                Message message = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_RIGHT_TOP_BUTTON);
                message.obj = view.getTag();
                message.sendToTarget();
                break;
            default:
                // A dropdown-mode field opens its suggestion list on tap.
                if (view instanceof MultiAutoCompleteTextView) {
                    ((MultiAutoCompleteTextView) view).showDropDown();
                }
                break;
        }
    }

    /**
     * Handles taps on photo grid cells, choosing between the photo menu and a take-photo request.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // A cell whose entry has a file path is a taken photo; a blank one is the placeholder
        // cell.
        boolean hasFilePath = !TextUtils.isEmpty(((PhotoPanelEntity) adapterView.getAdapter().getItem(index)).getOriginalPath());
        if (hasFilePath) {
            // The tapped cell view's tag is expected to hold the row's KpiItemEntity.
            creteDialogMenu(index, ((GridViewPhotosAdapter) adapterView.getAdapter()).getOriginaItems(), ((KpiItemEntity) view.getTag()));
        } else {
            Message message = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW);
            message.obj = view;
            message.sendToTarget();
        }
    }

    /**
     * Must be called before rows are bound, since getView, checkNodeCondition and
     * onAiOcrFinalSuccess all build keys from this id.
     */
    public void setKpiViewParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    /**
     * Shows the precondition message in an OK dialog.
     */
    private void showErrorCondition(String msg) {
        MessageUtils.showOkMessageBox(mContext, "提示", msg);
    }

    /**
     * 圆形数字控件之适配器
     */
    public class CircleNumberAdapter extends BaseAdapterEx3<CircleNumberItem> implements View.OnClickListener {

        /**
         * Field, item and integer flag are set by setWidget on each bind of the owning row, before
         * any circle button can be clicked.
         */
        private EditText mGradeEditText;
        private KpiItemEntity mKpiItemEntity;
        private boolean mIsInt = true;

        public CircleNumberAdapter(Context context, List<CircleNumberItem> list) {
            super(context, R.layout.item_view_only_textview, list);
        }

        /**
         * Each circle button shows the entry's name and carries the entry in its tag for onClick.
         */
        @Override
        public void convertView(BaseAdapterEx3.ViewHolder viewHolder, CircleNumberItem circleNumberItem) {
            Button mBtn = viewHolder.getButton(R.id.txvCircle);
            mBtn.setOnClickListener(this);
            mBtn.setText(circleNumberItem.Name);
            mBtn.setTag(circleNumberItem);
        }

        private void setWidget(EditText editText, KpiItemEntity kpiItemEntity, boolean isInt) {
            this.mGradeEditText = editText;
            this.mKpiItemEntity = kpiItemEntity;
            this.mIsInt = isInt;
        }

        /**
         * Updates the item's value from a circle button: an "=" entry sets the value, any other
         * symbol adds to it, and the result goes both to the item and to the digit field.
         */
        @Override
        public void onClick(View view) {
            if(!checkNodeCondition(mKpiItemEntity)){
                return;
            }
            CircleNumberItem currentItem = (CircleNumberItem)view.getTag();

            //当前子选项的符号是否不为 =
            boolean isCurrenJia = !currentItem.Symbol.equals("=");

            // The entry's score is read as a BigDecimal, falling back to 0.0 when it cannot be
            // read.
            BigDecimal addToContentValue = Utils.obj2BigDecimal(currentItem.Score,0.0); //子选项配置的数值

            BigDecimal currentContentValue = addToContentValue; //最终的数值

            // Example: value 5, click "+3" gives 8; click "=10" gives 10 and sets the flag; click
            // "+2" clears the flag without adding, giving 2; another "+2" gives 4.
            if(!isCurrenJia){
                mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = true;
            }else{
                if(mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol){ //是否上次进行了=运算
                    mKpiItemEntity.isWhenTypeIsCircleNumberAndCurrentIsEqualSymbol = false;
                    //不进行叠加
                }else{
                    //叠加
                    if(mKpiItemEntity.getHadInputOrChoiceValues().size() > 0){
                        currentContentValue = Utils.obj2BigDecimal(mKpiItemEntity.getHadInputOrChoiceValues().get(0),0.0).add(currentContentValue);
                    }
                }
            }
            // The result is stored through the toggle setter as an integer string or as a
            // price-formatted string, depending on the flag from setWidget.
            if(mIsInt){
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getInt(currentContentValue));
            }else{
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(NumberUtils.getPrice(currentContentValue));
            }

            // For these builds the field shows the stored value rounded to 1 decimal place, and
            // any value at or below 0 as "0.0"; other builds show the stored string as it is.
            if(BuildConfig.IS_DEV_FOR_JMLMP
                    || BuildConfig.IS_DEV_FOR_JMLMP_JXS
                    || BuildConfig.IS_DEV_FOR_JML
                    || BuildConfig.IS_DEV_FOR_JMLJXS
                    || BuildConfig.IS_DEV_FOR_JMLMF
                    ){
                //只保留1位小数
                if(Utils.obj2double(mKpiItemEntity.getHadInputOrChoiceValues().get(0),0.0) <= 0){
                    mGradeEditText.setText("0.0");
                }else{
                    mGradeEditText.setText(NumberUtils.getRoundPoint(mKpiItemEntity.getHadInputOrChoiceValues().get(0),1));
                }
            }else{
                mGradeEditText.setText(mKpiItemEntity.getHadInputOrChoiceValues().get(0));
            }

            // Redraws the circle grid after the value changes.
            refresh();
        }
    }

    /**
     * CPR 快速评分控件之适配器
     * */
    public class CPRGradeGridViewAdapter extends BaseAdapterEx2<String> implements View.OnClickListener {

        /**
         * While this stays null, clicks toggle the item's value directly instead of adding into a
         * field.
         */
        private EditText mGradeEditText;
        private KpiItemEntity mKpiItemEntity;
        /**
         * Labels currently drawn as selected; starts empty and is filled by setHadSelectList and
         * click toggles.
         */
        private final List<String> mSelectList = new ArrayList<>();
        /**
         * Turned on for control types 20 and 21 by getView, off for 16 and 17.
         */
        private boolean mIsNeedCheckMaLi = false;

        private boolean mIsSingleChoice = true;//是否是单选
        /**
         * When true, a click updates mSelectList before the value changes.
         */
        private boolean mkeepStatu = true;//点击时是否记录选中状态
        /**
         * When false, labels are formatted as prices and clicks add decimals.
         */
        private boolean mIsInteger = true;//是否是整型数据选项

        public CPRGradeGridViewAdapter(Context context, KpiItemEntity item, List<String> list) {
            super(context, R.layout.item_view_only_textview, list);
            mKpiItemEntity = item;
        }

        /**
         * Draws one grade button: selected labels use the click background, unselected ones are
         * light blue when the MaLi check marks them, otherwise plain.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup, String item) {
            View mView = view;
            // The label may be reformatted here, and the tag below holds that formatted text, so
            // clicks work with the displayed string.
            if(!mIsInteger){//非整型时,进行金钱式的格式化
                item = NumberUtils.getPrice(item);
            }

            Button mBtn = (Button) mView.findViewById(R.id.txvCircle);
            mBtn.setOnClickListener(this);
            if(mIsSingleChoice){ //单选
                if(mSelectList.indexOf(item) == -1) {
                    mBtn.setTextColor(mContext.getResources().getColor(R.color.other_button_text_color_secondary));
                    // Unselected buttons turn light blue when the check reports this label as the
                    // maximum for the item.
                    if(isNeedCheckMaLiAndIsTheMaxMaLi(MaLiUtils.getMaLiString(mKpiItemEntity.getItemName(),item))){
                        mBtn.setBackgroundResource(R.drawable.circle_blue_bg_light_blue);
                    }else{
                        mBtn.setBackgroundResource(R.drawable.circle_blue_bg);
                    }
                }else{
                    mBtn.setTextColor(mContext.getResources().getColor(R.color.other_button_text_color));
                    mBtn.setBackgroundResource(R.drawable.circle_blue_click_bg);
                }
            }else {//多选
                if(mSelectList.contains(item)){
                    mBtn.setTextColor(mContext.getResources().getColor(R.color.other_button_text_color));
                    mBtn.setBackgroundResource(R.drawable.circle_blue_click_bg);
                }else{
                    mBtn.setTextColor(mContext.getResources().getColor(R.color.other_button_text_color_secondary));
                    if(isNeedCheckMaLiAndIsTheMaxMaLi(MaLiUtils.getMaLiString(mKpiItemEntity.getItemName(),item))){
                        mBtn.setBackgroundResource(R.drawable.circle_blue_bg_light_blue);
                    }else{
                        mBtn.setBackgroundResource(R.drawable.circle_blue_bg);
                    }
                }
            }
            mBtn.setText(item);
            mBtn.setTag(item);
            return mView;
        }

        /**
         * 检测CPR指标项设置了检测最高码力且是最高值时返回true,在返回视图时会显示为浅蓝色
         * */
        private boolean isNeedCheckMaLiAndIsTheMaxMaLi(String maLiString) {
            if(!mIsNeedCheckMaLi){ //首先得经过界面类的验证
                return false;
            }
            // An empty adapter, or a context other than WorkStepManagerActivity, gives false; the
            // second case is also logged.
            if(getOriginaItems() == null || getOriginaItems().isEmpty()){
                return false;
            }
            if(!(mContext instanceof WorkStepManagerActivity)){
                LogEx.e("CPRGradeGridViewAdapter","检测CPR指标项最高码力将其设置为淡蓝色的功能,理论上只在拜访步骤里开启,但是现在监测到异常情况",mContext.getClass());
                return false;
            }
            // The answer comes from the per-visit customer cache for the given MaLi string.
            return MS170_CustomerDimEntity.SingleVisitCache.getInstance().IsTheMaxMaLi((WorkStepManagerActivity) mContext,maLiString);
        }

        /**
         * 有输入框时与输入框中的数值叠加,Int与Double的叠加方式不同;
         * 没有输入框时直接切换该项的选中值
         * */
        @Override
        public void onClick(View view) {
            // When the precondition fails, a dialog is shown and neither the selection nor the
            // value changes.
            if(!checkNodeCondition(mKpiItemEntity)){
                return;
            }
            String uiString = (String)view.getTag();
            if (mkeepStatu) {
                //首先改变和保持view本身的状态
                setSelectItemsIndex(uiString);
            }
            // Example on the integer path: a field holding "5" and a click on "3" gives "8"; the
            // decimal path adds as doubles and formats the sum as a price.
            if(mGradeEditText != null){//可与上次的记录叠加
                view.setBackgroundResource(R.drawable.circle_text_view_bg_selector);
                if (mIsInteger) {
                    //从String uiString中获取加数
                    int addToContentValue = Utils.obj2int(uiString, 0);
                    mGradeEditText.setText(String.valueOf(Utils.obj2int(mGradeEditText.getText(),0) + addToContentValue));
                } else {
                    //从String uiString中获取加数
                    double addToContentValue = Utils.obj2double(uiString,0.0);
                    double oriValue = Utils.obj2double(mGradeEditText.getText(),0.0);
                    double currentValueWithOutPriceMask = oriValue + addToContentValue;

                    mGradeEditText.setText(NumberUtils.getPrice(Double.valueOf(currentValueWithOutPriceMask)));
                }
                mGradeEditText.setSelection(mGradeEditText.getText().length());
            }else{//不可叠加,只能单方面的选择一个
                // The text is added to or removed from the item's values, then the grid redraws to
                // show it.
                mKpiItemEntity.setHadInputOrAddOrRemoveChoiceValue(uiString);
                refresh();
            }
        }

        public void setIsSingle(boolean isSingle) {
            mIsSingleChoice = isSingle;
        }

        /**
         * Appends the item's stored values to the selection and redraws; it does not clear first,
         * which the fresh adapter made on each bind makes up for.
         */
        public void setHadSelectList(KpiItemEntity tag, boolean isSingle) {
            mKpiItemEntity = tag;
            mIsSingleChoice = isSingle;
            mSelectList.addAll(tag.getHadInputOrChoiceValues());
            refresh();
        }

        /**
         * Clears only the drawn selection; the clean handlers remove the item's values themselves
         * first.
         */
        public void cleanSelect() {
            mSelectList.clear();
            refresh();
        }

        /**
         * 单选时只保留当前点击的这一项(再次点击则取消); 多选时切换当前项的选中状态
         * */
        public void setSelectItemsIndex(String messageString) {
            // Example in single mode: selection ["B"] and a click on "B" gives [], a click on "C"
            // gives ["C"]; in multi mode ["B"] plus "C" gives ["B", "C"], then "B" gives ["C"].
            if (mIsSingleChoice) {//单
                if(mSelectList.contains(messageString)){ //若单选之前选中过

                    mSelectList.clear();

                }else {
                    mSelectList.clear();
                    mSelectList.add(messageString);
                }
            } else {//非单
                if(mSelectList.contains(messageString)){ //若包含,则移除

                    mSelectList.remove(messageString);

                }else {//若没有包含,则添加进去
                    mSelectList.add(messageString);
                }
            }
        }

        /**
         * Read only by isNeedCheckMaLiAndIsTheMaxMaLi when buttons are drawn.
         */
        public void setIsNeedCheckMaLi(boolean isNeedCheckMaLi){
            this.mIsNeedCheckMaLi = isNeedCheckMaLi;
        }
    }
}
