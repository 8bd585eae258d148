/*
 * A view model for one row of the must-sell difference table: a header, an item row or a footer.
 * Item rows hold text values, and their getters format those values for display. The difference
 * getters parse the visit value and the standard value, subtract them, and wrap the result in
 * green or red HTML text. newFootLine totals the scores of the rows passed to it.
 */
package net.fentalio.vsfa.v126v.must_sell;

import android.text.Html;

import java.math.BigDecimal;
import java.util.List;

import net.fentalio.framework.utils.NumberFormatUtils;
import net.fentalio.framework.utils.Utils;

public class MustSellItemStandard4TableRowVM {
    private CharSequence m项目名称;
    private CharSequence m标准数量;
    private CharSequence m标准得分;
    private CharSequence m本次数量;
    private CharSequence m本次得分;

    public String getItemCode() {
        return mItemCode;
    }

    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    private String mItemCode;

    private boolean isTheHeadLine;

    public boolean isTheFootLine() {
        return isTheFootLine;
    }

    public boolean isTheHeadLine() {
        return isTheHeadLine;
    }

    private boolean isTheFootLine;
    /**
     * Rounds a score with SCORE_SCALE, the same scale save2db uses for scores.
     */
    private static CharSequence NumberFormatUtils_getScore(Object value)
    {
        return NumberFormatUtils.getRoundPoint(value, MustSellDiffInfoModel.SCORE_SCALE);
    }

    /**
     * The visit score minus the standard score; only a positive result is green, so zero and
     * negative results are red. For example, 8 − 10 gives −2 in red.
     */
    public CharSequence get差异得分() {
        BigDecimal value = Utils.obj2BigDecimal(m本次得分).subtract(Utils.obj2BigDecimal(m标准得分));
        if(value.compareTo(BigDecimal.ZERO)>0) {
            return Html.fromHtml(String.format("<font color=\"green\">%s</font>", NumberFormatUtils_getScore(value)));
        } else {
            return Html.fromHtml(String.format("<font color=\"red\">%s</font>", NumberFormatUtils_getScore(value)));
        }
    }

    /**
     * Like get差异得分, but formatted with NumberFormatUtils.getInt instead of the score scale; 5 − 3
     * gives 2 in green.
     */
    public CharSequence get差异数量() {
        BigDecimal value = Utils.obj2BigDecimal(m本次数量).subtract(Utils.obj2BigDecimal(m标准数量));
        if(value.compareTo(BigDecimal.ZERO)>0) {
            return Html.fromHtml(String.format("<font color=\"green\">%s</font>", NumberFormatUtils.getInt(value)));
        } else {
            return Html.fromHtml(String.format("<font color=\"red\">%s</font>", NumberFormatUtils.getInt(value)));
        }
    }

    public CharSequence get本次得分() {
        return NumberFormatUtils_getScore(m本次得分);
    }

    public void set本次得分(CharSequence 本次得分) {
        m本次得分 = 本次得分;
    }

   public CharSequence get本次数量() {
        // Only item code "01" shows its visit count through getInt; every other item uses
        // COUNT_SCALE.
        if("01".equals(getItemCode())) {
            return NumberFormatUtils.getInt(m本次数量);
        }
        return NumberFormatUtils.getRoundPoint(m本次数量,MustSellDiffInfoModel.COUNT_SCALE);
    }

    public void set本次数量(CharSequence 本次数量) {
        m本次数量 = 本次数量;
    }

    public CharSequence get标准数量() {
        return NumberFormatUtils.getInt(m标准数量);
    }

    public void set标准数量(CharSequence 标准数量) {
        m标准数量 = 标准数量;
    }

    public CharSequence get项目名称() {
        return m项目名称;
    }

    public void set项目名称(CharSequence 项目名称) {
        m项目名称 = 项目名称;
    }

    public static MustSellItemStandard4TableRowVM newHeadLine() {
        MustSellItemStandard4TableRowVM newFootLine = new MustSellItemStandard4TableRowVM();
        newFootLine.isTheHeadLine = true;
        return newFootLine;
    }

    /**
     * Adds up get本次得分 of every row in the list passed in. The model calls it with the header and
     * item rows before the footer is appended. The total is stored already formatted as the
     * footer's 本次得分.
     */
    public static MustSellItemStandard4TableRowVM newFootLine(List<MustSellItemStandard4TableRowVM> result) {
        BigDecimal score = BigDecimal.ZERO;
        for (MustSellItemStandard4TableRowVM vm:result) {
            score = score.add(Utils.obj2BigDecimal(vm.get本次得分()));
        }
        MustSellItemStandard4TableRowVM newFootLine = new MustSellItemStandard4TableRowVM();
        newFootLine.isTheFootLine = true;
        newFootLine.set本次得分(NumberFormatUtils_getScore(score));
        return newFootLine;
    }

    public void set标准得分(CharSequence standardScore) {
        m标准得分 = standardScore;
    }
}
