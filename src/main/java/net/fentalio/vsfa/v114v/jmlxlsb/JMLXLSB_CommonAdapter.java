package net.fentalio.vsfa.v114v.jmlxlsb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v104v.work.step.order.jml.OrderSelectProductActivity_JMLXLSB;

/**
 * The product lines of a sales report (销量申报) for one organization: one row per SKU with the
 * count (and price) of its small and its big unit, and the commission (分成) they earn: count
 * times the organization's rate for the unit (MS211_SalePutRate, else the product's F16). The
 * selection is kept in JMLXLSB_StateManager between visits of the screen.
 */
public class JMLXLSB_CommonAdapter extends BaseAdapterEx3<String> {
    /** Request code of the product picker, whose result goes to onActivityResult. */
    public static final int REQUEST_CODE_SELECT_PRODUCT = 10000;

    /** The selected SKUs, in the order they were picked (the rows). */
    public final ArrayList<String> mSelectedSKUList = new ArrayList<>();
    /** Count (whole units) per product ID (the SKU for the small unit, the big unit's own ID). */
    public final Map<String, Integer> mSelectedProductIdAndCountMap = new HashMap<>();
    /** Price entered per product ID; a product without one uses its standard price. */
    public final Map<String, BigDecimal> mSelectedProductIdAndPriceMap = new HashMap<>();
    /** Every unit that can be reported, by product ID. */
    public final Map<String, ProductEntity> mProductIdAndEntityMap = new LinkedHashMap<>();
    public final JMLXLSB_StateManager mCache = new JMLXLSB_StateManager();
    private final Map<String, String> mSKUAndBigProductIdMap = new HashMap<>();
    private final Map<String, BigDecimal> mProductIdAndRateMap = new HashMap<>();
    private String mSelectedOrgId;

    public JMLXLSB_CommonAdapter(Context context) {
        super(context, R.layout.jml_xlsb_add_list_item, null);
        setOriginalItems(mSelectedSKUList);
    }

    /** Whether the current user manages several organizations, and so picks the one reported for. */
    public static boolean isOrgManager() {
        return MS03_OrganizationEntity.isOrgManager();
    }

    public static String getSelectedOrgName(String orgId) {
        return MS03_OrganizationEntity.DAO.getSelectedOrgName(orgId);
    }

    /** The organization reported for; the user's own until another is set. */
    public String getSelectedOrgId() {
        if (mSelectedOrgId == null) {
            mSelectedOrgId = VSfaConfig.getLastLoginEntity().getOrgID();
        }
        return mSelectedOrgId;
    }

    public void setSelectedOrgId(String orgId) {
        mSelectedOrgId = orgId;
        mProductIdAndRateMap.clear();
    }

    public String getSelectedOrgName() {
        return getSelectedOrgName(getSelectedOrgId());
    }

    private Runnable1<String> mOnTotalAmountChangedListener;

    public void setOnTotalAmountChangedListener(Runnable1<String> listener) {
        mOnTotalAmountChangedListener = listener;
    }

    /** Called with the new commission total (formatted) after every change of the lines. */
    protected void onTotalAmountChanged(String totalAmount) {
        if (mOnTotalAmountChangedListener != null) {
            mOnTotalAmountChangedListener.run(totalAmount);
        }
    }

    /**
     * Reads the products that the organization reports (every unit): the small unit of a SKU is
     * the product whose ID is the SKU, the big unit another product of the same SKU. Selected SKUs
     * that are no longer offered are dropped.
     */
    public void initData() {
        mProductIdAndEntityMap.clear();
        mSKUAndBigProductIdMap.clear();
        mProductIdAndRateMap.clear();
        for (ProductEntity entity : getProductList(getSelectedOrgId())) {
            mProductIdAndEntityMap.put(entity.getTID(), entity);
            if (!entity.getTID().equals(entity.getSKU()) && !mSKUAndBigProductIdMap.containsKey(entity.getSKU())) {
                mSKUAndBigProductIdMap.put(entity.getSKU(), entity.getTID());
            }
        }
        mSelectedSKUList.retainAll(mProductIdAndEntityMap.keySet());
        refreshTotalAmount();
        refresh();
    }

    /** The products (every unit) that the organization reports. */
    protected List<ProductEntity> getProductList(String orgId) {
        return new ProductEntity.ProductEntityDao(mContext).getProductList4JML_XLSB(orgId);
    }

    /** The big unit's product ID of the SKU, or null when it has only one unit. */
    public String getBigProductIdBySKU(String sku) {
        return mSKUAndBigProductIdMap.get(sku);
    }

    /** The price entered for the unit, else its standard price. */
    public String getCurrentPrice(ProductEntity productEntity) {
        BigDecimal price = mSelectedProductIdAndPriceMap.get(productEntity.getTID());
        return NumberFormatUtils.getPrice(price != null ? price : productEntity.getStandardPrice());
    }

