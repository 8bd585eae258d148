package net.fentalio.vsfa.v109v.jmlb.exchange;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.vsfa.v109v.jmlb.table.MS203_CoinApplyEntity;

/**
 * 兑换申请列表的一行 (JML.CoinV2.CoinApplyList 返回, 或由本地 MS203 生成)
 * ApplyType: 01 现金, 02 物品; StatusKey: 01 待审批, 02 审核不通过, 03 已审核, 04 已取消
 */
public class ExchangeListItem {
    private String ApplyID;
    private String ApplyType;
    private String StatusKey;
    private String ApplyDate;
    private String ApplyRemark;

    public String getApplyID() {
        return ApplyID;
    }

    public void setApplyID(String applyID) {
        ApplyID = applyID;
    }

    public String getApplyType() {
        return ApplyType;
    }

    public void setApplyType(String applyType) {
        ApplyType = applyType;
    }

    public String getStatusKey() {
        return StatusKey;
    }

    public void setStatusKey(String statusKey) {
        StatusKey = statusKey;
    }

    public String getApplyDate() {
        return ApplyDate;
    }

    public void setApplyDate(String applyDate) {
        ApplyDate = applyDate;
    }

    public String getApplyRemark() {
        return ApplyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        ApplyRemark = applyRemark;
    }

    /**
     * 由本地 MS203 行生成列表行 (旧版兑换列表), 顺序不变, 日期原样
     */
    public static List<ExchangeListItem> fromMS203(List<MS203_CoinApplyEntity> entities) {
        List<ExchangeListItem> items = new ArrayList<>();
        for (MS203_CoinApplyEntity entity : entities) {
            ExchangeListItem item = new ExchangeListItem();
            item.setApplyID(entity.getTID());
            item.setApplyType(entity.getApplyType());
            item.setApplyDate(entity.getApplyDate());
            item.setStatusKey(entity.getStatusKey());
            item.setApplyRemark(entity.getApplyRemark());
            items.add(item);
        }
        return items;
    }
}
