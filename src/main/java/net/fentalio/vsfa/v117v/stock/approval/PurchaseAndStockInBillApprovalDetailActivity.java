/*
 * Shows a purchase stock-in bill for approval and lets the user edit, pass, reject or reverse it,
 * depending on the bill's last status. onModelReady fills the product list, reads LastStauts and
 * turns it into a mode that decides which buttons are live. Each approval button opens a
 * confirmation dialog whose positive button calls invokeAuditWebApi with an audit type code. On
 * success the activity returns RESULT_OK and closes. Editing runs the edit activity and recreates
 * this one when the edit succeeds.
 */
package net.fentalio.vsfa.v117v.stock.approval;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultListener;
import net.fentalio.framework.BaseActivity;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailActivity;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailModel;
import net.fentalio.vsfa.v117v.stock.edit.PurchaseAndStockInEditActivity;

public class PurchaseAndStockInBillApprovalDetailActivity extends PurchaseAndStockInBillDetailActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_approval_detail;
    }

    @Override
    protected CharSequence getTotalProductUnitCountDisplayText(List<PurchaseAndStockInBillDetailModel.ProductDetail> productDetailList) {
        if (productDetailList == null || productDetailList.isEmpty()) {
            return "";
        } else {
            // A LinkedHashMap keeps units in the order they first appear, so the summary text
            // lists them in bill order.
            Map<String, Integer> unitNames = new LinkedHashMap<>();
            BigDecimal price = BigDecimal.ZERO;
            for (PurchaseAndStockInBillDetailModel.ProductDetail productDetail : productDetailList) {
                int def = Utils.obj2int(productDetail.InSum, 0);
                // Lines with zero or negative quantity are left out of both the unit counts and
                // the amount, so a line with 0 units adds no price.
                if (def <= 0) {
                    continue;
                }
                // A null unit name is turned into a non-null key with valueOfNoNull, so all such
                // lines fall into one group.
                Integer count = unitNames.get(TextUtils.valueOfNoNull(productDetail.ProductUnitName));
                if (count == null) {
                    count = 0;
                }
                count += def;
                unitNames.put(TextUtils.valueOfNoNull(productDetail.ProductUnitName), count);

                // The amount is quantity times InPrice for each line, summed exactly in BigDecimal
                // with no rounding until display.
                price = price.add(Utils.obj2BigDecimal(def).multiply(Utils.obj2BigDecimal(productDetail.InPrice)));
            }
            // The amount comes first, formatted by NumberUtils.getPrice and followed by 元. The
            // parent formats the unit counts after it.
            return String.format("%s元    %s", NumberUtils.getPrice(price), super.getTotalProductUnitCountDisplayText2(unitNames));
        }
    }

    /**
     * Sends the audit decision for this bill's PurchaseNoteID. The dialog request shows progress
     * while it runs. Errors show the server message in an OK box and leave the screen open.
     */
    private void invokeAuditWebApi(final BaseActivity context, String auditType, String reason) {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>().setActionName("Purchase.PurchaseNote.PurchaseNoteAudit")
                .addRequestParams("Ms29Tid", getDataModel().getPurchaseNoteID())
                .addRequestParams("AuditType", auditType)
                .setOnError(new AsyncGetInterface4.OnRequestErrorListener() {
                    @Override
                    public void onRequestError(Exception error) {
                        MessageUtils.showOkMessageBox(context, "", error.getMessage());
                    }
                })
                .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<AsyncBaseEntity>() {
                    @Override
                    public void onRequestSuccess(AsyncBaseEntity result) {
                        ToastEx.show(R.string.info_commit_success);
                        // RESULT_OK tells the screen that opened this one that the bill changed,
                        // so it can reload before this activity finishes.
                        context.setResult(RESULT_OK);
                        context.finish();
                    }
                }).requestAsyncWithDialog(context, AsyncBaseEntity.class);
    }

    @Override
    public void onModelReady() {
        super.onModelReady();
        // Builds the product list from the loaded bill's Details. Each row shows the name, spec,
        // quantity with unit, and unit price.
        final BaseAdapterEx3<PurchaseAndStockInBillDetailModel.ProductDetail> productListAdapter = new BaseAdapterEx3<PurchaseAndStockInBillDetailModel.ProductDetail>(
                mActivity, R.layout.activity_purchase_stock_detail_item_sh, getDataModel().getPurchaseNoteDetail().Details) {
            @Override
            public void convertView(ViewHolder viewHolder, PurchaseAndStockInBillDetailModel.ProductDetail item) {
                viewHolder.getTextView(R.id.txvProductName).setText(TextUtils.valueOfNoNull(item.ProductName));
                viewHolder.getTextView(R.id.txvProductSpec).setText(TextUtils.valueOfNoNull(item.Spec));
                viewHolder.getTextView(R.id.txvCount).setText(String.format("%s %s", NumberUtils.getInt(item.InSum), TextUtils.valueOfNoNull(item.ProductUnitName)));
                viewHolder.getTextView(R.id.txvPrice).setText(NumberUtils.getPrice(item.InPrice));
            }
        };
        getListView(android.R.id.list).setAdapter(productListAdapter);
        String status = TextUtils.valueOfNoNull(getDataModel().getPurchaseNoteDetail().LastStauts);
        //4 -> 编辑、通过、不通过；1 -> 反审核；其他 -> 隐藏审批区域
        int mode = -1;
        // Only 4 and 1 give a mode that the next switch handles. 2 and 3 map to modes 3 and 2,
        // which fall to the default branch just like any other status.
        switch (status) {
            case "4" : mode = 0; break;
            case "1" : mode = 1; break;
            case "2" : mode = 3; break;
            case "3" : mode = 2; break;
        }
        switch (mode) {
            case 0:
                // The title-bar right button is used as the edit entry and is shown only in this
                // mode.
                getTextView(R.id.btnRight).setVisibility(View.VISIBLE);
                getTextView(R.id.btnRight).setText(R.string.label_edit);
                getTextView(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEditClick();
                    }
                });
                getView(R.id.btnPass).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPassClick();
                    }
                });
                getView(R.id.btnNoPass).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNoPassClick();
                    }
                });
                break;
            case 1:
                // In mode 1 the pass button is hidden and the reject button is reused for the
                // reverse action, with new text and a new handler.
                getView(R.id.btnPass).setVisibility(View.GONE);
                getTextView(R.id.btnNoPass).setText("反审核");
                getTextView(R.id.btnNoPass).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHongChongClick();
                    }
                });
                break;
            default:
                // Hides the whole approval area and its separator, so the bill is read-only.
                getView(R.id.bottomLine).setVisibility(View.GONE);
                getView(R.id.layoutApproval).setVisibility(View.GONE);
                break;
        }
    }

    private void onEditClick() {
        // Passes this activity's own intent to the edit screen so it opens the same bill.
        PurchaseAndStockInEditActivity.start(mActivity, getIntent(), new AvoidOnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                // Recreating rebuilds the activity and reloads the model, so the edited bill and
                // its status are shown again.
                PurchaseAndStockInBillApprovalDetailActivity.this.recreate();
            }
        });

    }

    private void onNoPassClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setCancelable(true).setMessage("确认不通过？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton("不通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Audit type 2 is sent for a rejection.
                        invokeAuditWebApi(mContext, "2", null);
                    }
                });
        dialog.create().show();
    }

    private void onPassClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setCancelable(true).setMessage("确认通过？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton("通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Audit type 1 is sent for an approval.
                        invokeAuditWebApi(mContext, "1", null);
                    }
                });
        dialog.create().show();
    }

    private void onHongChongClick() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setCancelable(true).setMessage("确认反审核？")
                .setNegativeButton(R.string.answer_no, null)
                .setPositiveButton("反审核", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Audit type 3 is sent for a reversal.
                        invokeAuditWebApi(mContext, "3", null);
                    }
                });
        dialog.create().show();
    }
}
