/*
 * Holds the fixed action-name strings of a remote API, each a dotted name of module, group and
 * action, and answers whether a given name belongs to one fixed set of them.
 * getVSfaApiActionNameList builds that set on its first call into a static list and returns the
 * same list on every later call. isTheApiActionNameInTheVsfaList is a membership test built on top
 * of that getter. The only order the code needs is that lookups go through the getter, which fills
 * the list while it is still null. Some entries are added as string literals rather than through
 * the constants. Because lookups compare with equals, a literal and a constant with the same text
 * count as the same entry.
 */
package net.fentalio.vsfa;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used without creating instances. The constants can be
 * passed wherever a raw action name string is expected, and the lookup needs no setup beyond the
 * first call that fills the list.
 */
public class WebApiManager {
    /**
     * Each constant's value is the exact text that isTheApiActionNameInTheVsfaList compares, so
     * editing a value here changes which incoming names match, and callers must pass identical
     * text, case included. Constant names do not always mirror their values; this one reads
     * REPORT_CUSTOMER_STOCK_PRODUCT while its value ends in CreateSalesVolume, so go by the value.
     */
    public static final String API_ACTION_NAME_ACTION_REPORT_CUSTOMER_STOCK_PRODUCT = "Sales.ReportSalesVolume.CreateSalesVolume";
    public static final String API_ACTION_NAME_JML_COIN_V2_COIN_APPLY_SAVE = "JML.CoinV2.CoinApplySave";
    public static final String API_ACTION_NAME_JML_COIN_V_2_CHECK_COIN_ACCOUNT = "JML.CoinV2.CheckCoinAccount";
    /**
     * This text reaches the lookup list as a literal in getVSfaApiActionNameList, not through this
     * constant. Changing the value here alone would make this constant stop matching, and the
     * literal would have to be edited to the same text.
     */
    public static final String API_ACTION_NAME_JML_COIN_V_2_QUERY_TAX = "JML.CoinV2.QueryTax";
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_LIST_APPLYER = "AttendanceManage.PromotionPlan.PromotionPlanListApplyer";
    /**
     * Like the tax query above, this value is also added to the list as a literal, so the two
     * copies have to be kept equal by hand.
     */
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_DETAILS = "AttendanceManage.PromotionPlan.PromotionPlanDetails";
    public static final String API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH_SP = "BaseData.Customer.CusSearchSP";
    /**
     * Pairs with API_ACTION_NAME_HOME_DATA_ACTION_SALESMAN. Both values sit under
     * VehicleCall.VSFAData and differ only in the last part, GetTurnoverForCarsale here and
     * GetTurnoverForPresale there, and both are added to the lookup list.
     */
    public static final String API_ACTION_NAME_HOME_DATA_ACTION_DELIVERYMAN = "VehicleCall.VSFAData.GetTurnoverForCarsale";;
    public static final String API_ACTION_NAME_REPORT_PERSONAL_CUSTOMER_BILL = "Report.Personal.CustomerBill";
    public static final String API_ACTION_NAME_SALES_REPORT_SALES_VOLUME_SALES_VOLUME_LIST = "Sales.ReportSalesVolume.SalesVolumeList";
    public static final String API_ACTION_NAME_CONTRACT_CONTRACT_MANAGE_CONTRACT_RE_SIGN = "Contract.ContractManage.ContractReSign";
    public static final String API_ACTION_NAME_VSFA_WORK_TASK_WORK_TASK_DETAIL = "VSFA.WorkTask.WorkTaskDetail";
    public static final String API_ACTION_NAME_CONTRACT_CONTRACT_MANAGE_CONTRACT_SIGN = "Contract.ContractManage.ContractSign";
    public static final String API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_SAVE = "Person.BankCardManage.BankCardSave";
    public static final String API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_APPLY = "VehicleCall.LoadVehiclePlan.Apply";
    public static final String API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_MODIFY = "VehicleCall.LoadVehiclePlan.Modify";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_VISIT_LIST = "VehicleCall.VSFAData.VisitList";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_GET_ORDER_LIST = "CXOrderManage.Order.GetOrderList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_SALES_DETAILS = "VehicleCall.VSFAData.SalesDetails";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VEHICLE_IN_OR_OUT_OUT_CONFIRM = "VehicleCall.VehicleInOrOut.OutConfirm";
    public static final String API_ACTION_NAME_ORDER_FOR_LIST_URL_ACTION = "DeliveryTask.Order.GetOrderList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_UNLOAD_VEHICLE_PLAN_DETAIL = "VehicleCall.VSFAData.GetUnloadVehiclePlanDetail";
    public static final String API_ACTION_NAME_VEHICLE_RETURN_BACK_URL_ACTION = "VehicleCall.VSFAData.GetUnloadVehiclePlan";
    public static final String API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_DEL = "Person.BankCardManage.BankCardDel";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_FREE_VEHICLE = "VehicleCall.VSFAData.GetFreeVehicle";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_TABULATED_DATA = "VehicleCall.VSFAData.TabulatedData";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS = "VehicleCall.VSFAData.DataDetails";
    /**
     * The _MPU and _MPU_JMLMP_Print variants are separate strings from DataDetails. Since matching
     * compares whole strings, a lookup for one never matches another, and each must be listed on
     * its own.
     */
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS_MPU = "VehicleCall.VSFAData.DataDetails_MPU";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_STOCK_DETAIL = "VehicleCall.VSFAData.GetCustomerStockDetail";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS_MPU_JMLMP_PRINT = "VehicleCall.VSFAData.DataDetails_MPU_JMLMP_Print";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_WAREHOUSE_STOCK = "VehicleCall.VSFAData.GetWarehouseStock";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_STOCK = "VehicleCall.VSFAData.GetCustomerStock";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_BALANCE = "VehicleCall.VSFAData.GetCustomerBalance";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_SALES_DETAILS_MPU = "VehicleCall.VSFAData.SalesDetails_MPU";
    public static final String API_ACTION_NAME_REPORT_CUSTOMER_VISITS_CUSTOMER_VISIT_RESULT = "Report.CustomerVisits.CustomerVisitResult";
    public static final String API_ACTION_NAME_FEE_AGREEMENT_FEE_PLAY_REPEAT_CHECK = "FeeAgreement.FeePlay.FeePlayRepeatCheck";
    public static final String API_ACTION_NAME_DELIVERY_DELIVERED_CONFIRM_CREATE_DELIVERED = "Delivery.DeliveredConfirm.CreateDelivered";
    public static final String API_ACTION_NAME_REPORT_PERSONAL_GET_CUSTOMER_BALANCE = "Report.Personal.GetCustomerBalance";
    public static final String API_ACTION_NAME_REPORT_MANAGER_VISIT = "Report.Manager.Visit";
    public static final String API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH = "BaseData.Customer.CusSearch";
    public static final String API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_SAVE = "Purchase.PurchaseNote.PurchaseNoteSave";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DOWNLOAD = "VehicleCall.VSFAData.Download";
    public static final String API_ACTION_NAME_GET_UNASSGIN_ORDER_COUNT = "DeliveryTask.Order.GetUnAssginOrderCount";
    public static final String API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_PERSON_VALID = "Contract.IdentityManage.PersonValid";
    public static final String API_ACTION_NAME_HOME_DATA_ACTION_SALESMAN = "VehicleCall.VSFAData.GetTurnoverForPresale";;
    public static final String API_ACTION_NAME_REPORT_MANAGER_DELIVERY = "Report.Manager.Delivery";
    public static final String API_ACTION_NAME_BASE_DATA_CUSTOMER_CUSTOMER_BALANCE = "BaseData.Customer.CustomerBalance";
    public static final String API_ACTION_NAME_FEE_AGREEMENT_GET_FEE_AGREEMENT_FEE_AGREEMENT_DETAILS = "FeeAgreement.GetFeeAgreement.FeeAgreementDetails";
    public static final String API_ACTION_NAME_DELIVERY_TASK_VERIFY_CREAT_URL_ACTION = "DeliveryTask.Task.NewCreateTask";
    public static final String API_ACTION_NAME_VEHICLE_CALL_RED_DOCUMENT_RED_DOCUMENT = "VehicleCall.RedDocument.RedDocument";
    /**
     * The value carries a _v2 suffix that the constant name lacks. A caller passing
     * SalesVolumeDetail without the suffix does not match this entry.
     */
    public static final String API_ACTION_NAME_SALES_REPORT_SALES_VOLUME_SALES_VOLUME_DETAIL = "Sales.ReportSalesVolume.SalesVolumeDetail_v2";
    public static final String API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_DETAIL = "Purchase.PurchaseNote.PurchaseNoteDetail";
    public static final String API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_CANCEL = "VehicleCall.LoadVehiclePlan.Cancel";
    public static final String API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_AUDIT_LIST = "Route.Route.GetRouteAuditList";
    public static final String API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_AUDIT = "Route.Route.GetRouteAudit";
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_SAVE = "AttendanceManage.PromotionPlan.Save";
    public static final String API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_AUDIT = "Purchase.PurchaseNote.PurchaseNoteAudit";
    public static final String API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_LIST = "Route.Route.GetRouteList";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_APPROVAL_ORDER = "CXOrderManage.Order.ApprovalOrder";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_CREATE_ORDER = "CXOrderManage.Order.CreateOrder";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_GET_ORDER_DETAIL = "CXOrderManage.Order.GetOrderDetail";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_GET_ORDER_DETAIL_MPU = "CXOrderManage.Order.GetOrderDetail_MPU";
    public static final String API_ACTION_NAME_CXORDER_MANAGE_ORDER_UPDATE_ORDER = "CXOrderManage.Order.UpdateOrder";
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_CALENDAR= "AttendanceManage.PromotionPlan.Calendar";
    public static final String API_ACTION_NAME_REPORT_MANAGER_ATTENDANCE = "Report.Manager.Attendance";
    public static final String API_ACTION_NAME_FEE_AGREEMENT_APPROVAL_FEE_AGREEMENT = "FeeAgreement.Approval.FeeAgreement";
    public static final String API_ACTION_NAME_VEHICLE_CALL_STOCK_CHECK_CONFIRM = "VehicleCall.StockCheck.Confirm";
    public static final String API_ACTION_NAME_BASE_DATA_ACCOUNT_GET_PARTNER_LIST = "BaseData.Account.GetPartnerList";
    public static final String API_ACTION_NAME_STOCK_MGT_REPORT_STOCK_CREATE_REPORT_STOCK = "StockMgt.ReportStock.CreateReportStock";
    public static final String API_ACTION_NAME_DELIVERY_TASK_VERIFY_URL_ACTION = "DeliveryTask.Task.GetTaskDetail";
    public static final String API_ACTION_NAME_DELIVERY_TASK_GETORDER_URL_ACTION = "DeliveryTask.Order.GetOrderDetail";
    public static final String API_ACTION_NAME_FEE_AGREEMENT_GET_FEE_AGREEMENT_FEE_AGREEMENT_LIST = "FeeAgreement.GetFeeAgreement.FeeAgreementList";
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PLAN_AUDIT = "AttendanceManage.PromotionPlan.PlanAudit";
    public static final String API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_CONFIRM = "VehicleCall.UnloadVehicle.Confirm";
    public static final String API_ACTION_NAME_ROUTE_ROUTE_SAVE_ROUTE = "Route.Route.SaveRoute";
    public static final String API_ACTION_NAME_DELIVERY_TASK_ACCOUNT_GET_ACCOUNT_LIST = "DeliveryTask.Account.GetAccountList";
    public static final String API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_IDENTITY_DEL = "Contract.IdentityManage.IdentityDel";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GETLOAD_VEHICLE_PLAN = "VehicleCall.VSFAData.GetloadVehiclePlan";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GETLOAD_VEHICLE_PLAN_DETAIL = "VehicleCall.VSFAData.GetloadVehiclePlanDetail";
    public static final String API_ACTION_NAME_STOCK_MGT_REPORT_STOCK_REPORT_STOCK_LIST = "StockMgt.ReportStock.ReportStockList";
    public static final String API_ACTION_NAME_STOCK_MGT_REPORT_STOCK_REPORT_STOCK_DETAIL = "StockMgt.ReportStock.ReportStockDetail";
    public static final String API_ACTION_NAME_REPORT_FOR_MN_PERSON_MANAGER_SALE = "ReportForMN.Person.ManagerSale";
    public static final String API_ACTION_NAME_REPORT_PERSONAL_VISIT = "Report.Personal.Visit";
    public static final String API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_IDENTITY_LIST = "Contract.IdentityManage.IdentityList";
    public static final String API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_LIST = "Purchase.PurchaseNote.PurchaseNoteList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE_AND_DELIVERY_PERSON = "VehicleCall.VSFAData.GetVehicleAndDeliveryPerson";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE_STOCK = "VehicleCall.VSFAData.GetVehicleStock";
    public static final String API_ACTION_NAME_ROUTE_ROUTE_GET_CUSTOMER_LIST = "Route.Route.GetCustomerList";
    public static final String API_ACTION_NAME_REPORT_FOR_MN_PERSON_PERSONAL_SALE = "ReportForMN.Person.PersonalSale";
    public static final String API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_GET_BASE_DATA = "Purchase.PurchaseNote.GetBaseData";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE = "VehicleCall.VSFAData.GetVehicle";
    public static final String API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_APPLY = "VehicleCall.UnloadVehiclePlan.Apply";
    public static final String API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_LIST= "AttendanceManage.PromotionPlan.PromotionPlanList";
    /**
     * CusSearch, CusSearchSP and CusSearchSPByCustomerId share a prefix but are three distinct
     * entries. A name that only starts with one of them is not accepted, because the lookup does
     * no prefix matching.
     */
    public static final String API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH_SPBY_CUSTOMER_ID = "BaseData.Customer.CusSearchSPByCustomerId";
    public static final String API_ACTION_NAME_JML_COIN_V_2_COIN_APPLY_DETAIL = "JML.CoinV2.CoinApplyDetail";
    public static final String API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_LIST = "Person.BankCardManage.BankCardList";
    public static final String API_ACTION_NAME_JML_COIN_V_2_COIN_APPLY_LIST = "JML.CoinV2.CoinApplyList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_CANCEL = "VehicleCall.UnloadVehiclePlan.Cancel";
    public static final String API_ACTION_NAME_VEHICLE_CALL_VEHICLE_IN_OR_OUT_IN_CONFIRM = "VehicleCall.VehicleInOrOut.InConfirm";
    public static final String API_ACTION_NAME_DELIVERY_TASK_FREE_VEHICLE_URL_ACTION = "DeliveryTask.Vehicle.GetFreeVehicleList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_MODIFY = "VehicleCall.UnloadVehiclePlan.Modify";
    public static final String API_ACTION_NAME_DELIVERY_TASK_TASK_GET_TASK_LIST = "DeliveryTask.Task.GetTaskList";
    public static final String API_ACTION_NAME_DELIVERY_TASK_VEHICLE_GET_VEHICLE_LIST = "DeliveryTask.Vehicle.GetVehicleList";
    public static final String API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_CONFIRM = "VehicleCall.LoadVehicle.Confirm";
    public static final String API_ACTION_NAME_BASE_DATA_CUSTOMER_CUSTOMER_BALANCE_BILL = "BaseData.Customer.CustomerBalanceBill";
    public static final String API_ACTION_NAME_DELIVERY_TASK_TASK_GET_DELIVERY_TASK_LIST = "DeliveryTask.Task.GetDeliveryTaskList";
    public static final String API_ACTION_NAME_DELIVERY_TASK_TASK_CREATE_TASK = "DeliveryTask.Task.CreateTask";
    public static final String API_ACTION_NAME_DELIVERY_TASK_DELIVERY_PERSON_GET_DELIVERY_PERSON_LIST = "DeliveryTask.DeliveryPerson.GetDeliveryPersonList";

