/*
 * Binds one row per product in the stock-in product list. Each row shows the SKU name, up to three
 * unit blocks carrying the last purchase price, a delete button guarded by a confirm dialog, and a
 * nested lvUesrType list driven by a PurchaseAndStockInAdd4AdapterChild built from the product's
 * sub-items. Events leave through InnerOrderListListener: confirmed deletions go out directly, and
 * child-adapter totalOrderAmount calls are relayed as refreshStatistics. setDataModel must be
 * called before rows are bound, because convertView reads the model without a null check and hands
 * it to every child adapter.
 */
package net.fentalio.vsfa.v117v.stock.add;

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

public class PurchaseAndStockInAdd4Adapter extends BaseAdapterEx3<OrderDetailProductEntity_MPU> implements PurchaseAndStockInAdd4AdapterChild.InnerModifyUserTypeListListener{
    public static final int LAYOUT_RES_ID = R.layout.activity_purchase_stock_in_add4_list_item;
    /**
     * Shared with the fragments of the same screen. It is read on every bind, so it must be set
     * before the list is shown.
     */
    private PurchaseAndStockInAddModel mDataModel;

    /**
     * This may stay null; each use checks it first, so without a listener deletes and refreshes
     * are silently dropped.
     */
    private InnerOrderListListener mListener;

    public PurchaseAndStockInAdd4Adapter(Activity context, List<OrderDetailProductEntity_MPU> datas) {
        super(context, LAYOUT_RES_ID, datas);
    }

    @Override
    public void convertView(final ViewHolder viewHolder, final OrderDetailProductEntity_MPU item) {
        // The divider line is hidden only above the first row, so it separates rows without
        // leading the list.
        if (viewHolder.position == 0) {
            viewHolder.getView(R.id.middleline).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.middleline).setVisibility(View.VISIBLE);
        }

        viewHolder.getTextView(R.id.tvProductStatus).setVisibility(View.GONE);
        // 商品名称
        TextView product = (TextView) viewHolder.getView(R.id.tvProductName);
        product.setText(TextUtils.valueOfNoNull(item.getSKUName()));
        // Tapping the name toggles the nested lvUesrType list between visible and gone.
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.getView(R.id.lvUesrType).getVisibility() == View.VISIBLE) {
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.GONE);
                }else{
                    viewHolder.getView(R.id.lvUesrType).setVisibility(View.VISIBLE);
                }
            }
        });

        // 促销信息
        viewHolder.getView(R.id.tvProductPromotion).setVisibility(View.GONE);

        // The extra input bar appears only when the model says prices must be entered.
        viewHolder.getView(R.id.layoutOtherKeyInfoBar).setVisibility(getDataModel().isNeedInputPrice() ? View.VISIBLE : View.GONE);

        // 商品单位
        View[] layoutProductUnits = {
                viewHolder.getView(R.id.layoutProductUnit0),
                viewHolder.getView(R.id.layoutProductUnit1),
                viewHolder.getView(R.id.layoutProductUnit2)};
        // The row has exactly three unit slots. For example, a product with two units shows slots
        // 0 and 1 and hides slot 2, and any units past the third are not displayed. getUnits()
        // must not return null here.
        List<ProductUnit> productUnits = item.getUnits();
        for (int ii = 0; ii < layoutProductUnits.length; ii++) {
            View layoutProductUnit = layoutProductUnits[ii];
            if (productUnits.size() > ii) {
                layoutProductUnit.setVisibility(View.VISIBLE);
                convertView_ShowProductInfo(layoutProductUnit, item.getStockStatus(), productUnits.get(ii));
            } else {
                layoutProductUnit.setVisibility(View.GONE);
            }
        }

        viewHolder.getView(R.id.ivDelete).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletion needs the positive button; cancel does nothing. The adapter
                        // never removes the item itself, it only hands it to the listener.
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.label_warning_infomation)
                                .setMessage(R.string.label_info_DeleteEnsure)
                                .setNegativeButton(R.string.label_cancel, null)
                                .setPositiveButton(R.string.label_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                if (mListener != null) {
                                                    mListener.deleteProduct(item);
                                                }
                                            }
                                        }).show();
                    }
                });

        convertView_UseType(viewHolder, item);
    }

    private void convertView_ShowProductInfo(final View layoutProductUnit, String usePriceType, ProductUnit productUnit) {
        // 产品单位
        TextView txvUnit = (TextView) layoutProductUnit.findViewById(R.id.txvUnit);
        final String productUnitName = productUnit.getProductUnit();
        txvUnit.setText(String.format("%s%s", mContext.getString(R.string.text_yuan_slash), productUnitName));// 元/箱

        // 显示上次采购价
        TextView txvLabel = ((TextView) layoutProductUnit.findViewById(R.id.txvLabel1));
        TextView txvProductPrice = ((TextView) layoutProductUnit.findViewById(R.id.txvProductPrice));
        txvLabel.setText("上次采购价:");
        // The unit's product price is shown under the last-purchase-price label, formatted by
        // NumberUtils.getPrice.
        txvProductPrice.setText(NumberUtils.getPrice(productUnit.getProductPrice()));

        // INVISIBLE rather than GONE keeps the space of the stock block, so the unit block keeps
        // its size while hiding stock data.
        layoutProductUnit.findViewById(R.id.layoutStockInfo).setVisibility(View.INVISIBLE);
    }

    private void convertView_UseType(ViewHolder viewHolder, OrderDetailProductEntity_MPU item){
        NestFullListView lvUesrType = (NestFullListView) viewHolder.getView(R.id.lvUesrType);// 用途
        // Drops any child adapter left from an earlier binding of this view and calls updateUI,
        // before a new adapter for the current item is attached below.
        if (lvUesrType.mAdapter != null) {
            lvUesrType.mAdapter = null;
            lvUesrType.updateUI();
        }

        // Built fresh on every bind from this item's sub-items. It registers this adapter as its
        // listener so its changes reach totalOrderAmount. Price checking is turned on, the remark
        // is hidden, and it shares the same model.
        PurchaseAndStockInAdd4AdapterChild lvUesrTypeAdapter = new PurchaseAndStockInAdd4AdapterChild(mContext, item.getSubItems(), lvUesrType);
        lvUesrTypeAdapter.setOnInnerModifyUserTypeListListener(this);
        lvUesrTypeAdapter.setDataModel(getDataModel());
        lvUesrTypeAdapter.setNeedCheckPrice(true);
        lvUesrTypeAdapter.setShowRemark(false);
        lvUesrType.setAdapter(lvUesrTypeAdapter);
        // The modify icon is always hidden in this screen, leaving the nested list as the way to
        // change values.
        viewHolder.getView(R.id.ivModify).setVisibility(View.GONE);
    }

    public PurchaseAndStockInAddModel getDataModel() {
        return mDataModel;
    }

    public void setDataModel(PurchaseAndStockInAddModel newDataModel) {
        this.mDataModel = newDataModel;
    }

    public void setOnInnerOrderListListener(InnerOrderListListener listener) {
        this.mListener = listener;
    }

    @Override
    public void totalOrderAmount() {
        if (mListener != null) {
            mListener.refreshStatistics();
        }
    }

    /**
     * Implemented by the host of the list. It receives delete requests after the user confirms
     * them, and refresh requests relayed from the nested sub-item lists.
     */
    public interface InnerOrderListListener{
        public void deleteProduct(OrderDetailProductEntity_MPU item);
        void refreshStatistics();
    }
}
