/*
 * Sends statement actions to the "JML.SalePut.PaymentMonthlyOpt" interface and, once the server
 * accepts one, writes the matching status to the local MS285_PaymentMonthly row, then runs the
 * caller's callback. Each public method pairs an OptType code with its local update: 01 sets
 * ConfirmStatus 3, 04 sets ConfirmStatus 2, 03 sets ProofStatus 2, and 02 sets PayStatusKey 03
 * with the time and remark. If the call fails, the row is left unchanged and the callback is not
 * run.
 */
package net.fentalio.vsfa.v116v.month_report;

import android.content.Context;

import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.v001v.common.AsyncBaseEntity;
import net.fentalio.vsfa.v001v.common.AsyncGetInterface;
import net.fentalio.vsfa.v001v.common.VSfaInnerClock;

public class MS285_PaymentMonthlyWebApi {
    /** 提交月账单操作,成功后执行 runnable */
    private static void invoke(Context context,final String ms285Id,String optType,String remark, final Runnable runnable) {
        // The request carries MS285ID, the PaymentType read from the local row by TID at call
        // time, OptType, and Remark, which is null for every action except no-pay. It also sets a
        // progress dialog message.
        new AsyncGetInterface<>(context, "JML.SalePut.PaymentMonthlyOpt", new AsyncGetInterface.OnAsyncGetInterfaceCompletedListener<AsyncBaseEntity>() {
            @Override
            public void onAsyncGetInterfaceCompleted(AsyncBaseEntity result) {
                // A null result is treated as a network failure and shown as a short toast. A
                // result flagged with an error shows "#" plus its code and its message in a
                // dialog. Both return before the runnable.
                if(result == null){
                    ToastEx.makeTextAndShowShort(R.string.label_Net_error_info_message);
                    return;
                }else if(result.isResultHadError()){
                    MessageUtils.showOkMessageBox(context, "#"+result.ResultCode,result.Message);
                    return;
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, AsyncBaseEntity.class)
                .setDialogMessage("确认中...")
                .addRequestParams("MS285ID", ms285Id)
                .addRequestParams("PaymentType", DBHelper.getStringByArgs("select PaymentType from MS285_PaymentMonthly where TID=?1", ms285Id))
                .addRequestParams("OptType", optType)
                .addRequestParams("Remark", remark)
                .execute();
    }

    public static void invokeHadReceived(Context context, final String ms285_tid, final Runnable runnable) {
        invoke(context,ms285_tid,"01",null, new Runnable() {
            @Override
            public void run() {
                // The local write sits on the success path, so the row changes only after the
                // server accepts the operation; the caller's runnable runs after that write.
                DBHelper.execSQLByArgs("UPDATE MS285_PaymentMonthly\n" +
                        "SET ConfirmStatus = '3'\n" +
                        "WHERE TID = ?1;", ms285_tid);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public static void invokeAppeal(Context context, final String ms285_tid, final Runnable runnable) {
        invoke(context,ms285_tid,"04",null,new Runnable() {
            @Override
            public void run() {
                // An appeal marks the row with ConfirmStatus 2, which the detail screen then uses
                // to relabel its appeal button.
                DBHelper.execSQLByArgs("UPDATE MS285_PaymentMonthly\n" +
                        "SET ConfirmStatus = '2'\n" +
                        "WHERE TID = ?1;", ms285_tid);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    public static class JiFenCoin {
        /**
         * Proof and no-pay actions change ProofStatus and PayStatusKey, the columns that
         * DAO_JiFenCoin.isHadUnConfirmItemForSH counts on.
         */
        public static void invokeProof(Context context, final String ms285_tid, final Runnable runnable) {
            invoke(context, ms285_tid, "03",null, new Runnable() {
                @Override
                public void run() {
                    DBHelper.execSQLByArgs("UPDATE MS285_PaymentMonthly\n" +
                            "SET ProofStatus = '2'\n" +
                            "WHERE TID = ?1;", ms285_tid);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }

        public static void invokeNoPay(Context context, final String ms285_tid,final String remark, final Runnable runnable) {
            invoke(context, ms285_tid, "02", remark, new Runnable() {
                @Override
                public void run() {
                    // LastPayStatusTime takes the app clock's database-formatted time, and
                    // RefuseRemark the same remark that was sent to the server.
                    DBHelper.execSQLByArgs("UPDATE MS285_PaymentMonthly\n" +
                            "SET PayStatusKey = '03'\n" +
                            "    , LastPayStatusTime = ?2\n" +
                            "    , RefuseRemark = ?3\n" +
                            "WHERE TID = ?1;", ms285_tid, VSfaInnerClock.getCurrentDateTime4DB(), remark);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }
}
