package net.fentalio.vsfa.v110v.vehicle.order;

import android.os.Bundle;

import net.fentalio.framework.utils.RandomUtils;

/**
 * 拜访中新增的第二(及以后)张订单的管理器: 单独的存储文件, 主键以拜访 ID 加工作步骤 ID 生成, 不与第一张订单重复。
 */
public class VehicleOrderManager2_MPU extends VehicleOrderBaseManager_MPU {

    public VehicleOrderManager2_MPU() {
        super("VehicleOrderData2_MPU");
    }

    public VehicleOrderManager2_MPU(String name) {
        super(name, "VehicleOrderData2_MPU");
    }

    @Override
    protected String RandomUtils_getFixedUUID(Bundle info, String prefix, int pos) {
        return RandomUtils.getFixedUUID(java.util.UUID.nameUUIDFromBytes((prefix + getWorkStepId(info)).getBytes()).toString(), pos);
    }
}
