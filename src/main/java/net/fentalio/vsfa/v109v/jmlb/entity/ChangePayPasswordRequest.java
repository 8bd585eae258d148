/*
 * Request body for changing the pay password: account, domain and person IDs plus a nested
 * Parameters object holding the old and the new password. The static factories parse a JSON string
 * into one request or a list through JsonUtils. The list forms use a Gson TypeToken so the element
 * type is kept despite generic erasure. Everything is a plain String field, and this class does no
 * validation or transformation of the values.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

/**
 * 修改支付密码
 */

public class ChangePayPasswordRequest {

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * The TypeToken subclass captures ArrayList<ChangePayPasswordRequest> so each element is built
     * as this class.
     */
    public static List<ChangePayPasswordRequest> arrayChangePayPasswordRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<ChangePayPasswordRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static ChangePayPasswordRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, ChangePayPasswordRequest.class);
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
     * Carried as the request's Parameters value, one level below the IDs.
     */
    public static class ParametersBean {

        /**
         * The current password, sent next to the replacement so both arrive in the same Parameters
         * object.
         */
        private String OldPassword;
        /**
         * The new password. It is stored exactly as set, with no length or format checks here.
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

        public String getOldPassword() {
            return OldPassword;
        }

        public void setOldPassword(String OldPassword) {
            this.OldPassword = OldPassword;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String Password) {
            this.Password = Password;
        }
    }
}
