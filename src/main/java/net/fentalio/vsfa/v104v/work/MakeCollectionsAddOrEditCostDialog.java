/*
 * Shows a modal dialog for entering one cost line of a collection, either creating a new
 * MakeCollectionsFragment.MoneyEntity or editing an existing one. The static show methods set the
 * fields before show(), because onCreate reads them. onCreate loads the brand list, wires two
 * single-choice pickers and the save button, then prefills the form only when an edit entity was
 * supplied. Save validates through CheckIsOk, writes the choices into the entity with the typed
 * amount negated, and passes it to the save listener. Edit mode also offers a confirmed delete
 * that passes the same entity to the delete listener.
 */
package net.fentalio.vsfa.v104v.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.BaseDialog;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CostTypeEntity;
import net.fentalio.vsfa.v002v.entity.SCM05_LesseeTreeEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class MakeCollectionsAddOrEditCostDialog extends BaseDialog {
    private OnSaveListener mOnSaveListener;
    private OnDeleteListener mOnDeleteListener;
    /**
     * Null in add mode until save creates one; in edit mode it is the caller's entity, which save
     * changes and delete passes on as the same object.
     */
    private MakeCollectionsFragment.MoneyEntity mEditEntity;
    private List<CostTypeEntity> mCostTypeEntityList;
    /**
     * Set by the type picker or, in edit mode, rebuilt from the entity's key and value; CheckIsOk
     * refuses to save while it is null.
     */
    private CostTypeEntity mSelectedCostTypeEntity;
    /**
     * Optional; when it is null at save time the entity's belong fields are not written.
     */
    private SCM05_LesseeTreeEntity mSelectedFirstBrand;
    private List<SCM05_LesseeTreeEntity> mPinPaiXiLieFenLeiList;

    private MakeCollectionsAddOrEditCostDialog(Context context) {
        super(context);
        // Back presses and outside taps do nothing, so the dialog closes only through cancel, save
        // or delete.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Add mode: no entity, so the title stays as add, the delete button stays hidden and save
     * creates a new entity. The cost type list is only supplied here, so the type picker has items
     * only in this mode.
     */
    public static void showAsAddMode(Context context,List<CostTypeEntity> costTypeEntityList,OnSaveListener onSaveListener) {
        MakeCollectionsAddOrEditCostDialog dialog = new MakeCollectionsAddOrEditCostDialog(context);
        dialog.setCostTypeEntityList(costTypeEntityList);
        dialog.setOnSaveListener(onSaveListener);
        dialog.show();
    }

    /**
     * Edit mode sets no cost type list; onCreate_OnEditMode disables the type picker, so the list
     * is not read.
     */
    public static void showAsEditMode(Context context,MakeCollectionsFragment.MoneyEntity editEntity,OnSaveListener onSaveListener,OnDeleteListener onDeleteListener) {
        MakeCollectionsAddOrEditCostDialog dialog = new MakeCollectionsAddOrEditCostDialog(context);
        dialog.setEditEntity(editEntity);
        dialog.setOnSaveListener(onSaveListener);
        dialog.setOnDeleteListener(onDeleteListener);
        dialog.show();
    }

    /**
     * Checks in order: a cost type is chosen, the amount is not blank, it is not 0, and it is
     * below 10000000 and not -1. Each failure shows a toast and returns false, and the numeric
     * failures also clear the field. For example 0 and 10000000 are rejected, while 9999999.99 or
     * -5 pass.
     */
    private boolean CheckIsOk() {
        if(mSelectedCostTypeEntity == null) {
            ToastEx.makeTextAndShowShort(R.string.cost_type_input_tip);
            return false;
        }
        String yinshouAmount= getEditText(R.id.edtYinShouAmount).getText().toString();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(yinshouAmount)) {
            ToastEx.show(R.string.info_make_collection_add_shishou_amount_empty);
            return false;
        }
        double yinshou = Utils.obj2double(yinshouAmount,0);
        if (yinshou == 0) {
            ToastEx.makeTextAndShowLong(TextUtils.getString(R.string.info_InputAmountNotTo0));
            getEditText(R.id.edtYinShouAmount).setText(null);
            return false;
        }
        if (yinshou >= 10000000 || yinshou == -1) {
            ToastEx.makeTextAndShowLong(R.string.info_MoreThanMaximum);
            getEditText(R.id.edtYinShouAmount).setText(null);
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before closing so it is not left open; save and delete both close
        // through here.
        hideSoftKeyboard();
        super.dismiss();
    }

    private void initShowProductPinPaiXiLieFenLei(){
        // Queried each time the dialog is created; the result feeds the belong picker.
        SCM05_LesseeTreeEntity.Dao pinPaiXiLieFenLeiDao = new SCM05_LesseeTreeEntity.Dao(getContext());
        mPinPaiXiLieFenLeiList = pinPaiXiLieFenLeiDao.getPinPaiXiLieFenLeiList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initShowProductPinPaiXiLieFenLei();
        setContentView(R.layout.work_make_collections_yingshou_add_or_edit);

        // Defaults to the add title; onCreate_OnEditMode replaces it when an entity is present.
        getTextView(R.id.txvTitle).setText(R.string.label_add);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        getTextView(R.id.txvYingShouType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed so the picker can mark it, matched by key
                // through the equals listener below rather than by object identity.
                MessageUtils.showSingleChoiceListDialog(
                        getContext(),"请选择",
                        mCostTypeEntityList,
                        mSelectedCostTypeEntity,
                        new MessageUtils.OnItemDisplayListener<CostTypeEntity>() {
                            @Override
                            public CharSequence onItemDisplay(CostTypeEntity item) {
                                return item.getValue();
                            }
                        }, new MessageUtils.OnItemEqualsListener<CostTypeEntity>() {
                            @Override
                            public boolean equals(CostTypeEntity item1, CostTypeEntity item2) {
                                return item1.getKey().equals(item2.getKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<CostTypeEntity>() {
                            @Override
                            public void OnSingleItemsSelected(CostTypeEntity item) {
                                mSelectedCostTypeEntity = item;
                                getTextView(R.id.txvYingShouType).setText(mSelectedCostTypeEntity==null?"":mSelectedCostTypeEntity.getValue());
                            }
                        }
                );
            }
        });
        getTextView(R.id.txvYingShouBelong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showSingleChoiceListDialog(
                        getContext(), TextUtils.getString(R.string.text_label_choosePinpai),
                        mPinPaiXiLieFenLeiList,
                        mSelectedFirstBrand,
                        new MessageUtils.OnItemDisplayListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public CharSequence onItemDisplay(SCM05_LesseeTreeEntity item) {
                                return item.getNodeName();
                            }
                        }, new MessageUtils.OnItemEqualsListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public boolean equals(SCM05_LesseeTreeEntity item1, SCM05_LesseeTreeEntity item2) {
                                // Comparing by node key lets the brand rebuilt in edit mode match
                                // its entry in the loaded list.
                                return item1.getNodeKey().equals(item2.getNodeKey());
                            }
                        }, new MessageUtils.OnSingleItemsSelectedListener<SCM05_LesseeTreeEntity>() {
                            @Override
                            public void OnSingleItemsSelected(SCM05_LesseeTreeEntity item) {
                                mSelectedFirstBrand = item;
                                getTextView(R.id.txvYingShouBelong).setText(mSelectedFirstBrand==null?"":mSelectedFirstBrand.getNodeName());
                            }
                        }
                );
            }
        });

        // Hidden by default; only edit mode shows it.
        getView(R.id.btnDelete).setVisibility(View.GONE);

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here and leaves the dialog open for correction.
                if(!CheckIsOk())return;
                if(mEditEntity == null) {
                    mEditEntity = new MakeCollectionsFragment.MoneyEntity();
                }
                mEditEntity.setCanEdit(true);
                mEditEntity.setCategoryKey(mSelectedCostTypeEntity.getKey());
                mEditEntity.setCategoryValue(mSelectedCostTypeEntity.getValue());
                // Stored with the sign flipped: typing 12.5 saves -12.5, and edit mode flips it
                // back for display.
                mEditEntity.setMoney(NumberUtils.getPrice(Utils.obj2BigDecimal(getEditText(R.id.edtYinShouAmount),0).multiply(BigDecimal.valueOf(-1))));
                // Without a chosen brand the belong fields are skipped, so an edited entity keeps
                // its old values and a new one gets none.
                if (mSelectedFirstBrand != null) {
                    mEditEntity.setBelongKey(mSelectedFirstBrand.getNodeKey());
                    mEditEntity.setBelongName(String.valueOf(mSelectedFirstBrand.getNodeName()));
                }
                mEditEntity.setRemark(getEditText(R.id.edtYinShouRemark).getText().toString());
                if (mOnSaveListener != null) {
                    mOnSaveListener.onSave(mEditEntity);
                }
                dismiss();
            }
        });
        // Runs last so edit values overwrite the add-mode defaults set above.
        onCreate_OnEditMode();
    }

    private void onCreate_OnEditMode() {
        // Add mode has no entity and keeps those defaults.
        if(mEditEntity == null) return;

        getTextView(R.id.txvTitle).setText(R.string.label_edit);

        // Built fresh from the stored key and value, since no type list is available in edit mode
        // to pick it from.
        mSelectedCostTypeEntity = new CostTypeEntity();
        mSelectedCostTypeEntity.setKey(mEditEntity.getCategoryKey());
        mSelectedCostTypeEntity.setValue(mEditEntity.getCategoryValue());
        getTextView(R.id.txvYingShouType).setText(mSelectedCostTypeEntity.getValue());
        // Disabled and stripped of its drawables, so the type cannot be changed or appear
        // selectable when editing.
        getTextView(R.id.txvYingShouType).setEnabled(false);
        getTextView(R.id.txvYingShouType).setCompoundDrawables(null,null,null,null);

        // Reverses the negation done on save, e.g. a stored -12.5 is shown as 12.5.
        getEditText(R.id.edtYinShouAmount).setText(NumberUtils.getPrice(Double.valueOf(Utils.obj2double(mEditEntity.getMoney(),0)*-1)));
        // Puts the cursor after the prefilled amount.
        getEditText(R.id.edtYinShouAmount).setSelection(getEditText(R.id.edtYinShouAmount).getText().toString().length());
        // Only a non-blank belong key restores a brand selection; otherwise the belong picker
        // starts empty.
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(mEditEntity.getBelongKey())) {
            mSelectedFirstBrand = new SCM05_LesseeTreeEntity();
            mSelectedFirstBrand.setNodeKey(mEditEntity.getBelongKey());
            mSelectedFirstBrand.setNodeName(mEditEntity.getBelongName());
            getTextView(R.id.txvYingShouBelong).setText(mSelectedFirstBrand.getNodeName());
        }
        getEditText(R.id.edtYinShouRemark).setText(mEditEntity.getRemark());

        getView(R.id.btnDelete).setVisibility(View.VISIBLE);
        getView(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; cancel closes only the confirmation, while confirm
                // notifies the delete listener and then closes this dialog.
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setMessage("确认删除?")
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.info_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mOnDeleteListener != null) {
                                    mOnDeleteListener.onDelete(mEditEntity);
                                }
                                dismiss();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * These setters must run before show(), since onCreate reads the fields they set.
     */
    public void setCostTypeEntityList(List<CostTypeEntity> costTypeEntityList) {
        mCostTypeEntityList = costTypeEntityList;
    }

    public void setEditEntity(MakeCollectionsFragment.MoneyEntity editEntity) {
        mEditEntity = editEntity;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    /**
     * Receives the entity after validation, just before the dialog closes.
     */
    public interface OnSaveListener{
        void onSave(MakeCollectionsFragment.MoneyEntity editEntity);
    }

    public interface OnDeleteListener{
        void onDelete(MakeCollectionsFragment.MoneyEntity editEntity);
    }
}
