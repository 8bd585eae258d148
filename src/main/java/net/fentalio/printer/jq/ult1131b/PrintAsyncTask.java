/*
 * Runs one print job in the background on a Bluetooth printer. It opens the port as a ULT113x,
 * wakes the printer and checks its state, then sends every template through a PrinterWrapper.
 * After that it feeds two lines and polls until the printer stops printing. Each failure is shown
 * as a toast and ends the job. Once the printer object exists, the finally block closes it on
 * every path, including the early returns. The checkState flag is shared by both state checks and
 * is read while the task runs.
 */
package net.fentalio.printer.jq.ult1131b;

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
    public PrintAsyncTask(Context context, String printerAddress)
    {
        super(context, printerAddress);
    }
    /**
     * When false, a failed state query counts as a success, so the cover, paper and printing flags
     * are read from whatever printerInfo already holds.
     */
    boolean checkState = true;

    /**
     * Polls at most 10 times and waits up to 5000 ms per query. It returns false on an open cover
     * or no paper, and true once printing has stopped. If the printer is still busy it sleeps 500
     * ms; if the query fails it sleeps 1000 ms. After ten rounds with no outcome it shows the
     * error toast and returns false.
     */
    private boolean checkPrintResult(JQPrinter printer)
    {
        for (int i = 0; i < 10; i++)
        {
            // Shows progress such as "3/10" followed by the printing label.
            publishProgress(((i + 1) + "/10" + mContext.getString(R.string.label_text_isPrinting)));
            if (printer.getPrinterState(5000) || !checkState)
            {
                if (printer.printerInfo.isCoverOpen)
                {
                    ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
                    return false;
                } else if (printer.printerInfo.isNoPaper)
                {
                    ToastEx.show(R.string.label_info_PrinterPaperOut);
                    return false;
                } else if (!printer.printerInfo.isPrinting)
                {
                    ToastEx.show(R.string.label_info_PrintFinished);
                    return true;
                } else
                {
                    Utils.sleepThreadQuietly(500);
                }
            } else
            {
                Utils.sleepThreadQuietly(1000);
            }
        }
        ToastEx.show(R.string.label_info_PrintError);
        return false;
    }

    @Override
    protected Void doInBackground(BaseTemplate... printTemplate)
    {
        // With no templates the job stops before any connection is made.
        if (null == printTemplate || 0 == printTemplate.length)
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
            if (!printer.wakeUp())
            {
                ToastEx.show(R.string.label_info_WarkUpPrinterFail);
                return null;
            }

            publishProgress(mContext.getString(R.string.label_info_IsGettingPrinterStatu));
            if (getPrinterState(printer))
            {
                //以下为打印输出实际内容
                publishProgress(mContext.getString(R.string.label_IsPrinting));
                PrinterWrapper wrapper = new PrinterWrapper(printer);
                // wrapper.print resets the printer before each template, so formatting does not
                // carry from one template to the next.
                for (BaseTemplate print : printTemplate) wrapper.print(print);
                printer.esc.feedLines(2);
                checkPrintResult(printer);
            }
        } catch (Exception tr)
        {
            LogEx.e("PrintAsyncTask", "Unknown Exception", tr, getClass());
            ToastEx.showLong("打印出现未知异常:" + tr.getMessage());
        } finally
        {
            printer.close();
        }
        return null;
    }

    /**
     * Checks conditions before any content is sent. The port must report PORT_OPEND, then a 3000
     * ms state query must succeed (or checkState must be false). A printer that is still printing
     * is accepted here, unlike in checkPrintResult.
     */
    private boolean getPrinterState(JQPrinter printer)
    {
        if (printer.getPortState() != Port.PORT_STATE.PORT_OPEND)
        {
            ToastEx.showLong(R.string.label_info_BluetoothError);
            return false;
        }
        else if (printer.getPrinterState(3000) || !checkState)
        {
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
            return true;
        }
        else
        {
            ToastEx.showLong(R.string.label_info_GetPrinterStatusFail);
            return false;
        }
    }

    /** 为false时，读取打印机状态失败不视为错误，仍按已有的状态信息判断（B-810-2 使用） */
    public void setCheckState(final boolean checkState)
    {
        this.checkState = checkState;
    }
}
