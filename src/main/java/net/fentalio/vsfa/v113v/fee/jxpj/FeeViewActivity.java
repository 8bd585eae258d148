/*
 * Turns the fee agreement editor into a read-only detail view. It reuses FeeEditActivity's loading
 * and binding but forces its own layout, hides editing controls once the root layout has a size,
 * marks photo fragments read-only, and replaces the DuiXian recomputation and pre-check with
 * no-ops. A "More" button, shown only for agreements with status "01", offers edit, which launches
 * FeeEditActivity for a result, or delete. Any RESULT_OK that comes back is passed on and closes
 * this screen. Customer id and name fall back to the agreement's values when the extras are blank.
 */
package net.fentalio.vsfa.v113v.fee.jxpj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.ScreenUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.ViewUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.TraversalViewAndSetToReadOnlyHelper;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v003v.component.CounterView;
import net.fentalio.vsfa.v003v.component.MenuActionItem;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v003v.component.PhotoTakerGridViewFragment;
import net.fentalio.vsfa.v003v.component.TitleMenuPopup;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;

public class FeeViewActivity extends FeeEditActivity {
    /**费用详情页面
     * @param context 上下文
     * @param customerName 客户名称
     * @param distance 距离
     * @param msFeeId 费用协议ID(MS174的Tid)
     */
    public static void startActivity(Context context, String customerId,
                                     String customerName, String customerNumber, String customerTel, String customerAddress, String distance,String msFeeId) {
        // The tel argument is stored under "CustomerPhone" and the agreement id under "MS_FEE_ID".
        // FLAG_ACTIVITY_NEW_TASK allows a non-activity context to start this screen.
        Intent intent = new Intent(context, FeeViewActivity.class);
        intent.putExtra("CustomerId", customerId);
        intent.putExtra("CustomerName", customerName);
        intent.putExtra("CustomerNumber", customerNumber);
        intent.putExtra("CustomerPhone", customerTel);
        intent.putExtra("Address", customerAddress);
        intent.putExtra("Distance", distance);
        intent.putExtra("MS_FEE_ID", msFeeId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected String getCustomerId() {
        // A blank or whitespace-only id from the extras, e.g. "  ", falls back to the agreement's
        // CustomerID, so the agreement must already be loaded when this is called.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerId())? super.getCustomerId() : getMS174_FeeAgreementEntity().getCustomerID();
    }

    @Override
    protected String getCustomerName() {
        // Same fallback as getCustomerId, using the agreement's CustomerName.
        return !TextUtils.isEmptyOrOnlyWhiteSpace(super.getCustomerName())? super.getCustomerName() : getMS174_FeeAgreementEntity().getCustomerName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything below reads the agreement directly, so super.onCreate must have loaded it by
        // this point.
        super.onCreate(savedInstanceState);

        // 对标题栏的设置
        getTextView(R.id.txvTitle).setText(String.format("费用详情(%s)", getCustomerName()));
        // Keeps the left padding and adds 104dp on the right, reserving room for the buttons at
        // the right end of the title bar.
        getTextView(R.id.txvTitle).setPadding(getTextView(R.id.txvTitle).getPaddingLeft(), 0, ScreenUtils.dip2px(104), 0);
        getButton(R.id.BtnRRight2).setVisibility(View.GONE);
        // The second right button is never used here. The first becomes "More", shown only for
        // status "01".
        getButton(R.id.BtnRRight1).setVisibility(getMS174_FeeAgreementEntity().getFeeStatus().equals("01") ? View.VISIBLE : View.GONE);
        getButton(R.id.BtnRRight1).setText(R.string.label_text_More);
        getButton(R.id.BtnRRight1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is checked again at click time, not only when the button is shown.
                if (getMS174_FeeAgreementEntity().getFeeStatus().equals("01")) {
                    onMenuMoreClick();
                }
            }
        });
        getTextView(R.id.txvFeeStatus).setText(getMS174_FeeAgreementEntity().getFeeStatusDisplayName());
        // 显示新建者姓名和新建时间
        getTextView(R.id.txvMakeInfo).setText(String.format(
                "%s  %s",
                getMS174_FeeAgreementEntity().getMakerPersonName(),
                VSfaInnerClock.getNewPatternFromDBDateTime(getMS174_FeeAgreementEntity().getMakerDateTime(), "yyyy年MM月dd日 HH:mm")));
        // 显示备注及其分隔线
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getMS174_FeeAgreementEntity().getOptRemark())) {
            ((View)getTextView(R.id.txvFeeOptRemark).getParent()).setVisibility(View.GONE);
            getView(R.id.line_remark).setVisibility(View.GONE);
        } else {
            getTextView(R.id.txvFeeOptRemark).setText(getMS174_FeeAgreementEntity().getOptRemark());
            getView(R.id.line_remark).setVisibility(View.VISIBLE);
        }
        // The read-only pass is deferred until the root layout has a size, so it runs over the
        // laid-out view tree rather than during onCreate.
        ViewUtils.runOnSizeReady(getView(R.id.MainRootLayout), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                traversalView((ViewGroup)getView(R.id.MainRootLayout));
                return true;
            }
        });
    }

    private void traversalView(ViewGroup vgView) {
        TraversalViewAndSetToReadOnlyHelper.invoke(vgView, Arrays.asList(new Integer[]{
                R.id.btnLeft,
                R.id.gridView1
        }), new Runnable1<View>() {
            @Override
            public void run(View view) {
                // Delete and edit controls become INVISIBLE and keep their space. layoutInput and
                // other Buttons become GONE. The checks are separate, so a Button that also has
                // one of the first three ids still ends up GONE.
                if(view.getId() == R.id.imgDelete || view.getId() == R.id.btnEditor || view.getId() == R.id.btnDelete) view.setVisibility(View.INVISIBLE);
                if(view.getId() == R.id.layoutInput) view.setVisibility(View.GONE);
                else if (view instanceof Button) view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initView_ListView_DuiXianPlan() {
        super.initView_ListView_DuiXianPlan();
        // Replaces the adapter set by super. Each row shows its index, its date and one read-only
        // counter per selected DuiXian product.
        getListView(R.id.lsvDuiXianPlanList).setAdapter(mAdapterDuiXianPlan = new BaseAdapterEx3<FeeAddActivity.DuiXianEntity>(mContext, R.layout.work_fee_add_jxpj_duixian_listitem,mDuiXianPlanList) {

            @Override
            public void convertView(ViewHolder holder, FeeAddActivity.DuiXianEntity item) {
                holder.getTextView(R.id.txvIndex).setText(TextUtils.valueOfNoNull(item.Index));
                holder.getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(item.Date));
                ViewGroup layoutProduct = (ViewGroup) holder.getView(R.id.layoutProduct);
                // Rows are recycled, so all existing product children are hidden first and only
                // the first N are shown again. For example, a row that had 3 children but now has
                // 2 products keeps its third child hidden.
                for (int i = 0; i < layoutProduct.getChildCount(); i++) {
                    layoutProduct.getChildAt(i).setVisibility(View.GONE);
                }
                for (int i = 0; i < mSelectedDuiXianProductList.size(); i++) {
                    MS177_FeeProductEntity mS177_FeeProductEntity = (MS177_FeeProductEntity) mSelectedDuiXianProductList.get(i).getTag();
                    View itemProduct = layoutProduct.getChildAt(i);
                    if(itemProduct == null) {
                        // A child is inflated only when the row has fewer children than selected
                        // products, so rows grow but never drop views.
                        itemProduct = mInflater.inflate(R.layout.work_fee_add_jxpj_duixian_listitem_child, layoutProduct, false);
                        layoutProduct.addView(itemProduct);
                    }
                    itemProduct.setVisibility(View.VISIBLE);
                    ((TextView)itemProduct.findViewById(R.id.txvProductName)).setText(mS177_FeeProductEntity.getProductName());
                    CounterView edtCount = (CounterView)itemProduct.findViewById(R.id.edtCount);
                    // The count comes from getDuiXianProductCount for this row and product, and
                    // the counter is locked so it cannot be edited.
                    edtCount.setCountNoNotify(getDuiXianProductCount(item,mS177_FeeProductEntity));
                    edtCount.setReadOnlyMode(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as a finished edit, is passed to this screen's caller and this
        // screen closes so the stale detail is not shown.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK );
            finish();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every photo fragment attached to this activity is switched to read-only as it attaches.
        if(fragment instanceof PhotoTakerGridViewFragment){
            PhotoTakerGridViewFragment photoTakerColumn = (PhotoTakerGridViewFragment)fragment;
            photoTakerColumn.setReadOnlyMode(true);
        }
    }

    @Override
    protected List<MS177_FeeProductEntity> getDuiXianProductItemListFromDB() {
        // Reads the product list through the DAO's getNoDeleteList instead of the parent's query.
        return new MS177_FeeProductEntity.DAO(getApplicationContext()).getNoDeleteList();
    }

    /**
     * Left empty so the view screen does not recompute the DuiXian plan.
     */
    @Override
    protected void computeDuiXianList(Calendar fromCal) {

    }

    /**
     * Left empty so the view screen does not recompute DuiXian counts either.
     */
    @Override
    protected void computeDuiXianCount() {
    }

    @Override
    protected NLevelRecyclerTreeView.NLevelTreeNode restoreView_FeeItem_getFeeItemEntity(String feeItemTid) {
        // A cached fee item returns its tree node directly. Otherwise the name is read from
        // MS175_FeeItem by Tid and a new entity is built for the node. That entity is not added to
        // the map, so each miss queries again.
        if (mMS175_TidAndEntityMap.containsKey(feeItemTid)) {
            return mMS175_TidAndEntityMap.get(feeItemTid).getTreeNode();
        } else {
            String sFeeItemName = DBHelper.getStringByArgs("SELECT FeeItemName FROM MS175_FeeItem WHERE Tid=?1", new String[]{feeItemTid});
            MS175_FeeItemEntity mFeeItem = new MS175_FeeItemEntity();
            mFeeItem.setTID(feeItemTid);
            mFeeItem.setFeeItemName(TextUtils.valueOfNoNull(sFeeItemName));
            return mFeeItem.getTreeNode();
        }
    }

    @Override
    protected void preCheck() {
        //详情页不需要检查
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested layout id, so whichever layout the parent asks for, this screen's
        // own layout is used.
        super.setContentView(R.layout.work_fee_view_jxpj);
    }


    private void onMenuMoreClick() {
        TitleMenuPopup popup = new TitleMenuPopup(mContext);
        popup.addAction(new MenuActionItem(this, R.string.label_edit, R.drawable.ic_edit));
        popup.addAction(new MenuActionItem(this, R.string.label_delete, R.drawable.ic_vehicle_order_delete));
        popup.setItemOnClickListener(new TitleMenuPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(MenuActionItem item, int position) {
                // Positions follow the order of addAction above: 0 is edit and 1 is delete.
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
        popup.show(getButton(R.id.BtnRRight1));
    }

    private void onEditClick() {
        // Started for a result so that onActivityResult can close this screen after a successful
        // edit.
        FeeEditActivity.startActivityForResult(this, getCustomerId(), getCustomerName(), getCustomerNumber(), getContactorPhoneOrTel(), getAddress(), getDistance(), getMS174_FeeAgreementTid());
    }

    private void onDeleteClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("删除").setCancelable(true)
                .setMessage("删除后将再也看不见此条数据!").setNegativeButton(R.string.answer_no, null)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the whole agreement through the DAO, then returns RESULT_OK so
                        // the caller reloads its list.
                        MS174_FeeAgreementEntity.DAO.delete(mContext,  getMS174_FeeAgreementEntity());
                        ToastEx.showLong("删除完毕！");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        builder.create().show();
    }
}
