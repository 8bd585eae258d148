/*
 * Response wrapper for the older balance query. Its payload keeps separate old and new parts of
 * the available and total balances, alongside profit figures and code/coin pairs. The display
 * getters format values with NumberUtils.getPrice, and the combined available-balance getter adds
 * the two parts before formatting.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class JMLCoinBalanceResponse extends AsyncBaseEntity<JMLCoinBalanceResponse.JMLCoinBalanceDate> {


    public static class JMLCoinBalanceDate {
        private double AvailableBalance;
        private double AvailableBalanceNEW;
        private double LastMonthProfit;
        private String QianKuanCode;
        private double QianKuanCoin;
        private double Balance;
        private double BalanceOLD;
        private double BalanceNEW;
        private String WeiShouCode;
        private double YesterdayProfit;
        private double WeiShouCoin;

        /**
         * Combined figure: the old and new parts are added before formatting, so 10 and 5.5 give
         * getPrice(15.5).
         */
        public String getAvailableBalance() { return NumberUtils.getPrice(AvailableBalance + AvailableBalanceNEW); }

        public double getAvailableBalanceNEW() { return AvailableBalanceNEW; }
        public CharSequence getAvailableBalanceNewDisplayText() { return NumberUtils.getPrice(AvailableBalanceNEW); }

        /**
         * The field named AvailableBalance holds the old part, hence the Old suffix on these
         * getters.
         */
        public double getAvailableBalanceOld() { return AvailableBalance; }
        public String getAvailableBalanceOldDisplayText() { return NumberUtils.getPrice(AvailableBalance); }

        /**
         * Returns the Balance field as is; it is not derived from BalanceOLD and BalanceNEW.
         */
        public double getBalance() {
            return Balance;
        }

        public double getBalanceNEW() { return BalanceNEW; }

        public double getBalanceOld() { return BalanceOLD; }

        public double getLastMonthProfit() {
            return LastMonthProfit;
        }

        public String getQianKuanCode() {
            return QianKuanCode;
        }

        public double getQianKuanCoin() {
            return QianKuanCoin;
        }

        public String getWeiShouCode() {
            return WeiShouCode;
        }

        public double getWeiShouCoin() {
            return WeiShouCoin;
        }

        public double getYesterdayProfit() {
            return YesterdayProfit;
        }

    }
}
