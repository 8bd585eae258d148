/*
 * Builds the rows of a product-picking list, with one of four row layouts chosen by an item-type
 * code, and records each pick as a string made of the SKU followed by a stock-status code. getView
 * sends each row to a converter for its type. Every converter first fills the shared product info
 * (image, name, promotion link, unit prices) and then wires checkboxes that toggle entries in one
 * shared selection list. Prices come from a lazily loaded customer-group pricing map, which the
 * price-group and dealer setters reset to null so that it is queried again. performFiltering
 * returns null until a required factory or dealer is chosen; otherwise it matches the keyword
 * against names, pinyin, barcodes and product numbers, and puts already-picked products first.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.RS112_Warehouse_ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v104v.work.entity.CustomerGroupProductPriceEntity;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation;
import net.fentalio.vsfa.v110v.vehicle.stock.StockOperationPresentation_MPU;
import net.fentalio.vsfa.v110v.vehicle.stock.StockProductEntity;

/**
 * Rows are filled from the item type given at construction, so the layout picked for the super
 * constructor and the converter picked in getView always agree.
 */
class SelectProductAdapter extends BaseAdapterEx2<ProductV1Entity> {
    /**
     * Customer-group prices keyed by a product ID with "01" appended; null means the next read
     * queries the database again.
     */
    private Map<String, CustomerGroupProductPriceEntity> mCustomerProductPricing;
    private String mCustomerId;
    /**
     * Each entry is SKU plus stock status, e.g. SKU "A1" with status "02" gives "A102"; a null
     * status becomes "A1null" by Java string concatenation. Every toggle checks contains first, so
     * an entry is added at most once per click path. The getter and setter share this list by
     * reference with the caller.
     */
    private ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    /**
     * Only takes effect together with BuildConfig.IS_DEV_FOR_JMLMF, where it turns on the factory
     * gate in performFiltering.
     */
    private boolean isJXS = false;
    /**
     * Customer group used for price lookups; its setter clears the cached pricing map.
     */
    private String mProductPriceCustomerGroupdIdFinal;
    /**
     * When set and the lessee requires choosing a dealer, both the pricing query and filtering
     * depend on mSelectedDealerId.
     */
    private boolean isNeedCtrlByDealerId;
    /**
     * Customer group passed to the per-product availability check in performFiltering.
     */
    private String mProductCustomerGroupdIdFinal;
    /**
     * Type code read by both getItemLayoutResId and getView; codes 2 and 18 behave the same.
     */
    private int mItemType;
    private boolean isShowPromotion;
    /**
     * Null means no factory has been chosen yet.
     */
    private String mSelectedFactoryId;

    /**
     * The layout is resolved by a static method because instance fields can't be used before super
     * returns.
     */
    SelectProductAdapter(Context context, List<ProductV1Entity> sortedProductList, int itemType, boolean isShowPromotion) {
        super(context, getItemLayoutResId(itemType), sortedProductList);
        mItemType = itemType;
        this.isShowPromotion = isShowPromotion;
        this.setIsForceInvokePerformFiltering(true);
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    /**
     * The dealer-specific query is used only when the lessee requires a dealer and
     * isNeedCtrlByDealerId is set; in all other cases the query uses the customer ID and price
     * group. The result is cached until setProductPriceCustomerGroupdIdFinal or
     * setSelectedDealerId clears it.
     */
    private Map<String, CustomerGroupProductPriceEntity> getCustomerProductPricing() {
        if(mCustomerProductPricing == null) {
            if (CM01_LesseeCM.isNeedSelectDealer4Order() && isNeedCtrlByDealerId) {
                mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance()).
                        getPricingByGroupIdAndDealerId(getCustomerId(), mProductPriceCustomerGroupdIdFinal, mSelectedDealerId);
            } else {
                mCustomerProductPricing = new CustomerGroupProductPriceEntity.Dao(VSfaApplication.getInstance()).
                        getPricingByGropId(getCustomerId(), mProductPriceCustomerGroupdIdFinal);
            }
        }
        return mCustomerProductPricing;
    }

    public ArrayList<String> getSelectedProductSkuAndStatusList() {
        return mSelectedProductSkuAndStatusList;
    }

