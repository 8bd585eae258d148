/*
 * Shows one fee agreement read-only by reusing FeeEditActivity. The setContentView override swaps
 * in the view layout. The empty computeDuiXianCount and computeDuiXianList overrides stop the
 * payment plan from being recomputed. traversalView then disables or hides the input controls.
 * Every launcher passes only the agreement TID under "MS_FEE_ID". When the status is "01", a More
 * menu offers edit, which opens FeeEditActivity for a result, and delete. An OK result from either
 * is passed back to this screen's own caller, and the screen closes.
 */
package net.fentalio.vsfa.v113v.fee.jml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.Callable;

import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.BaseFragment;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.printer.PrintHelper;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplateOuter;
import net.fentalio.vsfa.v104v.work.entity.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;

public class FeeViewActivity extends FeeEditActivity {

    public static void startActivity(Context context, String MS174Tid){
        Intent intent = new Intent(context, FeeViewActivity.class);
        intent.putExtra("MS_FEE_ID", MS174Tid);
        // FLAG_ACTIVITY_NEW_TASK lets this overload start the screen from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(BaseFragment from, String MS174Tid){
        Intent intent = new Intent(from.getContext(), FeeViewActivity.class);
        intent.putExtra("MS_FEE_ID", MS174Tid);
        // Request code 0 is used by every launcher. onActivityResult here does not check the code.
        from.startActivityForResult(intent,0);
    }

    public static void startActivityForResult(BaseActivity from, String MS174Tid){
        Intent intent = new Intent(from, FeeViewActivity.class);
        intent.putExtra("MS_FEE_ID", MS174Tid);
        from.startActivityForResult(intent,0);
    }

    @Override
    protected String getCustomerId() {
        // The launchers here put only MS_FEE_ID in the intent. When the parent's value is empty or
        // whitespace, the customer ID comes from the loaded agreement record instead.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerId())?super.getCustomerId():getMS174_FeeAgreementEntity().getCustomerID();
    }

    @Override
    protected String getCustomerName() {
        // Same fallback as getCustomerId, here for the name shown in the title and passed to the
        // edit screen.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerName())?super.getCustomerName():getMS174_FeeAgreementEntity().getCustomerName();
    }

