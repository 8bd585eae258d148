/*
 * Holds one date entry (Date, Index) of a fee item and resolves its allowed maximum count from the
 * parent view model's settings.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import java.math.BigDecimal;

import net.fentalio.framework.utils.Utils;

public class DuiXianEntity {

    String Date;
    int Index;
    private final FeeSpecialAddFeeItemViewModel mRequireDataModel;

    public DuiXianEntity(FeeSpecialAddFeeItemViewModel parentItemViewModel) {
        this.mRequireDataModel = parentItemViewModel;
    }

    /**
     * Uses the configured count for Date, capped by the fee item's standard maximum when that
     * maximum is positive. Example: config 12 with standard 10 gives 10; config 12 with standard 0
     * gives 12.
     */
    public BigDecimal getMaxCount()
    {
        BigDecimal maxCountInConfig = Utils.obj2BigDecimal(mRequireDataModel.mSelectedDuiXianMonthAndStandardCountValueMap.get(Date),0.0);
        return mRequireDataModel.mSelectedFeeItemStandardMaxCount > 0 && maxCountInConfig.doubleValue() > mRequireDataModel.mSelectedFeeItemStandardMaxCount ?
                BigDecimal.valueOf(mRequireDataModel.mSelectedFeeItemStandardMaxCount) :
                maxCountInConfig;
    }
}
