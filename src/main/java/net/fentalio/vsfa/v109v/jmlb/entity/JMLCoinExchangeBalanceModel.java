/*
 * Per-coin-type balance cache. requestOnline asks the JML.CoinV2.ExchangeBalance action for the
 * listed types, replaces the stored list on success and passes it to the callback; the lookup
 * methods then scan that list by CoinType. The display variants format the same numbers with
 * NumberUtils.getPrice. An error only shows a message box, and the previous list stays.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface4;
import net.fentalio.vsfa.v008v.utils.NumberUtils;

public class JMLCoinExchangeBalanceModel
{
    private static JMLCoinExchangeBalanceModel sSingleInstance;

    public static JMLCoinExchangeBalanceModel getInstance()
    {
        if (sSingleInstance == null) sSingleInstance = new JMLCoinExchangeBalanceModel();
        return sSingleInstance;
    }

    private JMLCoinExchangeBalanceList mData;

    /**
     * Returns the value from the first record whose CoinType matches, with a null CoinType handled
     * through TextUtils.valueOfNoNull. No data, an empty list or no match all yield 0, so a
     * missing type reads the same as a zero balance.
     */
    public double getAvailableBalanceByType(@JMLCoinType String type)
    {
        if (mData != null && !mData.getRecords().isEmpty())
        {
            for(JMLCoinExchangeBalanceData coinTypeData: mData.getRecords())
            {
                if(TextUtils.valueOfNoNull(coinTypeData.CoinType).equals(type))
                {
                    return coinTypeData.AvailableBalance;
                }
            }
        }
        return 0;
    }

    public CharSequence getAvailableBalanceDisplayTextByType(@JMLCoinType String type)
    {
        return NumberUtils.getPrice(getAvailableBalanceByType(type));
    }

    /**
     * Same lookup as getAvailableBalanceByType, but returns the Balance field instead.
     */
    public double getBalanceByType(@JMLCoinType String type)
    {
        if (mData != null && !mData.getRecords().isEmpty())
        {
            for(JMLCoinExchangeBalanceData coinTypeData: mData.getRecords())
            {
                if(TextUtils.valueOfNoNull(coinTypeData.CoinType).equals(type))
                {
                    return coinTypeData.Balance;
                }
            }
        }
        return 0;
    }
    public CharSequence getBalanceDisplayTextByType(@JMLCoinType String type)
    {
        return NumberUtils.getPrice(getBalanceByType(type));
    }

    /**
     * The types are sent as one comma-joined parameter, so ["03", "04"] becomes "03,04". Types
     * that were not requested are absent from the stored list and later read as 0.
     */
    public void requestOnline(final Context context, List<String> coinTypeList, final Runnable1<JMLCoinExchangeBalanceList> onSuccess)
    {
        new AsyncGetInterface4.AsyncGetInterface4Api.Builder<>()
            .setActionName("JML.CoinV2.ExchangeBalance")
            .addRequestParams("CoinType", android.text.TextUtils.join(",", coinTypeList))
            .setOnError(new AsyncGetInterface4.OnRequestErrorListener()
            {
                @Override
                public void onRequestError(Exception ex)
                {
                    MessageUtils.showErrorMessageBox(context, "", ex.getMessage(), false);
                }
            })
            .setOnSuccess(new AsyncGetInterface4.OnRequestSuccessListener<JMLCoinExchangeBalanceModel.JMLCoinBalanceResponse>()
            {
                @Override
                public void onRequestSuccess(JMLCoinExchangeBalanceModel.JMLCoinBalanceResponse data)
                {
                    mData = data.Data;
                    onSuccess.run(data.Data);
                }
            }).requestAsync(context, JMLCoinBalanceResponse.class);
    }

    public static class JMLCoinExchangeBalanceList
    {
        List<JMLCoinExchangeBalanceData> Records;
        public List<JMLCoinExchangeBalanceData> getRecords()
        {
            // Records may be left null after parsing, so the list is created on first access. As a
            // result getRecords never returns null, which the lookups rely on.
            if(Records == null)
                Records = new ArrayList<JMLCoinExchangeBalanceData>();
            return Records;
        }
    }

    public static class JMLCoinBalanceResponse extends AsyncBaseEntity<JMLCoinExchangeBalanceList>
    {

    }
    /**
     * The lookup methods compare CoinType against JMLCoinType codes.
     */
    public static class JMLCoinExchangeBalanceData
    {
        public String CoinType;
        public double AvailableBalance;
        public double Balance;
    }
}