    /** The organization's commission rate for the unit (MS211_SalePutRate), else the product's F16. */
    public BigDecimal getRate(String productId) {
        BigDecimal rate = mProductIdAndRateMap.get(productId);
        if (rate == null) {
            rate = Utils.obj2BigDecimal(DBHelper.getStringByArgs("SELECT * FROM (\n" +
                    "    SELECT Rate FROM MS211_SalePutRate WHERE IsDelete = 0 AND OrgID = ?2 AND ProductID = ?1\n" +
                    "    UNION ALL\n" +
                    "    SELECT F16 FROM MS06_Product WHERE TID = ?1\n" +
                    ")", new String[]{productId, getSelectedOrgId()}), 0.0);
            mProductIdAndRateMap.put(productId, rate);
        }
        return rate;
    }

    private BigDecimal getCount(String productId) {
        Integer count = productId == null ? null : mSelectedProductIdAndCountMap.get(productId);
        return count == null ? BigDecimal.ZERO : new BigDecimal(count);
    }

    /** The commission of one SKU row: small and big counts times their rates; never below 0. */
    public BigDecimal getFenChengAmount(String sku) {
        BigDecimal amount = getCount(sku).multiply(getRate(sku));
        String bigProductId = getBigProductIdBySKU(sku);
        if (bigProductId != null) {
            amount = amount.add(getCount(bigProductId).multiply(getRate(bigProductId)));
        }
        return amount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : amount;
    }

