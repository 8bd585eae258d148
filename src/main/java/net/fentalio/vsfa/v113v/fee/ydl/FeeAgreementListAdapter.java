/*
 * Fills each row of the fee agreement list: the fee number, optionally with the customer name; the
 * start and end dates reformatted from the database format; the names of the agreement's detail
 * items; and the sum of their counts. The details are loaded from the DAO by header TID the first
 * time a row is bound. They are then kept in a map for the adapter's lifetime, so later bindings
 * do not query again and do not see details changed after that first load.
 */
package net.fentalio.vsfa.v113v.fee.ydl;

import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentalio.framework.AvoidOnActivityResultStarter;
import net.fentalio.framework.BaseAdapterEx3;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;
import net.fentalio.vsfa.v008v.utils.NumberUtils;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;

public class FeeAgreementListAdapter extends BaseAdapterEx3<MS174_FeeAgreementEntity> {
    private final AvoidOnActivityResultStarter mStarter;
    private final TS68_FeeAgreementDtlEntity.DAO ts68dao;
    private final boolean mIsNeedShowCustomerName;
    private final String mWorkRecordId;
    /**
     * Keyed by header TID. A null DAO result is stored as null, so that header is queried again on
     * its next binding.
     */
    protected final Map<String, List<TS68_FeeAgreementDtlEntity>> mMS174IdAndTS68EntityListMap = new HashMap<String, List<TS68_FeeAgreementDtlEntity>>();

    public FeeAgreementListAdapter(AvoidOnActivityResultStarter starter, boolean isNeedShowCustomerName, String workRecordId) {
        super(starter.getContext(), R.layout.work_fee_list_item4ydl, null);
        this.mStarter = starter;
        this.mIsNeedShowCustomerName = isNeedShowCustomerName;
        this.mWorkRecordId = workRecordId;
        this.ts68dao = new TS68_FeeAgreementDtlEntity.DAO(mContext);
    }

    @Override
    public void convertView(ViewHolder holder, MS174_FeeAgreementEntity itemData) {
        TextView txvFeeNumber = holder.getTextView(R.id.txvFeeNumber);
        // For example, customer "A" with fee number "N1" is shown as "A(N1)" when customer names
        // are enabled.
        txvFeeNumber.setText(mIsNeedShowCustomerName ? String.format("%s(%s)", itemData.getCustomerName(), itemData.getFeeNumber()) : itemData.getFeeNumber());
        holder.getTextView(R.id.txvFeeDate).setText(String.format("%s~%s", VSfaInnerClock.getNewPatternFromDBDateTime(itemData.getStartDate(), "yyyy年MM月dd日"), VSfaInnerClock.getNewPatternFromDBDateTime(itemData.getEndDate(), "yyyy年MM月dd日")));
        StringBuilder sbFeeItemAndCount = new StringBuilder();
        int feeItemTotalCount = 0;
        List<TS68_FeeAgreementDtlEntity> ts68List = mMS174IdAndTS68EntityListMap.get(itemData.getTID());
        if (ts68List == null) {
            ts68List = ts68dao.getTS68DetailListByFeeId(itemData.getTID());
            mMS174IdAndTS68EntityListMap.put(itemData.getTID(), ts68List);
        }
        if (ts68List != null && ts68List.size() > 0) {
            for (TS68_FeeAgreementDtlEntity entity : ts68List) {
                sbFeeItemAndCount.append(entity.getFeeItemName());
                sbFeeItemAndCount.append("、");
                // Counts are converted with Utils.obj2int and added up across all details of the
                // agreement.
                feeItemTotalCount += Utils.obj2int(entity.getCount());
            }
            // Removes the separator added after the last name, so "X、Y、" becomes "X、Y".
            int endIndex = sbFeeItemAndCount.toString().lastIndexOf("、");
            holder.getTextView(R.id.txvFeeObject).setText(sbFeeItemAndCount.toString().substring(0, endIndex));
        } else {
            holder.getTextView(R.id.txvFeeObject).setText("");
        }
        // Shows 0 when the agreement has no details.
        holder.getTextView(R.id.txvFeeCount).setText(NumberUtils.getInt(Integer.valueOf(feeItemTotalCount)));
    }
}
