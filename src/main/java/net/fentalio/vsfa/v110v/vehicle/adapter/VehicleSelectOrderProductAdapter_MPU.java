package net.fentalio.vsfa.v110v.vehicle.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v008v.utils.HanziToPinyinUtils;

/**
 * 订货商品选择(多单位模式, 按 SKU): 选中的"SKU+状态"由调用方的列表记录。
 * 筛选条件依次为: 品牌/系列节点、关键字、商品类型、收藏夹。
 */
public class VehicleSelectOrderProductAdapter_MPU extends BaseAdapterEx3<OrderDetailProductEntity_MPU> {
    private final List<String> mSelectedSkuAndStatusList;

    public VehicleSelectOrderProductAdapter_MPU(Context context, List<OrderDetailProductEntity_MPU> products, List<String> selectedSkuAndStatusList) {
        super(context, R.layout.order_choose_product_item, products);
        this.mSelectedSkuAndStatusList = selectedSkuAndStatusList;
    }

    @Override
    public void convertView(ViewHolder holder, OrderDetailProductEntity_MPU entity) {
        ProductImageHelper.showProductImage(entity.getSKU(), (ImageView) holder.getView(R.id.imgProductImage));
        holder.getTextView(R.id.tv_product_name).setText(TextUtils.valueOfNoNull(entity.getSKUName()));
        CheckBox cbChoice = holder.getCheckBox(R.id.cb_choice);
        cbChoice.setClickable(false);
        cbChoice.setChecked(mSelectedSkuAndStatusList.contains(entity.getSKUAndStatusAsKey()));
    }

    @Override
    protected List<OrderDetailProductEntity_MPU> performFiltering(List<OrderDetailProductEntity_MPU> sourceList, CharSequence cs, Object... args) {
        String seriesNodeKeys = args.length > 0 ? TextUtils.valueOfNoNull(args[0]) : "";
        String keyWord = args.length > 1 ? TextUtils.valueOfNoNull(args[1]) : "";
        String productTypeKey = args.length > 2 ? TextUtils.valueOfNoNull(args[2]) : "";
        String favorite = args.length > 3 ? TextUtils.valueOfNoNull(args[3]) : "";
        Set<String> favoriteSkus = new HashSet<>();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(favorite)) {
            List<String> skus = DBHelper.getStringList(DBHelper.getCursor(R.string.get_favorite_product_sku, new Object[]{VSfaConfig.getLastLoginEntity().getAccountID()}));
            if (skus != null) favoriteSkus.addAll(skus);
        }
        List<OrderDetailProductEntity_MPU> result = new LinkedList<>();
        for (OrderDetailProductEntity_MPU entity : sourceList) {
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(favorite) && !favoriteSkus.contains(entity.getSKU())) continue;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(seriesNodeKeys) && !seriesNodeKeys.contains("|" + TextUtils.valueOfNoNull(entity.getProductBelongKey()) + "\n")) continue;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(productTypeKey) && !productTypeKey.equals(entity.getProductTypeKey())) continue;
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(keyWord)
                    && !TextUtils.valueOfNoNull(entity.getSKUName()).contains(keyWord)
                    && !entity.getUnitBarCodeList().contains(keyWord)
                    && !HanziToPinyinUtils.matchKeyWord2PinYin(TextUtils.valueOfNoNull(entity.getSKUName()), keyWord, 7)) continue;
            // Selected products are listed first.
            if (mSelectedSkuAndStatusList.contains(entity.getSKUAndStatusAsKey())) {
                result.add(0, entity);
            } else {
                result.add(entity);
            }
        }
        return result;
    }
}
