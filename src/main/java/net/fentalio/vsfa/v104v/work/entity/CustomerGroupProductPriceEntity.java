package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import java.util.Map;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;

/**
 * 客户组的产品价格（RS11_Product_CustomerGroup），按 产品ID+库存状态 索引
 */
public class CustomerGroupProductPriceEntity extends BaseEntity {
    public static final String TABLE_NAME = "RS11_Product_CustomerGroup";

    public String getProductID() {
        return getValue("ProductID");
    }

    public void setProductID(String value) {
        setValue("ProductID", value);
    }

    public String getProductStatus() {
        return getValue("ProductStatus");
    }

    public void setProductStatus(String value) {
        setValue("ProductStatus", value);
    }

    public String getProductPrice() {
        return getValue("ProductPrice");
    }

    public void setProductPrice(String value) {
        setValue("ProductPrice", value);
    }

    public String getMinPrice() {
        return getValue("MinPrice");
    }

    public void setMinPrice(String value) {
        setValue("MinPrice", value);
    }

    public String getMaxPrice() {
        return getValue("MaxPrice");
    }

    public void setMaxPrice(String value) {
        setValue("MaxPrice", value);
    }

    public static class Dao extends BaseEntityDao<CustomerGroupProductPriceEntity> {
        public Dao(Context context) {
            super(context);
        }


        /**
         * 客户组的产品价格；客户组为空时用客户所在的客户组。键为 产品ID+库存状态
         */
        public Map<String, CustomerGroupProductPriceEntity> getPricingByGropId(String customerID, String customerGroupID) {
            return getMapByArgs("PriceKey", R.string.sql_get_customer_group_product_price,
                    TextUtils.valueOfNoNull(customerGroupID), TextUtils.valueOfNoNull(customerID));
        }

        /**
         * 同上，只取不分经销商的和该经销商的价格
         */
        public Map<String, CustomerGroupProductPriceEntity> getPricingByGroupIdAndDealerId(String customerID, String customerGroupID, String dealerID) {
            return getMapByArgs("PriceKey", R.string.sql_get_customer_group_product_price_by_dealer,
                    TextUtils.valueOfNoNull(customerGroupID), TextUtils.valueOfNoNull(customerID), TextUtils.valueOfNoNull(dealerID));
        }
    }
}
