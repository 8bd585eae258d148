/*
 * Holds the server-relative paths of a fixed set of H5 pages and answers whether a given path
 * belongs to that set. The set is built lazily into a static list on first use, and membership is
 * an exact string match against it.
 */
package net.fentalio.vsfa;

import java.util.ArrayList;
import java.util.List;

public class WebH5Manager {

    public static final String H5_MODULE_MENGNIU_VIEW_VISIT_COMMENT_NG = "/H5/Module/Mengniu/view.visit.comment.ng.html";
    public static final String H5_MODULE_PAGE_FOR_MN_PERSON_GUIDE_ATTENDANCE_GUIDE_ATTENDANCE = "/H5/Module/PageForMN/Person/GuideAttendance/GuideAttendance.html";//导购考勤
    public static final String H5_MODULE_REPORTS_SALE_REPORT_SALE_REPORT = "/H5/Module/Reports/SaleReport/SaleReport.aspx";
    public static final String H5_MODULE_REPORTS_VISIT_REPORT_VISIT_REPORT = "/H5/Module/Reports/VisitReport/VisitReport.aspx";
    public static final String H5_MODULE_PAGE_FOR_MN_DELIVERY_DELIVERY_REPORT = "/H5/Module/PageForMN/Delivery/DeliveryReport.aspx";
    public static final String H5_MODULE_REPORTS_CUSTOMER_BILL_CUSTOMER_BILL = "/H5/Module/Reports/CustomerBill/CustomerBill.aspx";
    public static final String H5_MODULE_REPORTS_ATTENDANCE_VIEW_ATTENDANCE = "/H5/Module/Reports/Attendance/view.attendance.html";
    public static final String H5_MODULE_PAGE_FOR_MN_SHOP_RATE_SHOP_RATE = "/H5/Module/PageForMN/ShopRate/ShopRate.aspx";
    public static final String H5_MODULE_PAGE_FOR_MN_INVENTORY_INVENTORY = "/H5/Module/PageForMN/Inventory/Inventory.aspx";
    public static final String H5_MODULE_PAGE_FOR_MN_ORDER_SALES_ORDER_SALES_ORDER = "/H5/Module/PageForMn/Order/SalesOrder/SalesOrder.aspx";
    public static final String H5_MODULE_REPORTS_VISIT_VISIT = "/H5/Module/Reports/Visit/Visit.aspx";//拜访管理
    public static final String H5_MODULE_PAGE_FOR_MN_CREDIT_CREDIT_PERSONAL = "/H5/Module/PageForMN/Credit/CreditPersonal.aspx";//信用管理
    public static final String H5_MODULE_PAGE_FOR_MN_PERSON_SALES_INFO_FOR_PERSONAL_SALES_INFO_FOR_PERSONAL = "/H5/Module/PageForMN/Person/SalesInfoForPersonal/SalesInfoForPersonal.aspx";//导购销售统计
    public static final String H5_MODULE_REPORTS_VISIT_VISIT_PERONAL = "/H5/Module/Reports/Visit/VisitPeronal.aspx";//导购拜访统计

    /**
     * Built once and then reused. The fourteen constants are added in declaration order, so the
     * initial capacity of twenty holds them without growing.
     */
    private static List<String> sVSfaH5List;

    /**
     * Fills the list only while the field is still null, so every later call returns the same list
     * object. Any change a caller makes to that list lasts for all later lookups.
     */
    public static List<String> getVSfaH5List(){
        if(sVSfaH5List == null){
            sVSfaH5List = new ArrayList<>(20);
            sVSfaH5List.add(H5_MODULE_MENGNIU_VIEW_VISIT_COMMENT_NG);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_PERSON_GUIDE_ATTENDANCE_GUIDE_ATTENDANCE);
            sVSfaH5List.add(H5_MODULE_REPORTS_SALE_REPORT_SALE_REPORT);
            sVSfaH5List.add(H5_MODULE_REPORTS_VISIT_REPORT_VISIT_REPORT);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_DELIVERY_DELIVERY_REPORT);
            sVSfaH5List.add(H5_MODULE_REPORTS_CUSTOMER_BILL_CUSTOMER_BILL);
            sVSfaH5List.add(H5_MODULE_REPORTS_ATTENDANCE_VIEW_ATTENDANCE);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_SHOP_RATE_SHOP_RATE);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_INVENTORY_INVENTORY);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_ORDER_SALES_ORDER_SALES_ORDER);
            sVSfaH5List.add(H5_MODULE_REPORTS_VISIT_VISIT);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_CREDIT_CREDIT_PERSONAL);
            sVSfaH5List.add(H5_MODULE_PAGE_FOR_MN_PERSON_SALES_INFO_FOR_PERSONAL_SALES_INFO_FOR_PERSONAL);
            sVSfaH5List.add(H5_MODULE_REPORTS_VISIT_VISIT_PERONAL);
        }
        return sVSfaH5List;
    }

    /**
     * Compares the whole string with List.contains, which uses String.equals, so the match is
     * case-sensitive. A full URL, a query string or a trailing fragment makes the lookup fail:
     * "/H5/Module/Reports/Visit/Visit.aspx" matches, but the same path with "?id=1" appended does
     * not. A null argument returns false.
     */
    public static boolean isTheH5InTheVsfaList(String h5Url){
        return getVSfaH5List().contains(h5Url);
    }

}
