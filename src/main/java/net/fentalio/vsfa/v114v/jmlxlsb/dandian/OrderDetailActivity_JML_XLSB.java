/*
 * Shows a saved order read-only, taking the header from a parcelable intent extra and loading its
 * detail rows by the order's TID. initData merges those rows into one view row per SKU, each with
 * an optional small-unit part and big-unit part. It also computes each row's commission and the
 * order total from rates read from the database. onCreate runs initData before building the
 * layout, fills the header labels and hands the merged list to an adapter that shows every field
 * disabled. The modify button opens the modify screen only when the intent allows it and the order
 * status key is "01".
 */
package net.fentalio.vsfa.v114v.jmlxlsb.dandian;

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
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.ProductImageHelper;
import net.fentalio.vsfa.v002v.entity.MS03_OrganizationEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v002v.entity.MS30_Order;
import net.fentalio.vsfa.v002v.entity.TS08_OrderDetailEntity;
import net.fentalio.vsfa.v107v.order.OrderModifyActivity_JML_XLSB;

public final class OrderDetailActivity_JML_XLSB extends VSfaBaseActivity {
    public static final String INTENT_EXTRA_KEY_ORDER_ENTITY = "用于Intent传递的ORDER_ENTITY";
    public static final String INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY = "用于Intent传递的ORDER_ISENABLEMODIFY";
    private MS30_Order mOrderEntity;
    private List<TS08_OrderDetailEntity> mOrderDetailEntityList;

    /**
     * Filled once by initData in the order in which SKUs first appear; the adapter receives this
     * same list object.
     */
    private final List<InnerItemViewEntity> mOrderDetailItemViewEntityList = new ArrayList<InnerItemViewEntity>();

    /**
     * Read lazily from the intent and cached. Every other lookup depends on it, so the extra must
     * be present.
     */
    private MS30_Order getOrderEntity() {
        if (mOrderEntity == null) {
            mOrderEntity = (MS30_Order) getIntent().getParcelableExtra(INTENT_EXTRA_KEY_ORDER_ENTITY);
        }
        return mOrderEntity;
    }

    /**
     * Queries the details by the header's TID on first use and caches the list for the rest of the
     * screen's life.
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

    /**
     * The order's dealer ID is used as the organization, both for the displayed name and in the
     * rate query.
     */
    private String getSelectedOrgId() {
        return getOrderEntity().getDealerID();
    }

    private String getSelectedOrgName() {
        return MS03_OrganizationEntity.DAO.getSelectedOrgName(this.getSelectedOrgId());
    }

    /**
     * Sum of the unformatted row commissions. It stays zero until initData runs.
     */
    private BigDecimal mTotalFenCheng = BigDecimal.ZERO;