    /**
     * Null until the first getVSfaApiActionNameList call, then assigned once and never reassigned,
     * so every caller shares this one instance. The shown code reads it and fills it only inside
     * that synchronized method.
     */
    private static List<String> sVSfaApiActionNameList;

    /**
     * 获取业务员V DMS 内的 所有功能项的 ActionName，
     */
    public static synchronized List<String> getVSfaApiActionNameList(){
        // This null check is the only guard against building the list twice. Because the method is
        // synchronized on the class, a second thread waits until the first has added every entry.
        // It then sees a non-null, fully populated list rather than a partly filled one.
        if(sVSfaApiActionNameList == null){
            // The 100 is only the starting size. The block below adds 108 entries, so the
            // ArrayList enlarges itself on the 101st add, and the figure has no effect on which
            // names match.
            sVSfaApiActionNameList = new ArrayList<>(100);
            // Adding a new constant above does nothing for lookups unless it is also added in this
            // block, and this block runs only on the first call. The order of the adds does not
            // affect results, since lookups only ask whether a string is present.
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_DELIVERY_PERSON_GET_DELIVERY_PERSON_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_JML_COIN_V_2_CHECK_COIN_ACCOUNT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_JML_COIN_V_2_COIN_APPLY_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_JML_COIN_V_2_COIN_APPLY_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_IDENTITY_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_JML_COIN_V2_COIN_APPLY_SAVE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_DEL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PERSON_BANK_CARD_MANAGE_BANK_CARD_SAVE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_PERSON_VALID);
            sVSfaApiActionNameList.add(API_ACTION_NAME_FEE_AGREEMENT_FEE_PLAY_REPEAT_CHECK);
            sVSfaApiActionNameList.add(API_ACTION_NAME_CONTRACT_IDENTITY_MANAGE_IDENTITY_DEL);
            // Added as literal text rather than through API_ACTION_NAME_JML_COIN_V_2_QUERY_TAX.
            // Both hold the same characters, so a lookup with that constant returns true through
            // this entry.
            sVSfaApiActionNameList.add("JML.CoinV2.QueryTax");
            sVSfaApiActionNameList.add(API_ACTION_NAME_CONTRACT_CONTRACT_MANAGE_CONTRACT_RE_SIGN);
            sVSfaApiActionNameList.add(API_ACTION_NAME_CONTRACT_CONTRACT_MANAGE_CONTRACT_SIGN);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH_SPBY_CUSTOMER_ID);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH_SP);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_CUSTOMER_CUS_SEARCH);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_CALENDAR);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PLAN_AUDIT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_SAVE);
            // Literal with the same text as
            // API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_DETAILS. A lookup
            // with the constant matches it by equals.
            sVSfaApiActionNameList.add("AttendanceManage.PromotionPlan.PromotionPlanDetails");
            sVSfaApiActionNameList.add(API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_LIST_APPLYER);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ATTENDANCE_MANAGE_PROMOTION_PLAN_PROMOTION_PLAN_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_FEE_AGREEMENT_APPROVAL_FEE_AGREEMENT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_FEE_AGREEMENT_GET_FEE_AGREEMENT_FEE_AGREEMENT_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_FEE_AGREEMENT_GET_FEE_AGREEMENT_FEE_AGREEMENT_DETAILS);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_SAVE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_GET_BASE_DATA);
            sVSfaApiActionNameList.add(API_ACTION_NAME_PURCHASE_PURCHASE_NOTE_PURCHASE_NOTE_AUDIT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_BALANCE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_MANAGER_DELIVERY);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_PERSONAL_CUSTOMER_BILL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_MANAGER_ATTENDANCE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_FOR_MN_PERSON_MANAGER_SALE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_MANAGER_VISIT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_PERSONAL_VISIT);
            // Both home-data turnover actions are listed, so the presale and car-sale variants
            // each pass the membership test.
            sVSfaApiActionNameList.add(API_ACTION_NAME_HOME_DATA_ACTION_SALESMAN);
            sVSfaApiActionNameList.add(API_ACTION_NAME_HOME_DATA_ACTION_DELIVERYMAN);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_CUSTOMER_VISITS_CUSTOMER_VISIT_RESULT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VSFA_WORK_TASK_WORK_TASK_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_FREE_VEHICLE_URL_ACTION);
            // These two literals carry the same text as
            // API_ACTION_NAME_DELIVERY_TASK_VERIFY_URL_ACTION and
            // API_ACTION_NAME_DELIVERY_TASK_GETORDER_URL_ACTION. Those constants match through
            // these entries, so keep both copies equal when editing.
            sVSfaApiActionNameList.add("DeliveryTask.Task.GetTaskDetail");
            sVSfaApiActionNameList.add("DeliveryTask.Order.GetOrderDetail");
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_VERIFY_CREAT_URL_ACTION);
            sVSfaApiActionNameList.add(API_ACTION_NAME_GET_UNASSGIN_ORDER_COUNT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ORDER_FOR_LIST_URL_ACTION);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_RETURN_BACK_URL_ACTION);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_FREE_VEHICLE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_TABULATED_DATA);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS_MPU);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS_MPU_JMLMP_PRINT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DATA_DETAILS);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_STOCK_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_SALES_REPORT_SALES_VOLUME_SALES_VOLUME_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_SALES_REPORT_SALES_VOLUME_SALES_VOLUME_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ACTION_REPORT_CUSTOMER_STOCK_PRODUCT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_WAREHOUSE_STOCK);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_CUSTOMER_STOCK);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_DELIVERED_CONFIRM_CREATE_DELIVERED);
            sVSfaApiActionNameList.add(API_ACTION_NAME_STOCK_MGT_REPORT_STOCK_CREATE_REPORT_STOCK);
            // The stock report list and detail names are written out here instead of using the
            // API_ACTION_NAME_STOCK_MGT_REPORT_STOCK_* constants. The texts are identical, so
            // lookups with the constants still succeed.
            sVSfaApiActionNameList.add("StockMgt.ReportStock.ReportStockList");
            sVSfaApiActionNameList.add("StockMgt.ReportStock.ReportStockDetail");
            // These five CXOrderManage.Order literals mirror the constants declared for the same
            // actions. Note that CXOrderManage.Order.GetOrderDetail differs from
            // DeliveryTask.Order.GetOrderDetail added above, because the module part is compared
            // too.
            sVSfaApiActionNameList.add("CXOrderManage.Order.GetOrderDetail");
            sVSfaApiActionNameList.add("CXOrderManage.Order.GetOrderDetail_MPU");
            sVSfaApiActionNameList.add("CXOrderManage.Order.ApprovalOrder");
            sVSfaApiActionNameList.add("CXOrderManage.Order.CreateOrder");
            sVSfaApiActionNameList.add("CXOrderManage.Order.UpdateOrder");
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE_AND_DELIVERY_PERSON);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GETLOAD_VEHICLE_PLAN_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_CANCEL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_VISIT_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_RED_DOCUMENT_RED_DOCUMENT);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_SALES_DETAILS);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_SALES_DETAILS_MPU);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_ACCOUNT_GET_PARTNER_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_DOWNLOAD);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_TASK_GET_TASK_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_ACCOUNT_GET_ACCOUNT_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_VEHICLE_STOCK);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_FOR_MN_PERSON_PERSONAL_SALE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_REPORT_PERSONAL_GET_CUSTOMER_BALANCE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VEHICLE_IN_OR_OUT_IN_CONFIRM);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_CUSTOMER_CUSTOMER_BALANCE_BILL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_BASE_DATA_CUSTOMER_CUSTOMER_BALANCE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_TASK_CREATE_TASK);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VEHICLE_IN_OR_OUT_OUT_CONFIRM);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_CONFIRM);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_APPLY);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_LOAD_VEHICLE_PLAN_MODIFY);
            // Literal copy of API_ACTION_NAME_DELIVERY_TASK_VEHICLE_GET_VEHICLE_LIST. It differs
            // from DeliveryTask.Vehicle.GetFreeVehicleList only in the last part, and both are
            // listed.
            sVSfaApiActionNameList.add("DeliveryTask.Vehicle.GetVehicleList");
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GETLOAD_VEHICLE_PLAN);
            sVSfaApiActionNameList.add(API_ACTION_NAME_CXORDER_MANAGE_ORDER_GET_ORDER_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_STOCK_CHECK_CONFIRM);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_CONFIRM);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_CANCEL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_VSFADATA_GET_UNLOAD_VEHICLE_PLAN_DETAIL);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_APPLY);
            sVSfaApiActionNameList.add(API_ACTION_NAME_VEHICLE_CALL_UNLOAD_VEHICLE_PLAN_MODIFY);
            sVSfaApiActionNameList.add(API_ACTION_NAME_DELIVERY_TASK_TASK_GET_DELIVERY_TASK_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ROUTE_ROUTE_GET_CUSTOMER_LIST);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ROUTE_ROUTE_SAVE_ROUTE);
            sVSfaApiActionNameList.add(API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_LIST);
            // Literal copy of API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_AUDIT. GetRouteAudit and
            // GetRouteAuditList are separate entries, so neither matches the other by prefix.
            sVSfaApiActionNameList.add("Route.Route.GetRouteAudit");
            sVSfaApiActionNameList.add(API_ACTION_NAME_ROUTE_ROUTE_GET_ROUTE_AUDIT_LIST);
        }
        // Returns the shared list itself, not a copy. Anything a caller adds to or removes from it
        // changes the answer of every later isTheApiActionNameInTheVsfaList call for the rest of
        // the run.
        return sVSfaApiActionNameList;
    }

    /**
     * Returns true only when the argument equals one listed string exactly, compared with
     * String.equals. For example, Route.Route.GetRouteAudit gives true, while
     * route.route.getrouteaudit or the same text with a trailing space gives false. A null
     * argument gives false, because ArrayList.contains then looks for a null element and none is
     * ever added. The first call of either method also triggers the one-time fill of the list.
     */
    public static boolean isTheApiActionNameInTheVsfaList(String theApiActionName){
        // The class lock is held only while the getter runs; contains then walks the list from the
        // start outside the lock. A miss therefore costs 108 string comparisons, and a hit stops
        // at the first equal entry.
        return getVSfaApiActionNameList().contains(theApiActionName);
    }
}
