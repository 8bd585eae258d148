package net.fentalio.framework.printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 所有支持的打印机型号; 每个型号只有一个实例,按DeviceKey查找
 */
public class PrintDeviceModelFactory {
    private static final List<BasePrintDeviceModel> ALL_MODELS = Collections.unmodifiableList(Arrays.<BasePrintDeviceModel>asList(
            new net.fentalio.printer.iprt.m32.PrintDeviceModel(),
            new net.fentalio.printer.jq.exp341.PrintDeviceModel(),
            new net.fentalio.printer.jq.ult1131b.PrintDeviceModel(),
            new net.fentalio.printer.jq.ult1131b.PrintDeviceModel_B_810_2(),
            new net.fentalio.printer.qirui.qr386.PrintDeviceModel(),
            new net.fentalio.printer.sprit.t9.PrintDeviceModel(),
            new net.fentalio.printer.zebra.PrintDeviceModel()
    ));

    public static List<BasePrintDeviceModel> getAllModels() {
        return ALL_MODELS;
    }

    /**
     * 找不到时返回null
     */
    public static BasePrintDeviceModel getModelByKey(String deviceKey) {
        for (BasePrintDeviceModel model : ALL_MODELS) {
            if (model.getDeviceKey().equals(deviceKey)) {
                return model;
            }
        }
        return null;
    }

    /**
     * 按给定的顺序返回能找到的型号,找不到的忽略
     */
    public static List<BasePrintDeviceModel> getModelsByKeys(List<String> deviceKeys) {
        List<BasePrintDeviceModel> models = new ArrayList<>();
        for (String deviceKey : deviceKeys) {
            BasePrintDeviceModel model = getModelByKey(deviceKey);
            if (model != null && !models.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }
}