    /**
     * Groups detail rows by the SKU read from the product table. A row whose product ID equals its
     * SKU, ignoring case, fills the small part; any other row fills the big part of that SKU.
     * Example: product "abc" with SKU "ABC" is small, and product "abc-box" with SKU "ABC" is big.
     */
    private void initData(){
        Map<String,InnerItemViewEntity> SKUViewEntityMap = new HashMap<String,InnerItemViewEntity>();
        List<TS08_OrderDetailEntity> list = this.getOrderDetailEntityList();
        String currentID;
        for(TS08_OrderDetailEntity orderDetailEntity : list){
            currentID = orderDetailEntity.getProductID();
            String sku = this.initData_getSKU(currentID);
            if(currentID.toLowerCase().equals(sku.toLowerCase())){
                InnerItemViewEntity viewEntity = SKUViewEntityMap.get(sku);
                if(viewEntity==null){
                    viewEntity = new InnerItemViewEntity();
                    mOrderDetailItemViewEntityList.add(viewEntity);
                }
                viewEntity.SKU=sku;
                viewEntity.Name = orderDetailEntity.getProductName();
                // A second small row of the SKU (a gift row after the sold one) adds its count;
                // the price and unit stay the first row's.
                if(!viewEntity.isHadSmall){
                    viewEntity.SmallPrice = NumberUtils.getPrice(orderDetailEntity.getPrice());
                    viewEntity.SmallUnit = orderDetailEntity.getProductUnit();
                }
                viewEntity.isHadSmall = true;
                // Counts are added as BigDecimal with 0 for missing values and stored back as
                // text, so rows of 5 and 2 give "7".
                viewEntity.SmallCount = NumberUtils.getInt(Utils.obj2BigDecimal(viewEntity.SmallCount,0d).add(Utils.obj2BigDecimal(orderDetailEntity.getCount(),0d)));
                // The small branch creates a view row without mapping it, so the put here
                // registers it; repeating it for the same SKU is harmless.
                SKUViewEntityMap.put(sku,viewEntity);
            }else {
                InnerItemViewEntity viewEntity = SKUViewEntityMap.get(sku);
                if(viewEntity==null){
                    viewEntity = new InnerItemViewEntity();
                    viewEntity.SKU=sku;
                    viewEntity.Name = orderDetailEntity.getProductName();
                    mOrderDetailItemViewEntityList.add(viewEntity);
                    SKUViewEntityMap.put(sku,viewEntity);
                }
                // The same for a second big row.
                if(!viewEntity.isHadBig){
                    viewEntity.BigPrice = NumberUtils.getPrice(orderDetailEntity.getPrice());
                    viewEntity.BigUnit = orderDetailEntity.getProductUnit();
                }
                viewEntity.isHadBig = true;
                // A later big row of the same SKU overwrites BigId, so the big rate is looked up
                // for the last one.
                viewEntity.BigId = orderDetailEntity.getProductID();
                viewEntity.BigCount = NumberUtils.getInt(Utils.obj2BigDecimal(viewEntity.BigCount,0d).add(Utils.obj2BigDecimal(orderDetailEntity.getCount(),0d)));
            }
        }
        // Commission per row is small count × rate(SKU) plus big count × rate(BigId); a part with
        // a non-positive count or rate adds nothing. Example: 10 × 0.5 + 2 × 3 = 11.
        for (InnerItemViewEntity entity:mOrderDetailItemViewEntityList){
            BigDecimal TiCheng = BigDecimal.ZERO;
            BigDecimal smallVal;
            BigDecimal smallRate;
            if(entity.isHadSmall){
                smallVal = Utils.obj2BigDecimal(entity.SmallCount,0d);
                if(smallVal.compareTo(BigDecimal.ZERO)>0){
                    smallRate = initData_getRate(entity.SKU);
                    if(smallRate.compareTo(BigDecimal.ZERO)>0){
                        TiCheng = smallVal.multiply(smallRate);
                    }
                }
            }
            BigDecimal bigVal;
            BigDecimal bigRate;
            if(entity.isHadBig){
                bigVal = Utils.obj2BigDecimal(entity.BigCount,0d);
                if(bigVal.compareTo(BigDecimal.ZERO)>0){
                    bigRate = initData_getRate(entity.BigId);
                    if(bigRate.compareTo(BigDecimal.ZERO)>0){
                        TiCheng = TiCheng.add(bigVal.multiply(bigRate));
                    }
                }
            }

            // Keeps a row's commission from going negative.
            if(TiCheng.compareTo(BigDecimal.ZERO)<0){
                TiCheng = BigDecimal.ZERO;
            }
            // The row shows the formatted value, while the total adds the exact BigDecimal.
            entity.TiCheng = NumberUtils.getPrice(TiCheng);
            mTotalFenCheng = mTotalFenCheng.add(TiCheng);

        }
    }

    /**
     * Unions non-deleted MS211_SalePutRate rows for the product (?1) and the order's organization
     * (?2) with the product's F16 column from MS06_Product. The value DBHelper returns is
     * converted with 0 as the fallback.
     */
    private BigDecimal initData_getRate(String productID) {
        return Utils.obj2BigDecimal(DBHelper.getStringByArgs("SELECT\n" +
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
                "\t)", new String[]{productID,getSelectedOrgId()}),0d);
    }

