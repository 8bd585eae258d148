/*
 * Shows one saved order read-only. The order arrives as a Parcelable intent extra, and its detail
 * rows are loaded from the database by the order's TID. initData folds those rows into one display
 * item per SKU, each with a small-unit part and a big-unit part. It computes each item's
 * commission from per-product rates scoped to the order's dealer, and the sum is shown as the
 * order's total. InnerAdapter renders the items with the editing controls of the shared item
 * layout hidden, and the modify button opens the modify screen only for a modifiable order in
 * status "01", closing this one.
 */
package net.fentalio.vsfa.v107v.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v114v.jmlxlsb.JMLXLSB_CommonAdapter;

public final class OrderDetailActivity_JML_XLSB extends VSfaBaseActivity {

    /**
     * Extra keys callers use to start this screen: the first carries the MS30_Order as a
     * Parcelable, the second a boolean that onEditClick treats as true when absent.
     */
    public static final String INTENT_EXTRA_KEY_ORDER_ENTITY = "用于Intent传递的ORDER_ENTITY";
    public static final String INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY = "用于Intent传递的ORDER_ISENABLEMODIFY";

    private List<TS08_OrderDetailEntity> mOrderDetailEntityList;
    /**
     * One entry per SKU in order of first appearance, filled by initData; the adapter is given
     * this same list instance, not a copy.
     */
    private final List<InnerItemViewEntity> mOrderDetailItemViewEntityList = new ArrayList<>();
    private MS30_Order mOrderEntity;
    /**
     * Running sum of every item's commission; initData adds to it without resetting, and the list
     * above is never cleared, so initData must run only once per activity instance.
     */
    private BigDecimal mTotalFenCheng = BigDecimal.ZERO;

    /**
     * Loads the rows on first call by the order's TID and returns the cached list afterwards; this
     * needs the order extra to be present.
     */
    private List<TS08_OrderDetailEntity> getOrderDetailEntityList() {

        if (mOrderDetailEntityList == null) {
            mOrderDetailEntityList = new TS08_OrderDetailEntity.OrderDetailEntityDao(this).getListDetailByOrderID(getOrderEntity().getTID());
        }

        return mOrderDetailEntityList;
    }

    private List<InnerItemViewEntity> getOrderDetailItemViewEntityList() {
        return mOrderDetailItemViewEntityList;
    }

    private MS30_Order getOrderEntity() {
        // Reads the order from the intent once and keeps it for every later call.
        if (mOrderEntity == null) {
            mOrderEntity = getIntent().getParcelableExtra(INTENT_EXTRA_KEY_ORDER_ENTITY);
        }

        return mOrderEntity;
    }

    /**
     * The order's dealer serves as the organization for both the rate lookup and the displayed
     * dealer name.
     */
    private String getSelectedOrgId() {
        return getOrderEntity().getDealerID();
    }

    private String getSelectedOrgName() {
        return JMLXLSB_CommonAdapter.getSelectedOrgName(getSelectedOrgId());
    }

