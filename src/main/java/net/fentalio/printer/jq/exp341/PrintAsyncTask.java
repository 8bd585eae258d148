/*
 * Carries out one print job for the EXP341 model in the background. The steps are: connect over
 * Bluetooth, wake the printer, verify its status, print each template through a PrinterWrapper,
 * feed two lines, and wait for the printer to report it has stopped printing. Each stage publishes
 * a progress message first, and a failed stage ends the job with a toast. Once the JQPrinter has
 * been created, the finally block closes it whatever the outcome.
 */
package net.fentalio.printer.jq.exp341;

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

public class PrintAsyncTask extends BasePrintAsyncTask {
    public PrintAsyncTask(Context context,String printerAddress) {
        super(context,printerAddress);
    }
    @Override
    protected Void doInBackground(BaseTemplate... params) {
        // Empty or null input only shows a message; doInBackground returns null on every path.
        if(params == null || params.length == 0)
        {
            ToastEx.showLong("没有需要打印的内容");
        }else{
            //包裹用于打印的中间类
            JQPrinter printer =new JQPrinter(BluetoothAdapter.getDefaultAdapter(), mPrinterAddress);
            try
            {
                //1连接打印机
                publishProgress(mContext.getString(R.string.label_info_isConnectPrinter));
                if(!printer.open(JQPrinter.PRINTER_TYPE.ULT113x)){
                    ToastEx.show(R.string.label_info_ConnectPrinterFail);
                    return null;
                }
                //2唤醒打印机,初始化中间类
                publishProgress(mContext.getString(R.string.label_info_IsWarkUpPrinter));
                if(!printer.wakeUp()){//已经有wakeUp
                    ToastEx.show(R.string.label_info_WarkUpPrinterFail);
                    return null;
                }
                //3检查打印机状态
                publishProgress(mContext.getString(R.string.label_info_IsGettingPrinterStatu));
                if(!getPrinterState(printer)){
                    return null;
                }
                //4逐个打印模板
                publishProgress(mContext.getString(R.string.label_IsPrinting));
                PrinterWrapper printerWrapper = new PrinterWrapper(printer);
                for (BaseTemplate template : params) {
                    printerWrapper.print(template);
                }

                //5检查打印结果
                printer.esc.feedLines(2);
                checkPrintResult(printer);
            }
            catch(Exception ex)
            {
                // Any exception from connecting or printing ends the job here, and its message is
                // appended to the toast text.
                LogEx.e("PrintAsyncTask","Unknown Exception",ex,getClass());
                ToastEx.showLong("打印出现未知异常:"+ex.getMessage());
            }finally {
                printer.close();
            }
        }
        return null;
    }

    /**
     * 注意: 运行在worker线程中
     * 检查打印结果
     */
    private boolean checkPrintResult(JQPrinter printer) {
        // Up to ten status polls. A failed read can block for the 5 s timeout and then sleeps 1 s,
        // and a printer still printing is polled again after 500 ms. Cover open wins over paper
        // out, and finishing is reported as soon as isPrinting is false. If a printer stays busy
        // on all ten polls, the print error toast is shown.
        for(int retryCount = 1; retryCount<=10; retryCount++) {
            publishProgress(retryCount +"/10"+ mContext.getString(R.string.label_text_isPrinting));
            if(!printer.getPrinterState(5*1000)){
                Utils.sleepThreadQuietly(1*1000);
                continue;
            }else if(printer.printerInfo.isCoverOpen) {
                ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
                return false;
            }else if(printer.printerInfo.isNoPaper) {
                ToastEx.show(R.string.label_info_PrinterPaperOut);
                return false;
            }else if(!printer.printerInfo.isPrinting) {
                ToastEx.show(R.string.label_info_PrintFinished);
                return true;
            }else{
                Utils.sleepThreadQuietly(500);
                continue;
            }
        }
        ToastEx.show(R.string.label_info_PrintError);
        return false;
    }

    /**
     * Guards printing: it fails if the port is not open, if no status arrives within 3 s, or if
     * the cover is open or paper is out. A toast is shown for the first failing condition.
     */
    private boolean getPrinterState(JQPrinter printer){
        //3.1a先检查是否连接
        if(printer.getPortState() != Port.PORT_STATE.PORT_OPEND) {
            ToastEx.showLong(R.string.label_info_BluetoothError);
            return false;
        }
        //3.1b检查打印机状态
        if(!printer.getPrinterState(3*1000)){
            ToastEx.showLong(R.string.label_info_GetPrinterStatusFail);
            return false;
        }else if (printer.printerInfo.isCoverOpen) {
            ToastEx.show(R.string.label_info_PaperCoverIsNotOpen);
            return false;
        }else if(printer.printerInfo.isNoPaper) {
            ToastEx.show(R.string.label_info_PrinterPaperOut);
            return false;
        }
        return true;
    }
}
