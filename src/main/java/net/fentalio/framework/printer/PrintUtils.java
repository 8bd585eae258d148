package net.fentalio.framework.printer;

/**
 * 打印文本的排版工具: 按打印宽度计算,ASCII字符占1格,中文等其它字符占2格
 */
public class PrintUtils {
    /**
     * 两个二维码说明文字所在行的宽度(80mm纸每行48格)
     */
    private static final int QR_CODE_TEXT_LINE_WIDTH = 48;

    /**
     * 文本的打印宽度; null按空串计
     */
    public static int getPrintCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    /**
     * 左侧补空格到指定打印宽度(右对齐); 已达到宽度的文本原样返回
     */
    public static String padLeft(String text, int length) {
        text = text == null ? "" : text;
        return spaces(length - getPrintCount(text)) + text;
    }

    /**
     * 右侧补空格到指定打印宽度(左对齐)
     */
    public static String padRight(String text, int length) {
        text = text == null ? "" : text;
        return text + spaces(length - getPrintCount(text));
    }

    /**
     * 左边文本靠左,右边文本靠右,中间补空格; 放不下时两段之间留一个空格
     */
    public static String padLeftAndRight(String left, String right, int length) {
        left = left == null ? "" : left;
        right = right == null ? "" : right;
        int spaceCount = length - getPrintCount(left) - getPrintCount(right);
        if (spaceCount < 1 && left.length() > 0 && right.length() > 0) {
            spaceCount = 1;
        }
        return left + spaces(spaceCount) + right;
    }

    /**
     * 三段文本分别靠左、居中、靠右
     */
    public static String padLeftCenterRight(String left, String center, String right, int length) {
        left = left == null ? "" : left;
        center = center == null ? "" : center;
        right = right == null ? "" : right;
        int leftCount = getPrintCount(left);
        int centerCount = getPrintCount(center);
        int rightCount = getPrintCount(right);
        int leftSpaceCount = Math.max((length - centerCount) / 2 - leftCount, 1);
        int rightSpaceCount = Math.max(length - leftCount - leftSpaceCount - centerCount - rightCount, 1);
        return left + spaces(leftSpaceCount) + center + spaces(rightSpaceCount) + right;
    }

    /**
     * 两个二维码下方的说明文字: 各自居中在半行里
     */
    public static String getPrintText(String textLeft, String textRight) {
        int half = QR_CODE_TEXT_LINE_WIDTH / 2;
        textLeft = textLeft == null ? "" : textLeft;
        textRight = textRight == null ? "" : textRight;
        String left = padRight(padLeft(textLeft, getPrintCount(textLeft) + (half - getPrintCount(textLeft)) / 2), half);
        String right = padLeft(textRight, getPrintCount(textRight) + (half - getPrintCount(textRight)) / 2);
        return left + right;
    }

    private static String spaces(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
