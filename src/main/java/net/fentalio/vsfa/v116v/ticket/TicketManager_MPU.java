package net.fentalio.vsfa.v116v.ticket;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sylatia.datasync2.SyncTaskManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.WorkBaseStateManager;
import net.fentalio.vsfa.v104v.work.entity.TS47_CashAwardCardDetailEntity;

/**
 * The award cards redeemed in the visit (兑奖): one TS47 line per card and product, kept until
 * the visit is saved, and whether the money redeemed offsets the customer's receivables.
 */
public class TicketManager_MPU extends WorkBaseStateManager {
    private static final String SP_KEY_DETAIL_LIST = "兑奖明细";
    private static final String SP_KEY_IS_COST_OFFSET_RECEIVABLES = "是否冲抵应收";

    public TicketManager_MPU(String workTemplateId) {
        super(workTemplateId, "TicketData");
    }

    /** The today-visit (v104v WorkManagerActivity), which has no work template, creates it without one. */
    public TicketManager_MPU() {
        this("");
    }

    public List<TS47_CashAwardCardDetailEntity> getDetailList() {
        return JsonUtils.fromJson(getString(SP_KEY_DETAIL_LIST, null), new TypeToken<ArrayList<TS47_CashAwardCardDetailEntity>>() {}.getType(),
                new ArrayList<TS47_CashAwardCardDetailEntity>());
    }

    public void setDetailList(List<TS47_CashAwardCardDetailEntity> detailList) {
        putString(SP_KEY_DETAIL_LIST, JsonUtils.toJson(detailList)).commit();
    }

    public boolean isCostOffsetReceivables() {
        return getBoolean(SP_KEY_IS_COST_OFFSET_RECEIVABLES, false);
    }

    public void setCostOffsetReceivables(boolean isCostOffsetReceivables) {
        putBoolean(SP_KEY_IS_COST_OFFSET_RECEIVABLES, isCostOffsetReceivables).commit();
    }

    /** The money of the cash cards redeemed (TotalSum of the lines without PaySum). */
    public String getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (TS47_CashAwardCardDetailEntity entity : getDetailList()) {
            if (Utils.obj2BigDecimal(entity.getPaySum(), 0.0).compareTo(BigDecimal.ZERO) == 0) {
                total = total.add(Utils.obj2BigDecimal(entity.getTotalSum(), 0.0));
            }
        }
        return total.toPlainString();
    }

    /**
     * Writes the lines under the visit (CashAwardCardID) and queues them with the visit's upload.
     */
    @Override
    public Boolean save(Context context, Bundle bundle) throws Exception {
        String visitRecordKey = getVisitRecordID(bundle);
        List<TS47_CashAwardCardDetailEntity> detailList = getDetailList();
        if (detailList.isEmpty()) {
            return true;
        }
        List<TS47_CashAwardCardDetailEntity> rowList = new ArrayList<>(detailList.size());
        for (TS47_CashAwardCardDetailEntity entity : detailList) {
            entity.setCashAwardCardID(visitRecordKey);
            TS47_CashAwardCardDetailEntity row = new TS47_CashAwardCardDetailEntity();
            ContentValues values = new ContentValues(entity.getValues());
            // Card name and type are shown and printed only; the table keeps the card's ID.
            values.remove("AwardCardName");
            values.remove("AwardTypeKey");
            row.setValues(values);
            rowList.add(row);
        }
        new TS47_CashAwardCardDetailEntity.Dao().save(rowList);
        SyncTaskManager.createUploadData(visitRecordKey, TS47_CashAwardCardDetailEntity.TABLE_NAME, "TID", rowList);
        return true;
    }
}
