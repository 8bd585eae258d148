/*
 * Extends the base footer: after the lessee end text it prints the configured stamp image, scaled
 * to the configured maximum size, and then the QR codes from printQRCodeFromServer.
 */
package net.fentalio.vsfa.v007v.print;

import android.graphics.Bitmap;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.printer.IPrinter;
import net.fentalio.framework.utils.ImageUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;

/**
 * 带一些后缀，比如印章，二维码等
 */
public abstract class VSfaBasePrintTemplateOuter extends VSfaBasePrintTemplate{
    @Override
    public void printFootInfo(IPrinter printer) throws Exception {
        super.printFootInfo(printer);
        try {
            // A blank stamp setting or a null bitmap skips the image. Stamp errors are caught
            // here, so the QR codes below still print.
            if (!TextUtils.isEmptyOrOnlyWhiteSpace(CM01_LesseeCM.getPrintStamp())) {
                Bitmap bitmap = ImageUtils.getResizedImage(VSfaConfig.getImageSDFile(CM01_LesseeCM.getPrintStamp()).getAbsolutePath(), CM01_LesseeCM.getPrintStampMaxSize());
                if (bitmap != null) {
                    printer.printImage(bitmap);
                }
            }
        } catch (Exception e) {
            LogEx.e(getClass().getName(), "printFootInfo 打印图章时出现未知异常", e);
        }

        printQRCodeFromServer(printer);
    }
}
