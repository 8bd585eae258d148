/*
 * Adds up product quantities and amounts in two parallel ways as lines are fed in. Flat maps keyed
 * by category or product name and by unit feed an HTML summary string and a popup list on screen.
 * A tree of use type, name, unit and price feeds the printed receipt through TotalInfo4All. Every
 * public add method routes through addCountByProductBelongNameAndUnitName. The use-type variant
 * also grows the tree. The display string and list are built lazily on first request and then
 * cached, so they only pick up later additions after clear() has emptied them.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.PopupWindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.UseTypeHelper;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v002v.entity.ProductUnit;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

/**
 * 对品名的数量和金额进行统计
 */
public class ProductTotalInfoHelper implements Comparator<String> {

    /**
     * Cached result of getTotalCountDisplayStringByUnitName; null means not built yet, and only
     * clear() resets it.
     */
    private CharSequence mTotalCountDisplayStringByUnitName;
    /**
     * Name to (unit to summed count). A LinkedHashMap, so the popup list keeps the order in which
     * each name was first added.
     */
    private final Map<String, Map<String, Integer>> mBelongNameAndTotalCountMap = new LinkedHashMap<>();
    /**
     * Root of the print tree, filled only through addCountByUseTypeProductBelongKeyAndUnitName.
     */
    private final TotalInfo4All mTotalInfo4All = new TotalInfo4All();
    /**
     * Holds a name only once a non-null amount has been added for it. An empty map makes the popup
     * hide its amount columns.
     */
    private final Map<String/*品类或品名*/, BigDecimal> mBelongNameAndTotalAmountMap = new HashMap<>();
    /**
     * Unit to summed count across all names, the source of the one-line overall summary.
     */
    private final Map<String, Integer> mTotalUnitNameAndCountMap = new HashMap<>();
    /**
     * Lazily built copy of mBelongNameAndTotalCountMap for the popup, with one entry per name.
     */
    private final List<TotalInfo> mTotalInfoListByBelongName = new ArrayList<>();
    //通过BelongKey查找其品类/品名
    private transient ProductPinLeiOrFenLeiEntity.Dao mPinLeiDAO;

    /**
     * 增加品名和数量
     * @param productKey 品类/品名的Key
     * @param unitName   单位名称
     * @param count      数量
     * @param amount     金额
     */
    public void addCountByProductBelongKeyAndUnitName(String productKey, String unitName, int count, BigDecimal amount) {
        // Resolves the key to its display name first, so keys that map to the same name are summed
        // together.
        addCountByProductBelongNameAndUnitName(getPinLeiDAO().getBelongNameByBelongKey(productKey), unitName, count, amount);
    }

    public void addCountByUseTypeProductBelongKeyAndUnitName(String useTypeKey,String productKey,String unitName,int count, BigDecimal price,BigDecimal amount)
    {
        // A null use-type key becomes a null name, which the print tree keeps as its own group
        // with no header line.
        String useTypeName = useTypeKey == null ? null : UseTypeHelper.getUseTypeLongName(useTypeKey);
        String belongName = getPinLeiDAO().getBelongNameByBelongKey(productKey);
        // Feeds the flat maps with the line amount. The tree gets the unit price instead and works
        // out amounts itself as price times count.
        addCountByProductBelongNameAndUnitName(belongName, unitName, count, amount);
        addCountByUseTypeProductBelongNameAndUnitName(useTypeName,belongName,unitName,count,price);
    }

    /**
     * 增加品名下的数量和金额
     * @param productBelongName 品名
     * @param unitName   单位名称
     * @param count      数量
     * @param amount     金额
     */
    public void addCountByProductBelongNameAndUnitName(String productBelongName, String unitName, int count, BigDecimal amount){
        // Gets or creates the per-unit map for this name; a null name is a valid key in these map
        // types.
        Map<String, Integer> unitNameAndTotalCountMap = mBelongNameAndTotalCountMap.get(productBelongName);
        if (unitNameAndTotalCountMap == null) {
            unitNameAndTotalCountMap = new HashMap<>();
            mBelongNameAndTotalCountMap.put(productBelongName, unitNameAndTotalCountMap);
        }
        Integer totalCount = unitNameAndTotalCountMap.get(unitName);
        if (totalCount == null) {
            totalCount = 0;
        }
        // Counts are added as given, so zero or negative counts can reduce a total; display later
        // skips totals that end at exactly zero.
        unitNameAndTotalCountMap.put(unitName, totalCount + count);

        // A null amount leaves the amount map untouched, so a name that never gets an amount has
        // no entry there.
        if (amount != null) {
            BigDecimal totalAmount = mBelongNameAndTotalAmountMap.get(productBelongName);
            if (totalAmount == null) {
                mBelongNameAndTotalAmountMap.put(productBelongName, amount);
            } else {
                mBelongNameAndTotalAmountMap.put(productBelongName, totalAmount.add(amount));
            }
        }

        Integer totalUnitCount = mTotalUnitNameAndCountMap.get(unitName);
        if (totalUnitCount == null) {
            totalUnitCount = 0;
        }
        // Same count also goes into the overall per-unit total used by the summary string.
        mTotalUnitNameAndCountMap.put(unitName, totalUnitCount + count);
    }

