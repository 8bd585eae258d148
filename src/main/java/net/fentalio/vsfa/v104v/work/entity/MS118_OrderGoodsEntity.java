package net.fentalio.vsfa.v104v.work.entity;

import android.content.Context;
import java.util.List;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.BaseEntityDao;
import net.fentalio.framework.utils.RandomUtils;

/**
 * 欠货/订货单头（MS118_OrderGoods）
 */
public class MS118_OrderGoodsEntity extends BaseEntity {
    public static final String TABLE_NAME = "MS118_OrderGoods";

    public String getTID() {
        return getValue("TID");
    }

    public void setTID(String value) {
        setValue("TID", value);
    }

    public String getIsDelete() {
        return getValue("IsDelete");
    }

    public void setIsDelete(String value) {
        setValue("IsDelete", value);
    }

    public String getUseTypeKey() {
        return getValue("UseTypeKey");
    }

    public void setUseTypeKey(String value) {
        setValue("UseTypeKey", value);
    }

    public String getCustomerID() {
        return getValue("CustomerID");
    }

    public void setCustomerID(String value) {
        setValue("CustomerID", value);
    }

    public String getCustomerName() {
        return getValue("CustomerName");
    }

    public void setCustomerName(String value) {
        setValue("CustomerName", value);
    }

    public String getVisitID() {
        return getValue("VisitID");
    }

    public void setVisitID(String value) {
        setValue("VisitID", value);
    }

    public String getTotalSum() {
        return getValue("TotalSum");
    }

    public void setTotalSum(String value) {
        setValue("TotalSum", value);
    }

    public String getVehicleID() {
        return getValue("VehicleID");
    }

    public void setVehicleID(String value) {
        setValue("VehicleID", value);
    }

    /**
     * 新建一张单据，TID 由拜访记录ID和序号确定
     */
    public static MS118_OrderGoodsEntity getEntity(String rootId, int fixedTidStartIndex) {
        MS118_OrderGoodsEntity entity = new MS118_OrderGoodsEntity();
        entity.setTID(RandomUtils.getFixedUUID(rootId, fixedTidStartIndex));
        entity.setIsDelete("0");
        return entity;
    }

    public static class DAO extends BaseEntityDao<MS118_OrderGoodsEntity> {
        public DAO(Context context) {
            super(context);
        }

        public String save(MS118_OrderGoodsEntity entity) {
            return super.save(TABLE_NAME, entity);
        }

        public String save(List<MS118_OrderGoodsEntity> entities) throws Exception {
            return super.save(TABLE_NAME, entities);
        }
    }
}
