/*
 * Newer balance holder built on AsyncGetInterface4. requestOnline sends the JML.CoinV2.HomeSummary
 * action with a RecordType parameter, caches the returned JMLCoinBalanceData and passes it to the
 * caller, and getCoinInfo reads that cache. A failure shows an error box with the exception
 * message and skips the callback. convertFromOldVersion lets data in the older
 * JMLCoinBalanceResponse shape be used where the new shape is expected.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import android.content.Context;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class JMLCoinBalanceModelv2
{
    private static JMLCoinBalanceModelv2 sSingleInstance;

    public static JMLCoinBalanceModelv2 getInstance()
    {
        if (sSingleInstance == null) sSingleInstance = new JMLCoinBalanceModelv2();
        return sSingleInstance;
    }

    private JMLCoinBalanceData mData;

    public JMLCoinBalanceData getCoinInfo()
    {
        // Until a request succeeds, this returns a new empty instance on every call; nothing is
        // cached.
        if (mData == null) return new JMLCoinBalanceData();
        return mData;
    }

    public void requestOnline(final Context context, String recordType, final Runnable1<JMLCoinBalanceData> onSuccess)
    {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
            .setActionName("JML.CoinV2.HomeSummary")
            .addRequestParams("RecordType", recordType)
            .setOnError(new AsyncGetInterface4.OnRequestErrorListener()
            {
                @Override
                public void onRequestError(Exception ex)
                {
                    MessageUtils.showErrorMessageBox(context, "", ex.getMessage(), false);
                }
            })
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<JMLCoinBalanceModelv2.JMLCoinBalanceResponse>()
            {
                @Override
                public void onRequestSuccess(JMLCoinBalanceModelv2.JMLCoinBalanceResponse data)
                {
                    // Each success overwrites the cache, so getCoinInfo reflects whichever
                    // RecordType was requested most recently.
                    mData = data.Data;
                    onSuccess.run(data.Data);
                }
            }).requestAsync(context, JMLCoinBalanceResponse.class);
    }

    /**
     * This nested type has the same simple name as the top-level JMLCoinBalanceResponse in this
     * package and shadows it inside this class. That is why requestAsync here binds to this type,
     * and why convertFromOldVersion spells out the full name of the old one.
     */
    public static class JMLCoinBalanceResponse extends AsyncBaseEntity<JMLCoinBalanceData>
    {
    }

    public static class JMLCoinBalanceData
    {
        private double Balance;
        private double AvailableBalance;
        private double YesterdayProfit;
        private double LastMonthProfit;
        private String WeiShouCode;
        private double WeiShouCoin;
        private String QianKuanCode;
        private double QianKuanCoin;

        /**
         * AvailableBalance goes through the old getter, which formats the sum of its old and new
         * parts as a price string; Utils.obj2double then turns that text back into a number, with
         * 0 passed as the fallback. For example, old parts 10 and 5.5 become getPrice(15.5), then
         * 15.5 if that text parses. Balance copies only the old Balance field, not BalanceOLD or
         * BalanceNEW.
         */
        public static JMLCoinBalanceData convertFromOldVersion(net.fentalio.vsfa.v109v.jmlb.entity.JMLCoinBalanceResponse.JMLCoinBalanceDate oldData)
        {
            JMLCoinBalanceData newData = new JMLCoinBalanceData();
            newData.Balance = oldData.getBalance();
            newData.AvailableBalance = Utils.obj2double(oldData.getAvailableBalance(), 0);
            newData.YesterdayProfit = oldData.getYesterdayProfit();
            newData.LastMonthProfit = oldData.getLastMonthProfit();
            newData.WeiShouCode = oldData.getWeiShouCode();
            newData.WeiShouCoin = oldData.getWeiShouCoin();
            newData.QianKuanCode = oldData.getQianKuanCode();
            newData.QianKuanCoin = oldData.getQianKuanCoin();
            return newData;
        }

        /**
         * Unlike the other getters, this returns the value already formatted through
         * NumberUtils.getPrice.
         */
        public String getAvailableBalance()
        {
            return NumberUtils.getPrice(AvailableBalance);
        }

        public double getBalance()
        {
            return Balance;
        }

        public double getLastMonthProfit()
        {
            return LastMonthProfit;
        }

        public String getQianKuanCode()
        {
            return QianKuanCode;
        }

        public double getQianKuanCoin()
        {
            return QianKuanCoin;
        }

        public String getWeiShouCode()
        {
            return WeiShouCode;
        }

        public double getWeiShouCoin()
        {
            return WeiShouCoin;
        }

        public double getYesterdayProfit()
        {
            return YesterdayProfit;
        }
    }
}
