package net.fentalio.vsfa.v113v.fee.jmlyp.special;

/**
 * The tab of one fee item of a saved exclusive fee: the add tab over the edit model, whose
 * getNewOrCachedFeeAgreement gives the item's view model filled from the saved agreement
 * (FeeSpecialEditFeeItemViewModel).
 */
public class FeeSpecialEditFeeItemFragment extends FeeSpecialAddFeeItemFragment {
}
