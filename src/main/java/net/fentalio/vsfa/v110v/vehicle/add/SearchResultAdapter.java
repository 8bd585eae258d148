/*
 * Shows each search hit as its product name plus a stock-status badge and label, and filters
 * products by keyword for the vehicle sell search. The setters supply the state filtering reads:
 * already chosen SKU and status pairs to hide, a factory when isJXS and the build flag are on, and
 * a dealer with a customer group when orders need one. Filtering returns null while a required
 * factory or dealer is missing, and returns the source list untouched for a blank keyword.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductV1Entity;
import net.fentalio.vsfa.v002v.entity.RS112_Warehouse_ProductEntity;
import net.fentalio.vsfa.v002v.entity.RS11_Product_CustomerGroupEntity;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

public class SearchResultAdapter extends BaseAdapterEx3<ProductV1Entity> {

    /**
     * Entries are SKU followed by stock status, matched against the same concatenation in
     * filtering; the setter replaces the list by reference.
     */
    private ArrayList<String> mSelectedProductSkuAndStatusList = new ArrayList<>();
    private KeyValueEntity mSelectedDealer;
    private String mProductCustomerGroupdIdFinal;
    private String mSelectedFactoryId;
    private boolean isJXS = false;

    public SearchResultAdapter(Context context, List<ProductV1Entity> list) {
        super(context, R.layout.order_vehicle_sell_search_item, list);
    }

    @Override
    public void convertView(ViewHolder viewHolder, ProductV1Entity productCopyEntity) {
        //搜索框产品名
        viewHolder.getTextView(R.id.tvProductName).setText(TextUtils.valueOfNoNull(productCopyEntity.getProductName()));
        //搜索状态显示
        TextView product_status = viewHolder.getTextView(R.id.tvUseType);
        product_status.setVisibility(View.VISIBLE);
        // Codes 01 to 04 choose background level 1 to 4 and a matching label; any other code hides
        // the badge, which was made visible first so recycled rows show it again.
        switch (TextUtils.valueOfNoNull(productCopyEntity.getStockSatus())) {
            case "01":
                product_status.getBackground().setLevel(1);
                product_status.setText(R.string.text_normal);
                break;
            case "02":
                product_status.getBackground().setLevel(2);
                product_status.setText(R.string.text_damaged);
                break;
            case "03":
                product_status.getBackground().setLevel(3);
                product_status.setText(R.string.text_Advent);
                break;
            case "04":
                product_status.getBackground().setLevel(4);
                product_status.setText(R.string.text_overdue);
                break;
            default:
                product_status.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected List<ProductV1Entity> performFiltering(List<ProductV1Entity> allSourceData, CharSequence charSequence, Object... params) {
        // The factory gate applies only when both the build flag and isJXS are true; an empty but
        // non-null factory ID passes this check.
        if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS) {
            if (mSelectedFactoryId == null) {//需要选择厂家但还没有选择时，不显示任何产品
                return null;
            }
        }
        // When orders need a dealer, a missing dealer or a blank dealer key also yields null, so
        // no rows show.
        if (CM01_LesseeCM.isNeedSelectDealer4Order()
                && (mSelectedDealer == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealer.getKey()))) {
            return null;
        }
        String keyword = TextUtils.valueOfNoNull(charSequence);
        if (TextUtils.isEmptyOrOnlyWhiteSpace(keyword)) {
            // A blank keyword returns the source list itself, so the chosen pairs and the factory
            // and dealer limits below are not applied to it.
            return allSourceData;
        }
        boolean isEmptyKeywork = TextUtils.isEmptyOrOnlyWhiteSpace(keyword);
        List<ProductV1Entity> results = new LinkedList<>();

        for (ProductV1Entity productCopyEntity : allSourceData) {
            // Example: SKU S1 with status 03 forms S103; a pair already chosen never reappears in
            // results.
            if (mSelectedProductSkuAndStatusList.contains(productCopyEntity.getSKU() + productCopyEntity.getStockSatus())) {
                continue;
            }

            if (BuildConfig.IS_DEV_FOR_JMLMF && isJXS) {
                if (mSelectedFactoryId == null) {
                    continue;
                } else if (!RS112_Warehouse_ProductEntity.isTheFactoryHadTheProduct(mSelectedFactoryId, productCopyEntity.getSKU())) {
                    continue;
                }
            }
            //需要选择经销商时，只显示已选经销商已设定好的产品
            if (CM01_LesseeCM.isNeedSelectDealer4Order()) {
                // Dropped when the dealer is missing or when isDoNotHadTheProduct returns true for
                // the customer group ID, dealer key and SKU.
                if (mSelectedDealer == null || TextUtils.isEmptyOrOnlyWhiteSpace(mSelectedDealer.getKey())
                        || RS11_Product_CustomerGroupEntity.isDoNotHadTheProduct(mProductCustomerGroupdIdFinal, mSelectedDealer.getKey(), productCopyEntity.getSKU())) {
                    continue;
                }
            }
            if (!isEmptyKeywork//按关键字过滤商品
                    && !(TextUtils.valueOfNoNull(productCopyEntity.getProductName()) + TextUtils.valueOfNoNull(productCopyEntity.getBigProductName()))
                    .contains(keyword)//过滤后商品的名字不包含这个关键字则排除他
                    && !(TextUtils.valueOfNoNull(productCopyEntity.getBarCode()) + TextUtils.valueOfNoNull(productCopyEntity.getBigBarCode()))
                    .contains(keyword)//条码不包含关键字
                    && !(TextUtils.valueOfNoNull(productCopyEntity.getProductNumber()) + TextUtils.valueOfNoNull(productCopyEntity.getBigProductNumber()))
                    .contains(keyword)//编码不包含关键字
                    && !(HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(productCopyEntity.getProductName()) + TextUtils.valueOfNoNull(productCopyEntity.getBigProductName()), keyword, 7)) //商品名的拼音
            ) {
                // Dropped only when name, bar code, number and pinyin all miss the keyword, each
                // field joining small- and big-unit text.
                continue;
            }

            // Results keep the source order.
            results.add(productCopyEntity);
        }
        return results;
    }

    /**
     * Values set here take effect only when filtering next runs.
     */
    public void setIsJXS(boolean isJXS) {
        this.isJXS = isJXS;
    }

    public void setSelectedProductSkuAndStatusList(ArrayList<String> skuList) {
        this.mSelectedProductSkuAndStatusList = skuList;
    }

    public void setSelectedDealer(KeyValueEntity selectedDealer) {
        this.mSelectedDealer = selectedDealer;
    }

    public void setProductCustomerGroupdIdFinal(String productCustomerGroupdIdFinal) {
        this.mProductCustomerGroupdIdFinal = productCustomerGroupdIdFinal;
    }

    public void setSelectedFactoryId(String selectedFactoryId) {
        this.mSelectedFactoryId = selectedFactoryId;
    }
}
