/*
 * Binds order products to selectable rows showing image, name, small and big unit prices and an
 * optional promotion link. It also filters the product list by brand or series, keyword, type and
 * promotion. Selection is kept in a map owned by the adapter, keyed by product id plus stock
 * status. Each getView call restores the checkbox and the item's selected flag from that map, so
 * the choice survives filtering and view reuse. Both click handlers on a row update the map and
 * the item together, and performFiltering moves selected items to the top.
 */
package net.fentalio.vsfa.v104v.work.step.order.jml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;

public class VehicleSelectOrderProductAdapter extends BaseAdapterEx2<OrderProductEntity> {
    private final boolean mNeed2ShowPriceInfo;

    public VehicleSelectOrderProductAdapter(Context context, List<OrderProductEntity> list,boolean need2ShowPriceInfo)
    {
        super (context, R.layout.order_choose_product_item, list);
        mNeed2ShowPriceInfo=need2ShowPriceInfo;
    }


    //判断时间是否在活动时间范围内
    public static boolean isContainTime(Date startTime, Date endTime) {

        // Both ends are inclusive: with a start of 10:00 and an end of 12:00, a clock reading of
        // exactly 12:00 still counts as inside.
        long nowTime=InnerClock.getCurrentTimeMillis();
        // 将开始与结束时间专为毫秒数，并比较
        return (nowTime >= startTime.getTime() && nowTime <= endTime.getTime());
    }

