/*
 * Records what the user picks for an exchange in two lists, recycle and return, each holding
 * SKU-plus-status strings. Price strings and integer counts go in two maps whose key is the list
 * mode number, then the SKU-plus-status, then the unit ID. Every setter and clear passes through a
 * DebounceHelper before the optional listener runs. refreshTotalInfo recomputes totals for the
 * current mode only and reuses the other mode's last total for the difference. Transient fields
 * are left out of Java serialization.
 */
package net.fentalio.vsfa.v104v.work;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.DebounceHelper;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v003v.component.ProductTotalInfoHelper;

public class ExchangeProductWithPriceNeedSaveData_MPU implements INeedSaveData {
    public static final int LIST_MODE_RECYCLE = 1;
    public static final int LIST_MODE_RETURN = 2;

    /**
     * Entries end in a two-character status that refreshTotalInfo strips to recover the SKU.
     */
    public final List<String> mSelecedRecycleIdStatusList = new ArrayList<>();
    public final List<String> mSelecedReturnIdStatusList = new ArrayList<>();

    /**
     * String 回收/退换 + ProductSku + ProductUnitId
     *
     * @see #LIST_MODE_RECYCLE
     * @see #LIST_MODE_RETURN
     * @see #mCurrentListMode
     */
    public final Map<String, String> mSelecedListModeSkuStatusUnitIdAndPriceMap = new HashMap<>();

    /**
     * String 回收/退换 + ProductSku + ProductUnitId
     *
     * @see #LIST_MODE_RECYCLE
     * @see #LIST_MODE_RETURN
     * @see #mCurrentListMode
     */
    public final Map<String, Integer> mSelecedListModeSkuStatusUnitIdAndCountMap = new HashMap<>();

    /**
     * Reset and refilled by every refreshTotalInfo call, grouped by product belong key and unit
     * name.
     */
    protected final transient ProductTotalInfoHelper mTotalInfo = new ProductTotalInfoHelper();
    private transient Runnable mOnPriceOrCountChangedListener;
    private transient DebounceHelper mPriceOrCountChangedDebounceHelper;
    private final transient ProductUnitEntity.Dao mUnitDao = new ProductUnitEntity.Dao();
    private transient BigDecimal mTotalAmount;
    private transient CharSequence mTotalCount;

    /**
     * Picks both the list getCurrentList returns and the key prefix for every count and price
     * access; changing it clears nothing.
     */
    public int mCurrentListMode = LIST_MODE_RECYCLE;

    public void clear() {
        mSelecedRecycleIdStatusList.clear();
        mSelecedReturnIdStatusList.clear();
        mSelecedListModeSkuStatusUnitIdAndPriceMap.clear();
        mSelecedListModeSkuStatusUnitIdAndCountMap.clear();
        performPriceOrCountChanged();
    }

    public List<String> getCurrentList() {
        return mCurrentListMode == LIST_MODE_RECYCLE ? mSelecedRecycleIdStatusList : mSelecedReturnIdStatusList;
    }

    public int getProductCount(String productSku, String productUnitId) {
        // Example key: mode 1, SKU "A0101", unit "U9" gives "1A0101U9". An absent key counts as 0.
        Integer count = mSelecedListModeSkuStatusUnitIdAndCountMap.get(mCurrentListMode + productSku + productUnitId);
        return count == null ? 0 : count;
    }

    public String getProductPrice(String productSku, String productUnitId) {
        // Returns null when no price was set for this mode, SKU and unit.
        return mSelecedListModeSkuStatusUnitIdAndPriceMap.get(mCurrentListMode + productSku + productUnitId);
    }

    public BigDecimal getTotalAmount() {
        return mTotalAmount;
    }

    public BigDecimal getTotalAmount4Recycle() {
        return mTotalAmount4Recycle;
    }

    public BigDecimal getTotalAmount4Return() {
        return mTotalAmount4Return;
    }

    public CharSequence getTotalCount() {
        return mTotalCount;
    }

    public BigDecimal getTotalDiffAmount() {
        return mTotalDiffAmount;
    }

