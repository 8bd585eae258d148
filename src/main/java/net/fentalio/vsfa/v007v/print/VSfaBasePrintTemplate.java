/*
 * Base for receipt templates: it holds per-receipt header data and fixes the order in which a
 * receipt prints. print wraps the printer in a WrapLogPrinter that copies output into a buffer. It
 * then prints the reprint line, the subclass body from printEx and the footer, and saves the
 * buffered text as a print log under getPrintId. Helper methods draw rulers, headings, the lessee
 * header and footer text, and QR codes, all sized by getMaxCountOfPrintableChars.
 */
package net.fentalio.vsfa.v007v.print;

import java.util.Date;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.BaseTemplate;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.utils.DateTimeUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.BuildConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VSfaBasePrintTemplate extends BaseTemplate {

    private String mInvoiceNumber;
    private String mMakerPersonName;
    private String mOptDateTime;
    private String mOptPersonName;

    public String getBillDateTime() {
        return BillDateTime;
    }

    public void setBillDateTime(final String sBillDateTime) {
        BillDateTime = sBillDateTime;
    }

    private String BillDateTime;

    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        mInvoiceNumber = invoiceNumber;
    }

    public String getMakerPersonName() {
        return mMakerPersonName;
    }

    public void setMakerPersonName(String makerPersonName) {
        mMakerPersonName = makerPersonName;
    }

    public String getOptDateTime() {
        return mOptDateTime;
    }

    public void setOptDateTime(Date optDateTime) {
        // Stored already formatted as yyyy-MM-dd HH:mm:ss, which is the text the record list
        // shows.
        mOptDateTime = DateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm:ss", optDateTime);
    }

    public String getOptPersonName() {
        return mOptPersonName;
    }

    public void setOptPersonName(String optPersonName) {
        mOptPersonName = optPersonName;
    }

    public abstract void printEx(IPrinter printer) throws Exception;

    /**
     * Reused across calls and cleared when each print starts, so it only ever holds the latest
     * job's output.
     */
    private final StringBuilder mPrintInfoStringBuilder = new StringBuilder();
    private String getPrintInfo(){
        return mPrintInfoStringBuilder.toString();
    }

    @Override
    public void print(IPrinter printer) throws Exception {
        // Clearing first keeps an earlier print's text out of this job's log.
        mPrintInfoStringBuilder.setLength(0);
        // Every later step goes through the wrapper, so the log captures the whole receipt,
        // including the reprint line and the footer.
        printer = new WrapLogPrinter(mPrintInfoStringBuilder, printer);
        // Set before anything prints, so subclass bodies keep this line spacing unless they change
        // it.
        printer.setLineSpace(5);
        printRePrintInfo(printer);
        printEx(printer);
        printFootInfo(printer);

        // Reached only when every step finishes; an exception from printEx or the footer
        // propagates and no log is saved.
        VSfaPrintRecord.savePrintLog("", getPrintId(), getPrintInfo());
    }

    /**
     * Identifies the printed document for the log and the reprint count; printRePrintInfo prints
     * nothing when it is blank.
     */
    protected abstract String getPrintId();

    public void printBoldLine(IPrinter printer) throws Exception {
        String line = "================================================";
        // Cuts the 48-character ruler to the printer width, so that width must be 48 or less.
        printer.printText(line.substring(0, getMaxCountOfPrintableChars()));
    }

    public void printFootInfo(IPrinter printer) throws Exception {
        // One line is fed first. The end text is printed centred only when the lessee sets it, and
        // alignment stays CENTER afterwards.
        printer.feedLines(1);
        if (!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getReceiptEndInfo())) {
            printer.setAlign(PrintAlign.CENTER);
            printer.printText(CM01_LesseeCM.getReceiptEndInfo());
        }
    }

    public void printHeadInfo(IPrinter printer, String title) throws Exception {
        // Prints the lessee title followed by the given title at double width and height, then
        // resets to left, normal style. The optional start info follows, centred.
        printer.setAlign(PrintAlign.CENTER);
        printer.setFontHeight(PrintFontHeight.Small);
        printer.setTextEnlarge(PrintFontEnlarge.WidthAndHeightDouble);
        printer.printText(CM01_LesseeCM.getReceipTitle() + title);
        printer.setAlign(PrintAlign.LEFT);
        printer.setFontHeight(PrintFontHeight.Normal);
        printer.setTextEnlarge(PrintFontEnlarge.Normal);

        if(!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getReceiptStartInfo())) {
            printer.setAlign(PrintAlign.CENTER);
            printer.printText(CM01_LesseeCM.getReceiptStartInfo());
            printer.setAlign(PrintAlign.LEFT);
        }
    }

    /**
     * Centres the header in a dashed ruler. getPrintCount gives printed width, which can exceed
     * header.length() for wide characters, and the final cut removes that excess so the printed
     * width equals maxLen. Example: maxLen 32, header "ABCD" of width 4 gives 14 dashes on each
     * side. The builder then holds 14+4+28=46 chars, cut to 32. For maxLen 33, the third pad copy
     * supplies the odd 15th dash on the right.
     */
    public void printHeaderLine(IPrinter printer , String header) throws Exception {
        final int headerLength = getPrintCount(header);
        final int maxLen = getMaxCountOfPrintableChars();
        String line = "------------------------------------------------";
        String format = line.substring(0, (maxLen - headerLength) / 2);

        StringBuilder stringBuilder = new StringBuilder(header);
        stringBuilder.insert(0,format);
        stringBuilder.append(format).append(format);
        String substring = stringBuilder.substring(0, maxLen - (headerLength-header.length()));
        printer.printText(substring);
    }

    public void printLine(IPrinter printer) throws Exception {
        String line = "------------------------------------------------";
        printer.printText(line.substring(0, getMaxCountOfPrintableChars()));
    }

    public void printRePrintInfo(IPrinter printer) throws Exception {
        // Only runs when IS_DEV_FOR_JMLMP is true and IS_DEV_FOR_JMLMP_JXS is false. The count is
        // read before print saves this job's log, and a positive count prints "重印" plus the
        // number.
        if(BuildConfig.IS_DEV_FOR_JMLMP&&!BuildConfig.IS_DEV_FOR_JMLMP_JXS) {
            if (TextUtils.isEmptyOrOnlyWhiteSpace(getPrintId())) {
                return;
            }
            int printCount = VSfaPrintRecord.getPrintCount(getPrintId());
            if (printCount > 0) {
                printer.printText(padLeftAndRight("", "重印" + printCount));
            }
        }
    }

    /**
     * 从服务器获取二维码信息
     * 用户自己定义两个二维码，各自的地址和说明信息
     */
    public void printQRCodeFromServer(IPrinter printer){
        // The first array entry needs both url and info, or nothing prints. Two codes print when
        // the second entry also has both; otherwise only the first prints. A JSON error or failed
        // cast is logged and prints nothing. This includes an array with only one entry, a missing
        // key or a non-string value.
        try {
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getPrintQRCodeSetting())){
                JSONArray jArray=new JSONArray(CM01_LesseeCM.getPrintQRCodeSetting());
                //只有当两个二维码的信息都存在时才打印两个二维码
                JSONObject firstQRCode=(JSONObject)jArray.get(0);
                String URL1=(String)firstQRCode.get("url");
                String INFO1=(String)firstQRCode.get("info");
                if(TextUtils.isEmptyOrOnlyWhiteSpace(URL1)||TextUtils.isEmptyOrOnlyWhiteSpace(INFO1)) return;

                JSONObject secondQRCode=(JSONObject)jArray.get(1);
                String URL2=(String)secondQRCode.get("url");
                String INFO2=(String)secondQRCode.get("info");
                if(!TextUtils.isEmptyOrOnlyWhiteSpace(URL2)&&!TextUtils.isEmptyOrOnlyWhiteSpace(INFO2)){
                    printer.printQRCode(URL1,INFO1,URL2,INFO2);
                }else{
                    printer.printQRCode(URL1,INFO1);
                }
            }
        }catch (Exception ex){
            LogEx.e("打印二维码", ex);
        }
    }

}
