/*
 * Runs a print job on a JQ Bluetooth printer in the background. It opens and wakes the printer,
 * checks its state, sends each template through one PrinterWrapper, feeds two lines, then polls
 * until the printer stops printing. Every stage publishes a progress message first, and each
 * failure shows a toast and ends the job. The finally block closes the printer on early returns
 * and exceptions too.
 */
package net.fentalio.printer.sprit.t9;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.jq.printer.JQPrinter;
import com.jq.printer.Port;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.BasePrintAsyncTask;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.jq.R;

public class PrintAsyncTask extends BasePrintAsyncTask
{
    /**
     * When false, a failed status query no longer aborts getPrinterState or checkPrintResult; the
     * printerInfo flags are then read as they stand.
     */
    boolean checkState = true;

    public PrintAsyncTask(Context context, String printerAddress)
    {
        super(context, printerAddress);
    }

    @Override
    protected Void doInBackground(BaseTemplate... printTemplates)
    {
        // Null or empty input ends the job before any Bluetooth port is opened.
        if (printTemplates == null || printTemplates.length == 0)
        {
            ToastEx.showLong(R.string.label_info_ThereIsNoNeedToPrintContent);
            return null;
        }

        JQPrinter printer = new JQPrinter(BluetoothAdapter.getDefaultAdapter(), mPrinterAddress);
        try
        {
            publishProgress(mContext.getString(R.string.label_info_isConnectPrinter));
            if (!printer.open(JQPrinter.PRINTER_TYPE.ULT113x))
            {
                ToastEx.show(R.string.label_info_ConnectPrinterFail);
                return null;
            }
            publishProgress(mContext.getString(R.string.label_info_IsWarkUpPrinter));
            if(!printer.wakeUp())
            {
                ToastEx.show(R.string.label_info_WarkUpPrinterFail);
                return null;
            }

            publishProgress(mContext.getString(R.string.label_info_IsGettingPrinterStatu));
            if (!getPrinterState(printer))
            {
                return null;
            }

            publishProgress(mContext.getString(R.string.label_IsPrinting));
            // One wrapper serves every template; its print re-initialises the ESC state before
            // each one.
            PrinterWrapper templatePrinter = new PrinterWrapper(printer);
            for (BaseTemplate template : printTemplates)
            {
                templatePrinter.print(template);
            }

            // The two-line feed runs once after the last template, not once per template.
            printer.esc.feedLines(2);

            checkPrintResult(printer);
        }
        catch (Exception ex)
        {
            LogEx.e("PrintAsyncTask", "Unknown Exception", ex, getClass());
            ToastEx.showLong("打印出现未知异常:" + ex.getMessage());
        }
        finally
        {
            printer.close();
        }
        return null;
    }

    /**
     * Returns true only if the port is open, the status query succeeds (or checkState is off), and
     * neither cover-open nor no-paper is set. The first failing check picks the toast.
     */
    private boolean getPrinterState(JQPrinter printer)
    {
        if (printer.getPortState() != Port.PORT_STATE.PORT_OPEND)
        {
            ToastEx.showLong(R.string.label_info_BluetoothError);
            return false;
        }
        if (!printer.getPrinterState(3000)&&checkState)
        {
            ToastEx.showLong(R.string.label_info_GetPrinterStatusFail);
            return false;
        }
        if (printer.printerInfo.isCoverOpen)
        {
            ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
            return false;
        }
        if (printer.printerInfo.isNoPaper)
        {
            ToastEx.show(R.string.label_info_PrinterPaperOut);
            return false;
        }
        return true;
    }

    /**
     * Polls for up to 10 rounds. With checkState on, a failed query waits 1000 ms and retries.
     * Cover open or no paper fails at once, and a printer no longer printing succeeds; otherwise
     * the round waits 500 ms. Round three shows "3/10" followed by the printing label.
     */
    private boolean checkPrintResult(JQPrinter printer)
    {
        for (int i = 0; i < 10; i++)
        {
            publishProgress(String.format("%s/%s%s", (i + 1), 10, mContext.getString(R.string.label_text_isPrinting)));
            if (!printer.getPrinterState(5000)&&checkState)
            {
                Utils.sleepThreadQuietly(1000);
                continue;
            }
            if (printer.printerInfo.isCoverOpen)
            {
                ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
                return false;
            }
            else if (printer.printerInfo.isNoPaper)
            {
                ToastEx.show(R.string.label_info_PrinterPaperOut);
                return false;
            }
            else if (!printer.printerInfo.isPrinting)
            {
                ToastEx.show(R.string.label_info_PrintFinished);
                return true;
            }
            Utils.sleepThreadQuietly(500);
        }
        ToastEx.show(R.string.label_info_PrintError);
        return false;
    }

    public void setCheckState(boolean checkState) {
        this.checkState = checkState;
    }
}