    public void setSelectedProductSkuAndStatusList(ArrayList<String> selectedProductSkuAndStatusList) {
        mSelectedProductSkuAndStatusList = selectedProductSkuAndStatusList;
    }

    /**
     * Codes 2 and 18 share the stock-count layout, and any code not listed falls back to the
     * normal layout.
     */
    private static int getItemLayoutResId(int itemType) {
        switch (itemType){
            case 1:
                return R.layout.add_select_product_item_normal;
            case 2:
            case 18:
                return R.layout.add_select_product_item_stock_count;
            case 3:
                return R.layout.add_select_product_item_stock_status_radio;
            case 4:
                return R.layout.add_select_product_item_stock_status_multi_select;
            default:
                return R.layout.add_select_product_item_normal;
        }
    }

    /**
     * Fills the parts common to every row type. In single-unit mode it also writes the
     * customer-group max, min and standard prices onto the entity. Later readers of the entity
     * therefore see the group price, and when the map has no entry the entity keeps its earlier
     * values.
     */
    private void convertBaseProductInfo(View convertView, final ProductV1Entity productEntity) {
        ProductImageHelper.showProductImage(productEntity.getProductID(),
                (ImageView)convertView.findViewById(R.id.imgProductImage));

        TextView tvProductName = convertView.findViewById(R.id.tvProductName);
        tvProductName.setText(productEntity.getProductName());

        TextView tvPromotion = convertView.findViewById(R.id.tvPromotion);
        // The listener is set on every bind because recycled rows would otherwise keep the
        // previous product's handler; null name or content is passed through valueOfNoNull.
        tvPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageUtils.showOkMessageBox(mContext,TextUtils.valueOfNoNull(productEntity.getProductName()),
                        TextUtils.valueOfNoNull(productEntity.getPromotionContent()));
            }
        });
        // The promotion link shows only when promotions are enabled for this adapter and the
        // content has a non-blank character.
        if(this.isShowPromotion && !TextUtils.isEmptyOrOnlyWhiteSpace(productEntity.getPromotionContent())){
            tvPromotion.setVisibility(View.VISIBLE);
        }else {
            tvPromotion.setVisibility(View.GONE);
        }

        // Multi-unit mode replaces both price lines with one combined line and leaves the entity's
        // price fields untouched.
        if(CM01_LesseeCM.isEnableMultiProductUnitsMode()) {
            convertBaseProductInfoWhenEnableMultiProductUnitsMode(convertView, productEntity);
        } else {
            // Pricing keys are product ID plus "01", e.g. product "P100" is looked up as "P10001".
            CustomerGroupProductPriceEntity currentCustomerProductPricing = getCustomerProductPricing().get(productEntity.getProductID() + "01");
            if (currentCustomerProductPricing != null) {
                productEntity.setMaxPrice(currentCustomerProductPricing.getMaxPrice());
                productEntity.setMinPrice(currentCustomerProductPricing.getMinPrice());
                productEntity.setStandardPrice(currentCustomerProductPricing.getProductPrice());
            }
            TextView tvUnitPrice = convertView.findViewById(R.id.tvUnitPrice);
            tvUnitPrice.setText(String.format(mContext.getString(R.string.label_PriceAndUnit),
                    NumberUtils.getPrice(productEntity.getStandardPrice()) + mContext.getString(R.string.label_Money_unit),
                    TextUtils.valueOfNoNull(productEntity.getProductUnit())));
            TextView tvBigUnitPrice = convertView.findViewById(R.id.tvBigUnitPrice);
            // The big-unit line appears only when a big product ID exists; its price is looked up
            // with that ID plus "01" and also copied onto the entity.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(productEntity.getBigProductID())) {
                tvBigUnitPrice.setVisibility(View.VISIBLE);
                CustomerGroupProductPriceEntity currentBigCustomerProductPricing = getCustomerProductPricing().get(productEntity.getBigProductID() + "01");
                if (currentBigCustomerProductPricing != null) {
                    productEntity.setBigMaxPrice(currentBigCustomerProductPricing.getMaxPrice());
                    productEntity.setBigMinPrice(currentBigCustomerProductPricing.getMinPrice());
                    productEntity.setBigStandardPrice(currentBigCustomerProductPricing.getProductPrice());
                }
                tvBigUnitPrice.setText(String.format(mContext.getString(R.string.label_PriceAndUnit),
                        NumberUtils.getPrice(productEntity.getBigStandardPrice()) + mContext.getString(R.string.label_Money_unit),
                        TextUtils.valueOfNoNull(productEntity.getBigProductUnit())));
            } else {
                tvBigUnitPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads every unit of the product and, for each one, uses the customer-group price under the
     * unit's own product ID plus "01", or the unit's standard price when there is none. Each entry
     * is formatted with the price-and-unit label and followed by an ideographic space, so the text
     * ends with a trailing separator. No units gives an empty line.
     */
    private void convertBaseProductInfoWhenEnableMultiProductUnitsMode(View convertView, ProductV1Entity productEntity) {
        TextView tvBigUnitPrice = convertView.findViewById(R.id.tvBigUnitPrice);
        tvBigUnitPrice.setVisibility(View.GONE);
        TextView tvUnitPrice = convertView.findViewById(R.id.tvUnitPrice);
        List<ProductUnitEntity> productUnitList = new ProductUnitEntity.Dao().getUnitList(productEntity.getProductID());
        StringBuilder sbUnitAndPriceList = new StringBuilder();
        for (ProductUnitEntity productUnitEntity : productUnitList) {
            CustomerGroupProductPriceEntity currentCustomerProductPricing = getCustomerProductPricing().get(productUnitEntity.getProductID() + "01");
            String currentPrice = productUnitEntity.getStandardPrice();
            if (currentCustomerProductPricing != null) {
                currentPrice = currentCustomerProductPricing.getProductPrice();
            }
            sbUnitAndPriceList.append(String.format(mContext.getString(R.string.label_PriceAndUnit),
                    NumberUtils.getPrice(currentPrice)+mContext.getString(R.string.label_Money_unit),
                    TextUtils.valueOfNoNull(productUnitEntity.getUnit())));
            sbUnitAndPriceList.append("　");
        }
        tvUnitPrice.setText(sbUnitAndPriceList);
    }

    /**
     * A plain selectable row. The checkbox state comes from the shared list, so a recycled view
     * shows the right state for the product now bound.
     */
    private void convertNormalTypeItem(View convertView, ProductV1Entity productEntity) {
        convertBaseProductInfo(convertView,productEntity);

        final CheckBox cbSelectProduct = convertView.findViewById(R.id.cbChoice);
        final String skuAndStatus = productEntity.getSKU() + productEntity.getStockSatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership and then reads it back, so the box always mirrors the list
                // rather than its own click state.
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });

        // A tap anywhere on the row goes through performClick, so the row and the box share one
        // toggle path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSelectProduct.performClick();
            }
        });
    }

    /**
     * Same as a normal row, plus stock info. With stock simulation on, the whole stock block is
     * hidden; otherwise it shows counts and a status badge.
     */
    private void convertStockCountTypeItem(View convertView, ProductV1Entity productEntity) {
        convertBaseProductInfo(convertView,productEntity);

        if(CM01_LesseeCM.isEnableStockSimulate()) {
            View layoutStockInfo = convertView.findViewById(R.id.layoutStockInfo);
            layoutStockInfo.setVisibility(View.GONE);
        }else {
            View layoutStockInfo = convertView.findViewById(R.id.layoutStockInfo);
            layoutStockInfo.setVisibility(View.VISIBLE);
            TextView tvStockCount = convertView.findViewById(R.id.tvStockCount);
            // Multi-unit mode lists a count per unit; otherwise it shows the big/small pair.
            tvStockCount.setText(CM01_LesseeCM.isEnableMultiProductUnitsMode()?
                    convertStockCountTypeItem_getStockCount_MPU(productEntity):
                    convertStockCountTypeItem_getStockCount(productEntity));
            TextView tvStockStatus = convertView.findViewById(R.id.tvStockStatus);
            tvStockStatus.setVisibility(View.VISIBLE);
            // Status codes "01" to "04" set the badge background drawable to level 1 to 4; any
            // other value hides the badge.
            switch (TextUtils.valueOfNoNull(productEntity.getStockSatus())) {
                case "01": {
                    tvStockStatus.getBackground().setLevel(1);
                    break;
                }
                case "02": {
                    tvStockStatus.getBackground().setLevel(2);
                    break;
                }
                case "03": {
                    tvStockStatus.getBackground().setLevel(3);
                    break;
                }
                case "04": {
                    tvStockStatus.getBackground().setLevel(4);
                    break;
                }
                default: {
                    tvStockStatus.setVisibility(View.GONE);
                }
            }
        }

        // Selection wiring identical to normal rows, keyed by the product's own stock status.
        final CheckBox cbSelectProduct = convertView.findViewById(R.id.cbChoice);
        final String skuAndStatus = productEntity.getSKU() + productEntity.getStockSatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSelectProduct.performClick();
            }
        });
    }

    /**
     * Looks up the stock entry by SKU and status and returns an empty string when there is none.
     * For example, a big count "3" in boxes and a count "5" in bottles gives "3box/5bottle".
     * Counts that can't be read as numbers show as 0. With no big product ID the text is just
     * "5bottle", and with no product ID it ends with "/".
     */
    private CharSequence convertStockCountTypeItem_getStockCount(ProductV1Entity productEntity) {
        StockProductEntity stockProductEntity = StockOperationPresentation.getInstance().
                getStockProduct(productEntity.getSKU(), productEntity.getStockSatus());
        if (stockProductEntity == null) {
            return "";
        } else {
            String result = "";
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(stockProductEntity.getBigProductID())) {
                result = Utils.obj2int(stockProductEntity.getBigProductCount(),0) +
                        TextUtils.valueOfNoNull(productEntity.getBigProductUnit()) + "/";
            }
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(stockProductEntity.getProductID())) {
                result += Utils.obj2int(stockProductEntity.getProductCount(),0) +
                        TextUtils.valueOfNoNull(productEntity.getProductUnit());
            }
            return result;
        }
    }

    /**
     * For each unit of the product, appends the stock count for that product, status and unit,
     * then the unit name and an ideographic space.
     */
    private CharSequence convertStockCountTypeItem_getStockCount_MPU(ProductV1Entity productEntity) {
        List<ProductUnitEntity> productUnitList = new ProductUnitEntity.Dao().getUnitList(productEntity.getProductID());
        StringBuilder sbUnitAndPriceList = new StringBuilder();
        for (ProductUnitEntity productUnitEntity : productUnitList) {
            sbUnitAndPriceList.append(StockOperationPresentation_MPU.getInstance().
                    getCount(productEntity.getProductID(), productEntity.getStockSatus(), productUnitEntity.getProductID()));
            sbUnitAndPriceList.append(TextUtils.valueOfNoNull(productUnitEntity.getUnit()));
            sbUnitAndPriceList.append("　");
        }
        return sbUnitAndPriceList;
    }

    /**
     * A row with four status checkboxes. Each checkbox's tag supplies the status part of its key,
     * e.g. SKU "A1" with a tag of "03" gives "A103". The row stores the entity as its tag. Every
     * toggle recomputes the corner marker, which is on when any of this product's statuses is
     * picked.
     */
    private void convertStockStatusMultiSelectTypeItem(View itemView, ProductV1Entity productEntity) {
        convertBaseProductInfo(itemView,productEntity);
        itemView.setTag(productEntity);

        final ImageView ivCorner = itemView.findViewById(R.id.ivCorner);

        final CheckBox btnNormal = (CheckBox) itemView.findViewById(R.id.cbNormal);
        final String skuAndStatus_normal = productEntity.getSKU() + btnNormal.getTag();
        btnNormal.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal));
        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_normal);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_normal);
                }
                btnNormal.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_normal));
                refreshRightCornerVisibility(ivCorner,productEntity);
            }
        });

        final CheckBox btnExpiring = (CheckBox) itemView.findViewById(R.id.cbExpiring);
        final String skuAndStatus_expiring = productEntity.getSKU() + btnExpiring.getTag();
        btnExpiring.setChecked(mSelectedProductSkuAndStatusList.contains(productEntity.getSKU() + btnExpiring.getTag()));
        btnExpiring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus_expiring)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_expiring);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_expiring);
                }
                btnExpiring.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_expiring));
                refreshRightCornerVisibility(ivCorner,productEntity);
            }
        });

        final CheckBox btnBroken = (CheckBox) itemView.findViewById(R.id.cbBroken);
        final String skuAndStatus_broken = productEntity.getSKU() + btnBroken.getTag();
        btnBroken.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken));
        btnBroken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_broken);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_broken);
                }
                btnBroken.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_broken));
                refreshRightCornerVisibility(ivCorner,productEntity);
            }
        });

        final CheckBox btnOverdue = (CheckBox) itemView.findViewById(R.id.cbOverdue);
        final String skuAndStatus_overdue = productEntity.getSKU() + btnOverdue.getTag();
        btnOverdue.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue));
        btnOverdue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus_overdue);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus_overdue);
                }
                btnOverdue.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus_overdue));
                refreshRightCornerVisibility(ivCorner,productEntity);
            }
        });

        // A tap on the row toggles only the normal-status box, not the other three.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNormal.performClick();
            }
        });
        // Set once on bind as well, because a recycled row may still show the corner state of the
        // product it showed before.
        refreshRightCornerVisibility(ivCorner,productEntity);
    }

    /**
     * A row that shows its status badge without the stock-simulation check used by stock-count
     * rows; its one checkbox selects SKU plus the product's own status.
     */
    private void convertStockStatusRadioTypeItem(View convertView, ProductV1Entity productEntity) {
        convertBaseProductInfo(convertView,productEntity);

        TextView tvStockStatus = convertView.findViewById(R.id.tvStockStatus);
        tvStockStatus.setVisibility(View.VISIBLE);
        // Codes "01" to "04" pick background levels 1 to 4; any other value hides the badge.
        switch (TextUtils.valueOfNoNull(productEntity.getStockSatus())) {
            case "01": {
                tvStockStatus.getBackground().setLevel(1);
                break;
            }
            case "02": {
                tvStockStatus.getBackground().setLevel(2);
                break;
            }
            case "03": {
                tvStockStatus.getBackground().setLevel(3);
                break;
            }
            case "04": {
                tvStockStatus.getBackground().setLevel(4);
                break;
            }
            default: {
                tvStockStatus.setVisibility(View.GONE);
            }
        }

        // Same toggle logic as normal rows, so the same product under another status is a separate
        // pick.
        final CheckBox cbSelectProduct = convertView.findViewById(R.id.cbChoice);
        final String skuAndStatus = productEntity.getSKU() + productEntity.getStockSatus();
        cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
        cbSelectProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectedProductSkuAndStatusList.contains(skuAndStatus)){
                    mSelectedProductSkuAndStatusList.remove(skuAndStatus);
                }else{
                    mSelectedProductSkuAndStatusList.add(skuAndStatus);
                }
                cbSelectProduct.setChecked(mSelectedProductSkuAndStatusList.contains(skuAndStatus));
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbSelectProduct.performClick();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ProductV1Entity productEntity) {
        // Type codes with no case here return the view without binding it to the product.
        switch (mItemType) {
            case 1:
                convertNormalTypeItem(convertView, productEntity);
                break;
            case 2:
            case 18:
                convertStockCountTypeItem(convertView, productEntity);
                break;
            case 3:
                convertStockStatusRadioTypeItem(convertView,productEntity);
                break;
            case 4:
                convertStockStatusMultiSelectTypeItem(convertView,productEntity);
                break;
        }
        return convertView;
    }

    @Override
    protected List<ProductV1Entity> performFiltering(List<ProductV1Entity> entityList, CharSequence prefix, Object... args) {
        //需要先选择工厂再显示出商品
        if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS && (mSelectedFactoryId == null)){
            // Under the JMLMF build with isJXS set, returns null rather than an empty list until a
            // factory is chosen.
            return null;
        }
        //如果 需要先选择分销商再显示出商品,则如果没有选择分销商,则不显示商品
        if(CM01_LesseeCM.isNeedSelectDealer4Order() && isNeedCtrlByDealerId && TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealerId)){
            // Returns null when dealer selection is required and the dealer ID is null, empty or
            // only whitespace.
            return null;
        }

        // A null prefix becomes the keyword via valueOfNoNull; a keyword of "" is found in every
        // string by String.contains, so it passes all products that clear the gates.
        String keyword = TextUtils.valueOfNoNull(prefix);
        // A linked list makes the front inserts for picked products cheap.
        List<ProductV1Entity> results = new LinkedList<>();
        for (ProductV1Entity entity : entityList) {
            // Keeps only products that the chosen factory's warehouse records hold for this SKU.
            if(BuildConfig.IS_DEV_FOR_JMLMF && isJXS) {
                if ((mSelectedFactoryId == null) || !RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mSelectedFactoryId, entity.getSKU()))
                    continue;
            }
            //如果 需要先选择分销商再显示出商品,则此处进行控制
            if(CM01_LesseeCM.isNeedSelectDealer4Order() && isNeedCtrlByDealerId && ((TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealerId))||
                    RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(mProductCustomerGroupdIdFinal, mSelectedDealerId, entity.getSKU()))){
                // Skips products that the dealer's product customer group doesn't carry.
                continue;
            }
            // The name and big name are joined before matching, so a keyword can span both, e.g.
            // "Cola" plus "Box" matches "aBo". The joined names are also tried through the pinyin
            // matcher, then the joined barcodes and the joined product numbers. A product is kept
            // when any one of these matches.
            if (!(TextUtils.valueOfNoNull(entity.getProductName())+TextUtils.valueOfNoNull(entity.getBigProductName())).contains(keyword) &&
                    !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getProductName())+TextUtils.valueOfNoNull(entity.getBigProductName()),keyword,7)&&
                    !(TextUtils.valueOfNoNull(entity.getBarCode())+TextUtils.valueOfNoNull(entity.getBigBarCode())).contains(keyword)&&
                    !(TextUtils.valueOfNoNull(entity.getProductNumber())+TextUtils.valueOfNoNull(entity.getBigProductNumber())).contains(keyword)) {
                continue;
            }else{
                // Picked products go to the head, so they come out in reverse order of encounter:
                // if X and then Y are picked, the list starts Y, X, followed by the rest in input
                // order.
                if(mSelectedProductSkuAndStatusList.contains(entity.getSKU() + entity.getStockSatus())){
                    results.add(0,entity);
                }else{
                    results.add(entity);
                }
            }
        }
        return results;
    }

    /**
     * Checks SKU plus "01" to "04" against the selection list. INVISIBLE rather than GONE keeps
     * the marker's space in the layout, so the row doesn't shift when it toggles.
     */
    private void refreshRightCornerVisibility(ImageView imageView, ProductV1Entity productEntity){
        boolean isHasSelectOrder = false;
        for (int i = 1; i <= 4; i++) {
            if(mSelectedProductSkuAndStatusList.contains(productEntity.getSKU() + "0" + i)){
                isHasSelectOrder = true;
                break;
            }
        }
        if(isHasSelectOrder){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setIsJXS(boolean isJXS) {
        this.isJXS = isJXS;
    }

    /**
     * Read by both the pricing query and filtering; setting it doesn't clear the cached pricing
     * map.
     */
    public void setIsNeedCtrlByDealerId(boolean isNeedCtrlByDealerId){
        this.isNeedCtrlByDealerId = isNeedCtrlByDealerId;
    }

    /**
     * Used only by the filtering availability check, not by pricing.
     */
    public void setProductCustomerGroupdIdFinal(String productCustomerGroupdIdFinal){
        this.mProductCustomerGroupdIdFinal = productCustomerGroupdIdFinal;
    }

    /**
     * Clears the cache so the next row bound queries prices for the new group.
     */
    public void setProductPriceCustomerGroupdIdFinal(String productPriceCustomerGroupdIdFinal){
        mCustomerProductPricing=null;
        this.mProductPriceCustomerGroupdIdFinal = productPriceCustomerGroupdIdFinal;
    }

    /**
     * Clears the cached pricing because the dealer-specific query depends on this ID.
     */
    public void setSelectedDealerId(String selectedDealerId){
        mCustomerProductPricing=null;
        mSelectedDealerId=selectedDealerId;
    }

    /**
     * Read by getCustomerProductPricing and by both dealer gates in performFiltering.
     */
    private String mSelectedDealerId;

    /**
     * Affects only filtering, so no pricing cache is cleared; null puts the JMLMF factory gate
     * back in force.
     */
    public void setSelectedFactoryId(String selectedFactoryId){
        this.mSelectedFactoryId = selectedFactoryId;
    }

}
