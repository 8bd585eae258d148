/*
 * Process-wide holder for the coin balance. requestOnline calls the JML.Coin.QueryBalance action
 * and, only on success, stores the payload and hands it to the callback, while getCoinInfo serves
 * the stored copy to later readers.
 */
package net.fentalio.vsfa.v109v.jmlb.entity;

import android.content.Context;

import net.fentalio.framework.Runnable1;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;

public class JMLCoinBalanceModel {
    private static JMLCoinBalanceModel sSingleInstance;

    public static JMLCoinBalanceModel getInstance() {
        if (sSingleInstance == null) sSingleInstance = new JMLCoinBalanceModel();
        return sSingleInstance;
    }

    private JMLCoinBalanceResponse.JMLCoinBalanceDate mData;

    public JMLCoinBalanceResponse.JMLCoinBalanceDate getCoinInfo() {
        // Until a request succeeds, each call returns a fresh empty object, so changes made to it
        // are not kept.
        if (mData == null) return new JMLCoinBalanceResponse.JMLCoinBalanceDate();
        return mData;
    }

    public void requestOnline(final Context context, final Runnable1<JMLCoinBalanceResponse.JMLCoinBalanceDate> onSuccess) {
        new AsyncGetInterface<>(context, "JML.Coin.QueryBalance", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<JMLCoinBalanceResponse>() {
            @Override
            public void onAsyncGetInterfaceCompleted(JMLCoinBalanceResponse data) {
                // A null response gets a network-error toast and an error result shows the server
                // Message. In both cases onSuccess is not called and the cached data stays
                // unchanged.
                if (data == null) {
                    ToastEx.makeTextAndShowLong(R.string.label_Net_error_info_message);
                } else if (data.isResultHadError()) {
                    MessageUtils.showOkMessageBox(context, "信息", data.Message);
                } else {
                    mData = data.Data;
                    onSuccess.run(data.Data);
                }
            }
        }, JMLCoinBalanceResponse.class).execute();
    }
}