    /** The amount reported: every unit's count times its current price. */
    public BigDecimal getTotalSaleAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (String sku : mSelectedSKUList) {
            for (String productId : new String[]{sku, getBigProductIdBySKU(sku)}) {
                if (productId != null && mProductIdAndEntityMap.containsKey(productId)) {
                    total = total.add(getCount(productId).multiply(Utils.obj2BigDecimal(getCurrentPrice(mProductIdAndEntityMap.get(productId)), 0.0)));
                }
            }
        }
        return total;
    }

    public void refreshTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (String sku : mSelectedSKUList) {
            total = total.add(getFenChengAmount(sku));
        }
        onTotalAmountChanged(NumberFormatUtils.getPrice(total));
    }

    @Override
    protected List<String> performFiltering(List<String> origData, CharSequence constraint, Object... args) {
        String keyword = TextUtils.valueOfNoNull(constraint).trim();
        if (keyword.isEmpty()) return origData;
        List<String> result = new ArrayList<>();
        for (String sku : origData) {
            ProductEntity entity = mProductIdAndEntityMap.get(sku);
            if (entity != null && (entity.getProductName().contains(keyword) || TextUtils.valueOfNoNull(entity.getBarCode()).contains(keyword)
                    || entity.getProductNumber().contains(keyword))) {
                result.add(sku);
            }
        }
        return result;
    }

    /**
     * The product picker's answer: the picked SKUs become the rows (in the order picked), and the
     * counts of the SKUs dropped are forgotten.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SELECT_PRODUCT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> pickedIds = data.getStringArrayListExtra(OrderSelectProductActivity_JMLXLSB.EXTRA_KEY_SELECTED_PRODUCT_IDS);
        if (pickedIds == null) pickedIds = new ArrayList<>();
        for (String sku : new ArrayList<>(mSelectedSKUList)) {
            if (!pickedIds.contains(sku)) {
                removeSKU(sku);
            }
        }
        for (String id : pickedIds) {
            if (mProductIdAndEntityMap.containsKey(id) && !mSelectedSKUList.contains(id)) {
                mSelectedSKUList.add(id);
            }
        }
        refreshTotalAmount();
        refresh();
        save2cache();
    }

    private void removeSKU(String sku) {
        mSelectedSKUList.remove(sku);
        mSelectedProductIdAndCountMap.remove(sku);
        mSelectedProductIdAndPriceMap.remove(sku);
        String bigProductId = getBigProductIdBySKU(sku);
        if (bigProductId != null) {
            mSelectedProductIdAndCountMap.remove(bigProductId);
            mSelectedProductIdAndPriceMap.remove(bigProductId);
        }
    }

    public void save2cache() {
        mCache.setSelectedOrgId(getSelectedOrgId());
        mCache.setProductIdList(mSelectedSKUList);
        Map<String, BigDecimal> counts = new HashMap<>();
        for (Map.Entry<String, Integer> entry : mSelectedProductIdAndCountMap.entrySet()) {
            counts.put(entry.getKey(), new BigDecimal(entry.getValue()));
        }
        mCache.setProductIdAndCountMap(counts);
        mCache.setProductIdAndPriceMap(mSelectedProductIdAndPriceMap);
    }

    /** Takes back the cached lines, when they were made for the organization now selected. */
    public void restoreFromCache() {
        String cachedOrgId = mCache.getSelectedOrgId();
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(cachedOrgId) && !cachedOrgId.equals(getSelectedOrgId())) {
            return;
        }
        List<String> skuList = mCache.getProductIdSelectedList();
        if (skuList != null) {
            for (String sku : skuList) {
                if (mProductIdAndEntityMap.containsKey(sku) && !mSelectedSKUList.contains(sku)) {
                    mSelectedSKUList.add(sku);
                }
            }
        }
        Map<String, BigDecimal> counts = mCache.getProductIdAndCountMap();
        if (counts != null) {
            for (Map.Entry<String, BigDecimal> entry : counts.entrySet()) {
                mSelectedProductIdAndCountMap.put(entry.getKey(), entry.getValue().intValue());
            }
        }
        Map<String, BigDecimal> prices = mCache.getProductIdAndPriceMap();
        if (prices != null) mSelectedProductIdAndPriceMap.putAll(prices);
    }

    /**
     * @return why the lines can't be saved: no organization, no product, or a product with no
     * count; empty when they can
     */
    public List<String> checkIsOk4Save() {
        List<String> errorList = new ArrayList<>();
        if (TextUtils.isEmptyOrOnlyWhiteSpace(getSelectedOrgId())) {
            errorList.add("尚未选择经销商");
        }
        if (mSelectedSKUList.isEmpty()) {
            errorList.add("请添加产品");
        }
        for (String sku : mSelectedSKUList) {
            if (getCount(sku).compareTo(BigDecimal.ZERO) <= 0 && getCount(getBigProductIdBySKU(sku)).compareTo(BigDecimal.ZERO) <= 0) {
                errorList.add(String.format("%s 数量不能为空", mProductIdAndEntityMap.get(sku).getProductName()));
            }
        }
        return errorList;
    }

    @Override
    public void convertView(final ViewHolder holder, final String sku) {
        final ProductEntity smallEntity = mProductIdAndEntityMap.get(sku);
        holder.getTextView(R.id.tvProductName).setText(smallEntity.getProductName());
        holder.getTextView(R.id.tvTotalFenCheng).setText(NumberFormatUtils.getPrice(getFenChengAmount(sku)));
        holder.getTextView(R.id.tv_Small_unit).setText(smallEntity.getProductUnit());
        bindCountAndPrice(holder, sku, R.id.edt_Small_count, R.id.edt_Small_price, R.id.btn_Small_count_minus, R.id.btn_Small_count_plus);
        String bigProductId = getBigProductIdBySKU(sku);
        holder.getView(R.id.llBigprice).setVisibility(bigProductId == null ? View.GONE : View.VISIBLE);
        if (bigProductId != null) {
            holder.getTextView(R.id.tv_big_unit).setText(mProductIdAndEntityMap.get(bigProductId).getProductUnit());
            bindCountAndPrice(holder, bigProductId, R.id.edt_big_count, R.id.edt_big_price, R.id.btn_big_count_minus, R.id.btn_big_count_plus);
        }
        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.label_info_DeleteEnsure)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSKU(sku);
                                refreshTotalAmount();
                                refresh();
                                save2cache();
                            }
                        }).show();
            }
        });
    }

    /**
     * Binds the count field (with its -1 / +1 buttons) and the price field of one unit. The
     * watchers sit in the fields' tags, so a recycled row drops the former unit's watcher.
     */
    private void bindCountAndPrice(final ViewHolder holder, final String productId, int countId, int priceId, int minusId, int plusId) {
        final EditText edtCount = holder.getEditText(countId);
        final EditText edtPrice = holder.getEditText(priceId);
        if (edtCount.getTag() instanceof TextWatcher) edtCount.removeTextChangedListener((TextWatcher) edtCount.getTag());
        if (edtPrice.getTag() instanceof TextWatcher) edtPrice.removeTextChangedListener((TextWatcher) edtPrice.getTag());
        Integer count = mSelectedProductIdAndCountMap.get(productId);
        edtCount.setText(count == null ? "" : NumberFormatUtils.getInt(count));
        edtPrice.setText(getCurrentPrice(mProductIdAndEntityMap.get(productId)));
        TextWatcher countWatcher = new InnerTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                    mSelectedProductIdAndCountMap.remove(productId);
                } else {
                    mSelectedProductIdAndCountMap.put(productId, Utils.obj2int(s.toString(), 0));
                }
                holder.getTextView(R.id.tvTotalFenCheng).setText(NumberFormatUtils.getPrice(getFenChengAmount(mProductIdAndEntityMap.get(productId).getSKU())));
                refreshTotalAmount();
            }
        };
        TextWatcher priceWatcher = new InnerTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmptyOrOnlyWhiteSpace(s.toString())) {
                    mSelectedProductIdAndPriceMap.remove(productId);
                } else {
                    mSelectedProductIdAndPriceMap.put(productId, Utils.obj2BigDecimal(s.toString(), 0.0));
                }
            }
        };
        edtCount.addTextChangedListener(countWatcher);
        edtCount.setTag(countWatcher);
        edtPrice.addTextChangedListener(priceWatcher);
        edtPrice.setTag(priceWatcher);
        holder.getView(minusId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal newCount = getCount(productId).subtract(BigDecimal.ONE);
                edtCount.setText(newCount.compareTo(BigDecimal.ZERO) > 0 ? NumberFormatUtils.getInt(newCount) : "");
            }
        });
        holder.getView(plusId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtCount.setText(NumberFormatUtils.getInt(getCount(productId).add(BigDecimal.ONE)));
            }
        });
    }

    private abstract static class InnerTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
