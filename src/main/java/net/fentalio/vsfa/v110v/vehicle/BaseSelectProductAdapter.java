/*
 * Draws each product row in the picker with its image, name and stock status badge, and keeps a
 * map of ticked products keyed by TID plus stock status. Tapping either the checkbox or the row
 * toggles an entry in that map, and each bind sets the checkbox from it. performFiltering keeps
 * the products that pass the brand, keyword and status tests and puts ticked ones first. The
 * owning activity reads the map when the user saves.
 */
package net.fentalio.vsfa.v110v.vehicle;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

public abstract class BaseSelectProductAdapter extends BaseAdapterEx3<ProductEntity> {
    /**
     * The key is TID followed by stock status, both as strings; the map is kept through filtering,
     * so a product stays ticked while a filter hides it.
     */
    private Map<String, ProductEntity> mSelectedPidStatusAndProductEntityMap = new HashMap<>();

    public BaseSelectProductAdapter(Context context, List<ProductEntity> list) {
        super(context, R.layout.order_choose_product_item, list);
    }

    @Override
    public void convertView(final ViewHolder viewHolder, final ProductEntity item) {
        ProductImageHelper.showProductImage(item.getTID(),viewHolder.getImageView(R.id.imgProductImage));
        viewHolder.getTextView(R.id.tv_product_name).setText(item.getProductName());
        viewHolder.getTextView(R.id.tv_item_promotion).setVisibility(View.GONE);
        viewHolder.getTextView(R.id.tv_item_product_status).setVisibility(View.VISIBLE);
        // Status "01" to "04" select background drawable levels 1 to 4; any other value hides the
        // badge.
        switch (TextUtils.valueOfNoNull(item.getStockSatus())) {
            case "01":
                viewHolder.getTextView(R.id.tv_item_product_status).getBackground().setLevel(1);
                break;
            case "02":
                viewHolder.getTextView(R.id.tv_item_product_status).getBackground().setLevel(2);
                break;
            case "03":
                viewHolder.getTextView(R.id.tv_item_product_status).getBackground().setLevel(3);
                break;
            case "04":
                viewHolder.getTextView(R.id.tv_item_product_status).getBackground().setLevel(4);
                break;
            default:
                viewHolder.getTextView(R.id.tv_item_product_status).setVisibility(View.GONE);
                break;
        }
        // The checked state is recomputed on every bind, because row views are reused for
        // different products.
        viewHolder.getCheckBox(R.id.cb_choice).setChecked(mSelectedPidStatusAndProductEntityMap.get(item.getTID()+item.getStockSatus()) != null);
        // Listeners are set again on each bind so they capture the current item. The checkbox has
        // already toggled itself when this runs, so its state is set from the map rather than left
        // as toggled.
        viewHolder.getCheckBox(R.id.cb_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(item)) {
                    viewHolder.getCheckBox(R.id.cb_choice).setChecked(false);
                    mSelectedPidStatusAndProductEntityMap.remove(item.getTID()+item.getStockSatus());
                } else {
                    viewHolder.getCheckBox(R.id.cb_choice).setChecked(true);
                    mSelectedPidStatusAndProductEntityMap.put(item.getTID()+item.getStockSatus(),item);
                }
            }
        });
        // Tapping anywhere on the row has the same effect as tapping the checkbox.
        viewHolder.getView(R.id.ll_product_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(item)) {
                    viewHolder.getCheckBox(R.id.cb_choice).setChecked(false);
                    mSelectedPidStatusAndProductEntityMap.remove(item.getTID()+item.getStockSatus());
                } else {
                    viewHolder.getCheckBox(R.id.cb_choice).setChecked(true);
                    mSelectedPidStatusAndProductEntityMap.put(item.getTID()+item.getStockSatus(),item);
                }
            }
        });
    }

    public Map<String, ProductEntity> getSelectedPidStatusAndProductEntityMap() {
        // Returns the live map, not a copy, so callers also see later ticks.
        return mSelectedPidStatusAndProductEntityMap;
    }

    public void setSelectedPidStatusAndProductEntityMap(Map<String, ProductEntity> selectedPidStatusAndProductEntityMap) {
        // Replaces the map reference; rows show the new state on their next bind.
        mSelectedPidStatusAndProductEntityMap = selectedPidStatusAndProductEntityMap;
    }

    private boolean isSelected(ProductEntity productEntity){
        return mSelectedPidStatusAndProductEntityMap.containsKey(productEntity.getTID()+productEntity.getStockSatus());
    }

    @Override
    protected List<ProductEntity> performFiltering(List<ProductEntity> originalData, CharSequence prefix,
                                                   Object... params) {
        // A LinkedList makes inserting ticked products at the head cheap.
        List<ProductEntity> result = new LinkedList<>();
        // The params come by position: brand keys, keyword, then status, the order searchProduct
        // passes them to filter.
        final String brandKetConst = TextUtils.valueOfNoNull(params[0]);
        final String keyword = (String) params[1];
        final String productStatusKeyWord = (String) params[2];
        // Loops over a copy of the source data.
        List<ProductEntity> productEntityList = new ArrayList<>(originalData);
        boolean isBrandEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(brandKetConst);
        boolean isKeyWordEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(keyword);
        boolean isProductStatusEmpty = TextUtils.isEmptyOrOnlyWhiteSpace(productStatusKeyWord);
        for (ProductEntity productEntity : productEntityList) {
            String productTypeKey = productEntity.getProductTypeKey();
            String productBelongKey = TextUtils.valueOfNoNull(productEntity.getProductBelongKey());
            boolean hasSearchedItem = false;
            //根据品牌分类搜索
            //品牌系列分类
            if (isBrandEmpty
                    || (!TextUtils.isEmptyOrOnlyWhiteSpace(productBelongKey) && brandKetConst.contains("|" + productBelongKey + "\n"))) {
                // The keyword passes if it is a substring of the name, bar code or product number,
                // each joined with the same field of the big pack product when one exists, or if
                // the pinyin matcher accepts the joined names. A product reaches this test only
                // when its belong key appears in the brand string as "|" + key + newline: key B7
                // passes only if the string contains "|B7\n".
                ProductEntity bigPackProductEntity = productEntity.getBigPackProductEntity();
                //根据关键字搜索
                if (isKeyWordEmpty ||
                        (TextUtils.valueOfNoNull(productEntity.getProductName())
                                + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductName()))
                                .contains(keyword)
                        ||
                        (TextUtils.valueOfNoNull(productEntity.getBarCode())
                                + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getBarCode()))
                                .contains(keyword)
                        ||
                        (TextUtils.valueOfNoNull(productEntity.getProductNumber())
                                + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductNumber()))
                                .contains(keyword)
                        ||
                        HanziToPinyinUtils.matchKeyWord2PinYin(
                                TextUtils.valueOfNoNull(productEntity.getProductName())
                                        + TextUtils.valueOfNoNull(bigPackProductEntity == null ? "" : bigPackProductEntity.getProductName())
                                , keyword, 7)//拼音搜索
                ) {
                    //根据状态搜索或显示所有Tab
                    if (isProductStatusEmpty || TextUtils.valueOfNoNull(productTypeKey)
                            .contains(TextUtils.valueOfNoNull(productStatusKeyWord))) {
                        // Status is a substring match against the product type key: the gift tab's
                        // "02" passes a product whose type key is "02".
                        hasSearchedItem = true;
                    }
                }
            } else if ("01".equals(productTypeKey) && brandKetConst.contains("全部|null")) {
                //选中"全部"时类型为01的产品不受品牌、关键字和状态限制
                hasSearchedItem = true;
            }
            if (hasSearchedItem) {
                if(isSelected(productEntity)) {
                    // Ticked products go to the head, so they come first but in reverse source
                    // order: if A and then B are ticked in the data, the result starts B, A,
                    // followed by the rest.
                    result.add(0, productEntity);
                }else{
                    result.add(productEntity);
                }
            }
        }
        return result;
    }
}
