/*
 * List adapter for the products on a stock-in bill being edited. Each row shows the product name,
 * up to three unit price panels and a delete button. A nested list of sub-items can be shown or
 * hidden by tapping the name. For each row, a child adapter is built over the item's sub-items and
 * points its callbacks back to this adapter. This adapter then passes them to the
 * InnerOrderListListener set by the owning screen. setDataModel must be called before rows are
 * drawn, because convertView reads the model to decide whether the price bar appears.
 */
package net.fentalio.vsfa.v117v.stock.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v003v.component.NestFullListView;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class PurchaseAndStockInEdit4Adapter extends BaseAdapterEx3<OrderDetailProductEntity_MPU> implements PurchaseAndStockInEdit4AdapterChild.InnerModifyUserTypeListListener {
    public static final int LAYOUT_RES_ID = R.layout.activity_purchase_stock_in_add4_list_item;
    /**
     * The shared edit model, passed down to each child adapter. Rows read isNeedInputPrice from
     * it.
     */
    private PurchaseAndStockInEditModel mDataModel;

    public PurchaseAndStockInEdit4Adapter(Activity activity, List<OrderDetailProductEntity_MPU> itemList) {
        super(activity, LAYOUT_RES_ID, itemList);
    }

    @Override
    public void convertView(final ViewHolder viewHolder, final OrderDetailProductEntity_MPU item) {
        // The separator is hidden on the first row only, so separators appear between rows and
        // never above the list.
        if (viewHolder.position == 0) {
            viewHolder.getView(R.id.middleline).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.middleline).setVisibility(View.VISIBLE);
        }
        viewHolder.getTextView(R.id.tvProductStatus).setVisibility(View.GONE);

        TextView productName = (TextView) viewHolder.getView(R.id.tvProductName);
        productName.setText(TextUtils.valueOfNoNull(item.getSKUName()));
        productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name toggles this row's nested sub-item list between shown and
                // hidden.
                if (viewHolder.getView(R.id.lvUesrType).getVisibility() == View.VISIBLE) {
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.getView(R.id.tvProductPromotion).setVisibility(View.GONE);
        // The extra price bar is shown only when the model says prices must be entered.
        viewHolder.getView(R.id.layoutOtherKeyInfoBar).setVisibility(getDataModel().isNeedInputPrice() ? View.VISIBLE : View.GONE);
        List<ProductUnit> productUnits = item.getUnits();
        // There are exactly three unit panels. A product with fewer units hides the spare panels.
        // Units past the third are not shown.
        View[] views = new View[]{
                viewHolder.getView(R.id.layoutProductUnit0),
                viewHolder.getView(R.id.layoutProductUnit1),
                viewHolder.getView(R.id.layoutProductUnit2)
        };
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (productUnits.size() > i) {
                view.setVisibility(View.VISIBLE);
                convertView_ShowProductInfo(view, item.getStockStatus(), productUnits.get(i));
            } else {
                view.setVisibility(View.GONE);
            }
        }

        viewHolder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.label_warning_infomation)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The owning screen removes the item. The adapter itself does not
                                // change its list.
                                if (mListener != null) {
                                    mListener.deleteProduct(item);
                                }
                            }
                        }).show();
            }
        });

        convertView_UseType(viewHolder, item);
    }

    /**
     * Fills one unit panel with the last purchase price and a yuan-per-unit label. The stock area
     * is set to INVISIBLE rather than GONE, so it still takes up space and the panels stay
     * aligned.
     */
    private void convertView_ShowProductInfo(View view, String stockStatus, ProductUnit item) {
        ((TextView) view.findViewById(R.id.txvLabel1)).setText("上次采购价:");
        ((TextView) view.findViewById(R.id.txvProductPrice)).setText(NumberUtils.getPrice(item.getProductPrice()));
        ((TextView) view.findViewById(R.id.txvUnit)).setText(String.format("%s%s", mContext.getString(R.string.text_yuan_slash), item.getProductUnit()));
        view.findViewById(R.id.layoutStockInfo).setVisibility(View.INVISIBLE);
    }

    private void convertView_UseType(final ViewHolder holder, OrderDetailProductEntity_MPU item) {
        // Row views are reused, so any adapter left from an earlier item is cleared and the nested
        // list redrawn before the new child adapter is attached.
        NestFullListView lvUserType = (NestFullListView) holder.getView(R.id.lvUesrType);
        if (lvUserType.mAdapter != null) {
            lvUserType.mAdapter = null;
            lvUserType.updateUI();
        }
        // The child adapter gets the same model, always checks prices and hides remarks. It
        // reports total changes back through totalOrderAmount.
        PurchaseAndStockInEdit4AdapterChild adapter = new PurchaseAndStockInEdit4AdapterChild(mContext, item.getSubItems(), lvUserType);
        adapter.setOnInnerModifyUserTypeListListener(this);
        adapter.setDataModel(getDataModel());
        adapter.setNeedCheckPrice(true);
        adapter.setShowRemark(false);
        lvUserType.setAdapter(adapter);
        holder.getView(R.id.ivModify).setVisibility(View.GONE);
    }

    public PurchaseAndStockInEditModel getDataModel() {
        return mDataModel;
    }

    public void setDataModel(PurchaseAndStockInEditModel mDataModel) {
        this.mDataModel = mDataModel;
    }

    /**
     * Set by the owning screen. When it is null, deletions and total refreshes are silently
     * dropped.
     */
    private InnerOrderListListener mListener;

    public void setOnInnerOrderListListener(InnerOrderListListener listener) {
        mListener = listener;
    }

    @Override
    public void totalOrderAmount() {
        if (mListener != null) {
            mListener.refreshStatistics();
        }
    }

    /**
     * Callbacks to the owning screen: one to recompute totals, one to remove a product after the
     * user confirms the delete.
     */
    public interface InnerOrderListListener {
        void refreshStatistics();

        void deleteProduct(OrderDetailProductEntity_MPU item);
    }
}