    /**
     * A key joins product id and stock status with no separator, so product P1 with status 01
     * becomes "P101", and the same product in two stock statuses counts as two separate
     * selections.
     */
    private Map<String, OrderProductEntity> selectOrderProductEntityMap = new HashMap<>();
    public Map<String, OrderProductEntity> getSelectOrderProductEntityMap() {
        return selectOrderProductEntityMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, final OrderProductEntity orderProductEntity)
    {
        final ImageView imvIconImage=(ImageView)convertView.findViewById(R.id.imgProductImage);

        ProductImageHelper.showProductImage(orderProductEntity.getProductID(),imvIconImage);

        ((TextView)convertView.findViewById(R.id.tv_product_name)).setText(orderProductEntity.getProductName());


        ((TextView)convertView.findViewById(R.id.tv_small_unitprice)).setText(NumberFormatUtils.getPrice(orderProductEntity.getStandardPrice()));
        ((TextView)convertView.findViewById(R.id.tv_small_unit)).setText("元"+TextUtils.valueOfNoNull(orderProductEntity.getProductUnit()));

        TextView tv_big_unitprice = (TextView)convertView.findViewById(R.id.tv_big_unitprice);
        TextView tvBigUnit = (TextView)convertView.findViewById(R.id.tv_big_unit);

        // The big unit price and unit are shown only when a big product id exists; the else branch
        // hides them so a reused row does not keep the previous product's big unit.
        if (!TextUtils.isEmpty(orderProductEntity.getBigProductID())) {
            tv_big_unitprice.setVisibility(View.VISIBLE);
            tv_big_unitprice.setText(NumberFormatUtils.getPrice(orderProductEntity.getBigStandardPrice()));
            tvBigUnit.setVisibility(View.VISIBLE);
            tvBigUnit.setText("元"+TextUtils.valueOfNoNull(orderProductEntity.getBigProductUnit()));
        } else {
            tv_big_unitprice.setVisibility(View.GONE);
            tvBigUnit.setVisibility(View.GONE);
        }


        TextView txvQianfaguize=(TextView)convertView.findViewById(R.id.tv_item_promotion);
        // The promotion link needs non-blank start and end times, non-empty content, a current
        // time inside the range and IsEnabled equal to exactly "1".
        boolean isRunPromotion = !TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getPromotionStartDateTime())
                && !TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getPromotionEndDateTime())
                && (!TextUtils.isEmpty(orderProductEntity.getPromotionContent()));

        String promotionIsEnabled = orderProductEntity.getPromotionIsEnabled();
        // The ternary parses the dates only when the text checks passed, so blank dates never
        // reach the parser.
        isRunPromotion = isRunPromotion ? isContainTime(orderProductEntity) : false;
        if(isRunPromotion && "1".equals(promotionIsEnabled)) {
            txvQianfaguize.setVisibility(View.VISIBLE);
            txvQianfaguize.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MessageUtils.showOkMessageBox(mContext,
                            TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getProductName())?"":orderProductEntity.getProductName(),
                                    !TextUtils.isEmptyOrOnlyWhiteSpace(orderProductEntity.getPromotionContent())
                                    ?
                                    orderProductEntity.getPromotionContent():"");
                }
            });
        }else
            txvQianfaguize.setVisibility(View.GONE);

        final CheckBox cbSelectProduct=(CheckBox)convertView.findViewById(R.id.cb_choice);
        // A CheckBox toggles itself when clicked, so the handler sets checked from the entity's
        // previous state to keep the box, the flag and the map in step.
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderProductEntity.isSelected()) {
                    cbSelectProduct.setChecked(false);
                    orderProductEntity.setSelected(false);
                    selectOrderProductEntityMap.remove(orderProductEntity.getProductID()+orderProductEntity.getStockSatus());
                } else {
                    cbSelectProduct.setChecked(true);
                    orderProductEntity.setSelected(true);
                    selectOrderProductEntityMap.put(orderProductEntity.getProductID()+orderProductEntity.getStockSatus(), orderProductEntity);
                }
            }
        });
        // Clicking anywhere on the row area runs the same toggle as the checkbox, for this row's
        // entity.
        convertView.findViewById(R.id.ll_product_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderProductEntity.isSelected()) {
                    cbSelectProduct.setChecked(false);
                    orderProductEntity.setSelected(false);
                    selectOrderProductEntityMap.remove(orderProductEntity.getProductID()+orderProductEntity.getStockSatus());
                } else {
                    cbSelectProduct.setChecked(true);
                    orderProductEntity.setSelected(true);
                    selectOrderProductEntityMap.put(orderProductEntity.getProductID()+orderProductEntity.getStockSatus(), orderProductEntity);
                }
            }
        });
        OrderProductEntity tempOrderProductEntity = null;
        // The map decides the state here, overriding whatever flag the entity carried in, so a
        // product selected before a filter shows as checked again afterwards.
        tempOrderProductEntity = selectOrderProductEntityMap.get(orderProductEntity.getProductID()+orderProductEntity.getStockSatus());
        if(tempOrderProductEntity != null) {
            orderProductEntity.setSelected(true);
            cbSelectProduct.setChecked(true);
        }else{
            orderProductEntity.setSelected(false);
            cbSelectProduct.setChecked(false);
        }
        // The price block visibility comes only from the flag given to the constructor, the same
        // for every row.
        convertView.findViewById(R.id.linearLayout_PriceInfo).setVisibility(mNeed2ShowPriceInfo?View.VISIBLE:View.GONE);

        return convertView;
    }


    //判断时间是否在活动时间范围内
    private boolean isContainTime(OrderProductEntity entity) {

        // Any failure, including text that does not fit yyyy-MM-dd HH:mm:ss, is logged and yields
        // false, which hides the promotion link for that product.
        try {
            Date startTime = DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss", entity.getPromotionStartDateTime());
            Date endTime = DateTimeUtils.parse("yyyy-MM-dd HH:mm:ss", entity.getPromotionEndDateTime());

            return isContainTime(startTime, endTime);
        } catch (Throwable e) {
            LogEx.e(getClass().getSimpleName(), "isContainTime", e);
        }
        return false;
    }


    /**
     * filterArguments must hold at least four strings, in this order: brand or series choice,
     * keyword, product type and promotion; fewer arguments throw an index error and non-strings
     * throw a cast error. Blank arguments switch their filter off.
     */
    protected List<OrderProductEntity> performFiltering(List<OrderProductEntity> items, CharSequence constraint, Object... filterArguments) {
        List<OrderProductEntity> tempResults = new LinkedList<OrderProductEntity>();
        String kw_filter1_chose = (String)filterArguments[0];
        String kw_filter_keyword = (String)filterArguments[1];
        String kw_frilter_chose = (String)filterArguments[2];
        String kw_filter_promotion = (String)filterArguments[3];
        String productTypeKey;
        String kw_filter_productBelongKey;
        boolean isFilter1_chose_Enable = !TextUtils.isEmptyOrOnlyWhiteSpace(kw_filter1_chose);
        boolean isFilter_keyword_Enable = !TextUtils.isEmptyOrOnlyWhiteSpace(kw_filter_keyword);
        boolean isFilter_chose_Enable = !TextUtils.isEmptyOrOnlyWhiteSpace(kw_frilter_chose);
        boolean isFilter_promotion_Enable = !TextUtils.isEmptyOrOnlyWhiteSpace(kw_filter_promotion);

        Map<String,String> mapProduct_Promotion = new HashMap<>();
        for (OrderProductEntity item : items) {
            //只显示在促销表中有记录的商品
            if(isFilter_promotion_Enable){
                // With the promotion argument set, an item is judged only by the promotion map
                // lookup on its SKU, and the continue skips every later filter.
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(mapProduct_Promotion.get(item.getSKU()))) {
                    if(item.isSelected()) {
                        tempResults.add(0, item);
                    }else {
                        tempResults.add(item);
                    }
                }
                continue;
            }

            productTypeKey = item.getProductTypeKey();
            kw_filter_productBelongKey = TextUtils.valueOfNoNull(item.getProductBelongKey());

            //品牌系列选择
            if(isFilter1_chose_Enable&&(TextUtils.isEmptyOrOnlyWhiteSpace(kw_filter_productBelongKey)||!kw_filter1_chose.contains(kw_filter_productBelongKey))) {
                // This switch runs when a brand or series choice is set and the item's belong key
                // is blank or not found in the choice text; contains is a substring test, so a key
                // B1 found in "B1|B2" moves on to the keyword filter instead. Inside the switch,
                // break only leaves the switch and keeps a type "01" item when the choice contains
                // "全部|null", while continue drops the item; items of any other type are dropped.
                switch (TextUtils.valueOfNoNull(productTypeKey)){
                    case "01":{
                        if(kw_filter1_chose.contains("全部|null"))
                            break;
                        else
                            continue;
                    }
                    default:
                        continue;
                }
                //选中"全部"时直接显示，不再按其他条件过滤
                if(item.isSelected()) {
                    // Items kept by the "全部|null" case bypass the keyword and type filters.
                    tempResults.add(0, item);
                }else {
                    tempResults.add(item);
                }
                continue;
            }
            //按关键字查询
            if(isFilter_keyword_Enable) {
                // Small and big values are joined before matching, so a keyword can span both:
                // name "AB" with big name "CD" matches the keyword "BC". The item is dropped only
                // when names, barcodes, numbers and the pinyin match all fail.
                if(!((TextUtils.valueOfNoNull(item.getProductName()) + TextUtils.valueOfNoNull(item.getBigProductName())).contains(kw_filter_keyword) )
                        && !(TextUtils.valueOfNoNull(item.getBarCode()) + TextUtils.valueOfNoNull(item.getBigBarCode())).contains(kw_filter_keyword)
                        && !(TextUtils.valueOfNoNull(item.getProductNumber()) + TextUtils.valueOfNoNull(item.getBigProductNumber())).contains(kw_filter_keyword)
                        && !(HanziToPinyinUtils.getInstance().matchKeyWord2PinYin(TextUtils.valueOfNoNull(item.getProductName()) + TextUtils.valueOfNoNull(item.getBigProductName()), kw_filter_keyword, 7)))
                    continue;
            }
            //按筛选类别选择
            if(isFilter_chose_Enable){
                // This is a substring test on the type key, so a chosen type of "1" also keeps
                // items whose type is "01" or "10".
                if(!TextUtils.valueOfNoNull(productTypeKey).contains(TextUtils.valueOfNoNull(kw_frilter_chose)))
                    continue;
            }

            // Adding at index 0 puts selected items first, in reverse of the order met: A
            // selected, B, C selected gives C, A, B.
            if(item.isSelected()) {
                tempResults.add(0, item);
            }else {
                tempResults.add(item);
            }
        }
        return tempResults;
    }
}
