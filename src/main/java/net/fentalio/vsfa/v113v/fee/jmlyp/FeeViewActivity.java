/*
 * Shows one fee agreement read-only by extending the edit screen and overriding its hooks. It
 * skips the add check and the cash-plan computation, and it binds a plan list that only displays
 * stored amounts. After onCreate fills the header, a deferred traversal makes the laid-out views
 * read-only and hides edit, delete and input controls. Agreements with status "01" get a "More"
 * menu offering edit, which opens the edit screen for a result, or delete, which removes the
 * record. Any OK result, from a child screen or from delete, closes this screen with RESULT_OK so
 * the caller can refresh. A print routine also builds a receipt from the same agreement data and
 * selections.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.framework.widget.EditTextEx;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;

/**
 * 费用详情界面
 */
public class FeeViewActivity extends FeeEditActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, so this can be started from a Context that is not an Activity;
     * the work type key is passed along with the agreement id.
     */
    public static void startActivity(Context context, String workTypeKey, String tid) {
        Intent intent = new Intent(context, FeeViewActivity.class);
        intent.putExtra("WorkTypeKey", workTypeKey);
        intent.putExtra("MS_FEE_ID", tid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passes only the agreement id and uses request code 0; the caller gets RESULT_OK if the
     * agreement was edited or deleted.
     */
    public static void startActivityForResult(BaseActivity activity, String tid) {
        Intent intent = new Intent(activity, FeeViewActivity.class);
        intent.putExtra("MS_FEE_ID", tid);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected String getCustomerId() {
        // Falls back to the agreement's customer id when the inherited value is empty or only
        // whitespace; getCustomerName does the same for the name.
        return TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerId()) ? getMS174_FeeAgreementEntity().getCustomerID() : super.getCustomerId();
    }

    @Override
    protected String getCustomerName() {
        return TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerName()) ? getMS174_FeeAgreementEntity().getCustomerName() : super.getCustomerName();
    }

    @Override
    protected void onCreate_checkIsCanAdd() {
    }

    @Override
    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB() {
        // Loads the products from the non-deleted product list.
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getNoDeleteList();
    }

    @Override
    protected void initView_ListView_DuiXianPlan() {
        super.initView_ListView_DuiXianPlan();
        ListView listView=getListView(R.id.lsvDuiXianPlanList);
        // Replaces the inherited plan adapter with one that only shows each period's stored
        // amount.
        listView.setAdapter(mAdapterDuiXianPlan =new BaseAdapterEx3<FeeAddActivity.DuiXianEntity>(mContext,R.layout.work_fee_add_jml2_duixian_listitem,mDuiXianPlanList){
            @Override
            public void convertView(BaseAdapterEx3.ViewHolder itemViewHolder, FeeAddActivity.DuiXianEntity item) {
                itemViewHolder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                itemViewHolder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                EditTextEx edtCount=itemViewHolder.getEditTextEx(R.id.edtCount);
                // Shows the amount saved for this period's date, rounded to two decimal places.
                edtCount.setText(NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(item.Date),2));
                // The per-period maximum and its label are hidden in this view.
                itemViewHolder.getView(R.id.txvMaxAmount).setVisibility(View.GONE);
                itemViewHolder.getView(R.id.txvMaxAmountLabel).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onFeeItemSelected_checkIsHadTs122(MS175_FeeItemEntity item) {
        // The selected node is added to the selected list directly.
        mSelectedFeeItemList.add(item.getTreeNode());
    }

    @Override
    protected void refreshDuiXianTotalCount() {
        // Set to -1 before the inherited refresh runs, so that refresh reads this value.
        mSelectedFeeItemStandardMaxCount = -1;
        super.refreshDuiXianTotalCount();
    }

    /**
     * Left empty, so the inherited count computation does not run on this screen.
     */
    @Override
    protected void computeDuiXianCount() {

    }

    /**
     * Left empty, so the plan list is not rebuilt from a calendar here.
     */
    @Override
    protected void computeDuiXianList(Calendar calendar) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from a child, such as the edit screen, closes this screen and passes
        // RESULT_OK on to its own caller.
        if(resultCode==RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected MS175_FeeItemEntity restoreView_FeeItem_getFeeItemEntity(String tid) {
        // Uses the cached entity when the id is known.
        if (getFeeItemIdAndEntityMap().containsKey(tid)) {
            return getFeeItemIdAndEntityMap().get(tid);
        } else {
            // For an id not in the cache, the name is read from MS175_FeeItem and wrapped in a
            // minimal entity holding only the id and name, so the item can still be shown.
            String name = DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE Tid=?1", tid);
            MS175_FeeItemEntity result = new MS175_FeeItemEntity();
            result.setTID(tid);
            result.setFeeItemName(TextUtils.valueOfNoNull(name));
            return result;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the inherited back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTextView(R.id.txvTitle).setText(String.format("费用详情(%s)", getCustomerName()));
        // Keeps 104dp of right padding so the title does not run under the header buttons.
        getTextView(R.id.txvTitle).setPadding(getTextView(R.id.txvTitle).getPaddingLeft(), 0, ScreenUtils.dip2px(104), 0);
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
        // The "More" button is shown only for status "01"; the click handler checks the status
        // again before opening the menu.
        getButton(R.id.BtnRRight1).setVisibility(getMS174_FeeAgreementEntity().getFeeStatus().equals("01") ? View.VISIBLE : View.GONE);
        getButton(R.id.BtnRRight1).setText(R.string.label_text_More);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getMS174_FeeAgreementEntity().getFeeStatus().equals("01"))
                    onMenuMoreClick();
            }
        });

        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        getTextView(R.id.txvMakeInfo).setText(String.format("%s  %s", getMS174_FeeAgreementEntity().getMakerPersonName(), VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(), "yyyy年MM月dd日 HH:mm")));
        // When the remark is blank, the remark row's parent and its divider are both hidden.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark())) {
            ((View) getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        } else {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }

        // Deferred until the root layout's size is ready, so the traversal runs on the laid-out
        // hierarchy rather than during onCreate.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                traversalView((ViewGroup) getView(R.id.MainRootLayout));
                return true;
            }
        });
    }

    @Override
    protected void restoreView() {
        super.restoreView();
        // Applied after the inherited restore so that restore does not undo the hiding.
        getView(R.id.txvMaxAmount).setVisibility(View.GONE);
    }

    private void traversalView(ViewGroup parent) {
        // Hands the helper the root, the btnLeft and gridView1 ids, and a callback run on child
        // views.
        TraversalViewAndSetToReadOnlyHelper.invoke(
                parent,
                Arrays.<Integer>asList(R.id.btnLeft, R.id.gridView1),
                new Runnable1<View>() {
                    @Override
                    public void run(View childView) {
                        // Delete and edit controls become INVISIBLE, keeping their space, while
                        // the input area becomes GONE and takes up no space.
                        if (childView.getId() == R.id.imgDelete||childView.getId()==R.id.btnEditor||childView.getId()==R.id.btnDelete) {
                            childView.setVisibility(View.INVISIBLE);
                        }
                        if(childView.getId()==R.id.layoutInput){
                            childView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void onPrintClick() {
        VSfaBasePrintTemplate printTemplate = new VSfaBasePrintTemplateOuter() {
            @Override
            protected String getPrintId() {
                // The agreement id serves as the print id.
                return getMS174_FeeAgreementEntity().getTID();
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
                printer.printText(padLeftAndRight("客户名称：",getMS174_FeeAgreementEntity().getCustomerName()));
                printer.printText(padLeftAndRight("协议编号：",getMS174_FeeAgreementEntity().getFeeNumber()));
                printer.printText(padLeftAndRight("活动名称：",getMS174_FeeAgreementEntity().getActivityName()));
                printLine(printer);
                // Each date is converted from its database form to yyyy-MM-dd.
                printer.printText(padLeftAndRight("签约日期：", VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getSingDate(),"yyyy-MM-dd")));
                printer.printText(padLeftAndRight("开始日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(),"yyyy-MM-dd")));
                printer.printText(padLeftAndRight("结束日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(),"yyyy-MM-dd")));
                printer.printText(padLeftAndRight("首次兑现日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getFirstExChangeDate(),"yyyy-MM-dd")));
                printLine(printer);
                printHeaderLine(printer, "费用形式");
                boolean isFirst = true;
                // A thin separator is printed between fee items but not before the first.
                for (NLevelRecyclerTreeView.NLevelTreeNode item : mSelectedFeeItemList) {
                    if (!isFirst) printLine(printer);
                    isFirst = false;

                    MS175_FeeItemEntity feeItem = (MS175_FeeItemEntity) item.getTag();
                    {
                        printer.printText(feeItem.getFeeItemName());
                        printer.printText(String.format("%s　　%s", feeItem.getFeeItemNumber(), feeItem.getRemark()));
                        printer.printText(padLeftAndRight("位置描述：", mFeeItemIdAndPositionInfoValueMap.get(feeItem.getTID()) == null ? "" : mFeeItemIdAndPositionInfoValueMap.get(feeItem.getTID()).getValue()));
                        // The quantity is rounded to the fee item's own digit count, with its unit
                        // in the label.
                        printer.printText(padLeftAndRight(String.format("数量(%s)：", feeItem.getUnit()), NumberFormatUtils_getRoundPoint(mFeeItemIdAndCountValueMap.get(feeItem.getTID()), feeItem.getDigitsAsNumber())));
                        printer.printText(padLeftAndRight("具体描述：",TextUtils.valueOfNoNull(mFeeItemIdAndRemarkValueMap.get(feeItem.getTID()))));
                    }
                }
                printHeaderLine(printer, "兑现计划");
                printer.printText(padLeftCenterRight("兑现期数", "预计兑现日期", "分摊金额"));
                // Starts at index 1, so the entry at index 0 of the plan list is not printed.
                for (int i = 1, cnt = mDuiXianPlanList.size(); i < cnt; i++) {
                    FeeAddActivity.DuiXianEntity dxi = mDuiXianPlanList.get(i);
                    printer.printText(padLeftCenterRight(String.valueOf(dxi.Index), dxi.Date, NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(dxi.Date), 2)));
                }
                printBoldLine(printer);
                printer.printText(mContext.getString(R.string.text_signatory));
            }
        };
        // The invoice number is the agreement's fee number, and both the maker and operator are
        // the last logged-in person.
        printTemplate.setInvoiceNumber(getMS174_FeeAgreementEntity().getFeeNumber());
        printTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        printTemplate.setMakerPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        printTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        PrintHelper.Print(mContext, printTemplate);
    }

    private void onEditClick() {
        Intent intent = new Intent(mActivity, FeeEditActivity.class);
        // Copies every extra of this screen's intent, then overwrites the customer and agreement
        // id with the resolved values.
        intent.putExtras(getIntent());

        intent.putExtra("CustomerId", getCustomerId());
        intent.putExtra("CustomerName", getCustomerName());
        intent.putExtra("MS_FEE_ID", getMS174_FeeAgreementTid());
        // Request code 0; an OK result from the edit screen reaches onActivityResult and closes
        // this screen.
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
                        // After deleting through the DAO, the screen returns RESULT_OK so the
                        // caller can refresh.
                        MS174_FeeAgreementEntity.DAO.delete(mContext, getMS174_FeeAgreementEntity());
                        ToastEx.showLong("删除完毕！");
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void onMenuMoreClick() {
        TitleMenuPopup titleMenuPopup = new TitleMenuPopup(this.mContext);
        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
        titleMenuPopup.addAction(new MenuActionItem(this, R.string.label_delete, R.drawable.ic_vehicle_order_delete));
        titleMenuPopup.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuActionItem item, int position) {
                // Positions follow the order the actions were added: 0 is edit and 1 is delete.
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
        titleMenuPopup.show(getButton(R.id.BtnRRight1));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested id and always inflates the view layout, including when the
        // inherited onCreate calls setContentView.
        super.setContentView(R.layout.work_fee_view_jml2);
    }
}
