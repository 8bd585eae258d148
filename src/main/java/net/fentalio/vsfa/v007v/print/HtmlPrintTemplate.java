/*
 * Prints a receipt described by a small HTML-like template. The template string is parsed as XML
 * with the JDK DOM parser, and each direct child of the root element goes to a handler chosen by
 * its tag name. A P element sets alignment, font height and enlargement from its attributes, then
 * prints its text or feeds one blank line. An IMG element whose SRC is STAMP prints the lessee's
 * stamp bitmap. All output goes through the IPrinter given to printEx, and parse or printer errors
 * there are logged rather than thrown.
 */
package net.fentalio.vsfa.v007v.print;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.printer.PrintAlign;
import net.fentalio.framework.printer.PrintFontEnlarge;
import net.fentalio.framework.printer.PrintFontHeight;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlPrintTemplate extends VSfaBasePrintTemplate {
    private static final String TAG = "HtmlPrintTemplate";
    /**
     * HTML内容
     */
    private final String mHtmlTemplate;

    /**
     * Keeps the template text unparsed; parsing happens again on every printEx call, so a
     * malformed template only shows up at print time.
     */
    public HtmlPrintTemplate(String htmlTemplate) {
        mHtmlTemplate = htmlTemplate;
    }

    //region 打印
    @Override
    public void printEx(IPrinter printer) throws Exception {
        try {
            InputStream is = new ByteArrayInputStream(mHtmlTemplate.getBytes());
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            // The template must be well-formed XML with one root element; the root's name is never
            // checked, only its children are read.
            Element root = doc.getDocumentElement();
            NodeList childNodes = root.getChildNodes();
            // Only direct children are walked, so a tag nested inside a P is not dispatched on its
            // own; its text still reaches the printer through the P's getTextContent.
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node item = childNodes.item(i);
                // Tag names are compared upper-cased, so <p> and <P> both print. Whitespace
                // between tags arrives as text nodes named "#text", which reach the default branch
                // and are only logged.
                String tagName = item.getNodeName().toUpperCase();
                switch (tagName) {
                    case "P":
                        printEx_P(printer, item);
                        break;
                    case "IMG":
                        printEx_IMG(printer, item);
                        break;
                    default:
                        LogEx.w(TAG, "HTML打印模版不支持此TagName：", item.getNodeName());
                        break;
                } /* switch */
            }
        } catch (Exception e) {
            // The first failure stops the remaining elements but is swallowed here, so the
            // caller's print sequence still goes on to the footer.
            LogEx.e(TAG, "printEx 异常", e);
        } /* try */

        // Runs whether or not parsing succeeded, with all three arguments empty.
        VSfaPrintRecord.savePrintLog("", "", "");
    }

    /**
     * Looks through the attributes for SRC; only the value STAMP, in any case, prints something,
     * and the method returns right after printing it. Any other SRC value is logged and the scan
     * goes on. An IMG with no attributes prints nothing.
     */
    private void printEx_IMG(IPrinter printer, Node item) {
        NamedNodeMap attributes = item.getAttributes();
        if(attributes == null || attributes.getLength() == 0){
            return;
        }

        for(int i = 0;i < attributes.getLength();i++){
            Node node =attributes.item(i);
            // A null attribute value becomes empty through valueOfNoNull before upper-casing, so
            // toUpperCase never runs on null.
            String nodeValue = TextUtils.valueOfNoNull(node.getNodeValue()).toUpperCase();
            if("SRC".equals(node.getNodeName().toUpperCase())){
                switch (nodeValue){
                    case "STAMP":
                        printEx_IMG_Stamp(printer);
                        return;
                    default:
                        LogEx.w(TAG, "IMG标签的SRC属性暂只支持设置为 \"STAMP\" 打印印章图片.", nodeValue);
                        break;
                }
            }
        }
    }

    /**
     * Resolves the lessee's stamp name to a file through VSfaConfig.getImageSDFile and scales it
     * to getPrintStampMaxSize. A blank setting or a null bitmap prints nothing. Errors are logged
     * here, so a bad image does not abort the rest of the template.
     */
    private void printEx_IMG_Stamp(IPrinter printer) {
        try {
            if(!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getPrintStamp())){
                Bitmap bitmap = ImageUtils.getResizedImage(VSfaConfig.getImageSDFile(CM01_LesseeCM.getPrintStamp()).getAbsolutePath(), CM01_LesseeCM.getPrintStampMaxSize());
                if (bitmap != null) {
                    //TODO:打印印章前需要换行吗？
                    printer.printImage(bitmap);
                }
            }
        }catch (Exception e){
            LogEx.e(TAG, "printEx_IMG_Stamp 打印图章时出现未知异常", e);
        }
    }

    /**
     * Style is applied before the text so the text prints with it, and it stays on the printer for
     * later elements such as an IMG. Text that is blank or only whitespace feeds one empty line
     * instead, so <P/> works as a spacer.
     */
    private void printEx_P(IPrinter printer, Node item) throws Exception {
        printEx_P_SetStyle(printer, item);
        if(TextUtils.isEmptyOrOnlyWhiteSpace(item.getTextContent())){
            printer.feedLines(1);
        }else {
            printer.printText(TextUtils.valueOfNoNull(item.getTextContent()));
        }
    }

    /**
     * Starts from left, normal height and normal enlargement, then overrides them from ALIGN,
     * FONTHEIGHT and ENLARGE attributes, with names and values matched upper-cased. An unknown
     * name or value keeps the default; for example align="middle" prints left-aligned. All three
     * settings are sent on every call, so each P resets whatever style the previous one left.
     */
    private void printEx_P_SetStyle(IPrinter printer, Node item) throws Exception {
        PrintAlign newAlign = PrintAlign.LEFT;//默认为左对齐
        PrintFontHeight newFontHeight = PrintFontHeight.Normal;
        PrintFontEnlarge newFontEnlarge = PrintFontEnlarge.Normal;
        NamedNodeMap attributes = item.getAttributes();
        if(attributes != null && attributes.getLength() != 0){
            for (int i = 0; i < attributes.getLength(); i++) {
                Node node = attributes.item(i);
                String nodeValue = TextUtils.valueOfNoNull(node.getNodeValue()).toUpperCase();
                String nodeName = node.getNodeName().toUpperCase();
                switch (nodeName) {
                    case "ALIGN":
                        switch (nodeValue){
                            case "LEFT":
                                newAlign = PrintAlign.LEFT;
                                break;
                            case "CENTER":
                                newAlign = PrintAlign.CENTER;
                                break;
                            case "RIGHT":
                                newAlign = PrintAlign.RIGHT;
                                break;
                        }
                        break;
                    case "FONTHEIGHT":
                        switch (nodeValue){
                            case "NORMAL":
                                newFontHeight = PrintFontHeight.Normal;
                                break;
                            case "SMALL":
                                newFontHeight = PrintFontHeight.Small;
                                break;
                            case "LARGE":
                                newFontHeight = PrintFontHeight.Large;
                                break;
                        }
                        break;
                    case "ENLARGE":
                        switch (nodeValue){
                            case "NORMAL":
                                newFontEnlarge = PrintFontEnlarge.Normal;
                                break;
                            case "WIDTHDOUBLE":
                                newFontEnlarge = PrintFontEnlarge.WidthDouble;
                                break;
                            // Only the spelling HEIGHDOUBLE is matched here; a value of
                            // HEIGHTDOUBLE falls through and keeps Normal.
                            case "HEIGHDOUBLE":
                                newFontEnlarge = PrintFontEnlarge.HeighDouble;
                                break;
                            case "WIDTHANDHEIGHTDOUBLE":
                                newFontEnlarge = PrintFontEnlarge.WidthAndHeightDouble;
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        printer.setAlign(newAlign);
        printer.setFontHeight(newFontHeight);
        printer.setTextEnlarge(newFontEnlarge);
    }
    //endregion

    @Override
    protected String getPrintId() {
        return null;
    }
}
