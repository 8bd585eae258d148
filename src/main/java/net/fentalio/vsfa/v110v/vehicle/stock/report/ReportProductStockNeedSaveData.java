/*
 * Holds the stock report being edited: the product rows, the chosen customer, the lot entries and
 * the selected keys. getSavableProductDetails turns these into the rows that are counted and
 * saved. getTotalCountDisplayText sums those rows per unit name for display.
 */
package net.fentalio.vsfa.v110v.vehicle.stock.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.INeedSaveData;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ReportProductStockNeedSaveData implements INeedSaveData {
    public final ArrayList<ReportStockProduct/*每日清点*/> ReportStockProducts = new ArrayList<>();

    public String CustomerId;
    public String CustomerName;

    /**
     * Keyed by getSKUStockStatusAndUseTypeKey; read in lot mode to expand each product into one
     * row per lot.
     */
    public final Map<String, ArrayList<ProductLotInputResult>> mSKUStockStatusUseTypeKeyAndProductLotListMap = new HashMap<>();

    public final ArrayList<String> SelectedProductSkuAndStatusList = new ArrayList<>();

    /**
     * Sums positive counts per unit name in the order names first appear, taking big before small
     * within each row. Example: A with 2 box and 3 bottle, then B with 1 box, gives {box=3,
     * bottle=3}.
     */
    public CharSequence getTotalCountDisplayText() {
        Map<String, Integer> unitNameAndCountMap = new LinkedHashMap<>();
        for (ReportStockProduct product :getSavableProductDetails()){
            int countBig = Utils.obj2int(product.getProductCountBig());
            if(countBig>0){
                Integer value = unitNameAndCountMap.get(product.getProductUnitNameBig());
                if(value==null) value = 0;
                unitNameAndCountMap.put(product.getProductUnitNameBig(),value+countBig);
            }
            int countSmall = Utils.obj2int(product.getProductCountSmall());
            if(countSmall>0){
                Integer value = unitNameAndCountMap.get(product.getProductUnitNameSmall());
                if(value==null) value = 0;
                unitNameAndCountMap.put(product.getProductUnitNameSmall(),value+countSmall);
            }
        }
        return ProductUnit.getTotalUnitAndCountDisplayText(unitNameAndCountMap);
    }

    /**
     * In lot mode, builds a new list with one clone per lot entry, taking its big and small counts
     * from the lot by product id; products without lot entries are left out. Otherwise it returns
     * the live ReportStockProducts list itself.
     */
    public ArrayList<ReportStockProduct/*每日清点*/> getSavableProductDetails() {
        if(CM01_LesseeCM.isEnableStockReportLotMode()){
            ArrayList<ReportStockProduct/*每日清点*/> lotProducts = new ArrayList<>();
            for (ReportStockProduct stockProduct : this.ReportStockProducts) {
                List<ProductLotInputResult> productLotListInfo = this.mSKUStockStatusUseTypeKeyAndProductLotListMap.get(stockProduct.getSKUStockStatusAndUseTypeKey());
                if (productLotListInfo == null || productLotListInfo.isEmpty()) {
                    continue;
                }
                ReportStockProduct lotProduct;
                for (ProductLotInputResult lotInfo : productLotListInfo) {
                    lotProduct = stockProduct.clone();
                    lotProduct.setLotNumber(lotInfo.getLotNumber());
                    lotProduct.setProductCountBig(NumberUtils.getInt(lotInfo.getCount(stockProduct.getProductIDBig())));
                    lotProduct.setProductCountSmall(NumberUtils.getInt(lotInfo.getCount(stockProduct.getProductIDSmall())));
                    lotProducts.add(lotProduct);
                }
            }
            return lotProducts;
        }else {
            return this.ReportStockProducts;
        }
    }

}
