/*
 * Tracks in memory how much of each SKU's stock is taken by pending quantities, and decides
 * whether a new quantity still fits. Base counts are keyed by SKU, stock status and unit product
 * ID, and use counts are grouped by SKU plus status and then by unit. When a unit's use exceeds
 * its stock, the shortfall is covered by opening the next larger package unit, so availability is
 * judged across all units of a SKU. Use counts can be saved to a JSON state cache and are restored
 * on construction, and save2DB writes the remaining counts to the stock table.
 */
package net.fentalio.vsfa.v110v.vehicle.stock;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.MathUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.StockStatusEnum;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v002v.entity.OrderDetailProductEntity_MPU;
import net.fentalio.vsfa.v002v.entity.OrderUseTypeDetailProduct_MPU;
import net.fentalio.vsfa.v002v.entity.ProductSKUStockEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v002v.entity.ProductUnitEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class StockOperationPresentation_MPU {
    private static final String TAG = "StockOperationPresentation_MPU";

    private final InnerState mState;

    private static volatile StockOperationPresentation_MPU sSingleInstance;

    /**
     * Each call builds a new instance, which replaces the previous one together with its in-memory
     * counts.
     */
    public static void initSingleInstance(String uniqueName) {
        sSingleInstance = new StockOperationPresentation_MPU(uniqueName);
    }

    /**
     * Throws instead of creating an instance lazily, because construction needs the state name
     * that is passed to initSingleInstance.
     */
    public static StockOperationPresentation_MPU getInstance() {
        if (sSingleInstance == null) {
            throw new RuntimeException("需要先调用initSingleInstance初始化后才能正常使用getInstance");
        }
        return sSingleInstance;
    }

    /**
     * Base stock per unit, keyed by the plain concatenation SKU + status + unit product ID. A
     * missing key reads as 0.
     */
    private final Map<String/*SKU + StockStatus+ UnitProductID*/, Integer> mSKUStatusUPidAndCountMap = new HashMap<>();
    /**
     * Cache of each SKU's units, filled lazily by getUnitList and sorted ascending by package
     * level.
     */
    private final Map<String/*SKU*/, List<ProductUnitEntity>> mSKUAndUnitListMap = new HashMap<>();
    /**
     * Use counts per SKU + status, then per unit product ID. addUseCount and subtractUseCount
     * remove entries that reach 0, but getUseCount can leave an empty inner map behind.
     */
    private final Map<String/*SKU + StockStatus*/, Map<String/*UnitProductID*/, Integer>> mSKUStatusAndUPidUseCountMap = new HashMap<>();


    /**
     * Does nothing when no account is logged in. With the stock limit enabled, it deletes the
     * vehicle row and the stock rows tied to the account ID. Otherwise it writes a vehicle row
     * whose TID and WarehouseID are the account ID, and it gives every product a stock row with
     * count 99999 and status '01' in that warehouse.
     */
    public static void initFakeStockProduct() {
        if (VSfaConfig.getLastLoginEntity() == null) {
            return;
        }
        if (CM01_LesseeCM.isEnableStockLimit()) {
            DBHelper.execSQLByArgs("delete from   MS33_Stock where WarehouseID = ?1", VSfaConfig.getLastLoginEntity().getAccountID());
            DBHelper.execSQLByArgs("delete from MS09_Vehicle where TID = ?1", VSfaConfig.getLastLoginEntity().getAccountID());

            return;
        }
        //为了方便，在这里硬编码的创建一个虚拟车辆信息
        DBHelper.execSQLByArgs("INSERT OR REPLACE INTO MS09_Vehicle (TID, IsDelete, VehicleNumber, IsEnabled, WarehouseID, StatusKey)\n" +
                "VALUES (?1, 0, 'APP创建的临时用的虚拟车辆信息', 1, ?1, '02');", VSfaConfig.getLastLoginEntity().getAccountID());

        //虚拟库存：为了方便，所有商品都创建一条数量非常大的虚拟库存
        DBHelper.execSQLByArgs("delete from MS33_Stock;");
        // The delete just before this empties the whole table, not only this warehouse, so only
        // these generated rows remain.
        DBHelper.execSQLByArgs("INSERT OR REPLACE INTO MS33_Stock (TID,\n" +
                        "                        IsDelete,\n" +
                        "                        WarehouseID,\n" +
                        "                        ProductID,\n" +
                        "                        Count,\n" +
                        "                        Batch,\n" +
                        "                        IsGood,\n" +
                        "                        StockSatus)\n" +
                        "SELECT P.TID,\n" +
                        "       P.IsDelete,\n" +
                        "       ?1    AS WarehouseID,\n" +
                        "       P.TID AS ProductID,\n" +
                        "       99999 AS Count,\n" +
                        "       null  AS Batch,\n" +
                        "       '1'   AS IsGood,\n" +
                        "       '01'  AS StockSatus\n" +
                        "FROM MS06_Product AS P;"
                , VSfaConfig.getLastLoginEntity().getAccountID());
    }

    //region Constructors

    private StockOperationPresentation_MPU(String uniqueName) {
        // Rewrites the stock tables before the counts are read on the lines below.
        initFakeStockProduct();

        mState = new InnerState(uniqueName);
        mSKUStatusUPidAndCountMap.putAll(ProductSKUStockEntity.Dao.getSkuStatusUPidAndCountMapInVehicle());
        // Restores the use counts saved by save2cache, so pending quantities survive when an
        // instance with the same name is created again.
        mSKUStatusAndUPidUseCountMap.putAll(mState.getSKUStatusAndUPidUseCountMap());
    }

    /**
     * Builds an instance from the given maps without touching the database tables or the saved use
     * counts. Unit lists passed in here stop getUnitList from loading those SKUs through the DAO.
     */
    public StockOperationPresentation_MPU(Map<String, Integer> allSKUStatusUPidAndCountMap, Map<String, List<ProductUnitEntity>> allProductUnitIDListMap) {
        mState = new InnerState("TEST_ONLY");
        mSKUStatusUPidAndCountMap.putAll(allSKUStatusUPidAndCountMap);
        mSKUAndUnitListMap.putAll(allProductUnitIDListMap);
    }

    //endregion

    //region Presentation_01_数量是否足够

    /**
     * 判断将指定规格的占用量从oldCount改为newCount后，此SKU下各规格的库存是否仍然足够
     * 某规格库存不足时，会尝试用下一个规格开箱补足后再判断
     *
     * @param SKUID      SKU的ID
     * @param stockState 库存状态编码
     * @param PID        商品ID，规格ID
     * @param oldCount   修改前的数量
     * @param newCount   修改后的数量
     * @return true=有库存；false=无库存
     * @see #save2cache()
     */
    public boolean isHadEnoughCount(String SKUID, String stockState, String PID, int oldCount, int newCount) {
        // An unchanged or reduced quantity can only free stock, so it passes without any check.
        if (newCount == oldCount) {///已判过
            return true;
        }
        if (newCount - oldCount < 0) {///已判过;
            return true;
        }
        //为了方便计算，先把已经改动后的数量更新进mSKUStatusAndUPidUseCountMap中
        if (oldCount != 0)///当原来的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
            subtractUseCount(SKUID, stockState, PID, oldCount);
        if (newCount != 0)///当新的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
            addUseCount(SKUID, stockState, PID, newCount);
        {
            // At this point the change has been applied to the shared use map. It is undone below
            // before returning, and that undo relies on add and subtract removing zero entries, so
            // the map ends exactly as it was.
            boolean isOK = true;
            for (ProductUnitEntity unit : getUnitList(SKUID)) {
                int[] countResult = getCountWithTwoResult(SKUID, stockState, unit.getProductID());
                int count = countResult[0];
                int exchangeCount = countResult[1];

                // Only units that are in use, or that were opened to cover a smaller unit, are
                // checked. Example: bottle stock 5, box of 12 stock 0, use 8 bottles. One box is
                // opened, bottles become 9 and the box becomes -1, so the check fails.
                if (getUseCount(SKUID, stockState, unit.getProductID()) > 0 || exchangeCount > 0) {
                    if (count < 0) {
                        isOK = false;
                        break;
                    }
                }
            }
            //因为刚才改动后的数量更新进mSKUStatusAndUPidUseCountMap只是用于计算是否足够，计算结束后会被回滚
            if (newCount != 0)///当新的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
                subtractUseCount(SKUID, stockState, PID, newCount);
            if (oldCount != 0)///当原来的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
                addUseCount(SKUID, stockState, PID, oldCount);

            return isOK;
        }
    }

    /**
     * 判断此SKU下是否有任一规格的库存（已扣除占用量）大于0
     *
     * @param SKUID      SKU的ID
     * @param stockState 库存状态编码
     * @return 是否有库存，true=有库存；false=没有库存
     */
    public boolean isHadStock(String SKUID, String stockState) {
        // Uses the per-unit counts after deductions and opening. Returns true as soon as one unit
        // is positive, and false when the SKU has no units.
        for (ProductUnitEntity unit : getUnitList(SKUID)) {
            if (getCount(SKUID, stockState, unit.getProductID()) > 0) {
                return true;
            }
        }
        return false;
    }

    //endregion

    //region Presentation_02_数量存取和折算

    /**
     * 返回指定规格的库存（已扣除占用量及开箱折算）
     */
    public int getCount(String SKUID, String stockStatus, String minUnitProductID) {
        return getCountWithTwoResult(SKUID, stockStatus, minUnitProductID)[0];
    }

    /**
     * 返回指定单位的库存，和换算的结果
     *
     * @return [0]=count；[1]=此规格被开箱折算出去的数量
     */
    private int[] getCountWithTwoResult(String SKUID, String stockState, String PID) {
        // Starts from the base stock. If this SKU and status has no use entries, that base stock
        // is the result and nothing is opened.
        int count = Utils.obj2int(mSKUStatusUPidAndCountMap.get(SKUID/**/ + stockState/**/ + PID), 0);
        Map<String, Integer> UPidAndUseCountMap = mSKUStatusAndUPidUseCountMap.get(SKUID + stockState);
        if (UPidAndUseCountMap == null || UPidAndUseCountMap.isEmpty())
            return new int[]{count, 0};

        List<ProductUnitEntity> unitList = getUnitList(SKUID);
        // Works on a copy of the base stock per unit, so the cached base counts are never changed.
        Map<String, Integer> stockByPIDMap = new HashMap<>(unitList.size());
        for (ProductUnitEntity unit : unitList) {
            stockByPIDMap.put(unit.getProductID(), Utils.obj2int(mSKUStatusUPidAndCountMap.get(SKUID + stockState + unit.getProductID()), 0));
        }
        boolean	hasNegative = false;
        // Use entries for units that are not in the unit list are still subtracted, starting from
        // 0.
        for (Map.Entry<String, Integer> entry : UPidAndUseCountMap.entrySet()) {///扣除使用的库存
            String thisPID = entry.getKey();
            int thisPIDCount = Utils.obj2int(entry.getValue());

            int result = Utils.obj2int(stockByPIDMap.get(thisPID)) - thisPIDCount;
            stockByPIDMap.put(thisPID, result);

            if (thisPID.equals(PID)) {
                count = result;
            }

            if (result < 0) {
                hasNegative = true;
            }
        }
        if (!hasNegative) {
            return new int[]{count, 0};
        }
        //如果有负数，要先行开箱，内部格式是[PID,count]
        Map<String, Integer> exchangesMap = new HashMap<>();
        // Walks the units from the smallest package level to the largest. A used unit that went
        // negative opens just enough of the next unit, and that amount is deducted from the next
        // unit before the loop reaches it, so shortages can cascade upward.
        for (int pos = 0, SIZE = unitList.size(); pos < SIZE; pos++) {
            ProductUnitEntity unit = unitList.get(pos);
            int thisPIDCount = Utils.obj2int(stockByPIDMap.get(unit.getProductID()));
            if (unit.getProductID().equals(PID))///记录当前规格的结果
            {
                count = thisPIDCount;
            }
            if (thisPIDCount < 0) {
                // A negative unit that has no use and had nothing opened into it is left as it is.
                boolean hadUsed = Utils.obj2int(UPidAndUseCountMap.get(unit.getProductID()), 0) != 0 || Utils.obj2int(exchangesMap.get(unit.getProductID()), 0) != 0;
                if (!hadUsed) {
                    continue;
                }
                // The largest unit has nothing left to open, so this returns at once with the
                // count reached so far and the amount opened into this last unit.
                if (pos + 1 >= SIZE)///假如无可开的自然也就不能换算，只能保持当前的数值了
                {
                    return new int[]{count, Utils.obj2int(exchangesMap.get(unit.getProductID()), 0)};
                }
                ProductUnitEntity nextUnit = unitList.get(pos + 1);

                //全部折算为最小单位，然后再按下一规格向上取整
                //oldCountAsMinUnit=剩余库存量（负数）*换算到最小单位的倍数
                int oldCountAsMinUnit = Math.abs(thisPIDCount * unit.getConvertRatioAsInt());//ConvertRatio换到最小单位的倍数
                // The shortfall in minimum units is rounded up to whole next units, then up to a
                // multiple that converts back exactly. Example: ratios 4 and 6 with this unit at
                // -1 give 4 minimum units and ceil(4/6)=1. LCM 12 means steps of 2 next units, so
                // 2 are opened and this unit becomes -1 + 2*6/4 = 2.
                int oldCountAsNextUnit = (int) Math.ceil(1.0 * oldCountAsMinUnit / nextUnit.getConvertRatioAsInt());//CONVERT ROUND UP
                //两个规格换算率的最小公倍数折算为下一规格的数量
                int minLCMAsNextUnit = MathUtils.getLCM(unit.getConvertRatioAsInt(), nextUnit.getConvertRatioAsInt()) / nextUnit.getConvertRatioAsInt();
                //取最接近于整数的箱数量=
                int nextCountAsNextUnit = (int) (Math.ceil(1.0 * oldCountAsNextUnit / minLCMAsNextUnit) * minLCMAsNextUnit);

                // After this the next unit counts as used in the loop and in isHadEnoughCount,
                // even if nothing was ordered in it.
                exchangesMap.put(nextUnit.getProductID(), nextCountAsNextUnit);

                //更新各级的库存数
                int thisCount = thisPIDCount + nextCountAsNextUnit * nextUnit.getConvertRatioAsInt() / unit.getConvertRatioAsInt();//ConvertCount= nextCountAsNextUnit ==> (unit)
                stockByPIDMap.put(unit.getProductID(), thisCount);
                // The next unit may go negative here. That is handled when the loop reaches it.
                int nextCount = Utils.obj2int(stockByPIDMap.get(nextUnit.getProductID())) - nextCountAsNextUnit;
                stockByPIDMap.put(nextUnit.getProductID(), nextCount);


                if (unit.getProductID().equals(PID))///假如刚刚开过箱箱了，那么要更新当前结果
                {
                    count = thisCount;
                }
            }
        }//for

        // The second element is the amount opened out of PID to cover the unit below it.
        return new int[]{count, Utils.obj2int(exchangesMap.get(PID), 0)};
    }

    /**
     * The ascending package-level order is what makes pos + 1 the next larger unit in
     * getCountWithTwoResult. Each SKU's list is loaded once and stays cached until clear.
     */
    private List<ProductUnitEntity> getUnitList(String SKUID) {
        List<ProductUnitEntity> unitList = mSKUAndUnitListMap.get(SKUID);
        if (unitList == null) {
            unitList = new ProductUnitEntity.Dao().getUnitList(SKUID);
            Collections.sort(unitList, new Comparator<ProductUnitEntity>() {
                @Override
                public int compare(ProductUnitEntity unit1, ProductUnitEntity unit2) {
                    return Integer.compare(unit1.getPackageLevelAsInt(), unit2.getPackageLevelAsInt());
                }
            });
            mSKUAndUnitListMap.put(SKUID, unitList);
        }
        return unitList;
    }

    /**
     * @return 注意：这里是指定单位的库存，而不是所有SKU下的总库存
     */
    public int getCount(OrderDetailProductEntity_MPU odProduct, ProductUnit unitProduct) {
        return getCount(odProduct.getSKU(), odProduct.getStockStatus(), unitProduct.getProductID());
    }

    /**
     * @return 注意：这里是指定单位的库存，而不是所有SKU下的总库存
     */
    public int getCount(OrderUseTypeDetailProduct_MPU useTypeProduct, ProductUnit unitProduct) {
        return getCount(useTypeProduct.getSKU(), useTypeProduct.getStockStatus(), unitProduct.getProductID());
    }

    /**
     * 减少指定规格的占用量
     *
     * @param stockState 库存状态编码字符串，如'01'
     */
    public void subtractUseCount(String SKUID, String stockState, String unitProductID, String thisCount) {
        // When the string converts to 0, nothing changes.
        subtractUseCount(SKUID, stockState, unitProductID, Utils.obj2int(thisCount, 0));
    }

    /**
     * 减少指定规格的占用量
     *
     * @param stockState 库存状态编码字符串，如'01'
     */
    public void subtractUseCount(String SKUID, String stockState, String unitProductID, int thisCount) {
        // The result is stored as computed, so a unit's use count can become negative. Only an
        // exact 0 removes the key.
        if (thisCount == 0) {
            return;
        }
        Map<String, Integer> UPidAndUseCountMap = mSKUStatusAndUPidUseCountMap.get(SKUID + stockState);
        if (UPidAndUseCountMap == null) {
            UPidAndUseCountMap = new HashMap<>();
            mSKUStatusAndUPidUseCountMap.put(SKUID + stockState, UPidAndUseCountMap);
        }
        UPidAndUseCountMap.put(unitProductID, Utils.obj2int(UPidAndUseCountMap.get(unitProductID), 0) - thisCount);
        if (Utils.obj2int(UPidAndUseCountMap.get(unitProductID)) == 0) {
            UPidAndUseCountMap.remove(unitProductID);
        }
    }

    /**
     * 增加指定规格的占用量
     *
     * @param stockState 库存状态编码字符串，如'01'
     */
    public void addUseCount(String SKUID, String stockState, String unitProductID, String thisCount) {
        addUseCount(SKUID, stockState, unitProductID, Utils.obj2int(thisCount, 0));
    }

    /**
     * 变更占用量，会先判是否充足，如果不充足则返回false
     *
     * @param SKUID      SKU的ID
     * @param stockState 库存状态编码
     * @param PID        商品ID，规格ID
     * @param oldCount   修改前的数量
     * @param newCount   修改后的数量
     */
    public boolean changeUseCount(String SKUID, String stockState, String PID, int oldCount, int newCount) {
        if (newCount == oldCount) {
            return true;
        }

        // This check leaves the use map unchanged. The change is applied only after it passes, so
        // a false result means nothing was modified.
        if (!isHadEnoughCount(SKUID, stockState, PID, oldCount, newCount)) {
            return false;
        }

        if (oldCount != 0)///当原来的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
            subtractUseCount(SKUID, stockState, PID, oldCount);
        if (newCount != 0)///当新的数量为0时，由于0会被remove掉，因此可以避免不少判空逻辑
            addUseCount(SKUID, stockState, PID, newCount);
        return true;
    }

    /**
     * 增加指定规格的占用量
     *
     * @param stockState 库存状态编码字符串，如'01'
     */
    public void addUseCount(String SKUID, String stockState, String unitProductID, int thisCount) {
        // Zero is skipped. A key is created on first use and removed when its total returns to 0,
        // so subtracting and then adding the same amount restores the map exactly.
        if (thisCount == 0) {
            return;
        }
        Map<String, Integer> UPidAndUseCountMap = mSKUStatusAndUPidUseCountMap.get(SKUID + stockState);
        if (UPidAndUseCountMap == null) {
            UPidAndUseCountMap = new HashMap<>();
            mSKUStatusAndUPidUseCountMap.put(SKUID + stockState, UPidAndUseCountMap);
        }
        UPidAndUseCountMap.put(unitProductID, Utils.obj2int(UPidAndUseCountMap.get(unitProductID), 0) + thisCount);
        if (Utils.obj2int(UPidAndUseCountMap.get(unitProductID)) == 0) {
            UPidAndUseCountMap.remove(unitProductID);
        }
    }

    /**
     * 获取已占用数量
     *
     * @param stockState 库存状态编码字符串，如'01'
     */
    public int getUseCount(String SKUID, String stockState, String unitProductID) {
        // For an unknown SKU + status this registers an empty inner map as a side effect, and
        // save2DB then also visits that key.
        Map<String, Integer> UPidAndUseCountMap = mSKUStatusAndUPidUseCountMap.get(SKUID + stockState);
        if (UPidAndUseCountMap == null) {
            UPidAndUseCountMap = new HashMap<>();
            mSKUStatusAndUPidUseCountMap.put(SKUID + stockState, UPidAndUseCountMap);
        }

        return Utils.obj2int(UPidAndUseCountMap.get(unitProductID), 0);
    }

    /**
     * 将内存中的内容全部清空
     */
    public void clear() {
        // Afterwards, base counts read as 0 for the rest of this instance's life, while unit lists
        // reload lazily on next use.
        synchronized (StockOperationPresentation_MPU.class) {
            mState.clear();
            mSKUAndUnitListMap.clear();
            mSKUStatusUPidAndCountMap.clear();
            mSKUStatusAndUPidUseCountMap.clear();
        }
    }

    //endregion

    //region State/DB IO

    /**
     * 内存内容存入到DB中
     * @see #clear()
     */
    public void save2DB() throws Exception {
        // With stock simulation on, nothing is written.
        if (CM01_LesseeCM.isEnableStockSimulate()) {
            return;
        }

        String warehouseID = VSfaConfig.getVehicleWarehouseID(VSfaApplication.getInstance());


        // Existing rows are keyed by unit product ID + status, which matches the lookups below.
        Map<String, StockEntity> stockMapInVehicle = new StockEntity.Dao(VSfaApplication.getInstance()).getSaleProductStockCount(warehouseID);
        List<StockEntity> needSaveStockList = new ArrayList<>();
        for (Map.Entry<String/*SKU + StockStatus*/, Map<String/*UnitProductID*/, Integer/*UseCount*/>> entry : mSKUStatusAndUPidUseCountMap.entrySet()) {
            String SKUAndStockStatus = entry.getKey();
            // The split takes the status to be the last two characters of the key, as with codes
            // such as '01'.
            String SKU = SKUAndStockStatus.substring(0, SKUAndStockStatus.length() - 2);
            String stockStatus = SKUAndStockStatus.substring(SKUAndStockStatus.length() - 2);
            // Every unit of the SKU is written, not only the used ones, because opening a larger
            // unit changes its remaining count too.
            for (ProductUnitEntity unit : getUnitList(SKU)) {
                StockEntity stockEntity = stockMapInVehicle.get(unit.getProductID() + stockStatus);
                if (stockEntity == null) {
                    stockEntity = StockEntity.getEntity();
                    stockEntity.setWarehouseID(warehouseID);
                    stockEntity.setProductID(unit.getProductID());
                    stockEntity.setStockSatus(stockStatus);
                    // The stored value is the remaining count after use and opening are deducted,
                    // not the base stock.
                    stockEntity.setCount(NumberUtils.getInt(getCount(SKU, stockStatus, unit.getProductID())));

                    needSaveStockList.add(stockEntity);

                    LogEx.d(TAG, "save2DB", "DB里没有现成的库存数据", "现在直接新增一条", StockStatusEnum.getStockStatusDisplayName(stockStatus), "PId=", unit.getProductID(), unit.getProductName(), "Count=", stockEntity.getCount());

                    // Added to the map so the same entity is found again if this unit and status
                    // come up later in the loop.
                    stockMapInVehicle.put(unit.getProductID() + stockStatus, stockEntity);
                } else {///为保持提高效率并减少不必要日志输出 ,只有发生改变的才保存日志
                    int oldCount = Utils.obj2int(stockEntity.getCount(), 0);
                    int nowCount = getCount(SKU, stockStatus, unit.getProductID());
                    // Unchanged rows are skipped, so save receives only new or changed entities,
                    // and the list may be empty.
                    if (nowCount != oldCount) {
                        stockEntity.setCount(NumberUtils.getInt(nowCount));
                        LogEx.d(TAG, "save2DB", "检测到库存数量变更", StockStatusEnum.getStockStatusDisplayName(stockStatus), "PId=", unit.getProductID(), unit.getProductName(), "oldCount=", oldCount, "nowCount=", nowCount);

                        needSaveStockList.add(stockEntity);
                    }
                }
            }
        }
        new StockEntity.Dao(VSfaApplication.getInstance()).save(needSaveStockList);

        if (needSaveStockList.isEmpty()) {
            LogEx.d(TAG, "save2DB", "没有库存变更", "warehouseID=", warehouseID);
        } else {
            LogEx.d(TAG, "save2DB", "库存发生变更", "warehouseID=", warehouseID, "变更行数=", needSaveStockList.size());
        }
    }

    /**
     * 将占用量存入状态缓存中
     *
     * @see #clear()
     */
    public void save2cache() {
        // Only use counts are persisted. Base stock is read again when an instance is constructed,
        // and unit lists are reloaded on demand.
        mState.setSKUStatusAndUPidUseCountMap(mSKUStatusAndUPidUseCountMap);
    }

    //endregion

    static class InnerState extends WorkBaseStateManager {
        public InnerState(String uniqueName) {
            super(uniqueName, TAG);
        }

        //region Properties

        public Map<String/*SKU + StockStatus*/, Map<String/*UnitProductID*/, Integer/*UseCount*/>> getSKUStatusAndUPidUseCountMap() {
            // Gson rebuilds the nested maps from JSON using the TypeToken. When nothing has been
            // saved, an empty map is returned, so callers never get null.
            Map<String/*SKU + StockStatus*/, Map<String/*UnitProductID*/, Integer/*UseCount*/>> skuStatusAndUPidUseCountMap
                    = getObjectFromJson("SKUStatusAndUPidUseCountMap", new TypeToken<HashMap<String, HashMap<String, Integer>>>() {
            }.getType());
            if (skuStatusAndUPidUseCountMap != null) {
                return skuStatusAndUPidUseCountMap;
            }
            return new HashMap<>();
        }

        public void setSKUStatusAndUPidUseCountMap(Map<String/*SKU + StockStatus*/, Map<String/*UnitProductID*/, Integer/*UseCount*/>> skuStatusAndUPidUseCountMap) {
            // Stores the whole map as JSON under the same key the getter reads.
            putObjectAsJson("SKUStatusAndUPidUseCountMap", skuStatusAndUPidUseCountMap).commit();
        }

        //endregion

        //region Methods

        @Override
        public Boolean save(Context context, Bundle mapExpansionInfo) throws Exception {
            // Returns null. This state is persisted through setSKUStatusAndUPidUseCountMap
            // instead.
            return null;
        }
        //endregion
    }

}
