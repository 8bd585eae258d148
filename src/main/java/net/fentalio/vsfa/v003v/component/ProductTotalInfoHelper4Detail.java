/*
 * Sums planned and actual quantities per product category and per unit, then turns them into
 * styled text for a popup list, a one-line total and a receipt printout. Callers feed rows through
 * addCountByProductIdAndUnitName, which looks up each product's belong name and adds to four maps.
 * The TotalInfo row list and the total string are built lazily from those maps on first read and
 * cached until clear(). Units are ordered by the class's own compare, which reads each unit's
 * highest PackageLevel from the product table. TotalInfo4Print takes a snapshot of the rows and
 * lays them out in fixed-width columns for an IPrinter.
 */
package net.fentalio.vsfa.v003v.component;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.Runnable1;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.ProductPinLeiOrFenLeiEntity;
import net.fentalio.vsfa.v007v.print.VSfaBasePrintTemplate;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class ProductTotalInfoHelper4Detail implements Comparator<String>
{
    /**
     * Every unit in the row text gets one of these labels as a prefix; the print code strips them
     * again so that the column headers carry the meaning instead.
     */
    private static final String LABEL_PLAN_COUNT = "计划:";
    private static final String LABEL_ACTUAL_COUNT = "实际:";

    /**
     * Snapshot of the category rows and the total line that printNow lays out as a table;
     * getPrintInfo fills both fields.
     */
    public static class TotalInfo4Print
    {
        public String TotalPlanCountAndActualCount;
        public final List<TotalInfo> DetailList = new ArrayList<>();
        public void addAllDetailList(List<TotalInfo> totalInfoListByBelongName)
        {
            // Null or empty input leaves DetailList unchanged, so it never holds null from here.
            if(totalInfoListByBelongName == null || totalInfoListByBelongName.isEmpty())
            {
                return;
            }
            DetailList.addAll(totalInfoListByBelongName);
        }

        /**
         * Single-count layout: a header row, then one row per entry with the plan label removed,
         * e.g. "计划:2箱计划:3瓶" printed as "2箱3瓶", right-aligned in maxPlanLength. A name wider than
         * maxTitleLength gets its own line, and its count follows under a blank title cell so the
         * columns stay aligned.
         */
        private void printNow(IPrinter printer, String formatTemplate, int maxTitleLength, int maxPlanLength) throws Exception
        {
            printer.printText(String.format(formatTemplate, PrintUtils.padRight("品项", maxTitleLength), PrintUtils.padLeft("数量", maxPlanLength)));
            for(TotalInfo data : DetailList)
            {
                String name = String.valueOf(data.getName());
                if(PrintUtils.getPrintCount(name) > maxTitleLength)
                {
                    printer.printText(name);
                    printer.printText(String.format(formatTemplate,
                            PrintUtils.padRight("", maxTitleLength),
                            PrintUtils.padLeft(String.valueOf(data.getCount()).replace(LABEL_PLAN_COUNT, ""), maxPlanLength)));
                }
                else
                {
                    printer.printText(String.format(formatTemplate,
                            PrintUtils.padRight(name, maxTitleLength),
                            PrintUtils.padLeft(String.valueOf(data.getCount()).replace(LABEL_PLAN_COUNT, ""), maxPlanLength)));
                }
            }
        }
        /**
         * Works in two passes: it first measures the widest plan and actual cells, starting from
         * the header widths so the headers always fit, then prints. An empty DetailList prints
         * nothing, not even the bold line or the total.
         */
        public void printNow(VSfaBasePrintTemplate printTemplate, IPrinter printer) throws Exception
        {
            if(DetailList.isEmpty())
            {
                return;
            }
            int maxPlanCountLength = PrintUtils.getPrintCount( "计划");
            int maxActualCountLength = PrintUtils.getPrintCount( "实际");
            boolean hasActualCount = false;
            for(TotalInfo data : DetailList)
            {
                int length = PrintUtils.getPrintCount( String.valueOf(data.getCount()).replace(LABEL_PLAN_COUNT, ""));
                if(length > maxPlanCountLength)
                {
                    maxPlanCountLength = length;
                }
                // One non-empty actual count in any entry switches the whole table to three
                // columns.
                if(data.getActualCount() != null && data.getActualCount().length() > 0)
                {
                    hasActualCount = true;
                    length = PrintUtils.getPrintCount( String.valueOf(data.getActualCount()).replace(LABEL_ACTUAL_COUNT, ""));
                    if(length > maxActualCountLength)
                    {
                        maxActualCountLength = length;
                    }
                }
            }
            String formatTemplate = hasActualCount ? "%s %s %s" : "%s %s";
            // The title width is what remains of the line after the count columns and their
            // single-space separators. Example: with 32 printable chars, plan width 6 and actual
            // width 4, the title width is 32-6-2-4 = 20.
            int maxTitleLength = hasActualCount ? printTemplate.getMaxCountOfPrintableChars()-maxPlanCountLength-2-maxActualCountLength
                    :printTemplate.getMaxCountOfPrintableChars()-maxPlanCountLength-1;
            printTemplate.printBoldLine(printer);
            if(!hasActualCount)
            {
                printNow(printer, formatTemplate, maxTitleLength, maxPlanCountLength);
            }
            else
            {
                printNowWithActualCount(printer, formatTemplate, maxTitleLength, maxPlanCountLength, maxActualCountLength);
            }
            // The total line is printed unpadded after the table and keeps its labels, unlike the
            // cells.
            printer.printText(String.format("合计数量:%s", TotalPlanCountAndActualCount));
        }

        /**
         * Same layout as the single-count printNow with a right-aligned actual column added; both
         * count cells lose their label prefix before padding.
         */
        private void printNowWithActualCount(IPrinter printer, String formatTemplate, int maxTitleLength, int maxPlanLength, int maxActualLength) throws Exception
        {
            printer.printText(String.format(formatTemplate,
                    PrintUtils.padRight("品项", maxTitleLength),
                    PrintUtils.padLeft("计划", maxPlanLength),
                    PrintUtils.padLeft("实际", maxActualLength)));
            for(TotalInfo data : DetailList)
            {
                String name = String.valueOf(data.getName());
                if(PrintUtils.getPrintCount(name) > maxTitleLength)
                {
                    printer.printText(name);
                    printer.printText(String.format(formatTemplate,
                            PrintUtils.padRight( "", maxTitleLength),
                            PrintUtils.padLeft(String.valueOf(data.getCount()).replace(LABEL_PLAN_COUNT, ""), maxPlanLength),
                            PrintUtils.padLeft(String.valueOf(data.getActualCount()).replace(LABEL_ACTUAL_COUNT, ""), maxActualLength)));
                }
                else
                {
                    printer.printText(String.format(formatTemplate,
                            PrintUtils.padRight(name, maxTitleLength),
                            PrintUtils.padLeft(String.valueOf(data.getCount()).replace(LABEL_PLAN_COUNT, ""), maxPlanLength),
                            PrintUtils.padLeft(String.valueOf(data.getActualCount()).replace(LABEL_ACTUAL_COUNT, ""), maxActualLength)));
                }
            }
        }
    }

    /**
     * One display row: a category name plus the styled plan and actual text that refreshTotalInfo
     * builds.
     */
    public static class TotalInfo
    {
        private CharSequence mName;
        private CharSequence mCount;
        private CharSequence mActualCount;

        public CharSequence getActualCount()
        {
            return mActualCount;
        }

        public void setActualCount(CharSequence actualCount)
        {
            mActualCount = actualCount;
        }

        public CharSequence getCount()
        {
            return mCount;
        }

        public void setCount(CharSequence count)
        {
            mCount = count;
        }

        public CharSequence getName()
        {
            return mName;
        }

        public void setName(CharSequence name)
        {
            mName = name;
        }
    }

    /**
     * Maps each unit name to the highest PackageLevel found for it; it is loaded on the first
     * compare and kept for the helper's lifetime, clear() included.
     */
    private transient Map<String, String> UnitNameAndPackageLevelMap;
    /**
     * Maps category (belong name) to unit to summed planned count. LinkedHashMap keeps categories
     * in the order their first product was added, which is the row order that is shown and
     * printed.
     */
    private final Map<String, Map<String, Integer>> mBelongNameAndTotalCountMap = new LinkedHashMap<>();
    /**
     * Same shape as the planned map, but it sums actual counts; the same keys are added to it at
     * the same time as the planned map.
     */
    private final Map<String, Map<String, Integer>> mBelongNameAndTotalActualCountMap = new LinkedHashMap<>();
    /**
     * Per-unit totals across all categories; HashMap order does not matter because the keys are
     * sorted before display.
     */
    private final Map<String, Integer> mTotalUnitNameAndActualCountMap = new HashMap<>();
    private final Map<String, Integer> mTotalUnitNameAndCountMap = new HashMap<>();
    /**
     * Cached rows; an empty list means they have not been built yet.
     */
    private final List<TotalInfo> mTotalInfoListByBelongName = new ArrayList<>();
    /**
     * Cached total line; null means it has not been built yet.
     */
    private CharSequence mTotalCountDisplayStringByUnitName;
    private transient BasePopupWindow4List<TotalInfo> mTotalCountDetailPopupWindow;
    /**
     * 自动从数据库获取品项所属名称
     * @param productId 品项
     * @param unitName 单位
     * @param count 订货量
     * @param actualCount 确认量
     */
    public void addCountByProductIdAndUnitName(String productId, String unitName, int count, int actualCount)
    {
        // Runs one DAO lookup per call. All four maps get the same unitName, so each category and
        // unit with a plan entry also has an actual entry. The cached row list and total string
        // are not rebuilt here, so add every row before the first read, or call clear() and add
        // again.
        String belongName = getPinLeiDAO().getBelongNameByProductId(productId);
        Map<String, Integer> belongAndUnitNameAndTotalCountMap = mBelongNameAndTotalCountMap.get(belongName);
        if(belongAndUnitNameAndTotalCountMap == null){
            belongAndUnitNameAndTotalCountMap = new HashMap<>();
            mBelongNameAndTotalCountMap.put(belongName, belongAndUnitNameAndTotalCountMap);
        }
        Integer countSum = belongAndUnitNameAndTotalCountMap.get(unitName);
        if(countSum == null) countSum = 0;
        countSum += count;
        belongAndUnitNameAndTotalCountMap.put(unitName, countSum);

        belongAndUnitNameAndTotalCountMap = mBelongNameAndTotalActualCountMap.get(belongName);
        if(belongAndUnitNameAndTotalCountMap == null)
        {
            belongAndUnitNameAndTotalCountMap = new HashMap<>();
            mBelongNameAndTotalActualCountMap.put(belongName, belongAndUnitNameAndTotalCountMap);
        }
        Integer actualCountSum = belongAndUnitNameAndTotalCountMap.get(unitName);
        if(actualCountSum == null) actualCountSum = 0;
        actualCountSum += actualCount;
        belongAndUnitNameAndTotalCountMap.put(unitName, actualCountSum);

        countSum = mTotalUnitNameAndCountMap.get(unitName);
        if(countSum == null) countSum = 0;
        countSum += count;
        mTotalUnitNameAndCountMap.put(unitName, countSum);

        actualCountSum = mTotalUnitNameAndActualCountMap.get(unitName);
        if(actualCountSum == null) actualCountSum = 0;
        actualCountSum += actualCount;
        mTotalUnitNameAndActualCountMap.put(unitName, actualCountSum);

    }

    public void clear()
    {
        // Resets the sums and both caches; the popup, the DAO and the unit level map are kept.
        mTotalInfoListByBelongName.clear();
        mBelongNameAndTotalCountMap.clear();
        mBelongNameAndTotalActualCountMap.clear();
        mTotalUnitNameAndActualCountMap.clear();
        mTotalUnitNameAndCountMap.clear();
        mTotalCountDisplayStringByUnitName = null;
    }

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.<p>
     * <p>
     * In the foregoing description, the notation
     * {@code sgn(}<i>expression</i>{@code )} designates the mathematical
     * <i>signum</i> function, which is defined to return one of {@code -1},
     * {@code 0}, or {@code 1} according to whether the value of
     * <i>expression</i> is negative, zero, or positive, respectively.<p>
     * <p>
     * The implementor must ensure that {@code sgn(compare(x, y)) ==
     * -sgn(compare(y, x))} for all {@code x} and {@code y}.  (This
     * implies that {@code compare(x, y)} must throw an exception if and only
     * if {@code compare(y, x)} throws an exception.)<p>
     * <p>
     * The implementor must also ensure that the relation is transitive:
     * {@code ((compare(x, y)>0) && (compare(y, z)>0))} implies
     * {@code compare(x, z)>0}.<p>
     * <p>
     * Finally, the implementor must ensure that {@code compare(x, y)==0}
     * implies that {@code sgn(compare(x, z))==sgn(compare(y, z))} for all
     * {@code z}.<p>
     * <p>
     * It is generally the case, but <i>not</i> strictly required that
     * {@code (compare(x, y)==0) == (x.equals(y))}.  Generally speaking,
     * any comparator that violates this condition should clearly indicate
     * this fact.  The recommended language is "Note: this comparator
     * imposes orderings that are inconsistent with equals."
     *
     * @param lhs the first object to be compared.
     * @param rhs the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     * @throws NullPointerException if an argument is null and this
     *                              comparator does not permit null arguments
     * @throws ClassCastException   if the arguments' types prevent them from
     *                              being compared by this comparator.
     */
    @Override
    public int compare(String lhs, String rhs)
    {
        // Orders units by descending PackageLevel and falls back to plain string order on equal
        // levels. Example: with level 3 for 箱 and 1 for 瓶, Integer.compare(1, 3) = -1, so 箱 sorts
        // first.
        int lhs_index = Utils.obj2int(getUnitNameAndPackageLevelMap().get(lhs));
        int rhs_index = Utils.obj2int(getUnitNameAndPackageLevelMap().get(rhs));
        return lhs_index == rhs_index ? lhs.compareTo(rhs) : Integer.compare(rhs_index, lhs_index);
    }

    public ProductPinLeiOrFenLeiEntity.Dao getPinLeiDAO()
    {
        // Created on first use with the application instance and then reused.
        if(mPinLeiDAO == null)
        {
            mPinLeiDAO = new ProductPinLeiOrFenLeiEntity.Dao(VSfaApplication.getInstance());
        }
        return mPinLeiDAO;
    }

    public TotalInfo4Print getPrintInfo()
    {
        TotalInfo4Print result = new TotalInfo4Print();
        result.addAllDetailList(getTotalInfoListByBelongName());
        // Reading this builds and caches the total string if needed; toString drops the HTML
        // styling, so the printed total is plain text.
        result.TotalPlanCountAndActualCount = getTotalCountDisplayStringByUnitName().toString();
        return result;
    }

    public CharSequence getTotalCountDisplayStringByUnitName()
    {
        // Cached after the first build; only clear() resets it.
        if(mTotalCountDisplayStringByUnitName != null) return mTotalCountDisplayStringByUnitName;
        StringBuilder sb = new StringBuilder();
        // The plan label is always emitted, even when every planned total is zero.
        sb.append("<font color='#323232'>").append(" ").append(LABEL_PLAN_COUNT).append("</font>");
        List<String> units = new ArrayList<>(mTotalUnitNameAndCountMap.keySet());
        Collections.sort(units, this);

        for (String unit : units)
        {
            Integer total = mTotalUnitNameAndCountMap.get(unit);
            // Units whose total is zero are left out entirely.
            if(total==null || total==0) continue;
            sb.append(String.format("<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(total), unit));
        }

        units = new ArrayList<>(mTotalUnitNameAndActualCountMap.keySet());
        Collections.sort(units, this);
        boolean isFirst = true;
        for (String unit : units)
        {
            // The actual label is added once, before the first unit, whenever the actual map has
            // any unit, even if every actual total is zero and no amount follows it.
            if(isFirst){
                sb.append("<font color='#323232'>").append(" ").append(LABEL_ACTUAL_COUNT).append("</font>");
                isFirst = false;
            }
            Integer total = mTotalUnitNameAndActualCountMap.get(unit);
            if(total==null || total==0) continue;
            sb.append(String.format("<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(total), unit));
        }
        return mTotalCountDisplayStringByUnitName = Html.fromHtml(sb.toString());
    }

    public List<TotalInfo> getTotalInfoListByBelongName()
    {
        // An empty list triggers a rebuild, so with no data the empty maps are scanned again on
        // every call.
        if(mTotalInfoListByBelongName.size() == 0)
        {
            refreshTotalInfo();
        }
        return mTotalInfoListByBelongName;
    }

    private Map<String, String> getUnitNameAndPackageLevelMap()
    {
        if(UnitNameAndPackageLevelMap == null)
        {
            // Returns one row per unit with its highest PackageLevel, which compare uses as the
            // sort key.
            UnitNameAndPackageLevelMap = DBHelper.getStringMap(DBHelper.getCursorByArgs(
                    "select distinct ProductUnit, max(PackageLevel)\n"+
                            "from MS06_Product\n"+
                            "group by ProductUnit;", new String[0]));
        }
        return UnitNameAndPackageLevelMap;
    }

    public void hideTotalCountDetailView()
    {
        // Dismisses only a popup that exists and is showing; otherwise it does nothing.
        if(mTotalCountDetailPopupWindow != null && mTotalCountDetailPopupWindow.isShowing())
        {
            mTotalCountDetailPopupWindow.dismiss();
        }
    }

    private transient ProductPinLeiOrFenLeiEntity.Dao mPinLeiDAO;

    private void refreshTotalInfo()
    {
        StringBuilder countSB = new StringBuilder();
        StringBuilder actualCountSB = new StringBuilder();
        for (Map.Entry<String, Map<String, Integer>> entry : mBelongNameAndTotalCountMap.entrySet())
        {
            String belongName = entry.getKey();
            Map<String, Integer> unitNameAndTotalCountMap = entry.getValue();
            Map<String, Integer> unitNameAndTotalActualCountMap = mBelongNameAndTotalActualCountMap.get(belongName);
            // The builders are reused across categories, so they are emptied here to keep one
            // category's text out of the next.
            countSB.delete(0, countSB.length());
            actualCountSB.delete(0, actualCountSB.length());
            List<String> units = new ArrayList<>(unitNameAndTotalCountMap.keySet());
            Collections.sort(units, ProductTotalInfoHelper4Detail.this);
            for(String unit : units)
            {
                Integer count = unitNameAndTotalCountMap.get(unit);
                Integer total = unitNameAndTotalActualCountMap == null ? null : unitNameAndTotalActualCountMap.get(unit);
                // A unit is shown if either sum is non-zero. Both cells then get that unit even
                // when one side is zero, so plan and actual list the same units in the same order.
                // Each unit carries its own label, e.g. 计划:2箱计划:3瓶.
                if((count != null && count != 0) || (total!= null && total != 0))
                {
                    countSB.append(String.format("%3$s<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(count), unit, LABEL_PLAN_COUNT));
                    actualCountSB.append(String.format("%3$s<font color='#323232'><b>%1$s</b></font><font color='#787878'>%2$s</font>", NumberUtils.getInt(total), unit, LABEL_ACTUAL_COUNT));
                }
            }
            // A category whose units are all zero still gets a row, with empty count text.
            TotalInfo totalInfo = new TotalInfo();
            totalInfo.setName(belongName);
            totalInfo.setCount(Html.fromHtml(countSB.toString()));
            totalInfo.setActualCount(Html.fromHtml(actualCountSB.toString()));
            mTotalInfoListByBelongName.add(totalInfo);
        }
    }

    public void showPrintMenu(Context context, final Runnable1<ProductTotalInfoHelper4Detail> runnable1)
    {
        // Offers a detail print or a category-summary print. The callback gets null for the detail
        // choice and this helper for the summary choice, so it must handle null.
        List<KeyValueEntity> list = Arrays.asList(
                new KeyValueEntity("0", "按“清单明细”打印"),
                new KeyValueEntity("1", "按“品项汇总”打印"));

        MessageUtils.showSingleChoiceListDialog(context, list, (item)->{
            // Dismissing the dialog without a choice calls nothing.
            if(item == null) return ;
            String key = item.getKey();
            switch (key)
            {
                case "0":
                    runnable1.run(null);
                    break;
                case "1":
                    runnable1.run(ProductTotalInfoHelper4Detail.this);
                    break;
            }
        });
    }

    public void showTotalCountDetailView(Activity context, View popupAnchorView, View popupParentView, PopupWindow.OnDismissListener onDismissListener)
    {
        // The popup, its adapter and the dismiss listener are set only on the first call; later
        // calls reuse them, so an onDismissListener passed later is not applied.
        if(mTotalCountDetailPopupWindow == null){
            mTotalCountDetailPopupWindow = new BasePopupWindow4List<>(context);
            mTotalCountDetailPopupWindow.setOnDismissListener(onDismissListener);
            mTotalCountDetailPopupWindow.setListAdapter(new BaseAdapterEx3<TotalInfo>(context, R.layout.total_count_detail_item_4_loading)
            {
                @Override
                public void convertView(ViewHolder viewHolder, TotalInfo entity)
                {
                    viewHolder.getTextView(R.id.txvName).setText(entity.getName());
                    viewHolder.getTextView(R.id.txvPlanCount).setText(entity.getCount());
                    viewHolder.getTextView(R.id.txvCount).setText(entity.getActualCount());
                }
            });
        }

        // Items are set again on every show, so rows rebuilt after clear() and new adds appear.
        mTotalCountDetailPopupWindow.setListItems(getTotalInfoListByBelongName());
        mTotalCountDetailPopupWindow.showAsDropDown(popupAnchorView, popupParentView);
    }
}
