/*
 * Response wrapper whose Data payload, BillingDetailsDate, holds DetailRecords as a raw string
 * rather than a parsed list. To get the entries, that string goes to
 * DetailRecordsBean.arrayDetailRecordsBeanFromData, which turns a JSON array into beans, while
 * objectFromData handles a single JSON object. Each helper either builds a Gson TypeToken or
 * passes the class literal, then delegates to JsonUtils.fromJson, so the helpers share no state.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

public class BillingDetailsResponse extends AsyncBaseEntity<BillingDetailsResponse.BillingDetailsDate> {


    public static class BillingDetailsDate {
        /**
         * Stored as a string; its entries are decoded in a separate step with the
         * DetailRecordsBean helpers.
         */
        private String DetailRecords;

        /**
         * Parses a JSON array into a list of BillingDetailsDate. The anonymous TypeToken subclass
         * keeps the ArrayList element type, which erasure would drop from a plain class literal.
         */
        public static List<BillingDetailsDate> arrayBillingDetailsDateFromData(String str) {

            Type listType = new TypeToken<ArrayList<BillingDetailsDate>>() {
            }.getType();

            return (List<BillingDetailsDate>) JsonUtils.fromJson(str, listType);
        }

        public static BillingDetailsDate objectFromData(String str) {

            return JsonUtils.fromJson(str, BillingDetailsDate.class);
        }

        public String getDetailRecords() {
            return DetailRecords;
        }

        public void setDetailRecords(String DetailRecords) {
            this.DetailRecords = DetailRecords;
        }

        /**
         * One entry of the decoded DetailRecords list. Amounts and times are strings, so no
         * arithmetic or formatting happens here, and HasDetail is the only numeric field.
         */
        public static class DetailRecordsBean {
            private String AfterCoin;
            private String Coin;
            private int HasDetail;
            private String RecordId;
            private String RecordTime;
            private String Remark;
            private String TotalCoin;
            private String TypeName;

            /**
             * Uses the same TypeToken approach as arrayBillingDetailsDateFromData, here for an
             * array of records.
             */
            public static List<DetailRecordsBean> arrayDetailRecordsBeanFromData(String str) {

                Type listType = new TypeToken<ArrayList<DetailRecordsBean>>() {
                }.getType();

                return (List<DetailRecordsBean>) JsonUtils.fromJson(str, listType);
            }

            public static DetailRecordsBean objectFromData(String str) {

                return JsonUtils.fromJson(str, DetailRecordsBean.class);
            }

            public String getAfterCoin() {
                return AfterCoin;
            }

            public void setAfterCoin(String AfterCoin) {
                this.AfterCoin = AfterCoin;
            }

            public String getCoin() {
                return Coin;
            }

            public void setCoin(String Coin) {
                this.Coin = Coin;
            }

            public int getHasDetail() {
                return HasDetail;
            }

            public void setHasDetail(int HasDetail) {
                this.HasDetail = HasDetail;
            }

            public String getRecordId() {
                return RecordId;
            }

            public void setRecordId(String RecordId) {
                this.RecordId = RecordId;
            }

            public String getRecordTime() {
                return RecordTime;
            }

            public void setRecordTime(String RecordTime) {
                this.RecordTime = RecordTime;
            }

            public String getRemark() {
                return Remark;
            }

            public void setRemark(String Remark) {
                this.Remark = Remark;
            }

            public String getTotalCoin() {
                return TotalCoin;
            }

            public void setTotalCoin(String TotalCoin) {
                this.TotalCoin = TotalCoin;
            }

            public String getTypeName() {
                return TypeName;
            }

            public void setTypeName(String TypeName) {
                this.TypeName = TypeName;
            }
        }
    }
}
