/*
 * Normal picker that loads products for a customer and customer group passed in the intent. It
 * drops items the caller already selected, so it returns only newly picked keys. The customer
 * extras pass through valueOfNoNull before reaching the DAO, and the promotion flag defaults to
 * false when absent.
 */
package net.fentalio.vsfa.v110v.vehicle.add;

import java.util.Collection;

import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;

public class SelectProductActivity_MPU_Normal extends SelectProductActivity_MPU_Base {
    public static final String INTENT_KEY_BOL_SHOW_PROMOTION = "INTENT_KEY_SHOW_PROMOTION";
    public static final String INTENT_KEY_STR_CUSTOMER_ID = "CustomerID";
    public static final String INTENT_KEY_STR_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED = "产品客户组id";

    private String getCustomerId(){
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_ID));
    }
    public final String getProductCustomerGroupIdDownloaded(){
        return TextUtils.valueOfNoNull(getIntent().getStringExtra(INTENT_KEY_STR_CUSTOMER_GROUP_ID_PRODUCT_DOWNLOADED));
    }

    @Override
    protected SelectProductAdapter_MPU_Base initData_getAdapter() {
        // The adapter is built on mProductEntities, which the base has already filled.
        return new SelectProductAdapter_MPU_Normal(mContext,mProductEntities);
    }
    @Override
    protected Collection<ProductSKUStockEntity>  initData_getProductEntityList(){
        return new ProductSKUStockEntity.Dao(this).getAllSkuAndProductEntityList_MPU(getCustomerId(),getProductCustomerGroupIdDownloaded());
    }

    public boolean isShowPromotion(){
        return getIntent().getBooleanExtra(INTENT_KEY_BOL_SHOW_PROMOTION,false);
    }

    @Override
    protected boolean initData_isNeedRemoveOldSelectedItemsAndOnlyReturnNewSelectedItems() {
        return true;
    }

}
