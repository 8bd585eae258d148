package net.fentalio.vsfa.v104v.work;

/**
 * 按工作模板保存的正在拜访的客户。与 v031v 的拜访共用同一份存储，这里按 JSON 字符串读写客户
 */
public class WorkStepVisitingCustomerState extends net.fentalio.vsfa.v031v.worktemplate.WorkStepVisitingCustomerState {

    public WorkStepVisitingCustomerState(String workTemplateID) {
        super(workTemplateID);
    }

    public String getCustomer() {
        return getString("visitingCustomer", "");
    }

    public void setCustomer(String customerJson) {
        putString("visitingCustomer", customerJson).commit();
    }
}
