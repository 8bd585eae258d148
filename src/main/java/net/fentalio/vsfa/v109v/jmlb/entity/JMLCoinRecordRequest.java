/*
 * Request body for a paged query of coin records: account, domain and person IDs plus a nested
 * Parameters object with Page and Row. The static factories parse JSON into one request or a list
 * through JsonUtils. The list forms use a Gson TypeToken so the element type survives erasure.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;

public class JMLCoinRecordRequest {

    private String AccountID;
    private String DomainID;
    private ParametersBean Parameters;
    private String PersonID;

    /**
     * The TypeToken subclass captures ArrayList<JMLCoinRecordRequest> so each element is built as
     * this class.
     */
    public static List<JMLCoinRecordRequest> arrayJMLCoinRecordRequestFromData(String str) {

        Type listType = new TypeToken<ArrayList<JMLCoinRecordRequest>>() {
        }.getType();

        return JsonUtils.fromJson(str, listType);
    }

    public static JMLCoinRecordRequest objectFromData(String str) {

        return JsonUtils.fromJson(str, JMLCoinRecordRequest.class);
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
     * Carries the paging values under Parameters. Both are primitive ints, so a key missing from
     * parsed JSON, or a value never set, leaves 0 rather than null.
     */
    public static class ParametersBean {
        /**
            Page : 1
            Row : 10
         */

        private int Page;
        /**
         * With Page 1 and Row 10, as in the comment above, the request asks for the first page of
         * ten records.
         */
        private int Row;

        public static List<ParametersBean> arrayParametersBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<ParametersBean>>() {
            }.getType();

            return JsonUtils.fromJson(str, listType);
        }

        public static ParametersBean objectFromData(String str) {

            return JsonUtils.fromJson(str, ParametersBean.class);
        }

        public int getPage() {
            return Page;
        }

        public void setPage(int Page) {
            this.Page = Page;
        }

        public int getRow() {
            return Row;
        }

        public void setRow(int Row) {
            this.Row = Row;
        }
    }
}
