package net.fentalio.framework.printer;

/**
 * 打印模板的基类: 按纸张宽度(58mm或80mm)排版
 */
public abstract class BaseTemplate implements IPrintTemplate {
    /**
     * 纸张宽度(mm),打印前由PrintHelper按蓝牙配置设置
     */
    private int mPaperType = 80;

    public void setPaperType(int paperType) {
        mPaperType = paperType;
    }

    /**
     * 一行可打印的宽度: 58mm纸32格,80mm纸48格
     */
    public int getMaxCountOfPrintableChars() {
        return mPaperType == 58 ? 32 : 48;
    }

    public int getPrintCount(String text) {
        return PrintUtils.getPrintCount(text);
    }

    public String padLeft(String text, int length) {
        return PrintUtils.padLeft(text, length);
    }

    public String padRight(String text, int length) {
        return PrintUtils.padRight(text, length);
    }

    public String padLeftAndRight(String left, String right) {
        return PrintUtils.padLeftAndRight(left, right, getMaxCountOfPrintableChars());
    }

    public String padLeftCenterRight(String left, String center, String right) {
        return PrintUtils.padLeftCenterRight(left, center, right, getMaxCountOfPrintableChars());
    }
}
