/*
 * Builds the rows of a customer add/edit form from a list of field-configuration entities, one row
 * per entity, choosing the input control by the entity's control type. getView reads each entity's
 * type and current value, fills the matching control (text box, radio or check group, picker text
 * box, location panel or photo strip) and hides the rest. Edits flow back into the entity through
 * listeners, text watchers and picker callbacks. Photo taps and photo removals are reported to the
 * owning screen through the Handler given at construction. Whether a control is usable depends on
 * the add/edit mode together with the entity's app permission flags.
 */
package net.fentalio.vsfa.v102v.customer.cpr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.DateTimePicker2;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM11_BasiceDataConfigEntity;
import net.fentalio.vsfa.v002v.entity.StateRegionTreeEntityV2;
import net.fentalio.vsfa.v003v.component.TreeDialog;
import net.fentalio.vsfa.v003v.component.TreeNode;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.cpr.HorizonScrollView;

/**
 * Adapter whose item type is the field-configuration entity; each entity both describes its row
 * and holds the values entered in it, and it also caches the views and watcher used to show it.
 */
public class CustomerCprAdapter extends BaseAdapterEx2<CM11_BasiceDataConfigEntity>
{
    /**
     * Sent when an empty placeholder thumbnail is tapped on an editable field; msg.obj is that
     * ImageView, and its tag holds the owning entity.
     */
    public final static int MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW = 780;
    /**
     * Sent with no payload after the tapped photo of an entity is removed.
     */
    public final static int MSG_WHAT_DELETE_INDEX_PHOTO    = 781;

    /**
     * Menu for an existing photo; index 0 opens the large-image view and index 1 deletes, matching
     * the `which` cases in creteDialogMenu.
     */
    private static final String[] builderContextItems = new String[] {"查看","删除"};

    /**
     * Chooses which permission flag gates editing: in EditMode getIsCanBeEditedApp, in AddMode
     * getIsCanBeAddApp.
     */
    private final CustomerAddOrEditMode mCurrentAddOrEditMode;
    /**
     * Receives the take-photo and delete-photo messages; the adapter only posts to it and never
     * handles messages itself.
     */
    private final Handler mHandler;
    /**
     * Created on first use by getDialogBuild and reused for every photo menu; each call to
     * creteDialogMenu replaces its items and click listener before showing.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Stores the static display metrics on every construction; getLinearLayoutParams later reads
     * their width to size thumbnails.
     */
    public CustomerCprAdapter(Context context, List<CM11_BasiceDataConfigEntity> data, CustomerAddOrEditMode addOrEditMode, Handler handler)
    {
        super(context, R.layout.customer_cpr_item,data);
        mCurrentAddOrEditMode = addOrEditMode;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mHandler = handler;
    }

    /**
     * Rebuilds the thumbnail strip for a photo field. It clears old children first, because the
     * row view may be recycled from another entity.
     */
    private void addLinearLayoutChildView(LinearLayout linearLayout, CM11_BasiceDataConfigEntity entity)
    {
        linearLayout.removeAllViews();
        List<PhotoPanelEntity> pictureList = entity.getHadTakedPhotos();

        // Each photo gets an ImageView whose id is its index in the entity's photo list. The click
        // handler and the delete action use that id as the list position.
        for(int i = 0; i < pictureList.size(); i++)
        {
            String imagPath = pictureList.get(i).getOriginalPath();
            ImageView imageView = createImageView(entity);
            if(!TextUtils.isEmpty(imagPath))
            {
                ImageUtils.setImageViewBitmap(imageView, imagPath);
            }

            // Example: with three photos the ids are 0, 1 and 2. The placeholder below keeps the
            // default View.NO_ID (-1), which is how the click handler tells a placeholder from a
            // photo.
            imageView.setId(i);

            linearLayout.addView(imageView);
            setImageViewClickListener(imageView);
        }
        // With no photos, a single placeholder showing the add-image background is added so that
        // the user has something to tap to take the first photo.
        if(pictureList.size() == 0)
        {
            ImageView imageView = createImageView(entity);
            linearLayout.addView(imageView);
            setImageViewClickListener(imageView);
        }
    }

