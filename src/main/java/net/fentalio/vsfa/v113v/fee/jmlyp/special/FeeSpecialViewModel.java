/*
 * Extends the edit model for the read-only screen by rebuilding the fee item list and map from
 * scratch after the parent has loaded the record. For each sub-agreement it follows the TS68
 * detail row to its fee item id and loads the non-deleted MS175 item. Agreements with no detail
 * row or no live item are logged and skipped, so the lists can be shorter than the agreement list.
 */
package net.fentalio.vsfa.v113v.fee.jmlyp.special;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v113v.fee.MS174_FeeAgreementEntity;
import net.fentalio.vsfa.v113v.fee.MS175_FeeItemEntity;
import net.fentalio.vsfa.v113v.fee.TS68_FeeAgreementDtlEntity;

class FeeSpecialViewModel extends FeeSpecialEditModel{
    @Override
    public void initModelAsync(Bundle arguments) throws Exception {
        super.initModelAsync(arguments);

        mFeeItemIdAndEntityMap = new HashMap<>();
        mFeeItemEntityList = new ArrayList<>();

        MS175_FeeItemEntity.DAO ms175Dao = new MS175_FeeItemEntity.DAO(VSfaApplication.getInstance());
        // mMS174EntityList is never null here, because the parent built it as a new ArrayList.
        // With no sub-agreements both collections stay empty.
        for(int i=0;i< mMS174EntityList.size();i++){
            MS174_FeeAgreementEntity ms174 = mMS174EntityList.get(i);

            TS68_FeeAgreementDtlEntity ts68 = mMS174IdAndTs68FeeItemDetailEntityMap.get(ms174.getTID());
            if(ts68 == null){
                LogEx.w("FeeSpecialAddModel","通过协议ID找不到对应的陈列形式FeeItem数据TS68_FeeAgreementDtl", "ms174.TID=", ms174.getTID());
                continue;
            }else{
                MS175_FeeItemEntity ms175 = ms175Dao.getNoDeleteItemById(ts68.getFeeItemID());
                if(ms175 == null){
                    LogEx.w("FeeSpecialAddModel","通过陈列形式ID找不到对应的FeeItem数据MS175_FeeItem", "ts68.FeeItemID=", ts68.getFeeItemID());
                    continue;
                }
                mFeeItemEntityList.add(ms175);
                // Two agreements that point to the same fee item add it to the list twice, while
                // the map keeps one entry for that TID.
                mFeeItemIdAndEntityMap.put(ms175.getTID(), ms175);
            }
        }
    }
}