    private void addCountByUseTypeProductBelongNameAndUnitName(String useTypeName,String productBelongName, String unitName, int count, BigDecimal price) {
        // Each get call creates its node when missing, so this chain always ends at a price node.
        // Repeat calls with the same use type, name, unit and price add to that one node.
        TotalInfo4UseType info4UseType= mTotalInfo4All.getByUseTypeName(useTypeName);
        TotalInfo4Belong info4Belong = info4UseType.getByBelongName(productBelongName);
        TotalInfo4Unit info4Unit = info4Belong.getByUnitName(unitName);
        TotalInfo4Price info4Price = info4Unit.getByPrice(price);
        info4Price.add2TotalCount(count);
    }

    /**
     * 清空统计的品类或品名数量和金额
     */
    public void clear() {
        // Emptying the cached list and nulling the cached string lets the next request rebuild
        // them from fresh data. The package-level map and popup are kept.
        mTotalInfoListByBelongName.clear();
        mBelongNameAndTotalCountMap.clear();
        mTotalInfo4All.clear();
        mBelongNameAndTotalAmountMap.clear();
        mTotalUnitNameAndCountMap.clear();
        mTotalCountDisplayStringByUnitName = null;
    }

    /**
     * 包装级别高的单位排在前面，级别相同时按名称排序
     */
    @Override
    public int compare(String o1, String o2) {
        // Level of o1 from the database map; o2's level is read next.
        int unitLevel3IsHigherThere = Utils.obj2int(getUnitNameAndPackageLevelMap().get(o1));
        int unitLevel3IsHigherHere = Utils.obj2int(getUnitNameAndPackageLevelMap().get(o2));
        if (unitLevel3IsHigherHere == unitLevel3IsHigherThere) {
            // Equal levels fall back to alphabetical order, so the sort result does not depend on
            // map iteration order.
            return o1.compareTo(o2);
        } else {
            // Arguments are reversed to sort in descending order. With o1 at level 3 and o2 at
            // level 1, compare(1, 3) is negative, so o1 comes first.
            return Integer.compare(unitLevel3IsHigherHere, unitLevel3IsHigherThere);
        }
    }

