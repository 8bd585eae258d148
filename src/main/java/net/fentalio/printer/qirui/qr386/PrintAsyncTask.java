/*
 * Runs one print job in the background on a QR-386A. It connects a PrinterWrapper.PrinterEx to the
 * address and requires the status string to be "OK". It then sends every template through a
 * PrinterWrapper, feeds one blank page, and polls the status string until printing ends. Status
 * strings are matched exactly against a fixed set: each known failure has its own toast, and an
 * unknown string is shown with the string appended. The finally block closes the connection
 * through closeSilent, which also copes with a printer left null when construction throws.
 */
package net.fentalio.printer.qirui.qr386;

import android.content.Context;

import com.qr.printer.Printer;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.BasePrintAsyncTask;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.printer.qirui.R;

public class PrintAsyncTask extends BasePrintAsyncTask
{
    public PrintAsyncTask(Context context, String printerAddress)
    {
        super(context, printerAddress);
    }

    @Override
    protected Void doInBackground(BaseTemplate... printTemplate)
    {
        // Unlike the JQ task, empty input is reported as progress text rather than a toast.
        if (null == printTemplate || 0 == printTemplate.length)
        {
            publishProgress(mContext.getString(R.string.label_info_ThereIsNoNeedToPrintContent));
            return null;
        }
        PrinterWrapper.PrinterEx printer = null;
        try
        {
            publishProgress(mContext.getString(R.string.label_info_isConnectPrinter));
            printer = new PrinterWrapper.PrinterEx();
            printer.connect("QR-386A", mPrinterAddress);

            // A failed connection is detected by calling isConnected after connect.
            if (!printer.isConnected())
            {
                publishProgress(mContext.getString(R.string.label_info_ConnectPrinterFail));
                return null;
            }

            publishProgress(mContext.getString(R.string.label_info_IsGettingPrinterStatu));
            // Only "OK" lets content be sent. A printer reporting "Printing" is rejected here,
            // while checkPrintResult treats the same string as a reason to keep waiting.
            if (getPrinterState(printer))
            {
                //以下为打印输出实际内容
                publishProgress(mContext.getString(R.string.label_IsPrinting));
                PrinterWrapper wrapper = new PrinterWrapper(printer);
                for (BaseTemplate print : printTemplate) wrapper.print(print);
                // One fed line is sent as a zero-height page so the last content is pushed out
                // before polling starts.
                wrapper.feedLines(1);
                checkPrintResult(printer);
            }
        } catch (Exception tr)
        {
            // The exception message is appended after the unknown-anomaly label.
            LogEx.e("Unknown Exception", tr);
            ToastEx.showLong(mContext.getString(R.string.label_info_UnknownAnomaly) + tr.getMessage());
        } finally
        {
            closeSilent(printer);
        }
        return null;
    }

    /**
     * Returns true only for "OK". An unrecognised string shows a toast with the string, breaks out
     * of the switch and reaches the final return false.
     */
    private boolean getPrinterState(Printer printer)
    {
        String printerStatus = printer.printerStatus();
        switch (printerStatus)
        {
            case "OK":
                return true;
            case "CoverOpened":
                ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
                return false;
            case "Printer is disconnect":
                ToastEx.show(R.string.label_info_printer_is_disconnect);
                return false;
            case "Print Read Error":
                ToastEx.show(R.string.label_info_print_read_error);
                return false;
            case "Printing":
                ToastEx.show(R.string.label_info_printing);
                return false;
            case "Print Write Error":
                ToastEx.show(R.string.label_info_print_write_error);
                return false;
            case "NoPaper":
                ToastEx.show(R.string.label_info_PrinterPaperOut);
                return false;
            case "BatteryLow":
                ToastEx.show(R.string.label_info_batterylow);
                return false;
            default:
                ToastEx.show(mContext.getString(R.string.label_info_unknown_printer_status) + printerStatus);
                break;
        }
        return false;
    }

    /**
     * Sleeps 1000 ms before each of up to 10 status reads, so the first read comes one second
     * after the last page is sent. Every string except "Printing" ends the method with its own
     * toast. Ten "Printing" reads in a row lead to the timeout toast.
     */
    private void checkPrintResult(Printer printer)
    {
        for (int i = 0; i < 10; i++)
        {
            publishProgress(((i + 1) + "/10" + mContext.getString(R.string.label_text_isPrinting)));
            Utils.sleepThreadQuietly(1000);
            String printerStatus = printer.printerStatus();
            switch (printerStatus)
            {
                case "OK":
                    ToastEx.show(R.string.label_info_PrintFinished);
                    return;
                case "CoverOpened":
                    ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
                    return;
                case "Printer is disconnect":
                    ToastEx.show(R.string.label_info_printer_is_disconnect);
                    return;
                case "Print Read Error":
                    ToastEx.show(R.string.label_info_print_read_error);
                    return;
                case "Printing":
                    // This break leaves only the switch, so the for loop goes on to the next read.
                    break;
                case "Print Write Error":
                    ToastEx.show(R.string.label_info_print_write_error);
                    return;
                case "NoPaper":
                    ToastEx.show(R.string.label_info_PrinterPaperOut);
                    return;
                case "BatteryLow":
                    ToastEx.show(R.string.label_info_batterylow);
                    return;
                default:
                    ToastEx.show(mContext.getString(R.string.label_info_unknown_printer_status) + printerStatus);
                    return;
            }
        }
        ToastEx.show(mContext.getString(R.string.label_info_check_print_status_timeout));
    }

    /**
     * Does nothing for null. It disconnects only when still connected, and it logs any exception
     * from closing as a warning, so a close failure does not escape the finally block.
     */
    private void closeSilent(Printer printer)
    {
        if (null == printer) return;
        try
        {
            publishProgress(mContext.getString(R.string.label_info_IsClosingConnect));
            if (printer.isConnected())
            {
                printer.disconnect();
            }
        } catch (Exception ex)
        {
            LogEx.w("PrintAsyncTask Connection Close Exception:", ex);
        }
    }
}
