package net.fentalio.vsfa.v111v.ordertask.entity;

import java.util.List;

/**
 * 派送任务列表的一行(DeliveryTask.Task.GetDeliveryTaskList 的 TaskList): 任务、车辆、状态和各装车单
 */
public class DeliveryTaskListEntity {
    public String DeliveryTaskID;
    public String DeliveryTaskNumber;
    public String Status;
    public String StatusKey;
    public String VehicleNumber;
    public String OrderSum;
    public String CustomerNum;
    public String PlanDateTime;
    public List<DeliveryTask> DeliveryTaskDetails;

    /**
     * 任务下的一张装车单: 单号、出货仓库和装车状态
     */
    public static class DeliveryTask {
        public String PlanNumber;
        public String WarehouseName;
        public String LoadVehicleStatus;
    }
}
