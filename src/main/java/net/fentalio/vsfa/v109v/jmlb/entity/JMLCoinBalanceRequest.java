/*
 * Request body for the coin balance query. It has the same envelope of account, domain and person
 * IDs as the other requests, but its Parameters type has no fields. The static factories parse
 * JSON into one request or a list through JsonUtils. The list forms use a Gson TypeToken so the
 * element type survives erasure.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

/**
 * 积米乐币余额请求
 */

public class JMLCoinBalanceRequest {

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * The TypeToken subclass captures ArrayList<JMLCoinBalanceRequest> so each element is built as
     * this class.
     */
    public static List<JMLCoinBalanceRequest> arrayJMLCoinBalanceRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<JMLCoinBalanceRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static JMLCoinBalanceRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, JMLCoinBalanceRequest.class);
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
     * 无参数，序列化为 {}
     */
    public static class ParametersBean {

        /**
         * Parsing ignores every key, since the class has no fields; only the number of elements
         * carries over.
         */
        public static List<ParametersBean> arrayParametersBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ParametersBean>>() {
            }.getType();

            return JsonUtils.fromJson(str, listType);
        }

        public static ParametersBean objectFromData(String str) {

            return JsonUtils.fromJson(str, ParametersBean.class);
        }
    }
}
