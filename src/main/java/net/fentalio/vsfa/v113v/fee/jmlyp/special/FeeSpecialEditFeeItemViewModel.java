/*
 * Prefills a fee item view model from the stored agreement of one fee item so it can be edited.
 * The constructor finds that agreement, then copies its number, dates and remark, the detail row's
 * count, placement and remark, its asset numbers and its monthly redemption plan into the fields
 * inherited from the add view model. Its duplicate check also passes the agreement's ID.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import java.text.ParseException;
import java.util.List;

import net.fentalio.framework.db.KeyValueEntity;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v002v.entity.SCM04_LesseeKey;
import net.fentalio.vsfa.v003v.component.NLevelRecyclerTreeView;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.MS177_FeeProductEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;
import net.fentalio.vsfa.v113v.fee.TS70_FeeExChangeDtlEntity;
import net.fentalio.vsfa.v120v.asset.MS184_AssetEntity;

public class FeeSpecialEditFeeItemViewModel extends FeeSpecialAddFeeItemViewModel {

    /**
     * Null only when the fee item had no stored agreement; in that case the constructor returns
     * early and no other field is prefilled.
     */
    private final String mMS174Id;

    public FeeSpecialEditFeeItemViewModel(FeeSpecialEditModel model, MS175_FeeItemEntity selectedFeeItem) {
        super(model, selectedFeeItem);
        MS174_FeeAgreementEntity ms174AgreementEntity = model.getMS174ByFeeItemId(selectedFeeItem.getTID());
        mMS174Id = ms174AgreementEntity == null?null: ms174AgreementEntity.getTID();
        if (ms174AgreementEntity == null) {
            return;
        }
        mFeeNumber = ms174AgreementEntity.getFeeNumber();
        // If parsing fails, a warning is logged and the later fields still load; the end date is
        // not parsed when the start date fails.
        try {
            mFeeStartDateAsCalendar = VSfaInnerClock.parseDBDateTimeAsCalendar(ms174AgreementEntity.getStartDate());
            mFeeEndDateAsCalendar = VSfaInnerClock.parseDBDateTimeAsCalendar(ms174AgreementEntity.getEndDate());
        } catch (ParseException e) {
            LogEx.w(getClass().getSimpleName(), "时间转换错误", "MS175.TID=", selectedFeeItem.getTID(), "StartDate=", ms174AgreementEntity.getStartDate(), "EndDate=", ms174AgreementEntity.getEndDate(), e);
        }
        mRemark = ms174AgreementEntity.getRemark();

        {
            TS68_FeeAgreementDtlEntity ts68_feeAgreementDtlEntity = model.getTs68ByMS174Id(mMS174Id);
            if(ts68_feeAgreementDtlEntity !=null) {
                mFeeItemIdAndCountValueMap.put(selectedFeeItem.getTID(), ts68_feeAgreementDtlEntity.getCount());
                // The placement key is stored together with its label, looked up in the "C254" key
                // list.
                mFeeItemIdAndPositionInfoValueMap.put(selectedFeeItem.getTID(),
                        new KeyValueEntity(ts68_feeAgreementDtlEntity.getPlaceInfo(),SCM04_LesseeKey.getKeyValues("C254").get(ts68_feeAgreementDtlEntity.getPlaceInfo())));
                mFeeItemIdAndRemarkValueMap.put(selectedFeeItem.getTID(), ts68_feeAgreementDtlEntity.getRemark());
            }
        }

        {
            MS184_AssetEntity.DAO dao = new MS184_AssetEntity.DAO(VSfaApplication.getInstance());
            List<MS184_AssetEntity> assetEntityList = dao.getItems(mMS174Id, true);
            for (MS184_AssetEntity entity : assetEntityList) {
                mIsTheNewAsset = "1".equals(entity.getF01());
                // Asset numbers are appended to the list inherited from the add view model.
                mAssetCodeList.add(entity.getAssetNumber());
            }
        }

        List<TS70_FeeExChangeDtlEntity> ts70_feeExChangeDtlEntityList = model.getTs70ListByMS174Id(mMS174Id);
        if(ts70_feeExChangeDtlEntityList !=null && ts70_feeExChangeDtlEntityList.size()>0) {
            int index = 1;
            for (TS70_FeeExChangeDtlEntity exChangeDtlPo : ts70_feeExChangeDtlEntityList) {
                // Only the first row whose product ID matches a product tree node sets the
                // selected product; once one is selected, later rows skip the search.
                if(mSelectedDuiXianProductList.isEmpty()) {
                    for (NLevelRecyclerTreeView.NLevelTreeNode nLevelTreeNode : model.getDuiXianProductItemList()) {
                        if (((MS177_FeeProductEntity) nLevelTreeNode.getTag()).getTID().equals(exChangeDtlPo.getFeeProductID())) {
                            mSelectedDuiXianProductList.add(nLevelTreeNode);
                            break;
                        }
                    }
                }
                DuiXianEntity item = new DuiXianEntity(this);
                // Month IDs in yyyyMM form become yyyy-MM keys: characters 0 to 3, a hyphen, then
                // characters 4 and 5.
                String ym = exChangeDtlPo.getMonthID().substring(0, 4) + "-" + exChangeDtlPo.getMonthID().substring(4, 6);
                // Plan entries are numbered from 1 in row order; a repeated month adds another
                // entry but overwrites that month's counts in the maps.
                item.Index = index;
                item.Date = ym;
                mDuiXianPlanList.add(item);
                mSelectedDuiXianMonthAndCountValueMap.put(ym, exChangeDtlPo.getCount());
                mSelectedDuiXianMonthAndStandardCountValueMap.put(ym, exChangeDtlPo.getStandardCount());
                index++;
            }
        }
    }

    @Override
    protected boolean isHadTheSameItemInValidDate(final String assetCodeIns, final String fillLesseeCustomerID, final String startDate, final String endDate, String customerID) {
        // Runs the same check as the add flow plus this agreement's ID, which is null only when no
        // stored agreement was found.
        return MS175_FeeItemEntity.DAO.isHadTheSameItemInValidDateForJMLYP(assetCodeIns,fillLesseeCustomerID,startDate,endDate,customerID,mMS174Id);
    }
}
