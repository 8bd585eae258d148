/*
 * Runs a CPCL print job on a Zebra printer over Bluetooth in the background. It opens a connection
 * to the given address and confirms that the printer reports CPCL, with its head closed and paper
 * loaded. It then sends each template through one PrinterWrapper. Language, connection and other
 * exceptions each get their own log entry and toast, and the finally block closes any connection
 * that was created.
 */
package net.fentalio.printer.zebra;

import android.content.Context;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.BasePrintAsyncTask;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.utils.ToastEx;

public class PrintAsyncTask extends BasePrintAsyncTask
{
    public PrintAsyncTask(Context context, String printerAddress)
    {
        super(context, printerAddress);
    }

    @Override
    protected Void doInBackground(BaseTemplate... printTemplates)
    {
        if (printTemplates == null || printTemplates.length == 0)
        {
            // An empty job only publishes a progress message; no connection is made.
            publishProgress(mContext.getString(R.string.label_info_ThereIsNoNeedToPrintContent));
            return null;
        }

        // Starts as null so closeSilent can tell whether a connection was ever created.
        BluetoothConnection conn = null;
        try
        {
            publishProgress(mContext.getString(R.string.label_info_isConnectPrinter));
            conn = new BluetoothConnection(mPrinterAddress);
            conn.open();
            // A connection that open leaves disconnected ends the job with a progress message, not
            // a toast.
            if (!conn.isConnected())
            {
                publishProgress(mContext.getString(R.string.label_info_ConnectPrinterFail));
                return null;
            }

            ZebraPrinter printer = new ZebraPrinterCpcl(conn, PrinterLanguage.CPCL);
            publishProgress(mContext.getString(R.string.label_info_IsGettingPrinterStatu));
            if (!this.getPrinterState(printer))
            {
                return null;
            }

            publishProgress(mContext.getString(R.string.label_IsPrinting));
            // One wrapper serves every template; its print re-sends the line-print settings and
            // default formatting before each one.
            PrinterWrapper templatePrinter = new PrinterWrapper(printer);
            for (BaseTemplate template : printTemplates)
            {
                templatePrinter.print(template);
            }
        }
        catch (ZebraPrinterLanguageUnknownException ex)
        {
            LogEx.e("Unknown Printer Language", ex);
            ToastEx.showLong(R.string.label_info_UnknownPrintTypeError);
        }
        catch (ConnectionException ex)
        {
            LogEx.w("Connection Exception", ex);
            ToastEx.showLong(R.string.label_info_ConnectPrinterFail);
        }
        catch (Exception ex)
        {
            LogEx.e("Unknown Exception", ex);
            ToastEx.showLong(mContext.getString(R.string.label_info_UnknownAnomaly) + ex.getMessage());
        }
        finally
        {
            this.closeSilent(conn);
        }
        return null;
    }

    /**
     * Returns false, with a toast, when the printer reports a language other than CPCL, its head
     * is open, or it is out of paper. Both queries go over the open connection, and their
     * ConnectionException reaches the caller's handler.
     */
    private boolean getPrinterState(ZebraPrinter printer) throws ConnectionException
    {
        PrinterLanguage printerLanguage = printer.getPrinterControlLanguage();
        if (printerLanguage != PrinterLanguage.CPCL)
        {
            ToastEx.showLong(mContext.getString(R.string.labe_info_UnsupportPrinterType) + printerLanguage.name());
            return false;
        }

        PrinterStatus printerStatus = printer.getCurrentStatus();
        if (printerStatus.isHeadOpen)
        {
            ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
            return false;
        }
        if (printerStatus.isPaperOut)
        {
            ToastEx.show(R.string.label_info_PrinterPaperOut);
            return false;
        }
        return true;
    }

    /**
     * A null connection is left only when the constructor threw. Close errors are just logged as
     * warnings, so they cannot replace the job's own outcome.
     */
    private void closeSilent(BluetoothConnection conn)
    {
        if (conn == null)
        {
            return;
        }
        try
        {
            publishProgress(mContext.getString(R.string.label_info_IsClosingConnect));
            conn.close();
        }
        catch (ConnectionException ex)
        {
            LogEx.w("PrintAsyncTask Connection Close Exception:", ex);
        }
    }
}
