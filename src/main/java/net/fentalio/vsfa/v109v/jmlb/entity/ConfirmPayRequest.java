/*
 * Request body for confirming a payment: account, domain and person IDs plus a nested Parameters
 * object holding only the Password string. The static factories parse JSON into one request or a
 * list through JsonUtils. The list forms use a Gson TypeToken to keep the element type past
 * erasure.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

public class ConfirmPayRequest {

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * The TypeToken subclass captures ArrayList<ConfirmPayRequest>, so parsed elements are
     * ConfirmPayRequest objects rather than generic maps.
     */
    public static List<ConfirmPayRequest> arrayConfirmPayRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<ConfirmPayRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static ConfirmPayRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, ConfirmPayRequest.class);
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
     * Nested under Parameters, so the password sits one level below the IDs in the JSON.
     */
    public static class ParametersBean {

        /**
         * Stored exactly as set, with no checks in this class.
         */
        private String Password;

        public static List<ParametersBean> arrayParametersBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ParametersBean>>() {
            }.getType();

            return JsonUtils.fromJson(str, listType);
        }

        public static ParametersBean objectFromData(String str) {

            return JsonUtils.fromJson(str, ParametersBean.class);
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String Password) {
            this.Password = Password;
        }
    }
}