    /**
     * Looks up the product's SKU; TextUtils.valueOfNoNull turns a missing result into a non-null
     * string before initData compares it.
     */
    private String initData_getSKU(String productID) {
        return TextUtils.valueOfNoNull(DBHelper.getStringByArgs("SELECT SKU FROM MS06_Product WHERE TID = ?1", new String[]{productID}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the labels below, since the commission total label reads mTotalFenCheng.
        initData();
        setContentView(R.layout.jml_xlsb_order_detail);
        ((TextView)findViewById(R.id.txvTitle)).setText(R.string.label_orderlist);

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

        getTextView(R.id.txvCustomerName).setText(getOrderEntity().getCustomerName());
        getTextView(R.id.txvOrderNumber).setText(getOrderEntity().getOrderNumber());
        getTextView(R.id.txvDealerName).setText(this.getSelectedOrgName());
        getTextView(R.id.txvStatus).setText(getOrderEntity().getOrderStatusValue());
        getTextView(R.id.txvTotalAmount).setText(NumberUtils.getPrice(getOrderEntity().getTotalSum()));
        getTextView(R.id.txvFenChengAmount).setText(NumberUtils.getPrice(mTotalFenCheng));
        getListView(android.R.id.list).setAdapter(new InnerAdapter(this, this.getOrderDetailItemViewEntityList()));
    }

    private void onEditClick() {
        // When the extra is absent, modifying is allowed by default.
        if (!getIntent().getBooleanExtra(INTENT_EXTRA_KEY_ORDER_ENABLE_MODIFY, true)){
            ToastEx.makeTextAndShowLong("由于更新失败无法修改订单状态");
            return;
        }

        // Only orders whose status key is "01" may be modified; for any other status a toast shows
        // the current status value.
        if (!"01".equals(getOrderEntity().getOrderStatusKey())){
            ToastEx.makeTextAndShowLong(getString(R.string.info_OrderStatusError,getOrderEntity().getOrderStatusValue()));
            return;
        }
        OrderModifyActivity_JML_XLSB.start(this, getOrderEntity());
        // Closes this detail screen once the modify screen has been started.
        finish();
    }

    /**
     * A display row holding already-formatted text; the isHad flags say which unit parts exist.
     */
    public static class InnerItemViewEntity {
        public String Name;
        public String SmallPrice;
        public String SmallCount;
        public String BigId;
        public String BigPrice;
        public String BigCount;
        public String SmallUnit;
        public String BigUnit;
        public String SKU;
        public String TiCheng;
        public boolean isHadSmall;
        public boolean isHadBig;
    }
    /**
     * Reuses the add-screen item layout, hiding the delete and plus/minus buttons and disabling
     * the price and count fields.
     */
    public static final class InnerAdapter extends BaseAdapterEx3<InnerItemViewEntity> {

        public InnerAdapter(Context context, List<InnerItemViewEntity> objects) {
            super(context, R.layout.jml_xlsb_add_list_item, objects);
        }

        @Override
        public void convertView(ViewHolder viewHolder, final InnerItemViewEntity itemEntity) {
            //图片显示
            ProductImageHelper.showProductImage(itemEntity.SKU, viewHolder.getImageView(R.id.imgProductImage));
            //产品名称
            ((TextView) viewHolder.getView(R.id.tvProductName)).setText(itemEntity.Name);

            //提成
            viewHolder.getTextView(R.id.tvTotalFenCheng).setText(String.format("提成:%s", itemEntity.TiCheng));

            //删除按钮
            viewHolder.getView(R.id.ivDelete).setVisibility(View.GONE);
            // A unit part the order does not contain is hidden entirely.
            if(!itemEntity.isHadSmall){
                viewHolder.getView(R.id.llSmallprice).setVisibility(View.GONE);
            }else{
                viewHolder.getView(R.id.llSmallprice).setVisibility(View.VISIBLE);
                //单位
                viewHolder.getTextView(R.id.tv_Small_unit).setText(itemEntity.SmallUnit);
                // The unit label is hidden when its text is empty or only whitespace.
                viewHolder.getTextView(R.id.tv_Small_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(viewHolder.getTextView(R.id.tv_Small_unit).getText())?View.GONE:View.VISIBLE);
                //设置小单位的价格
                viewHolder.getEditTextEx(R.id.edt_Small_price).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_Small_price).setText(itemEntity.SmallPrice);

                //加减号控制
                viewHolder.getView(R.id.btn_Small_count_minus).setVisibility(View.GONE);
                viewHolder.getView(R.id.btn_Small_count_plus).setVisibility(View.GONE);
                //设置小单位的值
                viewHolder.getEditTextEx(R.id.edt_Small_count).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_Small_count).setText(itemEntity.SmallCount);
            }

            // The big part follows the same rules as the small part above.
            if(!itemEntity.isHadBig){
                viewHolder.getView(R.id.llBigprice).setVisibility(View.GONE);
            }else{
                viewHolder.getView(R.id.llBigprice).setVisibility(View.VISIBLE);
                //单位
                viewHolder.getTextView(R.id.tv_big_unit).setText(itemEntity.BigUnit);
                viewHolder.getTextView(R.id.tv_big_unit).setVisibility(TextUtils.isEmptyOrOnlyWhiteSpace(viewHolder.getTextView(R.id.tv_big_unit).getText())?View.GONE:View.VISIBLE);
                //设置大单位的价格
                viewHolder.getEditTextEx(R.id.edt_big_price).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_big_price).setText(itemEntity.BigPrice);

                //加减号控制
                viewHolder.getView(R.id.btn_big_count_minus).setVisibility(View.GONE);
                viewHolder.getView(R.id.btn_big_count_plus).setVisibility(View.GONE);
                //设置大单位的值
                viewHolder.getEditTextEx(R.id.edt_big_count).setEnabled(false);
                viewHolder.getEditTextEx(R.id.edt_big_count).setText(itemEntity.BigCount);
            }
        }
    }
}