    public ProductTotalInfoHelper getTotalInfo() {
        return mTotalInfo;
    }

    /**
     * The helper is built on first use with 200 and a callback. Because the callback reads the
     * listener field when it runs, a listener set later is still called.
     */
    private void performPriceOrCountChanged() {
        if (mPriceOrCountChangedDebounceHelper == null) {
            mPriceOrCountChangedDebounceHelper = new DebounceHelper(200, () -> {
                if (mOnPriceOrCountChangedListener != null) {
                    mOnPriceOrCountChangedListener.run();
                }
            });
        }
        mPriceOrCountChangedDebounceHelper.invoke();
    }

    /**
     * These keep their last values across refreshes and start at zero, so the difference works
     * before both modes have been totalled.
     */
    private BigDecimal mTotalDiffAmount = BigDecimal.ZERO;
    private BigDecimal mTotalAmount4Recycle = BigDecimal.ZERO;
    private BigDecimal mTotalAmount4Return = BigDecimal.ZERO;

    /**
     * Does not run on its own after a setter; a caller, such as the listener, must invoke it.
     */
    public void refreshTotalInfo() {
        mTotalAmount = BigDecimal.ZERO;
        mTotalCount = "";
        mTotalDiffAmount = BigDecimal.ZERO;
        mTotalInfo.clear();

        for (String productSkuPlusStatus : getCurrentList()) {
            // Drops the two status characters: "A0101" has length 5, so 3 characters remain,
            // giving "A01". A string shorter than two characters makes substring throw.
            int productSkuPlusStatusLengthWithoutStatusLength = productSkuPlusStatus.length() - 2;
            String productSku = productSkuPlusStatus.substring(0, productSkuPlusStatusLengthWithoutStatusLength);
            List<ProductUnitEntity> productUnitList = mUnitDao.getUnitList(productSku);
            for (ProductUnitEntity productUnit : productUnitList) {
                // Counts and prices are read with the full SKU-plus-status key, so the same SKU
                // under two statuses is totalled separately.
                String productUnitId = productUnit.getProductID();
                BigDecimal count = Utils.obj2BigDecimal(Integer.valueOf(getProductCount(productSkuPlusStatus, productUnitId)));
                // Units with a zero or negative count add nothing, neither amount nor count.
                if (count.compareTo(BigDecimal.ZERO) <= 0) continue;
                BigDecimal price = Utils.obj2BigDecimal(getProductPrice(productSkuPlusStatus, productUnitId));
                // Example: price "2.5" and count 4 give an amount of 10.
                BigDecimal amount = price.multiply(count);
                mTotalAmount = mTotalAmount.add(amount);

                mTotalInfo.addCountByProductBelongKeyAndUnitName(productUnit.getProductBelongKey(),
                        productUnit.getUnit(), count.intValue(), amount);
            }
        }
        mTotalCount = mTotalInfo.getTotalCountDisplayStringByUnitName();
        // Only the current mode's stored total is replaced.
        if (mCurrentListMode == LIST_MODE_RECYCLE) mTotalAmount4Recycle = mTotalAmount;
        else mTotalAmount4Return = mTotalAmount;
        // Return minus recycle: a return total of 30 and a recycle total of 10 give 20.
        mTotalDiffAmount = mTotalAmount4Return.subtract(mTotalAmount4Recycle);
    }

    public void setOnPriceOrCountChangedListener(Runnable onPriceOrCountChangedListener) {
        mOnPriceOrCountChangedListener = onPriceOrCountChangedListener;
    }

    public void setProductCount(String productSku, String productUnitId, int count) {
        mSelecedListModeSkuStatusUnitIdAndCountMap.put(mCurrentListMode + productSku + productUnitId, count);
        performPriceOrCountChanged();
    }

    public void setProductPrice(String productSku, String productUnitId, String unitPrice) {
        mSelecedListModeSkuStatusUnitIdAndPriceMap.put(mCurrentListMode + productSku + productUnitId, unitPrice);
        performPriceOrCountChanged();
    }
}
