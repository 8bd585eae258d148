/*
 * Request body for cancelling an exchange application: account, domain and person IDs plus a
 * nested Parameters object holding the ApplyID to cancel. The static factories parse a JSON string
 * into one request or a list through JsonUtils. The list form uses a Gson TypeToken so the element
 * type survives erasure.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

public class JMLExchangeCancelRequest {

    /**
     * "AccountID": "账号ID：必传",
     * "PersonID": "身份ID:必传",
     * "DomainID": "域ID：必传",
     * Parameters：
     * {ApplyID：申请ID}
     */

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * Despite its name, this returns a list of JMLExchangeCancelRequest, because the TypeToken
     * captures ArrayList<JMLExchangeCancelRequest>.
     */
    public static List<JMLExchangeCancelRequest> arrayConfirmPayRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<JMLExchangeCancelRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static JMLExchangeCancelRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, JMLExchangeCancelRequest.class);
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
     * Nested as the request's Parameters value, so ApplyID sits one level below the IDs in the
     * JSON.
     */
    public static class ParametersBean {
        /**
         * ApplyID : 申请ID
         */

        private String ApplyID;

        /**
         * Parses a JSON array of parameter objects, capturing the element type the same way as the
         * outer class.
         */
        public static List<ParametersBean> arrayParametersBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ParametersBean>>() {
            }.getType();

            return JsonUtils.fromJson(str, listType);
        }

        public static ParametersBean objectFromData(String str) {

            return JsonUtils.fromJson(str, ParametersBean.class);
        }

        public String getApplyID() {
            return ApplyID;
        }

        public void setApplyID(String ApplyID) {
            this.ApplyID = ApplyID;
        }
    }
}
