package net.fentalio.vsfa.v109v.jmlb.entity;

import java.util.List;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;

/**
 * 一条积分收支记录的工作得分明细(每次拜访: 时间、客户、自评分、平台评分、所得积分)
 */
public class RouteWorkAwardDetailResponse extends AsyncBaseEntity<RouteWorkAwardDetailResponse.RouteWorkAwardDetailDate> {

    public static class RouteWorkAwardDetailDate {
        private String RecordTime;
        private String Coin;
        private List<WorkScoresBean> WorkScores;

        public String getRecordTime() {
            return RecordTime;
        }

        public String getCoin() {
            return Coin;
        }

        public List<WorkScoresBean> getWorkScores() {
            return WorkScores;
        }

        /**
         * 一次拜访的得分; WorkID 用于打开评分明细页
         */
        public static class WorkScoresBean {
            private String WorkID;
            private String StartTime;
            private String CustomerNumber;
            private String CustomerName;
            private String SelfScore;
            private String QCScore;
            private String CoinScore;

            public String getWorkID() {
                return WorkID;
            }

            public String getStartTime() {
                return StartTime;
            }

            public String getCustomerNumber() {
                return CustomerNumber;
            }

            public String getCustomerName() {
                return CustomerName;
            }

            public String getSelfScore() {
                return SelfScore;
            }

            public String getQCScore() {
                return QCScore;
            }

            public String getCoinScore() {
                return CoinScore;
            }
        }
    }
}
