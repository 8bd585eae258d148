package net.fentalio.vsfa.v110v.vehicle.order;

import android.os.Bundle;

import net.fentalio.framework.utils.RandomUtils;

/**
 * 拜访中新增的第二(及以后)张订单的管理器: 单独的存储文件, 主键以拜访 ID 加工作步骤 ID 生成, 不与第一张订单重复。
 */
public class VehicleOrderManager2 extends VehicleOrderBaseManager {

    public VehicleOrderManager2() {
        super("VehicleOrderData2");
    }

    public VehicleOrderManager2(String name) {
        super(name, "VehicleOrderData2");
    }

    @Override
    protected String RandomUtils_getFixedUUID(Bundle info, String prefix, int pos) {
        return RandomUtils.getFixedUUID(java.util.UUID.nameUUIDFromBytes((prefix + getWorkStepId(info)).getBytes()).toString(), pos);
    }
}
