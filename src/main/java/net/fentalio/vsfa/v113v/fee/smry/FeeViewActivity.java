/*
 * Shows a saved fee agreement as a read-only detail page, built on the edit screen but with its
 * own layout and title. Once the root layout has its size, the inputs are made read-only and a tap
 * on a photo opens it full size. The header buttons depend on the agreement's status: with status
 * "01" there is a print button and a More menu for edit or delete; with any other status the one
 * visible button prints. Fee items that have been deleted since are still listed under their
 * stored name, and they also print. A RESULT_OK from the edit screen or from deleting passes
 * RESULT_OK back and closes this page.
 */
package net.fentalio.vsfa.v113v.fee.smry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import net.fentalio.framework.OnItemClickListenerEx;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ShowBigPicActivity;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v004v.camera.PhotoPanelEntity;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;

public class FeeViewActivity extends FeeEditActivity {
    //region static

    public static NLevelRecyclerTreeView.NLevelTreeNode restoreData_FeeItemList_getFeeItemEntity(Map<String,MS175_FeeItemEntity> mMS175_TidAndEntityMap, String itemTid) {
        // Gets the tree node for a detail row's fee item, even when that item is no longer in the
        // current fee item tree.
        MS175_FeeItemEntity feeItemEntity = mMS175_TidAndEntityMap.get(itemTid);
        if(feeItemEntity != null){
            return feeItemEntity.getTreeNode();
        }else{
            //MS175_FeeItemEntity有可能已被删除,但数据需要继续显示
            String itemName = DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE Tid=?1",new String[]{itemTid});
            // For a missing item, a placeholder entity is built with the stored name plus a
            // deleted marker, so the row can still be displayed.
            feeItemEntity = new MS175_FeeItemEntity();
            // Using the original TID keeps the placeholder's key equal to the detail row's
            // FeeItemID, so the print loop can still find its count in mFeeItemIdAndCountValueMap.
            feeItemEntity.setTID(itemTid);
            feeItemEntity.setFeeItemName(TextUtils.valueOfNoNull(itemName) + "[已删除]");
            return feeItemEntity.getTreeNode();
        }
    }
    public static void traversalView(ViewGroup view) {
        // Walks the view tree through TraversalViewAndSetToReadOnlyHelper, passing btnLeft and
        // gridView1 as the listed ids and a callback that does nothing.
        TraversalViewAndSetToReadOnlyHelper.invoke(view, Arrays.asList(R.id.btnLeft, R.id.gridView1), new Runnable1<View>() {
            @Override
            public void run(View view) {
            }
        });
    }
    //endregion static

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen is started with request code 0; once it returns RESULT_OK, the detail
        // shown here is out of date, so this page passes RESULT_OK on and closes.
        if(resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly, without running the back handling of the add and edit screens.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         getTextView(R.id.txvTitle).setText("费用详情");

        // A second print button is shown only for status "01", because for that status BtnRRight1
        // turns into the More menu.
        getButton(R.id.BtnRRight2).setVisibility(getMS174_FeeAgreementEntity().getFeeStatus().equals("01") ? View.VISIBLE : View.GONE);
        getButton(R.id.BtnRRight2).setText(R.string.label_print_info);
        getButton(R.id.BtnRRight2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClick();
            }
        });

        // The label and the click action of BtnRRight1 both check the same status, so "01" opens
        // the menu and any other status prints.
        getButton(R.id.BtnRRight1).setText(getMS174_FeeAgreementEntity().getFeeStatus().equals("01")?R.string.label_text_More : R.string.label_print_info);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getMS174_FeeAgreementEntity().getFeeStatus().equals("01"))
                {
                    onMenuMoreClick();
                }
                else
                {
                    onPrintClick();
                }
            }
        });

        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        getTextView(R.id.txvMakeInfo).setText(String.format("%s  %s",getMS174_FeeAgreementEntity().getMakerPersonName(),
                VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(),"yyyy年MM月dd日 HH:mm")));
        // With no remark, the remark's parent row and its divider are hidden together, so no empty
        // row is left on the page.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark())) {
            ((View) getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        } else {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }

        // The read-only pass and the photo click handler are put off until the root layout has its
        // size, so they run on views that are already built.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                traversalView((ViewGroup) getView(R.id.MainRootLayout));
                ((GridView) getView(R.id.gridView1)).setOnItemClickListener(
                        new OnItemClickListenerEx<PhotoPanelEntity>() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id, PhotoPanelEntity entity) {
                                // Opens the whole photo list starting at the tapped position,
                                // using each entry's original path as the image to display.
                                ShowBigPicActivity.showImage(mContext, mTakedPhotoList, position, new ShowBigPicActivity.OnImagePathGetListener<PhotoPanelEntity>() {
                                    @Override
                                    public String getImagePath(PhotoPanelEntity entity) {
                                        return entity.getOriginalPath();
                                    }
                                });
                            }
                        });
                return true;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested layout id and always loads the detail layout, whatever layout the
        // inherited onCreate asks for.
        super.setContentView(R.layout.work_fee_view_smry);
    }

    private void onDeleteClick() {
        // Asks for confirmation; the No button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle("删除")
                .setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the agreement, then sets RESULT_OK and closes so the calling
                        // screen receives a success result.
                        MS174_FeeAgreementEntity.DAO.delete(mContext, getMS174_FeeAgreementEntity());
                        ToastEx.showLong("删除完毕！");
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create().show();
    }

    private void onEditClick(){
        // Passes the agreement id under the "MS_FEE_ID" key that FeeEditActivity reads, along with
        // the customer id and name.
        Intent intent = new Intent(mActivity, FeeEditActivity.class);
        intent.putExtra("CustomerId", getCustomerId());
        intent.putExtra("CustomerName", getCustomerName());
        intent.putExtra("MS_FEE_ID", getMS174_FeeAgreementTid());
        startActivityForResult(intent, 0);
    }

    private void onMenuMoreClick() {
        TitleMenuPopup mPopReInit = new TitleMenuPopup(mContext);
        mPopReInit.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
        mPopReInit.addAction(new MenuActionItem(this, R.string.label_delete, R.drawable.ic_vehicle_order_delete));
        mPopReInit.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuActionItem item, int position) {
                // The positions follow the order the actions were added: 0 is edit and 1 is
                // delete; any other position does nothing.
                switch (position) {
                    case 0:
                        onEditClick();
                        break;
                    case 1:
                        onDeleteClick();
                        break;
                }
            }
        });
        mPopReInit.show(getButton(R.id.BtnRRight1));
    }

    private void onPrintClick() {
        // The template prints the company name centred, then a left-aligned header, the agreement
        // fields, each selected fee item and the signatory line.
        VSfaBasePrintTemplate printTemplate = new VSfaBasePrintTemplateOuter() {

            @Override
            protected String getPrintId() {
                // Reads the cached field directly; onCreate has already filled it through
                // getMS174_FeeAgreementEntity.
                return mMS174_FeeAgreementEntity.getFeeNumber();
            }

            @Override
            public void printEx(IPrinter mPrinter) throws Exception {
                mPrinter.setAlign(PrintAlign.CENTER);
                mPrinter.printText(VSfaConfig.getCompanyName());


                mPrinter.setAlign(PrintAlign.LEFT);
                printHeadInfo(mPrinter,"费用协议");
                mPrinter.printText(padLeftAndRight(mContext.getString(R.string.text_MakerPersonName), this.getMakerPersonName()));
                mPrinter.printText(padLeftAndRight(mContext.getString(R.string.text_OptDateTime), this.getOptDateTime()));
                printBoldLine(mPrinter);


                //region 客户名称
                mPrinter.printText(padLeftAndRight("客户名称：", mMS174_FeeAgreementEntity.getCustomerName()));
                //endregion

                //region 协议编号
                mPrinter.printText(padLeftAndRight("协议编号：", mMS174_FeeAgreementEntity.getFeeNumber()));
                //endregion
                printLine(mPrinter);

                //region 签约日期：
                mPrinter.printText(padLeftAndRight("签约日期：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getSingDate(),"yyyy-MM-dd")));
                mPrinter.printText(padLeftAndRight("开始月份：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getStartDate(),"yyyy年MM月")));
                mPrinter.printText(padLeftAndRight("结束月份：", VSfaInnerClock.getNewPatternFromDBDateTime(mMS174_FeeAgreementEntity.getEndDate(),"yyyy年MM月")));
                //endregion

                printHeaderLine(mPrinter,"费用形式");
                // A separator line is printed before each fee item except the first, so lines
                // appear only between items.
                boolean isFirstItem = true;
                for (NLevelRecyclerTreeView.NLevelTreeNode node : mSelectedFeeItemList) {
                    if(!isFirstItem) {printLine(mPrinter);}
                    isFirstItem = false;
                    MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity) node.getTag();
                    mPrinter.printText(feeItemEntity.getFeeItemName());
                    mPrinter.printText(String.format("%s　　%s",feeItemEntity.getFeeItemNumber(),feeItemEntity.getRemark()));
                    // The fee item's digits setting decides how many decimal places the printed
                    // quantity is rounded to.
                    final int reserve_digits = feeItemEntity.getDigitsAsNumber();
                    // The quantity is looked up by fee item TID in the count map that
                    // restoreData_FeeItemList filled from the detail rows.
                    mPrinter.printText(padLeftAndRight(String.format("数量(%s)：",feeItemEntity.getUnit()), NumberUtils.getRoundPoint(mFeeItemIdAndCountValueMap.get(feeItemEntity.getTID()), reserve_digits)));
                }
                printBoldLine(mPrinter);
                mPrinter.printText(mContext.getString(R.string.text_signatory));

            }


        };


        // The invoice number is the agreement number, and the operation time is the moment of
        // printing, not when the agreement was made.
        printTemplate.setInvoiceNumber(getMS174_FeeAgreementEntity().getFeeNumber());
        printTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        // Both the maker and the operator on the printout are the currently logged-in person, not
        // the maker stored on the agreement.
        printTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        PrintHelper.Print(mContext,printTemplate);
    }
    @Override
    protected void restoreData_FeeItemList() {
        // Unlike the edit screen, every detail row is kept; items missing from the tree get a
        // placeholder node from the static helper.
        for (TS68_FeeAgreementDtlEntity feeAgreementDtlEntity : new TS68_FeeAgreementDtlEntity.DAO(this).getItems(getMS174_FeeAgreementTid())) {
            NLevelRecyclerTreeView.NLevelTreeNode node = restoreData_FeeItemList_getFeeItemEntity(mMS175_TidAndEntityMap, feeAgreementDtlEntity.getFeeItemID());
            mSelectedFeeItemList.add(node);
            mFeeItemIdAndCountValueMap.put(feeAgreementDtlEntity.getFeeItemID(), feeAgreementDtlEntity.getCount());
        }
    }

    @Override
    protected void restoreData_PicList() {
        // The photo cap has to be read after super has filled mTakedPhotoList.
        super.restoreData_PicList();
        //重写照片数量,以便查看时不能再添加
        mImageMaxTakeCount = mTakedPhotoList.size();
    }

}
