/*
 * Shows products in an order-selection list with images, small- and big-unit prices, a promotion
 * button and a selection checkbox, and filters them by belong type, keyword, product type or a
 * database SKU list. Selection lives in selectOrderProductEntityMap, keyed by product ID plus
 * stock status. The click handlers update that map together with each entity's selected flag, and
 * every bind re-syncs the flag and checkbox from the map. Filtering puts selected entities at the
 * head of the result, so they are listed first.
 */
package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class VehicleSelectOrderProductAdapter extends BaseAdapterEx2<OrderProductEntity> {
    /**
     * Selected entities keyed by getProductID() + getStockSatus(), so the same product in two
     * stock statuses gives two keys; the setter replaces the map, and the next bind reads the new
     * one.
     */
    private Map<String, OrderProductEntity> selectOrderProductEntityMap;

    public Map<String, OrderProductEntity> getSelectOrderProductEntityMap() {
        return selectOrderProductEntityMap;
    }

    public void setSelectOrderProductEntityMap(Map<String, OrderProductEntity> selectOrderProductEntityMap) {
        this.selectOrderProductEntityMap = selectOrderProductEntityMap;
    }

    private Map<String, String> mStockSatusMap;

    public VehicleSelectOrderProductAdapter(Context context, List<OrderProductEntity> list) {
        super(context, R.layout.order_choose_product_item, list);
        selectOrderProductEntityMap = new HashMap<>();
        // Maps stock status codes to the label text for the status view.
        mStockSatusMap = VSfaConfig.getStockSatusMap();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, final OrderProductEntity orderProductEntity) {
        ImageView imgProduct = (ImageView) convertView.findViewById(R.id.imgProductImage);
        ProductImageHelper.showProductImage(orderProductEntity.getProductID(), imgProduct);
        TextView tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
        tvProductName.setText(orderProductEntity.getProductName());
        TextView tv_small_unitprice = (TextView) convertView.findViewById(R.id.tv_small_unitprice);
        TextView tv_small_unit = (TextView) convertView.findViewById(R.id.tv_small_unit);
        tv_small_unitprice.setText(NumberUtils.getPrice(orderProductEntity.getStandardPrice()));
        tv_small_unit.setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(orderProductEntity.getProductUnit()));
        TextView tv_big_unitprice = (TextView) convertView.findViewById(R.id.tv_big_unitprice);
        TextView tv_big_unit = (TextView) convertView.findViewById(R.id.tv_big_unit);
        // The big-unit price and unit appear only when the entity has a big product ID; otherwise
        // both views are hidden, so a reused row keeps no stale values.
        if (!TextUtils.isEmpty(orderProductEntity.getBigProductID())) {
            tv_big_unitprice.setVisibility(View.VISIBLE);
            tv_big_unitprice.setText(NumberUtils.getPrice(orderProductEntity.getBigStandardPrice()));
            tv_big_unit.setVisibility(View.VISIBLE);
            tv_big_unit.setText(mContext.getString(R.string.text_yuan_slash) + TextUtils.valueOfNoNull(orderProductEntity.getBigProductUnit()));
        } else {
            tv_big_unitprice.setVisibility(View.GONE);
            tv_big_unit.setVisibility(View.GONE);
        }
        TextView ll_item_promotion = (TextView) convertView.findViewById(R.id.tv_item_promotion);
        // The listener captures this row's entity; the message box shows its name and promotion
        // content, each replaced by an empty string when blank.
        if (orderProductEntity.isNeedShowPromotion()) {
            ll_item_promotion.setVisibility(View.VISIBLE);
            ll_item_promotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageUtils.showOkMessageBox(mContext, TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getProductName()) ? "" : orderProductEntity.getProductName(),
                            !TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getPromotionContent()) ? orderProductEntity.getPromotionContent() : "");
                }
            });
        } else {
            ll_item_promotion.setVisibility(View.GONE);
        }
        TextView tv_item_product_status = (TextView) convertView.findViewById(R.id.tv_item_product_status);
        if ("01".equals(orderProductEntity.getStockSatus())) {
            tv_item_product_status.setText(mStockSatusMap.get(orderProductEntity.getStockSatus()));
            tv_item_product_status.getBackground().setLevel(1);
        } else {
            tv_item_product_status.setText(mStockSatusMap.get(orderProductEntity.getStockSatus()));
            tv_item_product_status.getBackground().setLevel(2);
        }
        tv_item_product_status.setVisibility(View.GONE);
        final CheckBox cbSelectProduct = (CheckBox) convertView.findViewById(R.id.cb_choice);
        // A CheckBox toggles itself before onClick runs, so the handler sets the checked state
        // explicitly from the entity's flag, keeping the box, the flag and the map in step.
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
        // Tapping the whole row area does the same toggle as the checkbox, so both paths keep the
        // map and the flag consistent.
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
        // The map decides selection here rather than the entity's flag, so a row reused for
        // another product, or an entity whose flag drifted, shows the state recorded in the map.
        if (selectOrderProductEntityMap.get(orderProductEntity.getProductID() + orderProductEntity.getStockSatus()) != null) {
            orderProductEntity.setSelected(true);
            cbSelectProduct.setChecked(true);
        } else {
            orderProductEntity.setSelected(false);
            cbSelectProduct.setChecked(false);
        }
        return convertView;
    }

    @Override
    protected List<OrderProductEntity> performFiltering(List<OrderProductEntity> sourceList, CharSequence cs, Object... args) {
        List<OrderProductEntity> result = new LinkedList<OrderProductEntity>();
        // args must carry at least four Strings in this order: belong-type list, keyword, product
        // type and the flag at index 3; fewer raise ArrayIndexOutOfBoundsException.
        String productBelongTypeArrString = (String) args[0];
        String productNameArrString = (String) args[1];
        String productTypeArrString = (String) args[2];
        String promotionContentStr = (String) args[3];
        boolean isEmptyProductBelongType = TextUtils.isEmptyOrOnlyWhiteSpace(productBelongTypeArrString);
        boolean isEmptyProductName = TextUtils.isEmptyOrOnlyWhiteSpace(productNameArrString);
        boolean isEmptyProductType = TextUtils.isEmptyOrOnlyWhiteSpace(productTypeArrString);
        boolean isEmptyPromotionContent = TextUtils.isEmptyOrOnlyWhiteSpace(promotionContentStr);
        Map<String, String> map = new HashMap<>();
        // When args[3] is non-blank, SKUs are loaded from the database for the last logged-in
        // account into a map whose values equal their keys, so a non-blank lookup means the SKU is
        // in that list.
        if (!isEmptyPromotionContent) {
            List<String> promotionContentList = DBHelper.getStringList(DBHelper.getCursor(R.string.get_favorite_product_sku, new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()}));
            if (promotionContentList != null && !promotionContentList.isEmpty()) {
                for (String promotionContent : promotionContentList) {
                    map.put(promotionContent, promotionContent);
                }
            }
        }

        for (OrderProductEntity entity : sourceList) {
            boolean isConditionsToJoin = false;
            //遍历时，优选判断点赞
            if (!isEmptyPromotionContent) {
                // In this mode every other filter is skipped: an entity is kept only when its SKU
                // is in the loaded list, and continue moves on either way.
                if (!TextUtils.isEmptyOrOnlyWhiteSpace(map.get(entity.getSKU())))//点赞判断
                {
                    if (entity.isSelected()) {
                        // add(0) puts selected entities first; since each one goes to the head,
                        // later selected entities come before earlier ones, e.g. selected A then B
                        // give B, A.
                        result.add(0, entity);
                    } else {
                        result.add(entity);
                    }
                    continue;
                } else {
                    continue;
                }
            }

            String productType = entity.getProductTypeKey();
            String tag = TextUtils.valueOfNoNull(entity.getProductBelongKey());
            // The belong-type string is read as lines ending in "|" + tag + newline; e.g. with
            // "x|t1\ny|t2\n" a tag of "t2" passes. A blank filter also passes, while a blank or
            // absent tag fails whenever the filter is set.
            if (!isEmptyProductBelongType && (TextUtils.isEmptyOrOnlyWhiteSpace(tag) ||
                    !productBelongTypeArrString.contains("|" + tag + "\n"))) {
                // Entities that fail the belong-type check never reach the name and type filters;
                // only type "01" can still be kept, and only when the filter string contains the
                // fixed marker string, while "02" and all other types are dropped.
                switch (TextUtils.valueOfNoNull(productType)) {
                    case "01":
                        //此类产品直接加入，不再按名称和类型过滤
                        if (productBelongTypeArrString.contains("\u5168\u90e8|null")) {
                            if (entity.isSelected()) {
                                result.add(0, entity);
                            } else {
                                result.add(entity);
                            }
                        }

                        break;
                    case "02":
                    default:
                        break;
                }
            } else {
                isConditionsToJoin = true;
            }
            if (isConditionsToJoin) {
                // The keyword rejects an entity only when all four tests fail: name, barcode and
                // product number, each joined with its big-unit value, are searched with
                // case-sensitive contains, and the name is also tried by pinyin match; a blank
                // keyword skips the check.
                if (!isEmptyProductName && !(
                        TextUtils.valueOfNoNull(entity.getProductName()) +
                                TextUtils.valueOfNoNull(entity.getBigProductName())).contains(productNameArrString)
                        && !(TextUtils.valueOfNoNull(entity.getBarCode()) +
                                TextUtils.valueOfNoNull(entity.getBigBarCode())).contains(productNameArrString)
                        && !(TextUtils.valueOfNoNull(entity.getProductNumber()) +
                                TextUtils.valueOfNoNull(entity.getBigProductNumber())).contains(productNameArrString)
                        && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getProductName()) +
                                TextUtils.valueOfNoNull(entity.getBigProductName()), productNameArrString, 7)) {
                    continue;
                }
                // A blank product type keeps every entity; otherwise the entity's type key must
                // contain the filter value, e.g. "01" contains "1".
                if (isEmptyProductType || TextUtils.valueOfNoNull(productType).contains(TextUtils.valueOfNoNull(productTypeArrString))) {
                    //已选中的置顶
                    if (entity.isSelected()) {
                        result.add(0, entity);
                    } else {
                        result.add(entity);
                    }
                }
            }
        }
        return result;
    }
}