    /**
     * A row is the small unit of its SKU when its product ID equals the SKU ignoring case;
     * otherwise it is a big-unit row of that SKU. For example rows A (SKU A, count 10) and A-BOX
     * (SKU A, count 2) merge into one item with SmallCount "10" and BigCount "2".
     */
    private void initData() {
        Map<String/*SKU*/, InnerItemViewEntity> mSKUMapItem = new HashMap<>();
        for (TS08_OrderDetailEntity orderDetailEntity : getOrderDetailEntityList()) {
            String productID = orderDetailEntity.getProductID();

            String SKU = initData_getSKU(productID);
            if (productID.toLowerCase().equals(SKU.toLowerCase())) {
                //小
                InnerItemViewEntity item = mSKUMapItem.get(SKU);

                if (item == null) {
                    item = new InnerItemViewEntity();
                    mOrderDetailItemViewEntityList.add(item);
                }

                // A small row always sets SKU and Name, so its name wins over a big row's name. A
                // second small row with the same SKU (a gift row after the sold one) adds its count;
                // the price and unit stay the first row's.
                item.SKU = SKU;
                item.Name = orderDetailEntity.getProductName();
                //小
                if (!item.isHadSmall) {
                    item.SmallPrice = NumberFormatUtils.getPrice(orderDetailEntity.getPrice());
                    item.SmallUnit = orderDetailEntity.getProductUnit();
                }
                item.isHadSmall = true;
                // Counts are held as strings, so each addition parses the running count back with
                // a 0.0 fallback and formats the new sum through getInt.
                item.SmallCount = NumberFormatUtils.getInt(Utils.obj2BigDecimal(item.SmallCount, 0.0).add(Utils.obj2BigDecimal(orderDetailEntity.getCount(), 0.0)));

                mSKUMapItem.put(SKU, item);
            } else {
                //大
                InnerItemViewEntity item = mSKUMapItem.get(SKU);
                if (item == null) {
                    item = new InnerItemViewEntity();

                    item.SKU = SKU;
                    item.Name = orderDetailEntity.getProductName();

                    mOrderDetailItemViewEntityList.add(item);
                    mSKUMapItem.put(SKU, item);
                }

                // A second big row with the same SKU adds its count; the price and unit stay the
                // first big row's.
                if (!item.isHadBig) {
                    item.BigPrice = NumberFormatUtils.getPrice(orderDetailEntity.getPrice());
                    item.BigUnit = orderDetailEntity.getProductUnit();
                }
                item.isHadBig = true;
                // BigId is overwritten by every big row, so the rate for the summed big count is
                // looked up by the last big row's product ID.
                item.BigId = orderDetailEntity.getProductID();
                item.BigCount = NumberFormatUtils.getInt(Utils.obj2BigDecimal(item.BigCount, 0.0).add(Utils.obj2BigDecimal(orderDetailEntity.getCount(), 0.0)));
            }
        }

        // An item's commission is small count times the small rate plus big count times the big
        // rate, each part taken only when both its count and rate are positive. With SmallCount 10
        // at rate 0.5 and BigCount 2 at rate 3, the item gets 5 + 6 = 11, and 11 is also added to
        // mTotalFenCheng.
        for (InnerItemViewEntity entity : mOrderDetailItemViewEntityList) {
            BigDecimal FenChengAmount = BigDecimal.ZERO;
            if (entity.isHadSmall) {
                BigDecimal SmallCount = Utils.obj2BigDecimal(entity.SmallCount, 0.0);
                if (SmallCount.compareTo(BigDecimal.ZERO) > 0) {
                    // The small rate is looked up by SKU, which for small rows equals the product
                    // ID apart from letter case.
                    BigDecimal rate = initData_getRate(entity.SKU);
                    if (rate.compareTo(BigDecimal.ZERO) > 0)
                        FenChengAmount = SmallCount.multiply(rate);
                }
            }

            if (entity.isHadBig) {
                BigDecimal BigCount = Utils.obj2BigDecimal(entity.BigCount, 0.0);
                if (BigCount.compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal rate = initData_getRate(entity.BigId);
                    if (rate.compareTo(BigDecimal.ZERO) > 0)
                        FenChengAmount = FenChengAmount.add(BigCount.multiply(rate));
                }
            }

            if (FenChengAmount.compareTo(BigDecimal.ZERO) < 0)
                FenChengAmount = BigDecimal.ZERO;

            entity.TiCheng = NumberFormatUtils.getPrice(FenChengAmount);

            mTotalFenCheng = mTotalFenCheng.add(FenChengAmount);
        }
    }

    /**
     * The numbered parameters bind ?1 to the product ID and ?2 to the dealer ID, so ProductID and
     * TID both match the same product. The query text puts the dealer-specific MS211_SalePutRate
     * value before the product's F16 column; which single value comes back is up to
     * DBHelper.getStringByArgs. obj2BigDecimal gets 0.0 as its fallback, and initData skips any
     * rate that is not positive.
     */
    private BigDecimal initData_getRate(String productId) {
        String sql = "SELECT\n" +
                "\t*\n" +
                "FROM\n" +
                "\t(\n" +
                "\t\tSELECT\n" +
                "\t\t\tRate\n" +
                "\t\tFROM\n" +
                "\t\t\tMS211_SalePutRate\n" +
                "\t\tWHERE\n" +
                "\t\t\tIsDelete = 0\n" +
                "\t\tAND OrgID = ?2\n" +
                "\t\tAND ProductID = ?1\n" +
                "\t\tUNION ALL\n" +
                "\t\t\tSELECT\n" +
                "\t\t\t\tF16\n" +
                "\t\t\tFROM\n" +
                "\t\t\t\tMS06_Product\n" +
                "\t\t\tWHERE\n" +
                "\t\t\t\tTID = ?1\n" +
                "\t)";
        String rateStr = DBHelper.getStringByArgs(sql, new String[]{productId, getSelectedOrgId()});
        return Utils.obj2BigDecimal(rateStr, 0.0);
    }

    /**
     * The returned SKU is both the grouping key in initData and, compared with the product ID, the
     * test for whether a row is small or big.
     */
    private String initData_getSKU(String productId) {
        String sql = "SELECT SKU FROM MS06_Product WHERE TID = ?1";
        return TextUtils.valueOfNoNull(DBHelper.getStringByArgs(sql, new String[]{productId}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData runs before any view is filled, because txvFenChengAmount shows mTotalFenCheng
        // and the adapter shows the list initData builds.
        initData();
        setContentView(R.layout.review_order_detail_jml_xlsb);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.label_orderlist);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setText(R.string.label_order_modify);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });

        //order info
        getTextView(R.id.txvCustomerName).setText(getOrderEntity().getCustomerName());
        getTextView(R.id.txvOrderNumber).setText(getOrderEntity().getOrderNumber());
        getTextView(R.id.txvDealerName).setText(getSelectedOrgName());
        getTextView(R.id.txvStatus).setText(getOrderEntity().getOrderStatusValue());
        getTextView(R.id.txvTotalAmount).setText(NumberFormatUtils.getPrice(getOrderEntity().getTotalSum()));
        getTextView(R.id.txvFenChengAmount).setText(NumberFormatUtils.getPrice(mTotalFenCheng));

        //product info
        InnerAdapter adapter = new InnerAdapter(this, getOrderDetailItemViewEntityList());
        getListView(android.R.id.list).setAdapter(adapter);
    }

    /**
     * Two checks run in order: first the enable-modify extra (true when absent), then status key
     * "01". If either fails, a toast is shown and the screen stays open.
     */
    private void onEditClick() {
        if (!getIntent().getBooleanExtra(INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY, true)) {
            ToastEx.makeTextAndShowLong("由于更新失败无法修改订单状态");
            return;
        }


        if (!"01".equals(getOrderEntity().getOrderStatusKey())) {
            ToastEx.makeTextAndShowLong(getString(R.string.info_OrderStatusError, getOrderEntity().getOrderStatusValue()));
            return;
        }
        OrderModifyActivity_JML_XLSB.start(this, getOrderEntity());
        // finish closes this screen, so leaving the modify screen does not return here.
        finish();
    }


    /**
     * Reuses the add-list item layout as a read-only row: the delete, plus and minus controls are
     * hidden and the count fields are disabled.
     */
    public final static class InnerAdapter extends BaseAdapterEx3<InnerItemViewEntity> {

        public InnerAdapter(Context context, List<InnerItemViewEntity> datas) {
            super(context, R.layout.jml_xlsb_add_list_item, datas);
        }

        @Override
        public void convertView(ViewHolder viewHolder, InnerItemViewEntity item) {
            ProductImageHelper.showProductImage(item.SKU, viewHolder.getImageView(R.id.imgProductImage));
            ((TextView) viewHolder.getView(R.id.tvProductName)).setText(item.Name);
            viewHolder.getTextView(R.id.tvTotalFenCheng).setText(String.format("提成:%s", item.TiCheng));
            viewHolder.getView(R.id.ivDelete).setVisibility(View.GONE);

            // Row views are recycled, so each section sets its visibility both ways rather than
            // only hiding it.
            if (!item.isHadSmall) {
                viewHolder.getView(R.id.llSmallprice).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.llSmallprice).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.tv_Small_unit).setText(item.SmallUnit);

                // Hides the unit label when the unit text is empty or only whitespace.
                viewHolder.getTextView(R.id.tv_Small_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(viewHolder.getTextView(R.id.tv_Small_unit).getText()) ? View.GONE : View.VISIBLE);

                viewHolder.getEditTextEx(R.id.edt_Small_price).setText(item.SmallPrice);

                viewHolder.getView(R.id.btn_Small_count_minus).setVisibility(View.GONE);
                viewHolder.getView(R.id.btn_Small_count_plus).setVisibility(View.GONE);

                viewHolder.getEditTextEx(R.id.edt_Small_count).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_Small_count).setText(item.SmallCount);
            }

            if (!item.isHadBig) {
                viewHolder.getView(R.id.llBigprice).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.llBigprice).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.tv_big_unit).setText(item.BigUnit);

                viewHolder.getTextView(R.id.tv_big_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(viewHolder.getTextView(R.id.tv_big_unit).getText()) ? View.GONE : View.VISIBLE);

                viewHolder.getEditTextEx(R.id.edt_big_price).setText(item.BigPrice);

                viewHolder.getView(R.id.btn_big_count_minus).setVisibility(View.GONE);
                viewHolder.getView(R.id.btn_big_count_plus).setVisibility(View.GONE);

                viewHolder.getEditTextEx(R.id.edt_big_count).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_big_count).setText(item.BigCount);
            }
        }
    }

    /**
     * One display row per SKU with separate small and big parts; the isHad flags choose which
     * parts the adapter shows, and the string fields hold already formatted prices, counts and, in
     * TiCheng, the commission.
     */
    public static class InnerItemViewEntity {
        public String SKU;
        public String Name;
        public String TiCheng;
        public boolean isHadBig;
        public String BigId;
        public String BigPrice;
        public String BigCount;
        public String BigUnit;
        public boolean isHadSmall;
        public String SmallUnit;
        public String SmallPrice;
        public String SmallCount;
    }
}
