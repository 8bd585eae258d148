/*
 * Request body for the billing detail call: account, domain and person IDs plus a nested
 * Parameters object carrying OperateDate. The static factories turn a JSON string into one request
 * or a list of them through JsonUtils. The list versions build a Gson TypeToken so the element
 * type survives Java's generic erasure.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

/**
 * 账单-》明细
 */
public class BillingDetailsRequest {

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * The anonymous TypeToken subclass records the full type ArrayList<BillingDetailsRequest>. A
     * plain List.class would lose the element type, and the elements would not come back as this
     * class.
     */
    public static List<BillingDetailsRequest> arrayBillingDetailsRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<BillingDetailsRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static BillingDetailsRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, BillingDetailsRequest.class);
    }

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String AccountID) {
        this.AccountID = AccountID;
    }

    public String getDomainID() {
        return DomainID;
    }

    public void setDomainID(String DomainID) {
        this.DomainID = DomainID;
    }

    public ParametersBean getParameters() {
        return Parameters;
    }

    public void setParameters(ParametersBean Parameters) {
        this.Parameters = Parameters;
    }

    public String getPersonID() {
        return PersonID;
    }

    public void setPersonID(String PersonID) {
        this.PersonID = PersonID;
    }

    /**
     * Nested as the request's Parameters value, so OperateDate sits one level down from the IDs in
     * the JSON.
     */
    public static class ParametersBean {
        /**
         * OperateDate : 2020-04
         */

        private String OperateDate;

        /**
         * Parses a JSON array into ParametersBean objects, capturing the element type the same way
         * as the outer class.
         */
        public static List<ParametersBean> arrayParametersBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ParametersBean>>() {
            }.getType();

            return JsonUtils.fromJson(str, listType);
        }

        public static ParametersBean objectFromData(String str) {

            return JsonUtils.fromJson(str, ParametersBean.class);
        }

        public String getOperateDate() {
            return OperateDate;
        }

        public void setOperateDate(String OperateDate) {
            this.OperateDate = OperateDate;
        }
    }
}
