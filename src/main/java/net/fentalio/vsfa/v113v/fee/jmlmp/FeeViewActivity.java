/*
 * Read-only view of a fee agreement, built on the edit screen. It swaps in a view layout, skips
 * the add check, fills status, maker info and remark, and once the layout has a size runs the
 * read-only helper and makes photo taps open full images. When the agreement can be modified,
 * right button 2 prints and right button 1 opens a menu with edit and, if configured, delete;
 * otherwise right button 1 prints. An OK result from the edit screen closes this screen with OK
 * too. Printing reads the agreement and the selected fee items, counts and products held by the
 * parent screen. restoreData_FeeItemList fills those selections from the stored detail rows.
 */
package net.fentalio.vsfa.v113v.fee.jmlmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;

public class FeeViewActivity extends FeeEditActivity {
    @Override
    protected void onCreate_checkIsCanAdd() {
        //查看页面无需判断是否可新增
    }
    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is ignored. Every call, whatever id it passes, sets
        // work_fee_view_jmlmp.
        super.setContentView(R.layout.work_fee_view_jmlmp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTextView(R.id.txvTitle).setText(String.format("费用详情(%s)", getCustomerName()));
        // Keeps the existing left padding, zeroes top and bottom, and reserves 104 dp on the
        // right.
        getTextView(R.id.txvTitle).setPadding(getTextView(R.id.txvTitle).getPaddingLeft(), 0,
                ScreenUtils.dip2px(104), 0);
        if (getMS174_FeeAgreementEntity().isCanModify()) {
            getButton(R.id.BtnRRight2).setVisibility(View.VISIBLE);
            getButton(R.id.BtnRRight2).setText(R.string.label_print_info);
            getButton(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrintClick();
                }
            });
            getButton(R.id.BtnRRight1).setText(R.string.label_text_More);
            getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuMoreClick();
                }
            });
        } else {
            getButton(R.id.BtnRRight2).setVisibility(View.GONE);
            // In this branch print moves to button 1 and no menu is attached, so edit and delete
            // cannot be reached from here.
            getButton(R.id.BtnRRight1).setText(R.string.label_print_info);
            getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrintClick();
                }
            });
        }
        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        getTextView(R.id.txvMakeInfo).setText(
                String.format("%s  %s", getMS174_FeeAgreementEntity().getMakerPersonName(),
                        VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(), "yyyy年MM月dd日 HH:mm"))
        );
        // A null, empty or whitespace-only remark hides both the remark's parent row and its
        // divider; otherwise the text is set and the divider shown.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark())) {
            ((View) getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        } else {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }

        // The read-only pass and the grid listener are set only after the root layout reports a
        // size, not directly in onCreate.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                traversalView((ViewGroup) getView(R.id.MainRootLayout));
                ((GridView)getView(R.id.gridView1)).setOnItemClickListener(new OnItemClickListenerEx<PhotoPanelEntity>() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, PhotoPanelEntity data) {
                        // The viewer opens at the tapped position over the whole photo list and
                        // loads each entry's original path.
                        ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                            @Override
                            public String getImagePath(PhotoPanelEntity data) {
                                return data.getOriginalPath();
                            }
                        });
                    }
                });
                return true;
            }
        });
    }
    private void traversalView(ViewGroup viewGroup){
        // The id list given to the helper names the back button and the photo grid, and the
        // per-view callback does nothing.
        TraversalViewAndSetToReadOnlyHelper.invoke(viewGroup, Arrays.asList(R.id.btnLeft,R.id.gridView1), new Runnable1<View>() {
            @Override
            public void run(View view) {

            }
        });
    }
    private void onEditClick() {
        Intent intent = new Intent(mActivity, FeeEditActivity.class);
        // Forwards every extra of this screen's intent, so the edit screen gets the same launch
        // data. Request code 0 comes back through onActivityResult.
        intent.putExtras(getIntent());
        startActivityForResult(intent, 0);
    }

    private void onDeleteClick() {
        new AlertDialog.Builder(mActivity)
                .setTitle("删除")
                .setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes through the DAO, shows a toast, then returns RESULT_OK to the
                        // caller and closes.
                        MS174_FeeAgreementEntity.DAO.delete(mContext, getMS174_FeeAgreementEntity());
                        ToastEx.showLong("删除完毕！");
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create().show();
    }

    private void onMenuMoreClick() {
        final TitleMenuPopup popupHelper = new TitleMenuPopup(mContext);
        popupHelper.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
        // The delete entry is added only when IsCanDeleteMS174 is set, and it defaults to false.
        if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("IsCanDeleteMS174",false)) {
            popupHelper.addAction(new MenuActionItem(this, R.string.label_delete, R.drawable.ic_vehicle_order_delete));
        }
        popupHelper.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuActionItem item, int position) {
                // Edit is always added first, so position 0 is edit. Position 1 exists only when
                // the delete entry was added.
                switch (position) {
                    case 0:
                        // Editing is allowed by default. When IsCanEditMS174 is false, a
                        // configured tip is shown instead, with "已禁止编辑，详询系统管理员" as the fallback
                        // text.
                        if(!CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("IsCanEditMS174",true)){
                            ToastEx.makeTextAndShowShort(
                                    CM01_LesseeCM.getValueFromSecondServerFirstThenMainServer("IsCanNotEditMS174Tip","已禁止编辑，详询系统管理员")
                            );
                            return;
                        }
                        onEditClick();
                        break;
                    case 1:
                        onDeleteClick();
                        break;
                }
            }
        });
        // The popup is anchored to right button 1, which only has this menu when the agreement can
        // be modified.
        popupHelper.show(getButton(R.id.BtnRRight1));
    }


    private void onPrintClick() {
        VSfaBasePrintTemplate template = new VSfaBasePrintTemplateOuter() {
            @Override
            protected String getPrintId() {
                return mMS174_FeeAgreementEntity.getFeeNumber();
            }

            @Override
            public void printEx(IPrinter printer) throws Exception {
                printer.setAlign(PrintAlign.CENTER);
                printer.printText(VSfaConfig.getCompanyName());
                printer.setAlign(PrintAlign.LEFT);
                printHeadInfo(printer, "费用协议");

                printer.printText(padLeftAndRight(mContext.getString(R.string.text_MakerPersonName), getMakerPersonName()));
                printer.printText(padLeftAndRight(mContext.getString(R.string.text_OptDateTime), getOptDateTime()));
                printBoldLine(printer);
                printer.printText(padLeftAndRight("客户名称：", mMS174_FeeAgreementEntity.getCustomerName()));
                printer.printText(padLeftAndRight("协议编号：", mMS174_FeeAgreementEntity.getFeeNumber()));
                printLine(printer);
                printer.printText(padLeftAndRight("签约日期：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getSingDate(), "yyyy-MM-dd")));
                printer.printText(padLeftAndRight("开始日期：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getStartDate(), "yyyy-MM-dd")));
                printer.printText(padLeftAndRight("结束日期：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getEndDate(), "yyyy-MM-dd")));
                // mSelectedFeeFlag is the parent's selected display flag; its value prints as the
                // label text.
                printer.printText(padLeftAndRight("陈列标签：", mSelectedFeeFlag.getValue()));
                printLine(printer);

                printHeaderLine(printer, "费用形式");
                // isFirst puts a separator only between entries. For three fee items that prints
                // two lines, and none before the first.
                boolean isFirst = true;
                for (NLevelRecyclerTreeView.NLevelTreeNode feeItemNode : mSelectedFeeItemList) {
                    if (!isFirst) {
                        printLine(printer);
                    }
                    MS175_FeeItemEntity feeItem = (MS175_FeeItemEntity) feeItemNode.getTag();
                    printer.printText(feeItem.getFeeItemName());
                    int precision = feeItem.getDigitsAsNumber();
                    // The count is looked up by the item's TID and rounded to that item's digit
                    // setting. Entries restored without a known item still resolve, because each
                    // placeholder keeps the detail row's item id.
                    printer.printText(padLeftAndRight(String.format("数量(%s)：", feeItem.getUnit()), NumberUtils.getRoundPoint(mFeeItemIdAndCountValueMap.get(feeItem.getTID()), precision)));
                    isFirst = false;
                }
                printLine(printer);

                printHeaderLine(printer, "兑现产品");
                isFirst = true;
                for (NLevelRecyclerTreeView.NLevelTreeNode duiXianPTreeNode : mSelectedDuiXianProductList) {
                    if (!isFirst) {
                        printLine(printer);
                    }
                    MS177_FeeProductEntity entity = (MS177_FeeProductEntity) duiXianPTreeNode.getTag();
                    printer.printText(padLeftAndRight(entity.getProductName(), NumberUtils.getRoundPoint(mSelectedDuiXianProductTidAndCountValueMap.get(entity.getTID()), 1)));//数量保留1位小数
                    isFirst = false;
                }
                printBoldLine(printer);
                printer.printText(mContext.getString(R.string.text_signatory));
            }
        };

        // These setters run before PrintHelper.Print, so printEx's getMakerPersonName and
        // getOptDateTime read them. The maker and the operator are both the logged-in person, and
        // the time is the current date.
        template.setInvoiceNumber(getMS174_FeeAgreementEntity().getFeeNumber());
        template.setOptDateTime(VSfaInnerClock.getCurrentDate());
        template.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        template.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());

        PrintHelper.Print(mContext, template);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as from the edit screen started with request code 0, closes this
        // screen and passes RESULT_OK up. Other results leave the screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes and skips the parent's back handling. The result stays whatever
        // setResult last gave, if it was called.
        finish();
    }

    @Override
    protected void restoreData_FeeItemList() {
        // Each stored detail row of the agreement adds one selected node and one count, in DAO
        // order.
        for (TS68_FeeAgreementDtlEntity entity : new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid())) {
            MS175_FeeItemEntity ms175FeeItemEntity = mMS175_TidAndEntityMap.get(entity.getFeeItemID());
            NLevelRecyclerTreeView.NLevelTreeNode ms175FeeItemEntityNode;
            // Items found in the loaded map reuse their node. Otherwise a bare entity is built
            // holding only the TID and the name read from MS175_FeeItem, passed through
            // valueOfNoNull.
            if(ms175FeeItemEntity != null){
                ms175FeeItemEntityNode = ms175FeeItemEntity.getTreeNode();
            }else{
                String feeItemId = entity.getFeeItemID();
                String feeItemName = DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE Tid=?1",new String[]{feeItemId});
                ms175FeeItemEntity = new MS175_FeeItemEntity();
                ms175FeeItemEntity.setTID(feeItemId);
                ms175FeeItemEntity.setFeeItemName(TextUtils.valueOfNoNull(feeItemName));
                ms175FeeItemEntityNode = ms175FeeItemEntity.getTreeNode();
            }
            mSelectedFeeItemList.add(ms175FeeItemEntityNode);
            // The count is keyed by the detail row's item id, the same key printing uses through
            // feeItem.getTID().
            mFeeItemIdAndCountValueMap.put(entity.getFeeItemID(), entity.getCount());
        }
    }

    @Override
    protected void restoreView() {
        // The add button is turned off before the parent restores the view. The null check covers
        // a picture adapter that was never created.
        if(mAdapterPicList != null) {
            mAdapterPicList.setIsNeedShowAddButton(false);
        }
        super.restoreView();

    }
}
