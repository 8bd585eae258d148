/*
 * Shows one purchase stock-in bill. onModelReady reads the PurchaseNoteInfo that the model has
 * loaded and writes its header fields into the layout's text views. It also styles the status and
 * type labels from their keys, lists each product line with its count and unit, and sums the
 * counts per unit into one total line. initDefaultView only wires the back button and the title
 * and hides the right button, so all data binding waits for onModelReady. The static
 * getTotalProductUnitCountDisplayText2 formats a unit-to-count map and is public, so other code
 * can call it.
 */
package net.fentalio.vsfa.v117v.stock;

import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.ResourceUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity3;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v102v.customer.list.CustomerListItemStatus;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailModel.ProductDetail;
import net.fentalio.vsfa.v117v.stock.PurchaseAndStockInBillDetailModel.PurchaseNoteInfo;

public class PurchaseAndStockInBillDetailActivity extends VSfaBaseActivity3<PurchaseAndStockInBillDetailModel> {
    /**
     * Intent extra key under which a caller passes the bill's TID; the detail model reads the same
     * key to build its request.
     */
    public static final String EXTRA_KEY_STR_TABLE_TID = "TID";

    /**
     * Writes each count directly before its unit name, in the map's iteration order and with no
     * separator; e.g. a LinkedHashMap {"box"=3, "can"=5} gives "3box5can". A null or empty map, or
     * one whose counts are all null or below 1, gives "0".
     */
    public static String getTotalProductUnitCountDisplayText2(Map<String,Integer> totalProductUnitCount){
        if(totalProductUnitCount == null || totalProductUnitCount.size()==0){
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String,Integer> item : totalProductUnitCount.entrySet()){
            Integer count = item.getValue();
            if(count==null || count < 1)continue;
            sb.append(item.getValue()).append(item.getKey());
        }
        // sb is empty exactly when every entry was skipped, and that is the case that yields "0".
        return String.valueOf(sb.length()==0? "0" : sb);
    }

    @Override
    public void initDefaultView() {
        getView(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getTextView(R.id.txvTitle).setText(R.string.label_purchase_stock_in_list);
        getTextView(R.id.btnRight).setVisibility(View.GONE);
    }

    @Override
    public void onModelReady() {
        PurchaseNoteInfo purchaseNoteInfo = getDataModel().getPurchaseNoteDetail();

        getTextView(R.id.txvBillNumber).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.PurchaseNumber));
        TextView txvStatus = getTextView(R.id.txvStatus);
        int status;
        // Maps LastStauts to a style code: "4"→0, "1"→1, "2"→3, "3"→2, and anything else→-1. Only
        // 0 and 1 reach distinct styles below; e.g. "2" gives 3, falls to the default branch and
        // uses "hadVisit".
        switch (TextUtils.valueOfNoNull(purchaseNoteInfo.LastStauts)){
            case "1":status = 1;break;
            case "2":status = 3;break;
            case "3":status = 2;break;
            case "4":status = 0;break;
            default:status = -1;
        }
        switch (status){
            case 0:new CustomerListItemStatus().initView_Status(txvStatus, "visiting");break;
            case 1:new CustomerListItemStatus().initView_Status(txvStatus, "needDelivered");break;
            default:new CustomerListItemStatus().initView_Status(txvStatus, "hadVisit");break;
        }
        // Runs after initView_Status, so the label's final text is LastStautsName whatever that
        // call set.
        txvStatus.setText(TextUtils.valueOfNoNull(purchaseNoteInfo.LastStautsName));

        getTextView(R.id.txvType).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.PurchaseNoteTypeName));
        // Type key "01", compared case-insensitively, gets the primary text colour and ic_shop_in
        // drawn above the text; every other key, empty included, gets the warning colour and
        // ic_return.
        getTextView(R.id.txvType).setTextColor( ResourceUtils.getColor(
                "01".equalsIgnoreCase(TextUtils.valueOfNoNull(purchaseNoteInfo.PurchaseNoteTypeKey)) ?
                        R.color.primary_text :
                        R.color.warning_button_text_color_secondary) );
        getTextView(R.id.txvType).setCompoundDrawablesWithIntrinsicBounds(0,
                "01".equalsIgnoreCase(TextUtils.valueOfNoNull(purchaseNoteInfo.PurchaseNoteTypeKey)) ?
                        R.drawable.ic_shop_in :
                        R.drawable.ic_return,
                0, 0);

        getTextView(R.id.txvWarehouseName).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.WarehouseName));
        getTextView(R.id.txvDate).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.PurchaseDateTime));
        getTextView(R.id.txvName).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.SupplierName));

        getTextView(R.id.txvMakerPersonName).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.MakerPersonName));
        getTextView(R.id.txvMakerDateTime).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.MakerDateTime));

        getTextView(R.id.txvRemark).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.Remark));

        getTextView(R.id.txvApprovalPersonName).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.ApprovalPersonName));
        getTextView(R.id.txvApprovalDateTime).setText(TextUtils.valueOfNoNull(purchaseNoteInfo.ApprovalDateTime));

        // Rows come straight from Details. Each row shows InSum as an integer from
        // NumberUtils.getInt followed by the unit name, e.g. "12 box".
        getListView(android.R.id.list).setAdapter(new BaseAdapterEx3<ProductDetail>(mActivity,R.layout.activity_purchase_stock_detail_item,purchaseNoteInfo.Details){
            @Override
            public void convertView(ViewHolder holder, ProductDetail item) {
                holder.getTextView(R.id.txvProductName).setText(TextUtils.valueOfNoNull(item.ProductName));
                holder.getTextView(R.id.txvProductSpec).setText(TextUtils.valueOfNoNull(item.Spec));
                holder.getTextView(R.id.txvCount).setText(String.format("%s %s", NumberUtils.getInt(item.InSum),
                        TextUtils.valueOfNoNull(item.ProductUnitName)));
            }
        });

        // The total is computed from the same Details list the rows use.
        getTextView(R.id.txvTotalAmount).setText(getTotalProductUnitCountDisplayText(purchaseNoteInfo.Details));
    }

    /**
     * Sums InSum per unit name in first-seen order and hands the map to
     * getTotalProductUnitCountDisplayText2. Example: lines (2, box), (3, can), (1, box) give box=3
     * and can=3, displayed as "3box3can". A null or empty list returns "", while a list with no
     * positive count returns "0".
     */
    protected CharSequence getTotalProductUnitCountDisplayText(List<ProductDetail> getDetails){
        if(getDetails == null || getDetails.isEmpty())return "";
        Integer count;
        Map<String,Integer> totalProductUnitCount = new LinkedHashMap<>();//表头总数，按多个单位显示
        for (ProductDetail item:getDetails) {
            int inCount = Utils.obj2int(item.InSum, 0);
            // Lines whose converted count is zero or negative add no unit key at all.
            if(inCount <= 0)continue;
            count = totalProductUnitCount.get(TextUtils.valueOfNoNull(item.ProductUnitName));
            count = (count == null ? 0 : count) + inCount;
            totalProductUnitCount.put(TextUtils.valueOfNoNull(item.ProductUnitName),count);
        }
        return getTotalProductUnitCountDisplayText2(totalProductUnitCount);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_purchase_stock_detail;
    }
}