    @Override
    protected void initView_ListView_DuiXianPlan(){
        super.initView_ListView_DuiXianPlan();
        // Replaces the adapter the parent set up with one that only displays. Each date's amount
        // is read from mSelectedDuiXianMonthAndCountValueMap and rounded to 2 decimals, and the
        // max-amount views are hidden. Assigning mAdapterDuiXianPlan makes later refreshes use
        // this adapter.
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan=new BaseAdapterEx3<FeeAddActivity.DuiXianEntity>(mContext,R.layout.work_fee_add_jml2_duixian_listitem,mDuiXianPlanList){
            @Override
            public void convertView(ViewHolder holder, FeeAddActivity.DuiXianEntity itemData) {
                holder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(itemData.Index));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(itemData.Date));
                holder.getEditTextEx(R.id.edtCount).setText(NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(itemData.Date),2));
                holder.getView(R.id.txvMaxAmount).setVisibility(View.GONE);
                holder.getView(R.id.txvMaxAmountLabel).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the edit screen closes this view with OK too, so the caller is not left
        // looking at stale data.
        if(resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling the parent's back handling, and sets no result.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCustomerName goes through the fallback above, so the title still has a name when only
        // the TID was passed.
        getTextView(R.id.txvTitle).setText( String.format("费用详情(%s)",getCustomerName()));
        // Keeps the left padding, sets top and bottom to zero and reserves 104 dp on the right,
        // converted to pixels.
        getTextView(R.id.txvTitle).setPadding(getTextView(R.id.txvTitle).getPaddingLeft(),0, ScreenUtils.dip2px(104),0);

        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
        // The More button is shown only when the status equals "01". The click handler checks the
        // status again before opening the menu.
        getButton(R.id.BtnRRight1).setVisibility(getMS174_FeeAgreementEntity().getFeeStatus().equals("01")?View.VISIBLE:View.GONE);
        getButton(R.id.BtnRRight1).setText(R.string.label_text_More);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getMS174_FeeAgreementEntity().getFeeStatus().equals("01"))
                {
                    onMenuMoreClick();
                }
            }
        });

        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        getTextView(R.id.txvMakeInfo).setText(String.format("%s  %s",getMS174_FeeAgreementEntity().getMakerPersonName(),
                VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(),"yyyy年MM月dd日 HH:mm")));

        // An empty or whitespace-only remark hides the whole remark row (the text view's parent)
        // and its divider line.
        if(TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark()))
        {
            ((View)getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        }
        else
        {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }

        // traversalView runs through ViewUtils.runOnSizeReady once the root layout has a size, so
        // it walks the views that exist at that point, not an earlier, partial tree.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                traversalView((ViewGroup) getView(R.id.MainRootLayout));
                return true;
            }
        });
    }

    private void onDeleteClick()
    {
        // "No" just dismisses the dialog. "Yes" deletes the agreement through the DAO, shows a
        // toast, returns OK to the caller and closes the screen.
        new AlertDialog.Builder(mActivity)
                .setTitle("删除")
                .setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int arg1) {
                        MS174_FeeAgreementEntity.DAO.delete(mContext,getMS174_FeeAgreementEntity());
                        ToastEx.showLong("删除完毕！");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).create().show();
    }

    private void onEditClick()
    {
        // Opens the editable screen for the same agreement with the resolved customer ID and name.
        // A saved edit comes back as OK and closes this view through onActivityResult.
        Intent intent = new Intent(mActivity,FeeEditActivity.class);
        intent.putExtra("CustomerId",getCustomerId());
        intent.putExtra("CustomerName",getCustomerName());
        intent.putExtra("MS_FEE_ID",getMS174_FeeAgreementTid());
        startActivityForResult(intent,0);
    }

    private void onMenuMoreClick() {
        final TitleMenuPopup menuPopup = new TitleMenuPopup(mContext);
        menuPopup.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
        menuPopup.addAction(new MenuActionItem(this, R.string.label_delete, R.drawable.ic_vehicle_order_delete));
        menuPopup.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuActionItem item, int position) {
                // Positions follow the order of addAction above: 0 is edit, 1 is delete. Any other
                // position does nothing.
                switch (position)
                {
                    case 0:
                        onEditClick();
                        break;
                    case 1:
                        onDeleteClick();
                        break;
                }

            }
        });
        menuPopup.show(getButton(R.id.BtnRRight1));
    }

    private void onPrintClick() {
        VSfaBasePrintTemplate printTemplate = new VSfaBasePrintTemplateOuter() {

            @Override
            protected String getPrintId() {
                return getMS174_FeeAgreementEntity().getFeeNumber();
            }

            @Override
            public void printEx(IPrinter printer) throws Exception {
                printer.setAlign(PrintAlign.CENTER);
                printer.printText(VSfaConfig.getCompanyName());
                printer.setAlign(PrintAlign.LEFT);
                printHeadInfo(printer,"费用协议");
                printer.printText(PrintUtils.padLeftAndRight(FeeViewActivity.this.mContext.getString(R.string.text_OptPersonName), getOptPersonName(), 48));
                printer.printText(PrintUtils.padLeftAndRight(FeeViewActivity.this.mContext.getString(R.string.text_OptDateTime), getOptDateTime(), 48));
                printBoldLine(printer);
                printer.printText(PrintUtils.padLeftAndRight("客户名称：",getMS174_FeeAgreementEntity().getCustomerName(),48));
                printer.printText(PrintUtils.padLeftAndRight("协议编号：",getMS174_FeeAgreementEntity().getFeeNumber(),48));
                printer.printText(PrintUtils.padLeftAndRight("活动名称：",getMS174_FeeAgreementEntity().getActivityName(),48));
                printLine(printer);
                printer.printText(PrintUtils.padLeftAndRight("签约日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getSingDate(),"yyyy-MM-dd"),48));
                printer.printText(PrintUtils.padLeftAndRight("开始日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getStartDate(),"yyyy-MM-dd"),48));
                printer.printText(PrintUtils.padLeftAndRight("结束日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getEndDate(),"yyyy-MM-dd"),48));
                printer.printText(PrintUtils.padLeftAndRight("首次兑现日期：",VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getFirstExChangeDate(),"yyyy-MM-dd"),48));
                printLine(printer);
                printer.printText("--------------------费用形式--------------------");
                boolean isFirst = true;
                for (NLevelRecyclerTreeView.NLevelTreeNode node:mSelectedFeeItemList) {
                    if(!isFirst){
                        printLine(printer);
                    }
                    isFirst = false;
                    MS175_FeeItemEntity feeItemEntity = (MS175_FeeItemEntity)node.getTag();
                    printer.printText(feeItemEntity.getFeeItemName());
                    printer.printText(String.format("%s　　%s",feeItemEntity.getFeeItemNumber(),feeItemEntity.getRemark()));
                    printer.printText(PrintUtils.padLeftAndRight("位置描述：",mFeeItemIdAndPositionInfoValueMap.get(feeItemEntity.getTID())==null?"":mFeeItemIdAndPositionInfoValueMap.get(feeItemEntity.getTID()).getValue(),48));

                    int decimalDigitsAsNumber = feeItemEntity.getDigitsAsNumber();
                    String tagNameCount = String.format("数量(%s)：",feeItemEntity.getUnit());
                    String valueCount = NumberFormatUtils_getRoundPoint(mFeeItemIdAndCountValueMap.get(feeItemEntity.getTID()),decimalDigitsAsNumber);
                    printer.printText(PrintUtils.padLeftAndRight(tagNameCount,valueCount,48));
                    printer.printText(PrintUtils.padLeftAndRight("具体描述：",TextUtils.valueOfNoNull(mFeeItemIdAndRemarkValueMap.get(feeItemEntity.getTID())),48));
                }
                printer.printText("--------------------兑现计划--------------------");
                printer.printText(PrintUtils.padLeftCenterRight("兑现期数","预计兑现日期","分摊金额",48));
                for(int i = 0;i< mDuiXianPlanList.size(); i++){
                    FeeAddActivity.DuiXianEntity duiXianEntity = mDuiXianPlanList.get(i);
                    String index = String.valueOf(duiXianEntity.Index);
                    String date = duiXianEntity.Date;
                    String count = NumberFormatUtils_getRoundPoint(mSelectedDuiXianMonthAndCountValueMap.get(duiXianEntity.Date),2);
                    printer.printText(PrintUtils.padLeftCenterRight(index,date,count,48));
                }
                printBoldLine(printer);

                printer.printText(padRight(FeeViewActivity.this.mContext.getString(R.string.text_signatory), 48));
            }
        };
        printTemplate.setInvoiceNumber(getMS174_FeeAgreementEntity().getFeeNumber());
        printTemplate.setOptDateTime(VSfaInnerClock.getCurrentDate());
        printTemplate.setOptPersonName(VSfaConfig.getLastLoginEntity().getPersonName());
        PrintHelper.Print(mContext,printTemplate);
    }

    @Override
    protected void refreshDuiXianTotalCount() {
        // The value is cleared before the parent's refresh so that refresh reads -1 and not a
        // previously selected standard maximum.
        mSelectedFeeItemStandardMaxCount = -1;
        super.refreshDuiXianTotalCount();
    }

    @Override
    protected void computeDuiXianCount() {
        //do nothing
    }

    @Override
    protected void computeDuiXianList(Calendar firstDate) {
        //do nothing
    }

    @Override
    protected void restoreView() {
        super.restoreView();
        // Runs after the parent's restore, which would otherwise decide this view's visibility
        // last.
        getView(R.id.txvMaxAmount).setVisibility(View.GONE);
    }

    @Override
    protected NLevelRecyclerTreeView.NLevelTreeNode restoreView_FeeItem_getFeeItemEntity(String feeItemId) {
        // Items still cached in mMS175_TidAndEntityMap reuse their existing tree node.
        if(mMS175_TidAndEntityMap.containsKey(feeItemId))
        {
            return mMS175_TidAndEntityMap.get(feeItemId).getTreeNode();
        }

        //the fee item no longer exists locally, build a placeholder marked as deleted
        String feeItemName = DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE Tid=?1", new String[]{feeItemId});
        // The placeholder carries only the TID and the queried name with "[已删除]" appended. If the
        // query finds nothing, valueOfNoNull supplies the name part.
        final MS175_FeeItemEntity feeItemEntity = new MS175_FeeItemEntity();
        feeItemEntity.setTID(feeItemId);
        feeItemEntity.setFeeItemName(TextUtils.valueOfNoNull(feeItemName)+"[已删除]");

        return feeItemEntity.getTreeNode();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Whatever layout ID is passed in, always inflates the view layout, so inherited
        // setContentView calls get the read-only screen.
        super.setContentView(R.layout.work_fee_view_jml2);
    }

    /**
     * Walks the tree recursively. Views with ID imgDelete become INVISIBLE and still take up
     * space. ViewGroups are recursed into and then skipped, so they keep their click listeners.
     * Leaf views lose their click listener. TextViews lose their hint and compound drawables.
     * EditText and Button both extend TextView, so they get that treatment too. EditTexts are then
     * disabled, and Buttons are disabled and removed with GONE.
     */
    private void traversalView(ViewGroup viewGroup)
    {
        if(viewGroup == null)
        {
            return;
        }
        for(int i = 0;i<viewGroup.getChildCount();i++)
        {
            View view = viewGroup.getChildAt(i);
            if(view.getId()==R.id.imgDelete)
            {
                view.setVisibility(View.INVISIBLE);
            }
            if(view instanceof ViewGroup)
            {
                traversalView((ViewGroup) view);
                continue;
            }
            view.setOnClickListener(null);
            if(view instanceof TextView)
            {
                TextView textView = (TextView)view;
                textView.setHint(null);
                textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            if(view instanceof EditText)
            {
                view.setEnabled(false);
            }
            if(view instanceof Button)
            {
                view.setEnabled(false);
                view.setVisibility(View.GONE);
            }
        }
    }

}