    /**
     * Every image view carries its entity as its tag; the click handler and the dialog read the
     * entity back from there.
     */
    private ImageView createImageView(CM11_BasiceDataConfigEntity entity)
    {
        ImageView imageView = new ImageView(mContext);
        // The same cached params object is returned for every thumbnail. Its margin is set to the
        // same 24dp left value each time, so sharing gives all thumbnails one size and spacing.
        LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) getLinearLayoutParams();
        imgLayoutParams.setMargins(ScreenUtils.dip2px(24.0F), 0, 0, 0);
        imageView.setTag(entity);
        imageView.setLayoutParams(imgLayoutParams);
        imageView.setBackgroundResource(R.drawable.ic_add_image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Routes a tap: a view with a real id is an existing photo and gets the view/delete menu,
     * while the id -1 placeholder asks the Handler to take a photo.
     */
    private void setImageViewClickListener(final ImageView imageView)
    {
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v.getId() != -1)
                {
                    creteDialogMenu(v);
                } else
                {
                    CM11_BasiceDataConfigEntity oItem = (CM11_BasiceDataConfigEntity)imageView.getTag();
                    // Example: in EditMode with getIsCanBeEditedApp false, the user only sees a
                    // toast and no photo message is sent.
                    boolean isOnlyReviewBig = mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && !oItem.getIsCanBeEditedApp()
                            || mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !oItem.getIsCanBeAddApp();
                    if (isOnlyReviewBig)
                    {
                        ToastEx.makeTextAndShowShort(mContext.getString(R.string.info_DoNotEdit));
                    } else
                    {
                        Message msg = mHandler.obtainMessage(MSG_WHAT_TAKE_PHOTO_FROM_PHOTO_GRIDVIEW);
                        msg.obj = imageView;
                        msg.sendToTarget();
                    }
                }

            }
        });
    }

    /**
     * Shows the photo menu. Viewing is allowed for any field, but deleting requires the same mode
     * and permission check used for taking photos.
     */
    private void creteDialogMenu(final View view)
    {
        AlertDialog.Builder builder = getDialogBuild();
        final CM11_BasiceDataConfigEntity clickEntity = (CM11_BasiceDataConfigEntity)view.getTag();
        // Computed once before the dialog opens, so the permission in force when the menu was
        // shown decides the delete choice.
        final boolean isOnlyReviewBig = mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && !clickEntity.getIsCanBeEditedApp()
                || mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !clickEntity.getIsCanBeAddApp();

        builder.setItems(builderContextItems, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case 0://查看大图
                        List<PhotoPanelEntity> list = clickEntity.getHadTakedPhotos();
                        if (list.size() > 0)
                        {
                            // The tapped view's id (its list index) is passed as the image to open
                            // first; the listener tells the viewer which path of each entry to
                            // load.
                            ShowBigPicActivity.showImage(mContext, list, view.getId(), new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>()
                            {
                                @Override
                                public String getImagePath(PhotoPanelEntity entity)
                                {
                                    return entity.getOriginalPath();
                                }
                            });
                        }
                        break;
                    case 1://删除
                        // Read-only fields show a toast and return before the dismiss call below.
                        if (isOnlyReviewBig)
                        {
                            ToastEx.makeTextAndShowShort("不可编辑");
                            return;
                        } else
                        {
                            List<PhotoPanelEntity> photoPanelEntityList = clickEntity.getHadTakedPhotos();
                            if (photoPanelEntityList.isEmpty())
                            {
                                return;
                            }
                            // Removes only the tapped photo, whose id is its list index. The
                            // handler is then told to refresh.
                            photoPanelEntityList.remove(view.getId());
                            mHandler.obtainMessage(MSG_WHAT_DELETE_INDEX_PHOTO).sendToTarget();
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Binds one row. The row view is expected to be a recycled or inflated customer_cpr_item
     * layout, since every child lookup below assumes it. Controls are chosen by the numeric
     * control type first and by the string key when the number matches no case.
     */
    @Override
    public View getView(int currentPosition, View convertView, ViewGroup parent , CM11_BasiceDataConfigEntity item)
    {
        final CM11_BasiceDataConfigEntity oItem = item;

        // The entity is stored on the row so that other code holding the row view can reach it.
        convertView.setTag(item);
        convertView.setOnClickListener(null);//行单击事件可能在重用时被地图项设置过，这里先清除

        TextView imageViewOfStar = (TextView) convertView.findViewById(R.id.txvStar);
        TextView edtLabel = (TextView) convertView.findViewById(R.id.txvLabel);
        // The star shows when a field is required. Without a related-field rule (null), the
        // entity's own "1" flag decides. With a rule, the field must be editable through it and
        // required through it. Example: a relative rule of true/false hides the star even if the
        // own flag is "1".
        boolean isChoiceNeedInputFill = item.isRelativeFieldCanEdit() == null && "1".equals(item.getIsRequiredFill())
                || (item.isRelativeFieldCanEdit() != null && item.isRelativeFieldCanEdit() && item.isRelativeFieldRequiredFill());
        if(isChoiceNeedInputFill)
        {
            imageViewOfStar.setVisibility(View.VISIBLE);
        }
        else
        {
            imageViewOfStar.setVisibility(View.INVISIBLE);
        }
        edtLabel.setText(item.getLableText());
        edtLabel.append(":");

        LinearLayout linearLayThum = (LinearLayout) convertView.findViewById(R.id.linearLayThum);
        HorizonScrollView scrollView = (HorizonScrollView) convertView.findViewById(R.id.scrollView);
        EditTextEx edtType = (EditTextEx) convertView.findViewById(R.id.edtType);
        MultiAutoCompleteTextView  edtChoice = (MultiAutoCompleteTextView ) convertView.findViewById(R.id.multiAutoCompleteTextView1);
        RadioGroup  radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup1);
        LinearLayout layoutLocation = (LinearLayout) convertView.findViewById(R.id.Layout_location);
        final TextView edtLNGLAG = (TextView) convertView.findViewById(R.id.edtLNGLAG);
        ImageView imagePoint = (ImageView) convertView.findViewById(R.id.imagePoint);

        //各控件的可见性，在switch之后统一设置
        int labelVisibility = View.VISIBLE;
        // Every control starts hidden and each case only flips the one it uses. The values are
        // applied together after the switch, so a recycled row never keeps a control that belonged
        // to its previous field type.
        int edtTypeVisibility = View.GONE;
        int edtChoiceVisibility = View.GONE;
        int layoutLocationVisibility = View.GONE;
        int scrollViewVisibility = View.GONE;
        int radioGroupVisibility = View.GONE;

        // Example: type 6 sets a number-only text box with the number hint, so only edtType is
        // shown. Type 4 and any unlisted number fall through to the string-key switch in default.
        switch (item.getCtlTypeKeyAsInt())
        {
            case 1://单行文本
            {
                initEditText(edtType, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, oItem, null);
                edtTypeVisibility = View.VISIBLE;
                break;
            }
            case 2://单选
            {
                // Clearing the group and its children first removes buttons left over from a
                // previous binding of this recycled row.
                radioGroup.clearCheck();
                radioGroup.removeAllViews();

                // First binding of this entity: one button per choice key is inflated, tagged with
                // its key/value pair and checked when the key equals the stored single choice. The
                // buttons are cached on the entity for later bindings.
                if (oItem.getChoiceItemViews() == null || oItem.getChoiceItemViews().size() == 0)
                {
                    for (String str : oItem.getChoiceArray().keySet())
                    {
                        RadioButton rAdd = (RadioButton) mInflater.inflate(R.layout.customer_cpr_item_radio, parent, false);
                        rAdd.setLayoutParams(getLayoutParams());
                        rAdd.setText(oItem.getChoiceArray().get(str));
                        rAdd.setTag(new KeyValueEntity(str, oItem.getChoiceArray().get(str)));
                        // The checked state is set before the listener is attached, so building
                        // the initial state does not write a choice back to the entity.
                        rAdd.setChecked(str.equals(oItem.getSingleChoiceKey()));
                        rAdd.setOnCheckedChangeListener(new OnRadioButtonCheckedChangeListener(oItem));
                        rAdd.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? oItem.getIsCanBeEditedApp() : oItem.getIsCanBeAddApp());
                        radioGroup.addView(rAdd);

                        oItem.addChoiceItemView(rAdd);
                    }
                } else
                {
                    // Later bindings reuse the cached buttons, re-syncing their checked state from
                    // the entity.
                    for (View oView : oItem.getChoiceItemViews())
                    {
                        KeyValueEntity entity = (KeyValueEntity) oView.getTag();
                        RadioButton radioButton = (RadioButton) oView;

                        radioButton.setTag(entity);
                        // The listener is detached around setChecked so that syncing the display
                        // does not fire setSingleChoiceKeyValueEntity or uncheck siblings; it is
                        // then attached again.
                        radioButton.setOnCheckedChangeListener(null);
                        radioButton.setChecked(entity.getKey().equals(oItem.getSingleChoiceKey()));
                        radioButton.setOnCheckedChangeListener(new OnRadioButtonCheckedChangeListener(oItem));

                        // A view can have only one parent. A cached button still attached to
                        // another row's group is copied into a freshly inflated button rather than
                        // moved. The copy takes its text, tag, checked state, listener and enabled
                        // state, but it is not added to the entity's cache.
                        if (oView.getParent() != null)
                        {
                            RadioButton rAdd = (RadioButton) mInflater.inflate(R.layout.customer_cpr_item_radio, parent, false);
                            rAdd.setLayoutParams(getLayoutParams());
                            rAdd.setText(radioButton.getText());
                            rAdd.setTag(entity);
                            rAdd.setChecked(entity.getKey().equals(oItem.getSingleChoiceKey()));
                            rAdd.setOnCheckedChangeListener(new OnRadioButtonCheckedChangeListener(oItem));
                            rAdd.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? oItem.getIsCanBeEditedApp() : oItem.getIsCanBeAddApp());
                            radioGroup.addView(rAdd);
                        } else
                        {
                            // A cached button with no parent is added directly. removeAllViews
                            // above is what detaches cached buttons from this same group.
                            radioGroup.addView(radioButton);
                        }
                    }
                }
                radioGroupVisibility = View.VISIBLE;
                break;
            }
            case 3://多选
            {
                // Checkboxes share the radio group container and follow the same build-once,
                // cache-on-entity and reuse pattern as the radio case.
                radioGroup.removeAllViews();
                if (oItem.getChoiceItemViews() == null || oItem.getChoiceItemViews().size() == 0)
                {
                    for (String str : oItem.getChoiceArray().keySet())
                    {
                        CheckBox cbAdd = (CheckBox) mInflater.inflate(R.layout.customer_cpr_item_check, parent, false);
                        cbAdd.setLayoutParams(getLayoutParams());
                        cbAdd.setText(oItem.getChoiceArray().get(str));
                        cbAdd.setTag(new KeyValueEntity(str, oItem.getChoiceArray().get(str)));
                        // A box is checked when the entity has a multi-choice entry for that key,
                        // that is, when getMultiChoiceItemByKey returns non-null.
                        cbAdd.setChecked(oItem.getMultiChoiceItemByKey(str) != null);
                        cbAdd.setOnCheckedChangeListener(new OnCheckBoxCheckedChangeListener(oItem));
                        cbAdd.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? oItem.getIsCanBeEditedApp() : oItem.getIsCanBeAddApp());
                        radioGroup.addView(cbAdd);

                        oItem.addChoiceItemView(cbAdd);
                    }
                } else
                {
                    for (View oView : oItem.getChoiceItemViews())
                    {
                        final KeyValueEntity entity = (KeyValueEntity) oView.getTag();
                        CheckBox checkBox = (CheckBox) oView;

                        checkBox.setTag(entity);
                        checkBox.setOnCheckedChangeListener(null);
                        // As with radios, the listener is removed while the checked state is
                        // synced from the entity so that no change is reported.
                        checkBox.setChecked(oItem.getMultiChoiceItemByKey(entity.getKey()) != null);
                        checkBox.setOnCheckedChangeListener(new OnCheckBoxCheckedChangeListener(oItem));
                        if (oView.getParent() != null)
                        {
                            CheckBox cbAdd = (CheckBox) mInflater.inflate(R.layout.customer_cpr_item_check, parent, false);
                            cbAdd.setLayoutParams(getLayoutParams());
                            cbAdd.setText(checkBox.getText());
                            cbAdd.setTag(oView.getTag());
                            //重用Provider View时一定要设置所有参数，否则可能因为重用错乱
                            cbAdd.setChecked(oItem.getMultiChoiceItemByKey(entity.getKey()) != null);
                            cbAdd.setOnCheckedChangeListener(new OnCheckBoxCheckedChangeListener(oItem));
                            cbAdd.setEnabled(mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode ? oItem.getIsCanBeEditedApp() : oItem.getIsCanBeAddApp());
                            radioGroup.addView(cbAdd);
                        } else
                        {
                            // The cached box is added as it is; its enabled state is whatever was
                            // set when it was built.
                            radioGroup.addView(oView);
                        }
                    }
                }
                radioGroupVisibility = View.VISIBLE;
                break;
            }
            case 5://单选列表
            {
                // Type 5 uses a tap-to-open single-choice list instead of free text; the helper
                // also handles an empty option list.
                getView_Other_InitSingleChoice(oItem,edtChoice);
                edtChoiceVisibility = View.VISIBLE;
                break;
            }
            case 6://整数
            {
                initEditText(edtType, InputType.TYPE_CLASS_NUMBER, R.string.info_kpi_input_type_hint_number, oItem, null);
                edtTypeVisibility = View.VISIBLE;
                break;
            }
            case 7://小数
            {
                initEditText(edtType, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, R.string.info_kpi_input_type_hint_decimal, oItem, null);
                edtTypeVisibility = View.VISIBLE;
                break;
            }
            case 8://日期
            {
                edtChoice.setHint(R.string.info_kpi_input_type_hint_date);
                // Types 8, 9 and 10 differ only in hint and picker type. Each picker starts from
                // the stored value parsed with the given pattern, and on pick it stores the
                // display string for the current mode.
                edtChoice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener()
                        {
                            @Override
                            public void onDateTimePicked(Calendar dateTime,String displayString)
                            {
                                // The clicked view, not a captured row field, is updated, so the
                                // text set is the entity's display value after storing.
                                oItem.setHadInputOrAddOrRemoveChoiceValue(displayString, mCurrentAddOrEditMode);
                                ((MultiAutoCompleteTextView) v).setText(oItem.getInputValueForShow());
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS").setCalendarStringValue(oItem.getHadInputValue()).setPickerType(DateTimePicker2.DateTimePickerType.Date).show();
                    }
                });
                // The text is set on every bind so that a recycled row shows this entity's value
                // and not the previous one's.
                edtChoice.setText(oItem.getInputValueForShow());
                edtChoiceVisibility = View.VISIBLE;
                break;
            }
            case 9://时间
            {
                edtChoice.setHint(R.string.info_kpi_input_type_hint_time);
                edtChoice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener()
                        {
                            @Override
                            public void onDateTimePicked(Calendar dateTime, String displayString)
                            {
                                oItem.setHadInputOrAddOrRemoveChoiceValue(displayString, mCurrentAddOrEditMode);
                                ((MultiAutoCompleteTextView) v).setText(oItem.getInputValueForShow());
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS").setCalendarStringValue(oItem.getHadInputValue()).setPickerType(DateTimePicker2.DateTimePickerType.Time).show();
                    }
                });
                edtChoice.setText(oItem.getInputValueForShow());
                edtChoiceVisibility = View.VISIBLE;
                break;
            }
            case 10://日期时间
            {
                edtChoice.setHint(R.string.info_kpi_input_type_hint_datetime);
                edtChoice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        new DateTimePicker2(mContext, new DateTimePicker2.OnDateTimePickedListener()
                        {
                            @Override
                            public void onDateTimePicked(Calendar dateTime, String displayString)
                            {
                                oItem.setHadInputOrAddOrRemoveChoiceValue(displayString, mCurrentAddOrEditMode);
                                ((MultiAutoCompleteTextView) v).setText(oItem.getInputValueForShow());
                            }
                        }).setCalendarStringPattern("yyyy-MM-dd HH:mm:ss SSS").setCalendarStringValue(oItem.getHadInputValue()).setPickerType(DateTimePicker2.DateTimePickerType.DateTime).show();

                    }
                });
                edtChoice.setText(oItem.getInputValueForShow());
                edtChoiceVisibility = View.VISIBLE;
                break;
            }
            case 11://多选列表
            {
                getView_Other_InitMultiChoice(oItem,edtChoice);
                edtChoiceVisibility = View.VISIBLE;
                break;
            }
            case 12://多行文本
            {
                initEditText(edtType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                        R.string.info_kpi_input_type_hint_text, oItem, null);
                edtTypeVisibility = View.VISIBLE;
                break;
            }
            default:
            {
                // String control keys select field kinds that have no numeric type; several keys
                // share a branch.
                switch (TextUtils.valueOfNoNull(item.getCtlTypeKey()))
                {
                    case "MultiCusJXS":
                    case "CusRoute":
                    {
                        getView_Other_InitMultiChoice(oItem,edtChoice);
                        edtChoiceVisibility = View.VISIBLE;
                        break;
                    }
                    case "ORG":
                    case "CusLS":
                    case "CusQD":
                    {
                        edtChoice.setHint(R.string.info_kpi_input_type_hint_single_choice);
                        // Organisation and customer tree fields open a tree dialog that starts at
                        // the node of the current selection.
                        edtChoice.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                // Looks up the node for the stored key. If there is no selection
                                // yet, the user's own organisation node is used so the tree opens
                                // there; that lookup may also return null.
                                TreeNode treeNode = oItem.getTreeNodeMap().get(oItem.getSingleChoiceKey());
                                if (treeNode == null)
                                {
                                    treeNode = oItem.getTreeNodeMap().get(VSfaConfig.getLastLoginEntity().getOrgID());//使自己的节点能定位到自己的部门节点
                                }
                                // Picking a node stores its id and name as the single choice and
                                // then shows the entity's display value in the clicked view.
                                new TreeDialog(mContext, oItem.getLableText(), oItem.getTreeNodeList(), new TreeDialog.OnTreeNodeClickListener()
                                {
                                    @Override
                                    public void onTreeNodeClick(TreeNode treeNode)
                                    {
                                        oItem.setSingleChoiceKeyValueEntity(treeNode.getID(), treeNode.getName());
                                        ((MultiAutoCompleteTextView) v).setText(oItem.getInputValueForShow());
                                    }
                                }).show(treeNode);
                            }
                        });
                        edtChoice.setText(oItem.getInputValueForShow());
                        edtChoiceVisibility = View.VISIBLE;
                        break;
                    }
                    case "XZQY":
                    {
                        edtChoice.setHint(R.string.info_kpi_input_type_hint_single_choice);
                        // Region fields use a region-specific tree dialog opened at the node of
                        // the current selection, looked up in the entity's node map.
                        edtChoice.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                new StateRegionTreeEntityV2.TreeDialog4StateRegion(mContext, oItem.getLableText(), oItem.getTreeNodeList(), new TreeDialog.OnTreeNodeClickListener()
                                {
                                    @Override
                                    public void onTreeNodeClick(TreeNode treeNode)
                                    {
                                        // A picked node that is not yet in the entity's map is
                                        // added. The next open can then find the selection by key
                                        // and start at it.
                                        if (!oItem.getTreeNodeMap().containsKey(treeNode.getID()))
                                        {
                                            oItem.getTreeNodeMap().put(treeNode.getID(), treeNode);
                                        }
                                        oItem.setSingleChoiceKeyValueEntity(treeNode.getID(), treeNode.getName());
                                        ((MultiAutoCompleteTextView) v).setText(oItem.getInputValueForShow());
                                    }
                                }).show(oItem.getTreeNodeMap().get(oItem.getSingleChoiceKey()));
                            }
                        });
                        edtChoice.setText(oItem.getInputValueForShow());
                        edtChoiceVisibility = View.VISIBLE;
                        break;
                    }
                    case "CusBlockID":
                    case "CusLX":
                    case "CusDJ":
                    case "CusPaymentType":
                    case "CusRouteSingle":
                    {
                        getView_Other_InitSingleChoice(oItem,edtChoice);
                        edtChoiceVisibility = View.VISIBLE;
                        break;
                    }
                    case "CusJXS":
                    {
                        getView_Other_InitSingleChoice(oItem,edtChoice);
                        edtChoiceVisibility = View.VISIBLE;
                        break;
                    }
                    case "multiLineText":
                    {
                        initEditText(edtType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, R.string.info_kpi_input_type_hint_text, oItem, null);
                        edtTypeVisibility = View.VISIBLE;
                        break;
                    }
                    case "oneLineText":
                    {
                        initEditText(edtType, InputType.TYPE_CLASS_TEXT, R.string.info_kpi_input_type_hint_text, oItem, null);
                        edtTypeVisibility = View.VISIBLE;
                        break;
                    }
                    case "map":
                    {

                        // The first stored value is read as "longitude,latitude". Only text with
                        // at least two comma-separated parts is displayed, so an empty or
                        // malformed value leaves the text unchanged.
                        if (oItem.getHadInputOrChoiceValues().size() > 0)
                        {
                            String[] arr = oItem.getHadInputOrChoiceValues().get(0).split(",");
                            if (arr.length > 1)
                            {
                                edtLNGLAG.setText(String.format("经度:%s\n纬度:%s", arr[0], arr[1]));
                            }
                        }
                        // Tapping anywhere on the row starts location. This requires mContext to
                        // be a CustomerDynamicAddActivity, because the cast fails for any other
                        // context.
                        convertView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                edtLNGLAG.setHint(R.string.info_InTheLocation);
                                ToastEx.show(R.string.info_InTheLocation);
                                ((CustomerDynamicAddActivity)mContext).beginLocation();
                            }
                        });
                        // When the field may not be changed in the current mode, the row, the text
                        // and the pin icon are disabled and the pin is hidden, so a row tap does
                        // nothing.
                        if (mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && oItem.getIsCanBeEditedApp()
                                || mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && oItem.getIsCanBeAddApp())
                        {
                            convertView.setEnabled(true);
                            edtLNGLAG.setEnabled(true);
                            imagePoint.setEnabled(true);
                            imagePoint.setVisibility(View.VISIBLE);
                        } else
                        {
                            convertView.setEnabled(false);
                            edtLNGLAG.setEnabled(false);
                            imagePoint.setEnabled(false);
                            imagePoint.setVisibility(View.INVISIBLE);
                        }
                        layoutLocationVisibility = View.VISIBLE;
                        break;
                    }
                    case "pic":
                    {

                        // A picture field named CustormerImage gets no control in this list: its
                        // label is hidden and, since every control stays GONE, the row shows
                        // nothing.
                        if (item.getFieldName().equals("CustormerImage"))
                        {
                            labelVisibility = View.GONE;
                            break;
                        }

                        // Other picture fields get the horizontal thumbnail strip, rebuilt from
                        // the entity's photos on every bind.
                        addLinearLayoutChildView(linearLayThum, item);
                        scrollViewVisibility = View.VISIBLE;
                        break;
                    }
                    default:
                    {
                        // An unknown key is logged and the row shows only its label, because every
                        // input control stays hidden.
                        LogEx.w("CustomerCprAdapter", "未知客户动态属性", item.getCtlTypeKey());
                    }
                }
            }
        }

        // All visibilities are applied here in one place, including GONE for every control the
        // chosen case did not use.
        edtLabel.setVisibility(labelVisibility);
        edtType.setVisibility(edtTypeVisibility);
        edtChoice.setVisibility(edtChoiceVisibility);
        layoutLocation.setVisibility(layoutLocationVisibility);
        scrollView.setVisibility(scrollViewVisibility);
        radioGroup.setVisibility(radioGroupVisibility);

        // Final enablement combines two gates: the mode-based app permission and the related-field
        // rule, where null means there is no rule and counts as editable.
        boolean editable = (mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && oItem.getIsCanBeEditedApp()
                || mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && oItem.getIsCanBeAddApp());
        boolean relativeEditable = (oItem.isRelativeFieldCanEdit() == null || oItem.isRelativeFieldCanEdit());
        if (editable && relativeEditable)
        {
            edtChoice.setEnabled(true);
            // The right arrow on the choice box appears only when there are list options or tree
            // nodes to choose from. Example: a date field with neither shows no arrow even though
            // it is tappable.
            if (oItem.convertCategoryListString2KeyValue().size() == 0 && oItem.getTreeNodeList().size() == 0)
            {
                edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else
            {
                edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
            }
            edtType.setFocusable(true);
            edtType.setFocusableInTouchMode(true);
            edtType.setEnabled(true);
        } else
        {
            edtChoice.setHint("");
            edtChoice.setEnabled(false);
            edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            edtType.setHint("");
            edtType.setEnabled(false);
            edtType.setFocusable(false);
            edtType.setFocusableInTouchMode(false);
            // A field blocked by its related-field rule gets a fixed hint in both boxes; a field
            // blocked only by permission keeps the empty hints set just above.
            if(!relativeEditable)
            {
                edtType.setHint("不可用");
                edtChoice.setHint("不可用");
            }
        }
        return convertView;
    }

    /**
     * Sets up a tap-to-open single-choice list. With no options, the hint, text, arrow and click
     * listener are all cleared so that a recycled row does not keep the previous field's picker.
     */
    private void getView_Other_InitSingleChoice(final CM11_BasiceDataConfigEntity oItem, final MultiAutoCompleteTextView edtChoice)
    {
        if (oItem.convertCategoryListString2KeyValue().size() == 0)
        {
            edtChoice.setHint("没有可选择的项");
            edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            edtChoice.setText(null);
            edtChoice.setOnClickListener(null);
        } else
        {
            edtChoice.setHint(R.string.info_kpi_input_type_hint_single_choice);
            edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
            // The box shows the stored choice's value, not its key.
            edtChoice.setText(oItem.getSingleChoiceValue());
            edtChoice.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The stored entry is matched to the options by key only, so an equal key
                    // marks it as selected even when it is a different object.
                    MessageUtils.showSingleChoiceListDialog(mContext, oItem.getLableText(), oItem.convertCategoryListString2KeyValue(), oItem.getSingleChoiceKeyValueEntity(), new MessageUtils.OnItemEqualsListener<KeyValueEntity>()
                    {
                        @Override
                        public boolean equals(KeyValueEntity entityA, KeyValueEntity entityB)
                        {
                            return entityA.getKey().equals(entityB.getKey());
                        }
                    }, new MessageUtils.OnSingleItemsSelectedListener<KeyValueEntity>()
                    {
                        @Override
                        public void OnSingleItemsSelected(KeyValueEntity entity)
                        {
                            // The picked entry replaces the stored single choice and the box is
                            // refreshed from the entity.
                            oItem.setSingleChoiceKeyValueEntity(entity);
                            edtChoice.setText(oItem.getSingleChoiceValue());
                        }
                    });
                }
            });
        }
    }

    /**
     * One shared MATCH_PARENT width by WRAP_CONTENT height params object, created on first use and
     * applied to every radio button and checkbox.
     */
    private ViewGroup.LayoutParams mLayoutParams;
    private ViewGroup.LayoutParams getLayoutParams()
    {
        if(mLayoutParams == null)
        {
            mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return mLayoutParams;
    }

    /**
     * Keeps the entity's single choice in step with the radio buttons. Only the newly checked
     * button acts, and unchecking events are ignored.
     */
    static class OnRadioButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final  CM11_BasiceDataConfigEntity mEntity;
        public OnRadioButtonCheckedChangeListener(CM11_BasiceDataConfigEntity entity)
        {
            mEntity = entity;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                KeyValueEntity entity = (KeyValueEntity) buttonView.getTag();
                mEntity.setSingleChoiceKeyValueEntity(entity);

                // Every other child whose key differs is unchecked by hand. This relies on each
                // child of the group being a RadioButton tagged with a KeyValueEntity, which the
                // radio case guarantees.
                RadioGroup radioGroup = (RadioGroup) ((RadioButton) buttonView).getParent();
                for (int i = 0; i < radioGroup.getChildCount(); i++)
                {
                    View oView = radioGroup.getChildAt(i);
                    KeyValueEntity entity1 = (KeyValueEntity) oView.getTag();
                    if (!entity.getKey().equals(entity1.getKey()))
                    {
                        ((RadioButton) oView).setChecked(false);
                    }
                }
            }
        }
    }
    /**
     * Reports checkbox changes to the entity. On every change, checked or unchecked, the tagged
     * key/value entry is passed to addMultiChoiceItem.
     */
    static class OnCheckBoxCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final  CM11_BasiceDataConfigEntity mEntity;
        public OnCheckBoxCheckedChangeListener(CM11_BasiceDataConfigEntity entity)
        {
            mEntity = entity;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            KeyValueEntity entity = (KeyValueEntity) buttonView.getTag();
            mEntity.addMultiChoiceItem(entity);
        }
    }
    /**
     * Thumbnail size: one sixth of the screen width by 40dp. Example: a 1080-pixel-wide screen
     * gives 180-pixel-wide thumbnails.
     */
    private ViewGroup.LayoutParams mLinearLayoutParams;
    private ViewGroup.LayoutParams getLinearLayoutParams()
    {
        if(mLinearLayoutParams == null)
        {
            mLinearLayoutParams = new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels / 6, ScreenUtils.dip2px(40.0F));
        }
        return mLinearLayoutParams;
    }
    /**
     * Lazily creates the single dialog builder bound to this adapter's context.
     */
    private AlertDialog.Builder getDialogBuild()
    {
        if(dialogBuilder == null)
        {
            dialogBuilder = new AlertDialog.Builder(mContext);
        }
        return dialogBuilder;
    }

    /**
     * Static, so it is shared by every adapter instance and overwritten by each constructor; only
     * getLinearLayoutParams reads it, and only when first creating the cached thumbnail params.
     */
    public static  DisplayMetrics mDisplayMetrics;

    /**
     * Multi-choice counterpart of the single-choice helper. The stored selection list is edited in
     * place, and the box shows its display string.
     */
    private void getView_Other_InitMultiChoice(final CM11_BasiceDataConfigEntity oItem, final MultiAutoCompleteTextView edtChoice)
    {
        if (oItem.convertCategoryListString2KeyValue().size() == 0)
        {
            edtChoice.setHint("没有可选择的项");
            edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            edtChoice.setText(null);
            edtChoice.setOnClickListener(null);
        } else
        {
            edtChoice.setHint(R.string.info_kpi_input_type_hint_multi_choice);
            edtChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_indicator, 0);
            edtChoice.setText(oItem.getMultiChoiceKeyValueEntity4DisplayString());
            edtChoice.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MessageUtils.showMultiChoiceListDialog(mContext, oItem.getLableText(),  oItem.convertCategoryListString2KeyValue(), oItem.getMultiChoiceKeyValueEntity(), new MessageUtils.OnItemEqualsListener<KeyValueEntity>()
                    {
                        @Override
                        public boolean equals(KeyValueEntity entityA, KeyValueEntity entityB)
                        {
                            return entityA.getKey().equals(entityB.getKey());
                        }
                    }, new MessageUtils.OnMultiItemsSelectedListener<KeyValueEntity>()
                    {
                        @Override
                        public void OnMultiItemsSelected(List<KeyValueEntity> listItems)
                        {
                            // The stored list is cleared and refilled with the confirmed picks. A
                            // null or empty result leaves the field with no selection.
                            oItem.getMultiChoiceKeyValueEntity().clear();
                            if (listItems != null && listItems.size() > 0)
                            {
                                oItem.getMultiChoiceKeyValueEntity().addAll(listItems);
                            }
                            edtChoice.setText(oItem.getMultiChoiceKeyValueEntity4DisplayString());
                        }
                    });

                }
            });
        }
    }

    /**
     * Binds a text box to an entity. Despite its parameter name, it is called with edtType, and it
     * is called with a null click listener, which clears any earlier one.
     */
    private void initEditText(EditText edtChoice, int inputType, int hintResId, CM11_BasiceDataConfigEntity oItem, View.OnClickListener onClickListener)
    {
        // The tag holds the watcher attached in this view's previous binding, which may belong to
        // another entity.
        CustomerCprTextWatcher customerCprTextWatcher = (CustomerCprTextWatcher) edtChoice.getTag();

        if (customerCprTextWatcher != null)
        {
            // The old watcher is removed before any text is set, so that loading this entity's
            // text is not reported to the previous binding.
            edtChoice.removeTextChangedListener(customerCprTextWatcher);
        }
        // Focus is cleared while no watcher is attached, so a focus-change listener left from the
        // previous bind that rewrites the text reaches no entity.
        if (edtChoice.isFocusable())
        {
            edtChoice.clearFocus();
        }
        edtChoice.setOnClickListener(onClickListener);
        edtChoice.setInputType(inputType);
        // Example: TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE has the 0x20000 flag set, which
        // gives false, so the box wraps onto several lines; the plain text and number types give
        // true.
        boolean isSingleLine = (InputType.TYPE_TEXT_FLAG_MULTI_LINE & inputType) == 0;
        edtChoice.setSingleLine(isSingleLine);
        if (mCurrentAddOrEditMode == CustomerAddOrEditMode.EditMode && oItem.getIsCanBeEditedApp()
                || mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && oItem.getIsCanBeAddApp())
        {
            edtChoice.setFocusable(true);
            edtChoice.setFocusableInTouchMode(true);
            edtChoice.setHint(hintResId);
        } else
        {
            edtChoice.setFocusable(false);
            edtChoice.setFocusableInTouchMode(false);
            edtChoice.setHint("");
        }
        // Text is set before the watcher is attached, so neither the default nor the restored
        // value is reported back to the entity here. In add mode a non-empty default value is
        // shown while there is no stored input.
        if (mCurrentAddOrEditMode == CustomerAddOrEditMode.AddMode && !TextUtils.isEmpty(oItem.getDefValue())
                && TextUtils.isEmpty(oItem.getInputValueForShow()))
        {
            edtChoice.setText(oItem.getDefValue());
        } else
        {
            edtChoice.setText(oItem.getInputValueForShow());
        }
        edtChoice.setSelection(edtChoice.length());
        // One watcher per entity is kept on the entity and repointed at it with the current mode,
        // then attached. From here on, typed text is written to this entity.
        customerCprTextWatcher = oItem.getEditTextWatcher();
        if (customerCprTextWatcher == null)
        {
            customerCprTextWatcher = new CustomerCprTextWatcher();
            oItem.setEditTextWatcher(customerCprTextWatcher);//保存到实体类中是保证数据重用
        }
        customerCprTextWatcher.setCurrentEntity(oItem, mCurrentAddOrEditMode);
        edtChoice.addTextChangedListener(customerCprTextWatcher);
        edtChoice.setTag(customerCprTextWatcher);

        // The decimal check must come first, because decimal input also carries TYPE_CLASS_NUMBER.
        // Example: type 7 (2 | 0x2000) takes this branch, type 6 (2) takes the integer one, and
        // text (1 & 2 = 0) takes neither.
        if ((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0)
        {
            edtChoice.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Normalising happens only when focus is lost and the text is not blank.
                    // Because the watcher is attached by then, the reformatted text reaches the
                    // entity.
                    if (!hasFocus)
                    {
                        EditText et = (EditText) v;
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(et.getText()))
                        {
                            // The text is replaced with the NumberUtils.getPrice form and the
                            // cursor is moved to its end.
                            et.setText(NumberUtils.getPrice(et.getText()));
                            et.setSelection(et.length());
                        }
                    }
                }
            });
        } else if ((inputType & InputType.TYPE_CLASS_NUMBER) != 0)
        {
            // Whole-number boxes are normalised the same way with NumberUtils.getInt when focus is
            // lost.
            edtChoice.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        EditText et = (EditText) v;
                        if (!TextUtils.isEmptyOrOnlyWhiteSpace(et.getText()))
                        {
                            et.setText(NumberUtils.getInt(et.getText()));
                            et.setSelection(et.length());
                        }
                    }
                }
            });
        } else
        {
            // Text boxes get no focus listener, which removes one left on a recycled view by an
            // earlier numeric binding.
            edtChoice.setOnFocusChangeListener(null);
        }
    }
}
