/*
 * Shows the stock on the vehicle as a list, and picks one of two adapters by whether multi-unit
 * mode is on. In the default path, onCreateView_getAdatper loads the warehouse products and
 * indexes them by TID plus stock status. initBigOrSmallPackProductData then folds each big-pack
 * product into the row of its small-pack product, so one row can show both counts. In multi-unit
 * mode, VehicleProductAdapter_MPU gets SKU stock rows plus a count map keyed by SKU, status and
 * unit product ID, and it loads each SKU's unit list only once. Both adapters show a name, a
 * status background level and a count text.
 */
package net.fentalio.vsfa.v110v.vehicle.depart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx;
import net.fentalio.framework.BaseAdapterEx2;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaBaseFragment;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductEntity;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v002v.entity.RS06_ProductConvertEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class VehicleProductFragment extends VSfaBaseFragment {
    public VehicleProductFragment() {
    }


    /**
     * 把有大包装或小包装的商品归类
     * @param dicSKUStatus__VehicleProduct 车上所有商品的Map
     * @param lstVehicleProduct 车上所有商品
     */
    private List<ProductEntity> initBigOrSmallPackProductData(Map<String, ProductEntity> dicSKUStatus__VehicleProduct, List<ProductEntity> lstVehicleProduct) {
        // Both maps come from the same conversion records, one keyed by the small-pack product ID
        // and one by the big-pack ID, so each product can be checked from either side of a pair.
        Map<String, RS06_ProductConvertEntity> allProductConvertsWithSmallPid = new RS06_ProductConvertEntity.DAO(this.getActivity()).getAllProductConvertsWithSmallPid();
        Map<String, RS06_ProductConvertEntity> allProductConvertsWithBigPid = new RS06_ProductConvertEntity.DAO(this.getActivity()).getAllProductConvertsWithBigPid();

        // Rows are added in input order. A big-pack product whose small-pack partner is already on
        // the vehicle in the same status is left out here, because that partner's row carries it.
        ArrayList<ProductEntity> lstNew = new ArrayList<>();

        for (ProductEntity vehicleProduct : lstVehicleProduct) {

            // Found only when this product is the small pack of some conversion pair.
            RS06_ProductConvertEntity productConvertEntityWithSmallPackId = allProductConvertsWithSmallPid.get(vehicleProduct.getTID());
            if (productConvertEntityWithSmallPackId == null)//不是其他产品的小包装产品
            {
                // A product whose TID equals its SKU becomes its own row without further pairing.
                if(vehicleProduct.getTID().equals(vehicleProduct.getSKU()))
                {
                    lstNew.add(vehicleProduct);
                    continue;
                }
                // The product is neither a small pack nor its own SKU, so check whether it is the
                // big pack of a pair.
                RS06_ProductConvertEntity productConvertEntityWithBigPackId = allProductConvertsWithBigPid.get(vehicleProduct.getTID());
                if(productConvertEntityWithBigPackId == null)
                {
                    lstNew.add(vehicleProduct);
                    continue;
                }
                // Keys join the ID and the stock status with no separator, as built in
                // onCreateView_getAdatper, so a small-pack ID "S1" with status "02" is looked up
                // as "S102". Pairing therefore only holds within one status.
                ProductEntity smallProductEntity = dicSKUStatus__VehicleProduct.get(productConvertEntityWithBigPackId.getSamllPackProductID() + vehicleProduct.getStockSatus());
                // When the small pack is found, nothing is added here: its own pass through the
                // else branch adds it and links this big pack to it.
                if(smallProductEntity == null)
                {
                    // The small pack is not on the vehicle in this status, so a product record is
                    // loaded by ID through getFakeCouldSellProductById to hold the row for the big
                    // pack.
                    smallProductEntity = new ProductEntity.ProductEntityDao(getActivity()).getFakeCouldSellProductById(productConvertEntityWithBigPackId.getSamllPackProductID());
                    if (smallProductEntity == null) {
                        LogEx.w("尝试获取虚假的小产品数据失败则直接只显示大包装产品（一般是因为小产品没有分配给此客户）", "小产品ID为：", productConvertEntityWithBigPackId.getSamllPackProductID());
                        lstNew.add(vehicleProduct);
                        continue;
                    }
                    // The loaded small product takes the big pack, the conversion and the big
                    // pack's status, so the adapter shows the big count ahead of the small one.
                    smallProductEntity.setBigPackProductEntity(vehicleProduct);
                    smallProductEntity.setProductConvertEntity(productConvertEntityWithBigPackId);
                    smallProductEntity.setStockSatus(vehicleProduct.getStockSatus());
                    lstNew.add(smallProductEntity);
                }

            } else {
                // Reached only when this product is a small pack. It is always added, and it is
                // linked to a big pack only if one exists with the same status.
                if(!vehicleProduct.getTID().equals(vehicleProduct.getSKU()))
                {
                    // This is only logged; the product is still handled as a small pack.
                    LogEx.w(getClass().getSimpleName(), "大小包装关系异常! 自己不是SKU,但是却又是别人的小产品!", vehicleProduct, productConvertEntityWithSmallPackId);
                }
                lstNew.add(vehicleProduct);
                ProductEntity bigPackProductEntity = dicSKUStatus__VehicleProduct.get(productConvertEntityWithSmallPackId.getBigPackProductID() + vehicleProduct.getStockSatus());
                // No big pack exists with the same status, so the row stays a plain small-pack row
                // with no big count.
                if (bigPackProductEntity == null) continue;
                vehicleProduct.setProductConvertEntity(productConvertEntityWithSmallPackId);
                vehicleProduct.setBigPackProductEntity(bigPackProductEntity);
            }
        }

        return lstNew;
    }

    @Override
    public View onCreateViewEx(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_show_list_view, container, false);
        ListView lvVehicleProducts = (ListView) view.findViewById(R.id.lv_vehicle_out_or_in_show);
        // ListView shows this view in place of the list when the adapter has no rows.
        lvVehicleProducts.setEmptyView(view.findViewById(R.id.ll_vehicleEmptyProduct));
        // The adapter is chosen and its data loaded once, when the view is created.
        lvVehicleProducts.setAdapter(CM01_LesseeCM.isEnableMultiProductUnitsMode()?onCreateView_getAdatper_MPU():onCreateView_getAdatper());
        return view;
    }

    private BaseAdapterEx<?> onCreateView_getAdatper() {
        List<ProductEntity> lstVehicleProduct = new ProductEntity.ProductEntityDao(getActivity()).getWarehouseProductList();
        // The key is TID followed by stock status, so one product in two statuses gives two
        // entries. If two rows share both, the later one wins.
        Map<String, ProductEntity> dicSKUStatus__VehicleProduct = new HashMap<>();
        for (ProductEntity product : lstVehicleProduct) {
            dicSKUStatus__VehicleProduct.put(product.getTID() + product.getStockSatus(), product);
        }

        return new VehicleProductAdapter(this.getActivity(), initBigOrSmallPackProductData(dicSKUStatus__VehicleProduct, lstVehicleProduct));
    }

    private BaseAdapterEx<?> onCreateView_getAdatper_MPU() {
        // The adapter's rows are the values of the returned map, in its iteration order. The
        // second map supplies the per-unit counts that convertView looks up.
        return new VehicleProductAdapter_MPU(this.getActivity(), new ArrayList<>(ProductSKUStockEntity.Dao.getSkuStatusAndEtityMapInVehicleWithAllType("Name").values()), ProductSKUStockEntity.Dao.getSkuStatusUPidAndCountMapInVehicle());
    }

    public class VehicleProductAdapter extends BaseAdapterEx2<ProductEntity> {
        public VehicleProductAdapter(Context context, List<ProductEntity> data) {
            super(context, R.layout.vehicle_product_list_item, data);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent, ProductEntity item) {
            TextView txvProductName = (TextView) convertView.findViewById(R.id.txvProductName);
            txvProductName.setText(TextUtils.valueOfNoNull(item.getProductName()));
            TextView txvStatus = (TextView) convertView.findViewById(R.id.txvStatus);
            // Statuses "01" to "04" set background levels 1 to 4, so the drawable can differ by
            // status. Any other value leaves the current level unchanged.
            switch (TextUtils.valueOfNoNull(item.getStockSatus())) {
                case "01":
                    txvStatus.getBackground().setLevel(1);
                    break;
                case "02":
                    txvStatus.getBackground().setLevel(2);
                    break;
                case "03":
                    txvStatus.getBackground().setLevel(3);
                    break;
                case "04":
                    txvStatus.getBackground().setLevel(4);
                    break;
                default:
                    break;
            }
            TextView txvProductCount = (TextView) convertView.findViewById(R.id.txvProductCount);

            // The big-pack part is present only when the row was paired. For example, a big count
            // of 2 in unit "box" and a small count of 5 in unit "pc" give "2box 5pc", while an
            // unpaired row shows just "5pc".
            String strBigCount = "";
            ProductEntity bigPackProduct = item.getBigPackProductEntity();
            if (bigPackProduct != null) {
                strBigCount = NumberUtils.getInt(bigPackProduct.getCount()) + bigPackProduct.getProductUnit() + " ";
            }
            txvProductCount.setText(strBigCount + NumberUtils.getInt(TextUtils.valueOfNoNull(item.getCount())) + TextUtils.valueOfNoNull(item.getProductUnit()));
            return convertView;
        }
    }

    public static class VehicleProductAdapter_MPU extends BaseAdapterEx3<ProductSKUStockEntity> {
        /**
         * Unit lists are cached per SKU, filled lazily by getUnitList and kept for the adapter's
         * life, so repeated rows of one SKU query the DAO once.
         */
        private final Map<String, List<ProductUnitEntity>> mSKUAndUnitListMap = new HashMap<>();
        /**
         * Counts are keyed by SKU, stock status and unit product ID, joined without separators.
         */
        private final Map<String, Integer> mSKUStatusUPidAndCountMapInVehicle;

        public VehicleProductAdapter_MPU(Context context, List<ProductSKUStockEntity> data, Map<String, Integer> skuStatusUPidAndCountMapInVehicle ) {
            super(context, R.layout.vehicle_product_list_item, data);
            mSKUStatusUPidAndCountMapInVehicle = skuStatusUPidAndCountMapInVehicle;
        }

        @Override
        public void convertView(ViewHolder holder, ProductSKUStockEntity item) {
            holder.getTextView(R.id.txvProductName).setText(item.getSKUName());
            TextView txvStatus = holder.getTextView(R.id.txvStatus);
            // Uses the same status-to-level mapping as VehicleProductAdapter.
            switch (TextUtils.valueOfNoNull(item.getStockStatus())) {
                case "01":
                    txvStatus.getBackground().setLevel(1);
                    break;
                case "02":
                    txvStatus.getBackground().setLevel(2);
                    break;
                case "03":
                    txvStatus.getBackground().setLevel(3);
                    break;
                case "04":
                    txvStatus.getBackground().setLevel(4);
                    break;
                default:
                    break;
            }
            StringBuilder str = new StringBuilder();
            for (ProductUnitEntity unit : getUnitList(item.getSKU())) {
                // Each unit adds two spaces, the count, a space and the unit name, so a SKU with
                // units "box" and "pc" holding 2 and 5 gives "  2 box  5 pc".
                str.append(String.format("  %s %s", NumberUtils.getInt(mSKUStatusUPidAndCountMapInVehicle.get(unit.getSKU()+ item.getStockStatus() + unit.getProductID())) ,  unit.getUnit()));
            }
            holder.getTextView(R.id.txvProductCount).setText(str);
        }

        private List<ProductUnitEntity> getUnitList(String sku){
            // A null result from the DAO is stored but reads back as null, so that SKU is queried
            // again on the next call.
            List<ProductUnitEntity> unitList = mSKUAndUnitListMap.get(sku);
            if(unitList != null){
                return unitList;
            }
            unitList = new ProductUnitEntity.Dao().getUnitList(sku);
            mSKUAndUnitListMap.put(sku, unitList);
            return unitList;
        }
    }
}