    /**
     * 获取品类/品名的DAO
     * @return 品类/品名的DAO
     */
    public ProductPinLeiOrFenLeiEntity.Dao getPinLeiDAO() {
        if (mPinLeiDAO == null) {
            // Created on first use and reused afterwards; the field is transient, so it is not
            // part of any serialized state.
            mPinLeiDAO = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());
        }
        return mPinLeiDAO;
    }

    /**
     * 获取打印用的数据
     */
    public TotalInfo4All getPrintInfo() {
        // Returns the live tree, not a copy, so later additions and clear() show up in what the
        // caller holds.
        return mTotalInfo4All;
    }

    /**
     * 获取以单位名称汇总的总数量
     * @return 以单位名称汇总的总数量
     */
    public CharSequence getTotalCountDisplayStringByUnitName() {
        if (mTotalCountDisplayStringByUnitName != null) {
            return mTotalCountDisplayStringByUnitName;
        }
        StringBuilder totalCountSB = new StringBuilder();

        // Copies the keys so they can be sorted with this class's comparator, putting the highest
        // package level first.
        ArrayList<String> unitNameList = new ArrayList<>(mTotalUnitNameAndCountMap.keySet());
        Collections.sort(unitNameList, this);
        for (String unitName : unitNameList) {
            Integer unitNameTotalCount = mTotalUnitNameAndCountMap.get(unitName);
            // Units whose total sums to zero are left out. For example, +2 and -2 of one unit
            // leave nothing for that unit.
            if (unitNameTotalCount != null && unitNameTotalCount != 0) {
                // Each unit becomes a bold count followed by the unit name, each in its own font
                // color, with no separator between units.
                totalCountSB.append(String.format("<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(unitNameTotalCount), unitName));
            }
        }
        // Html.fromHtml turns the markup into a styled CharSequence that a TextView can show
        // directly.
        mTotalCountDisplayStringByUnitName
                       = Html.fromHtml(totalCountSB.toString());
        return mTotalCountDisplayStringByUnitName;
    }

    /**
     * 获取品类/品名 数量和金额的信息，可用于界面显示
     * @return 品类/品名 数量和金额的信息，可用于界面显示
     */
    public List<TotalInfo> getTotalInfoListByBelongName() {
        // An empty list is taken as not built yet. With no data, it is rebuilt on every call and
        // stays empty.
        if (mTotalInfoListByBelongName.size() == 0) {
            refreshTotalInfo();
        }
        return mTotalInfoListByBelongName;
    }

    /**
     * 刷新数量和金额统计信息
     */
    private void refreshTotalInfo() {
        StringBuilder totalCountSB = new StringBuilder();
        for (Map.Entry<String/*品类或品名*/, Map<String, Integer>> belongNameAndTotalCountEntry : mBelongNameAndTotalCountMap.entrySet()) {
            String belongName = belongNameAndTotalCountEntry.getKey();
            Map<String, Integer> unitTotalCountMap = belongNameAndTotalCountEntry.getValue();

            // One builder is reused for every name, so it must be reset here or counts would carry
            // over from the previous name.
            totalCountSB.delete(0,totalCountSB.length());
            ArrayList<String> unitNameList = new ArrayList<>(unitTotalCountMap.keySet());
            // Units within each name use the same level-then-name order as the overall summary.
            Collections.sort(unitNameList, this);
            for (String unitName : unitNameList) {
                Integer unitNameTotalCount = unitTotalCountMap.get(unitName);
                if (unitNameTotalCount != null && unitNameTotalCount != 0) {
                    totalCountSB.append(String.format("<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(unitNameTotalCount),unitName));
                }
            }
            TotalInfo totalInfo = new TotalInfo();
            totalInfo.setName(belongName);
            // A name whose units all net to zero still gets an entry, with an empty count text.
            totalInfo.setCount(Html.fromHtml(totalCountSB.toString()));
            // Uses the name's summed amount, which is absent for names that never received an
            // amount.
            totalInfo.setAmount(NumberFormatUtils.getPrice(mBelongNameAndTotalAmountMap.get(belongName)));
            mTotalInfoListByBelongName.add(totalInfo);
        }
    }

    /** 单位名称 -> 包装级别 */
    private transient Map<String, String> mUnitNameAndPackageLevelMap;

    /**
     * Built from one query on first use and kept for the helper's lifetime; clear() does not reset
     * it.
     */
    private Map<String, String> getUnitNameAndPackageLevelMap() {
        if (mUnitNameAndPackageLevelMap == null) {
            // Groups products by unit and takes the highest package level seen for each unit,
            // giving one level per unit name.
            final String sql = "select distinct ProductUnit, max(PackageLevel)\n" +
                    "from MS06_Product" +
                    "\ngroup by ProductUnit;";
            mUnitNameAndPackageLevelMap = DBHelper.getStringMap(DBHelper.getCursorByArgs(sql, new String[0]));
        }
        return mUnitNameAndPackageLevelMap;
    }

    private transient BasePopupWindow4List<TotalInfo> mTotalCountDetailPopupWindow;

    /**
     * 隐藏数量统计详情弹窗
     */
    public void hideTotalCountDetailView() {
        // Checks isShowing so a popup that is already closed is not dismissed again.
        if (mTotalCountDetailPopupWindow != null && mTotalCountDetailPopupWindow.isShowing()) {
            mTotalCountDetailPopupWindow.dismiss();
        }
    }

    /**
     * 显示按品类/品名汇总的数量统计详情弹窗
     */
    public void showTotalCountDetailView(Activity activity, final View btnTotalCount, View anchorView, PopupWindow.OnDismissListener onDismissListener) {
        // The popup and adapter are built once. The activity and dismiss listener from the first
        // call stay in use on later calls.
        if (mTotalCountDetailPopupWindow == null) {
            mTotalCountDetailPopupWindow = new BasePopupWindow4List<>(activity);
            mTotalCountDetailPopupWindow.setOnDismissListener(onDismissListener);
            mTotalCountDetailPopupWindow.setListAdapter(new BaseAdapterEx3<TotalInfo>(activity, R.layout.total_count_detail_item) {
                @Override
                public void convertView(ViewHolder viewHolder, TotalInfo productCountModel) {
                    viewHolder.getTextView(R.id.txvName).setText(productCountModel.getName());
                    viewHolder.getTextView(R.id.txvCount).setText(productCountModel.getCount());
                    viewHolder.getTextView(R.id.txvAmount).setText(productCountModel.getAmount());
                    // The amount and money views are hidden together when no amount was ever
                    // recorded, as in flows that pass null amounts.
                    viewHolder.getTextView(R.id.txvAmount).setVisibility(mBelongNameAndTotalAmountMap.isEmpty() ? View.GONE : View.VISIBLE);
                    viewHolder.getTextView(R.id.txvMoney).setVisibility(mBelongNameAndTotalAmountMap.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }
        // Reloads the items on every show, but they come from the cached list, which only changes
        // after clear().
        mTotalCountDetailPopupWindow.setListItems(getTotalInfoListByBelongName());
        // Drops down from the button, with the anchor view also passed to BasePopupWindow4List.
        mTotalCountDetailPopupWindow.showAsDropDown(btnTotalCount, anchorView);
    }

    /**
     * 数量，金额统计类
     */
    public static class TotalInfo {
        private CharSequence mAmount;
        private CharSequence mCount;
        private CharSequence mName;

        /** 获取金额 */
        public CharSequence getAmount() {
            return mAmount;
        }

        /** 设置金额 */
        public void setAmount(CharSequence amount) {
            this.mAmount = amount;
        }

        /** 获取数量 */
        public CharSequence getCount() {
            return mCount;
        }

        /** 设置数量 */
        public void setCount(CharSequence count) {
            this.mCount = count;
        }

        /** 获取名称 */
        public CharSequence getName() {
            return mName;
        }

        /** 设置名称 */
        public void setName(CharSequence name) {
            this.mName = name;
        }

    }



    /**
     * Top level of the print tree: one TotalInfo4UseType per use-type name, in the order each was
     * first seen.
     */
    public static class TotalInfo4All{
        private final Map<String/*UseTypeName*/, TotalInfo4UseType> mUseTypeNameAndInfoMap = new LinkedHashMap<String, TotalInfo4UseType>();

        public void clear()
        {
            mUseTypeNameAndInfoMap.clear();
        }

        /**
         * Gets or creates the group, so a caller always gets a node to add to.
         */
        public TotalInfo4UseType getByUseTypeName (String useTypeName)
        {
            TotalInfo4UseType entity =  mUseTypeNameAndInfoMap.get(useTypeName);
            if(entity == null)
            {
                entity = new TotalInfo4UseType(useTypeName);
                mUseTypeNameAndInfoMap.put(useTypeName,entity);
            }
            return entity;
        }

        public void print(VSfaBasePrintTemplate printTemplate, IPrinter iPrinter) throws Exception {
            // Nothing at all is printed when no use-type line was ever added.
            if(mUseTypeNameAndInfoMap.isEmpty()) return;
            for (TotalInfo4UseType useTypeTotalInfo : mUseTypeNameAndInfoMap.values()) {
                printWithUseTypeBelongNameNow(printTemplate, iPrinter, useTypeTotalInfo);
            }
        }

        private void printWithUseTypeBelongNameNow(VSfaBasePrintTemplate printTemplate, IPrinter iPrinter, TotalInfo4UseType useTypeTotalInfo) throws Exception {
            // A use type with no names is skipped entirely, header included.
            if (useTypeTotalInfo.isEmpty()) return;
            // The section header is printed only for a name with visible text; a null or blank
            // name prints its rows without a header.
            if (TextUtils.isNotEmptyAndNotOnlyWhiteSpace(useTypeTotalInfo.getUseTypeName())) {
                printTemplate.printHeaderLine(iPrinter, useTypeTotalInfo.getUseTypeName());
            }

            // The name column takes whatever the line width leaves after the three numeric columns
            // and three separating spaces.
            int maxPrintCountOfName = useTypeTotalInfo.getMaxPrintCountOfName(printTemplate, 3);
            int maxPrintCountOfCount = useTypeTotalInfo.getMaxPrintCountOfCount();
            int maxPrintCountOfPrice = useTypeTotalInfo.getMaxPrintCountOfPrice();
            int maxPrintCountOfAmount = useTypeTotalInfo.getMaxPrintCountOfAmount();
            // Header row: four labels padded to the same widths as the data rows below, so the
            // columns line up.
            iPrinter.printText(String.format("%s %s %s %s"
                    , PrintUtils.padRight("品项", maxPrintCountOfName)
                    , PrintUtils.padLeft("数量", maxPrintCountOfCount)
                    , PrintUtils.padLeft("单价", maxPrintCountOfPrice)
                    , PrintUtils.padLeft("金额", maxPrintCountOfAmount)
            ));

            // Walks names, then units, then prices, in first-added order; one printed row for each
            // price node.
            for (TotalInfo4Belong belongTotalInfo : useTypeTotalInfo.getBelongInfoList()) {
                Set<Map.Entry<String, TotalInfo4Unit>> unitInfoEntitySetByBelongName = belongTotalInfo.mUnitNameAndInfoMap.entrySet();
                for (Map.Entry<String, TotalInfo4Unit> unitInfoEntity : unitInfoEntitySetByBelongName) {
                    Set<Map.Entry<BigDecimal, TotalInfo4Price>> priceInfoEntitySetByBelongName = unitInfoEntity.getValue().mPriceAndInfoMap.entrySet();
                    for (Map.Entry<BigDecimal, TotalInfo4Price> priceInfoEntity : priceInfoEntitySetByBelongName) {
                        TotalInfo4Price totalInfo4Price = priceInfoEntity.getValue();
                        //没有销售数量，则不打印
                        if (totalInfo4Price.getTotalCount() <= 0) {
                            continue;
                        }

                        //品名超过指定宽度时，单独一行显示
                        if (PrintUtils.getPrintCount(belongTotalInfo.getBelongName()) > maxPrintCountOfName) {
                            iPrinter.printText(belongTotalInfo.getBelongName());
                            iPrinter.printText(String.format("%s %s %s %s"
                                    , PrintUtils.padRight("", maxPrintCountOfName)
                                    , PrintUtils.padLeft(totalInfo4Price.getTotalCount() + unitInfoEntity.getKey(), maxPrintCountOfCount)
                                    , PrintUtils.padLeft(totalInfo4Price.getPriceText(), maxPrintCountOfPrice)
                                    , PrintUtils.padLeft(totalInfo4Price.getTotalAmountText(), maxPrintCountOfAmount)
                            ));
                        } else {
                            iPrinter.printText(String.format("%s %s %s %s"
                                    , PrintUtils.padRight(belongTotalInfo.getBelongName(), maxPrintCountOfName)
                                    , PrintUtils.padLeft(totalInfo4Price.getTotalCount() + unitInfoEntity.getKey(), maxPrintCountOfCount)
                                    , PrintUtils.padLeft(totalInfo4Price.getPriceText(), maxPrintCountOfPrice)
                                    , PrintUtils.padLeft(totalInfo4Price.getTotalAmountText(), maxPrintCountOfAmount)
                            ));
                        }
                    }
                }
            }
            // Subtotal line: per-unit counts padded to the left edge and the total amount to the
            // right, through the template.
            iPrinter.printText(printTemplate.padLeftAndRight("小计数量:" + useTypeTotalInfo.getTotalCountDisplayStringByUnitName(), "金额:" + useTypeTotalInfo.getTotalAmountText()));
        }
    }

    /**
     * Per-use-type node: owns its names and tracks per-unit counts, the total amount and the
     * widest text seen in each numeric column.
     */
    public static class TotalInfo4UseType{
        private final String UseTypeName;
        private final Map<String/*BelongName*/, TotalInfo4Belong> mBelongNameAndInfoMap = new LinkedHashMap<String, TotalInfo4Belong>();
        /** UnitName-count Map */
        private final Map<String, Integer> mUnitNameAndTotalCountMap = new HashMap<String, Integer>();

        /**
         * Column widths in print units. Each setter keeps at least the width of its header label,
         * so a column is never narrower than its header.
         */
        private int MaxPrintCountOfAmount = 0;
        private int MaxPrintCountOfCount = 0;
        private int MaxPrintCountOfPrice = 0;

        /** 总金额 */
        private BigDecimal mTotalAmount = BigDecimal.ZERO;

        public TotalInfo4UseType(String useTypeName)
        {
            this.UseTypeName = useTypeName;
        }

        /**
         * Receives only the amount change from each add2TotalCount call, so the sum matches the
         * current price-times-count totals.
         */
        public void add2TotalAmount(BigDecimal totalAmount) {
            mTotalAmount = mTotalAmount.add(totalAmount);
        }

        public void addCountGroupByUnitName(String unitName, int countToAdd) {
            // Zero and negative counts are ignored here, even though the price node still adds
            // them to its own count.
            if (countToAdd <= 0) {
                return;
            }
            Integer unitTotalCount = mUnitNameAndTotalCountMap.get(unitName);
            if (unitTotalCount == null) {
                unitTotalCount = 0;
            }
            mUnitNameAndTotalCountMap.put(unitName, unitTotalCount + countToAdd);
        }

        /**
         * A live view of the map's values in insertion order, not a snapshot.
         */
        public Collection<TotalInfo4Belong>  getBelongInfoList()
        {
            return mBelongNameAndInfoMap.values();
        }

        public TotalInfo4Belong getByBelongName(String belongName)
        {
            TotalInfo4Belong entity = mBelongNameAndInfoMap.get(belongName);
            if (entity == null) {
                // The new node gets a back-reference to this group so its price nodes can report
                // widths and totals upward.
                entity = new TotalInfo4Belong(this, belongName);
                mBelongNameAndInfoMap.put(belongName, entity);
            }
            return entity;
        }

        public String getUseTypeName() {
            return UseTypeName;
        }

        public boolean isEmpty() {
            return mBelongNameAndInfoMap.isEmpty();
        }

        /** 获取以单位名称汇总的总数量 */
        public String getTotalCountDisplayStringByUnitName() {
            // Formatting is left to ProductUnit, with an empty string as its second argument.
            return String.valueOf(ProductUnit.getTotalUnitAndCountDisplayText(mUnitNameAndTotalCountMap, ""));
        }

        public int getMaxPrintCountOfAmount() {
            return MaxPrintCountOfAmount;
        }

        public void setMaxPrintCountOfAmount(int value) {
            // Callers pass the larger of the old and new width, so the width only grows and is
            // never narrower than the header.
            this.MaxPrintCountOfAmount = Math.max(value, PrintUtils.getPrintCount("金额"));
        }

        public int getMaxPrintCountOfCount() {
            return MaxPrintCountOfCount;
        }

        public void setMaxPrintCountOfCount(int value) {
            this.MaxPrintCountOfCount = Math.max(value, PrintUtils.getPrintCount("数量"));
        }

        /** 品名打印最大数量 */
        public int getMaxPrintCountOfName(VSfaBasePrintTemplate printTemplate,int spaceToHPrint) {
            // For example, a 32-wide line with count 6, price 6, amount 8 and 3 spaces leaves
            // 32-6-6-8-3 = 9 for the name.
            return printTemplate.getMaxCountOfPrintableChars()
                    - getMaxPrintCountOfCount()
                    - getMaxPrintCountOfPrice()
                    - getMaxPrintCountOfAmount()
                    - spaceToHPrint;
        }

        public int getMaxPrintCountOfPrice() {
            return MaxPrintCountOfPrice;
        }

        public void setMaxPrintCountOfPrice(int value) {
            this.MaxPrintCountOfPrice = Math.max(value, PrintUtils.getPrintCount("单价"));
        }

        public String getTotalAmountText() {
            return NumberUtils.getPrice(mTotalAmount);
        }
    }

    /**
     * Name-level node: one unit node per unit name, all sharing the owning use-type group.
     */
    public static class TotalInfo4Belong {
        private final transient TotalInfo4UseType mTotalInfo4UseType;
        private final String BelongName;
        private final Map<String/*UnitName*/, TotalInfo4Unit> mUnitNameAndInfoMap = new LinkedHashMap<String, TotalInfo4Unit>();

        public String getBelongName() {
            return BelongName;
        }

        public TotalInfo4Belong(TotalInfo4UseType totalInfo4UseType,String belongName)
        {
            mTotalInfo4UseType = totalInfo4UseType;
            this.BelongName = belongName;
        }

        public TotalInfo4Unit getByUnitName(String unitName)
        {
            TotalInfo4Unit entity =  mUnitNameAndInfoMap.get(unitName);
            if(entity == null) {
                entity = new TotalInfo4Unit(mTotalInfo4UseType,unitName);
                mUnitNameAndInfoMap.put(unitName,entity);
            }
            return entity;
        }
    }

    /**
     * Unit-level node: one price node per distinct price, keyed by BigDecimal equality, so prices
     * of different scale are separate keys.
     */
    public static class TotalInfo4Unit {
        private final String UnitName;
        private final transient TotalInfo4UseType mTotalInfo4UseType;
        private final Map<BigDecimal/*Price*/, TotalInfo4Price> mPriceAndInfoMap = new LinkedHashMap<BigDecimal, TotalInfo4Price>();
        public TotalInfo4Unit(TotalInfo4UseType totalInfo4UseType,String unitName)
        {
            mTotalInfo4UseType = totalInfo4UseType;
            this.UnitName = unitName;
        }

        public String getUnitName() {
            return UnitName;
        }

        public TotalInfo4Price getByPrice(BigDecimal price)
        {
            TotalInfo4Price entity =  mPriceAndInfoMap.get(price);
            if(entity == null) {
                entity = new TotalInfo4Price(mTotalInfo4UseType,this,price);
                mPriceAndInfoMap.put(price,entity);
            }
            return entity;
        }
    }

    /**
     * 按单价分组的数量和金额统计类
     */
    public static class TotalInfo4Price {
        private final BigDecimal Price;
        private final String PriceText;
        private final transient TotalInfo4Unit mTotalInfo4Unit;
        private final transient TotalInfo4UseType mTotalInfo4UseType;
        private int mTotalCount;//数量
        private String mTotalAmountText; //金额


        public TotalInfo4Price(TotalInfo4UseType totalInfo4UseType,TotalInfo4Unit totalInfo4Unit,BigDecimal price) {
            this.mTotalInfo4Unit = totalInfo4Unit;
            this.Price = price;
            // The price text is formatted once, because the price never changes for this node.
            this.PriceText = NumberUtils.getPrice(Price);
            this.mTotalInfo4UseType = totalInfo4UseType;

            // The price column is widened as soon as the node exists, even if its count later
            // stays zero and the row is not printed.
            this.mTotalInfo4UseType.setMaxPrintCountOfPrice(Math.max(
                    this.mTotalInfo4UseType.getMaxPrintCountOfPrice(),
                    PrintUtils.getPrintCount(this.PriceText)
            ));
        }

        public String getPriceText() {
            return PriceText;
        }

        public int getTotalCount() {
            return mTotalCount;
        }

        public void add2TotalCount(int count)
        {
            // The old count is kept so the amount change can be found after the new total is set.
            int oldTotalCount = mTotalCount;
            mTotalCount = oldTotalCount + count;
            // Counts the addition toward the group's per-unit subtotal, which ignores non-positive
            // counts.
            mTotalInfo4UseType.addCountGroupByUnitName(mTotalInfo4Unit.getUnitName(),count);

            // Width is measured on the whole cell text (count joined with unit name), the same
            // string the print rows pad.
            mTotalInfo4UseType.setMaxPrintCountOfCount(Math.max(mTotalInfo4UseType.getMaxPrintCountOfCount(), PrintUtils.getPrintCount(mTotalCount + mTotalInfo4Unit.getUnitName())));

            // The amount is recomputed from scratch as price times the new count rather than
            // summed, so the shown text always equals price times count.
            BigDecimal newTotalAmount = Price.multiply(BigDecimal.valueOf(mTotalCount));
            mTotalAmountText  = NumberUtils.getPrice(newTotalAmount);
            //只累加本次新增的金额
            mTotalInfo4UseType.add2TotalAmount(newTotalAmount.subtract(Price.multiply(BigDecimal.valueOf(oldTotalCount))));
            // The amount column is widened when the new total text is longer than any seen before.
            mTotalInfo4UseType.setMaxPrintCountOfAmount(Math.max( mTotalInfo4UseType.getMaxPrintCountOfAmount(), PrintUtils.getPrintCount(mTotalAmountText)));
        }

        /** 总金额 */
        public String getTotalAmountText() {
            // Null until the first add2TotalCount call on this node.
            return mTotalAmountText;
        }
    }
}
