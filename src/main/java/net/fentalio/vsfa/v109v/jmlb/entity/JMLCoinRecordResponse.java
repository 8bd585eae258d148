/*
 * Response wrapper whose payload stores Records as a raw string. Its Gson TypeToken helpers parse
 * a JSON array or object into JMLCoinRecordDate through JsonUtils.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

public class JMLCoinRecordResponse extends AsyncBaseEntity<JMLCoinRecordResponse.JMLCoinRecordDate> {


    public static class JMLCoinRecordDate {
        private String Records;

        public static List<JMLCoinRecordDate> arrayJMLCoinRecordDateFromData(String str) {

            // The TypeToken subclass keeps the list's element type for the parser.
            Type listType = new TypeToken<ArrayList<JMLCoinRecordDate>>() {
            }.getType();

            return (List<JMLCoinRecordDate>) JsonUtils.fromJson(str, listType);
        }

        public static JMLCoinRecordDate objectFromData(String str) {

            return JsonUtils.fromJson(str, JMLCoinRecordDate.class);
        }


        public String getRecords() {
            return Records;
        }

        public void setRecords(String Records) {
            this.Records = Records;
        }

        /**
         * Holds public fields, with amounts and dates as strings; unlike the outer class, it
         * defines no parse helper.
         */
        public static class RecordsBean {

            public String Total;
            public int HasRecord;
            public String Income;
            public String RecordDate;
            public String Payout;


        }
    }
}
