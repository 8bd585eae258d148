/*
 * Renders each product row with its name, small- and big-unit standard prices, stock counts, a
 * promotion link, a stock-status badge and a selection checkbox, and narrows the product list for
 * the pick screen. Selection lives in selectOrderProductEntityMap, keyed by product ID followed by
 * stock status. The checkbox and the whole row both toggle the entity flag and the map together,
 * and each bind rebuilds the checkbox and flag from the map. performFiltering reads four String
 * params in a fixed order, and in favorites mode it ignores every other criterion; selected
 * products go to the front of the result.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class VehicleSelectSellProductAdapter extends BaseAdapterEx2<OrderProductEntity> {

    /**
     * The getter and setter hand over this same instance, so the screen and the adapter share one
     * selection. The key joins product ID and stock status: ID P1 with status 02 gives P102, so
     * one product in two stock states counts as two separate selections.
     */
    private Map<String, OrderProductEntity> selectOrderProductEntityMap = new HashMap<>();

    public VehicleSelectSellProductAdapter(Context context, List<OrderProductEntity> list) {
        super(context, R.layout.sell_choose_product_item, list);
    }

    public Map<String, OrderProductEntity> getSelectOrderProductEntityMap() {
        return selectOrderProductEntityMap;
    }

    public void setSelectOrderProductEntityMap(Map<String, OrderProductEntity> selectOrderProductEntityMap) {
        this.selectOrderProductEntityMap = selectOrderProductEntityMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final OrderProductEntity orderProductEntity) {
        TextView tvProductName = convertView.findViewById(R.id.tv_product_name);
        tvProductName.setText(orderProductEntity.getProductName());
        TextView smallUnitPrice = convertView.findViewById(R.id.tv_small_unitprice);
        smallUnitPrice.setText(NumberUtils.getPrice(orderProductEntity.getStandardPrice()) + mContext.getString(R.string.label_Money_unit));
        TextView smallUnit = convertView.findViewById(R.id.tv_small_unit);
        smallUnit.setText("/" + TextUtils.valueOfNoNull(orderProductEntity.getProductUnit()));
        TextView bigUnitPrice = convertView.findViewById(R.id.tv_big_unitprice);
        TextView bigUnit = convertView.findViewById(R.id.tv_big_unit);
        // The big-unit price and unit appear only when a big product ID exists, and are hidden
        // otherwise so a recycled row drops old values. This test uses isEmpty while the stock
        // text below uses isEmptyOrOnlyWhiteSpace, so an ID of only spaces shows the big price but
        // no big count.
        if (!TextUtils.isEmpty(orderProductEntity.getBigProductID())) {
            bigUnitPrice.setVisibility(View.VISIBLE);
            bigUnitPrice.setText(NumberUtils.getPrice(orderProductEntity.getBigStandardPrice())
                    + mContext.getString(R.string.label_Money_unit));
            bigUnit.setVisibility(View.VISIBLE);
            bigUnit.setText("/" + TextUtils.valueOfNoNull(orderProductEntity.getBigProductUnit()));
        } else {
            bigUnitPrice.setVisibility(View.GONE);
            bigUnit.setVisibility(View.GONE);
        }
        TextView tvKuCun = convertView.findViewById(R.id.tv_kucun_num_unit);
        // Builds the stock text as big count and unit, a slash, then small count and unit; obj2int
        // falls back to 0 when a count cannot be converted. Example: 2 boxes and 5 bottles give
        // 2box/5bottle, and with no small product ID the text ends in the slash, as 2box/.
        StringBuilder stringBuilder = new StringBuilder();

        if (!TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getBigProductID())) {
            stringBuilder.append(Utils.obj2int(orderProductEntity.getBigProductCount(), 0)).
                    append(TextUtils.valueOfNoNull(orderProductEntity.getBigProductUnit()))
                    .append("/");
        }
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getProductID())) {
            stringBuilder.append(Utils.obj2int(orderProductEntity.getProductCount(), 0))
                    .append(TextUtils.valueOfNoNull(orderProductEntity.getProductUnit()));
        }
        tvKuCun.setText(stringBuilder);
        TextView tvItemPromotion = convertView.findViewById(R.id.tv_item_promotion);
        // Tapping the promotion label opens an OK dialog titled with the product name and holding
        // the promotion content, each blank value shown as an empty string.
        if (orderProductEntity.isNeedShowPromotion()) {
            tvItemPromotion.setVisibility(View.VISIBLE);
            tvItemPromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtils.showOkMessageBox(mContext
                            , TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getProductName()) ? "" : orderProductEntity
                                    .getProductName()
                            , TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getPromotionContent())
                                    ? "" : orderProductEntity.getPromotionContent());
                }
            });
        } else {
            tvItemPromotion.setVisibility(View.GONE);
        }
        //状态显示
        TextView product_status = convertView.findViewById(R.id.tv_item_product_status);
        // The badge is made visible first so a row recycled from a hidden case shows it again;
        // codes 01 to 04 pick background drawable levels 1 to 4, and any other code hides it.
        product_status.setVisibility(View.VISIBLE);
        switch (TextUtils.valueOfNoNull(orderProductEntity.getStockSatus())) {
            case "01":
                product_status.getBackground().setLevel(1);
                break;
            case "02":
                product_status.getBackground().setLevel(2);
                break;
            case "03":
                product_status.getBackground().setLevel(3);
                break;
            case "04":
                product_status.getBackground().setLevel(4);
                break;
            default:
                product_status.setVisibility(View.GONE);
                break;
        }
        CheckBox cbSelectProduct = convertView.findViewById(R.id.cb_choice);
        // A CheckBox toggles itself before its click listener runs, so the state is set explicitly
        // from the entity flag instead of trusting that toggle; flag, checkbox and map always
        // change together.
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderProductEntity.isSelected()) {
                    cbSelectProduct.setChecked(false);
                    orderProductEntity.setSelected(false);
                    selectOrderProductEntityMap.remove(orderProductEntity.getProductID() + orderProductEntity.getStockSatus());
                } else {
                    cbSelectProduct.setChecked(true);
                    orderProductEntity.setSelected(true);
                    selectOrderProductEntityMap.put(orderProductEntity.getProductID() + orderProductEntity.getStockSatus(), orderProductEntity);
                }
            }
        });
        // Tapping anywhere in the row container does the same toggle as the checkbox, so both
        // listeners must stay in step if the selection rule changes.
        convertView.findViewById(R.id.ll_product_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderProductEntity.isSelected()) {
                    cbSelectProduct.setChecked(false);
                    orderProductEntity.setSelected(false);
                    selectOrderProductEntityMap.remove(orderProductEntity.getProductID() + orderProductEntity.getStockSatus());
                } else {
                    cbSelectProduct.setChecked(true);
                    orderProductEntity.setSelected(true);
                    selectOrderProductEntityMap.put(orderProductEntity.getProductID() + orderProductEntity.getStockSatus(), orderProductEntity);
                }
            }
        });
        // Runs after the listeners are attached and makes the map the source of truth: an entity
        // marked selected elsewhere is cleared here unless its key is in the map. setChecked does
        // not fire click listeners, so the map is not touched.
        OrderProductEntity orderProductEntity2 = selectOrderProductEntityMap.get(orderProductEntity.getProductID() + orderProductEntity.getStockSatus());
        if (orderProductEntity2 != null) {
            orderProductEntity.setSelected(true);
            cbSelectProduct.setChecked(true);
        } else {
            orderProductEntity.setSelected(false);
            cbSelectProduct.setChecked(false);
        }
        return convertView;
    }


    @Override
    protected List<OrderProductEntity> performFiltering(List<OrderProductEntity> allSourceData, CharSequence charSequence, Object... params) {
        List<OrderProductEntity> results = new LinkedList<>();
        String curCanSaleProductTypeIDList = (String) params[0];
        String keyword = (String) params[1];
        String productTypeKeywork = (String) params[2];
        String isFavoriteProduct = (String) params[3];
        boolean isEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(curCanSaleProductTypeIDList);
        boolean isEmptyKeywork = TextUtils.isEmptyOrOnlyWhiteSpace(keyword);
        boolean productTypeKeyworkIsEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(productTypeKeywork);
        boolean favoriteProductIsEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(isFavoriteProduct);
        Map<String, String> favoriteProductMap = new HashMap<>();
        // 通过accountID拿到收藏商品sku
        if (!favoriteProductIsEmpty) {
            // Favorite SKUs come from a database query for the last logged-in account, run on
            // every filtering pass, and go into a map used as a set.
            List<String> favoriteProductList = DBHelper.getStringList(
                    DBHelper.getCursor(R.string.get_favorite_product_sku, new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()}));
            if (favoriteProductList != null && !favoriteProductList.isEmpty()) {
                for (String data : favoriteProductList) {
                    favoriteProductMap.put(data, data);
                }
            }
        }

        for (OrderProductEntity products : allSourceData) {
            //是否为收藏商品
            if (!favoriteProductIsEmpty) {
                String skuId = favoriteProductMap.get(products.getSKU());
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(skuId)) {
                    //已选中商品需要排在顶部
                    if (products.isSelected()) {
                        // add(0) on the LinkedList puts a selected product at the head, so
                        // selected A then selected B yields B, A, followed by unselected products
                        // in source order.
                        results.add(0, products);
                    } else {
                        results.add(products);
                    }
                }
                continue;
            }
            final String productTypeKey = products.getProductTypeKey();
            String productBelongKey = TextUtils.valueOfNoNull(products.getProductBelongKey());
            // 不在可售分类内时，只有分类为"01"且可售分类含"全部|null"的商品才加入
            if (!isEmpty && (TextUtils.isEmptyOrOnlyWhiteSpace(productBelongKey) || !curCanSaleProductTypeIDList.contains(TextUtils.valueOfNoNull(productBelongKey)))) {
                switch (TextUtils.valueOfNoNull(productTypeKey)) {
                    case "01":
                        if (curCanSaleProductTypeIDList.contains("全部|" + null)) {
                            //已选中商品需要排在顶部
                            if (products.isSelected()) {
                                results.add(0, products);
                            } else {
                                results.add(products);
                            }
                        }
                        break;
                }
                continue;
            }

            // 按关键字过滤商品
            if (!isEmptyKeywork) {
                // 商品名包含关键字
                if (!(TextUtils.valueOfNoNull(products.getProductName()) + TextUtils.valueOfNoNull(products.getBigProductName()))
                        .contains(keyword)
                        // 条码包含关键字
                        && !(TextUtils.valueOfNoNull(products.getBarCode()) + TextUtils.valueOfNoNull(products.getBigBarCode()))
                        .contains(keyword)
                        // 编码包含关键字
                        && !(TextUtils.valueOfNoNull(products.getProductNumber()) + TextUtils.valueOfNoNull(products.getBigProductNumber()))
                        .contains(keyword)
                        // 商品名的拼音包含关键字
                        && !(HanziToPinyinUtils.matchKeyWord2PinYin(
                        TextUtils.valueOfNoNull(products.getProductName()) + TextUtils.valueOfNoNull(products.getBigProductName()), keyword, 7))
                ) {
                    // Dropped only when the keyword is found in none of name, bar code, number or
                    // the name's pinyin; each field joins small- and big-unit text, so a keyword
                    // can match across their boundary.
                    continue;
                }
            }
            // 按商品分类过滤商品
            if (!productTypeKeyworkIsEmpty && !TextUtils.valueOfNoNull(productTypeKey).contains(TextUtils.valueOfNoNull(productTypeKeywork))) {
                // The type filter is a substring test: productTypeKey must contain the
                // product-type keyword.
                continue;
            }
            //已选中商品需要排在顶部
            if (products.isSelected()) {
                results.add(0, products);
            } else {
                results.add(products);
            }
        }
        // Never null; an empty list means nothing passed.
        return results;
    }
}
