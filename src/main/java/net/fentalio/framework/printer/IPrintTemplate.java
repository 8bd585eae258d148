package net.fentalio.framework.printer;

/**
 * 打印模板: 把自己的内容输出到打印机
 */
public interface IPrintTemplate {
    void print(IPrinter printer) throws Exception;
}
